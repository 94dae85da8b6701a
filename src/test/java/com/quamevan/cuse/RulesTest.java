/*
 * Builds the payload objects, parses their toString output as JSON, and sends it through
 * HttpUtils.submitPostData without any screen. It then tests the phone and password checks, and
 * the reply when the server is stopped. The cart and order calls change the server's tables, and
 * the test reads the changed rows back.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevan.cuse.dao.CartProducts;
import com.quamevan.cuse.dao.InvoiceStr;
import com.quamevan.cuse.dao.Notes;
import com.quamevan.cuse.dao.OrderIntegrationStr;
import com.quamevan.cuse.dao.ShoppingCarts;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.HttpUtils;
import com.quamevan.cuse.util.SimpleTokenUtil;
import com.quamevan.cuse.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the screens rest on: the payload strings, input checks and a network failure. */
public class RulesTest extends AppTestBase {

	private JSONObject post(String functioncode, String secret, String... fields) throws JSONException {
		Map<String, String> map = new HashMap<>();
		map.put("apiId", Setting.apiId);
		map.put("functioncode", functioncode);
		// The token is computed before the extra fields are added, so it is built from apiId and
		// functioncode only.
		map.put("token", SimpleTokenUtil.buildToken(map, secret));
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		// The reply body is parsed as a JSON object, and callers read isSuccess from it.
		return new JSONObject(HttpUtils.submitPostData(map, "utf-8", context()));
	}

	@Test
	public void payloadStringsReadAsTheStandInReadsThem() throws Exception {
		ShoppingCarts first = new ShoppingCarts();
		first.setId("c1");
		first.setProductId("1");
		first.setProductNum("4");
		first.setIsSelect("0");
		ShoppingCarts second = new ShoppingCarts();
		second.setId("c2");
		second.setProductId("3");
		second.setProductNum("2");
		second.setIsSelect("1");
		CartProducts carts = new CartProducts();
		carts.setUserId("1");
		carts.setShoppingCarts(List.of(first, second));
		JSONObject parsed = new JSONObject(carts.toString());
		assertEquals("1", parsed.getString("userId"));
		assertEquals(2, parsed.getJSONArray("shoppingCarts").length());
		assertEquals("c2", parsed.getJSONArray("shoppingCarts").getJSONObject(1).getString("id"));

		// Seeds two rows for user 1, each with count 1. The update then sets c1 to 4 and
		// unselected, and c2 to selected, as the payload says.
		table("cart").put(new JSONObject("{id:'c1',userId:'1',productId:'1',productNum:'1',isSelect:'1'}"))
				.put(new JSONObject("{id:'c2',userId:'1',productId:'3',productNum:'1',isSelect:'0'}"));
		assertTrue(post("shoppingCart.updateProduct", Setting.secret, "userId", "1", "cartProducts", carts.toString())
				.getBoolean("isSuccess"));
		assertEquals("4", row("cart", "id", "c1").getString("productNum"));
		assertEquals("0", row("cart", "id", "c1").getString("isSelect"));
		assertEquals("1", row("cart", "id", "c2").getString("isSelect"));
		// another user's row is not touched
		assertFalse(post("shoppingCart.delProduct", Setting.secret, "userId", "2", "cartProducts", carts.toString())
				.getBoolean("isSuccess"));
		// The refused delete leaves both rows in place.
		assertEquals(2, table("cart").length());

		OrderIntegrationStr order = new OrderIntegrationStr();
		order.setDeliveryId("1");
		order.setLinkMan("张三");
		order.setLinkTel(PHONE);
		order.setLinkAddress("上海");
		order.setPayType("0");
		order.setUserId("1");
		order.setProductId("7");
		order.setProductNum("3");
		JSONObject orderRead = new JSONObject(order.toString());
		assertEquals("7", orderRead.getString("productId"));
		assertEquals("3", orderRead.getString("productNum"));
		assertEquals("上海", orderRead.getString("linkAddress"));
		assertEquals("0", orderRead.getString("payType"));

		InvoiceStr invoice = new InvoiceStr();
		invoice.setIsInvoice("1");
		invoice.setInvoiceCategory("2");
		invoice.setInvoiceType("1");
		invoice.setInvoiceHeader("");
		invoice.setVatInvoiceid("");
		Notes notes = new Notes();
		notes.setVoiceAccount("");
		notes.setVoiceAddress("");
		notes.setVoiceBank("");
		notes.setVoiceName("");
		notes.setVoiceNumber("");
		notes.setVoiceTel("");
		invoice.setNotes(notes);
		JSONObject invoiceRead = new JSONObject(invoice.toString());
		assertEquals("2", invoiceRead.getString("invoiceCategory"));
		// Six empty notes fields serialise to five commas, one for each separator.
		assertEquals(",,,,,", invoiceRead.getString("notes"));
		assertTrue(post("onlineOrder.settleOrder", Setting.secret, "userId", "1", "orderStr", order.toString(),
				"invoiceStr", invoice.toString()).getBoolean("isSuccess"));
		// Settling 3 of product 7 leaves its stock at 47, so it started at 50.
		assertEquals("47", row("products", "id", "7").getString("stock"));
	}

	@Test
	public void inputChecksAndANetworkFailure() {
		assertTrue(Utils.isMobileNO(PHONE));
		// A number starting 12 is rejected, and 1381234567 is rejected because it has only ten
		// digits.
		assertFalse(Utils.isMobileNO("12812345678"));
		assertFalse(Utils.isMobileNO("1381234567"));
		// Passwords of 6 and 12 letters or digits pass. Ones of 5 or 13 characters, or with a
		// space, fail.
		assertTrue(Utils.isPwd("abc123") && Utils.isPwd("abcdef123456"));
		assertFalse(Utils.isPwd("abc12") || Utils.isPwd("abcdef1234567") || Utils.isPwd("abc 123"));

		server.stop();
		Map<String, String> map = new HashMap<>();
		map.put("apiId", Setting.apiId);
		// With the server stopped, submitPostData gives an empty string instead of throwing.
		assertEquals("", HttpUtils.submitPostData(map, "utf-8", context()));
	}
}
