package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.quamevan.cuse.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改收货地址。type 为 "add" 时新增，为 "updata" 时修改 id 对应的地址
 */
public class AddressEditActivity extends Activity {

	private EditText name, telphone, address;
	private ImageView ivdefault;
	private SharedPreferences sp;
	private String type;
	private String id;
	private String strdefault = "0";
	private ShapeLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressedit);
		initViews();
	}

	private void initViews() {
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		name = (EditText) findViewById(R.id.name);
		telphone = (EditText) findViewById(R.id.telphone);
		address = (EditText) findViewById(R.id.address);
		ivdefault = (ImageView) findViewById(R.id.ivdefault);
		findViewById(R.id.rldefault).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(strdefault)) {
					strdefault = "0";
					ivdefault.setBackgroundResource(R.drawable.no);
				} else {
					strdefault = "1";
					ivdefault.setBackgroundResource(R.drawable.yes);
				}
			}
		});
		findViewById(R.id.llback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if ("updata".equals(type)) {
			id = intent.getStringExtra("id");
			name.setText(intent.getStringExtra("name"));
			telphone.setText(intent.getStringExtra("telphone"));
			address.setText(intent.getStringExtra("address"));
		}
		findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name.getText().toString())) {
					Toast.makeText(AddressEditActivity.this, "收货人不能为空！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(telphone.getText().toString())) {
					Toast.makeText(AddressEditActivity.this, "联系电话不能为空！", Toast.LENGTH_SHORT).show();
				} else if (!Utils.isMobileNO(telphone.getText().toString())) {
					Toast.makeText(AddressEditActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(address.getText().toString())) {
					Toast.makeText(AddressEditActivity.this, "收货地址不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					SaveAddress();
				}
			}
		});
	}

	private void SaveAddress() {
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("保存中...");
		dialog.show();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("apiId", Setting.apiId);
		map.put("functioncode", "add".equals(type) ? "userDelivery.addAddress"
				: "userDelivery.updateAddress");
		map.put("token", SimpleTokenUtil.buildToken(map, Setting.secret));
		map.put("userId", sp.getString("userId", ""));
		map.put("name", name.getText().toString());
		map.put("telphone", telphone.getText().toString());
		map.put("address", address.getText().toString());
		map.put("isDefault", strdefault);
		if (!"add".equals(type)) {
			map.put("id", id);
			map.put("isValidate", "0");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnValue = HttpUtils.submitPostData(map, "utf-8", AddressEditActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					Message msg = Message.obtain();
					if (object.optBoolean("isSuccess")) {
						msg.what = 0;
					} else {
						msg.what = 1;
						msg.obj = object.optString("message");
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(AddressEditActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(AddressEditActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
