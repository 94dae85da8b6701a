/*
 * Registers a new account and then logs the same user in automatically. The register button checks
 * the four fields on the UI thread, copies them into fields and calls Register, which posts to the
 * server on a worker thread. When registration succeeds, the handler calls Login, which posts the
 * same phone number and hashed password. A successful login returns a record; its entries, plus
 * phone, the hashed password and isfist set to "1", are written to the BUSER preferences before
 * MainActivity opens and this screen finishes. Worker threads never touch views: they report only
 * through handler messages 0, 1 and 3.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.Md5Util;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.quamevan.cuse.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnKeyListener {
	private EditText phonenumber;
	private EditText pwd;
	private EditText repwd;
	private EditText name;
	private String isFirstLogin;
	private ShapeLoadingDialog dialog;

	// 密码
	private String password = "";
	// 手机号
	private String telphone = "";
	// 真实姓名
	private String realName = "";
	private SharedPreferences sp;
	/**
	 * Opened once in initData and reused by handler case 3, which commits all login values in one
	 * go.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initViews();
		// initData must run before any login result arrives, because handler case 3 writes through
		// editor.
		initData();
	}

	private void initData() {
		sp = getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		isFirstLogin = sp.getString("isfist", "0");
		editor = sp.edit();
	}

	private void initViews() {
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		name = (EditText) findViewById(R.id.name);
		pwd = (EditText) findViewById(R.id.pwd);
		repwd = (EditText) findViewById(R.id.repwd);
		// Only the two password fields get the Enter-key listener, so pressing Enter hides the
		// keyboard only there.
		pwd.setOnKeyListener(this);
		repwd.setOnKeyListener(this);

		// 注册
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in field order and stop at the first empty field, so a single tap
				// shows at most one toast.
				if (TextUtils.isEmpty(name.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(phonenumber.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请填写您的手机号", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(pwd.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请填写您的密码", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(repwd.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请再次输入您的密码", Toast.LENGTH_SHORT).show();
					return;
				}

				// The two entries must match character for character, so "abc" and "abc " count as
				// a mismatch.
				if (!(pwd.getText().toString().equals(repwd.getText()
						.toString()))) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致！请重新输入",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Format checks run only after the emptiness and match checks; Utils.isPwd decides
				// what counts as a valid password, and the toast describes it as 6 to 12 digits or
				// letters.
				if (Utils.isMobileNO(phonenumber.getText().toString())) {
					if (Utils.isPwd(pwd.getText().toString())) {
						// 执行注册
						RegisterActivity.this.password = pwd.getText()
								.toString();
						RegisterActivity.this.telphone = phonenumber.getText()
								.toString();
						RegisterActivity.this.realName = name.getText()
								.toString();
						Register();
					} else {
						Toast.makeText(RegisterActivity.this,
								"请输入6-12位的任意数字或字母作为密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号格式", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * 提交注册
	 */
	public void Register() {
		// A new dialog is made for each submission and stays up until the handler receives message
		// 0 or 1.
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("注册中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "user.register");
				// The token is built while the map holds only apiId and functioncode, so realname,
				// password and telphone, added afterwards, are not part of its input.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				// 真实姓名
				map.put("realname",realName);
				// 用户密码
				String encodepassword = Md5Util.encodeString(password);
				// Only the Md5Util string is sent; Login hashes the same field again, so both
				// requests carry the same value.
				map.put("password", encodepassword);
				// 手机号
				map.put("telphone", telphone);
				// 向服务器提交注册
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						RegisterActivity.this);
				JSONObject object;
				try {
					// A reply that cannot be parsed goes to the catch below and is shown as a
					// network problem; a missing isSuccess reads as false.
					object = new JSONObject(returnValue);
					boolean issuccess = object.optBoolean("isSuccess");
					if (issuccess) {
						// 注册成功后执行登录
						handler.sendEmptyMessage(0);
					} else {
						// 将返回的错误信息提示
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

	/**
	 * 注册完毕 直接登录
	 */
	private void Login() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "user.login");
				// As in Register, the token is computed over apiId and functioncode only.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				// 用户密码
				String encodepassword = Md5Util.encodeString(password);
				map.put("userPwd", encodepassword);
				// 手机号
				map.put("telphone", telphone);
				// 向服务器提交登录
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						RegisterActivity.this);
				JSONObject object;
				try {
					object = new JSONObject(returnValue);
					boolean issuccess = object.optBoolean("isSuccess");
					if (issuccess) {
						Map<String, String> map_after_loginsuccess = new HashMap<String, String>();
						JSONObject record = object
								.optJSONObject("record");
						// Every key in record is copied with getString, so numbers and booleans
						// become their string forms; a value that cannot be read throws
						// JSONException and is reported through message 1.
						Iterator it = record.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							map_after_loginsuccess
									.put(key, record.getString(key));
						}
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = map_after_loginsuccess;
						handler.sendMessage(msg);
					} else {
						// 将返回的错误信息提示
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

	/**
	 * The handler is created on the UI thread along with the activity, so handleMessage runs there
	 * and may show toasts and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 注册成功完毕
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
				// Login starts only here, after the register reply arrives, which keeps the two
				// requests in order.
				Login();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(RegisterActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			case 3:// 登录成功
				if (dialog != null) {
					dialog.dismiss();
				}
				Map<String, String> userinfo = (Map<String, String>) msg.obj;
				Set<String> keySet = userinfo.keySet();
				Iterator<String> iterator = keySet.iterator();

				while (iterator.hasNext()) {
					String pre_string = (String) iterator.next();
					// Each key from the login record overwrites any earlier BUSER value with the
					// same name.
					editor.remove(pre_string);
					editor.putString(pre_string, userinfo.get(pre_string));
				}
				editor.remove("phone");
				editor.putString("phone", telphone);
				editor.remove("password");
				// Stores the hash, the same string sent to the server, not the typed text.
				editor.putString("password", Md5Util.encodeString(password));
				editor.remove("isfist");
				editor.putString("isfist", "1");
				// commit writes to storage before it returns, so the values are saved before
				// MainActivity is started.
				editor.commit();
				Intent intent = new Intent(RegisterActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// Finishing this activity means Back from MainActivity does not return to the
				// registration form.
				finish();
				break;
			}
		}
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false below leaves the Enter event to the field's default handling after the
		// keyboard is hidden.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
		return false;
	}
}
