/*
 * Shows a static information page for the quick consultation service: a titled screen with a back
 * button and one text view filled from a string resource.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

// 快速问诊服务
public class QuickQuestionServiceActivity extends BaseActivity {
    @ViewInject(R.id.text_info)
    private TextView mTxtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickquestion_service);
        createTitle();
        // The text view is usable only after injection, so initView must stay after
        // ViewUtils.inject.
        ViewUtils.inject(this);

        initView();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.service_information);
        initTitleView();
    }

    private void initView() {
        mTxtInfo.setText(getString(R.string.ly_quick_question_info));
    }
}
