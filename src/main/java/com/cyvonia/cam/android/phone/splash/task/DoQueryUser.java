/*
 * Handles the server's reply to the user query sent when the app starts or logs in, and then
 * starts either the main screen or a clock-in. On success, onPostExecute copies the reply's
 * settings into CAMApp statics, the app object and saved properties, and starts follow-up queries.
 * When setCheckType has left isCheckIn null, it then builds the main-screen intent. Otherwise it
 * starts a clock-in, either straight through startLocBeforeCheck or after a face step whose result
 * comes back through faceCheck. On failure, each error code leads to a login or password screen or
 * to a dialog. The setters must be called before the reply arrives, because onPostExecute reads
 * their fields once.
 */
package com.cyvonia.cam.android.phone.splash.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.PushChatBean;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customerinfo.util.CustomerVersionSpUtil;
import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.GetFormListTask;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.task.QueryMissionSettingTask;
import com.cyvonia.cam.android.nvwa.task.GetNvwaFuncTask;
import com.cyvonia.cam.android.patchclock.activity.PatchClockFormActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BindNewUserView;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.check.CheckLocationListenerByAlarm;
import com.cyvonia.cam.android.phone.check.DoCheck;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.push.LoginSucListener;
import com.cyvonia.cam.android.phone.tutorial.SplashTutorialIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.BindConfigInSD;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil2;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil3;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstallSoftInfo;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.TrustConfigUtil;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.register.activity.EnterOrRegisterActivity;
import com.cyvonia.cam.android.register.activity.ModifyPwdActivity;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;
import com.cyvonia.cam.android.register.activity.PwdLoginActivity;
import com.cyvonia.cam.android.register.activity.TasteAccountActivity;
import com.cyvonia.cam.android.register.activity.UserPwdLoginActivity;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request itself is run by BaseAsyncTask, which gets the handler and the shared request queue;
 * this class acts only on the JSONObject result in onPostExecute.
 */
public class DoQueryUser extends BaseAsyncTask {

	/**
	 * Rebuilt on each initFaceDialog call and kept in a field so that its own button listeners can
	 * dismiss it.
	 */
	private CustomDialog faceCheckFailDialog;// 人脸打卡失败后提示框

	/**
	 * Set only in the success branch of onPostExecute, and read from there on instead of the json
	 * parameter.
	 */
	private JSONObject userjson;
	/**
	 * Counts taps on the recognise button of the device-change dialog and is reset to 0 when
	 * collecting is chosen. Together with firstCollectFace, it decides whether the recognise
	 * dialog also offers a collect button.
	 */
	private int checkFaceTime;
	private CustomDialog changeDeviceNeedFaceDialog; /* 设备切换提示人脸识别框 */
	private Context mContext;
	private AlertDialog.Builder toastDialog;
	/**
	 * Filled only when phoneNumber is null, so at most one of the two identities is used.
	 */
	private String deviceCode = null;
	private String phoneNumber;
	private String tenant;
	private final int SPLASH_DISPLAY_LENGHT = 0;
	public static final String DEVICE_STATE_COLLECTFACE = "collectFace";
	public static final String DEVICE_STATE_RECOGFACE = "recogFace";
	private PropertiesConfig config;

	private RequestURL requestUrl;
	/**
	 * Passed unchanged into the main intent and the password-screen intents.
	 */
	private int noticeType = 0;
	private Handler handler;
	private CAMApp app;
	/**
	 * Null selects the login path in onPostExecute; any other value selects the clock-in path and
	 * is later read with Boolean.valueOf.
	 */
	private String isCheckIn = null;
	private FaceUtil faceUtil;
	/**
	 * Becomes true after the user has chosen face collection once in the device-change dialog.
	 */
	private boolean firstCollectFace;
	/**
	 * When set, a successful login is handed to this listener instead of starting the main screen,
	 * and failures are reported to it before the screen change.
	 */
	private LoginSucListener loginSucListener = null;
	private PushChatBean chatBean = null;
	private PushAnnounceBean pushAnnounceBean = null;
	/**
	 * Created only after location permission is granted. It is stopped by MyClockCheckListener or
	 * by the branch that refuses the clock-in.
	 */
	private LocationClient position = null;
	/**
	 * Stays null until permission is granted, so ProjectPost does nothing before then.
	 */
	private CheckLocationListenerByAlarm listener;
	/**
	 * Stays true unless a device-change face step has to run first; in that case the host screen
	 * must stay open to launch the stored main intent later.
	 */
	private boolean canfinish = true;

