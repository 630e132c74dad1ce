/*
 * Sends form POSTs and multipart uploads through one shared HttpUtils client, and hands the parsed
 * results to listener callbacks. Each request installs the static cookie store, and each success
 * handler copies the client's store back, so session cookies carry from call to call. A response
 * is read as a ResultBean: status 0 passes data.BIZDATA.result to the listener, and any other
 * status turns data.ERROR into an ErrorBean for onError. On server error code "000001" the post
 * variants call login, which re-posts credentials through postNormal and uses a static flag to
 * stop concurrent logins. postHaveCache also stores results in a per-user ACache.
 */
package com.norsaza.luckmomdoctor.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.bean.ResultBean;
import com.norsaza.luckmomdoctor.bean.UserSQLBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.utils.ACache;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {
	/**
	 * One client serves every request, so the cookie store set just before each send applies to
	 * that send.
	 */
	private static HttpUtils http = new HttpUtils();
	/**
	 * Filled by checkCookieStore after each successful response and installed before each request;
	 * cleanCookie resets it to null.
	 */
	private static CookieStore appCookie;
	
	private final static String TAG = "ApiClient";
	/**
	 * Set while a login request is in flight, and login returns at once while it is set. The login
	 * listener clears it in onResultSuccess, onFail and onError, but not in onStop.
	 */
	private static boolean isReadyLogin = false;
	/**
	 * Counts re-logins started from post(); login resets it to 0 each time it actually sends a
	 * request.
	 */
	private static int intRequestCount = 0;
	private static final int MAX_REQUEST_COUNT = 2;
	private static LoginConfig mLoginConfig;
	/**
	 * Both fields are static and replaced by each postHaveCache call; the asynchronous callbacks
	 * read these fields when they run, not a per-call copy.
	 */
	private static ACache mCache;
	private static String strCacheSave = null;
	
	/**
	 * After this, requests carry no stored cookies until the next successful response refills the
	 * store through checkCookieStore.
	 */
	public static void cleanCookie(){
		appCookie = null;
	}
	
	/**
	 * The argument is not read; the shared store is returned.
	 */
	public static CookieStore getCookie(LMApplication appContext) {
		return appCookie;
	}

	/**
	 * Unlike postNormal, this skips the network check and does not add client_version. The file
	 * goes under "param", together with its name, the type and an optional duration.
	 */
	public static void uploadFile(final Context context, String url ,File mFile, String file_type, String audio_time, final NetWorkLisner mLisner){
		RequestParams params = new RequestParams();    
		params.addBodyParameter("param", mFile);  
		params.addBodyParameter("file_title", mFile.getName());
		params.addBodyParameter("file_type", file_type);
		// audio_time is sent only when it is non-null and non-empty.
		if(audio_time != null && !"".equals(audio_time)){
			params.addBodyParameter("audio_time", audio_time);
		}
		
		http.configCookieStore(appCookie); 
	    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
	        @Override  
	        public void onStart() {
	      		 super.onStart();
	      		 mLisner.onStart();
	        }  

	        @Override  
	        public void onFailure(HttpException error, String message) { 
	        	// A transport failure calls onStop and then onFail; onError is not called.
	        	mLisner.onStop();
	        	mLisner.onFail();
	        }  
	        
	        @Override  
	        public void onSuccess(ResponseInfo<String> arg0) {  
	        	// Cookies are captured before parsing, so they are kept even when the body cannot
	        	// be parsed.
	        	checkCookieStore();
	        	LYLog.d(TAG, "arg0 = " + arg0.result);
	        	mLisner.onStop();
	        	try {
	        		Gson gson = new Gson();
	        		ResultBean result;
	        		result = gson.fromJson(arg0.result, ResultBean.class);
	        		JsonObject o = result.getData();
	        		if (result.getStatus()==0) {
	        			// A missing BIZDATA object makes getAsJsonObject return null and the next
	        			// call throw, which lands in the catch below. A missing "result" key
	        			// passes null to the listener.
	        			JsonObject in1 = o.getAsJsonObject("BIZDATA");
	        			JsonElement outJsonElement = in1.get("result");
	        			mLisner.onResultSuccess(outJsonElement);
	                }else{
	                	JsonObject err = o.getAsJsonObject("ERROR");
	                    ErrorBean error = gson.fromJson(err, ErrorBean.class);
	                    mLisner.onError(error);
	                }
				} catch (Exception e) {
					e.printStackTrace();
					ErrorBean err = new ErrorBean();
					err.setError_info("解析错误" + e);
					mLisner.onError(err);
				}
	        }  
	    });  
	}  
	
	/**
	 * The cast throws ClassCastException if HttpUtils is backed by something other than
	 * DefaultHttpClient.
	 */
	public static void checkCookieStore(){
		DefaultHttpClient dh = (DefaultHttpClient)http.getHttpClient();																
		CookieStore cs = dh.getCookieStore(); 
		  
		appCookie = cs;
	}
	
	/**
	 * When offline, this shows the network prompt for either base activity type, calls onFail, and
	 * never calls onStart or onStop. When online, it appends client_version to the caller's list,
	 * so reusing one list adds the parameter again on each call.
	 */
	public static void postNormal(final Context context, final String url, List<NameValuePair> list, final NetWorkLisner mLisner){	
		if (LMApplication.getInstance().getNetworkType() == 0) {
			if(context instanceof BaseActivity){
				((BaseActivity)context).showNetwork();
			} else if(context instanceof BaseFrameActivity){
				((BaseFrameActivity)context).showNetwork();
			}
			mLisner.onFail();
		} else {
	    	LYLog.d(TAG, "url==" + url);
	    	list.add(new BasicNameValuePair("client_version", getVersion()));
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter(list);
	    	http.configCookieStore(appCookie); 
		    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
		        @Override  
		        public void onStart() {  
		      		super.onStart();  
		      		mLisner.onStart();  
		        }  	        
	  
		        @Override  
		        public void onFailure(HttpException error, String message) {  
		        	// The order here is onFail then onStop, the reverse of uploadFile.
		        	mLisner.onFail();
		        	mLisner.onStop(); 
		        	LYLog.d(TAG, message);
		        }  	        
		    
		        @Override  
		        public void onSuccess(ResponseInfo<String> arg0) {  
		        	checkCookieStore();
		        	mLisner.onStop();
		        	try {
	        			Gson gson = new Gson();
	        			ResultBean result;
	        			result = gson.fromJson(arg0.result, ResultBean.class);
	        			JsonObject o = result.getData();
	        			if (result.getStatus()==0) {
	        				JsonObject in1 = o.getAsJsonObject("BIZDATA");
	        				JsonElement outJsonElement = in1.get("result");
	        				// Exceptions from the listener are logged and swallowed here, so they
	        				// do not reach the outer catch and call onFail.
	        				try {
	        					mLisner.onResultSuccess(outJsonElement);
	        				} catch (Exception e) {
	        					LYLog.d(TAG, "error==>" + e);
	        				}	        				
	        			} else{
	        				JsonObject err = o.getAsJsonObject("ERROR");
	        				ErrorBean error = gson.fromJson(err, ErrorBean.class);
	        				LYLog.d(TAG, error.getError_info().toString());        				
	        				mLisner.onError(error);
	        				
	        				// onError has already run by this point. Re-login happens only when
	        				// there is stored login info, mBltPasswordWrong is false, the code is
	        				// "000001" and mBltHasLoginInfo is set. An already logged-in state is
	        				// cleared first.
	        				if(LMApplication.getInstance().getLoginInfo()!=null) {
	        					if(!LMApplication.getInstance().mBltPasswordWrong && "000001".equals(error.getError_code())){
	        						String tel = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
	        						String pwd = LMApplication.getInstance().getLoginInfo().getPassword();
	        						if(LMApplication.getInstance().mBltHasLoginInfo){
	        							if(!LMApplication.getInstance().isLogin()){
	        								login(context, tel, pwd);
	        								return;
	        							}else{
	        								LMApplication.getInstance().setIsLogin(false);
	        								login(context, tel, pwd);
	        							}
	        						} 
	        					}					
	        				} 	
	        			}
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	LYLog.d(TAG, "error==>" + e);
	                	ErrorBean err = new ErrorBean();
	                    err.setError_info("解析错误");
	                    mLisner.onStop();
	                    mLisner.onFail();
	                }
		      }  
		    });  
		}
	}

	/**
	 * Listeners receive data only through onReadCache, never onResultSuccess. That callback can
	 * come from the cache before the request, from the cache on failure, or from a fresh result.
	 */
	public static void postHaveCache(boolean isSinglePage, final Context context, final String url, List<NameValuePair> list, final NetWorkLisner mLisner){
		final String cacheKey;
		String cacheStr="";
		
		list.add(new BasicNameValuePair("client_version", getVersion()));
		LYLog.d(TAG, "url==" + url);

		// For example, url U with a=1 and client_version=2.0 gives the key MD5(U +
		// "a,1;client_version,2.0;"). The key includes the version, so a version change misses
		// earlier entries.
		for (int i = 0; i < list.size(); i++) {
			LYLog.d(TAG, list.get(i).getName()+"," +list.get(i).getValue());
			cacheStr += list.get(i).getName()+"," +list.get(i).getValue()+";";
		}
    	RequestParams params = new RequestParams();
    	params.addBodyParameter(list);
    	
    	cacheKey = StringUtils.MD5(url + cacheStr);
    	String user_phone;
    	// Each phone number gets its own cache directory; "guest" is used when there is no login
    	// info or no phone number.
    	if(LMApplication.getInstance().getLoginInfo()==null){
    		user_phone = "guest";
    	}else{
    		user_phone = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
    		if(user_phone == null){
    			user_phone = "guest";
    		}
    	}
    	
    	File file = new File(LYConstant.DEFAULT_SD_PATH + "/", user_phone);

		if (!file.exists()) {
			// The directory is created before ACache.get opens it.
			file.mkdirs();
		}
    	mCache = ACache.get(file);
    	
    	// For single pages, cached data is shown before the request is sent, with isExistCache
    	// false and null data when no entry exists.
    	if(isSinglePage){
    		if ( mCache!= null){
        		strCacheSave = mCache.getAsString(cacheKey);				
    		}	
        	if (strCacheSave!=null) {	
            	mLisner.onReadCache(strCacheSave, true);
            } else {
            	mLisner.onReadCache(strCacheSave, false);
            }
    	}  	
    	
		// The offline path reads the cache again, so single-page callers get onReadCache twice
		// before onFail.
		if (LMApplication.getInstance().getNetworkType() == 0) {
			if(context instanceof BaseActivity){
				((BaseActivity)context).showNetwork();
			} else if(context instanceof BaseFrameActivity){
				((BaseFrameActivity)context).showNetwork();
			}		

	    	strCacheSave = null;
	    	if ( mCache!= null){
	    		strCacheSave = mCache.getAsString(cacheKey);				
	    	}
	    	if (strCacheSave!=null) {	
	        	mLisner.onReadCache(strCacheSave, true);
	        } else {
	        	mLisner.onReadCache(strCacheSave, false);
	        }
	    	mLisner.onFail();
		} else {
	    	http.configCookieStore(appCookie); 
		    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
		        @Override  
		        public void onStart() {
		      		 super.onStart();
		      		 mLisner.onStart();
		        }  
		        
		        @Override  
		        public void onFailure(HttpException error, String message) {
		        	// A network failure falls back to the cached copy, then calls onFail and
		        	// onStop.
		        	strCacheSave = null;
		        	if ( mCache!= null){
		        		strCacheSave = mCache.getAsString(cacheKey);				
		        	}
		        	if (strCacheSave!=null) {
		            	mLisner.onReadCache(strCacheSave, true);
		            } else {
		            	mLisner.onReadCache(strCacheSave, false);
		            }
		        	mLisner.onFail();
		        	mLisner.onStop();
		        	LYLog.d(TAG, message);
		        }  
		        
		        @Override  
		        public void onSuccess(ResponseInfo<String> arg0) {  
		        	checkCookieStore();
		        	LYLog.d(TAG, "arg0 = "+ arg0.result);
		        	mLisner.onStop();
		        	try {
	        			Gson gson = new Gson();
	        			ResultBean result;
	        			result = gson.fromJson(arg0.result, ResultBean.class);
	        			JsonObject o = result.getData();
	        			if (result.getStatus()==0) {
	        				JsonObject in1 = o.getAsJsonObject("BIZDATA");
	        				JsonElement outJsonElement = in1.get("result");
	        				// The old entry is replaced with the fresh result's JSON text, and
	        				// that same text is delivered as existing data.
	        				if ( mCache!= null){
	        		        	mCache.remove(cacheKey);
	        		        	mCache.put(cacheKey, outJsonElement.toString());
	        				}
	        				
	        				strCacheSave = null;
	        				strCacheSave = outJsonElement.toString();
	        				mLisner.onReadCache(strCacheSave, true);
	        			} else{
	        				JsonObject err = o.getAsJsonObject("ERROR");
	        				ErrorBean error = gson.fromJson(err, ErrorBean.class);
	        				LYLog.d(TAG, error.getError_info().toString());        				
	        				mLisner.onError(error);
	        				
	        				// Re-login follows the same conditions as in postNormal.
	        				if(LMApplication.getInstance().getLoginInfo()!=null) {
	        					if(!LMApplication.getInstance().mBltPasswordWrong && "000001".equals(error.getError_code())){
	        						String tel = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
	        						String pwd = LMApplication.getInstance().getLoginInfo().getPassword();
	        						if(LMApplication.getInstance().mBltHasLoginInfo){
	        							if(!LMApplication.getInstance().isLogin()){
	        								login(context, tel, pwd);
	        								return;
	        							}else{
	        								LMApplication.getInstance().setIsLogin(false);
	        								login(context, tel, pwd);
	        							}
	        						} 
	        					}					
	        				} 
	        			}
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		LYLog.d(TAG, "error==>" + e);
		        		strCacheSave = null;
		        		if ( mCache!= null){
		        			strCacheSave = mCache.getAsString(cacheKey);	
		           		}
		        		if (strCacheSave!=null) {
			            	mLisner.onReadCache(strCacheSave, true);
			            } else {
			            	mLisner.onReadCache(strCacheSave, false);
			            }
		        		ErrorBean err = new ErrorBean();
		        		err.setError_info("解析错误");
		        		mLisner.onStop();
		        	}
		      }
		   });
		}
	}
	
	/**
	 * requestCount caps the re-logins this call can start. Offline, a toast is shown instead of
	 * the activity's network prompt.
	 */
	public static void post(final Context context, final int requestCount, String url, List<NameValuePair> list, final NetWorkLisner mLisner){
    	if (LMApplication.getInstance().getNetworkType() == 0) {
    		CommonUtils.toastMsg(LMApplication.getInstance(), "网络连接失败，请检查网络设置");
    		mLisner.onFail();
    	}else{
	    	LYLog.d(TAG, "url==" + url);
	    	list.add(new BasicNameValuePair("client_version", getVersion()));
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter(list);
	    	http.configCookieStore(appCookie); 
		    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
		        @Override  
		        public void onStart() {  
		      		super.onStart();  
		      		mLisner.onStart();
		        }  
		        
		        @Override  
		        public void onFailure(HttpException error, String message) {  
		        	mLisner.onFail();
		        	mLisner.onStop();
		        	LYLog.d(TAG, message);
		        }  	        
		    
		        @Override  
		        public void onSuccess(ResponseInfo<String> arg0) {  
		        	checkCookieStore();
		        	mLisner.onStop(); 
		        	try {
	        			Gson gson = new Gson();
	        			ResultBean result;
	        			result = gson.fromJson(arg0.result, ResultBean.class);
	        			JsonObject o = result.getData();
	        			if (result.getStatus()==0) {
	        				JsonObject in1 = o.getAsJsonObject("BIZDATA");
	        				JsonElement outJsonElement = in1.get("result");
	        				try {
	        					mLisner.onResultSuccess(outJsonElement);
	        				} catch (Exception e) {
	        					LYLog.d(TAG, "error==>" + e);
	        				}	        				
	        			} else{
	        				JsonObject err = o.getAsJsonObject("ERROR");
	        				ErrorBean error = gson.fromJson(err, ErrorBean.class);
	        				LYLog.d(TAG, error.getError_info().toString());        				
	        				mLisner.onError(error);
	        				
	        				LMApplication application = LMApplication.getInstance();  
	        				// Unlike postNormal, this ignores mBltPasswordWrong and
	        				// mBltHasLoginInfo.
	        				if ("000001".equals(error.getError_code())) {
	        					if(application.getLoginInfo() != null) {
	        						String tel = application.getLoginInfo().getDoctor_phone();
    								String pwd = application.getLoginInfo().getPassword();
	        						// login resets the counter to 0 when it starts a request, and
	        						// the increment runs afterwards, leaving the counter at 1.
	        						// While a login is already in flight, login returns early and
	        						// the counter only rises. For example, with requestCount 2, at
	        						// most two calls are made during that window.
	        						if (intRequestCount < requestCount) {
	        							login(context, tel, pwd);
	        							intRequestCount++;
	        						}
	        					}					
	        				} 	
	        			}
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	LYLog.d(TAG, "error==>" + e);
	                	ErrorBean err = new ErrorBean();
	        			err.setError_info("解析错误");
	        			mLisner.onStop();
	        			mLisner.onFail();
	                }
		      }  
		    });  
		}
	}
	/**
	 * It is synchronized, so the check and set of isReadyLogin happen atomically between threads.
	 * The credentials go through postNormal, so offline and failure paths reach onFail and clear
	 * the flag.
	 */
	public synchronized static void login(final Context context, final String l_strTel, final String l_strPwd){
		if(isReadyLogin){
			return;
		}else{
			intRequestCount = 0;
			isReadyLogin = true;

			String szImei = CommonUtils.getDeviceId(context);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("tel_no", l_strTel));
			list.add(new BasicNameValuePair("password", l_strPwd));
			list.add(new BasicNameValuePair("client_version", getVersion()));
			// The token is MD5(device id + phone); requestLogout builds its token the same way.
			list.add(new BasicNameValuePair("token", StringUtils.MD5(szImei + l_strTel)));
			list.add(new BasicNameValuePair("client_type", "android"));
			
			ApiClient.postNormal(context, "http://clinic-api.example/doctor/login", list, new NetWorkLisner() {
				
				@Override
				public void onStop() {				
					// postNormal calls onStop before onResultSuccess, so on success the login
					// state goes false and then true.
					LMApplication.getInstance().setIsLogin(false);
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onResultSuccess(JsonElement responseData) {
					LMApplication.getInstance().setIsLogin(true);
					LMApplication.getInstance().mBltPasswordWrong = false;
					
					Gson gson = new Gson();
					// The saved DoctorBean keeps the plain password, which postNormal and
					// postHaveCache later read back for automatic re-login.
					DoctorBean l_doc = gson.fromJson(responseData, DoctorBean.class);
    				l_doc.setPassword(l_strPwd);
					l_doc.setRegister(true);
					LMApplication.getInstance().saveLoginInfo(l_doc);
					
					// The user database is set up before the chat login task starts, using "d"
					// plus the phone number as the username.
					initSql();
					mLoginConfig = LMApplication.getInstance().getLoginConfig();
    				mLoginConfig.setUsername("d" +l_strTel);
					mLoginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
					LoginTask loginTask = new LoginTask(context, mLoginConfig);
					loginTask.execute();
					
					isReadyLogin = false;
				}
				
				@Override
				public void onFail() {
					LMApplication.getInstance().setIsLogin(false);
					isReadyLogin = false;
				}
				
				@Override
				public void onError(ErrorBean errorBean) {
					// Setting this flag blocks automatic re-login in postNormal and postHaveCache
					// until a later successful login clears it.
					LMApplication.getInstance().mBltPasswordWrong = true;
					LMApplication.getInstance().setIsLogin(false);
					CommonUtils.toastMsg(context, errorBean.getError_info().toString());
					isReadyLogin = false;
						
				}
			});
		}
	}
	
	private static void initSql(){
		
		UserSqlManager.SetInstance();
	}
	
	/**
	 * Any exception, such as the package not being found, yields "0.0".
	 */
	public static String getVersion() {
		String versionName;
		try {  
		    PackageManager manager = LMApplication.getInstance().getPackageManager();  
		    PackageInfo info = manager.getPackageInfo(LMApplication.getInstance().getPackageName(), 0);  
		    versionName = info.versionName;   
		} catch (Exception e) {
		    e.printStackTrace();  
			versionName = "0.0";
		}
		return versionName;
	}
	
	public static void requestGetMyNotice(final Context context){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.postNormal(context, "http://clinic-api.example/system/getmynotice", list, new NetWorkLisner() {
				
			@Override
			public void onStop() {}
			
			@Override
			public void onStart() {}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
				Gson gson = new Gson();
				// getAsJsonArray throws if result is not an array. postNormal catches and logs
				// that, so no records are added and no broadcast is sent.
				JsonElement l_JsonElement = responseData.getAsJsonArray();
				
				List<UserSQLBean> l_recordList = gson.fromJson(l_JsonElement, new TypeToken<List<UserSQLBean>>(){}.getType());
				
				for(int i=0; i<l_recordList.size(); i++){
					UserSqlManager.getInstance().add(l_recordList.get(i));
				}
				// Receivers registered for "refresh" learn that new records are in the database.
				Intent lintent= new Intent("refresh");
				LocalBroadcastManager.getInstance(context).sendBroadcast(lintent);
			}
			
			@Override
			public void onFail() {}
			
			@Override
			public void onError(ErrorBean errorBean) {}
		});
	}	
	
	/**
	 * The response body is not parsed. Success reports onResultSuccess(null), and failure reports
	 * only onStop.
	 */
	public static void uploadLogFile(Context context, String url ,String file_type, File mFile, String tel_no, final NetWorkLisner mLisner){
		RequestParams params = new RequestParams();    
		params.addBodyParameter("file_type", file_type);
		params.addBodyParameter("param", mFile);  
		params.addBodyParameter("file_title", mFile.getName());
		params.addBodyParameter("tel_no", tel_no);
		
		http.configCookieStore(appCookie); 
	    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
	        @Override  
	        public void onStart() {
	      		 super.onStart();
	      		 mLisner.onStart();
	        }  
	        
	        @Override  
	        public void onFailure(HttpException error, String message) {  
	        	mLisner.onStop();
	        }  
	        
	        @Override  
	        public void onSuccess(ResponseInfo<String> mResponseInfo) {  
	        	checkCookieStore();
	        	LYLog.d(TAG, "arg0 = " + mResponseInfo.result);
	        	mLisner.onStop();
	        	mLisner.onResultSuccess(null);  
		      }
		   });  
	}
	
	public static void requestLogout(final Context activity){		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
   	 	// Without login info, the token is the MD5 of the device id alone.
   	 	String l_strTel = "";
   	 	if(LMApplication.getInstance().getLoginInfo()!=null){
   	 		l_strTel = LMApplication.getInstance().getLoginInfo().getDoctor_phone();
   	 	}
   	 	String szImei = CommonUtils.getDeviceId(activity);
   	 	list.add(new BasicNameValuePair("token", StringUtils.MD5(szImei + l_strTel)));
   		ApiClient.postNormal(activity, "http://clinic-api.example/doctor/logout", list, new NetWorkLisner() {
			@Override
			public void onStop() {}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResultSuccess(JsonElement responseData) {
				// A confirmed logout resets the pending-payment counter to 0.
				LMApplication.getInstance().mIntHaveToPay = 0;
			}
			
			@Override
			public void onFail() {
			
			}
			
			@Override
			public void onError(ErrorBean errorBean) {
				CommonUtils.toastMsg(activity, errorBean.getError_info().toString());
			}
		});
	}

	/**
	 * 旧版界面（ui/）的回调：只有 onStop、onStart、onResultSuccess。net.NetWorkLisner 继承它并要求 onFail，
	 * 所以本类的请求方法两种回调都收。
	 */
	public static abstract class NetWorkLisner {

		public abstract void onStop();

		public abstract void onStart();

		public abstract void onResultSuccess(JsonElement bizdata);

		/**
		 * The default does nothing, so failures are silent unless a subclass overrides it.
		 */
		public void onFail() {
		}

		/**
		 * The default shows the server's error_info as a toast.
		 */
		public void onError(ErrorBean errorBean) {
			CommonUtils.toastMsg(LMApplication.getInstance(), errorBean.getError_info());
		}

		/**
		 * Only postHaveCache calls this.
		 */
		public void onReadCache(String strCacheData, boolean isExistCache) {
		}
	}

	/**
	 * 旧版界面的回调：出错时不提示，把错误信息交给 onFairle
	 */
	public static abstract class NetErrorWorkLisner {

		public abstract void onStop();

		public abstract void onStart();

		public abstract void onResultSuccess(String result, JsonElement bizdata);

		public abstract void onFairle(String msg);
	}

	/** 旧版界面的请求（第三个参数不用） */
	public static void post(String url, List<NameValuePair> list, Object object, NetWorkLisner mLisner) {
		// The third argument is ignored, and the application instance serves as the context.
		postNormal(LMApplication.getInstance(), url, list, mLisner);
	}

	/** 旧版界面的请求：失败与服务器的错误信息交给 onFairle */
	public static void postBackError(String url, List<NameValuePair> list, Object object, final NetErrorWorkLisner mLisner) {
		// Adapts the single-message listener. Failures get a fixed network message, and server
		// errors pass their error_info instead of the default toast.
		postNormal(LMApplication.getInstance(), url, list, new NetWorkLisner() {

			@Override
			public void onStop() {
				mLisner.onStop();
			}

			@Override
			public void onStart() {
				mLisner.onStart();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				// String.valueOf turns a null result into the text "null".
				mLisner.onResultSuccess(String.valueOf(bizdata), bizdata);
			}

			@Override
			public void onFail() {
				mLisner.onFairle("网络连接失败，请检查网络设置");
			}

			@Override
			public void onError(ErrorBean errorBean) {
				mLisner.onFairle(errorBean.getError_info());
			}
		});
	}

	/** 旧版界面的上传 */
	public static void uploadFile(String url, File mFile, String file_type, String audio_time, NetWorkLisner mLisner) {
		uploadFile(LMApplication.getInstance(), url, mFile, file_type, audio_time, mLisner);
	}
}
