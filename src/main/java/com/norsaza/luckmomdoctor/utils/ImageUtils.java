/*
 * Loads, downsamples, rotates and saves bitmaps, resolves gallery Uris to file paths or streams,
 * and shows network images through Universal Image Loader. resizePhoto is the common decoding
 * path: loadImgThumbnail(path, ...) and getBitmapByPath both go through it, so a long side over
 * 1280 pixels is reduced by a power-of-two sample size. readPictureDegree and rotaingImageView
 * work as a pair, turning an EXIF orientation into a rotation angle and applying it.
 */
package com.norsaza.luckmomdoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取、压缩、保存和网络图片的显示
 */
public class ImageUtils {

	/** 压缩后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Shared by every displyPregImg call, so images are kept both in memory and on disk.
	 */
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
		// The first pass only fills outWidth and outHeight; no pixel memory is allocated.
		BitmapFactory.decodeFile(path, lOptions);
		int lSide = Math.max(lOptions.outWidth, lOptions.outHeight);
		int lSample = 1;
		// Doubles the sample size until the long side divided by it is at most 1280. For example,
		// a 4000-pixel side gives 2 (2000), then 4 (1000), so the image decodes at a quarter of
		// each dimension.
		while (lSide / lSample > MAX_SIDE) {
			lSample *= 2;
		}
		// Must be reset before the second decode, or that decode would also return no bitmap.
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
		// Missing parent directories are created so FileOutputStream can open the file. The stream
		// is closed even if compress throws.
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
		// extractThumbnail scales and center-crops the downsampled bitmap to exactly width by
		// height.
		return ThumbnailUtils.extractThumbnail(resizePhoto(path), width, height);
	}

	/**
	 * 相册返回的 Uri 对应的文件路径：file:// 直接取路径，content:// 查媒体库，查不到为 null
	 */
	public static String getImagePath(Uri uri, Activity context) {
		// A file Uri already carries the path. Other Uris are looked up in the media store's DATA
		// column, giving null when the cursor is null or empty.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String lPath = null;
		Cursor lCursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (lCursor != null) {
			if (lCursor.moveToFirst()) {
				lPath = lCursor.getString(lCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			lCursor.close();
		}
		return lPath;
	}

	/**
	 * 没有本地路径的相册图片（网络相册），从 Uri 的流读取
	 */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		try {
			// Any failure, including a Uri that cannot be opened, yields null. The stream is
			// closed after decoding.
			InputStream lIn = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(lIn);
			} finally {
				lIn.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 媒体库里按文件名找到的图片的系统缩略图，找不到为 null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Bitmap lBitmap = null;
		// Looks up the media id by exact display name and uses only the first match. kind selects
		// which system thumbnail size getThumbnail returns.
		Cursor lCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { imgName }, null);
		if (lCursor != null) {
			if (lCursor.moveToFirst()) {
				lBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), lCursor.getLong(0),
						kind, null);
			}
			lCursor.close();
		}
		return lBitmap;
	}

	/**
	 * 照片 EXIF 里记录的旋转角度：0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		try {
			int lOrientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Orientations other than the three plain rotations, including flipped ones, and files
			// whose EXIF cannot be read all give 0.
			if (lOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (lOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (lOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap getBitmapByPath(String path) {
		return resizePhoto(path);
	}

	/**
	 * 把图片旋转 angle 度
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix lMatrix = new Matrix();
		lMatrix.postRotate(angle);
		// Passing true filters the rotated pixels. For 90 or 270 degrees the result has width and
		// height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), lMatrix, true);
	}
}
