package com.cyvonia.cam.android.opendoor.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class Helper {
	
	/**
	 * Falls back to a fixed message when data is null or has no explanation, so callers never get
	 * null or empty.
	 */
	public static String getErrReason(JSONObject data){
    	String err=null;
    	if(data!=null){
    		err =data.optString(JsonConsts.JSON_EXPLANATION);
    	}
    	if(TextUtils.isEmpty(err)) err="服务器未返回Explanation";
		return err;
    }

	/**
	 * Throws on null data; a missing retcode reads as 0 and so counts as success.
	 */
	public static boolean isSuccess(JSONObject data) {
		return data.optInt(JsonConsts.JSON_RETCODE) == JsonConsts.JSON_HTTP_SUCCESS;
	}
}
