package com.quamevan.cuse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jakewharton.disklrucache.DiskLruCache;
import com.quamevan.cuse.R;
import com.quamevan.cuse.activity.SettingActivity;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Product rows of the home page. The cart control posts what = 5 with the product id. Row
 * pictures are loaded here: from a memory cache, else from a disk cache in the external cache's
 * "thumb" folder (the one the settings screen measures and clears), else from the server.
 */
public class MainAdapter extends BaseAdapter {

	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private Context mContext;
	private List<HashMap<String, String>> mlist;
	private Handler mHandler;
	private PullToRefreshListView pull;
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// One memory cache, disk cache and loader pool for the process: each reload of the home page
	// makes a new adapter, which must neither open the disk cache a second time nor start more
	// threads.
	private static LruCache<String, Bitmap> memoryCache;
	private static DiskLruCache diskCache;
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	public MainAdapter(Context context, List<HashMap<String, String>> list, Handler handler,
			PullToRefreshListView pull) {
		mContext = context;
		mlist = list;
		mHandler = handler;
		this.pull = pull;
		openCaches(context);
	}

	private static synchronized void openCaches(Context context) {
		if (memoryCache != null) {
			return;
		}
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		try {
			// The folder the settings screen measures and clears.
			diskCache = DiskLruCache.open(new File(SettingActivity.getDiskCacheDir(context, "thumb")), 1, 1,
					DISK_CACHE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item, null);
		}
		TextView tvproductname = (TextView) convertView.findViewById(R.id.tvproductname);
		TextView tvprice = (TextView) convertView.findViewById(R.id.tvprice);
		TextView tvunprice = (TextView) convertView.findViewById(R.id.tvunprice);
		TextView tvtype = (TextView) convertView.findViewById(R.id.tvtype);
		ImageView ivproduct = (ImageView) convertView.findViewById(R.id.ivproduct);
		ImageView stockempty = (ImageView) convertView.findViewById(R.id.stockempty);
		LinearLayout intoshopcart = (LinearLayout) convertView.findViewById(R.id.intoshopcart);
		HashMap<String, String> row = mlist.get(position);
		tvproductname.setText(row.get("productName"));
		tvprice.setText("￥" + row.get("vipPrice"));
		tvunprice.setText("￥" + row.get("normalPrice"));
		tvunprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvtype.setText(row.get("productTag"));
		stockempty.setVisibility(Integer.valueOf(row.get("stock")) > 0 ? View.GONE : View.VISIBLE);
		intoshopcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = mlist.get(position).get("id");
				mHandler.sendMessage(msg);
			}
		});
		String url = Setting.image_url + row.get("productPic");
		// The tag lets a finished load find the row still showing this picture.
		ivproduct.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			ivproduct.setImageBitmap(bitmap);
		} else {
			ivproduct.setImageResource(R.drawable.morentu);
			loadBitmap(url);
		}
		return convertView;
	}

	private void loadBitmap(final String url) {
		tasks.add(executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = readBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ImageView imageView = (ImageView) pull.getRefreshableView().findViewWithTag(url);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}));
	}

	/** The picture from the disk cache, fetched into it first when it is not there. */
	private Bitmap readBitmap(String url) {
		if (diskCache == null) {
			return null;
		}
		String key = Md5Util.encodeString(url);
		try {
			DiskLruCache.Snapshot snapshot = diskCache.get(key);
			if (snapshot == null) {
				DiskLruCache.Editor editor = diskCache.edit(key);
				if (editor == null) {
					return null;
				}
				if (download(url, editor.newOutputStream(0))) {
					editor.commit();
				} else {
					editor.abort();
				}
				snapshot = diskCache.get(key);
			}
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			snapshot.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean download(String url, OutputStream out) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Writes the disk cache's journal, so what was loaded is found again next time. */
	public void fluchCache() {
		if (diskCache != null) {
			try {
				diskCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Cancels the picture loads that have not finished. */
	public void cancelAllTasks() {
		for (Future<?> task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}
}
