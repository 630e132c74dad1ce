package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.R;

import java.util.List;

/**
 * 咨询价格的选项：每行一个价格，与当前价格相同的一行打勾
 */
public class MyConsultDetailsPriceAdapter extends BaseAdapter {
	private List<String> mList;
	private LMApplication mContext;
	private String mStrSelected;

	public MyConsultDetailsPriceAdapter(LMApplication context, List<String> list, String selected) {
		this.mContext = context;
		this.mList = list;
		this.mStrSelected = selected;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_consultdetail_price, null);
		}
		TextView txt_price = (TextView) convertView.findViewById(R.id.txt_price);
		ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		txt_price.setText(mList.get(position));
		iv_selected.setVisibility(mList.get(position).equals(mStrSelected) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
