/*
 * Checks the study screen reached from the More tab. Once its two topics have loaded, tapping the
 * first starts the QR screen. The decoded code must be the apply address built from the Store's QR
 * row for topic 701 and the app version. The date line must show the topic label and the topic
 * name.
 */
package com.norsaza.luckmomdoctor.more;

import static com.norsaza.luckmomdoctor.more.More.next;
import static com.norsaza.luckmomdoctor.more.More.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.MyStudyActivity;
import com.norsaza.luckmomdoctor.activity.QrCodeActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The study topics; a tap shows the topic's QR code. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	@Test
	public void aTappedTopicShowsTheQrCodeOfItsApplyAddress() throws Exception {
		TestEnv.login(More.DOCTOR);
		LMApplication app = LMApplication.getInstance();
		MyStudyActivity study = More.fromMoreTab(R.id.relative_study, MyStudyActivity.class);
		ListView list = (ListView) study.findViewById(R.id.pull_my_study);
		// Only headers are subtracted here, so the count of 2 includes any footer views.
		TestEnv.waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 2);

		int first = list.getHeaderViewsCount();
		// performItemClick fires the item-click listener with the row's adapter position, which
		// counts the headers first.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		// The test waits for the started intent, and peek leaves it in place for next.
		TestEnv.waitFor(() -> shadowOf(study).peekNextStartedActivity() != null);
		QrCodeActivity qr = next(study, QrCodeActivity.class);

		JsonObject code = Store.find("topic_qrcodes", "topic_id", "701");
		assertEquals("http://app-server.example/guid/applyconsulttopic/qr_id/" + code.get("id").getAsInt() + "/token/"
				+ code.get("token").getAsString() + "/client_version/" + CommonUtils.getVersion(app),
				More.qrText((ImageView) qr.findViewById(R.id.myluckycard_iv_ercode_icon)));
		assertEquals(app.getString(R.string.ly_topic_name) + ":孕早期营养课", text(qr, R.id.myluckycard_tv_expire_date));
	}
}
