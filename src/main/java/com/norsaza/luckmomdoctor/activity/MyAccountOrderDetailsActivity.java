/*
 * Shows one account record in detail. It takes the record passed in the intent extras under
 * "bean", requests its detail by log_id and fills the screen from the cached response. The summary
 * block decides whether the record appears as income or expense, its colour and the signed amount
 * at the bottom. Each detail_list entry becomes one inflated row inside mLayDetail. onCreate
 * injects the views before initView, since the response handler writes to them.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MyAccountOrderDetailsBean;
import com.norsaza.luckmomdoctor.bean.MyAccountlMonthDataBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountOrderDetailsActivity extends BaseActivity {

	@ViewInject(R.id.linear_detail)
	private LinearLayout mLayDetail;

	@ViewInject(R.id.txt_bottom_textcontent)
	private TextView mTxtExpenseOrIncomeTitle;

	@ViewInject(R.id.txt_bottom_textnumber)
	private TextView mTxtExpenseOrIncomeValue;

	private MyAccountlMonthDataBean mMonthDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_orderdetails);
		createTitle();
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.mingxiDetail);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		// The extras must hold a serializable under "bean"; a null bean sends the request without
		// log_id.
		mMonthDataBean = (MyAccountlMonthDataBean) getIntent().getExtras()
				.getSerializable("bean");

		requestGetLogDetail();
	}

	private void requestGetLogDetail() {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		if (mMonthDataBean != null) {
			lList.add(new BasicNameValuePair("log_id", String
					.valueOf(mMonthDataBean.getLog_id())));
		}
		ApiClient.postHaveCache(true, this, "http://api.example/account/getlogdetail31", lList,
				new NetWorkLisner() {
					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onStop() {
						hideLoad();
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

								JsonObject object = js.getAsJsonObject();
								if (!js.isJsonNull()) {

									// The response must hold summary, flow_type and detail_list at
									// its top level, and the screen is filled only when summary
									// and detail_list are both present.
									JsonElement element = object.get("summary");

									int flow_type = object.get("flow_type")
											.getAsInt();

									JsonElement element2 = object
											.get("detail_list");

									if (!element.isJsonNull()
											&& !element2.isJsonNull()) {
										// Old rows are removed first, so a repeated callback
										// replaces the rows rather than extending them.
										if (mLayDetail != null) {
											mLayDetail.removeAllViews();
										}

										List<MyAccountOrderDetailsBean> lListBean = gson
												.fromJson(
														element2,
														new TypeToken<List<MyAccountOrderDetailsBean>>() {
														}.getType());

										MyAccountOrderDetailsBean lBean = gson
												.fromJson(
														element,
														MyAccountOrderDetailsBean.class);

										// 根据money判断是收入还是支出（如果money大于零，则是收入，颜色为pear)
										if (lBean != null) {
											// A positive money is income in pear_blue, shown as
											// the currency symbol plus moneyFromStr of the raw
											// string, e.g. "12.5" becomes the symbol followed by
											// the formatted 12.5.
											if (Float.parseFloat(lBean
													.getMoney()) > 0) {
												mTxtExpenseOrIncomeTitle
														.setText(R.string.ly_income);
												mTxtExpenseOrIncomeValue
														.setTextColor(mApplication
																.getResources()
																.getColor(
																		R.color.pear_blue));

												mTxtExpenseOrIncomeValue
														.setText(getString(R.string.ly_rmb_symbol)
																+ StringUtils
																		.moneyFromStr(lBean
																				.getMoney()));

											}
											// (money小于零，则是支出，颜色为pink)
											else if (Float.parseFloat(lBean
													.getMoney()) < 0) {
												mTxtExpenseOrIncomeTitle
														.setText(R.string.ly_expenditure);
												mTxtExpenseOrIncomeValue
														.setTextColor(mApplication
																.getResources()
																.getColor(
																		R.color.pink));
												// For expenses the sign is rebuilt by hand. The
												// absolute value is formatted and a leading "-" is
												// prefixed, e.g. "-12.5" is parsed, turned into
												// 12.5, formatted and shown as "-", the symbol, then
												// that text.
												mTxtExpenseOrIncomeValue
														.setText("-"
																+ getString(R.string.ly_rmb_symbol)
																+ StringUtils
																		.moneyFromDouble(Double
																				.valueOf(Math.abs(Double
																						.parseDouble(lBean
																								.getMoney())))));
											}
											// 如果money为零，根据flow_type判断，如果flow_type为1，则是收入.颜色为pear,否则是支出，颜色为pink.
											else {
												// A zero amount carries no sign, so flow_type
												// decides: 1 is income, and any other value is
												// expense, which then shows "-" with the formatted
												// zero.
												if (flow_type == 1) {
													mTxtExpenseOrIncomeTitle
															.setText(R.string.ly_income);
													mTxtExpenseOrIncomeValue
															.setTextColor(mApplication
																	.getResources()
																	.getColor(
																			R.color.pear_blue));
													mTxtExpenseOrIncomeValue
															.setText(getString(R.string.ly_rmb_symbol)
																	+ StringUtils
																			.moneyFromStr(lBean
																					.getMoney()));
												} else {
													mTxtExpenseOrIncomeTitle
															.setText(R.string.ly_expenditure);
													mTxtExpenseOrIncomeValue
															.setTextColor(mApplication
																	.getResources()
																	.getColor(
																			R.color.pink));
													mTxtExpenseOrIncomeValue
															.setText("-"
																	+ getString(R.string.ly_rmb_symbol)
																	+ StringUtils
																			.moneyFromDouble(Double
																					.valueOf(Math.abs(Double
																							.parseDouble(lBean
																									.getMoney())))));
												}
											}
										}

										// The inflater comes from the application context; rows
										// are inflated without a parent and attached one at a time
										// by addView.
										LayoutInflater inflater = LayoutInflater
												.from(mApplication);
										for (int i = 0; i < lListBean.size(); i++) {
											View view = inflater.inflate(
													R.layout.layout_account_orderdetails,
													null);
											TextView title = (TextView) view
													.findViewById(R.id.txt_title);
											TextView moneY = (TextView) view
													.findViewById(R.id.txt_money);

											TextView prevalue = (TextView) view
													.findViewById(R.id.txt_pre_value);

											title.setText(lListBean.get(i)
													.getKey());

											// With a pre_value the row shows it in brackets and
											// the value exactly as sent. Without one the bracket
											// text is cleared and the value is formatted as an
											// amount through moneyFromStr.
											if (!StringUtils
													.isEmpty(lListBean.get(i)
															.getPre_value())) {

												prevalue.setText("("
														+ lListBean.get(i)
																.getPre_value()
														+ ")");
												moneY.setText(lListBean.get(i)
														.getValue());
											} else {

												prevalue.setText("");
												moneY.setText(StringUtils
														.moneyFromStr(lListBean
																.get(i)
																.getValue()));
											}

											mLayDetail.addView(view);
										}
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
					}

					@Override
					public void onError(ErrorBean errorBean) {
						// Only a toast is shown on error, and the detail area keeps what it had.
						CommonUtils.toastMsg(
								MyAccountOrderDetailsActivity.this, errorBean
										.getError_info().toString());
					}
				});
	}

}
