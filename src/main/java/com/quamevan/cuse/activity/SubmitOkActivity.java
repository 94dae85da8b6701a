/*
 * Order-confirmation screen with three modes, chosen by the "integration" intent extra (0 when the
 * extra is absent). With 1 it redeems one product for points; with 0 it orders one product with an
 * invoice; with any other value it orders the selected cart items. The single-product modes read
 * the product from the map held by MyAppAplication, while cart mode fetches items and price from
 * the server. Worker threads post signed form requests through HttpUtils, parse the JSON reply and
 * send numbered Messages to the handler, which updates the views on the main thread. Address and
 * invoice fields are filled by the handler and by onActivityResult, then read when the submit
 * button builds the order payloads.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.OrderSubmitProductAdapter;
import com.quamevan.cuse.application.MyAppAplication;
import com.quamevan.cuse.dao.InvoiceStr;
import com.quamevan.cuse.dao.Notes;
import com.quamevan.cuse.dao.OrderIntegrationStr;
import com.quamevan.cuse.dao.OrderStr;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.quamevan.cuse.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交格式，订单页面
 */
public class SubmitOkActivity extends Activity implements OnClickListener {

	/**
	 * Receiver views, filled either from the server's default address (handler case 4) or from the
	 * address picked on AddressListActivity.
	 */
	private TextView address, name, phone;
	private RelativeLayout rlinvoiceadd;
	private TextView tvzinvoiceadd;
	private TextView tvtotalprice;// 总价
	// 发票和默认地址获取
	private HashMap<String, String> userinfo, defaultVoice;// 用户默认地址信息、默认发票信息
	// 提交订单参数
	private String linkname = "";// 收货人姓名
	/**
	 * An empty or null value means no address is known, and every submit branch stops with a toast
	 * before any request is made.
	 */
	private String linkaddress = "";// 收货人地址
	private String telphone = "";// 收货人电话
	/**
	 * Stays "0" until a default or chosen address supplies its id.
	 */
	private String deliveryId = 0 + "";// 收货编号
	/**
	 * No shown code changes this, so every payload carries "0".
	 */
	private String payType = 0 + "";// 支付方式
	/**
	 * No shown code changes this, so invoiceStr always sends "1".
	 */
	private String isInvoice = 1 + "";// 是否开发票
	/**
	 * Holds "0", "1" or "2", set by the three invoice-category views; the submit button picks its
	 * checks from this value.
	 */
	private String invoiceCategory = 2 + "";// 默认为电子发票
	/**
	 * Set to "0" by personalinvoice and "1" by companyinvoice.
	 */
	private String invoiceType = 1 + "";// 默认为企业发票
	private String invoiceHeader = "";// 发票抬头
	/**
	 * Built on the UI thread just before SubmitOk, which reads it on its worker thread, so it must
	 * be assigned before that call.
	 */
	private String orderStr = "";
	private String invoiceStr = "";

	/**
	 * These five views act as two radio groups (three categories, two types) by swapping a yes/no
	 * drawable on their left side.
	 */
	private TextView zinvoice, nomalinvoice, dinvoice, personalinvoice,
			companyinvoice;// 增值税，普通发票，电子发票，个人，企业
	private EditText inputheadinvoice;
	private ImageView ivproduct;// 商品图片
	private TextView productname, productnum, productprice;
	/**
	 * Assigned on the GetProductOrder worker thread and read only in handler case 0, which that
	 * thread posts after filling the list.
	 */
	private List<HashMap<String, String>> productlist;// 接受商品的list集合
	private HorizontalListView hlvproductlist;
	/**
	 * Created by GetProductOrder, userIntegration and GoPay; SubmitOk reuses the one
	 * GetProductOrder made, which is created in onCreate for cart mode.
	 */
	private ShapeLoadingDialog dialog;
	private SharedPreferences sp;
	private Resources res;
	/**
	 * 1 selects points redemption, 0 selects single-product purchase, and any other value selects
	 * the cart flow.
	 */
	private int integration;// 积分 值为1
	/**
	 * Quantity from the "productNum" extra, defaulting to 1; it is set only in the two
	 * single-product modes.
	 */
	private int num;

