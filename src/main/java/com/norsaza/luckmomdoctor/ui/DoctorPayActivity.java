/*
 * Lets the user pay for a doctor's consultation service, optionally applying a coupon. onCreate
 * takes a MyConsultBean from the Intent and requests the service detail by its ds_id. The parsed
 * DoctorPayBean then drives initData, which fills the doctor and price views, preselects the first
 * coupon and wires the coupon list. currentBean and isChooseCoupon carry the coupon choice, from a
 * list tap or the no-coupon option, into requestGuid. requestGuid sends the order with pay type 2
 * (balance) or 4 (Alipay) and opens the payment page for Alipay.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.DoctorPayCouponAdapter;
import com.norsaza.luckmomdoctor.activity.WebActivity;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.DoctorPayBean;
import com.norsaza.luckmomdoctor.bean.MyConsultBean;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 医生服务支付界面
 */

public class DoctorPayActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_headface)
	private ImageView iv_headface;//医生头像
	@ViewInject(R.id.txt_service_name)
	private TextView txt_service_name;//服务名称
	@ViewInject(R.id.txt_service_info)
	private TextView txt_service_info;//服务详情
	@ViewInject(R.id.txt_cope_price)
	private TextView txt_cope_price;//原价
	@ViewInject(R.id.txt_doctor_name)
	private TextView txt_doctor_name;//医生名字
	@ViewInject(R.id.txt_doctor_job)
	private TextView txt_doctor_job;//医生职位
	@ViewInject(R.id.txt_doctor_hostipal)
	private TextView txt_doctor_hostipal;//医院
	@ViewInject(R.id.txt_actual_price)
	private TextView txt_actual_price;//实付现金,没有优惠卷就是商品价格.
	@ViewInject(R.id.txt_coupon_value)
	private TextView txt_coupon_value;//优惠卷面值
	@ViewInject(R.id.relative_selector_coupon)
	private RelativeLayout relative_selector_coupon;//选择专属优惠卷
	@ViewInject(R.id.lv_coupon)
	private MyMesureListView lv_coupon;//优惠卷列表
	@ViewInject(R.id.tv_user_balance)
	private TextView tv_user_balance;//用户余额
	@ViewInject(R.id.lv_selector_record)
	private MyMesureListView lv_selector_record;//选择记录
	@ViewInject(R.id.txt_nocoupon)
	private TextView txt_nocoupon;//不使用优惠卷
	@ViewInject(R.id.tv_zhifubao)
	private TextView		tv_zhifubao;				//支付宝支付
	@ViewInject(R.id.linear_balance)
	private LinearLayout				linear_balance;				//余额支付
	
	/**
	 * Full response of the service-detail request; it is null until that request succeeds and is a
	 * different type from the MyConsultBean local in onCreate.
	 */
	private DoctorPayBean mBean;
	/**
	 * Set only in initData, so the pay and no-coupon handlers depend on the detail request having
	 * finished.
	 */
	private MyConsultBean doctorServiceInfo;//服务的相关信息
	private List<MyQRCodeBean> couponList;//优惠卷列表
	/**
	 * Coupon sent with the order; it starts as an empty bean and is replaced by the first coupon
	 * or by a tapped list entry.
	 */
	private MyQRCodeBean currentBean;//当前用户选择的优惠卷.
	private List<MyQRCodeBean> currentlistCoupon;//当前只有一个项目.表示此项目能抵用的优惠卷信息.
	private DoctorPayCouponAdapter mCouponAdapter;
	/**
	 * Decides whether coupon_id is sent: tapping a coupon sets it to true, and the no-coupon
	 * option sets it to false.
	 */
	private boolean isChooseCoupon = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorpay);
		
		ViewUtils.inject(this);
		// This local shadows the mBean field. It is the Intent's MyConsultBean and is used only
		// for its ds_id; the field later holds the parsed DoctorPayBean.
		MyConsultBean mBean = (MyConsultBean) getIntent().getExtras().getSerializable("Bean");
		couponList =  new ArrayList<MyQRCodeBean>();
		currentBean =  new MyQRCodeBean();
		requestModifyCoupon(mBean);

	}

	@OnClick({R.id.relative_selector_coupon,R.id.tv_zhifubao,R.id.linear_balance,R.id.txt_nocoupon})
	private void onClick(View v) {
		switch (v.getId()) {
		// Reveals the coupon list together with the no-coupon option; both are hidden again once a
		// choice is made.
		case R.id.relative_selector_coupon:
			lv_coupon.setVisibility(View.VISIBLE);
			txt_nocoupon.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_zhifubao:
			new AlertDialog(this).builder().setMsg("确定提交付款").setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestGuid(doctorServiceInfo,"4");
				}
			}).show();
			break;
		case R.id.linear_balance:
			new AlertDialog(this).builder().setMsg("确定提交付款").setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestGuid(doctorServiceInfo,"2");
				}
			}).show();
			break;
		// Opting out clears the coupon flag, so requestGuid omits coupon_id, and the full price is
		// shown again as the amount due.
		case R.id.txt_nocoupon:
			lv_coupon.setVisibility(View.GONE);
			txt_nocoupon.setVisibility(View.GONE);
			txt_coupon_value.setText("无优惠券");
			isChooseCoupon = false;
			txt_actual_price.setText(doctorServiceInfo.getCustom_price()+"");
			break;

		default:
			break;
		}
	}
	
	private void initData() {
		// couponList is the copy that the adapter and the click handler index into, while
		// currentlistCoupon keeps the bean's own list.
		couponList.addAll( mBean.getCouponlist());
		currentlistCoupon = mBean.getCouponlist();
		doctorServiceInfo = mBean.getDoctor_service_info();
		
		// The first coupon is applied by default, and the amount due is clamped at zero: price 50
		// with a 20 coupon shows 30, and with a 60 coupon it shows 0.
		if(couponList.size()>0){
			currentBean = couponList.get(0);
			if(doctorServiceInfo.getCustom_price()-currentBean.getDeduct_money()>0){
				txt_actual_price.setText((doctorServiceInfo.getCustom_price()-currentBean.getDeduct_money())+"");
			}else{
				txt_actual_price.setText("0");
			}
			txt_coupon_value.setText(currentBean.getDeduct_money()+"");
		}else{
			// Without coupons the full price is shown as the amount due.
			txt_actual_price.setText(doctorServiceInfo.getCustom_price()+"");
		}
		
		application.getmBitmapUtils().display(iv_headface, "http://api.example/sjtdfile/getdocheaderimg/doctor_id/"+doctorServiceInfo.getDoctor_id());
		txt_service_name.setText(doctorServiceInfo.getName());
		txt_service_info.setText(doctorServiceInfo.getDays()+"天(限"+doctorServiceInfo.getTimes()+"条信息");
		txt_cope_price.setText("价格 ￥"+doctorServiceInfo.getCustom_price());
		// The list price is struck through to set it apart from the discounted amount in
		// txt_actual_price.
		txt_cope_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		txt_doctor_name.setText(doctorServiceInfo.getReal_name());
		txt_doctor_job.setText(doctorServiceInfo.getDuty());
		txt_doctor_hostipal.setText(doctorServiceInfo.getHospital());
		tv_user_balance.setText("帐户余额："+mBean.getAcount_info().getFree_money());
		
		// The click handler reads couponList at the clicked position, which is the same list the
		// adapter was given.
		mCouponAdapter = new DoctorPayCouponAdapter(application, couponList);
		lv_coupon.setAdapter(mCouponAdapter);
		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {
				// Picking a coupon recomputes the amount due with the same zero clamp as initData,
				// then closes the list and the no-coupon option.
				currentBean = couponList.get(arg2);
				isChooseCoupon = true;
				if(doctorServiceInfo.getCustom_price()-currentBean.getDeduct_money()>0){
					txt_actual_price.setText((doctorServiceInfo.getCustom_price()-currentBean.getDeduct_money())+"");
				}else{
					txt_actual_price.setText("0");
				}
				txt_coupon_value.setText(currentBean.getDeduct_money()+"");
				txt_nocoupon.setVisibility(View.GONE);
				lv_coupon.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Loads the service detail for the given ds_id. Its success handler is the only call to
	 * initData, so the views stay unfilled until the response is parsed.
	 */
	private void requestModifyCoupon(MyConsultBean mBean) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ds_id", String.valueOf(mBean.getDs_id())));
		
		String url = "http://api.example/ask/getservicedetail";
		ApiClient.post(url, params, null, new ApiClient.NetWorkLisner(){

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
				// Gson maps the whole bizdata object onto the mBean field before initData reads
				// from it.
				DoctorPayActivity.this.mBean = gson.fromJson(bizdata,DoctorPayBean.class);
				initData();
			}});
	}
	
	/**
	 * The mBean parameter here is doctorServiceInfo from the loaded detail, so ds_id comes from
	 * the server's service info, not from the Intent.
	 */
	private void requestGuid(MyConsultBean mBean,final String pay_type) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("ds_id", String.valueOf(mBean.getDs_id())));
		// coupon_id is added only while a coupon is chosen; after the no-coupon option the request
		// carries just ds_id and pay_type.
		if(isChooseCoupon){
			params.add(new BasicNameValuePair("coupon_id", String.valueOf(currentBean.getCoupon_id())));
		}
		params.add(new BasicNameValuePair("pay_type", pay_type));
		
		String url = "http://api.example/guid/applyconsult";
		ApiClient.postBackError(url, params, null, new ApiClient.NetErrorWorkLisner(){

			@Override
			public void onStop() {}

			@Override
			public void onStart() {}

			@Override
			public void onResultSuccess(String result, final JsonElement bizdata) {
				// A balance payment only shows a success message and leaves the screen open; any
				// other pay type continues on the web payment page.
				if(pay_type.equals("2")){
					new AlertDialog(DoctorPayActivity.this).builder().setMsg("购买成功").setNegativeButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					Intent intent = new Intent(DoctorPayActivity.this,WebActivity.class);
					Bundle bundle = new Bundle();
					// This response is read by the key apply_id and sent with si_type 4, whereas
					// the thanks screen reads id and sends 5.
					String apply_id = bizdata.getAsJsonObject().get("apply_id").getAsString();
					Map<String, String> mapData=new HashMap<String, String>();
					mapData.put("si_type", "4");
					mapData.put("apply_id", apply_id);
					bundle.putString("url", "http://api.example/pay/payconfirm"+"?si_type=4&si_id="+apply_id);
					bundle.putSerializable("info", (Serializable) mapData);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onFairle(String msg) {
				// Failures show the server message with a button that does nothing else, so the
				// coupon choice stays as it was for another attempt.
				new AlertDialog(DoctorPayActivity.this).builder().setMsg(msg).setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				}).show();
				
			}});
	}

}
