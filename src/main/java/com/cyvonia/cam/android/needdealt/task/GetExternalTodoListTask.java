package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExternalTodoListTask extends BaseAsyncTask {

    /**
     * Selects which to-do entry's contents are collected; a null value matches none, since each
     * parsed typeId is non-null.
     */
    private String typeid;
    
    public GetExternalTodoListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap,
            String typeid) {
        super(context, handler, asyncMap);
        this.typeid = typeid;
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
        } else if (Helper.check(json)) {
            JSONArray arrayList = json.optJSONArray("todos");
            ArrayList<NeedDealtBean> array = new ArrayList<NeedDealtBean>();
            // Shared by every matching entry, so their items accumulate in one list.
            ArrayList<Object> beanArray = new ArrayList<Object>();
            if (arrayList != null) {
                for (int i = 0; i < arrayList.length(); i++) {
                    NeedDealtBean b = new NeedDealtBean();
                    try {
                        JSONObject list = (JSONObject) arrayList.get(i);
                        // Falls back to 9797 when "function" is absent.
                        int function = list.optInt("function", 9797);
                        String typeId = list.optString("typeid", "");
                        String typeName = list.optString("typename", "");
                        b.setFunction(function);
                        b.setTypeId(typeId);
                        b.setTypename(typeName);
                        JSONArray jsonArray = list.optJSONArray("contents");
                        // With constructor typeid "x", entries ("x", 3 contents) and ("y", 2
                        // contents) contribute 3 items; an "x" entry with no contents adds none.
                        if (jsonArray != null && jsonArray.length() > 0
                                && typeId.equals(typeid)){
                            
                                beanArray.addAll(JSONUtils
                                        .getExternalDealtBeanList(jsonArray, typeId, typeName));
                            // Each matching bean refers to the same shared list, not its own
                            // items.
                            b.setFunctionList(beanArray);
                        }

                        array.add(b);
                    } catch (JSONException e) {
                        // A JSONException skips only the entry being read; the loop goes on.
                        e.printStackTrace();
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                // Only the collected items are sent; the per-entry beans in array are not.
                msg.obj = beanArray;
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            Message msg = createLogicErrorMsg(json);
            mHandler.sendMessage(msg);
        }
    }

}
