// Backend replacement (the app's HTTP server can't be had): area F — a doctor's pregnant clients:
// the diary timeline, the weight / blood-sugar / blood-pressure charts, the client's details,
// back name and tags, pin, diagnosis, new applies, temporary consults and study participants.
// Seed data in stubs/backend/data/pregnant.json; its relative dates ("days_ago", "lmp_days_ago",
// "added_days_ago", "confirm_in_minutes", "expire_in_days") are turned into dates at start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class PregnantPaths {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	/** applies.status: 1 waiting for the doctor, 3 refused or cancelled, 4 in service (as the other areas keep it) */
	static final int WAITING = 1, REFUSED = 3, SERVICING = 4;
	/** applies.consult_type 1: a quick question, which makes a temporary consult; a study participant's apply has a topic_id */
	static final int TEMPORARY = 1;
	/** seed-only fields, not sent to the app */
	static final String[] SEED_FIELDS = { "added_days_ago", "confirm_in_minutes", "expire_in_days", "confirm_deadline", "topic_id" };

	public static void register() {
		datesFromSeed();
		Backend.on("/users/getTimeLineDataByMonth", PregnantPaths::timeLine);
		Backend.on("/weight/get30DaysWeight", r -> weightChart(r, LocalDate.now(), 29));
		Backend.on("/BloodSugar/get30DaysValues", r -> sugarChart(r, LocalDate.now(), 29));
		Backend.on("/BloodPressure/get30DaysValues", r -> pressureChart(r, LocalDate.now(), 29));
		Backend.on("/weight/getNearDaysWeight", r -> weightChart(r, day(r.param("weight_date")), nearDays(r)));
		Backend.on("/BloodSugar/getNearDaysValues", r -> sugarChart(r, day(r.param("date")), nearDays(r)));
		Backend.on("/BloodPressure/getNearDaysValues", r -> pressureChart(r, day(r.param("date")), nearDays(r)));
		Backend.on("/users/getpregnantInfoSummary", PregnantPaths::infoSummary);
		Backend.on("/reply/addStar", r -> star(r, 1));
		Backend.on("/reply/removeStar", r -> star(r, 0));
		Backend.on("/reply/configTags", PregnantPaths::configTags);
		Backend.on("/doctor/addDiacrisis", PregnantPaths::addDiacrisis);
		Backend.on("/reply/getmynewclient", PregnantPaths::newClients);
		Backend.on("/reply/processclientapply", PregnantPaths::processApply);
		Backend.on("/reply/getMyTempPregnant", PregnantPaths::tempClients);
		Backend.on("/reply/getMyTopicPregnant", PregnantPaths::topicClients);
	}

	// ---------------------------------------------------------------- seed dates

	static void datesFromSeed() {
		LocalDate today = LocalDate.now();
		long now = System.currentTimeMillis() / 1000;
		synchronized (Store.class) {
			for (String c : new String[] { "weights", "blood_sugar", "blood_pressure", "diary_logs", "diacrisis" }) {
				for (JsonObject o : Store.list(c)) {
					if (o.has("days_ago") && !o.has("date")) {
						o.addProperty("date", today.minusDays(o.get("days_ago").getAsInt()).format(DAY));
					}
				}
			}
			for (JsonObject u : Store.list("users")) {
				if (u.has("lmp_days_ago") && !u.has("last_menstruation")) {
					u.addProperty("last_menstruation", today.minusDays(u.get("lmp_days_ago").getAsInt()).format(DAY));
				}
			}
			for (JsonObject a : Store.list("applies")) {
				if (a.has("added_days_ago") && !a.has("add_time")) {
					a.addProperty("add_time", now - a.get("added_days_ago").getAsLong() * 86400);
				}
				if (a.has("confirm_in_minutes") && !a.has("confirm_deadline")) {
					a.addProperty("confirm_deadline", now + a.get("confirm_in_minutes").getAsLong() * 60);
				}
				if (a.has("expire_in_days") && !a.has("expired_time")) {
					a.addProperty("expired_time", String.valueOf(now + a.get("expire_in_days").getAsLong() * 86400));
				}
				// a service bought by the week ends buy_weeks after the apply
				if (!a.has("expired_time") && a.has("add_time")) {
					a.addProperty("expired_time", String.valueOf(a.get("add_time").getAsLong()
							+ (a.has("buy_weeks") ? a.get("buy_weeks").getAsLong() : 0) * 7 * 86400));
				}
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	static String str(JsonObject o, String f) {
		JsonElement e = o == null ? null : o.get(f);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double num(JsonObject o, String f) {
		JsonElement e = o == null ? null : o.get(f);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}

	/** yyyy-MM-dd (the first ten characters of what the app sends), today when absent. */
	static LocalDate day(String s) {
		if (s == null || s.trim().length() < 10) {
			return LocalDate.now();
		}
		try {
			return LocalDate.parse(s.trim().substring(0, 10), DAY);
		} catch (Exception e) {
			throw new ApiError("106001", "日期格式不对: " + s);
		}
	}

	static int nearDays(Request r) {
		int n = r.intParam("near_days", 33);
		if (n < 2 || n > 366) {
			throw new ApiError("106002", "near_days 不对: " + n);
		}
		return n;
	}

	static JsonObject user(String userId) {
		JsonObject u = Store.find("users", "user_id", userId);
		if (u == null) {
			throw new ApiError("106003", "没有这个孕妇");
		}
		return u;
	}

	/** The logged-in doctor's apply of that id, else an error. */
	static JsonObject myApply(Request r, String applyId) {
		String doctorId = str(r.doctor(), "doctor_id");
		JsonObject a = Store.find("applies", "apply_id", applyId);
		if (a == null || !doctorId.equals(str(a, "doctor_id"))) {
			throw new ApiError("106004", "没有这个申请");
		}
		return a;
	}

	/** The client must be one of the logged-in doctor's (any apply but a refused one). */
	static JsonObject myClient(Request r) {
		String doctorId = str(r.doctor(), "doctor_id");
		String userId = r.param("user_id");
		JsonObject u = user(userId);
		synchronized (Store.class) {
			for (JsonObject a : Store.list("applies")) {
				if (doctorId.equals(str(a, "doctor_id")) && userId.equals(str(a, "user_id"))
						&& (int) num(a, "status") != REFUSED) {
					return u;
				}
			}
		}
		throw new ApiError("106005", "该孕妇不是您的客户");
	}

	/** A client row as the app's UserChatBean reads it: the apply, its client's name and phone, the topic's name,
	 *  and the minutes left to accept it. */
	static JsonObject chatRow(JsonObject a) {
		JsonObject o;
		synchronized (Store.class) {
			o = a.deepCopy();
		}
		for (String f : SEED_FIELDS) {
			o.remove(f);
		}
		JsonObject u = Store.find("users", "user_id", str(a, "user_id"));
		for (String f : new String[] { "user_name", "user_phone" }) {
			if (str(o, f) == null) {
				o.addProperty(f, str(u, f));
			}
		}
		JsonObject topic = Store.find("topics", "id", str(a, "topic_id"));
		o.addProperty("topic_name", topic == null ? "" : str(topic, "topic_name"));
		if (str(o, "expired_time") == null) {
			o.addProperty("expired_time", "0");
		}
		long deadline = (long) num(a, "confirm_deadline");
		o.addProperty("to_confirm_time", Math.max(0, (deadline - System.currentTimeMillis() / 1000) / 60));
		return o;
	}

	/** The logged-in doctor's applies in that status, newest first; kind: null any, "temp" temporary consults,
	 *  "topic" study participants. */
	static List<JsonObject> applies(Request r, String kind, int status) {
		String doctorId = str(r.doctor(), "doctor_id");
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject a : Store.list("applies")) {
				boolean topic = a.has("topic_id");
				if (doctorId.equals(str(a, "doctor_id")) && (int) num(a, "status") == status
						&& (kind == null || ("topic".equals(kind) ? topic
								: !topic && (int) num(a, "consult_type") == TEMPORARY))) {
					out.add(a);
				}
			}
		}
		out.sort(Comparator.comparingLong((JsonObject a) -> (long) num(a, "add_time")).reversed());
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : out) {
			rows.add(chatRow(a));
		}
		return rows;
	}

	static List<JsonObject> records(String collection, String userId) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (Store.class) {
			for (JsonObject o : Store.list(collection)) {
				if (userId.equals(str(o, "user_id"))) {
					out.add(o);
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- the diary timeline

	/** Normal ranges the diary marks against: low_height 1 below, 2 above the range. */
	static final double SUGAR_FASTING_MIN = 3.3, SUGAR_FASTING_MAX = 5.3, SUGAR_MEAL_MIN = 4.4, SUGAR_MEAL_MAX = 6.7;
	static final int SYSTOLIC_MIN = 90, SYSTOLIC_MAX = 140, DIASTOLIC_MIN = 60, DIASTOLIC_MAX = 90;
	static final String[] SUGAR_SLOTS = { "", "早餐空腹", "早餐后", "午餐后", "晚餐后" };
	static final String[] PRESS_SLOTS = { "", "早上", "中午", "晚上" };

	static int range(double v, double min, double max) {
		return v < min ? 1 : v > max ? 2 : 0;
	}

	/** Every diary entry of the client as the timeline shows it: {date, log_type, low_height, content, object_data}. */
	static List<JsonObject> diaryEntries(JsonObject u) {
		String userId = str(u, "user_id");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject w : records("weights", userId)) {
			double[] band = expectedWeight(u, day(str(w, "date")));
			double v = num(w, "weight");
			out.add(entry(userId, str(w, "date"), 1, band == null ? 0 : range(v, band[0], band[1]), "体重 " + v + "kg", null));
		}
		for (JsonObject s : records("blood_sugar", userId)) {
			int slot = (int) num(s, "slot");
			double v = num(s, "value");
			int low = slot == 1 ? range(v, SUGAR_FASTING_MIN, SUGAR_FASTING_MAX) : range(v, SUGAR_MEAL_MIN, SUGAR_MEAL_MAX);
			out.add(entry(userId, str(s, "date"), 2, low, "血糖 " + SUGAR_SLOTS[slot] + " " + v + "mmol/L", null));
		}
		for (JsonObject p : records("blood_pressure", userId)) {
			int sys = (int) num(p, "systolic"), dia = (int) num(p, "diastolic");
			int a = range(sys, SYSTOLIC_MIN, SYSTOLIC_MAX), b = range(dia, DIASTOLIC_MIN, DIASTOLIC_MAX);
			int low = a == 0 ? b : b == 0 || b == a ? a : 3;
			out.add(entry(userId, str(p, "date"), 3, low,
					"血压 " + PRESS_SLOTS[(int) num(p, "slot")] + " " + sys + "/" + dia + "mmHg", null));
		}
		for (JsonObject l : records("diary_logs", userId)) {
			out.add(entry(userId, str(l, "date"), (int) num(l, "log_type"), 0, str(l, "content"),
					l.has("object_data") ? l.getAsJsonObject("object_data") : null));
		}
		return out;
	}

	static JsonObject entry(String userId, String date, int type, int low, String content, JsonObject detail) {
		JsonObject e = new JsonObject();
		e.addProperty("user_id", Integer.parseInt(userId));
		e.addProperty("life_date", date);
		e.addProperty("log_type", type);
		e.addProperty("low_height", low);
		e.addProperty("content", content);
		e.add("object_data", detail == null ? new JsonObject() : detail.deepCopy());
		return e;
	}

	/**
	 * user_id, apply_id, log_type (0 = all, else one type), last_month (yyyy-MM, optional): one month of the
	 * client's diary, the newest month with entries before last_month (or the newest of all), days newest first.
	 * {data:[{month_data_list:[{date, month, date_data_list}]}], period:{from,to}, have_more, doc_star, client_data}
	 */
	static Object timeLine(Request r) {
		JsonObject u = myClient(r);
		JsonObject apply = myApply(r, r.param("apply_id"));
		int type = r.intParam("log_type", 0);
		String before = r.param("last_month");
		TreeMap<String, List<JsonObject>> byDay = new TreeMap<>();
		for (JsonObject e : diaryEntries(u)) {
			if (type == 0 || (int) num(e, "log_type") == type) {
				byDay.computeIfAbsent(str(e, "life_date"), k -> new ArrayList<>()).add(e);
			}
		}
		String month = null;
		for (String d : byDay.descendingKeySet()) {
			if (before == null || before.isEmpty() || d.substring(0, 7).compareTo(before) < 0) {
				month = d.substring(0, 7);
				break;
			}
		}
		LocalDate first = month == null ? LocalDate.now().withDayOfMonth(1) : LocalDate.parse(month + "-01", DAY);
		JsonArray days = new JsonArray();
		boolean older = false;
		for (String d : byDay.descendingKeySet()) {
			if (month != null && d.startsWith(month)) {
				JsonObject dayBean = new JsonObject();
				dayBean.addProperty("date", d);
				dayBean.addProperty("month", month);
				JsonArray list = new JsonArray();
				for (JsonObject e : byDay.get(d)) {
					list.add(e);
				}
				dayBean.add("date_data_list", list);
				days.add(dayBean);
			} else if (month != null && d.compareTo(month) < 0) {
				older = true;
			}
		}
		JsonObject res = new JsonObject();
		JsonArray data = new JsonArray();
		if (days.size() > 0) {
			JsonObject m = new JsonObject();
			m.add("month_data_list", days);
			data.add(m);
		}
		res.add("data", data);
		JsonObject period = new JsonObject();
		period.addProperty("from", first.format(DAY));
		period.addProperty("to", first.plusMonths(1).minusDays(1).format(DAY));
		res.add("period", period);
		res.addProperty("have_more", older ? 1 : 0);
		res.addProperty("doc_star", (int) num(apply, "doc_star"));
		res.add("client_data", clientData(u, apply));
		return res;
	}

	static JsonObject clientData(JsonObject u, JsonObject apply) {
		JsonObject c = new JsonObject();
		synchronized (Store.class) {
			c.addProperty("backname", str(apply, "backname"));
			c.addProperty("user_name", str(u, "user_name"));
			c.addProperty("real_name", str(u, "real_name"));
			c.addProperty("birthday", str(u, "birthday"));
			c.addProperty("last_menstruation", str(u, "last_menstruation"));
		}
		List<JsonObject> list = records("diacrisis", str(u, "user_id"));
		list.sort(Comparator.comparing((JsonObject d) -> str(d, "date")).reversed()
				.thenComparing(d -> -num(d, "diacrisis_id")));
		JsonArray arr = new JsonArray();
		for (JsonObject d : list) {
			JsonObject o = new JsonObject();
			o.addProperty("diacrisis_content", str(d, "diacrisis_content"));
			o.addProperty("doctor_name", str(d, "doctor_name"));
			o.addProperty("create_date", str(d, "date"));
			arr.add(o);
		}
		c.add("diacrisis_list", arr);
		return c;
	}

	// ---------------------------------------------------------------- the charts

	/**
	 * The charts' windows: n days ending with "to" (to − (n−1) … to). A big chart draws n = near_days (33, 93,
	 * 365) with date lines 8, 23 or 91 days apart; the small 30-day chart draws its date lines 4 days apart over
	 * 7 gaps, so its window is 29 days. One value a day, 0 where nothing was recorded; exist_left_data tells
	 * whether the client recorded anything before the window.
	 */
	static JsonObject chartHead(JsonObject u, LocalDate to, int n, List<JsonObject> all) {
		LocalDate from = to.minusDays(n - 1);
		JsonObject o = new JsonObject();
		o.addProperty("from_date", from.format(DAY));
		o.addProperty("to_date", to.format(DAY));
		o.addProperty("last_menstruation", str(u, "last_menstruation"));
		boolean left = false;
		for (JsonObject rec : all) {
			left |= day(str(rec, "date")).isBefore(from);
		}
		o.addProperty("exist_left_data", left ? 1 : 0);
		return o;
	}

	static int index(LocalDate to, int n, String date) {
		long i = n - 1 - ChronoUnit.DAYS.between(day(date), to);
		return i < 0 || i >= n ? -1 : (int) i;
	}

	static Object weightChart(Request r, LocalDate to, int n) {
		JsonObject u = myClient(r);
		List<JsonObject> all = records("weights", str(u, "user_id"));
		JsonObject o = chartHead(u, to, n, all);
		double[] w = new double[n];
		for (JsonObject rec : all) {
			int i = index(to, n, str(rec, "date"));
			if (i >= 0) {
				w[i] = num(rec, "weight");
			}
		}
		JsonArray weight = new JsonArray(), max = new JsonArray(), min = new JsonArray();
		for (int i = 0; i < n; i++) {
			double[] band = expectedWeight(u, to.minusDays(n - 1 - i));
			weight.add(w[i]);
			min.add(band == null ? 0 : band[0]);
			max.add(band == null ? 0 : band[1]);
		}
		o.add("weight", weight);
		o.add("expect_weight_max", max);
		o.add("expect_weight_min", min);
		return o;
	}

	/**
	 * The expected weight band on a day: the pre-pregnancy weight plus a gain that grows to 0.5–2 kg at the end
	 * of week 13, then evenly to the whole-pregnancy gain for the pre-pregnancy BMI at day 280 (BMI under 18.5:
	 * 12.5–18 kg; to 24.9: 11.5–16; to 29.9: 7–11.5; above: 5–9). null outside the pregnancy or without a weight.
	 */
	static double[] expectedWeight(JsonObject u, LocalDate d) {
		double pre = num(u, "pre_weight"), bmi = num(u, "bmi");
		String lmp = str(u, "last_menstruation");
		if (pre <= 0 || lmp == null || lmp.isEmpty()) {
			return null;
		}
		long g = ChronoUnit.DAYS.between(day(lmp), d);
		if (g < 0 || g > 300) {
			return null;
		}
		double totalMin = bmi < 18.5 ? 12.5 : bmi < 25 ? 11.5 : bmi < 30 ? 7 : 5;
		double totalMax = bmi < 18.5 ? 18 : bmi < 25 ? 16 : bmi < 30 ? 11.5 : 9;
		double lo, hi;
		if (g <= 91) {
			lo = 0.5 * g / 91;
			hi = 2.0 * g / 91;
		} else {
			double f = Math.min(1.0, (g - 91) / 189.0);
			lo = 0.5 + (totalMin - 0.5) * f;
			hi = 2.0 + (totalMax - 2.0) * f;
		}
		return new double[] { Math.round((pre + lo) * 10) / 10.0, Math.round((pre + hi) * 10) / 10.0 };
	}

	static Object sugarChart(Request r, LocalDate to, int n) {
		JsonObject u = myClient(r);
		List<JsonObject> all = records("blood_sugar", str(u, "user_id"));
		JsonObject o = chartHead(u, to, n, all);
		double[][] v = new double[5][n];
		for (JsonObject rec : all) {
			int i = index(to, n, str(rec, "date"));
			int slot = (int) num(rec, "slot");
			if (i >= 0 && slot >= 1 && slot <= 4) {
				v[slot][i] = num(rec, "value");
			}
		}
		for (int s = 1; s <= 4; s++) {
			JsonArray a = new JsonArray();
			for (double x : v[s]) {
				a.add(x);
			}
			o.add("bs_values" + s, a);
		}
		return o;
	}

	static Object pressureChart(Request r, LocalDate to, int n) {
		JsonObject u = myClient(r);
		List<JsonObject> all = records("blood_pressure", str(u, "user_id"));
		JsonObject o = chartHead(u, to, n, all);
		int[][] sys = new int[4][n], dia = new int[4][n];
		for (JsonObject rec : all) {
			int i = index(to, n, str(rec, "date"));
			int slot = (int) num(rec, "slot");
			if (i >= 0 && slot >= 1 && slot <= 3) {
				sys[slot][i] = (int) num(rec, "systolic");
				dia[slot][i] = (int) num(rec, "diastolic");
			}
		}
		for (int s = 1; s <= 3; s++) {
			JsonArray a = new JsonArray(), b = new JsonArray();
			for (int i = 0; i < n; i++) {
				a.add(sys[s][i]);
				b.add(dia[s][i]);
			}
			o.add("bp_systolic" + s, a);
			o.add("bp_diastolic" + s, b);
		}
		return o;
	}

	// ---------------------------------------------------------------- client detail

	/** user_id → {contact:{birthday}, pregnant:{…}, condition:{pregnant_history, famil_dease, private_dease}} */
	static Object infoSummary(Request r) {
		JsonObject u = myClient(r);
		JsonObject o = new JsonObject();
		synchronized (Store.class) {
			JsonObject contact = new JsonObject();
			contact.addProperty("birthday", str(u, "birthday"));
			o.add("contact", contact);
			JsonObject p = new JsonObject();
			for (String f : new String[] { "foetu_num", "ingravidation_type", "bmi", "last_menstruation", "pregnant_count",
					"delivery_count", "diabetes75gweek", "diabetes75g0h", "diabetes75g1h", "diabetes75g2h" }) {
				if (u.has(f)) {
					p.add(f, u.get(f).deepCopy());
				}
			}
			o.add("pregnant", p);
			JsonObject c = new JsonObject();
			c.add("user_id", u.get("user_id").deepCopy());
			for (String f : new String[] { "pregnant_history", "famil_dease", "private_dease" }) {
				c.addProperty(f, u.has(f) ? str(u, f) : "");
			}
			o.add("condition", c);
		}
		return o;
	}

	// ---------------------------------------------------------------- pin, names and tags, diagnosis

	static Object star(Request r, int value) {
		JsonObject a = myApply(r, r.param("apply_id"));
		synchronized (Store.class) {
			a.addProperty("doc_star", value);
		}
		return chatRow(a);
	}

	/** apply_id, backname, tags (comma list), backcom, backimg → the client's row with them. */
	static Object configTags(Request r) {
		JsonObject a = myApply(r, r.param("apply_id"));
		String img = r.param("backimg");
		if (img != null && !img.isEmpty() && !"0".equals(img) && Store.find("files", "file_id", img) == null) {
			throw new ApiError("106006", "图片不存在");
		}
		synchronized (Store.class) {
			for (String f : new String[] { "backname", "tags", "backcom" }) {
				if (r.param(f) != null) {
					a.addProperty(f, r.param(f).trim());
				}
			}
			if (img != null && !img.isEmpty()) {
				a.addProperty("backimg", Integer.parseInt(img));
			}
		}
		return chatRow(a);
	}

	/** apply_id, diacrisis_content: the logged-in doctor's diagnosis for the client of that apply. */
	static Object addDiacrisis(Request r) {
		JsonObject doctor = r.doctor();
		JsonObject a = myApply(r, r.param("apply_id"));
		String text = r.param("diacrisis_content");
		if (text == null || text.trim().isEmpty()) {
			throw new ApiError("106007", "诊断内容不能为空");
		}
		JsonObject d = new JsonObject();
		d.addProperty("diacrisis_id", Store.nextId("diacrisis"));
		synchronized (Store.class) {
			d.add("user_id", a.get("user_id").deepCopy());
			d.add("doctor_id", doctor.get("doctor_id").deepCopy());
			d.addProperty("doctor_name", str(doctor, "real_name"));
		}
		d.addProperty("diacrisis_content", text.trim());
		d.addProperty("date", LocalDate.now().format(DAY));
		Store.add("diacrisis", d);
		return d;
	}

	// ---------------------------------------------------------------- applies and the client lists

	/** The applies waiting for the logged-in doctor: {list:[row]} */
	static Object newClients(Request r) {
		JsonObject o = new JsonObject();
		o.add("list", Backend.GSON.toJsonTree(applies(r, null, WAITING)));
		return o;
	}

	/** apply_id, opflag "a" (accept: in service from now on) or "r" (refuse). */
	static Object processApply(Request r) {
		JsonObject a = myApply(r, r.param("apply_id"));
		String op = r.param("opflag");
		if (!"a".equals(op) && !"r".equals(op)) {
			throw new ApiError("106008", "opflag 不对");
		}
		synchronized (Store.class) {
			if ((int) num(a, "status") != WAITING) {
				throw new ApiError("106009", "该申请已处理");
			}
			if (num(a, "confirm_deadline") > 0 && num(a, "confirm_deadline") < System.currentTimeMillis() / 1000) {
				throw new ApiError("106010", "申请已过期");
			}
			a.addProperty("status", "a".equals(op) ? SERVICING : REFUSED);
			if ("a".equals(op)) {
				a.addProperty("confirm_time", System.currentTimeMillis() / 1000);
			}
		}
		return chatRow(a);
	}

	/** The logged-in doctor's temporary consults (quick questions in service): [row] */
	static Object tempClients(Request r) {
		return applies(r, "temp", SERVICING);
	}

	/** page_no, page_size: the clients taking part in the doctor's study topics: {pageinfo, list} */
	static Object topicClients(Request r) {
		List<JsonObject> all = applies(r, "topic", SERVICING);
		JsonObject o = new JsonObject();
		o.add("pageinfo", Paging.info(all, r));
		o.add("list", Backend.GSON.toJsonTree(Paging.slice(all, r)));
		return o;
	}
}
