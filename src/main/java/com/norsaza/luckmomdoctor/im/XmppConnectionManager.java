/*
 * Holds one process-wide XMPP connection. init builds a connection with TLS disabled, SASL on,
 * Smack's automatic reconnection off and presence sent at login, but returns the existing
 * connection while it is connected. getConnection builds one on first use. The instance methods
 * are synchronized on the manager.
 */
package com.norsaza.luckmomdoctor.im;

import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.net.RequireType;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP连接管理：聊天服务器的地址、端口和服务名取自RequireType
 */
public class XmppConnectionManager {
	private static XmppConnectionManager xmppConnectionManager;
	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 初始化连接（登录信息由LoginTask使用）
	 */
	public synchronized XMPPConnection init(LoginConfig loginConfig) {
		// A disconnected connection is replaced by a new object. Listeners registered on the old
		// object stay on it.
		if (connection != null && connection.isConnected()) {
			return connection;
		}
		ConnectionConfiguration lConfig = new ConnectionConfiguration(RequireType.XMPP_HOST, RequireType.XMPP_PORT,
				RequireType.XMPP_SERVICE_NAME);
		lConfig.setSecurityMode(SecurityMode.disabled);
		lConfig.setSASLAuthenticationEnabled(true);
		lConfig.setReconnectionAllowed(false);
		lConfig.setSendPresence(true);
		connection = new XMPPConnection(lConfig);
		return connection;
	}

	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			init(null);
		}
		return connection;
	}

	public synchronized void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
