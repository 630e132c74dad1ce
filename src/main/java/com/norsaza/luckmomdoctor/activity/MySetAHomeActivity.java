/*
 * Service hub for a doctor. Every onResume re-reads the login info and requests the service list.
 * The list reaches the screen only through onReadCache, which replaces mListMySetHome and writes
 * the two price labels. Clicks branch on login and doctor status: a guest goes to
 * RegisterActivity, status 0 or 3 to CheckBaseActivity, and 1 to CheckResultActivity. Status 2
 * opens the matching service or the doctor detail. A null bean or any other status does nothing.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MySetAHomeBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 安家服务页面
 *
 */
public class MySetAHomeActivity extends BaseActivity {

	/**
	 * Both type codes are matched against each bean's consult_type when a service row is tapped.
	 */
	private static final int PERSONAL_SERVICE_TYPE = 2;  //私人医生
	private static final int ALL_SERVICE_TYPE = 3;  //全程陪护
	@ViewInject(R.id.my_setahome_personal_tv) 
	private TextView mTxtPersonalPrice; //私人服务价格
	@ViewInject(R.id.my_setahome_all_tv)
	private TextView mTxtAllLookPrice; //全程陪护价格
	/**
	 * Empty until onReadCache fills it, so a status-2 tap on a service row before data arrives
	 * opens nothing.
	 */
	private List<MySetAHomeBean> mListMySetHome; 
	private DoctorBean mDocBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setahome);
		createTitle();
		ViewUtils.inject(this);
		// Created once; the callback clears and refills this same list instead of replacing it.
		mListMySetHome = new ArrayList<MySetAHomeBean>();
		mDocBean = LMApplication.getInstance().getLoginInfo();
	}
	
	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.setahome);
		initTitleView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the status branches in onClick use the current login info
		// after returning from other screens.
		mDocBean = LMApplication.getInstance().getLoginInfo();
		requestGetMyService();
	}
	
	
	@OnClick({R.id.relative_personal_doctor,R.id.relative_all_look,R.id.relative_overview})
	private void onClick(View  v){
		switch (v.getId()) {
		case R.id.relative_personal_doctor://私人医生
			if (LMApplication.getInstance().isLogin()){
				// Status dispatch used by all three rows: 0 and 3 open CheckBaseActivity, 1 opens
				// CheckResultActivity, 2 opens the real target.
				if (mDocBean!=null&&mDocBean.getStatus()==0){//显示认证信息
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==1){//显示审核结果页
					Intent checkIntent = new Intent(this,CheckResultActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==2){//显示服务
					// Scans for the first bean whose consult_type is 2 and stops there; if none is
					// found the tap does nothing.
					for(int i = 0;i <  mListMySetHome.size();i++){
						MySetAHomeBean bean = mListMySetHome.get(i);
						if(PERSONAL_SERVICE_TYPE == bean.getConsult_type()){
							Intent lIntent = new Intent(this,MyShowServiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bean",bean);
							// MyShowServiceActivity forwards "from" to MyServiceInfoActivity,
							// which uses it to pick the note text.
							bundle.putString("from", "personal_doctor");
							lIntent.putExtras(bundle);
							startActivity(lIntent);
							break;
						}
				     }	
				}else if(mDocBean!=null&&mDocBean.getStatus()==3){
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}
			}else{
				// isLogin is false: registration is shown whatever mDocBean holds.
				Intent registerIntent = new Intent(this,RegisterActivity.class);
				startActivity(registerIntent);
			}
			
			break;
		case R.id.relative_all_look://全程陪护
			if (LMApplication.getInstance().isLogin()){
				if (mDocBean!=null&&mDocBean.getStatus()==0){//显示认证信息
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==1){//显示审核结果页
					Intent checkIntent = new Intent(this,CheckResultActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==2){//显示服务
					for(int i = 0;i <  mListMySetHome.size();i++){
						MySetAHomeBean bean = mListMySetHome.get(i);
						if(ALL_SERVICE_TYPE == bean.getConsult_type()){
							Intent lIntent = new Intent(this,MyShowServiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from", "all_look");
							bundle.putSerializable("bean",bean);
							lIntent.putExtras(bundle);
							startActivity(lIntent);
							break;
						}
				     }	
				}else if(mDocBean!=null&&mDocBean.getStatus()==3){
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}
			}else{
				Intent registerIntent = new Intent(this,RegisterActivity.class);
				startActivity(registerIntent);
			}	
			
			break;
		case R.id.relative_overview:
			if (LMApplication.getInstance().isLogin()){
				if (mDocBean!=null&&mDocBean.getStatus()==0){//显示认证信息
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==1){//显示审核结果页
					Intent checkIntent = new Intent(this,CheckResultActivity.class);
					startActivity(checkIntent);
				}else if (mDocBean!=null&&mDocBean.getStatus()==2){//显示医生详情
					Intent lIntent = new Intent(this,ConsultDoctorDetailActivity.class);
					// Only the overview row uses doctor_id; it opens the public doctor detail
					// instead of a service.
					lIntent.putExtra("doctor_id", mDocBean.getDoctor_id());
					startActivity(lIntent);							
				}else if(mDocBean!=null&&mDocBean.getStatus()==3){
					Intent checkIntent = new Intent(this,CheckBaseActivity.class);
					startActivity(checkIntent);
				}
			}else{
				Intent registerIntent = new Intent(this,RegisterActivity.class);
				startActivity(registerIntent);
			}	
			break;
		}
	}
	
	
	 /**
	 * 请求我的服务
	 */
	private void requestGetMyService(){
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		// Posts with no parameters and the cache flag true; onResultSuccess is empty, so the
		// screen changes only when onReadCache runs.
		ApiClient.postHaveCache(true, this, "http://api.example/doctor/getMyservice", lList, new NetWorkLisner() {
			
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
				// When no cache exists the list and labels keep their previous values.
				if (isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (!js.isJsonNull()) {
						List<MySetAHomeBean> listSetHomeBean = gson.fromJson(js, new TypeToken<List<MySetAHomeBean>>() {
						}.getType());
						 // Cleared before addAll so repeated resumes do not stack duplicate
						 // entries.
						 mListMySetHome.clear();
						 if (listSetHomeBean  != null){
							 mListMySetHome.addAll(listSetHomeBean);
						 }	
						 // Labels are filled by position, not by consult_type: entry 0 goes to the
						 // personal label and entry 1 to the whole-course label. Provide 0 shows
						 // the not-set text; otherwise e.g. week_price 200 gives the currency
						 // symbol, moneyFromStr("200"), "/" and the week string.
						 if (listSetHomeBean != null && listSetHomeBean.size() > 0){
								if (listSetHomeBean.get(0).getProvide() == 0){
									mTxtPersonalPrice.setText(R.string.ly_not_setting);
								}else{
									mTxtPersonalPrice.setText(getString(R.string.ly_rmb_symbol)+StringUtils.moneyFromStr(String.valueOf(listSetHomeBean.get(0).getWeek_price()))+"/"+getString(R.string.ly_week));
								}
								// With a single entry the whole-course label keeps its earlier
								// text.
								if (listSetHomeBean.size() > 1){
									if (listSetHomeBean.get(1).getProvide() == 0){
										mTxtAllLookPrice.setText(R.string.ly_not_setting);
									}else{
										mTxtAllLookPrice.setText(getString(R.string.ly_rmb_symbol)+StringUtils.moneyFromStr(String.valueOf(listSetHomeBean.get(1).getWeek_price()))+"/"+getString(R.string.ly_week));
									}
								}
			            }
					}
				}

			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
	                 
			}
		});
	}

}
