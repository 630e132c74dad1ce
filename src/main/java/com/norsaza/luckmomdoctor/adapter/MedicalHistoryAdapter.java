package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

import java.util.ArrayList;

/**
 * 病史列表（怀孕史、家族史、个人史），每行一条病史名称
 */
public class MedicalHistoryAdapter extends BaseAdapter {
	private ArrayList<String> mListHistory;
	private Context mContext;

	public MedicalHistoryAdapter(ArrayList<String> list, Context context) {
		mListHistory = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mListHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_medical_history, null);
		}
		TextView lTxtTitle = (TextView) convertView.findViewById(R.id.health_base_tv_title);
		lTxtTitle.setText(mListHistory.get(position));
		return convertView;
	}
}
