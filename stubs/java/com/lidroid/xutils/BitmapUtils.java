// Stand-in for the xUtils 2 library, which is not served: only the members this app calls, handing on to
// universal-image-loader.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/** Shows images from URLs, cached in memory and on disk; inits the ImageLoader if nobody has. */
public class BitmapUtils {

	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public BitmapUtils(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uri, container, mOptions);
	}

	/** Forgets the cached image of uri, so the next display loads it again. */
	public void clearCache(String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
	}
}
