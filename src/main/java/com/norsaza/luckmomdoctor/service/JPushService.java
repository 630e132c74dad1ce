/*
 * Receives JPush broadcasts and acts on two of them: a delivered notification and a tapped
 * notification. A delivered notification's extras JSON is parsed into a UserSQLBean: notice type
 * 31 logs the doctor out on this device and opens the logout screen, then stops; any other notice,
 * after type 14 first saves a "consultation ended" system chat line, triggers a notice request to
 * the server, is cached when it has content, and causes a local "refresh" broadcast. A tapped
 * notification passes its "url" field to MainActivity when a task of this package is found,
 * otherwise to LoginActivity. The static helpers wrap JPushInterface calls for push hours,
 * notification count, local notifications and alias/tags.
 */
package com.norsaza.luckmomdoctor.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.activity.LogoutAct;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class JPushService extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private NotificationManager mNManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The notification service is fetched lazily, on the first broadcast this receiver
		// instance handles.
		if (mNManager == null) {
			mNManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		// Each check puts the constant first, so an intent with a null action falls through to the
		// last branch instead of throwing.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LYLog.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LYLog.d(TAG, "接受到推送下来的自定义消");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LYLog.d(TAG, "接受到推送下来的通知");
			// Only this branch and the opened-notification branch read the extras bundle;
			// registration and custom messages are just logged.
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LYLog.d(TAG, "用户点击打开了");
			openNotification(context, bundle);
		} else {
			LYLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 接收到通知的时候的动作
	private void receivingNotification(Context context, Bundle bundle) {
		// EXTRA_EXTRA holds the custom key/value JSON attached to the push.
		String notifyJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		UserSQLBean user = new UserSQLBean();
		Gson gson = new Gson();
		// Gson returns null for a null or empty JSON string, which replaces the bean created
		// above, so each check below tests user != null.
		user = gson.fromJson(notifyJson, UserSQLBean.class);
		
		/************************检测是否是本次会话已结束的**********************************/
		if(user != null && user.getNotice_type() == 14){
			String content = "本次咨询已结束";
			// Other_id is used as the chat thread id, so the system line lands in that
			// conversation; there is no return, so this notice then also goes through the refresh
			// steps below.
			saveEvalueInfo(content, user.getOther_id());
		}/****************检测用户号码和权限在其他设备登录后，对本地用户执行登出动作**************************/
		else if(user != null && user.getNotice_type() == 31){
			//调用登出接口
			ApiClient.requestLogout(context);
			// The local session is torn down in this order after the logout request is issued:
			// login flag cleared, XMPP connection closed, application logout, then stored login
			// info wiped.
			LMApplication.getInstance().setIsLogin(false);
			XmppConnectionManager.getInstance().disconnect();
			LMApplication.getInstance().Logout();
			LMApplication.getInstance().cleanLoginInfo();
			//执行跳转
			Intent intent = new Intent(LMApplication.getInstance(),LogoutAct.class);
			// Starting an activity from a receiver's non-Activity context requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Returning here skips the notice request, the cache and the refresh broadcast that
			// other notice types get.
			return;
		}
		//调用消息通知接口
		ApiClient.requestGetMyNotice(context);
		
		//将消息对象添加到缓存中
		if (user != null && user.getNotice_content()!=null) {
			// Beans without content are not cached, yet the refresh broadcast below is still sent.
			UserSqlManager.getInstance().add(user);
		}
		//发送一个消息刷新的广播,用于刷新最新消息列表
		Intent intent = new Intent("refresh");
		// A local broadcast stays inside this app, so a listener must register for the action
		// "refresh" with LocalBroadcastManager to receive it.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	// 点击通知的时候的动作
	private void openNotification(Context context, Bundle bundle) {
		String myValue;
		String notifyJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// Any exception while parsing the extras ends the method without starting an activity.
			JSONObject extrasJson = new JSONObject(notifyJson);
			// optString gives an empty string, not null, when "url" is missing, so the started
			// activity always gets a non-null extra.
			myValue = extrasJson.optString("url");
			LYLog.d(TAG, notifyJson.toString());
		} catch (Exception e) {
			return;
		}
		// Both branches pass the same url extra; only the target activity differs by whether a
		// task of this package was found.
		if(isRunning()){
			Intent mIntent = new Intent(context,MainActivity.class);
			mIntent.putExtra("url", myValue);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}else{
			Intent mIntent = new Intent(context,LoginActivity.class);
			mIntent.putExtra("url", myValue);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}

	/**
	 * 设置推送的触发时间段，固定为周一至周五的10点到23点
	 * 
	 * @param context
	 *            上下文对象
	 * @param weekDays
	 *            未使用
	 * @param startHour
	 *            未使用
	 * @param endHour
	 *            未使用
	 */
	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		Set<Integer> days = new HashSet<Integer>();
		days.add(1);
		days.add(2);
		days.add(3);
		days.add(4);
		days.add(5);
		JPushInterface.setPushTime(context, days, 10, 23);
	}

	/**
	 * 设置通知栏最新通知条数，固定为3条
	 * 
	 * @param context
	 *            上下文对象
	 * @param maxNum
	 *            未使用
	 */
	public static void setLatestNotificationNumber(Context context, int maxNum) {
		// init is called first, so this helper also starts the JPush SDK for the given context
		// before setting the limit.
		JPushInterface.init(context);
		JPushInterface.setLatestNotificationNumber(context, 3);
	}

	/**
	 * 添加本地通知
	 * 
	 * @param context
	 *            上下文对象
	 * @param notification
	 *            添加创建的本地通知
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		JPushInterface.addLocalNotification(context, notification);
	}

	/**
	 * 设置标签与别名
	 * 
	 * @param context
	 *            上下文对象
	 * @param alias
	 *            别名（手机用户唯一标示）
	 * @param tags
	 *            标签（手机用户归类）
	 * @param callback
	 *            结果返回回调对象
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.setAliasAndTags(context, alias, tags, callback);
	}
	
	
	//判断应用是否有任务在运行
	private boolean isRunning() {
		boolean isAppRunning = false;
		// The package name is hard-coded, so it must match the application id for the check to
		// find any task.
		final String MY_PKG_NAME = "com.norsaza.luckmomdoctor";

		ActivityManager am = (ActivityManager) LMApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are examined; on newer Android releases this call returns only the
		// caller's own tasks, which is enough to spot this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			// A match on either the top or the base activity counts, and the flag is never set
			// back, so one matching task makes the result true.
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				 LYLog.i(TAG, info.topActivity.getPackageName() +" info.baseActivity.getPackageName()="+ info.baseActivity.getPackageName());
			}
		}
		return isAppRunning;
	}
	
	// 保存咨询结束的系统消息
	private void saveEvalueInfo(String bodyStr,int thread_id){
		// The timestamp is taken when the message is saved, not from the push itself.
		String time = DateUtils.getNowTime();
		IMMessage msg = new IMMessage();
		msg.setMsgType(0);
		msg.setTime(time);
		msg.setContent(bodyStr);
		msg.setThread_id(thread_id);
		msg.setIsSendFailed(0);
		msg.setIsSystem(1);
		msg.setIsUnreadAudio(0);
		// The message is saved through the application context rather than the receiver's context.
		MessageManager.getInstance(
				LMApplication.getInstance().getApplicationContext())
				.saveIMMessage(msg);
	}
}
