/*
 * Uploads stored location check records and then hands control to TimerService. onStartCommand
 * reads the key_uplocation JSON config through getUrl, opens the tenant's locationcheck database
 * and, when a send URL exists, query posts every stored check as one JSON body through
 * SendChecklistTask. On an accepted reply the sent rows are passed to updateCheck by id, and the
 * reply's autocheck and checkendtime are written back into the config, or the config is blanked.
 * The failure, empty and success paths all end in goIntent, which starts TimerService and stops
 * this service; a cancelled task returns before it.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.CheckBean;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CleanDBUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCheckService extends Service {
	
	/**
	 * Key inside the key_uplocation JSON whose value getUrl reads into url.
	 */
	public static final String SEND_URL = "send_url";
	
	private String url;
	/**
	 * Ids of the rows in the current request, rebuilt by each query call and read by
	 * SendChecklistTask.onPostExecute so that only those rows are marked.
	 */
	private ArrayList<String> ids;
	
	/**
	 * Prefix of the database name, read by getUrl. A missing key gives an empty string and so
	 * plain locationcheck.db. If no JSON was ever parsed it is still null, and string
	 * concatenation turns the name into nulllocationcheck.db.
	 */
	private String tenant;
	private String path = Environment.getDataDirectory() + "/data/" 
			+ CAMApp.getInstance().getPackageName() + "/databases/";
	/**
	 * Opened in onStartCommand before query runs, and used again by onPostExecute when it marks
	 * the sent rows.
	 */
	private SQLiteDatabase db;
	
	private LogWriter mLogWriter;
	
	private int autoCheck;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		initLog();
		super.onCreate();
	}
	
	/**
	 * Opens today's "loclog-yyyy-MM-dd.log" and deletes the file from seven days earlier. For
	 * example, on 2024-03-10 it removes loclog-2024-0303.log. On API 30+ the log root comes from
	 * Tools.getFileRoot, otherwise from external storage under /cyvonia/log. If the open throws an
	 * IOException, mLogWriter stays null, and the later print calls in this class are skipped.
	 */
	private void initLog(){
		try {
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_YEAR);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			cal.set(Calendar.DAY_OF_YEAR, day - 7);
			final String date = sdf.format(new Date());
			String date7 = sdf.format(cal.getTime());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				String name = Tools.getFileRoot(null);
				new LogWriter();
				mLogWriter = LogWriter.open(name, "loclog"+"-" + date+".log");
				FileUtils.removeCamImage(name+"loclog"+"-" + date7+".log");
			}else {
				mLogWriter = LogWriter.open(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cyvonia/log", "loclog"+"-" + date+".log");
				FileUtils.removeCamImage(Environment.getExternalStorageDirectory().getAbsolutePath()+"/cyvonia/log/"+"loclog"+"-" + date7+".log");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getUrl must run first because it fills url and tenant, and the database name and the
		// upload decision below depend on them.
		getUrl();
		db = CleanDBUtil.getDatabase(tenant+"locationcheck.db");
		// A null database is only logged; the code below still runs.
		if(db==null){
			if (mLogWriter != null) mLogWriter.print("db isNull");
		}
		// With no send URL nothing is uploaded, and control passes straight to TimerService.
		if(!StringUtil.isEmpty(url)){
			query();
		}else{
			if (mLogWriter != null) mLogWriter.print("url error");
			goIntent();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}


	private void query(){
		ArrayList<CheckBean> checks = LocationCheckDbHelper.getChecks(db);
		// A null or empty list counts as nothing to send and goes to goIntent in the else branch.
		if(checks != null && checks.size()>0){
			ids = new ArrayList<String>();
			try {
				// The task gets no handler and no task map, so its result comes back only through
				// the onPostExecute override below.
				SendChecklistTask task = new SendChecklistTask(this,null,null);
				HttpPost method = new HttpPost(url);
				JSONObject param = new JSONObject();
				JSONArray checkArray= new JSONArray();
				for (int i = 0; i < checks.size(); i++) {
					JSONObject checkobj = new JSONObject();
					CheckBean bean = checks.get(i);
					// ids is filled in the same loop as the JSON array, so it holds exactly the
					// rows in this request body.
					ids.add(bean.getId());
					checkobj.put("checktime", bean.getCheckTime());
					checkobj.put("lng", bean.getLng());
					checkobj.put("lat", bean.getLat());
					checkobj.put("accuracy", bean.getAccuracy());
					checkobj.put("address", bean.getAddress());
					// method is the app's current location method, the same for every row, not a
					// value stored with the check.
					checkobj.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
					checkobj.put("memo", bean.getRemark());
					checkArray.put(checkobj);
				}
				// The request body has the shape {"checks": [ {checktime, lng, lat, accuracy,
				// address, method, memo}, ... ]} and is sent as UTF-8 text.
				param.put("checks", checkArray);
				method.setEntity(new StringEntity(param.toString(), "utf-8"));
				task.execute(new HttpJson(method));
			}catch (Throwable t) {
				if (mLogWriter != null) mLogWriter.print("Throwable");
                goIntent();
            }
		}else{
			if (mLogWriter != null) mLogWriter.print("no date");
			goIntent();
		}
	}
	
	public class SendChecklistTask extends BaseAsyncTask{

		public SendChecklistTask(Context context, Handler hand, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context ,hand, tasks);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task returns before goIntent, so this method neither starts TimerService
			// nor stops the service.
			if(isCancelled()){
				return;
			}
			long endTime = 0; 
			// Only a reply accepted by Helper.check passes the sent ids to updateCheck; otherwise
			// the rows are left untouched.
			if(Helper.check(result)){
				if(ids!=null && ids.size()>0){
					LocationCheckDbHelper.updateCheck(ids, db);
				}
				// optLong gives 0 for a missing key. Example: a reply with autocheck 30 and no
				// checkendtime gives endTime 0, so alterProperties stores autocheck 30 and keeps
				// any earlier checkendtime. A reply whose autocheck is 0 or absent blanks the
				// whole config instead.
				endTime = result.optLong("checkendtime");
				long autoCheckValue = result.optLong("autocheck",0L);
				if (mLogWriter != null) mLogWriter.print("send autocheck="+autoCheckValue+",endTime="+endTime);
				if(autoCheckValue>0){
					alterProperties(autoCheckValue,endTime);
				}else{
					clearProperties();
				}
			}else{
				if (mLogWriter != null) mLogWriter.print("query error");
			}
			// This runs after clearProperties, so a blanked config makes goIntent start
			// TimerService without the send extra.
			goIntent();
		}
	}
	
	/**
	 * Missing keys give an empty string or 0. An empty config or a JSONException leaves url,
	 * tenant and autoCheck as they were.
	 */
	public void getUrl(){
		PropertiesConfig cfg = new PropertiesConfig();
		String json = cfg.loadConfig(getApplicationContext()).getProperty(
                "key_uplocation");
		if (!StringUtil.isEmpty(json)) {
            JSONObject jsonobj;
            try {
                jsonobj = new JSONObject(json);
                url = jsonobj.optString(SEND_URL);
                tenant = jsonobj.optString("tenant");
                autoCheck = jsonobj.optInt("autocheck");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
	
	  /**
     * Stores the auto-check value and, if given, the check end time in the upload-location config.
     */
    private void alterProperties(long checkinterval, long endtime) {

        PropertiesConfig cfg = new PropertiesConfig();
        String json = cfg.loadConfig(getApplicationContext()).getProperty(
                "key_uplocation");
        if (!StringUtil.isEmpty(json)) {
            JSONObject jsonobj;
            try {
                // The current JSON is edited in place, so send_url, tenant and the other keys
                // survive the write. An empty config saves nothing, and any exception drops the
                // write silently.
                jsonobj = new JSONObject(json);
                jsonobj.put("autocheck", checkinterval);
                if (endtime > 0) {
                    jsonobj.put("checkendtime", endtime);
                }
                cfg.saveProperty(getApplicationContext(),
                        "key_uplocation", jsonobj.toString());
            } catch (Exception e) {
            }
        }
    }

	public void goIntent(){
		PropertiesConfig cfg = new PropertiesConfig();
		String json = cfg.loadConfig(getApplicationContext()).getProperty(
		          "key_uplocation");
		Intent intent = new Intent();
		intent.setClass(this, TimerService.class);
		// The send flag is added only while the config is non-empty.
		if (!StringUtil.isEmpty(json)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("send", true);
			intent.putExtras(bundle);
		}
		startService(intent);
		// stopSelf comes right after startService, so this service ends as soon as the hand-off is
		// made.
		stopSelf();
	}

	 /**
	  * Replaces the key_uplocation value with an empty string. After that, SyncService skips its
	  * restart checks and goIntent leaves out the send flag.
	  */
	 private void clearProperties() {

	        PropertiesConfig cfg = new PropertiesConfig();
	        String json = cfg.loadConfig(getApplicationContext()).getProperty(
	                "key_uplocation");
	        
	        cfg.saveProperty(getApplicationContext(),
	                "key_uplocation", "");
	    }

}
