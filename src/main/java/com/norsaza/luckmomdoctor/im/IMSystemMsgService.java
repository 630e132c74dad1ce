package com.norsaza.luckmomdoctor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.db.NoticeManager;
import com.norsaza.luckmomdoctor.utils.DateUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 系统消息服务：聊天服务器本身（无用户名的地址）发来的通知消息存为系统提醒（im_notice）
 */
public class IMSystemMsgService extends Service {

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
			mConnection.removePacketListener(mSystemListener);
		}
		super.onDestroy();
	}

	/** 挂到当前的连接上（重新登录时连接对象可能已换） */
	private void listen(XMPPConnection connection) {
		if (mConnection != null) {
			mConnection.removePacketListener(mSystemListener);
		}
		mConnection = connection;
		mConnection.addPacketListener(mSystemListener, new PacketTypeFilter(Message.class));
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

	private PacketListener mSystemListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message lMessage = (Message) packet;
			if (lMessage.getBody() == null || lMessage.getType() == Message.Type.chat
					|| lMessage.getFrom() == null || StringUtils.parseName(lMessage.getFrom()).length() > 0) {
				return;
			}
			IMMessage lImMessage = new IMMessage();
			lImMessage.setMsgType(0);
			lImMessage.setFromSubJid(lMessage.getFrom());
			lImMessage.setContent(lMessage.getBody());
			lImMessage.setTime(DateUtils.getNowTime());
			lImMessage.setIsSystem(1);
			NoticeManager.getInstance(IMSystemMsgService.this).saveNotice(lImMessage);
		}
	};
}
