/*
 * Builds a confirmation Dialog with an optional title, message, custom view and up to two buttons.
 * builder() inflates the layout, hides every optional part and sizes the panel. The setters reveal
 * parts and record which buttons were requested, and show() then picks button backgrounds and the
 * divider from that record. builder() has to run first because every setter writes to views it
 * creates.
 */
package com.norsaza.luckmomdoctor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

/**
 * 确认对话框：标题、内容（文字或自定义View）和一个或两个按钮。
 * 用法：new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()
 */
public class AlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mLayoutBg;
	private TextView mTxtTitle;
	private TextView mTxtMsg;
	private Button mBtnNeg;
	private Button mBtnPos;
	private ImageView mImgLine;
	private boolean mBlnShowPosBtn = false;
	private boolean mBlnShowNegBtn = false;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder() {
		View lView = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialog, null);
		mLayoutBg = (LinearLayout) lView.findViewById(R.id.lLayout_bg);
		mTxtTitle = (TextView) lView.findViewById(R.id.txt_title);
		// The title, message, both buttons and the divider all start hidden, so only the parts the
		// caller sets later become visible.
		mTxtTitle.setVisibility(View.GONE);
		mTxtMsg = (TextView) lView.findViewById(R.id.txt_msg);
		mTxtMsg.setVisibility(View.GONE);
		mBtnNeg = (Button) lView.findViewById(R.id.btn_neg);
		mBtnNeg.setVisibility(View.GONE);
		mBtnPos = (Button) lView.findViewById(R.id.btn_pos);
		mBtnPos.setVisibility(View.GONE);
		mImgLine = (ImageView) lView.findViewById(R.id.img_line);
		mImgLine.setVisibility(View.GONE);

		mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
		mDialog.setContentView(lView);
		// 宽度为屏幕的85%
		int lWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
		// The panel width is fixed at 85% of the screen width (a 1080px screen gives 918px), and
		// its height follows the content.
		mLayoutBg.setLayoutParams(new LinearLayout.LayoutParams(lWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		mTxtTitle.setText(title);
		mTxtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mTxtMsg.setText(msg);
		mTxtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 自定义内容，放在文字内容的下面
	 */
	public AlertDialog setView(View view) {
		// Inserts at the index right after the message view, so the custom view sits below the
		// message even while the message is hidden.
		mLayoutBg.addView(view, mLayoutBg.indexOfChild(mTxtMsg) + 1);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		// The flag, not the button's visibility, records the request; show() reads it to decide
		// the button layout.
		mBlnShowPosBtn = true;
		setButton(mBtnPos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		mBlnShowNegBtn = true;
		setButton(mBtnNeg, text, listener);
		return this;
	}

	/** 按钮点击：先关闭对话框，再交给调用者的监听 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button click closes the dialog, even when the listener is null.
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void show() {
		// Two buttons get left and right backgrounds with the divider between them, and a single
		// button gets the single-button background. With neither flag set, no button is shown.
		if (mBlnShowPosBtn && mBlnShowNegBtn) {
			mBtnPos.setVisibility(View.VISIBLE);
			mBtnPos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			mBtnNeg.setVisibility(View.VISIBLE);
			mBtnNeg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			mImgLine.setVisibility(View.VISIBLE);
		} else if (mBlnShowPosBtn) {
			mBtnPos.setVisibility(View.VISIBLE);
			mBtnPos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		} else if (mBlnShowNegBtn) {
			mBtnNeg.setVisibility(View.VISIBLE);
			mBtnNeg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		mDialog.show();
	}
}
