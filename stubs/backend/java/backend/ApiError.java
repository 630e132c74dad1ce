// Backend replacement (the app's HTTP server can't be had): an error answer,
// sent as {"status":1,"data":{"ERROR":{"error_code":…,"error_info":…}}}.
package backend;

public class ApiError extends RuntimeException {
	/** Session missing or expired: the app's ApiClient logs in again on this code. */
	public static final String NOT_LOGGED_IN = "000001";

	final int http;
	final String code;
	final String info;

	public ApiError(String code, String info) {
		this(200, code, info);
	}

	/** An error sent with another HTTP status (404 for an unknown path or file). */
	public ApiError(int http, String code, String info) {
		super(code + " " + info);
		this.http = http;
		this.code = code;
		this.info = info;
	}

	public static ApiError notLoggedIn() {
		return new ApiError(NOT_LOGGED_IN, "请先登录");
	}
}
