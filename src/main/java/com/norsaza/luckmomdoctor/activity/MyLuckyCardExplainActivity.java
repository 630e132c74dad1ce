/*
 * Static screen that shows the card explanation layout under a title bar with a back button.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

/**
 * 卡券说明
 *
 */
public class MyLuckyCardExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myluckycard_explain);
		createTitle();
	}
	
	@Override
	public void createTitle() {
		super.createTitle();
		// The back flag and title text are set before initTitleView so that call builds the bar
		// with them.
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.card_explain);
		initTitleView();
	}

}
