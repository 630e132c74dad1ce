/*
 * Runs SQL against the database obtained from DBManager under "db_shaixuan_name" and maps chat
 * rows into UserChatBean objects. getInstance creates the shared instance on its first call, and
 * the constructor sets the static handle used by every method. Each method opens the database,
 * runs one statement and closes it before returning, so no connection outlives a call.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaza.luckmomdoctor.bean.UserChatBean;

import java.util.ArrayList;
import java.util.List;

public class ChatItemManager {
	private static DBManager mDbManager = null;
	private static ChatItemManager mChatItmeManager = null;
	
	private ChatItemManager(Context context) {
		mDbManager = DBManager.getInstance(context, "db_shaixuan_name");
	}
	
	public static ChatItemManager getInstance(Context ctx) {
		if(mChatItmeManager == null) {
			mChatItmeManager = new ChatItemManager(ctx);
		}
		return mChatItmeManager;
	}
	
	public void execSql(String sql) {
		SQLiteDatabase db = mDbManager.openDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Same as the single-argument form, but obj supplies the values for the ? markers in the
	 * statement, in order.
	 */
	public void execSql(String sql, Object[] obj) {
		SQLiteDatabase db = mDbManager.openDatabase();
		db.execSQL(sql, obj);
		db.close();
	}
	
	/**
	 * The query must return at least 18 columns in this order, and the int and string reads line
	 * up with talking_list as created in SQLite.onCreate. Columns 0 to 14 fill the first fifteen
	 * constructor arguments, four fixed values (0.0f, 0, empty string, 0) fill the next four, and
	 * columns 15 to 17 fill the last three. An empty result gives an empty list.
	 */
	public List<UserChatBean> selectChatItem(String sql) {
		SQLiteDatabase db = mDbManager.openDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<UserChatBean> list = new ArrayList<UserChatBean>();
		while (cursor.moveToNext()) {
			UserChatBean chatBean = new UserChatBean(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), 
					cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7), 
					cursor.getString(8), cursor.getInt(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), 
					cursor.getInt(13), cursor.getInt(14), 0.0f,0,"",0, cursor.getInt(15), cursor.getInt(16), cursor.getString(17));
			list.add(chatBean);
		}
		cursor.close();
		db.close();
		return list;
	}
}
