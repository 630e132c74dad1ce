/*
 * Stores messages sent by the server itself as system notices in im_notice. The filter accepts
 * every Message packet. processPacket then keeps only non-chat messages that have a body and come
 * from an address with no user part.
 */
package com.norsaza.luckmomdoctor.im;

import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.db.NoticeManager;
import com.norsaza.luckmomdoctor.utils.DateUtils;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 系统消息服务：聊天服务器本身（无用户名的地址）发来的通知消息存为系统提醒（im_notice）
 */
public class IMSystemMsgService extends PacketListenerService {

	@Override
	PacketFilter filter() {
		return new PacketTypeFilter(Message.class);
	}

	@Override
	public void processPacket(Packet packet) {
		Message lMessage = (Message) packet;
		// For example, a sender of "host" gives an empty parseName and the message is stored. A
		// sender of "user@host" gives "user" and the message is skipped.
		if (lMessage.getBody() == null || lMessage.getType() == Message.Type.chat
				|| lMessage.getFrom() == null || StringUtils.parseName(lMessage.getFrom()).length() > 0) {
			return;
		}
		IMMessage lImMessage = new IMMessage();
		lImMessage.setMsgType(0);
		lImMessage.setFromSubJid(lMessage.getFrom());
		lImMessage.setContent(lMessage.getBody());
		lImMessage.setTime(DateUtils.getNowTime());
		// isSystem 1 makes saveNotice write type 2. The thread id is never set here.
		lImMessage.setIsSystem(1);
		NoticeManager.getInstance(IMSystemMsgService.this).saveNotice(lImMessage);
	}
}
