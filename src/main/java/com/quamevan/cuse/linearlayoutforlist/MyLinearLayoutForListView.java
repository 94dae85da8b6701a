/*
 * Takes an adapter and links the adapter back to itself, then adds one child view per item, in
 * order. Every rebuild removes all children first, so the views are built anew each time.
 */
package com.quamevan.cuse.linearlayoutforlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows the rows of a LinearLayoutBaseAdapter.
 */
public class MyLinearLayoutForListView extends LinearLayout {

	private LinearLayoutBaseAdapter adapter;

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		// This back link is what lets the adapter's notifyDataSetChanged call bindViews later.
		adapter.setLayout(this);
		bindViews();
	}

	void bindViews() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i));
		}
	}
}
