/*
 * Turns emoticon codes written as a backslash, "ue" and three letters or digits into ImageSpans
 * showing the drawable of the same name, drawn 20dp square. The spans are set on a copy of the
 * text, and the matched characters stay underneath each image.
 */
package com.norsaza.luckmomdoctor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转换：消息里的表情代码（如 \ue056）换成同名的表情图片，没有该图片时保留原文字
 */
public class FaceTextUtils {

	private static final Pattern FACE_PATTERN = Pattern.compile("\\\\ue[a-z0-9]{3}", Pattern.CASE_INSENSITIVE);

	public static SpannableString toSpannableString(Context context, String text) {
		SpannableString lSpannable = new SpannableString(text == null ? "" : text);
		Matcher lMatcher = FACE_PATTERN.matcher(lSpannable);
		while (lMatcher.find()) {
			// Drops the leading backslash and lowercases, so \UE056 looks up the drawable ue056.
			// When no such drawable exists, the code stays as plain text.
			String lName = lMatcher.group().substring(1).toLowerCase();
			int lResId = context.getResources().getIdentifier(lName, "drawable", context.getPackageName());
			if (lResId != 0) {
				Drawable lDrawable = context.getResources().getDrawable(lResId);
				int lSize = CommonUtils.dip2px(context, 20);
				lDrawable.setBounds(0, 0, lSize, lSize);
				lSpannable.setSpan(new ImageSpan(lDrawable), lMatcher.start(), lMatcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return lSpannable;
	}
}
