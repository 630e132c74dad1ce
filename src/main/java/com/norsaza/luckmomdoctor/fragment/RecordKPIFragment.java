/*
 * Shows a paged list of indicator records for one user, loaded ten per page from a server, with
 * pull-to-refresh and load-more when the list is scrolled to the end. On the first view creation,
 * initFrameListViewData clears the shared list and requests page 1. Each response appends its
 * items, stores the page info and sets the list's tag to 1 (more pages) or 3 (all loaded).
 * Scrolling to the end while the tag is 1 sets it to 2 and requests the next page. A generation
 * counter makes responses from before the latest refresh be ignored.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.norsaza.luckmomdoctor.adapter.RecordKPIAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordKPIBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The record arrives through the constructor and is kept in the arguments, so the system can
 * re-create the fragment; the lint check for the constructor with arguments is suppressed.
 */
@SuppressLint("ValidFragment")
public class RecordKPIFragment extends Fragment {

	/**
	 * Cached across view re-creation so onCreateView reuses the same inflated tree and already
	 * loaded rows instead of loading again.
	 */
	private View rootView;

	/**
	 * Backing list handed to the adapter; it is cleared on refresh and grows by one page per
	 * response.
	 */
	private List<RecordKPIBean> mList;

	private RecordKPIAdapter mAdapter;

	private PullToRefreshListView pull_listview;

	/** 列表底部的其他布局 */
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;

	/**
	 * Supplies the user_id sent with every request; onCreate restores it from the arguments.
	 */
	private RecordBean mRecordBean;
	
	/**
	 * Page info from the latest response; the scroll listener reads it only when the tag is 1,
	 * which is set in the same response that assigns it.
	 */
	private PageInfo pageInfo;

	/**
	 * Incremented by each refresh; each request keeps the value it started with. Example: page 2
	 * is requested at generation 1, the user pulls to refresh (generation 2), and the late page 2
	 * response is dropped instead of being appended to the cleared list.
	 */
	private int mRequestGeneration;

	/** The system re-creates the fragment through this constructor; the record comes back from the arguments. */
	public RecordKPIFragment() {
	}

	public RecordKPIFragment(RecordBean mRecordBean) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached root may still be attached to the previous container, and a view can have
		// only one parent, so it must be detached before being returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_record_kpi, null); // 加载主界面布局

			/* 数据初始化 */
			initListView();
			// The first page is requested only on first inflation; later view re-creations keep
			// the existing rows.
			initFrameListViewData();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	// 请求用户指标记录（分页）
	private void requestGetUserIndication(int pageIndex
			) {
		String url = "http://api.example/doctor/getUserIndication";
		// Captured now so the callback can tell whether a refresh happened while this request was
		// in flight.
		final int requestGeneration = mRequestGeneration;

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String
				.valueOf(mRecordBean.getUser_id())));
		list.add(new BasicNameValuePair("page_size", "10"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));

		ApiClient.post(url, list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// A stale response returns before touching pageInfo, the list or the footer.
				if (requestGeneration != mRequestGeneration) {
					return;
				}
				JsonObject lJsonObject = bizdata.getAsJsonObject();
				JsonElement lJsonElement = lJsonObject.get("list");
				Gson l_gson = new Gson();

				JsonElement l_elePageinfo = lJsonObject.get("pageinfo");
				pageInfo = l_gson.fromJson(l_elePageinfo, PageInfo.class);

				List<RecordKPIBean> l_List = l_gson.fromJson(lJsonElement,
						new TypeToken<List<RecordKPIBean>>() {
						}.getType());

				mList.addAll(l_List);
				
				// Example: page_total 3 and page_no 2 give tag 1, so scrolling loads page 3; at
				// page_no 3 the tag becomes 3 and no further request is made.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(1);
				} else {
					pull_listview.setTag(3);
					lvCicle_foot_more.setText(R.string.load_full);
				}

				lvNews_foot_progress.setVisibility(View.GONE);

				pull_listview.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				// The list returns to the top only for the first page.
				if (pageInfo.getPage_no() == 1) {
					pull_listview.setSelection(0);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);
		// Created before the adapter so the adapter, the callbacks and the refresh all share this
		// one instance.
		mList = new ArrayList<RecordKPIBean>();
		mAdapter = new RecordKPIAdapter(
				(LMApplication) getActivity().getApplicationContext(),
				mList, getActivity());
		pull_listview.setAdapter(mAdapter);
		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);

		lvCicle_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);

		pull_listview.setAdapter(mAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/** 数据为空或者点击了加载更多忽略他 */
				if (position == 0 || position == mList.size())
					return;
			}
		});
		/** 绑定监听器 滑动底部自动加载 */
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh widget's own scroll handling keeps working
				// alongside this listener.
				pull_listview.onScrollStateChanged(view, scrollState);

				if (!mList.isEmpty()) {

					boolean scrollEnd = false;
					try {
						// End is reached when the last visible position equals the item count,
						// e.g. 10 loaded rows and last visible position 10.
						if (mList.size() == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(pull_listview.getTag());

					// 状态 1：可加载更多，2：加载中
					if (scrollEnd && lvDataState == 1) {
						// Tag 2 blocks repeated requests while a page is loading; the response
						// sets it back to 1 or 3.
						pull_listview.setTag(2);
						lvCicle_foot_more.setText(R.string.load_ing);
						lvNews_foot_progress.setVisibility(View.VISIBLE);
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							requestGetUserIndication(pageInfo.getPage_no() + 1);
						} else {
							Toast.makeText(LMApplication.getInstance(),
									"已加载全部", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		/** 绑定下拉刷新监听器 */
		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 through the same path as the first load.
				initFrameListViewData();
			}
		});
	}

	/**
	 * 清空列表并加载第一页数据
	 */
	private void initFrameListViewData() {
		// Incremented before clearing so any response still in flight is ignored.
		mRequestGeneration++;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			// Right after the clear the list is empty, so page 1 is requested here on every call.
			requestGetUserIndication(1);
		}
	}
}
