/*
 * Drives a two-panel consultation screen. One panel is a paged, pull-to-refresh question list
 * ordered by latest or by reward; the other lists the clients currently being served and opens a
 * chat for each. Taps on buttons and title labels land in onClick, which either switches panels or
 * sets mIsLatest and reloads page 1 through initFrameListViewData and requestGetMyClient. Both
 * network requests deliver their data in onReadCache, and the question list loads further pages as
 * the user scrolls, keeping its load state in the list view's tag. The served-client list is
 * mirrored into the talking_list table by updateDataBase, read back sorted and shown, with
 * mHandler posting the adapter refreshes.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ConsultQuickQuestionActivity;
import com.norsaza.luckmomdoctor.activity.MainActivity;
import com.norsaza.luckmomdoctor.activity.RegisterActivity;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.adapter.ChatItemAdapter;
import com.norsaza.luckmomdoctor.adapter.WenDaAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.bean.WenDaBean;
import com.norsaza.luckmomdoctor.db.ChatItemManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener so one onClick handles the fragment's three filter buttons and
 * the two title labels owned by MainActivity.
 */
public class MainWenDaFragment extends AbstractFragment implements View.OnClickListener {
    // tag
    private static final String TAG = "MainWenDaFragment";
    
    // 对应3个按钮的值
    private static final int CLICK_STATUS_LATEST = 1;
    /**
     * Values passed to upadatebuttonColor; only the first two reload the question list.
     */
    private static final int CLICK_STATUS_REWARD = 2;
    private static final int CLICK_STATUS_REQUEST = 3;

    /** 视图根基层 */
    private View mVRoot;

    /**
     * Cast from the activity's Application in init; onClick uses it to check login before opening
     * the own-request screen.
     */
    private LMApplication mApplication;
    /** 真新咨询列表 */
    private PullToRefreshListView mLvWenda;
    /** 真新咨询适配器 */
    private WenDaAdapter mWendaAdapter;
    /** 咨询列表 */
    private List<WenDaBean> mListWenda;
    /** 页数 */
    private PageInfo mPageInfo;
    /** 最新咨询文字 */
    private TextView mTxtLatest;
    /** 悬赏咨询文字 */
    private TextView mTxtReward;
    /** 我的咨询文字 */
    private TextView mTxtMyRequest;
    /** 最新咨询标记 */
    private ImageView mImgViewLatestLine;
    /** 悬赏咨询标记 */
    private ImageView mImgViewRewardLine;
    /** 我的咨询标记 */
    private ImageView mImgViewMyRequest;
    /** 最新或悬赏标记 */
    private boolean mIsLatest = true;
    /** 是否停止滚动 */
    private boolean mIsStopScroll = false;
    /** 我的咨询列表 */
    private ListView mLvChat;
    /** 问答布局 */
    private LinearLayout mLayWenda;
    /**
     * The same list object is handed to mChatItemAdapter, so updateDataBase refills it in place
     * instead of replacing it.
     */
    private List<UserChatBean> mListMyChat;
    private ChatItemAdapter mChatItemAdapter;

