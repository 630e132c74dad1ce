/*
 * Shows one coupon QR code and its usage statistics on two swipeable pages. The producer id, the
 * QR content and the isFairle flag arrive as intent extras. onCreate sets the invalidate button's
 * visibility, requests the coupon details and builds the pages. The details reply fills the second
 * page's status, date, counts and scan log, so InitViewPager must have found those views before
 * the reply is handled. Confirming the invalidate dialog posts effected=0 and closes the screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyHistoryRecordAdapter;
import com.norsaza.luckmomdoctor.adapter.MyViewPagerAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyConponBean;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.utils.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyQRCodeActivity extends BaseActivity{
	
	private TextView  txt_iseffetcd;
	private TextView  txt_final_date;
	private TextView  txt_yi_sent;
	private TextView  txt_yi_use;
	private TextView  txt_yi_falire;
	private TextView  txt_no_use;
	private TextView  txt_look_all;
	private ListView  lv_reply;

	private ViewPager viewPager; // viewpager
	/**
	 * Updated only in onPageSelected; 0 is the QR page and 1 is the statistics page.
	 */
	private int currIndex = 0; // 当前页卡编号
	private List<View> views; // Tab页面列表
	private View view1;
	private View view2;

	private MyViewPagerAdapter adapter;
	/** 失效*/
	@ViewInject(R.id.btn_failure)   private Button btn_failure;
	/**
	 * Filled from the coupon_info object of the details reply.
	 */
	private MyConponBean mBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_qrcode);
		ViewUtils.inject(this);
		// When isFairle is missing it counts as false, so the invalidate button is shown.
		if(getIntent().getBooleanExtra("isFairle", false)){
			btn_failure.setVisibility(View.GONE);
		}else{
			btn_failure.setVisibility(View.VISIBLE);
		}
		InitTextView();
		requestGetCouponDetail();
		InitViewPager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/** 初始化文本*/
	private void InitTextView() {

	}

	@OnClick({R.id.btn_failure})
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.btn_failure:
			// Only the positive button sends the request; the negative button's listener does
			// nothing.
			new AlertDialog(MyQRCodeActivity.this).builder()
			.setTitle("确认失效")
			.setMsg("优惠二维码失效后，现有已经发出的优惠券不会受到影响")
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestModifyEreffected();
				}
			})
			.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			break;
		default:
			break;
		}
	}
	

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.fragment_my_qrcode1, null);
		ImageView iv_qrcode  =(ImageView) view1.findViewById(R.id.iv_qrcode);
		String content=getIntent().getStringExtra("content");
		// Empty content shows a toast and leaves the QR image unset.
		if (!content.equals("")) {
			try {
				// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content, 350);
				iv_qrcode.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
				 // Encoding failures are reported to analytics as well as printed, and the image
				 // stays empty.
				 MobclickAgent.reportError(getApplicationContext(),e);
			}
		} else {
			Toast.makeText(this, "Text can not be empty",
					Toast.LENGTH_SHORT).show();
		}

		// The statistics views belong to view2, not to the activity layout, so they are looked up
		// on that inflated page.
		view2 = inflater.inflate(R.layout.fragment_my_qrcode2, null);
		lv_reply=(ListView) view2.findViewById(R.id.lv_reply);
		txt_iseffetcd=(TextView) view2.findViewById(R.id.txt_iseffetcd);
		txt_yi_sent=(TextView) view2.findViewById(R.id.txt_yi_sent);
		txt_yi_use=(TextView) view2.findViewById(R.id.txt_yi_use);
		txt_yi_falire=(TextView) view2.findViewById(R.id.txt_yi_falire);
		txt_no_use=(TextView) view2.findViewById(R.id.txt_no_use);
		txt_final_date=(TextView) view2.findViewById(R.id.txt_final_date);
		txt_look_all=(TextView) view2.findViewById(R.id.txt_look_all);
		txt_look_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent l_Intent=new Intent(MyQRCodeActivity.this,MyQRCodeReplyActivity.class);
				// The producer id is the screen's own extra, so the tap works before the details load.
				l_Intent.putExtra("produce_id", getIntent().getIntExtra("produce_id", 0));
				startActivity(l_Intent);
			}
		});
		// The order of adding fixes the page indexes that onPageSelected checks: QR first,
		// statistics second.
		views.add(view1);
		views.add(view2);
		adapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			// Returning to the QR page applies the same isFairle rule as onCreate, while the
			// statistics page always hides the button.
			if (currIndex == 0) {
				if(getIntent().getBooleanExtra("isFairle", false)){
					btn_failure.setVisibility(View.GONE);
				}else{
					btn_failure.setVisibility(View.VISIBLE);
				}
			}
			if (currIndex == 1) {
				btn_failure.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the pager to the page index given when the listener was built.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}
	
	
	/*设置二维码的有效性*/
	public  void  requestModifyEreffected(){
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		// The produce_id extra is sent as producer_id; it is 0 when the extra is absent.
		list.add(new BasicNameValuePair("producer_id", String.valueOf(getIntent().getIntExtra("produce_id", 0))));
		// 0 marks the code invalid, matching the details reply, where an effected value of 1 means
		// valid.
		list.add(new BasicNameValuePair("effected","0"));
		ApiClient.post("http://api.example/doctor/modifycouponproducereffected", list, null, new ApiClient.NetWorkLisner() {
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
				UIHelper.toastMsg(getApplicationContext(), "设置失效成功");
				// The screen closes only after the server confirms the change; on failure it stays
				// open.
				finish();
			}
		});
	}
	
	
	/*获取二维码的详细信息*/
	public  void  requestGetCouponDetail(){
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("producer_id", String.valueOf(getIntent().getIntExtra("produce_id", 0))));
		ApiClient.post("http://api.example/doctor/getcouponproducerdetail", list, null, new ApiClient.NetWorkLisner() {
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
				JsonObject   lJsonObject  =bizdata.getAsJsonObject();
				// Coupon fields come from the nested coupon_info object, while the counts and scan
				// log are read from the top level of the reply.
				JsonElement lInfoElement = (JsonElement) lJsonObject.get("coupon_info"); 
                Gson gson=new Gson();
                mBean=gson.fromJson(lInfoElement, MyConponBean.class);
                // Only 1 shows the valid text; any other value shows the invalid text.
                if(mBean.getEffected()==1){
                	txt_iseffetcd.setText("该二维码有效");
                }else{
                	txt_iseffetcd.setText("该二维码已失效");
                }
                txt_final_date.setText(mBean.getEffect_date());
                // Each count is shown as the raw string from the reply and is not converted to a
                // number.
                txt_yi_sent.setText(lJsonObject.get("released").getAsString());
                txt_yi_use.setText(lJsonObject.get("used").getAsString());
                txt_yi_falire.setText(lJsonObject.get("expired").getAsString());
                txt_no_use.setText(lJsonObject.get("unused").getAsString());
                
                
                JsonElement l_json = ((JsonElement) bizdata.getAsJsonObject().get("scanlog"));
				// A TypeToken keeps the List<RecordBean> element type so Gson can build typed
				// records from the scanlog array.
				List<RecordBean> l_List = gson.fromJson(l_json, new TypeToken<List<RecordBean>>() {}.getType());
				MyHistoryRecordAdapter lAdapter = new MyHistoryRecordAdapter(application, l_List,true);
				lv_reply.setAdapter(lAdapter);

			}
		});
	}
	

}
