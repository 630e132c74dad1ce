/*
 * Checks a coupon producer's QR screen for the QRCODES doctor: the decoded code, the four counts
 * and the paged scan history, then invalidating a code. open logs in, waits for the all-coupons
 * list, finds a coupon by name, taps it and returns the QR screen that starts. Invalidating
 * finishes the QR screen and sets the producer's invalid flag. A fresh coupon screen then has to
 * list that coupon on its expired page.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.rows;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.MyConponBean;
import com.norsaza.luckmomdoctor.ui.MyCouponActivity;
import com.norsaza.luckmomdoctor.ui.MyQRCodeActivity;
import com.norsaza.luckmomdoctor.ui.MyQRCodeReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** A producer's coupon QR code, its counts and scan history, invalidating it. */
@RunWith(RobolectricTestRunner.class)
public class QrCodesTest {

	@Test
	public void theQrCodeItsCountsAndItsScanHistory() throws Exception {
		MyQRCodeActivity qr = open("产检答疑券");
		ImageView image = (ImageView) qr.findViewById(R.id.iv_qrcode);
		// The code decoded from the shown bitmap must carry producer 1005 and its shuffle code.
		assertEquals("http://clinic.example/pay/getcouponbyscan/producer_id/1005/shuffle_code/J10A1005",
				OldMy.qrText(((BitmapDrawable) image.getDrawable()).getBitmap()));
		// The counts load after the screen opens; they fit 25 = 3 + 2 + 20.
		TestEnv.waitFor(() -> text(qr, R.id.txt_yi_sent).equals("25"));
		assertEquals("3", text(qr, R.id.txt_yi_use));
		assertEquals("2", text(qr, R.id.txt_yi_falire));
		assertEquals("20", text(qr, R.id.txt_no_use));
		assertEquals("该二维码有效", text(qr, R.id.txt_iseffetcd));

		click(qr, R.id.txt_look_all);
		MyQRCodeReplyActivity history = next(qr, MyQRCodeReplyActivity.class);
		assertEquals("幸运卡的历史记录", text(history, R.id.tv_history_record));
		ListView list = (ListView) history.findViewById(R.id.pull_listview);
		// The history loads in pages: 20 data rows first, then the last 5 after reaching the end.
		TestEnv.waitFor(() -> rows(list) == 20);
		// The first data row sits after the header views, so its position is the header count.
		assertEquals("赵晴", text(OldMy.row(list, list.getHeaderViewsCount()), R.id.txt_phone));
		OldMy.scrollToEnd(list);
		TestEnv.waitFor(() -> rows(list) == 25);
	}

	@Test
	public void anInvalidatedQrCodeMovesToTheExpiredPage() throws Exception {
		MyQRCodeActivity qr = open("试用体验券");
		// btn_failure asks for confirmation before it invalidates the code.
		click(qr, R.id.btn_failure);
		OldMy.clickInDialog("确认");
		TestEnv.waitFor(qr::isFinishing);
		// Invalidating sets invalid to 1 on producer 1006.
		assertEquals(1, Store.find("coupon_producers", "producer_id", "1006").get("invalid").getAsInt());

		// A fresh coupon screen is built, so the expired page is loaded anew from the Store.
		MyCouponActivity coupons = OldMy.fromMyTab(R.id.relative_mycreate_coupon, MyCouponActivity.class);
		click(coupons, R.id.txt_title2);
		ListView expired = (ListView) coupons.findViewById(R.id.lv_my_coupon2);
		TestEnv.waitFor(() -> rows(expired) == 1);
		// The expired page lists only the coupon that was just invalidated.
		assertEquals("试用体验券", ((MyConponBean) expired.getAdapter().getItem(0)).getName());
	}

	/** The QR screen of the valid coupon with that name, from the doctor's coupon list. */
	private static MyQRCodeActivity open(String name) throws Exception {
		TestEnv.oldLogin(OldMy.QRCODES);
		MyCouponActivity coupons = OldMy.fromMyTab(R.id.relative_mycreate_coupon, MyCouponActivity.class);
		ListView all = (ListView) coupons.findViewById(R.id.lv_my_coupon);
		// The list fills in asynchronously, so the search waits for at least one data row.
		TestEnv.waitFor(() -> rows(all) > 0);
		for (int i = 0; i < all.getCount(); i++) {
			// The coupon is searched by its bean's name, and that same position is tapped.
			if (name.equals(((MyConponBean) all.getAdapter().getItem(i)).getName())) {
				OldMy.tapRow(all, i);
				return next(coupons, MyQRCodeActivity.class);
			}
		}
		// A name that is not listed fails the test at once.
		throw new AssertionError(name + " not listed");
	}
}
