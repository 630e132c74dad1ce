/*
 * Logs a doctor in by phone and password, prefilling both fields from saved login info. init also
 * initializes the XMPP connection manager with the stored config. login checks the phone format,
 * registers a push alias, posts the credentials, and its callbacks set the application's login
 * flag. On success it saves the returned profile with the typed password, runs
 * UserSqlManager.SetInstance, starts a chat LoginTask, opens MainActivity and closes this screen.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.login_forgetPwd)
	private Button mBtnForgetPassword;
	@ViewInject(R.id.login_login)
	private Button mBtnLoginBtn;
	@ViewInject(R.id.login_register)
	private Button mBtnRegister;

	@ViewInject(R.id.login_password)
	private EditText mEditLoginPassword;
	@ViewInject(R.id.login_telephone)
	private EditText mEditLoginTelephone;

	// 登录实体
	private DoctorBean mDocbean;
	// 即时通讯登录配置
	private LoginConfig mLoginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		createTitle();
		// Injection must precede init, which writes to the edit fields.
		ViewUtils.inject(this);
		init();

	}

	/**
	 * 创建Title
	 */
	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.login);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {
		mDocbean = LMApplication.getInstance().getLoginInfo();
		if (mDocbean != null) {
			mEditLoginTelephone.setText(mDocbean.getDoctor_phone());
			mEditLoginPassword.setText(mDocbean.getPassword());
		}
		mLoginConfig = LMApplication.getInstance().getLoginConfig();
		// 即时通讯连接初始化
		XmppConnectionManager.getInstance().init(mLoginConfig);
	}

	/**
	 * 注册 忘记密码点击
	 * 
	 * @param view
	 */
	@OnClick({ R.id.login_forgetPwd, R.id.login_register })
	private void onlick(View view) {
		// Both buttons open RegisterActivity; isRegister true selects registration, false selects
		// password reset, which also receives the typed phone.
		switch (view.getId()) {
		case R.id.login_register:
			Intent tempIntent = new Intent(LoginActivity.this, RegisterActivity.class);
			// true为注册页面
			tempIntent.putExtra("isRegister", true);
			startActivity(tempIntent);
			break;
		case R.id.login_forgetPwd:
			tempIntent = new Intent(LoginActivity.this, RegisterActivity.class);
			// fasle为忘记密码页面
			tempIntent.putExtra("isRegister", false);
			tempIntent.putExtra("phone", mEditLoginTelephone.getText().toString());
			startActivity(tempIntent);
			break;
		}
	}

	/**
	 * 登录
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_login)
	public void login(View view) {
		// 获取电话号码
		final String strTel = mEditLoginTelephone.getText().toString();
		// An invalid phone only shows a toast; no request is sent.
		if (!StringUtils.isTelNum(strTel)) {
			CommonUtils.toastMsg(this, getString(R.string.ly_input_correct_phone));
		} else {
			final String strPwd = mEditLoginPassword.getText().toString();
			final String strDeviceID = CommonUtils.getDeviceId(this);
			// The alias is MD5(deviceId + phone), the same value sent as "token", so the push
			// alias and the server token match.
			JPushInterface.setAliasAndTags(this, StringUtils.MD5(strDeviceID + strTel), null, null);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("tel_no", strTel));
			list.add(new BasicNameValuePair("password", strPwd));
			list.add(new BasicNameValuePair("client_version", CommonUtils.getVersion(this)));
			list.add(new BasicNameValuePair("token", StringUtils.MD5(strDeviceID + strTel)));
			list.add(new BasicNameValuePair("client_type", "android"));
			ApiClient.postNormal(this, "http://api.example/doctor/login", list, new NetWorkLisner() {

				@Override
				public void onStop() {
					hideLoad();
					LMApplication.getInstance().setIsLogin(false);
				}

				@Override
				public void onStart() {
					showLoad();
				}

				@Override
				public void onResultSuccess(JsonElement responseData) {
					// A JSON null or a null bean keeps the user on this screen with the login flag
					// false.
					if (responseData.isJsonNull()) {
						LMApplication.getInstance().setIsLogin(false);
					} else {
						Gson gson = new Gson();
						DoctorBean docBean = gson.fromJson(responseData, DoctorBean.class);
						if (docBean == null) {
							LMApplication.getInstance().setIsLogin(false);
						} else {
							LMApplication.getInstance().setIsLogin(true);
							// The typed password is stored on the saved bean so init can prefill
							// it next time.
							docBean.setPassword(strPwd);
							docBean.setRegister(true);
							LMApplication.getInstance().mIntHaveToPay = docBean.getHavetopay();
							if (mDocbean != null) {
								mDocbean.setStatus(docBean.getStatus());
							}
							mApplication.saveLoginInfo(docBean);
							mApplication.mBltPasswordWrong = false;
							CommonUtils.toastMsg(getApplicationContext(), getString(R.string.ly_login_successful));
							// Runs before the chat login task and before MainActivity starts.
							initSql();
							// The chat username is "d" plus the phone, so phone 13912345678
							// becomes "d13912345678".
							mLoginConfig.setUsername("d" + strTel);
							mLoginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
							LoginTask loginTask = new LoginTask(LoginActivity.this, mLoginConfig);
							loginTask.execute();
							Intent tempIntent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(tempIntent);

							// Finishing here keeps Back from returning to the login screen.
							finish();
						}
					}
				}

				@Override
				public void onFail() {
					LMApplication.getInstance().setIsLogin(false);

				}

				@Override
				public void onError(ErrorBean errorBean) {
					// Shows the server's error text and clears the login flag.
					CommonUtils.toastMsg(LoginActivity.this, errorBean.getError_info().toString());
					LMApplication.getInstance().setIsLogin(false);
				}
			});
		}
	}

	/**
	 * 初始化数据库帮助类
	 */
	private void initSql() {
		UserSqlManager.SetInstance();
	}
}
