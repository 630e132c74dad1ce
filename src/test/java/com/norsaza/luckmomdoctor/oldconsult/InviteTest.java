/*
 * Walks a doctor from a new consult request to a tagged client, using a chat server, the backend
 * Store and Robolectric screens. A patient chat account listens for presences, and the doctor then
 * accepts the request on the message list. The test checks the stored apply status and waits for a
 * subscribe presence from the doctor's chat account. A second message list opens the tag screen,
 * which in turn opens the tag catalogue. The result of the catalogue is delivered back by hand,
 * and saving stores the back-name, comment and tags. The client is then expected on the older
 * home's tab 1.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;
import com.norsaza.luckmomdoctor.ui.ZiXunAddTagActivity;
import com.norsaza.luckmomdoctor.ui.ZiXunTagActivity;
import com.norsaza.luckmomdoctor.ui.ZiXunUserMessageActivity;

import backend.Store;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Before
	public void setUp() throws Exception {
		// Starts the backend and chat servers before each test.
		TestEnv.servers();
	}

	/** Accepting a new request (the client is asked into the doctor's chat roster); the answered request then takes a back-name, a comment and a tag chosen from the catalogue. */
	@Test
	public void acceptAndTag() throws Exception {
		// The listener must be registered before login so that a subscribe presence sent right
		// after the doctor accepts is not missed.
		XMPPConnection patient = OldConsult.chatAccount("p15909000002");
		BlockingQueue<Presence> asked = new LinkedBlockingQueue<>();
		patient.addPacketListener(p -> asked.add((Presence) p), new PacketTypeFilter(Presence.class));
		patient.login("p15909000002", OldConsult.CHAT_PASSWORD);
		// Signs the doctor in only after the patient is online, so the roster request made on
		// accepting has a live recipient.
		OldConsult.chatLogin("13809000002");

		ZiXunUserMessageActivity invites = Robolectric.buildActivity(ZiXunUserMessageActivity.class).setup().get();
		ListView list = (ListView) invites.findViewById(R.id.lv_message);
		// Waits until both message rows are loaded, because row() only searches the rows the
		// adapter currently holds.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = row(list, "周婷");
		assertEquals("新咨询申请", text(row, R.id.txt_msg));
		row.findViewById(R.id.btn_pos).performClick();
		TestEnv.waitFor(invites::isFinishing);
		// Accepting moves apply 902 to status 4 in the Store.
		assertEquals(4, Store.find("applies", "apply_id", "902").get("status").getAsInt());
		// The doctor's chat login is "d" plus the phone number, so the presence sender must begin
		// with "d13809000002@".
		TestEnv.waitFor(() -> asked.stream().anyMatch(p -> p.getType() == Presence.Type.subscribe
				&& p.getFrom().startsWith("d13809000002@")));
		patient.disconnect();

		ZiXunUserMessageActivity again = Robolectric.buildActivity(ZiXunUserMessageActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_message);
		// A fresh message list is built because the first one has finished; the same row now reads
		// "接受服务", and its button opens the tag screen.
		TestEnv.waitFor(() -> list2.getAdapter().getCount() == 2 && row(list2, "周婷") != null
				&& "接受服务".equals(text(row(list2, "周婷"), R.id.txt_msg)));
		row(list2, "周婷").findViewById(R.id.btn_pos).performClick();
		ZiXunTagActivity tag = Robolectric.buildActivity(ZiXunTagActivity.class, shadowOf(again).getNextStartedActivity())
				.setup().get();
		tag.findViewById(R.id.edttxt_tag).performClick();
		// Robolectric does not run the started activity, so the catalogue is built from the
		// captured intent and its result is passed back with receiveResult below.
		Intent toAdd = shadowOf(tag).getNextStartedActivity();
		ZiXunAddTagActivity add = Robolectric.buildActivity(ZiXunAddTagActivity.class, toAdd).setup().get();
		ViewGroup all = (ViewGroup) add.findViewById(R.id.flow_all_tags);
		TestEnv.waitFor(() -> all.getChildCount() > 0);
		for (int i = 0; i < all.getChildCount(); i++) {
			// Clicks only the checkbox labelled "孕早期"; if the catalogue has no such tag, nothing
			// is selected and the assertion after saving fails.
			if ("孕早期".equals(((CheckBox) all.getChildAt(i)).getText().toString())) {
				all.getChildAt(i).performClick();
			}
		}
		add.findViewById(R.id.tv_save).performClick();
		TestEnv.waitFor(add::isFinishing);
		shadowOf(tag).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("孕早期", ((TextView) ((ViewGroup) tag.findViewById(R.id.flow_layout_id)).getChildAt(0)).getText().toString());

		((EditText) tag.findViewById(R.id.et_name)).setText("周婷(头胎)");
		((EditText) tag.findViewById(R.id.et_content)).setText("孕12周建档");
		tag.findViewById(R.id.tv_save).performClick();
		// Saving finishes the tag screen and also the message list that opened it.
		TestEnv.waitFor(() -> tag.isFinishing() && again.isFinishing());
		JsonObject apply = Store.find("applies", "apply_id", "902");
		assertEquals("周婷(头胎)", apply.get("backname").getAsString());
		assertEquals("孕12周建档", apply.get("backcom").getAsString());
		// The stored tags may end with a comma, so one trailing comma is stripped before
		// comparing.
		assertEquals("孕早期", apply.get("tags").getAsString().replaceAll(",$", ""));

		// the accepted client is in the older home's client list (tab 1), and her records open from her row
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn2).performClick();
		TestEnv.waitFor(() -> OldConsult.tab(home, 1) != null
				&& ((ListView) OldConsult.tab(home, 1).findViewById(R.id.pull_listview)).getCount() > 1);
		((ListView) OldConsult.tab(home, 1).findViewById(R.id.pull_listview)).performItemClick(null, 1, 1);
		RecordMainFramentActivity records = Robolectric.buildActivity(RecordMainFramentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("周婷(头胎)", OldConsult.text(records, R.id.txt_name));
	}

	/**
	 * Builds each row afresh through getView with no view to recycle and returns the first one
	 * whose title matches, or null when no row matches.
	 */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(text(v, R.id.txt_title))) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Throws ClassCastException if the id does not name a TextView in the given view.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
