/*
 * Converts dp to pixels, rounding to the nearest pixel with the same formula as
 * CommonUtils.dip2px.
 */
package com.norsaza.luckmomdoctor.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

	/**
	 * dp 转成 px
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
