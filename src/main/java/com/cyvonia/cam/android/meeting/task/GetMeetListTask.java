/*
 * Applies an incremental meeting-list sync to the tenant's local store and the device calendar.
 * Modified meetings are written to the meeting table. Meetings in dellist are removed from the
 * meeting and member tables, and the returned version is saved in the tenant's version
 * preferences. The handler then gets what=0. A background CalendarRunnable updates or removes
 * reminders for the changed meetings, and afterwards removes reminders for deleted and cancelled
 * ones. Errors send what=101 with the server text under EXTRA_ERR_INFO via setData.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMeetListTask extends BaseAsyncTask {
    public static final String TAG = "respone GetMeetListTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";

    public GetMeetListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> container) {
        super(context, handler, container);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }

        if (Helper.check(result)) {
            CAMLog.e("meeting", "GetMeetListTask result= " + result.toString());
            JSONArray meetingListArray = result.optJSONArray("meetinglist");
            JSONArray delListArray = result.optJSONArray("dellist");
            long version = result.optLong("version", 0);
            ArrayList<MeetingBean> modifiedLs = GetAttdsCCsUtil
                    .getMeetsByArray(meetingListArray);
            ArrayList<String> delLs = GetAttdsCCsUtil
                    .getDelMeetsByArray(delListArray);
            // Collects ids of meetings whose cancel flag is 1; these stay in the database but must
            // lose their reminders.
            ArrayList<String> statusLs = new ArrayList<String>();
            for (int i = 0; i < modifiedLs.size(); i++) {
                MeetingBean meet = modifiedLs.get(i);
                if (meet != null && meet.getCancel() == 1) {
                    statusLs.add(meet.getId());
                }
            }
            CAMApp.getInstance()
                    .getMeetingDbHelper(CAMApp.getInstance().getTenant())
                    .replaceMeetings(modifiedLs);
            CAMApp.getInstance()
                    .getMeetingDbHelper(CAMApp.getInstance().getTenant())
                    .delMeetings(delLs);
            CAMApp.getInstance()
                    .getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
                    .delMeets(delLs);
            // The cancelled ids are added only after the database deletions, so they are dropped
            // from the calendar but not from the tables. Example: dellist ["a"] and a modified
            // meeting "b" with cancel 1 delete "a" from the tables, while the calendar loses both
            // "a" and "b".
            delLs.addAll(statusLs);
            // The version is saved after the database writes, so the next sync builds on the
            // stored state.
            CAMApp.getInstance().getSpMeetVersionUtil(CAMApp.getInstance().getTenant()).setVersion(version);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
            // Calendar work runs on its own thread after the handler is notified, so the UI does
            // not wait for it; the two lists are handed over and not touched again here.
            new Thread(new CalendarRunnable(modifiedLs, delLs)).start();
        } else {
            String err = result.optString("explanation", "");
            if (err.equals("")) {
                err = result.optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_ERR_INFO, err);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Each decision uses the attend and non-attend sets read once at the start of run, so member
     * changes made later in the run are not seen.
     */
    private class CalendarRunnable implements Runnable {
        private ArrayList<MeetingBean> changeList;
        private ArrayList<String> delList;

        public CalendarRunnable(ArrayList<MeetingBean> changeList, ArrayList<String> delList) {
            this.changeList = changeList;
            this.delList = delList;
        }

        @Override
        public void run() {
            HashSet<String> noAttendMeets = CAMApp.getInstance()
                    .getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
                    .getNoAttendMeets();
            HashSet<String> attendMeets = CAMApp.getInstance()
                    .getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
                    .getAttendMeets();
            // update calendar event and reminder
            if (changeList != null && changeList.size() > 0) {
                for (int i = 0; i < changeList.size(); i++) {
                    MeetingBean b = changeList.get(i);
                    if (b != null && !StringUtil.isEmpty(b.getId())) {
                        // A meeting the user declined, or one that has already started, loses its
                        // reminder. Otherwise a type-1 meeting without an attend entry also loses
                        // it, and every other meeting gets an event whose advance minutes come
                        // from its remind time and start. Example: a future type-0 meeting gets an
                        // event.
                        if (noAttendMeets.contains(b.getId()) || b.getStarttime() <= System.currentTimeMillis()) {
                            // 反馈不参加或已开始的会议去掉提醒
                            CalendarEventUtil.delRemind(CAMApp.getInstance(), b.getId());
                        } else {
                            if (b.getType() == 1 && !attendMeets.contains(b.getId())) {
                                // 类型为1且未参加的会议删除提醒
                                CalendarEventUtil.delRemind(CAMApp.getInstance(), b.getId());
                            } else {
                                CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(), b.getId(),
                                        b.getTheme(), b.getPlace(), b.getStarttime(), b.getFinishtime(),
                                        b.getContent(),
                                        GetAttdsCCsUtil.getAdvanceMinutes(b.getRemindtime(), b.getStarttime()));
                            }
                        }
                    }
                }
            }
            // remove reminders of deleted and cancelled meetings
            if (delList != null && delList.size() > 0) {
                // This loop runs after the change loop, so a cancelled meeting that was just given
                // an event there has its reminder removed here; empty ids are skipped.
                for (int i = 0; i < delList.size(); i++) {
                    String cal = delList.get(i);
                    if (!StringUtil.isEmpty(cal)) {
                        CalendarEventUtil.delRemind(CAMApp.getInstance(), cal);
                    }
                }
            }
        }
    }
}
