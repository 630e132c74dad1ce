/*
 * Runs one screen in two modes, chosen by the "isRegister" intent extra: doctor registration, or
 * password reset for a known phone number. The verification-code button and the submit button each
 * branch on that flag, so one form serves both flows. A code request sends the phone number plus
 * an RSA-encrypted, Base64-encoded verify key, and the reply's "rand" value is written into the
 * code field. A successful registration saves the doctor's login info, registers a chat account
 * and opens CheckBaseActivity. A successful reset returns to LoginActivity.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.im.RegisterTask;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.Base64Utils;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.RSAUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";

	@ViewInject(R.id.register_telephone)
	private EditText mEditTelephone;
	@ViewInject(R.id.register_password)
	private EditText mEditPassword;
	@ViewInject(R.id.register_agreement)
	private TextView mTxtAgreement;
	@ViewInject(R.id.register_terms)
	private TextView mTxtTerms;
	@ViewInject(R.id.register_inputVerifyCode)
	private EditText mEditVerifyCode;
	@ViewInject(R.id.register_getVerifyCode)
	private Button mBtnGetCode;
	@ViewInject(R.id.register_register)
	private Button mBtnRegister;
	@ViewInject(R.id.register_agreeCheckbox)
	private CheckBox mChbAgree;
	@ViewInject(R.id.register_layoutl_verifyCode)
	private LinearLayout mLayVerifyCode;
	@ViewInject(R.id.realive_agree)
	private RelativeLayout mLayAgree;
	/**
	 * Mode flag set once in initView. The click handler reads it to pick the register or reset
	 * request methods.
	 */
	private boolean isRegister;
	/**
	 * Middle title text, looked up after initTitleView so initView can switch it between the
	 * register and reset-password titles.
	 */
	private TextView mTxtTitleResetPwd;
	/**
	 * Shared application login config. Registration overwrites its username and password before
	 * the chat account is registered.
	 */
	private LoginConfig mLoginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// createTitle must run after setContentView so its findViewById finds the title view.
		createTitle();
		// Injection has to come before initView, which uses the injected fields.
		ViewUtils.inject(this);
		mLoginConfig = LMApplication.getInstance().getLoginConfig();
		initView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.register);
		mStrTitleRight = getString(R.string.login);
		initTitleView();
		mTxtTitleResetPwd = (TextView) findViewById(R.id.title_middle_text);
	}

	public void initView() {
		// Defaults to true, so launching without the extra opens registration mode.
		isRegister = getIntent().getBooleanExtra("isRegister", true);
		if (isRegister) {
			mLayAgree.setVisibility(View.VISIBLE);
			mBtnRegister.setText(getResources().getString(R.string.register));
			mTxtTitleResetPwd.setText(R.string.register);
		} else {
			mLayAgree.setVisibility(View.GONE);
			mTxtTitleResetPwd.setText(R.string.reset_password);
			// Assumes the submit button sits in a LinearLayout; any other parent makes this cast
			// throw. setMargins takes pixels, so the 60 margins do not scale with screen density.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnRegister
					.getLayoutParams();
			layoutParams.setMargins(60, 60, 60, 60);
			mBtnRegister.setLayoutParams(layoutParams);
			mEditPassword.setHint(R.string.input_newpwd);
			mEditPassword.setTextColor(Color.rgb(142, 142, 142));
			mBtnRegister.setText(getResources().getString(
					R.string.complete_resetPwd));
			String currentPhone = getIntent().getStringExtra(
					"phone");
			// A null or empty "phone" extra leaves the telephone field blank.
			if (!"".equals(currentPhone) && currentPhone != null) {
				mEditTelephone.setText(currentPhone);
			}
		}
	}

	/**
	 * One handler for five views; the verification-code and submit buttons dispatch on isRegister.
	 */
	@OnClick({ R.id.register_getVerifyCode, R.id.register_agreement,
			R.id.register_terms, R.id.register_register, R.id.title_right_text })
	private void onlick(View view) {
		switch (view.getId()) {
		case R.id.register_getVerifyCode:
			if (isRegister) {
				requestGetVerifyCode();
			} else {
				requestGetMyPassCode();
			}
			break;
		case R.id.register_agreement:
			// Agreement and terms pages both open in WebActivity, with the page url in a bundle
			// and the title as a separate extra.
			Intent lIntent = new Intent(this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://service.example/doctor/getPrivacyAgreement");
			lIntent.putExtras(bundle);
			lIntent.putExtra("title", getString(R.string.privacy_agreement));
			startActivity(lIntent);
			break;
		case R.id.register_terms:
			Intent lIntent1 = new Intent(this, WebActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("url", "http://service.example/doctor/getterms");
			lIntent1.putExtras(bundle1);
			lIntent1.putExtra("title", getString(R.string.terms));
			startActivity(lIntent1);
			break;
		case R.id.register_register:
			if (isRegister) {
				requestRegister();
			} else {
				requestForgetPassword();
			}
			break;
		case R.id.title_right_text:
			Intent lIntent2 = new Intent(this, LoginActivity.class);
			startActivity(lIntent2);
			break;
		}
	}

	/**
	 * Checks run in order: both fields filled, phone format, password format, non-empty code,
	 * agreement ticked. The first failure shows its toast and returns without sending anything.
	 */
	private void requestRegister() {
		if ("".equals(mEditTelephone.getText().toString())
				|| mEditTelephone.getText().toString() == null
				|| "".equals(mEditPassword.getText().toString())
				|| mEditPassword.getText().toString() == null) {
			CommonUtils.toastMsg(RegisterActivity.this,
					getString(R.string.ly_account_password_empty));
			return;
		}

		final String l_strTel = mEditTelephone.getText().toString();
		if (!StringUtils.isTelNum(l_strTel)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_phone));
			return;
		}

		final String l_strPwd = mEditPassword.getText().toString();
		if (!StringUtils.isPassword(l_strPwd)) {
			CommonUtils.toastMsg(RegisterActivity.this,
					getString(R.string.ly_input_correct_password));
			return;
		}

		// Only emptiness of the code is checked here.
		String l_strCode = mEditVerifyCode.getText().toString();
		if (StringUtils.isEmpty(l_strCode)) {
			CommonUtils.toastMsg(RegisterActivity.this,
					getString(R.string.ly_input_correct_codes));
			return;
		}

		if (!mChbAgree.isChecked()) {
			CommonUtils.toastMsg(RegisterActivity.this,
					getString(R.string.ly_agree_clause));
			return;
		}

		List<NameValuePair> l_paramsList = new ArrayList<NameValuePair>();
		l_paramsList.add(new BasicNameValuePair("tel_no", l_strTel));
		l_paramsList.add(new BasicNameValuePair("password", l_strPwd));
		l_paramsList.add(new BasicNameValuePair("code", l_strCode));

		// For every request in this class, onStart shows the loading indicator and onStop hides
		// it.
		ApiClient.postNormal(this, "http://service.example/doctor/register", l_paramsList,
				new NetWorkLisner() {

					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						Gson gson = new Gson();
						// A JSON-null response does nothing at all: no toast, no chat registration
						// and no navigation.
						if (!responseData.isJsonNull()) {
							DoctorBean docBean = new DoctorBean();
							docBean = gson.fromJson(responseData,
									DoctorBean.class);
							// The saved bean carries the password as typed, the register flag and
							// status 0. The chat and navigation steps below still run even when
							// parsing yields null.
							if (docBean != null) {
								docBean.setPassword(l_strPwd);
								docBean.setRegister(true);
								docBean.setStatus(0);
								LMApplication.getInstance().saveLoginInfo(
										docBean);
							}
							CommonUtils.toastMsg(RegisterActivity.this
									.getApplicationContext(),
									getString(R.string.ly_registered_success));
							// Register the matching chat account for this doctor
							mLoginConfig.setUsername("d" + l_strTel);
							mLoginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
							RegisterTask registerTask = new RegisterTask(
									mLoginConfig);
							registerTask.execute();
							Intent l_intent = new Intent(RegisterActivity.this,
									CheckBaseActivity.class);
							// Passes check_flag 1 to the next screen.
							l_intent.putExtra("check_flag", 1);
							startActivity(l_intent);

						}
					}

					@Override
					public void onFail() {
						CommonUtils
								.toastMsg(RegisterActivity.this,
										getString(R.string.ly_registered_fail));

					}

					@Override
					public void onError(ErrorBean errorBean) {
						// A null errorBean is ignored silently.
						if (errorBean != null) {
							CommonUtils.toastMsg(RegisterActivity.this,
									errorBean.getError_info().toString());
						}
					}
				});

	}

	/**
	 * The verify-key plain text joins the phone number, a fixed string, "v" plus the version from
	 * CommonUtils.getVersion, and "android" with colons. With version 1.2 it ends in
	 * ":v1.2:android". It is built before the phone check, but nothing is sent unless that check
	 * passes.
	 */
	private void requestGetVerifyCode() {
		final String phonenumber = mEditTelephone.getText().toString();
		final String strVersion = "v"
				+ CommonUtils.getVersion(RegisterActivity.this);
		final String strRsaNew = phonenumber + ":" + "VERIFY_SECRET_PLACEHOLDER" + ":"
				+ strVersion + ":" + "android";
		Log.v(TAG, "requestGetVerifyCode");
		if (!StringUtils.isTelNum(phonenumber)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_phone));
			return;
		}

		List<NameValuePair> l_paramsList = new ArrayList<NameValuePair>();
		l_paramsList.add(new BasicNameValuePair("tel_no", phonenumber));
		// If encryption fails, rsaEncryption returns "" and the empty string is sent as
		// verify_key.
		l_paramsList.add(new BasicNameValuePair("verify_key",
				rsaEncryption(strRsaNew)));
		ApiClient.postNormal(this, "http://service.example/doctor/getRegVerify", l_paramsList,
				new NetWorkLisner() {

					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						CommonUtils.toastMsg(RegisterActivity.this,
								getString(R.string.ly_get_codes_success));
						// Expects a JSON object reply. Its "rand" value is copied into the code
						// field, so the user does not have to type it.
						JsonObject l_JsonObject = responseData
								.getAsJsonObject();
						if (!l_JsonObject.isJsonNull()) {
							mEditVerifyCode
									.setText(l_JsonObject.get("rand")
											.getAsString());
						}
					}

					@Override
					public void onFail() {
						CommonUtils.toastMsg(RegisterActivity.this,
								getString(R.string.ly_get_codes_fail));
					}

					@Override
					public void onError(ErrorBean errorBean) {
						if (errorBean != null) {
							CommonUtils.toastMsg(RegisterActivity.this,
									errorBean.getError_info().toString());
						}
					}
				});

	}

	/**
	 * Same as requestGetVerifyCode except for the endpoint, which serves the reset flow.
	 */
	private void requestGetMyPassCode() {
		final String phonenumber = mEditTelephone.getText().toString();
		final String strVersion = "v"
				+ CommonUtils.getVersion(RegisterActivity.this);
		final String strRsaNew = phonenumber + ":" + "VERIFY_SECRET_PLACEHOLDER" + ":"
				+ strVersion + ":" + "android";
		Log.v(TAG, "requestGetVerifyCode");
		if (!StringUtils.isTelNum(phonenumber)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_phone));
			return;
		}

		List<NameValuePair> l_paramsList = new ArrayList<NameValuePair>();
		l_paramsList.add(new BasicNameValuePair("tel_no", phonenumber));
		l_paramsList.add(new BasicNameValuePair("verify_key",
				rsaEncryption(strRsaNew)));

		ApiClient.postNormal(this, "http://service.example/doctor/getVerify", l_paramsList,
				new NetWorkLisner() {

					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						CommonUtils.toastMsg(RegisterActivity.this,
								getString(R.string.ly_get_codes_success));
						JsonObject l_JsonObject = responseData
								.getAsJsonObject();
						if (!l_JsonObject.isJsonNull()) {
							mEditVerifyCode
									.setText(l_JsonObject.get("rand")
											.getAsString());
						}
					}

					@Override
					public void onFail() {
						CommonUtils.toastMsg(RegisterActivity.this,
								getString(R.string.ly_get_codes_fail));
					}

					@Override
					public void onError(ErrorBean errorBean) {
						if (errorBean != null) {
							CommonUtils.toastMsg(RegisterActivity.this,
									errorBean.getError_info().toString());
						}
					}
				});
	}

	/**
	 * Same validation as requestRegister minus the agreement check, which is hidden in this mode.
	 */
	private void requestForgetPassword() {
		if ("".equals(mEditTelephone.getText().toString())
				|| mEditTelephone.getText().toString() == null
				|| "".equals(mEditPassword.getText().toString())
				|| mEditPassword.getText().toString() == null) {
			CommonUtils.toastMsg(RegisterActivity.this,
					getString(R.string.ly_account_password_empty));
			return;
		}

		final String l_strTel = mEditTelephone.getText().toString();
		if (!StringUtils.isTelNum(l_strTel)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_phone));
			return;
		}

		final String l_strPwd = mEditPassword.getText().toString();
		if (!StringUtils.isPassword(l_strPwd)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_password));
			return;
		}

		String l_strCode = mEditVerifyCode.getText().toString();
		if (StringUtils.isEmpty(l_strCode)) {
			CommonUtils.toastMsg(this,
					getString(R.string.ly_input_correct_codes));
			return;
		}

		List<NameValuePair> l_paramsList = new ArrayList<NameValuePair>();
		l_paramsList.add(new BasicNameValuePair("tel_no", l_strTel));
		l_paramsList.add(new BasicNameValuePair("password", l_strPwd));
		l_paramsList.add(new BasicNameValuePair("code", l_strCode));

		// Success shows a toast and opens LoginActivity. onFail is empty, and onError is not
		// overridden, so errors fall to NetWorkLisner's default.
		ApiClient.postNormal(this, "http://service.example/doctor/getMypass", l_paramsList,
				new NetWorkLisner() {

					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						CommonUtils.toastMsg(RegisterActivity.this
								.getApplicationContext(),
								getString(R.string.ly_password_modify_success));

						Intent l_intent = new Intent(RegisterActivity.this,
								LoginActivity.class);
						startActivity(l_intent);
					}

					@Override
					public void onFail() {
					}
				});
	}

	// Native library supplying the RSA public key
	static {
		// Runs when the class is initialised, before stringFromJNI can be called. If the library
		// cannot load, this throws and the activity class cannot be used.
		System.loadLibrary("doctorRSA");
	}

	// RSA-encrypts the text with the native public key and returns it Base64 encoded, or "" on failure
	private String rsaEncryption(String RsaKey) {
		String afterencrypt = "";
		try {
			// The key text comes from native code and is parsed by RSAUtils.
			PublicKey publicKey = RSAUtils.loadPublicKey(stringFromJNI());
			// getBytes uses the platform's default charset.
			byte[] encryptByte = RSAUtils.encryptData(RsaKey.getBytes(),
					publicKey);
			afterencrypt = Base64Utils.encode(encryptByte);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return afterencrypt;
	}

	/**
	 * Implemented in the doctorRSA library. Returns the public-key text that rsaEncryption hands
	 * to RSAUtils.loadPublicKey.
	 */
	public native String stringFromJNI();

}
