/*
 * An Intent subclass that packs notification launch data under fixed extra keys. init sets "mode"
 * to "from_splash", the value GuideActivity checks before forwarding these extras to CAMActivity;
 * the bean setters add optional push payloads.
 */
package com.cyvonia.cam.android.phone.tutorial;

import android.content.Intent;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.PushChatBean;

import org.json.JSONObject;

public class SplashTutorialIntent extends Intent
{
	/**
	 * These keys are package-private so that readers in this package share the same names.
	 */
	static final String NUMBER = "number";
	static final String ALERT_TIME = "alerttime";
	static final String REMIND_TYPE = "remindtype";
	static final String TENANT = "tenant";
	static final String ACTIVITY_MODE = "mode";
	static final String SHOULD_SPLASH = "shouldSplash";
	static final String USER_JSON = "userjson";
	static final String VERIFY_TYPE = "verifytype";
	
	public void init(long alertTime, int remindType,
			JSONObject userJson , String tenant, String number
			,int verifyType, int notificationId)
	{
		super.putExtra(ALERT_TIME, alertTime);
		super.putExtra(REMIND_TYPE, remindType);
		// userJson must be non-null; it is stored as a string, so readers have to parse it back.
		super.putExtra(USER_JSON, userJson.toString());
		super.putExtra(TENANT, tenant);
		super.putExtra(NUMBER, number);
		super.putExtra(VERIFY_TYPE, verifyType);
		// shouldSplash is always false here, and the notification id uses a literal key with no
		// constant.
		super.putExtra(SHOULD_SPLASH, false);
		super.putExtra(ACTIVITY_MODE, "from_splash");
		super.putExtra("notification", notificationId);
	}
	
	public void putChatBean(PushChatBean chatBean){
		super.putExtra("push_chat_bean", chatBean);
	}
	
	public void putAnnounceBean(PushAnnounceBean announceBean){
		super.putExtra("push_announce_bean", announceBean);
	}
}
