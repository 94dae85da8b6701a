/*
 * Shows the signed-in user's shopping cart from a remote service and lets the user select items,
 * change quantities, delete items and start checkout. initData, refreshData, updataNum and
 * DelteData each start a background thread that posts to the service and reports back through
 * numbered messages to handler. handleMessage runs on the main thread and rebuilds the shared
 * lists: shopcartlist (raw server rows), shopcartlistall (adapter rows with display flags) and
 * listchose (per-row selection), kept index-aligned. Quantity edits and delete ticks are staged in
 * listproductnum and listselect until the ok or delete button sends them. initViews must run
 * before any message arrives, since every handler branch touches views or sp.
 */
package com.quamevan.cuse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.SubmitOkActivity;
import com.quamevan.cuse.adapter.TrolleyAdapter;
import com.quamevan.cuse.dao.CartProducts;
import com.quamevan.cuse.dao.ShoppingCarts;
import com.quamevan.cuse.linearlayoutforlist.MyLinearLayoutForListView;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrolleyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; initViews looks up every child widget inside it.
	 */
	private View view;
	private TextView allchose;
	private TextView tvedit;
	private RelativeLayout editnumanddelete;
	private Button submitpay;
	private Button ok;
	private Button delete;
	private MyLinearLayoutForListView lvproduct;
	private RelativeLayout rlempty;
	private Resources res;
	/**
	 * Raw cart rows from the last successful productList reply, one map per record with every JSON
	 * value stored as a string; a background thread replaces it with a new list on each fetch.
	 */
	private List<HashMap<String, String>> shopcartlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows shown by the adapter: a copy of each shopcartlist row plus the "show" and "isChose"
	 * display flags. The same list object is cleared and refilled, so an existing adapter sees new
	 * contents after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> shopcartlistall = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows ticked for deletion, each holding only id, productId, productNum and isSelect; the
	 * delete button sends every entry here.
	 */
	private List<HashMap<String, String>> listselect = new ArrayList<HashMap<String, String>>();
	/**
	 * Pending quantity changes, at most one entry per cart id because cases 9, 10 and 14 replace a
	 * matching id instead of appending; sent in one request by the ok button and then cleared.
	 */
	private List<HashMap<String, String>> listproductnum = new ArrayList<HashMap<String, String>>();
	/**
	 * Per-row checkout selection, index-aligned with shopcartlistall; the count of entries whose
	 * isSelect is "1" becomes the number on the checkout button.
	 */
	private List<HashMap<String, String>> listchose = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> listfalse;// 保存提交购物车接口返回的失败集合：如果没有为null
	private SharedPreferences sp;
	private TrolleyAdapter adapter;
	/**
	 * Recomputed on each checkout click from listchose.
	 */
	private boolean hasSelect = false;
	/**
	 * Select-all toggle state; the ok, cancel-edit and delete actions reset it to false.
	 */
	private boolean isallchose = false;
	/**
	 * Created in initData; updataNum, DelteData and refreshData reuse it, so they rely on onResume
	 * having run first.
	 */
	private ShapeLoadingDialog dialog;
	private TextView price, getintegration;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from the container are
		// not applied.
		view = inflater.inflate(R.layout.fragment_trolley, null);
		initViews();// 初始化控件
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart on every resume, so changes made on other screens show up when the user
		// returns.
		initData();
	}

	// 用Handler接收子线程中发过来的消息
	private Handler handler = new Handler() {
		// Created without a Looper argument while the fragment is built on the main thread, so
		// this method runs on the main thread and may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity has no screen to show.
			if (getActivity() == null) {
				return;
			}
			// Codes: 0 and 1 are the initial load result, 4 follows a successful update or delete,
			// 5 and 11 are reload results in edit and normal layout, 12 is a failed reload, 13
			// carries the totals, 16 closes the dialog. 2, 3, 6, 7, 9, 10, 14 and 15 are not sent
			// within this class; they arrive through the handler passed to each TrolleyAdapter,
			// with the row map in obj and its index in arg1.
			switch (msg.what) {
			case 0:// 刷新用户的购物车的所有数据，把会变得属性 和购物车中的属性添加到一个新的集合中
				if (dialog != null) {
					dialog.dismiss();
				}
				if (shopcartlistall != null && shopcartlistall.size() > 0) {
					shopcartlistall.clear();
				}
				if (listchose != null && listchose.size() > 0) {
					listchose.clear();
				}
				// A successful load hides the empty-cart view even if the record array was empty.
				rlempty.setVisibility(View.GONE);
				// The flags go in before the server keys, so a record carrying its own show or
				// isChose key keeps the server's value. "0"/"0" is the normal, non-edit layout.
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "0");
					map.put("isChose", "0");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.add(map);
					// Builds the listchose entry for the same index, so listchose.get(i) and
					// shopcartlistall.get(i) describe the same row.
					HashMap<String, String> chosemap = new HashMap<String, String>();
					chosemap.put("id", shopcartlist.get(i).get("id"));
					chosemap.put("productId",
							shopcartlist.get(i).get("productId"));
					chosemap.put("productNum",
							shopcartlist.get(i).get("productNum"));
					chosemap.put("isSelect", shopcartlist.get(i).get("isSelect"));
					listchose.add(chosemap);
				}
				// A new adapter is built only on full loads (cases 0 and 1); cases 5, 11 and 12
				// reuse this one.
				adapter = new TrolleyAdapter(getActivity(), shopcartlistall,
						handler);
				// Counts rows marked for checkout, e.g. isSelect values "1", "0", "1" give sum 2
				// and the button reads "结算(2)".
				int sum = 0;
				for (int i = 0; i < listchose.size(); i++) {
					if ("1".equals(listchose.get(i).get("isSelect"))) {
						sum++;
					}
				}
				submitpay.setText("结算(" + sum + ")");
				lvproduct.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 1:// 刷新用户购物车是回调接口返回失败的消息
				if (dialog != null) {
					dialog.dismiss();
				}
				// Rows already on screen are kept unless the fresh list is empty. This case also
				// receives update, delete and parse failures, which do not touch shopcartlist.
				if (shopcartlistall != null && shopcartlistall.size() > 0 && shopcartlist.size() == 0) {
					shopcartlistall.clear();
				}
				// With rows present only the message is toasted and the list is left as is; with
				// none, the empty view is shown and a new adapter is bound to the emptied row
				// list.
				if (shopcartlist.size() > 0) {// 如果没有接收到就没有添加进来，那么购物车里面还有数据就不显示空对象
					String failmsg = (String) msg.obj;
					Toast.makeText(getActivity(), failmsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					submitpay.setText("结算(0)");
					rlempty.setVisibility(View.VISIBLE);
					// shopcartlist is empty in this branch, so addAll adds nothing.
					shopcartlistall.addAll(shopcartlist);// 保存空数据
					adapter = new TrolleyAdapter(getActivity(), shopcartlistall,
							handler);
					lvproduct.setAdapter(adapter);// 如果没有接收到 ，并且没有进来则把空数据添加进去，
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:// 选中商品的回调之，选中商品
				HashMap<String, String> yesselect = new HashMap<String, String>();
				// Marks a row for deletion: copies its four cart fields into listselect and stores
				// the updated row map at its index.
				HashMap<String, String> select = (HashMap<String, String>) msg.obj;
				int position = msg.arg1;
				yesselect.put("id", select.get("id"));
				yesselect.put("productId", select.get("productId"));
				yesselect.put("productNum", select.get("productNum"));
				yesselect.put("isSelect", select.get("isSelect"));
				listselect.add(yesselect);
				shopcartlistall.set(position, select);
				adapter.notifyDataSetChanged();
				break;
			case 3:// 选中商品的回调之，取消选中商品
				HashMap<String, String> noselect = (HashMap<String, String>) msg.obj;
				int positionno = msg.arg1;
				// Removes the first listselect entry with the same id; breaking right after the
				// removal keeps the shifted indexes from mattering.
				for (int j = 0; j < listselect.size(); j++) {
					if (listselect.get(j).get("id").equals(noselect.get("id"))) {
						listselect.remove(listselect.get(j));
						break;
					}
				}
				shopcartlistall.set(positionno, noselect);
				adapter.notifyDataSetChanged();
				break;
			case 4:// 改变购物车商品数量的回调之，执行完数量的变化，更新数据
				if (dialog != null) {
					dialog.dismiss();
				}
				// arg1 names the sender: 1 comes from DelteData and reloads in edit layout
				// (message 5), 2 comes from updataNum and reloads in normal layout (message 11).
				int num = msg.arg1;
				if (num == 1) {
					refreshData(false);
				}else{
					refreshData(true);
				}
				break;
			case 5:// 刷新用户的购物车的所有数据 带图片和商品名称 编辑状态
				if (dialog != null) {
					dialog.dismiss();
				}
				if (shopcartlistall != null && shopcartlistall.size() > 0) {
					shopcartlistall.clear();
				}
				if (listchose != null && listchose.size() > 0) {
					listchose.clear();
				}
				// Declared outside the row loop but reset by the inner loop: a match sets it true
				// and breaks, a mismatch sets it false, so after the loop it tells whether this
				// row's id was found.
				boolean ishasnum = false;
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "1");
					map.put("isChose", "2");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// A staged quantity overrides the server's productNum in the displayed
						// row, e.g. a pending entry {id 7, productNum 3} and a server row {id 7,
						// productNum 1} show 3. The listchose entry still takes the server value
						// 1.
						if ("productNum".equals(key)) {
							if (listproductnum != null
									&& listproductnum.size() > 0) {
								for (int k = 0; k < listproductnum.size(); k++) {
									if (shopcartlist.get(i).get("id")
											.equals(listproductnum.get(k)
													.get("id"))) {
										map.put(key,listproductnum
												.get(k).get("productNum"));
										ishasnum = true;
										break;
									} else {
										ishasnum = false;
									}
								}
								if (!ishasnum) {
									map.put(key, shopcartlist.get(i)
											.get("productNum"));
								}
							} else {
								map.put(key, shopcartlist.get(i)
										.get("productNum"));
							}
						} else {
							map.put(key, shopcartlist.get(i).get(key));
						}
					}
					shopcartlistall.add(map);
					HashMap<String, String> chosemap = new HashMap<String, String>();
					chosemap.put("id", shopcartlist.get(i).get("id"));
					chosemap.put("productId",
							shopcartlist.get(i).get("productId"));
					chosemap.put("productNum",
							shopcartlist.get(i).get("productNum"));
					chosemap.put("isSelect", shopcartlist.get(i).get("isSelect"));
					listchose.add(chosemap);
				}
				int sum5 = 0;
				for (int i = 0; i < listchose.size(); i++) {
					if ("1".equals(listchose.get(i).get("isSelect"))) {
						sum5++;
					}
				}
				submitpay.setText("结算(" + sum5 + ")");
				// Refreshes the adapter built by an earlier case 0 or 1, which still holds the
				// same shopcartlistall object.
				adapter.notifyDataSetChanged();
				break;
			case 6://选中的，编辑状态下
				HashMap<String, String> selecttrue = new HashMap<String, String>();
				HashMap<String, String> selects = (HashMap<String, String>) msg.obj;
				int positiontrue = msg.arg1;
				selecttrue.put("id", selects.get("id"));
				selecttrue.put("productId", selects.get("productId"));
				selecttrue.put("productNum", selects.get("productNum"));
				selecttrue.put("isSelect", selects.get("isSelect"));
				// Replaces the row's selection entry and recounts the checkout total before
				// sending that single item's state to the server with updataNum.
				listchose.set(positiontrue, selecttrue);
				int submitnum = 0;
				for (int i = 0; i < listchose.size(); i++) {
					if ("1".equals(listchose.get(i).get("isSelect"))) {
						submitnum++;
					}
				}
				submitpay.setText("结算(" + submitnum + ")");
				// CartProducts wraps the user id and one ShoppingCarts item; its toString() result
				// is sent as the cartProducts parameter.
				CartProducts cartyes = new CartProducts();
				cartyes.setUserId(sp.getString("userId", ""));
				List<ShoppingCarts> listshopyes = new ArrayList<ShoppingCarts>();
				ShoppingCarts shopcartsyes = new ShoppingCarts();
				shopcartsyes.setId(listchose.get(positiontrue).get("id"));
				shopcartsyes.setIsSelect(listchose.get(positiontrue).get(
						"isSelect"));
				shopcartsyes.setProductId(listchose.get(positiontrue).get(
						"productId"));
				shopcartsyes.setProductNum(listchose.get(positiontrue).get(
						"productNum"));
				listshopyes.add(shopcartsyes);
				cartyes.setShoppingCarts(listshopyes);
				String cartsshopyes = cartyes.toString();
				updataNum(cartsshopyes);
				break;
			// Same steps as case 6; the isSelect value carried in the row map decides whether the
			// item ends up selected.
			case 7://不选中的，编辑状态下
				HashMap<String, String> selecttrueno = new HashMap<String, String>();
				HashMap<String, String> selectno = (HashMap<String, String>) msg.obj;
				int positionnotrue = msg.arg1;
				selecttrueno.put("id", selectno.get("id"));
				selecttrueno.put("productId", selectno.get("productId"));
				selecttrueno.put("productNum", selectno.get("productNum"));
				selecttrueno.put("isSelect", selectno.get("isSelect"));
				listchose.set(positionnotrue, selecttrueno);
				int submitnumno = 0;
				for (int i = 0; i < listchose.size(); i++) {
					if ("1".equals(listchose.get(i).get("isSelect"))) {
						submitnumno++;
					}
				}
				submitpay.setText("结算(" + submitnumno + ")");
				CartProducts cartno = new CartProducts();
				cartno.setUserId(sp.getString("userId", ""));
				List<ShoppingCarts> listshopno = new ArrayList<ShoppingCarts>();
				ShoppingCarts shopcartsno = new ShoppingCarts();
				shopcartsno.setId(listchose.get(positionnotrue).get("id"));
				shopcartsno.setIsSelect(listchose.get(positionnotrue).get(
						"isSelect"));
				shopcartsno.setProductId(listchose.get(positionnotrue).get(
						"productId"));
				shopcartsno.setProductNum(listchose.get(positionnotrue).get(
						"productNum"));
				listshopno.add(shopcartsno);
				cartno.setShoppingCarts(listshopno);
				String cartsshopno = cartno.toString();
				updataNum(cartsshopno);
				break;
			case 8:// 执行购物车的提交回调
				if (dialog != null) {
					dialog.dismiss();
				}
				// Checkout sends no request of its own; this only opens SubmitOkActivity with an
				// integration extra of 2.
				Intent intent = new Intent(getActivity(),SubmitOkActivity.class);
				intent.putExtra("integration", 2);
				startActivity(intent);
				break;
			case 9: // 商品增加数量
				HashMap<String, String> addnum = new HashMap<String, String>();
				HashMap<String, String> addmap = (HashMap<String, String>) msg.obj;
				int positionadd = msg.arg1;
				addnum.put("id", addmap.get("id"));
				addnum.put("productId", addmap.get("productId"));
				addnum.put("productNum", addmap.get("productNum"));
				addnum.put("isSelect", addmap.get("isSelect"));
				boolean ok = false;
				// Stages the new quantity: an entry with the same id is replaced, otherwise one is
				// appended, so listproductnum holds at most one entry per id. Nothing is sent
				// until the ok button.
				for (int k = 0; k < listproductnum.size(); k++) {
					if (addmap.get("id").equals(
							listproductnum.get(k).get("id"))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", addmap.get("id"));
						map.put("productId", addmap.get("productId"));
						map.put("productNum", addmap.get("productNum"));
						map.put("isSelect", addmap.get("isSelect"));
						listproductnum.set(k, map);
						ok = true;
						break;
					} else {
						ok = false;
					}
				}
				if (!ok) {
					listproductnum.add(addnum);
				}
				// The displayed row is replaced at once so the new quantity shows before it is
				// saved.
				shopcartlistall.set(positionadd, addmap);
				adapter.notifyDataSetChanged();
				break;
			case 10:// 商品减少数量
				// Same staging as case 9, for a decreased quantity.
				HashMap<String, String> minunum = new HashMap<String, String>();
				HashMap<String, String> minumap = (HashMap<String, String>) msg.obj;
				int positionminu = msg.arg1;
				minunum.put("id", minumap.get("id"));
				minunum.put("productId", minumap.get("productId"));
				minunum.put("productNum", minumap.get("productNum"));
				minunum.put("isSelect", minumap.get("isSelect"));
				boolean okminun = false;
				for (int k = 0; k < listproductnum.size(); k++) {
					if (minumap.get("id").equals(
							listproductnum.get(k).get("id"))) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", minumap.get("id"));
						map.put("productId", minumap.get("productId"));
						map.put("productNum", minumap.get("productNum"));
						map.put("isSelect", minumap.get("isSelect"));
						listproductnum.set(k, map);
						okminun = true;
						break;
					} else {
						okminun = false;
					}
				}
				if (!okminun) {
					listproductnum.add(minunum);
				}
				shopcartlistall.set(positionminu, minumap);
				adapter.notifyDataSetChanged();
				break;
			case 11:// 刷新用户的购物车的所有数据,非编辑状态 bUtton按钮的状态都不变
				if (dialog != null) {
					dialog.dismiss();
				}
				if (shopcartlistall != null && shopcartlistall.size() > 0) {
					shopcartlistall.clear();
				}
				if (listchose != null && listchose.size() > 0) {
					listchose.clear();
				}
				// Rebuilds rows in normal layout like case 0 but keeps the current adapter and
				// leaves the checkout button text unchanged.
				rlempty.setVisibility(View.GONE);
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "0");
					map.put("isChose", "0");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.add(map);
					HashMap<String, String> chosemap = new HashMap<String, String>();
					chosemap.put("id", shopcartlist.get(i).get("id"));
					chosemap.put("productId",
							shopcartlist.get(i).get("productId"));
					chosemap.put("productNum",
							shopcartlist.get(i).get("productNum"));
					chosemap.put("isSelect", shopcartlist.get(i).get("isSelect"));
					listchose.add(chosemap);
				}
				adapter.notifyDataSetChanged();
				break;
			case 12:// 刷新用户购物车是回调接口返回失败的消息
				if (dialog != null) {
					dialog.dismiss();
				}
				if (listchose != null && listchose.size() > 0) {
					listchose.clear();
				}
				if (shopcartlistall != null && shopcartlistall.size() > 0) {
					shopcartlistall.clear();
				}
				// Its only sender in this class, refreshData, has just replaced shopcartlist with
				// an empty list, so this branch shows the empty state.
				if (shopcartlist.size() <= 0) {
					submitpay.setText("结算(0)");
					rlempty.setVisibility(View.VISIBLE);
					shopcartlistall.addAll(shopcartlist);// 保存空数据
					adapter.notifyDataSetChanged();
				}
				break;
			case 13:// 显示总价和获取积分详情
				if (dialog != null) {
					dialog.dismiss();
				}
				// Reads totalPrice and integral from the price record; a missing key is
				// concatenated as "null". E.g. "58.00" and "6" give "总价:￥58.00" and "获取6积分".
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				String totalPrice = map.get("totalPrice");
				String integral = map.get("integral");
				price.setText("总价:￥" + totalPrice);
				getintegration.setText("获取" + integral + "积分");
				break;
			case 14://非编辑状态下 商品增加
				// Same staging as case 9; only the message code differs.
				boolean okfree = false;
				HashMap<String, String> freenum = new HashMap<String, String>();
				HashMap<String, String> freemap = (HashMap<String, String>) msg.obj;
				int positionfree = msg.arg1;
				freenum.put("id", freemap.get("id"));
				freenum.put("productId", freemap.get("productId"));
				freenum.put("productNum", freemap.get("productNum"));
				freenum.put("isSelect", freemap.get("isSelect"));
				for (int k = 0; k < listproductnum.size(); k++) {
					if (freemap.get("id").equals(
							listproductnum.get(k).get("id"))) {
						HashMap<String, String> mapfree = new HashMap<String, String>();
						mapfree.put("id", freemap.get("id"));
						mapfree.put("productId", freemap.get("productId"));
						mapfree.put("productNum", freemap.get("productNum"));
						mapfree.put("isSelect", freemap.get("isSelect"));
						listproductnum.set(k, mapfree);
						okfree = true;
						break;
					} else {
						okfree = false;
					}
				}
				if (!okfree) {
					listproductnum.add(freenum);
				}
				shopcartlistall.set(positionfree, freemap);
				adapter.notifyDataSetChanged();
				break;
			case 15:// 删除单个商品
				HashMap<String, String> postionDeletemap = (HashMap<String, String>) msg.obj;
				int arg1 = msg.arg1;
				// Drops the item from both staged lists by id before deleting it, so a later ok or
				// delete does not resend it.
				for (int i = 0; i < listselect.size(); i++) {
					if (listselect.get(i).get("id")
							.equals(postionDeletemap.get("id"))) {
						listselect.remove(listselect.get(i));
						break;
					}
				}
				for (int i = 0; i < listproductnum.size(); i++) {
					if (listproductnum.get(i).get("id")
							.equals(postionDeletemap.get("id"))) {
						listproductnum.remove(listproductnum.get(i));
						break;
					}
				}
				// Sends a delete for this one item; on success message 4 with arg1 1 reloads the
				// cart in edit layout.
				CartProducts carts = new CartProducts();
				carts.setUserId(sp.getString("userId", ""));
				List<ShoppingCarts> listshop = new ArrayList<ShoppingCarts>();
				ShoppingCarts shopcarts = new ShoppingCarts();
				shopcarts.setId(postionDeletemap.get("id"));
				shopcarts.setIsSelect(postionDeletemap.get("isSelect"));
				shopcarts.setProductId(postionDeletemap.get("productId"));
				shopcarts.setProductNum(postionDeletemap.get("productNum"));
				listshop.add(shopcarts);
				carts.setShoppingCarts(listshop);
				String cartsshop = carts.toString();
				DelteData(cartsshop);
				break;
			case 16:
				// Sent by initData when the price request reports failure; it only closes the
				// loading dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		// A new dialog replaces the previous one on each resume; the later request methods show
		// this instance.
		dialog = new ShapeLoadingDialog(getActivity());
		dialog.setLoadingText("加载数据中...");
		dialog.show();
		// One thread makes two posts in sequence: the cart list, then the cart price. Each result
		// is posted to the handler separately, so messages 0/1 and 13/16 can arrive in either
		// order relative to user actions.
		new Thread(new Runnable() {
			@Override
			public void run() {// 定义回调接口的请求，获取服务器端购物车所有的商品
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingCart.productList");// 从客户端过去的href的值，请求那个http链接
				// The token is built before userId is added, so it covers only apiId and
				// functioncode.
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);// 接口安全验证
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				String returnvalue = HttpUtils.submitPostData(map, "utf-8",
						getActivity());// 调用接口
				// 将回来的json格式的数据转换为集合，并且显示界面
				try {
					JSONObject object = new JSONObject(returnvalue);
					// A new list is assigned rather than refilling the old one, so rows from a
					// previous load are not mixed in; the handler reads the field after message 0
					// or 1.
					shopcartlist = new ArrayList<HashMap<String, String>>();
					if (shopcartlist != null && shopcartlist.size() > 0) {
						shopcartlist.clear();
					}
					// optBoolean yields false when isSuccess is missing, which takes the failure
					// path.
					if (object.optBoolean("isSuccess")) {
						JSONArray jsonArray = object.optJSONArray("record");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject json_i_object = jsonArray
									.optJSONObject(i);
							Iterator<String> keys = json_i_object.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// Every value is stored through optString, so numbers and booleans
								// become their text form, e.g. a productNum of 2 is stored as "2".
								hashmap.put(key, json_i_object.optString(key));
							}
							shopcartlist.add(hashmap);
						}
						handler.sendEmptyMessage(0);
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {// 控制捕捉异常
					e.printStackTrace();
					// A reply that is not a JSON object ends here and shows the network-check text
					// through case 1.
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
				// 初始化用户购物车商品的总价格和获取的积分数
				Map<String, String> mapprice = new HashMap<String, String>();
				mapprice.put("apiId", Setting.apiId);
				mapprice.put("functioncode", "shoppingCart.cartPrice");// 从客户端过去的href的值，请求那个http链接
				String tokenprice = SimpleTokenUtil.buildToken(mapprice,
						Setting.secret);// 接口安全验证
				mapprice.put("token", tokenprice);
				mapprice.put("userId", sp.getString("userId", ""));
				String returnprice = HttpUtils.submitPostData(mapprice,
						"utf-8", getActivity());// 调用接口
				try {
					JSONObject object = new JSONObject(returnprice);
					if (object.optBoolean("isSuccess")) {
						JSONObject jsonobject = object.optJSONObject("record");
						Iterator<String> keys = jsonobject.keys();
						HashMap<String, String> getprice = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							getprice.put(key, jsonobject.optString(key));
						}
						Message msg = Message.obtain();
						msg.obj = getprice;
						msg.what = 13;
						handler.sendMessage(msg);
					} else {
						// On failure the record is read as an array into listfalse, and message 16
						// only closes the dialog.
						JSONArray optJSONArray = object.optJSONArray("record");
						listfalse = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < optJSONArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jsonObject = optJSONArray
									.getJSONObject(i);
							Iterator<String> keys = jsonObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, jsonObject.optString(key));
							}
							listfalse.add(hashmap);
						}
						handler.sendEmptyMessage(16);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initViews() {// 初始化UI和其自身的事情
		res = getResources();
		// The "BUSER" preferences supply userId for every request and isVip for checkout.
		sp = getActivity().getSharedPreferences("BUSER", Context.MODE_PRIVATE);
		lvproduct = (MyLinearLayoutForListView) view
				.findViewById(R.id.productlist);
		rlempty = (RelativeLayout) view.findViewById(R.id.rlempty);
		// Stays hidden until a load finds no rows.
		rlempty.setVisibility(View.GONE);
		allchose = (TextView) view.findViewById(R.id.allchose);// 全选
		allchose.setOnClickListener(this);
		tvedit = (TextView) view.findViewById(R.id.tvedit);// 编辑
		tvedit.setOnClickListener(this);
		getintegration = (TextView) view.findViewById(R.id.getintegration);// 获取的积分
		price = (TextView) view.findViewById(R.id.price);// 总价格
		editnumanddelete = (RelativeLayout) view.findViewById(R.id.editnumanddelete);// 编辑状态(完成按钮和删除数量)
		submitpay = (Button) view.findViewById(R.id.submitpay);// 结算
		ok = (Button) view.findViewById(R.id.ok);
		delete = (Button) view.findViewById(R.id.delete);
		ok.setOnClickListener(this);
		delete.setOnClickListener(this);
		submitpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Leaves edit mode. With staged quantities, they are all sent in one update whose
			// reply reloads in normal layout; otherwise the rows are reset locally without a
			// request.
			isallchose = false;
			editnumanddelete.setVisibility(View.GONE);
			tvedit.setText("编辑");
			if (listproductnum.size() > 0) {// 已经编辑的切换状态
				CartProducts carts = new CartProducts();
				carts.setUserId(sp.getString("userId", ""));
				List<ShoppingCarts> listshop = new ArrayList<ShoppingCarts>();
				for (int i = 0; i < listproductnum.size(); i++) {
					ShoppingCarts shopcarts = new ShoppingCarts();
					shopcarts.setId(listproductnum.get(i).get("id"));
					shopcarts.setIsSelect(listproductnum.get(i).get("isSelect"));
					shopcarts.setProductId(listproductnum.get(i).get(
							"productId"));
					shopcarts.setProductNum(listproductnum.get(i).get(
							"productNum"));
					listshop.add(shopcarts);
				}
				// Cleared only after its entries were copied into listshop, so the request is
				// built from the values captured before clearing.
				if (listproductnum != null && listproductnum.size() > 0) {
					listproductnum.clear();
				}
				carts.setShoppingCarts(listshop);
				String cartsshop = carts.toString();
				updataNum(cartsshop);
			} else {// 还没有编辑的切换状态
				if (listselect != null && listselect.size() > 0) {
					listselect.clear();
				}
				// Writes by index into shopcartlistall, which requires that list to already hold
				// at least as many rows as shopcartlist.
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "0");
					map.put("isChose", "0");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.set(i, map);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.submitpay:// 结算提交
			// Stops at the first row whose isSelect is "1"; a row list with none leaves hasSelect
			// false.
			for (int i = 0; i < listchose.size(); i++) {
				if ("1".equals(listchose.get(i).get("isSelect"))) {
					hasSelect = true;
					break;
				} else {
					hasSelect = false;
				}
			}
			// Checkout requires at least one selected row, then isVip equal to "1", then a
			// non-empty row list, in that order.
			if (hasSelect) {
				if ("1".equals(sp.getString("isVip", ""))) {
					if (shopcartlistall.size() > 0) {
						handler.sendEmptyMessage(8);// 已经请求提交的网络请求
					} else {
						Toast.makeText(getActivity(), "购物车没有商品",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "账号还没有通过审核，请审核之后再来下单！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "购物车没有商品", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tvedit:// 点击编辑状态的改变
			// The visibility of editnumanddelete is the edit-mode flag: GONE means normal layout.
			if (editnumanddelete.getVisibility() == View.GONE) {// 切换编辑状态
				editnumanddelete.setVisibility(View.VISIBLE);
				tvedit.setText("取消");
				// Entering edit mode rebuilds rows from server data with show "1" and isChose "2";
				// staged quantities are not merged here.
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "1");
					map.put("isChose", "2");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.set(i, map);
				}
				adapter.notifyDataSetChanged();
			} else {// 编辑状态下，以前会与不会全改为没有被选中的状态
				// Cancelling edit mode clears delete ticks and restores normal rows;
				// listproductnum is left as it is, so staged quantities are still sent by a later
				// ok.
				isallchose = false;
				editnumanddelete.setVisibility(View.GONE);
				tvedit.setText("编辑");
				if (listselect != null && listselect.size() > 0) {// 编辑状态，改变顺序的集合
					listselect.clear();
				}
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "0");
					map.put("isChose", "0");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.set(i, map);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.allchose:// 全选
			Drawable yes = res.getDrawable(R.drawable.yes);
			Drawable no = res.getDrawable(R.drawable.no);
			// setCompoundDrawables uses each drawable's own bounds, so they are set to the
			// intrinsic minimum size first.
			yes.setBounds(0, 0, yes.getMinimumWidth(), yes.getMinimumHeight());
			no.setBounds(0, 0, no.getMinimumWidth(), no.getMinimumHeight());
			// Selecting all rebuilds listselect from scratch with every row and sets isChose to
			// "1", so a later delete sends the whole cart.
			if (!isallchose) {
				if (listselect.size() > 0) {// 编辑状态，改变顺序的集合
					listselect.clear();
				}
				allchose.setCompoundDrawables(yes, null, null, null);
				isallchose = true;
				// Each row is also copied into listselect with its four cart fields.
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "1");
					map.put("isChose", "1");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.set(i, map);
					HashMap<String, String> listselectmap = new HashMap<String, String>();
					listselectmap.put("id", shopcartlist.get(i).get("id"));
					listselectmap.put("productId",
							shopcartlist.get(i).get("productId"));
					listselectmap.put("productNum",
							shopcartlist.get(i).get("productNum"));
					listselectmap
							.put("isSelect", shopcartlist.get(i).get("isSelect"));
					listselect.add(listselectmap);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (listselect.size() > 0) {// 编辑状态，改变顺序的集合
					listselect.clear();
				}
				allchose.setCompoundDrawables(no, null, null, null);
				isallchose = false;
				for (int i = 0; i < shopcartlist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("show", "1");
					map.put("isChose", "2");
					Set<String> keySet = shopcartlist.get(i).keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, shopcartlist.get(i).get(key));
					}
					shopcartlistall.set(i, map);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete:// 删除
			// Nothing is sent when no row is ticked; the user gets a toast instead.
			if (listselect.size() > 0) {// 删除的时候的，需要的对应id和ischoseddelet
				if (listproductnum.size() > 0) {
					// The loop walks a copy so removing from listproductnum does not shift the
					// list being iterated; staged quantities for rows being deleted are discarded.
					List<HashMap<String, String>> listproductnumall = new ArrayList<HashMap<String, String>>();
					if (listproductnumall.size() > 0) {
						listproductnumall.clear();
					}
					listproductnumall.addAll(listproductnum);
					for (int i = 0; i < listselect.size(); i++) {
						for (int j = 0; j < listproductnumall.size(); j++) {
							if (listselect.get(i).get("id")
									.equals(listproductnumall.get(j).get("id"))) {
								listproductnum.remove(listproductnumall.get(j));
								break;
							}
						}
					}
				}
				// The select-all state is reset, but listselect is kept here; the edit-mode reload
				// after a successful delete does not touch it.
				isallchose = false;
				CartProducts carts = new CartProducts();
				carts.setUserId(sp.getString("userId", ""));
				List<ShoppingCarts> listshop = new ArrayList<ShoppingCarts>();
				// All ticked rows go into one delete request.
				for (int i = 0; i < listselect.size(); i++) {
					ShoppingCarts shopcarts = new ShoppingCarts();
					shopcarts.setId(listselect.get(i).get("id"));
					shopcarts.setIsSelect(listselect.get(i).get("isSelect"));
					shopcarts
							.setProductId(listselect.get(i).get("productId"));
					shopcarts
							.setProductNum(listselect.get(i).get("productNum"));
					listshop.add(shopcarts);
				}
				carts.setShoppingCarts(listshop);
				String cartsshop = carts.toString();
				DelteData(cartsshop);
			} else {
				Toast.makeText(getActivity(), "您还未选中商品~", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	/**
	 * 修改商品的数量
	 * 
	 * @param cartsshop
	 *            要修改数据的所有商品
	 */
	private void updataNum(final String cartsshop) {
		// Reuses the dialog created by initData. Success posts message 4 with arg1 2, which
		// reloads in normal layout; a server failure or bad reply posts message 1.
		dialog.setLoadingText("数据更新中...");
		dialog.show();
		new Thread(new Runnable() {// 子线程请求网络
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("apiId", Setting.apiId);
						map.put("functioncode", "shoppingCart.updateProduct");// 从客户端过去的href的值，请求那个http链接
						String token = SimpleTokenUtil.buildToken(map,
								Setting.secret);// 接口安全验证
						map.put("token", token);
						map.put("userId", sp.getString("userId", ""));
						map.put("cartProducts", cartsshop);
						String returnvalue = HttpUtils.submitPostData(map,
								"utf-8", getActivity());// 调用接口
						try {
							JSONObject object = new JSONObject(returnvalue);
							// optBoolean yields false when isSuccess is missing, so the server's
							// message (or "" when absent) is toasted through case 1.
							if (object.optBoolean("isSuccess")) {
								Message msg = Message.obtain();
								msg.arg1 = 2;
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								String fail = object.optString("message");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = fail;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {// 控制捕捉异常
							e.printStackTrace();
							handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
						}
					}
				}).start();
	}

	// 删除数据
	private void DelteData(final String cartdeletestr) {
		// Success posts message 4 with arg1 1, which reloads in edit layout; failures go to case 1
		// like updataNum.
		dialog.setLoadingText("删除中...");
		dialog.show();
		new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("apiId", Setting.apiId);
						map.put("functioncode", "shoppingCart.delProduct");// 从客户端过去的href的值，请求那个http链接
						String token = SimpleTokenUtil.buildToken(map,
								Setting.secret);// 接口安全验证
						map.put("token", token);
						map.put("userId", sp.getString("userId", ""));
						map.put("cartProducts", cartdeletestr);
						String returnvalue = HttpUtils.submitPostData(map,
								"utf-8", getActivity());// 调用接口
						try {
							JSONObject object = new JSONObject(returnvalue);
							// Same success check as updataNum; only arg1 differs so case 4 can
							// tell the two apart.
							if (object.optBoolean("isSuccess")) {
								Message msg = Message.obtain();
								msg.arg1 = 1;
								msg.what = 4;
								handler.sendMessage(msg);
							} else {
								String fail = object.optString("message");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = fail;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {// 控制捕捉异常
							e.printStackTrace();
							handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
						}
					}
				}).start();
	}
	/**
	 * 刷新用户信息，根据条件false为根据编辑状态刷新，true为根据非编辑状态刷新
	 */
	public void refreshData(final boolean num) {
		// Same two requests as initData, but a successful list reply goes to message 11 (normal)
		// or 5 (edit) instead of 0, and a failed one to 12.
		dialog.setLoadingText("加载数据中...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {// 定义回调接口的请求，获取服务器端购物车所有的商品
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "shoppingCart.productList");// 从客户端过去的href的值，请求那个http链接
				String token = SimpleTokenUtil.buildToken(map, Setting.secret);// 接口安全验证
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				String returnvalue = HttpUtils.submitPostData(map, "utf-8",
						getActivity());// 调用接口
				// 将回来的json格式的数据转换为集合，并且显示界面
				try {
					JSONObject object = new JSONObject(returnvalue);
					// Replaced before the success check, so on a failed reply shopcartlist is
					// empty when message 12 is handled.
					shopcartlist = new ArrayList<HashMap<String, String>>();
					if (shopcartlist != null && shopcartlist.size() > 0) {
						shopcartlist.clear();
					}
					if (object.optBoolean("isSuccess")) {
						JSONArray jsonArray = object.optJSONArray("record");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject json_i_object = jsonArray
									.optJSONObject(i);
							Iterator<String> keys = json_i_object.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashmap.put(key, json_i_object.optString(key));
							}
							shopcartlist.add(hashmap);
						}
						if (num) {//如果为true那么就是要求非编辑状态，如果false那么就是要求编辑状态
							handler.sendEmptyMessage(11);
						}else{
							handler.sendEmptyMessage(5);
						}
					} else {
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 12;
						msg.obj = fail;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {// 控制捕捉异常
					e.printStackTrace();
					handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
				}
				// 初始化用户购物车商品的总价格和获取的积分数
				Map<String, String> mapprice = new HashMap<String, String>();
				mapprice.put("apiId", Setting.apiId);
				mapprice.put("functioncode", "shoppingCart.cartPrice");// 从客户端过去的href的值，请求那个http链接
				String tokenprice = SimpleTokenUtil.buildToken(mapprice,
						Setting.secret);// 接口安全验证
				mapprice.put("token", tokenprice);
				mapprice.put("userId", sp.getString("userId", ""));
				String returnprice = HttpUtils.submitPostData(mapprice,
						"utf-8", getActivity());// 调用接口
				try {
					JSONObject object = new JSONObject(returnprice);
					if (object.optBoolean("isSuccess")) {
						JSONObject jsonobject = object.optJSONObject("record");
						Iterator<String> keys = jsonobject.keys();
						HashMap<String, String> getprice = new HashMap<String, String>();
						while (keys.hasNext()) {
							String key = keys.next();
							getprice.put(key, jsonobject.optString(key));
						}
						Message msg = Message.obtain();
						msg.obj = getprice;
						msg.what = 13;
						handler.sendMessage(msg);
					} else {
						// Unlike initData, a failed price reply here goes to case 1, which toasts
						// the message when rows exist or shows the empty state when none do.
						String fail = object.optString("message");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = fail;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
