/*
 * Checks MainActivity's bottom tabs, the back key, and what happens to replies that come after the
 * screens are destroyed. TABS lists the radio buttons in pager order, and assertOnTab checks both
 * the pager's current page and that only the chosen button has the highlight colour. The last test
 * points the app at a socket that never answers, destroys the screens, and then lets the late
 * outcomes run.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.MyOrder;
import com.quamevan.cuse.settings.Setting;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's tabs, the home page's category control, and back twice to leave. */
public class MainTabsTest extends AppTestBase {

	/**
	 * Order matters: index i must be the button for pager page i, because assertOnTab compares the
	 * index with getCurrentItem.
	 */
	private static final int[] TABS = {R.id.mainrb, R.id.searchrb, R.id.shopcartrb, R.id.merb};

	private void assertOnTab(MainActivity main, int tab) {
		assertEquals(tab, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
		for (int i = 0; i < TABS.length; i++) {
			int color = ((RadioButton) main.findViewById(TABS[i])).getCurrentTextColor();
			assertEquals("tab " + i, i == tab ? Color.parseColor("#f44d00") : Color.parseColor("#666666"), color);
		}
	}

	@Test
	public void eachTabShowsItsPageAndHighlightsItself() {
		signIn("1");
		MainActivity main = start(MainActivity.class);
		// The tabs are visited out of order, so each click moves away from a different tab.
		for (int tab : new int[] {3, 1, 2, 0}) {
			click(main.getWindow().getDecorView(), TABS[tab]);
			assertOnTab(main, tab);
		}
		View home = page(main, R.id.vp, 0);
		// the control sits in the list's header, which shows once the first products are in
		await("the home list", () -> "全部分类".equals(text(home, R.id.type)));
		click(home, R.id.type);
		assertOnTab(main, 1);
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() {
		signIn("1");
		MainActivity main = start(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, returns true and only shows a message; the second
		// press finishes the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void repliesArrivingAfterLeavingAreDropped() throws Exception {
		signIn("1");
		// a server that takes the requests and answers none until the screens are gone
		try (ServerSocket silent = new ServerSocket(0)) {
			Setting.setServer("127.0.0.1:" + silent.getLocalPort());
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			ActivityController<MyOrder> orders = Robolectric.buildActivity(MyOrder.class,
					new Intent(context(), MyOrder.class).putExtra("order", "myorder")).setup();
			// Both screens are destroyed while their requests still wait; closing the socket at
			// the end of the try block then ends those requests.
			main.pause().stop().destroy();
			orders.pause().stop().destroy();
		}
		// The sleep gives the request threads time to finish, and idle runs whatever they posted
		// to the main thread. The test passes if none of it throws.
		Thread.sleep(500);
		idle();
	}
}
