package com.norsaza.luckmomdoctor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.im.IMChatService;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The test side of the chat: a plain Smack client as the patient's app, the doctor's sign-in, Android's part. */
final class ChatSupport {
	static final String DOMAIN = "pregcare.example";
	/** The chat password that the apps give every account. */
	static final String PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
	/** Services that Android created for the app in this test (destroyed by {@link #logout()}). */
	private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();

	private ChatSupport() {
	}

	/** The patient's app: p&lt;phone&gt; logged in on the chat server, keeping the chat messages it gets. */
	static class Patient {
		final XMPPConnection conn;
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

		Patient(String phone) throws XMPPException {
			TestEnv.chatAccount("p" + phone);
			conn = TestEnv.chatConnection();
			conn.addPacketListener(p -> inbox.add((Message) p), new MessageTypeFilter(Message.Type.chat));
			conn.login("p" + phone, PASSWORD);
		}

		/** A chat message to the doctor as the patient's app sends it: thread_id and time as properties. */
		void send(String doctorPhone, int thread, String body) {
			Message m = new Message("d" + doctorPhone + "@" + DOMAIN, Message.Type.chat);
			m.setBody(body);
			m.setProperty("thread_id", thread);
			m.setProperty("immessage.time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			conn.sendPacket(m);
		}

		/** The first message received whose body starts so (others, e.g. offline ones, are skipped), while the app's main looper runs. */
		Message received(String bodyStart) {
			Message[] found = new Message[1];
			TestEnv.waitFor(() -> {
				for (Message m; found[0] == null && (m = inbox.poll()) != null;) {
					found[0] = m.getBody() != null && m.getBody().startsWith(bodyStart) ? m : null;
				}
				return found[0] != null;
			});
			return found[0];
		}
	}

	/**
	 * The doctor signs in on LoginActivity as a user does; Android then creates the services that the
	 * app asked for. Returns the intent of the screen that the login opens.
	 */
	static Intent login(String phone) throws Exception {
		TestEnv.chatAccount("d" + phone);
		Intent home = TestEnv.login(phone);
		TestEnv.waitFor(() -> startServices() && XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		return home;
	}

	/** Android's part: creates and starts each service the app has asked for; true once the chat service runs. */
	@SuppressWarnings("unchecked")
	static boolean startServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				sServices.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return running(IMChatService.class);
	}

	/**
	 * A fresh start for a test: no chat connection and no local-broadcast receivers left by screens of
	 * earlier tests (LocalBroadcastManager is a process-wide singleton that outlives each test's app).
	 */
	static void reset() throws Exception {
		logout();
		java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Whether Android runs a service of this class for the app (one that the app asked for). */
	static boolean running(Class<? extends Service> c) {
		return sServices.stream().anyMatch(s -> c.isInstance(s.get()));
	}

	/** Ends the app's chat session: its services stop and its connection closes. */
	static void logout() {
		for (ServiceController<? extends Service> s : sServices) {
			s.destroy();
		}
		sServices.clear();
		XmppConnectionManager.getInstance().disconnect();
	}

	/** The row views of a list (headers included), as its adapter makes them. */
	static List<View> rows(ListView list) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getView(i, null, list));
		}
		return out;
	}

	/** The row showing this text (in any of its visible text views), or null. */
	static View row(ListView list, String text) {
		for (View r : rows(list)) {
			if (shows(r, text)) {
				return r;
			}
		}
		return null;
	}

	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
