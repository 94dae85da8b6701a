/*
 * Shows the signed-in user's profile screen: a masked phone number from the BUSER preferences,
 * points and favourites totals fetched from the server, and entries that open the order, points,
 * favourites, logistics and settings screens. Each onResume starts UserInfo on a new thread, which
 * posts user.report, copies the returned record into a new map, publishes it in user and posts
 * message 0 so the handler fills both totals. Failures post message 1 with text to toast. Logging
 * out clears the preferences and returns to the login screen.
 */
package com.quamevan.cuse.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.CollectionActivity;
import com.quamevan.cuse.activity.IntegrationActivtiy;
import com.quamevan.cuse.activity.LoginActivity;
import com.quamevan.cuse.activity.LogistActivity;
import com.quamevan.cuse.activity.MyOrder;
import com.quamevan.cuse.activity.SettingActivity;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener{
	private View view;
	private LinearLayout lljf,llcollection;
	private TextView myorder,goodsloading,payloading,logistics,connection,setting,jifennum,collectionnum;
	private Button outlogin;
	private SharedPreferences sp;
	/**
	 * Built on a worker thread by UserInfo and set once filled. It stays null until the first
	 * successful user.report response and is replaced whole on each later one.
	 */
	private volatile Map<String, String> user;
	/**
	 * Message 0 reads user, which UserInfo sets before sending 0, so it is not null there; message
	 * 1 carries the text to toast in obj.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A reply that arrives after the fragment has left its activity has no screen to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				jifennum.setText(user.get("totalIntegral"));
				collectionnum.setText(user.get("totalFavorites"));
				break;
			case 1:
				String failmsg = (String) msg.obj;
				Toast.makeText(getActivity(), failmsg, Toast.LENGTH_SHORT).show();
				
				break;

			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_me, null);
		initViews();
		
		
		return view;
	}

	/**
	 * Called from onResume, not onCreateView, so the totals are fetched again each time the
	 * fragment resumes.
	 */
	private void initData() {
		UserInfo();
	
		
	}
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	private void initViews() {
		// sp has to be set here, before onResume lets UserInfo read the userId from it.
		sp = getActivity().getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		lljf=(LinearLayout) view.findViewById(R.id.lljf);//积分
		llcollection=(LinearLayout) view.findViewById(R.id.llcollection);//收藏
		myorder=(TextView) view.findViewById(R.id.myorder);//我的订单
		goodsloading=(TextView) view.findViewById(R.id.goodsloading);//等待收货
		payloading=(TextView) view.findViewById(R.id.payloading);//等待付款
		logistics=(TextView) view.findViewById(R.id.logistics);//物流
		connection=(TextView) view.findViewById(R.id.connection);//联系我们
		setting=(TextView) view.findViewById(R.id.setting);
		outlogin=(Button) view.findViewById(R.id.outlogin);//推出登录
		
	
		jifennum=(TextView) view.findViewById(R.id.jifennum);//积分数量
		collectionnum=(TextView) view.findViewById(R.id.collectionnum);//收藏数量
		TextView phone=(TextView) view.findViewById(R.id.phone);
		// A missing phone gives an empty string, which the loop leaves empty.
		String telphone = sp.getString("phone", "");
		// mask the 4th to 7th characters of the phone number
		StringBuffer sb = new StringBuffer();
		char[] charArray = telphone.toCharArray();
		// Only indices 3 to 6 are replaced; e.g. abcdefghijk becomes abc****hijk, abcde becomes
		// abc**, and 3 characters or fewer are shown unchanged.
		for (int i = 0; i < charArray.length; i++) {
			char c = charArray[i];
			 if (i>=3&&i<=6) {
				sb.append("*");
			}else {
				sb.append(c);
			}
		}
		String truetelphone= sb.toString();
		phone.setText(truetelphone);
		
		
		lljf.setOnClickListener(this);
		llcollection.setOnClickListener(this);
		myorder.setOnClickListener(this);
		goodsloading.setOnClickListener(this);
		payloading.setOnClickListener(this);
		logistics.setOnClickListener(this);
		connection.setOnClickListener(this);
		setting.setOnClickListener(this);
		outlogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lljf:
			Intent intent=new Intent(getActivity(), IntegrationActivtiy.class);
			// user is null until the first report arrives; the points screen then shows no total.
			intent.putExtra("totalIntegral", user == null ? "" : user.get("totalIntegral"));
			startActivity(intent);
			break;
		case R.id.llcollection:
			Intent intentcollection=new Intent(getActivity(), CollectionActivity.class);
			startActivity(intentcollection);
			
			break;
		case R.id.myorder:
			Intent intentorder=new Intent(getActivity(), MyOrder.class);
			// MyOrder learns which list to open from the order extra: myorder here, goodsloading
			// below.
			intentorder.putExtra("order", "myorder");
			startActivity(intentorder);
			
			break;
		case R.id.goodsloading:
			Intent intentgoodsloading=new Intent(getActivity(), MyOrder.class);
			intentgoodsloading.putExtra("order", "goodsloading");
			startActivity(intentgoodsloading);
			
			
			break;
		case R.id.payloading:
			Toast.makeText(getActivity(), "期待中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.logistics:
			Intent intentloginstics=new Intent(getActivity(), LogistActivity.class);
			startActivity(intentloginstics);
			break;
		case R.id.connection:
			// Asks before dialing because ACTION_CALL places the call at once, which needs the
			// CALL_PHONE permission.
			new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定拨打电话？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String number = "12300000000";
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ number));
						startActivity(intent);
						
					}

					
				})
				.setNegativeButton("否", null)
				.show();
			
			break;
		case R.id.setting:
			Intent intentsetting=new Intent(getActivity(), SettingActivity.class);
			startActivity(intentsetting);
			
			break;
		case R.id.outlogin:
			// commit writes synchronously, so the cleared userId and phone are gone before the
			// login screen starts; finish then drops this activity from the back stack.
			getActivity().getSharedPreferences("BUSER", Context.MODE_PRIVATE).edit().clear().commit();
			Toast.makeText(getActivity(),"注销成功", Toast.LENGTH_SHORT).show();
			Intent intentlogin=new Intent(getActivity(), LoginActivity.class);
			startActivity(intentlogin);
			getActivity().finish();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Requests user.report for the stored userId on a new thread; on success every key of record
	 * is copied into a new map, otherwise the server message or the network hint is posted as
	 * message 1.
	 */
	public void UserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "user.report");
				// The token covers only apiId and functioncode; userId is added after it is built.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(map, "utf-8", getActivity());
				try {
					JSONObject object = new JSONObject(returnValue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {

						Map<String, String> loaded = new HashMap<String, String>();
						JSONObject userinfo = object.optJSONObject("record");
						Iterator<String> keys = userinfo.keys();
						while (keys.hasNext()) {
							String next = keys.next();
							// getString stores each value as text, so numeric totals can go
							// straight into the TextViews.
							loaded.put(next, userinfo.getString(next));
						}
						// Published only once filled, so the main thread never reads a half-built
						// map.
						user = loaded;
						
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




	
	
}
