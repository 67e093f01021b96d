/*
 * After the server confirms that a function was removed, drops that function from the locally
 * stored common-function array. onPostExecute reads the JSON array saved in properties for the
 * current tenant, user and version code. It copies every entry whose id does not match the removed
 * FunctionBean and writes the shorter array back. The caller starts the request; this class only
 * handles the reply and sends nothing to the Handler.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelFunctionTask extends
		BaseAsyncTask {
	CAMApp app = CAMApp.getInstance();
	/**
	 * The function being removed; its type and functionid decide which stored ids match.
	 */
	FunctionBean fb;

	public DelFunctionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList, FunctionBean fb) {
		super(context, handler, asyncTaskList);
		this.fb = fb;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			String fFunctions = PropertiesUtil.getPropertiesConfig(
					mContext, app.getTenant(), app.getSelfId(), app.getVersionCode() + "");
			try{
				JSONArray funcArrays = new JSONArray(fFunctions);
				JSONArray newFuncArr = new JSONArray();
				for (int i = 0; i < funcArrays.length(); i++) {
					JSONObject funcObject = funcArrays.optJSONObject(i);
					String id = funcObject.optString("id");
					// For system functions the stored id is the type number as a string, so type 5
					// drops entries whose id is "5".
					if(fb.getType()!=1000){
						//需要删除功能，不添加到新功能数组
							if(id.equals(fb.getType()+"")){}else{
								newFuncArr.put(funcObject);
							}
					}else{//判断为表单  注意会有某一张表单下既有填写权限又有审批权限的情况  而fid相同  fb中的功能fid是唯一的  所以单独判断
						// One form can be stored twice, once by its plain functionid and once with
						// the prefix, so entries matching either id are dropped.
						if(id.equals(fb.functionid)||id.equals("JQUnCustomform_"+fb.functionid)){}else{
							newFuncArr.put(funcObject);
						}
					}
				}
				
				CAMLog.d("MyDebug", "删除完 version:" + app.getVersionCode() + "fuc:" + newFuncArr.toString());
				PropertiesUtil.savePropertiesConfig(
						mContext, app.getTenant(), app.getSelfId(), app.getVersionCode() + "", newFuncArr.toString());
				
			}catch(Exception e){
				
			}
		}
	}
}
