/*
 * Mirrors a meeting into the device's system calendar as an event with an optional alert reminder,
 * and removes it again. Both public methods first request calendar read and write permission
 * through Helper.getPermission, and they touch the calendar provider only inside the granted
 * callback. The link between a meeting id and its calendar event id is kept in the current
 * tenant's meet-event database helper. putMeetEventAndRemind reads that link to choose between
 * update and insert, then stores the resulting id. delRemind reads it to find the rows to delete,
 * then removes the record.
 */
package com.cyvonia.cam.android.meeting.util;

import android.Manifest;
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

/**
 * calenderRemider多次insert meet_event_db中数据记录复用必须先删除
 */
public class CalendarEventUtil {
    public static final String TAG = "respone CalendarEventUtil";

    /**
     * Creates or updates the calendar event for meetid. stime and etime become DTSTART and DTEND
     * unchanged. remindmini is the reminder lead time in minutes, and -1 means no reminder.
     * Nothing is written unless permission is granted.
     */
    public static void putMeetEventAndRemind(final Context context,
            final String meetid, final String meetName, final String address,
            final long stime, final long etime, final String content,final int remindmini) {
        Helper.getPermission(context, permissions, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                Cursor userCursor;
                try {

                    String userNameColumn = "";
                    String calID = "";
                    String id = "";

                    userCursor = context.getContentResolver().query(
                            Uri.parse(calanderURL), null, null, null, null);

                    // Any calendar on the device is accepted: the _id of the first row in the
                    // calendars table becomes the event's CALENDAR_ID. With no calendar rows, no
                    // event can be created, so the work stops here.
                    if (userCursor.getCount() <= 0) {
                        T.showShort(context,
                                "请您在系统日历中新建一个账户");
                        return;
                    }
                    userCursor.moveToFirst();
                    userNameColumn = userCursor.getString(userCursor
                            .getColumnIndex("_id"));
                    calID = userNameColumn;
                    userCursor.close();
					if (! StringUtil.isEmpty(meetid)) {
						// An empty id here means this meeting has no stored calendar event yet,
						// which sends it to the insert branch below.
						id = CAMApp.getInstance()
								.getMeetEventDbHelper(CAMApp.getInstance().getTenant())
								.getEventId(meetid);

						ContentValues values = new ContentValues();
						values.put(CalendarContract.Events.TITLE, meetName);
						values.put(CalendarContract.Events.DESCRIPTION, content);
						values.put(CalendarContract.Events.CALENDAR_ID, calID);
						if (!StringUtil.isEmpty(address)) {
							values.put(CalendarContract.Events.EVENT_LOCATION,
									address);
						}
						values.put(CalendarContract.Events.DTSTART, stime);
						values.put(CalendarContract.Events.DTEND, etime);
						// HAS_ALARM follows the reminder choice. For example, remindmini 15 sets
						// it to 1 and a 15-minute alert row is added further down, while -1 sets
						// it to 0 and no reminder row is added.
						if (remindmini != -1) {
							values.put(CalendarContract.Events.HAS_ALARM, 1);
						} else {
							values.put(CalendarContract.Events.HAS_ALARM, 0);
						}

						// With a stored id, the existing event row is updated in place and keeps
						// its event id. eventTimezone is put only on the insert paths, so an
						// updated event keeps the zone it already had.
						if (!StringUtil.isEmpty(id)) {
							CAMLog.v(TAG, "update cal del remind " + meetid
									+ " " + id);
							int updateNum = context.getContentResolver()
									.update(Uri.parse(calanderEventURL),
											values, CalendarContract.Events._ID
													+ " =?",
											new String[] { id });

							// Zero updated rows means the stored id no longer matches any calendar
							// event, so a new event is inserted and its id replaces the stale one.
							// Otherwise the old reminder rows are deleted so the reminder added
							// below does not sit beside earlier ones. That delete also runs when
							// remindmini is -1, which therefore clears the existing reminders.
							if (updateNum == 0) {
								// no match, insert new
								values.put("eventTimezone", "Asia/Shanghai");
								Uri insertUri = context.getContentResolver()
										.insert(Uri.parse(calanderEventURL),
												values);
								// The new event id is the last path segment of the returned URI.
								// Parsing it as a long makes a non-numeric segment throw into the
								// catch below, and a null URI does the same through a
								// NullPointerException.
								id = String.valueOf(Long.parseLong(insertUri
										.getLastPathSegment()));
							} else {
								// get match, del old remind
								context.getContentResolver().delete(
										Uri.parse(calanderRemiderURL),
										CalendarContract.Reminders.EVENT_ID
												+ " =?",

										new String[] { id });
							}
						} else {
							// First write for this meeting. The event gets the Asia/Shanghai zone,
							// and its id is read from the returned URI.
							values.put("eventTimezone", "Asia/Shanghai");
							Uri insertUri = context.getContentResolver()
									.insert(Uri.parse(calanderEventURL), values);
							id = String.valueOf(Long.parseLong(insertUri
									.getLastPathSegment()));
						}
						// db record data
						CAMApp.getInstance()
								.getMeetEventDbHelper(CAMApp.getInstance().getTenant())
								.replaceEvent(meetid, String.valueOf(id));

						// The meeting-to-event mapping is stored just before this step. A failing
						// reminder insert therefore still leaves the event recorded for a later
						// update or delete. The reminder uses the id resolved above, whether it
						// came from the update or an insert.
						if (remindmini != -1) {
							CAMLog.v(TAG, "remind " + meetid + " " + id);
							values = new ContentValues();
							values.put(CalendarContract.Reminders.EVENT_ID, id);
	
							values.put(CalendarContract.Reminders.METHOD,
									CalendarContract.Reminders.METHOD_ALERT);
							values.put(CalendarContract.Reminders.MINUTES,
									remindmini);
							context.getContentResolver().insert(
									Uri.parse(calanderRemiderURL), values);
						}
					} else {
						T.showShort(context,"会议id为空，无法创建提醒");
					}

                } catch (Throwable e) {
                    // Any Throwable ends the work with only a log line, possibly after the event
                    // or the mapping has already been written.
                    CAMLog.v(TAG, e.toString());
                }
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                // On denial the missing permissions are only logged, and no calendar or database
                // change happens.
                super.onPermissionDenied(permissions);
                CAMLog.d("MyDebug","无日历权限CalendarEventUtil putMeetEventAndRemind onPermissionDenied："+permissions);
            }
        });
    }


    /**
     * 删除会议提醒
     * @param context
     * @param meetid
     */
    public static void delRemind(final Context context,final String meetid) {
        // Deletes the event and its reminders by the stored event id, then drops the local
        // mapping. The mapping is removed last, so if a provider delete throws, the record
        // survives for a later call. A meeting with no stored id changes nothing, and exceptions
        // are caught with no further action.
        Helper.getPermission(context, permissions, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                String id = "";
                try {
                    if (!StringUtil.isEmpty(meetid)) {
                        if(context == null){
                            T.showShort(context,"上下文为空，删除会议提醒失败");
                            return;
                        }
                        id = CAMApp.getInstance()
                                .getMeetEventDbHelper(CAMApp.getInstance().getTenant())
                                .getEventId(meetid);

                        if (!StringUtil.isEmpty(id)) {
                            CAMLog.v(TAG, "del cal and remind " + meetid + " " + id);
                            // Both deletes match the same id: the event row by _ID and the
                            // reminder rows by EVENT_ID.
                            context.getContentResolver().delete(
                                    Uri.parse(calanderEventURL),
                                    CalendarContract.Events._ID + " =?",

                                    new String[]{id});

                            context.getContentResolver().delete(
                                    Uri.parse(calanderRemiderURL),
                                    CalendarContract.Reminders.EVENT_ID + " =?",

                                    new String[]{id});

                            // del record data
                            CAMApp.getInstance()
                                    .getMeetEventDbHelper(CAMApp.getInstance().getTenant())
                                    .delMeet(meetid);

                        }
                    } else {
                        T.showShort(context,"会议id为空，删除会议提醒失败");
                    }

                } catch (Throwable e) {

                }
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                super.onPermissionDenied(permissions);
                CAMLog.d("MyDebug","无日历权限 CalendarEventUtil delRemind onPermissionDenied："+permissions);
            }
        });

    }

	public static final String ACCOUNT_TYPE = "com.android.exchange";
	public static final String ACCOUNT_NAME = "calendar@mail.example";
	public static final String CALENDAR_DISPLAY_NAME = "哒咕考勤"; // displayname
	/**
	 * Both permissions are requested together because the methods read the calendars table and
	 * write events and reminders.
	 */
	private static final String[] permissions = new String[]{Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR};
	/**
	 * These provider URIs for calendars, events and reminders are parsed again on each use.
	 */
	private static String calanderURL = "content://com.android.calendar/calendars";
	private static String calanderEventURL = "content://com.android.calendar/events";
	private static String calanderRemiderURL = "content://com.android.calendar/reminders";
}
