/*
 * Charts one user's sport records as either exercise time or calories burned; isSportsTime fixes
 * the choice for each instance. The view is inflated once, and its first pre-draw measures the
 * chart container and requests the 7-day summary. The range buttons request the 28-day or
 * whole-pregnancy summary instead. No data is stored between responses: each parsed list goes
 * straight to refreshValues with its point count and whole-pregnancy switch, and that call
 * replaces the chart view.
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
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.bean.SportsCalorieBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.RecordSportsCousmeView;
import com.norsaza.luckmomdoctor.widget.RecordSportsTimeVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 运动Fragment
 */
@SuppressLint("ValidFragment")
public class RecordSportCousmeFragment extends Fragment {
	private View rootView;
	private LinearLayout linear_achart_weight;
	/**7，28全孕期*/
    private RadioGroup radiogroup_item;

    /**
     * Guards the pre-draw listener so the height is read and the first request sent only once.
     */
    private Boolean hasMeasured = false;
    /**
     * Holds the chart container height, which is 0 until the first pre-draw; every chart view
     * receives it.
     */
    private int mScreenHeight;
	/**标题*/
    private TextView txt_chart_title;
    /**运动时间？运动消耗热量*/
	private boolean isSportsTime;

    private RecordBean mBean;
	
	/** The system re-creates the fragment through this constructor; onCreate reads the chart kind and record back from the arguments. */
	public RecordSportCousmeFragment() {
	}

	/**
	 * Both values are also written to the arguments, because onCreate restores the fields from
	 * there. An instance re-created through the empty constructor therefore gets the same chart
	 * kind and record.
	 */
	public RecordSportCousmeFragment(Boolean isSportsTime,RecordBean mBean) {
		this.isSportsTime = isSportsTime;
        this.mBean = mBean;
		Bundle args = new Bundle();
		args.putBoolean("isSportsTime", isSportsTime);
		args.putSerializable("bean", mBean);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key reads as false, which selects the calorie chart.
		isSportsTime = getArguments().getBoolean("isSportsTime");
		mBean = (RecordBean) getArguments().getSerializable("bean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view is detached from its previous parent and returned unchanged, so init, the
		// title and the first request run once per instance.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_record_sportcousme, null);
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
        //标题
        txt_chart_title = (TextView) rootView.findViewById(R.id.txt_chart_title);
        // This initial title matches the 7-day chart that the first pre-draw requests.
        if(isSportsTime){
            txt_chart_title.setText("七天运动时间消耗记录");
        }else{
            txt_chart_title.setText("七天热量消耗记录");
        }

        //图表
        linear_achart_weight = (LinearLayout) rootView.findViewById(R.id.linear_achart_weight);
        //7，28
        radiogroup_item = (RadioGroup) rootView.findViewById(R.id.radiogroup_item);
        radiogroup_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The title depends on both the range and isSportsTime, so each range has two
                // titles. The new chart appears only when its response arrives; until then the old
                // chart stays.
                if (checkedId == R.id.radiobtn_left) {
                    if(isSportsTime){
                        txt_chart_title.setText("七天运动时间消耗记录");
                    }else{
                        txt_chart_title.setText("七天热量消耗记录");
                    }
                    requestGet7Sports();
                } else if (checkedId == R.id.radiobtn_middle) {
                    if(isSportsTime){
                        txt_chart_title.setText("28天运动时间消耗记录");
                    }else{
                        txt_chart_title.setText("28天热量消耗记录");
                    }
                    requestGet30DaySports();
                } else if (checkedId == R.id.radiobtn_right) {
                    if(isSportsTime){
                        txt_chart_title.setText("全孕期运动时间消耗记录");
                    }else{
                        txt_chart_title.setText("全孕期热量消耗记录");
                    }
                    requestGetAllDaySports();
                }
            }
        });

        /**
         * ViewTree 是用来获取View的树形状态，当要获取为初始化的View的大小的时候，此View并没有在UI上绘制过
         */
        final ViewTreeObserver vto = linear_achart_weight.getViewTreeObserver();

        /**
         * OnPreDrawListener 在绘制之前要调用的回调，这是所有代码在绘制之前最后一个调用。
         * 如果此回调返回 true，绘制过程将继续。如果返回false，将取消当前绘制并且下次请求绘制时将重新开始。
         * 这里在首次绘制前取得linear_achart_weight的测量高度。
         */
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is never removed, so this flag alone limits the height read and the
                // 7-day request to the first pre-draw. Returning true lets every draw proceed.
                if (!hasMeasured) {
                    mScreenHeight = linear_achart_weight.getMeasuredHeight();
                    hasMeasured = true;
                    //数据请求，7
                    requestGet7Sports();
                }
                return true;
            }
        });
	}

    /***获取最近7天记录*/
    private void requestGet7Sports(){
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        // Only user_id is posted; unlike the blood sugar requests, no date is sent.
        list.add(new BasicNameValuePair("user_id",String.valueOf(mBean.getUser_id())));
        ApiClient.post("http://record-api.example/sports/get7DaysSummary", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                List<SportsCalorieBean> mList = gson.fromJson(bizdata, new TypeToken<List<SportsCalorieBean>>() {
                }.getType());
                // The point count and flag are fixed per request: 7 and false here, 28 and false
                // for the 28-day summary, and 28 and true for the whole-pregnancy summary.
                refreshValues(mList, 7,false);
            }
        });
    }

    /***获取28天记录*/
    private void requestGet30DaySports(){
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id",String.valueOf(mBean.getUser_id())));
        ApiClient.post("http://record-api.example/sports/get30DaysSummary", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                List<SportsCalorieBean> mList = gson.fromJson(bizdata, new TypeToken<List<SportsCalorieBean>>() {
                }.getType());
                refreshValues(mList, 28, false);
            }
        });
    }

    /***获取全孕期记录*/
    private void requestGetAllDaySports() {
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id",String.valueOf(mBean.getUser_id())));
        ApiClient.post("http://record-api.example/sports/getHolePregSummary", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                List<SportsCalorieBean> mList = gson.fromJson(bizdata, new TypeToken<List<SportsCalorieBean>>() {
                }.getType());
                refreshValues(mList, 28, true);
            }
        });
    }

    /**显示图表*/
    private void refreshValues(List<SportsCalorieBean> mList,int currentNumber,boolean isPergan){
        // A response that arrives after the fragment has lost its activity is dropped, because the
        // chart view needs the application context.
        if (getActivity() == null) {
            return;
        }
        // The container is emptied first so that it holds a single chart. The same list, height,
        // count and flag go to whichever view isSportsTime selects.
        if(isSportsTime){
            linear_achart_weight.removeAllViews();
            linear_achart_weight.addView(new RecordSportsTimeVIew((LMApplication)getActivity().getApplicationContext(),
                    mList, mScreenHeight, currentNumber,isPergan));
        }else{
            linear_achart_weight.removeAllViews();
            linear_achart_weight.addView(new RecordSportsCousmeView((LMApplication)getActivity().getApplicationContext(),
                    mList, mScreenHeight, currentNumber,isPergan));
        }
    }

}
