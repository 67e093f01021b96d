package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像图片处理：圆形/圆角、按资源缩放、组合头像（讨论组）。
 */
public class BitmapUtils {

	/** 裁成圆形（取中间的正方形） */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 圆角，roundPx 为圆角半径（像素） */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 读取图片资源（大图按 2 的倍数缩小到不超过组合头像画布） */
	public static Bitmap getScaleBitmap(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		int sample = 1;
		int max = PropertiesUtil.COMBINE_SIZE;
		while (options.outWidth / (sample * 2) >= max && options.outHeight / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
		if (bitmap == null) {
			// 不是位图的资源（如颜色、矢量图）
			try {
				bitmap = drawableToBitamp(res.getDrawable(id));
			} catch (Resources.NotFoundException e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/** count 个头像组合时每格的位置 */
	public static List<BitmapBean> getBitmapEntitys(int count, Context context) {
		List<BitmapBean> list = new ArrayList<BitmapBean>();
		String prop = PropertiesUtil.readData(count);
		for (String p : prop.split(";")) {
			String[] g = p.split(",");
			BitmapBean bean = new BitmapBean();
			bean.setX(Float.valueOf(g[0]));
			bean.setY(Float.valueOf(g[1]));
			bean.setWidth(Float.valueOf(g[2]));
			bean.setHeight(Float.valueOf(g[3]));
			list.add(bean);
		}
		return list;
	}

	/** 把多个头像按 mEntityList 的位置画到一张图上 */
	public static Bitmap getCombineBitmaps(List<BitmapBean> mEntityList, Bitmap... bitmaps) {
		int size = PropertiesUtil.COMBINE_SIZE;
		Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.parseColor("#DDDDDD"));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < bitmaps.length && i < mEntityList.size(); i++) {
			Bitmap b = bitmaps[i];
			if (b == null) {
				continue;
			}
			BitmapBean bean = mEntityList.get(i);
			RectF dst = new RectF(bean.getX(), bean.getY(), bean.getX() + bean.getWidth(),
					bean.getY() + bean.getHeight());
			canvas.drawBitmap(b, null, dst, paint);
		}
		return newBitmap;
	}

	/**
	 * 头像布局（含 id 为 circleImg 的 CircleTextImageView）画成图片：圆中写 letter，填充色为 backColor
	 * 颜色资源。
	 */
	public static Bitmap getViewBitmap(View v, String letter, int backColor) {
		CircleTextImageView img = (CircleTextImageView) v.findViewById(R.id.circleImg);
		if (img != null) {
			img.setText(letter);
			img.setTextColor(Color.WHITE);
			img.setFillColorResource(backColor);
			img.setImageDrawable(null);
		}
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = Math.max(1, v.getMeasuredWidth());
		int h = Math.max(1, v.getMeasuredHeight());
		v.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}
}
