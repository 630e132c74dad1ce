/*
 * Covers payments from a doctor's detail page, signed in as the asker account with doctor 904's
 * page open. The thanks flow picks two houses, checks the pay page and its balance, and then has
 * the Alipay choice open a WebActivity whose payconfirm URL carries the new order id. Thanks
 * counts are compared before and after the test marks the order paid. The service flow opens the
 * first service, where the coupon is already applied, pays from the balance, and checks that the
 * stored consult order is left unpaid with status 0.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static com.norsaza.luckmomdoctor.oldconsult.OldConsult.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.ui.AdvisoryThanksActivity;
import com.norsaza.luckmomdoctor.ui.AdvisoryThanksDetailActivity;
import com.norsaza.luckmomdoctor.ui.DoctorPayActivity;
import com.norsaza.luckmomdoctor.ui.MyDoctorDetailActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Doctor detail page shared by both tests; setUp creates it fresh each time.
	 */
	private MyDoctorDetailActivity mPage;

	@Before
	public void setUp() throws Exception {
		// Signs in as the asker account, user 903 in the order checked below.
		TestEnv.oldLogin("13809000003");
		MyQRCodeBean bean = new MyQRCodeBean();
		bean.setBelong_doctor_id(904);
		mPage = Robolectric.buildActivity(MyDoctorDetailActivity.class, new Intent().putExtra("bean", bean)).setup().get();
		// The page loads the doctor asynchronously, so tests start only once the name "孙丽" is
		// shown.
		TestEnv.waitFor(() -> "孙丽".equals(text(mPage, R.id.txt_doctor_name)));
	}

	/** Thanks with two houses go to the pay page unpaid; once the test marks the order paid, the doctor's thanks count it. */
	@Test
	public void thankDoctor() {
		mPage.findViewById(R.id.txt_thank).performClick();
		ActivityController<AdvisoryThanksActivity> thanksCtl = Robolectric.buildActivity(AdvisoryThanksActivity.class,
				shadowOf(mPage).getNextStartedActivity()).setup();
		AdvisoryThanksActivity thanks = thanksCtl.get();
		// Before any new order the doctor's thanks total reads 1, and the gift prices are ¥5 for a
		// flower, ¥20 for a pennant and ¥100 for a house.
		TestEnv.waitFor(() -> "感谢(1)".equals(text(thanks, R.id.txt_thanks_item)));
		TestEnv.waitFor(() -> "￥5".equals(text(thanks, R.id.txt_thanks_flower)));
		assertEquals("￥20", text(thanks, R.id.txt_thanks_jingqi));
		assertEquals("￥100", text(thanks, R.id.txt_thanks_house));
		thanks.findViewById(R.id.txt_thanks_house).performClick();
		// Chooses houses and then raises the count by one to 2, which gives 2 × ¥100 = ¥200 on the
		// pay page.
		thanks.findViewById(R.id.iv_orange_up).performClick();
		((EditText) thanks.findViewById(R.id.edttxt_reply)).setText("孙医生辛苦了");
		thanks.findViewById(R.id.btn_thanks).performClick();

		AdvisoryThanksDetailActivity pay = Robolectric.buildActivity(AdvisoryThanksDetailActivity.class,
				shadowOf(thanks).getNextStartedActivity()).setup().get();
		assertEquals("你准备送出2座房子,表示感谢!", text(pay, R.id.txt_content));
		assertEquals("￥200", text(pay, R.id.txt_price));
		TestEnv.waitFor(() -> "帐户余额：200.00".equals(text(pay, R.id.tv_user_balance)));
		pay.findViewById(R.id.tv_zhifubao).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		// peek does not consume the intent, so the getNextStartedActivity call that follows still
		// returns it.
		TestEnv.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		JsonObject order = Store.find("thank_orders", "content", "孙医生辛苦了");
		// The pay URL takes si_type=5 and the id of the thank order found by its comment text.
		assertEquals("http://api.example/pay/payconfirm?si_type=5&si_id=" + order.get("id").getAsString(), web.getStringExtra("url"));
		assertEquals(200, order.get("total_price").getAsInt());
		assertEquals(0, order.get("paid").getAsInt());

		ListView given = (ListView) thanks.findViewById(R.id.lv_user_thank);
		// Keeps the current adapter so the wait below can tell when the reload on resume has
		// installed a new one.
		ListAdapter before = given.getAdapter();
		thanksCtl.pause().resume();
		TestEnv.waitFor(() -> given.getAdapter() != before);
		// The wait on a new adapter makes sure the count shown comes from the reload, so it stays
		// at 1 while the order is unpaid.
		assertEquals("unpaid thanks do not count", "感谢(1)", text(thanks, R.id.txt_thanks_item));
		// Marks the stored order as paid; the next pause and resume reload the thanks, and the
		// total is expected to rise from 1 to 2.
		order.addProperty("paid", 1);
		thanksCtl.pause().resume();
		TestEnv.waitFor(() -> "感谢(2)".equals(text(thanks, R.id.txt_thanks_item)));
	}

	/** Buying a service applies the larger coupon; paying from the balance is answered unpaid and the order waits. */
	@Test
	public void buyService() {
		ListView services = (ListView) mPage.findViewById(R.id.lv_consult);
		// Opens the first service in the doctor's service list.
		services.performItemClick(null, 0, 0);
		DoctorPayActivity pay = Robolectric.buildActivity(DoctorPayActivity.class,
				shadowOf(mPage).getNextStartedActivity()).setup().get();
		// The service price after the 10.0 coupon is 40.0; the stored order price below is also
		// 40, so the discount is already applied in the order.
		TestEnv.waitFor(() -> "40.0".equals(text(pay, R.id.txt_actual_price)));
		assertEquals("图文咨询", text(pay, R.id.txt_service_name));
		assertEquals("10.0", text(pay, R.id.txt_coupon_value));
		assertEquals("帐户余额：200.00", text(pay, R.id.tv_user_balance));

		// the coupon list opened and left without a pick keeps the coupon shown
		pay.findViewById(R.id.relative_selector_coupon).performClick();
		pay.findViewById(R.id.linear_balance).performClick();
		// Presses the dialog's btn_neg; the message that follows shows the balance payment was not
		// completed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		TestEnv.waitFor(() -> "余额支付未完成，订单待付款".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString()));
		// The order is found by service id 941 and should carry user 903, coupon 901, status 0 and
		// paid 0.
		JsonObject order = Store.find("consults", "ds_id", "941");
		assertEquals(903, order.get("user_id").getAsInt());
		assertEquals(901, order.get("coupon_id").getAsInt());
		assertEquals(40.0, order.get("price").getAsDouble(), 0);
		assertEquals(0, order.get("status").getAsInt());
		assertTrue(order.get("paid").getAsInt() == 0);
	}
}
