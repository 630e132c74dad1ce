/*
 * Feeds a ViewPager from a fixed list of fragments: page n is the list's nth fragment and the page
 * count is the list size.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，每页一个Fragment
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mListFragment;

	public MainFragmentAdapter(List<? extends Fragment> listFragment, FragmentManager fm) {
		super(fm);
		this.mListFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when that page's fragment is not already in the
		// manager.
		return mListFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListFragment.size();
	}
}
