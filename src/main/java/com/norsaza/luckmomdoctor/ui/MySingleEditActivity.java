/*
 * Lets the user edit one text item of the doctor's profile and send it to the server. init reads
 * the "Title" and "Content" intent extras. The title labels the page, and in requestModifyInfo it
 * also picks the form field that is posted. On a successful post the edited text goes back to the
 * caller as the "ContentBack" extra and the page closes. The title 服务说明 is display-only: it gets
 * no prefilled text and sends no request.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改单项信息页面
 * */
public class MySingleEditActivity extends BaseActivity {

    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    @ViewInject(R.id.btn_commit)
    private Button btn_commit;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    /**
     * Values from the launching intent; titleText is compared as an exact string in init, onClick
     * and requestModifyInfo.
     */
    String contentText;
    String titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_singleedit);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @OnClick(R.id.btn_commit)
    private void onClick(View view){
        // For 服务说明 the commit button does nothing, matching init, which leaves the editor empty
        // for that title.
        if ("服务说明".equals(titleText)){
            return;
        }
        requestModifyInfo();
    }

    private void init(){
        contentText = getIntent().getStringExtra("Content");
        titleText = getIntent().getStringExtra("Title");
        txt_title.setText(titleText);
        if ("服务说明".equals(titleText)){
            return;
        }
        edit_content.setText(contentText);
    }

    private void requestModifyInfo(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String content = edit_content.getText().toString();
        // An empty editor is sent as a single space, so clearing the text still posts a non-empty
        // value.
        if(null == content || "".equals(content)){
            content = " ";
        }
        // 简介 posts introduce and 擅长 posts skill; any other title posts with no parameters.
        if("简介".equals(titleText)){
            params.add(new BasicNameValuePair("introduce", content));
        }else if("擅长".equals(titleText)){
            params.add(new BasicNameValuePair("skill", content));
        }
        ApiClient.post("http://server.example/doctor/modifyinfo", params, null, new ApiClient.NetWorkLisner() {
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
                UIHelper.toastMsg(getApplicationContext(), "修改成功");
                // The result reuses the launching intent, so the caller gets back its own extras
                // plus ContentBack; -1 is the value of RESULT_OK.
                Intent l_Intent = getIntent();
                l_Intent.putExtra("ContentBack", edit_content.getText().toString());
                setResult(-1, l_Intent);
                MySingleEditActivity.this.finish();

            }
        });
    }
}
