/*
 * Hosts a Weex page for an expense claim, feeds it its starting data and answers its requests by
 * opening native screens. After the layout and loadUrl, a delayed task sends title, URL, default
 * and push settings to the page as global events. Methods the page calls start pickers and audit
 * screens, and onActivityResult turns each result into a JSCallback reply or a "BXUpdateDetail"
 * event. A broadcast receiver passes bank-account and detail changes to the page while the
 * activity is alive. The fields map, callback and isSelectView are state shared between the page
 * calls, the result handler and the back-key handling.
 */
package com.cyvonia.cam.android.expensemanage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.expensemanage.utils.ExpenseUtils;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every call to mInstance here goes through the Weex instance that the superclass holds, so a
 * method that uses it only works once loadUrl has created that instance.
 */
public class BaoXiaoActivty extends AbsWeexActivity{
	
	/**
	 * Intent extra key for a detail map. onCreate reads it, and initBX and setDefault later pass
	 * it to the page.
	 */
	public static final String BX_DETAIL = "bxdetail";
    public static final String UPDATE_BANKACOUNT_FILTER = "update_bankaccount_filter";
	
	private CAMApp app;
	private LayoutProportion lp;
	private HashMap<String, Staff> staffHashMap;
	private RelativeLayout baffLay;
	/**
	 * Claim type from the intent, -1 when absent; setDefault copies it into map only when the
	 * claim is new.
	 */
	private int type;
	private String backStr;
	/**
	 * Stays -1 unless the intent carries "pushType"; any other value makes setPush lock editing on
	 * the page.
	 */
	private int pushtType = -1;
	private String id;
	/**
	 * Starts as the BX_DETAIL extra. setDefault may create it and add the owner's fields, and the
	 * delayed task then sends the same object twice (see the Handler below).
	 */
	private Map map;
    private AlterAccountReceiver receiver;
    /**
     * Set by the page while a selection view is open, so that the next back press closes only that
     * view.
     */
    private boolean isSelectView;
    /**
     * The reply target for the results of requests 368, SELECT_CCS and 1004. setCallback or
     * selectAuditor must set it before the picker returns.
     */
    private JSCallback callback;
	public void setCallback(JSCallback callback) {
        this.callback = callback;
    }

