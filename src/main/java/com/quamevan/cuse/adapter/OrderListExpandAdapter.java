/*
 * Backs an ExpandableListView where each group is an order (ParentDao) and each child is one of
 * its products (ChildDao). Group rows show the order code, the order date formatted by DateUtils
 * and a status label. Child rows show the product name, sale price, quantity and picture. Only the
 * last child of a group also shows an action bar, with a link to LogisticDetailActivity and, for
 * status "3" or "4", a button that posts what 3 with the order id to the owner's Handler.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.LogisticDetailActivity;
import com.quamevan.cuse.dao.ChildDao;
import com.quamevan.cuse.dao.ParentDao;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderListExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<ParentDao> mParent;
	private Handler mHandler;
	public OrderListExpandAdapter(Context context,
			List<ParentDao> mParent, Handler mHandler) {
		this.mContext = context;
		this.mParent = mParent;
		this.mHandler = mHandler;
	}

	@Override
	public int getGroupCount() {
		return mParent.size();
	}

	/**
	 * The count is the size of the group's product list. getListchid must not return null here, or
	 * the expandable list fails while measuring the group.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		ParentDao parentDao = mParent.get(groupPosition);
		parentDao.toString();
		List<ChildDao> listchid = parentDao.getListchid();
		return listchid.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParent.get(groupPosition);
	}

	/**
	 * Children are indexed in getListchid order, so getChildView's childPosition refers to the
	 * same ChildDao.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mParent.get(groupPosition).getListchid().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions that change when the data changes, so false tells the list not to
	 * rely on them across updates.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, and each group row is built from a freshly inflated layout.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.failparent, null);  
        TextView ordercode=(TextView)view.findViewById(R.id.ordercode);
        TextView orderdata=(TextView)view.findViewById(R.id.orderdate);
        TextView tvstatus=(TextView)view.findViewById(R.id.tvstatus);
        ordercode.setText("订单编号:"+mParent.get(groupPosition).getOrderCode());
        // getOrderDate goes through Long.valueOf, so it must be a decimal long string. A null or
        // non-numeric value throws NumberFormatException here.
        String date = DateUtils.getDateToStringNoDetail(Long.valueOf(mParent.get(groupPosition).getOrderDate()));
        orderdata.setText("订单时间:"+date);

		// This is the same string-coded status mapping as the logistic list. An unmatched code
		// keeps the layout's default text.
		if ("0".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("未支付");
		} else if ("1".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("等待系统确认");
		} else if ("2".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("待出库交付");
		} else if ("3".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("已出库，运输中");
		} else if ("4".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("部分商品已收货");
		} else if ("5".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("完成订单");
		} else if ("6".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("已发起退货");
		} else if ("7".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("退货中");
		} else if ("8".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("退货完成");
		} else if ("9".equals(mParent.get(groupPosition).getOrderStatus())) {
			tvstatus.setText("订单过期");
		} else if("10".equals(mParent.get(groupPosition).getOrderStatus())){
			tvstatus.setText("订单删除");
		}

        return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.failorderproduct, null);
        LinearLayout rlgologistic=(LinearLayout) view.findViewById(R.id.rlgologistic);
		TextView tvgologistic=(TextView)view.findViewById(R.id.tvgologistic);
		TextView tvsuccessorder=(TextView)view.findViewById(R.id.tvsuccessorder);
		View viewline=(View)view.findViewById(R.id.bottomline);
		// Only the last child carries the group's actions, so each order shows them once, below
		// its final product.
		if(isLastChild){
			rlgologistic.setVisibility(View.VISIBLE);
			viewline.setVisibility(View.VISIBLE);
			// For example, status "3" or "4" shows the extra button, while status "5" hides it
			// with GONE.
			if(("3".equals(mParent.get(groupPosition).getOrderStatus()))||("4".equals(mParent.get(groupPosition).getOrderStatus()))){
				tvsuccessorder.setVisibility(View.VISIBLE);
			}else{
				tvsuccessorder.setVisibility(View.GONE);
			}
			// The listeners capture the final groupPosition and read the order only when tapped.
			tvgologistic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, LogisticDetailActivity.class);
					intent.putExtra("orderId", mParent.get(groupPosition).getId());
					intent.putExtra("orderCode", mParent.get(groupPosition).getOrderCode());
					mContext.startActivity(intent);
				}
			});
			// The button only reports the order id to the Handler with what 3. The Handler's owner
			// performs the actual action.
			tvsuccessorder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String orderId=mParent.get(groupPosition).getId();
					Message msg=Message.obtain();
					msg.obj=orderId;
					msg.what=3;
					mHandler.sendMessage(msg);
				}
			});
		}else{
			rlgologistic.setVisibility(View.GONE);
			viewline.setVisibility(View.GONE);
		}
        TextView tvproductname=(TextView)view.findViewById(R.id.tvproductname);
        TextView tvprice=(TextView)view.findViewById(R.id.tvprice);
        TextView tvnum=(TextView)view.findViewById(R.id.tvnum);
        ImageView ivproduct=(ImageView)view.findViewById(R.id.ivproduct);
        tvproductname.setText(mParent.get(groupPosition).getListchid().get(childPosition).getProductName());
        // The price gets a "￥" prefix and the quantity a label prefix, both by string
        // concatenation of the ChildDao values.
        tvprice.setText("￥"+mParent.get(groupPosition).getListchid().get(childPosition).getSalePrice());
        tvnum.setText("数量:"+mParent.get(groupPosition).getListchid().get(childPosition).getProductNum());
        Picasso.with(mContext).load(Setting.image_url+mParent.get(groupPosition).getListchid().get(childPosition).getProductPic()).placeholder(R.drawable.morentu).into(ivproduct);

        return view;
	}
	/**
	 * Children cannot be selected, so taps act only through the buttons in the last child's action
	 * bar.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
