/*
 * Draws a 0-to-5 rating as a partly revealed star image: the star bitmap is cropped from the left
 * to value/5 of its width, and the ImageView is resized by the same fraction.
 */
package com.cyvonia.cam.android.mission.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class RatingBarUtil {
	public static void setRatingbarValue(Context mContext, ImageView ratingbarValue, double value) {
		float v = 1f*(float)value/5;
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.five_star_orange);
		// E.g. 3.5 gives 0.7, so a 200 px bitmap is cropped to 140 px; 0 or less becomes 1 px
		// because createBitmap needs a positive width, and above 5 the crop stops at full width.
		int widthValue = (int) (bitmap.getWidth()*v);
		if (widthValue <= 0) {
			widthValue =1;
		} else if (widthValue > bitmap.getWidth()) {
			widthValue = bitmap.getWidth();
		}
		Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, widthValue, bitmap.getHeight());
		ratingbarValue.setImageBitmap(out);
		// The view's layout params are replaced with RelativeLayout ones, 94dp times the fraction
		// wide and 14dp high, with no upper clamp.
		ratingbarValue.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 94f*v), DensityUtil.dip2px(mContext, 14f)));
	}
	
	/**
	 * 显示一个宽度为107的值
	 * @Title: setRatingbarValue2
	 * @param mContext
	 * @param ratingbarValue
	 * @param value
	 * @return void
	 */
	public static void setRatingbarValue2(Context mContext, ImageView ratingbarValue, double value) {
		// Works like setRatingbarValue, except the view is sized 107dp times the fraction by 16dp.
		float v = 1f*(float)value/5;
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.five_star_orange);
		int widthValue = (int) (bitmap.getWidth()*v);
		if (widthValue <= 0) {
			widthValue =1;
		} else if (widthValue > bitmap.getWidth()) {
			widthValue = bitmap.getWidth();
		}
		Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, widthValue, bitmap.getHeight());
		ratingbarValue.setImageBitmap(out);
		ratingbarValue.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 107f*v), DensityUtil.dip2px(mContext, 16f)));
	}
}
