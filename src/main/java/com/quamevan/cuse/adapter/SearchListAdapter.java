package com.quamevan.cuse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.cuse.R;

import java.util.HashMap;
import java.util.List;

/**
 * Category rows of the search tab. The row whose "isclick" is "true" is highlighted.
 */
public class SearchListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public SearchListAdapter(Context context, List<HashMap<String, String>> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, parent, false);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		tvname.setText(mlist.get(position).get("vcontent"));
		// Both branches run because a recycled row keeps the colours of its last position.
		if ("true".equals(mlist.get(position).get("isclick"))) {
			tvname.setTextColor(Color.parseColor("#f44d00"));
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			tvname.setTextColor(Color.parseColor("#666666"));
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
		return convertView;
	}
}
