/*
 * Draws a vertical picker of five rows centred on currentItem, taking labels from a WheelAdapter,
 * and moves one item for each row height dragged. Every selection change, from code or from touch,
 * goes through setCurrentItem. That method wraps or rejects the index and, when it changes,
 * notifies each listener with the old and new index and redraws. In cyclic mode indexes wrap
 * modulo the item count when drawing neighbours and when moving; otherwise rows past either end
 * are left blank and dragging stops at the first or last item.
 */
package com.norsaza.luckmomdoctor.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列 adapter 的各项，中间一行是当前项；上下拖动换项，循环模式下首尾相接。
 * 当前项改变时通知 OnWheelChangedListener（旧、新下标）。
 */
public class WheelView extends View {

	/** 可见的行数（中间一行为当前项） */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private boolean isCyclic;
	private int currentItem;
	/**
	 * Called in the order they were added, only when the index actually changes.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;
	private int itemHeight;

	/** 拖动中：上次换项时的 y */
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(0xFF3A9BE8);
		linePaint.setStrokeWidth(2);
		// Each row is twice the text size high, so the five visible rows need ten text sizes of
		// height.
		itemHeight = (int) (textSize * 2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 换数据；当前项超出新数据的范围时落到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Only pulls an out-of-range index down to the last item. Listeners are not told, because
		// currentItem is set directly.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围的下标：循环模式下取模，否则忽略 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo maps negative indexes into range, e.g. -1 with 10 items gives ((-1
			// % 10) + 10) % 10 = 9.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is four text sizes wide and five rows tall; resolveSize fits it to
		// the parent's constraints.
		int width = resolveSize((int) (itemPaint.getTextSize() * 4), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				// Rows sit one itemHeight apart around the centre. Subtracting half of descent
				// plus ascent (ascent is negative) centres each line of text on its row.
				float y = centerY + i * itemHeight - (itemPaint.descent() + itemPaint.ascent()) / 2;
				canvas.drawText(text, x, y, i == 0 ? currentPaint : itemPaint);
			}
		}
		// The two lines bracket the middle row, half a row above and below the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	/** 向上拖一行高换到下一项，向下拖换到上一项 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag once it starts here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Truncation counts only whole rows dragged, so 2.5 rows up gives 2 steps. lastTouchY
			// moves by only the rows used, so the leftover half row carries into the next move.
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastTouchY -= steps * itemHeight;
				int target = currentItem + steps;
				if (!isCyclic) {
					// Non-cyclic targets are clamped to the ends, so a long drag stops at the
					// first or last item instead of being ignored by setCurrentItem.
					target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
				}
				setCurrentItem(target);
			}
			return true;
		default:
			return true;
		}
	}
}
