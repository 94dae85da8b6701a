/*
 * Covers two paths. On the search tab of MainActivity, a category and then a brand open
 * ProductListActivity with both ids as extras. In SearchActivity, a keyword opens the list
 * filtered by product name. listed starts that list and collects productName from the rows that
 * are maps, skipping the list's other entries. It waits for more than two adapter entries so that
 * at least one product has arrived.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.ProductListActivity;
import com.quamevan.cuse.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The search tab's categories and brands, and the keyword search. */
public class SearchTest extends AppTestBase {

	/** The product names a product list shows once its first page is in. */
	private List<String> listed(Intent intent) {
		ProductListActivity list = start(ProductListActivity.class, intent);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull)).getRefreshableView();
		await("product list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) instanceof Map) {
				names.add((String) ((Map<?, ?>) rows.getItemAtPosition(i)).get("productName"));
			}
		}
		return names;
	}

	@Test
	public void categoryThenBrandOpensTheMatchingProducts() {
		signIn("1");
		serverDown();
		MainActivity offline = start(MainActivity.class);
		// page switches the vp pager to index 1, the search tab, whose loads get no answer while
		// the server is down.
		page(offline, R.id.vp, 1);
		awaitNoAnswer();
		serverUp();

		MainActivity main = start(MainActivity.class);
		View search = page(main, R.id.vp, 1);
		ListView categories = (ListView) search.findViewById(R.id.lvtype);
		GridView brands = (GridView) search.findViewById(R.id.gvtype);
		await("categories and brands", () -> categories.getAdapter() != null && brands.getAdapter() != null);
		// The five categories include the all entry at position 0, so the category with contentid
		// 1 sits at row 1.
		assertEquals(5, categories.getCount());
		assertEquals(4, brands.getCount());
		assertEquals("全部", ((Map<?, ?>) categories.getItemAtPosition(0)).get("vcontent"));

		clickRow(categories, position(categories, "contentid", "1"));
		TextView picked = (TextView) rowView(categories, 1).findViewById(R.id.tvname);
		assertEquals("采集器", picked.getText().toString());
		// The picked category's name turns #f44d00, which the test reads as the selected mark.
		assertEquals(Color.parseColor("#f44d00"), picked.getCurrentTextColor());

		clickRow(brands, position(brands, "contentid", "2"));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("1", opened.getStringExtra("categoryId"));
		assertEquals("2", opened.getStringExtra("brandId"));
		// the stand-in's list for category 1 and brand 2 holds one product; the screen's filler
		// rows (pull header and footer) are not maps
		ProductListActivity list = start(ProductListActivity.class, opened);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull)).getRefreshableView();
		await("filtered list", () -> rows.getAdapter() != null);
		assertEquals("采集器 CJ-200", ((Map<?, ?>) rows.getItemAtPosition(position(rows, "id", "2"))).get("productName"));
		assertEquals(1, shown(rows));
	}

	@Test
	public void keywordSearchListsOnlyMatchingNames() {
		signIn("1");
		SearchActivity search = start(SearchActivity.class);
		click(search.getWindow().getDecorView(), R.id.search);
		// An empty keyword only shows the prompt toast and starts nothing.
		assertEquals("请输入要搜索的商品", toast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		type(search.getWindow().getDecorView(), R.id.etsearch, "起动机");
		click(search.getWindow().getDecorView(), R.id.search);
		Intent opened = shadowOf(search).getNextStartedActivity();
		// The keyword is passed on as the productName extra, and the list filters by it.
		assertEquals("起动机", opened.getStringExtra("productName"));
		assertEquals(List.of("起动机 QD-10", "起动机 QD-20", "起动机 QD-30"), listed(opened));
	}
}
