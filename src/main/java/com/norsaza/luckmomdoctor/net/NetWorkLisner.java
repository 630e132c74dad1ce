/*
 * Top-level listener that extends ApiClient.NetWorkLisner and redeclares onFail as abstract, so
 * every subclass must handle failures. It keeps the error toast and the empty cache callback as
 * defaults.
 */
package com.norsaza.luckmomdoctor.net;

import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

public abstract class NetWorkLisner extends ApiClient.NetWorkLisner {
	
	public abstract void onStop();
	
	public abstract void onStart();
	
	public abstract void onResultSuccess(JsonElement responseData);
	
	public abstract void onFail();
	
	public void onError(ErrorBean errorBean) {
		CommonUtils.toastMsg(LMApplication.getInstance(), errorBean.getError_info());
	}
	
	public void onReadCache(String strCacheData, boolean isExistCache) {
		
	}
	
}
