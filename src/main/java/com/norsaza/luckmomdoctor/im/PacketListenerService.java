/*
 * Base class for services that receive packets. On every start command, the service attaches
 * itself to the current shared connection with the subclass's filter. It attaches again whenever a
 * newly created connection is the shared one. onDestroy removes both the creation listener and the
 * packet listener. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.norsaza.luckmomdoctor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;

/**
 * 收包服务的共同部分：启动时把自己（收包监听）挂到当前的连接上，重新连接后再挂上，停止时取下；子类给出要收的包和怎么处理
 */
abstract class PacketListenerService extends Service implements PacketListener {

	/**
	 * The connection this service is registered on. It is null until the first start command.
	 */
	XMPPConnection mConnection;

	/** 要收的包 */
	abstract PacketFilter filter();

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
			mConnection.removePacketListener(this);
		}
		super.onDestroy();
	}

	/** 挂到当前的连接上（重新登录时连接对象可能已换） */
	private void listen(XMPPConnection connection) {
		// Removing the listener from the previous connection first keeps the service registered at
		// most once, even when onStartCommand runs again.
		if (mConnection != null) {
			mConnection.removePacketListener(this);
		}
		mConnection = connection;
		mConnection.addPacketListener(this, filter());
	}

	/** 连接断开后再连上时，连接已清掉所有收包监听，重新挂上 */
	private ConnectionCreationListener mConnectionCreated = new ConnectionCreationListener() {

		@Override
		public void connectionCreated(Connection connection) {
			// Connections other than the manager's current one are ignored.
			if (connection == XmppConnectionManager.getInstance().getConnection()) {
				listen((XMPPConnection) connection);
			}
		}
	};
}
