/*
 * Binds RecordBean consultation records to list rows in one of two modes, chosen at construction
 * by the zixun flag. getView inflates a fresh row and fills it in two stages. First, by mode, it
 * sets the unread dot, the name, the avatar and whether the status label is visible. Then a switch
 * on the record's status overwrites the status label and the message text, and status 4 pulls the
 * latest chat message from MessageManager. Data flows only from mList and the two singletons into
 * the views; nothing is written back.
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
import com.norsaza.luckmomdoctor.bean.ChartHisBean;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdvisoryMainAdapter extends BaseAdapter {
	private List<RecordBean> mList;
	LMApplication mContext;
	/**
	 * Selects the mode used throughout getView; the two-argument constructor leaves it false.
	 */
	private boolean isZiXun;

	public AdvisoryMainAdapter(LMApplication context, List<RecordBean> lists) {
		this.mList = lists;
		this.mContext = context;
	}
	public AdvisoryMainAdapter(LMApplication context, List<RecordBean> lists,boolean zixun) {
		this.mList = lists;
		this.mContext = context;
		this.isZiXun=zixun;
	}
	private class ViewHolder {
		ImageView img_photo,iv_circle;
		TextView txt_name, txt_content, txt_status, txt_friend_time;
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
		// Row ids are plain positions, so they shift if the list is reordered.
		return arg0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// a new row view is inflated every time, convertView is not reused
		if (true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_advisory_main, null);
			holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
			holder.txt_friend_time = (TextView) convertView.findViewById(R.id.txt_friend_time);
			holder.iv_circle = (ImageView) convertView.findViewById(R.id.iv_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordBean lBean = mList.get(position);
		if (isZiXun) {
			// The dot shows if SQLService.findLook returns true for any of the kinds 1, 12, 13, 14
			// or 15 for this apply_id; the other mode checks 10, 12 and 13 instead.
			if (SQLService.getInstance().findLook(1, lBean.getApply_id())||
					SQLService.getInstance().findLook(12, lBean.getApply_id())||
					SQLService.getInstance().findLook(13, lBean.getApply_id())||
					SQLService.getInstance().findLook(14, lBean.getApply_id())||
					SQLService.getInstance().findLook(15, lBean.getApply_id())) {
				holder.iv_circle.setVisibility(View.VISIBLE);
			} else {
				holder.iv_circle.setVisibility(View.GONE);
			}
			// Name precedence: the masked phone is the fallback, a non-empty user_name replaces
			// it, and a non-empty backname replaces that, so backname wins when both are set.
			holder.txt_name.setText(StringUtils
					.toStarString(lBean.getUser_phone()));
			if (!"".equals(lBean.getUser_name())&&lBean.getUser_name()!=null) {
				holder.txt_name.setText(lBean.getUser_name());
			}
			if (!"".equals(lBean.getBackname())&&lBean.getBackname()!=null) {
				holder.txt_name.setText(lBean.getBackname());
			}
			
			holder.txt_status.setText(lBean.getTags());
			// User type 1 gets the bundled drawable; any other type loads a remote image whose URL
			// ends with user_id.
			if (lBean.getUser_type() == 1) {
				holder.img_photo.setImageResource(R.drawable.pregnantwoman);
			} else {
				mContext.getmBitmapUtils().display(holder.img_photo, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getUser_id());
			}
			// In this mode the status label is hidden, so the text the status switch writes into
			// it below is never seen.
			holder.txt_status.setVisibility(View.GONE);
		}else {
			if (SQLService.getInstance().findLook(10, lBean.getApply_id())||
					SQLService.getInstance().findLook(12, lBean.getApply_id())||
					SQLService.getInstance().findLook(13, lBean.getApply_id())) {
				holder.iv_circle.setVisibility(View.VISIBLE);
			} else {
				holder.iv_circle.setVisibility(View.GONE);
			}
			// In this mode the raw phone is shown unmasked unless doctor_name is set.
			holder.txt_name.setText(lBean.getUser_phone());
			if (!"".equals(lBean.getDoctor_name())&&lBean.getDoctor_name()!=null) {
				holder.txt_name.setText(lBean.getDoctor_name());
			}
			if (lBean.getUser_type() == 1) {
				holder.img_photo.setImageResource(R.drawable.pregnantwoman);
			} else {
				// This mode keys the remote avatar by doctor_id rather than user_id.
				mContext.getmBitmapUtils().display(holder.img_photo, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getDoctor_id());
			}
			holder.txt_status.setVisibility(View.VISIBLE);
		}
		
		// Default message text; the status switch below may replace it.
		holder.txt_content.setText(lBean.getMessage());
		// add_time is multiplied by 1000 before formatting, so an add_time of 60 is passed on as
		// 60000.
		holder.txt_friend_time.setText(StringUtils.friendly_time(Long.valueOf(Long.valueOf(lBean.getAdd_time())*1000)));
		// Statuses 2 and 8, and 5 and 9, share branches. Status 3 sets only the label and keeps
		// the default message. Statuses not listed leave the default message and label.
		switch (lBean.getStatus()) {
		case 0:
			holder.txt_status.setText("待付款");
			if (isZiXun) {
				holder.txt_content.setText("");
			}else {
				holder.txt_content.setText("您的咨询订单已申请");
			}
			break;
		case 1:
			holder.txt_status.setText("未确认");
			if (isZiXun) {
				holder.txt_content.setText("");
			}else {
				holder.txt_content.setText("您正在购买了" + lBean.getDoctor_name()+ "医生的" + lBean.getDs_days()+ "天的图文咨询服务，请等待医生确认");
			}
			break;
		case 2:
		case 8:
			holder.txt_status.setText("拒绝");
			if (isZiXun) {
				holder.txt_content.setText("");
			}else {
				holder.txt_content.setText(lBean.getDoctor_name() + "医生由于时间问题，取消了本次咨询服务，您可以选择其他的医生进行咨询，相关费用已退回至您的账户中");
			}
			break;
		case 3:
			holder.txt_status.setText("30分钟取消");
			break;
		case 4:
			holder.txt_status.setText("已确认");
			// For an ongoing service the row previews the latest chat message for this apply_id
			// instead of the record's message; when there is none it shows a fixed placeholder and
			// the record's own time.
			ChartHisBean hisBean = MessageManager.getInstance(mContext).getRecentMsgToThread(lBean.getApply_id());
			if (hisBean == null) {
				holder.txt_content.setText("服务正在进行中");
				holder.txt_friend_time.setText(StringUtils.friendly_time(Long.valueOf(lBean.getAdd_time()*1000L)));
			} else {
				// Content carrying the picture or voice marker is shown as a short bracketed label
				// rather than as raw markup.
				if (hisBean.getContent().contains("<picture_YY>")) {
					holder.txt_content.setText("[图片]");
				}else if(hisBean.getContent().contains("<voice_YY>")){
					holder.txt_content.setText("[语音]");
				}else {
					holder.txt_content.setText(hisBean.getContent());
				}
				
				// The time here comes from the message's noticeTime, parsed as yyyy-MM-dd HH:mm:ss
				// in the default time zone, instead of from the record's add_time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = null;
				try {
					date1 = sdf.parse(hisBean.getNoticeTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.txt_friend_time.setText(StringUtils.friendly_time(Long.valueOf(date1.getTime())));
			}
			break;
		case 5:
		case 9:
			holder.txt_status.setText("结束");
			if (isZiXun) {
				holder.txt_content.setText("本次服务已结束");
			}else {
				holder.txt_content.setText("本次服务已结束，您可以对" + lBean.getDoctor_name() + "医生本次服务进行评价");
			}
			break;
		case 6:
			holder.txt_status.setText("手动取消");
			if (isZiXun) {
				holder.txt_content.setText("");
			}else {
				holder.txt_content.setText("你已经取消了本次订单");
			}
			break;
		case 7:
			holder.txt_status.setText("评价后");
			String s = null;
			// The score maps to three labels: below 3, above 4, and everything between; for
			// example, 4 falls to the middle label while 5 gets the top one.
			if (lBean.getScore() < 3) {
				s = "不满意";
			} else if (lBean.getScore() > 4) {
				s = "很满意";
			} else {
				s = "满意";
			}
			if (isZiXun) {
				// This reads whatever the name view already shows, so the name precedence above
				// decides which name appears in this sentence.
				holder.txt_content.setText(holder.txt_name.getText().toString()+"已经对您的服务进行了评价，您获得的评价是"+s+"，对方留言"+lBean.getLast_comment());
			}else {
				holder.txt_content.setText("您已经完成评价，您对" + lBean.getDoctor_name() + "医生本次服务评价是"+ s + ",您留言：" + lBean.getLast_comment());
			}
			break;
		default:
			break;
		}
		return convertView;
	}

}
