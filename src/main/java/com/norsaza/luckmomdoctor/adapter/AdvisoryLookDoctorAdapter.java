/*
 * Builds one row per DoctorBean: name, rank name, hospital and department as text, plus a head
 * image loaded through the application's getmBitmapUtils() from a URL that ends in the doctor's
 * doctor_id.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;

import java.util.List;

/**
 * 找医生列表：头像、姓名、职称、医院与科室
 */
public class AdvisoryLookDoctorAdapter extends SuperAdapter<DoctorBean> {
	private LMApplication mContext;

	public AdvisoryLookDoctorAdapter(LMApplication context, List<DoctorBean> list) {
		super(context, list);
		this.mContext = context;
	}

	private class ViewHolder {
		ImageView iv_headface;
		TextView txt_doctor_name, txt_doctor_job, txt_doctor_hostipal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder and row are made on every call, so convertView is never reused and the
		// holder only groups the lookups.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_advisory_lookdoctor, null);
		holder.iv_headface = (ImageView) convertView.findViewById(R.id.iv_headface);
		holder.txt_doctor_name = (TextView) convertView.findViewById(R.id.txt_doctor_name);
		holder.txt_doctor_job = (TextView) convertView.findViewById(R.id.txt_doctor_job);
		holder.txt_doctor_hostipal = (TextView) convertView.findViewById(R.id.txt_doctor_hostipal);
		DoctorBean lBean = getItem(position);
		holder.txt_doctor_name.setText(lBean.getReal_name());
		holder.txt_doctor_job.setText(lBean.getDoc_rank_name());
		// Hospital and department share one line, separated by two spaces.
		holder.txt_doctor_hostipal.setText(lBean.getHospital() + "  " + lBean.getDepart());
		// The image URL changes only with doctor_id, so rows for the same doctor request the same
		// image.
		mContext.getmBitmapUtils().display(holder.iv_headface,
				"http://app.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getDoctor_id());
		return convertView;
	}
}
