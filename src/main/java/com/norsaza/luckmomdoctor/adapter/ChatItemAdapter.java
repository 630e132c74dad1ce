/*
 * Builds each chat-list row from a UserChatBean. The row shows an indicator from locally stored
 * look records, a tinted background for starred items, and an avatar plus a badge chosen by actor,
 * user type and consult type. It also shows the display name, a consult line and, for status 4, a
 * preview of the latest stored message. Every call inflates a fresh row. The avatar comes from
 * ImageUtils or from the application's bitmap loader, depending on the branch.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ChartHisBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.MessageManager;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.List;

public class ChatItemAdapter extends BaseAdapter {
    // 数据集合
    private List<UserChatBean> mList;
    //上下文
    Context mContext;

    public ChatItemAdapter(Context context, List<UserChatBean> listUserChat) {
        this.mList = listUserChat;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; it is dereferenced without a check.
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_item, null);
        holder.mLayChatItem = (ViewGroup) view.findViewById(R.id.chat_item_layout);
        holder.mImgViewHeadface = (ImageView) view.findViewById(R.id.iv_headface);
        holder.mTxtContent = (TextView) view.findViewById(R.id.txt_content);
        holder.mTxtPhone = (TextView) view.findViewById(R.id.txt_phone);
        holder.mTxtQuestion = (TextView) view.findViewById(R.id.txt_question);
        holder.mTxtCrcle = (ImageView) view.findViewById(R.id.iv_circle);
        holder.mImgViewDoctor = (ImageView) view.findViewById(R.id.iv_isdoctor);
        view.setTag(holder);
        // 加载Item内容
        if (mList.size() > position) {
            final UserChatBean lBean = mList.get(position);
            if (lBean != null) {
                // The indicator shows when UserSqlManager finds a record for this apply id under
                // type 1 or type 10, and is hidden otherwise.
                if (UserSqlManager.getInstance().findLook(1, lBean.getApply_id()) || UserSqlManager.getInstance().findLook(10, lBean.getApply_id())) {
                    holder.mTxtCrcle.setVisibility(View.VISIBLE);
                } else {
                    holder.mTxtCrcle.setVisibility(View.GONE);

                }

                // A positive doctor star value gives a grey-blue background; everything else gets
                // white. Both branches set a colour explicitly.
                if (lBean.getDoc_star() > 0) {
                    holder.mLayChatItem.setBackgroundColor(Color.rgb(242, 245, 247));
                } else {
                    holder.mLayChatItem.setBackgroundColor(Color.rgb(255, 255, 255));
                }


                // Actor 1 loads a doctor avatar keyed by user id and shows the doctor badge. Actor
                // 2 branches on user type. Any other actor keeps the avatar and badge as inflated.
                if (lBean.getActor() == 1) {
                    ImageUtils.displyPregImg("http://app.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getUser_id(), holder.mImgViewHeadface);
                    holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                    holder.mImgViewDoctor.setBackgroundResource(R.drawable.doctor_icon);
                } else if (lBean.getActor() == 2) {

                    if (lBean.getUser_type() == 1) {
                        String strHeadImgUrl;
                        // A non-zero backimg is treated as a file id and takes precedence over the
                        // user's own header image.
                        if (lBean.getBackimg() != 0) {
                            strHeadImgUrl = "http://app.example/Sjtdfile/getFileSteamById?file_id=" + lBean.getBackimg();
                        } else {
                            strHeadImgUrl = "http://app.example/sjtdfile/getuserheaderimg/user_id/" + lBean.getUser_id();
                        }

                        // Consult type is parsed from a string. 1 hides the badge, 2 and 3 show
                        // their service icons, and any other value leaves the badge as inflated.
                        ImageUtils.displyPregImg(strHeadImgUrl, holder.mImgViewHeadface);
                        // 按咨询类型显示不同icon
                        switch (Integer.valueOf(lBean.getConsult_type())) {
                            case 1:
                                //图文
                                holder.mImgViewDoctor.setVisibility(View.GONE);
                                break;
                            case 2:
                                //私人
                                holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                                holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_siren_little);
                                break;
                            case 3:
                                //全程
                                holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                                holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_quancheng_little);
                                break;
                        }
                    } else {
                        // Other user types get a doctor avatar through the bitmap loader, applied
                        // at once when it returns a bitmap, and the doctor badge.
                        Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(holder.mImgViewHeadface, "http://app.example/sjtdfile/getdocheaderimg/doctor_id/" + lBean.getUser_id(), R.drawable.chat_default_left);
                        if (bitmap != null) {
                            holder.mImgViewHeadface.setImageBitmap(bitmap);
                        }
                        holder.mImgViewDoctor.setVisibility(View.VISIBLE);
                        holder.mImgViewDoctor.setBackgroundResource(R.drawable.doctor_icon);
                    }
                }
                // The display name comes from StringUtils.showUserPhone using the back name, user
                // name and phone.
                String strUserName = StringUtils.showUserPhone(lBean.getBackname(), lBean.getUser_name(), lBean.getUser_phone());
                holder.mTxtPhone.setText(strUserName);
                // Sets the question line. Type 1 shows the consult content; types 2 and 3 show a
                // fixed service string and set their badge image again. Badge visibility is only
                // decided above.
                switch (Integer.valueOf(lBean.getConsult_type())) {
                    case 1:
                        //图文:显示咨询内容
                        holder.mTxtQuestion.setText(lBean.getContent());
                        break;
                    case 2:
                        //私人
                        holder.mTxtQuestion.setText(R.string.ly_doctor_service);
                        holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_siren_little);
                        break;
                    case 3:
                        //全程
                        holder.mTxtQuestion.setText(R.string.ly_look_service);
                        holder.mImgViewDoctor.setBackgroundResource(R.drawable.chat_quancheng_little);
                        break;
                    default:
                        break;
                }

                // Only status 4 shows a preview of the latest message from MessageManager. Picture
                // and voice messages are replaced by their label strings instead of raw marker
                // text. A missing message clears the line, and other statuses leave it as
                // inflated.
                switch (lBean.getStatus()) {
                    case 4:
                        // 显示最近一条聊天记录
                        ChartHisBean hisBean = MessageManager.getInstance(mContext).getRecentMsgToThread(lBean.getApply_id());
                        if (hisBean == null) {
                            holder.mTxtContent.setText("");
                        } else {
                            if (hisBean.getContent().contains("<picture_YY>")) {
                                holder.mTxtContent.setText(R.string.ly_picture);
                            } else if (hisBean.getContent().contains("<voice_YY>")) {
                                holder.mTxtContent.setText(R.string.ly_voice);
                            } else {
                                holder.mTxtContent.setText(hisBean.getContent());
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        return view;
    }

    private class ViewHolder {
        ViewGroup mLayChatItem;
        ImageView mImgViewHeadface;
        TextView mTxtContent;
        TextView mTxtPhone;
        TextView mTxtQuestion;
        ImageView mTxtCrcle;
        ImageView mImgViewDoctor;
    }
}
