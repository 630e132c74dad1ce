/*
 * Lets the user pick tags for a pregnancy back record, starting from a comma-separated "Tag" extra
 * and returning the edited list the same way. Selected tags live in mListTags, which drives two
 * rows. The upper row has one removable label per tag plus an input box for typing a new one. The
 * lower row has a checkbox per tag stored through BackTagManager, checked when that tag is
 * selected. Both rows are rebuilt from scratch on every change. Saving, or confirming on back,
 * stores each tag through BackTagManager and returns the joined string with RESULT_OK.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.db.BackTagManager;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PregnantBackTagActivity extends BaseActivity {
	private static final String TAG = "PregnantBackTagActivity";

	@ViewInject(R.id.flow_check_tag)
	private FlowLayout mLayCheckTag;

	@ViewInject(R.id.flow_all_tags)
	private FlowLayout mLayAllTags;

	/**
	 * Selected tags in display order; the same text can appear more than once, since neither
	 * typing nor checking looks for duplicates.
	 */
	private List<String> mListTags;
	/**
	 * Every tag read from the back_tag table; it must be loaded before initAll runs.
	 */
	private List<String> mListAllTag;
	/**
	 * The tag string as received, kept so go_back can tell whether anything changed.
	 */
	private String mStrTags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnantback_tag);
		createTitle();
		ViewUtils.inject(this);
		mListTags = new ArrayList<String>();
		mStrTags = getIntent().getStringExtra("Tag");
		Log.i(TAG, "mStrTags====" + mStrTags);
		// A null or empty extra leaves the list empty; otherwise "a,b" splits into ["a", "b"].
		if (!"".equals(mStrTags) && mStrTags != null) {
			String[] strArrayTag = mStrTags.split(",");
			for (int i = 0; i < strArrayTag.length; i++) {
				mListTags.add(strArrayTag[i]);
			}
		}
		// initView can run before the table is read because initAll is only reached from a click
		// on a label.
		initView();
		requestProcess();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.add_tag);
		mStrTitleRight = getString(R.string.save);
		initTitleView();
	}

	@OnClick({ R.id.title_right_text })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_text:
			requestConfigTags();
			break;
		}
	}

	/**
	 * Always adds mListTags.size() + 1 views, so the input box sits last and gets focus, e.g. two
	 * tags give two labels then the box.
	 */
	private void initView() {
		mLayCheckTag.removeAllViews();
		for (int i = 0; i < mListTags.size() + 1; i++) {
			// Captured per label so a click removes that index; this stays valid because every
			// removal rebuilds all labels with new indexes.
			final int position = i;
			if (i == mListTags.size()) {
				final EditText lEditText = new EditText(mApplication);
				lEditText.setHint(R.string.add_tag);
				lEditText.setTextSize(16);
				lEditText.setTextColor(getResources().getColor(R.color.grey));
				lEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				lEditText.setBackgroundResource(R.drawable.conners_bg_biaoqian);
				lEditText.setCursorVisible(true);
				lEditText.setSingleLine(true);
				lEditText.setLayoutParams(new ViewGroup.MarginLayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				lEditText.setFocusable(true);
				lEditText.setFocusableInTouchMode(true);
				lEditText.requestFocus();
				lEditText
						.setOnEditorActionListener(new OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								boolean handled = false;
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									// Non-empty text is appended and the row rebuilt, which also
									// clears the box; empty text only shows a toast.
									if (!"".equals(lEditText.getText()
											.toString())
											&& lEditText.getText().toString() != null) {
										mListTags.add(lEditText.getText().toString());
										initView();
									}else{
										CommonUtils.toastMsg(PregnantBackTagActivity.this, getString(R.string.ly_not_empty));
									}
									// Returning true consumes Done so the keyboard action is not
									// handled a second time.
									handled = true;
								}
								return handled;
							}
						});
				mLayCheckTag.addView(lEditText);
			} else {
				final TextView textView = new TextView(mApplication);
				textView.setText(mListTags.get(i));
				textView.setTextColor(getResources().getColor(R.color.deepblue));
				textView.setTextSize(16);
				textView.setBackgroundResource(R.drawable.conners_bg_biaoqian);
				textView.setLayoutParams(new ViewGroup.MarginLayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (position != mListTags.size()) {
							mLayCheckTag.removeView(textView);
							mListTags.remove(position);
							initView();
							// The checkbox row is rebuilt too, so a removed tag's checkbox goes
							// back to unchecked.
							initAll();
						}

					}
				});
				mLayCheckTag.addView(textView);
			}
		}
	}

	public void requestProcess() {
		String sql = "select * from back_tag";
		mListAllTag = BackTagManager.getInstance(this).selectMessage(sql);
		initAll();
	}

	private void initAll() {
		mLayAllTags.removeAllViews();
		// One checkbox per stored tag, styled as selected when it equals any tag in mListTags.
		for (int i = 0; i < mListAllTag.size(); i++) {
			final int allPosition = i;
			final CheckBox checkBoxTags = new CheckBox(mApplication);
			checkBoxTags.setText(mListAllTag.get(i));
			checkBoxTags.setButtonDrawable(null);
			checkBoxTags.setBackgroundResource(R.drawable.conners_bg_huibiaoqian);
			checkBoxTags.setTextColor(getResources().getColor(R.color.grey));
			checkBoxTags.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			for (int j = 0; j < mListTags.size(); j++) {
				if (mListTags.get(j).equals(mListAllTag.get(i))) {
					checkBoxTags.setBackgroundResource(R.drawable.conners_bg_biaoqian);
					checkBoxTags.setTextColor(getResources().getColor(R.color.deepblue));
					// setChecked is called before the listener is attached, so restoring the state
					// here does not add the tag to mListTags again.
					checkBoxTags.setChecked(true);
				}
			}
			checkBoxTags.setLayoutParams(new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			checkBoxTags.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						checkBoxTags.setBackgroundResource(R.drawable.conners_bg_biaoqian);
						checkBoxTags.setTextColor(getResources().getColor(R.color.deepblue));
						mListTags.add(mListAllTag.get(allPosition));
						initView();
					}else{
						checkBoxTags.setBackgroundResource(R.drawable.conners_bg_huibiaoqian);
						checkBoxTags.setTextColor(getResources().getColor(R.color.grey));
						// Removes only the first equal entry, so a tag also typed by hand stays
						// once.
						mListTags.remove(mListAllTag.get(allPosition));
						initView();

					}
					
				}
			});
  
			mLayAllTags.addView(checkBoxTags);
		}
	}

	/**
	 * Also passes every selected tag to addMessage, then joins the tags with commas: ["a", "b"]
	 * gives "a,b", and an empty list gives "". The result goes back in the same Intent under
	 * "Tag".
	 */
	private void requestConfigTags() {
		String strTag = "";
		for (int i = 0; i < mListTags.size(); i++) {
			BackTagManager.getInstance(this).addMessage(
					mListTags.get(i));
			if (i == (mListTags.size() - 1)) {
				strTag = strTag + mListTags.get(i);
			} else {
				strTag = strTag + mListTags.get(i) + ",";
			}
		}
		Intent intent = getIntent();
		intent.putExtra("Tag", strTag);
		setResult(RESULT_OK, intent);
		this.finish();
		
	}
	
	@Override
	public void go_back(View view) {
		String strTag = "";
		for (int i = 0; i < mListTags.size(); i++) {
			BackTagManager.getInstance(this).addMessage(
					mListTags.get(i));
			if (i == (mListTags.size() - 1)) {
				strTag = strTag + mListTags.get(i);
			} else {
				strTag = strTag + mListTags.get(i) + ",";
			}
		}
		// Ask whether to save when the tags differ from the ones passed in
		if(!(mStrTags==null?"":mStrTags).equals(strTag)){
			new AlertDialog(PregnantBackTagActivity.this)
			.builder()
			.setMsg(getString(R.string.ly_save_info))
			.setPositiveButton(getString(R.string.ly_save),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							requestConfigTags();
						}
					})
			.setNegativeButton(getString(R.string.ly_not_save), new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
		}else{
			finish();
		}
		
	}
}
