/*
 * Clips a picture to a chat-bubble shape by drawing the incoming or outgoing nine-patch mask at
 * the source's size into a new bitmap, then painting the source over it with SRC_IN. Only pixels
 * under the mask's opaque area survive, so the result keeps the bubble outline.
 */
package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;

import com.cyvonia.cam.android.phone.R;

/**
 * 组合绘制蒙版工具
 * 
 */
public class ComposeMaskUtil {

	/**
	 * 绘制蒙版
	 * 
	 * @param context
	 * @param isCome
	 *            是否来信
	 * @param source
	 *            原始图片
	 * @return 蒙版后图片
	 */
	public static Bitmap composeWithMask(Context context, boolean isCome,
			Bitmap source) {
		// 绘制蒙版视图
		NinePatchDrawable mask = null;
		if (isCome) {
			mask = (NinePatchDrawable) context.getResources().getDrawable(
					R.drawable.chat_img_from_bg_mask);
		} else {
			mask = (NinePatchDrawable) context.getResources().getDrawable(
					R.drawable.chat_img_to_bg_mask);
		}
		// The nine-patch is stretched to exactly the source's width and height so that mask and
		// picture line up pixel for pixel when both are drawn at 0,0.
		mask.setBounds(0, 0, source.getWidth(), source.getHeight());
		// ARGB_8888 keeps an alpha channel, so areas outside the bubble stay transparent instead
		// of turning black.
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mask.draw(canvas);

		// 绘制原始视图
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// SRC_IN keeps the source's colour only where the mask already drawn on the canvas has
		// alpha, scaled by that alpha; where the mask is transparent the output stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);

		return bitmap;
	}

}
