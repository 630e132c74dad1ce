/*
 * Renders a QR code for one of three services chosen by the "type" int extra (2, 3 or 4, default
 * 2), together with a title, an explanation and an expiry or topic line. Types 2 and 3 read a
 * LuckyCardBean and build the same coupon-scan address from its producer id and shuffle code. Type
 * 4 reads a MyStudyQrCodeBean and builds a topic address from its id and token. Each address ends
 * with the client version. The finished string goes to EncodingHandler and the bitmap into the
 * image view.
 */
package com.norsaza.luckmomdoctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.BaseBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LuckyCardBean;
import com.norsaza.luckmomdoctor.bean.MyStudyQrCodeBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.EncodingHandler;
import com.norsaza.luckmomdoctor.widget.LYLog;

public class QrCodeActivity extends BaseActivity {
    private static final String TAG = "MyLuckCardDetailActivity";

    private TextView mTxtTitleMiddleText;
    @ViewInject(R.id.myluckycard_iv_ercode_icon)
    private ImageView mImgViewErCodePicture;
    @ViewInject(R.id.myluckycard_txt_explain)
    private TextView mTxtErCodeExplain;
    @ViewInject(R.id.myluckycard_tv_expire_date)
    private TextView mTxtExpireDate;

    // 二维码数据
    private BaseBean mQrCodeBean;
    // 医生信息
    private DoctorBean mDocbean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myluckcard_detail);
        createTitle();
        ViewUtils.inject(this);
        initVIew();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.ly_private_doctor);
        initTitleView();
        // The middle title view is looked up directly rather than injected. It is cleared here and
        // given its per-type text in initVIew.
        mTxtTitleMiddleText = (TextView)findViewById(R.id.title_middle_text);

        mTxtTitleMiddleText.setText("");
    }

    private void initVIew() {
        // The login info may be null; in that case the explanation text for types 2 and 3 is not
        // set.
        mDocbean = LMApplication.getInstance().getLoginInfo();
        int iType = getIntent().getIntExtra("type", 2);

        String url = "";
        switch (iType) {
            case 2:
                // 私人医生
                mQrCodeBean = (LuckyCardBean) getIntent().getExtras().getSerializable("bean");
                mTxtTitleMiddleText.setText(R.string.ly_private_doctor);
                if(mDocbean != null) {
                    mTxtErCodeExplain.setText(getString(R.string.ly_get_private_doc_scan_info, mDocbean.getReal_name()));
                }
                // 设置二维码url
                url = "http://app-server.example/"
                        + "pay/getcouponbyscan/producer_id/"
                        + ((LuckyCardBean) mQrCodeBean).getProducer_id()
                        + "/shuffle_code/"
                        + ((LuckyCardBean) mQrCodeBean).getShuffle_code()
                        + "/client_version/"
                        + CommonUtils.getVersion(this);
                // 过期时间
                mTxtExpireDate.setText(getString(R.string.ly_scan_invalid)
                        + ((LuckyCardBean) mQrCodeBean).getExpired_date());
                break;
            // Type 3 encodes the same address as type 2; only the title and the explanation string
            // differ.
            case 3:
                // 全面照护
                mQrCodeBean = (LuckyCardBean) getIntent().getExtras().getSerializable("bean");
                mTxtTitleMiddleText.setText(R.string.ly_full_care);
                if(mDocbean != null) {
                    mTxtErCodeExplain.setText(getString(R.string.ly_get_look_care_scan_info, mDocbean.getReal_name()));
                }
                // 设置二维码url
                url = "http://app-server.example/"
                        + "pay/getcouponbyscan/producer_id/"
                        + ((LuckyCardBean) mQrCodeBean).getProducer_id()
                        + "/shuffle_code/"
                        + ((LuckyCardBean) mQrCodeBean).getShuffle_code()
                        + "/client_version/"
                        + CommonUtils.getVersion(this);
                // 过期时间
                mTxtExpireDate.setText(getString(R.string.ly_scan_invalid)
                        + ((LuckyCardBean) mQrCodeBean).getExpired_date());
                break;
            case 4:
                // 专题学习
                mQrCodeBean = (MyStudyQrCodeBean) getIntent().getExtras().getSerializable("bean");
                mTxtTitleMiddleText.setText(R.string.ly_topic_study);
                // 内容
                mTxtErCodeExplain.setText("");
                // 设置二维码url
                url = "http://app-server.example/"
                        + "guid/applyconsulttopic/qr_id/"
                        + ((MyStudyQrCodeBean) mQrCodeBean).getId()
                        + "/token/"
                        + ((MyStudyQrCodeBean) mQrCodeBean).getToken()
                        + "/client_version/"
                        + CommonUtils.getVersion(this);
                // 专题名称
                String strTitleName = getIntent().getStringExtra("title");
                // The topic name comes from the separate "title" string extra; if it is absent,
                // "null" is appended after the colon.
                mTxtExpireDate.setText(getString(R.string.ly_topic_name) + ":"
                        + strTitleName);
                break;
        }

        LYLog.i(TAG, "url------------------" + url);
        // url is still empty only when type is not 2, 3 or 4, so such a type shows a toast and no
        // code image.
        if (!url.equals("")) {
            try {
                // An encoding failure leaves the image view empty; the exception is printed and
                // sent to the analytics error reporter.
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, 750);
                mImgViewErCodePicture.setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        } else {
            Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
