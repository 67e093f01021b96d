/*
 * Requests one page of work logs from the server and delivers them to a Handler. The caller sets
 * filters and paging through the setters, then calls query(), which posts a JSON body and runs the
 * task. onPostExecute turns each returned log, with its pictures, praises and comments, into a
 * GHWokLog using the static helpers. It then sends one Message: what 0 carries a map with the list
 * under "worklogs" and a "hasmore" flag, and what 1 carries an error string.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.ghworkLog.bean.GHLogComment;
import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GHQueryWorkLog extends BaseAsyncTask {

    /**
     * Filled during onPostExecute; this same list instance is put into the success map, so the
     * handler receives this object itself.
     */
    private ArrayList<GHWokLog> mList = new ArrayList<GHWokLog>();
    private Handler mHandler;
    
    private String staff ;
    /**
     * startTime and endTime are added to the request only when greater than zero, so leaving them
     * at 0 sends no time bound.
     */
    private long startTime ;
    private long endTime ;
    /**
     * limit and offset are always sent, as 0 if their setters were never called.
     */
    private int limit ;
    private int offset ;
    
    
    public GHQueryWorkLog(Context mContext, Handler handler, 
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, handler, tasks);
        // Kept here because onPostExecute posts its results straight to this handler.
        mHandler = handler ;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends no message at all.
        if (isCancelled()) {
            return;
        }
        
        if(Helper.check(result)){
            HashMap<String, Object> map = new HashMap<String, Object>() ;
            // optBoolean yields false when "hasmore" is absent, so such a response reads as the
            // last page.
            boolean hasMore = result.optBoolean("hasmore") ;
            JSONArray worklogsArray = result.optJSONArray("worklogs");
            // A missing or empty "worklogs" array still leads to a success message, with an empty
            // list.
            if (worklogsArray != null && worklogsArray.length() > 0) {
                for (int i = 0; i < worklogsArray.length(); i++) {
                    GHWokLog log = new GHWokLog();
                    JSONObject object = worklogsArray.optJSONObject(i);
                    log.setId(object.optString("id"));
                    log.setStaffId(object.optString("staffid"));
                    // Missing numeric fields fall back to the org.json defaults: 0 for optLong and
                    // optInt, NaN for optDouble (for example lat and lng).
                    log.setDate(object.optLong("logdate"));
                    log.setZjl(object.optInt("checkinnum"));
                    log.setTyxl(object.optInt("registeredluggage"));
                    log.setYzsf(object.optDouble("excesscharge"));
                    log.setKstxl(object.optInt("cardhandluggage"));
                    log.setContent(object.optString("content"));
                    log.setAddress(object.optString("address"));
                    log.setLat(object.optDouble("lat"));
                    log.setLng(object.optDouble("lng"));
                    log.setReject(object.optBoolean("isrejected"));
                    log.setReason(object.optString("rejectreason"));
                    JSONArray photoArray = object.optJSONArray("logpicture");
                    // The picture, praise and comment lists are set only when their arrays are
                    // present and non-empty; otherwise the log is left without them.
                    if (photoArray != null && photoArray.length() > 0) {
                        log.setPicList(getPicinfoListByArray(photoArray));
                    }
                    JSONArray praiseArray = object.optJSONArray("praiselist");
                    if (praiseArray != null && praiseArray.length() > 0) {
                        log.setPraises(getPraisesByArray(praiseArray));
                    }
                    JSONArray commentArray = object.optJSONArray("commentlist");
                    if (commentArray != null && commentArray.length() > 0) {
                        // The log id parsed above is passed down so each comment records which log
                        // it belongs to.
                        log.setComments(getCommentsByArray(log.getId(),
                                commentArray));
                    }
                    
                    mList.add(log);
                }
            }
            // Both keys are always present in a success map, so the handler can read them without
            // null checks on the map itself.
            map.put("worklogs", mList) ;
            map.put("hasmore", hasMore) ;
            
            if (mHandler != null) {
                Message message = new Message();
                message.obj = map;
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }else{
            // Prefers "explanation" and falls back to "message"; if neither exists the handler
            // receives an empty string with what 1.
            String error = result.optString("explanation", "");
            if (error.equals("")) {
                error = result.optString("message", "");
            }
            if (mHandler != null) {
                Message message = new Message();
                message.obj = error;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }
    
    /**
     * Turns an array of file ids into PicInfo objects, skipping missing or empty entries; for
     * example ["f1", ""] yields one PicInfo for "f1". Each is marked with upload progress 100, as
     * the file already has a server id.
     */
    private static ArrayList<PicInfo> getPicinfoListByArray(JSONArray array){
        ArrayList<PicInfo> result = new ArrayList<PicInfo>() ;
        
        if(array != null && array.length() > 0){
            for(int i = 0 ; i < array.length() ; i++){
                String fileId = array.optString(i, "") ;
                if(!StringUtil.isEmpty(fileId)){
                    PicInfo info = new PicInfo() ;
                    info.setFileId(fileId);
                    info.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
                    info.setUpload_progress(100);
                    result.add(info) ;
                }
            }
        }
        
        return result ;
    }
    
    /**
     * Builds one GHPraises per element from "praiseid", "staff" and "staffname"; missing strings
     * come back as empty.
     */
    private static ArrayList<GHPraises> getPraisesByArray(JSONArray array){
        ArrayList<GHPraises> result = new ArrayList<GHPraises>() ;
        
        if(array != null && array.length() > 0){
            for(int i = 0 ; i < array.length() ; i++){
                JSONObject object = array.optJSONObject(i) ;
                GHPraises praises = new GHPraises();
                praises.setId(object.optString("praiseid"));
                praises.setStaff(object.optString("staff"));
                praises.setStaffName(object.optString("staffname"));
                result.add(praises) ;
            }
        }
        
        return result ;
    }
    
    /**
     * Skips elements that are not JSON objects; missing text fields default to "" and a missing
     * commenttime to 0.
     */
    public static ArrayList<GHLogComment> getCommentsByArray(String logid,
            JSONArray array) {
        ArrayList<GHLogComment> list = new ArrayList<GHLogComment>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject cObj = array.optJSONObject(i);
                if (cObj != null) {
                    GHLogComment commnet = new GHLogComment();
                    commnet.setLogid(logid);
                    commnet.setId(cObj.optString("commentid", ""));
                    commnet.setContent(cObj.optString("content", ""));
                    commnet.setSender(cObj.optString("staff", ""));
                    commnet.setSenderName(cObj.optString("staffname", ""));
                    commnet.setCommenttime(cObj.optLong("commenttime", 0));
                    list.add(commnet);
                }
            }
        }
        return list;
    }
    
    /**
     * With limit 20, offset 40, staff "s1" and both times 0, the body is
     * {"limit":20,"offset":40,"staff":"s1"}, sent as UTF-8 to the GHQueryLog path. An exception
     * while building the request is caught here, and then no message reaches the handler.
     */
    public void query(){
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.GHQueryLog));
            JSONObject object = new JSONObject();
            object.put("limit", limit);
            object.put("offset", offset) ;
            if(!StringUtil.isEmpty(staff)){
                object.put("staff", staff) ;
            }
            if(startTime > 0){
                object.put("starttime", startTime) ;
            }
            if(endTime > 0){
                object.put("endtime", endTime) ;
            }
            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            execute(new HttpJson[] { new HttpJson(post) });
        } catch (Exception e) {
        }
    }
    
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setStaff(String staff) {
        this.staff = staff;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    
}
