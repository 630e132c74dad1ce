/*
 * Opens a client's records screen from her row of the client list. It checks what each of the six
 * tabs shows, then the chat button. Tabs are reached with RecordSteps.tab, which selects the pager
 * page and waits for its fragment. RecordSteps.filled then waits for rows, because each tab loads
 * asynchronously. The first test also loads the KPI list's next page by calling its scroll
 * listener, and follows a check report's tap to the intent it starts. The second test visits every
 * tab, recreates the screen and expects the same row counts again.
 */
package com.norsaza.luckmomdoctor.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A client's records from her row of the client list: the six tabs, each from its path, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	private RecordMainFramentActivity records;

	@Before
	public void setUp() throws Exception {
		// Every test starts from a freshly opened records screen of the same client.
		records = RecordSteps.openRecords();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabsShowTheClientsRecordsAndTheChatOpens() throws Exception {
		assertEquals("张敏", ((TextView) records.findViewById(R.id.txt_name)).getText().toString());
		String today = LocalDate.now().toString();

		// 指标: pages of 10 days, newest first; the end of the list loads the next page
		ListView kpi = RecordSteps.filled(RecordSteps.tab(records, 0), R.id.pull_listview);
		// rows() leaves out header and footer views, so 10 is exactly the first page.
		assertEquals(10, RecordSteps.rows(kpi));
		View first = RecordSteps.row(kpi, 0);
		// The newest day comes first, so row 0 is today.
		assertEquals(today, text(first, R.id.txt_record_date));
		assertEquals("145/95", text(RecordSteps.row(kpi, 1), R.id.txt_blood_night_value));
		// The fasting value carries no colour span, while the lunch value carries exactly one
		// across its three characters.
		Spanned fasting = (Spanned) ((TextView) first.findViewById(R.id.txt_suger_berfore_meal_value)).getText();
		assertEquals("4.0", fasting.toString());
		assertEquals(0, fasting.getSpans(0, 3, ForegroundColorSpan.class).length);
		Spanned lunch = (Spanned) ((TextView) first.findViewById(R.id.txt_suger_noon_value)).getText();
		assertEquals(1, lunch.getSpans(0, 3, ForegroundColorSpan.class).length);
		// Selecting position 10 and waiting for it to be the last visible puts the list at its
		// end; setSelection alone does not notify the scroll listener.
		kpi.setSelection(10);
		TestEnv.waitFor(() -> kpi.getLastVisiblePosition() == 10);
		// Calls the listener with SCROLL_STATE_IDLE, as the end of a real fling would; this is
		// what loads the next page.
		scrollListener(kpi).onScrollStateChanged(kpi, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page appends ten more rows to the first ten.
		TestEnv.waitFor(() -> RecordSteps.rows(kpi) == 20);

		// 运动, 饮食, 心情, 产检
		ListView sport = RecordSteps.filled(RecordSteps.tab(records, 1), R.id.pull_listview);
		assertEquals(10, RecordSteps.rows(sport));
		assertEquals("运动75.0分钟", text(RecordSteps.row(sport, 0), R.id.txt_record_sport_time));
		ListView diet = RecordSteps.filled(RecordSteps.tab(records, 2), R.id.pull_listview);
		assertEquals(4, RecordSteps.rows(diet));
		assertEquals("燕麦粥煮鸡蛋全麦面包", text(RecordSteps.row(diet, 0), R.id.txt_breakfast_content));
		// An empty extra-breakfast entry shows 未填写 instead of content.
		assertEquals("未填写", text(RecordSteps.row(diet, 1), R.id.txt_breakfast_add_content));
		ListView mood = RecordSteps.filled(RecordSteps.tab(records, 3), R.id.lv_mood);
		// Only a lower bound on mood rows is checked here.
		assertTrue(RecordSteps.rows(mood) >= 2);
		ListView exams = RecordSteps.filled(RecordSteps.tab(records, 4), R.id.pull_listview);
		assertEquals(3, RecordSteps.rows(exams));
		View week20 = RecordSteps.row(exams, 0);
		assertEquals("孕20周", text(week20, R.id.txt_week));
		ListView checks = (ListView) week20.findViewById(R.id.lv_listview);
		// Taps item 1 of the week's nested check list, which must start the report viewer.
		checks.performItemClick(checks.getAdapter().getView(1, null, checks), 1, 1);
		// The report is started through the application context, so its intent is read from the
		// application's shadow rather than the activity's.
		Intent report = shadowOf(LMApplication.getInstance()).getNextStartedActivity();
		// images_path holds a serializable list with the one image id of that check.
		assertEquals(Arrays.asList(1124), report.getSerializableExtra("images_path"));

		// 信息: the pregnancy week counts from the last menstruation (150 days ago)
		View info = RecordSteps.tab(records, 5);
		TestEnv.waitFor(() -> text(info, R.id.pregant_time).length() > 0);
		assertEquals("怀孕期：21周", text(info, R.id.pregant_time));
		assertEquals("专业技术人员(医生、律师、运动员)", text(info, R.id.txt_job));
		assertEquals("已婚", text(info, R.id.txt_marriage));

		records.findViewById(R.id.ib_chat).performClick();
		// The chat, unlike the report, is started by the records activity itself.
		Intent chat = shadowOf(records).getNextStartedActivity();
		assertEquals("com.norsaza.luckmomdoctor.activity.RequestChatActivity", chat.getComponent().getClassName());
		assertEquals("p15911000001@pregcare.example", chat.getStringExtra("to"));
		assertEquals(1101, chat.getIntExtra("thread_id", 0));
		// The records screen finishes itself after starting the chat.
		assertTrue(records.isFinishing());
	}

	/** Re-created by the system (a rotation), the screen shows each tab's records again. */
	@Test
	public void theTabsComeBackWhenTheScreenIsRecreated() {
		// A second screen built from the same intent, so recreating it leaves setUp's screen
		// untouched.
		ActivityController<RecordMainFramentActivity> screen = Robolectric.buildActivity(RecordMainFramentActivity.class, records.getIntent()).setup();
		// Visiting all six tabs creates every tab's fragment before the recreate.
		for (int tab = 0; tab < 6; tab++) {
			RecordSteps.tab(screen.get(), tab);
		}
		screen.recreate();
		assertEquals(10, RecordSteps.rows(RecordSteps.filled(RecordSteps.tab(screen.get(), 1), R.id.pull_listview)));
		assertEquals(4, RecordSteps.rows(RecordSteps.filled(RecordSteps.tab(screen.get(), 2), R.id.pull_listview)));
		RecordSteps.filled(RecordSteps.tab(screen.get(), 3), R.id.lv_mood);
		assertEquals(3, RecordSteps.rows(RecordSteps.filled(RecordSteps.tab(screen.get(), 4), R.id.pull_listview)));
		View info = RecordSteps.tab(screen.get(), 5);
		// The info tab fills in asynchronously, so the test waits for the exact text rather than
		// asserting it at once.
		TestEnv.waitFor(() -> "怀孕期：21周".equals(text(info, R.id.pregant_time)));
		// Tab 0 is checked last, after the pager has moved away from it and back.
		assertEquals(10, RecordSteps.rows(RecordSteps.filled(RecordSteps.tab(screen.get(), 0), R.id.pull_listview)));
	}

	private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
		// mOnScrollListener is a private field of AbsListView with no public getter, so reflection
		// reads the listener the fragment installed.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		return (AbsListView.OnScrollListener) f.get(list);
	}
}
