/*
 * Sets a ListView's height to the sum of every adapter row's measured height plus the dividers, so
 * the whole list shows at once inside a scrolling parent.
 */
package com.norsaza.luckmomdoctor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表放在ScrollView中时，按全部条目的高度设置ListView的高度
 */
public class ListViewUtils {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter lAdapter = listView.getAdapter();
		if (lAdapter == null) {
			return;
		}
		// Before the list has a width, rows are measured with an unlimited width, so wrapping rows
		// can measure shorter than they later appear.
		int lIntWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0
				? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int lIntHeight = 0;
		for (int i = 0; i < lAdapter.getCount(); i++) {
			View lItem = lAdapter.getView(i, null, listView);
			lItem.measure(lIntWidth, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			lIntHeight += lItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lParams = listView.getLayoutParams();
		// Dividers sit only between rows, so n rows add n-1 divider heights; an empty adapter
		// gives a height of 0.
		lParams.height = lIntHeight + listView.getDividerHeight() * Math.max(0, lAdapter.getCount() - 1);
		listView.setLayoutParams(lParams);
	}
}
