package com.cyvonia.cam.android.utils.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyvonia.cam.android.phone.util.DensityUtil;

/**
 * 给图片加文字水印
 */
public class WaterMaskImageUtils {

	/**
	 * 在图片右下角画文字
	 * @param size 文字大小（dp）
	 * @param paddingRight 距右边（dp）
	 * @param paddingBottom 距下边（dp）
	 * @param shadow 文字是否带阴影
	 */
	public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text,
			int size, int color, int paddingRight, int paddingBottom, boolean shadow) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(DensityUtil.dip2px(context, size));
		if (shadow) {
			paint.setShadowLayer(1f, 1f, 1f, 0xFF000000);
		}
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int x = bitmap.getWidth() - bounds.width() - DensityUtil.dip2px(context, paddingRight);
		int y = bitmap.getHeight() - DensityUtil.dip2px(context, paddingBottom);
		Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
		Bitmap result = bitmap.copy(config, true);
		Canvas canvas = new Canvas(result);
		canvas.drawText(text, x, y, paint);
		return result;
	}
}
