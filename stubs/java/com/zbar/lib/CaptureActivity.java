// Stand-in for the ZBar camera scanner screen (a camera can't be had here): plain, the text a camera would
// read is typed into a field and handed on as the scanner did, to ui.MyQrCodeResultActivity (String extra
// "result"). Views are built in code: the field is android.R.id.edit, the button android.R.id.button1.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	private EditText mEditResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("扫一扫");
		layout.addView(title);
		mEditResult = new EditText(this);
		mEditResult.setId(android.R.id.edit);
		mEditResult.setHint("二维码内容");
		layout.addView(mEditResult);
		Button button = new Button(this);
		button.setId(android.R.id.button1);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onScanned(mEditResult.getText().toString());
			}
		});
		layout.addView(button);
		setContentView(layout);
	}

	/** A camera hands on only what it could read: empty text is no read. */
	private void onScanned(String text) {
		if (text.length() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, "com.norsaza.luckmomdoctor.ui.MyQrCodeResultActivity");
		intent.putExtra("result", text);
		startActivity(intent);
		finish();
	}
}
