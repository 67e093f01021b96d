/*
 * Bridges a web link to an audio/video meeting: the launching URI's "content" query parameter is
 * sent through GetTenantRecIDTask, and the reply comes back to web2AVMeetHandler. A progress
 * overlay is shown while the lookup runs. On success, the handler stores the record id on CAMApp
 * and starts CAMActivity with the tenant id and a notification code that depends on the flow type.
 * On every reply, the handler then closes this activity.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.bean.TenantRecID;
import com.cyvonia.cam.android.videomeeting.task.GetTenantRecIDTask;

import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

/**
 * web直接打开音视频会议
 */
public class WebAVMeetBridgeActivity extends BaseWatcherActivity{

	private RelativeLayout baffleLayout;
	/**
	 * Shared across replies; it is filled only for flow types 0 and 1 and then passed to CAMApp
	 * through setPushEIPId.
	 */
	private HashMap<String,Object> pushMap=new HashMap<String, Object>();
	private Handler web2AVMeetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The overlay from initView is switched off before the switch, so it is hidden for
			// every message code, including ones not handled.
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				TenantRecID tenantRecID = (TenantRecID) msg.obj;
				String tenant=tenantRecID.tenant;
				String recordid=tenantRecID.recordid;
				CAMApp.getInstance().setAvmeetId(recordid);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(WebAVMeetBridgeActivity.this, CAMActivity.class);
				intent.putExtra("tenant_id", tenant);
				AppPreferences newPreferences = new AppPreferences(
						WebAVMeetBridgeActivity.this);
				
				String my_ID = newPreferences.getString("key_id", "");
				// Flow types 0 and 1 differ only in the notification code (34 or 58). Any other
				// value uses 9798 and puts nothing in pushMap.
				if (tenantRecID.flowType == 0) {
					intent.putExtra("notification", 34);
					pushMap.put("todoid", recordid);
					pushMap.put("title",tenantRecID.formTitle );
					pushMap.put("formtypeid",tenantRecID.formTypeId);
					CAMApp.getInstance().setPushEIPId(pushMap);
				} else if (tenantRecID.flowType == 1) {
					intent.putExtra("notification", 58);
					pushMap.put("todoid", recordid);
					pushMap.put("title",tenantRecID.formTitle );
					pushMap.put("formtypeid",tenantRecID.formTypeId);
					CAMApp.getInstance().setPushEIPId(pushMap);
				} else {
					intent.putExtra("notification", 9798);
					if (!StringUtil.isEmpty(recordid) && recordid.equals(my_ID)) {
					}
				}
				// The "click_notice" broadcast is sent before CAMActivity starts.
				Intent chatNotice = new Intent("click_notice");
				WebAVMeetBridgeActivity.this.sendBroadcast(chatNotice);
				startActivity(intent);
				break;
			case 2:
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
				break;
			default:
				break;
			}
			// Runs after every message, so the bridge closes as soon as the task replies.
			finish();
		
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videomeetpush);
		initView();
		String meetingId = getIntent().getData().getQueryParameter("content");
		// An empty parameter ends the activity without starting the task, so no handler message
		// follows.
		if (!StringUtil.isEmpty(meetingId)) {
			new GetTenantRecIDTask(this, web2AVMeetHandler, null).getTenantRecid(meetingId);
		} else {
			finish();
		}
	}
	
	private void initView() {
		View view = LayoutInflater.from(WebAVMeetBridgeActivity.this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		// This needs setContentView to have run first, because findViewById searches the
		// activity_videomeetpush layout.
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(view);
		Helper.waitingOn(baffleLayout);
	}
	
}
