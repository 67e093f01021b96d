/*
 * Asks the server for an upload link by posting a file's md5, size and type code as UTF-8 JSON to
 * the DiskPutUrl path, then hands the request to a task that depends on the caller. The chat
 * overload ties the request to a chat message, and if building the request fails it marks the file
 * as failed in the message record and recent-file stores. The two handler overloads differ only in
 * which executor runs the task, and the last overload serves announcement attachments. All four
 * catch their own exceptions and end with a toast.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.task.GetAnnexFileUrlTask;
import com.cyvonia.cam.android.communication.task.GetChatFileUrlTask;
import com.cyvonia.cam.android.communication.task.GetUploadUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 申请上传链接
 */
public class RequestGetUploadUrl {

    public static void post(Context context, String md5, FileBean fileBean, ChatMessage chatMessage, int type) {
        try {
            // No Handler is given here, so any result is left to the task and to the chat message
            // set below.
            GetChatFileUrlTask task = new GetChatFileUrlTask(context, null, null, fileBean, type);
            task.setChatMessage(chatMessage);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskPutUrl));
            JSONObject json = new JSONObject();
            json.put("md5", md5);
            json.put("size", fileBean.getSize());
            json.put("type", type);
            request.setEntity(new StringEntity(json.toString(), "utf-8"));
            task.execute(new HttpJson(request));
        } catch (Exception e) {
            // Falls back to an empty name when the bean or its name is null; a file named a.pdf
            // gives the toast a.pdf请求上传链接出错.
            String name = "";
            if (fileBean != null && fileBean.getName() != null) {
                name = fileBean.getName();
            }
            // Status 3 is written onto the bean before the two database updates, so both stores
            // receive the failed state: the message row gets fileBean.toString() and the
            // recent-file row gets fileBean.getStatus().
            if (fileBean != null) {
                fileBean.setStatus(3);
            }
            CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(
                    chatMessage.getUserId(), chatMessage.getMsgId(), chatMessage.getReceiveType(), fileBean.toString());
            CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(
                    fileBean.getId(), fileBean.getStatus());

            T.showShort(CAMApp.getInstance(), name + "请求上传链接出错");
        }
    }


    /**
     * Sends the same body as the handler post below, but the task runs on the shared unbounded
     * cached pool rather than through the task's own execute.
     */
    public static void postExecutor(Context context, String md5, long size, int type, Handler handler) {
        try {
            GetUploadUrlTask task = new GetUploadUrlTask(context, handler, null, type);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskPutUrl));
            JSONObject json = new JSONObject();
            json.put("md5", md5);
            json.put("size", size);
            json.put("type", type);
            request.setEntity(new StringEntity(json.toString(), "utf-8"));
            task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(request));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求上传链接出错");
        }
    }

    public static void post(Context context, String md5, long size, int type, Handler handler) {
        try {
            GetUploadUrlTask task = new GetUploadUrlTask(context, handler, null, type);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskPutUrl));
            JSONObject json = new JSONObject();
            json.put("md5", md5);
            json.put("size", size);
            json.put("type", type);
            request.setEntity(new StringEntity(json.toString(), "utf-8"));
            task.execute(new HttpJson(request));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求上传链接出错");
        }
    }

    /**
     * The size argument is passed only to the task, while the body's size is read from fileBean;
     * unlike the chat overload, a failure here updates no database.
     */
    public static void post(String md5, FileBean fileBean, int type, double size,Announcement ann) {
        try {
            GetAnnexFileUrlTask task = new GetAnnexFileUrlTask(CAMApp.getInstance(), null, null, fileBean, type, size,ann);
            HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.DiskPutUrl));
            JSONObject json = new JSONObject();
            json.put("md5", md5);
            json.put("size", fileBean.getSize());
            json.put("type", type);
            request.setEntity(new StringEntity(json.toString(), "utf-8"));
            task.execute(new HttpJson(request));
        } catch (Exception e) {
            String name = "";
            if (fileBean != null && fileBean.getName() != null) {
                name = fileBean.getName();
            }
            if (fileBean != null) {
                fileBean.setStatus(3);
            }
            T.showShort(CAMApp.getInstance(), name + "请求上传链接出错");
        }
    }
}
