/*
 * Hosts a three-page ViewPager (Q&A, my pregnancy, more) driven by a bottom RadioGroup, with a
 * title bar that switches between a Q&A layout and a plain centered title. The selected index
 * lives in mPosition: button clicks and page swipes set it, and updateFragment then recolors the
 * buttons and swaps the title. The pregnancy page depends on login and on the doctor's status, and
 * may open another activity instead of switching. On resume the activity listens for local
 * "refresh" broadcasts, which re-evaluate the tab red dots and refresh every fragment. It also
 * fetches notices when logged in, or replays a saved phone/password login that, on success, stores
 * the doctor and starts a chat LoginTask. Leaving the app takes two back presses within two
 * seconds.
 */
package com.norsaza.luckmomdoctor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MainFragmentAdapter;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.fragment.AbstractFragment;
import com.norsaza.luckmomdoctor.fragment.MainMoreFragment;
import com.norsaza.luckmomdoctor.fragment.MainPregnantFragment;
import com.norsaza.luckmomdoctor.fragment.MainWenDaFragment;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.update.UpdateManager;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseFrameActivity {
	private static final String TAG = "MainActivity";

	/**
	 * 标题头部中间
	 */
	private ViewGroup mVgTitleMiddleCommon;
	/**
	 * 标题头部中间名字
	 */
	public TextView mTxtTitleMiddleText;
	/**
	 * 问答标题布局
	 */
	public ViewGroup mVgTitleWendaLayout;
	/**
	 * 问答咨询复选按钮
	 */
	public TextView mTxtTitleWenda;
	/**
	 * 聊天按钮
	 */
	public TextView mTxtTitleWendaChat;
	/**
	 * 问答和聊天的小红点红点
	 */
	public ImageView mImgViewTitleWendaDot;
	private DoctorBean mDocbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.update(this);
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
		// 创建头部控件
		createTitle();
		ViewUtils.inject(this);
		// Order matters: inject fills the @ViewInject radio buttons that initCreate puts into
		// mArrRdoBtns, and setView's updateFragment needs both those buttons and the title views
		// from createTitle.
		initCreate();
		setView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mStrTitle = getString(R.string.ly_chat);

		mBlnIsMiddleLayout = true;
		initTitleView();


		mVgTitleMiddleCommon = (ViewGroup) findViewById(R.id.title_middle_common_layout);
		// Starts in the Q&A title state to match the initial mPosition of 0.
		mVgTitleMiddleCommon.setVisibility(View.GONE);

		mVgTitleWendaLayout = (ViewGroup) findViewById(R.id.title_wenda_layout);
		mVgTitleWendaLayout.setVisibility(View.VISIBLE);

		mTxtTitleMiddleText = (TextView) findViewById(R.id.title_middle_text);

		mTxtTitleWenda = (TextView) findViewById(R.id.title_wenda);

		mTxtTitleWendaChat = (TextView) findViewById(R.id.title_chat);

		mImgViewTitleWendaDot = (ImageView) findViewById(R.id.title_dot_wenda);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Re-evaluates the tab dots whenever fragments resume, so changes made in other activities
		// show when the user returns.
		initRedPoint();
	}

	private MainFragmentAdapter mFragmentAdapter;
	@ViewInject(R.id.radiogroup_main_icon)
	private RadioGroup mRdoBtnMainIcon;

	@ViewInject(R.id.btn1)
	private RadioButton mRdoBtnWenda;
	@ViewInject(R.id.iv_circle1)
	private ImageView mImgViewWendaRedDot;

	@ViewInject(R.id.btn2)
	private RadioButton mRdoBtnPregnant;
	@ViewInject(R.id.iv_circle2)
	private ImageView mImgViewPregnantRedDot;

	@ViewInject(R.id.btn3)
	private RadioButton mRdoBtnMore;
	@ViewInject(R.id.iv_circle3)
	private ImageView mImgViewMoreRedDot;

	private MainWenDaFragment mFragmentWenda;
	private MainPregnantFragment mFragmentPregnant;
	private MainMoreFragment mFragmentMore;

	private ArrayList<AbstractFragment> mListFragment;
	/**
	 * Index of the selected page; it must match positions in mListFragment, mArrRdoBtns and the
	 * three *_ARR_ID constants below.
	 */
	private int mPosition = 0;
	private final int WENDA_ARR_ID = 0;
	private final int MY_PREGNANT_ARR_ID = 1;
	private final int MORE_ARR_ID = 2;

	private ViewPager mViewPager;
	private RadioButton[] mArrRdoBtns;

	private ViewPager.OnPageChangeListener mPageChangeListener;

	private void initCreate() {
		mDocbean = LMApplication.getInstance().getLoginInfo();
		mViewPager = (ViewPager) findViewById(R.id.myViewPager);
		// Button order must follow the page order 0, 1, 2 so that mArrRdoBtns[i] belongs to page
		// i.
		mArrRdoBtns = new RadioButton[] { mRdoBtnWenda, mRdoBtnPregnant,
				mRdoBtnMore };

		mFragmentWenda = new MainWenDaFragment();
		mFragmentPregnant = new MainPregnantFragment();
		mFragmentMore = new MainMoreFragment();

		mListFragment = new ArrayList<AbstractFragment>();

		mListFragment.add(mFragmentWenda);
		mListFragment.add(mFragmentPregnant);
		mListFragment.add(mFragmentMore);

	}

	private void setView() {

		mFragmentAdapter = new MainFragmentAdapter(mListFragment,
				getSupportFragmentManager());
		LYLog.i(TAG, mFragmentAdapter.toString());

		// 给ViewPager设置适配器
		mViewPager.setAdapter(mFragmentAdapter);
		// 给ViewPager设置页面改变监听
		mPageChangeListener = new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		// Syncs button colors, radio check and title for the initial page 0.
		updateFragment();
	}

	@OnClick({ R.id.btn_wenda, R.id.btn_pregnant, R.id.btn_more, R.id.btn1,
			R.id.btn2, R.id.btn3 })
	public void onClick(View v) {
		// The btn_* ids and btn1..btn3 map pairwise to the same page; mPosition changes only for
		// the cases that assign it.
		switch (v.getId()) {
		case R.id.btn_wenda:
		case R.id.btn1:
			mPosition = WENDA_ARR_ID;
			break;
		case R.id.btn_pregnant:
		case R.id.btn2:
			// Unchecked first so the pregnancy tab is shown selected only when status 2 actually
			// switches to it. In every other branch mPosition keeps its old value, and
			// updateFragment below re-checks the tab that was current. Example: on page 0 with
			// status 0, CheckBaseActivity opens, the pager stays on 0 and btn1 is checked again.
			mRdoBtnPregnant.setChecked(false);
			if (LMApplication.getInstance().isLogin()) {
				mDocbean = LMApplication.getInstance().getLoginInfo();
				// A logged-in user with a null bean or a status outside 0–3 gets no activity and
				// no page change.
				if (mDocbean != null) {
					if (mDocbean.getStatus() == 0) {
						Intent checkIntent = new Intent(MainActivity.this,
								CheckBaseActivity.class);
						startActivity(checkIntent);
					} else if (mDocbean.getStatus() == 1) {
						Intent checkIntent = new Intent(MainActivity.this,
								CheckResultActivity.class);
						startActivity(checkIntent);
					} else if (mDocbean.getStatus() == 2) {
						mPosition = MY_PREGNANT_ARR_ID;
						mRdoBtnPregnant.setChecked(true);
					} else if (mDocbean.getStatus() == 3) {
						Intent checkIntent = new Intent(MainActivity.this,
								CheckBaseActivity.class);
						startActivity(checkIntent);
					}
				}
			} else {
				Intent registerIntent = new Intent(MainActivity.this,
						RegisterActivity.class);
				startActivity(registerIntent);
			}

			break;
		case R.id.btn_more:
		case R.id.btn3:
			mPosition = MORE_ARR_ID;
			break;
		default:
			break;
		}
		// If the page actually changes, the pager also fires onPageSelected, which runs
		// updateFragment again; the second run only repeats the same view settings.
		mViewPager.setCurrentItem(mPosition);
		updateFragment();
	}

	@SuppressLint("NewApi")
	private void updateFragment() {
		// Every button is reset to the unselected color, then only the one at mPosition is
		// recolored, checked in the group, and given its title layout.
		for (int i = 0; i < mArrRdoBtns.length; i++) {
			mArrRdoBtns[i].setTextColor(0xff959595);/* 显示底部的颜色 */
			// 将被选中的修改颜色
			if (i == mPosition) {

				mArrRdoBtns[i].setTextColor(0xff2198C8);/* 选中底部的颜色 */
				mRdoBtnMainIcon.check(mArrRdoBtns[i].getId());
				switch (i) {
				case WENDA_ARR_ID:
					// 问答
					mVgTitleMiddleCommon.setVisibility(View.GONE);
					mVgTitleWendaLayout.setVisibility(View.VISIBLE);
					break;
				case MY_PREGNANT_ARR_ID:
					// 我的孕期
					mVgTitleMiddleCommon.setVisibility(View.VISIBLE);
					mVgTitleWendaLayout.setVisibility(View.GONE);

					mTxtTitleMiddleText.setText(R.string.ly_my_pregnant);
					break;
				case MORE_ARR_ID:
					// 更多
					mVgTitleMiddleCommon.setVisibility(View.VISIBLE);
					mVgTitleWendaLayout.setVisibility(View.GONE);

					mTxtTitleMiddleText.setText(R.string.more);

					break;
				default:
					break;
				}
			}
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// A swipe onto the pregnancy page checks only login, not the doctor status that
			// onClick checks.
			if(position !=MY_PREGNANT_ARR_ID){
				mPosition = position;
				updateFragment();
			}else{
				if(LMApplication.getInstance().isLogin()){
					mPosition = position;
					updateFragment();
				}else{
					// mPosition still holds the previous page here, so the pager snaps back to it
					// before the register screen opens.
					mViewPager.setCurrentItem(mPosition);
					Intent registerIntent = new Intent(MainActivity.this,RegisterActivity.class);
					startActivity(registerIntent);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here; exit decides whether the app closes.
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long mLngFirstTime;

	private void exit() {
		long secondTime = System.currentTimeMillis();
		// Example: a first press at t=10000 (mLngFirstTime 0) shows the toast and stores 10000; a
		// press at 11500 (gap 1500 ≤ 2000) exits, but a press at 12500 (gap 2500) would show the
		// toast again and restart the window.
		if (secondTime - mLngFirstTime > 2000) {
			Toast.makeText(this, getString(R.string.ly_again_press_exit), Toast.LENGTH_SHORT).show();
			mLngFirstTime = secondTime;
		} else {

			// Shutdown order: stop the service, drop the XMPP connection, notify analytics, finish
			// every tracked activity, then System.exit ends the process.
			LMApplication.getInstance().stopService(this);
			XmppConnectionManager.getInstance().disconnect();
			// 友盟统计
			MobclickAgent.onKillProcess(getApplicationContext());
			AppManager.getAppManager().finishAllActivity();
			finish();
			System.exit(0);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart("SplashScreen");
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		// Paired with the unregister in onPause, so refresh broadcasts are handled only while this
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverPoint,
				filter);
		if (LMApplication.getInstance().isLogin()) {
			ApiClient.requestGetMyNotice(this);
		} else {
			// Auto-login runs only when login info was saved earlier and both the phone and the
			// password in it are non-empty.
			if (LMApplication.getInstance().mBltHasLoginInfo) {
				DoctorBean doc = LMApplication.getInstance().getLoginInfo();
				if (doc != null) {
					if (!StringUtils.isEmpty(doc.getDoctor_phone())
							&& !StringUtils.isEmpty(doc.getPassword())) {
						login(doc.getDoctor_phone(), doc.getPassword());
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("SplashScreen");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiverPoint);
	}

	private BroadcastReceiver receiverPoint = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh".equals(action)) {
				initRedPoint();

				// Every fragment in the list gets reFresh, not only the visible one.
				if (mListFragment != null && mListFragment.size() > 0) {
					for (AbstractFragment fragment : mListFragment) {
						fragment.reFresh();
					}
				}
			}
		}
	};

	/**
	 * Passed unchanged to UserSqlManager.findLook to decide the pregnancy tab's dot.
	 */
	private String mStrRecordPoint = "2,3,4,5,6,7,8,9,11";// 我的孕期哪些红点表示

	/**
	 * Each dot needs its own condition and a logged-in user; logging out therefore hides all three
	 * at the next evaluation.
	 */
	private void initRedPoint() {
		// 问答小红点显示
		if (UserSqlManager.getInstance().findLook(1)
				&& LMApplication.getInstance().isLogin()) {
			mImgViewWendaRedDot.setVisibility(View.VISIBLE);
		} else {
			mImgViewWendaRedDot.setVisibility(View.GONE);
		}
		// 我的孕期小红点显示
		if (UserSqlManager.getInstance().findLook(mStrRecordPoint)
				&& LMApplication.getInstance().isLogin()) {
			mImgViewPregnantRedDot.setVisibility(View.VISIBLE);
		} else {
			mImgViewPregnantRedDot.setVisibility(View.GONE);
		}
		// 更多红点显示
		if (LMApplication.getInstance().mIntHaveToPay > 0
				&& LMApplication.getInstance().isLogin()) {
			mImgViewMoreRedDot.setVisibility(View.VISIBLE);
		} else {
			mImgViewMoreRedDot.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the Umeng social SSO handler for this request code; a null
		// handler means the code is not an SSO one and nothing is forwarded.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"http://appsite.example/download.php").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 方法描述：登陆
	 */
	public void login(final String strTel, final String strPwd) {
		// With network type 0 nothing is sent and no callback runs, so the login flag is left as
		// it was.
		if (LMApplication.getInstance().getNetworkType() != 0) {
			String strDeviceId = CommonUtils.getDeviceId(this);
			// 调用JPush API设置Alias
			JPushInterface.setAliasAndTags(this, StringUtils.MD5(strDeviceId
					+ strTel), null, null);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tel_no", strTel));
			params.add(new BasicNameValuePair("password", strPwd));
			params.add(new BasicNameValuePair("client_version", CommonUtils
					.getVersion(this)));
			params.add(new BasicNameValuePair("token", StringUtils
					.MD5(strDeviceId + strTel)));
			params.add(new BasicNameValuePair("client_type", "android"));

			ApiClient.postNormal(this, "http://appsite.example/doctor/login", params,
					new NetWorkLisner() {
						@Override
						public void onStop() {
							LMApplication.getInstance().setIsLogin(false);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onResultSuccess(JsonElement responseData) {
							// A JSON null body or a null parse result counts as a failed login,
							// just like onFail and onError.
							if (responseData.isJsonNull()) {
								LMApplication.getInstance().setIsLogin(false);
							} else {
								Gson gson = new Gson();
								DoctorBean doc = gson.fromJson(responseData,
										DoctorBean.class);
								if (doc == null) {
									LMApplication.getInstance().setIsLogin(
											false);
								} else {
									LMApplication.getInstance().setIsLogin(true);
									LMApplication.getInstance().mIntHaveToPay = doc
											.getHavetopay();

									// 登录成功
									doc.setPassword(strPwd);
									doc.setRegister(true);
									LMApplication.getInstance().saveLoginInfo(
											doc);

									LoginConfig loginConfig = LMApplication
											.getInstance().getLoginConfig();

									// The chat username is "d" followed by the phone, e.g. phone
									// 13800000000 gives "d13800000000".
									loginConfig.setUsername("d"+ strTel);
									loginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
									LoginTask loginTask = new LoginTask(
											MainActivity.this, loginConfig);
									// Chat login starts only after the doctor info has been saved
									// and the login flag set.
									loginTask.execute();

								}
							}
						}

						@Override
						public void onFail() {
							LMApplication.getInstance().setIsLogin(false);
							// Only onFail shows a toast; onError clears the flag silently.
							CommonUtils.toastMsg(MainActivity.this,
									getString(R.string.ly_login_fail));
						}

						@Override
						public void onError(ErrorBean errorBean) {
							LMApplication.getInstance().setIsLogin(false);
						}
					});
		}

	}
}
