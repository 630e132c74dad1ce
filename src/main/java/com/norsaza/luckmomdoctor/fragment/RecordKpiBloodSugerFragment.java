/*
 * Shows one user's blood sugar records as a chart for a 7-day, 28-day or whole-pregnancy range,
 * sent with a given date. The view is inflated once and cached, and its first pre-draw records the
 * chart container's height and sends the 7-day request. The range buttons set the title, the point
 * count and the whole-pregnancy switch, then fetch new data, while the meal buttons change only
 * the meal flag. Every response and every meal change ends in refreshValues, which rebuilds the
 * single chart view from the cached lists and the current range, meal and height fields.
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
import com.norsaza.luckmomdoctor.bean.BloodSugarBean;
import com.norsaza.luckmomdoctor.bean.BloodSugarPercentBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.widget.RecordBloodSugarView;
import com.norsaza.luckmomdoctor.widget.ReocrdBloodSugarPercentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 血糖 fragment
 */
@SuppressLint("ValidFragment")
public class RecordKpiBloodSugerFragment extends Fragment{
	private View rootView;

    /**
     * 图表容器
     */
    private LinearLayout linear_achart_weight;
    /**7，28全孕期*/
    private RadioGroup radiogroup_item;
    /**餐段*/
    private RadioGroup radiogroup_diet;

    /**
     * Set on the first pre-draw so that the container height is read and the first request sent
     * once, even though the listener stays registered and runs before every draw.
     */
    private Boolean hasMeasured = false;
    /**
     * Holds the measured height of the chart container, not of the screen. It stays 0 until the
     * first pre-draw and is passed to every chart view.
     */
    private int mScreenHeight;
    /**标题*/
    private TextView txt_chart_title;

    /**
     * These are the meal flags passed to the chart views as currentFlag. The meal buttons map
     * breakfast, lunch, dinner and the extra dinner to 1 through 4, in that order.
     */
    private static final int SUGAR_FLAG_ONE = 1;
    private static final int SUGAR_FLAG_TWO = 2;
    private static final int SUGAR_FLAG_THREE = 3;
    private static final int SUGAR_FLAG_FOUR = 4;
    /**当前Flag*/
    private int currentFlag = 1;

    /**当前number*/
    private int currentNumber = 7;

    /**
     * Holds the records for the 7-day and 28-day charts, and is replaced by each response to those
     * two requests.
     */
    private List<BloodSugarBean> mList;
    /**
     * Holds the whole-pregnancy records in a separate list, so fetching them does not replace
     * mList.
     */
    private List<BloodSugarPercentBean> allList;
    private int user_id;
    private String strDate;
    /**是否全孕期*/
    private boolean isHolePergan;

    /** The system re-creates the fragment through this constructor; onCreate reads the user id and date back from the arguments. */
    public RecordKpiBloodSugerFragment() {
    }

