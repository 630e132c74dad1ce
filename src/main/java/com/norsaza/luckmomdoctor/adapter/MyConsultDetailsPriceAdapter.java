/*
 * Lists price choices and shows the tick on each row whose text equals the price given at
 * construction.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.R;

import java.util.List;

/**
 * 咨询价格的选项：每行一个价格，与当前价格相同的一行打勾
 */
public class MyConsultDetailsPriceAdapter extends SuperAdapter<String> {
	private LMApplication mContext;
	/**
	 * Fixed at construction and has no setter, so a new selection needs a new adapter.
	 */
	private String mStrSelected;

	public MyConsultDetailsPriceAdapter(LMApplication context, List<String> list, String selected) {
		super(context, list);
		this.mContext = context;
		this.mStrSelected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_consultdetail_price, null);
		}
		TextView txt_price = (TextView) convertView.findViewById(R.id.txt_price);
		ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		txt_price.setText(getItem(position));
		// INVISIBLE keeps the tick's space, so prices stay aligned whether or not they are ticked;
		// a null selection ticks nothing.
		iv_selected.setVisibility(getItem(position).equals(mStrSelected) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
