/*
 * Shows a user's weight, blood-sugar or blood-pressure history as a chart, picked by the integer
 * type and user id passed in the launch intent. Tapping a tab, tapping a 1-month/3-month/year
 * window, or swiping horizontally updates shared fields (type, window in days, series flag, anchor
 * time) and calls one of the two requestURL overloads, which post to the endpoint for the current
 * type. When ApiClient delivers data through onReadCache, it is parsed into the matching bean, the
 * server's left-data flag is saved, and addView rebuilds the chart and the latest-value label.
 * Tapping a period button on the right only redraws from the bean already loaded.
 */
package com.norsaza.luckmomdoctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.bean.BloodSugarBean;
import com.norsaza.luckmomdoctor.bean.DiaryWeightBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;
import com.norsaza.luckmomdoctor.widget.RecordBloodPressView;
import com.norsaza.luckmomdoctor.widget.RecordBloodSugarView;
import com.norsaza.luckmomdoctor.widget.RecordWeightView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiaryChartAct extends BaseActivity implements OnClickListener {
	// view
	private ViewGroup mLayDiaryChart;
	private ViewGroup mLayLine2;
	private ViewGroup mLayLine2Col1, mLayLine2Col2, mLayLine2Col3, mLayLine2Col4;
	private ViewGroup mLayRightPress, mLayRightSuggar;
	private TextView mTxtTitleWeight, mTxtTitleSugar, mTxtTitlePress, mTxtTitleTime, mTxtTitleTimeStatus, mTxtTitleStatus;
	private TextView mTxtYear, mTxtMonth3, mTxtMonth1, mTxtLine2Unit, mTxtLine2Col1, mTxtLine2Col3;
	private TextView mTxtRightPress0, mTxtRightPress1, mTxtRightPress2;
	private TextView mTxtRightSuggar0, mTxtRightSuggar1, mTxtRightSuggar2, mTxtRightSuggar3;
	private TextView[] mArrRightBtns;
	
	// variable
	private DiaryWeightBean mWeightBean;
	private BloodSugarBean mSugarBean;
	private BloodPressureBean mPressureBean;
	/**
	 * Which sub-series is charted: 1 to 3 for the three pressure buttons, 1 to 4 for the four
	 * sugar buttons; it is reset to 1 whenever the sugar or pressure tab is chosen.
	 */
	private int mIntCurrentFlag = 1;
	/**
	 * 1 selects the weight endpoint, 2 blood sugar and 3 blood pressure in requestURL; any other
	 * value matches no case and leaves the URL empty.
	 */
	private int mIntCurrentDiaryType = 1;
	/**
	 * Chart window in days, sent as near_days: 33 for one month, 93 for three months, 365 for a
	 * year; swipe paging works only while it is 33.
	 */
	private int mIntCurrentTime = 33;
	private int mIntCurrentTypeUserId;
	private static final String TAG = "DiaryChartAct";  
	
	/**
	 * Anchor time in ms for the month being viewed; requestURL() resets it to now and each swipe
	 * moves it by lMonthTime.
	 */
	private long visitTime = 0;
	/**
	 * 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE, so the 30L makes the product long;
	 * as int it would overflow.
	 */
	private long	lMonthTime = 30L * 24 * 60 * 60 * 1000;
	private long    lDayTime = 24 * 60 * 60 * 1000;
	/**
	 * Copied from getExist_left_data() of the last parsed bean; 0 blocks a back swipe while the
	 * anchor is not in the future.
	 */
	private int     intExistLeftData = 0;
	
	private float pressDownX = 0,pressDownY = 0;
	
	/**
	 * Minimum horizontal travel in pixels for an ACTION_UP to count as a swipe.
	 */
	private final int distance = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_chart);
		
		// Defaults to 0, which matches no case in initView, so no tab is highlighted there;
		// initRun reads the same extra with a default of 3.
		mIntCurrentDiaryType = getIntent().getIntExtra("currentLogType", 0);
		mIntCurrentTypeUserId = getIntent().getIntExtra("currentTypeUserId", 0);
		
		initView();
		
		mTxtTitleTime.setText(StringUtils.showCurrentTime(System.currentTimeMillis()));
		// Set here and set again to now inside requestURL().
		visitTime = System.currentTimeMillis();
		requestURL();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, on a Handler created on the UI thread.
		new Handler().postDelayed(initRun, 300);
	}
	
	 private Runnable initRun = new Runnable(){

		 public void run() {
				// When the extra is present it equals mIntCurrentDiaryType, so onClick hits its
				// early break and nothing changes. When the extra is absent the type is 0 and the
				// default 3 selects the pressure tab.
				int diaryChartType = getIntent().getIntExtra("currentLogType", 3);
				
				switch (diaryChartType) {
				case 1:
					onClick(mTxtTitleWeight);
					break;
				case 2:
					// mTxtTitlePress holds the view whose id is diary_chart_title_sugar, so this
					// click takes the type-2 branch of onClick.
					onClick(mTxtTitlePress); 
					break;
				case 3:
					onClick(mTxtTitleSugar); 
					break;

				default:
					break;
				}
				 
		 }

	 };
	
	private void initView(){
		mTxtTitleWeight = (TextView)findViewById(R.id.diary_chart_title_weight);
		// The field names are crossed with the ids: mTxtTitleSugar is the press-id view (type 3)
		// and mTxtTitlePress is the sugar-id view (type 2). The switch in this method and onClick
		// rely on that pairing.
		mTxtTitleSugar = (TextView)findViewById(R.id.diary_chart_title_press);
		mTxtTitlePress = (TextView)findViewById(R.id.diary_chart_title_sugar);
		mTxtTitleTime = (TextView)findViewById(R.id.diary_chart_title_time);
		mTxtTitleTimeStatus = (TextView)findViewById(R.id.diary_chart_title_time_status);
		mTxtTitleStatus = (TextView)findViewById(R.id.diary_chart_title_status);
		mTxtYear = (TextView)findViewById(R.id.diary_chart_year);
		mTxtMonth3 = (TextView)findViewById(R.id.diary_chart_month3);
		mTxtMonth1 = (TextView)findViewById(R.id.diary_chart_month1);
		
		mLayDiaryChart = (ViewGroup)findViewById(R.id.diary_chart_relativelayout);
		mLayRightPress = (ViewGroup)findViewById(R.id.diary_chart_rightbtn_press);
		mLayRightSuggar = (ViewGroup)findViewById(R.id.diary_chart_rightbtn_sugar);
		
		mLayLine2Col1 = (ViewGroup)findViewById(R.id.chart_line2_col1);
		mLayLine2Col2 = (ViewGroup)findViewById(R.id.chart_line2_col2);
		mLayLine2Col3 = (ViewGroup)findViewById(R.id.chart_line2_col3);
		mLayLine2Col4 = (ViewGroup)findViewById(R.id.chart_line2_col4);
		mTxtLine2Unit = (TextView)findViewById(R.id.chart_line2_unit);
		mTxtLine2Col1 = (TextView)findViewById(R.id.chart_line2_col1_text);
		mTxtLine2Col3 = (TextView)findViewById(R.id.chart_line2_col3_text);
		
		mLayLine2 =  (ViewGroup)findViewById(R.id.diary_chart_line2);
		
		mTxtRightPress0 = (TextView)findViewById(R.id.diary_chart_right_press0);
		mTxtRightPress1 = (TextView)findViewById(R.id.diary_chart_right_press1);
		mTxtRightPress2 = (TextView)findViewById(R.id.diary_chart_right_press2);
		
		mTxtRightSuggar0 =  (TextView)findViewById(R.id.diary_chart_right_sugar0);
		mTxtRightSuggar1 =  (TextView)findViewById(R.id.diary_chart_right_sugar1);
		mTxtRightSuggar2 =  (TextView)findViewById(R.id.diary_chart_right_sugar2);
		mTxtRightSuggar3 =  (TextView)findViewById(R.id.diary_chart_right_sugar3);
		
		// Slots 0 to 2 hold the pressure period buttons and slots 3 to 6 the sugar ones;
		// initRightView grays all seven.
		mArrRightBtns = new TextView[7];
		mArrRightBtns[0] = mTxtRightPress0;
		mArrRightBtns[1] = mTxtRightPress1;
		mArrRightBtns[2] = mTxtRightPress2;
		mArrRightBtns[3] = mTxtRightSuggar0;
		mArrRightBtns[4] = mTxtRightSuggar1;
		mArrRightBtns[5] = mTxtRightSuggar2;
		mArrRightBtns[6] = mTxtRightSuggar3;
		
		for(int i = 0; i < mArrRightBtns.length; i++){
			if(null == mArrRightBtns[i]){
				LYLog.i(TAG, "wei  null" );
				
			}
			mArrRightBtns[i].setOnClickListener(rightClick);
		}
		
		
		// Applies the highlight and column labels for the type from the intent. onClick repeats
		// the same setup when a tab changes.
		switch (mIntCurrentDiaryType) {
		case 1:
			mTxtTitleWeight.setBackgroundColor(Color.WHITE);
			mTxtTitleWeight.setTextColor(getResources().getColor(R.color.lightblack));
			mTxtTitleTimeStatus.setText("");
			mLayLine2Col3.setVisibility(View.GONE);
			mLayLine2Col4.setVisibility(View.GONE);
			mTxtTitleTimeStatus.setVisibility(View.GONE);
			mTxtLine2Col1.setText(R.string.weight);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_kg) + ")");
			break;
		case 2:
			mTxtTitlePress.setBackgroundColor(Color.WHITE);
			mTxtTitlePress.setTextColor(getResources().getColor(R.color.lightblack));
			mTxtTitleTimeStatus.setText(R.string.ly_early_limosis);
			mLayLine2Col3.setVisibility(View.VISIBLE);
			mLayLine2Col4.setVisibility(View.VISIBLE);
			mTxtTitleTimeStatus.setVisibility(View.VISIBLE);
			mTxtLine2Col1.setText(R.string.ly_before_meal_limosis);
			mTxtLine2Col3.setText(R.string.ly_after_meal);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_mmol) + ")");
			
			mLayRightSuggar.setVisibility(View.VISIBLE);
			// Grays all period buttons before the first one of the visible panel is highlighted.
			initRightView();
			mTxtRightSuggar0.setTextColor(getResources().getColor(R.color.lightblack));
			
			
			break;
		case 3:
			mTxtTitleSugar.setBackgroundColor(Color.WHITE);
			mTxtTitleSugar.setTextColor(getResources().getColor(R.color.lightblack));
			mTxtTitleTimeStatus.setText(R.string.morning);
			mLayLine2Col3.setVisibility(View.VISIBLE);
			mLayLine2Col4.setVisibility(View.VISIBLE);
			mTxtTitleTimeStatus.setVisibility(View.VISIBLE);
			mTxtLine2Col1.setText(R.string.ly_systolic_pressure);
			mTxtLine2Col3.setText(R.string.ly_diastolic_pressure);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_mmhg) + ")");
			
			mLayRightPress.setVisibility(View.VISIBLE);
			initRightView();
			mTxtRightPress0.setTextColor(getResources().getColor(R.color.lightblack));
			break;

		default:
			break;
		}
		
		
		mTxtTitleWeight.setOnClickListener(this);
		mTxtTitleSugar.setOnClickListener(this);
		mTxtTitlePress.setOnClickListener(this);
		mTxtYear.setOnClickListener(this);
		mTxtMonth3.setOnClickListener(this);
		mTxtMonth1.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// The press point is kept so ACTION_UP can measure the swipe distance.
				pressDownX = event.getX();
				pressDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// horizontal swipe pages the one-month chart forward or back by a month
				if (33 == mIntCurrentTime) {
					// Leftward swipe, for example down at x=500 and up at x=350 (150 > 100), moves
					// forward a month. If the anchor is within a month of now, a toast is shown
					// and the break leaves the switch without a request.
					if (pressDownX - event.getX() > distance) {
						if (Math.abs(visitTime - System.currentTimeMillis()) < lMonthTime) {
							Toast.makeText(this, getString(R.string.ly_show_new_data), Toast.LENGTH_SHORT).show();
							break;
						} else {
							visitTime += lMonthTime;
						}
					}
					if (pressDownX - event.getX() < -distance) {
						// Rightward swipe moves back a month unless the server reported no older
						// data and the anchor is not ahead of now.
						if (intExistLeftData == 0	&& visitTime < System.currentTimeMillis()) {
							Toast.makeText(this, getString(R.string.ly_show_no_data), Toast.LENGTH_SHORT).show();
							break;
						} else {
							visitTime -= lMonthTime;
						}
					}
					mIntCurrentTime = 33;
					mTxtMonth3.setTextColor(getResources().getColor(
							R.color.gray_support));
					mTxtYear.setTextColor(getResources().getColor(
							R.color.gray_support));
					mTxtMonth1.setTextColor(getResources().getColor(
							R.color.lightblack));
					// Reached even when travel was under 100 px, so a tap on the chart area
					// re-requests the month at the current anchor.
					requestURL(visitTime);
				}
				break;
			default:
				break;
		}
		// Every touch is reported as consumed, including moves.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Each tab and window branch returns early when it is already selected, which avoids
		// redundant requests.
		switch (v.getId()) {
		case R.id.diary_chart_title_weight:
			if(1 == mIntCurrentDiaryType){
				//1 体重
				break;
			} else {
				mIntCurrentDiaryType = 1;
			}
			// Clears every tab highlight and the period label before the chosen tab is styled.
			initTitle();
			mLayRightPress.setVisibility(View.GONE);
			mLayRightSuggar.setVisibility(View.GONE);
			mTxtTitleTimeStatus.setVisibility(View.GONE);
			mTxtTitleTimeStatus.setText("");
			mTxtTitleWeight.setBackgroundColor(Color.WHITE);
			mTxtTitleWeight.setTextColor(getResources().getColor(R.color.lightblack));
			mLayLine2Col3.setVisibility(View.GONE);
			mLayLine2Col4.setVisibility(View.GONE);
			mTxtLine2Col1.setText(R.string.weight);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_kg) + ")");
			// requestURL() clears the chart and resets the anchor to now, so changing tabs always
			// shows the latest window.
			requestURL();
			mLayDiaryChart.removeAllViews();
			break;
		case R.id.diary_chart_title_sugar:
			//2 血糖
			if (2 == mIntCurrentDiaryType) {
				break;
			} else {
				mIntCurrentDiaryType = 2;
			}
			initTitle();
			mLayRightPress.setVisibility(View.GONE);
			mLayRightSuggar.setVisibility(View.VISIBLE);
			mTxtTitleTimeStatus.setVisibility(View.VISIBLE);
			initRightView();
			mTxtRightSuggar0.setTextColor(getResources().getColor(R.color.lightblack));
			// The period is reset to the first button to match the highlight set just above.
			mIntCurrentFlag = 1;
			mTxtTitleTimeStatus.setText(R.string.ly_early_limosis);
			
			mTxtTitlePress.setBackgroundColor(Color.WHITE);
			mTxtTitlePress.setTextColor(getResources().getColor(R.color.lightblack));
			mLayLine2Col3.setVisibility(View.VISIBLE);
			mLayLine2Col4.setVisibility(View.VISIBLE);
			mTxtLine2Col1.setText(R.string.ly_before_meal_limosis);
			mTxtLine2Col3.setText(R.string.ly_after_meal);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_mmol) + ")");
			requestURL();
			break;
		case R.id.diary_chart_title_press:
			//3 血压
			if (3 == mIntCurrentDiaryType) {
				break;
			} else {
				mIntCurrentDiaryType = 3;
			}
			initTitle();
			mLayRightSuggar.setVisibility(View.GONE);
			mLayRightPress.setVisibility(View.VISIBLE);
			mTxtTitleTimeStatus.setVisibility(View.VISIBLE);
			initRightView();
			mTxtRightPress0.setTextColor(getResources().getColor(R.color.lightblack));
			mIntCurrentFlag = 1;
			mTxtTitleTimeStatus.setText(R.string.morning);
			mTxtTitleSugar.setBackgroundColor(Color.WHITE);
			mTxtTitleSugar.setTextColor(getResources().getColor(R.color.lightblack));
			mLayLine2Col3.setVisibility(View.VISIBLE);
			mLayLine2Col4.setVisibility(View.VISIBLE);
			mTxtLine2Col1.setText(R.string.ly_systolic_pressure);
			mTxtLine2Col3.setText(R.string.ly_diastolic_pressure);
			mTxtLine2Unit.setText(getString(R.string.ly_unit) + "(" + getString(R.string.ly_mmhg) + ")");
			requestURL();
			break;
		case R.id.diary_chart_year:
			// Changing the window calls requestURL(), not the dated overload, so any swipe
			// position is dropped and the anchor returns to now.
			if(365 == mIntCurrentTime){
				break;
			} else {
				mIntCurrentTime = 365;
				mTxtMonth3.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtMonth1.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtYear.setTextColor(getResources().getColor(R.color.lightblack));
				requestURL();
			}
			break;
		case R.id.diary_chart_month3:
			if(93 == mIntCurrentTime){
				break;
			} else {
				mIntCurrentTime = 93;
				mTxtYear.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtMonth1.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtMonth3.setTextColor(getResources().getColor(R.color.lightblack));
				requestURL();
				
			}
			
			break;
		case R.id.diary_chart_month1:
			if(33 == mIntCurrentTime){
				break;
			} else {
				mIntCurrentTime = 33;
				mTxtMonth3.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtYear.setTextColor(getResources().getColor(R.color.gray_support));
				mTxtMonth1.setTextColor(getResources().getColor(R.color.lightblack));
				requestURL();
				
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Resets all three tabs to the unselected look; callers then highlight one.
	 */
	private void initTitle(){
		mTxtTitleWeight.setBackgroundColor(Color.TRANSPARENT);
		mTxtTitleSugar.setBackgroundColor(Color.TRANSPARENT);
		mTxtTitlePress.setBackgroundColor(Color.TRANSPARENT);
		mTxtTitleWeight.setTextColor(getResources().getColor(R.color.gray));
		mTxtTitleSugar.setTextColor(getResources().getColor(R.color.gray));
		mTxtTitlePress.setTextColor(getResources().getColor(R.color.gray));
		mTxtTitleTimeStatus.setText("");
	}
	
	private void initRightView(){
		for(int i = 0 ; i < mArrRightBtns.length ; i++){
			mArrRightBtns[i].setTextColor(getResources().getColor(R.color.gray_support));
		}
	}
	
	/**
	 * Handles the seven period buttons: it highlights the tapped one, stores its series index in
	 * mIntCurrentFlag and shows its label.
	 */
	OnClickListener rightClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			initRightView();
			((TextView)(v)).setTextColor(getResources().getColor(R.color.black_text));
			
			String text = "";
			
			switch (v.getId()) {
			case R.id.diary_chart_right_press0:
				mIntCurrentFlag = 1;
				text = getString(R.string.morning);
				
				break;
			case R.id.diary_chart_right_press1:
				mIntCurrentFlag = 2;
				text = getString(R.string.noon);
				
				break;
			case R.id.diary_chart_right_press2:
				mIntCurrentFlag = 3;
				text = getString(R.string.night);
				
				break;
			case R.id.diary_chart_right_sugar0:
				mIntCurrentFlag = 1;
				text = getString(R.string.ly_early_limosis);
				
				break;
			case R.id.diary_chart_right_sugar1:
				mIntCurrentFlag = 2;
				text = getString(R.string.ly_early_meal_after);
				
				break;
			case R.id.diary_chart_right_sugar2:
				mIntCurrentFlag = 3;
				text = getString(R.string.ly_midday_meal_after);
				
				break;
			case R.id.diary_chart_right_sugar3:
				mIntCurrentFlag = 4;
				text = getString(R.string.ly_night_meal_after);
				
				break;

			default:
				break;
			}
			mTxtTitleTimeStatus.setText(text);
			// Redraws from the bean already in memory; no request is made for a period change.
			addView();

		}
	};
	
	/**
	 * Rebuilds the chart for the current type, window and period, and sets the status text to the
	 * newest value of the charted series. It expects a non-empty value list in the bean.
	 */
	private void addView(){
		
		mLayDiaryChart.removeAllViews();
		
		
		switch (mIntCurrentDiaryType) {
		case 1:
			// The container's current height is passed so the chart view can size itself to it.
			RecordWeightView weightView = new RecordWeightView(this, mWeightBean, mLayDiaryChart.getHeight(), mIntCurrentTime, true);
			if (null == weightView) {
				return;
			}
			mLayDiaryChart.addView(weightView);
			double currentWeight = 0;
			if(null != mWeightBean){
				// Takes the last element of the list as the current weight.
				currentWeight = mWeightBean.getWeight().get(mWeightBean.getWeight().size() - 1);
			}
				
			// A value of 62.5 shows as 62.5 followed by the kg string; 0 or less shows the
			// unfilled text in gray.
			if (currentWeight > 0) {
				String weight = currentWeight + getString(R.string.ly_kg);
				mTxtTitleStatus.setText(weight);
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.lightblack));
			} else {
				mTxtTitleStatus.setText(R.string.ly_unfilled);
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.gray));
			}
			break;
		case 2:
			RecordBloodSugarView sugarView = new RecordBloodSugarView(this, mSugarBean, mLayDiaryChart.getHeight(), mIntCurrentFlag, mIntCurrentTime, true);
			if (null == sugarView) {
				return;
			}
			mLayDiaryChart.addView(sugarView);
			double bs_values = 0;
			if(null != mSugarBean){
				// Reads the newest value of the sugar series picked by the period flag; a flag
				// outside 1 to 4 leaves 0 and shows unfilled.
				switch (mIntCurrentFlag) {
				case 1:
					bs_values = mSugarBean.getbs_values1().get(mSugarBean.getbs_values1().size() - 1);
					break;
				case 2:
					bs_values = mSugarBean.getbs_values2().get(mSugarBean.getbs_values2().size() - 1);
					break;
				case 3:
					bs_values = mSugarBean.getbs_values3().get(mSugarBean.getbs_values3().size() - 1);
					break;
				case 4:
					bs_values = mSugarBean.getbs_values4().get(mSugarBean.getbs_values4().size() - 1);
					break;

				default:
					break;
				}
			}
			if (bs_values > 0) {
				String sugar = bs_values + getString(R.string.ly_mmol);
				mTxtTitleStatus.setText(sugar);
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.lightblack));
			} else {
				mTxtTitleStatus.setText(R.string.ly_unfilled);
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.gray));
			}
			break;
		case 3:
			RecordBloodPressView pressView = new RecordBloodPressView(this, mPressureBean, mLayDiaryChart.getHeight(), mIntCurrentFlag, mIntCurrentTime, true);
			if (null == pressView) {
				return;
			}
			mLayDiaryChart.addView(pressView);
			int Bp_diastolic=0,Bp_systolic=0;
			if(null != mPressureBean){
				// Pressure has only three series, so flag 4 falls to default and both values stay
				// 0.
				switch (mIntCurrentFlag) {
				case 1:
					Bp_diastolic = mPressureBean.getBp_diastolic1().get(mPressureBean.getBp_diastolic1().size() - 1);
					Bp_systolic = mPressureBean.getBp_systolic1().get(mPressureBean.getBp_systolic1().size() - 1);
					break;
				case 2:
					Bp_diastolic = mPressureBean.getBp_diastolic2().get(mPressureBean.getBp_diastolic2().size() - 1);
					Bp_systolic = mPressureBean.getBp_systolic2().get(mPressureBean.getBp_systolic2().size() - 1);
					break;
				case 3:
					Bp_diastolic = mPressureBean.getBp_diastolic3().get(mPressureBean.getBp_diastolic3().size() - 1);
					Bp_systolic = mPressureBean.getBp_systolic3().get(mPressureBean.getBp_systolic3().size() - 1);
					break;
	
				default:
					break;
				}
			}
			// Shown when either value is positive, so a reading with only one side above 0 still
			// displays.
			if (Bp_diastolic > 0 || Bp_systolic > 0) {
				
				// Systolic comes first, e.g. 120/80, with each number colored by an HTML font tag
				// before the unit.
				String bloodPress = "<font color='#F0B2BB'>" + Bp_systolic + "</font>/<font color='#9ED9E2'>" + Bp_diastolic + "</font>" + getString(R.string.ly_mmhg);
				mTxtTitleStatus.setText(Html.fromHtml(bloodPress));
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.lightblack));
			} else {
				mTxtTitleStatus.setText(R.string.ly_unfilled);
				mTxtTitleStatus.setTextColor(getResources().getColor(R.color.gray));
			}
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * Loads the latest window for the current type: clears the chart, moves the anchor back to now
	 * and asks for near_days ending today.
	 */
	private void requestURL(){
		mLayDiaryChart.removeAllViews();
		visitTime = System.currentTimeMillis();
		String URL = "";
		
		switch (mIntCurrentDiaryType) {
		case 1:
			URL = "http://health-diary.example/weight/getNearDaysWeight";
			break;
		case 2:
			URL = "http://health-diary.example/BloodSugar/getNearDaysValues";
			break;
		case 3:
			URL = "http://health-diary.example/BloodPressure/getNearDaysValues";
			break;

		default:
			break;
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(mIntCurrentTypeUserId)));
		// Uses today's date from StringUtils rather than visitTime.
		list.add(new BasicNameValuePair("date", StringUtils.currentDate()));
		
		list.add(new BasicNameValuePair("near_days", "" + mIntCurrentTime));
		
		
		// The chart is built only in onReadCache; onResultSuccess, onStart, onStop and onFail do
		// nothing here.
		ApiClient.postHaveCache(true, DiaryChartAct.this, URL, list, new NetWorkLisner() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
				// Shows the server's error text as a toast; the chart stays cleared.
				CommonUtils.toastMsg(DiaryChartAct.this, errorBean.getError_info());
			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if(isExistCache){
					Gson gson = new Gson();
					// The string is parsed first as a generic JsonElement so that a JSON null can
					// end processing before any bean is built.
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (js.isJsonNull()) {
						return;
					}
					
					// The header shows the current time, matching the reset anchor.
					mTxtTitleTime.setText(StringUtils.showCurrentTime(System.currentTimeMillis()));
					
					switch (mIntCurrentDiaryType) {
					case 1:
						mWeightBean = gson.fromJson(js, DiaryWeightBean.class);
						
						if(null!= mWeightBean){
							// Stored before addView so the next back swipe can check whether older
							// data exists.
							intExistLeftData = mWeightBean.getExist_left_data();
							addView();
						}
						break;
					case 2:
						mSugarBean = gson.fromJson(js, BloodSugarBean.class);
						if(null!= mSugarBean){
							intExistLeftData = mSugarBean.getExist_left_data();
							addView();
						}
						break;
					case 3:
						mPressureBean = gson.fromJson(js, BloodPressureBean.class);
						if(null!= mPressureBean){
							intExistLeftData = mPressureBean.getExist_left_data();
							addView();
						}
						break;

					default:
						break;
					}
					
				}
			}
		});
		
	}

	/**
	 * Loads the window ending at dateTime and is used by swipe paging; unlike requestURL() it
	 * keeps visitTime as the caller set it.
	 */
	private void requestURL(final long dateTime){
		mLayDiaryChart.removeAllViews();
		String URL = "";
		
		switch (mIntCurrentDiaryType) {
		case 1:
			URL = "http://health-diary.example/weight/getNearDaysWeight";
			break;
		case 2:
			URL = "http://health-diary.example/BloodSugar/getNearDaysValues";
			break;
		case 3:
			URL = "http://health-diary.example/BloodPressure/getNearDaysValues";
			break;

		default:
			break;
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(mIntCurrentTypeUserId)));
		
		// The weight endpoint takes its date under weight_date; sugar and pressure use date,
		// formatted from the anchor with StringUtils.currentTime.
		if (1 == mIntCurrentDiaryType) {
			list.add(new BasicNameValuePair("weight_date", StringUtils.currentTime(dateTime)));
		} else { 
			list.add(new BasicNameValuePair("date", StringUtils.currentTime(dateTime)));
		}
		
		
		list.add(new BasicNameValuePair("near_days", "" + mIntCurrentTime));
		
		
		ApiClient.postHaveCache(true, this, URL, list, new NetWorkLisner() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(DiaryChartAct.this, errorBean.getError_info());
			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if(isExistCache){
							
					// The header shows the anchor date of the page rather than the current time.
					mTxtTitleTime.setText(StringUtils.showCurrentTime(dateTime));
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					if (js.isJsonNull()) {
						return;
					}
					
					
					
					switch (mIntCurrentDiaryType) {
					case 1:
						mWeightBean = gson.fromJson(js, DiaryWeightBean.class);
						
						if(null!= mWeightBean){
							// The left-data flag is refreshed for each page, so paging back stops
							// once the server reports 0.
							intExistLeftData = mWeightBean.getExist_left_data();
							addView();
						}
						break;
					case 2:
						mSugarBean = gson.fromJson(js, BloodSugarBean.class);
						if(null!= mSugarBean){
							intExistLeftData = mSugarBean.getExist_left_data();
							addView();
						}
						break;
					case 3:
						mPressureBean = gson.fromJson(js, BloodPressureBean.class);
						if(null!= mPressureBean){
							intExistLeftData = mPressureBean.getExist_left_data();
							addView();
						}
						break;

					default:
						break;
					}
					
				}
			}
		});
	}
}
