/*
 * Renders one exam per row: the exam name followed by a vertical stack of result lines, each with
 * an item name and its displayed result. The stack is built by inflating a small layout for each
 * detail bean and appending it to the row's container.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordInspectionCheckBean;
import com.norsaza.luckmomdoctor.bean.RecordInspectionDetailBean;

import java.util.List;

public class RecordInspectionCheckAdapter extends BaseAdapter{

	private List<RecordInspectionCheckBean> mList;
	LMApplication mContext;
	public RecordInspectionCheckAdapter(LMApplication context,List<RecordInspectionCheckBean> list){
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
		// Assigned only in the inflation branch and reused below for the detail lines, so the
		// detail loop depends on that branch running.
		LayoutInflater inflater = null;
		// rows are never recycled; a fresh view is inflated each time
		if (true) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.adapter_record_inspection_check , null);
			viewHolder.txt_disease = (TextView)view.findViewById(R.id.txt_disease);
			viewHolder.linear_item = (LinearLayout)view.findViewById(R.id.linear_item);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		
		RecordInspectionCheckBean lBean = mList.get(position);
		viewHolder.txt_disease.setText(lBean.getExam_name());
		List<RecordInspectionDetailBean> DetailList = lBean.getList();
		// Expects a non-null detail list; an empty one adds no lines and leaves only the exam
		// name.
		for (int i = 0; i < DetailList.size(); i++) {
			RecordInspectionDetailBean bean = DetailList.get(i);
			View view2 = inflater.inflate(R.layout.layout_record_inspection , null);
			TextView  txt_name = (TextView)view2.findViewById(R.id.txt_name);
			TextView  txt_content = (TextView)view2.findViewById(R.id.txt_content);
			txt_name.setText(bean.getItem_name());
			txt_content.setText(bean.getResult_display());
			// The divider is hidden on the last line so separators appear only between entries.
			// With three details, lines one and two keep their divider and line three hides it.
			if (i==DetailList.size()-1) {
				ImageView iv_line = (ImageView)view2.findViewById(R.id.iv_line);
				iv_line.setVisibility(View.GONE);
			}
			// Lines are appended rather than replaced; they do not pile up only because the
			// container comes from a freshly inflated row each time.
			viewHolder.linear_item.addView(view2);
		}
		return view;
	}
	
	  private class ViewHolder {
		  private  TextView txt_disease;
		  private LinearLayout linear_item;
		}

}
