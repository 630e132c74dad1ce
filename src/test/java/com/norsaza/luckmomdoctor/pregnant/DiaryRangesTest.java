package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule the diary's marks rest on: a weight outside the expected band for the week and the pre-pregnancy BMI,
 * a fasting sugar outside 3.3–5.3 and an after-meal one outside 4.4–6.7, a pressure outside 90–140 / 60–90 are
 * marked low or high.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryRangesTest {
	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	@Test
	public void valuesOutsideTheirRangeAreMarked() {
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_all_look, "赵静").get();
		ListView list = (ListView) PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView().findViewById(R.id.pull_my_consult);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		// yesterday (the newest day): pre-pregnancy 50 kg, BMI 20, day 99 → 51.0–52.6 kg expected
		ViewGroup day = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.linear_view);
		Map<String, Integer> marks = new LinkedHashMap<>();
		marks.put("体重 50.2kg", R.drawable.data_low);
		marks.put("血糖 早餐空腹 5.8mmol/L", R.drawable.data_up);
		marks.put("血糖 早餐后 6.5mmol/L", 0);
		marks.put("血压 早上 145/85mmHg", R.drawable.data_up);
		marks.put("血压 晚上 118/56mmHg", R.drawable.data_low);
		assertEquals(marks.size(), day.getChildCount());
		for (int i = 0; i < day.getChildCount(); i++) {
			View entry = day.getChildAt(i);
			String content = ((TextView) entry.findViewById(R.id.tv_diet_content)).getText().toString();
			Drawable mark = entry.findViewById(R.id.diary_face).getBackground();
			int expected = marks.get(content);
			if (expected == 0) {
				assertEquals(content, null, mark);
			} else {
				assertEquals(content, diary.getResources().getDrawable(expected).getConstantState(), mark.getConstantState());
			}
		}
		// two days ago: 53.2 kg, above the expected 50.9–52.5
		ViewGroup before = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list)
				.findViewById(R.id.linear_view);
		assertEquals(diary.getResources().getDrawable(R.drawable.data_up).getConstantState(),
				before.getChildAt(0).findViewById(R.id.diary_face).getBackground().getConstantState());
	}
}
