/*
 * Shows a paged product list fetched by POST requests, filtered by category, brand and product
 * name. Two drop-down pickers change the filter, and a product can be put in the shopping cart.
 * Each request runs on its own worker thread, parses the JSON reply into lists of string maps held
 * in fields, and reports back by sending a numbered message to handler, which does all view work
 * on the main thread. The first page load (initData) leads through message 0 to getDialogData,
 * which fetches the level and brand lists the pickers show. Picking an entry changes the filter
 * fields and reloads from page one through message 6.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.BrandDialogAdapter;
import com.quamevan.cuse.adapter.DialogAdapter;
import com.quamevan.cuse.adapter.ProductListAdapter;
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
 * Acts as its own click listener for the back area and the two picker buttons, and as the item
 * listener of the product list.
 */
public class ProductListActivity extends Activity implements OnClickListener, OnItemClickListener
{
	/**
	 * productlist backs the adapter on screen and is replaced, not cleared, on each first-page
	 * load. productloadlist holds only the latest extra page until message 2 appends it. levelList
	 * and brandList feed the class and brand pickers and stay null until getDialogData parses a
	 * reply.
	 */
	private List<HashMap<String, String>> productlist, productloadlist,
			levelList, brandList;
	private PullToRefreshListView pull;
	private Button btnbrand, btnrang;
	private PopupWindow popupWindow, popupWindowclass;
	private SharedPreferences sp;
	/**
	 * pageNo is the page last requested: initData resets it to 1, a pull-up raises it before
	 * LoadData, and a failed LoadData lowers it again. For example, after page 1 a pull-up asks
	 * for page 2; if that fails, pageNo is back to 1 and the next pull-up asks for 2 again.
	 * pageSize is 10 on every path.
	 */
	private int pageNo = 1, pageSize = 10;
	/**
	 * Filters sent with each product.list request; initViews turns a missing intent extra into an
	 * empty string. The brand picker sets brandId and clears productName, while the class picker
	 * sets only productName.
	 */
	private String categoryId = "", brandId = "", productName = "";
	/**
	 * Created by initData, which onCreate always calls, so putTrolley can reuse it with its own
	 * text.
	 */
	private ShapeLoadingDialog dialog;
	/**
	 * Dimming view shown while a picker is open; each picker's dismiss override hides it again.
	 */
	private View shadow;

	private ProductListAdapter adapter;

