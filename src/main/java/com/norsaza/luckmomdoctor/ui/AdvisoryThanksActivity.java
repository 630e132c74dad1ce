/*
 * Lets a user thank a doctor with a chosen gift, a count and a message. onCreate takes the doctor
 * from the "Bean" intent extra. Each onResume posts that doctor's id to fetch the thanks list and
 * the gift types, fills the list and its count, stores the gift types in giftList and only then
 * calls init to show the doctor and the three prices. The click handler picks a gift key from 1 to
 * 3, steps the count up or down with a floor of 1, and, once the gifts have loaded and the message
 * is non-empty, passes the key, count, unit price, message and doctor id to
 * AdvisoryThanksDetailActivity.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.AdvisoryThanksAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.AdvisoryThanksGiftBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.UserThanksBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdvisoryThanksActivity extends BaseActivity{

	/**
	 * Header filled after each fetch with the number of thanks, as 感谢(n).
	 */
	@ViewInject(R.id.txt_thanks_item)
    private TextView txt_thanks_item;
	
	//医院
    @ViewInject(R.id.txt_doctor_hostipal)
    private TextView txt_doctor_hostipal;
    //职位
    @ViewInject(R.id.txt_doctor_job)
    private TextView txt_doctor_job;
    //姓名
    @ViewInject(R.id.txt_doctor_name)
    private TextView txt_doctor_name;

    //赠送礼物
    @ViewInject(R.id.txt_thanks_show)
    private TextView txt_thanks_show;
    
	//医生头像
    @ViewInject(R.id.iv_headface)
    private ImageView iv_headface;
    
    //感谢列表
    @ViewInject(R.id.lv_user_thank)
    private MyMesureListView lv_user_thank;
    
    /**
     * The three clickable gift labels show prices from giftList and select gift keys 1, 2 and 3.
     */
    @ViewInject(R.id.txt_thanks_flower)
    private TextView txt_thanks_flower;
    @ViewInject(R.id.txt_thanks_jingqi)
    private TextView txt_thanks_jingqi;
    @ViewInject(R.id.txt_thanks_house)
    private TextView txt_thanks_house;
    
    //编辑文本
    @ViewInject(R.id.edttxt_reply)
    private TextView edttxt_reply;

    //上下增减箭头
    @ViewInject(R.id.iv_orange_up)
    private ImageView iv_orange_up;
    /**
     * Together with iv_orange_up, steps the number in tv_show_count.
     */
    @ViewInject(R.id.iv_orange_down)
    private ImageView iv_orange_down;

    //数量
    @ViewInject(R.id.tv_show_count)
    private EditText tv_show_count;
    
    //感谢按钮
    @ViewInject(R.id.btn_thanks)
    private Button btn_thanks;
    
    
    //感谢礼物列表
    private  List<AdvisoryThanksGiftBean> giftList;
    //当前的 礼物索引
    private int currentKey = 1;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_thanks);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must follow
        // setContentView.
        ViewUtils.inject(this);
        
        //获得Doctor对象
        mDoctorBean= (DoctorBean)getIntent().getExtras().get("Bean");

    }

    /**
     * Fetching here rather than in onCreate refreshes the thanks list and count each time the
     * screen comes back into view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestGetDocThanks();
    }

    /**
     * 初始化界面
     */
    private void init(){
        // Called only after giftList has been filled, because the price labels below read it.
        application.getmBitmapUtils().display(iv_headface,"http://service.example/sjtdfile/getdocheaderimg/doctor_id/"+mDoctorBean.getDoctor_id());
        txt_doctor_name.setText(mDoctorBean.getReal_name());
        txt_doctor_job.setText(mDoctorBean.getDuty());
        txt_doctor_hostipal.setText(mDoctorBean.getHospital());

        //根据key获取
        if( giftList.get(0).getKey() == 1){
            // Price labels are tied to fixed list positions: indices 0 to 2 are read, and each
            // label is set only when the key at that index is 1, 2 or 3 in turn.
            txt_thanks_flower.setText("￥"+giftList.get(0).getUnit_price());
        }
        if( giftList.get(1).getKey() == 2){
            txt_thanks_jingqi.setText("￥"+giftList.get(1).getUnit_price());
        }
        if( giftList.get(2).getKey() == 3){
            txt_thanks_house.setText("￥"+giftList.get(2).getUnit_price());
        }

    }

    /**
     * One handler serves the three gift labels, the two arrows and the thanks button, dispatched
     * by view id.
     */
    @OnClick({R.id.txt_thanks_flower,R.id.txt_thanks_jingqi,
            R.id.txt_thanks_house,R.id.iv_orange_up,
            R.id.iv_orange_down,R.id.btn_thanks})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.txt_thanks_flower:
                Drawable  flower = getResources().getDrawable(R.drawable.thanks_flower);
                // setCompoundDrawables draws a drawable at its current bounds, so the bounds are
                // set to its natural size first.
                flower.setBounds(0, 0, flower.getMinimumWidth(), flower.getMinimumHeight());
                txt_thanks_show.setCompoundDrawables(null, flower, null, null); //设置上方图标
                // The key later picks the price as giftList index currentKey - 1, which relies on
                // the same key-to-position layout that init checks.
                currentKey = 1;
                break;
            case R.id.txt_thanks_jingqi:
                Drawable  jingqi = getResources().getDrawable(R.drawable.thanks_jingqi);
                jingqi.setBounds(0, 0, jingqi.getMinimumWidth(), jingqi.getMinimumHeight());
                txt_thanks_show.setCompoundDrawables(null, jingqi, null, null); //设置上方图标
                currentKey = 2;
                break;
            case R.id.txt_thanks_house:
                Drawable  house = getResources().getDrawable(R.drawable.thanks_house);
                house.setBounds(0, 0, house.getMinimumWidth(), house.getMinimumHeight());
                txt_thanks_show.setCompoundDrawables(null, house, null, null); //设置上方图标
                currentKey = 3;
                break;
            case R.id.iv_orange_up:
                // An empty field counts as 1, so the up arrow turns empty into "2" and "5" into
                // "6".
                int  tempUp= 1;
                if(!"".equals(tv_show_count.getText().toString()) && (tv_show_count.getText().toString()) != null){
                    tempUp = Integer.valueOf(tv_show_count.getText().toString());
                }
                tv_show_count.setText(tempUp +1+"");
                break;
            case R.id.iv_orange_down:
                int  tempDowm= 1;
                if(!"".equals(tv_show_count.getText().toString()) && (tv_show_count.getText().toString()) != null){
                    tempDowm= Integer.valueOf(tv_show_count.getText().toString());
                }
                // Keeps the count at least 1: "3" becomes "2", while "1" stays "1" and shows a
                // toast.
                if(( tempDowm-1 ) > 0){
                    tv_show_count.setText(tempDowm -1+"");
                }else{
                    tv_show_count.setText("1");
                    UIHelper.toastMsg(application,"已经是最小值了");
                }
                break;
            case R.id.btn_thanks:
                // The unit price comes from giftList, so sending is refused until the fetch has
                // filled it.
                if(giftList == null){
                    UIHelper.toastMsg(application,"礼物信息加载中，请稍候");
                    break;
                }
                if(!"".equals(edttxt_reply.getText().toString()) && edttxt_reply.getText().toString() != null) {
                    //去往 最后结算页面
                    Intent intent = new Intent(this,AdvisoryThanksDetailActivity.class);
                    intent.putExtra("gift_type",currentKey); //感谢类型  花or锦旗or别墅
                    intent.putExtra("gift_nums",tv_show_count.getText().toString()); //数量
                    // For example, key 2 reads index 1; the count is passed as the raw field text.
                    intent.putExtra("item_price",giftList.get(currentKey - 1).getUnit_price()); //单价
                    intent.putExtra("content",edttxt_reply.getText().toString());  //感谢内容
                    intent.putExtra("doctor_id",String.valueOf(mDoctorBean.getDoctor_id()));//医生id

                    startActivity(intent);
                }else{
                    UIHelper.toastMsg(application,"感谢内容不能为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取医生感谢
     */
    private void requestGetDocThanks(){
        // The doctor id is the only form field this request sends.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("doctor_id",String.valueOf(mDoctorBean.getDoctor_id())));

        ApiClient.post("http://service.example/ask/getDocThanks",list,null,new ApiClient.NetWorkLisner(){
            @Override
            public void onStop() {
                // onStart and onStop show and hide the progress dialog around the request.
                cancelPd();
            }

            @Override
            public void onStart() {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                // Reads two arrays from the response: thank_list becomes the adapter's data and
                // gift_type_list becomes giftList.
                Gson l_gson = new Gson();
                JsonObject jsonObject = bizdata.getAsJsonObject();

                //thank_list
                JsonElement element = jsonObject.get("thank_list");
                List<UserThanksBean> l_List = l_gson.fromJson(element,
                        new TypeToken<List<UserThanksBean>>() {
                        }.getType());

                mAdapter = new AdvisoryThanksAdapter(application,l_List);
                lv_user_thank.setAdapter(mAdapter);
                //感谢数
                txt_thanks_item.setText("感谢("+l_List.size()+")");

                //gift_type_list
                JsonElement giftElement = jsonObject.get("gift_type_list");
                // giftList is assigned before init runs, because init and the thanks button both
                // depend on it.
                giftList = l_gson.fromJson(giftElement,
                        new TypeToken<List<AdvisoryThanksGiftBean>>() {
                        }.getType());

                //初始化页面
                init();
            }
        });
    }

    /**
     * 感谢医生
     */

    private void requestThanks(){
        // Posts the doctor id, the message, the gift key and the count as form fields.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("doctor_id",String.valueOf(mDoctorBean.getDoctor_id())));
        list.add(new BasicNameValuePair("content",edttxt_reply.getText().toString()));
        list.add(new BasicNameValuePair("gift_type",String.valueOf(currentKey)));
        list.add(new BasicNameValuePair("gift_nums",tv_show_count.getText().toString()));

        ApiClient.post("http://service.example/ask/thankdoctor",list,null,new ApiClient.NetWorkLisner(){
            @Override
            public void onStop() {
                cancelPd();
            }

            @Override
            public void onStart() {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                //送赠成功，去往最后页面
                Intent intent =  new Intent(AdvisoryThanksActivity.this,AdvisoryThanksDetailActivity.class);
                // The detail screen receives the gift type, the count and the unit price, but not
                // the message or the doctor id.
                intent.putExtra("gift_type",currentKey);
                intent.putExtra("gift_nums",tv_show_count.getText().toString());
                intent.putExtra("item_price",giftList.get(currentKey -1).getUnit_price());
                startActivity(intent);
            }
        });

    }

    /**
     * Replaced with a new adapter on every successful fetch.
     */
    private AdvisoryThanksAdapter mAdapter;

    /**
     * Set in onCreate from the "Bean" extra; init and both requests read its doctor id.
     */
    private DoctorBean mDoctorBean;

   
}