	/**
	 * Picks the identity to log in with: the phone number unless the app reports a bind after 41,
	 * otherwise the device code. It also registers a new FaceUtil with the app.
	 */
	public DoQueryUser(Context ctx, Handler hdler, String tnt, CAMApp capp,
			RequestURL requestUrl, int noticeType,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestQueue) {
		super(ctx, hdler, requestQueue);
		// One builder is reused for every failure dialog, and cancelling it runs an ExitTask for
		// this context.
		toastDialog = new AlertDialog.Builder(ctx);
		toastDialog.setCancelable(true);
		toastDialog.setOnCancelListener(new ExitTask(ctx));
		config = new PropertiesConfig();
		mContext = ctx;
		tenant = tnt;
		this.requestUrl = requestUrl;
		this.noticeType = noticeType;
		handler = hdler;
		app = capp;
		// When getConfigIsBindSucAfter41 is true, phoneNumber stays null, which forces the
		// device-code path below.
		if (!app.getConfigIsBindSucAfter41()) {
			phoneNumber = app.getPhoneNumber();
		}
		if (phoneNumber == null) {
			deviceCode = app.getDeviceCode();
		}

		// Registering the instance with the app lets code that reaches it through
		// app.getFaceUtil() share state with this task, such as the function value set in
		// changeDeviceNeedFaceDialog.
		faceUtil = new FaceUtil(ctx, capp);
		app.setFaceUtil(faceUtil);

	}

	/**
	 * Must be called before the result arrives. Only a string equal to "true", ignoring case,
	 * later makes the location listener treat the check as true.
	 */
	public void setCheckType(String str) {
		isCheckIn = str;
	}

	public void setLoginSucListener(LoginSucListener listener) {
		loginSucListener = listener;
	}

	public void setPushChatBean(PushChatBean bean) {
		chatBean = bean;
	}

	public void setPushAnnounceBean(PushAnnounceBean bean) {
		pushAnnounceBean = bean;
	}

	/**
	 * The error code is read before Helper.check, so the failure branches can switch on it. The
	 * timeout and screen-state resets run on every reply, whether or not it succeeded.
	 */
	protected void onPostExecute(JSONObject json) {
		int errcode = Helper.getErrCode(json);
		// A static value, so every later HttpJson request uses 30 000 ms.
		HttpJson.TIMEOUT = 30 * 1000;
		CAMApp.getInstance().isScreenOff = false;
		CAMApp.getInstance().lastLockScreenTime = System.currentTimeMillis();
		if (Helper.check(json)) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
			}

			userjson = json;

			// Changes the default time zone of the whole process to GMT+08:00, which affects later
			// Calendar and date handling anywhere in the app.
			TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");

