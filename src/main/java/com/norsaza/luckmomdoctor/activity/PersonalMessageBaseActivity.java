/*
 * A single edit screen serves several text inputs, chosen by the "health_flag" intent extra, which
 * defaults to 1. Flags 1 and 2 edit the doctor's skill or introduction and post it, closing the
 * screen on success. Flag 3 returns the typed line to the caller through setResult. Flag 4 posts a
 * diagnosis text and takes its apply_id from the "skill" extra. The title bar's right-hand text
 * acts as the submit button, and its label and the page title are set in initEditDatas from the
 * intent.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基本信息 编辑
 */
public class PersonalMessageBaseActivity extends BaseActivity {

	private static final String TAG = "PersonalMessageBaseActivity";
	@ViewInject(R.id.personal_base_edittext)
	private EditText mTxtShowPersonalInfo;
	/**
	 * Looked up in createTitle after initTitleView, so they exist before initEditDatas uses them.
	 */
	private TextView mTxtTitle, mTxtRightTitle;

	/**
	 * A height in dp, converted by CommonUtils.dip2px before it is passed to setHeight.
	 */
	private final int INPUT_BUTTON_HEIGHT = 150;
	/**
	 * Selects both the layout setup in initEditDatas and the submit action in onClick. Values
	 * outside 1–4 match no case.
	 */
	private int mHealthFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_message_base);
		// createTitle must run before initEditDatas, which needs the title views. ViewUtils.inject
		// must run before it too, to provide the EditText.
		createTitle();
		ViewUtils.inject(this);
		initEditDatas();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitleRight = getString(R.string.ly_save);
		// A placeholder; initEditDatas replaces it with the "title" extra.
		mStrTitle = "title";
		initTitleView();
		mTxtTitle = (TextView) findViewById(R.id.title_middle_text);
		mTxtRightTitle = (TextView) findViewById(R.id.title_right_text);
		// Left blank here; each flag case sets its own label, so an unknown flag leaves the button
		// without text.
		mTxtRightTitle.setText("");
	}

	/**
	 * 初始化界面
	 */
	private void initEditDatas() {
		// When the extra is missing, flag 1 (skill editing) is used.
		mHealthFlag = getIntent().getIntExtra("health_flag", 1);
		mStrTitle = getIntent().getStringExtra("title");
		switch (mHealthFlag) {
		case 1:// 修改擅长的项目
			mTxtRightTitle.setText(getString(R.string.save));
			mTxtTitle.setText(mStrTitle);
			mTxtShowPersonalInfo.setHeight(CommonUtils.dip2px(this, INPUT_BUTTON_HEIGHT));
			mTxtShowPersonalInfo.setText(getIntent().getStringExtra("skill"));
			break;
		case 2:// 修改个人简介
			mTxtRightTitle.setText(getString(R.string.save));
			mTxtTitle.setText(mStrTitle);
			mTxtShowPersonalInfo.setHeight(CommonUtils.dip2px(this, INPUT_BUTTON_HEIGHT));
			mTxtShowPersonalInfo.setText(getIntent().getStringExtra("introduce"));
			break;
		case 3:// 单行输入并返回结果
			mTxtRightTitle.setText(getString(R.string.sure));
			mTxtTitle.setText(mStrTitle);
			mTxtShowPersonalInfo.setHeight(CommonUtils.dip2px(this, INPUT_BUTTON_HEIGHT));
			// Case 3 shows the "Text" extra only as a hint and limits input to one line.
			mTxtShowPersonalInfo.setHint(getIntent().getStringExtra("Text"));
			mTxtShowPersonalInfo.setLines(1);
			break;
		case 4:
			mTxtRightTitle.setText(getString(R.string.save));
			mTxtTitle.setText(mStrTitle);
			// Case 4 starts empty and keeps the layout's own height.
			mTxtShowPersonalInfo.setText("");
			break;
		}
	}

	/**
	 * 监听事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.title_right_text })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_text: // 发送
			switch (mHealthFlag) {
			case 1:// 修改擅长的项目
			// Flags 1 and 2 share one request, and requestModifyContact picks the field name by
			// flag.
			case 2:
				requestModifyContact();
				break;
			case 3:
				Intent showIntent = new Intent();
				String strText = mTxtShowPersonalInfo.getText().toString();
				// When StringUtils.isEmpty reports the text empty, a single space is returned, so
				// "info" is never an empty string.
				if (StringUtils.isEmpty(strText)) {
					showIntent.putExtra("info", " ");
				} else {
					showIntent.putExtra("info", mTxtShowPersonalInfo.getText().toString());
				}
				// The caller identifies this result by code 111 and reads the text from "info".
				setResult(111, showIntent);
				finish();
				break;
			case 4: // 增加医生诊断建议
				requestAddDoctorDiagnosis();
				break;
			}
			break;
		}

	}

	/**
	 * 修改信息
	 */
	private void requestModifyContact() {
		// doctor_id comes from the current login info and is omitted when there is none.
		DoctorBean l_doctor = LMApplication.getInstance().getLoginInfo();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (l_doctor != null)
			list.add(new BasicNameValuePair("doctor_id", String.valueOf(l_doctor.getDoctor_id())));
		switch (mHealthFlag) {
		case 1:// 修改擅长的项目
			list.add(new BasicNameValuePair("skill", String.valueOf(mTxtShowPersonalInfo.getText().toString())));
			break;
		case 2:// 修改个人简介
			list.add(new BasicNameValuePair("introduce", String.valueOf(mTxtShowPersonalInfo.getText().toString())));
			break;
		}

		// The screen closes only on success. On failure it stays open with the typed text.
		ApiClient.postNormal(this, "http://doctor-service.example/doctor/modifyinfo", list, new NetWorkLisner() {
			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				PersonalMessageBaseActivity.this.finish();
			}

			@Override
			public void onFail() {
			}
		});
	}

	/**
	 * 增加医生诊断建议
	 */
	private void requestAddDoctorDiagnosis() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// For flag 4 the apply id is read from the "skill" extra, so callers using that flag put
		// it under that key.
		list.add(new BasicNameValuePair("apply_id", getIntent().getStringExtra("skill")));
		list.add(new BasicNameValuePair("diacrisis_content", String.valueOf(mTxtShowPersonalInfo.getText().toString())));

		ApiClient.postNormal(this, "http://doctor-service.example/doctor/addDiacrisis", list, new NetWorkLisner() {
			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				PersonalMessageBaseActivity.this.finish();
			}

			@Override
			public void onFail() {
			}
		});
	}
}
