/*
 * Shows one user's pregnancy diary: a header with name, age, pregnancy week, diagnosis lines and
 * an optional chart, above a pull-to-refresh list of month entries loaded page by page. The user
 * and the chart type come from the fragment arguments, and the chart type decides whether weight,
 * blood sugar or blood pressure data is requested and which radio buttons appear. Every request
 * goes through ApiClient.postHaveCache and is handled in onReadCache, which parses JSON with Gson,
 * fills fields shared with the view code and posts to mHandler to refresh the adapter. The list
 * view's tag, currentHaveMore and currentLastMonth carry paging state between the scroll listener
 * and the month request.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.DiaryChartAct;
import com.norsaza.luckmomdoctor.activity.ImageShowerActivity;
import com.norsaza.luckmomdoctor.adapter.PregnantDiaryAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.bean.BloodSugarBean;
import com.norsaza.luckmomdoctor.bean.DiacrisisBean;
import com.norsaza.luckmomdoctor.bean.DiaryWeightBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.PregnancyBean;
import com.norsaza.luckmomdoctor.bean.PregnantDiaryMonthBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;
import com.norsaza.luckmomdoctor.widget.RecordBloodPressView;
import com.norsaza.luckmomdoctor.widget.RecordBloodSugarView;
import com.norsaza.luckmomdoctor.widget.RecordWeightView;
import com.norsaza.luckmomdoctor.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Network loading happens only when the application reports a login; otherwise just the header and
 * an empty list are built.
 */
public class PregnantDiaryFragment extends AbstractFragment {

    private static final String TAG = "PregnantDiaryFragment";
    /**
     * Inflated once and returned again on later onCreateView calls, so the state held in these
     * fields outlives view recreation.
     */
    private View mVRoot;
    private PullToRefreshListView mLvPullMyConsult;
    /**
     * Shared with PregnantDiaryAdapter, which holds this same list object; it is only assigned in
     * initListView and is otherwise cleared and filled in place.
     */
    private List<PregnantDiaryMonthBean> mListMonthData;
    private PregnantDiaryAdapter mAdapter;

    private RoundCornerImageView diary_head;
    /**
     * Header inflated from its own layout and added to the list as a header row, so it scrolls
     * with the month entries.
     */
    private View topView;

    /**
     * Request code that onActivityResult checks before reading a returned UserChatBean.
     */
    private final int BACK_TYPE = 66;
    private UserChatBean mUserChatBean;

    private ImageView imgViewDiaryBg;

    private PregnancyBean mPregnancyBean;
    private TextView mTxtPregnantWomenInformation;
    private TextView mTxtPregnantInformation;
    private String strPregnantWomenInformation; //孕妇基本信息。
    private String strPregnantInformation; //孕期信息。
    private String[] strArrOccupation; // 工作
    /**
     * 孕期描述
     */
    private LinearLayout mLayPregnantDescription;

    private RadioButton mRdoBtn1;
    private RadioButton mRdoBtn2;
    private RadioButton mRdoBtn3;
    private RadioButton mRdoBtn4;
    private RadioGroup mRGGroup;
    /**
     * Selected chart series, 1 to 4 for blood sugar and 1 to 3 for blood pressure; loadChartView
     * passes it to the chart view.
     */
    private int currentFlag;
    private LinearLayout mLayChartDetails;

    private ImageView mImgViewChartIcon;
    private TextView mTxtChartName;
    private RelativeLayout mLayChartAll; // 所有信息

    private BloodPressureBean mPressureBean;
    private BloodSugarBean mSugarBean;
    /**
     * Read from the diary_vp_index argument: 1 weight, 2 blood sugar, 3 blood pressure, anything
     * else hides the chart; it is also sent as log_type with the month request.
     */
    private int currentLogType = 0;
    /**
     * Copy of the user id that the chart click handlers pass to DiaryChartAct.
     */
    private int currentTypeUserId = 0;
    private String[] mArrStrBpContent;//血压模块标签
    private String[] mArrStrBsContent;//血糖模块标签
    /**
     * Holds have_more from the last month response; above zero, the next request sends last_month
     * and counts as a follow-up page.
     */
    private int currentHaveMore; //是否还有更多的数据
    private String currentLastMonth = ""; //下一次查询的最后的日期。

