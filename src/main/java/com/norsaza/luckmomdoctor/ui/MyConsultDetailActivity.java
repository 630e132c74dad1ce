/*
 * Shows one consultation service's settings from the MyConsultBean passed in the "Bean" extra and
 * lets the user change its price before saving. Tapping the price row opens
 * MyConsultDetailPriceActivity under request code 1, and the label it returns replaces txt_price
 * in onActivityResult. On commit, requestGetMyService sends the bean's service id, message limit
 * and day limit, plus the digits of the current price label, to the server. The screen closes once
 * the server reports success. mBean is set in init during onCreate and read by every later click,
 * so the extra must be present at launch.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyConsultBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyConsultDetailActivity extends BaseActivity {
    @ViewInject(R.id.txt_price)
    private TextView txt_price;

    @ViewInject(R.id.layout_price)
    private RelativeLayout layout_price;

    @ViewInject(R.id.edttxt_infoitem)
    private EditText edttxt_infoitem;

    @ViewInject(R.id.edttxt_limittime)
    private EditText edtText_limitime;

    @ViewInject(R.id.edttxt_serviceinfo)
    private EditText edttxt_serviceinfo;

    @ViewInject(R.id.btn_commit)
    private TextView btn_commit;

    @ViewInject(R.id.relative_service_info)
    private EditText relative_service_info;

    private static final int SERVICE_FLAG = 3;

    /**
     * Service being edited. It is set once in init from the launching intent and never replaced,
     * so the service id, times and days sent on commit always come from the launch extra.
     */
    private MyConsultBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_consultdetail);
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
        mBean = (MyConsultBean) getIntent().getSerializableExtra("Bean");

        // The (int) cast drops any fraction before display. This label is both what the price
        // picker receives and what commit later reduces to digits.
        txt_price.setText("¥" + (int) mBean.getPrice() + "元/次");
        edttxt_infoitem.setText("无限制");
        edttxt_infoitem.setTextSize(16);
        edtText_limitime.setText(mBean.getDays() + "天");
        edtText_limitime.setTextSize(16);
        edttxt_serviceinfo.setText(mBean.getDescription());
    }

    @OnClick({R.id.layout_price, R.id.relative_service_info, R.id.btn_commit})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.layout_price:
                Intent l_Intent = new Intent(this, MyConsultDetailPriceActivity.class);
                l_Intent.putExtra("price", txt_price.getText().toString());
                // Request code 1 is the one onActivityResult checks. The picker answers with the
                // chosen label in its "data" extra.
                startActivityForResult(l_Intent, 1);
                break;
            case R.id.relative_service_info:
                Intent lIntent = new Intent(this, MyFAQDetailActivity.class);
                lIntent.putExtra("title", "服务说明");
                // Only day counts of 1, 7 and 30 choose a text file name. For any other count the
                // help screen is started with just the title extra.
                if (1 == mBean.getDays()) {
                    lIntent.putExtra("txtName", "serviceInfo1.txt");
                } else if (7 == mBean.getDays()) {
                    lIntent.putExtra("txtName", "serviceInfo7.txt");
                } else if (30 == mBean.getDays()) {
                    lIntent.putExtra("txtName", "serviceInfo30.txt");
                }
                startActivity(lIntent);
                break;
            case R.id.btn_commit:
                requestGetMyService();
                break;
        }
    }

    private void requestGetMyService() {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("service_id", String.valueOf(mBean.getService_id())));
        list.add(new BasicNameValuePair("limited_msg", String.valueOf(mBean.getTimes())));
        list.add(new BasicNameValuePair("limited_days", String.valueOf(mBean.getDays())));
        // The price is read from the displayed label rather than from mBean, so a price picked
        // during this visit is the one that gets sent.
        String strPrice = txt_price.getText().toString();
        if (StringUtils.isEmpty(strPrice)) {
            UIHelper.toastMsg(application, "你选择您的价格");
        } else {
            // keep only the digits of the price label
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(strPrice);
            // Example: "¥29元/次" becomes "29" and a custom "150元/次" becomes "150". A label with no
            // digits yields an empty value.
            list.add(new BasicNameValuePair("price", m.replaceAll("").trim()));

            // The progress dialog is shown on start and dismissed on stop. Only onResultSuccess
            // finishes the activity; no other callback here does.
            ApiClient.post("http://clinic.example/doctor/configservice", list, null, new ApiClient.NetWorkLisner() {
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
                    Toast.makeText(application, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the current price label unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            txt_price.setText(data.getStringExtra("data"));
        }
    }
}
