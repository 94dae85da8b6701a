/*
 * Binds a list of address maps to rows of an address list. Each row shows the name, phone and
 * address from the keys "name", "telphone" and "address", and shows a default marker only when
 * "isDefault" is "1". Tapping a row's edit area opens AddressEditActivity with that entry's
 * fields. Rows are recycled through a ViewHolder kept in the row's tag, so child views are looked
 * up only once per inflated row.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.AddressEditActivity;

import java.util.HashMap;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, and getCount and getView read it directly, so the owner must call
	 * notifyDataSetChanged after changing it.
	 */
	private List<HashMap<String, String>> mlist;

	public AddressListAdapter(Context mContext,
			List<HashMap<String, String>> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// views are cached. Otherwise the holder stored earlier is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addresslist_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.lleditaddress = (LinearLayout) convertView.findViewById(R.id.lleditaddress);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.tvdefault = (TextView) convertView.findViewById(R.id.tvdefault);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may still show the marker from
		// the entry it showed before.
		if ("1".equals(mlist.get(position).get("isDefault"))) {
			holder.tvdefault.setVisibility(View.VISIBLE);
		} else {
			holder.tvdefault.setVisibility(View.GONE);
		}
		holder.name.setText(mlist.get(position).get("name"));
		holder.phone.setText(mlist.get(position).get("telphone"));
		holder.address.setText(mlist.get(position).get("address"));
		// The listener is replaced on each bind, so a reused row opens the entry at its current
		// position.
		holder.lleditaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intenttoedit=new Intent(mContext, AddressEditActivity.class);
				intenttoedit.putExtra("type", "updata");
				intenttoedit.putExtra("id", mlist.get(position).get("id"));
				intenttoedit.putExtra("name", mlist.get(position).get("name"));
				intenttoedit.putExtra("address", mlist.get(position).get("address"));
				intenttoedit.putExtra("telphone", mlist.get(position).get("telphone"));
				mContext.startActivity(intenttoedit);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView phone;
		TextView address;
		TextView tvdefault;
		LinearLayout lleditaddress;
	}
}
