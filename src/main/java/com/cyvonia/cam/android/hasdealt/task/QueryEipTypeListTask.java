/*
 * Loads the selectable type filters as EipFunction entries and passes them to the handler. query
 * posts with no body on the thread pool executor. onPostExecute reads the LIST array rather than
 * DATAS, builds each entry from its id and name, and sends what 0 with the list or what 1 with an
 * error text.
 */
package com.cyvonia.cam.android.hasdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.commom.HasDealtConstant;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryEipTypeListTask extends BaseAsyncTask {

    private Context mContext;
    /**
     * Declared here, so it hides the handler field of BaseAsyncTask; both hold the handler passed
     * to the constructor.
     */
    private Handler mHandler;

    public QueryEipTypeListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            JSONArray jsonLists = result.optJSONArray(HasDealtConstant.LIST);
            ArrayList<EipFunction> list = new ArrayList<EipFunction>();
            // An absent or empty array still sends an empty list as a success.
            if (jsonLists != null && jsonLists.length() > 0) {
                for (int i = 0; i < jsonLists.length(); i++) {
                    JSONObject jsonObject = jsonLists.optJSONObject(i);
                    // isSelected keeps its default of false for every parsed entry.
                    EipFunction mCustomerType = new EipFunction();
                    mCustomerType.id = jsonObject.optString(HasDealtConstant.ID);
                    mCustomerType
                            .name = jsonObject.optString(HasDealtConstant.NAME);
                    list.add(mCustomerType);
                }
            }
            
            if (mHandler != null) {
                {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = list;
                    mHandler.sendMessage(message);
                }
            }
        } else {
            // Prefers explanation and falls back to message, or sends an empty string.
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            if (mHandler != null) {
                {
                    Message m = new Message();
                    m.what = 1;
                    m.obj = message;
                    mHandler.sendMessage(m);
                }
            }
        }
    }

    public void query() {

        // No entity is set, so unlike the other tasks this POST carries no body.
        HttpPost httpPost = new HttpPost(
                CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.EipTypeList));
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(httpPost));
    }
}
