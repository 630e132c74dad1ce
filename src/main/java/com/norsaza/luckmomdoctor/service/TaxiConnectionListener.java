/*
 * Reacts to XMPP connection drops by scheduling a delayed reconnect and re-login on a Timer,
 * unless the drop was a login conflict, in which case it sends a local "again_login" broadcast
 * instead. The timetask reads the credentials at run time, connects the shared connection from
 * XmppConnectionManager, logs in and sends an available presence. On failure it reschedules itself
 * on the same timer after the same interval, so attempts repeat until one succeeds or the
 * credentials are missing. The remaining callbacks only log or do nothing.
 */
package com.norsaza.luckmomdoctor.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Xmpp连接监听
 *
 */
public class TaxiConnectionListener implements ConnectionListener{

    private static final String TAG = "TaxiConnectionListener";
    // 用户名
    private String mStrUserName;
    // 密码
    private String mStrPassword;

    // 重连计时器
    private Timer mReconnectTimer;
    // 重连间隔
    private int mIntReconnectInterval = 2000;

    public void connectionClosed() {               //连接关闭
        LYLog.i(TAG, "连接关闭");
    }

    /**
     * Synchronized so that two error reports arriving together cannot interleave the cancel and
     * replace steps on mReconnectTimer.
     */
    public synchronized void connectionClosedOnError(Exception e) {    //连接关闭异常
        LYLog.i(TAG, "连接关闭异常");

        // This is an exact match on the message. Any other message, or a null message
        // (equals(null) is false), takes the reconnect path.
        boolean bLoginConflict = "stream:error (conflict)".equals(e.getMessage());
        if (!bLoginConflict) {
            // Connection重连之前要先断开
            XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            // The timetask later reconnects this same connection object, not a new one.
            connection.disconnect();

            // Smack's reader and writer may both report one drop: only the last reconnect stays
            if (mReconnectTimer != null) {
                mReconnectTimer.cancel();
            }
            // A new Timer is needed because a cancelled Timer rejects any further schedule call.
            mReconnectTimer = new Timer();
            mReconnectTimer.schedule(new timetask(), mIntReconnectInterval);          //延迟时间后执行一次timetask()中的run方法
        } else {
            // 账号在别处登录：通知界面弹出重新登录的对话框
            LocalBroadcastManager.getInstance(LMApplication.getInstance()).sendBroadcast(new Intent("again_login"));
        }
    }

    public void reconnectingIn(int arg0) {
    }

    public void reconnectionFailed(Exception arg0) {
    }

    public void reconnectionSuccessful() {
    }

    //定时器类
    class timetask extends TimerTask {

        @Override
        public void run() {
            // The credentials are re-read on every attempt. If either is null, nothing is
            // rescheduled and the retry chain stops.
            mStrUserName = LMApplication.getInstance().getLoginConfig().getUsername();
            mStrPassword = LMApplication.getInstance().getLoginConfig().getPassword();
            if (mStrUserName == null || mStrPassword == null) {
                //未登陆
            } else {
                XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                try {
                    connection.connect();
                    if (connection.isConnected()) {       //创建连接成功
                        // Create a presence packet
                        Presence presence = new Presence(Presence.Type.available);
                        // If login throws an XMPPException, the catch below schedules another
                        // attempt.
                        connection.login(mStrUserName, mStrPassword);   //登录
                        connection.sendPacket(presence);                    //发送在线状态数据包
                        LYLog.i(TAG, "登录成功");
                    } else {
                        LYLog.i(TAG, "重新登录");
                        // Reuses the current timer, so a later connectionClosedOnError can still
                        // cancel this pending retry.
                        mReconnectTimer.schedule(new timetask(), mIntReconnectInterval);
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                    LYLog.i(TAG, "重新登录");
                    // An XMPPException from connect or login lands here and retries after the same
                    // 2-second interval.
                    mReconnectTimer.schedule(new timetask(), mIntReconnectInterval);
                }
            }
        }
    }

}
