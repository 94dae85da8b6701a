/*
 * Shows one product's detail screen. A worker thread posts a product.info request and parses the
 * record into shared fields (hashmap, imageIdList, paramlist), then messages the handler, which
 * fills the image carousel, prices and parameter list on the UI thread. The quantity controls keep
 * productNum at 1 or more and, when adding, below the loaded stock. The buttons start further
 * worker threads for adding to the cart, adding to favourites or buying, and each thread reports
 * back through a handler message code. Buying chains a cart-list request through code 8 or 9
 * before opening another screen, and the zoom overlay shown by code 11 is closed by the back key
 * or tvback.
 */
package com.quamevan.cuse.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.ProductDetailParamsAdapter;
import com.quamevan.cuse.application.MyAppAplication;
import com.quamevan.cuse.autoscroll.AutoScrollViewPager;
import com.quamevan.cuse.autoscroll.CirclePageIndicator;
import com.quamevan.cuse.autoscroll.ImagePagerAdapter;
import com.quamevan.cuse.linearlayoutforlist.MyLinearLayoutForListView;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.NetworkUtil;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailActivity extends FragmentActivity implements View.OnClickListener{
	private AutoScrollViewPager viewPager;
	private TextView tvparams,tvcartype;
	private MyLinearLayoutForListView forlist;
	/**
	 * paramlistall is the one list handed to adapterparam; tab switches clear and refill it rather
	 * than replacing it, so the adapter keeps reading the same list object.
	 */
	private List<HashMap<String, String>> paramlistall=new ArrayList<HashMap<String,String>>(),cartype,productlistparam;
	private CirclePageIndicator indicator;
	private ProductDetailParamsAdapter adapterparam;//汽车参数，适用车型adapter
	private TextView productname,tvprice,tvunprice,tvcollection,tvintegration;
	private EditText etnumber;
	/**
	 * Read from the intent extra with default 0; a value of 1 switches the screen to the points
	 * layout and points price, and anything else uses the cart layout and money prices.
	 */
	private int integration;
	private LinearLayout lladd,llminus,ivback,llzoom,tvback;
	/**
	 * Quantity sent with cart and purchase requests; starts at 1 and is changed by the add and
	 * minus buttons and by typing in etnumber.
	 */
	private int productNum=1;
	private String productId;
	private Button paying,gocart;
	/**
	 * Collects the name, id, first image and either integralExchange or vipPrice once the detail
	 * loads, and is handed to the application instance before SubmitOkActivity starts.
	 */
	private HashMap<String,String> integrationmap;
	private List<HashMap<String, String>> imageIdList,paramlist;
	private ImageViewTouch zoomimage;
	private SharedPreferences sp;
	/**
	 * Holds every key of the loaded record as a string; it stays null until the detail request
	 * succeeds, which is why the add and pay buttons do nothing before then.
	 */
	private HashMap<String, String> hashmap;
	private MyAppAplication instance;
	private ShapeLoadingDialog dialog;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and the worker threads can touch views only by sending it codes: 0 loaded, 1 error text, 6
	 * added to cart, 7 favourited, 8 and 9 the purchase branches, 10 open the main screen, 11 zoom
	 * a URL.
	 */
	private Handler handler=new Handler(){
		private ImagePagerAdapter imageAdapter;

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(dialog!=null){
					dialog.dismiss();
				}
				// obj is the same hashmap field filled by the worker in initData; imageIdList and
				// paramlist were assigned by that thread before it sent this message.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				//轮播图
				imageAdapter = new ImagePagerAdapter(ProductDetailActivity.this,imageIdList,handler);
				viewPager.setAdapter(imageAdapter);
				//设置indicator和viewpager相关联
				indicator.setViewPager(viewPager);
				//间隔时间5秒
				viewPager.setInterval(5000);
				//设置边界效果
				viewPager.setSlideBorderMode(0);
				//不循环
				viewPager.setCycle(false);
				// The carousel runs every 5000 ms without wrapping, and the indicator is bound
				// after the adapter is set, so it sees the loaded pages.
				imageAdapter.notifyDataSetChanged();
				productname.setText(map.get("productName"));
				// Points mode shows only the integralExchange value and hides the crossed-out
				// price; otherwise vipPrice is the price shown and normalPrice is drawn struck
				// through below it.
				if(integration==1){
					tvunprice.setVisibility(View.GONE);
					tvprice.setText("积分"+map.get("integralExchange"));
					integrationmap.put("integralExchange", map.get("integralExchange"));
					if(imageIdList!=null&&imageIdList.size()>0)
					integrationmap.put("image", imageIdList.get(0).get("picPath"));
					integrationmap.put("productName", map.get("productName"));
					integrationmap.put("productId", productId);
				}else{
					tvprice.setText("￥"+map.get("vipPrice"));
					tvunprice.setText("￥"+map.get("normalPrice"));
					integrationmap.put("vipPrice", map.get("vipPrice"));
					if(imageIdList!=null&&imageIdList.size()>0)
					integrationmap.put("image", imageIdList.get(0).get("picPath"));
					integrationmap.put("productName", map.get("productName"));
					integrationmap.put("productId", productId);
				}
				// The earnable-points line shows only when the record's isIntegral is "1" and the
				// screen is not in points mode; for example, isIntegral "1" with integral 20 shows
				// 20 points, while in points mode it is always hidden.
				if("1".equals(map.get("isIntegral"))&&integration!=1){
					tvintegration.setText("可获得"+map.get("integral")+"积分");
				}else{
					tvintegration.setVisibility(View.GONE);
				}
				tvunprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				//数据解析
				 productlistparam = new ArrayList<HashMap<String,String>>();
				 cartype = new ArrayList<HashMap<String,String>>();
				// Entries whose attName equals 适用车型 go to cartype and all others to
				// productlistparam, so the two tabs show disjoint sets; an empty paramlist leaves
				// both lists empty.
				for(int i=0;i<paramlist.size();i++){
					if("适用车型".equals(paramlist.get(i).get("attName"))){
						cartype.add(paramlist.get(i));
					}else{
						productlistparam.add(paramlist.get(i));
					}
				}
				// The parameters tab is shown first, matching the default tab state; a new adapter
				// is built on each load.
				paramlistall.clear();
				paramlistall.addAll(productlistparam);
				adapterparam = new ProductDetailParamsAdapter(ProductDetailActivity.this, paramlistall);
				forlist.setAdapter(adapterparam);
				adapterparam.notifyDataSetChanged();
				break;
			case 1:
				if(dialog!=null){
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(ProductDetailActivity.this,failmsg,Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(ProductDetailActivity.this, "成功加入购物车", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(ProductDetailActivity.this, "加入收藏", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				// Code 8 comes from a successful cart-list request and goes on to add this product
				// to the cart and then open MainActivity.
				putTrolleyAndGo();
				break;
			case 9:
				// Code 9 comes from a failed cart-list request; it passes the map itself and opens
				// SubmitOkActivity for a money order with the current quantity, then closes this
				// screen.
				instance.setIntegrationmap(integrationmap);
				Intent intentpay=new Intent(ProductDetailActivity.this,SubmitOkActivity.class);
				intentpay.putExtra("productNum", productNum);
				intentpay.putExtra("integration", 0);
				startActivity(intentpay);
				finish();
				break;
			case 10:
				Intent intenttrolley = new Intent(ProductDetailActivity.this,MainActivity.class);
				intenttrolley.putExtra("who", "productdetail");
				startActivity(intenttrolley);
				finish();
				break;
			case 11:
				// None of this class's worker threads send code 11; the handler is handed to
				// ImagePagerAdapter in case 0, and the message must carry a URL string, which
				// Picasso loads at 600 by 600 into the zoom view.
				String url = (String) msg.obj;
				llzoom.setVisibility(View.VISIBLE);
				 Picasso.with(ProductDetailActivity.this).load(url).resize(600,600)
		          	.into(zoomimage);
				break;
			}
		}
		  
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetail);
		initViews();
		// Without a connection no request is made, hashmap stays null and the pages and prices
		// remain empty until the screen is reopened.
		if(NetworkUtil.isNetworkConnected(ProductDetailActivity.this)){
			initData();
		}else{
			Toast.makeText(ProductDetailActivity.this, "请检查你的网络是否连接.", Toast.LENGTH_SHORT).show();
		}
	}
	private void initData(){
		//显示加载Dialog
		dialog=new ShapeLoadingDialog(ProductDetailActivity.this);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String,String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "product.info");
				// The token is built from apiId and functioncode alone; the token, productId and
				// userId are added afterwards, so moving those puts before this line would change
				// the map the token is built from.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				//把token,apiId,functioncode再放进map中
				map.put("token", token);
				//放入参数
				map.put("productId", productId);
				// An empty userId is sent when no user id has been saved in the BUSER preferences.
				map.put("userId", sp.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(map, "utf-8", ProductDetailActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					JSONObject jsonObject;
					if(object.optBoolean("isSuccess")){
						hashmap = new HashMap<String, String>();
						jsonObject = object.getJSONObject("record");
						Iterator<String> keys = jsonObject.keys();
						imageIdList = new ArrayList<HashMap<String,String>>();
						paramlist = new ArrayList<HashMap<String,String>>();
						// Each record key is also stored in hashmap as text, so picList and
						// paramList end up there twice: parsed into lists and as raw JSON strings.
						while(keys.hasNext()){
							String next = keys.next();
							if("picList".equals(next)){
								JSONArray jsonArray_pic = jsonObject.getJSONArray(next);
								for(int i = 0; i < jsonArray_pic.length(); i++){
									HashMap<String, String> hashpic = new HashMap<String, String>();
									JSONObject jsonObject_pic_i = jsonArray_pic.getJSONObject(i);
									hashpic.put("picPath", jsonObject_pic_i.optString("picPath"));
									imageIdList.add(hashpic);
								}
							}
							if("paramList".equals(next)){
								JSONArray jsonArray_param = jsonObject.getJSONArray(next);
								for(int i = 0; i < jsonArray_param.length(); i++){
									HashMap<String, String> hashparam = new HashMap<String, String>();
									JSONObject jsonObject_param_i = jsonArray_param.getJSONObject(i);
									Iterator<String> param_keys = jsonObject_param_i.keys();
									while(param_keys.hasNext()){
										String keyparam = param_keys.next();
										hashparam.put(keyparam, jsonObject_param_i.optString(keyparam));
									}
									paramlist.add(hashparam);
								}
							}
							hashmap.put(next, jsonObject.optString(next));
						}
						// Sent only after all keys are parsed, so the handler never sees a
						// half-built image or parameter list.
						Message msg = Message.obtain();
						msg.what=0;
						msg.obj=hashmap;
						handler.sendMessage(msg);
						}else{
							String fail = object.optString("message");
							Message msg = Message.obtain();
							msg.what=1;
							msg.obj=fail;
							handler.sendMessage(msg);
				
						}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is shown to the user as the network
					// message, through the same error code 1 as a server failure.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}

			}
		}).start();
	}
	private void initViews() {
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		// Both extras must be read here before initData runs, because the worker thread reads
		// productId when it builds its request.
		integration = getIntent().getIntExtra("integration", 0);
		integrationmap=new HashMap<String, String>();
		productId = getIntent().getStringExtra("productId");
		instance =MyAppAplication.getInstance();
		// Loading, cart and favourite requests show this dialog, also when the screen opened
		// offline.
		dialog=new ShapeLoadingDialog(ProductDetailActivity.this);
		integrationmap.clear();
		viewPager = (AutoScrollViewPager)findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		tvparams = (TextView)findViewById(R.id.tvparams);
		tvcartype = (TextView)findViewById(R.id.tvcartype);
		forlist = (MyLinearLayoutForListView)findViewById(R.id.forlist);
		tvparams.setOnClickListener(this);
		tvcartype.setOnClickListener(this);
		productname= (TextView)findViewById(R.id.productname);
		tvprice=(TextView)findViewById(R.id.tvprice);
		tvunprice=(TextView)findViewById(R.id.tvunprice);
		tvintegration=(TextView)findViewById(R.id.tvintegration);
		etnumber = (EditText)findViewById(R.id.etnumber);
		lladd = (LinearLayout)findViewById(R.id.lladd);
		llminus=(LinearLayout)findViewById(R.id.llminus);
		tvcollection=(TextView)findViewById(R.id.tvcollection);
		llzoom=(LinearLayout)findViewById(R.id.llzoom);
		tvback=(LinearLayout)findViewById(R.id.tvback);
		tvback.setOnClickListener(this);
		zoomimage=(ImageViewTouch)findViewById(R.id.image);
		etnumber.setOnClickListener(this);
		lladd.setOnClickListener(this);
		llminus.setOnClickListener(this);
		tvcollection.setOnClickListener(this);
		paying=(Button)findViewById(R.id.paying);
		gocart=(Button)findViewById(R.id.gocart);
		LinearLayout llgoshopcart=(LinearLayout)findViewById(R.id.llgoshopcart);
		LinearLayout llintegration=(LinearLayout)findViewById(R.id.llintegration);
		paying.setOnClickListener(this);
		gocart.setOnClickListener(this);
		ivback=(LinearLayout)findViewById(R.id.llback);
		findViewById(R.id.gointegration).setOnClickListener(this);
		ivback.setOnClickListener(this);
		// Points mode shows only the points-purchase bar, and the other mode shows only the cart
		// and buy bar.
		if(integration==1){
			llintegration.setVisibility(View.VISIBLE);
			llgoshopcart.setVisibility(View.GONE);
		}else{
			llintegration.setVisibility(View.GONE);
			llgoshopcart.setVisibility(View.VISIBLE);
		}
		etnumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//输入框清空时保留原数量
				if(!TextUtils.isEmpty(s)){
					// The add and minus buttons call setText, which also lands here and stores the
					// same value again.
					productNum = Integer.valueOf(s.toString());
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llback:
			finish();
			break;
		case R.id.tvcollection:
			Collection();
			break;
		case R.id.lladd:
			if(hashmap==null){
				break;
			}
			// Adding stops once productNum has reached the stock: with stock 3, a count of 2
			// becomes 3, but at 3 the toast shows.
			if(Integer.valueOf(hashmap.get("stock"))<=productNum){
				Toast.makeText(ProductDetailActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
			}else{
			productNum++;
			etnumber.setText(productNum+"");
			}
			break;
		case R.id.llminus:
			// The count never goes below 1 through this button; at 1 only a toast appears.
			if(productNum==1){
				Toast.makeText(ProductDetailActivity.this, "商品数量不能少于一件", Toast.LENGTH_SHORT).show();
			}else{
				productNum--;
				etnumber.setText(productNum+"");
			}
			break;
		case R.id.tvparams:
			tvparams.setTextColor(Color.parseColor("#ffffff"));
			tvparams.setBackgroundColor(Color.parseColor("#cac9c9"));
			tvcartype.setTextColor(Color.parseColor("#666666"));
			tvcartype.setBackgroundColor(Color.parseColor("#dddddd"));
			if(adapterparam==null){
				break;
			}
			// Before the detail loads the adapter is null, so the tab colours still change but the
			// list is untouched.
			paramlistall.clear();
			paramlistall.addAll(productlistparam);
			adapterparam.notifyDataSetChanged();
			break;
		case R.id.tvcartype:
			tvparams.setTextColor(Color.parseColor("#666666"));
			tvparams.setBackgroundColor(Color.parseColor("#dddddd"));
			tvcartype.setTextColor(Color.parseColor("#ffffff"));
			tvcartype.setBackgroundColor(Color.parseColor("#cac9c9"));
			if(adapterparam==null){
				break;
			}
			paramlistall.clear();
			paramlistall.addAll(cartype);
			adapterparam.notifyDataSetChanged();
			break;
		case R.id.paying:
			if(hashmap==null){
				break;
			}
			// Unlike add, paying allows the count to equal the stock: stock 3 with count 3 passes,
			// and count 4 is refused.
			if(Integer.valueOf(hashmap.get("stock"))<productNum){
				Toast.makeText(ProductDetailActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
			}else{
				// Only accounts whose saved isVip is "1" may buy; the cart-list request then
				// decides between code 8 and code 9.
				if("1".equals(sp.getString("isVip", ""))){
					GetShopCartProductList();
				}else{
					Toast.makeText(ProductDetailActivity.this, "账号还没通过有审核，请审核之后再来下单！", Toast.LENGTH_SHORT).show();
				}
			}
		
			break;
		case R.id.gocart:
			// The typed text is checked directly here, because productNum keeps its last value
			// when the field is emptied.
			if(TextUtils.isEmpty(etnumber.getText().toString())
					||Integer.valueOf(etnumber.getText().toString())<1){
				Toast.makeText(ProductDetailActivity.this, "商品数量不正确",Toast.LENGTH_SHORT).show();
				return;
			}
			putTrolley();
			
			break;
		case R.id.gointegration:
			if("1".equals(sp.getString("isVip", ""))){
				
			// integrationmap is filled only when the detail has loaded (code 0). SubmitOkActivity
			// gets its own copy, since it clears the map it is given.
			instance.setIntegrationmap(new HashMap<String, String>(integrationmap));
			Intent intentintegration=new Intent(ProductDetailActivity.this, SubmitOkActivity.class);
			intentintegration.putExtra("productNum", productNum);
			intentintegration.putExtra("integration", 1);
			startActivity(intentintegration);
			}else{
				Toast.makeText(ProductDetailActivity.this, "账号还没有通过审核，请审核之后再来下单！", Toast.LENGTH_SHORT).show();
			}
		
			break;
		case R.id.tvback:
			// Hides the zoom overlay; this is the last case, so it needs no break.
			llzoom.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Auto-scroll runs only while the screen is in front; onPause stops it again.
		viewPager.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewPager.stopAutoScroll();
	}
	/*
	 * 点击 "加入购物车"
	 */
	private void putTrolley(){
		//显示正在向购物车添加商品的Dialog
		dialog.setLoadingText("正在搬运到购物车...");
		// This reuses the dialog created in initViews or initData and only changes its text; the
		// handler dismisses it on code 6 or 1.
		dialog.show();
		// Success sends code 6 and failure code 1, both of which dismiss the dialog shown above.
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				//构建post请求的参数
				Map<String, String> mapcart = new HashMap<String,String>();
				mapcart.put("apiId",Setting.apiId);
				mapcart.put("functioncode", "shoppingCart.addProduct");
				String tokencart = SimpleTokenUtil.buildToken(mapcart, Setting.secret);
				//把token,apiId,functioncode都放入参数map中
				mapcart.put("token", tokencart);
				//放入参数
				mapcart.put("userId",sp.getString("userId", ""));
				mapcart.put("productId",productId);
				mapcart.put("productNum",String.valueOf(productNum));
				String returncart = HttpUtils.submitPostData(mapcart, "utf-8", ProductDetailActivity.this);
				JSONObject objectcart;
				try {
					objectcart = new JSONObject(returncart);
					if(objectcart.optBoolean("isSuccess")){
						//通知加入购物车成功
						handler.sendEmptyMessage(6);
						
					}else{
						String fail=objectcart.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		    }).start();
	}
	/*
	 * 加入购物车，之后跳到MainActivity
	 */
	private void putTrolleyAndGo() {
		// Runs after code 8 without showing the dialog; success moves to MainActivity with the who
		// extra set, and failure shows the server message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//构建post请求的参数
				Map<String, String> mapcart = new HashMap<String,String>();
				mapcart.put("apiId",Setting.apiId);
				mapcart.put("functioncode", "shoppingCart.addProduct");
				String tokencart = SimpleTokenUtil.buildToken(mapcart, Setting.secret);
				//把token,apiId,functioncode都放入参数map中
				mapcart.put("token", tokencart);
				//放入参数
				mapcart.put("userId",sp.getString("userId", ""));
				mapcart.put("productId",productId);
				mapcart.put("productNum",String.valueOf(productNum));
				String returncart = HttpUtils.submitPostData(mapcart, "utf-8", ProductDetailActivity.this);
				JSONObject objectcart;
				try {
					objectcart = new JSONObject(returncart);
					if(objectcart.optBoolean("isSuccess")){
						//通知跳转到MainActivity
						handler.sendEmptyMessage(10);
						
					}else{
						String fail=objectcart.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		    }).start();
	}
	//加入收藏夹
	public void Collection(){
		dialog.setLoadingText("加入收藏夹中...");
		dialog.show();
		// Posts the favourites request with user and product ids; the result comes back as code 7
		// or code 1, which both close the dialog.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String,String>();
				map.put("apiId",Setting.apiId);
				map.put("functioncode", "shoppingFavorites.addProduct");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				//把token,apiId,functioncode都放入参数map中
				map.put("token", token);
				//放入参数
				map.put("userId",sp.getString("userId", ""));
				map.put("productId",productId);
				String returnValue = HttpUtils.submitPostData(map, "utf-8", ProductDetailActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					if(object.optBoolean("isSuccess")){
						//通知收藏成功
						handler.sendEmptyMessage(7);
						}else{
						String fail=object.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
				
			}
		}).start();
	}
	//直接购买
	public void GetShopCartProductList(){
		// Only the success flag of this cart-list request is read; its contents are not used.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String,String>();
				map.put("apiId",Setting.apiId);
				map.put("functioncode", "shoppingCart.productList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				//把token,apiId,functioncode都放入参数map中
				map.put("token", token);
				//放入参数
				map.put("userId",sp.getString("userId", ""));
				String returnvalue = HttpUtils.submitPostData(map, "utf-8", ProductDetailActivity.this);
				JSONObject object;
				try {
					object = new JSONObject(returnvalue);
					if(object.optBoolean("isSuccess")){
						//通知可以加入购物车
						handler.sendEmptyMessage(8);
						
						}else{
						// A response without isSuccess true, including one where the field is
						// missing, takes the direct purchase path through code 9.
						handler.sendEmptyMessage(9);
					}
				} catch (JSONException e) {
					// A response that cannot be parsed sends no message, so neither purchase path
					// starts and nothing is shown to the user.
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	//在商品详细界面，按返回键，zoom图片处于显示状态时，则直接隐藏此图片
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean bol = false;
		 // Only the first back-key event is taken over, and only while the zoom overlay is
		 // visible; every other key, and a back press with the overlay hidden, goes to the default
		 // handling.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
		        if (llzoom.getVisibility() == View.VISIBLE) {
		         llzoom.setVisibility(View.GONE);
		         bol = true;
		        }
		       }
		 if (!bol) {//如果都不是，则系统的默认处理
		         bol = super.onKeyDown(keyCode, event);
		        }
		 return bol;
	}
	

}
