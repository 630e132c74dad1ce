/*
 * An EditText whose setText turns emoticon codes in non-empty text into inline images through
 * FaceTextUtils. Null or empty text is passed through unchanged.
 */
package com.norsaza.luckmomdoctor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框：可显示表情的 EditText
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0) {
			super.setText(text, type);
		} else {
			super.setText(FaceTextUtils.toSpannableString(getContext(), text.toString()), type);
		}
	}
}
