// Stand-in for the xUtils 2 library, which is not served: only the members this app calls.
package com.lidroid.xutils.http;

/** What a request answered: the body text, or the downloaded file. */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
