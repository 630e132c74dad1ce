/*
 * Shows and edits the signed-in doctor's own profile. On creation it posts to getmyinfo, parses
 * the reply into mBean and fills the screen through init. Skill and introduction text are edited
 * in MySingleEditActivity and come back through onActivityResult. A new photo is cropped (request
 * 2), recompressed as JPEG, uploaded by requestFile, and then requestModifyInfo saves the fields
 * with the returned image id. mBean, mImagePath and uritempFile are shared across these
 * asynchronous steps, so each step depends on an earlier one having set them.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPersonInfoActivity extends BaseActivity{
public final static String TAG="MyPersonInfoActivity";
	
	private static final String IMAGE_UNSPECIFIED="image/*";
	private File imgFile;
	private String theLarge;
	private String theThumbnail;
	private Uri uritempFile;

	@ViewInject(R.id.imgview_myphoto)                   private ImageView imgview_myphoto;
	@ViewInject(R.id.edttxt_person_department)          private EditText  edttxt_person_department;
	@ViewInject(R.id.edttxt_person_hospital)            private EditText  edttxt_person_hospital;
	@ViewInject(R.id.edttxt_person_name)                private EditText  edttxt_person_name;
	@ViewInject(R.id.edttxt_person_job)                 private EditText  edttxt_person_job;
	@ViewInject(R.id.txt_commit)                        private TextView  txt_commit;
	@ViewInject(R.id.relative_good)                     private RelativeLayout  relative_good;
	@ViewInject(R.id.edttxt_person_skill)               private TextView        edttxt_person_skill;
	@ViewInject(R.id.relative_introduce)                private RelativeLayout  relative_introduce;
	@ViewInject(R.id.edttxt_person_introduce)           private TextView        edttxt_person_introduce;

	/**
	 * Starts as an empty bean and is replaced by the parsed getmyinfo reply; its doctor id builds
	 * the avatar URL used in init, requestModifyInfo and requestFile.
	 */
	private DoctorBean mBean;
	/**
	 * Request codes for the two single-field editor screens; they differ from 2, 11 and 12, which
	 * onActivityResult also handles.
	 */
	private static final int GOOD_FLAG=55;
	private static final int INTRODUCE_FLAG=56;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_personinfo);
		ViewUtils.inject(this);
		mBean=new DoctorBean();
		// The fields stay blank until this request succeeds and calls init.
		requestGetMyInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	/*主界面的UI初始化*/
	private void init(){
		edttxt_person_name.setText(mBean.getReal_name());
		edttxt_person_name.setTextSize(14);
		edttxt_person_hospital.setText(mBean.getHospital());
		edttxt_person_hospital.setTextSize(14);
		edttxt_person_introduce.setText(mBean.getIntroduce());
		edttxt_person_job.setText(mBean.getDuty());
		edttxt_person_job.setTextSize(14);
		edttxt_person_skill.setText(mBean.getSkill());
		edttxt_person_department.setText(mBean.getDepart());
		edttxt_person_department.setTextSize(14);
		// The avatar is fetched by a URL built from the doctor id, so it needs the bean loaded
		// from the server.
		application.getmBitmapUtils().display(imgview_myphoto,"http://api.example/sjtdfile/getdocheaderimg/doctor_id/"+mBean.getDoctor_id());
	}
	
	/*主界面事件处理*/
	@OnClick({R.id.relative_good,R.id.relative_introduce,R.id.txt_commit,R.id.edttxt_person_introduce,R.id.edttxt_person_skill,R.id.imgview_myphoto})
	private void onclick(View view){
		switch (view.getId()) {
		case R.id.txt_commit:
			 requestModifyInfo();
			break;
		case R.id.imgview_myphoto:
			imageChooseItem();
			break;
		case R.id.relative_good:
		case R.id.edttxt_person_skill:
		    // Tapping either the row or the text opens the editor with the current text and a
		    // title; the edited text returns under GOOD_FLAG.
		    Intent l_Intent=new Intent(this, MySingleEditActivity.class);
		    l_Intent.putExtra("Content", edttxt_person_skill.getText().toString());
		    l_Intent.putExtra("Title", "擅长");
		    startActivityForResult(l_Intent, GOOD_FLAG);
			break;
		case R.id.relative_introduce:
		case R.id.edttxt_person_introduce:
			Intent l_Intent2=new Intent(this, MySingleEditActivity.class);
			l_Intent2.putExtra("Content", edttxt_person_introduce.getText().toString());
			l_Intent2.putExtra("Title", "简介");
			startActivityForResult(l_Intent2,INTRODUCE_FLAG);
			break;
		default:
			break;
		}
	}
		
	/*获取个人信息*/
	private void requestGetMyInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post("http://api.example/doctor/getmyinfo", list, null,new ApiClient.NetWorkLisner() {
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
				Gson l_gson=new Gson();
				// mBean must be replaced before init runs, because init reads every displayed
				// value from it.
				mBean=l_gson.fromJson(bizdata, DoctorBean.class);
				init();
			}
		});
	}
	
	/*修改个人信息*/
	private void requestModifyInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The text fields on screen are sent too, and the image id (0 while no new image was uploaded).
		list.add(new BasicNameValuePair("real_name", edttxt_person_name.getText().toString()));
		list.add(new BasicNameValuePair("hospital", edttxt_person_hospital.getText().toString()));
		list.add(new BasicNameValuePair("depart", edttxt_person_department.getText().toString()));
		list.add(new BasicNameValuePair("duty", edttxt_person_job.getText().toString()));
		list.add(new BasicNameValuePair("header_img", String.valueOf(m_pictureId)));
		
		ApiClient.post("http://api.example/doctor/modifyinfo",list,null, new ApiClient.NetWorkLisner() {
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
				// When this save follows an upload, requestFile has already cleared the cached
				// avatar for this URL, so the new image is loaded instead of the old copy.
				application.getmBitmapUtils().display(imgview_myphoto,"http://api.example/sjtdfile/getdocheaderimg/doctor_id/"+mBean.getDoctor_id());
			}
		});
		
	}

     /*文件上传*/
	public void  requestFile(File mfile){
		ApiClient.uploadFile("http://api.example/Sjtdfile/upload",mfile,"1", null,new ApiClient.NetWorkLisner() {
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
				Toast.makeText(getApplicationContext(), "上传文件成功", Toast.LENGTH_SHORT).show();
				Gson gson=new Gson();
				gson.toJson(bizdata);
				// The server's file_id becomes m_pictureId, which requestModifyInfo sends as
				// header_img.
				m_pictureId=bizdata.getAsJsonObject().get("file_id").getAsInt();
				System.out.println("ddddddddddddddddd"+m_pictureId);
				// The cache entry is cleared before the profile save, so the redisplay after that
				// save has to load the new picture again.
				application.getmBitmapUtils().clearCache("http://api.example/sjtdfile/getdocheaderimg/doctor_id/"+mBean.getDoctor_id());
				// Saving right after the upload ties the new image to the profile without the user
				// pressing commit.
				requestModifyInfo();
			}
		});
	}
	
	/*裁剪*/
	private void startCrop(Uri uri){
		Intent intent =new Intent("com.android.camera.action.CROP");
		System.out.println("--------------------"+uri);
		 // Square 1:1 crop scaled to 640 x 640, written as JPEG to a file beside mImagePath rather
		 // than returned in the intent.
		 intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 640);
	        intent.putExtra("outputY", 640);
	        // onActivityResult reads the cropped image back from uritempFile under request 2, so
	        // this field has to be set before the crop returns. The file name is mImagePath with
	        // "crop.jpg" appended.
	        uritempFile = Uri.parse("file:///" + mImagePath + "crop.jpg");
            intent.putExtra("output", uritempFile);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        startActivityForResult(intent, 2);
	}
	

	//判断sd卡是否可以用
    private boolean isSDCardCanUser(){
    	// Returns true only in the MEDIA_MOUNTED state; read-only or removed storage counts as
    	// unusable.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    
	/*页面查询回来的内容*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  switch (requestCode) {
			case 11:
				//获取选中图片的路径并裁剪
				if(data!=null){
					// The picked image's file path is kept so that later output files can be named
					// after it; cropping itself uses the content URI.
					mImagePath=ImageUtils.getImagePath(data.getData(), this);
					startCrop(data.getData());
				}
				break;
			case 12:
				// This branch reads the file already at mImagePath, so that path must be set
				// before request 12 is started.
				if(resultCode==RESULT_OK){
					File picture = new File(mImagePath);
					startCrop(Uri.fromFile(picture));
				}
				break;
			case 2:
				Bitmap bitmap;
				 // When the crop returns no intent, the image is not uploaded and only a log line
				 // is printed.
				 if(data==null){
					 System.out.println("-----------------------------");
				 }else{
					 try {
						InputStream inputStream=getContentResolver().openInputStream(uritempFile);
						bitmap=BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						// Keeps only the text before the first comma and appends "compress.jpg".
						// For example, "/sdcard/a.jpg" becomes "/sdcard/a.jpgcompress.jpg".
						mImagePath=mImagePath.split(",")[0]+"compress.jpg";
						OutputStream outputStream=new FileOutputStream(mImagePath);
						// The crop is re-encoded at JPEG quality 75 before upload, which usually
						// makes the file smaller.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
						outputStream.close();
	                    requestFile(new File(mImagePath));
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
				break;
			case GOOD_FLAG:
				if(resultCode==RESULT_OK){
					// ContentBack carries the edited text. If the editor is cancelled, the field
					// keeps its old value.
					edttxt_person_skill.setText(data.getStringExtra("ContentBack"));
				}
				break;
			case INTRODUCE_FLAG:
				if(resultCode==RESULT_OK){
					edttxt_person_introduce.setText(data.getStringExtra("ContentBack"));
				}
				break;
			default:
				break;
			}
	}

}
