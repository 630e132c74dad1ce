package com.norsaza.luckmomdoctor.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norsaza.luckmomdoctor.adapter.MainFragmentAdapter;

import java.util.List;

/**
 * The older screens' name of MainFragmentAdapter; nothing of its own.
 */
public class MyFragmentAdapter extends MainFragmentAdapter {

	public MyFragmentAdapter(List<? extends Fragment> listFragment, FragmentManager fm) {
		super(listFragment, fm);
	}
}
