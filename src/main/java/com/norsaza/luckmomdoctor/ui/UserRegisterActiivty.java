/*
 * Serves as both the doctor registration screen and the forgotten-password reset screen, with the
 * mode chosen by the boolean "isRegister" intent extra read in init. Each click goes through
 * onlick. The main button calls the register or reset request depending on the mode, the code
 * button fetches a verification code from an endpoint that depends on the mode, and the two text
 * links open MyFAQDetailActivity with a title and a text file name. Each request first checks the
 * input fields in order and stops with a toast at the first failure. loginConfig is refreshed in
 * onResume and reused by the register success callback to create the chat account.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.im.RegisterTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRegisterActiivty extends BaseActivity {
	@ViewInject(R.id.edttxt_pnone_number)
	private EditText edtTxt_pnoneNnumber;
	@ViewInject(R.id.edttxt_password)
	private EditText edtTxt_password;
	@ViewInject(R.id.txt_disclaimer)
	private TextView txt_disclaimer;
	@ViewInject(R.id.txt_tos)
	private TextView txt_bos;
	@ViewInject(R.id.edttxt_auth_code)
	private EditText edtTxt_authCode;
	@ViewInject(R.id.btn_get_code)
	private Button btn_getCode;
	@ViewInject(R.id.btn_register)
	private Button btn_register;
	@ViewInject(R.id.cb_agree)
	private CheckBox cb_agree;
	@ViewInject(R.id.realive_agree)
	private RelativeLayout realive_agree;
	/**
	 * True in registration mode and false in reset mode; set once in init from the intent and read
	 * by onlick and requestGetCode.
	 */
	private boolean m_blnIsRegister;//注册或者忘记密码
	/**
	 * Fetched again on every resume; the register callback overwrites its username and password
	 * before handing it to RegisterTask.
	 */
	private LoginConfig loginConfig;
	//注册标题 
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		// Injection must run after setContentView so the annotated fields point at views of this
		// layout, and before init, which uses them.
		ViewUtils.inject(this);
		init();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		loginConfig = getLoginConfig();
		// Re-initialising on each resume means the connection manager always works with the latest
		// stored login settings.
		XmppConnectionManager.getInstance().init(loginConfig);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void init(){
		// Defaults to false, so an intent without the extra opens the reset-password form.
		m_blnIsRegister = getIntent().getBooleanExtra("isRegister", false);
		if(m_blnIsRegister){
			realive_agree.setVisibility(View.VISIBLE);
			btn_register.setText(this.getResources().getString(R.string.register));
			tv_title.setText(this.getResources().getString(R.string.register));
		}else{
			// The agreement row is hidden in reset mode, and requestForgetPassword does not check
			// the checkbox.
			realive_agree.setVisibility(View.GONE);
			btn_register.setText(this.getResources().getString(R.string.commit));
			String currentPhone = getIntent().getStringExtra("phone");
			// Prefills the phone only when the caller passed a non-empty value; a missing extra
			// gives null and leaves the field blank.
			if(!"".equals(currentPhone) && currentPhone != null){
				edtTxt_pnoneNnumber.setText(currentPhone);
			}
			tv_title.setText("忘记密码");
		}
	}
	
	/**
	 * xUtils binds this to the four listed ids; any other id falls through to default and does
	 * nothing.
	 */
	@OnClick({R.id.btn_register,R.id.btn_get_code,R.id.txt_tos,R.id.txt_disclaimer})
	private void onlick(View view){
		switch (view.getId()) {
		case R.id.btn_register:
			if(m_blnIsRegister){
				requestRegister();
			}else{
				requestForgetPassword();
			}
			
			break;
		case R.id.btn_get_code:
			requestGetCode();
			break;
		case R.id.txt_disclaimer:{
			Intent lIntent = new Intent(this,MyFAQDetailActivity.class);
			lIntent.putExtra("title", "隐私协议");
			lIntent.putExtra("txtName", "privacy_policy.txt");
			startActivity(lIntent);
			break;
		}
		case R.id.txt_tos:{
			Intent lIntent = new Intent(this,MyFAQDetailActivity.class);
			lIntent.putExtra("title", "服务条款");
			lIntent.putExtra("txtName", "service_item.txt");
			startActivity(lIntent);
			break;
		}
		default:
			break;
		}
		
	}
	/**
	 * 请求注册
	 */
	private void requestRegister(){
		// Checks run in the order phone, password, code, agreement; the first failing check shows
		// its toast and returns before any network call.
		String l_strTel = edtTxt_pnoneNnumber.getText().toString();
		if(!StringUtils.isTelNum(l_strTel)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的手机号");
			return;
		}
		
		String l_strPwd = edtTxt_password.getText().toString();
		if(!StringUtils.isPassword( l_strPwd)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的密码");
			return;
		}
		
		String l_strCode = edtTxt_authCode.getText().toString();
		if(StringUtils.isEmpty(l_strCode)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的验证码");
			return;
		}
		
		if(!cb_agree.isChecked()){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请同意免责声明和服务条款");
			return;
		}
		
		// Sends tel_no, password and code as form pairs; on success the entered phone and password
		// are stored as the login info before the next screen opens.
		String strUrl = "http://api.example/doctor/register";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", l_strTel));
		list.add(new BasicNameValuePair("password",l_strPwd));
		list.add(new BasicNameValuePair("code",l_strCode));
		// onStart and onStop bracket the request with the progress dialog; only the success
		// callback is overridden here.
		ApiClient.post(strUrl,list,null, new ApiClient.NetWorkLisner(){

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				UIHelper.toastMsg(getApplicationContext(), "注册成功");
				Gson lGson = new Gson();
				DoctorBean l_doctor = new DoctorBean();
				l_doctor.setDoctor_phone(l_strTel);
				l_doctor.setPassword(l_strPwd);
				l_doctor.setRegister(false);
				l_doctor.setReal_name("ddd");
				l_doctor.setStatus(0);
				application.saveLoginInfo(l_doctor);
				
				Intent l_intent = new Intent(UserRegisterActiivty.this,UserCheckActivity.class);
				l_intent.putExtra("Flag", 1);//注册
				/**
				 *注册即时通讯 
				 */
				loginConfig.setUsername("d"+l_strTel);
				loginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
				RegisterTask registerTask = new RegisterTask(UserRegisterActiivty.this, loginConfig);
				// The chat registration task is started and the next screen opens straight away,
				// without waiting for the task to finish.
				registerTask.execute();
				startActivity(l_intent);
			}

			@Override
			public void onStop() {
				cancelPd();
			}});
		
	}
	
	/**
	 * 请求验证码
	 */
	private void requestGetCode(){
		String l_strTel = edtTxt_pnoneNnumber.getText().toString();
		if(!StringUtils.isTelNum(l_strTel)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的手机号");
			return;
		}
		// The endpoint differs by mode, but both take only tel_no.
		String strUrl = "";
		if(m_blnIsRegister){
			strUrl = "http://api.example/doctor/getRegVerify";
		}else{
			strUrl = "http://api.example/doctor/getVerify";
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", l_strTel));
		ApiClient.post(strUrl,list,null, new ApiClient.NetWorkLisner(){

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				UIHelper.toastMsg(getApplicationContext(),"获取验证码成功");
				JsonObject l_JsonObject = bizdata.getAsJsonObject();
				// The code returned in the response's "rand" field is written straight into the
				// code box, so the user does not have to type it.
				edtTxt_authCode.setText(l_JsonObject.get("rand").getAsString());
			}

			@Override
			public void onStop() {
				cancelPd();		
				
			}});
	
	
		
	}
	
	/**
	 * 请求忘记密码
	 */
	private void requestForgetPassword(){
		// Uses the same validation as registration, except that the agreement checkbox is not
		// required.
		String l_strTel = edtTxt_pnoneNnumber.getText().toString();
		if(!StringUtils.isTelNum(l_strTel)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的手机号");
			return;
		}
		
		String l_strPwd = edtTxt_password.getText().toString();
		if(!StringUtils.isPassword( l_strPwd)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的密码");
			return;
		}
		
		String l_strCode = edtTxt_authCode.getText().toString();
		if(StringUtils.isEmpty(l_strCode)){
			UIHelper.toastMsg(UserRegisterActiivty.this, "请输入正确的验证码");
			return;
		}
		
		String strUrl = "http://api.example/doctor/getMypass";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tel_no", l_strTel));
		list.add(new BasicNameValuePair("password",l_strPwd));
		list.add(new BasicNameValuePair("code",l_strCode));
		ApiClient.post(strUrl,list,null, new ApiClient.NetWorkLisner(){

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				UIHelper.toastMsg(getApplicationContext(), "密码修改成功");
				// Closes this screen on success, returning to whatever opened it.
				finish();
			}

			@Override
			public void onStop() {
				cancelPd();		}});
		
	}
}
