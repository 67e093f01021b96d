/*
 * Draws an attendance ring chart with two slices, absent and present, and reports taps on a slice.
 * setData stores the counts and view height, then initDataAndSize derives the slice values,
 * centre, radii and paints and starts a PieChartAnimation. Each animation frame rebuilds sweeps
 * and invalidates, and onDraw paints the sectors, covers the middle with a filled inner circle and
 * writes "real /need" with a label below. onTouchEvent turns a tap inside the ring into an angle
 * through calDegree, and calClickArea maps that angle onto the per-slice angles drawSector stored
 * in degrees. setData must run before the first draw, because the paints and geometry exist only
 * after initDataAndSize.
 */
package com.cyvonia.cam.android.attendsts.pieview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.CAMApp;

public class PieView extends View {
	private final String TAG = "MPieView";
	private Context mContext;
	private PieChartAnimation mAnimation;
	private float parentHeight;
	private float parentWidth;
	private float pieCenterX;
	private float pieCenterY;
	private float pieRadius;
	private float ccOutRadius;
	private float ccInRadius;
	private int attendNeed;
	private int attendReal;
	private String description = "出勤人数";
	/**
	 * Slice values: index 0 holds absent (need minus real), index 1 holds present.
	 */
	private int[] values;
	private int totalValue;
	/**
	 * Sweep angles for the current animation frame, rebuilt by PieChartAnimation and read by
	 * drawSector.
	 */
	private float[] sweeps;
	/**
	 * Full, unanimated sweep of each slice, stored during drawing and read by calClickArea for hit
	 * testing.
	 */
	private Float[] degrees;
	private int[] colors;
	private Paint atdPaint;
	private Paint atdNumberPaint;
	private Paint atdNumberTotalPaint;
	private Paint sectorPaint;
	private Paint ccInPaint;
	private Paint ccOutPaint;
	private PieItemOnClickListener listener;

	public void setPieItemOnClickListener(PieItemOnClickListener li) {
		this.listener = li;
	}

	public interface PieItemOnClickListener {
		public void onClick(int index);
	}

