/*
 * Fetches the extra attribute fields of one address-book staff member and turns them into display
 * rows. exe posts {"id": staffId} as UTF-8 JSON to the ExtFields path on an unbounded thread pool
 * and keeps staffId. onPostExecute maps each entry of the reply's "list" to a RowBean stamped with
 * that id and sends the list with what 0. Location fields also gather their places into Location
 * objects and show the place names joined by commas. Cancellation sends what 4, and a reply that
 * fails Helper.check goes out as the message built by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.modle.RowBean;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.staffmanage.bean.Location;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得通讯录人员属性及属性值列表
 * 
 *
 */
public class AddressbookExtfieldsTask extends BaseAsyncTask {
    
    /**
     * Set by exe before the request starts and stamped on every row built from the reply.
     */
    private String staffId;
    
    public AddressbookExtfieldsTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTaskMap) {
        super(context, handler, runningTaskMap);
    }
    
    public void exe(String staffId) {
        this.staffId = staffId;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.ExtFields));
        JSONObject json = new JSONObject();

        try {
            json.put("id", staffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("ExtFields", json.toString());
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(strEntity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor()
                , new HttpJson(request));
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Even a cancelled task reports to the handler, with what 4 and no data.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        RowBean row;
        JSONObject jsonObject;
        if (Helper.check(json)) {
            JSONArray jsonArray = json.optJSONArray("list");
            // The list is created before the check on "list", so a missing or empty list still
            // sends what 0 with an empty ArrayList.
            ArrayList<RowBean> rowList = new ArrayList<RowBean>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    row = new RowBean();
                    row.staffid = staffId;
                    row.typeStr = jsonObject.optString("type");
                    row.setName(jsonObject.optString("name"));
                    // The index suffix keeps codes distinct when two fields share type and name,
                    // e.g. text-Phone-0 and text-Phone-1.
                    row.setCode(row.typeStr + "-" + row.getName() + "-" + i);
                    row.desc = jsonObject.optString("desc");
                    row.setType(1);
                    row.isShowEnter = true;
                    if("location".equals(row.typeStr)){
                        JSONArray locaArr = jsonObject.optJSONArray("value");
                        ArrayList<Location> locaList = new ArrayList<Location>();
                        JSONObject obj;
                        StringBuilder sb = new StringBuilder();
                        if(locaArr != null && locaArr.length() > 0){
                            for(int j = 0; j < locaArr.length(); j ++){
                                obj = locaArr.optJSONObject(j);
                                if(obj != null){
                                    sb.append(obj.optString("name"));
                                    // The full-width comma goes only between entries: names A and
                                    // B give A，B.
                                    if(j < locaArr.length() - 1){
                                        sb.append("，");
                                    }
                                    Location loca = new Location();
                                    loca.setId(obj.optString("id"));
                                    // optDouble keeps the fractional part of lng and lat.
                                    loca.setLng(obj.optDouble("lng"));
                                    loca.setLat(obj.optDouble("lat"));
                                    loca.setName(obj.optString("name"));
                                    // A missing lng, lat or accuracy becomes NaN under optDouble.
                                    loca.setAccuracy(obj.optDouble("accuracy"));
                                    locaList.add(loca);
                                }
                            }
                        }
                        // For location rows the content is the joined place names; desc is stored
                        // but not shown as content.
                        row.locations = locaList;
                        row.setContent(sb.toString());
                    } else {
                        // Any other type shows its desc text as content.
                        row.setContent(row.desc);
                    }
                    rowList.add(row);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = rowList;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // 服务器返回逻辑错误信息
                mHandler.sendMessage(createLogicErrorMsg(json));
            }
        }
        
    }
    
}
