/*
 * Lists the doctor's services from getMyservice in lv_consult. onCreate sets up the list and
 * adapter, and onStart fetches the data, so the list reloads each time the screen becomes visible
 * again. Each response replaces mList entirely. Tapping a row opens MyConsultDetailActivity with
 * that entry under the key "Bean".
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
import com.norsaza.luckmomdoctor.adapter.MyConsultAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyConsultBean;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyConsultActivity extends BaseActivity {
    
    @ViewInject(R.id.lv_consult)
    private ListView lv_consult;
    
    private List<MyConsultBean> mList;
    
    private MyConsultAdapter mAdapter;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consult);
		ViewUtils.inject(this);
        init();
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again on return from another screen, such as the detail
        // screen, so the data is fetched again each time.
        requestGetMyService();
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
        mList = new ArrayList<MyConsultBean>();
        mAdapter = new MyConsultAdapter(application, mList);
        lv_consult.setAdapter(mAdapter);
        lv_consult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent l_intent = new Intent(MyConsultActivity.this, MyConsultDetailActivity.class);
                Bundle l_bundle = new Bundle();
                // There is no header row, so the position indexes mList directly. The key is
                // "Bean" with a capital B.
                l_bundle.putSerializable("Bean", (Serializable) mList.get(position));
                l_intent.putExtras(l_bundle);
                startActivity(l_intent);
            }
        });
    }
    
    private void requestGetMyService() {
        List<NameValuePair> l_params = new ArrayList<NameValuePair>();
        // The request is posted with an empty parameter list.
        ApiClient.post("http://api.service.example/doctor/getMyservice", l_params, null, new ApiClient.NetWorkLisner() {
            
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
                Gson l_gson = new Gson();
                List<MyConsultBean> l_List = l_gson.fromJson(bizdata, new TypeToken<List<MyConsultBean>>() {
                }.getType());
                // Clearing before adding stops repeated onStart fetches from duplicating entries.
                mList.clear();
                mList.addAll(l_List);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
