/*
 * Binds UserThanksBean entries to rows that thank a doctor. Each row shows a masked phone, a
 * sentence with the gift count and kind, the user's message and a remote avatar. getView builds
 * the gift sentence first and then re-sets it as a copy with a coloured span. The two steps must
 * stay in that order because the span indices are read from the text set first.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.UserThanksBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class AdvisoryThanksAdapter extends BaseAdapter {
	private List<UserThanksBean> mList;
	private boolean isExpired;
	
	public boolean isExpired() {
		return isExpired;
	}
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	LMApplication mContext;
	public AdvisoryThanksAdapter(LMApplication context, List<UserThanksBean> lists) {
		this.mList = lists;
		this.mContext = context;
	}
	private class ViewHolder {
		ImageView iv_headface;
		TextView txt_thank_content,txt_thank_info,txt_user_phone;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_advisory_thaks, null);
			holder.iv_headface = (ImageView) convertView.findViewById(R.id.iv_headface);
			holder.txt_thank_content = (TextView) convertView.findViewById(R.id.txt_thank_content);
			holder.txt_thank_info = (TextView) convertView.findViewById(R.id.txt_thank_info);
			holder.txt_user_phone = (TextView) convertView.findViewById(R.id.txt_user_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserThanksBean lBean = mList.get(position);
		holder.txt_user_phone.setText(StringUtils.toStarString(lBean.getUser_phone()));
		// Gift types 1, 2 and 3 each pick a different unit and noun around the count; any other
		// type leaves the layout's initial text in the view.
		if (lBean.getGift_type()==1) {
			holder.txt_thank_info.setText("送出"+lBean.getGift_nums()+"朵鲜花,表示感谢!");
		}else if (lBean.getGift_type()==2) {
			holder.txt_thank_info.setText("送出"+lBean.getGift_nums()+"面锦旗,表示感谢!");
		}else if (lBean.getGift_type()==3) {
			holder.txt_thank_info.setText("送出"+lBean.getGift_nums()+"座房子,表示感谢!");
		}
		// Colours the characters from index 2 up to, but not including, the first comma in red.
		// For a count of 5 this covers the digit and the gift words that follow the two leading
		// characters.
		SpannableStringBuilder builder = new SpannableStringBuilder(holder.txt_thank_info.getText().toString());       
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);       
		builder.setSpan(redSpan, 2, holder.txt_thank_info.getText().toString().indexOf(","), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		holder.txt_thank_info.setText(builder);
		holder.txt_thank_content.setText(lBean.getContent());
		// The avatar URL is the fixed endpoint with user_id appended; the application's
		// BitmapUtils loads it into the view.
		mContext.getmBitmapUtils().display(holder.iv_headface, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getUser_id());
		return convertView;
	}

}
