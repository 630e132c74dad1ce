/*
 * Runs the settings screen: account security, a message-notification switch, cache cleaning, the
 * about page and logout. The notification state lives in the default SharedPreferences under
 * "notify", where 0 means on and a missing key also counts as on. Tapping the switch sends the
 * opposite value to the server, and only a successful reply updates the icon and the stored value.
 * Cache cleaning deletes the files in the image folder, then the current user's folder
 * recursively. Logout tears down the session and restarts at MainActivity.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.LYConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.setting_notify_iv)
	private ImageView mImgViewNotify;

	private SharedPreferences spNotifySwitch;
	private final String strNotifySwitchKey = "notify";
	/**
	 * Stored value for notifications on; also the default when the key is absent.
	 */
	private final int intNotifySwitchOpen = 0;
	/**
	 * Stored value for notifications off.
	 */
	private final int intNotifySwitchClose = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		createTitle();
		ViewUtils.inject(this);
		spNotifySwitch = PreferenceManager.getDefaultSharedPreferences(this);
		if (spNotifySwitch.getInt(strNotifySwitchKey, intNotifySwitchOpen) == intNotifySwitchOpen) {
			mImgViewNotify.setImageResource(R.drawable.btn_on);
		} else {
			mImgViewNotify.setImageResource(R.drawable.btn_off);
		}
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.setting);
		initTitleView();
	}

	@OnClick({ R.id.setting_relative_account_security, R.id.setting_relative_msg_notify,
			R.id.setting_relative_cahce_clean, R.id.setting_relative_about_mom, R.id.setting_relative_login_out })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_relative_account_security:
			Intent securityIntent = new Intent(this, AccountAndSecurityActivity.class);
			startActivity(securityIntent);
			break;
		case R.id.setting_relative_msg_notify:
			int notify = spNotifySwitch.getInt(strNotifySwitchKey, intNotifySwitchOpen);
			// Requests the opposite state: stored 0 sends 1, stored 1 sends 0.
			requestNotify(notify == intNotifySwitchOpen ? intNotifySwitchClose : intNotifySwitchOpen);
			break;
		case R.id.setting_relative_cahce_clean:
			cleanCache();
			break;
		case R.id.setting_relative_about_mom:
			Intent aboutIntent = new Intent(this, AboutMomActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.setting_relative_login_out:
			loginOut();
			break;

		}
	}

	private void cleanCache() {
		Toast.makeText(this, getString(R.string.ly_clear_cache_start), Toast.LENGTH_SHORT).show();
		// Deletes only the top-level entries; a non-empty subfolder makes delete fail and stay in
		// place.
		File imageDir = new File(LYConstant.DEFAULT_SAVE_IMAGE_PATH);
		if (imageDir != null && imageDir.exists() && imageDir.isDirectory()) {
			File imageFiles[] = imageDir.listFiles();
			for (File file : imageFiles) {
				file.delete();
			}
		}
		// The per-user folder is named by the doctor's phone, or "guest" when there is no login
		// info.
		String user_phone;
		if (LMApplication.getInstance().getLoginInfo() != null) {
			user_phone = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
		} else {
			user_phone = "guest";
		}
		File user_root = new File(LYConstant.DEFAULT_SD_PATH + "/" + user_phone);
		deleteDir(user_root);
		Toast.makeText(this, getString(R.string.ly_clear_cache_end), Toast.LENGTH_SHORT).show();
	}

	private void loginOut() {
		// Steps run in order: mark logged out, stop the service, disconnect chat, tell the server,
		// clear app and saved login, close all activities, then start MainActivity.
		LMApplication.getInstance().setIsLogin(false);
		LMApplication.getInstance().stopService(this);
		XmppConnectionManager.getInstance().disconnect();
		ApiClient.requestLogout(this);
		LMApplication.getInstance().Logout();
		LMApplication.getInstance().cleanLoginInfo();
		AppManager.getAppManager().finishAllActivity();
		Intent l_Intent = new Intent(this, MainActivity.class);
		startActivity(l_Intent);
		finish();
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. Stops at the first
	 * failure and returns false; cleanCache ignores the result.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	private void requestNotify(final int notify){
		List<NameValuePair> l_paramsList = new ArrayList<NameValuePair>();
		// user_id is left out when there is no login info.
		if (LMApplication.getInstance().getLoginInfo() != null) {
			l_paramsList.add(new BasicNameValuePair("user_id",String.valueOf(LMApplication.getInstance().getLoginInfo().getDoctor_id())));
		}
		l_paramsList.add(new BasicNameValuePair("reject_notice",""+notify));
		ApiClient.postNormal(this, "http://service.example/users/modify_rejectnotice", l_paramsList, new NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onError(ErrorBean errorBean) {
				super.onError(errorBean);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				// The icon and the stored value change only here, so a failed request leaves both
				// as they were.
				if (notify == intNotifySwitchOpen) {
					mImgViewNotify.setImageResource(R.drawable.btn_on);
				} else {
					mImgViewNotify.setImageResource(R.drawable.btn_off);
				}
				SharedPreferences.Editor editor = spNotifySwitch.edit();
				editor.putInt(strNotifySwitchKey, notify);
				// commit writes synchronously before returning.
				editor.commit();
				
			}

			@Override
			public void onFail() {

			}
		});

	}
}
