/*
 * Fetches the user guide list from the server and shows it in a plain list; tapping an entry opens
 * WebActivity on that entry's page. The request shows a progress dialog on start and dismisses it
 * on stop. Its success handler replaces the whole content of mList, which backs the adapter.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.adapter.MyFaqAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.FaqBean;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyFAQActivity extends BaseActivity
{
    @ViewInject(R.id.lv_faq)
    private ListView lv_faq;
    private List<FaqBean> mList;
    private MyFaqAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_faq);
        ViewUtils.inject(this);
        requestGetHtml();
        mList = new ArrayList<FaqBean>();
        mAdapter = new MyFaqAdapter(application, mList);
        lv_faq.setAdapter(mAdapter);
        lv_faq.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent lIntent = new Intent(MyFAQActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                // The entry's url is relative and is joined to the server base address to form the
                // page WebActivity loads.
                bundle.putString("url", "http://app-server.example/" + mList.get(position).getUrl());
                lIntent.putExtras(bundle);
                startActivity(lIntent);

            }
        });
    }

    private void requestGetHtml()
    {
        // The guide list request sends no parameters.
        List<NameValuePair> mBasicNameValuePair = new ArrayList<NameValuePair>();
        ApiClient.post("http://app-server.example/system/getUserGuideList", mBasicNameValuePair, null, new ApiClient.NetWorkLisner()
        {
            @Override
            public void onStop()
            {
                cancelPd();
            }

            @Override
            public void onStart()
            {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Gson l_gson = new Gson();
                // The response body is parsed directly as a JSON array of FaqBean, with no page
                // info wrapper.
                List<FaqBean> l_List = l_gson.fromJson(bizdata, new TypeToken<List<FaqBean>>()
                {
                }.getType());
                // Clearing before adding makes a repeated load replace the list instead of
                // duplicating entries.
                mList.clear();
                mList.addAll(l_List);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
