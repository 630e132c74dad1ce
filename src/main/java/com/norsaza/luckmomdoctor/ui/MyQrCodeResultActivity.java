/*
 * Displays the string passed in the intent extra "result" in a single text view.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

public class MyQrCodeResultActivity extends BaseActivity {

	@ViewInject(R.id.txt_qrcode_result)
	private TextView txt_qrcode_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);
		ViewUtils.inject(this);

		// The caller must start this screen with an extras bundle. getExtras() returns null when
		// there are none, and this line would then throw.
		String result = getIntent().getExtras().getString("result");
		txt_qrcode_result.setText(result);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
