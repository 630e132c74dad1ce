/*
 * Checks the two client lists reached from the pregnant tab after sign-in. Each test taps a row of
 * that tab and takes the TempPregnantActivity the tap started. It then waits on the activity's
 * list, because rows arrive asynchronously. One test follows the single temporary consult into the
 * client's diary and checks her name and age. The other checks that the study list loads 20 rows,
 * then three more once it is scrolled to its end. PregnantSteps supplies the login, the tab and
 * the started activity, so open() depends on setUp having signed in.
 */
package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;
import com.norsaza.luckmomdoctor.activity.TempPregnantActivity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary consults (flag 1) and study participants (flag 2); a tap opens the client's diary. */
@RunWith(RobolectricTestRunner.class)
public class TempPregnantTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts from a fresh sign-in, and open() taps a view of the tab that this
		// leaves.
		PregnantSteps.login();
	}

	/** A tap on tab 1's 临时交流 or 参与研究 row. */
	private static TempPregnantActivity open(int row) {
		PregnantSteps.pregnantTab().findViewById(row).performClick();
		// The click only makes the app start the screen; started(...) hands back that
		// TempPregnantActivity so the test can drive it.
		return PregnantSteps.started(TempPregnantActivity.class);
	}

	@Test
	public void aTemporaryConsultOpensTheClientsDiary() throws Exception {
		TempPregnantActivity temp = open(R.id.relative_temporary);
		assertEquals("临时交流", ((TextView) temp.findViewById(R.id.title_middle_text)).getText().toString());
		ListView list = (ListView) temp.findViewById(R.id.pull_lv_new_apply);
		// The adapter count includes header views, so exactly one data row means headers + 1.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		// Position getHeaderViewsCount() is the first data row; a null convertView makes the
		// adapter build a fresh row view.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("吴倩", ((TextView) row.findViewById(R.id.item_apply_phone)).getText().toString());
		// LocalDate prints as yyyy-MM-dd, so the row must show the expiry date in that form.
		assertTrue(((TextView) row.findViewById(R.id.item_apply_surplus_time)).getText().toString()
				.startsWith("到期时间：" + LocalDate.now().plusDays(3)));

		// The row view, its adapter position and its id are passed as a real tap would deliver
		// them to the item-click listener.
		list.performItemClick(row, list.getHeaderViewsCount(), list.getAdapter().getItemId(list.getHeaderViewsCount()));
		PregnantDiaryActivity diary = PregnantSteps.started(PregnantDiaryActivity.class);
		View page = PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView();
		TextView name = (TextView) page.findViewById(R.id.tv_pregnant_women_information);
		TestEnv.waitFor(() -> name.getText().length() > 0);
		// The age is whole years from the birth date to today, so the expected text stays right as
		// time passes.
		int age = Period.between(LocalDate.of(1991, 5, 16), LocalDate.now()).getYears();
		assertEquals("吴倩, " + age + "岁", name.getText().toString());
	}

	@Test
	public void studyParticipantsComeTwentyAPage() {
		TempPregnantActivity study = open(R.id.lay_participate_study);
		assertEquals("参与研究", ((TextView) study.findViewById(R.id.title_middle_text)).getText().toString());
		ListView list = (ListView) study.findViewById(R.id.pull_lv_new_apply);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 20);
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("郑琳(研究课题:妊娠期糖尿病饮食管理)",
				((TextView) first.findViewById(R.id.item_apply_phone)).getText().toString());

		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		// Scrolling to the last row must load the next page, which adds three rows to the first
		// 20.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 23);
	}
}
