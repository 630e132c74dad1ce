/*
 * Confirmation screen opened after the final qualification step; tapping its confirm text opens
 * MainActivity.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

public class CheckResultActivity extends BaseActivity {
	
	/** 确认提交结果 */
	@ViewInject(R.id.check_result_sure)
	private TextView mTxtCheckSure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_result);
		createTitle();
		// Inject runs after setContentView so that mTxtCheckSure is found before its listener is
		// set.
		ViewUtils.inject(this);
		mTxtCheckSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lMainIntent = new Intent(CheckResultActivity.this, MainActivity.class);
				startActivity(lMainIntent);
			}
		});
	}
	
	// 创建标题栏
	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		// Only the back button is enabled; no title text is assigned here.
		initTitleView();	
	}
}
