/*
 * Shows a category list and a brand grid from which the user starts a product search. Loading runs
 * on a background thread that requests the category list, then the brand list, each signed with a
 * token, and posts the outcome to a main-thread Handler. Message 0 builds the selectable category
 * rows with a leading "全部" row, message 2 fills the brand grid, and message 1 shows a failure
 * toast. Tapping a category only records its id and moves the highlight. Tapping a brand opens the
 * product list with both ids, and a "responseReceiver" broadcast received while resumed reloads
 * everything.
 */
package com.quamevan.cuse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.ProductListActivity;
import com.quamevan.cuse.activity.SearchActivity;
import com.quamevan.cuse.adapter.SearchGridAdapter;
import com.quamevan.cuse.adapter.SearchListAdapter;
import com.quamevan.cuse.application.MyAppAplication;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.NetworkUtil;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  Description：搜索页面  */
public class SearchFragment extends Fragment {
    /**子类*/
    private List<HashMap<String,String>> producttype;
    /**品牌*/
    private List<HashMap<String,String>> brandtype;
    private View view;
    private ListView lvtype;
    private GridView gvtype;
    private List<String> listgv;
    private SearchListAdapter listadapter;
    private SearchGridAdapter adapter;
    private SearchGridAdapter adapterbrand;
    private EditText etsearch;
    /**
     * Same map object as the application's mapclick, so clearing it after a load also clears the
     * application's copy; it carries "position" (a row index as a string) and "categoryId".
     */
    private HashMap<String ,String> mapclick;
    /**
     * Row index to highlight on the next list build, parsed with Integer.valueOf; null means no
     * saved choice, so the "全部" row is highlighted.
     */
    private String positionclick;
    /**
     * Only ever set to true, on the first category tap, so inside the tap handler isclick always
     * yields "true" and !isclick always yields "false".
     */
    private boolean isclick=false;
    /**
     * Both are sent as extras to the product list; categoryId comes from the cached map in
     * initDatas and may be null there, and is then replaced by each category tap, while brandId is
     * set by each brand tap.
     */
    private String categoryId="",brandId="";
    /**
     * Rows behind the category list: index 0 is the "全部" row with an empty contentid, and index i
     * holds producttype entry i-1, each row with an "isclick" flag stored as the text "true" or
     * "false".
     */
    private List<HashMap<String,String>> truelist=new ArrayList<>();
    private ShapeLoadingDialog dialog;
    private MyAppAplication instance;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view=inflater.inflate(R.layout.fragment_search, null);
        initViews();
        // Without a connection nothing is requested and both lists stay empty until a broadcast
        // triggers a reload.
        if (NetworkUtil.isNetworkConnected(getActivity())) {
            initDatas();
        } else {
            //提示用户网络链接失败
            Toast.makeText(getActivity(), "请检查你的网络是否连接.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**注册广播*/
    @Override
    public void onResume() {
        super.onResume();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("responseReceiver");
        // Registering on every resume and unregistering on every pause limits reloads to the time
        // the fragment is in the foreground and keeps the two calls paired.
        getActivity().registerReceiver(responseReceiver, filter);
    }

    /**取消注册广播*/
    @Override
    public void onPause() {
        super.onPause();
        if (responseReceiver != null) {
            getActivity().unregisterReceiver(responseReceiver);
        }
    }

    /**
     * 初始化缓存中的数据
     */
    private void initDatas() {
        instance=MyAppAplication.getInstance();
        // The cached click state is read before the request starts, so the highlight chosen here
        // is applied when message 0 arrives.
        mapclick=instance.mapclick;
        positionclick=mapclick.get("position");
        categoryId=mapclick.get("categoryId");
        // A reload closes the dialog of a load that is still running before showing its own.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ShapeLoadingDialog(getActivity());
        dialog.show();
        //获取子类和品牌信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> maptype=new HashMap<>();
                maptype.put("apiId", Setting.apiId);
                maptype.put("functioncode","search.categoryList");
                // The token is computed over apiId and functioncode only, before the token itself
                // is put into the same map that is posted.
                String tokentype= SimpleTokenUtil.buildToken(maptype, Setting.secret);
                maptype.put("token",tokentype);
                //调用工具类提交信息请求
                String returntype= HttpUtils.submitPostData(maptype, "utf-8",getActivity());
                try {
                    JSONObject objecttype =new JSONObject(returntype);
                    // A fresh list is assigned before the success check, so a failed reload leaves
                    // producttype empty rather than holding the previous records.
                    producttype=new ArrayList<>();
                    if(objecttype.optBoolean("isSuccess")){
                        JSONArray object_i=objecttype.getJSONArray("record");
                        for(int i=0;i<object_i.length();i++){
                            HashMap<String,String> hashmap=new HashMap<>();
                            JSONObject jsonObject=object_i.getJSONObject(i);
                            // Every key of a record is copied with optString, so each value,
                            // nested or not, is stored as its string form.
                            Iterator<String> keys=jsonObject.keys();
                            while(keys.hasNext()){
                                String key=keys.next();
                                hashmap.put(key, jsonObject.optString(key));
                            }
                            producttype.add(hashmap);
                        }
                    // Sent only after every record is parsed, so the handler never sees a partly
                    // filled list.
                    handler.sendEmptyMessage(0);
                    }else{
                        String fail=objecttype.optString("message");
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=fail;
                        handler.sendMessage(msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A parse failure is reported with the same text as a lost connection, through
                    // message 1 with the text as obj.
                    handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
                }
                Map<String, String> map=new HashMap<>();
                map.put("apiId",Setting.apiId);
                map.put("functioncode", "search.brandList");
                String token = SimpleTokenUtil.buildToken(map, Setting.secret);
                map.put("token", token);
                //调用工具类提交信息请求
                String returvalue = HttpUtils.submitPostData(map, "utf-8",getActivity());
                try{
                    JSONObject objectbrand =new JSONObject(returvalue);
                    brandtype=new ArrayList<>();
                    if(objectbrand.optBoolean("isSuccess")){
                        JSONArray object_i=objectbrand.getJSONArray("record");
                        for(int i=0;i<object_i.length();i++){
                            HashMap<String,String> hashmap=new HashMap<>();
                            JSONObject jsonObject=object_i.getJSONObject(i);
                            Iterator<String> keys=jsonObject.keys();
                            while(keys.hasNext()){
                                String key=keys.next();
                                hashmap.put(key, jsonObject.optString(key));
                            }
                            brandtype.add(hashmap);
                        }
                        // Message 2 fills the brand grid; it does not close the dialog, which
                        // message 0 or 1 closes.
                        handler.sendEmptyMessage(2);
                    }else{
                        String fail=objectbrand.optString("message");
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=fail;
                        handler.sendMessage(msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * 初始化Activity中的View
     */
    private void initViews(){
        lvtype=(ListView)view.findViewById(R.id.lvtype);
        lvtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isclick=true;
              // Rebuilds all producttype.size()+1 rows in place with set, so truelist must already
              // hold that many rows from message 0. Example with three categories and position 2:
              // row 0 "全部" is false, rows 1 and 3 are false, and row 2 (producttype entry 1) is
              // true.
              for(int i=0;i<producttype.size()+1;i++){
                  HashMap<String,String> map=new HashMap<>();
                  if(position==0){
                      if(position==i){
                          map.put("contentid","");
                          map.put("vcontent","全部");
                          map.put("isclick",String.valueOf(isclick));
                          truelist.set(i,map);
                      }else{
                          map.put("contentid",producttype.get(i-1).get("contentid"));
                          map.put("vcontent", producttype.get(i-1).get("vcontent"));
                          map.put("isclick",String.valueOf(!isclick));
                          truelist.set(i,map);
                      }
                  }else{
                      if(position==i){
                          map.put("contentid", producttype.get(i - 1).get("contentid"));
                          map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                          map.put("isclick",String.valueOf(isclick));
                          truelist.set(i, map);
                      }else{
                          if(i==0){
                              map.put("contentid","");
                              map.put("vcontent","全部");
                              map.put("isclick", String.valueOf(!isclick));
                              truelist.set(i,map);
                          }else{
                              map.put("contentid", producttype.get(i - 1).get("contentid"));
                              map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                              map.put("isclick",String.valueOf(!isclick));
                              truelist.set(i,map);
                          }
                      }
                  }
              }
                listadapter.notifyDataSetChanged();
                // The tapped row's contentid becomes categoryId; tapping "全部" stores an empty
                // string, which is what the product list later receives.
                HashMap<String,String> map= (HashMap<String, String>) parent.getItemAtPosition(position);
                categoryId=map.get("contentid");
            }
        });
      gvtype=(GridView)view.findViewById(R.id.gvtype);
        gvtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,String> map= (HashMap<String, String>) parent.getItemAtPosition(position);
                // The brand id and the current categoryId are read at tap time, so choosing a
                // category first and then a brand sends both.
                brandId=map.get("contentid");
                Intent intentproductlist=new Intent(getActivity(), ProductListActivity.class);
                intentproductlist.putExtra("categoryId",categoryId);
                intentproductlist.putExtra("brandId",brandId);
                startActivity(intentproductlist);
            }
        });
        etsearch=(EditText)view.findViewById(R.id.etsearch);
        etsearch.setInputType(InputType.TYPE_NULL);//禁止软键盘弹出
        // The field works as a button: tapping it opens SearchActivity, where the actual text
        // entry happens.
        etsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentsearch=new Intent(getActivity(), SearchActivity.class);
                startActivity(intentsearch);
            }
        });

    }

    /**显示数据*/
    private Handler handler=new Handler(){
        // The Handler is created with the fragment on the main thread, so these cases run on the
        // UI thread and may touch views and adapters.
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity has no screen to show.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what){
                case 0:
                    // The dialog closes as soon as the categories arrive, because message 0 is
                    // posted before the brand request starts.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    truelist.clear();
                    // Same row layout as the tap handler, built with add after the clear. Example
                    // with positionclick "0": row 0 is true and every category row is false. With
                    // "3": row 3 is true and row 0 is false. A position outside the row range
                    // leaves every row false.
                    for(int i=0;i<producttype.size()+1;i++){
                        HashMap<String,String> map=new HashMap<>();
                        if(positionclick==null){//未点击时
                            if(i==0){
                                map.put("contentid","");
                                map.put("vcontent","全部");
                                map.put("isclick","true");
                                truelist.add(map);
                            }else {
                                map.put("contentid", producttype.get(i - 1).get("contentid"));
                                map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                                map.put("isclick", "false");
                                truelist.add(map);
                            }
                        }else{//点击按钮时
                            // Integer.valueOf throws NumberFormatException if the cached position
                            // is not a decimal integer.
                            if(Integer.valueOf(positionclick)==0){
                                if(Integer.valueOf(positionclick)==i){
                                    map.put("contentid","");
                                    map.put("vcontent","全部");
                                    map.put("isclick","true");
                                    truelist.add(map);
                                }else {
                                    map.put("contentid", producttype.get(i - 1).get("contentid"));
                                    map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                                    map.put("isclick", "false");
                                    truelist.add(map);

                                }
                            }else{
                                if(Integer.valueOf(positionclick)==i){
                                    map.put("contentid", producttype.get(i - 1).get("contentid"));
                                    map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                                    map.put("isclick", "true");
                                    truelist.add(map);
                                }else{
                                    if(i==0){
                                        map.put("contentid","");
                                        map.put("vcontent","全部");
                                        map.put("isclick", "false");
                                        truelist.add(map);
                                    }else {
                                        map.put("contentid", producttype.get(i - 1).get("contentid"));
                                        map.put("vcontent", producttype.get(i - 1).get("vcontent"));
                                        map.put("isclick", "false");
                                        truelist.add(map);
                                    }
                                }
                            }
                        }
                    }
                    // The adapter wraps truelist itself, so the in-place set calls in the tap
                    // handler show up after notifyDataSetChanged.
                    listadapter=new SearchListAdapter(getActivity(),truelist);
                    lvtype.setAdapter(listadapter);
                    // Clearing the shared map makes the cached selection apply to this one build
                    // only; a later reload finds no position and highlights "全部", and categoryId
                    // reads back as null.
                    mapclick.clear();
                    listadapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Both senders of message 1 put a String in obj, so the cast holds.
                    String failmsg=(String)msg.obj;
                    Toast.makeText(getActivity(),failmsg,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Each successful brand load replaces the grid's adapter with one over the
                    // newly parsed brandtype.
                    adapterbrand=new SearchGridAdapter(getActivity(), brandtype);
                    gvtype.setAdapter(adapterbrand);
                    adapterbrand.notifyDataSetChanged();
                    break;
            }
        }
    };

    BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if ("responseReceiver".equals(arg1.getAction())) {
                if (NetworkUtil.isNetworkConnected(getActivity())) {
                    // Each broadcast starts a new dialog and a new request thread; initDatas first
                    // dismisses any dialog still showing from an earlier load.
                    initDatas();
                } else {
                    //提示用户网络链接失败
                    Toast.makeText(getActivity(), "请检查你的网络是否连接.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
