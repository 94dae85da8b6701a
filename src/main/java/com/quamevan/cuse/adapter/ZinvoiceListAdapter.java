/*
 * Lists invoice records, each a string map, in a list view, reusing rows through a holder kept in
 * each view's tag. Each row shows the name, the number and a default marker. Tapping a row's edit
 * area starts EditInvoiceActivity with the extra type set to updata, plus the record's id,
 * account, address, bank, name, number and telephone as string extras read from that row's map.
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
import com.quamevan.cuse.activity.EditInvoiceActivity;

import java.util.HashMap;
import java.util.List;

public class ZinvoiceListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The list is held by reference, and each map must supply the keys read in getView and in the
	 * edit listener.
	 */
	private List<HashMap<String, String>> mlist;

	public ZinvoiceListAdapter(Context context,
			List<HashMap<String, String>> list) {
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

	/**
	 * Caches the four child views of a row so that recycled views skip findViewById.
	 */
	class ViewHolder {

		TextView name;

		TextView tvdefault;

		LinearLayout lleditnumber;

		TextView number;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zinvoicelist_item, null);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.tvdefault = (TextView) convertView
					.findViewById(R.id.tvdefault);

			holder.lleditnumber = (LinearLayout) convertView
					.findViewById(R.id.lleditnumber);

			holder.number = (TextView) convertView.findViewById(R.id.number);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The marker is shown when isdefault is "0". Any other value, or a missing key, hides it.
		if ("0".equals(mlist.get(position).get("isdefault"))) {

			holder.tvdefault.setVisibility(View.VISIBLE);
		} else {
			holder.tvdefault.setVisibility(View.GONE);
		}

		holder.name.setText(mlist.get(position).get("voiceName"));

		holder.number.setText(mlist.get(position).get("voiceNumber"));

		// The listener is replaced on every bind, so a recycled view opens the record of the
		// position it now shows.
		holder.lleditnumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intenttoedit = new Intent(mContext,
						EditInvoiceActivity.class);

				// The type extra is the literal string updata, and the receiving activity reads it
				// under the key type.
				intenttoedit.putExtra("type", "updata");

				intenttoedit.putExtra("id", mlist.get(position).get("id"));
				intenttoedit.putExtra("voiceAccount", mlist.get(position).get(
						"voiceAccount"));
				intenttoedit.putExtra("voiceAddress", mlist.get(position).get(
						"voiceAddress"));
				intenttoedit.putExtra("voiceBank", mlist.get(position).get(
						"voiceBank"));
				intenttoedit.putExtra("voiceName", mlist.get(position).get(
						"voiceName"));
				intenttoedit.putExtra("voiceNumber", mlist.get(position).get(
						"voiceNumber"));
				intenttoedit.putExtra("voiceTel", mlist.get(position)
						.get("voiceTel"));

				// The activity is started from the adapter's Context, the same one used to inflate
				// the rows.
				mContext.startActivity(intenttoedit);

			}
		});

		return convertView;
	}

}
