/*
 * Runs the app from its launch screen against the servers that TestEnv.servers() prepares and a
 * chat account for the doctor. Server-side records are read and changed through backend.Store
 * while holding its class lock. Robolectric only records the intents the app starts, so
 * nextStarted() and started() turn those intents into live activities. The tests cover the guest's
 * question list, a saved login that signs in again and into chat, including without a network and
 * after the server drops the session, and the update offer with its download and its "don't
 * remind" choice. Singletons outlive a test in the same JVM, so setUp resets them and tearDown
 * disconnects chat.
 */
package com.norsaza.luckmomdoctor.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.AppStart;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.WenDaBean;
import com.norsaza.luckmomdoctor.db.ChatItemManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.update.UpdateDownActivity;
import com.norsaza.luckmomdoctor.update.UpdateManager;
import com.norsaza.luckmomdoctor.update.UpdateShowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** The start: AppStart → MainActivity and its three tabs, the chat login, the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The doctor's login phone; the chat account and user name are "d" followed by it.
	 */
	private static final String PHONE = "13802000001";

	@Before
	public void setUp() throws Exception {
		// The servers are set up before the chat account is created on them.
		TestEnv.servers();
		TestEnv.chatAccount("d" + PHONE);
		// singletons of an earlier test hold its files and connection
		UserSqlManager.SetInstance();
		XmppConnectionManager.getInstance().disconnect();
	}

	@After
	public void tearDown() {
		// Disconnecting here keeps a live chat connection from leaking into the next test.
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void firstStartShowsTheTabsToAGuest() throws Exception {
		// No login has been saved, so the app starts as a guest.
		Robolectric.buildActivity(AppStart.class).setup();
		MainActivity main = started(MainActivity.class);

		// tab 0: the newest questions, 20 a page
		ListView list = main.findViewById(R.id.pull_wenda);
		// questions() counts only the wrapped adapter's items, so header and footer views never
		// count toward the 20.
		TestEnv.waitFor(() -> questions(list).size() == 20);
		// Open questions are those in the server data with no doctor_id; the one with the largest
		// add_time must come first.
		List<JsonObject> open = openQuestions();
		long newest = open.stream().mapToLong(q -> q.get("add_time").getAsLong()).max().getAsLong();
		assertEquals(newest, questions(list).get(0).getAdd_time());
		// the list's end loads the next page
		list.setSelection(list.getCount() - 1);
		idle(200);
		scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page holds only what is left, so 27 open questions give 27, not 40; 40 or
		// more give 40.
		TestEnv.waitFor(() -> questions(list).size() == Math.min(open.size(), 40));
		// pulling the list down reloads page 1
		list.setSelection(0);
		idle(200);
		// Pulling down from the top reloads page 1, which replaces the list instead of appending
		// to it.
		pull(list);
		TestEnv.waitFor(() -> questions(list).size() == 20);
		// the reward order
		main.findViewById(R.id.tv_reward).performClick();
		// In reward order, the first price must equal the highest price among open questions.
		TestEnv.waitFor(() -> questions(list).size() == 20
				&& Double.parseDouble(questions(list).get(0).getPrice()) == open.stream()
						.mapToDouble(q -> q.get("price").getAsDouble()).max().getAsDouble());

		// tab 1 sends a guest to register
		main.findViewById(R.id.btn2).performClick();
		// A guest tapping tab 1 must be sent to RegisterActivity; up to 15 seconds are allowed for
		// it to start.
		assertNotNull(nextStarted("com.norsaza.luckmomdoctor.activity.RegisterActivity", 15000));

		// tab 2
		main.findViewById(R.id.btn3).performClick();
		// Runs the work the tab switch posted before the title and name are read.
		idle(200);
		assertEquals("更多", main.mTxtTitleMiddleText.getText().toString());
		assertEquals("未登录", ((TextView) main.findViewById(R.id.more_txt_name)).getText().toString());
	}

	@Test
	public void savedLoginLogsInAgainAndIntoChat() throws Exception {
		// The login must be saved before AppStart runs, because the start reads it to sign in
		// again.
		saveLogin();
		Robolectric.buildActivity(AppStart.class).setup();
		MainActivity main = started(MainActivity.class);
		assertEquals("周慧", LMApplication.getInstance().getLoginInfo().getReal_name());
		assertInChatAsTheDoctor();

		// tab 0's 聊天: the clients in service, kept in talking_list
		main.mTxtTitleWendaChat.performClick();
		ListView chat = main.findViewById(R.id.pull_chat);
		// Three clients are shown, and the same three rows must be stored in talking_list.
		TestEnv.waitFor(() -> chat.getVisibility() == View.VISIBLE && chat.getAdapter().getCount() == 3);
		assertEquals(3, ChatItemManager.getInstance(main).selectChatItem("select * from talking_list").size());

		// tab 1: the certified doctor's clients and counters
		main.findViewById(R.id.btn2).performClick();
		ListView personal = main.findViewById(R.id.listview_personal_doctor);
		ListView whole = main.findViewById(R.id.listview_all_look);
		// Both lists load asynchronously, so the test waits for one row in each.
		TestEnv.waitFor(() -> personal.getAdapter().getCount() == 1 && whole.getAdapter().getCount() == 1);
		assertEquals("钱芳（二胎）", ((TextView) personal.getAdapter().getView(0, null, personal)
				.findViewById(R.id.item_apply_phone)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_participate_study).getVisibility());

		// tab 2: the doctor, and the red dot of the orders to pay
		main.findViewById(R.id.btn3).performClick();
		idle(200);
		assertEquals("产科", ((TextView) main.findViewById(R.id.more_txt_depart)).getText().toString());
		assertEquals("市妇产医院", ((TextView) main.findViewById(R.id.more_txt_hospital)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_circle_history).getVisibility());
	}

	@Test
	public void savedLoginWithoutNetworkOpensHomeWithoutLoginUntilTheNetworkIsBack() throws Exception {
		saveLogin();
		// Removing the server's token under Store's lock means a token can only reappear through a
		// new login; assertFalse below shows none happened offline.
		JsonObject doctor = Store.find("doctors", "doctor_phone", PHONE);
		synchronized (Store.class) {
			doctor.remove("token");
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored; a null active network makes the app
		// see no connection.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AppStart.class).setup();
		// MainActivity is built from the intent AppStart started, as Android would start it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				nextStarted(MainActivity.class.getName(), 15000)).setup();
		assertFalse(LMApplication.getInstance().isLogin());
		assertFalse(doctor.has("token"));

		// back on the home screen with a network, it logs in, and into chat as the doctor
		shadowOf(cm).setActiveNetworkInfo(network);
		// pause().resume() runs onResume again with the network back, and the login and chat
		// sign-in must then happen.
		main.pause().resume();
		assertInChatAsTheDoctor();
	}

	@Test
	public void lostSessionLogsInAgainAsTheDoctorInChat() throws Exception {
		saveLogin();
		Robolectric.buildActivity(AppStart.class).setup();
		started(MainActivity.class);
		assertInChatAsTheDoctor();
		// the server forgets the session and the chat connection drops
		XmppConnectionManager.getInstance().disconnect();
		// After the server logout, the next request is what lets the app find its session gone and
		// sign in again.
		post("/doctor/logout");
		post("/reply/getservicingclient");
		assertInChatAsTheDoctor();
		// A token back on the server record proves that a fresh login took place.
		assertTrue(Store.find("doctors", "doctor_phone", PHONE).has("token"));
	}

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
		// Starting MainActivity alone runs the update check, which must start the offer screen.
		Robolectric.buildActivity(MainActivity.class).setup();
		UpdateShowActivity show = started(UpdateShowActivity.class);
		String text = ((TextView) show.findViewById(R.id.ly_update_content)).getText().toString();
		// The message argument prints the whole text if the assertion fails.
		assertTrue(text, text.contains("3.4") && text.contains("12.6M") && text.contains("问答列表支持按悬赏排序"));

		show.findViewById(R.id.ly_update_id_ok).performClick();
		UpdateDownActivity down = started(UpdateDownActivity.class);
		// The install intent has an action and data rather than a component, so any class (null)
		// is accepted.
		Intent install = nextStarted(null, 15000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The downloaded file must match, byte for byte, the file the backend serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/doctor.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressBar progress = down.findViewById(R.id.update_progress);
		assertEquals(progress.getMax(), progress.getProgress());
	}

	@Test
	public void dontRemindKeepsThatVersionFromBeingOfferedAgain() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		UpdateShowActivity show = started(UpdateShowActivity.class);
		// Ticks the "don't remind" box before cancelling, so the refusal is stored for this
		// version.
		show.findViewById(R.id.ly_update_id_check).performClick();
		show.findViewById(R.id.ly_update_id_cancel).performClick();

		// Clearing the static map lets the wait below detect when the new MainActivity's check has
		// finished.
		UpdateManager.mHashMap = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		TestEnv.waitFor(() -> UpdateManager.mHashMap != null);
		idle(300);
		// With a wait of 0, nextStarted still makes one pass: it drains queued intents and idles
		// the looper once.
		assertNull(nextStarted(UpdateShowActivity.class.getName(), 0));
	}

	// ---- helpers

	/** An ApiClient request, waited for. */
	private static void post(String path) {
		// A one-element array lets the anonymous listener set the flag the lambda polls.
		boolean[] done = new boolean[1];
		// The request carries an empty parameter list; only onStop is awaited, so a success and a
		// failure both end the wait.
		ApiClient.postNormal(LMApplication.getInstance(), "http://api.example" + path, new ArrayList<NameValuePair>(),
				new NetWorkLisner() {
					public void onStop() {
						done[0] = true;
					}

					public void onStart() {
					}

					public void onResultSuccess(JsonElement r) {
					}

					public void onFail() {
					}
				});
		TestEnv.waitFor(() -> done[0]);
	}

	private static void saveLogin() {
		// Only the phone and password are saved; everything else must come from the login that
		// follows.
		DoctorBean saved = new DoctorBean();
		saved.setDoctor_phone(PHONE);
		saved.setPassword("123456");
		LMApplication.getInstance().saveLoginInfo(saved);
	}

	/** Logged in, and on the chat server as "d"+phone. */
	private static void assertInChatAsTheDoctor() {
		// Both conditions are needed: a login alone does not mean the chat connection has
		// authenticated.
		TestEnv.waitFor(() -> LMApplication.getInstance().isLogin()
				&& XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// The chat user id must start with "d" + phone + "@" to confirm it is the doctor's
		// account.
		assertTrue(XmppConnectionManager.getInstance().getConnection().getUser().startsWith("d" + PHONE + "@"));
	}

	/** Runs the main looper (and its clock) for ms milliseconds of real and looper time. */
	private static void idle(int ms) throws InterruptedException {
		// Integer division sets the step count: 200 ms gives 10 steps of 20 ms, and anything under
		// 20 ms does nothing.
		for (int i = 0; i < ms / 20; i++) {
			// Each step advances looper time and real time together, so posted callbacks and
			// background threads both move on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The activity of that class the app started (as Android would start it), created and resumed. */
	private static <T extends Activity> T started(Class<T> cls) {
		Intent intent = nextStarted(cls.getName(), 15000);
		// A missing intent fails with the class name instead of a NullPointerException inside
		// buildActivity.
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next intent the app started for that activity class (any if null), waiting up to waitMs. */
	private static Intent nextStarted(String cls, long waitMs) {
		long end = System.currentTimeMillis() + waitMs;
		do {
			Intent i;
			// Every queued intent is drained; ones that do not match are discarded and are not
			// seen by later calls.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// An intent without a component, such as the install view, matches only when cls
				// is null.
				if (cls == null || (i.getComponent() != null && i.getComponent().getClassName().equals(cls))) {
					return i;
				}
			}
			// Each pass advances the looper 100 ms while sleeping only 20 ms of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<WenDaBean> questions(ListView list) {
		// The cast assumes the list wraps its adapter for header or footer views; otherwise it
		// throws ClassCastException.
		android.widget.Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<WenDaBean> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add((WenDaBean) a.getItem(i));
		}
		return out;
	}

	private static List<JsonObject> openQuestions() {
		List<JsonObject> out = new ArrayList<>();
		// Holds Store's class lock while reading its question list, as the other Store accesses
		// here do.
		synchronized (Store.class) {
			for (JsonObject q : Store.list("questions")) {
				if (!q.has("doctor_id")) {
					out.add(q);
				}
			}
		}
		return out;
	}

	/** The scroll listener the fragment set (the one a fling's end calls). */
	private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		return (AbsListView.OnScrollListener) f.get(list);
	}

	/** A finger pulling the list down from its top. */
	private static void pull(ListView list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y=10 and moves in 50-pixel steps to y=600, with event times
		// growing with y, before lifting at t+700.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// Lets the refresh the pull started get under way before the caller waits for its result.
		idle(100);
	}
}
