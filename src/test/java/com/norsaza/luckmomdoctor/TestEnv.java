package com.norsaza.luckmomdoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/** Shared test harness: the backend replacement and prosody, and waiting on the main looper. */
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
