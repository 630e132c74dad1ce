package com.norsaza.luckmomdoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.ui.UserLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

/** Shared test harness: the backend replacement and prosody, the doctor's login, and waiting on the main looper. */
public final class TestEnv {
	private TestEnv() {
	}

	/** Starts the backend replacement (in-process) and prosody when they are not running. */
	public static void servers() throws Exception {
		backend.Backend.start();
		if (!listening("pregcare.example", 5222)) {
			File dir = new File("target/prosody").getAbsoluteFile();
			deleteTree(dir);
			new File(dir, "data").mkdirs();
			String cfg = new String(Files.readAllBytes(new File("stubs/prosody/prosody.cfg.lua").toPath()), "UTF-8");
			File file = new File(dir, "prosody.cfg.lua");
			Files.write(file.toPath(), cfg.replace("@DIR@", dir.getPath())
					.replace("@IP@", java.net.InetAddress.getByName("pregcare.example").getHostAddress()).getBytes("UTF-8"));
			Process p = new ProcessBuilder("prosody", "--config", file.getPath(), "-F").redirectErrorStream(true)
					.redirectOutput(new File(dir, "out.txt")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 100 && !listening("pregcare.example", 5222); i++) {
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Starts the servers and logs the doctor (password 123456) in on the login screen as a user does: the app keeps
	 * the login and starts its own chat login. Returns the intent of the home screen (activity.MainActivity) it opens.
	 */
	public static Intent login(String phone) throws Exception {
		return login(LoginActivity.class, phone, R.id.login_telephone, R.id.login_password, R.id.login_login,
				com.norsaza.luckmomdoctor.activity.MainActivity.class);
	}

	/** The same on the older screens' sign-in (ui.UserLoginActivity), for a certified doctor: the older home it opens. */
	public static Intent oldLogin(String phone) throws Exception {
		return login(UserLoginActivity.class, phone, R.id.edttxt_user_login_telno, R.id.edttxt_user_login_pwd,
				R.id.btn_user_login, com.norsaza.luckmomdoctor.ui.MainActivity.class);
	}

	private static Intent login(Class<? extends Activity> screen, String phone, int tel, int password, int button,
			Class<? extends Activity> home) throws Exception {
		servers();
		Activity a = Robolectric.buildActivity(screen).setup().get();
		((EditText) a.findViewById(tel)).setText(phone);
		((EditText) a.findViewById(password)).setText("123456");
		a.findViewById(button).performClick();
		return started(home);
	}

	/** The next screen of that class that the app asked for (others on the way are passed over), waited for. */
	public static Intent started(Class<? extends Activity> c) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null
					&& (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A 400 × 300 JPEG in the gallery: its content address, which the screen's resolver answers with the file's path. */
	public static Uri galleryPicture(Activity screen) throws IOException {
		File photo = new File(screen.getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri picked = Uri.parse("content://gallery.example/images/7");
		shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return photo.getPath();
			}

			@Override
			public void close() {
			}
		});
		return picked;
	}

	/** Runs the main looper until the condition holds (async HTTP and chat answers arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached in 15 s");
	}

	/** A plain Smack client connected to the chat server (a patient's app, or a look from outside the app). */
	public static XMPPConnection chatConnection() throws XMPPException {
		ConnectionConfiguration cfg = new ConnectionConfiguration("pregcare.example", 5222, "pregcare.example");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cfg);
		c.connect();
		return c;
	}

	/** Makes a chat account by in-band registration, as the apps do; one that exists is kept. */
	public static void chatAccount(String user) throws XMPPException {
		XMPPConnection c = chatConnection();
		try {
			c.getAccountManager().createAccount(user, "CHAT_PASSWORD_PLACEHOLDER");
		} catch (XMPPException e) {
			if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition())) {
				throw e;
			}
		} finally {
			c.disconnect();
		}
	}

	static boolean listening(String host, int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
