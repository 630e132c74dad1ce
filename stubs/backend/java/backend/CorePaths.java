// Backend replacement (the app's HTTP server can't be had): area A — login, notices, file upload and
// streaming, header images, the update check. Seed data in stubs/backend/data/core.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CorePaths {
	public static void register() {
		Backend.on("/doctor/login", CorePaths::login);
		Backend.on("/system/getmynotice", CorePaths::myNotice);
		Backend.on("/Sjtdfile/upload", CorePaths::upload);
		Backend.on("/Sjtdfile/getFileSteamById", r -> stream(r.param("file_id")));
		Backend.on("/sjtdfile/getdocheaderimg/doctor_id/*", r -> header("doctors", "doctor_id", r));
		Backend.on("/sjtdfile/getuserheaderimg/user_id/*", r -> header("users", "user_id", r));
		Backend.on("/upgrade/doc_version.xml", r -> new Raw(Raw.typeOf(".xml"), versionXml()));
		Backend.on("/upgrade/*", CorePaths::download);
	}

	/** params tel_no, password (plain), client_version, token, client_type → the doctor, without password. */
	static Object login(Request r) {
		String tel = r.param("tel_no");
		String pwd = r.param("password");
		if (tel == null || tel.isEmpty() || pwd == null || pwd.isEmpty()) {
			throw new ApiError("100001", "请输入手机号和密码");
		}
		JsonObject d = Store.find("doctors", "doctor_phone", tel);
		if (d == null) {
			throw new ApiError("100002", "该手机号尚未注册");
		}
		if (!pwd.equals(str(d, "password"))) {
			throw new ApiError("100003", "密码错误");
		}
		if (r.param("token") != null) {
			synchronized (Store.class) {
				d.addProperty("token", r.param("token"));
			}
		}
		r.login(d);
		return publicDoctor(d);
	}

	/** A doctor as the app's DoctorBean reads it: the store object less password and token. */
	public static JsonObject publicDoctor(JsonObject d) {
		JsonObject o;
		synchronized (Store.class) {
			o = d.deepCopy();
		}
		o.remove("password");
		o.remove("token");
		return o;
	}

	/** The logged-in doctor's notices not yet fetched; each is handed out once (the app stores what it gets). */
	static Object myNotice(Request r) {
		String id = str(r.doctor(), "doctor_id");
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject n : Store.list("notices")) {
				if (id.equals(str(n, "doctor_id")) && !n.has("sent")) {
					n.addProperty("sent", 1);
					JsonObject c = n.deepCopy();
					c.remove("sent");
					c.remove("doctor_id");
					out.add(c);
				}
			}
		}
		return out;
	}

	/** multipart: param (the file), file_title, file_type, audio_time, tel_no → {"file_id": n} */
	static Object upload(Request r) {
		byte[] data = r.file("param");
		if (data == null) {
			throw new ApiError("100010", "没有收到文件");
		}
		JsonObject f = new JsonObject();
		f.addProperty("file_id", Store.nextId("files"));
		String title = r.param("file_title");
		f.addProperty("file_title", title != null ? title : r.fileName("param"));
		f.addProperty("file_type", r.param("file_type"));
		if (r.param("audio_time") != null) {
			f.addProperty("audio_time", r.param("audio_time"));
		}
		if (r.param("tel_no") != null) {
			f.addProperty("tel_no", r.param("tel_no"));
		}
		try {
			f.add("doctor_id", r.doctor().get("doctor_id"));
		} catch (ApiError notLoggedIn) {
			// uploads need no session
		}
		f.addProperty("size", data.length);
		f.addProperty("content", Base64.getEncoder().encodeToString(data));
		Store.add("files", f);
		JsonObject o = new JsonObject();
		o.add("file_id", f.get("file_id"));
		return o;
	}

	/** The bytes of a stored file (raw), or HTTP 404. */
	public static Raw stream(String fileId) {
		JsonObject f = Store.find("files", "file_id", fileId);
		if (f == null || !f.has("content")) {
			throw new ApiError(404, "100011", "文件不存在");
		}
		return new Raw(Raw.typeOf(str(f, "file_title")), Base64.getDecoder().decode(str(f, "content")));
	}

	/** .../<id>: the header_file_id file of that doctor or user, or HTTP 404. */
	static Object header(String collection, String field, Request r) {
		String p = r.path();
		JsonObject o = Store.find(collection, field, p.substring(p.lastIndexOf('/') + 1));
		if (o == null || str(o, "header_file_id") == null) {
			throw new ApiError(404, "100012", "没有头像");
		}
		return stream(str(o, "header_file_id"));
	}

	static byte[] versionXml() {
		try {
			return Files.readAllBytes(new File(Store.dataDir(), "doc_version.xml").toPath());
		} catch (Exception e) {
			throw new ApiError(404, "100013", "没有版本信息");
		}
	}

	/** /upgrade/<name>: the file that doc_version.xml's url names, from the data folder. */
	static Object download(Request r) {
		String p = r.path();
		String name = p.substring(p.lastIndexOf('/') + 1);
		Matcher m = Pattern.compile("<url>\\s*(.*?)\\s*</url>", Pattern.DOTALL)
				.matcher(new String(versionXml(), StandardCharsets.UTF_8));
		File f = new File(Store.dataDir(), name);
		if (name.isEmpty() || !m.find() || !m.group(1).endsWith("/" + name) || !f.isFile()) {
			throw new ApiError(404, "100014", "文件不存在");
		}
		try {
			return new Raw(Raw.typeOf(name), Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			throw new ApiError(404, "100014", "文件不存在");
		}
	}

	static String str(JsonObject o, String field) {
		JsonElement v = o.get(field);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}
}
