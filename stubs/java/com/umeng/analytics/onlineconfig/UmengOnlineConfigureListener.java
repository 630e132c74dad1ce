// Stand-in for the Umeng analytics SDK's online configuration: plain, no configuration ever arrives.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
