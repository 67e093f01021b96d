package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可拖动、双指缩放，中间的正方形框内就是头像，getAvatarBitmap 取出框内的图片。
 */
public class TouchImageView extends ImageView {

	private static final float FRAME_RATIO = 0.8f;
	private static final float MAX_SCALE_TIMES = 5f;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final RectF mFrame = new RectF();
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mMaskPath = new Path();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private float mMinScale = 1f;
	private boolean mNeedInit = true;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mMaskPaint.setColor(Color.argb(150, 0, 0, 0));
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getCurrentScale();
						float factor = detector.getScaleFactor();
						float target = Math.max(mMinScale,
								Math.min(mMinScale * MAX_SCALE_TIMES, scale * factor));
						mMatrix.postScale(target / scale, target / scale, detector.getFocusX(),
								detector.getFocusY());
						keepInFrame();
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	/** 设置要裁剪的图片 */
	public void initTouchImageView(Activity activity, Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		mNeedInit = true;
		if (getWidth() > 0) {
			fitToFrame();
		}
		invalidate();
	}

	private float getCurrentScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void updateFrame() {
		float side = Math.min(getWidth(), getHeight()) * FRAME_RATIO;
		float left = (getWidth() - side) / 2f;
		float top = (getHeight() - side) / 2f;
		mFrame.set(left, top, left + side, top + side);
	}

	/** 图片至少盖满框，居中 */
	private void fitToFrame() {
		updateFrame();
		mNeedInit = false;
		if (mBitmap == null) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		mMinScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - bw * mMinScale) / 2f, (getHeight() - bh * mMinScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private void keepInFrame() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.left > mFrame.left) {
			dx = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			dx = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			dy = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToFrame();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNeedInit && getWidth() > 0) {
			fitToFrame();
		}
		super.onDraw(canvas);
		// 框外变暗
		mMaskPath.reset();
		mMaskPath.setFillType(Path.FillType.EVEN_ODD);
		mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mMaskPath.addRect(mFrame, Path.Direction.CW);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInFrame();
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	/** 框内的图片（头像） */
	public Bitmap getAvatarBitmap() {
		if (mBitmap == null || mFrame.width() <= 0) {
			return null;
		}
		Matrix inverse = new Matrix();
		if (!mMatrix.invert(inverse)) {
			return null;
		}
		RectF src = new RectF(mFrame);
		inverse.mapRect(src);
		int left = Math.max(0, Math.round(src.left));
		int top = Math.max(0, Math.round(src.top));
		int right = Math.min(mBitmap.getWidth(), Math.round(src.right));
		int bottom = Math.min(mBitmap.getHeight(), Math.round(src.bottom));
		if (right <= left || bottom <= top) {
			return null;
		}
		return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
	}
}
