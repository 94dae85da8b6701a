/*
 * Lists exchange records from string maps, one row per map, showing productName, the "integral"
 * value with a fixed suffix and the product picture. As in the other adapters, getView inflates
 * the row and fills a ViewHolder only for a new view and otherwise takes the holder from the
 * view's tag. The picture is fetched by Picasso from Setting.image_url followed by "productPic".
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

public class integrationrecordAdapter extends BaseAdapter
{

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public integrationrecordAdapter(Context context,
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
			// The ViewHolder saves repeated findViewById calls on each bind of a recycled row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.integrationd_list_item, null);
			holder = new ViewHolder();
			holder.tvproductname = (TextView) convertView
					.findViewById(R.id.tvproductname);
			holder.ivproduct = (ImageView) convertView
					.findViewById(R.id.ivproduct);
			holder.tvintegration = (TextView) convertView
					.findViewById(R.id.tvintegration);
			holder.duihuanresult = (TextView) convertView.findViewById(R.id.duihuanresult);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvproductname.setText(mlist.get(position).get("productName"));
		// A missing "integral" key shows as "null" followed by the suffix, because of string
		// concatenation.
		holder.tvintegration.setText(mlist.get(position).get("integral") + "积分");
		// The request is issued on every bind, so a recycled row always receives the current
		// position's picture.
		Picasso.with(mContext)
				.load(Setting.image_url + mlist.get(position).get("productPic"))
				.into(holder.ivproduct);
		return convertView;
	}

	class ViewHolder
	{
		ImageView ivproduct;
		TextView tvproductname;
		TextView tvintegration;
		TextView duihuanresult;
	}
}
