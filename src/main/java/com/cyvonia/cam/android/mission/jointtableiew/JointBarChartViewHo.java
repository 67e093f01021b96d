/*
 * Draws a horizontal stacked bar chart with one row per statistics entry. setValue stores the rows
 * and the pixel geometry and asks for a redraw. onDraw then paints the vertical axis, the grid
 * lines, each row's name to the left of the axis, and each row's coloured segments followed by its
 * total score. Row i takes a band of yunit pixels starting at yunit*i + barBetween, and both
 * drawing and touch hit-testing use that formula, so they must change together. A touch down
 * records the row under the finger, and the next up reports that row's index to the listener.
 */
package com.cyvonia.cam.android.mission.jointtableiew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.mission.tableview.BarChartConst;
import com.cyvonia.cam.android.mission.tableview.BarChartUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JointBarChartViewHo extends View {
	private Paint yLinePaint;
	private Paint vLinePaint;
	private Paint yLabelpaint;
	private Paint barPaint;
	private Paint valuePaint;
	// 最大值
	private int maxValue;
	private float width;
	private float height;
	private int yunit;
	private int barBetween;
	private float xWidth;
	/**
	 * Right margin kept free of bars; setValue sets it to 25 dp.
	 */
	private float xRightEdge = 0;
	/**
	 * X position of the vertical axis: names are drawn to its left and every bar starts on it.
	 */
	private float yLeftEdge = 0;
	/**
	 * Row found by the last ACTION_DOWN, or -1 when the touch hit no row.
	 */
	private int currentShowValueIndex = -1;
	private DecimalFormat df;
	private ClickBarListener clickBarListener;
	// y刻度
	private int yAxisScaleCount = 5;
	private ArrayList<MissionStatistics> datas = new ArrayList<MissionStatistics>();
	private Context context;

	public JointBarChartViewHo(Context context) {
		super(context);
		init();
	}

	public JointBarChartViewHo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		context = getContext();
		yLinePaint = new Paint();
		vLinePaint = new Paint();
		yLabelpaint = new Paint();
		barPaint = new Paint();
		valuePaint = new Paint();
		// y轴 刻度
		yLinePaint.setColor(Color.parseColor("#ffffff"));
		vLinePaint.setColor(Color.parseColor("#ffffff"));
		yLabelpaint.setColor(Color.parseColor("#787878"));
		yLabelpaint.setTextSize(DensityUtil.dip2px(context, 12));
		yLabelpaint.setAntiAlias(true);
		// bar
		barPaint.setColor(BarChartConst.COLORS[3]);
		// bar数字
		valuePaint.setColor(Color.parseColor("#999999"));
		valuePaint.setTextSize(DensityUtil.dip2px(context, 12));
		valuePaint.setAntiAlias(true);
	}

	public void setValue(ArrayList<MissionStatistics> datas, DecimalFormat df,
			int max, int width, int height, int yunit, float yLeftEdgeScale) {
		this.datas = datas;
		this.df = df;
		this.maxValue = max;
		this.width = width;
		this.height = height;
		this.yunit = yunit;
		// The bar takes two thirds of a row and the gap one third; for example, yunit 48 gives
		// barBetween 16 and a bar height of 32.
		this.barBetween = yunit / 3;
		this.xRightEdge = DensityUtil.dip2px(context, 25);
		// For example, width 1000 and scale 0.3 put the axis at x 300, and a 75 px right margin
		// leaves an xWidth of 625 px for a value equal to maxValue.
		this.yLeftEdge = width * yLeftEdgeScale;
		this.xWidth = width - xRightEdge - yLeftEdge;
		invalidate();
	}

	public void setClickBarListener(ClickBarListener clickBarListener) {
		this.clickBarListener = clickBarListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawYAxis(canvas);
		drawXScale(canvas);
		drawYLabel(canvas);
		drawBar(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int y = (int) event.getY();
			currentShowValueIndex = -1;
			for (int i = 0; i < datas.size(); i++) {
				// Each hit band is a full yunit high and covers a bar plus the gap below it. With
				// yunit 48 and barBetween 16, row 0 spans 16..64 and row 1 spans 64..112, and y 64
				// picks row 0 because the loop breaks on the first match.
				int unitY = yunit * i + barBetween;
				if (y <= unitY + yunit && y >= unitY) {
					currentShowValueIndex = i;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (event.getAction() != MotionEvent.ACTION_CANCEL) {
				if (clickBarListener != null && datas.size() >= 0) {
					// A row must have been hit on ACTION_DOWN; the index is -1 when a touch lands
					// outside every row.
					if (datas.size() >= currentShowValueIndex + 1
							&& currentShowValueIndex >= 0) {
						MissionStatistics entity = datas
								.get(currentShowValueIndex);
						if (entity != null) {
							clickBarListener.onClickBar(currentShowValueIndex);
							CAMLog.e("barview", "点击柱子  currentShowValueIndex="
									+ currentShowValueIndex);
						}

					}

				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
		// matching ACTION_UP.
		return true;
	}

	// 画Y坐标
	private void drawYLabel(Canvas canvas) {
		// Bar height, used to centre the name vertically on its bar.
		int BarH = yunit - barBetween;
		Paint.FontMetrics fm = yLabelpaint.getFontMetrics();
		float textHeight = fm.bottom - fm.top; // 计算文字高度
		String blankName = "";
		int i = 0;
		for (MissionStatistics entity : datas) {
			String name = "";
			// Rows without a title fall back to the staff member's name.
			if (StringUtil.isEmpty(entity.getMiTitle())) {
				name = entity.getStaff().getName();
			} else {
				name = entity.getMiTitle();
			}

			int py = yunit * i + barBetween;
			// Label room is the distance to the axis minus 20 dp.
			int stext = (int) (yLeftEdge - DensityUtil.dip2px(context, 20));
			// Short names are padded on the left with spaces until they fill the label room, so
			// that, drawn from x 0, they end near the axis.
			if (BarChartUtil.getStringWidth(yLabelpaint, name) < stext) {
				while (BarChartUtil.getStringWidth(yLabelpaint, name) < stext) {
					name = " " + name;
				}
				blankName = name;
			} else {
				blankName = "";
				// A long name is built up one character at a time while the text so far still
				// fits; at the first overflow its last character is swapped for "...".
				for (int j = 0; j < name.length(); j++) {
					String word = Character.toString(name.charAt(j));
					if (BarChartUtil.getStringWidth(yLabelpaint, blankName) <= stext) {
						blankName += word;
					} else {
						blankName = blankName.substring(0,
								blankName.length() - 1) + "...";
						break;
					}
				}
			}
			// Baseline is the bar top plus half the bar height plus half the text height, minus a
			// 3 px nudge, which centres the text on the bar.
			float ts = py + BarH / 2 + textHeight / 2 - 3;
			canvas.drawText(blankName, 0, ts, yLabelpaint);
			i++;
		}
	}

	// 画横向bar
	private void drawBar(Canvas canvas) {
		int BarH = yunit - barBetween;
		int color = BarChartConst.COLORS[3];
		// Segments of a row sit end to end: each is xWidth * score / maxValue wide and starts
		// where the previous one ended. For example, with maxValue 5 and xWidth 625, scores 1 and
		// 2 give segments 300..425 and 425..675.
		for (int i = 0; i < datas.size(); i++) {
			MissionStatistics entity = datas.get(i);
			if (entity != null) {
				double comscore = entity.getComScore();
				float barG = 0;
				float barX = 0;
				for (int j = 0; j < entity.getIndicators().size(); j++) {
					Indicator indicator = entity.getIndicators().get(j);
					if (indicator != null) {
						color = BarChartConst.COLORS[indicator.getColor()];
						barPaint.setColor(color);
						double value = indicator.getAveWeightScore();
						double vX = 0;
						// A zero maximum draws zero-width segments instead of dividing by zero.
						if (maxValue == 0) {
							vX = 0;
						} else {
							vX = value / (maxValue);
						}
						// 多色柱子的偏移量
						if (j == 0) {
							barX = yLeftEdge;
						}
						barG = yunit * i + barBetween;
						float y = barG + BarH;
						float x = barX + (float) (xWidth * vX);
						canvas.drawRect(barX, barG, x, y, barPaint);
						CAMLog.e("barview", "drawBar=(" + barX + "," + barG
								+ "," + x + "," + y + ")");
						barX = x;
					}

				}

				// 把值写在柱子旁
				int valueY = (int) (barG + BarH / 2);
				drawXValue(
						canvas,
						df == null ? BarChartUtil.formatDoubleValue(comscore)
								: BarChartUtil.formatDoubleValue(df, comscore),
						valuePaint, valueY, barX + 10);
			}

		}
		CAMLog.e("barview", "drawBar end");
	}

	// 画数值 每个bar 数值
	private void drawXValue(Canvas canvas, String xValue, Paint paint, int y,
			float x) {
		// 取得文字高度
		int textHeight = DensityUtil.dip2px(context, 12);
		float ts = y + textHeight / 2f - 3;
		CAMLog.e("barview", "textHeight/2=" + textHeight / 2f);
		CAMLog.e("barview", "blankname_MARGINTOP=" + ts);
		canvas.drawText(xValue, x, ts, paint);
	}

	// 画刻度
	private void drawXScale(Canvas canvas) {
		// Splits the bar area into five steps and draws a full-height line at steps 1 through
		// yAxisScaleCount; step 0 is the axis drawn by drawYAxis.
		float xUnit = xWidth / (5);
		float hFactor;
		for (int i = 1; i < yAxisScaleCount + 1; i++) {
			hFactor = yLeftEdge + i * xUnit;
			canvas.drawLine(hFactor, 0, hFactor, height, vLinePaint);
		}
	}

	// 画Y轴
	private void drawYAxis(Canvas canvas) {
		canvas.drawLine(yLeftEdge, 0, yLeftEdge, height, yLinePaint);
		CAMLog.e("barview", "画y轴=(" + yLeftEdge + "," + 0 + "," + yLeftEdge + ","
				+ height + ")");
	}

	/**
	 * Receives the row index of a tapped bar.
	 */
	public interface ClickBarListener {

		public void onClickBar(int position);

	}

}
