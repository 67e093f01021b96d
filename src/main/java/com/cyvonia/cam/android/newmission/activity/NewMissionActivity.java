/*
 * Hosts a Weex page for the mission screens and connects it to native pickers, file transfers and
 * broadcasts. onCreate reads the launch extras, registers receivers and loads the URL. After a
 * delay it sends three sets of starting data to the page as global events on mInstance: the title,
 * then the request and configuration info, then page-specific data. Public methods that take a Map
 * start native activities with request codes. onActivityResult turns the returned staff, files,
 * departments or projects into maps and sends them back as global events or through the stored
 * JSCallback. The page number decides which receivers are registered, which starting events are
 * sent and how the back key is handled.
 */
package com.cyvonia.cam.android.newmission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.service.MissionFileDownloadService;
import com.cyvonia.cam.android.newmission.bean.MissionConfig;
import com.cyvonia.cam.android.newmission.task.QueryProjectMerberTask;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself on the container's view tree so that onGlobalLayout can report the page height
 * after each layout pass; onDestroy removes the registration through removeListtener.
 */
public class NewMissionActivity extends AbsWeexActivity implements ViewTreeObserver.OnGlobalLayoutListener {
	private LayoutProportion lp;
	private Staff staff;
	private CAMApp app;
	/**
	 * Reply channel for the latest request that supplied a JSCallback. setCallback, selectFile and
	 * the result branches all share it, so a newer request replaces a reply that is still pending.
	 */
	private JSCallback callback;
	/**
	 * Screen variant taken from the launch intent. It decides which receivers registerReceiver
	 * adds, which case initValue runs, which keys setUrl adds and whether the back key is given to
	 * the page.
	 */
	private int page;
	private MissionConfig config;
	/**
	 * Payload from the intent's "map" extra, possibly null. Most initValue cases forward it
	 * unchanged, and setUrl writes extra keys into it for pages 13 and 10.
	 */
	private HashMap<String, Object> temporaryMap;
	private String backStr;
	private int contentHeight;
	private DelFileReceiver delReceiver;
	private boolean selectSelf;
	private String missionId;
	/**
	 * Member set cached for projectId; queryProjectMember reuses it instead of running a query
	 * when the requested project matches.
	 */
	public HashMap <String,Staff> memberMap;
	private String projectId;
	/**
	 * Staff lookup for the tenant, loaded once in onCreate. Every staff id that comes from the
	 * page is resolved here, and ids not found are skipped.
	 */
	private HashMap<String, Staff> staffHashMap;
	private RelativeLayout baffLay;
	/**
	 * While true, RefreshListBroad withholds replies to broadcasts that carry no timestamp; the
	 * 1010 result sets it back to false.
	 */
	public boolean isSelecting;
	private boolean isFromPush;
	private String staffid;
	private String title;
	private String staffName;
	private RefreshListBroad listBroad;
	private UrgeBroad urgeBroad;
	public static final String REFRESH_LIS_FILTER = "refresh_list_filter";
	public static final String URGE_FILTER = "urge_filter";
	public static final String ADD_WORK_FILTER = "add_work_filter";
	private ChooseDB chooseDB;
	private boolean isSelect;
	/**
	 * Launch timestamp. RefreshListBroad replies to a timestamped broadcast only when the
	 * broadcast's "time" extra equals this value.
	 */
	public long sendBroadTime;
	private HashMap<String, Dept> deptHashMap;

