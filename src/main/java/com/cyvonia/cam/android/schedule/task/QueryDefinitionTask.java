/*
 * Loads the tenant's extra schedule field definitions and caches them on the application object.
 * query posts {"id": tenant} to the ExtendsSchedule path. onPostExecute turns each entry of the
 * reply's definitions array into a CustfPluginItem and stores a map with keys id, typeid and
 * definitions through CAMApp.setDefinitionMap, or stores null when the array is missing or empty.
 * The handler then gets what 0 with no payload on success, or what 1 with the error text in obj.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryDefinitionTask extends BaseAsyncTask {

    private Handler handler;

    private CAMApp app;

    public QueryDefinitionTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.handler = handler;
        app = CAMApp.getInstance();
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        super.onPostExecute(s);
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(s)) {
            JSONArray definitionsArray = s.optJSONArray("definitions");
            // The local names are crossed relative to the JSON keys: typeId holds id and formId
            // holds typeid. The map below stores each value back under its original key, and every
            // item's id gets the typeid value.
            String typeId = s.optString("id");
            String formId = s.optString("typeid");
            ArrayList<CustfPluginItem> custfPluginItems = new ArrayList<CustfPluginItem>();
            if (definitionsArray != null && definitionsArray.length() > 0) {
                for (int i = 0; i < definitionsArray.length(); i++) {
                    JSONObject obj = definitionsArray.optJSONObject(i);
                    CustfPluginItem item = new CustfPluginItem();
                    item.id = formId;
                    item.itemId = obj.optString("id");
                    item.name = obj.optString("name");
                    item.notNull = obj.optBoolean("notnull");
                    // A missing type reads as 0 and is handled as case 0. Each type picks an
                    // itemType and which default and limit fields get filled: 0 gives itemType 1
                    // with a string default and length limits, 1 and 2 give itemType 2, 3 gives 3,
                    // 4 and 6 give itemType 4 with dateFormat 0 and 2, and 5 gives 0. Any other
                    // type value leaves those fields at their initial values, but the item is
                    // still added.
                    int temp = obj.optInt("type");
                    switch (temp) {
                        case 0:
                            item.itemType = 1;
                            item.defaultString = obj.optString("default");
                            item.maxLength = obj.optInt("max");
                            item.minLength = obj.optInt("min");
                            break;
                        // Limits are read with optInt into double fields, so fractional values are
                        // cut: a max of 2.7 is stored as 2.0.
                        case 1:
                            item.itemType = 2;
                            item.defaultLong = obj.optInt("default");
                            item.maxValueDouble = obj.optInt("max");
                            item.minValueDouble = obj.optInt("min");
                            break;
                        case 2:
                            item.itemType = 2;
                            item.defaultLong = obj.optLong("default");
                            item.maxValueDouble = obj.optDouble("max");
                            item.minValueDouble = obj.optDouble("min");
                            break;
                        case 3:
                            item.itemType = 3;
                            item.defaultBoolean = obj.optBoolean("default");
                            item.maxValueDouble = obj.optDouble("max");
                            item.minValueDouble = obj.optDouble("min");
                            break;
                        case 4:
                            item.itemType = 4;
                            item.defaultLong = obj.optLong("default");
                            item.dateFormat = 0;
                            break;
                        case 5:
                            item.itemType = 0;
                            item.defaultBoolean = obj.optBoolean("default");
                            item.maxValueDouble = obj.optDouble("max");
                            item.minValueDouble = obj.optDouble("min");
                            break;
                        case 6:
                            item.itemType = 4;
                            item.defaultBoolean = obj.optBoolean("default");
                            item.maxValueLong = obj.optLong("max");
                            item.minValueLong = obj.optLong("min");
                            item.dateFormat = 2;
                            break;
                    }
                    custfPluginItems.add(item);
                }

                HashMap<String, Object> definitionMap = new HashMap<String, Object>();
                definitionMap.put("id", typeId);
                definitionMap.put("typeid", formId);
                definitionMap.put("definitions", custfPluginItems);
                app.setDefinitionMap(definitionMap);
            } else {
                // Missing or empty definitions clear the cached map to null, and the success
                // message below is still sent.
                app.setDefinitionMap(null);
            }

            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            String error = s.optString("explanation", "");
            if (error.equals("")) {
                error = s.optString("message", "");
            }
            Message msg = new Message();
            msg.obj = error;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * The request body carries only the current tenant as id. Build or send failures are printed,
     * and the handler is not notified.
     */
    public void query() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ExtendsSchedule));

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", CAMApp.getInstance().getTenant());
            StringEntity s = new StringEntity(obj.toString(), "utf-8");
            post.setEntity(s);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
