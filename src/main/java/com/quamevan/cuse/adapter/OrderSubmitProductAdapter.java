package com.quamevan.cuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Product thumbnails of the order screen, for a HorizontalListView. Subclasses say where each
 * item's picture is.
 */
public class OrderSubmitProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<?> mlist;

	public OrderSubmitProductAdapter(Context context, List<?> list) {
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The picture path of an item: a cart row's "productPic". */
	@SuppressWarnings("unchecked")
	protected String getProductPic(int position) {
		return ((Map<String, String>) mlist.get(position)).get("productPic");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hlv_product_item, parent, false);
		}
		ImageView ivproduct = (ImageView) convertView.findViewById(R.id.ivproduct);
		Picasso.with(mContext).load(Setting.image_url + getProductPic(position))
				.placeholder(R.drawable.morentu).into(ivproduct);
		return convertView;
	}
}
