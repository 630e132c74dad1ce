/*
 * Shows each FaqBean's title as one list row, reusing recycled rows.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.FaqBean;

import java.util.List;

/**
 * 使用指南列表：每行一个标题
 */
public class MyFaqAdapter extends SuperAdapter<FaqBean> {
	private LMApplication mContext;

	/**
	 * The application object serves as the inflation context for every row.
	 */
	public MyFaqAdapter(LMApplication context, List<FaqBean> list) {
		super(context, list);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled one keeps its layout and gets the new title.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_faq, null);
		}
		((TextView) convertView.findViewById(R.id.txt_title)).setText(getItem(position).getTitle());
		return convertView;
	}
}
