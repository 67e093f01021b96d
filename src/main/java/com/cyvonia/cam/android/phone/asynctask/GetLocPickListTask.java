/*
 * Parses a location list reply into simple maps and hands them to a Handler. Each locationlist
 * entry becomes a map with locationtitle, locationid and state. A successful reply sends what 0
 * with hasmore set to false in its data Bundle. A cancelled task sends what 4, and any other reply
 * sends the base class's logic-error message.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocPickListTask extends BaseAsyncTask {
    
	public GetLocPickListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}
	
	@Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if(null!= mHandler)
                mHandler.sendEmptyMessage(4);
            return;
        }

        if (Helper.check(result)) {

            JSONArray jArr = null;
			try {
				// A missing locationlist leaves jArr null, so the loop is skipped and an empty
				// list is still sent as a success.
				jArr = result.getJSONArray("locationlist");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			List<Map<String, Object>> locationList = new ArrayList<Map<String, Object>>();  

            for (int i = 0; jArr != null && i < jArr.length(); i++) {
                
                Map<String, Object> map = new HashMap<String, Object>();
                
                try{
                	// If an entry lacks a title or id, the exception is logged and the map is
                	// still added with the keys set before the failure; an entry without
                	// locationid yields a map holding only locationtitle.
                	JSONObject jsonObj = (JSONObject) jArr.get(i);          	
	                map.put("locationtitle", jsonObj.getString("locationtitle"));
	                map.put("locationid", jsonObj.getString("locationid")); 
	                // state falls back to 3 when the entry has none.
	                map.put("state", jsonObj.optInt("state", 3));
                }catch(JSONException e){
                	e.printStackTrace();
                }          
                locationList.add(map);
            }
            if (null!= mHandler) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = locationList;
                Bundle bd = new Bundle();
                // hasmore is always false: the whole list arrives in one reply, with no paging.
                bd.putBoolean("hasmore", false);                    
                msg.setData(bd);
                mHandler.sendMessage(msg);
                
            }
        } else {
            if(null!= mHandler){
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }
}
