/*
 * Starts at most one phone book request at a time, sending the stored version to the Eab path and
 * passing the reply to a PhoneBookTask.
 */
package com.cyvonia.cam.android.phonebook.update;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookUpdateManager {

	private PhoneBookTask task = null;
	
	private RequestURL requestUrl;
	private Context mContext;
	private String tenant;
	
	private long version;
	private Handler changeProHandler;
	
	public PhoneBookUpdateManager(RequestURL requestUrl,Context context,String tenant, Handler changeProHandler){
		this.requestUrl = requestUrl;
		this.mContext = context;
		this.tenant = tenant;
		this.changeProHandler = changeProHandler;
	}
	
	public PhoneBookTask geTask(){
		return task;
	}
	
	public long getVersion(){
		return version;
	}
	public void setVersion(long version){
		this.version = version;
	}
	
	public boolean update(UpdateListener listener, int phonebookType){

		boolean result;
		// Only stopUpdate clears task, so after a request completes update keeps returning false
		// and isUpdating true until it is called.
		if(task==null){
			task = new PhoneBookTask(mContext,tenant,null,listener,
			phonebookType, changeProHandler);
			JSONObject jsonVerison = new JSONObject();
			try{
				// The version is 0 until setVersion is called.
				jsonVerison.put(PhoneBookTask.JK_VERSION,version);
			}catch(JSONException e){
				e.printStackTrace();
			}
			HttpJson exe = HttpJson.create(jsonVerison, requestUrl.req(RequestURL.Path.Eab));
			task.execute(exe);
			result = true;
		}
		else
			result = false;
		
		return result;
	}
	
	public boolean isUpdating(){
		return task!=null;
	}
	
	public void stopUpdate(){
		if(task!=null){
			task.cancel(true);
			task=null;
		}
	}
}
