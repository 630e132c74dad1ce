/*
 * Creates a chat account on the shared connection in the background, using LoginConfig's username
 * and password. It returns true on success and false on any exception, which is logged. The
 * constructor that takes a Context ignores it.
 */
package com.norsaza.luckmomdoctor.im;

import android.content.Context;
import android.os.AsyncTask;

import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.widget.LYLog;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 注册聊天账号（带内注册），账号和密码取自LoginConfig
 */
public class RegisterTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "RegisterTask";
	private LoginConfig mLoginConfig;

	public RegisterTask(LoginConfig loginConfig) {
		mLoginConfig = loginConfig;
	}

	public RegisterTask(Context context, LoginConfig loginConfig) {
		this(loginConfig);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XMPPConnection lConnection = XmppConnectionManager.getInstance().getConnection();
		try {
			// 已登录的连接上注册会改成修改当前账号，先断开重连
			if (lConnection.isAuthenticated()) {
				lConnection.disconnect();
			}
			if (!lConnection.isConnected()) {
				lConnection.connect();
			}
			// By this point the connection is connected but not logged in. Any failure here,
			// including the server refusing the account, goes to the catch and returns false.
			lConnection.getAccountManager().createAccount(mLoginConfig.getUsername(), mLoginConfig.getPassword());
			return true;
		} catch (Exception e) {
			LYLog.e(TAG, "聊天账号注册失败:" + e);
			return false;
		}
	}
}
