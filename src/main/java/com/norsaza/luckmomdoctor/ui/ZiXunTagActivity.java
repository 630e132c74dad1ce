/*
 * Shows and edits a consultation client's remark name, remark note and comma-separated tags, then
 * saves them to the server. onCreate takes the UserMessageBean passed under the "bean" extra, and
 * init rebuilds the screen from it on every resume. Tag edits go to ZiXunAddTagActivity with
 * request code 1, and the "tags" string it returns replaces the bean's tags before init runs
 * again. requestConfigTags posts the edited values and, on success, closes both this screen and
 * ZiXunUserMessageActivity.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.UserMessageBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 咨询-添加备注标签
 */
public class ZiXunTagActivity extends BaseActivity {
	
    @ViewInject(R.id.et_name)
	private EditText et_name ;
	@ViewInject(R.id.et_content)
	private EditText et_content ;
	@ViewInject(R.id.tv_save)
	private TextView tv_save ;
	@ViewInject(R.id.edttxt_tag)
	private TextView edttxt_tag ;
	@ViewInject(R.id.flow_layout_id)
	private FlowLayout flow_layout_id ;

	/**
	 * Used by init, both click paths and requestConfigTags; its tags field is the only copy of the
	 * current tag string, and onActivityResult updates it.
	 */
	private UserMessageBean mBean ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_beizhu);
        // Injection binds the annotated fields and the onClick handler, so it must come after
        // setContentView.
        ViewUtils.inject(this);
        
        // Requires extras holding a serializable UserMessageBean under "bean", as the REMARK path
        // of ZiXunUserMessageActivity sends.
        mBean = ((UserMessageBean) getIntent().getExtras().getSerializable("bean"));
    }
    

    @Override
    protected void onResume() {
    	super.onResume() ;
    	
    	init() ;
    }
    
    private void init() {
    	// init runs on each resume and again after a tag result, so the old chips are cleared
    	// first to avoid duplicates.
    	flow_layout_id.removeAllViews();
		
		String tag = mBean.getTags() ;
		LayoutInflater inflater = LayoutInflater.from(application);
		if(!"".equals(mBean.getTags()) && mBean.getTags()!=null) {
			flow_layout_id.setVisibility(View.VISIBLE) ;
			// For example, "a,b,c" gives three red chips, and each one opens the same add-tag
			// screen as the tag field.
			String[] strArrayTag = mBean.getTags().split(",") ;
			for (int i = 0; i < strArrayTag.length; i++) {
				TextView textView = new TextView(application);
				textView.setText(strArrayTag[i]);
				textView.setBackgroundResource(R.drawable.conners_bg_biaoqian);
				textView.setTextColor(getResources().getColor(R.color.red)) ;
				textView.setLayoutParams(new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)) ;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent lIntent = new Intent(ZiXunTagActivity.this, ZiXunAddTagActivity.class) ;
						lIntent.putExtra("tags", mBean.getTags()) ;
						lIntent.putExtra("apply_id", mBean.getApply_id()+"") ;
						startActivityForResult(lIntent,1) ;
					}
				});
				flow_layout_id.addView(textView);
			}
		}else {
			flow_layout_id.setVisibility(View.GONE) ;
		}
		
		// Both fields are refilled from mBean every time init runs, including after returning from
		// the tag screen.
		et_name.setText(mBean.getBackname()) ;
		et_content.setText(mBean.getBackcom()) ;
    }
    
    /**
     * The tag field and the tag area both open ZiXunAddTagActivity, passing the current tags and
     * the apply_id as a string.
     */
    @OnClick({R.id.tv_save,R.id.edttxt_tag,R.id.flow_layout_id})
    private void onClick(View view){ 
       switch (view.getId()) {
       	case R.id.tv_save:
       		requestConfigTags();
       		break;
       	case R.id.flow_layout_id:
       	case R.id.edttxt_tag:
       		Intent lIntent = new Intent(this, ZiXunAddTagActivity.class) ;
       		lIntent.putExtra("tags", mBean.getTags()) ;
       		lIntent.putExtra("apply_id", mBean.getApply_id()+"") ;
       		startActivityForResult(lIntent,1) ;
       		break ;
       } 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful reply to request code 1 replaces the tags; a cancelled result keeps
    	// the old string.
    	if(requestCode==1 && resultCode==RESULT_OK) {
    		mBean.setTags(data.getStringExtra("tags"));
    		init() ;
    	}
    }
    
    public void requestConfigTags() {
    	List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("apply_id", String.valueOf(mBean.getApply_id())));
		list.add(new BasicNameValuePair("backname", et_name.getText().toString()));
		list.add(new BasicNameValuePair("backcom", et_content.getText().toString()));
		// Tags come from mBean rather than from a view, so they reflect the latest result from
		// ZiXunAddTagActivity.
		list.add(new BasicNameValuePair("tags", mBean.getTags()));
		
		
		String SERVER_URL = "http://server.example/reply/configTags" ;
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
				UIHelper.toastMsg(application, "保存成功");
				// Closes the list screen, looked up by its class name, then this one, so the user
				// returns past the client list.
				AppManager.getAppManager().getActivityByName("ZiXunUserMessageActivity").finish();
		        finish();
			}
		});
    }
}
