/*
 * Shows doctors on two swipeable pages and lets the user filter them by hospital grade and job
 * title through a popup. onCreate first builds the title tabs, the filter and confirm buttons and
 * the popup (InitTextView, which calls initPop), then the ViewPager holding two instances of the
 * same fragment class, one built with true and one with false. Tapping the filter button opens the
 * popup and puts the confirm button in its place. Tapping confirm reads the selected position from
 * each grid adapter and passes both to the fragment on the current page, which the page listener
 * tracks in currIndex.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.AdvisoryLookBoltingAdapter;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.fragment.FragmentAdvisoryLookdoctor1;
import com.norsaza.luckmomdoctor.fragment.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdvisoryLookDoctorActivity extends BaseFrameActivity {

	private ImageButton btn_bolting;
	//筛选弹窗
	private PopupWindow popupWindow;
	
	private TextView btn_ok;
	
	private TextView title1,title2;
	
	private AdvisoryLookBoltingAdapter adapterDoctor,adapterJob;
	
	private ViewPager viewPager;
	/** Fragment集合 */
	private ArrayList<Fragment> list;
	/** Viewpager适配器 */
	private MyFragmentAdapter adapter;
	/** Fragment布局 */
	private FragmentAdvisoryLookdoctor1 fragment1,fragment2;

	/**
	 * Changed only by onPageSelected, and it decides which fragment the confirm button filters; it
	 * starts at 0 to match setCurrentItem(0) in InitViewPager.
	 */
	private int currIndex = 0;// 当前页卡编号

	private List<View> views; // View集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advisory_lookdoctor);
		ViewUtils.inject(this);
		InitTextView();
		InitViewPager();
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}



	private void InitTextView() {

		btn_bolting = (ImageButton) findViewById(R.id.btn_bolting);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		
		// Built before the click listeners so that popupWindow, adapterDoctor and adapterJob
		// already exist when either button is first tapped.
		initPop();
		
		btn_bolting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// While the popup is open the filter button is hidden and the confirm button takes
				// its place; confirm swaps them back.
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				else
				{
					btn_ok.setVisibility(View.VISIBLE);
					btn_bolting.setVisibility(View.GONE);
					showWindow();
				}
				
			}
		});
		
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Both values are positions in the lists built by initPop, where 0 is the "select
				// all" entry; for example, picking 三甲 and 主任医师 gives (1, 1).
				int l_hos = adapterDoctor.getCurrentPosition();
				int l_job = adapterJob.getCurrentPosition();
				
				//判断 运行哪一个Fragement的方法。
				if(currIndex == 0)
				{
					// Page 0 holds fragment1, the instance constructed with true; any other page
					// sends the filter to fragment2.
					fragment1.blotCauser(l_hos, l_job);
				}
				else
				{
					fragment2.blotCauser(l_hos, l_job);
				}
				
				// Restores the filter button so the popup can be opened again on the next tap.
				btn_ok.setVisibility(View.GONE);
				btn_bolting.setVisibility(View.VISIBLE);
				
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
			}
		});
		
		
		title1 = (TextView) findViewById(R.id.txt_title1);
		title2 = (TextView) findViewById(R.id.txt_title2);
		
		// The indices match the order in which InitViewPager adds the fragments to list.
		title1.setOnClickListener(new MyOnClickListener(0));
		title2.setOnClickListener(new MyOnClickListener(1));
	
		
	}

	/**
	 * Moves the pager to a fixed page index when a title tab is tapped; onPageSelected then
	 * recolours the tabs.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}


	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		list = new ArrayList<Fragment>();
		// Both pages use the same fragment class and differ only by the constructor flag; the
		// order of the add calls below sets their page indices.
		fragment1 = new FragmentAdvisoryLookdoctor1(true);
		fragment2 = new FragmentAdvisoryLookdoctor1(false);

		
		list.add(fragment1);
		list.add(fragment2);
		
		adapter = new MyFragmentAdapter(list, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// The listener is registered after setCurrentItem(0), so selecting the first page is not
		// reported through it and the starting tab colours come from the layout.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	// 返回至上一层
	public void go_back(View view) {

		// Takes a View so it fits the click-handler signature and simply closes this screen.
		finish();

	}
	
	//显示
	private void showWindow()
	{
		  // With NO_GRAVITY the offsets are measured from the top-left of the window, so the popup
		  // appears at x 0 and 150 pixels down.
		  popupWindow.showAtLocation(btn_bolting, Gravity.NO_GRAVITY, 0, 150); 
	          
	       popupWindow.update();
	        //是否显示中
	      if(popupWindow.isShowing())
	      {
	    	  
	      }
	}
	
	//初始化Pop 
	private void initPop()
	{
		getLayoutInflater();
		// Inflated with a null parent, so the popup's size comes from the PopupWindow constructor
		// at the end of this method.
		View popView = LayoutInflater.from(LMApplication.getInstance()).inflate(R.layout.layout_advisory_item, null);
		
		
		List<String> strList = new ArrayList<String>();
		// Position 0 means "select all"; the position of each grade label is what the confirm
		// button passes on.
		strList.add("全选");
		strList.add("三甲");
		strList.add("三乙");
		strList.add("三丙");
		strList.add("二甲");
		strList.add("二乙");
		strList.add("二丙");
		strList.add("二丁");
		strList.add("一乙");
		strList.add("一丙");
		strList.add("一丁");
		
		adapterDoctor = new AdvisoryLookBoltingAdapter(LMApplication.getInstance(), strList);
		GridView gv_hospital = (GridView) popView.findViewById(R.id.gv_hospital);
	
		gv_hospital.setAdapter(adapterDoctor);
		gv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Records a single selected position and redraws the grid so it shows the new
				// choice.
				adapterDoctor.setCurrentPosition(arg2);
				adapterDoctor.notifyDataSetChanged();
				
			}
			
		});
		
		//职务
		 List<String> strListJob = new ArrayList<String>();
		 strListJob.add("全选");
		 strListJob.add("主任医师");
		 strListJob.add("副主任医师");
		 strListJob.add("主治医生");
		 strListJob.add("副主治医生");
		 strListJob.add("助产士");
		 strListJob.add("护士");
		
		 adapterJob = new AdvisoryLookBoltingAdapter(LMApplication.getInstance(), strListJob);
			GridView gv_Job = (GridView) popView.findViewById(R.id.gv_job);
			gv_Job.setAdapter(adapterJob);
			gv_Job.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// Works like the hospital grid; the position stored here becomes the second
					// argument of blotCauser.
					adapterJob.setCurrentPosition(arg2);
					adapterJob.notifyDataSetChanged();
					
				}
				
			});
			
			// Full screen width, with the height wrapping the two grids.
			popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	
	}
	
	  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		    @Override
		    public void onPageScrolled(int position, float positionOffset,
		                               int positionOffsetPixels) {
		    }

		    @Override
		    public void onPageScrollStateChanged(int state) {
		    }

		    @Override
		    public void onPageSelected(int position) {
		    	

		    	// The selected tab gets titleblue text on a white oval and the other tab gets
		    	// white text on a blue oval; a position other than 0 or 1 updates currIndex but
		    	// leaves the tabs unchanged.
		    	currIndex =position;
		    	
		    	if(currIndex == 0)
		    	{
		    		title1.setTextColor(getResources().getColor(R.color.titleblue));
		    		title2.setTextColor(getResources().getColor(R.color.white));
		    		
		    		title1.setBackgroundResource(R.drawable.coupon_left_white_oval);
		    		title2.setBackgroundResource(R.drawable.coupon_right_blue_oval);
		    	}
		    	if(currIndex == 1)
		    	{
		    		title1.setTextColor(getResources().getColor(R.color.white));
		    		title2.setTextColor(getResources().getColor(R.color.titleblue));
		    		
		    		title1.setBackgroundResource(R.drawable.coupon_left_blue_oval);
		    		title2.setBackgroundResource(R.drawable.coupon_right_white_oval);
		    	}
		    	
		    }
		}
	
}
