/*
 * Shows the photos and blood-sugar value of each meal, one day at a time, from a list of
 * RecordDietBean passed in the intent. Three indexes make up the state: CurrentListPostion picks
 * the day, currentValue picks one of six meal slots (1 breakfast to 6 supper extra), and
 * currentPosition picks a photo in that slot. changeBean turns the first two into detailBeanList
 * and CurrentSugar. initData draws the current photo or a no-photo placeholder and syncs the radio
 * tabs. Tab clicks choose a slot, vertical flings on the picture area change the day, and
 * horizontal flings step through photos and then across slots.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.RecordDietBean;
import com.norsaza.luckmomdoctor.bean.RecordDietDetailBean;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.List;

public class RecordDietDetailActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener{
    @ViewInject(R.id.radiogroup_diet)
    private RadioGroup radiogroup_diet;
    @ViewInject(R.id.relative_picture)
    private RelativeLayout relative_picture;
    @ViewInject(R.id.iv_picture)
    private ImageView iv_picture;
    @ViewInject(R.id.txt_date)
    private TextView txt_date;
    @ViewInject(R.id.txt_desc)
    private TextView txt_desc;
    @ViewInject(R.id.tv_no_picture)
    private TextView tv_no_picture;
    /**
     * Built in init with this activity as its listener; onTouch feeds it the picture area's
     * touches so that onFling runs.
     */
    GestureDetector mygesture;
    /**
     * Thresholds for onFling: a fling counts only if it travels more than 120 pixels along an axis
     * and is faster than 200 pixels per second on that axis.
     */
    private static final int FLING_MIN_DISTANCE = 120;
    private static final int FLING_MIN_VELOCITY = 200;
    /**
     * Meal slot from 1 to 6, mapped in changeBean and changeCircleStatus; the fling and tab code
     * keeps it inside that range.
     */
    private int currentValue = 1; // 页面数据位置选择
    private int currentPosition; // 页面图片选择
    /**
     * Index of the shown day in mList; it starts from the "ListPosition" extra, 0 by default.
     */
    private int CurrentListPostion;
    /**
     * initData treats null as a slot without photos and shows the placeholder.
     */
    private List<RecordDietDetailBean> detailBeanList; // 实际显示照片的集合
    private RecordDietBean mDietBean; // 当前选择的饮食表格
    private List<RecordDietBean> mList;
    @ViewInject(R.id.txt_sugar_value)
    private TextView txt_sugar_value;
    private String CurrentSugar; // 血糖

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_dietdetail);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init(){
       // The extras must hold the list under "List"; the cast is unchecked, so a wrong element
       // type fails only where an element is used.
       mList = (List<RecordDietBean>)getIntent().getExtras().get("List");
       CurrentListPostion = getIntent().getIntExtra("ListPosition", 0);
       // changeBean must run before initData and before the date is set, because both read the
       // mDietBean and detailBeanList it fills.
       changeBean(); // 给当前的detailBeanList 赋值
       mygesture = new GestureDetector(this);
       relative_picture.setOnTouchListener(this);
       // With onDown returning false the detector does not claim the touch, but a long-clickable
       // view still takes the rest of the gesture, so the move and up events onFling needs keep
       // reaching onTouch.
       relative_picture.setLongClickable(true);
       initData(); // 开始进入当前选择的某一天的早餐 甜点 初始化页面
        txt_date.setText(mDietBean.getMeal_date());
       radiogroup_diet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
               // Every tab starts its slot at the first photo; this handler also runs when
               // changeCircleStatus checks a different button from code.
               switch (checkedId) {
                   case R.id.radiobtn_breakfast:
                       currentPosition = 0;
                       currentValue = 1;
                       changeBean();
                       initData();
                       break;
                   case R.id.radiobtn_breakfast_extra:
                       currentPosition = 0;
                       currentValue = 2;
                       changeBean();
                       initData();
                       break;
                   case R.id.radiobtn_lunch:
                       currentPosition = 0;
                       currentValue = 3;
                       changeBean();
                       initData();
                       break;
                   case R.id.radiobtn_lunch_extra:
                       currentPosition = 0;
                       currentValue = 4;
                       changeBean();
                       initData();
                       break;
                   case R.id.radiobtn_super:
                       currentPosition = 0;
                       currentValue = 5;
                       changeBean();
                       initData();
                       break;
                   case R.id.radiobtn_super_extra:
                       currentPosition = 0;
                       currentValue = 6;
                       changeBean();
                       initData();
                       break;
               }
           }
       });
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Vertical flings are tested first and return at once, so a diagonal fling that passes
        // both tests only changes the day. Upward moves to the previous list index, downward to
        // the next, and either resets to breakfast at the first photo.
        if ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // 上移
            if (CurrentListPostion - 1 >= 0){
                CurrentListPostion--;
                currentPosition = 0;
                currentValue = 1;
                changeBean();
                initData();
                txt_date.setText(mDietBean.getMeal_date());
            }else{
                UIHelper.toastMsg(application, "您选择的已经是最近的信息了");
            }
            return false;
        } else if ((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // 下移
            if (CurrentListPostion + 1 < mList.size()){
                CurrentListPostion++;
                currentPosition = 0;
                currentValue = 1;
                changeBean();
                initData();
                txt_date.setText(mDietBean.getMeal_date());
            }else{
                UIHelper.toastMsg(application, "您选择的已经是最后一条信息了");
            }
            return false;
        }

        // A leftward fling (start to the right of the end) shows the next photo, a rightward one
        // the previous; the two tests cannot both pass.
        if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            showRightMove();
        }

        if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            showLeftMove();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mygesture.onTouchEvent(event);
    }

    /**
     * Advances one photo, or past a slot's last photo to the first photo of the next slot; a slot
     * without photos is passed in one step. Example: a slot with 3 photos at position 2 gives 3 >
     * 3 false, so currentValue goes up by one and currentPosition resets to 0. At slot 6 with no
     * further photo it only shows a toast.
     */
    private void showRightMove(){
        System.out.println("-------------"+currentValue);
       if (detailBeanList == null){
           if (currentValue < 6){
               currentPosition = 0;
               currentValue++;
               changeBean();
               initData();
           }else{
               UIHelper.toastMsg(application, "已经是最后一张了");
           }
       }else if (detailBeanList.size() > currentPosition + 1 && currentPosition + 1 >= 0) {
            currentPosition++;
            initData();
        }else {
           if (currentValue < 6) {
               currentPosition = 0;
               currentValue++;
               changeBean();
               initData();
           } else {
               UIHelper.toastMsg(application, "已经是最后一张了");
           }
       }
    }

    /**
     * Mirror of showRightMove: steps back one photo, or into the previous slot at its last photo.
     * The size test always holds for an in-range position, so currentPosition >= 1 decides the
     * middle branch. Example: leaving lunch at photo 0 for a breakfast extra with 2 photos sets
     * currentPosition to 1; an empty previous slot gives 0. At slot 1, photo 0 it only shows a
     * toast.
     */
    private void showLeftMove(){
        if (detailBeanList == null) {
            if (currentValue > 1) {
                currentValue--;
                changeBean();
                // the tab is switched first: its listener starts the meal at photo 0, then the last one is shown
                changeCircleStatus();
                if (detailBeanList == null){
                    currentPosition = 0;
                }else{
                    currentPosition = detailBeanList.size() - 1;
                }
                initData();
            } else {
                UIHelper.toastMsg(application, "已经是第一张了");
            }
        }else if (detailBeanList.size() > currentPosition - 1 && currentPosition-1 >= 0) {
            // 判断当前page 是否越界
            currentPosition--;
            initData();
        }else {
            if (currentValue > 1) {
                currentValue--;
                changeBean();
                // the tab is switched first: its listener starts the meal at photo 0, then the last one is shown
                changeCircleStatus();
                if (detailBeanList == null){
                    currentPosition = 0;
                }else{
                    currentPosition = detailBeanList.size() - 1;
                }
                initData();
            } else {
                UIHelper.toastMsg(application, "已经是第一张了");
            }
        }

    }


    /**
     * Reads the day at CurrentListPostion and loads the photo list and blood-sugar text of slot
     * currentValue. A value outside 1 to 6 leaves both fields unchanged, and an index outside
     * mList throws.
     */
    private void changeBean(){
        mDietBean = mList.get(CurrentListPostion);
        switch (currentValue) {
            case 1:
                /** 早餐 */
                //breakfast
                detailBeanList = mDietBean.getBreakfast();
                CurrentSugar = mDietBean.getBreakfast_bsva();
                break;
            case 2:
                /** 早加餐 */
                //breakfast_extra
                detailBeanList = mDietBean.getBreakfast_extra();
                CurrentSugar = mDietBean.getBreakfast_extra_bsval();
                break;
            case 3:
                /** 午餐 */
                //lunch
                detailBeanList = mDietBean.getLunch();
                CurrentSugar = mDietBean.getLunch_bsva();
                break;
            case 4:
                /** 午加餐 */
                //lunch_extra
                detailBeanList = mDietBean.getLunch_extra();
                CurrentSugar = mDietBean.getLunch_extra_bsval();
                break;
            case 5:
                /** 晚餐 */
                //super
                detailBeanList = mDietBean.getSupper();
                CurrentSugar = mDietBean.getSupper_bsva();
                break;
            case 6:
                /** 晚加餐 */
                //super_extra
                detailBeanList = mDietBean.getSupper_extra();
                CurrentSugar = mDietBean.getSupper_extra_bsval();
                break;
        }
    }

    /**
     * Checks the tab for currentValue. If that tab was not already checked, the radio group
     * listener runs and resets currentPosition to 0, so callers that want another photo must set
     * it afterwards.
     */
    private void changeCircleStatus(){
        switch (currentValue){
            case 1:
                radiogroup_diet.check(R.id.radiobtn_breakfast);
                break;
            case 2:
                radiogroup_diet.check(R.id.radiobtn_breakfast_extra);
                break;
            case 3:
                radiogroup_diet.check(R.id.radiobtn_lunch);
                break;
            case 4:
                radiogroup_diet.check(R.id.radiobtn_lunch_extra);
                break;
            case 5:
                radiogroup_diet.check(R.id.radiobtn_super);
                break;
            case 6:
                radiogroup_diet.check(R.id.radiobtn_super_extra);
                break;
        }
    }

    /**
     * Shows the blood sugar plus either the placeholder with a fixed note, or the photo at
     * currentPosition loaded by file id at full size with its description. currentPosition must be
     * a valid index in a non-null list. Both branches end by syncing the tab, which can run the
     * listener and redraw at photo 0.
     */
    private void initData(){
        if (detailBeanList == null) {
            changeCircleStatus();
            tv_no_picture.setVisibility(View.VISIBLE);
            iv_picture.setVisibility(View.GONE);
            txt_sugar_value.setText(CurrentSugar);
            txt_desc.setText("备注：没有记录");
        }else {
            iv_picture.setVisibility(View.VISIBLE);
            tv_no_picture.setVisibility(View.GONE);
            application.getmBitmapUtils().display(iv_picture,
                    "http://server.example/Sjtdfile/getFileSteamById?file_id=" + detailBeanList.get(currentPosition).getImg_file_id() + "&type=full");
            txt_sugar_value.setText(CurrentSugar);
            txt_desc.setText("备注:" +detailBeanList.get(currentPosition).getImg_file_desc());
            changeCircleStatus();
        }
    }


}
