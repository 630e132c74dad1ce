/*
 * Drives a tab with two patient lists, filled from the "private_doc_data" and "hole_pack_data"
 * arrays of a cached server response, plus three entry rows (new applications, temporary, study)
 * that carry count badges read from UserSqlManager. On each resume it requests the lists when the
 * user is logged in, then recomputes the badges. List data arrives through onReadCache, and
 * redraws go through mHandler messages. Tapping a patient passes its user id to
 * UserSqlManager.deleteUser_id, sends a local "refresh" broadcast and opens PregnantDiaryActivity
 * with that patient's bean.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.NewApplyActivity;
import com.norsaza.luckmomdoctor.activity.PregnantDiaryActivity;
import com.norsaza.luckmomdoctor.activity.TempPregnantActivity;
import com.norsaza.luckmomdoctor.adapter.TemporaryTalkItemAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainPregnantFragment extends AbstractFragment implements
        View.OnClickListener {
	
	/**
	 * Inflated once and kept for the fragment's lifetime, so later onCreateView calls reuse the
	 * same view tree and the same adapters.
	 */
	private View mVRoot;
	private RelativeLayout mLayNewApply, mLayTemporary;
	private ViewGroup mLayStudy;
	private MyMesureListView mLvAllLook, mLvPersonalDoctor;
	/**
	 * Backing lists for the two adapters, also read by the item click listeners by position; they
	 * are refilled in place, never reassigned.
	 */
	private List<UserChatBean> mListPersonal, mListALl;
	private TemporaryTalkItemAdapter mPersonAdapter, mAllAdapter;

	private ImageView mImgViewApplyCircle;
	
	private ViewGroup mLayTemporaryCircle;
	
	private ViewGroup mLayStudyCircle;
	private ImageView mImgViewTemporaryCircle;
	private ImageView mImgViewStudyCircle;
	private TextView mTxtViewTemporaryCircle;
	private TextView mTxtViewStudyCircle;

	/**
	 * Message codes for mHandler; each selects which adapter gets notifyDataSetChanged.
	 */
	private final int PERSON_VALUE = 1;
	private final int ALL_VALUE = 2;
	
	/**
	 * Topic count from the last cached response; 0 hides the study row, anything else shows it.
	 */
	private int intTopicCnt = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused root may still be attached to the previous container, and a View with a parent
		// cannot be added to another one, so it is detached before being returned.
		if (mVRoot != null) {
			ViewGroup parent = (ViewGroup) mVRoot.getParent();
			if (parent != null) {
				parent.removeView(mVRoot);
			}
		} else {
			mVRoot = inflater.inflate(R.layout.fragment_main_pregnant, null);
			initView();
		}
		return mVRoot;
	}
	
	@Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        
        if (outState != null) {  
            // Removing the support library's saved-fragments entry keeps that state out of the
            // saved bundle.
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);  
        }
    }


	private void initView() {
		mLayTemporaryCircle = (ViewGroup) mVRoot.findViewById(R.id.lay_temporary_circle);
		mImgViewTemporaryCircle = (ImageView) mVRoot.findViewById(R.id.iv_temporary_circle);
		mTxtViewTemporaryCircle = (TextView) mVRoot.findViewById(R.id.txt_temporary_circle);
		mLayStudyCircle = (ViewGroup) mVRoot.findViewById(R.id.lay_study_circle);
		mImgViewStudyCircle = (ImageView) mVRoot.findViewById(R.id.iv_study_circle);
		mTxtViewStudyCircle = (TextView) mVRoot.findViewById(R.id.txt_study_circle);
		mLayNewApply = (RelativeLayout) mVRoot
				.findViewById(R.id.relative_new_apply);
		mLayTemporary = (RelativeLayout) mVRoot
				.findViewById(R.id.relative_temporary);
		mLayStudy = (ViewGroup) mVRoot.findViewById(R.id.lay_participate_study);
		mLvAllLook = (MyMesureListView) mVRoot.findViewById(R.id.listview_all_look);
		mLvPersonalDoctor = (MyMesureListView) mVRoot.findViewById(R.id.listview_personal_doctor);
		
		
		mLayNewApply.setOnClickListener(this);
		mLayTemporary.setOnClickListener(this);
		mLayStudy.setOnClickListener(this);
		
		mImgViewApplyCircle = (ImageView) mVRoot.findViewById(R.id.iv_apply_circle);
		
		// Both adapters share the same constructor arguments and differ only in the list they
		// wrap.
		mListPersonal = new ArrayList<UserChatBean>();
		mListALl = new ArrayList<UserChatBean>();
		mPersonAdapter = new TemporaryTalkItemAdapter(getActivity(), mListPersonal, getActivity(),1);
		mAllAdapter = new TemporaryTalkItemAdapter(getActivity(), mListALl, getActivity(),1);
		mLvPersonalDoctor.setAdapter(mPersonAdapter);
		mLvAllLook.setAdapter(mAllAdapter);
		mLvPersonalDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The position indexes mListPersonal directly, so the list must match what the
				// adapter shows at tap time.
				UserChatBean bean = mListPersonal.get(arg2);

				// Builds the comma-joined id list "2,3,4,5,6,7,8,9", the same string initRedPoint
				// passes to UserSqlManager.
				String str = String.valueOf(2) + ","
						+ String.valueOf(3) + ","
						+ String.valueOf(4) + ","
						+ String.valueOf(5) + ","
						+ String.valueOf(6) + ","
						+ String.valueOf(7) + ","
						+ String.valueOf(8) + ","
						+ String.valueOf(9);
				// Runs before the broadcast below, so anything refreshing on "refresh" reads the
				// database after this call.
				UserSqlManager.getInstance().deleteUser_id(str, bean.getUser_id(), null);
				
				Intent intent = new Intent("refresh");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

				Intent lIntent = new Intent(getActivity(),
						PregnantDiaryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserChatBean", bean);
				lIntent.putExtras(bundle);
				startActivity(lIntent);
			}

		});
		// Same steps as the personal list listener, but indexing mListALl.
		mLvAllLook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UserChatBean bean = mListALl.get(arg2);
				
				String str = String.valueOf(2) + ","
						+ String.valueOf(3) + ","
						+ String.valueOf(4) + ","
						+ String.valueOf(5) + ","
						+ String.valueOf(6) + ","
						+ String.valueOf(7) + ","
						+ String.valueOf(8) + ","
						+ String.valueOf(9);
				UserSqlManager.getInstance().deleteUser_id(str, bean.getUser_id(), null);
				
				Intent intent = new Intent("refresh");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				
				Intent lIntent = new Intent(getActivity(),
						PregnantDiaryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserChatBean", bean);
				lIntent.putExtras(bundle);
				startActivity(lIntent);
			}

		});
	}

	/**
	 * Recomputes the three badges from UserSqlManager; it makes no network call, so it is cheap
	 * enough for onResume and reFresh.
	 */
	private void initRedPoint() {
		
		
		
		if (mImgViewApplyCircle != null) {
			// Shows the apply dot when findLook(11) returns true and hides it otherwise; no count
			// is shown.
			if (UserSqlManager.getInstance().findLook(11)) {
				mImgViewApplyCircle.setVisibility(View.VISIBLE);
			} else {
				mImgViewApplyCircle.setVisibility(View.GONE);
			}
		}
		
		// Same id list as in the click listeners; it is passed with type 1 for the temporary badge
		// and type 10 for the study badge.
		String str = String.valueOf(2) + ","
				+ String.valueOf(3) + ","
				+ String.valueOf(4) + ","
				+ String.valueOf(5) + ","
				+ String.valueOf(6) + ","
				+ String.valueOf(7) + ","
				+ String.valueOf(8) + ","
				+ String.valueOf(9);
		if (mLayTemporaryCircle != null) {
			if (UserSqlManager.getInstance().findLookOtherDataType(str,1)) {
				
				long dataCount = UserSqlManager.getInstance().getCount(str,1);
				// Two-digit counts get the wider oval drawable: 7 gives the circle and text "7",
				// 42 gives the oval and "42".
				if (dataCount >= 10) {
					mImgViewTemporaryCircle.setImageResource(R.drawable.dot_data_oval);
				} else {
					mImgViewTemporaryCircle.setImageResource(R.drawable.dot_data_circle);
				}
				
				// Counts of 100 or more are shown as "...": 150 gives the oval and "...".
				if (dataCount >= 100) {
					mTxtViewTemporaryCircle.setText("...");
				} else {
					mTxtViewTemporaryCircle.setText(String.valueOf((int)dataCount));
				}
				mLayTemporaryCircle.setVisibility(View.VISIBLE);
			} else {
				mLayTemporaryCircle.setVisibility(View.GONE);
			}
		}

		if (mLayStudyCircle != null) {
			if (UserSqlManager.getInstance().findLookOtherDataType(str,10)) {
				
				long dataCount = UserSqlManager.getInstance().getCount(str,10);
				if (dataCount >= 10) {
					mImgViewStudyCircle.setImageResource(R.drawable.dot_data_oval);
				} else {
					mImgViewStudyCircle.setImageResource(R.drawable.dot_data_circle);
				}
				
				if (dataCount >= 100) {
					mTxtViewStudyCircle.setText("...");
				} else {
					mTxtViewStudyCircle.setText(String.valueOf((int)dataCount));
				}
				
				mLayStudyCircle.setVisibility(View.VISIBLE);
			} else {
				mLayStudyCircle.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login no request is made, so both lists keep whatever they held before.
		if (LMApplication.getInstance().isLogin()) {
			requesMyPregnant();
		}

		// Runs on every resume whether or not the user is logged in.
		initRedPoint();
	}

	/**
	 * 读取我的孕妇列表（私人医生与全程套餐）
	 */
	private void requesMyPregnant() {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		// Only onError and onReadCache act; the success, start, stop and fail callbacks are empty,
		// so the lists change only through cached data.
		ApiClient.postHaveCache(true, getActivity(),
				"http://api.example/reply/getMyPregnant", lList, new NetWorkLisner() {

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
					public void onFail() {

					}

					@Override
					public void onError(ErrorBean errorBean) {
						// Shows the server's error_info text as a toast.
						CommonUtils.toastMsg(getActivity(), errorBean
								.getError_info().toString());
					}

					@Override
					public void onReadCache(String strCacheData,
							boolean isExistCache) {
						// When no cache exists nothing changes, and both lists and the study row
						// keep their previous state.
						if (isExistCache) {
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData,
									JsonElement.class);
							if (!js.isJsonNull()) {
								JsonObject jsonObject = js.getAsJsonObject();
								JsonElement lPersonalElement = jsonObject
										.get("private_doc_data");
								// hole_pack_data and topic_cnt are read only inside this branch,
								// so a null private_doc_data skips all later updates.
								if (!lPersonalElement.isJsonNull()) {

									List<UserChatBean> l_personalList = gson
											.fromJson(
													lPersonalElement,
													new TypeToken<List<UserChatBean>>() {
													}.getType());
									// Cleared and refilled in place, then the adapter is told to
									// redraw through mHandler.
									mListPersonal.clear();
									mListPersonal.addAll(l_personalList);
									mHandler.sendEmptyMessage(PERSON_VALUE);
									
									JsonElement lAllElement = jsonObject
											.get("hole_pack_data");
									if (!lAllElement.isJsonNull()) {

										List<UserChatBean> l_AllList = gson
												.fromJson(
														lAllElement,
														new TypeToken<List<UserChatBean>>() {
														}.getType());
										mListALl.clear();
										mListALl.addAll(l_AllList);
										mHandler.sendEmptyMessage(ALL_VALUE);
										
										// Reached only when both arrays are non-null; it sets the
										// study row's visibility directly on the calling thread.
										intTopicCnt = jsonObject.get("topic_cnt").getAsInt();
										if (intTopicCnt == 0) {
											mLayStudy.setVisibility(View.GONE);
										} else {
											mLayStudy.setVisibility(View.VISIBLE);
										}
									}
								}

							}

						}
					}
				});
	}

	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * adapter notifications are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PERSON_VALUE:
				// The null check covers messages that arrive before initView has created the
				// adapters.
				if (mPersonAdapter != null) {
					mPersonAdapter.notifyDataSetChanged();
				}
				break;
			case ALL_VALUE:
				if (mAllAdapter != null) {
					mAllAdapter.notifyDataSetChanged();
				}
				
				break;

			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relative_new_apply:// 最新
			Intent intent = new Intent(getActivity(), NewApplyActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_temporary:// 临时
			Intent intent1 = new Intent(getActivity(), TempPregnantActivity.class);
			// Both the temporary row and the study row open TempPregnantActivity, told apart only
			// by this "flag" extra: 1 here, 2 for study.
			intent1.putExtra("flag", 1);
			startActivity(intent1);
			break;
		case R.id.lay_participate_study:// 学习
			Intent intent12 = new Intent(getActivity(), TempPregnantActivity.class);
			intent12.putExtra("flag", 2);
			startActivity(intent12);
			break;
		}
	}
	
	/**
	 * Repaints only the badges and leaves both patient lists unchanged.
	 */
	@Override
	public void reFresh() {
		initRedPoint();
	}

}
