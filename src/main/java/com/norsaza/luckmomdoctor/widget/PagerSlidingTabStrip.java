/*
 * Draws a tab bar for a ViewPager: one TextView per page title in a horizontal row, with the
 * current tab recolored and an indicator bar painted under it in onDraw. The strip registers
 * itself as the pager's page listener, so scrolling updates mIntCurrent and mFltOffset and the bar
 * slides between tabs during a swipe. Style setters store their value and then either restyle the
 * existing tabs or redraw; setShouldExpand rebuilds the tabs when a pager is bound. An optional
 * bitmap is painted next to the first tab's title.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标题，选中页标题变色并在下方画指示线；
 * 可在第一个标签（待付款）的标题右上角画一个红点。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mLayTabs;
	private ViewPager mPager;
	private int mIntCurrent;
	/**
	 * Fraction from 0 to 1 of the way from the current tab toward the next during a swipe; it is 0
	 * once a page settles.
	 */
	private float mFltOffset;

	private boolean mBlnShouldExpand;
	private int mIntDividerColor = 0x1A000000;
	private int mIntUnderlineWidth;// 指示线宽度，0 为整个标签宽
	private int mIntIndicatorHeight;
	private int mIntIndicatorColor = 0xFF666666;
	/**
	 * Text size in pixels, defaulting to 14sp converted through the display metrics.
	 */
	private int mIntTextSize;
	private int mIntTextColor = 0xFF666666;
	private int mIntSelectedTextColor = 0xFF666666;
	private int mIntTabBackground;
	private Bitmap mRedDotBitmap;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab row stretch to the strip's width when its content is narrower, which the
		// weighted tabs of expand mode rely on.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator, dividers and dot are all drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mLayTabs = new LinearLayout(context);
		mLayTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLayTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIntIndicatorHeight = dp(3);
		mIntTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Computed before mPager is overwritten: it is true only for the same pager whose adapter
		// count still matches the number of tabs.
		boolean lBlnSameTabs = pager == mPager && pager.getAdapter() != null
				&& pager.getAdapter().getCount() == mLayTabs.getChildCount();
		mPager = pager;
		// Replaces any other page listener on the pager.
		pager.setOnPageChangeListener(this);
		mIntCurrent = pager.getCurrentItem();
		mFltOffset = 0;
		// 同一个ViewPager再次绑定时（页面切换时会这样做）只更新选中状态，不重建标签
		if (lBlnSameTabs) {
			updateTabStyles();
		} else {
			notifyDataSetChanged();
		}
	}

	private void notifyDataSetChanged() {
		mLayTabs.removeAllViews();
		// A pager without an adapter yields an empty strip, which onDraw then skips.
		int lIntCount = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
		for (int i = 0; i < lIntCount; i++) {
			final int lIntPos = i;
			TextView lTab = new TextView(getContext());
			lTab.setText(mPager.getAdapter().getPageTitle(i));
			lTab.setGravity(Gravity.CENTER);
			lTab.setSingleLine();
			lTab.setPadding(dp(12), 0, dp(12), 0);
			lTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(lIntPos);
				}
			});
			// Expanded tabs share the width equally through weight 1 and zero width; otherwise
			// each tab wraps its title.
			LinearLayout.LayoutParams lp = mBlnShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mLayTabs.addView(lTab, lp);
		}
		// New tabs get their size, color and background only here, not when they are created.
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mLayTabs.getChildCount(); i++) {
			TextView lTab = (TextView) mLayTabs.getChildAt(i);
			lTab.setBackgroundResource(mIntTabBackground);
			lTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntTextSize);
			lTab.setTextColor(i == mIntCurrent ? mIntSelectedTextColor : mIntTextColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLayTabs.getChildCount() == 0) {
			return;
		}
		int lIntHeight = getHeight();
		// 指示线，翻页时在两个标签之间移动
		View lCurrent = mLayTabs.getChildAt(mIntCurrent);
		float left = lCurrent.getLeft(), right = lCurrent.getRight();
		// During a swipe both edges of the bar are interpolated toward the next tab. With the
		// current tab at 0..100, the next at 100..260 and an offset of 0.5, the bar spans 50..180.
		if (mFltOffset > 0 && mIntCurrent < mLayTabs.getChildCount() - 1) {
			View lNext = mLayTabs.getChildAt(mIntCurrent + 1);
			left += (lNext.getLeft() - left) * mFltOffset;
			right += (lNext.getRight() - right) * mFltOffset;
		}
		// A fixed underline narrower than the bar is centered on it; the bar 50..180 with a width
		// of 40 becomes 95..135.
		if (mIntUnderlineWidth > 0 && right - left > mIntUnderlineWidth) {
			float lFltCenter = (left + right) / 2;
			left = lFltCenter - mIntUnderlineWidth / 2f;
			right = lFltCenter + mIntUnderlineWidth / 2f;
		}
		mPaint.setColor(mIntIndicatorColor);
		// The bar fills the bottom mIntIndicatorHeight pixels of the strip.
		canvas.drawRect(left, lIntHeight - mIntIndicatorHeight, right, lIntHeight, mPaint);
		// 分割线
		if (mIntDividerColor != 0) {
			mPaint.setColor(mIntDividerColor);
			// Draws a 1px line at the right edge of every tab except the last, over the middle
			// half of the strip's height.
			for (int i = 0; i < mLayTabs.getChildCount() - 1; i++) {
				View lTab = mLayTabs.getChildAt(i);
				canvas.drawRect(lTab.getRight() - 1, lIntHeight / 4f, lTab.getRight(), lIntHeight * 3 / 4f, mPaint);
			}
		}
		// 第一个标签的红点
		if (mRedDotBitmap != null) {
			TextView lFirst = (TextView) mLayTabs.getChildAt(0);
			float lFltTextWidth = lFirst.getPaint().measureText(String.valueOf(lFirst.getText()));
			// x lands just past the right end of the centered title: the tab's left plus half of
			// (tab width + text width). A tab at 0 that is 200 wide with 80px of text gives 140.
			float x = lFirst.getLeft() + (lFirst.getWidth() + lFltTextWidth) / 2;
			// Centers the dot vertically on the top edge of the centered text line, clamped below
			// so it never starts above the strip.
			float y = (lIntHeight - lFirst.getTextSize()) / 2 - mRedDotBitmap.getHeight() / 2f;
			canvas.drawBitmap(mRedDotBitmap, x, Math.max(0, y), null);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs repeatedly during a swipe with the page on the left of the gesture and the fraction
		// toward the next one, so only a redraw happens here; colors change in onPageSelected.
		mIntCurrent = position;
		mFltOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mIntCurrent = position;
		mFltOffset = 0;
		updateTabStyles();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The layout params are chosen when tabs are created, so a change rebuilds them once a pager
	 * is bound; before that the flag is only stored.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mBlnShouldExpand = shouldExpand;
		if (mPager != null) {
			notifyDataSetChanged();
		}
	}

	public void setDividerColor(int dividerColor) {
		mIntDividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineWidth(int underlineWidth) {
		mIntUnderlineWidth = underlineWidth;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		mIntIndicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		mIntIndicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Takes pixels, matching the COMPLEX_UNIT_PX unit used in updateTabStyles.
	 */
	public void setTextSize(int textSizePx) {
		mIntTextSize = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		mIntSelectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/** 0 为无背景 */
	public void setTabBackground(int resId) {
		mIntTabBackground = resId;
		updateTabStyles();
	}

	/** null 清除红点 */
	public void setRedDotBitmap(Bitmap redDotBitmap) {
		mRedDotBitmap = redDotBitmap;
		invalidate();
	}

	/**
	 * Converts dp to pixels, truncating.
	 */
	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
