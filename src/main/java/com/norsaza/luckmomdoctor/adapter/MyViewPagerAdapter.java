/*
 * Gives a ViewPager a fixed set of prebuilt views, adding and removing the same view objects as
 * pages come and go.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面固定的 ViewPager：第 n 页就是列表里的第 n 个 View
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public MyViewPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which isViewFromObject matches by identity.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the list, which is the same view as object because the keys are
		// the views.
		container.removeView(mListViews.get(position));
	}
}
