/*
 * Shows the doctor's account screen: it displays the balance and sends taps on four rows to other
 * screens depending on login and qualification status. onCreate inflates the layout, builds the
 * title and injects the annotated views before anything touches them. onResume refreshes the login
 * info held in mDocBean and requests the account data each time the screen returns. The balance
 * text is set only from that request's cache callback, which parses the cached JSON into mBean,
 * while click handling reads mDocBean.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyAccountBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 *  项目名称：LuckMomDoctor  
 *  功能概要：我的账户界面
 */
public class MyAccountActivity extends BaseActivity {
	@ViewInject(R.id.relative_yue)
	private RelativeLayout mLayBalance;

	@ViewInject(R.id.relative_service_income)
	private RelativeLayout mLayServiceWithdraw;

	@ViewInject(R.id.myaccount_relative_bind_card)
	private RelativeLayout mLayBindCard;

	@ViewInject(R.id.relative_withdraw_history)
	private RelativeLayout mLayWithdrawHistory;

	@ViewInject(R.id.tv_yue_price)
	private TextView mTxtBalanceValue;

	private MyAccountBean mBean;

	private DoctorBean mDocBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myacount);
		createTitle();
		// Injection must follow setContentView so the @ViewInject fields are found in the inflated
		// layout; until this call they are null.
		ViewUtils.inject(this);

		// Starts as an empty bean so mBean is non-null before the cache callback replaces it.
		mBean = new MyAccountBean();
		// Read here and again on every resume, so the click routing below uses the current login
		// info.
		mDocBean = LMApplication.getInstance().getLoginInfo();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.my_account);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDocBean = LMApplication.getInstance().getLoginInfo();

		// 请求我的账户信息
		requestGetMyAccountInfo();

	}

	/**
	 * All four rows pass the same gate. Not logged in opens RegisterActivity, status 0 or 3 opens
	 * CheckBaseActivity, and status 1 opens CheckResultActivity. Only status 2 reaches the per-row
	 * switch. A null mDocBean or any other status while logged in does nothing.
	 */
	@OnClick({ R.id.relative_yue, R.id.myaccount_relative_bind_card,
			R.id.relative_withdraw_history, R.id.relative_service_income })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.relative_yue:
		case R.id.myaccount_relative_bind_card:
		case R.id.relative_withdraw_history:
		case R.id.relative_service_income:
			if (LMApplication.getInstance().isLogin()) {

				// 该用户未验证资质
				if (mDocBean != null && mDocBean.getStatus() == 0) {
					Intent checkIntent = new Intent(this,
							CheckBaseActivity.class);
					startActivity(checkIntent);
				}

				// 该用户还未通过审核
				else if (mDocBean != null && mDocBean.getStatus() == 1) {
					Intent checkIntent = new Intent(this,
							CheckResultActivity.class);
					startActivity(checkIntent);
				}

				// 该用户已通过认证
				else if (mDocBean != null && mDocBean.getStatus() == 2) {

					// The row id is switched on a second time so each row opens its own screen,
					// e.g. the balance row opens the money details list.
					switch (v.getId()) {

					// 资金明细
					case R.id.relative_yue:
						Intent intent = new Intent(this,
								MyAccountMoneyDetailsActivity.class);
						startActivity(intent);
						break;

					// 绑定银行卡
					case R.id.myaccount_relative_bind_card:
						Intent bankIntent = new Intent(this,
								BindCardActivity.class);
						startActivity(bankIntent);
						break;

					// 提现记录
					case R.id.relative_withdraw_history:
						Intent lintent = new Intent(this,
								MyAccountWithdrawHistoryActivity.class);
						startActivity(lintent);
						break;

					// 提现
					case R.id.relative_service_income:
						Intent withdrawIntent = new Intent(this,
								MyAccountServiceIncomeActivity.class);
						startActivity(withdrawIntent);
						break;
					}

				}
				// 该用户认证失败
				else if (mDocBean != null && mDocBean.getStatus() == 3) {
					Intent checkIntent = new Intent(this,
							CheckBaseActivity.class);
					startActivity(checkIntent);
				}

			} else {
				Intent registerIntent = new Intent(this, RegisterActivity.class);
				startActivity(registerIntent);
			}

			break;
		}
	}

	/**
	 * 获取我的账户信息
	 * */
	private void requestGetMyAccountInfo() {
		List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();

		// The request body is empty; the result reaches the screen through onReadCache below, the
		// only callback here that writes to a view.
		ApiClient.postHaveCache(true, this, "http://api.example/account/getMyAccountInfo",
				listNameValue, new NetWorkLisner() {

					// 读取缓存
					@Override
					public void onReadCache(String strCacheData,
							boolean isExistCache) {
						// With no cached data nothing is drawn, so the balance keeps whatever it
						// showed before.
						if (isExistCache) {
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData,
									JsonElement.class);

							// A JSON null payload leaves mBean untouched, so the last parsed
							// account stays in place.
							if (!js.isJsonNull()) {
								mBean = gson.fromJson(js, MyAccountBean.class);
								
								if(mBean!=null){
									mTxtBalanceValue.setText(StringUtils
											.moneyFromStr(mBean.getFree_money()));
								}
							}
						}
					}

					@Override
					public void onStart() {
						// showLoad and hideLoad bracket the request so the loading indicator shows
						// only while it runs.
						showLoad();
					}

					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onError(ErrorBean errorBean) {
						// The server's error_info is shown as a toast and the screen is left as it
						// was.
						CommonUtils.toastMsg(MyAccountActivity.this,
								errorBean.getError_info().toString());
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
					}

					@Override
					public void onFail() {
					}

				});
	}

}
