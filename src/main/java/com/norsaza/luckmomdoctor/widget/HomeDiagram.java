/*
 * Custom view that draws a mood chart from a list of records, with one horizontal row per record
 * and four vertical columns for scores 1 to 4. The constructor sizes the view from the record
 * count, reverses the list and passes it to init. init copies each record's score and date into
 * two index-aligned lists and prepares the paints and the dot bitmap. onDraw draws the grid, the
 * per-score counts, the labels and the dates, then the orange polyline joining each row's score
 * with a dot at each point. Nothing is drawn when there are no records.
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
import com.norsaza.luckmomdoctor.bean.RecordMoodBean;
import com.norsaza.luckmomdoctor.bean.RecordMoodListBean;
import com.norsaza.luckmomdoctor.utils.DisplayUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeDiagram extends View {
	private List<Integer> milliliter;
	private List<String> StringList;
	private LMApplication mContext;
	private Paint paint_black_color, paint_white_color,
			paint_orange_color;
	private int sideDistance;
	private int itemHeight;
	private float tb;
	private float dotted_text;
	private Bitmap bitmap_point;
	private int mscreenHeight;
	private String currentDate;
	private int fineLineColor = Color.WHITE;

	public float getDotted_text() {
		return dotted_text;
	}

	public void setDotted_text(float dotted_text) {
		this.dotted_text = dotted_text;
	}

	
	public HomeDiagram(LMApplication context, RecordMoodListBean bean) {
		super(context);
		// getList must not return null: size() is called below, before init's null check.
		List<RecordMoodBean> lMoodbean = bean.getList();
		sideDistance = DisplayUtils.Dp2Px(context, 25.0f);
		itemHeight = DisplayUtils.Dp2Px(context, 30.0f);
 		// Height of 25 dp of margin plus 30 dp per row, converted to px; for example, 3 records
 		// give 115 dp.
 		mscreenHeight = DisplayUtils.Dp2Px(context, 25 +lMoodbean.size()*30);
		currentDate = bean.getMood_month();
		mContext = context;
		
		//反转集合顺序
		Collections.reverse(lMoodbean);  
		// After the reversal, the list's former last record is index 0, which is drawn in the
		// bottom row.
		init(lMoodbean);
	}

	/**
	 * A null or empty list leaves milliliter null, so onDraw draws nothing and no layout height is
	 * set here.
	 */
	public void init(List<RecordMoodBean> lMoodbean) {
		
		if(lMoodbean != null && lMoodbean.size() !=0)
		{
			milliliter = new ArrayList<Integer>();
			StringList = new ArrayList<String>();
			for (int i = 0; i < lMoodbean.size(); i++) {
				milliliter.add(Integer.valueOf(lMoodbean.get(i).getMood_evalue()));
				StringList.add(lMoodbean.get(i).getMood_date());
 			}
			// All text sizes and stroke widths scale from this one dimension.
			tb = (float) getResources().getDimension(R.dimen.dimen10);

			paint_black_color = new Paint();
			paint_black_color.setColor(Color.BLACK);
			paint_black_color.setTextSize(tb * 1.5f);

			paint_white_color = new Paint();
			paint_white_color.setStrokeWidth(tb * 0.3f);
			paint_white_color.setTextSize(tb * 1.2f);
			paint_white_color.setColor(fineLineColor);

			paint_orange_color = new Paint();
			paint_orange_color.setStrokeWidth(tb * 0.3f);
			paint_orange_color.setARGB(255, 235, 97, 0);
			paint_orange_color.setAntiAlias(true);
			
			
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.orange_circle);
			
			// Full width, with the height fixed to the computed mscreenHeight.
			setLayoutParams(new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mscreenHeight));

		}
	}

	@Override
	protected void onDraw(Canvas c) {
		if(milliliter != null && milliliter.size() !=0)
		{
			drawStraightLine(c);
			drawBrokenLine(c);
		}
 	}

 
	public void drawStraightLine(Canvas c) {
		// 统计各个分值有多少个
		Integer[] intArray = { 0, 0, 0, 0 };
		// Scores outside 1..4 match no case and are left out of the counts.
		for (int j = 0; j < milliliter.size(); j++) {
			switch (milliliter.get(j)) {
			case 1:
				intArray[0] = intArray[0] + 1;
				break;
			case 2:
				intArray[1] = intArray[1] + 1;
				break;
			case 3:
				intArray[2] = intArray[2] + 1;
				break;
			case 4:
				intArray[3] = intArray[3] + 1;
				break;

			}
		}
		
		String[] StrArray = {"很好","不错","一般","很差"};
		// 竖线画在宽度的 2/6 到 5/6 处
		for (int i = 2; i < 6; i++) {
			
			// getWidth() / 6 is integer division: width 600 puts the columns at x = 200, 300, 400
			// and 500.
			c.drawLine(getWidth() / 6 * i, sideDistance,
					getWidth() / 6 * i, mscreenHeight - sideDistance,
					paint_white_color);

			// Each column's count goes 10 px above the bottom edge, and its label at half the top
			// margin.
			c.drawText("" + intArray[i - 2], getWidth() / 6 * i,
					mscreenHeight - 10, paint_black_color);
			
			c.drawText("" + StrArray[i - 2], getWidth() / 6 * i - DisplayUtils.Dp2Px(mContext, 15.0f),
					sideDistance/2, paint_black_color);
 
		}

		// 画横轴
		for (int i = 0; i < milliliter.size(); i++) {
			// Row i sits at mscreenHeight - sideDistance - itemHeight * i, so row 0 is the bottom
			// line: at 1 px per dp with 3 records, the rows fall at y = 90, 60 and 30.
			c.drawLine(0,mscreenHeight - itemHeight * i - sideDistance,
					getWidth(), mscreenHeight
							- itemHeight * i - sideDistance, paint_white_color);

			// 把每个横行的对应日期写上去，x 取宽度的 1/12
			
			c.drawText(toMMDD(StringList.get(i)),
					(float) (getWidth() / 6 * 0.5), mscreenHeight
							- itemHeight * i - sideDistance + DisplayUtils.Dp2Px(mContext, 5.0f), paint_black_color);
		}
		// Writes currentDate at the top left, level with the column labels.
		c.drawText(currentDate, (float) (getWidth() / 6 * 0.5)-sideDistance+ DisplayUtils.Dp2Px(mContext, 15.0f), sideDistance/2, paint_black_color);

	}

	public void drawBrokenLine(Canvas c) {
		// 每列宽度
		float base = getWidth() / 6;
		// 画出折线和折线上的圆点
		for (int i = 0; i < milliliter.size(); i++) {
			// Score s maps to column s + 1, matching the grid: with base 100, score 1 lands at x =
			// 200 and score 4 at x = 500.
			float x1 = base *( milliliter.get(i)+1);
			float y1 = mscreenHeight  - sideDistance - itemHeight
					* i;

			// Every point except the last also draws a segment to the next row's point.
			if (milliliter.size() - 1 != i) {
				int milliliter2 = milliliter.get(i + 1);
				float x2 = base * (milliliter2+1);
				float y2 = mscreenHeight  - sideDistance - itemHeight
						* (i + 1);
				c.drawLine(x1, y1, x2, y2, paint_orange_color);
			}
			// Offsets by half the bitmap's width and height so the dot is centered on the point.
			c.drawBitmap(bitmap_point,
					x1 - bitmap_point .getWidth()/2,
					y1 - bitmap_point.getHeight()/2, null);

		}

	}

 
	/**
	 * Parses a yyyy-MM-dd string and returns only its two-digit day, e.g. "2024-03-07" gives "07";
	 * on a parse failure it prints the stack trace and returns the input unchanged.
	 */
	public static String toMMDD(String time) {
		// 输入日期格式 d1
		DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
		// 输出日期格式 d2
		DateFormat d2 = new SimpleDateFormat("dd");

		try {
			// 解析字符串time，再按d2格式化
			time = d2.format(d1.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	 

}
