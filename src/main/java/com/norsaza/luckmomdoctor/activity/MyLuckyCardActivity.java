/*
 * Lets a signed-in doctor create a single lucky card of one service type, or open the card
 * explanation and the list of issued cards. onCreate reads the login info and today's date once,
 * and both feed every later request. Tapping either create row calls requestCreateCoupon with a
 * type code. On a non-null JSON response it parses a LuckyCardBean and opens QrCodeActivity with
 * the bean and that code. The shared loading indicator is shown from the request's onStart until
 * its onStop.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyLuckyCardActivity extends BaseActivity {

	/**
	 * Read once in onCreate; when it is null the create request is sent without the name
	 * parameter.
	 */
	private DoctorBean mDocBean;
	private LuckyCardBean mLuckyCardBean;
	/**
	 * Captured once in onCreate and not refreshed, so every card created from this screen sends
	 * the date on which it was opened.
	 */
	private String currentDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myluckycard);
		createTitle();
		// Injection runs after setContentView so the @OnClick handler below can bind to views of
		// the inflated layout.
		ViewUtils.inject(this);
		
		mDocBean = LMApplication.getInstance().getLoginInfo();
		
		currentDate = StringUtils.currentDate1();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.lucky_card);
		initTitleView();
	}
	
	@OnClick({R.id.myluckycard_txt_explain,R.id.myluckycard_relative_sendprivate,R.id.myluckycard_relative_sendfull,R.id.myluckycard_relative_look_sendcard})
	private void onclick(View  view){
		Intent l_intent = null;
		switch (view.getId()) {
		case R.id.myluckycard_txt_explain://卡券说明
			l_intent = new Intent(this, MyLuckyCardExplainActivity.class);
			startActivity(l_intent);
			break;
			
		case R.id.myluckycard_relative_sendprivate://产生私人医生卡券
			// Type codes follow the parameter note below: 2 creates a private-doctor card and 3 a
			// whole-course card.
			requestCreateCoupon(2);
			break;
			
		case R.id.myluckycard_relative_sendfull://产生全程陪伴卡券
			requestCreateCoupon(3);
			break;
			
		case R.id.myluckycard_relative_look_sendcard://查看已发放卡券
			// Opens MyLuckCardActivity, a different class from this one, with expired set to 0.
			l_intent = new Intent(this, MyLuckCardActivity.class);
			l_intent.putExtra("expired", 0);
			startActivity(l_intent);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 医生产生咨询幸运卡接口
	 * @param consultType 服务类型(私人医生=2全程陪护=3)
	 */
	private void requestCreateCoupon(final int consultType){
		// Each request asks for exactly one card (capacity_count 1), valid for 30 days, with
		// expired_date set to the onCreate date; e.g. the private-doctor row sends consult_type=2,
		// capacity_count=1, effect_days=30.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (mDocBean != null)
			list.add(new BasicNameValuePair("name", mDocBean.getReal_name()));
		list.add(new BasicNameValuePair("consult_type", String.valueOf(consultType)));
		list.add(new BasicNameValuePair("capacity_count", String.valueOf(1)));
		list.add(new BasicNameValuePair("effect_days", String.valueOf(30)));
		list.add(new BasicNameValuePair("expired_date", currentDate));
		ApiClient.postNormal(this, "http://api.example/Doctor/createcouponproducer", list, new NetWorkLisner() {
			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(MyLuckyCardActivity.this, errorBean.getError_info().toString());
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				// A JSON null response opens no screen and shows no message.
				if (!responseData.isJsonNull()) {
					Gson gson = new Gson();
					mLuckyCardBean = gson.fromJson(responseData, LuckyCardBean.class);
					Intent intent = new Intent(MyLuckyCardActivity.this,QrCodeActivity.class);
					Bundle bundle = new Bundle();
					// If Gson yields null, QrCodeActivity still opens with only the type extra.
					if(mLuckyCardBean!=null)
						bundle.putSerializable("bean", mLuckyCardBean);
					bundle.putInt("type", consultType);
					intent.putExtras(bundle);
					MyLuckyCardActivity.this.startActivity(intent);
				}
			}

			@Override
			public void onFail() {
				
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

}
