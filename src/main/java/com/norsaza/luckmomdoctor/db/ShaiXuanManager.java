/*
 * Stores and reads search keywords in the search_history table through a DBManager handle obtained
 * under the name "db_shaixuan_name". getInstance creates the shared instance on its first call,
 * and that call sets the static handle. addMessage writes through SQLiteTemplate, while
 * selectMessage runs SQL supplied by the caller and collects the second column of each row.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShaiXuanManager {
	private static DBManager mDbManager = null;
	private static ShaiXuanManager mInstance = null;
	
	private ShaiXuanManager(Context context) {
		mDbManager = DBManager.getInstance(context, "db_shaixuan_name");
	}
	
	public static ShaiXuanManager getInstance(Context ctx) {
		if(mInstance == null) {
			mInstance = new ShaiXuanManager(ctx);
		}
		return mInstance;
	}

	/**
	 * REPLACE means that, under a UNIQUE search_values column, repeating a keyword swaps the old
	 * row instead of failing. A null argument is written as the text null inside quotes.
	 */
	public void addMessage(String str) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mDbManager, false);
		// single quotes are doubled so the keyword stays inside the SQL string literal
		st.execSQL("replace into search_history (search_values) values ('"+(str == null ? null : str.replace("'", "''"))+"')");
	}

	/**
	 * The query must put the keyword at column index 1, with id at index 0 as in search_history.
	 * The cursor and database are closed before the list is returned.
	 */
	public List<String> selectMessage(String sql) {
		SQLiteDatabase db = mDbManager.openDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return list;
	}

}
