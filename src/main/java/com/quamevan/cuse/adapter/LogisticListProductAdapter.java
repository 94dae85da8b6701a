package com.quamevan.cuse.adapter;

import android.content.Context;

import com.quamevan.cuse.dao.ChildDao;

import java.util.List;

/**
 * Product thumbnails of an order with several products in the logistics list.
 */
public class LogisticListProductAdapter extends OrderSubmitProductAdapter {

	private List<ChildDao> mlist;

	public LogisticListProductAdapter(Context context, List<ChildDao> list) {
		super(context, list);
		mlist = list;
	}

	@Override
	protected String getProductPic(int position) {
		return mlist.get(position).getProductPic();
	}
}
