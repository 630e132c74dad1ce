/*
 * Drives a three-step certificate upload for a doctor's audit; the step is picked by the Flag
 * extra (1, 2 or 3, default 1). Each step sets its own texts and sample images. The user picks a
 * gallery image or takes a photo; the result is decoded on a worker thread, handed back through a
 * Handler and uploaded, and each returned file_id is kept in mImgList beside its local file in
 * mFileList. Committing posts the ids as a comma-joined list under the step's certificate field.
 * On success, steps one and two relaunch this activity with the next flag, and step three, which
 * also sends to_apply=1, opens the audit status screen as not passed.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;
import com.norsaza.luckmomdoctor.utils.FileUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.ActionSheetDialog;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCheckActivity extends BaseActivity {
	private static final String TAG = "UserCheckActivity";
	private static final int audit_first = 4;
	private static final int audit_second = 5;
	@ViewInject(R.id.txt_check_step)
	private TextView txt_check_step;
	@ViewInject(R.id.txt_causer_name)
	private TextView txt_causer_name;
	@ViewInject(R.id.txt_ertificate)
	private TextView txt_ertificate;
	@ViewInject(R.id.txt_ertificate_explain)
	private TextView txt_ertificate_explain;
	@ViewInject(R.id.txt_commit)
	private TextView txt_commit;

	/**
	 * Step values for mFlag, read from the Flag extra and passed on to the next launch; init and
	 * requestModifyInfo branch on them, and any other value matches no branch, so init changes no
	 * texts.
	 */
	private final int FIRST_EDIT = 1;
	private final int SECOND_EDIT = 2;
	private final int THIRD_EDIT = 3;
	@ViewInject(R.id.imgbtn_takephoto)
	private ImageButton imgBtn_takePhoto;
	/**
	 * The last picked or captured image file, set on the worker thread just before it is sent to
	 * the Handler.
	 */
	private File imgFile;
	private int mFlag;
	private String mThumbnail;
	@ViewInject(R.id.linear_picture)
	private LinearLayout linear_picture;

	@ViewInject(R.id.iv_picture)
	private ImageView iv_picture;

	@ViewInject(R.id.iv_picture1)
	private ImageView iv_picture1;
	/**
	 * Local files of uploaded images. Entries are appended in the same callback as their ids in
	 * mImgList, so both lists share positions, and a delete looks both up by the same row tag.
	 */
	private List<File> mFileList;

	/**
	 * Header texts for steps two and three; step one uses an inline literal in init.
	 */
	private String mStrStepDesc = "只需俩步就能完成审核";
	private String mStrSeteptodesc = "还需要一步就能完成审核";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_check);
		ViewUtils.inject(this);
		mFileList = new ArrayList<>();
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

	@OnClick({ R.id.txt_commit, R.id.imgbtn_takephoto })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.txt_commit:
			requestModifyInfo();
			break;
		case R.id.imgbtn_takephoto:
			imageChooseItem();
			break;

		default:
			break;
		}
	}

	private void init() {
		mImgList = new ArrayList<>();
		// Defaults to FIRST_EDIT, so a launch without the extra starts at step one.
		mFlag = getIntent().getIntExtra("Flag", FIRST_EDIT);
		if (FIRST_EDIT == mFlag) {
			txt_check_step.setText("只需三步就能完成审核");
			txt_commit.setText("下一步");
			txt_ertificate.setText(getResources()
					.getString(R.string.usercheck1name));
			txt_ertificate_explain.setText(getResources().getString(
					R.string.usercheck1info));
			iv_picture.setImageResource(R.drawable.user_check_crd3);
			// Step one has a single sample image, so the second ImageView is hidden; steps two and
			// three fill both.
			iv_picture1.setVisibility(View.GONE);
		} else if (SECOND_EDIT == mFlag) {
			txt_check_step.setText(mStrStepDesc);
			txt_commit.setText("下一步");
			txt_ertificate.setText(getResources()
					.getString(R.string.usercheck2name));
			txt_ertificate_explain.setText(getResources().getString(
					R.string.usercheck2info));
			iv_picture.setImageResource(R.drawable.user_check_crd4);
			iv_picture1.setImageResource(R.drawable.user_check_crd5);

		} else if (THIRD_EDIT == mFlag) {
			txt_check_step.setText(mStrSeteptodesc);
			txt_commit.setText("提交");
			txt_ertificate.setText(getResources()
					.getString(R.string.usercheck3name));
			txt_ertificate_explain.setText(getResources().getString(
					R.string.usercheck3info));
			iv_picture.setImageResource(R.drawable.user_check_crd1);
			iv_picture1.setImageResource(R.drawable.user_check_crd2);
		}
	}

	// 11：从相册选择，12：拍照
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		// Request 11 is a gallery pick and request 12 is a camera capture; only RESULT_OK is
		// handled. Decoding runs on a worker thread, and the resulting file is handed back through
		// the Handler.
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK)
			return;
		// Created here on the UI thread, so handleMessage, and with it requestFile, runs on the
		// main thread even though the message is sent from the worker.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 更新UI
				switch (msg.what) {
				case 1:
					// Only what == 1 with a non-null file starts an upload.
					if (msg.obj != null) {
						requestFile((File) msg.obj);

					}
					break;
				}
			}
		};
		new Thread() {
			private String selectedImagePath;

			public void run() {
				Bitmap bitmap = null;
				// Gallery path: the Uri is first resolved to a file path; if that yields null, the
				// image is loaded straight from the Uri instead.
				if (requestCode == 11) {
					if (intent == null)
						return;
					Uri selectedImageUri = intent.getData();
					if (selectedImageUri != null) {
						selectedImagePath = ImageUtils.getImagePath(
								selectedImageUri, UserCheckActivity.this);
					}
					if (selectedImagePath != null) {
						mImagePath = selectedImagePath;
					} else {
						bitmap = ImageUtils.loadPicasaImageFromGalley(
								selectedImageUri, UserCheckActivity.this);
					}

					// When this holds, a micro thumbnail looked up by file name replaces any
					// bitmap loaded above; if the lookup returns null, the next step decodes the
					// file scaled to a 300 by 225 dp bound.
					if (LMApplication.isMethodsCompat(7)) {
						String imaName = FileUtils.getFileName(mImagePath);
						if (imaName != null) {
							bitmap = ImageUtils.loadImgThumbnail(
									UserCheckActivity.this, imaName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
						}
					}

					if (bitmap == null && !StringUtils.isEmpty(mImagePath)) {
						bitmap = ImageUtils.loadImgThumbnail(mImagePath,
								DisplayUtils.Dp2Px(UserCheckActivity.this, 300f),
								DisplayUtils.Dp2Px(UserCheckActivity.this, 225f));
					}
				} else if (requestCode == 12) {
					bitmap = null;
					// Camera path: mImagePath was set before the capture intent started. The photo
					// is read, rotated by the angle read from the file, compressed, and saved
					// through saveImageToSD to mImagePath, so the uploaded file is the corrected
					// one.
					if (bitmap == null && !StringUtils.isEmpty(mImagePath)) {
						int degree = ImageUtils.readPictureDegree(mImagePath);// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						Bitmap cbitmap = ImageUtils.getBitmapByPath(mImagePath);
						String timeStamp = new SimpleDateFormat(
								"yyyyMMddHHmmss").format(new Date());
						String fileName = "luckmom_" + timeStamp
								+ "_" + degree + ".jpg";// 照片命名
						if (cbitmap != null) {
							bitmap = ImageUtils.rotaingImageView(degree, cbitmap);
						}
						// A failure while compressing or saving is logged and reported to
						// analytics. bitmap may still be non-null at that point, so the file at
						// mImagePath can still be sent.
						try {
							bitmap = CommonUtils.comp(bitmap);

							ImageUtils.saveImageToSD(UserCheckActivity.this,
									mImagePath, bitmap, 100);

						} catch (Exception e) {
							e.printStackTrace();
							MobclickAgent.reportError(getApplicationContext(), e);
						}
					}
				}
				// A file is sent only when a bitmap was produced. A gallery pick also needs a
				// resolved path, because imgFile is built from mImagePath; an image loaded only
				// from its Uri is decoded but not uploaded.
				if (bitmap != null && (requestCode != 11 || selectedImagePath != null)) {
					imgFile = new File(mImagePath);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imgFile;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void requestFile(final File mfile) {
		// Uploads the file with the type argument "1". Progress is shown from start to stop, and a
		// success records the returned id and rebuilds the picture list.
		ApiClient.uploadFile("http://app-server.example/Sjtdfile/upload", mfile,
				"1", null, new ApiClient.NetWorkLisner() {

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

						Toast.makeText(UserCheckActivity.this.getApplicationContext(), "上传文件成功", Toast.LENGTH_SHORT).show();

						Gson gson = new Gson();
						@SuppressWarnings("unused")
						String file_status = gson.toJson(bizdata);
						// file_id must be present and numeric: get returns null when the key is
						// missing, and getAsInt fails on a non-number.
						m_pictureId = bizdata.getAsJsonObject().get("file_id")
								.getAsInt();// 图片id
						mImgList.add(m_pictureId);
						mFileList.add(mfile);
						refreshImageViews(null);
					}
				});
	}

	protected void refreshImageViews(File file) {
		// Rebuilds every row from mFileList, newest first. Each row is tagged with its list index
		// so that its delete button finds the matching entries.
		linear_picture.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(application);
		for (int i = mFileList.size() - 1; i >= 0; i--) {
			View lView = inflater.inflate(R.layout.layout_picture, null);
			final ImageView l_iv_picture = (ImageView) lView
					.findViewById(R.id.iv_picture);
			final Button btn_delete = (Button) lView
					.findViewById(R.id.btn_delete_picture);
			lView.setTag(i);

			// The whole file is decoded just to read its width and height for the scaling below.
			Bitmap mBitmap = ImageUtils.loadImg(mFileList.get(i)
					.getAbsolutePath());
			int height = mBitmap.getHeight();
			int width = mBitmap.getWidth();
			// Scales to a fixed width of 300. For example, a 1200 by 900 image gives x = 4.0 and h
			// = 225, and h then goes through Dp2Px like the width.
			float x = (float) (width / 300.0);
			int h = (int) (height / x);
			// 宽定为300，高按原图比例缩放
			l_iv_picture.setImageBitmap(ImageUtils.loadImgThumbnail(mFileList
							.get(i).getAbsolutePath(),
					DisplayUtils.Dp2Px(this, 300f),
					DisplayUtils.Dp2Px(this, h)));
			l_iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog(UserCheckActivity.this)
							.builder()
							.setTitle("确定删除？")
							.setPositiveButton("确认",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// The tag is the row's index when the list was built;
											// since every delete rebuilds the list, tags always
											// match the current positions.
											File file = mFileList
													.get((Integer) lView.getTag()); // 获取到文件
											mFileList.remove(file);
											mFileList.remove(lView.getTag());
											Integer l_intId = mImgList
													.get((Integer) lView
															.getTag());
											mImgList.remove(l_intId);
											refreshImageViews(null);
										}
									})
							.setNegativeButton("取消",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();
				}
			});
			linear_picture.addView(lView);
		}
	}

	/**
	 * The field name follows the step, and only step three adds to_apply=1 to request the audit.
	 */
	private void requestModifyInfo() {
		String l_strparam = null;
		List<NameValuePair> params = new ArrayList<>();
		// 多的话循环用逗号隔开
		if (FIRST_EDIT == mFlag) {
			l_strparam = "certificate_professional";
		} else if (SECOND_EDIT == mFlag) {
			l_strparam = "certificate_qualification";
		} else if (THIRD_EDIT == mFlag) {
			l_strparam = "certificate_job";
			params.add(new BasicNameValuePair("to_apply", "1")); // 是否提交审核 ,1提交审核
		}
		String l_str_img = null;
		// Joins the ids in upload order, e.g. ids 12, 15, 20 give "12,15,20". With nothing
		// uploaded, l_str_img stays null and is sent as the field's value.
		for (int i = 0; i < mImgList.size(); i++) {
			if (i == 0) {
				l_str_img = String.valueOf(mImgList.get(i));
			} else {
				l_str_img += "," + String.valueOf(mImgList.get(i));
			}
		}
		for (int i = 0; i < mImgList.size(); i++) {
		}
		params.add(new BasicNameValuePair(l_strparam, l_str_img));
		ApiClient.post("http://app-server.example/doctor/modifyinfo", params,
				null, new ApiClient.NetWorkLisner() {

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
						UIHelper.toastMsg(UserCheckActivity.this.getApplicationContext(), "提交成功");
						// Steps one and two start this activity again with the next flag, without
						// finishing the current one. Step three finishes all tracked activities
						// and opens the status screen with isPass false.
						if (FIRST_EDIT == mFlag) {
							Intent l_intent = new Intent(
									UserCheckActivity.this,
									UserCheckActivity.class);
							l_intent.putExtra("Flag", SECOND_EDIT);
							startActivity(l_intent);
						} else if (SECOND_EDIT == mFlag) {
							Intent l_intent = new Intent(
									UserCheckActivity.this,
									UserCheckActivity.class);
							l_intent.putExtra("Flag", THIRD_EDIT);
							startActivity(l_intent);

						} else if (THIRD_EDIT == mFlag) {
							Intent l_intent = new Intent(
									UserCheckActivity.this,
									UserAuditStatusActivity.class);
							l_intent.putExtra("isPass", false);
							AppManager.getAppManager().finishAllActivity();
							startActivity(l_intent);

						}
					}

				});
	}

	/**
	 * Offers camera or gallery. The camera writes to image.jpg at the root of external storage and
	 * records that path in mImagePath for request 12. The gallery uses ACTION_GET_CONTENT below
	 * API 19 and ACTION_PICK on the media store from 19 on; both go through a chooser as request
	 * 11.
	 */
	public void imageChooseItemd() {
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File isExists = new File(
										Environment.getExternalStorageDirectory()
												+ "/image.jpg");
								// Any earlier copy is deleted first, so the file read after
								// capture is the new photo.
								if (isExists.exists()) {
									isExists.delete();
								}
								Uri imageUri = Uri.fromFile(new File(
										Environment.getExternalStorageDirectory(),
										"image.jpg"));
								mImagePath = isExists.getPath();

								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
								startActivityForResult(intent, 12);
							}
						})
				.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent;
								if (Build.VERSION.SDK_INT < 19) {
									intent = new Intent();
									intent.setAction(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(
											Intent.createChooser(intent,
													"选择图片"), 11);
								} else {
									intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									startActivityForResult(
											Intent.createChooser(intent,
													"选择图片"), 11);
								}
							}
						}).show();

	}

}
