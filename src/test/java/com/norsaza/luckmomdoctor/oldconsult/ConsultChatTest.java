/*
 * Tests the older consult flow against the test servers. A patient account logs into the chat
 * server with a listener that collects chat messages, then the doctor logs in and the older home's
 * consult tab lists the patient's consult. Tapping it opens the chat screen addressed to the
 * patient, and a message sent there must reach the patient's inbox carrying its thread id. The
 * older chat screen, given the same record, then opens the client's records.
 */
package com.norsaza.luckmomdoctor.oldconsult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;
import com.norsaza.luckmomdoctor.ui.ZiXunChatActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsultChatTest {
	@Before
	public void setUp() throws Exception {
		// The servers must be running before any login.
		TestEnv.servers();
	}

	/** A row of the older home's consult tab opens the current chat screen, whose message reaches the patient on the chat server; the older chat screen leads to the client's records. */
	@Test
	public void consultRowOpensChat() throws Exception {
		// The listener runs on the connection's thread, and a blocking queue hands its messages to
		// the test thread.
		BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		XMPPConnection patient = OldConsult.chatAccount("p15909000001");
		// The listener is added before login so that no chat message arriving after login is
		// missed.
		patient.addPacketListener(p -> inbox.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		patient.login("p15909000001", OldConsult.CHAT_PASSWORD);
		OldConsult.chatLogin("13809000001");

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestEnv.waitFor(() -> OldConsult.tab(home, 0) != null);
		ListView list = (ListView) OldConsult.tab(home, 0).findViewById(R.id.pull_listview);
		// The wait ends once list position 1 holds a loaded record.
		TestEnv.waitFor(() -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof RecordBean);
		RecordBean consult = (RecordBean) list.getItemAtPosition(1);
		assertEquals("陈梅", consult.getUser_name());
		list.performItemClick(null, 1, 0);

		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(RequestChatActivity.class.getName(), open.getComponent().getClassName());
		// The chat goes to the patient's full chat id, the user name at the chat domain.
		assertEquals("p15909000001@" + OldConsult.DOMAIN, open.getStringExtra("to"));
		RequestChatActivity chat = Robolectric.buildActivity(RequestChatActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("睡前可以热敷小腿");
		chat.findViewById(R.id.btn_chat_send).performClick();
		Message[] got = new Message[1];
		// Each poll takes one message and drops it unless its body is the typed text; the array
		// keeps the match for the assertion below.
		TestEnv.waitFor(() -> (got[0] = inbox.poll()) != null && "睡前可以热敷小腿".equals(got[0].getBody()));
		// The delivered message carries the consult's thread id, 901, as a property.
		assertEquals(901, got[0].getProperty("thread_id"));
		patient.disconnect();

		// The older chat screen is started directly with the record taken from the list.
		ZiXunChatActivity records = Robolectric.buildActivity(ZiXunChatActivity.class, new Intent().putExtra("bean", consult))
				.setup().get();
		records.findViewById(R.id.txt_record).performClick();
		Intent client = shadowOf(records).getNextStartedActivity();
		assertEquals(RecordMainFramentActivity.class.getName(), client.getComponent().getClassName());
		// The records screen receives the patient's record, whose user id is 10901.
		assertEquals(10901, ((RecordBean) client.getSerializableExtra("bean")).getUser_id());
	}
}
