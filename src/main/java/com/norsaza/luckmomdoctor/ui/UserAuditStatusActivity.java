/*
 * Shows one of two layouts for a doctor's audit state, chosen by the boolean isPass extra. When
 * the audit has passed, the access button posts used=1 to the modifyinfo endpoint and, on success,
 * opens MainActivity and closes this screen. Otherwise the exit text is shown, and tapping it
 * shuts the app down: it reports process kill to analytics, stops the IM presence service, drops
 * the XMPP connection, finishes all tracked activities and ends the process.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.im.PresenceService;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAuditStatusActivity extends BaseActivity {
	@ViewInject(R.id.linear_pass)
	private LinearLayout linear_pass;
	@ViewInject(R.id.txt_exit)
	private TextView txt_exit;

	@ViewInject(R.id.txt_checkinfo)
	private TextView txt_checkinfo;
	@ViewInject(R.id.btn_access)
	private Button btn_access;
	private boolean isPass; // 是否审核通过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_auditstatus);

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
		// A missing extra counts as not passed, so a plain launch shows the check info and exit
		// views.
		isPass = getIntent().getBooleanExtra("isPass", false);
		// The two branches mirror each other: the pass panel and access button are never visible
		// together with the check info and exit text.
		if (isPass) {
			linear_pass.setVisibility(View.VISIBLE);
			txt_checkinfo.setVisibility(View.GONE);
			btn_access.setVisibility(View.VISIBLE);
			txt_exit.setVisibility(View.GONE);
		} else {
			txt_exit.setVisibility(View.VISIBLE);
			linear_pass.setVisibility(View.GONE);
			txt_checkinfo.setVisibility(View.VISIBLE);
			btn_access.setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.txt_exit, R.id.btn_access })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_exit:
			// exitApp stops the services and finishes every activity, then System.exit(0) ends the
			// process itself.
			exitApp();
			System.exit(0);
			break;
		case R.id.btn_access:
			requestModifyInfo();
			break;

		default:
			break;
		}
	}

	private void requestModifyInfo() {
		List<NameValuePair> params = new ArrayList<>();
		// used=1 is the only parameter. The listener's start and stop hooks are empty, so no
		// progress dialog appears for this request.
		params.add(new BasicNameValuePair("used", "1"));

		ApiClient.post("http://app-server.example/doctor/modifyinfo", params,
				null, new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Intent l_intent = new Intent(
								UserAuditStatusActivity.this, MainActivity.class);
						startActivity(l_intent);
						finish();
					}

				});
	}

	/**
	 * 彻底退出应用程序
	 */
	public void exitApp() {
		// 首先进行友盟统计
		MobclickAgent.onKillProcess(getApplicationContext());
		// 终止IM后台服务
		stopService();
		// The presence service is stopped by class here, besides the no-argument stopService()
		// call above, and this happens before the XMPP connection is dropped.
		stopService(new Intent(UserAuditStatusActivity.this, PresenceService.class));
		// 用于断开xmpp链接
		XmppConnectionManager.getInstance().disconnect();
		// Finishes every activity tracked by AppManager; finish() then closes this one.
		AppManager.getAppManager().finishAllActivity();
		finish();
	}

}
