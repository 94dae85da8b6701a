package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.getintegrationrecordAdapter;
import com.quamevan.cuse.adapter.integrationmallAdapter;
import com.quamevan.cuse.settings.Setting;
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
 * 积分中心：总积分、积分商城（点击进入兑换）、订单获得的积分，以及兑换记录的入口
 */
public class IntegrationActivtiy extends Activity {

	private ListView lvmall, lvget;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integration);
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		TextView totalintegral = (TextView) findViewById(R.id.totalintegral);
		totalintegral.setText(getIntent().getStringExtra("totalIntegral"));
		lvmall = (ListView) findViewById(R.id.lvmall);
		lvget = (ListView) findViewById(R.id.lvget);
		lvmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(IntegrationActivtiy.this, ProductDetailActivity.class);
				intent.putExtra("productId", map.get("id"));
				intent.putExtra("integration", 1);
				startActivity(intent);
			}
		});
		findViewById(R.id.llduihuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntegrationActivtiy.this, IntegrationDActivtiy.class));
			}
		});
		findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadList("product.integralList", 0);
				loadList("userIntegral.getList", 1);
			}
		}).start();
	}

	/** Fetches page 1 of a paged list and posts it with what, or its failure with 2. */
	private void loadList(String functioncode, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("apiId", Setting.apiId);
		map.put("functioncode", functioncode);
		map.put("token", SimpleTokenUtil.buildToken(map, Setting.secret));
		map.put("userId", sp.getString("userId", ""));
		map.put("pageNo", "1");
		map.put("pageSize", "10");
		String returnValue = HttpUtils.submitPostData(map, "utf-8", this);
		try {
			JSONObject object = new JSONObject(returnValue);
			Message msg = Message.obtain();
			if (object.optBoolean("isSuccess")) {
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				JSONArray record = object.getJSONArray("record");
				for (int i = 0; i < record.length(); i++) {
					JSONObject row = record.getJSONObject(i);
					HashMap<String, String> hashmap = new HashMap<String, String>();
					Iterator<String> keys = row.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						hashmap.put(key, row.optString(key));
					}
					list.add(hashmap);
				}
				msg.what = what;
				msg.obj = list;
			} else {
				msg.what = 2;
				msg.obj = object.optString("message");
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lvmall.setAdapter(new integrationmallAdapter(IntegrationActivtiy.this,
						(List<HashMap<String, String>>) msg.obj));
				break;
			case 1:
				lvget.setAdapter(new getintegrationrecordAdapter(IntegrationActivtiy.this,
						(List<HashMap<String, String>>) msg.obj));
				break;
			case 2:
				Toast.makeText(IntegrationActivtiy.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
