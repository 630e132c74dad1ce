/*
 * Binds a list of menu labels to rows of pop_up_drop_menu_item, each row an optional icon beside a
 * text label. The constructor fixes the label list, the text alignment mode and whether icons
 * show. getView applies alignment and icon visibility only when it inflates a new row, then reuses
 * rows through their tagged holder. Icons are chosen by row position rather than by label, and the
 * fourth row ignores its label and reads a shared application counter to pick its text.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mItemsName;
	/**
	 * Compared against the three TYPE_ constants; any other value leaves the layout's own gravity
	 * on the text view.
	 */
	private int mShowType;
	private boolean isShowIcon;
	private final int TYPE_MIDDLE = 0;
	private final int TYPE_LEFT = 1;
	private final int TYPE_RIGHT = 2;

	public PopupMenuAdapter(Context context,
			ArrayList<String> items, int type, boolean isShowIcon) {
		mContext = context;
		mItemsName = items;
		mShowType=type;
		this.isShowIcon = isShowIcon;
	}

	@Override
	public int getCount() {
		return mItemsName.size();
	}

	@Override
	public String getItem(int position) {
		return mItemsName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupHolder holder = null;
		// Visibility and gravity are set only here, on inflation, because they depend on
		// constructor state that does not change, so recycled rows already carry them.
		if (convertView == null) {
			holder = new PopupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_up_drop_menu_item, null);
			holder.imgViewItemIcon = (ImageView) convertView
					.findViewById(R.id.pop_up_icon);
			if (isShowIcon) {
				holder.imgViewItemIcon.setVisibility(View.VISIBLE);
			} else {
				holder.imgViewItemIcon.setVisibility(View.GONE);
			}
			holder.txtItemName = (TextView) convertView
					.findViewById(R.id.popup_tv);
			if (mShowType==TYPE_MIDDLE) {
				holder.txtItemName.setGravity(Gravity.CENTER);
			} else if(mShowType==TYPE_LEFT) {
				holder.txtItemName.setGravity(Gravity.LEFT);
			}else if(mShowType==TYPE_RIGHT){
				holder.txtItemName.setGravity(Gravity.LEFT);
			}
			convertView.setTag(holder);
		} else {
			holder = (PopupHolder) convertView.getTag();
		}
		
		String itemName=getItem(position);
		// Positions 0 to 3 each get a fixed icon. Positions beyond 3 fall to default and keep
		// whatever icon and text the recycled row last showed, or the layout defaults on a fresh
		// row.
		switch (position) {
		case 0:	
			holder.imgViewItemIcon.setImageResource(R.drawable.pop_up_chat);
			holder.txtItemName.setText(itemName);
			break;
		case 1:
			holder.imgViewItemIcon
					.setImageResource(R.drawable.pop_up_pregnant_detail);
			holder.txtItemName.setText(itemName);
			break;
		case 2:
			holder.imgViewItemIcon
					.setImageResource(R.drawable.pop_up_add_diagnosis);
			holder.txtItemName.setText(itemName);
			break;
		case 3:
			holder.imgViewItemIcon.setImageResource(R.drawable.pop_up_top);
			// A counter of zero or below shows ly_top and anything above zero shows ly_cancel_top;
			// the label from getItem at this position is not used.
			if (LMApplication.getInstance().intPopUpTopValue<=0) {
				holder.txtItemName.setText(R.string.ly_top);
			}else {
				holder.txtItemName.setText(R.string.ly_cancel_top);
			}
			break;

		default:
			break;
		}

		return convertView;
	}

	private class PopupHolder {
		ImageView imgViewItemIcon;
		TextView txtItemName;
	}

}
