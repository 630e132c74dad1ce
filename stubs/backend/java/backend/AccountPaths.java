// Backend replacement (the app's HTTP server can't be had): area C — the doctor's account: verify codes
// (the verify_key is read with the private half of the doctorRSA key pair, stubs/backend/rsa_private.pem),
// register, reset and change password, certification (modifyinfo), push switch, logout, terms pages.
// Seed data in stubs/backend/data/account.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;

public class AccountPaths {
	/** modifyinfo fields that are not the doctor's own data */
	private static final Set<String> NOT_FIELDS = new HashSet<>(Arrays.asList("doctor_id", "to_apply",
			"client_version", "token", "client_type", "password", "status", "havetopay"));
	private static final Random RANDOM = new Random();
	/** the secret that RegisterActivity puts in the verify_key */
	private static final String VERIFY_SECRET = "VERIFY_SECRET_PLACEHOLDER";

	public static void register() {
		Backend.on("/doctor/getRegVerify", r -> verify(r, true));
		Backend.on("/doctor/getVerify", r -> verify(r, false));
		Backend.on("/doctor/register", AccountPaths::registerDoctor);
		Backend.on("/doctor/getMypass", AccountPaths::resetPassword);
		Backend.on("/doctor/modifypwd", AccountPaths::modifyPassword);
		Backend.on("/doctor/modifyinfo", AccountPaths::modifyInfo);
		Backend.on("/doctor/logout", AccountPaths::logout);
		Backend.on("/users/modify_rejectnotice", AccountPaths::rejectNotice);
		Backend.on("/doctor/getterms", r -> page("terms"));
		Backend.on("/doctor/getPrivacyAgreement", r -> page("privacy"));
	}

