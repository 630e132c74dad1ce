/*
 * Reads and writes notice rows in lm_notice, in a database file named after the logged-in uid.
 * getInstance opens that file on its first call and keeps it. After the login changes, SetInstance
 * must be called so that the next getInstance opens the new user's file. Writes take the writable
 * database from the SQLite helper and reads take the readable one. Neither is closed per call,
 * because the helper keeps the connection. Several queries splice caller text into IN (...) lists,
 * so those arguments must be comma-separated lists of numbers.
 */
package com.norsaza.luckmomdoctor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;

import java.util.ArrayList;
import java.util.List;

public class UserSqlManager {
	private SQLite mSqlite;
	private static UserSqlManager mUserSql = null;
	/**
	 * Passed to SQLite as its version. Raising it needs a matching branch in SQLite.onUpgrade.
	 */
	public static final int intDbVersion = 5;
	
	private UserSqlManager(Context context) {
		// For example, a uid of 42 gives the file xflyDocSQLite42.db, so each user has a separate
		// notice store.
		mSqlite = new SQLite(context, "xflyDocSQLite"+(LMApplication.getInstance().getLoginUid())+".db", null, intDbVersion);
	}
	
	/**
	 * The instance keeps the uid read on its first construction, even if the login changes later.
	 */
	public static UserSqlManager getInstance() {
		if(mUserSql == null) {
			mUserSql = new UserSqlManager(LMApplication.getInstance());
		}
		return mUserSql;
	}
	
	/**
	 * Closes the helper's open connection and clears the instance, so the next getInstance builds
	 * a new helper for the current uid.
	 */
	public static void SetInstance() {
		if(mUserSql != null) {
			mUserSql.mSqlite.close();
		}
		mUserSql = null;
	}

	/**
	 * 保存数据
	 * 
	 * @param user
	 */
	public void save(UserSQLBean user) {
		// Sets only two columns, and the rest take the defaults from onCreate, such as notice_type
		// 0 and other_id 0.
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		db.execSQL("insert into lm_notice(server_client, from_user_type) values(?, ?)",
						new Object[] { user.getServer_client(),
								user.getFrom_user_type() });
	}

