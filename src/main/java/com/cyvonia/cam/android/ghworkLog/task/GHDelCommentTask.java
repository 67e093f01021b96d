/*
 * Deletes a comment or like on the server by its id. On success it tells the handler which entry
 * to drop with a DEL_COMMENT message whose map holds the type and log id, plus the comment id for
 * comments. The log id is not sent to the server; it only comes back through the map, so setLogid,
 * setCommentId and setType must all be called before del. Failures are posted as what=1 with the
 * server's explanation or message text.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.commom.GHLogConstants;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GHDelCommentTask extends BaseAsyncTask {
    private Handler mHandler;
    private String logid;
    private String commentid;
    private int type;
    private GHLogComment comment;
    private GHPraises praise;
    /**
     * The map last sent to the handler; a new one is created for each successful reply.
     */
    private HashMap<String,Object> map;
    public GHDelCommentTask(Context mContext,Handler mHandler,
                                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map){
          super(mContext,mHandler,map);
          this.mHandler = mHandler;
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
              if(mHandler!=null){
                 map = new HashMap<String,Object>();
                  Message message = new Message();
                  map.put(GHLogConstants.TYPE,type);
                  // Comments are reported by log id and comment id, likes by log id only. For
                  // example, type 3 gives a map with just "type" 3 and "logid".
                  if(type == GHCommentTask.TYPE_COMMENT){
                      map.put(GHLogConstants.LOG_ID,logid);
                      map.put(GHLogConstants.ID,commentid);
                  }else{
                      map.put(GHLogConstants.LOG_ID,logid);
                  }
                  message.obj = map;
                  message.what = GHLogConstants.DEL_COMMENT;
                  mHandler.sendMessage(message);
              }
        }else{
            String explanation = result.optString("explanation","");
            if(explanation.equals("")){
                explanation = result.optString(
                        "message", "");
            }
            if(mHandler!=null){
                Message message = new Message();
                message.obj = explanation;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }

    public void del() {
        try{
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.deleteComment));
            JSONObject data = new JSONObject();
            // Only the type and the comment id go to the server.
            data.put(GHLogConstants.TYPE,type);
            data.put(GHLogConstants.COMMENTID,commentid);
            request.setEntity(new StringEntity(data.toString(), "utf-8"));
            execute(new HttpJson(request));
        }catch (Exception e){

        }
    }


    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setCommentId(String commentid) {
        this.commentid = commentid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
