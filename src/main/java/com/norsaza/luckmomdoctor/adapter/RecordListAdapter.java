/*
 * Binds each RecordBean to a freshly inflated row showing a display name, a relative add time, the
 * tags, a fixed photo and a marker icon. Whether the marker shows comes from a findLook query on
 * the SQLService singleton, run on every bind with the user's id. The list is held by reference,
 * and positions double as item ids.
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
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    private List<RecordBean> mList;
    LMApplication mContext;

    public RecordListAdapter(LMApplication mContext, List<RecordBean> mList) {
        this.mList = mList;
        this.mContext = mContext;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // a fresh row is inflated every time; the recycled-view branch is never taken
        if (true) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recordlist, null);
            holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
            // Both txt_tags and txt_status look up R.id.txt_status, so they refer to the same view
            // and the tags text set below appears in it.
            holder.txt_tags = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txt_friend_time = (TextView) convertView.findViewById(R.id.txt_friend_time);
            holder.iv_circle = (ImageView) convertView.findViewById(R.id.iv_circle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordBean lBean = mList.get(position);
        // Builds "2,3,4,5,6,7,8,9", the type list handed to findLook together with the user's id.
        String lookTypes=String.valueOf(2)+","+String.valueOf(3)+","+String.valueOf(4)+","+String.valueOf(5)+","
        		+String.valueOf(6)+","+String.valueOf(7)+","+String.valueOf(8)+","+String.valueOf(9);
        // Integer.valueOf throws for a non-numeric or null user_id; when findLook returns true the
        // marker is shown, otherwise GONE removes it from the layout.
        if (SQLService.getInstance().findLook(lookTypes,Integer.valueOf(lBean.getUser_id()))) {
			holder.iv_circle.setVisibility(View.VISIBLE);
		}else{
			holder.iv_circle.setVisibility(View.GONE);
		}
        
        // Name precedence: the masked phone is set first, a non-empty user_name replaces it and a
        // non-empty backname replaces that, e.g. user_name "A" and backname "B" show "B".
        holder.txt_name.setText(StringUtils.toStarString(lBean.getUser_phone()));
        if (!"".equals(lBean.getUser_name()) && lBean.getUser_name() != null)
            holder.txt_name.setText(lBean.getUser_name());
        if (!"".equals(lBean.getBackname()) && lBean.getBackname() != null)
            holder.txt_name.setText(lBean.getBackname());
        holder.txt_content.setVisibility(View.GONE);
        // add_time is treated as seconds; multiplying by 1000L yields milliseconds in long
        // arithmetic, so large values do not overflow int.
        holder.txt_friend_time.setText(StringUtils.friendly_time(lBean.getAdd_time() * 1000L));
        holder.txt_tags.setText(lBean.getTags());
        
        {
            holder.img_photo.setImageResource(R.drawable.pregnantwoman);
        }

        return convertView;
    }

    private boolean txt_name(String user_phone) {
		return false;
	}

	private class ViewHolder {
        ImageView img_photo;
        TextView txt_name;
        TextView txt_content;
        TextView txt_tags;
        TextView txt_status;
        TextView txt_friend_time;
        ImageView iv_circle;

    }

}
