/*
 * Account payment screen with two payment rows, both bound to onClick. Only the zhifubao row does
 * anything: it opens WebActivity with a payconfirm URL for si_type 3 and an amount of 20. The same
 * two values are also passed as a map under "info". A click on the WeChat row reaches the default
 * branch and has no effect.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyAccountPayActivity extends BaseActivity {
    
    @ViewInject(R.id.txt_account_money)
    private TextView txt_account_money;
    
    @ViewInject(R.id.txt_available_money)
    private TextView txt_available_money;
    
    @ViewInject(R.id.txt_frreze_money)
    private TextView txt_frreze_money;
    
    @ViewInject(R.id.relative_zhifubao_pay)
    private RelativeLayout relative_zhifubao_pay;
    
    @ViewInject(R.id.relative_wechat_pay)
    private RelativeLayout relative_wechat_pay;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_pay);
        ViewUtils.inject(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Bound through xUtils annotation injection to both rows and dispatched by view id.
     */
    @OnClick(value = { R.id.relative_wechat_pay, R.id.relative_zhifubao_pay })
    private void onClick(View view) {
        Intent l_Intent;
        Bundle l_Bundle;
        switch (view.getId()) {
            case R.id.relative_zhifubao_pay:
                l_Intent = new Intent(MyAccountPayActivity.this, WebActivity.class);
                l_Bundle = new Bundle();
                // Repeats the query parameters of the URL below as a HashMap, which is
                // Serializable and so can go into the Bundle.
                Map<String, String> map = new HashMap<String, String>();
                map.put("si_type", "3");
                map.put("topay_money", "20");
                l_Bundle.putString("url", "http://api.service.example/pay/payconfirm?si_type=3&topay_money=20");
                System.out.println("http://api.service.example/pay/payconfirm?si_type=3&topay_money=20");
                l_Bundle.putSerializable("info", (Serializable) map);
                l_Intent.putExtras(l_Bundle);
                startActivity(l_Intent);
                break;
            // The WeChat row's id lands here, so tapping it opens nothing.
            default:
                break;
        }
        
    }
    
}
