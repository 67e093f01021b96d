package com.cyvonia.cam.android.phone.splash.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cyvonia.cam.android.phone.util.CAMLog;

/**
 * 登录失败等提示框的“退出”：关闭当前界面
 *
 */
public class ExitTask implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, View.OnClickListener {
	private Context mContext;
	private int retcode = 0;

	public ExitTask(Context context) {
		this.mContext = context;
	}

	/** 导致退出的服务器返回码 */
	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	private void exit() {
		CAMLog.v("respone", "exit, retcode=" + retcode);
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		exit();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		exit();
	}

	@Override
	public void onClick(View v) {
		exit();
	}
}
