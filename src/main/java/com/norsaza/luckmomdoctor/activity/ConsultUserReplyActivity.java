/*
 * Shows a doctor's user comments, or their thank-you entries when the "isThanks" extra is true, as
 * a paged pull-to-refresh list. onCreate builds the title, injects views, wires the list in
 * initListView, then initFrameListViewData requests page 1. Both request methods fill the shared
 * mListBean from their onReadCache callback with Gson, update pageInfo, and post to mHandler so
 * the adapter redraws. The list view's tag carries the paging state between callbacks and the
 * scroll listener: 1 means more pages can load, 2 means a load is running, 3 means all pages are
 * loaded.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.UserReplyAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.UserReplyBean;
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
 * 医生简介最新咨询用户评价
 * 
 */
public class ConsultUserReplyActivity extends BaseActivity {

	/**
	 * Besides showing rows, its tag stores the paging state (1, 2 or 3) read by the scroll
	 * listener and set by the request callbacks.
	 */
	@ViewInject(R.id.pull_listview)
	private PullToRefreshListView mLvPullMyConsult;
	/**
	 * Read from the intent; it picks both the endpoint and the adapter mode.
	 */
	private boolean isThanks;
	private static final String URL_GETMYCLIENT = "http://api.example/doctor/getdoctorcommentlist";
	private static final String URL_DOCTHANKS = "http://api.example/doctor/getdoctordetail4thanks";
	/**
	 * 分页信息
	 */
	private PageInfo pageInfo;

	private TextView title_middle_text;

