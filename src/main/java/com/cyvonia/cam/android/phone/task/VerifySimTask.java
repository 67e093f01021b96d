/*
 * Asks the server whether SIM checks apply to this device model and stores the answer in static
 * flags on CAMApp. request() posts the whitespace-stripped model name to the security verify
 * servlet on the unlimited thread pool. On success, onPostExecute() also stores a package-to-name
 * map of the listed apps in CAMApp and sends an empty what 0 message. On failure it sends the
 * logic error message built by the base class.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.AppInfo;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifySimTask extends BaseAsyncTask{
	public VerifySimTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> http) {
		super(c, h, http);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (Helper.check(json)) {
			CAMApp.isNeedVerifySimIn = json.optBoolean("ischecksim");
			CAMApp.isNeedVerifySimChange = json.optBoolean("isverify");
			Message msg = Message.obtain();
			ArrayList<AppInfo> appInfoList = new ArrayList<>();
			JSONArray list = json.optJSONArray("list");
			HashMap<String,String> appInfoMap = new HashMap<>();
			if(list != null && list.length()>0){
				for(int  i = 0 ; i < list.length() ; i++){
					AppInfo appInfo = new AppInfo();
					JSONObject obj = list.optJSONObject(i);
					appInfo.setAppName(obj.optString("name"));
					appInfo.setPackageName(obj.optString("package"));
					// The map is keyed by package name, so a repeated package keeps the last name
					// listed.
					appInfoMap.put(appInfo.getPackageName(),appInfo.getAppName());
					appInfoList.add(appInfo);
				}
			}
			// An empty map is passed when "list" is missing or empty.
			CAMApp.getInstance().setAppInfos(appInfoMap);
			msg.what = 0;
			if(mHandler!= null){
				mHandler.sendMessage(msg);
			}
		}else{
			if(mHandler!= null){
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}

	public void request() {
		JSONObject jsonObject = new JSONObject();
		String brand = Build.MODEL;
		// The pattern strips spaces, tabs and line breaks, so a model of "Pixel 7 Pro" is sent as
		// "Pixel7Pro".
		String pBrand = Pattern.compile("\\s*|\t|\r|\n").matcher(brand)
				.replaceAll(""); // 匹配去除空格等
		try {
			jsonObject.put("model", pBrand);
			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			// The URL is built from homeUrl plus a fixed path rather than through RequestURL.Path.
			HttpPost post = new HttpPost(RequestURL.homeUrl+"/servlets/security/verify");
			post.setEntity(entity);
			executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					new HttpJson(post));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
