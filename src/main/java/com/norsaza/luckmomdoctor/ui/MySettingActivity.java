/*
 * A settings screen with rows and a logout button. xUtils sends their clicks to one handler. That
 * handler opens feedback, FAQ, a privacy text, or the about screen, or it starts the logout.
 * Logout posts to the server with no parameters. Only if it succeeds does the app close analytics
 * and services, disconnect the chat connection, finish all activities and open the login screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MySettingActivity extends BaseActivity {

	@ViewInject(R.id.relative_feedback)
	private RelativeLayout relative_feedback;
	@ViewInject(R.id.relative_faq)
	private RelativeLayout relative_faq;
	@ViewInject(R.id.relative_about_we)
	private RelativeLayout relative_about_we;
	@ViewInject(R.id.btn_exit)
	private Button btn_exit;
	@ViewInject(R.id.relative_use_text)
	private RelativeLayout relative_use_text;
	@ViewInject(R.id.relative_we_score)
	private RelativeLayout relative_we_score;
	@ViewInject(R.id.relative_invite_friends)
	private RelativeLayout relative_invite_friends;
	@ViewInject(R.id.relative_notification)
	private RelativeLayout relative_notification;
	@ViewInject(R.id.relative_call)
	private RelativeLayout relative_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick({ R.id.relative_feedback, R.id.relative_faq, R.id.btn_exit, R.id.relative_about_we, R.id.relative_about_we,
			R.id.relative_use_text, R.id.relative_we_score, R.id.relative_invite_friends, R.id.relative_notification, R.id.relative_call })
	private void onClick(View view) {
		// The switch covers feedback, FAQ, the privacy text, about and exit. Any other id goes to
		// default and does nothing.
		switch (view.getId()) {
		case R.id.relative_feedback:
			Intent intent = new Intent(this, SettingFeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_faq:
			Intent l_intent = new Intent(this, MyFAQActivity.class);
			startActivity(l_intent);
			break;
		case R.id.relative_use_text:
			Intent lIntent = new Intent(this, MyFAQDetailActivity.class);
			// The detail screen gets a title and the name of a text file to show.
			lIntent.putExtra("title", "隐私协议");
			lIntent.putExtra("txtName", "privacy_policy.txt");
			startActivity(lIntent);
			break;
		case R.id.relative_about_we:
			Intent r_intent = new Intent(this, MyAboutActivity.class);
			startActivity(r_intent);
			break;
		case R.id.btn_exit:
			requestLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * All teardown is inside the success callback. If the logout request fails, the connection,
	 * the services and the open activities stay as they were.
	 */
	private void requestLogout() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		ApiClient.post("http://app.example/doctor/logout", params, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// The steps run in this order: close analytics, stop the services, disconnect the
				// chat connection, then finish every activity, so no screen can still use the
				// closed session.
				MobclickAgent.onKillProcess(getApplicationContext());
				stopService();
				stopService(new Intent(MySettingActivity.this, PresenceService.class));
				XmppConnectionManager.getInstance().disconnect();
				AppManager.getAppManager().finishAllActivity();
				MySettingActivity.this.finish();

				// This activity has already been told to finish, but finish() only schedules its
				// destruction. The toast and the start of the login activity from this context
				// still run.
				Intent l_Intent = new Intent(MySettingActivity.this, UserLoginActivity.class);
				UIHelper.toastMsg(MySettingActivity.this, "退出成功");
				startActivity(l_Intent);
			}
		});
	}
}
