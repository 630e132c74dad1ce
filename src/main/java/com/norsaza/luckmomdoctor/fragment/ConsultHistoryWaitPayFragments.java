/*
 * Shows one tab of a paged consultation history list whose service status comes from the "type"
 * argument. The first onCreateView builds the pull-to-refresh list and asks for page 1; scrolling
 * to the end asks for the next page while page_total exceeds page_no, and pulling down reloads
 * from page 1. Responses are parsed in onReadCache, which replaces or appends rows in mListBean,
 * sets the list tag (1 more pages, 2 loading, 3 all loaded) and posts to mHandler so the shared
 * adapter redraws. Tapping a row that is not pre-payment opens RequestChatActivity with an XMPP
 * address built from the row. Becoming visible deletes stored records of a tab-specific type and
 * broadcasts "refresh".
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.adapter.ConsultHistoryAdapter;
import com.norsaza.luckmomdoctor.bean.ConsultHistoryBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PagerSlidingTabStrip;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The annotation silences lint about the three-argument constructor; the only constructor state
 * that survives re-creation is the type, saved in the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class ConsultHistoryWaitPayFragments extends Fragment{
	/**
	 * These are the values sent as service_status; the tab type uses the same codes, and status 1
	 * also blocks opening a row in chat.
	 */
	public static final int SERVICE_STATUS_PRE_PAYMENT=1;
    public static final int SERVICE_STATUS_CANCEL=4;
    public static final int SERVICE_STATUS_COMPLETE=5;
    public static final int SERVICE_STATUS_PROCESS=6;
	/**
	 * Kept across onCreateView calls, so the list, adapter and first request are set up only once
	 * per fragment instance.
	 */
	private View mVRoot;
	private RelativeLayout mLayNoData;
	private PullToRefreshListView mLvPull;
	/**
	 * The adapter gets this same list, so rows added or cleared here show up after
	 * notifyDataSetChanged.
	 */
	private List<ConsultHistoryBean> mListBean;
	private ConsultHistoryAdapter mAdapter;
	//底部加载提示文字
	private TextView mTxtCicleFootMore;
	//底部的视图
	private View mVCicleFooter;
	private ProgressBar mNewsFootProgress;
	//分页实体......
	private PageInfo mPageInfo;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mVpPager;
	private int currentServiceType;
	
	/** The system re-creates the fragment through this constructor; the type comes back from the arguments, the tab strip and pager from the host. */
	public ConsultHistoryWaitPayFragments(){
	}

	/**
	 * Tabs and pager are only held as references; the type also goes into the arguments so
	 * onCreate can read it back after re-creation.
	 */
	public ConsultHistoryWaitPayFragments(int type,PagerSlidingTabStrip tabs,ViewPager vpPager){
		currentServiceType=type;
		mTabs=tabs;
		mVpPager=vpPager;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on arguments being present, which the three-argument constructor sets and system
		// re-creation restores.
		currentServiceType = getArguments().getInt("type");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A reused root still attached to its old container must be detached first, because a
		// ViewGroup throws when given a view that already has a parent.
		if (mVRoot != null) {
			ViewGroup parent = (ViewGroup) mVRoot.getParent();
			if (parent != null) {
				parent.removeView(mVRoot);
			}
		} else {
			mVRoot = inflater.inflate(R.layout.fragment_consult_history_waitpay, null);
			
			// Must run before initFrameListViewData, which clears mListBean and needs the adapter
			// in place.
			initListView();
			initFrameListViewData();
		}
		
		return mVRoot;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			// Only the pre-payment and in-process tabs clear stored records, with types 17 and 12
			// respectively.
			switch (currentServiceType) {
			case SERVICE_STATUS_PRE_PAYMENT:
				UserSqlManager.getInstance().deleteType(17);
				break;
			case SERVICE_STATUS_PROCESS:
				UserSqlManager.getInstance().deleteType(12);
				break;
			}
			// A null pager means the three-argument constructor did not run, so both views are
			// looked up in the host activity.
			if (mVpPager == null) {
				// re-created by the system: the tab strip and pager are the host's
				mTabs = (PagerSlidingTabStrip) getActivity().findViewById(R.id.consult_tabs);
				mVpPager = (ViewPager) getActivity().findViewById(R.id.pager);
			}
			Intent intent = new Intent("refresh");
			LocalBroadcastManager.getInstance(mVpPager.getContext()).sendBroadcast(intent);
			// Rebinds the tab strip to the pager after the broadcast.
			mTabs.setViewPager(mVpPager);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 列表控件的初始化...
	 */
	private void initListView() {
		mLvPull = (PullToRefreshListView) mVRoot.findViewById(R.id.pull_listview);
		mLayNoData=(RelativeLayout)mVRoot.findViewById(R.id.relative_nodata);
		mListBean = new ArrayList<ConsultHistoryBean>();
		//数据初始化
		mPageInfo = new PageInfo();
		//绑定数据
		mAdapter = new ConsultHistoryAdapter(getActivity(), mListBean,currentServiceType,ConsultHistoryWaitPayFragments.this);

		// The footer's text and progress bar are updated by the scroll listener, onReadCache and
		// onLoadFailed.
		mVCicleFooter = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		//获取当前底部的控件
		mTxtCicleFootMore = (TextView) mVCicleFooter.findViewById(R.id.listview_foot_more);
		mNewsFootProgress = (ProgressBar) mVCicleFooter.findViewById(R.id.listview_foot_progress);

		mLvPull = (PullToRefreshListView) mVRoot.findViewById(R.id.pull_listview);
		mLvPull.setAdapter(mAdapter);
		
		mLvPull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from mListBean: with 5 beans, positions 1 to 5
				// map to indexes 0 to 4, while 0 and 6 are ignored.
				if(position==0 || position==(mListBean.size()+1) ){
				     return;
				}
				ConsultHistoryBean lBean=mListBean.get(position-1);
				//1代表未支付，不进入聊天
				if(lBean.getStatus()==SERVICE_STATUS_PRE_PAYMENT){
					return; 
				}
				
				UserChatBean mchatBean = new UserChatBean();
				mchatBean.setApply_id(lBean.getApply_id());
				// When actor is 1 the chat partner comes from the doctor fields, otherwise from
				// the user fields.
				if(lBean.getActor()==1){
						mchatBean.setUser_id(lBean.getDoctor_id());
						mchatBean.setUser_name(lBean.getDoctor_name());
						mchatBean.setUser_phone(lBean.getDoctor_phone());
				}else{
						mchatBean.setUser_id(lBean.getUser_id());
						mchatBean.setUser_name(lBean.getUser_name());
						mchatBean.setUser_phone(lBean.getUser_phone());	
				}
				mchatBean.setUser_type(lBean.getUser_type());
				Intent lIntent = new Intent(getActivity(),RequestChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", mchatBean);
				if(lBean.getActor()==1){
					// The address is a prefix, the phone, "@" and the current connection's service
					// name; prefix "d" is used for actor 1 and for user_type other than 1, and "p"
					// for user_type 1.
					lIntent.putExtra("to","d"+ lBean.getDoctor_phone() + "@" +XmppConnectionManager.getInstance().getConnection().getServiceName());
					
				}else{
					if(lBean.getUser_type()==1){
						lIntent.putExtra("to","p"+lBean.getUser_phone() + "@" +XmppConnectionManager.getInstance().getConnection().getServiceName());
					}else{
						lIntent.putExtra("to","d"+ lBean.getUser_phone() + "@" +XmppConnectionManager.getInstance().getConnection().getServiceName());
					}
					
				}                     
			    // The apply_id doubles as the chat thread id.
			    lIntent.putExtra("thread_id",lBean.getApply_id());
			    lIntent.putExtra("status", lBean.getStatus());
			    lIntent.putExtra("price", lBean.getPrice());
			    lIntent.putExtra("content", lBean.getContent());
			    lIntent.putExtra("img_file_ids", lBean.getImg_file_ids());
				lIntent.putExtras(bundle);
				startActivity(lIntent);
			}
		});
		
		//ListView滑动控制.....
		mLvPull.setOnScrollListener(new AbsListView.OnScrollListener() {
			//滑动的状态
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh header keeps tracking the scroll state.
				mLvPull.onScrollStateChanged(view, scrollState);
				
				if (!mListBean.isEmpty()) {
					//是否滑到最后一个位置...
					boolean scrollEnd = false;
					try {
						// Because of the one-row offset, a last visible position equal to the bean
						// count means the last bean is on screen; with 20 beans that is position
						// 20.
						if (mListBean.size() == view.getLastVisiblePosition()) {
							scrollEnd = true;
						} else {
							scrollEnd = false;
						}
					} catch (Exception e) {
						scrollEnd = false;
					}
					// Tag 1 means more pages, 2 a load in progress, 3 all loaded; only tag 1
					// starts a load, so a second scroll during loading does nothing.
					int lvDataState = StringUtils.toInt(mLvPull.getTag());
					//滑到底部且还有更多数据时加载下一页
					if (scrollEnd && lvDataState == 1) {
						//标记为加载中
						mLvPull.setTag(2);
						mTxtCicleFootMore.setText(R.string.load_ing);
						mNewsFootProgress.setVisibility(View.VISIBLE);
						// The next page is requested while page_total > page_no. With
						// page_total 3, page_no 2 loads page 3, while page_no 3 shows the
						// all-loaded toast instead.
						if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
							requestGetMyClient(mPageInfo.getPage_no() + 1);
						}else{
							Toast.makeText(getActivity(), getActivity().getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
						}

					}else{
							//否则结束刷新状态
							mLvPull.onRefreshComplete(getActivity().getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
						}
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Forwarded so the list can track the header while scrolling.
				mLvPull.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		//下拉刷新
		mLvPull.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull restarts from page 1 through the same path as the first load.
				initFrameListViewData();
			}
		});

	}

	/**
	 * listview数据初始化
	 */
	public void initFrameListViewData() {
		// Clearing and notifying at once removes old rows from the screen before the page 1
		// response arrives.
		mListBean.clear();
		mHandler.sendEmptyMessage(0);
		if (mListBean.isEmpty()) {
			requestGetMyClient(1);
		}
	}

	/**
	 * 获取咨询列表信息 /ask/getServiceList
	 * @param pageIndex 当前第多少页
	 */
	private void requestGetMyClient(final int pageIndex) {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		// Page size is fixed at 20 rows.
		lList.add(new BasicNameValuePair("page_size", "20"));
		lList.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
		lList.add(new BasicNameValuePair("service_status", String.valueOf(currentServiceType)));
		// Only page 1 passes true for the cache flag; later pages pass false.
		boolean isCache=pageIndex>1?false:true;
		ApiClient.postHaveCache(isCache,getActivity(), "http://service.example/ask/getServiceList",lList,
				new NetWorkLisner() {
					@Override
					public void onResultSuccess(JsonElement responseData) {
						
					}

					@Override
					public void onReadCache(String strCacheData, boolean isExistCache) {
						// Rows are applied only here, and only when isExistCache is true.
						if(isExistCache){
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
							if(!js.isJsonNull()){
								JsonObject l_JsonObject = js.getAsJsonObject();
								JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
								JsonElement l_eleList = l_JsonObject.get("list");
								// Both pageinfo and list must be present, or the response is
								// ignored and the tag and footer stay as they were.
								if(!l_elePageinfo.isJsonNull() && l_eleList != null && !l_eleList.isJsonNull()){
									 mPageInfo = gson.fromJson(l_elePageinfo,PageInfo.class);
									 List<ConsultHistoryBean> l_recordList = gson.fromJson(l_eleList,new TypeToken<List<ConsultHistoryBean>>(){}.getType());
									 // When this response is the whole pre-payment list, each
									 // stored type "17" record whose other_id matches no
									 // apply_id in this response is deleted, and a "refresh"
									 // broadcast is sent per deletion.
									 List<UserSQLBean> list= (currentServiceType==SERVICE_STATUS_PRE_PAYMENT && pageIndex==1 && mPageInfo.getPage_total()<=mPageInfo.getPage_no()) ? UserSqlManager.getInstance().findWithBean("17") : new ArrayList<UserSQLBean>();
									 for (UserSQLBean userSQLBean : list) {
										 boolean getOne=false;
										for (ConsultHistoryBean moneyBean : l_recordList) {
											// A stored record counts as matched when its other_id
											// equals some apply_id in this response.
											if(userSQLBean.getOther_id()==moneyBean.getApply_id()){
												getOne=true;
												break;
											}
										}
										if(!getOne){
											UserSqlManager.getInstance().deleteByTypes(userSQLBean.getOther_id(), new String[]{"17"});
											Intent intent = new Intent("refresh");
									        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
										}
									 }
									 // Page 1 replaces the rows and later pages append: loading
									 // page 2 takes 20 rows to 40.
									 if(pageIndex==1){
										 mListBean.clear();
									 }
									 mListBean.addAll(l_recordList);
									//根据数据显示列表或无数据提示
									if(mListBean.size()<=0){
										mLayNoData.setVisibility(View.VISIBLE);
										mLvPull.setVisibility(View.GONE);
									}else{
										mLayNoData.setVisibility(View.GONE);
										mLvPull.setVisibility(View.VISIBLE);
									}
									 // For example, page_no 2 of 3 sets tag 1 and "load more",
									 // while page_no 3 of 3 sets tag 3 and the all-loaded text.
									 if((mPageInfo.getPage_total()) > mPageInfo.getPage_no()){
				  							//还有更多
										     mTxtCicleFootMore.setText(R.string.load_more);
										     //listview中tag
										     mLvPull.setTag(1);
				  					}else{
											mLvPull.setTag(3);
											mTxtCicleFootMore.setText(R.string.ly_load_all);
									}
									mNewsFootProgress.setVisibility(View.GONE);
									// Ends any pull gesture and stamps the header with the current
									// time.
									mLvPull.onRefreshComplete(getActivity().getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
									//通知列表刷新
									mHandler.sendEmptyMessage(0);
								}
							}
						}

					}
					
					@Override
					public void onError(ErrorBean errorBean) {
						// Errors and failures share one path that resets the tag and footer.
						onLoadFailed();
					}
					
					@Override
					public void onStop() {
					}
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFail() {
						onLoadFailed();
					}
				});

	}


	private void onLoadFailed() {
		// Uses the last good PageInfo, so after a failed load of page 3 of 5 page_no is still 2,
		// the tag returns from 2 to 1, and the next scroll to the end requests page 3 again.
		if (mPageInfo.getPage_total() > mPageInfo.getPage_no()) {
			mLvPull.setTag(1);
			mTxtCicleFootMore.setText(R.string.load_more);
		} else {
			mLvPull.setTag(3);
			mTxtCicleFootMore.setText(R.string.ly_load_all);
		}
		mNewsFootProgress.setVisibility(View.GONE);
		// Skipped when the fragment is no longer attached, since the header text needs the
		// activity's resources.
		if (getActivity() != null) {
			mLvPull.onRefreshComplete(getActivity().getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment; adapter refreshes
	 * go through a message to that looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter is null until initListView has run.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		};
	};

}
