/*
 * Shows a confirmation screen for thanking a doctor with gifts, then submits the payment. onCreate
 * reads the gift details from the launching Intent into fields, shows the gift text and total, and
 * fetches the account balance into strFreeMoney. Each payment option asks for confirmation and
 * then calls requestGuid with pay type "2" (balance) or "4" (Alipay). A balance payment subtracts
 * the server's total_price from strFreeMoney and closes the screen; Alipay opens WebActivity on
 * the payment confirmation page.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 咨询感谢医生详情
public class AdvisoryThanksDetailActivity extends BaseActivity{
	
	private String	doctor_id;					//医生id
	private String	content;					//消息
	/**
	 * Gift kind from the Intent: 1, 2 or 3 selects the flower, banner or house wording in init,
	 * and it defaults to 1 when the extra is absent.
	 */
	private int	gift_type;
	/**
	 * Unit price from the Intent, defaulting to 1; init multiplies it by gift_nums for the
	 * displayed total.
	 */
	private int	item_price;
	private int	gift_nums;
	/**
	 * Balance as returned by the account request; it stays null until that request succeeds, and
	 * requestGuid's balance path checks for that before subtracting.
	 */
	private String strFreeMoney;
	
	@ViewInject(R.id.tv_user_balance)
	private TextView	tv_user_balance;		//余额可用
	@ViewInject(R.id.txt_name)
	private TextView	txt_name;				//姓名
	@ViewInject(R.id.txt_content)
	private TextView	txt_content;			//内容
	@ViewInject(R.id.txt_price)
	private TextView	txt_price;				//价格
	@ViewInject(R.id.tv_zhifubao)
	private TextView	tv_zhifubao;			//支付宝支付
	@ViewInject(R.id.linear_balance)
	private LinearLayout				linear_balance;				//余额
					 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisory_thanks_details);
		ViewUtils.inject(this);
		// init must run after ViewUtils.inject, because it writes into the injected TextViews.
		init();
		requestGetAcount();
	}
	
	private void init(){
		//doctor_id	医生id
		//content		消息
		//gift_type 	1鲜花 2锦旗 3房子
		//gift_nums	礼品数量
		//pay_type	2余额 4支付宝
		doctor_id = getIntent().getStringExtra("doctor_id");
		content = getIntent().getStringExtra("content");
		gift_type = getIntent().getIntExtra("gift_type", 1);
		item_price = getIntent().getIntExtra("item_price", 1);
		// gift_nums arrives as a String extra, not an int; a missing or non-numeric value makes
		// Integer.valueOf throw here.
		gift_nums = Integer.valueOf(getIntent().getStringExtra("gift_nums"));
		
		if(gift_type == 1){
			txt_content.setText("你准备送出"+gift_nums+"朵鲜花,表示感谢!");
		}else if(gift_type == 2){
			txt_content.setText("你准备送出"+gift_nums+"面锦旗,表示感谢!");
		}else if(gift_type == 3){
			txt_content.setText("你准备送出"+gift_nums+"座房子,表示感谢!");
		}
		// The span range depends on the fixed five-character prefix and the ASCII comma: for 3
		// flowers the text is 你准备送出3朵鲜花,表示感谢!, the comma is at index 9, so characters 5 to 8
		// (3朵鲜花) turn red.
		SpannableStringBuilder style = new SpannableStringBuilder(txt_content.getText().toString());        
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);        
		style.setSpan(redSpan, 5, txt_content.getText().toString().indexOf(","), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		txt_content.setText(style);
		
		// Same slice from index 5 to the comma, so txt_name shows the count with its unit, e.g.
		// 3朵鲜花.
		String name_show = (String) txt_content.getText().toString().subSequence(5, txt_content.getText().toString().indexOf(","));
		txt_name.setText(name_show);
		// The total is computed locally, e.g. item_price 10 and gift_nums 3 show ￥30; the server's
		// total_price is read only after a balance payment.
		txt_price.setText("￥"+item_price*gift_nums);
	}
	
	@OnClick({ R.id.tv_zhifubao,R.id.linear_balance })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zhifubao:
			// Both options show the same confirmation, and the request is sent only from that
			// dialog's button.
			new AlertDialog(this).builder().setMsg("确定提交付款").setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestGuid("4");
				}
			}).show();
			break;
		case R.id.linear_balance:
			new AlertDialog(this).builder().setMsg("确定提交付款").setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestGuid("2");
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the gift order with the chosen pay_type, using the fields read in init.
	 */
	private void requestGuid(final String pay_type) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("doctor_id", doctor_id));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("gift_type", String.valueOf(gift_type)));
		params.add(new BasicNameValuePair("gift_nums", String.valueOf(gift_nums)));
		params.add(new BasicNameValuePair("pay_type", pay_type));
		
		String url = "http://api.example/ask/thankdoctor";
		ApiClient.postBackError(url, params, null, new ApiClient.NetErrorWorkLisner(){

			@Override
			public void onStop() {}

			@Override
			public void onStart() {}

			@Override
			public void onResultSuccess(String result, final JsonElement bizdata) {
				// Pay type 2 is settled from the balance at once, so the screen can close; any
				// other type goes to the web payment page.
				if(pay_type.equals("2")){
					new AlertDialog(AdvisoryThanksDetailActivity.this).builder().setMsg("购买成功").setNegativeButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//更新用户余额
							if(strFreeMoney != null){
								String total_price = bizdata.getAsJsonObject().get("total_price").getAsString();
								strFreeMoney = String.valueOf(Double.valueOf(strFreeMoney)-Double.valueOf(total_price));
								tv_user_balance.setText("帐户余额："+strFreeMoney);
							}
							finish();
						}
					}).show();
				}else{
					Intent intent = new Intent(AdvisoryThanksDetailActivity.this,WebActivity.class);
					Bundle bundle = new Bundle();
					// The response's id becomes si_id in the confirmation URL; this screen uses
					// si_type 5, while the consultation payment screen uses 4.
					String apply_id = bizdata.getAsJsonObject().get("id").getAsString();
					Map<String, String> mapData=new HashMap<String, String>();
					mapData.put("si_type", "5");
					mapData.put("apply_id", apply_id);
					bundle.putString("url", "http://api.example/pay/payconfirm"+"?si_type=5&si_id="+apply_id);
					bundle.putSerializable("info", (Serializable) mapData);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onFairle(String msg) {
				// On failure only the server message is shown, and the screen stays open for
				// another attempt.
				new AlertDialog(AdvisoryThanksDetailActivity.this).builder().setMsg(msg).setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
				
			}});
	}
	
	/**
	 * Sends no parameters; showPd and cancelPd bracket the request with a progress indicator.
	 */
	private void requestGetAcount() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		ApiClient.post("http://api.example/account/getMyAccountInfo", params, null, new ApiClient.NetWorkLisner() {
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
				JsonElement money = bizdata.getAsJsonObject().get("free_money");
				// Kept as a string and parsed to double only when a balance payment succeeds.
				strFreeMoney = money.getAsString();
				tv_user_balance.setText("帐户余额："+strFreeMoney);
			}
		});
	}

}
