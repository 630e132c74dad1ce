package com.norsaza.luckmomdoctor.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;

import org.robolectric.Robolectric;

/** Area K's test steps: its doctor (13811000001) signed in on the older sign-in; the records opened from the older home as the app opens them. */
public final class RecordSteps {
	static final String CLIENT_PHONE = "15911000001";

	private RecordSteps() {
	}

	/** The older home (ui.MainActivity) started, its 2nd tab (Fragment2) clicked, the client's row tapped; the records it opens. */
	static RecordMainFramentActivity openRecords() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, TestEnv.oldLogin("13811000001")).setup().get();
		home.findViewById(R.id.btn2).performClick();
		TestEnv.waitFor(() -> page(home, R.id.myViewPager, 1) != null
				&& rows((ListView) page(home, R.id.myViewPager, 1).findViewById(R.id.pull_listview)) > 0);
		ListView list = (ListView) page(home, R.id.myViewPager, 1).findViewById(R.id.pull_listview);
		for (int p = list.getHeaderViewsCount(); p < list.getCount(); p++) {
			if (CLIENT_PHONE.equals(((RecordBean) list.getItemAtPosition(p)).getUser_phone())) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
			}
		}
		return next(home);
	}

	/** The records' tab at that position, shown; its view once its list has rows. */
	static View tab(RecordMainFramentActivity records, int position) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) records.findViewById(R.id.myViewPager);
		pager.setCurrentItem(position);
		TestEnv.waitFor(() -> page(records, R.id.myViewPager, position) != null);
		return page(records, R.id.myViewPager, position);
	}

	public static View page(FragmentActivity activity, int pagerId, int position) {
		android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pagerId + ":" + position);
		return f == null ? null : f.getView();
	}

	/** The rows a list shows, less its header and footer views. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits for a list to show rows. */
	static ListView filled(View page, int listId) {
		ListView list = (ListView) page.findViewById(listId);
		TestEnv.waitFor(() -> rows(list) > 0);
		return list;
	}

	/** A data row's view (position 0 is the first data row). */
	static View row(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		return list.getAdapter().getView(p, null, list);
	}

	/** Starts, as the system would, the screen that `from` started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(LMApplication.getInstance()).getNextStartedActivity();
		}
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
