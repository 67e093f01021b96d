/*
 * Schedules and removes a one-shot reminder in the system calendar through the calendar content
 * provider, one per tenant. Two SharedPreferences files hold the state: the file named by the
 * tenant keeps the chosen calendar id under tenant + "id", and the file named tenant + "event"
 * keeps the last event id under tenant + "eventid". In both files 0 means none. setAlarmEvent and
 * setLocAlarmEvent create or replace the event and its reminder and store these ids.
 * delLocAlarmEvent and delAlarmEvent later read the stored event id to delete that event, so a set
 * call has to succeed before a delete finds anything.
 */
package com.cyvonia.cam.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.util.List;

/** 系统日历表操作类 **/
public class AlarmEventUtils {
    public static final String TAG = "respone AlarmEventUtils";
    private final static String AlarmTitleText = "打卡提醒";
    /**
     * Content URIs of the calendar provider's calendars, events and reminders tables; every query,
     * insert, update and delete in this class is built from these strings.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";
    private final static String AccountID = "calendar_id";
    private final static String AlarmTitle = "title";
    private final static String StartTime = "dtstart";
    private final static String EndTime = "dtend";
    private final static String hasAlarm = "hasAlarm";
    private final static String calendarID = "_id";
    /**
     * Both calendar permissions, requested together when setAlarmEvent finds either one missing.
     */
    private static final String[] permissions = {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR};

