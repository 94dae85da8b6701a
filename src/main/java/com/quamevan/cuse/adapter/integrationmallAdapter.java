/*
 * Supplies an adapter view with exchangeable products, one string map per item, showing the
 * product name, the "integralExchange" value with a fixed suffix, and a picture. getView builds
 * the row and its ViewHolder only when no recycled view is passed, then rebinds all three views
 * for the current position on every call. The picture URL is Setting.image_url followed by the
 * map's "productPic" value.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class integrationmallAdapter extends BaseAdapter
{

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public integrationmallAdapter(Context context,
			List<HashMap<String, String>> list)
	{
		mContext = context;
		mlist = list;
	}

	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.integrationmall_list_item, null);
			holder = new ViewHolder();
			holder.tvintegration = (TextView) convertView
					.findViewById(R.id.tvintegration);
			holder.integrationproduct = (ImageView) convertView
					.findViewById(R.id.integrationproduct);
			holder.productname = (TextView) convertView
					.findViewById(R.id.productname);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// String concatenation turns a missing key into the text "null" before the suffix.
		holder.tvintegration.setText(mlist.get(position)
				.get("integralExchange") + "积分");
		holder.productname.setText(mlist.get(position).get("productName"));
		// Picasso loads asynchronously; binding a recycled view to a new request replaces the
		// earlier request for that ImageView, so a stale picture is not left on a reused row.
		Picasso.with(mContext)
				.load(Setting.image_url + mlist.get(position).get("productPic"))
				.into(holder.integrationproduct);

		return convertView;
	}

	class ViewHolder
	{
		TextView tvintegration;
		ImageView integrationproduct;
		TextView productname;
	}
}
