/*
 * Lists lucky cards in a paged pull-to-refresh list, either current or expired depending on the
 * "expired" intent extra (0 or 1). The current view adds a footer button that opens this same
 * activity with expired set to 1. Resume or pull-to-refresh clears the list and requests page 1,
 * and a bottom scroll requests the next page. onReadCache parses the response, updates the list,
 * page info and the list view's tag (1 more pages, 2 loading, 3 all loaded), and shows a no-data
 * header while the list is empty.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyLuckCardAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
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

public class MyLuckCardActivity extends BaseActivity
{

	private static final String TAG =MyLuckCardActivity.class.getSimpleName();
	private PullToRefreshListView mLvPullLuckCard;
	private List<LuckyCardBean> mListLuckyCard;
	
	/**
	 * Inflated only when a load finds no cards; it is removed on reload or when cards arrive.
	 */
	private RelativeLayout mLayHead;//列表为空时，提示的界面
	//上一页面传来的判断是有效幸运卡还是已过期的幸运卡
	private int mIntExpired;
	//标题处中间文本，区分“幸运卡”和“停发幸运卡”
	private TextView mTxtTitleMiddle;
	
	//-----分页
	private PageInfo mPageInfo;
	private MyLuckCardAdapter mAdapterLuckyCard;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_luckcard);
		createTitle();
		ViewUtils.inject(this);
		// initListView writes to mTxtTitleMiddle, so createTitle must run before it.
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
		mStrTitle = getString(R.string.my_lucky_card);
		initTitleView();
		mTxtTitleMiddle=(TextView) findViewById(R.id.title_middle_text);
		mTxtTitleMiddle.setText("");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume reloads from page 1.
		initListViewData();
		
	}
	/**
	 * 初始化列表
	 * 
	 */
	private void initListView()
	{
		// A missing extra gives 0, the current-card view.
		mIntExpired=getIntent().getIntExtra("expired", 0);
		mLvPullLuckCard = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mListLuckyCard=new ArrayList<LuckyCardBean>();
		mPageInfo=new PageInfo();
		mAdapterLuckyCard=new MyLuckCardAdapter(
				MyLuckCardActivity.this ,mListLuckyCard);
		// Only the current-card view gets the footer button.
		if(mIntExpired==0){//预设跳转，查看已过期
			mTxtTitleMiddle.setText(R.string.ly_view_grant_luckycard);
			
			LinearLayout footLayout=(LinearLayout) View.inflate(MyLuckCardActivity.this,R.layout.pull_listview_foot_expired_luckycard,null);
			Button btn_expired_luckycard=(Button) footLayout.findViewById(R.id.btn_pull_listview_expired_luckycard);
			btn_expired_luckycard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Starts a new instance of this activity in expired mode on top of this one
					// instead of switching this list.
					Intent l_intent=new Intent(MyLuckCardActivity.this,MyLuckCardActivity.class);
					l_intent.putExtra("expired",1);
					startActivity(l_intent);	
				}
			});
			// The footer is added before setAdapter, which older ListView versions require.
			mLvPullLuckCard.addFooterView(footLayout,null,true);	
		}else{
			mTxtTitleMiddle.setText(R.string.ly_view_expired_luckycard);
		}
		
		mLvPullLuckCard.setAdapter(mAdapterLuckyCard);
		mLvPullLuckCard.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mLvPullLuckCard.onScrollStateChanged(view, scrollState);
				if (!mListLuckyCard.isEmpty())
				{
					boolean blnIsBottom = false;
					try
					{
						if(mIntExpired==0){
							// The footer takes one more position, so with 20 cards the bottom is
							// position 21 here and position 20 in expired mode.
							if ((mListLuckyCard.size()+1) == view.getLastVisiblePosition())
							{
								blnIsBottom = true;
							}
						}else{
							if (mListLuckyCard.size() == view.getLastVisiblePosition())
							{
								blnIsBottom = true;
							}
						}
					}
					catch (Exception e)
					{
					}
					int intLvTag = StringUtils.toInt(mLvPullLuckCard.getTag());
					// A next page is fetched only from state 1; tag 2 blocks repeat requests until
					// the load ends.
					if (blnIsBottom && intLvTag == 1)
					{
						// 正在加载
						mLvPullLuckCard.setTag(2);
						if (null != mPageInfo
								&& (mPageInfo.getPage_total() > mPageInfo
										.getPage_no()))
						{
							// Passes mIntExpired so later pages match the mode of the first page.
							requestGetGivenCoupons(mPageInfo.getPage_no()+1,mIntExpired);
						}
						else
						{
							Toast.makeText(MyLuckCardActivity.this,
									getString(R.string.ly_load_all),
									Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// Other scroll stops, including state 3, only close the refresh header
						// with a new timestamp.
						mLvPullLuckCard
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
					}
				}
			}


			@Override
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				mLvPullLuckCard.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		
		
		mLvPullLuckCard.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				initListViewData();
			}
		});

	}

	/**
	 * 首次加载数据
	 */
	private void initListViewData()
	{
		mListLuckyCard.clear();
		// Dropping the no-data header before reloading lets onReadCache decide again whether it is
		// needed.
		mLvPullLuckCard.removeHeaderView(mLayHead);
	
		mHandler.sendEmptyMessage(0);
		if (mListLuckyCard.isEmpty())
		{
			// The list was just cleared, so page 1 is always requested.
			requestGetGivenCoupons(1,mIntExpired);
		}
	}
	//expiredNum:0/1,有效/已过期
	private void requestGetGivenCoupons(int pageNum,int expiredNum){
		
	    List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
	    listNameValue.add(new BasicNameValuePair("page_size", "20"));
	    listNameValue.add(new BasicNameValuePair("page_no", String.valueOf(pageNum)));
	    // 0 asks for current cards and 1 for expired ones.
	    listNameValue.add(new BasicNameValuePair("expired", String.valueOf(expiredNum)));
		boolean blnCache = true;
		// Only the first page is requested with the cache flag set.
		if(pageNum>1){
			blnCache =false;
		}
	    
		ApiClient.postHaveCache(blnCache, this,"http://api.example/doctor/getgivencoupons", listNameValue, new NetWorkLisner()
		{
			@Override
			public void onError(ErrorBean error)
			{
				CommonUtils.toastMsg(MyLuckCardActivity.this,
	                    error.getError_info().toString());
			}

			@Override
            public void onStop()
			{

				// Hides the loading indicator that onStart showed.
				hideLoad();
			}

			@Override
			public void onStart()
			{
				showLoad();
			}

			@Override
			public void onFail()
			{
				// Only tag 2 is reset to 1, so a failed page load can be retried by scrolling;
				// tags 1 and 3 stay as they were.
				if (StringUtils.toInt(mLvPullLuckCard.getTag()) == 2)
					mLvPullLuckCard.setTag(1);
			}
			@Override
			public void onReadCache(String strCacheData, boolean isExistCache)
			{
				if (isExistCache)
				{

					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if(js.isJsonNull()){
						return;
					}
					JsonObject l_JsonObject = js.getAsJsonObject();
					JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
					JsonElement l_eleList = l_JsonObject.get("list");
					// Without page info the response is ignored; a missing or null list is read as
					// an empty page.
					if(l_elePageinfo == null || l_elePageinfo.isJsonNull()){
						return;
					}
					mPageInfo=gson.fromJson(l_elePageinfo,PageInfo.class);
					List<LuckyCardBean> l_recordList=(l_eleList == null || l_eleList.isJsonNull())
							? new ArrayList<LuckyCardBean>()
							: gson.<List<LuckyCardBean>>fromJson(l_eleList,new TypeToken<List<LuckyCardBean>>(){}.getType());
					// Page 1 replaces the list; later pages append.
					if (pageNum == 1)
					{
						mListLuckyCard.clear();
					}
					mListLuckyCard.addAll(l_recordList);
					//列表中没有数据，给mLvPullLuckCard添加包含文本内容的listview头
					if(mListLuckyCard.size()<=0&&mLvPullLuckCard.getHeaderViewsCount()==1){
						mLayHead= (RelativeLayout) View.inflate(MyLuckCardActivity.this, R.layout.layout_nodata_view_luckycard, null);
						mLvPullLuckCard.addHeaderView(mLayHead, null,false);
					}else if(mListLuckyCard.size()>0){
						//如果存在数据，但头部存在说明提示信息，则删除
						mLvPullLuckCard.removeHeaderView(mLayHead);
					}
					// Example: page_no 1 of page_total 2 sets tag 1 so scrolling can fetch page 2;
					// page_no 2 of 2 sets tag 3.
					if (null != mPageInfo
							&& (mPageInfo.getPage_total() > mPageInfo.getPage_no()))
					{
						mLvPullLuckCard.setTag(1);
					}
					else
					{
						mLvPullLuckCard.setTag(3);
					}
					mLvPullLuckCard.onRefreshComplete(
		                    getString(R.string.pull_to_refresh_update)
		                        + new Date().toLocaleString());
					mHandler.sendEmptyMessage(0);
					
				}
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData)
			{
				
			}
		});
	    
	}
	/**
	 * 消息句柄
	 */
	private Handler mHandler = new Handler()
	{
		// Every message refreshes the adapter on the main thread's looper, where the Handler was
		// created.
		public void handleMessage(Message msg)
		{
			mAdapterLuckyCard.notifyDataSetChanged();
		}
	};
}
