/*
 * Walks the received-coupons screen opened from the My tab, logged in with the QRCODES account. It
 * checks the first page of valid coupons and a second page loaded by scrolling. It then checks
 * that tapping a coupon opens its doctor, and that the expired-coupon toggle swaps the list.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.rows;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.ui.MyDoctorDetailActivity;
import com.norsaza.luckmomdoctor.ui.MyQRCodeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupons the doctor received, valid or expired, paged; a coupon opens its doctor. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedCouponsTest {

	@Test
	public void validCouponsComePagedAndTheExpiredOnesOnTheToggle() throws Exception {
		TestEnv.oldLogin(OldMy.QRCODES);
		MyQRCodeListActivity coupons = OldMy.fromMyTab(R.id.relative_person_coupon, MyQRCodeListActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.pull_listview);
		// Twenty rows after the first load and 23 after scrolling to the end show that the second
		// request appended its coupons to the first page.
		TestEnv.waitFor(() -> rows(list) == 20);
		assertEquals("黄珊", text(OldMy.row(list, 1), R.id.txt_name));
		assertEquals("有效期：2036-01-28", text(OldMy.row(list, 1), R.id.txt_service_time));
		OldMy.scrollToEnd(list);
		TestEnv.waitFor(() -> rows(list) == 23);

		OldMy.tapRow(list, 1);
		Intent doctor = OldMy.started(coupons, MyDoctorDetailActivity.class);
		// The doctor screen gets the whole coupon bean as its "bean" extra, so the doctor id is
		// read through the bean.
		assertEquals(1007, ((MyQRCodeBean) doctor.getSerializableExtra("bean")).getDoctor_id());

		((CheckBox) coupons.findViewById(R.id.check_ispire)).performClick();
		// After the toggle only the two expired coupons remain, their price drawn in pear_white,
		// and the box's label now offers the valid coupons again.
		TestEnv.waitFor(() -> rows(list) == 2);
		TextView price = (TextView) OldMy.row(list, 1).findViewById(R.id.txt_price);
		assertEquals(coupons.getResources().getColor(R.color.pear_white), price.getCurrentTextColor());
		assertEquals("查看有效优惠券", text(coupons, R.id.check_ispire));
	}
}
