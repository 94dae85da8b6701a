/*
 * Shows the user's profile from the "BUSER" shared preferences and opens the address list, the
 * invoice screen, or a WeChat binding request from its rows. Binding shows a loading dialog and
 * runs the request on a background thread: it builds a parameter map, adds a token from
 * SimpleTokenUtil, posts it through HttpUtils and parses the JSON reply. The result comes back
 * through handler on the main thread, which dismisses the dialog and shows a toast; message what 0
 * means success, and 1 carries the failure text in obj.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends Activity implements OnClickListener {
	private TextView name;
	private TextView tvsex;
	private TextView tvbirthday;
	private TextView tvaddress;
	private TextView fname;
	private RelativeLayout rladdress;
	private RelativeLayout rlbangwebchat;
	private SharedPreferences sp;
	private String wechatId = "";
	/**
	 * Created anew on each bind call; the handler checks it for null in case a message arrives
	 * before any bind has run.
	 */
	private ShapeLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalinformation);
		initViews();
		initData();
	}
	private void initData() {

	}
	private void initViews() {
		sp = getSharedPreferences("BUSER",MODE_PRIVATE);
		// "--" is shown for any profile key that was never stored.
		String realName = sp.getString("realName", "--");
		String sex = sp.getString("sex", "--");
		String address = sp.getString("address", "--");
		String userShopName = sp.getString("userShopName", "--");
		findViewById(R.id.llback).setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		tvsex = (TextView) findViewById(R.id.tvsex);
		tvbirthday = (TextView) findViewById(R.id.tvbirthday);
		tvaddress = (TextView) findViewById(R.id.tvaddress);
		fname = (TextView) findViewById(R.id.fname);
		rladdress = (RelativeLayout) findViewById(R.id.rladdress);
		rlbangwebchat = (RelativeLayout) findViewById(R.id.rlbangwebchat);
		rlbangwebchat.setOnClickListener(this);
		rladdress.setOnClickListener(this);
		
		name.setText(realName);
		// Only the stored value "0" shows male; any other value, including the "--" default, shows
		// female.
		if("0".equals(sex)){
			tvsex.setText("男");
		}else
		tvsex.setText("女");
		tvaddress.setText(address);
		fname.setText(userShopName);
		findViewById(R.id.rlinvoice).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformationActivity.this,ZinvoiceActivity.class);
				intent.putExtra("zvoince", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llback:
			this.finish();
			break;
		case R.id.rladdress:
			Intent intentaddresslist = new Intent(PersonalInformationActivity.this, AddressListActivity.class);
			intentaddresslist.putExtra("information", 1);
			startActivity(intentaddresslist);
			break;
		case R.id.rlbangwebchat:
			bindWebChat();
			break;
		}
	}
	
	/**
	 * The outer thread only starts the inner one, which does the network call, so this method
	 * returns at once and the outcome arrives later through handler.
	 */
	public void bindWebChat(){
		dialog =new ShapeLoadingDialog(this);
		dialog.setLoadingText("微信绑定中...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", Setting.apiId);
						params.put("functioncode", "user.bindWechat");
						// The token is computed while the map holds only apiId and functioncode;
						// userId and wechatId are added afterwards and are not part of that input.
						String buildToken = SimpleTokenUtil.buildToken(params, Setting.secret);
						params.put("token", buildToken);
						params.put("userId", sp.getString("userId", ""));
						params.put("wechatId", wechatId);
						String returnValue = HttpUtils.submitPostData(params, "utf-8", PersonalInformationActivity.this);
						JSONObject object;
						try {
							object = new JSONObject(returnValue);
							// optBoolean yields false when the key is absent, so a reply without
							// isSuccess takes the failure branch.
							boolean isSuccess = object.optBoolean("isSuccess");
							if(isSuccess){
								handler.sendEmptyMessage(0);
							}else{
								// optString yields an empty string when message is absent, so the
								// toast may be blank.
								String fail = object.optString("message");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = fail;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON ends here and is reported with the
							// same what 1 and String obj shape as a server failure.
							handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
						}
					}
				}).start();
			}
		}).start();
	}
	
	/**
	 * Built in a field initializer, so it is created on the main thread and handleMessage runs
	 * there, where the dialog and Toast calls are allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				
				Toast.makeText(PersonalInformationActivity.this, "微信绑定成功！", Toast.LENGTH_SHORT).show();
				break;
			
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(PersonalInformationActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
