package com.norsaza.luckmomdoctor.db;

import android.content.Context;

import com.norsaza.luckmomdoctor.application.LMApplication;

/**
 * 聊天通知（表im_notice），和通知在同一个用户数据库里
 */
public class NoticeManager {
	private static NoticeManager mNoticeManager;
	private SQLite mSqlite;
	private int mIntUid;

	private NoticeManager(Context context, int uid) {
		mIntUid = uid;
		mSqlite = new SQLite(context.getApplicationContext(), "xflyDocSQLite" + uid + ".db", null,
				UserSqlManager.intDbVersion);
	}

	public static synchronized NoticeManager getInstance(Context context) {
		int lIntUid = LMApplication.getInstance().getLoginUid();
		if (mNoticeManager == null || mNoticeManager.mIntUid != lIntUid) {
			mNoticeManager = new NoticeManager(context, lIntUid);
		}
		return mNoticeManager;
	}

	/**
	 * 修改来自某人的通知的状态（0:已读）
	 */
	public void updateStatusByFrom(String from, int status) {
		mSqlite.getWritableDatabase().execSQL("update im_notice set status=? where notice_from=?",
				new Object[] { status, from });
	}
}
