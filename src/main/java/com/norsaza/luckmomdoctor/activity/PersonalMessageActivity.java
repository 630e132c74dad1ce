/*
 * Shows the logged-in doctor's profile and lets them replace their headshot. On resume it requests
 * the profile, and only the cached copy delivered to onReadCache fills the text fields. A headshot
 * change runs in this order: camera (request 2) or gallery (request 3), resize and re-save, crop
 * (request 200), write the crop to a file, upload it, then post the returned file id and reload
 * the avatar. The static imagePath carries the working file path between these steps. The skill
 * and introduction rows open PersonalMessageBaseActivity with health_flag 1 or 2.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人基本信息
 * 
 */
public class PersonalMessageActivity extends BaseActivity  {

	@ViewInject(R.id.personal_iv_headshow)
	private ImageView mImgViewHeadShow;

	@ViewInject(R.id.personal_tv_name)
	private TextView mTxtName;

	@ViewInject(R.id.personal_tv_hospital)
	private TextView mTxtHospital;

	@ViewInject(R.id.personal_tv_departments)
	private TextView mTxtDepartments;

	@ViewInject(R.id.personal_tv_job)
	private TextView mTxtJob;

	@ViewInject(R.id.personal_tv_skill)
	private TextView mTxtSkill;

	@ViewInject(R.id.personal_tv_introduce)
	private TextView mTxtIntroduce;