    /** 刷新消息类型 */
    private static final int WENDA_VALUE = 1;
    private static final int CHAT_VALUE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept when the view is created again, so it must first be detached from
        // its previous parent; Android throws IllegalStateException when a view that already has a
        // parent is added again.
        if (mVRoot != null) {
            ViewGroup viewGroup = (ViewGroup) mVRoot.getParent();

            if (viewGroup != null) {
                viewGroup.removeView(mVRoot);
            }
        } else {
            // Setup runs once per fragment instance, in this order: init finds the views,
            // initListView creates the lists and adapters, and initFrameListViewData needs both
            // mListWenda and mWendaAdapter to exist before it requests page 1.
            mVRoot = inflater.inflate(R.layout.fragment_main_wenda, null);
            // Enables the latest and reward buttons; onClick ignores them while this is false.
            mIsStopScroll = true;

            init();
            initListView();
            initFrameListViewData();
        }
        return mVRoot;
    }

    // 在这里变保存状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Drops the entry stored under the support library's fragments key, so no fragment
            // state saved under that key stays in this bundle.
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 查询服务中的客户
        if (LMApplication.getInstance().isLogin()) {
            // Reloads the served-client list on every resume, but only for a logged-in user.
            requestGetClient();
        }
    }


    private void initRedPoint() {
        // The cast assumes the host is MainActivity. Both the activity and its title red-dot view
        // must exist before anything here runs, so a detached fragment does nothing.
        if ((MainActivity) MainWenDaFragment.this.getActivity() != null && ((MainActivity) MainWenDaFragment.this.getActivity()).mImgViewTitleWendaDot != null) {
            // The dot shows only when notices of type 1 or type 10 are found and the user is also
            // logged in.
            if ((UserSqlManager.getInstance()
                    .findLook(1) || UserSqlManager.getInstance().findLook(10))
                    && LMApplication.getInstance().isLogin()) {
                ((MainActivity) MainWenDaFragment.this.getActivity()).mImgViewTitleWendaDot.setVisibility(View.VISIBLE);
            } else {
                ((MainActivity) MainWenDaFragment.this.getActivity()).mImgViewTitleWendaDot.setVisibility(View.GONE);
            }
            // Re-syncs the chat table and the chat list with the last loaded clients; this is
            // skipped before initListView has created the list.
            if (mListMyChat != null) {
                updateDataBase(mListMyChat);
            }
        }
    }

    // 刷新问答列表
    public void reFreshRequest() {
        // Public entry for outside callers; it clears the question list and reloads page 1.
        initFrameListViewData();
    }

    /**
     * Looks up the views of the inflated root, so it must run after mVRoot is inflated and before
     * initListView uses mLvChat and mLvWenda.
     */
    private void init() {
        mLayWenda = (LinearLayout) mVRoot.findViewById(R.id.linear_wenda);
        mLvChat = (ListView) mVRoot.findViewById(R.id.pull_chat);
        mTxtLatest = (TextView) mVRoot.findViewById(R.id.tv_latest);
        mTxtReward = (TextView) mVRoot.findViewById(R.id.tv_reward);
        mTxtMyRequest = (TextView) mVRoot.findViewById(R.id.tv_my_request);
        mImgViewLatestLine = (ImageView) mVRoot.findViewById(R.id.iv_latest_line);
        mImgViewRewardLine = (ImageView) mVRoot.findViewById(R.id.iv_reward_line);
        mImgViewMyRequest = (ImageView) mVRoot.findViewById(R.id.iv_my_request);
        // The two title labels belong to MainActivity; registering this fragment as their listener
        // routes title_wenda and title_chat taps into onClick.
        if ((MainActivity) getActivity() != null) {
            ((MainActivity) getActivity()).mTxtTitleWenda.setOnClickListener(this);
            ((MainActivity) getActivity()).mTxtTitleWendaChat.setOnClickListener(this);
        }
        mTxtLatest.setOnClickListener(this);
        mTxtReward.setOnClickListener(this);
        mTxtMyRequest.setOnClickListener(this);
        mApplication = (LMApplication) getActivity().getApplication();
        mLvWenda = (PullToRefreshListView) mVRoot.findViewById(R.id.pull_wenda);
    }

    @Override
    public void onClick(View v) {
        // Latest and reward act only while mIsStopScroll is true. My-request sends a logged-out
        // user to RegisterActivity instead.
        switch (v.getId()) {
            case R.id.tv_latest:
                if (mIsStopScroll) {
                    upadatebuttonColor(CLICK_STATUS_LATEST);
                }
                break;
            case R.id.tv_reward:
                if (mIsStopScroll) {
                    upadatebuttonColor(CLICK_STATUS_REWARD);
                }
                break;
            case R.id.tv_my_request:
                if (mApplication.isLogin()) {
                    upadatebuttonColor(CLICK_STATUS_REQUEST);
                } else {
                    Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(registerIntent);
                }
                break;
            //悬赏
            case R.id.title_wenda:
                // Switches to the question panel: restyles the MainActivity title to mark the
                // first tab and hides the chat list if it is showing.
                if ((MainActivity) getActivity() != null) {
                    ((MainActivity) getActivity()).mVgTitleWendaLayout.setBackgroundResource(R.drawable.qihuan_tag);
                    ((MainActivity) getActivity()).mTxtTitleWenda.setTextColor(getResources().getColor(R.color.deepblue));
                    ((MainActivity) getActivity()).mTxtTitleWendaChat.setTextColor(getResources().getColor(R.color.white));
                }
                if (mLvChat.getVisibility() == View.VISIBLE) {
                    mLvChat.setVisibility(View.GONE);
                    mLayWenda.setVisibility(View.VISIBLE);
                }
                break;
            //聊天
            case R.id.title_chat:
                if ((MainActivity) getActivity() != null) {
                    ((MainActivity) getActivity()).mVgTitleWendaLayout.setBackgroundResource(R.drawable.qihuan_tag1);
                    ((MainActivity) getActivity()).mTxtTitleWenda.setTextColor(getResources().getColor(R.color.white));
                    ((MainActivity) getActivity()).mTxtTitleWendaChat.setTextColor(getResources().getColor(R.color.deepblue));
                }
                // The served-client list is requested again on every switch to the chat tab,
                // before the panels swap, so the chat list also refreshes when it is already
                // visible.
                requestGetClient();
                if (mLayWenda.getVisibility() == View.VISIBLE) {
                    mLvChat.setVisibility(View.VISIBLE);
                    mLayWenda.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 根据点击不同按钮，改变对应button的颜色
     * 
     * @param position
     */
    private void upadatebuttonColor(int position) {
        // Each filter branch colours its own label deepblue, greys the other two and shows only
        // its own underline.
        if(position == CLICK_STATUS_LATEST) {
            mTxtLatest.setTextColor(getActivity().getResources().getColor(R.color.deepblue));
            mTxtReward.setTextColor(getActivity().getResources().getColor(R.color.lightblack));
            mTxtMyRequest.setTextColor(getActivity().getResources().getColor(R.color.lightblack));

            mImgViewLatestLine.setVisibility(View.VISIBLE);
            mImgViewMyRequest.setVisibility(View.GONE);
            mImgViewRewardLine.setVisibility(View.GONE);

            // mIsLatest selects order_type in requestGetMyClient. Setting it before
            // initFrameListViewData makes the reload use the new order.
            mIsLatest = true;
            // 从第一页重新加载
            initFrameListViewData();
        } else if(position == CLICK_STATUS_REWARD) {
            mTxtLatest.setTextColor(getActivity().getResources().getColor(R.color.lightblack));
            mTxtReward.setTextColor(getActivity().getResources().getColor(R.color.deepblue));
            mTxtMyRequest.setTextColor(getActivity().getResources().getColor(R.color.lightblack));
            mImgViewLatestLine.setVisibility(View.GONE);
            mImgViewRewardLine.setVisibility(View.VISIBLE);
            mImgViewMyRequest.setVisibility(View.GONE);
            // 从第一页重新加载
            mIsLatest = false;
            initFrameListViewData();
        } else if(position == CLICK_STATUS_REQUEST) {
            // The third button does not filter the list; it opens ConsultQuickQuestionActivity
            // with isConHistory false and leaves the panel as it is.
            Intent intent = new Intent(getActivity(), ConsultQuickQuestionActivity.class);
            intent.putExtra("isConHistory", false);
            startActivity(intent);
        }
    }

    /** 获取问答列表 */
    private void requestGetMyClient(final int pageIndex) {
        // Requests one page of 20 questions. Only page 1 asks ApiClient for the cached variant;
        // later pages pass isCache false.
        boolean isCache = true;
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        // 每页先写死20
        lList.add(new BasicNameValuePair("page_size", "20"));
        // 请求页数
        lList.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
        // order_type 1 asks for the latest questions and 2 for rewarded ones, following mIsLatest.
        if (mIsLatest) {
            // 最新咨询
            lList.add(new BasicNameValuePair("order_type", String.valueOf(1)));
        } else {
            // 悬赏咨询
            lList.add(new BasicNameValuePair("order_type", String.valueOf(2)));
        }

        if (pageIndex > 1) {
            isCache = false;
        }
        // Of these callbacks, only onError and onReadCache do anything. The page data arrives in
        // onReadCache as a JSON string.
        ApiClient.postHaveCache(isCache, getActivity(), "http://app.example/reply/getQuickAsk", lList, new NetWorkLisner() {

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
            }

            @Override
            public void onFail() {

            }

            // Shows the server's error_info as a toast.
            @Override
            public void onError(ErrorBean errorBean) {
                // 错误
                CommonUtils.toastMsg(getActivity(), errorBean.getError_info().toString());
            }

            @Override
            public void onReadCache(String strCacheData, boolean isExistCache) {
                // The expected response is an object with pageinfo and list. mPageInfo is replaced
                // on every page, so later scrolling compares against the newest page counters.
                if (isExistCache) {
                    Gson gson = new Gson();
                    JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                    JsonObject l_JsonObject = js.getAsJsonObject();
                    JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
                    JsonElement l_eleList = l_JsonObject.get("list");
                    mPageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
                    // A missing, null or empty list leaves mListWenda as it was, but the paging
                    // state below is still updated.
                    if (l_eleList != null && !l_eleList.isJsonNull()) {
                        List<WenDaBean> l_recordList = gson.fromJson(l_eleList, new TypeToken<List<WenDaBean>>() {
                        }.getType());
                        if (l_recordList.size() > 0) {
                            // Page 1 replaces the rows; later pages append to them.
                            if (pageIndex == 1) {
                                mListWenda.clear();
                            }
                            mListWenda.addAll(l_recordList);
                        }
                    }
                    // 列表状态：1 可加载更多，3 已全部加载
                    if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
                        mLvWenda.setTag(Integer.valueOf(1));
                    } else {
                        mLvWenda.setTag(Integer.valueOf(3));
                    }
                    // Ends the pull-to-refresh state with the update label followed by the current
                    // local time.
                    mLvWenda.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

                    // Message 1 makes mHandler call notifyDataSetChanged on the question adapter.
                    mHandler.sendEmptyMessage(1);

                }
                
            }
        });

    }

    // 真新列表
    private void initListView() {
        // The chat list view and its adapter share mListMyChat, which updateDataBase refills.
        mListMyChat = new ArrayList<UserChatBean>();
        mChatItemAdapter = new ChatItemAdapter(getActivity(), mListMyChat);
        mLvChat.setAdapter(mChatItemAdapter);
        mLvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          UserChatBean lBean = mListMyChat.get(position);
                if (lBean != null) {
                    // Opening a chat removes the type 10 and type 1 notices for its apply id,
                    // which clears its red dot.
                    UserSqlManager.getInstance().deleteType(10, lBean.getApply_id());
                    UserSqlManager.getInstance().deleteType(1, lBean.getApply_id());

                    Intent lIntent = new Intent(MainWenDaFragment.this.getActivity(), RequestChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", lBean);
                    // The XMPP address is "p" for user_type 1 and "d" otherwise, then the phone,
                    // "@" and the connection's service name. Phone 123 with user_type 1 gives
                    // "p123@" followed by that service name. handlerChat builds the same address.
                    if (lBean.getUser_type() == 1) {
                        lIntent.putExtra("to", "p" + lBean.getUser_phone() + "@"
                                + XmppConnectionManager.getInstance().getConnection().getServiceName());
                    } else {
                        lIntent.putExtra("to", "d" + lBean.getUser_phone() + "@"
                                + XmppConnectionManager.getInstance().getConnection().getServiceName());
                    }
                    // The apply id serves as the chat thread id. Status, price, content and image
                    // ids are sent as extras alongside the serialized bean.
                    lIntent.putExtra("thread_id", lBean.getApply_id());
                    lIntent.putExtra("status", mListMyChat.get(position).getStatus());
                    lIntent.putExtra("price", mListMyChat.get(position).getPrice());
                    lIntent.putExtra("content", mListMyChat.get(position).getContent());
                    lIntent.putExtra("img_file_ids",mListMyChat.get(position).getImg_file_ids());
                    lIntent.putExtras(bundle);// 发送信息
                    startActivity(lIntent);
                }
            }
        });

        mListWenda = new ArrayList<WenDaBean>();
        mPageInfo = new PageInfo();
        // handlerChat is given to WenDaAdapter so that rows can post message 10 to open a chat.
        mWendaAdapter = new WenDaAdapter(getActivity(), mListWenda, this,handlerChat);
        mLvWenda.setAdapter(mWendaAdapter);

        // 条目点击
        mLvWenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            }
        });

        mLvWenda.setOnScrollListener(new AbsListView.OnScrollListener() {
           
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Scroll callbacks go to PullToRefreshListView first so its own pull state keeps
                // working alongside this listener.
                mLvWenda.onScrollStateChanged(view, scrollState);
                Log.i(TAG, "WenDa=========1====");
                
                // Paging is checked only when the scroll state changes and the list already has
                // rows.
                if (mListWenda.isEmpty() == false) {
                    // 判断滚动到底部
                    boolean scrollEnd = false;
                    try {
                        // The bottom counts as reached when the last visible position equals the
                        // row count; with 20 rows that is position 20. An exception here is
                        // swallowed and leaves scrollEnd false.
                        if (mListWenda.size() == view.getLastVisiblePosition()) {
                            scrollEnd = true;

                        }
                    } catch (Exception e) {
                    }

                    // Tag values are 1 for more to load, 2 for loading and 3 for all loaded.
                    // Setting 2 before the request stops later scroll events from asking for the
                    // same page again until onReadCache sets 1 or 3.
                    int lvDataState = StringUtils.toInt(mLvWenda.getTag());
                    if (scrollEnd && (lvDataState == 1)) {
                        // 更新listview的提示状态为：正在加载...
                        mLvWenda.setTag(Integer.valueOf(2));

                        // Asks for the next page only if it exists. With page_no 2 and page_total
                        // 3, page 3 is requested; with page_total 2, a toast says everything is
                        // loaded.
                        if (mPageInfo.getPage_total() >= mPageInfo.getPage_no() + 1) {
                            requestGetMyClient(mPageInfo.getPage_no() + 1);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // In every other case this only ends the refresh indicator with a fresh
                        // timestamp.
                        mLvWenda.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                mLvWenda.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                Log.i(TAG, "WenDa=========2====");
            }
        });
        /** 下拉刷新 */
        mLvWenda.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.i(TAG, "WenDa=========3====");
                // A pull-down refresh reloads from page 1.
                initFrameListViewData();
            }
        });
    }

    /** 获取首页加载WenDa */
    private void initFrameListViewData() {
        // Clearing and notifying first removes the old rows from the screen at once; the emptiness
        // check then passes and page 1 is requested.
        mListWenda.clear();
        mWendaAdapter.notifyDataSetChanged();

        if (mListWenda.isEmpty()) {
            requestGetMyClient(1);
        }

    }


    /** 获取服务中的客户 */
    private void requestGetClient() {

        // The served-client request sends no parameters and always asks for the cached variant.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.postHaveCache(true, getActivity(), "http://app.example/reply/getservicingclient", list, new NetWorkLisner() {

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onError(ErrorBean errorBean) {
                CommonUtils.toastMsg(getActivity(), errorBean.getError_info().toString());
            }

            @Override
            public void onReadCache(String strCacheData, boolean isExistCache) {
                if (isExistCache) {
                    Gson gson = new Gson();
                    JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                    // The response is read as a JSON array of UserChatBean.
                    if (!js.isJsonNull()) {
                        List<UserChatBean> l_chatList = gson.fromJson(js, new TypeToken<List<UserChatBean>>() {
                        }.getType());
                        if (l_chatList != null) {
                            String user_id_list = "";
                            for (int i = 0; i < l_chatList.size(); i++) {
                                UserChatBean bean = l_chatList.get(i);
                                // Each client's doc_star is written into talking_list here, before
                                // updateDataBase rewrites the other columns.
                                String updateSql = "UPDATE talking_list SET doc_star= " + sqlLiteral(bean.getDoc_star()) + " WHERE apply_id=" + sqlLiteral(bean.getApply_id());
                                ChatItemManager.getInstance(getActivity()).execSql(updateSql);
                                // Builds a comma-separated list of apply ids without a trailing
                                // comma; ids 7 and 9 give "7,9".
                                if (i == l_chatList.size() - 1) {
                                    user_id_list = user_id_list + bean.getApply_id();
                                } else {
                                    user_id_list = user_id_list + bean.getApply_id() + ",";
                                }
                            }
                            // Type 1 and type 10 notices for the listed clients are removed by
                            // passing the joined id list.
                            UserSqlManager.getInstance().deleteType(1, user_id_list);
                            //将聊天的去红点
                            UserSqlManager.getInstance().deleteType(10, user_id_list);

                            // A local "refresh" broadcast tells receivers that notices changed. It
                            // is sent again for each stale notice removed below.
                            Intent intent = new Intent("refresh");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                            // Each notice from findWithBean(1) counts as matched only when some
                            // client's apply_id equals its other_id and its notice_type is 1.
                            // Unmatched notices have their type 10 and type 1 entries deleted.
                            List<UserSQLBean> list = UserSqlManager.getInstance().findWithBean(1);
                            if(list.size() > 0){
                                for (UserSQLBean userSQLBean: list) {
                                    boolean getOne = false;
                                    for(int j = 0; j < l_chatList.size(); j++){
                                        UserChatBean bean = l_chatList.get(j);
                                        if( bean.getApply_id() == userSQLBean.getOther_id() && userSQLBean.getNotice_type() == 1){
                                            getOne = true;
                                            break;
                                        }
                                    }
                                    if (!getOne){
                                        LYLog.i(TAG, "执行删除sql");
                                        UserSqlManager.getInstance().deleteType(10, userSQLBean.getOther_id());
                                        UserSqlManager.getInstance().deleteType(1, userSQLBean.getOther_id());
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                    }

                                }
                            }

                            // Finally syncs talking_list with this client list and refreshes the
                            // chat panel.
                            updateDataBase(l_chatList);

                        }
                    }
                }
            }
        });
    }

    /** 转义SQL字符串中的单引号 */
    private static String escapeSql(Object value) {
        // Doubles each single quote so the value fits inside a quoted SQL string; a null value
        // becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /** 数值原样写入，其他内容作为带引号的字符串写入 */
    private static String sqlLiteral(Object value) {
        // Null becomes the SQL keyword NULL rather than a quoted string.
        if (value == null) {
            return "NULL";
        }
        String text = String.valueOf(value);
        // Integers and plain decimals, optionally negative, are written unquoted: 42 stays 42 and
        // -3.5 stays -3.5. Input such as 1e5 or a'b is quoted, the latter as 'a''b'.
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            return text;
        }
        return "'" + escapeSql(text) + "'";
    }

    /**
     * Upserts each client into talking_list, then deletes rows and type 1 and 10 notices whose ids
     * are not in the list, then reloads the whole table into mListMyChat. initRedPoint also calls
     * it with the current list.
     */
    private void updateDataBase(List<UserChatBean> list) {
        // 将数据添加到数据库
        String applyIdStr = "";
        if(list != null){
        for (int i = 0; i < list.size(); i++) {
            UserChatBean bean = list.get(i);
            // This lookup decides between UPDATE and INSERT for the apply id.
            String selecstr = "select * from talking_list where apply_id=" + sqlLiteral(bean.getApply_id());
            List<UserChatBean> BeanList = ChatItemManager.getInstance(
                    getActivity()).selectChatItem(selecstr);
            // For actor 1, the doctor's id, name and phone are copied into the user fields before
            // saving and back_name is blanked. Actor 2 with user_type 2 also blanks back_name.
            if(bean.getActor() == 1){
                bean.setUser_id(bean.getDoctor_id());
                bean.setUser_name(bean.getDoctor_name());
                bean.setUser_phone(bean.getDoctor_phone());
                bean.setBackname("");
                //聊天信息

                bean.setBackimg(bean.getBackimg());
                bean.setBackcom(bean.getBackcom());
            }else if(bean.getActor() == 2&&bean.getUser_type() == 2){
                bean.setBackname("");
            }

            // An existing row only has back_name, status, backimg and backcom updated; its other
            // columns keep their stored values.
            if (BeanList.size() > 0) {

                String updateSql = "UPDATE talking_list SET back_name='" + escapeSql(bean.getBackname()) + "', status="+sqlLiteral(bean.getStatus())+ ", " + "backimg="+ sqlLiteral(bean.getBackimg()) + ", " + "backcom='" + escapeSql(bean.getBackcom()) + "'"
                        + " WHERE apply_id=" + sqlLiteral(bean.getApply_id());
                ChatItemManager.getInstance(getActivity()).execSql(updateSql);
            } else {
                // Values are listed in the same order as the column list of the INSERT below, so
                // adding a column means changing both.
                String str = "(" + sqlLiteral(bean.getApply_id()) + "," + sqlLiteral(bean.getAdd_time())
                        + "," + sqlLiteral(bean.getUser_id()) + "," + sqlLiteral(bean.getUser_phone())
                        + ",'" + escapeSql(bean.getUser_name()) + "'," + sqlLiteral(bean.getStatus())
                        + ",'" + escapeSql(bean.getBackname()) + "','"
                        + escapeSql(bean.getUser_type()) + "'," + sqlLiteral(bean.getActor()) + ",'"
                        + escapeSql(bean.getImg_file_ids()) + "','" + escapeSql(bean.getContent()) + "','"
                        + escapeSql(bean.getPrice()) + "',"+ sqlLiteral(bean.getFinish_time()) + ","+ sqlLiteral(bean.getConsult_type()) + ","
                        + sqlLiteral(bean.getDoc_star()) + ","+ sqlLiteral(bean.getBackimg()) + ",'" + escapeSql(bean.getBackcom()) + "')";
                String sql = " insert into  talking_list (apply_id,message_add_time,user_id,user_name,user_phone,status,back_name,user_type,actor,img_file_ids,content,price,end_service_time,consult_type,doc_star,backimg,backcom) values "
                        + str + ";";
                ChatItemManager.getInstance(getActivity()).execSql(sql);
            }
            // Apply ids are joined through sqlLiteral so the NOT IN lists below get the same
            // literal form used for the key elsewhere.
            if (i == list.size() - 1) {
                applyIdStr = applyIdStr + sqlLiteral(bean.getApply_id());
            } else {
                applyIdStr = applyIdStr + sqlLiteral(bean.getApply_id()) + ",";
            }
        }
     }
        // Rows in talking_list, and type 1 or 10 rows in lm_notice, whose id is not in the current
        // list are deleted, so both tables keep only the clients being served.
        String delSql = "DELETE FROM talking_list WHERE apply_id NOT IN ("+ applyIdStr +")";
        String delSql2 = "DELETE FROM lm_notice WHERE other_id NOT IN ("+ applyIdStr +")AND notice_type IN (1,10);";
        ChatItemManager.getInstance(getActivity()).execSql(delSql);
        ChatItemManager.getInstance(getActivity()).execSql(delSql2);

        // Star rating first, then newest message time, decides the order of the chat list.
        String selectSap = "SELECT * FROM talking_list ORDER BY doc_star DESC ,message_add_time DESC";
        List<UserChatBean> lList = ChatItemManager.getInstance(getActivity()).selectChatItem(selectSap);
        // Refilling the shared list in place keeps mChatItemAdapter on current data; message 2
        // then makes mHandler notify it.
        mListMyChat.clear();
        mListMyChat.addAll(lList);
        mHandler.sendEmptyMessage(2);
    }


    /** 刷新 ui */
    private Handler mHandler = new Handler() {
        // Message 1 refreshes the question adapter and message 2 the chat adapter. The null checks
        // cover messages that arrive before the adapters exist.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (mWendaAdapter != null) {
                    mWendaAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (mChatItemAdapter != null) {
                    mChatItemAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Receives message 10 from WenDaAdapter, with the UserChatBean under "bean" in the data
     * bundle, and opens RequestChatActivity with the same extras as a tap on the chat list.
     */
    Handler handlerChat = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                   final int position = msg.arg2;
                    Intent lIntent = new Intent(MainWenDaFragment.this.getActivity(), RequestChatActivity.class);
                    // The bean is read from the message's data bundle, not from a list position.
                    UserChatBean lBean = (UserChatBean)msg.getData().getSerializable("bean");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", lBean);
                    if (lBean.getUser_type() == 1) {
                        lIntent.putExtra("to", "p" + lBean.getUser_phone() + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName());
                    } else {
                        lIntent.putExtra("to", "d" + lBean.getUser_phone() + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName());
                    }
                    lIntent.putExtra("thread_id", lBean.getApply_id());
                    lIntent.putExtra("status", lBean.getStatus());
                    lIntent.putExtra("price", lBean.getPrice());
                    lIntent.putExtra("content", lBean.getContent());
                    lIntent.putExtra("img_file_ids", lBean.getImg_file_ids());
                    lIntent.putExtras(bundle);// 发送信息
                    startActivity(lIntent);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void reFresh() {
        // An outside refresh only updates the title red dot and re-syncs the chat table; the
        // question list is left as it is.
        initRedPoint();
    }
}
