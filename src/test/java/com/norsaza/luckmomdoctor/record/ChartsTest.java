/*
 * Opens a client's records, taps the first day's row in the 指标 tab, and drives the chart screen
 * that the tap starts. The chart views keep their data in private fields, so field() reads those
 * fields by reflection. chart() waits until a pager page exists and its chart area holds one child
 * that is not the one passed in. That is how a range switch is known to have redrawn. One test
 * walks the ranges of all three charts, and the other recreates the screen and waits for each
 * chart to return.
 */
package com.norsaza.luckmomdoctor.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.bean.DiaryWeightBean;
import com.norsaza.luckmomdoctor.ui.RecordKPIChartActivity;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;
import com.norsaza.luckmomdoctor.widget.RecordBloodPressView;
import com.norsaza.luckmomdoctor.widget.RecordWeightView;
import com.norsaza.luckmomdoctor.widget.ReocrdBloodSugarPercentView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** A day's row of the 指标 tab opens the weight, blood-pressure and blood-sugar charts over 7 days, 28 days, the whole pregnancy. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	/**
	 * Set in setUp and replaced by the recreated instance in the recreate test, so chart() and
	 * click() always read the live screen.
	 */
	private RecordKPIChartActivity charts;

	@Before
	public void setUp() throws Exception {
		RecordMainFramentActivity records = RecordSteps.openRecords();
		ListView kpi = RecordSteps.filled(RecordSteps.tab(records, 0), R.id.pull_listview);
		RecordSteps.row(kpi, 0).findViewById(R.id.relative_all).performClick();
		charts = RecordSteps.next(records);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones; an absent name throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
		// uses the value.
		return (T) f.get(o);
	}

	/** The chart a page shows once a new one (not `old`) is drawn into its chart area. */
	private <T extends View> T chart(int page, int areaId, View old) {
		// The pager creates a page's fragment lazily, so the page can be null at first.
		TestEnv.waitFor(() -> RecordSteps.page(charts, R.id.myViewPager, page) != null);
		ViewGroup area = (ViewGroup) RecordSteps.page(charts, R.id.myViewPager, page).findViewById(areaId);
		// Passing the previous chart as old makes the wait end only once a redraw has replaced it;
		// null accepts the first chart drawn.
		TestEnv.waitFor(() -> area.getChildCount() == 1 && area.getChildAt(0) != old);
		@SuppressWarnings("unchecked")
		T v = (T) area.getChildAt(0);
		return v;
	}

	private void click(int page, int id) {
		RecordSteps.page(charts, R.id.myViewPager, page).findViewById(id).performClick();
	}

	@Test
	public void eachRangeDrawsItsDaysUpToTheRowsDay() throws Exception {
		String today = LocalDate.now().toString();
		RecordWeightView week = chart(0, R.id.linear_achart_weight, null);
		DiaryWeightBean days = field(week, "mWeightBean");
		// Both end days are included: the 7-day range spans the row's day and the 7 days before
		// it, giving 8 points, and 28 days give 29 below.
		assertEquals(8, days.getWeight().size());
		assertEquals(today, days.getTo_date());
		// Index 7 is the last point, the row's own day.
		assertEquals(57.3, days.getWeight().get(7), 0.01);
		click(0, R.id.radiobtn_middle);
		RecordWeightView month = chart(0, R.id.linear_achart_weight, week);
		assertEquals(29, ((DiaryWeightBean) field(month, "mWeightBean")).getWeight().size());
		click(0, R.id.radiobtn_right);
		RecordWeightView whole = chart(0, R.id.linear_achart_weight, month);
		assertEquals(365, ((DiaryWeightBean) field(whole, "mWeightBean")).getWeight().size());

		// blood pressure: after the whole pregnancy, 7 days again is 7 days; the night button shows the night's values
		charts.findViewById(R.id.btn_bpress).performClick();
		// btn_bpress moves the pager to page 1, the pressure chart.
		RecordBloodPressView press = chart(1, R.id.linear_achart_pressure, null);
		click(1, R.id.radiobtn_right);
		press = chart(1, R.id.linear_achart_pressure, press);
		// mIntBigChartTimeType holds the range as a count of days, so the whole-pregnancy range
		// reads 365.
		assertEquals(365, (int) field(press, "mIntBigChartTimeType"));
		click(1, R.id.radiobtn_left);
		press = chart(1, R.id.linear_achart_pressure, press);
		assertEquals(7, (int) field(press, "mIntBigChartTimeType"));
		click(1, R.id.radiobtn_night);
		press = chart(1, R.id.linear_achart_pressure, press);
		// Night values are at index 7 for the row's day and index 6 for the day before.
		BloodPressureBean series = field(press, "mPressureBean");
		assertEquals(today, series.getTo_date());
		List<Integer> night = field(press, "mListSys");
		assertEquals(126, (int) night.get(7));
		assertEquals(145, (int) night.get(6));

		// blood sugar over the whole pregnancy: 28 points of 11 days
		charts.findViewById(R.id.btn_bsuger).performClick();
		// Page 2 reuses the weight area id; the first chart is taken as a plain View because only
		// the whole-pregnancy chart's type is checked.
		View sugar = chart(2, R.id.linear_achart_weight, null);
		click(2, R.id.radiobtn_right);
		ReocrdBloodSugarPercentView whole28 = chart(2, R.id.linear_achart_weight, sugar);
		assertEquals(28, ((List<?>) field(whole28, "mList")).size());
	}

	/** Re-created by the system (a rotation), the screen draws the three charts again. */
	@Test
	public void theChartsComeBackWhenTheScreenIsRecreated() {
		// Builds a second screen from the same intent, separate from the one setUp opened; setup()
		// runs it through create, start and resume.
		ActivityController<RecordKPIChartActivity> screen = Robolectric.buildActivity(RecordKPIChartActivity.class, charts.getIntent()).setup();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.myViewPager);
		// Moves to the last page and waits for its fragment, so the pager is past page 0 when the
		// screen is recreated.
		pager.setCurrentItem(2);
		TestEnv.waitFor(() -> RecordSteps.page(screen.get(), R.id.myViewPager, 2) != null);
		// The activity is torn down and rebuilt; charts must then point to the new instance
		// because the helpers read it.
		screen.recreate();
		charts = screen.get();
		int[] areas = { R.id.linear_achart_weight, R.id.linear_achart_pressure, R.id.linear_achart_weight };
		// Walks from page 2 back to 0, selecting each page and waiting for its first chart with no
		// old view.
		for (int page = 2; page >= 0; page--) {
			((ViewPager) charts.findViewById(R.id.myViewPager)).setCurrentItem(page);
			chart(page, areas[page], null);
		}
	}
}
