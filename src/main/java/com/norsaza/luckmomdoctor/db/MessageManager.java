/*
 * Stores and reads chat messages for the logged-in doctor in a database file named after the uid.
 * getInstance rebuilds the single cached manager whenever the login uid or the application context
 * changes, so each account reads only its own history. Writes go through saveIMMessage and
 * updateIsUnreadAudio. Reads either page through a thread newest first or fetch only its latest
 * message. Every query closes its cursor before returning.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ChartHisBean;
import com.norsaza.luckmomdoctor.bean.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录（表im_msg_his），和通知在同一个用户数据库里
 */
public class MessageManager {
	/**
	 * The shared instance; it is replaced, not cleared, when the uid changes.
	 */
	private static MessageManager mMessageManager;
	private SQLite mSqlite;
	/** 打开数据库时登录的用户 */
	private int mIntUid;
	/** 打开数据库时的应用 */
	private Context mContext;

	private MessageManager(Context context, int uid) {
		mIntUid = uid;
		mContext = context.getApplicationContext();
		// A uid of 0, meaning no login info, gives xflyDocSQLite0.db, and doctor 42 gives
		// xflyDocSQLite42.db.
		mSqlite = new SQLite(mContext, "xflyDocSQLite" + uid + ".db", null,
				UserSqlManager.intDbVersion);
	}

	public static synchronized MessageManager getInstance(Context context) {
		int lIntUid = LMApplication.getInstance().getLoginUid();
		// Application contexts are compared by reference, so a new manager is built only when the
		// uid or the application object differs.
		if (mMessageManager == null || mMessageManager.mIntUid != lIntUid || mMessageManager.mContext != context.getApplicationContext()) {
			mMessageManager = new MessageManager(context, lIntUid);
		}
		return mMessageManager;
	}

	public void saveIMMessage(IMMessage msg) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// The column list order must match the order of the values in the array below.
		db.execSQL("insert into im_msg_his(content, msg_from, msg_time, msg_type, thread_id, isSendFailed, isSystem, isUnreadAudio) values(?,?,?,?,?,?,?,?)",
				new Object[] { msg.getContent(), msg.getFromSubJid(), msg.getTime(), msg.getMsgType(),
						msg.getThread_id(), msg.getIsSendFailed(), msg.getIsSystem(), msg.getIsUnreadAudio() });
		// 记下行号，之后按 _id 修改这条消息（重发、语音已读）
		Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
		// last_insert_rowid is per connection, so it must run on this same db right after the
		// insert. If no row comes back, _id is left unchanged.
		if (cursor.moveToFirst()) {
			msg.set_id(cursor.getInt(0));
		}
		cursor.close();
	}

	/**
	 * 一次咨询的聊天记录，从最新的开始分页
	 */
	public List<IMMessage> getMessageListByThreadId(int threadId, int pageNo, int pageSize) {
		List<IMMessage> lList = new ArrayList<IMMessage>();
		Cursor cursor = mSqlite.getReadableDatabase().rawQuery(
				"select _id, content, msg_from, msg_time, msg_type, thread_id, isSendFailed, isSystem, isUnreadAudio from im_msg_his where thread_id=? order by _id desc limit ? offset ?",
				new String[] { String.valueOf(threadId), String.valueOf(pageSize), String.valueOf((pageNo - 1) * pageSize) });
		// The column indexes follow the select list, so changing the select means changing these
		// getters too.
		while (cursor.moveToNext()) {
			IMMessage msg = new IMMessage();
			msg.set_id(cursor.getInt(0));
			msg.setContent(cursor.getString(1));
			msg.setFromSubJid(cursor.getString(2));
			msg.setTime(cursor.getString(3));
			msg.setMsgType(cursor.getInt(4));
			msg.setThread_id(cursor.getInt(5));
			msg.setIsSendFailed(cursor.getInt(6));
			msg.setIsSystem(cursor.getInt(7));
			msg.setIsUnreadAudio(cursor.getInt(8));
			lList.add(msg);
		}
		cursor.close();
		return lList;
	}

	/**
	 * 修改一条消息的标记列（isSendFailed、isUnreadAudio）
	 */
	public void updateIsUnreadAudio(String id, int value, String column) {
		// column is written into the statement text and must name one of the flag columns; value
		// and id are bound.
		mSqlite.getWritableDatabase().execSQL("update im_msg_his set " + column + "=? where _id=?",
				new Object[] { value, id });
	}

	/**
	 * 一次咨询最近的一条聊天记录，没有时为null
	 */
	public ChartHisBean getRecentMsgToThread(int threadId) {
		// Latest means the highest _id, that is the last inserted row, which is not necessarily
		// the largest msg_time.
		Cursor cursor = mSqlite.getReadableDatabase().rawQuery(
				"select content, msg_time from im_msg_his where thread_id=? order by _id desc limit 1",
				new String[] { String.valueOf(threadId) });
		// A thread with no messages gives null, which callers must handle.
		ChartHisBean bean = cursor.moveToFirst() ? new ChartHisBean(cursor.getString(0)) : null;
		if (bean != null) {
			bean.setNoticeTime(cursor.getString(1));
		}
		cursor.close();
		return bean;
	}
}
