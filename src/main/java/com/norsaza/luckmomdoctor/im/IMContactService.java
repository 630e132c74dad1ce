package com.norsaza.luckmomdoctor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norsaza.luckmomdoctor.widget.LYLog;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人服务：对方请求订阅医生的在线状态时（连接自动同意），医生也订阅对方，这样聊天时能知道对方是否在线
 */
public class IMContactService extends Service {
	private static final String TAG = "IMContactService";

	private XMPPConnection mConnection;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Connection.addConnectionCreationListener(mConnectionCreated);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		listen(XmppConnectionManager.getInstance().getConnection());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Connection.removeConnectionCreationListener(mConnectionCreated);
		if (mConnection != null) {
			mConnection.removePacketListener(mSubscribeListener);
		}
		super.onDestroy();
	}

	/** 挂到当前的连接上（重新登录时连接对象可能已换） */
	private void listen(XMPPConnection connection) {
		if (mConnection != null) {
			mConnection.removePacketListener(mSubscribeListener);
		}
		mConnection = connection;
		mConnection.addPacketListener(mSubscribeListener, new PacketTypeFilter(Presence.class));
	}

	/** 连接断开后再连上时，连接已清掉所有收包监听，重新挂上 */
	private ConnectionCreationListener mConnectionCreated = new ConnectionCreationListener() {

		@Override
		public void connectionCreated(Connection connection) {
			if (connection == XmppConnectionManager.getInstance().getConnection()) {
				listen((XMPPConnection) connection);
			}
		}
	};

	private PacketListener mSubscribeListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Presence lPresence = (Presence) packet;
			if (lPresence.getType() != Presence.Type.subscribe) {
				return;
			}
			String lJid = StringUtils.parseBareAddress(lPresence.getFrom());
			Roster lRoster = mConnection.getRoster();
			if (lRoster.getEntry(lJid) == null) {
				try {
					lRoster.createEntry(lJid, StringUtils.parseName(lJid), null);
				} catch (XMPPException e) {
					LYLog.e(TAG, "添加联系人失败:" + e);
				}
			}
		}
	};
}
