/*
 * Builds JSON request bodies for phone audit calls and sends each one as an HTTP POST through a
 * new BusinessAsyncTask that is given the caller's context and handler. Two overloads submit an
 * audit action to the PhoneAudit path: one for a list of ids, one for a single id. The third asks
 * the PhoneAuditRecord path for a page of records. Any exception while building or starting a
 * request is printed and dropped, so that call sends nothing through the handler.
 */
package com.cyvonia.cam.android.phonenumber.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.business.task.BusinessAsyncTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneHttp {
    /**
     * Sends the action and the caller's idlist as given. The reason is added only when
     * StringUtil.isEmpty does not report it empty.
     */
    public static void post(Handler handler, Context context, int action, String reason, JSONArray idlist) {
        try {
            HttpPost httpPost = new HttpPost(
                    CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PhoneAudit));
            BaseAsyncTask innetTabsTask = new BusinessAsyncTask(
                    context, handler, null);
            JSONObject json = new JSONObject();
            json.put("action", action);
            if (!StringUtil.isEmpty(reason))
                json.put("reason", reason);
            json.put("idlist", idlist);
            // The body is encoded as UTF-8, so a reason with non-ASCII characters is sent as UTF-8
            // bytes.
            StringEntity se = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(se);
            HttpJson httpJson = new HttpJson(httpPost);
            innetTabsTask.execute(httpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(Handler handler, Context context, int action, String reason, String id) {
        try {
            HttpPost httpPost = new HttpPost(
                    CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PhoneAudit));
            BaseAsyncTask innetTabsTask = new BusinessAsyncTask(
                    context, handler, null);
            JSONObject json = new JSONObject();
            // The single id is sent twice: as "id" and as a one-element "idlist". For example, id
            // "42" with action 1 and no reason gives id "42", action 1 and idlist ["42"].
            json.put("id", id);
            json.put("action", action);
            if (!StringUtil.isEmpty(reason))
                json.put("reason", reason);
            JSONArray jar = new JSONArray();
            jar.put(id);
            json.put("idlist", jar);
            StringEntity se = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(se);
            HttpJson httpJson = new HttpJson(httpPost);
            innetTabsTask.execute(httpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * staffid is optional in the same way as reason. filter, limit and offset are put into the
     * body as given, with no range checks.
     */
    public static void post(Handler handler, Context context, int filter, int limit, int offset, String staffid) {
        try {
            HttpPost httpPost = new HttpPost(
                    CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PhoneAuditRecord));
            BaseAsyncTask innetTabsTask = new BusinessAsyncTask(
                    context, handler, null);
            JSONObject json = new JSONObject();
            if (!StringUtil.isEmpty(staffid))
                json.put("staffid", staffid);
            json.put("filter", filter);
            json.put("limit", limit);
            json.put("offset", offset);
            StringEntity se = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(se);
            HttpJson httpJson = new HttpJson(httpPost);
            innetTabsTask.execute(httpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
