/*
 * Arranges children from left to right and wraps to a new row when the next child would overflow
 * the available width. onMeasure and onLayout apply the same wrap rule to the same per-child
 * footprint (measured size plus margins plus an 8dp gap), so the rows that are measured are the
 * rows that are laid out. Only MarginLayoutParams are accepted, which the layout-params overrides
 * at the end enforce.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排列，一行放不下时换行；子视图之间留 8dp 间距。子视图使用 MarginLayoutParams。
 */
public class FlowLayout extends ViewGroup {
	/**
	 * 8dp in pixels, truncated. It is added to the right and bottom of every child's footprint, so
	 * the last child in a row and the last row also carry the gap.
	 */
	private final int mIntSpacing = (int) (8 * getResources().getDisplayMetrics().density);

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width available to children inside the padding. It is ignored when the width spec is
		// UNSPECIFIED, and then every child stays on one row.
		int lIntMaxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean lBlnUnbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int lIntLineWidth = 0, lIntLineHeight = 0, lIntWidth = 0, lIntHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View lChild = getChildAt(i);
			if (lChild.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(lChild, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) lChild.getLayoutParams();
			int w = lChild.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + mIntSpacing;
			int h = lChild.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + mIntSpacing;
			// 换行
			if (!lBlnUnbounded && lIntLineWidth > 0 && lIntLineWidth + w > lIntMaxWidth) {
				lIntWidth = Math.max(lIntWidth, lIntLineWidth);
				lIntHeight += lIntLineHeight;
				lIntLineWidth = 0;
				lIntLineHeight = 0;
			}
			lIntLineWidth += w;
			lIntLineHeight = Math.max(lIntLineHeight, h);
		}
		// Size is the widest row plus padding by the summed row heights plus padding, each
		// reconciled with the parent's spec through resolveSize.
		lIntWidth = Math.max(lIntWidth, lIntLineWidth) + getPaddingLeft() + getPaddingRight();
		lIntHeight += lIntLineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(lIntWidth, widthMeasureSpec), resolveSize(lIntHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// x starts at paddingLeft, so testing against this limit matches onMeasure's test of line
		// width plus footprint against the width minus both paddings.
		int lIntMaxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lIntLineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View lChild = getChildAt(i);
			if (lChild.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) lChild.getLayoutParams();
			int w = lChild.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + mIntSpacing;
			int h = lChild.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + mIntSpacing;
			if (x > getPaddingLeft() && x + w > lIntMaxRight) {
				x = getPaddingLeft();
				y += lIntLineHeight;
				lIntLineHeight = 0;
			}
			// The child is placed inside its margins; the gap and the right and bottom margins
			// only advance x and the row height.
			lChild.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + lChild.getMeasuredWidth(),
					y + lp.topMargin + lChild.getMeasuredHeight());
			x += w;
			lIntLineHeight = Math.max(lIntLineHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// A child whose params fail this check gets them converted by
		// generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
		// onLayout hold.
		return p instanceof MarginLayoutParams;
	}
}
