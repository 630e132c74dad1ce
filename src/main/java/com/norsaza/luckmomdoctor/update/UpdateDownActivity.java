/*
 * Downloads the update package named by "url" in UpdateManager.mHashMap into the app's external
 * files directory on a background thread. Progress is posted to a handler on the main thread,
 * which then opens the installer or shows a failure message. Cancel sets a volatile flag that the
 * download loop checks between reads, and finishes the activity; the partial file is then deleted.
 */
package com.norsaza.luckmomdoctor.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：显示进度，取消则停止下载；下载完成后打开安装
 */
public class UpdateDownActivity extends Activity {
	/**
	 * Handler message codes. For DOWN_UPDATE, arg1 is the number of bytes so far and arg2 is the
	 * total length.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private ProgressBar mProgress;
	/** 下载到的文件 */
	private File mApkFile;
	/** 取消下载 */
	private volatile boolean mBlnCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_update_progress);
		mProgress = (ProgressBar) findViewById(R.id.update_progress);
		findViewById(R.id.ly_update_progress_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBlnCancel = true;
				finish();
			}
		});
		final String lStrUrl = UpdateManager.mHashMap.get("url");
		// The file is named by the text after the last '/', so "a/b/app.apk" is saved as
		// "app.apk".
		mApkFile = new File(getExternalFilesDir(null), lStrUrl.substring(lStrUrl.lastIndexOf('/') + 1));
		new Thread() {
			@Override
			public void run() {
				downloadApk(lStrUrl);
			}
		}.start();
	}

	private void downloadApk(String strUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(1000 * 60);
			conn.setReadTimeout(1000 * 60);
			// This is -1 when the server sends no length; the handler deals with that case.
			int lIntLength = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(mApkFile);
			byte[] buf = new byte[4096];
			int lIntCount = 0;
			int lIntRead;
			// The flag is checked before each read, so one more buffer may be written after
			// cancel.
			while (!mBlnCancel && (lIntRead = is.read(buf)) != -1) {
				fos.write(buf, 0, lIntRead);
				lIntCount += lIntRead;
				mHandler.obtainMessage(DOWN_UPDATE, lIntCount, lIntLength).sendToTarget();
			}
			fos.close();
			is.close();
			// After a cancel no message is sent, since the activity is already finishing.
			if (mBlnCancel) {
				mApkFile.delete();
			} else {
				mHandler.sendEmptyMessage(DOWN_OVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fos);
			closeQuietly(is);
			mApkFile.delete();
			mHandler.sendEmptyMessage(DOWN_FAIL);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// For example, 250 of 1000 bytes shows a quarter-full bar. With an unknown length
				// (-1), max equals the bytes read so far, so the bar stays full.
				mProgress.setMax(msg.arg2 > 0 ? msg.arg2 : msg.arg1);
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				// 打开安装
				Intent lIntent = new Intent(Intent.ACTION_VIEW);
				lIntent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
				startActivity(lIntent);
				finish();
				break;
			case DOWN_FAIL:
				CommonUtils.toastMsg(UpdateDownActivity.this, getString(R.string.ly_update_fail));
				finish();
				break;
			}
		}
	};
}
