/*
 * Turns a MeetingBean into the create-meeting request and starts a CreateMeetTask that posts it to
 * CreatMeeting. The scalar fields, check settings and members always go in; bookid and content go
 * in only when non-empty. Pictures and documents are described by MD5 checksum and size rather
 * than by their bytes, and a document with no local file falls back to its ossid. Any exception
 * while building is caught and passed only to T.showShort, so the task never starts.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestCreatMeet {
    // 创建会议
    public static void post(Context context, MeetingBean meetingBean,
            Handler handler) {
        try {
            CreateMeetTask task = new CreateMeetTask(context, handler, null,meetingBean);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.CreatMeeting));
    
            JSONObject object = new JSONObject();
            object.put("theme", meetingBean.getTheme());
            object.put("place", meetingBean.getPlace());
            object.put("starttime", meetingBean.getStarttime());
            object.put("finishtime", meetingBean.getFinishtime());
            // The check settings are converted by MeetCheckUtil.toCheckJSON, which also receives
            // the start time.
            object.put("check", MeetCheckUtil.toCheckJSON(meetingBean.getCheck(), meetingBean.getStarttime()));
            object.put("priority", meetingBean.getPriority());
            object.put("remindtime", meetingBean.getRemindtime());
            // Members are serialised by GetAttdsCCsUtil.getMembersArray.
            object.put("members", GetAttdsCCsUtil.getMembersArray(meetingBean.getMemebers()));
            if(!TextUtils.isEmpty(meetingBean.getBookid())){
                object.put("bookid", meetingBean.getBookid());
            }
            if (!StringUtil.isEmpty(meetingBean.getContent())) {
                object.put("content", meetingBean.getContent());
            }
            // A picture whose file no longer exists is skipped, so the array can be shorter than
            // the list. Even an empty "pictures" array is still sent.
            if (meetingBean.getPicList() != null
                    && meetingBean.getPicList().size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < meetingBean.getPicList().size(); i++) {
                    PicInfo info = meetingBean.getPicList().get(i);
                    String path = info.getPath();
                    // A PicInfo with a null path makes the File constructor throw. The catch below
                    // then takes over and no request is sent.
                    File file = new File(path);
                    JSONObject jsonObject = new JSONObject();
                    if (file.exists()) {
                        jsonObject.put("md5", MD5.fileToMD5(path));
                        jsonObject.put("size", FileUtil.getFileSizes(path));
                        array.put(jsonObject);
                    }
                }
                object.put("pictures", array);
            }
            // Each document takes one of three routes. A local file that exists gives md5 and
            // size. A path that is set but missing on disk, or no path at all, falls back to a
            // non-empty ossid. Entries with neither are dropped. For example, one file on disk,
            // one with only an ossid and one with nothing give two entries.
            if (meetingBean.getFileList() != null
                    && meetingBean.getFileList().size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < meetingBean.getFileList().size(); i++) {
                    FileBean info = meetingBean.getFileList().get(i);
                    String path = info.getPath();
                    JSONObject jsonObject = new JSONObject();
                    if (path != null && !path.equals("")) {
                        File file = new File(path);
                        if (file.exists()) {
                            jsonObject.put("md5", MD5.fileToMD5(path));
                            jsonObject.put("size", FileUtil.getFileSizes(path));
                            array.put(jsonObject);
                        } else {
                            String ossid = info.getOssid();
                            if (ossid != null && !ossid.equals("")) {
                                jsonObject.put("ossid", ossid);
                                array.put(jsonObject);
                            }
                        }
                    } else {
                        String ossid = info.getOssid();
                        if (ossid != null && !ossid.equals("")) {
                            jsonObject.put("ossid", ossid);
                            array.put(jsonObject);
                        }
                    }
                }
                // Unlike pictures, the documents key is added only when at least one entry
                // survived.
                if (array.length() > 0) {
                    object.put("documents", array);
                }
            }
            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
    
            task.execute( new HttpJson[] { new HttpJson(httpPost) });
        } catch (Exception e) {
            // The handler gets no message when building fails, only this T.showShort call.
            T.showShort(CAMApp.getInstance(), "请求创建会议出错");
        }
    }

}
