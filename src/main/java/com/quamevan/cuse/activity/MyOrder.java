/*
 * Shows a two-page swipeable view with a SuccessOrderFragment at page 0 and a FailOrderFragment at
 * page 1, and uses btnsuccess and btnfail as tabs above it. The intent extra "order" picks the
 * starting page: "myorder" opens page 0, and any other value or no extra opens page 1. Button
 * clicks move the pager and swipes reach onPageSelected, and both paths apply the same two button
 * style sets, so the buttons follow whichever page is current.
 */
package com.quamevan.cuse.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.CustomerFragmentAdapter;
import com.quamevan.cuse.fragment.FailOrderFragment;
import com.quamevan.cuse.fragment.SuccessOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrder extends FragmentActivity implements OnPageChangeListener, OnClickListener {
	private ViewPager mVp;
	private Button btnfail;
	private Button btnsuccess;
	private String order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		initViews();
		// Must run after initViews, because it reads order and the view fields that initViews
		// fills; in the other order mVp would still be null here.
		initData();
	}
	private void initData() {
		// The insertion order fixes the page indexes used in onPageSelected and onClick (0 is
		// success, 1 is fail), so reordering this list means changing those indexes too.
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(new SuccessOrderFragment());
		listFragment.add(new FailOrderFragment());
		CustomerFragmentAdapter adpater = new CustomerFragmentAdapter(getSupportFragmentManager(), listFragment);
		mVp.setAdapter(adpater);
		mVp.setOnPageChangeListener(this);
		// Calling equals on the literal means a missing extra (null order) does not throw and
		// falls through to page 1.
		if("myorder".equals(order)){
			mVp.setCurrentItem(0);
			btnfail.setBackgroundResource(R.drawable.userrightcheck);
			btnfail.setTextColor(Color.parseColor("#f44d00"));
			btnsuccess.setBackgroundResource(R.drawable.uleft);
			btnsuccess.setTextColor(Color.parseColor("#ffffff"));
		}else{
			mVp.setCurrentItem(1);
			btnfail.setBackgroundResource(R.drawable.uright);
			btnfail.setTextColor(Color.parseColor("#ffffff"));
			btnsuccess.setBackgroundResource(R.drawable.userleftcheck);
			btnsuccess.setTextColor(Color.parseColor("#f44d00"));
		}
	}
	private void initViews() {
		order = getIntent().getStringExtra("order");
		mVp = (ViewPager) findViewById(R.id.mVp);
		btnfail= (Button) findViewById(R.id.btnfail);
		btnsuccess = (Button) findViewById(R.id.btnsuccess);
		btnfail.setOnClickListener(this);
		btnsuccess.setOnClickListener(this);
		findViewById(R.id.llback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrder.this.finish();
			}
		});
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Any index other than 0 is styled as page 1; with two fragments only 0 and 1 can arrive.
		if(arg0 == 0){
			mVp.setCurrentItem(0);
			btnfail.setBackgroundResource(R.drawable.userrightcheck);
			btnfail.setTextColor(Color.parseColor("#f44d00"));
			btnsuccess.setBackgroundResource(R.drawable.uleft);
			btnsuccess.setTextColor(Color.parseColor("#ffffff"));
		}else{
			mVp.setCurrentItem(1);
			btnfail.setBackgroundResource(R.drawable.uright);
			btnfail.setTextColor(Color.parseColor("#ffffff"));
			btnsuccess.setBackgroundResource(R.drawable.userleftcheck);
			btnsuccess.setTextColor(Color.parseColor("#f44d00"));
		}
	}
	@Override
	public void onClick(View v) {
		// Each case applies the styling before moving the pager, and the move itself triggers
		// onPageSelected when the page changes, which applies the same styles again.
		switch (v.getId()) {
		case R.id.btnsuccess:
			btnfail.setBackgroundResource(R.drawable.userrightcheck);
			btnfail.setTextColor(Color.parseColor("#f44d00"));
			btnsuccess.setBackgroundResource(R.drawable.uleft);
			btnsuccess.setTextColor(Color.parseColor("#ffffff"));
			mVp.setCurrentItem(0);
			break;
		case R.id.btnfail:
			btnfail.setBackgroundResource(R.drawable.uright);
			btnfail.setTextColor(Color.parseColor("#ffffff"));
			btnsuccess.setBackgroundResource(R.drawable.userleftcheck);
			btnsuccess.setTextColor(Color.parseColor("#f44d00"));
			mVp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
