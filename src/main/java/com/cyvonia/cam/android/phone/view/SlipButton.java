package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，并回调 OnChangedListener。setStatus 只改变显示的状态，不回调。
 */
public class SlipButton extends View {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

	private boolean mChecked = false;
	private boolean mEnabled = true;
	private OnChangedListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float knobRadius = radius - 2;
		float cx = mChecked ? w - radius : radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		if (!mEnabled) {
			return false;
		}
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
		return super.performClick();
	}

	/** 设置开关状态（不回调） */
	public void setStatus(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public boolean getStatus() {
		return mChecked;
	}

	public void setCheck(boolean checked) {
		setStatus(checked);
	}

	/** 不可切换，显示为灰色 */
	public void setDisable() {
		mEnabled = false;
		setAlpha(0.5f);
	}

	public void setEnable() {
		mEnabled = true;
		setAlpha(1f);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}
}
