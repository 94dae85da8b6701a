package com.quamevan.cuse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.cuse.R;

import java.util.HashMap;
import java.util.List;

/**
 * Category rows of the search tab, shown like the level rows. The row whose "isclick" is "true"
 * is highlighted.
 */
public class SearchListAdapter extends DialogAdapter {

	public SearchListAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		// Both branches run because a recycled row keeps the colours of its last position.
		if ("true".equals(((HashMap<?, ?>) getItem(position)).get("isclick"))) {
			tvname.setTextColor(Color.parseColor("#f44d00"));
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			tvname.setTextColor(Color.parseColor("#666666"));
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
		return convertView;
	}
}
