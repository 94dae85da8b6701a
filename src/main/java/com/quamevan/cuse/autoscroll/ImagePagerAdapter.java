/*
 * Pager adapter for a banner of images held as string maps. Entries with an "adPic" key are shown
 * in bare ImageViews loaded from that path; others inflate a layout and load "picPath" resized to
 * 500 by 500. With infinite looping on, getCount reports Integer.MAX_VALUE and getPosition folds
 * each pager position back into the list. Taps are passed to the caller's Handler as messages
 * carrying the full picture URL.
 */
package com.quamevan.cuse.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter
{

	private Context context;
	private List<HashMap<String, String>> imageIdList = new ArrayList<HashMap<String, String>>();

	/**
	 * Taken once in the constructor, so getPosition uses the list length as it was at that time.
	 */
	private int size;
	private boolean isInfiniteLoop;
	private Handler mhandler;

	public ImagePagerAdapter(Context context,
			List<HashMap<String, String>> list, Handler handler)
	{
		this.context = context;
		this.imageIdList = list;
		this.size = ListUtils.getSize(list);
		mhandler = handler;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount()
	{
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils
				.getSize(imageIdList);
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position)
	{
		// Example: with 3 images and looping on, pager position 7 maps to 7 % 3 = 1; with looping
		// off, the position is used as is.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container)
	{
		ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			if (!imageIdList.get(getPosition(position)).containsKey("adPic"))
			{
				view = LayoutInflater.from(context).inflate(
						R.layout.productimage, null);
				holder.imageView = (ImageView) view.findViewById(R.id.iv);
			} else
			{
				ImageView imageView = new ImageView(context);
				view = imageView;
				holder.imageView = imageView;
			}

			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}
		// The listener is rebuilt on every bind because a recycled view arrives with a new
		// position captured by this closure.
		holder.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("TAG", "position " + position);
				// the first ad picture is not clickable
				if (getPosition(position) == 0
						&& imageIdList.get(getPosition(position)).containsKey("adPic"))
				{

				} else
				{
					// Reached for every tap except one on position 0 when that entry is an ad. The
					// message uses code 11 and carries the picPath URL as obj for the Handler's
					// owner.
					Message msg = Message.obtain();
					msg.what = 11;
					String url = Setting.image_url
							+ imageIdList.get(getPosition(position)).get("picPath");
					msg.obj = url;
					mhandler.sendMessage(msg);
				}

			}
		});

		if (imageIdList.get(getPosition(position)).containsKey("adPic"))
			Picasso.with(context)
					.load(Setting.image_url
							+ imageIdList.get(getPosition(position)).get("adPic"))
					.into(holder.imageView);
		else
			Picasso.with(context)
					.load(Setting.image_url
							+ imageIdList.get(getPosition(position)).get("picPath"))
					.resize(500, 500).into(holder.imageView);
		// FIT_XY stretches the picture to the view's bounds without keeping its aspect ratio.
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return view;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop()
	{
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop)
	{
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder
	{
		ImageView imageView;
	}

}
