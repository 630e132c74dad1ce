/*
 * Binds reply beans to rows that show the reply text, an evaluation line, a masked phone number
 * and a head image. Two constructor flags steer the whole adapter. isDetail caps the row count at
 * two. isThanks makes the evaluation line show a gift description coloured by gift type instead of
 * a satisfaction label derived from the score. Users of type 1 show their own phone and head
 * image; every other type shows the doctor's.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.annotation.SuppressLint;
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
import com.norsaza.luckmomdoctor.bean.UserReplyBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class UserReplyAdapter extends BaseAdapter {
    private List<UserReplyBean> mListUserReplyBean;
    private Context mContext;
    private boolean isThanks,isDetail;

    public UserReplyAdapter(Context aContext, List<UserReplyBean> aList,boolean isThanks,boolean isDetail){
        this.mListUserReplyBean = aList;
        this.mContext = aContext;
        this.isThanks = isThanks;
        this.isDetail = isDetail;
    }
    @Override
    public int getCount() {
        // Example: with isDetail true, a list of 5 gives 2 rows and a list of 1 gives 1; with
        // isDetail false all 5 rows show.
        int count = 0;
        if(isDetail){
            if(this.mListUserReplyBean.size()<2){
                count = this.mListUserReplyBean.size();
            }else{
                count = 2;
            }
        }else{
            count = this.mListUserReplyBean.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        return this.mListUserReplyBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so any colour or text
        // not set below keeps the layout's value.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_doctor_reply, null);
        holder.mImgViewHeadface = (ImageView)view.findViewById(R.id.iv_evaluate_headface);
        holder.mTxtContent = (TextView)view.findViewById(R.id.txt_content);
        holder.mTxtEvalue = (TextView)view.findViewById(R.id.txt_evalue);
        holder.mTxtPhone = (TextView)view.findViewById(R.id.txt_phone);
        view.setTag(holder);

        if(this.mListUserReplyBean.size()>position){
            UserReplyBean lBean = this.mListUserReplyBean.get(position);
            if(lBean!=null){
                holder.mTxtContent.setText(lBean.getContent());
                if(isThanks){
                    holder.mTxtEvalue.setText(lBean.getDesc());
                    // Gift types 1, 2 and 3 map to pink, light blue and light orange; any other
                    // type keeps the inflated text colour.
                    if(lBean.getGift_type()==1){
                        holder.mTxtEvalue.setTextColor(this.mContext.getResources().getColor(R.color.pink));
                    }else if(lBean.getGift_type()==2){
                        holder.mTxtEvalue.setTextColor(this.mContext.getResources().getColor(R.color.lightblue));
                    }else if(lBean.getGift_type()==3){
                        holder.mTxtEvalue.setTextColor(this.mContext.getResources().getColor(R.color.lightorange));
                    }
                }else{
                    holder.mTxtEvalue.setTextColor(this.mContext.getResources().getColor(R.color.pink));
                    // Scores 1–2, 3 and 4–5 map to three satisfaction labels; a score outside 1 to
                    // 5 leaves the text as inflated, still coloured pink.
                    switch(lBean.getScore()){
                        case 1:
                        case 2:
                            holder.mTxtEvalue.setText(mContext.getString(R.string.ly_no_satisfact));
                            break;
                        case 3:
                            holder.mTxtEvalue.setText(mContext.getString(R.string.ly_satisfact));
                            break;
                        case 4:
                        case 5:
                            holder.mTxtEvalue.setText(mContext.getString(R.string.ly_very_satisfact));
                            break;
                    }
                }

                // Type 1 rows mask the user's phone and load the user head image with the
                // pregnant-woman default. Other types mask the doctor's phone and load the doctor
                // image by doctor id. In both cases only a non-null bitmap returned by loadImage
                // is set directly.
                if(1 == lBean.getUser_type()){
                    holder.mTxtPhone.setText(StringUtils.toStarString(lBean.getUser_phone()));
                    Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app-server.example/sjtdfile/getuserheaderimg/user_id/" + lBean.getUser_id(), R.drawable.pregnantwoman);
                    if(bitmap != null)
                        holder.mImgViewHeadface.setImageBitmap(bitmap);
                }else{
                    holder.mTxtPhone.setText(StringUtils.toStarString(lBean.getDoctor_phone()));
                    //获取图片
                    Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getDoctor_id(), R.drawable.default_doctor_face);
                    if(bitmap != null)
                        holder.mImgViewHeadface.setImageBitmap(bitmap);
                }
            }
        }

        return view;
    }
    private class ViewHolder
    {
        ImageView mImgViewHeadface ;
        TextView mTxtPhone,mTxtContent,mTxtEvalue;
    }
}
