package com.quamevan.cuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.cuse.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows that each show their "vcontent": the product list's level popup (and, through the
 * subclasses, its brand popup and the search tab's categories).
 */
public class DialogAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public DialogAdapter(Context context, List<HashMap<String, String>> list) {
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_item, parent, false);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
		tvname.setText(mlist.get(position).get("vcontent"));
		return convertView;
	}
}
