/*
 * Builds an option sheet that slides up from the bottom on a Dialog. builder() inflates the layout
 * and creates the Dialog, addSheetItem() queues items, and show() turns each queued item into a
 * row before displaying the sheet. builder() must run before setCancelable,
 * setCanceledOnTouchOutside or show, because those use the Dialog and the views it creates.
 * Tapping a row or the cancel text dismisses the Dialog first; a row then reports its 1-based
 * position to its own listener.
 */
package com.norsaza.luckmomdoctor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的选项菜单，最下面是"取消"。
 * 用法：new ActionSheetDialog(context).builder().addSheetItem(..).addSheetItem(..).show()
 */
public class ActionSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private ScrollView mScrollContent;
	private LinearLayout mLayoutContent;
	private List<SheetItem> mListItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		View lView = LayoutInflater.from(mContext).inflate(R.layout.view_actionsheet, null);
		// The content is at least as wide as the screen, so the sheet spans the display from edge
		// to edge.
		lView.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
		mScrollContent = (ScrollView) lView.findViewById(R.id.sLayout_content);
		mLayoutContent = (LinearLayout) lView.findViewById(R.id.lLayout_content);
		TextView lTxtCancel = (TextView) lView.findViewById(R.id.txt_cancel);
		lTxtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(lView);
		Window lWindow = mDialog.getWindow();
		// LEFT|BOTTOM gravity with x and y offsets of zero places the window flush against the
		// bottom-left corner of the screen.
		lWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lParams = lWindow.getAttributes();
		lParams.x = 0;
		lParams.y = 0;
		lWindow.setAttributes(lParams);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个选项，点击时关闭菜单并回调 onClick(从1开始的序号)
	 */
	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		// Items are only stored here and their views are created in show(), so the order of
		// addSheetItem calls is the on-screen order and fixes each item's 1-based index.
		mListItems.add(new SheetItem(name, color, listener));
		return this;
	}

	public void show() {
		// 选项多时限制高度为屏幕的一半，可以滚动
		int lMaxHeight = mContext.getResources().getDisplayMetrics().heightPixels / 2;
		// Converts 45dp to pixels, rounded to the nearest pixel; at density 3.0, 45*3+0.5 = 135.5
		// truncates to 135.
		int lItemHeight = (int) (45 * mContext.getResources().getDisplayMetrics().density + 0.5f);
		// The scroll view's height is fixed only when the rows together exceed half the screen. On
		// a 1920px-high screen at density 3 the limit is 960 and each row is 135, so 8 items
		// (1080) cap the height and 7 items (945) do not.
		if (mListItems.size() * lItemHeight > lMaxHeight) {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mScrollContent.getLayoutParams();
			lParams.height = lMaxHeight;
			mScrollContent.setLayoutParams(lParams);
		}
		for (int i = 0; i < mListItems.size(); i++) {
			// Captured as a final per-row copy so each click listener reports its own position,
			// counting from 1.
			final int lIndex = i + 1;
			final SheetItem lItem = mListItems.get(i);
			TextView lTxtItem = new TextView(mContext);
			lTxtItem.setText(lItem.name);
			lTxtItem.setTextSize(18);
			lTxtItem.setGravity(Gravity.CENTER);
			// A null color falls back to Black, whose stored hex string is what Color.parseColor
			// receives.
			lTxtItem.setTextColor(Color.parseColor((lItem.color == null ? SheetItemColor.Black : lItem.color).getName()));
			lTxtItem.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			lTxtItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lItemHeight));
			lTxtItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs, and it still closes when no
					// listener was given.
					mDialog.dismiss();
					if (lItem.listener != null) {
						lItem.listener.onClick(lIndex);
					}
				}
			});
			mLayoutContent.addView(lTxtItem);
		}
		mDialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}

	/**
	 * Each constant carries a color string that show() passes to Color.parseColor.
	 */
	public enum SheetItemColor {
		Black("#333333");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
