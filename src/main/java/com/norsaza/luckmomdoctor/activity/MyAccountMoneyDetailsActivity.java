/*
 * Lists the account's money records month by month in a pull-to-refresh list and loads older
 * months as the user scrolls to the end. onResume and pull-down both call initFrameListViewData,
 * which clears the list and requests the newest month. Scrolling to the bottom requests the next
 * chunk using the month and have_more value from the last response. The list view's tag holds the
 * loading state (1 can load more, 2 loading, 3 no more), shared by the scroll listener, the cache
 * callback and onFail. Parsed rows go into the list the adapter wraps, and mHandler refreshes the
 * adapter.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyAccountMoneyDetailsAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyAccountMoneyDeatilsBean;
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
 *  项目名称：LuckMomDoctor  
 *  功能概要：我的账户资金明细界面
 */
public class MyAccountMoneyDetailsActivity extends BaseActivity {

	@ViewInject(R.id.pull_listview)
	private PullToRefreshListView mLvPullMyAccount;

	private List<MyAccountMoneyDeatilsBean> mListMoneyDetailsBean; // My Account 对象集合
	
	private MyAccountMoneyDetailsAdapter mAdapterMoneyDetails;


	// 当前的上拉刷新的月份和请求分页的页数
	private String mStrCurrentLastMonth = "";
	/**
	 * 0 means a first page: rows are cleared before new ones are added and the request goes out
	 * with the cache flag set. 1 appends to the rows already shown.
	 */
	private int mIntCurrentPage = 0;
	
