package com.norsaza.luckmomdoctor.utils;

import android.os.Environment;

/**
 * 本地文件的存放位置
 */
public class LYConstant {

	/** 应用在存储卡上的根目录（以"/"结尾） */
	public static final String DEFAULT_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/LuckMomDoc/";

	/** 拍照和压缩后的图片目录 */
	public static final String DEFAULT_SAVE_IMAGE_PATH = DEFAULT_SD_PATH + "image";

	/** 录音文件目录 */
	public static final String VOICE_PATH = DEFAULT_SD_PATH + "voice/";

	/** 日志文件，与 LYLog 写入的是同一个 */
	public static final String LogPath = DEFAULT_SD_PATH + "LYLog.txt";
}
