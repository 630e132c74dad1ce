/*
 * Shows the doctor's own page: each clickable row or button is bound to this fragment, and onClick
 * opens the activity that matches the tapped view's id. onResume reloads the head image from a URL
 * built from the logged-in doctor's id and opens an analytics page span, which onPause closes. The
 * exit button posts a logout request, and only a success reply changes anything: the host's
 * exitApp is called, a toast is shown and the login screen is started.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.ui.MainActivity;
import com.norsaza.luckmomdoctor.ui.MyAccountActivity;
import com.norsaza.luckmomdoctor.ui.MyConsultActivity;
import com.norsaza.luckmomdoctor.ui.MyCouponActivity;
import com.norsaza.luckmomdoctor.ui.MyFAQActivity;
import com.norsaza.luckmomdoctor.ui.MyHistoryRecordActivity;
import com.norsaza.luckmomdoctor.ui.MyPersonInfoActivity;
import com.norsaza.luckmomdoctor.ui.MyQRCodeListActivity;
import com.norsaza.luckmomdoctor.ui.MySettingActivity;
import com.norsaza.luckmomdoctor.ui.UserLoginActivity;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Built with the hosting MainActivity, or with no arguments when the system recreates it. The host
 * is kept so a confirmed logout can call exitApp on it. The lint check for fragment constructors
 * is suppressed for that reason.
 */
@SuppressLint("ValidFragment")
public class MainMyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds the layout inflated in onCreateView; the click handler's parameter of the same name
	 * shadows it.
	 */
	private View view;
	private ImageView txt_setting;
	private Button btn_exit;
	private TextView txt_person_info;
	private RelativeLayout relative_person_chuzhensetting, relative_my_account,relative_faq,
			relative_person_coupon, relative_scan_qrcode,relative_mycreate_coupon;
    /**
     * Used only by the logout success callback. It is set by the one-argument constructor or from
     * getActivity in onCreateView.
     */
    private MainActivity chrrentActivity;
    private ImageView iv_my_head;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is given, so the layout comes back unattached and the fragment manager adds
		// the returned view itself.
		view = inflater.inflate(R.layout.fragement_my, null);
		txt_person_info = (TextView) view.findViewById(R.id.txt_person_info);
		relative_person_chuzhensetting = (RelativeLayout) view
				.findViewById(R.id.relative_person_chuzhensetting);
		relative_person_coupon = (RelativeLayout) view
				.findViewById(R.id.relative_person_coupon);
		relative_scan_qrcode = (RelativeLayout) view
				.findViewById(R.id.relative_scan_qrcode);
		txt_setting = (ImageView) view.findViewById(R.id.txt_setting);
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
		relative_my_account = (RelativeLayout) view
				.findViewById(R.id.relative_my_account);
        relative_mycreate_coupon = (RelativeLayout) view
                .findViewById(R.id.relative_mycreate_coupon);
        // A local is enough here because this row needs nothing beyond its click listener.
        RelativeLayout relative_history_record = (RelativeLayout) view
                .findViewById(R.id.relative_history_record);
        iv_my_head = (ImageView) view
                .findViewById(R.id.iv_my_head);
        relative_faq =  (RelativeLayout) view
                .findViewById(R.id.relative_faq);
        // Every view registered below routes to onClick, which tells them apart by resource id.
        relative_faq.setOnClickListener(this);
        relative_history_record.setOnClickListener(this);
		relative_my_account.setOnClickListener(this);
		relative_scan_qrcode.setOnClickListener(this);
		txt_person_info.setOnClickListener(this);
		relative_person_chuzhensetting.setOnClickListener(this);
		relative_person_coupon.setOnClickListener(this);
		txt_setting.setOnClickListener(this);
        relative_mycreate_coupon.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        // When the host is a MainActivity this replaces whatever the constructor stored, so an
        // instance built through the no-argument constructor still gets a host for logout.
        if (getActivity() instanceof MainActivity) {
            chrrentActivity = (MainActivity) getActivity();
        }
		return view;
	}

    public MainMyFragment() {
    }

    public MainMyFragment(MainActivity currentActivity) {
        this.chrrentActivity = currentActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the picture is fetched again after returning from any
        // screen opened here. The doctor id from the stored login info is appended to the path.
        LMApplication.getInstance().getmBitmapUtils().display(iv_my_head,"http://api.example/sjtdfile/getdocheaderimg/doctor_id/" + LMApplication.getInstance().getLoginInfo().getDoctor_id());
        // Paired with onPageEnd in onPause so each visible span is counted once.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
	@Override
	public void onClick(View view) {
		// Ids without a case fall to default and do nothing.
		switch (view.getId()) {
            case R.id.relative_faq:
                Intent l_intent = new Intent(getActivity(), MyFAQActivity.class);
                startActivity(l_intent);
                break;
        // Logging out waits for the server. Nothing local happens until the request succeeds.
        case R.id.btn_exit:
            requestLogout();
            break;
		case R.id.txt_setting:
			Intent l_Intent = new Intent(getActivity(),
					MySettingActivity.class);
			startActivity(l_Intent);
			break;
		case R.id.txt_person_info:
			Intent l_intent1 = new Intent(getActivity(),
					MyPersonInfoActivity.class);
			startActivity(l_intent1);
			break;
		case R.id.relative_person_chuzhensetting:
			Intent l_intent2 = new Intent(getActivity(),
					MyConsultActivity.class);
			startActivity(l_intent2);
			break;
		case R.id.relative_my_account:
			Intent l_intent3 = new Intent(getActivity(),
					MyAccountActivity.class);
			startActivity(l_intent3);
			break;
		case R.id.relative_mycreate_coupon:
            Intent l_intent6 = new Intent(getActivity(),
                    MyCouponActivity.class);
            startActivity(l_intent6);
			break;
		case R.id.relative_history_record:
			Intent l_intent7 = new Intent(getActivity(),
					MyHistoryRecordActivity.class);
			startActivity(l_intent7);
			break;
		case R.id.relative_person_coupon:
			Intent l_intent4 = new Intent(getActivity(),
					MyQRCodeListActivity.class);
			startActivity(l_intent4);
			break;
		case R.id.relative_scan_qrcode:
			Intent openCameraIntent = new Intent(getActivity(),
					CaptureActivity.class);
			startActivity(openCameraIntent);
			break;
		default:
			break;

		}
	}
    /**
     * Sends an empty parameter list. The start and stop callbacks are left empty, so only a
     * success result has any effect here.
     */
    private void requestLogout() {
        String l_method = "http://api.example/doctor/logout";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        ApiClient.post(l_method, list, null,
                new ApiClient.NetWorkLisner() {

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResultSuccess(JsonElement bizdata) {
                        // The host is asked to exit before the login screen is started. The toast
                        // and the intent still use this fragment's activity.
                        chrrentActivity.exitApp();
                        Intent l_Intent = new Intent(getActivity(),
                                UserLoginActivity.class);
                        UIHelper.toastMsg(getActivity(), "退出成功");
                        startActivity(l_Intent);
                    }
                });
    }
}