	public PieView(Context context) {
		super(context);
		this.mContext = context;
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * parentHeight1 is in pixels and sets the vertical centre; the width comes from the app's
	 * screen width in initDataAndSize. The 700 ms animation grows the slices from zero.
	 */
	public void setData(int attendNeed1, int attendReal1, String description1,
			int parentHeight1) {
		this.attendNeed = attendNeed1;
		this.attendReal = attendReal1;
		this.description = description1;
		this.parentHeight = parentHeight1;
		initDataAndSize();
		mAnimation = new PieChartAnimation();
		mAnimation.setDuration(700);
		this.startAnimation(mAnimation);
		postInvalidate();
	}

	public void setData(int mCompletion, int mOnTime, int mModify, int over,
			int mAwayEarly, int mNoCard, int mNoAttend, int parentHeight1) {
		this.attendNeed = attendNeed;
		this.attendReal = attendReal;
		this.description = description;
		this.parentHeight = parentHeight1;
		initDataAndSize();
		mAnimation = new PieChartAnimation();
		mAnimation.setDuration(700);
		this.startAnimation(mAnimation);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: sectors first, then the inner fill that hides their centre, then the text
		// on top.
		drawSector(canvas);
		drawCentre2(canvas, attendReal + "", " /" + attendNeed, description);
		// With a zero total every sweep is 0, so a 5dp outline ring is drawn in place of the empty
		// sectors.
		if (totalValue == 0) {
			canvas.drawCircle(pieCenterX, pieCenterY, ccOutRadius, ccOutPaint);
		}
	}

	private void drawSector(Canvas canvas) {
		// The start-angle formula below reads values[0] and values[1] directly, so exactly two
		// slices are required.
		if (values == null || values.length != 2) {
			return;
		}
		RectF rectF = new RectF(pieCenterX - pieRadius, pieCenterY
				- pieRadius, pieCenterX + pieRadius, pieCenterY + pieRadius);
		degrees = new Float[values.length];
		float sweep = 0.0f;
		float sweep3 = 0.0f;
		if (totalValue <= 0) {
			sweep3 = 0;
		} else {
			// Canvas angles run clockwise from 3 o'clock, so 90 is straight down; the start is set
			// so the first slice is centred there. With need 10 and real 6, values are [4, 6], the
			// first slice spans 144°, and it is drawn from 18° to 162°.
			sweep3 = 90 - ((float) values[0] / (values[0] + values[1]))
					* (float) 360 / 2;
		}
		for (int i = 0; i < values.length; i++) {
			sectorPaint.setColor(PieUtil.getColor(i));
			if (totalValue <= 0) {
				sweep = 0;
			} else {
				// The full sweep advances the start angle and is stored for hit testing, while the
				// drawn arc uses the animated sweeps[i], so each slice grows from a fixed start.
				sweep = ((float) values[i] / totalValue) * 360;
			}

			degrees[i] = sweep;
			canvas.drawArc(rectF, sweep3, sweeps[i], true, sectorPaint);
			sweep3 += sweep;
		}
		// Covering the centre leaves a ring whose width is the 5dp gap between pieRadius and
		// ccInRadius.
		canvas.drawCircle(pieCenterX, pieCenterY, ccInRadius, ccInPaint);
	}

	/**
	 * Lays out the front number ending just left of the centre, the rest from the centre
	 * rightward, and the label below, shortening each to fit the square inscribed in the inner
	 * circle.
	 */
	private void drawCentre(Canvas canvas, String frontText, String behindText,
			String bottom) {
		// Half the side of the square inscribed in the inner circle, r/√2; for r = 100 it is about
		// 70.7, so absX is the square's left edge.
		double halfSquareSide = Math.sqrt(2) / 2 * ccInRadius;
		int absX = (int) (pieCenterX - halfSquareSide);
		int space = DensityUtil.dip2px(mContext, 1);
		int heightSpace = DensityUtil.dip2px(mContext, 15);

		int ccInRadius2 = (int) (Math.sqrt(2) * ccInRadius);
		Rect rect = new Rect();
		atdNumberPaint.getTextBounds(frontText, 0, frontText.length(), rect);
		int frontHeight = rect.height();
		int frontWidth = rect.width();
		Rect rect2 = new Rect();
		atdNumberTotalPaint.getTextBounds(behindText, 0, behindText.length(),
				rect2);
		int slashWidth = PieUtil.getTextWidth(" / ", atdNumberTotalPaint);
		Rect rectbottom = new Rect();
		atdPaint.getTextBounds(bottom, 0, bottom.length(), rectbottom);
		int bottomHeight = rectbottom.height();
		int bottomWidth = rectbottom.width();
		String front_v = "";
		String bottom_v = "";
		int y = heightSpace + bottomHeight + frontHeight;
		int empty = DensityUtil.dip2px(mContext, 2);
		int frontX = (int) (pieCenterX - frontWidth - slashWidth / 2 - empty);
		int frontY = (int) (pieCenterY - y / 2 + frontHeight);

		int behindX = (int) (pieCenterX - slashWidth / 2);
		int behindY = frontY;

		int bottomX = (int) (pieCenterX - bottomWidth / 2);
		int bottomY = (int) (pieCenterY + heightSpace / 2 + bottomHeight);

		if (frontWidth + space + slashWidth / 2 > ccInRadius2 / 2) {
			frontX = absX - space;
			front_v = PieUtil.getShortText(frontText, atdNumberPaint,
					(int) (ccInRadius2 / 2 - space - slashWidth / 2 - empty));
		} else {
			front_v = frontText;
		}

		canvas.drawText(front_v, frontX, frontY, atdNumberPaint);

		if (rect2.width() + space + slashWidth / 2 > ccInRadius2 / 2) {
			behindText = PieUtil
					.getShortText(behindText, atdNumberTotalPaint,
							(int) (ccInRadius2 / 2 - space - slashWidth / 2));
		}

		canvas.drawText(behindText, behindX, behindY, atdNumberTotalPaint);

		if (bottomWidth > ccInRadius2) {
			bottomX = absX - space;
			bottom_v = PieUtil.getShortText(bottom, atdPaint, ccInRadius2
					- space * 2);
		} else {
			bottom_v = bottom;
		}
		canvas.drawText(bottom_v, bottomX, bottomY, atdPaint);
	}

	/**
	 * Draws the front and behind texts centred on one line, with the label below, shortening the
	 * combined string when it is wider than the square inscribed in the inner circle.
	 */
	private void drawCentre2(Canvas canvas, String frontText, String behindText,
			String bottom) {
		String listen = frontText + behindText;
		int space = DensityUtil.dip2px(mContext, 1);
		int heightSpace = DensityUtil.dip2px(mContext, 15);

		// Side of the inscribed square (√2·r) less a 1dp margin on each side.
		int ccInRadius2 = (int) (Math.sqrt(2) * ccInRadius - space * 2);
		Rect rect = new Rect();
		atdNumberPaint.getTextBounds(frontText, 0, frontText.length(), rect);
		

		Rect rect2 = new Rect();
		int leftX = (int) ((pieCenterX - ccInRadius) - space);
		atdNumberTotalPaint.getTextBounds(behindText, 0, behindText.length(), rect2);

		Rect tempOnly = new Rect();
		atdNumberTotalPaint.getTextBounds(listen, 0, listen.length(), tempOnly);
		

		Rect rectbottom = new Rect();
		atdPaint.getTextBounds(bottom, 0, bottom.length(), rectbottom);
		int bottomHeight = rectbottom.height();
		int bottomWidth = rectbottom.width();
		String bottom_v = "";
		// Height of the number line, the label and a 15dp gap; half of it is taken above the
		// centre so the block sits vertically centred.
		int y = heightSpace + bottomHeight + rect.height();

		int bottomX = (int) (pieCenterX - bottomWidth / 2);
		int bottomy = (int) (pieCenterY + heightSpace / 2 + bottomHeight);

		if (tempOnly.width() > ccInRadius2) {
			listen = PieUtil.getShortText(frontText + behindText,
					atdNumberPaint, (int) (ccInRadius2 + space * 2));
		}
		Rect temp = new Rect();
		atdNumberTotalPaint.getTextBounds(listen, 0, listen.length(), temp);

		// Centres the possibly shortened combined string horizontally; both parts are then drawn
		// from this x.
		int frontX = (int) (pieCenterX - temp.width() / 2 - space);
		int frontY = (int) (pieCenterY - y / 2 + rect.height());

		int frontwidth = rect.width() + space;

		// If the front text alone fills the width, the whole shortened string is drawn in the
		// number paint with no second part; otherwise it is split back into the front text and the
		// remainder, and the remainder is drawn in the total paint just after the front text's
		// width.
		if (frontwidth >= ccInRadius2) {
			behindText = "";
		} else {
			behindText = listen.substring(frontText.length(), listen.length());
			listen = frontText;
		}
		canvas.drawText(listen, frontX, frontY, atdNumberPaint);
		canvas.drawText(behindText, frontX + frontwidth, frontY,
				atdNumberTotalPaint);

		// A label wider than the square is shortened and drawn from just left of the inner
		// circle's edge instead of being centred.
		if (bottomWidth > ccInRadius2) {
			bottomX = leftX - space;
			bottom_v = PieUtil
					.getShortText(bottom, atdPaint, (int) (ccInRadius2 - space
							* 2));
		} else {
			bottom_v = bottom;
		}

		canvas.drawText(bottom_v, bottomX, bottomy, atdPaint);
	}


	/**
	 * The total equals attendNeed, which is also values[0] + values[1]. The centre comes from the
	 * screen width and the given height; with width 1080 and height 600 it is (540, 300), and the
	 * radius is 300 less 12dp in pixels.
	 */
	public void initDataAndSize() {
		values = new int[2];
		values[0] = attendNeed - attendReal;
		values[1] = attendReal;
		colors = new int[2];
		colors[0] = PieCon.COLORS[0];
		colors[1] = PieCon.COLORS[1];
		totalValue = attendNeed;
		parentWidth = CAMApp.getInstance().getProportion().screenW;
		float minSize = Math.min(parentWidth, parentHeight);
		pieCenterX = parentWidth / 2;
		pieCenterY = parentHeight / 2;
		pieRadius = minSize / 2 - DensityUtil.dip2px(mContext, 12);
		ccOutRadius = pieRadius;
		// The inner radius is 5dp smaller, matching the 5dp stroke of ccOutPaint, so the
		// empty-state outline lines up with the ring.
		ccInRadius = pieRadius - DensityUtil.dip2px(mContext, 5);



		atdPaint = new Paint();
		atdPaint.setAntiAlias(true);
		atdPaint.setStyle(Paint.Style.FILL);
		atdPaint.setTextSize(DensityUtil.dip2px(mContext, 11));
		atdPaint.setColor(Color.parseColor("#5C5C5C"));

		atdNumberPaint = new Paint();
		atdNumberPaint.setAntiAlias(true);
		atdNumberPaint.setStyle(Paint.Style.FILL);
		atdNumberPaint.setTextSize(DensityUtil.dip2px(mContext, 15));
		atdNumberPaint.setColor(Color.parseColor("#FF6705"));

		atdNumberTotalPaint = new Paint();
		atdNumberTotalPaint.setAntiAlias(true);
		atdNumberTotalPaint.setStyle(Paint.Style.FILL);
		atdNumberTotalPaint.setTextSize(DensityUtil.dip2px(mContext, 15));
		atdNumberTotalPaint.setColor(Color.parseColor("#3E3E3E"));

		sectorPaint = new Paint();
		sectorPaint.setAntiAlias(true);
		sectorPaint.setStyle(Paint.Style.FILL);

		ccInPaint = new Paint();
		ccInPaint.setAntiAlias(true);
		ccInPaint.setStyle(Paint.Style.FILL);
		ccInPaint.setColor(Color.parseColor("#F5F5F5"));

		ccOutPaint = new Paint();
		ccOutPaint.setAntiAlias(true);
		ccOutPaint.setColor(Color.parseColor("#ffDCDBDD"));
		ccOutPaint.setStyle(Paint.Style.STROKE);
		ccOutPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 5));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float x = event.getX();
			float y = event.getY();

