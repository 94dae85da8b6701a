/*
 * Checks the me tab of MainActivity, the favourites screen and the points centre with its exchange
 * records, all for user 1. Each test first loads a screen with the server cut off and waits for
 * the no-answer outcome. It then brings the server back and checks that the same screen loads and
 * acts on the seeded data. Entries are tested by clicking them and reading the next intent from
 * the starting activity's shadow. The favourites test also drives the main looper one task at a
 * time, so a reply can be held back while the favorites table is checked.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.activity.CollectionActivity;
import com.quamevan.cuse.activity.IntegrationActivtiy;
import com.quamevan.cuse.activity.IntegrationDActivtiy;
import com.quamevan.cuse.activity.LogistActivity;
import com.quamevan.cuse.activity.LoginActivity;
import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.MyOrder;
import com.quamevan.cuse.activity.ProductDetailActivity;
import com.quamevan.cuse.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab, favourites and the points centre. */
public class MeTest extends AppTestBase {

	/**
	 * Clicks an entry and returns the intent it started, or null if it started none.
	 */
	private Intent opened(MainActivity main, View me, int entry) {
		click(me, entry);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void meTabShowsTheUserAndOpensEachEntry() {
		signIn("1");
		// before any report has arrived, the points entry still opens the points centre
		serverDown();
		MainActivity early = start(MainActivity.class);
		click(early.getWindow().getDecorView(), R.id.merb);
		awaitNoAnswer();
		// The activity started while the server was down is used here, to show the entry works
		// without the report.
		assertEquals(IntegrationActivtiy.class.getName(), opened(early, page(early, R.id.vp, 3), R.id.lljf).getComponent().getClassName());
		serverUp();

		MainActivity main = start(MainActivity.class);
		click(main.getWindow().getDecorView(), R.id.merb);
		View me = page(main, R.id.vp, 3);
		assertEquals("138****5678", text(me, R.id.phone));
		await("report", () -> "500".equals(text(me, R.id.jifennum)) && "2".equals(text(me, R.id.collectionnum)));

		Intent points = opened(main, me, R.id.lljf);
		assertEquals(IntegrationActivtiy.class.getName(), points.getComponent().getClassName());
		// The intent carries the report's point total of 500, so the points centre is given the
		// total it shows.
		assertEquals("500", points.getStringExtra("totalIntegral"));
		assertEquals(CollectionActivity.class.getName(), opened(main, me, R.id.llcollection).getComponent().getClassName());
		// The myorder and goodsloading extras choose which order list MyOrder opens on.
		assertEquals("myorder", opened(main, me, R.id.myorder).getStringExtra("order"));
		Intent waiting = opened(main, me, R.id.goodsloading);
		assertEquals(MyOrder.class.getName(), waiting.getComponent().getClassName());
		assertEquals("goodsloading", waiting.getStringExtra("order"));
		assertEquals(LogistActivity.class.getName(), opened(main, me, R.id.logistics).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), opened(main, me, R.id.setting).getComponent().getClassName());
		click(me, R.id.payloading);
		assertEquals("期待中...", toast());

		click(me, R.id.connection);
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打电话？", shadowOf(call).getMessage().toString());
		// Only the dialog's positive button places the call.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:12300000000", dial.getDataString());

		click(me, R.id.outlogin);
		assertEquals("注销成功", toast());
		// Logging out removes the stored user id, opens login and finishes the main screen.
		assertFalse(prefs().contains("userId"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void favouritesListRemoveAndOpen() throws InterruptedException {
		signIn("1");
		serverDown();
		start(CollectionActivity.class);
		awaitNoAnswer();
		serverUp();
		CollectionActivity favourites = start(CollectionActivity.class);
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.pullcollection)).getRefreshableView();
		// The adapter is set only once the favourites have loaded.
		await("favourites", () -> list.getAdapter() != null);
		assertEquals("采集器 CJ-300", text(rowView(list, position(list, "productId", "3")), R.id.tvproductname));

		clickRow(list, position(list, "productId", "3"));
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("productId"));

		serverDown();
		click(rowView(list, position(list, "productId", "1")), R.id.llivcollection);
		awaitNoAnswer();
		serverUp();
		// the removal is answered, but the reload after it is not
		ShadowToast.reset();
		// performClick is called directly instead of through the click helper, so no queued work
		// runs yet.
		rowView(list, position(list, "productId", "1")).findViewById(R.id.llivcollection).performClick();
		// Running single tasks until the progress dialog shows sends the removal but stops before
		// its reply is handled.
		while (!ShadowDialog.getLatestDialog().isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// the removal is sent; its reply waits on the main thread while the stand-in is cut off
		for (long end = System.currentTimeMillis() + 10000; table("favorites").length() != 1; Thread.sleep(20)) {
			assertTrue("removal timed out", System.currentTimeMillis() < end);
		}
		// With the server cut off, the held reply is handled and the list reload it starts gets no
		// answer.
		serverDown();
		awaitNoAnswer();
		assertEquals("3", table("favorites").getJSONObject(0).getString("productId"));
		serverUp();
		click(rowView(list, position(list, "productId", "3")), R.id.llivcollection);
		awaitToast("取消收藏");
		await("empty list", () -> shown(list) == 0);
	}

	@Test
	public void pointsCentreShowsTotalMallEarnedRowsAndRecords() {
		signIn("1");
		IntegrationActivtiy centre = start(IntegrationActivtiy.class,
				new Intent(context(), IntegrationActivtiy.class).putExtra("totalIntegral", "500"));
		View root = centre.getWindow().getDecorView();
		ListView mall = (ListView) centre.findViewById(R.id.lvmall);
		ListView earned = (ListView) centre.findViewById(R.id.lvget);
		await("mall and earned rows", () -> mall.getAdapter() != null && earned.getAdapter() != null);
		assertEquals("500", text(root, R.id.totalintegral));
		// The centre shows three mall products and three earned rows, one for each vstate: 1 is
		// credited and shows its order code, 0 waits for delivery, and 2 has lapsed.
		assertEquals(3, mall.getCount());
		assertEquals("200积分", text(rowView(mall, 0), R.id.tvintegration));
		assertEquals(3, earned.getCount());
		View credited = rowView(earned, position(earned, "vstate", "1"));
		assertEquals(View.VISIBLE, credited.findViewById(R.id.orderidcenter).getVisibility());
		assertEquals("订单编号:CU20260001", text(credited, R.id.orderidcenter));
		assertEquals("订单确认到货后入账", text(rowView(earned, position(earned, "vstate", "0")), R.id.tvintegrationstate));
		assertEquals("已失效", text(rowView(earned, position(earned, "vstate", "2")), R.id.tvintegrationstate));

		click(root, R.id.llduihuan);
		Intent records = shadowOf(centre).getNextStartedActivity();
		assertEquals(IntegrationDActivtiy.class.getName(), records.getComponent().getClassName());
		// the first page gets no answer; a pull-up then still lists the next page
		serverDown();
		IntegrationDActivtiy failed = start(IntegrationDActivtiy.class, records);
		awaitNoAnswer();
		serverUp();
		PullToRefreshListView failedPull = (PullToRefreshListView) failed.findViewById(R.id.pulld);
		// After the failed first page, a pull-up lists page 2 alone, which holds 2 of the 12
		// records.
		pullUp(failedPull);
		await("page 2 alone", () -> shown(failedPull.getRefreshableView()) == 2);
		serverDown();
		pullUp(failedPull);
		awaitNoAnswer();
		assertFalse(failedPull.isRefreshing());
		serverUp();

		IntegrationDActivtiy recordList = start(IntegrationDActivtiy.class, records);
		PullToRefreshListView pull = (PullToRefreshListView) recordList.findViewById(R.id.pulld);
		ListView rows = pull.getRefreshableView();
		await("first page of records", () -> shown(rows) > 0);
		// A fresh screen shows 10 records on page 1 and 12 after the second page.
		assertEquals(10, shown(rows));
		pullUp(pull);
		await("second page", () -> shown(rows) == 12);
	}
}
