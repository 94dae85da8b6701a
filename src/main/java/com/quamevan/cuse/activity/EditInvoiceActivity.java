/*
 * Collects a taxpayer's invoice details (name, identification number, address, phone, bank and
 * account) and posts them to the server, either as a new invoice record or as an update to an
 * existing one. The launching Intent's "type" extra picks the mode. With "updata", the fields and
 * the record id are prefilled from the extras, and the OK button sends "add" to AddVoice and any
 * other type to UpdataVoice. Both senders copy the form into the str* fields on the UI thread,
 * then post from a background thread and report back through the shared handler, which closes the
 * loading dialog, shows a toast and finishes the screen on success.
 */
package com.quamevan.cuse.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 
 * APP修改发票信息
 * 
 */
@SuppressWarnings("deprecation")
public class EditInvoiceActivity extends Activity {

	private EditText name, editnumber, editaddress, editphone, editbank, editaccount;

	private ImageView ivdefault;

	private Button ok;

	private SharedPreferences sp;

	/**
	 * Snapshot of the form, taken only after every field passes the empty check; the worker
	 * threads read these strings rather than the EditText views.
	 */
	private String strname = "", strnumber = "", straddress = "", strphone = "", strbank = "", straccount = "";

	/**
	 * isdefault and strdefault always change together in the row toggle; strdefault ("0" or "1")
	 * is the value actually sent as the isdefault parameter, and it starts at "0" in both modes.
	 */
	private boolean isdefault = false;

	private String strdefault = "0";

	/**
	 * A new dialog is created on each submit; the handler dismisses whichever one was created
	 * last.
	 */
	private ShapeLoadingDialog dialog;

	private String voiceTel;
	private String type;
	/**
	 * Record id of the invoice being edited; it stays null unless type is "updata".
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editinvoice);

		initViews();
	}

	private void initViews() {
		// The same preferences file holds the logged-in userId that both request threads read.
		sp = getSharedPreferences("BUSER", MODE_PRIVATE);
		name = (EditText) findViewById(R.id.name);
		editnumber = (EditText) findViewById(R.id.editnumber);
		editaddress = (EditText) findViewById(R.id.editaddress);
		editphone = (EditText) findViewById(R.id.editphone);
		editbank = (EditText) findViewById(R.id.editbank);
		RelativeLayout rldefault = (RelativeLayout) findViewById(R.id.rldefault);
		ivdefault = (ImageView) findViewById(R.id.ivdefault);
		rldefault.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isdefault) {
					strdefault = "0";
					isdefault = false;
					ivdefault.setBackgroundResource(R.drawable.yes);
				} else {
					strdefault = "1";
					isdefault = true;
					ivdefault.setBackgroundResource(R.drawable.no);
				}
			}
		});
		editaccount = (EditText) findViewById(R.id.editaccount);

		findViewById(R.id.llback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok = (Button) findViewById(R.id.ok);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Only this exact type prefills the form; any other value leaves the fields empty and id
		// null.
		if ("updata".equals(type)) {
			voiceTel = intent.getStringExtra("voiceTel");
			id = intent.getStringExtra("id");
			editaccount.setText(intent.getStringExtra("voiceAccount"));
			editaddress.setText(intent.getStringExtra("voiceAddress"));
			editbank.setText(intent.getStringExtra("voiceBank"));
			name.setText(intent.getStringExtra("voiceName"));
			editnumber.setText(intent.getStringExtra("voiceNumber"));
			editphone.setText(intent.getStringExtra("voiceTel"));
		}
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only exactly "add" creates a record; every other type, including null, takes the
				// update branch. Fields are checked in form order and only the first empty one is
				// reported, so a blank name and a blank phone show just the name message.
				if ("add".equals(type)) {
					if (TextUtils.isEmpty(name.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人名称不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editnumber.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人识别号不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editaddress.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人地址不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editphone.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人电话不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editbank.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人开户行不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editaccount.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人账号不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						// Copied only after all six checks pass, so the request never carries an
						// empty field from the form.
						strname = name.getText().toString();
						strnumber = editnumber.getText().toString();
						straddress = editaddress.getText().toString();
						strphone = editphone.getText().toString();
						strbank = editbank.getText().toString();
						straccount = editaccount.getText().toString();
						AddVoice();
					}
				} else {
					if (TextUtils.isEmpty(name.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人名称不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editnumber.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人识别号不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editaddress.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人地址不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editphone.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人电话不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editbank.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人开户行不能为空！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(editaccount.getText().toString())) {
						Toast.makeText(EditInvoiceActivity.this, "纳税人账号不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						strname = name.getText().toString();
						strnumber = editnumber.getText().toString();
						straddress = editaddress.getText().toString();
						strphone = editphone.getText().toString();
						strbank = editbank.getText().toString();
						straccount = editaccount.getText().toString();
						UpdataVoice();
					}
				}
			}
		});
	}

	private void AddVoice() {
		dialog = new ShapeLoadingDialog(EditInvoiceActivity.this);
		dialog.setLoadingText("数据增加中...");
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				// The token is computed while the map holds only apiId and functioncode; the user
				// and invoice fields put after it are not part of what buildToken receives.
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "userVoice.newInVoice");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("isdefault", strdefault);
				map.put("voiceBank", strbank);
				map.put("voiceAccount", straccount);
				map.put("voiceName", strname);
				map.put("voiceTel", strphone);
				map.put("voiceAddress", straddress);
				map.put("voiceNumber", strnumber);
				// Blocking network call, which is why this runs on a worker thread; the reply is
				// parsed as a JSON object with isSuccess and, on failure, message.
				String returnValue = HttpUtils.submitPostData(map, "utf-8", EditInvoiceActivity.this);
				JSONObject object;
				try {
					object = new JSONObject(returnValue);
					// A missing or non-boolean isSuccess counts as failure; failure sends code 1
					// with the server's message, or an empty string if it is absent, as obj.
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

	/**
	 * Created on the activity's thread, so the toasts and finish run on the UI thread. Codes: 0
	 * means the add succeeded and 2 means the update succeeded, and both close the screen. Code 1
	 * is a failure with its text in obj and leaves the form open for another try.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(EditInvoiceActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(EditInvoiceActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(EditInvoiceActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	private void UpdataVoice() {
		dialog = new ShapeLoadingDialog(EditInvoiceActivity.this);
		dialog.setLoadingText("数据修改中...");
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "userVoice.updateInVoice");
				// Same token ordering as AddVoice; this request also sends the id from the Intent,
				// which is null when the screen was not opened with type "updata".
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("voiceBank", strbank);
				map.put("voiceAccount", straccount);
				map.put("voiceName", strname);
				map.put("voiceTel", strphone);
				map.put("voiceAddress", straddress);
				map.put("voiceNumber", strnumber);
				map.put("isdefault", strdefault);
				map.put("id", id);
				String returnValue = HttpUtils.submitPostData(map, "utf-8", EditInvoiceActivity.this);
				JSONObject object;
				try {
					object = new JSONObject(returnValue);
					if (object.optBoolean("isSuccess")) {
						// Success uses code 2 so the handler shows the update message rather than
						// the add one.
						handler.sendEmptyMessage(2);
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
}
