/*
 * Binds product map entries to rows showing the name, the tag, the normal price struck through,
 * the VIP price and a picture. Picasso loads the picture from Setting.image_url plus "productPic".
 * Tapping a row's collection area does nothing locally: it posts a Message with what 2 and the
 * entry's "productId" to the Handler given by the owner. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mlist;
	/**
	 * Receives the what-2 messages from row taps. They are sent with sendMessage, so they are
	 * handled on the thread of the Handler's looper.
	 */
	private Handler mHandler;

	public CollectionAdapter(Context mContext,
			List<HashMap<String, String>> mlist, Handler mHandler) {
		this.mContext = mContext;
		this.mlist = mlist;
		this.mHandler = mHandler;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.collection_list_item, null);
			holder = new ViewHolder();
			holder.tvproductname = (TextView) convertView.findViewById(R.id.tvproductname);
			holder.ivproduct = (ImageView) convertView.findViewById(R.id.ivproduct);
			holder.ivproduct = (ImageView) convertView.findViewById(R.id.ivproduct);
			holder.tvunprice = (TextView) convertView.findViewById(R.id.tvunprice);
			holder.tvtype = (TextView) convertView.findViewById(R.id.tvtype);
			holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			holder.llivcollection = (LinearLayout) convertView.findViewById(R.id.llivcollection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a recycled row reports the productId of its current position and
		// not the one it was inflated for.
		holder.llivcollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=Message.obtain();
				msg.obj=mlist.get(position).get("productId");
				msg.what=2;
				mHandler.sendMessage(msg);
			}
		});
		holder.tvproductname.setText(mlist.get(position).get("productName"));
		// Both prices get a "￥" prefix by string concatenation, so a missing key shows as "￥null".
		holder.tvunprice.setText("￥"+mlist.get(position).get("normalPrice"));
		holder.tvtype.setText(mlist.get(position).get("productTag"));   
		holder.tvprice.setText("￥"+mlist.get(position).get("vipPrice"));
		// The placeholder drawable shows until the image loads. Picasso drops any earlier request
		// bound to the same recycled ImageView.
		Picasso.with(mContext).load(Setting.image_url+mlist.get(position).get("productPic")).placeholder(R.drawable.morentu).into(holder.ivproduct);
		// Draws the normal price with a line through it. This is applied on every bind, so
		// recycled rows keep the effect.
		holder.tvunprice.getPaint().setFlags (Paint.STRIKE_THRU_TEXT_FLAG); 
		return convertView;
	}

	class ViewHolder {
		TextView tvproductname;
		TextView tvtype;
		TextView tvunprice;
		TextView tvprice;
		ImageView ivproduct;
		LinearLayout llivcollection;
	}

}
