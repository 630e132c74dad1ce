/*
 * Shows the account's money log as a paged list that loads 20 entries per request. onCreate builds
 * the list, adapter and footer in initListView, then initFrameListViewData clears the list and
 * asks for page 1. Scrolling to the footer asks for the next page, and pull-to-refresh starts
 * again from page 1. The list's tag holds the load state (1 means more pages can load, 2 means a
 * load is running, 3 means all pages are loaded). The success handler and the scroll listener
 * share that tag together with mList and mPageInfo.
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
import com.norsaza.luckmomdoctor.adapter.MyAccountMoneyDetailsAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyAccountMoneyDeatilsBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountMoneyDetailsActivity extends BaseActivity {
    
    @ViewInject(R.id.pull_listview)
    private PullToRefreshListView pull_listview;
    
    /**
     * Backing list shared with mAdapter. Each page's records are appended here, and a refresh
     * clears it.
     */
    private List<MyAccountMoneyDeatilsBean> mList;
    
    private MyAccountMoneyDetailsAdapter mAdapter;
    
    private View lvCicle_footer;
    
    private TextView lvCicle_foot_more;
    
    private ProgressBar lvNews_foot_progress;
    
    private String currentText;
    
    /**
     * Replaced by each response. Its page_no and page_total decide whether another page can be
     * requested.
     */
    private PageInfo mPageInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_moneydetails);
        ViewUtils.inject(this);
        // Must run before initFrameListViewData, because that method uses the mList and mAdapter
        // created here.
        initListView();
        initFrameListViewData();
        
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
     * Sends page_size 20 and the given page_no. For example, with page_total 3 a response for page
     * 2 sets tag 1, so the next scroll to the footer asks for page 3, and page 3's response sets
     * tag 3.
     */
    private void requestGetMyClient(String content, final int pageNo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page_size", "20"));
        params.add(new BasicNameValuePair("page_no", String.valueOf(pageNo)));
        ApiClient.post("http://api.service.example/account/getAccountLog", params, null, new ApiClient.NetWorkLisner() {
            
            @Override
            public void onStop() {
            
            }
            
            @Override
            public void onStart() {
            
            }
            
            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson l_Gson = new Gson();
                JsonObject l_JsonObject = bizdata.getAsJsonObject();
                JsonElement l_elemPageInfo = l_JsonObject.get("pageinfo");
                JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");
                mPageInfo = l_Gson.fromJson(l_elemPageInfo, PageInfo.class);
                List<MyAccountMoneyDeatilsBean> l_recordList = l_Gson.fromJson(l_eleList,
                    new TypeToken<List<MyAccountMoneyDeatilsBean>>() {
                    }.getType());
                // Appends rather than replaces, so pages build up. A refresh empties the list
                // first through initFrameListViewData.
                mList.addAll(l_recordList);
                // tag 1: more pages available, 3: all loaded
                if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
                    lvCicle_foot_more.setText(R.string.load_more);
                    pull_listview.setTag(1);
                } else {
                    pull_listview.setTag(3);
                    lvCicle_foot_more.setText(R.string.load_full);
                }
                lvNews_foot_progress.setVisibility(View.GONE);
                // Ends any running pull-to-refresh and labels it with the current local time.
                pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                    + new Date().toLocaleString());
                // Only the first page jumps to the top, so appending later pages keeps the user's
                // scroll position.
                if (pageNo == 1) {
                    pull_listview.setSelection(0);
                }
                
                mAdapter.notifyDataSetChanged();
                
            }
        });
        
    }
    
    private void initListView() {
        mList = new ArrayList<MyAccountMoneyDeatilsBean>();
        // Empty page info until the first response, so the scroll check has something to read.
        mPageInfo = new PageInfo();
        mAdapter = new MyAccountMoneyDetailsAdapter(application, mList);
        // footer view
        lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);
        
        // listview init
        pull_listview.addFooterView(lvCicle_footer);
        pull_listview.setAdapter(mAdapter);
        // listener
        pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
                // Data rows start at position 1, so position 0 and the footer are ignored. For
                // example, with 20 records positions 1 to 20 map to mList indexes 0 to 19, and
                // position 21 is the footer.
                if (position == 0 || position == mList.size() + 1) {
                    
                    return;
                }
                Intent lIntent = new Intent(MyAccountMoneyDetailsActivity.this, MyAccountOrderDetailsActivity.class);
                MyAccountMoneyDeatilsBean l_Bean = mList.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", l_Bean);
                lIntent.putExtras(bundle);
                startActivity(lIntent);
                
            }
        });
        
        pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            
                // Forwards the event so the pull-to-refresh list still runs its own scroll
                // handling.
                pull_listview.onScrollStateChanged(view, scrollState);
                
                if (!mList.isEmpty()) {
                    
                    // 判断是否滚动到底部
                    boolean scrollEnd = false;
                    try {
                        // The list counts as scrolled to the end when the footer is the last
                        // visible row. If the lookup throws, that counts as not at the end.
                        if (view.getPositionForView(lvCicle_footer) == view.getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                        scrollEnd = false;
                    }
                    
                    int lvDataState = StringUtils.toInt(pull_listview.getTag());
                    if (scrollEnd && lvDataState == 1) {
                        // Setting tag 2 before the request stops further scroll events from
                        // sending the same page again. The success handler then sets it back to 1
                        // or 3.
                        pull_listview.setTag(2);
                        lvCicle_foot_more.setText(R.string.load_ing);
                        lvNews_foot_progress.setVisibility(View.VISIBLE);
                        // 当前pageIndex
                        if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
                            
                            requestGetMyClient(currentText, mPageInfo.getPage_no() + 1);
                            
                        } else {
                            Toast.makeText(application, "已加载全部", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
                pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        
        // set on refresh listener,
        pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
            
                // Pull-to-refresh reloads everything from page 1.
                initFrameListViewData();
                
            }
        });
    }
    
    private void initFrameListViewData() {
        // Clearing and notifying first stops the adapter from showing old rows while page 1 loads.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        if (mList.isEmpty()) {
            requestGetMyClient(currentText, 1);
        }
    }
}
