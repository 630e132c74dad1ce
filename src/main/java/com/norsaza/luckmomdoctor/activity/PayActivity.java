/*
 * Pays for a consultation with the balance or Alipay. onCreate fills the screen from the
 * QuickQuestionPayBean extra. A tap on either pay row confirms payment for the bean's existing
 * apply_id, or first creates the order, stores the returned apply_id in the bean and then
 * confirms. Both steps adjust the application-wide mIntHaveToPay counter and send a local
 * "refresh" broadcast so other screens can update.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.QuickQuestionPayBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付界面：快速提问（quick=true，订单尚未创建）或问诊订单中的待付款订单（no_pay=true，已有 apply_id）。
 * 选择支付方式后先创建订单（如需要），再向服务器确认支付结果；已支付则返回 101 并关闭。
 */
public class PayActivity extends BaseActivity {
	/** 支付方式：2 余额, 4 支付宝 */
	private static final String PAY_TYPE_BALANCE = "2";
	private static final String PAY_TYPE_ALIPAY = "4";
	/**
	 * Result code handed back to the caller only after the server reports the order paid.
	 */
	private static final int RESULT_PAID = 101;

	@ViewInject(R.id.service_name)
	private TextView mTxtServiceName;// 服务名称
	@ViewInject(R.id.tv_service_desc)
	private TextView mTxtServiceDesc;// 问题内容
	@ViewInject(R.id.tv_real_price)
	private TextView mTxtRealPrice;// 实付金额

	private QuickQuestionPayBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		createTitle();
		ViewUtils.inject(this);
		// The rest of the screen reads this bean directly, so the caller must supply
		// "CurrentBean".
		mBean = (QuickQuestionPayBean) getIntent().getSerializableExtra("CurrentBean");
		boolean lBlnQuick = getIntent().getBooleanExtra("quick", false);
		// The "quick" extra only picks the service-name text; whether an order gets created
		// depends on the bean's apply_id, not on this flag.
		mTxtServiceName.setText(lBlnQuick ? R.string.consult_pay_quick : R.string.consult_record);
		mTxtServiceDesc.setText(mBean.getContent());
		mTxtRealPrice.setText(StringUtils.moneyFromDouble(mBean.getPrice()));
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.pay);
		initTitleView();
	}

	@OnClick({ R.id.relative_paybao_pay, R.id.relative_yue_pay })
	private void onClick(View view) {
		// Any click not on relative_yue_pay is treated as Alipay.
		String lStrPayType = view.getId() == R.id.relative_yue_pay ? PAY_TYPE_BALANCE : PAY_TYPE_ALIPAY;
		// An apply_id above zero means the order already exists; zero or less means it must be
		// created first.
		if (mBean.getApply_id() > 0) {
			requestPayResult(lStrPayType);
		} else {
			requestCreateQuestion(lStrPayType);
		}
	}

	/**
	 * 提问：创建待付款订单 /ask/createquestion
	 */
	private void requestCreateQuestion(final String pPayType) {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		lList.add(new BasicNameValuePair("content", mBean.getContent()));
		lList.add(new BasicNameValuePair("img_file_ids", mBean.getImg_file_ids()));
		lList.add(new BasicNameValuePair("price", String.valueOf(mBean.getPrice())));
		// 筛选条件以其参数名提交，例如 expect_doctor_id=12
		if (!StringUtils.isEmpty(mBean.getCurrent_parmas())) {
			lList.add(new BasicNameValuePair(mBean.getCurrent_parmas(), mBean.getCurrent_parmas_value()));
		}
		ApiClient.postNormal(this, "http://api.example/ask/createquestion", lList, new NetWorkLisner() {
			@Override
			public void onStart() {
				showLoad();
			}

			@Override
			public void onStop() {
				hideLoad();
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				// Because the new apply_id is stored in the bean, a later click skips creation and
				// only re-confirms payment.
				mBean.setApply_id(responseData.getAsJsonObject().get("apply_id").getAsInt());
				// 新的待付款订单
				LMApplication.getInstance().mIntHaveToPay++;
				LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(new Intent("refresh"));
				// Confirmation is chained here so it always uses the apply_id just returned.
				requestPayResult(pPayType);
			}

			@Override
			public void onFail() {
			}
		});
	}

	/**
	 * 确认支付结果 /pay/gettopayinfo：pay_status 1 已支付，0 未支付
	 */
	private void requestPayResult(String pPayType) {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		lList.add(new BasicNameValuePair("apply_id", String.valueOf(mBean.getApply_id())));
		lList.add(new BasicNameValuePair("pay_type", pPayType));
		// The toast shows before the request; onStart and onStop are empty, so no loading view
		// appears during confirmation.
		CommonUtils.toastMsg(this, getString(R.string.ly_pay_confirming));
		ApiClient.postNormal(this, "http://api.example/pay/gettopayinfo", lList, new NetWorkLisner() {
			@Override
			public void onStart() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onResultSuccess(JsonElement responseData) {
				JsonObject lObject = responseData.getAsJsonObject();
				if (lObject.get("pay_status").getAsInt() == 1) {
					CommonUtils.toastMsg(PayActivity.this, getString(R.string.ly_payment_success));
					// Guarded so the counter never drops below zero when it is already 0.
					if (LMApplication.getInstance().mIntHaveToPay > 0) {
						LMApplication.getInstance().mIntHaveToPay--;
					}
					LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(new Intent("refresh"));
					// 101 tells the caller that payment succeeded; any other pay_status leaves the
					// screen open for another attempt.
					setResult(RESULT_PAID);
					finish();
				} else {
					CommonUtils.toastMsg(PayActivity.this, getString(R.string.ly_payment_failed));
				}
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(PayActivity.this, errorBean.getError_info());
			}

			@Override
			public void onFail() {
			}
		});
	}
}
