/*
 * Checks MyOrder's two order tabs and the logistics list and detail screens against the orders
 * table, for user 1. orders picks a tab's pull-to-refresh list and waits for its first groups.
 * group and lastLine then find an order by id and open it, so the order's last product line, which
 * carries the action bar, can be clicked. addOrders appends eight more orders in one status,
 * enough to push a list onto a second page of ten. The tests cover paging, the reload after a
 * receipt is confirmed, and a list that still pages on after its first load got no answer.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.activity.LogistActivity;
import com.quamevan.cuse.activity.LogisticDetailActivity;
import com.quamevan.cuse.activity.MyOrder;
import com.quamevan.cuse.dao.ParentDao;

import org.json.JSONObject;
import org.junit.Test;

/** My orders with its two tabs, and the logistics screens. */
public class MyOrdersTest extends AppTestBase {

	/**
	 * The wait fails the test if the tab never shows an order.
	 */
	private ExpandableListView orders(MyOrder myOrder, int tab) {
		View page = page(myOrder, R.id.mVp, tab);
		ExpandableListView list = ((PullToRefreshExpandableListView) page.findViewById(R.id.pull)).getRefreshableView();
		await("orders of tab " + tab, () -> list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	/**
	 * Matches on the id held by each group's ParentDao, and fails the test when no group has it.
	 */
	private static int group(ExpandableListAdapter adapter, String orderId) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (orderId.equals(((ParentDao) adapter.getGroup(i)).getId())) {
				return i;
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	/** An order's last product line, with its action bar, as the list shows it once the user has tapped the order open. */
	private View lastLine(ExpandableListView list, String orderId) {
		int group = group(list.getExpandableListAdapter(), orderId);
		// The group's header row is clicked only when the group is collapsed, since a second click
		// would fold it shut again.
		if (!list.isGroupExpanded(group)) {
			clickRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
		}
		int last = list.getExpandableListAdapter().getChildrenCount(group) - 1;
		// The last child's flat position depends on the group being open, so it is computed after
		// the expand.
		return rowView(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, last)));
	}

	/** Eight older orders of user 1 in one status, their ids starting with prefix. */
	private void addOrders(String prefix, String status) {
		for (int i = 0; i < 8; i++) {
			// Each order has one line of product 2 at 70 and an empty logistics list, with ids
			// prefix0 to prefix7.
			table("orders").put(new JSONObject("{id:'" + prefix + i + "',orderCode:'CU19" + prefix + i + "',userId:'1',"
					+ "orderDate:'1700000000000',orderStatus:'" + status + "',"
					+ "products:[{productId:'2',productNum:'1',salePrice:'70'}],logistics:[]}"));
		}
	}

	@Test
	public void tabsListTheirOrdersPageAndConfirmReceipt() {
		// eight more completed orders, so that "all orders" has a second page
		addOrders("o", "5");
		signIn("1");
		MyOrder myOrder = start(MyOrder.class, new Intent(context(), MyOrder.class).putExtra("order", "myorder"));
		ExpandableListView all = orders(myOrder, 0);
		// Page one holds 10 orders; the second page brings the count to 12, so it adds 2.
		assertEquals(10, all.getExpandableListAdapter().getGroupCount());
		// newest first: the seeded order 4 is the newest
		assertEquals("4", ((ParentDao) all.getExpandableListAdapter().getGroup(0)).getId());
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) page(myOrder, R.id.mVp, 0).findViewById(R.id.pull);
		pullUp(pull);
		await("page 2 of all orders", () -> all.getExpandableListAdapter().getGroupCount() == 12);
		pullUp(pull);
		awaitToast("到底了~");
		click(lastLine(all, "3"), R.id.tvsuccessorder);
		awaitToast("收货完成");
		assertEquals("5", row("orders", "id", "3").getString("orderStatus"));
		// the order's pending points are credited
		assertEquals("515", row("users", "userId", "1").getString("totalIntegral"));
		// the reload starts again at page 1
		await("first page again", () -> all.getExpandableListAdapter().getGroupCount() == 10);

		MyOrder waiting = start(MyOrder.class, new Intent(context(), MyOrder.class).putExtra("order", "goodsloading"));
		ExpandableListView open = orders(waiting, 1);
		ExpandableListAdapter adapter = open.getExpandableListAdapter();
		// Two orders are waiting. Order 2's last line has no receipt button, while order 4's has
		// one.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(View.GONE, lastLine(open, "2").findViewById(R.id.tvsuccessorder).getVisibility());
		click(lastLine(open, "4"), R.id.tvsuccessorder);
		awaitToast("收货完成");
		assertEquals("5", row("orders", "id", "4").getString("orderStatus"));
		// After the receipt, the tab reloads and drops order 4, leaving one order.
		await("reloaded without it", () -> open.getExpandableListAdapter().getGroupCount() == 1);
	}

