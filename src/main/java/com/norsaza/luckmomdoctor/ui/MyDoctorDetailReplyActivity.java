/*
 * Shows a doctor's comment list, chosen by the "doctor_id" intent extra, in a pull-to-refresh list
 * that loads 20 entries per page. onCreate sets up the list and then fetches page 1.
 * requestGetMyClient appends each returned page to mList and stores the server's page info, which
 * the scroll listener reads to decide whether to ask for the next page. The list view's tag
 * carries the load state that the response handler and the scroll listener share, so a new page is
 * only requested while the tag says more is available. Pulling down clears mList and starts again
 * from page 1.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.DoctorReplyAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.DoctorReplayBean;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyDoctorDetailReplyActivity extends BaseActivity
{
    @ViewInject(R.id.pull_listview)
    private PullToRefreshListView pull_listview;
    /**
     * Backing list for mReplyAdapter; pages are appended in arrival order and only a refresh
     * empties it.
     */
    private List<DoctorReplayBean> mList;
    private DoctorReplyAdapter mReplyAdapter;
    private View lvCicle_footer;
    private TextView lvCicle_foot_more;
    private ProgressBar lvNews_foot_progress;
    /**
     * Paging info from the latest response; it starts empty and is replaced on every successful
     * load.
     */
    private PageInfo pageInfo;
    private View view;
    private String currentText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctordetail_reply);
        ViewUtils.inject(this);
        // The list and adapter must exist before the first request, because its success handler
        // appends to mList and notifies mReplyAdapter.
        initListView();
        initFrameListViewData();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    private void requestGetMyClient(String name, int pageNum)
    {
        // 获取医生评论列表
        List<NameValuePair> mBasicNameValuePair = new ArrayList<NameValuePair>();
        // A missing "doctor_id" extra is sent as 0.
        mBasicNameValuePair.add(new BasicNameValuePair("doctor_id", String.valueOf(
                getIntent().getIntExtra("doctor_id", 0))));
        // Page size is fixed at 20, so page N covers entries (N-1)*20+1 to N*20.
        mBasicNameValuePair.add(new BasicNameValuePair("page_size", "20"));
        mBasicNameValuePair.add(new BasicNameValuePair("page_no", String.valueOf(pageNum)));
        ApiClient.post("http://app-server.example/doctor/getdoctorcommentlist", mBasicNameValuePair, null, new ApiClient.NetWorkLisner()
        {
            @Override
            public void onStop()
            {
            }

            @Override
            public void onStart()
            {
            }

            @Override
            public void onResultSuccess(JsonElement bizdata)
            {
                Gson gson = new Gson();
                JsonObject l_JsonObject = bizdata.getAsJsonObject();
                JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
                JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");
                pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
                List<DoctorReplayBean> l_recordList = gson
                        .fromJson(l_eleList, new TypeToken<List<DoctorReplayBean>>()
                        {
                        }.getType());
                // Each page is added after what is already shown, so page 2 follows page 1 without
                // clearing.
                mList.addAll(l_recordList);

                // list state tag: 1 = more to load, 2 = loading, 3 = all loaded
                if (pageInfo.getPage_total() > pageInfo.getPage_no())
                {
                    lvCicle_foot_more.setText(R.string.load_more);
                    pull_listview.setTag(Integer.valueOf(1));
                } else
                {
                    pull_listview.setTag(Integer.valueOf(3));
                    lvCicle_foot_more.setText(R.string.load_full);
                }
                lvNews_foot_progress.setVisibility(View.GONE);
                pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) +
                        new Date().toLocaleString());
                // Only a first-page load jumps back to the top; later pages keep the user's scroll
                // position.
                if (pageInfo.getPage_no() <= 1)
                {
                    pull_listview.setSelection(0);
                }
                mReplyAdapter.notifyDataSetChanged();
            }
        });
    }


    private void initListView()
    {
        mList = new ArrayList<DoctorReplayBean>();
        pageInfo = new PageInfo();
        mReplyAdapter = new DoctorReplyAdapter(application, mList);
        lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);
        pull_listview.setAdapter(mReplyAdapter);
        pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions are offset by one from mList, so position 0 and mList.size() + 1 are
                // ignored, and item k of mList sits at position k + 1.
                if (position == 0 || position == mList.size() + 1)
                {
                }
                else
                {
                    Intent lIntent = new Intent(MyDoctorDetailReplyActivity.this, MyDoctorDetailActivity.class);
                    DoctorReplayBean lRecordBean = mList.get(position - 1);
                    Bundle bundle = new Bundle();
                    // The detail screen receives only the reply's doctor id, wrapped in a
                    // MyQRCodeBean as belong_doctor_id.
                    MyQRCodeBean qecodebean = new MyQRCodeBean();
                    qecodebean.setBelong_doctor_id(lRecordBean.getDoctor_id());
                    bundle.putSerializable("bean", qecodebean);
                    lIntent.putExtras(bundle);
                    startActivity(lIntent);

                }

            }
        });
        pull_listview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Forwarded first so the pull-to-refresh widget keeps tracking scroll state even
                // when nothing is loaded.
                pull_listview.onScrollStateChanged(view, scrollState);
                // 数据为空--不用继续下面代码了
                if (mList.isEmpty())
                {
                    return;
                }
                // 判断是否滚动到底部
                boolean scrollEnd = false;
                try
                {
                    // With the one-position offset, the last loaded entry sits at position
                    // mList.size(); with 20 entries, the end is reached when position 20 is the
                    // last visible one.
                    if (mList.size() == view.getLastVisiblePosition())
                    {
                        scrollEnd = true;
                    }
                } catch (Exception e)
                {
                    scrollEnd = false;
                }

                int lvDataState = StringUtils.toInt(pull_listview.getTag());
                if (scrollEnd && lvDataState == 1)
                {

                    // Setting the tag to 2 before the request stops later scroll events from
                    // asking for the same page again until the response sets it back to 1 or 3.
                    pull_listview.setTag(Integer.valueOf(2));
                    lvCicle_foot_more.setText(R.string.load_ing);
                    lvNews_foot_progress.setVisibility(View.VISIBLE);
                    if (pageInfo.getPage_total() > pageInfo.getPage_no())
                    {

                        // Requests the page after the one last received, for example page 2 after
                        // page 1.
                        requestGetMyClient(currentText, pageInfo.getPage_no() + 1);
                    } else
                    {
                        Toast.makeText(application, "已加载全部", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            }
        });
        pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                initFrameListViewData();
            }
        });

    }

    private void initFrameListViewData()
    {
        // Clearing and notifying first empties the visible list before page 1 is fetched again, so
        // a refresh does not append to stale entries.
        mList.clear();
        mReplyAdapter.notifyDataSetChanged();
        if (mList.isEmpty())
        {
            requestGetMyClient(currentText, 1);
        }
    }

}
