/*
 * Draws a blood sugar trend chart onto a canvas. It lays out a white grid with date labels along
 * the bottom and mmol/L values up the side, a translucent band for the target range, and an orange
 * line through the readings with a point bitmap on each. The constructor stores the data and calls
 * init, which picks one reading per entry by flag, builds the paints and derives the axis bounds.
 * onDraw sets the margins from the view width, then draws the grid before the line so the line
 * sits on top. X positions are measured from the right edge, so the first list entry is plotted
 * rightmost.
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
import com.norsaza.luckmomdoctor.bean.BloodSugarPercentBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReocrdBloodSugarPercentView extends View {
	private Bitmap bitmap_point;
    private int fineLineColor = Color.WHITE;
    private Paint paint_black_color, paint_white_color,
            paint_orange_line, paint_white_big_color;
    private Paint paint_alpha_white_color;
    private List<BloodSugarPercentBean> mList;
	/**
	 * Readings chosen by flag, one per mList entry in the same order; stays null when the list is
	 * empty, which makes onDraw draw nothing.
	 */
	private List<Double > milliliter;
    private int flag;         //血糖类型 1-4
	/**
	 * side_distance is half of one seventh of the view width, mScreenWidth is the width left after
	 * a margin on each side, and tb is the base size that text and strokes scale from.
	 */
	private float mScreenWidth, tb, side_distance;
    /**
     * Right-edge offset of the line and points; it is zero only when there are more than seven
     * columns and isHolePergan is false.
     */
    private float side_change_distance;
	/**
	 * mscreenHeightnoSide is set in drawStraightLine, so drawBrokenLine depends on it running
	 * first.
	 */
	private int mscreenHeight,mscreenHeightnoSide;
    private LMApplication mContext;
    private int numberCount;
	/**
	 * Axis bounds: min at the bottom grid line, with six rows of step each up to max.
	 */
	private int min,max,step;
    private static final float BLOODSUGER_STANDARD_MIN_BE = 3.3f;//理想值小值
    private static final float BLOODSUGER_STANDARD_MAX_BE = 5.3f;//理想值大值
    private static final float BLOODSUGER_STANDARD_MIN_AF = 4.4f;//理想值小值
    private static final float BLOODSUGER_STANDARD_MAX_AF = 6.7f;//理想值大值
    /**
     * Shared across loop passes in drawStraightLine: set from the first entry at column 0 and
     * stepped back for each later column.
     */
    private Calendar calendar;
    private boolean isHolePergan;
	public ReocrdBloodSugarPercentView(LMApplication context, List<BloodSugarPercentBean> list, int height, int number, int flag, boolean  isHolePergan) {
		super(context);
        mscreenHeight = height;
        mList = list;
        mContext = context;
        numberCount = number;
        this.flag = flag;
        this.isHolePergan = isHolePergan;

		init();
	}

	public void init(){
        // With no data, the paints, bounds and layout params are never set up.
        if(mList==null||mList.size()==0)return;
        milliliter = new ArrayList<>();
        if(flag == 1){
            for(int i = 0;i < mList.size();i++){
                milliliter.add(Double.valueOf(mList.get(i).getBs_type_1()));
            }
        }else if(flag == 2){
            for(int i = 0;i < mList.size();i++){
                milliliter.add(Double.valueOf(mList.get(i).getBs_type_2()));
            }
        }else if(flag == 3){
            for(int i = 0;i < mList.size();i++){
                milliliter.add(Double.valueOf(mList.get(i).getBs_type_3()));
            }
        }else if(flag == 4){
            for(int i = 0;i < mList.size();i++){
                milliliter.add(Double.valueOf(mList.get(i).getBs_type_4()));
            }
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

        paint_alpha_white_color = new Paint();
        paint_alpha_white_color.setStrokeWidth(tb * 0.2f);
        paint_alpha_white_color.setARGB(170, 240, 197, 149);
        paint_alpha_white_color.setAntiAlias(true);

        bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.orange_circle);

        // Height is fixed to the value passed in, width fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mscreenHeight));
        // Starting at 6 and 3 keeps the axis covering at least 3 to 6; readings of zero or below
        // never move the bounds.
        double maxd = 6;
        double mind = 3;

        for (int i = 0; i < mList.size(); i++) {
            if (maxd < milliliter.get(i) && milliliter.get(i) > 0) {
                maxd = milliliter.get(i);
            }
            if (mind > milliliter.get(i) && milliliter.get(i) > 0) {
                mind = milliliter.get(i);
            }
        }
		// (int)(x + 1) is greater than x, so max always lies above the largest reading. Example:
		// readings 2.5 to 9.2 give min 1, step (int)(8.2/6 + 1) = 2 and max 13; with no reading
		// outside 3..6, min 2, step 1, max 8.
		min = (int) (mind-1);
		step = (int) (((maxd-min)/6)+1);
		max = min+step*6;
	}
	@Override
	protected void onDraw(Canvas c) {
        if(milliliter==null||milliliter.size()==0)return;
		// Example: a width of 700 gives side_distance 50 and mScreenWidth 600.
		side_distance = (float) (getWidth() / 7.0 / 2.0);
		mScreenWidth = getWidth() - side_distance * 2;
		drawStraightLine(c);
		drawBrokenLine(c);
	}

	public void drawStraightLine(Canvas c){
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
        mscreenHeightnoSide = (int) (mscreenHeight - 2*side_distance);
        int i ;
		for ( i = 0; i < 7; i++) {
			// Major vertical line at each sixth of the plot width, seven in total including both
			// edges.
			c.drawLine((mScreenWidth / 6 * i) + side_distance, side_distance, (mScreenWidth / 6 * i) + side_distance, mscreenHeight - side_distance, paint_white_big_color);			
			if(i<6){
				// Minor line halfway between this major line and the next.
				c.drawLine((mScreenWidth / 6 * i+mScreenWidth / 6 * (i+1))/2 + side_distance, side_distance, (mScreenWidth / 6 * i+mScreenWidth / 6 * (i+1))/2 + side_distance, mscreenHeight - side_distance, paint_white_color);
			}
			// Labels run right to left, so column 0 is labelled at the right edge, matching the
			// mirrored x of the line.
			if(milliliter.size() > i){
				// With seven columns each label is its own entry's date.
				if(numberCount==7){
					c.drawText(toMMDD(mList.get(i).getBs_date()),mScreenWidth - mScreenWidth / 6 * i +side_distance/4 ,mscreenHeight,paint_black_color);		
				}else if(i==0){
                    String str = mList.get(i).getBs_date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    //这里就随便创建一个日历来操作了。注意，不是Date，是Calendar
                    calendar = Calendar.getInstance();
                    try {
                        date = sdf.parse(str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    calendar.setTime(date);
                    // Moves the first label back two days when there are more than seven points
                    // and isHolePergan is false.
                    if(numberCount > 7 && !isHolePergan){
                        //add(Calendar.DATE, -1) 表示当前日期-1
                        calendar.add(Calendar.DATE,-2);
                    }
                    c.drawText(sdf1.format(calendar.getTime()),mScreenWidth - mScreenWidth / 6 * i +side_distance/4 ,mscreenHeight,paint_black_color);
                }else{
                    // Each later label steps 49 days back for the whole range, or 4 days
                    // otherwise, from the previous label.
                    if(isHolePergan){
                        calendar.add(Calendar.DATE,-49);
                    }else{
                        calendar.add(Calendar.DATE,-4);
                    }

                    c.drawText(sdf1.format(calendar.getTime()),mScreenWidth - mScreenWidth / 6 * i +side_distance/4 ,mscreenHeight,paint_black_color);
                }
			}
		}
		
		// Horizontal lines from bottom to top; mscreenHeightnoSide / 6 is integer division, so
		// rows fall on whole-pixel multiples.
		for (i = 0; i < 7; i++) {
			c.drawLine(0,mscreenHeight-mscreenHeightnoSide / 6 * i-side_distance, getWidth(), mscreenHeight-mscreenHeightnoSide / 6 * i-side_distance, paint_white_big_color);
			if(i==6){
				// Only the top value carries the unit.
				c.drawText(min+step*i+"(mmol/L)",0,mscreenHeight-mscreenHeightnoSide / 6 * i -side_distance, paint_black_color);
			}else{
				c.drawText( ""+(min+step*i),0,mscreenHeight-mscreenHeightnoSide / 6 * i-side_distance, paint_black_color);
			}
			
			if(i<6){
				c.drawLine(0,(mscreenHeight-mscreenHeightnoSide / 6 * i-side_distance+mscreenHeight-mscreenHeightnoSide / 6 * (i+1)-side_distance)/2, getWidth(), (mscreenHeight-mscreenHeightnoSide / 6 * i-side_distance+mscreenHeight-mscreenHeightnoSide / 6 * (i+1)-side_distance)/2, paint_white_color);			
			}
		}
	}
	
	public void drawBrokenLine(Canvas c) {
		float temp_x = 0, temp_y = 0;
		int cureentI = 0;
		// Point spacing: 7 columns over 600 pixels gives 100; more than seven uses numberCount -
		// 4, so 28 columns give 25.
		float base = mScreenWidth / (numberCount-1);
        if(numberCount > 7) {
            if(isHolePergan) {
                side_change_distance = side_distance;
                base = mScreenWidth / (numberCount - 4);
            }else{
                side_change_distance = 0;
                base = mScreenWidth / (numberCount - 4);
            }
        }else{
            side_change_distance = side_distance;
        }
        // The band uses the BE range for flag 1 and the AF range for every other flag. A value v
        // maps to mscreenHeight - mscreenHeightnoSide / (max - min) * (v - min) - side_distance;
        // with height 400, margin 50, min 2 and max 8, 5.3 maps to 185.
        if (flag == 1) {
            c.drawRect(side_distance, (mscreenHeight - mscreenHeightnoSide / (float) (max - min) * (BLOODSUGER_STANDARD_MAX_BE - min)) - side_distance, getWidth(), (mscreenHeight - mscreenHeightnoSide / (float) (max - min) * (BLOODSUGER_STANDARD_MIN_BE - min)) - side_distance, paint_alpha_white_color);
        } else {
            c.drawRect(side_distance, (mscreenHeight - mscreenHeightnoSide / (float) (max - min) * (BLOODSUGER_STANDARD_MAX_AF - min)) - side_distance, getWidth(), (mscreenHeight - mscreenHeightnoSide / (float) (max - min) * (BLOODSUGER_STANDARD_MIN_AF - min)) - side_distance, paint_alpha_white_color);
        }
        // Finds the first reading plotted above the bottom line, i.e. above min, draws its point
        // and starts the line there.
        if (milliliter.size() > 0) {
            for (int i = 0; i < milliliter.size(); i++) {
                temp_x = base * i;
                temp_y =(float) (mscreenHeight - (mscreenHeightnoSide / (double) (max - min)) * (milliliter.get(i) - min)-side_distance);
                if (mscreenHeight - side_distance <= temp_y) continue;
                else {
                    cureentI = i;
                    c.drawBitmap(bitmap_point, (getWidth() - (side_change_distance + temp_x)) - bitmap_point.getWidth() / 2, temp_y - bitmap_point.getHeight() / 2, null);
                    break;
                }
            }
        }
		// At most numberCount points are joined, even when the list holds more.
		for (int i = cureentI; i < (milliliter.size() > numberCount ? numberCount : milliliter.size()); i++) {
			float x1 = temp_x, y1 = temp_y;
			if (i < (milliliter.size() > numberCount ? numberCount - 1 : milliliter.size() - 1)) {
				float x2 = base * (i + 1);
				float y2 = (float) (mscreenHeight - (mscreenHeightnoSide / (double) (max - min)) * (milliliter.get(i + 1) - min)-side_distance);
				// A point at or below min is skipped without updating temp_x and temp_y, so the
				// next segment runs from the last drawn point straight past the gap.
				if (mscreenHeight - side_distance <= y2)continue;
                else {
					// x is mirrored from the right edge, so larger indexes move left.
					c.drawLine(getWidth() - (side_change_distance + x1), y1, getWidth() - (side_change_distance + x2), y2, paint_orange_line);
					c.drawBitmap(bitmap_point, (getWidth() - (side_change_distance + x1)) - bitmap_point.getWidth() / 2,y1 - bitmap_point.getHeight() / 2, null);
					c.drawBitmap(bitmap_point, (getWidth() - (side_change_distance + x2)) - bitmap_point.getWidth() / 2, y2 - bitmap_point.getHeight() / 2, null);
                    temp_x = x2;
                    temp_y = y2;
				}
			}
		}
	}

    /**
     * Turns a yyyy-MM-dd string into MM-dd; on a parse failure the input string is returned
     * unchanged.
     */
    public static String toMMDD(String time){
        DateFormat d1=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat d2=new SimpleDateFormat("MM-dd");
        try {
            Date d3=d1.parse(time);
            time = d2.format(d3);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
