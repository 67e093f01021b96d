package com.cyvonia.cam.android.communication.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情码"[xx]"换成表情图片
 */
public class EmotionConvertUtil {

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static SpannableString convertNormalStringToSpannableString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		if (str == null) {
			return spannable;
		}
		int size = DensityUtil.dip2px(context, 20);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			Object resId = CAMApp.getInstance().getFaceMap().get(matcher.group());
			if (resId == null) {
				continue;
			}
			Bitmap bitmap = CAMApp.getInstance().getFaceDrawableMap().get(resId);
			if (bitmap == null) {
				continue;
			}
			ImageSpan span = new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, size, size, true));
			spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
