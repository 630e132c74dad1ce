/*
 * Binds each UserMessageBean to a row that reuses convertView, showing a display name, a status
 * line, a header image fetched by user id and two action buttons. Because rows are reused, every
 * bind resets the texts, the negative button's visibility and both listeners. Button taps do not
 * touch the list here; they call refresh with an action code and the row position on the activity
 * that AppManager returns for "ZiXunUserMessageActivity". Status 1 offers two actions, and every
 * other status offers only a remark.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.UserMessageBean;
import com.norsaza.luckmomdoctor.ui.ZiXunUserMessageActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class UserMessagetAdapter extends SuperAdapter<UserMessageBean> {

	private List<UserMessageBean> uList;
	private LMApplication context;

	/**
	 * The context is cast to LMApplication, so any other Context throws ClassCastException; the
	 * list goes to the superclass and is also kept here for getView.
	 */
	public UserMessagetAdapter(Context c, List<UserMessageBean> uList) {
		super(c, uList);
		this.uList = uList;
		context = (LMApplication) c;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final int currentPosition = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_usermessage, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_msg = (TextView) convertView.findViewById(R.id.txt_msg);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.btn_neg = (Button) convertView.findViewById(R.id.btn_neg);
			holder.btn_pos = (Button) convertView.findViewById(R.id.btn_pos);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserMessageBean bean = uList.get(position);

		// Same precedence as in the record list: masked phone, then a non-empty user_name, then a
		// non-empty backname.
		holder.txt_title.setText(StringUtils.toStarString(bean.getUser_phone()));
		if (!"".equals(bean.getUser_name()) && bean.getUser_name() != null)
			holder.txt_title.setText(bean.getUser_name());
		if (!"".equals(bean.getBackname()) && bean.getBackname() != null)
			holder.txt_title.setText(bean.getBackname());
		holder.txt_msg.setText("新咨询申请");
		// Concatenating with "" turns a null remark into the text "null"; the view is hidden right
		// after.
		holder.txt_content.setText("" + bean.getBackcom());
		holder.txt_content.setVisibility(View.GONE);
		
		 // The bitmap utility held by the application loads the image from a server path ending in
		 // the user's id into iv_img.
		 context.getmBitmapUtils().display(holder.iv_img,
						 "http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/"
						 + bean.getUser_id());
		
		//新消息
		if (bean.getStatus()==1) {
			// Status 1 shows both buttons, and the positive one sends RECEIVE for this position.
			holder.btn_neg.setText("拒绝");
			holder.btn_pos.setText("接受");
			holder.btn_neg.setVisibility(View.VISIBLE);
			holder.btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.getAppManager()
							.getActivityByName("ZiXunUserMessageActivity")
							.refresh(ZiXunUserMessageActivity.RECEIVE, currentPosition);
				}
			});
		} else {
			// Other statuses make the positive button a remark action; 2 and 8 share one status
			// line, 4 has another, and any other value keeps the default set above.
			holder.btn_pos.setText("备注");
			if (bean.getStatus()==2||bean.getStatus()==8) {
				holder.txt_msg.setText("拒绝服务");
			} else if(bean.getStatus()==4){
				holder.txt_msg.setText("接受服务");
			}
			// INVISIBLE hides the button but keeps its space in the layout.
			holder.btn_neg.setVisibility(View.INVISIBLE);
			holder.btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.getAppManager()
							.getActivityByName("ZiXunUserMessageActivity")
							.refresh(ZiXunUserMessageActivity.REMARK, currentPosition);
				}
			});
		}
		// Always sends REFUSER, though the button is visible only for status 1.
		holder.btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager()
						.getActivityByName("ZiXunUserMessageActivity")
						.refresh(ZiXunUserMessageActivity.REFUSER, currentPosition);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_img;
		private TextView txt_title;
		private TextView txt_msg;
		private TextView txt_content;
		private Button btn_neg;
		private Button btn_pos;
	}
}
