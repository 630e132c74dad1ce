/*
 * Shows QR-code consultation entries with the doctor name, deduct amount and an expiry label. A
 * single isExpired flag, set from outside through setExpired, switches every row between a white
 * icon and colour set and a blue one. One adapter instance therefore serves either an active list
 * or an expired list.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;

import java.util.List;

public class MyQRCodeListAdapter extends BaseAdapter{

	private List<MyQRCodeBean> mList;
	LMApplication mContext;

	
	/**
	 * Read on every getView call; changing it affects only rows drawn afterwards, so rows already
	 * on screen keep their old look until the list redraws them.
	 */
	private boolean isExpired;
	
	
	

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public MyQRCodeListAdapter(LMApplication context,List<MyQRCodeBean> list){
		mList = list;
		mContext = context;
		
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// rows are never recycled; a fresh view is inflated each time
		if (true) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_qrcodelist , null);
			viewHolder.iv_talk = (ImageView)view.findViewById(R.id.iv_talk);
			viewHolder.txt_name = (TextView)view.findViewById(R.id.txt_name);
			viewHolder.txt_price = (TextView)view.findViewById(R.id.txt_price);
			viewHolder.txt_service_time = (TextView)view.findViewById(R.id.txt_service_time);
			viewHolder.ib_rmb_flag = (ImageView)view.findViewById(R.id.ib_rmb_flag);
			viewHolder.iv_head = (ImageView)view.findViewById(R.id.iv_head);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		
		// Styling is applied before data binding and covers the price colour, both icons and the
		// header background, so all four switch together.
		if (isExpired) {
			viewHolder.txt_price.setTextColor(mContext.getResources().getColor(R.color.pear_white));
			viewHolder.iv_talk.setImageResource(R.drawable.cousult_pictureicon_white);
			viewHolder.ib_rmb_flag.setImageResource(R.drawable.rmb_icon_white);
			viewHolder.iv_head.setBackgroundResource(R.drawable.wave_bg_white);
			
		}else {
			viewHolder.txt_price.setTextColor(mContext.getResources().getColor(R.color.blue));
			viewHolder.iv_talk.setImageResource(R.drawable.cousult_pictureicon);
			viewHolder.ib_rmb_flag.setImageResource(R.drawable.rmb_icon);
			viewHolder.iv_head.setBackgroundResource(R.drawable.wave_bg);
		}
		
		MyQRCodeBean lBean = mList.get(position);
		// Empty-string concatenation turns the amount into text rather than letting setText treat
		// it as a resource id.
		viewHolder.txt_price.setText(""+lBean.getDeduct_money());
		viewHolder.txt_name.setText(lBean.getDoctor_name());
		// The expiry date is shown as the bean returns it, after a fixed prefix label, with no
		// reformatting.
		viewHolder.txt_service_time.setText("有效期："+lBean.getExpired_date());
		return view;
	}
	
	  private class ViewHolder {
		  private  ImageView iv_talk,ib_rmb_flag,iv_head;
		  private TextView txt_name,txt_price,txt_service_time;
		}

}
