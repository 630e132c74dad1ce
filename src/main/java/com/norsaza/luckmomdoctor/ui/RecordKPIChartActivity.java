/*
 * Shows a user's weight, blood pressure and blood sugar records in three ViewPager pages, each a
 * fragment built from the "user_id" and "date" intent extras. init finds the views, sets red dots
 * from SQLService.findLook for record types 2, 3 and 4, and builds the fragment list. setView then
 * attaches the adapter and the page listener and marks page 0 as seen. The buttons move the pager,
 * and each page selection shows that page's underline, deletes its SQLService entries and hides
 * its dot. MobclickAgent page tracking starts in onResume and ends in onPause.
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
import com.norsaza.luckmomdoctor.fragment.RecordKPIBloodPressFragment;
import com.norsaza.luckmomdoctor.fragment.RecordKPIWeightFragment;
import com.norsaza.luckmomdoctor.fragment.RecordKpiBloodSugerFragment;
import com.norsaza.luckmomdoctor.rceiver.SQLService;

import java.util.ArrayList;

/*
 *用户基础指数记录详情
 * */
public class RecordKPIChartActivity extends BaseFrameActivity implements View.OnClickListener{
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	@ViewInject(R.id.btn_weight)
	private Button btn_weight;

	@ViewInject(R.id.btn_bpress)
	private Button btn_bpress;

	@ViewInject(R.id.btn_bsuger)
	private Button btn_bsuger;

	@ViewInject(R.id.iv_circle_weight)
	private ImageView iv_circle_weight;

	@ViewInject(R.id.iv_circle_bpress)
	private ImageView iv_circle_bpress;

	@ViewInject(R.id.iv_circle_bsuger)
	private ImageView iv_circle_bsuger;

	private
	ImageView iv_line1;
	private
	ImageView iv_line2;
	private
	ImageView iv_line3;

