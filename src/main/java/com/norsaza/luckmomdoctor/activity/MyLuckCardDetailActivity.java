/*
 * Shows one lucky card as a QR code with its expiry text. The card comes from the intent's "bean"
 * extra and the card type from its "type" extra (default 2). The type picks the title text and an
 * explanation line, which names the logged-in doctor when one is available. Types 2, 3 and 4 all
 * encode the same scan URL, built from the card's producer id and shuffle code plus the app
 * version. Any other type leaves the URL empty, so no QR code is drawn and a toast appears
 * instead.
 */
package com.norsaza.luckmomdoctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.EncodingHandler;
import com.norsaza.luckmomdoctor.widget.LYLog;

public class MyLuckCardDetailActivity extends BaseActivity
{		
	private static final String TAG =MyLuckCardDetailActivity.class.getSimpleName();
	private DoctorBean  mDocbean;
	@ViewInject(R.id.myluckycard_iv_ercode_icon)
	private ImageView mImgViewErCodePicture;
	@ViewInject(R.id.myluckycard_txt_explain)
	private TextView mTxtErCodeExplain;
	@ViewInject(R.id.myluckycard_tv_expire_date)
	private TextView mTxtExpireDate;
    private LuckyCardBean mLuckyCardBean;
	/**
	 * Found in createTitle, which must run before initVIew sets its text.
	 */
	private TextView mTxtTitleMiddleText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myluckcard_detail);
		createTitle();
		ViewUtils.inject(this);
		initVIew();
		
	}
	/**
	 * 头
	 */
	@Override
	public void createTitle()
	{
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_private_doctor);
		initTitleView();
		mTxtTitleMiddleText=(TextView) findViewById(R.id.title_middle_text);
		mTxtTitleMiddleText.setText("");
	}
	
	
	
	private void initVIew(){
		
		// May be null; the explanation text is then left as the layout has it.
		mDocbean=LMApplication.getInstance().getLoginInfo();
		// Read before the switch because every case and the expiry line use it.
		mLuckyCardBean=(LuckyCardBean) getIntent().getExtras().getSerializable("bean");
		int luckyCardType=getIntent().getIntExtra("type",2);

        String strUrl="";
		switch(luckyCardType){
			case 2:	//2：指定病人；
				mTxtTitleMiddleText.setText(R.string.ly_private_doctor);
				// Without login info the doctor's name cannot be filled in, so the explanation is
				// skipped.
				if(mDocbean!=null){
					mTxtErCodeExplain.setText(getString(
							R.string.ly_get_private_doc_scan_info,
							mDocbean.getReal_name()));					
				}
				strUrl = "http://api.example/pay/getcouponbyscan/producer_id/"+
						mLuckyCardBean.getProducer_id()+"/shuffle_code/"+mLuckyCardBean.getShuffle_code()
						+"/client_version/"+CommonUtils.getVersion(MyLuckCardDetailActivity.this);
				break;
			case 3:	//3：立即关爱；
				mTxtTitleMiddleText.setText(R.string.ly_full_care);
				if(mDocbean!=null){
					mTxtErCodeExplain.setText(getString(
							R.string.ly_get_look_care_scan_info,
							mDocbean.getReal_name()));					
				}
				strUrl = "http://api.example/pay/getcouponbyscan/producer_id/"+
						mLuckyCardBean.getProducer_id()+"/shuffle_code/"+mLuckyCardBean.getShuffle_code()
						+"/client_version/"+CommonUtils.getVersion(MyLuckCardDetailActivity.this);
				break;
			case 4://4：免费学习会；
				mTxtTitleMiddleText.setText(R.string.my_study);
				// Type 4 clears the explanation instead of naming the doctor.
				mTxtErCodeExplain.setText("");
		       strUrl = "http://api.example/pay/getcouponbyscan/producer_id/"+
					mLuckyCardBean.getProducer_id()+"/shuffle_code/"+mLuckyCardBean.getShuffle_code()
					+"/client_version/"+CommonUtils.getVersion(MyLuckCardDetailActivity.this);
		  	    break;		
		}

		LYLog.i(TAG, "url为------------------"+strUrl);
		 // An empty URL only results from a type outside 2 to 4.
		 if (!strUrl.equals("")) {
			try {
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(strUrl, 750);
				mImgViewErCodePicture.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				// On an encoding failure the image view stays empty and the error is reported to
				// analytics.
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		} else {
			Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT).show();
		}
		
		// The expiry line is set for every type, including types that drew no QR code.
		mTxtExpireDate.setText(getString(R.string.ly_scan_invalid)+mLuckyCardBean.getExpired_date());
	    
	}
	
}