	/**
	 * initViews must run first because it reads the integration extra; only cart mode (neither 0
	 * nor 1) loads products and cart price from the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submitok);
		initViews();
		if (integration != 1 && integration != 0) {
			GetProductOrder();
		}

	}

	/**
	 * Binds views and click handlers, fills the product area for the two single-product modes, and
	 * ends by starting the default address and invoice request for every mode.
	 */
	private void initViews() {
		res = this.getResources();
		sp = this.getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		integration = intent.getIntExtra("integration", 0);
		address = (TextView) findViewById(R.id.address);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		rlinvoiceadd = (RelativeLayout) findViewById(R.id.rlinvoiceadd);
		tvzinvoiceadd = (TextView) findViewById(R.id.tvzinvoiceadd);
		tvzinvoiceadd.setOnClickListener(this);
		findViewById(R.id.personalinfomation).setOnClickListener(this);
		tvtotalprice = (TextView) findViewById(R.id.totalprice);
		zinvoice = (TextView) findViewById(R.id.zinvoice);
		nomalinvoice = (TextView) findViewById(R.id.nomalinvoice);
		dinvoice = (TextView) findViewById(R.id.dinvoice);
		personalinvoice = (TextView) findViewById(R.id.personalinvoice);
		companyinvoice = (TextView) findViewById(R.id.companyinvoice);
		inputheadinvoice = (EditText) findViewById(R.id.inputheadinvoice);
		// 点击按钮回车键响应事件
		inputheadinvoice.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Fires for both the press and the release of Enter, since the action is not
				// checked; returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);

					}
				}
				return false;
			}
		});
		ivproduct = (ImageView) findViewById(R.id.ivproduct);
		productname = (TextView) findViewById(R.id.productname);
		productprice = (TextView) findViewById(R.id.productprice);
		productnum = (TextView) findViewById(R.id.productnum);
		hlvproductlist = (HorizontalListView) findViewById(R.id.hlvproductlist);
		RelativeLayout rlinvoice = (RelativeLayout) findViewById(R.id.rlinvoice);
		zinvoice.setOnClickListener(this);
		nomalinvoice.setOnClickListener(this);
		dinvoice.setOnClickListener(this);
		personalinvoice.setOnClickListener(this);
		companyinvoice.setOnClickListener(this);
		findViewById(R.id.submitpay).setOnClickListener(this);
		findViewById(R.id.llback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Points mode hides the invoice section and shows quantity times the per-item points, e.g.
		// num 3 with integralExchange "200" shows "总积分:600"; integralExchange must be whole-number
		// text for Integer.valueOf.
		if (integration == 1) {
			rlinvoice.setVisibility(View.GONE);// 隐藏发票栏
			HashMap<String, String> integrationmap = MyAppAplication
					.getInstance().getIntegrationmap();
			num = intent.getIntExtra("productNum", 1);
			String integralExchange = integrationmap.get("integralExchange");
			productId = integrationmap.get("productId");
			Picasso.with(this)
					.load(Setting.image_url
							+ integrationmap.get("image")).into(ivproduct);
			productname.setText(integrationmap.get("productName"));
			productnum.setText("x" + num);
			tvtotalprice.setText("总积分:" + num
					* Integer.valueOf(integralExchange));
		} else if (integration == 0) {
			// Single-product purchase keeps the invoice section; the total is shown only when
			// vipPrice exists, e.g. num 2 with vipPrice "99" shows "总价:￥198", and vipPrice must be
			// whole-number text.
			rlinvoice.setVisibility(View.VISIBLE);// 显示发票栏
			HashMap<String, String> integrationmap = MyAppAplication
					.getInstance().getIntegrationmap();
			num = intent.getIntExtra("productNum", 1);
			String vipPrice = integrationmap.get("vipPrice");
			Picasso.with(this)
					.load(Setting.image_url
							+ integrationmap.get("image")).into(ivproduct);
			productnum.setText("x" + num);
			productId = integrationmap.get("productId");
			productname.setText(integrationmap.get("productName"));
			if (vipPrice != null) {
				tvtotalprice.setText("总价:￥" + num
						* Integer.valueOf(vipPrice));
			}
		}

		// 加载默认收货地址和默认发票信息
		getDefaultAddress();
	}

	/**
	 * Routes clicks on the address row, the invoice options, the VAT picker and the submit button;
	 * the back row has its own listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 0 is matched in onActivityResult to read the chosen address.
		case R.id.personalinfomation:// 收货地址
			Intent intent = new Intent(SubmitOkActivity.this,
					AddressListActivity.class);
			startActivityForResult(intent, 0);
			break;
		// setCompoundDrawables draws with each drawable's current bounds, so the bounds are set
		// first; without them the icons would have zero size and not appear.
		case R.id.zinvoice:
			Drawable yes = res.getDrawable(R.drawable.yes);
			Drawable no = res.getDrawable(R.drawable.no);
			yes.setBounds(0, 0, yes.getMinimumWidth(), yes.getMinimumHeight());
			no.setBounds(0, 0, no.getMinimumWidth(), no.getMinimumHeight());

			nomalinvoice.setCompoundDrawables(no, null, null, null);
			zinvoice.setCompoundDrawables(yes, null, null, null);
			dinvoice.setCompoundDrawables(no, null, null, null);
			// VAT invoice ("0"): shows the VAT-info picker and hides the header row.
			invoiceCategory = 0 + "";
			tvzinvoiceadd.setVisibility(View.VISIBLE);
			rlinvoiceadd.setVisibility(View.GONE);
			break;
		case R.id.nomalinvoice:
			Drawable yesn = res.getDrawable(R.drawable.yes);
			Drawable non = res.getDrawable(R.drawable.no);
			yesn.setBounds(0, 0, yesn.getMinimumWidth(), yesn.getMinimumHeight());
			non.setBounds(0, 0, non.getMinimumWidth(), non.getMinimumHeight());

			nomalinvoice.setCompoundDrawables(yesn, null, null, null);
			zinvoice.setCompoundDrawables(non, null, null, null);
			dinvoice.setCompoundDrawables(non, null, null, null);
			// Normal invoice ("1"): shows the header input and hides the VAT picker.
			invoiceCategory = 1 + "";
			tvzinvoiceadd.setVisibility(View.GONE);
			rlinvoiceadd.setVisibility(View.VISIBLE);
			break;
		case R.id.dinvoice:
			Drawable yesnd = res.getDrawable(R.drawable.yes);
			Drawable nond = res.getDrawable(R.drawable.no);
			yesnd.setBounds(0, 0, yesnd.getMinimumWidth(), yesnd.getMinimumHeight());
			nond.setBounds(0, 0, nond.getMinimumWidth(), nond.getMinimumHeight());

			nomalinvoice.setCompoundDrawables(nond, null, null, null);
			zinvoice.setCompoundDrawables(nond, null, null, null);
			dinvoice.setCompoundDrawables(yesnd, null, null, null);
			// Electronic invoice ("2"): hides both rows, though submit still reads whatever text
			// is in inputheadinvoice as the header.
			invoiceCategory = 2 + "";
			tvzinvoiceadd.setVisibility(View.GONE);
			rlinvoiceadd.setVisibility(View.GONE);
			break;
		// The personal/company pair only changes invoiceType and leaves category and visibility as
		// they are.
		case R.id.personalinvoice:
			Drawable yep = res.getDrawable(R.drawable.yes);
			Drawable nop = res.getDrawable(R.drawable.no);
			yep.setBounds(0, 0, yep.getMinimumWidth(), yep.getMinimumHeight());
			nop.setBounds(0, 0, nop.getMinimumWidth(), nop.getMinimumHeight());

			companyinvoice.setCompoundDrawables(nop, null, null, null);
			personalinvoice.setCompoundDrawables(yep, null, null, null);
			invoiceType = 0 + "";
			break;
		case R.id.companyinvoice:
			Drawable yec = res.getDrawable(R.drawable.yes);
			Drawable nc = res.getDrawable(R.drawable.no);
			yec.setBounds(0, 0, yec.getMinimumWidth(), yec.getMinimumHeight());
			nc.setBounds(0, 0, nc.getMinimumWidth(), nc.getMinimumHeight());

			companyinvoice.setCompoundDrawables(yec, null, null, null);
			personalinvoice.setCompoundDrawables(nc, null, null, null);
			invoiceType = 1 + "";
			break;
		// Request code 1 is matched in onActivityResult to read the chosen VAT details.
		case R.id.tvzinvoiceadd:
			Intent intentInvoice = new Intent(SubmitOkActivity.this,
					ZinvoiceActivity.class);
			startActivityForResult(intentInvoice, 1);
			break;
		case R.id.submitpay:
			// Points redemption checks only the address; no invoice payload is built or sent.
			if (integration == 1) {
				if (TextUtils.isEmpty(linkaddress)) {
					Toast.makeText(this, "您的收货信息不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				orderIntegrationStr = orderIntegrationStr();
				userIntegration();
			} else if (integration == 0){
				// Single-product purchase: the address is required, then the invoice category
				// decides the extra check, and every passing branch ends in GoPay.
				if (TextUtils.isEmpty(linkaddress)) {
					Toast.makeText(this, "您的收货信息不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// VAT orders are refused while the picker label still reads "暂无增值税信息"; handler
				// case 5 or the picker result replaces that text.
				if (invoiceCategory.equals(String.valueOf(0))) {// 增值税专用发票
					if ("暂无增值税信息".equals(tvzinvoiceadd.getText().toString())) {
						Toast.makeText(this, "您还没有选择增值税信息", Toast.LENGTH_SHORT).show();
						return;
					}
					// Both payload fields are written before GoPay because its worker thread reads
					// orderIntegrationStr and invoiceStr.
					invoiceHeader = inputheadinvoice.getText().toString();
					orderIntegrationStr = orderIntegrationStr();
					invoiceStr = invoiceStr();
					GoPay();
				} else if (invoiceCategory.equals(String.valueOf(1))) {// 普通发票
					// A normal invoice needs a non-empty header.
					if (TextUtils
							.isEmpty(inputheadinvoice.getText().toString())) {
						Toast.makeText(this, "请填写完整的发票抬头", Toast.LENGTH_SHORT).show();
						return;
					}
					invoiceHeader = inputheadinvoice.getText().toString();
					orderIntegrationStr = orderIntegrationStr();
					invoiceStr = invoiceStr();
					GoPay();
				} else if (invoiceCategory.equals(String.valueOf(2))) {
					invoiceHeader = inputheadinvoice.getText().toString();
					orderIntegrationStr = orderIntegrationStr();
					invoiceStr = invoiceStr();
					GoPay();
				}
			}else{
				//购物车这里进行操作
				if (TextUtils.isEmpty(linkaddress)) {
					// Cart flow: same address and invoice checks as single-product purchase, but
					// it builds orderStr (no product id or count) and calls SubmitOk.
					Toast.makeText(this, "您的收货信息不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (invoiceCategory.equals(String.valueOf(0))) {// 增值税专用发票
					if ("暂无增值税信息".equals(tvzinvoiceadd.getText().toString())) {
						Toast.makeText(this, "您还没有选择增值税信息", Toast.LENGTH_SHORT).show();
						return;
					}
					invoiceHeader = inputheadinvoice.getText().toString();
					orderStr = orderStr();
					invoiceStr = invoiceStr();
					SubmitOk();
				} else if (invoiceCategory.equals(String.valueOf(1))) {// 普通发票
					if (TextUtils
							.isEmpty(inputheadinvoice.getText().toString())) {
						Toast.makeText(this, "请填写完整的发票抬头", Toast.LENGTH_SHORT).show();
						return;
					}
					invoiceHeader = inputheadinvoice.getText().toString();
					orderStr = orderStr();
					invoiceStr = invoiceStr();
					SubmitOk();
				} else if (invoiceCategory.equals(String.valueOf(2))) {
					invoiceHeader = inputheadinvoice.getText().toString();
					orderStr = orderStr();
					invoiceStr = invoiceStr();
					SubmitOk();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during Activity construction on the main thread, so messages from worker threads are
	 * handled there. Codes: 0 product list ready, 1 error text in obj, 2 cart price map, 3 order
	 * succeeded, 4 default address ready, 5 default invoice ready.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				// A single cart item uses the fixed product views; any other count, including an
				// empty list, goes to the horizontal list adapter.
				if (productlist.size() == 1) {
					Picasso.with(SubmitOkActivity.this)
							.load(Setting.image_url
									+ productlist.get(0).get(
											"productPic")).into(ivproduct);
					productname.setText(productlist.get(0).get("productName"));
					productnum.setText(productlist.get(0).get("productNum"));
					productprice.setText("￥"
							+ productlist.get(0).get("vipPrice"));
				} else {
					OrderSubmitProductAdapter adapter = new OrderSubmitProductAdapter(
							SubmitOkActivity.this, productlist);
					hlvproductlist.setAdapter(adapter);
				}
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String failmsg = (String) msg.obj;
				Toast.makeText(SubmitOkActivity.this, failmsg, Toast.LENGTH_SHORT).show();
				break;
			// Leaves the dialog showing; in GetProductOrder this arrives after case 0 or case 1
			// from the list request, because one thread posts both in order.
			case 2:
				HashMap<String, String> getprice = (HashMap<String, String>) msg.obj;
				String totalPrice = getprice.get("totalPrice");
				tvtotalprice.setText("总价:￥"
						+ totalPrice);
				break;
			// Shows success, clears the shared product map in single-product modes so it is empty
			// next time, then opens an order list screen; finish() removes this form from the back
			// stack.
			case 3:// 下单成功
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(SubmitOkActivity.this, "下单成功！", Toast.LENGTH_SHORT).show();
				// Points orders go to IntegrationDActivtiy, while the other two modes go to
				// MyOrder.
				if (integration == 1) {
					MyAppAplication.getInstance().getIntegrationmap()
							.clear();
					Intent intentorderlist = new Intent(SubmitOkActivity.this,
							IntegrationDActivtiy.class);
					startActivity(intentorderlist);
					finish();
				} else if (integration == 0) {
					MyAppAplication.getInstance().getIntegrationmap()
							.clear();
					Intent intentorderlist = new Intent(SubmitOkActivity.this,
							MyOrder.class);
					startActivity(intentorderlist);
					finish();
				} else {
					Intent intentorderlist = new Intent(SubmitOkActivity.this,
							MyOrder.class);
					startActivity(intentorderlist);
					finish();
				}

				break;
			case 4:// 默认地址
				// Copies the default address into the fields the payloads read, so an order can be
				// placed without visiting the address list.
				linkname = userinfo.get("name");
				linkaddress = userinfo.get("address");
				telphone = userinfo.get("telphone");
				deliveryId = userinfo.get("id");

				address.setText(userinfo.get("address"));
				name.setText(userinfo.get("name"));
				phone.setText(userinfo.get("telphone"));
				break;
			case 5:// 默认发票
				// Only the VAT name is shown; the other values are kept for invoiceStr.
				tvzinvoiceadd.setText(defaultVoice.get("voiceName"));

				vatInvoiceid = defaultVoice.get("id");
				voiceAccount = defaultVoice.get("voiceAccount");
				voiceAddress = defaultVoice.get("voiceAddress");
				voiceBank = defaultVoice.get("voiceBank");
				voiceName = defaultVoice.get("voiceName");
				voiceNumber = defaultVoice.get("voiceNumber");
				voiceTel = defaultVoice.get("voiceTel");
				break;

			}
		}
	};

	/**
	 * Filled from the shared map in the single-product modes and left empty in cart mode; only
	 * orderIntegrationStr sends it.
	 */
	private String productId = "";
	// 发票

	private String vatInvoiceid = "";
	/**
	 * VAT details, filled by handler case 5 or the ZinvoiceActivity result; invoiceStr sends them
	 * for every category once loaded.
	 */
	private String voiceAccount = "";
	private String voiceAddress = "";
	private String voiceBank = "";
	private String voiceName = "";
	private String voiceNumber = "";
	private String voiceTel = "";

	// 提交订单
	private void SubmitOk() {
		// Places the cart order. The token is built from apiId and functioncode alone, before
		// userId and the payloads are added, so those values are not part of the token input. A
		// true isSuccess posts 3; false posts the server message; an unparseable reply posts a
		// network-error text.
		dialog.setLoadingText("下单中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.palceOrder");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("invoiceStr", invoiceStr);
				map.put("orderStr", orderStr);
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						handler.sendEmptyMessage(3);
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// Also reached when HttpUtils returns text that is not JSON, so the user sees
					// the network message.
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * resultCode is not checked: any non-null data is read. Null data, e.g. when the user backs
	 * out without choosing, leaves the current values untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 从收货地址中获取
			if (data != null) {
				Bundle bundle = data.getBundleExtra("orderStr");
				// Keys come from the "orderStr" bundle that AddressListActivity returns.
				deliveryId = bundle.getString("deliveryId");
				telphone = bundle.getString("telphone");
				linkname = bundle.getString("name");
				linkaddress = bundle.getString("address");
				address.setText(linkaddress);
				name.setText(linkname);
				phone.setText(telphone);
			}
			break;
		case 1:// 从发票中获取
			if (data != null) {
				Bundle bundleinvoice = data.getBundleExtra("VoiceStr");
				// Keys come from the "VoiceStr" bundle that ZinvoiceActivity returns.
				vatInvoiceid = bundleinvoice.getString("id");
				voiceAccount = bundleinvoice.getString("voiceAccount");
				voiceAddress = bundleinvoice.getString("voiceAddress");
				voiceBank = bundleinvoice.getString("voiceBank");
				voiceName = bundleinvoice.getString("voiceName");
				voiceNumber = bundleinvoice.getString("voiceNumber");
				voiceTel = bundleinvoice.getString("voiceTel");
				tvzinvoiceadd.setText(voiceName);
			}
			break;
		}
	}

	/**
	 * Snapshots the current receiver fields, payType and the stored userId into an OrderStr and
	 * returns its toString() as the cart payload.
	 */
	public String orderStr() {
		OrderStr str = new OrderStr();
		str.setDeliveryId(deliveryId);
		str.setLinkTel(telphone);
		str.setLinkMan(linkname);
		str.setLinkAddress(linkaddress);
		str.setPayType(payType);
		str.setUserId(sp.getString("userId", ""));
		return str.toString();
	}

	/**
	 * Packs category, type, header and VAT id with a nested Notes holding the VAT details; the
	 * toString() of InvoiceStr is the wire form.
	 */
	public String invoiceStr() {
		InvoiceStr invoicestr = new InvoiceStr();
		invoicestr.setIsInvoice(isInvoice);
		invoicestr.setInvoiceType(invoiceType);
		invoicestr.setInvoiceCategory(invoiceCategory);
		invoicestr.setInvoiceHeader(invoiceHeader);
		invoicestr.setVatInvoiceid(vatInvoiceid);
		Notes notes = new Notes();
		notes.setVoiceAccount(voiceAccount);
		notes.setVoiceAddress(voiceAddress);
		notes.setVoiceBank(voiceBank);
		notes.setVoiceName(voiceName);
		notes.setVoiceNumber(voiceNumber);
		notes.setVoiceTel(voiceTel);
		invoicestr.setNotes(notes);
		return invoicestr.toString();
	}

	/**
	 * Like orderStr but adds productId and num as text, e.g. num 3 becomes "3"; both
	 * single-product modes send this.
	 */
	public String orderIntegrationStr() {
		OrderIntegrationStr str = new OrderIntegrationStr();
		str.setDeliveryId(deliveryId);
		str.setProductId(productId);
		str.setProductNum(String.valueOf(num));
		str.setLinkTel(telphone);
		str.setLinkMan(linkname);
		str.setLinkAddress(linkaddress);
		str.setPayType(payType);
		str.setUserId(sp.getString("userId", ""));
		return str.toString();
	}

	// 购物车获取提交订单页面
	public void GetProductOrder() {
		// Runs two requests in sequence on one thread: the selected cart items (isSelect "1") then
		// the cart price. Each result is posted separately, and the price request runs even if the
		// list request failed.
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("加载中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingCart.productList");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("isSelect", "1");
				String returnvalue = HttpUtils.submitPostData(map, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnvalue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						JSONArray jsonArray = object.optJSONArray("record");
						productlist = new ArrayList<HashMap<String, String>>();
						// Flattens each item object into a string map; optString turns numbers
						// into text, so the adapter and case 0 read every value as a String.
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject json_i_object = jsonArray.optJSONObject(i);
							Iterator<String> keys = json_i_object.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, json_i_object.optString(key));
							}
							productlist.add(hashmap);
						}
						handler.sendEmptyMessage(0);// 显示商品列表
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
				// The price request signs its own parameter set; its record object becomes the map
				// behind handler case 2.
				Map<String, String> mapprice = new HashMap<String, String>();
				mapprice.put("apiId", Setting.apiId);
				mapprice.put("functioncode", "shoppingCart.cartPrice");
				String tokenprice = SimpleTokenUtil.buildToken(mapprice,
						Setting.secret);
				mapprice.put("token", tokenprice);
				mapprice.put("userId", sp.getString("userId", ""));
				String returnprice = HttpUtils.submitPostData(mapprice, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnprice);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						JSONObject jsonobject = object.optJSONObject("record");
						Iterator<String> keys = jsonobject.keys();
						HashMap<String, String> getprice = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							getprice.put(key, jsonobject.optString(key));
						}
						Message msg = Message.obtain();
						msg.obj = getprice;
						msg.what = 2;
						handler.sendMessage(msg);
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

	// 积分下单数据
	private String orderIntegrationStr;

	// 用户积分兑换
	public void userIntegration() {
		// Redeems points by sending only orderIntegrationStr to onlineOrder.orderIntegral; replies
		// go to handler 3 on success and 1 on failure, as in SubmitOk.
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("商品兑换中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.orderIntegral");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("orderStr", orderIntegrationStr);
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						handler.sendEmptyMessage(3);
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

	// 普通商品开发票下单
	public void GoPay() {
		// Places a single-product order with an invoice through onlineOrder.settleOrder, sending
		// orderIntegrationStr and invoiceStr, which the submit branch sets just before the call.
		dialog = new ShapeLoadingDialog(this);
		dialog.setLoadingText("正在支付...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.settleOrder");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("orderStr", orderIntegrationStr);
				map.put("invoiceStr", invoiceStr);
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						handler.sendEmptyMessage(3);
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

	// 获取默认配置信息
	public void getDefaultAddress() {
		// Fetches the default address then the default invoice on one thread, with no loading
		// dialog; each success posts 4 or 5, and each failure posts its message to case 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "userDelivery.defaultAddress");
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						SubmitOkActivity.this);
				try {
					JSONObject object = new JSONObject(returnValue);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						userinfo = new HashMap<String, String>();
						JSONObject optJSONObject = object
								.optJSONObject("record");
						Iterator<String> keys = optJSONObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							userinfo.put(key, optJSONObject.optString(key));
						}
						handler.sendEmptyMessage(4);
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

				// The invoice request runs whatever the address request returned, so one failing
				// does not stop the other.
				Map<String, String> mapdefaultinvoice = new HashMap<String, String>();
				mapdefaultinvoice.put("apiId", Setting.apiId);
				mapdefaultinvoice.put("functioncode", "userVoice.defaultInvoice");
				String tokendefault = SimpleTokenUtil.buildToken(mapdefaultinvoice,
						Setting.secret);
				mapdefaultinvoice.put("token", tokendefault);
				mapdefaultinvoice.put("userId", sp.getString("userId", ""));
				String returndefault = HttpUtils.submitPostData(
						mapdefaultinvoice, "utf-8", SubmitOkActivity.this);
				// Copies every record field as text into defaultVoice before posting 5, which
				// reads it on the main thread.
				try {
					JSONObject object = new JSONObject(returndefault);
					boolean isSuccess = object.optBoolean("isSuccess");
					if (isSuccess) {
						defaultVoice = new HashMap<String, String>();
						JSONObject optJSONObject = object
								.optJSONObject("record");
						Iterator<String> keys = optJSONObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							defaultVoice.put(key, optJSONObject.optString(key));
						}

						handler.sendEmptyMessage(5);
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
