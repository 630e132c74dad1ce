/*
 * Renders consultation history records as rows, each with a fixed consultation-type label, a
 * display name, an avatar and a short timestamp. The isRequest flag chosen at construction decides
 * which name fields feed the name line. getStrTime turns the record's add time, read as Unix
 * seconds, into month-day hour-minute text.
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
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyHistoryRecordAdapter extends BaseAdapter{

	private List<RecordBean> mList;
	LMApplication mContext;
	/**
	 * Selects the name source: when true, the record's phone, user name and backname are used;
	 * otherwise a masked phone or the doctor name.
	 */
	private boolean isRequest;
	public MyHistoryRecordAdapter(LMApplication context,List<RecordBean> list,boolean isRequest){
		mList = list;
		mContext = context;
		this.isRequest = isRequest;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_historyrecord , null);
			viewHolder.iv_headface = (ImageView)view.findViewById(R.id.iv_headface);
			viewHolder.txt_content = (TextView)view.findViewById(R.id.txt_content);
			viewHolder.txt_phone = (TextView)view.findViewById(R.id.txt_phone);
			viewHolder.iv_line = (ImageView)view.findViewById(R.id.iv_line);
			view.setTag(viewHolder);
			viewHolder.txt_date = (TextView)view.findViewById(R.id.txt_date);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		RecordBean lBean = mList.get(position);
		viewHolder.txt_content.setText("图文咨询");
		if (isRequest) {
			viewHolder.txt_phone.setText(lBean.getUser_phone());
			// Later non-empty values overwrite earlier ones, so backname wins over user name,
			// which wins over phone. A record with a phone and only user_name filled shows the
			// user name.
			if (!"".equals(lBean.getUser_name())&&lBean.getUser_name()!=null) {
				viewHolder.txt_phone.setText(lBean.getUser_name());
			}
			if (!"".equals(lBean.getBackname())&&lBean.getBackname()!=null) {
				viewHolder.txt_phone.setText(lBean.getBackname());
			}
		}else {
			
			// Without a doctor name, the phone is passed through StringUtils.toStarString instead
			// of being shown as stored.
			viewHolder.txt_phone.setText(StringUtils.toStarString(lBean.getUser_phone()));
			if (!"".equals(lBean.getDoctor_name())&&lBean.getDoctor_name()!=null) {
				viewHolder.txt_phone.setText(lBean.getDoctor_name());
			}
			
		}
		
		// User type 1 gets a bundled drawable; every other type loads a remote header image keyed
		// by user id through the application's bitmap loader.
		if (lBean.getUser_type()==1) {
			viewHolder.iv_headface.setImageResource(R.drawable.pregnantwoman);
		}else {
			mContext.getmBitmapUtils().display(viewHolder.iv_headface, "http://doctor-portal.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getUser_id());
		}
		
		viewHolder.txt_date.setText(getStrTime(String.valueOf(lBean.getAdd_time())));
		return view;
	}
	
	  private class ViewHolder {
		  private  ImageView iv_headface,iv_line;
		  private TextView txt_content,txt_phone,txt_date;
		}
	  /**
	   * Parses the string as seconds since the epoch and multiplies by 1000 for the millisecond
	   * Date constructor. For example, 86400 becomes 86,400,000 ms, which formats as 01-02 00:00
	   * in a UTC zone. The year is dropped, the device's default time zone applies, and
	   * non-numeric input makes Long.valueOf throw NumberFormatException.
	   */
	  public static String getStrTime(String cc_time) {  
	        String re_StrTime = null;  
	        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");  
	        long  lcc_time = Long.valueOf(cc_time);  
	        re_StrTime = sdf.format(new Date(lcc_time * 1000L));  
	        return re_StrTime;  
	    }

}
