/*
 * Checks the user guide and the history screens of the HISTORY doctor, who is logged in before
 * each test. The guide test taps an entry and checks the URL its web page loads. The history test
 * finds the two pull-to-refresh lists inside the view pager with collect, and tells the asks list
 * from the replies list by the name in its first data row. It then checks the chat intent a reply
 * starts, and builds and recreates a fresh history screen to check that both tabs load again.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.rows;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.ui.MyFAQActivity;
import com.norsaza.luckmomdoctor.ui.MyHistoryRecordActivity;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user guide opens an entry's page; the history's two tabs, a reply opening the chat. */
@RunWith(RobolectricTestRunner.class)
public class HelpHistoryTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin(OldMy.HISTORY);
	}

	@Test
	public void aGuideEntryOpensItsPage() {
		MyFAQActivity faq = OldMy.fromMyTab(R.id.relative_faq, MyFAQActivity.class);
		ListView list = (ListView) faq.findViewById(R.id.lv_faq);
		// Three guide entries are expected once the list loads.
		TestEnv.waitFor(() -> rows(list) == 3);
		// Position 1 is the first data row, after the pull-to-refresh header.
		assertEquals("优惠二维码怎么用", text(OldMy.row(list, 1), R.id.txt_title));
		OldMy.tapRow(list, 1);
		WebActivity web = next(faq, WebActivity.class);
		WebView page = (WebView) web.findViewById(R.id.web_view);
		// The web screen loads the guide page whose name is the entry's id, 1002.
		assertEquals("http://app-server.example/guide/1002.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theTabsListAsksAndRepliesAndAReplyOpensTheChat() {
		MyHistoryRecordActivity history = OldMy.fromMyTab(R.id.relative_history_record, MyHistoryRecordActivity.class);
		List<ListView> lists = new ArrayList<ListView>();
		// The tree is searched again on every poll, because the pager's pages may not exist yet.
		// Clearing the list first keeps a list found on an earlier poll from being counted twice.
		TestEnv.waitFor(() -> {
			lists.clear();
			collect(history.findViewById(R.id.vPager), lists);
			return lists.size() == 2 && rows(lists.get(0)) > 0 && rows(lists.get(1)) > 0;
		});
		// The order of the lists found in the view tree is not assumed: the list whose first data
		// row holds this name is taken as the asks list.
		ListView asks = text(OldMy.row(lists.get(0), 1), R.id.txt_phone).equals("黄珊") ? lists.get(0) : lists.get(1);
		ListView replies = asks == lists.get(0) ? lists.get(1) : lists.get(0);
		// With 2 asks and 3 replies, the totals checked after recreation come to 5.
		assertEquals(2, rows(asks));
		assertEquals(3, rows(replies));
		assertEquals("赵晴", text(OldMy.row(replies, 1), R.id.txt_phone));
		assertEquals("老客户", text(OldMy.row(replies, 2), R.id.txt_phone));

		OldMy.tapRow(replies, 1);
		// started returns the intent without starting the chat screen, so only its extras are
		// checked.
		Intent chat = OldMy.started(history, RequestChatActivity.class);
		assertEquals("p15910000001@pregcare.example", chat.getStringExtra("to"));
		assertEquals(1011, chat.getIntExtra("thread_id", 0));
		// The thread_id extra and the apply id of the passed bean are both 1011, the reply that
		// was tapped.
		assertEquals(1011, ((RecordBean) chat.getSerializableExtra("bean")).getApply_id());

		// re-created by the system (a rotation), the tabs list the asks and the replies again
		ActivityController<MyHistoryRecordActivity> screen = Robolectric.buildActivity(MyHistoryRecordActivity.class, history.getIntent()).setup();
		screen.recreate();
		TestEnv.waitFor(() -> {
			lists.clear();
			collect(screen.get().findViewById(R.id.vPager), lists);
			// Only the sum is checked, so the test does not depend on which tab list comes first.
			return lists.size() == 2 && rows(lists.get(0)) + rows(lists.get(1)) == 2 + 3;
		});
	}

	private static void collect(View v, List<ListView> out) {
		// A pull-to-refresh list is collected without looking inside it, and any other view group
		// is searched depth first in child order.
		if (v instanceof PullToRefreshListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
