/*
 * Drives the product list activity. The first test checks paging (10 rows, 13 after one pull-up,
 * then the end toast) and narrowing the list with the brand and level popups. The second test adds
 * a row to the cart from that row's control and checks that a sold-out row is refused. pick
 * presses a popup button, clicks the option whose map holds the given key and value, and requires
 * the popup to close.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.activity.ProductListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The product list's brand and level popups, paging and cart control. */
public class ProductListTest extends AppTestBase {

	/** Opens a popup with its button and picks the row whose key holds value. */
	private void pick(ProductListActivity list, int button, String key, String value) {
		click(list.getWindow().getDecorView(), button);
		// The application shadow's latest popup is the one the button press just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.dialog_lv);
		clickRow(options, position(options, key, value));
		assertFalse(popup.isShowing());
	}

	@Test
	public void popupsNarrowTheListAndPagingEnds() {
		signIn("1");
		serverDown();
		// A first start with the server down must get through its unanswered loads; a fresh
		// activity is started once the server is back.
		start(ProductListActivity.class);
		awaitNoAnswer();
		serverUp();
		ProductListActivity list = start(ProductListActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull)).getRefreshableView();
		// pick reads the brandList and levelList fields through the popups, so both must be loaded
		// before any popup is opened.
		await("first page and popup data", () -> rows.getAdapter() != null
				&& ReflectionHelpers.getField(list, "brandList") != null && ReflectionHelpers.getField(list, "levelList") != null);
		assertEquals(10, shown(rows));

		pullUp((PullToRefreshListView) list.findViewById(R.id.pull));
		// Pages hold 10 rows, so 13 means the second page added 3. A third pull-up finds no more
		// rows and shows the end-of-list toast.
		await("page 2", () -> shown(rows) == 13);
		pullUp((PullToRefreshListView) list.findViewById(R.id.pull));
		awaitToast("到底了~");

		pick(list, R.id.btnbrand, "id", "3");
		await("brand 3", () -> shown(rows) == 4);
		assertEquals(View.VISIBLE, rowView(rows, position(rows, "id", "12")).getVisibility());

		pick(list, R.id.btnrang, "vcontent", "A级");
		await("brand 3, level A", () -> shown(rows) == 2);
		// Only the presence of products 3 and 6 matters here; the positions returned are not used.
		position(rows, "id", "3");
		position(rows, "id", "6");
	}

	@Test
	public void cartControlAddsTheRowAndStockIsChecked() {
		signIn("1");
		ProductListActivity list = start(ProductListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull);
		ListView rows = pull.getRefreshableView();
		await("first page", () -> rows.getAdapter() != null);
		// With the server down the first cart press gets no reply. The same press after serverUp
		// adds product 5.
		serverDown();
		click(rowView(rows, position(rows, "id", "5")), R.id.intoshopcart);
		awaitNoAnswer();
		serverUp();
		click(rowView(rows, position(rows, "id", "5")), R.id.intoshopcart);
		awaitToast("成功加入购物车");
		assertEquals("5", table("cart").getJSONObject(0).getString("productId"));

		pullUp(pull);
		await("page 2", () -> shown(rows) == 13);
		View soldOut = rowView(rows, position(rows, "id", "13"));
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.stockempty).getVisibility());
		click(soldOut, R.id.intoshopcart);
		awaitToast("商品库存不足");
		// The sold-out press is refused, so the cart still holds only the product 5 row.
		assertEquals(1, table("cart").length());
	}
}
