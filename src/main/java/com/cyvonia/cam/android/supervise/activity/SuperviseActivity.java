/*
 * Hosts a Weex page for supervision features and connects it to native screens. onCreate reads the
 * launch extras and loads the script URL, then after 900 ms pushes title text, server and user
 * info, and a page-specific event into the Weex instance. The public methods that take a
 * JSCallback store it in a field and start a native picker; onActivityResult turns the picker's
 * result into maps and either invokes that stored callback or fires a global event. The callback
 * and recordId fields carry state from each request to its result, and layout changes of the
 * container are sent to the script as a scaled height.
 */
package com.cyvonia.cam.android.supervise.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.Auditor;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.supervise.bean.RecordBean;
import com.cyvonia.cam.android.supervise.task.QueryUrgeStaffTask;
import com.cyvonia.cam.android.supervise.utils.SuperviseUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 督办相关统一界面
 */
public class SuperviseActivity extends AbsWeexActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Serializable "map" extra from the launching intent, null when absent; initValue forwards it
     * for pages 4 to 7 only when it is non-null.
     */
    private HashMap<String, Object> temporaryMap;
    /**
     * Chooses which event initValue fires and how both broadcast receivers react; it is 0 when the
     * intent has no "page" extra.
     */
    private int page;
    /**
     * pushId is sent as "pushid" only when non-empty; backStr, when non-empty, replaces the text
     * of the left navigation button.
     */
    private String pushId, backStr;
    /**跳转选人页面标志*/
    public static final int REQ_STAFF = 0;
    /**跳转记录列表页面标志*/
    public static final int REQ_RECORD = 1;
    private HashMap<String, FlowFunctionBean> flowMap = new HashMap<String, FlowFunctionBean>();
    /**
     * Tenant staff looked up by id, loaded once in onCreate; ids from the server or from script
     * member lists that are missing here are dropped without notice.
     */
    private HashMap<String, Staff> staffHashMap;
    /** 督办人员列表缓存map*/
    private HashMap<String, HashMap<String, Staff>> urgeStaffMap = new HashMap<String, HashMap<String, Staff>>();
    /**
     * Application singleton, used for request info, the current user and the manager staff map
     * handed to the staff picker.
     */
    private CAMApp app;
    /**
     * Screen proportions; initView uses screenH and titleH, and onGlobalLayout uses layoutW.
     */
    private LayoutProportion lp;
    /**
     * Callback from the most recent selectStaff, selectRecord or setCallback call; each call
     * overwrites it, so a picker result always goes to the latest requester.
     */
    private JSCallback callback;
    /**
     * Overlay with a progress bar, shown while the staff list is queried from the server.
     */
    private RelativeLayout baffLay;
    /**
     * Id of the record whose members are being chosen: the cache key in urgeStaffMap and the "id"
     * echoed back with the REQ_STAFF result.
     */
    private String recordId;
    private int contentHeight;

    /**
     * Lets other code set the callback that onActivityResult invokes, including for
     * selectFunctionType, which takes no callback of its own.
     */
    public void setCallback(JSCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(arg0);
        setContentView(R.layout.activity_new_mission);
        mContainer = (FrameLayout)this.findViewById(R.id.container);
        // Makes onGlobalLayout report the container height on each layout pass; onDestroy removes
        // the listener again.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        app = CAMApp.getInstance();
        contentHeight = mContainer.getHeight();
        staffHashMap = app.getStaffMap(app.getTenant(), false);
        lp = app.getProportion();
        // On an unsupported CPU the method stops here: no overlay, no script load and no delayed
        // events, and the intent fields stay unset with page at 0.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            return;
        }
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        pushId = intent.getStringExtra("push");
        backStr = intent.getStringExtra("back");
        page = intent.getIntExtra("page", 0);
        temporaryMap = (HashMap<String,Object>)intent.getSerializableExtra("map");
        initView();
        // The 900 ms delay lets the page started by loadUrl come up before events are fired at it;
        // inside the runnable the title goes first, then the request info, then the page event.
        loadUrl(url);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initTitle();
                setUrl();
                initValue();
            }
        }, 900);
    }

    /**
     * Maps page to events: 2 and 3 fire "add" with no data; 4, 5 and 6 forward temporaryMap as
     * "detai", "member" and "detail"; 7 fires "add" and then "querybysupervise" with the map.
     * Cases 4 to 7 fire nothing when temporaryMap is null, so page 7 without a map skips "add"
     * too. Any other page fires nothing.
     */
    private void initValue() {
        switch (page) {
            case 2:
                WXSDKInstance mInstance = this.mInstance;
                mInstance.fireGlobalEventCallback("add", null);
                break;
            case 3:
                mInstance = this.mInstance;
                mInstance.fireGlobalEventCallback("add", null);
                break;
            case 4:
                if(temporaryMap != null){
                    mInstance = this.mInstance;
                    mInstance.fireGlobalEventCallback("detai", temporaryMap);
                }
                break;
            case 5:
                if(temporaryMap != null){
                    mInstance = this.mInstance;
                    mInstance.fireGlobalEventCallback("member", temporaryMap);
                }
                break;
            case 6:
                if(temporaryMap != null){
                    mInstance = this.mInstance;
                    mInstance.fireGlobalEventCallback("detail", temporaryMap);
                }
                break;
            case 7:
                if(temporaryMap != null){
                    mInstance = this.mInstance;
                    mInstance.fireGlobalEventCallback("add", null);
                    mInstance.fireGlobalEventCallback("querybysupervise", temporaryMap);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the loading overlay from the baffle layout and sizes it below the title bar; it stays
     * in place until showBaffler or the staff flow hides it.
     */
    private void initView() {
        baffLay = (RelativeLayout)findViewById(R.id.bafferLay);
        View baffLayContent =LayoutInflater.from(this).inflate(R.layout.baffle_plate,null);
        ProgressBar pb = (ProgressBar)baffLayContent.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        baffLay.addView(baffLayContent);
        // Height is screenH minus titleH minus 50; for example, screenH 1920 and titleH 150 give
        // 1720.
        baffLay.getLayoutParams().height = lp.screenH - lp.titleH -50;
    }

    /**
     * Sends the back text to the script as "leftBtnText" only when the launching intent supplied
     * one; otherwise the page keeps its own label.
     */
    private void initTitle() {
        if(!StringUtil.isEmpty(backStr)){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("leftBtnText", backStr);
            WXSDKInstance mInstance = this.mInstance;
            mInstance.fireGlobalEventCallback("replaceNavLeftBtnText", map);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    public void showBaffler(boolean isShow) {
        if (isShow) {
            baffLay.setVisibility(View.VISIBLE);
        } else {
            baffLay.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the root URL, the request parameters, the inst value, the user's id and name, and the
     * CAMApp.isUrgeTodo flag as "showadd" into one "getRequestUrlInfo" event. When there is no
     * push id, the "pushid" key is left out entirely.
     */
    public void setUrl() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        app.getRequestUrl();
        map.put("rooturl", RequestURL.homeUrl);
        map.put("constructurl", app.getRequestUrl().getParameter());
        map.put("inst", NewMissionUtil.getinst());
        map.put("userid", app.getSelfId());
        map.put("usernme", CAMApp.uname);
        map.put("showadd", CAMApp.isUrgeTodo);
        if(!StringUtil.isEmpty(pushId)){
            map.put("pushid", pushId);
        }
        WXSDKInstance mInstance = this.mInstance;
        mInstance.fireGlobalEventCallback("getRequestUrlInfo", map);
    }

    /**获取干系人列表*/
    public void selectStaff(Map options,JSCallback callback){
        this.callback = callback;
        String typeid = (String) options.get("typeid");
        int functionType = (int) options.get("functiontype");
        recordId = (String) options.get("id");
        // Manager staff are cached per record id; without an id the cache is never consulted, so
        // the server is queried every time.
        HashMap<String, Staff> manageStaffs = recordId != null ? urgeStaffMap.get(recordId) : null;
        // Cache hit: the cached map becomes the app's manager map and the picker opens at once
        // with the current members preselected. On a miss, the overlay is shown and
        // QueryUrgeStaffTask replies to StaffHanlder, which finishes the same steps.
        if(manageStaffs != null){
            app.setManagerStaffMap(manageStaffs);
            Intent intent = new Intent();
            intent.putExtra("is_manager", true);
            ArrayList<Staff> newList = getStaff(options);
            intent.setClass(this, SelectStaffActivity.class);
            intent.putExtra("newList", newList);
            intent.putExtra("hasSelf", true);
            startActivityForResult(intent,REQ_STAFF);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            baffLay.setVisibility(View.VISIBLE);
            QueryUrgeStaffTask task = new QueryUrgeStaffTask(this, new StaffHanlder(options), null);
            task.exe(functionType, typeid, recordId);
        }
    }

    /**
     * Receives the server's staff id list in msg.obj. It keeps only the ids found in staffHashMap,
     * makes them the app's manager map and caches them under the recordId field as it stands when
     * the reply arrives. It then opens SelectStaffActivity with the members taken from the options
     * it was built with.
     */
    class StaffHanlder extends Handler{
        Map map;
        public StaffHanlder(Map arg0){
            map = arg0;
        }
        @Override
        public void handleMessage(Message msg) {
            ArrayList<String> staffIds = (ArrayList<String>)msg.obj;
            Intent intent = new Intent();
            // A null or empty list sets no "is_manager" flag and caches nothing, so the next
            // selectStaff for the same record queries the server again.
            if(staffIds != null && staffIds.size() >0){
                intent.putExtra("is_manager", true);
                HashMap<String, Staff> manageStaffs = new HashMap<String, Staff>();
                for(int i=0;i<staffIds.size();i++){
                    String sid = staffIds.get(i);
                    Staff staff = staffHashMap.get(sid);
                    if(staff != null){
                        manageStaffs.put(sid, staff);
                    }
                }
                app.setManagerStaffMap(manageStaffs);
                urgeStaffMap.put(recordId, manageStaffs);
            }
            ArrayList<Staff> newList = getStaff(map);
            intent.setClass(SuperviseActivity.this, SelectStaffActivity.class);
            intent.putExtra("newList", newList);
            intent.putExtra("hasSelf", true);
            startActivityForResult(intent,REQ_STAFF);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // Hides the overlay that selectStaff showed before starting the query.
            baffLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }

    }

    /**
     * Expects "members" to be a JSONArray of objects with a "staffid" field. Each id is resolved
     * through staffHashMap, unknown ids are skipped, and array order is kept; a missing or empty
     * array gives an empty list.
     */
    private ArrayList<Staff> getStaff(Map options) {
        ArrayList<Staff> list = new ArrayList<Staff>();
        if(options.get("members") != null){
            JSONArray members = (JSONArray) options.get("members");
            if(members != null&&members.size()>0){
                for(int i=0;i<members.size();i++){
                    JSONObject mJob = members.getJSONObject(i);
                    String memberId = mJob.getString("staffid");
                    Staff staff = staffHashMap.get(memberId);
                    if(staff != null){
                        list.add(staff);
                    }
                }
            }
        }
        return list;
    }

    /**选择功能类型*/
    public void selectFunctionType(){
        Intent intent = new Intent();
        intent.setClass(this,SelectFlowActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("from", 1);
        intent.putExtra("title", "类型记录");
        startActivityForResult(intent,5);
    }

    /**获取记录列表*/
    public void selectRecord(Map options,JSCallback callback){
        this.callback = callback;
        String typeId = (String) options.get("typeid");
        String typeName = (String) options.get("typename");
        int functionType = (int) options.get("functiontype");
        Intent intent = new Intent();
        intent.setClass(this, RecordListActivty.class);
        ArrayList<RecordBean> beans = getRecord(options);
        intent.putExtra("list", beans);
        intent.putExtra("title", typeName+"记录");
        intent.putExtra("limitsize", 5);
        intent.putExtra("typeid", typeId);
        intent.putExtra("functiontype", functionType);
        startActivityForResult(intent, REQ_RECORD);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Reads "records" as a JSONArray; each RecordBean gets only the "id" field, and array order is
     * kept. A missing or empty array gives an empty list.
     */
    private ArrayList<RecordBean> getRecord(Map options) {
        ArrayList<RecordBean> list = new ArrayList<RecordBean>();
        if(options.get("records") != null){
            JSONArray records = (JSONArray) options.get("records");
            if(records != null&&records.size()>0){
                for(int i=0;i<records.size();i++){
                    JSONObject dataDetail = records.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    RecordBean task = new RecordBean();
                    task.id = dataDetail.getString("id");
                    list.add(task);
                    map.put("id",task.id);
                    map.put("remark", dataDetail.getString("remark"));
                    map.put("member", (JSONArray)dataDetail.getJSONArray("members"));
                }
            }
        }
        return list;
    }

    /**将选择的记录信息打包，返回给前台*/
    public ArrayList<Map> transformRecord(ArrayList<RecordBean> records){
        ArrayList<Map> list = new ArrayList<Map>();
        for(int i=0;i<records.size();i++){
            RecordBean record = records.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", record.id);
            map.put("staffid", record.staffId);
            map.put("staffname", record.staffName);
            if(record.auditors != null && record.auditors.size() > 0){
                ArrayList<Map> auditors = new ArrayList<Map>();
                for(int j=0;j<record.auditors.size();j++){
                    Auditor auditor = record.auditors.get(j);
                    HashMap<String, Object> au = new HashMap<String, Object>();
                    au.put("staffid", auditor.auditorId);
                    au.put("staffname", auditor.auditorName);
                    au.put("state", 0);
                    auditors.add(au);
                }
                map.put("members", auditors);
            }
            // Records of type "999" also get "tasktitle" from the first form entry's text. This
            // needs a non-null typeId and at least one formDatas entry, or it throws.
            if(record.typeId.equals("999")){
                map.put("tasktitle", record.formDatas.get(0).text);
            }
            list.add(map);
        }
        return list;
    }

    /**
     * functiontype 0 means a built-in type chosen by the numeric typeid; any other value opens the
     * custom form detail when CAMApp.isNewEip is set, and the generic to-do detail otherwise.
     */
    public void goRecordDetail(Map options){
        String typeId = (String) options.get("typeid");
        int functionType = (int) options.get("functiontype");
        String id = (String) options.get("id");
        String title = (String) options.get("typename");
        if(functionType == 0){
            // typeid must parse as an integer here or NumberFormatException is thrown; numbers
            // with no case open nothing.
            switch (Integer.parseInt(typeId)) {
                case 1:
                    Intent pintent = new Intent();
                    pintent.setClass(this,
                            AuditDetailActivity.class);
                    pintent.putExtra("back_text", "返回");
                    pintent.putExtra("pushType", 2);
                    HashMap<String, Object> pmap = new HashMap<String, Object>();
                    pmap.put("leaveid", id);
                    // This target, like overtime and the three apply types, gets its record id
                    // through the map passed to app.setPushId rather than through an intent extra.
                    // The key differs per target: leaveid, extworkid or applyid.
                    app.setPushId(pmap);
                    this.startActivity(pintent);
                    break;
                case 2:
                    Intent otIntent = new Intent();
                    otIntent.putExtra("pushType", 20);
                    otIntent.putExtra("isAuditor", true);
                    otIntent.putExtra("isPush", true);
                    otIntent.putExtra("isAdd", false);
                    otIntent.setClass(this,
                            OvertimeActivity.class);
                    otIntent.putExtra("back", "返回");
                    pmap = new HashMap<String, Object>();
                    pmap.put("extworkid", id);
                    app.setPushId(pmap);
                    this.startActivity(otIntent);

                    break;
                case 3:
                    Intent btrIntent = new Intent();
                    btrIntent.setClass(this, BusinessFormActivity.class);
                    btrIntent.putExtra("from", 8);
                    btrIntent.putExtra("busitravelid", id);
                    this.startActivity(btrIntent);
                    break;
                case 7://通用申请
                    Intent gIntent = new Intent();
                    gIntent.putExtra("isAdd", false);
                    gIntent.putExtra("pushType", 25);
                    gIntent.putExtra("hideAllBtn", true);
                    gIntent.putExtra("back", "返回");
                    pmap = new HashMap<String, Object>();
                    pmap.put("applyid", id);
                    app.setPushId(pmap);
                    // The static APPLY_TYPE is set just before starting the screen: 3 for general,
                    // 1 for sales and 2 for purchase applications.
                    CAMApp.APPLY_TYPE = 3;
                    gIntent.setClass(this, GeneralApplyActivity.class);
                    this.startActivity(gIntent);
                    break;
                case 8:
                    Intent sIntent = new Intent();
                    sIntent.putExtra("isAdd", false);
                    sIntent.putExtra("pushType", 25);
                    sIntent.putExtra("hideAllBtn", true);
                    sIntent.putExtra("back", "返回");
                    pmap = new HashMap<String, Object>();
                    pmap.put("applyid", id);
                    app.setPushId(pmap);
                    CAMApp.APPLY_TYPE = 1;
                    sIntent.setClass(this, SalesApplyActivity.class);
                    this.startActivity(sIntent);
                    break;
                case 9://采购申请
                    Intent bIntent = new Intent();
                    bIntent.putExtra("isAdd", false);
                    bIntent.putExtra("pushType", 25);
                    bIntent.putExtra("back", "返回");
                    bIntent.putExtra("hideAllBtn", true);
                    pmap = new HashMap<String, Object>();
                    pmap.put("applyid", id);
                    app.setPushId(pmap);
                    CAMApp.APPLY_TYPE = 2;
                    bIntent.setClass(this, BuyApplyActivity.class);
                    this.startActivity(bIntent);
                    break;
                case 10:
                    // The expense detail is opened as a Weex page: the WEEX category and the
                    // script URL are given, with the id both as an extra and inside the "bxdetail"
                    // map.
                    Intent bxIntent = new Intent();
                    bxIntent.setClass(this, BaoXiaoActivty.class);
                    HashMap<String, Object> omap = new HashMap<String, Object>();
                    omap.put("id", id);
                    bxIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bxIntent.putExtra("id", id);
                    bxIntent.putExtra("pushType", 61);
                    bxIntent.putExtra("bxdetail", omap);
                    bxIntent.addCategory("com.moon.android.intent.category.WEEX");
                    bxIntent.putExtra("url",
                            "file://assest/expensemanage/BXAuditDetailView.js");
                    this.startActivity(bxIntent);
                    break;
                case 999://完工申请
                    Intent intentDone = new Intent();
                    intentDone.setClass(this, NewMissionActivity.class);
                    intentDone.addCategory(Intent.CATEGORY_DEFAULT);
                    intentDone.addCategory("com.moon.android.intent.category.WEEX");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", id);
                    intentDone.putExtra("page", 14);
                    intentDone.putExtra("missionid", id);
                    intentDone.putExtra("map", map);
                    intentDone.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
                    // In mission mode 1, putExtra replaces the "url" set above with the project
                    // detail script; every other mode keeps the completion script.
                    if(CAMApp.missionMode == 1){
                        intentDone.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
                    }
                    this.startActivity(intentDone);
                    break;
            }
        }else{
            if(CAMApp.isNewEip){
                Intent cusIntent = new Intent();
                cusIntent.setClass(this, CustomFormDetailActivity.class);
                cusIntent.putExtra("detailtype", 0);
                cusIntent.putExtra("id", id);
                cusIntent.putExtra("typeid", typeId);
                cusIntent.putExtra("title", title);
                startActivity(cusIntent);
            }else{
                // Older to-do detail screen, given the id, type id and title as plain extras.
                Intent detailIntent = new Intent(this, NeedDealtDetailActivity.class);
                detailIntent.putExtra("id", id);
                detailIntent.putExtra("typeid", typeId);
                detailIntent.putExtra("title", title);
                this.startActivity(detailIntent);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the layout listener after the base class has finished tearing down.
        removeListtener();
    }

    public void removeListtener() {
        // 避免内存泄漏
        mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Forwards every result to the Weex instance first. It then returns early unless the request
     * code is 1009 or the result is RESULT_OK; for example, a cancelled request 4 stops here,
     * while a cancelled 1009 goes on but matches no case. super is called at the end on the paths
     * that continue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != 1009 && resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQ_STAFF://获取干系人结果
            // On this path the result is RESULT_OK, and data is expected to carry the picker's
            // "newList".
            ArrayList<Staff> newList = (ArrayList<Staff>) data.getSerializableExtra("newList");
            if(newList != null && callback != null){
                HashMap<String, Object> options = new HashMap<String, Object>();
                options.put("id", recordId);
                // Echoes recordId so the script knows which record the chosen members belong to.
                options.put("members", SuperviseUtil.transformStaff(newList));
                callback.invoke(options);
            }
            break;
        case REQ_RECORD://获取记录列表结果
            ArrayList<RecordBean> records = (ArrayList<RecordBean>) data.getSerializableExtra("list");
            if(callback != null){
                HashMap<String, Object> options = new HashMap<String, Object>();
                // An empty list is sent when nothing was chosen, so the script always receives a
                // "records" key.
                if(records != null && records.size() > 0){
                    options.put("records", transformRecord(records));
                }else{
                    options.put("records", new ArrayList<String>());
                }
                callback.invoke(options);
            }
            break;
        // Results for codes 3 and 6 only ask the script to refresh its list.
        case 3:
            WXSDKInstance mInstance = this.mInstance;
            mInstance.fireGlobalEventCallback("refreshingListener", null);
            break;
        case 5: //选择功能类型结果
            // Sends the chosen flow's type id, name, function type and whether a remark and staff
            // are needed; when no "function" extra is returned, nothing is sent.
            FlowFunctionBean flow = (FlowFunctionBean)data.getSerializableExtra("function");
            if(flow != null){
                HashMap<String, Object> options = new HashMap<String, Object>();
                options.put("typeid", flow.typeid);
                options.put("typename", flow.text);
                options.put("functiontype", flow.functionType);
                options.put("isneedremark", flow.isNeedRemark);
                options.put("isneedstaff", flow.isNeedStaff);
                callback.invoke(options);//将所选类型信息传送前台
            }
            break;
        case 6:
            mInstance = this.mInstance;
            mInstance.fireGlobalEventCallback("refreshingListener", null);
            break;
        // When data carries a non-empty id, the script gets a "delete" event for that id; when
        // data is null the id stays empty and the list is refreshed instead.
        case 4:
            String id = "";
            if (null != data) {
                id += data.getStringExtra("id");
            }
            if (StringUtil.isEmpty(id)) {
                WXSDKInstance mInstance1 = this.mInstance;
                mInstance1.fireGlobalEventCallback("refreshingListener", null);
            } else {
                HashMap<String, Object> options = new HashMap<String, Object>();
                options.put("id", id);
                WXSDKInstance mInstance1 = this.mInstance;
                mInstance1.fireGlobalEventCallback("delete", options);
            }
            break;
        // With data present, "delete" fires only when "isDel" is true and an id is given; data
        // without "isDel" does nothing. Null data refreshes the list.
        case 7:
            if (data != null) {
                boolean isDel = data.getBooleanExtra("isDel", false);
                if (isDel) {
                    String dId = data.getStringExtra("id");
                    if (!StringUtil.isEmpty(dId)) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", dId);
                        WXSDKInstance mInstance1 = this.mInstance;
                        mInstance1.fireGlobalEventCallback("delete", map);
                    }
                }
            } else {
                WXSDKInstance mInstance1 = this.mInstance;
                mInstance1.fireGlobalEventCallback("refreshingListener", null);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Refreshes the script's list only when this screen was opened as page 0.
     */
    class RefreshListBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (page == 0) {
                WXSDKInstance mInstance = SuperviseActivity.this.mInstance;
                mInstance.fireGlobalEventCallback("refreshingListener", null);
            }
        }

    }

    /**
     * On page 0 it removes the message for the broadcast "missionid" when that is non-empty; on
     * page 7 it forwards the broadcast "map" extra as "updateProgress". Other pages ignore it.
     */
    class UrgeBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (page == 0) {
                String mId = arg1.getStringExtra("missionid");
                if (!StringUtil.isEmpty(mId)) {
                    HashMap<String, Object> options = new HashMap<String, Object>();
                    options.put("id", mId);
                    mInstance.fireGlobalEventCallback("removeMsg", options);
                }
            } else if (page == 7) {
                Map options = (Map) arg1.getSerializableExtra("map");
                mInstance.fireGlobalEventCallback("updateProgress", options);
            }
        }

    }

    /**
     * Converts the container height into the script's scale and sends it as both "screenFit" and
     * "wxViewHeight". A height of 0, as before the first layout, sends nothing.
     */
    @Override
    public void onGlobalLayout() {
        if(mContainer == null){
            return;
        }
        double currentheight = mContainer.getHeight();
        if (currentheight != 0) {
            // 屏幕高宽比
            double d = (double) getDpi() / lp.layoutW;
            // Example: a real height of 1920 and a layoutW of 1080 give a ratio of about 1.78, so
            // a container height of 1700 becomes 1700 * 1334 / 1920 ≈ 1181.15, sent as 1181.
            if (d <= 1.86) {
                currentheight = (currentheight * 1334) / getDpi();
            } else {
                // Example: a real height of 2400 and a layoutW of 1080 give a ratio of about 2.22,
                // so a container height of 2200 becomes 2200 / 1080 * 1334 / 1.78 ≈ 1526.6, sent
                // as 1526 after the int cast.
                currentheight = (currentheight / lp.layoutW * 1334) / 1.78;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("wxViewHeight", (int) currentheight);
            mInstance.fireGlobalEventCallback("screenFit", map);
            mInstance.fireGlobalEventCallback("wxViewHeight", map);
        }

    }

    /**
     * Calls Display.getRealMetrics through reflection and returns the full display height in
     * pixels, including system bars. If the reflective call fails, it prints the stack trace and
     * returns 0.
     */
    private int getDpi() {
        Display display = getWindowManager()
                .getDefaultDisplay();
        int dpi = 0;
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
            int densityDpi = dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

}
