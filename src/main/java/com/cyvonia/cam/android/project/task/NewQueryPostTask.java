/*
 * Converts the postlist array of a server reply into Postbean objects and passes them to this
 * class's own Handler field. Each bean gets id, name, start and finish times, hours, and a display
 * string built by formatting both times with DateFormatUtil.LEAVE_TIME_FORMATE and joining them
 * with a hyphen. Success sends what 0 with the list. A rejected reply sends what 0X65 carrying the
 * explanation or message text, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Postbean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewQueryPostTask extends BaseAsyncTask {
    public Context mContext;
    /**
     * Declares a new mHandler that hides the one in BaseAsyncTask. The code in this class reads
     * this field, which is set to the same handler given to the base constructor.
     */
    public Handler mHandler;
    
    public NewQueryPostTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        this.mContext = context;
        this.mHandler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            List<Postbean> poslist = new ArrayList<Postbean>();
            // Any exception inside the loop is caught, and the list sent then keeps only the beans
            // added before it.
            try {
                JSONArray postarr = result.optJSONArray("postlist");
                if (postarr != null && postarr.length() > 0) {
                    for (int i = 0; i < postarr.length(); i++) {
                        Postbean postbean = new Postbean();
                        JSONObject postEbj = postarr.optJSONObject(i);
                        postbean.setId(postEbj.optString("id"));
                        postbean.setName(postEbj.optString("name"));
                        postbean.setWorkTime("worktime");
                        // Missing times read as 0, which is still formatted into the range string.
                        long StartTime = postEbj.optLong("starttime");
                        long FinishTime = postEbj.optLong("finishtime");
                        postbean.setStartTime(StartTime);
                        postbean.setFinishTime(FinishTime);
                        postbean.setHours(postEbj.optDouble("hours"));//添加工时
                        
                        String stime = DateFormatUtil.LEAVE_TIME_FORMATE.format(StartTime);
                        String ftime = DateFormatUtil.LEAVE_TIME_FORMATE.format(FinishTime);
                        String worktime = stime + "-" + ftime;
                        // This replaces the literal string set a few lines above, so the stored
                        // work time is the formatted start-finish range.
                        postbean.setWorkTime(worktime);
                        
                        poslist.add(postbean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = poslist;
                mHandler.sendMessage(msg);
            }
        } else {
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            
            if (mHandler != null) {
                Message msg = new Message();
                // 0X65 is 101, so failures here differ from the what 1 used by sibling tasks.
                msg.what = 0X65;
                msg.obj = explanation;
                mHandler.sendMessage(msg);
            }
        }
    }
    
}