	private LMApplication mApplication;
	/**
	 * File id from the upload response, sent as header_img by requestModifyInfo.
	 */
	public int mIntPictureId;
	/**
	 * Login info read once in initView. It supplies doctor_id to every request and to the avatar
	 * URL; when it is null, requests go out without doctor_id and no avatar is loaded.
	 */
	private DoctorBean mDocbean;
	/**
	 * Static, so the path written before the camera starts is still there when the result arrives,
	 * even if this activity instance is recreated in the same process.
	 */
	private static String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be injected before initBitmapUtils uses mImgViewHeadShow. initView must
		// also run first, because it provides mDocbean.
		super.onCreate(savedInstanceState);
		setContentView(com.norsaza.luckmomdoctor.R.layout.activity_personal_message);
		createTitle();
		ViewUtils.inject(this);
		initView();
		initBitmapUtils();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.personinfo);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, including after the editor activity
		// finishes.
		if (LMApplication.getInstance().isLogin() == true) {
			requestPersonalContact();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mApplication = (LMApplication) this.getApplication();
		mDocbean = mApplication.getLoginInfo();
	}

	/**
	 * 图片加载
	 */
	private void initBitmapUtils() {
		// Without login info there is no doctor id for the avatar URL, so nothing is loaded.
		if (mDocbean != null) {
			Bitmap bitmap = LMApplication
					.getInstance()
					.mBitmapLoader
					.loadImage(
							mImgViewHeadShow,
							"http://doctor-service.example/sjtdfile/getdocheaderimg/doctor_id/" + mDocbean.getDoctor_id(), R.drawable.chat_default_left);
			// A bitmap returned by loadImage is set on the view at once.
			if (bitmap != null)
				mImgViewHeadShow.setImageBitmap(bitmap);
		}
	}

	/**
	 * 监听事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.personal_layoutR_headshow, R.id.personal_layoutR_skill, R.id.personal_layoutR_introduce })
	private void OnClick(View view) {
		switch (view.getId()) {
		case R.id.personal_layoutR_headshow: // 修改头像
			selectPhotoType();
			break;
		case R.id.personal_layoutR_skill: // 修改擅长的项目
			// health_flag 1 and 2 select the skill and introduction branches in the editor's
			// switch, which reads the matching "skill" or "introduce" extra.
			Intent mailIntent = new Intent(PersonalMessageActivity.this, PersonalMessageBaseActivity.class);
			mailIntent.putExtra("skill", mTxtSkill.getText());
			mailIntent.putExtra("title", getString(R.string.skill));
			mailIntent.putExtra("health_flag", 1);
			startActivity(mailIntent);
			break;
		case R.id.personal_layoutR_introduce: // 修改个人简介
			Intent phonenumIntent = new Intent(PersonalMessageActivity.this, PersonalMessageBaseActivity.class);
			phonenumIntent.putExtra("introduce", mTxtIntroduce.getText());
			phonenumIntent.putExtra("title", getString(R.string.introduce));
			phonenumIntent.putExtra("health_flag", 2);
			startActivity(phonenumIntent);
			break;
		}
	}

	/**
	 * 选择相片
	 */
	private void selectPhotoType() {
		// Offers two choices: the camera, whose result is handled as request 2, or the gallery,
		// handled as request 3.
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.ly_take_photograph), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Creates the save directory if needed, so the camera has a folder to
						// write into.
						File mPicturePathFile = new File(LYConstant.DEFAULT_SAVE_IMAGE_PATH);
						if (!mPicturePathFile.exists()) {
							// 保存到sdcard卡指定文件夹中
							mPicturePathFile.mkdirs();
						}
						File file = new File(mPicturePathFile, System.currentTimeMillis() + ".jpg");
						// Records the target path, because the camera result in onActivityResult
						// only learns the file location from here.
						imagePath = file.getPath();
						// 指定拍照存储位置
						Uri imageUri = Uri.fromFile(file);
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(openCameraIntent, 2);
					}
				}).addSheetItem(getString(R.string.ly_select_picture), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent;
						// Below API 19 the code uses a GET_CONTENT intent filtered to images. From
						// API 19 on it uses ACTION_PICK on external image media.
						if (Build.VERSION.SDK_INT < 19) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
						} else {
							intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						startActivityForResult(intent, 3);
					}
				}).show();
	}

	/**
	 * The branch is chosen by requestCode only: 2 for camera, 3 for gallery, 200 for crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机
		if (requestCode == 2) {
			try {
				// Resizes the captured photo and saves it again under the default save directory
				// with the same file name. For example, ".../abc.jpg" yields "/abc.jpg", which is
				// appended to DEFAULT_SAVE_IMAGE_PATH. Any exception is printed, and no crop
				// starts.
				Bitmap bm = ImageUtils.resizePhoto(imagePath);

				String imagePathstr = imagePath.substring(imagePath.lastIndexOf(File.separator), imagePath.length());
				imagePath = LYConstant.DEFAULT_SAVE_IMAGE_PATH + imagePathstr;
				ImageUtils.saveImageToSD(getApplicationContext(), imagePath, bm, 100);
				// 裁剪
				crop();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 3) {// 相册
			if (data == null) {
				return;
			}
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				// Resolves the picked content URI to a file path through its DATA column.
				// getColumnIndex returns -1 when that column is absent, and the path then stays
				// null.
				Cursor c = getContentResolver().query(selectedImage, null, null, null, null);
				imagePath = null;
				if (c != null) {
					int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
					if (c.moveToFirst() && columnIndex >= 0) {
						imagePath = c.getString(columnIndex);
					}
					c.close();
				}

				// With no usable path (null or the literal "null"), a toast is shown and the flow
				// stops.
				if (imagePath == null || imagePath.equals("null")) {
					Toast.makeText(getApplicationContext(), getString(R.string.ly_no_need_picture), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					Bitmap bm = ImageUtils.resizePhoto(imagePath);

					// Same resize and re-save as the camera branch, so crop always works on a copy
					// in the default save directory.
					String imagePathstr = imagePath.substring(imagePath.lastIndexOf(File.separator), imagePath.length());
					imagePath = LYConstant.DEFAULT_SAVE_IMAGE_PATH + imagePathstr;
					ImageUtils.saveImageToSD(getApplicationContext(), imagePath, bm, 100);
					// 裁剪
					crop();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 裁剪后图片上交并处理
		else if (requestCode == 200) {
			// Because crop requests return-data, the cropped image comes back as a Bitmap in the
			// "data" extra.
			if (data != null) {
				Bundle extras = data.getExtras();
				Bitmap bmap = (Bitmap) extras.get("data");
				saveBmpToSd(bmap);
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	private void crop() {
		// The crop intent asks for a 1:1 aspect and a 150×150 output, returned inline and handled
		// as request 200.
		if (imagePath != null) {
			Intent intent = new Intent();
			// 设置intent的Action属性
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 也可以控制比例
			intent.putExtra("aspectY", 1);// 也可以控制比例
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 200);
		}
	}

	/**
	 * 保存裁剪后的图片并上传
	 * 
	 * @param bitmap
	 */
	private void saveBmpToSd(Bitmap bitmap) {
		// Names the output by the current time in milliseconds, deleting any file already at that
		// name before writing.
		File mfilePicturePathFile = new File(LYConstant.DEFAULT_SAVE_IMAGE_PATH);
		File f = new File(mfilePicturePathFile, System.currentTimeMillis() + ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// imagePath now points at the cropped file, which is the one uploaded.
			imagePath = f.getPath();

			// 上传文件
			requestFile(new File(imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交文件
	 * 
	 * @param mfile
	 */
	private void requestFile(File mfile) {

		// onStart and onStop show and hide the loading indicator. A successful upload moves on to
		// requestModifyInfo, and a failure shows a toast.
		ApiClient.uploadFile(this, "http://doctor-service.example/Sjtdfile/upload", mfile, "1", null, new NetWorkLisner() {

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
				if (!responseData.isJsonNull()) {
					// Reads the integer "file_id" from the response and stores it so the next
					// request can attach it as the new header image.
					mIntPictureId = responseData.getAsJsonObject().get("file_id").getAsInt();

					 requestModifyInfo();
				}
			}

			@Override
			public void onFail() {
				Toast.makeText(getApplicationContext(), getString(R.string.ly_submit_file_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(PersonalMessageActivity.this, errorBean.getError_info().toString());
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void requestPersonalContact() {
		// doctor_id is added only when login info exists.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (mDocbean != null) {
			list.add(new BasicNameValuePair("doctor_id", String.valueOf(mDocbean.getDoctor_id())));
		}

		// postHaveCache is called with true. onResultSuccess does nothing, so the fields are
		// filled only from onReadCache when a cached response exists. When there is no cache, the
		// fields keep their current text.
		ApiClient.postHaveCache(true, this, "http://doctor-service.example/doctor/getmyinfo", list, new NetWorkLisner() {
			@Override
			public void onResultSuccess(JsonElement responseData) {

			}

			@Override
			public void onStop() {
				hideLoad();

			}

			@Override
			public void onStart() {
				showLoad();
			}

			@Override
			public void onFail() {

			}

			@Override
			public void onReadCache(String strCacheData, boolean isExistCache) {
				if (isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
					// A JSON null cache entry is skipped and leaves the fields as they are.
					if (!js.isJsonNull()) {
						DoctorBean l_doctor = gson.fromJson(js, DoctorBean.class);
						initPersonalData(l_doctor);
					}
				}
			}
		});
	}

	/**
	 * 获取医生信息成功
	 * 
	 * @param docBean
	 */
	protected void initPersonalData(DoctorBean docBean) {
		// A null bean clears all six fields instead of leaving stale text.
		if (docBean != null && !"".equals(docBean)) {
			mTxtName.setText(docBean.getReal_name());
			mTxtHospital.setText(docBean.getHospital());
			mTxtDepartments.setText(docBean.getDepart());
			mTxtJob.setText(docBean.getDuty());
			mTxtSkill.setText(docBean.getSkill());
			mTxtIntroduce.setText(docBean.getIntroduce());
		} else {
			mTxtName.setText("");
			mTxtHospital.setText("");
			mTxtDepartments.setText("");
			mTxtJob.setText("");
			mTxtSkill.setText("");
			mTxtIntroduce.setText("");
		}

	}

	/**
	 * 修改头像
	 */
	private void requestModifyInfo() {
		// Sends doctor_id (when known) and the uploaded file id as header_img.
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		if (mDocbean != null) {
			lList.add(new BasicNameValuePair("doctor_id", String.valueOf(mDocbean.getDoctor_id())));
		}
		lList.add(new BasicNameValuePair("header_img", String.valueOf(mIntPictureId)));

		ApiClient.postNormal(this, "http://doctor-service.example/doctor/modify_header", lList, new NetWorkLisner() {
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
				if (mDocbean != null) {
					// Evicts the cached image for the avatar URL, then loads the same URL again so
					// the view shows the newly uploaded headshot.
					LMApplication.getInstance().mBitmapLoader
							.removeFromCache("http://doctor-service.example/sjtdfile/getdocheaderimg/doctor_id/" + mDocbean.getDoctor_id());
					Bitmap bitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(
									mImgViewHeadShow,
									"http://doctor-service.example/sjtdfile/getdocheaderimg/doctor_id/" + mDocbean.getDoctor_id(), R.drawable.chat_default_left);
					if (bitmap != null)
						mImgViewHeadShow.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

}
