/*
 * Renders the work-log charts as Bitmaps. getChartView draws a bar chart with staff names beneath
 * it, getChartY draws the matching y axis as a separate narrow bitmap, and getLineBitmap draws a
 * single row of per-day status dots with week and date labels. Every size is taken from the
 * LayoutProportion passed in. getChartView and getLineBitmap share the static canvas and paint
 * fields, and each keeps its bitmaps in its own static list, recycling the oldest once three are
 * held. clearStaticBitmaps recycles all of them.
 */
package com.cyvonia.cam.android.phone.worklog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageTools {

	/**
	 * Latest bar-chart bitmap. It is also stored in bitmaps.
	 */
	public static Bitmap bitmap;

	public static Canvas canvas;

	public static Paint paint;

	/**
	 * Bar-chart bitmaps from getChartView, oldest first, held so they can be recycled later.
	 */
	private static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private static ArrayList<Bitmap> staffBitmaps = new ArrayList<Bitmap>();

	public static int margin = 35;

	public static Bitmap getChartView(Context context, HashMap<String, Object> map, LayoutProportion layoutProportion) {

		// Arrays are read in parallel: bar i uses totaldate[i] and filledday[i], and name i sits
		// under it. A key holding another type makes the cast throw.
		int[] filledday = (int[]) map.get("filledday");
		int[] data_total = (int[]) map.get("totaldate");
		String[] staffname = (String[]) map.get("staffname");

		float width = 40;
		// The x-axis baseline sits 40px above chartHeight. The names are drawn below it, in that
		// strip plus the extra 12% of bitmap height.
		float height = layoutProportion.chartHeight - 40;
		// Width is a 40px lead plus one x_unit per bar, with room for at least five bars. With
		// x_unit 60, three bars give 40+300=340 and eight bars give 40+480=520.
		if (filledday.length > 4) {
			width = width + layoutProportion.x_unit * filledday.length;
		} else {
			width = width + layoutProportion.x_unit * 5;
		}

		// Trims the list from the front, so the oldest chart is the one recycled.
		if (bitmaps.size() >= 3) {
			Bitmap tmpbitmap = bitmaps.get(0);
			tmpbitmap.recycle();
			bitmaps.remove(0);

		}

		try {
			// ARGB_4444 uses 2 bytes per pixel against 4 for ARGB_8888, which halves the memory of
			// a wide chart.
			bitmap = Bitmap.createBitmap((int) width, (int) (layoutProportion.chartHeight * 1.12), Bitmap.Config.ARGB_4444);
			bitmaps.add(bitmap);
			canvas = new Canvas(bitmap);
			paint = new Paint();
			paint.setColor(Color.BLACK);

			paint.setStrokeWidth(3);
			// 绘制坐标x轴
			canvas.drawLine(0, height, width, height, paint);
			// 绘制柱状图姓名
			drawName(context, canvas, paint, staffname, layoutProportion);
			// 绘制柱状图
			drawChart(canvas, paint, data_total, filledday, layoutProportion);
			return bitmap;
		} catch (Throwable e) {
			// 内存不足时回收后重试一次
			System.gc();
			// Catching Throwable lets OutOfMemoryError reach this retry. The retry rebuilds
			// everything from scratch, and a second failure returns null, so callers must handle a
			// missing chart.
			try {
				bitmap = Bitmap.createBitmap((int) width, (int) (layoutProportion.chartHeight * 1.12), Bitmap.Config.ARGB_4444);
				bitmaps.add(bitmap);
				canvas = new Canvas(bitmap);
				paint = new Paint();
				paint.setColor(Color.BLACK);

				paint.setStrokeWidth(3);
				// 绘制坐标x轴
				canvas.drawLine(0, height, width, height, paint);
				// 绘制柱状图姓名
				drawName(context, canvas, paint, staffname, layoutProportion);
				// 绘制柱状图
				drawChart(canvas, paint, data_total, filledday, layoutProportion);
				return bitmap;
			} catch (Throwable e1) {
				return null;
			}
		}
	}

	/** 查看工作状况绘制折线图 */
	private static Bitmap staffBitmap;

	public static Bitmap getLineBitmap(Context context, ArrayList<HashMap<String, Object>> timeLineList,
									   LayoutProportion layoutProportion) {
		int lineChartHeight = layoutProportion.lineChartHeight;// 此图表的总高度
		int loopCount = timeLineList.size(); // 循环次数
		// One lineChart_x_unit per day. An empty list gives width 0, createBitmap rejects that,
		// and both attempts end with null.
		int lineCharWidth = layoutProportion.lineChart_x_unit * loopCount;
		if (staffBitmaps.size() >= 3) {
			Bitmap tmpbitmap = staffBitmaps.get(0);
			tmpbitmap.recycle();
			staffBitmaps.remove(0);

		}
		try {
			staffBitmap = Bitmap.createBitmap(lineCharWidth, lineChartHeight, Bitmap.Config.ARGB_4444);
			staffBitmaps.add(staffBitmap);
			canvas = new Canvas(staffBitmap);
			paint = new Paint();
			paint.setColor(Color.parseColor("#D1D1D1"));
			// The axis runs through the vertical middle, where every dot is centred. It is drawn
			// before the stroke width is set, so it uses the paint's default hairline.
			canvas.drawLine(0, lineChartHeight / 2, lineCharWidth, lineChartHeight / 2, paint); // 绘制坐标轴

			paint.setStrokeWidth(3);
			// 绘制中间的点
			for (int i = 0; i < loopCount; i++) {
				HashMap<String, Object> map = timeLineList.get(i);
				String week = (String) map.get("week");
				// Each entry needs "week" as a String and "type" and "date" as Integers. A missing
				// "type" throws on unboxing and leads to the retry path.
				int type = (Integer) map.get("type");
				String day = ((Integer) map.get("date")) + "";

				// Day i is centred i units in, plus barChartBetweenMargin. With unit 80 and margin
				// 20, the centres are 20, 100 and 180.
				float x_points = layoutProportion.lineChart_x_unit * i + layoutProportion.barChartBetweenMargin;

				// 绘制周，日
				paint.setColor(Color.parseColor("#868686")); // 设置文字灰色
				// The colour above is reset on every pass because the previous day's dot changed
				// the shared paint.
				paint.setTextSize(DensityUtil.dip2px(context, 16));
				paint.setTypeface(Typeface.DEFAULT_BOLD);

				float week_w = paint.measureText(week);
				float day_w = paint.measureText(day);

				// The week label sits on the top padding and the date on the bottom padding. Each
				// is centred on x_points by subtracting half its measured width.
				canvas.drawText(week, x_points - week_w / 2, layoutProportion.paddingHeight, paint);
				canvas.drawText(day, x_points - day_w / 2, lineChartHeight - layoutProportion.paddingHeight, paint);

				// A type outside 1 to 3 still gets its labels but no dot.
				if (type == 1) { // 实心圆，有日志
					paint.setColor(Color.parseColor("#27AA00"));
					canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
				} else if (type == 2) { // 未写日志
					paint.setColor(Color.parseColor("#EF4372"));
					canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
				} else if (type == 3) { // 表示空心的，没工作日志
					paint.setColor(Color.parseColor("#949494"));
					canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
				}
			}
			return staffBitmap;
		} catch (Throwable e) {
			// 内存不足时回收后重试一次
			System.gc();
			try {
				staffBitmap = Bitmap.createBitmap(lineCharWidth, lineChartHeight, Bitmap.Config.ARGB_4444);
				staffBitmaps.add(staffBitmap);
				canvas = new Canvas(staffBitmap);
				paint = new Paint();
				paint.setColor(Color.parseColor("#D1D1D1"));
				canvas.drawLine(0, lineChartHeight / 2, lineCharWidth, lineChartHeight / 2, paint); // 绘制坐标轴

				paint.setStrokeWidth(3);
				// 绘制中间的点
				for (int i = 0; i < loopCount; i++) {
					HashMap<String, Object> map = timeLineList.get(i);
					String week = (String) map.get("week");
					int type = (Integer) map.get("type");
					String day = ((Integer) map.get("date")) + "";

					float x_points = layoutProportion.lineChart_x_unit * i + layoutProportion.barChartBetweenMargin;

					// 绘制周，日
					paint.setColor(Color.parseColor("#868686")); // 设置文字灰色
					paint.setTextSize(DensityUtil.dip2px(context, 16));
					paint.setTypeface(Typeface.DEFAULT_BOLD);

					float week_w = paint.measureText(week);
					float day_w = paint.measureText(day);

					canvas.drawText(week, x_points - week_w / 2, layoutProportion.paddingHeight, paint);
					canvas.drawText(day, x_points - day_w / 2, lineChartHeight - layoutProportion.paddingHeight, paint);

					if (type == 1) { // 实心圆，有日志
						paint.setColor(Color.parseColor("#27AA00"));
						canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
					} else if (type == 2) { // 未写日志
						paint.setColor(Color.parseColor("#EF4372"));
						canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
					} else if (type == 3) { // 表示空心的，没工作日志
						paint.setColor(Color.parseColor("#949494"));
						canvas.drawCircle(x_points, lineChartHeight / 2, layoutProportion.circleRate, paint);
					}
				}
				return staffBitmap;
			} catch (Throwable e1) {
				return null;
			}

		}
	}

	/**
	 * 绘制柱状图坐标y轴路线及数字
	 * 
	 * @return
	 */
	public static Bitmap getChartY(Context context, LayoutProportion layoutProportion) {
		// (chartHeight - chartNameMargin) 文字高度,分的是30等份,每格高度为y_unit

		int yAxis_height = layoutProportion.chartHeight - 40;
		// One y unit is a thirtieth of the height above chartNameMargin, which is the same unit
		// drawChart uses. With chartHeight 400 and chartNameMargin 100, y_unit is 10, so tick 5
		// lies 50px above the baseline at 360. Integer division drops the remainder.
		int y_unit = (layoutProportion.chartHeight - layoutProportion.chartNameMargin) / 30;

		// Only as wide as chartPadding plus one pixel: the axis sits at x = chartPadding, with the
		// numbers and ticks to its left.
		Bitmap bit = Bitmap.createBitmap(layoutProportion.chartPadding + 1, layoutProportion.chartHeight + 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(DensityUtil.dip2px(context, 9));
		paint.setStrokeWidth(3); // 设置画笔宽度

		float textFontHei = 0.0f;
		FontMetrics fm = paint.getFontMetrics(); // 获取文字的精度
		// Full text height, used to centre each number vertically on its tick.
		textFontHei = fm.bottom - fm.top;

		// 绘制y轴
		float yAxis_MARGINLEFT = layoutProportion.chartPadding;
		float yAxis_horizontalLine_width = layoutProportion.chartPadding - layoutProportion.lineLeft;

		// 画y标题
		float y_title_w = paint.measureText("天");
		float y_title_vertical_baseLine_MARGINLEFT = (yAxis_MARGINLEFT - y_title_w) / 2;
		// The title sits one unitHeight above the tick for 30.
		canvas.drawText("天", y_title_vertical_baseLine_MARGINLEFT - yAxis_horizontalLine_width, yAxis_height - y_unit * 30
				- layoutProportion.unitHeight, paint);
		for (int i = 0; i < 7; i++) {
			// 0,5,10,15,20,25,30轴，(chartHeight - chartNameMargin) / 30 * 5 * i是5为一个单位，用5的倍数除以总份数30，得到比例，乘以总高度yAxis_height即可
			float top_y = yAxis_height - y_unit * 5 * i;

			// 画y轴点数字
			float txt_w = paint.measureText(Integer.toString(i * 5));
			float txt_vertical_baseLine_MARGINLEFT = (yAxis_MARGINLEFT - txt_w) / 2;
			// Subtracting half the text height and fm.top (which is negative) centres the label
			// box on top_y. Horizontally, the label is centred in chartPadding and then shifted
			// left by the tick length.
			canvas.drawText(Integer.toString(i * 5), txt_vertical_baseLine_MARGINLEFT - yAxis_horizontalLine_width, top_y - textFontHei / 2 - fm.top, paint);

			// 画y轴刻度线
			canvas.drawLine(layoutProportion.lineLeft, top_y, layoutProportion.chartPadding, top_y, paint);

		}

		// The vertical axis reaches 10px above the tick for 30 and 8px below the baseline.
		canvas.drawLine(layoutProportion.chartPadding, yAxis_height - y_unit * 30 - 10, layoutProportion.chartPadding, yAxis_height + 8, paint); // 绘制坐标轴

		return bit;

	}

	/**
	 * 绘制柱状图的名称-汉字
	 */
	public static void drawName(Context contex, Canvas canvas, Paint paint, String[] staffname, LayoutProportion layoutProportion) {
		// 绘制汉字
		int chartHeight = layoutProportion.chartHeight - 40;

		// x_unit - barChartBetweenMargin -->当前能使用的宽度
		int x_unit_remove_betweenMargin = layoutProportion.x_unit - layoutProportion.barChartBetweenMargin;

		paint.setTextSize(DensityUtil.dip2px(contex, 11));
		FontMetrics fm = paint.getFontMetrics(); // 获取文字的精度
		float textFontHei = fm.bottom - fm.top;
		for (int i = 0; i < staffname.length; i++) {
			int startX_1 = layoutProportion.x_unit * i + layoutProportion.barChartBetweenMargin;
			float staffname_w = paint.measureText(staffname[i]);

			// Centre of the space after the margin, which matches the middle of bar i in
			// drawChart.
			float staffname_vertical_baseLine_MARGINLEFT = x_unit_remove_betweenMargin / 2 + startX_1;

			// Names wider than barChartStaffName_input_width are split character by character onto
			// at most two lines. If the second line also overflows, it is cut short with "..".
			if (getStringWidth(paint, staffname[i]) > layoutProportion.barChartStaffName_input_width) {
				// 超过指定宽度换行输出
				String singleString = "";
				int h = 0;
				for (int j = 0; j < staffname[i].length(); j++) {
					// 循环获取每一个字符
					String cb = Character.toString(staffname[i].charAt(j));
					if (getStringWidth(paint, singleString + cb) > layoutProportion.barChartStaffName_input_width) {
						// 非最后一行
						if (h >= 1) { // 0-1 :只有两行换行
							// The shortened second line is drawn after the loop, at h = 1.
							singleString = singleString.substring(0, singleString.length() - 2);
							singleString += "..";

							break;
						}
						float staffname_MARGINLEFT = staffname_vertical_baseLine_MARGINLEFT - getStringWidth(paint, singleString) / 2;

						// Line h is placed h text-heights below the axis baseline. Subtracting
						// fm.top puts the glyph tops at chartHeight.
						canvas.drawText(singleString, staffname_MARGINLEFT, chartHeight + h * textFontHei - fm.top, paint);

						h++;
						singleString = cb;
					} else {
						singleString += cb;
					}
				}
				// 最后一行
				float staffname_MARGINLEFT = staffname_vertical_baseLine_MARGINLEFT - getStringWidth(paint, singleString) / 2;

				canvas.drawText(singleString, staffname_MARGINLEFT, chartHeight + h * textFontHei - fm.top, paint);
			} else {
				// 无需换行
				float staffname_MARGINLEFT = staffname_vertical_baseLine_MARGINLEFT - staffname_w / 2;
				canvas.drawText(staffname[i], staffname_MARGINLEFT, chartHeight - fm.top, paint);

			}

		}

	}

	/**
	 * 获取字符窗宽度
	 * 
	 * @param paint
	 * @param str
	 * @return float 宽度
	 */
	private static float getStringWidth(Paint paint, String str) {
		float spacing = paint.measureText(str);

		return spacing;
	}

	/**
	 * 绘制柱状图
	 * 
	 * @param canvas
	 * @param paint
	 * @param data_total
	 * @param filledday
	 */
	public static void drawChart(Canvas canvas, Paint paint, int[] data_total, int[] filledday, LayoutProportion layoutProportion) {
		int yAxis_height = layoutProportion.chartHeight - 40;
		int y_unit = (layoutProportion.chartHeight - layoutProportion.chartNameMargin) / 30;
		// 绘制柱状图
		int length = data_total.length;
		// Totals are drawn first and filled days are drawn over them in the same slots. The filled
		// part therefore shows in front of the total: with y_unit 10, total 22 and filled 15, the
		// bar is 220px tall and its lower 150px is in the second colour.
		paint.setColor(Color.parseColor("#EF4372"));

		for (int i = 0; i < length; i++) {
			int left_x = layoutProportion.x_unit * i + layoutProportion.barChartBetweenMargin;
			// Each bar starts barChartBetweenMargin into its slot and ends at the slot's end,
			// leaving the margin as the gap before the bar.
			int right_x = layoutProportion.x_unit * i + layoutProportion.x_unit;

			// Values are in the same units as the y axis, so anything above 30 rises past the top
			// tick.
			int top_y = yAxis_height - y_unit * data_total[i];
			int bottom_y = yAxis_height;

			canvas.drawRect(left_x, top_y, right_x, bottom_y, paint);
		}

		paint.setColor(Color.parseColor("#06A6D4"));

		for (int i = 0; i < filledday.length; i++) {
			int left_x = layoutProportion.x_unit * i + layoutProportion.barChartBetweenMargin;
			int right_x = layoutProportion.x_unit * i + layoutProportion.x_unit;

			int top_y = yAxis_height - y_unit * filledday[i];
			int bottom_y = yAxis_height;

			canvas.drawRect(left_x, top_y, right_x, bottom_y, paint);
		}
	}

	/**
	 * Walks both lists backwards so that each removal leaves the indices still to visit unchanged.
	 * The bitmap and staffBitmap fields usually point to entries already recycled here. Any
	 * Throwable is only logged.
	 */
	public static void clearStaticBitmaps() {
		try {
			if (bitmaps != null && bitmaps.size() > 0) {
				for (int i = bitmaps.size() - 1; i >= 0; i--) {
					Bitmap tmpbitmap = bitmaps.get(i);
					tmpbitmap.recycle();
					bitmaps.remove(i);

				}
			}
			if (staffBitmaps != null && staffBitmaps.size() > 0) {
				for (int i = staffBitmaps.size() - 1; i >= 0; i--) {
					Bitmap tmpbitmap = staffBitmaps.get(i);
					tmpbitmap.recycle();
					staffBitmaps.remove(i);

				}
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (staffBitmap != null) {
				staffBitmap.recycle();
				staffBitmap = null;
			}
		} catch (Throwable e) {
			CAMLog.e("respone worklog imagetools", e.toString());
		}
	}

}
