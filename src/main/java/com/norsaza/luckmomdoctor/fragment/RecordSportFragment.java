/*
 * Shows one member's daily sport reports in a pull-to-refresh list, fetched from the server 20 at
 * a time. onCreateView builds the list once and starts the first load. initFrameListViewData
 * clears the list and asks for page 1, and the scroll listener asks for the next page once the
 * last row is on screen. The list view's tag carries the paging state between the response
 * callback and the scroll listener, and requestSerial lets a refresh drop responses to requests
 * sent before it. Tapping a row opens the chart screen for the same record.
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
import com.norsaza.luckmomdoctor.adapter.RecordSportAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordSportBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.ui.RecordSportChartActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The record, tab strip and pager come in through the constructor, and the record is also kept in
 * the fragment arguments; the lint check for fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class RecordSportFragment extends Fragment {

	/**
	 * Kept across onCreateView calls, so the list, adapter and loaded rows survive when the
	 * fragment's view is rebuilt.
	 */
	private View rootView;
	private RecordBean mRecordBean;
	private CategoryTabStrip tabs;
	private ViewPager pager;
	/** The system re-creates the fragment through this constructor; the record comes back from the arguments, the tab strip and pager from the host. */
	public RecordSportFragment() {
	}

	/**
	 * Puts the record into the arguments under "bean" so onCreate can read it the same way in
	 * every instance. On re-creation tabs and pager stay null until setUserVisibleHint looks them
	 * up.
	 */
	public RecordSportFragment(RecordBean mBean, CategoryTabStrip tabs,
			ViewPager pager) {
		mRecordBean=mBean;
		this.tabs=tabs;
		this.pager=pager;
		Bundle args = new Bundle();
		args.putSerializable("bean", mBean);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the record from the arguments, which the system restores on re-creation, so an
		// instance built through the no-arg constructor gets it too.
		mRecordBean = (RecordBean) getArguments().getSerializable("bean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a rebuild the kept view is detached from its old parent first, because a view that
		// still has a parent cannot be added to another one. Only the first call inflates the
		// layout, wires the list and loads page 1.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_record_sport, null);
			initListView();
			initFrameListViewData();
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time this page becomes visible, it calls SQLService.deleteType with type 5 and this
		// member's user id, then binds the shared tab strip to the pager again.
		if (isVisibleToUser) {
			SQLService.getInstance().deleteType(5,mRecordBean.getUser_id(),null);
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
	 * 获取某个会员记录
	 * 
	 * @param index
	 */
	private void requestGetDaysReports(final int index) {
		// Captures the serial when the request is sent, and the callback returns early if it no
		// longer matches. Example: page 2 is sent with serial 1, the user pulls to refresh and the
		// serial becomes 2, so page 2's late response is not appended to the new list.
		final int serial = requestSerial;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id",String.valueOf(mRecordBean.getUser_id())));
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(index)));
		// Requests page index of this member's reports, 20 per page. The response is read as an
		// object holding "pageinfo" and "list".
		ApiClient.post("http://api.example/sports/getDaysReport", params, null,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						if (serial != requestSerial)
							return;
						JsonObject lJsonObject = bizdata.getAsJsonObject();
						JsonElement lJsonElement = lJsonObject.get("list");

						Gson l_gson = new Gson();
						
						JsonElement l_elePageinfo = lJsonObject.get("pageinfo");
						// Each response replaces pageInfo, and the scroll listener reads its
						// page_no to choose the next page.
						pageInfo = l_gson.fromJson(l_elePageinfo, PageInfo.class);
						List<RecordSportBean> l_List =  l_gson.fromJson(
								lJsonElement, new TypeToken<List<RecordSportBean>>() {
								}.getType());
						// Rows are appended, so pages build up until initFrameListViewData empties
						// the list. Example: page_total 3 with page_no 1 sets tag 1, while page_no
						// 3 sets tag 3.
						mList.addAll(l_List);
						// 标记：1 可加载更多，3 已全部加载
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(1);
						} else {
							pull_listview.setTag(3);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						// Hides the footer spinner that the scroll listener showed, then ends any
						// pull-to-refresh with a time-stamped label.
						lvNews_foot_progress.setVisibility(View.GONE);

						pull_listview
								.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						// Only the response for the first page scrolls back to the top.
						if (index == 1) {
							pull_listview.setSelection(0);
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	private PageInfo pageInfo;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;
	/**
	 * Incremented by each initFrameListViewData. A response is applied only while this still
	 * equals the value read when its request was sent.
	 */
	private int requestSerial;
	private PullToRefreshListView pull_listview;
	private List<RecordSportBean> mList;
	private RecordSportAdapter mAdapter;

	/**
	 * Creates the empty row list and its adapter, the footer views whose text and spinner show the
	 * paging state, and the click, scroll and refresh listeners.
	 */
	private void initListView() {
		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);

		mList = new ArrayList<RecordSportBean>();
		mAdapter = new RecordSportAdapter((LMApplication) getActivity()
				.getApplicationContext(), mList);
		pull_listview.setAdapter(mAdapter);

		// 创建底部listview
		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);

		lvCicle_footer = ((LayoutInflater) getActivity().getLayoutInflater())
				.inflate(R.layout.listview_footer, null);

		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);

		pull_listview.setAdapter(mAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a data row. Any other row opens the chart screen with the
				// fragment's own record under "Bean", whichever row was tapped.
				if (position != 0) {
					Intent lIntent=new Intent(getActivity(),RecordSportChartActivity.class);
					Bundle bundle = new Bundle();  
				    bundle.putSerializable("Bean", mRecordBean);
				    lIntent.putExtras(bundle);
					startActivity(lIntent);
				}
			}
		});
		/**
		 * 滚动监听事件
		 */
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);
				if (mList.isEmpty())
					return;
				// 数据是否加载完
				boolean scrollEnd = false;
				try {
					// Because position 0 is not a data row, the last visible position equals
					// mList.size() when the last loaded row is on screen, for example position 20
					// with 20 rows loaded.
					if (mList.size() == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// Tag 2, set just below, stops further requests while one is pending, and the
				// response sets it back to 1 or 3.
				int lvDataState = StringUtils.toInt(pull_listview.getTag());

				// 1 可加载更多，2 加载中
				if (scrollEnd && lvDataState == 1) {
					pull_listview.setTag(2);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					if(pageInfo.getPage_total()>pageInfo.getPage_no()){
						// Asks for the page after the last one received, for example page 2 after
						// page 1 of 3. If every page is already in, only a toast is shown.
						requestGetDaysReports(pageInfo.getPage_no()+1);
					}else{
						Toast.makeText(LMApplication.getInstance(),"已加载全部",Toast.LENGTH_SHORT).show();
						}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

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

	/**
	 * 初始化数据
	 */
	private void initFrameListViewData() {
		// Incrementing first turns any pending response stale. The list is then cleared and
		// redrawn empty before page 1 is requested.
		requestSerial++;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetDaysReports(1);
		}
	}
}
