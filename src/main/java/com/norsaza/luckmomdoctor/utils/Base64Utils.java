package com.norsaza.luckmomdoctor.utils;

import android.util.Base64;

/**
 * Base64编码工具
 */
public class Base64Utils {

	/**
	 * 二进制数据编码为Base64字符串（不换行）
	 * 
	 * @param data
	 *            二进制数据
	 * @return Base64字符串
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
