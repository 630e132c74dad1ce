/*
 * Binds a list of coupon beans to rows of the coupon screen, and inflates a new row on every
 * getView call. Consecutive coupons with the same service type are grouped under one header. A
 * star checkbox is shown unless the adapter was built for failed coupons. Toggling the star is
 * reported through AppManager to the activity registered as MyCouponActivity, together with the
 * row index.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyConponBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConponAdapter extends BaseAdapter{

	private List<MyConponBean> mList;
	LMApplication mContext;
	Map<Integer,Boolean> isCheckMap = new HashMap<Integer,Boolean>();
	/**
	 * When true, every row hides its star checkbox, so no star change can be reported from that
	 * list.
	 */
	private boolean isFailure;
	
	public MyConponAdapter(LMApplication context,List<MyConponBean> list,boolean isFailure){
		mList = list;
		mContext = context;
		this.isFailure = isFailure;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Final copy captured by the checkbox listener, so the callback reports the index of the
		// row it was bound to.
		final int currentPosition = position;
		// rows are never recycled; a fresh view is inflated each time
		if (true) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_conpon , null);
			viewHolder.txt_name = (TextView)view.findViewById(R.id.txt_name);
			viewHolder.txt_time = (TextView)view.findViewById(R.id.txt_time);
			viewHolder.txt_price = (TextView)view.findViewById(R.id.txt_price);
			viewHolder.txt_count = (TextView)view.findViewById(R.id.txt_count);
			viewHolder.txt_service_type = (TextView)view.findViewById(R.id.txt_service_type);
			viewHolder.cb_star = (CheckBox)view.findViewById(R.id.cb_star);
			viewHolder.linear_serivice_type = (LinearLayout)view.findViewById(R.id.linear_serivice_type);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		
		MyConponBean lBean = mList.get(position);
		if (isFailure) {
			viewHolder.cb_star.setVisibility(View.GONE);
		}else {
			viewHolder.cb_star.setVisibility(View.VISIBLE);
		}
		// Only adjacent rows are compared, so grouping depends on the list being ordered by
		// service type. For types [1,1,2], row 0 shows the type-1 label, row 1 hides its header
		// and row 2 shows the type-2 label. A type outside 1 to 3 that differs from its neighbour
		// keeps the header visible with the layout's own text.
		if(position>0&&lBean.getService_type()==mList.get(position-1).getService_type()){
			viewHolder.linear_serivice_type.setVisibility(View.GONE);
		}else if(lBean.getService_type()==1){
			viewHolder.txt_service_type.setText("图文咨询");
		}else if(lBean.getService_type()==2){
			viewHolder.txt_service_type.setText("视频咨询");
		}else if(lBean.getService_type()==3){
			viewHolder.txt_service_type.setText("电话咨询");
		}
		// Numbers are concatenated with an empty string to turn them into text; an int passed
		// straight to setText would be taken as a string resource id.
		viewHolder.txt_count.setText(""+lBean.getCapacity_count());
		viewHolder.txt_name.setText(lBean.getName());
		viewHolder.txt_price.setText(""+lBean.getDeduct_money());
		viewHolder.txt_time.setText(""+lBean.getEffect_date());
		// The box is only ever checked here and never cleared, which relies on each row being
		// freshly inflated with an unchecked box.
		if (lBean.getStar_flag()==1) {
			viewHolder.cb_star.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so restoring an already starred
		// coupon does not fire a refresh; only a user toggle does.
		viewHolder.cb_star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppManager.getAppManager().getActivityByName("MyCouponActivity").refresh("STAR", currentPosition, isChecked);
			}
		});
		
		return view;
	}
	  private class ViewHolder {
		  private  TextView txt_name,txt_time,txt_price,txt_service_type,txt_count;
		  private LinearLayout linear_serivice_type;
		  private CheckBox cb_star;
		 
		}



}
