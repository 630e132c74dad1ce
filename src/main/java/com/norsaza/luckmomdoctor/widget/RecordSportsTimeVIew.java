/*
 * Plots each entry's summed exercise duration as an orange line with markers over a white grid,
 * labelled in minutes on the left and with dates along the bottom. The constructor keeps the list,
 * height and slot count, then runs init. init pulls the durations into a list of doubles, prepares
 * the paints and marker image, fixes the layout height and computes max and min. onDraw sets the
 * margins and draws the grid before the line, and that order is required because the grid pass
 * sets mscreenHeightnoSide, which the line pass divides by the value range. The first entry is
 * drawn at the right edge; non-positive durations are left out, and the line joins across them.
 */
package com.norsaza.luckmomdoctor.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.SportsCalorieBean;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordSportsTimeVIew extends View {

    private int side_distance;
    private Paint paint_orange_line, paint_black_color, paint_white_color, paint_white_big_color;
    /**
     * Durations as doubles in list order; null when the list was null or empty, in which case
     * onDraw skips all drawing.
     */
    private List<Double> milliliter;
    /**
     * Both bounds start at 10, so after init the range always spans at least 9 to 11; for example,
     * durations 30 and 45 give min 29 and max 46.
     */
    private double max = 10;
    private double min = 10;
    private float tb;
    private List<SportsCalorieBean> mList;
    private int mScreenWidth;
    private LMApplication mContext;
    private int fineLineColor = Color.WHITE;
    private Bitmap bitmap_point;
    private int mscreenHeight;
    /**
     * Height between the top and bottom margins, computed during the grid pass and reused when
     * plotting.
     */
    private int mscreenHeightnoSide;
    /**
     * Shared label cursor: it is set from entry 0 on each draw and then shifted back once per
     * remaining label.
     */
    private Calendar calendar;
    /**
     * Slot count across the width; 7 means each label reads its own entry's date, and any other
     * value steps dates from entry 0.
     */
    private int numberCount;
    //是否孕中
    private boolean isHolePergan;

    /**
     * init runs inside the constructor, so the list and height must be assigned first, as they are
     * above.
     */
    public RecordSportsTimeVIew(LMApplication context, List<SportsCalorieBean> list,
                                int height, int number, Boolean isHolePergan) {
        super(context);
        mscreenHeight = height;
        mList = list;
        mContext = context;
        numberCount = number;
        this.isHolePergan = isHolePergan;
        init();
    }

    public void init() {
        if (mList != null && mList.size() != 0) {
            milliliter = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                milliliter.add(Double.valueOf(mList.get(i).getDuration_time_sum()));
            }
            tb = getResources().getDimension(R.dimen.dimen10);

            paint_black_color = new Paint();
            paint_black_color.setColor(Color.BLACK);
            paint_black_color.setTextSize(tb * 1.2f);

            paint_white_color = new Paint();
            paint_white_color.setStrokeWidth(tb * 0.1f);
            paint_white_color.setColor(fineLineColor);

            paint_white_big_color = new Paint();
            paint_white_big_color.setStrokeWidth(tb * 0.2f);
            paint_white_big_color.setColor(fineLineColor);

            paint_orange_line = new Paint();
            paint_orange_line.setStrokeWidth(tb * 0.2f);
            paint_orange_line.setARGB(255, 235, 97, 0);
            paint_orange_line.setAntiAlias(true);

            bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.orange_circle);

            // The layout height is pinned to the given height; all y positions below come from
            // mscreenHeight.
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mscreenHeight));

            // Non-positive durations never change the bounds. Since min starts at 10 and is
            // lowered by 1 afterwards, any positive duration ends above min, while a zero lands
            // exactly on the bottom gridline and is treated as absent.
            for (int i = 0; i < mList.size(); i++) {
                if (max < milliliter.get(i) && milliliter.get(i) > 0) {
                    max = milliliter.get(i);
                }
                if (min > milliliter.get(i) && milliliter.get(i) > 0) {
                    min = milliliter.get(i);
                }
            }
            // Widening by one unit on each side keeps the extreme positive values strictly inside
            // the top and bottom gridlines.
            max = max + 1;
            min = min - 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (milliliter == null || milliliter.size() == 0) {

        } else {
            // Half of 50 dp converted to pixels; it is recomputed per draw because getWidth is
            // valid only after layout.
            side_distance = DisplayUtils.Dp2Px(mContext, 50) / 2;
            mScreenWidth = getWidth() - 2 * side_distance;
            drawStraightLine(canvas);
            drawBrokenLine(canvas);
        }
    }

    /**
     * Turns a yyyy-MM-dd string into its MM-dd part; unparseable input comes back as it was.
     */
    public static String toMMDD(String time) {
        DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat d2 = new SimpleDateFormat("MM-dd");
        try {
            time = d2.format(d1.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public void drawStraightLine(Canvas canvas) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
        DecimalFormat df = new DecimalFormat("#.00");
        // Value gap between gridlines; for a range of 29 to 46, dd is about 2.83.
        double dd = (max - min) / (6.0);
        mscreenHeightnoSide = mscreenHeight - 2 * side_distance;

        //竖线
        for (int i = 0; i < 7; i++) {
            // Integer sixths of the width, rounded down, so the rightmost thick line may fall
            // slightly left of the right margin.
            canvas.drawLine(mScreenWidth / 6 * i + side_distance, side_distance,
                    mScreenWidth / 6 * i + side_distance, mscreenHeight - side_distance, paint_white_big_color);
            if (i < 6) {
                canvas.drawLine(((mScreenWidth / 6 * i + mScreenWidth / 6 * (i + 1)) / 2 + side_distance), side_distance,
                        ((mScreenWidth / 6 * i + mScreenWidth / 6 * (i + 1)) / 2 + side_distance), mscreenHeight - side_distance, paint_white_color);
            }

            //x坐标显示日期
            if (milliliter.size() > i) {
                if (numberCount == 7) {
                    // Labels are placed from the right edge leftward, matching the mirrored x of
                    // the plotted points.
                    canvas.drawText(toMMDD(mList.get(i).getSports_date()), mScreenWidth - mScreenWidth / 6 * i + side_distance / 4, mscreenHeight, paint_black_color);
                } else {
                    // Only the first entry's date is parsed. Each following label moves back by 49
                    // days when isHolePergan is true and by 4 days otherwise.
                    if (i == 0) {

                        String str = mList.get(i).getSports_date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        calendar = Calendar.getInstance();
                        try {
                            date = sdf.parse(str);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The cursor has to be set here, because the later branches only add to
                        // it.
                        calendar.setTime(date);

                        canvas.drawText(sdf1.format(calendar.getTime()), mScreenWidth - mScreenWidth / 6 * i + side_distance / 4, mscreenHeight, paint_black_color);

                    } else {

                        if (isHolePergan) {
                            this.calendar.add(Calendar.DATE, -49);
                        } else {
                            this.calendar.add(Calendar.DATE, -4);
                        }

                        canvas.drawText(sdf1.format(calendar.getTime()), mScreenWidth - mScreenWidth / 6 * i + side_distance / 4, mscreenHeight, paint_black_color);
                    }
                }
            }
        }

        //横线
        for (int i = 0; i < 7; i++) {
            // Row i = 0 is the bottom gridline and row 6 the top one; each row runs across the
            // whole view.
            canvas.drawLine(0, mscreenHeight - mscreenHeightnoSide / 6 * i - side_distance,
                    getWidth(), mscreenHeight - mscreenHeightnoSide / 6 * i - side_distance, paint_white_big_color);
            if (i == 6) {
                // The top label alone adds the unit; DecimalFormat "#.00" keeps two decimals but
                // prints 0.75 as ".75".
                canvas.drawText(df.format(min + i * dd) + "(min)", 0
                        , mscreenHeight - mscreenHeightnoSide / 6 * i - side_distance, paint_black_color);
            } else {
                canvas.drawText(df.format(min + i * dd) + "" + "", 0
                        , mscreenHeight - mscreenHeightnoSide / 6 * i - side_distance, paint_black_color);
            }

            if (i < 6) {

                // The midpoint of adjacent rows, computed with ints, so any half pixel is dropped.
                float tempf = (mscreenHeight - mscreenHeightnoSide / 6 * i - side_distance + (mscreenHeight - mscreenHeightnoSide / 6 * (i + 1) - side_distance)) / 2;
                canvas.drawLine(0, tempf, getWidth(),
                        tempf, paint_white_color);
            }
        }
    }

    public void drawBrokenLine(Canvas canvas) {
        float temp_x = 0, temp_y = 0;
        int cureentI = 0;
        // The pixel gap between consecutive entries, truncated by the int division; with 7 slots
        // it equals the grid column width.
        float base = (float) (mScreenWidth / (numberCount - 1));
        if (milliliter.size() > 0) {
            // Scans for the first entry plotted above the baseline. For example, with height 600,
            // margin 50, min 29 and max 46, a duration of 40 maps to 600 - (500/17)*11 - 50, about
            // 226.
            for (int i = 0; i < milliliter.size(); i++) {
                temp_x = base * i;
                temp_y = (float) (mscreenHeight - (mscreenHeightnoSide / (max - min)) * (milliliter.get(i) - min) - side_distance);
                if (mscreenHeight - side_distance <= temp_y) {

                } else {
                    cureentI = i;
                    break;
                }
            }
        }
        // When every entry is at or below the baseline, temp_y is left at or below it, and the
        // method returns without drawing.
        if (mscreenHeight - side_distance <= temp_y) {
            return;
        }
        // The loop is capped at numberCount entries, even when the list is longer.
        for (int i = 0; i < (milliliter.size() > numberCount ? numberCount : milliliter.size()); i++) {
            if (cureentI <= i) {
                float x1 = temp_x;
                float y1 = temp_y;
                if (i < (milliliter.size() > numberCount ? numberCount - 1 : milliliter.size() - 1)) {
                    float x2 = base * (i + 1);
                    float y2 = (float) (mscreenHeight - (mscreenHeightnoSide / (max - min)) * (milliliter.get(i + 1) - min) - side_distance);
                    // If the next entry is off-chart, the anchor stays put and its marker is drawn
                    // again; the following pass then draws a segment from this anchor to the next
                    // plotted entry.
                    if (mscreenHeight - side_distance <= y2) {

                        temp_x = x1;
                        temp_y = y1;
                        cureentI = i;
                        canvas.drawBitmap(bitmap_point, getWidth() - (side_distance + x1) - bitmap_point.getWidth() / 2, y1 - bitmap_point.getHeight() / 2, null);
                    } else {
                        // The segment runs from the anchor to the next entry, both mirrored so
                        // that entry 0 sits at the right margin.
                        canvas.drawLine(getWidth() - (side_distance + x1), y1,
                                getWidth() - (side_distance + x2), y2,
                                paint_orange_line);
                        canvas.drawBitmap(bitmap_point, getWidth() - (side_distance + x1) - bitmap_point.getWidth() / 2, y1 - bitmap_point.getHeight() / 2, null);
                        temp_x = x2;
                        temp_y = y2;
                    }
                } else {
                    // The final considered entry only gets its centred marker.
                    canvas.drawBitmap(bitmap_point, getWidth() - (side_distance + x1) - bitmap_point.getWidth() / 2, y1 - bitmap_point.getHeight() / 2, null);
                }

            }
        }
    }
}
