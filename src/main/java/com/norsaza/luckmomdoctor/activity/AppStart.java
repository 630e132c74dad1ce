/*
 * Splash screen that decides between auto-login and going straight to MainActivity. 500 ms after
 * onCreate, startUp loads the login config, initialises the XMPP manager and the stored login
 * info, then fades the background from alpha 1.0 to 0.8 over 1.5 s. When the fade ends, stored
 * credentials and a network lead to login; the other cases open MainActivity. A successful login
 * saves the returned DoctorBean, uploads any pending log file, starts the chat login and enters
 * MainActivity.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppStart extends BaseActivity {

    private final int START_INIT = 1;
	private final int POST_DELAY_TIME = 500;
	private final int ANIMATION_DELAY_TIME = 1500;

	private View mVBackground;

    private LoginConfig mLoginConfig;
    private String mStrTelPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start);
		mVBackground = findViewById(R.id.start_view);
		// The no-argument Handler belongs to the main thread, so startUp runs on the UI thread 500
		// ms after creation.
		mHandler.sendEmptyMessageDelayed(START_INIT, POST_DELAY_TIME);
	}

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_INIT:
					startUp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化
     */
    private void startUp() {
		// The config must load before XMPP init uses it, and initLoginInfo sets mBltHasLoginInfo,
		// which is read when the animation ends.
		mLoginConfig = LMApplication.getInstance().getLoginConfig();
		XmppConnectionManager.getInstance().init(mLoginConfig);
		LMApplication.getInstance().initLoginInfo();
        // 背景图片的动画
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
        // Fill-after keeps the background at 0.8 alpha after the 1500 ms fade instead of snapping
        // back to 1.0.
        animation.setFillAfter(true);
        animation.setDuration(ANIMATION_DELAY_TIME);
        mVBackground.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
				if(LMApplication.getInstance().mBltHasLoginInfo){
					// With stored credentials but no network, the user enters MainActivity marked
					// as logged out, and this activity is not finished.
					if(LMApplication.getInstance().getNetworkType() == 0){
                        LMApplication.getInstance().setIsLogin(false);
						Intent intent = new Intent(AppStart.this, MainActivity.class);
						startActivity(intent);
					}else{
						if(mApplication.getLoginInfo() != null){
							DoctorBean docBeanLoginInfo = mApplication.getLoginInfo();
							if(docBeanLoginInfo != null){
                                // Kept in a field so the log upload after a successful login can
                                // tag the file with this phone number.
                                mStrTelPhone = docBeanLoginInfo.getDoctor_phone();
								login(docBeanLoginInfo.getDoctor_phone(), docBeanLoginInfo.getPassword());
							}
						}
					}
				}else {
					Intent intent = new Intent(AppStart.this, MainActivity.class);
					startActivity(intent);
					AppStart.this.finish();
				}
            }
        });
    }

    /**
     * 登录服务器及聊天服务
     */
    private void login(String strTel, String strPwd) {
        // The network is checked again because login can be called apart from the animation
        // callback.
        if(LMApplication.getInstance().getNetworkType() == 0){
			Intent lIntent = new Intent(this, MainActivity.class);
			startActivity(lIntent);
        }else{
			String strDeviceId = CommonUtils.getDeviceId(AppStart.this);
			// The push alias and the login token are the same value: the MD5 of the device id
			// joined with the phone number.
			JPushInterface.setAliasAndTags(this, StringUtils.MD5(strDeviceId + strTel), null, null);

			List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
			listNameValue.add(new BasicNameValuePair("tel_no", strTel));
			listNameValue.add(new BasicNameValuePair("password", strPwd));
			listNameValue.add(new BasicNameValuePair("client_version", CommonUtils.getVersion(AppStart.this)));
			listNameValue.add(new BasicNameValuePair("token", StringUtils.MD5(strDeviceId + strTel)));
			listNameValue.add(new BasicNameValuePair("client_type", "android"));
			ApiClient.postNormal(AppStart.this, "http://backend.example/doctor/login", listNameValue, new NetWorkLisner() {

                @Override
                public void onStop() {
                    cancelLoadingDialog();
					LMApplication.getInstance().setIsLogin(false);
                }

                @Override
                public void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onResultSuccess(JsonElement responseData) {
					// A JSON null body counts as a failed login: the user is marked logged out and
					// sent to MainActivity.
					if (responseData.isJsonNull()) {
                        LMApplication.getInstance().setIsLogin(false);
						Intent lIntent = new Intent(AppStart.this, MainActivity.class);
						startActivity(lIntent);
                        AppStart.this.finish();
					}else{
                        //成功后需性保存用户数据
						LMApplication.getInstance().setIsLogin(true);
						CommonUtils.toastMsg(getApplicationContext(), getString(R.string.ly_login_successful));
						Gson gson = new Gson();
						// Gson fills DoctorBean from the response. The password is set from the
						// caller's value because the saved bean is reused for the next automatic
						// login.
						DoctorBean lDocBean = gson.fromJson(responseData, DoctorBean.class);
						if(lDocBean != null){
							LMApplication.getInstance().mIntHaveToPay = lDocBean.getHavetopay();
                            lDocBean.setPassword(strPwd);
							lDocBean.setRegister(true);
							mApplication.saveLoginInfo(lDocBean);
						}
                        // The log upload starts only if the file at LYConstant.LogPath exists.
                        File lFile = new File(LYConstant.LogPath);
                        if(lFile.exists()){
                            requestLogFile(lFile, mStrTelPhone);
                        }
						// The chat account name is the phone number prefixed with "d", for example
						// 13800000000 becomes "d13800000000".
						mLoginConfig.setUsername("d" + strTel);
						mLoginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
						LoginTask lLoginTask = new LoginTask(AppStart.this, mLoginConfig);
						// The chat login starts and is not awaited; enterMainActivity runs right
						// after.
						lLoginTask.execute();
                        enterMainActivity();
					}
                }

                @Override
                public void onFail() {
					// A failed request shows a login failure toast, while onError switches screens
					// without a message.
					LMApplication.getInstance().setIsLogin(false);
					CommonUtils.toastMsg(AppStart.this, getString(R.string.ly_login_fail));
                    enterMainActivity();
                }

                @Override
                public void onError(ErrorBean errorBean) {
					LMApplication.getInstance().setIsLogin(false);
                    enterMainActivity();
                }
            });
        }
    }

    /**
     * Finishes the splash after starting MainActivity so that Back does not return to it.
     */
    private void enterMainActivity(){
        Intent lIntent = new Intent(this, MainActivity.class);
        startActivity(lIntent);
        finish();
    }

    /**
     * 上传日志文件
     */
    private void requestLogFile(File aFile,String aTelNo) {
        // Uploads the file with the fixed type argument "5" and the phone number. LYLog.delFile is
        // called only on a successful result; failure and error do nothing.
        ApiClient.uploadLogFile(this, "http://backend.example/Sjtdfile/upload", "5", aFile, aTelNo, new NetWorkLisner() {
            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
                LYLog.delFile();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onError(ErrorBean errorBean) {
            }
        });
    }
}
