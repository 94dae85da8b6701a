/*
 * Hosts four fragments (home, search, cart, me) in a ViewPager and uses four RadioButtons as a tab
 * bar, keeping each button's text color and top icon in step with the page shown. A tap goes
 * through onClick, which restyles all four buttons and posts the page index to handler, which then
 * moves the pager. A swipe arrives in onPageSelected, which restyles from the position and stores
 * it in prePositioin. While the activity is resumed, the toFragment receiver handles "toFragment"
 * broadcasts: it stores a position and categoryId in the application's shared mapclick map,
 * broadcasts "responseReceiver" and shows the search page. If the "who" extra is "productdetail",
 * the activity starts on the cart page.
 */
package com.quamevan.cuse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.CustomerFragmentAdapter;
import com.quamevan.cuse.application.MyAppAplication;
import com.quamevan.cuse.fragment.MainFragment;
import com.quamevan.cuse.fragment.MeFragment;
import com.quamevan.cuse.fragment.SearchFragment;
import com.quamevan.cuse.fragment.TrolleyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面  有四个页面（首页、搜索、购物车、我）
 */
public class MainActivity extends FragmentActivity implements	ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Page indexes follow the order of listFragment and listradiu: 0 home, 1 search, 2 cart, 3 me.
	 */
	private ViewPager mVp;
	private RadioButton mainrb, searchrb, shopcartrb, merb; 
	private Resources res  ;
	private String who;
	/**
	 * Indexed by page position, so onPageSelected can find a button from a position alone.
	 */
	private List<RadioButton> listradiu;
	/**
	 * Last selected page; starts at 0 to match the pager's first page.
	 */
	private int prePositioin = 0;
	
	/**
	 * Application object whose mapclick map the receiver clears and refills.
	 */
	private MyAppAplication instance  ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		res = getResources();
		initViews();
		// initViews must come first, because initData uses the buttons and the who value it sets.
		initData();
	}

	private void initData() {


		// Order must match listFragment below, since a position indexes both lists.
		listradiu = new ArrayList<RadioButton>();
		listradiu.add(mainrb);
		listradiu.add(searchrb);
		listradiu.add(shopcartrb);
		listradiu.add(merb);
		
		
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(new MainFragment());
		listFragment.add(new SearchFragment());
		listFragment.add(new TrolleyFragment());
		listFragment.add(new MeFragment());

		CustomerFragmentAdapter adpater = new CustomerFragmentAdapter( getSupportFragmentManager(), listFragment);
		mVp.setAdapter(adpater);
		mVp.setOnPageChangeListener(this);
		// Styles the cart tab as selected before the pager is moved to the cart page.
		if ("productdetail".equals(who)) {
			mainrb.setTextColor(Color.parseColor("#666666"));// 首页
			searchrb.setTextColor(Color.parseColor("#666666"));// 搜索
			shopcartrb.setTextColor(Color.parseColor("#f44d00"));// 购物车
			merb.setTextColor(Color.parseColor("#666666"));// 我
			// setCompoundDrawables draws a drawable at its bounds, so each icon is given its
			// minimum size first; without this it would have no size.
			Drawable main = res.getDrawable(R.drawable.main);
			main.setBounds(0, 0, main.getMinimumWidth(),
					main.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main, null, null);// 设置到位置
			Drawable search = res.getDrawable(R.drawable.search);
			search.setBounds(0, 0, search.getMinimumWidth(),
					search.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search, null, null);// 设置到位置
			Drawable shopcart_on = res.getDrawable(R.drawable.shopcart_on);
			shopcart_on.setBounds(0, 0, shopcart_on.getMinimumWidth(),
					shopcart_on.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart_on, null, null);// 设置到位置
			Drawable me = res.getDrawable(R.drawable.me);
			me.setBounds(0, 0, me.getMinimumWidth(), me.getMinimumHeight());
			merb.setCompoundDrawables(null, me, null, null);// 设置到位置
			
			// Index 2 is the cart fragment.
			mVp.setCurrentItem(2);// 跳转到购物车页
		}
	}

	private void initViews() {
		instance = MyAppAplication.getInstance();

		mVp = (ViewPager) findViewById(R.id.vp);
		mainrb = (RadioButton) findViewById(R.id.mainrb);
		searchrb = (RadioButton) findViewById(R.id.searchrb);
		shopcartrb = (RadioButton) findViewById(R.id.shopcartrb);
		merb = (RadioButton) findViewById(R.id.merb);

		
		mainrb.setOnClickListener(this);
		searchrb.setOnClickListener(this);
		shopcartrb.setOnClickListener(this);
		merb.setOnClickListener(this);

		// getStringExtra gives null when the extra is absent; the equals check in initData then
		// fails and the home page stays.
		who = getIntent().getStringExtra("who");

	}

	/**
	 * Scroll state is not used.
	 */
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	/**
	 * Scroll offsets are not used.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPageSelected(int position) {
		// Grays the previous button first and then colors the new one orange, so the new button
		// ends up orange even when the position is unchanged.
		RadioButton preradioButton  = listradiu.get(prePositioin);
		preradioButton.setTextColor(Color.parseColor("#666666"));
		
		// Each case sets the _on icon only on the selected page's button and the plain icon on the
		// other three.
		switch (position) {
		case 0:
			Drawable main_on = res.getDrawable(R.drawable.main_on);
			main_on.setBounds(0, 0, main_on.getMinimumWidth(),
					main_on.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main_on, null, null);// 设置到位置
			Drawable search = res.getDrawable(R.drawable.search);
			search.setBounds(0, 0, search.getMinimumWidth(),
					search.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search, null, null);// 设置到位置
			Drawable shopcart = res.getDrawable(R.drawable.shopcart);
			shopcart.setBounds(0, 0, shopcart.getMinimumWidth(),
					shopcart.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart, null, null);// 设置到位置
			Drawable me = res.getDrawable(R.drawable.me);
			me.setBounds(0, 0, me.getMinimumWidth(), me.getMinimumHeight());
			merb.setCompoundDrawables(null, me, null, null);// 设置到位置
			break;

		case 1:
			Drawable main = res.getDrawable(R.drawable.main);
			main.setBounds(0, 0, main.getMinimumWidth(),
					main.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main, null, null);// 设置到位置
			Drawable search_on = res.getDrawable(R.drawable.search_on);
			search_on.setBounds(0, 0, search_on.getMinimumWidth(),
					search_on.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search_on, null, null);// 设置到位置
			Drawable shopcart2 = res.getDrawable(R.drawable.shopcart);
			shopcart2.setBounds(0, 0, shopcart2.getMinimumWidth(),
					shopcart2.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart2, null, null);// 设置到位置
			Drawable me2 = res.getDrawable(R.drawable.me);
			me2.setBounds(0, 0, me2.getMinimumWidth(), me2.getMinimumHeight());
			merb.setCompoundDrawables(null, me2, null, null);// 设置到位置
			break;

		case 2:
			Drawable main2 = res.getDrawable(R.drawable.main);
			main2.setBounds(0, 0, main2.getMinimumWidth(),
					main2.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main2, null, null);// 设置到位置
			Drawable search2 = res.getDrawable(R.drawable.search);
			search2.setBounds(0, 0, search2.getMinimumWidth(),
					search2.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search2, null, null);// 设置到位置
			Drawable shopcart_on = res.getDrawable(R.drawable.shopcart_on);
			shopcart_on.setBounds(0, 0, shopcart_on.getMinimumWidth(),
					shopcart_on.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart_on, null, null);// 设置到位置
			Drawable me3 = res.getDrawable(R.drawable.me);
			me3.setBounds(0, 0, me3.getMinimumWidth(), me3.getMinimumHeight());
			merb.setCompoundDrawables(null, me3, null, null);// 设置到位置
			break;
		case 3:
			Drawable main3 = res.getDrawable(R.drawable.main);
			main3.setBounds(0, 0, main3.getMinimumWidth(),
					main3.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main3, null, null);// 设置到位置
			Drawable search3 = res.getDrawable(R.drawable.search);
			search3.setBounds(0, 0, search3.getMinimumWidth(),
					search3.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search3, null, null);// 设置到位置
			Drawable shopcart3 = res.getDrawable(R.drawable.shopcart);
			shopcart3.setBounds(0, 0, shopcart3.getMinimumWidth(),
					shopcart3.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart3, null, null);// 设置到位置
			Drawable me_on = res.getDrawable(R.drawable.me_on);
			me_on.setBounds(0, 0, me_on.getMinimumWidth(),
					me_on.getMinimumHeight());
			merb.setCompoundDrawables(null, me_on, null, null);// 设置到位置
			break;

		}

		// The position doubles as the index into listradiu.
		RadioButton radioButton = listradiu.get(position);
		radioButton.setTextColor(Color.parseColor("#f44d00"));
		prePositioin=position;
	}

	/**
	 * Maps message what 0 to 3 to a pager item; any other value is ignored. A page move posted
	 * from onClick runs after the click callback has returned.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mVp.setCurrentItem(0);
				break;
			case 1:
				mVp.setCurrentItem(1);
				break;
			case 2:
				mVp.setCurrentItem(2);
				break;
			case 3:
				mVp.setCurrentItem(3);
				break;
		
			}
		

		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume, so the receiver gets broadcasts only between
		// onResume and onPause.
		if (toFragment!=null) {
			unregisterReceiver(toFragment);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter in = new IntentFilter();
		in.addAction("toFragment");
		// Registered again on every resume, after it was removed in the previous onPause.
		registerReceiver(toFragment, in);

	}
	
	/**
	 * Flags "0" to "3" each store that position and send "responseReceiver". Flag "0" stores an
	 * empty categoryId. Any other flag leaves the map empty and sends nothing. Whatever the flag,
	 * the search icons are set and the pager goes to page 1.
	 */
	BroadcastReceiver toFragment = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("toFragment".equals(intent.getAction())) {
				HashMap<String, String> map = instance.mapclick;
				// Cleared first so a categoryId from an earlier broadcast never stays in the
				// shared map.
				map.clear();
				String toFragmentFlag = intent.getStringExtra("toFragmentFlag");
				if ("1".equals(toFragmentFlag)) {
					map.put("position", "1");
					String categoryId = intent.getStringExtra("categoryId");
					map.put("categoryId", categoryId);

					// Sent after the map is filled, so code that handles "responseReceiver" reads
					// the new position and categoryId.
					Intent intentresponse = new Intent();
					intentresponse.setAction("responseReceiver");
					sendBroadcast(intentresponse);

				} else if ("2".equals(toFragmentFlag)) {
					map.put("position", "2");
					String categoryId = intent.getStringExtra("categoryId");
					map.put("categoryId", categoryId);

					Intent intentresponse = new Intent();
					intentresponse.setAction("responseReceiver");

					sendBroadcast(intentresponse);
				} else if ("3".equals(toFragmentFlag)) {
					map.put("position", "3");
					String categoryId = intent.getStringExtra("categoryId");
					map.put("categoryId", categoryId);

					Intent intentresponse = new Intent();
					intentresponse.setAction("responseReceiver");

					sendBroadcast(intentresponse);
				}else if ("0".equals(toFragmentFlag)) {
					map.put("position", "0");
					map.put("categoryId", "");

					Intent intentresponse = new Intent();
					intentresponse.setAction("responseReceiver");

					sendBroadcast(intentresponse);
				}
				
				// Only the icons change here, to show search as selected; this method leaves the
				// text colors as they are.
				Drawable main = res.getDrawable(R.drawable.main);
				main.setBounds(0, 0, main.getMinimumWidth(),
						main.getMinimumHeight());
				mainrb.setCompoundDrawables(null, main, null, null);// 设置到位置
				Drawable search_on = res.getDrawable(R.drawable.search_on);
				search_on.setBounds(0, 0, search_on.getMinimumWidth(),
						search_on.getMinimumHeight());
				searchrb.setCompoundDrawables(null, search_on, null, null);// 设置到位置
				Drawable shopcart2 = res.getDrawable(R.drawable.shopcart);
				shopcart2.setBounds(0, 0, shopcart2.getMinimumWidth(),
						shopcart2.getMinimumHeight());
				shopcartrb.setCompoundDrawables(null, shopcart2, null, null);// 设置到位置
				Drawable me2 = res.getDrawable(R.drawable.me);
				me2.setBounds(0, 0, me2.getMinimumWidth(), me2.getMinimumHeight());
				merb.setCompoundDrawables(null, me2, null, null);// 设置到位置
				
				// Page 1 is the search fragment, whatever position was stored above.
				mVp.setCurrentItem(1);

			}

		}
	};

	
	@Override
	public void onClick(View v) {
		// This local res hides the field of the same name; both come from getResources.
		Resources res = getResources();
		switch (v.getId()) {
		// Each case colors its own button orange and the other three gray, sets the icons to
		// match, and then posts its page index to handler.
		case R.id.mainrb:// 首页

			mainrb.setTextColor(Color.parseColor("#f44d00"));// 首页
			searchrb.setTextColor(Color.parseColor("#666666"));// 搜索
			shopcartrb.setTextColor(Color.parseColor("#666666"));// 购物车
			merb.setTextColor(Color.parseColor("#666666"));// 我
			Drawable main_on = res.getDrawable(R.drawable.main_on);
			main_on.setBounds(0, 0, main_on.getMinimumWidth(),
					main_on.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main_on, null, null);// 设置到位置
			Drawable search = res.getDrawable(R.drawable.search);
			search.setBounds(0, 0, search.getMinimumWidth(),
					search.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search, null, null);// 设置到位置
			Drawable shopcart = res.getDrawable(R.drawable.shopcart);
			shopcart.setBounds(0, 0, shopcart.getMinimumWidth(),
					shopcart.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart, null, null);// 设置到位置
			Drawable me = res.getDrawable(R.drawable.me);
			me.setBounds(0, 0, me.getMinimumWidth(), me.getMinimumHeight());
			merb.setCompoundDrawables(null, me, null, null);// 设置到位置

			// The what value equals the tab's page index: 0 home, 1 search, 2 cart, 3 me.
			handler.sendEmptyMessage(0);
			break;
		case R.id.searchrb:// 搜索
			mainrb.setTextColor(Color.parseColor("#666666"));// 首页
			searchrb.setTextColor(Color.parseColor("#f44d00"));// 搜索
			shopcartrb.setTextColor(Color.parseColor("#666666"));// 购物车
			merb.setTextColor(Color.parseColor("#666666"));// 我
			Drawable main = res.getDrawable(R.drawable.main);
			main.setBounds(0, 0, main.getMinimumWidth(),
					main.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main, null, null);// 设置到位置
			Drawable search_on = res.getDrawable(R.drawable.search_on);
			search_on.setBounds(0, 0, search_on.getMinimumWidth(),
					search_on.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search_on, null, null);// 设置到位置
			Drawable shopcart2 = res.getDrawable(R.drawable.shopcart);
			shopcart2.setBounds(0, 0, shopcart2.getMinimumWidth(),
					shopcart2.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart2, null, null);// 设置到位置
			Drawable me2 = res.getDrawable(R.drawable.me);
			me2.setBounds(0, 0, me2.getMinimumWidth(), me2.getMinimumHeight());
			merb.setCompoundDrawables(null, me2, null, null);// 设置到位置
			handler.sendEmptyMessage(1);
			break;
		case R.id.shopcartrb:// 购物车
			mainrb.setTextColor(Color.parseColor("#666666"));// 首页
			searchrb.setTextColor(Color.parseColor("#666666"));// 搜索
			shopcartrb.setTextColor(Color.parseColor("#f44d00"));// 购物车
			merb.setTextColor(Color.parseColor("#666666"));// 我
			Drawable main2 = res.getDrawable(R.drawable.main);
			main2.setBounds(0, 0, main2.getMinimumWidth(),
					main2.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main2, null, null);// 设置到位置
			Drawable search2 = res.getDrawable(R.drawable.search);
			search2.setBounds(0, 0, search2.getMinimumWidth(),
					search2.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search2, null, null);// 设置到位置
			Drawable shopcart_on = res.getDrawable(R.drawable.shopcart_on);
			shopcart_on.setBounds(0, 0, shopcart_on.getMinimumWidth(),
					shopcart_on.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart_on, null, null);// 设置到位置
			Drawable me3 = res.getDrawable(R.drawable.me);
			me3.setBounds(0, 0, me3.getMinimumWidth(), me3.getMinimumHeight());
			merb.setCompoundDrawables(null, me3, null, null);// 设置到位置
			handler.sendEmptyMessage(2);
			break;
		case R.id.merb:// 我
			mainrb.setTextColor(Color.parseColor("#666666"));// 首页
			searchrb.setTextColor(Color.parseColor("#666666"));// 搜索
			shopcartrb.setTextColor(Color.parseColor("#666666"));// 购物车
			merb.setTextColor(Color.parseColor("#f44d00"));// 我
			Drawable main3 = res.getDrawable(R.drawable.main);
			main3.setBounds(0, 0, main3.getMinimumWidth(),
					main3.getMinimumHeight());
			mainrb.setCompoundDrawables(null, main3, null, null);// 设置到位置
			Drawable search3 = res.getDrawable(R.drawable.search);
			search3.setBounds(0, 0, search3.getMinimumWidth(),
					search3.getMinimumHeight());
			searchrb.setCompoundDrawables(null, search3, null, null);// 设置到位置
			Drawable shopcart3 = res.getDrawable(R.drawable.shopcart);
			shopcart3.setBounds(0, 0, shopcart3.getMinimumWidth(),
					shopcart3.getMinimumHeight());
			shopcartrb.setCompoundDrawables(null, shopcart3, null, null);// 设置到位置
			Drawable me_on = res.getDrawable(R.drawable.me_on);
			me_on.setBounds(0, 0, me_on.getMinimumWidth(),
					me_on.getMinimumHeight());
			merb.setCompoundDrawables(null, me_on, null, null);// 设置到位置
			handler.sendEmptyMessage(3);
			break;
		}

	}
	
	
	/**
	 * Time of the last back press that showed the toast. It starts at 0, so the first press always
	 * takes the toast branch, because the current time minus 0 is greater than 2000.
	 */
	private long mkeyTime;

	// 两秒内连按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at time t shows the toast. A second press at t+1500 gives 1500,
			// which is not over 2000, so the activity finishes. A press at t+2500 shows the toast
			// again and resets the time.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {

				finish();
			}
			// Returning true consumes the back key, so the default handling never closes the
			// activity on the first press.
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
