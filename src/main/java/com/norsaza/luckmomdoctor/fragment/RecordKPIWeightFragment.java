/*
 * Draws a weight chart for one user around a given date, letting a radio group switch among 7-day,
 * 28-day and whole-pregnancy ranges. init wires the radio group and a pre-draw listener; the first
 * pre-draw records the chart area's height and requests the 7-day data. Each request posts user_id
 * and weight_date, parses the response into RecordWeightBean items and passes them to
 * refreshValues, which reverses them and replaces the chart container's content with a new
 * RecordWeightView built with the stored height.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.RecordWeightBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.RecordWeightView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user id and date arrive through the constructor and are kept in the arguments, so the
 * system can re-create the fragment; the lint check for the constructor with arguments is
 * suppressed.
 */
@SuppressLint("ValidFragment")
public class RecordKPIWeightFragment extends Fragment {

	/**
	 * Cached across view re-creation so the chart is built and requested only on first inflation.
	 */
	private View rootView;

	private TextView txt_chart_title;

	private RadioGroup radiogroup_item;

	private LinearLayout linear_achart_weight;

	/**
	 * 判断图表是否已经测量
	 */
	private Boolean hasMeasured = false;

	/**
	 * 图表区域高度
	 */
	private int mScreenHeight;

	private int user_id;
	
	/**
	 * Sent as weight_date with each of the three requests.
	 */
	private String strDate;

	/** The system re-creates the fragment through this constructor; onCreate reads the user id and date back from the arguments. */
	public RecordKPIWeightFragment() {
	}

	public RecordKPIWeightFragment(int user_id, String strDate) {
		this.user_id = user_id;
		this.strDate = strDate;
		Bundle args = new Bundle();
		args.putInt("user_id", user_id);
		args.putString("date", strDate);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = getArguments().getInt("user_id");
		strDate = getArguments().getString("date");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached root may still be attached to a previous container; a view can have only one
		// parent, so it is detached before being returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_recordkpi_weight,
					null); // 加载主界面布局
			init();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void init() {
		linear_achart_weight = (LinearLayout) rootView
				.findViewById(R.id.linear_achart_weight);
		radiogroup_item = (RadioGroup) rootView
				.findViewById(R.id.radiogroup_item);
		txt_chart_title = (TextView) rootView.findViewById(R.id.txt_chart_title);
		radiogroup_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each option sets the title and starts its request; the response then replaces
				// the chart.
				if (arg1 == R.id.radiobtn_left) {
					txt_chart_title.setText("7天体重记录");
					requestGet7DayWeight();
				} else if (arg1 == R.id.radiobtn_middle) {
					txt_chart_title.setText("28天体重记录");
					requestGet30DayWeight();
				} else if (arg1 == R.id.radiobtn_right) {
					txt_chart_title.setText("全孕期体重记录");
					requestGetAllDayWeight();
				}
			}
		});
		// 取View的高度
		ViewTreeObserver vto = linear_achart_weight.getViewTreeObserver();
		// Pre-draw runs after layout, so the measured height is known here, whereas reading it
		// during onCreateView would give 0.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				if (hasMeasured == false) {
					// 获取View的高度
					mScreenHeight = linear_achart_weight.getMeasuredHeight();

					hasMeasured = true;

					/* 数据初始化 */
					requestGet7DayWeight();
				}
				// Returning true lets the frame draw; the listener itself stays attached.
				return true;
			}
		});

	}

	// 请求7天体重记录
	private void requestGet7DayWeight() {
		String url = "http://api.example/Weight/get7DaysWeight";

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		list.add(new BasicNameValuePair("weight_date", strDate));

		ApiClient.post(url, list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				List<RecordWeightBean> mList = gson.fromJson(bizdata,
						new TypeToken<List<RecordWeightBean>>() {
						}.getType());

				// Passes 7 as the count and false for the whole-pregnancy flag.
				refreshValues(mList, 7, false);
			}
		});
	}

	// 请求28天体重记录
	private void requestGet30DayWeight() {
		String url = "http://api.example/Weight/get30DaysWeight";

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		list.add(new BasicNameValuePair("weight_date", strDate));

		ApiClient.post(url, list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				List<RecordWeightBean> mList = gson.fromJson(bizdata,
						new TypeToken<List<RecordWeightBean>>() {
						}.getType());

				// This range passes 28 as the count, matching its 28-day title.
				refreshValues(mList, 28, false);
			}
		});
	}
	
	// 请求全孕期体重记录
	private void requestGetAllDayWeight() {
		String url = "http://api.example/weight/getHolePergantWeight";

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String
				.valueOf(user_id)));
		list.add(new BasicNameValuePair("weight_date", strDate));

		ApiClient.post(url, list, null, new ApiClient.NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement bizdata) {
				Gson gson = new Gson();
				List<RecordWeightBean> mList = gson.fromJson(bizdata,
						new TypeToken<List<RecordWeightBean>>() {
						}.getType());

				// The whole-pregnancy range also passes 28, but with the flag set to true.
				refreshValues(mList, 28, true);
			}
		});
	}


	private void refreshValues(List<RecordWeightBean> list, int number, boolean isHolePergan) {
		// A response can arrive after the fragment is detached; getActivity is then null and the
		// application context below cannot be reached, so the update is skipped.
		if (getActivity() == null) {
			return;
		}
		// Reverses the parsed list in place, so the server's order is flipped before drawing; e.g.
		// [c, b, a] becomes [a, b, c].
		Collections.reverse(list);
		// Removing the previous chart first keeps exactly one RecordWeightView in the container
		// after each switch.
		linear_achart_weight.removeAllViews();
		linear_achart_weight.addView(new RecordWeightView(
				(LMApplication) getActivity().getApplicationContext(), list,
				mScreenHeight, number, isHolePergan));
	}
}
