/*
 * A sideways scroll view holding one horizontal LinearLayout. setAdapter clears that row and adds
 * the adapter's view for every position, with no recycling and no listening for later data
 * changes.
 */
package com.quamevan.cuse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows the items of a ListAdapter side by side in a row that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView takes only one child, so all item views go into this row.
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No old view is offered for reuse, and the row is passed as the parent so the item
			// layout params suit it.
			row.addView(adapter.getView(i, null, row));
		}
	}
}
