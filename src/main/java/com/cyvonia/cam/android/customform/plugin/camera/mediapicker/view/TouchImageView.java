package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片，缩放在 1 倍和 setMaxZoom 之间。
 */
public class TouchImageView extends ImageView {

	private float maxZoom = 3f;
	private float scale = 1f;
	private ScaleGestureDetector detector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float next = Math.max(1f, Math.min(maxZoom, scale * d.getScaleFactor()));
				float factor = next / scale;
				scale = next;
				Matrix m = new Matrix(getImageMatrix());
				m.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(m);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || detector.isInProgress()) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
