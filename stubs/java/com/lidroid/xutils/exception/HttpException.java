// Stand-in for the xUtils 2 library, which is not served: only the members this app calls.
package com.lidroid.xutils.exception;

/** Failure of a request: an HTTP status of 300 or more, or the cause that broke the exchange. */
public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
