package com.cyvonia.cam.android.attendrank.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;

import org.json.JSONObject;

/**
 * 考勤排行工具
 */
public class AttendRankUtil {

	/**
	 * 打卡结果中的排行信息："ranking" 为本次签到（或签退）在今天的名次，大于 0 时提示给用户。
	 */
	public static void parseAttendRankingJson(JSONObject result, boolean checkType) {
		if (result == null) {
			return;
		}
		int ranking = result.optInt("ranking", 0);
		if (ranking > 0) {
			T.showLong(CAMApp.getInstance(), "今天第" + ranking + "个" + (checkType ? "签到" : "签退"));
		}
	}

	/** 把未挂到窗口上的 View 按其自身大小画成 Bitmap */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
