/*
 * Drives the older doctor app under Robolectric against the backend Store: sign-in, registration,
 * password reset, certificate upload and audit screens, and the home with its four tabs. Each test
 * starts from fresh servers, a reset notice database and a disconnected chat connection. signIn is
 * the usual entry: it fills the login form with the fixed password, clicks, and uses nextStarted
 * to capture the intent of the expected next screen, which it then builds. nextStarted drains the
 * application's started-activity queue and advances the main looper. Lists are read through rows
 * and name, which unwrap the HeaderViewListAdapter around each pull list. tab first waits for the
 * pager to reach the index.
 */
package com.norsaza.luckmomdoctor.oldmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.consult.ConsultOrdersTest;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.UserAuditStatusActivity;
import com.norsaza.luckmomdoctor.ui.UserCheckActivity;
import com.norsaza.luckmomdoctor.ui.UserLoginActivity;
import com.norsaza.luckmomdoctor.ui.UserNoAuditActivity;
import com.norsaza.luckmomdoctor.ui.UserRegisterActiivty;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Issue H: the older generation's home (ui.MainActivity and its four tabs), sign-in and audit screens. */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest {

	@Before
	public void setUp() throws Exception {
		// Each test needs a fresh backend, a new notice database and no chat connection left over
		// from an earlier test, because the home and sign-in react to all three.
		TestEnv.servers();
		UserSqlManager.SetInstance();
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void homeTabsListTheDoctorsClientsAndAsks() {
		// Doctor 801 signs in straight to the home.
		ActivityController<MainActivity> home = signIn("13808000001", MainActivity.class);
		MainActivity main = home.get();
		// tab 0: one row per client, newest first; a back-name wins over the name
		ListView zixun = tab(main, 0).findViewById(R.id.pull_listview);
		// Tab 0 holds 4 clients; the newest is apply 803, and the fourth row shows the back-name
		// "李娜二胎" in place of the client's name.
		TestEnv.waitFor(() -> rows(zixun).size() == 4);
		assertEquals(803, rows(zixun).get(0).getApply_id());
		assertEquals("李娜二胎", name(zixun, 3));
		// searching sends the key, and the reload when the home comes back keeps it
		((EditText) tab(main, 0).findViewById(R.id.edttxt_search)).setText("王芳");
		TestEnv.waitFor(() -> rows(zixun).size() == 1 && rows(zixun).get(0).getApply_id() == 801);
		// Pausing and resuming reloads the list, and the search key must still apply, so only
		// apply 801 remains.
		home.pause().resume();
		TestEnv.waitFor(() -> rows(zixun).size() == 1 && rows(zixun).get(0).getApply_id() == 801);

		// tab 1: the pregnant clients only; a row opens the client's records
		main.findViewById(R.id.btn2).performClick();
		ListView clients = tab(main, 1).findViewById(R.id.pull_listview);
		TestEnv.waitFor(() -> rows(clients).size() == 3);
		// ListView positions count the header, so position 1 is the first data row, user 10803
		// here.
		clients.performItemClick(null, 1, 0);
		Intent record = nextStarted("com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity");
		assertEquals(10803, ((RecordBean) record.getSerializableExtra("bean")).getUser_id());
		// a name typed letter by letter lists that client alone (each answer sets the list's tag)
		for (String key : new String[] { "李", "李娜" }) {
			// The tag is cleared before each key so that the wait only passes on a fresh answer,
			// not on the one for the previous key.
			clients.setTag(null);
			((EditText) tab(main, 1).findViewById(R.id.edttxt_search)).setText(key);
			TestEnv.waitFor(() -> clients.getTag() != null && rows(clients).size() == 1 && rows(clients).get(0).getUser_id() == 10802);
		}
		home.pause().resume();
		TestEnv.waitFor(() -> rows(clients).size() == 1 && rows(clients).get(0).getUser_id() == 10802);

		// tab 2: what the doctor asked other doctors
		main.findViewById(R.id.btn3).performClick();
		ListView asks = tab(main, 2).findViewById(R.id.pull_listview);
		TestEnv.waitFor(() -> rows(asks).size() == 1);
		assertEquals("周建平", name(asks, 0));
		// a key that matches nobody empties it, also after the reload
		((EditText) tab(main, 2).findViewById(R.id.edttxt_search)).setText("无此医生");
		TestEnv.waitFor(() -> rows(asks).isEmpty());
		// The tag is cleared again so the wait below sees the answer from the reload, and the
		// empty result is checked after it.
		asks.setTag(null);
		home.pause().resume();
		TestEnv.waitFor(() -> asks.getTag() != null);
		assertEquals(0, rows(asks).size());

		// a new invite (notice type 11, stored as the push receiver stores it) dots tab 0 when the home resumes
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_circle1).getVisibility());
		// Notice type 11 from a type-1 user is added as a local notice; resuming the home turns
		// tab 0's dot from invisible to visible.
		UserSqlManager.getInstance().add(new Gson().fromJson(
				"{notice_type:11, from_user_type:1, from_user_id:10801, notice_content:'王芳申请您为私人医生'}", UserSQLBean.class));
		home.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_circle1).getVisibility());

		// tab 3: "my", logging out back to the sign-in
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_my).getVisibility());
		main.findViewById(R.id.btn_my).performClick();
		// Logging out must open the sign-in and drop doctor 801's token in the Store.
		tab(main, 3).findViewById(R.id.btn_exit).performClick();
		assertNotNull(nextStarted(UserLoginActivity.class.getName()));
		assertFalse(Store.find("doctors", "doctor_id", "801").has("token"));
	}

	/** The end of tab 0's and tab 2's lists loads the next page below the rows shown; tab 2's search row opens nothing. */
	@Test
	public void theNextPageIsAddedBelowTheRowsShown() {
		// Adds 20 clients of doctor 801 and 20 asks made by doctor 801 (user_type 2, user_id 801),
		// each tagged "paged" so they can be removed afterwards.
		for (int i = 0; i < 20; i++) {
			Store.add("consults", new Gson().fromJson("{paged:1, apply_id:" + (8100 + i) + ", doctor_id:801, user_type:1, user_id:" + (10900 + i)
					+ ", user_phone:'1590000" + (1000 + i) + "', status:4, consult_type:2, add_time_ago:" + (90000 + i) + "}", JsonObject.class));
			Store.add("consults", new Gson().fromJson("{paged:1, apply_id:" + (8200 + i) + ", doctor_id:806, user_type:2, user_id:801, status:5,"
					+ " consult_type:2, add_time_ago:" + (90000 + i) + "}", JsonObject.class));
		}
		// The finally block removes the tagged rows even if an assertion fails, so other tests see
		// the usual seed data.
		try {
			pages();
		} finally {
			// Locks on Store.class while removing rows, since other threads may be using the
			// consults list.
			synchronized (Store.class) {
				Store.list("consults").removeIf(c -> c.has("paged"));
			}
		}
	}

	private void pages() {
		MainActivity main = signIn("13808000001", MainActivity.class).get();
		ListView zixun = tab(main, 0).findViewById(R.id.pull_listview);
		// The first page holds 20 rows.
		TestEnv.waitFor(() -> rows(zixun).size() == 20);
		ConsultOrdersTest.scrollToEnd(zixun);
		// The next page is only read once the list's tag equals 3. Tab 0 then ends with 24 rows:
		// the 20 added plus the 4 seeded clients.
		TestEnv.waitFor(() -> zixun.getTag().equals(3));
		assertEquals(24, rows(zixun).size());

		main.findViewById(R.id.btn3).performClick();
		ListView asks = tab(main, 2).findViewById(R.id.pull_listview);
		TestEnv.waitFor(() -> rows(asks).size() == 20);
		// Clicking the search row must not change the list; after scrolling, tab 2 ends with 20
		// added asks plus the 1 seeded ask, which gives 21.
		asks.performItemClick(null, 1, 0);
		ConsultOrdersTest.scrollToEnd(asks);
		TestEnv.waitFor(() -> asks.getTag().equals(3));
		assertEquals(21, rows(asks).size());
	}

	@Test
	public void signInOpensTheScreenOfTheAuditStatus() {
		// Each phone leads to a different audit screen: 002 to the three-step check, 003 to the
		// review state with btn_access hidden, and 005 to the rejection with its stated cause.
		UserCheckActivity check = signIn("13808000002", UserCheckActivity.class).get();
		assertEquals("只需三步就能完成审核", text(check, R.id.txt_check_step));
		UserAuditStatusActivity review = signIn("13808000003", UserAuditStatusActivity.class).get();
		assertEquals(View.VISIBLE, review.findViewById(R.id.txt_checkinfo).getVisibility());
		assertEquals(View.GONE, review.findViewById(R.id.btn_access).getVisibility());
		UserNoAuditActivity rejected = signIn("13808000005", UserNoAuditActivity.class).get();
		assertEquals("执业证书照片模糊，工作证与本人信息不符", text(rejected, R.id.txt_audit_cause));
	}

	@Test
	public void theOlderPostFormShowsTheServersError() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttxt_user_login_telno)).setText("13808000001");
		((EditText) login.findViewById(R.id.edttxt_user_login_pwd)).setText("654321");
		login.findViewById(R.id.btn_user_login).performClick();
		TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// On a failed sign-in only a toast appears, and the login screen stays open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerMakesTheAccountAndStartsTheCertificates() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		UserRegisterActiivty register = Robolectric
				.buildActivity(UserRegisterActiivty.class, nextStarted(UserRegisterActiivty.class.getName())).setup().get();
		((EditText) register.findViewById(R.id.edttxt_pnone_number)).setText("13808000099");
		register.findViewById(R.id.btn_get_code).performClick();
		// After get code the app fills the six-digit code itself, so the test never types it.
		TestEnv.waitFor(() -> text(register, R.id.edttxt_auth_code).length() == 6);
		((EditText) register.findViewById(R.id.edttxt_password)).setText("abc123");
		((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		// Registration opens the certificate check with Flag 1 and stores the password along with
		// audit status 0.
		assertEquals(1, nextStarted(UserCheckActivity.class.getName()).getIntExtra("Flag", 0));
		JsonObject doctor = Store.find("doctors", "doctor_phone", "13808000099");
		assertEquals("abc123", doctor.get("password").getAsString());
		assertEquals(0, doctor.getAsJsonObject("audit_data").get("status").getAsInt());
	}

	@Test
	public void forgottenPasswordIsReset() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttxt_user_login_telno)).setText("13808000007");
		login.findViewById(R.id.btn_forgetpassword).performClick();
		UserRegisterActiivty reset = Robolectric
				.buildActivity(UserRegisterActiivty.class, nextStarted(UserRegisterActiivty.class.getName())).setup().get();
		// The phone typed on the login screen is carried over to the reset form.
		assertEquals("13808000007", text(reset, R.id.edttxt_pnone_number));
		reset.findViewById(R.id.btn_get_code).performClick();
		TestEnv.waitFor(() -> text(reset, R.id.edttxt_auth_code).length() == 6);
		((EditText) reset.findViewById(R.id.edttxt_password)).setText("new456");
		reset.findViewById(R.id.btn_register).performClick();
		// A reset that succeeds finishes the form, and the new password must then be stored for
		// doctor 13808000007.
		TestEnv.waitFor(reset::isFinishing);
		assertEquals("new456", Store.find("doctors", "doctor_phone", "13808000007").get("password").getAsString());
	}

	@Test
	public void certificatesAreSentStepByStepForReview() throws Exception {
		UserCheckActivity step1 = signIn("13808000002", UserCheckActivity.class).get();
		step1.findViewById(R.id.imgbtn_takephoto).performClick();
		pickPicture(step1);
		LinearLayout pictures = step1.findViewById(R.id.linear_picture);
		TestEnv.waitFor(() -> pictures.getChildCount() == 1);
		// mImgList holds the server id of each uploaded picture; the first one must end up as the
		// stored certificate_professional.
		int fileId = step1.mImgList.get(0);
		step1.findViewById(R.id.txt_commit).performClick();
		UserCheckActivity step2 = Robolectric.buildActivity(UserCheckActivity.class,
				nextStarted(UserCheckActivity.class.getName())).setup().get();
		JsonObject doctor = Store.find("doctors", "doctor_id", "802");
		assertEquals(String.valueOf(fileId), doctor.getAsJsonObject("audit_data").get("certificate_professional").getAsString());
		step2.findViewById(R.id.txt_commit).performClick();
		UserCheckActivity step3 = Robolectric.buildActivity(UserCheckActivity.class,
				nextStarted(UserCheckActivity.class.getName())).setup().get();
		assertEquals("提交", text(step3, R.id.txt_commit));
		step3.findViewById(R.id.txt_commit).performClick();
		// The default true makes the assertion fail when isPass is missing; submitting step 3 must
		// send false and set audit status 1.
		assertFalse(nextStarted(UserAuditStatusActivity.class.getName()).getBooleanExtra("isPass", true));
		assertEquals(1, doctor.getAsJsonObject("audit_data").get("status").getAsInt());
	}

	@Test
	public void approvedDoctorEntersTheHomeOnce() {
		UserAuditStatusActivity passed = signIn("13808000004", UserAuditStatusActivity.class).get();
		assertEquals(View.VISIBLE, passed.findViewById(R.id.linear_pass).getVisibility());
		passed.findViewById(R.id.btn_access).performClick();
		assertNotNull(nextStarted(MainActivity.class.getName()));
		// Entering the home marks the audit "used" as the string "1".
		assertEquals("1", Store.find("doctors", "doctor_id", "804").getAsJsonObject("audit_data").get("used").getAsString());
	}

	@Test
	public void rejectedCertificateIsUploadedAgainAndResubmitted() throws Exception {
		UserNoAuditActivity rejected = signIn("13808000005", UserNoAuditActivity.class).get();
		ListView items = rejected.findViewById(R.id.lv_audit_item);
		// Doctor 805's rejection lists two certificates: the practising certificate in row 0 and
		// the work badge in row 1.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("医师执业证书", text(row(items, 0), R.id.txt_ertificate));
		assertEquals("工作证或胸牌", text(row(items, 1), R.id.txt_ertificate));
		row(items, 0).findViewById(R.id.imgbtn_takephoto).performClick();
		pickPicture(rejected);
		// row() builds a new row view each time, so the wait checks the picture count on each new
		// build.
		TestEnv.waitFor(() -> ((LinearLayout) row(items, 0).findViewById(R.id.linear_picture)).getChildCount() == 1);
		int fileId = rejected.mImgList.get(0);
		rejected.findViewById(R.id.txt_commit).performClick();
		assertNotNull(nextStarted(UserAuditStatusActivity.class.getName()));
		JsonObject audit = Store.find("doctors", "doctor_id", "805").getAsJsonObject("audit_data");
		assertEquals(String.valueOf(fileId), audit.get("certificate_professional").getAsString());
		assertEquals(1, audit.get("status").getAsInt());
		// Resubmitting puts the audit back to status 1 and clears reject_option to 0.
		assertEquals(0, audit.get("reject_option").getAsInt());
	}

	// ---- helpers

	/** Signs in on UserLoginActivity and returns the screen it opens, created and resumed. */
	static <T extends Activity> ActivityController<T> signIn(String phone, Class<T> next) {
		// Every account signed in here must have the password 123456.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttxt_user_login_telno)).setText(phone);
		((EditText) login.findViewById(R.id.edttxt_user_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_user_login).performClick();
		Intent intent = nextStarted(next.getName());
		// Fails with the expected screen's name when nextStarted gives up after 15 s without that
		// screen.
		assertNotNull(next.getSimpleName() + " not started", intent);
		// setup() creates, starts and resumes the screen; the controller is returned so callers
		// can pause and resume it later.
		return Robolectric.buildActivity(next, intent).setup();
	}

	/** The view of the home's tab at that index. */
	static View tab(MainActivity main, int index) {
		ViewPager pager = main.findViewById(R.id.myViewPager);
		// Must be called after the tab's button is clicked; the wait lasts until the pager shows
		// that index.
		TestEnv.waitFor(() -> pager.getCurrentItem() == index);
		// Takes the view of the fragment that the pager adapter's getItem returns for that index.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	static List<RecordBean> rows(ListView list) {
		// The pull lists wrap their adapter in a HeaderViewListAdapter, so rows reads the wrapped
		// adapter and header rows are not counted.
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<RecordBean> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add((RecordBean) a.getItem(i));
		}
		return out;
	}

	static String name(ListView list, int row) {
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return text(a.getView(row, null, list), R.id.txt_name);
	}

	static String text(Object parent, int id) {
		// Accepts either an Activity or a View as the parent; any other type throws
		// ClassCastException.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Chooses 从相册中选择 in the open action sheet and hands back a picture as the gallery would. */
	static void pickPicture(Activity a) throws Exception {
		// Child 1 of the open action sheet is the gallery choice, so pickPicture must run right
		// after the picture button has opened the sheet.
		LinearLayout sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		sheet.getChildAt(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The nanoTime suffix gives each picture its own file in the cache directory, and the
		// 40×30 JPEG is enough for an upload.
		File file = new File(a.getCacheDir(), "certificate" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the picture as a file Uri to the request the screen started for a result.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The next intent the app started for that activity class, waiting up to 15 s. */
	static Intent nextStarted(String cls) {
		long end = System.currentTimeMillis() + 15000;
		do {
			Intent i;
			// Intents for other classes are taken off the queue and dropped, so the caller must
			// ask for screens in the order they were started.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) {
					return i;
				}
			}
			// Advances the main looper by 100 ms and sleeps 20 ms so background replies can
			// arrive. Another round runs until 15 s have passed since the call.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
