/*
 * Draws a ring chart: coloured wedges inside a square oval centred in the view, with a white disc
 * over the middle. Either setData overload turns raw numbers into per-item angles in value; the
 * array-based one also starts a one-second PieChartAnimation, whose applyTransformation rebuilds
 * mPieSweep on every frame and redraws. Each onDraw calls init to recompute the geometry from the
 * current size and recreate every paint, then drawSector draws the wedges on the frame's canvas.
 * drawSector also refills arraydegrees, which itemClicke reads to map an angle to a wedge index,
 * so a click lookup only works after at least one draw.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cyvonia.cam.android.attendsts.pieview.PieUtil;
import com.cyvonia.cam.android.attendsts.pieview.PieData;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.PieColor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieView extends View {
	/**
	 * Static, so it is shared by every instance; init overwrites it with 5dp in pixels on each
	 * draw.
	 */
	private static int OUTER_LINE_WIDTH = 15;
	private DecimalFormat df = new DecimalFormat("0.00");
	private String TAG = "RingView";

	// *******************

	private float viewWidth;
	private float viewHeight;

	private float pieCenterX; // 饼状图圆心X坐标
	private float pieCenterY; // 饼状图圆心Y坐标
	private float pieRadius; // 饼状图半径
	
	private float density;


	private int[] color;
	/**
	 * Angle of each item in degrees; when the total is positive the entries add up to 360.
	 */
	private float[] value;
	
	/**
	 * Sweep actually drawn for each wedge; the animation moves it from 0 toward value, and the
	 * list-based setData sets it straight to value.
	 */
	private float[] mPieSweep;

	// 矩形
	private RectF pieOval;
	private Rect rect;

	private Paint piePaint; // 饼状图的画笔
	private Paint textPaint; // 环上的文字画笔
	private Paint linePaint; // 线的画笔
	private Paint criclePaint; // 中央的白色圆
	private Paint imgPaint;
	private Paint IncomePaint;

	private List<PointF> imgPointList; // 环上的图标和线条的点集
	private Context mContext;
	private String[] title;
	private Paint totalIncomePaint;
	private Paint payoutPaint;
	private Paint totalPayoutPaint;
	/**
	 * Sweep of each drawn wedge in drawing order, rebuilt on every drawSector call and read by
	 * itemClicke.
	 */
	private ArrayList<Float> arraydegrees;

	private Paint mOuterLinePaint;

	private float absx;
	private float absy;
	private float coordinatex;
	private float coordinatey;
	private float downx;
	private float downy;
	private float upx;
	private float upy;
	private float startAngle;
	
	public PieView(Context context) {
		super(context);
		mContext = context;
		// viewWidth and viewHeight are still 0 here, so the bitmap is requested with at least one
		// pixel each way; this constructor does not read the display density either.
		bitmap = Bitmap.createBitmap(Math.max(1, (int) viewWidth), Math.max(1, (int) viewHeight),
				Bitmap.Config.ARGB_8888);
		lineCanvas = new Canvas();
		lineCanvas.setBitmap(bitmap);
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The display is read through the window service of any context; density stays 0 on the
		// other constructors, so moreLine and topLine become 0.
		Display localDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		localDisplay.getMetrics(metric);

		density = metric.density;
		
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	int seletArea = -1; // 用来标识哪个区域被选中了
	private float textAngle; // 文字所在的角度
	private float sumValue; // 环形比例中的数值总和
	private float moreLine; // 在画部分的直线时，超出半径以外更长的长度
	private float topLine; // 第一条线离饼状图最顶的距离
	private float cricle; // 饼状图中央的白色圆的半径
	private float outCirCle; // 饼状图的半径
	private float imgRadius; // 文本的打印到饼状图中心点的距离

	private OnPieItemClickListener listener;

	private int[] mColors = { PieColor.RED.getCode(), PieColor.BLUE.getCode(),
			PieColor.GREEN.getCode(), PieColor.PURPLE.getCode(),
			PieColor.YELLOW.getCode(), PieColor.GRAY.getCode() };

	// 设置点击的监听
	public void setOnPieItemClickListener(OnPieItemClickListener l) {
		this.listener = l;
	}

	// 饼状图中文字的大小
	private float textSize = 20.0f;
	private float payoutTextSize = 14.0f;
	private float IncomeTextSize = 10.0f;
	private float IncomeStrSize = 10.0f;
	private float totalValue;
	private String totalIncomeText = "0";
	private String totalPayoutText = "0";
	private static final String TOTAL_PAYOUT_TEXT = "总支出";
	private static final String TOTAL_INCOME_TEXT = "总收入：";
	private int flow;
	private PieChartAnimation mAnimation;

	// 装数据的方法
	public void setData(Context context, int[] color, String[] ftitle,
			double[] data, double d, double e, int isFlow) {
		mContext = context;
		this.color = color;
		this.title = ftitle;
		this.flow = isFlow;
		// Reset first so that repeated calls do not add onto the previous total.
		totalValue = 0;
		for (double v : data) {
			// totalValue is the sum of raw data; value holds each item's angle in degrees.
			totalValue += v;
		}
		value = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			// Totals at or below 0.0001 give every item 0 degrees. Example: data {1, 3} gives a
			// total of 4 and value {90, 270}.
			value[i] = totalValue <= 0.0001 ? 0 : (float) (360 * data[i] / totalValue);
		}
		// A new animation is made on every call; it creates mPieSweep, which this method does not
		// set.
		mAnimation = new PieChartAnimation();
		mAnimation.setDuration(1000L);
		startAnimation(mAnimation);
		postInvalidate();

	}

	// 绘图
	@Override
	protected void onDraw(Canvas canvas) {
		// Stored so that the drawing helpers, which take no canvas, draw on the current frame's
		// canvas.
		lineCanvas = canvas;
		super.onDraw(lineCanvas);
		// 初始化数据
		init();
		// Must follow init, which creates pieOval and the paints that drawSector uses.
		drawSector(canvas);
	}

	public void setData(ArrayList<PieData> list) {
		initDate(list);
		// Redraws without animating; initDate has already set mPieSweep to the final angles.
		invalidate();

	}

	private void initDate(ArrayList<PieData> list) {
		// A null list leaves the previous angles and colours in place.
		if (list == null) {
			return;
		}
		sumValue = 0;
		color = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			PieData data = list.get(i);
			sumValue += data.getValue();
			color[i] = data.getColor();
		}
		value = new float[list.size()];
		mPieSweep = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			PieData data = list.get(i);
			float percentage = 0;
			// Example: values 1, 1, 2 sum to 4, giving percentages 0.25, 0.25, 0.5 and angles 90,
			// 90, 180; the percentage and angle are also written back into each PieData.
			if (sumValue <= 0.0001) {
				percentage = 0;
			} else {
				percentage = data.getValue() / sumValue;
			}
			float angle = 360 * percentage;
			data.setPercentage(percentage);
			data.setAngle(angle);
			value[i] = angle;
			mPieSweep[i] = angle;
			Log.i("angle", "" + data.getAngle());
		}
	}

	// 画饼状图
	private void drawSector(Canvas canvas) {
		// On an Android canvas, 0 degrees points to 3 o'clock and angles grow clockwise, so the
		// first wedge starts there.
		float tempAngle = 0f;
		Log.i("wjj", density + "     density()"); 
		arraydegrees = new ArrayList<Float>();
		imgPointList = new ArrayList<PointF>();
		if (value != null) {
			// Loops over the shorter of color and value, since the other setData can replace
			// color with a different-sized array.
			for (int i = 0; i < Math.min(color.length, value.length); i++) {
				piePaint.setColor(color[i]);
				float sweepAngle = value[i];
				arraydegrees.add(sweepAngle);
				// The start angle advances by the full value while the sweep comes from mPieSweep.
				// During the animation each wedge therefore starts at its final place and grows
				// clockwise. Example: with value {90, 270} at half time, the wedges cover 0–45 and
				// 90–225 degrees.
				lineCanvas.drawArc(pieOval, tempAngle,mPieSweep[i], true, piePaint);
				// 文字所在的角度
				textAngle = sweepAngle / 2 + tempAngle;
				// 绘制每个绘制的起始点
				tempAngle += sweepAngle;
			}
			// Drawn last, so the disc of radius cricle covers the wedges' inner part and leaves a
			// ring.
			lineCanvas.drawCircle(pieCenterX, pieCenterY, cricle, criclePaint);
		}

	}

	/**
	 * Stacks three text lines around the centre: the payout title, the payout amount, and the
	 * income label with its amount. Their combined height plus 10dp sets the top. A line wider
	 * than 1.414 × cricle (the side of the square inside the central disc) is moved to that
	 * square's left edge and shortened to fit. Example: cricle 100 and pieCenterX 300 give squart
	 * 229 and a width limit of 141.
	 */
	private void drawCentre() {
		// 计算中心点正文出现的高度：
		int squart = (int) (pieCenterX - cricle * 0.707);

		Rect payoutRect = new Rect();
		payoutPaint.getTextBounds(TOTAL_PAYOUT_TEXT, 0,
				TOTAL_PAYOUT_TEXT.length(), payoutRect);
		Rect totalpayoutRect = new Rect();

		totalPayoutPaint.getTextBounds(totalPayoutText, 0,
				totalPayoutText.length(), totalpayoutRect);
		Rect totalincomeRect = new Rect();
		String totalincome = TOTAL_INCOME_TEXT + totalIncomeText;
		totalIncomePaint.getTextBounds(totalincome, 0, totalincome.length(),
				totalincomeRect);
		int height = payoutRect.height() + totalpayoutRect.height()
				+ totalincomeRect.height() + DensityUtil.dip2px(mContext, 10);
		int payoutx = (int) (pieCenterX - payoutRect.width() / 2);
		int payouty = (int) (pieCenterY - height / 2 + payoutRect.height());
		lineCanvas.drawText(TOTAL_PAYOUT_TEXT, payoutx, payouty, payoutPaint);

		int totalpayoutx = (int) (pieCenterX - totalpayoutRect.width() / 2);

		if (totalpayoutRect.width() > (int) (1.414 * cricle)) {
			totalpayoutx = squart - DensityUtil.dip2px(mContext, 7);
			// The shortened text replaces totalPayoutText itself, so it stays shortened until
			// setTotalPayoutText is called again.
			totalPayoutText = PieUtil.getShortText(totalPayoutText,
					totalPayoutPaint,
					DensityUtil.dip2px(mContext, 14) + (int) (1.414 * cricle));// 1.414是根号二
		}

		int totalpayouty = (int) (pieCenterY - height / 2
				+ payoutRect.height() + totalpayoutRect.height() + DensityUtil
				.dip2px(mContext, 5));
		lineCanvas.drawText(totalPayoutText, totalpayoutx, totalpayouty,
				totalPayoutPaint);
		String incomestr = totalincome;

		int totalincomex = (int) (pieCenterX - totalincomeRect.width() / 2);
		if (totalincomeRect.width() > (int) (1.414 * cricle)) {
			totalincomex = squart;
			incomestr = PieUtil.getShortText(incomestr, totalIncomePaint,
					(int) (1.414 * cricle));
		}
		int totalincomey = (int) (pieCenterY - height / 2
				+ payoutRect.height() + totalpayoutRect.height()
				+ totalincomeRect.height() + DensityUtil.dip2px(mContext, 10));
		lineCanvas.drawText(incomestr, totalincomex, totalincomey,
				totalIncomePaint);
	}

	/**
	 * Both rectangles stay empty (one is measured on an empty string, the other is never
	 * measured), so height is just 10dp. The amount is drawn at pieCenterX with its left edge
	 * there, about 5dp below the centre.
	 */
	private void drawCentre2() {
		int squart = (int) (pieCenterX - cricle * 0.707);

		Rect payoutRect = new Rect();
		payoutPaint.getTextBounds("", 0, "".length(), payoutRect);
		Rect totalpayoutRect = new Rect();

		int height = payoutRect.height() + totalpayoutRect.height()
				+ DensityUtil.dip2px(mContext, 10);
		int payoutx = (int) (pieCenterX - payoutRect.width() / 2);
		int payouty = (int) (pieCenterY - height / 2 + payoutRect.height());
		lineCanvas.drawText("", payoutx, payouty, payoutPaint);

		int totalpayoutx = (int) (pieCenterX - totalpayoutRect.width() / 2);

		if (totalpayoutRect.width() > (int) (1.414 * cricle)) {
			totalpayoutx = squart - DensityUtil.dip2px(mContext, 5);
		}
		int totalpayouty = (int) (pieCenterY - height / 2
				+ payoutRect.height() + totalpayoutRect.height() + DensityUtil
				.dip2px(mContext, 10));

		lineCanvas.drawText(totalPayoutText, totalpayoutx, totalpayouty,
				totalPayoutPaint);

	}

	// 初始化数据
	public void init() {
		// Size is read on every call, so the chart follows layout changes without a separate size
		// callback.
		viewWidth = getWidth();
		viewHeight = getHeight();

		float minValue = Math.min(viewWidth, viewHeight);
		pieCenterX = viewWidth / 2;
		pieCenterY = viewHeight / 2;
		// Example: a 540 × 800 view gives a radius of 200 and a central disc radius of 130.
		pieRadius = (float) (minValue / 2.7); // 饼状图半径
		// Half of the smaller half-dimension; 135 for a 540 × 800 view.
		imgRadius = Math.min(pieCenterX, pieCenterY) * 0.5f;
		moreLine = (density *  90); // 在画部分的直线时，超出半径以外更长的长度
		topLine = (density * 10); // 第一条线离饼状图最顶的距离
		cricle = (float) (pieRadius * 0.65);
		outCirCle = pieRadius;
		textSize = DensityUtil.dip2px(mContext,  12);
		pieOval = new RectF(pieCenterX - pieRadius, pieCenterY - pieRadius,
				pieCenterX + pieRadius, pieCenterY + pieRadius);
		rect = new Rect();

		// 内部的文字
		textPaint = new Paint();
		// Every paint is a new object on each call, so changes made by setText to textPaint last
		// only until the next draw.
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.parseColor("#ffffff"));

		piePaint = new Paint();
		piePaint.setAntiAlias(true);
		piePaint.setStyle(Paint.Style.FILL);

		// 饼状图的线画笔
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(5f);
		linePaint.setColor(Color.parseColor("#ffffff"));

		// 中央的圆的画笔
		criclePaint = new Paint();
		criclePaint.setAntiAlias(true);
		criclePaint.setStyle(Paint.Style.FILL);
		criclePaint.setColor(Color.parseColor("#ffffff"));

		// 外圈画笔
		mOuterLinePaint = new Paint();
		mOuterLinePaint.setAntiAlias(true);
		mOuterLinePaint.setStyle(Paint.Style.STROKE);
		OUTER_LINE_WIDTH=DensityUtil.dip2px(mContext, 5);
		mOuterLinePaint.setStrokeWidth(OUTER_LINE_WIDTH);
		mOuterLinePaint.setColor(Color.WHITE);
		// 中心的收入
		totalIncomePaint = new Paint();
		totalIncomePaint.setAntiAlias(true);
		totalIncomePaint.setStyle(Paint.Style.FILL);
		totalIncomePaint.setTextSize(DensityUtil.dip2px(mContext, IncomeTextSize));
		totalIncomePaint.setColor(Color.parseColor("#5CD244"));

		IncomePaint = new Paint();
		IncomePaint.setAntiAlias(true);
		IncomePaint.setStyle(Paint.Style.FILL);
		IncomePaint.setTextSize(DensityUtil.dip2px(mContext,  IncomeTextSize) );
		IncomePaint.setColor(Color.parseColor("#F74E63"));
		// 中间的支出
		payoutPaint = new Paint();
		payoutPaint.setAntiAlias(true);
		payoutPaint.setStyle(Paint.Style.FILL);
		payoutPaint.setTextSize(DensityUtil.dip2px(mContext,  12) );
		payoutPaint.setColor(Color.parseColor("#F74E63"));
		totalPayoutPaint = new Paint();
		totalPayoutPaint.setAntiAlias(true);
		totalPayoutPaint.setStyle(Paint.Style.FILL);
		totalPayoutPaint.setTextSize(DensityUtil.dip2px(mContext,  15) );
		totalPayoutPaint.setColor(Color.parseColor("#F74E63"));
		// 图标的
		imgPaint = new Paint();
		imgPaint.setTextAlign(Paint.Align.CENTER);
		imgPaint.setAntiAlias(true);
		imgPaint.setStyle(Paint.Style.STROKE);

	}

	/**
	 * 在画部分的直线时，超出半径以外更长的长度(弯折的线)
	 */
	public float getmoreLine(float f) {
		// Maps an angle to its quadrant: 0–89 and 270–359 give +moreLine, 90–269 give −moreLine.
		// Java's % keeps the sign, so −45 gives k = 0, while −100 gives k = −1 and falls to the
		// default case.
		int k = (int) ((f % 360) / 90);
		switch (k) {
		case 0: // 第一象限
			return moreLine;
		case 1: // 第二象限
			return 0f - moreLine;
		case 2: // 第三象限
			return 0f - moreLine;
		case 3: // 第四象限
			return moreLine;
		default:
			return moreLine;
		}
	}

	// 获取文字的坐标,也就是每个图标的坐标
	private PointF getTextPointF() {
		float x, y;
		// Adding sin to y matches the canvas, where y points down and angles run clockwise.
		x = (float) (pieCenterX + imgRadius * Math.cos(Math.toRadians(textAngle)));
		y = (float) (pieCenterY + imgRadius * Math.sin(Math.toRadians(textAngle)));

		PointF pointF = new PointF(x, y);
		return pointF;
	}

	// 显示图标
	private void drawText(Canvas canvas) {
		for (int i = 0; i < imgPointList.size(); i++) {
			imgPaint.setTextAlign(Paint.Align.CENTER);
			// title must have at least as many entries as imgPointList.
			canvas.drawText(title[i], imgPointList.get(i).x,
					imgPointList.get(i).y, imgPaint);
		}
	}

	private Bitmap bitmap;
	private Canvas lineCanvas;

	public void selectArea(int seletArea) {
		// Only stores the index and redraws.
		this.seletArea = seletArea;
		invalidate();
	}

	public void setText(String name) {
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.parseColor("#ffffff"));
		invalidate();
	}

	public void setTotalIncomeText(String str) {
		// Stored for drawCentre; the paint is set up here so that it exists even before the first
		// init.
		totalIncomeText = str;
		if (totalIncomePaint == null) totalIncomePaint = new Paint();
		totalIncomePaint.setAntiAlias(true);
		totalIncomePaint.setStyle(Paint.Style.FILL);
		// The paints are created here when init has not run yet; the size and colour set here
		// are replaced on the next init.
		totalIncomePaint.setTextSize(IncomeTextSize * density);
		totalIncomePaint.setColor(Color.parseColor("#F74E63")); 

		invalidate() ;
	}

	public void setTotalPayoutText(String str) {
		totalPayoutText = str;
		if (totalPayoutPaint == null) totalPayoutPaint = new Paint();
		totalPayoutPaint.setAntiAlias(true);
		totalPayoutPaint.setStyle(Paint.Style.FILL);
		totalPayoutPaint.setTextSize(IncomeTextSize * density);
		totalPayoutPaint.setColor(Color.parseColor("#F74E63")); 

		invalidate();
	}

	// 判断点击的
	protected void itemClicke(double d) {
		// No click is reported while the payout text is exactly "0.00".
		if(totalPayoutText.equals("0.00")){
			return ;
		}
		 
		float nowartchangeDegrees = 0;
		// Needs arraydegrees to be non-empty, so at least one wedge must have been drawn.
		float angle = arraydegrees.get(0);
		float tempangle = (float) d;

		System.out.println(tempangle);

		for (int i = 0; i < arraydegrees.size(); i++) {
			// Both bounds are strict, so an angle exactly on a wedge edge matches no wedge.
			// Example: with arraydegrees {90, 270} and d = 120, i = 0 fails, nowartchangeDegrees
			// becomes 90 and angle becomes 360, so i = 1 matches and onClick(1) is called.
			if (tempangle > nowartchangeDegrees && tempangle < angle) {
				if (listener != null) {
					listener.onClick(i);
				}
				break;
			} else {
				nowartchangeDegrees += arraydegrees.get(i);
				if (i + 1 < arraydegrees.size()) {
					angle = nowartchangeDegrees + arraydegrees.get(i + 1);
				}
			}
		}
	}

	// 饼状图点击的接口
	public interface OnPieItemClickListener {
		void onClick(int position);
	}
	/**
	 * 饼状图变化的动画
	 *
	 */
	private class PieChartAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// A new array is made on every frame with the length of value, so value must already
			// be set.
			mPieSweep = new float[value.length];
			// Times up to 1 scale every sweep linearly; any later time snaps each sweep to its
			// final angle.
			if (interpolatedTime <= 1) {
				for (int i = 0; i < value.length; i++) {
					if (totalValue <= 0.0001) {
						mPieSweep[i] = 0;
					} else {
						// Each sweep grows linearly with interpolatedTime up to its final angle.
						mPieSweep[i] = interpolatedTime * value[i];
					}

				}
			} else {
				for (int i = 0; i < value.length; i++) {
					if (totalValue <= 0.0001) {
						mPieSweep[i] = 0;
					} else {
						mPieSweep[i] = value[i];
					}
				}
			}
			// Each frame triggers a redraw, which repaints the wedges with the new sweeps.
			invalidate();
		}
	}
}
