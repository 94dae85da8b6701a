/*
 * Shows the signed-in user's favourite products in a pull-to-refresh list and lets them remove
 * entries. Each network request runs on a new worker thread, which builds a signed parameter map,
 * posts it with HttpUtils and reports back through handler with a numeric message code. handler
 * runs the UI side: it closes the loading dialog, fills listcollectionall from the worker's
 * collectionlist, and refreshes the adapter or shows a toast. A delete (code 2) leads to a success
 * message (code 3), which starts ReFreshData; that reloads the first page and ends in code 5 or 6.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.CollectionAdapter;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 收藏
public class CollectionActivity extends Activity {
	private LinearLayout llback;
	private SharedPreferences sp;
	private PullToRefreshListView pullcollection;
	private ShapeLoadingDialog dialog;
	/**
	 * Written by a worker thread and read later by handler; each load replaces it with a new list,
	 * so handler only ever copies the newest result.
	 */
	private List<HashMap<String, String>> collectionlist;
	private CollectionAdapter adapter;
	/**
	 * Sent as the page parameters; initData and ReFreshData both reset them to page 1 with 10
	 * items before requesting.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * The list the adapter is bound to; it is only cleared and refilled in place, never
	 * reassigned, so notifyDataSetChanged sees the new rows.
	 */
	private List<HashMap<String, String>> listcollectionall = new ArrayList<HashMap<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collection);
		// initViews must run first, because the worker in initData reads sp, which is assigned
		// there.
		initViews();
		initData();
	}

	/**
	 * 删除商品
	 * */
	private void deleteProduct(final String productId) {
		// Uses the dialog created in initData, so this needs initData to have run first.
		dialog.setLoadingText("商品删除中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingFavorites.delProduct");
				// The token is computed over apiId and functioncode only; userId and productId are
				// added afterwards and are not part of it.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("productId", productId);

				// If the reply is not valid JSON, the JSONException branch shows the network-check
				// toast instead of a server message.
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						CollectionActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					if (object.optBoolean("isSuccess")) {
						// Code 3 makes handler show the removal toast and reload the list.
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

	// 数据加载
	private void initData() {
		// The only place the dialog is created; deleteProduct and ReFreshData reuse it.
		dialog = new ShapeLoadingDialog(CollectionActivity.this);
		dialog.setLoadingText("数据加载中...");
		dialog.show();
		pageNo = 1;
		pageSize = 10;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingFavorites.productList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						CollectionActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					// A new empty list per request, so the emptiness check below never finds
					// anything to clear.
					collectionlist = new ArrayList<HashMap<String, String>>();
					if (null != collectionlist && collectionlist.size()>0) {
						collectionlist.clear();
					}
					if (object.optBoolean("isSuccess")) {
						// getJSONArray throws when "record" is missing, which ends in the
						// network-error toast even though the server answered.
						org.json.JSONArray object_i = object
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// Every value is flattened with optString, so numbers or nested
								// objects reach the adapter as text.
								hashmap.put(key, jsonObject.optString(key));
							}
							collectionlist.add(hashmap);
						}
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
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	// 控件初始化
	private void initViews() {
		// userId is read from this file with an empty default, so a missing login sends an empty
		// userId.
		sp = getSharedPreferences("BUSER", Activity.MODE_PRIVATE);
		pullcollection = (PullToRefreshListView) findViewById(R.id.pullcollection);
		llback = (LinearLayout) findViewById(R.id.llback);
		llback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullcollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is fetched through the parent view's own adapter lookup instead of by
				// indexing listcollectionall directly.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(CollectionActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("productId",map.get("productId"));
				CollectionActivity.this.startActivity(intent);
			}
		});		
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread even when workers post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first load builds the adapter; codes 4, 5 and 6 call notifyDataSetChanged on it,
			// so they need this case to have run first.
			case 0: // 数据加载
				if (null != dialog) {
					dialog.dismiss();
				}
				if (listcollectionall != null & listcollectionall.size() > 0) {
					listcollectionall.clear();
				}
				pullcollection.onRefreshComplete(); //刷新完毕
				listcollectionall.addAll(collectionlist);
				// The adapter receives handler, which is how a code 2 message with a product id
				// can start deleteProduct.
				adapter = new CollectionAdapter(CollectionActivity.this,
						listcollectionall, handler);
				pullcollection.setAdapter(adapter);
				break;
			case 1: // 请求失败操作
				if (null != dialog) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(CollectionActivity.this, failmsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // 商品删除
				// msg.obj must hold the product id as a String, or the cast fails.
				String productId = (String) msg.obj;
				deleteProduct(productId);
				break;
			case 3: //刷新数据
				if (null != dialog) {
					dialog.dismiss();
				}
				Toast.makeText(CollectionActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				ReFreshData();
				break;
			// Appends to the current rows without clearing, so page results accumulate.
			case 4: //分页加载数据
				if (null != dialog) {
					dialog.dismiss();
				}
				pullcollection.onRefreshComplete();
				listcollectionall.addAll(collectionlist);
				adapter.notifyDataSetChanged();
				break;
			// Replaces all rows with the refreshed first page; e.g. 10 rows before a delete become
			// the 9 returned after it.
			case 5: //刷新加载数据
				if (null != dialog) {
					dialog.dismiss();
				}
				if (listcollectionall!=null & listcollectionall.size()>0) {
					listcollectionall.clear();
				}
				pullcollection.onRefreshComplete();
				listcollectionall.addAll(collectionlist);
				adapter.notifyDataSetChanged();
				break;
			// Reached when the refresh reports failure; collectionlist is then the new empty list,
			// so the shown list is emptied without a toast.
			case 6: //数据删除加载
				if (null != dialog) {
					dialog.dismiss();
				}
				if (listcollectionall!=null & listcollectionall.size()>0) {
					listcollectionall.clear();
				}
				listcollectionall.addAll(collectionlist);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	};
	
	/**
	 * 取消收藏刷新数据
	 */
	public void ReFreshData() {
		// Unlike initData, this reuses the existing adapter, so its results go through codes 5 and
		// 6 instead of 0.
		dialog.setLoadingText("数据加载中...");
		dialog.show();
		pageNo = 1;
		pageSize = 10;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingFavorites.productList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						CollectionActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					collectionlist = new ArrayList<HashMap<String, String>>();
					if (null != collectionlist && collectionlist.size()>0) {
						collectionlist.clear();
					}
					if (object.optBoolean("isSuccess")) {
						org.json.JSONArray object_i = object
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}
							collectionlist.add(hashmap);
						}
						handler.sendEmptyMessage(5);
					}else {
						// A failed response has no message toast here, unlike initData, which
						// sends code 1.
						handler.sendEmptyMessage(6);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}
}
