/*
 * Lists doctors as rows showing name, hospital, hospital rank, department, job title, introduction
 * and an avatar loaded by doctor id. Each call inflates a new row and fills it from the DoctorBean
 * at that position.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class ConsultLookDoctorAdapter extends BaseAdapter {
    // 数据集合
    private List<DoctorBean> mList;
    //上下文
    Context mContext;

    public ConsultLookDoctorAdapter(Context context, List<DoctorBean> listDoctor) {
        this.mList = listDoctor;
        this.mContext = context;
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
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_consult_lookdoctor, null);
        holder.mImgViewHeadface = (ImageView) view.findViewById(R.id.img_photo);
        holder.mTxtName = (TextView) view.findViewById(R.id.txt_name);
        holder.mTxtHostpital = (TextView) view.findViewById(R.id.txt_hostpital);
        // The introduction text is shown in the txt_disease view.
        holder.mTxtIntroduce = (TextView) view.findViewById(R.id.txt_disease);
        holder.mTxtHosgrade = (TextView) view.findViewById(R.id.txt_hosgrade);
        holder.mTxtJob = (TextView) view.findViewById(R.id.txt_job);
        holder.mTxtDepart = (TextView) view.findViewById(R.id.txt_depart);
        view.setTag(holder);
        // 加载Item内容
        if (mList.size() > position) {
            DoctorBean lBean = mList.get(position);
            if (lBean != null) {
                holder.mTxtName.setText(lBean.getReal_name());
                holder.mTxtHostpital.setText(lBean.getHospital());
                // An empty rank name hides its view with INVISIBLE, so the view keeps its space
                // and the row layout does not shift.
                if (!StringUtils.isEmpty(lBean.getHospital_rank_name())) {
                    holder.mTxtHosgrade.setText(lBean.getHospital_rank_name());
                } else {
                    holder.mTxtHosgrade.setVisibility(View.INVISIBLE);
                }
                holder.mTxtDepart.setText(lBean.getDepart());
                holder.mTxtJob.setText(lBean.getDoc_rank_name());
                holder.mTxtIntroduce.setText(lBean.getIntroduce());
                // The bitmap loader receives the view and a placeholder drawable. A non-null
                // return is set immediately; otherwise no bitmap is set here.
                Bitmap bitmap;
                bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getDoctor_id(), R.drawable.pregnantwoman);
                if (bitmap != null) {
                    holder.mImgViewHeadface.setImageBitmap(bitmap);
                }
            }
        }

        return view;
    }

    private class ViewHolder {
        ImageView mImgViewHeadface;
        TextView mTxtName;
        TextView mTxtHostpital;
        TextView mTxtIntroduce;
        TextView mTxtHosgrade;
        TextView mTxtJob;
        TextView mTxtDepart;
    }
}
