/*
 * Lets a doctor whose audit was rejected replace the rejected certificate images and resubmit. It
 * builds one list row per bit set in the reject_option of the audit bean received under "bean".
 * The adapter calls refresh to start image picking or to delete ids; mCurrentPositon records which
 * row the next change applies to. Picked or captured images are processed on a worker thread, then
 * handed to the main thread through a Handler and uploaded. Each returned file_id is appended to
 * that row's comma-separated img_ids. The commit button posts every row's ids with to_apply=1,
 * then opens the audit status screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.UserNoAuditAdapter;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorAuditDataBean;
import com.norsaza.luckmomdoctor.bean.DoctorAuditDetailBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;
import com.norsaza.luckmomdoctor.utils.FileUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * UserLoginActivity opens this screen for audit status 3, passing the audit data in the extras.
 */
public class UserNoAuditActivity extends BaseActivity {

    @ViewInject(R.id.lv_audit_item)
    private ListView lv_audit_item;

    @ViewInject(R.id.txt_audit_result)
    private TextView txt_audit_result;

    @ViewInject(R.id.txt_audit_cause)
    private TextView txt_audit_cause;

    @ViewInject(R.id.txt_commit)
    private TextView txt_commit;

    /**
     * Audit data taken from the intent; it supplies the reject reason and the reject_option
     * bitmask.
     */
    private DoctorAuditDataBean mBean;

    private UserNoAuditAdapter mAdapter;

    /**
     * One entry per rejected item, in bit order. Its indexes are the adapter positions, and each
     * img_ids holds comma-separated uploaded file ids.
     */
    private List<DoctorAuditDetailBean> mList;

    /**
     * Row targeted by the next upload or delete; refresh sets it and the upload callback reads it.
     */
    private int mCurrentPositon;

