/*
 * Shows a lock-screen password page in one of three modes picked from intent extras: entering the
 * current password, setting a new one, or modifying it. A button click is routed through
 * PwdLoginListener. Depending on isLogin and isInitPwd, it either posts the password to the Mobile
 * endpoint through DoQueryUser, whose replies reach loginHandler, or hands a type code and the
 * password to OperationPwdTask, whose replies reach OperationPassWordHandler. The baffle overlay
 * with a progress bar is shown before each request and hidden by those handlers.
 * CAMApp.isScreenPwdAlive is true from onCreate until onDestroy.
 */
package com.cyvonia.cam.android.register.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.cyvonia.cam.android.communication.util.AppManager;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.DoQueryUser;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.register.task.OperationPwdTask;
import com.cyvonia.cam.android.utils.device.DeviceIdUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏密码验证、设置与修改页面
 *
 */
public class PassWordCheckActivity extends Activity{

	/**密码操作类型  **/
	public static final int PWD_CHECK = 0;
	/**
	 * Type codes passed to OperationPwdTask.operationPassWord; the set-password path also sends
	 * PWD_MODIFY.
	 */
	public static final int PWD_MODIFY = 1;
	/**
	 * Text read at the last button click; OperationPassWordHandler reuses it for checkMobile after
	 * code 0 when isLogin is true.
	 */
	private String pwd;
	
	private TextView title_tv;
	private Button loginBtn;
	private TextView forgetPwd;
	 
	/**
	 * Container for the inflated progress plate; Helper.waitingOn and waitingOff toggle it around
	 * each request, and onResume hides it.
	 */
	private RelativeLayout baffle;
	private EditText inputPwd;
	/**
	 * Confirmation field, visible only in set and modify modes and compared by checkPassWord.
	 */
	private EditText checkPwd;
	private View checkPwd_line;
	/**
	 * From the "islogin" extra; it decides what the back key does and whether code 0 from the task
	 * leads on to checkMobile.
	 */
	private boolean isLogin = false;
	private boolean isModify = false;
	
	/**
	 * The "isinit" extra defaults to true, so a missing extra opens the enter-password mode; when
	 * it is false, isModify picks modify over set.
	 */
	private boolean isInitPwd = false;
	
