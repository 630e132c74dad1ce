/*
 * When someone asks to subscribe to this account's presence, adds them to the roster if they are
 * absent. In Smack this also sends a subscribe request back, so both sides see each other's
 * status. Every other presence type is ignored.
 */
package com.norsaza.luckmomdoctor.im;

import com.norsaza.luckmomdoctor.widget.LYLog;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人服务：对方请求订阅医生的在线状态时（连接自动同意），医生也订阅对方，这样聊天时能知道对方是否在线
 */
public class IMContactService extends PacketListenerService {
	private static final String TAG = "IMContactService";

	@Override
	PacketFilter filter() {
		return new PacketTypeFilter(Presence.class);
	}

	@Override
	public void processPacket(Packet packet) {
		Presence lPresence = (Presence) packet;
		if (lPresence.getType() != Presence.Type.subscribe) {
			return;
		}
		String lJid = StringUtils.parseBareAddress(lPresence.getFrom());
		Roster lRoster = mConnection.getRoster();
		// A JID already in the roster is skipped. A failure is only logged, so a later request
		// tries again.
		if (lRoster.getEntry(lJid) == null) {
			try {
				lRoster.createEntry(lJid, StringUtils.parseName(lJid), null);
			} catch (XMPPException e) {
				LYLog.e(TAG, "添加联系人失败:" + e);
			}
		}
	}
}