			TimeZone.setDefault(TimeZone.getDefault());
			TimeZone.setDefault(timeZone);
			// Epoch milliseconds do not depend on the time zone set just above, so the offset
			// below is not shifted by it.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The fields are read in order, so if one is missing, it and any after it stay 0 and
			// the offset comes out skewed.
			long srvsend = 0, srvrecv = 0, cltsend = 0;
			try {
				srvsend = json.getLong("srvsend");
				srvrecv = json.getLong("srvrecv");
				cltsend = json.getLong("cltsend");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Clock offset from a round trip. For example, with cltsend 1000, srvrecv 1600,
			// srvsend 1700 and currentTime 1300, ((1600-1000)+(1700-1300))/2 = 500, so the server
			// clock is 500 ms ahead.
			CAMApp.deltaTime = (srvrecv - cltsend + srvsend - currentTime) / 2;

			CAMApp.faceAcTime = userjson.optInt("faceactime");
			CAMApp.assetManagementUrl = userjson
					.optString("assetManagementUrl");
			CAMApp.isStaffCodeEnable = userjson.optBoolean("staffcodeenable");

			// A missing field gives model 0.
			int projectcheckmodel = userjson.optInt("projectcheckmodel", 0);
			CAMApp.setProjectCheckModel(projectcheckmodel);

			CAMLog.v("respone", "before start camactivity");
			CAMLog.v("respone", json.toString());
			app.setRequestUrl(requestUrl);
			app.setHaveLeaveReason(userjson.optBoolean("leavereson_notnull",
					false));
			app.setTipNumber(userjson.optInt("tipamount"));// 打卡备注条数, kept with the staff on the server

			// optJSONObject returns null when "eab" is absent; an empty object is then used so
			// both reads fall back to their defaults.
			JSONObject eabJson = userjson.optJSONObject("eab");
			if (eabJson == null) {
				eabJson = new JSONObject();
			}
			CAMApp.isPhonebookOpen = eabJson.optBoolean(
					"enable", false);
			// A missing type counts as 1 (own department). Any value other than 0 or 1 leaves the
			// phonebook style already stored unchanged.
			switch (eabJson.optInt("type", 1)) {

			case 0:
				app.setPhonebookStyle(CAMApp.ALL_DEPTS_STAFFS_STYLE);
				break;
			case 1:
				app.setPhonebookStyle(CAMApp.USER_OWN_DEPT_STAFFS);
				break;

			}
			// These settings are only passed on when the reply has a patchcheck object; otherwise
			// whatever was saved before stays in place. The location title falls back to 位置.
			JSONObject patchClockJson = userjson.optJSONObject("patchcheck");
			if (patchClockJson != null) {
				PatchClockFormActivity.saveCfgLocationTitle(patchClockJson
						.optString("locationTitle", "位置"));
				PatchClockFormActivity.saveCfgNeedCurrentLoc(patchClockJson
						.optBoolean("currentLocation"));
				PatchClockFormActivity.saveCfgSelectProject(patchClockJson
						.optBoolean("selectproject"));
			}

			// optString gives an empty string when the field is absent, and an empty state means
			// no device-change face step.
			String deviceState = userjson.optString("deviceState");
			// A missing nexttime gives 0 and a missing remindtype gives -1; both go unchanged into
			// the main intent.
			long nextupdatetime = userjson.optLong("nexttime", 0);

			int remindtype = userjson.optInt("remindtype", -1);

			// Missing config words read as 0 and are then decoded by the three FunctionConfigUtil
			// classes.
			long funcConfig = userjson.optLong("config");
			long funcConfig2 = userjson.optLong("config2");
			long funcConfig3 = userjson.optLong("config3");

			CAMApp.faceAcTime = json.optInt("faceactime");

			JSONObject ciJson = userjson.optJSONObject("ci");
			if (ciJson != null) {
				CAMApp.ci_NoSearchDataTip = ciJson.optString("msg", "没有搜索到客户");
				CAMApp.ci_IsServiceSearch = ciJson.optBoolean("serviceSearch");
				boolean clearOldData = ciJson.optBoolean("clearOldData");
				CustomerVersionSpUtil customerVersionSpUtil = app
						.getSpCustomerVersionUtil(app.getTenant());
				// The local customer database is wiped only once. The hasCleanOldData flag stops
				// later logins with clearOldData still true from wiping it again, and the stored
				// version is set back to 0.
				if (clearOldData && !customerVersionSpUtil.getHasCleanOldData()) {
					// 清空本地数据
					CAMApp.getInstance()
							.getCustomerDbHelper(CAMApp.getInstance().getTenant())
							.delete();;
					CAMApp.getInstance()
							.getSpCustomerVersionUtil(CAMApp.getInstance().getTenant())
							.setVersion(0);
					customerVersionSpUtil.setHasCleanOldData(true);
				}
			}
			FunctionConfigUtil.funcConfig(funcConfig);
			FunctionConfigUtil2.funcConfig(funcConfig2);
			FunctionConfigUtil3.funcConfig(funcConfig3);
			// 人脸识别方式
			int facemethod = userjson.optInt("facemethod", 0);
			// Saved as a string property under the tenant, so a missing facemethod is stored as
			// "0".
			PropertiesUtil.savePropertiesConfig(mContext, tenant, "face_method",
					facemethod + "");

			// 可信打卡配置funcConfig4
			long trustFuncConfig = userjson.optLong("trustconfig");
			TrustConfigUtil.funcConfig(trustFuncConfig);

			// Runs on both the login and the clock-in path. The two nulls are passed as its other
			// arguments.
			QueryMissionSettingTask queryMissionSettingTask = new QueryMissionSettingTask(
					mContext, null, null);
			queryMissionSettingTask.exe();
			// 检测定义文件以及功能适用范围
			if (isCheckIn == null) {
				String staff = userjson.optString("staff");
				// Device-code identity. If the ROM code is blank or the literal "null", or the
				// staff is 体验用户, nothing is flagged for saving, and the 体验用户 case also clears the
				// bind config on SD. Any other ROM code sets needSaveDeviceCode2SD.
				if (phoneNumber == null) {
					String ROMDeviceCode = app.getRomDeviceCode();
					if (ROMDeviceCode == null
							|| ROMDeviceCode.trim().length() == 0
							|| ROMDeviceCode.equals("null")
							|| "体验用户".equals(staff)) {
						if ("体验用户".equals(staff)) {
							BindConfigInSD.clearBindConfigInSD();
						}
					} else {
						CAMApp.needSaveDeviceCode2SD = true;
					}
				} else {
					// Phone identity. The phone number is recorded only for a real, non-blank
					// staff other than 体验用户, while the SD bind config is cleared in every case.
					if (staff != null && staff.trim().length() != 0
							&& !staff.equals("体验用户")) {
						app.setConfigPhoneNumCanGet(phoneNumber);
					}
					BindConfigInSD.clearBindConfigInSD();
				}
				// Each block loads the locally stored function list into the form util and then
				// queries for updates. If both flags are set, the Nvwa list replaces the EIP list.
				if (CAMApp.isNewEip) {
					// 检测格式数据
					ArrayList<CustfFormItem> functionList = DefinitionFileHelper
							.getFunctionList(mContext,
									CAMApp.getInstance().getTenant());

					CAMApp.getInstance().getFormUtil()
							.setFunction(functionList);
					GetFormListTask getFormListTask = new GetFormListTask(
							mContext, null, null, 0);
					getFormListTask.query();
				}
				if (CAMApp.isNvwa) {
					// 检测定制功能数据
					ArrayList<CustfFormItem> functionList = DefinitionFileHelper
							.getNvwaFunctionList(mContext,
									CAMApp.getInstance().getTenant());

					CAMApp.getInstance().getFormUtil()
							.setFunction(functionList);
					GetNvwaFuncTask getNvwaFuncTask = new GetNvwaFuncTask(
							mContext, null, null);
					getNvwaFuncTask.query();
				}
				// 新手引导回调
				SplashTutorialIntent intent = new SplashTutorialIntent();
				intent.setClass(mContext, CAMActivity.class);
				// The identity kind goes with the identity: 0 with the phone number, 1 with the
				// device code.
				if (phoneNumber != null) {
					intent.init(nextupdatetime, remindtype, userjson, tenant,
							phoneNumber, 0, noticeType);
				} else {
					intent.init(nextupdatetime, remindtype, userjson, tenant,
							deviceCode, 1, noticeType);
				}
				if (chatBean != null) {
					intent.putChatBean(chatBean);
				}
				if (pushAnnounceBean != null) {
					intent.putAnnounceBean(pushAnnounceBean);
				}
				// Needed because mContext is not always an Activity when the intent is started.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (loginSucListener != null) {
					loginSucListener.onLoginSuc(userjson);
				} else {
					// A device-change state stores the intent on the host screen instead of
					// starting it, so the face dialog can run first; BindNewUserView is also sent
					// message 4. A non-empty state other than the two constants stores the intent
					// but shows no dialog.
					if (((mContext instanceof SplashActivity) || (mContext instanceof BindNewUserView))
							&& !StringUtil.isEmpty(deviceState)) {
						canfinish = false;
						if (mContext instanceof SplashActivity) {
							((SplashActivity) mContext).mainIntent = intent;
						}
						if (mContext instanceof BindNewUserView) {
							((BindNewUserView) mContext).mainIntent = intent;
							handler.sendEmptyMessage(4);
						}
						if (DEVICE_STATE_COLLECTFACE.equals(deviceState)) {
							String collectFaceTip = "设备正在进行切换，为保证您的信息安全，请进行人脸信息的采集";
							changeDeviceNeedFaceDialog(deviceState,
									collectFaceTip);
						} else if (DEVICE_STATE_RECOGFACE.equals(deviceState)) {
							String checkface = "设备正在进行切换，为保证您的信息安全，请进行人脸识别";
							changeDeviceNeedFaceDialog(deviceState, checkface);
						}
					} else {
						mContext.startActivity(intent);
					}

				}
				if (mContext instanceof DeferCheckDialog) {
					((DeferCheckDialog) mContext).finish();
				}
			} else {
				// Clock-in path. faceidentify 0, 1 or 3 goes straight to location. Any other value
				// first needs a face step: liveness when faceAcTime is above 0 and
				// Helper.isCanFaceLive allows it, otherwise a photo.
				int faceidentify = userjson.optInt("faceidentify");
				boolean forceFaceSuccess = json.optBoolean("forcefacesuccess");
				CAMApp.faceSetting = faceidentify;
				faceUtil.forcefacesuccess = forceFaceSuccess;
				if (faceidentify == 0 || faceidentify == 1 || faceidentify == 3) {
					startLocBeforeCheck();
				} else {
					if (CAMApp.faceAcTime > 0 && Helper.isCanFaceLive()) {
						faceUtil.goFaceLiveness();
					} else {
						faceUtil.doTakePhoto();
					}
				}
			}

