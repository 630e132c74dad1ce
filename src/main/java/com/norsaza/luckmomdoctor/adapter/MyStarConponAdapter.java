/*
 * Shows each starred coupon's name, deduct_money, capacity_count and effect_date in one row,
 * reusing recycled rows; this adapter only displays them.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyConponBean;

import java.util.List;

/**
 * 星标优惠券: 名称、抵扣金额、数量和生效日期; 星标在优惠券列表(MyConponAdapter)里切换
 */
public class MyStarConponAdapter extends SuperAdapter<MyConponBean> {
    private LMApplication mContext;

    public MyStarConponAdapter(LMApplication aContext, List<MyConponBean> aList) {
        super(aContext, aList);
        mContext = aContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each recycled row has all four texts overwritten, so no value from an earlier coupon
        // survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_star_conpon, null);
        }
        MyConponBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.txt_price)).setText("" + bean.getDeduct_money());
        ((TextView) convertView.findViewById(R.id.txt_count)).setText("" + bean.getCapacity_count());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText("" + bean.getEffect_date());
        return convertView;
    }
}
