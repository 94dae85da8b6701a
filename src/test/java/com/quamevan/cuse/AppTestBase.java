/*
 * A shared base for Robolectric tests of the app. Before each test it starts a ShopServer on a
 * free port and points Setting at it, and afterwards it stops that server. The helpers act as a
 * user would: they start screens, type, click, long-press and pull lists, and each step idles the
 * main looper so posted work runs. await polls against real time, because the app's requests run
 * on other threads. row and table read the server's data to check what the app stored.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quamevan.cuse.adapter.CustomerFragmentAdapter;
import com.quamevan.cuse.settings.Setting;
import com.quamevan.cuse.util.Md5Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shopstub.ShopServer;

/**
 * Runs each test against a fresh stand-in of the shop API on a free port, with the app's Setting
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PHONE = "13812345678";
	/**
	 * signIn saves the MD5 of this password in the preferences, not the plain text.
	 */
	protected static final String PASSWORD = "abc123";

	/**
	 * Started anew before each test by startServer.
	 */
	protected ShopServer server;

	/** Drives the activity that start opened last, as when the user leaves it and comes back. */
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for a free port, and getPort reads back the one chosen, so Setting gets the
		// real address.
		server = ShopServer.start(0);
		Setting.setServer("127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		// Setting keeps this server's address after the stop; the next startServer overwrites it.
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a seeded user's login record in "BUSER" as LoginActivity does after a log-in. */
	protected void signIn(String userId) {
		// The seeded user is read from the server's users table, so the saved fields match what
		// the server holds; an unknown userId makes row return null, and the next line then
		// throws.
		JSONObject user = row("users", "userId", userId);
		SharedPreferences.Editor editor = context().getSharedPreferences("BUSER", Context.MODE_PRIVATE).edit();
		// Each of these keys is copied under the same name; the phone is stored as phone, taken
		// from the row's telphone.
		for (String key : new String[] {"userId", "realName", "sex", "address", "userShopName", "districtName", "isVip"}) {
			editor.putString(key, user.getString(key));
		}
		// commit writes synchronously, so the app sees the log-in as soon as this returns; isfist
		// is set to 1.
		editor.putString("phone", user.getString("telphone")).putString("password", Md5Util.encodeString(PASSWORD))
				.putString("isfist", "1").commit();
	}

	/** Points the app at a port where nothing listens, as when the network or the shop server is down. */
	protected void serverDown() {
		// The last toast is cleared first, so awaitFailure can't match one left over from before
		// the outage.
		ShadowToast.reset();
		// Port 1 has nothing listening, so the app's requests fail to connect.
		Setting.setServer("127.0.0.1:1");
	}

	/**
	 * Points the app back at this test's server; that server was never stopped, so its data from
	 * before the outage is still there.
	 */
	protected void serverUp() {
		Setting.setServer("127.0.0.1:" + server.getPort());
	}

	/** Waits for the toast that a request got no answer, as awaitFailure does. */
	protected void awaitNoAnswer() {
		awaitFailure("请检查你的网络是否连接.");
	}

	/** Waits for the toast of a request that failed and for its loading dialog to be gone. */
	protected void awaitFailure(String toast) {
		// Both must hold in the same poll: the toast shows the failure reached the user, and the
		// dialog check shows the loading dialog was dismissed on the failure path too.
		await("toast " + toast + " and no loading dialog left up", () -> toast.equals(toast())
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}


	/**
	 * The same BUSER file that signIn writes, for checking what the app saved or cleared.
	 */
	protected SharedPreferences prefs() {
		return context().getSharedPreferences("BUSER", Context.MODE_PRIVATE);
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(context(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the views are laid out and
		// have the sizes onScreen checks.
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		// Kept so a test can later pause, resume or otherwise drive this activity.
		controller = started;
		// Idling lets the messages the activity posted during setup run before the test looks at
		// it.
		idle();
		return started.get();
	}

	/** Lets the main looper run what the app's worker threads have posted, and Picasso's clock move. */
	protected void idle() {
		// Each call runs 200 ms of looper time: messages due within it run, and the looper clock
		// moves that far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Idles the main looper until the condition holds, failing after ten seconds. A view that the
	 * condition reads and that is not shown yet counts as "not yet".
	 */
	protected void await(String what, BooleanSupplier condition) {
		// The deadline uses wall-clock time, because the app's network work runs on real threads
		// that looper time does not speed up.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper idles before each check, so a result that a worker posted is handled
			// before the condition is read.
			idle();
			AssertionError notShown = null;
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (AssertionError e) {
				notShown = e;
			}
			// The deadline is checked after the condition, so a condition that holds right at the
			// deadline still passes.
			if (System.currentTimeMillis() >= end) {
				throw new AssertionError("timed out waiting for " + what, notShown);
			}
			try {
				// A short real sleep gives the worker threads time to run between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void awaitToast(String text) {
		// Only the latest toast is compared, so an earlier match followed by another toast does
		// not count.
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected Intent awaitStarted(Activity activity, Class<?> type) {
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] started = new Intent[1];
		await("start of " + type.getSimpleName(), () -> {
			// getNextStartedActivity takes the recorded intent off the list, so intents for other
			// activities are dropped while waiting.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && type.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The view, once it is shown with a width and a height on the screen, as a user needs to see or tap it. */
	protected static View onScreen(View view, String what) {
		assertTrue("no view " + what, view != null);
		// A width or height of zero means the view was laid out with no room, which a user could
		// not see or tap.
		assertTrue("no room on the screen for " + what + ": " + view.getWidth() + "x" + view.getHeight(),
				view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		return view;
	}

	private static View onScreen(View root, int id) {
		// The resource entry name, such as ok for R.id.ok, labels the failure message.
		return onScreen(root.findViewById(id), root.getResources().getResourceEntryName(id));
	}

	protected void click(View root, int id) {
		View view = onScreen(root, id);
		// The toast is cleared first, so toast() afterwards reports only what this click caused.
		ShadowToast.reset();
		// performClick returns false when no click listener is set, so a button that does nothing
		// fails the test.
		assertTrue(view.performClick());
		idle();
	}

	protected void type(View root, int id, String text) {
		((TextView) onScreen(root, id)).setText(text);
	}

	protected String text(View root, int id) {
		return ((TextView) onScreen(root, id)).getText().toString();
	}

	/** Every text shown under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A hidden TextView is skipped, and the children of a hidden group fail isShown as well,
		// so only visible text is collected.
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The position of the first list item, a map, whose key holds value. */
	protected static int position(AdapterView<?> list, String key, String value) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Items that are not maps are skipped; equals compares against the stored object, so a
			// value stored as an Integer never matches a String.
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				return i;
			}
		}
		throw new AssertionError("no row with " + key + "=" + value);
	}

	/** The rows a list shows, without its header and footer views. */
	protected static int shown(ListView list) {
		// The adapter of a list with headers or footers counts them too, e.g. 5 items with 1
		// header and 1 footer give 7 - 1 - 1 = 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row a list shows at a position, scrolled onto the screen if it is not there. */
	protected View rowView(AdapterView<?> list, int position) {
		// Only rows in the visible range have child views; any other row is scrolled to with
		// setSelection and laid out during the idle.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		// Children are indexed from the first visible position, e.g. position 7 with first visible
		// 5 is child 2.
		return onScreen(list.getChildAt(position - list.getFirstVisiblePosition()), "row " + position);
	}

	protected void clickRow(AdapterView<?> list, int position) {
		View row = rowView(list, position);
		ShadowToast.reset();
		// performItemClick calls the list's item click listener directly, as a tap would, without
		// any touch events.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** A user's long press on a row: the finger goes down on it, stays past the long-press time, then lifts. */
	protected void longPressRow(AdapterView<?> list, int position) {
		View row = rowView(list, position);
		// The centre of the row in the list's own coordinates, which is where dispatchTouchEvent
		// expects them.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		// uptimeMillis follows the looper's clock, so the event times agree with the idleFor
		// below.
		long down = SystemClock.uptimeMillis();
		ShadowToast.reset();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap and long-press timeouts lets the list's pending long-press check
		// fire before the finger lifts; the extra 100 ms is a margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Pulls a pull-to-refresh list up, as a user's pull past the end does. */
	protected void pullUp(PullToRefreshBase<?> pull) {
		pull(pull, PullToRefreshBase.Mode.PULL_FROM_END);
	}

	protected void pullDown(PullToRefreshBase<?> pull) {
		pull(pull, PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/** A user's pull: the list must have finished its last refresh, then shows as refreshing until the app completes this one. */
	private void pull(PullToRefreshBase<?> pull, PullToRefreshBase.Mode mode) {
		assertFalse("the list still shows its last refresh", pull.isRefreshing());
		// The library's private fields are set by reflection; the mode decides which end of the
		// list the refresh belongs to.
		ReflectionHelpers.setField(pull, "mCurrentMode", mode);
		// setState(REFRESHING, true) shows the list as refreshing, as a finished pull would; the
		// boolean varargs parameter is passed as an array.
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, pull, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] {true}));
		// The app must have registered an OnRefreshListener2; the callback for the chosen end is
		// then called directly.
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			listener.onPullUpToRefresh(pull);
		} else {
			listener.onPullDownToRefresh(pull);
		}
	}

	/** The fragment on one page of a pager whose adapter is CustomerFragmentAdapter. */
	protected View page(Activity activity, int pagerId, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// Selecting the page and idling first lets the pager create and attach it before its
		// fragment's view is read.
		pager.setCurrentItem(page);
		idle();
		return ((CustomerFragmentAdapter) pager.getAdapter()).getItem(page).getView();
	}

	protected JSONArray table(String name) {
		// Reads the server's live data, so it shows what the app's requests have changed.
		return server.data().getJSONArray(name);
	}

	protected JSONObject row(String table, String key, String value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			// optString gives an empty text for a missing key instead of throwing and turns
			// numbers into text, so an id of 1 matches "1".
			if (value.equals(rows.getJSONObject(i).optString(key))) {
				return rows.getJSONObject(i);
			}
		}
		// Null when no row matches; a caller that reads from the result then throws.
		return null;
	}
}
