// Backend replacement (the app's HTTP server can't be had): area K — a client's records as the older
// generation (ui.RecordMainFramentActivity and its tabs, the KPI and sport charts, the meal photos) reads
// them. Weight, blood pressure and blood sugar are the diary's own collections (weights, blood_pressure,
// blood_sugar of area F); sport, meals, moods and prenatal exams are kept in record_* collections. The
// client must be one of the logged-in doctor's (PregnantPaths.myClient). Seed data in
// stubs/backend/data/record.json ("days_ago" turned into "date" at start, as area F does).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecordPaths {
	/** the days of a chart: 7 days and 28 days back from the date (one point a day), the whole pregnancy as 365 days */
	static final int DAYS_7 = 8, DAYS_28 = 29, DAYS_WHOLE = 365;
	/** the whole-pregnancy sport and sugar charts: 28 points, each summing or averaging 11 days */
	static final int BUCKETS = 28, BUCKET_DAYS = 11;
	static final String[] MEALS = { "breakfast", "breakfast_extra", "lunch", "lunch_extra", "supper", "supper_extra" };

	public static void register() {
		datesFromSeed();
		Backend.on("/doctor/getUserIndication", RecordPaths::indication);
		Backend.on("/sports/getDaysReport", RecordPaths::sportDays);
		Backend.on("/meal/getMealReaport", RecordPaths::mealDays);
		Backend.on("/meal/getMealDetailList", RecordPaths::mealDetail);
		Backend.on("/Mood/getMoodListAll", RecordPaths::moods);
		Backend.on("/UserExam/getExamSummary", RecordPaths::exams);
		Backend.on("/users/getpregnantInfoSummary", RecordPaths::infoSummary);

		Backend.on("/Weight/get7DaysWeight", r -> weightDays(r, "weight_date", DAYS_7));
		Backend.on("/weight/getHolePergantWeight", r -> weightDays(r, "weight_date", DAYS_WHOLE));
		Backend.on("/BloodPressure/get7DaysValues", r -> pressureDays(r, DAYS_7));
		Backend.on("/BloodPressure/getHomePregValues", r -> pressureDays(r, DAYS_WHOLE));
		Backend.on("/BloodSugar/get7DaysValues", r -> sugarDays(r, DAYS_7));
		Backend.on("/BloodSugar/getHomePregValues", RecordPaths::sugarWhole);
		// the diary asks these 30-day paths with user_id only and reads one series object (area F); the older
		// record screens send the day they chart to ("weight_date" / "date") and read a list of days
		Backend.on("/weight/get30DaysWeight", r -> r.param("weight_date") != null ? weightDays(r, "weight_date", DAYS_28)
				: PregnantPaths.weightChart(r, LocalDate.now(), 29));
		Backend.on("/BloodPressure/get30DaysValues", r -> r.param("date") != null ? pressureDays(r, DAYS_28)
				: PregnantPaths.pressureChart(r, LocalDate.now(), 29));
		Backend.on("/BloodSugar/get30DaysValues", r -> r.param("date") != null ? sugarDays(r, DAYS_28)
				: PregnantPaths.sugarChart(r, LocalDate.now(), 29));

		Backend.on("/sports/get7DaysSummary", r -> sportSummary(r, 7, 1));
		Backend.on("/sports/get30DaysSummary", r -> sportSummary(r, 28, 1));
		Backend.on("/sports/getHolePregSummary", r -> sportSummary(r, BUCKETS, BUCKET_DAYS));
	}

	static void datesFromSeed() {
		LocalDate today = LocalDate.now();
		synchronized (Store.class) {
			for (String c : new String[] { "weights", "blood_sugar", "blood_pressure", "record_sports", "record_meals",
					"record_moods" }) {
				for (JsonObject o : Store.list(c)) {
					if (o.has("days_ago") && !o.has("date")) {
						o.addProperty("date", today.minusDays(o.get("days_ago").getAsInt()).format(PregnantPaths.DAY));
					}
				}
			}
			for (JsonObject u : Store.list("users")) {
				if (u.has("lmp_days_ago") && !u.has("last_menstruation")) {
					u.addProperty("last_menstruation",
							today.minusDays(u.get("lmp_days_ago").getAsInt()).format(PregnantPaths.DAY));
				}
			}
		}
	}

	static String str(JsonObject o, String f) {
		return PregnantPaths.str(o, f);
	}

	static double num(JsonObject o, String f) {
		return PregnantPaths.num(o, f);
	}

	/** the client's records of a collection by date, newest day first */
	static TreeMap<String, List<JsonObject>> byDay(String collection, String userId) {
		TreeMap<String, List<JsonObject>> days = new TreeMap<>(Comparator.reverseOrder());
		for (JsonObject o : PregnantPaths.records(collection, userId)) {
			days.computeIfAbsent(str(o, "date"), d -> new ArrayList<>()).add(o);
		}
		return days;
	}

	/** {list: one page, pageinfo} */
	static JsonObject page(List<JsonObject> all, Request r) {
		JsonObject o = new JsonObject();
		o.add("list", Backend.GSON.toJsonTree(Paging.slice(all, r)));
		o.add("pageinfo", Paging.info(all, r));
		return o;
	}

	// ---------------------------------------------------------------- the list tabs

	/**
	 * One row a day with a weight, blood pressure or blood sugar, newest first: weight ("0" when none) and the
	 * expected range, bp_data [{bp_type 1-3, bp_systolic, bp_diastolic}], bs_data [{bs_type 1-4, bs_value, bs_time}].
	 */
	static Object indication(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		String userId = str(u, "user_id");
		TreeMap<String, JsonObject> days = new TreeMap<>(Comparator.reverseOrder());
		for (JsonObject w : PregnantPaths.records("weights", userId)) {
			day(days, u, str(w, "date")).addProperty("weight", String.valueOf(num(w, "weight")));
		}
		for (JsonObject p : PregnantPaths.records("blood_pressure", userId)) {
			JsonObject bp = new JsonObject();
			bp.addProperty("bp_type", (int) num(p, "slot"));
			bp.addProperty("bp_systolic", (int) num(p, "systolic"));
			bp.addProperty("bp_diastolic", (int) num(p, "diastolic"));
			day(days, u, str(p, "date")).getAsJsonArray("bp_data").add(bp);
		}
		for (JsonObject s : PregnantPaths.records("blood_sugar", userId)) {
			JsonObject bs = new JsonObject();
			bs.addProperty("bs_type", (int) num(s, "slot"));
			bs.addProperty("bs_value", String.valueOf(num(s, "value")));
			bs.addProperty("bs_time", str(s, "time"));
			day(days, u, str(s, "date")).getAsJsonArray("bs_data").add(bs);
		}
		return page(new ArrayList<>(days.values()), r);
	}

	private static JsonObject day(Map<String, JsonObject> days, JsonObject u, String date) {
		return days.computeIfAbsent(date, d -> {
			JsonObject o = new JsonObject();
			o.add("user_id", u.get("user_id"));
			o.addProperty("weight_date", d);
			o.addProperty("weight", "0");
			double[] band = PregnantPaths.expectedWeight(u, PregnantPaths.day(d));
			o.addProperty("expect_weight_min", band == null ? "" : String.valueOf(band[0]));
			o.addProperty("expect_weight_max", band == null ? "" : String.valueOf(band[1]));
			o.add("bp_data", new JsonArray());
			o.add("bs_data", new JsonArray());
			return o;
		});
	}

	/** the calories a day takes without sport: 24 kcal a kilogram of the weight before pregnancy */
	static double baseCalories(JsonObject u) {
		return Math.round(24 * num(u, "pre_weight"));
	}

	/**
	 * One row a day with sport, newest first: consume {consume_total (base + sport), consume_base,
	 * base_sports_comsume (sport)}, type_sumarry [{sport_type 1-4, duration_time_sum, calorieio_sm, res_num}].
	 */
	static Object sportDays(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byDay("record_sports", str(u, "user_id")).entrySet()) {
			TreeMap<Integer, double[]> types = new TreeMap<>();
			double sport = 0;
			for (JsonObject s : e.getValue()) {
				double[] t = types.computeIfAbsent((int) num(s, "sport_type"), k -> new double[3]);
				t[0] += num(s, "duration");
				t[1] += num(s, "calorie");
				t[2]++;
				sport += num(s, "calorie");
			}
			JsonObject row = new JsonObject();
			row.addProperty("sports_date", e.getKey());
			row.addProperty("config", "");
			row.add("user_id", u.get("user_id"));
			JsonObject consume = new JsonObject();
			consume.addProperty("consume_total", baseCalories(u) + sport);
			consume.addProperty("consume_base", baseCalories(u));
			consume.addProperty("base_sports_comsume", sport);
			row.add("consume", consume);
			JsonArray summary = new JsonArray();
			for (Map.Entry<Integer, double[]> t : types.entrySet()) {
				JsonObject s = new JsonObject();
				s.addProperty("sport_type", t.getKey());
				s.addProperty("duration_time_sum", String.valueOf((int) t.getValue()[0]));
				s.addProperty("calorieio_sm", String.valueOf((int) t.getValue()[1]));
				s.addProperty("res_num", (int) t.getValue()[2]);
				summary.add(s);
			}
			row.add("type_sumarry", summary);
			rows.add(row);
		}
		return page(rows, r);
	}

	/** the after-meal sugar of a meal's day (slot 2, 3, 4 after breakfast, lunch, supper), "" without one */
	static String mealSugar(String userId, String date, int slot) {
		for (JsonObject s : PregnantPaths.records("blood_sugar", userId)) {
			if (date.equals(str(s, "date")) && (int) num(s, "slot") == slot) {
				return String.valueOf(num(s, "value"));
			}
		}
		return "";
	}

	/**
	 * One row a day with meals, newest first: each meal of MEALS a list of its photos {img_file_id,
	 * img_file_desc} (absent when the meal has none), the main meals' after-meal sugar in *_bsva.
	 */
	static Object mealDays(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		String userId = str(u, "user_id");
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byDay("record_meals", userId).entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("meal_date", e.getKey());
			for (JsonObject m : e.getValue()) {
				String meal = str(m, "meal");
				if (!row.has(meal)) {
					row.add(meal, new JsonArray());
				}
				row.getAsJsonArray(meal).add(photo(m));
			}
			row.addProperty("breakfast_bsva", mealSugar(userId, e.getKey(), 2));
			row.addProperty("lunch_bsva", mealSugar(userId, e.getKey(), 3));
			row.addProperty("supper_bsva", mealSugar(userId, e.getKey(), 4));
			for (String extra : new String[] { "breakfast_extra_bsval", "lunch_extra_bsval", "supper_extra_bsval" }) {
				row.addProperty(extra, "");
			}
			rows.add(row);
		}
		return page(rows, r);
	}

	static JsonObject photo(JsonObject m) {
		JsonObject p = new JsonObject();
		p.addProperty("img_file_id", str(m, "img_file_id"));
		p.addProperty("img_file_desc", str(m, "img_file_desc"));
		p.addProperty("meal_weight", str(m, "meal_weight"));
		return p;
	}

	/** user_id, meal_date, meal_type (1 breakfast, 2 lunch, 3 supper) → that meal's photos */
	static Object mealDetail(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		String date = PregnantPaths.day(r.param("meal_date")).format(PregnantPaths.DAY);
		int type = r.intParam("meal_type", 0);
		if (type < 1 || type > 3) {
			throw new ApiError("111001", "餐次不对: " + r.param("meal_type"));
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : PregnantPaths.records("record_meals", str(u, "user_id"))) {
			if (date.equals(str(m, "date")) && MEALS[(type - 1) * 2].equals(str(m, "meal"))) {
				out.add(photo(m));
			}
		}
		return out;
	}

	/** the moods by month, newest month and day first: [{mood_month yyyy-MM, list [{id, user_id, mood_date, …}]}] */
	static Object moods(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		TreeMap<String, JsonArray> months = new TreeMap<>(Comparator.reverseOrder());
		for (Map.Entry<String, List<JsonObject>> e : byDay("record_moods", str(u, "user_id")).entrySet()) {
			for (JsonObject m : e.getValue()) {
				JsonObject o = new JsonObject();
				for (String f : new String[] { "id", "user_id", "mood_evalue", "mood_key", "mood_log" }) {
					o.add(f, m.get(f));
				}
				o.addProperty("mood_date", e.getKey());
				months.computeIfAbsent(e.getKey().substring(0, 7), k -> new JsonArray()).add(o);
			}
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonArray> m : months.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("mood_month", m.getKey());
			o.add("list", m.getValue());
			out.add(o);
		}
		return out;
	}

	/**
	 * The prenatal exams by pregnancy week, latest week first: {exam_week, examcht (the exams that week),
	 * check [{user_exam_id, exam_name, list [{item_name, result_display, …}], fileList [{img_file_id, desc}]}]}.
	 */
	static Object exams(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		TreeMap<Integer, JsonArray> weeks = new TreeMap<>(Comparator.reverseOrder());
		for (JsonObject x : PregnantPaths.records("record_exams", str(u, "user_id"))) {
			JsonObject check = new JsonObject();
			check.add("user_exam_id", x.get("user_exam_id"));
			check.add("exam_name", x.get("exam_name"));
			check.add("list", x.get("items"));
			check.add("fileList", x.get("files"));
			weeks.computeIfAbsent((int) num(x, "exam_week"), k -> new JsonArray()).add(check);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (Map.Entry<Integer, JsonArray> w : weeks.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("exam_week", w.getKey());
			o.addProperty("examcht", w.getValue().size());
			o.add("check", w.getValue());
			rows.add(o);
		}
		return page(rows, r);
	}

	/**
	 * The client's summary as area F answers it, plus what the older information tab reads: contact
	 * {real_name, occupation, work_field, education}, condition {psychology, diet, sports_type, marriage}.
	 */
	static Object infoSummary(Request r) {
		JsonObject o = (JsonObject) PregnantPaths.infoSummary(r);
		JsonObject u = PregnantPaths.myClient(r);
		synchronized (Store.class) {
			for (String f : new String[] { "real_name", "occupation", "work_field", "education" }) {
				if (u.has(f)) {
					o.getAsJsonObject("contact").add(f, u.get(f).deepCopy());
				}
			}
			for (String f : new String[] { "psychology", "diet", "sports_type", "marriage" }) {
				if (u.has(f)) {
					o.getAsJsonObject("condition").add(f, u.get(f).deepCopy());
				}
			}
		}
		return o;
	}

	// ---------------------------------------------------------------- the charts

	/** the n days that end on the asked date ("date" or the given parameter), newest first */
	static List<LocalDate> chartDays(Request r, String param, int n) {
		LocalDate to = PregnantPaths.day(r.param(param));
		List<LocalDate> out = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			out.add(to.minusDays(i));
		}
		return out;
	}

	/** per day, newest first: {weight_date, weight (0 without one), expect_weight_min, expect_weight_max (0 outside the pregnancy)} */
	static Object weightDays(Request r, String param, int n) {
		JsonObject u = PregnantPaths.myClient(r);
		TreeMap<String, List<JsonObject>> weights = byDay("weights", str(u, "user_id"));
		JsonArray out = new JsonArray();
		for (LocalDate d : chartDays(r, param, n)) {
			String date = d.format(PregnantPaths.DAY);
			double[] band = PregnantPaths.expectedWeight(u, d);
			JsonObject o = new JsonObject();
			o.addProperty("weight_date", date);
			o.addProperty("weight", weights.containsKey(date) ? num(weights.get(date).get(0), "weight") : 0);
			o.addProperty("expect_weight_min", band == null ? 0 : band[0]);
			o.addProperty("expect_weight_max", band == null ? 0 : band[1]);
			out.add(o);
		}
		return out;
	}

	/** per day, newest first: {from_date, to_date (the day), bp_systolic1..3 [v], bp_diastolic1..3 [v]} (0 without one) */
	static Object pressureDays(Request r, int n) {
		JsonObject u = PregnantPaths.myClient(r);
		TreeMap<String, List<JsonObject>> days = byDay("blood_pressure", str(u, "user_id"));
		JsonArray out = new JsonArray();
		for (LocalDate d : chartDays(r, "date", n)) {
			JsonObject o = dayHead(u, d);
			for (int slot = 1; slot <= 3; slot++) {
				JsonObject p = slot(days, d, slot);
				o.add("bp_systolic" + slot, one((int) num(p, "systolic")));
				o.add("bp_diastolic" + slot, one((int) num(p, "diastolic")));
			}
			out.add(o);
		}
		return out;
	}

	/** per day, newest first: {from_date, to_date (the day), bs_values1..4 [v]} (0 without one) */
	static Object sugarDays(Request r, int n) {
		JsonObject u = PregnantPaths.myClient(r);
		TreeMap<String, List<JsonObject>> days = byDay("blood_sugar", str(u, "user_id"));
		JsonArray out = new JsonArray();
		for (LocalDate d : chartDays(r, "date", n)) {
			JsonObject o = dayHead(u, d);
			for (int slot = 1; slot <= 4; slot++) {
				o.add("bs_values" + slot, one(num(slot(days, d, slot), "value")));
			}
			out.add(o);
		}
		return out;
	}

	/**
	 * The whole pregnancy's sugar as BUCKETS points of BUCKET_DAYS days ending on the asked date, oldest first:
	 * {id, bs_date (the bucket's last day), bs_type_1..4 (the slot's mean, 0 without one)}.
	 */
	static Object sugarWhole(Request r) {
		JsonObject u = PregnantPaths.myClient(r);
		LocalDate to = PregnantPaths.day(r.param("date"));
		double[][] sum = new double[BUCKETS][5], cnt = new double[BUCKETS][5];
		for (JsonObject s : PregnantPaths.records("blood_sugar", str(u, "user_id"))) {
			long ago = ChronoUnit.DAYS.between(PregnantPaths.day(str(s, "date")), to);
			int b = (int) (ago / BUCKET_DAYS), slot = (int) num(s, "slot");
			if (ago >= 0 && b < BUCKETS && slot >= 1 && slot <= 4) {
				sum[b][slot] += num(s, "value");
				cnt[b][slot]++;
			}
		}
		JsonArray out = new JsonArray();
		for (int b = BUCKETS - 1; b >= 0; b--) {
			JsonObject o = new JsonObject();
			o.addProperty("id", BUCKETS - b);
			o.addProperty("bs_date", to.minusDays((long) b * BUCKET_DAYS).format(PregnantPaths.DAY));
			for (int slot = 1; slot <= 4; slot++) {
				o.addProperty("bs_type_" + slot, cnt[b][slot] == 0 ? 0 : Math.round(sum[b][slot] / cnt[b][slot] * 10) / 10.0);
			}
			out.add(o);
		}
		return out;
	}

	/**
	 * The sport of n points of `days` days each, ending today, newest first: {sports_date (the point's last day),
	 * duration_time_sum, res_num, consume_total, consume_base, consume_sports, base_sports_comsume, calorieio_sm}.
	 */
	static Object sportSummary(Request r, int n, int days) {
		JsonObject u = PregnantPaths.myClient(r);
		LocalDate to = LocalDate.now();
		double[][] v = new double[n][3];
		for (JsonObject s : PregnantPaths.records("record_sports", str(u, "user_id"))) {
			long ago = ChronoUnit.DAYS.between(PregnantPaths.day(str(s, "date")), to);
			if (ago >= 0 && ago / days < n) {
				double[] p = v[(int) (ago / days)];
				p[0] += num(s, "duration");
				p[1] += num(s, "calorie");
				p[2]++;
			}
		}
		JsonArray out = new JsonArray();
		for (int i = 0; i < n; i++) {
			double base = baseCalories(u) * days;
			JsonObject o = new JsonObject();
			o.addProperty("sports_date", to.minusDays((long) i * days).format(PregnantPaths.DAY));
			o.addProperty("duration_time_sum", v[i][0]);
			o.addProperty("res_num", (int) v[i][2]);
			o.addProperty("consume_total", String.valueOf(base + v[i][1]));
			o.addProperty("consume_base", base);
			o.addProperty("consume_sports", v[i][1]);
			o.addProperty("base_sports_comsume", v[i][1]);
			o.addProperty("calorieio_sm", v[i][1]);
			out.add(o);
		}
		return out;
	}

	private static JsonObject dayHead(JsonObject u, LocalDate d) {
		JsonObject o = new JsonObject();
		o.addProperty("from_date", d.format(PregnantPaths.DAY));
		o.addProperty("to_date", d.format(PregnantPaths.DAY));
		o.addProperty("last_menstruation", str(u, "last_menstruation"));
		return o;
	}

	private static JsonObject slot(TreeMap<String, List<JsonObject>> days, LocalDate d, int slot) {
		for (JsonObject o : days.getOrDefault(d.format(PregnantPaths.DAY), new ArrayList<>())) {
			if ((int) num(o, "slot") == slot) {
				return o;
			}
		}
		return null;
	}

	private static JsonArray one(Number v) {
		JsonArray a = new JsonArray();
		a.add(v);
		return a;
	}
}
