// Backend replacement (the app's HTTP server can't be had): the in-memory store, seeded from every
// stubs/backend/data/*.json ({ "collection": [ {...}, ... ], ... }; a collection in several files is
// concatenated). Mutate a list from list() under synchronized (Store.class).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private static final Map<String, List<JsonObject>> sData = new HashMap<>();
	private static final Map<String, Integer> sLastId = new HashMap<>();
	private static boolean sLoaded;

	/** stubs/backend, found from the working directory upwards (or -Dbackend.dir). */
	static File baseDir() {
		String prop = System.getProperty("backend.dir");
		if (prop != null) {
			return new File(prop);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File b = new File(d, "stubs/backend");
			if (new File(b, "data").isDirectory()) {
				return b;
			}
		}
		return new File("stubs/backend");
	}

	static File dataDir() {
		return new File(baseDir(), "data");
	}

	static synchronized void load() {
		if (sLoaded) {
			return;
		}
		sLoaded = true;
		File[] files = dataDir().listFiles((d, n) -> n.endsWith(".json"));
		if (files == null) {
			System.err.println("backend: no seed data in " + dataDir());
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : root.entrySet()) {
					if (e.getValue().isJsonArray()) {
						for (JsonElement o : e.getValue().getAsJsonArray()) {
							list(e.getKey()).add(o.getAsJsonObject());
						}
					}
				}
			} catch (Exception e) {
				System.err.println("backend: bad seed file " + f + ": " + e);
			}
		}
	}

	/** The live list of a collection (created empty if new). */
	public static synchronized List<JsonObject> list(String collection) {
		return sData.computeIfAbsent(collection, k -> new ArrayList<>());
	}

	/** The first object whose field, as a string, equals value; null if none. */
	public static synchronized JsonObject find(String collection, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject o : list(collection)) {
			JsonElement v = o.get(field);
			if (v != null && v.isJsonPrimitive() && value.equals(v.getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** A new id for the collection: above every number in its "id" / "*_id" fields and every id given before. */
	public static synchronized int nextId(String collection) {
		int max = sLastId.getOrDefault(collection, 0);
		for (JsonObject o : list(collection)) {
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				if ((e.getKey().equals("id") || e.getKey().endsWith("_id")) && e.getValue().isJsonPrimitive()) {
					try {
						max = Math.max(max, Integer.parseInt(e.getValue().getAsString()));
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}
		sLastId.put(collection, max + 1);
		return max + 1;
	}

	public static synchronized JsonObject add(String collection, JsonObject o) {
		list(collection).add(o);
		return o;
	}
}
