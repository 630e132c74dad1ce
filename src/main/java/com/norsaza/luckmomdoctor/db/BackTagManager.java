/*
 * Stores and reads tag strings in the back_tag table through a DBManager handle obtained under the
 * name "db_shaixuan_name". getInstance builds one shared instance on its first call, and the
 * constructor fills the static handle that both methods use. addMessage writes through
 * SQLiteTemplate, while selectMessage runs SQL supplied by the caller and collects the second
 * column of each row.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BackTagManager {
	/**
	 * Set only by the constructor, so it stays null until getInstance has run once.
	 */
	private static DBManager mDbManager = null;
	private static BackTagManager mBackTagManager = null;
	
	private BackTagManager(Context context) {
		mDbManager = DBManager.getInstance(context, "db_shaixuan_name");
	}
	
	public static BackTagManager getInstance(Context ctx) {
		if(mBackTagManager == null) {
			mBackTagManager = new BackTagManager(ctx);
		}
		return mBackTagManager;
	}
	
	/**
	 * REPLACE means that, under a UNIQUE back_tag column, adding an existing tag swaps the old row
	 * instead of failing. A null argument is written as the text null inside quotes.
	 */
	public void addMessage(String str) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mDbManager, false);
		// single quotes are doubled so the tag stays inside the SQL string literal
		st.execSQL("replace into back_tag (back_tag) values ('"+(str == null ? null : str.replace("'", "''"))+"')");
	}

	/**
	 * The query must put the tag at column index 1, as "select * from back_tag" does with id at 0.
	 * An empty result gives an empty list.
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