    private String mThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_noaudit);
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

    private void init() {
        mImgList = new ArrayList<Integer>();
        // Assumes the intent has extras with a "bean" entry; the cast requires a
        // DoctorAuditDataBean.
        mBean = (DoctorAuditDataBean) getIntent().getExtras().get("bean");
        txt_audit_cause.setText(mBean.getReject_reason());

        mList = new ArrayList<DoctorAuditDetailBean>();

        // reject_option is a bitmask: 0x01 adds certificate_professional (item 1), 0x02
        // certificate_qualification (item 2) and 0x04 certificate_job (item 3). For example, 5
        // (binary 101) yields the professional and job rows in that order, and 0 yields an empty
        // list.
        if ((mBean.getReject_option() & 0x01) > 0) {
            DoctorAuditDetailBean lBean = new DoctorAuditDetailBean();
            lBean.setImg_flag("certificate_professional");
            lBean.setItem(1);
            mList.add(lBean);
        }

        if ((mBean.getReject_option() & 0x02) > 0) {
            DoctorAuditDetailBean lBean = new DoctorAuditDetailBean();
            lBean.setImg_flag("certificate_qualification");
            lBean.setItem(2);
            mList.add(lBean);
        }

        if ((mBean.getReject_option() & 0x04) > 0) {
            DoctorAuditDetailBean lBean = new DoctorAuditDetailBean();
            lBean.setImg_flag("certificate_job");
            lBean.setItem(3);
            mList.add(lBean);
        }

        // The adapter shares mList itself, so changes to its entries show after
        // notifyDataSetChanged.
        mAdapter = new UserNoAuditAdapter(application, mList);
        lv_audit_item.setAdapter(mAdapter);
    }

    @OnClick({R.id.txt_commit})
    private void onclick(View view) {

        switch (view.getId()) {
            case R.id.txt_commit:
                requestModifyInfo();
                break;
        }
    }

    @Override
    public void refresh(Object... param) {
        String strFlag = (String) param[0];

        if ("TAKEPHOTO".equals(strFlag)) {
            mCurrentPositon = (Integer) param[1];
            CharSequence[] sequences = {"选择相册", "拍照"};

            imageChooseItem();
        } else if ("DELETE".equals(strFlag)) {
            mCurrentPositon = (Integer) param[2];
            // DELETE replaces the row's whole img_ids with the string the adapter built, instead
            // of removing a single id here.
            mList.get(mCurrentPositon).setImg_ids((String) param[1]);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择图片完成后，获取PictureID
     *
     * @param mfile
     */
    public void requestPictureFile(File mfile) {
        // Uploads the file, then appends the returned id to the row chosen by mCurrentPositon.
        // That row must still be the one selected when the upload was started.
        ApiClient.uploadFile("http://api.example/Sjtdfile/upload", mfile, "1", null,
                             new ApiClient.NetWorkLisner() {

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
                                     Toast.makeText(getApplicationContext(), "上传文件成功",
                                                    Toast.LENGTH_SHORT).show();
                                     Gson gson = new Gson();
                                     String l_strResult = gson.toJson(bizdata);

                                     // The reply must contain an integer file_id; it is also kept
                                     // in mImgList in upload order.
                                     m_pictureId = bizdata.getAsJsonObject().get("file_id")
                                             .getAsInt();
                                     mImgList.add(m_pictureId);
                                     String l_str = mList.get(mCurrentPositon).getImg_ids();
                                     // Appends with a comma separator: "12" plus id 15 gives
                                     // "12,15", while null or "" gives just "15".
                                     if (!"".equals(l_str) && l_str != null) {
                                         l_str = l_str + "," + m_pictureId;
                                     } else {
                                         l_str = String.valueOf(m_pictureId);
                                     }
                                     mList.get(mCurrentPositon).setImg_ids(l_str);
                                     mAdapter.notifyDataSetChanged();
                                 }
                             });

    }

    private File imgFile;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed picker or camera result is ignored.
        if (resultCode != RESULT_OK)
            return;

        // The Handler is created on the main thread, where onActivityResult runs, so handleMessage
        // and the later adapter updates also run there.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 如果消息来自子线程
                if (msg.what == 1 && msg.obj != null) {
                    requestPictureFile((File) msg.obj);
                }
            }

        };

        new Thread() {
            // Stays null for request code 12, which the final send condition relies on.
            private String selectedImagePath;

            @Override
            public void run() {
                Bitmap bitmap = null;
                /**
                 * 获取选取照片的路径
                 */
                if (requestCode == 11) {
                    // Request code 11 reads a content Uri from the returned intent; without an
                    // intent there is nothing to load, so the thread just ends.
                    if (intent == null)
                        return;

                    Uri selectedImageUri = intent.getData();
                    if (selectedImageUri != null) {
                        selectedImagePath = ImageUtils.getImagePath(selectedImageUri,
                                                                    UserNoAuditActivity.this);
                    }
                    // A resolved local path becomes mImagePath. Otherwise the bitmap is loaded
                    // straight from the Uri, with no file path.
                    if (selectedImagePath != null) {
                        // 本地文件
                        mImagePath = selectedImagePath;
                    } else {
                        // Google+相册
                        bitmap = ImageUtils.loadPicasaImageFromGalley(selectedImageUri,
                                                                      UserNoAuditActivity.this);
                    }

                    // When isMethodsCompat reports support for ECLAIR_MR1, a MediaStore micro
                    // thumbnail is tried by file name first.
                    if (LMApplication.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
                        String imaName = FileUtils.getFileName(mImagePath);
                        if (imaName != null) {
                            bitmap = ImageUtils.loadImgThumbnail(UserNoAuditActivity.this, imaName,
                                                                 MediaStore.Images.Thumbnails.MICRO_KIND);
                        }
                    }

                    // Fallback: decode a thumbnail from the path bounded by 300×225 dp, converted
                    // to pixels for this screen.
                    if (bitmap == null && !StringUtils.isEmpty(mImagePath)) {
                        bitmap = ImageUtils.loadImgThumbnail(mImagePath,
                                                             DisplayUtils.Dp2Px(
                                                                     UserNoAuditActivity.this, 300),
                                                             DisplayUtils.Dp2Px(
                                                                     UserNoAuditActivity.this, 225));
                    }

                }
                /**
                 * 使用手机镜头获取图片的路径
                 */
                else if (requestCode == 12) {

                    // 照片获取成功后，判断图片是否存在
                    String imgName = "";
                    // For request code 12, bitmap is still null here, so the branch depends only
                    // on mImagePath holding a path.
                    int degree = 360;
                    if (bitmap == null && !StringUtils.isEmpty(mImagePath)) {
                        // Reads the rotation the camera recorded, so the image can be turned
                        // upright before saving.
                        degree = ImageUtils.readPictureDegree(mImagePath);
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bitmapOptions.inSampleSize = 2;
                        Bitmap cbitmap = ImageUtils.getBitmapByPath(mImagePath);
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                                .format(new Date());
                        imgName = "luckmom_" + timeStamp + "_" + degree + ".jpg";
                        if (cbitmap != null) {
                            // If the file cannot be decoded, bitmap stays null and the send check
                            // below skips the upload.
                            bitmap = ImageUtils.rotaingImageView(degree, cbitmap);
                        }
                        try {
                            // Compresses the bitmap and writes it back over mImagePath at quality
                            // 100. A failure is logged and reported to Umeng, and the thread
                            // carries on.
                            bitmap = CommonUtils.comp(bitmap);
                            ImageUtils.saveImageToSD(UserNoAuditActivity.this, mImagePath, bitmap,
                                                     100);
                        } catch (Exception e) {
                            e.printStackTrace();

                            MobclickAgent.reportError(getApplicationContext(), e); // 上报异常
                        }
                    }
                }

                // Sends only when a bitmap exists and, for code 11, a local path was resolved. A
                // bitmap loaded from a Uri alone is never uploaded, because the upload needs a
                // file.
                if (bitmap != null && (requestCode != 11 || selectedImagePath != null)) {
                    imgFile = new File(mImagePath);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = imgFile;

                    // Hands the file to the main-thread Handler with what = 1, which triggers
                    // requestPictureFile.
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sends each row's img_flag as the parameter name and its img_ids as the value; a row with no
     * upload sends its img_ids as they are, possibly null.
     */
    private void requestModifyInfo() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        DoctorAuditDetailBean lBean;
        for (int i = 0; i < mList.size(); i++) {
            lBean = mList.get(i);
            list.add(new BasicNameValuePair(lBean.getImg_flag(), lBean.getImg_ids()));
        }

        // to_apply=1 is sent with every resubmission.
        list.add(new BasicNameValuePair("to_apply", "1"));
        ApiClient.post("http://api.example/doctor/modifyinfo", list, null,
                       new ApiClient.NetWorkLisner() {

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
                               UIHelper.toastMsg(getApplicationContext(), "提交成功");

                               Intent l_intent = new Intent(UserNoAuditActivity.this,
                                                            UserAuditStatusActivity.class);
                               l_intent.putExtra("isPass", false);
                               // Closes the activities tracked by AppManager, then opens the audit
                               // status screen with isPass set to false.
                               AppManager.getAppManager().finishAllActivity();
                               startActivity(l_intent);
                           }
                       });
    }
}
