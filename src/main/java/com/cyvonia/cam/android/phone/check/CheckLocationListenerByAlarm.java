/*
 * Takes a single Baidu location fix and turns it into a check-in or check-out request, sent
 * through DoCheckByAlarm. doCheck starts a 10-second timer and a polling thread (TryLocRunnable).
 * That thread waits until the fix carries an address or the timer fires. It then messages
 * locFinishHandler directly, or first runs a GeoCoder reverse lookup whose listener messages it.
 * locFinishHandler then submits with or without an address. A memo dialog (showCheckPicDialog)
 * submits through postCheck(memo, addr, picNum, handler); another postCheck overload builds a
 * fuller request from caller-supplied works, missions and files. bdLocation and recodeAddr are the
 * state these paths share.
 */
package com.cyvonia.cam.android.phone.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.subview.TransProDialog;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.other.LocationConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLocationListenerByAlarm extends BDAbstractLocationListener {

	public final static int CHECK_WITH_LOC = 0;

	public final static int CHECK_NO_LOC = 1;

	/**
	 * 5 * 60 * 1000 = 300,000 ms, five minutes; the wait that doCheck arms is a separate 10-second
	 * delay.
	 */
	public final static long LOCATING_WAIT_TIME = 5 * 60 * 1000;
	// 获取地址失败提示信息
	public static final String NO_REC_ADDR = "未取到地址";

	private Activity pActivity;

	private DoCheck.CheckFinishListener checkFinishListener;

	/**
	 * True means check-in: postCheck then sends checktype 0 and the dialog title uses 签到; false
	 * sends 1 and uses 签退.
	 */
	private boolean checkType;

	/**
	 * Written by the location callback and read by the polling thread in TryLocRunnable, so
	 * volatile makes each write visible to the spinning loop.
	 */
	private volatile BDLocation bdLocation;

	/**
	 * Set by the delayed runnable from doCheck and read by the polling loop; without volatile the
	 * loop could keep a cached false and spin forever.
	 */
	private volatile boolean isOutOfTime4Loc;

	/**
	 * Counts location callbacks; it is never reset, so only the very first callback this object
	 * receives is processed.
	 */
	private int whichRequestLocation = 0;

	private GeoCoder mSearch;

	private CAMApp app;

	private LocationClient position;
	/**
	 * Progress dialog shown while an addressed submit is in flight; SubmitOnCliclListener creates
	 * it and hideBaffle dismisses it.
	 */
	private TransProDialog dialog = null;

	/**
	 * May be null; postCheck then sends an empty turn name.
	 */
	private CheckRule rule;

	public CheckLocationListenerByAlarm(Activity activity,
			DoCheck.CheckFinishListener checkFinishListener,
			LocationClient position, CheckRule rule) {
		pActivity = activity;
		// The cast requires the application object to be a CAMApp, otherwise construction throws
		// ClassCastException.
		app = (CAMApp) pActivity.getApplication();
		this.checkFinishListener = checkFinishListener;
		 this.position = position;
		this.rule = rule;

	}

	public void setCheckType(boolean checkType) {
		this.checkType = checkType;
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// The first fix raises the counter to 1 and is handled; later fixes make it 2, 3 and so on
		// and return at once, so bdLocation keeps the first fix.
		whichRequestLocation++;
		if (whichRequestLocation != 1) {
			return;
		}

		// A fix that Helper.isLocFailed rejects clears bdLocation, so the polling thread treats it
		// as no location at all.
		if (bdLocation != null
				&& !Helper.isLocFailed(bdLocation.getLatitude(),
						bdLocation.getLongitude())) {
			this.bdLocation = bdLocation;
			String addr1 = bdLocation.getAddrStr();
			String addr2 = LocationConverter.buildBaiduPoiAddress(bdLocation);
			// Builds the app-wide address: addr1 "X" with addr2 "Y" gives "XY"; an empty or
			// garbled addr1 falls back to addr2 alone; if both are unusable, "" is stored.
			if (StringUtil.isEmpty(addr1) || MessyCodeCheck.isMessyCode(addr1)) {
				if (StringUtil.isEmpty(addr2)
						|| MessyCodeCheck.isMessyCode(addr2)) {
					setAddress("");
				} else {
					setAddress(addr2);
				}
			} else {
				addr2 = (StringUtil.isEmpty(addr2) || MessyCodeCheck
						.isMessyCode(addr2)) ? "" : addr2;
				setAddress(addr1 + addr2);
			}
		} else {
			this.bdLocation = null;
		}

	}

	private void setAddress(String addr1) {
		try {
			// Commas are removed before storing; if replaceAll throws, the value is stored
			// unchanged.
			app.setAddress(addr1.replaceAll(",", ""));
		} catch (Throwable e) {
			app.setAddress(addr1);
		}
	}

	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
	 * looper. The 10-second timeout runs there, while polling runs on a new thread.
	 */
	public void doCheck() {
		// [第一步]
		// 地图地位，等待10秒，强制进入轮询判断
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isOutOfTime4Loc = true;
			}
		}, 10 * 1000);
		// 轮询等待定位结果
		new Thread(new TryLocRunnable()).start();

	}

	/**
	 * Takes the direction from isCheckIn rather than the checkType field, and hands DoCheckByAlarm
	 * a null rule. This differs from the four-argument postCheck.
	 */
	public void postCheck(String memo, ArrayList<String> picPaths,
			ArrayList<ProjectWork> projectWorks,
			ArrayList<MissionWork> missionWorks, boolean isCheckIn,
			String projectId, ArrayList<String> fileIds, String contentId,
			String cusId, String cusType, String cusContent) {
		JSONObject params = new JSONObject();
		try {
			params.put("checktype", isCheckIn ? 0 : 1);
			// Coordinates that Helper flags as failed are sent as 0.0; with no fix, lng, lat and
			// accuracy are 0 and mockprobability is left out.
			if (bdLocation != null) {
				params.put("lng", Helper.isLatOrLngFailed(bdLocation
						.getLongitude()) ? 0.0 : bdLocation.getLongitude());
				params.put("lat", Helper.isLatOrLngFailed(bdLocation
						.getLatitude()) ? 0.0 : bdLocation.getLatitude());
				params.put("accuracy", Helper.isAccuracyFailed(bdLocation
						.getRadius()) ? 0.0 : bdLocation.getRadius());
				params.put("mockprobability",
						bdLocation.getMockGnssProbability());
			} else {
				params.put("lng", 0);
				params.put("lat", 0);
				params.put("accuracy", 0);
			}
			// projectid is sent only on check-in, as "" when absent; contentid is added only when
			// non-empty.
			if (isCheckIn) {
				if (projectId != null && !projectId.equals("")) {
					params.put("projectid", projectId);
				} else {
					params.put("projectid", "");
				}
				if (!StringUtil.isEmpty(contentId)) {
					params.put("contentid", contentId);
				}
			}
			// 已上传的文件直接提交文件id，否则提交待上传图片的md5和大小
			if (fileIds != null && fileIds.size() != 0) {
				JSONArray fileIdArray = new JSONArray();
				for (int i = 0; i < fileIds.size(); i++) {
					fileIdArray.put(i, fileIds.get(i));
				}
				params.put("fileids", fileIdArray);
			} else if (picPaths != null && picPaths.size() > 0) {
				JSONArray fileArray = new JSONArray();
				for (int i = 0; i < picPaths.size(); i++) {
					JSONObject file = new JSONObject();
					String path = picPaths.get(i);
					if (new File(path).exists()) {
						file.put("md5", MD5.fileToMD5(path));
						file.put("size", FileUtil.getFileSizes(path));
						fileArray.put(file);
					}
				}
				params.put("files", fileArray);
			}
			if (app.getFaceUtil() != null) {
				params.put("facestate", app.getFaceUtil().getFaceState());
				if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
					params.put("faceossid", app.getFaceUtil().faceFileId);
				}
			}
			// Only selected project works, and only missions with hour above 0.0, are serialised.
			JSONArray workArray = new JSONArray();
			if (projectWorks != null && projectWorks.size() > 0) {
				for (int i = 0; i < projectWorks.size(); i++) {
					ProjectWork work = projectWorks.get(i);
					JSONObject workJson = new JSONObject();
					if (work.isSelected()) {
						if (work.getId() != null && !work.getId().equals("")) {
							workJson.put("id", work.getId());
						}
						if (!StringUtil.isEmpty(work.getContentId())) {
							workJson.put("contentid", work.getContentId());
						}
						workJson.put("hours", work.getHours());
						workJson.put("remark", work.getRemark());
						workJson.put("projectid", work.getProject().getId());
						workArray.put(workJson);
					}
				}
			}
			JSONArray missionArray = new JSONArray();
			if (missionWorks != null && missionWorks.size() > 0) {
				for (int i = 0; i < missionWorks.size(); i++) {
					MissionWork work = missionWorks.get(i);
					JSONObject missionJson = new JSONObject();
					if (work.hour > 0.0) {
						missionJson.put("missionid", work.id);
						missionJson.put("projectid", work.projectId);
						missionJson.put("progress", work.progress);
						missionJson.put("taketime", work.hour);
						missionJson.put("workdetail", work.detail);
						missionArray.put(missionJson);
					}
				}
			}
			// Work data is attached only on check-out and is chosen by CAMApp.checkType: 3 sends
			// missions, 1 sends works, and any other value sends neither.
			if (!isCheckIn) {
				if (CAMApp.checkType == 3) {
					params.put("missions", missionArray);
				}
				if (CAMApp.checkType == 1) {
					params.put("works", workArray);
				}
			}
			params.put("turnname", "");
			params.put("method",
					LocationConverter.convertLocMethod(CAMApp
							.getLocationMethod()));
			if (memo != null) {
				params.put("memo", memo);
			}
			// A null picPaths gives 0; otherwise the list size is sent.
			params.put("picnum", picPaths != null && picPaths.size() >= 0
					&& picPaths != null ? picPaths.size() : 0);
			String sSSID = CAMApp.getInstance().getSSID();
			if (!StringUtil.isEmpty(sSSID)) {
				params.put("ssid", sSSID);
			}
			String mac = app.getWifiMac();
			if (!TextUtils.isEmpty(mac)) {
				params.put("mac", mac);
			}
			if (CAMApp.isRoot) {
				params.put("phoneabnormal", 1);
			}
			params.put("phonetype", Build.MODEL);
			params.put("version", 120);
			if (!TextUtils.isEmpty(cusId)) {
				params.put("cusid", cusId);
			}
			if (!TextUtils.isEmpty(cusType)) {
				params.put("custype", cusType);
			}
			if (!TextUtils.isEmpty(cusContent)) {
				params.put("cuscontent", cusContent);
			}
			// The payload is logged before sending. A JSONException skips the remaining keys, but
			// everything added before it is still posted.
			CheckLogUtil.saveCheckLog(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity se;
		try {
			// If encoding fails, se stays null and the request goes out with a null entity.
			se = new StringEntity(params.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			se = null;
		}

		HttpPost httpPost = new HttpPost(
				app.getRequestUrl().req(RequestURL.Path.Check));
		httpPost.setEntity(se);
		HttpJson hj0 = new HttpJson(httpPost);

		// The recorded address is the raw getAddrStr of the fix, or null when there is no fix.
		DoCheckByAlarm doCheckByAlarm = new DoCheckByAlarm(pActivity,
				isCheckIn, bdLocation, checkFinishListener, null, position);
		if (bdLocation != null) {
			doCheckByAlarm.setReCodeAddr(bdLocation.getAddrStr());
		} else {
			doCheckByAlarm.setReCodeAddr(null);
		}
		doCheckByAlarm.execute(hj0);
	}

	// [第二步]
	private class TryLocRunnable implements Runnable {
		/**
		 * Busy-waits with no sleep until bdLocation has a non-empty address or the timeout flag is
		 * set, so it keeps a CPU busy for up to 10 seconds.
		 */
		@Override
		public void run() {
			/*
			 * 定位成功或等待超时后退出轮询
			 */
			while ((bdLocation == null || StringUtil.isEmpty(bdLocation
					.getAddrStr())) && !isOutOfTime4Loc) {
			}

			/*
			 * [第三步]
			 */
			// 已取到地址直接签到；只有坐标时反向地理编码取地址
			if (bdLocation != null && bdLocation.getAddrStr() != null
					&& bdLocation.getAddrStr().trim().length() != 0) {
				// Message 0 without obj makes locFinishHandler call checkWithLocation(BDLocation),
				// which rebuilds the address from the fix.
				locFinishHandler.sendEmptyMessage(0);
			} else if (bdLocation != null
					&& !Helper.isZero(bdLocation.getLatitude())
					&& !Helper.isZero(bdLocation.getLongitude())) {
				LatLng l = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				// Coordinates exist but no address: a new GeoCoder is created for each lookup, and
				// its result arrives in MyOnGetGeoCoderResultListener.
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(l));
			} else {
				/*
				 * 坐标定位也失败了，不带地址签到
				 */
				locFinishHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Handles only reverse results; onGetGeoCodeResult (forward geocoding) is a no-op.
	 */
	class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}

		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult reverseGeoCodeResult) {
			// 获取反向地理编码结果
			if (reverseGeoCodeResult == null
					|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
				// A missing or failed lookup sends message 1, which submits without an address.
				locFinishHandler.sendEmptyMessage(1);
				return;
			} else {

				String addr = null;
				CAMLog.v("respone 搜索正确",
						reverseGeoCodeResult.getAddress());
				try {
					addr = reverseGeoCodeResult.getAddress().replaceAll(",",
							"");
				} catch (Throwable e) {
					addr = reverseGeoCodeResult.getAddress();
				}

				String addrTemp = LocationConverter
						.buildBaiduPoiAddress(reverseGeoCodeResult);
				if (!StringUtil.isEmpty(addrTemp)
						&& !MessyCodeCheck.isMessyCode(addrTemp)) {
					// A readable POI suffix is appended to the comma-stripped geocoded address.
					addr += addrTemp;
				}

				Message msg = new Message();
				msg.what = 0;
				msg.obj = addr;
				// Stored so that showCheckPicDialog can display the geocoded address when the fix
				// itself has none.
				recodeAddr = addr;
				locFinishHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Rebuilds an address from the fix plus its POI suffix. If the result is empty or garbled, it
	 * falls back to a reverse geocode; otherwise it submits with that address.
	 */
	private void checkWithLocation(BDLocation location) {
		// 经度
		double longitude = location.getLongitude();
		// 纬度
		double latitude = location.getLatitude();
		// 地址
		String addr = location.getAddrStr();

		try {
			// An empty catch: if getAddrStr returned null, the NullPointerException is swallowed
			// and addr stays null.
			addr = addr.replaceAll(",", "");
		} catch (Throwable e) {
		}
		String poiAddress = LocationConverter.buildBaiduPoiAddress(location);
		if (!StringUtil.isEmpty(poiAddress)
				&& !MessyCodeCheck.isMessyCode(poiAddress)) {
			addr += poiAddress;
		}

		if (addr == null || addr.trim().length() == 0
				|| MessyCodeCheck.isMessyCode(addr)) {
			// The LatLng is built from the field bdLocation, and only after that is the field
			// replaced with the location passed in.
			LatLng l = new LatLng(bdLocation.getLatitude(),
					bdLocation.getLongitude());
			bdLocation = location;
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(l));
		} else {
			checkWithLocation(addr);
		}
	}

	// 带地址签到
	private void checkWithLocation(String addr) {
		// Uses the checkType field and rule, so the direction follows setCheckType.
		DoCheckByAlarm doCheckByAlarm = new DoCheckByAlarm(pActivity,
				checkType, bdLocation, checkFinishListener, rule, position);
		doCheckByAlarm.setReCodeAddr(addr);
		doCheckByAlarm.postCheck(null);
	}

	/**
	 * Reverse-geocoded address, written by the geocoder listener and read by showCheckPicDialog.
	 */
	private String recodeAddr = null;

	/**
	 * Created during construction, so it runs on the constructing thread's looper. Messages from
	 * the polling thread and the geocoder listener are therefore handled there. what 0 submits
	 * with an address (obj holds it, or null to rebuild from the fix); what 1 submits without one.
	 */
	private Handler locFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj == null) {
					checkWithLocation(bdLocation);
				} else {
					checkWithLocation((String) msg.obj);
				}
				break;
			case 1:
				DoCheckByAlarm doCheckByAlarm = new DoCheckByAlarm(pActivity,
						checkType, bdLocation, checkFinishListener, rule,
						position);
				doCheckByAlarm.setReCodeAddr(null);
				doCheckByAlarm.postCheck(null);
				break;
			default:
				break;
			}
		};
	};

	private void checkWithNoLocation() {
		// 不定位，签到
		showCheckPicDialog(true);

	}

	/**
	 * Picks the displayed address in order: the fix's own address (comma-stripped), then
	 * recodeAddr, then NO_REC_ADDR. The addr passed to submit is "" in the last case.
	 */
	private void showCheckPicDialog(final boolean isNeedMemo) {
		final CheckMemoView checkMemoView = new CheckMemoView(pActivity);
		String addr;
		if (bdLocation != null
				&& !StringUtil.isEmpty(bdLocation.getAddrStr())
				&& !MessyCodeCheck.isMessyCode(bdLocation.getAddrStr())) {
			try {
				addr = bdLocation.getAddrStr().replaceAll(",", "");
			} catch (Throwable e) {
				addr = bdLocation.getAddrStr();
			}
			checkMemoView.setLocation(addr);
		} else {
			if (!StringUtil.isEmpty(recodeAddr)
					&& !MessyCodeCheck.isMessyCode(recodeAddr)) {
				try {
					addr = recodeAddr.replaceAll(",", "");
				} catch (Throwable e) {
					addr = recodeAddr;
				}
				// The view shows recodeAddr as stored, while the comma-stripped copy in addr is
				// what gets submitted.
				checkMemoView.setLocation(recodeAddr);
			} else {
				addr = "";
				checkMemoView.setLocation(NO_REC_ADDR);
			}
		}

		final CustomDialog customDialog = new CustomDialog(pActivity);
		customDialog.setCancelable(false);
		customDialog.setTitle((checkType ? "签到" : "签退") + "说明");

		checkMemoView.setCheckTipTextContent(true, checkType, 322);
		customDialog
				.setView(checkMemoView)
				.setPositiveButton(
						checkType ? R.string.check_in_submit
								: R.string.check_out_submit,
						new SubmitOnCliclListener(customDialog, checkMemoView,
								isNeedMemo, addr))
				.setNegativeButton(R.string.check_submit_cancel,
						new CancelOnCliclListener(customDialog, checkMemoView))
				.showDialog();
		checkMemoView.setCustomDialog(customDialog);
		customDialog.decideBottomLayout();
		// On a DeferCheckDialog host, its own views are hidden once the memo dialog is showing.
		if (pActivity instanceof DeferCheckDialog) {

			((DeferCheckDialog) pActivity).hideAll();
		}

	}

	/**
	 * 取消按钮监听对象
	 * 
	 */
	private class CancelOnCliclListener implements View.OnClickListener {
		private CustomDialog mDialog;
		private CheckMemoView checkMemoView;

		public CancelOnCliclListener(CustomDialog dialog,
				CheckMemoView localCheckPicView) {
			mDialog = dialog;
			checkMemoView = localCheckPicView;
		}

		/**
		 * Tears down in order: releases the dialog through DialogReflect, unregisters the image
		 * adapter, dismisses, and clears any toast. A DeferCheckDialog host also stops the
		 * location client and finishes.
		 */
		@Override
		public void onClick(View v) {
			DialogReflect.distoryDialog(mDialog);
			checkMemoView.unregisterNotifyImageAdapter();
			mDialog.dismiss();
			T.hideToast();
			if (pActivity instanceof DeferCheckDialog) {

				position.stop();
				pActivity.finish();
			}
			
		}
	}

	/**
	 * 提交按钮监听对象
	 * 
	 */
	private class SubmitOnCliclListener implements View.OnClickListener {
		private CustomDialog mDialog;
		private CheckMemoView checkMemoView;
		private boolean isNeedMemo;
		private String addr;
		private View submitBtn = null;

		/**
		 * Passed to DoCheckByAlarm when an address exists. what 0 dismisses the memo dialog and
		 * the progress dialog; what 1 only hides the progress dialog and re-enables the submit
		 * button.
		 */
		private Handler dismissHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					doUnregister();
					break;
				case 1:
					hideBaffle();
					break;

				default:
					break;
				}
			}
		};

		public SubmitOnCliclListener(CustomDialog dialog,
				CheckMemoView localCheckPicView, boolean isNeedMemo,
				String addr) {
			mDialog = dialog;
			checkMemoView = localCheckPicView;
			this.isNeedMemo = isNeedMemo;
			this.addr = addr;
		}

		@Override
		public void onClick(View v) {
			submitBtn = v;
			// Disabled to block a second submit; every early return re-enables it, as does
			// hideBaffle.
			submitBtn.setClickable(false);

			DialogReflect.keepDialog(mDialog);

			String memo = checkMemoView.getMemo();
			// If nothing is typed and a memo is required, the checked box's text is used, and the
			// submit stops with a toast when no box is checked. If a memo is optional, the checked
			// text (possibly null) is used. Typed memos are saved into history.
			if (StringUtil.isEmpty(memo)) {
				if (isNeedMemo) {
					if (checkMemoView.getSelectCheckBoxText() == null) {
						showToast("请说明原因");
						submitBtn.setClickable(true);
						return;
					} else {
						memo = checkMemoView.getSelectCheckBoxText();
					}
				}else {
					memo = checkMemoView.getSelectCheckBoxText();
				}
			} else {
				setConfigHistoryItems(memo);
			}

			DialogReflect.distoryDialog(mDialog);
			ArrayList<String> list = checkMemoView.getImagePathList();
			int picNum = list == null ? 0 : list.size();

			// When the app forces photos, a submit with zero pictures stops here with a toast.
			if (picNum == 0 && app.isForcedPic()) {
				showToast("请拍照上传");
				submitBtn.setClickable(true);
				return;
			}
			app.setBeforeRenamePhotoList(list);

			// With no address, the dialog closes at once and no progress dialog or handler is
			// used; otherwise a TransProDialog covers the request until dismissHandler closes it.
			if (StringUtil.isEmpty(addr)) {
				doUnregister();
				postCheck(memo, addr, picNum, null);
			} else {
				dialog = new TransProDialog(pActivity, R.style.TransDialog);
				dialog.show();
				postCheck(memo, addr, picNum, dismissHandler);
			}

		}

		/**
		 * Does nothing when the dialog, view or activity is missing; otherwise it also hides the
		 * progress dialog and re-enables the button.
		 */
		private void doUnregister() {
			if (mDialog == null || checkMemoView == null
					|| pActivity == null) {
				return;
			}
			hideBaffle();
			checkMemoView.unregisterNotifyImageAdapter();
			mDialog.dismiss();
		}
		
		private void hideBaffle(){
			if (dialog != null) {
				dialog.dismiss();
			}
			if (submitBtn != null) {
				submitBtn.setClickable(true);
			}
		}

	}

	/**
	 * Builds the lighter request used by the memo dialog: coordinates (0 when there is no fix),
	 * the rule's turn name, the location text, the memo and device data. It then hands everything
	 * to DoCheckByAlarm along with the optional dismiss handler.
	 */
	public void postCheck(String memo, String addr, int picNum,
			Handler dismissDialogHandler) {
		JSONObject params = new JSONObject();
		try {
			params.put("checktype", checkType ? 0 : 1);
			params.put("lng", bdLocation == null ? 0 : bdLocation
					.getLongitude());
			params.put("lat", bdLocation == null ? 0 : bdLocation.getLatitude());
			params.put("mockprobability", bdLocation == null ? 0
					: bdLocation.getMockGnssProbability());
			params.put("turnname", rule != null ? rule.getTurnName() : "");
			params.put("method",
					LocationConverter.convertLocMethod(CAMApp
							.getLocationMethod()));
			params.put("accuracy",
					bdLocation == null ? 0 : bdLocation.getRadius());
			// addr may be "" when no address was found; it is sent as-is.
			params.put("location", addr);
			
			if (app.getFaceUtil() != null) {
				params.put("facestate", app.getFaceUtil().getFaceState());
				if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
					params.put("faceossid", app.getFaceUtil().faceFileId);
				}
			}
			
			if (memo != null) {
				params.put("memo", memo);
			}
			String sSSID = CAMApp.getInstance().getSSID();
			if (!StringUtil.isEmpty(sSSID)) {
				params.put("ssid", sSSID);
			}
			String mac = app.getWifiMac();
			if (!TextUtils.isEmpty(mac)) {
				params.put("mac", mac);
			}
			// A negative picNum leaves picnum out of the request.
			if (picNum >= 0) {
				params.put("picnum", picNum);
			}
			if (CAMApp.isRoot) {
				params.put("phoneabnormal", 1);
			}
			params.put("phonetype", android.os.Build.MODEL);
			params.put("version", 120);
			CheckLogUtil.saveCheckLog(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity se = null;
		try {
			se = new StringEntity(params.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(
				app.getRequestUrl().req(RequestURL.Path.Check));
		httpPost.setEntity(se);
		HttpJson hj0 = new HttpJson(httpPost);

		DoCheckByAlarm doCheckByAlarm = new DoCheckByAlarm(pActivity,
				checkType, bdLocation, checkFinishListener, rule, position);
		doCheckByAlarm.setReCodeAddr(addr);
		doCheckByAlarm.setDismissDialogHandler(dismissDialogHandler);
		doCheckByAlarm.execute(hj0);
	}

	private void showToast(String text) {
		T.showShort(pActivity, text);
	}

	/**
	 * Keeps a slash-separated memo history under "history_memo", holding the last two old entries
	 * plus the new memo. Example: "a/b/c/" splits to a, b, c; the window keeps b and c, giving
	 * "b/c/", and memo "d" saves "b/c/d/".
	 */
	private void setConfigHistoryItems(String memo) {
		PropertiesConfig pc = new PropertiesConfig();
		String history_memo = pc
				.loadConfig(pActivity.getApplicationContext())
				.getProperty("history_memo");

		ArrayList<String> memoArray = new ArrayList<String>(3);
		StringBuffer sb = new StringBuffer();
		if (history_memo != null && history_memo.contains("/")) {
			String[] memo_array = history_memo.split("/");
			for (String historymemo : memo_array) {
				memoArray.add(historymemo);
				if (memoArray.size() > 2) {
					memoArray.remove(0);
				}
			}
			for (int i = 0; i < memoArray.size(); i++) {
				sb.append(memoArray.get(i) + "/");
			}
		}
		// A first memo is saved as "memo/". The duplicate test is a substring match, so with
		// "b/c/" stored, memo "b" saves nothing. A stored value with no slash is replaced by just
		// the new memo.
		if (history_memo == null) {
			pc.saveProperty(pActivity.getApplicationContext(), "history_memo",
					memo + "/");
		} else if (!sb.toString().contains(memo)) {
			pc.saveProperty(pActivity.getApplicationContext(), "history_memo",
					sb.toString() + memo + "/");
		}
	}

	/**
	 * Shows the mock-location failure as a toast when neither project nor customer check is
	 * running, otherwise broadcasts it for a dialog. It then reports failure to the listener and
	 * clears the waiting overlay of the known host activity types.
	 */
	private void mockGpsCheck() {
		if (!app.isProjecCheckIsRun() && !app.cusCheckIsRun) {
			T.showLong(CAMApp.getInstance(), "无法定位，请关闭其他模拟定位软件后再尝试");
		} else {
			Intent intent = new Intent("show_dialog_filter");
			intent.putExtra("title", "定位失败");
			intent.putExtra("reason", "无法定位，请关闭其他模拟定位软件后再尝试");
			pActivity.sendBroadcast(intent);
		}
		checkFinishListener.onCheckFail();
		// A DeferCheckDialog host also gets a progress-dismiss broadcast and is finished.
		if (pActivity instanceof CheckedActivity) {
			Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
			((CheckedActivity) pActivity).setCheck(false);
		} else if (pActivity instanceof OfficeActivity) {
			Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
			((OfficeActivity) pActivity).setCheck(false);
		} else if (pActivity instanceof DeferCheckDialog) {
			pActivity.sendBroadcast(new Intent("pure_dismiss_progress_filter"));
			((DeferCheckDialog) pActivity).hideBaffleLayout();
			pActivity.finish();
		}
	}

	/**
	 * Receives POI callbacks and does nothing with them.
	 */
	public void onReceivePoi(BDLocation location) {
	}
}
