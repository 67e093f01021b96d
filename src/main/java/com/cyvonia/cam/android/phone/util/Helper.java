/*
 * Static helpers shared across the app's screens: they read server JSON results (retcode and
 * explanation), toggle waiting and empty-state views, show or hide the soft keyboard, request
 * runtime permissions and turn denials into text, judge location fixes and device traits, and
 * format reminder times, dates and periods. The methods are stateless and hold no fields of their
 * own beyond constants. The server-time helpers read the current time from CAMApp.getServerTime()
 * rather than the device clock. Dialog helpers build a CustomDialog whose buttons dismiss it
 * before acting.
 */
package com.cyvonia.cam.android.phone.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 公共方法：服务器结果判断、等待档板、输入法、权限、定位结果判断、时间段文字等
 */
public class Helper {

	/** 服务器处理成功的retcode */
	public static final int JSON_HTTP_SUCCESS = 0;

	/** 百度定位失败时经纬度返回的值 */
	private static final double LOC_FAILED_VALUE = 4.9E-324;

	/** 填满父布局 */
	public static final RelativeLayout.LayoutParams fillparent = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	// ===================== 服务器结果 =====================

	/**
	 * 服务器结果是否成功：有结果且retcode为0（没有retcode按0算）；null算失败
	 */
	public static boolean check(JSONObject json) {
		// optInt returns 0 when "retcode" is absent or not numeric, so {"explanation":"x"} passes
		// while {"retcode":3} fails.
		return json != null && json.optInt("retcode") == JSON_HTTP_SUCCESS;
	}

	/**
	 * 长连接通知的结果判断，规则同check
	 */
	public static boolean checkNotify(JSONObject json) {
		return check(json);
	}

	/**
	 * Throws on null data; a missing retcode reads as 0 and so counts as success.
	 */
	public static boolean isSuccess(JSONObject data) {
		return data.optInt("retcode") == JSON_HTTP_SUCCESS;
	}

	/**
	 * 服务器返回的原因（explanation），没有时为空串；json为null时给出无法连接的提示
	 */
	public static String getErrReason(JSONObject json) {
		if (json == null) {
			return "无法连接到服务器";
		}
		// A present but empty explanation also yields "", so callers cannot tell it apart from a
		// missing one.
		return json.optString("explanation", "");
	}

	/**
	 * 同getErrReason，服务器没有给出原因时带上错误代码
	 */
	public static String getErrReason(JSONObject json, int errCode) {
		// A null json and a json without an explanation both reach the fallback; for example
		// errCode 500 gives "无法连接到服务器(错误代码500)".
		String reason = json == null ? "" : json.optString("explanation", "");
		if (TextUtils.isEmpty(reason)) {
			reason = "无法连接到服务器(错误代码" + errCode + ")";
		}
		return reason;
	}

	/** 服务器结果的retcode，没有结果时为-1 */
	public static int getErrCode(JSONObject json) {
		// Only a null json gives -1; a json without "retcode" gives 0, the same as success.
		return json == null ? -1 : json.optInt("retcode");
	}

	/** 定位失败时给用户看的错误代码 */
	public static String getErrCode(BDLocation location) {
		return location == null ? "" : "(" + location.getLocType() + ")";
	}

	// ===================== 界面 =====================

