/*
 * Holds app-wide state: the logged-in doctor, which is stored as Gson JSON in private
 * SharedPreferences and cached in memory, plus in-memory login flags, a network type check, chat
 * service shutdown and image loading. onCreate must run first, because it publishes the instance
 * returned by getInstance and initialises the Universal Image Loader that BitmapLoader relies on.
 * getLoginInfo is the single reader of the saved doctor. getLoginUid and getLoginConfig derive the
 * user id and the chat account from it. saveLoginInfo, initLoginInfo and cleanLoginInfo write,
 * reload or erase both the cache and the stored copy.
 */
package com.norsaza.luckmomdoctor.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.IMChatService;
import com.norsaza.luckmomdoctor.im.IMContactService;
import com.norsaza.luckmomdoctor.im.IMSystemMsgService;
import com.norsaza.luckmomdoctor.im.PresenceService;
import com.norsaza.luckmomdoctor.service.ReConnectService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 应用全局：登录信息（保存在SharedPreferences）、登录状态、网络状态和图片加载
 */
public class LMApplication extends Application {

	/**
	 * Set in onCreate and null before it, so getInstance must not be called before the application
	 * object is created.
	 */
	private static LMApplication mInstance;

	/**
	 * Name of the preferences file and key under which saveLoginInfo stores the DoctorBean JSON;
	 * getLoginInfo reads this key and cleanLoginInfo removes it.
	 */
	private static final String PREF_LOGIN = "login_info";
	private static final String KEY_DOCTOR = "doctor";
	/** 聊天服务器的登录密码，医生的账号是 "d"+手机号 */
	private static final String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";

	/** 本地保存有可以自动登录的账号和密码 */
	public boolean mBltHasLoginInfo = false;
	/** 上次自动登录时密码错误，不再自动登录 */
	public boolean mBltPasswordWrong = false;
	/** 待支付的数目 */
	public int mIntHaveToPay = 0;
	/** 当前孕妇的置顶值（doc_star），大于0时菜单显示"取消置顶" */
	public int intPopUpTopValue = 0;
	/**
	 * Created in onCreate after the image loader is initialised, because its methods call
	 * ImageLoader.getInstance() and need that setup.
	 */
	public BitmapLoader mBitmapLoader;

	/**
	 * Kept in memory only, so it starts false on every process start and is not stored with the
	 * login info.
	 */
	private boolean mBlnIsLogin = false;
	/**
	 * Cache of the saved doctor. A null value sends getLoginInfo back to the preferences.
	 */
	private DoctorBean mLoginInfo;
	/**
	 * Created once by getLoginConfig and refilled on each call.
	 */
	private LoginConfig mLoginConfig;
	private BitmapUtils mBitmapUtils;

