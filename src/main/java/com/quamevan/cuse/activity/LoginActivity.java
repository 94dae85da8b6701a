/*
 * Runs the sign-in screen. On start it checks the server's app version, and the reply either shows
 * an update dialog or, when the version matches and a login was saved before, logs in again with
 * the saved phone and password hash. Network calls run on plain worker threads and report to the
 * handler by code: 0 carries the login record, 1 a failure text and 2 the version data. A
 * successful login stores the record and credentials in the BUSER preferences and opens
 * MainActivity. Update packages are fetched through DownloadManager, and the inner receiver starts
 * the installer when a download finishes.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.AppUtil;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.Md5Util;
import com.quamevan.cuse.util.NetworkUtil;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.quamevan.cuse.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnKeyListener {
	private EditText phonenumber, pwd;

	private Button login;
	private TextView otherloginway;
	/**
	 * Loading dialog, replaced by each Update or Login call; every handler branch that ends a
	 * request dismisses whichever one is current.
	 */
	private ShapeLoadingDialog dialog;
	private SharedPreferences sp;
	// 默认账号,密码
	private String phone = "";
	/**
	 * phone and password belong to the attempt in progress. They are set on the UI thread before
	 * Login starts its worker, read by that worker, and saved to preferences by handler case 0.
	 */
	private String password = "";

	/**
	 * Copy of preference key isfist: "0" when the key is absent, "1" after any successful login;
	 * only "1" triggers the automatic login after the version check.
	 */
	private String isFirstLogin;
	private SharedPreferences.Editor editor;
	/**
	 * True while an update dialog is pending, and the login button does nothing then; set in
	 * handler case 2 and cleared by a matching version or by exiting an optional update.
	 */
	private boolean isLogin = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initViews();
		// initData comes after initViews, so the views and the download receiver exist before the
		// version request starts.
		initData();
	};

	private void initData() {
		// 读取存储信息，看是否是第一次登录
		sp = getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		isFirstLogin = sp.getString("isfist", "0");
		// This editor is the one handler case 0 later writes the login result through.
		editor = sp.edit();

		// Runs last, because its reply may read sp and isFirstLogin for an automatic login.
		Update();
	}

	private void initViews() {
		MobclickAgent.setCatchUncaughtExceptions(true);
		// Listens for the download-complete action without checking which download finished, and
		// stays registered until onDestroy.
		completeReceiver = new CompleteReceiver();
		// 注册广播接收器
		registerReceiver(completeReceiver, new IntentFilter(
				"android.intent.action.DOWNLOAD_COMPLETE"));
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd.setOnKeyListener(this);// 为密码输入框添加按键监听事件
		login = (Button) findViewById(R.id.login);
		otherloginway = (TextView) findViewById(R.id.otherloginway);
		login.setOnClickListener(this);
		otherloginway.setOnClickListener(this);
		// Registration replaces this screen: finish() removes the login activity instead of
		// leaving it underneath RegisterActivity.
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent register = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(register);
				finish();
			}
		});
	}

	/**
	 * Created in initViews; downloadApk writes the expected file path into it before queueing the
	 * request.
	 */
	private CompleteReceiver completeReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (completeReceiver != null) {
			// 注销广播
			unregisterReceiver(completeReceiver);
		}
	}

	class CompleteReceiver extends BroadcastReceiver {
		/**
		 * Stays empty until downloadApk sets it, so a completion broadcast that arrives first
		 * passes an empty path to downComplete.
		 */
		public String save_path = "";

		private void downComplete(String filePath) {
			System.out.println("filePath : " + filePath);
			File _file = new File(filePath);
			Intent intent = new Intent();
			System.out.println("安装apk ：" + _file.getName() + " : "
					+ _file.length() + "--" + _file.getPath() + "--"
					+ _file.canRead() + "--" + _file.exists());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.DEFAULT");
			// The file URI together with the package-archive MIME type makes the system offer an
			// installer for the downloaded file.
			intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");
			startActivity(intent);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("download OK: " + save_path);
			downComplete(save_path);
		}
	}

	/**
	 * forced equal to "0" marks an optional update; any other value, including the empty string
	 * for a missing field, makes exiting impossible. url is the package link handed to
	 * downloadApk.
	 */
	public void showDialog(final String forced, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("有新的版本需要更新");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					downloadApk(url);
					// The download is already queued before this lookup, so if the field is absent
					// the exception is only printed and the dialog closes as usual.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，对话框可以正常关闭
					field.set(dialog, true);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Optional update: clearing isLogin unlocks the login button, but no automatic
					// login follows on this path.
					if ("0".equals(forced)) {
						isLogin = false;
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，对话框可以正常关闭
						field.set(dialog, true);
					} else {
						// Mandatory update: the dialog stays on screen and the toast explains why,
						// so the download button is the only way forward.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为false，对话框不会关闭
						field.set(dialog, false);
						Toast.makeText(LoginActivity.this, "此为强制更新，必须更新了才可以使用哦~",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.create().show();
	}

	/**
	 * Runs on the main thread. All view, toast, preference and navigation work that the worker
	 * threads trigger comes through here as a message code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				Map<String, String> userinfo = (Map<String, String>) msg.obj;
				Set<String> keySet = userinfo.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String next = iterator.next();
					editor.remove(next);
					editor.putString(next, userinfo.get(next));
				}
				editor.remove("phone");
				// These are the values that produced this login; password is already the MD5 hash,
				// so a later automatic login resends the same hash.
				editor.putString("phone", phone);

				editor.remove("password");
				editor.putString("password", password);

				editor.remove("isfist");
				editor.putString("isfist", "1");
				// commit writes synchronously, so the values are on disk before MainActivity
				// starts and this activity finishes.
				editor.commit();
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Either the server's message field or the network hint sent when the reply was
				// not valid JSON.
				String failmsg = (String) msg.obj;
				Toast.makeText(LoginActivity.this, failmsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				HashMap<String, String> hashmap = (HashMap<String, String>) msg.obj;
				// Plain string inequality, not an ordering: server "1.2" against installed "1.3"
				// still shows the dialog, and a missing version reads as "", which also differs.
				if (!hashmap.get("version").equals(
						AppUtil.getVersionName(LoginActivity.this))) {
					isLogin = true;
					showDialog(hashmap.get("forced"), hashmap.get("downpkg"));
				} else {
					isLogin = false;
					// 都是最新的就进行判断是否是第一次登录
					if ("1".equals(isFirstLogin)) {
						// Credentials saved by the last successful login; password is the stored
						// hash and is sent unchanged, without hashing again.
						phone = sp.getString("phone", "");
						password = sp.getString("password", "");
						Login();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Ignored while an update dialog has set isLogin.
			if (!isLogin) {
				if (NetworkUtil.isNetworkConnected(LoginActivity.this)) {
					if (TextUtils.isEmpty(phonenumber.getText().toString())) {
						Toast.makeText(LoginActivity.this, "账号不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(pwd.getText().toString())) {
							Toast.makeText(LoginActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// The checks run in this order: network, empty phone, empty password,
							// then phone format. Only the first failure is shown.
							if (Utils
									.isMobileNO(phonenumber.getText()
											.toString())) {

								phone = phonenumber.getText().toString();
								// Only the hash of the typed text is kept and sent; the plain
								// password is never stored in a field.
								password = Md5Util.encodeString(pwd.getText().toString());
								Login();

							} else {
								Toast.makeText(LoginActivity.this, "手机号码格式不正确",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, "暂时没有网络，请检查网络是否连接",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Shows a new loading dialog, then on a worker thread builds and signs the user.login request
	 * and posts code 0 with the record's fields or code 1 with a message.
	 */
	private void Login() {
		dialog = new ShapeLoadingDialog(LoginActivity.this);
		dialog.setLoadingText("正在登录...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "user.login");
				// The token is computed while the map holds only apiId and functioncode; the
				// credentials are added after signing.
				String token = SimpleTokenUtil
						.buildToken(map, Setting.secret);
				map.put("token", token);

				map.put("userPwd", password);
				map.put("telphone", phone);

				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						LoginActivity.this);

				try {
					JSONObject object = new JSONObject(returnValue);
					// A missing isSuccess reads as false and leads to the failure message below.
					if (object.optBoolean("isSuccess")) {
						Map<String, String> user = new HashMap<String, String>();
						JSONObject userinfo = object.optJSONObject("record");
						// 遍历服务器返回的数据，封装成MAP传入handler
						Iterator<String> keys = userinfo.keys();
						while (keys.hasNext()) {
							String next = keys.next();
							// getString turns numbers and booleans into text, so the handler only
							// receives strings.
							user.put(next, userinfo.getString(next));
						}

						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = user;
						handler.sendMessage(msg);
						return;
					}
					String fail = object.optString("message");
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = fail;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed as a JSON object is reported with a network
					// hint, not with the raw text.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}

			}
		}).start();

	}

	/**
	 * 程序更新
	 */
	public void Update() {
		// Reuses the login loading text. The dialog is closed by whichever handler branch the
		// reply reaches.
		dialog = new ShapeLoadingDialog(LoginActivity.this);
		dialog.setLoadingText("正在登录...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "appInfo.version");
				String token = SimpleTokenUtil
						.buildToken(map, Setting.secret);
				map.put("token", token);
				// appId is added after the token is built, so it is not in the map passed to
				// buildToken.
				map.put("appId", "1");
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						LoginActivity.this);

				try {
					JSONObject jsonobject = new JSONObject(returnValue);
					if (jsonobject.optBoolean("isSuccess")) {
						JSONObject json_record = jsonobject
								.getJSONObject("record");
						// 线上版本的信息
						HashMap<String, String> hashmap = new HashMap<String, String>();
						// optString puts "" in place of any missing field; handler case 2 reads
						// exactly these three keys.
						hashmap.put("forced", json_record.optString("forced"));
						hashmap.put("downpkg", json_record.optString("pkg"));
						hashmap.put("version",
								json_record.optString("version"));
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = hashmap;
						handler.sendMessage(msg);
					} else {
						String fail = jsonobject.optString("message");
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
	 * 下载APK
	 * 
	 * @param url
	 */
	private void downloadApk(String url) {
		DownloadManager downloadManager;
		downloadManager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Creates the public Downloads folder when needed, so its absolute path can be given to
		// the receiver.
		String dir = isFolderExist(Environment.DIRECTORY_DOWNLOADS);
		completeReceiver.save_path = dir + "/Cuse.apk";
		File f = new File(dir + "/Cuse.apk");
		// Removes an older copy so that the receiver's fixed path refers to the new download, not
		// to a leftover file.
		if (f.exists()) {
			f.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 设置下载的位置：第一个参数为外部存储的标准目录（Android 10 起只接受标准目录），第二个参数为文件名
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Cuse.apk");
		request.allowScanningByMediaScanner();
		// 在通知栏中显示
		request.setTitle("程序更新");
		request.setDescription("程序更新正在下载中:" + dir);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}

	/**
	 * Returns the absolute path of the named public external folder, calling mkdirs first when it
	 * is missing or is not a directory.
	 */
	private String isFolderExist(String name) {
		File folder = Environment.getExternalStoragePublicDirectory(name);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}

		return folder.getAbsolutePath();
	}

	/**
	 * Hides the keyboard on Enter; it runs for both key down and key up, and returning false lets
	 * the field still handle the key.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 文本框按下回车隐藏软键盘
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause for MobclickAgent's session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
