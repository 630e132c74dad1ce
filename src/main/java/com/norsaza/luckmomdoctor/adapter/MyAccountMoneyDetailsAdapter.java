/*
 * Draws one row per month: the create_month text above a nested ListView whose
 * MyAccountMonthAdapter shows that month's entries. Every call inflates a new row and a new nested
 * adapter, so convertView is not reused.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.bean.MyAccountMoneyDeatilsBean;
import com.norsaza.luckmomdoctor.bean.MyAccountlMonthDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金明细: 每月一行, 月份标题下嵌套当月明细(MyAccountMonthAdapter)
 */
public class MyAccountMoneyDetailsAdapter extends SuperAdapter<MyAccountMoneyDeatilsBean> {
    private Context mContext;

    public MyAccountMoneyDetailsAdapter(Context aContext, List<MyAccountMoneyDeatilsBean> aList) {
        super(aContext, aList);
        mContext = aContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_myaccount_moneydetails, null);
        TextView txtMonth = (TextView) convertView.findViewById(R.id.txt_month);
        ListView lvMonth = (ListView) convertView.findViewById(R.id.month_listview);
        MyAccountMoneyDeatilsBean bean = getItem(position);
        txtMonth.setText(bean.getCreate_month());
        List<MyAccountlMonthDataBean> listMonth = bean.getMonth_data_list();
        // A month without month_data_list gets an empty list, so the nested adapter is built over
        // an empty list instead of null.
        if (listMonth == null) {
            listMonth = new ArrayList<MyAccountlMonthDataBean>();
        }
        // Each row gets its own nested adapter over that month's list only.
        lvMonth.setAdapter(new MyAccountMonthAdapter(mContext, listMonth));
        return convertView;
    }
}
