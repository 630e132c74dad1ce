package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.DiaryChartAct;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Job 2: the weight, sugar and pressure charts — slots, ranges and paging by swipe. */
@RunWith(RobolectricTestRunner.class)
public class DiaryChartTest {
	private DiaryChartAct chart;
	private TextView status;

	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	/** As PregnantDiaryFragment opens it from a chart of a client's diary page (1 weight, 2 sugar, 3 pressure). */
	private void open(int logType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryChartAct.class);
		intent.putExtra("currentLogType", logType);
		intent.putExtra("currentTypeUserId", 10601);
		chart = Robolectric.buildActivity(DiaryChartAct.class, intent).setup().get();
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
		chart.findViewById(R.id.diary_chart_month3).performClick();
		TestEnv.waitFor(() -> status.getText().toString().equals(today("weights", 0, "weight") + "kg"));
		assertEquals(chart.getResources().getColor(R.color.lightblack),
				((TextView) chart.findViewById(R.id.diary_chart_month3)).getCurrentTextColor());
	}

	@Test
	public void swipesPageTheMonthChartBackAndForth() {
		open(1);
		TextView time = (TextView) chart.findViewById(R.id.diary_chart_title_time);
		SimpleDateFormat shown = new SimpleDateFormat("yyyy年MM月dd日");
		long now = System.currentTimeMillis();
		TestEnv.waitFor(() -> status.getText().length() > 0);

		swipe(300);
		assertEquals(ShadowToast.getTextOfLatestToast(), chart.getString(R.string.ly_show_new_data));
		swipe(-300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 30L * 86400000))));
		swipe(-300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 60L * 86400000))));
		swipe(300);
		TestEnv.waitFor(() -> time.getText().toString().equals(shown.format(new Date(now - 30L * 86400000))));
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
