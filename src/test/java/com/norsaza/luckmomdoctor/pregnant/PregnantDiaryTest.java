/*
 * Covers a client's diary opened from the private-doctor list. It checks the first page's header
 * and newest month, pinning her through the title menu, and opening a chat. It also checks the
 * filter that switches the pager page, a diagnosis written from the menu and shown under the
 * client, and loading the month before by scrolling to the list end. The main looper is driven by
 * hand with animate, so filter animations and smooth scrolls finish inside the test. Menu
 * positions used: 0 opens the chat, 2 the diagnosis editor, 3 pins the client.
 */
package com.norsaza.luckmomdoctor.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.PersonalMessageBaseActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.bean.PregnantDiaryMonthBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A client's diary — the month's timeline, the header, pin/unpin, the filter. */
@RunWith(RobolectricTestRunner.class)
public class PregnantDiaryTest {
	@Before
	public void setUp() throws Exception {
		PregnantSteps.login();
	}

	@Test
	public void diaryShowsTheNewestMonthAndPinsTheClient() {
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_personal_doctor, "刘芳").get();
		// Page 0 is found through the tag a FragmentPagerAdapter gives its fragments.
		View page = PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView();
		TextView name = (TextView) page.findViewById(R.id.tv_pregnant_women_information);
		TestEnv.waitFor(() -> name.getText().length() > 0);
		// The age counts whole years from the fixture birth date up to today, so the expected text
		// holds on any run day.
		int age = Period.between(LocalDate.of(1990, 3, 12), LocalDate.now()).getYears();
		assertEquals("刘芳(二胎), " + age + "岁", name.getText().toString());
		// last menstruation 150 days ago
		assertEquals("孕21周+3天", ((TextView) page.findViewById(R.id.tv_pregnant_information)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.pull_my_consult);
		// The adapter count includes header views, so the first month bean sits at index
		// getHeaderViewsCount() and is dated today.
		TestEnv.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		PregnantDiaryMonthBean newest = (PregnantDiaryMonthBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(LocalDate.now().toString(), newest.getDate());

		diary.findViewById(R.id.title_right_image).performClick();
		PopupWindow menu = shadowOf(diary.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.pop_up_menu_lv);
		items.performItemClick(null, 3, 0);
		// Pinning is checked in the store first, then on the page, where the pin icon turns
		// visible.
		TestEnv.waitFor(() -> PregnantSteps.apply(6001).get("doc_star").getAsInt() == 1);
		TestEnv.waitFor(() -> page.findViewById(R.id.diary_top_icon).getVisibility() == View.VISIBLE);

		diary.findViewById(R.id.title_right_image).performClick();
		// The menu's item list found earlier is clicked again after the menu is reopened, and item
		// 0 starts the chat with the client's chat address and the apply id as the thread id.
		items.performItemClick(null, 0, 0);
		Intent chat = PregnantSteps.startedIntent(RequestChatActivity.class);
		assertEquals("p15906000001@pregcare.example", chat.getStringExtra("to"));
		assertEquals(6001, chat.getIntExtra("thread_id", 0));
	}

	@Test
	public void filterPicksAPageAndComesBackAfterAll() {
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_personal_doctor, "刘芳").get();
		View filter = diary.findViewById(R.id.diary_open_filter);
		View layer = diary.findViewById(R.id.diary_filter_layout);
		ViewPager pager = (ViewPager) diary.findViewById(R.id.diaryViewPager);

		// Each open or pick is followed by animate, so show and hide animations reach their end
		// before visibility is checked.
		filter.performClick();
		animate();
		assertEquals(View.VISIBLE, layer.getVisibility());
		diary.findViewById(R.id.diary_sugar).performClick();
		animate();
		// Picking sugar moves the pager to page 2 and hides the layer while the filter button
		// stays visible.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, layer.getVisibility());
		assertEquals(View.VISIBLE, filter.getVisibility());

		filter.performClick();
		animate();
		diary.findViewById(R.id.diary_all).performClick();
		animate();
		// Picking all brings the pager back to page 0.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, filter.getVisibility());
	}

	@Test
	public void diagnosisFromTheMenuShowsUnderTheClient() throws Exception {
		ActivityController<PregnantDiaryActivity> controller = PregnantSteps.diary(PregnantSteps.pregnantTab(),
				R.id.listview_personal_doctor, "刘芳");
		PregnantDiaryActivity diary = controller.get();
		diary.findViewById(R.id.title_right_image).performClick();
		ListView items = (ListView) shadowOf(diary.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_up_menu_lv);
		items.performItemClick(null, 2, 0);
		// The diary is stopped while the editor is in front and restarted after it finishes, so
		// its return path runs as it would on a phone.
		controller.pause().stop();
		Activity diagnosis = PregnantSteps.started(PersonalMessageBaseActivity.class);
		((EditText) diagnosis.findViewById(R.id.personal_base_edittext)).setText("注意监测血糖");
		diagnosis.findViewById(R.id.title_right_text).performClick();
		TestEnv.waitFor(diagnosis::isFinishing);
		controller.restart().start().resume();

		LinearLayout lines = (LinearLayout) PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView()
				.findViewById(R.id.lay_pregnant_description);
		// Two description lines appear, and the first is the new diagnosis followed by the
		// doctor's name and today's date in brackets.
		TestEnv.waitFor(() -> lines.getChildCount() == 2);
		assertEquals("注意监测血糖(陈雅琴 " + LocalDate.now() + ")", ((TextView) lines.getChildAt(0)).getText().toString());
	}

	@Test
	public void scrollingToTheEndLoadsTheMonthBefore() {
		PregnantDiaryActivity diary = PregnantSteps.diary(PregnantSteps.pregnantTab(), R.id.listview_personal_doctor, "刘芳").get();
		ListView list = (ListView) PregnantSteps.page(diary, R.id.diaryViewPager, 0).getView().findViewById(R.id.pull_my_consult);
		TestEnv.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		int first = list.getAdapter().getCount();
		// The last item is the oldest month loaded so far, and its month is in year-month form,
		// which is why "-01" makes it parseable.
		String month = ((PregnantDiaryMonthBean) list.getAdapter().getItem(first - 1)).getMonth();
		// Smooth-scrolling to the last item asks for the month before, and animate lets the scroll
		// run to its end.
		list.smoothScrollToPosition(first - 1);
		animate();
		TestEnv.waitFor(() -> list.getAdapter().getCount() > first);
		PregnantDiaryMonthBean older = (PregnantDiaryMonthBean) list.getAdapter().getItem(first);
		// The appended month is one month earlier, so a January becomes December of the year
		// before, and the substring keeps only year and month.
		assertEquals(LocalDate.parse(month + "-01").minusMonths(1).toString().substring(0, 7), older.getMonth());
	}

	/**
	 * Idles the main looper in 100 steps of 16 ms, about 1.6 seconds of frames, so animations and
	 * smooth scrolls advance frame by frame.
	 */
	private static void animate() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
