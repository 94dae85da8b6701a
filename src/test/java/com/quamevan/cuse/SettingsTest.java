/*
 * Tests SettingActivity (version text, update check, cache size and clearing), then
 * EditPassWordActivity's input checks and password change. It ends with
 * PersonalInformationActivity's profile fields and WeChat binding. The update check compares
 * against the version in the server data, which the test edits in place between presses.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.quamevan.cuse.activity.EditPassWordActivity;
import com.quamevan.cuse.activity.LoginActivity;
import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.PersonalInformationActivity;
import com.quamevan.cuse.activity.SettingActivity;
import com.quamevan.cuse.util.Md5Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Settings, changing the password and the personal information screen. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsShowTheVersionCheckItAndClearTheCache() throws Exception {
		// Uses the external cache when storage is mounted or not removable, and the internal cache
		// otherwise. The thumb folder must sit where the settings screen measures, or the size
		// check fails.
		File thumb = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable() ? context().getExternalCacheDir() : context().getCacheDir(), "thumb");
		thumb.mkdirs();
		Files.write(new File(thumb, "a").toPath(), new byte[1536]);
		Files.write(new File(thumb, "b").toPath(), new byte[512]);
		signIn("1");
		SettingActivity settings = start(SettingActivity.class);
		View root = settings.getWindow().getDecorView();
		assertEquals("1.0.0", text(root, R.id.tvversion));
		// The two files hold 1536 + 512 = 2048 bytes, shown as 2.00KB.
		assertEquals("2.00KB", text(root, R.id.cachesize));

		click(root, R.id.version);
		awaitToast("当前为最新版本");
		// Raising the server's version to 1.1.0, above the app's 1.0.0, turns the next check into
		// the update message.
		server.data().getJSONObject("app").put("version", "1.1.0");
		click(root, R.id.version);
		awaitToast("下次进入时自动更新");

		click(root, R.id.clearcache);
		assertEquals("清除成功！", toast());
		assertEquals("0B", text(root, R.id.cachesize));
		// Clearing deletes the files inside thumb but leaves the folder, so listFiles gives an
		// empty array, not null.
		assertEquals(0, thumb.listFiles().length);
	}

	@Test
	public void passwordChangeChecksInputAndTheOldPassword() {
		signIn("1");
		EditPassWordActivity edit = start(EditPassWordActivity.class);
		View root = edit.getWindow().getDecorView();
		type(root, R.id.prepwd, "wrong99");
		type(root, R.id.newpwd, "newpw123");
		type(root, R.id.overnewpwd, "newpw124");
		click(root, R.id.btnedit);
		// The mismatch is reported first, ahead of the length check and before any request.
		assertEquals("两次输入的密码不一致,请重新输入", toast());
		type(root, R.id.newpwd, "new1");
		type(root, R.id.overnewpwd, "new1");
		click(root, R.id.btnedit);
		assertEquals("请输入6-12位的任意数字或字母作为密码", toast());
		type(root, R.id.newpwd, "newpw123");
		type(root, R.id.overnewpwd, "newpw123");
		click(root, R.id.btnedit);
		// The new passwords now pass the local checks, so it is the server that refuses the wrong
		// old password.
		awaitToast("原密码错误");

		type(root, R.id.prepwd, PASSWORD);
		serverDown();
		click(root, R.id.btnedit);
		awaitNoAnswer();
		serverUp();
		click(root, R.id.btnedit);
		awaitToast("修改密码成功！");
		assertTrue(edit.isFinishing());
		// only the digest the server takes is kept, never the password itself
		assertEquals(Md5Util.encodeString("newpw123"), prefs().getString("password", ""));

		// the saved log-in now uses the new password, and the stand-in accepts it
		LoginActivity login = start(LoginActivity.class);
		// A fresh LoginActivity logs in with the saved phone and the new digest, and reaches
		// MainActivity.
		awaitStarted(login, MainActivity.class);
	}

	@Test
	public void personalInformationShowsTheUserAndBindsWechat() {
		signIn("1");
		PersonalInformationActivity info = start(PersonalInformationActivity.class);
		View root = info.getWindow().getDecorView();
		assertEquals("张三", text(root, R.id.name));
		assertEquals("男", text(root, R.id.tvsex));
		assertEquals("上海市浦东新区张江路1号", text(root, R.id.tvaddress));
		assertEquals("张三汽配", text(root, R.id.fname));

		serverDown();
		click(root, R.id.rlbangwebchat);
		awaitNoAnswer();
		serverUp();
		click(root, R.id.rlbangwebchat);
		awaitToast("微信绑定成功！");
		// Binding only has to leave a wechatId key on user 1's row; its value is not checked.
		assertTrue(row("users", "userId", "1").has("wechatId"));
	}
}
