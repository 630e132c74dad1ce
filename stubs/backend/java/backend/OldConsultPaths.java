// Backend replacement (the app's HTTP server can't be had): area I — the older generation's consult
// screens: new consult requests and their answers, the tag catalogue, finding and following doctors, a
// doctor's page as the older client reads it, thanks, buying a doctor's service, paying (a billing
// service: it answers unpaid), and evaluating a finished consult. Seed data in stubs/backend/data/oldconsult.json.
//
// Two paths are called by both generations with the same parameters but read in other forms; nothing
// in the requests tells the generations apart except the host name that each screen writes, so those
// two answer in the older form when called under the older screen's host (OLDER_HOSTS):
// /doctor/getdoctordetail gives service_list as a list of services (MyConsultBean) and followed from the
// store; /reply/getmynewclient also keeps the requests the doctor has answered, refused ones with the
// older code 2.
//
// Collections: "doctor_services" (the older services: ds_id, doctor_id, name, days, times, price,
// custom_price, description, status), "coupons" (coupon_id, belong_doctor_id = the doctor it is for,
// owner_user_type, owner_user_id, deduct_money, expired_date yyyy-MM-dd, used 0/1), "follows" (doctor_id
// follows follow_doctor_id), "gift_types" (key, unit_price), "thank_orders" (thanks waiting for payment;
// paid 1 makes one count), "tag_catalog" (tag), and the shared "doctors", "consults" (area H: a consult
// the doctor asked of another doctor has user_type 2, user_id = the asker; a bought one starts unpaid
// with status 0), "applies" (area F), "thanks" and "comments" (area E: to_doctor_id).
// Payment is a billing service: /guid/applyconsult and /ask/thankdoctor keep the order unpaid
// ("paid": 0) and answer a balance payment with an error; /pay/payconfirm tells the state, paid only
// once a test's own call has set "paid": 1 on the order in the store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OldConsultPaths {
	/** The grids of the doctor filter: index 0 is "all". */
	static final String[] HOSPITAL_RANKS = { null, "三甲", "三乙", "三丙", "二甲", "二乙", "二丙", "二丁", "一乙", "一丙", "一丁" };
	static final String[] DOC_RANKS = { null, "主任医师", "副主任医师", "主治医生", "副主治医生", "助产士", "护士" };
	/** consults.status of the older lists: 0 to pay, 1 waiting for the doctor, 5/9 ended, 7 evaluated */
	static final int TO_PAY = 0, TO_CONFIRM = 1, ENDED = 5, ENDED_TOO = 9, EVALUATED = 7;

	/** path → the host name that the older screen (ui.MyDoctorDetailActivity, ui.ZiXunUserMessageActivity) calls it under */
	static final Map<String, String> OLDER_HOSTS = Map.of("/doctor/getdoctordetail", "appserver.example",
			"/reply/getmynewclient", "server.example");
	/** apply_id of the requests that a doctor has answered */
	private static final Set<String> sAnswered = ConcurrentHashMap.newKeySet();

	public static void register() {
		final Handler detail = Backend.handler("/doctor/getdoctordetail");
		Backend.on("/doctor/getdoctordetail", r -> older(r) ? doctorDetail(r, detail) : detail.handle(r));
		final Handler newClients = Backend.handler("/reply/getmynewclient");
		Backend.on("/reply/getmynewclient", r -> older(r) ? newClients(r) : newClients.handle(r));
		final Handler process = Backend.handler("/reply/processClientApply");
		Backend.on("/reply/processClientApply", r -> {
			Object result = process.handle(r);
			sAnswered.add(r.param("apply_id"));
			return result;
		});
		final Handler search = Backend.handler("/ask/searchDocList");
		Backend.on("/ask/searchDocList", r -> r.param("hospital_rank") == null && r.param("doc_rank") == null
				? search.handle(r) : doctors(r, null));
		Backend.on("/ask/myfollowDoc", r -> doctors(r, followed(CorePaths.str(r.doctor(), "doctor_id"))));
		Backend.on("/doctor/follow", r -> follow(r, true));
		Backend.on("/doctor/cancelfollow", r -> follow(r, false));
		Backend.on("/reply/getAllTags", OldConsultPaths::allTags);
		Backend.on("/ask/getDocThanks", OldConsultPaths::docThanks);
		Backend.on("/ask/thankdoctor", OldConsultPaths::thankDoctor);
		Backend.on("/ask/getservicedetail", OldConsultPaths::serviceDetail);
		Backend.on("/guid/applyconsult", OldConsultPaths::applyConsult);
		Backend.on("/pay/payconfirm", OldConsultPaths::payConfirm);
		Backend.on("/ask/commnentCousult", OldConsultPaths::evaluate);
	}

	/** True if the path is called under the host name that the older screen writes. */
	static boolean older(Request r) {
		return r.host().equals(OLDER_HOSTS.get(r.path().toLowerCase()));
	}

	/** The current answer with the older service list and the viewer's follow state. */
	static Object doctorDetail(Request r, Handler current) {
		JsonObject o = Backend.GSON.toJsonTree(current.handle(r)).getAsJsonObject();
		JsonObject d = Store.find("doctors", "doctor_id", r.param("doctor_id"));
		JsonArray services = new JsonArray();
		for (JsonObject s : all("doctor_services", "doctor_id", r.param("doctor_id"))) {
			if (num(s, "status") == 1) {
				services.add(service(s, d));
			}
		}
		o.add("service_list", services);
		o.addProperty("followed", followed(CorePaths.str(r.doctor(), "doctor_id")).contains(r.param("doctor_id")) ? 1 : 0);
		return o;
	}

	/** A service as MyConsultBean reads it: with its doctor's name, duty, rank, department and hospital. */
	static JsonObject service(JsonObject s, JsonObject doctor) {
		JsonObject o;
		synchronized (Store.class) {
			o = s.deepCopy();
		}
		for (String f : new String[] { "real_name", "duty", "doc_rank_name", "depart", "hospital" }) {
			o.add(f, doctor.get(f));
		}
		return o;
	}

	/** The doctor's waiting requests and those answered from this list, oldest first (the screen turns it round): {list}. */
	static Object newClients(Request r) {
		String id = CorePaths.str(r.doctor(), "doctor_id");
		List<JsonObject> rows = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject a : Store.list("applies")) {
				if (id.equals(CorePaths.str(a, "doctor_id")) && (num(a, "status") == PregnantPaths.WAITING
						|| sAnswered.contains(CorePaths.str(a, "apply_id")))) {
					JsonObject row = PregnantPaths.chatRow(a);
					if (num(row, "status") == PregnantPaths.REFUSED) {
						row.addProperty("status", 2);
					}
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> Long.compare(num(a, "add_time"), num(b, "add_time")));
		JsonObject o = new JsonObject();
		o.add("list", Backend.GSON.toJsonTree(rows));
		return o;
	}

	/** doctor_id of the doctors that this doctor follows */
	static Set<String> followed(String doctorId) {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonObject f : all("follows", "doctor_id", doctorId)) {
			ids.add(CorePaths.str(f, "follow_doctor_id"));
		}
		return ids;
	}

	/**
	 * Certified doctors (only those of ids when given), filtered by key (name, hospital, department or
	 * skill) and the filter grids' hospital_rank / doc_rank, by name: page_no, page_size → {pageinfo, list}.
	 */
	static Object doctors(Request r, Set<String> ids) {
		String key = r.param("key") == null ? "" : r.param("key").trim();
		String hospital = rank(HOSPITAL_RANKS, r.intParam("hospital_rank", 0));
		String job = rank(DOC_RANKS, r.intParam("doc_rank", 0));
		List<JsonObject> found = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject d : Store.list("doctors")) {
				String text = CorePaths.str(d, "real_name") + " " + CorePaths.str(d, "hospital") + " "
						+ CorePaths.str(d, "depart") + " " + CorePaths.str(d, "skill");
				if (num(d, "status") == 2 && (ids == null || ids.contains(CorePaths.str(d, "doctor_id")))
						&& text.contains(key) && (hospital == null || hospital.equals(shortRank(CorePaths.str(d, "hospital_rank_name"))))
						&& (job == null || job.equals(CorePaths.str(d, "doc_rank_name")))) {
					found.add(d);
				}
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject d : found) {
			out.add(CorePaths.publicDoctor(d));
		}
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(out, r));
		o.add("list", Backend.GSON.toJsonTree(Paging.slice(out, r)));
		return o;
	}

	static String rank(String[] ranks, int index) {
		if (index < 0 || index >= ranks.length) {
			throw new ApiError("900001", "筛选条件不对");
		}
		return ranks[index];
	}

	/** "三级甲等" → "三甲" (a short name stays). */
	static String shortRank(String name) {
		return name != null && name.length() == 4 && name.charAt(1) == '级' ? "" + name.charAt(0) + name.charAt(2) : name;
	}

	/** doctor_id: follow or stop following that doctor; his follow_cnt follows. */
	static Object follow(Request r, boolean on) {
		String me = CorePaths.str(r.doctor(), "doctor_id");
		JsonObject d = Store.find("doctors", "doctor_id", r.param("doctor_id"));
		if (d == null) {
			throw new ApiError("900002", "医生不存在");
		}
		if (me.equals(r.param("doctor_id"))) {
			throw new ApiError("900003", "不能关注自己");
		}
		synchronized (Store.class) {
			List<JsonObject> follows = Store.list("follows");
			follows.removeIf(f -> me.equals(CorePaths.str(f, "doctor_id"))
					&& r.param("doctor_id").equals(CorePaths.str(f, "follow_doctor_id")));
			if (on) {
				JsonObject f = new JsonObject();
				f.addProperty("doctor_id", Integer.parseInt(me));
				f.add("follow_doctor_id", d.get("doctor_id"));
				follows.add(f);
			}
			int count = 0;
			for (JsonObject f : follows) {
				if (r.param("doctor_id").equals(CorePaths.str(f, "follow_doctor_id"))) {
					count++;
				}
			}
			d.addProperty("follow_cnt", String.valueOf(count));
		}
		JsonObject o = new JsonObject();
		o.addProperty("followed", on ? 1 : 0);
		return o;
	}

	/** The tag catalogue and the tags that the doctor has given his clients: [tag]. */
	static Object allTags(Request r) {
		String me = CorePaths.str(r.doctor(), "doctor_id");
		Set<String> tags = new LinkedHashSet<>();
		synchronized (Store.class) {
			for (JsonObject t : Store.list("tag_catalog")) {
				tags.add(CorePaths.str(t, "tag"));
			}
			for (JsonObject a : Store.list("applies")) {
				String given = CorePaths.str(a, "tags");
				if (me.equals(CorePaths.str(a, "doctor_id")) && given != null) {
					for (String t : given.split(",")) {
						if (!t.trim().isEmpty()) {
							tags.add(t.trim());
						}
					}
				}
			}
		}
		return new ArrayList<>(tags);
	}

	/** doctor_id → {thank_list: the thanks the doctor got (paid ones only), newest first, gift_type_list}. */
	static Object docThanks(Request r) {
		String id = r.param("doctor_id");
		if (Store.find("doctors", "doctor_id", id) == null) {
			throw new ApiError("900002", "医生不存在");
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : all("thanks", "to_doctor_id", id)) {
			JsonObject o = t.deepCopy();
			if (!o.has("gift_nums")) {
				o.addProperty("gift_nums", 1);
			}
			list.add(o);
		}
		for (JsonObject t : all("thank_orders", "to_doctor_id", id)) {
			if (num(t, "paid") == 1) {
				list.add(t);
			}
		}
		Collections.reverse(list);
		JsonObject o = new JsonObject();
		o.add("thank_list", Backend.GSON.toJsonTree(list));
		o.add("gift_type_list", Backend.GSON.toJsonTree(Store.list("gift_types")));
		return o;
	}

	/**
	 * doctor_id, content, gift_type, gift_nums, pay_type (2 balance, 4 Alipay) → {id, total_price}: the
	 * thanks waits for payment; a balance payment is answered unpaid.
	 */
	static Object thankDoctor(Request r) {
		JsonObject me = r.doctor();
		JsonObject d = Store.find("doctors", "doctor_id", r.param("doctor_id"));
		if (d == null) {
			throw new ApiError("900002", "医生不存在");
		}
		JsonObject gift = Store.find("gift_types", "key", r.param("gift_type"));
		int nums = r.intParam("gift_nums", 0);
		if (gift == null || nums < 1) {
			throw new ApiError("900004", "请选择礼物和数量");
		}
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (content.isEmpty()) {
			throw new ApiError("900005", "感谢内容不能为空");
		}
		String payType = payType(r);
		JsonObject t = new JsonObject();
		synchronized (Store.class) {
			t.addProperty("id", Store.nextId("thank_orders"));
			t.add("to_doctor_id", d.get("doctor_id"));
			t.addProperty("user_type", 2);
			t.add("user_id", me.get("doctor_id"));
			t.add("user_phone", me.get("doctor_phone"));
			t.addProperty("gift_type", gift.get("key").getAsInt());
			t.addProperty("gift_nums", nums);
			t.addProperty("content", content);
			t.addProperty("total_price", num(gift, "unit_price") * nums);
			t.addProperty("pay_type", Integer.parseInt(payType));
			t.addProperty("add_time", System.currentTimeMillis() / 1000);
			t.addProperty("paid", 0);
			Store.add("thank_orders", t);
		}
		return unpaidAnswer(payType, "id", t);
	}

	static String payType(Request r) {
		String p = r.param("pay_type");
		if (!"2".equals(p) && !"4".equals(p)) {
			throw new ApiError("900006", "请选择支付方式");
		}
		return p;
	}

	/** Alipay: the order to pay on the pay page; balance: the billing answer, not paid. */
	static Object unpaidAnswer(String payType, String idField, JsonObject order) {
		if ("2".equals(payType)) {
			throw new ApiError("900007", "余额支付未完成，订单待付款");
		}
		JsonObject o = new JsonObject();
		o.add(idField, order.get(idField));
		o.add("total_price", order.has("total_price") ? order.get("total_price") : order.get("price"));
		return o;
	}

	/**
	 * ds_id → DoctorPayBean: acount_info {free_money} (the account area's), couponlist (the buyer's unused,
	 * unexpired coupons for that doctor, the largest first), doctor_service_info (the service and its doctor).
	 */
	static Object serviceDetail(Request r) {
		JsonObject me = r.doctor();
		JsonObject s = Store.find("doctor_services", "ds_id", r.param("ds_id"));
		if (s == null || num(s, "status") != 1) {
			throw new ApiError("900008", "该服务不存在");
		}
		JsonObject d = Store.find("doctors", "doctor_id", CorePaths.str(s, "doctor_id"));
		JsonObject o = new JsonObject();
		Handler account = Backend.handler("/account/getMyAccountInfo");
		JsonObject info = new JsonObject();
		info.add("free_money", account == null ? null
				: Backend.GSON.toJsonTree(account.handle(r)).getAsJsonObject().get("free_money"));
		o.add("acount_info", info);
		List<JsonObject> coupons = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject c : Store.list("coupons")) {
				if (usable(c, me, CorePaths.str(s, "doctor_id"))) {
					coupons.add(c);
				}
			}
		}
		coupons.sort((a, b) -> Double.compare(b.get("deduct_money").getAsDouble(), a.get("deduct_money").getAsDouble()));
		o.add("couponlist", Backend.GSON.toJsonTree(coupons));
		o.add("doctor_service_info", service(s, d));
		return o;
	}

	static boolean usable(JsonObject c, JsonObject me, String doctorId) {
		return "2".equals(CorePaths.str(c, "owner_user_type")) && CorePaths.str(me, "doctor_id").equals(CorePaths.str(c, "owner_user_id"))
				&& doctorId.equals(CorePaths.str(c, "belong_doctor_id")) && num(c, "used") == 0
				&& !LocalDate.parse(CorePaths.str(c, "expired_date")).isBefore(LocalDate.now());
	}

	/**
	 * ds_id, coupon_id (optional), pay_type → {apply_id, total_price}: a consult of the buyer with the
	 * service's doctor, status 0 (to pay), its price less the coupon; a balance payment is answered unpaid.
	 */
	static Object applyConsult(Request r) {
		JsonObject me = r.doctor();
		JsonObject s = Store.find("doctor_services", "ds_id", r.param("ds_id"));
		if (s == null || num(s, "status") != 1) {
			throw new ApiError("900008", "该服务不存在");
		}
		if (CorePaths.str(me, "doctor_id").equals(CorePaths.str(s, "doctor_id"))) {
			throw new ApiError("900009", "不能购买自己的服务");
		}
		String payType = payType(r);
		JsonObject c = new JsonObject();
		synchronized (Store.class) {
			double price = s.get("custom_price").getAsDouble();
			if (r.param("coupon_id") != null) {
				JsonObject coupon = Store.find("coupons", "coupon_id", r.param("coupon_id"));
				if (coupon == null || !usable(coupon, me, CorePaths.str(s, "doctor_id"))) {
					throw new ApiError("900010", "优惠券不可用");
				}
				price = Math.max(0, price - coupon.get("deduct_money").getAsDouble());
				c.add("coupon_id", coupon.get("coupon_id"));
			}
			c.addProperty("apply_id", Store.nextId("consults"));
			c.add("doctor_id", s.get("doctor_id"));
			c.addProperty("user_type", 2);
			c.add("user_id", me.get("doctor_id"));
			c.addProperty("status", TO_PAY);
			c.addProperty("consult_type", 2);
			c.add("ds_id", s.get("ds_id"));
			c.add("ds_days", s.get("days"));
			c.addProperty("price", price);
			c.addProperty("pay_type", Integer.parseInt(payType));
			c.addProperty("add_time", System.currentTimeMillis() / 1000);
			c.addProperty("apply_desc", "购买" + CorePaths.str(s, "name"));
			c.addProperty("paid", 0);
			Store.add("consults", c);
		}
		return unpaidAnswer(payType, "apply_id", c);
	}

	/** si_type (4 a bought consult, 5 thanks), si_id → the pay page: the order's state, unpaid unless a test marked it paid. */
	static Object payConfirm(Request r) {
		JsonObject order = "5".equals(r.param("si_type")) ? Store.find("thank_orders", "id", r.param("si_id"))
				: "4".equals(r.param("si_type")) ? Store.find("consults", "apply_id", r.param("si_id")) : null;
		if (order == null || !order.has("paid")) {
			throw new ApiError(404, "900011", "订单不存在");
		}
		boolean paid = num(order, "paid") == 1;
		String price = order.has("total_price") ? CorePaths.str(order, "total_price") : CorePaths.str(order, "price");
		String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>订单 " + r.param("si_id")
				+ "，金额 ￥" + price + "</p><p>" + (paid ? "已支付" : "未支付") + "</p></body></html>";
		return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * apply_id, evalue_score (1–5, e.g. "4.0"), comments: the asker evaluates his ended consult; it is
	 * then status 7 with score and last_comment, and the comment shows on the doctor's page.
	 */
	static Object evaluate(Request r) {
		JsonObject me = r.doctor();
		JsonObject c = Store.find("consults", "apply_id", r.param("apply_id"));
		if (c == null || !"2".equals(CorePaths.str(c, "user_type")) || !CorePaths.str(me, "doctor_id").equals(CorePaths.str(c, "user_id"))) {
			throw new ApiError("900012", "咨询不存在");
		}
		double score;
		try {
			score = Double.parseDouble(r.param("evalue_score"));
		} catch (Exception e) {
			score = 0;
		}
		if (score < 1 || score > 5) {
			throw new ApiError("900013", "请给医生打分");
		}
		String text = r.param("comments") == null ? "" : r.param("comments").trim();
		synchronized (Store.class) {
			int status = num(c, "status");
			if (status != ENDED && status != ENDED_TOO) {
				throw new ApiError("900014", status == EVALUATED ? "已经评价过了" : "咨询尚未结束");
			}
			c.addProperty("status", EVALUATED);
			c.addProperty("score", (int) Math.round(score));
			c.addProperty("last_comment", text);
			JsonObject comment = new JsonObject();
			comment.addProperty("comment_id", Store.nextId("comments"));
			comment.add("to_doctor_id", c.get("doctor_id"));
			comment.addProperty("user_type", 2);
			comment.add("user_id", me.get("doctor_id"));
			comment.add("user_phone", me.get("doctor_phone"));
			comment.addProperty("content", text);
			comment.addProperty("score", (int) Math.round(score));
			Store.add("comments", comment);
		}
		return new JsonObject();
	}

	static List<JsonObject> all(String collection, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject o : Store.list(collection)) {
				if (value != null && value.equals(CorePaths.str(o, field))) {
					out.add(o);
				}
			}
		}
		return out;
	}

	static int num(JsonObject o, String field) {
		JsonElement v = o.get(field);
		return v == null || v.isJsonNull() ? 0 : (int) v.getAsDouble();
	}
}
