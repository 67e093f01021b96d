package com.cyvonia.cam.android.phone.splash.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.PushChatBean;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.push.LoginSucListener;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 登录：向主服务器查询租户信息（身份为绑定过的手机号或本机设备码），
 * 结果由 DoCheckUser 处理（未绑定时进入绑定界面，否则选择租户后登录）
 *
 */
public class LoginTask {
	private Context mContext;
	private CAMApp app;
	private int noticeType;
	private Handler handler;
	private DoCheckUser.BindListener bindListener;
	private HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map;
	private DoCheckUser doCheckUser;
	private String tenant = null;
	private PushChatBean chatBean = null;
	private PushAnnounceBean announceBean = null;
	private String checkType = null;
	private LoginSucListener loginSucListener = null;

	public LoginTask(Context context, CAMApp app, int noticeType,
			Handler handler, DoCheckUser.BindListener listener,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		this.mContext = context;
		this.app = app;
		this.noticeType = noticeType;
		this.handler = handler;
		this.bindListener = listener;
		this.map = map;
	}

	/** 查询主服务器 */
	public void queryHomeServer() {
		RequestURL requestUrl = new RequestURL();
		String phoneNumber = null;
		if (!app.getConfigIsBindSucAfter41()) {
			phoneNumber = app.getPhoneNumber();
		}
		if (phoneNumber != null) {
			requestUrl.setNumber(phoneNumber);
			requestUrl.initIdentity(0);
		} else {
			requestUrl.setNumber(app.getDeviceCode());
			requestUrl.initIdentity(1);
		}
		app.setRequestUrl(requestUrl);
		HttpPost request = new HttpPost(requestUrl.reqHome(app.getISMI(),
				app.getVersionCode()));
		doCheckUser = new DoCheckUser(mContext, app, handler, requestUrl,
				noticeType, bindListener, map);
		if (tenant != null) {
			doCheckUser.setTenant(tenant);
		}
		if (chatBean != null) {
			doCheckUser.setPushChatBean(chatBean);
		}
		if (announceBean != null) {
			doCheckUser.setPushAnnounceBean(announceBean);
		}
		if (checkType != null) {
			doCheckUser.setCheckType(checkType);
		}
		if (loginSucListener != null) {
			doCheckUser.setLoginSucListener(loginSucListener);
		}
		doCheckUser.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
				new HttpJson(request));
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public void setPushChatBean(PushChatBean bean) {
		this.chatBean = bean;
	}

	public void setPushAnnounceBean(PushAnnounceBean bean) {
		this.announceBean = bean;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public void setLoginSucListener(LoginSucListener listener) {
		this.loginSucListener = listener;
	}

	public void upddateProgress(int progress) {
		if (doCheckUser != null) {
			doCheckUser.upddateProgress(progress);
		}
	}

	public void collectFaceFail(String title) {
		if (doCheckUser != null) {
			doCheckUser.collectFaceFail(title);
		}
	}

	public void recogFaceFail(String title) {
		if (doCheckUser != null) {
			doCheckUser.recogFaceFail(title);
		}
	}

	public void initFaceDialog(int faceTotalCount, boolean needDialog,
			int phoneImgCount) {
		if (doCheckUser != null) {
			doCheckUser.initFaceDialog(faceTotalCount, needDialog, phoneImgCount);
		}
	}

	public void faceCheck(String nonce) {
		if (doCheckUser != null) {
			doCheckUser.faceCheck(nonce);
		}
	}

	public void ProjectPost(String spaceId, ArrayList<String> spaceNum,
			ArrayList<ProjectWork> workList, ArrayList<MissionWork> missionList,
			boolean fix, String content, ArrayList<String> attach,
			String address, String taskId, String lon, String lat) {
		if (doCheckUser != null) {
			doCheckUser.ProjectPost(spaceId, spaceNum, workList, missionList,
					fix, content, attach, address, taskId, lon, lat);
		}
	}
}
