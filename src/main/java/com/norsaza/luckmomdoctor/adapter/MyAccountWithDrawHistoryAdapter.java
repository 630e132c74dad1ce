/*
 * Shows each withdrawal request as an amount and a month, reusing recycled rows.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyAccountWithDrawHistoryBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

/**
 * 提现记录: 申请金额和申请月份
 */
public class MyAccountWithDrawHistoryAdapter extends SuperAdapter<MyAccountWithDrawHistoryBean> {
    private LMApplication mContext;

    /**
     * Needs the application object, as it is used both to inflate rows and to read the currency
     * symbol string.
     */
    public MyAccountWithDrawHistoryAdapter(LMApplication aContext, List<MyAccountWithDrawHistoryBean> aList) {
        super(aContext, aList);
        mContext = aContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled one has both texts overwritten, so no old
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myaccount_withdraw_history, null);
        }
        TextView txtMoney = (TextView) convertView.findViewById(R.id.withdraw_item_apply_money);
        TextView txtTime = (TextView) convertView.findViewById(R.id.withdraw_item_create_time);
        MyAccountWithDrawHistoryBean bean = getItem(position);
        // The amount is the ly_rmb_symbol string followed by apply_money run through
        // Double.valueOf and StringUtils.moneyFromDouble.
        txtMoney.setText(mContext.getString(R.string.ly_rmb_symbol)
                + StringUtils.moneyFromDouble(Double.valueOf(bean.getApply_money())));
        // Shown as received, without formatting.
        txtTime.setText(bean.getApply_month());
        return convertView;
    }
}
