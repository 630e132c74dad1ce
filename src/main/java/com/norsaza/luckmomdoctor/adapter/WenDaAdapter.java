/*
 * Shows question beans as recycled rows with a price-prefixed text, the asker's head image, a
 * relative age, a name, a strip of attached pictures and an answer button. The button reacts to
 * the current login and review status: it opens a check, result or register screen, or calls
 * requestReply. requestReply posts the question id; when its cache callback reports data, it
 * refreshes the owning fragment and hands the parsed chat bean and the row position to the
 * handler. refreshImageViews builds the picture strip, and getTimeFormatText turns a difference in
 * seconds into an "ago" label.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.CheckBaseActivity;
import com.norsaza.luckmomdoctor.activity.CheckResultActivity;
import com.norsaza.luckmomdoctor.activity.ImagePagerActivity;
import com.norsaza.luckmomdoctor.activity.RegisterActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.bean.WenDaBean;
import com.norsaza.luckmomdoctor.fragment.MainWenDaFragment;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WenDaAdapter extends BaseAdapter {
    private List<WenDaBean> mListWenDaBean;
    private Context mContext;
    private DoctorBean mDocbean;
    private MainWenDaFragment mFragmentWenDa;
    /**
     * Receives the outcome of a taken question; requestReply sends to it from the network
     * callback.
     */
    private Handler mHandler;

    public WenDaAdapter(Context aContext, List<WenDaBean> aList,MainWenDaFragment aFragment,Handler aHandler){
        this.mListWenDaBean = aList;
        this.mContext = aContext;
        this.mFragmentWenDa = aFragment;
        this.mHandler = aHandler;
        // Login info is read here and read again on each answer tap, so the button sees the
        // current status.
        mDocbean = LMApplication.getInstance().getLoginInfo();
    }
    @Override
    public int getCount() {
        return this.mListWenDaBean.size();
    }

    @Override
    public Object getItem(int position) {

        return this.mListWenDaBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;
        ViewHolder holder;
        // Rows are recycled through the holder tag, so every field below must be set on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_wenda, null);
            holder.mTxtContent = (TextView)view.findViewById(R.id.tv_content);
            holder.mTxtTime=(TextView)view.findViewById(R.id.tv_time);
            holder.mTxtUserName=(TextView)view.findViewById(R.id.user_name);
            holder.mTxtAnswer=(TextView)view.findViewById(R.id.tv_answer);
            holder.mImgViewHeadface=(ImageView)view.findViewById(R.id.iv_image);
            holder.mLayPicture=(LinearLayout)view.findViewById(R.id.linear_picture);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if(this.mListWenDaBean.size()>position){
            WenDaBean wenDaBean=this.mListWenDaBean.get(position);
            if(wenDaBean!=null){
                // The price is padded with two spaces on each side, and the first space later
                // becomes the money icon. Example: if moneyFromStr returns "9.90", strPrice is 8
                // characters, so the colour and size spans cover characters 0 to 8 and the
                // question text starts at 8.
                String strPrice = "  "+StringUtils.moneyFromStr(String.valueOf(wenDaBean.getPrice()))+"  ";
                holder.mTxtContent.setText(strPrice+wenDaBean.getContent());

                SpannableStringBuilder builder = new SpannableStringBuilder(holder.mTxtContent.getText().toString());
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.pear_orange));
                builder.setSpan(redSpan, 0,  strPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int textSize = 15;
                // The cast binds to scaledDensity before the multiply: at 2.75 it becomes 2,
                // giving a 30-pixel price size.
                builder.setSpan(new AbsoluteSizeSpan((int)mContext.getResources().getDisplayMetrics().scaledDensity * textSize), 0,  strPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int fontSize = 20;
                Drawable drawable=mContext.getResources().getDrawable(R.drawable.money_icon);
                // The same rounding applies here: a density of 3 gives a 60-pixel square for the
                // icon bounds, which must be set before the ImageSpan draws the drawable.
                int fontHeight = (int)mContext.getResources().getDisplayMetrics().scaledDensity * fontSize;
                drawable.setBounds(0, 0, fontHeight, fontHeight);
                //通过ImageSpan构建一个用来替换的样式
                ImageSpan imageSpan=new ImageSpan(drawable);
                //将图片置于0到1的字符位置，也就是图片占了原来空格的位置
                builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.mTxtContent.setText(builder);

                // Type 1 uses the asker's own head image and type 2 a doctor's; any other type
                // passes an empty URL with the pregnant-woman drawable.
                int imageRes = R.drawable.pregnantwoman;
                String strHeadImgUrl = "";
                if(wenDaBean.getUser_type()==1) {
                    imageRes = R.drawable.pregnantwoman;
                    strHeadImgUrl = "http://app-server.example/sjtdfile/getuserheaderimg/user_id/"+wenDaBean.getUser_id();
                }
                //医生
                else if(wenDaBean.getUser_type()==2) {
                    imageRes = R.drawable.default_doctor_face;
                    strHeadImgUrl = "http://app-server.example/sjtdfile/getdocheaderimg/doctor_id/"+wenDaBean.getUser_id();
                }

                // These options cache in memory and on disc and show imageRes while loading and on
                // failure.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .showImageOnFail(imageRes)
                        .showImageOnLoading(imageRes)
                        .build();
                ImageLoader.getInstance().displayImage(strHeadImgUrl, holder.mImgViewHeadface, options);
                // Both values are in seconds: add_time is subtracted from the current Unix time
                // divided by 1000.
                holder.mTxtTime.setText(getTimeFormatText(System.currentTimeMillis()/1000-wenDaBean.getAdd_time()));
                // A null or empty user name falls back to the masked phone.
                holder.mTxtUserName.setText(wenDaBean.getUser_name()==null||"".equals(wenDaBean.getUser_name())?StringUtils.toStarString(wenDaBean.getUser_phone()):wenDaBean.getUser_name());
                // img_file_ids must not be null. Empty pieces are skipped, so "12,,15" gives [12,
                // 15] and "" gives an empty strip; a non-numeric piece throws
                // NumberFormatException.
                String[] imgFileds = wenDaBean.getImg_file_ids().split(",");
                List<Integer> mImgList = new ArrayList<Integer>();
                for(int i=0;i<imgFileds.length;i++){
                    if(!StringUtils.isEmpty(imgFileds[i]))
                        mImgList.add(Integer.valueOf(imgFileds[i]));
                }
                refreshImageViews(mImgList,holder.mLayPicture);
                // These are copied into finals for the listener. A new listener replaces the old
                // one on every bind, so a recycled button acts on this row's question.
                final int question_id=wenDaBean.getQuestion_id();
                final int currentPosition=position;
                holder.mTxtAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Status 0 and status 3 open CheckBaseActivity, status 1 opens
                        // CheckResultActivity, and status 2 takes the question. Null login info or
                        // any other status does nothing, and a user who is not logged in is sent
                        // to RegisterActivity.
                        if(LMApplication.getInstance().isLogin()){
                            mDocbean = LMApplication.getInstance().getLoginInfo();
                            if(mDocbean!=null&&mDocbean.getStatus()==0){
                                Intent checkIntent = new Intent(mContext, CheckBaseActivity.class);
                                mContext.startActivity(checkIntent);
                            }else if(mDocbean!=null&&mDocbean.getStatus()==1){
                                Intent checkIntent = new Intent(mContext, CheckResultActivity.class);
                                mContext.startActivity(checkIntent);
                            }else if(mDocbean!=null&&mDocbean.getStatus()==2){
                                requestReply(question_id,currentPosition);
                            }else if(mDocbean!=null&&mDocbean.getStatus()==3){
                                Intent checkIntent = new Intent(mContext, CheckBaseActivity.class);
                                mContext.startActivity(checkIntent);
                            }
                        }else{
                            Intent registerIntent = new Intent(mContext, RegisterActivity.class);
                            mContext.startActivity(registerIntent);
                        }
                    }
                });

            }
        }
        return view;
    }
    public void refreshImageViews(List<Integer> mImgList, LinearLayout layPicture){
        // Clearing first matters because getView reuses rows; without it the pictures of an
        // earlier question would stay.
        layPicture.removeAllViews();
        //初始化图片显示
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        for(int i=0;i<mImgList.size();i++){
            final int currentPositon = i;
            View lView = inflater.inflate(R.layout.layout_picture, null);
            ImageView l_iv_picture = (ImageView)lView.findViewById(R.id.iv_picture);
            Button btn_delete_picture = (Button)lView.findViewById(R.id.btn_delete_picture);
            // The shared picture layout carries a delete button; this strip only displays images,
            // so the button is hidden.
            btn_delete_picture.setVisibility(View.GONE);
            lView.setTag(i);
            l_iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.displyPregImg("http://app-server.example/Sjtdfile/getFileSteamById?file_id="+String.valueOf(mImgList.get(currentPositon)), l_iv_picture);
            l_iv_picture.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent lIntent = new Intent(mContext,ImagePagerActivity.class);
                    Bundle lBundle = new Bundle();
                    // The cast needs the list to be Serializable, which the ArrayList built in
                    // getView is. The pager gets every id of the question plus the tapped index;
                    // for example, tapping the second of [12, 15] sends index 1.
                    Serializable mUrls = (Serializable) mImgList;

                    lBundle.putSerializable("images_path", mUrls);
                    lBundle.putInt("image_position", currentPositon);
                    lIntent.putExtras(lBundle);
                    mContext.startActivity(lIntent);
                }
            });
            layPicture.addView(lView);
        }


    }
    public void requestReply(int question_id ,final int currentPosition){

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("question_id", String.valueOf(question_id)));
        // Only onReadCache and onError act, because the start, success, stop and fail callbacks
        // are empty.
        ApiClient.postHaveCache(true, mContext, "http://app-server.example/reply/receiveQuestion", list, new NetWorkLisner() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
            }

            @Override
            public void onReadCache(String strCacheData, boolean isExistCache) {
                // Without cached data nothing happens. Otherwise the fragment reloads its list,
                // the string is parsed into a UserChatBean, and a message goes to the handler with
                // what 10, arg2 set to the row position and the bean stored under "bean".
                if (isExistCache) {
                    if(mFragmentWenDa!=null)
                        mFragmentWenDa.reFreshRequest();
                    Gson gson = new Gson();
                    JsonElement js = gson.fromJson(strCacheData,JsonElement.class);
                    UserChatBean bean = gson.fromJson(js, UserChatBean.class);
                    Message msg = Message.obtain();
                    msg.what= 10;
                    msg.arg2 = currentPosition;
                    Bundle data = new Bundle();
                    data.putSerializable("bean",bean);

                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onError(ErrorBean errorBean) {
                CommonUtils.toastMsg(mContext, errorBean.getError_info().toString());
            }
        });
    }
    /**
     * 根据时间差（秒）生成显示文本
     * year=12month;month=31day;day=24hour,hour=60minute,minute=60second
     * 返回值：例如 4年前  1月前  3天前  7小时前 8分钟前 刚刚
     */
    private String getTimeFormatText(long aDiffTime) {
        // Units are seconds; a month is fixed at 31 days and a year at 12 such months. Each test
        // is strictly greater than, so 3600 gives 60 plus the minute label and 7200 gives 2 plus
        // the hour label. Any value of 60 or below, including negatives, gives the just-now text.
        long minute = 60;// 1分钟60秒
        long hour = 60 * minute;// 1小时
        long day = 24 * hour;// 1天
        long month = 31 * day;// 月
        long year = 12 * month;// 年

        String strShowTime = "";
        if (aDiffTime > year) {
            long l_iYear = aDiffTime / year;
            strShowTime = l_iYear + mContext.getString(R.string.ly_year_ago);
        } else if (aDiffTime > month) {
            long l_iMonth = aDiffTime / month;
            strShowTime = l_iMonth + mContext.getString(R.string.ly_month_ago);
        } else if (aDiffTime > day) {// 天前
            long l_iDay = aDiffTime / day;
            strShowTime = l_iDay + mContext.getString(R.string.ly_day_ago);
        } else if (aDiffTime > hour) {// 小时前
            long l_iHour = aDiffTime / hour;
            strShowTime =  l_iHour + mContext.getString(R.string.ly_hour_ago);
        } else if (aDiffTime > minute) {// 分前
            long l_iMinute = aDiffTime / minute;
            strShowTime = l_iMinute + mContext.getString(R.string.ly_minute_ago);
        } else {// 刚刚
            strShowTime = mContext.getString(R.string.ly_just_now);
        }
        return strShowTime;
    }
    private static class ViewHolder
    {
        private TextView mTxtContent;
        private ImageView mImgViewHeadface;
        private TextView mTxtTime;
        private TextView mTxtUserName;
        private TextView mTxtAnswer;
        private LinearLayout mLayPicture;
    }
}
