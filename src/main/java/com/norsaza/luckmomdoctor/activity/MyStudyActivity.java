/*
 * Shows the user's training topics in a pull-to-refresh list and opens a QR code screen for a
 * tapped topic. Each time the activity resumes and the user is logged in, requestTopicList posts
 * to the topic list endpoint and refills myListTopic, the same list the adapter was built on. A
 * tap maps the row position back to a topic and hands it to requestCreateCoupon, which posts the
 * topic id, parses the reply into MyStudyQrCodeBean and starts QrCodeActivity with it. Both
 * requests bracket the network call with showLoad and hideLoad through their onStart and onStop
 * callbacks.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyStudyAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyStudyQrCodeBean;
import com.norsaza.luckmomdoctor.bean.MyTopicBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的培训
 *
 */
public class MyStudyActivity extends BaseActivity {
    private static final String TAG = "MyStudyActivity";
    private PullToRefreshListView mLvMyStudy;
    private MyStudyAdapter mMyStudyAdapter;
    /**
     * Backing list shared with mMyStudyAdapter; it is only changed in place with clear and addAll,
     * so it stays the instance the adapter was given and notifyDataSetChanged redraws it.
     */
    private List<MyTopicBean> myListTopic = new ArrayList<MyTopicBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study);
        createTitle();
        ViewUtils.inject(this); // 注入view和事件
        // initView has to come after setContentView, because it looks up pull_my_study in that
        // layout.
        initView();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.my_study);
        initTitleView();
    }

    private void initView() {
        mLvMyStudy = (PullToRefreshListView) findViewById(R.id.pull_my_study);
        mMyStudyAdapter = new MyStudyAdapter(this, myListTopic);
        mLvMyStudy.setAdapter(mMyStudyAdapter);

        mLvMyStudy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are offset by one from myListTopic, so position 0 and position
                // size+1 are not topic rows and are ignored; with 3 topics, positions 1 to 3 map
                // to indices 0 to 2, while 0 and 4 do nothing.
                if (position != 0 && position != myListTopic.size() + 1) {
                    if (myListTopic.get(position - 1) != null) {
                        requestCreateCoupon(myListTopic.get(position - 1));
                    }
                }
            }
        });

        mLvMyStudy.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLvMyStudy.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        mLvMyStudy.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once at creation, so the list is reloaded when the user
        // comes back from QrCodeActivity or another screen; when not logged in nothing is
        // requested and the current list stays.
        if (LMApplication.getInstance().isLogin()) {
            requestTopicList();
        }
    }

    private void requestTopicList() {
        // The topic list request sends no form parameters.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.postNormal(this, "http://api.clinic.example/doctor/getMyTopicList", list, new NetWorkLisner() {
            @Override
            public void onStop() {
                hideLoad();
            }

            @Override
            public void onStart() {
                showLoad();
            }

            @Override
            public void onResultSuccess(final JsonElement responseData) {
                final List<MyTopicBean> tempMyTopicList;
                if (!responseData.isJsonNull()) {
                    final Gson gson = new Gson();
                    final JsonElement js = gson.fromJson(responseData, JsonElement.class);
                    if (js != null) {
                        tempMyTopicList = gson.fromJson(js, new TypeToken<List<MyTopicBean>>() {
                        }.getType());
                        // A null or empty parsed list leaves the previous topics in place and only
                        // a non-empty one replaces them, while the adapter is notified in both
                        // cases.
                        if (tempMyTopicList != null && tempMyTopicList.size() > 0) {
                            if (myListTopic.size() > 0){
                                myListTopic.clear();
                            }
                            myListTopic.addAll(tempMyTopicList);
                        }
                        mMyStudyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onError(ErrorBean errorBean) {
                // Server-reported errors are shown to the user as a toast with the error_info
                // text.
                CommonUtils.toastMsg(MyStudyActivity.this, errorBean.getError_info().toString());
            }
        });
    }

    private void requestCreateCoupon(final MyTopicBean topicBean) {
        if (topicBean != null) {
            int id = topicBean.getId();
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // The topic id is sent as the single form field "id" in decimal, so id 12 is posted as
            // "12".
            list.add(new BasicNameValuePair("id", String.valueOf(id)));
            ApiClient.postNormal(this, "http://api.clinic.example/doctor/createQrCode", list, new NetWorkLisner() {
                @Override
                public void onStop() {
                    hideLoad();
                }

                @Override
                public void onStart() {
                    showLoad();
                }

                @Override
                public void onResultSuccess(final JsonElement responseData) {
                    MyStudyQrCodeBean mMyStudyQrCodeBean;
                    // A JSON null reply opens nothing; otherwise QrCodeActivity is started even
                    // when parsing gave null, only without the "bean" extra.
                    if (!responseData.isJsonNull()) {
                        final Gson gson = new Gson();
                        mMyStudyQrCodeBean = gson.fromJson(responseData, MyStudyQrCodeBean.class);
                        Intent intent = new Intent(MyStudyActivity.this, QrCodeActivity.class);
                        Bundle bundle = new Bundle();
                        // 此处应该传数据到二维码里面
                        if(mMyStudyQrCodeBean != null){
                            bundle.putSerializable("bean", mMyStudyQrCodeBean);
                        }
                        // The extras are "bean" when present, "title" taken from the tapped
                        // topic's name, and the fixed "type" value 4.
                        bundle.putString("title", topicBean.getTopic_name());
                        bundle.putInt("type", 4);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onError(ErrorBean errorBean) {
                    CommonUtils.toastMsg(MyStudyActivity.this, errorBean.getError_info().toString());
                }
            });
        }
    }
}
