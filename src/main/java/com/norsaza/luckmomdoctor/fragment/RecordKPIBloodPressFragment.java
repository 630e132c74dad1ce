/*
 * Draws a blood-pressure chart for one user and date, building a fresh chart view whenever the
 * data or the selection changes. One radio group picks the range: 7 days, 28 days or the whole
 * pregnancy. It sets the day count and the pregnancy flag and fetches that range from its own
 * endpoint. The other group picks the time of day and only redraws from the data already held. The
 * first load waits for a pre-draw pass, so the container's measured height is known before any
 * chart is built.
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
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.RecordBloodPressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RecordKPIBloodPressFragment extends Fragment {
	/**
	 * Restored from the arguments in onCreate; it is sent with every range request, together with
	 * strDate.
	 */
	private int user_id;
	private String strDate;
	private View rootView;
	private List<BloodPressureBean> mList;
	private LinearLayout linear_achart_pressure;
	private RadioGroup radiogroup_item;
	private RadioGroup radiogroup_time;

	private TextView txt_chart_title;
	/**
	 * Makes the pre-draw listener act only once. The listener stays registered and does nothing on
	 * later passes.
	 */
	private Boolean hasMeasured = false;
	/**
	 * Measured height of the chart container, passed to every chart. It stays 0 until the first
	 * pre-draw pass records it.
	 */
	private int mScreenHeight;
	/**
	 * Day count handed to the chart: 7 for the 7-day range, and 28 for both the 28-day and the
	 * whole-pregnancy ranges.
	 */
	private int cureentNumber = 7;
	/**
	 * Time-of-day selector: 1, 2 or 3 for the morning, noon and night buttons. It starts at 1.
	 */
	private int currentFlag = 1;
	private static final int PRESSURE_FLAG_ONE = 1;
	private static final int PRESSURE_FLAG_TWO = 2;
	private static final int PRESSURE_FLAG_THREE = 3;
	/**
	 * True only while the whole-pregnancy range is selected; it is passed to the chart.
	 */
	private boolean isHolePergan;

	/** The system re-creates the fragment through this constructor; onCreate reads the user id and date back from the arguments. */
	public RecordKPIBloodPressFragment() {
	}

	/**
	 * Puts the user id and date into the arguments so onCreate can restore them when the system
	 * re-creates the fragment through the no-argument constructor.
	 */
	public RecordKPIBloodPressFragment(int user_id, String strDate) {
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
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater
					.inflate(R.layout.fragment_recordkpi_bloodpress, null);
			init();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void init() {
		mList = new ArrayList<BloodPressureBean>();
		linear_achart_pressure = (LinearLayout) rootView
				.findViewById(R.id.linear_achart_pressure);
		txt_chart_title = (TextView) rootView.findViewById(R.id.txt_chart_title);
		radiogroup_item = (RadioGroup) rootView
				.findViewById(R.id.radiogroup_item);
		radiogroup_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radiobtn_left) {
					txt_chart_title.setText("7天血压记录");
					cureentNumber = 7;
					isHolePergan = false;
					requestGet7DayPressure();
				}

				else if (checkedId == R.id.radiobtn_middle) {
					cureentNumber = 28;
					isHolePergan = false;
					txt_chart_title.setText("28天血压记录");
					requestGet30DayPressure();
				} else if (checkedId == R.id.radiobtn_right) {
					// The whole-pregnancy range keeps the 28-day count and is told apart only by
					// isHolePergan.
					cureentNumber = 28;
					isHolePergan = true;
					txt_chart_title.setText("全孕期血压记录");
					requestGetAllDayPressure();
				}
			}
		});
		radiogroup_time = (RadioGroup) rootView
				.findViewById(R.id.radiogroup_time);
		radiogroup_time
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Changing the time of day redraws from the current list and sends no
						// request.
						switch (checkedId) {
						case R.id.radiobtn_morning:
							currentFlag = PRESSURE_FLAG_ONE;
							refreshValues();
							break;
						case R.id.radiobtn_noon:
							currentFlag = PRESSURE_FLAG_TWO;
							refreshValues();
							break;
						case R.id.radiobtn_night:
							currentFlag = PRESSURE_FLAG_THREE;
							refreshValues();
							break;
						default:
							break;
						}
					}
				});
		ViewTreeObserver vto = linear_achart_pressure.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Before layout the container's measured height is 0, so the first request waits
				// until a pre-draw pass gives a real height.
				if (hasMeasured == false) {
					mScreenHeight = linear_achart_pressure.getMeasuredHeight();
					hasMeasured = true;
					requestGet7DayPressure();
				}
				// Returning true lets this drawing pass go ahead.
				return true;
			}
		});
	}

	private void requestGet7DayPressure() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
		list.add(new BasicNameValuePair("date", strDate));
		ApiClient.post("http://server.example/BloodPressure/get7DaysValues", list, null,
				new ApiClient.NetWorkLisner() {
					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						mList.clear();
						// The parsed list replaces mList and is then reversed, so the chart
						// receives the entries in the opposite of the server's order.
						mList = gson.fromJson(bizdata,
								new TypeToken<List<BloodPressureBean>>() {
								}.getType());
						Collections.reverse(mList);
						refreshValues();
					}
				});
	}

	private void requestGet30DayPressure() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
		list.add(new BasicNameValuePair("date", strDate));
		// Posts the same user and date as the 7-day request; only the endpoint differs, and the
		// response is handled the same way.
		ApiClient.post("http://server.example/BloodPressure/get30DaysValues", list, null,
				new ApiClient.NetWorkLisner() {
					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						mList.clear();
						mList = gson.fromJson(bizdata,
								new TypeToken<List<BloodPressureBean>>() {
								}.getType());
						Collections.reverse(mList);
						refreshValues();
					}
				});
	}

	private void requestGetAllDayPressure() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
		list.add(new BasicNameValuePair("date", strDate));
		// Same parameters and response handling as the other two range requests, against the
		// whole-pregnancy endpoint.
		ApiClient.post("http://server.example/BloodPressure/getHomePregValues", list, null,
				new ApiClient.NetWorkLisner() {
					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						mList.clear();
						mList = gson.fromJson(bizdata,
								new TypeToken<List<BloodPressureBean>>() {
								}.getType());
						Collections.reverse(mList);
						refreshValues();
					}
				});
	}

	private void refreshValues() {
		// A response can arrive after the fragment is detached, when there is no activity to give
		// a context, so the redraw is skipped.
		if (getActivity() == null) {
			return;
		}
		// The old chart is removed and a new one is built from the current list, height, day
		// count, time flag and pregnancy flag.
		linear_achart_pressure.removeAllViews();
		linear_achart_pressure.addView(new RecordBloodPressView((LMApplication) getActivity()
				.getApplicationContext(), mList, mScreenHeight,
				cureentNumber, currentFlag, isHolePergan));
	}
}
