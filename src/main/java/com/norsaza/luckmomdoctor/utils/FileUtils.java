package com.norsaza.luckmomdoctor.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** The file name of a path ("/a/b/c.jpg" → "c.jpg"); null for an empty path. */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}
}
