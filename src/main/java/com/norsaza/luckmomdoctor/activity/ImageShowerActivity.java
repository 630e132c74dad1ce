/*
 * Shows one large image: the default drawable from "picture_id" is set first, then the bitmap
 * loader is asked for the image at "dir", and any tap closes the screen.
 */
package com.norsaza.luckmomdoctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;

/**
 * 大图显示：extra "dir" 为图片地址，"picture_id" 为加载不到时显示的默认图片；点击关闭
 */
public class ImageShowerActivity extends BaseActivity {
	private ImageView mImgViewShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		mImgViewShow = (ImageView) findViewById(R.id.show_img);
		// Falls back to the pregnantwoman drawable when no picture_id extra was sent; the same ID
		// is passed to loadImage as its default.
		int lIntDefault = getIntent().getIntExtra("picture_id", R.drawable.pregnantwoman);
		mImgViewShow.setImageResource(lIntDefault);
		Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(mImgViewShow,
				getIntent().getStringExtra("dir"), lIntDefault);
		// A null return leaves the default image showing here.
		if (bitmap != null) {
			mImgViewShow.setImageBitmap(bitmap);
		}
		mImgViewShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
