package com.cyvonia.cam.android.communication.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;

/**
 * 圆形头像：有图片时把图片画成圆形，没有图片时画一个填充色的圆，中间写文字（通常是姓名的后两个字）。
 * 它也是圆形头像 RoundedImageView：同一个行布局（listview_staff、gridview_item_of_add）有的适配器按
 * RoundedImageView 取头像，有的按本类取。
 */
public class CircleTextImageView extends RoundedImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String mText;
	private int mTextColor = Color.WHITE;
	private int mFillColor = Color.TRANSPARENT;
	// 填充用的图片资源（头像底色图），与 mFillColor 二选一
	private Drawable mFillDrawable;

	// 异步加载图片时与该视图绑定的占位图（内含加载任务）
	private Drawable mAsyncImageDrawable;

	private Drawable mShaderDrawable;
	private Bitmap mShaderBitmap;

	public CircleTextImageView(Context context) {
		super(context);
		init();
	}

	public CircleTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFillPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mFillColor = fillColor;
		mFillDrawable = null;
		invalidate();
	}

	/** 颜色资源作为填充色；图片资源（如头像底色图）画满圆 */
	public void setFillColorResource(int fillColorRes) {
		Resources res = getContext().getResources();
		if ("color".equals(res.getResourceTypeName(fillColorRes))) {
			setFillColor(res.getColor(fillColorRes));
		} else {
			mFillColor = Color.TRANSPARENT;
			mFillDrawable = res.getDrawable(fillColorRes);
			invalidate();
		}
	}

	public Drawable getAsyncImageDrawable() {
		return mAsyncImageDrawable;
	}

	public void setAsyncImageDrawable(Drawable asyncImageDrawable) {
		mAsyncImageDrawable = asyncImageDrawable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable == null ? null : getShaderBitmap(drawable, (int) (radius * 2));
		if (bitmap != null) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			canvas.save();
			canvas.translate(cx - radius, cy - radius);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(radius, radius, radius, mBitmapPaint);
			canvas.restore();
			return;
		}
		if (mFillDrawable != null) {
			mFillDrawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius),
					(int) (cy + radius));
			mFillDrawable.draw(canvas);
		} else if (mFillColor != Color.TRANSPARENT) {
			mFillPaint.setColor(mFillColor);
			canvas.drawCircle(cx, cy, radius, mFillPaint);
		}
		if (!TextUtils.isEmpty(mText)) {
			mTextPaint.setColor(mTextColor);
			// 两个字占圆的大约七成宽
			mTextPaint.setTextSize(radius * 0.7f);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float baseline = cy - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mText, cx, baseline, mTextPaint);
		}
	}

	/** 把图片缩放到 size x size（居中裁剪），供圆形着色 */
	private Bitmap getShaderBitmap(Drawable drawable, int size) {
		if (size <= 0) {
			return null;
		}
		if (drawable == mShaderDrawable && mShaderBitmap != null
				&& mShaderBitmap.getWidth() == size) {
			return mShaderBitmap;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		if (dw > 0 && dh > 0) {
			float scale = Math.max((float) size / dw, (float) size / dh);
			int sw = (int) (dw * scale);
			int sh = (int) (dh * scale);
			int left = (size - sw) / 2;
			int top = (size - sh) / 2;
			drawable.setBounds(left, top, left + sw, top + sh);
		} else {
			drawable.setBounds(0, 0, size, size);
		}
		drawable.draw(c);
		mShaderDrawable = drawable;
		mShaderBitmap = out;
		return out;
	}
}
