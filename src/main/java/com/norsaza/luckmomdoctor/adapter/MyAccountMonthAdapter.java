/*
 * Binds a list of monthly account flow records to list rows, one row per record, showing its date,
 * description, signed amount and running balance. getView colours and signs the amount by its
 * parsed value, falls back to the flow type when that value is zero, and puts any comment in
 * parentheses before the amount. Tapping a row starts MyAccountOrderDetailsActivity with the
 * record attached as a serializable extra.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.MyAccountOrderDetailsActivity;
import com.norsaza.luckmomdoctor.bean.MyAccountlMonthDataBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class MyAccountMonthAdapter extends BaseAdapter {

    /**
     * Backing records, held by reference; getCount, getItem and getView all read it directly, so
     * it must not be null.
     */
    private List<MyAccountlMonthDataBean>   mListMonth;
    /**
     * Used to inflate rows, resolve strings and colours, and start the details activity from the
     * row click.
     */
    private Context                         mContext;

    public MyAccountMonthAdapter(Context aContext, List<MyAccountlMonthDataBean> aMonthList) {
        mContext = aContext;
        mListMonth = aMonthList;
    }

    @Override
    public int getCount() {
        return mListMonth.size();
    }

    @Override
    public Object getItem(int location) {
        return mListMonth.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its slot and not the record in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a newly inflated row are made on every call, so the convertView passed
        // in is replaced rather than recycled.
        ViewHolder holder = new ViewHolder();

        convertView =
                LayoutInflater.from(mContext).inflate(R.layout.adapter_myaccount_monthdetail,
                        null);

        holder.mTxtCanGetMoney = (TextView) convertView.findViewById(R.id.txt_can_get_money);
        holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_date);
        holder.mTxtServiceMoney = (TextView) convertView.findViewById(R.id.txt_service_money);
        holder.mTxtServiceName = (TextView) convertView.findViewById(R.id.txt_service_name);
        holder.mLayMonth = (RelativeLayout) convertView.findViewById(R.id.relative_month_detail);

        convertView.setTag(holder);

        // Guards against a position past the list end: such a row is returned with only the
        // layout's own contents.
        if (mListMonth.size() > position) {
            final MyAccountlMonthDataBean monthDataBean = mListMonth.get(position);
            if (monthDataBean != null) {

                // The amount is parsed below with Float.valueOf, which throws NullPointerException
                // for a null string and NumberFormatException for non-numeric text.
                holder.mTxtDate.setText(monthDataBean.getCreate_date());

                // flow_free_money 非 0.0 时按正负显示
                if (0.0f < Float.valueOf(monthDataBean.getFlow_free_money())) {
                    // Positive amount: with amount "12.5" and comment "refund", the blue text is
                    // "(refund)", then the ly_rmb_symbol string, then moneyFromStr("12.5").
                    holder.mTxtServiceMoney.setTextColor(mContext.getResources().getColor(
                            R.color.pear_blue));
                    if (!StringUtils.isEmpty(monthDataBean.getComment())) {
                        holder.mTxtServiceMoney.setText("("
                                + monthDataBean.getComment() + ")"
                                + mContext.getString(R.string.ly_rmb_symbol)
                                + StringUtils.moneyFromStr(monthDataBean.getFlow_free_money()));
                    }
                    else {
                        holder.mTxtServiceMoney.setText(
                                mContext.getString(R.string.ly_rmb_symbol)
                                        + StringUtils.moneyFromStr(monthDataBean
                                                .getFlow_free_money()));
                    }
                }
                else if (0.0f > Float.valueOf(monthDataBean.getFlow_free_money())) {
                    // Negative amount: the sign is dropped with Math.abs and written back as a
                    // literal minus. So "-3.2" shows as "-", then the symbol, then
                    // moneyFromStr("3.2"), in pink.
                    holder.mTxtServiceMoney.setTextColor(mContext.getResources().getColor(
                            R.color.pink));
                    if (!StringUtils.isEmpty(monthDataBean.getComment())) {
                        holder.mTxtServiceMoney.setText("("
                                + monthDataBean.getComment() + ")-"
                                + mContext.getString(R.string.ly_rmb_symbol)
                                + StringUtils.moneyFromStr(String.valueOf(Math.abs(Float.valueOf(monthDataBean.getFlow_free_money())))));
                    }
                    else {
                        holder.mTxtServiceMoney.setText(
                                "-"
                                        + mContext.getString(R.string.ly_rmb_symbol)
                                        + StringUtils.moneyFromStr(String.valueOf(Math.abs(Float.valueOf(monthDataBean.getFlow_free_money())))));
                    }
                }
                // flow_free_money 为 0.0 时按 flow_type 显示
                else {
                    // 收入
                    if (1 == monthDataBean.getFlow_type()) {
                        // Zero amount: flow type 1 takes the blue, unsigned form; every other flow
                        // type takes the pink form with a leading minus. In both forms the zero
                        // string itself is what gets formatted.
                        holder.mTxtServiceMoney.setTextColor(mContext.getResources().getColor(
                                R.color.pear_blue));
                        if (!StringUtils.isEmpty(monthDataBean.getComment())) {
                            holder.mTxtServiceMoney.setText("("
                                    + monthDataBean.getComment() + ")"
                                    + mContext.getString(R.string.ly_rmb_symbol)
                                    + StringUtils.moneyFromStr(monthDataBean.getFlow_free_money()));
                        }
                        else {
                            holder.mTxtServiceMoney.setText(mContext
                                    .getString(R.string.ly_rmb_symbol)
                                    + StringUtils.moneyFromStr(monthDataBean.getFlow_free_money()));
                        }

                    }
                    // 支出
                    else {
                        holder.mTxtServiceMoney.setTextColor(mContext.getResources().getColor(
                                R.color.pink));
                        if (!StringUtils.isEmpty(monthDataBean.getComment())) {
                            holder.mTxtServiceMoney.setText("("
                                    + monthDataBean.getComment() + ")-"
                                    + mContext.getString(R.string.ly_rmb_symbol)
                                    + StringUtils.moneyFromStr(monthDataBean.getFlow_free_money()));
                        }
                        else {
                            holder.mTxtServiceMoney.setText("-"
                                    + mContext.getString(R.string.ly_rmb_symbol)
                                    + StringUtils.moneyFromStr(monthDataBean.getFlow_free_money()));
                        }
                    }
                }

                // The balance line always uses final_free_money, whichever amount branch ran
                // above.
                holder.mTxtServiceName.setText(monthDataBean.getDesc());
                holder.mTxtCanGetMoney.setText(
                        mContext.getString(R.string.ly_banlance)
                                + StringUtils.moneyFromStr(monthDataBean.getFinal_free_money()));

                // The click target is the row's RelativeLayout. The listener captures this
                // position's record, so each row opens its own entry.
                holder.mLayMonth.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent lIntent =
                                new Intent(mContext, MyAccountOrderDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The record must be Serializable for putSerializable, and the receiving
                        // screen has to read it under the same key, "bean".
                        bundle.putSerializable("bean", monthDataBean);
                        lIntent.putExtras(bundle);
                        mContext.startActivity(lIntent);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views. It is set as the row tag but never read back, because rows are not
     * reused.
     */
    private class ViewHolder {

        TextView         mTxtDate;
        TextView         mTxtServiceName;
        TextView         mTxtServiceMoney;
        TextView         mTxtCanGetMoney;
        RelativeLayout   mLayMonth;
    }

}
