/*
 * Tests the lucky-card screens reached from the More tab. One test issues a card and checks that
 * it is shown as a QR code; the other lists the cards given out, page by page, and then the
 * expired ones. Each test logs in as the certified doctor and opens the lucky-card hub first.
 * Expected values are read back from the backend Store, and the QR image is decoded through
 * More.qrText and compared with the scan address built from the card.
 */
package com.norsaza.luckmomdoctor.more;

import static com.norsaza.luckmomdoctor.more.More.click;
import static com.norsaza.luckmomdoctor.more.More.next;
import static com.norsaza.luckmomdoctor.more.More.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.MyLuckCardActivity;
import com.norsaza.luckmomdoctor.activity.MyLuckyCardActivity;
import com.norsaza.luckmomdoctor.activity.MyLuckyCardExplainActivity;
import com.norsaza.luckmomdoctor.activity.QrCodeActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Lucky cards — issued with a QR code, listed valid (paged) and expired. */
@RunWith(RobolectricTestRunner.class)
public class LuckCardTest {
	private LMApplication app;
	private MyLuckyCardActivity hub;

	@Before
	public void setUp() throws Exception {
		TestEnv.login(More.DOCTOR);
		app = LMApplication.getInstance();
		// The hub is opened from its More-tab row and is the starting point of both tests.
		hub = More.fromMoreTab(R.id.relative_luckcard, MyLuckyCardActivity.class);
	}

	@Test
	public void anIssuedCardShowsTheQrCodeOfItsScanAddress() throws Exception {
		click(hub, R.id.myluckycard_relative_sendprivate);
		// The QR screen starts only after issuing answers, so the test waits; peek leaves the
		// intent in place for next to take.
		TestEnv.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		QrCodeActivity qr = next(hub, QrCodeActivity.class);

		// The card that the hub passes to the QR screen in its intent extra must match the card
		// the Store holds.
		LuckyCardBean bean = (LuckyCardBean) qr.getIntent().getSerializableExtra("bean");
		JsonObject card = Store.find("coupon_producers", "producer_id", String.valueOf(bean.getProducer_id()));
		assertEquals(bean.getShuffle_code(), card.get("shuffle_code").getAsString());
		// The decoded QR text must be the scan address built, in this order, from the card's
		// producer id, its shuffle code and CommonUtils.getVersion.
		assertEquals("http://app-server.example/pay/getcouponbyscan/producer_id/" + bean.getProducer_id()
				+ "/shuffle_code/" + bean.getShuffle_code() + "/client_version/" + CommonUtils.getVersion(app),
				More.qrText((ImageView) qr.findViewById(R.id.myluckycard_iv_ercode_icon)));
		// The date line must end with the card's stored expiry date; any text before it is not
		// checked.
		assertTrue(text(qr, R.id.myluckycard_tv_expire_date).endsWith(card.get("expired_date").getAsString()));
		assertTrue(text(qr, R.id.myluckycard_txt_explain).contains("周慧敏"));
	}

	@Test
	public void givenCardsComePagedAndTheFooterOpensTheExpiredOnes() {
		click(hub, R.id.myluckycard_txt_explain);
		// The explanation screen is only checked as started, and the hub stays the screen for the
		// next click.
		next(hub, MyLuckyCardExplainActivity.class);
		click(hub, R.id.myluckycard_relative_look_sendcard);
		MyLuckCardActivity valid = next(hub, MyLuckCardActivity.class);
		ListView list = (ListView) valid.findViewById(R.id.pull_listview);
		// The first page holds 20 cards.
		TestEnv.waitFor(() -> rows(list) == 20);

		// scrolled to the end, the list asks for page 2
		list.setSelection(list.getCount() - 1);
		TestEnv.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Calling the scroll listener with an idle state while the last row is visible makes the
		// list ask for page 2.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count is worked out once, outside the lambda, rather than on every poll of the wait.
		int validCards = validCards();
		// After page 2 the list holds every unexpired card of doctor 701; for example, 23 such
		// cards give 20 rows and then 23.
		TestEnv.waitFor(() -> rows(list) == validCards);

		// The footer button opens the same activity class, this time for the expired cards.
		valid.findViewById(R.id.btn_pull_listview_expired_luckycard).performClick();
		MyLuckCardActivity expired = next(valid, MyLuckCardActivity.class);
		ListView expiredList = (ListView) expired.findViewById(R.id.pull_listview);
		TestEnv.waitFor(() -> rows(expiredList) == 2);
		// The expired list is told apart by its title.
		assertEquals(app.getString(R.string.ly_view_expired_luckycard), text(expired, R.id.title_middle_text));
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Cards of doctor 701 in the store not yet past their date. */
	private static int validCards() {
		// Dates in yyyy-MM-dd form compare as strings in calendar order, so a card that expires
		// today still counts as valid.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		int n = 0;
		synchronized (Store.class) {
			for (JsonObject c : Store.list("coupon_producers")) {
				// Only cards of doctor 701 whose expiry date is today or later are counted.
				if (c.get("doctor_id").getAsInt() == 701 && c.get("expired_date").getAsString().compareTo(today) >= 0) {
					n++;
				}
			}
		}
		return n;
	}
}
