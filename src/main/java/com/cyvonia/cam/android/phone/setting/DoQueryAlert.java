/*
 * Runs a reminder-settings HTTP request in the background and applies the server's answer to the
 * app. doInBackground sends the request only when a connection is detected and otherwise returns
 * HttpJson.err_noConnect. If the response passes Helper.check, onPostExecute saves the next alert
 * time and type and the receive-notice flag, refreshes the settings screen's switch and calls the
 * listener's onReceive. Any other response goes to onErrorJson, may open a network-settings dialog
 * and shows a sync-failure toast. Every path that finishes clears the application's
 * receive-notice-changed flag, so that flag is state shared with the app object.
 */
package com.cyvonia.cam.android.phone.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.SettingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoQueryAlert extends BaseAsyncTask {

	public interface ChangeBtnState {
		public abstract void changeSlipBtnNoticeState();
	}

	/**
	 * onReceive gets the next alert time, the value later passed to a date formatter, and the
	 * remind type. onErrorJson gets the failed response unchanged.
	 */
	public interface DoQueryAlertListener {
		public abstract void onReceive(long nextTime, int remindType);

		public abstract void onErrorJson(JSONObject json);
	}

	/**
	 * Response keys read in onPostExecute.
	 */
	public static final String JK_NEXTTIME = "nexttime";
	public static final String JK_REMINDTYPE = "remindtype";

	private DoQueryAlertListener listener = null;
	private Context context = null;
	private CAMApp app = null;
	private SettingActivity settingActObj = null;
	/**
	 * The flag the request was built with. It becomes app state and is saved only after a
	 * successful response.
	 */
	private boolean isReceiveNotice;

	public DoQueryAlert(Context context,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList,boolean isReceiveNotice) {
		// No handler is passed to the base task.
		super(context, null, taskList);
		this.context = context;
		this.app = (CAMApp) context.getApplicationContext();
		// The cast throws when the context is not a SettingActivity. settingActObj then stays
		// null, and every switch refresh below is skipped.
		try {
			settingActObj = (SettingActivity) context;
		} catch (Exception e) {
			settingActObj = null;
		}
		this.isReceiveNotice = isReceiveNotice;
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		ConnectionDetector conDe = new ConnectionDetector(mContext);
		if (conDe.isConnected()) {
			return params[0].con();
		} else {
			// Without a connection the request is never sent, so a pending switch change is
			// dropped and the settings screen is asked to redraw its switch.
			if (app.isReceiveNoticeChanged()) {
				app.setReceiveNoticeChanged(false);
				if (settingActObj != null) {
					settingActObj.changeSlipBtnNoticeState();
				}
			}
			return HttpJson.err_noConnect;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task saves nothing and calls no listener.
		if(isCancelled()){
			return;
		}
		if (Helper.check(json)) {

			// Missing keys default to 0 and -1. A nextTime of 0 suppresses the toast below but is
			// still saved.
			long nextTime = json.optLong(JK_NEXTTIME, 0);
			int remindType = json.optInt(JK_REMINDTYPE, -1);

			CAMLog.v("respone", "doqueryalert下次提醒时间:"
					+ DateFormatUtil.BDLOCATION_TIME
							.format(Long.valueOf(nextTime)) + " " + remindType);
			// The toast appears only when the app reports that the alarm update was started from
			// the settings screen.
			if (nextTime != 0 && app.isUpdateAlarmBySetting()) {
				Toast.makeText(
						context,
						"下次打卡提醒时间为:\n"
								+ DateFormatUtil.BDLOCATION_TIME.format(Long
										.valueOf(nextTime)), Toast.LENGTH_SHORT)
						.show();
			}

			// Values are stored as strings, so a missing remind type is saved as "-1".
			PropertiesConfig config = new PropertiesConfig();
			config.saveProperty(mContext, "next_alert_time",
					String.valueOf(nextTime));
			config.saveProperty(mContext, "next_alert_type",
					String.valueOf(remindType));
			
			// The requested push flag becomes the app's state only here, after the server accepted
			// it.
			app.setReceiveNotice(isReceiveNotice);
			config.saveProperty(mContext, "receive_notice", String.valueOf(isReceiveNotice));
			if (settingActObj != null) {
				settingActObj.changeSlipBtnNoticeState();
			}

			listener.onReceive(nextTime, remindType);
			
			// Cleared after the listener runs, so onReceive can still see whether the notice
			// setting had changed.
			app.setReceiveNoticeChanged(false);

		} else {
			// The json here may be HttpJson.err_noConnect from doInBackground as well as a server
			// error.
			listener.onErrorJson(json);

			if (app.isReceiveNoticeChanged()) {
				app.setReceiveNoticeChanged(false);
				if (settingActObj != null) {
					settingActObj.changeSlipBtnNoticeState();
				}
			}
			
			// A missing retcode reads as 0, so only an explicit 1004 opens the dialog.
			int retcode = json.optInt("retcode");
			if(retcode==1004) {
				showSetNetworkDialog();
			}
			
			if (context != null) {
				Toast.makeText(context, "设置信息同步失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setListener(DoQueryAlertListener listener) {
		this.listener = listener;
	}

	private void showSetNetworkDialog() {
		// An AlertDialog needs an Activity context; with any other context no dialog is shown.
		if(mContext instanceof Activity) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			builder.setCancelable(true);
			builder.setTitle("没有检测到网络连接").setMessage("是否对网络进行设置？")
	        .setView(null).setPositiveButton("设置", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog,
	                    int which)
	            {
	                mContext.startActivity(app.cd.getNetWorkSettingIntent());
	            }
	        })
	        .setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining resets the app's parameters to their defaults and records the exit
					// time.
					app.setAllParamsToDefaultValue();
					app.setLastExitTime();
				}
	        }).show();
		}
	}
}
