// Stand-in for the xUtils 2 library, which is not served: only the members this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The app only posts. */
	public enum HttpMethod {
		POST
	}
}
