/*
 * Runs a voice read request as an asynchronous JSON task. When it finishes, it tells a
 * ReadInterface listener which log, voice and voice list were involved, but only if the task was
 * not cancelled and Helper.check accepts the response.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.inf.ReadInterface;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class VoiceReadTask extends BaseAsyncTask {
    private ReadInterface listener;

    private String voiceId;
    private ArrayList<WorkLogVoice> voicelsit;

    private String logId;

    public VoiceReadTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks,
            String id, String voiceId, ArrayList<WorkLogVoice> workLogVoices,
            ReadInterface listener) {
        super(context, handler, asyncTasks);
        this.listener = listener;
        this.voiceId = voiceId;
        this.voicelsit = workLogVoices;
        logId = id;
    }

    @Override
    protected void onPostExecute(JSONObject json)
    {
        if (isCancelled()) {
            return;
        }
        // The listener gets the constructor's values exactly as they were passed, not data parsed
        // from the response; the response only decides whether the call is made.
        if (Helper.check(json)) {
            listener.onRead(logId, voiceId, voicelsit);
        }
        super.onPostExecute(json);
    }

}
