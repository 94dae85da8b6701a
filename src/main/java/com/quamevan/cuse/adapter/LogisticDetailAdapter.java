package com.quamevan.cuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.util.DateUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Logistic rows of one order: "logisticInfo" and the date of "createTime" (milliseconds).
 */
public class LogisticDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public LogisticDetailAdapter(Context context, List<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.logisticdetail_list_item, parent, false);
		}
		TextView tvinfo = (TextView) convertView.findViewById(R.id.tvinfo);
		TextView tvtime = (TextView) convertView.findViewById(R.id.tvtime);
		tvinfo.setText(mlist.get(position).get("logisticInfo"));
		tvtime.setText(DateUtils.getDateToStringNoDetail(Long.valueOf(mlist.get(position).get("createTime"))));
		return convertView;
	}
}
