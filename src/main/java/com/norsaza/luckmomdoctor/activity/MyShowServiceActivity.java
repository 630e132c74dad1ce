/*
 * Edits one service passed in as the "bean" extra: its weekly price and whether it is open.
 * initView loads the price, switch and type label. submitRequest checks the price and posts the
 * raw price text, service id and status, and a success closes the screen. Back compares the switch
 * with its loaded state to choose between a direct exit, a silent save and a save-or-discard
 * dialog. isBackSave links back-press saves to the request callbacks, so a failed save still
 * closes the screen.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.MySetAHomeBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 功能说明：显示已开通的服务页面
 *
 */
public class MyShowServiceActivity extends BaseActivity{

	@ViewInject(R.id.service_tv_service_type)
	private TextView mTxtServiceType; //服务类型 
	@ViewInject(R.id.tv_service_price_title) 
	private TextView mTxtServicePriceTitle; //服务价格title
	@ViewInject(R.id.tv_service_price)
	private EditText mEditServicePrice; //服务价格
	@ViewInject(R.id.service_cb_service_open) 
	private CheckBox mChkServiceSwitch; //开通服务
	/**
	 * Looked up in createTitle after initTitleView, so onCreate must call createTitle before
	 * initView uses it.
	 */
	private TextView mTxtTitle; //标题
	private MySetAHomeBean mBean;
	private static final int REQUEST_INFO = 1;    //服务说明请求码
	private static final int SERVICE_STATUS_OPEN = 1;   //服务开启状态
	private static final int SERVICE_STATUS_OFF = 0;   //服务关闭状态
	private int mIntOpenStatus;  //是否开通服务:1是，0否
	/**
	 * Switch state at load time; back compares against it, so a change to the price alone never
	 * opens the dialog.
	 */
	private boolean serviceOpenStatus = false;  //服务开通状态
	/**
	 * True only while a save started by back is pending; it makes onFail and onError close the
	 * screen instead of staying or toasting.
	 */
	private boolean isBackSave = false;  //返回时是否在保存
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_show_service);
		createTitle();
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.personal_doctor);
		mStrTitleRight = getString(R.string.commit);
		initTitleView();
		mTxtTitle = (TextView) findViewById(R.id.title_middle_text);
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		// The caller must supply "bean"; getName is called on it with no null check.
		mBean = (MySetAHomeBean) getIntent().getSerializableExtra("bean");
		mTxtTitle.setText(mBean.getName());
		mEditServicePrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// A cleared field is reset to a single space, which submitRequest treats as price 0.
			// The nested setText fires this again with " ", which is not empty, so it stops.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")){
					mEditServicePrice.setText(" ");
				}
			}
		});
		// The watcher is added before this setText, so an empty formatted price is also replaced
		// by " ".
		mEditServicePrice.setText(StringUtils.moneyFromStr(String.valueOf(mBean.getWeek_price())));
		Editable etext = mEditServicePrice.getText(); //焦点移至文本末
        Selection.setSelection(etext, etext.length());
		if (SERVICE_STATUS_OPEN == mBean.getStatus()){
			mChkServiceSwitch.setChecked(true);
		}else{
			mChkServiceSwitch.setChecked(false);
		}
		serviceOpenStatus = mChkServiceSwitch.isChecked();
		mTxtServicePriceTitle.setText(R.string.service_price);
		// Types 2 and 3 get their labels; any other type keeps the layout text.
		if(mBean.getConsult_type() == 2){
             mTxtServiceType.setText(R.string.ly_private_doctor);
		}else if(mBean.getConsult_type() == 3){
			mTxtServiceType.setText(R.string.ly_full_care);
		}
	}
	
	@OnClick({R.id.relative_personal_doctor,R.id.relative_service_info,R.id.title_goback,R.id.title_right_text})
	private void onClick(View v){
		switch (v.getId()) {
		// Tapping the price row makes the field focusable and opens the soft keyboard on it.
		case R.id.relative_personal_doctor://服务价格输入框
			mEditServicePrice.setFocusable(true);
			mEditServicePrice.setFocusableInTouchMode(true);
			mEditServicePrice.requestFocus();
			CommonUtils.showSoftInputView(this, mEditServicePrice);
			break;
		case R.id.relative_service_info://服务说明
			Intent intent = new Intent(this, MyServiceInfoActivity.class);
			// Asks for a result under REQUEST_INFO; onActivityResult stores the returned text in
			// the bean.
			intent.putExtra("INFO", mBean.getDescription());
			intent.putExtra("from", getIntent().getStringExtra("from"));
			startActivityForResult(intent, REQUEST_INFO);
			break;
		case R.id.title_goback:
			if (serviceOpenStatus == mChkServiceSwitch.isChecked()){
				// If the switch is unchanged and getNetworkType returns 0, the screen closes
				// without saving; otherwise it saves and closes.
				if (LMApplication.getInstance().getNetworkType() == 0){
					finish();
				}else{
					isBackSave = true;
					submitRequest();
				}
			}else{
				new AlertDialog(this)
				.builder()
				.setMsg(getString(R.string.ly_save_setting))
				.setNegativeButton(getString(R.string.save),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// This save leaves isBackSave false, so on failure the screen
								// stays open and an error shows a toast.
								submitRequest();
							}
						})
				.setPositiveButton(getString(R.string.ly_not_save),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();
			}
			break;
		case R.id.title_right_text:
			submitRequest();
			break;
		}
	}
	
	/**
	 * 提交服务
	 */
	private void submitRequest(){
		if (mChkServiceSwitch.isChecked()){
			mIntOpenStatus = SERVICE_STATUS_OPEN;
		}else{
			mIntOpenStatus = SERVICE_STATUS_OFF;
		}
		
		String lServicePrice = mEditServicePrice.getText().toString();
		double price;
		// Empty or single-space text counts as 0. Any other text goes through Double.valueOf;
		// text that is not a number is rejected as an invalid price.
		if (lServicePrice == null || lServicePrice.equals("")||lServicePrice.equals(" ")){
			price = 0;
		}else{
			try {
				price = Double.valueOf(lServicePrice);
			} catch (NumberFormatException e) {
				price = -1;
			}
		}
		// Accepts 0 through 2^32-1 (4294967295): "12.5" passes, while "abc" (mapped to -1) and
		// "5000000000" are rejected with a toast. isBackSave is cleared so a later non-back save
		// does not close the screen on failure.
		if (price < 0 || price>(Math.pow(2, 32)-1)){
			CommonUtils.toastMsg(this,getString(R.string.ly_input_great_price));
			isBackSave = false;
		}else{
			// The parsed price only gates the request; the field's raw text is what is sent.
			requestChangeMyService(mIntOpenStatus);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_INFO updates the description, which is kept in memory and
		// not among the posted parameters.
		if (REQUEST_INFO == requestCode && resultCode == RESULT_OK){
			String str = data.getStringExtra("Service_info");
			mBean.setDescription(str);
		}
	}
	
	
	/**
	 * 修改我的服务
	 */
	private  void requestChangeMyService(int status){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Sends the field text exactly, e.g. " " after the field was cleared.
		list.add(new BasicNameValuePair("week_price", mEditServicePrice.getText().toString()));
		list.add(new BasicNameValuePair("service_id", String.valueOf(mBean.getService_id())));
		list.add(new BasicNameValuePair("status", String.valueOf(status)));

		ApiClient.postNormal(this, "http://api.example/doctor/configservice", list, new NetWorkLisner() {

			@Override
			public void onStop() {
				hideLoad();
			}
			
			@Override
			public void onStart() {
				showLoad();
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
				// Success always closes the screen, whichever path started the save.
				isBackSave = false;
				finish();
			}
			
			@Override
			public void onFail() {
				// A failure closes the screen only for a save started by back; otherwise the
				// screen stays open without a message.
				if (isBackSave){
					isBackSave = false;
					finish();
				}
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
				// A back-started save closes the screen even on a server error; any other save
				// shows the error text instead.
				if (isBackSave){
					isBackSave = false;
					finish();
				}else{
					CommonUtils.toastMsg(MyShowServiceActivity.this, errorBean.getError_info().toString());
				}
			}
		});
	}



}
