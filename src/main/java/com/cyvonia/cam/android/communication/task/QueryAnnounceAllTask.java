/*
 * Downloads all announcements and stores them locally without messaging any Handler. When the
 * reply passes Helper.check, each entry of "result" becomes an Announcement. Any attached files
 * are stored as FileBean rows in the tenant's attachment database. The announcements are saved
 * together in the tenant's announcement database, and then a properties marker for the tenant and
 * current user is written. The base onPostExecute runs only after all this, and not at all when
 * the task is cancelled.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAnnounceAllTask extends BaseAsyncTask{

    /**
     * Taken from CAMApp once at construction and used for the tenant, the self id and the database
     * helpers.
     */
    private CAMApp app;
    
    public QueryAnnounceAllTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, mHandler, tasks);
        app = CAMApp.getInstance();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Returning here also skips super.onPostExecute, which this class calls only at the end.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            JSONArray array = result.optJSONArray("result");
            if(array!=null && array.length()>0){
                ArrayList<Announcement> announcements = new ArrayList<Announcement>();
                for(int i=0;i<array.length();i++){
                    Announcement announcement = new Announcement();
                    JSONObject obj =array.optJSONObject(i);
                    String from =obj.optString("from");
                    // A missing createtime falls back to the current server time, and a missing
                    // date becomes -1.
                    long createTime = obj.optLong("createtime",CAMApp.getServerTime().getTime());
                    long date = obj.optLong("date",-1);
                    String title = obj.optString("title");
                    String text = obj.optString("text");
                    String signature = obj.optString("signature");
                    boolean isRead = obj.optBoolean("isread",false);
                    JSONArray files = obj.optJSONArray("files");
                    if(files!=null&&files.length()>0){
                        // Each attachment is recorded with fixed status 5 and type 4, the
                        // announcement's createtime, and a path made of the attachment directory,
                        // "/" and the file name.
                        ArrayList<FileBean> mList = new ArrayList<FileBean>();
                        for(int j=0;j<files.length();j++){
                            try {
                                FileBean fb = new FileBean();
                                JSONObject objFb = files.optJSONObject(j);
                                fb.setId(objFb.optString("fileid"));
                                fb.setOssid(objFb.optString("ossid"));
                                fb.setName(objFb.optString("name"));
                                fb.setSize(objFb.optLong("size"));
                                fb.setStatus(5);
                                fb.setType(4);
                                fb.setDate(createTime);
                                String dir = FileUtils.getAttachmentPathDir() + "/"
                                        + objFb.optString("name");
                                fb.setPath(dir);
                                fb.setYun(false);
                                mList.add(fb);
                            } catch (Exception e) {
                                // An exception drops only that one file's bean; the database call
                                // below still runs with the beans gathered so far.
                                e.printStackTrace();
                            }
                            // Runs once per file with the list built up to that point, so with
                            // three files the helper receives lists of 1, 2 and 3 beans; the last
                            // call holds them all.
                            app.getAttachmentDbHelper(app.getTenant()).replaceFile(mList);
                        }
                        
                    }
                    announcement.setSender(from);
                    announcement.setCreateTime(createTime);
                    announcement.setDate(date);
                    announcement.setTitle(title);
                    announcement.setText(text);
                    // When isread is false or missing, setIsRead is not called and the
                    // Announcement keeps its default.
                    if(isRead)
                        announcement.setIsRead(1);
                    announcement.setSignature(signature);
                    if(files!=null&&files.length()>0)
                        announcement.setFileStr(files.toString());
                    announcements.add(announcement);
                }
                // All announcements are saved in one call, and only when "result" had at least one
                // entry.
                app.getAnnouncementDbHelper(app.getTenant()).newSaveAnnouncementList(announcements);
            }
            // Written whenever the check passes, even when "result" was empty; the key and the
            // value are the same string.
            PropertiesUtil.savePropertiesConfig(mContext,
                     app.getTenant(), app.getSelfId(), "update_announce_all", "update_announce_all");
        }
        super.onPostExecute(result);
    }
}