	/**
	 * Built while the activity is constructed on the main thread, so it runs on the main looper
	 * and every case may touch views. Worker threads only send it codes: 0 first page ready, 1
	 * failure with text in obj, 2 extra page ready, 4 cart added, 5 a picker list loaded, 6 filter
	 * changed, 7 level list failed. Case 3 expects a product id String in obj.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				pull.onRefreshComplete();

				// A new adapter is needed each time because initData assigns productlist a new
				// list object rather than refilling the old one.
				adapter = new ProductListAdapter(ProductListActivity.this,
						productlist, handler);
				pull.setAdapter(adapter);
				// The picker lists are fetched only after the products arrive, so the level
				// request uses the current categoryId.
				getDialogData();
				break;
			case 1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				pull.onRefreshComplete();
				// Every request in this class can land here. Message.obtain and obtainMessage
				// leave arg1 at 0, so a product-list or cart failure still fetches the picker
				// lists.
				String failmsg = (String) msg.obj;
				Toast.makeText(ProductListActivity.this, failmsg,
						Toast.LENGTH_SHORT).show();
				// getDialogData's own brand failure (arg1 1) does not start another round.
				if (msg.arg1 == 0)
					getDialogData();
				break;
			case 2:

				pull.onRefreshComplete();
				// An empty page only shows a toast and leaves productlist as it is.
				if (productloadlist.size() > 0)
				{
					productlist.addAll(productloadlist);
					adapter.notifyDataSetChanged();
				} else
				{
					Toast.makeText(ProductListActivity.this, "到底了~",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// putTrolley itself shows the loading dialog before its request starts.
				String productId = (String) msg.obj;
				putTrolley(productId);
				break;
			case 4:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				Toast.makeText(ProductListActivity.this, "成功加入购物车",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// getDialogData sends this after each picker list that loads, so it can arrive
				// twice per round.
				if (dialog != null)
				{
					dialog.dismiss();
				}

				break;
			case 6:
				// Either picker may have sent this, so both are closed. Their dismiss overrides
				// also hide shadow and reset the button styles before the reload.
				if (popupWindowclass != null)
				{
					popupWindowclass.dismiss();
				}
				if (popupWindow != null)
				{
					popupWindow.dismiss();
				}
				initData();
				break;
			case 7:
				// Only the level list failed; getDialogData still goes on to request the brand
				// list after sending this.
				if (dialog != null)
				{
					dialog.dismiss();
				}
				pull.onRefreshComplete();
				Toast.makeText(ProductListActivity.this, "该类级别暂无",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * initViews must run first: it sets sp, pull, shadow and the filter fields that initData and
	 * the handler use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productlist);

		initViews();
		initData();
	}

	/**
	 * Requests the level list and then the brand list, one after the other on one worker thread,
	 * and replaces levelList and brandList. The level request passes categoryId as contentId. Each
	 * list reports on its own: success sends 5, a level failure sends 7 and a brand failure sends
	 * 1. A reply that cannot be parsed is only logged and sends no message.
	 */
	private void getDialogData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Map<String, String> maplevel = new HashMap<String, String>();
				maplevel.put("apiId", Setting.apiId);
				maplevel.put("functioncode", "search.levelList");
				// The token is built from apiId and functioncode only; contentId is added
				// afterwards and is not part of its input.
				String tokenlevel = SimpleTokenUtil.buildToken(
						maplevel, Setting.secret);
				maplevel.put("token", tokenlevel);
				maplevel.put("contentId", categoryId);
				String returnlevel = HttpUtils.submitPostData(
						maplevel, "utf-8", ProductListActivity.this);
				try
				{
					JSONObject objectlevel = new JSONObject(
							returnlevel);
					levelList = new ArrayList<>();
					if (levelList != null && levelList.size() > 0)
						levelList.clear();

					if (objectlevel.optBoolean("isSuccess"))
					{
						JSONArray object_i = objectlevel
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++)
						{
							// Each record becomes one map, and optString gives every value as a
							// string whatever its JSON type.
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext())
							{
								String key = (String) keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}

							levelList.add(hashmap);
						}
						handler.sendEmptyMessage(5);
					} else
					{
						String fail = objectlevel.optString("message");
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				Map<String, String> mapbrand = new HashMap<String, String>();
				mapbrand.put("apiId", Setting.apiId);
				mapbrand.put("functioncode", "product.brandList");
				String tokenbrand = SimpleTokenUtil.buildToken(mapbrand,
						Setting.secret);
				mapbrand.put("token", tokenbrand);
				String returnbrand = HttpUtils.submitPostData(mapbrand,
						"utf-8", ProductListActivity.this);
				try
				{
					JSONObject objectbrand = new JSONObject(returnbrand);
					brandList = new ArrayList<>();
					if (brandList != null && brandList.size() > 0)
						brandList.clear();

					if (objectbrand.optBoolean("isSuccess"))
					{
						JSONArray object_i = objectbrand
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++)
						{
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext())
							{
								String key = (String) keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}

							brandList.add(hashmap);
						}
						handler.sendEmptyMessage(5);
					} else
					{
						String fail = objectbrand.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						// arg1 1 marks getDialogData's own failure, which case 1 does not retry.
						msg.arg1 = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			};
		}).start();
	}

	/**
	 * Loads page one for the current filters and replaces productlist. It runs at start, on
	 * pull-down and after a picker choice. Each call shows a new loading dialog, which case 0 or 1
	 * of the handler dismisses.
	 */
	private void initData()
	{
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("数据加载中...");
		dialog.show();

		pageNo = 1;
		pageSize = 10;

		new Thread(new Runnable()
		{
			public void run()
			{
				Map<String, String> mapproductlist = new HashMap<String, String>();
				mapproductlist.put("apiId", Setting.apiId);
				mapproductlist.put("functioncode", "product.list");
				// The token covers apiId and functioncode only; userId, paging and filters are
				// added after it is built.
				String tokenproductlist = SimpleTokenUtil.buildToken(
						mapproductlist, Setting.secret);
				mapproductlist.put("token", tokenproductlist);
				mapproductlist.put("userId", sp.getString("userId", ""));
				mapproductlist.put("pageNo", String.valueOf(pageNo));
				mapproductlist.put("pageSize", String.valueOf(pageSize));
				mapproductlist.put("brandId", brandId);
				mapproductlist.put("categoryId", categoryId);
				mapproductlist.put("productName", productName);
				String returnproductlist = HttpUtils.submitPostData(
						mapproductlist, "utf-8", ProductListActivity.this);
				try
				{
					JSONObject objectproductlist = new JSONObject(
							returnproductlist);
					// A new list is assigned rather than clearing the shown one, so case 0 builds
					// a new adapter around it.
					productlist = new ArrayList<>();
					if (productlist != null && productlist.size() > 0)
						productlist.clear();

					if (objectproductlist.optBoolean("isSuccess"))
					{
						JSONArray object_i = objectproductlist
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++)
						{
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext())
							{
								String key = (String) keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}

							productlist.add(hashmap);
						}
						handler.sendEmptyMessage(0);
					} else
					{
						String fail = objectproductlist.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A reply that cannot be parsed, or lacks a record array of objects, is
					// reported with the network-check text.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			};
		}).start();
	}

	/**
	 * Reads the three filters from the launching intent and wires the views and listeners.
	 * Pull-down is set up as a full reload and pull-up as loading the next page.
	 */
	private void initViews()
	{
		// The stored "userId" goes into every list and cart request, and it defaults to "" when
		// missing.
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		Intent intent = getIntent();
		categoryId = intent.getStringExtra("categoryId");
		if (categoryId == null)
			categoryId = "";
		brandId = intent.getStringExtra("brandId");
		if (brandId == null)
			brandId = "";
		productName = intent.getStringExtra("productName");
		if (productName == null)
			productName = "";

		btnbrand = (Button) findViewById(R.id.btnbrand);
		btnrang = (Button) findViewById(R.id.btnrang);
		findViewById(R.id.llback).setOnClickListener(this);
		pull = (PullToRefreshListView) findViewById(R.id.pull);
		pull.setOnItemClickListener(this);
		shadow = findViewById(R.id.shadow);
		shadow.setVisibility(View.GONE);

		btnbrand.setOnClickListener(this);
		btnrang.setOnClickListener(this);

		// Pull-down starts over from page 1 through initData. Pull-up raises pageNo and appends
		// rows through LoadData, without showing the loading dialog.
		pull.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				DateUtils.formatDateTime(ProductListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				pageNo = 1;
				pageSize = 10;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				DateUtils.formatDateTime(ProductListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				pageNo++;
				pageSize = 10;
				LoadData();
			}
		});
	}

	/**
	 * Fetches page pageNo into productloadlist, with the same request fields as initData. Success
	 * sends 2 so the handler appends those rows.
	 */
	private void LoadData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Map<String, String> mapproductlist = new HashMap<String, String>();
				mapproductlist.put("apiId", Setting.apiId);
				mapproductlist.put("functioncode", "product.list");
				String tokenproductlist = SimpleTokenUtil.buildToken(
						mapproductlist, Setting.secret);
				mapproductlist.put("token", tokenproductlist);
				mapproductlist.put("userId", sp.getString("userId", ""));
				mapproductlist.put("pageNo", String.valueOf(pageNo));
				mapproductlist.put("pageSize", String.valueOf(pageSize));
				mapproductlist.put("brandId", brandId);
				mapproductlist.put("categoryId", categoryId);
				mapproductlist.put("productName", productName);
				String returnproductlist = HttpUtils.submitPostData(
						mapproductlist, "utf-8", ProductListActivity.this);
				try
				{
					JSONObject objectproductlist = new JSONObject(
							returnproductlist);
					// A new list on each call, so the handler only ever appends the rows of the
					// latest page.
					productloadlist = new ArrayList<>();
					if (productloadlist != null && productloadlist.size() > 0)
						productloadlist.clear();

					if (objectproductlist.optBoolean("isSuccess"))
					{
						JSONArray object_i = objectproductlist
								.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++)
						{
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext())
							{
								String key = (String) keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}

							productloadlist.add(hashmap);
						}
						handler.sendEmptyMessage(2);
					} else
					{
						// The page failed, so the next pull-up asks for it again.
						pageNo--;
						String fail = objectproductlist.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A parse error also undoes the pull-up's increment, as a server failure does.
					pageNo--;
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			};
		}).start();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.llback:
			finish();
			break;
		case R.id.btnbrand:
			// The other picker is dismissed before the new highlight is applied, because its
			// dismiss override resets both buttons' backgrounds and text colours.
			if (popupWindowclass != null)
			{
				popupWindowclass.dismiss();
			}
			btnbrand.setBackgroundResource(R.drawable.uleft);
			btnrang.setBackgroundResource(R.drawable.userrightcheck);
			btnbrand.setTextColor(Color.WHITE);
			btnrang.setTextColor(Color.parseColor("#f44d00"));
			initPopWindow();
			break;
		case R.id.btnrang:
			// Same order as the brand case, with the roles of the two buttons swapped.
			if (popupWindow != null)
			{
				popupWindow.dismiss();
			}
			btnbrand.setBackgroundResource(R.drawable.userrightcheck);
			btnrang.setBackgroundResource(R.drawable.uleft);
			btnrang.setTextColor(Color.WHITE);
			btnbrand.setTextColor(Color.parseColor("#f44d00"));
			initPopWindowClass();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new brand picker over brandList on each open and shows it below btnbrand, with
	 * shadow visible.
	 */
	private void initPopWindow()
	{
		View viewd = LayoutInflater.from(this).inflate(
				R.layout.type_dialoglist, null);
		final ListView dialog_lv = (ListView) viewd
				.findViewById(R.id.dialog_lv);
		final BrandDialogAdapter adapter = new BrandDialogAdapter(this,
				brandList);
		dialog_lv.setAdapter(adapter);
		dialog_lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Choosing a brand clears productName and sets brandId from the row's "id";
				// categoryId is kept.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				productName = "";
				brandId = map.get("id");
				// 切换不同的产品列表
				handler.sendEmptyMessage(6);
			}
		});

		popupWindow = new PopupWindow(viewd, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, false)
		{
			// Closing the picker by a choice, by case 6 or from onClick runs this override, so
			// shadow is hidden and both buttons return to their unselected look.
			@Override
			public void dismiss()
			{
				shadow.setVisibility(android.view.View.GONE);
				btnbrand.setBackgroundResource(R.drawable.userleftcheck);
				btnrang.setBackgroundResource(R.drawable.userrightcheck);
				btnrang.setTextColor(Color.parseColor("#f44d00"));
				btnbrand.setTextColor(Color.parseColor("#f44d00"));
				super.dismiss();
			}
		};

		// Focusable and outside-touchable with a background drawable, so a tap outside or the back
		// key closes the picker.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		shadow.setVisibility(android.view.View.VISIBLE);
		popupWindow.showAsDropDown(btnbrand, 0, 0);
	}

	/**
	 * Same picker as initPopWindow but over levelList, and it is also anchored below btnbrand.
	 */
	private void initPopWindowClass()
	{
		View viewd = LayoutInflater.from(this).inflate(
				R.layout.type_dialoglist, null);
		final ListView dialog_lv = (ListView) viewd
				.findViewById(R.id.dialog_lv);
		final DialogAdapter adapter = new DialogAdapter(this, levelList);
		dialog_lv.setAdapter(adapter);
		dialog_lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// Choosing a level sets productName from the row's "vcontent" and keeps brandId
				// and categoryId.
				productName = map.get("vcontent");
				// 切换不同的产品列表
				handler.sendEmptyMessage(6);
			}
		});

		popupWindowclass = new PopupWindow(viewd, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, false)
		{
			@Override
			public void dismiss()
			{
				shadow.setVisibility(android.view.View.GONE);
				btnbrand.setBackgroundResource(R.drawable.userleftcheck);
				btnrang.setBackgroundResource(R.drawable.userrightcheck);
				btnrang.setTextColor(Color.parseColor("#f44d00"));
				btnbrand.setTextColor(Color.parseColor("#f44d00"));
				super.dismiss();
			}
		};

		popupWindowclass.setFocusable(true);
		popupWindowclass.setOutsideTouchable(true);
		popupWindowclass.setBackgroundDrawable(new ColorDrawable(0x90000000));
		shadow.setVisibility(android.view.View.VISIBLE);
		popupWindowclass.showAsDropDown(btnbrand, 0, 0);
	}

	public void brandProduct()
	{

	}

	/**
	 * Opens the detail screen for the tapped row, passing its "id" as the productId extra.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("productId", map.get("id"));
		startActivity(intent);
	}

	/**
	 * Adds one product to the cart for the stored userId on a worker thread. Success sends 4; a
	 * server or parse failure sends 1.
	 */
	private void putTrolley(final String productId)
	{
		// Reuses the dialog that initData created and only changes its text.
		dialog.setLoadingText("正在搬运到购物车...");
		dialog.show();

		new Thread(new Runnable()
		{
			public void run()
			{
				Map<String, String> mapcart = new HashMap<String, String>();
				mapcart.put("apiId", Setting.apiId);
				mapcart.put("functioncode", "shoppingCart.addProduct");
				String tokencart = SimpleTokenUtil.buildToken(
						mapcart, Setting.secret);
				mapcart.put("token", tokencart);
				mapcart.put("userId", sp.getString("userId", ""));
				mapcart.put("productId", productId);

				String returncart = HttpUtils.submitPostData(
						mapcart, "utf-8", ProductListActivity.this);
				try
				{
					JSONObject objectcart = new JSONObject(
							returncart);
					if (objectcart.optBoolean("isSuccess"))
					{
						handler.sendEmptyMessage(4);
					} else
					{
						String fail = objectcart.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			};
		}).start();
	}
}
