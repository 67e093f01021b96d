/*
 * Posts a comment or a like on a work log. On success it turns the reply into a local GHLogComment
 * or GHPraises filled with the current user's staff data and sends it to the handler as
 * COMMENT_SUCCESS or PRIASE_SUCCESS. setType, setLogId and setContent must be called before
 * commentOrPriase, because both the request body and the reply handling read those fields. A
 * failed reply is posted as what=1 with the server's explanation text, or its message text when
 * explanation is empty.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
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

public class GHCommentTask extends BaseAsyncTask {

    private Handler mHandler;
    /**
     * Type codes sent as "type"; they match the values noted on GHLogConstants.TYPE.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_PRIASE = 3;
    /**
     * Only TYPE_COMMENT selects the comment branch in onPostExecute. Any other value, not just
     * TYPE_PRIASE, is handled as a like.
     */
    private int type;
    private String logId;
    private String content;
    public GHCommentTask(Context mContext, Handler mHandler,
                               HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(mContext, mHandler, map);
        this.mHandler = mHandler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
             // The same "commentid" key carries the new id for both a comment and a like. The time
             // is used only for comments and is 0 when the reply has none.
             String commentId = result.optString(GHLogConstants.COMMENTID);
             long commentTime = result.optLong(GHLogConstants.COMMENT_TIME);
             // The sender or liker is filled in from the app's own staff record, not from the
             // reply.
             Staff staff = CAMApp.getInstance().getSelfStaff();
            if(type == TYPE_COMMENT ){
                 GHLogComment comment = new GHLogComment();
                 // For a comment a missing self staff leaves the sender empty, and in the like
                 // branch it leaves the staff empty.
                 if(staff!=null){
                     comment.setSender(staff.getId());
                     comment.setSenderName(staff.getName());
                 }
                 comment.setContent(content);
                 comment.setLogid(logId);
                 comment.setId(commentId);
                 comment.setCommenttime(commentTime);
                 if (mHandler != null) {
                     Message message = new Message();
                     message.obj = comment;
                     message.what = GHLogConstants.COMMENT_SUCCESS;
                     mHandler.sendMessage(message);
                 }
             }else{
                 GHPraises praise = new GHPraises();
                 praise.setId(commentId);
                 praise.setLogId(logId);
                 if(staff!=null){
                     praise.setStaff(staff.getId());
                     praise.setStaffName(staff.getName());
                 }
                 if (mHandler != null) {
                     Message message = new Message();
                     message.obj = praise;
                     message.what = GHLogConstants.PRIASE_SUCCESS;
                     mHandler.sendMessage(message);
                 }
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

    /**
     * Sends type, log id and content in one JSON body. org.json drops a key whose value is null,
     * so a like sent without content has no "content" field.
     */
    public void commentOrPriase(){
        try{
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GHComment));
            JSONObject data = new JSONObject();
            data.put(GHLogConstants.TYPE,type);
            data.put(GHLogConstants.LOG_ID,logId);
            data.put(GHLogConstants.CONTENT,content);
            request.setEntity(new StringEntity(data.toString(), "utf-8"));
            execute(new HttpJson(request));
        }catch (Exception e){
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
