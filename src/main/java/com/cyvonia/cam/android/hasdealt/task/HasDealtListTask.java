/*
 * Posts a filtered, paged request to the dealt-list endpoint and turns the response into
 * HasDealtBean objects for a handler. Callers set the public filter fields and then call query,
 * which builds a JSON body that omits unset filters and runs the request on the thread pool
 * executor. onPostExecute sends what 0 with a map holding the bean list under HAS_DEALT and the
 * has-more flag under HAS_MORE, or what 1 with the server's explanation or message text.
 * query(String) shares the endpoint and result handling but sends only an id.
 */
package com.cyvonia.cam.android.hasdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.hasdealt.commom.HasDealtConstant;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HasDealtListTask extends BaseAsyncTask {

    private Context mContext;
    /**
     * Created once in the constructor and filled in onPostExecute as the payload of the success
     * message.
     */
    private HashMap<String, Object> datamap;
    private Handler mHandler;
    public String typeId;
    /**
     * Default page size; HasDealtFragment overwrites it with its own limit.
     */
    public int limit = 20;
    public int offset;
    public ArrayList<EipFunction> types;
    public ArrayList<Staff> staffs;
    public ArrayList<SelectDept> depts;
    /**
     * Epoch values are sent only when positive, so 0 means no bound.
     */
    public long startTime;
    public long endTime;
    /**
     * Sent only when StringUtil.isEmpty reports it as non-empty.
     */
    public String number;

    public HasDealtListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        mContext = context;
        mHandler = handler;
        datamap = new HashMap<String, Object>();
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler.
        if (isCancelled()) {
            return;
        }
        // Helper.check decides whether the response counts as success.
        if (Helper.check(result)) {
            JSONArray jsonLists = result.optJSONArray(HasDealtConstant.DATAS);
             // A missing flag reads as false, which disables loading more pages.
             boolean hasmore = result.optBoolean(HasDealtConstant.HAS_MORE);
            ArrayList<HasDealtBean> list = new ArrayList<HasDealtBean>();
            // An absent or empty array gives an empty list, which is still sent as a success.
            if (jsonLists != null && jsonLists.length() > 0) {
                for (int i = 0; i < jsonLists.length(); i++) {
                    JSONObject jsonObject = jsonLists.optJSONObject(i);
                    HasDealtBean mCustomerType = new HasDealtBean();
                    // optString turns missing fields into empty strings, not null.
                    mCustomerType.id = jsonObject.optString(HasDealtConstant.ID);
                    mCustomerType.typeid = jsonObject.optString(HasDealtConstant.TYPE_ID);
                    mCustomerType.title = jsonObject.optString(HasDealtConstant.TITLE);
                   
                    mCustomerType.state = jsonObject
                            .optString(HasDealtConstant.STATE);
                    mCustomerType.description = jsonObject
                            .optString(HasDealtConstant.DESCRIPTION);
                    list.add(mCustomerType);
                }
            }
            datamap.put(HasDealtConstant.HAS_DEALT, list);
            datamap.put(HasDealtConstant.HAS_MORE, hasmore);
            if (mHandler != null) {
                {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = datamap;
                    mHandler.sendMessage(message);
                }
            }
        } else {
            // Prefers explanation and falls back to message; when both are missing, an empty
            // string is sent.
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

    /**
     * typeid, limit and offset are always sent, and each filter only when set; for example, two
     * selected types add "types":[id1,id2].
     */
    public void query() {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.HasDealtList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(HasDealtConstant.TYPE_ID, typeId);
            jsonObject.put(HasDealtConstant.LIMIT, limit);
            jsonObject.put(HasDealtConstant.OFFSET, offset);
            // Null or empty filter lists are left out entirely rather than sent as empty arrays.
            if(types != null && types.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < types.size(); i++) {
                    jsonArray.put(types.get(i).id);
                }
                jsonObject.put(HasDealtConstant.TYPES, jsonArray);
            }
            if(staffs != null && staffs.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < staffs.size(); i++) {
                    jsonArray.put(staffs.get(i).getId());
                }
                
                jsonObject.put(HasDealtConstant.STAFFS, jsonArray);
            }
            
            if(depts != null && depts.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < depts.size(); i++) {
                    jsonArray.put(depts.get(i).getId());
                }
                jsonObject.put(HasDealtConstant.DEPTS, jsonArray);
            }
            if(startTime > 0){
                jsonObject.put(HasDealtConstant.START_TIME, startTime);
            }
            if(endTime > 0){
                jsonObject.put(HasDealtConstant.END_TIME, endTime);
            }
            if(!StringUtil.isEmpty(number)){
                jsonObject.put(HasDealtConstant.NUMBER, number);
            }
            // If anything above throws, the catch swallows it, and neither a request nor a handler
            // message follows.
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(httpPost));
        } catch (Exception e) {
        }
    }
    
    /**
     * Sends only id to the same list endpoint using execute rather than the thread pool; the reply
     * goes through the same onPostExecute.
     */
    public void query(String fileId) {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.HasDealtList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( HasDealtConstant.ID,fileId);
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
        }
    }
}
