/*
 * Bridges Weex JavaScript calls from the mission screens to the native host NewMissionActivity.
 * Every JS method here runs on the UI thread and receives the JS argument map and a callback. Most
 * methods do one of these: finish the host, forward to a host method, launch a screen for a
 * result, or set a result and finish. Launching methods usually store the JS callback on the host
 * first, then start another NewMissionActivity for a Weex bundle named by the "page" and "url"
 * extras, with its own request code. The child side answers through the finish methods, which
 * return the JS map as the "map" extra with RESULT_OK, while broadcast methods relay mission
 * changes by action name.
 */
package com.cyvonia.cam.android.newmission.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvonia.cam.android.customervisit.activity.SelectCustomerActivity;
import com.cyvonia.cam.android.mission.service.MissionFileUploadService;
import com.cyvonia.cam.android.mission.task.MissionUpdateMFPAsyncTask;
import com.cyvonia.cam.android.newmission.activity.MissionProjectListActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Weex module whose JSMethod-annotated methods are callable from JS; mWXSDKInstance is the owning
 * Weex instance, and its context is the activity hosting the page.
 */
public class MissionMoudle extends WXModule {
	/** 返回 **/
	@JSMethod(uiThread = true)
	public void goback(Map map, JSCallback callback) {
		// Finishes the host only when it is a NewMissionActivity; in any other context the call
		// does nothing, and so do all the goback variants that delegate here.
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			((NewMissionActivity) mWXSDKInstance.getContext()).finish();
		}
	}

	/** 创建任务返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromAddMission(Map map, JSCallback callback) {
		// Ignores the map and callback from JS; the shared goback path decides alone whether
		// anything closes.
		goback(null, null);
	}

	/** 任务详情返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromMissionDetail(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 在人员列表中的返回 **/
	@JSMethod(uiThread = true)
	public void gobackSingleTextList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 在任务列表中的返回 **/
	@JSMethod(uiThread = true)
	public void gobackContent(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 职工完成任务返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromAddCompleteMission(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务评价返回 **/
	@JSMethod(uiThread = true)
	public void goBackFromAppraise(Map map, JSCallback callback) {
		goback(null, null);
	}

	/**
	 * 部门列表返回
	 * */
	@JSMethod(uiThread = true)
	public void gobackGoupList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务进度返回 **/
	@JSMethod(uiThread = true)
	public void gobackProgressList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务催办列表返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromHastenList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/**
	 * 提醒返回
	 * */
	@JSMethod(uiThread = true)
	public void gobackRemidView(Map map, JSCallback callback) {
		goback(null, null);
	}

	/**
	 * 重复返回
	 * */
	@JSMethod(uiThread = true)
	public void gobackRepetitionView(Map map, JSCallback callback) {
		goback(null, null);
	}

	/**
	 * 负责人列表返回
	 * */
	@JSMethod(uiThread = true)
	public void gobackPrincipalView(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 回复任务进度返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromAddProgress(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务进度添加部门返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromAddGroup(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务要求返回 **/
	@JSMethod(uiThread = true)
	public void gobackList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 子任务返回 **/
	@JSMethod(uiThread = true)
	public void gobackSubList(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 任务评价返回 **/
	@JSMethod(uiThread = true)
	public void gobackLeaveMessage(Map map, JSCallback callback) {
		goback(null, null);
	}

	/** 3.1.2.创建任务，新建任务页面 点击-负责人-加号 员选择 **/
	@JSMethod(uiThread = true)
	public void selectStaff(Map map, JSCallback callback) {
		// Guarded like goback: the call is ignored unless the host is a NewMissionActivity, and
		// the JS map is handed to the host unchanged.
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			activity.selectStaff(map);
		}
	}

	/** 3.1.3.创建任务，新建任务页面 长按图标后删除员工 **/
	@JSMethod(uiThread = true)
	public void delStaff(Map map, JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			activity.delSelect(map);
		}
	}

	/** 3.1.1.新建任务页面 点击-参与人-加号 原生再次跳转weex **/
	@JSMethod(uiThread = true)
	public void addCkick(Map map, JSCallback callback) {
		// Unlike the guarded methods above, this cast assumes the host is a NewMissionActivity and
		// throws ClassCastException otherwise; most methods below share that precondition.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		// Stamps the launch time on the host and sends the same value as the "time" extra;
		// sendFinishBroad later puts this stamp on its broadcast.
		activity.sendBroadTime = System.currentTimeMillis();
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 1);
		// Default bundle, replaced below for mode 1, because putExtra with an existing key
		// overwrites the earlier value.
		intent.putExtra("url", "file://assest/mission/AddSimpleMissionView.js");
		intent.putExtra("time", activity.sendBroadTime);
		// A null or empty map sends no "map" extra and keeps the default url.
		if (map != null && map.size() > 0) {
			intent.putExtra("map", (Serializable) map);
			if (map.get("mode") != null) {
				// Casting Object to int unboxes through Integer, so mode must arrive as an
				// Integer; mode 1 selects the project mission view, and any other value keeps the
				// simple view.
				int mode = (int) map.get("mode");
				if (mode == 1) {
					intent.putExtra("url",
							"file://assest/mission/AddProjectMissionView.js");
				}
			}
		}
		// Request code 1002 tells this launch apart in the host's onActivityResult; the child
		// closes through one of the finish methods below.
		activity.startActivityForResult(intent, 1002);
	}

	/** 3.6.17.任务，任务详情 点击-责任人-编辑 原生再次跳转weex **/
	@JSMethod(uiThread = true)
	public void selectLeader(Map map, JSCallback callback) {
		// ispublic defaults to true when absent; a present value that is not a Boolean fails the
		// cast.
		boolean isPublic = true;
		if (map.get("ispublic") != null) {
			isPublic = (boolean) map.get("ispublic");
		}
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		// Public missions pick from the staff selector (type 1, self included); otherwise the host
		// queries project members with true, as selectMember does, while selectStaffs passes
		// false.
		if (isPublic) {
			Intent intent = new Intent();
			intent.setClass(activity, SelectStaffActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hasSelf", true);
			activity.startActivityForResult(intent, 1001);
			// 过渡动画
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			activity.queryProjectMember(map, true);
		}
	}

	/** fire机制 **/
	@JSMethod(uiThread = true)
	public void setLeader(Map map, JSCallback callback) {
		// Opens the principal page as page 2 with request 1003; addPrincipalFinish sets the
		// matching RESULT_OK with the edited map.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 2);
		// The JS map is passed without a null check; the cast requires the map object to be
		// Serializable.
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/SetPrincipalView.js");
		activity.startActivityForResult(intent, 1003);
	}

	/** 3.4.1.部门选择 **/
	@JSMethod(uiThread = true)
	public void selectGroup(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		// No "map" extra is sent, so the group list starts without the caller's data.
		intent.putExtra("page", 3);
		intent.putExtra("url", "file://assest/mission/MissionGoupListView.js");
		activity.startActivityForResult(intent, 1004);
	}

	/** 创建任务完成后返回 **/
	@JSMethod(uiThread = true)
	public void addMisionFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Child side of a launch: the JS map becomes the "map" extra under RESULT_OK and the host
		// closes, handing control back to the activity that started it for a result.
		Intent i = new Intent();
		i.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();
	}

	/** 跳转任务完成界面 **/
	@JSMethod(uiThread = true)
	public void gotoCompleteMissionView(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		// The mission id is read from the "id" key and must be a String or the cast fails; a
		// missing key puts a null extra.
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("page", 7);
		intent.putExtra("url",
				"file://assest/mission/AddCompleteMissionView.js");
		activity.startActivityForResult(intent, 1011);
	}

	/** 设置负责人后返回 **/
	@JSMethod(uiThread = true)
	public void addPrincipalFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 5.4.部门选择 **/
	@JSMethod(uiThread = true)
	public void selectGroupBack(Map map, JSCallback callback) {
		// Same result shape as addPrincipalFinish: the JS map as "map" with RESULT_OK, then
		// finish.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 跳转至重复设置页面
	 * */
	@JSMethod(uiThread = true)
	public void gotoPeriod(Map map, JSCallback callback) {
		// Page 4 and request 1006 go with the repetition bundle; setRepetitionFinish returns the
		// same "map" result shape.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 4);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/RepetitionView.js");
		activity.startActivityForResult(intent, 1006);
	}

	/**
	 * Opens the reminder bundle as page 5 with request 1007, forwarding the caller's map;
	 * setRemidFinish returns the edited map.
	 */
	@JSMethod(uiThread = true)
	public void gotoRemind(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 5);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/RemindView.js");
		activity.startActivityForResult(intent, 1007);
	}

	/**
	 * 点击参与人
	 * 
	 * */
	@JSMethod(uiThread = true)
	public void setMember(Map map, JSCallback callback) {
		// Page 6 and request 1008; the mission id is taken from "id" as in
		// gotoCompleteMissionView, and the full map is forwarded too.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 6);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/MemberlistView.js");
		activity.startActivityForResult(intent, 1008);
	}

	/** 点击添加附件 **/
	@JSMethod(uiThread = true)
	public void addFileClick(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// File selection goes to the host together with the callback itself, so the host answers
		// JS directly instead of through the stored callback.
		activity.selectFile(map, callback);
	}

	/** 添加子任务 **/
	@JSMethod(uiThread = true)
	public void addSubMission(Map map, JSCallback callback) {
		// mode defaults to 0 when absent; 0 opens the plain mission list, and any other value
		// opens the project mission list with "selectself" set to true.
		int mode = 0;
		if (map.get("mode") != null) {
			mode = (int) map.get("mode");
		}
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// 拦截回调
		activity.setCallback(callback);
		// Sets the isSelecting flag on this host, not on the child being launched, before the
		// child starts.
		activity.isSelecting = true;
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 13);
		if (mode == 0) {
			intent.putExtra("url", "file://assest/mission/MissionListView.js");
		} else {
			intent.putExtra("selectself", true);
			intent.putExtra("url",
					"file://assest/mission/ProjectMissionListView.js");
		}
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		// Request 1017 separates this from setPreMission, which opens the same MissionListView
		// bundle under request 1014.
		activity.startActivityForResult(intent, 1017);
	}

	/** 跳转关联的任务列表 **/
	@JSMethod(uiThread = true)
	public void relevanceClick(Map map, JSCallback callback) {
		// Page 12 with request 1016; gobackRelevance returns the chosen data as the "map" extra.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("url", "file://assest/mission/RelevanceListView.js");
		intent.putExtra("page", 12);
		intent.putExtra("map", (Serializable) map);
		activity.startActivityForResult(intent, 1016);
	}

	/** 跳转项目列表 选择 **/
	@JSMethod(uiThread = true)
	public void selectProject(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		// The picker opens when projects are enabled or missionMode is 1; e.g. isProjectOpen false
		// with missionMode 0 shows the toast and launches nothing, while missionMode 1 opens even
		// with projects off.
		if (!CAMApp.isProjectOpen && CAMApp.missionMode != 1) {
			T.show(activity, "未开通项目功能");
		} else {
			activity.setCallback(callback);
			Intent i = new Intent();
			i.setClass(activity, SelectProjectActivity.class);
			// missionMode 1 replaces the class set just above, so the mission project list opens
			// instead of the general project selector.
			if (CAMApp.missionMode == 1) {
				i.setClass(activity, MissionProjectListActivity.class);
			}
			i.putExtra("page", 8);
			// Both targets get page 8 and request 1012.
			activity.startActivityForResult(i, 1012);
		}
	}

	/** 跳转关联的客户列表 选择 **/
	@JSMethod(uiThread = true)
	public void selectCustomer(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent i = new Intent();
		// Customer picker with page 9 and request 1013; the JS map is not forwarded.
		i.setClass(activity, SelectCustomerActivity.class);
		i.putExtra("page", 9);
		activity.startActivityForResult(i, 1013);
	}

	/** 设置前置任务 **/
	@JSMethod(uiThread = true)
	public void setPreMission(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("page", 10);
		// Same bundle as addSubMission mode 0, told apart by page 10 and request 1014;
		// gobackSingleSelect returns the choice under "preMission".
		intent.putExtra("url", "file://assest/mission/MissionListView.js");
		activity.startActivityForResult(intent, 1014);
	}

	/** 设置前置任务 单选返回 **/
	@JSMethod(uiThread = true)
	public void gobackSingleSelect(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		// Uses the "preMission" key rather than "map", so whoever reads this result must look for
		// that key.
		intent.putExtra("preMission", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 点击负责人
	 * */
	@JSMethod(uiThread = true)
	public void selectMember(Map map, JSCallback callback) {
		// Same branching and defaults as selectLeader, but without the slide transition after
		// launching the staff selector.
		boolean isPublic = true;
		if (map.get("ispublic") != null) {
			isPublic = (boolean) map.get("ispublic");
		}
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		if (isPublic) {
			Intent intent = new Intent();
			intent.setClass(activity, SelectStaffActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hasSelf", true);
			activity.startActivityForResult(intent, 1001);
		} else {
			activity.queryProjectMember(map, true);
		}
	}

	/**
	 * 点击任务列表
	 */
	@JSMethod(uiThread = true)
	public void itemClick(Map map, JSCallback callback) {
		// mode 0 opens the completion detail bundle and any other mode the project mission detail;
		// both share page 14 and request 1018 with clickOneStaffItem.
		int mode = 0;
		if (map.get("mode") != null) {
			mode = (int) map.get("mode");
		}
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 14);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		if (mode == 0) {
			intent.putExtra("url",
					"file://assest/mission/AddCompleteMissionView.js");
		} else {
			intent.putExtra("url",
					"file://assest/mission/ProjectMissionViewDetail.js");
		}
		activity.startActivityForResult(intent, 1018);
	}

	/** 选择参与人或发言人后返回 **/
	@JSMethod(uiThread = true)
	public void gobackMember(Map map, JSCallback callback) {
		// Same result shape as the other finish methods: the JS map under "map", RESULT_OK, then
		// finish.
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 重复设置完成后返回 **/
	@JSMethod(uiThread = true)
	public void setRepetitionFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 提醒设置完成后返回 **/
	@JSMethod(uiThread = true)
	public void setRemidFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 任务要求 **/
	@JSMethod(uiThread = true)
	public void setDetail(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 11);
		intent.putExtra("map", (Serializable) map);
		// Content editor as page 11 with request 1015; setDetailFinish returns the edited map.
		intent.putExtra("url", "file://assest/mission/ContentEditView.js");
		activity.startActivityForResult(intent, 1015);
	}

	/** 设置内容完成后返回 **/
	@JSMethod(uiThread = true)
	public void setDetailFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 3.5.2.跳转关联任务页面，点击进入关联任务详情 前一个页面返回 **/
	@JSMethod(uiThread = true)
	public void gobackRelevance(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 完成创建任务，返回前页面
	 * */
	@JSMethod(uiThread = true)
	public void alterMissionFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();

		Intent intent = new Intent();
		// A null map yields a result intent with no "map" extra instead of skipping the result, so
		// the launcher still sees RESULT_OK.
		if (map != null) {
			intent.putExtra("map", (Serializable) map);
		}
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 3.1.6.新建任务，新建任务页面，点击 创建任务时上传附件，启动service **/
	@JSMethod(uiThread = true)
	public void transferFile(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// "files" must be a fastjson JSONArray or the cast fails; a missing or empty array does
		// nothing at all.
		JSONArray arrays = (JSONArray) map.get("files");
		ArrayList<FileBean> fileList = null;
		if (arrays != null && arrays.size() > 0) {
			fileList = new ArrayList<FileBean>();
			for (int i = 0; i < arrays.size(); i++) {
				JSONObject jo = arrays.getJSONObject(i);
				// Null entries are skipped, so the list can end up shorter than the array.
				if (jo == null)
					continue;
				FileBean fbean = new FileBean();
				fbean.setId(jo.getString("id"));
				fbean.setYun(jo.getBoolean("isYun"));
				// The local path is copied only for files not marked isYun; cloud files carry no
				// path.
				if (!fbean.isYun()) {
					fbean.setPath(jo.getString("path"));
				}
				fbean.setName(jo.getString("name"));
				fbean.setRecordId(jo.getString("missionid"));
				fbean.setSize(jo.getLong("size"));
				String ossid = jo.getString("ossid");
				// ossid is set only when non-empty; otherwise the bean keeps whatever ossid it
				// starts with.
				if (!StringUtil.isEmpty(ossid)) {
					fbean.setOssid(ossid);
				}
				// Every bean built here gets type 5, and the "missionid" field from JS becomes the
				// record id.
				fbean.setType(5);
				fileList.add(fbean);
			}
			// Guards against an array whose entries were all null. The same list goes first to the
			// async task, run with argument 0, then to the upload service as "extra_file_bean".
			if (fileList.size() > 0) {
				new MissionUpdateMFPAsyncTask(null, null, fileList, null, null,
						null).execute(0);
				Intent intent = new Intent();
				intent.setClass(activity, MissionFileUploadService.class);
				intent.putExtra("extra_file_bean", fileList);
				activity.startService(intent);
			}
		}
	}

	/** 3.1.7.新建任务，新建任务页面，点击 附件时自动下载 **/
	@JSMethod(uiThread = true)
	public void AutoDownloadFile(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// false marks the automatic download on tap; downloadFile passes true for the long-press
		// download.
		activity.downFile(map, callback, false);
	}

	/** 3.1.8.新建任务，新建任务页面，长按 下载文件 **/
	@JSMethod(uiThread = true)
	public void downloadFile(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.downFile(map, callback, true);
	}

	/** 3.1.8.新建任务，新建任务页面，长按 暂停下载 **/
	@JSMethod(uiThread = true)
	public void onPause(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Only the "fileid" key is used, and it must be a String.
		activity.fileUpDoneCancel((String) map.get("fileid"));
	}

	/** 打开文件 **/
	@JSMethod(uiThread = true)
	public void openFile(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.openFile(map);
	}

	/** 点击文件条目 停止动画 **/
	@JSMethod(uiThread = true)
	public void fileClick(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.fileItemClick(map);
	}

	/**
	 * Same result shape as the other finish methods: the JS map as "map" with RESULT_OK, then
	 * finish.
	 */
	@JSMethod(uiThread = true)
	public void selectFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 新建任务后发送广播 **/
	/** 参数：map{id,title,project,hour,progress,detail} **/
	@JSMethod(uiThread = true)
	public void sendFinishBroad(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Each field is added only when its key is present, so absent keys are left out of the
		// broadcast rather than sent as null.
		Intent intent = new Intent("refresh_list_filter");
		if (map.get("id") != null) {
			intent.putExtra("id", (String) map.get("id"));
		}
		if (map.get("title") != null) {
			intent.putExtra("title", (String) map.get("title"));
		}
		if (map.get("project") != null) {
			intent.putExtra("project", (String) map.get("project"));
		}
		if (map.get("hour") != null) {
			// hour and progress go out as int extras and must arrive as Integer; sendAddWorkBroad
			// sends hour as a String instead.
			int hour = (int) map.get("hour");
			intent.putExtra("hour", hour);
		}
		if (map.get("progress") != null) {
			int progress = (int) map.get("progress");
			intent.putExtra("progress", progress);
		}
		if (map.get("detail") != null) {
			intent.putExtra("detail", (String) map.get("detail"));
		}
		// time carries the stamp set by addCkick and is put before the check below as well, so the
		// extra is present whatever the stamp's value.
		intent.putExtra("time", activity.sendBroadTime);
		intent.putExtra("isadd", true);
		if (activity.sendBroadTime > 0) {
			intent.putExtra("time", activity.sendBroadTime);
		}
		activity.sendBroadcast(intent);
	}

	/** 跳转任务评价界面 **/
	@JSMethod(uiThread = true)
	public void gotoAppraise(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 15);
		// Here the id is cast to Serializable, not String, so any Serializable id passes through
		// unchanged.
		intent.putExtra("missionid", (Serializable) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/AppraiseView.js");
		activity.startActivityForResult(intent, 1019);
	}

	/** 跳转任务催办界面 **/
	@JSMethod(uiThread = true)
	public void gotoHasten(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 16);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/MissionHastenView.js");
		activity.startActivityForResult(intent, 1020);
	}

	/** 跳转任务催办列表界面 **/
	@JSMethod(uiThread = true)
	public void gotoHastenList(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 19);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/MissionHastenListView.js");
		activity.startActivityForResult(intent, 1023);
	}

	/** 跳转任务进度列表界面 **/
	@JSMethod(uiThread = true)
	public void gotoProgress(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 17);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("url", "file://assest/mission/MissionProgressListView.js");
		// missionMode 1 overwrites the url above, switching to the progress detail bundle.
		if (CAMApp.missionMode == 1) {
			intent.putExtra("url",
					"file://assest/mission/ProgressDetailListView.js");
		}
		activity.startActivityForResult(intent, 1021);
	}

	/** 跳转进度回复界面 **/
	@JSMethod(uiThread = true)
	public void gotoAddProgress(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 18);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("missionid", (String) map.get("id"));
		intent.putExtra("url", "file://assest/mission/AddProgressView.js");
		activity.startActivityForResult(intent, 1022);
	}

	/** 删除任务后 **/
	@JSMethod(uiThread = true)
	public void delMissionFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		// action 1 marks the result as a deletion, which sets it apart from the plain "map"
		// results of the other finish methods.
		intent.putExtra("action", 1);// 1删除
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 有完成人的任务转发或评价后返回 **/
	@JSMethod(uiThread = true)
	public void hastenFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		// 校验后要返回值
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 有完成人的任务转发或评价后返回 **/
	@JSMethod(uiThread = true)
	public void progressFinish(Map map, JSCallback callback) {
		// Produces exactly hastenFinish's result: the same map under RESULT_OK, then finish.
		hastenFinish(map, callback);
	}

	/** 选择多个人的任务转发选择接收人或添加参与人或创建评论对象，原催办代码 **/
	@JSMethod(uiThread = true)
	public void hastenSelectStaff(Map map, JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			activity.selectStaff(map);
		}
	}

	/** 3.2.3.任务进度，点击回复图标 原生再次跳转weex **/
	@JSMethod(uiThread = true)
	public void hastenItemClick(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		// Same AddProgressView bundle as gotoAddProgress (page 18, request 1022), told apart by
		// page 20 and request 1024.
		intent.putExtra("page", 20);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/AddProgressView.js");
		activity.startActivityForResult(intent, 1024);
	}

	/** 任务评价完成后返回 **/
	@JSMethod(uiThread = true)
	public void AppraiseFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Finishes without setResult, so the launcher gets the default canceled result with no
		// data.
		activity.finish();
	}

	/** 跳转人员的任务列表界面 返回 **/
	@JSMethod(uiThread = true)
	public void gobackFromTaskOfOneStaff(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.finish();
	}

	/** 进度人员任务点击以后，跳转到任务详情 **/
	@JSMethod(uiThread = true)
	public void clickOneStaffItem(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 14);
		// Differs from itemClick's mode 0 launch by "from" set to 2 and no "missionid" extra; both
		// use page 14 and request 1018.
		intent.putExtra("from", 2);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
		activity.startActivityForResult(intent, 1018);
	}

	/** 点击跟踪列表的返回按钮 **/
	@JSMethod(uiThread = true)
	public void gobackFromTrackList(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.finish();
	}

	/** 点击跟踪列表的条目进入任务详情，是人员任务列表中的人才有的 **/
	@JSMethod(uiThread = true)
	public void clickMutiStaffTaskItem(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 21);
		// staffid and staffname are put only when present, and each must be a String.
		if (map.get("staffid") != null) {
			intent.putExtra("staffid", (String) map.get("staffid"));
		}
		if (map.get("staffname") != null) {
			intent.putExtra("staffname", (String) map.get("staffname"));// 中文的需要处理
		}
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/TaskOfOneStaffView.js");
		activity.startActivityForResult(intent, 1025);
	}

	/** 跳转员工列表界面 （创建任务界面选择负责人-完成时间设置） **/
	@JSMethod(uiThread = true)
	public void choosePrincipal(Map map, JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			// choosePrincipal and chooseParticipation both forward to the same host chooseStaff
			// call with the map as given.
			activity.chooseStaff(map);
		}
	}

	/** 创建任务界面的部门 **/
	@JSMethod(uiThread = true)
	public void chooseDept(Map map, JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			activity.selectDept(map);
		}
	}

	/** 创建任务界面的参与人部门 **/
	@JSMethod(uiThread = true)
	public void chooseParticipation(Map map, JSCallback callback) {
		if (mWXSDKInstance.getContext() instanceof NewMissionActivity) {
			NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
					.getContext();
			activity.chooseStaff(map);
		}
	}

	/** 点击“编辑评语按钮",跳转至评语编辑界面 **/
	@JSMethod(uiThread = true)
	public void gotoLeaveMessage(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 22);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/LeaveMessageView.js");
		activity.startActivityForResult(intent, 1027);
	}

	/** 评语保存或完成后返回 **/
	@JSMethod(uiThread = true)
	public void setLeaveMessageFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 发送催办广播 **/
	@JSMethod(uiThread = true)
	public void sendUrgeBroad(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Urge broadcast under "urge_filter" carrying only the mission id taken from "id".
		Intent intent = new Intent("urge_filter");
		intent.putExtra("missionid", (String) map.get("id"));
		activity.sendBroadcast(intent);
	}

	/** 发送广播 刷新 任务中心首页、列表、详情、任务进度、子任务列表、跟踪列表、关联的任务列表、添加子任务列表界面的列表 **/
	@JSMethod(uiThread = true)
	public void sendBroadUpdateProgress(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Same action as sendUrgeBroad; the "refresh" flag and the whole map set this refresh
		// apart from an urge.
		Intent intent = new Intent("urge_filter");
		intent.putExtra("refresh", true);
		intent.putExtra("map", (Serializable) map);
		activity.sendBroadcast(intent);
	}

	/** 多人选择 **/
	/** 选择好人员后刷新界面，map包括id（多个以豁开），name（多人选择控件需要） **/
	@JSMethod(uiThread = true)
	public void selectStaffs(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		// ispublic defaults to true; public missions go to list selection, while others query
		// project members with false, unlike the single-pick methods, which pass true.
		boolean isPublic = true;
		if (map.get("ispublic") != null) {
			isPublic = (boolean) map.get("ispublic");
		}
		if (isPublic) {
			activity.chooseStaffByList(map);
		} else {
			activity.queryProjectMember(map, false);
		}
	}

	/** 3.3.1.增加大任务 **/
	@JSMethod(uiThread = true)
	public void addGroup(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 23);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/AddGroupView.js");
		activity.startActivityForResult(intent, 1028);
	}

	/** 3.3.3.点击保存按钮 **/
	@JSMethod(uiThread = true)
	public void addGroupFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		// Sets RESULT_OK without an intent, so the addGroup launcher (request 1028) receives only
		// the OK code and no data.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/** 3.3.1.4 点击本地图标 **/
	@JSMethod(uiThread = true)
	public void gotoSingleTextList(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 24);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/SingleTextListView.js");
		activity.startActivityForResult(intent, 1029);
	}

	/** 部门成员选择后返回 **/
	@JSMethod(uiThread = true)
	public void selectBack(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** 签到新建任务完成返回 **/
	@JSMethod(uiThread = true)
	public void addCheckMisionFinish(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent i = new Intent();
		i.putExtra("map", (Serializable) map);
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();
	}

	/** 点击完成按钮后发送广播 **/
	@JSMethod(uiThread = true)
	public void sendAddWorkBroad(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent("add_work_filter");
		if (map.get("id") != null) {
			intent.putExtra("id", (String) map.get("id"));
		}
		if (map.get("name") != null) {
			intent.putExtra("name", (String) map.get("name"));
		}
		if (map.get("projectid") != null) {
			intent.putExtra("projectid", (String) map.get("projectid"));
		}
		if (map.get("project") != null) {
			intent.putExtra("project", (String) map.get("project"));
		}
		if (map.get("hour") != null) {
			// hour must arrive as a String here, unlike sendFinishBroad, which casts it to int.
			intent.putExtra("hour", (String) map.get("hour"));
		}
		if (map.get("progress") != null) {
			int progress = (int) map.get("progress");
			intent.putExtra("progress", progress);
		}
		if (map.get("detail") != null) {
			intent.putExtra("detail", (String) map.get("detail"));
		}
		if (map.get("state") != null) {
			// state is put as an int and must arrive as an Integer.
			intent.putExtra("state", (int) map.get("state"));
		}
		if (map.get("mytimelength") != null) {
			// The value is turned into text and parsed, so an Integer, a Double or a numeric
			// String all work; e.g. 2 becomes "2", then 2.0. A parse failure is swallowed and the
			// extra is left out.
			String hour = "" + map.get("mytimelength");
			try {
				intent.putExtra("mytimelength", Double.parseDouble(hour));
			} catch (Exception e) {
			}
		}
		activity.sendBroadcast(intent);
	}

	/** 直接跳转选人界面 **/
	/** type:int ispublic：bool, 任务：selectStaffs，活动：selectStaffAward **/
	/** value:array [{id:'',name:''},{id:'',name:''},...] **/
	@JSMethod(uiThread = true)
	public void addStaffToLocation(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		activity.setCallback(callback);
		// The callback is stored before the host adds staff, so the host holds it while its
		// selection runs.
		activity.addStaff(map);
	}

	/** 点击进步列表 **/
	@JSMethod(uiThread = true)
	public void gotoProgressDetailList(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 27);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/ProgressDetailListView.js");
		// Started with startActivity, not for a result, and no callback is stored, so nothing
		// comes back to this page; showSublist works the same way.
		activity.startActivity(intent);
	}

	/** 点击“子任务”图标，跳转至子任务列表 **/
	@JSMethod(uiThread = true)
	public void showSublist(Map map, JSCallback callback) {
		NewMissionActivity activity = (NewMissionActivity) mWXSDKInstance
				.getContext();
		Intent intent = new Intent();
		intent.setClass(activity, NewMissionActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory("com.moon.android.intent.category.WEEX");
		intent.putExtra("page", 28);
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("url", "file://assest/mission/ProjMissionSubList.js");
		activity.startActivity(intent);
	}

	/** 回退到指定Activity */
	@JSMethod(uiThread = true)
	public void activityCallBack(Map map, JSCallback callback) {
		// index counts from the bottom of CAMApp.activities; each activity at that position or
		// above is finished, walking from the top down. E.g. with five activities and index 2,
		// positions 4, 3 and 2 finish while 0 and 1 stay. A missing index does nothing, and a
		// non-Integer value fails the cast.
		if (map.containsKey("index")) {
			int index = (int) map.get("index");
			for (int i = CAMApp.activities.size() - 1; i >= 0; i--) {
				Activity act = CAMApp.activities.get(i);
				if (index <= i) {
					act.finish();
				}
			}
		}
	}

	@JSMethod(uiThread = true)
	public void popSimpleMissionViwe(Map map, JSCallback callback) {

	}

	@JSMethod(uiThread = true)
	public void refreshList(Map map, JSCallback callback) {

	}

}