	public static LMApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance and the image loader are set up before anything that may call getInstance
		// or use BitmapLoader.
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mBitmapLoader = new BitmapLoader();
		JPushInterface.init(this);
	}

	/**
	 * True when the device API level is at least versionCode; for example, SDK_INT 21 with
	 * versionCode 19 gives true.
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	public boolean isLogin() {
		return mBlnIsLogin;
	}

	public void setIsLogin(boolean isLogin) {
		mBlnIsLogin = isLogin;
	}

	/**
	 * 保存登录信息（含密码）
	 */
	public void saveLoginInfo(DoctorBean doctor) {
		// The cache is set before the write, so getLoginInfo returns this object at once; commit
		// blocks until the JSON is stored.
		mLoginInfo = doctor;
		getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit()
				.putString(KEY_DOCTOR, new Gson().toJson(doctor)).commit();
	}

	/**
	 * 登录信息，没有时为null
	 */
	public DoctorBean getLoginInfo() {
		// Only the first call after a reset parses the JSON. If the key is missing, mLoginInfo
		// stays null and the next call reads the preferences again.
		if (mLoginInfo == null) {
			String lJson = getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).getString(KEY_DOCTOR, null);
			if (lJson != null) {
				mLoginInfo = new Gson().fromJson(lJson, DoctorBean.class);
			}
		}
		return mLoginInfo;
	}

	/**
	 * 读取保存的登录信息，有手机号和密码时可以自动登录
	 */
	public void initLoginInfo() {
		// Clearing the cache forces getLoginInfo to parse the stored JSON again instead of reusing
		// the object in memory.
		mLoginInfo = null;
		DoctorBean lDoctor = getLoginInfo();
		// Auto-login needs a doctor, a phone and a password that are all non-null; an empty string
		// still passes.
		mBltHasLoginInfo = lDoctor != null && lDoctor.getDoctor_phone() != null && lDoctor.getPassword() != null;
	}

	/**
	 * 删除保存的登录信息
	 */
	public void cleanLoginInfo() {
		// Both the cache and the stored key are removed, so getLoginInfo returns null until
		// saveLoginInfo runs again.
		mLoginInfo = null;
		mBltHasLoginInfo = false;
		SharedPreferences.Editor lEditor = getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE).edit();
		lEditor.remove(KEY_DOCTOR).commit();
	}

	/**
	 * 退出登录：清除内存中的登录状态，下一个账号使用自己的消息数据库
	 */
	public void Logout() {
		// Only the flags and counters are reset. The cached and stored DoctorBean stay, so
		// getLoginUid still returns the last doctor's id until cleanLoginInfo runs or another
		// doctor is saved.
		mBlnIsLogin = false;
		mBltHasLoginInfo = false;
		mIntHaveToPay = 0;
		intPopUpTopValue = 0;
		UserSqlManager.SetInstance();
	}

	/**
	 * 登录用户的ID（医生ID），未登录时为0
	 */
	public int getLoginUid() {
		DoctorBean lDoctor = getLoginInfo();
		// 0 stands for no doctor, for example before any save or after cleanLoginInfo.
		return lDoctor == null ? 0 : lDoctor.getDoctor_id();
	}

	/**
	 * 聊天服务器的登录配置：有登录信息时为 "d"+手机号
	 */
	public LoginConfig getLoginConfig() {
		// One LoginConfig is reused, so a caller holding it sees later changes.
		if (mLoginConfig == null) {
			mLoginConfig = new LoginConfig();
		}
		DoctorBean lDoctor = getLoginInfo();
		// Without login info, the previous username and password stay, or both are null on the
		// first call. A phone of 123 gives username d123, and a null phone gives dnull.
		if (lDoctor != null) {
			mLoginConfig.setUsername("d" + lDoctor.getDoctor_phone());
			mLoginConfig.setPassword(CHAT_PASSWORD);
		}
		return mLoginConfig;
	}

	/**
	 * 网络类型 0:无网络 1:WIFI 2:手机网络
	 */
	public int getNetworkType() {
		ConnectivityManager lManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lInfo = lManager.getActiveNetworkInfo();
		// Having no active network, or one that is not yet connected, counts as 0.
		if (lInfo == null || !lInfo.isConnected()) {
			return 0;
		}
		// Every connected type other than WIFI, such as mobile or ethernet, returns 2.
		return lInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 停止聊天相关的服务
	 */
	public void stopService(Context context) {
		// This overload takes a Context and does not replace Context.stopService(Intent). Each of
		// the five services is stopped through the given context, and stopping one that is not
		// running has no effect.
		context.stopService(new Intent(context, ReConnectService.class));
		context.stopService(new Intent(context, IMChatService.class));
		context.stopService(new Intent(context, IMContactService.class));
		context.stopService(new Intent(context, IMSystemMsgService.class));
		context.stopService(new Intent(context, PresenceService.class));
	}

	public BitmapUtils getmBitmapUtils() {
		// Created on first use with the application context and kept for the life of the process.
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(this);
		}
		return mBitmapUtils;
	}

	/**
	 * 网络图片加载：已在内存缓存中的直接返回，否则先显示默认图，下载后显示到ImageView并返回null
	 */
	public static class BitmapLoader {

		/**
		 * Returns a cached bitmap for the caller to set itself. Otherwise it starts an
		 * asynchronous display and returns null; defaultResId is shown while loading, for an empty
		 * url and on failure.
		 */
		public Bitmap loadImage(ImageView imageView, String url, int defaultResId) {
			ImageLoader lLoader = ImageLoader.getInstance();
			// Memory cache keys include the decoded size, so one url can match several bitmaps;
			// the first match is used.
			List<Bitmap> lCached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, lLoader.getMemoryCache());
			if (!lCached.isEmpty()) {
				// Cancels any pending display for this view, so a slower download does not later
				// replace the bitmap the caller sets.
				lLoader.cancelDisplayTask(imageView);
				return lCached.get(0);
			}
			DisplayImageOptions lOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true)
					.cacheOnDisk(true).build();
			lLoader.displayImage(url, imageView, lOptions);
			return null;
		}

		/**
		 * Removes the url from both the memory and disk caches, so the next loadImage downloads it
		 * again.
		 */
		public void removeFromCache(String url) {
			ImageLoader lLoader = ImageLoader.getInstance();
			MemoryCacheUtils.removeFromCache(url, lLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(url, lLoader.getDiskCache());
		}
	}
}
