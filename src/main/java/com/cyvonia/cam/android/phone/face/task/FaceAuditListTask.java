/*
 * Turns a server reply that lists collected faces into a list of CollectFace objects and posts it
 * to a Handler. It extends the app's BaseAsyncTask, which receives the context, handler and task
 * map; only the result handling is defined here. The status given to the constructor is stamped on
 * every face, so one instance serves one audit state.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAuditListTask extends BaseAsyncTask {

    private int status;

    public FaceAuditListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            int status) {
        super(context, handler, tasks);
        this.status = status;
    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        // The base class handles the result first; a cancelled task then posts the bare message 4
        // and stops.
        super.onPostExecute(jo);
        
        if (isCancelled()) {
            if (mHandler != null)
                mHandler.sendEmptyMessage(4);
            return;
        }
        if (Helper.check(jo)) {

            // A missing "faceinfo" array still yields a success message, carrying an empty list.
            JSONArray faceArray = jo.optJSONArray("faceinfo");
            List<CollectFace> collectFaceList = new ArrayList<CollectFace>();
            if (faceArray != null) {
                for (int i = 0; i < faceArray.length(); i++) {
                    JSONObject jsonTmp;
                    try {
                        // An element that cannot be read throws JSONException, which is printed
                        // and skips only that element.
                        jsonTmp = (JSONObject) faceArray.get(i);

                        if (jsonTmp == null)
                            continue;

                        CollectFace face = new CollectFace();
                        face.setFaceId(jsonTmp.optString("faceid"));
                        face.setFileId(jsonTmp.optString("fileid"));
                        face.setStaName(jsonTmp.optString("staffname"));
                        face.setDepName(jsonTmp.optString("deptname"));
                        face.setStatus(status);
                        collectFaceList.add(face);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = collectFaceList;
                Bundle bundle = new Bundle();
                // hasmore is always false here, so this reply never signals a further page.
                bundle.putBoolean("hasmore", false);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            // Replies that fail Helper.check are turned into an error message by the base class's
            // createLogicErrorMsg.
            if (mHandler != null)
                mHandler.sendMessage(createLogicErrorMsg(jo));
        }
    }

}
