/*
 * Runs one SQL statement on a database opened from DBManager, wrapped in a transaction when asked,
 * and closes the database afterwards. Each getInstance call makes a new template, so instances
 * share nothing.
 */
package com.norsaza.luckmomdoctor.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 在 DBManager 的数据库上执行一条SQL，执行完关闭连接；isTransaction 为true时在事务中执行
 */
public class SQLiteTemplate {
	private DBManager mDBManager;
	private boolean mIsTransaction;

	private SQLiteTemplate(DBManager dbManager, boolean isTransaction) {
		mDBManager = dbManager;
		mIsTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dbManager, boolean isTransaction) {
		return new SQLiteTemplate(dbManager, isTransaction);
	}

	public void execSQL(String sql) {
		SQLiteDatabase lDb = mDBManager.openDatabase();
		try {
			if (mIsTransaction) {
				lDb.beginTransaction();
			}
			lDb.execSQL(sql);
			if (mIsTransaction) {
				lDb.setTransactionSuccessful();
			}
		} finally {
			// If execSQL threw, endTransaction runs without setTransactionSuccessful and rolls the
			// statement back. The database is closed in both cases.
			if (mIsTransaction) {
				lDb.endTransaction();
			}
			lDb.close();
		}
	}
}
