package com.norsaza.luckmomdoctor.oldmy;

import static com.norsaza.luckmomdoctor.oldmy.OldMy.click;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.next;
import static com.norsaza.luckmomdoctor.oldmy.OldMy.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.ui.MyAboutActivity;
import com.norsaza.luckmomdoctor.ui.MyContactActivity;
import com.norsaza.luckmomdoctor.ui.MyFAQDetailActivity;
import com.norsaza.luckmomdoctor.ui.SettingFeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** [J] job 6: the settings — feedback, the about page with contact and terms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		OldMy.login(OldMy.SETTINGS);
	}

	@Test
	public void feedbackNeedsAnEmailAndIsSent() {
		SettingFeedBackActivity feedback = fromSettings(SettingFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.edit_content)).setText("希望能按月查看收入统计。");
		((EditText) feedback.findViewById(R.id.edit_email)).setText("qianlei@");
		click(feedback, R.id.btn_commit);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		assertNull(Store.find("advices", "doctor_id", "1005"));

		((EditText) feedback.findViewById(R.id.edit_email)).setText("qianlei@example.com");
		click(feedback, R.id.btn_commit);
		TestEnv.waitFor(feedback::isFinishing);
		JsonObject advice = Store.find("advices", "doctor_id", "1005");
		assertEquals("希望能按月查看收入统计。", advice.get("content").getAsString());
		assertEquals("qianlei@example.com", advice.get("email").getAsString());
	}

	@Test
	public void aboutOpensTheContactAndTheTerms() {
		MyAboutActivity about = fromSettings(MyAboutActivity.class);
		click(about, R.id.textView1);
		next(about, MyContactActivity.class);
		click(about, R.id.textView2);
		MyFAQDetailActivity terms = next(about, MyFAQDetailActivity.class);
		assertEquals("服务条款", text(terms, R.id.txt_title));
		assertTrue(text(terms, R.id.txt_content).startsWith("服务条款"));
	}

	private static <T extends android.app.Activity> T fromSettings(Class<T> screen) {
		return OldMy.start(screen, new Intent(LMApplication.getInstance(), screen));
	}
}