    public void setSelectView(boolean isSelectView) {
        this.isSelectView = isSelectView;
    }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense);
		mContainer = (ViewGroup) findViewById(R.id.container);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		staffHashMap=app.getStaffMap(app.getTenant(), false);
		// On an unsupported CPU the method returns after the layout is set, so no page is loaded,
		// no intent data is read and the delayed events are never scheduled.
		if (!WXSoInstallMgrSdk.isCPUSupport()) {
			return;
		}
		Intent intent = getIntent();
		String weexUrl = intent.getStringExtra("url");
		backStr=intent.getStringExtra("back");
		this.type=intent.getIntExtra("type", -1);
		pushtType=intent.getIntExtra("pushType", -1);
		this.id=intent.getStringExtra("id");
		map=(Map)intent.getSerializableExtra(BX_DETAIL);
		initView();
		initCallMsgDialogList();
		loadUrl(weexUrl);
		// Runs 900 ms after loadUrl. Order matters: with no "id" and no BX_DETAIL, setDefault
		// builds map as {type, staffname, staffid}, fires "isNew" and then "BXUpdateDetail", and
		// initBX then sees a non-null map and fires "BXUpdateDetail" again with the same contents.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initTitle();
				setUrl();
				setDefault();
				setPush();
				initBX(map);
			}
		},900);
		
	}
	/**
	 * Does nothing for a null map; otherwise the whole map goes to the page as a detail update.
	 */
	public void initBX(Map map) {
	    if(map!=null){
	        mInstance.fireGlobalEventCallback("BXUpdateDetail", map);
	    }
	    
    }
	
	/**
	 * Fires "setCanEdit" with canEdit=false whenever the activity was opened with a push type.
	 */
	private void setPush() {
	    if(pushtType!=-1){
	        HashMap<String, Object> hashMap=new HashMap<>();
            hashMap.put("canEdit", false);
            mInstance.fireGlobalEventCallback("setCanEdit", hashMap);
	    }
        
    }

    /**
     * With an id, the page is asked to load that detail, and map is passed as is, even if null.
     * Without an id, the claim is treated as new and the current user is filled in as its owner.
     */
    private void setDefault() {
		if(!StringUtil.isEmpty(id)){
			HashMap<String, Object> hashMap=new HashMap<>();
			if(pushtType!=-1){
				hashMap.put("filter", 11);
			}
			mInstance.fireGlobalEventCallback("querydetail", map);
		}else{
			if(map==null){
				map=new HashMap();
			}
			map.put("type", type);
			map.put("staffname", CAMApp.uname);
			map.put("staffid", app.getSelfId());
			mInstance.fireGlobalEventCallback("isNew", null);
			mInstance.fireGlobalEventCallback("BXUpdateDetail", map);
		}
		
	}

	/**
	 * actionMap must hold a fastjson JSONObject under "actionObj" and the audit id under "id";
	 * without actionObj nothing opens. The screen returns under AUDIT_SUCESS, and a RESULT_OK
	 * there closes this activity too.
	 */
	public void goAuditView(Map actionMap,JSCallback jscallback){
    	JSONObject actionObj = (JSONObject) actionMap.get("actionObj");
    	String auditActionId=(String) actionMap.get("id");
    	if(actionObj != null){
    		ActionBean actionBean=ExpenseUtils.getAction(actionObj);
			Intent intent = new Intent(this, AuditActionActivity.class);
			intent.putExtra("action", actionBean);
			intent.putExtra("auditid", auditActionId);
			intent.putExtra("function", 24);
			intent.putExtra("type", 12);
			startActivityForResult(intent, AUDIT_SUCESS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    }
	
	/**
	 * Adds the overlay with the progress bar. Its height is the screen height minus the title
	 * height minus 50, taken from LayoutProportion.
	 */
	private void initView() {
		baffLay=(RelativeLayout) findViewById(R.id.bafferLay);
		View baffleplate = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressbar=(ProgressBar) baffleplate.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);
		baffLay.addView(baffleplate);
    	baffLay.getLayoutParams().height=lp.screenH-lp.titleH-50;
	}
	private void initTitle(){
	    if(!StringUtil.isEmpty(backStr)){
	    	HashMap<String, Object> hashMap=new HashMap<>();
	        hashMap.put("leftBtnText", backStr);
	        mInstance.fireGlobalEventCallback("replaceNavLeftBtnText", hashMap);
	    }
    }
    /**
     * true shows the loading overlay; false removes it from layout with GONE, not just hides it.
     */
    public void showBafferLay(boolean isbuffer){
		if(isbuffer){
			baffLay.setVisibility(View.VISIBLE);
		}else{
			baffLay.setVisibility(View.GONE);
		}
		
	}
    /**
     * The same map is reused, so "setProAndCust" receives rooturl, constructurl and inst along
     * with the two open flags.
     */
    public void setUrl(){
		 HashMap<String,Object> hashMapUrl=new HashMap<String,Object>();
		 app.getRequestUrl();
		 hashMapUrl.put("rooturl", RequestURL.homeUrl);
		 hashMapUrl.put("constructurl", app.getRequestUrl().getParameter());
		 hashMapUrl.put("inst", ExpenseUtils.getinst());
		 mInstance.fireGlobalEventCallback("getRequestUrlInfo", hashMapUrl);
		 hashMapUrl.put("openProject", CAMApp.isProjectWorkOpen);
		 hashMapUrl.put("openCustomer", CAMApp.isCustomerOpen);
		 mInstance.fireGlobalEventCallback("setProAndCust", hashMapUrl);
	}
    /**
     * Request code for the CC picker; its result is handled in onActivityResult and returned
     * through callback.
     */
    public static final int SELECT_CCS = 101;
    /**
     * Turns the page's {staffid} list into Staff objects for pre-selection; empty ids and ids
     * missing from staffHashMap are dropped. Example: [{staffid:"a"},{staffid:""}] with only "a"
     * known gives one Staff. A null ccMap or list opens the picker with nothing selected.
     */
    public void selectCcs(Map ccMap){
        ArrayList nowSelectedList=new ArrayList<Staff>();
        if(ccMap!=null){
            JSONArray ccesArray=(JSONArray) ccMap.get("list");
            if(ccesArray!=null){
                for (int i = 0; i < ccesArray.size(); i++) {
                    JSONObject object=ccesArray.getJSONObject(i);
                    String staffid=(String) object.get("staffid");
                    if(!StringUtil.isEmpty(staffid)){
                        Staff staff2=staffHashMap.get(staffid);
                        if(staff2!=null){
                            nowSelectedList.add(staff2);
                        }
                    }
                }
            }
        }
        
        Intent intent2=new Intent(this,SelectStaffActivity.class);
        intent2.putExtra("hasSelf", false);
        intent2.putExtra("newList", nowSelectedList);
        startActivityForResult(intent2, SELECT_CCS);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    private PopupWindow popupWindow;
    private ArrayList<HashMap<String, Object>> callMsgList;
    /**
     * The order of the items is the order of the dialog rows, and showCallAndMsgDialog switches on
     * that position: 0 calls, 1 sends a message, 2 opens the profile.
     */
    private  void initCallMsgDialogList() {
        callMsgList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> callItem = new HashMap<String, Object>();
        callItem.put("pic", R.drawable.commu_call);
        callItem.put("title", "打电话");
        HashMap<String, Object> msgItem = new HashMap<String, Object>();
        msgItem.put("pic", R.drawable.commu_msg);
        msgItem.put("title", "发短信");
        HashMap<String, Object> saveItem = new HashMap<String, Object>();
        saveItem.put("pic", R.drawable.commu_save);
        saveItem.put("title", "个人资料");
        callMsgList.add(callItem);
        callMsgList.add(msgItem);
        callMsgList.add(saveItem);
    }
	
	/**
	 * phone is only needed for rows 0 and 1, which show a toast when it is empty; the dialog is
	 * dismissed after any row is tapped.
	 */
	public void showCallAndMsgDialog(final String staffid,final String phone){
        final BlueDialog callMsgDialog = new BlueDialog(BaoXiaoActivty.this);
        callMsgDialog.setCanceledOnTouchOutside(true);
        callMsgDialog.setTitle("选择");
        callMsgDialog.setItems(callMsgList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
                switch (position) {
                case 0:
                    if (TextUtils.isEmpty(phone)) {
                        T.showShort(BaoXiaoActivty.this,"无该员工手机号");
                    } else {
                        CellPhoneApplication.takeCall(BaoXiaoActivty.this, phone);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(phone)) {
                        T.showShort(BaoXiaoActivty.this, "无该员工手机号");
                    } else {
                        CellPhoneApplication.takeMessage(BaoXiaoActivty.this, phone);
                    }
                    break;
                case 2:
                    goStaff(staffid);
                    break;
                default:
                    break;
                } 
                callMsgDialog.dismiss();
            }
        });
        callMsgDialog.showDialog();
	}
	
	/**
	 * An empty staffid only shows a toast; otherwise the staff profile screen opens for that id.
	 */
	public void goStaff(String staffid){
		if (TextUtils.isEmpty(staffid)) {
            T.showShort(BaoXiaoActivty.this, "无该员工信息");
        } else {
            Intent it = new Intent(BaoXiaoActivty.this, ProfileEditingActivity.class);
            it.putExtra("extra_staff_id", staffid);
            startActivity(it);
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
	}

    /**
     * Reads "id" from each list entry, not the "staffid" that selectCcs uses. Ids missing from
     * staffHashMap are skipped, and an empty list opens nothing, so the member screen may open
     * with fewer staff than the page sent.
     */
    public void gotoCSSList(Map<String, Object> map) {
        if(map.get("list")!=null){
            JSONArray array=(JSONArray) map.get("list");
            if(array!=null&&array.size()>0){
                ArrayList<Staff> staffs=new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object=array.getJSONObject(i);
                    String id=object.getString("id");
                    Staff staff=staffHashMap.get(id);
                    if(staff!=null){
                        staffs.add(staff);
                    }
                }
                Intent intent=new Intent(this,MeetMemberActivity.class);
                intent.putExtra("members", staffs);
                intent.putExtra("type", 1);
                intent.putExtra("back_text", "返回");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
        
        
    }

    /**
     * Both "stafftype" and "issingleselect" must be present, since casting null to int or boolean
     * throws NullPointerException. TYPE_ALL opens the general staff picker with type 1 for single
     * or 0 for multi-select. Either way the result comes back under request 368 to the callback
     * stored here.
     */
    public void selectAuditor(Map map, JSCallback jsCallback) {
        callback = jsCallback;
        int stafftype = (int) map.get("stafftype");
        boolean issingleselect=(boolean) map.get("issingleselect");
        Intent intent = new Intent();
        if(stafftype == NodeBean.TYPE_ALL){
            intent.setClass(this, SelectStaffActivity.class);
            if(issingleselect){
                intent.putExtra("type", 1);
            }else{
                intent.putExtra("type", 0);
            }
        } else{
            // Any node type other than TYPE_ALL limits the choice to the auditors listed by the
            // page, whose fastjson "auditors" array is copied into an org.json array.
            ArrayList<String> lists = GetAttdsCCsUtil.getCCList(new org.json.JSONArray((JSONArray) map.get("auditors")));
            intent.setClass(this, SelectAuditorActivity.class);
            intent.putExtra("extra_ids", lists);
            intent.putExtra("extra_isradio", issingleselect);
        }
        startActivityForResult(intent, 368);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * Broadcasts "upload_todo_list_filter" before closing, so other screens listening for that
     * action can refresh.
     */
    public void actionSucess(Map map, JSCallback jsCallback) {
        Intent intent = new Intent("upload_todo_list_filter");
        sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    /**
     * The null check keeps repeated resumes from registering a second receiver. On API 33 and
     * higher RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
     */
    @Override
    public void onResume() {
        if(receiver==null){
            IntentFilter intentFilter=new IntentFilter("alter_account_filter");
            receiver=new AlterAccountReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
        }
        super.onResume();
    }
    /**
     * Unregisters only when onResume has registered a receiver, since unregistering one that was
     * never registered throws.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
	/**
	 * action 1 asks the page to delete the serialized "bankAccount" map and ignores a missing one.
	 * Any other value, including a missing extra read as 0, sends a detail built from the string
	 * extras and "type" as "updateBXApplyDetail".
	 */
	class AlterAccountReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int action=intent.getIntExtra("action", 0);
            if(action==1){
                HashMap<String, Object> deleteBankAccount=(HashMap<String, Object>) intent.getSerializableExtra("bankAccount");
                if(deleteBankAccount!=null){
                    HashMap<String, Object> bankMap=new HashMap<>();
                    bankMap.put("bankaccount", deleteBankAccount);
                    mInstance.fireGlobalEventCallback("deleteBXApplyBankAccount", bankMap);
                }
            }else{
                HashMap<String, Object> bankMap=new HashMap<>();
	            HashMap<String, Object> actionModel=new HashMap<>();
	            actionModel.put("id", intent.getStringExtra("id"));
	            actionModel.put("createtime", intent.getStringExtra("createtime"));
	            actionModel.put("type", intent.getIntExtra("type", 0));
	            actionModel.put("typename", intent.getStringExtra("typename"));
	            actionModel.put("title", intent.getStringExtra("title"));
	            actionModel.put("sub", intent.getStringExtra("sub"));
	            actionModel.put("sum", intent.getStringExtra("sum"));
	            bankMap.put("detail", actionModel);
                mInstance.fireGlobalEventCallback("updateBXApplyDetail", bankMap);
            }
        }
    }
	   
	/**
	 * Closes the activity with the slide-right animation used for leaving screens.
	 */
	public void goback(){
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	/**
	 * Every result, cancelled ones too, first goes to the Weex instance so its modules can react;
	 * only RESULT_OK results reach the switch below.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mInstance!=null){
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
        if(resultCode != RESULT_OK)
            return;
        switch(requestCode){
            case 1001:
                Project project = (Project) data.getSerializableExtra("project");
                Map map=new HashMap<>();
                map.put("projectid", project.getId());
                if(project.isConfidential){
                    map.put("projectname", project.getCode());
                }else{
                    map.put("projectname", project.getName()+(StringUtil.isEmpty(project.getCode())?"":"\u3000"+project.getCode()));
                }
                mInstance.fireGlobalEventCallback("BXUpdateDetail", map);
                break;
            case 1002:
                String customerId = data.getStringExtra("extra_customer_id");
                String customerName = data.getStringExtra("extra_customer_name");
                Map<String, Object> customerMap=new HashMap<>();
                customerMap.put("customerid", customerId);
                customerMap.put("customername", customerName);
                mInstance.fireGlobalEventCallback("BXUpdateDetail", customerMap);
                break;
			case 368:
				// multi-select returns "newList", single select returns "staff"
				ArrayList<Staff> auditorList = (ArrayList<Staff>) data.getSerializableExtra("newList");
				// If neither extra is present the page still gets a reply, with an empty "ids"
				// list.
				ArrayList<String> auditorIds = new ArrayList<>();
				HashMap<String, Object> auditorMap = new HashMap<>();
				if(auditorList != null && auditorList.size() > 0){
					for(Staff auditor : auditorList){
						auditorIds.add(auditor.getId());
					}
				}else{
					Staff auditor = (Staff) data.getSerializableExtra("staff");
					if(auditor != null){
						auditorIds.add(auditor.getId());
					}
				}
				auditorMap.put("ids", auditorIds);
				callback.invoke(auditorMap);
				break;
			// A finished audit action also closes the claim page.
			case AUDIT_SUCESS:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// A null "newList" still answers with {list: []}, so the page always gets a reply.
			case SELECT_CCS:
				ArrayList<Staff> dataList = (ArrayList<Staff>) data.getSerializableExtra("newList");
				ArrayList<HashMap<String, Object>> cclist = new ArrayList<HashMap<String, Object>>();
				if (dataList != null) {
					for(int index = 0; index < dataList.size(); index++){
						HashMap<String, Object> ccItem = new HashMap<String, Object>();
						Staff staff = dataList.get(index);
						ccItem.put("staffid",staff.getId());
						ccItem.put("staffname",staff.getName());
						cclist.add(ccItem);
					}
				}
				Map<String, Object> ccs=new HashMap<>();
				ccs.put("list", cclist);
				callback.invoke(ccs);
				break;
            // A staff pick goes to the pending callback when there is one, else to the page as a
            // detail update; a result without "staff" is ignored.
            case 1004:
                Staff staff= (Staff) data.getSerializableExtra("staff");
                if(staff!=null){
                    Map<String, Object> staffMap=new HashMap<>();
                    staffMap.put("staffid", staff.getId());
                    staffMap.put("staffname", staff.getName());
                    if(callback!=null){
                        callback.invoke(staffMap);
                    }else{
                        mInstance.fireGlobalEventCallback("BXUpdateDetail", staffMap);
                    }
                }
                break;
            // The "selectBankAccount" list of the returned map becomes the claim's "accounts".
            case GOTO_BANK_ACCOUNT:
                Map bankmap=(Map) data.getSerializableExtra("map");
                if(bankmap!=null){
                    HashMap<String, Object> updateMap=new HashMap<>();
                    updateMap.put("accounts", (ArrayList)bankmap.get("selectBankAccount"));
                    mInstance.fireGlobalEventCallback("BXUpdateDetail", updateMap);
                }
                break;
            // The "hasSeletedDetail" entry of the returned map becomes the claim's "bxdetails".
            case GOTO_BANK_ACCOUNTBOOK:
                Map bookMap=(Map) data.getSerializableExtra("map");
                if(bookMap!=null){
                    HashMap<String, Object> updateMap=new HashMap<>();
                    updateMap.put("bxdetails", bookMap.get("hasSeletedDetail"));
                    mInstance.fireGlobalEventCallback("BXUpdateDetail", updateMap);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Request code for AuditActionActivity, started by goAuditView.
	 */
	public static final int AUDIT_SUCESS = 3;
	/**
	 * Only the first back-key down event is handled. While a selection view is open the event is
	 * consumed, the page gets "gobackSelect" and the flag is cleared, so the next back press
	 * finishes the activity and also passes the event to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event
				.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0){
			if(isSelectView){
			    mInstance.fireGlobalEventCallback("gobackSelect", new HashMap<>());
		    	isSelectView = false;
	    		return true;
	    	}else{
	    		finish();
	    	}
	    }
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Request codes 0 and 1, matched in onActivityResult for the bank-account and account-book
	 * results.
	 */
	public static final int GOTO_BANK_ACCOUNT = 0;
	public static final int GOTO_BANK_ACCOUNTBOOK = 1;
}
