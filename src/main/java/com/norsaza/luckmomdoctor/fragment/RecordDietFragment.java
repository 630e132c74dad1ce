/*
 * Shows one user's diet records as a paged list from the server, ten per page. Opening the view or
 * pulling to refresh clears the list and loads page 1. Scrolling to the end loads the next page,
 * and tapping a row opens the detail screen with the whole list and the tapped index. The list
 * view's tag holds the load state: 1 means more pages exist, 2 means a load is running and 3 means
 * everything is loaded. requestSerial lets responses from before a refresh be dropped. Becoming
 * visible also clears stored type-6 notifications for the user and binds the tab strip to the
 * pager.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.RecordDietAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordDietBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.ui.RecordDietDetailActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RecordDietFragment extends Fragment {
    /**
     * Paging data from the latest response; it is null until the first reply and gives the next
     * page number.
     */
    private PageInfo pageInfo;
    private PullToRefreshListView pull_listview;

    /**
     * Shared with the adapter and handed whole to the detail screen; appended per page and cleared
     * on refresh.
     */
    private List<RecordDietBean> mList;

    private RecordDietAdapter mAdapter;
    private View lvCicle_footer;
    private TextView lvCicle_foot_more;
    private ProgressBar lvNews_foot_progress;
    private View rootView;
    /**
     * Bumped on every refresh. Each request remembers the value it started with.
     */
    private int requestSerial;
    private RecordBean mRecordBean;
    private ViewPager pager;
    private CategoryTabStrip tabs;
    /** The system re-creates the fragment through this constructor; the record comes back from the arguments, the tab strip and pager from the host. */
    public RecordDietFragment() {
    }

    /**
     * The record is also put into the arguments so onCreate can read it back when the system
     * rebuilds the fragment; the tab strip and pager are kept only in fields.
     */
    public RecordDietFragment(RecordBean mRecordBean,CategoryTabStrip tabs,ViewPager pager)
    {
        this.mRecordBean = mRecordBean;
        this.tabs = tabs;
        this.pager = pager;
        Bundle args = new Bundle();
        args.putSerializable("bean", mRecordBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both construction paths read the record here, so mRecordBean comes from the arguments
        // even when the fields were set directly.
        mRecordBean = (RecordBean) getArguments().getSerializable("bean");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // type 6: diet record notifications
            SQLService.getInstance().deleteType(Integer.valueOf(6), Integer.valueOf(mRecordBean.getUser_id()), null);
            if (tabs == null) {
                // re-created by the system: the tab strip and pager are the host's
                tabs = (CategoryTabStrip) getActivity().findViewById(R.id.category_strip);
                pager = (ViewPager) getActivity().findViewById(R.id.myViewPager);
            }
           // Rebound each time this page becomes visible, so the strip follows this pager.
           tabs.setViewPager(pager);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached. When the view is asked for again it is detached from its
        // old parent, because a view that still has a parent cannot be added elsewhere. The list,
        // its data and its scroll position are then reused without a new request.
        if (rootView!=null)
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else
        {
            rootView = inflater.inflate(R.layout.fragment_record_diet, null);
            initListView();
            initFrameListViewData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
    private void requestGetUserIndication(int pageIndex) {
        // Captured so the callback can tell whether a refresh happened after this request was
        // sent.
        final int serial = requestSerial;
        String l_method = "http://api.example/meal/getMealReaport";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id", String.valueOf(mRecordBean.getUser_id())));
        list.add(new BasicNameValuePair("page_size", "10"));
        list.add(new BasicNameValuePair("page_no",String.valueOf(pageIndex)));
        ApiClient.post(l_method, list, null,
                new ApiClient.NetWorkLisner() {

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResultSuccess(JsonElement bizdata) {
                        // Example: a request is sent with serial 1, and a refresh then raises
                        // requestSerial to 2. The old reply is ignored, so its rows are not added
                        // to the list that was just cleared.
                        if (serial != requestSerial)
                            return;
                        JsonObject lJsonObject = bizdata.getAsJsonObject();
                        JsonElement lJsonElement = lJsonObject.get("list");
                        Gson l_gson = new Gson();
                        JsonElement l_elePageinfo = lJsonObject.get("pageinfo");
                        pageInfo = l_gson.fromJson(l_elePageinfo, PageInfo.class);
                        List<RecordDietBean> l_List = l_gson.fromJson(lJsonElement, new TypeToken<List<RecordDietBean>>() {
                        }.getType());
                        mList.addAll(l_List);
                        // Example: 3 pages in total with page 2 just loaded sets state 1, so more
                        // can be loaded. Page 3 of 3 sets state 3, and scrolling then loads
                        // nothing.
                        if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
                            lvCicle_foot_more.setText(R.string.load_more);
                            pull_listview.setTag(1);
                        } else {
                            pull_listview.setTag(3);
                            lvCicle_foot_more.setText(R.string.load_full);
                        }
                        lvNews_foot_progress.setVisibility(View.GONE);
                        // Ends the pull-to-refresh animation and labels it with the update time.
                        pull_listview.onRefreshComplete(getString(
                                R.string.pull_to_refresh_update)
                                + new Date().toLocaleString());
                        // A successful load of the first page moves the list back to its first row.
                        if (pageInfo.getPage_no() <= 1)
                            pull_listview.setSelection(0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initListView(){
        pull_listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_listview);

        // An ArrayList, which is why it can be cast to Serializable when passed to the detail
        // screen.
        mList = new ArrayList<>();
        mAdapter = new RecordDietAdapter((LMApplication)getActivity().getApplicationContext(),mList);
        pull_listview.setAdapter(mAdapter);
        pull_listview = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_listview);
        lvCicle_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer,
                null);
        lvCicle_foot_more = (TextView) lvCicle_footer
                .findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = (ProgressBar) lvCicle_footer
                .findViewById(R.id.listview_foot_progress);
        pull_listview.setAdapter(mAdapter);
        pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of mList indices, so position 1 shows mList.get(0).
                // Position 0 has no item and is ignored.
                if(position == 0)
                {

                }else
                {
                    Intent lIntent =  new Intent(getActivity(),RecordDietDetailActivity.class);
                    Bundle lBundle = new Bundle();
                    lBundle.putSerializable("List", (Serializable) mList);
                    lBundle.putInt("ListPosition",position-1);
                    lIntent.putExtras(lBundle);
                    startActivity(lIntent);

                }

            }
        });
        pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(
                    AbsListView view, int scrollState) {
                // The list's own handler is called first so its pull-to-refresh header keeps
                // tracking the scroll.
                pull_listview.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (mList.isEmpty())
                    return;

                boolean scrollEnd = false;
                try {
                    // Example: with 10 records loaded, the end is reached when the last visible
                    // position is 10, which is the last record's row. Any exception counts as not
                    // at the end.
                    if (mList.size() == view
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }

                // Only state 1 starts a load. Setting state 2 right away stops repeated scroll
                // events from sending duplicate requests until a reply sets 1 or 3.
                int lvDataState = StringUtils.toInt(pull_listview
                        .getTag());
                if (scrollEnd && lvDataState == 1) {
                    pull_listview.setTag(2);
                    lvCicle_foot_more.setText(R.string.load_ing);
                    lvNews_foot_progress.setVisibility(View.VISIBLE);
                    // pageInfo is set here, because state 1 is only ever set after a reply has
                    // filled it in.
                    if (pageInfo.getPage_total() > pageInfo.getPage_no())
                        requestGetUserIndication(pageInfo.getPage_no()+1);
                    else {
                        Toast.makeText(LMApplication.getInstance(), "已加载全部", Toast.LENGTH_SHORT).show();
                    }


                }
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                pull_listview.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
        pull_listview
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        initFrameListViewData();
                    }
                });
    }
    private void initFrameListViewData() {
        // Raising the serial first makes any reply still in flight get discarded.
        requestSerial++;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        // The list was just cleared, so this check always passes and page 1 is requested.
        if (mList.isEmpty())
           requestGetUserIndication(1);
    }
}
