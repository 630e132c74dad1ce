/*
 * Shows a patient's meal photos for one meal type and date, one photo at a time, with its note and
 * the matching blood sugar value. init reads the RecordKPIBean ("bean") and meal_type from the
 * intent, then posts the user id, the bean's weight date as meal date, and the meal type to the
 * server. The reply fills mList. initData renders the entry at currentPosition, and horizontal
 * flings on the picture move that index and render again.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordKPIBean;
import com.norsaza.luckmomdoctor.bean.RecordSugarBean;
import com.norsaza.luckmomdoctor.bean.RecordbloodSugerBean;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 记录营养详情界面
 * */
public class RecordSugarDetailActivity extends BaseActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	// 滑动门槛
	private static final int FLING_MIN_DISTANCE = 120;
	// 滑动速度
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Index into mList. The bounds checks in onFling keep it within 0 to size − 1.
	 */
	private int currentPosition = 0;

	GestureDetector mygesture;

	@ViewInject(R.id.iv_show_picture)
	private ImageView iv_show_picture;

	@ViewInject(R.id.tv_sugar_value)
	private TextView tv_sugar_value;

	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;

	@ViewInject(R.id.tv_no_picture_show)
	private TextView tv_no_picture_show;

	private RecordKPIBean kpiBean;

	private List<RecordSugarBean> mList;

	private String meal_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_sugar_detail);

		ViewUtils.inject(this);

		init();
	}

	private void init() {
		kpiBean = (RecordKPIBean) getIntent().getExtras().getSerializable(
				"bean");

		meal_type = getIntent().getStringExtra("meal_type");

		mList = new ArrayList<RecordSugarBean>();
		requestGetMealdetaiList();

		// onDown returns false, so the long-clickable flag is what makes the view consume
		// ACTION_DOWN. Later move and up events then keep reaching the detector for fling
		// detection.
		mygesture = new GestureDetector(this);
		iv_show_picture.setOnTouchListener(this);
		iv_show_picture.setLongClickable(true);
	}

	/* 初始化数据 */
	private void initData() {
		tv_no_picture_show.setVisibility(View.GONE);
		iv_show_picture.setVisibility(View.VISIBLE);
		// Precondition: mList is non-empty and currentPosition is in range. Both callers check
		// this before calling.
		RecordSugarBean bean = mList.get((currentPosition));

		/* 显示文字备注 */
		tv_desc.setText("备注：" + bean.getImg_file_desc());

		List<RecordbloodSugerBean> list = kpiBean.getBs_data();

		for (int i = 0; i < list.size(); i++) {
			// bs_type runs one ahead of meal_type, so an entry with bs_type 2 matches meal_type
			// "1" (breakfast). Only meal types 1 to 3 set a label. If several entries match, the
			// last one wins. If none match, the earlier text stays.
			if (meal_type.equals(String.valueOf(list.get(i).getBs_type() - 1))) {
				if ("1".equals(meal_type)) {
					tv_sugar_value.setText("早餐后血糖值：" + list.get(i).getBs_value());
				}
				if ("2".equals(meal_type)) {
					tv_sugar_value.setText("午餐后血糖值：" + list.get(i).getBs_value());
				}
				if ("3".equals(meal_type)) {
					tv_sugar_value.setText("晚餐后血糖值：" + list.get(i).getBs_value());
				}
			}
		}

		LMApplication.getInstance()
				.getmBitmapUtils()
				.display(
						iv_show_picture,
						"http://clinic-api.example/Sjtdfile/getFileSteamById?file_id="
								+ bean.getImg_file_id());
	}

	public void requestGetMealdetaiList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String url = "http://clinic-api.example/meal/getMealDetailList";

		String user_id = String.valueOf(kpiBean.getUser_id());

		// The KPI bean's weight date is sent as the meal date.
		String recordTime = kpiBean.getWeight_date();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("meal_date", recordTime));

		params.add(new BasicNameValuePair("meal_type", meal_type));

		ApiClient.post(url, params, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
				cancelPd();
			}

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				List<RecordSugarBean> sugarList = gson.fromJson(bizdata,
						new TypeToken<List<RecordSugarBean>>() {
						}.getType());
				// The list is cleared rather than appended to, so a repeated request does not
				// duplicate entries.
				mList.clear();
				mList.addAll(sugarList);

				// An empty reply shows the no-picture text and skips initData, which would fail on
				// get(0) for an empty list.
				if (mList.size() == 0) {
					tv_no_picture_show.setVisibility(View.VISIBLE);
					iv_show_picture.setVisibility(View.GONE);
				} else {
					initData();
				}

			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/* 触摸事件的监听 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityy) {
		// A leftward fling moves to the next entry: the start must be more than 120px right of the
		// end and the speed above 200. Nothing happens on the last entry.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 滑到了当前的最后一张，不处理
			if (currentPosition + 1 >= mList.size()) {
			} else {
				currentPosition++;
				initData();
			}
		}

		// A rightward fling moves to the previous entry and stops at index 0.
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			if (currentPosition > 0) {
				currentPosition--;
				initData();
			} else {
				// 不处理
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards every touch on the picture to the detector, whose onFling does the paging.
		return mygesture.onTouchEvent(event);
	}
}