	@Test
	public void logisticsListsOrdersInTransitAndTheirRows() {
		signIn("1");
		LogistActivity logistics = start(LogistActivity.class);
		ListView list = ((PullToRefreshListView) logistics.findViewById(R.id.pull)).getRefreshableView();
		await("orders in transit", () -> shown(list) > 0);
		assertEquals(3, shown(list));
		// position stays -1 if order 3 is missing, and the last matching position wins.
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof ParentDao && "3".equals(((ParentDao) list.getItemAtPosition(i)).getId())) {
				position = i;
			}
		}
		View row = rowView(list, position);
		assertEquals("已出库，运输中", text(row, R.id.tvstatus));
		click(row, R.id.lllogistic);
		Intent detail = awaitStarted(logistics, LogisticDetailActivity.class);
		assertEquals("3", detail.getStringExtra("orderId"));

		LogisticDetailActivity rows = start(LogisticDetailActivity.class, detail);
		ListView steps = (ListView) rows.findViewById(R.id.pull);
		await("logistic rows", () -> steps.getAdapter() != null);
		assertEquals("订单编号:CU20260003", text(rows.getWindow().getDecorView(), R.id.orderCode));
		// Two logistic rows are shown, the newest step first.
		assertEquals(2, steps.getCount());
		assertEquals("已出库，运输中", text(rowView(steps, 0), R.id.tvinfo));
		assertEquals("订单已提交", text(rowView(steps, 1), R.id.tvinfo));
	}

	@Test
	public void listsPageOnAfterAFirstLoadWithNoAnswer() {
		// eight more orders in transit, so that each list has a second page
		addOrders("t", "3");
		signIn("1");
		serverDown();
		MyOrder myOrder = start(MyOrder.class, new Intent(context(), MyOrder.class).putExtra("order", "myorder"));
		awaitNoAnswer();
		// For each tab the server is up only for the first pull-up, so a page-2 load follows the
		// lost first load and succeeds. The server is then cut off for a next page and a reload,
		// and neither may leave the list refreshing.
		for (int tab = 0; tab < 2; tab++) {
			PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) page(myOrder, R.id.mVp, tab).findViewById(R.id.pull);
			serverUp();
			pullUp(pull);
			await("page 2 of tab " + tab, () -> pull.getRefreshableView().getExpandableListAdapter().getGroupCount() > 0);
			serverDown();
			pullUp(pull);
			awaitNoAnswer();
			pullDown(pull);
			awaitNoAnswer();
			assertFalse(pull.isRefreshing());
		}

		// The server is still down from the loop, so the logistics screen's first load also gets
		// no answer.
		LogistActivity logistics = start(LogistActivity.class);
		awaitNoAnswer();
		serverUp();
		PullToRefreshListView pull = (PullToRefreshListView) logistics.findViewById(R.id.pull);
		pullUp(pull);
		// Three seeded orders in transit plus the eight added make 11, so page 2 holds the 1 left
		// after the first 10.
		await("page 2 of orders in transit", () -> shown(pull.getRefreshableView()) == 1);
	}
}
