package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.DiaryChartAct;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The weight, sugar and pressure charts — slots, ranges and paging by swipe. */
@RunWith(RobolectricTestRunner.class)
public class DiaryChartTest {
	private ActivityController<DiaryChartAct> controller;
	private DiaryChartAct chart;
	private TextView status;

	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	/** A tap on the 30-day chart of the client's diary page (1 weight, 2 sugar, 3 pressure). */
	private void open(int logType) {
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_personal_doctor, "刘芳").get();
		((ViewPager) diary.findViewById(R.id.diaryViewPager)).setCurrentItem(logType);
		ViewGroup charts = (ViewGroup) PregnantSteps.page(diary, R.id.diaryViewPager, logType).getView()
				.findViewById(R.id.linear_chart_details);
		TestEnv.waitFor(() -> charts.getChildCount() == 1);
		charts.getChildAt(0).performClick();
		controller = PregnantSteps.startedController(DiaryChartAct.class);
		chart = controller.get();
		status = (TextView) chart.findViewById(R.id.diary_chart_title_status);
	}

	@Test
	public void slotsAndTabsShowTheDaysValue() {
		open(2);
		TestEnv.waitFor(() -> status.getText().toString().equals(today("blood_sugar", 1, "value") + "mmol/L"));
		chart.findViewById(R.id.diary_chart_right_sugar3).performClick();
		assertEquals(today("blood_sugar", 4, "value") + "mmol/L", status.getText().toString());

		chart.findViewById(R.id.diary_chart_title_press).performClick();
		String morning = today("blood_pressure", 1, "systolic") + "/" + today("blood_pressure", 1, "diastolic") + "mmHg";
		TestEnv.waitFor(() -> status.getText().toString().equals(morning));

		chart.findViewById(R.id.diary_chart_title_weight).performClick();
		TestEnv.waitFor(() -> status.getText().toString().equals(today("weights", 0, "weight") + "kg"));
	}

	@Test
	public void swipesPageTheMonthChartBackAndForth() {
		open(1);
		TextView time = (TextView) chart.findViewById(R.id.diary_chart_title_time);
		SimpleDateFormat shown = new SimpleDateFormat("yyyy年MM月dd日");
		long now = System.currentTimeMillis();
		TestEnv.waitFor(() -> status.getText().length() > 0);

		// 3 months: no paging; the picked range stays picked when the screen comes back to the front
		redrawn(R.id.diary_chart_month3);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(chart.getResources().getColor(R.color.lightblack),
				((TextView) chart.findViewById(R.id.diary_chart_month3)).getCurrentTextColor());
		swipe(-300);
		assertEquals(shown.format(new Date(now)), time.getText().toString());

		redrawn(R.id.diary_chart_month1);
		swipe(300);
		assertEquals(ShadowToast.getTextOfLatestToast(), chart.getString(R.string.ly_show_new_data));
		swipe(-300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 30L * 86400000))));
		swipe(-300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 60L * 86400000))));
		swipe(300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 30L * 86400000))));
	}

	/**
	 * Taps a range and waits until the server's answer has drawn the chart again: a later answer to it would put
	 * the title back to today over a swipe's month.
	 */
	private void redrawn(int range) {
		ViewGroup box = (ViewGroup) chart.findViewById(R.id.diary_chart_relativelayout);
		chart.findViewById(range).performClick();
		View cached = box.getChildAt(0);
		TestEnv.waitFor(() -> box.getChildCount() == 1 && box.getChildAt(0) != cached);
	}

	/** A horizontal swipe over the chart: positive moves the finger to the left (newer), negative to the right (older). */
	private void swipe(float leftwards) {
		long t = SystemClock.uptimeMillis();
		chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 400, 0));
		chart.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 - leftwards, 400, 0));
	}

	/** A value the client recorded today, from the store. */
	private static String today(String collection, int slot, String field) {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (JsonObject o : Store.list(collection)) {
			if (o.get("user_id").getAsInt() == 10601 && date.equals(o.get("date").getAsString())
					&& (slot == 0 || o.get("slot").getAsInt() == slot)) {
				return o.get(field).getAsString();
			}
		}
		throw new AssertionError("no " + collection + " today");
	}
}
