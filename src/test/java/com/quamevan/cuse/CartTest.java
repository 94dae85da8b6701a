/*
 * Checks the cart tab against seeded cart rows. openCart seeds two selected rows, signs in user 1,
 * switches to the cart page and waits for the total; each test then clicks through the page and
 * checks both the labels and the cart table. The main field is set by openCart and reused, so the
 * tests can read the intents the activity starts. Each save or reload is first tried with no
 * answer and then tried again, to show the page still works after a lost reply.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.SubmitOkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart tab. */
public class CartTest extends AppTestBase {

	private MainActivity main;

	/** Two selected cart rows for the approved user: product 1 twice (60 each, 5 points each) and product 3 (80, 5 points). */
	private View openCart() {
		// The total the wait below expects comes from these rows: 2 × 60 for c1 plus 1 × 80 for c2
		// gives 200.
		table("cart").put(new JSONObject("{id:'c1',userId:'1',productId:'1',productNum:'2',isSelect:'1'}"))
				.put(new JSONObject("{id:'c2',userId:'1',productId:'3',productNum:'1',isSelect:'1'}"));
		signIn("1");
		main = start(MainActivity.class);
		click(main.getWindow().getDecorView(), R.id.shopcartrb);
		View cart = page(main, R.id.vp, 2);
		await("cart", () -> "总价:￥200".equals(text(cart, R.id.price)));
		return cart;
	}

	/**
	 * The index is a child position in the productlist view group, not a cart row id, and differs
	 * from the base class's row lookup by table, field and value.
	 */
	private View row(View cart, int index) {
		return ((ViewGroup) cart.findViewById(R.id.productlist)).getChildAt(index);
	}

	@Test
	public void selectionChangesTheTotalAndCheckout() {
		View cart = openCart();
		assertEquals(2, ((ViewGroup) cart.findViewById(R.id.productlist)).getChildCount());
		assertEquals("采集器 CJ-100", text(row(cart, 0), R.id.tvproductname));
		assertEquals("x2", text(row(cart, 0), R.id.tvnum));
		// Points come to 5 × 2 for c1 plus 5 for c2, which is 15. The checkout label shows 2
		// because it counts selected rows, not units.
		assertEquals("获取15积分", text(cart, R.id.getintegration));
		assertEquals("结算(2)", text(cart, R.id.submitpay));

		click(row(cart, 1), R.id.llchose);
		// Unselecting c2 leaves 2 × 60 = 120, and the change is written back to the table as
		// isSelect 0.
		await("total without row 2", () -> "总价:￥120".equals(text(cart, R.id.price)));
		assertEquals("0", row("cart", "id", "c2").getString("isSelect"));
		assertEquals("结算(1)", text(cart, R.id.submitpay));

		click(row(cart, 0), R.id.llchose);
		await("nothing selected", () -> "总价:￥0".equals(text(cart, R.id.price)));
		// With nothing selected, checkout stays on the page, shows a message and starts no
		// activity.
		click(cart, R.id.submitpay);
		assertEquals("购物车没有商品", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(row(cart, 0), R.id.llchose);
		await("row 1 selected", () -> "总价:￥120".equals(text(cart, R.id.price)));
		click(cart, R.id.submitpay);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(SubmitOkActivity.class.getName(), order.getComponent().getClassName());
		// A cart checkout passes integration 2 to the order screen, the same extra OrderTest uses
		// when it starts a cart order.
		assertEquals(2, order.getIntExtra("integration", 0));
	}

	@Test
	public void editModeSavesNumbersAndDeletesAll() {
		View cart = openCart();
		// a save that gets no answer leaves both rows on the screen, and they still work
		serverDown();
		click(cart, R.id.tvedit);
		click(row(cart, 0), R.id.lladd);
		click(cart, R.id.ok);
		awaitNoAnswer();
		serverUp();
		click(cart, R.id.tvedit);
		click(cart, R.id.ok);
		assertEquals(2, ((ViewGroup) cart.findViewById(R.id.productlist)).getChildCount());
		// The extra unit from the failed save is not kept: the table still holds 2 for c1, and the
		// next add below shows 3.
		assertEquals("2", row("cart", "id", "c1").getString("productNum"));

		click(cart, R.id.tvedit);
		assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.rledit).getVisibility());
		click(row(cart, 0), R.id.lladd);
		assertEquals("3", text(row(cart, 0), R.id.etnum));
		// the number dialog refuses less than one
		click(row(cart, 0), R.id.lletnum);
		View number = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		type(number, R.id.etnumber, "0");
		click(number, R.id.ok);
		assertEquals("商品数量不能低于1件", toast());
		assertEquals("3", text(row(cart, 0), R.id.etnum));
		click(number, R.id.cancel);
		// c2 already holds 1, so its minus button is refused with the same message the number
		// dialog gave.
		click(row(cart, 1), R.id.llminu);
		assertEquals("商品数量不能低于1件", toast());
		click(cart, R.id.ok);
		await("saved number", () -> "3".equals(row("cart", "id", "c1").getString("productNum")));
		// The saved 3 units of c1 raise the total to 3 × 60 + 80 = 260.
		await("new total", () -> "总价:￥260".equals(text(cart, R.id.price)));

		click(cart, R.id.tvedit);
		click(cart, R.id.delete);
		// Delete before any row is picked in edit mode only shows a message; allchose then picks
		// both rows.
		assertEquals("您还未选中商品~", toast());
		click(cart, R.id.allchose);
		click(cart, R.id.delete);
		await("empty view", () -> cart.findViewById(R.id.rlempty).getVisibility() == View.VISIBLE);
		assertEquals(0, table("cart").length());
		assertEquals("结算(0)", text(cart, R.id.submitpay));

		// coming back: a load with no answer ends with a message, a later one shows the cart again
		serverDown();
		// Pausing and resuming makes the page load the cart again, which both resumes below rely
		// on.
		controller.pause().resume();
		awaitNoAnswer();
		serverUp();
		table("cart").put(new JSONObject("{id:'c3',userId:'1',productId:'3',productNum:'1',isSelect:'1'}"));
		controller.pause().resume();
		await("the new row", () -> ((ViewGroup) cart.findViewById(R.id.productlist)).getChildCount() == 1);
		assertEquals(View.GONE, cart.findViewById(R.id.rlempty).getVisibility());
	}
}
