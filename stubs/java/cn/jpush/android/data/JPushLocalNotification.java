// Stand-in for the JPush push SDK: plain, no network. The app sets nothing on a local notification.
package cn.jpush.android.data;

public class JPushLocalNotification {
}