	public void setCallback(JSCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mission);
		mContainer = (FrameLayout) findViewById(R.id.container);
		// Registered before the CPU check below, so the listener exists even when onCreate returns
		// early; onDestroy removes it in both cases.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		app = CAMApp.getInstance();
		chooseDB=new ChooseDB(NewMissionActivity.this, app.getTenant());
		contentHeight = mContainer.getHeight();
		staffHashMap=app.getStaffMap(app.getTenant(), false);
		deptHashMap=app.getDeptMap(CAMApp.getInstance().getTenant(), false);
		config = NewMissionUtil.getMissionConfig(this);
		lp = app.getProportion();
		// When isCPUSupport reports false, onCreate stops here: no extras are read, no receivers
		// are registered and no URL is loaded. onDestroy copes with this because it null-checks
		// every receiver.
		if (!WXSoInstallMgrSdk.isCPUSupport()) {
			return;
		}
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		selectSelf=intent.getBooleanExtra("selectself", false);
		missionId=intent.getStringExtra("missionid");
		staff=(Staff) intent.getSerializableExtra("state");
		staffid=intent.getStringExtra("staffid");
		title=intent.getStringExtra("title");
		staffName=intent.getStringExtra("staffname");
		isProceed=intent.getBooleanExtra("isproceed", false);
		from=intent.getIntExtra("from", 1);
		// Unchecked cast of the serialized map. It stays null when the extra is absent, which many
		// initValue cases test for.
		temporaryMap=(HashMap<String, Object>) intent.getSerializableExtra("map");
		backStr=intent.getStringExtra("back");
		page = intent.getIntExtra("page", 0);
		isFromPush=intent.getBooleanExtra("from_push", false);
		isSelect=intent.getBooleanExtra("isselect", false);
		sendBroadTime=intent.getLongExtra("time",0);
		// Must follow the read of page, because the receivers that get registered depend on it.
		registerReceiver();
		initView();
		loadUrl(url);
		// Delay in milliseconds before the starting events are sent: 900 normally and 1100 when
		// opened from a push. The runnable always sends title, request info and page data in that
		// order.
		long timeGap=900;
		if(isFromPush){
			timeGap=1100;
		}
		new Handler().postDelayed(new Runnable(){    
		    public void run() {   
		    	initTitle();
		    	setUrl();
		    	initValue();
		    }    
		 }, timeGap);
		
	}
	private void registerReceiver() {
		// Pages 0, 14, 7 and 1 receive list refresh broadcasts, and only 0 and 14 also receive
		// urge broadcasts. These sets match the page checks inside the two receivers.
		if(page==0||page==14||page==7||page==1){
			listBroad=new RefreshListBroad();
			IntentFilter filter=new IntentFilter(REFRESH_LIS_FILTER);
			registerReceiver(listBroad, filter);
		}
		if(page==0||page==14){
			urgeBroad=new UrgeBroad();
			IntentFilter filter=new IntentFilter(URGE_FILTER);
			registerReceiver(urgeBroad, filter);
		}
	}
	/**
	 * Sends the page-specific starting data. Most cases forward temporaryMap under an event name
	 * such as "detail", "query", "operation" or "hide". For example, page 14 adds "from" (1 unless
	 * the intent set it) to the map and sends it as "query".
	 */
	private void initValue() {
		switch (page) {
		case 0:
			if(isSelect){
				HashMap<String, Object> map = new HashMap<>();
				map.put("showSelect", true);
		        mInstance.fireGlobalEventCallback("select", map);
			}
			break;
		// A leader staff passed in the intent takes priority: the page gets
		// {leader:{staffid,staffname}}, plus "misionname" when a title was given. Without a
		// leader, temporaryMap is sent if present.
		case 1:
			HashMap<String, Object> map = new HashMap<>();
			if(staff!=null){
				HashMap <String,Object> staff1 = new HashMap<>();
				staff1.put("staffid", staff.getId());
				staff1.put("staffname", staff.getName());
				map.put("leader", staff1);
				if(!TextUtils.isEmpty(title)) map.put("misionname", title);
		        mInstance.fireGlobalEventCallback("detail", map);
			}else {
				if(temporaryMap!=null)
					mInstance.fireGlobalEventCallback("detail", temporaryMap);
			}
			break;
		case 2:
			// When the map has no staff, the current user is filled in. The event name "detai" is
			// also the one the 1001 result uses.
			if(StringUtil.isEmpty((String)temporaryMap.get("staffid"))){
				temporaryMap.put("staffid", app.getSelfId());
				temporaryMap.put("staffname", CAMApp.uname);
			}
			mInstance.fireGlobalEventCallback("detai", temporaryMap);
			break;
		case 5:
		case 4:
			mInstance.fireGlobalEventCallback("detail", temporaryMap);
			break;
		case 6:
			mInstance.fireGlobalEventCallback("operation", temporaryMap);
			break;
		// Sends the detail data before switching on the selection mode. setUrl has already run, so
		// for page 13 the map also holds showSelect and method 0.
		case 13:
			HashMap<String, Object> map1 = new HashMap<>();
			map1.put("showSelect", true);
			if(temporaryMap!=null)
			mInstance.fireGlobalEventCallback("detail",temporaryMap);
			mInstance.fireGlobalEventCallback("select", map1);
			break;
		case 12:
			mInstance.fireGlobalEventCallback("query", temporaryMap);
			break;
		case 24:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("query",temporaryMap);
		    break;
		case 23:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("detail",temporaryMap);
		    break;
		// With no break, page 27 sends "query" here and then again in the page 28 branch, which
		// also registers the activity in CAMApp.activities.
		case 27:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("query",temporaryMap);
			// falls through
		case 28:
			if(temporaryMap!=null){
				// A "first" key starts a new chain: the shared activity list is cleared before
				// this activity is added to it.
				if(temporaryMap.containsKey("first")){
					CAMApp.activities.clear();
				}
				CAMApp.activities.add(this);
				mInstance.fireGlobalEventCallback("query",temporaryMap);	
			}
			break;
		case 22:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("detail",temporaryMap); 
			break;
		case 20:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("detail",temporaryMap); 
			break;
		case 19:
			if(!StringUtil.isEmpty(missionId)&&temporaryMap!=null)
				mInstance.fireGlobalEventCallback("query",temporaryMap); 
			break;
		case 18:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("detail",temporaryMap); 
			break;
		case 17:
			// With a mission id, temporaryMap is preferred, otherwise a map holding only the id is
			// sent. Without an id nothing is sent.
			if(!StringUtil.isEmpty(missionId)){
				HashMap<String, Object> map3 = new HashMap<>();
				map3.put("id", missionId);
				if(temporaryMap!=null)
					mInstance.fireGlobalEventCallback("query",temporaryMap);
				else
					mInstance.fireGlobalEventCallback("query",map3);
			}
			break;
		case 16:
			mInstance.fireGlobalEventCallback("querymember", null);
			break;
		case 15:
			if(temporaryMap!=null&&temporaryMap.get("hide")!=null)
			mInstance.fireGlobalEventCallback("hide", temporaryMap);
			break;
		case 14:
			// Only page 14 listens for file deletions, and it registers here rather than in
			// registerReceiver.
			registDelReceiver();
			if(temporaryMap!=null){
				temporaryMap.put("from", from);
				mInstance.fireGlobalEventCallback("query",temporaryMap);
			}
			break;
		case 11:
			mInstance.fireGlobalEventCallback("detail",temporaryMap);
			break;
		case 10:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("detail",temporaryMap);
			break;
		case 7:
			if(temporaryMap!=null)
				mInstance.fireGlobalEventCallback("query",temporaryMap);
			break;
		default:
			break;
		}
	}
	/**
	 * Fills bafferLay with the blocking overlay and its progress bar. The overlay's height is the
	 * screen height minus the title height minus 50.
	 */
	private void initView(){
		baffLay=(RelativeLayout) findViewById(R.id.bafferLay);
		LayoutInflater f=LayoutInflater.from(this);
		View baff=f.inflate(R.layout.baffle_plate, null);
		ProgressBar bar=(android.widget.ProgressBar) baff.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffLay.addView(baff);
		baffLay.getLayoutParams().height=(int) (lp.screenH-lp.titleH-50);
	}
	private void initTitle() {
		if(!StringUtil.isEmpty(backStr)){
			HashMap<String, Object> map = new HashMap<>();
			map.put("leftBtnText", backStr);
			mInstance.fireGlobalEventCallback("replaceNavLeftBtnText", map);
		}
	}
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
	 */
	public void showBaffler(boolean show){
		if(show){
			baffLay.setVisibility(View.VISIBLE);
		}else {
			baffLay.setVisibility(View.GONE);
		}
	}
	/**
	 * The null check makes repeated calls register only once; onDestroy unregisters the receiver.
	 */
	private void registDelReceiver() {
		if(delReceiver == null){	    		
    		IntentFilter filter=new IntentFilter("file_del_intent_filter");
    		delReceiver=new DelFileReceiver();
    		registerReceiver(delReceiver, filter);
    	}
	}
	/**
	 * Opens the multi-select staff picker for request 1005. Ids in "member" that are found in the
	 * lookup become the manager set stored on the app, and is_manager is set. The preselection
	 * comes from "selectStaff" when that key exists, otherwise from the kept stafflist.
	 */
	public void selectStaff(Map map) {
        Intent intent = new Intent();
        intent.setClass(this, SelectStaffActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("hasSelf", true);
        JSONArray adminarr = (JSONArray) map.get("member");
        if(null!=adminarr&&adminarr.size()>0){
        	intent.putExtra("is_manager", true);
        	HashMap <String,Staff> manaSet=new HashMap<>();	
        	for (int i=0;i<adminarr.size();i++) {
        		String id=adminarr.getString(i);
        		Staff staff=staffHashMap.get(id);
        		if(staff!=null){
        			manaSet.put(id,staff);
        		}
			}
        	app.setManagerStaffMap(manaSet);
        }
        if(map.containsKey("selectStaff"))
        {
        	JSONArray stafflist = (JSONArray) map.get("selectStaff");
        	ArrayList<Staff> newStafflist=new ArrayList<>();
        	for (int i=0;i<stafflist.size();i++) {
				JSONObject object=stafflist.getJSONObject(i);
				String staffid=object.getString("staffid");
				Staff staff=staffHashMap.get(staffid);
				if(staff!=null){
					newStafflist.add(staff);
				}
			}
        	intent.putExtra("newList",newStafflist);
        }
        else {
        	intent.putExtra("newList", stafflist);
		}
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	/**
	 * Resolves staffid and appends that staff to the kept stafflist. It skips the append only when
	 * the user is not selecting self and a manager flag or config.isSuper is set, the same test
	 * setUrl uses for ismanager. chooseDB records the id whenever the staff exists.
	 */
	public void addStaff(Map map) {
        if(map.get("staffid")!=null){
        	String id=(String) map.get("staffid");
        	Staff staff=staffHashMap.get(id);
        	if(staff!=null){
        		if(!selectSelf){
        			if(CAMApp.isMR||CAMApp.isProjectWorkAuditOpen||CAMApp.isProjectFillCheckAuditOpen
    	        			||CAMApp.isProjectCheckAuditOpen||(config!=null&&config.isSuper)){
        			}else {
        				stafflist.add(staff);
					}
        		}else {
    				stafflist.add(staff);
				}
        		chooseDB.replace(staff.getId());
        	}
        }
	}
	/**
	 * Reads ids from principalArray under key "id", not "staffid", and opens the picker with the
	 * current user allowed. Nothing happens when the array is missing.
	 */
	public void chooseStaff(Map map){
		ArrayList<Staff> stus=new ArrayList<Staff>();
		JSONArray responsible = (JSONArray) map.get("principalArray");
		JSONObject object;
		if(responsible!=null){
			for (int i = 0; i < responsible.size(); i++) {
				object=responsible.getJSONObject(i);
				String id=object.getString("id");
				Staff staff=staffHashMap.get(id);
				if(staff!=null){
					stus.add(staff);
				}
			}
			gotoStaffView(stus,true);
		}
	}
	/**
	 * The ids are collected twice: as Staff objects for preselection and as an id-to-id map for
	 * removal. Which one is sent depends on whether "removestaff" is present at all; its value is
	 * not checked.
	 */
	public void chooseStaffByList(Map map) {
		ArrayList<Staff> stus=new ArrayList<Staff>();
		HashMap<String,String> staffIds=new HashMap<>();
		JSONArray stafflist = (JSONArray) map.get("stafflist");
		JSONObject object;
		if(stafflist!=null){
			for (int i = 0; i < stafflist.size(); i++) {
				object=stafflist.getJSONObject(i);
				String id=object.getString("staffid");
				Staff staff=staffHashMap.get(id);
				if(staff!=null){
					stus.add(staff);
					staffIds.put(id,id);
				}
			}
//			是否移除，默认不移除
			if(map.get("removestaff")!=null)
			intentStaffView(staffIds,true);
			else 
			gotoStaffView(stus,true);
		}
	}
	
	/**
	 * Like chooseStaffByList without the removal option, but the picker is opened with hasSelf
	 * false.
	 */
	public void selectStaffFromGroup(Map map) {
		ArrayList<Staff> stus=new ArrayList<Staff>();
		JSONArray stafflist = (JSONArray) map.get("stafflist");
		JSONObject object;
		if(stafflist!=null){
			for (int i = 0; i < stafflist.size(); i++) {
				object=stafflist.getJSONObject(i);
				String id=object.getString("staffid");
				Staff staff=staffHashMap.get(id);
				if(staff!=null){
					stus.add(staff);
				}
			}
			gotoStaffView(stus,false);
		}
	}
	/**
	 * Shared launcher for the preselection form of the staff picker; every result comes back
	 * through request 1005.
	 */
	private void gotoStaffView(ArrayList<Staff> stafflist,boolean hasSelf) {
		Intent intent = new Intent();
        intent.setClass(this, SelectStaffActivity.class);
        intent.putExtra("hasSelf", hasSelf);
        intent.putExtra("type", 0);
        intent.putExtra("newList", stafflist);
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Same request code as gotoStaffView, but the picker receives ids to leave out instead of a
	 * preselected list.
	 */
	private void intentStaffView(HashMap<String,String> staffIds,boolean hasSelf) {
		Intent intent = new Intent();
        intent.setClass(this, SelectStaffActivity.class);
        intent.putExtra("hasSelf", hasSelf);
        intent.putExtra("type", 0);
        intent.putExtra("remove_staff", staffIds);
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	/**
	 * Unchecks the staff in the shared lookup and removes the first entry with that id from
	 * stafflist. The break ends the loop right after the removal, so the loop index never runs
	 * past the shortened list.
	 */
	public void delSelect(Map map){
		if(map!=null){
			String id=(String) map.get("id");
			if(!StringUtil.isEmpty(id)){
				Staff staff=staffHashMap.get(id);
				staff.setChecked(false);
				for (int i = 0; i < stafflist.size(); i++) {
					Staff s=stafflist.get(i);
					if(id.equals(s.getId())){
						stafflist.remove(s);
						break;
					}
				}
			}
		}
	}
	/**
	 * Current multi-select result. Each 1005 result replaces it, addStaff appends to it, delSelect
	 * trims it, and selectStaff uses it as the default preselection.
	 */
	private ArrayList<Staff> stafflist=new ArrayList<>();
	private boolean isProceed;
	private int from=1;
	/**
	 * Builds the request and configuration map sent as "getRequestUrlInfo". On pages 13 and 10 the
	 * map is temporaryMap itself, so the flags written here also reach the data that initValue
	 * sends afterwards.
	 */
	public void setUrl(){
		HashMap<String, Object> map = new HashMap<>();
		if(page==13){
			map=temporaryMap;
			map.put("showSelect", true);
			map.put("method",0);
		}
		if(page==10){
			map=temporaryMap;
			map.put("singleSelect", true);
		}
		if(isProceed){
			map.put("isproceed", isProceed);
		}
		app.getRequestUrl();
		map.put("rooturl",RequestURL.homeUrl);
		map.put("constructurl",app.getRequestUrl().getParameter());
		map.put("inst", NewMissionUtil.getinst());
		map.put("userid", app.getSelfId());
		map.put("usernme", CAMApp.uname);
		// ismanager is true only when not selecting self and a manager flag or config.isSuper is
		// set. For example, selectSelf true always gives false.
		if(!selectSelf){
			if(CAMApp.isMR||CAMApp.isProjectWorkAuditOpen||CAMApp.isProjectFillCheckAuditOpen
    			||CAMApp.isProjectCheckAuditOpen||(config!=null&&config.isSuper)){
				map.put("ismanager",true);
			}
			else {
				map.put("ismanager",false);
			}
		}
		else {
			map.put("ismanager",false);
		}
		if(config!=null){
			map.put("addgroup",config.isAddGroup);
			map.put("iswritehour",config.isWriteHour);
			map.put("isselectsub",config.isSelectSub);
			if(!StringUtil.isEmpty(config.missionName)){
				map.put("missionname",config.missionName);
			}
			if(!StringUtil.isEmpty(config.groupName)){
				map.put("groupname",config.groupName);
			}
			if(!StringUtil.isEmpty(config.subMissionName)){
				map.put("submissionname",config.subMissionName);
			}
			map.put("isactivitytyperequired",config.isActivityRequired);
			map.put("ismodifyhours",config.isModifyHours);
		}
		map.put("mode", CAMApp.missionMode);
		// staffid and staffname fall back to the current user when the intent did not supply them.
		if(!StringUtil.isEmpty(staffid)){
			map.put("staffid",staffid);
		}else{
			map.put("staffid", app.getSelfId());
		}
		if(!StringUtil.isEmpty(staffName)){
			map.put("staffname", staffName);
		}else{
			map.put("staffname", CAMApp.uname);
		}
		map.put("openProject", CAMApp.isProjectWorkOpen);
		// missionMode 1 forces openProject to true, whatever isProjectWorkOpen says.
		if(CAMApp.missionMode ==1){
			map.put("openProject", true);
		}
		map.put("openCustomer", CAMApp.isCustomerOpen);
		if(!StringUtil.isEmpty(missionId)){
			map.put("id", missionId);
		}
		mInstance.fireGlobalEventCallback("getRequestUrlInfo", map);
	}
	/**
	 * Cap on the total number of attachments. selectFile passes the remaining allowance to the
	 * file picker.
	 */
	private final int LIMINT_FILE=100;
	/**
	 * Stores the callback for the 1009 result. For example, size 97 lets the picker take max_num 3
	 * more files, while size 100 or more shows a toast and opens nothing.
	 */
	public void selectFile(Map map,JSCallback callback){
		this.callback=callback;
		// The map value must be an Integer for this cast to unbox it.
		int size=(int) map.get("size");
		if(size < LIMINT_FILE){
			Intent intent=new Intent();
			// The app limit is in megabytes and is converted to bytes; for example, 20 becomes
			// 20971520.
			intent.putExtra("limit_size", CAMApp.getInstance().fileSizeLimit * 1048576L);
			intent.putExtra("is_need_change_fileid", false);
			intent.putExtra("max_num", (LIMINT_FILE-size));
			intent.putExtra("limit_msg", "最多只能上传5个文件");
			intent.putExtra("btn_str", "完成");
			intent.setClass(NewMissionActivity.this, FileActivity.class);
			startActivityForResult(intent,1009);
		}else {
			T.showLong(NewMissionActivity.this, "最多只能上传5个文件");
		}
	}
	private FileBroadcastReceiver fileBroadcastReceiver=null;
	@Override
    public void onResume() {
		super.onResume();
		if(fileBroadcastReceiver == null){
			fileBroadcastReceiver = new FileBroadcastReceiver();
			IntentFilter filter=new IntentFilter("file_progress_intent_filter");
			registerReceiver(fileBroadcastReceiver, filter);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(listBroad!=null)
			unregisterReceiver(listBroad);
			if(urgeBroad!=null)
			unregisterReceiver(urgeBroad);
			if(delReceiver!=null)
				unregisterReceiver(delReceiver);
			unRegisterFileBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeListtener();
	}
	public void removeListtener() {
		mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	public void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 * Tenant file database, fetched when the activity object is built. downFile, setFile and
	 * fileItemClick use it to look up status, paths and original names.
	 */
	MissionFileDbHelper fileDbHelper=CAMApp.getInstance().getMissionFileDbHelper(CAMApp.getInstance().getTenant());;
	/**
	 * Opens the department picker for request 1026. Ids under "deptArray" are passed as the
	 * default selection, or an empty list when the array is missing.
	 */
	public void selectDept(Map map) {
		ArrayList<String> deptIds=new ArrayList<>();
		JSONArray deptArray = (JSONArray) map.get("deptArray");
		JSONObject object;
		if(deptArray!=null&&deptArray.size()>0){
			for (int i = 0; i < deptArray.size(); i++) {
				object=deptArray.getJSONObject(i);
				String id=object.getString("id");
				deptIds.add(id);

			}
		}	
		Intent intent = new Intent();
		intent.setClass(this, SelectDeptActivity.class);
		intent.putExtra("sub_selected", false);
		intent.putExtra("default", deptIds);
		startActivityForResult(intent, 1026);	
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mInstance!=null)
			mInstance.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1009 || resultCode == RESULT_OK)
        {
        	switch (requestCode) {
    		case 1009:
    			if(data != null){
    				// Each chosen file is owned by the current user and marked as added. A file
    				// without an id gets the MD5 of a random UUID. A cloud or recent file without
    				// a local path gets a path under the cloud directory.
    				ArrayList<FileBean> selectedFiles = (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
    				if(selectedFiles == null || selectedFiles.size() <= 0)
    					break;
    				ArrayList<Map> array=new ArrayList<>();
    				for (int i = 0; i < selectedFiles.size(); i++) {
    					HashMap<String,Object> map=new HashMap<>();
    					FileBean bean = selectedFiles.get(i);
    					bean.setStaffId(app.getSelfId());
    					if(bean.getId()==null||bean.getId().equals("")){
    						bean.setId(MD5.encode(UUID.randomUUID().toString()));
    					}
    					bean.setAdd(true);
    					map.put("id",bean.getId());
    					map.put("name",bean.getName());
    					map.put("ossid",bean.getOssid());
    					map.put("isYun",bean.isYun()||bean.isRecent());
    					map.put("size",bean.getSize());
    					String path=bean.getPath();
    					if(StringUtil.isEmpty(path)&&(bean.isYun()||bean.isRecent()))
    						path=FileUtils.getCloudPathDir()+File.separator+bean.getName();
    					map.put("path",path);
    					map.put("isadd", true);
    					map.put("md5",MD5.fileToMD5(bean.getPath()));
    					map.put("length",bean.getSize());
    					map.put("staffid",app.getSelfId());
    					array.add(map);
    				}
    				Map <String,Object> filemap=new HashMap<>();
    				filemap.put("files", array);
					// The reply goes through the callback stored by selectFile.
					callback.invoke(filemap);
    				break;
    			}
    			break;
    		case 1005:
    			// Replaces the kept stafflist. An empty or missing result still sends "stafflist"
    			// with an empty list.
    			stafflist=(ArrayList<Staff>) data.getSerializableExtra("newList");
    			if(stafflist==null||stafflist.size()<=0){
    				Map <String,Object> staffmap=new HashMap<>();
    				staffmap.put("list", new ArrayList<>());
    				mInstance.fireGlobalEventCallback("stafflist", staffmap);
    				break;
    			}
    			ArrayList<Map> datas=new ArrayList<>();   			
        		for (int i = 0; i < stafflist.size(); i++) {
        			Staff staff=stafflist.get(i);
        			Map <String,Object> map = new HashMap<>();
        			map.put("recid",staff.getId());
        			map.put("id",staff.getId());
        			map.put("name",staff.getName());
        			map.put("staffid", staff.getId());
					map.put("staffname", staff.getName());
					map.put("deptid", staff.getDeptid());
					Dept dept=deptHashMap.get(staff.getDeptid());
					if(dept!=null){
						map.put("deptname", dept.getName());
					}
        			datas.add(map);
				}
        		// The same list is sent under three keys and three events, and also through
        		// callback when one is set.
        		Map <String,Object> map = new HashMap<>();
        		map.put("list", datas);
        		map.put("principalArray", datas);
        		map.put("participationArray", datas);
        		mInstance.fireGlobalEventCallback("stafflist", map);
        		mInstance.fireGlobalEventCallback("PrincipalArrayOfSelect", map);
        		mInstance.fireGlobalEventCallback("ParticipationArrayOfSelect", map);
        		if(callback!=null)
        		callback.invoke(map);
				break;
			// Results of these request codes only ask the page to refresh its list; 1002 sends an
			// empty map where the others send null.
			case 1002:
				HashMap<String, Object> map1=new HashMap<>();
				mInstance.fireGlobalEventCallback("refreshingListener", map1);		
				break;
			case 44:
			case 1011:
			case 1020:
			case 1022:
			case 1024:
			case 1028:
				mInstance.fireGlobalEventCallback("refreshingListener",null);
				break;
			// The leader map is wrapped under the "leader" key before the reply.
			case 1003:
				Map leadermap=(Map) data.getSerializableExtra("map");
				HashMap <String,Object> leaderResult=new HashMap<String, Object>();
				leaderResult.put("leader", leadermap);
				callback.invoke(leaderResult);
				break;
			case 1004:
				Map selectmap=(Map) data.getSerializableExtra("map");
				callback.invoke(selectmap);
				break;
			case 1006:
				HashMap<String, Object> cyclemap=(HashMap<String, Object>) data.getSerializableExtra("map");
				HashMap <String,Object> map8=new HashMap<String, Object>();
				map8.put("cycle", cyclemap);
				callback.invoke(map8);
				break;
			case 1007:
				HashMap<String, Object> remindmap=(HashMap<String, Object>) data.getSerializableExtra("map");
				HashMap <String,Object> map9=new HashMap<String, Object>();
				map9.put("remind", remindmap);
				callback.invoke(map9);
				break;
			// Request 1001 is started by MemberHandler's single-choice picker. The chosen staff,
			// with a department name when the lookup finds one, is sent as "detai" and through
			// callback.
			case 1001:
				Staff staff = (Staff) data.getSerializableExtra("staff");
				if (staff != null) {
					Map<String, Object> staffMap = new HashMap<>();
					staffMap.put("staffid", staff.getId());
					staffMap.put("staffname", staff.getName());
					staffMap.put("deptid", staff.getDeptid());
					Dept dept=deptHashMap.get(staff.getDeptid());
					if(dept!=null){
						staffMap.put("deptname", dept.getName());
					}
					mInstance.fireGlobalEventCallback("detai", staffMap);
					if (callback != null)
						callback.invoke(staffMap);
				}
				break;
			case 1010:
				// Cleared before the reply, so RefreshListBroad replies to untimestamped
				// broadcasts again.
				isSelecting=false;
				HashMap<String, Object> selectingmap=(HashMap<String, Object>) data.getSerializableExtra("map");
				callback.invoke(selectingmap);
				break;
			case 1008:
			case 1015:
			case 1016:
			case 1017:
			case 1027:
			case 1029:
				HashMap<String, Object> resultMap=(HashMap<String, Object>) data.getSerializableExtra("map");
				callback.invoke(resultMap);
				break;
			// An optional "altersub" map is forwarded, and a list refresh is sent in every case.
			case 1018:
				data.getIntExtra("action",-1);			
				HashMap<String, Object> cardmap=(HashMap<String, Object>) data.getSerializableExtra("map");
				if(cardmap!=null)
				{
					mInstance.fireGlobalEventCallback("altersub",cardmap);
				}
				mInstance.fireGlobalEventCallback("refreshingListener",null);
				break;
			case 1014:			
				HashMap<String, Object> preMission=(HashMap<String, Object>) data.getSerializableExtra("preMission");
				callback.invoke(preMission);
				break;
			// Only a non-empty selection is sent; an empty one sends nothing. The datas and map
			// locals come from the 1005 branch, because all branches share the scope of the
			// switch.
			case 1026:
				ArrayList<SelectDept> depts=(ArrayList<SelectDept>) data.getSerializableExtra("depts");

				if(depts!=null&&depts.size()>0){
					datas=new ArrayList<>();   			
		    		for (int i = 0; i < depts.size(); i++) {
		    			SelectDept dept=depts.get(i);
		    			Map <String,Object> deptmap = new HashMap<>();
		    			deptmap.put("recid",dept.getId());
		    			deptmap.put("id",dept.getId());
		    			deptmap.put("name",dept.getName());
		        		datas.add(deptmap);
					}			
		    		map=new HashMap<>();
		    		map.put("deptArray",datas);

		    		mInstance.fireGlobalEventCallback("DeptArrayOfSelect",map);
				}	

				break;
			case 1012:
				Project project = (Project) data.getSerializableExtra("project");
				if(project==null)
					break;
				HashMap<String, Object> projectmap=new HashMap<>();
				projectmap.put("id",project.getId());
				if(project.isConfidential){
					projectmap.put("name",project.getCode());
					projectmap.put("projectname",project.getCode());
				}
				else {
					String projectStr=project.getName()+
							(StringUtil.isEmpty(project.getCode())?"":"　"+project.getCode());			
					projectmap.put("name",projectStr);
					projectmap.put("projectname",projectStr);
				}
				projectmap.put("projectid",project.getId());
				projectmap.put("ispublic", project.isPublic);
				mInstance.fireGlobalEventCallback("add",projectmap);
				callback.invoke(projectmap);
				break;
			// Only the global event is sent here; no callback reply is made.
			case 1013:
				String customerId =data.getStringExtra("extra_customer_id");
				String customerName = data.getStringExtra("extra_customer_name");
				HashMap<String, Object> customerMap=new HashMap<>();
				customerMap.put("id",customerId);
				customerMap.put("name",customerName);
				mInstance.fireGlobalEventCallback("add",customerMap);
			break;
			default:
				break;
			}
        } else {
        	return;
        }

	    super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Receives the outcome of the project member lookup. what 0 opens the staff picker as manager:
	 * single choice uses type 1 and request 1001, and multiple choice uses type 0 and request 1005
	 * with preselection or remove_staff as in chooseStaffByList. what 1 shows msg.obj as a toast.
	 */
	class MemberHandler extends Handler{
		boolean isSingle;
		Map map;
		public MemberHandler(Map map,boolean isSingle) {
			this.isSingle=isSingle;
			this.map = map;
		}
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(NewMissionActivity.this, SelectStaffActivity.class);
				intent.putExtra("is_manager", true);
				intent.putExtra("hasSelf", true);
				if(isSingle){
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1001);			
				}else {
					ArrayList<Staff> sfalist=new ArrayList<>();
					JSONArray stafflist = (JSONArray) map.get("stafflist");
					JSONObject object;
					HashMap<String,String> staffIds=new HashMap<>();
					if(stafflist!=null){
						for (int i = 0; i < stafflist.size(); i++) {
							object=stafflist.getJSONObject(i);
							String id=object.getString("staffid");
							Staff staff=staffHashMap.get(id);
							if(staff!=null){
								sfalist.add(staff);
								staffIds.put(id,id);
							}
						}
					}
					intent.putExtra("type", 0);
					if(map.get("removestaff")!=null)
					intent.putExtra("remove_staff",staffIds );
					else 
					intent.putExtra("newList", sfalist);
					startActivityForResult(intent, 1005);			
				}
				break;
			// With no break, this case continues into default, which only breaks.
			case 1:
				T.show(NewMissionActivity.this, (String)msg.obj);
			default:
				break;
			}
			// Runs for every message and hides the overlay that queryProjectMember showed before
			// the lookup.
			showBaffler(false);
			super.handleMessage(msg);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if(page==6||page==12||page==7||page==14)
			{ 
				mInstance.fireGlobalEventCallback("back", null);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private ArrayList <FileBean> files;
	/**
	 * Turns the page's file list into FileBeans and rewrites each entry's status in place. Status
	 * 2 becomes 3. Status 4 becomes 3 when the local file exists. Every other case becomes 1 and
	 * is queued when forceDownload is set, on Wi-Fi, or when the size is at most 10 MB. For
	 * example, a 12 MB file on mobile data without force gets status 1 but is not queued.
	 */
	public void downFile(Map map,JSCallback callback,boolean forceDownload){
		if(map!=null){
			String id=(String) map.get("id");
			JSONArray list = (JSONArray) map.get("list");
			if(list!=null&&list.size()>0){
				files=new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					JSONObject object=list.getJSONObject(i);
					FileBean file=new FileBean();
					file.setRecordId(id);
					setFile(file, object);
					if(file.getStatus()==2){
						object.put("status", 3);
					}
					else if(file.getStatus()==4){
						if(!new File( file.getPath()).exists()){
							object.put("status", 1);
							if(!forceDownload){
								if(isWifi(this)){
									files.add(file);
								}else {
									if(file.getSize()<=10*1024*1024){
										files.add(file);
									}
								}
							}
							else {
								files.add(file);
							}
						}else {
							object.put("status", 3);
						}
					}else {
						object.put("status", 1);
						if(!forceDownload){
							if(isWifi(this)){
								files.add(file);
							}else {
								if(file.getSize()<=10*1024*1024){
									files.add(file);
								}
							}
						}
						else {
							files.add(file);
						}
					}
				}
				Map <String,Object> filesmap=new HashMap<>();
				filesmap.put("list", list);
				// The reply carries the same JSONArray, now holding the rewritten statuses and the
				// path and setOriName keys that setFile added.
				callback.invoke(filesmap);
				// The queued files are written to the database before the download service starts;
				// nothing starts when the queue is empty.
				if(files.size()>0){
					fileDbHelper.replaceFiles(files);
					Intent intent=new Intent(this, MissionFileDownloadService.class);
					intent.putExtra("waitDownloadFile", files);
					startService(intent);
				}
			}
		}
	}
	/**
	 * operation above zero opens with the flag true, otherwise false. showRight was just set by
	 * setFile: false for added files and true for others. The toast appears only when opening
	 * fails for a file that was not newly added.
	 */
	public void openFile(Map map){
		int operation=(int) map.get("operation");
		FileBean file=new FileBean();
		setFile(file, map);
		if(operation>0){
			if(!OpenFileUtil.openFile(this, file, true, showRight, 7)&&!file.isAdd())
				T.showShort(CAMApp.getInstance(),"文件可能被重命名、移动或删除");
		}
		else{
			if(!OpenFileUtil.openFile(this, file, false, showRight, 7)&&!file.isAdd())
				T.showShort(CAMApp.getInstance(),"文件可能被重命名、移动或删除");			
		}
	}

	/**
	 * Opens the detail screen for a known file id, with the delete button shown when operation is
	 * above zero. Its result, request 44, triggers a list refresh.
	 */
	public void fileItemClick(Map map){
		String fileId = (String) map.get("fileid");
		int operation=(int) map.get("operation");
		FileBean filebean=fileDbHelper.getFileById(fileId);
		if(filebean!=null&&!StringUtil.isEmpty(filebean.getId())){
			Intent dIntent = new Intent(this, OtherFileDetailActivity.class);
			if(operation>0)
				dIntent.putExtra("extra_show_delbtn", true);
			else dIntent.putExtra("extra_show_delbtn", false);
			filebean.function = 17;
			filebean.setType(4);
			dIntent.putExtra("lastActivity", 7);
			dIntent.putExtra("extra_file_bean", filebean);
			dIntent.putExtra("extra_old_fileid", filebean.getId());
			startActivityForResult(dIntent, 44);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	private boolean showRight=true;
	/**
	 * Fills the bean only when isadd is true, or when name, fileid and ossid are all non-empty and
	 * size is above zero, because && binds tighter than ||. Otherwise the bean stays empty and the
	 * map is unchanged.
	 */
	private void setFile(FileBean file,Map map){
		String name=(String) map.get("name");
		String fileid=(String) map.get("fileid");
		String ossId=(String) map.get("ossid");
		String path = "";
		if(map.get("path")!=null){
			path=(String) map.get("path");
		}
		boolean isAdd = false;
		if(map.get("isadd")!=null){
			isAdd = (boolean) map.get("isadd");
		}
		// Parsed from the string form, so an Integer, a Long or a numeric string all work. A
		// missing size becomes "null" and throws NumberFormatException.
		long size=Long.parseLong(map.get("size")+"");			
		if(isAdd||!StringUtil.isEmpty(name)&&!StringUtil.isEmpty(fileid)
				&&!StringUtil.isEmpty(ossId)&&size>0){
			file.setId(fileid);
			file.setType(5);
			file.setOssid(ossId);
			file.setSize(size);
			file.setName(name);
			file.setRunnableId(fileid);
			int status=fileDbHelper.getStatusByFileId(fileid);
			// When getStatusByFileId returns -1, status 5 is used instead.
			status=(status==-1)?5:status;
			file.setStatus(status);
			file.setAdd(isAdd);
			if(isAdd){
				file.setPath(path);
				showRight=false;
			}else{
				file.setPath(fileDbHelper.getFilepath(fileid));
				showRight=true;
			}
			// When neither the map nor the database gives a path, one is built in the mission file
			// folder from the ossid and name.
			if(StringUtil.isEmpty(file.getPath()))
				file.setPath(FileUtils.getMissionFilePathDir()+File.separator+
						CustfFileUtils.getFileNameByOssid(file.getOssid(), name));
			file.setOriName(fileDbHelper.getOriName(fileid));
			// Writes the resolved path and original name back into the caller's map, which
			// downFile then returns to the page.
			map.put("path", file.getPath());
			map.put("setOriName", file.getOriName());
		}
	}
	/**
	 * Looks the id up in the three transfer controllers separately and stops whichever transfers
	 * are registered under it.
	 */
	public void fileUpDoneCancel(String fileid) {
		if(!StringUtil.isEmpty(fileid)){
			FileUpload fileUpload=CAMApp.getInstance().getSimpleFileRunnableControlInst().getFileUpload(fileid);
			DownFile downFile=CAMApp.getInstance().getDownFileRunnableControlInst().getDownFile(fileid);
			UploadFile upFile=CAMApp.getInstance().getMultiFileUpControlInst().getUploadFile(fileid);
			if(fileUpload!=null){
				fileUpload.setCancel();
			}
			if(downFile!=null){
				downFile.stop();
			}
			if(upFile!=null){
				upFile.stop();
			}
		}
	}
	/**
	 * Forwards a deleted file's id to the page as "delFile"; a broadcast without a file is
	 * ignored.
	 */
	private class DelFileReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean)intent.getSerializableExtra("file");
			if(fileBean != null){
				HashMap<String, Object> map=new HashMap<>();
				map.put("fileid",fileBean.getId());
				mInstance.fireGlobalEventCallback("delFile",map);
			}
		}
	}
	/**
	 * True only when the active network is Wi-Fi; no active network counts as not Wi-Fi.
	 */
	private boolean isWifi(Context context) {  
        ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();       
        if (activeNetInfo != null  
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
            return true;  
        }  
        return false;  
    }    
	private void unRegisterFileBroadcastReceiver() { 
		if(fileBroadcastReceiver!=null)
	        unregisterReceiver(fileBroadcastReceiver);
    }   
	/**
	 * Maps a transfer update to the page's fields. Status 9 becomes status 5 with progress 0,
	 * status 4 becomes progress 100, and anything else passes its own progress through.
	 */
	private class FileBroadcastReceiver extends BroadcastReceiver{
		@Override
	    public void onReceive(Context context, Intent intent) {
			CAMLog.v("missiontag","FileBroadcastReceiver");
			FileBean fileBean = (FileBean)intent.getSerializableExtra("extra_file_bean");
			if(fileBean != null){
				HashMap<String, Object> map=new HashMap<>();
				map.put("fileid",fileBean.getId());
				if(fileBean.getStatus() == 9){
					map.put("status", 5);
					map.put("progress",0);
				}
				else if(fileBean.getStatus()==4){
					map.put("progress",100);
				}
				else{
					map.put("progress",fileBean.getProgress());
				}
				mInstance.fireGlobalEventCallback("updateFiletatus",map);
			}
		}
	}
	/**
	 * Page 0 just refreshes its list. Pages 14, 7 and 1 reply through callback with id and title,
	 * and ignore broadcasts with no id. A timestamped broadcast is answered only when its time
	 * equals sendBroadTime; an untimestamped one only while isSelecting is false.
	 */
	class RefreshListBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(page==0) {
				mInstance.fireGlobalEventCallback("refreshingListener",null);
				return;
			}
			if(page==14||page==7||page==1){
				HashMap<String, Object> map = new HashMap<>();
				String id = intent.getStringExtra("id");
				if(StringUtil.isEmpty(id)) return;
				String title = intent.getStringExtra("title");
				long sendTime=intent.getLongExtra("time",0);
				map.put("id", id);
				map.put("title", title);
				if (sendTime>0) {
					if(sendBroadTime==sendTime&&callback!=null){
						callback.invoke(map);
					}
				}else {
					if(!isSelecting&&callback!=null){
						callback.invoke(map);
					}
				}
			}
		}

	}
	/**
	 * On page 0 the mission's message is removed when an id is present, and a refresh follows when
	 * "refresh" is true. On page 14 the broadcast's map is forwarded as "updateProgress".
	 */
	class UrgeBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(page==0) {
				String id=intent.getStringExtra("missionid");
				if(!StringUtil.isEmpty(id)){
					HashMap<String, Object> map = new HashMap<>();
					map.put("id", id);
					mInstance.fireGlobalEventCallback("removeMsg",map);
				}
				if(intent.getBooleanExtra("refresh", false))
				mInstance.fireGlobalEventCallback("refreshingListener",null);
				return;
			}
			if(page==14){
				Map<String, Object> map = (Map) intent.getSerializableExtra("map");
				mInstance.fireGlobalEventCallback("updateProgress",map);
			}
		}

	}
	/**
	 * When memberMap is set and the project id matches projectId, the cached set becomes the
	 * manager map and MemberHandler runs at once. Otherwise the overlay is shown, projectId is
	 * recorded and QueryProjectMerberTask reports to a new MemberHandler.
	 */
	public void queryProjectMember(Map map,boolean isSingle) {
		String projectid=(String) map.get("projectid");
		if(memberMap!=null&&projectid.equals(projectId)){
			app.setManagerStaffMap(memberMap);
			MemberHandler handler = new MemberHandler(map, isSingle);
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}else {
			showBaffler(true);
			projectId=projectid;
		    new QueryProjectMerberTask(NewMissionActivity.this, new MemberHandler(map,isSingle), null,staffHashMap).exe(projectid);
		}	 
	}
	@Override
	public void onGlobalLayout() {
		if(mContainer!=null){
			double comHeight = mContainer.getHeight();
			if(comHeight==0){
				return;
			}
			double rate=lp.layoutW;
			double finalHeight;
			if(this.getDpi()/lp.layoutW<=1.86){
				finalHeight=comHeight*1334/getDpi();
			}else {
				finalHeight=comHeight/rate*1334/1.78;
			}
			HashMap<String, Object>  map=new HashMap<>();
			map.put("wxViewHeight", (int)finalHeight);
			mInstance.fireGlobalEventCallback("screenFit", map);
			mInstance.fireGlobalEventCallback("wxViewHeight", map);
		}
	}
	/**
	 * Returns the display's real height in pixels, including system decorations, from
	 * getRealMetrics called through reflection. Any reflection failure is printed and 0 is
	 * returned.
	 */
	private int getDpi() {
		Display display = NewMissionActivity.this.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Class<?> c;
		int dpi = 0;
		try {
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
			int densityDpi = dm.densityDpi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
}
