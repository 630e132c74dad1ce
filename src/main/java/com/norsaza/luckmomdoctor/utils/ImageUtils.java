package com.norsaza.luckmomdoctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、压缩、保存和网络图片的显示
 */
public class ImageUtils {

	/** 压缩后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	/**
	 * 显示网络图片
	 */
	public static void displyPregImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, mOptions);
	}

	/**
	 * 读取本地图片并缩小到长边不超过 MAX_SIDE
	 */
	public static Bitmap resizePhoto(String path) {
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		lOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, lOptions);
		int lSide = Math.max(lOptions.outWidth, lOptions.outHeight);
		int lSample = 1;
		while (lSide / lSample > MAX_SIDE) {
			lSample *= 2;
		}
		lOptions.inJustDecodeBounds = false;
		lOptions.inSampleSize = lSample;
		return BitmapFactory.decodeFile(path, lOptions);
	}

	/**
	 * 把图片以JPEG保存到 path，目录不存在时创建
	 */
	public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality) throws IOException {
		File lFile = new File(path);
		File lDir = lFile.getParentFile();
		if (lDir != null && !lDir.exists()) {
			lDir.mkdirs();
		}
		FileOutputStream lOut = new FileOutputStream(lFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, lOut);
			lOut.flush();
		} finally {
			lOut.close();
		}
	}

	public static Bitmap loadImg(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按 width x height 居中裁剪的缩略图
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		return ThumbnailUtils.extractThumbnail(resizePhoto(path), width, height);
	}
}
