/*
 * Draws a blood pressure line chart: a diastolic and a systolic polyline taken from one of three
 * reading sets of a BloodPressureBean, over a grid with date labels below and value labels at the
 * left. The constructors store the bean, height, margins and chart mode, then call init, which
 * copies the chosen set into mListDias and mListSys, builds the paints and rounds the value range.
 * onDraw computes the plot area and paints the grid, two fixed reference bands and the polylines
 * in that order, each over the last. The big chart adds point rings for a 33-day span and a
 * last-menstruation marker for 365 days.
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.bean.BloodPressureBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 血压折线图类
 */

public class RecordBloodPressView extends View {

    /**
     * Fixed value bounds of the two shaded bands drawn by drawStandardArea, one from 90 to 140 and
     * one from 60 to 90, whatever the readings are.
     */
    private static final float BLOODPRESURE_STANDARD_SYSMIN = 60;
    private static final float BLOODPRESURE_STANDARD_SYSMAX = 90;
    private static final float BLOODPRESURE_STANDARD_DIAMIN = 90;
    private static final float BLOODPRESURE_STANDARD_DIAMAX = 140;

    private Paint mPaintGreyColor;
    private Paint mPaintBlackColor;
    private Paint mPaintOrangeLine;
    private Paint mPaintGreenColor;
    private Paint mPaintAlphaWhiteColor;
    private Paint mPaintPearGreenBgColor;

    /**
     * Plot width between the left and right margins; it is set in onDraw before any draw helper
     * runs, so the helpers read the value of the current frame.
     */
    private float mFltScreenWidth;
    /**
     * Plot height between the top and bottom margins, also set in onDraw; a value v maps to y =
     * mFltscreenHeight - mFltScreenHeightNoSide / (mIntMax - mIntMin) * (v - mIntMin) -
     * mFltBottomDistance everywhere in this class.
     */
    private float mFltScreenHeightNoSide;
    /**
     * Values of the reading set chosen by intFlagType, in plot order; index i is drawn at x =
     * mFltLeftDistance + i * plot width / numberCount. Stays null when no bean is given.
     */
    private List<Integer> mListDias;
    private List<Integer> mListSys;
    /**
     * Picks reading set 1, 2 or 3 of the bean in init; any other value leaves both lists empty,
     * and onDraw then draws nothing.
     */
    private int intFlagType;

    private float mFltTextSize;
    /**
     * Start values of the axis range, so before rounding the range always covers at least 60 to
     * 140; init widens it to include the readings.
     */
    private int mIntMax = 140;
    private int mIntMin = 60;
    /**
     * Value per grid gap after init's rounding; mIntMax ends as mIntMin + 10 * mIntStep.
     */
    private int mIntStep;
    /**
     * Number of gaps between plotted points; stays 1 when no bean is given.
     */
    private int numberCount = 1;
    private Context mContext;
    private float mFltscreenHeight;
    private float mFltTopDistance;
    private float mFltBottomDistance;
    private float mFltLeftDistance;
    private float mFltRightDistance;
    /**
     * Rebuilt on every drawStraightLine call and walked back from the end date as the x axis
     * labels go from right to left.
     */
    private Calendar mCalendar;
    private BloodPressureBean mPressureBean;
    /**
     * Chart span in days: 33, 93 and 365 select the big chart's date steps and 365 also enables
     * the menstruation marker.
     */
    private int mIntBigChartTimeType;
    private boolean isBigChart = false;

