/*
 * Exercises the doctor's chat end to end. ChatSupport.login signs a doctor in and starts the
 * services the app asked for, while ChatSupport.Patient plays the patient's app over a second
 * prosody connection. Chat screens are built from intents shaped like the ones the chat list
 * sends, filled from the consult's record in the backend Store. Every screen built here goes into
 * mScreens so that tearDown can pause, stop and destroy it before ChatSupport.logout stops the
 * services and closes the connection. setUp's reset clears local-broadcast receivers left by
 * earlier tests.
 */
package com.norsaza.luckmomdoctor.chat;

import static com.norsaza.luckmomdoctor.chat.ChatSupport.DOMAIN;
import static com.norsaza.luckmomdoctor.chat.ChatSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.ChatHistoryActivity;
import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.service.JPushService;
import com.norsaza.luckmomdoctor.service.ReConnectService;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Chat with clients (area D): each test signs a doctor in and plays the patient's app on prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.servers();
		// Clears the previous chat connection and the LocalBroadcastManager instance before any
		// screen of this test registers receivers.
		ChatSupport.reset();
	}

	/** Screens opened by a test; closed after it, so that none of them reads the next test's broadcasts. */
	private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();

	@After
	public void tearDown() {
		// Screens are destroyed first, so none is still live when logout stops the services and
		// closes the connection.
		for (ActivityController<? extends Activity> c : mScreens) {
			c.pause().stop().destroy();
		}
		ChatSupport.logout();
	}

	/** The home screen that the login opens. */
	private MainActivity home(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mScreens.add(c);
		return c.get();
	}

	/** The chat screen as the chat list opens it for a consult of the seed (chat.json). */
	private RequestChatActivity openChat(int applyId, String peer, int actor) {
		return chatController(applyId, peer, actor).get();
	}

	/** The chat with peer (the chat account: p&lt;phone&gt; a patient, d&lt;phone&gt; a doctor). */
	private ActivityController<RequestChatActivity> chatController(int applyId, String peer, int actor) {
		// The backend's apply record is parsed into the bean the screen reads; the actor check
		// confirms the side, 2 for the patient consults here and 1 for the doctor-to-doctor
		// consult.
		UserChatBean bean = new com.google.gson.Gson().fromJson(Store.find("applies", "apply_id", "" + applyId),
				UserChatBean.class);
		assertEquals(actor, bean.getActor());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestChatActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("bean", bean);
		i.putExtras(b);
		// The peer address uses the service name of the live connection, so it matches the domain
		// the doctor is signed into.
		i.putExtra("to", peer + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName());
		i.putExtra("thread_id", applyId);
		i.putExtra("status", bean.getStatus());
		ActivityController<RequestChatActivity> c = Robolectric.buildActivity(RequestChatActivity.class, i).setup();
		mScreens.add(c);
		return c;
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.edit_user_comment)).setText(text);
		a.findViewById(R.id.btn_chat_send).performClick();
	}

	private static ListView messages(Activity a) {
		return (ListView) a.findViewById(R.id.chat_list);
	}

	/** A patient's message lands in the chat list (text and red dot) and in the open chat. */
	@Test
	public void receive() throws Exception {
		ChatSupport.Patient p = new ChatSupport.Patient("15904000001");
		MainActivity main = home(ChatSupport.login("13804000001"));
		main.findViewById(R.id.title_chat).performClick();
		ListView chats = (ListView) main.findViewById(R.id.pull_chat);
		// Waits for the seed patient's row, then checks that the asking doctor's name is listed
		// too.
		TestEnv.waitFor(() -> row(chats, "周小琴") != null);
		assertNotNull("the asking doctor's name", row(chats, "钱思雨"));

		// twenty messages back to back: the chat service writes them while the list reads
		for (int i = 1; i < 20; i++) {
			p.send("13804000001", 401, "第" + i + "条");
		}
		p.send("13804000001", 401, "医生您好，脚肿得厉害");
		TestEnv.waitFor(() -> row(chats, "医生您好，脚肿得厉害") != null
				&& row(chats, "医生您好，脚肿得厉害").findViewById(R.id.iv_circle).getVisibility() == View.VISIBLE);

		RequestChatActivity chat = openChat(401, "p15904000001", 2);
		// Opening the chat shows the message already received, and then live ones as they come in.
		assertNotNull(row(messages(chat), "医生您好，脚肿得厉害"));
		p.send("13804000001", 401, "晚上睡不好");
		TestEnv.waitFor(() -> row(messages(chat), "晚上睡不好") != null);
		// findLook for thread 401 returns false once the chat is open.
		assertFalse("an open chat clears its red dot", UserSqlManager.getInstance().findLook(10, 401));
	}

	/** Text and a picture reach the patient; an offline patient is notified through the backend. */
	@Test
	public void reply() throws Exception {
		ChatSupport.Patient p = new ChatSupport.Patient("15904000002");
		ChatSupport.login("13804000002");
		// Adding the doctor to the patient's roster shares presence, which friendOnLine waits for.
		p.conn.getRoster().createEntry("d13804000002@" + DOMAIN, "doctor", null);
		RequestChatActivity chat = openChat(402, "p15904000002", 2);
		TestEnv.waitFor(chat::friendOnLine);

		type(chat, "抬高双腿休息，少吃盐");
		Message m = p.received("抬高双腿休息，少吃盐");
		// The thread_id property travels with the message, so the patient's app can file it under
		// apply 402.
		assertEquals(402, m.getProperty("thread_id"));
		assertNotNull(row(messages(chat), "抬高双腿休息，少吃盐"));

		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foot.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.tv_picture).performClick();
		// The picker's started intent is answered with a file URI to the JPEG.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file://" + jpg.getAbsolutePath())));
		String prefix = "<picture_YY>http://app.example/Sjtdfile/getFileSteamById?file_id=";
		Message pic = p.received(prefix);
		// The body is a tag plus a download URL ending in the file id; the part after the prefix
		// must name a file the backend stored.
		assertNotNull(Store.find("files", "file_id", pic.getBody().substring(prefix.length())));

		p.conn.disconnect();
		// Once the patient is offline, friendOnLine turns false and the next text is also sent
		// through the backend as a client notice for apply 402.
		TestEnv.waitFor(() -> !chat.friendOnLine());
		type(chat, "明天复查");
		TestEnv.waitFor(() -> Store.find("client_notices", "apply_id", "402") != null);
		assertEquals(10402, Store.find("client_notices", "apply_id", "402").get("user_id").getAsInt());
	}

	/** A message that could not be sent is marked, and sent again from its mark. */
	@Test
	public void failedSendIsMarkedAndSentAgain() throws Exception {
		ChatSupport.Patient p = new ChatSupport.Patient("15904000002");
		ChatSupport.login("13804000002");
		RequestChatActivity chat = openChat(402, "p15904000002", 2);
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		// Disconnecting underneath the app makes the next send fail, so its row shows the refresh
		// mark.
		conn.disconnect();

		type(chat, "记得按时吃药");
		View failed = row(messages(chat), "记得按时吃药");
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ib_refresh).getVisibility());

		conn.connect();
		// Logging in again on the same connection object the app holds lets the refresh tap
		// resend; after that the mark is GONE.
		conn.login("d13804000002", ChatSupport.PASSWORD);
		failed.findViewById(R.id.ib_refresh).performClick();
		assertEquals(402, p.received("记得按时吃药").getProperty("thread_id"));
		assertEquals(View.GONE, row(messages(chat), "记得按时吃药").findViewById(R.id.ib_refresh).getVisibility());
	}

	/** A doctor who asked another doctor ends the consult; the backend marks it ended. */
	@Test
	public void endConsult() throws Exception {
		MainActivity main = home(ChatSupport.login("13804000002"));
		main.findViewById(R.id.title_chat).performClick();
		TestEnv.waitFor(() -> row((ListView) main.findViewById(R.id.pull_chat), "赵文静") != null);
		RequestChatActivity chat = openChat(405, "d13804000001", 1);
		chat.findViewById(R.id.chat_btn_finish).performClick();
		// Confirming the dialog ends the consult, and the backend then records status 5.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		TestEnv.waitFor(chat::isFinishing);
		JsonObject apply = Store.find("applies", "apply_id", "405");
		assertEquals(5, apply.get("status").getAsInt());
		// Puts status 4 back and removes service_status, undoing this test's change to the
		// backend's apply 405.
		apply.addProperty("status", 4);
		apply.remove("service_status");
	}

	/** The server's history of a consult, newest 20 first, older ones on pull-down. */
	@Test
	public void history() throws Exception {
		ChatSupport.Patient p = new ChatSupport.Patient("15904000003");
		ChatSupport.login("13804000003");
		RequestChatActivity chat = openChat(403, "p15904000003", 2);
		// The prefix is unique to each run, so messages that earlier runs left in the server
		// history never match.
		String run = "r" + System.currentTimeMillis() + "-";
		for (int i = 1; i <= 25; i++) {
			p.send("13804000003", 403, run + i);
		}
		// After 25 messages the history shows the newest 20, 6 to 25, so 5 is absent until older
		// ones load.
		TestEnv.waitFor(() -> row(messages(chat), run + 25) != null);

		chat.findViewById(R.id.chat_ib_history).performClick();
		ActivityController<ChatHistoryActivity> historyScreen = Robolectric
				.buildActivity(ChatHistoryActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
		mScreens.add(historyScreen);
		ChatHistoryActivity history = historyScreen.get();
		ListView list = (ListView) history.findViewById(R.id.chat_history_list);
		TestEnv.waitFor(() -> row(list, run + 25) != null);
		assertNotNull(row(list, run + 6));
		assertNull(row(list, run + 5));

		// at the top of the list (its hidden pull header first), as the list reports it when scrolled up
		((PullToRefreshListView) list).onScroll(list, 0, list.getChildCount(), list.getCount());
		long t = System.currentTimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 100, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 3000, 0));
		TestEnv.waitFor(() -> row(list, run + 5) != null);
		assertNotNull(row(list, run + 1));
	}

	/** Android's part of a push: the push SDK's broadcast handed to the app's receiver. */
	private static void push(String action, String extra) {
		// Calls the app's receiver directly, as Android would for the push SDK's broadcast.
		new JPushService().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// A condition that is already true runs the looper once, so the receiver's posted work
		// runs.
		TestEnv.waitFor(() -> true);
	}

	/** Push notices as the push SDK delivers them to JPushService. */
	@Test
	public void pushNotices() throws Exception {
		MainActivity main = home(ChatSupport.login("13804000004"));

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"notice_type\":14,\"other_id\":404,\"notice_content\":\"咨询结束\"}");
		// Notice type 14 for apply 404 adds the end-of-consult line to that chat.
		assertNotNull(row(messages(openChat(404, "p15904000004", 2)), "本次咨询已结束"));

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"notice_type\":10,\"other_id\":404,\"notice_content\":\"新消息\"}");
		// Notice type 10 marks thread 404 unread, which shows the dot on the home title.
		assertTrue(UserSqlManager.getInstance().findLook(10, 404));
		TestEnv.waitFor(() -> main.findViewById(R.id.title_dot_wenda).getVisibility() == View.VISIBLE);

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"\"}");
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Skips other screens started on the way until LoginActivity is found.
		while (opened != null && !opened.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("with no task running, an opened notice opens LoginActivity", opened);
	}

	/** Presence follows the app; a dropped connection comes back; a conflict asks to log in again. */
	@Test
	public void connection() throws Exception {
		ChatSupport.Patient p = new ChatSupport.Patient("15904000001");
		ChatSupport.login("13804000001");
		// Signing in also starts ReConnectService, which later restores the dropped connection.
		assertTrue(ChatSupport.running(ReConnectService.class));
		ActivityController<RequestChatActivity> c = chatController(401, "p15904000001", 2);
		String doctor = "d13804000001@" + DOMAIN;
		p.conn.getRoster().createEntry(doctor, "doctor", null);
		TestEnv.waitFor(() -> p.conn.getRoster().getPresence(doctor).isAvailable());

		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// With the ActivityManager reporting no running processes, stopping the chat screen makes
		// the doctor unavailable, and restarting it brings presence back.
		shadowOf(am).setProcesses(Collections.emptyList());
		c.pause().stop();
		TestEnv.waitFor(() -> !p.conn.getRoster().getPresence(doctor).isAvailable());
		c.restart().resume();
		TestEnv.waitFor(() -> p.conn.getRoster().getPresence(doctor).isAvailable());

		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		// Closing the socket through reflection drops the network without a clean logout; the same
		// connection object must authenticate again and resume receiving.
		java.lang.reflect.Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((java.net.Socket) socket.get(conn)).close();
		TestEnv.waitFor(() -> !p.conn.getRoster().getPresence(doctor).isAvailable());
		TestEnv.waitFor(() -> conn.isAuthenticated() && p.conn.getRoster().getPresence(doctor).isAvailable());
		p.send("13804000001", 401, "重新连上了吗");
		TestEnv.waitFor(() -> row(messages(c.get()), "重新连上了吗") != null);

		XMPPConnection other = TestEnv.chatConnection();
		// A second login on the doctor's account with another resource causes a conflict, and the
		// app shows a dialog.
		other.login("d13804000001", ChatSupport.PASSWORD, "Smack");
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Confirming the conflict dialog opens LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		other.disconnect();
	}
}
