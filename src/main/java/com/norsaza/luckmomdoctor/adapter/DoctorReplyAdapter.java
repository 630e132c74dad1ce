/*
 * Binds DoctorReplayBean evaluations to list rows. Each row shows the comment text, a satisfaction
 * label derived from the score, the commenter's masked phone and a remote avatar keyed by user_id.
 * Every getView call inflates a new row and fills it from mList in one pass.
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
import com.norsaza.luckmomdoctor.bean.DoctorReplayBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class DoctorReplyAdapter extends BaseAdapter {
	private List<DoctorReplayBean> mList;
	private boolean isExpired;
	
	public boolean isExpired() {
		return isExpired;
	}
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	LMApplication mContext;
	public DoctorReplyAdapter(LMApplication context, List<DoctorReplayBean> lists) {
		this.mList = lists;
		this.mContext = context;
	}
	private class ViewHolder {
		ImageView iv_headface;
		TextView txt_content,txt_evalue,txt_phone;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctor_reply, null);
			holder.iv_headface = (ImageView) convertView.findViewById(R.id.iv_headface);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_evalue = (TextView) convertView.findViewById(R.id.txt_evalue);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorReplayBean lBean = mList.get(position);
		holder.txt_content.setText(lBean.getContent());
        // Scores 1 and 2, 3, and 4 and 5 map to three labels; any other score, such as 0, leaves
        // the layout's initial text. Unlike status 7 in AdvisoryMainAdapter, a score of 4 gets the
        // top label here.
        switch (lBean.getScore()) {
		case 1:
		case 2:
			holder.txt_evalue.setText("不满意");
			break;
		case 3:
			holder.txt_evalue.setText("满意");
			break;
		case 4:
		case 5:
			holder.txt_evalue.setText("很满意");
			break;
		default:
			break;
		}
        // The phone is masked through StringUtils.toStarString, as in the other adapters.
        holder.txt_phone.setText(StringUtils.toStarString(lBean.getUser_phone()));
        // The avatar URL is the fixed endpoint with user_id appended.
        mContext.getmBitmapUtils().display(holder.iv_headface, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getUser_id());
		return convertView;
	}


}
