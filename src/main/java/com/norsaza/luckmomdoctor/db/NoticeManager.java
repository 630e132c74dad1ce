/*
 * Stores chat and system notices in the im_notice table of a per-user SQLite database, and marks
 * them read by sender. getInstance keeps one shared instance, so notices always go to the database
 * file named with the current login uid.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.IMMessage;

/**
 * 聊天通知（表im_notice），和通知在同一个用户数据库里
 */
public class NoticeManager {
	private static NoticeManager mNoticeManager;
	private SQLite mSqlite;
	private int mIntUid;
	/** 打开数据库时的应用 */
	private Context mContext;

	private NoticeManager(Context context, int uid) {
		mIntUid = uid;
		mContext = context.getApplicationContext();
		mSqlite = new SQLite(mContext, "xflyDocSQLite" + uid + ".db", null,
				UserSqlManager.intDbVersion);
	}

	public static synchronized NoticeManager getInstance(Context context) {
		int lIntUid = LMApplication.getInstance().getLoginUid();
		// Rebuild when the logged-in uid or the application context changes. For example, after
		// uid 5 logs out and uid 8 logs in, the next call opens the database for uid 8.
		if (mNoticeManager == null || mNoticeManager.mIntUid != lIntUid || mNoticeManager.mContext != context.getApplicationContext()) {
			mNoticeManager = new NoticeManager(context, lIntUid);
		}
		return mNoticeManager;
	}

	/**
	 * 修改来自某人的通知的状态（0:已读）
	 */
	public void updateStatusByFrom(String from, int status) {
		// Changes every notice from that sender at once. Passing 0 marks them all read.
		mSqlite.getWritableDatabase().execSQL("update im_notice set status=? where notice_from=?",
				new Object[] { status, from });
	}

	/**
	 * 保存一条未读通知（status 1）：聊天消息（type 1）或系统消息（type 2）
	 */
	public void saveNotice(IMMessage msg) {
		// The type column is 2 when isSystem is 1, and 1 in every other case. Status is always
		// saved as 1, which means unread.
		mSqlite.getWritableDatabase().execSQL(
				"insert into im_notice(type, content, notice_from, notice_time, thread_id, status) values(?,?,?,?,?,?)",
				new Object[] { msg.getIsSystem() == 1 ? 2 : 1, msg.getContent(), msg.getFromSubJid(), msg.getTime(),
						msg.getThread_id(), 1 });
	}
}
