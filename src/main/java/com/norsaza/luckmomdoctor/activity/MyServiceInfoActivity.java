/*
 * Shows a service note picked by the "from" extra: "personal_doctor" selects the private-doctor
 * note and "all_look" the whole-course note. A missing or unmatched extra leaves the layout's own
 * text.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

/**
 * 
 * 功能说明：服务说明页面
 *
 */
public class MyServiceInfoActivity extends BaseActivity{

	@ViewInject(R.id.edit_info)
	private TextView mTxtServiceInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_serviceinfo);
		createTitle();

		// Injection must precede the setText calls below, or mTxtServiceInfo would still be null.
		ViewUtils.inject(this);
        if (getIntent().hasExtra("from")){
        	// The test is constant.endsWith(extra), so any suffix of the constant also matches,
        	// e.g. "doctor" selects the private-doctor note.
        	if ("personal_doctor".endsWith(getIntent().getStringExtra("from"))){
        		mTxtServiceInfo.setText(R.string.service_note_privatedoc);
        	}else if ("all_look".endsWith(getIntent().getStringExtra("from"))){
        		mTxtServiceInfo.setText(R.string.service_note_whole);
        	} 		
        }
	}
	
	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.service_information);
		initTitleView();
	}

}
