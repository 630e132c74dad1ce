/*
 * Lists pregnancy checkups grouped by exam week. Each row holds a nested list of exams rendered by
 * RecordInspectionCheckAdapter. Tapping an exam collects the file ids of its images and opens
 * ImagePagerActivity with them.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ImagePagerActivity;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ImageDescBean;
import com.norsaza.luckmomdoctor.bean.RecordInspectionBean;
import com.norsaza.luckmomdoctor.bean.RecordInspectionCheckBean;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.util.ArrayList;
import java.util.List;

public class RecordInspectionAdapter extends BaseAdapter{

	private List<RecordInspectionBean> mList;
	LMApplication mContext;
	public RecordInspectionAdapter(LMApplication context,List<RecordInspectionBean> list){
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
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_record_inspection , null);
			viewHolder.txt_week = (TextView)view.findViewById(R.id.txt_week);
			viewHolder.lv_listview = (MyMesureListView)view.findViewById(R.id.lv_listview);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		final RecordInspectionBean lBean = mList.get(position);
		// The week number is placed between fixed text before and after it.
		viewHolder.txt_week.setText("孕"+lBean.getExam_week()+"周");
		// A new child adapter is built on every bind; because the row is also new, nothing from an
		// earlier row carries over.
		RecordInspectionCheckAdapter lAdapter = new RecordInspectionCheckAdapter(mContext, lBean.getCheck());
		viewHolder.lv_listview.setAdapter(lAdapter);
		viewHolder.lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
				// The tapped index is looked up in the same getCheck list the child adapter
				// displays, so both must index identically.
				RecordInspectionCheckBean  checkBean = (RecordInspectionCheckBean) lBean.getCheck().get(itemPosition);
				List<ImageDescBean> imageList =  checkBean.getFileList();
				// The activity found by frame name only serves as the Intent's context for
				// resolving the target class; the launch itself goes through mContext.
				BaseFrameActivity activity =  AppManager.getAppManager().getActivityByFrameName("RecordMainFramentActivity");
				Intent lIntent = new  Intent(activity, ImagePagerActivity.class);
				// The launch goes through mContext rather than an Activity, and starting an
				// activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
				lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle lBundle = new Bundle();
				// ImagePagerActivity shows pictures by their file ids ("images_path").
				ArrayList<Integer> lListImageId = new ArrayList<Integer>();
				for (ImageDescBean lImage : imageList) {
					// Each image's file id becomes an Integer in the order of the file list; an
					// empty file list still opens the pager, with an empty id list.
					lListImageId.add(Integer.valueOf(lImage.getImg_file_id()));
				}
				lBundle.putSerializable("images_path", lListImageId);
				lIntent.putExtras(lBundle);
				mContext.startActivity(lIntent);
			}
		});
		return view;
	}
	
	  private class ViewHolder {
		  private  TextView txt_week;
		  private MyMesureListView lv_listview;
		}

}