    /**
     * Margins are fixed in dp: 5 top and 20 bottom in both modes, 25 left and 10 right for the big
     * chart, 22 on each side for the small one.
     */
    public RecordBloodPressView(Context context, BloodPressureBean pressureBean, int Height,
                                int flagType, int bigChartTime, boolean isbigchart) {
        super(context);

        mContext = context;
        mFltscreenHeight = Height;
        mPressureBean = pressureBean;
        intFlagType = flagType;
        mFltTopDistance = CommonUtils.dip2px(getContext(), 5);
        mFltBottomDistance = CommonUtils.dip2px(getContext(), 20);
        if (isbigchart)
        {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 25);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 10);
        }
        else
        {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 22);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 22);
        }


        if (pressureBean != null)
        {
            // Only set 1's diastolic size sets the point spacing, whichever set intFlagType picks;
            // for example 31 readings give 30 gaps, so the first point lands on the left margin
            // and the last on the right margin.
            numberCount = pressureBean.getBp_diastolic1().size() - 1;
        }
        mIntBigChartTimeType = bigChartTime;
        isBigChart = isbigchart;

        // init reads the bean, the flag and isBigChart, so it must run after all fields above are
        // assigned.
        init();
    }

    /**
     * 档案指标图（ui 版）的调用：按天的列表（由旧到新），天数在时段之前；全孕期按 365 天，画小图。
     */
    public RecordBloodPressView(Context context, List<BloodPressureBean> list, int height,
                                int number, int flagType, boolean isHolePergan) {
        // isbigchart is passed as false, so on this path the point rings and the menstruation
        // marker are never drawn.
        this(context, join(list), height, flagType, isHolePergan ? 365 : number, false);
    }

    /** 按天的 bean 连成一条曲线，截止日期取最后一天 */
    private static BloodPressureBean join(List<BloodPressureBean> list) {
        // An empty list gives a null bean, which init skips, so the view keeps no data and onDraw
        // returns at once.
        if (list.isEmpty()) return null;
        BloodPressureBean lBean = new BloodPressureBean();
        lBean.setBp_systolic1(new ArrayList<Integer>());
        lBean.setBp_systolic2(new ArrayList<Integer>());
        lBean.setBp_systolic3(new ArrayList<Integer>());
        lBean.setBp_diastolic1(new ArrayList<Integer>());
        lBean.setBp_diastolic2(new ArrayList<Integer>());
        lBean.setBp_diastolic3(new ArrayList<Integer>());
        // Each day's readings are appended in list order, so with an old-to-new list the oldest
        // reading gets index 0 and is drawn at the left edge, while the shared end date labels the
        // right edge.
        for (BloodPressureBean lDay : list) {
            lBean.getBp_systolic1().addAll(lDay.getBp_systolic1());
            lBean.getBp_systolic2().addAll(lDay.getBp_systolic2());
            lBean.getBp_systolic3().addAll(lDay.getBp_systolic3());
            lBean.getBp_diastolic1().addAll(lDay.getBp_diastolic1());
            lBean.getBp_diastolic2().addAll(lDay.getBp_diastolic2());
            lBean.getBp_diastolic3().addAll(lDay.getBp_diastolic3());
            lBean.setTo_date(lDay.getTo_date());
        }
        return lBean;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        if (mPressureBean != null) {

            mListDias = new ArrayList<Integer>();
            mListSys = new ArrayList<Integer>();
            mListDias.clear();
            mListSys.clear();
            if (intFlagType == 1)
            {
                for (int i = 0; i < mPressureBean.getBp_diastolic1().size(); i++)
                {
                    mListDias.add(mPressureBean.getBp_diastolic1().get(i));
                    // The systolic value is read with the diastolic index, so the chosen set's
                    // systolic list must be at least as long as its diastolic list.
                    mListSys.add(mPressureBean.getBp_systolic1().get(i));
                }
            }

            if (intFlagType == 2)
            {
                for (int i = 0; i < mPressureBean.getBp_diastolic2().size(); i++)
                {
                    mListDias.add(mPressureBean.getBp_diastolic2().get(i));
                    mListSys.add(mPressureBean.getBp_systolic2().get(i));
                }
            }

            if (intFlagType == 3)
            {
                for (int i = 0; i < mPressureBean.getBp_diastolic3().size(); i++)
                {
                    mListDias.add(mPressureBean.getBp_diastolic3().get(i));
                    mListSys.add(mPressureBean.getBp_systolic3().get(i));
                }
            }


            // Text size sets the label font and, through the 0.1 and 0.2 factors below, the stroke
            // width of every paint, so both follow the chart mode.
            if (isBigChart){
                mFltTextSize = getResources().getDimension(R.dimen.font_small_size);
            }
            else
            {
                mFltTextSize = getResources().getDimension(R.dimen.dimen_10);
            }

            mPaintBlackColor = new Paint();
            mPaintBlackColor.setColor(getResources().getColor(R.color.gray));
            mPaintBlackColor.setTextSize(1f * mFltTextSize);

            mPaintGreyColor = new Paint();
            mPaintGreyColor.setStrokeWidth(0.1f * mFltTextSize);
            mPaintGreyColor.setARGB(255, 222, 223, 224);

            mPaintOrangeLine = new Paint();
            mPaintOrangeLine.setStrokeWidth(0.1f * mFltTextSize);
            mPaintOrangeLine.setColor(Color.parseColor("#f0b2bb"));
            mPaintOrangeLine.setAntiAlias(true);

            mPaintGreenColor = new Paint();
            mPaintGreenColor.setStrokeWidth(0.1f * mFltTextSize);
            mPaintGreenColor.setColor(Color.parseColor("#9ed9e2"));
            mPaintGreenColor.setAntiAlias(true);

            mPaintPearGreenBgColor = new Paint();
            mPaintPearGreenBgColor.setStrokeWidth(0.2f * mFltTextSize);
            mPaintPearGreenBgColor.setColor(Color.parseColor("#d2edf1"));
            mPaintPearGreenBgColor.setAntiAlias(true);

            mPaintAlphaWhiteColor = new Paint();
            mPaintAlphaWhiteColor.setStrokeWidth(0.2f * mFltTextSize);
            mPaintAlphaWhiteColor.setColor(Color.parseColor("#f9e3e6"));
            mPaintAlphaWhiteColor.setAntiAlias(true);
            // Width fills the parent; height is the value passed in, which onDraw also uses as the
            // full chart height.
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) mFltscreenHeight);

            setLayoutParams(mParams);

            // Loops over set 1's size but reads the chosen lists; if the chosen set is shorter,
            // the method returns at that index, before the range rounding below runs and with
            // mIntStep still 0.
            for (int i = 0; i < mPressureBean.getBp_diastolic1().size(); i++)
            {
                if (i >= mListDias.size() || i >= mListSys.size()) {
                    return;
                }
                // Only positive readings widen the range, so a 0 for a missing reading never pulls
                // mIntMin down.
                if (mIntMax < mListDias.get(i) && mListDias.get(i)>0)
                {
                    mIntMax = mListDias.get(i);
                }

                if (mIntMin > mListDias.get(i) && mListDias.get(i)>0)
                {
                    mIntMin = mListDias.get(i);
                }

                if (mIntMax < mListSys.get(i) && mListSys.get(i)>0)
                {
                    mIntMax = mListSys.get(i);
                }

                if (mIntMin > mListSys.get(i) && mListSys.get(i)>0)
                {
                    mIntMin = mListSys.get(i);
                }

            }


            // Rounds the low end down to the tens and then one more step of 10: 60 gives 50, 57
            // gives 40. Every positive reading thus lies above mIntMin, and mIntMin is at most 50.
            mIntMin = (mIntMin / 10 - 1) * 10;

            // The step grows by 10 for each full 100 of range: max 140 and min 50 give range 90,
            // step 10 and mIntMax 150; max 180 and min 40 give range 140, step 20 and mIntMax 240.
            // Ten steps always exceed the raw range, so mIntMax ends above every reading.
            mIntStep = ((mIntMax - mIntMin) / 100 + 1) * 10;
            mIntMax = mIntMin + mIntStep * 10;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // No bean, an unknown flag or an empty set leaves nothing to plot.
        if (mListDias == null || mListDias.size() == 0) {
            return;
        }

        {

            // Recomputed each frame from the current width, so the chart follows size changes; the
            // height comes from the constructor argument, not from getHeight.
            mFltScreenWidth = getWidth() - mFltRightDistance - mFltLeftDistance;

            mFltScreenHeightNoSide = mFltscreenHeight - mFltBottomDistance
                    - mFltTopDistance;


            // Drawn first so the filled bands and the polylines paint over the grid lines.
            drawStraightLine(canvas);

            // *****标准范围区域的绘制
            drawStandardArea(canvas);

            // ******两条波折线部分的绘制

            drawBrokenLineDias(canvas);

            /**绘制月经时间的部分*/
            if (mPressureBean != null && mIntBigChartTimeType == 365 && isBigChart)
            {
                // Drawn last so the marker sits on top of the curves.
                drawMenstruationTime(canvas,mPressureBean.getLast_menstruation(),mPressureBean.getTo_date());
            }

        }

    }

    /**
     * Draws a bitmap marker with a caption and the date at the x position of the last menstruation
     * date, counting days back from the end date at the right edge.
     */
    private void drawMenstruationTime(Canvas canvas,String last_menstruation,String to_date){
        Paint paint_white = new Paint();
        paint_white.setColor(getResources().getColor(R.color.white));
        paint_white.setTextSize(1f * getResources().getDimension(R.dimen.dimen_10));
        Date dateMenstruation = null;
        int iDayCount = 0;
        Calendar calendar = Calendar.getInstance();
        try{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            dateMenstruation = sdf.parse(last_menstruation);   //上次月经的时间
            calendar.setTime(dateMenstruation);
            long start = calendar.getTime().getTime();

            Date DateToday = sdf.parse(to_date); //截止日期
            calendar.setTime(DateToday);
            long end = calendar.getTime().getTime();
            // Whole days between the two dates; the division truncates, so a span of 10.5 days
            // counts as 10.
            iDayCount = (int)((end - start)/(24 * 60 * 60 * 1000));


        }catch(ParseException px){
            // On a parse failure the count stays 0: if the first date failed, dateMenstruation is
            // null and no marker is drawn, but if only the end date failed the marker goes to the
            // right edge.
            px.printStackTrace();
        }

        // Dates more than 365 days before the end date are not drawn; a date after the end date
        // gives a negative count, which also passes this test.
        if (iDayCount <= 365 && dateMenstruation != null){
            // Pixels per day are kept as a float over the 364 days the chart spans, so the
            // marker stays on the true date as the day count grows.
            float x_longth = mFltScreenWidth / 364;
            SimpleDateFormat dateformat = new SimpleDateFormat("MM.dd");      //日期格式化
            Bitmap mDrawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chart_menstruation_background);
            // ThumbnailUtils scales and center-crops the decoded image to 53 by 38 dp.
            Bitmap newBit = ThumbnailUtils.extractThumbnail(mDrawable, CommonUtils.dip2px(mContext, 53), CommonUtils.dip2px(mContext,38));

            // Counts back from the right plot edge: with a 728 px plot one day is 2 px, so 100
            // days puts the marker 200 px left of the right edge.
            float tempx = mFltLeftDistance + mFltScreenWidth - x_longth * iDayCount;
            // The image's bottom rests on the x axis line, and it is centered horizontally on
            // tempx.
            float tempy = mFltscreenHeight - mFltBottomDistance - newBit.getHeight();
            canvas.drawBitmap(newBit,tempx - newBit.getWidth()/2, tempy, paint_white);

            Rect nRec1 = new Rect();
            String month1StartDate = mContext.getString(R.string.ly_last_menstruation);

            paint_white.getTextBounds(month1StartDate, 0, month1StartDate.length(), nRec1);
            // Caption and date are centered on tempx and stacked inside the image: the caption's
            // baseline is its text height plus 3 dp below the image top, the date's is two text
            // heights plus 9 dp down.
            canvas.drawText(month1StartDate, tempx - nRec1.width()/2, nRec1.height() + tempy + CommonUtils.dip2px(mContext,3), paint_white);

            Rect nRec2 = new Rect();
            String aaa = dateformat.format(dateMenstruation);
            paint_white.getTextBounds(aaa, 0, aaa.length(), nRec2);
            canvas.drawText(aaa, tempx - nRec2.width()/2, nRec2.height() * 2 + tempy + CommonUtils.dip2px(mContext,9), paint_white);
        }
    }


    /**
     * 画竖直和水平直线的刻度
     * @param canvas
     */
    public void drawStraightLine(Canvas canvas) { // 设置X轴和Y轴上的TEXT值？/ 横向和竖向均匀的直线

        // Small chart: 8 vertical lines (7 gaps) and 11 horizontal lines (10 gaps, one per
        // mIntStep); big chart: 5 vertical lines and 8 horizontal lines, with value labels only at
        // the bottom and top.
        int drawCount = 8;
        int temp_hight =11;
        if (isBigChart) {
            drawCount =5;
            temp_hight = 8;
        }
        SimpleDateFormat dateformat = new SimpleDateFormat("MM.dd");      //日期格式化
        SimpleDateFormat sdf_sys = new SimpleDateFormat("yyyy-MM-dd");  //详细时间的格式
        Date date = null;
        try {
            // The end date is parsed as yyyy-MM-dd; if it is missing or malformed the calendar
            // keeps the current date, so the labels start from today.
            String tempuptime = mPressureBean.getTo_date();
            if (tempuptime != null) {
                date = sdf_sys.parse(tempuptime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mCalendar = Calendar.getInstance();
        if (date != null) {
            mCalendar.setTime(date);
        }
        if (isBigChart)
        {
            // Vertical lines go left to right by i, but date labels go right to left: label i sits
            // on column drawCount - 1 - i, starting with the end date on the right edge.
            for (int i = 0; i < drawCount; i++) { //
                /*整条的竖直长线*/
                canvas.drawLine(
                        mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * i, mFltTopDistance,
                        mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * i,
                        mFltscreenHeight - mFltBottomDistance,
                        mPaintGreyColor);
                /*整条的竖直长线*/

                if (i>0)
                {
                    int intday = 0;
                    // Each step back covers one of 4 gaps: 8 days for 33 (32 in all), 23 for 93
                    // (92 in all), 91 for 365 (364 in all). Any other span leaves the same date on
                    // every label.
                    switch (mIntBigChartTimeType)
                    {
                        case 33:
                            intday = -8;
                            break;
                        case 93:
                            intday = -23;
                            break;
                        case 365:
                            intday = -91;
                            break;
                    }
                    mCalendar.add(Calendar.DATE, intday);
                }
                String leftTime = "";
                leftTime = dateformat.format(mCalendar.getTime());
                float offW = mPaintBlackColor.measureText(leftTime);

                // The rightmost label is right-aligned so it ends at the right edge, the leftmost
                // starts at its column, and the middle ones are centered on their line.
                if (i == 0)
                {
                    canvas.drawText(leftTime, mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * (drawCount-1-i) -offW, (float) (mFltscreenHeight - mFltBottomDistance/3.0f), mPaintBlackColor);
                }
                else if ( i == drawCount -1)
                {
                    canvas.drawText(leftTime, mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * (drawCount-1-i), (float) (mFltscreenHeight - mFltBottomDistance/3.0f), mPaintBlackColor);
                }
                else
                {
                    /*横坐标起始点很重要*/
                    canvas.drawText(leftTime, mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * (drawCount-1-i) - offW /2.0f ,
                            (float) (mFltscreenHeight - mFltBottomDistance/3.0f), mPaintBlackColor);
                }
            }


            //画了水平水平虚线，以及刻度值
            for (int i = 0; i < temp_hight; i++) {
                // i = 0 is the bottom line on the x axis and i = temp_hight - 1 the top line at
                // the top margin; for example a 175 px plot with 8 lines has 25 px gaps.
                float fHeight = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (temp_hight-1) * i)
                        - mFltBottomDistance;
                // Only the border lines are solid; the inner lines are dashed.
                if (i == 0 || i == temp_hight - 1) {
                    canvas.drawLine(mFltLeftDistance, mFltscreenHeight
                                    - (mFltScreenHeightNoSide / (temp_hight-1) * i)
                                    - mFltBottomDistance,
                            mFltLeftDistance + mFltScreenWidth, fHeight, mPaintGreyColor);
                } else {
                    // drawPath needs the stroke style, since a filled two-point path covers no
                    // area; the style stays set afterwards, which drawLine ignores.
                    mPaintGreyColor.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.moveTo(mFltLeftDistance,mFltscreenHeight
                            - (mFltScreenHeightNoSide / (temp_hight-1) * i)
                            - mFltBottomDistance);
                    path.lineTo(mFltLeftDistance + mFltScreenWidth, fHeight);

                    // Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
                    PathEffect effects = new DashPathEffect(
                            new float[]{5, 5, 5, 5}, 1);
                    // The path effect is set on mPaintGreyColor only for this path and cleared
                    // right after it, so later strokes with this paint stay solid.
                    mPaintGreyColor.setPathEffect(effects);

                    canvas.drawPath(path, mPaintGreyColor);
                    mPaintGreyColor.setPathEffect(null);
                }
                if (i == 0) {
                    // Value labels are drawn at x=0, inside the left margin, on the bottom line
                    // (mIntMin) and the top line (mIntMax) only.
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i), 0,
                            fHeight - CommonUtils.dip2px(getContext(), 5),
                            mPaintBlackColor);
                }
                if (i == temp_hight - 1) {
                    // The top label shows mIntMax and is pushed 10 dp down so the text sits below
                    // the top line.
                    canvas.drawText(String.valueOf(mIntMax), 0,
                            CommonUtils.dip2px(getContext(), 10) + fHeight,
                            mPaintBlackColor);
                }
            }

        }
        else
        {
            // Same vertical line layout as the big chart, but the date moves back an equal number
            // of days per gap and only four of the eight lines get a label.
            for (int i = 0; i < drawCount; i++) {

                canvas.drawLine(
                        mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * i, mFltTopDistance,
                        mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * i,
                        mFltscreenHeight - mFltBottomDistance,
                        mPaintGreyColor);
                /* 整条的竖直长线*/

                if (i>0)
                {
                    // The small chart splits the days over 7 gaps: 4 days a line for 33 and 28,
                    // 1 for 7, 52 for 365. Only columns 0, 2, 5 and 7 get a label.
                    mCalendar.add(Calendar.DATE, -mIntBigChartTimeType / 7);
                }
                String leftTime = "";
                leftTime = dateformat.format(mCalendar.getTime());
                float offW = mPaintBlackColor.measureText(leftTime);

                // i of 0, 2, 5 and 7 maps to columns 7, 5, 2 and 0; every label here is centered
                // on its line.
                if (i == 0 || i == 2 || i == 5 || i == drawCount -1)
                {
                    /*横坐标起始点很重要*/
                    canvas.drawText(leftTime, mFltLeftDistance + mFltScreenWidth / (drawCount -1 ) * (drawCount-1-i) - offW/2.0f,
                            (float) (mFltscreenHeight - mFltBottomDistance/3.0f), mPaintBlackColor);
                }
            }

            for (int i = 0; i < temp_hight; i++) {

                float fHeight = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (temp_hight-1) * i)
                        - mFltBottomDistance;


                // All horizontal lines are solid in the small chart.
                canvas.drawLine(mFltLeftDistance, mFltscreenHeight
                                - (mFltScreenHeightNoSide / (temp_hight-1) * i)
                                - mFltBottomDistance,
                        mFltLeftDistance + mFltScreenWidth, fHeight, mPaintGreyColor);

                if (i == 0) {
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i), 0,
                            fHeight - CommonUtils.dip2px(getContext(), 1),
                            mPaintBlackColor);
                }
                if (i == temp_hight - 1) {
                    // With 11 lines the top index is 10, so this prints mIntMin + 10 * mIntStep,
                    // which equals mIntMax.
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i), 0,
                            CommonUtils.dip2px(getContext(), 5) + fHeight,
                            mPaintBlackColor);
                }
            }
        }



    }

    /**
     * Draws the diastolic polyline, then the systolic one, then on the 33-day big chart a ring on
     * each plotted point. Readings at or below mIntMin, such as 0 for a missing value, are skipped
     * and the line bridges over them to the next plotted point.
     */
    public void drawBrokenLineDias(Canvas canvas) { // 画两条波折线
        // 设置舒张压

        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        int cureentI = 0;

        // Horizontal distance between consecutive indices; a 600 px plot with numberCount 30 gives
        // 20 px per step.
        float offsetX = mFltScreenWidth / numberCount;
        if (mListDias.size() > 0) {

            //如果有这个数据表示能够获取第一个出现的点，方便画折线
            for (int i = 0; i < mListDias.size(); i++) {
                x1 = offsetX * i;
                // Worked example with a 200 px height, 20 px bottom margin and 175 px plot over 50
                // to 150: a value of 110 gives 200 - 1.75 * 60 - 20 = 75.
                y1 = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListDias.get(i) - mIntMin)
                        - mFltBottomDistance;
                // Plot height plus top margin equals the y of the x axis, so this skips values at
                // or below mIntMin. If every value is skipped, cureentI stays 0 and the loop below
                // draws nothing.
                if ((mFltScreenHeightNoSide + mFltTopDistance) <= y1) {
                    continue;
                } else {
                    cureentI = i;
                    break;
                }

            }
        }

        //对一定区间的点进行自动连线


        //画舒张压折线
        for (int i = cureentI; i < mListDias.size() - 1; i++)
        {
            if (i < mListDias.size() - 1) {
                x2 = offsetX * (i + 1);
                y2 = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListDias.get(i + 1) - mIntMin)
                        - mFltBottomDistance;
                // A skipped point leaves x1 and y1 on the last drawn point, so the next drawable
                // point joins to it and gaps are bridged rather than broken.
                if ((mFltScreenHeightNoSide + mFltTopDistance) <= y2) {
                    continue;
                } else {
                    canvas.drawLine(
                            mFltLeftDistance + x1,
                            y1,
                            mFltLeftDistance  + x2,
                            y2, mPaintGreenColor);
                    x1 = x2;
                    y1 = y2;
                }

            }
        }

        //对一定区间的点进行自动连线

        //画收缩压所连折线
        if (mListSys.size() > 0) {
            //如果有这个数据表示能够获取第一个出现的点，方便画折线
            for (int i = 0; i < mListSys.size(); i++) {
                // This scan reuses cureentI. If no systolic point is drawable, it keeps the
                // diastolic start index. The systolic circle loop below starts from the value
                // left here.
                x1 = offsetX * i;
                y1 = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListSys.get(i) - mIntMin)
                        - mFltBottomDistance;
                if ((mFltScreenHeightNoSide + mFltTopDistance) <= y1) {
                    continue;
                } else {
                    cureentI = i;
                    break;
                }

            }
        }

        // Same bridging scheme as the diastolic line, starting from the first drawable systolic
        // point found above.
        for (int i = cureentI; i < mListSys.size() - 1; i++)
        {
            if (i < mListSys.size() - 1) {
                x2 = offsetX * (i + 1);
                y2 = mFltscreenHeight
                        - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListSys.get(i + 1) - mIntMin)
                        - mFltBottomDistance;
                if ((mFltScreenHeightNoSide + mFltTopDistance) <= y2) {
                    continue;
                } else {
                    canvas.drawLine(
                            mFltLeftDistance + x1,
                            y1,
                            mFltLeftDistance  + x2,
                            y2, mPaintOrangeLine);
                    x1 = x2;
                    y1 = y2;
                }

            }
        }

        // 33天的大图上绘制数据点圆圈
        if (mIntBigChartTimeType == 33 && isBigChart) {
            // Starts at -1 so that i + 1 covers index 0 and every diastolic point gets a ring.
            for (int i = -1; i < mListDias.size() - 1; i++) {
                if (i < mListDias.size() - 1) {
                    x2 = offsetX * (i + 1);
                    y2 = mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListDias.get(i + 1) - mIntMin) - mFltBottomDistance;
                    if ((mFltScreenHeightNoSide + mFltTopDistance) <= y2) {
                        continue;
                    } else {
                        // Rings are drawn after both polylines, so they cover the line joints.
                        canvas.drawCircle(
                                mFltLeftDistance  + x2,
                                y2, CommonUtils.dip2px(mContext,4),
                                mPaintGreenColor);
                        // The inner circle is drawn in white, which leaves a ring, and the line
                        // color is then restored.
                        mPaintGreenColor.setColor(Color.WHITE);
                        canvas.drawCircle(
                                mFltLeftDistance + x2,
                                y2, CommonUtils.dip2px(mContext,3),
                                mPaintGreenColor);
                        mPaintGreenColor.setColor(Color.parseColor("#9ed9e2"));
                    }


                }


            }

            // Starts one before cureentI, so rings begin at the index the systolic scan left in
            // cureentI.
            for (int i = cureentI - 1; i < mListSys.size() - 1; i++) {
                if (i < mListSys.size() - 1) {
                    x2 = offsetX * (i + 1);
                    y2 = mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin)) * (mListSys.get(i + 1) - mIntMin) - mFltBottomDistance;
                    if ((mFltScreenHeightNoSide + mFltTopDistance) <= y2) {
                        continue;
                    } else {
                        canvas.drawCircle(
                                mFltLeftDistance + x2,
                                y2, CommonUtils.dip2px(mContext,4),
                                mPaintOrangeLine);
                        mPaintOrangeLine.setColor(Color.WHITE);
                        canvas.drawCircle(
                                mFltLeftDistance + x2,
                                y2, CommonUtils.dip2px(mContext,3),
                                mPaintOrangeLine);
                        // Resets the systolic paint from R.color.pink rather than the hex value
                        // set in init, so later systolic strokes use that resource color.
                        mPaintOrangeLine.setColor(getResources().getColor(R.color.pink));
                    }


                }


            }

        }
    }



    /**
     * Fills the band from 90 to 140 and the band from 60 to 90 across the plot width, with the
     * same value-to-y mapping as the polylines. After init's rounding mIntMin is at most 50 and
     * mIntMax at least 150, so both bands fall inside the plot. Drawn after the grid and before
     * the polylines, the bands hide grid lines within them but stay under the curves.
     */
    public void drawStandardArea(Canvas canvas){
        canvas.drawRect(mFltLeftDistance,
                mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin))
                        * (BLOODPRESURE_STANDARD_DIAMAX - mIntMin) - mFltBottomDistance,
                getWidth() - mFltRightDistance,
                mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin))
                        * (BLOODPRESURE_STANDARD_DIAMIN - mIntMin) - mFltBottomDistance
                ,
                mPaintAlphaWhiteColor);

        canvas.drawRect(mFltLeftDistance,
                mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin))
                        * (BLOODPRESURE_STANDARD_SYSMAX - mIntMin) - mFltBottomDistance,
                getWidth() - mFltRightDistance,
                mFltscreenHeight - (mFltScreenHeightNoSide / (mIntMax - mIntMin))
                        * (BLOODPRESURE_STANDARD_SYSMIN - mIntMin) - mFltBottomDistance
                ,
                mPaintPearGreenBgColor);
    }
}
