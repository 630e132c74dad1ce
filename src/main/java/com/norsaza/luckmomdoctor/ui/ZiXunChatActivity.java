/*
 * Shows the consultation chat screen for the RecordBean passed as the "bean" extra and has one
 * button that opens that user's records. A click copies only the user id into a new RecordBean,
 * passes it as "bean" to RecordMainFramentActivity, and closes this screen.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.RecordBean;

public class ZiXunChatActivity extends BaseActivity {
	
	@ViewInject(R.id.txt_record)
	private ImageButton txt_record;
	private RecordBean mBean ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_chat);
		ViewUtils.inject(this);
		// The intent must carry extras with a "bean" entry; it is read once here and later used by
		// the click handler.
		mBean =(RecordBean) getIntent().getExtras().getSerializable("bean");
	}
	
	@OnClick({R.id.txt_record})
	private void onClick(View view){
	Intent lIntent = new Intent(application,RecordMainFramentActivity.class);
	// Only user_id is carried over; no other field of mBean is passed on.
	RecordBean lRecordBean = new RecordBean();
	lRecordBean.setUser_id(mBean.getUser_id());
	Bundle bundle = new Bundle();
	bundle.putSerializable("bean", lRecordBean);
	lIntent.putExtras(bundle);
	startActivity(lIntent);
	finish();
	}
}
