/*
 * Lets a doctor edit the tag list attached to the application identified by the "apply_id" extra.
 * The starting tags come from the comma-separated "tags" extra and go into listTags, which holds
 * the one shared selection. init draws listTags as removable chips followed by an add chip, and
 * initAll draws every server tag as a checkbox, checked when it is already in listTags. Both areas
 * change listTags and are redrawn from it. Saving joins listTags with commas, posts the result
 * with apply_id, and on success returns the joined string as the "tags" extra with RESULT_OK.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZiXunAddTagActivity extends BaseActivity {
	@ViewInject(R.id.flow_all_tags)
	private FlowLayout flow_all_tags;
	@ViewInject(R.id.flow_check_tag)
	private FlowLayout flow_check_tag;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;
	/**
	 * Raw comma-separated tags from the intent; read only in onCreate.
	 */
	private String Tags ;
	private String apply_id;
	/**
	 * Current selection; adding through the dialog or a checkbox appends without checking for an
	 * existing entry.
	 */
	private List<String> listTags;
	String []strArrayTag;
	/**
	 * Every tag from the server; stays null until requestProcess succeeds, which initAll checks
	 * for.
	 */
	String []strArrayTagAll;
	/**
	 * The joined tag string most recently built by requestConfigTags, sent back in the result
	 * intent.
	 */
	private String strlist="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_addbeizhu);
		ViewUtils.inject(this);
		Tags = this.getIntent().getStringExtra("tags");
		apply_id = this.getIntent().getStringExtra("apply_id");
		listTags = new ArrayList<String>();
		LayoutInflater inflateLpmf = LayoutInflater.from(application);
		
		if(!"".equals(Tags) && Tags != null ){
			// For example, "a,b" gives listTags [a, b]; an empty or null extra leaves the list
			// empty.
			strArrayTag = Tags.split(",");
			for (int i = 0; i < strArrayTag.length; i++) {
				 listTags.add(strArrayTag[i]);
			} 
		}
		// Selected chips are drawn first; the all-tags area stays empty until the network reply
		// arrives.
		init();
		requestProcess();				//请求网络获取所有标签
	}
	@OnClick({R.id.tv_save})
	private void onClick(View view) {
	requestConfigTags();
	}
	
	/**
	 * 已选择标签
	 */
	private void init() {
		flow_check_tag.removeAllViews();
		// Runs one step past the list so that the last index builds the add chip; with two tags,
		// indices 0 and 1 are tags and 2 is the add chip.
		for (int i = 0; i < listTags.size() +1; i++) {
			// Captured per chip so the click handler knows whether this is the add chip or which
			// entry to remove.
			final int position = i;
			final TextView textView;
			textView = new TextView(application);
			if(i==listTags.size()){
				textView.setText("添加标签");
				textView.setTextColor(getResources().getColor(R.color.black_text));
				textView.setBackgroundResource(R.drawable.conners_bg_addbiaoqian);
			}else {
				textView.setText(listTags.get(i));
				textView.setTextColor(getResources().getColor(R.color.red));
				textView.setBackgroundResource(R.drawable.conners_bg_biaoqian);
			}
			textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the add chip opens a dialog; tapping any other chip removes that
					// tag.
					if(position==listTags.size()){
						View view = LayoutInflater.from(application).inflate(R.layout.layout_tags_view, null);
						final EditText edttxt_pay_money = (EditText) view.findViewById(R.id.edttxt_pay_money);
						AlertDialog adDislag1 = new AlertDialog(ZiXunAddTagActivity.this).builder()
						.setTitle("添加标签")
						.setView(view)
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {}
						})
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Whatever text was typed, including an empty string, is appended
								// and the chips are redrawn; the all-tags checkboxes are not
								// redrawn here.
								listTags.add(edttxt_pay_money.getText().toString());
								init();
							}
						});
						adDislag1.show();
					}else {
						flow_check_tag.removeView(textView);
						// Removing by index shifts later entries, so both areas are rebuilt from
						// listTags straight away to keep positions and checked states in step.
						listTags.remove(position);
						init();
						initAll();
					}
				}
			});
			flow_check_tag.addView(textView);
		} 
	}
	/**
	 * 获取后台标签
	 */
	public void requestProcess() {
		
		String strUrl = "http://api.example/reply/getAllTags";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		ApiClient.post(strUrl, list, null, new ApiClient.NetWorkLisner(){

			@Override
			public void onStop() {
				cancelPd();				
			}
			@Override
			public void onStart() {
				showPd();					
			}
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				JsonArray tags = bizdata.getAsJsonArray();
				// Expects the response to be a JSON array of strings, which are copied in order.
				strArrayTagAll= new String[tags.size()];
				for (int i = 0; i < tags.size(); i++) {
					strArrayTagAll[i]=tags.get(i).getAsString();
				}
				initAll();
			}
		});
	}
	/**
	 * 所有标签
	 */
	private void initAll() {
		// Guards against chip removal that happens before the server list has loaded.
		if (strArrayTagAll == null) {
			return;
		}
		flow_all_tags.removeAllViews();
		for (int i = 0; i < strArrayTagAll.length; i++) {
			final int allPosition = i;
			final CheckBox checkBoxTags = new CheckBox(application);
			checkBoxTags.setText(strArrayTagAll[i]);
			checkBoxTags.setButtonDrawable(null);
			checkBoxTags.setBackgroundResource(R.drawable.conners_bg_huibiaoqian);
			checkBoxTags.setTextColor(getResources().getColor(R.color.black_text));
			// Swapping in a transparent button drawable leaves only the background and text
			// visible as the tag.
			checkBoxTags.setButtonDrawable(new ColorDrawable(0));
			for (int j = 0; j < listTags.size(); j++) {
				if(listTags.get(j).equals(strArrayTagAll[i])){
					checkBoxTags.setBackgroundResource(R.drawable.conners_bg_biaoqian);
					checkBoxTags.setTextColor(getResources().getColor(R.color.red));
					// setChecked runs before the listener is attached below, so restoring the
					// checked state does not add the tag a second time.
					checkBoxTags.setChecked(true);
				}
			}
			checkBoxTags.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBoxTags.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(arg1 == true){
						checkBoxTags.setBackgroundResource(R.drawable.conners_bg_biaoqian);
						checkBoxTags.setTextColor(getResources().getColor(R.color.red));
						// Checking appends the tag, and unchecking removes its first match by
						// value; the chips are redrawn in both cases.
						listTags.add(strArrayTagAll[allPosition]);
						init();
					}else{
						checkBoxTags.setBackgroundResource(R.drawable.conners_bg_huibiaoqian);
						checkBoxTags.setTextColor(getResources().getColor(R.color.grey));
						listTags.remove(strArrayTagAll[allPosition]);
						init();
					}
				}
			});
			flow_all_tags.addView(checkBoxTags);
		}
	}
	
	
	/**
	 * 保存标签
	 */
	public void requestConfigTags() {
		
		String strUrl = "http://api.example/reply/configTags";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("apply_id", apply_id));
		strlist = "";
		// Each non-empty tag is followed by a comma, so [a, b] gives "a,b,".
		for (int i = 0; i < listTags.size() ; i++) {
			if(i == listTags.size()){
				strlist += listTags.get(i);
			}else {
				if(!"".equals(listTags.get(i)) && listTags.get(i) != null )
				strlist += listTags.get(i)+ ",";
			}
		}
		list.add(new BasicNameValuePair("tags", strlist));
		ApiClient.post(strUrl, list, null, new ApiClient.NetWorkLisner(){

			@Override
			public void onStop() {
				cancelPd();				
			}
			@Override
			public void onStart() {
				showPd();					
			}
			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Intent intent = getIntent();
				// Reuses the launching intent as the result, so the caller gets the same extras
				// with "tags" replaced by the saved string.
				intent.putExtra("tags", strlist);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	
}
