/*
 * Collects a custom consultation price and checks that it is a whole number from 1 to 10000. A
 * valid price is returned to the caller as "N元/次" in the "data" extra.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.utils.UIHelper;

public class MyConsultDetailPriceCustomActivity extends BaseActivity {

    @ViewInject(R.id.txt_commit)
    private TextView txt_commit;

    @ViewInject(R.id.edttxt_custom_price)
    private EditText edttxt_custom_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consultdetailpricecustom);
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
     * Any non-numeric, empty or out-of-int-range text returns 0, which the range check in onClick
     * rejects. For example, "abc" and "99999999999" both become 0.
     */
    private int parsePrice(String strPrice) {
        try {
            return Integer.parseInt(strPrice);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @OnClick({R.id.txt_commit})
    private void onClick(View view) {
        String strPrice = edttxt_custom_price.getText().toString();
        if (null == strPrice || "".equals(strPrice)) {
            UIHelper.toastMsg(application, "您输入的价格不能为空");
        } else if (parsePrice(strPrice) > 10000 || parsePrice(strPrice) <= 0) {
            UIHelper.toastMsg(application, "您输入的价格区间应为0-10000之间");
        } else {
            Intent intent = getIntent();
            // The raw text is used, not the parsed value, so "150" returns "150元/次". The label has
            // no ¥ sign, and the detail screen's digit stripping still yields "150".
            intent.putExtra("data", strPrice + "元/次");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
