/*
 * Shows a swipeable full-screen gallery: onCreate reads a list of file IDs from the intent, builds
 * an anonymous PagerAdapter over it, and opens the pager at the requested page. Each page inflates
 * its own layout, loads the image for its ID by URL through ImageUtils.displyPregImg, and closes
 * the activity when tapped.
 */
package com.norsaza.luckmomdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.utils.ImageUtils;

import java.util.List;

/**
 * 大图浏览：extras "images_path"（图片文件ID列表），"image_position"（先显示第几张），点击图片关闭
 */
public class ImagePagerActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		final List<Integer> lListImageId = (List<Integer>) getIntent().getSerializableExtra("images_path");
		ViewPager lPager = (ViewPager) findViewById(R.id.pagerim);
		lPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// A missing list counts as zero pages, so instantiateItem never indexes a null
				// list.
				return lListImageId == null ? 0 : lListImageId.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching and added by hand below; the returned view is the
				// page key that isViewFromObject compares by identity and destroyItem removes.
				View lView = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
				ImageView lImgView = (ImageView) lView.findViewById(R.id.image);
				ImageUtils.displyPregImg("http://app-server.example/Sjtdfile/getFileSteamById?file_id="
						+ lListImageId.get(position), lImgView);
				lImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(lView);
				return lView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter so the page count is known; ViewPager clamps an out-of-range index
		// to the valid pages.
		lPager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
	}
}
