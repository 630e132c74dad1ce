/*
 * Builds a screen where the user types a question, optionally attaches pictures, picks one of six
 * fixed prices and an optional filter, then hands everything to PayActivity as a
 * QuickQuestionPayBean. Clicks are routed through one @OnClick method. The title, input box, price
 * radio group and picture strip share mIntPosition, mTagBean and the inherited picture lists. Two
 * sub-screens report back through onActivityResult: the filter screen fills mTagBean, and a result
 * code of 101 from the payment screen closes this one.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ConsultCommonTagBean;
import com.norsaza.luckmomdoctor.bean.QuickQuestionPayBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 快速提问
 * 
 */
public class ConsultQuickQuestionActivity extends BaseActivity {

    /**
     * Request code for the filter screen (0x16 is 22); it must differ from the 100 used for
     * payment so onActivityResult can tell the two results apart.
     */
    private static final int CODE_SHAIXUAN = 0x16;// 筛选
    
    // 悬赏金额
    @ViewInject(R.id.relative_xuanshang)
    private RelativeLayout mLayXuanshang;// 悬赏布局
    @ViewInject(R.id.radio_btn2)
    private RadioButton mRdoBtnXuanshang10;// 悬赏10币
    @ViewInject(R.id.radio_btn3)
    private RadioButton mRdoBtnXuanshang30;// 悬赏30币
    @ViewInject(R.id.radio_btn4)
    private RadioButton mRdoBtnXuanshang50;// 悬赏50币
    @ViewInject(R.id.radio_btn5)
    private RadioButton mRdoBtnXuanshang100;// 悬赏100币
    @ViewInject(R.id.radio_btn6)
    private RadioButton mRdoBtnXuanshang200;// 悬赏200币
    @ViewInject(R.id.radio_btn7)
    private RadioButton mRdoBtnXuanshang500;// 悬赏500币
    @ViewInject(R.id.ib_xuanshang)
    private ImageButton mImgBtnXuanshang;// 悬赏按钮
    @ViewInject(R.id.ib_xuanshang_null)
    private Button mBtnXuanshangNull;// 悬赏按钮钱数
    @ViewInject(R.id.tv_xuanshang_explain)
    private TextView mTxtXuanshangExplain;
    @ViewInject(R.id.radiogroup_xuanshang)
    private RadioGroup mRdoGrpXuanshang;
    /**
     * Filled in initView in the same order as mPositionPrice, so index i names both a button and
     * its price.
     */
    private RadioButton[] mArrRdoBtn;// RadioButton的集合
    /**
     * Kept as strings and parsed only at submit; for example, index 3 gives "100", then the int
     * 100.
     */
    private String[] mPositionPrice = {"10", "30", "50", "100", "200", "500"};// 每个位置RadioButton对应的价格
    /**
     * Starts at 0, so the first button (price "10") is checked before the user touches anything.
     */
    private int mIntPosition = 0;// 当前RadioButton的位置
    @ViewInject(R.id.tv_shaixuan_setting)
    private TextView mTxtShaixuanSetting;// 筛选设置

    // 问题描述
    @ViewInject(R.id.edit_input)
    private EditText mEdtTxtInput;// 问题内容

