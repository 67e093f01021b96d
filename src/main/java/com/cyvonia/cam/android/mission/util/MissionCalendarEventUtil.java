/*
 * Links a mission to an event in the device's system calendar through the calendar content
 * provider. Both public methods first request calendar permissions through Helper.getPermission
 * and do all provider work inside the granted callback, so nothing is done by the time they
 * return. putMissionEventAndRemind creates or updates the event, stores the mission-to-event id
 * mapping in the tenant's mission event helper, and can add one alert reminder. delRemind reads
 * that mapping to remove the event, its reminders and the mapping itself.
 */
package com.cyvonia.cam.android.mission.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.util.List;

public class MissionCalendarEventUtil {
	public final static String TAG = "respone CalendarEventUtil";
	/**
	 * Read is needed for the calendar query, write for the event and reminder inserts, updates and
	 * deletes.
	 */
	private static final String[] permissions = {Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR};
	public static final String CALENDAR_DISPLAY_NAME = "示例日历";
	public static final String ACCOUNT_NAME = "calendar@account.example";
	public static final String ACCOUNT_TYPE = "com.android.exchange";
	private static String calanderRemiderURL = "content://com.android.calendar/reminders";
	private static String calanderEventURL = "content://com.android.calendar/events";
	private static String calanderURL = "content://com.android.calendar/calendars";
	/**
	 * An advanceminute of -1 means no reminder; any other value is the number of minutes before
	 * start for the alert. start and end go straight into DTSTART and DTEND, which the provider
	 * reads as epoch milliseconds.
	 */
	public static void putMissionEventAndRemind(final Context context, final String missionid, final String title, final long start, final long end, final String remark, final int advanceminute) {
		Helper.getPermission(context,permissions,new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					ContentResolver cr = context.getContentResolver();
					Cursor cursor = cr.query(Uri.parse(calanderURL), null, null,
							null, null);
					String calId = "";
					// The first calendar row returned is used; with no calendars at all, the user
					// is asked to add an account instead.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						calId = cursor.getString(cursor
								.getColumnIndex(CalendarContract.Calendars._ID));
						cursor.close();
						if (!StringUtil.isEmpty(missionid)) {
							String eid = CAMApp.getInstance().getMissionEventDbHelper(CAMApp.getInstance().getTenant()).getEventId(missionid);
							ContentValues event = new ContentValues();
							event.put(CalendarContract.Events.TITLE, title);
							event.put(CalendarContract.Events.DESCRIPTION,
									remark);
							event.put(CalendarContract.Events.CALENDAR_ID, calId);
							event.put(CalendarContract.Events.DTSTART, start);
							event.put(CalendarContract.Events.DTEND, end);
							// HAS_ALARM follows the same -1 rule as the reminder insert further
							// down.
							if(advanceminute!= -1){
								event.put(CalendarContract.Events.HAS_ALARM, 1); // 设置有提醒才能接受到消息
							}else{
								event.put(CalendarContract.Events.HAS_ALARM, 0);
							}
							// With a stored event id, the existing event is updated. If the update
							// changes zero rows, the event no longer exists, so a new one is
							// inserted and its id replaces the stored one. Otherwise the event's
							// old reminders are deleted so the reminder added below is not a
							// duplicate.
							if (!StringUtil.isEmpty(eid)) {
								CAMLog.v(TAG, "update cal del remind " + missionid + " " + eid);
								int ret = cr.update(Uri.parse(calanderEventURL), event, "_id =?", new String[] {eid});
								if(0 == ret){
									// The provider requires a time zone when an event is inserted;
									// the update path leaves the zone unchanged.
									event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
									Uri newEvent = cr.insert(Uri.parse(calanderEventURL), event);
									// The new row's id is the last segment of the returned URI, so
									// a URI ending in /events/42 gives "42".
									eid = String.valueOf(Long.parseLong(newEvent.getLastPathSegment()));
								}else{
									cr.delete(Uri.parse(calanderRemiderURL), "event_id =?", new String[] {eid});
								}
							} else {
								event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
								Uri newEvent = cr.insert(Uri.parse(calanderEventURL), event);
								eid = String.valueOf(Long.parseLong(newEvent.getLastPathSegment()));
							}
							// The mapping is written on every path, so the next call updates this
							// same event instead of creating another.
							CAMApp.getInstance().getMissionEventDbHelper(CAMApp.getInstance().getTenant()).replaceEvent(missionid, String.valueOf(eid));
							if(advanceminute != -1){
								CAMLog.v(TAG, "remind " + missionid + " " + eid);
								ContentValues values = new ContentValues();
								values.put(CalendarContract.Reminders.EVENT_ID, eid);
								values.put(CalendarContract.Reminders.METHOD,
									CalendarContract.Reminders.METHOD_ALERT);
								// For example, advanceminute 15 raises an alert 15 minutes before
								// DTSTART.
								values.put(CalendarContract.Reminders.MINUTES, advanceminute);
								cr.insert(Uri.parse(calanderRemiderURL), values);
							}
						}else{
							T.showShort(context, "会议id为空，无法创建提醒");
						}
					} else {
						T.showShort(context, "请您在系统日历中新建一个账户");
					}
				} catch (Throwable e) {
					CAMLog.v(TAG, e.toString());
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissionList) {
				super.onPermissionDenied(permissionList);
				CAMLog.d("MyDebug","无日历权限MissionCalendarEventUtil putMissionEventAndRemind onPermissionDenied："+permissionList);
			}
		});
	}
	/**
	 * 删除系统日历和提醒
	 */
	public static void delRemind(final Context context, final String missionid){
		Helper.getPermission(context,permissions,new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					if(!StringUtil.isEmpty(missionid)){
						if(context == null){
							T.showShort(context, "上下文为空，删除会议提醒失败");
						}else{
							String eid = CAMApp.getInstance().getMissionEventDbHelper(CAMApp.getInstance().getTenant()).getEventId(missionid);
							if(!StringUtil.isEmpty(eid)){
								CAMLog.v(TAG, "del cal and remind " + missionid + " " + eid);
								ContentResolver cr = context.getContentResolver();
								// Deletion runs only when a mapping exists. Reminders are removed
								// by event_id, then the mapping is dropped so a later put inserts
								// a fresh event.
								cr.delete(Uri.parse(calanderEventURL), "_id =?", new String[] {eid});
								cr.delete(Uri.parse(calanderRemiderURL), "event_id =?", new String[] {eid});
								CAMApp.getInstance().getMissionEventDbHelper(CAMApp.getInstance().getTenant()).delMission(missionid);
							}
						}
					}else{
						T.showShort(context, "会议id为空，删除会议提醒失败");
					}
				} catch (Throwable e) {
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissionList) {
				super.onPermissionDenied(permissionList);
				CAMLog.d("MyDebug","无日历权限MissionCalendarEventUtil delRemind onPermissionDenied："+permissionList);
			}
		});
	}
}
