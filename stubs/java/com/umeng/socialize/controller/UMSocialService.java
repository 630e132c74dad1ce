// Stand-in for the Umeng social-share SDK: plain, no platform is set up; the share board is the system's
// share sheet with the text to share.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
