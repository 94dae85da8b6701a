/*
 * Shows the logistics records of one order in a ListView, newest first. initViews reads the order
 * id and order code from the launching Intent. initData then shows a loading dialog and, on a
 * background thread, posts a signed request and parses the JSON reply into one string map per
 * record. The thread hands control to the handler, which runs on the main thread: it dismisses the
 * dialog and either fills the list (what 0) or shows a toast with an error text (what 1).
 * listlogisticdetail is written by the worker thread before message 0 is sent, and the handler
 * reads it only after that.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.LogisticDetailAdapter;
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
 * 物流详情
 */
public class LogisticDetailActivity extends Activity {
	private SharedPreferences sp;
	private ListView pull;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in reverse order on each
	 * successful reply.
	 */
	private List<HashMap<String, String>> listlogistic = new ArrayList<HashMap<String, String>>();
	/**
	 * Records in the order the server sent them; a new list is made for every reply.
	 */
	private List<HashMap<String, String>> listlogisticdetail;
	private ShapeLoadingDialog dialog;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				
				if (dialog!=null) {
					dialog.dismiss();
				}

				// 倒序显示物流记录
				int size=listlogisticdetail.size();
				if (listlogistic.size()>0&&listlogistic!=null) {
					listlogistic.clear();
				}
				for (int i = 0; i < listlogisticdetail.size(); i++) {
					listlogistic.add(listlogisticdetail.get(size-1-i));
					}
				LogisticDetailAdapter adapter = new LogisticDetailAdapter(LogisticDetailActivity.this, listlogistic);
				pull.setAdapter(adapter);
				break;
			case 1:
				if (dialog!=null) {
					dialog.dismiss();
				}
				// Holds either the server's message or the network hint set in the catch block of
				// initData.
				String failmsg=(String) msg.obj;
				
				Toast.makeText(LogisticDetailActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Overwritten in initViews from the Intent, so initViews must run before initData for the
	 * request to carry it.
	 */
	private String orderId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logisticdetail);
		initViews();
		initData();

	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		dialog =new ShapeLoadingDialog(this);
		dialog.setLoadingText("加载中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("apiId",Setting.apiId);
				map.put("functioncode", "orderLogistic.recordList");
				
				// At this point the map holds only apiId and functioncode, so only those two enter
				// the token; token and orderId are added afterwards.
				String token = SimpleTokenUtil.buildToken(map,
						Setting.secret);
				
				map.put("token", token);
				map.put("orderId", orderId);

				String returnValue = HttpUtils.submitPostData(map, "utf-8",LogisticDetailActivity.this);
				try {
					JSONObject object =new JSONObject(returnValue);

					// Created before isSuccess is checked, so a failed reply also replaces any
					// earlier list.
					listlogisticdetail = new ArrayList<HashMap<String, String>>();
					boolean isSuccess=object.optBoolean("isSuccess");
					
					if (isSuccess) {
						JSONArray jsonArray =object.optJSONArray("record");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject optJSONObject =jsonArray.optJSONObject(i);

							// Every key of the record is copied, and each value is stored as its
							// optString text.
							Iterator<String> keys = optJSONObject.keys();
							HashMap<String, String> logisticmap=new HashMap<String, String>();
							while (keys.hasNext()) {
								String key=keys.next();
						
								logisticmap.put(key, optJSONObject.optString(key));
								
							}

							listlogisticdetail.add(logisticmap);
							
						}
						handler.sendEmptyMessage(0);
						// Returning here skips the failure message below.
						return;
					}
					// optString yields an empty string when the reply has no message key.
					String fail=object.optString("message");
					Message msg=Message.obtain();
					msg.what=1;
					msg.obj=fail;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON ends up here, and the user sees a network
					// hint instead of a server message.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	private void initViews() {
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		pull = (ListView) findViewById(R.id.pull);
		TextView tvorderCode = (TextView) findViewById(R.id.orderCode);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		tvorderCode.setText("订单编号:" + intent.getStringExtra("orderCode"));
		findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
