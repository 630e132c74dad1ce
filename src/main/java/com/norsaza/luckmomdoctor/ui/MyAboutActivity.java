package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

public class MyAboutActivity extends BaseActivity {
	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.textView2)
	private TextView textView2;
	@ViewInject(R.id.textView4)
	private TextView textView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_about);
		ViewUtils.inject(this);
		
	}
	@OnClick({R.id.textView1, R.id.textView2, R.id.textView4})
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.textView1:
		{
			Intent textView = new Intent(this, MyContactActivity.class);
			startActivity(textView);
		}
			break;
		case R.id.textView2:
			Intent lIntent = new Intent(this, MyFAQDetailActivity.class);
			lIntent.putExtra("title", "服务条款");
			lIntent.putExtra("txtName", "service_item.txt");
			startActivity(lIntent);
			
			break;
		case R.id.textView4:
			textView4.setText("示例公司");
			break;
		default:
			break;
		}
	}
}
