// Backend replacement (the app's HTTP server can't be had): area E — quick questions (ask, pay
// state, take), search tags, doctor search, a doctor's page with comments and thanks, and the
// doctor's consult orders. Seed data in stubs/backend/data/consult.json.
//
// Collections (shared with area B's StartPaths): "questions" (the open quick questions: question_id,
// price, content, user_type 1 user / 2 doctor, user_id, user_name, user_phone, add_time, img_file_ids;
// doctor_id = the doctor who took it, absent while open), "applies" (consults and orders as
// ConsultHistoryBean reads them, plus service_status: 1 to pay, 6 in progress, 4 cancelled, 5 done —
// without it, status 4 counts as in progress; the asker is user_*, the answering doctor doctor_*;
// actor is given per viewer: 1 when the viewer asked),
// "search_tags", "comments" and "thanks" (about the doctor to_doctor_id; doctor_* is a doctor who wrote one), and the shared "doctors", "services", "users".
// Payment is a billing service: /pay/gettopayinfo answers unpaid unless a test's own call has set
// "paid": 1 on the order in the store.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class ConsultPaths {
	static final int TO_PAY = 1, PROCESSING = 6, CANCELLED = 4, DONE = 5;

	public static void register() {
		seedTimes();
		Backend.on("/doctor/getSearchTags", r -> all("search_tags", o -> true));
		Backend.on("/ask/searchDocList", ConsultPaths::searchDoctors);
		Backend.on("/doctor/getdoctordetail", ConsultPaths::doctorDetail);
		Backend.on("/doctor/getdoctorcommentlist", r -> page(all("comments", ofDoctor(r)), "list", r));
		Backend.on("/doctor/getdoctordetail4thanks", r -> page(all("thanks", ofDoctor(r)), "thank_list", r));
		Backend.on("/ask/createquestion", ConsultPaths::createQuestion);
		Backend.on("/pay/gettopayinfo", ConsultPaths::payState);
		Backend.on("/reply/receiveQuestion", ConsultPaths::receiveQuestion);
		Backend.on("/ask/getServiceList", ConsultPaths::serviceList);
		Backend.on("/ask/cancelApply", ConsultPaths::cancelApply);
		Backend.on("/ask/finishCousult", ConsultPaths::finishConsult);
	}

	/** Seeded orders and questions give their times as "…_ago" seconds before the server start. */
	static void seedTimes() {
		long now = now();
		synchronized (Store.class) {
			for (String c : new String[] { "applies", "questions" }) {
				for (JsonObject o : Store.list(c)) {
					for (String f : new String[] { "add_time", "pay_time", "finish_time", "expired_time" }) {
						if (o.has(f + "_ago")) {
							o.addProperty(f, now - o.remove(f + "_ago").getAsLong());
						}
					}
				}
			}
			for (JsonObject o : Store.list("applies")) {
				syncHaveToPay(num(o, "user_type") == 2 ? str(o, "user_id") : null);
			}
		}
	}

	/** params key, page_no, page_size → {pageinfo, list: certified doctors whose name, hospital, depart or skill holds key} */
	static Object searchDoctors(Request r) {
		String key = r.param("key") == null ? "" : r.param("key").trim();
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject d : all("doctors", d -> num(d, "status") == 2)) {
			String text = str(d, "real_name") + " " + str(d, "hospital") + " " + str(d, "depart") + " " + str(d, "skill");
			if (key.isEmpty() || text.contains(key)) {
				found.add(CorePaths.publicDoctor(d));
			}
		}
		return page(found, "list", r);
	}

	/** param doctor_id → {doctor_info, followed, commnent_list, comment_count, service_count, service_list} */
	static Object doctorDetail(Request r) {
		JsonObject d = Store.find("doctors", "doctor_id", r.param("doctor_id"));
		if (d == null) {
			throw new ApiError("500001", "医生不存在");
		}
		String id = str(d, "doctor_id");
		List<JsonObject> comments = all("comments", ofDoctor(r));
		JsonObject o = new JsonObject();
		o.add("doctor_info", CorePaths.publicDoctor(d));
		o.addProperty("followed", 0);
		o.add("commnent_list", Backend.GSON.toJsonTree(comments.subList(0, Math.min(2, comments.size()))));
		o.addProperty("comment_count", comments.size());
		o.addProperty("service_count", all("applies", c -> id.equals(str(c, "doctor_id"))).size());
		JsonObject services = new JsonObject();
		for (int type = 2; type <= 3; type++) {
			final int t = type;
			List<JsonObject> s = all("services", c -> id.equals(str(c, "doctor_id")) && num(c, "consult_type") == t);
			JsonObject slot = new JsonObject();
			slot.addProperty("provide", s.isEmpty() ? 0 : num(s.get(0), "provide"));
			slot.addProperty("week_price", s.isEmpty() ? "0" : str(s.get(0), "week_price"));
			services.add("consult_type_" + type, slot);
		}
		o.add("service_list", services);
		return o;
	}

	/** params content, price, img_file_ids, and the chosen filter (expect_doctor_id or a tag's field) → {apply_id}; the order waits for payment */
	static Object createQuestion(Request r) {
		JsonObject d = r.doctor();
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (content.isEmpty()) {
			throw new ApiError("500002", "请输入您的问题");
		}
		JsonObject c = new JsonObject();
		synchronized (Store.class) {
			c.addProperty("apply_id", Store.nextId("applies"));
			c.addProperty("consult_type", 1);
			c.addProperty("service_status", TO_PAY);
			c.addProperty("status", 1);
			c.addProperty("content", content);
			c.addProperty("apply_desc", content);
			c.addProperty("price", r.param("price") == null ? "0" : r.param("price"));
			c.addProperty("price_type", 0);
			c.addProperty("ds_custom_price", Double.parseDouble(r.param("price") == null ? "0" : r.param("price")));
			c.addProperty("img_file_ids", r.param("img_file_ids") == null ? "" : r.param("img_file_ids"));
			c.addProperty("user_type", 2);
			c.add("user_id", d.get("doctor_id"));
			c.add("user_name", d.get("real_name"));
			c.add("user_phone", d.get("doctor_phone"));
			c.addProperty("doctor_id", 0);
			c.addProperty("add_time", now());
			if (r.param("expect_doctor_id") != null) {
				c.addProperty("expect_doctor_id", r.param("expect_doctor_id"));
			}
			for (JsonObject tag : Store.list("search_tags")) {
				String field = str(tag, "field");
				if (r.param(field) != null) {
					c.addProperty("tag_field", field);
					c.addProperty("tag_val", r.param(field));
				}
			}
			Store.add("applies", c);
			syncHaveToPay(str(d, "doctor_id"));
		}
		JsonObject o = new JsonObject();
		o.add("apply_id", c.get("apply_id"));
		return o;
	}

	/** params apply_id, pay_type → {apply_id, pay_status}: 1 only once a test has marked the order paid; a paid quick question is then published */
	static Object payState(Request r) {
		JsonObject d = r.doctor();
		JsonObject c = Store.find("applies", "apply_id", r.param("apply_id"));
		if (c == null || !str(d, "doctor_id").equals(str(c, "user_id")) || num(c, "user_type") != 2) {
			throw new ApiError("500003", "订单不存在");
		}
		int paid = num(c, "paid");
		synchronized (Store.class) {
			if (paid == 1 && tab(c) == TO_PAY) {
				c.addProperty("service_status", PROCESSING);
				c.addProperty("pay_time", now());
				JsonObject q = new JsonObject();
				q.add("question_id", c.get("apply_id"));
				q.add("apply_id", c.get("apply_id"));
				for (String f : new String[] { "price", "content", "user_type", "user_id", "user_name", "user_phone",
						"add_time", "img_file_ids", "expect_doctor_id", "tag_field", "tag_val" }) {
					if (c.has(f)) {
						q.add(f, c.get(f));
					}
				}
				Store.add("questions", q);
				syncHaveToPay(str(d, "doctor_id"));
			}
		}
		JsonObject o = new JsonObject();
		o.add("apply_id", c.get("apply_id"));
		o.addProperty("pay_status", paid == 1 ? 1 : 0);
		return o;
	}

	/** param question_id → the consult as UserChatBean reads it; the doctor (certified) takes the question and the chat opens */
	static Object receiveQuestion(Request r) {
		JsonObject d = r.doctor();
		String me = str(d, "doctor_id");
		if (num(d, "status") != 2) {
			throw new ApiError("500004", "您的资质尚未通过审核");
		}
		JsonObject q = Store.find("questions", "question_id", r.param("question_id"));
		if (q == null) {
			throw new ApiError("500005", "问题不存在");
		}
		JsonObject c;
		synchronized (Store.class) {
			if (q.has("doctor_id")) {
				throw new ApiError("500006", "该问题已被其他医生接收");
			}
			if (num(q, "user_type") == 2 && me.equals(str(q, "user_id"))) {
				throw new ApiError("500007", "不能接收自己的提问");
			}
			if (q.has("expect_doctor_id") && !me.equals(str(q, "expect_doctor_id"))) {
				throw new ApiError("500008", "提问者指定了其他医生");
			}
			q.addProperty("doctor_id", Integer.parseInt(me));
			c = q.has("apply_id") ? Store.find("applies", "apply_id", str(q, "apply_id")) : null;
			if (c == null) {
				c = new JsonObject();
				c.addProperty("apply_id", Store.nextId("applies"));
				c.addProperty("consult_type", 1);
				c.addProperty("service_status", PROCESSING);
				for (String f : new String[] { "price", "content", "user_type", "user_id", "user_name", "user_phone",
						"add_time", "img_file_ids" }) {
					c.add(f, q.get(f));
				}
				c.add("apply_desc", q.get("content"));
				c.addProperty("price_type", 0);
				c.addProperty("ds_custom_price", Double.parseDouble(str(q, "price")));
				c.addProperty("pay_time", now());
				Store.add("applies", c);
			}
			c.addProperty("status", 4);
			c.add("doctor_id", d.get("doctor_id"));
			c.add("doctor_name", d.get("real_name"));
			c.add("doctor_phone", d.get("doctor_phone"));
			// as the lists read a temporary consult: it ends three days after it is taken; no back name yet
			c.addProperty("expired_time", String.valueOf(now() + 3 * 86400));
			c.addProperty("backname", "");
			c.addProperty("backcom", "");
		}
		return view(c, me);
	}

	/** params service_status, page_no, page_size → {pageinfo, list}: the logged-in doctor's orders, as asker (actor 1) or answerer (actor 2), newest first */
	static Object serviceList(Request r) {
		String me = str(r.doctor(), "doctor_id");
		int status = r.intParam("service_status", TO_PAY);
		List<JsonObject> mine = all("applies", c -> tab(c) == status && isMine(c, me));
		mine.sort(Comparator.comparingLong((JsonObject c) -> c.has("add_time") ? c.get("add_time").getAsLong() : 0)
				.reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : mine) {
			out.add(view(c, me));
		}
		return page(out, "list", r);
	}

	/** param apply_id: the asker cancels an order not yet paid, or a paid question no doctor has taken */
	static Object cancelApply(Request r) {
		JsonObject d = r.doctor();
		JsonObject c = ownOrder(r, d);
		synchronized (Store.class) {
			boolean open = tab(c) == TO_PAY || (tab(c) == PROCESSING && num(c, "status") == 1);
			if (!open) {
				throw new ApiError("500009", "该订单不能取消");
			}
			c.addProperty("service_status", CANCELLED);
			c.addProperty("status", 3);
			c.addProperty("finish_time", now());
			Store.list("questions").removeIf(q -> str(c, "apply_id").equals(str(q, "apply_id")));
			syncHaveToPay(str(d, "doctor_id"));
		}
		return new JsonObject();
	}

	/** param apply_id: the asker ends a consult in progress */
	static Object finishConsult(Request r) {
		JsonObject c = ownOrder(r, r.doctor());
		synchronized (Store.class) {
			if (tab(c) != PROCESSING || num(c, "status") != 4) {
				throw new ApiError("500010", "该咨询不能结束");
			}
			c.addProperty("service_status", DONE);
			c.addProperty("status", 5);
			c.addProperty("finish_time", now());
		}
		return new JsonObject();
	}

	private static JsonObject ownOrder(Request r, JsonObject d) {
		JsonObject c = Store.find("applies", "apply_id", r.param("apply_id"));
		if (c == null || num(c, "user_type") != 2 || !str(d, "doctor_id").equals(str(c, "user_id"))) {
			throw new ApiError("500003", "订单不存在");
		}
		return c;
	}

	/** The order tab of an apply: its service_status, else in progress while in service (status 4). */
	private static int tab(JsonObject c) {
		return c.has("service_status") ? num(c, "service_status") : num(c, "status") == 4 ? PROCESSING : 0;
	}

	private static boolean isMine(JsonObject c, String me) {
		return me.equals(str(c, "doctor_id")) || (num(c, "user_type") == 2 && me.equals(str(c, "user_id")));
	}

	/** An order as the viewer sees it: actor 1 when the viewer asked, 2 when the viewer answers. */
	private static JsonObject view(JsonObject c, String me) {
		JsonObject o;
		synchronized (Store.class) {
			o = c.deepCopy();
		}
		o.remove("paid");
		o.addProperty("actor", num(c, "user_type") == 2 && me.equals(str(c, "user_id")) ? 1 : 2);
		o.addProperty("current_time", now());
		return o;
	}

	/** The doctor's DoctorBean.havetopay follows the number of his orders waiting for payment. */
	private static void syncHaveToPay(String doctorId) {
		JsonObject d = Store.find("doctors", "doctor_id", doctorId);
		if (d != null) {
			d.addProperty("havetopay", all("applies", c -> tab(c) == TO_PAY
					&& num(c, "user_type") == 2 && doctorId.equals(str(c, "user_id"))).size());
		}
	}

	private static Predicate<JsonObject> ofDoctor(Request r) {
		String id = r.param("doctor_id");
		return o -> id != null && id.equals(str(o, "to_doctor_id"));
	}

	private static List<JsonObject> all(String collection, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject o : Store.list(collection)) {
				if (p.test(o)) {
					out.add(o);
				}
			}
		}
		return out;
	}

	private static JsonObject page(List<JsonObject> all, String listName, Request r) {
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add(listName, Backend.GSON.toJsonTree(Paging.slice(all, r)));
		return o;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String str(JsonObject o, String field) {
		JsonElement v = o.get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static int num(JsonObject o, String field) {
		try {
			return (int) Double.parseDouble(str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
