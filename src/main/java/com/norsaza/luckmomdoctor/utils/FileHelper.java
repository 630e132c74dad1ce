/*
 * Builds the app's storage folders for camera pictures and for recordings, creating them when
 * needed and using external storage when it is mounted.
 */
package com.norsaza.luckmomdoctor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileHelper {
	public static final String PROJECT_NAME = "'、LuckMomDoc" ;
	
	public static String getFilePath(Context mContext) {
		String savePath = ""; 
		// When external storage is not mounted, the app's internal files directory is used
		// instead; in both cases the returned path ends with a slash.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LuckMomDoc/Camera/" ;
		} else {
			savePath = mContext.getFilesDir().getAbsolutePath() + "/LuckMomDoc/Camera/";
		}

		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return savePath ;
	}

	public static String getRecordPath(Context mContext) {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LuckMomDoc/Record/";
		} else {
			savePath = mContext.getFilesDir().getAbsolutePath() + "/LuckMomDoc/Record/";
		}
		File savedir = new File(savePath);
		// mkdirs also creates any missing parent folders, such as the LuckMomDoc level.
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		
		return savePath ;
	} 
	
}
