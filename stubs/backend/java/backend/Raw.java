// Backend replacement (the app's HTTP server can't be had): a reply sent as raw bytes, not in the
// envelope (files, images, the update XML).
package backend;

public class Raw {
	final int status;
	final String type;
	final byte[] body;

	public Raw(String type, byte[] body) {
		this(200, type, body);
	}

	public Raw(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** Content type by file name ending. */
	public static String typeOf(String name) {
		String n = name == null ? "" : name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".amr")) return "audio/amr";
		if (n.endsWith(".xml")) return "text/xml; charset=UTF-8";
		if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}
}
