/*
 * Fetches one page of like messages from the AttendMsg endpoint and delivers them to a Handler.
 * exe builds a JSON body with limit, offset and the unread flag, posts it and starts the task.
 * onPostExecute then turns the response's list array into LikeMsgBean objects. On success it sends
 * message 0 with the beans under BUNDLE_MESSAGE and hasmore in arg1; on failure it sends message 2
 * with the server's explanation. A cancelled task, or one without a handler, sends nothing.
 */
package com.cyvonia.cam.android.attendrank.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendrank.bean.LikeMsgBean;
import com.cyvonia.cam.android.attendrank.common.AttendRankCon;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAttendMsgTask extends BaseAsyncTask {
    private boolean isNewestMsg = false;

    public QueryAttendMsgTask(Context context, Handler handler,
                              HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Checked after the base call, so a cancelled task still runs the base handling but sends
        // nothing to the handler.
        if (isCancelled())
            return;
        if (Helper.isSuccess(result)) {
            // Message.arg1 is an int, so hasmore becomes 1 or 0; a missing key counts as 0.
            int hasMore = result.optBoolean("hasmore", false) ? 1 : 0;
            JSONArray dataArray = result.optJSONArray("list");
            // Stays null when the response has no list, so the receiver may get null instead of an
            // empty list.
            ArrayList<LikeMsgBean> auditList = null;
            if (dataArray != null) {
                auditList = new ArrayList<LikeMsgBean>();
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = (JSONObject) dataArray.opt(i);
                    // Null entries are skipped, so the bean list can be shorter than the array.
                    if (data != null) {
                        LikeMsgBean message = new LikeMsgBean();
                        // Missing fields become "" or 0 through the opt getters; the adapter then
                        // leaves the matching view text unchanged.
                        message.setStaffId(data.optString("staffid"));
                        message.setStaffName(data.optString("staffname"));
                        message.setLikeTime(data.optLong("liketime"));
                        auditList.add(message);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = hasMore;
                Bundle bundle = new Bundle();
                bundle.putSerializable(AttendRankCon.BUNDLE_MESSAGE, auditList);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                // An empty string is sent when the failure response has no explanation.
                msg.obj = result.optString("explanation");
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * For example, exe(20, 40, true) posts a body with limit 20, offset 40 and unread true.
     */
    public void exe(int limit, int offset, boolean unread) {
        JSONObject command = new JSONObject();
        try {
            command.put("limit", limit);
            command.put("offset", offset);
            command.put("unread", unread);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        StringEntity s = null;
        try {
            // Encoded as UTF-8 so non-ASCII text in the body is kept.
            s = new StringEntity(command.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", command.toString());
        HttpPost p = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendMsg));
        p.setEntity(s);
        execute(new HttpJson(p));
    }
}
