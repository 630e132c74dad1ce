/*
 * Fills a horizontally scrolling row with one tab per page of a ViewPager; tapping a tab switches
 * pages, and the tab of the current page is marked selected. setViewPager() rebuilds all tabs.
 * When a nonzero user id was set beforehand, it also asks UserSqlManager, for each of the first
 * six tabs, whether to show a red dot. setUserId() therefore has to be called before
 * setViewPager() to affect the dots.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.db.UserSqlManager;

/**
 * 记录页顶部的选项导航：每页一个标签（标题取自 PagerAdapter.getPageTitle），点击切换页面，当前页高亮。
 * 设了用户后，标签上显示该用户未读通知的红点（指标 2,3,4，运动 5，饮食 6，心情 7，产检 8，信息 9），
 * 每次 setViewPager 重新读取。
 */
public class CategoryTabStrip extends HorizontalScrollView {
	/**
	 * Indexed by tab position: entry i is the notice-type string passed to findLook for tab i, and
	 * tabs beyond the sixth never get a dot.
	 */
	private static final String[] TAB_NOTICE_TYPES = { "2,3,4", "5", "6", "7", "8", "9" };

	private LinearLayout mLayTabs;
	private ViewPager mPager;
	private int mIntUserId;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mLayTabs = new LinearLayout(context);
		mLayTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLayTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setUserId(int userId) {
		mIntUserId = userId;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Replaces any page-change listener the pager already has, so the highlight follows swipes
		// as well as taps.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateSelected(position);
			}
		});
		mLayTabs.removeAllViews();
		PagerAdapter lAdapter = pager.getAdapter();
		for (int i = 0; i < lAdapter.getCount(); i++) {
			final int position = i;
			View lTab = LayoutInflater.from(getContext()).inflate(R.layout.category_tab, mLayTabs, false);
			TextView lTxtTab = (TextView) lTab.findViewById(R.id.category_text);
			lTxtTab.setText(lAdapter.getPageTitle(i));
			// A zero user id or a tab past the table leaves the dot off without querying the
			// database; otherwise the result of findLook decides.
			boolean lBlnUnread = mIntUserId != 0 && i < TAB_NOTICE_TYPES.length
					&& UserSqlManager.getInstance().findLook(TAB_NOTICE_TYPES[i], mIntUserId);
			lTxtTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, lBlnUnread ? R.drawable.red_circle : 0, 0);
			lTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mLayTabs.addView(lTab);
		}
		// Highlights the tab of the page that is already current when the pager is bound.
		updateSelected(pager.getCurrentItem());
	}

	private void updateSelected(int position) {
		for (int i = 0; i < mLayTabs.getChildCount(); i++) {
			mLayTabs.getChildAt(i).setSelected(i == position);
		}
	}
}