    private boolean currentIsShow = false;
    /**
     * 0 for a load that replaces the list, 1 for one that appends; set in requestGetMyClient from
     * currentHaveMore and read back in its callback.
     */
    private int currentPage = 0;
    /**
     * Marker in the header, shown when the application's intPopUpTopValue is above zero.
     */
    private ImageView diaryHaveTopIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // A cached root still attached to its previous container must be detached first, because a
        // view can have only one parent and returning it attached would make the new container's
        // addView throw.
        if (mVRoot != null) {
            ViewGroup parent = (ViewGroup)mVRoot.getParent();
            if (parent != null) {
                parent.removeView(mVRoot);
            }
        } else {
            // Arguments are read only on the first call; a UserChatBean is required, since
            // initView and every request read its user id.
            mUserChatBean = (UserChatBean) getArguments().getSerializable("UserChatBean");
            currentLogType = getArguments().getInt("diary_vp_index");
            Log.i(TAG, "diaryFragment====" + currentLogType);

            // Blood pressure labels: index i names series i + 1, and the third label goes on
            // button 4, which the click handler maps to series 3.
            mArrStrBpContent = new String[3];
            mArrStrBpContent[0] = getString(R.string.ly_morning);
            mArrStrBpContent[1] = getString(R.string.ly_midday);
            mArrStrBpContent[2] = getString(R.string.ly_night);

            // Blood sugar labels join a time-of-day string with a suffix, one per radio button, so
            // index i names series i + 1.
            mArrStrBsContent = new String[4];
            mArrStrBsContent[0] = getString(R.string.ly_morning) + getString(R.string.ly_limosis);
            mArrStrBsContent[1] = getString(R.string.ly_morning) + getString(R.string.ly_meal);
            mArrStrBsContent[2] = getString(R.string.ly_midday) + getString(R.string.ly_meal);
            mArrStrBsContent[3] = getString(R.string.ly_night) + getString(R.string.ly_meal);
            strArrOccupation = getResources().getStringArray(R.array.ly_occupation);

            // Order matters: initView finds the list, initTopView creates the header widgets that
            // loadChartView and LoadTopView use, and initListView adds that header and creates the
            // month list that initFrameListViewData clears.
            mVRoot = inflater.inflate(R.layout.fragment_pregnant_diary, null);
            initView();
            initTopView();
            // No chart bean has been loaded yet, so this first draw gets null beans;
            // requestPressData and requestSugarData call loadChartView again once data arrives.
            loadChartView();
            initListView();
            //监测当前用户是否登陆了。
            if (LMApplication.getInstance().isLogin()) {
                LoadTopView();
                initFrameListViewData();
                mLvPullMyConsult.setSelection(0);
            }
        }
        return mVRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        //监测当前用户是否登陆了。
        if (LMApplication.getInstance().isLogin()) {
            // Each resume reloads from the first page, dropping any pages appended by scrolling.
            initFrameListViewData();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Removes the support library's fragment-state entry from this fragment's saved
            // bundle, so that entry is not carried in the saved state.
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    @Override
    public void reFresh() {

    }

    /**
     * 刷新TopView
     */
    public void refreshTop() {
        // Meant to run after a month response has set strPregnantWomenInformation,
        // strPregnantInformation, mPregnancyBean and intPopUpTopValue; it only copies those into
        // the header widgets.
        if (LMApplication.getInstance().intPopUpTopValue > 0) {
            diaryHaveTopIcon.setVisibility(View.VISIBLE);
        } else {
            diaryHaveTopIcon.setVisibility(View.GONE);
        }
        mTxtPregnantWomenInformation.setText(strPregnantWomenInformation);
        mTxtPregnantInformation.setText(strPregnantInformation);
        addPregnantDescriptionControl();
    }

    private void initFrameListViewData() {
        // Resetting paging makes the next request omit last_month and count as a first page that
        // replaces the list.
        currentLastMonth = "";
        currentHaveMore = 0;
        mListMonthData.clear();
        // The list was emptied just above, so this check always passes and every call sends a
        // request.
        if (mListMonthData.isEmpty()) {
            requestGetMyClient();
        }
    }

    private void LoadTopView() {
        // Weight has a single series, so the radio group is hidden and the chart is drawn inside
        // requestWeightData rather than loadChartView.
        if (currentLogType == 1 ){
            mImgViewChartIcon.setImageResource(R.drawable.diary_weight_icon);
            mTxtChartName.setText(getString(R.string.weight) + "(" +getString(R.string.ly_kg)+")");
            mLayChartAll.setVisibility(View.VISIBLE);
            mRGGroup.setVisibility(View.GONE);
            requestWeightData();
        } else if (currentLogType == 2 ){
            mImgViewChartIcon.setImageResource(R.drawable.diary_bs_icon);
            mTxtChartName.setText(getString(R.string.suger)+ "(" +getString(R.string.ly_mmol)+")");
            // Checking button 1 together with currentFlag 1 starts the chart on its first series.
            mRGGroup.check(R.id.radiobtn1);
            mLayChartAll.setVisibility(View.VISIBLE);
            mRGGroup.setVisibility(View.VISIBLE);
            mRdoBtn1.setText(mArrStrBsContent[0]);
            mRdoBtn2.setText(mArrStrBsContent[1]);
            mRdoBtn3.setText(mArrStrBsContent[2]);
            mRdoBtn4.setText(mArrStrBsContent[3]);
            // Only the blood pressure branch hides button 3; it is made visible here because blood
            // sugar needs all four buttons.
            if (mRdoBtn3.getVisibility() == View.GONE) {
                mRdoBtn3.setVisibility(View.VISIBLE);
            }
            currentFlag = 1;
            requestSugarData();
        } else if (currentLogType == 3 ) {
            mImgViewChartIcon.setImageResource(R.drawable.diary_bp_icon);
            mTxtChartName.setText(getString(R.string.blood)+ "(" +getString(R.string.ly_mmhg)+")");
            mRGGroup.check(R.id.radiobtn1);
            mLayChartAll.setVisibility(View.VISIBLE);
            mRGGroup.setVisibility(View.VISIBLE);
            mRdoBtn1.setText(mArrStrBpContent[0]);
            mRdoBtn2.setText(mArrStrBpContent[1]);
            // Blood pressure has three series: button 3 is hidden and button 4 carries the third
            // label.
            mRdoBtn3.setVisibility(View.GONE);
            mRdoBtn4.setText(mArrStrBpContent[2]);
            currentFlag = 1;
            requestPressData();
        } else {
            mLayChartAll.setVisibility(View.GONE);
            mRGGroup.setVisibility(View.GONE);
        }
    }

    private void requestGetMyClient() {
        // user_id, apply_id and log_type are always sent; last_month only when the previous
        // response reported more data.
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        lList.add(new BasicNameValuePair("user_id", String.valueOf(mUserChatBean.getUser_id())));
        if (currentHaveMore > 0) {
            lList.add(new BasicNameValuePair("last_month", currentLastMonth));
        }
        lList.add(new BasicNameValuePair("apply_id", String.valueOf(mUserChatBean.getApply_id())));
        lList.add(new BasicNameValuePair("log_type", String.valueOf(currentLogType)));
        // Example: after a first response with have_more 1, the next call sends last_month and
        // sets currentPage to 1, so the callback appends instead of clearing.
        if (currentHaveMore > 0) {
            currentPage = 1;
        } else {
            currentPage = 0;
        }

        // The first argument is true only for a first-page request.
        ApiClient.postHaveCache(currentPage ==0, getActivity(), "https://api.pregdiary.example/users/getTimeLineDataByMonth", lList,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        CommonUtils.toastMsg(getActivity(),errorBean.getError_info());
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onReadCache(String strCacheData,boolean isExistCache) {
                        // When isExistCache is false, the list keeps its entries; only the refresh
                        // header is closed, the load state set back to 1 and the adapter
                        // refreshed.
                        if (!isExistCache) {
                            mLvPullMyConsult.setTag(1);
                            mLvPullMyConsult
                            .onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
                                    + new Date().toLocaleString());
                            mLvPullMyConsult.setSelection(0);
                            mHandler.sendEmptyMessage(0);
                        } else {
                            // A first-page response replaces the list before parsing; a follow-up
                            // appends to what is already shown.
                            if (currentPage == 0) {
                                mListMonthData.clear();
                            }
                            Gson gson = new Gson();
                            final JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                            if (!js.isJsonNull()) {
                                JsonObject objectBizdate = js.getAsJsonObject();
                                JsonElement elementData = objectBizdate.get("data");
                                JsonElement element_period = objectBizdate.get("period");
                                JsonElement element_doc_star = objectBizdate.get("doc_star");
                                // doc_star is optional; when present it sets the value refreshTop
                                // reads to show or hide the marker icon.
                                if (element_doc_star != null) {
                                    LMApplication.getInstance().intPopUpTopValue = objectBizdate.get("doc_star").getAsInt();
                                }
                                // Everything below runs only when both data and period are
                                // non-null; otherwise a first-page list simply stays cleared.
                                if (!elementData.isJsonNull() && !element_period.isJsonNull()) {
                                    // The first seven characters of period.from become the
                                    // last_month sent with the next page request.
                                    String currentLastMonthStr = element_period.getAsJsonObject().get("from").getAsString();
                                    currentLastMonth = currentLastMonthStr.substring(0, 7);
                                    JsonElement elementData_hanemore = objectBizdate.get("have_more");
                                    currentHaveMore = elementData_hanemore.getAsInt();
                                    JsonArray array = elementData.getAsJsonArray();
                                    // Each element of data carries a month_data_list, and all are
                                    // appended in order; two elements with 3 and 4 months add 7
                                    // entries.
                                    if(array != null && array.size() > 0){
                                        for (int i = 0; i < array.size(); i++) {
                                            JsonElement element = array.get(i);
                                            JsonObject jsonObject = element.getAsJsonObject();
                                            JsonElement elementMonth = jsonObject.get("month_data_list");
                                            List<PregnantDiaryMonthBean> lMonthList = gson.fromJson(elementMonth,new TypeToken<List<PregnantDiaryMonthBean>>(){}.getType());
                                            mListMonthData.addAll(lMonthList);
                                        }
                                    }
                                    JsonElement element_client_data = objectBizdate.get("client_data");
                                    if (!element_client_data.isJsonNull()) {
                                        mPregnancyBean = gson.fromJson(element_client_data,PregnancyBean.class);
                                        if (mPregnancyBean != null) {
                                            // diacrisis_list is parsed again with an explicit
                                            // element type and replaces the bean's list only when
                                            // it has at least one entry.
                                            JsonElement element_diacrisis_list = element_client_data.getAsJsonObject().get("diacrisis_list");
                                            List<DiacrisisBean> diacrisisBeenList = gson.fromJson(element_diacrisis_list,new TypeToken<List<DiacrisisBean>>(){}.getType());
                                            if (diacrisisBeenList != null && diacrisisBeenList.size() > 0) {
                                                mPregnancyBean.setDiacrisis_list(diacrisisBeenList);
                                            }
                                        }
                                        // The first header line is the name, then ", " and the age
                                        // with its suffix; the separator appears only when a name
                                        // exists, and an age of zero or less is left out.
                                        strPregnantWomenInformation = "";
                                        String strPregnantName = StringUtils.showUserName(mPregnancyBean.getBackname(),mPregnancyBean.getUser_name(),
                                                mPregnancyBean.getReal_name());
                                        if (strPregnantName != null && !strPregnantName.trim().equals("")) {
                                            strPregnantWomenInformation =strPregnantWomenInformation + strPregnantName;
                                        }
                                        //孕妇年龄
                                        int intPregnantAge = DateUtils.getAge(DateUtils.parse(mPregnancyBean.getBirthday(),"yyyy-MM-dd"));
                                        if (intPregnantAge > 0) {
                                            if (strPregnantName != null && !strPregnantName.trim().equals("")) {
                                                strPregnantWomenInformation = strPregnantWomenInformation + ", ";
                                            }
                                            strPregnantWomenInformation = strPregnantWomenInformation + intPregnantAge + getString(R.string.ly_year_old);
                                        }
                                        // When the last-menstruation value is empty,
                                        // strPregnantInformation keeps whatever an earlier
                                        // response set.
                                        String lastMenstruation = mPregnancyBean.getLast_menstruation();
                                        if (!StringUtils.isEmpty(lastMenstruation)){
                                            Date menstruationDate = StringUtils.toDate2(lastMenstruation);
                                            Date currentDay = StringUtils.toDate2(DateUtils.getNowTime("yyyy-MM-dd"));
                                            // Completed weeks and days since the last
                                            // menstruation. For example, 10 days gives 1 week and
                                            // 3 days; 14 days gives 2 weeks and 0 days.
                                            int days = DateUtils.nDaysBetweenTwoDate(menstruationDate, currentDay);
                                            int weeks = days / 7;
                                            int overDays = days % 7;

                                            // Shown only for 0 to 300 days: 300 days gives 42
                                            // weeks and 6 days, while 301 days gives 43 weeks and
                                            // clears the text, as does a negative count.
                                            if (weeks <= 42 && days >= 0) {
                                                strPregnantInformation = String.format(getString(R.string.ly_pregnant_time), weeks, overDays);
                                            } else {
                                                strPregnantInformation = "";
                                            }
                                        }
                                        // The header refresh, the reset of the load state to 1 and
                                        // the adapter update happen only when client_data is
                                        // present as well.
                                        refreshTop();
                                        mLvPullMyConsult.setTag(1);
                                        mLvPullMyConsult.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
                                                + new Date().toLocaleString());
                                        mHandler.sendEmptyMessage(0);
                                    }
                            }
                        }
                    }

                }

        }
        );
    }

    /**
     * 请求体重的数据
     */
    private void requestWeightData() {
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        lList.add(new BasicNameValuePair("user_id", String.valueOf(mUserChatBean.getUser_id())));
        ApiClient.postHaveCache(true, getActivity(), "https://api.pregdiary.example/weight/get30DaysWeight", lList,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        CommonUtils.toastMsg(getActivity(),errorBean.getError_info());
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onReadCache(String strCacheData,boolean isExistCache) {
                        if (isExistCache) {
                            Gson gson = new Gson();
                            final JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                            if (!js.isJsonNull()) {
                                // The weight chart is built here directly from the response and is
                                // not redrawn by the radio buttons.
                                DiaryWeightBean weightBean = gson.fromJson(js, DiaryWeightBean.class);
                                View chartView = null;
                                // Clearing first keeps a single chart in the container each time
                                // this callback runs.
                                mLayChartDetails.removeAllViews();
                                chartView = new RecordWeightView(getActivity(),weightBean, CommonUtils.dip2px(getActivity(),123),33, false);
                                // Tapping the chart opens DiaryChartAct with the chart type and
                                // user id; loadChartView attaches the same handler to the other
                                // charts.
                                chartView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent mIntent = new Intent(getActivity(),DiaryChartAct.class);
                                        mIntent.putExtra("currentLogType",currentLogType);
                                        mIntent.putExtra("currentTypeUserId",currentTypeUserId);
                                        startActivity(mIntent);
                                    }
                                });
                                mLayChartDetails.addView(chartView);
                            }
                        }
                    }
                });
    }

    /**
     * 获取血压的数据
     */
    private void requestPressData() {
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        lList.add(new BasicNameValuePair("user_id", String.valueOf(mUserChatBean.getUser_id())));
        ApiClient.postHaveCache(true, getActivity(), "https://api.pregdiary.example/BloodPressure/get30DaysValues", lList,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        CommonUtils.toastMsg(getActivity(),errorBean.getError_info());
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onReadCache(String strCacheData,boolean isExistCache) {
                        if (isExistCache) {
                            Gson gson = new Gson();
                            final JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                            if (!js.isJsonNull()) {
                                // The bean is kept so that later radio-button clicks can redraw
                                // from it; loadChartView uses the series currently in currentFlag.
                                mPressureBean = gson.fromJson(js, BloodPressureBean.class);
                                loadChartView();
                            }
                        }
                    }
                });
    }

    /**
     * 获取血糖的数据
     */
    private void requestSugarData() {
        List<NameValuePair> lList = new ArrayList<NameValuePair>();
        lList.add(new BasicNameValuePair("user_id", String.valueOf(mUserChatBean.getUser_id())));
        ApiClient.postHaveCache(true, getActivity(), "https://api.pregdiary.example/BloodSugar/get30DaysValues", lList,
                new NetWorkLisner() {

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResultSuccess(JsonElement responseData) {

                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        CommonUtils.toastMsg(getActivity(),errorBean.getError_info());
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onReadCache(String strCacheData,boolean isExistCache) {
                        if (isExistCache) {
                            Gson gson = new Gson();
                            final JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                            if (!js.isJsonNull()) {
                                // Same flow as blood pressure: the stored bean serves this draw
                                // and every later redraw from the radio buttons.
                                mSugarBean = gson.fromJson(js, BloodSugarBean.class);
                                loadChartView();
                            }
                        }
                    }
                });
    }

    private void initListView() {
        mListMonthData = new ArrayList<PregnantDiaryMonthBean>();
        mAdapter = new PregnantDiaryAdapter(getActivity(), mListMonthData);
        // The header is added before the adapter is set, which older ListView versions require;
        // topView must already exist, which is why initTopView runs first.
        mLvPullMyConsult.addHeaderView(topView);
        mLvPullMyConsult.setAdapter(mAdapter);
        mLvPullMyConsult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards each event so the pull-to-refresh view still sees scroll changes while
                // this listener handles paging.
                mLvPullMyConsult.onScrollStateChanged(view, scrollState);
                if (!mListMonthData.isEmpty()) {
                    boolean scrollEnd = false;
                    try {
                        // The pull-to-refresh head and topView are the two headers, so data row n
                        // sits at position n + 1. The last visible position equals the list size
                        // plus one exactly when the last data row is on screen.
                        if (mListMonthData.size() + 1 == view.getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                    }
                    // Tag 1 means the last response was handled and 2 means a next page was
                    // requested; only state 1 at the bottom starts another request, so repeated
                    // scroll events cannot stack requests.
                    int lvDataState = StringUtils.toInt(mLvPullMyConsult.getTag());
                    if (scrollEnd && lvDataState == 1) {
                        mLvPullMyConsult.setTag(2);
                        // When there is no more data, the tag stays 2, so further scrolls to the
                        // end take the else branch and the message is not repeated until a
                        // response sets 1 again.
                        if (currentHaveMore > 0) {
                            requestGetMyClient();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.ly_load_all), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        mLvPullMyConsult.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                                + new Date().toLocaleString());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLvPullMyConsult.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void initView() {
        mLvPullMyConsult = (PullToRefreshListView)mVRoot.findViewById(R.id.pull_my_consult);
        // Set only here, so a user replaced later in onActivityResult does not change the id the
        // chart handlers send.
        currentTypeUserId = mUserChatBean.getUser_id();
        strPregnantWomenInformation = "";
    }

    /**
     * TargetApi covers View.setBackground, which needs API level 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTopView() {
        topView = getActivity().getLayoutInflater().inflate(R.layout.layout_pregnant_diary_topview, null);
        imgViewDiaryBg = (ImageView)topView.findViewById(R.id.diary_bg);
        //监测当前用户是否登陆了。
        if (LMApplication.getInstance().isLogin()) {
            imgViewDiaryBg.setBackground(getResources().getDrawable(R.drawable.diary_bg_login));
        } else {
            imgViewDiaryBg.setBackground(getResources().getDrawable(R.drawable.diary_bg_unlogin));
        }
        mLayChartAll = (RelativeLayout)topView.findViewById(R.id.relative_chart_all_view);
        diary_head = (RoundCornerImageView)topView.findViewById(R.id.ib_head);
        diary_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String strDir = "";
                // A nonzero backimg is used as the file id; otherwise the user's own header image
                // is shown. initHeadView uses the same rule.
                if (mUserChatBean.getBackimg() != 0) {
                    strDir = "https://api.pregdiary.example/Sjtdfile/getFileSteamById?file_id="+ mUserChatBean.getBackimg();
                } else {
                    strDir = "https://api.pregdiary.example/sjtdfile/getuserheaderimg/user_id/" + mUserChatBean.getUser_id();
                }
                Intent intent = new Intent();
                intent.putExtra("dir", strDir);
                intent.putExtra("picture_id", R.drawable.pregnantwoman);
                intent.setClass(getActivity(), ImageShowerActivity.class);
                startActivity(intent);
            }
        });
        diaryHaveTopIcon = (ImageView) topView.findViewById(R.id.diary_top_icon);
        initHeadView();
        mTxtPregnantWomenInformation = (TextView)topView.findViewById(R.id.tv_pregnant_women_information);
        mTxtPregnantWomenInformation.setText(strPregnantWomenInformation);

        mTxtPregnantInformation = (TextView)topView.findViewById(R.id.tv_pregnant_information);
        mTxtPregnantInformation.setText(strPregnantInformation);
        mLayPregnantDescription = (LinearLayout)topView.findViewById(R.id.lay_pregnant_description);

        mImgViewChartIcon = (ImageView)topView.findViewById(R.id.iv_chart_icon);
        mTxtChartName = (TextView)topView.findViewById(R.id.tv_chart_name);
        //图表部分。
        mRGGroup = (RadioGroup)topView.findViewById(R.id.radiogroup_group);
        mRdoBtn1 = (RadioButton)topView.findViewById(R.id.radiobtn1);
        mRdoBtn2 = (RadioButton)topView.findViewById(R.id.radiobtn2);
        mRdoBtn3 = (RadioButton)topView.findViewById(R.id.radiobtn3);
        mRdoBtn4 = (RadioButton)topView.findViewById(R.id.radiobtn4);

        // Each radio button sets currentFlag and redraws from the bean already loaded; no new
        // request is made.
        mRdoBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFlag = 1;
                loadChartView();
            }
        });
        mRdoBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFlag = 2;
                loadChartView();
            }
        });
        mRdoBtn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentFlag = 3;
                loadChartView();
            }
        });
        mRdoBtn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For blood pressure, button 4 shows the third label and so selects series 3; for
                // blood sugar it selects series 4.
                if (currentLogType == 3){
                    currentFlag  = 3;
                } else {
                    currentFlag  = 4;
                }
                loadChartView();
            }
        });
        mLayChartDetails = (LinearLayout)topView.findViewById(R.id.linear_chart_details);
    }

    private void initHeadView() {
        // Uses the backimg file id when nonzero, otherwise the user's own header image;
        // onActivityResult calls this again after replacing the user.
        if (mUserChatBean.getBackimg() != 0) {
            ImageUtils.displyPregImg("https://api.pregdiary.example/Sjtdfile/getFileSteamById?file_id="+ mUserChatBean.getBackimg(), diary_head);
        } else {
            ImageUtils.displyPregImg("https://api.pregdiary.example/sjtdfile/getuserheaderimg/user_id/"+ mUserChatBean.getUser_id(), diary_head);
        }
    }

    /**
     * 图表加载
     */
    protected void loadChartView() {

        View chartView = null;
        // Only blood pressure and blood sugar are drawn here; weight is drawn in
        // requestWeightData, and other types leave the container as it is.
        if (currentLogType == 3) {
            mLayChartDetails.removeAllViews();
            // The bean may still be null before its request returns; each call rebuilds the chart
            // with the current currentFlag.
            chartView = new RecordBloodPressView(getActivity(),mPressureBean,CommonUtils.dip2px(getActivity(),118), currentFlag,33, false);
            mLayChartDetails.addView(chartView);
        } else if (currentLogType == 2){
            mLayChartDetails.removeAllViews();
            chartView = new RecordBloodSugarView(getActivity(),mSugarBean, CommonUtils.dip2px(getActivity(),118), currentFlag, 33, false);
            mLayChartDetails.addView(chartView);
        }
        if (chartView != null) {
            chartView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(),DiaryChartAct.class);
                    mIntent.putExtra("currentLogType",currentLogType);
                    mIntent.putExtra("currentTypeUserId",currentTypeUserId);
                    startActivity(mIntent);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for BACK_TYPE with RESULT_OK are handled, and data must then carry extras
        // holding a UserChatBean.
        if (requestCode == BACK_TYPE) {
            if (resultCode == Activity.RESULT_OK) {
                mUserChatBean = (UserChatBean) data.getExtras().getSerializable("UserChatBean");
                // The header texts are set again from the stored strings rather than from the new
                // bean, and no data is requested again.
                mTxtPregnantWomenInformation.setText(strPregnantWomenInformation);
                mTxtPregnantInformation.setText(strPregnantInformation);
                initHeadView();
            }
        }
    }

    private void addPregnantDescriptionControl() {
        // The diagnosis lines are rebuilt from scratch on each call, so repeated refreshes do not
        // duplicate them.
        mLayPregnantDescription.removeAllViews();
        if (mPregnancyBean != null) {
            for (int i = 0; i < mPregnancyBean.getDiacrisis_list().size(); i++) {
                TextView lTxtShow = new TextView(getActivity());
                lTxtShow.setTextSize(12f);
                lTxtShow.setSingleLine(true);
                lTxtShow.setEllipsize(TextUtils.TruncateAt.END);
                lTxtShow.setTextColor(Color.WHITE);
                lTxtShow.setLines(1);
                DiacrisisBean diacrisisBean = mPregnancyBean.getDiacrisis_list().get(i);
                // Each line reads content(doctor name date), kept on one line and cut with an
                // ellipsis when too long.
                String strShow = diacrisisBean.getDiacrisis_content() + "(" + diacrisisBean.getDoctor_name() + " "+ diacrisisBean.getCreate_date() + ")";
                lTxtShow.setText(strShow);
                mLayPregnantDescription.addView(lTxtShow);
            }
        }
    }

    /**
     * 用于加载数据
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
