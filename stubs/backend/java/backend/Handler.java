// Backend replacement (the app's HTTP server can't be had): one path's logic.
// The returned object goes (through Gson) under data.BIZDATA.result; a Raw is sent as it is.
package backend;

public interface Handler {
	Object handle(Request r) throws ApiError;
}
