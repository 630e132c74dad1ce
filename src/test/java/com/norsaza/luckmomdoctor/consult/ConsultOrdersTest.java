/*
 * Runs the consult order history screen under Robolectric against the records in `Store`. The
 * three tests cancel an unpaid order, open the chat for a consult in progress, and load orders
 * page by page across a re-creation. Each test reaches a tab's list through `listOfPage`, which
 * waits first for the pager's adapter and then for that page's fragment view. The expected counts
 * are written as orders plus 1 because the adapter reports one row beyond the orders, and `row`
 * skips that first row. `scrollToEnd` is shared with `DoctorPageTest` to trigger the next-page
 * load.
 */
package com.norsaza.luckmomdoctor.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.ConsultHistoryActivity;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ConsultHistoryBean;
import com.norsaza.luckmomdoctor.record.RecordSteps;
import com.norsaza.luckmomdoctor.widget.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ConsultOrdersTest {

	@Before
	public void setUp() throws Exception {
		// Every test here starts signed in through `TestEnv.login` with this number.
		TestEnv.login("13805000001");
	}

	/** From the More tab: the order to pay shows with the red dot; cancelling it moves it to the cancelled orders and the dot goes. */
	@Test
	public void cancelOrderToPay() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn3).performClick();
		main.findViewById(R.id.relative_consult_history).performClick();
		ConsultHistoryActivity activity = ConsultSteps.opened(main, ConsultHistoryActivity.class);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.consult_tabs);
		// The tab strip keeps its red dot in a private bitmap, so the field is read by reflection:
		// non-null means the dot is drawn.
		assertNotNull(ReflectionHelpers.getField(tabs, "mRedDotBitmap"));
		ListView list = listOfPage(activity, 0);
		// Row 0 is not an order, so the wait lasts until at least one order row has been added
		// after it.
		TestEnv.waitFor(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("孕12周出现少量出血正常吗？", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());

		row.findViewById(R.id.tv_cancle).performClick();
		// Cancelling completes asynchronously, so the test waits for the application's unpaid
		// counter to drop to 0 before it checks the store and the dot.
		TestEnv.waitFor(() -> LMApplication.getInstance().mIntHaveToPay == 0);
		// The record for apply 5101 must now carry service status 4.
		assertEquals(4, Store.find("applies", "apply_id", "5101").get("service_status").getAsInt());
		assertNull(ReflectionHelpers.getField(tabs, "mRedDotBitmap"));
	}

	/** A consult in progress opens the chat with the asker. */
	@Test
	public void orderInProgressOpensChat() {
		// The "page" extra opens the screen on tab 1, the same index `listOfPage` reads below.
		ConsultHistoryActivity activity = Robolectric.buildActivity(ConsultHistoryActivity.class,
				new Intent().putExtra("page", 1)).setup().get();
		ListView list = listOfPage(activity, 1);
		// `row` returns -1 when the id is absent and never 0, so a result above 0 means order 5102
		// has been found.
		TestEnv.waitFor(() -> list.getAdapter().getCount() > 1 && row(list, 5102) > 0);
		int pos = row(list, 5102);
		// The position is passed as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);

		// `TestEnv.started` gives back the intent that started the chat, so its extras can be
		// checked.
		Intent chat = TestEnv.started(RequestChatActivity.class);
		assertEquals("p15905000002@pregcare.example", chat.getStringExtra("to"));
		assertEquals(5102, chat.getIntExtra("thread_id", 0));
	}

	/** Orders load page by page: scrolling to the end loads the last page, then the list stops. */
	@Test
	public void lastPageLoads() {
		ActivityController<ConsultHistoryActivity> screen = Robolectric.buildActivity(ConsultHistoryActivity.class,
				new Intent().putExtra("page", 3)).setup();
		ConsultHistoryActivity activity = screen.get();
		ListView list = listOfPage(activity, 3);
		// The first load gives 20 orders plus the extra row.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 20 + 1);
		scrollToEnd(list);
		// Reaching the end adds exactly one more order, which means the last page holds a single
		// order and loading then stops.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 21 + 1);
		assertEquals(3, list.getTag());
		// re-created by the system (a rotation), the page lists its orders again
		screen.recreate();
		// The re-created activity builds a new pager, and its page 3 may still be null. After the
		// rebuild the list must show the first 20 orders again, not the 21 that were loaded
		// before.
		TestEnv.waitFor(() -> {
			View page = RecordSteps.page(screen.get(), R.id.pager, 3);
			return page != null && ((ListView) page.findViewById(R.id.pull_listview)).getAdapter().getCount() == 20 + 1;
		});
	}

	/**
	 * Waits twice because the adapter and the fragment's view appear at different times. `getItem`
	 * returns the fragment for that index, which must already have a view before the list can be
	 * looked up.
	 */
	static ListView listOfPage(ConsultHistoryActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TestEnv.waitFor(() -> pager.getAdapter() != null);
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		TestEnv.waitFor(() -> f.getView() != null);
		return (ListView) f.getView().findViewById(R.id.pull_listview);
	}

	/**
	 * Returns the first adapter position whose item is a `ConsultHistoryBean` with that apply id,
	 * or -1. The scan starts at 1, passing over the non-order first row.
	 */
	static int row(ListView list, int applyId) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof ConsultHistoryBean && ((ConsultHistoryBean) o).getApply_id() == applyId) {
				return i;
			}
		}
		return -1;
	}

	/** Lays the list out tall enough to show every row and ends a scroll there, as a fling to the end does. */
	public static void scrollToEnd(ListView list) {
		// An exact 480 by 100000 measure lays every row out at once, so the last row is visible
		// when the idle callback runs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// No real fling happens in the test, so the list's own scroll listener is fetched by
		// reflection and handed the idle state directly.
		android.widget.AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
