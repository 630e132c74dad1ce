package com.norsaza.luckmomdoctor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue A: net.ApiClient against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String HOST = "http://clinic-api.example/";
	private LMApplication app;

	/** What one call's listener was told. */
	static class Answer extends NetWorkLisner {
		JsonElement result;
		ErrorBean error;
		boolean done;

		@Override
		public void onStop() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onResultSuccess(JsonElement r) {
			result = r;
			done = true;
		}

		@Override
		public void onFail() {
			done = true;
		}

		@Override
		public void onError(ErrorBean e) {
			error = e;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestEnv.servers();
		app = LMApplication.getInstance();
	}

	private Answer post(String path, String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		Answer a = new Answer();
		ApiClient.postNormal(app, HOST + path, list, a);
		TestEnv.waitFor(() -> a.done);
		return a;
	}

	@Test
	public void loginAnswersTheDoctorOrTheServersError() {
		Answer ok = post("doctor/login", "tel_no", "13801000001", "password", "123456");
		DoctorBean doctor = new Gson().fromJson(ok.result, DoctorBean.class);
		assertEquals("13801000001", doctor.getDoctor_phone());
		assertEquals("林晓燕", doctor.getReal_name());
		assertEquals(2, doctor.getStatus());

		Answer wrong = post("doctor/login", "tel_no", "13801000001", "password", "654321");
		assertEquals("密码错误", wrong.error.getError_info());
	}

	@Test
	public void lostSessionLogsInAgainWithTheSavedLogin() {
		DoctorBean saved = new Gson().fromJson(post("doctor/login", "tel_no", "13801000002", "password", "123456").result,
				DoctorBean.class);
		saved.setPassword("123456");
		app.saveLoginInfo(saved);
		app.initLoginInfo();
		post("doctor/logout");
		app.setIsLogin(false);

		Answer lost = post("system/getmynotice");
		assertEquals("000001", lost.error.getError_code());
		TestEnv.waitFor(() -> app.isLogin());
		assertTrue(post("system/getmynotice").result.isJsonArray());
	}
}
