package com.quamevan.cuse.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on to the next page by itself every interval while auto-scroll is on.
 * With cycle on it goes from the last page back to the first; otherwise it stops at the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private boolean cycle = true;
	private int slideBorderMode;
	private boolean running;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (running) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		stopAutoScroll();
		running = true;
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		running = false;
		handler.removeCallbacks(next);
	}

	/** The time between two pages, in milliseconds. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/** Kept for callers that set how a swipe at the border is handled; 0 is the default. */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		if (nextItem < count) {
			setCurrentItem(nextItem, true);
		} else if (cycle) {
			setCurrentItem(0, false);
		}
	}
}
