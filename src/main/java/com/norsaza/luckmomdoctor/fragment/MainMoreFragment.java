/*
 * Shows the "More" tab: the logged-in doctor's name, department, title and hospital, plus rows
 * that open other screens. The root view is inflated once and reused whenever the fragment builds
 * its view again. Each onResume refreshes the doctor details and the red dot for orders waiting
 * for payment. Most rows need a login and open the register screen when logged out; the
 * family-doctor, share and settings rows skip that check.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ConsultHistoryActivity;
import com.norsaza.luckmomdoctor.activity.MyLuckyCardActivity;
import com.norsaza.luckmomdoctor.activity.MySetAHomeActivity;
import com.norsaza.luckmomdoctor.activity.MyStudyActivity;
import com.norsaza.luckmomdoctor.activity.PersonalMessageActivity;
import com.norsaza.luckmomdoctor.activity.RegisterActivity;
import com.norsaza.luckmomdoctor.activity.SettingActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 更多：医生的姓名、科室、职称和医院，个人资料、设置家庭医生、幸运卡、学习、咨询记录、分享和设置
 */
public class MainMoreFragment extends AbstractFragment implements View.OnClickListener {

	private View mVRoot;
	private TextView mTxtName, mTxtDepart, mTxtDuty, mTxtHospital;
	/** 咨询记录的小红点：有待支付的订单 */
	private ImageView mImgViewHistoryCircle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view that was inflated earlier. It is first removed from its old parent,
		// because Android throws when a view that already has a parent is added to a container.
		if (mVRoot != null) {
			ViewGroup parent = (ViewGroup) mVRoot.getParent();
			if (parent != null) {
				parent.removeView(mVRoot);
			}
		} else {
			mVRoot = inflater.inflate(R.layout.fragment_main_more, null);
			mTxtName = (TextView) mVRoot.findViewById(R.id.more_txt_name);
			mTxtDepart = (TextView) mVRoot.findViewById(R.id.more_txt_depart);
			mTxtDuty = (TextView) mVRoot.findViewById(R.id.more_txt_duty);
			mTxtHospital = (TextView) mVRoot.findViewById(R.id.more_txt_hospital);
			mImgViewHistoryCircle = (ImageView) mVRoot.findViewById(R.id.iv_circle_history);
			int[] lArrRowIds = { R.id.relative_personal_message, R.id.relative_setahome, R.id.relative_luckcard,
					R.id.relative_study, R.id.relative_consult_history, R.id.relative_share, R.id.relative_setting };
			// Every id in the array must exist in fragment_main_more, because the result of
			// findViewById is used without a null check.
			for (int id : lArrRowIds) {
				mVRoot.findViewById(id).setOnClickListener(this);
			}
		}
		return mVRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		showDoctor();
		reFresh();
	}

	/**
	 * 显示登录医生的信息，未登录时提示登录
	 */
	private void showDoctor() {
		DoctorBean lDoctor = LMApplication.getInstance().getLoginInfo();
		// Both checks are needed: the login flag must be set and the bean must be non-null.
		// Otherwise the "not logged in" text is shown and the other fields are cleared.
		if (LMApplication.getInstance().isLogin() && lDoctor != null) {
			mTxtName.setText(lDoctor.getReal_name());
			mTxtDepart.setText(lDoctor.getDepart());
			mTxtDuty.setText(lDoctor.getDuty());
			mTxtHospital.setText(lDoctor.getHospital());
		} else {
			mTxtName.setText(R.string.ly_unlogin);
			mTxtDepart.setText("");
			mTxtDuty.setText("");
			mTxtHospital.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Cases that return open their own screen without the login check. Cases that break go on
		// to the check below.
		Class<?> lTarget = null;
		switch (v.getId()) {
		case R.id.relative_personal_message:
			lTarget = PersonalMessageActivity.class;
			break;
		case R.id.relative_setahome:
			// 设置家庭医生页自己按登录和认证状态跳转
			startActivity(new Intent(getActivity(), MySetAHomeActivity.class));
			return;
		case R.id.relative_luckcard:
			lTarget = MyLuckyCardActivity.class;
			break;
		case R.id.relative_study:
			lTarget = MyStudyActivity.class;
			break;
		case R.id.relative_consult_history:
			lTarget = ConsultHistoryActivity.class;
			break;
		case R.id.relative_share:
			UMSocialService lController = UMServiceFactory.getUMSocialService("http://appsite.example/download.php");
			lController.setShareContent(getString(R.string.ly_share_content));
			lController.openShare(getActivity(), false);
			return;
		case R.id.relative_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			return;
		}
		// 其余的都要先登录
		if (!LMApplication.getInstance().isLogin()) {
			lTarget = RegisterActivity.class;
		}
		startActivity(new Intent(getActivity(), lTarget));
	}

	@Override
	public void reFresh() {
		// reFresh is an override and may be called before onCreateView has built the view. The
		// field is null until then.
		if (mImgViewHistoryCircle != null) {
			// For example, 2 orders to pay while logged in shows the dot. 0 orders, or being
			// logged out, hides it.
			boolean lBlnToPay = LMApplication.getInstance().mIntHaveToPay > 0 && LMApplication.getInstance().isLogin();
			mImgViewHistoryCircle.setVisibility(lBlnToPay ? View.VISIBLE : View.GONE);
		}
	}
}
