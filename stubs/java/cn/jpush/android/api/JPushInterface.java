// Stand-in for the JPush push SDK: plain, no network. Its broadcasts to service.JPushService are played by the
// tests.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * Does nothing here, unlike the JPush SDK, whose init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
	}

	/** Always succeeds: the callback, if any, gets code 0. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