	public static void setHeightAndWidth(View view, int height, int width) {
		if (view == null) {
			return;
		}
		// Arguments arrive as height, width, but the LayoutParams constructor takes width first,
		// hence the swapped order below.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// A view not yet added to a parent has no params, so fresh ones are built instead of
			// editing null.
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			lp.height = height;
			lp.width = width;
			// Setting the params again, even though lp was edited in place, is what triggers a new
			// layout pass.
			view.setLayoutParams(lp);
		}
	}

	/** Android 6.0起转圈进度条默认不转动，这里设为不确定模式 */
	public static void setProgressFor6(ProgressBar progressBar) {
		if (progressBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			progressBar.setIndeterminate(true);
		}
	}

	/** 显示等待档板 */
	public static void waitingOn(View baffle) {
		if (baffle != null) {
			baffle.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏等待档板 */
	public static void waitingOff(View baffle) {
		if (baffle != null) {
			baffle.setVisibility(View.GONE);
		}
	}

	public static void showNoData(View noData) {
		if (noData != null) {
			noData.setVisibility(View.VISIBLE);
		}
	}

	public static void hideNoData(View noData) {
		if (noData != null) {
			noData.setVisibility(View.GONE);
		}
	}

	/** 清空列表并刷新 */
	public static void cleanList(BaseAdapter adapter, Collection<?> list) {
		if (list != null) {
			// The collection is cleared before the adapter is notified, so the list redraws from
			// the already-emptied data.
			list.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 清空分页列表并刷新 */
	public static void cleanList(BaseAdapter adapter, ListData<?> list) {
		// A null ListData is passed on as a null collection, so only the adapter refresh happens.
		cleanList(adapter, list == null ? null : list.getListData());
	}

	public static void hideInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden for the window the view belongs to, so any view in that
			// window can be passed.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		// Focus is requested first so the view is the target the keyboard attaches to when
		// showSoftInput runs.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static int getScreenDensityInInt(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Returns dots per inch such as 160 or 480, not the scale factor.
		return dm.densityDpi;
	}

	/** 滚轮控件的字号（像素） */
	public static int getWheelFontSize(Context context) {
		return DensityUtil.sp2px(context, 18);
	}

	// ===================== 权限 =====================

	public static void getPermission(Context context, String[] permissions,
			PermissionsListener listener) {
		PermissionManager.requestPermission(context, permissions, listener);
	}

	/** 申请存储权限 */
	public static void isStorageCanUse(Context context, PermissionsListener listener) {
		getPermission(context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }, listener);
	}

	/** 是否已有读写外部存储的权限 */
	public static boolean hasStoragePermission4ExternalFiles(Context context) {
		return ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** 被拒绝的权限的提示文字，例如"缺少相机、定位权限" */
	public static String getNoPermissionString(List<NoPermission> permissions) {
		List<String> names = new ArrayList<String>();
		if (permissions != null) {
			for (NoPermission p : permissions) {
				String name = getPermissionName(p.permission);
				// Several permissions can share one name, such as read and write storage both
				// giving "存储", so duplicates are dropped; camera plus fine and coarse location
				// yields "缺少相机、定位权限".
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		// Empty or null input gives "缺少权限"; names keep first-seen order.
		return "缺少" + TextUtils.join("、", names) + "权限";
	}

	private static String getPermissionName(String permission) {
		if (permission == null) {
			return "";
		}
		// Checks run in order and the first substring match wins.
		if (permission.contains("CAMERA")) {
			return "相机";
		} else if (permission.contains("LOCATION")) {
			return "定位";
		} else if (permission.contains("STORAGE")) {
			return "存储";
		} else if (permission.contains("RECORD_AUDIO")) {
			return "麦克风";
		} else if (permission.contains("CONTACTS")) {
			return "通讯录";
		} else if (permission.contains("PHONE")) {
			return "电话";
		} else if (permission.contains("CALENDAR")) {
			return "日历";
		}
		// Unmatched names fall back to the part after the last dot, so
		// "android.permission.SEND_SMS" gives "SEND_SMS"; with no dot lastIndexOf is -1 and the
		// whole string is kept.
		return permission.substring(permission.lastIndexOf('.') + 1);
	}

	/** 提示缺少的权限，并可跳到应用的设置页去打开 */
	public static void showGoSettingDlg(final Activity activity, List<NoPermission> permissions) {
		// Skipping a finishing activity keeps the dialog from being shown on a window that is
		// going away.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage(getNoPermissionString(permissions) + "，请到设置中打开");
		dialog.setPositiveButton("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package URI points the settings screen at this app's own details page, where
				// permissions can be turned on.
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	// ===================== 定位 / 设备 =====================

	/** 浮点数是否为0 */
	public static boolean isZero(double d) {
		// The tolerance is 1e-6, so a coordinate such as 0.0000005 also counts as zero.
		return Math.abs(d) < 0.000001;
	}

	/** 经度或纬度是否为定位失败的值 */
	public static boolean isLatOrLngFailed(double d) {
		// A coordinate fails if it is NaN, within 1e-6 of zero, or exactly the failure constant;
		// any one failing part fails the whole fix in isLocFailed.
		return Double.isNaN(d) || isZero(d) || d == LOC_FAILED_VALUE;
	}

	public static boolean isLocFailed(double lat, double lng) {
		return isLatOrLngFailed(lat) || isLatOrLngFailed(lng);
	}

	/** 精度是否无效 */
	public static boolean isAccuracyFailed(double radius) {
		// Float.MIN_VALUE is the smallest positive float, so it is rejected separately because
		// radius <= 0 does not catch it.
		return Double.isNaN(radius) || radius <= 0 || radius == Float.MIN_VALUE;
	}

	/** 服务器的原因是否为"没有定位信息，不允许打卡" */
	public static boolean isNoLocNotAllowCheckTip(String reason) {
		// Both words must appear, in any order and at any position.
		return reason != null && reason.contains("定位") && reason.contains("不允许");
	}

	/** 是否打开了开发者模式 */
	public static boolean isEnableDevelopModel() {
		try {
			// The default 0 covers devices where the setting is absent, and any exception also
			// reads as disabled.
			return Settings.Global.getInt(CAMApp.getInstance().getContentResolver(),
					Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 是否为模拟器：0为真机，其余为判断出的原因（1 指纹、2 硬件、3 型号、4 无蓝牙/传感器的运营商名）
	 */
	public static int isVirtual(Context context) {
		// Lower-casing with Locale.US keeps the match stable under locales with special casing
		// rules; null build fields become "" so the checks never throw.
		String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase(Locale.US);
		if (fingerprint.startsWith("generic") || fingerprint.contains("vbox")
				|| fingerprint.startsWith("unknown")) {
			return 1;
		}
		String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
		if (hardware.contains("goldfish") || hardware.contains("ranchu")
				|| hardware.contains("vbox86") || hardware.contains("nox")) {
			return 2;
		}
		// Model is matched case-sensitively, unlike fingerprint and hardware.
		String model = Build.MODEL == null ? "" : Build.MODEL;
		if (model.contains("google_sdk") || model.contains("Emulator")
				|| model.contains("Android SDK built for")) {
			return 3;
		}
		// Checks run in order and the first hit decides the code, so a device matching both
		// fingerprint and hardware reports 1.
		if ("generic".equals(Build.BRAND) && "generic".equals(Build.DEVICE)) {
			return 4;
		}
		return 0;
	}

	/**
	 * 应用内拍照界面用后置摄像头；设备上没有后置摄像头时改用系统相机
	 */
	public static boolean isNeedSysCamera() {
		try {
			int n = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < n; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					// Stops at the first back-facing camera; zero cameras or an exception while
					// querying fall through to true, choosing the system camera.
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 设备是否支持活体检测（需要前置摄像头） */
	public static boolean isCanFaceLive() {
		try {
			int n = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < n; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// Mirror of isNeedSysCamera for the front camera, but an exception or no
					// cameras gives false here.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 打卡成功的震动 */
	public static void playCheckVibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates once for 300 milliseconds.
			vibrator.vibrate(300);
		}
	}

	/** 提示关闭模拟位置（开发者选项中），cancelText为取消按钮的文字 */
	public static void showShutOffFakeLoaction(final Context context, String cancelText) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("检测到您使用了模拟位置，请在开发者选项中关闭模拟位置后再打卡");
		dialog.setPositiveButton("去关闭", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				// NEW_TASK lets a non-Activity context start the settings screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					// If the developer settings screen cannot be opened, the general settings
					// screen is tried instead; this second start is not guarded.
					context.startActivity(new Intent(Settings.ACTION_SETTINGS)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
		dialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	// ===================== 时间 =====================

	/** 提醒时间：1440及以上是绝对时间（1440 + 当天的分钟数），以下是前移/延迟的分钟数 */
	public static boolean isAbsouluteTime(int time) {
		// 1440 is the number of minutes in a day, marking where relative offsets end and absolute
		// times begin.
		return time >= 1440;
	}

	/** 绝对提醒时间转为"HH:mm" */
	public static String getFormatTime(int time) {
		// Example: 1950 % 1440 = 510, and 510 gives 8 hours and 30 minutes, so "08:30".
		int minutes = time % 1440;
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** "HH:mm"转为绝对提醒时间（1440 + 当天的分钟数） */
	public static int FormatTime2Time(String time) {
		String[] hm = time.split(":");
		// Inverse of getFormatTime: "08:30" gives 1440 + 480 + 30 = 1950; input without a colon or
		// with non-numeric parts throws.
		return 1440 + Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}

	/** 保留两位小数 */
	public static String floatFormat(float f) {
		// Locale.US keeps the dot as decimal separator, so 3.14159 gives "3.14".
		return String.format(Locale.US, "%.2f", f);
	}

	private static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Year and day-of-year are compared in the default time zone, so times of day are ignored.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 两个时间是否在同一周（周一为一周的第一天） */
	public static boolean isSameWeek(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		// The first day of week is set before the time so week fields are computed with Monday
		// starts.
		c1.setFirstDayOfWeek(Calendar.MONDAY);
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setFirstDayOfWeek(Calendar.MONDAY);
		c2.setTime(d2);
		// Week-year is used instead of YEAR because days near New Year can fall in a week that
		// belongs to the neighbouring year.
		return c1.getWeekYear() == c2.getWeekYear()
				&& c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 两个时间的关系：7 同一天，1 同一周，6 同一月，0 其它（周一为一周的第一天）
	 */
	public static int getType4DateDelta(Date date, Date other) {
		// Same day is tested before week and week before month, since each narrower match also
		// satisfies the wider ones.
		if (isSameDay(date, other)) {
			return 7;
		}
		if (isSameWeek(date, other)) {
			return 1;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(other);
		// Reached only when not in the same week, so a Monday-to-Sunday week crossing two months
		// still returns 1 rather than 0.
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) {
			return 6;
		}
		return 0;
	}

	/** 消息时间的关系，取值同getType4DateDelta */
	public static int getType4TimeDelta(Date time, Date other) {
		return getType4DateDelta(time, other);
	}

	/** 相对服务器时间：今天返回-1，昨天返回0，其它返回1 */
	public static int isYesterdayOrToday(Date date) {
		Date now = CAMApp.getServerTime();
		if (isSameDay(date, now)) {
			return -1;
		}
		// Yesterday is found by stepping back exactly 24 hours from server time and comparing
		// calendar days.
		if (isSameDay(date, new Date(now.getTime() - 24L * 60 * 60 * 1000))) {
			return 0;
		}
		return 1;
	}

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat is built per call because instances are not safe to share across
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 日期文字：year（自1900起的年数，同Date.getYear）所在年份省略年 */
	@SuppressWarnings("deprecation")
	public static String getDateString(Date date, int year) {
		// Date.getYear counts years from 1900, so year should come from another Date's getYear, as
		// getPeriodString does with server time.
		if (date.getYear() == year) {
			return format("M月d日", date);
		}
		return format("yyyy年M月d日", date);
	}

	/** 时间段：同一天只写一次日期，如"2024-05-06 09:00~18:00" */
	public static String getPeriodStringAllShow(Date start, Date end) {
		if (isSameDay(start, end)) {
			return format("yyyy-MM-dd HH:mm", start) + "~" + format("HH:mm", end);
		}
		return format("yyyy-MM-dd HH:mm", start) + "~" + format("yyyy-MM-dd HH:mm", end);
	}

	/** 时间段，今年的日期省略年 */
	public static String getPeriodString(Date start, Date end) {
		// Server time decides which year counts as the current one.
		return getPeriodString(CAMApp.getServerTime().getYear(), start, end);
	}

	/** 时间段，year（自1900起的年数）年内的日期省略年 */
	@SuppressWarnings("deprecation")
	public static String getPeriodString(int year, Date start, Date end) {
		// The year is dropped only when both ends fall in the given year; otherwise both ends show
		// it.
		boolean thisYear = start.getYear() == year && end.getYear() == year;
		String dayPattern = thisYear ? "MM-dd" : "yyyy-MM-dd";
		if (isSameDay(start, end)) {
			// Same-day periods print one date, such as "MM-dd HH:mm~HH:mm".
			return format(dayPattern + " HH:mm", start) + "~" + format("HH:mm", end);
		}
		return format(dayPattern + " HH:mm", start) + "~" + format(dayPattern + " HH:mm", end);
	}

	/** 按天的时间段：同一天只写一个日期 */
	public static String getPeriodDayStringAllShow(Date start, Date end) {
		if (isSameDay(start, end)) {
			return format("yyyy-MM-dd", start);
		}
		return format("yyyy-MM-dd", start) + "~" + format("yyyy-MM-dd", end);
	}

	/** 按天的时间段，今年的日期省略年 */
	@SuppressWarnings("deprecation")
	public static String getPeriodDayString(Date start, Date end) {
		// Same rule as getPeriodString, but with day-only patterns and no time of day.
		int year = CAMApp.getServerTime().getYear();
		boolean thisYear = start.getYear() == year && end.getYear() == year;
		String dayPattern = thisYear ? "MM-dd" : "yyyy-MM-dd";
		if (isSameDay(start, end)) {
			return format(dayPattern, start);
		}
		return format(dayPattern, start) + "~" + format(dayPattern, end);
	}

	/** 部门人数文字 */
	public static String formatStaffCounts(int count) {
		// Example: 12 gives "(12人)".
		return "(" + count + "人)";
	}
}
