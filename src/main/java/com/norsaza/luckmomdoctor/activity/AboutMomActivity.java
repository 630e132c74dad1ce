/*
 * About screen that shows the company short name prefixed with "@" and the app version prefixed
 * with "V", for example "V3.3". Its two rows open the contact info screen or a web page with the
 * service terms URL and title.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

public class AboutMomActivity extends BaseActivity {

    @ViewInject(R.id.about_tv_liangyu)
    private TextView mTxtCompanyName;

    @ViewInject(R.id.about_tv_version)
    private TextView mTxtAboutVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_mom);
        // Sets the back button and title text in the base fields before initTitleView builds the
        // title bar from them.
        createTitle();
		// Injection must happen before initView, because the annotated TextViews stay null until
		// then.
		ViewUtils.inject(this);
		initView();
	}

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.about_mama);
        initTitleView();
    }

	@OnClick({ R.id.about_relative_contact_info, R.id.about_relative_service_terms })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_relative_contact_info:
			Intent lIntent = new Intent(this, ContactInfoActivity.class);
			startActivity(lIntent);
			break;
		case R.id.about_relative_service_terms:
			Intent lIntentWeb = new Intent(this, WebActivity.class);
			// The URL is passed in a Bundle and the title as a direct extra; both end up in the
			// same intent extras for WebActivity.
			Bundle lBundle = new Bundle();
			lBundle.putString("url", "http://backend.example/doctor/getterms");
			lIntentWeb.putExtras(lBundle);
            lIntentWeb.putExtra("title",getString(R.string.ly_service_clause));
			startActivity(lIntentWeb);
			break;
		default:
			break;
		}
	}

	private void initView(){
		mTxtCompanyName.setText("@"+getString(R.string.ly_company_brief_name));
		String strVersion = "V"+CommonUtils.getVersion(this);
		mTxtAboutVersion.setText(strVersion);
	}
}
