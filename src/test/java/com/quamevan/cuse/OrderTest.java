/*
 * Places orders through SubmitOkActivity in the three ways it is reached, then checks the orders,
 * cart, products, users and earned tables. The integration extra picks the kind of order: 2 for a
 * cart checkout and 1 for a points exchange from the mall, while buy now is started by the product
 * screen itself. orderScreen starts the screen and waits for the default address to show. Each
 * submit is first tried with the server cut off and then again once it is back. lastOrder reads
 * the newest order.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quamevan.cuse.activity.IntegrationActivtiy;
import com.quamevan.cuse.activity.IntegrationDActivtiy;
import com.quamevan.cuse.activity.MyOrder;
import com.quamevan.cuse.activity.ProductDetailActivity;
import com.quamevan.cuse.activity.SubmitOkActivity;
import com.quamevan.cuse.activity.ZinvoiceActivity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** A cart order, buy now and a points exchange, through the order screen. */
public class OrderTest extends AppTestBase {

	/**
	 * Placed orders are appended, so the last entry is the one just placed.
	 */
	private JSONObject lastOrder() {
		JSONArray orders = table("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	private SubmitOkActivity orderScreen(Intent intent) {
		SubmitOkActivity submit = start(SubmitOkActivity.class, intent);
		await("default address", () -> "张三".equals(text(submit.getWindow().getDecorView(), R.id.name)));
		return submit;
	}

	@Test
	public void cartOrderNeedsAHeaderForAPaperInvoice() {
		// ten older earned rows: the new order's points still show on the points centre's first page
		for (int i = 0; i < 10; i++) {
			// These are ten credited rows for user 1 with no order id. The lookup by orderCode at
			// the end checks that the new order's row still appears on the centre's first page.
			table("earned").put(new JSONObject("{userId:'1',orderId:'',orderCode:'CU1900" + i + "',integral:'1',vstate:'1'}"));
		}
		// c3 is not selected, so only c1 and c2 are ordered: 2 × 60 + 80 = 200.
		table("cart").put(new JSONObject("{id:'c1',userId:'1',productId:'1',productNum:'2',isSelect:'1'}"))
				.put(new JSONObject("{id:'c2',userId:'1',productId:'3',productNum:'1',isSelect:'1'}"))
				.put(new JSONObject("{id:'c3',userId:'1',productId:'5',productNum:'1',isSelect:'0'}"));
		signIn("1");
		serverDown();
		start(SubmitOkActivity.class, new Intent(context(), SubmitOkActivity.class).putExtra("integration", 2));
		awaitNoAnswer();
		serverUp();
		SubmitOkActivity submit = orderScreen(new Intent(context(), SubmitOkActivity.class).putExtra("integration", 2));
		View root = submit.getWindow().getDecorView();
		await("products and total", () -> "总价:￥200".equals(text(root, R.id.totalprice)));
		assertEquals("上海市浦东新区张江路1号", text(root, R.id.address));
		click(root, R.id.zinvoice);
		// Choosing the VAT invoice fills in the user's default one.
		await("default VAT invoice", () -> "张三汽配有限公司".equals(text(root, R.id.tvzinvoiceadd)));

		click(root, R.id.nomalinvoice);
		click(root, R.id.submitpay);
		// A paper invoice is refused until a header is typed.
		assertEquals("请填写完整的发票抬头", toast());
		type(root, R.id.inputheadinvoice, "张三汽配");
		serverDown();
		click(root, R.id.submitpay);
		awaitNoAnswer();
		serverUp();
		click(root, R.id.submitpay);
		awaitStarted(submit, MyOrder.class);
		assertEquals("下单成功！", toast());

		JSONObject order = lastOrder();
		assertEquals("1", order.getString("orderStatus"));
		assertEquals(2, order.getJSONArray("products").length());
		assertEquals("张三汽配", order.getJSONObject("invoice").getString("invoiceHeader"));
		// Category 1 marks the paper invoice chosen with nomalinvoice.
		assertEquals("1", order.getJSONObject("invoice").getString("invoiceCategory"));
		// The ordered rows leave the cart, and only the unselected c3 stays.
		assertEquals(1, table("cart").length());
		assertEquals("c3", table("cart").getJSONObject(0).getString("id"));
		// Product 1's stock reads 48 after the two units are ordered.
		assertEquals("48", row("products", "id", "1").getString("stock"));

		IntegrationActivtiy centre = start(IntegrationActivtiy.class,
				new Intent(context(), IntegrationActivtiy.class).putExtra("totalIntegral", "500"));
		ListView earned = (ListView) centre.findViewById(R.id.lvget);
		await("earned rows", () -> earned.getAdapter() != null);
		View pending = rowView(earned, position(earned, "orderCode", order.getString("orderCode")));
		assertEquals("订单确认到货后入账", text(pending, R.id.tvintegrationstate));
		// The pending row shows the order's 5 × 2 + 5 = 15 points and waits for delivery.
		assertEquals("15", text(pending, R.id.tvintegrationcenter));
	}

	@Test
	public void buyNowWithAVatInvoicePickedFromTheList() {
		// no default invoice: the VAT invoice must be picked
		row("invoices", "id", "1").put("isdefault", "1");
		signIn("1");
		ProductDetailActivity detail = start(ProductDetailActivity.class,
				new Intent(context(), ProductDetailActivity.class).putExtra("productId", "4"));
		await("product", () -> "￥90".equals(text(detail.getWindow().getDecorView(), R.id.tvprice)));
		// lladd raises the quantity to 2, so the total below is 2 × 90 = 180.
		click(detail.getWindow().getDecorView(), R.id.lladd);
		click(detail.getWindow().getDecorView(), R.id.paying);
		SubmitOkActivity submit = orderScreen(awaitStarted(detail, SubmitOkActivity.class));
		View root = submit.getWindow().getDecorView();
		assertEquals("起动机 QD-10", text(root, R.id.productname));
		assertEquals("x2", text(root, R.id.productnum));
		assertEquals("总价:￥180", text(root, R.id.totalprice));

		click(root, R.id.zinvoice);
		click(root, R.id.submitpay);
		// With the VAT invoice chosen and none filled in, submit is refused.
		assertEquals("您还没有选择增值税信息", toast());

		click(root, R.id.tvzinvoiceadd);
		// The picker is started for a result. Its intent is taken from the shadow and the picker
		// is started by hand.
		Intent pickIntent = shadowOf(submit).getNextStartedActivityForResult().intent;
		ZinvoiceActivity pick = start(ZinvoiceActivity.class, pickIntent);
		ListView invoices = (ListView) pick.findViewById(R.id.lvaddress);
		await("invoices", () -> invoices.getAdapter() != null);
		clickRow(invoices, position(invoices, "id", "1"));
		// Handing the picker's result back to the order screen fills in the invoice name.
		shadowOf(submit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("张三汽配有限公司", text(root, R.id.tvzinvoiceadd));

		serverDown();
		click(root, R.id.submitpay);
		awaitNoAnswer();
		serverUp();
		click(root, R.id.submitpay);
		awaitStarted(submit, MyOrder.class);
		JSONObject order = lastOrder();
		assertEquals("4", order.getJSONArray("products").getJSONObject(0).getString("productId"));
		assertEquals("2", order.getJSONArray("products").getJSONObject(0).getString("productNum"));
		assertEquals("1", order.getJSONObject("invoice").getString("vatInvoiceid"));
		// notes joins the picked invoice's fields with commas.
		assertEquals("6222000011112222,上海市浦东新区,工商银行,张三汽配有限公司,913100001,021-12345678",
				order.getJSONObject("invoice").getString("notes"));
	}

	@Test
	public void pointsExchangeSpendsPointsOrIsRefused() {
		signIn("1");
		IntegrationActivtiy centre = start(IntegrationActivtiy.class,
				new Intent(context(), IntegrationActivtiy.class).putExtra("totalIntegral", "500"));
		ListView mall = (ListView) centre.findViewById(R.id.lvmall);
		await("mall", () -> mall.getAdapter() != null);
		clickRow(mall, position(mall, "id", "4"));
		Intent exchange = awaitStarted(centre, ProductDetailActivity.class);
		// A mall click passes integration 1, and the detail screen then shows a points price and
		// hides the cart entry.
		assertEquals(1, exchange.getIntExtra("integration", 0));
		ProductDetailActivity detail = start(ProductDetailActivity.class, exchange);
		View detailRoot = detail.getWindow().getDecorView();
		await("exchange price", () -> "积分200".equals(text(detailRoot, R.id.tvprice)));
		assertEquals(View.GONE, detailRoot.findViewById(R.id.llgoshopcart).getVisibility());

		// With 150 points, the 200-point exchange is refused with a message naming the 50 missing,
		// and the total stays at 150.
		row("users", "userId", "1").put("totalIntegral", "150");
		click(detailRoot, R.id.gointegration);
		SubmitOkActivity submit = orderScreen(awaitStarted(detail, SubmitOkActivity.class));
		View root = submit.getWindow().getDecorView();
		assertEquals("总积分:200", text(root, R.id.totalprice));
		assertEquals(View.GONE, root.findViewById(R.id.rlinvoice).getVisibility());
		click(root, R.id.submitpay);
		awaitFailure("积分不足，还差50积分");
		assertEquals("150", row("users", "userId", "1").getString("totalIntegral"));

		row("users", "userId", "1").put("totalIntegral", "500");
		serverDown();
		click(root, R.id.submitpay);
		awaitNoAnswer();
		serverUp();
		click(root, R.id.submitpay);
		// A successful exchange opens the exchange records and takes 200 points, so 500 − 200 =
		// 300.
		IntegrationDActivtiy records = start(IntegrationDActivtiy.class, awaitStarted(submit, IntegrationDActivtiy.class));
		assertEquals("300", row("users", "userId", "1").getString("totalIntegral"));
		ListView spent = ((PullToRefreshListView) records.findViewById(R.id.pulld)).getRefreshableView();
		await("exchange records", () -> shown(spent) > 0);
		View newest = rowView(spent, position(spent, "productName", "起动机 QD-10"));
		assertEquals("200积分", text(newest, R.id.tvintegration));

		// the detail screen is still open and exchanges again
		click(detailRoot, R.id.gointegration);
		// A second exchange takes another 200, leaving 100.
		SubmitOkActivity again = orderScreen(awaitStarted(detail, SubmitOkActivity.class));
		assertEquals("总积分:200", text(again.getWindow().getDecorView(), R.id.totalprice));
		click(again.getWindow().getDecorView(), R.id.submitpay);
		awaitStarted(again, IntegrationDActivtiy.class);
		assertEquals("100", row("users", "userId", "1").getString("totalIntegral"));
	}
}
