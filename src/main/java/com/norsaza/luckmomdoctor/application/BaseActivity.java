/*
 * Base screen that other screens extend for shared behaviour. It builds the title bar from fields
 * the subclass sets, and shows a network or loading banner that scrolls up out of view. It manages
 * a single loading dialog and marks the chat presence offline when the whole app leaves the
 * foreground, then online again when a screen starts. It listens for a local "again_login"
 * broadcast and offers a way back to the login screen. It also lets the user take a photo or pick
 * one from the gallery, resizes and saves it, uploads it, records the returned id, and then calls
 * refreshImageViews so the subclass can redraw.
 */
package com.norsaza.luckmomdoctor.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.utils.LoadingDialog;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class BaseActivity extends Activity {

	/**
	 * Assigned in onCreate from getApplication(); application is the same object under a second
	 * name.
	 */
	public LMApplication mApplication;
	/** 旧版界面（ui/）对 mApplication 的叫法 */
	public LMApplication application;

	private final static String TAG = "BaseActivity";

	/** 标题栏按钮文本 */
	public String mStrTitleLeft;
	public View mVTitleLeft;
	public String mStrTitle;
	public String mStrTitleRight;
	/** 标题栏右侧按钮视图 */
	public View mVTitleRight;
	/** 右侧聊天标题栏 */
	public boolean mBlnIsRightChatLayout = false;
	/** 标题栏按钮的样式，默认显示文本 */
	public boolean mBlnTitleRightImageExist = false;
	/** 标题栏加一个返回按钮 */
	public boolean mBlnTitleGoBack = false;
	/** 标题栏按钮,如果存在图片 */
	public ImageView mImgViewTitleRight;

	protected SharedPreferences mPreferences;

	/** 判断网络线路状态 */
	private final int SCROLL_PROGRESS_STEP = 5;
	/**
	 * Top margin at which the scroll-out animation ends and the banner is set to GONE.
	 */
	private final int mIntMoveDistance = -70;
	private int mIntScrollProgress = 0;
	/**
	 * Guards mIntScrollProgress and mScrollThread, which are shared by the UI thread and the
	 * animation thread.
	 */
	private final Object mScrollLock = new Object();
	private Thread mScrollThread;

	/**
	 * Path the camera is asked to write to; it is saved in onSaveInstanceState so it survives the
	 * activity being recreated while the camera app is open.
	 */
	private String mStrLocalCameraPath = "";
	/** 当前选择的文件ID */
	public int mIntPictureId;
	/**
	 * Filled in step with mListPicFile by each successful upload, so index i in both lists refers
	 * to the same picture.
	 */
	public List<Integer> mListPictureId;
	public List<File> mListPicFile;
	/** 旧版界面自己上传的图片：路径（拍照时即相机写入的文件）、ID 列表、当前 ID */
	public String mImagePath;
	public List<Integer> mImgList;
	public int m_pictureId;

	public View mVCheck;
	public ImageView mImgViewCheckStatus;
	public TextView mTxtCheckStatus;

	public LoadingDialog mLoadingDialog;

	// 上传文件后回调，重写本方法修改当前界面的图片显示界面
	public void refreshImageViews() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, so a subclass has to call super.onCreate before
		// its own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mApplication = (LMApplication) this.getApplication();
		application = mApplication;
		// Paired with finishActivity in onDestroy, so the registry holds only screens that have
		// not been destroyed.
		AppManager.getAppManager().addActivity(this);

		Log.i(TAG, "BaseActivity=====" + this.getClass().getName());

		mListPictureId = new ArrayList<Integer>();
		mListPicFile = new ArrayList<File>();
		// Restores the camera output path that onSaveInstanceState stored, which onActivityResult
		// needs for request code 12.
		if (savedInstanceState != null && savedInstanceState.getString("camera_path") != null) {
			mStrLocalCameraPath = savedInstanceState.getString("camera_path");
		}

		IntentFilter lFilter = new IntentFilter();
		lFilter.addAction("again_login");
		// Unregistered in onDestroy; the receiver's dialog needs this activity as its context.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, lFilter);

		// Starts as available, so onStart sends nothing until onStop has marked it unavailable.
		mPresence = new Presence(Presence.Type.available);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", mStrLocalCameraPath);
	}

	public void createTitle() {

	}

	/**
	 * 初始化标题
	 */
	public void initTitleView() {
		// 判断左侧图片属性
		if (mBlnTitleGoBack) {
			// Call once, after setContentView with a layout that holds these stubs and after
			// setting the title fields; a ViewStub can only be inflated once, so a second call
			// would not find the stubs again. The back button takes priority over left text.
			ViewStub lVStubLeft = (ViewStub) findViewById(R.id.ly_simpletitlebar_left);
			lVStubLeft.setLayoutResource(R.layout.title_back);
			lVStubLeft.inflate();
		} else {
			if (!TextUtils.isEmpty(mStrTitleLeft)) {
				ViewStub lVStubLeft = (ViewStub) findViewById(R.id.ly_simpletitlebar_left);
				lVStubLeft.setLayoutResource(R.layout.title_left_textview);
				TextView lTxtLeft = (TextView) lVStubLeft.inflate().findViewById(R.id.title_left_text);
				lTxtLeft.setText(mStrTitleLeft);
				mVTitleLeft = lTxtLeft;
			}
		}

		// The middle title is added only when mStrTitle is non-empty.
		if (!TextUtils.isEmpty(mStrTitle)) {
			ViewStub lVStubMiddle = (ViewStub) findViewById(R.id.ly_simpletitlebar_middle);
			lVStubMiddle.setLayoutResource(R.layout.title_middle_textview);
			TextView lTxtLeft = (TextView) lVStubMiddle.inflate().findViewById(R.id.title_middle_text);
			lTxtLeft.setText(mStrTitle);
		}

		// Only one right-hand view is inflated: text wins over the image button, which wins over
		// the chat layout.
		if (!TextUtils.isEmpty(mStrTitleRight)) {
			// 默认显示文本
			ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
			lVStubRight.setLayoutResource(R.layout.title_right_textview);
			TextView lTxtRight = (TextView) lVStubRight.inflate().findViewById(R.id.title_right_text);
			lTxtRight.setText(mStrTitleRight);
			mVTitleRight = lTxtRight;
		} else if (mBlnTitleRightImageExist) {
			// 标题栏按钮,如果存在图片
			ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
			lVStubRight.setLayoutResource(R.layout.title_right_imageview);
			mImgViewTitleRight = (ImageView) lVStubRight.inflate().findViewById(R.id.title_right_image);
		} else if (mBlnIsRightChatLayout) {
			ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
			lVStubRight.setLayoutResource(R.layout.title_right_chat);
			lVStubRight.inflate();
		}

		// 网络状态layout
		ViewStub lVStubCheckStatus = (ViewStub) findViewById(R.id.check_status);
		// The status banner is inflated on every call, so mVCheck is non-null only after
		// initTitleView has run; every banner method checks for that.
		lVStubCheckStatus.setLayoutResource(R.layout.title_check_status);
		View lVCheck = lVStubCheckStatus.inflate();
		mVCheck = lVCheck.findViewById(R.id.check_status_layout);
		mImgViewCheckStatus = (ImageView) lVCheck.findViewById(R.id.check_status_image);
		mTxtCheckStatus = (TextView) lVCheck.findViewById(R.id.check_status_text);

	}

	/**
	 * 显示网络
	 */
	public void showNetwork() {
		// Setting mScrollThread to null makes any running scroll-out thread see that it is no
		// longer current and stop, so the banner is not moved up while it is being shown again.
		if (mVCheck != null) {
			synchronized (mScrollLock) {
				mIntScrollProgress = 0;
				mScrollThread = null;
			}
			ViewGroup.MarginLayoutParams lLayoutParams = (ViewGroup.MarginLayoutParams) mVCheck.getLayoutParams();
			lLayoutParams.topMargin = 0;
			mVCheck.requestLayout();
			mVCheck.setVisibility(View.VISIBLE);
			mImgViewCheckStatus.setImageResource(R.drawable.not_network);
			mTxtCheckStatus.setText(R.string.ly_check_network);

			// The Handler is created on the calling (UI) thread, so hideNetwork runs there three
			// seconds later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideNetwork();
				}
			}, 3000);
		}

	}

	public void hideNetworkResume() {
		if (mVCheck != null) {
			mVCheck.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏网络
	 */
	public void hideNetwork() {
		// Starts a background thread that moves the banner up 5 pixels every 50 ms through
		// mHandler. Example: 0 → -5 → … → -70 takes 14 steps, about 700 ms, and then the banner is
		// hidden.
		if (mVCheck != null) {
			// 滚动效果
			synchronized (mScrollLock) {
			mIntScrollProgress = 0;
			mScrollThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (mVCheck.getVisibility() != View.GONE) {
						synchronized (mScrollLock) {
							// A later hideNetwork or showNetwork call replaces or clears
							// mScrollThread, so older threads return here instead of racing the
							// newer one.
							if (mScrollThread != Thread.currentThread() || mIntScrollProgress <= mIntMoveDistance) {
								return;
							}
							mIntScrollProgress = mIntScrollProgress - SCROLL_PROGRESS_STEP;
							// View changes are done in mHandler on the UI thread; this thread only
							// changes the counter and signals.
							mHandler.sendEmptyMessage(0);
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			mScrollThread.start();
			}
		}

	}

	/**
	 * 显示正在加载
	 */
	public void showLoad() {
		if (mVCheck != null) {
			mVCheck.setVisibility(View.VISIBLE);
			mImgViewCheckStatus.setBackgroundResource(R.drawable.frame_ui_load);
			mTxtCheckStatus.setText(R.string.ly_check_loading);
		}
	}

	public void hideLoad() {
		hideNetwork();
	}

	/**
	 * Created with the field, so it is bound to the main thread. Each message either applies the
	 * current offset as the top margin or, once the offset reaches -70, hides the banner and
	 * resets the offset to 0 for the next show.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			synchronized (mScrollLock) {
			if (mIntScrollProgress <= mIntMoveDistance) {
				mVCheck.setVisibility(View.GONE);
				mIntScrollProgress = 0;
			} else {
				ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mVCheck.getLayoutParams();
				lp1.topMargin = mIntScrollProgress;
				mVCheck.requestLayout();
			}
			}
		}

	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("again_login".equals(action)) {
				// The positive button opens LoginActivity without finishing this screen; the
				// negative button only closes the dialog.
				new AlertDialog(BaseActivity.this).builder().setTitle(getString(R.string.ly_login_again))
						.setMsg(getString(R.string.ly_other_account_login))
						.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent lIntent = new Intent(BaseActivity.this, LoginActivity.class);
								startActivity(lIntent);
							}
						}).setNegativeButton(getString(R.string.ly_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
			}
		}
	};

	private Presence mPresence;

	@Override
	protected void onStart() {
		super.onStart();

		// Resends "available" only when onStop has set it to unavailable earlier, and only when
		// the chat connection is up.
		if (LMApplication.getInstance().isLogin() && mPresence.getType().equals(Presence.Type.unavailable)) {
			XMPPConnection lConnection = XmppConnectionManager.getInstance().getConnection();
			if (lConnection.isConnected()) {
				mPresence.setType(Presence.Type.available);
				lConnection.sendPacket(mPresence);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (LMApplication.getInstance().isLogin()) {
			// Presence goes offline only when the whole app is in the background, not when
			// switching between its own screens.
			if (!CommonUtils.isAppOnForeground(this)) {
				XMPPConnection lConnection = XmppConnectionManager.getInstance().getConnection();
				if (lConnection.isConnected()) {
					mPresence.setType(Presence.Type.unavailable);
					lConnection.sendPacket(mPresence);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle hooks the push and analytics libraries expect to receive; onPause makes the
		// matching calls.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

	}

	/**
	 * 显示加载对话框
	 */
	public void showLoadingDialog() {
		// One dialog per activity is created lazily and reused by every show and cancel call.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.show();
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoadingDialog(String title) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setLoadText(title);
		mLoadingDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void cancelLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
		}
	}

	/** 旧版界面的加载框 */
	public void showPd() {
		showLoadingDialog();
	}

	public void cancelPd() {
		cancelLoadingDialog();
	}

	/** 旧版界面取聊天登录配置 */
	public LoginConfig getLoginConfig() {
		return mApplication.getLoginConfig();
	}

	/** 停止聊天相关的服务 */
	public void stopService() {
		mApplication.stopService(this);
	}

	/**
	 * 刷新界面，由子类重写
	 * 
	 * @param param
	 *            参数
	 */
	public void refresh(Object... param) {

	}

	public void go_back(View v) {
		finish();
	}

	/**
	 * imageChooseItem:(选择图片). <br/>
	 * 
	 */
	public void imageChooseItem() {
		// 弹出选择图片，拍照或者从相册选择
		new ActionSheetDialog(BaseActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.ly_take_photograph), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						selectImageFromCamera();
					}
				}).addSheetItem(getString(R.string.ly_photo_gallery_select), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						selectImageFromLocal();
					}
				}).show();
	}

	/** 从相册中取图片 */
	public void selectImageFromLocal() {
		// The result comes back with request code 11. Below API 19 a generic image GET_CONTENT is
		// used; otherwise the gallery is picked from the external images store.
		Intent lIntent;
		// 判断系统版本号
		if (Build.VERSION.SDK_INT < 19) {
			lIntent = new Intent(Intent.ACTION_GET_CONTENT);
			lIntent.setType("image/*");
		} else {
			lIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(lIntent, 11);
	}

	/** 拍照获取图片 */
	public void selectImageFromCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(LYConstant.DEFAULT_SAVE_IMAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp gives each shot its own file name in the default image
		// directory.
		File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		// Both fields get the path: mImagePath for older screens, and mStrLocalCameraPath for
		// onActivityResult and state saving.
		mImagePath = mStrLocalCameraPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aa", "hello=======requestCode=====" + requestCode);
		// Camera result: the file the camera wrote is resized, saved again under the default
		// directory and uploaded as type "1" with no time.
		if (requestCode == 12 && resultCode == RESULT_OK) {

			try {
				Bitmap lBitmap = ImageUtils.resizePhoto(mStrLocalCameraPath);
				// Substring from the last separator keeps the separator, e.g. ".../dir/123.jpg"
				// gives "/123.jpg", which is then appended to the default save path.
				String lFileName = mStrLocalCameraPath.substring(mStrLocalCameraPath.lastIndexOf(File.separator),
						mStrLocalCameraPath.length());
				mStrLocalCameraPath = LYConstant.DEFAULT_SAVE_IMAGE_PATH + lFileName;

				ImageUtils.saveImageToSD(getApplicationContext(), mStrLocalCameraPath, lBitmap, 100);

				File lFile = new File(mStrLocalCameraPath);
				// Upload exceptions are only printed, so a failed resize or save shows nothing to
				// the user.
				requestFile(lFile, "1", null);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Gallery result: resultCode is not checked here, so a cancelled pick that returns no data
		// or no Uri ends silently.
		if (requestCode == 11) {
			if (data != null) {
				Uri lSelectedImage = data.getData();
				if (lSelectedImage != null) {
					Cursor lCursor = getContentResolver().query(lSelectedImage, null, null, null, null);
					String lSelectPath = null;
					if (lCursor == null) {
						String lStrPath = lSelectedImage.toString();
						if (lStrPath.contains("file:///")) {
							lSelectPath = lStrPath.substring("file://".length());
						}
					} else {
						try {
							int lColumnIndex = lCursor.getColumnIndex(MediaStore.Images.Media.DATA);
							// The path is taken only when the cursor has a first row and a DATA
							// column; otherwise it stays null and the toast below is shown.
							if (lCursor.moveToFirst() && lColumnIndex >= 0) {
								lSelectPath = lCursor.getString(lColumnIndex);
							}
						} finally {
							lCursor.close();
						}
					}

					// Both a null path and the literal string "null" count as no picture.
					if (lSelectPath != null && !lSelectPath.equals("null")) {
						
						try {
							Bitmap lBitmap = ImageUtils.resizePhoto(lSelectPath);
							String lFileName = lSelectPath.substring(lSelectPath.lastIndexOf(File.separator),
									lSelectPath.length());
							lSelectPath = LYConstant.DEFAULT_SAVE_IMAGE_PATH + lFileName;

							ImageUtils.saveImageToSD(getApplicationContext(), lSelectPath, lBitmap, 100);

							File lFile = new File(lSelectPath);
							requestFile(lFile, "1", null);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.ly_no_picture), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 发起上传请求
	 * 
	 * @param mfile
	 * @param file_type
	 * @param time
	 */
	public void requestFile(final File mfile, String file_type, String time) {

		// The listener wraps the request: onStart shows the shared loading dialog and onStop
		// cancels it. On failure nothing happens; on error the server's error info is shown as a
		// toast.
		ApiClient.uploadFile(this, "https://api.example/Sjtdfile/upload", mfile, file_type, time, new NetWorkLisner() {

			@Override
			public void onStop() {
				cancelLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {

				Toast.makeText(getApplicationContext(), getString(R.string.ly_upload_file_succ), Toast.LENGTH_SHORT).show();
				// 上传成功ID
				mIntPictureId = responseData.getAsJsonObject().get("file_id").getAsInt();
				// Appended after the id is read, so both lists only grow on success and stay the
				// same length.
				mListPictureId.add(mIntPictureId);
				mListPicFile.add(mfile);
				refreshImageViews();
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(BaseActivity.this, errorBean.getError_info().toString());
			}
		});
	}
}
