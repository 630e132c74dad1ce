/*
 * Drives the doctor's account screens against the Store of the test backend. Each test logs in as
 * the certified doctor, opens the account screen and waits for the balance before it taps through.
 * The tests follow the money log month by month down to one entry, then the withdrawal and
 * service-income lists, then a bank card bound and unbound, checking both the screens and the
 * Store. More.next takes every started intent, so each click must come before the next call that
 * picks up its screen.
 */
package com.norsaza.luckmomdoctor.more;

import static com.norsaza.luckmomdoctor.more.More.click;
import static com.norsaza.luckmomdoctor.more.More.next;
import static com.norsaza.luckmomdoctor.more.More.start;
import static com.norsaza.luckmomdoctor.more.More.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.BindCardActivity;
import com.norsaza.luckmomdoctor.activity.MyAccountActivity;
import com.norsaza.luckmomdoctor.activity.MyAccountMoneyDetailsActivity;
import com.norsaza.luckmomdoctor.activity.MyAccountOrderDetailsActivity;
import com.norsaza.luckmomdoctor.activity.MyAccountServiceIncomeActivity;
import com.norsaza.luckmomdoctor.activity.MyAccountWithdrawHistoryActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The account — balance, the log by month and one entry, withdrawals, service income, bank card. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The account screen is started fresh for each test, and every test begins its navigation from
	 * it.
	 */
	private MyAccountActivity account;

	@Before
	public void setUp() throws Exception {
		// Login must come before the activity starts, because the screen loads the data of whoever
		// is logged in.
		TestEnv.login(More.DOCTOR);
		account = start(MyAccountActivity.class, new Intent(LMApplication.getInstance(), MyAccountActivity.class));
		// Waiting on the shown balance makes sure the first load has finished before any test
		// clicks.
		TestEnv.waitFor(() -> text(account, R.id.tv_yue_price).equals("1280.50"));
	}

	@Test
	public void theLogComesByMonthAndAnEntryOpensItsDetail() {
		click(account, R.id.relative_yue);
		MyAccountMoneyDetailsActivity details = next(account, MyAccountMoneyDetailsActivity.class);
		ListView months = (ListView) details.findViewById(R.id.pull_listview);
		// rows() leaves out header and footer views, so 3 is the number of month rows on the first
		// page of the log.
		TestEnv.waitFor(() -> rows(months) == 3);

		// at the end of the list the next months come
		months.setSelection(months.getCount() - 1);
		// setSelection takes effect only after a layout pass, so the test waits until the last row
		// is really visible.
		TestEnv.waitFor(() -> months.getLastVisiblePosition() == months.getCount() - 1);
		// The scroll listener is called by hand with an idle state, as a fling that stops at the
		// end would report, and this asks for the next months.
		shadowOf(months).getOnScrollListener().onScrollStateChanged(months, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// One more month arrives, which takes the rows from 3 to 4.
		TestEnv.waitFor(() -> rows(months) == 4);

		// May 2024: the withdrawal of 500
		int may = months.getHeaderViewsCount();
		// Adapter positions count the header views first, so the first month row is at the header
		// count; getView builds that row anew.
		View month = months.getAdapter().getView(may, null, months);
		assertEquals("2024-05", ((TextView) month.findViewById(R.id.txt_month)).getText().toString());
		// Each month row holds its own nested list of entries.
		ListView entries = (ListView) month.findViewById(R.id.month_listview);
		// Position 1 is the second entry of that month, and clicking its built view starts the
		// entry's detail screen.
		entries.getAdapter().getView(1, null, entries).performClick();
		MyAccountOrderDetailsActivity entry = next(details, MyAccountOrderDetailsActivity.class);
		// An outgoing amount shows a minus before the currency symbol: 500 is shown as "-", the
		// symbol, then "500.00".
		TestEnv.waitFor(() -> text(entry, R.id.txt_bottom_textnumber).equals("-" + rmb() + "500.00"));
		assertEquals("支出", text(entry, R.id.txt_bottom_textcontent));
		assertEquals(2, ((LinearLayout) entry.findViewById(R.id.linear_detail)).getChildCount());
	}

	@Test
	public void withdrawalsAndServiceIncomeAreListed() {
		click(account, R.id.relative_withdraw_history);
		MyAccountWithdrawHistoryActivity history = next(account, MyAccountWithdrawHistoryActivity.class);
		ListView applies = (ListView) history.findViewById(R.id.withdraw_pull_listview);
		TestEnv.waitFor(() -> rows(applies) == 2);
		View first = applies.getAdapter().getView(applies.getHeaderViewsCount(), null, applies);
		assertEquals(rmb() + "500.00", ((TextView) first.findViewById(R.id.withdraw_item_apply_money)).getText().toString());

		// next drained every intent that the account screen had started, so only the income screen
		// started by this click is found.
		click(account, R.id.relative_service_income);
		MyAccountServiceIncomeActivity income = next(account, MyAccountServiceIncomeActivity.class);
		ListView buyers = (ListView) income.findViewById(R.id.service_income_pull_listview);
		TestEnv.waitFor(() -> rows(buyers) == 2);
		// Header count plus one is the second buyer row.
		View second = buyers.getAdapter().getView(buyers.getHeaderViewsCount() + 1, null, buyers);
		assertEquals("小孙", ((TextView) second.findViewById(R.id.txt_name)).getText().toString());
		// Service income shows a whole amount with no decimals, unlike the withdrawal amount
		// above.
		assertEquals(rmb() + "880", ((TextView) second.findViewById(R.id.txt_ds_custom_price)).getText().toString());
	}

	@Test
	public void aBankCardIsBoundAndUnbound() {
		click(account, R.id.myaccount_relative_bind_card);
		BindCardActivity bind = next(account, BindCardActivity.class);
		TestEnv.waitFor(() -> bind.findViewById(R.id.add_nochange).getVisibility() == View.VISIBLE);
		// The account name is already filled in before anything is typed.
		assertEquals("周慧敏", text(bind, R.id.add_tv_account_name));
		((EditText) bind.findViewById(R.id.add_tv_bank_name)).setText("招商银行北京分行");
		((EditText) bind.findViewById(R.id.add_tv_bank_card_no)).setText("6225880137001234");
		// Confirming saves the card, and the screen finishing is the sign that the save has
		// answered.
		click(bind, R.id.add_tv_sure);
		TestEnv.waitFor(bind::isFinishing);
		assertEquals("6225880137001234", Store.find("bank_infos", "doctor_id", "701").get("bank_card_no").getAsString());

		click(account, R.id.myaccount_relative_bind_card);
		BindCardActivity bound = next(account, BindCardActivity.class);
		// Once a card is bound, the button text changes to the unbind label, so waiting on it also
		// waits for the load.
		TestEnv.waitFor(() -> text(bound, R.id.add_tv_sure).equals("解绑"));
		assertEquals("招商银行北京分行", text(bound, R.id.add_tv_bank_name));
		click(bound, R.id.add_tv_sure);
		// Unbinding first asks in a dialog, and here btn_neg is the button that goes ahead with
		// the unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		TestEnv.waitFor(bound::isFinishing);
		// The unbind deletes the Store row rather than blanking its fields, so find returns null.
		assertNull(Store.find("bank_infos", "doctor_id", "701"));

		click(account, R.id.myaccount_relative_bind_card);
		BindCardActivity unbound = next(account, BindCardActivity.class);
		TestEnv.waitFor(() -> text(unbound, R.id.add_tv_sure).equals("确定"));
		// Joining both fields checks in one assertion that each of them is empty.
		assertEquals("", text(unbound, R.id.add_tv_bank_name) + text(unbound, R.id.add_tv_bank_card_no));
	}

	private static String rmb() {
		return LMApplication.getInstance().getString(R.string.ly_rmb_symbol);
	}

	/**
	 * Counts data rows only, because getCount also includes header and footer views.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
