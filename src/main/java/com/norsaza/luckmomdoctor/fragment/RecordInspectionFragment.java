/*
 * Shows a paged, pull-to-refresh list of exam summaries for the user in the given record, fetched
 * from the server ten rows per page. Building the view clears the list and requests page 1. Each
 * response appends its rows and stores a state in the list view's tag, which the scroll listener
 * reads to decide whether reaching the end should request the next page. A serial counter, raised
 * on every full reload, lets responses to superseded requests be ignored. When the page becomes
 * visible it also deletes stored type-8 entries for the user and attaches the tab strip to the
 * pager.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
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
import com.norsaza.luckmomdoctor.adapter.RecordInspectionAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.RecordInspectionBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.CategoryTabStrip;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RecordInspectionFragment extends Fragment {
	/**
	 * Inflated once and returned again on later view creations, so the list, adapter and loaded
	 * rows are kept.
	 */
	private View rootView;
	private RecordBean mRecordBean;
	/**
	 * Paging info from the latest accepted response. The scroll listener uses it to pick the next
	 * page, and only after a response has filled mList.
	 */
	private PageInfo pageInfo;
	private ViewPager pager;
	private CategoryTabStrip tabs;
	private PullToRefreshListView pull_listview;
	private List<RecordInspectionBean> mList;
	private RecordInspectionAdapter mAdapter;
	private View lvCicle_footer;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Raised by each full reload. A response whose captured value no longer matches is dropped.
	 */
	private int requestSerial;

	/** The system re-creates the fragment through this constructor; the record comes back from the arguments, the tab strip and pager from the host. */
	public RecordInspectionFragment() {
	}

	/**
	 * Stores the record in the arguments so onCreate can restore it after the system re-creates
	 * the fragment. The tab strip and pager cannot go into a Bundle, so setUserVisibleHint looks
	 * them up from the activity when they are missing.
	 */
	public RecordInspectionFragment(RecordBean mRecordBean,
			CategoryTabStrip tabs, ViewPager pager) {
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
		mRecordBean = (RecordBean) getArguments().getSerializable("bean");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Each time the page becomes visible, stored entries of type 8 for this record's user
			// are deleted.
			SQLService.getInstance().deleteType(
					Integer.valueOf(8),
					Integer.valueOf(mRecordBean.getUser_id()), null);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a cached root is detached from its old container
		// before it is returned again. Only the first call builds the list and starts loading.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_record_kpi, null);
			initListView();
			initFrameListViewData();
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

	private void requestGetUserIndication(final int pageIndex) {
		// Example: a page-2 request starts while the serial is 3, then a pull-to-refresh raises it
		// to 4. When page 2 arrives, 3 differs from 4 and its rows are not appended to the
		// reloaded list.
		final int serial = requestSerial;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(mRecordBean
				.getUser_id())));
		list.add(new BasicNameValuePair("page_size", String.valueOf(10)));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		ApiClient.post("http://server.example/UserExam/getExamSummary", list, null,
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
						JsonElement l_elePageinfo = lJsonObject
								.get("pageinfo");
						pageInfo = l_gson.fromJson(l_elePageinfo,
								PageInfo.class);
						List<RecordInspectionBean> l_List = l_gson.fromJson(
								lJsonElement,
								new TypeToken<List<RecordInspectionBean>>() {
								}.getType());
						mList.addAll(l_List);
						// Tag 1 means more pages remain and tag 3 means all are loaded. With a
						// page total of 3, page 2 sets 1 and "load more", while page 3 sets 3 and
						// "load full".
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(1);
						} else {
							pull_listview.setTag(3);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						lvNews_foot_progress.setVisibility(View.GONE);
						pull_listview
								.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						// Loading the first page scrolls back to the first row.
						if (pageIndex == 1) {
							pull_listview.setSelection(0);
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	private void initListView() {
		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);
		mList = new ArrayList<RecordInspectionBean>();
		mAdapter = new RecordInspectionAdapter(
				(LMApplication) getActivity().getApplicationContext(), mList);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);
				if (mList.isEmpty())
					return;
				// The end counts as reached when the last visible position equals the row count,
				// for example 10 loaded rows with last visible position 10.
				boolean isLoadLvCircle = false;
				try {
					isLoadLvCircle = mList.size() == view
							.getLastVisiblePosition();
				} catch (Exception e) {
					isLoadLvCircle = false;
				}

				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// Only state 1 starts a load. Setting 2 first means later scroll events do nothing
				// until the response sets 1 or 3.
				if (isLoadLvCircle && lvDataState == 1) {
					pull_listview.setTag(2);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						requestGetUserIndication(pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(LMApplication.getInstance(), "已加载全部",
								Toast.LENGTH_SHORT).show();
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
				// Pulling down reloads from page 1 through the same path as the first load.
				initFrameListViewData();
			}
		});

	}

	/**
	 * 清空列表并重新加载第一页
	 */
	private void initFrameListViewData() {
		// The serial is raised before the list is cleared, so a page still in flight cannot add
		// rows to the emptied list.
		requestSerial++;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetUserIndication(1);
		}
	}
}
