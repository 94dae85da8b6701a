/*
 * Shows the signed-in user's integral usage records as a paged list fetched from a server, with
 * pull-down to reload and pull-up to load the next page. Three loaders each build the same signed
 * request on a background thread, parse the "record" array into string maps in the shared
 * integraionrecord field, and post a message code to the handler on the main thread. The handler
 * merges those maps into integraionrecordall, the list the adapter displays: code 0 replaces it
 * after the first load, 3 replaces it after a refresh, 2 appends a page, and 1 shows a failure
 * message. The listeners set the shared pageNo and pageSize fields before starting a loader, which
 * reads them when it builds its request.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.integrationrecordAdapter;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分动态
 */

public class IntegrationDActivtiy extends Activity {

	private PullToRefreshListView pulld;

	/**
	 * Holds only the page parsed from the latest response; the worker fills it and the handler
	 * copies it into integraionrecordall.
	 */
	private List<HashMap<String, String>> integraionrecord;

	private integrationrecordAdapter adapter;

	/**
	 * Page numbers start at 1; pull-down resets to 1 and pull-up increments.
	 */
	private int pageNo = 1;

	private int pageSize = 10;

	/**
	 * The adapter keeps this same list instance, so cases 2 and 3 change it in place and call
	 * notifyDataSetChanged instead of replacing it.
	 */
	private List<HashMap<String, String>> integraionrecordall = new ArrayList<HashMap<String, String>>();

	private RelativeLayout nodintegration;	//无积分动态布局

	private ShapeLoadingDialog dialog;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integrationd);

		// initViews must run first because the worker thread started by initData reads sp and the
		// handler uses pulld.
		initViews();
		initData();
	}

	private void initData() {
		dialog = new ShapeLoadingDialog(IntegrationDActivtiy.this);
		dialog.setLoadingText("加载中...");
		// Stays visible until the handler gets code 0 or 1, the only cases that dismiss it.
		dialog.show();

		pageNo = 1;
		pageSize = 10;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 组装参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);

				map.put("functioncode", "userIntegral.useList");
				// The token covers only apiId and functioncode because userId, pageNo and pageSize
				// are added after this call; moving the call would change which keys are signed.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);

				map.put("token", token);
				// Sends an empty userId if none is stored under "BUSER".
				map.put("userId", sp.getString("userId", ""));
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						IntegrationDActivtiy.this); // 传递键值对参数

				try {
					// 转换成JsonObject
					JSONObject object = new JSONObject(returnValue);
					// A fresh list for each response, so the handler's addAll sees only this page
					// and never rows from an earlier request.
					integraionrecord = new ArrayList<HashMap<String, String>>();
					if (object.optBoolean("isSuccess")) {
						JSONArray optJSONArray = object.optJSONArray("record");
						for (int i = 0; i < optJSONArray.length(); i++) {
							JSONObject jsonObject = optJSONArray
									.getJSONObject(i);
							// Copies every field of a record as a string via optString, so the
							// adapter receives flat key/value maps whatever the JSON value types
							// are.
							Iterator<String> keys = jsonObject.keys();
							HashMap<String, String> integrationmap = new HashMap<String, String>();
							while (keys.hasNext()) {
								String key = keys.next();
								integrationmap.put(key,
										jsonObject.optString(key));
							}
							integraionrecord.add(integrationmap);
						}

						// Code 0 tells the handler to replace all rows and install a new adapter.
						handler.sendEmptyMessage(0);
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be parsed goes through the same code 1 path as a
					// server-side failure.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	private void initViews() {
		sp = getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		nodintegration=(RelativeLayout) findViewById(R.id.nodintegration);	//无积分动态布局
		pulld = (PullToRefreshListView) findViewById(R.id.pulld);
		adapter = new integrationrecordAdapter(IntegrationDActivtiy.this, integraionrecordall);
		pulld.setAdapter(adapter);

		// 设置上拉，下拉监听器
		pulld.setEmptyView(nodintegration);
		pulld.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						IntegrationDActivtiy.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Resetting to page 1 makes RefreshData request the first page again, which case 3
				// uses to replace the rows.
				pageNo = 1;
				pageSize = 10;

				RefreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						IntegrationDActivtiy.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// With pageNo going from 1 to 2 and pageSize 10, LoadData requests page 2 and case
				// 2 appends it to the 10 rows already shown.
				pageNo++;
				pageSize = 10;

				LoadData();
			}
		});

		// 返回
		findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Sends the same request as initData but without the loading dialog and reports success with
	 * code 3.
	 */
	private void RefreshData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 组装参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);

				map.put("functioncode", "userIntegral.useList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);

				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						IntegrationDActivtiy.this); // 传递键值对参数

				try {
					// 转换成JsonObject
					JSONObject object = new JSONObject(returnValue);
					integraionrecord = new ArrayList<HashMap<String, String>>();
					if (object.optBoolean("isSuccess")) {

						JSONArray optJSONArray = object.optJSONArray("record");
						for (int i = 0; i < optJSONArray.length(); i++) {
							JSONObject jsonObject = optJSONArray
									.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							HashMap<String, String> integrationmap = new HashMap<String, String>();
							while (keys.hasNext()) {
								String key = keys.next();
								integrationmap.put(key,
										jsonObject.optString(key));
							}
							integraionrecord.add(integrationmap);
						}

						handler.sendEmptyMessage(3);
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Sends the same request as RefreshData but reports success with code 2, so the result is
	 * appended.
	 */
	private void LoadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 组装参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);

				map.put("functioncode", "userIntegral.useList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);

				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						IntegrationDActivtiy.this); // 传递键值对参数

				try {
					// 转换成JsonObject
					JSONObject object = new JSONObject(returnValue);
					integraionrecord = new ArrayList<HashMap<String, String>>();
					if (object.optBoolean("isSuccess")) {

						JSONArray optJSONArray = object.optJSONArray("record");
						for (int i = 0; i < optJSONArray.length(); i++) {
							JSONObject jsonObject = optJSONArray
									.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							HashMap<String, String> integrationmap = new HashMap<String, String>();
							while (keys.hasNext()) {
								String key = keys.next();
								integrationmap.put(key,
										jsonObject.optString(key));
							}
							integraionrecord.add(integrationmap);
						}

						handler.sendEmptyMessage(2);
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and the list and adapter are only
	 * touched on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Clearing first keeps a repeated first load from showing duplicate rows.
				if(integraionrecordall!=null&&integraionrecordall.size()>0){
					integraionrecordall.clear();
				}
				integraionrecordall.addAll(integraionrecord);
				// initViews sets a first adapter on the same list, so cases 2 and 3 work even when
				// this first load failed.
				adapter = new integrationrecordAdapter(
						IntegrationDActivtiy.this, integraionrecordall);
				pulld.setAdapter(adapter);

				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// 完成刷新
				pulld.onRefreshComplete();
				String failmsg = (String) msg.obj;
				Toast.makeText(IntegrationDActivtiy.this, failmsg,
						Toast.LENGTH_SHORT).show();

				break;
			case 2:
				// 完成刷新
				pulld.onRefreshComplete();

				// Appends, so the rows from earlier pages stay on screen.
				integraionrecordall.addAll(integraionrecord);
				adapter.notifyDataSetChanged();

				break;

			case 3:
				// A pull-down refresh replaces the rows instead of appending them.
				if(integraionrecordall!=null&&integraionrecordall.size()>0){
					integraionrecordall.clear();
				}
				// 完成刷新
				pulld.onRefreshComplete();

				integraionrecordall.addAll(integraionrecord);
				adapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};
}
