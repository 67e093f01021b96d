/*
 * Hosts the expense-claim list as a Weex page and connects it to native screens. onCreate loads
 * the URL from the intent, then waits 900 ms before sending the page its back-button label and
 * request-URL settings as global events. Public methods that take a JSCallback or a params map,
 * such as getBXUrl and goAuditView, answer page requests. Results from launched screens, a
 * list-refresh broadcast and each layout pass become further global events on mInstance, which is
 * inherited from AbsWeexActivity.
 */
package com.cyvonia.cam.android.expensemanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.expensemanage.utils.ExpenseUtils;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 报销列表页
 *
 */
public class BXListActivty extends AbsWeexActivity 
                          implements ViewTreeObserver.OnGlobalLayoutListener{

	private CAMApp app;
	private LayoutProportion lp;
	
	private static final int PHONES_NUMBER_INDEX = 0;  
	
	private final int FORRESULT_ADDRESSBOOK = 100;
	
	public static final int INTENT_REPEAT = 0;
	public static final int GOTO_DETAIL = 1;
	public static final int GOTO_ADD = 2;
	public static final int REFRESH_LIST = 101;
	
	/**
	 * Label for the page's left navigation button, taken from the "back" extra; initTitle sends it
	 * only when it is non-empty.
	 */
	private String backStr;

	private RefreshListBroad refreshBroad ;

	private JSCallback callback;

	private WxReloadListener listener;

	private int page;


	/**
	 * Overlay that holds a progress bar; initView fills it and showBafferLay shows or hides it.
	 */
	private RelativeLayout baffLay;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		
		CheckHitUtil.initSystemBar(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense);
		
		mContainer = (ViewGroup) findViewById(R.id.container);     
		// This listener is registered before the CPU check, so layout callbacks arrive even when
		// the early return skips loading; for that reason onGlobalLayout also checks mInstance.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		Intent intent = getIntent();
		page = intent.getIntExtra("page", 0);

		app = CAMApp.getInstance();
		lp = app.getProportion();
		
		String url = getIntent().getStringExtra("url");
		backStr = getIntent().getStringExtra("back");
		
		// Without native Weex support on this CPU the activity stops here, with no overlay and no
		// page loaded.
		if (!WXSoInstallMgrSdk.isCPUSupport()) {
			return ;
		}
		
		initView();
		
		loadUrl(url);

		Handler handler = new Handler();
		// Posted 900 ms later so the label and URL events go out only after loadUrl has returned.
		handler.postDelayed(new Runnable() {
			public void run() {
				initTitle();
				setUrl();
			}
		}, 900);

	}

	/**
	 * Sends the page the server root, the parameter string from RequestURL and the inst value as
	 * the "getRequestUrlInfo" global event.
	 */
	public void setUrl(){
		HashMap<String, Object> params = new HashMap<String, Object>();

		app.getRequestUrl();
		params.put("rooturl", RequestURL.homeUrl);
		RequestURL requestURL = app.getRequestUrl();
		String param = requestURL.getParameter();
		params.put("constructurl", param); 
		params.put("inst",NewMissionUtil.getinst()); 
		
		mInstance.fireGlobalEventCallback("getRequestUrlInfo", params);
	}

	private void initView() {
		baffLay = (RelativeLayout) findViewById(R.id.bafferLay);

		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);

		baffLay.addView(view);

		ViewGroup.LayoutParams lp1 = baffLay.getLayoutParams();
		// The overlay height is the screen height minus the title height minus 50 more; for
		// example 1920 - 120 - 50 = 1750.
		lp1.height = lp.screenH - lp.titleH - 50;
	}

	private void initTitle() {
		if (!StringUtil.isEmpty(backStr)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("leftBtnText", backStr);
			mInstance.fireGlobalEventCallback("replaceNavLeftBtnText", params);
		}
	}

	public void showBafferLay(boolean show) {
		if (show) {
			baffLay.setVisibility(View.VISIBLE);
		} else {
			baffLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Resolves the list, repeal, submit and delete endpoints through RequestURL and returns them,
	 * with inst, in one map through the page callback, which must be non-null.
	 */
	public void getBXUrl(JSCallback callback){
		String listUrl = app.getRequestUrl().req(RequestURL.Path.BXList);
		String repealUrl = app.getRequestUrl().req(RequestURL.Path.BXRepeal);
		String submitUrl = app.getRequestUrl().req(RequestURL.Path.BXSubmit);
		String delUrl    = app.getRequestUrl().req(RequestURL.Path.BXdel);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("listurl", listUrl);
		params.put("repealurl", repealUrl);
		params.put("submiturl", submitUrl);
		params.put("delurl", delUrl);

		params.put("inst", ExpenseUtils.getinst());
		callback.invoke(params);
	}

	/**
	 * Expects a fastjson JSONObject under "actionObj" and a String under "id". Without "actionObj"
	 * it returns and opens nothing. It starts AuditActionActivity with fixed function and type
	 * codes, and without a request code, so no result comes back here.
	 */
	public void goAuditView(Map params, JSCallback callback){
		JSONObject obj;
		String id = "";
		if (params.get("actionObj") != null) {
			obj = (JSONObject) params.get("actionObj");
			id 	 = (String) params.get("id");
		}else {
			return;
		}
		ActionBean bean = ExpenseUtils.getAction(obj);

		Intent intent = new Intent(BXListActivty.this, AuditActionActivity.class);
		intent.putExtra("action", bean);
		intent.putExtra("auditid", id);
		intent.putExtra("function", 87);
		intent.putExtra("type", 12);
		startActivity(intent);
		BXListActivty.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is created and registered once and kept across pauses; the null check stops
		// a second registration on each resume.
		if (refreshBroad == null) {
			refreshBroad = new RefreshListBroad();
			IntentFilter filter = new IntentFilter("upload_todo_list_filter");
			registerReceiver(refreshBroad, filter);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		removeOnGlobal();
		// The receiver exists only if onResume ran, so unregister only in that case.
		if (refreshBroad != null) {
			unregisterReceiver(refreshBroad);
		}
	}

	/** 移除OnGlobalLayoutListener */
	@SuppressLint("NewApi")
	private void removeOnGlobal() {
		mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	public void goback() {
		finish();

		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwarded to the page first, for every result code, so page modules see cancelled
		// results too.
		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case GOTO_DETAIL:

			// A missing "filter" extra reads as -1 and takes the update branch. Only 0 means the
			// claim was deleted, and in that case its "BXid" is sent as "removeBX".
			int intentType = data.getIntExtra("filter", -1);
			if (intentType != 0) { // 更新报销单的状态

				Map<String, Object> map = (Map) data.getSerializableExtra("map");
				if (map != null) {
					mInstance.fireGlobalEventCallback("refrsh", map);
				}

			}else { // 删除报销单

				String  BXid =      data.getStringExtra("BXid");
				HashMap<String, Object> datas = new HashMap<String, Object>();
				datas.put("BXid", BXid);
				mInstance.fireGlobalEventCallback("removeBX", datas);

			}
			break;
		
		case GOTO_ADD:
			// The map is forwarded even when it is null.
			Map<String, Object> map = (Map) data.getSerializableExtra("map");
			mInstance.fireGlobalEventCallback("refrsh", map);
			break;

		case REFRESH_LIST:
			// The refresh event is delayed 1000 ms and carries an empty map.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					HashMap<String, Object> datas = new HashMap<String, Object>();
					mInstance.fireGlobalEventCallback("refreshingListener", datas);
				}
			},1000);
			break;
		case 1001:
			// Request code 1001 expects a Project under "project"; its id and name go to the page
			// as the "project" event.
			Project project = (Project)data.getSerializableExtra("project");
			
			Map<String, Object> projectMap = new HashMap<String, Object>();
			projectMap.put("id", project.getId());
			projectMap.put("name", project.getName());
			
			mInstance.fireGlobalEventCallback("project", projectMap);
			
			break;

		case 1002:
			// Request code 1002 reads the customer id and name extras; either may be null and is
			// passed on as it is.
			String customerId = data.getStringExtra("extra_customer_id");
			String customerName = data.getStringExtra("extra_customer_name");

			Map<String, Object> customerMap = new HashMap<String, Object>();
			customerMap.put("id", customerId);
			customerMap.put("name", customerName);
			mInstance.fireGlobalEventCallback("customer", customerMap);

			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGlobalLayout() {

		// Runs on every layout pass while registered and sends the page a height for its view.
		// With a real screen height of 2340 px and layoutW 1080, the ratio exceeds 1.86, so a
		// container height of 1000 gives 1000/1080*1334/1.78 ≈ 694. On a 1920 px screen the ratio
		// stays at or below 1.86, giving 1000*1334/1920 ≈ 695.
		if (mContainer != null && mInstance != null) {
			double height = mContainer.getHeight();
			// A zero height means the container is not laid out yet, so nothing is sent.
			if(height!=0){
				double wxViewHeight;
				double a=getDpi()/lp.layoutW;
				double b=height/lp.layoutW*1334/1.78;

				if(a<=1.86){ 
					wxViewHeight = height*1334/getDpi();
				}else{
					wxViewHeight = b;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("wxViewHeight", wxViewHeight);
				mInstance.fireGlobalEventCallback("screenFit", params);
			}
		}
	}

	class RefreshListBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each "upload_todo_list_filter" broadcast fires "refrsh" with no data.
			mInstance.fireGlobalEventCallback("refrsh", null);
		}

	}

	/**
	 * Reads the full display height in pixels, system bars included, by calling getRealMetrics
	 * through reflection; any failure leaves the result at 0.
	 */
	private int getDpi(){
		int dpi = 0;
		Display display = getWindowManager().getDefaultDisplay();          
		DisplayMetrics dm = new DisplayMetrics();            
		@SuppressWarnings("rawtypes")   
		Class c;    
		try {   
			c = Class.forName("android.view.Display");    
			@SuppressWarnings("unchecked")   
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);  
			method.invoke(display, dm);    
			dpi=dm.heightPixels;   
		} catch(Exception e) {   
			e.printStackTrace();
		} 
		return dpi;
	}
}
