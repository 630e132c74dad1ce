// Backend replacement (the app's HTTP server can't be had): area B — the home tabs: the question list,
// the clients in service and the doctor's pregnant clients. Seed data in stubs/backend/data/start.json.
//
// Collections read here:
// - questions: question_id, price (string), content, user_type (1 user, 2 doctor), user_id, user_name,
//   user_phone, add_time (unix s), img_file_ids ("1,2"), doctor_id (the doctor who took it; absent = open).
// - applies (a client's consult with a doctor): apply_id, doctor_id, user_id, user_type, user_name,
//   user_phone, actor (per viewer: 1 he asked, 2 he answers), consult_type (1 quick question, 2 private
//   doctor, 3 whole pregnancy), status (4 in service), add_time, content, price, img_file_ids, finish_time,
//   expired_time (unix s, string), doc_star, backname, backimg, backcom, as the app's UserChatBean.
// - topics (study topics): topic_id, doctor_id, ...
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StartPaths {
	/** applies.status of a consult in service */
	static final int IN_SERVICE = 4;

	public static void register() {
		Backend.on("/reply/getQuickAsk", StartPaths::quickAsk);
		Backend.on("/reply/getservicingclient", r -> applies(r.doctor(), 0));
		Backend.on("/reply/getMyPregnant", StartPaths::myPregnant);
	}

	/** Open questions, page_no/page_size; order_type 1 newest first, 2 highest reward first → {pageinfo, list} */
	static Object quickAsk(Request r) {
		List<JsonObject> all = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject q : Store.list("questions")) {
				if (!q.has("doctor_id")) {
					all.add(q.deepCopy());
				}
			}
		}
		Comparator<JsonObject> newest = Comparator.comparingLong(q -> -q.get("add_time").getAsLong());
		if ("2".equals(r.param("order_type"))) {
			all.sort(Comparator.<JsonObject>comparingDouble(q -> -q.get("price").getAsDouble()).thenComparing(newest));
		} else {
			all.sort(newest);
		}
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add("list", Backend.GSON.toJsonTree(Paging.slice(all, r)));
		return o;
	}

	/**
	 * The doctor's consults in service, newest first; consultType 0 = all kinds, and then those he asked
	 * another doctor too. Each as he sees it: actor 1 where he asked, 2 where he answers, and the answering
	 * doctor's name and phone.
	 */
	static List<JsonObject> applies(JsonObject doctor, int consultType) {
		String id = CorePaths.str(doctor, "doctor_id");
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject a : Store.list("applies")) {
				boolean asked = consultType == 0 && "2".equals(CorePaths.str(a, "user_type"))
						&& id.equals(CorePaths.str(a, "user_id"));
				if ((asked || id.equals(CorePaths.str(a, "doctor_id"))) && a.get("status").getAsInt() == IN_SERVICE
						&& (consultType == 0 || a.get("consult_type").getAsInt() == consultType)) {
					JsonObject o = a.deepCopy();
					JsonObject answering = Store.find("doctors", "doctor_id", CorePaths.str(a, "doctor_id"));
					o.addProperty("actor", asked ? 1 : 2);
					o.add("doctor_name", answering.get("real_name"));
					o.add("doctor_phone", answering.get("doctor_phone"));
					out.add(o);
				}
			}
		}
		out.sort(Comparator.comparingLong(a -> -a.get("add_time").getAsLong()));
		return out;
	}

	/** {private_doc_data: private-doctor clients, hole_pack_data: whole-pregnancy clients, topic_cnt} */
	static Object myPregnant(Request r) {
		JsonObject doctor = r.doctor();
		int topics = 0;
		synchronized (Store.class) {
			for (JsonObject t : Store.list("topics")) {
				if (CorePaths.str(doctor, "doctor_id").equals(CorePaths.str(t, "doctor_id"))) {
					topics++;
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("private_doc_data", Backend.GSON.toJsonTree(applies(doctor, 2)));
		o.add("hole_pack_data", Backend.GSON.toJsonTree(applies(doctor, 3)));
		o.addProperty("topic_cnt", topics);
		return o;
	}
}
