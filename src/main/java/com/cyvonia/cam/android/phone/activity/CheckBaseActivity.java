/*
 * Base activity for check-in screens that holds the latest location fix, loads the check sounds
 * and ringtone choice, and turns broadcasts from picture upload and project flows into check
 * requests. onCreate registers each broadcast receiver and onDestroy unregisters it, while
 * onResume and onPause toggle isForeground, which gates whether a receiver submits. Submissions go
 * through doCheck, which reads the location fields and face state, builds one JSON payload and
 * hands it to a DoCheck task that posts it. When that task succeeds, MapCheckFinishListener
 * updates the static counters on CheckedActivity.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.check.DoCheck;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.service.MyJobService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses such as CheckedActivity and OfficeActivity inherit the location fields, the sound
 * setup and the receivers. The receivers cast this instance to one of those two types to reach its
 * overlay layout, and leave the overlay alone for any other subclass.
 */
public class CheckBaseActivity extends BaseWatcherActivity{

	private CAMApp app;
	protected LocationClient position;
	/**
	 * Latitude, longitude, radius and addrStr hold the last fix pushed in through the setters.
	 * doCheck reads them through the getters when it builds the payload, and clearLocInfo zeroes
	 * them.
	 */
	protected double latitude;
	protected double longitude;
	protected float radius;
	protected String addrStr;
	public static final String ADDRESS_UPDATE_FILTER = "address_update_filter";

	public static final String PURE_DISSMISS_PROGRESS_FILTER = "pure_dismiss_progress_filter";
	public static final String NOTICE_EDIT_FINISH_FILTER = "notice_edit_finish_filter";
	public static final String CLEAR_LOCATION_INFO = "clear_location_info";
	public boolean checkUploadPicFlag=false;
	//设置签到提醒音的全局变量
	public SharedPreferences sps;
	public SharedPreferences.Editor spe;
	public Cursor cursor;
	public RingtoneManager rm;
	/**
	 * Indices 0 and 1 are the two fixed entries added in initSoundEffect, and later indices are
	 * notification ringtone titles in cursor order, so a saved position only has meaning against
	 * the list built on this device.
	 */
	public ArrayList<String> ringList=null;
	/**
	 * Selected sound position, read from the preference key "position" and reset to 0 when it no
	 * longer matches ringList.
	 */
	public int index;
	public SoundPool sp;//声音池
	public int music ,musicCheckIn,musicCheckOut ;//加载声音资源
	public boolean isNeedStopPosition=false;
	protected Vibrator vibrator=null;//震动器
	public FaceUtil photoUtil;
	protected TencentLocationManager tencentLocManager;
	protected TencentLocationRequest tencentLocRequest;
	protected CheckLocationListener listener;
	/**
	 * Wall-clock millis of the last setLongitude call; it stays 0 until the first one and
	 * clearLocInfo does not reset it.
	 */
	protected long intervalTime=0;
	/**
	 * Sent unchanged as "mockprobability" in every check payload.
	 */
	public int mockGpsProbability = 0;
	public int locationMethod=0;
	/**
	 * Filled by fillCheckRules with one slot per entry of CAMApp.checkRules; a slot stays null
	 * when its entry failed to parse.
	 */
	protected CheckRule[] rules;
	protected String checkinTime,checkouttime;
	/**
	 * True between onResume and onPause; the upload and project receivers submit a check only
	 * while it is true.
	 */
	protected boolean isForeground=false;
	private ProjectCheckReceiver projectCheckReceiver;
	
	public FaceUtil getPhotoUtil() {
		return photoUtil;
	}
	public void setPhotoUtil(FaceUtil photoUtil) {
		this.photoUtil = photoUtil;
	}
	/**
	 * Sounds load before CAMApp is fetched. Every receiver registered here has a matching
	 * unregister call in onDestroy, so a new receiver needs both halves or it stays registered
	 * past the activity.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSoundEffect();
		app= CAMApp.getInstance();
		registerDismissProgressBar();
		registerReceivePicsIdReceiver();
		registerUploadPicsIdReceiver();
		registProjectCheckReceiver();
		registerClearLocationReceiver();
	}
	
	@Override
	protected void onDestroy() {
		// Each unregister helper swallows its own failure, so one receiver that was never
		// registered does not stop the rest from being removed.
		super.onDestroy();
		unregisterDismissProgressBar();
		unregisterReceivePicsIdReceiver();
		unregisterUploadPicsIdReceiver();
		unregistProjectCheckRec();
		unregisterClearLocationReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground=false;
	}
	
	private boolean isCheck=false;
	 
	/**
	 * Needs listener to have been assigned, otherwise this throws NullPointerException.
	 */
	public void setCheckFinish(){
			listener.setCheckFinish();
	}
	
