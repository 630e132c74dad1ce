/*
 * Keeps one DBManager per database file name in a static map and hands out new read-write
 * connections to that file. getInstance is synchronized, so concurrent first calls for the same
 * name create only one manager.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 按数据库文件名管理数据库，表结构与 SQLite 相同（talking_list、back_tag、search_history…）。
 * 每次用 openDatabase 取得连接，用完后由调用者 close。
 */
public class DBManager {
	private static Map<String, DBManager> mManagers = new HashMap<String, DBManager>();
	private SQLite mSqlite;

	private DBManager(Context context, String dbName) {
		// Keeps the application context and takes the schema version from UserSqlManager. A later
		// getInstance for the same name with another context reuses this first manager.
		mSqlite = new SQLite(context.getApplicationContext(), dbName, null, UserSqlManager.intDbVersion);
	}

	public static synchronized DBManager getInstance(Context context, String dbName) {
		DBManager lManager = mManagers.get(dbName);
		if (lManager == null) {
			lManager = new DBManager(context, dbName);
			mManagers.put(dbName, lManager);
		}
		return lManager;
	}

	/**
	 * 打开数据库（可读写）：每次一个新连接（表结构由 SQLite 建好），调用者 close 时不影响其他调用者
	 */
	public SQLiteDatabase openDatabase() {
		// Getting the helper's writable database first ensures the file exists, then a separate
		// connection is opened on its path. Closing that connection leaves the helper's own
		// connection open.
		return SQLiteDatabase.openDatabase(mSqlite.getWritableDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
}
