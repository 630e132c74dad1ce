// Backend replacement (the app's HTTP server can't be had): area J — the older generation's "my"
// screens: the profile's head image, the consult services as the older client sets them, the coupon QR
// producers (list, create, detail, invalidate, scan log), the coupons the doctor received, the user guide,
// the consultation history, feedback, the account log and its detail, withdrawing, and the top-up page
// (a billing service: it answers unpaid). Seed data in stubs/backend/data/oldmy.json.
//
// Collections: "services" (area G's, with the older fields price, days, times beside week_price),
// "coupon_producers" (area G's, plus generate_min, generate_max, for_user_type and invalid = 1 once the
// doctor invalidated it), "coupons" (coupon_id, producer_id = the producer it was scanned from or 0,
// belong_doctor_id = the doctor it is for, owner_user_type 1 patient / 2 doctor, owner_user_id, name,
// deduct_money, effect_date, expired_date yyyy-MM-dd, used 0/1), "coupon_scans" (log_id, producer_id,
// user_type, user_id, user_name, user_phone, got_nums, add_time_ago seconds before the server start),
// "user_guides" (guide_id, title, url, content), "consults" (area H's), "advices" (feedback), "accounts",
// "account_logs" (area G's, plus items = the older detail [{title, money}]), "bank_infos" and
// "withdraw_applies" (area G's), "topups" (money, paid 0 until a test marks it 1).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OldMyPaths {
	private static final long START = System.currentTimeMillis() / 1000;

	public static void register() {
		// profile: the older client saves a new head image through modifyinfo's header_img
		final Handler modify = Backend.handler("/doctor/modifyinfo");
		Backend.on("/doctor/modifyinfo", r -> {
			String header = r.param("header_img");
			// 0: no new picture was uploaded, the current one stays
			if (header != null && !"0".equals(header)) {
				if (Store.find("files", "file_id", header) == null) {
					throw new ApiError("110001", "头像文件不存在");
				}
				synchronized (Store.class) {
					r.doctor().addProperty("header_file_id", Integer.parseInt(header));
				}
			}
			return modify.handle(r);
		});
		// services: the older client sends price (digits; empty = not offered), limited_msg, limited_days
		final Handler config = Backend.handler("/doctor/configservice");
		Backend.on("/doctor/configservice", r -> r.param("week_price") == null && r.param("price") != null
				? configService(r) : config.handle(r));
		// coupon QR producers
		Backend.on("/doctor/getmyproducerlist", OldMyPaths::producers);
		final Handler create = Backend.handler("/doctor/createcouponproducer");
		Backend.on("/doctor/createcouponproducer", r -> r.param("consult_type") == null && r.param("service_type") != null
				? createProducer(r) : create.handle(r));
		Backend.on("/doctor/getcouponproducerdetail", OldMyPaths::producerDetail);
		Backend.on("/doctor/modifycouponproducereffected", OldMyPaths::invalidate);
		Backend.on("/doctor/getcouponproducerscanlog", r -> {
			JsonObject p = MorePaths.own("coupon_producers", "producer_id", r.param("producer_id"), r.doctor());
			return paged(scans(p), r);
		});
		Backend.on("/guid/getMyCoupons", OldMyPaths::myCoupons);
		// help and history
		Backend.on("/system/getUserGuideList", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject g : all("user_guides")) {
				JsonObject o = MorePaths.copy(g);
				o.remove("content");
				out.add(o);
			}
			return out;
		});
		Backend.on("/guide/*", OldMyPaths::guidePage);
		Backend.on("/doctor/getmyask", r -> history(r, false));
		Backend.on("/doctor/getmyreply", r -> history(r, true));
		Backend.on("/system/postAdvice", OldMyPaths::advice);
		// account
		Backend.on("/account/getAccountLog", OldMyPaths::accountLog);
		Backend.on("/account/getlogdetail", OldMyPaths::logDetail);
		Backend.on("/account/applycash", OldMyPaths::applyCash);
		final Handler payConfirm = Backend.handler("/pay/payconfirm");
		Backend.on("/pay/payconfirm", r -> {
			if ("3".equals(r.param("si_type"))) {
				return topUp(r);
			}
			if (payConfirm == null) {
				throw new ApiError(404, "110070", "订单不存在");
			}
			return payConfirm.handle(r);
		});
	}

	// ---- services

	/** service_id, price ("" = not offered), limited_msg, limited_days → the service. */
	static Object configService(Request r) {
		JsonObject s = MorePaths.own("services", "service_id", r.param("service_id"), r.doctor());
		String text = r.param("price").trim();
		double price;
		try {
			price = text.isEmpty() ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new ApiError("110011", "价格格式不正确");
		}
		if (price < 0 || price > 10000) {
			throw new ApiError("110012", "价格应在0-10000之间");
		}
		int status = text.isEmpty() ? 0 : 1;
		synchronized (Store.class) {
			s.addProperty("price", price);
			s.addProperty("custom_price", price);
			s.addProperty("week_price", price);
			s.addProperty("status", status);
			s.addProperty("provide", status);
			s.addProperty("times", r.intParam("limited_msg", s.has("times") ? s.get("times").getAsInt() : 0));
			s.addProperty("days", r.intParam("limited_days", s.has("days") ? s.get("days").getAsInt() : 0));
		}
		JsonObject c = MorePaths.copy(s);
		c.remove("doctor_id");
		return c;
	}

	// ---- coupon QR producers

	/** effected 1 (valid and not invalidated) / 0 (the others) → {list}, by service type, newest first. */
	static Object producers(Request r) {
		int effected = r.intParam("effected", 1);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : MorePaths.mine("coupon_producers", r.doctor())) {
			JsonObject c = producer(p);
			if (c.get("effected").getAsInt() == effected) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingInt((JsonObject o) -> o.get("service_type").getAsInt())
				.thenComparing((a, b) -> b.get("producer_id").getAsInt() - a.get("producer_id").getAsInt()));
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		o.add("list", a);
		return o;
	}

	/** A producer as MyConponBean reads it: effected 0 once expired or invalidated. */
	static JsonObject producer(JsonObject p) {
		JsonObject c = MorePaths.coupon(p);
		if (p.has("invalid") && p.get("invalid").getAsInt() == 1) {
			c.addProperty("effected", 0);
		}
		c.remove("invalid");
		return c;
	}

	/**
	 * name, service_type, deduct_money, capacity_count, generate_min, generate_max, effect_days, expired_date
	 * (yyyy-MM-dd, not before today), for_user_type 1/2/3 → the new producer.
	 */
	static Object createProducer(Request r) {
		JsonObject d = r.doctor();
		double money = number(r.param("deduct_money"), "110021", "请输入正确的抵扣价格");
		if (money <= 0) {
			throw new ApiError("110021", "请输入正确的抵扣价格");
		}
		int capacity = count(r, "capacity_count", "110022", "最多发放量应为正整数");
		int min = count(r, "generate_min", "110023", "每次发放数量应为正整数");
		int max = count(r, "generate_max", "110023", "每次发放数量应为正整数");
		int days = count(r, "effect_days", "110024", "服务有效期应为正整数");
		if (min > max || max > capacity) {
			throw new ApiError("110025", "每次发放数量不能超过最多发放量");
		}
		Date expired = MorePaths.parseDay(r.param("expired_date"));
		if (expired == null || expired.before(MorePaths.parseDay(MorePaths.day(new Date())))) {
			throw new ApiError("110026", "二维码过期时间不能早于今天");
		}
		int forType = r.intParam("for_user_type", 0);
		if (forType < 1 || forType > 3) {
			throw new ApiError("110027", "客户端类型不正确");
		}
		String name = r.param("name") == null ? "" : r.param("name").trim();
		JsonObject p = new JsonObject();
		p.addProperty("producer_id", Store.nextId("coupon_producers"));
		p.add("doctor_id", d.get("doctor_id"));
		p.addProperty("name", name.isEmpty() ? CorePaths.str(d, "real_name") : name);
		p.addProperty("consult_type", r.intParam("service_type", 1));
		p.addProperty("deduct_type", 1);
		p.addProperty("deduct_money", money);
		p.addProperty("capacity_count", capacity);
		p.addProperty("generate_min", min);
		p.addProperty("generate_max", max);
		p.addProperty("effect_days", days);
		p.addProperty("effect_date", MorePaths.day(new Date()));
		p.addProperty("expired_date", MorePaths.day(expired));
		p.addProperty("shuffle_code", Long.toString(Math.abs(System.nanoTime()) % 100000000L, 36).toUpperCase());
		p.addProperty("used", 0);
		p.addProperty("star_flag", 0);
		p.addProperty("for_user_type", forType);
		Store.add("coupon_producers", p);
		return producer(p);
	}

	/** producer_id → {coupon_info, released, used, expired, unused, scanlog} of the doctor's producer. */
	static Object producerDetail(Request r) {
		JsonObject p = MorePaths.own("coupon_producers", "producer_id", r.param("producer_id"), r.doctor());
		String today = MorePaths.day(new Date());
		int released = 0, used = 0, expired = 0;
		for (JsonObject c : all("coupons")) {
			if (CorePaths.str(p, "producer_id").equals(CorePaths.str(c, "producer_id"))) {
				released++;
				if (c.get("used").getAsInt() == 1) {
					used++;
				} else if (CorePaths.str(c, "expired_date").compareTo(today) < 0) {
					expired++;
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("coupon_info", producer(p));
		o.addProperty("released", released);
		o.addProperty("used", used);
		o.addProperty("expired", expired);
		o.addProperty("unused", released - used - expired);
		JsonArray log = new JsonArray();
		scans(p).forEach(log::add);
		o.add("scanlog", log);
		return o;
	}

	/** producer_id, effected 0 → the producer, invalidated (coupons already handed out stay valid). */
	static Object invalidate(Request r) {
		JsonObject p = MorePaths.own("coupon_producers", "producer_id", r.param("producer_id"), r.doctor());
		if (r.intParam("effected", -1) != 0) {
			throw new ApiError("110031", "只能设置失效");
		}
		synchronized (Store.class) {
			p.addProperty("invalid", 1);
		}
		return producer(p);
	}

	/** The scans of a producer, newest first, as the older lists read them (RecordBean; add_time in s). */
	static List<JsonObject> scans(JsonObject p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : all("coupon_scans")) {
			if (CorePaths.str(p, "producer_id").equals(CorePaths.str(s, "producer_id"))) {
				out.add(timed(s));
			}
		}
		out.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
		return out;
	}

	/** page_no, page_size, expired 1 (expiry date passed) / 0 (still valid, unused) → the doctor's coupons. */
	static Object myCoupons(Request r) {
		String id = CorePaths.str(r.doctor(), "doctor_id");
		boolean expired = r.intParam("expired", 0) == 1;
		String today = MorePaths.day(new Date());
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : all("coupons")) {
			if (!"2".equals(CorePaths.str(c, "owner_user_type")) || !id.equals(CorePaths.str(c, "owner_user_id"))) {
				continue;
			}
			boolean past = CorePaths.str(c, "expired_date").compareTo(today) < 0;
			if (past != expired || (!expired && c.get("used").getAsInt() == 1)) {
				continue;
			}
			JsonObject o = MorePaths.copy(c);
			JsonObject doc = Store.find("doctors", "doctor_id", CorePaths.str(c, "belong_doctor_id"));
			o.add("doctor_id", c.get("belong_doctor_id"));
			o.addProperty("doctor_name", doc == null ? "" : CorePaths.str(doc, "real_name"));
			o.addProperty("expired", past ? 1 : 0);
			o.addProperty("effected", past ? 0 : 1);
			list.add(o);
		}
		list.sort(Comparator.comparing((JsonObject o) -> CorePaths.str(o, "expired_date")));
		return paged(list, r);
	}

	// ---- help and history

	/** /guide/<name>: the user guide entry whose url is that path, as an HTML page. */
	static Object guidePage(Request r) {
		String url = r.path().substring(1);
		JsonObject g = Store.find("user_guides", "url", url);
		if (g == null) {
			throw new ApiError(404, "110041", "页面不存在");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + CorePaths.str(g, "title")
				+ "</title></head><body><h3>" + CorePaths.str(g, "title") + "</h3><p>" + CorePaths.str(g, "content")
				+ "</p></body></html>";
		return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * page_no, page_size → {pageinfo, list} newest first: the consults the doctor replied to (replies), or
	 * asked of other doctors (asks; user_phone and doctor_name are then the consulted doctor's).
	 */
	static Object history(Request r, boolean replies) {
		String id = CorePaths.str(r.doctor(), "doctor_id");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : all("consults")) {
			boolean asked = "2".equals(CorePaths.str(c, "user_type")) && id.equals(CorePaths.str(c, "user_id"));
			if (replies ? !id.equals(CorePaths.str(c, "doctor_id")) : !asked) {
				continue;
			}
			JsonObject row = timed(c);
			row.addProperty("message", CorePaths.str(c, "apply_desc"));
			JsonObject peer = replies ? ("2".equals(CorePaths.str(c, "user_type"))
					? Store.find("doctors", "doctor_id", CorePaths.str(c, "user_id"))
					: Store.find("users", "user_id", CorePaths.str(c, "user_id")))
					: Store.find("doctors", "doctor_id", CorePaths.str(c, "doctor_id"));
			if (peer != null && peer.has("doctor_phone")) {
				row.add("user_phone", peer.get("doctor_phone"));
				row.add(replies ? "user_name" : "doctor_name", peer.get("real_name"));
			} else if (peer != null) {
				row.add("user_phone", peer.get("user_phone"));
				row.add("user_name", peer.get("user_name"));
			}
			list.add(row);
		}
		list.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
		return paged(list, r);
	}

	/** content, email → null; kept in "advices". */
	static Object advice(Request r) {
		JsonObject d = r.doctor();
		String content = r.param("content") == null ? "" : r.param("content").trim();
		String email = r.param("email") == null ? "" : r.param("email").trim();
		if (content.isEmpty()) {
			throw new ApiError("110051", "请输入内容再进行提交");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			throw new ApiError("110052", "请输入正确的邮箱地址");
		}
		JsonObject a = new JsonObject();
		a.addProperty("advice_id", Store.nextId("advices"));
		a.add("doctor_id", d.get("doctor_id"));
		a.addProperty("content", content);
		a.addProperty("email", email);
		a.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Store.add("advices", a);
		return null;
	}

	// ---- account

	/**
	 * page_no, page_size → {pageinfo, list}: the doctor's account log, newest first, one entry a row; a row
	 * is {log_id, create_month: its date, month_data_list: [the entry]} so that it reads as the month rows.
	 */
	static Object accountLog(Request r) {
		List<JsonObject> logs = MorePaths.mine("account_logs", r.doctor());
		logs.sort((a, b) -> CorePaths.str(b, "create_date").compareTo(CorePaths.str(a, "create_date")));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject l : logs) {
			JsonObject entry = MorePaths.copy(l);
			entry.remove("doctor_id");
			entry.remove("detail_list");
			entry.remove("items");
			JsonArray one = new JsonArray();
			one.add(entry);
			JsonObject row = new JsonObject();
			row.add("log_id", l.get("log_id"));
			row.addProperty("create_month", CorePaths.str(l, "create_date").substring(0, 10));
			row.add("month_data_list", one);
			rows.add(row);
		}
		return paged(rows, r);
	}

	/** log_id → {summary: {title, money}, detail_list: [{title, money}]}; money a signed number. */
	static Object logDetail(Request r) {
		JsonObject l = MorePaths.own("account_logs", "log_id", r.param("log_id"), r.doctor());
		double money = Double.parseDouble(CorePaths.str(l, "flow_free_money"));
		JsonObject summary = new JsonObject();
		summary.add("title", l.get("desc"));
		summary.addProperty("money", money);
		JsonArray detail = new JsonArray();
		if (l.has("items")) {
			detail = l.getAsJsonArray("items").deepCopy();
		} else {
			detail.add(summary.deepCopy());
		}
		JsonObject o = new JsonObject();
		o.add("summary", summary);
		o.add("detail_list", detail);
		return o;
	}

	/**
	 * apply_money → {free_money}: to the bound bank card, at most the balance; the balance drops, and the
	 * withdraw history and the account log get an entry.
	 */
	static Object applyCash(Request r) {
		JsonObject d = r.doctor();
		String id = CorePaths.str(d, "doctor_id");
		double money = number(r.param("apply_money"), "110061", "请输入正确的提现金额");
		if (money <= 0) {
			throw new ApiError("110061", "请输入正确的提现金额");
		}
		JsonObject bank = Store.find("bank_infos", "doctor_id", id);
		if (bank == null) {
			throw new ApiError("110062", "请先绑定银行卡");
		}
		MorePaths.accountInfo(r);
		Date now = new Date();
		synchronized (Store.class) {
			JsonObject a = Store.find("accounts", "doctor_id", id);
			double free = Double.parseDouble(CorePaths.str(a, "free_money"));
			if (money > free) {
				throw new ApiError("110063", "提现金额不能超过可提现余额");
			}
			String left = String.format("%.2f", free - money);
			a.addProperty("free_money", left);
			JsonObject w = new JsonObject();
			w.addProperty("id", Store.nextId("withdraw_applies"));
			w.add("doctor_id", d.get("doctor_id"));
			w.addProperty("apply_money", money);
			w.addProperty("apply_month", new SimpleDateFormat("yyyy-MM").format(now));
			w.addProperty("real_income", money);
			Store.add("withdraw_applies", w);
			JsonObject item = new JsonObject();
			item.addProperty("title", "提现金额");
			item.addProperty("money", -money);
			JsonArray items = new JsonArray();
			items.add(item);
			JsonObject detail = new JsonObject();
			detail.addProperty("key", "提现金额");
			detail.addProperty("value", String.format("%.2f", money));
			detail.addProperty("pre_value", CorePaths.str(bank, "bank_special_name"));
			JsonArray details = new JsonArray();
			details.add(detail);
			JsonObject l = new JsonObject();
			l.addProperty("log_id", Store.nextId("account_logs"));
			l.add("doctor_id", d.get("doctor_id"));
			l.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
			l.addProperty("flow_free_money", String.format("%.2f", -money));
			l.addProperty("comment", "");
			l.addProperty("flow_type", 2);
			l.addProperty("desc", "提现");
			l.addProperty("final_free_money", left);
			l.add("detail_list", details);
			l.add("items", items);
			Store.add("account_logs", l);
		}
		return MorePaths.accountInfo(r);
	}

	/**
	 * si_type 3, topay_money: the top-up page for that amount. The app opens it in a web view, which carries
	 * no session, so the order is the amount's alone. Top-up is billing: the order stays unpaid ("topups",
	 * paid 0) unless a test's own call marks it paid.
	 */
	static Object topUp(Request r) {
		double money = number(r.param("topay_money"), "110071", "请输入正确的充值金额");
		if (money <= 0) {
			throw new ApiError("110071", "请输入正确的充值金额");
		}
		JsonObject order = null;
		synchronized (Store.class) {
			for (JsonObject t : Store.list("topups")) {
				if (t.get("money").getAsDouble() == money && t.get("paid").getAsInt() == 0) {
					order = t;
				}
			}
			if (order == null) {
				order = new JsonObject();
				order.addProperty("topup_id", Store.nextId("topups"));
				order.addProperty("money", money);
				order.addProperty("paid", 0);
				Store.add("topups", order);
			}
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>充值</title></head><body><p>充值订单 "
				+ CorePaths.str(order, "topup_id") + "，金额 ￥" + String.format("%.2f", money) + "</p><p>"
				+ (order.get("paid").getAsInt() == 1 ? "已支付" : "未支付") + "</p></body></html>";
		return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers

	private static List<JsonObject> all(String collection) {
		synchronized (Store.class) {
			return new ArrayList<>(Store.list(collection));
		}
	}

	/** A copy with add_time (s) from add_time_ago, which counts back from the server start. */
	private static JsonObject timed(JsonObject o) {
		JsonObject c = MorePaths.copy(o);
		if (!c.has("add_time")) {
			c.addProperty("add_time", START - (c.has("add_time_ago") ? c.remove("add_time_ago").getAsLong() : 0));
		}
		return c;
	}

	/** {pageinfo, list}: one page of the rows. */
	private static JsonObject paged(List<JsonObject> all, Request r) {
		JsonArray list = new JsonArray();
		Paging.slice(all, r).forEach(list::add);
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add("list", list);
		return o;
	}

	private static double number(String text, String code, String info) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			throw new ApiError(code, info);
		}
	}

	private static int count(Request r, String name, String code, String info) {
		try {
			int n = Integer.parseInt(r.param(name).trim());
			if (n > 0) {
				return n;
			}
		} catch (Exception e) {
			// falls through
		}
		throw new ApiError(code, info);
	}
}
