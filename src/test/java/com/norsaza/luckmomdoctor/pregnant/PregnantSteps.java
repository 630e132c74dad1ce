package com.norsaza.luckmomdoctor.pregnant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;
import com.norsaza.luckmomdoctor.bean.UserChatBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** Area F's test steps: its doctor (13806000001) logged in; screens opened the way the app opens them. */
final class PregnantSteps {
	private PregnantSteps() {
	}

	/** Logs the area's doctor in on the login screen. */
	static void login() throws Exception {
		TestEnv.login("13806000001");
	}

	static JsonObject apply(int applyId) {
		return Store.find("applies", "apply_id", String.valueOf(applyId));
	}

	/** MainActivity as the login opens it, on its tab 1 (the doctor's pregnant clients). */
	static MainActivity pregnantTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn2).performClick();
		return main;
	}

	/** Taps the client of that name in tab 1's list (private-doctor or whole-pregnancy clients): her diary. */
	static ActivityController<PregnantDiaryActivity> diary(MainActivity main, int listId, String name) {
		ListView list = (ListView) main.findViewById(listId);
		TestEnv.waitFor(() -> position(list, name) >= 0);
		int p = position(list, name);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		return startedController(PregnantDiaryActivity.class);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			UserChatBean bean = (UserChatBean) list.getAdapter().getItem(i);
			if (bean != null && name.equals(bean.getUser_name())) {
				return i;
			}
		}
		return -1;
	}

	/** Starts, as the system would, the next screen of that class the app asked for (others, like the update
	 *  prompt, are passed over). */
	static <T extends Activity> T started(Class<T> c) {
		return startedController(c).get();
	}

	static <T extends Activity> ActivityController<T> startedController(Class<T> c) {
		return Robolectric.buildActivity(c, startedIntent(c)).setup();
	}

	/** The intent of the next screen of that class the app asked for. */
	static Intent startedIntent(Class<? extends Activity> c) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && c.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError(c.getSimpleName() + " was not started");
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void returnTo(Activity parent, Activity child) {
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The page of a ViewPager filled by a FragmentPagerAdapter. */
	static Fragment page(FragmentActivity activity, int pagerId, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/** The view showing that text in a view tree (a dialog's item, say), or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
