/*
 * Lists the user's invoice entries fetched from the server and hands the tapped one back to the
 * calling screen. onCreate wires the list, the add row and the back button and opens the BUSER
 * preferences. onResume then calls initData every time the screen comes back, so an invoice added
 * in EditInvoiceActivity appears once that screen closes. initData downloads on a worker thread
 * into zinvoicelist and signals handler, which either builds a new adapter or hides the list.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.ZinvoiceListAdapter;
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

public class ZinvoiceActivity extends Activity {
	/**
	 * Replaced with a new list on each successful load, then handed to the adapter in handler case
	 * 0.
	 */
	private List<HashMap<String, String>> zinvoicelist;
	private ListView lvaddress;
	/**
	 * Set in initViews; initData reads userId from it, which works because onResume always runs
	 * after onCreate.
	 */
	private SharedPreferences sp;
	private ShapeLoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zinvoicelist);
		initViews();
	}
	private void initData() {
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("数据加载中...");
		dialog.show();
		 new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "userVoice.inVoiceList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				// 用户id
				map.put("userId", sp.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						ZinvoiceActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					// A successful reply whose record array is empty still leads to message 0 and
					// an empty list; only isSuccess false or a parse error leads to message 1.
					if (object.optBoolean("isSuccess")) {
						JSONArray object_i = object.getJSONArray("record");
						/**
						 * object_i是json发票集合列表的数据
						 */
						zinvoicelist = new ArrayList<HashMap<String, String>>();
						if (zinvoicelist != null && zinvoicelist.size() > 0) {
							zinvoicelist.clear();
						}
						// Each array element becomes one map with the element's own keys and
						// optString values, so a nested object arrives as its JSON text.
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator key = jsonObject.keys();
							while (key.hasNext()) {
								String keystr = (String) key.next();
								hashmap.put(keystr, jsonObject.optString(keystr));
							}
							zinvoicelist.add(hashmap);// 集合 加入 hashmap对象 List<HashMap<key,value>>
						}
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initViews() {
		lvaddress = (ListView) findViewById(R.id.lvaddress);
		lvaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The cast assumes the adapter's items are these maps; any key absent from the map
				// puts null into the bundle.
				@SuppressWarnings("unchecked")
				HashMap<String, String> lvinvoice = (HashMap<String, String>) parent.getItemAtPosition(position);
				/** 将所选发票数据回传给调用页面
				 */
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", lvinvoice.get("id"));
				bundle.putString("voiceAccount", lvinvoice.get("voiceAccount"));
				bundle.putString("voiceAddress",lvinvoice.get("voiceAddress"));
				bundle.putString("voiceBank", lvinvoice.get("voiceBank"));
				bundle.putString("voiceName", lvinvoice.get("voiceName"));
				bundle.putString("voiceNumber",lvinvoice.get("voiceNumber"));
				bundle.putString("voiceTel", lvinvoice.get("voiceTel"));
				// The caller receives the fields nested in a Bundle under "VoiceStr", with result
				// code 0.
				intent.putExtra("VoiceStr", bundle);
				setResult(0, intent);
				finish();
			}
		});
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		
		RelativeLayout addaddress = (RelativeLayout) findViewById(R.id.addaddress);
		addaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZinvoiceActivity.this, EditInvoiceActivity.class);
				// The list reloads through onResume when EditInvoiceActivity returns.
				intent.putExtra("type", "add");
				startActivity(intent);
			}
		});
		findViewById(R.id.llback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Runs on the UI thread; case 0 builds a fresh adapter on every load instead of updating the
	 * old one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				lvaddress.setVisibility(View.VISIBLE);
				ZinvoiceListAdapter adapter = new ZinvoiceListAdapter(
						ZinvoiceActivity.this, zinvoicelist);
				lvaddress.setAdapter(adapter);
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// INVISIBLE hides any old rows but keeps the list's space in the layout.
				lvaddress.setVisibility(View.INVISIBLE);
				Toast.makeText(ZinvoiceActivity.this, "暂无增值税发票", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
