/*
 * Drives the product detail activity against the test server, checking the filled views, the
 * quantity limits, the cart and favourite calls, the picture zoom and the buy-now path. Each test
 * signs a user in and starts the activity with a productId extra. open then waits until the
 * product name text is non-empty, so the checks after it see a loaded detail. The failure test
 * starts the activity directly, because with no answer the name is never filled.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.cuse.activity.ProductDetailActivity;
import com.quamevan.cuse.activity.SubmitOkActivity;
import com.quamevan.cuse.autoscroll.AutoScrollViewPager;

import org.junit.Test;

/** The product detail screen. */
public class ProductDetailTest extends AppTestBase {

	private ProductDetailActivity open(String productId) {
		Intent intent = new Intent(context(), ProductDetailActivity.class).putExtra("productId", productId);
		ProductDetailActivity detail = start(ProductDetailActivity.class, intent);
		View root = detail.getWindow().getDecorView();
		// The name view fills only when the detail answer arrives, so later clicks land on
		// controls that already have the data they read.
		await("product", () -> text(root, R.id.productname).length() > 0);
		return detail;
	}

	@Test
	public void showsTheProductAndItsControlsChangeTheStandIn() {
		signIn("1");
		ProductDetailActivity detail = open("2");
		View root = detail.getWindow().getDecorView();
		assertEquals("采集器 CJ-200", text(root, R.id.productname));
		assertEquals("￥70", text(root, R.id.tvprice));
		assertEquals("￥90", text(root, R.id.tvunprice));
		ViewGroup params = (ViewGroup) root.findViewById(R.id.forlist);
		assertEquals(2, params.getChildCount());
		assertEquals("型号", text(params.getChildAt(0), R.id.paramsname));
		assertEquals("CJ-200", text(params.getChildAt(0), R.id.paramsvalue));
		// Choosing the car type replaces the two parameter rows with a single row, and that row's
		// ivcartype image must be visible.
		click(root, R.id.tvcartype);
		assertEquals(1, params.getChildCount());
		assertEquals(View.VISIBLE, params.getChildAt(0).findViewById(R.id.ivcartype).getVisibility());

		// stock 3: plus stops there, minus stops at one
		click(root, R.id.lladd);
		click(root, R.id.lladd);
		// The number field starts at 1, so two presses of plus give 3.
		assertEquals("3", text(root, R.id.etnumber));
		click(root, R.id.lladd);
		assertEquals("库存不足", toast());
		click(root, R.id.llminus);
		click(root, R.id.llminus);
		assertEquals("1", text(root, R.id.etnumber));
		click(root, R.id.llminus);
		assertEquals("商品数量不能少于一件", toast());

		click(root, R.id.gocart);
		awaitToast("成功加入购物车");
		// The cart row at index 0 is checked for productId 2, the product this screen opened.
		assertEquals("2", table("cart").getJSONObject(0).getString("productId"));
		click(root, R.id.tvcollection);
		awaitToast("加入收藏");
		// JSON key order is not fixed, so the favourite row is accepted with its two keys in
		// either order.
		assertTrue(table("favorites").toString().contains("{\"productId\":\"2\",\"userId\":\"1\"}")
				|| table("favorites").toString().contains("{\"userId\":\"1\",\"productId\":\"2\"}"));
		// A second press for the same product is refused by the server, and the refusal shows as
		// the already-favourited toast.
		click(root, R.id.tvcollection);
		awaitToast("已经收藏过该商品");

		AutoScrollViewPager pictures = (AutoScrollViewPager) root.findViewById(R.id.view_pager);
		((View) pictures.getAdapter().instantiateItem(pictures, 0)).findViewById(R.id.iv).performClick();
		idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.llzoom).getVisibility());
		// Back while the overlay shows is expected to close it, so llzoom goes from VISIBLE to
		// GONE.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, root.findViewById(R.id.llzoom).getVisibility());
	}

	@Test
	public void controlsStaySafeWithoutTheDetail() {
		signIn("1");
		// the detail gets no answer; the controls that need it do nothing
		serverDown();
		Intent intent = new Intent(context(), ProductDetailActivity.class).putExtra("productId", "2");
		ProductDetailActivity detail = start(ProductDetailActivity.class, intent);
		awaitNoAnswer();
		View root = detail.getWindow().getDecorView();
		// Each of these controls reads the product detail, and none has arrived. The presses must
		// not throw, and paying must start no activity.
		click(root, R.id.lladd);
		click(root, R.id.tvparams);
		click(root, R.id.tvcartype);
		click(root, R.id.paying);
		assertNull(shadowOf(detail).getNextStartedActivity());
		click(root, R.id.gocart);
		awaitNoAnswer();
		click(root, R.id.tvcollection);
		awaitNoAnswer();

		// opened with no network at all, the cart and favourite controls still show how they end
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View offline = start(ProductDetailActivity.class, intent).getWindow().getDecorView();
		assertEquals("请检查你的网络是否连接.", toast());
		click(offline, R.id.gocart);
		awaitNoAnswer();
		click(offline, R.id.tvcollection);
		awaitNoAnswer();
	}

	@Test
	public void buyNowNeedsAnApprovedAccount() {
		// User 2's account is treated as not yet approved, so paying only shows the review toast
		// and opens nothing.
		signIn("2");
		View pending = open("4").getWindow().getDecorView();
		click(pending, R.id.paying);
		assertEquals("账号还没通过有审核，请审核之后再来下单！", toast());

		signIn("1");
		ProductDetailActivity detail = open("4");
		click(detail.getWindow().getDecorView(), R.id.paying);
		// For the approved user 1, paying starts SubmitOkActivity with integration 0 and
		// productNum 1, the field's starting count. The detail screen then finishes.
		Intent order = awaitStarted(detail, SubmitOkActivity.class);
		assertEquals(0, order.getIntExtra("integration", -1));
		assertEquals(1, order.getIntExtra("productNum", 0));
		assertTrue(detail.isFinishing());
		// Only one activity is started: after the order screen, the queue is empty.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
