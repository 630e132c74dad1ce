/*
 * Draws one grid of filter options as TextViews, marking the cell at currentPosition as selected.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;

import java.util.List;

/**
 * 找医生筛选弹窗的一个网格（医院等级或职称）：选中的一格标蓝，0 为“全选”
 */
public class AdvisoryLookBoltingAdapter extends SuperAdapter<String> {
	private LMApplication mContext;
	/**
	 * Starts at 0, so the first cell is selected until a caller changes it.
	 */
	private int currentPosition;

	public AdvisoryLookBoltingAdapter(LMApplication context, List<String> list) {
		super(context, list);
		this.mContext = context;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged for the mark to move.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on each call; the layout's root must be a TextView for this cast.
		TextView lTxt = (TextView) LayoutInflater.from(mContext).inflate(R.layout.adapter_advisory_bolting, null);
		lTxt.setText(getItem(position));
		lTxt.setSelected(position == currentPosition);
		return lTxt;
	}
}
