/*
 * Shows one patient's diary in a ViewPager of ten PregnantDiaryFragment pages, with a filter
 * overlay of ten round buttons that picks a page. intCurrentLogType is the shared index that ties
 * together arrayVgButton, arrayImgViewBg, the pager position and the filter icon; onClick, the
 * page listener and updateFilterButton each keep it in step. Opening the filter runs three chained
 * animations, each started from the previous one's onAnimationEnd, and picking a filter runs the
 * hide sequence. A top-right popup offers changing the chat, the patient detail, a diagnosis
 * screen and a pin toggle posted to the server. onCreate must run initView before createView,
 * because createView sizes the page list from arrays that initView fills.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MainFragmentAdapter;
import com.norsaza.luckmomdoctor.adapter.PopUpDropDownMenu;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.fragment.AbstractFragment;
import com.norsaza.luckmomdoctor.fragment.PregnantDiaryFragment;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen for one patient's diary records, driven by the UserChatBean passed in its launching
 * intent.
 */
public class PregnantDiaryActivity extends BaseFrameActivity implements
		View.OnClickListener {
	private static final String TAG = "PregnantDiaryActivity";
	/**
	 * Request code for the detail screen started from popup item 1; onActivityResult reacts only
	 * to results carrying this code.
	 */
	private final int BACK_TYPE = 66;
	/**
	 * Read from the launching intent in createView, replaced when the detail screen returns
	 * RESULT_OK, and handed back to the caller in go_back.
	 */
	private UserChatBean mUserChatBean;
	//Title右侧图片按钮
	private ImageView imgViewTitleRight;
	//右侧下拉菜单关联的那个View
	private TextView popUpMenuLocationView;
	//底部放置体重等的ViewPager
	private ViewPager mViewPager;
	private MainFragmentAdapter mFragmentAdapter;
	//放置体重等的记录的Fragment的容器
	private ArrayList<AbstractFragment> mListFragmentDiary;
	//是否显示头像周围扩散的圆,用于显示筛选按钮的动画效果
	private RoundCornerImageView imgViewScaleCircle;
	//过滤button，点击弹出过滤的按钮
	private ImageView imgViewDiaryOpenFilter;
	/**
	 * Overlay holding the ten filter buttons; it is shown at the end of the scale stage and hidden
	 * when the fade in hideFilterAnimation ends.
	 */
	private ViewGroup vgDiaryFilterLayout;
	private ViewGroup vgDiaryWeight, vgDiarySugar, vgDiaryPress, vgDiaryDiet,
			vgDiarySport, vgDiaryMood, vgDiaryCheck, vgDiaryGongGao,
			vgDiaryYongYao,vgDiaryAll;
	private RoundCornerImageView imgViewDiaryWeightBg, imgViewDiarySugartBg,
			imgViewDiaryPressBg, imgViewDiaryDietBg, imgViewDiarySportBg,
			imgViewDiaryMoodBg, imgViewDiaryCheckBg, imgViewDiaryGongGaoBg,
			imgViewDiaryYongYaoBg,imgViewDiaryAllBg;
	/**
	 * Index 0 is "all" and 1 to 9 follow the type numbers used in onClick, so intCurrentLogType
	 * indexes both arrays and the pager directly.
	 */
	private ViewGroup[] arrayVgButton;
	private RoundCornerImageView[] arrayImgViewBg;
	//体重,血糖等记录的标志,1：体重,2,血糖,3:血压等
	private int intCurrentLogType = 0;
	//筛选选择层是否显示标识,
	private boolean blnCurrentIsShow = false;
	
	//筛选btn的动画用的标记,用于控制动画的不同部位的执行
	private int filterIndex = 1;
	//右上角图标触发的下拉菜单对象
	private PopUpDropDownMenu rightPopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_diary);
		createTitle();
		ViewUtils.inject(this);
		// Must come before createView, which loops over arrayImgViewBg to build one page per
		// filter.
		initView();
		createView();
		// A logged-in user sees the icon for the current type, which is 0 at start and gives the
		// plain filter icon; otherwise the filter button is hidden, so the overlay can never be
		// opened.
		if(LMApplication.getInstance().isLogin()) {
			updateFilterButton();
		} else {
			imgViewDiaryOpenFilter.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void createTitle() {
		super.createTitle();
		// These title flags are set before initTitleView() is called below.
		mBlnTitleGoBack = true;
		mStrTitle = this.getString(R.string.ly_my_diary);
		mBlnTitleRightImageExist = true;
		initTitleView();
		imgViewTitleRight = (ImageView) findViewById(R.id.title_right_image);
		imgViewTitleRight.setOnClickListener(this);
		imgViewTitleRight.setImageResource(R.drawable.title_diary_more);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		// The items list comes from getItemsName, and its order fixes the positions handled in
		// onItemClickListener; the screen width and height are passed in.
		rightPopup = new PopUpDropDownMenu(this, screenW, screenH, onItemClickListener, getItemsName(), 2,true,true);
	}
	
	@Override
	public void onClick(View v) {
		// Each filter case follows the same steps: store the type, show only that button's
		// highlight, set the icon to the same drawable updateFilterButton would pick, hide the
		// overlay, and move the pager to the page with the same index. Because the pager index
		// equals the type, tapping "sugar" (2) shows page 2.
		switch (v.getId()) {
		case R.id.diary_open_filter: //打开筛选区域
			filterTranslateAnimation();
			break;
		case R.id.diary_weight:
			intCurrentLogType = 1;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_weight);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_sugar:
			intCurrentLogType = 2;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_sugar);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_press:
			//按血压展示
			intCurrentLogType = 3;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_press);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_diet:
			//按饮食展示
			intCurrentLogType = 4;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_diet);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_sport:
			//按运动
			intCurrentLogType = 5;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_sport);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_mood:
			//按心情
			intCurrentLogType = 6;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_mood);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_check:
			//按产检
			intCurrentLogType = 7;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_chanjian);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_gonggao:
			//按孕妇须知
			intCurrentLogType = 8;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_gonggao_fuwei);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		case R.id.diary_yongyao:
			//按用药
			intCurrentLogType = 9;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_yongyao);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;
		// "All" is type 0, which is both page 0 and the plain filter icon.
		case R.id.diary_all:
			//显示全部
			intCurrentLogType = 0;
			updateButtonBackground(intCurrentLogType);
			imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_shaixuan);
			hideFilterAnimation();
			mViewPager.setCurrentItem(intCurrentLogType);
			break;

		// The popup is anchored to popUpMenuLocationView rather than to the tapped image.
		case R.id.title_right_image:
			//右上角菜单的显示
			rightPopup.show(popUpMenuLocationView);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @method  go_back
	 * @Description: 返回
	 * 
	 * */
	@Override
	public void go_back(View v) {
		// Reuses the launching intent as the result so the caller gets back the bean, which may
		// have been updated by the detail screen; the log line reads from mUserChatBean, so it
		// must not be null here.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();  
		bundle.putSerializable("UserChatBean", mUserChatBean);
		intent.putExtras(bundle);
		Log.i("aa", "hello=====1======"+mUserChatBean.getBackcom()+","
		+mUserChatBean.getBackname());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@SuppressWarnings("unchecked")
        /**
         * 
         * @method createView 
         * @Description:  孕妇日记主界面的创建
         * 
         */
	private void createView() {
		//popwindow 置顶判断
		LMApplication.getInstance().intPopUpTopValue = 0;
		// Needs the launching intent to carry extras holding "UserChatBean", because getExtras()
		// returns null when there are none. The shared pin flag was just reset to 0, so the first
		// pin action from the menu sends the add request.
		mUserChatBean = (UserChatBean)this.getIntent().getExtras().getSerializable("UserChatBean");
		mListFragmentDiary = new ArrayList<AbstractFragment>();
		// Builds one page per filter background, ten in all, each told its own index through
		// "diary_vp_index" along with the patient bean, so page i shows type i.
		for (int i = 0; i < arrayImgViewBg.length; i++) {
			Bundle bundleAll = new Bundle();
			bundleAll.putSerializable("UserChatBean", mUserChatBean);
			bundleAll.putInt("diary_vp_index", i);
			AbstractFragment fragmentAll = new PregnantDiaryFragment();
			fragmentAll.setArguments(bundleAll);
			mListFragmentDiary.add(fragmentAll);
		}
		mFragmentAdapter = new MainFragmentAdapter(mListFragmentDiary, getSupportFragmentManager());
		mViewPager.setAdapter(mFragmentAdapter);
		// Keeps intCurrentLogType and the filter icon matched when the user swipes instead of
		// tapping a filter.
		MyOnPageChangeListener mPageChangeListener = new MyOnPageChangeListener();
		mViewPager.setOnPageChangeListener(mPageChangeListener);
	}
	
	/**
	 * 初始化界面控件
	 * 
	 * */
	private void initView() {
		//右上角菜单关联的View
		popUpMenuLocationView = (TextView)findViewById(R.id.pop_up_tv);
		//体重内容等的ViewPager
		mViewPager = (ViewPager)findViewById(R.id.diaryViewPager);
		//放大用的圆形头像
		imgViewScaleCircle = (RoundCornerImageView)findViewById(R.id.ib_head_crcle);
		//筛选按钮
		imgViewDiaryOpenFilter = (ImageView) findViewById(R.id.diary_open_filter);
		imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_shaixuan);
		imgViewDiaryOpenFilter.setOnClickListener(this);
		//过滤选择层
		vgDiaryFilterLayout = (ViewGroup) findViewById(R.id.diary_filter_layout);
		
		vgDiaryWeight = (ViewGroup) findViewById(R.id.diary_weight);
		vgDiaryWeight.setOnClickListener(this);
		vgDiarySugar = (ViewGroup) findViewById(R.id.diary_sugar);
		vgDiarySugar.setOnClickListener(this);
		vgDiaryPress = (ViewGroup) findViewById(R.id.diary_press);
		vgDiaryPress.setOnClickListener(this);
		vgDiaryDiet = (ViewGroup) findViewById(R.id.diary_diet);
		vgDiaryDiet.setOnClickListener(this);
		vgDiarySport = (ViewGroup) findViewById(R.id.diary_sport);
		vgDiarySport.setOnClickListener(this);
		vgDiaryMood = (ViewGroup) findViewById(R.id.diary_mood);
		vgDiaryMood.setOnClickListener(this);
		vgDiaryCheck = (ViewGroup) findViewById(R.id.diary_check);
		vgDiaryCheck.setOnClickListener(this);
		vgDiaryGongGao = (ViewGroup) findViewById(R.id.diary_gonggao);
		vgDiaryGongGao.setOnClickListener(this);
		vgDiaryYongYao = (ViewGroup) findViewById(R.id.diary_yongyao);
		vgDiaryYongYao.setOnClickListener(this);
		vgDiaryAll = (ViewGroup) findViewById(R.id.diary_all);
		vgDiaryAll.setOnClickListener(this);
		//过滤选择层按钮的集合
		arrayVgButton = new ViewGroup[10];
		//过滤选择层按钮对应的
		arrayVgButton[0] = vgDiaryAll;
		// The order here defines the index mapping: 0 all, then weight, sugar, pressure, diet,
		// sport, mood, check, GongGao and YongYao as 1 to 9.
		arrayVgButton[1] = vgDiaryWeight;
		arrayVgButton[2] = vgDiarySugar;
		arrayVgButton[3] = vgDiaryPress;
		arrayVgButton[4] = vgDiaryDiet;
		arrayVgButton[5] = vgDiarySport;
		arrayVgButton[6] = vgDiaryMood;
		arrayVgButton[7] = vgDiaryCheck;
		arrayVgButton[8] = vgDiaryGongGao;
		arrayVgButton[9] = vgDiaryYongYao;
		//各个button的背景位图界面
		imgViewDiaryWeightBg = (RoundCornerImageView) findViewById(R.id.diary_weight_bg);
		imgViewDiarySugartBg = (RoundCornerImageView) findViewById(R.id.diary_sugart_bg);
		imgViewDiaryPressBg = (RoundCornerImageView) findViewById(R.id.diary_press_bg);
		imgViewDiaryDietBg = (RoundCornerImageView) findViewById(R.id.diary_diet_bg);
		imgViewDiarySportBg = (RoundCornerImageView) findViewById(R.id.diary_sport_bg);
		imgViewDiaryMoodBg = (RoundCornerImageView) findViewById(R.id.diary_mood_bg);
		imgViewDiaryCheckBg = (RoundCornerImageView) findViewById(R.id.diary_check_bg);
		imgViewDiaryGongGaoBg = (RoundCornerImageView) findViewById(R.id.diary_gonggao_bg);
		imgViewDiaryYongYaoBg = (RoundCornerImageView) findViewById(R.id.diary_yongyao_bg);
		imgViewDiaryAllBg = (RoundCornerImageView) findViewById(R.id.diary_all_bg);
		//背景
		arrayImgViewBg = new RoundCornerImageView[10];
		// Same order as arrayVgButton; updateButtonBackground and the fade listener in
		// hideFilterAnimation index it by intCurrentLogType.
		arrayImgViewBg[0] = imgViewDiaryAllBg;
		arrayImgViewBg[1] = imgViewDiaryWeightBg;
		arrayImgViewBg[2] = imgViewDiarySugartBg;
		arrayImgViewBg[3] = imgViewDiaryPressBg;
		arrayImgViewBg[4] = imgViewDiaryDietBg;
		arrayImgViewBg[5] = imgViewDiarySportBg;
		arrayImgViewBg[6] = imgViewDiaryMoodBg;
		arrayImgViewBg[7] = imgViewDiaryCheckBg;
		arrayImgViewBg[8] = imgViewDiaryGongGaoBg;
		arrayImgViewBg[9] = imgViewDiaryYongYaoBg;
	}
	/**
	 * 类ViewPager的滑动事件的监听处理类
	 * */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Stores the new page as the current type, updates the filter icon to match, and sets the
		 * pager to that same index.
		 */
		@Override
		public void onPageSelected(int point) {
			//切换体重，血糖，血压的记录
			intCurrentLogType = point;
			//改变底部筛选按钮的状态
			updateFilterButton();
			//滑动切换UI
			mViewPager.setCurrentItem(intCurrentLogType);
		}
	}
	
	/**
	 * 筛选按钮的第一阶段：平移动画封装
	 * */
	private void filterTranslateAnimation() {
		// Stage one: slides the filter button toward the top middle of the screen, then hands off
		// to the scale stage.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int[] position = new int[2]; 
        imgViewDiaryOpenFilter.getLocationOnScreen(position);
		// Offsets are measured from the button's top-left corner on screen, so that corner, not
		// its centre, moves to half the screen width and to CommonUtils.dip2px(this, 80) from the
		// top. Example: width 1080 and button at x 900 gives a shift of 540 - 900 = -360, i.e. 360
		// px left.
		TranslateAnimation ta=new TranslateAnimation(0F, width / 2 - position[0], 0F, CommonUtils.dip2px(this, 80) - position[1]);
		ta.setDuration(100);
		ta.setRepeatMode(Animation.REVERSE);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The button swaps to the circle drawable for the length of the 100 ms slide.
				imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_crcle);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The slide does not fill after, so the button is hidden here rather than snapping
				// back into view; the circle takes its place and stage two starts.
				imgViewDiaryOpenFilter.setVisibility(View.GONE);
				imgViewScaleCircle.setVisibility(View.VISIBLE);
				filterScaleAnimation();
			}
		});
		imgViewDiaryOpenFilter.startAnimation(ta);
	}
	
	/**
	 * 筛选按钮的第二阶段：放大动画
	 * 
	 * */
	private void filterScaleAnimation() {
		// Stage two grows imgViewScaleCircle from 1x to 6x around its own centre (pivot 0.5, 0.5
		// relative to itself) in 100 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 6.0f, 1.0f, 6.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f); 
		scaleAnimation.setDuration(100);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			//显示过滤按钮的动画效果
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The overlay becomes visible only once the circle has fully grown, then the
				// circle is hidden and the buttons pop in.
				vgDiaryFilterLayout.setVisibility(View.VISIBLE);
				imgViewScaleCircle.setVisibility(View.GONE);
				showFilterAnimation();
			}
		});
		imgViewScaleCircle.startAnimation(scaleAnimation);
	}
	
	/**
	 * 第三阶段：显示筛选层的动画处理
	 * 现实动画包括：过滤器按钮部分的UI显示，过滤层容器的显示
	 * */
	private void showFilterAnimation() {
		//小按钮渐变方法
		filterIndex = 1;
		// Runs filterIndex from 1 to the array length, 10, so iterations 1 to 9 animate buttons 1
		// to 9 and iteration 10 is mapped back to index 0, the "all" button. Each button gets a
		// fresh 0-to-1 scale about its centre lasting 200 ms.
		for (filterIndex = 1; filterIndex <= arrayVgButton.length; filterIndex++) {
			ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(200);
			if(filterIndex >= arrayVgButton.length) {
				arrayVgButton[0].startAnimation(animation);
				if(arrayImgViewBg[0].getVisibility() == View.VISIBLE) {
					arrayVgButton[0].startAnimation(animation);
				}
			} else {
				arrayVgButton[filterIndex].startAnimation(animation);
				if(arrayImgViewBg[filterIndex].getVisibility() == View.VISIBLE) {
					arrayVgButton[filterIndex].startAnimation(animation);
				}
			}
		}
		// Toggles rather than sets the flag; hideFilterAnimation resets it to false and
		// hideDiaryFilterLayout reads it.
		blnCurrentIsShow = !blnCurrentIsShow;
	}
	
	/**
	 * 第四阶段：隐藏筛选层的动画处理
	 * 隐藏的过程是：按钮逐条消失的动画+整体透明度变化的渐变效果
	 * */
	private void hideFilterAnimation() {
		//开始动画实现
		filterIndex = arrayVgButton.length;
		// Counts down from 10 to 0: 10 maps to button 0, 9 to 1 shrink buttons 9 to 1, and 0
		// starts the overlay fade instead of shrinking a button.
		for (filterIndex = arrayVgButton.length; filterIndex >= 0; filterIndex--) {
			if (filterIndex > 0) {
				ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(200);
				// Keeps each button at zero size after shrinking, so they stay invisible through
				// the fade until showFilterAnimation starts a new animation on them.
				sa.setFillAfter(true);
				if(filterIndex >= arrayVgButton.length) {
					arrayVgButton[0].startAnimation(sa);
				} else {
					arrayVgButton[filterIndex].startAnimation(sa);
				}
			} else {
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
				alpha.setDuration(300);
				// The 200 ms offset matches the button shrink time, so the overlay fades over 300
				// ms only after the buttons have vanished.
				alpha.setStartOffset(200);
				alpha.setAnimationListener(new Animation.AnimationListener() {					
					@Override
					public void onAnimationStart(Animation arg0) {
						// Hides the highlight that onClick has just shown for the chosen type, and
						// the circle, as the fade begins.
						arrayImgViewBg[intCurrentLogType].setVisibility(View.GONE);
						imgViewScaleCircle.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// Restores the filter button, which stage one had hidden, once the overlay
						// is gone.
						vgDiaryFilterLayout.setVisibility(View.GONE);
						imgViewDiaryOpenFilter.setVisibility(View.VISIBLE);
					}
				});
				vgDiaryFilterLayout.startAnimation(alpha);
			}
		}
		// Set outright, so calling hide twice leaves the flag false.
		blnCurrentIsShow = false;
	}
	
	/**
	 * 更新过滤按钮的背景
	 * 
	 * */
	private void updateButtonBackground(int position) {
		// Hides every highlight first so at most one is visible afterwards; a position outside 0
		// to 9 leaves all of them hidden.
		for (int i = 0; i < arrayImgViewBg.length; i++) {
			if(arrayImgViewBg[i].getVisibility() == View.VISIBLE) {
				arrayImgViewBg[i].setVisibility(View.GONE);
			}
		}
		if(position >= 0 && position < arrayImgViewBg.length) {
			arrayImgViewBg[position].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏筛选层并更新过滤按钮的图片
	 * 
	 * */
	@SuppressWarnings("unused")
	private void hideDiaryFilterLayout() {
		// Acts only while the overlay is marked open, so the hide animation is not run on a closed
		// overlay.
		if(blnCurrentIsShow) {
			hideFilterAnimation();
			updateFilterButton();
		}
	}
	
	/**
	 * 更新过滤按钮的背景图片
	 * */
    private void updateFilterButton()
    {
        // Same type-to-drawable mapping as onClick; any value outside 0 to 9 leaves the current
        // icon as it is.
        switch (intCurrentLogType)
        {
            case 0:            	
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_shaixuan);
                break;
            case 1:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_weight);
                break;
            case 2:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_sugar);
                break;
            case 3:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_press);
                break;
            case 4:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_diet);
                break;
            case 5:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_sport);
                break;
            case 6:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_mood);
                break;
            case 7:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_chanjian);
                break;
            case 8:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_gonggao_fuwei);
                break;
            case 9:
                imgViewDiaryOpenFilter.setBackgroundResource(R.drawable.diary_yongyao);
                break;
            default:
                break;
        }
    }

	/**
	 * 设置popwindow选项
	 * @return
	 */
	private ArrayList<String> getItemsName() {
		// The order is the contract with onItemClick: 0 change chat, 1 patient detail, 2
		// diagnosis, 3 pin.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.ly_change_chat));
		items.add(getString(R.string.ly_pregnant_detail));
		items.add(getString(R.string.ly_doctor_diagnosis));
		items.add(getString(R.string.ly_top));
		return items;
	}
	
	/**
	 * 右上角下拉菜单的点击响应
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position comes from the order in getItemsName; every branch ends with the popup
			// dismissed.
			switch (position) {
			case 0:// 改变会话
				Intent lIntent = new Intent(PregnantDiaryActivity.this, RequestChatActivity.class);
				UserChatBean lBean = mUserChatBean;
				// Removes this conversation's stored rows of types 10 and 1 from the local
				// database before opening the chat screen.
				UserSqlManager.getInstance().deleteType(10,lBean.getApply_id());
				UserSqlManager.getInstance().deleteType(1,lBean.getApply_id());
				//传值到RequestChatActivity
				Bundle bundle = new Bundle();
				bundle.putInt("status", 4);
				bundle.putSerializable("bean", lBean);
				if(lBean.getUser_type() == 1)
				{
					// The XMPP address is a prefix, the phone number, "@" and the current
					// connection's service name; user_type 1 gives prefix "p" and any other value
					// "d", so phone 123 becomes "p123@" plus the service name. This needs a live
					// connection object.
					lIntent.putExtra("to", "p" + lBean.getUser_phone() + "@"+XmppConnectionManager.getInstance().getConnection().getServiceName());
				}
				else
				{
					lIntent.putExtra("to", "d" + lBean.getUser_phone() + "@"+XmppConnectionManager.getInstance().getConnection().getServiceName());
				}
				lIntent.putExtra("thread_id", lBean.getApply_id());
				lIntent.putExtra("status", mUserChatBean.getStatus());
				lIntent.putExtra("price", mUserChatBean.getPrice());
				lIntent.putExtra("content", mUserChatBean.getContent());
				lIntent.putExtra("img_file_ids", mUserChatBean.getImg_file_ids());
				lIntent.putExtras(bundle);
				startActivity(lIntent);
				break;
			case 1:// 孕妇详情
					Intent intentPregDetail = new Intent(PregnantDiaryActivity.this, PregnantDetailActivity.class);
					Bundle bundleP = new Bundle();
					bundleP.putSerializable("UserChatBean", mUserChatBean);
					intentPregDetail.putExtras(bundleP);
					intentPregDetail.putExtra("user_id", mUserChatBean.getUser_id());
					// Started for a result with BACK_TYPE so an edited bean comes back through
					// onActivityResult.
					PregnantDiaryActivity.this.startActivityForResult(intentPregDetail,BACK_TYPE);
				break;
			case 2:// 诊断
				Intent mailIntent = new Intent(PregnantDiaryActivity.this,PersonalMessageBaseActivity.class);
				// The apply id is sent as a string under "skill", with health_flag 4 and the
				// diagnosis title.
				mailIntent.putExtra("skill", String.valueOf(mUserChatBean.getApply_id()));
				mailIntent.putExtra("title", getString(R.string.ly_doctor_diagnosis));
				mailIntent.putExtra("health_flag", 4);
				startActivity(mailIntent);
				break;
				
			case 3:// 置顶
				// Passes the shared pin flag, so 0 or less asks the server to pin and anything
				// above 0 asks it to unpin.
				requestWhetherTop(LMApplication.getInstance().intPopUpTopValue);
				break;
			default:
				break;
			}
			rightPopup.dismiss();
		}
	};
	
	/**
	 * @Method requestWhetherTop
	 * @param intTop置顶标记值
	 * @Description 置顶或取消置顶后刷新各日记页面
	 */
	protected void requestWhetherTop(final int intTop) {
		List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
		// The only form parameter is the conversation's apply id.
		listNameValue.add(new BasicNameValuePair("apply_id", mUserChatBean.getApply_id() + ""));
		String urlPath;
		// Chooses the add or remove endpoint from the same flag value that onResultSuccess later
		// flips.
		if (intTop <= 0) {
			urlPath = "http://api.example/reply/addStar";
		} else {
			urlPath = "http://api.example/reply/removeStar";
		}
		ApiClient.postNormal(this, urlPath, listNameValue,
				new NetWorkLisner() {
					@Override
					public void onResultSuccess(JsonElement rspData) {
						// The shared flag flips only after the server succeeds, and then every
						// diary page whose view exists refreshes its pin display; the others read
						// doc_star when they load. A failed request leaves the flag as it was.
						if (intTop <= 0) {
							//置顶成功
							LMApplication.getInstance().intPopUpTopValue=1;
						} else {
							//取消置顶成功
							LMApplication.getInstance().intPopUpTopValue=0;
						}
						for(int i=0;i<mListFragmentDiary.size();i++) {
							if (mListFragmentDiary.get(i).getView() != null) {
								((PregnantDiaryFragment) mListFragmentDiary.get(i)).refreshTop();
							}
						}
					}
					
					@Override
					public void onStart() {

					}
					
					@Override
					public void onStop() {

					}

					@Override
					public void onFail() {

					}

					@Override
					public void onError(ErrorBean errorBean) {
						// Shows the server's error_info text as a toast; the start, stop and fail
						// callbacks do nothing.
						super.onError(errorBean);
						CommonUtils.toastMsg(PregnantDiaryActivity.this,errorBean.getError_info().toString());
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the detail screen is handled; other requests and results pass
		// through after the super call.
		if (requestCode == BACK_TYPE) {
			if (resultCode == RESULT_OK) {
				// Requires the returned intent to carry extras with the updated "UserChatBean".
				mUserChatBean = (UserChatBean)data.getExtras().getSerializable("UserChatBean");
				// 已创建的日记页直接更新，未创建的页面创建时读取新的参数
				for (AbstractFragment lFragment : mListFragmentDiary) {
					// Fragments that are added or detached get the result passed on directly; any
					// other page has the bean replaced in its arguments bundle instead.
					if (lFragment.isAdded() || lFragment.isDetached()) {
						lFragment.onActivityResult(requestCode, resultCode, data);
					} else {
						lFragment.getArguments().putSerializable("UserChatBean", mUserChatBean);
					}
				}
			}
		}
	}


}
