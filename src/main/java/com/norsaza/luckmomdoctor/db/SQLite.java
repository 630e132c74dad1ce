/*
 * Defines the schema of a per-user SQLite file through SQLiteOpenHelper. onCreate builds six
 * tables when the file does not exist yet. onUpgrade adds columns to talking_list when an older
 * file is opened with a higher version, which UserSqlManager supplies. A new file already has
 * every column at version 5, so onUpgrade runs only for files created at earlier versions. For
 * example, a version 3 file passes both branches and gains doc_star, backimg and backcom.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper {

	public SQLite(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id has a default, so a partial insert such as UserSqlManager.save
		// leaves the other ints at 0 and the time columns at their fixed text defaults.
		db.execSQL("CREATE TABLE lm_notice ( " +
											 " id INTEGER PRIMARY KEY " +
											 "AUTOINCREMENT , " +
											 " server_client int NOT NULL default 0 , " +
											 "from_user_type int NOT NULL default 0 , " +
											 "from_user_id int NOT NULL default 0," +
											 "other_id int NOT NULL default 0," +
											 "notice_type int NOT NULL default 0, " +
											 "notice_content varchar(256) NOT NULL default ' ' , " +
											 "add_time datetime not null default '2015-08-01', " +
											 "update_time datetime not null default '2015-08-01'," +
											 "other_datatype int NOT NULL default 0);");
		
		db.execSQL("CREATE TABLE [im_msg_his] " + 
		"(	[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
		"  [content] TEXT, " +
		"	[msg_from] NVARCHAR, " +
		"	[msg_to] NVARCHAR, " +
		"	[msg_time] TEXT, " +
		"	[msg_type] INTEGER,"+
		"	[thread_id] INTEGER," +
		"   [isSendFailed]  INTEGER,   [isSystem]      INTEGER,   [isUnreadAudio]  INTEGER);");
		
		db.execSQL("CREATE TABLE [im_notice]  " +
				"	([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, " +
				"	[type] INTEGER, " +
				"	[title] NVARCHAR, " +
				"	[content] TEXT, " +
				"	[notice_from] NVARCHAR, " +
				"	[notice_to] NVARCHAR, " +
				"	[notice_time] TEXT, " +
				"	[thread_id] INTEGER," +
				"	[status] INTEGER);");
		
		// apply_id is the primary key, so each application has one row. The last three columns are
		// also added in onUpgrade, so their names and types must stay the same in both places.
		db.execSQL("CREATE TABLE talking_list (" +
				"apply_id INTEGER PRIMARY KEY," +
				"message_add_time INTEGER," +
				"last_message TEXT," +
				"user_id INTEGER," +
				"user_name VARCHAR(30)," +
				"user_phone TEXT," +
				"status INTEGER," +
				"back_name TEXT," +
				"user_type TEXT," +
				"actor INTEGER," +
				"img_file_ids TEXT, " +
				"content TEXT," +
				"price TEXT," +
				"end_service_time INTEGER," +
				"consult_type INTEGER," +
				"doc_star INTEGER," + //医生评分星级
				"backimg INTEGER," + //备注图片
				"backcom TEXT)");	//备注
		
		// UNIQUE keeps each keyword once, and inserting the same value again is a constraint
		// conflict.
		db.execSQL("CREATE TABLE search_history (" + //搜索关键字
				"id integer PRIMARY KEY," +
				"search_values varchar(30) UNIQUE)");
		
		// The UNIQUE constraint keeps each tag once.
		db.execSQL("CREATE TABLE back_tag (" + //备注标签
				"id integer PREMARY KEY," +
				"back_tag varchar(30) UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("newVersion===="+newVersion);
		// Each branch runs when the upgrade crosses that version, so an older file gets every
		// step in order. The version comes from UserSqlManager.intDbVersion.
		if(oldVersion < 4 && newVersion >= 4) {
			// SQLite accepts ADD without the COLUMN keyword. The column is left NULL in existing
			// rows.
			db.execSQL("ALTER TABLE talking_list ADD " + " doc_star INTEGER ");
		}
		if(oldVersion < 5 && newVersion >= 5) {
			// SQLite's ALTER TABLE adds only one column per statement, so the two columns need two
			// statements.
			db.execSQL("ALTER TABLE talking_list ADD " + " backimg INTEGER ");
			db.execSQL("ALTER TABLE talking_list ADD " + " backcom TEXT ");
		}
	}

}
