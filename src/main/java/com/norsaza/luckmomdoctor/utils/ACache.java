/*
 * Stores string values as UTF-8 files, one file per key under a directory, with one shared
 * instance per absolute directory path handed out by get. put writes the file, creating the
 * directory again if it has vanished. getAsString reads the whole file back, or returns null when
 * it is missing or unreadable, and remove deletes it. All three are synchronized on the instance,
 * so calls on the same directory run one at a time.
 */
package com.norsaza.luckmomdoctor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个 key 存成缓存目录下的一个文件
 */
public class ACache {

	private static Map<String, ACache> mInstances = new HashMap<String, ACache>();
	private File mDir;

	private ACache(File dir) {
		mDir = dir;
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
	}

	public static synchronized ACache get(File dir) {
		// Keyed by absolute path, so two File objects naming the same directory share one instance
		// and its lock.
		ACache lCache = mInstances.get(dir.getAbsolutePath());
		if (lCache == null) {
			lCache = new ACache(dir);
			mInstances.put(dir.getAbsolutePath(), lCache);
		}
		return lCache;
	}

	private File fileOf(String key) {
		return new File(mDir, key);
	}

	public synchronized void put(String key, String value) {
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		try {
			FileOutputStream lOut = new FileOutputStream(fileOf(key));
			try {
				lOut.write(value.getBytes("UTF-8"));
			} finally {
				lOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存的内容，没有时为null
	 */
	public synchronized String getAsString(String key) {
		File lFile = fileOf(key);
		if (!lFile.exists()) {
			return null;
		}
		try {
			FileInputStream lIn = new FileInputStream(lFile);
			try {
				// The buffer is sized from the file length. The loop keeps reading because one
				// read may return fewer bytes, and it stops early at end of stream, so only lRead
				// bytes are decoded.
				byte[] lBytes = new byte[(int) lFile.length()];
				int lRead = 0;
				while (lRead < lBytes.length) {
					int n = lIn.read(lBytes, lRead, lBytes.length - lRead);
					if (n < 0) {
						break;
					}
					lRead += n;
				}
				return new String(lBytes, 0, lRead, "UTF-8");
			} finally {
				lIn.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}
}
