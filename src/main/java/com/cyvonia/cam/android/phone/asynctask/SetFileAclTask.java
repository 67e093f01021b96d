/*
 * Sends a file access-control change (file ids, ACL type, group list) to the SetFileAcl endpoint
 * and reports the result through the handler inherited from BaseAsyncTask. exe() builds and posts
 * the JSON body. onPostExecute logs the reply, then sends what=0 when Helper.isSuccess accepts it,
 * or what=2 with the "explanation" text otherwise. Nothing is sent after cancellation.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFileAclTask extends BaseAsyncTask
{

    public SetFileAclTask(Context mContext, Handler mHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks)
    {
        super(mContext, mHandler, currentTasks);

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject)
    {
        super.onPostExecute(jsonObject);
        if (isCancelled())
        { // 请求进行过程中被取消，会走到这
            return;
        }
        CAMLog.i("patchCheck", "SetFileAclTask result=" + jsonObject.toString());
        Message msg = new Message();
        if (Helper.isSuccess(jsonObject))
        {
            msg.what = 0;
            if (mHandler != null)
            {
                mHandler.sendMessage(msg);
            }
        }
        else
        {
            msg.what = 2;
            // optString without a default gives "" for a missing key, so the handler can receive
            // an empty error text.
            msg.obj = jsonObject.optString("explanation");
            if (mHandler != null)
            {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The body has the form {"ids":[...],"acltype":n,"groups":[...]}. With org.json on Android,
     * putting a null array removes that key, so a null ids or groups leaves it out of the body.
     */
    public void exe(JSONArray ids, int acltype, JSONArray groups)
    {

        JSONObject submit = new JSONObject();

        try
        {

            submit.put("ids", ids);
            submit.put("acltype", acltype);
            submit.put("groups", groups);
            // A JSONException is only printed. Execution continues and posts whatever keys were
            // added before the failure.
            CAMLog.e("patchCheck", "设置权限" + "submit = " + submit.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // If entity creation fails, se stays null, and the request is still executed with that
        // entity.
        StringEntity se = null;
        try
        {
            se = new StringEntity(submit.toString(), "UTF-8");
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        CAMLog.d("patchCheck", submit.toString());

        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.SetFileAcl));
        request.setEntity(se);

        this.execute(new HttpJson[] { new HttpJson(request) });
    }

}
