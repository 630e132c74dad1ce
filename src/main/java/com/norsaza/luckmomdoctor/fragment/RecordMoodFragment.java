/*
 * Lists all mood entries for one user. The list is requested once, when the view is first
 * inflated, and the adapter is built from the response. Each time the page becomes visible, it
 * calls the local SQLService deleteType with type 7 for this user and binds the tab strip to the
 * pager again.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.RecordMoodAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordMoodListBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 心情 fragment
 */
@SuppressLint("ValidFragment")
public class RecordMoodFragment extends Fragment{
    private View rootView;
    private ListView lv_mood;
    private RecordMoodAdapter mAdapter;
    private boolean hasMeasured = false;
    private int mScreenHeight;
    /**顶部菜单头*/
    private CategoryTabStrip tabs;
    /**viewPager*/
    private ViewPager pager;
    /**相关信息*/
    private RecordBean mRecordBean;
    private RelativeLayout linear;

    /** The system re-creates the fragment through this constructor; the record comes back from the arguments, the tab strip and pager from the host. */
    public RecordMoodFragment() {
    }

    /**
     * The record goes into the arguments because onCreate reads it back from there. The tab strip
     * and pager are live views kept only in fields, which is why setUserVisibleHint looks them up
     * when they are null.
     */
    public RecordMoodFragment(RecordBean mRecordBean ,CategoryTabStrip tabs, ViewPager pager) {
        this.tabs = tabs;
        this.pager = pager;
        this.mRecordBean = mRecordBean;
        Bundle args = new Bundle();
        args.putSerializable("bean", mRecordBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordBean = (RecordBean) getArguments().getSerializable("bean");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This branch runs only when the page becomes visible. It reads mRecordBean, so it depends
        // on onCreate having already restored it from the arguments.
        if (isVisibleToUser){
            SQLService.getInstance().deleteType(7, mRecordBean.getUser_id(), null);
            if (tabs == null) {
                // re-created by the system: the tab strip and pager are the host's
                tabs = (CategoryTabStrip) getActivity().findViewById(R.id.category_strip);
                pager = (ViewPager) getActivity().findViewById(R.id.myViewPager);
            }
            tabs.setViewPager(pager);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The ListView lookup and the request happen only on first inflation. A re-attached
            // cached view keeps its adapter and is not fetched again.
            rootView = inflater.inflate(R.layout.activity_record_sports_chart, null);
            lv_mood = (ListView) rootView.findViewById(R.id.lv_mood);
            requestGetMoodList();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * 心情
     */
    private void requestGetMoodList() {
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        // Only user_id is posted; unlike the blood sugar requests, no date is sent.
        list.add(new BasicNameValuePair("user_id",String.valueOf(mRecordBean.getUser_id())));
        ApiClient.post("http://record-api.example/Mood/getMoodListAll", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                // Parsing happens before the activity check, but the adapter is built only while
                // the fragment is attached, using the application context. A response that arrives
                // after detaching is dropped.
                Gson l_gson = new Gson();
                List<RecordMoodListBean> l_list = l_gson.fromJson(bizdata, new TypeToken<List<RecordMoodListBean>>() {
                }.getType());
                if (getActivity() == null) {
                    return;
                }
                mAdapter = new RecordMoodAdapter((LMApplication) getActivity().getApplicationContext(), l_list);
                lv_mood.setAdapter(mAdapter);
            }
        });

    }

}
