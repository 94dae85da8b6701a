/*
 * Drives the address and invoice screens end to end against the server that AppTestBase starts.
 * Each test first checks the empty-list toast with the server down. It then loads the seeded list,
 * adds an entry through the form and its check toasts, edits an entry, and picks one for the
 * calling screen. Both the screens and the rows the server stored are checked.
 */
package com.quamevan.cuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quamevan.cuse.activity.AddressEditActivity;
import com.quamevan.cuse.activity.AddressListActivity;
import com.quamevan.cuse.activity.EditInvoiceActivity;
import com.quamevan.cuse.activity.SubmitOkActivity;
import com.quamevan.cuse.activity.ZinvoiceActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Addresses and VAT invoices. */
public class AddressInvoiceTest extends AppTestBase {

	/**
	 * Waits until the load has set an adapter; the list may still be empty then, so callers check
	 * its count themselves.
	 */
	private ListView loaded(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvaddress);
		await("list", () -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void addressesAddEditDeleteAndPickForAnOrder() {
		// Seeded user 1 starts with a single address, marked as default, as the first checks show.
		signIn("1");
		// With nothing listening, the list screen must show its empty-list text as a toast and
		// leave no loading dialog up.
		serverDown();
		start(AddressListActivity.class);
		awaitFailure("暂无地址");
		serverUp();
		AddressListActivity addresses = start(AddressListActivity.class);
		ListView list = loaded(addresses);
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.tvdefault).getVisibility());

		// The add button starts the form with type add; the test starts that screen itself,
		// because Robolectric only records the intent.
		click(addresses.getWindow().getDecorView(), R.id.addaddress);
		Intent addIntent = shadowOf(addresses).getNextStartedActivity();
		assertEquals("add", addIntent.getStringExtra("type"));
		AddressEditActivity add = start(AddressEditActivity.class, addIntent);
		View form = add.getWindow().getDecorView();
		// An empty form fails on the receiver name before any request is sent, so the toast is
		// already there right after the click.
		click(form, R.id.ok);
		assertEquals("收货人不能为空！", toast());
		type(form, R.id.name, "李雷");
		// A four-digit phone passes the name check but fails the phone format check.
		type(form, R.id.telphone, "1234");
		type(form, R.id.address, "北京市海淀区1号");
		click(form, R.id.ok);
		assertEquals("手机号码格式不正确", toast());
		type(form, R.id.telphone, "13600001234");
		// Tapping the default row marks the new address as default; the row checks below show that
		// the server then clears the old default.
		click(form, R.id.rldefault);
		click(form, R.id.ok);
		awaitToast("保存成功！");
		assertTrue(add.isFinishing());
		// Kept so its server id can be compared with the address picked at the end.
		JSONObject added = row("addresses", "name", "李雷");
		assertEquals("1", added.getString("isDefault"));
		assertEquals("0", row("addresses", "id", "1").getString("isDefault"));

		AddressListActivity again = start(AddressListActivity.class);
		ListView both = loaded(again);
		assertEquals(2, both.getCount());
		// The new row is found by name, because its place in the list after the add is not
		// assumed.
		click(rowView(both, position(both, "name", "李雷")), R.id.lleditaddress);
		AddressEditActivity edit = start(AddressEditActivity.class, shadowOf(again).getNextStartedActivity());
		// The edit form opens filled with the stored phone.
		assertEquals("13600001234", text(edit.getWindow().getDecorView(), R.id.telphone));
		type(edit.getWindow().getDecorView(), R.id.address, "北京市朝阳区2号");
		click(edit.getWindow().getDecorView(), R.id.ok);
		awaitToast("保存成功！");
		assertEquals("北京市朝阳区2号", row("addresses", "name", "李雷").getString("address"));

