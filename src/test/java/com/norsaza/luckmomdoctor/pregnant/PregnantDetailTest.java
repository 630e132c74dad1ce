/*
 * Opens a client's detail through her diary's title menu and checks the pregnancy fields it shows.
 * These include the sugar tolerance line, the computed pregnancy week, the name with its back
 * name, and the BMI. The pregnancy and family history rows then each open the medical history
 * list, which is read item by item.
 */
package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.MedicalHistoryActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDetailActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's detail from the diary's menu, and her histories. */
@RunWith(RobolectricTestRunner.class)
public class PregnantDetailTest {
	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	@Test
	public void detailShowsThePregnancyAndTheHistories() throws Exception {
		// Item 1 of the diary's title menu starts the detail screen.
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_personal_doctor, "刘芳").get();
		diary.findViewById(R.id.title_right_image).performClick();
		((ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_menu_lv)).performItemClick(null, 1, 0);
		Activity detail = PregnantSteps.started(PregnantDetailActivity.class);

		TextView ts = (TextView) detail.findViewById(R.id.tv_pregnant_ts);
		// Waiting until the tolerance line has text keeps the reads below from running before the
		// detail has loaded.
		TestEnv.waitFor(() -> ts.getText().length() > 0);
		assertEquals("孕24周 75g糖耐量  0h:4.6  1h:8.9  2h:7.1", ts.getText().toString());
		// last menstruation 150 days ago: 21 whole weeks
		assertEquals("孕21周", text(detail, R.id.txt_pregnant_week));
		assertEquals("刘芳(二胎)", text(detail, R.id.txt_phone));
		assertEquals("单胎", text(detail, R.id.tv_prengant_Foetu));
		assertEquals("自然受孕", text(detail, R.id.tv_pregnant_type));
		assertEquals("21.5", text(detail, R.id.tv_pregnant_bmi));
		assertEquals("怀孕2次，分娩1次", text(detail, R.id.tv_pregnant_count));

		detail.findViewById(R.id.relative_pregnant_history).performClick();
		Activity history = PregnantSteps.started(MedicalHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.health_base_lv);
		assertEquals("怀孕史", text(history, R.id.title_middle_text));
		// The pregnancy history holds exactly two entries, in the order checked next.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("妊高症史", list.getAdapter().getItem(0));
		assertEquals("剖宫产史", list.getAdapter().getItem(1));

		// The detail is still at hand, so the family row is tapped on it directly, and started
		// skips to the history screen requested next.
		detail.findViewById(R.id.relative_family_history).performClick();
		list = (ListView) PregnantSteps.started(MedicalHistoryActivity.class).findViewById(R.id.health_base_lv);
		assertEquals("高血压", list.getAdapter().getItem(0));
		assertEquals("糖尿病", list.getAdapter().getItem(1));
	}

	/**
	 * Reads the shown text of a TextView by id on the given screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
