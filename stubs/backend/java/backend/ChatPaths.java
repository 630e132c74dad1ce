// Backend replacement, area D (chat): the chat history of a consult, read from the chat server's own
// archive (prosody's mod_mam on its SQL storage, a sqlite file) and the "notify the client" push (ending a
// consult, /ask/finishCousult, is ConsultPaths'). Consults live in the collection "applies" (UserChatBean
// fields plus doctor_id); pushes to a client's app are kept in "client_notices".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChatPaths {
	/** The chat server's domain (net/RequireType.XMPP_SERVICE_NAME). */
	static final String XMPP_DOMAIN = "pregcare.example";

	public static void register() {
		Backend.on("/im/getImList", ChatPaths::imList);
		Backend.on("/id/sendChatNoticeToCient", r -> {
			JsonObject a = apply(r);
			notifyClient(a, 10, "您的医生发来了新消息");
			return null;
		});
	}

	/** The logged-in doctor's consult named by apply_id. */
	static JsonObject apply(Request r) {
		JsonObject d = r.doctor();
		JsonObject a = Store.find("applies", "apply_id", r.param("apply_id"));
		if (a == null || !a.get("doctor_id").getAsString().equals(d.get("doctor_id").getAsString())) {
			throw new ApiError("400001", "咨询不存在");
		}
		return a;
	}

	/** A push to the client's app of a consult. */
	static void notifyClient(JsonObject apply, int type, String content) {
		JsonObject n = new JsonObject();
		n.addProperty("id", Store.nextId("client_notices"));
		n.addProperty("user_id", apply.get("user_id").getAsInt());
		n.addProperty("doctor_id", apply.get("doctor_id").getAsInt());
		n.addProperty("apply_id", apply.get("apply_id").getAsInt());
		n.addProperty("notice_type", type);
		n.addProperty("notice_content", content);
		Store.add("client_notices", n);
	}

	/**
	 * The doctor's messages of one consult (thread_id = apply_id), newest page first, each page in time
	 * order: {list:[{msg:"<message from=… to=… time=ms><body>…</body></message>"}], pageinfo}.
	 */
	static Object imList(Request r) {
		JsonObject d = r.doctor();
		List<JsonObject> all;
		try {
			all = archive("d" + d.get("doctor_phone").getAsString(), r.intParam("thread_id", 0));
		} catch (Exception e) {
			throw new RuntimeException("reading the chat archive", e);
		}
		List<JsonObject> newestFirst = new ArrayList<>(all);
		Collections.reverse(newestFirst);
		List<JsonObject> page = new ArrayList<>(Paging.slice(newestFirst, r));
		Collections.reverse(page);
		JsonArray list = new JsonArray();
		page.forEach(list::add);
		JsonObject result = new JsonObject();
		result.add("list", list);
		result.add("pageinfo", Paging.info(all, r));
		return result;
	}

	/** The messages of one thread in a user's archive on the chat server, oldest first. */
	static List<JsonObject> archive(String user, int thread) throws Exception {
		List<JsonObject> out = new ArrayList<>();
		File db = new File(prosodyDataDir(), "prosody.sqlite");
		if (!db.isFile()) {
			return out;
		}
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
				PreparedStatement ps = c.prepareStatement("SELECT \"when\", value FROM prosodyarchive"
						+ " WHERE host = ? AND user = ? AND store = 'archive' AND type = 'xml' ORDER BY sort_id")) {
			ps.setString(1, XMPP_DOMAIN);
			ps.setString(2, user);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Element m = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(rs.getString(2)))).getDocumentElement();
					NodeList bodies = m.getElementsByTagName("body");
					if (bodies.getLength() == 0 || threadOf(m) != thread) {
						continue;
					}
					String xml = "<message from=\"" + esc(m.getAttribute("from")) + "\" to=\"" + esc(m.getAttribute("to"))
							+ "\" time=\"" + (long) (rs.getDouble(1) * 1000) + "\"><body>"
							+ esc(bodies.item(0).getTextContent()) + "</body></message>";
					JsonObject o = new JsonObject();
					o.addProperty("msg", xml);
					out.add(o);
				}
			}
		}
		return out;
	}

	/** The consult id the app puts in a Jive property "thread_id" of each chat message; -1 if none. */
	static int threadOf(Element message) {
		NodeList props = message.getElementsByTagName("property");
		for (int i = 0; i < props.getLength(); i++) {
			Element p = (Element) props.item(i);
			NodeList names = p.getElementsByTagName("name");
			NodeList values = p.getElementsByTagName("value");
			if (names.getLength() > 0 && values.getLength() > 0 && "thread_id".equals(names.item(0).getTextContent())) {
				try {
					return Integer.parseInt(values.item(0).getTextContent().trim());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The data folder of the prosody that serves the chat domain: -Dprosody.data, else that of the
	 * running prosody whose config listens on the address the domain resolves to (whoever started it),
	 * else target/prosody/data (where the tests' harness starts it).
	 */
	static File prosodyDataDir() {
		String prop = System.getProperty("prosody.data");
		if (prop != null) {
			return new File(prop);
		}
		try {
			String addr = InetAddress.getByName(XMPP_DOMAIN).getHostAddress();
			File[] procs = new File("/proc").listFiles(f -> f.getName().matches("\\d+"));
			for (File p : procs == null ? new File[0] : procs) {
				String[] args;
				try {
					args = new String(Files.readAllBytes(new File(p, "cmdline").toPath()), StandardCharsets.UTF_8).split("\0");
				} catch (Exception e) {
					continue;
				}
				for (int i = 0; i + 1 < args.length; i++) {
					if (args[i].equals("--config") && String.join(" ", args).contains("prosody")) {
						String cfg = new String(Files.readAllBytes(new File(args[i + 1]).toPath()), StandardCharsets.UTF_8);
						Matcher dataPath = Pattern.compile("data_path\\s*=\\s*\"([^\"]+)\"").matcher(cfg);
						if (cfg.contains("\"" + addr + "\"") && dataPath.find()) {
							return new File(dataPath.group(1));
						}
					}
				}
			}
		} catch (Exception e) {
			System.err.println("backend: no running prosody found: " + e);
		}
		return new File("target/prosody/data");
	}
}
