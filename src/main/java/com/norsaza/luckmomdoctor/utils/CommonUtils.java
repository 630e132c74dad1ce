/*
 * Static helpers for Android UI and device details: short toasts, dp-to-pixel conversion, version
 * name, a device identifier, foreground detection, showing and hiding the soft keyboard, voice
 * playback and JPEG recompression of bitmaps. The methods are independent of each other. The only
 * shared state is the single MediaPlayer held by playMusic; each call releases it before starting
 * a new one, so at most one sound plays at a time.
 */
package com.norsaza.luckmomdoctor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 常用的工具方法：提示、尺寸换算、版本号、设备号、软键盘、语音播放
 */
public class CommonUtils {

	private static MediaPlayer mMediaPlayer;

	public static void toastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * dp 转成 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7dp at density
		// 1.5 is 10.5 + 0.5 = 11, where plain truncation would give 10.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前应用的版本名，取不到时为 "0.0"
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo lInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return lInfo.versionName;
		} catch (Exception e) {
			return "0.0";
		}
	}

	/**
	 * 设备号：手机的IMEI，取不到时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String lDeviceId = null;
		try {
			TelephonyManager lManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			lDeviceId = lManager.getDeviceId();
		} catch (Exception e) {
			// 没有读取手机状态的权限
		}
		// Any exception from the telephony service, such as a missing permission, leaves lDeviceId
		// null, so the ANDROID_ID fallback runs. If both fail, an empty string is returned rather
		// than null.
		if (lDeviceId == null || lDeviceId.length() == 0) {
			lDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return lDeviceId == null ? "" : lDeviceId;
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager lManager = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lProcesses = lManager.getRunningAppProcesses();
		if (lProcesses == null) {
			return false;
		}
		String lPackageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo lProcess : lProcesses) {
			// Only the process whose name equals the package name counts, and only when it is at
			// foreground importance.
			if (lProcess.processName.equals(lPackageName)
					&& lProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static void hideSoftInputView(Activity activity) {
		View lView = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (lView != null) {
			InputMethodManager lManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.hideSoftInputFromWindow(lView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showSoftInputView(Activity activity, View view) {
		// Focus is requested first so the input method is attached to this view before it is asked
		// to show.
		view.requestFocus();
		InputMethodManager lManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		lManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 播放语音文件，正在播放的先停止
	 */
	public static void playMusic(String path, MediaPlayer.OnCompletionListener listener) {
		try {
			if (mMediaPlayer != null) {
				// The previous player is released so its sound stops and its resources are freed.
				// If a later step fails, the error is only printed and mMediaPlayer is left
				// holding the new, unstarted player.
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setOnCompletionListener(listener);
			// prepare is synchronous, so this call blocks until the file is ready to play.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩图片：JPEG 质量逐步降低，直到不超过 100KB（最低 10）
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		int lQuality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, lQuality, lOut);
		// Each pass lowers quality by 10 and re-encodes from the original bitmap until the output
		// is at most 100KB or quality reaches 10. That gives qualities 100, 90, … 10, so at most
		// ten encodings in all.
		while (lOut.size() > 100 * 1024 && lQuality > 10) {
			// Clears the previous attempt so its bytes are not counted in the size check.
			lOut.reset();
			lQuality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, lQuality, lOut);
		}
		byte[] lBytes = lOut.toByteArray();
		// The bitmap is decoded back from the chosen JPEG bytes, so it carries that quality's
		// compression loss.
		return BitmapFactory.decodeByteArray(lBytes, 0, lBytes.length);
	}
}
