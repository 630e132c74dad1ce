package com.norsaza.luckmomdoctor.consult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.net.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the consult tests share. */
final class ConsultSteps {
	private ConsultSteps() {
	}

	/** Logs one of area E's doctors in as the login screen does (session cookie, saved login info, count to pay). */
	static void login(String phone) throws Exception {
		TestEnv.servers();
		ApiClient.login(RuntimeEnvironment.getApplication(), phone, "123456");
		TestEnv.waitFor(() -> LMApplication.getInstance().isLogin()
				&& phone.equals(LMApplication.getInstance().getLoginInfo().getDoctor_phone()));
		LMApplication.getInstance().mIntHaveToPay = LMApplication.getInstance().getLoginInfo().getHavetopay();
	}

	/** The screen the caller started (other screens it started on the way are passed over), built and shown. */
	static <T extends Activity> T opened(Activity caller, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(caller, cls)).setup().get();
	}

	/** The next intent the caller started for that screen, passing over others. */
	static Intent next(Activity caller, Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		TestEnv.waitFor(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(caller).getNextStartedActivity()) != null) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
