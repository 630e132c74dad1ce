/*
 * Draws a weight chart: a filled band between each day's expected minimum and maximum weight, a
 * line through the recorded weights, and a grid of date and weight labels, plus a
 * last-menstruation marker on the big year chart. The main constructor stores the margins and
 * calls init once, which copies the weights, builds the paints and fixes the integer weight scale.
 * onDraw then takes the plot size from the laid-out width and calls the grid, curve and marker
 * methods in that order. All three methods share the mIntMin/mIntMax scale. The grid also resets
 * mCalendar and steps it back from to_date.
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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsaza.luckmomdoctor.bean.DiaryWeightBean;
import com.norsaza.luckmomdoctor.bean.RecordWeightBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordWeightView extends View {
    private final static String TAG = "RecordWeightView";
    private Context mContext;
    /**
     * Plot width and height without margins; onDraw sets both on every draw because the width is
     * only known after layout.
     */
    private float mFltScreenWidth, mFltScreenHeightNoSide, mFltTextSize;
    private float mFltTopDistance;
    /**
     * Weight axis: mIntMin is the bottom value, mIntMax the top value, and mIntStep the gap in
     * kilograms between the eleven lines of the small chart's grid.
     */
    private int mIntStep,  mIntMax, mIntMin;
    /**
     * Copy of the recorded weights, one per day, oldest first. It stays null when init returns
     * early, and onDraw checks for that before drawing.
     */
    private List<Double> mListMilliliter;
    private Paint mPaintBlackColor, mPaintGreyColor, mPaintOrangeLine,

    mPaintAlphaWhiteColor;
    private float mFltscreenHeight;
    private float mFltBottomDistance;
    private float mFltLeftDistance;
    private float mFltRightDistance;
    /**
     * Rebuilt from to_date on each drawStraightLine call, then moved back day by day as the date
     * labels are written.
     */
    private Calendar mCalendar;
    private DiaryWeightBean mWeightBean;
    /**
     * Day range of the chart: 33, 93 or 365 pick the big chart's date steps; the small chart steps
     * back this value divided by 7.
     */
    private int mIntBigChartTimeType;
    private boolean isBigChart;

    public RecordWeightView(Context context, DiaryWeightBean weightBean,
                            int height, int bigChartTime, boolean isBigChart) {
        super(context);
        mContext = context;
        mFltscreenHeight = height;
        mWeightBean = weightBean;
        // Margins are turned from dp to pixels once here. The left margin holds the weight labels,
        // which are drawn at x = 0.
        mFltTopDistance = CommonUtils.dip2px(getContext(), 5);
        mFltBottomDistance = CommonUtils.dip2px(getContext(), 20);
        if (isBigChart) {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 25);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 10);
        } else {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 22);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 22);
        }
        mIntBigChartTimeType = bigChartTime;
        this.isBigChart = isBigChart;
        init();
    }

    /**
     * 档案指标图（ui 版）的调用：按天的体重列表（由旧到新）和天数 7/28，全孕期按 365 天；画小图。
     */
    public RecordWeightView(Context context, List<RecordWeightBean> list, int height, int number, boolean isHolePergan) {
        // The list-based path always draws the small chart, with a 365-day range when the whole
        // pregnancy is shown.
        this(context, toDiaryBean(list), height, isHolePergan ? 365 : number, false);
    }

    /**
     * Packs the per-day beans into JSON arrays so Gson can fill a DiaryWeightBean. The property
     * names must match that bean's serialized field names. An empty list gives empty arrays and no
     * to_date.
     */
    private static DiaryWeightBean toDiaryBean(List<RecordWeightBean> list) {
        JsonObject lJson = new JsonObject();
        JsonArray lWeight = new JsonArray(), lMin = new JsonArray(), lMax = new JsonArray();
        for (RecordWeightBean lDay : list) {
            lWeight.add(lDay.getWeight());
            lMin.add(lDay.getExpect_weight_min());
            lMax.add(lDay.getExpect_weight_max());
            // Overwritten on each pass, so to_date ends up as the date of the last (newest) entry,
            // and the date axis counts back from it.
            lJson.addProperty("to_date", lDay.getWeight_date());
        }
        lJson.add("weight", lWeight);
        lJson.add("expect_weight_min", lMin);
        lJson.add("expect_weight_max", lMax);
        return new Gson().fromJson(lJson, DiaryWeightBean.class);
    }

    /**
     * Runs once from the constructor. With no bean or no weights it returns before any paint or
     * scale is set up, and onDraw then draws nothing.
     */
    private void init() {

        if (mWeightBean == null || mWeightBean.getWeight().size() == 0) {
            return;
        }

        // 添加容器
        mListMilliliter = new ArrayList<Double>();

        for (int i = 0; i < mWeightBean.getWeight().size(); i++) {
            mListMilliliter.add(mWeightBean.getWeight().get(i));
        }
        // 最小文字大小
        if (isBigChart) {
            mFltTextSize = getResources()
                    .getDimension(R.dimen.font_small_size);
        } else {
            mFltTextSize = getResources()
                    .getDimension(R.dimen.dimen_10);
        }


        // 纵坐标文字
        mPaintBlackColor = new Paint();
        mPaintBlackColor.setColor(getResources().getColor(R.color.gray));
        mPaintBlackColor.setTextSize(mFltTextSize * 1);
        // 设置横线画笔
        mPaintGreyColor = new Paint();
        mPaintGreyColor.setStrokeWidth(mFltTextSize * 0.1f);
        mPaintGreyColor.setARGB(255, 222, 223, 224);

        // 设置折线画笔
        mPaintOrangeLine = new Paint();
        mPaintOrangeLine.setStrokeWidth(mFltTextSize * 0.1f);
        mPaintOrangeLine.setColor(getResources().getColor(R.color.chart_pink));

        // 白色不透明画笔
        mPaintAlphaWhiteColor = new Paint();
        mPaintAlphaWhiteColor.setStrokeWidth(mFltTextSize * 0.2f);
        mPaintAlphaWhiteColor.setColor(Color.parseColor("#f9e3e6"));
        mPaintAlphaWhiteColor.setAntiAlias(true);
        mPaintAlphaWhiteColor.setStyle(Paint.Style.FILL);

        // Height is the value passed to the constructor; width fills the parent, and onDraw reads
        // the laid-out width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mFltscreenHeight));


        // 取体重均值 高度线的开始值
        double maxd = 0;
        double mind = 10000;

        if (mListMilliliter.size() == 0) {
            maxd = 76;
            mind = 72;

        } else {
            // Walks the weights with the same index into the expected max and min lists, so those
            // lists must be at least as long as the weight list. Values of zero or less count as
            // missing, and expected maxima of 500 or more are ignored.
            for (int i = 0; i < mWeightBean.getWeight().size(); i++) {

                if (maxd < mWeightBean.getExpect_weight_max().get(i)
                        && 500 > mWeightBean.getExpect_weight_max().get(i)) {
                    maxd = mWeightBean.getExpect_weight_max().get(i);
                }

                if (maxd < mListMilliliter.get(i) && mListMilliliter.get(i) > 0)
                    maxd = mListMilliliter.get(i);

                if (mind > mListMilliliter.get(i) && mListMilliliter.get(i) > 0)
                    mind = mListMilliliter.get(i);

                if (mind > mWeightBean.getExpect_weight_min().get(i)
                        && mWeightBean.getExpect_weight_min().get(i) > 0) {
                    mind = mWeightBean.getExpect_weight_min().get(i);
                }

            }
        }
        // If every value was missing, mind is still 10000 and maxd 0, so both end at 0 and the
        // axis starts at 0.
        if (mind > maxd)
            mind = maxd;
        LYLog.d(TAG, "maxd=>>" + maxd + "mind==>>" + mind);
        // The bottom is one kilogram below the lowest value, truncated to an integer and clamped
        // at 0. The step is at least 1, so mIntMax is always above mIntMin and the pixel scale
        // never divides by zero. Example: mind 50.3 and maxd 68.7 give min 49, step
        // (int)(19.7/10+1) = 2, max 69.
        mIntMin = (int) (mind - 1);
        mIntMin = mIntMin < 0 ? 0 : mIntMin;
        mIntStep = (int) (((maxd - mIntMin) / 10) + 1);
        mIntMax = mIntMin + mIntStep * 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mListMilliliter == null || mListMilliliter.size() == 0) {
            return;
        }

        // Plot area between the margins; every later x is left margin plus a fraction of this
        // width.
        mFltScreenWidth = getWidth() - mFltRightDistance - mFltLeftDistance;
        // 可用绘图高度【去掉上下边距】
        mFltScreenHeightNoSide = mFltscreenHeight - mFltBottomDistance
                - mFltTopDistance;
        drawStraightLine(canvas);
        drawBrokenLine(canvas);
        // The marker is only drawn on the big chart when it covers 365 days, whose width maps one
        // day to width/364 pixels.
        if(mWeightBean != null
                && mIntBigChartTimeType == 365 && isBigChart){
            drawMenstruationTime(canvas,mWeightBean.getLast_menstruation(),mWeightBean.getTo_date());
        }

    }

    /**
     * 画曲线底部的月经标志图片
     *
     */
    private void drawMenstruationTime(Canvas canvas,String last_menstruation,String to_date) {
        int dayGap = 0;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(getResources().getDimension(R.dimen.dimen_10) * 1);
        Calendar calendar = Calendar.getInstance();
        Date menstruationDate = null;
        Date toDate = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            menstruationDate = simpleDateFormat.parse(last_menstruation);
            calendar.setTime(menstruationDate);
            long menstruationTime = calendar.getTime().getTime();

            toDate = simpleDateFormat.parse(to_date);
            calendar.setTime(toDate);
            long toDateTime = calendar.getTime().getTime();
            // Whole days between the two dates, truncated by integer division; 1000*3600*24 =
            // 86,400,000 still fits in an int. If the first date fails to parse, menstruationDate
            // stays null and nothing is drawn.
            dayGap = (int)((toDateTime - menstruationTime) / (1000*3600*24));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dayGap <= 365&&menstruationDate!=null) {
            // Pixels per day across the plot width, which spans 364 days. Example: 728 px wide
            // gives 2 px per day.
            float distance = mFltScreenWidth / 364;
            SimpleDateFormat df=new SimpleDateFormat("MM.dd");
            // The background image is decoded and scaled to 53 by 38 dp on every draw.
            Bitmap mDrawable = BitmapFactory.decodeResource(
                    mContext.getResources(),
                    R.drawable.chart_menstruation_background);
            Bitmap newBit = ThumbnailUtils.extractThumbnail(mDrawable,
                    CommonUtils.dip2px(mContext, 53),
                    CommonUtils.dip2px(mContext, 38));

            // Counts dayGap days back from the right edge, which stands for to_date. Example:
            // width 728 and dayGap 100 give left + 728 - 200 = left + 528.
            float tempx = mFltLeftDistance + mFltScreenWidth
                    - distance * dayGap;
            // The image's bottom sits on the plot's bottom line and it is centered on tempx; the
            // two text lines below are centered on the same x and stacked inside the image.
            float tempy =   mFltscreenHeight - mFltBottomDistance - newBit.getHeight();
            canvas.drawBitmap(newBit,tempx- newBit.getWidth()/2,tempy, paint);


            Rect bounds1 = new Rect();
            String line1 = mContext.getString(R.string.ly_last_menstruation);
            paint.getTextBounds(line1,0,line1.length(),bounds1);
            canvas.drawText(line1, tempx -  bounds1.width()/2,
                    tempy+  bounds1.height()+ CommonUtils.dip2px(mContext, 3), paint);

            Rect bounds2 = new Rect();
            String line2 = df.format(menstruationDate);
            paint.getTextBounds(line2,0,line2.length(),bounds2);
            canvas.drawText(line2, tempx -  bounds2.width()/2,
                    tempy+  bounds2.height()*2+ CommonUtils.dip2px(mContext, 9), paint);
        }
    }

    /**
     * 绘制直线
     *
     * @param canvas
     */
    public void drawStraightLine(Canvas canvas) {
        // Number of vertical and horizontal grid lines. The small chart has 8 and 11 (7 date gaps,
        // 10 weight steps); the big chart has 5 and 8.
        int v_line = 8;
        int h_line = 11;
        if(isBigChart){
            v_line = 5;
            h_line = 8;
        }

        String strDate = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date lDate = null;
        try {
             strDate = mWeightBean.getTo_date();
             if (strDate != null) {
                 lDate = sdf.parse(strDate);
             }
        } catch (ParseException e) {
            e.printStackTrace();
        }
         mCalendar = Calendar.getInstance();
         // The date labels count back from to_date; without a readable to_date they count back
         // from today.
         if (lDate != null) {
             mCalendar.setTime(lDate);
         }
        if(isBigChart) {
            // 画出纵轴直线
            for (int i = 0; i < v_line; i++) {
                canvas.drawLine(mFltScreenWidth / (v_line - 1) * i
                                + mFltLeftDistance, mFltTopDistance, mFltScreenWidth
                                / (v_line - 1) * i + mFltLeftDistance, mFltscreenHeight
                                - mFltBottomDistance
                        , mPaintGreyColor);
                if (i > 0) {
                    int subDate = 0;
                    // Four steps back from to_date: 4×8 = 32, 4×23 = 92 and 4×91 = 364 days, so
                    // each range spans its day count minus one. Any other range leaves subDate 0,
                    // so every label shows the same date.
                    switch (mIntBigChartTimeType) {
                        case 33:
                            subDate = -8;
                            break;
                        case 93:
                            subDate = -23;
                            break;
                        case 365:
                            subDate = -91;
                            break;
                    }
                     mCalendar.add(Calendar.DATE, subDate);
                }
                String leftScaleText = sdf1.format(mCalendar.getTime());
                float offW = mPaintBlackColor.measureText(leftScaleText);
                float dateX;
                // Labels are placed right to left: i = 0 is to_date at the right edge, drawn
                // ending there; the last label starts at the left edge; the ones between are
                // centered on their lines.
                if (i == 0) {
                    dateX = mFltLeftDistance + mFltScreenWidth / (v_line - 1)
                            * (v_line - 1 - i) - offW;
                } else if (i == v_line - 1) {
                    dateX = mFltLeftDistance + mFltScreenWidth / (v_line - 1)
                            * (v_line - 1 - i);
                } else {
                    dateX = mFltLeftDistance + mFltScreenWidth / (v_line - 1)
                            * (v_line - 1 - i) - offW / 2;
                }

                canvas.drawText(leftScaleText, dateX,
                        mFltscreenHeight - mFltBottomDistance / 3, mPaintBlackColor);

            }
            // 画出横轴直线
            for (int i = 0; i < h_line; i++) {
                // Line i = 0 is the bottom of the plot (height minus bottom margin) and i =
                // h_line-1 is the top margin; i counts upward.
                float fHeight = mFltscreenHeight - mFltScreenHeightNoSide
                        / (h_line - 1) * i - mFltBottomDistance;
                // The top and bottom lines are solid and the inner lines dashed.
                if (i == 0 || i == h_line - 1) {
                    canvas.drawLine(mFltLeftDistance,
                            mFltscreenHeight - mFltScreenHeightNoSide / (h_line - 1)
                                    * i - mFltBottomDistance, mFltLeftDistance
                                    + mFltScreenWidth, fHeight, mPaintGreyColor);
                } else {
                    // The dash effect is removed again after drawing, because the same paint draws
                    // the vertical and solid lines. The STROKE style stays set on it.
                    mPaintGreyColor.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.moveTo(mFltLeftDistance,
                            mFltscreenHeight - mFltScreenHeightNoSide / (h_line - 1)
                                    * i - mFltBottomDistance);
                    path.lineTo(mFltLeftDistance + mFltScreenWidth, fHeight);

                    PathEffect effects = new DashPathEffect(new float[]{5, 5, 5,
                            5}, 1);
                    mPaintGreyColor.setPathEffect(effects);
                    canvas.drawPath(path, mPaintGreyColor);
                    mPaintGreyColor.setPathEffect(null);
                }
                // 画出纵坐标刻度数字
                String leftScaleText = String.valueOf(mIntMin + (mIntMax - mIntMin) * i / (h_line - 1));

                if (i == 0) {
                    canvas.drawText(leftScaleText, 0, fHeight - CommonUtils.dip2px(getContext(), 5),
                            mPaintBlackColor);
                }
                if (i == h_line - 1) {
                    canvas.drawText(leftScaleText, 0, CommonUtils.dip2px(getContext(), 10) + fHeight, mPaintBlackColor);
                }
            }
        } else {
            // 画出纵轴直线
            for (int i = 0; i < v_line; i++) {
                canvas.drawLine(
                        mFltScreenWidth / (v_line-1) * i
                                + mFltLeftDistance,
                        mFltTopDistance,
                        mFltScreenWidth / (v_line-1)
                                * i + mFltLeftDistance,  mFltscreenHeight
                                - mFltBottomDistance, mPaintGreyColor);
                if(i>0){
                    // 7 段刻度平分天数：33 与 28 天各推 4 天，7 天推 1 天，365 天推 52 天
                    mCalendar.add(Calendar.DATE, -mIntBigChartTimeType / 7);
                }

                String leftScaleText = sdf1.format(mCalendar.getTime());
                float offW = mPaintBlackColor.measureText(leftScaleText);
                // Dates are only written at columns 0, 2, 5 and 7, each centered on its line.
                if(i==0 || i==2 || i==5 || i==v_line-1){
                    canvas.drawText(leftScaleText, mFltLeftDistance
                            + mFltScreenWidth / (v_line-1)
                            * (v_line-1-i) - offW / 2,  mFltscreenHeight
                            - mFltBottomDistance / 3, mPaintBlackColor);

                }

            }
            // 画出横轴直线
            for (int i = 0; i < h_line; i++) {
                float fHeight = mFltscreenHeight - mFltScreenHeightNoSide / (h_line-1) * i
                        - mFltBottomDistance;
                canvas.drawLine(mFltLeftDistance, mFltscreenHeight - mFltScreenHeightNoSide
                                / (h_line-1) * i - mFltBottomDistance, mFltLeftDistance + mFltScreenWidth,
                        fHeight, mPaintGreyColor);
                // 画出纵坐标刻度数字
                String leftScaleText = String.valueOf(mIntMin + mIntStep * i);

                if (i == 0) {
                    canvas.drawText(leftScaleText, 0, fHeight - CommonUtils.dip2px(getContext(), 1),
                            mPaintBlackColor);
                }
                if (i == h_line -1) {
                    canvas.drawText(leftScaleText, 0, CommonUtils.dip2px(getContext(), 5) + fHeight, mPaintBlackColor);
                }
            }
        }
    }

    public void drawBrokenLine(Canvas canvas) {

        float tempX = 0;
        float tempY = 0;
        int cureentI = 0;

        // Distance between days, with the expected-min list length as the day count; a single day
        // uses the whole width.
        float space = mFltScreenWidth;
        float start_y = 0;

        if (mWeightBean.getExpect_weight_min().size() > 1) {
            space = mFltScreenWidth/(mWeightBean.getExpect_weight_min().size() - 1);
        }


        float area_x = 0;
        float area_y = 0;
        Path path = new Path();
        boolean is_first = true;

        // The band outline goes forward along the valid expected maxima, then backward along the
        // valid expected minima, so the path forms one closed loop. Values outside 0 to 500 are
        // skipped, and their neighbours are joined straight.
        for (int i = 0; i < mWeightBean.getExpect_weight_max().size(); i++) {

            if (mWeightBean.getExpect_weight_max().get(i) > 0 &&
                    mWeightBean.getExpect_weight_max().get(i) < 500) {

                area_x = mFltLeftDistance + i * space;
                // Weight to y: the height minus the pixels above mIntMin minus the bottom margin.
                // Example: height 200, bottom margin 40, plot height 150, scale 49 to 69 gives 7.5
                // px per kg, so 59 kg sits at y = 85.
                area_y = (float) (mFltscreenHeight - (mWeightBean
                        .getExpect_weight_max().get(i) - mIntMin)
                        * (mFltScreenHeightNoSide / (mIntMax - mIntMin)) - mFltBottomDistance);

                if (is_first) {
                    path.moveTo(area_x, area_y);
                    start_y = area_y;
                    is_first = false;
                } else {
                    path.lineTo(area_x, area_y);
                }
            }

        }

        for (int i = mWeightBean.getExpect_weight_min().size() - 1; i >= 0; i--) {
            if (mWeightBean.getExpect_weight_min().get(i) > 0 &&
                    mWeightBean.getExpect_weight_min().get(i) < 500) {

                area_x = mFltLeftDistance + i * space;
                area_y = (float) (mFltscreenHeight - (mWeightBean
                        .getExpect_weight_min().get(i) - mIntMin)
                        * (mFltScreenHeightNoSide / (mIntMax - mIntMin)) - mFltBottomDistance);


                if (is_first) {
                    path.moveTo(area_x, area_y);
                    is_first = false;
                } else {
                    path.lineTo(area_x, area_y);
                }
            }

        }

        // area_x is now the x of the last point placed, the leftmost valid minimum. This returns
        // to the first maximum's height before closing the shape.
        path.lineTo(area_x, start_y);

        path.close();

        canvas.drawPath(path, mPaintAlphaWhiteColor);

        // Finds the first day whose weight plots above the bottom line, i.e. above mIntMin;
        // missing weights of 0 fall below it. tempX/tempY keep that point, without the left
        // margin, as the line's start.
        if (mListMilliliter.size() > 0) {
            for (int i = 0; i < mListMilliliter.size(); i++) {
                tempX = (float) space * i;
                tempY = (float) (mFltscreenHeight - (mListMilliliter.get(i) - mIntMin)
                        * (mFltScreenHeightNoSide / (mIntMax - mIntMin)) - mFltBottomDistance);
                if (!(mFltScreenHeightNoSide + mFltTopDistance <= tempY)) {

                    cureentI = i;
                    break;
                }
            }
        }


        float x2 = 0;
        float y2 = 0;

        // Joins each later point that plots above the bottom line to the last one drawn, so days
        // with missing weights are bridged by one straight segment.
        for (int i = cureentI; i < mListMilliliter.size() - 1; i++) {
            if (i < mListMilliliter.size() - 1) {

                x2 =  space * (i + 1);


                y2 = (float) (mFltscreenHeight - (mListMilliliter.get(i + 1) - mIntMin)
                        *(mFltScreenHeightNoSide / (mIntMax - mIntMin)) - mFltBottomDistance);

                if (!(mFltScreenHeightNoSide + mFltTopDistance <= y2)) {

                    canvas.drawLine(mFltLeftDistance + tempX, tempY, mFltLeftDistance + x2, y2, mPaintOrangeLine);

                    tempX = x2;
                    tempY = y2;

                }

            }
        }


        // 33天测量显示点
        if (mIntBigChartTimeType == 33 && isBigChart) {

            x2 = 0;
            y2 = 0;
            // Starting one index early makes i+1 begin at cureentI, so the first drawn point also
            // gets a dot; with cureentI 0 the loop starts at -1 and i+1 is 0.
            for (int i = cureentI - 1; i < mListMilliliter.size() - 1; i++) {
                if (i < mListMilliliter.size() - 1) {

                    x2 = space * (i + 1);


                    y2 = (float) (mFltscreenHeight - (mListMilliliter.get(i + 1) - mIntMin)
                            * (mFltScreenHeightNoSide / (mIntMax - mIntMin)) - mFltBottomDistance);

                    if (!(mFltScreenHeightNoSide + mFltTopDistance <= y2)) {
                        tempX = x2;
                        tempY = y2;
                        canvas.drawCircle(mFltLeftDistance + tempX, tempY, CommonUtils.dip2px(mContext, 4),
                                mPaintOrangeLine);
                        // A white disc inside the 4 dp disc leaves a ring; the paint's color is
                        // then set to the pink resource before the next dot.
                        mPaintOrangeLine.setColor(Color.WHITE);
                        canvas.drawCircle(mFltLeftDistance + tempX, tempY, CommonUtils.dip2px(mContext, 3),
                                mPaintOrangeLine);
                        mPaintOrangeLine.setColor(getResources().getColor(R.color.pink));
                    }

                }
            }
        }

    }
}
