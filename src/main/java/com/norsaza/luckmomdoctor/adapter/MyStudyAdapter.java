/*
 * Lists training topics, one topic_name per row, reusing recycled rows.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.bean.MyTopicBean;

import java.util.List;

/**
 * 我的培训: 专题列表
 */
public class MyStudyAdapter extends SuperAdapter<MyTopicBean> {
    private Context mContext;

    /**
     * Any Context works here; it is used only to get the LayoutInflater.
     */
    public MyStudyAdapter(Context aContext, List<MyTopicBean> aList) {
        super(aContext, aList);
        mContext = aContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; the name text is rewritten on every call, so recycled
        // rows show the right topic.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_study, null);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.my_study_name);
        txtName.setText(getItem(position).getTopic_name());
        return convertView;
    }
}
