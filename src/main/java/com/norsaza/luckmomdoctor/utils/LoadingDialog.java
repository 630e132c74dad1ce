/*
 * A dialog styled with ImageloadingDialogStyle that shows the loadingdialog layout; touches
 * outside it do not dismiss it. The loading_text view is kept from the inflated layout, so
 * setLoadText can change the message any time after construction, whether or not the dialog is
 * showing.
 */
package com.norsaza.luckmomdoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

/**
 * 加载中的对话框：转圈和一行文字
 */
public class LoadingDialog extends Dialog {

	private TextView mTxtLoad;

	public LoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		View lView = LayoutInflater.from(context).inflate(R.layout.loadingdialog, null);
		mTxtLoad = (TextView) lView.findViewById(R.id.loading_text);
		setContentView(lView);
		setCanceledOnTouchOutside(false);
	}

	public void setLoadText(String text) {
		mTxtLoad.setText(text);
	}
}
