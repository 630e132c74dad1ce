/*
 * Opens a doctor's page from the family-doctor settings screen and checks the profile fields, the
 * introduction and the full comment list. It then reuses the comment screen for thanks: the test
 * seeds 20 extra thanks into `Store` to check that reaching the end loads one more row. Afterwards
 * it removes only the records it seeded.
 */
package com.norsaza.luckmomdoctor.consult;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.ConsultDoctorDetailActivity;
import com.norsaza.luckmomdoctor.activity.ConsultUserReplyActivity;
import com.norsaza.luckmomdoctor.activity.DoctorIntroduceActivity;
import com.norsaza.luckmomdoctor.activity.MySetAHomeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorPageTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.login("13805000004");
	}

	/** From "set a home" (设置家庭医生), the doctor's page shows the profile, the services' prices and the latest comments; it leads to the introduction and all comments. */
	@Test
	public void doctorPage() {
		MySetAHomeActivity home = Robolectric.buildActivity(MySetAHomeActivity.class).setup().get();
		home.findViewById(R.id.relative_overview).performClick();
		ConsultDoctorDetailActivity page = ConsultSteps.opened(home, ConsultDoctorDetailActivity.class);
		// The page fills in after loading, so the wait lasts until the doctor's name shows before
		// the other fields are read.
		TestEnv.waitFor(() -> "孙立华".equals(text(page, R.id.txt_doctor_name)));
		assertEquals("¥60.00/周", text(page, R.id.txt_personal_price));
		assertEquals("未开通", text(page, R.id.txt_all_price));
		assertEquals("128", text(page, R.id.txt_follow_count));
		assertEquals("(3)", text(page, R.id.txt_user_reply));
		// The header counts 3 comments while the page's list holds only 2 rows.
		assertEquals(2, ((ListView) page.findViewById(R.id.lv_reply)).getAdapter().getCount());

		page.findViewById(R.id.relative_lookdoc_detail).performClick();
		DoctorIntroduceActivity intro = ConsultSteps.opened(page, DoctorIntroduceActivity.class);
		assertEquals("从事妇产科临床与教学工作二十余年，主持多项高危妊娠管理研究。", text(intro, R.id.txt_doctor_introduce));

		page.findViewById(R.id.txt_look_all).performClick();
		ConsultUserReplyActivity all = ConsultSteps.opened(page, ConsultUserReplyActivity.class);
		ListView list = (ListView) all.findViewById(R.id.pull_listview);
		// 3 comments plus the extra row.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		// Row 2 is the second comment, counting the extra first row.
		TextView evalue = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.txt_evalue);
		assertEquals("满意", evalue.getText().toString());

		// the same screen listing the doctor's thanks: the end of the list loads the next page
		for (int i = 0; i < 20; i++) {
			// Seeds thanks ids 5100 to 5119 for doctor 504. Each record gets a "paged" flag so
			// that the cleanup below can find it.
			Store.add("thanks", new Gson().fromJson("{paged:1, thank_id:" + (5100 + i) + ", to_doctor_id:504, user_type:1, user_id:50101,"
					+ " user_phone:'15905000001', content:'谢谢', desc:'送了一束鲜花', gift_type:1}", JsonObject.class));
		}
		// The `isThanks` extra with `doctor_id` 504 makes the same screen list thanks instead of
		// comments.
		ConsultUserReplyActivity thanks = Robolectric.buildActivity(ConsultUserReplyActivity.class,
				new Intent().putExtra("isThanks", true).putExtra("doctor_id", 504)).setup().get();
		ListView thankList = (ListView) thanks.findViewById(R.id.pull_listview);
		TestEnv.waitFor(() -> thankList.getAdapter().getCount() == 20 + 1);
		ConsultOrdersTest.scrollToEnd(thankList);
		// The 20 seeded thanks fill the first page, and scrolling to the end adds exactly one more
		// row.
		TestEnv.waitFor(() -> thankList.getAdapter().getCount() == 21 + 1);
		// Removes only the flagged records, under the `Store` class lock, which leaves the thanks
		// list as it was before the loop.
		synchronized (Store.class) {
			Store.list("thanks").removeIf(t -> t.has("paged"));
		}
	}

	/**
	 * Reads a view's text by id. The view must be a `TextView`, or the cast fails.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
