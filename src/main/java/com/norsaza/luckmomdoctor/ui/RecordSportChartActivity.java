/*
 * Shows a patient's sport report as two pages, time and consumption. Each page is a
 * RecordSportCousmeFragment built from a flag and the RecordBean read from the intent key "Bean".
 * onCreate registers the activity with AppManager, then calls init to build views, fragments and
 * width measures, then setView to attach the adapter and page listener. init must run first
 * because setView uses the list it fills. The two top buttons and page swipes both update the
 * shared position field, and the visible underline image follows the selected page. Analytics page
 * start and end are reported in onResume and onPause.
 */
package com.norsaza.luckmomdoctor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.fragment.MyFragmentAdapter;
import com.norsaza.luckmomdoctor.fragment.RecordSportCousmeFragment;

import java.util.ArrayList;

/**
 * 患者所有记录里的报表
 * */
public class RecordSportChartActivity extends BaseFrameActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btn_sport_time)
	private Button btn_sport_time;

	@ViewInject(R.id.btn_sport_cousume)
	private Button btn_sport_cousume;

	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	// 下面的图片
	private ImageView iv_line1, iv_line2;

	// 滚动线的宽度
	private float tablelinrWidth;

	// 屏幕宽度
	private float screenWidth;

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener listener;

	/**
	 * The index in this array matches the page index: 0 is time, 1 is consumption.
	 */
	private Button buttons[] = new Button[2];

	private ArrayList<Fragment> list;

	private MyFragmentAdapter adapter;

	// 当前页卡编号
	private int position = 0;

	private RecordSportCousmeFragment mTimeFragment;

	private RecordSportCousmeFragment mCousmeFragment;

	public LMApplication application;
	
	public RecordBean mRecordBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_sportchart);
		ViewUtils.inject(this);

		AppManager.getAppManager().addActivity(this);
		
		mRecordBean=(RecordBean) getIntent().getExtras().getSerializable("Bean");

		init();
		setView();
	}

	private void init() {
		application=(LMApplication)getApplication();
		
		ib_back.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.myViewPager);

		iv_line1 = (ImageView) findViewById(R.id.iv_line1);

		iv_line2 = (ImageView) findViewById(R.id.iv_line2);

		buttons[0] = btn_sport_time;
		buttons[1] = btn_sport_cousume;

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}

		list = new ArrayList<Fragment>();
		// The boolean picks the mode: true for the time page, false for the consumption page. The
		// order of list.add sets the page order.
		mTimeFragment = new RecordSportCousmeFragment(true,mRecordBean);
		mCousmeFragment = new RecordSportCousmeFragment(false,mRecordBean);

		list.add(mTimeFragment);
		list.add(mCousmeFragment);

		// 屏幕宽度
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		Log.e("屏幕宽度是:", screenWidth + "");

		// Only the width of the red line drawable is kept. getDelta uses it to center the line
		// inside a tab.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.red_line);

		// 获取滚动线的大小
		tablelinrWidth = bitmap.getWidth();

	}

	private void setView() {
		adapter = new MyFragmentAdapter(list, this.getSupportFragmentManager());

		Log.i("adapter的地址", adapter.toString());

		viewPager.setAdapter(adapter);
		listener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(listener);

		// 初始化我的导航线条
		getDaohangLine(0);

	}

	/**
	 * 构建线从当前页卡移动到新页卡的动画
	 */
	public void moveTabline(int NEWposition) {

		// 动画时长 200 毫秒，fillAfter 设置为true 意思是：设置是否应用动画的转换结果保持在动画结束时
		float fromXDelta = getDelta(position);

		// fromXDelta is taken from the current position field, so this must run before position is
		// updated to the new page.
		float toXDelta = getDelta(NEWposition);

		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setDuration(200);
		// 设置是否应用动画转换结果保持在动画结束时
		animation.setFillAfter(true);
	}

	// 根据当前点击的是哪个页卡，获得滚动距离Delata
	private float getDelta(int position) {
		// list.size() 页卡的个数
		float Delata = (screenWidth / list.size() - tablelinrWidth) / 2;
		// The base offset centers the line in the first tab: (tab width − line width) / 2. For a
		// 1080px screen, 2 pages and a 200px line, each tab is 540, so the base is 170 and
		// position 1 adds 540 for 710. Positions outside 1 to 3 get only the base.
		switch (position) {
		case 1:
			Delata += screenWidth / list.size() * 1;
			break;
		case 2:
			Delata += screenWidth / list.size() * 2;
			break;
		case 3:
			Delata += screenWidth / list.size() * 3;
			break;

		default:
			break;
		}
		return Delata;
	}

	@Override
	public void onClick(View v) {
		// Back calls finish. Either tab button sets position, then setCurrentItem runs, and if the
		// page changes onPageSelected updates the underline.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_sport_time:
			position = 0;
			break;
		case R.id.btn_sport_cousume:
			position = 1;
			break;
		}
		viewPager.setCurrentItem(position);
	}

	// 得到我的导航线条，根据选择页卡来设定
	private void getDaohangLine(int position) {
		// Only positions 0 and 1 change visibility. Any other value leaves both lines as they
		// were.
		switch (position) {
		case 0:
			iv_line1.setVisibility(View.VISIBLE);
			iv_line2.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_line2.setVisibility(View.VISIBLE);
			iv_line1.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 页卡切换监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int NEWposition) {
			// 得到导航线条
			getDaohangLine(NEWposition);

			// Keeps position in step with swipes, so a later button tap or moveTabline starts from
			// the page actually shown.
			position = NEWposition;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
	/**
	 * 友盟统计
	 * */
	@Override
	protected void onResume()
	{
		super.onResume();
		 // Paired with the calls in onPause, and the page name must match in both.
		 MobclickAgent.onResume(getApplicationContext());
		 MobclickAgent.onPageStart("RecordSportChartActivity");//统计页面	
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		 MobclickAgent.onPause(getApplicationContext());
		 MobclickAgent.onPageEnd("RecordSportChartActivity");
	
	}
	
}