	/**
	 * Rebuilds rules from CAMApp.checkRules, one slot per entry. An entry whose turnname is absent
	 * or equal to the optString default becomes an empty CheckRule(); any other entry becomes
	 * CheckRule(permission, turnname, desc), with permission defaulting to false. Only entry 0
	 * supplies checkinTime and checkouttime. Example: for [{turnname:"A",desc:[...]},
	 * {turnname:"B"}], rules[0] is built from A and rules[1] stays null, because getJSONArray
	 * throws on the missing desc and the empty catch leaves that slot unset.
	 */
	public void fillCheckRules(){
		int size = CAMApp.checkRules.length();
		rules = new CheckRule[size];
		for (int i = 0; i < size; i++) {
			try {
				JSONObject obj = (JSONObject) CAMApp.checkRules.get(i);
				String turnName = obj.optString("turnname", "无");
				if (i == 0) {
					checkinTime = obj.optString("checkintime");
					checkouttime = obj.optString("checkouttime");
				}
				if (!turnName.equals("无")) {
					JSONArray urls = obj.getJSONArray("desc");
					urls.length();
					urls.length();
					boolean permission=obj.optBoolean("permission",false);
					rules[i] = new CheckRule(permission, turnName, urls);
				} else {
					JSONArray urls = obj.getJSONArray("desc");
					if (urls != null) {
						urls.length();
					}
					rules[i] = new CheckRule();
				}
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Schedules MyJobService with job id 1, repeating every 60 000 ms and with no network
	 * requirement. Scheduling again with the same id replaces the earlier job rather than adding a
	 * second one, and below API 21 nothing is scheduled.
	 */
	public void starJobService() {
		if (Build.VERSION.SDK_INT >= 21) {
			JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			JobInfo jb = new JobInfo.Builder(1, new ComponentName(getPackageName(), MyJobService.class.getName()))
					.setPeriodic(60 * 1000)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).build();// 设置网络类型，这里代表不管是否有网络都执行任务
			js.schedule(jb);// 执行定时作业
		}
	}
	Handler setWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String temp_latest =(String) msg.obj;
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds the sound pool and the sound list once, guarded by sp being null, then on every call
	 * rechecks the saved ringtone choice against ringList. Any Throwable is swallowed, so a
	 * failure midway leaves the fields set up to that point.
	 */
	public void initSoundEffect(){//设置签到提醒音
		//可能会因为未设置铃声而发生空指针 异常
		try {
			if(sp==null){
				sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
				// load returns the sound ids stored in these three fields; SoundPool loads
				// asynchronously, so an id may not be playable right away.
				music = sp.load(this, R.raw.checksound,1);
				musicCheckIn = sp.load(this, R.raw.checkin,1); //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
				musicCheckOut = sp.load(this, R.raw.checkout,1);
				ringList=new ArrayList<String>();
				ringList.add("默认");
				ringList.add("人声");
				//初始化系统铃声列表
				rm=new RingtoneManager(this);
				rm.setType(RingtoneManager.TYPE_NOTIFICATION);
				cursor = rm.getCursor();
				
				// moveToFirst is false on an empty cursor, which leaves only the two fixed
				// entries.
				if(cursor.moveToFirst()){
					do{
						ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
					}while(cursor.moveToNext());
				}
			}
			sps=this.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
			index=sps.getInt("position", 0);//获取偏好文件的铃声位置
			CAMLog.i("ringtone", "index="+index);
			// Indices 0 and 1 are the fixed entries and are kept without a title check; a higher
			// index must still exist and its saved "title" must equal the current title at that
			// position. Example: saved position 4 with a list of 4 entries resets to 0, and saved
			// position 2 titled "X" while ringList[2] is now "Y" also resets.
			if(index>=ringList.size()||(index!=0&&index!=1&&!sps.getString("title", "").equals(ringList.get(index)))){//如果铃声不存在或者铃声名称不相同恢复默认铃声并提示
				index=0;
				spe=sps.edit();
				spe.putInt("position",index);
				spe.putString("title", ringList.get(index));
				// commit writes synchronously, so the reset is stored before the toast shows.
				spe.commit();
				T.showLong(this, "系统提示音已重置,请重新选择打卡声音");
			}
		}catch(Throwable e){
			
		}
	}
	 public Vibrator getVibrator(){
		 return vibrator;
	 }
	 
	 /**
	  * Needs fillCheckRules to have run first; while rules is still null the loop throws
	  * NullPointerException.
	  */
	 public void refreshCheckRules(boolean needcheckin,boolean needcheckout){
			for(int i=0;i<rules.length;i++){
				if(rules[i]!=null)
				findNameInRules(rules[i].getTurnName(),needcheckin,needcheckout);
			}
		}
		
		/**
		 * Copies both flags onto every non-null rule whose isAvaiable() returns true; null and
		 * unavailable rules keep their previous flags.
		 */
		public void findNameInRules(String turnName, boolean needcheckin,
				boolean needcheckout) {
		
			for (int i = 0; i < rules.length; i++) {
				if (rules[i] != null && rules[i].isAvaiable()) {
					rules[i].needcheckin = needcheckin;
					rules[i].needcheckout = needcheckout;
				}
			}
		}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean isCheck() {
		return isCheck;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double lat) {
		this.latitude = lat;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

      /**
       * 获取位置简名称
       * @return
       */
	public String getAddrStr() {
		return addrStr;
	}
 
	 /**
	  * 获得本次位置更新的时间戳
	  * @return
	  */
	 public long getIntervalTime(){
		 return intervalTime;
	 }
       /**
       *	获取位置全称
       *@param addrStr
       */

	public void setAddrStr(String addrStr) {
		// Besides storing the address, this copies it into CAMApp and posts it to setWidthHandler
		// through setClockViewAddress and setAdress.
		this.addrStr = addrStr;
		app.setAddress(addrStr);
		setClockViewAddress(addrStr);
	}
	
	  public void setClockViewAddress(String info){
			setAdress(info);
		 }
	  public void setAdress(String addrStr){
  		// The message is queued with what 0 and the address as obj. setWidthHandler was created
  		// with the no-argument Handler constructor, so it runs on the thread that built the
  		// activity.
  		Message msg=new Message();
  		msg.what=0;
  		msg.obj=addrStr;
  		setWidthHandler.sendMessage(msg); 
		  
	  }

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double lon) {	
		// Only this setter stamps intervalTime, so getIntervalTime tracks longitude updates;
		// setting only the latitude leaves the timestamp unchanged.
		intervalTime=System.currentTimeMillis();
		this.longitude = lon;
	}
	 
	/**
	 * Lazily creates one shared request with 4000 ms between updates, request level 3 and no
	 * cache. Later calls return the same object, so changes a caller makes to it persist.
	 */
	public TencentLocationRequest getTencentLocReqInstance() {
		if (tencentLocRequest == null) {
			tencentLocRequest = TencentLocationRequest.create();
			tencentLocRequest.setInterval(4000);
			tencentLocRequest.setRequestLevel(3);
			tencentLocRequest.setAllowCache(false);
		}
		return tencentLocRequest;
	}

	/**
	 * Returns null when the uri has no authority or the query finds no row. The path is read from
	 * the first row of the DATA column.
	 */
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		// getColumnIndexOrThrow throws IllegalArgumentException when the provider does not expose
		// the DATA column.
		int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		if (!cursor.moveToFirst()) {
			return null;
		}
		String path = cursor.getString(columnIndex);
		return path;
	}

	/**
	 * Stops the Baidu client and detaches listener from it, then removes listener from the Tencent
	 * manager. Each step runs only when its objects exist, and any Throwable is logged rather than
	 * thrown.
	 */
	public void stopPosition(){
		try {
			if (null != position){
				position.stop();
				if(listener!=null) position.unRegisterLocationListener(listener);
			}
			if(tencentLocManager!=null&&listener!=null){
				tencentLocManager.removeUpdates(listener);
			}
		} catch (Throwable ex) {
			CAMLog.e("respone bodymapcheck", "stopPosition" + ex.toString());
		}
	}
	
	private DismissProgressBar dismissProgressBar;
	
	/**
	 * Created lazily and kept so the same instance can later be passed to unregisterReceiver. The
	 * pure variant is a separate instance because each object is registered under its own filter.
	 */
	private DismissProgressBar getDismissProgressBar(){
		if(dismissProgressBar == null){
			dismissProgressBar = new DismissProgressBar();
		}
		return dismissProgressBar;
	}
	
	private DismissProgressBar pureDismissProgressBar;
	
	private DismissProgressBar getPureDismissProgressBar(){
		if(pureDismissProgressBar == null){
			pureDismissProgressBar = new DismissProgressBar();
		}
		return pureDismissProgressBar;
	}
	
	private ReceivePicIdsReceiver receivePicIdsReceiver;
	private UploadPicsSucReceiver uploadPicsSucReceiver;
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On API 33+ the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
			// from inside this app reach it; older versions take ContextCompat's form, which keeps
			// it to the app's own signature permission (declared in the manifest).
			ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	
	private void registerDismissProgressBar(){
		// upload_fail goes to dismissProgressBar and PURE_DISSMISS_PROGRESS_FILTER goes to
		// pureDismissProgressBar; both are DismissProgressBar instances.
		IntentFilter filter = new IntentFilter("upload_fail");
		dismissProgressBar = getDismissProgressBar();
		registerAppReceiver(dismissProgressBar, filter);
		
		filter = new IntentFilter(PURE_DISSMISS_PROGRESS_FILTER);
		pureDismissProgressBar = getPureDismissProgressBar();
		registerAppReceiver(pureDismissProgressBar, filter);
	}
	
	private void unregisterDismissProgressBar(){
		if(dismissProgressBar!=null)
		try{
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example if onCreate stopped before this registration; the catch lets
		// onDestroy continue.
		unregisterReceiver(dismissProgressBar);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(pureDismissProgressBar!=null)
		try{
		unregisterReceiver(pureDismissProgressBar);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void registerReceivePicsIdReceiver(){//针对有项目,方法用同一个,只不过会多一个参数
		receivePicIdsReceiver = getReceivePicIdsReceiver();
		IntentFilter filter = new IntentFilter("upload_pics_success");
		registerAppReceiver(receivePicIdsReceiver, filter) ;
	}
	
	private void unregisterReceivePicsIdReceiver(){
		if(receivePicIdsReceiver!=null){
		try {
			unregisterReceiver(receivePicIdsReceiver);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		}
	}
	
	private ReceivePicIdsReceiver getReceivePicIdsReceiver(){
		if(receivePicIdsReceiver==null){
			receivePicIdsReceiver = new ReceivePicIdsReceiver();
		}
		return receivePicIdsReceiver;
	}
	
	private UploadPicsSucReceiver getUploadPicsSucReceiver(){
		if(uploadPicsSucReceiver==null){
			uploadPicsSucReceiver = new UploadPicsSucReceiver();
		}
		return uploadPicsSucReceiver;
	}
	
	private void registerUploadPicsIdReceiver(){//该方法用于没有项目属性的打卡,故而用另外一个广播接收器
		uploadPicsSucReceiver = getUploadPicsSucReceiver();
		IntentFilter filter = new IntentFilter("upload_pics_success_no_project");
		registerAppReceiver(uploadPicsSucReceiver, filter);
	}
	
	private void unregisterUploadPicsIdReceiver() {
		if(uploadPicsSucReceiver!=null){
		try {
			unregisterReceiver(uploadPicsSucReceiver);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		}
	}
	
	/**
	 * Passed to each DoCheck built in doCheck. On success it updates the counters and flags kept
	 * as statics on CheckedActivity, so they persist across activity instances. It then tells
	 * listener the check is finished and refreshes the count display when this activity is a
	 * CheckedActivity.
	 */
	public class MapCheckFinishListener implements DoCheck.CheckFinishListener {
		@Override
		public void onCheckSuccess(boolean isCheckIn, boolean needcheckin,
				boolean needcheckout) {
				if (isCheckIn) {
					CheckedActivity.checkinCount++;
				}else{
					CheckedActivity.checkOutCount++;
				}
				CheckedActivity.needcheckin = needcheckin;
				CheckedActivity.needcheckout = needcheckout;
				for (int i = 0; i < rules.length; i++) {
					if (listener != null)
						listener.setCheckFinish();// 完成打卡
				}
				if(CheckBaseActivity.this instanceof CheckedActivity){
					((CheckedActivity) CheckBaseActivity.this).updateCheckCountShow();
				}
				
			
			}
		@Override
		public void onCheckFail() {
		}

	}
	
	private class DismissProgressBar extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the waiting overlay of whichever of the two subclasses this is, when its
			// layout exists; other subclasses are left alone.
			if(intent.getAction().equals("upload_fail")){
				if(CheckBaseActivity.this instanceof CheckedActivity){
					if(((CheckedActivity)CheckBaseActivity.this).baffle_lay != null){
						((CheckedActivity)CheckBaseActivity.this).baffle_lay.setVisibility(View.GONE);
					}
				}else if(CheckBaseActivity.this instanceof OfficeActivity){
					if(((OfficeActivity)CheckBaseActivity.this).baffleLayout != null){
						((OfficeActivity)CheckBaseActivity.this).baffleLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	
	
	
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int SHOW_BIG_PHOTO = 3024;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;

	private void registProjectCheckReceiver(){
		IntentFilter intentFilter = new IntentFilter("project_check_filter");
		// The null check keeps a repeated call from registering a second receiver for the same
		// filter.
		if(projectCheckReceiver == null){
			projectCheckReceiver = new ProjectCheckReceiver();
			registerAppReceiver(projectCheckReceiver, intentFilter);
		}
	}
	
	private void unregistProjectCheckRec(){
		if(projectCheckReceiver!=null){
		try{
			unregisterReceiver(projectCheckReceiver);
		}catch(Throwable t){
			
		}
		}
	}
	
	private class ProjectCheckReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            // Shows the waiting overlay according to the app's current view: index 0 needs a
            // CheckedActivity and index 1 an OfficeActivity, each with its layout present. Any
            // other index or type shows nothing but still goes on to the submit step.
            switch(app.getCurrentViewIndex()){
			case 0://考勤界面
		    if(CheckBaseActivity.this instanceof CheckedActivity
			&& ((CheckedActivity)CheckBaseActivity.this).baffle_lay!=null){
				((CheckedActivity)CheckBaseActivity.this).isForeground=true;
				Helper.waitingOn(((CheckedActivity)CheckBaseActivity.this).baffle_lay);
			}
			break;
			case 1://办公界面
			 if(CheckBaseActivity.this instanceof OfficeActivity
				&& ((OfficeActivity)CheckBaseActivity.this).baffleLayout!=null){
					((OfficeActivity)CheckBaseActivity.this).isForeground=true;
					Helper.waitingOn(((OfficeActivity)CheckBaseActivity.this).baffleLayout);
			 }
			 break;
            }
			 // Submits only while this activity is in the foreground and CAMApp.isCheckByAlarm is
			 // false. Missing extras arrive as null, and a missing "checktype" reads as false, so
			 // doCheck treats the request as not a check-in.
			 if(isForeground&&
					 !CAMApp.isCheckByAlarm){
			 String memo = intent.getStringExtra("memo");
			 String projectid = intent.getStringExtra("projectid");
			 String conteniid = intent.getStringExtra("contentid");
			 ArrayList<String> imagePath = intent.getStringArrayListExtra("image_path");
			 boolean isChkIn = intent.getBooleanExtra("checktype", false);
			 ArrayList<ProjectWork> projectWorks = (ArrayList<ProjectWork>)intent.getSerializableExtra("projectworks");
			 ArrayList<MissionWork> missionWorks = (ArrayList<MissionWork>)intent.getSerializableExtra("missionworks");
			 ArrayList<String> picids = intent.getStringArrayListExtra("picids");
			 String cusid = intent.getStringExtra("cusid");
			 String custype = intent.getStringExtra("custype");
			 String cuscontent = intent.getStringExtra("cuscontent");
			 boolean isContinueCheck = intent.getBooleanExtra("iscontinuecheck",false);
			 postCheck(memo,imagePath,projectWorks,missionWorks,isChkIn,projectid,picids,conteniid,
					 cusid,custype,cuscontent,isContinueCheck);
			 }
		}
	}
	
	private class UploadPicsSucReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            // Same overlay step as ProjectCheckReceiver; this receiver is registered for
            // upload_pics_success_no_project.
            switch(app.getCurrentViewIndex()){
			case 0://考勤界面
		    if(CheckBaseActivity.this instanceof CheckedActivity
			&& ((CheckedActivity)CheckBaseActivity.this).baffle_lay!=null){
				((CheckedActivity)CheckBaseActivity.this).isForeground=true;
				Helper.waitingOn(((CheckedActivity)CheckBaseActivity.this).baffle_lay);
			}
			break;
			case 1://办公界面
			 if(CheckBaseActivity.this instanceof OfficeActivity
				&& ((OfficeActivity)CheckBaseActivity.this).baffleLayout!=null){
					((OfficeActivity)CheckBaseActivity.this).isForeground=true;
					Helper.waitingOn(((OfficeActivity)CheckBaseActivity.this).baffleLayout);
			 }
			 break;
            }
			 // Submits with no image paths, project works, missions, project id or content id, and
			 // never as a continued check; upload_photo_success is broadcast before the post
			 // starts.
			 if(isForeground&&intent.getAction().equals("upload_pics_success_no_project")){
			 String memo = intent.getStringExtra("memo");
			 sendBroadcast(new Intent("upload_photo_success"));
			 ArrayList<String> picids = (ArrayList<String>)intent.getSerializableExtra("picids");
			 boolean isChkIn = intent.getBooleanExtra("checktype", false);
			 String cusid = intent.getStringExtra("cusid");
			 String custype = intent.getStringExtra("custype");
			 String cuscontent = intent.getStringExtra("cuscontent");
			 doCheck(memo,null,null,null,isChkIn,null,picids,null,cusid,custype,cuscontent,false);
			 }
		}
	}
	
	private class ReceivePicIdsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            switch(app.getCurrentViewIndex()){
			case 0://考勤界面
		    if(CheckBaseActivity.this instanceof CheckedActivity
			&& ((CheckedActivity)CheckBaseActivity.this).baffle_lay!=null){
				((CheckedActivity)CheckBaseActivity.this).isForeground=true;
				Helper.waitingOn(((CheckedActivity)CheckBaseActivity.this).baffle_lay);
			}
			break;
			case 1://办公界面
			 if(CheckBaseActivity.this instanceof OfficeActivity
				&& ((OfficeActivity)CheckBaseActivity.this).baffleLayout!=null){
					((OfficeActivity)CheckBaseActivity.this).isForeground=true;
					Helper.waitingOn(((OfficeActivity)CheckBaseActivity.this).baffleLayout);
			 }
			 break;
            }
			 // Unlike ProjectCheckReceiver, this path does not consult CAMApp.isCheckByAlarm, and
			 // it passes false for isContinueCheck.
			 if(isForeground&&intent.getAction().equals("upload_pics_success")){
			 ArrayList<String> picids = (ArrayList<String>)intent.getSerializableExtra("picids");
			 sendBroadcast(new Intent("upload_photo_success"));
			 String memo = intent.getStringExtra("memo");
			 String projectid = intent.getStringExtra("projectid");
			 String conteniid = intent.getStringExtra("contentid");
			 ArrayList<String> imagePath = intent.getStringArrayListExtra("image_path");
			 boolean isChkIn = intent.getBooleanExtra("checktype", false);
			 ArrayList<ProjectWork> projectWorks = (ArrayList<ProjectWork>)intent.getSerializableExtra("projectworks");
			 ArrayList<MissionWork> missionWorks = (ArrayList<MissionWork>)intent.getSerializableExtra("missionworks");
			 sendBroadcast(new Intent("upload_photo_success"));
			 String cusid = intent.getStringExtra("cusid");
			 String custype = intent.getStringExtra("custype");
			 String cuscontent = intent.getStringExtra("cuscontent");
			 doCheck(memo,imagePath,projectWorks,missionWorks,isChkIn,projectid,picids,conteniid,
					 cusid,custype,cuscontent,false);
			 }
		}
	}
	
	/**
	 * Forwards its arguments unchanged to doCheck.
	 */
	private void postCheck(String memo,ArrayList<String> imagePath, ArrayList<ProjectWork> projectWorks,
			ArrayList<MissionWork> missionWorks,boolean isChkIn,String projectid,ArrayList<String> picids,
			String contentid,String cusid,String custype,String cuscontent,boolean isContinueCheck){
		doCheck(memo,imagePath, projectWorks, missionWorks, isChkIn, projectid, picids,contentid,cusid,custype,cuscontent,isContinueCheck);
	}
	
	/**
	 * Builds the check payload from the location fields, the face state and the given extras,
	 * saves it with CheckLogUtil, then posts it to the Check URL through a DoCheck task. A
	 * JSONException stops the build where it occurs, but the partly filled object is still posted.
	 */
	private void doCheck(String memo,ArrayList<String> picList,ArrayList<ProjectWork> projectWorks,
			ArrayList<MissionWork> missionWorks,boolean isCheckIn,String projectId,ArrayList<String> picids,
			String contentid,String cusid,String custype,String cuscontent,boolean isContinueCheck) {
		JSONObject object = new JSONObject();
		try {
			// checktype is 0 for a check-in and 1 for a check-out.
			object.put("checktype", isCheckIn ? 0 : 1);
			// Coordinates that Helper reports as failed are sent as 0, and the same holds for
			// accuracy further down.
			object.put("lng",
					Helper.isLatOrLngFailed(getLongitude()) ? 0d : getLongitude());
			object.put("lat",
					Helper.isLatOrLngFailed(getLatitude()) ? 0d : getLatitude());
			object.put("mockprobability", mockGpsProbability);
			// Commas are stripped from the address, so "Road 1, Block 2" is sent as "Road 1 Block
			// 2".
			object.put("location",
					getAddrStr() != null ? getAddrStr().replaceAll(",", "")
							: "");
		    // projectid and contentid go only into check-in payloads; an absent or empty project
		    // id is sent as an empty string.
		    if(isCheckIn){
				if(projectId == null || projectId.equals("")){
					object.put("projectid", "");
				}else{
			object.put("projectid", projectId);
				}
		    if(!StringUtil.isEmpty(contentid)){
		    	object.put("contentid", contentid);
		    }
		    }
		    if(picids!=null&&picids.size()!=0){
			JSONArray picidss = new JSONArray();
			for(int i = 0;i<picids.size();i++){
				picidss.put(i,picids.get(i));
			}
			object.put("fileids", picidss);
		    }
			// The activity's own FaceUtil takes precedence when it is set and its state is not 2,
			// and then its state and, if present, faceossid are sent. Otherwise a state of 0 on
			// the app-wide FaceUtil is sent as facestate 0; in any other case facestate is left
			// out.
			if(photoUtil != null && photoUtil.getFaceState()!=2){
				object.put("facestate", photoUtil.getFaceState());
				if(!StringUtil.isEmpty(photoUtil.faceFileId))
					object.put("faceossid", photoUtil.faceFileId);
			}else if(app.getFaceUtil() != null && app.getFaceUtil().getFaceState() == 0){
				object.put("facestate", 0);
			}
			JSONArray pworks = new JSONArray();
			if(projectWorks!=null&&projectWorks.size()>0){
				for(int i = 0;i<projectWorks.size();i++){
					ProjectWork projectWork = projectWorks.get(i);
					JSONObject obj = new JSONObject();
					// Only selected project works are sent; id and contentid are skipped when
					// empty, and onsite is skipped when null.
					if(projectWork.isSelected()){
						if(projectWork.getId()!=null&&!projectWork.getId().equals("")) 
							obj.put("id", projectWork.getId());
						if(!StringUtil.isEmpty(projectWork.getContentId())){
							obj.put("contentid",projectWork.getContentId());
						}
							obj.put("hours", projectWork.getHours());
							obj.put("remark",projectWork.getRemark());
							if(projectWork.getOnsite()!=null){
							obj.put("onsite", projectWork.getOnsite().booleanValue());
							}
							obj.put("projectid",projectWork.getProject().getId());
						pworks.put(obj);
					}
				}
			}
			JSONArray missWorks = new JSONArray();
			if(missionWorks!=null&&missionWorks.size()>0){
				for(int i = 0;i<missionWorks.size();i++){
					MissionWork missionWork = missionWorks.get(i);
					JSONObject object2=new JSONObject();
					// Only missions with alterHour set are sent.
					if(missionWork.alterHour){
					object2.put("missionid",missionWork.id);
					object2.put("projectid",missionWork.projectId);
					object2.put("progress",missionWork.progress);
					object2.put("taketime",missionWork.hour);
					object2.put("workdetail",missionWork.detail);
					missWorks.put(object2);
					}
				}
			}
			// Work lists are added only on check-out: missions when CAMApp.checkType is 3 and
			// works when it is 1. For any other type neither list is added, even if it has
			// entries.
			if(!isCheckIn){
				if(CAMApp.checkType==3){
				object.put("missions",missWorks);
				}
				if(CAMApp.checkType==1){
				object.put("works",pworks);
				}
			}
			if(isContinueCheck){
				object.put("iscontinuecheck", isContinueCheck);
			}
			object.put("turnname", "");
		    object.put("method",LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
			object.put("accuracy",
					Helper.isAccuracyFailed(getRadius()) ? 0d : getRadius());
			if(memo!=null){
			object.put("memo", memo);
			}
			// picnum is the size of picList, or 0 when picList is null; the picids sent as fileids
			// are counted separately.
			object.put("picnum",
					picList!=null&&picList.size()>=0 ? picList!=null ? picList.size() : 0 : 0);
			String ssid = CAMApp.getInstance().getSSID();
			if (!StringUtil.isEmpty(ssid))
				object.put("ssid", ssid);
			String mac = app.getWifiMac();
			if(!TextUtils.isEmpty(mac)){
				object.put("mac", mac);
			}
			if(CAMApp.isRoot){
				object.put("phoneabnormal", 1);
			}
			object.put("phonetype",android.os.Build.MODEL);
			object.put("version",120);
		    if(!TextUtils.isEmpty(cusid)){
		    	object.put("cusid", cusid);
		    }
		    if(!TextUtils.isEmpty(custype)){
		    	object.put("custype",custype);
		    }
		    if(!TextUtils.isEmpty(cuscontent)){
		    	object.put("cuscontent", cuscontent);
		    }
		    // The log is written before the request, so it records the payload even if the post
		    // fails.
		    CheckLogUtil.saveCheckLog(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// If the entity cannot be built it stays null and is still set on the post.
			entity = new StringEntity(object.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.Check));
		post.setEntity(entity);
		HttpJson httpJson = new HttpJson(post);
		// DoCheck receives the server time and a new MapCheckFinishListener, then the picture ids,
		// the address and the payload itself as checkJson4WarnSubmit, before execute starts it.
		DoCheck doCheck = new DoCheck(this, isCheckIn,
				CAMApp.getServerTime().getTime(), new MapCheckFinishListener(), null, true);
		doCheck.setUploadSuccess(true);
		doCheck.setPicsId(picids);
		doCheck.setReCodeAddr(getAddrStr());
		doCheck.checkJson4WarnSubmit = object;
		doCheck.execute(httpJson);
	}
	
	/**
	 * Zeroes the fix fields directly instead of going through setAddrStr, so CAMApp's copy of the
	 * address and intervalTime keep their old values.
	 */
	public void clearLocInfo(){
		latitude = 0;
		longitude = 0;	
		addrStr = "";
		radius = 0F;		
	}
	
	private ClearLocationReceiver clearLocationReceiver;
	
	private void registerClearLocationReceiver(){
		clearLocationReceiver = getClearLocationReceiver();
		IntentFilter filter = new IntentFilter(CLEAR_LOCATION_INFO);
		registerAppReceiver(clearLocationReceiver, filter);
	}
	
	private ClearLocationReceiver getClearLocationReceiver(){
		if(clearLocationReceiver==null){
			clearLocationReceiver = new ClearLocationReceiver();
		}
		return clearLocationReceiver;
	}
	private void unregisterClearLocationReceiver(){
		if(clearLocationReceiver!=null){
			try {
				unregisterReceiver(clearLocationReceiver);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			}
	}
	/**
	 * Handles CLEAR_LOCATION_INFO broadcasts, registered in onCreate, by clearing the fix fields.
	 */
	private class ClearLocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			CAMLog.v("respone", "clear locinfo");
			clearLocInfo();
		}
		
	}
}
