// Backend replacement (the app's HTTP server can't be had): area G — the More tab's screens:
// profile (its fields are saved by AccountPaths' /doctor/modifyinfo), services, lucky cards and
// their stars, study topics and their QR codes, the account (balance, log by month, log detail,
// withdraw history, service income, bank card).
// Seed data in stubs/backend/data/more.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MorePaths {
	/** months of the account log handed out per request of /account/getaccountlogBymonth */
	static final int MONTHS_PER_BLOCK = 3;
	private static final SecureRandom sRandom = new SecureRandom();

	public static void register() {
		// profile
		Backend.on("/doctor/getmyinfo", r -> CorePaths.publicDoctor(r.doctor()));
		Backend.on("/doctor/modify_header", MorePaths::modifyHeader);
		// services
		Backend.on("/doctor/getMyservice", MorePaths::myServices);
		Backend.on("/doctor/configservice", MorePaths::configService);
		// lucky cards
		Backend.on("/Doctor/createcouponproducer", MorePaths::createCoupon);
		Backend.on("/doctor/getgivencoupons", MorePaths::givenCoupons);
		Backend.on("/doctor/modifycouponproducerstar", MorePaths::starCoupon);
		// study topics
		Backend.on("/doctor/getMyTopicList", MorePaths::myTopics);
		Backend.on("/doctor/createQrCode", MorePaths::createQrCode);
		// account
		Backend.on("/account/getMyAccountInfo", MorePaths::accountInfo);
		Backend.on("/account/getaccountlogBymonth", MorePaths::logByMonth);
		Backend.on("/account/getlogdetail31", MorePaths::logDetail);
		Backend.on("/Account/getapplyhistory", r -> paged(mine("withdraw_applies", r.doctor()), r));
		Backend.on("/account/getserviceincome", r -> paged(mine("service_incomes", r.doctor()), r));
		Backend.on("/Account/getbankinfo", MorePaths::bankInfo);
		Backend.on("/account/configbankinfo", MorePaths::configBankInfo);
		Backend.on("/account/unBindBankinfo", MorePaths::unbindBankInfo);
	}

	// ---- profile

	/** doctor_id, header_img (an uploaded file_id) → the new header; getdocheaderimg streams it after. */
	static Object modifyHeader(Request r) {
		JsonObject d = r.doctor();
		checkOwnDoctorId(d, r);
		String fileId = r.param("header_img");
		if (Store.find("files", "file_id", fileId) == null) {
			throw new ApiError("107001", "头像文件不存在");
		}
		synchronized (Store.class) {
			d.addProperty("header_file_id", Integer.parseInt(fileId));
		}
		JsonObject o = new JsonObject();
		o.addProperty("header_img", Integer.parseInt(fileId));
		return o;
	}

	private static void checkOwnDoctorId(JsonObject d, Request r) {
		String id = r.param("doctor_id");
		if (id != null && !id.equals(CorePaths.str(d, "doctor_id"))) {
			throw new ApiError("107002", "只能修改自己的信息");
		}
	}

	// ---- services

	/** The doctor's services, private doctor (consult_type 2) first. */
	static Object myServices(Request r) {
		List<JsonObject> l = mine("services", r.doctor());
		l.sort(Comparator.comparingInt(o -> o.get("consult_type").getAsInt()));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : l) {
			JsonObject c = copy(s);
			c.remove("doctor_id");
			out.add(c);
		}
		return out;
	}

	/** service_id, week_price (text, blank = 0), status 1/0 → the service; provide follows status. */
	static Object configService(Request r) {
		JsonObject s = own("services", "service_id", r.param("service_id"), r.doctor());
		String text = r.param("week_price") == null ? "" : r.param("week_price").trim();
		double price;
		try {
			price = text.isEmpty() ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new ApiError("107011", "价格格式不正确");
		}
		if (price < 0) {
			throw new ApiError("107012", "价格不能为负");
		}
		int status = r.intParam("status", -1);
		if (status != 0 && status != 1) {
			throw new ApiError("107013", "服务状态不正确");
		}
		synchronized (Store.class) {
			s.addProperty("week_price", price);
			s.addProperty("status", status);
			s.addProperty("provide", status);
		}
		JsonObject c = copy(s);
		c.remove("doctor_id");
		return c;
	}

	// ---- lucky cards (coupon producers)

	/** name, consult_type 2/3, capacity_count, effect_days, expired_date (yyyy-MM-dd) → the new card. */
	static Object createCoupon(Request r) {
		JsonObject d = r.doctor();
		int type = r.intParam("consult_type", 0);
		if (type != 2 && type != 3) {
			throw new ApiError("107021", "服务类型不正确");
		}
		JsonObject service = null;
		for (JsonObject s : mine("services", d)) {
			if (s.get("consult_type").getAsInt() == type) {
				service = s;
			}
		}
		if (service == null || service.get("provide").getAsInt() == 0) {
			throw new ApiError("107022", "请先开通该服务");
		}
		int days = r.intParam("effect_days", 30);
		String expired = r.param("expired_date");
		if (parseDay(expired) == null) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, days);
			expired = day(c.getTime());
		}
		double weekPrice = service.get("week_price").getAsDouble();
		JsonObject p = new JsonObject();
		p.addProperty("producer_id", Store.nextId("coupon_producers"));
		p.add("doctor_id", d.get("doctor_id"));
		p.addProperty("name", r.param("name") != null ? r.param("name") : CorePaths.str(d, "real_name"));
		p.addProperty("consult_type", type);
		p.addProperty("deduct_type", 1);
		p.addProperty("week_price", weekPrice);
		p.addProperty("deduct_money", type == 3 ? weekPrice * 40 : weekPrice);
		p.addProperty("capacity_count", r.intParam("capacity_count", 1));
		p.addProperty("effect_days", days);
		p.addProperty("effect_date", day(new Date()));
		p.addProperty("expired_date", expired);
		p.addProperty("shuffle_code", shuffleCode());
		p.addProperty("used", 0);
		p.addProperty("star_flag", 0);
		Store.add("coupon_producers", p);
		return coupon(p);
	}

	/** page_no, page_size, expired 0/1 → {pageinfo, list}: the doctor's cards, newest first. */
	static Object givenCoupons(Request r) {
		int expired = r.intParam("expired", 0);
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject p : mine("coupon_producers", r.doctor())) {
			JsonObject c = coupon(p);
			if (c.get("expired").getAsInt() == expired) {
				all.add(c);
			}
		}
		all.sort((a, b) -> b.get("producer_id").getAsInt() - a.get("producer_id").getAsInt());
		return paged(all, r);
	}

	/** producer_id, star_flag 1/0 → the card. */
	static Object starCoupon(Request r) {
		JsonObject p = own("coupon_producers", "producer_id", r.param("producer_id"), r.doctor());
		int star = r.intParam("star_flag", -1);
		if (star != 0 && star != 1) {
			throw new ApiError("107023", "星标参数不正确");
		}
		synchronized (Store.class) {
			p.addProperty("star_flag", star);
		}
		return coupon(p);
	}

	/** A card as both generations read it (LuckyCardBean, MyConponBean): expired from its date. */
	static JsonObject coupon(JsonObject p) {
		JsonObject c = copy(p);
		Date exp = parseDay(CorePaths.str(c, "expired_date"));
		boolean expired = exp != null && exp.before(parseDay(day(new Date())));
		c.addProperty("expired", expired ? 1 : 0);
		c.addProperty("effected", expired ? 0 : 1);
		c.addProperty("service_type", c.get("consult_type").getAsInt());
		c.add("belong_doctor_id", c.remove("doctor_id"));
		return c;
	}

	private static String shuffleCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			b.append(chars.charAt(sRandom.nextInt(chars.length())));
		}
		return b.toString();
	}

	// ---- study topics

	static Object myTopics(Request r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : mine("topics", r.doctor())) {
			JsonObject o = new JsonObject();
			o.add("id", t.get("id"));
			o.add("topic_name", t.get("topic_name"));
			out.add(o);
		}
		return out;
	}

	/** id (a topic of the doctor) → {id: qr_id, token}; one code per topic, made on first ask. */
	static Object createQrCode(Request r) {
		JsonObject d = r.doctor();
		JsonObject t = own("topics", "id", r.param("id"), d);
		JsonObject q;
		synchronized (Store.class) {
			q = Store.find("topic_qrcodes", "topic_id", CorePaths.str(t, "id"));
			if (q == null) {
				q = new JsonObject();
				q.addProperty("id", Store.nextId("topic_qrcodes"));
				q.add("topic_id", t.get("id"));
				q.add("doctor_id", d.get("doctor_id"));
				q.addProperty("token", Long.toHexString(sRandom.nextLong() & Long.MAX_VALUE));
				Store.add("topic_qrcodes", q);
			}
		}
		JsonObject o = new JsonObject();
		o.add("id", q.get("id"));
		o.add("token", q.get("token"));
		return o;
	}

	// ---- account

	/** {account_id, free_money}: the doctor's balance ("0.00" for a new account). */
	static Object accountInfo(Request r) {
		JsonObject d = r.doctor();
		JsonObject a;
		synchronized (Store.class) {
			a = Store.find("accounts", "doctor_id", CorePaths.str(d, "doctor_id"));
			if (a == null) {
				a = new JsonObject();
				a.addProperty("account_id", Store.nextId("accounts"));
				a.add("doctor_id", d.get("doctor_id"));
				a.addProperty("free_money", "0.00");
				Store.add("accounts", a);
			}
		}
		JsonObject o = new JsonObject();
		o.add("account_id", a.get("account_id"));
		o.add("free_money", a.get("free_money"));
		return o;
	}

	/**
	 * last_month ("" or yyyy-MM: the oldest month shown so far) → the next MONTHS_PER_BLOCK months
	 * before it that have entries, newest first: {period: {from, to}, have_more, data: [{create_month,
	 * month_data_list}]}.
	 */
	static Object logByMonth(Request r) {
		String last = r.param("last_month") == null ? "" : r.param("last_month").trim();
		TreeMap<String, List<JsonObject>> months = new TreeMap<>(Comparator.reverseOrder());
		for (JsonObject l : mine("account_logs", r.doctor())) {
			String month = CorePaths.str(l, "create_date").substring(0, 7);
			if (last.isEmpty() || month.compareTo(last) < 0) {
				months.computeIfAbsent(month, k -> new ArrayList<>()).add(l);
			}
		}
		JsonArray data = new JsonArray();
		String from = last, to = null;
		int n = 0;
		for (Map.Entry<String, List<JsonObject>> e : months.entrySet()) {
			if (n++ == MONTHS_PER_BLOCK) {
				break;
			}
			List<JsonObject> rows = e.getValue();
			rows.sort((a, b) -> CorePaths.str(b, "create_date").compareTo(CorePaths.str(a, "create_date")));
			JsonArray list = new JsonArray();
			for (JsonObject l : rows) {
				JsonObject c = copy(l);
				c.remove("doctor_id");
				c.remove("detail_list");
				list.add(c);
			}
			JsonObject m = new JsonObject();
			m.addProperty("create_month", e.getKey());
			m.add("month_data_list", list);
			data.add(m);
			from = e.getKey();
			if (to == null) {
				to = e.getKey();
			}
		}
		JsonObject period = new JsonObject();
		period.addProperty("from", from.isEmpty() ? day(new Date()).substring(0, 7) : from);
		period.addProperty("to", to == null ? period.get("from").getAsString() : to);
		JsonObject o = new JsonObject();
		o.add("period", period);
		o.addProperty("have_more", months.size() > MONTHS_PER_BLOCK ? 1 : 0);
		o.add("data", data);
		return o;
	}

	/** log_id → {summary: {money}, flow_type, detail_list: [{key, value, pre_value}]}. */
	static Object logDetail(Request r) {
		JsonObject l = own("account_logs", "log_id", r.param("log_id"), r.doctor());
		JsonObject summary = new JsonObject();
		summary.add("money", l.get("flow_free_money"));
		summary.add("title", l.get("desc"));
		JsonObject o = new JsonObject();
		o.add("summary", summary);
		o.add("flow_type", l.get("flow_type"));
		o.add("detail_list", l.has("detail_list") ? l.get("detail_list").deepCopy() : new JsonArray());
		return o;
	}

	/** The doctor's bound card, or {} when none is bound. */
	static Object bankInfo(Request r) {
		JsonObject b = Store.find("bank_infos", "doctor_id", CorePaths.str(r.doctor(), "doctor_id"));
		if (b == null) {
			return new JsonObject();
		}
		JsonObject c = copy(b);
		c.remove("doctor_id");
		return c;
	}

	/** account_name, bank_special_name, bank_card_no → the bound card (one per doctor). */
	static Object configBankInfo(Request r) {
		JsonObject d = r.doctor();
		String name = trim(r.param("account_name"));
		String bank = trim(r.param("bank_special_name"));
		String no = trim(r.param("bank_card_no")).replace(" ", "");
		if (bank.isEmpty()) {
			throw new ApiError("107031", "请填写开户银行");
		}
		if (!no.matches("\\d{12,19}")) {
			throw new ApiError("107032", "银行卡号不正确");
		}
		if (name.isEmpty()) {
			throw new ApiError("107033", "请填写开户人姓名");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject b;
		synchronized (Store.class) {
			b = Store.find("bank_infos", "doctor_id", CorePaths.str(d, "doctor_id"));
			if (b == null) {
				b = new JsonObject();
				b.addProperty("bankinfo_id", Store.nextId("bank_infos"));
				b.add("doctor_id", d.get("doctor_id"));
				b.addProperty("create_time", now);
				Store.add("bank_infos", b);
			}
			b.addProperty("account_name", name);
			b.addProperty("bank_name", bank);
			b.addProperty("bank_special_name", bank);
			b.addProperty("bank_card_no", no);
			b.addProperty("update_time", now);
		}
		JsonObject c = copy(b);
		c.remove("doctor_id");
		return c;
	}

	static Object unbindBankInfo(Request r) {
		JsonObject d = r.doctor();
		synchronized (Store.class) {
			JsonObject b = Store.find("bank_infos", "doctor_id", CorePaths.str(d, "doctor_id"));
			if (b == null) {
				throw new ApiError("107034", "尚未绑定银行卡");
			}
			Store.list("bank_infos").remove(b);
		}
		return new JsonObject();
	}

	// ---- helpers

	/** The collection's objects (live) that belong to the doctor, in store order. */
	static List<JsonObject> mine(String collection, JsonObject doctor) {
		String id = CorePaths.str(doctor, "doctor_id");
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject o : Store.list(collection)) {
				if (id.equals(CorePaths.str(o, "doctor_id"))) {
					out.add(o);
				}
			}
		}
		return out;
	}

	/** The live object of the collection with field = value that belongs to the doctor, else an error. */
	static JsonObject own(String collection, String field, String value, JsonObject doctor) {
		JsonObject o = Store.find(collection, field, value);
		if (o == null || !CorePaths.str(doctor, "doctor_id").equals(CorePaths.str(o, "doctor_id"))) {
			throw new ApiError("107000", "记录不存在");
		}
		return o;
	}

	/** {pageinfo, list}: one page of the rows, each without doctor_id. */
	static JsonObject paged(List<JsonObject> all, Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject o : Paging.slice(all, r)) {
			JsonObject c = copy(o);
			c.remove("doctor_id");
			list.add(c);
		}
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add("list", list);
		return o;
	}

	static JsonObject copy(JsonObject o) {
		synchronized (Store.class) {
			return o.deepCopy();
		}
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	static Date parseDay(String s) {
		if (s == null) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
