/*
 * Settings screen that opens the password and profile editors, shows and clears the thumbnail
 * cache size, and asks the server whether a newer app version exists. initView wires every row to
 * onClick, which dispatches on the view id. The cache location comes from getDiskCacheDir with the
 * name "thumb", and FileSizeUtil measures it. Update queries the server on a worker thread and
 * keeps the reply in hashmap; mHandler then compares its version with the installed version name
 * on the UI thread.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.AppUtil;
import com.quamevan.cuse.util.FileSizeUtil;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * 版本信息
	 */
	private TextView tvversion;
	private TextView cachesize;
	/**
	 * Size text last computed for the cache directory; it is refreshed when the screen opens and
	 * after clearing.
	 */
	private String cache;
	private TextView version;
	/**
	 * Written by the Update worker before it sends message 0, and read by mHandler case 0; it
	 * stays null until the first successful check.
	 */
	private HashMap<String, String> hashmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {

		// 编辑密码
		RelativeLayout lledtipassword = (RelativeLayout) findViewById(R.id.lledtipassword);
		// 清理缓存
		RelativeLayout clearcache = (RelativeLayout) findViewById(R.id.clearcache);
		// 个人资料
		RelativeLayout pesonalinformation = (RelativeLayout) findViewById(R.id.pesonalinformation);
		cachesize = (TextView) findViewById(R.id.cachesize);

		// 版本更新
		RelativeLayout version = (RelativeLayout) findViewById(R.id.version);

		// Shows the installed version name, the same value mHandler case 0 compares with the
		// server's version.
		tvversion = (TextView) findViewById(R.id.tvversion);

		// 获取版本号
		tvversion.setText(AppUtil.getVersionName(this));

		// 关于我们
		RelativeLayout about = (RelativeLayout) findViewById(R.id.about);

		// 返回按钮
		findViewById(R.id.llback).setOnClickListener(this);
		// 为各个点击事件设置点击事件
		lledtipassword.setOnClickListener(this);
		pesonalinformation.setOnClickListener(this);
		about.setOnClickListener(this);
		version.setOnClickListener(this);
		clearcache.setOnClickListener(this);

		// The size is computed once when the screen opens; after that, only ClearCache updates the
		// label.
		String filesize = getDiskCacheDir(this, "thumb");
		cache = FileSizeUtil.getFileOrFilesSize(filesize);
		cachesize.setText(cache);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llback:
			finish();
			break;
		// 编辑密码
		case R.id.lledtipassword:
			Intent intent = new Intent(this, EditPassWordActivity.class);
			startActivity(intent);
			break;
		// 清理缓存
		case R.id.clearcache:
			// 清除缓存的方法
			ClearCache();

			Toast.makeText(this, "清除成功！", Toast.LENGTH_SHORT).show();
			break;
		// 个人资料编辑
		case R.id.pesonalinformation:
			Intent intentinformation = new Intent(this,
					PersonalInformationActivity.class);
			startActivity(intentinformation);
			break;
		// 版本信息
		case R.id.version:
			Update();
			break;
		// 关于我们
		case R.id.about:
			Toast.makeText(this, "暂无...", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除缓存
	 */
	public void ClearCache() {

		String filesize = getDiskCacheDir(this, "thumb");
		cache = FileSizeUtil.getFileOrFilesSize(filesize);
		// listFiles returns only direct children, and File.delete fails on a folder that is not
		// empty, so only the files and empty folders directly under thumb are removed.
		File file = new File(filesize);
		File[] listFiles = file.listFiles();
		// 缓存目录不存在时 listFiles 返回 null
		if (listFiles != null) {
			for (int i = 0; i < listFiles.length; i++) {
				listFiles[i].delete();
			}
		}
		// Measured again after deleting, so the label shows what remains.
		cache = FileSizeUtil.getFileOrFilesSize(filesize);
		cachesize.setText(cache);
	}

	/**
	 * 版本更新
	 */
	public void Update() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "appInfo.version");
				// The token is built before appId is added, so appId is not part of its input.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);

				map.put("appId", "1");
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						SettingActivity.this);
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(returnValue);
					boolean issuccess = jsonobject.optBoolean("isSuccess");
					if (issuccess) {
						// getJSONObject throws if record is missing, which sends control to the
						// catch and shows the network message.
						JSONObject json_record = jsonobject
								.getJSONObject("record");
						// A fresh map is made on each successful check and assigned before message
						// 0 is sent, so case 0 reads the new values.
						SettingActivity.this.hashmap = new HashMap<String, String>();
						SettingActivity.this.hashmap.put("forced", json_record
								.optString("forced"));
						SettingActivity.this.hashmap.put("downpkg", json_record
								.optString("pkg"));
						SettingActivity.this.hashmap.put("version", json_record
								.optString("version"));

						// 检测更新
						mHandler.sendEmptyMessage(0);
					} else {
						// 将返回的错误信息提示
						String fail = jsonobject.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String version = (String) SettingActivity.this.hashmap
						.get("version");
				// Plain string equality: a server version that is missing (optString gives "") or
				// differs in either direction from the installed name gives the second toast; this
				// screen starts no download itself.
				if (version.equals(AppUtil.getVersionName(SettingActivity.this))) {
					Toast.makeText(SettingActivity.this, "当前为最新版本", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingActivity.this, "下次进入时自动更新", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				String failmsg = (String) msg.obj;
				Toast.makeText(SettingActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Uses the app's external cache directory when storage is mounted or not removable and that
	 * directory exists, otherwise the internal cache, then appends the name; for "thumb" the
	 * result is the chosen directory plus a separator and "thumb". The directory is not created
	 * here.
	 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if ((Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + File.separator + uniqueName;
	}
}
