/*
 * Checks the doctor's coupon QR codes: the all and starred lists on the first page, the expired
 * list on the second, and a new coupon made from the add form. setUp logs in the COUPONS doctor,
 * opens the coupon screen and waits until at least three coupons are listed. The form is filled
 * through dialogs: input types into the single-input dialog and confirms, clickInDialog picks an
 * option by its text, and drag turns the year wheel of the date picker. Each test then confirms
 * its result in the Store by a producer's id or name.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.clickInDialog;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.row;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.MyConponBean;
import com.norsaza.luckmomdoctor.ui.MyCouponActivity;
import com.norsaza.luckmomdoctor.ui.MyCouponAddActivity;
import com.norsaza.luckmomdoctor.wheelview.WheelView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The coupon QR codes the doctor created — both pages, stars, and a new one from the form. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
	private MyCouponActivity coupons;
	/**
	 * Both lists belong to the same coupon screen: every coupon on one, the starred ones on the
	 * other.
	 */
	private ListView all, starred;

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin(OldMy.COUPONS);
		coupons = OldMy.fromMyTab(R.id.relative_mycreate_coupon, MyCouponActivity.class);
		all = (ListView) coupons.findViewById(R.id.lv_my_coupon);
		starred = (ListView) coupons.findViewById(R.id.lv_star_coupon);
		// The test waits only on the all list, which gives the starred list time to load as well.
		TestEnv.waitFor(() -> all.getAdapter().getCount() >= 3);
	}

	@Test
	public void bothPagesListTheCouponsAndAStarIsSaved() {
		// At the start exactly one coupon is starred.
		assertEquals(1, starred.getAdapter().getCount());
		assertEquals("新妈妈见面礼", text(row(starred, 0), R.id.txt_name));
		// The coupon is located by name, so the test does not depend on the list order.
		int position = position(all, "孕检答疑券");
		// The star is clicked on the row view that the adapter builds for that position.
		row(all, position).findViewById(R.id.cb_star).performClick();
		TestEnv.waitFor(() -> starred.getAdapter().getCount() == 2);
		// Starring is saved as star_flag 1 on producer 1002.
		assertEquals(1, Store.find("coupon_producers", "producer_id", "1002").get("star_flag").getAsInt());

		click(coupons, R.id.txt_title2);
		ListView expired = (ListView) coupons.findViewById(R.id.lv_my_coupon2);
		// The second page's adapter can still be null before it loads, so it is checked before its
		// count.
		TestEnv.waitFor(() -> expired.getAdapter() != null && expired.getAdapter().getCount() == 1);
		assertEquals("春节问候券", text(row(expired, 0), R.id.txt_name));
	}

	@Test
	public void theFormIsConfirmedAndPosted() {
		click(coupons, R.id.btn_add);
		MyCouponAddActivity add = next(coupons, MyCouponAddActivity.class);
		((EditText) add.findViewById(R.id.edttxt_coupon_name)).setText("孕中期答疑券");
		click(add, R.id.relative_coupon_pay);
		// The amount entered here is saved as deduct_money (12.0).
		input("12");
		click(add, R.id.relative_advanced_setting);
		click(add, R.id.relative_more_amount);
		// This amount is saved as capacity_count (50).
		input("50");
		click(add, R.id.relative_client_type);
		// This client option is saved as for_user_type 3.
		clickInDialog("所有客户端");

		// one year later on the date wheels
		click(add, R.id.relative_qrcode_limit_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Dragging the year wheel one row up moves the date one year later.
		drag((WheelView) picker.findViewById(R.id.year));
		picker.findViewById(R.id.sure_tv).performClick();
		// The expected date is the picker's start, 30 days from today, plus one year: a start date
		// 30 days ahead becomes the same day one year on.
		String expiry = LocalDate.now().plusDays(30).plusYears(1).toString();
		assertEquals(expiry, text(add, R.id.txt_qrcode_limit_time));

		click(add, R.id.btn_commit);
		// The commit asks for confirmation; only after confirming does the form post and finish.
		clickInDialog("确认");
		TestEnv.waitFor(add::isFinishing);
		JsonObject p = Store.find("coupon_producers", "name", "孕中期答疑券");
		assertEquals(12.0, p.get("deduct_money").getAsDouble(), 0);
		assertEquals(50, p.get("capacity_count").getAsInt());
		assertEquals(3, p.get("for_user_type").getAsInt());
		// The saved expired_date must equal the date shown on the form.
		assertEquals(expiry, p.get("expired_date").getAsString());
	}

	/** The position of the coupon with that name. */
	private static int position(ListView list, String name) {
		// The search runs over the adapter's items and compares each bean's name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((MyConponBean) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// A missing name fails the test at once instead of returning a bad position.
		throw new AssertionError(name + " not listed");
	}

	/** Types into the single-input dialog and confirms. */
	private static void input(String value) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edttxt_content)).setText(value);
		clickInDialog("确认");
	}

	/** Drags the wheel up by a little more than one row. */
	private static void drag(WheelView wheel) {
		// The row height is taken as a fifth of the measured height. When the wheel has not been
		// measured (height 0), 40 px is used instead.
		float rowHeight = wheel.getMeasuredHeight() > 0 ? wheel.getMeasuredHeight() / 5f : 40;
		// All three events share t as their down time, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		// The move goes up 1.3 rows from y 200; with 40 px rows it ends at y 148.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200 - rowHeight * 1.3f, 0));
		// Lifting at the point where the move ended completes the drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 - rowHeight * 1.3f, 0));
	}
}
