// Stand-in for the Umeng analytics SDK (the served 8.0.0 lacks members called here): plain, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void setCatchUncaughtExceptions(boolean enable) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}

	/** No online configuration exists, so the listener is never called. */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onKillProcess(Context context) {
	}

	/** Only logs the error. */
	public static void reportError(Context context, Throwable e) {
		Log.w("MobclickAgent", "reportError", e);
	}
}
