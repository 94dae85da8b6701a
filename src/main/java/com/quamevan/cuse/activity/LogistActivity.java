/*
 * Shows the user's orders as a pull-to-refresh list, each order with its product rows. initData
 * and LoadData send the same signed orderList request with the stored userId, orderState 1 and the
 * current page values, parse the reply into listparent on a worker thread and signal the handler.
 * Code 0 replaces the whole list, code 2 appends a page and code 1 shows a failure text. Pulling
 * down restarts at page 1 and pulling up moves to the next page. listParentDaoall, the list the
 * adapter shows, is only changed in the handler.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.LogisticAdapter;
import com.quamevan.cuse.dao.ChildDao;
import com.quamevan.cuse.dao.ParentDao;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流订单列表
 */
public class LogistActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView pull;
	private SharedPreferences sp;
	/**
	 * One-based page number sent with each request; pull-down resets it to 1 and pull-up
	 * increments it before LoadData reads it.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Result of the latest request, replaced as a whole by each worker thread and read by the
	 * handler when the success code arrives.
	 */
	private List<ParentDao> listparent;
	private LogisticAdapter adapter;
	/**
	 * Backing list for the adapter: cleared and refilled on a first-page reply, extended on later
	 * pages.
	 */
	private List<ParentDao> listParentDaoall = new ArrayList<ParentDao>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logist);
		initViews();
		// initViews must run first, because the request thread reads sp, which initViews assigns.
		initData();
	};

	private void initData() {
		new Thread(new Runnable() {
			public void run() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.orderList");
				String token = SimpleTokenUtil
						.buildToken(map, Setting.secret);
				map.put("token", token);
				// An empty userId is sent when no login record has been stored under BUSER.
				map.put("orderUserId", sp.getString("userId", ""));
				map.put("orderState", "1");
				// The page values are read here on the worker thread, so the values set just
				// before the call are the ones requested.
				map.put("pageNo", pageNo + "");
				map.put("pageSize", pageSize + "");

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						LogistActivity.this);

				try {
					JSONObject object = new JSONObject(returnValue);
					if (object.optBoolean("isSuccess")) {
						JSONArray optJSONArray = object.optJSONArray("record");
						listparent = new ArrayList<ParentDao>();
						// Each order becomes a ParentDao and each entry of its orderProductList a
						// ChildDao; missing string fields become empty strings.
						for (int i = 0; i < optJSONArray.length(); i++) {
							ParentDao parent = new ParentDao();
							JSONObject objct_i = optJSONArray.optJSONObject(i);
							String orderCode = objct_i
									.optString("orderCode", "");
							String orderDate = objct_i
									.optString("orderDate", "");
							String orderStatus = objct_i.optString(
									"orderStatus", "");
							String orderId = objct_i.optString("id", "");
							parent.setOrderCode(orderCode);
							parent.setOrderDate(orderDate);
							parent.setOrderStatus(orderStatus);
							parent.setId(orderId);
							JSONArray optJSONArray_i = objct_i
									.optJSONArray("orderProductList");
							List<ChildDao> listchild = new ArrayList<ChildDao>();
							for (int j = 0; j < optJSONArray_i.length(); j++) {
								JSONObject optJSONObject_i = optJSONArray_i
										.optJSONObject(j);
								ChildDao child = new ChildDao();
								child.setProductId(optJSONObject_i.optString(
										"productId", ""));
								child.setProductName(optJSONObject_i.optString(
										"productName", ""));
								child.setProductNum(optJSONObject_i.optString(
										"productNum", ""));
								child.setProductPic(optJSONObject_i.optString(
										"productPic", ""));
								child.setSalePrice(optJSONObject_i.optString(
										"salePrice", ""));
								listchild.add(child);
							}
							parent.setListchid(listchild);
							listparent.add(parent);
						}
						// 请求数据完成后发送消息
						handler.sendEmptyMessage(0);
						// Returning here skips the failure message below.
						return;
					}
					String fail = object.optString("message");
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = fail;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}

			}
		}).start();

	}

	private void initViews() {
		sp = getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		pull = (PullToRefreshListView) findViewById(R.id.pull);
		adapter = new LogisticAdapter(LogistActivity.this, listParentDaoall);
		pull.setAdapter(adapter);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(LogistActivity.this,
						System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Pull-down reloads page 1 through initData, whose reply replaces the list instead
				// of appending.
				pageNo = 1;
				pageSize = 10;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(LogistActivity.this,
						System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Example: after the first page, pulling up sets pageNo to 2, and LoadData
				// requests page 2 with pageSize 10.
				pageNo = pageNo + 1;
				pageSize = 10;
				LoadData();
			}
		});
		findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载更多的数据
	 */
	public void LoadData() {
		// Same request and parsing as initData; only the completion code differs (2), so the
		// handler appends instead of replacing.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.orderList");
				String token = SimpleTokenUtil
						.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("orderUserId", sp.getString("userId", ""));
				map.put("orderState", "1");
				map.put("pageNo", pageNo + "");
				map.put("pageSize", pageSize + "");

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						LogistActivity.this);

				try {
					JSONObject object = new JSONObject(returnValue);
					if (object.optBoolean("isSuccess")) {
						JSONArray optJSONArray = object.optJSONArray("record");
						listparent = new ArrayList<ParentDao>();
						for (int i = 0; i < optJSONArray.length(); i++) {
							ParentDao parent = new ParentDao();
							JSONObject objct_i = optJSONArray.optJSONObject(i);
							String orderCode = objct_i
									.optString("orderCode", "");
							String orderDate = objct_i
									.optString("orderDate", "");
							String orderStatus = objct_i.optString(
									"orderStatus", "");
							String orderId = objct_i.optString("id", "");
							parent.setOrderCode(orderCode);
							parent.setOrderDate(orderDate);
							parent.setOrderStatus(orderStatus);
							parent.setId(orderId);
							JSONArray optJSONArray_i = objct_i
									.optJSONArray("orderProductList");
							List<ChildDao> listchild = new ArrayList<ChildDao>();
							for (int j = 0; j < optJSONArray_i.length(); j++) {
								JSONObject optJSONObject_i = optJSONArray_i
										.optJSONObject(j);
								ChildDao child = new ChildDao();
								child.setProductId(optJSONObject_i.optString(
										"productId", ""));
								child.setProductName(optJSONObject_i.optString(
										"productName", ""));
								child.setProductNum(optJSONObject_i.optString(
										"productNum", ""));
								child.setProductPic(optJSONObject_i.optString(
										"productPic", ""));
								child.setSalePrice(optJSONObject_i.optString(
										"salePrice", ""));
								listchild.add(child);
							}
							parent.setListchid(listchild);
							listparent.add(parent);
						}
						// 请求数据完成后发送消息
						handler.sendEmptyMessage(2);
						return;
					}
					String fail = object.optString("message");
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = fail;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. It stops the refresh indicator in every branch and applies the
	 * parsed page to the shown list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing first means a pull-down shows only the new first page, with no pages
				// left over from earlier.
				if (listParentDaoall != null && listParentDaoall.size() > 0) {
					listParentDaoall.clear();
				}
				pull.onRefreshComplete();
				listParentDaoall.addAll(listparent);
				// A new adapter is built over the same list and set again, rather than notifying
				// the existing one.
				adapter = new LogisticAdapter(LogistActivity.this,
						listParentDaoall);
				pull.setAdapter(adapter);

				break;
			case 1:
				// The indicator is stopped on failure too, so a failed pull does not keep
				// spinning.
				pull.onRefreshComplete();
				String msg1 = (String) msg.obj;
				Toast.makeText(LogistActivity.this, msg1, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				pull.onRefreshComplete();
				// An empty page keeps pageNo at its advanced value: if page 3 comes back empty,
				// the next pull-up asks for page 4.
				if (listparent.size() > 0) {
					listParentDaoall.addAll(listparent);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(LogistActivity.this, "到底了~",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * No click handling here; the back button and the list use the inline listeners set up in
	 * initViews.
	 */
	@Override
	public void onClick(View v) {
	}

}