    /**
     * The values go into the argument bundle as well as the fields, because onCreate reads them
     * back from the arguments. That is how an instance re-created through the empty constructor
     * gets the same user and date.
     */
    public RecordKpiBloodSugerFragment(int user_id,String strDate) {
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
        // This requires that arguments were set, as the two-argument constructor does; otherwise
        // getArguments() returns null.
        user_id = getArguments().getInt("user_id");
        strDate = getArguments().getString("date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view is detached from its old parent before it is returned, because a view can
        // have only one parent. As a result, init and the first request run once per instance, and
        // the lists, flags and button selections survive re-attachment.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_recordkpi_bloodsuger, null);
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
        //初始化
        mList = new ArrayList<>();
        allList = new ArrayList<>();
        //图表
        linear_achart_weight = (LinearLayout) rootView.findViewById(R.id.linear_achart_weight);
        //7，28
        radiogroup_item = (RadioGroup) rootView.findViewById(R.id.radiogroup_item);
        //标题
        txt_chart_title = (TextView) rootView.findViewById(R.id.txt_chart_title);
        // Each range button sets the title, the point count and the choice of percent chart, then
        // requests that range. The whole-pregnancy button also uses 28 as currentNumber. The new
        // chart appears only when the response arrives.
        radiogroup_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobtn_left) {
                    isHolePergan = false;
                    txt_chart_title.setText("7天血糖记录");
                    currentNumber = 7;
                    requestGet7DaySugar();
                } else if (checkedId == R.id.radiobtn_middle) {
                    isHolePergan = false;
                    txt_chart_title.setText("28天血糖记录");
                    currentNumber = 28;
                    requestGet30DaySugar();
                } else if (checkedId == R.id.radiobtn_right) {
                    isHolePergan = true;
                    txt_chart_title.setText("全孕期血糖记录");
                    currentNumber = 28;
                    requestGetAllDaySugar();
                }
            }
        });

        //餐段
        radiogroup_diet = (RadioGroup) rootView.findViewById(R.id.radiogroup_diet);
        // A meal change sends no request; refreshValues redraws from the lists already held. For
        // example, after a 28-day response, tapping lunch sets currentFlag to 2 and charts the
        // same mList for lunch, with currentNumber still 28.
        radiogroup_diet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radiobtn_breakfast:
                        currentFlag = SUGAR_FLAG_ONE;
                        refreshValues();
                        break;
                    case R.id.radiobtn_lunch:
                        currentFlag = SUGAR_FLAG_TWO;
                        refreshValues();
                        break;
                    case R.id.radiobtn_dinner:
                        currentFlag = SUGAR_FLAG_THREE;
                        refreshValues();
                        break;
                    case R.id.radiobtn_add_dinner:
                        currentFlag = SUGAR_FLAG_FOUR;
                        refreshValues();
                        break;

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
                // The listener is never removed, so this guard limits it to one measurement and
                // one request. Later pre-draws return true so drawing continues.
                if (!hasMeasured) {
                    mScreenHeight = linear_achart_weight.getMeasuredHeight();
                    hasMeasured = true;
                    //请求数据
                    requestGet7DaySugar();
                }
                return true;
            }
        });
	}

    /***
     * 获取7天血糖记录
     */
    private void requestGet7DaySugar() {
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
        list.add(new BasicNameValuePair("date",strDate));
        // Posts user_id and date as form pairs. Only a successful result is handled; onStart and
        // onStop are empty.
        ApiClient.post("http://record-api.example/BloodSugar/get7DaysValues", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                // The parsed list replaces mList outright. It is reversed so the chart receives
                // the records in the opposite order from the server's.
                mList.clear();
                mList = gson.fromJson(bizdata, new TypeToken<List<BloodSugarBean>>() {
                }.getType());
                Collections.reverse(mList);
                refreshValues();
            }
        });

    }

    /***
     * 获取28天血糖记录
     */
    private void requestGet30DaySugar() {
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
        list.add(new BasicNameValuePair("date",strDate));
        ApiClient.post("http://record-api.example/BloodSugar/get30DaysValues", list, null, new ApiClient.NetWorkLisner(){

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
                mList = gson.fromJson(bizdata, new TypeToken<List<BloodSugarBean>>() {
                }.getType());
                Collections.reverse(mList);
                refreshValues();
            }
        });

    }

    /***
     * 获取全孕期血糖记录
     */
    private void requestGetAllDaySugar() {
        List<NameValuePair>  list=new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("user_id",String.valueOf(user_id)));
        list.add(new BasicNameValuePair("date",strDate));
        ApiClient.post("http://record-api.example/BloodSugar/getHomePregValues", list, null, new ApiClient.NetWorkLisner(){

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                // Unlike the other two requests, this one copies the parsed list into the existing
                // allList, then reverses it in place before charting.
                allList.clear();
                List<BloodSugarPercentBean> mListBean = gson.fromJson(bizdata, new TypeToken<List<BloodSugarPercentBean>>() {
                }.getType());
                allList.addAll(mListBean);
                Collections.reverse(allList);
                refreshValues();
            }
        });

    }

    /***
     * 显示图表
     */
    private void refreshValues() {
        // Responses can arrive after the fragment has left its activity. Without an activity there
        // is no application context for the chart view, so nothing is drawn.
        if (getActivity() == null) {
            return;
        }
        // The container holds at most one chart. It is emptied, then a new view is built from the
        // list that isHolePergan selects, using the current height, point count and meal flag.
        if(isHolePergan){
            //全孕期
            linear_achart_weight.removeAllViews();
            linear_achart_weight.addView(new ReocrdBloodSugarPercentView((LMApplication) getActivity().getApplicationContext(),
                    allList, mScreenHeight, currentNumber, currentFlag, isHolePergan));
        }else{
            //7天、28天
            linear_achart_weight.removeAllViews();
            linear_achart_weight.addView(new RecordBloodSugarView((LMApplication)getActivity().getApplicationContext(),
                    mList, mScreenHeight, currentNumber, currentFlag, isHolePergan));
        }
    }

}
