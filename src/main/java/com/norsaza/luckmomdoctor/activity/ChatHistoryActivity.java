/*
 * Displays the message history of one chat thread, loading it page by page through
 * pull-to-refresh. The thread comes from the UserChatBean passed in the intent under "chatBean".
 * requestGetImHistory posts its apply id with a page number and a page size of 20. The rows handed
 * to onReadCache are inserted into mListHistory, the list the adapter reads. mPageInfo and the
 * list view's tag record whether more pages remain, and mHandler triggers adapter refreshes. Data
 * is loaded only on the first onResume after onCreate.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.ChatHistoryAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ChatHistoryBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatHistoryActivity extends BaseActivity {

    /**
     * Header row inflated from the load-finish layout and placed above the history rows.
     */
    private LinearLayout loadFinish;
    /**
     * Thread being viewed; it must be set by init before initListView passes it to the adapter and
     * before any request reads its apply id.
     */
    private UserChatBean chatBean;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        createTitle();
        init();
        initListView();
        // Reset here so that the first onResume after creation triggers the initial load.
        isRequest = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from another screen, keep the pages already loaded
        // instead of fetching again.
        if (isRequest == false) {
            isRequest = true;
            initListViewData();
        }
    }

    private PullToRefreshListView mLvPull;
    private List<ChatHistoryBean> mListHistory;
    private PageInfo mPageInfo;
    private boolean isRequest = false; // 是否已请求过，只在首次onResume时加载数据

    private ChatHistoryAdapter mAdapter;

    /**
     * A no-argument Handler binds to the thread that creates the activity, the main thread, so
     * every notifyDataSetChanged it triggers runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        }
    };

    private void initListView() {
        mLvPull = (PullToRefreshListView) findViewById(R.id.chat_history_list);
        mLvPull.getHeadView().setVisibility(View.GONE);
        // The adapter keeps this same list object, so it is only changed in place (clear, addAll)
        // and never replaced.
        mListHistory = new ArrayList<ChatHistoryBean>();
        mPageInfo = new PageInfo();
        mAdapter = new ChatHistoryAdapter(this, mListHistory, mLvPull,chatBean);
        loadFinish = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.inflate_chat_history_load_finish, null);
        mLvPull.addHeaderView(loadFinish);
        mLvPull.setAdapter(mAdapter);
        mLvPull.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mLvPull.onScrollStateChanged(view, scrollState);
                if (!mListHistory.isEmpty()) {
                    int visibleLastIndex = 0;
                    boolean isPull = false;
                    try {
                        visibleLastIndex = view.getLastVisiblePosition();
                        // Compares the last visible position with the number of loaded rows; any
                        // exception here simply leaves isPull false.
                        if (mListHistory.size() == visibleLastIndex) {
                            isPull = true;
                        }
                    } catch (Exception e) {
                    }
                    // Tag values come from onReadCache: 1 means more pages remain and 3 means all
                    // are loaded; reaching the end in state 1 moves it to 2. In every case the
                    // pull view is told the refresh finished, with the current time in its label.
                    int lvDataState = StringUtils.toInt(mLvPull.getTag());
                    if (isPull && lvDataState == 1) {
                        mLvPull.setTag(2);
                        mLvPull.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    } else {
                        mLvPull.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLvPull.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mLvPull.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Example: page_total 3 and page_no 1 request page 2; once page_no reaches
                // page_total, only a toast says everything is loaded.
                if (null != mPageInfo && mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
                    requestGetImHistory(mPageInfo.getPage_no() + 1);
                } else {
                    Toast.makeText(ChatHistoryActivity.this, getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.ly_chat_history);
        initTitleView();
    }

    private void init() {
        // If the extra is absent chatBean is null, and requestGetImHistory would then throw a
        // NullPointerException when reading the apply id.
        chatBean = (UserChatBean) getIntent().getSerializableExtra("chatBean");
    }

    /**
     * 获取聊天记录
     *
     * @param pageno 页码
     */
    private void requestGetImHistory(final int pageno) {
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        lList.add(new BasicNameValuePair("thread_id", String
                .valueOf(chatBean.getApply_id())));
        lList.add(new BasicNameValuePair("page_no", String.valueOf(pageno)));
        // Fixed page size of 20, matched by the page numbers kept in mPageInfo.
        lList.add(new BasicNameValuePair("page_size", "20"));
        // Results are applied only in onReadCache when data exists; onResultSuccess is empty.
        ApiClient.postHaveCache(true, this,
                "https://api.example/im/getImList", lList,
                new NetWorkLisner() {

                    @Override
                    public void onReadCache(String bizdataStr, boolean getCache) {
                        if (getCache) {
                            Gson gson = new Gson();
                            JsonElement js = gson.fromJson(bizdataStr, JsonElement.class);
                            if (!js.isJsonNull()) {
                                JsonObject l_JsonObject = js
                                        .getAsJsonObject();
                                JsonElement l_eleList = l_JsonObject.get("list");
                                JsonElement l_elePageinfo = l_JsonObject
                                        .get("pageinfo");
                                // Example: page_total 3 and page_no 1 set tag 1 and hide the
                                // finished text; page_no 3 of 3 sets tag 3 and shows it.
                                if (!l_elePageinfo.isJsonNull()) {
                                    TextView loadFinish = (TextView) findViewById(R.id.chat_history_tv_load_finish);
                                    mPageInfo = gson.fromJson(l_elePageinfo,
                                            PageInfo.class);
                                    if (mPageInfo != null
                                            && mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
                                        mLvPull.setTag(1);
                                        loadFinish.setVisibility(View.GONE);
                                    } else {
                                        mLvPull.setTag(3);
                                        loadFinish.setVisibility(View.VISIBLE);
                                    }
                                    mLvPull.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                                }
                                if (l_eleList != null && !l_eleList.isJsonNull()) {
                                    List<ChatHistoryBean> chatList = gson
                                            .fromJson(
                                                    l_eleList,
                                                    new TypeToken<List<ChatHistoryBean>>() {
                                                    }.getType());
                                    // Page 1 replaces the list; every later page is inserted at
                                    // index 0, so it appears above the rows already loaded.
                                    if (pageno == 1) {
                                        mListHistory.clear();
                                    }
                                    mListHistory.addAll(0,chatList);
                                }
                                // The refresh is sent even when no list element came back, so the
                                // view always catches up with the latest state.
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }

                    @Override
                    public void onStop() {
                        hideLoad();
                    }

                    @Override
                    public void onStart() {
                        showLoad();
                    }

                    @Override
                    public void onResultSuccess(JsonElement bizdata) {

                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        CommonUtils.toastMsg(ChatHistoryActivity.this, errorBean.getError_info());
                    }
                });
    }

    private void initListViewData() {
        // Clearing and notifying first empties the view before page 1 arrives; because the list is
        // always empty right after clear, page 1 is always requested.
        mListHistory.clear();
        mHandler.sendEmptyMessage(0);
        if (mListHistory.isEmpty()) {
            requestGetImHistory(1);
        }
    }
}
