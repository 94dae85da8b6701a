/*
 * Feeds a MyLinearLayoutForListView. Subclasses build the view for each position. The layout links
 * itself in through setLayout when its setAdapter is called. After that, notifyDataSetChanged
 * makes it rebuild every row.
 */
package com.quamevan.cuse.linearlayoutforlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Adapter for MyLinearLayoutForListView: one view per item, all laid out at once (no recycling),
 * so a list can sit inside a scrolling page.
 */
public abstract class LinearLayoutBaseAdapter {

	private final Context context;
	private final List<?> list;
	/**
	 * Null until this adapter is passed to a layout's setAdapter; until then notifyDataSetChanged
	 * does nothing.
	 */
	private MyLinearLayoutForListView layout;

	public LinearLayoutBaseAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty, so the layout adds no rows for it.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public abstract View getView(int position);

	/** Rebuilds the rows of the layout this adapter is set on. */
	public void notifyDataSetChanged() {
		if (layout != null) {
			layout.bindViews();
		}
	}

	void setLayout(MyLinearLayoutForListView layout) {
		this.layout = layout;
	}
}
