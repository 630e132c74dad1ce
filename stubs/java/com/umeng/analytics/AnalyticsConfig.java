// Stand-in for the Umeng analytics SDK (the served 8.0.0 lacks members called here): plain, nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
