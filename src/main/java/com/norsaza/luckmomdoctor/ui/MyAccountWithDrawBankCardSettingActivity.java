/*
 * Edits the bank card used for withdrawals. Fields are prefilled from the "bean" extra. On commit,
 * the opening bank and card number must be non-empty, then all three fields are posted to
 * configbankinfo. The server's returned bank info is sent back to the caller as the result, and
 * the screen finishes. A progress dialog covers the request.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyBankCardInfoBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountWithDrawBankCardSettingActivity extends BaseActivity {
    
    @ViewInject(R.id.edttxt_bankcard_number)
    private EditText edttxt_bankcard_number;
    
    @ViewInject(R.id.edttxt_name)
    private EditText edttxt_name;
    
    @ViewInject(R.id.edttxt_open_bank)
    private EditText edttxt_open_bank;
    
    @ViewInject(R.id.txt_commit)
    private TextView txt_commit;
    
    private MyBankCardInfoBean mBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_withdrawbankcardsetting);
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
    
    private void init() {
        // Requires a "bean" extra of type MyBankCardInfoBean. Each null field is shown as empty
        // text, because appending "" to null would display the word "null".
        mBean = (MyBankCardInfoBean) getIntent().getExtras().get("bean");
        if (mBean.getAccount_name() == null) {
            edttxt_name.setText("");
        }
        else {
            edttxt_name.setText(mBean.getAccount_name() + "");
        }
        if (mBean.getBank_special_name() == null) {
            edttxt_open_bank.setText("");
        }
        else {
            edttxt_open_bank.setText(mBean.getBank_special_name() + "");
        }
        if (mBean.getBank_card_no() == null) {
            edttxt_bankcard_number.setText("");
        }
        else {
            edttxt_bankcard_number.setText(mBean.getBank_card_no() + "");
        }
    }
    
    @OnClick(value = { R.id.txt_commit })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_commit:
                requestBankConfig();
                break;
            
            default:
                break;
        }
    }
    
    private void requestBankConfig() {
        // Only the opening bank and card number are checked. The account name may be sent empty.
        if (edttxt_open_bank.getText().toString() == null || "".equals(edttxt_open_bank.getText().toString())) {
            UIHelper.toastMsg(application, "信息填写不完整");
            return;
        }
        if (edttxt_bankcard_number.getText().toString() == null
            || "".equals(edttxt_bankcard_number.getText().toString())) {
            UIHelper.toastMsg(application, "信息填写不完整");
            return;
        }
        List<NameValuePair> l_params = new ArrayList<NameValuePair>();
        // The three parameter names match the bean's fields, and the server's reply parses back
        // into the same bean type.
        l_params.add(new BasicNameValuePair("account_name", edttxt_name.getText().toString()));
        l_params.add(new BasicNameValuePair("bank_special_name", edttxt_open_bank.getText().toString()));
        l_params.add(new BasicNameValuePair("bank_card_no", edttxt_bankcard_number.getText().toString()));
        
        ApiClient.post("http://api.service.example/account/configbankinfo", l_params, null, new ApiClient.NetWorkLisner() {
            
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
                Gson l_Gson = new Gson();
                MyBankCardInfoBean l_Bean = l_Gson.fromJson(bizdata, MyBankCardInfoBean.class);
                // Reuses the starting intent as the result. putExtras replaces its "bean" with the
                // server's version.
                Intent l_intent = getIntent();
                Bundle l_Bundle = new Bundle();
                l_Bundle.putSerializable("bean", l_Bean);
                l_intent.putExtras(l_Bundle);
                // -1 is Activity.RESULT_OK, which tells the caller to read the updated "bean".
                setResult(-1, l_intent);
                MyAccountWithDrawBankCardSettingActivity.this.finish();
                
            }
        });
    }
}
