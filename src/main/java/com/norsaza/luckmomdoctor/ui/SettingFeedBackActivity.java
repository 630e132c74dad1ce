/*
 * Collects a feedback text and an email address, checks both, and posts them as the form fields
 * content and email to the server's postAdvice endpoint. The views are bound by annotation
 * injection in onCreate, so the click handler and requestPostAdvice rely on that injection having
 * run. A progress dialog is shown while the request runs, and a successful reply shows a toast and
 * closes the screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingFeedBackActivity extends BaseActivity {

	// 输入意见
	@ViewInject(R.id.edit_content)
	private EditText edit_content;

	// 输入邮箱
	@ViewInject(R.id.edit_email)
	private EditText edit_email;

	// 提交
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		// Fills the @ViewInject fields and registers the @OnClick handler; until this runs, the
		// EditText and Button fields are null.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.btn_commit)
	private void onClick(View v) {
		requestPostAdvice();
	}

	private void requestPostAdvice() {
		// Empty feedback stops here with a toast and sends nothing. The address must then pass
		// StringUtils.isEmail, so a blank or malformed email also aborts before any request.
		if (StringUtils.isEmpty(edit_content.getText().toString())) {
			UIHelper.toastMsg(LMApplication.getInstance(), "请输入内容再进行提交");
			return;
		}
		if (!StringUtils.isEmail(edit_email.getText().toString())) {
			UIHelper.toastMsg(LMApplication.getInstance(), "请输入正确的邮箱地址");
			return;
		}
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("content", edit_content.getText()
				.toString()));
		params.add(new BasicNameValuePair("email", edit_email.getText()
				.toString()));
		// Only onResultSuccess acts on the reply; onStart and onStop show and dismiss the progress
		// dialog around the request.
		ApiClient.post("http://app-server.example/system/postAdvice", params,
				null, new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
						cancelPd();
					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						UIHelper.toastMsg(LMApplication.getInstance(), "提交成功");
						finish();
					}

				});
	}
}
