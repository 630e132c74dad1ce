/*
 * Draws a blood sugar trend chart for one series of a bean. The constructor stores the bean and
 * layout settings, then init() picks one of four value series and derives an integer y scale.
 * onDraw() paints the grid and date labels, then the target band and polyline, and on the big
 * 365-day chart a badge at the last menstruation date. The x axis runs backward in time from the
 * bean's to_date at the right edge, and a value v sits at height - plotHeight / (mIntMax -
 * mIntMin) * (v - mIntMin) - bottom margin, so mIntMin lies on the bottom grid line and mIntMax on
 * the top one. Plot width and height are recomputed in each onDraw before any drawing step reads
 * them, and a second constructor joins per-day beans into one series for the small chart.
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
import com.norsaza.luckmomdoctor.bean.BloodSugarBean;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordBloodSugarView extends View {

    /**
     * Total view height given to the constructor; it is also applied as the layout height and used
     * for every y coordinate, rather than being measured.
     */
    private float mFltscreenHeight;

    /**
     * Plot width, which is the view width minus the left and right margins; onDraw sets it before
     * the grid, line and badge steps read it.
     */
    private float mFltScreenWidth;

    /**
     * Plot height, which is the view height minus the top and bottom margins; onDraw also sets it.
     */
    private float mFltScreenHeightNoSide;

    private BloodSugarBean mSugarBean;

    /**
     * The one series chosen by intFlagType; it stays null for a null bean, and then onDraw draws
     * nothing.
     */
    private List<Double> mListMilliliter;

    /**
     * Values 1 to 4 pick bs_values1 to bs_values4 in init(); drawBrokenLine draws the before-meal
     * band only for 1 and the after-meal band for every other value.
     */
    private int intFlagType;

    private float mFltTextSize;

    private Paint mPaintBlackColor;

    private Paint mPaintGreyColor;

    private Paint mPaintOrangeLine;

    /**
     * Number of gaps between samples, one less than the size of bs_values1; e.g. 8 samples on a
     * 700 px plot give 700 / 7 = 100 px per gap.
     */
    private int numberCount = 1;

    private Paint mPaintAlphaWhiteColor;

    private Context mContext;

    /**
     * Margins around the plot in pixels, converted from dp in the constructor; the left and right
     * ones differ between the big and small chart.
     */
    private float mFltTopDistance;
    private float mFltBottomDistance;
    private float mFltLeftDistance;
    private float mFltRightDistance;

    //血糖标准
    private static final float BLOODSUGER_STANDARD_MAX_BE = 5.3f;
    private static final float BLOODSUGER_STANDARD_MIN_BE = 3.3f;
    /**
     * After-meal band bounds, used for every flag type except 1.
     */
    private static final float BLOODSUGER_STANDARD_MAX_AF = 6.7f;
    private static final float BLOODSUGER_STANDARD_MIN_AF = 4.4f;

    private int mIntMax; // 最大刻度
    private int mIntMin;  // 最小刻度
    private int mIntStep; // 间距

    private int mIntBigChartTimeType; // 大图时间范围（天）：33、93、365
    /**
     * Date cursor rebuilt from to_date in each drawStraightLine call, then stepped backward one
     * gap per vertical line while labelling.
     */
    private Calendar mCalendar;
    private boolean isBigChart;

    /**
     * Converts margins to pixels and counts gaps before init() runs; isBigChart is assigned first
     * because init() reads it to choose the text size.
     */
    public RecordBloodSugarView(Context context, BloodSugarBean sugarBean, int mHeight, int flagType, int timeType, boolean isBigChart) {
        super(context);
        this.mContext = context;
        this.mFltscreenHeight = mHeight;
        this.mSugarBean = sugarBean;
        this.intFlagType = flagType; //1:餐前 2：餐后
        mFltTopDistance = CommonUtils.dip2px(getContext(), 5);
        mFltBottomDistance = CommonUtils.dip2px(getContext(), 20);
        if (isBigChart) {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 25);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 10);
        } else {
            mFltLeftDistance = CommonUtils.dip2px(getContext(), 22);
            mFltRightDistance = CommonUtils.dip2px(getContext(), 22);
        }
        // With no bean or no first series, numberCount keeps its default of 1.
        if (sugarBean != null && sugarBean.getbs_values1() != null) {
            numberCount = sugarBean.getbs_values1().size() - 1;
        }
        mIntBigChartTimeType = timeType;
        this.isBigChart = isBigChart;
        init();
    }

    /**
     * 档案指标图（ui 版）的调用：按天的列表（由旧到新），天数在餐段之前；全孕期按 365 天，画小图。
     */
    public RecordBloodSugarView(Context context, List<BloodSugarBean> list, int mHeight, int number, int flagType, boolean isHolePergan) {
        // An empty list joins to null, so init() leaves the series unset and onDraw draws nothing.
        this(context, join(list), mHeight, flagType, isHolePergan ? 365 : number, false);
    }

    /** 按天的 bean 连成一条曲线，截止日期取最后一天 */
    private static BloodSugarBean join(List<BloodSugarBean> list) {
        if (list.isEmpty()) return null;
        BloodSugarBean lBean = new BloodSugarBean();
        lBean.setBs_values1(new ArrayList<Double>());
        lBean.setBs_values2(new ArrayList<Double>());
        lBean.setBs_values3(new ArrayList<Double>());
        lBean.setBs_values4(new ArrayList<Double>());
        // Each day's values are appended in list order, so every day must carry all four lists,
        // and the joined index follows the day order.
        for (BloodSugarBean lDay : list) {
            lBean.getbs_values1().addAll(lDay.getbs_values1());
            lBean.getbs_values2().addAll(lDay.getbs_values2());
            lBean.getbs_values3().addAll(lDay.getbs_values3());
            lBean.getbs_values4().addAll(lDay.getbs_values4());
            // Overwritten on each pass, so the last day's to_date becomes the right edge of the
            // date axis.
            lBean.setTo_date(lDay.getTo_date());
        }
        return lBean;
    }

    private void init() {
        if (this.mSugarBean != null) {
            this.mListMilliliter = new ArrayList<>();
            // The loop runs over the length of bs_values1, so the selected series needs at least
            // that many entries.
            for (int i1 = 0; i1 < this.mSugarBean.getbs_values1().size(); i1++) {
                if (this.intFlagType == 1) {
                    this.mListMilliliter.add(this.mSugarBean.getbs_values1().get(i1));
                } else if (this.intFlagType == 2) {
                    this.mListMilliliter.add(this.mSugarBean.getbs_values2().get(i1));
                } else if (this.intFlagType == 3) {
                    this.mListMilliliter.add(this.mSugarBean.getbs_values3().get(i1));
                } else if (this.intFlagType == 4) {
                    this.mListMilliliter.add(this.mSugarBean.getbs_values4().get(i1));
                }
            }
            if (isBigChart) {
                this.mFltTextSize = getResources().getDimension(R.dimen.font_small_size);
            } else {
                this.mFltTextSize = getResources().getDimension(R.dimen.dimen_10);
            }
            this.mPaintBlackColor = new Paint();
            this.mPaintBlackColor.setColor(getResources().getColor(R.color.gray));
            this.mPaintBlackColor.setTextSize(this.mFltTextSize * 1);

            this.mPaintGreyColor = new Paint();
            this.mPaintGreyColor.setStrokeWidth(this.mFltTextSize * 0.1f);
            this.mPaintGreyColor.setARGB(255, 222, 223, 224);

            this.mPaintOrangeLine = new Paint();
            this.mPaintOrangeLine.setStrokeWidth(this.mFltTextSize * 0.1f);
            this.mPaintOrangeLine.setColor(getResources().getColor(R.color.chart_pink));
            this.mPaintOrangeLine.setAntiAlias(true);

            this.mPaintAlphaWhiteColor = new Paint();
            this.mPaintAlphaWhiteColor.setStrokeWidth(this.mFltTextSize * 0.2f);
            this.mPaintAlphaWhiteColor.setColor(Color.parseColor("#f9e3e6"));
            this.mPaintAlphaWhiteColor.setAntiAlias(true);

            // Fixes the layout height to the constructor value, which matches the height used for
            // drawing.
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.mFltscreenHeight));

            // 最大值与最小值差分成10段,增加1段高于最大值的段距
            double maxd = 6;
            // The range starts at 3..6, so the scale never shrinks below it; only positive
            // readings can widen it, so zeros do not pull the minimum down.
            double mind = 3;
            for (int i = 0; i < this.mSugarBean.getbs_values1().size(); i++) {
                // 找最大值
                if (maxd < this.mListMilliliter.get(i) && this.mListMilliliter.get(i) > 0) {
                    maxd = this.mListMilliliter.get(i);
                }
                // 找最小值
                if (mind > this.mListMilliliter.get(i) && this.mListMilliliter.get(i) > 0) {
                    mind = this.mListMilliliter.get(i);
                }
            }
            // mind is in (0, 3], so mIntMin is 0, 1 or 2 and lies below every positive reading;
            // e.g. readings 4.5 and 8.2 keep mind at 3 and give mIntMin 2.
            mIntMin =  (int) (mind - 1);
            // Integer truncation plus one makes ten steps exceed maxd - mIntMin; e.g. (int)(6.2 /
            // 10 + 1) = 1 gives mIntMax 12, and maxd 15 gives (int)(2.3) = 2 and mIntMax 22, so
            // the range is always at least 10 and the y mapping never divides by zero.
            mIntStep =  (int) ((maxd - mIntMin) / 10 + 1);
            mIntMax = mIntMin + mIntStep * 10;

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without data; the two sizes below must be set first because every
        // drawing step reads them.
        if (this.mListMilliliter != null && this.mListMilliliter.size() != 0) {
            mFltScreenWidth = getWidth() - mFltRightDistance - mFltLeftDistance;
            mFltScreenHeightNoSide = mFltscreenHeight - mFltBottomDistance - mFltTopDistance;
            //画直线
            this.drawStraightLine(canvas);
            //画折线
            this.drawBrokenLine(canvas);
            //画经期
            if (mSugarBean != null && mIntBigChartTimeType == 365 && isBigChart) {
                // The badge is drawn last so it sits over the grid and line; it appears only on
                // the big 365-day chart.
                this.drawMenstruationTime(canvas, mSugarBean.getLast_menstruation(), mSugarBean.getTo_date());
            }
        }

    }

    /**
     * Places a badge at the last menstruation date on the year axis; the day count between the two
     * yyyy-MM-dd dates sets how far left of the right edge it goes.
     */
    private void drawMenstruationTime(Canvas canvas, String last_menstruation, String to_date) {

        Paint paint_white = new Paint();
        paint_white.setColor(getResources().getColor(R.color.white));
        paint_white.setTextSize(getResources().getDimension(R.dimen.dimen_10) * 1);

        int dayCount = 0;
        Calendar c = Calendar.getInstance();
        Date date1 = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date1 = format.parse(last_menstruation);
            c.setTime(date1);
            long time1 = c.getTime().getTime(); //末次经期
            Date date2 = format.parse(to_date);
            c.setTime(date2);
            long time2 = c.getTime().getTime(); //截止日期
            // Whole days, truncated; e.g. 8,640,000,000 ms / 86,400,000 = 100. If only to_date
            // fails to parse, date1 is still set and dayCount stays 0, so the badge lands at the
            // right edge.
            dayCount = (int) ((time2 - time1) / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Dates more than 365 days apart, or an unparsable last_menstruation, leave the badge out.
        if (dayCount <= 365) {
            if (date1 != null) {
                // Pixels per day over the 364 days that the date axis spans.
                float distance = mFltScreenWidth / 364;
                SimpleDateFormat showFormat = new SimpleDateFormat("MM.dd");
                //经期
                Bitmap mDrawable = BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.chart_menstruation_background);
                // Scales and centre-crops the background to 53 x 38 dp.
                Bitmap newBit = ThumbnailUtils.extractThumbnail(mDrawable, CommonUtils.dip2px(mContext, 53), CommonUtils.dip2px(mContext, 38));
                // Example: a 728 px plot gives 2 px per day, so 100 days puts the badge centre 200
                // px left of the right edge.
                float tempx = mFltLeftDistance + mFltScreenWidth - distance * dayCount;
                // The badge's bottom rests on the bottom grid line.
                float tempy = mFltscreenHeight - mFltBottomDistance - newBit.getHeight();
                canvas.drawBitmap(newBit, tempx - newBit.getWidth() / 2, tempy, paint_white);
                Rect bounds = new Rect();
                String s = mContext.getString(R.string.ly_last_menstruation);
                paint_white.getTextBounds(s, 0, s.length(), bounds);
                // Both texts are centred on the badge's x. The label baseline is one text height
                // plus 3 dp below the badge top, and the date's is two text heights plus 9 dp.
                canvas.drawText(s, tempx - bounds.width() / 2, tempy + bounds.height() + CommonUtils.dip2px(mContext, 3), paint_white);
                Rect bounds1 = new Rect();
                String date = showFormat.format(date1);
                paint_white.getTextBounds(date, 0, date.length(), bounds1);
                canvas.drawText(date, tempx - bounds1.width() / 2, tempy + bounds1.height() * 2 + CommonUtils.dip2px(mContext, 9), paint_white);
            }
        }
    }

    /**
     * 画背景
     */

    public void drawStraightLine(Canvas canvas) {
        // 纵向线个数
        int mBigChartLineNum = 8;
        // 横向线条个数
        int mBigChartLineSum = 11;
        // The big chart uses 5 vertical and 8 horizontal lines, the small one 8 and 11; with 11
        // lines each small-chart grid line falls on one mIntStep.
        if (isBigChart) {
            mBigChartLineNum = 5;
            mBigChartLineSum = 8;
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM.dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        // An absent or unparsable to_date leaves the calendar at the current time, so the labels
        // count back from today.
        try {
            if (mSugarBean.getTo_date() != null) {
                date = sdf.parse(mSugarBean.getTo_date());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mCalendar = Calendar.getInstance();
        if (date != null) {
            mCalendar.setTime(date);
        }

        if (isBigChart) {
            /**
             * 纵向线条
             */
            for (int i = 0; i < mBigChartLineNum; i++) {
                // Lines are drawn left to right, but label i goes at position (count - 1 - i), so
                // i = 0 is to_date at the right edge and each later label is earlier in time.
                canvas.drawLine((this.mFltScreenWidth)
                        / (mBigChartLineNum - 1)
                        * i + this.mFltLeftDistance, this.mFltTopDistance,
                        (this.mFltScreenWidth)
                                / (mBigChartLineNum - 1)
                                * i + this.mFltLeftDistance, this.mFltscreenHeight
                                - this.mFltBottomDistance, this.mPaintGreyColor);

                // Four gaps span the range: 4 × 8 = 32 days for 33, 4 × 23 = 92 for 93 and 4 × 91
                // = 364 for 365; any other type leaves every label on the same date.
                if (i>0) {
                    int subDate = 0;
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
                        default:
                            break;
                    }
                    mCalendar.add(Calendar.DATE, subDate);
                }

                String leftScaleText = sdf1.format(mCalendar.getTime());
                float offW = this.mPaintBlackColor.measureText(leftScaleText);
                // 写（MM.dd）
                if (i == 0) {
                    // The rightmost label is right-aligned and the leftmost starts at the left
                    // margin, while the middle ones are centred, so no label runs past the plot
                    // edges.
                    canvas.drawText(leftScaleText,
                            this.mFltLeftDistance + this.mFltScreenWidth
                                    / (mBigChartLineNum - 1)
                                    * (mBigChartLineNum - 1 - i) - offW,
                            this.mFltscreenHeight - this.mFltBottomDistance / 3, this.mPaintBlackColor);
                } else if (i == mBigChartLineNum - 1) {
                    canvas.drawText(leftScaleText,
                            this.mFltLeftDistance + this.mFltScreenWidth
                                    / (mBigChartLineNum - 1)
                                    * (mBigChartLineNum - 1 - i), this.mFltscreenHeight
                                    - this.mFltBottomDistance / 3, this.mPaintBlackColor);
                } else {
                    canvas.drawText(leftScaleText,
                            this.mFltLeftDistance + this.mFltScreenWidth
                                    / (mBigChartLineNum - 1)
                                    * (mBigChartLineNum - 1 - i) - offW / 2, this.mFltscreenHeight
                                    - this.mFltBottomDistance / 3, this.mPaintBlackColor);
                }
            }


            /**
             * 横向线条
             */
            for (int i = 0; i < mBigChartLineSum; i++) {
                // i = 0 is the bottom line (value mIntMin) and the last i is the top line at the
                // top margin (value mIntMax).
                float fHeight = this.mFltscreenHeight
                        - (this.mFltScreenHeightNoSide)
                        / (mBigChartLineSum -1) * i - this.mFltBottomDistance;
                if (i == 0 || i == mBigChartLineSum - 1) {
                    canvas.drawLine(this.mFltLeftDistance,this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mBigChartLineSum -1) * i - this.mFltBottomDistance,
                            this.mFltLeftDistance + this.mFltScreenWidth, fHeight,
                            this.mPaintGreyColor);
                } else {
                    // Inner lines are dashed; the path effect is cleared right after so the next
                    // draw's vertical lines come out solid, while the STROKE style stays set on
                    // the paint.
                    this.mPaintGreyColor.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.moveTo(this.mFltLeftDistance,this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mBigChartLineSum-1) * i - this.mFltBottomDistance);
                    path.lineTo(this.mFltLeftDistance + this.mFltScreenWidth, fHeight);
                    PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                    this.mPaintGreyColor.setPathEffect(effects);
                    canvas.drawPath(path, this.mPaintGreyColor);
                    this.mPaintGreyColor.setPathEffect(null);
                }

                //最小标度
                if (i == 0) {
                    // Scale labels sit in the left margin at x = 0, with the minimum just above
                    // the bottom line and the maximum just below the top one.
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i),
                            0, fHeight - CommonUtils.dip2px(getContext(), 5),
                            this.mPaintBlackColor);
                }
                //最大标度
                if (i == mBigChartLineSum - 1) {
                    canvas.drawText(String.valueOf(mIntMax),
                            0, fHeight + CommonUtils.dip2px(getContext(), 10),
                            this.mPaintBlackColor);
                }
            }
        } else {

            /**
             * 纵向线条
             */
            for (int i = 0; i < mBigChartLineNum; i++) {
                canvas.drawLine((this.mFltScreenWidth)
                                / (mBigChartLineNum - 1)
                                * i + this.mFltLeftDistance, this.mFltTopDistance,
                        (this.mFltScreenWidth)
                                / (mBigChartLineNum - 1)
                                * i + this.mFltLeftDistance, this.mFltscreenHeight
                                - this.mFltBottomDistance, this.mPaintGreyColor);
                if (i > 0) {
                    // Seven gaps share the days: 4 days each for 33 and 28, 1 for 7, 52 for 365.
                    mCalendar.add(Calendar.DATE, -mIntBigChartTimeType / 7);
                }
                String leftScaleText = sdf1.format(mCalendar.getTime());
                float offW = this.mPaintBlackColor.measureText(leftScaleText);
                // Only positions 0, 2, 5 and 7 get a date, each centred on its line.
                if (i == 0 || i == 2 || i == 5 || i == mBigChartLineNum -1) {
                    canvas.drawText(leftScaleText,
                            this.mFltLeftDistance + this.mFltScreenWidth
                                    / (mBigChartLineNum -1)
                                    * (mBigChartLineNum -1 - i) - offW / 2, this.mFltscreenHeight - this.mFltBottomDistance / 3,
                            this.mPaintBlackColor);
                }
            }


            /**
             * 横向线条
             */
            for (int i = 0; i < mBigChartLineSum; i++) {
                float fHeight = this.mFltscreenHeight
                        - (this.mFltScreenHeightNoSide)
                        / (mBigChartLineSum -1) * i - this.mFltBottomDistance;
                canvas.drawLine(this.mFltLeftDistance,this.mFltscreenHeight
                                - (this.mFltScreenHeightNoSide) / (mBigChartLineSum -1) * i - this.mFltBottomDistance,
                        this.mFltLeftDistance + this.mFltScreenWidth, fHeight,
                        this.mPaintGreyColor);

                //最小标度
                if (i == 0) {
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i),
                            0, fHeight - CommonUtils.dip2px(getContext(), 1),
                            this.mPaintBlackColor);
                }
                //最大标度
                if (i == mBigChartLineSum - 1) {
                    // Here i is 10, so this prints mIntMin + 10 * mIntStep, which equals mIntMax.
                    canvas.drawText(String.valueOf(mIntMin + mIntStep * i),
                            0, fHeight + CommonUtils.dip2px(getContext(), 5),
                            this.mPaintBlackColor);
                }
            }
        }
    }

    /**
     * 画数据线条
     *
     * @param canvas
     */
    public void drawBrokenLine(Canvas canvas) {
        // 数据点之间的横向间距
        float base = 0;

        // 用于圈点的横纵坐标
        float circlePointX = 0;
        float circlePointY = 0;
        float tempX = 0;
        float tempY = 0;
        // 从第几个数字坐标开始画
        int cureentI = 0;
        // Sample k sits at left margin + k * base, so the first sample is on the left edge and the
        // last on the right edge.
        base = (this.mFltScreenWidth)
                / numberCount;
        // 根据标准不同，填充矩形框的范围不同
        if (this.intFlagType == 1) { //餐前
            // Fills the band between the standard bounds with the same y mapping as the data; e.g.
            // a 175 px plot with scale 2..12 puts 5.3 at 17.5 * 3.3 = 57.75 px above the bottom
            // line.
            canvas.drawRect(this.mFltLeftDistance,
                    this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mIntMax - mIntMin) * (BLOODSUGER_STANDARD_MAX_BE - mIntMin)
                            - this.mFltBottomDistance, this.mFltLeftDistance + this.mFltScreenWidth,
                    this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mIntMax - mIntMin) * (BLOODSUGER_STANDARD_MIN_BE - mIntMin)
                            - this.mFltBottomDistance, this.mPaintAlphaWhiteColor);
        } else { //餐后
            canvas.drawRect(this.mFltLeftDistance,
                    this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mIntMax - mIntMin) * (BLOODSUGER_STANDARD_MAX_AF - mIntMin)
                            - this.mFltBottomDistance,
                    this.mFltLeftDistance + this.mFltScreenWidth,
                    this.mFltscreenHeight
                            - (this.mFltScreenHeightNoSide) / (mIntMax - mIntMin) * (BLOODSUGER_STANDARD_MIN_AF - mIntMin)
                            - this.mFltBottomDistance, this.mPaintAlphaWhiteColor);
        }

        if (this.mListMilliliter.size() > 0) {
            // Finds the first sample above the bottom line, meaning a value above mIntMin, so
            // leading zero or negative entries are skipped; tempX and tempY keep its position as
            // the start. If there is none, cureentI stays 0 and no segment is drawn.
            for (int i1 = 0; i1 < this.mListMilliliter.size(); i1++) {
                tempX = base * i1;
                tempY = (float) (this.mFltscreenHeight - this.mFltScreenHeightNoSide
                        / (mIntMax - mIntMin) * (this.mListMilliliter.get(i1) - mIntMin) - this.mFltBottomDistance);
                if (!((this.mFltScreenHeightNoSide + this.mFltTopDistance) <= tempY)) {
                    cureentI = i1;
                    break;
                }
            }
        }

        // Each later sample above the bottom line is joined to the last drawn point, so samples at
        // or below mIntMin are bridged over instead of breaking the line.
        for (int i = cureentI; i < this.mListMilliliter.size() - 1; i++) {
            if (i < this.mListMilliliter.size() - 1) {
                circlePointX = base
                        * (i + 1);
                circlePointY = (float) (this.mFltscreenHeight
                        - this.mFltScreenHeightNoSide
                        / (mIntMax - mIntMin)
                        * (this.mListMilliliter
                        .get(i + 1)
                        - mIntMin) - this.mFltBottomDistance);
                // 低于底线的点跳过
                if (!((this.mFltScreenHeightNoSide + this.mFltTopDistance) <= circlePointY)) {
                    canvas.drawLine(tempX + mFltLeftDistance,
                            tempY,
                            circlePointX + mFltLeftDistance,
                            circlePointY,
                            this.mPaintOrangeLine);
                    tempX = circlePointX;
                    tempY = circlePointY;
                }
            }
        }

        // Dots mark the samples only on the big 33-day chart.
        if (mIntBigChartTimeType == 33 && isBigChart) {
            // Starting at cureentI - 1 makes i + 1 begin at the first plotted sample; when
            // cureentI is 0, it begins at index 0.
            for (int i = cureentI - 1; i < this.mListMilliliter.size() - 1; i++) {
                if (i < this.mListMilliliter.size() - 1) {
                    circlePointX = base
                            * (i + 1);
                    circlePointY = (float) (this.mFltscreenHeight
                            - this.mFltScreenHeightNoSide
                            / (mIntMax - mIntMin)
                            * (this.mListMilliliter
                            .get(i + 1)
                            - mIntMin) - this.mFltBottomDistance);
                    if (!((this.mFltScreenHeightNoSide + this.mFltTopDistance) <= circlePointY)) {
                        // A 4 dp disc in the line colour under a 3 dp white disc leaves a 1 dp
                        // ring; the paint colour is switched to white and then to the pink
                        // resource between the two draws.
                        canvas.drawCircle(circlePointX + mFltLeftDistance, circlePointY, CommonUtils.dip2px(mContext, 4), mPaintOrangeLine);
                        mPaintOrangeLine.setColor(Color.WHITE);
                        canvas.drawCircle(circlePointX + mFltLeftDistance, circlePointY, CommonUtils.dip2px(mContext, 3), mPaintOrangeLine);
                        mPaintOrangeLine.setColor(getResources().getColor(R.color.pink));
                    }
                }
            }
        }
    }
}
