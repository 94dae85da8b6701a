package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevan.cuse.R;

/**
 * 关键字搜索：输入商品名称，打开商品列表
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText etsearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		etsearch = (EditText) findViewById(R.id.etsearch);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.llback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llback:
			finish();
			break;
		case R.id.search:
			String keyword = etsearch.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, "请输入要搜索的商品", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("productName", keyword);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
