/*
 * Measures the list against a very large AT_MOST height, so it sizes itself to all of its rows
 * instead of a scrollable window.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：按全部条目的高度测量，不再自己滚动
 */
public class MyMesureListView extends ListView {

	public MyMesureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size clear of the two mode bits that makeMeasureSpec packs
		// into the top of the int.
		int lHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, lHeightSpec);
	}
}