			if (handler != null) {
				handler.sendEmptyMessage(1000);
			}
			// False only when a device-change dialog was prepared, which keeps the host screen
			// alive.
			if (canfinish) {
				goFinish();
			}
			CAMLog.v("respone", "after start camactivity");

		} else if (errcode == 101 || errcode == 100) {
			if (loginSucListener != null) {
				loginSucListener.onLoginFail(json);
			}
			if (CAMApp.isFECO()) {
				T.showLong(CAMApp.getInstance(),
						Helper.getErrReason(json));
				Intent intent = new Intent(mContext, UserPwdLoginActivity.class);
				intent.putExtra("islogin", true);
				intent.putExtra("ismodify", false);
				intent.putExtra("isinit", false);
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			} else {
				Intent intent = new Intent(mContext, BindNewUserView.class);
				intent.putExtra("request_url", CAMApp.getInstance()
						.getRequestUrl());
				intent.putExtra("layout_proportion", CAMApp.getInstance()
						.getProportion());
				intent.putExtra("notice_type", 0);
				mContext.startActivity(intent);
				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		} else if (errcode == 302) {
			if (loginSucListener != null) {
				loginSucListener.onLoginFail(json);
			}
			if (handler != null) {
				handler.sendEmptyMessage(1000);
			}
			// The URL is stored in the app before the password screen opens; 301 below does the
			// same.
			app.setRequestUrl(requestUrl);
			Intent intent = new Intent(mContext, ModifyPwdActivity.class);
			intent.putExtra("notification", noticeType);
			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else if (errcode == 301) {
			if (loginSucListener != null) {
				loginSucListener.onLoginFail(json);
			}
			if (handler != null) {
				handler.sendEmptyMessage(1000);
			}
			app.setRequestUrl(requestUrl);
			Intent intent = new Intent(mContext, PwdLoginActivity.class);
			intent.putExtra("notification", noticeType);
			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else if (errcode == 303) {
			if (loginSucListener != null) {
				loginSucListener.onLoginFail(json);
			}
			if (handler != null) {
				handler.sendEmptyMessage(1000);
			}
			// Code 303 only shows the server's reason, with 1006 passed to Helper.getErrReason.
			// The button does nothing, and cancelling runs the ExitTask from the constructor.
			toastDialog
					.setTitle(R.string.login_fail)
					.setView(null)
					.setMessage(Helper.getErrReason(json, 1006))
					.setPositiveButton(R.string.dialog_positive, null).show();
		} else {
			if (loginSucListener != null) {
				loginSucListener.onLoginFail(json);
			}

			// The ExitTask carries the code so the exit button can pass it on.
			ExitTask exitTask = new ExitTask(mContext);
			exitTask.setRetcode(errcode);
			// The dialog is shown only while the host activity is alive; otherwise a failure is
			// reported only to the listener.
			if ((mContext instanceof Activity)
					&& !((Activity) mContext).isFinishing()) {
				// Code 201 gets a fixed message and cannot be cancelled, so the only way out is
				// the exit button. Note that setCancelable(false) stays on the shared builder.
				if (errcode == 201) {
					toastDialog.setCancelable(false);
					toastDialog
							.setTitle(R.string.login_fail)
							.setView(null)
							.setMessage("程序开小差了，请点击确定，并重新登录程序")
							.setPositiveButton(R.string.dialog_exit, exitTask)
							.show();
				} else {
					toastDialog
							.setTitle(R.string.login_fail)
							.setView(null)
							.setMessage(Helper.getErrReason(json, 1006))
							.setPositiveButton(R.string.dialog_exit, exitTask)
							.show();
				}
			}
		}
	}

	/**
	 * Finishes whichever known login or splash screen hosts this task, with a left-slide
	 * animation. The splash screen stays open while CAMApp.isShowAD is true, and any other context
	 * is left alone.
	 */
	public void goFinish() {
		if (mContext instanceof SplashActivity) {
			if (!CAMApp.isShowAD) {
				((SplashActivity) mContext).finish();
				((SplashActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (mContext instanceof BindNewUserView) {
			((BindNewUserView) mContext).finish();
			((BindNewUserView) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else if (mContext instanceof EnterOrRegisterActivity) {
			((EnterOrRegisterActivity) mContext).finish();
			((EnterOrRegisterActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else if (mContext instanceof TasteAccountActivity) {
			((TasteAccountActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			((TasteAccountActivity) mContext).finish();
		} else if (mContext instanceof PwdLoginActivity) {
			((PwdLoginActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			((PwdLoginActivity) mContext).finish();
		} else if (mContext instanceof UserPwdLoginActivity) {
			((UserPwdLoginActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			((UserPwdLoginActivity) mContext).finish();
		} else if (mContext instanceof PassWordCheckActivity) {
			((PassWordCheckActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			((PassWordCheckActivity) mContext).finish();
		}
	}

	/**
	 * Boolean.valueOf turns only "true", ignoring case, into true, so a missing isskipguide
	 * property reads as false.
	 */
	private boolean hasTutorial() {
		return Boolean.valueOf(config.loadConfig(mContext).getProperty(
				"isskipguide", "false"));
	}

	/**
	 * 申请定位权限后开始定位并打卡
	 */
	private void startLocBeforeCheck() {
		// Permission is requested through the application context, and granting it sets up and
		// starts the location check.
		final String[] locationPermissions = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION };
		Helper.getPermission(CAMApp.getInstance(), locationPermissions,
				new PermissionManager.PermissionsListener() {
					@Override
					public void onPermissionGranted() {

						// The client uses high accuracy, bd09ll coordinates, a fix every 4000 ms
						// with GPS on, a timeout of 20, and an address and POI list for each
						// result.
						LocationClientOption option = new LocationClientOption();
						option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
						option.setCoorType("bd09ll");
						option.setScanSpan(4000);
						option.setTimeOut(20);
						option.setOpenGps(true);
						option.setIsNeedAddress(true);// 是否需要地址，true为需要
						option.setIsNeedLocationPoiList(true);
						try {
							// Privacy consent is given in the same try block as, and just before,
							// the creation of the client.
							LocationClient.setAgreePrivacy(true);

							position = new LocationClient(CAMApp.getInstance());
						} catch (Exception e) {

							e.printStackTrace();

						}

						position.setLocOption(option);

						// Requires mContext to be an Activity, because of this cast.
						listener = new CheckLocationListenerByAlarm(
								(Activity) mContext,
								new MyClockCheckListener(), position, null);
						position.registerLocationListener(listener);

						if (mContext instanceof DeferCheckDialog) {
							((DeferCheckDialog) mContext).setPosition(position);
						}

						if (listener != null) {
							// Boolean.valueOf gives true only for "true" ignoring case, so any
							// other non-null isCheckIn counts as false.
							listener.setCheckType(Boolean.valueOf(isCheckIn));
						}
						String installMock = InstallSoftInfo
								.isInstallMock(mContext);
						boolean isMock = (!StringUtil.isEmpty(installMock));
						boolean developMode = Helper.isEnableDevelopModel();
						boolean isUserMock = app.isUserMockLocation();
						// For example, with the network on and no user mock, the check starts.
						// With the network off and no mock app or developer mode, only a request
						// to turn on the network is shown. Otherwise the check is refused with one
						// message, picked in this order: user mock, then installed mock app, then
						// developer mode.
						if (app.cd.isConnected() && (!isUserMock)) {

							position.start();
							position.requestLocation();
							listener.doCheck();
						} else if ((!isUserMock) && !isMock && !developMode) {

							new AlertDialog.Builder(mContext).setTitle("请打开网络")
									.show();
						} else {
							if (mContext instanceof DeferCheckDialog) {
								((DeferCheckDialog) mContext)
										.hideTransBaffleLayout();
								((DeferCheckDialog) mContext).hideBaffleLayout();
							}
							if (position != null) {
								position.stop();
							}
							if (isUserMock) {
								Helper.showShutOffFakeLoaction(mContext, "取消");
							} else if (isMock) {
								T.showLong(CAMApp.getInstance(),
										"请卸载" + installMock + "后再打卡");
							} else if (developMode) {
								T.showLong(CAMApp.getInstance(),
										"请关闭开发者模式后再打卡");
							}

						}
					}

					@Override
					public void onPermissionDenied(
							@NonNull List<PermissionManager.NoPermission> list) {
						// An Activity host gets a dialog leading to settings; any other context
						// gets a toast naming the missing permissions.
						super.onPermissionDenied(list);
						if (mContext instanceof Activity) {
							Helper.showGoSettingDlg((Activity) mContext, list);
						} else {
							T.show(CAMApp.getInstance(),
									Helper.getNoPermissionString(list));
						}
					}
				});

	}

	/**
	 * Forwards the clock-in details to the location listener. Before permission has been granted,
	 * listener is null and the call is dropped.
	 */
	public void ProjectPost(String workcontent, ArrayList<String> workfphotoid,
			ArrayList<ProjectWork> projectworklist,
			ArrayList<MissionWork> taskworklist, boolean remoteCheck,
			String address, ArrayList<String> tags, String projectId,
			String finalNoLocation, String finalLocationDiff,String applicationId) {
		if (listener != null) {
			listener.postCheck(workcontent, workfphotoid, projectworklist,
					taskworklist, remoteCheck, address, tags, projectId,
					finalNoLocation, finalLocationDiff,applicationId);
		}
	}

	/**
	 * The button labelled 取消 only dismisses the dialog. 继续打卡 resumes the clock-in: settings 0 and
	 * 1 go to location, any other setting goes to liveness when faceAcTime is above 0, otherwise
	 * to a photo.
	 */
	private void showRootDialog(final int faceSetting) {
		final BlueDialog mDialog = new BlueDialog(mContext);

		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");

		mDialog.setCancelable(false);
		mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		mDialog.setMessage("检测到您的手机已经ROOT，您的此次设备异常打卡记录将会上传到后台");
		mDialog.setPositiveButton("取消", new View.OnClickListener() {

			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		mDialog.setNegativeButton("继续打卡", new View.OnClickListener() {

			public void onClick(View view) {
				mDialog.dismiss();
				if (faceSetting == 0) {
					startLocBeforeCheck();
				} else if (faceSetting == 1) {
					startLocBeforeCheck();
				} else {
					if (CAMApp.faceAcTime > 0) {
						faceUtil.goFaceLiveness();
					} else {
						faceUtil.doTakePhoto();
					}
				}
			}
		});
		mDialog.showDialog();
	}

	/**
	 * A non-empty image id becomes faceFileId and starts the location check; an empty one shows
	 * the failure dialog without retry.
	 */
	public void faceCheck(String faceimgurl) {
		if (!StringUtil.isEmpty(faceimgurl)) {
			faceUtil.faceFileId = faceimgurl;
			startLocBeforeCheck();
		} else {
			initFaceDialog(3, false, -1);
		}
	}

	/**
	 * 人脸识别结果处理
	 * 
	 * @param canRetry
	 *            true时失败提示框提供重试，false时提供继续打卡
	 * @param faceimgurl
	 * @param type
	 *            1.人脸识别成功
	 */
	public void faceCheck(boolean canRetry, String faceimgurl, int type) {
		// Type 1 marks the face state 0 and goes on to location. Types 3 and 4 and any other value
		// show the failure dialog. Every type except 1 and 4 casts mContext to DeferCheckDialog,
		// and type 4 to CheckedActivity, so the host must match the type.
		if (type == 1) {
			faceUtil.setFaceState(0);
			faceUtil.faceFileId = faceimgurl;
			startLocBeforeCheck();
		} else if (type == 3) {
			Helper.waitingOff(((DeferCheckDialog) mContext).bafflePlate);
			initFaceDialog(0, canRetry, -1);
			faceUtil.setFaceState(1);
		} else if (type == 4) {
			Helper.waitingOff(((CheckedActivity) mContext).bafflePlate);
			initFaceDialog(1, canRetry, -1);
		} else {
			Helper.waitingOff(((DeferCheckDialog) mContext).bafflePlate);
			initFaceDialog(1, canRetry, -1);
			faceUtil.setFaceState(1);
		}
	}

	/**
	 * The message and positive button depend only on canRetry. Both positive buttons cast mContext
	 * to DeferCheckDialog to turn the waiting overlay back on.
	 */
	public void initFaceDialog(int type, boolean canRetry, int resultCode) {
		if (mContext instanceof DeferCheckDialog) {
			((DeferCheckDialog) mContext).hideAll();
		}
		faceCheckFailDialog = new CustomDialog(mContext);
		faceCheckFailDialog.setCanceledOnTouchOutside(true);
		faceCheckFailDialog.setTitle("提示");
		faceCheckFailDialog.setCancelable(false);
		faceCheckFailDialog.setNegativeButton(R.string.dialog_negative,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						faceCheckFailDialog.dismiss();
					}
				});
		if (canRetry) {
			faceCheckFailDialog.setMessage("人脸识别失败");
			faceCheckFailDialog.setPositiveButton(R.string.dialog_again,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							faceCheckFailDialog.dismiss();
							Helper.waitingOn(((DeferCheckDialog) mContext).bafflePlate);
							// Clearing faceFileId before uploading an empty image starts a fresh
							// recognition attempt.
							faceUtil.faceFileId = "";
							faceUtil.uploadImg("");
						}
					});

		} else {
			faceCheckFailDialog.setMessage("人脸识别失败，是否继续打卡");
			faceCheckFailDialog.setPositiveButton(R.string.dialog_continue,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							faceCheckFailDialog.dismiss();
							Helper.waitingOn(((DeferCheckDialog) mContext).bafflePlate);
							// Face state 1 records the failed face step, and the clock-in goes
							// ahead without a face.
							faceUtil.setFaceState(1);
							startLocBeforeCheck();
						}
					});

		}
		faceCheckFailDialog.showDialog();
	}

	/**
	 * Any earlier instance is dismissed first, so only one device-change dialog is open at a time.
	 */
	public void changeDeviceNeedFaceDialog(String state, String showMsg) {
		if (changeDeviceNeedFaceDialog != null) {
			changeDeviceNeedFaceDialog.dismiss();
		}
		changeDeviceNeedFaceDialog = new CustomDialog(mContext);
		changeDeviceNeedFaceDialog.setCanceledOnTouchOutside(true);
		changeDeviceNeedFaceDialog.setTitle("提示");

		changeDeviceNeedFaceDialog.setMessage(showMsg);
		changeDeviceNeedFaceDialog.setCancelable(true);
		if (DEVICE_STATE_RECOGFACE.equals(state)) {
			changeDeviceNeedFaceDialog.setPositiveButton(
					R.string.dialog_checkface, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mContext instanceof SplashActivity) {
								((SplashActivity) mContext).action = 1;
							}
							if (mContext instanceof BindNewUserView) {
								((BindNewUserView) mContext).action = 1;
							}
							changeDeviceNeedFaceDialog.dismiss();
							// The shared FaceUtil gets function 33 for recognition here; the
							// collect buttons set 32 before taking a photo.
							app.getFaceUtil().function = 33;
							faceUtil.goFaceLiveness();
							checkFaceTime++;
						}
					});
			// Evaluated when the dialog is built, so the collect button appears only after a
			// collect has been chosen and at least one recognition tap has followed it.
			if (firstCollectFace && checkFaceTime > 0) {
				changeDeviceNeedFaceDialog.setNegativeButton(
						R.string.dialog_pickface, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeDeviceNeedFaceDialog.dismiss();
								if (mContext instanceof SplashActivity) {
									((SplashActivity) mContext).action = 0;
								}
								if (mContext instanceof BindNewUserView) {
									((BindNewUserView) mContext).action = 0;
								}
								firstCollectFace = true;
								checkFaceTime = 0;
								app.getFaceUtil().function = 32;
								app.getFaceUtil().doTakePhoto();
							}
						});
			}
		} else {
			changeDeviceNeedFaceDialog.setPositiveButton(
					R.string.dialog_pickface, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeDeviceNeedFaceDialog.dismiss();
							if (mContext instanceof SplashActivity) {
								((SplashActivity) mContext).action = 0;
							}
							if (mContext instanceof BindNewUserView) {
								((BindNewUserView) mContext).action = 0;
							}
							firstCollectFace = true;
							checkFaceTime = 0;
							app.getFaceUtil().function = 32;
							app.getFaceUtil().doTakePhoto();
						}
					});
		}
		changeDeviceNeedFaceDialog.showDialog();
	}

	/**
	 * Success and failure end the same way: the DeferCheckDialog overlays are hidden and the
	 * location client is stopped, which ends the 4000 ms updates started in startLocBeforeCheck.
	 */
	public class MyClockCheckListener implements DoCheck.CheckFinishListener {

		@Override
		public void onCheckSuccess(boolean first, boolean second, boolean third) {
			if (mContext instanceof DeferCheckDialog) {
				((DeferCheckDialog) mContext).hideTransBaffleLayout();
				((DeferCheckDialog) mContext).hideBaffleLayout();
				((DeferCheckDialog) mContext).hideAll();
			}
			stopPosition();
		}

		@Override
		public void onCheckFail() {
			if (mContext instanceof DeferCheckDialog) {
				((DeferCheckDialog) mContext).hideTransBaffleLayout();
				((DeferCheckDialog) mContext).hideBaffleLayout();
				((DeferCheckDialog) mContext).hideAll();
			}
			stopPosition();
		}

		private void stopPosition() {
			if (position != null) {
				position.stop();
			}

		}

	}
}
