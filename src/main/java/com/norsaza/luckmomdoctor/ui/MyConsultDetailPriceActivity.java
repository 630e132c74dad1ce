/*
 * Lists fixed price labels for a consultation service and returns the chosen one to the caller as
 * a RESULT_OK "data" extra. The caller's current label arrives in the "price" extra and is handed
 * to the adapter along with the list. Choosing the custom option opens
 * MyConsultDetailPriceCustomActivity. Its result is forwarded unchanged to this screen's own
 * caller and this screen then finishes, so the original caller receives a single result on either
 * path.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyConsultDetailsPriceAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyConsultDetailPriceActivity extends BaseActivity {
    @ViewInject(R.id.lv_consult_price)
    private ListView lv_consult_price;

    @ViewInject(R.id.txt_custom_price)
    private TextView txt_custom_price;

    private MyConsultDetailsPriceAdapter mAdapter;

    private List<String> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_cousultdetail_price);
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
        String strPrice = getIntent().getStringExtra("price");

        // Preset labels use the same "¥N元/次" format as the detail screen, so digit stripping there
        // turns "¥49元/次" into "49".
        mList.add("不提供");
        mList.add("¥19元/次");
        mList.add("¥29元/次");
        mList.add("¥39元/次");
        mList.add("¥49元/次");
        mList.add("¥59元/次");
        mList.add("¥69元/次");

        if (mList.contains(strPrice)) {

        }

        // The adapter gets the same mList instance that the item click handler indexes, so list
        // positions map directly to labels.
        mAdapter = new MyConsultDetailsPriceAdapter(application, mList, strPrice);
        lv_consult_price.setAdapter(mAdapter);

        lv_consult_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // The launching intent is reused as the result intent, so it still carries the
                // "price" extra alongside the new "data".
                Intent l_inIntent = getIntent();
                l_inIntent.putExtra("data", mList.get(positon));
                setResult(RESULT_OK, l_inIntent);
                finish();
            }
        });

    }

    @OnClick({R.id.txt_custom_price})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_custom_price:
                Intent l_Intent = new Intent(this, MyConsultDetailPriceCustomActivity.class);
                startActivityForResult(l_Intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the custom-price launch. A cancelled custom entry leaves this
        // list open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent l_inIntent = getIntent();
            l_inIntent.putExtra("data", data.getStringExtra("data"));
            setResult(RESULT_OK, l_inIntent);
            finish();
        }
        
    }
}
