/*
 * Checks the consult services of the SERVICES doctor: the price is either kept or changed, then
 * saved, and the saved price is read back from service 1001 in the Store. setUp opens the consult
 * list from the "my" tab, waits for its two services and opens the first one's detail, which both
 * tests use. A custom price passes through a chain of screens, each started for a result: detail,
 * then the price list, then custom entry. passBack returns each result by hand, innermost first,
 * so the detail screen sees the new price before it commits.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MyConsultActivity;
import com.norsaza.luckmomdoctor.ui.MyConsultDetailActivity;
import com.norsaza.luckmomdoctor.ui.MyConsultDetailPriceActivity;
import com.norsaza.luckmomdoctor.ui.MyConsultDetailPriceCustomActivity;
import com.norsaza.luckmomdoctor.ui.MyFAQDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The consult services, a price chosen or typed and saved. */
@RunWith(RobolectricTestRunner.class)
public class ConsultServicesTest {
	/**
	 * Set up afresh before each test, as the detail screen of the first listed service.
	 */
	private MyConsultDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin(OldMy.SERVICES);
		MyConsultActivity consult = OldMy.fromMyTab(R.id.relative_person_chuzhensetting, MyConsultActivity.class);
		ListView list = (ListView) consult.findViewById(R.id.lv_consult);
		// The list fills in asynchronously, so the test waits until both services are present.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("包月咨询", OldMy.text(OldMy.row(list, 1), R.id.txt_name));
		// Position 0 is tapped, so the detail screen edits the first service.
		OldMy.tapRow(list, 0);
		detail = next(consult, MyConsultDetailActivity.class);
	}

	@Test
	public void anUnchangedPriceIsSavedAsItWas() {
		// Besides the price, the detail screen shows the service's time limit and a link to its
		// service notes.
		assertEquals("7天", text(detail, R.id.edttxt_limittime));
		click(detail, R.id.relative_service_info);
		MyFAQDetailActivity info = next(detail, MyFAQDetailActivity.class);
		assertEquals("服务说明", text(info, R.id.txt_title));
		assertTrue(text(info, R.id.txt_content).contains("七天内"));

		assertEquals("¥29元/次", text(detail, R.id.txt_price));
		// Committing with no change saves the price the screen loaded (29) and closes the screen.
		click(detail, R.id.btn_commit);
		TestEnv.waitFor(detail::isFinishing);
		assertEquals(29.0, service().get("price").getAsDouble(), 0);
	}

	@Test
	public void aCustomPriceWithinBoundsIsSaved() {
		click(detail, R.id.layout_price);
		MyConsultDetailPriceActivity prices = next(detail, MyConsultDetailPriceActivity.class);
		click(prices, R.id.txt_custom_price);
		MyConsultDetailPriceCustomActivity custom = next(prices, MyConsultDetailPriceCustomActivity.class);
		EditText field = (EditText) custom.findViewById(R.id.edttxt_custom_price);

		// 20000 is outside the accepted 0-10000 range, so the screen stays open and shows a toast.
		field.setText("20000");
		click(custom, R.id.txt_commit);
		assertFalse(custom.isFinishing());
		assertEquals("您输入的价格区间应为0-10000之间", ShadowToast.getTextOfLatestToast());

		// 45 lies within range, so this commit finishes the custom screen with RESULT_OK.
		field.setText("45");
		click(custom, R.id.txt_commit);
		// Results must be passed back innermost first: the price list has to receive 45 before it
		// can hand the value on to the detail screen.
		passBack(custom, prices);
		passBack(prices, detail);
		assertEquals("45元/次", text(detail, R.id.txt_price));
		click(detail, R.id.btn_commit);
		TestEnv.waitFor(detail::isFinishing);
		assertEquals(45.0, service().get("price").getAsDouble(), 0);
	}

	/** The finished screen's result reaches the screen that started it for a result. */
	private static void passBack(Activity finished, Activity caller) {
		// Only a RESULT_OK result is passed on, so a screen that did not accept its input fails
		// here.
		assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
		// The caller receives the result under the intent it started for a result, as the system
		// would deliver it.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(finished).getResultIntent());
		// This wait with an always-true condition is the same step OldMy.click takes after a
		// click, so it runs before the caller's screen is read.
		TestEnv.waitFor(() -> true);
	}

	private static JsonObject service() {
		// Service 1001 is the Store row the assertions read the saved price from.
		return Store.find("services", "service_id", "1001");
	}
}
