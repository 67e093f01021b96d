/*
 * Static helpers that send the cloud-document requests. Each one builds a JSON body and posts it
 * as UTF-8 to an endpoint taken from CAMApp's request URL. It runs the request on a fresh
 * YunAsyncTask that gets the caller's handler and no task pool. The post overloads differ only by
 * parameter list, so the argument types choose both endpoint and body, and similar strings play
 * different roles in different overloads. If building the body or entity throws, the exception is
 * printed and no request is made, so the handler hears nothing.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentHttp {
    public static void post(Context context, Handler handler, int type,
            boolean recursive, String parent, String staff) {
        try {
            // The endpoint is looked up on each call from CAMApp's current request URL.
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.Yunfile));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            // All four listing fields are put unconditionally here, unlike the next overload.
            object.put("type", type);
            object.put("recursive", recursive);
            object.put("parent", parent);
            object.put("staff", staff);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is the same Yunfile listing, but parent, staff and relatedTasks are added only when
     * they are non-empty, and relatedTasks is sent under the key group.
     */
    public static void post(Context context, Handler handler, int type,
            boolean recursive, String parent, String staff, String relatedTasks) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.Yunfile));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("recursive", recursive);
            CAMLog.i("mcloud", "post recursive=" + recursive);
            if (!StringUtil.isEmpty(parent)) {
                object.put("parent", parent);
                CAMLog.i("mcloud", "post parent=" + parent + "end");
            }
            if (!StringUtil.isEmpty(staff)) {
                object.put("staff", staff);
            }
            if (!StringUtil.isEmpty(relatedTasks)) {
                object.put("group", relatedTasks);
            }
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers a file at YunFileAdd with its ossid, name, parent and folder flag; the first
     * string here is the ossid.
     */
    public static void post(Context context, Handler handler, String ossid,
            String name, String parent, Boolean isfolder) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.YunFileAdd));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ossid", ossid);
            object.put("name", name);
            object.put("parent", parent);
            object.put("isfolder", isfolder);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same endpoint without the folder flag; the fileid argument is sent under the ossid key.
     */
    public static void post(Context context, Handler handler, String fileid,
            String name, String parent) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.YunFileAdd));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ossid", fileid);
            object.put("name", name);
            object.put("parent", parent);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same endpoint with no ossid. Here the first string is the parent and the second the name,
     * whereas in the two overloads above the first string is the ossid.
     */
    public static void post(Context context, Handler handler, String parent,
            String name, boolean isfolder) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.YunFileAdd));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("parent", parent);
            object.put("isfolder", isfolder);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a FileOperate request with only ids and type.
     */
    public static void post(Context context, Handler handler,
            JSONArray idsArray, int type) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.FileOperate));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ids", idsArray);
            object.put("type", type);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            // Unlike the other helpers, which call execute, this one runs the task on the executor
            // from ThreadUtilUnlimited.
            asyncTask.executeOnExecutor(
                    ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 文件共享 **/
    public static void post(Context context, Handler handler,
            JSONArray idsArray, int type, int acltype, JSONArray groups) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.FileOperate));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ids", idsArray);
            object.put("type", type);
            // acltype and groups are added only when type is 1 or 3; for any other type those two
            // arguments are ignored. The finished body is logged before sending.
            if (type == 1 || type == 3) {
                object.put("acltype", acltype);
                object.put("groups", groups);
            }
            CAMLog.e("patchCheck", "共享文件 post=" + object.toString());
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every id in idsArray under the given parent through FileMove.
     */
    public static void post(Context context, Handler handler,
            JSONArray idsArray, String parent) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.FileMove));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ids", idsArray);
            object.put("parent", parent);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks UploadFileUrl for an upload target. The argument named type is sent under the md5 key,
     * and ftype under the type key.
     */
    public static void post(Context context, Handler handler, String type,
            long size, int ftype) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.UploadFileUrl));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("md5", type);
            object.put("size", size);
            object.put("type", ftype);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a download address with image options for width, height, quality and cut; waterMark
     * is sent under the key edge.
     */
    public static void post(Context context, Handler handler, String ossid,
            int width, int height, int quality, boolean cut, boolean waterMark) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.DownloadFileUrl));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("fileid", ossid);
            object.put("width", width);
            object.put("height", height);
            object.put("quality", quality);
            object.put("cut", cut);
            object.put("edge", waterMark);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same DownloadFileUrl request, carrying only fileid.
     */
    public static void post(Context context, Handler handler, String ossid) {
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.DownloadFileUrl));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("fileid", ossid);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取云文档用户流量 **/
    public static void post(Context context, Handler handler) {
        // The body is an empty JSON object, so the request carries {} and the server works from
        // the session alone.
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.FileFlowCount));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 校验文件下载流量 **/
    public static void postForDownFlowCount(Context context, Handler handler,
            String ossid) {
        // Sends the file's ossid to FileDownFlowCount; the reply reaches the handler the same way
        // as in the other helpers.
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.FileDownFlowCount));
            YunAsyncTask asyncTask = new YunAsyncTask(context, handler, null);
            JSONObject object = new JSONObject();
            object.put("ossid", ossid);
            StringEntity e = new StringEntity(object.toString(),
                    "utf-8");
            post.setEntity(e);
            asyncTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
