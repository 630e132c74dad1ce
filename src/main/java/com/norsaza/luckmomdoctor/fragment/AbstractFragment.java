package com.norsaza.luckmomdoctor.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类
 */
public abstract class AbstractFragment extends Fragment {

	/**
	 * 刷新Fragment
	 */
	public abstract void reFresh();
}
