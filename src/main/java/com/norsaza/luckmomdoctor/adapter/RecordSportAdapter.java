/*
 * Binds each RecordSportBean day to a freshly inflated row showing the date, total calories
 * burned, the percentage from base sports, total exercise minutes and, per sport type, minutes
 * with calories. Calorie figures go through one shared DecimalFormat, while the total minutes use
 * Java's default double-to-string form. The static convert helper rounds a double to two decimal
 * places.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordSportBean;
import com.norsaza.luckmomdoctor.bean.RecordSportConsumeBean;
import com.norsaza.luckmomdoctor.bean.RecordSportsSportsumaryBean;

import java.text.DecimalFormat;
import java.util.List;

public class RecordSportAdapter extends BaseAdapter {

	private List<RecordSportBean> mList;
	LMApplication mContext;
	private DecimalFormat df;

	public RecordSportAdapter(LMApplication context, List<RecordSportBean> mList) {
		this.mList = mList;
		this.mContext = context;
		// "#.##" prints at most two fraction digits and drops trailing zeros: 125.0 gives "125",
		// 2.5 gives "2.5".
		this.df = new DecimalFormat("#.##");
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
		ViewHolder holder = null;
		// a fresh row is inflated every time; the recycled-view branch is never taken
		if (true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_record_sport, null);

			holder.txt_record_date = (TextView) convertView
					.findViewById(R.id.txt_record_date);
			holder.txt_record_sport_calorieuse = (TextView) convertView
					.findViewById(R.id.txt_record_sport_calorieuse);
			holder.txt_record_sport_sc = (TextView) convertView
					.findViewById(R.id.txt_record_sport_sc);
			holder.txt_record_sport_time = (TextView) convertView
					.findViewById(R.id.txt_record_sport_time);

			holder.txt_sport_slow_unit = (TextView) convertView
					.findViewById(R.id.txt_sport_slow_unit);
			holder.txt_sport_slow_value = (TextView) convertView
					.findViewById(R.id.txt_sport_slow_value);
			holder.txt_sport_commonrun_unit = (TextView) convertView
					.findViewById(R.id.txt_sport_commonrun_unit);
			holder.txt_sport_commonrun_value = (TextView) convertView
					.findViewById(R.id.txt_sport_commonrun_value);
			holder.txt_sport_gravida_unit = (TextView) convertView
					.findViewById(R.id.txt_sport_gravida_unit);
			holder.txt_sport_gravida_value = (TextView) convertView
					.findViewById(R.id.txt_sport_gravida_value);
			holder.txt_sport_swim_unit = (TextView) convertView
					.findViewById(R.id.txt_sport_swim_unit);
			holder.txt_sport_swim_value = (TextView) convertView
					.findViewById(R.id.txt_sport_swim_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RecordSportBean lSportBean = mList.get(position);
		holder.txt_record_date.setText(lSportBean.getSports_date());

		RecordSportConsumeBean lconsumeBean = lSportBean.getConsume();
		// consume is read without a null check, so each bean must carry a consume object.
		holder.txt_record_sport_calorieuse.setText("运动消耗： "
				+ df.format(lconsumeBean.getConsume_total()) + "Kcal");

		// Percentage of base-sports calories: base 30 and total 120 give (30/120)*100 = 25, shown
		// as "25".
		String l_double = df.format((lconsumeBean.getBase_sports_comsume() / lconsumeBean
				.getConsume_total()) * 100);

		// A zero total with a zero base gives 0/0 = NaN; when that is formatted as "NaN", "0.0" is
		// shown instead.
		if (l_double.equals("NaN"))
			l_double = "0.0";
		holder.txt_record_sport_sc.setText("运动消耗比： " + l_double + "%");
		
		List<RecordSportsSportsumaryBean> lSportsumaryBeans=lSportBean.getType_sumarry();
		 // Summed over every summary entry, including types the switch ignores, so it can exceed
		 // the minutes shown in the four cells.
		 double lTotalTime=0;
		 
		for (int i = 0; i < lSportsumaryBeans.size(); i++) {
			
			RecordSportsSportsumaryBean lBean=lSportsumaryBeans.get(i);
			
			lTotalTime=lTotalTime+Double.valueOf(lBean.getDuration_time_sum());
			// sport_type 1 to 4 pick the slow, commonrun, gravida and swim cells, each showing
			// minutes and bracketed calories; a repeated type overwrites the earlier text.
			switch (lBean.getSport_type()) {
				case 1:
					holder.txt_sport_slow_value.setText(lBean.getDuration_time_sum()+"分钟");
					holder.txt_sport_slow_unit.setText("("+ lBean.getCalorieio_sm()+"kcal)");
					break;
				case 2:
					holder.txt_sport_commonrun_value.setText(lBean.getDuration_time_sum()+"分钟");
					holder.txt_sport_commonrun_unit.setText("("+ lBean.getCalorieio_sm()+"kcal)");
					break;
				case 3:
					holder.txt_sport_gravida_value.setText(lBean.getDuration_time_sum()+"分钟");
					holder.txt_sport_gravida_unit.setText("("+ lBean.getCalorieio_sm()+"kcal)");
					break;
				case 4:
					holder.txt_sport_swim_value.setText(lBean.getDuration_time_sum()+"分钟");
					holder.txt_sport_swim_unit.setText("("+ lBean.getCalorieio_sm()+"kcal)");
					break;
			
			default:
				break;
			}
			
		}

		// The total is a double, so 30 and 15 minutes print as "45.0", not "45".
		holder.txt_record_sport_time.setText("运动" + lTotalTime  + "分钟");

		return convertView;
	}

	private class ViewHolder {
		TextView txt_record_date;
		TextView txt_record_sport_calorieuse;
		TextView txt_record_sport_sc;
		TextView txt_record_sport_time;

		TextView txt_sport_slow_unit;
		TextView txt_sport_slow_value;
		TextView txt_sport_commonrun_unit;
		TextView txt_sport_commonrun_value;
		TextView txt_sport_gravida_unit;
		TextView txt_sport_gravida_value;
		TextView txt_sport_swim_unit;
		TextView txt_sport_swim_value;

	}

	/**
	 * Scales by 100, rounds with Math.round (halves go up) and scales back: 1.006 gives 100.6,
	 * then 101, then 1.01.
	 */
	static double convert(double value) {
		long l1 = Math.round(value * 100); // 四舍五入
		double ret = l1 / 100.0; // 注意：使用 100.0 而不是 100
		return ret;

	}
}