		// from the order screen a long press deletes an address, and a tapped one is handed back
		SubmitOkActivity submit = start(SubmitOkActivity.class, new Intent(context(), SubmitOkActivity.class).putExtra("integration", 2));
		click(submit.getWindow().getDecorView(), R.id.personalinfomation);
		Intent pickIntent = shadowOf(submit).getNextStartedActivityForResult().intent;
		AddressListActivity pick = start(AddressListActivity.class, pickIntent);
		ListView live = loaded(pick);
		// A long press deletes the seeded address; the server keeps the row but sets isValidate to
		// 1, and the picker stays open.
		longPressRow(live, position(live, "id", "1"));
		awaitToast("删除成功！");
		assertEquals("1", row("addresses", "id", "1").getString("isValidate"));
		assertFalse(pick.isFinishing());
		// The list reloads without the deleted row, which leaves only the new address, at position
		// 0.
		await("list without it", () -> live.getCount() == 1);
		clickRow(live, 0);
		// A tap hands back a Bundle under orderStr whose deliveryId is the server id of the picked
		// address.
		Bundle picked = shadowOf(pick).getResultIntent().getBundleExtra("orderStr");
		assertEquals(added.getString("id"), picked.getString("deliveryId"));
		// Robolectric does not pass results between activities, so the picker's result is fed to
		// the order screen here, and that screen then shows the picked name and address.
		shadowOf(submit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("北京市朝阳区2号", text(submit.getWindow().getDecorView(), R.id.address));
		assertEquals("李雷", text(submit.getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void invoicesAddEditAndPick() {
		signIn("1");
		serverDown();
		// The same empty-list check as for addresses, with the invoice screen's toast.
		start(ZinvoiceActivity.class);
		awaitFailure("暂无增值税发票");
		serverUp();
		ZinvoiceActivity invoices = start(ZinvoiceActivity.class);
		ListView list = loaded(invoices);
		assertEquals(1, list.getCount());
		// Seeded user 1 has one invoice, shown as the default.
		assertEquals("张三汽配有限公司", text(rowView(list, 0), R.id.name));
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.tvdefault).getVisibility());

		click(invoices.getWindow().getDecorView(), R.id.addaddress);
		EditInvoiceActivity add = start(EditInvoiceActivity.class, shadowOf(invoices).getNextStartedActivity());
		View form = add.getWindow().getDecorView();
		// The taxpayer name, the first required field, is checked before any request is sent.
		click(form, R.id.ok);
		assertEquals("纳税人名称不能为空！", toast());
		type(form, R.id.name, "新公司");
		type(form, R.id.editnumber, "9131");
		type(form, R.id.editaddress, "上海");
		type(form, R.id.editphone, "021-1");
		type(form, R.id.editbank, "建设银行");
		type(form, R.id.editaccount, "6217");
		// With a filled form, a save while the server is down must show the no-answer toast, and
		// the same form must save once the server is back.
		serverDown();
		click(form, R.id.ok);
		awaitNoAnswer();
		serverUp();
		click(form, R.id.ok);
		awaitToast("新增成功！");
		// an untouched form makes the new invoice the default
		assertEquals("0", row("invoices", "voiceName", "新公司").getString("isdefault"));
		assertEquals("1", row("invoices", "id", "1").getString("isdefault"));

		ZinvoiceActivity again = start(ZinvoiceActivity.class);
		ListView both = loaded(again);
		assertEquals(2, both.getCount());
		// The edit link on the seeded row opens its form filled with the stored bank.
		click(rowView(both, position(both, "id", "1")), R.id.lleditnumber);
		EditInvoiceActivity edit = start(EditInvoiceActivity.class, shadowOf(again).getNextStartedActivity());
		assertEquals("工商银行", text(edit.getWindow().getDecorView(), R.id.editbank));
		type(edit.getWindow().getDecorView(), R.id.editbank, "农业银行");
		// As with the add, the failed save leaves the form open for a retry that then succeeds.
		serverDown();
		click(edit.getWindow().getDecorView(), R.id.ok);
		awaitNoAnswer();
		serverUp();
		click(edit.getWindow().getDecorView(), R.id.ok);
		awaitToast("修改成功！");
		assertEquals("农业银行", row("invoices", "id", "1").getString("voiceBank"));

		// Here a plain tap on a row picks the invoice: the screen finishes with a VoiceStr Bundle
		// that carries the invoice's id and account.
		clickRow(both, position(both, "voiceName", "新公司"));
		Bundle picked = shadowOf(again).getResultIntent().getBundleExtra("VoiceStr");
		assertEquals(row("invoices", "voiceName", "新公司").getString("id"), picked.getString("id"));
		assertEquals("6217", picked.getString("voiceAccount"));
		assertTrue(again.isFinishing());
	}
}
