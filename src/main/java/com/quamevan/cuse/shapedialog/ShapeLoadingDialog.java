/*
 * Wraps a Dialog with no title whose whole content is one padded TextView. Callers show it before
 * a request and dismiss it afterwards, and may change its text in between.
 */
package com.quamevan.cuse.shapedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A small modal dialog that shows a loading text while a request runs.
 */
public class ShapeLoadingDialog {

	private final Dialog dialog;
	private final TextView text;

	public ShapeLoadingDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside the dialog does not close it, so it stays up until dismiss is called.
		dialog.setCanceledOnTouchOutside(false);
		text = new TextView(context);
		// Turns 24 density-independent pixels into pixels, e.g. 48 on a screen whose density is 2.
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText("加载中...");
		dialog.setContentView(text);
	}

	public void setLoadingText(CharSequence loadingText) {
		text.setText(loadingText);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
