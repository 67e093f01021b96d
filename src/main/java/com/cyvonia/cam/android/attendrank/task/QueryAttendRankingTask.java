/*
 * Fetches the attendance ranking for a period and delivers it to a Handler in one success message.
 * exe posts the period to the AttendRanking endpoint on the ThreadUtilUnlimited pool.
 * onPostExecute reads the list into AttendRankingBean objects and collects the Staff of every
 * first-place entry as covers. It builds a self entry from the top-level fields and adds an
 * UnreadMsgBean only when there are unread messages. Message 0 carries all four values under the
 * AttendRankCon keys; message 2 carries the failure explanation. A cancelled task, or one without
 * a handler, sends nothing.
 */
package com.cyvonia.cam.android.attendrank.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.attendrank.bean.UnreadMsgBean;
import com.cyvonia.cam.android.attendrank.common.AttendRankCon;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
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

public class QueryAttendRankingTask extends BaseAsyncTask {
    private boolean isNewestMsg = false;
    /**
     * Read at construction and used only to turn first-place staff ids into Staff objects; when it
     * is null, no covers are collected.
     */
    private HashMap<String, Staff> staffMap;

    public QueryAttendRankingTask(Context context, Handler handler,
                                  HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        staffMap = CAMApp.getInstance().getStaffMap(
                CAMApp.getInstance().getTenant(), false);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled())
            return;
        if (Helper.isSuccess(result)) {
            JSONArray dataArray = result.optJSONArray("list");
            // Both stay null when the response has no list, so the handler receives null for both
            // keys.
            ArrayList<AttendRankingBean> auditList = null;
            ArrayList<Staff> coverList = null;
            if (dataArray != null) {
                auditList = new ArrayList<>();
                coverList = new ArrayList<>();
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject data = (JSONObject) dataArray.opt(i);
                    if (data != null) {
                        AttendRankingBean rank = new AttendRankingBean();
                        rank.setStaffId(data.optString("staffid"));
                        rank.setRanking(data.optInt("ranking"));
                        rank.setRate(data.optString("rate"));
                        rank.setLikeSum(data.optInt("likesum"));
                        rank.setLiked(data.optBoolean("isliked"));
                        auditList.add(rank);

                        // Every entry ranked 1 adds its Staff, so ties give several covers. For
                        // example, ranks 1, 1 and 2 give up to two covers; an empty or unknown
                        // staff id is left out.
                        if (rank.ranking == 1) {
                            if (!StringUtil.isEmpty(rank.getStaffId())) {
                                if (null != staffMap) {
                                    Staff staff = staffMap.get(rank.getStaffId());
                                    if (staff != null) {
                                        coverList.add(staff);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The self entry comes from top-level response fields, and its staff id is the app's
            // own id rather than a value from the response.
            AttendRankingBean selfRank = new AttendRankingBean();
            selfRank.setRanking(result.optInt("selfranking"));
            selfRank.setRate(result.optString("selfrate"));
            selfRank.setLikeSum(result.optInt("selflikesum"));
            selfRank.setAboveStaff(result.optInt("abovestaff"));
            selfRank.setStaffId(CAMApp.getInstance().getSelfId());
            selfRank.setSelfLiked(result.optBoolean("isselfliked"));
            // A missing or zero count leaves the bean null, and the handler gets null under
            // BUNDLE_UNREAD_MESSAGE.
            int unreadCount = result.optInt("unreadnumber", 0);
            UnreadMsgBean bean = null;
            if (unreadCount > 0) {
                bean = new UnreadMsgBean();
                bean.setUnreadMsg(unreadCount);
                bean.setStaffId(result.optString("unreadstaffid"));
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                // Any of these values may be null, so the receiver must check each key.
                bundle.putSerializable(AttendRankCon.BUNDLE_UNREAD_MESSAGE, bean);
                bundle.putSerializable(AttendRankCon.BUNDLE_LIST, auditList);
                bundle.putSerializable(AttendRankCon.BUNDLE_COVER, coverList);
                bundle.putSerializable(AttendRankCon.BUNDLE_SELF_RANKING, selfRank);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result.optString("explanation");
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Posts a body holding only the period value, for example {"period": 1}.
     */
    public void exe(int period) {
        JSONObject command = new JSONObject();
        try {
            command.put("period", period);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        StringEntity s = null;
        try {
            s = new StringEntity(command.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", command.toString());
        HttpPost p = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendRanking));
        p.setEntity(s);
        // Runs on the pool from ThreadUtilUnlimited rather than the executor that execute uses.
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(p));
    }
}
