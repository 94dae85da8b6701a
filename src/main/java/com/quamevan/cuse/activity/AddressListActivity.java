/*
 * Shows the delivery addresses of the user whose id is stored in preferences, lets a tap hand one
 * back to the caller, and lets a long press remove one. Each time the activity resumes, initData
 * posts a signed request on a worker thread, turns the JSON records into string maps in
 * addresslist and signals the main-thread handler, which builds the adapter. A long press copies
 * the row into the name, address, telphone and addressid fields, which DeleteAddress then sends
 * from another worker thread. Both threads reach the UI only through handler messages 0, 1 and 2,
 * and both read the user id from the preferences opened in initViews, so initViews must run before
 * the first load.
 */
package com.quamevan.cuse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.adapter.AddressListAdapter;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.shapedialog.ShapeLoadingDialog;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address list
 */
public class AddressListActivity extends Activity implements OnItemClickListener {
    /**
     * The list that shows addresslist; the handler makes it visible or hides it depending on the
     * load result.
     */
    private ListView lvaddress;
    /**
     * Rows of the last load, with one map per JSON record and every key copied as a string. Each
     * load replaces the whole list on the worker thread and hands it to a new adapter on message
     * 0.
     */
    private List<HashMap<String, String>> addresslist;

    /**
     * Preferences file BUSER, opened in initViews; both requests take userId from it and fall back
     * to an empty string.
     */
    private SharedPreferences sp;

    private ShapeLoadingDialog dialog;

