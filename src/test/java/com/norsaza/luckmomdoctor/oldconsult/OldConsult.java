package com.norsaza.luckmomdoctor.oldconsult;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.robolectric.RuntimeEnvironment;

/** Signs one of area I's doctors in as the older sign-in screen does (ApiClient.post), keeping the login info. */
final class OldConsult {
	static final String DOMAIN = "pregcare.example";
	/** The chat password that the apps give every account. */
	static final String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
	private OldConsult() {
	}

	static void as(String phone) throws Exception {
		TestEnv.servers();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", phone));
		list.add(new BasicNameValuePair("password", "123456"));
		list.add(new BasicNameValuePair("token", "test"));
		list.add(new BasicNameValuePair("client_type", "android"));
		final DoctorBean[] doctor = new DoctorBean[1];
		ApiClient.post("http://api.example/doctor/login", list, null, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				doctor[0] = new Gson().fromJson(bizdata, DoctorBean.class);
				doctor[0].setPassword("123456");
				LMApplication.getInstance().saveLoginInfo(doctor[0]);
			}
		});
		TestEnv.waitFor(() -> doctor[0] != null);
	}

	/** A connection to the chat server for this account (d/p + phone), made by in-band registration as the apps do if it does not exist. */
	static XMPPConnection chatAccount(String user) throws XMPPException {
		TestEnv.chatAccount(user);
		return TestEnv.chatConnection();
	}

	/** The doctor's chat sign-in as the older sign-in screen starts it (im.LoginTask). */
	static void chatLogin(String phone) throws XMPPException {
		chatAccount("d" + phone).disconnect();
		LoginConfig config = new LoginConfig();
		config.setUsername("d" + phone);
		config.setPassword(CHAT_PASSWORD);
		new LoginTask(RuntimeEnvironment.getApplication(), config).execute();
		TestEnv.waitFor(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
	}

	/** The view of the older home's tab at that position once its fragment is made, else null. */
	static View tab(FragmentActivity home, int position) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + position);
		return f == null ? null : f.getView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
