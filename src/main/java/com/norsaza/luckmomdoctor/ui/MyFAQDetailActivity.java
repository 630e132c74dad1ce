/*
 * Shows a title taken from the "title" extra and body text read from the assets file named by the
 * "txtName" extra. If that extra is missing, the body is left as the layout has it. If the asset
 * cannot be read, the body is set to an empty string.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说明文字页：标题为 extra "title"，正文为 assets 里名为 extra "txtName" 的文本（没有时正文为空）
 */
public class MyFAQDetailActivity extends BaseActivity {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.txt_content)
	private TextView txt_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_faqdetail);
		ViewUtils.inject(this);
		txt_title.setText(getIntent().getStringExtra("title"));
		String lStrName = getIntent().getStringExtra("txtName");
		if (lStrName != null) {
			txt_content.setText(readAsset(lStrName));
		}
	}

	/** assets 中的 UTF-8 文本 */
	private String readAsset(String name) {
		try {
			InputStream lIn = getAssets().open(name);
			try {
				ByteArrayOutputStream lOut = new ByteArrayOutputStream();
				byte[] lBuffer = new byte[4096];
				for (int n; (n = lIn.read(lBuffer)) > 0;) {
					lOut.write(lBuffer, 0, n);
				}
				return lOut.toString("UTF-8");
			} finally {
				lIn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