	private LayoutProportion layoutProportion;
	public static final int HIDE_BAFFLE = 1000;
	/**
	 * Set by onPause so that onResume can rebuild the screen; nothing sets it back to false, so
	 * every resume after the first pause repeats that rebuild.
	 */
	private boolean isOnpause = false;
	/**
	 * From the "notification" extra, defaulting to 0, and passed unchanged to DoQueryUser.
	 */
	private int noticeType = 0;
	/**
	 * Extra key sent to CAMActivity when back is pressed outside the login flow.
	 */
	public static final String EXIT_APP = "exit_app";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Raised before super.onCreate and cleared in onDestroy, so the flag covers this
		// activity's whole life.
		CAMApp.getInstance().isScreenPwdAlive = true;
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkpwd_login);
		
		noticeType = getIntent().getIntExtra("notification", 0);
		isLogin = getIntent().getBooleanExtra("islogin", false);
		isModify = getIntent().getBooleanExtra("ismodify", false);
		isInitPwd = getIntent().getBooleanExtra("isinit", true);
		layoutProportion = CAMApp.getInstance().getProportion();
        AppManager.getAppManager().addActivity(this);
		initView();
		 
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		isOnpause = true;
	}
	@Override
	protected void onDestroy() {
		CAMApp.getInstance().isScreenPwdAlive = false;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The null checks cover the field lookups; each return to the screen starts with an empty
		// field and no spinner.
		if (inputPwd != null) {
			inputPwd.setText("");
		}
		if (baffle != null) {
			baffle.setVisibility(View.GONE);
		}
		// After any pause the screen is forced back to enter-password mode: isInitPwd becomes
		// true, the forgot link is shown, and initView reapplies the mode texts.
		if (isOnpause) {
			isInitPwd = true;
			forgetPwd.setVisibility(View.VISIBLE);
			initView();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled here and consumed; repeats and
		// other keys fall through to the default.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0){
			if (isLogin) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else {
				// Outside the login flow, back opens CAMActivity with CLEAR_TOP and EXIT_APP set
				// and does not finish this activity itself.
				Intent intent = new Intent(this,CAMActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(EXIT_APP, true);
				startActivity(intent);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Looks up the views, inflates the progress plate into baffle, and sets six widths to 91% of
	 * the screen width (screenW 1080 gives (int)982.8 = 982). It then chooses texts and field
	 * visibility from isInitPwd and isModify.
	 */
	private void initView() {
		inputPwd = (EditText)findViewById(R.id.pwd_login_pwd_edittext);
		inputPwd.requestFocus();
		RelativeLayout title = (RelativeLayout)findViewById(R.id.pwd_login_title_layout);
		View inputPwd_line = (View)findViewById(R.id.pwd_login_pwd_line);
		
		title_tv = (TextView)findViewById(R.id.pwd_login_title_textview);
		loginBtn = (Button) findViewById(R.id.pwd_login_confirm_btn);
		forgetPwd = (TextView)findViewById(R.id.pwd_login_forget_pwd);
		baffle = (RelativeLayout)findViewById(R.id.pwd_login_baffle_layer);
		checkPwd = (EditText)findViewById(R.id.pwd_login_checkpwd_edittext);
		checkPwd_line = (View)findViewById(R.id.pwd_login_checkpwd_line);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar)baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffle.addView(baffleView);
		baffle.setVisibility(View.GONE);
		
		inputPwd.setText("");
		title.getLayoutParams().height = layoutProportion.titleH;
		
		ViewGroup.LayoutParams layoutParams1 = checkPwd.getLayoutParams();
		layoutParams1.width = (int) (layoutProportion.screenW * 0.91);
		
		ViewGroup.LayoutParams layoutParams4 = checkPwd_line.getLayoutParams();
		layoutParams4.width = (int) (layoutProportion.screenW * 0.91);
		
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
		
	
		// Enter mode hides the confirmation field; modify and set differ only in texts, and both
		// hide the forgot link.
		if (isInitPwd) {
			title_tv.setText("请输入锁屏密码");
			loginBtn.setText("登录");
			checkPwd.setVisibility(View.GONE);
			checkPwd_line.setVisibility(View.GONE);
			
		}else{
			if (isModify) {
				title_tv.setText("请修改锁屏密码");
				loginBtn.setText("修改密码");
				checkPwd.setVisibility(View.VISIBLE);
				checkPwd_line.setVisibility(View.VISIBLE);
				forgetPwd.setVisibility(View.GONE);
				
			}else {
				title_tv.setText("请设置锁屏密码");
				loginBtn.setText("设置密码");
				checkPwd.setVisibility(View.VISIBLE);
				checkPwd_line.setVisibility(View.VISIBLE);
				forgetPwd.setVisibility(View.GONE);
				
			}
		}
	}
	
	
	/**
	 * Receives DoQueryUser messages; HIDE_BAFFLE and 303 both only hide the overlay, and other
	 * codes are ignored.
	 */
	private Handler loginHandler = new Handler(){
		 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDE_BAFFLE) {
				Helper.waitingOff(baffle);
			} else if (msg.what == 303) {
				Helper.waitingOff(baffle);
			}
		};
	};
	
	/**
	 * 检测两次输入的锁屏密码是否一致
	 */
	private boolean checkPassWord(){
		// Only the first field is trimmed, so "abc " typed twice compares "abc" with "abc " and is
		// rejected.
		if (!inputPwd.getText().toString().trim().equals(checkPwd.getText().toString())) {
			T.showShort(this, "两次输入的密码不一致");
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the overlay, then starts OperationPwdTask with a fresh OperationPassWordHandler that
	 * will hide it again.
	 */
	private void operationPwd(int type, String pwd){
		Helper.waitingOn(baffle);
		OperationPwdTask task = new OperationPwdTask(this,new OperationPassWordHandler(), null);
		task.operationPassWord(type, pwd);
	}
	
	/**
	 * 进入修改密码界面，一般是点了忘记密码
	 */
	private void gotoModifyPWD() {
		// The overlay turned on here stays up until onResume hides it when the user comes back;
		// this activity is not finished.
		Helper.hideInputMethod(PassWordCheckActivity.this, inputPwd);
		Helper.hideInputMethod(PassWordCheckActivity.this, checkPwd);
		Helper.waitingOn(baffle);
		Intent intent = new Intent(PassWordCheckActivity.this,UserPwdLoginActivity.class);
		intent.putExtra("islogin", isLogin);
		intent.putExtra("isinit", isInitPwd);
		intent.putExtra("ismodify", true);
		intent.putExtra("extra_is_from_forgetpwd", true);
		startActivity(intent);
	}
	
	
	/**
	 * 忘记密码
	 *
	 */
	private class ForgetPwdListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			gotoModifyPWD();
		}
		
	}
	
	/**
	 * 用户点击登录 设置密码  修改密码 
	 *
	 */
	private class PwdLoginListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Routing: isLogin with isInitPwd goes to checkMobile; isLogin without it confirms,
			// then modifies; isInitPwd alone sends PWD_CHECK; otherwise it confirms, then
			// modifies.
			pwd = inputPwd.getText().toString();
			if (isLogin) {
				if(isInitPwd){
					//登录验证密码
					checkMobile(pwd);
				}else{
					//修改密码
					if(checkPassWord()){
						operationPwd(PWD_MODIFY,pwd);
					} 
				}
			}else if(isInitPwd){
				operationPwd(PWD_CHECK,pwd);
			}else {
				//修改密码
				if(checkPassWord()){
					operationPwd(PWD_MODIFY, pwd);
				} 
			}
			
		}
	}
	
	/**
	 *  向服务器请求密码验证结果
	 * @param pwd 输入的密码
	 */
	private void checkMobile(String pwd){
		// Input that StringUtil.isEmpty rejects gets a toast and sends no request.
		if(StringUtil.isEmpty(pwd)){
			T.showShort(CAMApp.getInstance(),"密码不能为空");
			return;
		}
		Helper.hideInputMethod(PassWordCheckActivity.this, inputPwd);
		Helper.hideInputMethod(PassWordCheckActivity.this, checkPwd);
		Helper.waitingOn(baffle);

		// A JSONException is only logged, and the body is sent with whatever fields were put
		// before it.
		JSONObject obj = new JSONObject();
		try {
			
			 
			obj.put("compatibility", true);
			obj.put("pwd", pwd);
			obj.put("uniqueId", DeviceIdUtils.getUniqueId(PassWordCheckActivity.this));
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
		
		// Posts to the Mobile path of the app's request URL; DoQueryUser runs on the
		// ThreadUtilUnlimited executor and reports to loginHandler.
		HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.Mobile));
		reqPost.setEntity(entity);
		HttpJson connect = new HttpJson(reqPost);
		DoQueryUser userTask = new DoQueryUser(PassWordCheckActivity.this,
				loginHandler, CAMApp.getInstance().getTenant(),
				CAMApp.getInstance(), CAMApp.getInstance().getRequestUrl(), noticeType,null);
		userTask.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), connect);
	}
	

	
	/**
	 * 处理密码操作的结果
	 *
	 */
	private class OperationPassWordHandler extends Handler{
		/**
		 * The overlay is hidden first for every message code, including ignored ones.
		 */
		@Override
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffle);
			super.handleMessage(msg);
			switch (msg.what) {
			// With code 0, the login flow goes on to verify the stored pwd with the server.
			// Otherwise it clears both screen flags, finishes, and records the unlock time.
			case 0:
				if (isLogin) {
					checkMobile(pwd);
				}else{
					CAMApp.getInstance().isScreenPwdAlive = false;
					CAMApp.getInstance().isScreenOff = false;
					finish();
					CAMApp.getInstance().lastLockScreenTime = System.currentTimeMillis();
				}
				break;
				
			// With code 1, a non-cancelable dialog's button opens UserPwdLoginActivity (login
			// flow) or CAMActivity with CLEAR_TOP, and finishes this activity in both cases.
			case 1:
				CustomDialog dialog = new CustomDialog(PassWordCheckActivity.this); 
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle("提示");
				dialog.setMessage("绑定信息失效，请重新登录");
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (isLogin) {
							CAMApp.getInstance().isScreenOff = false;
							Intent onceMobileIntent = new Intent(PassWordCheckActivity.this,UserPwdLoginActivity.class);
							onceMobileIntent.putExtra("islogin", true);
							onceMobileIntent.putExtra("ismodify", false);
								
							startActivity(onceMobileIntent);
							finish();
							
						}else {
							CAMApp.getInstance().isScreenOff = false;
							Intent intent = new Intent(PassWordCheckActivity.this,CAMActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						
					}
				});
				dialog.showDialog();
				break;
			case 2:
				// Code 2 expects msg.obj to be a String and shows it as a toast.
				T.showShort(PassWordCheckActivity.this, (String)msg.obj);
				break;

			default:
				break;
			}
		}
	}
	
}
