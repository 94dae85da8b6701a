/*
 * Renders shopping-cart rows for a LinearLayoutBaseAdapter, each built from a string map, and
 * turns every user action into a Message for the Handler supplied at construction. It never edits
 * the list itself. A row switches between a normal panel and an edit panel according to its show
 * key, and its check icon follows isSelect in normal mode and isChose in edit mode. Quantity
 * changes and selection toggles each build a copy of the row's map with one key changed, then send
 * it with the row index in arg1 and a what code for that action. Applying the change is left to
 * that handler.
 */
package com.quamevan.cuse.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.cuse.R;
import com.quamevan.cuse.linearlayoutforlist.LinearLayoutBaseAdapter;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TrolleyAdapter extends LinearLayoutBaseAdapter {

	private Context mContext;

	private List<HashMap<String, String>> mlist;

	private Handler mHandler;

	public TrolleyAdapter(Context context, List<?> listdata, Handler mHandler) {
		super(context, listdata);
		mContext = context;
		// The cast is unchecked, so an element of another type only fails when a row reads it.
		mlist = (List<HashMap<String, String>>) listdata;
		this.mHandler = mHandler;
	}

	@Override
	public Object getItem(int arg0) {

		return mlist.get(arg0);
	}

	@Override
	public View getView(final int position) {

		// A new row is inflated on every call and no views are reused.
		View itemView;

		itemView = LayoutInflater.from(mContext).inflate(
				R.layout.trolley_list_item, null);

		TextView tvproductname = (TextView) itemView
				.findViewById(R.id.tvproductname);

		TextView tvnum = (TextView) itemView.findViewById(R.id.tvnum);

		TextView tvprice = (TextView) itemView.findViewById(R.id.tvprice);

		TextView tvintegration = (TextView) itemView
				.findViewById(R.id.tvintegration);

		final ImageView bg = (ImageView) itemView.findViewById(R.id.bg);

		// The overlay appears only when stock is exactly the string "0".
		if ("0".equals(mlist.get(position).get("stock"))) {

			bg.setVisibility(View.VISIBLE);
		} else {
			bg.setVisibility(View.GONE);
		}

		final TextView etnum = (TextView) itemView.findViewById(R.id.etnum);

		LinearLayout lletnum = (LinearLayout) itemView
				.findViewById(R.id.lletnum);

		LinearLayout llminu = (LinearLayout) itemView.findViewById(R.id.llminu);

		LinearLayout lladd = (LinearLayout) itemView.findViewById(R.id.lladd);

		LinearLayout llchose = (LinearLayout) itemView
				.findViewById(R.id.llchose);

		ImageView ivchose = (ImageView) itemView.findViewById(R.id.ivchose);

		ImageView ivproduct = (ImageView) itemView.findViewById(R.id.ivproduct);

		RelativeLayout noedit = (RelativeLayout) itemView
				.findViewById(R.id.noedit);

		RelativeLayout rledit = (RelativeLayout) itemView
				.findViewById(R.id.rledit);

		Button positioindelete = (Button) itemView
				.findViewById(R.id.positioindelete);

		tvproductname.setText(mlist.get(position).get("productName"));

		tvnum.setText("x" + mlist.get(position).get("productNum"));

		tvprice.setText("￥" + mlist.get(position).get("vipPrice"));

		// When isIntegral is "1", the label reads 获取N积分 ("earn N points"). Otherwise it is made
		// INVISIBLE, which, unlike GONE, keeps its space in the layout.
		if ("1".equals(mlist.get(position).get("isIntegral"))) {

			tvintegration.setVisibility(View.VISIBLE);

			tvintegration.setText("获取" + mlist.get(position).get("integral")
					+ "积分");

		} else {
			tvintegration.setVisibility(View.INVISIBLE);
		}

		Picasso.with(mContext)
				.load(Setting.image_url + mlist.get(position).get("productPic"))
				.placeholder(R.drawable.morentu).into(ivproduct);

		etnum.setText(mlist.get(position).get("productNum"));

		// 判断购物车商品处于什么状态
		if ("0".equals(mlist.get(position).get("show"))) {

			// A show value of "0" selects normal mode, where any isSelect value other than "0"
			// shows the yes icon.
			noedit.setVisibility(View.VISIBLE);

			rledit.setVisibility(View.GONE);

			if ("0".equals(mlist.get(position).get("isSelect"))) {

				ivchose.setBackgroundResource(R.drawable.no);

			} else {
				ivchose.setBackgroundResource(R.drawable.yes);
			}

		} else if ("1".equals(mlist.get(position).get("show"))) {

			// A show value of "1" selects edit mode. Any show value other than "0" or "1" leaves
			// both panels and the icon as they were inflated.
			noedit.setVisibility(View.GONE);

			rledit.setVisibility(View.VISIBLE);

			// In edit mode only "1" shows yes. The values "0" and "2", and anything else, show no.
			if ("0".equals(mlist.get(position).get("isChose"))) {

				ivchose.setBackgroundResource(R.drawable.no);
			} else if ("1".equals(mlist.get(position).get("isChose"))) {

				ivchose.setBackgroundResource(R.drawable.yes);
			} else {

				ivchose.setBackgroundResource(R.drawable.no);
			}

		}

		// Increments only while productNum + 1 stays within stock. With 4 in the cart and a stock
		// of 5, the copy carries 5 and is sent as what 9. With 5 and a stock of 5, a toast reports
		// that stock is insufficient.
		lladd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Integer
						.valueOf(mlist.get(position).get("productNum")) + 1 <= Integer
						.valueOf(mlist.get(position).get("stock"))) {
					// The row map is copied key by key, so the Message carries a new map and the
					// list's own map is not modified here.
					HashMap<String, String> addmap = new HashMap<String, String>();

					HashMap<String, String> hashMap = mlist.get(position);

					Set<String> keySet = hashMap.keySet();

					Iterator<String> i = keySet.iterator();

					while (i.hasNext()) {

						String key = i.next();

						if ("productNum".equals(key)) {
							addmap.put(
									key,
									String.valueOf(Integer.valueOf(mlist.get(position).get("productNum")) + 1));
						} else {
							addmap.put(key, hashMap.get(key));
						}

					}

					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = 9;
					msg.obj = addmap;
					mHandler.sendMessage(msg);

				} else {
					Toast.makeText(mContext, "商品库存不足", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Decrements only when the quantity is above 1. A quantity of 2 becomes 1 and is sent as
		// what 10. At 1, a toast says the quantity cannot go below one.
		llminu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Integer.valueOf(mlist.get(position).get("productNum")) > 1) {

					HashMap<String, String> minumap = new HashMap<String, String>();

					HashMap<String, String> hashMap = mlist.get(position);

					Set<String> keySet = hashMap.keySet();

					Iterator<String> i = keySet.iterator();

					while (i.hasNext()) {

						String key = i.next();

						if ("productNum".equals(key)) {
							minumap.put(
									key,
									String.valueOf(Integer.valueOf(mlist.get(position).get("productNum")) - 1));
						} else {
							minumap.put(key, hashMap.get(key));
						}

					}

					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.what = 10;
					msg.obj = minumap;
					mHandler.sendMessage(msg);
				} else {
					Toast.makeText(mContext, "商品数量不能低于1件", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// Opens a dialog where the quantity can be typed. Each tap inflates a new layout and
		// creates a new dialog.
		lletnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialogcreate = new AlertDialog.Builder(
						mContext);

				TrolleyAdapter.this.getLayoutInflater();

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.editnumpricelayout, null);

				final EditText editnum = (EditText) view
						.findViewById(R.id.etnumber);

				Button ok = (Button) view.findViewById(R.id.ok);

				Button cancel = (Button) view.findViewById(R.id.cancel);

				// The dialog is created before the button listeners so they can capture it and
				// dismiss it. setView and show come after both listeners are wired.
				final AlertDialog dialog = dialogcreate.create();

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();

					}
				});

				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Empty input just closes the dialog and sends no message.
						if ("".equals(editnum.getText().toString())
								|| editnum.getText().toString() == null) {

							dialog.dismiss();

						} else if (Integer.valueOf(editnum.getText().toString()) < 1) {

							// A zero or negative entry keeps the dialog open and shows the
							// below-one toast.
							Toast.makeText(mContext, "商品数量不能低于1件", Toast.LENGTH_SHORT).show();

						} else {

							// Past the minimum of one, the typed value is checked against stock;
							// 5 with stock 5 passes. Input that is not an integer throws
							// NumberFormatException.
							if (Integer
									.valueOf(editnum.getText().toString()) <= Integer
									.valueOf(mlist.get(position).get("stock"))) {

								dialog.dismiss();

								// The row's number is updated at once and then read back, so the
								// copy sent as what 14 holds exactly the text the row now shows.
								etnum.setText(editnum.getText().toString());

								String editnumstr = etnum.getText().toString();

								HashMap<String, String> freemap = new HashMap<String, String>();

								HashMap<String, String> hashMap = mlist
										.get(position);

								Set<String> keySet = hashMap.keySet();

								Iterator<String> i = keySet.iterator();

								while (i.hasNext()) {

									String key = i.next();

									if ("productNum".equals(key)) {
										freemap.put(key, editnumstr);
									} else {
										freemap.put(key, hashMap.get(key));
									}
								}

								Message msg = Message.obtain();
								msg.arg1 = position;
								msg.what = 14;
								msg.obj = freemap;
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(mContext, "商品库存不足",
										Toast.LENGTH_SHORT).show();

							}
						}
					}
				});

				dialog.setView(view);

				dialog.show();

			}
		});

		// Deletion sends the row's own map, not a copy, along with its index as what 15.
		positioindelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HashMap<String, String> hashMap = mlist.get(position);

				// 去删除 交给handler 在主线程操作

				Message msg = Message.obtain();
				msg.what = 15;
				msg.arg1 = position;
				msg.obj = hashMap;
				mHandler.sendMessage(msg);

			}
		});

		// In edit mode, isChose "0" or "2" becomes "1" and is sent as what 2, and "1" becomes "2"
		// and is sent as what 3. Any other value sends nothing.
		llchose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("1".equals(mlist.get(position).get("show"))) {

					if ("0".equals(mlist.get(position).get("isChose"))
							|| "2".equals(mlist.get(position).get("isChose"))) {

						HashMap<String, String> selectmap = new HashMap<String, String>();

						HashMap<String, String> hashMap = mlist.get(position);

						Set<String> keySet = hashMap.keySet();

						Iterator<String> i = keySet.iterator();

						while (i.hasNext()) {

							String key = i.next();

							if ("isChose".equals(key)) {

								selectmap.put(key, "1");

							} else {

								selectmap.put(key, hashMap.get(key));

							}
						}

						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = position;
						msg.obj = selectmap;
						mHandler.sendMessage(msg);
					} else if ("1".equals(mlist.get(position).get("isChose"))) {

						HashMap<String, String> noselectmap = new HashMap<String, String>();

						HashMap<String, String> hashMap = mlist.get(position);

						Set<String> keySet = hashMap.keySet();

						Iterator<String> i = keySet.iterator();

						while (i.hasNext()) {

							String key = i.next();

							if ("isChose".equals(key)) {

								noselectmap.put(key, "2");

							} else {

								noselectmap.put(key, hashMap.get(key));

							}
						}

						Message msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = position;
						msg.obj = noselectmap;
						mHandler.sendMessage(msg);
					}

				} else {

					if ("0".equals(mlist.get(position).get("isSelect"))) {

						HashMap<String, String> selectmap = new HashMap<String, String>();

						HashMap<String, String> hashMap = mlist.get(position);

						Set<String> keySet = hashMap.keySet();

						Iterator<String> i = keySet.iterator();

						while (i.hasNext()) {

							String key = i.next();

							if ("isSelect".equals(key)) {

								selectmap.put(key, "1");

							} else {

								selectmap.put(key, hashMap.get(key));

							}
						}

						Message msg = Message.obtain();
						msg.what = 6;
						msg.arg1 = position;
						msg.obj = selectmap;
						mHandler.sendMessage(msg);

					} else if ("1".equals(mlist.get(position).get("isSelect"))) {

						HashMap<String, String> noselectmap = new HashMap<String, String>();

						HashMap<String, String> hashMap = mlist.get(position);

						Set<String> keySet = hashMap.keySet();

						Iterator<String> i = keySet.iterator();

						while (i.hasNext()) {

							String key = i.next();

							if ("isSelect".equals(key)) {

								noselectmap.put(key, "0");

							} else {

								noselectmap.put(key, hashMap.get(key));

							}
						}

						Message msg = Message.obtain();
						msg.what = 7;
						msg.arg1 = position;
						msg.obj = noselectmap;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		return itemView;
	}
}
