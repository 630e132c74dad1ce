/*
 * Shows one row per diet-record day, with six text fields for breakfast, lunch and supper and the
 * extra meal of each. Each field is built by concatenating the image descriptions of that meal's
 * detail beans. A meal whose list is null shows a fixed placeholder instead.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordDietBean;
import com.norsaza.luckmomdoctor.bean.RecordDietDetailBean;

import java.util.List;

public class RecordDietAdapter extends BaseAdapter{

	private List<RecordDietBean> mList;
	LMApplication mContext;

	
	
	public RecordDietAdapter(LMApplication context,List<RecordDietBean> list){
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
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_record_diet , null);
			viewHolder.txt_record_date = (TextView)view.findViewById(R.id.txt_record_date);
			viewHolder.txt_breakfast_content = (TextView)view.findViewById(R.id.txt_breakfast_content);
			viewHolder.txt_breakfast_add_content = (TextView)view.findViewById(R.id.txt_breakfast_add_content);
			viewHolder.txt_lauch_content = (TextView)view.findViewById(R.id.txt_lauch_content);
			viewHolder.txt_lauch_add_content = (TextView)view.findViewById(R.id.txt_lauch_add_content);
			viewHolder.txt_dinner_content = (TextView)view.findViewById(R.id.txt_dinner_content);
			viewHolder.txt_dinner_add_content = (TextView)view.findViewById(R.id.txt_dinner_add_content);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		
		RecordDietBean lDietBean = mList.get(position);
		// The meal date is displayed as supplied, without parsing.
		viewHolder.txt_record_date.setText(lDietBean.getMeal_date());
		
		// Null and empty are handled differently: a null list shows the placeholder, while an
		// empty list yields an empty string and a blank field.
		if (lDietBean.getBreakfast()!=null) {
			String l_breakfast ="";
			for (int i = 0; i < lDietBean.getBreakfast().size(); i++) {
				// Descriptions are joined with no separator, so entries "egg" and "milk" show as
				// eggmilk. Elements are cast to RecordDietDetailBean, so any other element type
				// throws ClassCastException.
				l_breakfast += ((RecordDietDetailBean) lDietBean.getBreakfast().get(i)).getImg_file_desc();
			}
			viewHolder.txt_breakfast_content.setText(l_breakfast);	
		}else {
			viewHolder.txt_breakfast_content.setText("未填写");
		}
		
		// The extra meal follows the same rule as the main one but fills its own field, so a day
		// can show a main breakfast next to a placeholder for extras.
		if (lDietBean.getBreakfast_extra()!=null) {
			String l_breakfast ="";
			for (int i = 0; i < lDietBean.getBreakfast_extra().size(); i++) {
				l_breakfast += ((RecordDietDetailBean) lDietBean.getBreakfast_extra().get(i)).getImg_file_desc();
			}
			viewHolder.txt_breakfast_add_content.setText(l_breakfast);
		}else {
			viewHolder.txt_breakfast_add_content.setText("未填写");
		}
		// Lunch text goes into the txt_lauch views, whose names must match the layout ids as
		// spelled.
		if (lDietBean.getLunch()!=null) {
			String l_lunch ="";
			for (int i = 0; i < lDietBean.getLunch().size(); i++) {
				l_lunch += ((RecordDietDetailBean) lDietBean.getLunch().get(i)).getImg_file_desc();
			}
			viewHolder.txt_lauch_content.setText(l_lunch);	
		}else {
			viewHolder.txt_lauch_content.setText("未填写");
		}
		
		if (lDietBean.getLunch_extra()!=null) {
			String l_lunch ="";
			for (int i = 0; i < lDietBean.getLunch_extra().size(); i++) {
				l_lunch += ((RecordDietDetailBean) lDietBean.getLunch_extra().get(i)).getImg_file_desc();
			}
			viewHolder.txt_lauch_add_content.setText(l_lunch);	
		}else {
			viewHolder.txt_lauch_add_content.setText("未填写");
		}
		
		// Supper beans feed the dinner fields.
		if (lDietBean.getSupper()!=null) {
			String l_dinner ="";
			for (int i = 0; i < lDietBean.getSupper().size(); i++) {
				l_dinner += ((RecordDietDetailBean) lDietBean.getSupper().get(i)).getImg_file_desc();
			}
			viewHolder.txt_dinner_content.setText(l_dinner);	
		}else {
			viewHolder.txt_dinner_content.setText("未填写");
		}
		
		// Unlike the other meals, the accumulator is declared outside the null check; it is only
		// read inside the non-null branch, so the output is the same.
		String l_dinner_add ="";
		if (lDietBean.getSupper_extra()!=null) {
			for (int i = 0; i < lDietBean.getSupper_extra().size(); i++) {
				l_dinner_add += ((RecordDietDetailBean) lDietBean.getSupper_extra().get(i)).getImg_file_desc();
			}
			viewHolder.txt_dinner_add_content.setText(l_dinner_add);
		}else {
			viewHolder.txt_dinner_add_content.setText("未填写");
		}
		
		
		return view;
	}
	
	  private class ViewHolder {
		  private  TextView txt_record_date,txt_breakfast_content,txt_breakfast_add_content,txt_lauch_content,
		  txt_lauch_add_content,txt_dinner_content,txt_dinner_add_content;
		}

}
