/*
 * Covers LoginActivity as the launcher. A saved user is logged in again without typing, and a
 * log-in by hand is refused for bad input and then succeeds. Each success stores the user's fields
 * and the password digest in preferences. The update test edits the version data on the server so
 * that each new start shows a dialog. For a forced update, cancelling keeps the dialog open and
 * accepting queues a download. For an optional update, cancelling lets log-in go on.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quamevan.cuse.activity.LoginActivity;
import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.util.Md5Util;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The launcher's start with a saved user, a log-in by hand, the update check. */
public class StartAndLoginTest extends AppTestBase {

	/** The manifest's launcher activity, found through the launcher intent. */
	static Class<? extends Activity> launcher() throws ClassNotFoundException {
		// setPackage limits the query to this app, and exactly one launcher activity must match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.quamevan.cuse");
		List<ResolveInfo> found = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		// The resolved class name is loaded by reflection and narrowed to Activity, so callers can
		// start it.
		return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
	}

	@Test
	public void launcherLogsInTheSavedUserAgain() throws Exception {
		signIn("1");
		Class<? extends Activity> launcher = launcher();
		// With a saved user, the launcher goes on to MainActivity with no typing.
		assertEquals(LoginActivity.class, launcher);
		Activity login = start(launcher);
		awaitStarted(login, MainActivity.class);
		assertEquals("1", prefs().getString("userId", ""));
	}

	@Test
	public void loginRefusesBadInputThenOpensMain() {
		// with no answer from the server, the version check and a log-in each end with a message
		serverDown();
		LoginActivity offline = start(LoginActivity.class);
		awaitNoAnswer();
		type(offline.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		type(offline.getWindow().getDecorView(), R.id.pwd, PASSWORD);
		click(offline.getWindow().getDecorView(), R.id.login);
		awaitNoAnswer();
		serverUp();

		LoginActivity login = start(LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.login);
		// The checks run in order: empty phone, empty password, then phone format. Each gives a
		// toast at once, and only a well-formed phone reaches the server.
		assertEquals("账号不能为空", toast());
		type(login.getWindow().getDecorView(), R.id.phonenumber, "12345");
		click(login.getWindow().getDecorView(), R.id.login);
		assertEquals("密码不能为空", toast());
		type(login.getWindow().getDecorView(), R.id.pwd, PASSWORD);
		click(login.getWindow().getDecorView(), R.id.login);
		assertEquals("手机号码格式不正确", toast());
		type(login.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		type(login.getWindow().getDecorView(), R.id.pwd, "wrong99");
		click(login.getWindow().getDecorView(), R.id.login);
		awaitToast("手机号或密码错误");
		// A refused log-in leaves no userId in preferences.
		assertFalse(prefs().contains("userId"));

		type(login.getWindow().getDecorView(), R.id.pwd, PASSWORD);
		click(login.getWindow().getDecorView(), R.id.login);
		awaitStarted(login, MainActivity.class);
		assertEquals("1", prefs().getString("userId", ""));
		assertEquals("1", prefs().getString("isVip", ""));
		assertEquals(PHONE, prefs().getString("phone", ""));
		// only the digest the server takes is kept, never the password itself
		assertEquals(Md5Util.encodeString(PASSWORD), prefs().getString("password", ""));
		// A completed log-in sets isfist to 1.
		assertEquals("1", prefs().getString("isfist", ""));
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndBlocksLogin() {
		// A version of 2.0.0 marked forced makes the start show the update dialog.
		server.data().getJSONObject("app").put("version", "2.0.0").put("forced", "1");
		LoginActivity login = start(LoginActivity.class);
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本需要更新", shadowOf(dialog).getTitle().toString());

		type(login.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		type(login.getWindow().getDecorView(), R.id.pwd, PASSWORD);
		click(login.getWindow().getDecorView(), R.id.login);
		// While the forced dialog shows, pressing log-in starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		// On a forced update the negative button keeps the dialog showing and only shows the
		// forced-update toast.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(dialog.isShowing());
		assertEquals("此为强制更新，必须更新了才可以使用哦~", toast());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The download address is the server's own address followed by the package path, with the
		// port it is listening on.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/download/cuse.apk",
				shadowOf(downloads.getRequest(0)).getUri().toString());

		// an optional update turned down leaves log-in working
		server.data().getJSONObject("app").put("forced", "0");
		LoginActivity declined = start(LoginActivity.class);
		// The latest dialog stays the old forced one until the new start shows its own, so the
		// wait is for a different dialog.
		await("optional update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog optional = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(optional.isShowing());
		type(declined.getWindow().getDecorView(), R.id.phonenumber, PHONE);
		type(declined.getWindow().getDecorView(), R.id.pwd, PASSWORD);
		click(declined.getWindow().getDecorView(), R.id.login);
		awaitStarted(declined, MainActivity.class);
	}
}
