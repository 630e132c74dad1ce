/*
 * Draws one row per month of mood records, each holding a HomeDiagram built from a copy of that
 * month's data.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordMoodListBean;
import com.norsaza.luckmomdoctor.widget.HomeDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * 心情记录：每月一行，行内是该月心情的 HomeDiagram 图表
 */
public class RecordMoodAdapter extends SuperAdapter<RecordMoodListBean> {

	LMApplication mContext;

	public RecordMoodAdapter(LMApplication context, List<RecordMoodListBean> list) {
		super(context, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflated fresh each time, because a recycled row would already hold a diagram and
		// addView would stack a second one.
		view = LayoutInflater.from(mContext).inflate(R.layout.adapter_record_mood, null);
		RecordMoodListBean lBean = getItem(position);
		// HomeDiagram 会把传入的当月列表倒序，每次给它一份副本，重绘时顺序不变
		RecordMoodListBean lMonthBean = new RecordMoodListBean();
		// The copy carries the month and a new list holding the same entries; the entries
		// themselves are shared.
		lMonthBean.setMood_month(lBean.getMood_month());
		lMonthBean.setList(new ArrayList<>(lBean.getList()));
		((LinearLayout) view.findViewById(R.id.linear_mood)).addView(new HomeDiagram(mContext, lMonthBean));
		return view;
	}
}
