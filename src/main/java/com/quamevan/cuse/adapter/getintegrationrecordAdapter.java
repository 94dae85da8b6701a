/*
 * Binds a list of string maps to list rows, one row per map, showing each record's order code, a
 * status line and its "integral" value. getView inflates the row layout only when no recycled view
 * is passed, caches the four TextViews in a ViewHolder stored as the view tag, and reads them back
 * from the tag on reuse. The "vstate" entry picks which views show: "0" and "2" show orderid plus
 * a status text, and any other value shows orderidcenter alone. The adapter keeps a reference to
 * the caller's list rather than a copy.
 */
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

public class getintegrationrecordAdapter extends BaseAdapter
{

	private Context mContext;
	private List<HashMap<String, String>> mlist;

	public getintegrationrecordAdapter(Context context,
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
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// its views are looked up once here.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.getintegrationd_list_item, null);
			holder = new ViewHolder();
			holder.orderidcenter = (TextView) convertView
					.findViewById(R.id.orderidcenter);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.tvintegrationstate = (TextView) convertView
					.findViewById(R.id.tvintegrationstate);
			holder.tvintegrationcenter = (TextView) convertView
					.findViewById(R.id.tvintegrationcenter);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in every branch because a recycled row keeps whatever the previous
		// record left. For example, a row last bound with vstate "1" has the status hidden, and a
		// later "2" record must turn it back on.
		if ("0".equals(mlist.get(position).get("vstate")))
		{// 待入账
			holder.orderid.setVisibility(View.VISIBLE);
			holder.tvintegrationstate.setVisibility(View.VISIBLE);
			holder.orderidcenter.setVisibility(View.INVISIBLE);
			holder.orderid.setText("订单编号:" + mlist.get(position).get("orderCode"));
			holder.tvintegrationstate.setText("订单确认到货后入账");
		} else if ("2".equals(mlist.get(position).get("vstate")))
		{// 失效
			holder.orderid.setVisibility(View.VISIBLE);
			holder.tvintegrationstate.setVisibility(View.VISIBLE);
			holder.orderidcenter.setVisibility(View.INVISIBLE);
			holder.orderid.setText("订单编号:" + mlist.get(position).get("orderCode"));
			holder.tvintegrationstate.setText("已失效");
		} else
		{
			// Reached for any vstate other than "0" or "2", including a missing key, since
			// "0".equals(null) is false.
			holder.orderid.setVisibility(View.INVISIBLE);
			holder.orderidcenter.setVisibility(View.VISIBLE);
			holder.tvintegrationstate.setVisibility(View.INVISIBLE);
			holder.orderidcenter.setText("订单编号:"
					+ mlist.get(position).get("orderCode"));
		}

		// Set for every state, so the integral value shows whichever branch ran.
		holder.tvintegrationcenter.setText(mlist.get(position).get("integral"));

		return convertView;
	}

	class ViewHolder
	{
		TextView orderid;
		TextView tvintegrationstate;
		TextView tvintegrationcenter;
		TextView orderidcenter;
	}
}
