/*
 * Runs a four-step qualification upload in which this same activity is relaunched once per step,
 * with the step chosen by the "check_flag" extra. Each step shows its own example layout and
 * labels. The title bar's right text joins the ids in the inherited picture-id list into a
 * comma-separated string and passes it, along with the strings from earlier steps, to the next
 * instance as extras. At step four the four strings are posted through requestModifyInfo and
 * CheckResultActivity is opened. refreshImageViews rebuilds the thumbnail row from the inherited
 * picture file list, and each thumbnail's delete button calls it again after removing entries.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckBaseActivity extends BaseActivity {
	/** 认证步骤 */
	private static final String TAG = "CheckBaseActivity";

	/** 添加图片 */
	@ViewInject(R.id.check_base_iv)
	private ImageView	mImgViewAddPhoto;

	/** 需要步骤 */
	@ViewInject(R.id.check_tv_need_step)
	private TextView	mTxtStep;

	/** 提交凭证 */
	@ViewInject(R.id.check_tv_certificate)
	private TextView	mTxtCertificate;

	/** 图片布局 */
	@ViewInject(R.id.check_base_layout_iv)
	private LinearLayout mLayPicture;

	/** 证明范例 */
	@ViewInject(R.id.item_check_example)
	private LinearLayout mLaySubmitCertificate;

	/** 下一步 */
	private TextView	mTxtTitleRightNext;

	/**
	 * Logged-in doctor read in initFourCreateViews; when null, doctor_id is left out of the
	 * request and the status update on success is skipped.
	 */
	private DoctorBean	mDocbean;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_qualification_check);

		createTitle();
		ViewUtils.inject(this);

		// Must run last: it needs mTxtTitleRightNext, which createTitle looks up after
		// initTitleView, and the @ViewInject fields, which the inject call fills in.
		initFourCreateViews();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.checking);
		mStrTitleRight = getString(R.string.nextstep);
		initTitleView();
		mTxtTitleRightNext = (TextView) findViewById(R.id.title_right_text);
	}

	/**
	 * 每一步要显示的视图不同
	 */
	private void initFourCreateViews() {
		mApplication = (LMApplication) getApplication();
		mDocbean = mApplication.getLoginInfo();
		// A launch without the extra starts at step 1; a value outside 1 to 4 falls to the default
		// branch, which adds no example view and sets no next-step listener.
		int stepKey = getIntent().getIntExtra("check_flag", 1);

		switch (stepKey) {
			case 1:
				View vStep1 = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_check_first_example, null);
				mLaySubmitCertificate.addView(vStep1);
				/**
				 * 点击下一步提交第一组图片
				 */
				mTxtTitleRightNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strStep1PictureId = "";
						// Joins ids with commas and no separator before the first one, e.g. ids
						// [12, 7] give "12,7"; an empty list gives "".
						for (int i = 0; i < mListPictureId.size(); i++) {
							int intPicId = mListPictureId.get(i);
							strStep1PictureId = strStep1PictureId
									+ ("".equals(strStep1PictureId) ? intPicId : "," + intPicId);
						}
						LYLog.i(TAG, "=======================" + strStep1PictureId);
						Intent intentStep1 = new Intent(CheckBaseActivity.this, CheckBaseActivity.class);
						// Starts a fresh instance for step 2 and hands over the step-1 string,
						// since each instance only knows its own pictures.
						intentStep1.putExtra("check_flag", 2);
						intentStep1.putExtra("check_step_1_flag", strStep1PictureId);
						startActivity(intentStep1);
					}
				});
				break;

			case 2:
				mTxtStep.setText(R.string.ly_check_step_3);
				mTxtCertificate.setText(R.string.ly_submit_certificate_2);
				View vStep2 = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_check_second_example, null);
				mLaySubmitCertificate.addView(vStep2);
				/**
				 * 点击下一步提交第二组图片
				 */
				mTxtTitleRightNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read from the intent that started this instance; if that intent lacked
						// the extra, getStringExtra yields null and null is forwarded.
						String strStep1PictureId = getIntent().getStringExtra("check_step_1_flag");
						String strStep2PictureId = "";
						for (int i = 0; i < mListPictureId.size(); i++) {
							int intPicId = mListPictureId.get(i);
							strStep2PictureId = strStep2PictureId
									+ ("".equals(strStep2PictureId) ? intPicId : "," + intPicId);
						}
						LYLog.i(TAG, "=======================" + strStep2PictureId);
						Intent intentStep2 = new Intent(CheckBaseActivity.this, CheckBaseActivity.class);
						// Step 3 needs both earlier strings because step 4 submits all four at
						// once.
						intentStep2.putExtra("check_flag", 3);
						intentStep2.putExtra("check_step_1_flag", strStep1PictureId);
						intentStep2.putExtra("check_step_2_flag", strStep2PictureId);
						startActivity(intentStep2);
					}
				});
				break;

			case 3:
				mTxtStep.setText(R.string.ly_check_step_2);
				mTxtCertificate.setText(R.string.ly_submit_certificate_3);
				View lVThirdExample = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_check_third_example, null);
				mLaySubmitCertificate.addView(lVThirdExample);
				/**
				 * 点击下一步提交第三组图片
				 */
				mTxtTitleRightNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strStep1PictureId = getIntent().getStringExtra("check_step_1_flag");
						String strStep2ictureId = getIntent().getStringExtra("check_step_2_flag");
						String strStep3PictureId = "";
						for (int i = 0; i < mListPictureId.size(); i++) {
							int intPicId = mListPictureId.get(i);
							strStep3PictureId = strStep3PictureId
									+ ("".equals(strStep3PictureId) ? intPicId : "," + intPicId);
						}
						LYLog.i(TAG, "=======================" + strStep3PictureId);
						Intent lIntentThird = new Intent(CheckBaseActivity.this, CheckBaseActivity.class);
						lIntentThird.putExtra("check_flag", 4);
						lIntentThird.putExtra("check_step_1_flag", strStep1PictureId);
						lIntentThird.putExtra("check_step_2_flag", strStep2ictureId);
						lIntentThird.putExtra("check_step_3_flag", strStep3PictureId);
						startActivity(lIntentThird);
					}
				});
				break;

			case 4:
				mTxtStep.setText(R.string.ly_check_step_1);
				mTxtCertificate.setText(R.string.ly_submit_certificate_4);
				/**
				 * 第四组步骤，点击按钮变为提交
				 */
				mTxtTitleRightNext.setText(R.string.ly_submit_check);
				View lVFourthExample = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_check_fourth_example, null);
				mLaySubmitCertificate.addView(lVFourthExample);
				/**
				 * 点击完成，提交申请
				 */
				mTxtTitleRightNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String strStep1PictureId = getIntent().getStringExtra("check_step_1_flag");
						String strStep2PictureId = getIntent().getStringExtra("check_step_2_flag");
						String strStep3PictureId = getIntent().getStringExtra("check_step_3_flag");
						String strStep4PictureId = "";
						for (int i = 0; i < mListPictureId.size(); i++) {
							int intPicId = mListPictureId.get(i);
							strStep4PictureId = strStep4PictureId
									+ ("".equals(strStep4PictureId) ? intPicId : "," + intPicId);
						}
						LYLog.i(TAG, "=======================" + strStep4PictureId);
						// Argument order maps step 1 to certificate_professional, step 2 to
						// certificate_qualification, step 3 to certificate_job and step 4 to
						// identification.
						requestModifyInfo(strStep1PictureId, strStep2PictureId, strStep3PictureId, strStep4PictureId);
						// The result screen receives only the step-4 string; the earlier ones go
						// only into the request.
						Intent lIntentThird = new Intent(CheckBaseActivity.this, CheckResultActivity.class);
						lIntentThird.putExtra("check_step_4_flag", strStep4PictureId);
						startActivity(lIntentThird);
					}
				});
				break;

			default:
				break;
		}
	}

	@OnClick(R.id.check_base_iv)
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.check_base_iv:
				// Caps pictures per step at two: with 0 or 1 files the chooser opens, and at 2 a
				// toast is shown instead.
				if (mListPicFile.size() < 2) {
					imageChooseItem();
				} else {
					CommonUtils.toastMsg(this, getString(R.string.ly_submit_picture));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void refreshImageViews() {
		// Clears and re-adds the add-photo view so it stays first, with the thumbnails after it in
		// list order.
		mLayPicture.removeAllViews();
		mLayPicture.addView(mImgViewAddPhoto);
		LayoutInflater lInflater = LayoutInflater.from(mApplication);
		for (int i = 0; i < mListPicFile.size(); i++) {
			LYLog.i(TAG, mListPicFile.size() + "");
			Bitmap bitmapPic = ImageUtils.loadImg(mListPicFile.get(i).getAbsolutePath());
			int intHeightPic = bitmapPic.getHeight();
			int intWidthPic = bitmapPic.getWidth();
			// Scales height to a 300-wide box: a 1200x900 image gives ratio 4.0 and h 225, so the
			// thumbnail is requested at 300 by 225 dp converted to pixels.
			float ratio = (float) (intWidthPic / 300.0);
			int h = (int) (intHeightPic / ratio);
			// Final copy of the index so the tap listener can use it; the same index is also
			// stored as the view tag for the delete button.
			final int currentPositon = i;
			final View view = lInflater.inflate(R.layout.item_check_picture, null);
			view.setTag(i);
			ImageView imgViewPic = (ImageView) view.findViewById(R.id.iv_picture);
			imgViewPic.setImageBitmap(ImageUtils.loadImgThumbnail(mListPicFile.get(i).getAbsolutePath(),
					CommonUtils.dip2px(this, 300.0F),
					CommonUtils.dip2px(this, h)));
			imgViewPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgViewPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent lIntent = new Intent(CheckBaseActivity.this, ImagePagerActivity.class);
					Bundle lBundle = new Bundle();
					// The viewer receives the picture-id list, cast to Serializable, plus the
					// index of the tapped thumbnail.
					lBundle.putSerializable("images_path", (Serializable) mListPictureId);
					lBundle.putInt("image_position", currentPositon);
					lIntent.putExtras(lBundle);
					startActivity(lIntent);
				}
			});
			Button btnDeletePic = (Button) view.findViewById(R.id.btn_delete_picture);
			btnDeletePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The tag holds the index from this build; the refresh below rebuilds every
					// view, so the tags match the shortened lists again.
					File file = mListPicFile.get((Integer) view.getTag());
					mListPicFile.remove(file);
					mListPicFile.remove(view.getTag());
					Integer l_intId = mListPictureId.get((Integer) view.getTag());
					mListPictureId.remove(l_intId);
					refreshImageViews();
				}
			});
			mLayPicture.addView(view);
		}

	}

	/**
	 * 提交所有要修改的信息
	 */
	protected void requestModifyInfo(String professionalId, String qualificationId, String jobId, String IdcardId) {
		// Form fields for the modify-info post; the four certificate values are the comma-joined
		// id strings from the steps.
		final List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
		if (mDocbean != null) {
			listNameValue.add(new BasicNameValuePair("doctor_id", String.valueOf(mDocbean.getDoctor_id())));
		}
		// to_apply is always sent as 1.
		listNameValue.add(new BasicNameValuePair("to_apply", 1 + ""));
		listNameValue.add(new BasicNameValuePair("certificate_professional", professionalId));
		listNameValue.add(new BasicNameValuePair("certificate_qualification", qualificationId));
		listNameValue.add(new BasicNameValuePair("certificate_job", jobId));
		listNameValue.add(new BasicNameValuePair("identification", IdcardId));
		ApiClient.postNormal(this, "http://service.example/doctor/modifyinfo", listNameValue,
				new NetWorkLisner() {
					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						// On success the cached doctor's status is set to 1 and saved through
						// saveLoginInfo.
						if (mDocbean != null) {
							mDocbean.setStatus(1);
							LMApplication.getInstance().saveLoginInfo(mDocbean);
						}
						CommonUtils.toastMsg(CheckBaseActivity.this, getString(R.string.ly_submit_check_succ));
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onError(ErrorBean errorBean) {
						/**===================对缺少内容进行提示========================**/
						CommonUtils.toastMsg(CheckBaseActivity.this, errorBean.getError_info().toString());
					}
				});
	}

}
