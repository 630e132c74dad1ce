/*
 * Starts from a client's records and follows three detail screens. The sugar detail opens from the
 * first 指标 row, the meal detail from the first 饮食 row, and the sport chart from the first 运动 row.
 * Swipes are simulated by calling each screen's onFling with an event pair from fling() and chosen
 * velocities. Chart markers are counted by drawing the chart into a Canvas that counts bitmap
 * draws. Each step relies on RecordSteps.next(records) returning the screen that records started
 * most recently. At the end, the sport chart screen is recreated and both of its pages must show a
 * chart again.
 */
package com.norsaza.luckmomdoctor.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.SportsCalorieBean;
import com.norsaza.luckmomdoctor.ui.RecordDietDetailActivity;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;
import com.norsaza.luckmomdoctor.ui.RecordSportChartActivity;
import com.norsaza.luckmomdoctor.ui.RecordSugarDetailActivity;
import com.norsaza.luckmomdoctor.widget.RecordSportsCousmeView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A meal's photos with its sugar (from the 指标 and 饮食 tabs) and the sport chart (from the 运动 tab). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private RecordMainFramentActivity records;

	@Before
	public void setUp() throws Exception {
		// Each test starts on a freshly opened records screen, which all three detail screens are
		// reached from.
		records = RecordSteps.openRecords();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger moving from (x1, y1) to (x2, y2) fast. */
	private static MotionEvent[] fling(float x1, float y1, float x2, float y2) {
		// Both events share the down time t, and the UP comes 50 ms later. onFling gets its
		// velocities as separate arguments, so the times only need to be consistent.
		long t = SystemClock.uptimeMillis();
		return new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0) };
	}

	@Test
	public void mealPhotosWithTheirSugarAndTheSportChart() throws Exception {
		ListView kpi = RecordSteps.filled(RecordSteps.tab(records, 0), R.id.pull_listview);
		// Tapping the after-breakfast sugar value of the first row is what starts the sugar detail
		// screen.
		RecordSteps.row(kpi, 0).findViewById(R.id.txt_suger_morning_value).performClick();
		RecordSugarDetailActivity sugar = RecordSteps.next(records);
		TestEnv.waitFor(() -> text(sugar, R.id.tv_desc).length() > 0);
		assertEquals("备注：燕麦粥", text(sugar, R.id.tv_desc));
		assertEquals("早餐后血糖值：6.0", text(sugar, R.id.tv_sugar_value));
		MotionEvent[] left = fling(400, 300, 100, 300);
		// A negative velocityX is a leftward fling, which must move to the next photo and its
		// note.
		sugar.onFling(left[0], left[1], -2000, 0);
		assertEquals("备注：煮鸡蛋", text(sugar, R.id.tv_desc));

		ListView diet = RecordSteps.filled(RecordSteps.tab(records, 2), R.id.pull_listview);
		// The first data row's view is passed with position 1 and id 1, which the diet list's item
		// handler receives.
		diet.performItemClick(RecordSteps.row(diet, 0), 1, 1);
		RecordDietDetailActivity meals = RecordSteps.next(records);
		assertEquals(LocalDate.now().toString(), text(meals, R.id.txt_date));
		assertEquals("备注:燕麦粥", text(meals, R.id.txt_desc));
		// The lunch button switches the shown meal, so its note and sugar value must change
		// together.
		meals.findViewById(R.id.radiobtn_lunch).performClick();
		assertEquals("备注:米饭、清炒西兰花", text(meals, R.id.txt_desc));
		assertEquals("7.2", text(meals, R.id.txt_sugar_value));
		meals.findViewById(R.id.radiobtn_breakfast_extra).performClick();
		MotionEvent[] right = fling(100, 300, 400, 300);
		// A rightward fling (positive velocityX) from the 加餐 button must change the shown meal to
		// the one noted 全麦面包.
		meals.onFling(right[0], right[1], 2000, 0);
		assertEquals("备注:全麦面包", text(meals, R.id.txt_desc));
		MotionEvent[] down = fling(200, 100, 200, 500);
		// A downward fling (positive velocityY) must step back one day, and the note matches the
		// breakfast note shown at first.
		meals.onFling(down[0], down[1], 0, 2000);
		assertEquals(LocalDate.now().minusDays(1).toString(), text(meals, R.id.txt_date));
		assertEquals("备注:燕麦粥", text(meals, R.id.txt_desc));

		ListView sport = RecordSteps.filled(RecordSteps.tab(records, 1), R.id.pull_listview);
		sport.performItemClick(RecordSteps.row(sport, 0), 1, 1);
		RecordSportChartActivity chart = RecordSteps.next(records);
		// This button moves the pager to page 1, the calorie chart, whose fragment is then
		// awaited.
		chart.findViewById(R.id.btn_sport_cousume).performClick();
		TestEnv.waitFor(() -> RecordSteps.page(chart, R.id.myViewPager, 1) != null);
		ViewGroup area = (ViewGroup) RecordSteps.page(chart, R.id.myViewPager, 1).findViewById(R.id.linear_achart_weight);
		TestEnv.waitFor(() -> area.getChildCount() == 1);
		// Reuses ChartsTest.field to read the chart's private list: one entry per day of the week.
		List<SportsCalorieBean> week = ChartsTest.field((RecordSportsCousmeView) area.getChildAt(0), "mList");
		assertEquals(7, week.size());
		assertEquals(300.0, week.get(0).getCalorieio_sm(), 0.01);
		// the line of a week joins the days in turn: a marker on each day, the last one too
		for (int page = 0; page <= 1; page++) {
			ViewGroup days = (ViewGroup) RecordSteps.page(chart, R.id.myViewPager, page).findViewById(R.id.linear_achart_weight);
			TestEnv.waitFor(() -> days.getChildCount() == 1);
			// Seven markers means one per day, including the last day.
			assertEquals(7, markers(days.getChildAt(0)));
		}
		// re-created by the system (a rotation), the screen draws both charts again
		ActivityController<RecordSportChartActivity> screen = Robolectric.buildActivity(RecordSportChartActivity.class, chart.getIntent()).setup();
		// Page 1 is shown before recreating, so its fragment exists and must come back with the
		// screen.
		screen.get().findViewById(R.id.btn_sport_cousume).performClick();
		TestEnv.waitFor(() -> RecordSteps.page(screen.get(), R.id.myViewPager, 1) != null);
		screen.recreate();
		for (int page = 0; page <= 1; page++) {
			// An effectively final copy of the loop variable, so the lambda below can use it.
			int p = page;
			TestEnv.waitFor(() -> RecordSteps.page(screen.get(), R.id.myViewPager, p) != null && ((ViewGroup) RecordSteps.page(screen.get(),
					R.id.myViewPager, p).findViewById(R.id.linear_achart_weight)).getChildCount() == 1);
		}
	}

	/** How many markers a chart draws. */
	private static int markers(View chart) {
		// A one-element array lets the anonymous Canvas increment the count.
		int[] n = { 0 };
		// Bitmap.createBitmap throws on a zero width or height, so the +1 keeps a view that has
		// not been laid out drawable.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth() + 1, chart.getHeight() + 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				n[0]++;
			}
		});
		return n[0];
	}
}
