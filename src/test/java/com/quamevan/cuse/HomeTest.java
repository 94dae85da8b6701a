/*
 * Checks the home page of MainActivity against the seeded products, categories and banners, for
 * signed-in user 1. The first test waits for the header data, then works through the category
 * shortcut, the banner pager, search, paging by pull-up and adding a product to the cart, reading
 * the started intents from the activity's shadow. The second test cuts the server off for a reload
 * and a next page. It then trims the products and categories tables to two rows each and reloads,
 * so the header controls have nothing behind them and must start nothing.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.activity.BannerActivity;
import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.ProductListActivity;
import com.quamevan.cuse.activity.SearchActivity;
import com.quamevan.cuse.autoscroll.AutoScrollViewPager;

import org.junit.Test;

/** The home page from the stand-in, its shortcuts, banners, paging and cart control. */
public class HomeTest extends AppTestBase {

	@Test
	public void homeShowsTheStandInsDataAndItsControlsWork() {
		signIn("1");
		MainActivity main = start(MainActivity.class);
		View home = page(main, R.id.vp, 0);
		AutoScrollViewPager banners = (AutoScrollViewPager) home.findViewById(R.id.view_pager);
		await("home data", () -> banners.getAdapter() != null && "防冻液".equals(text(home, R.id.fangdong))
				&& "采集器 CJ-300".equals(text(home, R.id.tvthird)));
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals("采集器 CJ-100", text(home, R.id.tvfirst));
		assertEquals("采集器", text(home, R.id.caiji));
		assertEquals("上海市", text(home, R.id.locationtv));

		click(home, R.id.llqiji);
		Intent shortcut = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), shortcut.getComponent().getClassName());
		// The llqiji shortcut opens the product list for category 2.
		assertEquals("2", shortcut.getStringExtra("categoryId"));

		// the first ad is not clickable; a later one opens the banner page
		View first = (View) banners.getAdapter().instantiateItem(banners, 0);
		first.performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		View second = (View) banners.getAdapter().instantiateItem(banners, 1);
		assertTrue(second.performClick());
		// awaitStarted waits for the intent the banner click posted, and that intent is then used
		// to start the banner screen itself.
		BannerActivity banner = start(BannerActivity.class, awaitStarted(main, BannerActivity.class));
		click(banner.getWindow().getDecorView(), R.id.llback);
		assertTrue(banner.isFinishing());

		click(home, R.id.etsearch);
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.pull);
		ListView list = pull.getRefreshableView();
		// The first page lists 7 rows and the second adds 3, making 10. A third pull-up finds
		// nothing more and only shows the end-of-list message.
		assertEquals(7, shown(list));
		pullUp(pull);
		await("page 2", () -> shown(list) == 10);
		pullUp(pull);
		awaitToast("到底了~");

		View row = rowView(list, position(list, "id", "12"));
		assertEquals("火花塞 HH-1", text(row, R.id.tvproductname));
		serverDown();
		// The first add gets no answer. The second, with the server back, stores one unit of
		// product 12 as the cart table's first row.
		click(row, R.id.intoshopcart);
		awaitNoAnswer();
		serverUp();
		click(row, R.id.intoshopcart);
		awaitToast("成功加入购物车");
		assertEquals("12", table("cart").getJSONObject(0).getString("productId"));
		assertEquals("1", table("cart").getJSONObject(0).getString("productNum"));
	}

	@Test
	public void homeStaysUsableWithNoAnswerOrFewRecords() {
		signIn("1");
		MainActivity main = start(MainActivity.class);
		View home = page(main, R.id.vp, 0);
		await("home data", () -> "防冻液".equals(text(home, R.id.fangdong)) && "采集器 CJ-300".equals(text(home, R.id.tvthird)));
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.pull);
		ListView list = pull.getRefreshableView();
		// a reload and a next page with no answer each end with a message
		serverDown();
		pullDown(pull);
		awaitNoAnswer();
		pullUp(pull);
		awaitNoAnswer();
		// After both failures the pull view has left its refreshing state, so it can be pulled
		// again.
		assertFalse(pull.isRefreshing());

		// two products and two categories: both products are listed, and the cards, the
		// shortcuts and the list header, with nothing behind them now, open nothing
		serverUp();
		for (String name : new String[] {"products", "categories"}) {
			// Removing index 2 until the length is 2 keeps the first two rows of each table.
			while (table(name).length() > 2) {
				table(name).remove(2);
			}
		}
		pullDown(pull);
		await("the two products", () -> shown(list) == 2);
		// the categories come after the products: until they do, the first tile opens its old category
		await("the two categories", () -> {
			// Each poll clicks the tile and takes the next started intent, so an intent from a
			// poll made before the categories arrive is used up and does not reach the later
			// assert.
			click(home, R.id.llcaiji);
			return shadowOf(main).getNextStartedActivity() == null;
		});
		position(list, "id", "2");
		for (int id : new int[] {R.id.llcaiji, R.id.llqiji, R.id.llfangdong, R.id.first, R.id.second, R.id.third}) {
			click(home, id);
		}
		clickRow(list, 1);
		// One check covers all seven clicks above, because an intent started by any of them would
		// still be waiting in the queue.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
