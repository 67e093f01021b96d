package com.cyvonia.cam.android.phone.uploadphoto.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片视图（由 PhotoViewAttacher 处理手势）。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
		if (mPendingScaleType != null) {
			mAttacher.setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (mAttacher == null) {
			// 父类构造时调用，手势处理还没建立
			if (scaleType != ScaleType.MATRIX) {
				mPendingScaleType = scaleType;
			}
			super.setScaleType(scaleType);
		} else if (scaleType == ScaleType.MATRIX) {
			super.setScaleType(scaleType);
		} else {
			mAttacher.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	/** 单击图片视图 */
	public void setOnClick(PhotoViewAttacher.ClickListener listener) {
		mAttacher.setClickListener(listener);
	}
}