			// The magnitudes feed calDegree's atan ratios, while the signed offsets choose the
			// quadrant.
			float tapX = Math.abs(x - pieCenterX);
			float tapY = Math.abs(y - pieCenterY);
			// The distance from the centre must lie between the inner and outer radius.
			float dist2 = tapX * tapX + tapY * tapY;
			if (dist2 < pieRadius * pieRadius
					&& dist2 > ccInRadius * ccInRadius) {
				// The quadrant tests use the signed offsets from the centre.
				double degree = calDegree(tapX, tapY, x - pieCenterX, y - pieCenterY);
				int totalCount = calClickArea(degree);
				// calClickArea gives -1 for a tap exactly on a slice boundary or past the last
				// slice, and no callback is made.
				if (listener != null && totalCount >= 0) {
					listener.onClick(totalCount);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Returning true consumes the gesture, so later events of the same touch still arrive
		// here.
		return true;
	}

	/**
	 * Returns an angle from 0 to 360, counter-clockwise from 3 o'clock on screen. A tap straight
	 * above the centre (X 0, Y 50) takes the second branch and gives 90. A zero divisor gives an
	 * infinite ratio whose atan is 90, so a point straight to the left gives 180.
	 */
	protected double calDegree(float X, float Y, float tmp_x, float tmp_y) {
		double degree = 0;

		if (tmp_x > 0 && tmp_y < 0) {
			degree = Math.toDegrees(Math.atan((double) Y / (double) X));
		} else if (tmp_x <= 0 && tmp_y <= 0) {
			degree = 90 + Math.toDegrees(Math.atan((double) X / (double) Y));
		} else if (tmp_x < 0 && tmp_y >= 0) {
			degree = 180 + Math.toDegrees(Math.atan((double) Y / (double) X));
		} else {
			degree = 270 + Math.toDegrees(Math.atan((double) X / (double) Y));
		}

		return degree;
	}

	/**
	 * Slice i covers the open interval between the sum of the earlier degrees and that sum plus
	 * degrees[i]. With degrees [144, 216], 100 gives 0, 200 gives 1, and exactly 144 gives -1.
	 */
	protected int calClickArea(double degree) {
		if (degrees.length < 2) {
			return 0;
		}
		float start = 0;
		float end = degrees[0];
		for (int i = 0; i < degrees.length; i++) {
			if (degree > start && degree < end) {
				return i;
			}
			float next = i + 1 < degrees.length ? degrees[i + 1] + end : end;
			start = end;
			end = next;
		}

		return -1;
	}

	/**
	 * Android calls applyTransformation each frame with interpolatedTime rising from 0 to 1.
	 */
	private class PieChartAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			sweeps = new float[values.length];
			if (interpolatedTime <= 1.0f) {
				for (int i = 0; i < values.length; i++) {
					if (totalValue <= 0) {
						sweeps[i] = 0;
					} else {
						// Scales each slice by progress; a value of 6 out of 10 at t = 0.5 sweeps
						// 108°.
						sweeps[i] = ((float) values[i] * interpolatedTime / totalValue) * 360;
					}
				}
			} else {
				for (int i = 0; i < values.length; i++) {
					if (totalValue <= 0) {
						sweeps[i] = 0;
					} else {
						sweeps[i] = values[i] / totalValue * 360.0f;
					}
				}
			}
			// Forces a redraw so onDraw picks up this frame's sweeps.
			invalidate();

		}
	}

}
