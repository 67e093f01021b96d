/*
 * Handles the reply for one meeting's member and reply data and writes it into the tenant's local
 * databases. When the reply passes Helper.check and a meeting id was given, it replaces changed
 * members, deletes removed ones, replaces the replies and finally stores the new version. The
 * handler then gets what=0 with that version. On failure a toast shows the server's text and
 * what=101 carries it in a Bundle in obj. Cancellation sends what=101 with no payload.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.ChangedMembers;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMeetDetailTask extends BaseAsyncTask {
    /**
     * An empty meetid skips all database writes, but the success message is still sent.
     */
    private String meetid;
    public static final String TAG = "respone GetMeetDetailTask task";
    public static final String EXTRA_ERR_INFO = "extra_err_info";

    public GetMeetDetailTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> container,
            String meetid) {
        super(context, handler, container);
        this.meetid = meetid;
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
            CAMLog.e("meeting", "GetMeetDetailTask result=" + result.toString());
            JSONArray membersArray = result.optJSONArray("members");
            JSONArray replysArray = result.optJSONArray("replys");
            // A missing version becomes 0, which is then stored and reported like any other value.
            long version = result.optLong("version", 0);
            if (!StringUtil.isEmpty(meetid)) {
                // GetAttdsCCsUtil splits the members array into changed and deleted sets; the
                // version is written only after the member and reply tables are updated.
                ChangedMembers cms = GetAttdsCCsUtil.getMembersByArray(meetid, membersArray);
                CAMApp.getInstance()
                        .getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
                        .replaceMeetMemeber(meetid, cms.changedMembers);
                CAMApp.getInstance()
                        .getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
                        .delStaffs(meetid, cms.delMembers);
                CAMApp.getInstance()
                        .getMeetReplyDbHelper(CAMApp.getInstance().getTenant())
                        .replaceMeetReplyBeans(meetid, GetAttdsCCsUtil.getReplysByArray(meetid, replysArray));
                CAMApp.getInstance()
                        .getMeetingDbHelper(CAMApp.getInstance().getTenant())
                        .updateMeetVersion(meetid, version);
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = version;
                mHandler.sendMessage(msg);
            }
        } else {
            // The error text prefers "explanation", falls back to "message", and may end empty.
            String err = result.optString("explanation", "");
            if (err.equals("")) {
                err = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), err);
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_ERR_INFO, err);
                // The error Bundle travels in obj here, unlike GetMeetListTask, which uses
                // setData.
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }

}
