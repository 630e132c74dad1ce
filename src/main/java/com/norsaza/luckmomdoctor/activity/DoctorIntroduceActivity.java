/*
 * Shows a doctor's profile from the DoctorBean passed as the serializable "bean" extra. onCreate
 * sets the layout and title, injects the views, then initView fills the avatar, name, duty,
 * hospital, introduction and skill fields.
 */
package com.norsaza.luckmomdoctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;

/**
 * 
 * 医生简介
 * 
 * 
 */
public class DoctorIntroduceActivity extends BaseActivity {

	@ViewInject(R.id.txt_hospital)
	private TextView mTxtDoctorHospital;
	@ViewInject(R.id.txt_duty)
	private TextView mTxtDoctorDuty;
	@ViewInject(R.id.img_photo)
	private ImageView mImgViewDoctorAvatar;
	@ViewInject(R.id.txt_name)
	private TextView mTxtDoctorName;
	@ViewInject(R.id.txt_doctor_introduce)
	private TextView mTxtDoctorIntroduce;
	@ViewInject(R.id.txt_doctor_skill)
	private TextView mTxtDoctorSkill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_introduce);
		createTitle();
		// Injection must come before initView, which writes to the injected views.
		ViewUtils.inject(this);
		initView();

	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.doctor_detail);
		initTitleView();
	}

	private void initView() {
		DoctorBean doctorBean = new DoctorBean();
		// Requires intent extras holding "bean"; the object created on the line above is replaced
		// here.
		doctorBean = (DoctorBean) this.getIntent().getExtras().getSerializable("bean");
		// The avatar URL ends with the bean's doctor_id, and default_doctor_face is passed along
		// with it.
		Bitmap bitmapHead = LMApplication.getInstance().mBitmapLoader.loadImage(mImgViewDoctorAvatar, "http://api.example/sjtdfile/getdocheaderimg/doctor_id/" + doctorBean.getDoctor_id(),
				R.drawable.default_doctor_face);
		// Only a non-null bitmap returned by loadImage is set here.
		if (null != bitmapHead) {
			mImgViewDoctorAvatar.setImageBitmap(bitmapHead);
		}
		mTxtDoctorDuty.setText(doctorBean.getDuty());
		mTxtDoctorName.setText(doctorBean.getReal_name());
		mTxtDoctorIntroduce.setText(doctorBean.getIntroduce());
		mTxtDoctorSkill.setText(doctorBean.getSkill());
		mTxtDoctorHospital.setText(doctorBean.getHospital());

	}
}
