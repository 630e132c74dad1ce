/*
 * Handles incoming one-to-one chat messages. Each message becomes an IMMessage, which is saved to
 * the message history, the chat notice table and the talking list, and added as a new-message
 * reminder in the user notice table. The UI is then told through local broadcasts.
 * PacketListenerService attaches this listener to the connection.
 */
package com.norsaza.luckmomdoctor.im;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.db.ChatItemManager;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.db.NoticeManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天消息服务：收到单聊消息后存入本地（im_msg_his），记下未读提醒，并发送 "roster.newmessage" 广播
 */
public class IMChatService extends PacketListenerService {
	private static final String TAG = "IMChatService";
	/** 消息里携带咨询单号（thread_id）的属性名 */
	public static final String THREAD_ID = "thread_id";
	/** 新消息的未读提醒类型（lm_notice.notice_type，other_id 为咨询单号） */
	private static final int NOTICE_NEW_MESSAGE = 10;

	@Override
	PacketFilter filter() {
		// Only chat-type messages arrive here. Other message types are left to IMSystemMsgService.
		return new MessageTypeFilter(Message.Type.chat);
	}

	@Override
	public void processPacket(Packet packet) {
		Message lMessage = (Message) packet;
		// A chat packet without a body is dropped before anything is stored or broadcast.
		if (lMessage.getBody() == null) {
			return;
		}
		Object lTime = lMessage.getProperty("immessage.time");
		Object lThread = lMessage.getProperty(THREAD_ID);
		IMMessage lImMessage = new IMMessage();
		lImMessage.setMsgType(0);
		lImMessage.setFromSubJid(StringUtils.parseBareAddress(lMessage.getFrom()));
		lImMessage.setContent(lMessage.getBody());
		// Uses the sender's time property when present, otherwise the local time.
		lImMessage.setTime(lTime == null ? DateUtils.getNowTime() : lTime.toString());
		// The consult id is taken only when the property is an Integer. Otherwise it is 0, and the
		// talking_list update below then targets apply_id 0.
		lImMessage.setThread_id(lThread instanceof Integer ? (Integer) lThread : 0);
		lImMessage.setIsSendFailed(0);
		lImMessage.setIsSystem(0);
		// A body containing the voice marker is flagged as unread audio (1); any other body is
		// flagged 0.
		lImMessage.setIsUnreadAudio(lMessage.getBody().contains("<voice_YY>") ? 1 : 0);
		LYLog.i(TAG, "收到消息 thread_id=" + lImMessage.getThread_id() + " from=" + lImMessage.getFromSubJid());

		// All three stores are written before the broadcasts, so receivers that read the database
		// see the new message. If no talking_list row matches the consult id, the update changes
		// nothing.
		MessageManager.getInstance(IMChatService.this).saveIMMessage(lImMessage);
		NoticeManager.getInstance(IMChatService.this).saveNotice(lImMessage);
		ChatItemManager.getInstance(IMChatService.this).execSql(
				"update talking_list set message_add_time=?,last_message=? where apply_id=?",
				new Object[] { DateUtils.dateToUnixTimestamp() / 1000L, lImMessage.getContent(),
						lImMessage.getThread_id() });
		UserSQLBean lNotice = new UserSQLBean(0, 1, 1);
		lNotice.setNotice_type(NOTICE_NEW_MESSAGE);
		lNotice.setOther_id(lImMessage.getThread_id());
		lNotice.setNotice_content(lImMessage.getContent());
		UserSqlManager.getInstance().add(lNotice);

		// Two broadcasts are sent. The first carries the message under "immessage.key"; the
		// second, "refresh", has no extras.
		LocalBroadcastManager lBroadcast = LocalBroadcastManager.getInstance(IMChatService.this);
		Intent lIntent = new Intent("roster.newmessage");
		lIntent.putExtra("immessage.key", lImMessage);
		lBroadcast.sendBroadcast(lIntent);
		lBroadcast.sendBroadcast(new Intent("refresh"));
	}
}
