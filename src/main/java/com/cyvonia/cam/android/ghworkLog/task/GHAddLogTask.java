/*
 * Creates or edits a work log on the server and then keeps its photos in step. submit sends a new
 * log with the size and MD5 of each existing photo file; alter sends an edited log with only the
 * photos that are new. When the reply arrives, onPostExecute reads the record id and date back and
 * stamps them on the log and its PicInfo entries. For edits it first deletes photos that were
 * dropped, then starts the photo upload service. setWorklog, and for edits setOldPhotoList and
 * setNewPhotoList, must be called before submit or alter, because both the request and the reply
 * handling read these fields.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.commom.GHLogConstants;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GHAddLogTask extends BaseAsyncTask{
    /**
     * The log being sent. The request builders read it, onPostExecute updates this same object in
     * place, and the handler receives it on success.
     */
    private GHWokLog worklog;
    private Context mContext;
    private Handler mHandler;
    private HashMap<String,Object> hashMap;
    /**
     * Local file paths of the photos chosen for an edit. Tools compares them with oldPhotoList to
     * find the added and removed photos.
     */
    private ArrayList<String> newPhotoList = new ArrayList<String>();
    /**
     * Photos the log already had before the edit. If this list is empty, alter and the reply
     * handling treat every path in newPhotoList as new.
     */
    private ArrayList<HashMap<String,Object>> oldPhotoList = new ArrayList<HashMap<String,Object>>();
    private Tools tools;
    /**
     * Set to true by submit and false by alter. onPostExecute uses it to choose between uploading
     * the whole pic list and the edit path.
     */
    private boolean isSubmit;
    public GHAddLogTask(Context mContext, Handler mHandler,
                        HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(mContext, mHandler, map);
        this.mContext = mContext;
        this.mHandler = mHandler;
        hashMap = new HashMap<>();
        tools = new Tools();
    }

    /**
     * Handles the reply. On success it updates the log, starts the uploads, then posts what=0 with
     * the log. On failure it posts what=1 with the server's "explanation" text, or its "message"
     * text when explanation is empty or absent.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // The reply gives the record id and the log date. The id is written onto every
            // existing PicInfo before any upload starts, so the uploads are filed under this
            // record.
            String recordId = result.optString(GHLogConstants.ID);
            long date = result.optLong(GHLogConstants.LOG_DATE);
            worklog.setDate(date);
            ArrayList<PicInfo> picList = worklog.getPicList();
            setPicRecordId(picList,recordId);
            // New log: the id is stored on the log only now, because submit sends none for a log
            // without one. Then the whole pic list is uploaded; 22 is the same function code that
            // the delete request sends.
            if (isSubmit){
                 worklog.setId(recordId);
                 ArrayList<PicInfo> photoList = worklog.getPicList();
                 if(photoList!=null && photoList.size()>0){
                     PhotoTransfer photoTransfer = new PhotoTransfer(CAMApp.getInstance(),CAMApp.getInstance());
                     photoTransfer.startUploadService(photoList,22);
                 }
             }else{
                // Edit with no earlier photos: every chosen path is new, so the pic list is
                // rebuilt from newPhotoList under the log's existing id and uploaded.
                int oldPicSize = oldPhotoList.size();
                int newSize = newPhotoList.size();
                if(oldPicSize<=0){
                    if(newSize>0){

                        worklog.setPicList(getPicInfos(newPhotoList,worklog.getId()));
                        PhotoTransfer photoTransfer = new PhotoTransfer(CAMApp.getInstance(),CAMApp.getInstance());
                        photoTransfer.startUploadService(worklog.getPicList(),22);
                    }

                }else{
                    // Edit with earlier photos: photos dropped from the selection are first
                    // removed locally and deleted on the server. Then PicInfo entries for the
                    // added paths are appended to the log. The upload is started for a second list
                    // built from the same paths.
                    executeDelete(tools.getdeletePhotoList(oldPhotoList,newPhotoList),worklog,CAMApp.getInstance());
                    ArrayList<String> addPic = tools.getAddPhotoList(oldPhotoList,newPhotoList);
                    worklog.getPicList().addAll(getPicInfos(addPic,worklog.getId()));
                    PhotoTransfer photoTransfer = new PhotoTransfer(CAMApp.getInstance(),CAMApp.getInstance());
                    photoTransfer.startUploadService(getPicInfos(addPic,worklog.getId()),22);
                }
            }
            // what=0 carries the updated log and is posted whether or not any upload was started.
            if (mHandler != null) {
                Message message = new Message();
                message.obj = worklog;
                message.what = 0;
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


    /**
     * Writes recordId onto each PicInfo in place. It does nothing when the list is null or empty
     * or the id is empty, so an empty id never overwrites one already set.
     */
    private void setPicRecordId(ArrayList<PicInfo> picList, String recordId) {
        if(picList!=null && picList.size()>0 && !StringUtil.isEmpty(recordId)){
            for(int i=0,len=picList.size();i<len;i++){
                PicInfo info = picList.get(i);
                info.setRecordId(recordId);
            }
        }

    }

    /**
     * 通过图片路径封装PicInfo
     */
    private ArrayList<PicInfo> getPicInfos(ArrayList<String> photoPaths,String recordId){
        // A null path list gives null rather than an empty list.
        if(photoPaths == null){
            return null;
        }
        ArrayList<PicInfo> photoList = new ArrayList<PicInfo>();
        for(int i=0;i<photoPaths.size();i++){
            PicInfo picInfo = new PicInfo();
            picInfo.setRecordId(recordId);
            picInfo.setPicName(photoPaths.get(i));
            picInfo.setPicName(getPicName(photoPaths.get(i)));
            picInfo.setPath(photoPaths.get(i));
            // Each entry starts at upload progress 0. Its name is the file-name part from
            // getPicName and its path is kept as given.
            picInfo.setUpload_progress(0);
            photoList.add(picInfo);
        }
        return photoList;
    }
    /**
     * Returns the text after the last "/". For example, "dir/sub/a1.jpg" gives "a1.jpg". With no
     * "/", lastIndexOf gives -1, so the start is 0 and the whole path comes back.
     */
    private String getPicName(String photopath){
        String picName = photopath.substring(photopath.lastIndexOf("/")+1);
        return picName;
    }
    /**
     * Builds the create request from the log's counts, text and location and executes it on this
     * task; the id is sent only when the log already has one. Only photo files that still exist on
     * disk are described, by MD5 and size, so "files" can be an empty array.
     */
    public void submit(){
        try{
            this.isSubmit = true;
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GHAddLog));
            JSONObject data = new JSONObject();
            if(!StringUtil.isEmpty(worklog.getId())){
                data.put(GHLogConstants.ID,worklog.getId());
            }
            data.put(GHLogConstants.CHECK_IN_NUM,worklog.getZjl());
            data.put(GHLogConstants.REGISTER_RED_LUGGAGE,worklog.getTyxl());
            data.put(GHLogConstants.EXCESS_CHARGE,worklog.getYzsf());
            data.put(GHLogConstants.CARD_HANDLUGAGE,worklog.getKstxl());
            data.put(GHLogConstants.CONTENT,worklog.getContent());
            data.put(GHLogConstants.ADDRESS,worklog.getAddress());
            data.put(GHLogConstants.LAT,worklog.getLat());
            data.put(GHLogConstants.LNG,worklog.getLng());
            if(worklog.getPicList() != null && worklog.getPicList().size()>0){
                JSONArray picInfos = new JSONArray();
                JSONObject picInfo;
                String path;
                for(int i = 0;i<worklog.getPicList().size();i++){
                    picInfo = new JSONObject();
                    path = worklog.getPicList().get(i).getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        picInfo.put("md5", MD5.fileToMD5(path));
                        picInfo.put("size", FileUtil.getFileSizes(path));
                        picInfos.put(picInfo);
                    }
                }
                data.put("files",picInfos);
            }
            request.setEntity(new StringEntity(data.toString(), "utf-8"));
            execute(new HttpJson(request));
        }catch (Exception e){

        }
    }

    /**
     * Builds the edit request in the same way as submit, but always sends the id. Photos are
     * described from the path lists rather than from the log's PicInfo list: all of newPhotoList
     * when the log had no earlier photos, otherwise only the paths Tools reports as added.
     */
    public void alter(){
        try{
            this.isSubmit = false;
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GHAddLog));
            JSONObject data = new JSONObject();
            data.put(GHLogConstants.ID,worklog.getId());
            data.put(GHLogConstants.CHECK_IN_NUM,worklog.getZjl());
            data.put(GHLogConstants.REGISTER_RED_LUGGAGE,worklog.getTyxl());
            data.put(GHLogConstants.EXCESS_CHARGE,worklog.getYzsf());
            data.put(GHLogConstants.CARD_HANDLUGAGE,worklog.getKstxl());
            data.put(GHLogConstants.CONTENT,worklog.getContent());
            data.put(GHLogConstants.ADDRESS,worklog.getAddress());
            data.put(GHLogConstants.LAT,worklog.getLat());
            data.put(GHLogConstants.LNG,worklog.getLng());
            // When there is nothing new to describe, the "files" key is left out of the body
            // entirely.
            if(oldPhotoList.size()<=0){
                if(newPhotoList!=null && newPhotoList.size()>0){
                    JSONArray picInfos = new JSONArray();
                    JSONObject picInfo;
                    String path;
                    for(int i = 0;i<newPhotoList.size();i++){
                        picInfo = new JSONObject();
                        path = newPhotoList.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            picInfo.put("md5", MD5.fileToMD5(path));
                            picInfo.put("size", FileUtil.getFileSizes(path));
                            picInfos.put(picInfo);
                        }
                    }
                    data.put("files",picInfos);
                }

            }else{ //判断图片是否更改过
                ArrayList<String> addPhotoPath = tools.getAddPhotoList(oldPhotoList,newPhotoList);
                if(addPhotoPath.size()>0){ //有新增加的图片
                    JSONArray picInfos = new JSONArray();
                    JSONObject picInfo;
                    String path;
                    for(int i = 0;i<addPhotoPath.size();i++){
                        picInfo = new JSONObject();
                        path = addPhotoPath.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            picInfo.put("md5", MD5.fileToMD5(path));
                            picInfo.put("size", FileUtil.getFileSizes(path));
                            picInfos.put(picInfo);
                        }
                    }
                    data.put("files",picInfos);
                }
            }
            request.setEntity(new StringEntity(data.toString(), "utf-8"));
            execute(new HttpJson(request));
        }catch (Exception e){

        }
    }

    /**
     * For each dropped photo, Tools turns the entry into a map. The name FileUtils.getPicName
     * takes from its "url" has every "small_" removed; for example "small_a1.jpg" becomes
     * "a1.jpg". The matching PicInfo is removed from the log. A separate GHDelPicTask then posts
     * the delete with tenant, own staff id, record id, function 22, that name, the "fileid" when
     * it is non-empty, and the "uploadtime".
     */
    public void executeDelete(ArrayList<HashMap<String,Object>> deletePhotoPath, GHWokLog worklog, CAMApp mApp) {
        ArrayList<PicInfo> photoList = worklog.getPicList();
        if(deletePhotoPath!=null && deletePhotoPath.size()>0){
            ArrayList<HashMap<String,Object>> deletePicName = Tools.getPicNmae(deletePhotoPath);
            for (int i = 0; i < deletePicName.size(); i++) {
                HashMap<String,Object> picInfo = deletePicName.get(i);
                String picName = (String) picInfo.get("url");
                String realPicName = FileUtils.getPicName(picName);
                realPicName = realPicName.replace("small_", "");
                delPic(worklog, realPicName);
                GHDelPicTask delPstask = new GHDelPicTask(mContext,mHandler,null);
                HttpPost hpRequest = new HttpPost(mApp.getRequestUrl().req(RequestURL.Path.deletePicture));
                JSONObject data = new JSONObject();
                try {
                    data.put("tenantid", mApp.getTenant());
                    data.put("staffid", CAMApp.selfId);
                    data.put("recordid", worklog.getId());
                    data.put("function", 22);
                    data.put("picname", realPicName);
                    String fileId = (String) picInfo.get("fileid");
                    if (!StringUtil.isEmpty(fileId)) {
                        data.put("fileid", fileId);
                    }
                    data.put("uploadtime", picInfo.get("uploadtime"));
                    hpRequest.setEntity(new StringEntity(data.toString(), "utf-8"));
                    delPstask.execute(new HttpJson(hpRequest));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //从日志图片列表中移除指定名称的图片
    public void delPic(GHWokLog worklog, String photoName) {
        ArrayList<PicInfo> photoList = worklog.getPicList();
        if (photoList != null && photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                PicInfo picInfo = photoList.get(i);
                String currName = picInfo.getPicName();
                // Only the first PicInfo with exactly this name is removed. Returning right after
                // the remove stops the loop from running over the shifted list; any duplicates
                // stay.
                if (currName.equals(photoName)) {
                    photoList.remove(picInfo);
                    return;
                }
            }
        }
    }

    /**
     * Must be called before submit or alter; the same object is later changed in place and handed
     * to the handler.
     */
    public void setWorklog(GHWokLog worklog) {
        this.worklog = worklog;
    }

    public ArrayList<String> getNewPhotoList() {
        return newPhotoList;
    }

    public void setNewPhotoList(ArrayList<String> newPhotoList) {
        this.newPhotoList = newPhotoList;
    }

    public ArrayList<HashMap<String,Object>> getOldPhotoList() {
        return oldPhotoList;
    }

    public void setOldPhotoList(ArrayList<HashMap<String,Object>> oldPhotoList) {
        this.oldPhotoList = oldPhotoList;
    }
}
