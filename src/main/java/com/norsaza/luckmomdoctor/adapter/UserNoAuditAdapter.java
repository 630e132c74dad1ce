/*
 * Builds the rows of a list where each row shows one certificate requirement from a
 * DoctorAuditDetailBean: a title, an explanation, sample pictures, an example checkbox and the
 * pictures already uploaded. getView fills the fixed parts from the bean's item code.
 * refreshImageViews then turns the bean's comma-separated img_ids into picture views loaded
 * through the application's bitmap helper. Taking a photo and deleting a picture are not handled
 * here. Both are forwarded through AppManager to the activity registered as UserNoAuditActivity,
 * with the row position, and a delete also passes the remaining ids joined with commas.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.DoctorAuditDetailBean;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNoAuditAdapter extends BaseAdapter {

	private List<DoctorAuditDetailBean> mList;
	/**
	 * Checked state keyed by row position and shared by all rows. It is handed to each
	 * CheckBoxAdapter, and its entries outlive the rows, which are rebuilt on every getView call.
	 */
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();//用于保存check的状态
	LMApplication mContext;

	/**
	 * Keeps the caller's list itself, not a copy, so mList must be non-null and later changes to
	 * it show once the list redraws.
	 */
	public UserNoAuditAdapter(LMApplication context,
			List<DoctorAuditDetailBean> mList) {
		this.mList = mList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an item's id changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// every row is inflated anew; recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_user_noaudit, null);
			holder.txt_ertificate = (TextView) convertView
					.findViewById(R.id.txt_ertificate);
			holder.txt_ertificate_explain = (TextView) convertView
					.findViewById(R.id.txt_ertificate_explain);
			holder.imgbtn_takephoto = (ImageButton) convertView
					.findViewById(R.id.imgbtn_takephoto);
			holder.linear_picture = (LinearLayout) convertView
					.findViewById(R.id.linear_picture);
			holder.cb_example = (CheckBox) convertView
					.findViewById(R.id.cb_example);
			holder.iv_picture = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.iv_picture1 = (ImageView) convertView
					.findViewById(R.id.iv_picture1);
			holder.linear_example = (LinearLayout) convertView
					.findViewById(R.id.linear_example);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int l_position = position;
		final DoctorAuditDetailBean lBean = mList.get(position);
		
		// With more than one entry, the example panel is hidden and every position from 0 to
		// size-1 is marked checked before the map is read below, so those rows always show checked
		// boxes. With a single entry, the panel stays visible and the box keeps whatever the map
		// holds.
		if(mList.size() > 1){
			for(int i = 0; i < mList.size(); i++){
				holder.linear_example.setVisibility(View.GONE);
				isCheckMap.put(i, true);
			}
		}else{
			holder.linear_example.setVisibility(View.VISIBLE);
		}

		// A position missing from the map falls back to unchecked. In both cases the tag records
		// the position.
		if ((isCheckMap != null) && isCheckMap.containsKey(position)) {
			holder.cb_example.setChecked((Boolean) isCheckMap.get(position));
			holder.cb_example.setTag(position);
		} else {
			holder.cb_example.setChecked(false);
			holder.cb_example.setTag(position);
		}
		// A new listener per row ties the checkbox to this row's example panel and to the shared
		// map.
		holder.cb_example.setOnCheckedChangeListener(new CheckBoxAdapter(
				holder.linear_example, isCheckMap));

		// item selects the title, explanation and sample images. 1 shows one sample and hides the
		// second image view, 2 and 3 fill both, and any other value leaves the layout's defaults.
		if (lBean.getItem() == 1) {
			holder.txt_ertificate.setText(mContext.getResources().getString(
					R.string.usercheck1name));
			holder.txt_ertificate_explain.setText(mContext.getResources()
					.getString(R.string.usercheck1info));
			holder.iv_picture.setImageResource(R.drawable.user_check_crd3);
			holder.iv_picture1.setVisibility(View.GONE);
		}
		if (lBean.getItem() == 2) {
			holder.txt_ertificate.setText(mContext.getResources().getString(
					R.string.usercheck2name));
			holder.txt_ertificate_explain.setText(mContext.getResources()
					.getString(R.string.usercheck2info));
			holder.iv_picture.setImageResource(R.drawable.user_check_crd1);
			holder.iv_picture1.setImageResource(R.drawable.user_check_crd2);
		}
		if (lBean.getItem() == 3) {
			holder.txt_ertificate.setText(mContext.getResources().getString(
					R.string.usercheck3name));
			holder.txt_ertificate_explain.setText(mContext.getResources()
					.getString(R.string.usercheck3info));
			holder.iv_picture.setImageResource(R.drawable.user_check_crd4);
			holder.iv_picture1.setImageResource(R.drawable.user_check_crd5);
		}

		// The click reports this row's index to the activity under the TAKEPHOTO tag.
		holder.imgbtn_takephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().getActivityByName("UserNoAuditActivity")
						.refresh("TAKEPHOTO", l_position);
			}
		});

		// Runs last, so the uploaded pictures are built into the freshly inflated row before it is
		// returned.
		refreshImageViews(holder.linear_picture, l_position);

		return convertView;
	}

	/**
	 * Caches the row's child views found by id in getView.
	 */
	private class ViewHolder {
		TextView txt_ertificate;
		TextView txt_ertificate_explain;
		ImageButton imgbtn_takephoto;
		LinearLayout linear_picture;
		CheckBox cb_example;
		ImageView iv_picture, iv_picture1;
		LinearLayout linear_example;
	}

	/**
	 * Parses the entry's img_ids into integers and adds one picture view per id, walking from the
	 * last id to the first. For example, "12,34" shows 34 before 12.
	 */
	protected void refreshImageViews(final LinearLayout linear_picture,
			final int position) {
		List<Integer> lList = new ArrayList<Integer>();
		// A null or empty id string returns before the container is cleared, leaving it exactly as
		// inflated.
		if ("".equals(mList.get(position).getImg_ids())
				|| mList.get(position).getImg_ids() == null) {
			return;
		}
		String[] strArray = mList.get(position).getImg_ids().split(",");
		for (int i = 0; i < strArray.length; i++) {
			// Integer.valueOf throws NumberFormatException on any piece that is not a plain
			// integer, such as the empty piece in "12,,34" or a piece with spaces.
			lList.add(Integer.valueOf(strArray[i]));
		}

		linear_picture.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(mContext);

		for (int i = lList.size() - 1; i >= 0; i--) {
			final View lView = inflater.inflate(R.layout.layout_picture, null);
			ImageView l_iv_picture = (ImageView) lView
					.findViewById(R.id.iv_picture);
			Button btn_delete = (Button) lView.findViewById(R.id.btn_delete_picture);
			// The tag holds the id's index in lList and is read back when the delete is confirmed.
			lView.setTag(i);
			l_iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Loads each picture by its file id through the application's bitmap helper into a
			// center-cropped view.
			mContext.getmBitmapUtils().display(
					l_iv_picture,
					"http://files.example/Sjtdfile/getFileSteamById?file_id="
							+ String.valueOf(lList.get(i)));
			// Every delete button in this row shares this one list, so a confirmed delete changes
			// it for all of them.
			final List<Integer> lList1 = lList;
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog(
							AppManager
									.getAppManager()
									.getActivityByName("UserNoAuditActivity"))
							.builder()
							.setTitle("确定删除？")
							.setPositiveButton("确认", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// get returns an Integer, so remove(Object) runs and drops the
									// first element equal to that id, not the element at that
									// index. For [12,34,56] with tag 1, the list becomes [12,56].
									lList1.remove(lList1.get((Integer) lView.getTag()));
									

									// Joins the remaining ids with commas. For example, [12,56]
									// gives "12,56", and an empty list gives an empty string.
									String l_str_img = "";
									if(lList1.size()>0){
										for(int i = 0;i<lList1.size();i++){
											if(i == 0){
												l_str_img = String.valueOf(lList1.get(i));
											}else{
												l_str_img = l_str_img+","+String.valueOf(lList1.get(i));
											}
										}
									}

									// Hands the new id string and the row position to the activity
									// under the DELETE tag. The bean itself is not changed here.
									AppManager
											.getAppManager()
											.getActivityByName("UserNoAuditActivity")
											.refresh("DELETE",
											l_str_img,
											position);

								}
							})
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();

				}
			});
			// Each picture view gets a fixed 300 by 270 size converted through DisplayUtils.Dp2Px.
			linear_picture.addView(lView, new ViewGroup.LayoutParams(DisplayUtils.Dp2Px(
					mContext, 300.0F), DisplayUtils.Dp2Px(mContext, 270.0F)));
		}
	}

}
