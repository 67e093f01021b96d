package com.cyvonia.cam.android.register.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.splash.task.LoginTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.register.task.EipLoginTask;
import com.cyvonia.cam.android.register.utils.DeviceInfoHelper;

/**
 * 账号密码登录（FECO）：用户名和密码验证通过后保存服务器给的设备信息，再登录
 *
 */
public class UserPwdLoginActivity extends BaseActivity {
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView tipText;
	private CAMApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pwd_login);
		app = (CAMApp) getApplication();
		userNameEdit = (EditText) findViewById(R.id.user_pwd_login_name_edittext);
		passwordEdit = (EditText) findViewById(R.id.user_pwd_login_pwd_edittext);
		tipText = (TextView) findViewById(R.id.user_pwd_login_tip);
		Button loginBtn = (Button) findViewById(R.id.user_pwd_login_confirm_btn);
		loginBtn.setOnClickListener(new LoginListener());
	}

	private class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String name = userNameEdit.getText().toString().trim();
			String pwd = passwordEdit.getText().toString();
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(pwd)) {
				T.showShort(UserPwdLoginActivity.this, "请输入用户名和密码");
				return;
			}
			new EipLoginTask(UserPwdLoginActivity.this, new LoginHandler(), map)
					.login(CAMApp.tenant, 0, name, pwd, "", app.getDeviceCode());
		}
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 验证通过：保存设备信息，再按设备登录
				new DeviceInfoHelper(UserPwdLoginActivity.this).save((String) msg.obj);
				app.setConfigIsBindSucAfter41(true);
				new LoginTask(UserPwdLoginActivity.this, app, 0, new Handler(),
						null, map).queryHomeServer();
				break;
			case 2:
				tipText.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
