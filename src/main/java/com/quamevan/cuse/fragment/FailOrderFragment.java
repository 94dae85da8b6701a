/*
 * Shows a pull-to-refresh expandable list of the user's orders requested with orderState 1, each
 * group an order and its children the ordered products. Pull-down runs initData for page 1 and
 * pull-up runs LoadData for the next page; both call the server and parse JSON on a new thread,
 * store the orders in the shared listparent field, then post a message that handler applies to the
 * views. listParentDaoall is what the adapter shows: a full load replaces its contents, a page
 * load appends. Confirming receipt goes from message 3 through GetOrderSuccess to message 4, which
 * reloads page 1.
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

public class FailOrderFragment extends Fragment {
    private View view;
    private OrderListExpandAdapter adapter;
    private ExpandableListView failExpandableListView;
    private SharedPreferences sp;
    /**
     * Orders from the latest request only, not the whole list; written on a worker thread and read
     * by handler when that request's message arrives.
     */
    private List<ParentDao> listparent;
    private PullToRefreshExpandableListView pull;
    private RelativeLayout successorder;
    /**
     * Page the next request asks for, starting at 1; pull-up raises it before LoadData, and a
     * refused, non-JSON or empty page load lowers it back.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Backing list given to every adapter instance; it is changed in place, so the adapter sees
     * new rows after notifyDataSetChanged or a rebind.
     */
    private List<ParentDao> listParentDaoall = new ArrayList<ParentDao>();

    /**
     * Receives the workers' results so views are touched on the handler's thread: 0 full load
     * parsed, 1 failure text in obj, 2 next page parsed, 3 confirm receipt of the order id in obj,
     * 4 receipt confirmed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A reply that arrives after the fragment has left its activity has no screen to show.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Ends the refresh indicator for pull-down and for the first load alike.
                    pull.onRefreshComplete();

                    // Clearing before copying makes the shown list exactly the fetched page; e.g.
                    // 25 rows shown and 10 fetched leaves 10.
                    if (listParentDaoall != null && listParentDaoall.size() > 0) {
                        listParentDaoall.clear();
                    }
                    listParentDaoall.addAll(listparent);
                    // A new adapter is built on every full load. Message 2 only notifies the
                    // latest instance, made here or, before any full load, in initView.
                    adapter = new OrderListExpandAdapter(getActivity(), listParentDaoall, handler);
                    failExpandableListView = (ExpandableListView) pull.getRefreshableView();
                    failExpandableListView.setGroupIndicator(null);
                    failExpandableListView.setAdapter(adapter);
                    // An empty first page shows successorder, which is also the list's empty view.
                    if (listparent.size() <= 0) {
                        successorder.setVisibility(View.VISIBLE);
                    } else {
                        successorder.setVisibility(View.GONE);
                    }

                    break;
                case 1:
                    pull.onRefreshComplete();

                    String failmsg = (String) msg.obj;
                    Toast.makeText(getActivity(), failmsg, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    pull.onRefreshComplete();
                    // A non-empty page goes after the rows already shown; e.g. 10 shown plus 7
                    // fetched gives 17, and the current adapter is told to redraw.
                    if (listparent.size() > 0) {
                        listParentDaoall.addAll(listparent);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The next pull-up asks for this page again instead of one past the end.
                        pageNo -= 1;
                        Toast.makeText(getActivity(), "到底了~", Toast.LENGTH_SHORT).show();

                    }
                    break;
                // Not posted by the methods here; the adapter, which is given this handler, is its
                // other holder, and obj must be the order id String.
                case 3: //确认收货
                    String orderId = (String) msg.obj;
                    GetOrderSuccess(orderId);
                    break;
                case 4:
                    Toast.makeText(getActivity(), "收货完成", Toast.LENGTH_SHORT).show();
                    // Paging restarts so the whole list is fetched again after the status update.
                    pageNo = 1;
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fail, null);
        // initView must run first: the worker in initData reads sp, and the handler needs pull,
        // successorder and adapter.
        initView();
        initData();
        return view;
    }

    /**
     * Wires the pull view, an adapter over the still-empty listParentDaoall and the refresh
     * listener, so the empty view shows until the first load arrives.
     */
    private void initView() {
        // The userId used by every request below is read from this file.
        sp = getActivity().getSharedPreferences("BUSER", Context.MODE_PRIVATE);

        successorder = (RelativeLayout) view.findViewById(R.id.successorder);
        pull = (PullToRefreshExpandableListView) view.findViewById(R.id.pull);
        pull.setEmptyView(successorder);
        failExpandableListView = (ExpandableListView) pull.getRefreshableView();
        failExpandableListView.setGroupIndicator(null);
        adapter = new OrderListExpandAdapter(getActivity(), listParentDaoall, handler);
        failExpandableListView.setAdapter(adapter);
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Pull-down restarts at page 1 with 10 rows, and message 0 then replaces the list.
                pageNo = 1;
                pageSize = 10;
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Raised before LoadData reads it; e.g. from 2 to 3, and back to 2 if page 3 fails
                // or comes back empty.
                pageNo += 1;
                pageSize = 10;
                LoadData();
            }

        });
    }


    /**
     * Fetches page pageNo and posts 0 with the parsed orders, or 1 with the server's message or,
     * when the reply is not JSON, the network message.
     */
    private void initData() {
        new Thread(new Runnable() {
            private List<ChildDao> listchild;

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("apiId", Setting.apiId);
                map.put("functioncode", "onlineOrder.orderList");
                // The token is built while the map holds only apiId and functioncode, so the user
                // and paging entries put afterwards are not part of it.
                String token = SimpleTokenUtil.buildToken(map, Setting.secret);
                map.put("token", token);
                // A missing userId is sent as an empty string.
                map.put("orderUserId", sp.getString("userId", ""));
                map.put("orderState", "1");
                map.put("pageNo", String.valueOf(pageNo));
                map.put("pageSize", String.valueOf(pageSize));
                // The request runs on this worker thread, never on the main one.
                String returnValue = HttpUtils.submitPostData(map, "utf-8", getActivity());
                try {
                    // A reply that is not JSON throws here and ends in the catch below.
                    JSONObject object = new JSONObject(returnValue);
                    // optBoolean gives false for a missing isSuccess, so such replies take the
                    // failure branch.
                    boolean isSuccess = object.optBoolean("isSuccess");
                    if (isSuccess) {
                        JSONArray optJSONArray = object.optJSONArray("record");
                        // A new list each run; an empty record array gives an empty list, which
                        // message 0 shows as the empty view.
                        listparent = new ArrayList<ParentDao>();
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            ParentDao parent = new ParentDao();
                            JSONObject objct_i = optJSONArray.optJSONObject(i);
                            // optString gives an empty string for a missing key, so absent order
                            // fields become empty text, not null.
                            String orderCode = objct_i.optString("orderCode");
                            String orderDate = objct_i.optString("orderDate");
                            String orderStatus = objct_i.optString("orderStatus");
                            String orderId = objct_i.optString("id");
                            parent.setOrderCode(orderCode);
                            parent.setOrderDate(orderDate);
                            parent.setOrderStatus(orderStatus);
                            parent.setId(orderId);

                            JSONArray optJSONArray_i = objct_i.optJSONArray("orderProductList");
                            // listchild is a field of this Runnable, but it is re-created for each
                            // order, so no two orders share a product list.
                            listchild = new ArrayList<ChildDao>();
                            for (int j = 0; j < optJSONArray_i.length(); j++) {
                                JSONObject optJSONObject_i = optJSONArray_i.optJSONObject(j);
                                ChildDao child = new ChildDao();
                                child.setProductId(optJSONObject_i.optString("productId"));
                                child.setProductName(optJSONObject_i.optString("productName"));
                                child.setProductNum(optJSONObject_i.optString("productNum"));
                                child.setProductPic(optJSONObject_i.optString("productPic"));
                                child.setSalePrice(optJSONObject_i.optString("salePrice"));
                                listchild.add(child);
                            }
                            parent.setListchid(listchild);

                            listparent.add(parent);

                        }

                        // Sent only after every order in record has been parsed.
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
                    // Any JSON failure, a non-JSON reply included, is shown as the network hint.
                    handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
                }


            }
        }).start();
    }


    /**
     * Same request and parsing as initData for the current pageNo, but posts 2 so the page is
     * appended; when the server refuses or the reply is not JSON it lowers pageNo so the next
     * pull-up asks for that page again.
     */
    public void LoadData() {
        new Thread(new Runnable() {
            private List<ChildDao> listchild;

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("apiId", Setting.apiId);
                map.put("functioncode", "onlineOrder.orderList");
                // As in initData, only apiId and functioncode are in the map when the token is
                // built.
                String token = SimpleTokenUtil.buildToken(map, Setting.secret);
                map.put("token", token);
                map.put("orderUserId", sp.getString("userId", ""));
                map.put("orderState", "1");
                map.put("pageNo", String.valueOf(pageNo));
                map.put("pageSize", String.valueOf(pageSize));
                String returnValue = HttpUtils.submitPostData(map, "utf-8", getActivity());
                try {
                    JSONObject object = new JSONObject(returnValue);
                    boolean isSuccess = object.optBoolean("isSuccess");
                    if (isSuccess) {
                        JSONArray optJSONArray = object.optJSONArray("record");
                        listparent = new ArrayList<>();
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            ParentDao parent = new ParentDao();
                            JSONObject objct_i = optJSONArray.optJSONObject(i);
                            String orderCode = objct_i.optString("orderCode");
                            String orderDate = objct_i.optString("orderDate");
                            String orderStatus = objct_i.optString("orderStatus");
                            String orderId = objct_i.optString("id");
                            parent.setOrderCode(orderCode);
                            parent.setOrderDate(orderDate);
                            parent.setOrderStatus(orderStatus);
                            parent.setId(orderId);

                            JSONArray optJSONArray_i = objct_i.optJSONArray("orderProductList");
                            listchild = new ArrayList<>();
                            for (int j = 0; j < optJSONArray_i.length(); j++) {
                                JSONObject optJSONObject_i = optJSONArray_i.optJSONObject(j);
                                ChildDao child = new ChildDao();
                                child.setProductId(optJSONObject_i.optString("productId"));
                                child.setProductName(optJSONObject_i.optString("productName"));
                                child.setProductNum(optJSONObject_i.optString("productNum"));
                                child.setProductPic(optJSONObject_i.optString("productPic"));
                                child.setSalePrice(optJSONObject_i.optString("salePrice"));
                                listchild.add(child);
                            }
                            parent.setListchid(listchild);

                            listparent.add(parent);

                        }

                        // Message 2 appends the page; an empty page there lowers pageNo instead.
                        handler.sendEmptyMessage(2);
                    } else {
                        // Undoes the pull-up increment, e.g. pageNo 3 back to 2.
                        pageNo -= 1;
                        String fail = object.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = fail;
                        handler.sendMessage(msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo -= 1;
                    handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
                }


            }
        }).start();
    }


    /**
     * Posts updateOrderStatus with operateType 3 for one order; success posts 4, which reloads
     * page 1, while a refusal or non-JSON reply posts 1 with the text to show.
     */
    public void GetOrderSuccess(final String orderId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("apiId", Setting.apiId);
                map.put("functioncode", "onlineOrder.updateOrderStatus");
                String token = SimpleTokenUtil.buildToken(map, Setting.secret);
                map.put("token", token);
                // This request sends the user as userId, while the list requests use orderUserId.
                map.put("userId", sp.getString("userId", ""));
                map.put("operateType", "3");
                map.put("orderId", orderId);
                String returnValue = HttpUtils.submitPostData(map, "utf-8", getActivity());
                try {
                    JSONObject object = new JSONObject(returnValue);
                    boolean isSuccess = object.optBoolean("isSuccess");
                    if (isSuccess) {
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

            }
        }).start();

    }
}
