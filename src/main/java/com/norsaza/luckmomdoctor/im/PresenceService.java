/*
 * Sends "available" presence on each start command and "unavailable" when destroyed. Both are sent
 * only while the shared connection is connected and authenticated; otherwise nothing is sent.
 */
package com.norsaza.luckmomdoctor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 在线状态服务：启动时（登录后）发送在线，停止时（退出登录、退出程序）发送离线
 */
public class PresenceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		send(Presence.Type.available);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		send(Presence.Type.unavailable);
		super.onDestroy();
	}

	private void send(Presence.Type type) {
		XMPPConnection lConnection = XmppConnectionManager.getInstance().getConnection();
		if (lConnection.isConnected() && lConnection.isAuthenticated()) {
			lConnection.sendPacket(new Presence(type));
		}
	}
}