	/**
	 * Taken from the "doctor_id" extra, 0 when absent; sent with every page request.
	 */
	private int doctorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctordetail_reply);
		createTitle();
		ViewUtils.inject(this);
		initListView();
		initFrameListViewData();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_user_evaluation);
		initTitleView();
		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
	}

	/**
	 * Posts doctor_id, a fixed page_size of 20 and the given page_no to the comment endpoint.
	 */
	private void requestGetMyClient(final int pageIndex) {
		boolean ischache = false;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("doctor_id", String.valueOf(doctorId)));
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		// Only the first page passes true as the cache flag: page 1 gives true, page 2 gives
		// false.
		if (pageIndex <= 1) {
			ischache = true;
		}
		ApiClient.postHaveCache(ischache, this, URL_GETMYCLIENT, list, new NetWorkLisner() {

			@Override
			public void onStop() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onResultSuccess(JsonElement responseData) {

			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if (isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (js.isJsonNull()) {

					} else {
						JsonObject l_JsonObject = js.getAsJsonObject();
						if (!l_JsonObject.isJsonNull()) {
							JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
							JsonElement l_eleList = l_JsonObject.get("list");
							// If either "pageinfo" or "list" is missing or null, nothing is added
							// and the tag stays as it was.
							if (l_elePageinfo == null || l_eleList == null || l_elePageinfo.isJsonNull() || l_eleList.isJsonNull()) {

							} else {
								pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);

								List<UserReplyBean> l_recordList = gson.fromJson(l_eleList, new TypeToken<List<UserReplyBean>>() {
								}.getType());
								// Page 1 replaces the list; later pages append to it.
								if (pageIndex == 1) {
									mListBean.clear();
								}
								mListBean.addAll(l_recordList);
								// With page_total 3 and page_no 2 the tag becomes 1; with
								// page_total 2 and page_no 2 it becomes 3.
								if ((null != pageInfo) && (pageInfo.getPage_total() > pageInfo.getPage_no()))
									mLvPullMyConsult.setTag(1);
								else
									mLvPullMyConsult.setTag(3);

								mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
								mHandler.sendEmptyMessage(0);
							}
						}
					}
				}
			}

			@Override
			public void onFail() {
				// Returns a tag of 2 to 1 so the next scroll to the end can retry.
				if (StringUtils.toInt(mLvPullMyConsult.getTag()) == 2)
					mLvPullMyConsult.setTag(1);
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(ConsultUserReplyActivity.this, errorBean.getError_info().toString());
			}
		});
	}

	/**
	 * Same paging as requestGetMyClient, but reads the "thank_list" array and shows a loading
	 * indicator between onStart and onStop.
	 */
	private void requestGetDocThanks(final int pageIndex) {
		boolean ischache = false;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("doctor_id", String.valueOf(doctorId)));
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		if (pageIndex <= 1) {
			ischache = true;
		}
		ApiClient.postHaveCache(ischache, this, URL_DOCTHANKS, list, new NetWorkLisner() {

			@Override
			public void onStop() {
				hideLoad();
			}

			@Override
			public void onStart() {
				showLoad();
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {

			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if (isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (js.isJsonNull()) {

					} else {
						JsonObject jsonObject = js.getAsJsonObject();
						if (!jsonObject.isJsonNull()) {

							JsonElement element = jsonObject.get("thank_list");
							// Only a JSON array under "thank_list" is used; anything else leaves
							// the list and tag unchanged.
							if (element != null && element.isJsonArray()) {
								pageInfo = gson.fromJson(jsonObject.get("pageinfo"), PageInfo.class);
								List<UserReplyBean> l_List = gson.fromJson(element, new TypeToken<List<UserReplyBean>>() {
								}.getType());
								if (pageIndex == 1) {
									mListBean.clear();
								}
								mListBean.addAll(l_List);
								if ((null != pageInfo) && (pageInfo.getPage_total() > pageInfo.getPage_no()))
									mLvPullMyConsult.setTag(1);
								else
									mLvPullMyConsult.setTag(3);
								mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
								mHandler.sendEmptyMessage(0);
							}
						}

					}

				}
			}

			@Override
			public void onFail() {
				if (StringUtils.toInt(mLvPullMyConsult.getTag()) == 2)
					mLvPullMyConsult.setTag(1);
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(ConsultUserReplyActivity.this, errorBean.getError_info().toString());
			}
		});
	}

	/**
	 * The adapter is built on this same instance, so changes appear once notifyDataSetChanged
	 * runs.
	 */
	private List<UserReplyBean> mListBean;
	private UserReplyAdapter mReplyAdapter;

	private void initListView() {
		isThanks = getIntent().getBooleanExtra("isThanks", false);
		doctorId = getIntent().getIntExtra("doctor_id", 0);
		// Replaces the title text for thanks mode.
		if (isThanks) {
			title_middle_text.setText(R.string.ly_all_thank);
		}
		mListBean = new ArrayList<UserReplyBean>();
		// Replaced by each parsed response; scroll paging reads page_no and page_total from it.
		pageInfo = new PageInfo();
		mReplyAdapter = new UserReplyAdapter(this, mListBean, isThanks, false);
		mLvPullMyConsult.setAdapter(mReplyAdapter);
		mLvPullMyConsult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					return;
				} else if (arg2 == mListBean.size()) {
				}
			}
		});
		
		mLvPullMyConsult.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mLvPullMyConsult.onScrollStateChanged(view, scrollState);
				if (!mListBean.isEmpty()) {
					boolean scrollEnd = false;
					try {
						// With 20 items, the end is reached when the last visible position is 20;
						// an exception leaves scrollEnd false.
						if (mListBean.size() == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {

					}
					// 判断加载数据的状态，1代表还有数据可以加载
					int lvDataState = StringUtils.toInt(mLvPullMyConsult.getTag());
					// The tag is set to 2 before requesting, so further scroll events cannot start
					// a second load; with page_no 1 of 3 the next request asks for page 2.
					if (scrollEnd && lvDataState == 1) {
						// 设置当前LisView状态已启动加载数据的操作，防止未加载完数据多次出发操作
						mLvPullMyConsult.setTag(2);
						if ((null != pageInfo) && (pageInfo.getPage_total() > pageInfo.getPage_no())) {
							if (isThanks) {
								requestGetDocThanks(pageInfo.getPage_no() + 1);
							} else {
								requestGetMyClient(pageInfo.getPage_no() + 1);
							}
						} else {
							Toast.makeText(mApplication, getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
						}

					} else {

						mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				mLvPullMyConsult.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// Pulling down reloads from page 1.
		mLvPullMyConsult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initFrameListViewData();
			}
		});
	}

	/**
	 * Clears the rows and redraws the empty list before asking for page 1 in the current mode.
	 */
	private void initFrameListViewData() {
		// 先清除原有数据，再进行加载
		mListBean.clear();
		mHandler.sendEmptyMessage(0);
		if (mListBean.isEmpty()) {
			if (isThanks) {
				requestGetDocThanks(1);
			} else {
				requestGetMyClient(1);
			}
		}
	}

	/**
	 * Any message, whatever its contents, just redraws the list from mListBean.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mReplyAdapter.notifyDataSetChanged();
		}
	};

}
