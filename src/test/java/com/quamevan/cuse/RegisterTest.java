/*
 * Checks registration. A press with the server down comes first, then mismatched and too-short
 * passwords are refused, then a sign-up opens MainActivity and saves the phone, the password
 * digest and the new userId. A second test expects PHONE, which is already registered, to be
 * refused. fill types the same name each time and returns the root view for the click.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.quamevan.cuse.activity.MainActivity;
import com.quamevan.cuse.activity.RegisterActivity;
import com.quamevan.cuse.util.Md5Util;

import org.junit.Test;

/** Registration, then the automatic log-in. */
public class RegisterTest extends AppTestBase {

	private View fill(RegisterActivity register, String phone, String pwd, String repwd) {
		View root = register.getWindow().getDecorView();
		type(root, R.id.name, "王五");
		type(root, R.id.phonenumber, phone);
		type(root, R.id.pwd, pwd);
		type(root, R.id.repwd, repwd);
		return root;
	}

	@Test
	public void registersANewPhoneAndLogsIn() {
		RegisterActivity register = start(RegisterActivity.class);
		serverDown();
		click(fill(register, "13700002222", "abc123", "abc123"), R.id.register);
		awaitNoAnswer();
		serverUp();

		click(fill(register, "13700002222", "abc123", "abc124"), R.id.register);
		// These toasts are read at once, without waiting, because the checks run on the device
		// before any request is sent.
		assertEquals("两次输入的密码不一致！请重新输入", toast());
		click(fill(register, "13700002222", "abc", "abc"), R.id.register);
		assertEquals("请输入6-12位的任意数字或字母作为密码", toast());

		click(fill(register, "13700002222", "abc123", "abc123"), R.id.register);
		awaitStarted(register, MainActivity.class);
		assertNotNull(row("users", "telphone", "13700002222"));
		assertEquals("王五", row("users", "telphone", "13700002222").getString("realName"));
		assertEquals("13700002222", prefs().getString("phone", ""));
		// The saved password is the Md5Util digest, not the typed text.
		assertEquals(Md5Util.encodeString("abc123"), prefs().getString("password", ""));
		assertEquals(row("users", "telphone", "13700002222").getString("userId"), prefs().getString("userId", ""));
	}

	@Test
	public void refusesAPhoneAlreadyRegistered() {
		RegisterActivity register = start(RegisterActivity.class);
		click(fill(register, PHONE, "abc123", "abc123"), R.id.register);
		awaitToast("该手机号已注册");
	}
}
