/*
 * Withdrawal screen. On create it requests the available balance and the bound bank card. Tapping
 * the card row opens the card setting screen with the current card and takes the edited card back.
 * Tapping withdraw posts the entered amount and shows the new balance from the reply. mBean starts
 * as an empty card, and each server reply or returned result replaces it; the withdraw check reads
 * it.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyAccountBean;
import com.norsaza.luckmomdoctor.bean.MyBankCardInfoBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提现：可提现余额、提现银行卡（点击进入 MyAccountWithDrawBankCardSettingActivity 设置），输入金额申请提现
 */
public class myAccountWithdrawActivity extends BaseActivity {

	@ViewInject(R.id.txt_available_money)
	private TextView txt_available_money;
	@ViewInject(R.id.relative_bankcard)
	private RelativeLayout relative_bankcard;
	@ViewInject(R.id.txt_bankcard)
	private TextView txt_bankcard;
	@ViewInject(R.id.edttxt_withdraw_money)
	private EditText edttxt_withdraw_money;
	@ViewInject(R.id.btn_withdraw)
	private TextView btn_withdraw;

	/**
	 * Request code that matches the card screen's result in onActivityResult.
	 */
	private static final int BANKCARD_FLAG = 1;

	private MyBankCardInfoBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_withdraw);
		ViewUtils.inject(this);
		// Starts as an empty card so the handlers have a bean before getbankinfo replies. An empty
		// card number makes withdraw refuse.
		mBean = new MyBankCardInfoBean();
		requestGetMyAccountInfo();
		requestGetBankInfo();
	}

	@OnClick({ R.id.relative_bankcard, R.id.btn_withdraw })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.relative_bankcard:
			Intent l_Intent = new Intent(this, MyAccountWithDrawBankCardSettingActivity.class);
			Bundle l_Bundle = new Bundle();
			// The current card goes out under the key "bean", and the result is read back under
			// the same key.
			l_Bundle.putSerializable("bean", mBean);
			l_Intent.putExtras(l_Bundle);
			startActivityForResult(l_Intent, BANKCARD_FLAG);
			break;
		case R.id.btn_withdraw:
			requestApplyCash();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the card screen replaces the card. Going back without a result keeps
		// the old one.
		if (requestCode == BANKCARD_FLAG && resultCode == RESULT_OK) {
			mBean = (MyBankCardInfoBean) data.getExtras().getSerializable("bean");
			showBankCard();
		}
	}

	/** 银行卡：开户行（尾号后四位）开户人；未设置时提示去设置 */
	private void showBankCard() {
		String lStrNo = mBean.getBank_card_no();
		if (StringUtils.isEmpty(lStrNo)) {
			txt_bankcard.setText(R.string.oldmy_withdraw_no_card);
		} else {
			// For example, "6222020012345678" has length 16, so substring(12) gives "5678". A
			// number shorter than four digits, such as "123", is shown whole because of max(0,
			// ...).
			txt_bankcard.setText(mBean.getBank_special_name() + "（尾号" + lStrNo.substring(Math.max(0, lStrNo.length() - 4))
					+ "）" + mBean.getAccount_name());
		}
	}

	/** 可提现余额 */
	private void requestGetMyAccountInfo() {
		// Sent with no parameters and without a progress dialog, unlike the other two requests.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post("http://api.example/account/getMyAccountInfo", list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				MyAccountBean lBean = new Gson().fromJson(bizdata, MyAccountBean.class);
				txt_available_money.setText("￥" + lBean.getFree_money());
			}
		});
	}

	/** 已绑定的银行卡，没有时结果为空对象 */
	private void requestGetBankInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post("http://api.example/Account/getbankinfo", list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// The reply replaces the whole bean. A reply with no card number shows the no-card
				// prompt.
				mBean = new Gson().fromJson(bizdata, MyBankCardInfoBean.class);
				showBankCard();
			}
		});
	}

	/** 申请提现：先设置银行卡，金额不能为空 */
	private void requestApplyCash() {
		// The card is checked before the amount. With no card and an empty amount, only the
		// no-card message is shown. The amount is sent as the trimmed text, with no numeric check
		// here.
		String lStrMoney = edttxt_withdraw_money.getText().toString().trim();
		if (StringUtils.isEmpty(mBean.getBank_card_no())) {
			UIHelper.toastMsg(application, getString(R.string.oldmy_withdraw_no_card));
			return;
		}
		if (lStrMoney.length() == 0) {
			UIHelper.toastMsg(application, "请输入提现金额");
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("apply_money", lStrMoney));
		ApiClient.post("http://api.example/account/applycash", list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// The reply is read as an account bean. Its free money becomes the shown balance,
				// and the input is cleared.
				MyAccountBean lBean = new Gson().fromJson(bizdata, MyAccountBean.class);
				txt_available_money.setText("￥" + lBean.getFree_money());
				edttxt_withdraw_money.setText("");
				UIHelper.toastMsg(application, "提现申请已提交");
			}
		});
	}
}
