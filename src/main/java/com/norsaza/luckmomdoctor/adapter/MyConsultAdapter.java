/*
 * Draws one row per MyConsultBean with a new inflated view on every call: the name, a
 * days-and-times line and the price.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyConsultBean;

import java.util.List;

/**
 * 医生的咨询服务列表：服务名、天数与次数、价格
 */
public class MyConsultAdapter extends SuperAdapter<MyConsultBean> {
	private LMApplication mContext;

	public MyConsultAdapter(LMApplication context, List<MyConsultBean> list) {
		super(context, list);
		this.mContext = context;
	}

	private class ViewHolder {
		TextView txt_name, txt_service_time, txt_price;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is local to this call and only groups the lookups; no row is reused.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_consult, null);
		holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		holder.txt_service_time = (TextView) convertView.findViewById(R.id.txt_service_time);
		holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
		MyConsultBean lBean = getItem(position);
		holder.txt_name.setText(lBean.getName());
		// Example: days 30 and times 5 give "30天，5次".
		holder.txt_service_time.setText(lBean.getDays() + "天，" + lBean.getTimes() + "次");
		// custom_price is shown as received after the ￥ sign, with no rounding or formatting.
		holder.txt_price.setText("￥" + lBean.getCustom_price());
		return convertView;
	}
}
