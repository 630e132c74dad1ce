/*
 * Drives the doctor's account screens end to end under Robolectric, against the in-process backend
 * and the prosody chat server that TestEnv starts. Each test checks what the screens show and also
 * what the backend's Store and the chat server recorded. Screens are built the way the app opens
 * them: a click is made, the next started-activity intent of the wanted class is taken from the
 * application's shadow, and the activity is built from that intent. Waiting means running the main
 * looper in short slices, because HTTP and chat answers reach it asynchronously. setUp clears the
 * user database manager and any chat connection before each test.
 */
package com.norsaza.luckmomdoctor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.TestEnv;
import com.norsaza.luckmomdoctor.activity.AboutMomActivity;
import com.norsaza.luckmomdoctor.activity.AccountAndSecurityActivity;
import com.norsaza.luckmomdoctor.activity.CheckBaseActivity;
import com.norsaza.luckmomdoctor.activity.CheckResultActivity;
import com.norsaza.luckmomdoctor.activity.ContactInfoActivity;
import com.norsaza.luckmomdoctor.activity.ImagePagerActivity;
import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.activity.LogoutAct;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.RegisterActivity;
import com.norsaza.luckmomdoctor.activity.SettingActivity;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.utils.LYConstant;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The doctor's account: log in, register, reset and change password, certification, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The same password that TestEnv.chatAccount registers accounts with; chatLogin uses it to
	 * prove that an account the app registered accepts it.
	 */
	private static final String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";

	@Before
	public void setUp() throws Exception {
		// servers() launches prosody only when nothing answers on its port, so running it before
		// every test costs little more than a port check.
		TestEnv.servers();
		UserSqlManager.SetInstance();
		// Closes a chat connection that an earlier test's login may have left open on the
		// manager's shared instance.
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void loginOpensHomeAsTheDoctorAndLogsIntoChat() throws Exception {
		// Creates the doctor's chat account first, or keeps it if it already exists, so the app's
		// chat login has an account to sign into.
		TestEnv.chatAccount("d13803000001");
		login("13803000001", "123456");
		assertTrue(LMApplication.getInstance().isLogin());
		assertEquals(301, LMApplication.getInstance().getLoginInfo().getDoctor_id());
		XMPPConnection chat = XmppConnectionManager.getInstance().getConnection();
		// The chat login finishes after the home screen has opened, so the test runs the looper
		// until the connection authenticates instead of checking at once.
		TestEnv.waitFor(chat::isAuthenticated);
		// A doctor's chat user is d followed by the phone number; the server adds @domain and a
		// resource, so only the start of the name is compared.
		assertTrue(chat.getUser().startsWith("d13803000001@"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndABadNumber() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telephone, "13803000001");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_login).performClick();
		// Only the backend can reject the password, so the toast appears after the HTTP answer
		// arrives; waitFor keeps the looper running until it does.
		TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// the screen's own check: no request, so the toast is there at once
		type(login, R.id.login_telephone, "1380300");
		// A seven-digit number fails the screen's own format check, so no request is sent.
		login.findViewById(R.id.login_login).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Allows 300 ms for a late MainActivity start; neither attempt may open home.
		assertNull(nextStarted(MainActivity.class, 300));
		assertFalse(LMApplication.getInstance().isLogin());
	}

	@Test
	public void registerMakesTheDoctorAndTheChatAccountThenOpensCertification() throws Exception {
		// The random number keeps registration from colliding with a chat account that an earlier
		// run left on prosody.
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = started(RegisterActivity.class);
		type(register, R.id.register_telephone, phone);
		type(register, R.id.register_password, "abc123");
		register.findViewById(R.id.register_getVerifyCode).performClick();
		// The screen fills in the code it gets back; six characters in the field show that the
		// answer has arrived.
		TestEnv.waitFor(() -> text(register, R.id.register_inputVerifyCode).length() == 6);
		((CheckBox) register.findViewById(R.id.register_agreeCheckbox)).setChecked(true);
		register.findViewById(R.id.register_register).performClick();

		// check_flag 1 is the wizard's first step;
		// certificationUploadsFourStepsAndSubmitsForReview walks it up to 4.
		Intent check = nextStarted(CheckBaseActivity.class, 15000);
		assertNotNull(check);
		assertEquals(1, check.getIntExtra("check_flag", 0));
		// Store.find returns the backend's live record. The password is stored as typed, and
		// status stays 0 until certification is submitted, which sets it to 1.
		JsonObject doctor = Store.find("doctors", "doctor_phone", phone);
		assertEquals("abc123", doctor.get("password").getAsString());
		assertEquals(0, doctor.get("status").getAsInt());
		// Registration must also create the chat account d+phone; retrying a real login until it
		// succeeds proves the account exists with the expected password.
		TestEnv.waitFor(() -> chatLogin("d" + phone));
		// the new doctor can log in
		login(phone, "abc123");
		assertEquals(doctor.get("doctor_id").getAsInt(), LMApplication.getInstance().getLoginInfo().getDoctor_id());
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telephone, "13803000003");
		// The number typed on the login screen carries over to the reset screen, which is
		// RegisterActivity under a different title.
		login.findViewById(R.id.login_forgetPwd).performClick();
		RegisterActivity reset = started(RegisterActivity.class);
		assertEquals("重置密码", text(reset, R.id.title_middle_text));
		assertEquals("13803000003", text(reset, R.id.register_telephone));
		type(reset, R.id.register_password, "newpass1");
		reset.findViewById(R.id.register_getVerifyCode).performClick();
		TestEnv.waitFor(() -> text(reset, R.id.register_inputVerifyCode).length() == 6);
		reset.findViewById(R.id.register_register).performClick();
		// A finished reset returns to LoginActivity instead of going on to home.
		assertNotNull(nextStarted(LoginActivity.class, 15000));
		assertEquals("newpass1", Store.find("doctors", "doctor_phone", "13803000003").get("password").getAsString());
		// login() asserts that home opens, so this proves that the new password works.
		login("13803000003", "newpass1");
	}

	@Test
	public void termsAndPrivacyAgreementOpenInWebActivity() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.register_terms).performClick();
		// Each link starts a WebActivity; webPage fetches the page that activity loads and checks
		// it for text from the matching document.
		assertTrue(webPage(nextStarted(WebActivity.class, 1000)).contains("医生注册本平台账号时"));
		register.findViewById(R.id.register_agreement).performClick();
		assertTrue(webPage(nextStarted(WebActivity.class, 1000)).contains("<title>隐私协议</title>"));
	}

	@Test
	public void certificationUploadsFourStepsAndSubmitsForReview() throws Exception {
		// This doctor is uncertified, so tab btn2 opens the wizard; after submission the same tab
		// opens CheckResultActivity instead.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13803000002", "123456")).setup().get();
		// an uncertified doctor's tab 1 opens the wizard
		main.findViewById(R.id.btn2).performClick();
		CheckBaseActivity step = started(CheckBaseActivity.class);
		// Child 0 of the strip is not a thumbnail; each picked picture adds one child, so the
		// count goes to 2 and then to 3.
		LinearLayout strip = step.findViewById(R.id.check_base_layout_iv);
		for (int n = 2; n <= 3; n++) {
			step.findViewById(R.id.check_base_iv).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
			Intent pick = shadowOf(step).getNextStartedActivityForResult().intent;
			shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
			// Copied into an effectively final local because the lambda cannot capture the loop
			// variable, which changes.
			int children = n;
			TestEnv.waitFor(() -> strip.getChildCount() == children);
		}
		// both thumbnails show, each with its "×" on it; the second one's "×" takes it away again
		idle();
		int width = strip.getChildAt(2).getWidth();
		assertTrue(width > 0 && width == strip.getChildAt(1).getWidth());
		// Deleting the second thumbnail leaves the first, so the strip is back to two children.
		strip.getChildAt(2).findViewById(R.id.btn_delete_picture).performClick();
		assertEquals(2, strip.getChildCount());
		// mListPictureId holds the backend file ids of the uploads in order; index 0 is the
		// picture that remains.
		int fileId = step.mListPictureId.get(0);
		assertNotNull(((ImageView) strip.getChildAt(1).findViewById(R.id.iv_picture)).getDrawable());
		strip.getChildAt(1).findViewById(R.id.iv_picture).performClick();
		// The pager receives the list of file ids, which here holds only the remaining one.
		assertEquals(List.of(fileId), nextStarted(ImagePagerActivity.class, 1000).getSerializableExtra("images_path"));

		for (int n = 2; n <= 4; n++) {
			// The right-hand title button moves to the next step, and each step is a new
			// CheckBaseActivity with check_flag 2, 3 and then 4.
			step.findViewById(R.id.title_right_text).performClick();
			step = started(CheckBaseActivity.class);
			assertEquals(n, step.getIntent().getIntExtra("check_flag", 0));
		}
		// On the last step the same button becomes submit.
		assertEquals("提交", text(step, R.id.title_right_text));
		step.findViewById(R.id.title_right_text).performClick();
		assertNotNull(nextStarted(CheckResultActivity.class, 1000));
		JsonObject doctor = Store.find("doctors", "doctor_phone", "13803000002");
		// The backend sets status to 1 when the doctor submits; the test waits because the request
		// is asynchronous.
		TestEnv.waitFor(() -> doctor.get("status").getAsInt() == 1);
		// Step 1's uploaded file id is stored as the professional certificate, in string form.
		assertEquals(String.valueOf(fileId), doctor.get("certificate_professional").getAsString());
		// The app's cached login info must pick up status 1 as well, since btn2 then opens the
		// result screen instead of the wizard.
		TestEnv.waitFor(() -> LMApplication.getInstance().getLoginInfo().getStatus() == 1);
		main.findViewById(R.id.btn2).performClick();
		assertNotNull(nextStarted(CheckResultActivity.class, 1000));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		SettingActivity setting = settingsOf("13803000004", "123456");
		setting.findViewById(R.id.setting_relative_account_security).performClick();
		AccountAndSecurityActivity security = started(AccountAndSecurityActivity.class);
		type(security, R.id.modifyPwd_old_password, "123456");
		type(security, R.id.modifyPwd_new_password, "secret9");
		security.findViewById(R.id.modifyPwd_complete).performClick();
		// The screen finishes only after the backend accepts the change.
		TestEnv.waitFor(security::isFinishing);
		// The stored login keeps the new password, so the app's later sign-ins use it.
		assertEquals("secret9", LMApplication.getInstance().getLoginInfo().getPassword());
		// login() asserts that home opens, so this proves that the backend accepts the new
		// password.
		login("13803000004", "secret9");
	}

	@Test
	public void settingsSwitchPushesClearTheCacheAndShowAbout() throws Exception {
		SettingActivity setting = settingsOf("13803000001", "123456");
		setting.findViewById(R.id.setting_relative_msg_notify).performClick();
		JsonObject doctor = Store.find("doctors", "doctor_phone", "13803000001");
		// The notification row toggles the setting: the backend records reject_notice 1 and the
		// local preference notify becomes 1.
		TestEnv.waitFor(() -> doctor.has("reject_notice") && doctor.get("reject_notice").getAsInt() == 1);
		TestEnv.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(setting).getInt("notify", 0) == 1);
		ImageView notify = setting.findViewById(R.id.setting_notify_iv);
		// With notifications rejected, the switch image is btn_off.
		assertEquals(R.drawable.btn_off, shadowOf(notify.getDrawable()).getCreatedFromResId());

		File image = new File(LYConstant.DEFAULT_SAVE_IMAGE_PATH, "old.jpg");
		File mine = new File(LYConstant.DEFAULT_SD_PATH + "/13803000001/voice/1.amr");
		// Writes one file in the shared image folder and one in this doctor's per-phone folder.
		// Clearing the cache must delete the file and the whole phone folder, two levels above
		// 1.amr.
		for (File f : new File[] { image, mine }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[] { 1 });
		}
		setting.findViewById(R.id.setting_relative_cahce_clean).performClick();
		assertFalse(image.exists());
		assertFalse(mine.getParentFile().getParentFile().exists());

		setting.findViewById(R.id.setting_relative_about_mom).performClick();
		AboutMomActivity about = started(AboutMomActivity.class);
		// The About screen shows V followed by the package's versionName.
		assertEquals("V" + RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(about.getPackageName(), 0).versionName, text(about, R.id.about_tv_version));
		about.findViewById(R.id.about_relative_contact_info).performClick();
		assertNotNull(started(ContactInfoActivity.class));
		about.findViewById(R.id.about_relative_service_terms).performClick();
		assertTrue(webPage(nextStarted(WebActivity.class, 1000)).contains("<title>服务条款</title>"));
	}

	@Test
	public void logoutEndsTheSessionAndChatAndOpensHomeAsAGuest() throws Exception {
		TestEnv.chatAccount("d13803000001");
		SettingActivity setting = settingsOf("13803000001", "123456");
		XMPPConnection chat = XmppConnectionManager.getInstance().getConnection();
		TestEnv.waitFor(chat::isAuthenticated);
		// A logged-in session leaves a token on the backend record, and logout has to remove it.
		assertTrue(Store.find("doctors", "doctor_phone", "13803000001").has("token"));
		setting.findViewById(R.id.setting_relative_login_out).performClick();
		assertLoggedOutToHome("13803000001");
		// The same connection object the app held must end up closed.
		assertFalse(chat.isConnected());
	}

	@Test
	public void pushNotice31LogsOutAndLogoutActReturnsHome() throws Exception {
		login("13803000005", "123456");
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// The broadcast imitates the push SDK; notice_type 31 is the forced-logout notice this
		// test expects the app to act on.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"notice_type\":31,\"notice_content\":\"您的账号在其他设备登录\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		LogoutAct logout = started(LogoutAct.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已在其他设备登录，您已被迫下线", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		// The login is already cleared while the dialog is showing, before any button is pressed.
		assertNull(LMApplication.getInstance().getLoginInfo());
		dialog.findViewById(R.id.btn_neg).performClick();
		// Dismissing the dialog finishes LogoutAct, which then opens home as a guest.
		assertTrue(logout.isFinishing());
		assertLoggedOutToHome("13803000005");
	}

	// ---- helpers

	/** Logs in on LoginActivity; returns the intent that opens MainActivity. */
	private static Intent login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telephone, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_login).performClick();
		// Fifteen seconds covers the login request's HTTP round trip.
		Intent main = nextStarted(MainActivity.class, 15000);
		// If no home screen opens, the latest toast goes into the failure message to show why.
		assertNotNull("no login: " + ShadowToast.getTextOfLatestToast(), main);
		return main;
	}

	/** Logs in and opens the settings from the More tab. */
	private static SettingActivity settingsOf(String phone, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone, password)).setup().get();
		// btn3 is the More tab; idle() runs the looper so the tab's content is in place before
		// relative_setting is looked up.
		main.findViewById(R.id.btn3).performClick();
		idle();
		main.findViewById(R.id.relative_setting).performClick();
		return started(SettingActivity.class);
	}

	private static void assertLoggedOutToHome(String phone) {
		// After logout, home opens again as a guest.
		assertNotNull(nextStarted(MainActivity.class, 1000));
		assertNull(LMApplication.getInstance().getLoginInfo());
		assertFalse(LMApplication.getInstance().isLogin());
		// the backend ended the session: it forgets the device that logged in
		JsonObject doctor = Store.find("doctors", "doctor_phone", phone);
		TestEnv.waitFor(() -> !doctor.has("token"));
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A phone of area C that no doctor has (chat accounts stay on prosody between runs). */
	private static String newPhone() {
		// 138039 followed by five digits, giving 100000 possibilities; for example, nextInt 42
		// gives 13803900042.
		return "138039" + String.format("%05d", new Random().nextInt(100000));
	}

	/** The HTML the web screen is given to show. */
	private static String webPage(Intent intent) throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The shadow WebView only records the URL, so the page is fetched directly from that
		// address.
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A small PNG, as a gallery would hand it on. */
	private static File photo() throws Exception {
		File f = File.createTempFile("certificate", ".png");
		// A temp file, so that the result intent can carry a file URI.
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNwa9oCRwzEcQBi8hfByCZOrQAAAABJRU5ErkJggg=="));
		return f;
	}

	private static boolean chatLogin(String user) {
		// A new connection on each try, always disconnected afterwards; any XMPPException, whether
		// from connecting or logging in, counts as not yet.
		try {
			XMPPConnection c = TestEnv.chatConnection();
			try {
				c.login(user, CHAT_PASSWORD);
				return true;
			} finally {
				c.disconnect();
			}
		} catch (XMPPException e) {
			return false;
		}
	}

	private static <T extends Activity> T started(Class<T> cls) {
		// The screen is built from the exact intent the app started, so the extras the app set
		// reach it.
		Intent intent = nextStarted(cls, 15000);
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent nextStarted(Class<?> cls, long waitMs) {
		long end = System.currentTimeMillis() + waitMs;
		do {
			Intent i;
			// Drains every started intent in each round and discards those of other classes, so
			// earlier intents for other screens never match later.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					return i;
				}
			}
			// A do-while loop, so even a short wait makes at least one full pass, including 100 ms
			// of looper time.
			idle();
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private static void idle() {
		// idleFor moves the looper clock 100 ms forward so delayed posts run; the sleep gives the
		// backend and chat threads real time to answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
