/*
 * Binds each UserChatBean of a list to one chat row, showing a marker circle, a name line, a time
 * line and a head image chosen by the bean's actor and user type. The list, context, activity and
 * type flag are fixed at construction; getView reads the list by position, and the activity
 * supplies the format strings. With type flag 1 the time line shows the expiry time; any other
 * value adds the topic name to the name and shows the add date.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.app.Activity;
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
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class TemporaryTalkItemAdapter extends BaseAdapter {
    private List<UserChatBean> mListUserChatBean;
    private Context mContext;
    private Activity mActivity;
    private int typeFlag;

    public TemporaryTalkItemAdapter(Context aContext, List<UserChatBean> aList, Activity aActivity, int type){
        this.mListUserChatBean = aList;
        this.mContext = aContext;
        this.mActivity = aActivity;
        this.typeFlag = type;
    }
    @Override
    public int getCount() {
        return this.mListUserChatBean.size();
    }

    @Override
    public Object getItem(int position) {

        return this.mListUserChatBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView, so every view starts from
        // the layout's defaults; the holder is tagged but not read back in this class.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_temporary_talk_item, null);
        holder.mImgViewHeadface = (ImageView)view.findViewById(R.id.item_apply_headface);
        holder.mTxtPhone = (TextView)view.findViewById(R.id.item_apply_phone);
        holder.mTxtSurplusTime = (TextView)view.findViewById(R.id.item_apply_surplus_time);
        holder.mImgViewCircle = (ImageView)view.findViewById(R.id.item_apply_circle2);
        holder.mImgViewDoctor = (ImageView)view.findViewById(R.id.iv_isdoctor);


        view.setTag(holder);

        // When the position is past the list end or the bean is null, the row is returned as
        // inflated, with no data.
        if(this.mListUserChatBean.size()>position){
            UserChatBean lBean = this.mListUserChatBean.get(position);
            if(lBean!=null){
                //显示未读
                String strRed = String.valueOf(2)+","+3+","+4+","+5+","
                        +6+","+ 7+","+8+","+ 9;
                // The fixed comma-separated list and the user id go to findLook; the circle shows
                // only when that lookup is true and a user is logged in. Integer.valueOf throws
                // NumberFormatException if user_id is not a decimal integer.
                if(UserSqlManager.getInstance().findLook(strRed,Integer.valueOf(lBean.getUser_id())) && LMApplication.getInstance().isLogin())
                    holder.mImgViewCircle.setVisibility(View.VISIBLE);
                else
                    holder.mImgViewCircle.setVisibility(View.GONE);

                // This is parsed in both branches though only type 1 uses it, so expired_time must
                // always hold a decimal number or parseLong throws.
                long surplus_time = Long.parseLong(lBean.getExpired_time());

                String strName,strSurplusTime;
                if(this.typeFlag ==1){
                    strName = StringUtils.showUserPhone(lBean.getBackname(),lBean.getUser_name(),lBean.getUser_phone());
                    String strShowTime = DateUtils.unixTimestampToDate(surplus_time);
                    strSurplusTime = String.format(mActivity.getString(R.string.ly_expired_time),strShowTime);
                }else{
                    // Example: a name part "Ann" with topic "Diet" gives "Ann(" plus the topic
                    // label, ":Diet)".
                    strName = StringUtils.showUserPhone(lBean.getBackname(),lBean.getUser_name(),lBean.getUser_phone())+"("+mActivity.getString(R.string.ly_topic_name)+":"+lBean.getTopic_name()+")";
                    String strShowTime = DateUtils.unixTimestampToyyMMdd(lBean.getAdd_time());
                    strSurplusTime = String.format(mActivity.getString(R.string.ly_add_time),strShowTime);
                }

                holder.mTxtPhone.setText(strName);
                holder.mTxtSurplusTime.setText(strSurplusTime);
                // For actor 1 the circle is shown with the doctor icon, overriding the result set
                // above; actors other than 1 and 2 keep the inflated head image.
                if(lBean.getActor()==1){  //医生
                    ImageUtils.displyPregImg("http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/"+lBean.getUser_id(),holder.mImgViewHeadface);
                    holder.mImgViewCircle.setVisibility(View.VISIBLE);
                    holder.mImgViewCircle.setBackgroundResource(R.drawable.doctor_icon);

                }else if(lBean.getActor()==2){     //患者
                    if(lBean.getUser_type()==1){
                        // A non-zero backimg is used as a file id for the head image; zero falls
                        // back to the user's own head image.
                        if(lBean.getBackimg() != 0){
                            ImageUtils.displyPregImg("http://app-server.example/Sjtdfile/getFileSteamById?file_id=" + lBean.getBackimg(), holder.mImgViewHeadface);
                        }else{
                            ImageUtils.displyPregImg("http://app-server.example/sjtdfile/getuserheaderimg/user_id/" + lBean.getUser_id(), holder.mImgViewHeadface);
                        }
                        // Only consult types 2 and 3 reveal the badge; other values leave it as
                        // the layout defines it. A non-numeric consult_type throws.
                        switch(Integer.valueOf(lBean.getConsult_type())){
                            case 2:  //私人医生
                                holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                                holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_siren_little);
                                break;
                            case 3:  //全程关怀
                                holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                                holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_quancheng_little);
                                break;
                            default:
                                break;
                        }
                    }else{
                        //获取图片
                        Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getUser_id(), R.drawable.chat_default_left);

                        // loadImage is given the view, the doctor head URL and a default drawable;
                        // only a non-null return is applied directly here.
                        if(bitmap != null){
                            //设置图片
                            holder.mImgViewHeadface.setImageBitmap(bitmap);
                        }
                        holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                        holder.mImgViewDoctor.setBackgroundResource(R.drawable.doctor_icon);
                    }
                }
            }
        }

        return view;
    }
    private static class ViewHolder
    {
        ImageView mImgViewHeadface ;
        TextView mTxtPhone;
        TextView mTxtSurplusTime;
        ImageView mImgViewCircle;
        ImageView mImgViewDoctor;
    }
}
