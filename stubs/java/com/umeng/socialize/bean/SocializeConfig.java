// Stand-in for the Umeng social-share SDK: plain, no platform is set up, so nothing is shared.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** No single-sign-on platform is set up, so no request code has a handler. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
