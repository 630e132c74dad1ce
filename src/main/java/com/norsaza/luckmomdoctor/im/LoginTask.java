/*
 * Logs in to the chat server on the shared connection in the background. It connects if needed,
 * attaches a connection listener and logs in if not yet authenticated. Only on success does it
 * then start the packet, presence and reconnect services on the main thread. Any exception is
 * logged, returns false and starts nothing.
 */
package com.norsaza.luckmomdoctor.im;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.service.ReConnectService;
import com.norsaza.luckmomdoctor.service.TaxiConnectionListener;
import com.norsaza.luckmomdoctor.widget.LYLog;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 登录聊天服务器，成功后注册断线监听，并启动收消息的服务和断网重连服务
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "LoginTask";
	private Context mContext;
	private LoginConfig mLoginConfig;
	/**
	 * Static, so a later task can remove the listener that an earlier task added before adding its
	 * own.
	 */
	private static TaxiConnectionListener sConnectionListener;

	public LoginTask(Context context, LoginConfig loginConfig) {
		mContext = context.getApplicationContext();
		mLoginConfig = loginConfig;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XMPPConnection lConnection = XmppConnectionManager.getInstance().getConnection();
		try {
			// The listener is replaced only after a fresh connect. An already-connected connection
			// keeps the listener it has.
			if (!lConnection.isConnected()) {
				lConnection.connect();
				if (sConnectionListener != null) {
					lConnection.removeConnectionListener(sConnectionListener);
				}
				sConnectionListener = new TaxiConnectionListener();
				lConnection.addConnectionListener(sConnectionListener);
			}
			// Skipped when already authenticated, so running the task again does not log in a
			// second time.
			if (!lConnection.isAuthenticated()) {
				lConnection.login(mLoginConfig.getUsername(), mLoginConfig.getPassword());
			}
			return true;
		} catch (Exception e) {
			LYLog.e(TAG, "聊天登录失败:" + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// PresenceService sends "available" on start only when the connection is authenticated,
		// which is why the services start only after a successful login.
		if (result) {
			mContext.startService(new Intent(mContext, IMChatService.class));
			mContext.startService(new Intent(mContext, IMContactService.class));
			mContext.startService(new Intent(mContext, IMSystemMsgService.class));
			mContext.startService(new Intent(mContext, PresenceService.class));
			mContext.startService(new Intent(mContext, ReConnectService.class));
		}
	}
}
