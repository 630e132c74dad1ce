/*
 * Shows the breakdown of one account log entry. The entry comes from the "bean" extra set by
 * MyAccountMoneyDetailsActivity, and its log_id is posted to getlogdetail. The response's summary
 * fills the bottom title and amount. Each item in detail_list becomes an inflated row added to
 * linear_detail. Amounts above zero are shown in green and all others in red, and a progress
 * dialog is shown from onStart to onStop of the request.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyAccountMoneyDeatilsBean;
import com.norsaza.luckmomdoctor.bean.MyAccountOrderDetailsBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountOrderDetailsActivity extends BaseActivity {
    
    @ViewInject(R.id.txt_bottom_textcontent)
    private TextView txt_bottom_textcontent;
    
    @ViewInject(R.id.txt_bottom_textnumber)
    private TextView txt_bottom_textnumber;
    
    @ViewInject(R.id.linear_detail)
    private LinearLayout linear_detail;
    
    private MyAccountMoneyDeatilsBean mBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_orderdetails);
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
        // Requires extras holding a Serializable "bean". With no extras, getExtras returns null
        // and this line throws.
        mBean = (MyAccountMoneyDeatilsBean) getIntent().getExtras().getSerializable("bean");
        requestGetLogDetail();
    }
    
    @SuppressWarnings("deprecation")
    private void requestGetLogDetail() {
        List<NameValuePair> l_params = new ArrayList<NameValuePair>();
        l_params.add(new BasicNameValuePair("log_id", String.valueOf(mBean.getLog_id())));
        
        ApiClient.post("http://api.service.example/account/getlogdetail", l_params, null, new ApiClient.NetWorkLisner() {
            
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
                JsonObject l_JsonObject = bizdata.getAsJsonObject();
                // The response object carries one summary object and a detail_list array, and both
                // parse into MyAccountOrderDetailsBean.
                JsonElement l_elemSummary = l_JsonObject.get("summary");
                MyAccountOrderDetailsBean l_Bean = l_Gson.fromJson(l_elemSummary, MyAccountOrderDetailsBean.class);
                JsonElement l_elemList = l_JsonObject.get("detail_list");
                List<MyAccountOrderDetailsBean> l_List = l_Gson.fromJson(l_elemList,
                    new TypeToken<List<MyAccountOrderDetailsBean>>() {
                    }.getType());
                txt_bottom_textcontent.setText(l_Bean.getTitle());
                txt_bottom_textnumber.setText(l_Bean.getMoney() + "");
                // The amount is parsed as a double and only values strictly above zero are green.
                // For example, "12.5" is green while "0" and "-3" are red.
                if (Double.valueOf(l_Bean.getMoney()) > 0.00) {
                    txt_bottom_textnumber.setTextColor(application.getResources().getColor(R.color.pear_green));
                }
                else {
                    txt_bottom_textnumber.setTextColor(application.getResources().getColor(R.color.pear_red));
                }
                View l_view;
                TextView l_title;
                TextView l_money;
                LayoutInflater l_inflater = LayoutInflater.from(application);
                // Rows are appended to linear_detail without removing earlier ones, so the layout
                // grows by one row per detail item.
                for (int i = 0; i < l_List.size(); i++) {
                    l_view = l_inflater.inflate(R.layout.layout_account_orderdetails, null);
                    l_title = (TextView) l_view.findViewById(R.id.txt_title);
                    l_money = (TextView) l_view.findViewById(R.id.txt_money);
                    l_title.setText(l_List.get(i).getTitle());
                    l_money.setText(l_List.get(i).getMoney() + "");
                    if (Double.valueOf(l_List.get(i).getMoney()) > 0.00) {
                        l_money.setTextColor(application.getResources().getColor(R.color.pear_green));
                    }
                    else {
                        l_money.setTextColor(application.getResources().getColor(R.color.pear_red));
                    }
                    // Each row has a fixed height of 41dp, converted to pixels for this device.
                    l_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.Dp2Px(application, (float) 41)));
                    linear_detail.addView(l_view);
                }
                
            }
        });
        
    }
}
