/*
 * Shows the contact detail layout under a title with a back button; it loads no data of its own.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

/**
 * 联系人详情
 * 
 */
public class ContactInfoActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);
		createTitle();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.my_contact);
		initTitleView();
	}
}