	/**
	 * tel_no, verify_key = Base64(RSA(tel:secret:v<version>:android)) → {"rand": code}. The code is kept in
	 * "verify_codes" with the phone read back from the key. Registering needs a new phone, resetting a known one.
	 * Older clients (ui generation) send no verify_key; a key that is sent must decrypt, hold the app's secret
	 * and name the phone.
	 */
	static Object verify(Request r, boolean forRegister) {
		String tel = r.param("tel_no");
		if (tel == null || !tel.matches("1\\d{10}")) {
			throw new ApiError("100020", "手机号码格式不正确");
		}
		String key = r.param("verify_key");
		String keyTel = null;
		if (key != null) {
			String plain = decrypt(key);
			String[] parts = plain == null ? new String[0] : plain.split(":");
			if (parts.length != 4 || !parts[1].equals(VERIFY_SECRET) || !parts[3].equals("android")
					|| !parts[2].startsWith("v")) {
				throw new ApiError("100021", "校验失败，请升级客户端");
			}
			keyTel = parts[0];
			if (!keyTel.equals(tel)) {
				throw new ApiError("100021", "校验失败，请升级客户端");
			}
		}
		boolean known = Store.find("doctors", "doctor_phone", tel) != null;
		if (forRegister && known) {
			throw new ApiError("100022", "该手机号已注册");
		}
		if (!forRegister && !known) {
			throw new ApiError("100002", "该手机号尚未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject v = new JsonObject();
		v.addProperty("tel_no", tel);
		v.addProperty("key_tel", keyTel);
		v.addProperty("kind", forRegister ? "register" : "reset");
		v.addProperty("code", code);
		synchronized (Store.class) {
			Store.list("verify_codes").removeIf(o -> tel.equals(CorePaths.str(o, "tel_no")));
			Store.add("verify_codes", v);
		}
		JsonObject o = new JsonObject();
		o.addProperty("rand", code);
		return o;
	}

	/** The verify_key read with the private key, or null if it does not decrypt. */
	static String decrypt(String base64) {
		try {
			String pem = new String(Files.readAllBytes(new File(Store.baseDir(), "rsa_private.pem").toPath()),
					StandardCharsets.US_ASCII);
			byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Checks and uses up the code given for this phone and kind. */
	static void useCode(Request r, String kind) {
		String tel = r.param("tel_no");
		String code = r.param("code");
		synchronized (Store.class) {
			JsonObject v = Store.find("verify_codes", "tel_no", tel);
			if (v == null || code == null || !kind.equals(CorePaths.str(v, "kind"))
					|| !code.equals(CorePaths.str(v, "code"))) {
				throw new ApiError("100023", "验证码错误");
			}
			Store.list("verify_codes").remove(v);
		}
	}

	static void checkPassword(String pwd) {
		if (pwd == null || pwd.isEmpty()) {
			throw new ApiError("100024", "请输入密码");
		}
	}

	/** tel_no, password, code → the new doctor (status 0), logged in. */
	static Object registerDoctor(Request r) {
		String tel = r.param("tel_no");
		String pwd = r.param("password");
		checkPassword(pwd);
		JsonObject d;
		synchronized (Store.class) {
			if (Store.find("doctors", "doctor_phone", tel) != null) {
				throw new ApiError("100022", "该手机号已注册");
			}
			useCode(r, "register");
			d = new JsonObject();
			d.addProperty("doctor_id", Store.nextId("doctors"));
			d.addProperty("doctor_phone", tel);
			d.addProperty("password", pwd);
			for (String f : new String[] { "real_name", "hospital", "hospital_rank_name", "depart", "duty",
					"doc_rank_name", "skill", "introduce" }) {
				d.addProperty(f, "");
			}
			d.addProperty("follow_cnt", "0");
			d.addProperty("status", 0);
			d.addProperty("havetopay", 0);
			JsonObject audit = new JsonObject();
			audit.addProperty("status", 0);
			audit.addProperty("used", "0");
			audit.addProperty("reject_option", 0);
			d.add("audit_data", audit);
			Store.add("doctors", d);
		}
		r.login(d);
		return CorePaths.publicDoctor(d);
	}

	/** tel_no, password (new), code → null; the new password works at the next login. */
	static Object resetPassword(Request r) {
		String pwd = r.param("password");
		checkPassword(pwd);
		synchronized (Store.class) {
			JsonObject d = Store.find("doctors", "doctor_phone", r.param("tel_no"));
			if (d == null) {
				throw new ApiError("100002", "该手机号尚未注册");
			}
			useCode(r, "reset");
			d.addProperty("password", pwd);
		}
		return null;
	}

	/** password (old), new_password → null, for the logged-in doctor. */
	static Object modifyPassword(Request r) {
		JsonObject d = r.doctor();
		String pwd = r.param("new_password");
		checkPassword(pwd);
		synchronized (Store.class) {
			if (!String.valueOf(r.param("password")).equals(CorePaths.str(d, "password"))) {
				throw new ApiError("100025", "原密码错误");
			}
			d.addProperty("password", pwd);
		}
		return null;
	}

	/**
	 * The logged-in doctor's own data: every other param is stored on the doctor (certificate_* and
	 * identification as file id lists, skill, introduce, …). to_apply=1 submits it for review (status 1).
	 */
	static Object modifyInfo(Request r) {
		JsonObject d = r.doctor();
		synchronized (Store.class) {
			for (String name : r.paramNames()) {
				if (NOT_FIELDS.contains(name)) {
					continue;
				}
				String v = r.param(name);
				JsonElement old = d.get(name);
				if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber() && v.matches("-?\\d+")) {
					d.add(name, new JsonPrimitive(Integer.parseInt(v)));
				} else {
					d.addProperty(name, v);
				}
			}
			if (r.intParam("to_apply", 0) == 1) {
				d.addProperty("status", 1);
				if (d.has("audit_data") && d.get("audit_data").isJsonObject()) {
					d.getAsJsonObject("audit_data").addProperty("status", 1);
				}
			}
		}
		return CorePaths.publicDoctor(d);
	}

	/** token → null; ends the session (if any) and forgets the device token. */
	static Object logout(Request r) {
		try {
			JsonObject d = r.doctor();
			synchronized (Store.class) {
				if (r.param("token") == null || r.param("token").equals(CorePaths.str(d, "token"))) {
					d.remove("token");
				}
			}
		} catch (ApiError notLoggedIn) {
			// already out
		}
		r.logout();
		return null;
	}

	/** user_id (the doctor), reject_notice 0 (pushes on) / 1 (off) → null. */
	static Object rejectNotice(Request r) {
		JsonObject d = r.doctor();
		int v = r.intParam("reject_notice", -1);
		if (v != 0 && v != 1) {
			throw new ApiError("100026", "参数错误");
		}
		synchronized (Store.class) {
			d.addProperty("reject_notice", v);
		}
		return null;
	}

	/** An agreement page (collection "agreements": name, title, content) as HTML. */
	static Object page(String name) {
		JsonObject p = Store.find("agreements", "name", name);
		if (p == null) {
			throw new ApiError(404, "100027", "页面不存在");
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(CorePaths.str(p, "title"))).append("</title></head><body><h3>")
				.append(esc(CorePaths.str(p, "title"))).append("</h3>");
		for (JsonElement para : p.getAsJsonArray("content")) {
			html.append("<p>").append(esc(para.getAsString())).append("</p>");
		}
		html.append("</body></html>");
		return new Raw("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
