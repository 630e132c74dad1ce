/*
 * Shows consultation orders in four tabs: pre-payment, processing, cancelled and completed. The
 * tabs are a ViewPager bound to a PagerSlidingTabStrip. Each tab is a
 * ConsultHistoryWaitPayFragments built with a status code, the tab strip and the pager, and it is
 * created once and kept in a field. The starting tab comes from the "page" extra. A red dot
 * appears on the tabs when the application's mIntHaveToPay is positive and is cleared once that
 * value is zero or less. The value is checked in getItem, on every resume, and on a local
 * "refresh" broadcast that is listened for only between onResume and onPause.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.fragment.ConsultHistoryWaitPayFragments;
import com.norsaza.luckmomdoctor.widget.PagerSlidingTabStrip;

/**
 * 问诊订单
 *
 */
public class ConsultHistoryActivity extends BaseFrameActivity {
	private static final String TAG="ConsultHistoryActivity";
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mConsultTabs;

	/**
	 * Fragments are created lazily in getItem and cached here, so each tab keeps one instance.
	 */
	private ConsultHistoryWaitPayFragments mWaitPayFragment;
	private ConsultHistoryWaitPayFragments mUnderWayFragment;
	private ConsultHistoryWaitPayFragments mFinishedFragment;
	private ConsultHistoryWaitPayFragments mCanceledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_history);
		createTitle();
		initView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.consult_record);
		initTitleView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mConsultTabs =  (PagerSlidingTabStrip) findViewById(R.id.consult_tabs);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mConsultTabs.setViewPager(mViewPager);
		setTabsValue();
		// Tab index from the "page" extra, default 0; 0 to 3 map in order to pre-payment,
		// processing, cancelled and completed.
		int page=getIntent().getIntExtra("page",0);
		mViewPager.setCurrentItem(page);
	}

	private void setTabsValue() {
		// 获取屏幕的宽和高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 是否充满屏幕填充
		mConsultTabs.setShouldExpand(true);
		// 设置Tab的分割线的颜色
        mConsultTabs.setDividerColor(0);
        /**设置宽度*/
        mConsultTabs.setUnderlineWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,44 , dm));

        mConsultTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4, dm));
		// 设置Tab标题文字的大小
		mConsultTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, dm));
		// 设置选中字体颜色
		mConsultTabs.setIndicatorColor(getResources().getColor(
				R.color.deepblue));
		mConsultTabs.setSelectedTextColor(getResources().getColor(
				R.color.deepblue));
		//进行参数的设置
        mConsultTabs.setTabBackground(0);
		// The dot is only added here; it is removed in getItem and in freshRedPoint.
		if (LMApplication.getInstance().mIntHaveToPay > 0) {
			Bitmap lRedDotBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.diary_weight_dot);
			mConsultTabs.setRedDotBitmap(lRedDotBitmap);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Position constants must match the order of mArrTitles, so tab 2 is cancelled and tab 3
		 * is completed.
		 */
		private final int PRE_PAYMENT_STATUS = 0;
		private final int PROCESSING_STATUS = 1;
		private final int CANCEL_STATUS = 2;
		private final int COMPLETED_STATUS = 3;
		private final int[] mArrTitles = new int[] { R.string.ly_pre_payment,
				R.string.ly_processing, R.string.ly_cancelled,
				R.string.ly_completed };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return getString(mArrTitles[position]);
		}

		@Override
		public int getCount() {
			return mArrTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragments = null;
			// Side effect on each page creation: the dot is cleared if no payment is still
			// pending.
			if (LMApplication.getInstance().mIntHaveToPay <= 0) {
				mConsultTabs.setRedDotBitmap(null);
			}
			// The status code passed to each fragment differs from the tab position (1, 6, 4, 5
			// for tabs 0 to 3); per the existing note, 1 means awaiting payment.
			switch (position) {
			case PRE_PAYMENT_STATUS:
				if (mWaitPayFragment == null) {
					// 订单状态 1: 待付款
					mWaitPayFragment = new ConsultHistoryWaitPayFragments(
							1,
                            mConsultTabs, mViewPager);
				}
				fragments = mWaitPayFragment;
				break;
			case PROCESSING_STATUS:
				if (mUnderWayFragment == null) {
					mUnderWayFragment = new ConsultHistoryWaitPayFragments(
							6,
                            mConsultTabs, mViewPager);
				}
				fragments = mUnderWayFragment;
				break;
			case CANCEL_STATUS:
				if (mCanceledFragment == null) {
					mCanceledFragment = new ConsultHistoryWaitPayFragments(
							4,
                            mConsultTabs, mViewPager);
				}
				fragments = mCanceledFragment;
				break;
			case COMPLETED_STATUS:
				if (mFinishedFragment == null) {
					mFinishedFragment = new ConsultHistoryWaitPayFragments(
							5,
                            mConsultTabs, mViewPager);
				}
				fragments = mFinishedFragment;
				break;
			}
			// Any position outside 0 to 3 returns null; getCount keeps the pager within that
			// range.
			return fragments;
		}
	}
	private BroadcastReceiver receiverPoint = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "refresh" action is handled; it re-checks the unpaid count.
			if ("refresh".equals(action)) {
				Log.i(TAG, "ConsultHistoryActivity========freshRedPoint==="+LMApplication.getInstance().mIntHaveToPay);
				freshRedPoint();
			}
		}
	};
	/**
	 * 刷新支付红点
	 */
	private void freshRedPoint() {
		// The dot is only removed here, never added; invalidate redraws the strip without it.
		if (LMApplication.getInstance().mIntHaveToPay <= 0) {
			mConsultTabs.setRedDotBitmap(null);
			mConsultTabs.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        IntentFilter filter=new IntentFilter();
       filter.addAction("refresh");
        // Registered here and unregistered in onPause, so broadcasts only reach the screen while
        // it is in the foreground; the direct freshRedPoint call picks up changes made while it
        // was paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverPoint, filter);
        freshRedPoint();

	}

	@Override
	protected void onPause() {
		super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverPoint);
	}
}
