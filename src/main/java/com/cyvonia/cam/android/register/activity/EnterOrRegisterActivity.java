/*
 * Shows one screen in one of two modes, picked by the integer extra REGISTER_STATE. With 0 it
 * offers enter and register buttons under a welcome text; any other value shows finish and
 * send-SMS buttons under a completion text. onCreate reads the mode, SMS text and contact list
 * from the launching Intent and takes shared objects from CAMApp. initView then sizes views from
 * LayoutProportion, chooses the button set and calls initEvent to wire the clicks. Enter and
 * finish both set the app's register flag and call enter(), which shows a blocking layer and
 * starts a DoQueryUser task with a JSON POST request and enterHandler.
 */
package com.cyvonia.cam.android.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.DoQueryUser;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.register.bean.RegisterModel;
import com.cyvonia.cam.android.utils.MsgUtil;
import com.cyvonia.cam.android.utils.device.DeviceIdUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterOrRegisterActivity extends BaseActivity{

	private RelativeLayout topMargin ,
	belowLogoLay , belowWelcomeLLay , chooseBtnLay ,
	bottomBlock ;
	private ImageView logo ;
	private TextView welcomeText ;
	private Button enterBtn , finishBtn, regiserBtn ,
	               sendSMSBtn ;
	private RelativeLayout backLayout , baffleLayer ;
	/**
	 * Display mode: 0 gives the entry layout and any other value gives the completion layout.
	 */
	private int state = 0 ;
	/**
	 * Message body handed to MsgUtil.sendMsg; onCreate overwrites it with the "sms" extra, which
	 * is null when the extra is absent.
	 */
	private String sms = "" ;
	/**
	 * Recipients for the SMS button, read from the serializable "contacts" extra; null when no
	 * list was passed.
	 */
	private ArrayList<RegisterModel> numberList ;
	private static final String welcome = "欢迎使用云帆协同" ;
	private static final String  finnishText = "初始化工作已经完成，邀请员工加入吧" ;
	/**
	 * Intent extra key that callers set to choose the display mode.
	 */
	public static final String REGISTER_STATE = "state" ;
	
	
	private CAMApp app;
	private RequestURL requestUrl;
	private String tenant = null ;
	private LayoutProportion proportion;
	/**
	 * Never reassigned here, so DoQueryUser always receives 0.
	 */
	private int noticeType = 0;
	
	/**
	 * Handed to DoQueryUser as its callback handler; it acts on no message code itself and only
	 * defers to the base Handler.
	 */
	Handler enterHandler = new  Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
		
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_register_choose);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		requestUrl = app.getRequestUrl();
		Intent unitIntent = getIntent();
		// A missing extra yields 0, so the entry layout is the default.
		state = unitIntent.getIntExtra(REGISTER_STATE, 0);
		sms = unitIntent.getStringExtra("sms");
		numberList = (ArrayList<RegisterModel>) 
				unitIntent.getSerializableExtra("contacts");
		// Logs only the first contact, and only when a list was supplied.
		if (numberList != null) {
			CAMLog.v("respone", "EnterOrRegisterActivity=" +
					numberList.get(0));
		}
		app.setEgActivity(this);
		tenant = app.getTenant();
		proportion = app.getProportion();
		// App-wide parameters are reset to their defaults every time this screen is created.
		CAMApp.getInstance().setAllParamsToDefaultValue();
		initView();
		
	}
	
	private void initView(){
		topMargin = (RelativeLayout) findViewById(R.id.register_top_margin);
		belowLogoLay = (RelativeLayout) 
				findViewById(R.id.register_below_logo);
		belowWelcomeLLay = (RelativeLayout) 
				findViewById(R.id.register_below_welcome);
		chooseBtnLay = (RelativeLayout) 
				findViewById(R.id.register_choose_btn);
		baffleLayer = (RelativeLayout)
				findViewById(R.id.choose_baffle_layer);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.choose_baffle_progress);
		Helper.setProgressFor6(progressBar);
		logo = (ImageView)findViewById(R.id.register_logo);
		
		bottomBlock = (RelativeLayout) findViewById(R.id.above_bottom_block);
		
		welcomeText = (TextView) findViewById(R.id.register_welcome);
	
		enterBtn = (Button) findViewById(R.id.register_enter_btn);
		regiserBtn = (Button) findViewById(R.id.register_register_btn);
		
		finishBtn = (Button) findViewById(R.id.register_finish);
		sendSMSBtn = (Button) findViewById(R.id.register_sendsms_btn);
		
		backLayout = (RelativeLayout) 
				findViewById(R.id.register_goback);
		RelativeLayout topLay = (RelativeLayout) 
				findViewById(R.id.register_top);
		android.view.ViewGroup.LayoutParams topLayLay = topLay.getLayoutParams();
		topLayLay.height = (int) proportion.titleH;
		ImageView backIcon = (ImageView) 
				findViewById(R.id.register_goback_icon);
		Helper.setHeightAndWidth(backIcon, 
				proportion.title_backH, proportion.title_backW);
		
		android.view.ViewGroup.LayoutParams topMarginLay = topMargin.getLayoutParams();
		// Top gap is 16.35% of layout height; for example, layoutH 1000 gives (int) 163.5 = 163
		// pixels.
		topMarginLay.height = (int) (0.1635 * proportion.layoutH);
		
		android.view.ViewGroup.LayoutParams logoLay = logo.getLayoutParams();
		logoLay.height = proportion.titleH;
		// Width is titleH scaled by 100/80 with integer division, giving a 5:4 logo; titleH 96
		// gives a width of 120.
		logoLay.width = proportion.titleH * 100 /80;
		android.view.ViewGroup.LayoutParams belowLogoLayLay = 
				belowLogoLay.getLayoutParams();
		belowLogoLayLay.height = (int) (0.108 * proportion.layoutH);
		android.view.ViewGroup.LayoutParams belowWelcomeLLayLay = 
				belowWelcomeLLay.getLayoutParams();
		belowWelcomeLLayLay.height = (int) (0.1532 * proportion.layoutH);
		android.view.ViewGroup.LayoutParams chooseBtnLayLay = 
				chooseBtnLay.getLayoutParams();
		chooseBtnLayLay.width = (int) (0.8 * proportion.layoutW );
		// The button container is three submit-button heights tall, enough for the stacked
		// buttons.
		chooseBtnLay.getLayoutParams().height = proportion.submitH * 3 ;
		bottomBlock.getLayoutParams().height = proportion.submitH ;
		android.view.ViewGroup.LayoutParams welcomeTextLay = welcomeText.getLayoutParams();
		welcomeTextLay.width = (int)( 0.8 * proportion.layoutW) ;
		android.view.ViewGroup.LayoutParams finishBtnLay = finishBtn.getLayoutParams();
		
		finishBtnLay.width = (int)( 0.8 * proportion.layoutW) ;
		finishBtn.getLayoutParams().height = proportion.submitH ;
		android.view.ViewGroup.LayoutParams smsLay = 
				sendSMSBtn.getLayoutParams();
		smsLay.width = (int)( 0.8 * proportion.layoutW) ;
		sendSMSBtn.getLayoutParams().height = proportion.submitH ;
		android.view.ViewGroup.LayoutParams regLay = regiserBtn.getLayoutParams();
		regLay.width = (int)( 0.8 * proportion.layoutW);
		regiserBtn.getLayoutParams().height = proportion.submitH ;
		android.view.ViewGroup.LayoutParams enterLay = enterBtn.getLayoutParams();
		enterLay.width = (int)( 0.8 * proportion.layoutW);
		enterBtn.getLayoutParams().height = proportion.submitH ;
		// Each branch makes two of the four buttons visible and sets its own logo and text, so
		// only the pair for the current mode can be clicked.
		if (state == 0) {
			logo.setBackgroundResource(R.drawable.cpic_zhuce_01);
			enterBtn.setVisibility(View.VISIBLE);
			regiserBtn.setVisibility(View.VISIBLE);
			finishBtn.setVisibility(View.GONE);
			sendSMSBtn.setVisibility(View.GONE);
			welcomeText.setText(welcome);
		}else {
			enterBtn.setVisibility(View.GONE);
			regiserBtn.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			sendSMSBtn.setVisibility(View.VISIBLE);
			logo.setBackgroundResource(R.drawable.finish_2x);
			welcomeText.setText(finnishText);
		}
		
		initEvent();
		
	}
	private void initEvent(){
		backLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				whenBack();	
			}
		});
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The enter and finish buttons differ only in this flag: false here and true for
				// finish, set before the same enter() call.
				app.setRegister(false);
				enter();
			}
		});
		regiserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EnterOrRegisterActivity.this, 
						RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setRegister(true);
				enter();
			}
		});
		sendSMSBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the stored SMS text to numberList; the listener's callback does nothing.
				MsgUtil.sendMsg(EnterOrRegisterActivity.this, 
						numberList, sms, new ClearSelectStatus());
			}
		});
	}
	private void enter() {
		// The blocking layer covers the screen while the query runs, and this method never hides
		// it again.
		baffleLayer.setVisibility(View.VISIBLE);
		JSONObject object = new JSONObject();
		try {
			
			// The client send time is given in epoch milliseconds.
			object.put("cltsend", System.currentTimeMillis());
			
			// user_id is added only when a push user ID is known; otherwise the key is left out of
			// the body.
			if (app.getPushUserID() != null) {
				object.put("user_id", app.getPushUserID());
			} 
			
			object.put("compatibility", true);
			object.put("uniqueId", DeviceIdUtils.getUniqueId(this));
		} catch (JSONException e) {
			CAMLog.v("respone mobile", e.toString());
			e.printStackTrace();
		}
		// entity would remain null if constructing it with UTF-8 threw, and the request would then
		// carry a null entity.
		StringEntity entity = null;
		try {
			CAMLog.v("respone mobile user", object.toString());
			entity = new StringEntity(object.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// The shared static RequestURL.url is set to homeUrl before req builds the Mobile path,
		// and it stays changed for other callers afterwards.
		RequestURL.url = RequestURL.homeUrl;
		HttpPost request = new HttpPost(
				requestUrl.req(RequestURL.Path.Mobile));
		request.setEntity(entity);
		
		HttpJson httpJson = new HttpJson(request);
		
		DoQueryUser task = new DoQueryUser(
				this,enterHandler ,tenant, app,
				requestUrl,noticeType,map);
		// httpJson is passed as the task's single argument, and the task runs on the pool from
		// ThreadUtilUnlimited.
		task.executeOnExecutor(
				ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still falls through to super.onKeyDown after whenBack has finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The back layout and the back key both use this, so they close the screen with the same
	 * slide-left animation.
	 */
	private void whenBack() {
		finish();
		overridePendingTransition(
				R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	/**
	 * No-op callback that MsgUtil.sendMsg requires.
	 */
	class ClearSelectStatus implements MsgUtil.ClearSelectStatusListener {

		@Override
		public void onClearStatus() {
			
		}
	}
}
