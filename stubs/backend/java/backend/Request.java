// Backend replacement (the app's HTTP server can't be had): one request — query string, form
// (url-encoded or multipart/form-data) values, uploaded files, and the session cookie "sid".
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Request {
	/** sid → doctor_id */
	private static final Map<String, String> sSessions = new ConcurrentHashMap<>();

	private final String mStrPath;
	private final String mStrHost;
	private final Map<String, String> mParams = new HashMap<>();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private final Map<String, String> mFileNames = new HashMap<>();
	private final Map<String, String> mCookies = new HashMap<>();
	private final Map<String, List<String>> mResponseHeaders = new LinkedHashMap<>();

	Request(HttpExchange ex) throws Exception {
		mStrPath = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		mStrHost = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						mCookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
					}
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lType = type == null ? "" : type.toLowerCase();
		if (lType.startsWith("multipart/")) {
			parseMultipart(body, attr(type, "boundary"));
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), charset(type));
		}
	}

	public String path() {
		return mStrPath;
	}

	/** The host name the app wrote in the URL (lower case, without port). */
	public String host() {
		return mStrHost;
	}

	/** The names of the form and query values. */
	public java.util.Set<String> paramNames() {
		return mParams.keySet();
	}

	/** A form or query value; the first one when a name comes twice; null if absent. */
	public String param(String name) {
		return mParams.get(name);
	}

	public int intParam(String name, int def) {
		String v = mParams.get(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Bytes of an uploaded file part, null if absent. */
	public byte[] file(String name) {
		return mFiles.get(name);
	}

	/** The filename given with an uploaded file part. */
	public String fileName(String name) {
		return mFileNames.get(name);
	}

	/** The doctor of the session cookie (the live store object); else ApiError 000001. */
	public JsonObject doctor() {
		String sid = mCookies.get("sid");
		String id = sid == null ? null : sSessions.get(sid);
		JsonObject d = id == null ? null : Store.find("doctors", "doctor_id", id);
		if (d == null) {
			throw ApiError.notLoggedIn();
		}
		return d;
	}

	/** Starts a session for this doctor and sends its cookie. */
	public void login(JsonObject doctor) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sSessions.put(sid, doctor.get("doctor_id").getAsString());
		// The app calls one server under several host names (api.example, clinic-api.example, …),
		// so the cookie is given to the whole parent domain.
		String cookie = "sid=" + sid + "; Path=/";
		int dot = mStrHost.lastIndexOf('.');
		if (dot > 0 && !mStrHost.matches("[\\d.]+")) {
			cookie += "; Domain=" + mStrHost.substring(dot);
		}
		header("Set-Cookie", cookie);
	}

	public void logout() {
		String sid = mCookies.get("sid");
		if (sid != null) {
			sSessions.remove(sid);
		}
	}

	void header(String name, String value) {
		mResponseHeaders.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	Map<String, List<String>> responseHeaders() {
		return mResponseHeaders;
	}

	private void parseUrlEncoded(String s, Charset cs) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs.name());
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name());
			mParams.putIfAbsent(k, v);
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the next delimiter
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hdrEnd < 0 || hdrEnd > end) {
				break;
			}
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] content = new byte[Math.max(0, end - (hdrEnd + 4))];
			System.arraycopy(body, hdrEnd + 4, content, 0, content.length);
			String name = null, filename = null, ctype = null;
			for (String h : headers.split("\r\n")) {
				String lh = h.toLowerCase();
				if (lh.startsWith("content-disposition:")) {
					name = attr(h, "name");
					filename = attr(h, "filename");
				} else if (lh.startsWith("content-type:")) {
					ctype = h.substring(h.indexOf(':') + 1).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					mFiles.putIfAbsent(name, content);
					mFileNames.putIfAbsent(name, filename);
				} else {
					mParams.putIfAbsent(name, new String(content, charset(ctype)));
				}
			}
			pos = next;
		}
	}

	/** The value of attribute a (a=x or a="x") in a header value. */
	private static String attr(String header, String a) {
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String p = part.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(a)) {
				String v = p.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static Charset charset(String contentType) {
		String cs = attr(contentType, "charset");
		try {
			return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
		} catch (Exception e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
