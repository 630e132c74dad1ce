/*
 * Shows the user's coupons as a paged list of 20 per request, and a checkbox switches between
 * valid and expired coupons. mList backs the adapter, and pageInfo holds the paging data from the
 * latest response. The list view's tag holds the load state: 1 means more pages can load, 2 means
 * a load is in flight, and 3 means all pages are loaded. initFrameListViewData clears the list and
 * fetches page 1. Scrolling to the bottom fetches the next page, and pull-to-refresh starts over.
 * requestSeq stops responses to old requests from being added to a list that has since been reset.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.norsaza.luckmomdoctor.adapter.MyQRCodeListAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyQRCodeListActivity extends BaseActivity {

	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;
	private View view;

	@ViewInject(R.id.pull_listview)
	private PullToRefreshListView pull_listview;
	@ViewInject(R.id.check_ispire)
	private CheckBox check_ispire;
	private MyQRCodeListAdapter myQRCodeListAdapter;
	private List<MyQRCodeBean> mList;
	@SuppressWarnings("unused")
	private String currentText;
	private PageInfo pageInfo;

	private boolean isExpired = false;

	/**
	 * Counter that goes up on every reset. Each request keeps the value from when it was sent.
	 * Example: a page-2 request goes out with seq 3, then the user toggles the checkbox and seq
	 * becomes 4, so that page-2 response is dropped instead of being added to the new list.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcodelist);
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
	 * Builds the page parameters from isExpired and mCurrentPage. currentText2 is not read here.
	 * The success callback adds the returned records to mList and then updates the footer, the tag
	 * and the adapter.
	 */
	private void requestGetMyClient(String currentText2, int mCurrentPage) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(mCurrentPage)));

		if (isExpired) {
			params.add(new BasicNameValuePair("expired", "1"));
		} else {
			params.add(new BasicNameValuePair("expired", "0"));
		}

		// Copied into a final local so the callback can compare it with the current requestSeq
		// when the response arrives.
		final int seq = requestSeq;
		ApiClient.post("http://app.example/guid/getMyCoupons", params, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				if (seq != requestSeq)
					return;
				Gson gson = new Gson();
				JsonObject l_JsonObject = bizdata.getAsJsonObject();
				JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
				JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");

				pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
				List<MyQRCodeBean> l_recordList = gson.fromJson(l_eleList, new TypeToken<List<MyQRCodeBean>>() {
				}.getType());
				mList.addAll(l_recordList);
				// Example: page_no 2 with page_total 5 sets tag 1, so the next scroll to the
				// bottom can load page 3. With page_no 5 it sets tag 3 and no more loads happen.
				if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
					lvCicle_foot_more.setText(R.string.load_more);
					pull_listview.setTag(1);
				} else {
					pull_listview.setTag(3);
					lvCicle_foot_more.setText(R.string.load_full);
				}
				lvNews_foot_progress.setVisibility(View.GONE);
				pull_listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// After a reset or refresh, page 1 jumps back to the top so the new list does not
				// stay scrolled to an old position.
				if (pageInfo.getPage_no() == 1)
					pull_listview.setSelection(0);
				myQRCodeListAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initListView() {

		check_ispire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The flag is set before initFrameListViewData because requestGetMyClient reads
				// isExpired when it builds the "expired" parameter.
				if (isChecked) {
					isExpired = true;
					initFrameListViewData();
					myQRCodeListAdapter.setExpired(isExpired);
					check_ispire.setText("查看有效优惠券");
				} else {
					isExpired = false;
					initFrameListViewData();
					myQRCodeListAdapter.setExpired(isExpired);
					check_ispire.setText("查看已过期的优惠券");
				}
			}
		});

		mList = new ArrayList<MyQRCodeBean>();
		pageInfo = new PageInfo();
		myQRCodeListAdapter = new MyQRCodeListAdapter(application, mList);

		lvCicle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer.findViewById(R.id.listview_foot_progress);

		pull_listview.setAdapter(myQRCodeListAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Data rows are shifted by one. Position 0 and position mList.size()+1 are
				// skipped, so position 1 maps to mList.get(0).
				if (position == 0 || position == (mList.size() + 1))
					return;

				Intent lIntent = new Intent(MyQRCodeListActivity.this, MyDoctorDetailActivity.class);
				MyQRCodeBean lRecordBean = mList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", lRecordBean);
				lIntent.putExtras(bundle);
				startActivity(lIntent);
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
					// With the shift of one, the last data row sits at position mList.size().
					// Example: with 20 records, reaching position 20 counts as the end.
					if (mList.size() == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(pull_listview.getTag());
				// Setting tag 2 right away stops repeated scroll-state events from sending
				// duplicate requests. Only the success callback sets it back to 1 or 3.
				if (scrollEnd && lvDataState == 1) {
					pull_listview.setTag(2);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);

					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						// The next page number comes from the page_no of the last response, not
						// from a local counter.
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
	 * Clears the list and bumps requestSeq before notifying the adapter, so the list shows empty
	 * at once and any response still on its way is dropped. Then it requests page 1.
	 */
	private void initFrameListViewData() {

		mList.clear();
		requestSeq++;
		myQRCodeListAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}
}
