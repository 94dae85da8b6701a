/*
 * Shows one row per order (a ParentDao) with its code, a status label and its products (the
 * ChildDao list from getListchid). An order with exactly one product shows that product's picture,
 * name and count in the row's own views. Any other count hides those views and fills a
 * HorizontalListView through a LogisticListProductAdapter. Tapping the logistic area opens
 * LogisticDetailActivity with the order's id and code.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.LogisticDetailActivity;
import com.quamevan.cuse.dao.ParentDao;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LogisticAdapter extends BaseAdapter {

	private Context mContext;
	private List<ParentDao> listparent;

	public LogisticAdapter(Context mContext, List<ParentDao> listparent) {
		this.mContext = mContext;
		this.listparent = listparent;
	}

	@Override
	public int getCount() {
		return listparent.size();
	}

	@Override
	public Object getItem(int position) {
		return listparent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so every call inflates a fresh layout and looks up all its child
	 * views again. No state carries over from a previous row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.logistic_list_item,
				null);
		TextView orderCode = (TextView) view.findViewById(R.id.orderCode);
		TextView tvstatus = (TextView) view.findViewById(R.id.tvstatus);
		TextView tvproductname = (TextView) view
				.findViewById(R.id.tvproductname);
		TextView tvnum = (TextView) view.findViewById(R.id.tvnum);
		TextView tvlogistic = (TextView) view.findViewById(R.id.logistic);
		ImageView ivproduct = (ImageView) view.findViewById(R.id.ivproduct);
		HorizontalListView hlvproductlist = (HorizontalListView) view
				.findViewById(R.id.hlvproductlist);
		LinearLayout lllogistic = (LinearLayout) view
				.findViewById(R.id.lllogistic);
		orderCode.setText("订单编号:" + listparent.get(position).getOrderCode());
		// Status codes "0" to "10" are compared as strings, and each maps to one fixed label. Any
		// other value, including null, matches no branch and leaves the layout's own text.
		if ("0".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("未支付");
		} else if ("1".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("等待系统确认");
		} else if ("2".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("待出库交付");
		} else if ("3".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("已出库，运输中");
		} else if ("4".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("部分商品已收货");
		} else if ("5".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("完成订单");
		} else if ("6".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("已发起退货");
		} else if ("7".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("退货中");
		} else if ("8".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("退货完成");
		} else if ("9".equals(listparent.get(position).getOrderStatus())) {
			tvstatus.setText("订单过期");
		} else if("10".equals(listparent.get(position).getOrderStatus())){
			tvstatus.setText("订单删除");
		}
		// The position is final, so when tapped the listener reads the order at this position from
		// the list as it is at that moment.
		lllogistic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						LogisticDetailActivity.class);
				intent.putExtra("orderId", listparent.get(position).getId());
				intent.putExtra("orderCode", listparent.get(position)
						.getOrderCode());
				mContext.startActivity(intent);
			}
		});
		// For example, a product list of size 1 shows element 0 with its count as "x" plus
		// getProductNum. Sizes 0 or 2 and up go to the horizontal list instead.
		if (listparent.get(position).getListchid().size() == 1) {
			ivproduct.setVisibility(View.VISIBLE);
			tvnum.setVisibility(View.VISIBLE);
			tvproductname.setVisibility(View.VISIBLE);
			Picasso.with(mContext)
					.load(Setting.image_url
							+ listparent.get(position).getListchid().get(0)
									.getProductPic()).placeholder(R.drawable.morentu).into(
							ivproduct);
			tvnum.setText("x"
					+ listparent.get(position).getListchid().get(0)
							.getProductNum());
			tvproductname.setText(listparent.get(position).getListchid().get(0)
					.getProductName());
		} else {
			// INVISIBLE rather than GONE keeps the space these views take in the layout.
			ivproduct.setVisibility(View.INVISIBLE);
			tvnum.setVisibility(View.INVISIBLE);
			tvproductname.setVisibility(View.INVISIBLE);
			// A new inner adapter is built on each bind. For an empty product list, the horizontal
			// list simply has no items.
			LogisticListProductAdapter listlogisticproduct = new LogisticListProductAdapter(
					mContext, listparent.get(position).getListchid());
			hlvproductlist.setAdapter(listlogisticproduct);
		}
		return view;
	}
}
