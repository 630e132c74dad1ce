package com.norsaza.luckmomdoctor.record;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.widget.RecordBloodPressView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chart views serve both generations: the date axis spans the days each caller gives. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
	private static final LocalDate TO = LocalDate.of(2026, 3, 10);

	/** The dates (MM.dd) a chart writes under its axis, drawn 480 × 300. */
	private static List<String> dates(View chart) {
		List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.matches("\\d\\d\\.\\d\\d")) {
					texts.add(text);
				}
			}
		};
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 300);
		chart.draw(canvas);
		return texts;
	}

	private static BloodPressureBean pressure(LocalDate to, Integer... values) {
		BloodPressureBean b = new BloodPressureBean();
		b.setTo_date(to.toString());
		List<Integer> v = Arrays.asList(values);
		b.setBp_systolic1(v);
		b.setBp_diastolic1(v);
		b.setBp_systolic2(v);
		b.setBp_diastolic2(v);
		b.setBp_systolic3(v);
		b.setBp_diastolic3(v);
		return b;
	}

	@Test
	public void sevenDaysOfTheRecordsAndTwentyEightOfTheDiary() {
		LMApplication app = LMApplication.getInstance();
		List<BloodPressureBean> week = new ArrayList<>();
		for (int i = 7; i >= 0; i--) {
			week.add(pressure(TO.minusDays(i), 120));
		}
		assertEquals(Arrays.asList("03.10", "03.08", "03.05", "03.03"), dates(new RecordBloodPressView(app, week, 300, 7, 1, false)));

		Integer[] month = new Integer[29];
		Arrays.fill(month, 120);
		assertEquals(Arrays.asList("03.10", "03.02", "02.18", "02.10"),
				dates(new RecordBloodPressView(app, pressure(TO, month), 300, 1, 33, false)));
	}
}
