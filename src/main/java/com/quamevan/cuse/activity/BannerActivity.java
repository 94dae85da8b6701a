/*
 * Shows the banner layout with no title bar and closes when the back area is tapped.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.quamevan.cuse.R;

public class BannerActivity extends Activity implements OnClickListener{

	private LinearLayout llback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banner);
		initViews();
		initData();
	}

	private void initData() {

	}

	/**
	 * Registers this activity as the listener, so taps arrive in onClick below.
	 */
	private void initViews() {
		llback=(LinearLayout)findViewById(R.id.llback);
		llback.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back area is registered, so any other id falls to default and does nothing.
		case R.id.llback:
			this.finish();
			break;

		default:
			break;
		}
	}

}
