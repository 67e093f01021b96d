/*
 * Uploads the locally stored location check records to a server in one batch. run reads every
 * pending check from a LocationCheckDbHelper built for the given account. It turns each check into
 * a JSON object inside a "checks" array and posts the array through a SendChecklistTask on the
 * shared thread pool. The record ids are attached to that task before it starts. When there are no
 * pending records, or building the request throws, the caller's Handler gets a message with what 0
 * and the autocheck value as obj instead.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.CheckBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.utils.other.LocationConverter;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTask implements Runnable{

	public static final String CHECKS = "checks";
	public final static String CHECK_TIME = "checktime";
	public final static String LNG = "lng";
	public final static String LAT = "lat";
	public final static String ACCURACY = "accuracy";
	public final static String ADDRESS = "address";
	public final static String METHOD = "method";
	public final static String MEMO = "memo";
	private Context mContext;
	private LocationCheckDbHelper dbHelper;
	private String url;
	private Handler mHanler;
	/**
	 * Time point of the automatic check. It is returned unchanged as Message.obj whenever no
	 * upload is started.
	 */
	private long autocheck;
	/**
	 * @param autocheck 自动签到时间点
	 */
	public CheckTask (Context context,String account,String url,Handler handler,long autocheck){
		mContext=context;
		
		this.autocheck=autocheck;
		this.url=url;
		dbHelper = new LocationCheckDbHelper(context,account);
		mHanler = handler;
	}
	@Override
	public void run() {
		
		ArrayList<CheckBean> checks = dbHelper.getChecks();
		ArrayList<String> ids = new ArrayList<String>();
		if(null!=checks && checks.size()>0){
			
			try{
				// The same dbHelper is handed to the send task, and the ids collected below are
				// set on it before it is started.
				SendChecklistTask sendCheckTask = new SendChecklistTask(mContext,mHanler,null,dbHelper);
				HttpPost post = new HttpPost(url);
				JSONObject jsonParam=new JSONObject();
				JSONArray checkList = new JSONArray();
				for(int i=0;i<checks.size();i++){
					JSONObject obj = new JSONObject();
					CheckBean check = checks.get(i);
					// ids keeps the same order as the objects in checkList, one entry per record.
					ids.add(check.getId());
					obj.put(CHECK_TIME, check.getCheckTime());
					obj.put(LNG, check.getLng());
					obj.put(LAT, check.getLat());
					obj.put(ACCURACY, check.getAccuracy());
					obj.put(ADDRESS, check.getAddress());
					// method comes from the app's current location-method setting, not from the
					// stored record, so every object in one batch carries the same value.
					obj.put(METHOD, LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
					obj.put(MEMO, check.getRemark());
					checkList.put(obj);
				}
				jsonParam.put(CHECKS, checkList);
				
				StringEntity entity = new StringEntity(jsonParam.toString(),"utf-8");
				post.setEntity(entity);
				sendCheckTask.setIds(ids);
				sendCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new HttpJson(post));
			}catch(Throwable e){
				if(null!=mHanler){
					Message msg = new Message();
					msg.obj = autocheck;
					msg.what = 0;
					mHanler.sendMessage(msg);
				}
			}
			
		}else if(null!=mHanler){
			Message msg = new Message();
			msg.obj = autocheck;
			msg.what = 0;
			mHanler.sendMessage(msg);
		}
	}
}
