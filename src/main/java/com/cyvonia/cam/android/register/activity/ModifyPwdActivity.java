/*
 * Changes the user's password. The screen reads the original, new and confirmation passwords and
 * checks them locally. If they pass, it shows a waiting overlay and gives them to ModifyPwdTask.
 * The outcome comes back on modifyPwdHandler as a message code: the handler hides the overlay and
 * either shows a toast or, on success, opens PwdLoginActivity. onCreate reads the "notification"
 * extra and the layout proportions, and initView sets widths from screen width and attaches the
 * submit listener.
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

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.register.task.ModifyPwdTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends Activity {
	
	private EditText inputOriginPwd , inputNewPwd , confirmNewPwd;
	private Button submitBtn ; 
	private LayoutProportion layoutProportion;
	private RelativeLayout baffle ;
	/**
	 * Taken from the "notification" extra (default 0) and passed on to PwdLoginActivity after a
	 * successful change.
	 */
	private int noticeType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		noticeType = getIntent().getIntExtra("notification", 0);
		layoutProportion = CAMApp.getInstance().getProportion() ;
		
		initView();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down counts, since repeat count must be 0; the slide-right exit
		// runs before super handles the key.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() ==0){
			finish() ;
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		inputOriginPwd = (EditText) findViewById(R.id.modify_pwd_origin_pwd_edittext);
		inputNewPwd = (EditText) findViewById(R.id.modify_pwd_new_pwd_edittext);
		confirmNewPwd = (EditText) findViewById(R.id.modify_pwd_coinfirm_new_pwd_edittext);
		baffle = (RelativeLayout) findViewById(R.id.modify_pwd_baffle_layer);
		// The progress view is inflated from baffle_plate into the baffle layer, which
		// Helper.waitingOn and waitingOff then show and hide.
		View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffleView.findViewById(R.id.progressBar1));
		baffle.addView(baffleView);
		RelativeLayout title = (RelativeLayout) findViewById(R.id.modify_pwd_title_layout);
		View inputOriginPwdLine = findViewById(R.id.modify_pwd_origin_pwd_line) ;
		View inputNewPwdLine = findViewById(R.id.modify_pwd_new_pwd_line) ;
		View confirmNewPwdLine = findViewById(R.id.modify_pwd_confirm_new_pwd_line) ;
		submitBtn = (Button) findViewById(R.id.modify_pwd_confirm_btn);
		
		title.getLayoutParams().height = layoutProportion.titleH ;
		
		ViewGroup.LayoutParams params1 = inputOriginPwd.getLayoutParams();
		// Fields, underlines and button all span 91% of screen width; for example, screenW 1080
		// gives (int) 982.8 = 982.
		params1.width = (int) (0.91 * layoutProportion.screenW);
		
		ViewGroup.LayoutParams params2 = inputNewPwd.getLayoutParams();
		params2.width = (int) (0.91 * layoutProportion.screenW);
		
		ViewGroup.LayoutParams params3 = confirmNewPwd.getLayoutParams();
		params3.width = (int) (0.91 * layoutProportion.screenW);
		
		ViewGroup.LayoutParams params4 = inputOriginPwdLine.getLayoutParams();
		params4.width = (int) (0.91 * layoutProportion.screenW);
		
		ViewGroup.LayoutParams params5 = inputNewPwdLine.getLayoutParams();
		params5.width = (int) (0.91*layoutProportion.screenW) ;
		
		ViewGroup.LayoutParams params6 = confirmNewPwdLine.getLayoutParams();
		params6.width = (int) (0.91 * layoutProportion.screenW);
		
		ViewGroup.LayoutParams params7 = submitBtn.getLayoutParams();
		params7.width = (int) (0.91 * layoutProportion.screenW);
		
		submitBtn.setOnClickListener(new ModifyPwdListener());
	}
	
	private class ModifyPwdListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String originPwd = inputOriginPwd.getText().toString();
			String newPwd = inputNewPwd.getText().toString();
			String newPwdConfirm = confirmNewPwd.getText().toString();
			
			// Checks run in order (original, new, confirmation, then match), and the first failure
			// shows a toast and stops. Reaching the last branch means both new entries are
			// non-empty, so only the equality test decides.
			if(StringUtil.isEmpty(originPwd)){
				T.showShort(CAMApp.getInstance(), "初始密码不能为空");
				return;
			}else if(StringUtil.isEmpty(newPwd)){
				T.showShort(CAMApp.getInstance(), "新密码不能为空");
				return;
			}else if(StringUtil.isEmpty(newPwdConfirm)){
				T.showShort(CAMApp.getInstance(), "确认新密码不能为空");
				return;
			}else if((!StringUtil.isEmpty(newPwd)) && (!StringUtil.isEmpty(newPwdConfirm))){
				if(!newPwd.equals(newPwdConfirm)){
					T.showShort(CAMApp.getInstance(), "2次输入的新密码不一致");
					return;
				}
			}
			// The keyboard is hidden for all three fields before the overlay appears.
			Helper.hideInputMethod(ModifyPwdActivity.this, inputOriginPwd);
			Helper.hideInputMethod(ModifyPwdActivity.this, inputNewPwd);
			Helper.hideInputMethod(ModifyPwdActivity.this, confirmNewPwd);
			Helper.waitingOn(baffle);
			// Only the original and new passwords are sent; the confirmation served only for the
			// local match.
			new ModifyPwdTask(ModifyPwdActivity.this, modifyPwdHandler, null).modifyPwd(originPwd, newPwd);
		}
	}
	
	/**
	 * Codes handled: 0 means success, 2 means failure with an optional String reason in obj, and 4
	 * means cancellation. The overlay is turned off for every message, including codes that have
	 * no case.
	 */
	private Handler modifyPwdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Helper.waitingOff(baffle);
			switch (msg.what) {
				case 0://更新密码成功
					
					T.showShort(CAMApp.getInstance(), "修改成功");
					// On success the notification value goes to the login screen, and this
					// activity finishes.
					Intent intent = new Intent(ModifyPwdActivity.this , PwdLoginActivity.class);
					intent.putExtra("notification", noticeType);
					startActivity(intent);
					finish();
					break;
				case 2://修改失败
					// The reason is appended only when obj is a String; otherwise the plain
					// failure text is shown.
					if(msg.obj != null && (msg.obj instanceof String)){
						T.showLong(CAMApp.getInstance(), "修改失败:\n"+(String) msg.obj);
					}else{
						T.showLong(CAMApp.getInstance(), "修改失败");
					}
					break;
				case 4:
				    T.showShort(CAMApp.getInstance(), "取消修改");
				    break;
			}
		}
	};
}
