/*
 * Hosts a bank-account Weex page whose mode comes from the "page" extra, one of the PAGE_OF_
 * constants. onCreate loads the URL and, after 900 ms, sends the page its back label, request-URL
 * settings and the current mode's starting data as global events. Public methods such as
 * queryBanks and showBafferLay answer page requests. Results from launched screens and
 * "alter_account_filter" broadcasts become further global events on mInstance, which is inherited
 * from AbsWeexActivity.
 */
package com.cyvonia.cam.android.expensemanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.expensemanage.bean.BankBean;
import com.cyvonia.cam.android.expensemanage.utils.ExpenseUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankAccountActivty extends AbsWeexActivity implements ViewTreeObserver.OnGlobalLayoutListener{
	
	private CAMApp app;
	private LayoutProportion lp;
	
	/**
	 * Request codes that onActivityResult handles, alongside the literal payee code 1004.
	 */
	public static final int ADD_ACCOUNT_REQ = 0;
	public static final int GOTO_BANKLIST_REQ = 1;
	
	private AlterAccountReceiver receiver;
	
	/**
	 * Values of the "page" extra that setDate switches on. A missing extra means PAGE_OF_LIST, and
	 * PAGE_OF_BANK receives no starting data.
	 */
	public static final int PAGE_OF_LIST = 0;
	public static final int PAGE_OF_Add = 1;
	public static final int PAGE_OF_BANK = 2;
	public static final int PAGE_OF_DETAIL = 3;
	
	private String backStr;
	
	private int page ;
	
	private RelativeLayout baffLay;
	private WxReloadListener listener;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense);
		
		mContainer = (ViewGroup) findViewById(R.id.container);     
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		app = CAMApp.getInstance();
		lp = app.getProportion();
		
		Intent intent = getIntent();
		page = intent.getIntExtra("page", 0);
		
		String url = intent.getStringExtra("url");
		backStr = intent.getStringExtra("back");
		
		if (!WXSoInstallMgrSdk.isCPUSupport()) {
			return ;
		}
		
		// Posted before initView and loadUrl run, but the 900 ms delay still places these three
		// calls after loadUrl has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initTitle();
				setUrl();
				setDate();
			}
		}, 900);
		
		initView();
		
		loadUrl(url);
		setReloadListener(listener);
	}
	
	public void queryBanks(JSCallback callback){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads the saved accounts from the current tenant's database. When there are none the
		// callback is never invoked, so the page gets no reply.
		ArrayList<BankBean> bankAccounts = app.getBankDbHelper(app.getTenant()).getBanks();
		if (bankAccounts.size() > 0) {
			params.put("datArray", ExpenseUtils.getBankMap(bankAccounts));
			callback.invoke(params);
		}
	}
	
	/**
	 * Sends starting data for the current mode. Detail mode forwards the "account" entry of the
	 * "map" extra as "accountDetail". Add mode proposes the signed-in staff member as card holder.
	 * List mode passes the map of already selected accounts unchanged. A missing map sends
	 * nothing.
	 */
	private void setDate(){
		
		HashMap<String, Object> params;
		
		switch (page) {
			case PAGE_OF_DETAIL:
				Intent intent = getIntent();
				Map<String, Object> datas = (Map)intent.getSerializableExtra("map");
				if (datas!=null) {
					params = new HashMap<String, Object>();
					params.put("accountDetail", datas.get("account"));
					mInstance.fireGlobalEventCallback("getBankDetail", params);
				}
				break;
				
			case PAGE_OF_Add:
				params = new HashMap<String, Object>();
				// Uses the same keys and event as the payee result in onActivityResult, so the
				// page handles both the same way.
				params.put("staffid", app.getSelfId());
				params.put("staffname", CAMApp.uname);
				mInstance.fireGlobalEventCallback("bankAccountCardHost", params);
				
				break;
				
			case PAGE_OF_LIST:
				Intent intent2 = getIntent();
				Map<String, Object> datas2 = (Map)intent2.getSerializableExtra("map");
				if (datas2!=null) {
					mInstance.fireGlobalEventCallback("hasSelectAccountArray", datas2);
				}
				break;
	
			default:
				break;
		}
		
	}
	
	private void initView() {
		baffLay = (RelativeLayout) findViewById(R.id.bafferLay);

		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);

		baffLay.addView(view);

		ViewGroup.LayoutParams lp1 = baffLay.getLayoutParams();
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
	
	
	@Override
	public void onGlobalLayout() {
		if (mContainer != null) {
			double height = mContainer.getHeight();
			// A zero height means the container is not laid out yet, so nothing is sent.
			if(height!=0){
				double wxViewHeight;
				// Same screen fit as the list page. If the ratio of real screen height to layoutW
				// is above 1.86, it uses height/layoutW*1334/1.78; otherwise height*1334/real
				// height. For example, a 1000 px container on a 1920 px screen with layoutW 1080
				// gives about 695.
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

	/**
	 * Returns the full display height in pixels, system bars included, via getRealMetrics called
	 * through reflection; any failure leaves 0.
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
	
	/**
	 * Sends the same "getRequestUrlInfo" event as the list page, but with inst taken from
	 * ExpenseUtils.
	 */
	public void setUrl(){
		HashMap<String, Object> params = new HashMap<String, Object>();

		app.getRequestUrl();
		params.put("rooturl", RequestURL.homeUrl);
		RequestURL requestURL = app.getRequestUrl();
		String param = requestURL.getParameter();
		params.put("constructurl", param); 
		params.put("inst",ExpenseUtils.getinst()); 
		
		mInstance.fireGlobalEventCallback("getRequestUrlInfo", params);
	}
	
	@Override
	public void onResume() {
		// Created and registered once. From API 33 onward it is flagged not exported, so
		// broadcasts from other apps are not delivered to it.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("alter_account_filter");
			receiver = new AlterAccountReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy; the null check covers an activity destroyed before
		// onResume ran.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		removeOnGlobal();
		
		super.onDestroy();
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
		
		// Forwarded to the page first, for every result code, including cancellations.
		if (mInstance != null) {
			mInstance.onActivityResult(requestCode, resultCode, data);
		}
		
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		Map<String, Object> map;
		
		switch (requestCode) {
			// A successful add triggers a full "refreshList"; the returned intent data is ignored.
			case ADD_ACCOUNT_REQ:
				mInstance.fireGlobalEventCallback("refreshList", null);
				break;
	
			case GOTO_BANKLIST_REQ:
				// The selected bank arrives as a serializable map and is forwarded unchanged when
				// present.
				map = (Map)data.getSerializableExtra("map");
				if (map != null) {
					mInstance.fireGlobalEventCallback("theBankOfSelect", map);
				}
				
				break;
				
			case 1004://收款人请求码
				// Only a non-null Staff updates the card holder shown on the page.
				Staff staff = (Staff)data.getSerializableExtra("staff");
	        	if (staff != null) {
	        		map = new HashMap<String, Object>();
		        	map.put("staffid", staff.getId());
		        	map.put("staffname", staff.getName());
					mInstance.fireGlobalEventCallback("bankAccountCardHost", map);	        		
				}
				break;
				
			default:
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return super.dispatchKeyEvent(event);
	}
	
	class AlterAccountReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Copies the changed claim's fields from the broadcast into the "updateBXApplyDetail"
			// event. A missing "type" becomes 0 and missing strings stay null.
			HashMap<String, Object> datas = new HashMap<String, Object>();
			datas.put("id", intent.getStringExtra("id"));
			datas.put("createtime", intent.getStringExtra("createtime"));
			datas.put("type",intent.getIntExtra("type", 0));
			datas.put("typename", intent.getStringExtra("typename"));
			datas.put("title", intent.getStringExtra("title"));
			datas.put("sub", intent.getStringExtra("sub"));
			datas.put("sum", intent.getStringExtra("sum"));

			mInstance.fireGlobalEventCallback("updateBXApplyDetail", datas);
			
		}
		
	}
}