    /**
     * Fields of the address picked by a long press. DeleteAddress reads them from its worker
     * thread, so they must be set before it starts.
     */
    private String name = "";
    private String address = "";
    private String telphone = "";
    /**
     * Sent as isValidate in the update request; the long press sets it to 1 before each delete.
     */
    private String isValidate = "0";
    private String addressid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addresslist);
        initViews();
    }

    /**
     * Loads the address list
     */
    private void initData() {
        // A new dialog is created on every load, so the handler dismisses the one from the latest
        // call.
        dialog = new ShapeLoadingDialog(this);
        dialog.setLoadingText("\u6570\u636e\u52a0\u8f7d\u4e2d...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("apiId", Setting.apiId);
                map.put("functioncode", "userDelivery.addressList");
                // The token is built while the map holds only apiId and functioncode; token and
                // userId are added after it, so they are not part of the token input.
                String token = SimpleTokenUtil.buildToken(map,Setting.secret);
                map.put("token", token);
                map.put("userId", sp.getString("userId", ""));
                // Runs on this worker thread because the post is a blocking network call; the
                // reply text is then parsed as JSON.
                String returnValue = HttpUtils.submitPostData(map, "utf-8",AddressListActivity.this);
                try {
                    JSONObject  jsonObject = new JSONObject( returnValue);
                    boolean isSuccess = jsonObject.optBoolean("isSuccess");
                    // A false or missing isSuccess sends message 1 without text, which the handler
                    // treats as an empty list.
                    if (isSuccess) {
                        JSONArray records = jsonObject.getJSONArray("record");
                        addresslist = new ArrayList<HashMap<String, String>>();
                        if (addresslist != null && addresslist.size() > 0) {
                            addresslist.clear();
                        }
                        // Each record becomes one map: for example, a record with id and name
                        // yields a map with those two keys, with values converted by optString.
                        for (int i = 0; i < records.length(); i++) {
                            HashMap<String, String> hashmap = new HashMap<String, String>();
                            JSONObject jsonObject2 = records.getJSONObject(i);
                            Iterator<String> it = jsonObject2.keys();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                hashmap.put(key, jsonObject2.optString(key));
                            }
                            addresslist.add(hashmap);
                        }
                        // The list is filled before the message is sent, so the handler never sees
                        // a half-built list.
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is handled the same way as a failed load.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on return from the edit screen
        // opened by the add button.
        initData();
    }

    /**
     * Message 0 shows the loaded list, 1 hides it after a failed load or shows the reason of a
     * failed delete, and 2 reports a successful delete.
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, the only place views are touched.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Made visible again in case an earlier failed load hid it.
                    lvaddress.setVisibility(View.VISIBLE);
                    AddressListAdapter adapter = new AddressListAdapter(
                            AddressListActivity.this, addresslist);
                    lvaddress.setAdapter(adapter);

                    break;
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A message with text comes from a failed delete, so it only shows the text
                    // and leaves the list as it is.
                    if (msg.obj != null) {
                        Toast.makeText(AddressListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Without text, the load failed, so the list is hidden and a fixed notice is
                    // shown.
                    lvaddress.setVisibility(View.INVISIBLE);
                    Toast.makeText(AddressListActivity.this, "\u6682\u65e0\u5730\u5740", Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 2:
                    // Shows a toast and reloads the list without the deleted address.
                    Toast.makeText(AddressListActivity.this, "\u5220\u9664\u6210\u529f\uff01", Toast.LENGTH_SHORT)
                            .show();
                    initData();

                    break;
            }
        }
    };
    /**
     * Read from the launching intent's extra information, 0 if absent; a value of 1 turns off
     * returning an address on tap.
     */
    private int information;

    /**
     * Sets up the views
     */
    private void initViews() {
        // Opened here before any load: onResume follows onCreate, and initData reads it.
        sp = this.getSharedPreferences("BUSER", Context.MODE_PRIVATE);
        information = getIntent().getIntExtra("information", 0);
        findViewById(R.id.llback).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        lvaddress = (ListView) findViewById(R.id.lvaddress);
        lvaddress.setOnItemClickListener(this);
        RelativeLayout addaddress = (RelativeLayout) findViewById(R.id.addaddress);
        addaddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this,
                        com.quamevan.cuse.activity.AddressEditActivity.class);
                // Tells the edit screen to create a new address; this list refreshes through
                // onResume on return.
                intent.putExtra("type", "add");
                startActivity(intent);
            }

        });
        lvaddress.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Each item is one of the maps from addresslist, so its keys match the server
                // record fields.
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                addressid = map.get("id");
                name = map.get("name");
                telphone = map.get("telphone");
                address = map.get("address");
                isValidate = "1";
                // The delete is sent right away, with no confirmation step.
                DeleteAddress();

                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
    }

    /**
     * Deletes the selected address
     */

    private void DeleteAddress() {
        // Uses the updateAddress function with isDefault 0 and the picked fields; the token again
        // covers only apiId and functioncode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("apiId", Setting.apiId);
                map.put("functioncode", "userDelivery.updateAddress");
                String token = SimpleTokenUtil.buildToken(map,Setting.secret);
                map.put("token", token);
                map.put("userId", sp.getString("userId", ""));
                map.put("address", address);
                map.put("isDefault", "0");
                map.put("name", name);
                map.put("telphone", telphone);
                map.put("isValidate", isValidate);
                map.put("id", addressid);
                String returnValue = HttpUtils.submitPostData(map, "utf-8",AddressListActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(
                            returnValue);
                    boolean isSuccess = jsonObject.optBoolean("isSuccess");
                    if (isSuccess) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // The server's message text travels in obj so the handler shows it instead
                        // of hiding the list.
                        String message = jsonObject.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure also goes to message 1, with a fixed text, so the list stays
                    // visible.
                    handler.obtainMessage(1, "请检查你的网络是否连接.").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Returns the selected address to the calling activity
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tap is ignored when information is 1. Otherwise the row's id, name, telphone and
        // address go back in a bundle under orderStr with result code 0, and the screen closes.
        if (information != 1) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("deliveryId", map.get("id"));
            b.putString("name", map.get("name"));
            b.putString("telphone", map.get("telphone"));
            b.putString("address", map.get("address"));
            intent.putExtra("orderStr", b);
            setResult(0, intent);
            finish();
        }
    }

}
