/*
 * Tests the older doctor finder. It covers the pages of all doctors and followed doctors, a search
 * whose last typed key wins and survives a pause, a hospital-rank filter, a doctor's page with
 * following and the full comment list, and a finder re-created by the system. page() finds a pager
 * page by its position, and doctors() and names() read the list's adapter. Results arrive
 * asynchronously, so every check waits on the list contents instead of reading them once.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static com.norsaza.luckmomdoctor.oldconsult.OldConsult.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.DoctorReplayBean;
import com.norsaza.luckmomdoctor.ui.AdvisoryLookDoctorActivity;
import com.norsaza.luckmomdoctor.ui.MyDoctorDetailActivity;
import com.norsaza.luckmomdoctor.ui.MyDoctorDetailReplyActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin("13809000003");
	}

	/** The filter keeps the doctors of the chosen hospital rank; a doctor's page shows services and comments, follows him and lists all comments. */
	@Test
	public void findFollowDoctor() throws Exception {
		// visible() attaches the window so that the pager lays out its pages and page() can find
		// them by their left edge.
		ActivityController<AdvisoryLookDoctorActivity> finder = Robolectric.buildActivity(AdvisoryLookDoctorActivity.class).setup().visible();
		AdvisoryLookDoctorActivity look = finder.get();
		ListView list = page(look, 0);
		// At the start the followed page lists exactly one doctor.
		TestEnv.waitFor(() -> names(list).contains("钱颖") && names(page(look, 1)).equals(Arrays.asList("钱颖")));
		// a search is kept when the finder comes back
		EditText search = ((View) list.getParent()).findViewById(R.id.edttxt_search);
		// a key typed while the one before is still loading: both answers arrive, only the later key's doctor shows
		search.setText("钱");
		// Two keys are set back to back, so two searches are in flight and only the second one's
		// result may show.
		search.setText("江北");
		// The sleep lets both answers arrive before the check, so a late answer to the first key
		// would show up as a failure.
		Thread.sleep(1000);
		TestEnv.waitFor(() -> names(list).equals(Arrays.asList("孙丽")));
		// Pausing and resuming must keep the search result.
		finder.pause().resume();
		TestEnv.waitFor(() -> names(list).equals(Arrays.asList("孙丽")));
		// Clearing the search brings back the full list.
		search.setText("");
		TestEnv.waitFor(() -> names(list).contains("钱颖"));

		look.findViewById(R.id.btn_bolting).performClick();
		// The filter opens as a popup window, taken from the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView hospital = (GridView) pop.getContentView().findViewById(R.id.gv_hospital);
		// Grid position 1 picks the rank whose names the loop below checks.
		hospital.performItemClick(null, 1, 1);
		look.findViewById(R.id.btn_ok).performClick();
		TestEnv.waitFor(() -> names(list).contains("孙丽") && !names(list).contains("钱颖"));
		java.util.Set<Integer> ids = new java.util.HashSet<>();
		// Every doctor listed must have the chosen rank, and no doctor id may appear twice.
		for (DoctorBean d : doctors(list)) {
			assertTrue(d.getHospital_rank_name().startsWith("三级甲"));
			assertTrue("each doctor once", ids.add(d.getDoctor_id()));
		}

		// Adding 1 maps an index in names() to its list position, one past the first.
		list.performItemClick(null, names(list).indexOf("孙丽") + 1, 0);
		MyDoctorDetailActivity page = Robolectric.buildActivity(MyDoctorDetailActivity.class,
				shadowOf(look).getNextStartedActivity()).setup().get();
		TestEnv.waitFor(() -> "孙丽".equals(text(page, R.id.txt_doctor_name)));
		assertEquals("江北妇产医院", text(page, R.id.txt_doctor_hostipal));
		// The doctor's page lists two services.
		assertEquals(2, ((ListView) page.findViewById(R.id.lv_consult)).getAdapter().getCount());
		// The comment heading shows the count, 2.
		assertEquals("用户评价(2)", text(page, R.id.txt_user_reply));

		CheckBox follow = (CheckBox) page.findViewById(R.id.cb_attention);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// Following is stored as follow_cnt 1 on doctor 904's Store row.
		TestEnv.waitFor(() -> "1".equals(Store.find("doctors", "doctor_id", "904").get("follow_cnt").getAsString()));
		assertEquals("取消关注", follow.getText().toString());
		AdvisoryLookDoctorActivity again = Robolectric.buildActivity(AdvisoryLookDoctorActivity.class).setup().visible().get();
		// A new finder's followed page shows the newly followed doctor next to the one followed
		// before.
		TestEnv.waitFor(() -> names(page(again, 1)).containsAll(Arrays.asList("孙丽", "钱颖")));

		page.findViewById(R.id.txt_look_all).performClick();
		MyDoctorDetailReplyActivity all = Robolectric.buildActivity(MyDoctorDetailReplyActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		ListView comments = (ListView) all.findViewById(R.id.pull_listview);
		// The comment checked is the item at list position 2.
		TestEnv.waitFor(() -> comments.getCount() > 2 && comments.getItemAtPosition(2) instanceof DoctorReplayBean);
		assertEquals("回复有点慢。", ((DoctorReplayBean) comments.getItemAtPosition(2)).getContent());

		// the finder re-created by the system (a rotation) lists the doctors again
		finder.recreate();
		// After recreate, finder.get() returns the new activity, so the page is looked up again on
		// it.
		TestEnv.waitFor(() -> names(page(finder.get(), 0)).contains("钱颖"));
	}

	/** The doctor list of a page of the finder (0 all doctors, 1 followed ones). */
	static ListView page(AdvisoryLookDoctorActivity look, int index) {
		ViewPager pager = (ViewPager) look.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.pull_my_consult);
			// A page is known by its left edge, so page n is the child at n times the pager's
			// width, whatever the child order.
			if (pager.getAdapter() != null && l != null && pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return l;
			}
		}
		throw new AssertionError("page " + index + " not shown");
	}

	/**
	 * Only DoctorBean items are kept, so any other adapter items are skipped.
	 */
	static List<DoctorBean> doctors(ListView list) {
		List<DoctorBean> out = new ArrayList<>();
		// the adapter, not the list: the list's count is stale from a clear until its next layout
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DoctorBean) {
				out.add((DoctorBean) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/**
	 * Gives the names in adapter order, for the contains and exact-list checks.
	 */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (DoctorBean d : doctors(list)) {
			out.add(d.getReal_name());
		}
		return out;
	}
}
