/*
 * Binds a list of string maps, one per product, to rows of a list view, and reuses row views
 * through a holder stored as each view's tag so that child lookups happen only once per inflated
 * view. Each row shows the product name, the normal price struck through, the VIP price, a tag, an
 * image and an out-of-stock marker. Tapping a row's cart area posts a Message with what 3 and the
 * product id to the Handler given at construction, which then decides what to do. The list is held
 * by reference, so changes made to it elsewhere show up on the next redraw.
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

public class ProductListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map must carry the keys that getView reads, and stock must parse as an integer.
	 */
	private List<HashMap<String, String>> mlist;
	private Handler mHandler;

	public ProductListAdapter(Context context,
			List<HashMap<String, String>> list, Handler mHandler) {

		mContext = context;
		mlist = list;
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

	/**
	 * Caches a row's child views once per inflated view. It is saved with setTag and read back
	 * with getTag whenever convertView is recycled.
	 */
	class ViewHolder {

		TextView tvproductname;

		TextView tvprice;

		TextView tvtype;

		ImageView ivproduct;

		ImageView stockempty;

		TextView tvunprice;

		LinearLayout intoshopcart;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.product_list_item, null);

			holder = new ViewHolder();

			holder.tvproductname = (TextView) convertView
					.findViewById(R.id.tvproductname);
			holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			holder.tvtype = (TextView) convertView.findViewById(R.id.tvtype);
			holder.ivproduct = (ImageView) convertView
					.findViewById(R.id.ivproduct);
			holder.stockempty = (ImageView) convertView
					.findViewById(R.id.stockempty);
			holder.tvunprice = (TextView) convertView
					.findViewById(R.id.tvunprice);
			holder.intoshopcart = (LinearLayout) convertView
					.findViewById(R.id.intoshopcart);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// The strike-through flag is set on every bind, so new rows and recycled rows both get it.
		holder.tvunprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

		holder.tvunprice.setText("￥" + mlist.get(position).get("normalPrice"));

		holder.tvproductname.setText(mlist.get(position).get("productName"));

		holder.tvprice.setText("￥" + mlist.get(position).get("vipPrice"));

		holder.tvtype.setText(mlist.get(position).get("productTag"));

		// The image URL is Setting.image_url with productPic appended, and morentu is shown until
		// loading completes.
		Picasso.with(mContext)
				.load(Setting.image_url + mlist.get(position).get("productPic"))
				.placeholder(R.drawable.morentu).into(holder.ivproduct);

		// A new listener is attached on every bind and replaces the one left from the view's
		// previous position, so the captured position always matches the row now shown.
		holder.intoshopcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = mlist.get(position).get("id");
				mHandler.sendMessage(msg);
			}
		});

		// A stock of 3 hides the marker, while 0 or a negative value shows it. A missing or
		// non-numeric stock makes Integer.valueOf throw.
		if (Integer.valueOf(mlist.get(position).get("stock")) > 0) {
			holder.stockempty.setVisibility(View.GONE);
		} else {
			holder.stockempty.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
