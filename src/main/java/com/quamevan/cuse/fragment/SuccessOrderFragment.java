/*
 * Shows the current user's orders whose orderState is "0" in a pull-to-refresh expandable list,
 * with each order as a group and its products as children. Network requests run on plain
 * background threads that parse the JSON reply into ParentDao and ChildDao objects and post a
 * message code to the Handler, which then changes the list on the main thread. A reload through
 * initData replaces all rows, while a page load through LoadData appends them. A message 3
 * carrying an order id starts GetOrderSuccess, and its success reloads from page 1. The field
 * listparent hands each parsed page from the worker thread to the Handler.
 */
package com.quamevan.cuse.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.OrderListExpandAdapter;
import com.quamevan.cuse.dao.ChildDao;
import com.quamevan.cuse.dao.OrderDao;
import com.quamevan.cuse.dao.ParentDao;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccessOrderFragment extends Fragment {
	private SharedPreferences sp;
	private PullToRefreshExpandableListView pull;
	private OrderListExpandAdapter adapter;
	private View view;
	private RelativeLayout successorder;
	/**
	 * One-based page index sent to the server: reset to 1 on pull-down and after a status update,
	 * and increased by one on each pull-up.
	 */
	private int pageNo=1;
	private int pageSize=10;
	/**
	 * The page most recently parsed by a worker thread, replaced by a new list on each fetch and
	 * read by Handler cases 0 and 2 only after the worker posts its message.
	 */
	private List<ParentDao> listparent;
	/**
	 * Backing list given to every adapter this fragment builds; all loaded pages build up here.
	 */
	private List<ParentDao> listParentDaoall=new ArrayList<ParentDao>();
	/**
	 * Message codes: 0 reload parsed, 1 failure with the text in obj, 2 next page parsed, 3 order
	 * id in obj to update, 4 update succeeded.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// A reply that arrives after the fragment has left its activity has no screen to show.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what){
			// Clearing before adding makes a reload replace the rows rather than append to them:
			// after three pages of 10 are loaded, a pull-down leaves only the 10 rows of page 1.
			case 0:
				if(listParentDaoall!=null&&listParentDaoall.size()>0){
					listParentDaoall.clear();
				}
				pull.onRefreshComplete();
				listParentDaoall.addAll(listparent);
				adapter=new OrderListExpandAdapter(getActivity(), listParentDaoall,handler);
				ExpandableListView SuccessExpandableListView=pull.getRefreshableView();
				SuccessExpandableListView.setGroupIndicator(null);
				SuccessExpandableListView.setAdapter(adapter);
				// Shows the successorder view only when the reload returned no orders at all.
				if(listparent.size()<=0){
					successorder.setVisibility(View.VISIBLE);
				}else{
					successorder.setVisibility(View.GONE);
				}
				break;
			case 1:
				pull.onRefreshComplete();
				String failmsg=(String) msg.obj;
				Toast.makeText(getActivity(), failmsg, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pull.onRefreshComplete();
				pull.onRefreshComplete();
				// The page is appended to the same list object, so notifyDataSetChanged is enough.
				// This needs the latest adapter, made by case 0 or, before any reload, by initView.
				if(listparent.size()>0){
					listParentDaoall.addAll(listparent);
					adapter.notifyDataSetChanged();
				}else{
					// On an empty page pageNo keeps its increased value, so the next pull-up asks
					// for the page after it.
					Toast.makeText(getActivity(), "到底了~", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				String orderId=(String) msg.obj;
				GetOrderSuccess(orderId);
				break;
			case 4:
				Toast.makeText(getActivity(), "收货完成", Toast.LENGTH_SHORT).show();
				// Restarting at page 1 makes the reload reach case 0, which rebuilds the list with
				// the changed order state.
				pageNo=1;
				initData();
				break;
			}
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		view=inflater.inflate(R.layout.fragment_successorder, null);
		initView();
		initData();
		return view;
	}
	/**
	 * Must run before initData, because the worker thread reads sp and the Handler uses pull,
	 * successorder and adapter.
	 */
	private void initView() {
		sp=getActivity().getSharedPreferences("BUSER",Context.MODE_PRIVATE);
		successorder=(RelativeLayout) view.findViewById(R.id.successorder);
		pull=(PullToRefreshExpandableListView) view.findViewById(R.id.pull);
		// The pull-to-refresh view shows successorder on its own whenever the adapter has no
		// groups.
		pull.setEmptyView(successorder);
		adapter=new OrderListExpandAdapter(getActivity(), listParentDaoall,handler);
		pull.getRefreshableView().setGroupIndicator(null);
		pull.getRefreshableView().setAdapter(adapter);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Pull-down starts over from page 1 through initData, so the Handler replaces the
				// rows.
				pageNo=1;
				pageSize=10;
				initData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Pull-up asks for the next page, for example going from pageNo 1 to 2 with
				// pageSize 10, and LoadData appends the result.
				pageNo=pageNo+1;
				pageSize=10;
				LoadData();
			}
		});
	}
	/**
	 * Fetches the page given by pageNo and pageSize on a new thread and posts 0 on success or 1 on
	 * failure.
	 */
	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.orderList");
				// The token is computed while the map holds only apiId and functioncode, so the
				// entries added after it are not part of its input.
				String token=SimpleTokenUtil.buildToken(map,Setting.secret);
				map.put("token", token);
				// Reads the user id saved in the "BUSER" preferences, sending an empty string if
				// none is stored.
				map.put("orderUserId", sp.getString("userId", ""));
				map.put("orderState", "0");
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue=HttpUtils.submitPostData(map, "utf-8", getActivity());
				try {
					// A parse failure posts 1 with the network message.
					JSONObject object=new JSONObject(returnValue);
					// optBoolean yields false when isSuccess is absent, so such a reply takes the
					// failure branch, and optString then gives an empty message if "message" is
					// also absent.
					boolean b=object.optBoolean("isSuccess");
					if(b==true){
						JSONArray optJSONArray=object.optJSONArray("record");
						// A new list is assigned for every reply, so the Handler reads either this
						// full page or, before this fetch, the one before it.
						listparent=new ArrayList<ParentDao>();
						// Each record becomes one group, and its orderProductList entries become
						// that group's children in the same order.
						for(int i=0;i<optJSONArray.length();i++){
							OrderDao orderDao=new OrderDao();
							ParentDao parentDao=new ParentDao();
							JSONObject objct_i=optJSONArray.optJSONObject(i);
							String orderCode=objct_i.optString("orderCode");
							String orderDate=objct_i.optString("orderDate");
							String orderStatus=objct_i.optString("orderStatus");
							String orderId=objct_i.optString("id");
							parentDao.setOrderCode(orderCode);
							parentDao.setOrderDate(orderDate);
							parentDao.setOrderStatus(orderStatus);
							parentDao.setId(orderId);
							JSONArray optJSONArray_i=objct_i.optJSONArray("orderProductList");
							List<ChildDao> listchid=new ArrayList<ChildDao>();
							for(int j=0;j<optJSONArray_i.length();j++){
								JSONObject optJSONObject_i=optJSONArray_i.optJSONObject(j);
								ChildDao childDao=new ChildDao();
								String productId=optJSONObject_i.optString("productId");
								String productName=optJSONObject_i.optString("productName");
								String productNum=optJSONObject_i.optString("productNum");
								String productPic=optJSONObject_i.optString("productPic");
								String salePrice=optJSONObject_i.optString("salePrice");
								childDao.setProductId(productId);
								childDao.setProductName(productName);
								childDao.setProductNum(productNum);
								childDao.setProductPic(productPic);
								childDao.setSalePrice(salePrice);
								listchid.add(childDao);
							}
							parentDao.setListchid(listchid);
							listparent.add(parentDao);
						}
						handler.sendEmptyMessage(0);
					}else{
						String fail=object.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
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
	 * Sends the same request as initData for the current pageNo, but posts 2 so the Handler
	 * appends rows instead of replacing them.
	 */
	public void LoadData() {
		new Thread(new Runnable() {
			// Reassigned for every order, so each ParentDao keeps its own child list.
			private List<ChildDao> listchild;

			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.orderList");
				String token=SimpleTokenUtil.buildToken(map,Setting.secret);
				map.put("token", token);
				map.put("orderUserId", sp.getString("userId", ""));
				map.put("orderState", "0");
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue=HttpUtils.submitPostData(map, "utf-8", getActivity());
				try {
					JSONObject object=new JSONObject(returnValue);
					boolean b=object.optBoolean("isSuccess");
					if(b==true){
						JSONArray optJSONArray=object.optJSONArray("record");
						listparent=new ArrayList<ParentDao>();
						for(int i=0;i<optJSONArray.length();i++){
							ParentDao parentDao=new ParentDao();
							JSONObject objct_i=optJSONArray.optJSONObject(i);
							String orderCode=objct_i.optString("orderCode");
							String orderDate=objct_i.optString("orderDate");
							String orderStatus=objct_i.optString("orderStatus");
							String orderId=objct_i.optString("id");
							parentDao.setOrderCode(orderCode);
							parentDao.setOrderDate(orderDate);
							parentDao.setOrderStatus(orderStatus);
							parentDao.setId(orderId);
							JSONArray optJSONArray_i=objct_i.optJSONArray("orderProductList");
							listchild=new ArrayList<ChildDao>();
							for(int j=0;j<optJSONArray_i.length();j++){
								JSONObject optJSONObject_i=optJSONArray_i.optJSONObject(j);
								ChildDao childDao=new ChildDao();
								String productId=optJSONObject_i.optString("productId");
								String productName=optJSONObject_i.optString("productName");
								String productNum=optJSONObject_i.optString("productNum");
								String productPic=optJSONObject_i.optString("productPic");
								String salePrice=optJSONObject_i.optString("salePrice");
								childDao.setProductId(productId);
								childDao.setProductName(productName);
								childDao.setProductNum(productNum);
								childDao.setProductPic(productPic);
								childDao.setSalePrice(salePrice);
								listchild.add(childDao);
							}
							parentDao.setListchid(listchild);
							listparent.add(parentDao);
						}
						handler.sendEmptyMessage(2);
					}else{
						String fail=object.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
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
	 * Asks the server to update the given order with operateType "3" for the stored user, then
	 * posts 4 on success or 1 with the server or network message.
	 */
	public void GetOrderSuccess(final String orderId){
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("apiId", Setting.apiId);
				map.put("functioncode", "onlineOrder.updateOrderStatus");
				// As in initData, the token covers only apiId and functioncode, since userId,
				// operateType and orderId are added after it is built.
				String token=SimpleTokenUtil.buildToken(map,Setting.secret);
				map.put("token", token);
				map.put("userId", sp.getString("userId", ""));
				map.put("operateType", "3");
				map.put("orderId", orderId);
				// Runs on the worker thread; the reply is parsed below and any JSONException
				// becomes message 1.
				String returnValue=HttpUtils.submitPostData(map, "utf-8", getActivity());
				try {
					JSONObject object=new JSONObject(returnValue);
					boolean b=object.optBoolean("isSuccess");
					if(b==true){
						handler.sendEmptyMessage(4);
					}else{
						String fail=object.optString("message");
						Message msg=Message.obtain();
						msg.what=1;
						msg.obj=fail;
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
