package com.cyvonia.cam.android.phone.uploadphoto.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给 ImageView 加上缩放和拖动：双指缩放、双击放大/还原、放大后拖动；单击回调 OnPhotoTapListener
 * （点在图片上的相对位置 0~1）。图片换了之后调用 update() 重新适配。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 4.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private OnPhotoTapListener mPhotoTapListener;
	private View.OnLongClickListener mLongClickListener;
	private ClickListener mClickListener;

	/** 点击图片时的回调，x、y 为点在图片上的相对位置（0~1） */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** 单击（不论是否点在图片上） */
	public interface ClickListener {
		void onClick();
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
							mSuppMatrix.postScale(target / scale, target / scale,
									detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mClickListener != null) {
							mClickListener.onClick();
						}
						if (mPhotoTapListener != null) {
							RectF rect = getDisplayRect();
							if (rect != null && rect.contains(e.getX(), e.getY())) {
								float x = (e.getX() - rect.left) / rect.width();
								float y = (e.getY() - rect.top) / rect.height();
								mPhotoTapListener.onPhotoTap(mImageView, x, y);
							}
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
						mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mLongClickListener != null) {
							mLongClickListener.onLongClick(mImageView);
						}
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						mSuppMatrix.postTranslate(-dx, -dy);
						checkAndDisplayMatrix();
						// 放大后拖动时不让外层（如左右翻页）拦截，到边缘时再放开
						ViewParent parent = mImageView.getParent();
						RectF rect = getDisplayRect();
						if (parent != null && rect != null) {
							boolean atEdge = (dx < 0 && rect.left >= -1)
									|| (dx > 0 && rect.right <= mImageView.getWidth() + 1);
							parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE && !atEdge);
						}
						return true;
					}
				});
		imageView.setScaleType(ScaleType.MATRIX);
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	/** 图片或视图大小变化后重新适配并还原缩放 */
	public void update() {
		mSuppMatrix.reset();
		updateBaseMatrix(mImageView.getDrawable());
		checkAndDisplayMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			updateBaseMatrix(mImageView.getDrawable());
			checkAndDisplayMatrix();
		}
	}

	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
		if (d == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float widthScale = (float) viewWidth / dw;
		float heightScale = (float) viewHeight / dh;
		if (mScaleType == ScaleType.CENTER) {
			mBaseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		} else {
			RectF src = new RectF(0, 0, dw, dh);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			if (mScaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			} else {
				fit = Matrix.ScaleToFit.CENTER;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** 不让图片拖出视图：小于视图时居中，大于视图时边缘不留空 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float viewWidth = mImageView.getWidth();
			float viewHeight = mImageView.getHeight();
			float dx = 0, dy = 0;
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
