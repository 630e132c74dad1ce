/*
 * Shows a paged, pull-to-refresh list of doctors from a search endpoint, optionally filtered by a
 * key passed in the launching intent. Picking a doctor either opens that doctor's detail screen or
 * returns the doctor to the caller. onResume and pull-down both go through initFrameListViewData,
 * which clears the list and requests page 1, and scrolling to the last row requests the next page.
 * Each response is appended to mListBean, the list tag and footer text record whether more pages
 * remain, and the adapter is refreshed through mHandler. mIntRequestId is shared by requests and
 * their callbacks so that responses issued before the latest reset are dropped.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norsaza.luckmomdoctor.adapter.ConsultLookDoctorAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ConsultCommonTagBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConsultShaiXuaiDoctorActivity extends BaseActivity {

    /**
     * The list's tag holds the paging state: 1 means more pages can be loaded, 2 means a page
     * request is in flight, 3 means every page is loaded.
     */
    @ViewInject(R.id.pull_my_consult)
    private PullToRefreshListView mLvPullMyConsult;
    private ConsultLookDoctorAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; responses append to it and resets clear it in place, so
     * the adapter keeps the same list instance.
     */
    private List<DoctorBean> mListBean;

    private TextView mTxtCicleFootMore;
    private ProgressBar mNewsFootProgress;

    /**
     * Paging data from the latest successful response; starts as an empty PageInfo and is replaced
     * on each success.
     */
    private PageInfo mPageInfo;
    /**
     * Generation counter, bumped on every reset; callbacks compare it with the value captured when
     * their request was sent.
     */
    private int mIntRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ViewUtils.inject, otherwise the injected list field
        // cannot be found; initListView then relies on that injected field.
        setContentView(R.layout.activity_consult_shaixuan_details);

        createTitle();
        ViewUtils.inject(this);
        initListView();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.shaixuan_name);

        initTitleView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including the first one after onCreate, so the list
        // is fetched here rather than in onCreate.
        initFrameListViewData();
    }

    private void requestGetMyClient(int pPageNo) {
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        // Pages are fixed at 20 rows; page_no comes from the caller, e.g. 1 for a reset or page_no
        // + 1 when scrolling.
        listNameValue.add(new BasicNameValuePair("page_size", "20"));
        listNameValue.add(new BasicNameValuePair("page_no", pPageNo + ""));
        String lStrKey = getIntent().getStringExtra("keyValue");
        // The search key is sent only when the intent carries a non-empty "keyValue"; otherwise
        // the unfiltered list is requested.
        if (lStrKey != null && !"".equals(lStrKey)) {
            listNameValue.add(new BasicNameValuePair("key", lStrKey));
        }
        String lStrHost = "http://clinic.example/ask/searchDocList";
        // Captured so that the callbacks below can tell whether a reset happened while this
        // request was pending.
        final int lIntRequestId = mIntRequestId;
        ApiClient.postNormal(this, lStrHost, listNameValue,
                new NetWorkLisner() {
                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {
                        // A stale response is ignored, so rows from an older search are never
                        // appended after initFrameListViewData has cleared the list.
                        if (lIntRequestId != mIntRequestId) {
                            return;
                        }
                        Gson gson = new Gson();

                        if (!responseData.isJsonNull()) {
                            JsonObject lJsonObject = responseData
                                    .getAsJsonObject();

                            if (!lJsonObject.isJsonNull()) {

                                JsonElement lElePageinfo = lJsonObject
                                        .get("pageinfo");
                                JsonElement lEleList = lJsonObject
                                        .getAsJsonArray("list");
                                // Nothing is updated unless both "pageinfo" and "list" are present
                                // as non-null JSON.
                                if (!lElePageinfo.isJsonNull()
                                        && !lEleList.isJsonNull()) {
                                    // 转型为实体类
                                    mPageInfo = gson.fromJson(lElePageinfo,
                                            PageInfo.class);

                                    List<DoctorBean> lRecordList = gson
                                            .fromJson(
                                                    lEleList,
                                                    new TypeToken<List<DoctorBean>>() {
                                                    }.getType());
                                    mListBean.addAll(lRecordList);

                                    // More pages remain only while page_total exceeds page_no; for
                                    // example, page_total 3 and page_no 1 sets the tag to 1, and
                                    // page_no 3 sets it to 3.
                                    if (mPageInfo != null
                                            && (mPageInfo.getPage_total() > mPageInfo
                                            .getPage_no())) {
                                        mTxtCicleFootMore.setText(R.string.load_more);
                                        mLvPullMyConsult.setTag(1);
                                    } else {
                                        mLvPullMyConsult.setTag(3);
                                        mTxtCicleFootMore
                                                .setText(R.string.ly_load_all);
                                    }

                                    mNewsFootProgress.setVisibility(View.GONE);

                                    mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                                            + new Date().toLocaleString());
                                    // The adapter is told about the appended rows through
                                    // mHandler; the message's content is not read.
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        if (lIntRequestId != mIntRequestId) {
                            return;
                        }
                        // Putting the state back to 1 lets the next scroll to the end retry, and
                        // since mPageInfo is unchanged the same next page is requested.
                        mLvPullMyConsult.setTag(1);
                        mTxtCicleFootMore.setText(R.string.load_more);
                        mNewsFootProgress.setVisibility(View.GONE);
                        mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                                + new Date().toLocaleString());
                    }
                });

    }

    private void initListView() {
        mListBean = new ArrayList<DoctorBean>();
        mPageInfo = new PageInfo();
        mAdapter = new ConsultLookDoctorAdapter(this, mListBean);

        View lVCicleFooter = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        mTxtCicleFootMore = (TextView) lVCicleFooter
                .findViewById(R.id.listview_foot_more);
        mNewsFootProgress = (ProgressBar) lVCicleFooter
                .findViewById(R.id.listview_foot_progress);

        mLvPullMyConsult.setAdapter(mAdapter);

        mLvPullMyConsult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions are offset by one leading row, so position 0 and position size + 1 are
                // skipped and position 1 maps to mListBean.get(0).
                if (position != 0 && position != (mListBean.size() + 1)) {
                    boolean isDoctor = getIntent().getBooleanExtra("isDoctor",
                            false);
                    // With "isDoctor" set, the screen opens the doctor's details and closes;
                    // otherwise it acts as a picker and returns the choice to the caller.
                    if (isDoctor) {
                        Intent lIntent = new Intent(
                                ConsultShaiXuaiDoctorActivity.this,
                                ConsultDoctorDetailActivity.class);
                        lIntent.putExtra("doctor_id",
                                mListBean.get((position - 1)).getDoctor_id());
                        startActivity(lIntent);
                        finish();
                    } else {
                        DoctorBean doctorBean = mListBean.get(position - 1);
                        ConsultCommonTagBean tagBean = new ConsultCommonTagBean();
                        tagBean.setTitle(doctorBean.getReal_name());
                        tagBean.setVal(doctorBean.getDoctor_id());
                        // The doctor is returned as a tag bean whose field is "expect_doctor_id",
                        // titled with the real name and valued with the doctor id.
                        tagBean.setField("expect_doctor_id");
                        // The launching intent is reused as the result intent, so its original
                        // extras are returned along with "TagBean".
                        Intent tempIntent = getIntent();
                        Bundle tempBundle = new Bundle();
                        tempBundle.putSerializable("TagBean", tagBean);
                        tempIntent.putExtras(tempBundle);
                        setResult(RESULT_OK, tempIntent);
                        finish();
                    }
                }
            }
        });

        // 滚动到底部时加载下一页数据
        mLvPullMyConsult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so that the pull-to-refresh list keeps its own scroll handling,
                // even when the list is empty.
                mLvPullMyConsult.onScrollStateChanged(view, scrollState);

                // 数据为空--不用再处理下面的了
                if (mListBean.isEmpty()) {
                    return;
                }

                boolean scrollEnd = false;
                try {
                    // Because of the leading row, the last data row sits at position size; for
                    // example, with 20 rows, a last visible position of 20 counts as the end.
                    if (mListBean.size() == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }

                int lIntDataState = StringUtils.toInt(mLvPullMyConsult.getTag());
                // Loading starts only from state 1, and the tag moves to 2 at once, so repeated
                // scroll events cannot send duplicate requests for the same page.
                if (scrollEnd && lIntDataState == 1) {
                    mLvPullMyConsult.setTag(2);
                    mTxtCicleFootMore.setText(R.string.load_ing);
                    mNewsFootProgress.setVisibility(View.VISIBLE);

                    if (mPageInfo != null
                            && (mPageInfo.getPage_total() > mPageInfo
                            .getPage_no())) {
                        // Requests the page after the last one received, e.g. page_no 2 when the
                        // latest pageinfo reported page 1.
                        requestGetMyClient(mPageInfo.getPage_no() + 1);
                    } else {
                        Toast.makeText(ConsultShaiXuaiDoctorActivity.this,
                                getString(R.string.ly_load_all),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When not at the end or not in state 1, any pending refresh header is closed
                    // with the current time.
                    mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                            + new Date().toLocaleString());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mLvPullMyConsult.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });

        // 下拉刷新事件--初始化加载最新的数据
        mLvPullMyConsult
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-down runs the same reset as onResume, so the list always restarts
                        // from page 1.
                        initFrameListViewData();
                    }
                });

    }

    private void initFrameListViewData() {

        // Bumping the id before clearing invalidates every callback still in flight.
        mIntRequestId++;
        mListBean.clear();
        // The adapter is notified right after clearing so that it does not keep showing rows that
        // were removed.
        mAdapter.notifyDataSetChanged();

        // The list was just cleared, so this check always passes and page 1 is always requested.
        if (mListBean.isEmpty()) {
            requestGetMyClient(1);
        }

    }

    /**
     * Refreshes the adapter for every message it receives, whatever its content.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        }
    };
}
