/*
 * Binds MyQRCodeBean coupons to rows that show the deducted amount and an expiry line, inflating a
 * fresh row on every getView call. The isExpired flag is only stored and returned through its
 * accessors and plays no part in how rows are drawn.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;

import java.util.List;

public class DoctorPayCouponAdapter extends BaseAdapter {
	private List<MyQRCodeBean> mList;
	private boolean isExpired;
	
	public boolean isExpired() {
		return isExpired;
	}
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	LMApplication mContext;
	public DoctorPayCouponAdapter(LMApplication context, List<MyQRCodeBean> lists) {
		this.mList = lists;
		this.mContext = context;
	}
	private class ViewHolder {
		TextView txt_price;
		TextView txt_service_time;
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
	public long getItemId(int arg0) {
		// Row ids are plain positions.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a new row view is inflated every time, convertView is not reused
		if (true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctorpay_coupon, null);
			holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.txt_service_time = (TextView) convertView.findViewById(R.id.txt_service_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyQRCodeBean lBean = mList.get(position);
		// Appending an empty string turns the amount into text, so setText displays the value
		// itself.
		holder.txt_price.setText(lBean.getDeduct_money() + "");
		// The expiry date is shown exactly as the bean gives it, after a fixed label prefix.
		holder.txt_service_time.setText("有效期：" + lBean.getExpired_date());
		return convertView;
	}

}
