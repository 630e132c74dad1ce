package com.norsaza.luckmomdoctor.rceiver;

import com.norsaza.luckmomdoctor.db.UserSqlManager;

/**
 * The older screens' name of the notice table: the instance is UserSqlManager's, whose findLook and
 * deleteType the older callers use.
 */
public class SQLService {

	public static UserSqlManager getInstance() {
		return UserSqlManager.getInstance();
	}
}