	public void add(UserSQLBean user) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Sets every column except id and the two time columns, which keep their defaults.
		db.execSQL("insert into lm_notice(server_client, from_user_type,from_user_id,other_id,notice_type,notice_content,other_datatype) values(?, ?,?,?,?,?,?)",
						new Object[] { user.getServer_client(),
								user.getFrom_user_type(),user.getFrom_user_id(),user.getOther_id(),user.getNotice_type(),user.getNotice_content(),user.getOther_datatype()});
	}
	
	public void delete(Integer id) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Matches other_id, not the row id, so every notice about that object is removed.
		db.execSQL("delete from lm_notice where other_id=?",
						new Object[] { id });
	}
	
	public void deleteByTypes(Integer id,String[] types ) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Only types[0] is used. It is spliced into the IN list as written, so "2,3" gives
		// notice_type in (2,3).
		db.execSQL("delete from lm_notice where other_id=? and notice_type in  ("+types[0]+")",
						new Object[] { id });
	}
	
	public void deleteType(Integer id) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		db.execSQL("delete from lm_notice where notice_type=?",
						new Object[] { id});
	}
	public void deleteType(Integer id, Integer other_id) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Removes rows that match both the type and other_id.
		db.execSQL("delete from lm_notice where notice_type=? And other_id=?",
						new Object[] { id,other_id });
	}
	
	public void deleteType(Integer id, Integer user_id, String str) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Matches on from_user_id rather than other_id.
		db.execSQL("delete from lm_notice where notice_type=? and from_user_id=?",
						new Object[] { id,user_id });
	}
	
	public void deleteType(Integer id, String user_id_list) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Keeps rows whose other_id is in the list. With "5,8", rows of this type with other_id 5
		// or 8 stay and all others go.
		db.execSQL("delete from lm_notice where notice_type=? And other_id not in("+user_id_list+")",
						new Object[] { id });
	}
	
	public void deleteUser_id(String str,Integer user_id, String customers) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// The type set 2 to 9 is fixed here, so only the rows from this user with those types are
		// removed.
		db.execSQL("delete from lm_notice where notice_type in (2,3,4,5,6,7,8,9) and from_user_id=?",
						new Object[] { user_id });
	}

	/**
	 * 更新数据
	 * 
	 * @param user
	 */
	public void update(UserSQLBean user) {
		SQLiteDatabase db = mSqlite.getWritableDatabase();
		// Finds the row by its primary key id and changes only those two columns.
		db.execSQL("update lm_notice set server_client=?,from_user_type=? where id=?",
						new Object[] { user.getServer_client(),
								user.getFrom_user_type(), user.getId() });
	}

	/**
	 * 查询数据
	 * 
	 * @param id
	 */
	public UserSQLBean find(Integer id) {
		// Stays null when no row has this id. Otherwise only id, server_client and from_user_type
		// are filled.
		UserSQLBean result = null;
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from lm_notice where id=?",
				new String[] { id.toString() });
		if (cursor.moveToFirst()) {
			int userId = cursor.getInt(cursor.getColumnIndex("id"));
			int server_client = cursor.getInt(cursor.getColumnIndex("server_client"));
			int from_user_type = cursor.getInt(cursor.getColumnIndex("from_user_type"));
			result = new UserSQLBean(userId, server_client, from_user_type);
		}
		cursor.close();
		return result;
	}

	public List<UserSQLBean> findWithBean(Integer noticetype) {
		List<UserSQLBean> userList = new ArrayList<UserSQLBean>();
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		// Each match becomes a bean that holds only id, other_id and notice_type. No match gives
		// an empty list.
		Cursor cursor = db.rawQuery("select * from lm_notice where notice_type=?", new String[] {noticetype.toString()});
		UserSQLBean userBean = null;
		if (cursor.moveToFirst()) {
			do {
				int _id = cursor.getInt(cursor.getColumnIndex("id"));
				int other_id = cursor.getInt(cursor.getColumnIndex("other_id"));
				int notice_type = cursor.getInt(cursor.getColumnIndex("notice_type"));
				userBean = new UserSQLBean();
				userBean.setId(_id);
				userBean.setOther_id(other_id);
				userBean.setNotice_type(notice_type);
				userList.add(userBean);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return userList;
	}
	public List<UserSQLBean> findWithBean(String noticetype) {
		List<UserSQLBean> userList = new ArrayList<UserSQLBean>();
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		// noticetype is a comma-separated list such as "1,4", spliced into the IN clause.
		Cursor cursor = db.rawQuery("select * from lm_notice where notice_type in ("+noticetype+")", null);
		UserSQLBean userBean = null;
		if (cursor.moveToFirst()) {
			do {
				int _id = cursor.getInt(cursor.getColumnIndex("id"));
				int other_id = cursor.getInt(cursor.getColumnIndex("other_id"));
				int notice_type = cursor.getInt(cursor.getColumnIndex("notice_type"));
				userBean = new UserSQLBean();
				userBean.setId(_id);
				userBean.setOther_id(other_id);
				userBean.setNotice_type(notice_type);
				userList.add(userBean);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return userList;
	}
	
	/**
	 * True when at least one row matches. The rows themselves are not read.
	 */
	public boolean findLook(Integer noticetype, Integer noticeOtherId) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type=? And other_id=?", new String[] {noticetype.toString(),noticeOtherId.toString()});
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}
	
	public boolean findLook(Integer noticetype) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type=?", new String[] {noticetype.toString()});
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}

	public boolean findLook(Integer noticetype, Integer notice_user_id, String str) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type=? and from_user_id=?", new String[] {noticetype.toString(),notice_user_id.toString()});
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}
	
	public boolean findLook(String noticetype, Integer notice_user_id) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			// The user id is appended as text, so a null Integer becomes the word null in the SQL.
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type in("+noticetype+") and from_user_id="+notice_user_id, null);
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}
	public boolean findLookOtherDataType(String noticetype, Integer other_dataType) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type in("+noticetype+") and other_datatype="+other_dataType, null);
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}
	
	public boolean findLook(String noticetype) {
		boolean bool = false;
		if(mSqlite!=null){
			SQLiteDatabase db = mSqlite.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from lm_notice where notice_type in (" +noticetype+")", null);
			if (cursor.moveToFirst()) {
				bool = true;
			}
			cursor.close();
		}
		
		return bool;
	}
	
	/**
	 * 分页浏览
	 * @param offset 偏移量
	 * @param maxResult 返回结果的最大数量
	 * @return
	 */
	public List<UserSQLBean> getScrollData(int offset, int maxResult){
		List<UserSQLBean> users = new ArrayList<UserSQLBean>();
		
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		// The limit takes offset then count, so offset 20 and maxResult 10 return the 21st to 30th
		// rows in id order.
		Cursor cursor = db.rawQuery(
				"select * from lm_notice order by id asc limit ?,?",
				new String[]{String.valueOf(offset), String.valueOf(maxResult)});
		while(cursor.moveToNext()){
			int userId = cursor.getInt(cursor.getColumnIndex("id"));
			int server_client = cursor.getInt(cursor.getColumnIndex("server_client"));
			int from_user_type = cursor.getInt(cursor.getColumnIndex("from_user_type"));
			users.add(new UserSQLBean(userId, server_client, from_user_type));
		}
		cursor.close();
		
		return users;
	}
	
	/**
	 * 获取总记录数
	 * @return
	 */
	public long getCount(){
		if(mSqlite == null){
			return 0;
		}
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from lm_notice", null);
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		
		return count;
	}

	// counts the distinct non-zero other_id values for the given notice types and data type
	public long getCount(String notices, Integer other_dataType) {
		if(mSqlite == null){
			return 0;
		}
		SQLiteDatabase db = mSqlite.getReadableDatabase();
		// For example, matching rows with other_id 7, 7, 9 and 0 give 2: the zero is excluded and
		// the two 7s count once. The outer COUNT always returns one row.
		Cursor cursor = db.rawQuery("SELECT COUNT(1) AS CNT FROM (SELECT distinct other_id FROM lm_notice WHERE notice_type in("+notices+") AND other_datatype = " + other_dataType +" AND other_id<>0) AS TEMPTABLE", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		
		return count;
	}
}
