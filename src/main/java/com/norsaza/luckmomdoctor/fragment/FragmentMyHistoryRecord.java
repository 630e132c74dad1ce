/*
 * Lists records page by page in a pull-to-refresh list and opens a chat screen for a tapped
 * record. isRequest picks which of two record endpoints is queried and is also passed to the
 * adapter. onCreateView builds the list and loads page 1 once. After that, pull-down refresh
 * reloads page 1, and scrolling to the last row while the list's tag is 1 fetches the next page.
 * onResume and onPause mark the start and end of an analytics page view.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.adapter.MyHistoryRecordAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class FragmentMyHistoryRecord extends Fragment {

	private List<RecordBean> mList;//数据源
	private MyHistoryRecordAdapter myHistoryRecordAdapter;
	private PageInfo pageInfo;
	private String currentText;// 搜索字段
	private PullToRefreshListView pull_my_consult;
	private View lvCicle_footer;
	private ProgressBar lvNews_foot_progress;
	private TextView lvCicle_foot_more;
	private int producer_id;
	private RecordBean mBean;
	/**
	 * Chooses between the reply-record and ask-record endpoints. onCreate restores it from the
	 * arguments, and the adapter receives it too.
	 */
	private boolean isRequest;
	private View view;

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_history, null);
		pull_my_consult = (PullToRefreshListView) view.findViewById(R.id.pull_my_consult);
		initListView();
		// The first page loads here rather than in onResume, so coming back from the chat screen
		// keeps the pages already loaded.
		initFrameListViewData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given in onPause so the analytics library can pair the
		// start with the end.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/** The system re-creates the fragment through this constructor; onCreate reads isRequest back from the arguments. */
	public FragmentMyHistoryRecord() {
	}

	/**
	 * Stores the flag in the arguments as well as in the field, so it survives re-creation through
	 * the empty constructor.
	 */
	public FragmentMyHistoryRecord(boolean isRequest) {
		super();
		this.isRequest = isRequest;
		Bundle args = new Bundle();
		args.putBoolean("isRequest", isRequest);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRequest = getArguments().getBoolean("isRequest");
	}

	/**
	 * Sends only page_size and page_no; the keyword argument is not added to the request. There is
	 * no serial check, so every reply that arrives is appended.
	 */
	private void requestGetMyClient(String keyword, int pageIndex) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		String strHost;
		if (isRequest) {
			strHost = "http://service-host.example/doctor/getmyreply";
		} else {
			strHost = "http://service-host.example/doctor/getmyask";
		}
		ApiClient.post(strHost, list, null, new ApiClient.NetWorkLisner() {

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
				JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
				JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");
				pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
				List<RecordBean> l_recordList = gson.fromJson(l_eleList, new TypeToken<List<RecordBean>>() {
				}.getType());
				// Checked before appending, so only a first page into an empty list scrolls back
				// to the top.
				boolean l_fresh = mList.isEmpty();
				mList.addAll(l_recordList);
				// Uses the same tag scheme the scroll listener reads: 1 means more pages, 3 means
				// all loaded, and 2 means a load is running.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {// 还有数据
					lvCicle_foot_more.setText(R.string.load_more);
					pull_my_consult.setTag(1);
				} else {
					pull_my_consult.setTag(3);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_my_consult.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				if (l_fresh) {
					pull_my_consult.setSelection(0);
				}
				myHistoryRecordAdapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initListView() {
		mList = new ArrayList<RecordBean>();
		pageInfo = new PageInfo();

		myHistoryRecordAdapter = new MyHistoryRecordAdapter((LMApplication) getActivity().getApplicationContext(), mList, isRequest);
		lvCicle_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);

		pull_my_consult.setAdapter(myHistoryRecordAdapter);
		pull_my_consult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳过头部(0)和尾部(size+1)
				if (position != 0 && position != mList.size() + 1) {

					Intent lIntent = new Intent(getActivity(), RequestChatActivity.class);
					RecordBean lRecordBean = mList.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", lRecordBean);
					// The chat address is a prefix letter, the record's phone and the XMPP service
					// name. user_type 2 gets d and any other type gets p; for example, type 2 with
					// phone 123 gives d123@ followed by the service name.
					if (lRecordBean.getUser_type() == 2) {
						lIntent.putExtra("to", "d" + lRecordBean.getUser_phone() + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName());
					} else {
						lIntent.putExtra("to", "p" + lRecordBean.getUser_phone() + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName());
					}
					// apply_id is passed as the chat thread id, alongside the serialized record
					// under "bean".
					lIntent.putExtra("thread_id", lRecordBean.getApply_id());
					myHistoryRecordAdapter.notifyDataSetChanged();
					lIntent.putExtras(bundle);
					startActivity(lIntent);
				}
			}
		});

		pull_my_consult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_my_consult.onScrollStateChanged(view, scrollState);
				if (!mList.isEmpty()) {
					boolean scrollEnd = false;
					try {
						// With the header at position 0, the last data row is at position
						// mList.size(); for example, 20 rows end when position 20 is the last one
						// visible.
						if (mList.size() == view.getLastVisiblePosition()) {
							scrollEnd = true;
						}
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(pull_my_consult.getTag());// 判断是否有数据

					// Only state 1 starts a load. Tag 2 blocks repeat loads until the callback
					// sets 1 or 3.
					if (scrollEnd && lvDataState == 1) {
						pull_my_consult.setTag(2);
						lvCicle_foot_more.setText(R.string.load_ing);
						lvNews_foot_progress.setVisibility(View.VISIBLE);
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {// 如果没加载完
							requestGetMyClient(currentText, pageInfo.getPage_no() + 1);
						} else {
							Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				pull_my_consult.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		pull_my_consult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initFrameListViewData();
			}
		});
	}

	/**
	 * 初始化第一页 listview的数据
	 */
	private void initFrameListViewData() {
		// Without a serial counter, a page reply that arrives after this clear is still appended
		// to the new list.
		mList.clear();// 清除数据
		myHistoryRecordAdapter.notifyDataSetChanged();
		// Always true right after the clear, so every call ends in a page 1 request.
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}

}
