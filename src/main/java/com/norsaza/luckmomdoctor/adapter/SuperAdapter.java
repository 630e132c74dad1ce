package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a List: count, item and id come from the list; subclasses draw the rows.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
	private List<T> mList;

	public SuperAdapter(Context context, List<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
