/*
 * Shows one image cell per file id in the given list. Each image is fetched from the file server
 * through the application's shared bitmap loader, with the default icon as placeholder. getCount
 * reports one more cell than there are ids, and getView hides that trailing cell.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;

import java.util.List;

/**
 * 显示pictureAdapter
 */
public class ImageShowAdapter extends BaseAdapter {
	private List<Integer> mListPicId;
	private Context mContext;

	public ImageShowAdapter(Context context, List<Integer> listPicId) {
		mContext = context;
		mListPicId = listPicId;
	}

	@Override
	public int getCount() {
		// For ids [7, 9] this returns 3, and position 2 takes the GONE branch in getView.
		return mListPicId.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.layout_show_picture, null);
		ImageView imgViewPic = (ImageView) view
				.findViewById(R.id.iv_picture);
		if (position < mListPicId.size()) {
			imgViewPic.setVisibility(View.VISIBLE);
			
			// A non-null bitmap from the loader is applied here at once; on null the view keeps
			// whatever the loader put on it.
			Bitmap bitmap = LMApplication.getInstance().mBitmapLoader
					.loadImage(imgViewPic, "http://app-server.example/Sjtdfile/getFileSteamById?file_id="
							+ mListPicId.get(position),
							R.drawable.default_icon);
			if (bitmap != null) {
				imgViewPic.setImageBitmap(bitmap);
			}
			imgViewPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imgViewPic.setVisibility(View.GONE);
		}
		return view;
	}

}
