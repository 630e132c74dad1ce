/*
 * Base chat screen that binds one XMPP peer and one thread id to an in-memory list of messages,
 * which subclasses draw through refreshMessage. onCreate reads the "to" and "thread_id" extras,
 * opens a Smack Chat on the shared connection, loads and sorts the first stored page for the
 * thread, and listens for local "roster.newmessage" broadcasts. Outgoing text goes through
 * sendMessage into saveMessage, which appends to the pool, persists the message, updates the
 * talking_list row and refreshes. Incoming broadcasts for the same thread are appended and
 * refreshed the same way. mChat and mListMsgPool are set only when the intent carries a "to"
 * extra.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.db.ChatItemManager;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.db.NoticeManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.IMChatService;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public abstract class AChatActivity extends BaseActivity {

    protected String mStrTo;
    public int mIntApplyId;
    /**
     * Column name handed to MessageManager.updateIsUnreadAudio when a resent message's failed flag
     * is cleared.
     */
    private static final String ISSENDFAILED = "IsSendFailed";
    private Chat mChat = null;
    private List<IMMessage> mListMsgPool = null;
    /**
     * Page size for the initial history load; with page 1 this loads up to 20 messages for the
     * thread.
     */
    private static int mIntPageSize = 20;

    private static final String TAG="AChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStrTo = getIntent().getStringExtra("to");
        // Without a "thread_id" extra the thread id falls back to 45; it filters history, tags
        // outgoing packets and selects which broadcasts apply.
        mIntApplyId = getIntent().getIntExtra("thread_id",45);

        LYLog.d(TAG, "thread_id======>" + mIntApplyId);
        if (mStrTo != null) {
            XmppConnectionManager mgr = XmppConnectionManager.getInstance();
            XMPPConnection connection = mgr.getConnection();
            mChat = connection.getChatManager().createChat(mStrTo, null);

            mListMsgPool = new ArrayList<IMMessage>();
            mListMsgPool = MessageManager.getInstance(mApplication).getMessageListByThreadId(mIntApplyId, 1, mIntPageSize);
            if (mListMsgPool != null && mListMsgPool.size() > 0) {
                // Sorts by IMMessage's own compareTo ordering, since the stored page is not
                // assumed to be in display order.
                Collections.sort(mListMsgPool);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("roster.newmessage");
            // Registered only when a peer is known, so broadcasts never reach a screen that has no
            // message pool.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mStrTo != null) {
            // Runs on every resume, setting status 0 on all notices from this peer while the chat
            // is visible.
            NoticeManager.getInstance(mApplication).updateStatusByFrom(mStrTo, 0);
        }
    }

    protected List<IMMessage> getMessages() {
        return mListMsgPool;
    }

    /**
     * Sends only when the network type is positive and the XMPP connection is live; otherwise the
     * text is stored with failed flag 1 and the network prompt is shown.
     */
    public void sendMessage(String messageContent){
        if(LMApplication.getInstance().getNetworkType() > 0 && XmppConnectionManager.getInstance().getConnection().isConnected()){
            String time = DateUtils.getNowTime();
            Message message = new Message();
            message.setProperty("immessage.time", time);
            message.setBody(messageContent);
            // The thread id travels as a packet property so the receiver can route the message to
            // the matching thread.
            message.setProperty(IMChatService.THREAD_ID, mIntApplyId);
            try {
                if (mChat != null) {
                    mChat.sendMessage(message);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
                saveMessage(messageContent , 1);
                // Returns after saving with flag 1 so the flag-0 save below does not add a second
                // copy.
                return;
            }
            saveMessage(messageContent , 0);
        }else{
            saveMessage(messageContent , 1);
            showNetwork();
        }
    }

    /**
     * Resends an existing pool entry at the given index instead of creating a new one. It checks
     * only the network type, not the connection. On XMPPException it returns with pool and
     * database unchanged. On success, a message flagged as failed is cleared to 0 in the pool and
     * the database, then redrawn.
     */
    public void sendMessage(IMMessage imMessage ,int position){
        if(LMApplication.getInstance().getNetworkType() > 0){
            String time = DateUtils.getNowTime();
            Message message = new Message();
            message.setProperty("immessage.time", time);
            message.setBody(imMessage.getContent());
            message.setProperty(IMChatService.THREAD_ID, mIntApplyId);
            try {
                if (mChat != null) {
                    mChat.sendMessage(message);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
                return;
            }
            if(imMessage.getIsSendFailed() == 1){
                imMessage.setIsUnreadAudio(0);
                imMessage.setIsSendFailed(0);
                mListMsgPool.set(position, imMessage);
                MessageManager.getInstance(this).updateIsUnreadAudio(
                        String.valueOf(imMessage.get_id()), 0, ISSENDFAILED);
                refreshMessage(mListMsgPool);
            }
        }else{
            showNetwork();
        }
    }

    /**
     * isSendFailed is 0 for a delivered message and 1 for one shown as failed. The message is
     * added to the pool and saved before the list is redrawn, then the chat list row for this
     * thread gets the new time and last text.
     */
    protected void saveMessage(String messageContent,int isSendFailed){
        String time = DateUtils.getNowTime();
        IMMessage newMessage = new IMMessage();
        newMessage.setMsgType(1);
        newMessage.setFromSubJid(mChat.getParticipant());
        newMessage.setContent(messageContent);
        newMessage.setTime(time);
        newMessage.setThread_id(mIntApplyId);
        newMessage.setIsSendFailed(isSendFailed);
        newMessage.setIsSystem(0);
        newMessage.setIsUnreadAudio(0);
        mListMsgPool.add(newMessage);
        MessageManager.getInstance(mApplication).saveIMMessage(newMessage);
        refreshMessage(mListMsgPool);

        ChatItemManager.getInstance(this).execSql(
                "update talking_list set message_add_time=?,last_message=? where apply_id=?",
                new Object[] { DateUtils.dateToUnixTimestamp() / 1000L, messageContent,
                        newMessage.getThread_id() });
    }

    protected abstract void refreshMessage(List<IMMessage> list);

    /**
     * Accepts only messages whose thread id equals this screen's. For those it first deletes type
     * 10 and type 1 UserSqlManager entries for the thread, then appends and redraws.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.newmessage".equals(action)) {
                IMMessage newMessage = intent.getParcelableExtra("immessage.key");
                if (newMessage != null) {
                    if (mIntApplyId == newMessage.getThread_id()){
                        UserSqlManager.getInstance().deleteType(10,mIntApplyId);
                        UserSqlManager.getInstance().deleteType(1,mIntApplyId);

                        mListMsgPool.add(newMessage);
                        refreshMessage(mListMsgPool);
                    }
                }
            }
        }
    };

    protected abstract void receiveNewMessage(IMMessage item);

    /**
     * True only when the network type is non-zero, the roster exists and the peer's presence type
     * is available; any failed step leaves the result false.
     */
    public boolean friendOnLine(){
        boolean blnResult = false;
        int networkType = LMApplication.getInstance().getNetworkType();
        if (networkType != 0) {
            Roster roster = XmppConnectionManager.getInstance().getConnection().getRoster();
            if (roster != null) {
                Presence presence = roster.getPresence(mStrTo);
                if(presence != null){
                    if (presence.getType().equals(Presence.Type.available)) {
                        blnResult = true;
                    }
                }
            }
        }
        return blnResult;
    }
}
