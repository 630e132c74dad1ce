/*
 * Password change screen that posts the old and new password to the backend. On success it shows a
 * toast, writes the new password into the cached login info and closes. AppStart reads that cached
 * password for automatic login, so keeping it current matters. On an error response it shows the
 * server's error_info; onFail, onStart and onStop do nothing.
 */
package com.norsaza.luckmomdoctor.activity;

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
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountAndSecurityActivity extends BaseActivity{

    @ViewInject(R.id.modifyPwd_old_password)
    private EditText mEditInputOldPWD;

    @ViewInject(R.id.modifyPwd_new_password)
    private EditText mEditInputNewPWD;

    @ViewInject(R.id.modifyPwd_complete)
    private Button mBtnModifyPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_security);
        createTitle();
        ViewUtils.inject(this);
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.modify_password);
        initTitleView();
    }

    /**
     * xUtils binds this handler through the annotation, so it can be private.
     */
    @OnClick(R.id.modifyPwd_complete)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyPwd_complete:
                requestModifyPWD();
                break;
            default:
                break;
        }
    }


    /**
     * There is no local check: empty or matching fields are posted as they are, and the server
     * alone decides whether the change is accepted.
     */
    private void requestModifyPWD(){
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        listNameValue.add(new BasicNameValuePair("password", mEditInputOldPWD.getText().toString()));
        listNameValue.add(new BasicNameValuePair("new_password", mEditInputNewPWD.getText().toString()));
        ApiClient.postNormal(this, "http://backend.example/doctor/modifypwd", listNameValue, new NetWorkLisner() {
            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
                CommonUtils.toastMsg(AccountAndSecurityActivity.this, getString(R.string.ly_password_modify_success));
                // If no login info is cached, nothing is saved, yet the screen still closes after
                // the success toast.
                DoctorBean lDocBean = LMApplication.getInstance().getLoginInfo();
                if (lDocBean != null) {
                    // The new password is read from the field again when the response arrives, so
                    // the stored value is whatever the field holds at that moment.
                    lDocBean.setPassword(mEditInputNewPWD.getText().toString());
                    mApplication.saveLoginInfo(lDocBean);
                }
                finish();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onError(ErrorBean errorBean) {
                CommonUtils.toastMsg(AccountAndSecurityActivity.this, errorBean.getError_info());
            }
        });
    }
}
