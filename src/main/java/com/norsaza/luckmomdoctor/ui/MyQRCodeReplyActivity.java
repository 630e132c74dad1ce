/*
 * Shows a paged list of scan-log records, 20 per request, for the producer id passed in the
 * intent. Paging works like the coupon list: mList backs the adapter, and pageInfo holds the
 * latest paging data. The list view's tag holds the load state: 1 means more pages can load, 2
 * means a load is in flight, and 3 means all pages are loaded. Scrolling to the bottom asks for
 * the next page, and pull-to-refresh clears the list and asks for page 1 again. There is no
 * request counter here. A response is always added to mList, even if a refresh happened after it
 * was sent.
 */
package com.norsaza.luckmomdoctor.ui;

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
import com.norsaza.luckmomdoctor.adapter.MyHistoryRecordAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyQRCodeReplyActivity extends BaseActivity {

	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;
	private View view;

	@ViewInject(R.id.pull_listview)
	private PullToRefreshListView pull_listview;
	@ViewInject(R.id.tv_history_record)
	private TextView tv_history_record;
	private MyHistoryRecordAdapter historyAdapter;
	private List<RecordBean> mList;
	@SuppressWarnings("unused")
	private String currentText;
	private PageInfo pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctordetail_reply);
		ViewUtils.inject(this);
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
	 * Reads the producer id from the intent each time it is called. If the "produce_id" extra is
	 * missing, getIntExtra sends 0. currentText2 is not read.
	 */
	private void requestGetMyClient(String currentText2, int mCurrentPage) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("producer_id", String.valueOf(getIntent().getIntExtra("produce_id", 0))));
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(mCurrentPage)));

		ApiClient.post("http://app.example/doctor/getcouponproducerscanlog", params, null, new ApiClient.NetWorkLisner() {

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
				mList.addAll(l_recordList);
				// Example: page_no 1 with page_total 3 sets tag 1 and the load-more text. page_no
				// 3 sets tag 3 and the all-loaded text.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(1);
				} else {
					pull_listview.setTag(3);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// Only page 1 scrolls back to the top, so loading later pages keeps the user's
				// place.
				if (pageInfo.getPage_no() == 1)
					pull_listview.setSelection(0);
				historyAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initListView() {

		mList = new ArrayList<RecordBean>();
		pageInfo = new PageInfo();
		tv_history_record.setText("幸运卡的历史记录");
		historyAdapter = new MyHistoryRecordAdapter(application, mList, true);

		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);

		pull_listview.setAdapter(historyAdapter);
		// Tapping a row does nothing.
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (mList.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// Rows are shifted by one, so the last record is at position mList.size().
					// Example: with 40 records, reaching position 40 counts as the end.
					if (mList.size() == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// Tag 2 blocks further loads until the success callback sets the tag back to 1 or
				// 3.
				if (scrollEnd && lvDataState == 1) {
					pull_listview.setTag(2);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);

					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						requestGetMyClient(currentText, pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(application, "已加载全部", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initFrameListViewData();
			}
		});
	}

	/**
	 * Clears the records and redraws the empty list, then requests page 1. Called at startup and
	 * on pull-to-refresh.
	 */
	private void initFrameListViewData() {

		mList.clear();
		historyAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}
}
