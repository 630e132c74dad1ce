/*
 * Binds each RecordKPIBean to a freshly inflated list row showing the date, the weight with its
 * expected range, up to three blood-pressure readings and up to four blood-sugar readings,
 * colouring out-of-range values red through spans. Tapping the row opens a chart activity, and
 * tapping one of three sugar cells opens a sugar-detail activity. Those intents use the Activity
 * from the three-argument constructor as their package context but are started through the
 * application object, which is why each adds FLAG_ACTIVITY_NEW_TASK. The caller's list is held by
 * reference, not copied.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordBloodPressBean;
import com.norsaza.luckmomdoctor.bean.RecordKPIBean;
import com.norsaza.luckmomdoctor.bean.RecordbloodSugerBean;
import com.norsaza.luckmomdoctor.ui.RecordKPIChartActivity;
import com.norsaza.luckmomdoctor.ui.RecordSugarDetailActivity;

import java.util.List;

public class RecordKPIAdapter extends BaseAdapter {

    private List<RecordKPIBean> mList;
    LMApplication mContext;
	/**
	 * Set only by the three-argument constructor; read only by the click listeners, as the package
	 * context of the intents they build.
	 */
	private Activity activity;

	/**
	 * Leaves activity null; rows still bind, since only the click listeners read activity.
	 */
	public RecordKPIAdapter(LMApplication context, List<RecordKPIBean> mList) {
		this.mList = mList;
		this.mContext = context;
	}
	public RecordKPIAdapter(LMApplication context, List<RecordKPIBean> mList,Activity activity) {
		this.mList = mList;
		this.mContext = context;
		this.activity=activity;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable when the list changes.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// Copied into a final local so the anonymous listeners can capture it; each listener
		// re-reads mList at click time and so gets whatever bean sits at that index then.
		final int currentPosition=position;
		
		ViewHolder holder = null;
		// a fresh row is inflated every time; the recycled-view branch is never taken
		if (true) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.adapter_record_kpi, null);

			holder.txt_record_date = (TextView) convertView
					.findViewById(R.id.txt_record_date);
			holder.txt_weight_value = (TextView) convertView
					.findViewById(R.id.txt_weight_value);
			holder.txt_weight_range = (TextView) convertView
					.findViewById(R.id.txt_weight_range);
			holder.txt_blood_morning_value = (TextView) convertView
					.findViewById(R.id.txt_blood_morning_value);
			holder.txt_blood_night_value = (TextView) convertView
					.findViewById(R.id.txt_blood_night_value);
			holder.txt_blood_noon_value = (TextView) convertView
					.findViewById(R.id.txt_blood_noon_value);
			holder.txt_suger_berfore_meal_value = (TextView) convertView
					.findViewById(R.id.txt_suger_berfore_meal_value);
			holder.txt_suger_morning_value = (TextView) convertView
					.findViewById(R.id.txt_suger_morning_value);
			holder.txt_suger_noon_value = (TextView) convertView
					.findViewById(R.id.txt_suger_noon_value);
			holder.txt_suger_night_value = (TextView) convertView
					.findViewById(R.id.txt_suger_night_value);
			holder.relative_all = (RelativeLayout) convertView
					.findViewById(R.id.relative_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RecordKPIBean lKpiBean = mList.get(position);
		
		
		holder.txt_record_date.setText(lKpiBean.getWeight_date());

		
		// Only the exact string "0" counts as not entered and gets the fixed placeholder text; any
		// other string, "0.0" included, is shown as is.
		if("0".equals(lKpiBean.getWeight())){
		  holder.txt_weight_value.setText("未填写");
		}else{
		  holder.txt_weight_value.setText(lKpiBean.getWeight());
		}

		// Shown as "(min-max)", e.g. min 50 and max 55 give "(50-55)".
		holder.txt_weight_range.setText("("+lKpiBean.getExpect_weight_min()+"-"+lKpiBean.getExpect_weight_max()+")");

		// A tap anywhere on the row opens the chart screen for this record's user id and date.
		holder.relative_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent(activity,
              		  RecordKPIChartActivity.class);
				lIntent.putExtra("user_id", mList.get(currentPosition).getUser_id());
				lIntent.putExtra("date", mList.get(currentPosition).getWeight_date());
				lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(lIntent);
			}
		});
		// Each after-meal cell sends the whole bean serialized under "bean" plus a meal_type
		// string; this morning cell sends "1" while it displays the sugar entry with bs_type 2.
		holder.txt_suger_morning_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent lIntent = new Intent(activity,RecordSugarDetailActivity.class);
				 Bundle lBundle=new Bundle();
				 RecordKPIBean bean=(RecordKPIBean) mList.get(currentPosition);
				lBundle.putSerializable("bean", bean);
				lIntent.putExtra("meal_type", String.valueOf(1));
				lIntent.putExtras(lBundle);
				lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 mContext.startActivity(lIntent);
			}
		});
		// Sends meal_type "2"; this cell displays bs_type 3.
		holder.txt_suger_noon_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent lIntent = new Intent(activity,RecordSugarDetailActivity.class);
				 Bundle lBundle=new Bundle();
				 RecordKPIBean bean=(RecordKPIBean) mList.get(currentPosition);
				lBundle.putSerializable("bean", bean);
				lIntent.putExtra("meal_type", String.valueOf(2));
				lIntent.putExtras(lBundle);
				lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 mContext.startActivity(lIntent);
			}
		});
		// Sends meal_type "3"; this cell displays bs_type 4. The fasting cell gets no listener.
		holder.txt_suger_night_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent lIntent = new Intent(activity,RecordSugarDetailActivity.class);
				 Bundle lBundle=new Bundle();
				 RecordKPIBean bean=(RecordKPIBean) mList.get(currentPosition);
				lBundle.putSerializable("bean", bean);
				lIntent.putExtra("meal_type", String.valueOf(3));
				lIntent.putExtras(lBundle);
				lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		 mContext.startActivity(lIntent);
			}
		});
		
		// Each pressure entry becomes "systolic/diastolic" in the cell chosen by bp_type; a later
		// entry of the same type overwrites an earlier one, and a cell with no entry keeps its
		// layout text because the row is new.
		List<RecordBloodPressBean> lPressList=lKpiBean.getBp_data();
		for (int i = 0; i < lPressList.size(); i++) {
			
			if(lPressList.size()>0){
				RecordBloodPressBean lPressBean=lPressList.get(i);
				String lStrPress=lPressBean.getBp_systolic()+"/"+lPressBean.getBp_diastolic();
    			SpannableStringBuilder builder = new SpannableStringBuilder(lStrPress);  
    			
    			// Holds the systolic value itself; only its digit count is used, to locate the
    			// slash inside lStrPress.
    			int lIntBpSysLength = lPressBean.getBp_systolic();
    			
    			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
    			double sysValue=lPressBean.getBp_systolic();
    			double diaValue=lPressBean.getBp_diastolic();
    			// out-of-range parts of the reading are shown in red
    			if(!(sysValue<140 && sysValue >90)){                          
					  
					// Systolic outside the open range 90..140 with diastolic inside 60..90: only
					// the systolic digits and the slash go red, e.g. "150/80" colours indices 0 to
					// 4, "150/".
					if(diaValue>60 && diaValue <90){
					builder.setSpan(redSpan, 0, String.valueOf(lIntBpSysLength).length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
					// Both values out of range, e.g. 150/95: the whole string is red.
					builder.setSpan(redSpan, 0, lStrPress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
					}
				}else{
					// Systolic normal: the part after the slash goes red only when diastolic
					// leaves 60..90, e.g. "120/95" colours indices 4 to 6, "95"; 120/80 stays
					// plain.
					if(diaValue>60 && diaValue <90){
					}else{
						builder.setSpan(redSpan, String.valueOf(lIntBpSysLength).length()+1, lStrPress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
				}
    			
    			
    			// bp_type 1, 2 and 3 pick the morning, noon and night cells; any other type is
    			// dropped.
    			switch (lPressBean.getBp_type()) {
					
    				case 1:
    					holder.txt_blood_morning_value.setText(builder);
    					break;
    				case 2:
    					holder.txt_blood_noon_value.setText(builder);;
    					break;
    				case 3:
    					holder.txt_blood_night_value.setText(builder);;
    					break;
				default:
					break;
				}
			}
			
		}
		
		// Values are parsed with Double.valueOf, so a non-numeric bs_value throws
		// NumberFormatException and the row is not bound.
		List<RecordbloodSugerBean> lSugerList=lKpiBean.getBs_data();
		if(lSugerList.size()>0){
			
			for (int i = 0; i < lSugerList.size(); i++) {
				
				RecordbloodSugerBean lBean=lSugerList.get(i);
				
				SpannableStringBuilder builder = new SpannableStringBuilder(lBean.getBs_value());
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				
				double sugar_dou=Double.valueOf(lBean.getBs_value());
				// After a meal (bs_type 2 to 4) a value outside the open range 4.4..6.7 is red; the
				// fasting value (bs_type 1) has its own range below.
				if(lBean.getBs_type()==1 || (sugar_dou>4.4f && sugar_dou<6.7f)){
					
				}else{
					// Set before the switch so that cases 2 to 4 only have to choose the cell.
					builder.setSpan(redSpan, 0, lBean.getBs_value().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				
				// bs_type 1 goes to the before-meal cell and 2 to 4 to the morning, noon and night
				// cells; a later entry of the same type overwrites the earlier one.
				switch (lBean.getBs_type()) {
					case 1:
						// Fasting is normal in the open range 3.3..5.3: 4.0 stays plain, 6.0 is red.
						if(sugar_dou>3.3f && sugar_dou<5.3f){
							
						}else{
							builder.setSpan(redSpan, 0, lBean.getBs_value().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
						}
						holder.txt_suger_berfore_meal_value.setText(builder);
						break;
					case 2:
						holder.txt_suger_morning_value.setText(builder);
						break;
					case 3:
						holder.txt_suger_noon_value.setText(builder);
						break;
					case 4:
						holder.txt_suger_night_value.setText(builder);
						break;
				default:
					break;
				}
				
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, though each getView call builds
	 * a new one.
	 */
	private class ViewHolder {
		RelativeLayout relative_all;
		TextView txt_record_date;
		TextView txt_weight_value;
		TextView txt_weight_range;
		TextView txt_blood_morning_value;
		TextView txt_blood_noon_value;
		TextView txt_blood_night_value;
		TextView txt_suger_berfore_meal_value;
		TextView txt_suger_morning_value;
		TextView txt_suger_noon_value;
		TextView txt_suger_night_value;

	}

}
