// Stand-in for the Umeng update SDK: plain, finds no update (the app's own UpdateManager checks for one).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
