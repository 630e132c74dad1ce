package com.norsaza.luckmomdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norsaza.luckmomdoctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一张大图：extras "dir"（图片地址），"picture_id"（加载中和失败时显示的图，可选），点击关闭
 */
public class ImageShowerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		ImageView lImgView = (ImageView) findViewById(R.id.show_img);
		int lIntDefault = getIntent().getIntExtra("picture_id", 0);
		DisplayImageOptions lOptions = new DisplayImageOptions.Builder().showImageOnLoading(lIntDefault)
				.showImageOnFail(lIntDefault).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("dir"), lImgView, lOptions);
		lImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
