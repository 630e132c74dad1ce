// Backend replacement (the app's HTTP server can't be had): paging by page_no (from 1) and
// page_size (default 20).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Paging {
	public static <T> List<T> slice(List<T> all, Request r) {
		int size = size(r);
		int from = (Math.max(1, r.intParam("page_no", 1)) - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** {"page_total": page count, "page_no": the asked page} */
	public static JsonObject info(List<?> all, Request r) {
		int size = size(r);
		JsonObject o = new JsonObject();
		o.addProperty("page_total", (all.size() + size - 1) / size);
		o.addProperty("page_no", Math.max(1, r.intParam("page_no", 1)));
		return o;
	}

	private static int size(Request r) {
		int size = r.intParam("page_size", 20);
		return size > 0 ? size : 20;
	}
}
