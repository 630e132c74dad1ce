package com.norsaza.luckmomdoctor.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.fragment.AdvisoryFragment;
import com.norsaza.luckmomdoctor.fragment.Fragment2;
import com.norsaza.luckmomdoctor.fragment.MainMyFragment;
import com.norsaza.luckmomdoctor.fragment.MyFragmentAdapter;
import com.norsaza.luckmomdoctor.fragment.ZiXunFragment;
import com.norsaza.luckmomdoctor.im.IMChatService;
import com.norsaza.luckmomdoctor.im.IMContactService;
import com.norsaza.luckmomdoctor.im.IMSystemMsgService;
import com.norsaza.luckmomdoctor.im.PresenceService;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.rceiver.ExampleUtil;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.service.ReConnectService;

import java.util.ArrayList;

public class MainActivity extends BaseFrameActivity{
	@ViewInject(R.id.radiogroup_main_icon)
	private RadioGroup radiogroup_main_icon;
	@ViewInject(R.id.iv_circle1)
	private ImageView iv_circle1;
	@ViewInject(R.id.iv_circle2)
	private ImageView iv_circle2;
	@ViewInject(R.id.iv_circle3)
	private ImageView iv_circle3;
	@ViewInject(R.id.btn1)
	private RadioButton btn1;
	@ViewInject(R.id.btn2)
	private RadioButton btn2;
	@ViewInject(R.id.btn3)
	private RadioButton btn3;
	@ViewInject(R.id.btn_my)
	private RadioButton btn_my;
	private RadioButton[] buttons = new RadioButton[4];
	private ViewPager viewPager;
	private int position = 0;
	String strRecord = "2,3,4,5,6,7,8,9";
	private ZiXunFragment fragment1;
	private Fragment2 fragment2;
	private MainMyFragment fragment4;
	private ArrayList<Fragment> list;
	private MyFragmentAdapter adapter;
	private AdvisoryFragment fragment3;
	private ViewPager.OnPageChangeListener listener;
	private float screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		init();
		setView();
	}
	
	protected void onResumeFragments() {
		super.onResumeFragments();
		initRedPoint();
	}
	

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.myViewPager);
		buttons[0] = btn1;
		buttons[1] = btn2;
		buttons[2] = btn3;
		buttons[3] = btn_my;
		// activity_main 与新版首页共用，第四个标签默认隐藏
		btn_my.setVisibility(View.VISIBLE);
		list = new ArrayList<Fragment>();
		fragment1 = new ZiXunFragment();
		fragment2 = new Fragment2();
		fragment3 = new AdvisoryFragment();
		fragment4 = new MainMyFragment(MainActivity.this);
		list.add(fragment1);
		list.add(fragment2);
		list.add(fragment3);
		list.add(fragment4);
		// 新消息
		if (SQLService.getInstance().findLook(1)
				||SQLService.getInstance().findLook(11)) {
			iv_circle1.setVisibility(View.VISIBLE);
			// 有未读
		} else {
			iv_circle1.setVisibility(View.INVISIBLE);
		}
		if (SQLService.getInstance().findLook(strRecord)) {
			iv_circle2.setVisibility(View.VISIBLE);
		} else {
			iv_circle2.setVisibility(View.GONE);
		}
		if(SQLService.getInstance().findLook(10)){
			iv_circle3.setVisibility(View.VISIBLE);
		}else{
			iv_circle3.setVisibility(View.INVISIBLE);
		}
	}

	private void setView() {
		adapter = new MyFragmentAdapter(list, getSupportFragmentManager());
		Log.i("adapter的地址", adapter.toString());
		viewPager.setAdapter(adapter);
		listener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(listener);
		updateButtonColor();
	}

	@OnClick({ R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn_my })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			position = 0;
			break;
		case R.id.btn2:
			position = 1;
			break;
		case R.id.btn3:
			position = 2;
			break;
		case R.id.btn_my:
			position = 3;
			break;
		default:
			break;
		}
		viewPager.setCurrentItem(position);
		updateButtonColor();
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int NEWposition) {
			position = NEWposition;
			updateButtonColor();

		}
	}

	@SuppressLint("NewApi")
	private void updateButtonColor() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTextColor(0xff959595);
			if (i == position) {
				buttons[i].setTextColor(0xff2198c8);
				radiogroup_main_icon.check(buttons[i].getId());
			}
		}
	}

	private EditText msgText;

	public void showMsg(String string) {
		Toast.makeText(MainActivity.this, string, Toast.LENGTH_LONG).show();
	}
	private long firstTime;
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean boo;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
			boo=true;
		}
		else{
			boo=super.onKeyDown(keyCode, event);
		}
		return boo;
	}

	public void exit(){  
	        long secondTime=System.currentTimeMillis();  
	        if(secondTime-firstTime>2000){  
	            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	            firstTime=secondTime;  
	        }else{  
	            exitApp();  
	            System.exit(0);
	        }  
	 }  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService();
		Intent intent = new Intent(MainActivity.this, PresenceService.class);
		stopService(intent);
		XmppConnectionManager.getInstance().disconnect();
		AppManager.getAppManager().finishAllActivity();
		finish();
	}
	
	//友盟退出程序
	public void exitApp(){
		MobclickAgent.onKillProcess(getApplicationContext());
		stopService();
		Intent intent = new Intent(MainActivity.this, PresenceService.class);
		stopService(intent);
		XmppConnectionManager.getInstance().disconnect();
		AppManager.getAppManager().finishAllActivity();
		finish();
	}

	@Override
	public void stopService() {
		Intent server = new Intent(MainActivity.this,
				IMContactService.class);
		stopService(server);
		Intent chatServer = new Intent(MainActivity.this,
				IMChatService.class);
		stopService(chatServer);
		Intent reConnectService = new Intent(MainActivity.this,
				ReConnectService.class);
		stopService(reConnectService);
		Intent imSystemMsgService = new Intent(MainActivity.this,
				IMSystemMsgService.class);
		stopService(imSystemMsgService);
	}


	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
//		友盟
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
//		友盟
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("SplashScreen");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("new_message_reciver".equals(action)) {
			}
		}
	};

	public static boolean isForeground = false;

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	private MessageReceiver mMessageReceiver;

	public static final String MESSAGE_RECEIVED_ACTION = "com.norsaza.luckmomdoctor.rceiver.MESSAGE_RECEIVED_ACTION";

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg) {
		if (null != msgText) {
			msgText.setText(msg);
			msgText.setVisibility(android.view.View.VISIBLE);
		}
	}
	
	private void initRedPoint()
	{

		// 新消息
		if (SQLService.getInstance().findLook(1)
				||SQLService.getInstance().findLook(11)) {
			iv_circle1.setVisibility(View.VISIBLE);
			// 有未读
		} else {
			iv_circle1.setVisibility(View.INVISIBLE);
		}
		if (SQLService.getInstance().findLook(strRecord)) {
			iv_circle2.setVisibility(View.VISIBLE);
		} else {
			iv_circle2.setVisibility(View.GONE);
		}
		
		if(SQLService.getInstance().findLook(10)){
			iv_circle3.setVisibility(View.VISIBLE);
		}else{
			iv_circle3.setVisibility(View.INVISIBLE);
		}
	}
}
