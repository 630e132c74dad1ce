/*
 * Lists new client applications from the server and lets the doctor add a remark to each one,
 * accept it or refuse it. RequestList runs on every resume, refills the single list the adapter
 * holds and shows it in reversed order. refresh receives an action flag and a list position:
 * REMARK opens ZiXunTagActivity with that bean, while RECEIVE and REFUSER call requestProcess with
 * "a" or "r". Accepting first adds the client to the XMPP roster, and the server is told only when
 * that step succeeds.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.UserMessagetAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.UserMessageBean;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Presence;

public class ZiXunUserMessageActivity extends BaseActivity{

	@ViewInject(R.id.lv_message)
	private ListView messageList ;
	
	/**
	 * Action flags that refresh reads from its first parameter.
	 */
	public static int REMARK = 0x1 ;
	public static int RECEIVE = 0X2 ;
	public static int REFUSER = 0X3 ;
	
	private UserMessagetAdapter adapter ;
	/**
	 * Created once in onCreate and handed to the adapter; later loads change its contents but
	 * never the reference, so the adapter sees them.
	 */
	private List<UserMessageBean> mList ;
	
	private Map<String, String> map ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_message);
		ViewUtils.inject(this);
		
		mList = new ArrayList<UserMessageBean>() ;
		adapter = new UserMessagetAdapter(getApplicationContext(), mList) ;
		messageList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		RequestList() ;
	}
	
	public void RequestList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		String SERVER_URL = "http://server.example/reply/getmynewclient" ;
		ApiClient.post(SERVER_URL, list, null, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
				cancelPd();
			}
			
			@Override
			public void onStart() {
				showPd();
			}
			
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				JsonElement l_eleList = bizdata.getAsJsonObject().getAsJsonArray("list") ;
				List<UserMessageBean> l_List = gson.fromJson(l_eleList, new TypeToken<List<UserMessageBean>>(){}.getType()) ;
				
				mList.clear() ;
				mList.addAll(l_List) ;
				// Reversing puts the server's last entry first, and the positions passed to
				// refresh index this reversed list.
				Collections.reverse(mList);
				adapter.notifyDataSetChanged();
			}
				
		});
	}
		
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// Both parameters are unboxed Integers: param[0] is REMARK, RECEIVE or REFUSER, and
		// param[1] is an index into mList. Any other flag value does nothing.
		int flag = (Integer) param[0];
		int currentPosition = (Integer) param[1] ;
		if(flag==REMARK) {
			Intent lIntent = new Intent(ZiXunUserMessageActivity.this,ZiXunTagActivity.class) ;
			Bundle bundle = new Bundle() ;
			bundle.putSerializable("bean", mList.get(currentPosition)) ;
			lIntent.putExtras(bundle);
			startActivity(lIntent) ;
		}else if(flag==RECEIVE) {
			requestProcess(currentPosition,"a") ;
		}else if(flag==REFUSER) {
			requestProcess(currentPosition,"r") ;
		}
	}
	
	public void requestProcess(int currentPosition , String opflag) {
		
       // For an accept, a roster failure shows a toast and returns before any request is built, so
       // processClientApply is not called.
       if("a".equals(opflag)){
    	   
    	   try {
    		   addSubscriber(mList.get(currentPosition).getUser_phone(),mList.get(currentPosition).getUser_type()) ;
    	   } catch (RuntimeException e) {
    		   UIHelper.toastMsg(application, "处理失败");
    		   return ;
    	   }
    	   
       }
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		int apply_id = mList.get(currentPosition).getApply_id() ;
	
		
		list.add(new BasicNameValuePair("apply_id", String.valueOf(apply_id)));
		list.add(new BasicNameValuePair("opflag", opflag));
		
		String SERVER_URL = "http://server.example/reply/processClientApply" ;
		ApiClient.post(SERVER_URL, list, null, new ApiClient.NetWorkLisner() {
			@Override
			public void onStop() {
				cancelPd();
			}
			
			@Override
			public void onStart() {
				showPd();
			}
			
			public void onResultSuccess(JsonElement bizdata) {
				UIHelper.toastMsg(application, "处理成功");
				// On success the screen closes rather than reloading the list.
				finish() ;
			}
				
		});
	}
	
	
	private void addSubscriber(String username ,int type) {
		
		String userName = username ;
		String name = null ;
		
		// type 2 is prefixed with "d", all others with "p"
		if(type==2){
			
			// With username "abc", type 2 gives "dabc@" followed by the connection's service name,
			// and any other type gives "pabc@" followed by the same name.
			name = "d" + userName + "@" + XmppConnectionManager.getInstance() .getConnection().getServiceName();
			
		}else{
			
			name = "p" + userName + "@" + XmppConnectionManager.getInstance() .getConnection().getServiceName();
		}
		
		try {
		    // The roster entry uses the bare username as its nickname and belongs to no groups.
		    XmppConnectionManager.getInstance() .getConnection().getRoster().createEntry(name, userName, null);

		} catch (Exception e) {
		    e.printStackTrace();
		    // Wrapped so that requestProcess can catch every failure here as a single
		    // RuntimeException.
		    throw new RuntimeException(e);
		}
            
        Presence subscription = new Presence(Presence.Type.subscribe);
        subscription.setTo(name);

    }

	
}
