/*
 * Shows one history name per row in a title TextView, reusing recycled rows.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

import java.util.ArrayList;

/**
 * 病史列表（怀孕史、家族史、个人史），每行一条病史名称
 */
public class MedicalHistoryAdapter extends SuperAdapter<String> {
	private Context mContext;

	/**
	 * Takes the list before the context, the reverse of SuperAdapter's constructor.
	 */
	public MedicalHistoryAdapter(ArrayList<String> list, Context context) {
		super(context, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row just gets its title text replaced.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_medical_history, null);
		}
		TextView lTxtTitle = (TextView) convertView.findViewById(R.id.health_base_tv_title);
		lTxtTitle.setText(getItem(position));
		return convertView;
	}
}
