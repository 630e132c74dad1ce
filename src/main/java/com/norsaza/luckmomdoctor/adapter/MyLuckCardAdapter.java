/*
 * Binds lucky-card records to list rows showing a card title, amount, status and a date line. The
 * title joins a name from StringUtils.showUserPhone with a service label for consult type 2 or 3.
 * The amount comes from the week price or from deduct_money, depending on the deduct type. The
 * background, status text and date line are chosen by checking expired first, then used, then
 * neither.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class MyLuckCardAdapter extends BaseAdapter {

    /**
     * Card records held by reference; all adapter methods read it directly, so it must not be
     * null.
     */
    private List<LuckyCardBean> mList;
    Context                         mContext;

    public MyLuckCardAdapter(Context aContext, List<LuckyCardBean> aList) {
        mList = aList;
        mContext = aContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int location) {
        return mList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are inflated on each call instead of reusing convertView.
        ViewHolder holder = new ViewHolder();

        convertView =
                LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_my_luckcard, null);

        holder.mTxtCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
        holder.mTxtCardPrice = (TextView) convertView.findViewById(R.id.tv_card_price);
        holder.mTxtExpiryTime = (TextView) convertView.findViewById(R.id.tv_expirytime);
        holder.mLayEffectBg = (RelativeLayout) convertView.findViewById(R.id.relative_effect_bg);
        holder.mTxtStatus = (TextView) convertView.findViewById(R.id.tv_status);

        convertView.setTag(holder);

        // Out-of-range positions return the inflated row unfilled.
        if (mList.size() > position) {
            LuckyCardBean luckycardBean = mList.get(position);

            if (luckycardBean != null) {
                // 咨询类型 2:名医服务 3:看病服务
                if (luckycardBean.getConsult_type() == 2) {
                    // showUserPhone gets null as its first argument, along with the record's user
                    // name and phone. Its result, two spaces and the ly_doctor_service label form
                    // the title.
                    holder.mTxtCardName.setText(StringUtils.showUserPhone(null,
                            luckycardBean.getUser_name(),
                            luckycardBean.getUser_phone())
                                    + "  "
                            + mContext.getString(R.string.ly_doctor_service));
                    // 计算方式 1:周价格 其他:固定金额
                    if (luckycardBean.getDeduct_type() == 1) {
                        // Both branches pass through Double.valueOf and moneyFromDouble, so only
                        // the chosen source differs.
                        holder.mTxtCardPrice.setText(StringUtils.moneyFromDouble(Double.valueOf(luckycardBean
                                .getWeek_price())));
                    }
                    else {
                        holder.mTxtCardPrice.setText(StringUtils.moneyFromDouble(Double.valueOf(luckycardBean
                                .getDeduct_money())));
                    }
                }
                else if (luckycardBean.getConsult_type() == 3) {
                    // A consult type other than 2 or 3 leaves the title and amount as inflated,
                    // while the status block below is still filled.
                    holder.mTxtCardName.setText(StringUtils.showUserPhone(null,
                            luckycardBean.getUser_name(),
                            luckycardBean.getUser_phone())
                            + "  " + mContext.getString(R.string.ly_look_service));
                    if (luckycardBean.getDeduct_type() == 1) {
                        // Deduct type 1 here scales the week price by 40.0 before formatting, so
                        // 25 becomes 1000.0.
                        holder.mTxtCardPrice.setText(StringUtils
                                .moneyFromDouble(Double.valueOf(luckycardBean.getWeek_price() * 40.0)));
                    }
                    else {
                        holder.mTxtCardPrice.setText(StringUtils
                                .moneyFromDouble(Double.valueOf(luckycardBean.getDeduct_money())));
                    }
                }

                // Expiry is checked before use, so a card flagged as both expired and used shows
                // as expired. This is the only branch whose date line shows the raw expiry date,
                // after ly_valid_util.
                if (luckycardBean.getExpired() == 1) {
                    holder.mLayEffectBg.setBackgroundResource(R.drawable.lucycard_black);
                    holder.mTxtStatus.setText(mContext.getString(R.string.ly_already_expired));
                    holder.mTxtExpiryTime.setText(mContext.getString(R.string.ly_valid_util)
                            + luckycardBean.getExpired_date());
                }
                else if (luckycardBean.getUsed() == 1) {
                    holder.mLayEffectBg.setBackgroundResource(R.drawable.lucycard_black);
                    holder.mTxtStatus.setText(mContext.getString(R.string.ly_already_used));
                    // Used and unused cards show ly_send_date followed by the result of
                    // StringUtils.minusDay applied to the expiry date with -30.
                    holder.mTxtExpiryTime.setText(mContext.getString(R.string.ly_send_date)
                            + StringUtils.minusDay(luckycardBean.getExpired_date(), -30));
                }
                else {
                    holder.mLayEffectBg.setBackgroundResource(R.drawable.luckycard);
                    holder.mTxtStatus.setText(mContext.getString(R.string.ly_no_used));
                    holder.mTxtExpiryTime.setText(mContext.getString(R.string.ly_send_date)
                            + StringUtils.minusDay(luckycardBean.getExpired_date(), -30));
                }
            }
        }
        return convertView;
    }

    /**
     * Row view holder, stored as the tag only.
     */
    private class ViewHolder {

        TextView         mTxtCardName;
        TextView         mTxtCardPrice;
        TextView         mTxtExpiryTime;
        RelativeLayout   mLayEffectBg;
        TextView         mTxtStatus;
    }

}
