/*
 * Exercises the settings screen, opened from the My tab after logging in with the SETTINGS
 * account. Feedback is refused with a malformed email and stored with a valid one. The privacy
 * text and, through About, the terms both open in the FAQ detail screen. Logging out finishes the
 * screen, opens sign-in and drops the doctor's token. setUp runs before each test, so every test
 * starts from a freshly opened settings screen.
 */
package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MyAboutActivity;
import com.norsaza.luckmomdoctor.ui.MyContactActivity;
import com.norsaza.luckmomdoctor.ui.MyFAQDetailActivity;
import com.norsaza.luckmomdoctor.ui.MySettingActivity;
import com.norsaza.luckmomdoctor.ui.SettingFeedBackActivity;
import com.norsaza.luckmomdoctor.ui.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The settings — feedback, the privacy text, about with contact and terms, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The settings screen each test begins on, rebuilt by setUp.
	 */
	private MySettingActivity setting;

	@Before
	public void setUp() throws Exception {
		TestEnv.oldLogin(OldMy.SETTINGS);
		setting = OldMy.fromMyTab(R.id.txt_setting, MySettingActivity.class);
	}

	@Test
	public void feedbackNeedsAnEmailAndIsSent() {
		click(setting, R.id.relative_feedback);
		SettingFeedBackActivity feedback = next(setting, SettingFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.edit_content)).setText("希望能按月查看收入统计。");
		((EditText) feedback.findViewById(R.id.edit_email)).setText("qianlei@");
		// An address without a domain is turned away with a toast, and no advice row for doctor
		// 1005 reaches the store.
		click(feedback, R.id.btn_commit);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("advices", "doctor_id", "1005"));

		((EditText) feedback.findViewById(R.id.edit_email)).setText("qianlei@example.com");
		click(feedback, R.id.btn_commit);
		// Waiting for the feedback screen to finish lets the send complete before the store is
		// searched below.
		TestEnv.waitFor(feedback::isFinishing);
		JsonObject advice = Store.find("advices", "doctor_id", "1005");
		assertEquals("希望能按月查看收入统计。", advice.get("content").getAsString());
		assertEquals("qianlei@example.com", advice.get("email").getAsString());
	}

	@Test
	public void thePrivacyTextAndAboutWithContactAndTerms() {
		click(setting, R.id.relative_use_text);
		MyFAQDetailActivity privacy = next(setting, MyFAQDetailActivity.class);
		assertEquals("隐私协议", text(privacy, R.id.txt_title));
		assertTrue(text(privacy, R.id.txt_content).contains("我们收集的信息"));

		click(setting, R.id.relative_about_we);
		MyAboutActivity about = next(setting, MyAboutActivity.class);
		// From About, textView1 leads to the contact screen and textView2 to the terms shown in
		// the FAQ detail screen.
		click(about, R.id.textView1);
		next(about, MyContactActivity.class);
		click(about, R.id.textView2);
		MyFAQDetailActivity terms = next(about, MyFAQDetailActivity.class);
		assertEquals("服务条款", text(terms, R.id.txt_title));
		assertTrue(text(terms, R.id.txt_content).startsWith("服务条款"));
	}

	@Test
	public void loggingOutEndsTheSessionAndOpensTheSignIn() {
		click(setting, R.id.btn_exit);
		TestEnv.waitFor(setting::isFinishing);
		next(setting, UserLoginActivity.class);
		// Checking the stored token as well as the sign-in screen shows that the session itself
		// ended, not only that the screen changed.
		assertFalse(OldMy.doctor(OldMy.SETTINGS).has("token"));
	}
}
