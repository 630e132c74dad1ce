/*
 * Builds a form for a discount QR code and submits it to the server as a new coupon producer.
 * Tapping a row or its text opens one of three pickers. Two rows use DialogHelper to open an input
 * dialog or a date picker, which writes into that row's TextView. The client-type row opens an
 * action sheet that sets both its label and client_type. The commit button asks for confirmation
 * and only then calls requestCreateCoupon, which reads each value straight from the TextViews, so
 * apart from client_type the displayed text is the form's only state.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.ApiClient.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog.SheetItemColor;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *@desc 优惠二维码
 */
public class MyCouponAddActivity extends BaseActivity {

	@ViewInject(R.id.txt_coupon_pay)
	private TextView txt_coupon_pay;
	@ViewInject(R.id.relative_coupon_pay)
	private RelativeLayout relative_coupon_pay;
	@ViewInject(R.id.relative_advanced_setting)
	private RelativeLayout relative_advanced_setting;
	@ViewInject(R.id.txt_include_count)
	private TextView txt_include_count;
	@ViewInject(R.id.txt_more_amount)
	private TextView txt_more_amount;
	@ViewInject(R.id.txt_client_type)
	private TextView txt_client_type;
	@ViewInject(R.id.relative_include_count)
	private RelativeLayout relative_include_count;
	@ViewInject(R.id.relative_more_amount)
	private RelativeLayout relative_more_amount;
	@ViewInject(R.id.relative_client_type)
	private RelativeLayout relative_client_type;
	@ViewInject(R.id.linear_setting_isshow)
	private LinearLayout linear_setting_isshow;

	@ViewInject(R.id.txt_service_time)
	private TextView txt_service_time;
	@ViewInject(R.id.relative_service_time)
	private RelativeLayout relative_service_time;

	@ViewInject(R.id.txt_qrcode_limit_time)
	private TextView txt_qrcode_limit_time;
	@ViewInject(R.id.relative_qrcode_limit_time)
	private RelativeLayout relative_qrcode_limit_time;
	@ViewInject(R.id.btn_commit)
	private Button btn_commit;
	@ViewInject(R.id.edttxt_coupon_name)
	private EditText edttxt_coupon_name;

	/**
	 * Mirrors the visibility last set on linear_setting_isshow by the advanced-setting row; it
	 * starts false, so the first tap makes the section visible and the next hides it.
	 */
	private boolean isShowAdvancedSetting = false;
	
	/**
	 * Created in onCreate and replaced each time the expiry date picker is opened; the
	 * single-input dialogs use whichever instance was created last.
	 */
	private DialogHelper dialogHelper;
	
