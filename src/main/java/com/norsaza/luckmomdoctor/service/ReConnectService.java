/*
 * Keeps the XMPP connection alive across network changes. While the service exists it listens for
 * connectivity broadcasts; each one starts a thread that, under a lock on the service, reads the
 * active network and the shared connection and reconnects when the network is up but the
 * connection is down. Results go to the "is_online" preference and out as an
 * "action_reconnect_state" broadcast with a boolean extra. mLngLastTime spaces connect attempts
 * two minutes apart and is reset to zero on every network change so the first attempt runs at
 * once.
 */
package com.norsaza.luckmomdoctor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.Calendar;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 重连服务
 */
public class ReConnectService extends Service {
	/**
	 * 模块标识
	 */
	private final static String TAG = "ReConnectService";

	private ConnectivityManager mConnectivityManager;
	private NetworkInfo mNetInfo;
	private long mLngLastTime = 0;
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The work runs on a new thread so the blocking connect and its retry wait stay
				// off the thread that calls onReceive.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						// Locking on the service makes bursts of connectivity broadcasts run one
						// at a time, so only one thread reads and resets the shared fields and
						// reconnects.
						synchronized (ReConnectService.this) {

						LYLog.i(TAG, "reconnect=========1==网络状态已经改变");
						mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
						mNetInfo = mConnectivityManager.getActiveNetworkInfo();
						// Zero makes the two-minute check in reConnect pass on its first pass.
						mLngLastTime = 0;
						LYLog.i(TAG, "reconnect=========a==" + mNetInfo);
						if (mNetInfo != null) {
							LYLog.i(TAG, "reconnect=========b==" + mNetInfo.isAvailable());
						}

						if (mNetInfo != null && mNetInfo.isAvailable()) {
							LYLog.i(TAG, "reconnect=========c==" + connection.isConnected());

							if (!connection.isConnected()) {
								reConnect(connection);
							} else {
								// Already connected: the online state is still written and
								// broadcast so listeners match the current network.
								sendInentAndPre(true);
							}
						} else {
							sendInentAndPre(false);
						}
						}

						Looper.myLooper().quit();
						Looper.loop();
					}
				});
				thread.start();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so network changes are handled only while
		// the service exists.
		this.registerReceiver(reConnectionBroadcastReceiver, mFilter);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent,int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(reConnectionBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 具体的重连逻辑
	 */
	public void reConnect(XMPPConnection connection) {
		// The outer loop retries after an XMPPException: the catch stamps mLngLastTime, so the
		// inner loop then sleeps in 100 ms steps until two minutes pass before connecting again; a
		// connect that returns without throwing ends both loops even if the connection is still
		// down, and then no state is sent.
		boolean ConnectFinish = false;
		while (!ConnectFinish) {
		try {
			LYLog.i(TAG, "reconnect==================2");
			while (!ConnectFinish) {
				long nowTime = Calendar.getInstance().getTime().getTime();
				// 2 * 60 * 1000 = 120000 ms; with mLngLastTime reset to 0 the difference is far
				// larger, so the first attempt connects at once.
				if ((nowTime - mLngLastTime) > 2 * 60 * 1000) {
					LYLog.i(TAG, "reconnect==================3");
					mLngLastTime = Calendar.getInstance().getTime().getTime();
					connection.connect();
					if (connection.isConnected()) {
						LYLog.i(TAG, "reconnect==================4==" + connection.isAuthenticated());
						Presence presence = new Presence(Presence.Type.available);
						// An available presence tells the server this user is online again after
						// the reconnect.
						connection.sendPacket(presence);
						sendInentAndPre(true);
					}
					ConnectFinish = true;
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (XMPPException ex) {
			mLngLastTime = Calendar.getInstance().getTime().getTime();
		}
		}
	}

	private void sendInentAndPre(boolean isSuccess) {
		// Mode 0 is MODE_PRIVATE; any reader of "is_online" must open the same "eim_login_set"
		// file.
		SharedPreferences preference = getSharedPreferences("eim_login_set", 0);
		preference.edit().putBoolean("is_online", isSuccess).commit();

		Intent sendIntent = new Intent();
		sendIntent.setAction("action_reconnect_state");
		sendIntent.putExtra("reconnect_state", isSuccess);
		// A global broadcast rather than a local one, so receivers register for
		// "action_reconnect_state" through a Context.
		sendBroadcast(sendIntent);
	}
}
