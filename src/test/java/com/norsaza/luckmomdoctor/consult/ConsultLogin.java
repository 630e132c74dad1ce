package com.norsaza.luckmomdoctor.consult;

import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.net.ApiClient;

import org.robolectric.RuntimeEnvironment;

/** Logs one of area E's doctors in the way the login screen does (session cookie, saved login info, count to pay). */
final class ConsultLogin {
	private ConsultLogin() {
	}

	static void as(String phone) throws Exception {
		TestEnv.servers();
		ApiClient.login(RuntimeEnvironment.getApplication(), phone, "123456");
		TestEnv.waitFor(() -> LMApplication.getInstance().isLogin()
				&& phone.equals(LMApplication.getInstance().getLoginInfo().getDoctor_phone()));
		LMApplication.getInstance().mIntHaveToPay = LMApplication.getInstance().getLoginInfo().getHavetopay();
	}
}
