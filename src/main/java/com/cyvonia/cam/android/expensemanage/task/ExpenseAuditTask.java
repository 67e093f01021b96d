/*
 * Submits one audit decision on an expense claim and passes the server reply to a Handler. submit
 * always sends the audit id and the action code. It adds opinion, ccs, next node and selected
 * staff ids only when they are present, then posts the JSON to the BaoxiaoAudit path.
 * onPostExecute turns the result into a Handler message: what 1 with a text when the task was
 * cancelled, otherwise what 0 with the raw reply.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseAuditTask extends BaseAsyncTask {

    public ExpenseAuditTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);
        // These fields are inherited rather than declared here; onPostExecute reads mHandler from
        // them.
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            // On cancel, a message is sent only if a handler exists: what 1 and a fixed text in
            // obj.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "请求发送失败";
                mHandler.sendMessage(msg);
            }
            return;
        }
        // The reply is not checked here, so any completed reply arrives as what 0 and the receiver
        // must inspect the JSONObject in obj itself.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    public void submit(String auditId, int action, String opinion, String ccs,
            String nextNode, ArrayList<String> staffIds) {
        try {
            StringEntity se = null;
            JSONObject obj = new JSONObject();
            try {
                obj.put("auditid", auditId);
                obj.put("action", action);
                // An empty opinion leaves the key out entirely instead of sending an empty string.
                if (!StringUtil.isEmpty(opinion)) {
                    obj.put("opinion", opinion);
                }
                if (!StringUtil.isEmpty(ccs)) {
                    // ccs must be JSON array text such as ["a","b"]; if it fails to parse, only
                    // the ccs key is dropped and the rest of the body is still built.
                    try {
                        obj.put("ccs", new JSONArray(ccs));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!StringUtil.isEmpty(nextNode)) {
                    obj.put("nextnode", nextNode);
                }

                // A null or empty list omits the key; otherwise ids are copied in list order, so
                // ["s1","s2"] becomes the same JSON array.
                if (staffIds != null && staffIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < staffIds.size(); i++) {
                        array.put(staffIds.get(i));
                    }
                    obj.put("selectstaffids", array);
                }
                // The body is logged under the "audit" tag before it is encoded as UTF-8.
                CAMLog.d("audit", obj.toString());
                se = new StringEntity(obj.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpPost req = new HttpPost(CAMApp.getInstance().getRequestUrl().req(
                    RequestURL.Path.BaoxiaoAudit));
            req.setEntity(se);
            HttpJson httpJson = new HttpJson(req);
            this.execute(httpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
