package com.norsaza.luckmomdoctor.pregnant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;

import backend.PregnantPaths;
import backend.Store;

/** Area F's test steps: its doctor (13806000001) logged in; screens opened the way the app opens them. */
final class PregnantSteps {
	private PregnantSteps() {
	}

	/** Logs the area's doctor in as the app keeps a login: the server session and the saved login info. */
	static void login() throws Exception {
		TestEnv.servers();
		final JsonElement[] answer = new JsonElement[1];
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", "13806000001"));
		list.add(new BasicNameValuePair("password", "123456"));
		LMApplication app = LMApplication.getInstance();
		ApiClient.postNormal(app, "http://api.example/doctor/login", list, new NetWorkLisner() {
			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement r) {
				answer[0] = r;
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onError(ErrorBean e) {
			}
		});
		TestEnv.waitFor(() -> answer[0] != null);
		DoctorBean doctor = new Gson().fromJson(answer[0], DoctorBean.class);
		doctor.setPassword("123456");
		app.saveLoginInfo(doctor);
		app.initLoginInfo();
		app.setIsLogin(true);
	}

	/** A client row of the store as the server's client lists hand it to the app. */
	static UserChatBean row(int applyId) {
		return new Gson().fromJson(PregnantPaths.chatRow(apply(applyId)), UserChatBean.class);
	}

	static JsonObject apply(int applyId) {
		return Store.find("applies", "apply_id", String.valueOf(applyId));
	}

	/** The intent MainPregnantFragment and TempPregnantActivity open a client's diary with. */
	static Intent diaryIntent(Class<?> diary, UserChatBean bean) {
		Intent intent = new Intent(LMApplication.getInstance(), diary);
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserChatBean", bean);
		intent.putExtras(bundle);
		return intent;
	}

	/** Starts, as the system would, the screen that `from` started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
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
