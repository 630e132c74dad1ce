/*
 * Shows a paged pull-to-refresh list of records fetched from the apply-history endpoint. onResume
 * and pull-to-refresh both clear the list and request page 1, and a scroll that stops at the
 * bottom requests the next page while the page info says more remain. Results arrive only through
 * onReadCache, which parses the JSON, fills the shared list and page info, and sets the list
 * view's tag as a load state: 1 means more pages can load, 2 means a load is running, 3 means all
 * pages are loaded. mHandler then refreshes the adapter.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyAccountWithDrawHistoryAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyAccountWithDrawHistoryBean;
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

public class MyAccountWithdrawHistoryActivity extends BaseActivity
{
	@ViewInject(R.id.withdraw_pull_listview)
	private PullToRefreshListView mLvPullWithdraw;//提现
	private MyAccountWithDrawHistoryAdapter mAdapterWithDraw;
	/**
	 * Backing list shared with the adapter; it is cleared and appended in place, so the adapter
	 * sees each change once it is notified.
	 */
	private List<MyAccountWithDrawHistoryBean> mListWithDrawHistory;
	private String currentText;
	//-----分页
	private PageInfo mPageInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount_withdraw_history);
		createTitle();
		ViewUtils.inject(this);
		// initListView must follow ViewUtils.inject, since it uses the injected list view.
		initListView();
	}
	
	/**
	 * 头
	 */
	@Override
	public void createTitle()
	{
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.withdrawHistory);
		initTitleView();
	}

	@Override
	protected void onResume()
	{
		// Reloads from page 1 on every resume, so returning to this screen drops pages already
		// scrolled in.
		super.onResume();
		// 数据
		initFrameListViewData();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * 初始化
	 */
	private void initListView()
	{
		// The list is created before the adapter so the adapter holds this same instance.
		mListWithDrawHistory = new ArrayList<MyAccountWithDrawHistoryBean>();
		mPageInfo = new PageInfo();
		// --提现
		mAdapterWithDraw = new MyAccountWithDrawHistoryAdapter(
				this.mApplication,
				mListWithDrawHistory);
		mLvPullWithdraw.setAdapter(mAdapterWithDraw);
		mLvPullWithdraw.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Forwards to the pull-to-refresh widget first so its header keeps tracking scroll
				// state.
				mLvPullWithdraw.onScrollStateChanged(view, scrollState);
				if (!mListWithDrawHistory.isEmpty())
				{
					boolean blnIsBottom = false;
					try
					{
						// The bottom is reached when the last visible position equals the record
						// count; with 20 records that is position 20.
						if (mListWithDrawHistory.size() == view
								.getLastVisiblePosition())
						{
							blnIsBottom = true;
						}
					}
					catch (Exception e)
					{
					}
					int intLVDataState = StringUtils.toInt(mLvPullWithdraw
							.getTag());
					// A next page is fetched only from state 1; setting tag 2 first keeps later
					// scroll events from starting a second request for the same page.
					if (blnIsBottom && intLVDataState == 1)
					{
						// 正在加载
						mLvPullWithdraw.setTag(2);
						// Example: page_no 1 of page_total 3 requests page 2, while page_no 3 of 3
						// shows the all-loaded toast instead.
						if (null != mPageInfo
								&& (mPageInfo.getPage_total() > mPageInfo
										.getPage_no()))
						{
							requestGetMyClient(currentText, mPageInfo.getPage_no()+1);
						}
						else
						{
							Toast.makeText(mApplication,
									getString(R.string.ly_load_all),
									Toast.LENGTH_SHORT).show();
						}
					}

					else
					{
						// Any other scroll stop, including state 3, only closes the refresh header
						// with a new timestamp.
						mLvPullWithdraw.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				mLvPullWithdraw.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		mLvPullWithdraw.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				initFrameListViewData();
			}
		});
	}

	/**
	 * 首次加载数据
	 */
	private void initFrameListViewData()
	{
		mListWithDrawHistory.clear();
		// Notifies the adapter of the cleared list before the request, so old rows disappear at
		// once.
		mHandler.sendEmptyMessage(0);
		if (mListWithDrawHistory.isEmpty())
		{
			// The list was just cleared, so page 1 is always requested here.
			requestGetMyClient(currentText,1);
		}
	}

	private void requestGetMyClient(String text, int pageNum)
	{
		List<NameValuePair> listPostParams = new ArrayList<NameValuePair>();
		// Pages hold 20 records and page_no counts from 1.
		listPostParams.add(new BasicNameValuePair("page_size", "20"));
		listPostParams
				.add(new BasicNameValuePair("page_no", String.valueOf(pageNum)));
		boolean blnCache = true;
		// Only the first page is requested with the cache flag set.
		if(pageNum>1){
			blnCache =false;
		}
		ApiClient.postHaveCache(blnCache,this, "http://api.example/Account/getapplyhistory", listPostParams, new NetWorkLisner()
		{

			@Override
			public void onError(ErrorBean error)
			{
				CommonUtils.toastMsg(MyAccountWithdrawHistoryActivity.this,
						error.getError_info().toString());
			}

			@Override
			public void onResultSuccess(JsonElement responseData)
			{
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onStop()
			{
			}

			@Override
			public void onFail()
			{
				// A failed next-page load puts the tag back from 2 to 1 so scrolling can retry; a
				// failed first load leaves the tag as it was.
				if (pageNum > 1)
				{
					mLvPullWithdraw.setTag(1);
				}
			}
			@Override
				public void onReadCache(String strCacheData,
						boolean isExistCache)
				{
					if (isExistCache)
					{
						Gson gson = new Gson();
						JsonElement js = gson.fromJson(strCacheData,
								JsonElement.class);
						// A JSON null body leaves the list and page info untouched.
						if (js.isJsonNull())
						{
							return;
						}
						JsonObject l_JsonObject = js.getAsJsonObject();
						JsonElement l_elemPageInfo = l_JsonObject
								.get("pageinfo");
						JsonElement l_eleList = l_JsonObject
								.get("list");
						// A missing or null list returns before mPageInfo is replaced, so the old
						// paging state stays.
						if (l_elemPageInfo.isJsonNull()
								|| l_eleList == null
								|| l_eleList.isJsonNull())
						{
							return;
						}

						mPageInfo = gson.fromJson(l_elemPageInfo,
								PageInfo.class);
						List<MyAccountWithDrawHistoryBean> l_recordList = gson
								.fromJson(
										l_eleList,
										new TypeToken<List<MyAccountWithDrawHistoryBean>>()
										{
										}.getType());
						// Page 1 replaces the list; later pages append to it.
						if (pageNum == 1)
						{
							mListWithDrawHistory.clear();
						}

						mListWithDrawHistory.addAll(l_recordList);
						// Example: page_no 2 of page_total 3 sets tag 1, so the next bottom scroll
						// fetches page 3; page_no 3 of 3 sets tag 3.
						if (null != mPageInfo
								&& (mPageInfo.getPage_total() > mPageInfo
										.getPage_no()))
						{
							mLvPullWithdraw.setTag(1);
						}
						else
						{
							mLvPullWithdraw.setTag(3);
						}
						mLvPullWithdraw
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						mHandler.sendEmptyMessage(0);
					
				}
			}
		});
	}

	/**
	 * 消息句柄
	 */
	private Handler mHandler = new Handler()
	{
		// Every message triggers a full adapter refresh; the Handler is built during activity
		// construction, so it runs on the main thread's looper.
		public void handleMessage(Message msg)
		{
			mAdapterWithDraw.notifyDataSetChanged();
		}
	};
}
