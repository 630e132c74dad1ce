/*
 * Lets the user pick a search filter and hands it back to the calling activity as a serializable
 * "TagBean" extra with RESULT_OK. With an empty search box it shows clickable tag chips built from
 * the cached tag request. Typing hides the chips and lists matching saved search history from the
 * local store; the IME search action saves the text and opens a doctor result screen, whose
 * returned tag is passed on to this activity's caller. A paged doctor list, fed by
 * requestGetMyClient, keeps its loading state in the list view's tag and loads the next page when
 * scrolled to the end, with adapter refreshes sent through mHandler.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.ConsultSearchAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ConsultCommonTagBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.db.ShaiXuanManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.FlowLayout;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 医生搜索界面
 */
public class ConsultShaiXuanActivity extends BaseActivity{

	@ViewInject(R.id.edit_search)
	private EditText mEditSearch;

	@ViewInject(R.id.linear_tag)
	private LinearLayout mLayTag;

	@ViewInject(R.id.flow_all_tags)
	private FlowLayout mLayLowAllTags;

	@ViewInject(R.id.lv_search_basedate)
	private ListView mLvSearchBasedate;

	@ViewInject(R.id.pull_my_consult)
	private PullToRefreshListView mLvPullMyConsult;

	private List<String> mBaseDataList;
	private ArrayAdapter<String> mArrayDataAdapter;
	private List<ConsultCommonTagBean> mListTag;
	private ConsultSearchAdapter mAdapter;
	private List<DoctorBean> mListBean;
	/**
	 * Latest text of the search box, updated on every text change; it is the keyword used for
	 * saving history, opening the doctor screen and requesting doctor pages.
	 */
	private String mStrCurrentText;
	/**
	 * Paging info from the last applied doctor response; the next page requested is its page_no
	 * plus one.
	 */
	private PageInfo mPageInfo;
	/**
	 * Read from the intent extra with a default of false; when true the tag area starts hidden and
	 * the value is passed on to the doctor screen.
	 */
	private boolean isDoctor;
	/**
	 * Request code for ConsultShaiXuaiDoctorActivity; onActivityResult acts only on results with
	 * this code and RESULT_OK.
	 */
	private final int SHAI_XUAN_CODE = 23;
	private final int CHANGE_DOCTOR_DATA = 1;
	private final int CHANGE_SEARCH_DATA = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before ViewUtils.inject binds the annotated views,
		// and initListView must create mListTag and the adapters before requestTag, whose cache
		// callback fills mListTag and redraws the chips.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_shaixuan);
		createTitle();
		ViewUtils.inject(this);
		isDoctor = getIntent().getBooleanExtra("isDoctor", false);
		initListView();
		requestTag();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.shaixuan_name);
		initTitleView();
	}

	/**
	 * Rebuilds the chips from scratch by removing all old views, then adding one TextView per tag
	 * in mListTag order, so repeated calls never stack duplicate chips.
	 */
	private void refreshFlowLyaout() {
		mLayLowAllTags.removeAllViews();
		for (int i = 0; i < mListTag.size(); i++) {

			// The index is copied into a final local so each click listener captures its own
			// chip's position.
			final int lPosition = i;
			TextView lTextView = new TextView(this);
			lTextView.setText(mListTag.get(i).getTitle());
			lTextView.setTextColor(getResources().getColor(R.color.lightblack));
			lTextView.setBackgroundResource(R.drawable.grey_stroke);
			lTextView.setTextSize(16);
			lTextView.setPadding(20, 10, 20, 10);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.MarginLayoutParams.WRAP_CONTENT,
					ViewGroup.MarginLayoutParams.WRAP_CONTENT);
			lTextView.setLayoutParams(params);
			lTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ConsultCommonTagBean bean = mListTag.get(lPosition);
					// Reuses the intent that started this activity as the result, so the caller
					// gets its own extras back plus TagBean.
					Intent tempIntent = getIntent();
					Bundle tempBundle = new Bundle();
					tempBundle.putSerializable("TagBean", bean);
					tempIntent.putExtras(tempBundle);
					setResult(RESULT_OK, tempIntent);
					CommonUtils.hideSoftInputView(ConsultShaiXuanActivity.this);
					finish();
				}

			});
			mLayLowAllTags.addView(lTextView);
		}
	}

	/**
	 * Posts for search tags with caching on; only onReadCache fills data here. A successfully read
	 * cache string is parsed as JSON, and unless it is JSON null it is read as a list of
	 * ConsultCommonTagBean that replaces mListTag before the chips are redrawn.
	 */
	public void requestTag() {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		ApiClient.postHaveCache(true, this, "http://server.example/doctor/getSearchTags",
				lList, new NetWorkLisner() {

					@Override
					public void onFail() {
					}

					@Override
					public void onReadCache(String strCacheData, boolean readCacheSuccess) {
						if(readCacheSuccess){
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
							if (!js.isJsonNull()){
								List<ConsultCommonTagBean> lBeans = gson
										.fromJson(js,
												new TypeToken<List<ConsultCommonTagBean>>() {
												}.getType());
								// Clearing before addAll makes each cache read replace the tags
								// rather than append to them.
								ConsultShaiXuanActivity.this.mListTag.clear();
								ConsultShaiXuanActivity.this.mListTag.addAll(lBeans);
								refreshFlowLyaout();
							}
						}
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onStop() {
						hideLoad();
					}
				});
	}

	/**
	 * Maps CHANGE_DOCTOR_DATA to the doctor adapter and CHANGE_SEARCH_DATA to the history adapter;
	 * any other message code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_DOCTOR_DATA:
				mAdapter.notifyDataSetChanged();
				break;
			case CHANGE_SEARCH_DATA:
				mArrayDataAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Requests one page of doctors, with page_size fixed at 20 and the key left out when str is
	 * null or empty. A success appends the page to mListBean without clearing it, so a fresh
	 * search must clear the list first, as initFrameListViewData does. Failure or error resets the
	 * list tag to 1 so a later scroll can try again.
	 */
	private void requestGetMyClient(String str, int pageIndex) {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		//添加必要参数
		lList.add(new BasicNameValuePair("page_size", "20"));//默认20
		lList.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		if(str != null && !"".equals(str)){
			lList.add(new BasicNameValuePair("key", str));
		}
		ApiClient.postNormal(this, "http://server.example/ask/searchDocList", lList, new NetWorkLisner() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
				List<DoctorBean> lRecordList = null;
				Gson gson = new Gson();
				if (!responseData.isJsonNull()) {
					JsonObject lJsonObject = responseData.getAsJsonObject();
					if (!lJsonObject.isJsonNull()) {
						JsonElement lElePageinfo = lJsonObject.get("pageinfo");
						JsonElement lEleList = lJsonObject.getAsJsonArray("list");
						// The page is applied only when both pageinfo and list are present and not
						// JSON null; otherwise mListBean, mPageInfo and the list tag stay as they
						// were.
						if (!lElePageinfo.isJsonNull() && !lEleList.isJsonNull()) {
							mPageInfo = gson.fromJson(lElePageinfo, PageInfo.class);
							lRecordList = gson.fromJson(lEleList,new TypeToken<List<DoctorBean>>() {}.getType());
							mListBean.addAll(lRecordList);
							// Example: page_total 3 with page_no 1 sets tag 1, so reaching the end
							// requests page 2; once page_no is 3 the tag becomes 3 and paging
							// stops.
							if (mPageInfo != null&& mPageInfo.getPage_total() > mPageInfo.getPage_no()) {//pageinfo!=null, 有可能第一次是空数据转成null
								mLvPullMyConsult.setTag(1);
							} else {
								mLvPullMyConsult.setTag(3);
							}
							mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
													+ new Date().toLocaleString());
							mHandler.sendEmptyMessage(CHANGE_DOCTOR_DATA);
						}
					}
				}
			}
			
			@Override
			public void onFail() {
				mLvPullMyConsult.setTag(1);
				mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
				mLvPullMyConsult.setTag(1);
				mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
			}
		});
	}

	private void initListView() {
		// Only the initial state depends on isDoctor: clearing the search text later makes the tag
		// area visible again.
		if (isDoctor) {
			mLayTag.setVisibility(android.view.View.GONE);
		}
		mListBean = new ArrayList<DoctorBean>();
		mPageInfo = new PageInfo();
		mAdapter = new ConsultSearchAdapter(this, mListBean);
		mListTag = new ArrayList<ConsultCommonTagBean>();
		mBaseDataList = new ArrayList<String>();
		// History rows use adapter_consult_search with the text in tv_title, backed by
		// mBaseDataList, so refilling that list and notifying redraws the rows.
		mArrayDataAdapter = new ArrayAdapter<String>(this, R.layout.adapter_consult_search, R.id.tv_title, mBaseDataList);
		mLvSearchBasedate.setAdapter(mArrayDataAdapter);
		mLvSearchBasedate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping a history entry requests page 1 of doctors for it and also opens the
				// doctor screen with it as keyValue; this path does not pass isDoctor.
				requestGetMyClient(mBaseDataList.get(arg2), 1);
				Intent lIntent = new Intent(
						ConsultShaiXuanActivity.this,
						ConsultShaiXuaiDoctorActivity.class);
				lIntent.putExtra("keyValue", mBaseDataList.get(arg2));
				startActivityForResult(lIntent, SHAI_XUAN_CODE);
			}

		});
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled and consumed by returning true; other actions
				// return false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 保存搜索记录，再次输入时作为提示
					ShaiXuanManager.getInstance(ConsultShaiXuanActivity.this).addMessage(mStrCurrentText);
					Intent lIntent = new Intent(ConsultShaiXuanActivity.this, ConsultShaiXuaiDoctorActivity.class);
					lIntent.putExtra("keyValue", mStrCurrentText);
					lIntent.putExtra("isDoctor", isDoctor);
					startActivityForResult(lIntent, SHAI_XUAN_CODE);
					return true;
				}
				return false;
			}
		});
		mEditSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				try {
					mStrCurrentText = arg0.toString();
					// Whitespace-only text counts as empty: the tags return and both the history
					// and doctor lists are hidden.
					if (mStrCurrentText.trim().length() == 0) {
						if (mLayTag.getVisibility() == View.GONE) {
							mLayTag.setVisibility(View.VISIBLE);
						}
						if (mLvSearchBasedate.getVisibility() == View.VISIBLE) {
							mLvSearchBasedate.setVisibility(View.GONE);
						}
						if(mLvPullMyConsult.getVisibility() == View.VISIBLE){
							mLvPullMyConsult.setVisibility(View.GONE);
						}
					} else {
						if (mLayTag.getVisibility() == View.VISIBLE) {
							mLayTag.setVisibility(View.GONE);
						}
						if (mLvSearchBasedate.getVisibility() != View.VISIBLE) {
							mLvSearchBasedate.setVisibility(View.VISIBLE);
						}
						// 单引号转义，防止SQL注入
						String sql = "select * from search_history where search_values='" + mStrCurrentText.replace("'", "''") + "'";
						mBaseDataList.clear();
						// Results replace the previous suggestions; any exception in this block is
						// caught and printed so a failed lookup does not end the text change.
						List<String> tempBaseList = ShaiXuanManager.getInstance(ConsultShaiXuanActivity.this).selectMessage(sql);
						mBaseDataList.addAll(tempBaseList);
						mHandler.sendEmptyMessage(CHANGE_SEARCH_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		mLvPullMyConsult.setAdapter(mAdapter);
		mLvPullMyConsult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is not a doctor row; row n maps to mListBean entry n-1.
				if (arg2 != 0) {
					DoctorBean tempDoctorBean = mListBean.get(arg2 - 1);
					// Turns the chosen doctor into a tag with the real name as title, the doctor
					// id as val and field "expect_doctor_id", returned the same way as chip tags.
					ConsultCommonTagBean tagBean = new ConsultCommonTagBean();
					tagBean.setTitle(tempDoctorBean.getReal_name());
					tagBean.setVal(tempDoctorBean.getDoctor_id());
					tagBean.setField("expect_doctor_id");
					Intent lIntent = getIntent();
					Bundle lBundle = new Bundle();
					lBundle.putSerializable("TagBean", tagBean);
					lIntent.putExtras(lBundle);
					setResult(RESULT_OK, lIntent);
					CommonUtils.hideSoftInputView(ConsultShaiXuanActivity.this);
					finish();
				}
			}

		});
		mLvPullMyConsult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded so the pull-to-refresh list keeps its own pull
				// handling.
				mLvPullMyConsult.onScrollStateChanged(view, scrollState);
				if (!mListBean.isEmpty()) {
					boolean scrollEnd = false;
					try {
						// The end is reached when the last visible position equals the doctor
						// count; with 20 doctors after the extra first row, position 20 is the
						// last doctor.
						if (mListBean.size() == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					// The list tag acts as a state: 1 means idle with more to load, 2 means a load
					// was started, 3 means all pages are loaded. Only state 1 at the end starts a
					// load, and switching to 2 first blocks duplicate requests until the response
					// resets it.
					int lvDataState = StringUtils.toInt(mLvPullMyConsult.getTag());
					if (scrollEnd && lvDataState == 1) {
						mLvPullMyConsult.setTag(2);
						if (mPageInfo != null&& mPageInfo.getPage_total() > mPageInfo.getPage_no()) {//pageinfo!=null, 有可能第一次是空数据转成null
							requestGetMyClient(mStrCurrentText, mPageInfo.getPage_no()+1);
						}else{
							// With no further page the tag stays 2, so later scrolls take the else
							// branch and the toast is not repeated.
							Toast.makeText(ConsultShaiXuanActivity.this, getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
						}
					} else {
						mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLvPullMyConsult.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		mLvPullMyConsult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initFrameListViewData();
			}
		});
	}

	/**
	 * Pull-to-refresh starts over: the list is emptied, the adapter notified, and page 1 requested
	 * for the current text.
	 */
	private void initFrameListViewData() {
		this.mListBean.clear();
		mAdapter.notifyDataSetChanged();
		if (this.mListBean.isEmpty())
			requestGetMyClient(mStrCurrentText, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the TagBean chosen on the doctor screen on to this activity's caller and closes,
		// so a pick made there also finishes this screen.
		if (requestCode == SHAI_XUAN_CODE && resultCode == RESULT_OK) {
			ConsultCommonTagBean bean = (ConsultCommonTagBean) data.getSerializableExtra("TagBean");
			Intent lIntent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("TagBean", bean);
			lIntent.putExtras(bundle);
			setResult(RESULT_OK, lIntent);
			finish();
		}
	}

}