	/**
	 * Index i matches page i and the order of list: weight, blood pressure, blood sugar.
	 */
	private Button[] buttons = new Button[3];
	/**
	 * From the "user_id" extra, 0 if absent; passed to the fragments and to every SQLService call.
	 */
	private int intUserId ;   //用户id
	private String strDate;
	private ViewPager viewPager;
	private MyFragmentAdapter adapter;
	private ViewPager.OnPageChangeListener listener;
	//各类数据的fragment
	private RecordKPIWeightFragment mWeightFragment;
	private RecordKPIBloodPressFragment mPressFragment;
	private RecordKpiBloodSugerFragment mSugarFragment;
	private ArrayList<Fragment> list;
	/**
	 * Pixel width of the red_line drawable, used together with screenWidth by getDelta.
	 */
	private float tablelinrWidth;//动画图片的宽度
    private float screenWidth;  // 屏幕宽度
    /**
     * Current page index, written by onClick and onPageSelected and read by moveTabline.
     */
    private int position=0;//页卡编号
	public LMApplication application;
	public RecordBean mRecordBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_kpichart);
		com.lidroid.xutils.ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);


		init();
		setView();

	}

	private void init(){
		intUserId = getIntent().getIntExtra("user_id", 0);
		strDate = getIntent().getStringExtra("date");
		application = (LMApplication) getApplication();

		ib_back.setOnClickListener(this);

		viewPager = (ViewPager)findViewById(R.id.myViewPager);
		iv_line1 = (ImageView) findViewById(R.id.iv_line1);
		iv_line2 = (ImageView) findViewById(R.id.iv_line2);
		iv_line3 = (ImageView) findViewById(R.id.iv_line3);

		// 记录类型: 2 体重, 3 血压, 4 血糖
		if (SQLService.getInstance().findLook(2, intUserId, null)) {
			// findLook returning true marks unseen weight records with a dot; INVISIBLE rather
			// than GONE keeps the button layout in place.
			iv_circle_weight.setVisibility(View.VISIBLE);
		}else {
			iv_circle_weight.setVisibility(View.INVISIBLE);
		}

		if (SQLService.getInstance().findLook(3, intUserId, null)) {
			iv_circle_bpress.setVisibility(View.VISIBLE);
		}else {
			iv_circle_bpress.setVisibility(View.INVISIBLE);
		}

		if (SQLService.getInstance().findLook(4, intUserId, null)) {
			iv_circle_bsuger.setVisibility(View.VISIBLE);
		}else {
			iv_circle_bsuger.setVisibility(View.INVISIBLE);
		}
		buttons[0] = btn_weight;
		buttons[1] = btn_bpress;
		buttons[2] = btn_bsuger;

		for (int i=0;i<buttons.length;i++){
			buttons[i].setOnClickListener(this);

		}
		list = new ArrayList<Fragment>();
		mWeightFragment = new RecordKPIWeightFragment(intUserId,strDate);
		mPressFragment = new RecordKPIBloodPressFragment(intUserId,strDate);
		mSugarFragment = new RecordKpiBloodSugerFragment(intUserId, strDate);
		list.add(mWeightFragment);
        list.add(mPressFragment);
       	list.add(mSugarFragment);


		// Both widths are in pixels; getDelta divides screenWidth by the page count.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		Log.e("屏幕宽度是:", "" + screenWidth );
        Bitmap tabline = BitmapFactory.decodeResource(getResources(), R.drawable.red_line);
        tablelinrWidth = tabline.getWidth();
	}
	private void setView(){
		adapter = new MyFragmentAdapter(list,getSupportFragmentManager());
		Log.i("adapter的地址", adapter.toString());
    	viewPager.setAdapter(adapter);

        listener = new MyOnPageChangeListener();
        viewPager.setOnPageChangeListener(listener);
        // setView runs after init, so the weight dot is first set from findLook and then cleared
        // here, because page 0 is what the user sees on opening.
        getDaohangLine(0); //默认为选中第一个button,开始时就调用一次

	}

	/*
	 * Tab动画的滑动效果的实现
	 * */
	public void moveTabline(int NEWposition){
	    float fromXDelta = getDelta(position);
	    float toXDelta = getDelta(NEWposition);
	    Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
	    animation.setDuration(200);
	    animation.setFillAfter(true);
	}

	//偏移量
	private float getDelta(int position){
		// Centres the line under a tab: half of the tab width left over after the line, plus one
		// tab width per page. Example: 1080 pixels, 3 pages and a 120-pixel line give (360 - 120)
		// / 2 = 120, then 480 for page 1 and 840 for page 2. Page 0 and any unlisted value keep
		// the base 120.
		float Delata=(screenWidth/list.size()-tablelinrWidth)/2f;
		    switch(position) {
		        case 1:
		            Delata=Delata+screenWidth/list.size()*1 ;
		            break;
		        case 2:
		            Delata=Delata+screenWidth/list.size()*2;
		            break;
		        case 3:
		            Delata=Delata+screenWidth/list.size()*3;
		            break;
		        default:
		            break; 
		        }
		    return Delata;
		}


	@Override
	public void onClick(View v) {
		// Tab buttons only set position; setCurrentItem then leads to onPageSelected, which
		// updates the underline and the dots. The back button finishes first and still reaches
		// setCurrentItem.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_weight:
			position=0;
			break;
		case R.id.btn_bpress:
			position=1;
			break;
		case R.id.btn_bsuger:
			position=2;
			break;
		default:
			break;
		}

		viewPager.setCurrentItem(position);
		

	}


	/**
	 * Shows the given page's underline and hides the other two. It then removes that page's record
	 * type (2 weight, 3 blood pressure, 4 blood sugar) for this user and hides its dot, so a page
	 * counts as seen once it is selected. Indexes outside 0 to 2 do nothing.
	 */
	private void getDaohangLine(int position) {
		switch (position){
		case 0:
			iv_line1.setVisibility(View.VISIBLE);
			iv_line2.setVisibility(View.GONE);
			iv_line3.setVisibility(View.GONE);
			
			SQLService.getInstance().deleteType(2, intUserId, null);
			
			iv_circle_weight.setVisibility(View.INVISIBLE);
			
			break;
		case 1:
			iv_line2.setVisibility(View.VISIBLE);
			iv_line3.setVisibility(View.GONE);
			iv_line1.setVisibility(View.GONE);
			
			SQLService.getInstance().deleteType(3, intUserId, null);
			iv_circle_bpress.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_line1.setVisibility(View.GONE);
			iv_line3.setVisibility(View.VISIBLE);
			iv_line2.setVisibility(View.GONE);
			
			SQLService.getInstance().deleteType(4, intUserId, null);
			iv_circle_bsuger.setVisibility(View.INVISIBLE);
			break;
		}		

	}

	/** 友盟统计页面操作 */
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart("RecordKPIChartActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd("RecordKPIChartActivity");

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int NEWposition) {
			// getDaohangLine runs before position is updated, so while it runs position still
			// holds the previous page.
			getDaohangLine(NEWposition);
            position=NEWposition;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}



}
