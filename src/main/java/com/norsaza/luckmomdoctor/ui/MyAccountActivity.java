package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyAccountBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MyAccountActivity extends BaseActivity{

	@ViewInject(R.id.txt_withdraw_money)
	private TextView txt_withdraw_money;
	@ViewInject(R.id.txt_can_look_details)
	private TextView txt_can_look_details;
	@ViewInject(R.id.relative_withdraw)
	private RelativeLayout relative_withdraw;
	@ViewInject(R.id.relative_pay)
	private RelativeLayout relative_pay;
	@ViewInject(R.id.relative_withdraw_money)
	private RelativeLayout relative_withdraw_money;
	private MyAccountBean mBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		ViewUtils.inject(this);
		mBean = new MyAccountBean();
	    
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		requestGetMyAccountInfo();
	}
	@Override
	protected void onPause() {//暂停
		super.onPause();
	}
	
	@OnClick({R.id.txt_can_look_details,R.id.relative_withdraw,R.id.relative_pay,R.id.relative_withdraw_money})
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.txt_can_look_details:
		{//查看提现详情
			Intent l_intent = new Intent(this,MyAccountMoneyDetailsActivity.class);
			startActivity(l_intent);
			
		}
			break;
		case R.id.relative_withdraw:
		{
			Intent l_intent = new Intent(this,myAccountWithdrawActivity.class);
			startActivity(l_intent);
			
		}
			break;
		case R.id.relative_pay:
		{
			
			initAlertDialog();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求查询账户信息
	 */
	private void requestGetMyAccountInfo(){
		String url = "http://api.example/account/getMyAccountInfo";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post(url, list, null, new ApiClient.NetWorkLisner() {
			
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
				Gson gson = new Gson();
				mBean = gson.fromJson(bizdata, MyAccountBean.class);
				
				//自由可提现金额
				txt_withdraw_money.setText("￥"+mBean.getFree_money());
				
			}
			
		});
	}
	
	/**
	 * 充值
	 */
	private void initAlertDialog(){
		View view = LayoutInflater.from(application).inflate(R.layout.layout_account_pay_view, null);
		final EditText edttxt_pay_money = (EditText) view.findViewById(R.id.edttxt_pay_money); 
		new AlertDialog(MyAccountActivity.this).builder()
		.setView(view)
		.setTitle("充值")
		.setPositiveButton("确认", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt = edttxt_pay_money.getText().toString()	;
				if(txt.length()==0) {
					UIHelper.toastMsg(getBaseContext(), "您的输入不能为空");
				}else{
					Intent l_Intent = new Intent(MyAccountActivity.this,WebActivity.class);
		        	Bundle l_Bundle = new Bundle();
		            final Map<String, String> map = new HashMap<String, String>();
		            map.put("si_type", "3");
		            String l_money=edttxt_pay_money.getText().toString();
		            map.put("topay_money",l_money);
		            l_Bundle.putString("url", "http://api.example/pay/payconfirm?si_type=3&topay_money="+Uri.encode(l_money));
				    l_Bundle.putSerializable("info", (Serializable) map);
				    l_Intent.putExtras(l_Bundle);
		            MyAccountActivity.this.startActivity(l_Intent);
				}
				
				
			}
		})
		.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
			}
		}).show();
		
	}
}