    /**
     * 设定系统日历闹钟提醒
     *
     * @param context
     * @param alarmTime
     * @param tenant
     */
    public static void setAlarmEvent(final Context context, final long alarmTime, final String tenant) {
        // If either permission is missing, the dialog only asks. The permission request is made
        // when the user taps yes, and the event is written only from onPermissionGranted, so a
        // denial or a no leaves the calendar untouched.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            final CustomDialog mDialog = new CustomDialog(context);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n" + "打卡闹铃提醒需要日历权限，是否申请日历权限？\n");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                    Helper.getPermission(context, permissions, new PermissionsListener() {
                        @Override
                        public void onPermissionGranted() {
                            doSetAlarmEvent(context, alarmTime, tenant);
                        }

                        @Override
                        public void onPermissionDenied(@NonNull List<NoPermission> deniedPermissions) {
                            super.onPermissionDenied(deniedPermissions);
                            CAMLog.d("MyDebug", "设定定时为AlarmEventUtils setAlarmEvent onPermissionDenied：" + deniedPermissions);
                        }
                    });
                }
            });
            mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
        } else {
            doSetAlarmEvent(context, alarmTime, tenant);
        }
    }

    /**
     * The stored calendar id chooses the branch. With no stored id (0), the first calendar is
     * used, a new event and reminder are inserted, and both ids are saved. With a stored id, the
     * stored event is updated in place. If no row matched, a new event is inserted and its id is
     * saved; otherwise the event's old reminders are deleted. Any Throwable, such as a
     * SecurityException from the provider, ends in a toast.
     */
    private static void doSetAlarmEvent(Context context, long alarmTime, String tenant) {
        long calId = context.getSharedPreferences(tenant, Context.MODE_PRIVATE).getLong(tenant + "id", 0 /* 默认没有日历ID */);
        String calanderID;
        try {
            if (calId == 0) {// 不存在日历需要获取系统所有日历
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = Uri.parse(calanderURL);
                Cursor calendarCursor = contentResolver.query(uri, null, null,
                        null, null);
                // With no calendars, nothing is written and no id is stored, so the next call
                // searches again.
                if (calendarCursor.getCount() <= 0) {
                    Toast.makeText(context, "没有可用账户，请添加账户", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 取第一条日历
                calendarCursor.moveToFirst();
                // Only the first row's _id is used; it stays a string for the calendar_id column
                // and is parsed to long only when saved.
                calanderID = calendarCursor.getString(calendarCursor
                        .getColumnIndex(calendarID)); //得到 id
                calendarCursor.close();

            /* 添加日程开始 */
                ContentValues event = new ContentValues();
                event.put(AlarmTitle, AlarmTitleText);
                event.put(AccountID, calanderID);
                // alarmTime goes in unchanged as both start and end, so the event has zero length.
                event.put(StartTime, alarmTime); /* 闹钟时间 */
                event.put(EndTime, alarmTime); /* 闹钟结束时间 */
                event.put(hasAlarm, 1); // 1:闹钟提醒,0:无提醒
                String timeZone = "Asia/Shanghai";
                event.put(CalendarContract.Events.EVENT_TIMEZONE,
                        timeZone);
                Uri newEvent = context.getContentResolver().insert(
                        Uri.parse(calanderEventURL), event);
                // insert returns the new row's URI, whose last segment is the id, e.g.
                // .../events/42 gives 42; a null URI throws here, before any id is saved.
                long id = Long.parseLong(newEvent.getLastPathSegment()); //返回event ID，删除时需要用到
            /* 添加日程结束 */

                //插入闹钟事件到 calanderRemiderURL
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, id);
                // Unlike the other reminders inserted in this class, this one sets no METHOD
                // column.
                values.put(CalendarContract.Reminders.MINUTES, 0); /* 什么时间提醒，0为准点提醒 */
                context.getContentResolver().insert(
                        Uri.parse(calanderRemiderURL), values);


                //保存数据
                //保存日历id
                SharedPreferences shareP = context.getSharedPreferences(tenant, Context.MODE_PRIVATE);
                Editor edit = shareP.edit();
                edit.putLong(tenant + "id", Long.valueOf(calanderID));
                edit.commit();

                //保存提醒id
                SharedPreferences shareP1 = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE);
                edit = shareP1.edit();
                edit.putLong(tenant + "eventid", id);
                edit.commit();
            } else {  // 已有日历，更新提醒事件
                calanderID = String.valueOf(calId);

                // This is 0 when no event id was stored; the update below then runs with _id=0.
                long eventid = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE).getLong(tenant + "eventid", 0);

                ContentValues event = new ContentValues();
                event.put(AlarmTitle, AlarmTitleText);
                event.put(AccountID, calanderID);
                event.put(StartTime, alarmTime); /* 闹钟时间 */
                event.put(EndTime, alarmTime); /* 闹钟结束时间 */
                event.put(hasAlarm, 1); // 1:闹钟提醒,0:无提醒
                //时区改成东八区
                String timeZone = "Asia/Shanghai";
                event.put(CalendarContract.Events.EVENT_TIMEZONE,
                        timeZone);

                // update returns the number of rows changed, and 0 sends the call to the insert
                // branch.
                int updateCount = context.getContentResolver().update(Uri.parse(calanderEventURL), event, "_id=?", new String[]{String.valueOf(eventid)});
                if (updateCount == 0) {
                    Uri newEvent = context.getContentResolver().insert(Uri.parse(calanderEventURL), event);
                    eventid = Long.parseLong(newEvent.getLastPathSegment());
                    //保存提醒id
                    SharedPreferences shareP = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE);
                    Editor edit = shareP.edit();
                    edit.putLong(tenant + "eventid", eventid);
                    edit.commit();
                } else {//更新，先删除之前的提醒
                    // The event kept its id, so its old reminder is removed before the new one is
                    // inserted below; without this step each call would add another reminder to
                    // the same event.
                    context.getContentResolver().delete(Uri.parse(calanderRemiderURL), CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(eventid)});

                }
                //插入闹钟事件到 calanderRemiderURL
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, eventid);
                values.put(CalendarContract.Reminders.METHOD, 1);
                values.put(CalendarContract.Reminders.MINUTES, 0); /* 什么时间提醒，0为准点提醒 */
                context.getContentResolver().insert(
                        Uri.parse(calanderRemiderURL), values);
            }
        } catch (Throwable e) {
            // The error is shown but not rethrown, and any ids already saved are kept.
            T.showLong(CAMApp.getInstance(), "请检查日历权限并开启，否则无法正常使用打卡提醒功能");
        }
    }

    /**
     * Replaces the tenant's event with a new one that carries the caller's title. The calendar id
     * is found as in doSetAlarmEvent but saved at once, before any event is written. No permission
     * check is made, and every failure is swallowed without a message.
     */
    public static void setLocAlarmEvent(Context context, long alarmTime, String tenant, String title) {
        long calId = context.getSharedPreferences(tenant, Context.MODE_PRIVATE).getLong(tenant + "id", 0 /* 默认没有日历ID */);
        String calanderID = calId + "";
        try {
            // The stored long is compared as text, so 0 becomes "0" and starts the calendar
            // lookup.
            if (calanderID.equals("0")) {// 不存在日历需要获取系统所有日历
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = Uri.parse(calanderURL);
                Cursor calendarCursor = contentResolver.query(uri, null, null,
                        null, null);
                if (calendarCursor == null || calendarCursor.getCount() <= 0) {
                    return;
                }
                // 取第一条日历
                calendarCursor.moveToFirst();
                calanderID = calendarCursor.getString(calendarCursor
                        .getColumnIndex(calendarID)); //得到 id
                calendarCursor.close();
                SharedPreferences shareP = context.getSharedPreferences(tenant, Context.MODE_PRIVATE);
                Editor edit = shareP.edit();
                edit.putLong(tenant + "id", Long.valueOf(calanderID));
                edit.commit();
            }
            try {
                // This is 0 when nothing was stored; the deletes below then run with "0" as the
                // selection argument.
                long eventid = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE).getLong(tenant + "eventid", 0);

                ContentValues event = new ContentValues();
                event.put(AlarmTitle, title);
                event.put(AccountID, calanderID);
                event.put(StartTime, alarmTime); /* 闹钟时间 */
                event.put(EndTime, alarmTime); /* 闹钟结束时间 */
                event.put(hasAlarm, 1); // 1:闹钟提醒,0:无提醒
                String timeZone = "Asia/Shanghai";
                event.put(CalendarContract.Events.EVENT_TIMEZONE,
                        timeZone);

                // The old event and its reminders are deleted before anything else, because a new
                // event is always inserted below and the old one is never updated.
                context.getContentResolver().delete(Uri.parse(calanderRemiderURL), CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(eventid)});// 删除旧提醒
                context.getContentResolver().delete(Uri.parse(calanderEventURL), "_id =?", new String[]{String.valueOf(eventid)});

                // If insert returns null, the parse below throws and the inner catch ends the
                // call; by then the old event is already deleted and the stored id has not
                // changed.
                Uri newEvent = context.getContentResolver().insert(Uri.parse(calanderEventURL), event);

                //插入闹钟事件到 calanderRemiderURL
                ContentValues values = new ContentValues();
                // The reminder is always attached to the event just inserted, and its id replaces
                // the stored one.
                eventid = Long.parseLong(newEvent.getLastPathSegment());
                values.put(CalendarContract.Reminders.EVENT_ID, eventid);
                values.put(CalendarContract.Reminders.METHOD, 1);
                values.put(CalendarContract.Reminders.MINUTES, 0); /* 什么时间提醒，0为准点提醒 */
                context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);

                //保存提醒id
                SharedPreferences shareP1 = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE);
                Editor edit1 = shareP1.edit();
                edit1.putLong(tenant + "eventid", eventid);
                edit1.commit();
            } catch (Exception e) {
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Deletes the stored event and then its reminders, but only when a positive event id is
     * stored. It then resets that id to 0 so a repeat call does nothing, and leaves the calendar
     * id stored.
     */
    public static void delLocAlarmEvent(Context context, String tenant) {
        try {
            SharedPreferences shareP = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE);
            long eventid = shareP.getLong(tenant + "eventid", 0);

            if (eventid > 0) {
                context.getContentResolver().delete(Uri.parse(calanderEventURL), "_id =?", new String[]{String.valueOf(eventid)});
                context.getContentResolver().delete(Uri.parse(calanderRemiderURL), CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(eventid)});

                // The id is cleared only after both deletes return; if either one throws, the id
                // stays and a later call tries again.
                Editor edit = shareP.edit();
                edit.putLong(tenant + "eventid", 0);
                edit.commit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Like delLocAlarmEvent, this deletes the stored event and its reminders by the stored event
     * id, but it checks the stored calendar id and keeps the stored ids.
     */
    public static void delAlarmEvent(Context context, String tenant) {
        long calId = context.getSharedPreferences(tenant, Context.MODE_PRIVATE).getLong(tenant + "id", 0 /* 默认没有日历ID */);
        long eventid = context.getSharedPreferences(tenant + "event", Context.MODE_PRIVATE).getLong(tenant + "eventid", 0);
        try {
            // Only the calendar id gates the deletes; the event id is used as read, which is 0
            // when none was stored.
            if (calId != 0) {
                CAMLog.v(TAG, "del Alarm " + tenant + " " + String.valueOf(calId));
                context.getContentResolver().delete(Uri.parse(calanderEventURL), "_id =?", new String[]{String.valueOf(eventid)});
                context.getContentResolver().delete(Uri.parse(calanderRemiderURL), CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(eventid)});
            } else {
                // This is reached when no calendar id was saved, for example before any set call
                // has picked a calendar.
                T.showShort(context, "提醒id为空，删除会议提醒失败");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
