/*
 * Drives the doctor's account screens under Robolectric and checks both what they show and what
 * backend.Store holds afterwards. Each test starts through open, which logs in, reaches the
 * account screen from the "my" tab and waits until the shown balance matches the Store's
 * free_money, so every later step starts from a loaded screen. Screens follow one another through
 * OldMy.next, which builds the activity the previous screen last asked for. A screen started for a
 * result has its result handed back by hand with receiveResult. The top-up test also fetches the
 * pay page itself, as a client with no session.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.clickInDialog;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.rows;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.ui.MyAccountActivity;
import com.norsaza.luckmomdoctor.ui.MyAccountMoneyDetailsActivity;
import com.norsaza.luckmomdoctor.ui.MyAccountOrderDetailsActivity;
import com.norsaza.luckmomdoctor.ui.MyAccountPayActivity;
import com.norsaza.luckmomdoctor.ui.MyAccountWithDrawBankCardSettingActivity;
import com.norsaza.luckmomdoctor.ui.myAccountWithdrawActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The account — balance, the log and an entry's detail, top-up (billing: unpaid), withdrawing to a card. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void theBalanceTheLogAndAnEntrysDetail() throws Exception {
		// open returns only once the balance text equals the Store's free_money for this doctor.
		MyAccountActivity account = open(OldMy.ACCOUNT);
		click(account, R.id.txt_can_look_details);
		// next builds the details screen from the intent that the click on txt_can_look_details
		// started.
		MyAccountMoneyDetailsActivity details = next(account, MyAccountMoneyDetailsActivity.class);
		ListView log = (ListView) details.findViewById(R.id.pull_listview);
		// The log loads in pages: 20 data rows arrive first, and reaching the end of the list
		// fetches the rest, 22 in all.
		TestEnv.waitFor(() -> rows(log) == 20);
		OldMy.scrollToEnd(log);
		TestEnv.waitFor(() -> rows(log) == 22);
		// Position 1 is the first data row, because the pull-to-refresh header takes position 0.
		assertEquals("2025-06-28", text(OldMy.row(log, 1), R.id.txt_month));

		// Tapping the same position 1 opens the detail of that first entry.
		OldMy.tapRow(log, 1);
		MyAccountOrderDetailsActivity entry = next(details, MyAccountOrderDetailsActivity.class);
		// The detail screen fills in after loading, so the test waits on the amount before it
		// reads the other fields.
		TestEnv.waitFor(() -> text(entry, R.id.txt_bottom_textnumber).equals("30.0"));
		assertEquals("图文咨询收入", text(entry, R.id.txt_bottom_textcontent));
		LinearLayout lines = (LinearLayout) entry.findViewById(R.id.linear_detail);
		// Two detail lines are expected, with the fee at child 1.
		assertEquals(2, lines.getChildCount());
		TextView fee = (TextView) lines.getChildAt(1).findViewById(R.id.txt_money);
		assertEquals("-5.0", fee.getText().toString());
		// The fee line must both show its amount in pear_red and span the full width.
		assertEquals(entry.getResources().getColor(R.color.pear_red), fee.getCurrentTextColor());
		assertTrue(lines.getChildAt(1).getLayoutParams().width == LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Test
	public void aTopUpOpensThePayPageWhichStaysUnpaid() throws Exception {
		MyAccountActivity account = open(OldMy.ACCOUNT);
		// relative_pay opens a dialog with an amount field rather than a new screen.
		click(account, R.id.relative_pay);
		((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edttxt_pay_money)).setText("20");
		// Confirming the dialog starts WebActivity with the amount in the query, here
		// topay_money=20.
		clickInDialog("确认");
		WebActivity pay = next(account, WebActivity.class);
		String url = shadowOf((WebView) pay.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("http://api.example/pay/payconfirm?si_type=3&topay_money=20", url);
		// The page is read without the app's session, just as the web view receives it.
		String page = page(url);
		assertTrue(page, page.contains("￥20.00") && page.contains("未支付"));
		// After the page loads, the top-up row is still unpaid (paid 0) and the balance is
		// unchanged at 860.00.
		assertEquals(0, Store.find("topups", "money", "20.0").get("paid").getAsInt());
		assertEquals("860.00", Store.find("accounts", "doctor_id", "1006").get("free_money").getAsString());

		// nothing in the app starts the top-up screen; it is declared in the manifest
		MyAccountPayActivity topUp = OldMy.start(MyAccountPayActivity.class,
				new android.content.Intent(LMApplication.getInstance(), MyAccountPayActivity.class));
		// The relative_zhifubao_pay row of the top-up screen opens a WebActivity of its own.
		click(topUp, R.id.relative_zhifubao_pay);
		WebActivity alipay = next(topUp, WebActivity.class);
		// Same path and query as the dialog's page, on another host.
		assertEquals("http://api.service.example/pay/payconfirm?si_type=3&topay_money=20",
				shadowOf((WebView) alipay.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void aBankCardIsSetAndMoneyWithdrawn() throws Exception {
		// The WITHDRAW doctor starts with 500.00 available and no bank card.
		MyAccountActivity account = open(OldMy.WITHDRAW);
		click(account, R.id.relative_withdraw);
		myAccountWithdrawActivity withdraw = next(account, myAccountWithdrawActivity.class);
		TestEnv.waitFor(() -> text(withdraw, R.id.txt_available_money).equals("￥500.00"));
		// Both values load after the screen opens, so each is waited for.
		TestEnv.waitFor(() -> text(withdraw, R.id.txt_bankcard).equals("请先设置提现银行卡"));

		click(withdraw, R.id.relative_bankcard);
		MyAccountWithDrawBankCardSettingActivity card = next(withdraw, MyAccountWithDrawBankCardSettingActivity.class);
		((EditText) card.findViewById(R.id.edttxt_name)).setText("谢宁");
		((EditText) card.findViewById(R.id.edttxt_open_bank)).setText("招商银行");
		((EditText) card.findViewById(R.id.edttxt_bankcard_number)).setText("6225880012345678");
		// Committing finishes the card screen with a result rather than starting another screen.
		click(card, R.id.txt_commit);
		TestEnv.waitFor(card::isFinishing);
		// Robolectric does not deliver results by itself: the card screen's result goes to the
		// withdraw screen under the intent that screen started for a result.
		shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivityForResult().intent,
				shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// The card label joins the bank, the last four digits of the number (5678) and the
		// holder's name.
		assertEquals("招商银行（尾号5678）谢宁", text(withdraw, R.id.txt_bankcard));

		((EditText) withdraw.findViewById(R.id.edttxt_withdraw_money)).setText("200");
		// Withdrawing 200 of 500 should leave 300 shown once the request returns.
		click(withdraw, R.id.btn_withdraw);
		TestEnv.waitFor(() -> text(withdraw, R.id.txt_available_money).equals("￥300.00"));
		// The withdrawal is recorded as an apply row for doctor 1008 holding the requested amount.
		JsonObject apply = Store.find("withdraw_applies", "doctor_id", "1008");
		assertEquals(200.0, apply.get("apply_money").getAsDouble(), 0);
	}

	/** The doctor's account screen from the "my" tab, once its balance shows. */
	private static MyAccountActivity open(String phone) throws Exception {
		// Logging in comes first, because fromMyTab builds the home screen for whoever is logged
		// in.
		TestEnv.oldLogin(phone);
		MyAccountActivity account = OldMy.fromMyTab(R.id.relative_my_account, MyAccountActivity.class);
		// The expected balance comes from the Store row for this doctor's id, found through the
		// phone number.
		String balance = Store.find("accounts", "doctor_id", OldMy.doctor(phone).get("doctor_id").getAsString())
				.get("free_money").getAsString();
		// For example, a free_money of 860.00 is waited for as the text "￥860.00".
		TestEnv.waitFor(() -> text(account, R.id.txt_withdraw_money).equals("￥" + balance));
		return account;
	}

	/** The page as the web view gets it: WebActivity hands it no session. */
	private static String page(String url) throws Exception {
		// try-with-resources closes the stream, and UTF-8 decoding keeps the Chinese labels
		// comparable.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
