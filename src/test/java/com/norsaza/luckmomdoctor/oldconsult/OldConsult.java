package com.norsaza.luckmomdoctor.oldconsult;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Signs one of area I's doctors in as the older sign-in screen does (ApiClient.post), keeping the login info. */
final class OldConsult {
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

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
