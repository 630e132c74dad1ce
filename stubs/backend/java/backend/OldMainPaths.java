// Backend replacement (the app's HTTP server can't be had): area H — the older generation's home
// (ui.MainActivity): the consult and client lists (/reply/getmyclient), the consults the doctor asked
// of other doctors (/ask/getMyDoctor), and the audit fields that the older sign-in screens send to
// /doctor/modifyinfo (used, certificate_*, to_apply), kept in the doctor's audit_data that /doctor/login
// returns. Seed data in stubs/backend/data/oldmain.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldMainPaths {
	private static final String[] CERTIFICATES = { "certificate_professional", "certificate_qualification",
			"certificate_job" };

	public static void register() {
		Backend.on("/reply/getmyclient", OldMainPaths::myClients);
		Backend.on("/ask/getMyDoctor", OldMainPaths::myDoctors);
		// modifyinfo is answered by the account area; the audit fields are kept here as well
		final Handler modify = Backend.handler("/doctor/modifyinfo");
		if (modify != null) {
			Backend.on("/doctor/modifyinfo", r -> {
				Object result = modify.handle(r);
				if (syncAudit(r)) {
					result = CorePaths.publicDoctor(r.doctor());
				}
				return result;
			});
		}
	}

	/**
	 * The logged-in doctor's clients, one row per client (its latest consult, or apply he accepted: status
	 * 4), newest first: page_no, page_size, user_type (1 pregnant, 2 doctor; all if absent), key (in name,
	 * back-name, phone or tags) → {pageinfo, list}.
	 */
	static Object myClients(Request r) {
		String id = CorePaths.str(r.doctor(), "doctor_id");
		String type = r.param("user_type");
		Map<String, JsonObject> rows = new LinkedHashMap<>();
		synchronized (Store.class) {
			List<JsonObject> all = new ArrayList<>(Store.list("consults"));
			for (JsonObject a : Store.list("applies")) {
				if ("4".equals(CorePaths.str(a, "status"))) {
					all.add(a);
				}
			}
			for (JsonObject c : all) {
				if (!id.equals(CorePaths.str(c, "doctor_id")) || (type != null && !type.equals(CorePaths.str(c, "user_type")))) {
					continue;
				}
				JsonObject row = row(c);
				String client = CorePaths.str(row, "user_type") + "/" + CorePaths.str(row, "user_id");
				JsonObject old = rows.get(client);
				if (old == null || old.get("add_time").getAsLong() <= row.get("add_time").getAsLong()) {
					rows.put(client, row);
				}
			}
		}
		return page(new ArrayList<>(rows.values()), r, "user_name", "backname", "user_phone", "tags");
	}

	/**
	 * The consults the logged-in doctor asked of other doctors, newest first: page_no, page_size, key (in
	 * the doctor's name) → {pageinfo, list}; user_phone is the consulted doctor's (the chat peer).
	 */
	static Object myDoctors(Request r) {
		String id = CorePaths.str(r.doctor(), "doctor_id");
		List<JsonObject> all = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject c : Store.list("consults")) {
				JsonObject doc = Store.find("doctors", "doctor_id", CorePaths.str(c, "doctor_id"));
				if (!"2".equals(CorePaths.str(c, "user_type")) || !id.equals(CorePaths.str(c, "user_id")) || doc == null) {
					continue;
				}
				JsonObject row = row(c);
				row.add("user_phone", doc.get("doctor_phone"));
				row.add("doctor_name", doc.get("real_name"));
				for (String f : new String[] { "doc_rank_name", "depart", "hospital" }) {
					row.add(f, doc.get(f));
				}
				all.add(row);
			}
		}
		return page(all, r, "doctor_name");
	}

	/** A consult as the older lists read it (RecordBean); add_time in seconds. */
	private static JsonObject row(JsonObject c) {
		JsonObject row = c.deepCopy();
		if (!row.has("add_time")) {
			long ago = row.has("add_time_ago") ? row.get("add_time_ago").getAsLong() : 0;
			row.addProperty("add_time", System.currentTimeMillis() / 1000 - ago);
		}
		if (!row.has("message")) {
			row.addProperty("message", CorePaths.str(c, c.has("apply_desc") ? "apply_desc" : "content"));
		}
		boolean doctor = "2".equals(CorePaths.str(c, "user_type"));
		JsonObject user = doctor ? Store.find("doctors", "doctor_id", CorePaths.str(c, "user_id"))
				: Store.find("users", "user_id", CorePaths.str(c, "user_id"));
		if (user != null && !row.has("user_phone")) {
			row.add("user_phone", user.get(doctor ? "doctor_phone" : "user_phone"));
		}
		if (user != null && !row.has("user_name")) {
			row.add("user_name", user.get(doctor ? "real_name" : "user_name"));
		}
		return row;
	}

	/** Newest first, filtered by key in the given fields, then one page. */
	private static Object page(List<JsonObject> all, Request r, String... keyFields) {
		String key = r.param("key");
		if (key != null && !key.isEmpty()) {
			all.removeIf(o -> {
				for (String f : keyFields) {
					String v = CorePaths.str(o, f);
					if (v != null && v.contains(key)) {
						return false;
					}
				}
				return true;
			});
		}
		all.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add("list", Backend.GSON.toJsonTree(Paging.slice(all, r)));
		return o;
	}

	/**
	 * The older screens' audit fields of /doctor/modifyinfo into audit_data: used (audit seen, "1"),
	 * certificate_* (file ids) and to_apply=1 (sent for review: status 1). True if one was sent.
	 */
	private static boolean syncAudit(Request r) {
		JsonObject d = r.doctor();
		boolean sent = false;
		synchronized (Store.class) {
			JsonElement a = d.get("audit_data");
			JsonObject audit = a != null && a.isJsonObject() ? a.getAsJsonObject() : new JsonObject();
			d.add("audit_data", audit);
			if (r.param("used") != null) {
				audit.addProperty("used", r.param("used"));
				d.remove("used");
				sent = true;
			}
			for (String f : CERTIFICATES) {
				if (r.param(f) != null) {
					audit.addProperty(f, r.param(f));
					sent = true;
				}
			}
			if (r.intParam("to_apply", 0) == 1) {
				audit.addProperty("status", 1);
				audit.addProperty("reject_option", 0);
				audit.remove("reject_reason");
				d.addProperty("status", 1);
				sent = true;
			}
		}
		return sent;
	}
}
