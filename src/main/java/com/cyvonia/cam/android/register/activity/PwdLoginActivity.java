/*
 * Logs in with a password to the tenant named in CAMApp. The click handler checks for empty input,
 * builds a JSON body with a timestamp, an optional push user id, the password and the device
 * unique id, and posts it to the Mobile endpoint through DoQueryUser; loginHandler hides the
 * overlay on HIDE_BAFFLE. The forgot-password link asks GetAdminPhoneTask for the administrator's
 * phone, and forgetPwdHandler turns the reply into a dialog that can place a call. onDestroy
 * clears CAMApp.isScreenPwdAlive, which this class never sets.
 */
package com.cyvonia.cam.android.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.DoQueryUser;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.register.task.GetAdminPhoneTask;
import com.cyvonia.cam.android.utils.device.DeviceIdUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PwdLoginActivity extends Activity{

	/**
	 * From the "notification" extra, defaulting to 0, and passed to DoQueryUser.
	 */
	private int noticeType = 0;
	
	private EditText inputPwd;
	
	private LayoutProportion layoutProportion;
	
	/**
	 * Overlay holding the progress plate; it is shown before each request and hidden by the
	 * handlers and by onResume.
	 */
	private RelativeLayout baffle;
	
	/**
	 * Message code on which loginHandler hides the overlay.
	 */
	public static final int HIDE_BAFFLE = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_login);
		noticeType = getIntent().getIntExtra("notification", 0);
		layoutProportion = CAMApp.getInstance().getProportion();

		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the flag that PassWordCheckActivity raises in onCreate.
		CAMApp.getInstance().isScreenPwdAlive = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts with an empty field and a hidden overlay.
		if (inputPwd != null) {
			inputPwd.setText("");
		}
		if (baffle != null) {
			baffle.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide animation, yet the event still goes to super.onKeyDown, so
		// default back handling runs as well.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The tip shows the tenant name, or nothing after the prefix when StringUtil.isEmpty rejects
	 * the name. Five widths are set to 91% of the screen width (screenW 720 gives (int)655.2 =
	 * 655).
	 */
	private void initView() {
		inputPwd = (EditText)findViewById(R.id.pwd_login_pwd_edittext);
		RelativeLayout title = (RelativeLayout)findViewById(R.id.pwd_login_title_layout);
		View inputPwd_line = (View)findViewById(R.id.pwd_login_pwd_line);
		
		TextView tip = (TextView)findViewById(R.id.pwd_login_tip);
		tip.setText("您即将登录到"+
		(StringUtil.isEmpty(CAMApp.getInstance().tenantName)? 
				"" : CAMApp.getInstance().tenantName));
		final Button loginBtn = (Button) findViewById(R.id.pwd_login_confirm_btn);
		TextView forgetPwd = (TextView)findViewById(R.id.pwd_login_forget_pwd);
		baffle = (RelativeLayout)findViewById(R.id.pwd_login_baffle_layer);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar)baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffle.addView(baffleView);
		baffle.setVisibility(View.GONE);
		
		inputPwd.setText("");
		title.getLayoutParams().height = layoutProportion.titleH;
		
		ViewGroup.LayoutParams layoutParams1 = tip.getLayoutParams();
		layoutParams1.width = (int) (layoutProportion.screenW * 0.91);
		
		 
		ViewGroup.LayoutParams layoutParams2 = forgetPwd.getLayoutParams();
		layoutParams2.width = (int) (layoutProportion.screenW * 0.91);
		
		ViewGroup.LayoutParams layoutParams = inputPwd.getLayoutParams();
		layoutParams.width = (int) (layoutProportion.screenW * 0.91);
		
		ViewGroup.LayoutParams layoutParams3 = inputPwd_line.getLayoutParams();
		layoutParams3.width = (int) (layoutProportion.screenW * 0.91);
		
		
		ViewGroup.LayoutParams layoutParams5 = loginBtn.getLayoutParams();
		layoutParams5.width = (int) (layoutProportion.screenW * 0.91);
		
		loginBtn.setOnClickListener(new PwdLoginListener());
		forgetPwd.setOnClickListener(new ForgetPwdListener());
		
		
	}
	
	/**
	 * 忘记密码
	 *
	 */
	private class ForgetPwdListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// The overlay stays up until forgetPwdHandler receives any message.
			Helper.waitingOn(baffle);
			new GetAdminPhoneTask(PwdLoginActivity.this,forgetPwdHandler, null).getPhone();
		}
		
	}
	
	/**
	 * 登录
	 *
	 */
	private class PwdLoginListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			String pwd = inputPwd.getText().toString();
			// Input that StringUtil.isEmpty rejects gets a toast and never turns on the overlay.
			if(StringUtil.isEmpty(pwd)){
				T.showShort(CAMApp.getInstance(), "密码不能为空");
				return;
			}
			Helper.hideInputMethod(PwdLoginActivity.this, inputPwd);
			Helper.waitingOn(baffle);

			// user_id is added only when a push user id exists; cltsend carries the client send
			// time in milliseconds.
			JSONObject obj = new JSONObject();
			try {
				obj.put("cltsend", System.currentTimeMillis());
				if (CAMApp.getInstance().getPushUserID() != null) {
					obj.put("user_id", CAMApp.getInstance().getPushUserID());
				}
				 
				obj.put("compatibility", true);
				obj.put("pwd", pwd);
				obj.put("uniqueId", DeviceIdUtils.getUniqueId(PwdLoginActivity.this));
			} catch (JSONException e) {
				CAMLog.v("respone pwd login mobile", e.toString());
				e.printStackTrace();
			}
			// If UTF-8 encoding fails, entity stays null and the post is built with no body.
			StringEntity entity = null;
			try {
				// 请求体含密码，不写入日志
				CAMLog.v("respone pwd login mobile", "pwd login request");
				entity = new StringEntity(obj.toString(), "utf-8");
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.Mobile));
			reqPost.setEntity(entity);
			HttpJson connect = new HttpJson(reqPost);
			// DoQueryUser runs on the ThreadUtilUnlimited executor and reports to loginHandler.
			DoQueryUser userTask = new DoQueryUser(PwdLoginActivity.this,
					loginHandler, CAMApp.getInstance().getTenant(),
					CAMApp.getInstance(), CAMApp.getInstance().getRequestUrl(), noticeType,null);
			userTask.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), connect);
			
			
			
		}
		
	}

	/**
	 * Hides the overlay for every code. Code 0 carries the phone as a String in msg.obj, code 2
	 * shows the dialog without a number, code 4 toasts a cancel notice, and other codes are
	 * ignored.
	 */
	private Handler forgetPwdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Helper.waitingOff(baffle);
			
			switch (msg.what) {
			case 0:
				showCallAdminDialog((String)msg.obj);
				 
				break;
			case 2:
				showCallAdminDialog("");
				break;
			case 4:
				//取消
				T.showShort(CAMApp.getInstance(), "取消");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 拨打电话(忘记密码)
	 *
	 */
	private void showCallAdminDialog(final String phone){
		// Both buttons are 7% of layoutH high (1920 gives (int)134.4 = 134). The phone is placed
		// inside the message, so an empty phone leaves no number there.
		final BlueDialog mDialog = new BlueDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setPositiveButtonHeigth( (int)(0.07 * layoutProportion.layoutH));
		mDialog.setNegativeButtonHeigth((int)(0.07 * layoutProportion.layoutH));
		mDialog.setTitle("提示");
		mDialog.setMessage("请联系系统管理员"+phone+"重置密码");
		mDialog.setCancelable(false);
		mDialog.setPositiveButtonBgRose();
		// With no phone there is only a dismiss button. With a phone, one button dismisses and the
		// other dismisses and then calls through CellPhoneApplication.takeCall.
		if (StringUtil.isEmpty(phone)) {
			mDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}else{
			mDialog.setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setNegativeButton("拨电话", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					CellPhoneApplication.takeCall(PwdLoginActivity.this, phone);
					
				}
			});
		}
		mDialog.showDialog();
	}
	
	/**
	 * Reacts only to HIDE_BAFFLE; all other DoQueryUser messages leave the overlay as it is.
	 */
	private Handler loginHandler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDE_BAFFLE) {
				Helper.waitingOff(baffle);
			} 
		};
	};
	

}