	//是否还有下一页 标志
	private int mIntCurrentHaveMore;
	//listview 中的item的view相关的handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, just refreshes the adapter after the cache
			// callback has changed the list.
			mAdapterMoneyDetails.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_account_moneydetails);
		createTitle();
		ViewUtils.inject(this);
		initListView();

	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = this.getString(R.string.pay_details);
		initTitleView();
	}

	/**
	 * 初始化listview
	 * */

	private void initListView() {

		mListMoneyDetailsBean = new ArrayList<MyAccountMoneyDeatilsBean>();
		
		// The adapter gets this same list instance, so later clear and addAll calls show up after
		// notifyDataSetChanged.
		mAdapterMoneyDetails = new MyAccountMoneyDetailsAdapter(this,mListMoneyDetailsBean);
		
		this.mLvPullMyAccount.setAdapter(mAdapterMoneyDetails);

		// 监听滚动
		mLvPullMyAccount.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {

				// The state is forwarded first so the pull-to-refresh view sees every change, even
				// when the list is empty and the method returns early.
				mLvPullMyAccount.onScrollStateChanged(absListView, scrollState);
				if (mListMoneyDetailsBean.isEmpty())
					return;

				// 判断滚动到底部
				boolean scrollEnd = false;

				try {

					// End of list means the last visible position equals the item count, e.g. 10
					// rows and last visible position 10; any exception leaves scrollEnd false.
					if (mListMoneyDetailsBean.size() == absListView
							.getLastVisiblePosition())
						scrollEnd = true;

				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(mLvPullMyAccount.getTag());
				// 1: 可加载更多
				if (scrollEnd
						&& lvDataState == 1) {

					// 当全局中移动已经到底时,分页后,开始加载下页数据
					mLvPullMyAccount
							.setTag(Integer.valueOf(2));
					// The tag is set to 2 first so further scroll stops start no second load.
					// onFail returns it to 1, and a parsed response sets 1 or 3. With have_more at
					// 0 no request is sent and the tag stays 2.
					if (mIntCurrentHaveMore > 0) {
						requestGetMyClient();
					}
					
				} else {
					// Any other scroll stop only closes the refresh view with an updated-time
					// label.
					mLvPullMyAccount
							.onRefreshComplete(getString(R.string.pull_to_refresh_update)
									+ new Date().toLocaleString());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLvPullMyAccount.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		// 设置下拉刷新监听
		mLvPullMyAccount
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-down reloads from the newest month.
						initFrameListViewData();

					}
				});


	}

	@Override
	protected void onResume() {
		super.onResume();
		initFrameListViewData();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 按月获取资金明细
	 * */
	private void requestGetMyClient() {

		List<NameValuePair> lList = new ArrayList<NameValuePair>();

		lList.add(new BasicNameValuePair("last_month",
				mStrCurrentLastMonth));
		// The page is not passed in but taken from the previous response's have_more. A positive
		// value makes this a follow-up page: the cache flag is off and rows are appended.
		if (mIntCurrentHaveMore > 0) {

			mIntCurrentPage = 1;
		}

		else {

			mIntCurrentPage = 0;
		}

		ApiClient.postHaveCache(
				(mIntCurrentPage == 0) ? true : false,
				this, "http://api.example/account/getaccountlogBymonth", lList,
				new NetWorkLisner() {

					@Override
					public void onStart() {
					}

					@Override
					public void onStop() {
					}

					// 读取缓存
					@Override
					public void onReadCache(String strCacheData,
							boolean isExistCache) {
						if (isExistCache) {
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData,
									JsonElement.class);
							if (!js.isJsonNull()) {
								JsonObject l_JsonObject = js.getAsJsonObject();

								if (!l_JsonObject.isJsonNull()) {

									JsonObject js_period = l_JsonObject
											.get("period").getAsJsonObject();

									String from = js_period.get("from")
											.getAsString();

									if (from != null) {
										// The first seven characters of period.from become
										// last_month for the next request, so paging moves on from
										// the month just received.
										mStrCurrentLastMonth = from.substring(
												0, 7);
									}

									mIntCurrentHaveMore = l_JsonObject.get(
											"have_more").getAsInt();

									JsonElement ele_data = l_JsonObject
											.get("data");

									if (!ele_data.isJsonNull()) {

										List<MyAccountMoneyDeatilsBean> listMoneyDetailsBean = gson
												.fromJson(
														ele_data,
														new TypeToken<List<MyAccountMoneyDeatilsBean>>() {
														}.getType());

										// On page 0 old rows are dropped before adding, so a
										// refresh replaces the list rather than duplicating it.
										if (mIntCurrentPage == 0)
											mListMoneyDetailsBean.clear();
										// 添加新获取的数据源
										mListMoneyDetailsBean
												.addAll(listMoneyDetailsBean);
										// 1: 可加载更多, 3: 没有更多
										if (mIntCurrentHaveMore > 0) {

											mLvPullMyAccount
													.setTag(Integer.valueOf(1));
										} else {
											mLvPullMyAccount
													.setTag(Integer.valueOf(3));

										}
										mLvPullMyAccount
												.onRefreshComplete(getString(R.string.pull_to_refresh_update)
														+ new Date()
																.toLocaleString());

										// 设置更新的结果
										mHandler.sendEmptyMessage(0);

									}
								}
							}

						}
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						
					}

					@Override
					public void onFail() {
						// Only a load started from the scroll listener (tag 2) is reset to 1, so
						// scrolling to the end again retries it.
						if (StringUtils.toInt(mLvPullMyAccount.getTag()) == 2)
							mLvPullMyAccount.setTag(1);
					}

					@Override
					public void onError(ErrorBean errorBean) {
						CommonUtils.toastMsg(
								MyAccountMoneyDetailsActivity.this, errorBean
										.getError_info().toString());
					}

				});

	}

	private void initFrameListViewData() {
		// 初始化上拉刷新的相关属性
		mStrCurrentLastMonth = "";

		// 清除原有数据
		mListMoneyDetailsBean.clear();
		// The adapter learns of the cleared list before the request, so old rows vanish at once.
		// mIntCurrentHaveMore is not reset, so this request's page and cache flag follow the
		// previous response.
		mAdapterMoneyDetails.notifyDataSetChanged();
		if (mListMoneyDetailsBean.isEmpty()) {
			requestGetMyClient();
		}
	}

}
