/*
 * Changes the logged-in user's password. The form is validated on the UI thread, both passwords
 * are MD5-encoded with Md5Util and posted from a background thread, and the result comes back
 * through handler. On success the encoded new password replaces the "password" entry in the BUSER
 * preferences and the screen closes; on failure a toast shows the server message or a network
 * hint. The activity is itself the click listener for back and submit and the key listener for the
 * two new-password fields.
 */
package com.quamevan.cuse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
@SuppressWarnings("deprecation")
public class EditPassWordActivity extends Activity implements OnClickListener, OnKeyListener {

	private EditText prepwd, newpwd, overnewpwd;
	private Button btnedit;

	private SharedPreferences sp;
	private Editor editor;

	/**
	 * Set only after validation passes; the worker thread reads both, and the handler reads newPwd
	 * again on success.
	 */
	private String oldPwd = "";
	private String newPwd = "";

	private ShapeLoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editpwd);

		initViews();
		initData();
	}

	private void initData() {
	}

	private void initViews() {

		sp = getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		editor = sp.edit();
		this.findViewById(R.id.llback).setOnClickListener(EditPassWordActivity.this);

		prepwd = (EditText) findViewById(R.id.prepwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		overnewpwd = (EditText) findViewById(R.id.overnewpwd);
		btnedit = (Button) findViewById(R.id.btnedit);

		btnedit.setOnClickListener(EditPassWordActivity.this);

		newpwd.setOnKeyListener(this);
		overnewpwd.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llback:
			finish();
			break;
		case R.id.btnedit:
			// Checks run in order and stop at the first failure: the three empty checks, then a
			// mismatch between the two new entries, then Utils.isPwd on the new one. The old
			// password is checked only for being non-empty.
			if (TextUtils.isEmpty(prepwd.getText().toString())) {
				Toast.makeText(EditPassWordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newpwd.getText().toString())) {
				Toast.makeText(EditPassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(overnewpwd.getText().toString())) {
				Toast.makeText(EditPassWordActivity.this, "请输入再次输入新密码", Toast.LENGTH_SHORT).show();
			} else if (!newpwd.getText().toString().equals(overnewpwd.getText().toString())) {
				Toast.makeText(EditPassWordActivity.this, "两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
			} else if (!Utils.isPwd(newpwd.getText().toString())) {
				Toast.makeText(EditPassWordActivity.this, "请输入6-12位的任意数字或字母作为密码", Toast.LENGTH_SHORT).show();
			} else {
				oldPwd = prepwd.getText().toString();
				newPwd = newpwd.getText().toString();
				EditPwd();
			}
			break;

		default:
			break;
		}
	}

	public void EditPwd() {
		dialog = new ShapeLoadingDialog(EditPassWordActivity.this);
		dialog.setLoadingText("修改中...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("apiId", Setting.apiId);
						map.put("functioncode", "user.upatePwd");
						// The token covers only apiId and functioncode; userId and both passwords
						// are added after it is built.
						String token = SimpleTokenUtil.buildToken(map, Setting.secret);
						map.put("token", token);
						map.put("userId", sp.getString("userId", ""));
						// The plain passwords never go into the map; only their MD5 encodings are
						// sent.
						String encodeoldPwd = Md5Util.encodeString(oldPwd);
						String encodenewPwd = Md5Util.encodeString(newPwd);
						map.put("oldPwd", encodeoldPwd);
						map.put("newPwd", encodenewPwd);
						String returnValue = HttpUtils.submitPostData(map, "utf-8", EditPassWordActivity.this);
						JSONObject object;
						try {
							object = new JSONObject(returnValue);
							if (object.optBoolean("isSuccess")) {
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
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(EditPassWordActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
				// Stores the same encoding that was sent as newPwd, recomputed from the plain
				// field; all of these edits land in the single commit.
				editor.remove("password");
				editor.putString("password", Md5Util.encodeString(newPwd));
				editor.commit();
				finish();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(EditPassWordActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on either new-password field hides the keyboard; returning false lets the field
		// handle the key as it normally would.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
		return false;
	}

}
