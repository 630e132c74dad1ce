/*
 * Tests the home-service settings screen. For the certified doctor it reads the current weekly
 * prices, refuses a price that is no number, and then switches on the whole-pregnancy service at a
 * new price. For a doctor under review it checks that the personal-doctor row leads to the review
 * result screen. Shown prices are compared as built by weekly(): the currency symbol, the amount
 * with two decimals, a slash and the week label.
 */
package com.norsaza.luckmomdoctor.more;

import static com.norsaza.luckmomdoctor.more.More.click;
import static com.norsaza.luckmomdoctor.more.More.next;
import static com.norsaza.luckmomdoctor.more.More.start;
import static com.norsaza.luckmomdoctor.more.More.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.CheckResultActivity;
import com.norsaza.luckmomdoctor.activity.MyServiceInfoActivity;
import com.norsaza.luckmomdoctor.activity.MySetAHomeActivity;
import com.norsaza.luckmomdoctor.activity.MyShowServiceActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The weekly prices of the two services, switched on and priced. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Test
	public void theWholePregnancyServiceIsSwitchedOnWithAWeeklyPrice() throws Exception {
		TestEnv.login(More.DOCTOR);
		LMApplication app = LMApplication.getInstance();
		MySetAHomeActivity home = More.fromMoreTab(R.id.relative_setahome, MySetAHomeActivity.class);
		// The personal service already shows its price once loading is done, while the
		// whole-pregnancy service shows the unset label.
		TestEnv.waitFor(() -> text(home, R.id.my_setahome_personal_tv).equals(weekly(app, "50.00")));
		assertEquals("未设置", text(home, R.id.my_setahome_all_tv));

		// The whole-pregnancy row opens the service editor, titled with that service's name.
		click(home, R.id.relative_all_look);
		MyShowServiceActivity service = next(home, MyShowServiceActivity.class);
		assertEquals("全程陪护", text(service, R.id.title_middle_text));
		click(service, R.id.relative_service_info);
		MyServiceInfoActivity info = next(service, MyServiceInfoActivity.class);
		assertEquals(app.getString(R.string.service_note_whole), text(info, R.id.edit_info));

		// a price that is no number is refused with the price message, the screen stays
		((EditText) service.findViewById(R.id.tv_service_price)).setText(".");
		// A lone dot does not parse as a number, so saving only shows the price toast and the
		// editor stays open.
		click(service, R.id.title_right_text);
		assertEquals(app.getString(R.string.ly_input_great_price), ShadowToast.getTextOfLatestToast());
		assertFalse(service.isFinishing());

		((EditText) service.findViewById(R.id.tv_service_price)).setText("40");
		((CheckBox) service.findViewById(R.id.service_cb_service_open)).setChecked(true);
		// With a valid price and the switch on, saving stores both values and closes the editor.
		click(service, R.id.title_right_text);
		TestEnv.waitFor(service::isFinishing);
		// The save writes to the Store row of service 702.
		JsonObject stored = Store.find("services", "service_id", "702");
		// A delta of 0 means the price must be stored as exactly 40.
		assertEquals(40.0, stored.get("week_price").getAsDouble(), 0);
		// The checked switch is stored as status 1.
		assertEquals(1, stored.get("status").getAsInt());

		// A new settings screen reloads and shows the price 40 as 40.00 per week.
		MySetAHomeActivity again = start(MySetAHomeActivity.class, new Intent(app, MySetAHomeActivity.class));
		TestEnv.waitFor(() -> text(again, R.id.my_setahome_all_tv).equals(weekly(app, "40.00")));
	}

	@Test
	public void aDoctorUnderReviewIsSentToTheReviewResult() throws Exception {
		TestEnv.login(More.REVIEWED_DOCTOR);
		MySetAHomeActivity home = More.fromMoreTab(R.id.relative_setahome, MySetAHomeActivity.class);
		click(home, R.id.relative_personal_doctor);
		// Only the first started intent is read, and it must be the review result screen.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CheckResultActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * For example, "40.00" gives the symbol, then "40.00/", then the week label.
	 */
	private static String weekly(LMApplication app, String price) {
		return app.getString(R.string.ly_rmb_symbol) + price + "/" + app.getString(R.string.ly_week);
	}
}
