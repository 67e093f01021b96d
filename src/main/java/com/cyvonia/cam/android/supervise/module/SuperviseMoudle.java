/*
 * Connects Weex script pages shown inside a SuperviseActivity to that activity. Each method runs
 * on the UI thread and reads the hosting activity from mWXSDKInstance.getContext(). Depending on
 * the method, it closes the activity, with or without a result Intent, or starts another
 * SuperviseActivity whose extras name a script "url" and a "page" number. Other methods open
 * MsgListActivity or pass selection work to the activity. Methods that expect a later answer first
 * store the JS callback on the activity with setCallback.
 */
package com.cyvonia.cam.android.supervise.module;

import android.app.Activity;
import android.content.Intent;

import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.supervise.activity.SuperviseActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.Map;

public class SuperviseMoudle extends WXModule 
{
	/**
	 * Closes the hosting activity only when it is a SuperviseActivity and does nothing in any
	 * other context; the map and callback are ignored. The two methods that follow behave the same
	 * way.
	 */
	@JSMethod(uiThread = true)
	public void gobackSuperviseList(Map map,JSCallback callback) 
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			((SuperviseActivity)mWXSDKInstance.getContext()).finish();
		}
	}
	@JSMethod(uiThread = true)
	public void gobackUregList(Map map,JSCallback callback) 
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			((SuperviseActivity)mWXSDKInstance.getContext()).finish();
		}
	}
	@JSMethod(uiThread = true)
	public void gobackAddSuperviceView(Map map,JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			((SuperviseActivity)mWXSDKInstance.getContext()).finish();
		}
	}
	/**
	 * The callback is stored before selectFunctionType runs, so the activity already holds it when
	 * it needs to report the chosen type back to the script.
	 */
	@JSMethod(uiThread = true)
	public void selectType(Map map,JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setCallback(callback);
			activity.selectFunctionType();
		}
	}
	@JSMethod(uiThread = true)
	public void goRecordDetails(Map map,JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			((SuperviseActivity)mWXSDKInstance.getContext()).goRecordDetail(map);
		}
	}
	/**
	 * Finishes with RESULT_OK and no data, so the launching activity learns only that the add
	 * succeeded.
	 */
	@JSMethod(uiThread = true)
	public void addSuperviceFinish(Map map,JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	/**
	 * Returns the deleted item's "id" to the caller through the result Intent. The value must be a
	 * String or the cast throws, and if the key is missing a null extra is stored.
	 */
	@JSMethod(uiThread = true)
	public void delSuperviseFinish(Map map,JSCallback callback) 
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setCallback(callback);
			String id = (String)map.get("id");
			Intent data = new Intent();
			data.putExtra("id", id);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
	@JSMethod(uiThread = true)
	public void delUrgeTodoFinish(Map map,JSCallback callback) 
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setCallback(callback);
			String id = (String)map.get("id");
			Intent data = new Intent();
			data.putExtra("id", id);
			// The extra "isDel" flag is what separates this result from the one built by
			// delSuperviseFinish, which carries only "id".
			data.putExtra("isDel", true);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
	/**
	 * Opens AddUrgeTodoView as page 3 in a new SuperviseActivity with request code 6, which keeps
	 * its result apart from the other launches in this class (3, 4 and 7). The map is passed
	 * whole, so at runtime it must be Serializable.
	 */
	@JSMethod(uiThread = true)
	public void addUrgeTodo(Map map,JSCallback callback)
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setCallback(callback);
			Intent intent = new Intent();
			intent.setClass(activity, SuperviseActivity.class);
			intent.addCategory("android.intent.category.DEFAULT");
	        intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("map", (Serializable)map);
			intent.putExtra("page", 3);
			intent.putExtra("url", "file://assest/supervise/AddUrgeTodoView.js");
			activity.startActivityForResult(intent, 6);
		}
	}
	/**
	 * Uses the same script as addUrgeTodo but with page 7, and calls startActivity, so no result
	 * comes back to this activity.
	 */
	@JSMethod(uiThread = true)
	public void shortcutAddUrgeTodo(Map map,JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			activity.setCallback(callback);
			Intent intent = new Intent();
			intent.setClass(activity, SuperviseActivity.class);
			intent.addCategory("android.intent.category.DEFAULT");
	        intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("map", (Serializable)map);
			intent.putExtra("page", 7);
			intent.putExtra("url", "file://assest/supervise/AddUrgeTodoView.js");
			activity.startActivity(intent);
		}
	}
	/**
	 * Copies only the ids that are present, so MsgListActivity can receive either id, both, or
	 * neither.
	 */
	@JSMethod(uiThread = true)
	public void goMsgClick(Map map,JSCallback callback)
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
			Intent intent = new Intent();
        	intent.setClass(activity, MsgListActivity.class);
        	if (map.get("urgetodoid")!=null) {
        		intent.putExtra("urgetodoid", (String)map.get("urgetodoid"));
			}
        	if (map.get("superviseid")!=null) {
        		intent.putExtra("superviseid", (String)map.get("superviseid"));
			}
        	activity.startActivity(intent);
		}
	}
	@JSMethod(uiThread = true)
	public void selectRecord(Map map,JSCallback callback) 
	{
		if (mWXSDKInstance.getContext() instanceof SuperviseActivity) {
			((SuperviseActivity)mWXSDKInstance.getContext()).selectRecord(map,callback);
		}
	}
	/**
	 * From here on the context is cast without a check, so these methods require the page to be
	 * hosted by a SuperviseActivity. Opens AddSuperviseView as page 2 with request code 3.
	 */
	@JSMethod(uiThread = true)
	public void addSupervise(Map map,JSCallback callback)
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, SuperviseActivity.class);
		intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("map", (Serializable)map);
		intent.putExtra("page", 2);
		intent.putExtra("url", "file://assest/supervise/AddSuperviseView.js");
		activity.startActivityForResult(intent, 3);
	}
	/**
	 * Reuses the AddSuperviseView script; page 4 and request code 4 tell this launch apart from
	 * addSupervise.
	 */
	@JSMethod(uiThread = true)
	public void superviseDetail(Map map,JSCallback callback)
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, SuperviseActivity.class);
		intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("map", (Serializable)map);
		intent.putExtra("page", 4);
		intent.putExtra("url", "file://assest/supervise/AddSuperviseView.js");
		activity.startActivityForResult(intent, 4);
	}
	/**
	 * Reuses the AddUrgeTodoView script as page 6, with request code 7.
	 */
	@JSMethod(uiThread = true)
	public void urgeToDoDetail(Map map,JSCallback callback)
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, SuperviseActivity.class);
		intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("map", (Serializable)map);
		intent.putExtra("page", 6);
		intent.putExtra("url", "file://assest/supervise/AddUrgeTodoView.js");
		activity.startActivityForResult(intent, 7);
	}
	@JSMethod(uiThread = true)
	public void addUrgeTodoFinish(Map map,JSCallback callback) 
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	/**
	 * Returns the script's whole map to the caller under "preMission".
	 */
	@JSMethod(uiThread = true)
	public void gobackSingleSelect(Map map,JSCallback callback) 
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		Intent data = new Intent();
		data.putExtra("preMission", (Serializable)map);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
	@JSMethod(uiThread = true)
	public void selectStaff(Map map,JSCallback callback)
	{
		((SuperviseActivity)mWXSDKInstance.getContext()).selectStaff(map,callback);
	}
	/**
	 * Opens HaveReadView as page 5 without asking for a result.
	 */
	@JSMethod(uiThread = true)
	public void readClick(Map map,JSCallback callback) 
	{
		SuperviseActivity activity = (SuperviseActivity)mWXSDKInstance.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, SuperviseActivity.class);
		intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("map", (Serializable)map);
		intent.putExtra("page", 5);
		intent.putExtra("url", "file://assest/supervise/HaveReadView.js");
		activity.startActivity(intent);
	}
}
