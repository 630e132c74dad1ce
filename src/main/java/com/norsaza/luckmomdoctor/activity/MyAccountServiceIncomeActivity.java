/*
 * Pages through service income 20 rows at a time into a pull-to-refresh list. Page 1 is requested
 * on every onResume and on pull-down, after the rows are cleared; later pages are requested when a
 * scroll stops at the bottom while the list's tag says more can be loaded. Responses are parsed in
 * onReadCache, which replaces the shared PageInfo, appends rows and sets the tag to 1 or 3; onFail
 * turns a pending 2 back into 1.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyAccountServiceIncomeAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyAccountServiceIncomeBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务收入: 购买了医生服务的用户, 每页20条; 列表tag 1:可加载更多 2:加载中 3:已全部加载
 */
public class MyAccountServiceIncomeActivity extends BaseActivity {

	@ViewInject(R.id.service_income_pull_listview)
	private PullToRefreshListView mLvPullServiceIncome;

	private MyAccountServiceIncomeAdapter mAdapterServiceIncome;

	/**
	 * Shared with the adapter by reference, so it is cleared and appended in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<MyAccountServiceIncomeBean> mListServiceIncome;

	/**
	 * Replaced wholesale by each parsed response; page_no and page_total decide whether another
	 * page exists.
	 */
	private PageInfo mPageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount_service_cost);
		createTitle();
		ViewUtils.inject(this);
		initListView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.serviceCost);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen returns to the foreground, so rows do not pile
		// up across visits.
		initListViewData();
	}

	private void initListView() {
		mListServiceIncome = new ArrayList<MyAccountServiceIncomeBean>();
		mPageInfo = new PageInfo();
		mAdapterServiceIncome = new MyAccountServiceIncomeAdapter(mApplication, mListServiceIncome);
		mLvPullServiceIncome.setAdapter(mAdapterServiceIncome);
		mLvPullServiceIncome.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh header keeps its own scroll handling.
				mLvPullServiceIncome.onScrollStateChanged(view, scrollState);
				if (mListServiceIncome.isEmpty()) {
					return;
				}
				// 列表头占一行, 最后一条的位置等于条数
				boolean blnIsBottom = mListServiceIncome.size() == view.getLastVisiblePosition();
				// Example: with 20 rows loaded, a last visible position of 20 and tag 1, the tag
				// becomes 2, which blocks repeat requests until the response or onFail resets it,
				// and page 2 is requested when page_total exceeds 1.
				if (blnIsBottom && StringUtils.toInt(mLvPullServiceIncome.getTag()) == 1) {
					mLvPullServiceIncome.setTag(2);
					if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
						requestServiceIncome(mPageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(mApplication, getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any other stop just finishes the refresh header with the current time.
					mLvPullServiceIncome.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLvPullServiceIncome.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		mLvPullServiceIncome.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initListViewData();
			}
		});
	}

	/**
	 * 首次加载数据
	 */
	private void initListViewData() {
		mListServiceIncome.clear();
		// Notifies before the request so the emptied list is drawn while page 1 loads.
		mAdapterServiceIncome.notifyDataSetChanged();
		requestServiceIncome(1);
	}

	/**
	 * 获取服务收入
	 */
	private void requestServiceIncome(final int pageNum) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageNum)));
		// The first argument is true only for page 1; the page size is fixed at 20.
		ApiClient.postHaveCache(pageNum == 1, this, "http://api.example/account/getserviceincome", list, new NetWorkLisner() {
			@Override
			public void onStart() {
				showLoad();
			}

			@Override
			public void onStop() {
				hideLoad();
			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if (!isExistCache) {
					return;
				}
				Gson gson = new Gson();
				JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
				// A JSON null body leaves the rows and paging unchanged.
				if (js.isJsonNull()) {
					return;
				}
				JsonObject lJsonObject = js.getAsJsonObject();
				mPageInfo = gson.fromJson(lJsonObject.get("pageinfo"), PageInfo.class);
				List<MyAccountServiceIncomeBean> lList = gson.fromJson(lJsonObject.get("list"),
						new TypeToken<List<MyAccountServiceIncomeBean>>() {
						}.getType());
				// Page 1 replaces the rows, so a refresh that lands after rows were appended does
				// not duplicate them; later pages append.
				if (pageNum == 1) {
					mListServiceIncome.clear();
				}
				mListServiceIncome.addAll(lList);
				// Example: page_no 2 of page_total 3 gives tag 1, so more can load; page_no 3 of 3
				// gives tag 3.
				mLvPullServiceIncome.setTag(mPageInfo.getPage_total() > mPageInfo.getPage_no() ? 1 : 3);
				mLvPullServiceIncome.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				mAdapterServiceIncome.notifyDataSetChanged();
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
			}

			@Override
			public void onFail() {
				// Only a pending load-more (tag 2) is reset to 1, so the next scroll to the bottom
				// retries; tag 3 stays.
				if (StringUtils.toInt(mLvPullServiceIncome.getTag()) == 2)
					mLvPullServiceIncome.setTag(1);
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(MyAccountServiceIncomeActivity.this, errorBean.getError_info());
			}
		});
	}
}
