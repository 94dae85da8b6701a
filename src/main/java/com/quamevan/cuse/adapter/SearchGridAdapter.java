/*
 * Builds a grid of search categories with an extra first cell labelled 全部 ("all"), whose id and
 * picture are empty, followed by one cell per input map. The constructor copies only contentid,
 * vcontent and pic from each source map into the adapter's own list, so later changes to the
 * source list do not reach the grid. getView inflates a fresh cell on every call. Cell 0 shows the
 * local all drawable, and the other cells load their picture from Setting.image_url plus pic.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchGridAdapter extends BaseAdapter {

	private Context mContext;

	private List<HashMap<String, String>> mlist;

	/**
	 * Holds mlist.size() + 1 entries: index 0 is the all cell, and index i is a copy of source
	 * entry i - 1.
	 */
	private List<HashMap<String, String>> truegrid = new ArrayList<HashMap<String, String>>();

	public SearchGridAdapter(Context c, List<HashMap<String, String>> list) {

		mContext = c;

		mlist = list;

		truegrid.clear();
		
		// With 3 source maps the loop runs for i = 0 to 3 and gives 4 cells. An empty source still
		// gives the single all cell.
		for (int i = 0; i < mlist.size() + 1; i++) {

			HashMap<String, String> map = new HashMap<String, String>();

			if (i == 0) {
				map.put("contentid", "");
				map.put("vcontent", "全部");
				map.put("pic", "");
				truegrid.add(map);
			} else {
				map.put("contentid", mlist.get(i - 1).get("contentid"));
				map.put("vcontent", mlist.get(i - 1).get("vcontent"));
				map.put("pic", mlist.get(i - 1).get("pic"));
				truegrid.add(map);
			}
		}

	}

	@Override
	public int getCount() {

		return truegrid.size();
	}

	@Override
	public Object getItem(int position) {

		return truegrid.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.search_grid_item, null);

		TextView typename = (TextView) convertView
				.findViewById(R.id.tvtypename);

		ImageView ivtype = (ImageView) convertView.findViewById(R.id.ivtype);

		typename.setText(truegrid.get(position).get("vcontent"));

		// Only position 0 takes the local drawable, which matches the synthetic cell added first
		// in the constructor.
		if (position != 0) {
			Picasso.with(mContext)
					.load(Setting.image_url
							+ truegrid.get(position).get("pic")).into(ivtype);
		} else {
			ivtype.setBackgroundResource(R.drawable.all);
		}
		return convertView;
	}
}
