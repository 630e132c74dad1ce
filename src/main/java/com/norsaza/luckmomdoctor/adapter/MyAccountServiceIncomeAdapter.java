/*
 * Binds service-purchase income records to list rows showing the buyer's avatar, display name,
 * price, term and expiry. getView chooses the avatar source by user type and the name from the
 * first non-empty of back name, user name and phone. It fills the price and term texts by consult
 * type 1, 2 or 3, and a coupon flag and a price type further decide the amount shown. Avatars come
 * from the application singleton's bitmap loader, which gets the target view, a URL built from the
 * user id and a fallback drawable.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.MyAccountServiceIncomeBean;
import com.norsaza.luckmomdoctor.widget.RoundCornerImageView;

import java.util.List;

public class MyAccountServiceIncomeAdapter extends BaseAdapter {

    /**
     * Records held by reference and read directly by every adapter method, so the list must not be
     * null.
     */
    private List<MyAccountServiceIncomeBean> mList;
    /**
     * The application object, used for inflating rows and looking up strings.
     */
    LMApplication                            mContext;

    public MyAccountServiceIncomeAdapter(LMApplication aContext,
            List<MyAccountServiceIncomeBean> aList) {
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
        // Each call inflates a fresh row and holder, so any recycled convertView is discarded.
        ViewHolder holder = new ViewHolder();

        convertView =
                LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_myaccount_service_income, null);

        holder.mTxtUserName = (TextView) convertView.findViewById(R.id.txt_name);
        holder.mTxtWeekPrice = (TextView) convertView.findViewById(R.id.txt_price);
        holder.mTxtConsultType = (TextView) convertView.findViewById(R.id.txt_service_type);
        holder.mTxtBuyWeeks = (TextView) convertView.findViewById(R.id.txt_weeknum);
        holder.mTxtCustomPrice = (TextView) convertView.findViewById(R.id.txt_ds_custom_price);
        holder.mTxtExpiredTime = (TextView) convertView.findViewById(R.id.txt_expired_time);
        holder.mImgViewHead = (RoundCornerImageView) convertView
                .findViewById(R.id.service_income_iv_headface);

        convertView.setTag(holder);

        // A position past the list end yields the bare inflated row.
        if (mList.size() > position) {
            MyAccountServiceIncomeBean bean = mList.get(position);

            if (bean != null) {
                // User type 1 loads the doctor header image with the pregnantwoman placeholder.
                // Every other type loads the user header image with default_doctor_face.
                if (bean.getUser_type() == 1) {
                    final Bitmap bitmapDoctor =
                            LMApplication
                                    .getInstance()
                                    .mBitmapLoader
                                    .loadImage(holder.mImgViewHead,
                                            "http://app.example/sjtdfile/getdocheaderimg/doctor_id/"
                                                    + bean.getUser_id(),
                                            R.drawable.pregnantwoman);

                    // Only a non-null bitmap is applied here; on null this code leaves the view
                    // alone.
                    if (bitmapDoctor != null) {
                        holder.mImgViewHead.setImageBitmap(bitmapDoctor);
                    }

                }
                else {
                    Bitmap bitmapdocros =
                            LMApplication
                                    .getInstance()
                                    .mBitmapLoader
                                    .loadImage(
                                            holder.mImgViewHead,
                                            "http://app.example/sjtdfile/getuserheaderimg/user_id/" + bean.getUser_id(),
                                            R.drawable.default_doctor_face);

                    if (bitmapdocros != null) {
                        holder.mImgViewHead.setImageBitmap(bitmapdocros);
                    }
                }

                // The name falls back from back name to user name to phone. When all three are
                // null or empty, the name view keeps the inflated layout's text.
                if (bean.getBackname() != null && !"".equals(bean.getBackname())) {
                    holder.mTxtUserName.setText(bean.getBackname());
                }
                else if (bean.getUser_name() != null && !"".equals(bean.getUser_name())) {
                    holder.mTxtUserName.setText(bean.getUser_name());
                }
                else if (bean.getUser_phone() != null && !"".equals(bean.getUser_phone())) {
                    holder.mTxtUserName.setText(bean.getUser_phone());
                }

                // 快速回复
                if (bean.getConsult_type() == 1) {
                    // Consult type 1 puts ds_custom_price, cast to int, in both price fields (29.9
                    // shows as 29), shows the ly_fast label as the term, and hides the
                    // consult-type text.
                    holder.mTxtWeekPrice.setText(
                            mContext.getString(R.string.ly_rmb_symbol)
                                    + String.valueOf((int) bean.getDs_custom_price()));
                    holder.mTxtCustomPrice.setText(
                            mContext.getString(R.string.ly_rmb_symbol)
                                    + String.valueOf((int) bean.getDs_custom_price()));
                    holder.mTxtBuyWeeks.setText(mContext.getString(R.string.ly_fast));
                    holder.mTxtConsultType.setVisibility(View.GONE);
                }
                // 名医服务
                else if (bean.getConsult_type() == 2) {
                    // Consult type 2 always shows the ly_doctor_service label as the term and
                    // hides the consult-type text.
                    holder.mTxtBuyWeeks.setText(mContext.getString(R.string.ly_doctor_service));
                    holder.mTxtConsultType.setVisibility(View.GONE);

                    // With a coupon (use_coupon 1), the lucky-card label replaces the week price
                    // and the total shows the symbol followed by "0".
                    if (bean.getUse_coupon() == 1) {
                        holder.mTxtWeekPrice.setText(mContext.getString(R.string.ly_use_lucky_card));
                        holder.mTxtCustomPrice.setText(mContext.getString(R.string.ly_rmb_symbol)
                                + "0");
                        holder.mTxtConsultType.setVisibility(View.GONE);
                    }
                    else {
                        // Without a coupon, the week price is shown as a bare int with no currency
                        // symbol.
                        holder.mTxtWeekPrice.setText(String.valueOf((int) bean.getWeek_price()));

                        // Price type 1 multiplies before truncating: 12.5 × 3 weeks = 37.5, shown
                        // as 37. Any other price type shows ds_custom_price instead.
                        if (bean.getPrice_type() == 1) {
                            holder.mTxtCustomPrice.setText(mContext
                                    .getString(R.string.ly_rmb_symbol)
                                    + String.valueOf((int) (bean.getWeek_price() * bean
                                            .getBuy_weeks())));
                        }
                        else {
                            holder.mTxtCustomPrice.setText(mContext
                                    .getString(R.string.ly_rmb_symbol)
                                    + String.valueOf((int) bean.getDs_custom_price()));
                        }
                    }

                }
                // 看病服务，按周计
                else if (bean.getConsult_type() == 3) {
                    // Consult type 3 shows the ly_look_service label and buy_weeks followed by the
                    // ly_week string. A record whose type is not 1, 2 or 3 leaves the price and
                    // term views as inflated.
                    holder.mTxtConsultType.setText(mContext.getString(R.string.ly_look_service));
                    holder.mTxtBuyWeeks.setText(String.valueOf(bean.getBuy_weeks())
                            + mContext.getString(R.string.ly_week));
                    // 使用幸运卡
                    if (bean.getUse_coupon() == 1) {
                        holder.mTxtWeekPrice.setText(mContext.getString(R.string.ly_use_lucky_card));
                        holder.mTxtCustomPrice.setText(mContext.getString(R.string.ly_rmb_symbol)
                                + "0");
                        holder.mTxtBuyWeeks.setText(String.valueOf(bean.getBuy_weeks())
                                + mContext.getString(R.string.ly_week));
                    }
                    // 未使用幸运卡
                    else {
                        // Reads as the symbol, the int week price, then the setService_week
                        // string.
                        holder.mTxtWeekPrice.setText(mContext
                                .getString(R.string.ly_rmb_symbol)
                                + (int) bean.getWeek_price()
                                + mContext.getString(R.string.setService_week));

                        if (bean.getPrice_type() == 1) {
                            // Truncated after multiplying, so 12.5 × 3 = 37.5 becomes 37.
                            int totalPrice = (int) (bean.getWeek_price() * bean.getBuy_weeks());
                            holder.mTxtCustomPrice.setText(mContext
                                    .getString(R.string.ly_rmb_symbol)
                                    + String.valueOf(totalPrice));
                        }
                        else {
                            holder.mTxtCustomPrice.setText(mContext
                                    .getString(R.string.ly_rmb_symbol)
                                    + String.valueOf((int) bean.getDs_custom_price()));
                        }
                    }
                }

                // Shown for every record regardless of consult type: the raw expired_time,
                // followed by the ly_before_finish string.
                holder.mTxtExpiredTime
                        .setText(bean.getExpired_time() + mContext.getString(R.string.ly_before_finish));

                // A second avatar request always runs with the user header URL and the default
                // face. For user type 1 the view is therefore the target of two requests, and
                // which image stays depends on the loader.
                final Bitmap bitmap =
                        LMApplication
                                .getInstance()
                                .mBitmapLoader
                                .loadImage(holder.mImgViewHead,
                                        "http://app.example/sjtdfile/getuserheaderimg/user_id/" + bean.getUser_id(),
                                        R.drawable.default_doctor_face);
                if (bitmap != null) {
                    holder.mImgViewHead.setImageBitmap(bitmap);
                }
            }
        }
        return convertView;
    }

    /**
     * Row view holder, set as the tag but never read back since rows are not recycled.
     */
    private class ViewHolder {

        TextView             mTxtUserName;
        TextView             mTxtBuyWeeks;
        TextView             mTxtWeekPrice;
        TextView             mTxtConsultType;
        TextView             mTxtCustomPrice;
        TextView             mTxtExpiredTime;
        RoundCornerImageView mImgViewHead;
    }

}