    @ViewInject(R.id.ib_takephoto)
    private ImageButton mIbTakephoto;// 相册照相机按钮
    @ViewInject(R.id.linear_picture)
    private LinearLayout mLayPicture;// 图片列表布局
    @ViewInject(R.id.iv_addphoto)
    private ImageView mImgViewAddphoto;// 相册照相机按钮右侧+号
    private boolean mBlnIsSubmit = false;// 是否提交过
    /**
     * Starts as an empty bean and is replaced by the filter screen's result; submit copies its
     * field and value only when the field is non-empty.
     */
    private ConsultCommonTagBean mTagBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_quickquestion);
        createTitle();// 创建标题
        // Binds the @ViewInject fields and @OnClick handler; it must run after setContentView so
        // the views exist, and before initView, which reads those fields.
        ViewUtils.inject(this);// 加载注解框架
        initView(); // 初始化界面
        mBlnIsSubmit = false;
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mStrTitleLeft = getString(R.string.ly_cancel);
        mStrTitle = getString(R.string.quickquestion);
        mStrTitleRight = getString(R.string.commit);
        initTitleView();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // Built here rather than at field declaration because the injected buttons are still null
        // until ViewUtils.inject has run.
        mArrRdoBtn = new RadioButton[] {mRdoBtnXuanshang10, mRdoBtnXuanshang30, mRdoBtnXuanshang50,
                mRdoBtnXuanshang100, mRdoBtnXuanshang200, mRdoBtnXuanshang500};
        // 设置悬赏金额字体颜色
        mTxtXuanshangExplain.setTextColor(Color.rgb(0xFF, 0x6B, 0x81));
        // Checks the button at the default index 0 in the radio group.
        updateButtonColor();

        // These lists are inherited, not declared here; they hold the attached files and their IDs
        // in matching order.
        mListPicFile = new ArrayList<File>();
        mListPictureId = new ArrayList<Integer>();
        mTagBean = new ConsultCommonTagBean();
        // When opened with isConHistory set, the input is prefilled from the "Content" extra, or
        // left empty if that extra is empty.
        boolean lIsConHistory = getIntent().getBooleanExtra("isConHistory", false);
        if (lIsConHistory) {
            mEdtTxtInput.setText(StringUtils.isEmpty(getIntent().getStringExtra("Content")) ? ""
                    : getIntent().getStringExtra("Content"));
        }
    }

    /**
     * 监听点击事件
     * 
     * @param view
     */
    @OnClick({R.id.edit_input, R.id.ib_takephoto, R.id.ib_xuanshang, R.id.ib_xuanshang_null,
            R.id.radio_btn2, R.id.radio_btn3, R.id.radio_btn4, R.id.radio_btn5, R.id.radio_btn6,
            R.id.radio_btn7, R.id.tv_shaixuan_setting, R.id.iv_addphoto, R.id.title_left_text,
            R.id.title_right_text})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_text:// 取消
                finish();
                break;
            case R.id.title_right_text:// 提交 
                QuickQuestionPayBean lBean = new QuickQuestionPayBean();

                // Input that is empty or only whitespace shows a toast and stops the submit, so no
                // bean reaches the payment screen.
                if ("".equals(mEdtTxtInput.getText().toString().trim()) || null == mEdtTxtInput.getText().toString()) {// 问题内容为空
                    CommonUtils.toastMsg(this, getString(R.string.ly_question_not_empty));// 请输入问题
                } else {
                    lBean.setContent(mEdtTxtInput.getText().toString().trim());
                    // mTagBean can be null if the filter screen returned no TagBean; then both
                    // filter parameters are left unset on the bean.
                    if (null != mTagBean) {
                        // A null or empty field means no filter was chosen, so both parameters are
                        // sent as empty strings instead.
                        if (!"".equals(mTagBean.getField()) && null != mTagBean.getField()) {
                            lBean.setCurrent_parmas(mTagBean.getField());// 筛选参数
                            lBean.setCurrent_parmas_value(String.valueOf(mTagBean.getVal()));// 筛选参数值
                        } else {
                            lBean.setCurrent_parmas("");// 筛选参数
                            lBean.setCurrent_parmas_value("");// 筛选参数值
                        }
                    }
                    // 图片——ID
                    if (mListPictureId.size() > 0) {
                        // The ID list is converted by StringUtils.listToArray; with no pictures an
                        // empty string is sent.
                        lBean.setImg_file_ids(StringUtils.listToArray(mListPictureId));
                    } else {
                        lBean.setImg_file_ids("");
                    }
                    // mIntPosition picks the price; for example, after tapping radio_btn6 it is 4,
                    // which gives "200" and then 200.
                    lBean.setPrice(Integer.valueOf(mPositionPrice[mIntPosition]).intValue());// 悬赏金额
                    // 跳转到支付页面
                    Intent lIntent = new Intent(this, PayActivity.class);
                    Bundle lBundle = new Bundle();
                    lBundle.putSerializable("CurrentBean", lBean);
                    lBundle.putBoolean("quick", true);
                    lIntent.putExtras(lBundle);
                    // Request code 100 is matched in onActivityResult, where a result of 101
                    // finishes this screen.
                    startActivityForResult(lIntent, 100);
                }
                break;
            
            case R.id.edit_input:// 文字输入
                // Tapping the input collapses both the price panel and the picture panel.
                if (mLayXuanshang.getVisibility() == View.VISIBLE) {// 悬赏金额布局
                    mLayXuanshang.setVisibility(View.GONE);
                }
                if (mLayPicture.getVisibility() == View.VISIBLE) {// 图片布局
                    mLayPicture.setVisibility(View.GONE);
                }
                break;
            case R.id.ib_takephoto:// 相册照相机按钮
                // Hides the keyboard, then shows the picture panel and closes the price panel, so
                // only one panel is open at a time.
                CommonUtils.hideSoftInputView(this);
                if (mLayPicture.getVisibility() != View.VISIBLE) {
                    mLayPicture.setVisibility(View.VISIBLE);
                }
                if (mLayXuanshang.getVisibility() == View.VISIBLE) {
                    mLayXuanshang.setVisibility(View.GONE);
                }
                break;
            case R.id.ib_xuanshang:// 悬赏按钮
            case R.id.ib_xuanshang_null:// 悬赏按钮未赋值
                // Both price buttons (image and text) open the price panel and close the picture
                // panel.
                CommonUtils.hideSoftInputView(this);
                if (mLayPicture.getVisibility() == View.VISIBLE) {
                    mLayPicture.setVisibility(View.GONE);
                }
                if (mLayXuanshang.getVisibility() != View.VISIBLE) {
                    mLayXuanshang.setVisibility(View.VISIBLE);
                }
                break;
            // Each price case sets mIntPosition to its index, enables the filter setting, greys
            // the explanation text, and swaps the image button for the text button showing the
            // chosen amount.
            case R.id.radio_btn2:// 10币
                mIntPosition = 0;
                mTxtShaixuanSetting.setEnabled(true);// 筛选点击事件
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("10");// 悬赏金额按钮赋值
                mBtnXuanshangNull.setVisibility(View.VISIBLE);// 显示悬赏金额按钮
                // TextView.setTextSize(float) takes scaled pixels, so this is 14sp.
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.radio_btn3:// 30币
                mIntPosition = 1;
                mTxtShaixuanSetting.setEnabled(true);
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("30");
                mBtnXuanshangNull.setVisibility(View.VISIBLE);
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.radio_btn4:// 50币
                mIntPosition = 2;
                mTxtShaixuanSetting.setEnabled(true);
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("50");
                mBtnXuanshangNull.setVisibility(View.VISIBLE);
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.radio_btn5:// 100币
                mIntPosition = 3;
                mTxtShaixuanSetting.setEnabled(true);
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("100");
                mBtnXuanshangNull.setVisibility(View.VISIBLE);
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.radio_btn6:// 200币
                mIntPosition = 4;
                mTxtShaixuanSetting.setEnabled(true);
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("200");
                mBtnXuanshangNull.setVisibility(View.VISIBLE);
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.radio_btn7:// 500币
                mIntPosition = 5;
                mTxtShaixuanSetting.setEnabled(true);
                mTxtXuanshangExplain.setTextColor(Color.rgb(0x8E, 0x8E, 0x8E));// 悬赏金额灰色
                mImgBtnXuanshang.setVisibility(View.GONE);// 隐藏悬赏金额按钮
                mBtnXuanshangNull.setText("500");
                mBtnXuanshangNull.setVisibility(View.VISIBLE);
                mBtnXuanshangNull.setTextSize(14);
                updateButtonColor();
                break;
            case R.id.tv_shaixuan_setting:// 筛选条件
                Intent lIntent = new Intent(this, ConsultShaiXuanActivity.class);
                // The chosen filter comes back through onActivityResult under CODE_SHAIXUAN.
                startActivityForResult(lIntent, CODE_SHAIXUAN);
                break;
            case R.id.iv_addphoto:// 添加图片
                // The limit counts mListPicFile, so at 9 files a toast is shown and the chooser is
                // not opened.
                if (mListPicFile.size() < 9) {
                    imageChooseItem();
                } else {
                    CommonUtils.toastMsg(this, getString(R.string.ly_max_picture_count));// 最多可添加9张
                }
                break;
            default:
                break;
        }
    }

    private void updateButtonColor() {
        // Checks, in the radio group, the button whose index equals mIntPosition; for example, 2
        // checks radio_btn4.
        for (int i = 0; i < mArrRdoBtn.length; i++) {
            if (i == mIntPosition) {
                mRdoGrpXuanshang.check(mArrRdoBtn[i].getId());
            }
        }
    }

    /**
     * 刷新展示照片
     */
    @Override
    public void refreshImageViews() {
        // Rebuilds the strip from scratch; removeAllViews also detaches the add-photo button,
        // which is added back after the loop so it always sits last.
        mLayPicture.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mApplication);
        // 循环添加图片
        for (int i = 0; i < mListPicFile.size(); i++) {
            // Copied into a final local so the click listener keeps this item's index.
            final int currentPositon = i;
            View viewPic = inflater.inflate(R.layout.layout_picture, null);
            ImageView imgViewPic = (ImageView) viewPic.findViewById(R.id.iv_picture);
            Button btnDeletePic = (Button) viewPic.findViewById(R.id.btn_delete_picture);

            // The index is stored as the view's tag; the delete handler reads it to find this
            // item's file and ID.
            viewPic.setTag(i);

            Bitmap lBitmap = ImageUtils.loadImg(mListPicFile.get(i).getAbsolutePath());
            int height = lBitmap.getHeight();
            int width = lBitmap.getWidth();
            // The thumbnail width is fixed at 300 and the height keeps the aspect ratio; for
            // example, a 600×900 bitmap gives x = 2.0 and h = 450, and both are then passed
            // through dip2px.
            float x = (float) (width / 300.00);
            int h = (int) (height / x);
            // 设置默认大小（宽度和高度）
            imgViewPic.setImageBitmap(ImageUtils.loadImgThumbnail(mListPicFile.get(i).getAbsolutePath(),
                    CommonUtils.dip2px(this, 300), CommonUtils.dip2px(this, h)));
            imgViewPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 添加图片监听事件
            imgViewPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent lIntent = new Intent(ConsultQuickQuestionActivity.this, ImagePagerActivity.class);
                    Bundle lBundle = new Bundle();
                    // Passes the ID list, cast to Serializable, together with this item's index so
                    // the pager opens on the tapped picture.
                    lBundle.putSerializable("images_path", (Serializable) mListPictureId);
                    lBundle.putInt("image_position", currentPositon);
                    lIntent.putExtras(lBundle);
                    startActivity(lIntent);
                }
            });

            // 删除图片监听事实
            btnDeletePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 从集合中删除图片文件
                    File file = mListPicFile.get((Integer) viewPic.getTag());
                    mListPicFile.remove(file);
                    mListPicFile.remove(viewPic.getTag());
                    // 从集合中删除ID
                    Integer l_intId = mListPictureId.get((Integer) viewPic.getTag());
                    mListPictureId.remove(l_intId);
                    // 刷新图片列表
                    refreshImageViews();
                }
            });

            // Views are added in list order, so a view's position in the strip matches its tag.
            mLayPicture.addView(viewPic);
        }
        // 最后加上照相按钮
        mLayPicture.addView(mImgViewAddphoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_SHAIXUAN) {// 筛选返回
            if (resultCode == RESULT_OK) {
                CommonUtils.hideSoftInputView(this);
                // The filter screen must put a TagBean extra in its result; its title then
                // replaces the filter setting's text.
                mTagBean = (ConsultCommonTagBean) data.getExtras().getSerializable("TagBean");
                if (null != mTagBean) {
                    mTxtShaixuanSetting.setText(mTagBean.getTitle());
                }
            }
        } // 支付完成返回
        else if (requestCode == 100) {
            // 支付成功，关闭当前页面
            if (resultCode == 101) {
                // Only result code 101 from the payment screen closes this screen; any other
                // result leaves the question open for editing.
                finish();
            }
        }
    }
}