	/**
	 * Set once in onCreate and never updated, so it seeds both the initial expiry text and every
	 * later opening of the date picker.
	 */
	private String currentDate;
	/**
	 * These codes are what gets sent as for_user_type; client_type starts at 1, the same value as
	 * GRAVIDA_CLIENT, so a form submitted without using the action sheet targets that client type.
	 */
	private final int GRAVIDA_CLIENT = 1, // 孕妈
			DOCTOR_CLIENT = 2, // 医生
			ALL_CLIENT = 3; // 所有
	// 客户端类型
	private int client_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_couponadd);
		ViewUtils.inject(this);

		// Showing today's date as the expiry means a form submitted without opening the picker
		// sends that date as expired_date.
		currentDate = StringUtils.currentDate1();
		txt_qrcode_limit_time.setText(currentDate);
		
		dialogHelper = new DialogHelper(this,application,0);
		
	}

	 @Override
	 protected void onResume() {
		 super.onResume();
	 }
	
	 @Override
	 protected void onPause() {
		 super.onPause();
	 }

	/**
	 * Each row and its inner TextView are bound to the same case, so a tap on either opens the
	 * same dialog.
	 */
	@OnClick({R.id.btn_commit, R.id.relative_coupon_pay,
			R.id.txt_coupon_pay, R.id.relative_advanced_setting,
			R.id.txt_include_count, R.id.relative_include_count,
			R.id.relative_more_amount, R.id.txt_more_amount,
			R.id.relative_client_type, R.id.txt_client_type,
			R.id.txt_service_time, R.id.relative_service_time,
			R.id.txt_qrcode_limit_time,R.id.relative_qrcode_limit_time })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The coupon request is made only from the positive button; the negative handler does
			// nothing itself.
			new AlertDialog(this).builder()
					.setTitle("确认提交")
					.setMsg("优惠二维码提交生成后将不能修改，只能失效处理")
					.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestCreateCoupon();
						}
					})
					.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		case R.id.relative_coupon_pay:
		case R.id.txt_coupon_pay:
			// The coupon price text starts as the placeholder 抵扣价格, which is swapped for an empty
			// string so the input dialog opens blank instead of prefilled with the label.
			String tempPrice = txt_coupon_pay.getText().toString();
			if("抵扣价格".equals(tempPrice))
				tempPrice = "";
			dialogHelper.showSingleInput(txt_coupon_pay,"优惠抵扣",tempPrice);
			break;
		case R.id.relative_include_count:
		case R.id.txt_include_count:
			dialogHelper.showSingleInput(txt_include_count,"包含优惠券数量",txt_include_count.getText().toString());
			break;
		case R.id.relative_service_time:
		case R.id.txt_service_time:
			dialogHelper.showSingleInput(txt_service_time,"服务有效期",txt_service_time.getText().toString());
			break;
		case R.id.relative_qrcode_limit_time:
        case R.id.txt_qrcode_limit_time:

        		WindowManager wm = (WindowManager) (application.getSystemService(Context.WINDOW_SERVICE));
    			wm.getDefaultDisplay();
    			// A fresh helper replaces the field set in onCreate, and the single-input cases
    			// above then use this new instance.
    			dialogHelper = new DialogHelper(this,application,0);
    			// Expects currentDate to split on "-" into year, month and day numbers. The month
    			// part is passed minus one, so a month part of 6 reaches the picker as 5. The
    			// picker always opens at the onCreate date, not at the last picked one.
    			String[] dateStr = currentDate.split("-");
    			dialogHelper.showDateTimePicker(txt_qrcode_limit_time, "日期",
    					Integer.valueOf(dateStr[0]),Integer.valueOf(dateStr[1])-1,
    					Integer.valueOf(dateStr[2]));

			break;
		case R.id.relative_advanced_setting:
			if (isShowAdvancedSetting) {
				isShowAdvancedSetting = false;
				linear_setting_isshow.setVisibility(View.GONE);
			} else {
				isShowAdvancedSetting = true;
				linear_setting_isshow.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.relative_more_amount:
		case R.id.txt_more_amount:
			dialogHelper.showSingleInput(txt_more_amount, "最多发放量", txt_more_amount.getText().toString());
			break;
		case R.id.relative_client_type:
		case R.id.txt_client_type:
			// Each sheet item sets the label and client_type together, so the shown text and the
			// submitted code stay in step.
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("仅孕妇客户端", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							txt_client_type.setText("仅孕妇客户端");
							client_type = GRAVIDA_CLIENT;
						}
					}).addSheetItem("仅医生客户端", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							txt_client_type.setText("仅医生客户端");
							client_type = DOCTOR_CLIENT;
						}
					}).addSheetItem("所有客户端", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							txt_client_type.setText("所有客户端");
							client_type = ALL_CLIENT;
						}
					}).show();
			break;
		}

	}

	/**
	 * The only check is that the price is no longer the placeholder; when it is, a toast is shown
	 * and nothing is sent. All other fields are sent as their current text, whatever it is.
	 */
	private void requestCreateCoupon() {
		List<NameValuePair> _Params = new ArrayList<NameValuePair>();
		if("抵扣价格".equals(txt_coupon_pay.getText().toString()))
		{
			UIHelper.toastMsg(application, "请输入优惠抵扣价格");
		}else{

			_Params.add(new BasicNameValuePair("name", edttxt_coupon_name.getText().toString()));
			// service_type and generate_min are fixed at 1, while generate_max comes from the
			// include-count row, so each scan yields between 1 and that many coupons.
			_Params.add(new BasicNameValuePair("service_type", "1"));
			_Params.add(new BasicNameValuePair("deduct_money", txt_coupon_pay.getText().toString()));
			_Params.add(new BasicNameValuePair("capacity_count", txt_more_amount.getText().toString()));//最多能发优惠券的数量
			_Params.add(new BasicNameValuePair("generate_min", "1"));//最大发几张，最少发几张
			_Params.add(new BasicNameValuePair("generate_max", txt_include_count.getText().toString()));
			_Params.add(new BasicNameValuePair("effect_days", txt_service_time.getText().toString()));//有效期
			_Params.add(new BasicNameValuePair("expired_date", txt_qrcode_limit_time.getText().toString()));//过期时间
			_Params.add(new BasicNameValuePair("for_user_type", String.valueOf(client_type)));
	
			// The progress dialog is shown in onStart and dismissed in onStop; on success a toast
			// is shown and the activity finishes, returning to the screen that opened it.
			ApiClient.post("http://appserver.example/doctor/createcouponproducer", _Params, null, new NetWorkLisner() {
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
					UIHelper.toastMsg(getApplicationContext(), "创建成功");
					finish();
				}
			});
		}
	}
}
