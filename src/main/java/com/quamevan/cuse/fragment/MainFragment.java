/*
 * Builds a home screen: a pull-to-refresh product list whose header holds an auto-scrolling banner
 * pager, three category tiles and three featured product cards. initData runs three signed POST
 * requests one after another on a worker thread (banners, first product page, categories). It
 * copies each reply's "record" array into lists of string maps and hands each result to the
 * main-thread handler by message code. Pull-up fetches further pages through PullUpLoadData, and
 * the adapters send code 5 to trigger putTrolley. The worker threads and the handler share the
 * list fields and the pageNo/pageSize counters, so each list is assigned before its message is
 * sent.
 */
package com.quamevan.cuse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.BannerActivity;
import com.quamevan.cuse.activity.ProductDetailActivity;
import com.quamevan.cuse.activity.ProductListActivity;
import com.quamevan.cuse.activity.SearchActivity;
import com.quamevan.cuse.adapter.MainAdapter;
import com.quamevan.cuse.autoscroll.AutoScrollViewPager;
import com.quamevan.cuse.autoscroll.CirclePageIndicator;
import com.quamevan.cuse.autoscroll.ImagePagerAdapter;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnScrollChangedListener{
	
	private View view;
	private AutoScrollViewPager viewPager;
	private CirclePageIndicator indicator;
	private ImagePagerAdapter imageadapter;
	private PullToRefreshListView pull;
	private View headerView;
	private TextView caiji;
	private TextView qiji;
	private TextView fangdong;
	private TextView tvfirst;
	private TextView tvsecond;
	private TextView tvthird;
	private ImageView ivfirst;
	private ImageView ivsecond; 
	private ImageView ivthird;
	private MainAdapter adapter;
	private ShapeLoadingDialog dialog;
	/**
	 * Banner, product, page and category lists are reassigned on worker threads and read on the
	 * main thread by the handler and the click listeners.
	 */
	private List<HashMap<String, String>> listbanner;
	private List<HashMap<String, String>> productlist;
	private List<HashMap<String, String>> productlistload;
	private List<HashMap<String, String>> producttype;
	/**
	 * Created up front so the isEmpty checks in onClick work before any product page has arrived.
	 */
	private List<HashMap<String, String>> productlistthree = new ArrayList<HashMap<String,String>>();
	private Resources res;
	private SharedPreferences sp;
	/**
	 * Paging state: initData resets it to page 1, and a pull-up adds one before PullUpLoadData
	 * reads it.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private List<String> list;
	private ImageView ivcaiji;
	private ImageView ivqiji;
	private ImageView ivfangdong;
	private ShapeLoadingDialog dialogint;
	private TextView locationtv;
	/**
	 * initViews must run first because it finds pull, which the header is inflated against and
	 * added to. The header is then wired, the refresh callbacks are set, and initData starts the
	 * first load.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_main, null);
		initViews();
		// AbsListView params are used because the header lives inside a ListView; its height wraps
		// its content.
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		// pull is passed only to resolve layout params (attachToRoot is false); the header is
		// attached through addHeaderView below.
		headerView=inflater.inflate(R.layout.headview, pull, false);
		caiji=(TextView) headerView.findViewById(R.id.caiji);
		qiji=(TextView) headerView.findViewById(R.id.qiji);
		fangdong=(TextView) headerView.findViewById(R.id.fangdong);
		ivfangdong=(ImageView) headerView.findViewById(R.id.ivfangdong);
		ivqiji=(ImageView) headerView.findViewById(R.id.ivqiji);
		ivcaiji=(ImageView) headerView.findViewById(R.id.ivcaiji);
		TextView type=(TextView) headerView.findViewById(R.id.type);
		TextView tvmore=(TextView) headerView.findViewById(R.id.tvmore);
		ivfirst=(ImageView) headerView.findViewById(R.id.ivfirst);
		ivsecond=(ImageView) headerView.findViewById(R.id.ivsecond);
		ivthird=(ImageView) headerView.findViewById(R.id.ivthird);
		tvfirst=(TextView) headerView.findViewById(R.id.tvfirst);
		tvsecond=(TextView) headerView.findViewById(R.id.tvsecond);
		tvthird=(TextView) headerView.findViewById(R.id.tvthird);
		
		LinearLayout first=(LinearLayout) headerView.findViewById(R.id.first);
		LinearLayout second=(LinearLayout) headerView.findViewById(R.id.second);
		LinearLayout third=(LinearLayout) headerView.findViewById(R.id.third);
		first.setOnClickListener(this);
		second.setOnClickListener(this);
		third.setOnClickListener(this);
		
		LinearLayout llcaiji=(LinearLayout) headerView.findViewById(R.id.llcaiji);
		LinearLayout llqiji=(LinearLayout) headerView.findViewById(R.id.llqiji);
		LinearLayout llfangdong=(LinearLayout) headerView.findViewById(R.id.llfangdong);
		llcaiji.setOnClickListener(this);
		llqiji.setOnClickListener(this);
		llfangdong.setOnClickListener(this);
		type.setOnClickListener(this);
		tvmore.setOnClickListener(this);
		// viewPager is assigned here, and onResume later calls startAutoScroll on it, so that call
		// depends on onCreateView having run first.
		viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);  
		headerView.setLayoutParams(lp);
		ListView lv=pull.getRefreshableView();
		// The header is added here, before handler case 2 sets the list adapter.
		lv.addHeaderView(headerView);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Pull-down reloads all three requests and resets paging to page 1.
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The first load is page 1, so the first pull-up asks for page 2; the failure
				// paths in PullUpLoadData step pageNo back.
				pageNo = pageNo +1;
				pageSize = 10;
				PullUpLoadData();
			}
		});
		initData();
		return view;
	}
	
	//首次加载数据
	private void initData() {
		pageNo = 1;
		pageSize = 10;
		dialog=new ShapeLoadingDialog(getActivity());
		dialog.setLoadingText("正在加载数据...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "advert.adInfoList");
				// buildToken receives the map while it holds only apiId and functioncode; token
				// and appId are added after it.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("appId", "1");
				// A blocking call on this worker thread; a reply that is not JSON lands in the
				// catch below.
				String returnValue = HttpUtils.submitPostData(map, "utf-8",getActivity());
				try {
					JSONObject object = new JSONObject(returnValue);
					listbanner = new ArrayList<HashMap<String, String>>();
					if (listbanner != null && listbanner.size() > 0){
						listbanner.clear() ;
					}
					// optBoolean yields false when isSuccess is absent, so a reply without it is
					// treated as a failure carrying its message text.
					if (object.optBoolean("isSuccess")) {
						JSONArray object_i = object.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// optString stores every value as text, so nested objects or
								// numbers arrive in the map as their string form.
								hashmap.put(key, jsonObject.optString(key));
							}
							listbanner.add(hashmap);
						}
						// listbanner is fully filled before code 0 is sent, so the handler reads a
						// complete list.
						handler.sendEmptyMessage(0);
					}else{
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
				
				Map<String, String> mapproductlist = new HashMap<String, String>();
				mapproductlist.put("apiId", Setting.apiId);
				mapproductlist.put("functioncode", "product.list");
				String tokenproductlist = SimpleTokenUtil.buildToken(mapproductlist, Setting.secret);
				mapproductlist.put("token", tokenproductlist);
				// userId comes from the "BUSER" preferences and is an empty string when none is
				// stored.
				mapproductlist.put("userId", sp.getString("userId", ""));
				mapproductlist.put("pageNo", String.valueOf(pageNo));
				mapproductlist.put("pageSize", String.valueOf(pageSize));
				String returnproductlist = HttpUtils.submitPostData(mapproductlist, "utf-8",getActivity());
				try {
					JSONObject objectproductlist = new JSONObject(returnproductlist);
					productlist = new ArrayList<HashMap<String, String>>();
					if (productlist != null && productlist.size() > 0){
						productlist.clear() ;
					}
					if (objectproductlist.optBoolean("isSuccess")) {
						JSONArray object_i = objectproductlist.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}
							productlist.add(hashmap);
						}
						// Code 2 hands the first page to the handler, which splits off the header
						// cards.
						handler.sendEmptyMessage(2);
					}else{
						String fail = objectproductlist.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A parse failure here only logs; the handler gets no message, so no toast
					// appears for this request.
					e.printStackTrace();
				}
			
				Map<String, String> maptype = new HashMap<String, String>();
				maptype.put("apiId", Setting.apiId);
				maptype.put("functioncode", "search.categoryList");
				String tokentype = SimpleTokenUtil.buildToken(maptype, Setting.secret);
				maptype.put("token", tokentype);
				// The category request carries no userId and no paging fields.
				String returntype = HttpUtils.submitPostData(maptype, "utf-8",getActivity());
				try {
					JSONObject objecttype = new JSONObject(returntype);
					producttype = new ArrayList<HashMap<String, String>>();
					if (producttype != null && producttype.size() > 0){
						producttype.clear() ;
					}
					if (objecttype.optBoolean("isSuccess")) {
						JSONArray object_i = objecttype.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}
							producttype.add(hashmap);
						}
						handler.sendEmptyMessage(3);
					}else{
						String fail = objecttype.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Caches the resources and the "BUSER" preferences that the worker threads read, and finds
	 * pull before onCreateView uses it.
	 */
	private void initViews() {
		res=getResources();
		sp=getActivity().getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		pull=(PullToRefreshListView) view.findViewById(R.id.pull);
		locationtv=(TextView) view.findViewById(R.id.locationtv);
		pull.setOnItemClickListener(this);
        TextView etsearch=(TextView) view.findViewById(R.id.etsearch);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only opens SearchActivity.
        etsearch.setInputType(InputType.TYPE_NULL);
        etsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentsearch=new Intent(getActivity(),SearchActivity.class);
				startActivity(intentsearch);
			}
		});
        ImageView ivmic=(ImageView) view.findViewById(R.id.mic);
        ivmic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		viewPager.startAutoScroll();//开启自动滚动轮播
	}
	@Override
	public void onPause() {
		super.onPause();
		viewPager.stopAutoScroll();//停止自动滚动轮播
		// adapter exists only once handler case 2 has run, hence the null checks here and in
		// onDestroy.
		if (adapter != null){
			adapter.fluchCache();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null){
			adapter.cancelAllTasks();
		}
	}
	
	
	
	/**
	 * Message codes: 0 banners loaded, 1 server failure text in obj, 2 first product page, 3
	 * categories, 4 next product page, 5 add to cart with productId in obj, 6 cart add succeeded, 11
	 * a tapped banner (its picture address in obj).
	 * The handler is passed to both adapters.
	 */
	private Handler handler = new Handler(){
		// The handler is bound to the looper of the thread that constructs the fragment, so these
		// branches touch views on that thread.
		public void handleMessage(android.os.Message msg) {
			// A reply that arrives after the fragment has left its activity has no screen to show.
			if (getActivity() == null){
				return;
			}
			switch (msg.what) {
			case 0:
				if (dialog != null){
					dialog.dismiss();
				}
				if (pull.isRefreshing()){
					pull.onRefreshComplete();
				}
				
				// Each banner reply builds a new pager adapter, which gets this handler so a
				// banner tap can post code 11.
				imageadapter = new ImagePagerAdapter(getActivity(), listbanner,handler);
				viewPager.setAdapter(imageadapter);
				indicator.setViewPager(viewPager);
				// Interval is in milliseconds.
				viewPager.setInterval(2000);// 设置间隔2秒
				viewPager.setSlideBorderMode(0);// 设置感应区域
				viewPager.setCycle(true);// 设置循环
				imageadapter.notifyDataSetChanged();//通知数据改变刷新数据
			
				String districtName=sp.getString("districtName","");
				if ("".equals(districtName)) {
					locationtv.setText("上海市");
				}else {
					// For a stored value such as "A,B" the split gives ["A","B"] and "A" is shown;
					// a value without a comma is shown whole.
					String[] split = districtName.split(",");
					String locationname = split[0];
					locationtv.setText(locationname);
				}
				
					break;
				case 1:
				if (dialog != null){
					dialog.dismiss();
				}
				if (pull.isRefreshing()){
					pull.onRefreshComplete();
				}
				String failmsg=(String) msg.obj;
				Toast.makeText(getActivity(), failmsg, Toast.LENGTH_SHORT).show();
					break;
				case 2://首次加载商品数据
				if (pull.isRefreshing()){
					pull.onRefreshComplete();
				}
				// Cleared first so a pull-down refresh does not stack a second set of three cards
				// onto the old ones.
				if (productlistthree != null && productlistthree.size() > 0) {
					productlistthree.clear();
				}
				// With at least three product records, the first three fill the header cards, and
				// productlistthree keeps them for the first/second/third clicks. With fewer, every
				// record goes to the list.
				if (productlist.size() >= 3) {
					tvfirst.setText(productlist.get(0).get("productName"));
					tvsecond.setText(productlist.get(1).get("productName"));
					tvthird.setText(productlist.get(2).get("productName"));
				
					Picasso.with(getActivity())
					.load(Setting.image_url + productlist.get(0).get("productPic"))
					.into(ivfirst);
					Picasso.with(getActivity())
					.load(Setting.image_url + productlist.get(1).get("productPic"))
					.into(ivsecond);
					Picasso.with(getActivity())
					.load(Setting.image_url + productlist.get(2).get("productPic"))
					.into(ivthird);
				
					for (int i = 0; i < 3; i++) {
						productlistthree.add(productlist.get(i));
					}
				
					// productlist becomes a subList view of the reply. Case 4 later appends pages
					// through this view, which also grows the list behind it.
					productlist=productlist.subList(3, productlist.size());
				}
				// A new adapter is built on each first-page load, with the handler for cart
				// requests and pull passed in.
				adapter = new MainAdapter(getActivity(), productlist,handler,pull);
				pull.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
					break;
				case 3://商品类型
					if (pull.isRefreshing()){
						pull.onRefreshComplete();
					}
					// With at least three category records, slots 0, 1 and 2 map to caiji, qiji and
					// fangdong, and onClick reads contentid from the same indices.
					if (producttype.size() >= 3) {
						caiji.setText(producttype.get(0).get("vcontent"));
						qiji.setText(producttype.get(1).get("vcontent"));
						fangdong.setText(producttype.get(2).get("vcontent"));
					
						Picasso.with(getActivity())
						.load(Setting.image_url + producttype.get(0).get("pic"))
						.into(ivcaiji);
						Picasso.with(getActivity())
						.load(Setting.image_url + producttype.get(1).get("pic"))
						.into(ivqiji);
						Picasso.with(getActivity())
						.load(Setting.image_url + producttype.get(2).get("pic"))
						.into(ivfangdong);
					}
					
					break;
				case 4://上拉加载数据
					if (pull.isRefreshing()){
						pull.onRefreshComplete();
					}
					// An empty page shows an end-of-list toast; a non-empty one is appended to the
					// same list the adapter holds.
					if (productlistload.size() > 0) {
						productlist.addAll(productlistload);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), "到底了~", Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:
					String productId=(String) msg.obj;
					// Cart requests reuse the loading dialog created in initData.
					putTrolley(productId);
					
					break;
				case 6:
					if (dialog !=null) {
						dialog.dismiss();
					}
					Toast.makeText(getActivity(), "成功加入购物车", Toast.LENGTH_SHORT).show();
					break;
				case 11:
					// Opens BannerActivity with no extras.
					startActivity(new Intent(getActivity(), BannerActivity.class));
					break;
			}
		};
	};
	
	/**
	 * Routes header taps by view id. The category tiles open ProductListActivity filtered by
	 * contentid, the three cards open ProductDetailActivity by product id, and tvmore opens the
	 * list without a category. "type" broadcasts instead of starting an activity.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llcaiji:
			// The tiles are filled only once three categories have arrived.
			if (producttype == null || producttype.size() < 3){
				break;
			}
			Intent intentcaiji=new Intent(getActivity(),ProductListActivity.class);
			intentcaiji.putExtra("categoryId", producttype.get(0).get("contentid"));
			startActivity(intentcaiji);
			break;
		case R.id.llqiji:
			if (producttype == null || producttype.size() < 3){
				break;
			}
			Intent intentqiji=new Intent(getActivity(),ProductListActivity.class);
			intentqiji.putExtra("categoryId", producttype.get(1).get("contentid"));
			startActivity(intentqiji);
			break;
		case R.id.llfangdong:
			if (producttype == null || producttype.size() < 3){
				break;
			}
			Intent intentfangdong=new Intent(getActivity(),ProductListActivity.class);
			intentfangdong.putExtra("categoryId", producttype.get(2).get("contentid"));
			startActivity(intentfangdong);
			break;
		case R.id.type:
			// Sent as a broadcast with action "toFragment", flag "0" and an empty categoryId, for
			// whatever receiver is registered for that action.
			Intent intenttype=new Intent();
			intenttype.putExtra("toFragmentFlag", "0");
			intenttype.putExtra("categoryId", "");
			intenttype.setAction("toFragment");
			getActivity().sendBroadcast(intenttype);
			break;
		case R.id.first:
			intent = new Intent(getActivity(),ProductDetailActivity.class);
			// productlistthree is filled only after a first product page of three or more arrives;
			// these three handlers read its indices 0-2.
			if (productlistthree.isEmpty()){
				break;
			}
			intent.putExtra("productId", productlistthree.get(0).get("id"));
			startActivity(intent);
			break;
		case R.id.second:
			if (productlistthree.isEmpty()){
				break;
			}
			Intent intentsecond = new Intent(getActivity(),ProductDetailActivity.class);
			intentsecond.putExtra("productId", productlistthree.get(1).get("id"));
			startActivity(intentsecond);
			break;
		case R.id.third:
			if (productlistthree.isEmpty()){
				break;
			}
			Intent intentthird = new Intent(getActivity(),ProductDetailActivity.class);
			intentthird.putExtra("productId", productlistthree.get(2).get("id"));
			startActivity(intentthird);
			break;
		case R.id.tvmore:
			Intent intentproductlist=new Intent(getActivity(),ProductListActivity.class);
			startActivity(intentproductlist);
			break;
		default:
			break;
		}

	}
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position counts the header rows, so the item is read through the adapter view rather
		// than by indexing productlist directly.
		HashMap<String, String> map = (HashMap)parent.getItemAtPosition(position);
		// The header rows carry no product.
		if (map == null){
			return;
		}
		Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
		intent.putExtra("productId", map.get("id"));
		startActivity(intent);
	}
	//上拉加载数据
	public void PullUpLoadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> mapproductlist = new HashMap<String, String>();
				mapproductlist.put("apiId", Setting.apiId);
				mapproductlist.put("functioncode", "product.list");
				String tokenproductlist = SimpleTokenUtil.buildToken(mapproductlist, Setting.secret);
				mapproductlist.put("token", tokenproductlist);
				mapproductlist.put("userId", sp.getString("userId", ""));
				mapproductlist.put("pageNo", String.valueOf(pageNo));
				mapproductlist.put("pageSize", String.valueOf(pageSize));
				String returnproductlist = HttpUtils.submitPostData(mapproductlist, "utf-8",getActivity());
				try {
					JSONObject objectproductlist = new JSONObject(returnproductlist);
					productlistload = new ArrayList<HashMap<String, String>>();
					if (productlistload != null && productlistload.size() > 0){
						productlistload.clear() ;
					}
					if (objectproductlist.optBoolean("isSuccess")) {
						JSONArray object_i = objectproductlist.getJSONArray("record");
						for (int i = 0; i < object_i.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = object_i.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}
							productlistload.add(hashmap);
						}
						handler.sendEmptyMessage(4);
					}else{
						// The page failed, so the next pull-up asks for it again.
						pageNo = pageNo - 1;
						String fail = objectproductlist.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pageNo = pageNo - 1;
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Assumes dialog exists, which holds once initData has run from onCreateView. The dialog is
	 * shown with new text, and the add request runs on a worker thread. Success posts code 6 and
	 * failure posts code 1, and both cases dismiss the dialog.
	 */
	private void putTrolley(final String productId) {
		dialog.setLoadingText("正在搬运到购物车...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> mapcart = new HashMap<String, String>();
				mapcart.put("apiId", Setting.apiId);
				mapcart.put("functioncode", "shoppingCart.addProduct");
				String tokencart = SimpleTokenUtil.buildToken(mapcart, Setting.secret);
				mapcart.put("token", tokencart);
				mapcart.put("userId", sp.getString("userId", ""));
				// productId is the value the adapter put in the code 5 message.
				mapcart.put("productId", productId);
				String returncart = HttpUtils.submitPostData(mapcart, "utf-8",getActivity());
				try {
					JSONObject objectcart = new JSONObject(returncart);
					if (objectcart.optBoolean("isSuccess")) {
						handler.sendEmptyMessage(6);
					}else{
						String fail = objectcart.optString("message");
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
	
	@Override
	public void onScrollChanged() {
		// Prints a line on each callback and does nothing else.
		System.out.println("---scroll");
	}
	
}
