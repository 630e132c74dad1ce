/*
 * Shows a pull-to-refresh list of pregnant users in one of two modes, chosen by the "flag" intent
 * extra: temporary communication or participated studies. Each load posts to a mode-specific
 * endpoint through ApiClient. The JSON delivered to onReadCache is parsed into UserChatBean items,
 * which replace or extend mTempList, the list the adapter renders. While parsing, local database
 * rows of types 2 to 9 whose other_id no longer appears in the server list are deleted, and a
 * "refresh" local broadcast is sent. Study mode pages through results 20 at a time, and the scroll
 * listener and network callbacks share the list view's tag as a load state.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.TemporaryTalkItemAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 社区临时孕妈，
 * 
 */
public class TempPregnantActivity extends BaseActivity
{
	private static final String TAG = "TempPregnantActivity";

	private int mIntFlag = 0;		//1是 临时交流，否则是参加的研究

	/**
	 * Backing list shared with mTempadapter. Loaders clear or append to it in place and then ask
	 * the handler to redraw, so the reference must not be replaced after the adapter is built.
	 */
	private List<UserChatBean> mTempList;
	private PullToRefreshListView mLvTempPregnant; 	// 我的研究，申请
	private TextView mTxtTitle;

	private TemporaryTalkItemAdapter mTempadapter;
	/**
	 * Paging state from the last study-mode response. It stays null until one is parsed, and
	 * temporary-mode loads never set it.
	 */
	private PageInfo pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_apply);

		// Order matters: createView must find the title text view before initView sets its text
		// from the flag.
		createTitle();
		createView();
		initView();
	}

	@Override
	public void createTitle()
	{
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_temporary_communication);
		initTitleView();
	}

	private void createView()
	{
		mLvTempPregnant = (PullToRefreshListView) findViewById(R.id.pull_lv_new_apply);
		mTxtTitle = (TextView) findViewById(R.id.title_middle_text);
		mTxtTitle.setText("");
	}

	private void initView()
	{
		mIntFlag = getIntent().getIntExtra("flag", 0);
		String strTitle;
		if (mIntFlag == 1)
			strTitle = getString(R.string.ly_temporary_communication);
		else
			strTitle = getString(R.string.participate_study);
		mTxtTitle.setText(strTitle);

		mTempList = new ArrayList<UserChatBean>();

		// The first load starts before the adapter exists. The redraw still works because
		// initFrameListViewData only queues a handler message, which runs after initView returns
		// and mTempadapter is assigned.
		initFrameListViewData();
		mTempadapter = new TemporaryTalkItemAdapter(this, mTempList, this, mIntFlag);
		mLvTempPregnant.setAdapter(mTempadapter);

		mLvTempPregnant.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row id is used directly as an index into mTempList.
				clickTemp((int)id);
			}
		});
		
		mLvTempPregnant.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mLvTempPregnant.onScrollStateChanged(view, scrollState);
				if (!mTempList.isEmpty())
				{
					boolean scrollEnd = false;
					try
					{
						// The end is reached when the last visible position equals the item count,
						// e.g. 20 items with last visible position 20. Any exception counts as not
						// at the end.
						if (mTempList.size() == view.getLastVisiblePosition())
							scrollEnd = true;
					}
					catch (Exception e)
					{
						scrollEnd = false;
					}

					// 标签：1 还有更多，2 正在加载，3 已全部加载
					int lvDataState = StringUtils.toInt(mLvTempPregnant.getTag());
					if (scrollEnd && lvDataState == 1)
					{
						// Marking the list as loading first stops later scroll events from
						// starting a second request for the same page. onFail turns 2 back into 1,
						// and codeStudyRequest sets 1 or 3.
						mLvTempPregnant.setTag(Integer.valueOf(2));
						// Example: page_no 2 of page_total 3 requests page 3. When page_no equals
						// page_total, only a toast is shown and the tag stays 2.
						if (pageInfo != null && pageInfo.getPage_total() > pageInfo.getPage_no())
						{
							requestGetMyTempPregnant(pageInfo.getPage_no() + 1);
						} else
						{

							Toast.makeText(mApplication, getString(R.string.ly_load_all),
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						// Any other idle scroll just closes the refresh header, stamping the
						// current time.
						mLvTempPregnant
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				mLvTempPregnant.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}

		});

		mLvTempPregnant
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
				{

					@Override
					public void onRefresh()
					{
						// A pull always reloads from page 1.
						initFrameListViewData();
					}
				});
	}

	private void clickTemp(int id)
	{
		// Only users of type 1 have a diary to open. Before opening it, local rows of types 2 to 9
		// for this user id and for this apply id are removed and the list is redrawn.
		if(mTempList.get(id).getUser_type()==1) {
			//从表中删除该条信息
			String  mate="2,3,4,5,6,7,8,9";
			UserSqlManager.getInstance().deleteUser_id(mate,
					mTempList.get(id).getUser_id(),null);
			String[] mates = new String[]{"2", "3", "4", "5", "6", "7", "8", "9"};
			UserSqlManager.getInstance().deleteByTypes(mTempList.get(id).getApply_id(),mates);
			mTempadapter.notifyDataSetChanged();

			Intent lIntent = new Intent(this, PregnantDiaryActivity.class);
			Bundle bundle = new Bundle();
			// Both the whole bean and the user id are passed as extras to PregnantDiaryActivity.
			bundle.putSerializable("UserChatBean", mTempList.get(id));
			lIntent.putExtras(bundle);
			lIntent.putExtra("user_id", mTempList.get(id).getUser_id());
			startActivity(lIntent);
		}else{
			CommonUtils.toastMsg(this, getString(R.string.ly_no_pregnant_info));
		}
	}

	private void initFrameListViewData(){
		// Clearing first means the emptiness check below always passes, so every call resets the
		// list and requests page 1. The queued message redraws the now-empty list.
		mTempList.clear();

		mHandler.sendEmptyMessage(0);
		if (mTempList.isEmpty()) {
			requestGetMyTempPregnant(1);
		}
	}

	private void requestGetMyTempPregnant(final int pageIndex){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String strUrl;
		boolean isCache;
		// Temporary mode sends no paging parameters and always passes isCache true. Study mode
		// asks for 20 rows of the given page and passes isCache true only for page 1.
		if (mIntFlag == 1) //临时
		{
			strUrl = "http://api.example/reply/getMyTempPregnant";
			isCache = true;
		} else
		{
			strUrl = "http://api.example/reply/getMyTopicPregnant";
			list.add(new BasicNameValuePair("page_size", "20"));
			list.add(new BasicNameValuePair("page_no", String.valueOf(pageIndex)));
			isCache = pageIndex > 1 ? false : true;
		}

		ApiClient.postHaveCache(isCache, this, strUrl, list, new NetWorkLisner(){

			@Override
			public void onStop()
			{}

			@Override
			public void onStart()
			{}

			@Override
			public void onResultSuccess(JsonElement responseData)
			{
			}

			// Responses are handled here, not in onResultSuccess, and nothing is parsed when no
			// data exists. The mode picks the parser, and pageIndex is passed on so study mode
			// knows whether to replace or append.
			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if(isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (!js.isJsonNull()) {
						if (mIntFlag == 1) //临时
						{
							codeTempRequest(gson, js);
						} else {
							codeStudyRequest(gson, js, pageIndex);
						}
					}
				}
			}

			@Override
			public void onFail()
			{
				// If a next-page load was in flight, return to state 1 so scrolling to the end can
				// retry.
				if (StringUtils.toInt(mLvTempPregnant.getTag()) == 2)
					mLvTempPregnant.setTag(1);
			}

			@Override
			public void onError(ErrorBean errorBean)
			{
				CommonUtils.toastMsg(TempPregnantActivity.this, errorBean.getError_info().toString());
			}
		});
	}

	/**
	 * The temporary-mode response is a bare JSON array of UserChatBean.
	 */
	private void codeTempRequest (Gson gson, JsonElement js){
		List<UserChatBean> lList = gson
				.fromJson(js,
						new TypeToken<List<UserChatBean>>()
						{
						}.getType());//解析数据

		String mate=String.valueOf(2)+","+String.valueOf(3)+","
				+String.valueOf(4)+","+String.valueOf(5)+","
				+String.valueOf(6)+","+String.valueOf(7)+","
				+String.valueOf(8)+","+String.valueOf(9);
		List <UserSQLBean> list = UserSqlManager.getInstance().findWithBean(mate);
		if(list!=null&&list.size()>0){
			// Each local row whose other_id matches no apply_id in the fresh list is deleted, with
			// one refresh broadcast sent per deleted row. For example, local other_ids 5 and 8
			// against server apply_ids 5 and 9 removes only 8.
			for(UserSQLBean userSQLBean:list){
				boolean getOne=false;
				for(int i=0;i<lList.size();i++){
					UserChatBean bean=lList.get(i);
					if(bean.getApply_id()==userSQLBean.getOther_id()){
						getOne=true;
						break;
					}
				}
				if(!getOne){
					// 该用户不属于自己了，清除本地数据库
					UserSqlManager.getInstance().deleteByTypes(userSQLBean.getOther_id(), new String[]{mate});
					Intent intent = new Intent("refresh");
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
		}
		// The whole list is replaced because this mode has no paging.
		mTempList.clear();
		mTempList.addAll(lList);
		mLvTempPregnant.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		mHandler.sendEmptyMessage(0);
		LYLog.i(TAG, mTempList.toString());
	}

	/**
	 * The study-mode response is an object holding pageinfo and list. If pageinfo is JSON null or
	 * list is absent or null, nothing changes and the tag keeps its value.
	 */
	private void codeStudyRequest (Gson gson, JsonElement js, int pageIndex){
		JsonObject l_JsonObject = js.getAsJsonObject();
		if (!l_JsonObject.isJsonNull()) {
			JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
			JsonElement l_eleList = l_JsonObject
					.get("list");
			if (!l_elePageinfo.isJsonNull() && l_eleList != null && !l_eleList.isJsonNull()) {
				pageInfo = gson.fromJson(l_elePageinfo,
						PageInfo.class);

				List<UserChatBean> lList = gson
						.fromJson(l_eleList,
								new TypeToken<List<UserChatBean>>() {
								}.getType());//解析数据
				String mate=String.valueOf(2)+","+String.valueOf(3)+","
						+String.valueOf(4)+","+String.valueOf(5)+","
						+String.valueOf(6)+","+String.valueOf(7)+","
						+String.valueOf(8)+","+String.valueOf(9);
				List <UserSQLBean> list = UserSqlManager.getInstance()
						.findWithBean(mate);
				if(list!=null&&list.size()>0){
					for(UserSQLBean userSQLBean:list){
						boolean getOne=false;
						for(int i=0;i<lList.size();i++){
							UserChatBean bean=lList.get(i);
							if(bean.getApply_id()==userSQLBean.getOther_id()){
								getOne=true;
								break;
							}
						}
						if(!getOne){
							// 该用户不属于自己了，清除本地数据库
							UserSqlManager.getInstance().deleteByTypes(userSQLBean.getOther_id(), new String[]{mate});
							Intent intent = new Intent("refresh");
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
						}
					}
				}
				// Page 1 replaces the list and later pages append, so a pull-refresh does not
				// duplicate rows.
				if (pageIndex == 1)
					mTempList.clear();
				mTempList.addAll(lList);

				// The tag is 1 when more pages remain and 3 after the last page, e.g. page_no 3 of
				// page_total 3 sets 3.
				if (pageInfo != null && pageInfo.getPage_total() > pageInfo.getPage_no()) {
					mLvTempPregnant.setTag(Integer.valueOf(1));
				} else {
					mLvTempPregnant.setTag(Integer.valueOf(3));
				}

				mLvTempPregnant.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Message 0 from any loader redraws the adapter on the main looper once the code currently
	 * running finishes.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mTempadapter.notifyDataSetChanged();
		};
	};
}
