// Stand-in for the Umeng social-share SDK: plain, no platform is set up, so nothing is shared.
package com.umeng.socialize.sso;

import android.content.Intent;

/** Handles the answer of a platform's sign-on screen; none is set up here. */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
