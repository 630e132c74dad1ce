/*
 * Lists the user's client records from the server in a pull-to-refresh list with a search box and
 * page-by-page loading, and opens a record screen on click. initListView wires the search watcher,
 * adapter and the click, scroll and refresh listeners each time a view is created. Resume, refresh
 * and an emptied search box all go through initFrameListViewData to reload page 1; typed text
 * fetches page 0 with that key. The request callback fills mList, keeps pageInfo and sets the list
 * view's tag (1 more available, 2 loading, 3 complete), which the scroll listener checks before
 * asking for the next page.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.RecordListAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.ui.RecordMainFramentActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Fragment2 extends Fragment {
	private List<RecordBean> mList;
	private RecordListAdapter mRecordListAdapter;
	private LMApplication mApplication;

	// 底部
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;
	// 下拉刷新
	private PullToRefreshListView pull_listview;
	private EditText edttxt_search;
	//当前的搜索字段
	private String currentText;
	private PageInfo pageInfo;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each onCreateView inflates a new view and, through initListView, a new empty mList, so
		// records from an earlier view are not kept.
		view = inflater.inflate(R.layout.fragement2, null);
		// The application context is used for the adapter, the refresh label and toasts.
		mApplication = (LMApplication) this.getActivity().getApplication();
		initListView();
		return view;
	}

	/**
	 * 统计分析与启动管理
	 */
	@Override
	public void onResume() {
		super.onResume();
		initFrameListViewData();
		// onPageStart here pairs with onPageEnd in onPause under the same page name, so the
		// analytics agent can time the visible period.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	/**
	 * 统计分析与启动管理
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/*
	 * 请求用户列表
	 */
	private void requestGetMyClient(String key, final int pageIndex) {
		// Asks for 10 records a page, with user_type fixed at "1". The empty check on key runs
		// before the null check, but "".equals(null) is false, so a null key is still skipped.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_size", "10"));
		list.add(new BasicNameValuePair("page_no", "" + pageIndex));
		list.add(new BasicNameValuePair("user_type", String.valueOf("1")));
		if (!"".equals(key) && key != null) {
			list.add(new BasicNameValuePair("key", key));
		}
		ApiClient.post("http://api.example/reply/getmyclient", list, null,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						JsonObject l_JsonObject = bizdata.getAsJsonObject();
						JsonElement l_elePageinfo = l_JsonObject
								.get("pageinfo");
						JsonElement l_eleList = l_JsonObject
								.getAsJsonArray("list");
						// The reply must hold a "pageinfo" object and a "list" array; Gson maps
						// them to PageInfo and RecordBean entries.
						pageInfo = gson.fromJson(l_elePageinfo,
								PageInfo.class);
						List<RecordBean> l_recordList = gson.fromJson(
								l_eleList,
								new TypeToken<List<RecordBean>>() {
								}.getType());
						// Later pages are appended. A search's first page (page 0) starts a fresh
						// list, as initFrameListViewData does on resume, on pull-to-refresh and
						// when the search box is emptied.
						if (pageIndex == 0) {
							mList.clear();
						}
						boolean l_fresh = mList.isEmpty();
						mList.addAll(l_recordList);

						// With page_total 4 and page_no 2, tag 1 allows page 3 to load on the next
						// scroll to the bottom; once page_no reaches 4, tag 3 blocks further
						// loads.
						if (pageInfo.getPage_total() > pageInfo
								.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(1);
						} else {
							pull_listview.setTag(3);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						// 隐藏进度条
						lvNews_foot_progress.setVisibility(View.GONE);
						pull_listview
								.onRefreshComplete(mApplication.getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						// A load into an empty list scrolls back to the top; appending a later
						// page keeps the position.
						if (l_fresh) {
							pull_listview.setSelection(0);
						}
						mRecordListAdapter.notifyDataSetChanged();
					}
				});
	}

	private void initListView() {
		// 搜索
		edttxt_search = (EditText) view.findViewById(R.id.edttxt_search);
		edttxt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					String temp = s.toString();
					currentText = temp;
					if (temp.length() == 0)
						initFrameListViewData();
					else { // 执行过滤操作
						requestGetMyClient(temp, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mList = new ArrayList<RecordBean>();
		pageInfo = new PageInfo();
		// The adapter shares mList, so the clear and addAll calls elsewhere only show after
		// notifyDataSetChanged.
		mRecordListAdapter = new RecordListAdapter(mApplication, mList);
		pull_listview = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		lvCicle_footer = this.getActivity().getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);

		pull_listview.setAdapter(mRecordListAdapter);
		pull_listview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 底部有个加载更多，点击它不做任何操作
						if (position != 0 && position != mList.size() + 1) {
							// Position 0 and the position after the last record open nothing. A
							// record at position p is mList.get(p - 1), so position 1 opens the
							// first record, passed whole as the Serializable "bean".
							Intent lIntent = new Intent(getActivity(),
									RecordMainFramentActivity.class);
							RecordBean lRecordBean = mList.get(position-1);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bean", lRecordBean);
							lIntent.putExtras(bundle);
							startActivity(lIntent);
						}
					}
				});
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动停止后会触发
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Events are passed on to the widget, since this listener replaces any other
				// scroll listener on the list.
				pull_listview.onScrollStateChanged(view, scrollState);
				// 底部显示数据
				if (!mList.isEmpty()) {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						// The bottom counts as reached when the last visible position equals the
						// record count; with 10 records and one leading row, the last record is at
						// position 10.
						if (mList.size() == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					// Only state 1 starts a load. Setting 2 first keeps further scroll-stop events
					// from sending another request before the reply sets 1 or 3.
					int lvDataState = StringUtils.toInt(pull_listview.getTag());
					if (scrollEnd && lvDataState == 1) {
						pull_listview.setTag(2);
						lvCicle_foot_more.setText(R.string.load_ing);
						lvNews_foot_progress.setVisibility(View.VISIBLE);
						if (pageInfo.getPage_total() > pageInfo
								.getPage_no()) {
							// Fetches the page after the last one received, keeping currentText as
							// the key so filtered results keep paging.
							requestGetMyClient(currentText, pageInfo
									.getPage_no() + 1);
						} else {
							// The toast uses the application context, so it does not depend on the
							// fragment still being attached.
							Toast.makeText(mApplication, "已加载全部",
									Toast.LENGTH_SHORT).show();
						}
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

		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 with the current search text.
				initFrameListViewData();
			}
		});
	}

	/*
	 * 初始化 加载第一页数据
	 */
	private void initFrameListViewData() {
		// 等于0时初始化查询
		mList.clear();
		// Clearing and notifying first empties the visible list; mList is then empty, so page 1 is
		// always requested.
		mRecordListAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}
}
