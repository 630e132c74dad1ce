/*
 * Renders a diary list where each row is one month bean: a two-character day label, an optional
 * month header and one inflated entry view per day bean in its date_data_list. Each entry is
 * styled by its log_type. Types 4, 7 and 8 show text and up to three picture thumbnails through
 * ImageShowAdapter. Types 5 and 6 show a face icon chosen from a detail value. All other types
 * show a low, up or no-normal marker and a per-type dot. Tapping a thumbnail hands the full
 * picture id list to ImagePagerActivity.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ImagePagerActivity;
import com.norsaza.luckmomdoctor.bean.PictureIdBean;
import com.norsaza.luckmomdoctor.bean.PregnantDiaryDayBean;
import com.norsaza.luckmomdoctor.bean.PregnantDiaryDetailBean;
import com.norsaza.luckmomdoctor.bean.PregnantDiaryMonthBean;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PregnantDiaryAdapter extends BaseAdapter {
	private static final String TAG = "PregnantDiaryAdapter";
	private Context mContext;
	private List<PregnantDiaryMonthBean> mListDiaryMonthBean;
	private final int DATA_NORMAL = 0;
	private final int DATA_LOW = 1;
	private final int DATA_UP = 2;
	private final int DATA_NO_NORMAL = 3;

	public PregnantDiaryAdapter(Context context,
			List<PregnantDiaryMonthBean> list) {
		mListDiaryMonthBean = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListDiaryMonthBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDiaryMonthBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so mLayView
		// always starts empty before this call's entries are appended to it.
		ViewHolder holder = new ViewHolder();
		LayoutInflater rowInflater = LayoutInflater.from(mContext);
		View view = rowInflater.inflate(R.layout.adapter_pregnant_diary, null);
		holder.mTxtPregnantDay = (TextView) view
				.findViewById(R.id.tv_pregnant_day);
		holder.mLayView = (LinearLayout) view.findViewById(R.id.linear_view);
		holder.mLayMonth = (RelativeLayout) view
				.findViewById(R.id.relative_month);
		holder.mTxtMonth = (TextView) view.findViewById(R.id.tv_month);
		view.setTag(holder);
		if (mListDiaryMonthBean.size() > position) {
			PregnantDiaryMonthBean monthBean = mListDiaryMonthBean
					.get(position);
			if (monthBean != null) {
				String currentDay = monthBean.getDate();
				// Keeps only the last two characters of the date string for mTxtPregnantDay;
				// substring throws if the date has fewer than two characters.
				currentDay = currentDay.substring(currentDay.length() - 2,
						currentDay.length());
				holder.mTxtPregnantDay.setText(currentDay);
				// Rows strictly between the first and last show the header only when the next
				// row's month differs, so a header marks the last row of each month; the first and
				// last rows always show one. Example: for three rows with months A, A, B, row 0
				// shows A as the first row, row 1 shows A because row 2 differs, and row 2 shows B
				// as the last row.
				if (position > 0 && position < mListDiaryMonthBean.size() - 1) {
					if (!monthBean.getMonth().equals(
							mListDiaryMonthBean.get(position + 1).getMonth())) {
						holder.mLayMonth.setVisibility(View.VISIBLE);
						// Header text is the month string's first four characters, then 年, then
						// its last two characters, then the ly_month string; the else branch
						// builds the same text with a literal 月 instead of ly_month.
						holder.mTxtMonth.setText(monthBean.getMonth()
								.substring(0, 4)
								+ "年"
								+ monthBean.getMonth().substring(
										monthBean.getMonth().length() - 2)
								+ mContext.getString(R.string.ly_month));
					}
				} else {
					holder.mLayMonth.setVisibility(View.VISIBLE);
					holder.mTxtMonth.setText(monthBean.getMonth().substring(0,
							4)
							+ "年"
							+ monthBean.getMonth().substring(
									monthBean.getMonth().length() - 2) + "月");

				}
				List<PregnantDiaryDayBean> dayList = monthBean
						.getDate_data_list();
				// Each day bean becomes its own inflated view appended to mLayView in list order;
				// an empty list leaves the row with only the day label and any header.
				for (int i = 0; i < dayList.size(); i++) {
					final PregnantDiaryDayBean dayBean = dayList.get(i);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View dietView = inflater.inflate(
							R.layout.layout_pregant_diet, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					dietView.setLayoutParams(lp);
					ImageView imgViewDietDot = (ImageView) dietView
							.findViewById(R.id.diary_diet_dot);
					GridView gridViewPic = (GridView) dietView
							.findViewById(R.id.record_picture_gridv);
					TextView txtDietContent = (TextView) dietView
							.findViewById(R.id.tv_diet_content);
					ImageView imgViewMood = (ImageView) dietView
							.findViewById(R.id.diary_face);

					// Types 4, 7 and 8 differ only in the dot drawable: 4 gets diary_diet_dot, 7
					// gets diary_chanjian_dot, and 8 reaches the last else for diary_gonggao_dot.
					if (dayBean.getLog_type() == 4
							|| dayBean.getLog_type() == 7
							|| dayBean.getLog_type() == 8) {

						if (dayBean.getLog_type() == 4) {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_diet_dot);
						} else if (dayBean.getLog_type() == 7) {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_chanjian_dot);
						} else {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_gonggao_dot);
						}

						imgViewMood.setVisibility(View.GONE);
						// Content passes through StringUtils.ToDBC here and in the final branch,
						// while types 5 and 6 show the raw content with two trailing spaces.
						String strContent = StringUtils.ToDBC(dayBean
								.getContent());
						txtDietContent.setText(strContent);
						final PregnantDiaryDetailBean detailBean = dayBean.getObject_data();

						if (detailBean.getImg_list() != null
								&& detailBean.getImg_list().size() > 0) {
							// Only the first three image ids reach the grid; for a list of five,
							// the ids at indexes 0, 1 and 2 are shown.
							ArrayList<Integer> mListPictureId = new ArrayList<Integer>();
							for (int ai = 0; ai < detailBean.getImg_list()
									.size()
									&& ai < 3; ai++) {
								mListPictureId.add(detailBean.getImg_list()
										.get(ai).getImg_file_id());
							}
							ImageShowAdapter mImgAdapter = new ImageShowAdapter(
									mContext, mListPictureId);
							gridViewPic.setAdapter(mImgAdapter);
							gridViewPic.setVisibility(View.VISIBLE);
						} else {
							gridViewPic.setVisibility(View.GONE);
						}
						// A tap on any thumbnail opens ImagePagerActivity with every picture id,
						// not just the three shown. The pager starts at the index of the tapped
						// cell.
						gridViewPic
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										List<PictureIdBean> listPicBean = detailBean
												.getImg_list();

										if (listPicBean != null
												&& listPicBean.size() > 0) {
											Intent lIntent = new Intent(
													mContext,
													ImagePagerActivity.class);
											Bundle lBundle = new Bundle();
											List<Integer> listdd = new ArrayList<Integer>();
											for (int j = 0; j < listPicBean
													.size(); j++) {
												listdd.add(listPicBean.get(j)
														.getImg_file_id());
											}
											lBundle.putSerializable(
													"images_path",
													(Serializable) listdd);
											lBundle.putInt("image_position", position);
											lIntent.putExtras(lBundle);
											mContext.startActivity(lIntent);
										}
									}
								});
						holder.mLayView.addView(dietView);

					} else if (dayBean.getLog_type() == 5) {
						// 运动情况
						gridViewPic.setVisibility(View.GONE);
						imgViewDietDot
								.setBackgroundResource(R.drawable.diary_sport_dot);
						imgViewMood.setVisibility(View.VISIBLE);
						txtDietContent.setText(dayBean.getContent() + "  ");
						PregnantDiaryDetailBean detailBean = dayBean
								.getObject_data();
						// self_feel values 1, 3 and 5 select the hard, easy and happy faces; any
						// other value leaves the face view without a background.
						if (detailBean.getSelf_feel() == 1) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_hard_32);
						}
						if (detailBean.getSelf_feel() == 3) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_easy_32);
						}
						if (detailBean.getSelf_feel() == 5) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_happy_32);
						}
						holder.mLayView.addView(dietView);

					} else if (dayBean.getLog_type() == 6) {
						// 精神状态
						gridViewPic.setVisibility(View.GONE);
						imgViewMood.setVisibility(View.VISIBLE);
						imgViewDietDot
								.setBackgroundResource(R.drawable.diary_mood_dot);
						txtDietContent.setText(dayBean.getContent() + "  ");
						PregnantDiaryDetailBean detailBean = dayBean
								.getObject_data();
						LYLog.i(TAG, "" + detailBean.getMood_evalue());
						// mood_evalue is compared as a string: "5", "3" and "1" map to the hard,
						// easy and happy faces in that order, and other values set no face.
						if (("" + 5).equals(detailBean.getMood_evalue())) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_hard_32);
						}
						if (("" + 3).equals(detailBean.getMood_evalue())) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_easy_32);
						}
						if (("" + 1).equals(detailBean.getMood_evalue())) {
							imgViewMood
									.setBackgroundResource(R.drawable.face_happy_32);
						}
						holder.mLayView.addView(dietView);
					} else {
						imgViewMood.setVisibility(View.VISIBLE);
						gridViewPic.setVisibility(View.GONE);

						String lContent = StringUtils.ToDBC(dayBean
								.getContent());
						txtDietContent.setText(lContent + "");
						// A low_height of 0 sets no marker; 1, 2 and 3 pick data_low, data_up and
						// data_no_normal, and higher values also set none.
						if (dayBean.getLow_height() != 0) {
							if (dayBean.getLow_height() == 1) {
								imgViewMood
										.setBackgroundResource(R.drawable.data_low);
							} else if (dayBean.getLow_height() == 2) {
								imgViewMood
										.setBackgroundResource(R.drawable.data_up);
							} else if (dayBean.getLow_height() == 3) {
								imgViewMood
										.setBackgroundResource(R.drawable.data_no_normal);
							}
						}

						PregnantDiaryDetailBean detailBean = dayBean
								.getObject_data();
						// Types 3, 2 and 1 get the press, sugar and weight dots; every other type
						// reaching this branch gets diary_yongyao_dot.
						if (dayBean.getLog_type() == 3) {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_press_dot);
						} else if (dayBean.getLog_type() == 2) {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_sugar_dot);
						} else if (dayBean.getLog_type() == 1) {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_weight_dot);
						} else {
							imgViewDietDot
									.setBackgroundResource(R.drawable.diary_yongyao_dot);
						}
						holder.mLayView.addView(dietView);
					}

				}
			}
		}
		return view;
	}

	private class ViewHolder {
		private TextView mTxtPregnantDay;
		private LinearLayout mLayView;
		private RelativeLayout mLayMonth;
		private TextView mTxtMonth;
	}

}
