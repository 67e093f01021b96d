/*
 * Handles the result of the first login and tenant query, then moves the app on to a tenant.
 * onPostExecute either uses the result or, on most errors, a copy saved by an earlier success.
 * directInst reads the version block: a forced update stops at a permission check and an update
 * dialog; otherwise enter picks a path. A preset tenant goes to selectTenant. Otherwise pickTenant
 * (several tenants, or one without a protocol URL) or initParm (one tenant with a protocol URL)
 * chooses an entry and sets global URL, cookie and tenant state. The flow then opens a setup
 * screen or starts a DoQueryUser task, which the forwarding methods at the top use. Fields such as
 * array, whichTenant, update, result4Dialog and userprotocolurl carry state between these steps
 * and the dialog callbacks.
 */
package com.cyvonia.cam.android.phone.splash.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.PushChatBean;
import com.cyvonia.cam.android.communication.http.LiteHttpJson;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BindNewUserView;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.common.UpdateConst;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.MsgCheckTypeException;
import com.cyvonia.cam.android.phone.exception.UpdateException;
import com.cyvonia.cam.android.phone.push.LoginSucListener;
import com.cyvonia.cam.android.phone.service.UpdateService;
import com.cyvonia.cam.android.phone.update.UpdateApkService;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.TenementDialog;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.view.UpdateDialog;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import com.cyvonia.cam.android.register.activity.RegisterActivity;
import com.cyvonia.cam.android.register.activity.SettingTimeActivity;
import com.cyvonia.cam.android.register.activity.TasteAccountActivity;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.schedule.utils.WidgetUtils;
import com.cyvonia.cam.android.schedulemanager.utils.SchedulingTabHelper;
import com.cyvonia.cam.android.utils.device.DeviceIdUtils;
import com.ysbing.ypermission.PermissionManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoCheckUser extends BaseAsyncTask {
	public static final String INTENT_REQUESTURL = "requesturl";
	private PropertiesConfig config;
	private Context mContext;
	private CAMApp app;
	private Handler handler;
	private RequestURL requestUrl;
	/**
	 * Called by sendPhoneNum when the error code is 100 or 101, with requestUrl, to show the bind
	 * screen; can be replaced through setBindListener.
	 */
	private BindListener mBindListener;
	/**
	 * versionCode, versionName, updateurl and desText are filled by isUpdate and read later by the
	 * update dialogs and the update services they start.
	 */
	private int versionCode;
	private String versionName;
	/**
	 * userprotocolurl is set by directInst only in the single-tenant case; the update dialog
	 * buttons use it to choose between pickTenant (empty) and initParm (non-empty).
	 */
	private String updateurl, userprotocolurl;
	private ArrayList<String> desText;
	/**
	 * whichTenant is the index into array read by afterPickTenant and enterChoose: 0 for a single
	 * tenant, or the row tapped in the tenant dialog. update holds the value from isUpdate, and 2
	 * when the version block is missing or unreadable.
	 */
	private int whichTenant, update;
	/**
	 * Tenant list shared by pickTenant, initParm and TenementOnclick; the dialog rows are built in
	 * the same order, so a row position is a valid index here.
	 */
	private JSONArray array = null;
	/**
	 * Result kept by enter when an optional update is pending, so the update dialog buttons can
	 * resume tenant selection later.
	 */
	private JSONObject result4Dialog;
	/**
	 * Set to true only by queryHostServer.
	 */
	private boolean isReqHost = false;

	private UpdateDialog updateDialog;
	private TenementDialog dialog;
	/**
	 * Loaded in updateApk from the no_update_dialog property.
	 */
	private boolean No_Update_Dialog;

	/**
	 * Passed through to every DoQueryUser and DoQueryServerHost this class creates.
	 */
	private int noticeType = 0;
	/**
	 * Storage permissions that must be granted before the forced update dialog appears.
	 */
	private String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private LayoutProportion proportion;
	/**
	 * Entry types passed to enter. ENTERPRISE is used for several tenants, or one tenant with no
	 * protocol URL, and leads to pickTenant. EXPERIENCE is used for one tenant with a protocol URL
	 * and leads to initParm.
	 */
	private static final int ENTERPRISE = 0;
	private static final int EXPERIENCE = 1;
	/**
	 * When set before the result arrives, enter skips any choice and selectTenant uses this id.
	 */
	private String tenant = null;
	/**
	 * chatBean and pushAnnounceBean reach the DoQueryUser task only on the selectTenant path.
	 */
	private PushChatBean chatBean = null;
	private PushAnnounceBean pushAnnounceBean = null;
	private CheckBox check;
	/**
	 * When non-null, this is passed to each DoQueryUser, and pickTenant hides a DeferCheckDialog
	 * context.
	 */
	private String isCheckIn = null;
	/**
	 * Told about login failures here, and handed on to DoQueryUser only by selectTenant.
	 */
	private LoginSucListener loginSucListener = null;
	/**
	 * One builder is reused for every login-error dialog; cancelling it runs ExitTask just as the
	 * exit button does.
	 */
	private AlertDialog.Builder toastDialog;
	/**
	 * Set once directInst has run setIsShowAd, so enter does not run it a second time for the same
	 * result.
	 */
	private boolean hasSetAD = false;
	/**
	 * Stores the collaborators and prepares the shared error dialog builder; the map is handed to
	 * BaseAsyncTask and reused for every task started later.
	 */
	public DoCheckUser(Context context, CAMApp app, Handler handler,
			RequestURL requestUrl, int noticeType, BindListener listener,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.mContext = context;
		this.app = app;
		this.proportion = app.getProportion();
		this.requestUrl = requestUrl;
		this.config = new PropertiesConfig();
		this.noticeType = noticeType;
		this.handler = handler;
		this.mBindListener = listener;
		toastDialog = new AlertDialog.Builder(mContext);
		toastDialog.setCancelable(true);
		toastDialog.setOnCancelListener(new ExitTask(mContext));
	}

	/**
	 * Created only in afterPickTenant (when the tenant has no register data) or in selectTenant.
	 * Until then it is null, which is why the forwarding methods below check it.
	 */
	private DoQueryUser task;

	/**
	 * Forwards all arguments unchanged to the DoQueryUser task; the call is dropped if the task
	 * does not exist yet.
	 */
	public void ProjectPost(String spaceId, ArrayList<String> spaceNum,
			ArrayList<ProjectWork> workList, ArrayList<MissionWork> missionList,
			boolean fix, String content, ArrayList<String> attach,
			String address, String taskId, String lon, String lat) {
		if (task != null) {
			task.ProjectPost(spaceId, spaceNum, workList, missionList, fix,
					content, attach, address, taskId, lon, lat);
		}
	}

	/**
	 * Forwards the nonce to the task; dropped if the task does not exist yet.
	 */
	public void faceCheck(String nonce) {
		if (task != null) {
			task.faceCheck(nonce);
		}
	}

	/**
	 * Unlike the other forwarders this has no null check, so it may only be called after task has
	 * been created.
	 */
	public void initFaceDialog(int faceTotalCount, boolean needDialog,
			int phoneImgCount) {
		task.initFaceDialog(faceTotalCount, needDialog, phoneImgCount);
	}

	public void faceCheck(boolean drop, String address, int arenaLevel) {
		if (task != null) {
			task.faceCheck(drop, address, arenaLevel);
		}
	}

	/**
	 * Also needs an existing task; "recogFace" is the key that tells the task which face dialog to
	 * show. collectFaceFail below passes "collectFace" in the same way.
	 */
	public void recogFaceFail(String title) {
		task.changeDeviceNeedFaceDialog("recogFace", title);
	}

	public void collectFaceFail(String title) {
		task.changeDeviceNeedFaceDialog("collectFace", title);
	}

	/**
	 * The setters below must run before the result arrives, because enter, pickTenant and
	 * selectTenant read these fields once.
	 */
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public void setPushChatBean(PushChatBean chatBean) {
		this.chatBean = chatBean;
	}

	public void setPushAnnounceBean(PushAnnounceBean bean) {
		this.pushAnnounceBean = bean;
	}

	public void setCheckType(String isCheckIn) {
		this.isCheckIn = isCheckIn;
	}

	public void setLoginSucListener(LoginSucListener loginSucListener) {
		this.loginSucListener = loginSucListener;
	}

	/**
	 * Success saves the whole result under "tenant_inst_info" and continues with it. Any failure
	 * other than 100 or 101 reuses that saved copy. For example, a code of 500 with an earlier
	 * success saved continues with the old tenant list. With nothing saved, or an unparsable copy,
	 * an error dialog is shown. Codes 100 and 101 lead to the bind flow instead.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		int errCode = Helper.getErrCode(result);
		PropertiesConfig config = new PropertiesConfig();
		if (Helper.check(result)) {
			config.saveProperty(CAMApp.getInstance(), "tenant_inst_info", 
					result.toString());
			// TIMEOUT is static, so this value applies to every later HttpJson request, not just
			// this task's.
			HttpJson.TIMEOUT = 15000;
			directInst(result);
		} else {
			if (errCode != 101 && errCode != 100) {
				// fall back to the last saved tenant info
				String instInfo = config.loadConfig(CAMApp.getInstance())
						.getProperty("tenant_inst_info", "");
				if (StringUtil.isEmpty(instInfo)) {
					showErrDlg(result, errCode);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(instInfo);
						HttpJson.TIMEOUT = 15000;
						directInst(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
						showErrDlg(result, errCode);
					}
				}
			} else {
				// The bind flow gets a longer 30000 ms timeout.
				HttpJson.TIMEOUT = 30000;
				try {
					this.beforeGetMsgAuthCode(result);
				} catch (MsgCheckTypeException e) {
					toastDialog
							.setTitle(R.string.login_fail)
							.setMessage("身份验证异常")
							.setView(null)
							.setPositiveButton(R.string.dialog_exit,
									new ExitTask(mContext)).show();
				}
				// The listener is told of the failure even when the bind screen was shown.
				if (loginSucListener != null){
					loginSucListener.onLoginFail(result);
				}
			}
		}
	}

	/**
	 * Notifies the listener first, then shows the failure reason from Helper.getErrReason;
	 * setView(null) clears any view left on the shared builder.
	 */
	private void showErrDlg(JSONObject result, int errCode) {
		if (loginSucListener != null)  {
			loginSucListener.onLoginFail(result);
		}
		toastDialog.setTitle(R.string.login_fail)
				.setMessage(
						Helper.getErrReason(result, errCode))
				.setView(null)
				.setPositiveButton(
						R.string.dialog_exit,
						new ExitTask(mContext)).show();
	}

	/**
	 * 商户信息初始化
	 * 
	 * @param result
	 */
	private void directInst(JSONObject result) {
		// Clears the app's protocol URL first, so that a value from an earlier run cannot steer
		// the single-tenant path.
		try {
			app.setUserprotocolurl("");
			array = result.optJSONArray("tenantlist");
			// Default of 2 means no update, which applies when isUpdate throws because the version
			// block is missing or malformed; the exception is swallowed.
			update = 2;
			setIsShowAd(result);
			hasSetAD = true;
			try {
				update = isUpdate(result);
				CAMApp.getInstance().setIsUpdate(update);
			} catch (UpdateException e) {

			}
			// A forced update (0) never reaches tenant selection; only the permission check and
			// the forced update dialog follow.
			if (update != 0) {
				if (array == null) {
					return;
				}
				// Several tenants always take the ENTERPRISE path. With one tenant, the path
				// depends on whether that entry has a userprotocolurl. An empty list makes get(0)
				// throw, and the outer catch only logs it.
				if (array.length() > 1) {
					enter(result, ENTERPRISE);
				} else {
					userprotocolurl = ((JSONObject) array.get(0))
							.optString("userprotocolurl");
					if (userprotocolurl == null || userprotocolurl.equals("")) {
						enter(result, ENTERPRISE);
					} else {
						app.setUserprotocolurl(userprotocolurl);
						enter(result, EXPERIENCE);
					}
				}
			} else {
				checkFilePermission();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Called with the initial result and an entry type. For ENTERPRISE, handler message 5 is sent
	 * first. The ad check runs if directInst has not already done it.
	 */
	public void enter(final JSONObject result, int typeEP) {
		if (typeEP == ENTERPRISE && handler != null) {
			handler.sendEmptyMessage(5);
		}
		if (!hasSetAD) {
			setIsShowAd(result);
		}
		// The long-poll timeout is 30 s plus the server's comet_timeout in seconds. The default of
		// 240 gives 270000 ms; a comet_timeout of 60 gives 90000 ms.
		LiteHttpJson.TIMEOUT = 30000 + 1000 * result.optInt("comet_timeout",
				240);
		// A preset tenant bypasses the update value and any selection and goes straight to
		// selectTenant.
		if (tenant == null) {
			// With no update pending, selection starts at once.
			if (update == 2) {
				if (typeEP == ENTERPRISE) {
					pickTenant(result);
				} else {
					initParm(result);
				}
			}
			// An optional update (1, or any value below 2) sends messages 1 and 3 and keeps the
			// result in result4Dialog. Either outcome of the service check then makes the same
			// call for the entry type. Values above 2 take neither branch, so nothing follows.
			if (update < 2) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(3);
				}
				result4Dialog = result;
				if (ServiceUtil
						.isServiceRunning(
								mContext,
								"com.cyvonia.cam.android.phone.service.UpdateService")) {
					if (typeEP == ENTERPRISE) {
						pickTenant(result);
					} else {
						initParm(result);
					}
				} else {
					if (typeEP == ENTERPRISE) {
						pickTenant(result);
					} else {
						initParm(result);
					}
				}
			}
		} else {
			selectTenant(result, tenant);
		}
	}

	/**
	 * Asks for both storage permissions. A grant opens the forced update dialog. A denial shows a
	 * go-to-settings dialog when the context is an Activity, and otherwise a toast naming the
	 * missing permissions.
	 */
	private void checkFilePermission() {
		Helper.getPermission(mContext, permissions,
				new PermissionManager.PermissionsListener() {

					@Override
					public void onPermissionGranted() {
						forceUpate();
					}

					@Override
					public void onPermissionDenied(
							@NonNull List<PermissionManager.NoPermission> permissions) {
						super.onPermissionDenied(permissions);
						if (mContext instanceof Activity) {
							Helper.showGoSettingDlg((Activity) mContext, permissions);
						} else {
							T.show(CAMApp.getInstance(), Helper.getNoPermissionString(permissions));
						}
					}
				});
	}

	/**
	 * Shown only for a live Activity. The force button always hides itself and starts
	 * UpdateApkService with the APK URL and version code, unless that service is already running.
	 * There is no path from here on to tenant selection.
	 */
	private void forceUpate() {
		try {
			if (mContext instanceof Activity
					&& !((Activity) mContext).isFinishing()) {
				updateDialog = new UpdateDialog(mContext, versionName, desText);
				updateDialog.setForceButton("立即更新", new View.OnClickListener() {
					public void onClick(View v) {
						if (ServiceUtil
								.isServiceRunning(
										mContext,
										"com.cyvonia.cam.android.phone.update.UpdateApkService")) {
							updateDialog.hideForceBtn();
						} else {
							updateDialog.hideForceBtn();
							Intent i = new Intent(mContext,
									UpdateApkService.class);
							i.putExtra("apkurl", updateurl);
							i.putExtra("version", versionCode);
							mContext.startService(i);
						}

					}
				});
				updateDialog.showDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes download progress to the forced update dialog; does nothing if that dialog was never
	 * created.
	 */
	public void upddateProgress(int pro) {
		if (updateDialog != null) {
			updateDialog.upddateProgress(pro);
		}
	}

	/**
	 * Implemented by the caller to open the phone-binding screen for the given request URL.
	 */
	public interface BindListener {
		void displayBind(RequestURL requestUrl);
	}

	/**
	 * 发送获取msgauthcode
	 * 
	 * @param result
	 * @throws MsgCheckTypeException
	 */
	private void beforeGetMsgAuthCode(JSONObject result)
			throws MsgCheckTypeException {
		// Only phone devices go on to sendPhoneNum. Other devices get a non-cancellable dialog
		// whose only button exits, and no exception is thrown.
		if (this.app.isPhoneDevice()) {

			this.sendPhoneNum(result);
		} else {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.notice)
					.setMessage(R.string.device_not_phone)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_exit,
							new ExitTask(mContext)).show();
		}
	}

	/**
	 * Codes 100 and 101 open the bind screen through mBindListener, which must be set; any other
	 * code raises MsgCheckTypeException.
	 */
	private void sendPhoneNum(JSONObject result) throws MsgCheckTypeException {
		int errCode = Helper.getErrCode(result);
		if (errCode == 101 || errCode == 100) {
			mBindListener.displayBind(requestUrl);
		} else {
			throw new MsgCheckTypeException();
		}
	}

	/**
	 * 基础服务器查询，版本更新
	 * 
	 * @param result
	 * @return 0 为强制更新，1为非强制更新，2为无更新
	 * @throws UpdateException
	 */
	public int isUpdate(JSONObject result) throws UpdateException {
		// Throws UpdateException when "version" is absent, or when its updateurl or immediate is
		// missing or of the wrong type. versionname and versionno are optional.
		if (!result.has("version")) {
			throw new UpdateException();
		}
		int flag = 0;
		try {
			JSONObject jo = result.getJSONObject("version");
			// Fields are assigned as they are read, so a throw at immediate still leaves updateurl
			// replaced.
			updateurl = jo.getString("updateurl");
			flag = jo.getInt("immediate");
			versionName = jo.optString("versionname");
			versionCode = jo.optInt("versionno");
			desText = new ArrayList<String>();
			// A missing or bad "des" array is only logged; desText keeps whatever lines were read
			// before the error.
			try {
				JSONArray array = jo.getJSONArray("des");
				for (int i = 0; i < array.length(); i++) {
					desText.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			throw new UpdateException();
		}
		return flag;
	}

	/**
	 * A missing no_update_dialog property gives false, since Boolean.valueOf(null) is false. The
	 * download button saves NO for that flag and starts UpdateService unless it is running. It
	 * then resumes selection from result4Dialog, choosing pickTenant or initParm by
	 * userprotocolurl.
	 */
	public void updateApk(int typeEP) {
		No_Update_Dialog = Boolean
				.valueOf(config
						.loadConfig(mContext)
						.getProperty(
								UpdateConst.no_update_dialog));
		final CustomDialog builder = new CustomDialog(mContext);
		builder.setTitle("软件版本更新")
				.setMessage("亲~强烈推荐下载更新哦~新版本更稳定~")
				.setPositiveButton("下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						config.saveProperty(mContext,
								UpdateConst.no_update_dialog,
								UpdateConst.NO);
						if (ServiceUtil.isServiceRunning(mContext,
								"com.cyvonia.cam.android.phone.service.UpdateService")) {
							showToast("正在下载更新...");
						} else {
							Intent i = new Intent(mContext,
									UpdateService.class);
							i.putExtra("apkurl", updateurl);
							mContext.startService(i);
						}
						if (userprotocolurl == null
								|| userprotocolurl.equals("")) {
							pickTenant(result4Dialog);
						} else {
							initParm(result4Dialog);
						}
						builder.dismiss();
					}
				});
		builder.setCancelable(false);
		// EXPERIENCE gets a "later" button that resumes selection the same way, without
		// downloading.
		if (typeEP == EXPERIENCE) {
			builder.setNegativeButton("以后再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					if (userprotocolurl == null
							|| userprotocolurl.equals("")) {
						pickTenant(result4Dialog);
					} else {
						initParm(result4Dialog);
					}
				}
			});
			builder.showDialog();
		} else {
			// ENTERPRISE either offers to install an APK already downloaded over Wi-Fi, or offers
			// "later". When on Wi-Fi, "later" starts a silent ("nonotice") download first, then
			// always resumes with pickTenant.
			if (typeEP == ENTERPRISE) {
				final String downloadPath = app.getConfigDownloadPath();
				if (app.getConfigIsApkDownLoaded()
						&& downloadPath != null
						&& downloadPath.trim().length() != 0) {
					builder.setMessage("更新程序已在WIFI环境中下载完成，请安装");
					builder.setPositiveButton("安装", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The downloaded flag and path are cleared before installing, so the
							// install offer is not repeated on the next start.
							app.setConfigIsApkDownLoaded(false);
							app.setConfigDownloadPath("");
							builder.dismiss();
							installApk(downloadPath);
							// The process exits right after the installer is launched.
							System.exit(0);
						}
					});
				} else {
					builder.setMessage("亲~强烈推荐下载更新哦~新版本更稳定~");
					builder.setNegativeButton("以后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new ConnectionDetector(mContext)
									.isWifiAndConnected()) {
								if (!ServiceUtil
										.isServiceRunning(
												mContext,
												"com.cyvonia.cam.android.phone.service.UpdateService")) {
									Intent i = new Intent(mContext,
											UpdateService.class);
									i.putExtra("apkurl", updateurl);
									i.putExtra("nonotice", true);
									mContext.startService(i);
								}
							}
							builder.dismiss();
							pickTenant(result4Dialog);
						}
					});
				}
				builder.showDialog();
			} else {
				// Any other entry type gets only an exit button.
				builder.setNegativeButton(R.string.dialog_exit,
						new ExitTask(mContext));
				builder.showDialog();
			}
		}
	}

	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		mContext.getApplicationContext().startActivity(intent);
	}

	/**
	 * A missing tenantlist ends the method without any dialog or message.
	 */
	private void pickTenant(JSONObject result) {
		try {
			array = result.getJSONArray("tenantlist");
		} catch (JSONException ex) {
			return;
		}
		if (array == null) {
			return;
		}
		if (isCheckIn != null) {
			if (mContext instanceof DeferCheckDialog) {
				((DeferCheckDialog) mContext).hideAll();
			}
		}
		// The raw tenant list is saved under "prefix_tenants" before any choice is made.
		WidgetUtils.savePropertiesConfig(mContext, "prefix_tenants", array.toString());
		// For several tenants, the saved scheduling tab is cleared (errors ignored). Then each
		// tenant's name is collected and its tenantid is registered with its String.hashCode. An
		// entry that fails leaves a null name in its row. Messages 4, 1 and 3 are sent before the
		// chooser is shown.
		if (array.length() > 1) {
			try {
				new SchedulingTabHelper(mContext).save("");
			} catch (Throwable th){
				
			}
			String[] TenementArray = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = (JSONObject) array.get(i);
					TenementArray[i] = object.getString("name");
					String hash_tenant = object.getString("tenantid");
					app.setConfigTenantCode(hash_tenant,
							hash_tenant.hashCode());
					CAMLog.v("respone", "租户hash" + hash_tenant.hashCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
			}
			// Waits out the splash image. With a duration of 3000 ms and 1200 ms already shown,
			// the dialog is posted 1800 ms later. Once the duration has passed, or when it is 0,
			// the dialog shows at once.
			if (CAMApp.getInstance().getSplashImgDuration() != 0) {
				long mill = System.currentTimeMillis();
				if (mill - CAMApp.getInstance().getSplashStartShowTime() <= CAMApp
						.getInstance().getSplashImgDuration()) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showTenantDialog(TenementArray);
						}
					}, CAMApp.getInstance().getSplashImgDuration()
							- (mill - CAMApp.getInstance()
									.getSplashStartShowTime()));
				} else {
					showTenantDialog(TenementArray);
				}
			} else {
				showTenantDialog(TenementArray);
			}
			if (mContext instanceof DeferCheckDialog) {
				((DeferCheckDialog) mContext).hideAll();
			}
		} else {
			// With one entry, it is used directly as index 0. On an empty list the lookups throw
			// JSONException, which is logged, and afterPickTenant still runs.
			JSONObject object;
			try {
				object = (JSONObject) array.get(0);
				String hash_tenant = object.getString("tenantid");
				app.setConfigTenantCode(hash_tenant, hash_tenant.hashCode());
				CAMLog.v("respone", "租户hash" + hash_tenant.hashCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			whichTenant = 0;
			if (CAMApp.getInstance().getSplashImgDuration() != 0) {
				long mill = System.currentTimeMillis();
				if (mill - CAMApp.getInstance().getSplashStartShowTime() <= CAMApp
						.getInstance().getSplashImgDuration()) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							afterPickTenant(array);
						}
					}, CAMApp.getInstance().getSplashImgDuration()
							- (mill - CAMApp.getInstance()
									.getSplashStartShowTime()));
				} else {
					afterPickTenant(array);
				}
			} else {
				afterPickTenant(array);
			}
		}
	}

	/**
	 * Asks widgets to refresh by broadcasting REFRESH_WIDGET with request=true.
	 */
	private void sendBoad() {
		Intent intent = new Intent("com.cyvonia.cam.REFRESH_WIDGET");
		intent.putExtra("request", true);
		mContext.sendBroadcast(intent);
	}

	/**
	 * One row per tenant name; tapping a row goes through TenementOnclick. Cancelling the dialog
	 * runs ExitTask, so closing it without a choice exits.
	 */
	private void showTenantDialog(String[] TenementArray) {
		TenementAdapter adapter = new TenementAdapter(TenementArray);
		dialog = new TenementDialog(mContext);
		dialog.setAdapter(adapter);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new ExitTask(mContext));
		dialog.showDialog();

	}

	/**
	 * Applies the saved check_sound and check_vibrator settings only when present, so absent keys
	 * leave the app values unchanged.
	 */
	private void afterPickTenant(JSONArray array) {
		Properties properties = config.loadConfig(mContext);

		if (properties.containsKey("check_sound")){
			app.setChecksound(Boolean.valueOf(properties
					.getProperty("check_sound")
					));
		}
		if (properties.containsKey("check_vibrator")){
			app.setCheckvibrator(Boolean.valueOf(properties
					.getProperty("check_vibrator")
					));
		}
		sendBoad();

		JSONObject object;
		String hosturl = null;
		String tenant = null;
		String contactname = null;
		String cellphone = null;
		String tenantname = null;
		String checkBegin = "";
		String checkEnd = "";
		JSONObject registerData = null;
		try {
			object = (JSONObject) array.get(whichTenant);
			CAMApp.isShowAD = false;
			hosturl = object.optString("host", RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/") + 1));
			if (hosturl!=null&&hosturl.contains("null")){
				hosturl = RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/") + 1);
			}
			tenant = object.optString("tenantid");
			tenantname = object.optString("name");
			app.setCurrentTenantID(tenant);
			// The "inst" value is the session cookie: it is set on both HTTP clients and saved,
			// with "" when absent.
			String cookie = object.optString("inst", "");
			HttpJson.setCookie(cookie);
			LiteHttpJson.setCookie(cookie);
			PropertiesConfig config1 = new PropertiesConfig();
			config1.saveProperty(mContext, "cookie",
					cookie);
			// Register data means the tenant still needs setup: contact, phone and staff limit are
			// stored, and the work times decide which screen opens below.
			registerData = object.optJSONObject("registerdata");
			if (registerData != null) {
				checkBegin = registerData.optString("startworktime",
						"");
				checkEnd = registerData.optString("finishworktime",
						"");
				contactname = registerData
						.optString("contactname");
				cellphone = registerData.optString("cellphone");
				RegisterUtils.saveContact(mContext, contactname);
				RegisterUtils.savePhone(mContext, cellphone);
				CAMApp.staffMaxCount = registerData
						.optInt("staffnumber");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The scheme comes from the SSL flag; if the entry could not be read, hosturl is still
		// null here.
		if (CAMApp.getInstance().isRequestBySSLClient()) {
			RequestURL.url = "https://" + hosturl;
		} else {
			RequestURL.url = "http://" + hosturl;
		}
		requestUrl.setTenant(tenant);
		CAMApp.getInstance().setConfigLastTenant(tenant);
		CAMApp.tenant = tenant;
		CAMApp.tenantName=tenantname;
		// The DB helpers are reset only after CAMApp.tenant has changed. GetFailUploadMap then
		// reads failed uploads through app.getTenant() on a separate thread.
		CAMApp.getInstance().resetAllDbHelper();
		new Thread(new GetFailUploadMap()).start();
		app.setRequestUrl(requestUrl);
		if (registerData != null) {
			// A start time means working hours already exist, so AddStaffActivity opens. Without
			// one, SettingTimeActivity opens. In both cases a known calling activity is finished
			// with a slide animation.
			if (!checkBegin.equals("")) {
				CAMApp.startTime = checkBegin;
				CAMApp.endTime = checkEnd;
				Intent intent = new Intent();
				intent.setClass(mContext, AddStaffActivity.class);
				mContext.startActivity(intent);
				if (mContext instanceof SplashActivity) {
					((SplashActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					((SplashActivity) mContext).finish();
				} else if (mContext instanceof BindNewUserView) {
					((BindNewUserView) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					((BindNewUserView) mContext).finish();
				} else if (mContext instanceof TasteAccountActivity) {
					((TasteAccountActivity) mContext)
							.overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
					((TasteAccountActivity) mContext).finish();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, SettingTimeActivity.class);
				mContext.startActivity(intent);

				if (mContext instanceof SplashActivity) {
					((SplashActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					((SplashActivity) mContext).finish();
				} else if (mContext instanceof BindNewUserView) {
					((BindNewUserView) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					((BindNewUserView) mContext).finish();
				} else if (mContext instanceof TasteAccountActivity) {
					((TasteAccountActivity) mContext)
							.overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
					((TasteAccountActivity) mContext).finish();
				}
			}
		} else {
			// Without register data, the mobile query body is built: send time, push user id if
			// any, the compatibility flag and the device's unique id.
			JSONObject json2 = new JSONObject();
			StringEntity se2 = null;

			try {
				json2.put("cltsend", System.currentTimeMillis());
				if (app.getPushUserID()!=null){
					json2.put("user_id", app.getPushUserID());
				}
				json2.put("compatibility", true);
				String uniqueId = DeviceIdUtils.getUniqueId(mContext);
				json2.put("uniqueId", uniqueId);
			} catch (JSONException e2) {
				CAMLog.v("respone mobile", e2.toString());
				e2.printStackTrace();
			}

			try {
				CAMLog.v("respone mobile user", json2.toString());
				// If UTF-8 encoding failed, se2 would stay null and the request would carry no
				// body.
				se2 = new StringEntity(json2.toString(), "utf-8");
			} catch (UnsupportedEncodingException ee) {
				ee.printStackTrace();
			}

			HttpPost request2 = new HttpPost(
					requestUrl.req(RequestURL.Path.Mobile));
			request2.setEntity(se2);
			HttpJson mobile = new HttpJson(request2);
			// Assigning task here enables the forwarding methods. Unlike selectTenant, only the
			// check type is passed on; the push beans and login listener are not.
			task = new DoQueryUser(
					mContext, 
					handler, 
					tenant, 
					app,
					requestUrl, 
					noticeType, 
					map);
			if (isCheckIn != null) {
				task.setCheckType(isCheckIn);
			}
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), mobile);
		}
	}

	/**
	 * The widget broadcast is sent before tenantlist is parsed, so it goes out even when the
	 * method returns early.
	 */
	private void selectTenant(JSONObject result, String tenant) {
		sendBoad();
		JSONArray array = null;

		try {
			array = result.getJSONArray("tenantlist");
		} catch (JSONException e) {
			return;
		}
		if (array == null) {
			return;
		}
		String ip = null;
		Properties properties = config.loadConfig(mContext);
		if (properties.containsKey("check_sound")){
			app.setChecksound(Boolean.valueOf(properties
					.getProperty("check_sound")
					));
		}
		if (properties.containsKey("check_vibrator")){
			app.setCheckvibrator(Boolean.valueOf(properties
					.getProperty("check_vibrator")
					));
		}
		// setCurrentTenantID runs for every entry visited. It ends on the matching entry, or on
		// the last entry if none matches; with no match, ip stays null and the URL becomes the
		// scheme followed by "null".
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = (JSONObject) array.get(i);
				String tempTenant = object.optString("tenantid");
				app.setCurrentTenantID(tempTenant);
				if (tempTenant != null && tempTenant.equals(tenant)) {
					ip = object.optString("host", RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/") + 1));
					String cookie = object.optString("inst", "");
					CAMApp.tenantName = object.optString("name");
					HttpJson.setCookie(cookie);
					LiteHttpJson.setCookie(cookie);
					PropertiesConfig config1 = new PropertiesConfig();
					config1.saveProperty(mContext,
							"cookie", cookie);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (CAMApp.getInstance().isRequestBySSLClient()) {
			RequestURL.url = "https://" + ip;
		} else {
			RequestURL.url = "http://" + ip;
		}
		requestUrl.setTenant(tenant);
		CAMApp.getInstance().setConfigLastTenant(tenant);
		CAMApp.tenant = tenant;
		CAMApp.getInstance().resetAllDbHelper();

		// This body carries only the send time, unlike the one built in afterPickTenant.
		JSONObject json2 = new JSONObject();
		StringEntity se2 = null;

		try {
			json2.put("cltsend", System.currentTimeMillis());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {
			se2 = new StringEntity(json2.toString(), "utf-8");
		} catch (UnsupportedEncodingException ee) {
			ee.printStackTrace();
		}

		HttpPost request2 = new HttpPost(requestUrl.req(RequestURL.Path.Mobile));
		request2.setEntity(se2);
		HttpJson j3 = new HttpJson(request2);
		// Passes on the check type, push beans and login listener when set, then runs on the
		// unlimited pool.
		task = new DoQueryUser(mContext, handler, tenant, app, requestUrl,
				noticeType, map);
		if (isCheckIn != null) {
			task.setCheckType(isCheckIn);
		}
		if (chatBean != null) {
			task.setPushChatBean(chatBean);
		}
		if (pushAnnounceBean != null) {
			task.setPushAnnounceBean(pushAnnounceBean);
		}
		if (loginSucListener != null) {
			task.setLoginSucListener(loginSucListener);
		}
		task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), j3);

	}

	/**
	 * Sets isReqHost and runs DoQueryServerHost with the plain execute, not on the unlimited pool
	 * used elsewhere.
	 */
	@Deprecated
	private void queryHostServer() {
		isReqHost = true;
		HttpPost hostRequest = new HttpPost(
				"http://server.example/informative/gethost?name=app");
		HttpJson hostConn = new HttpJson(hostRequest);
		DoQueryServerHost hostQuery = new DoQueryServerHost(mContext, handler,
				app, noticeType, mBindListener, map);
		hostQuery.execute(hostConn);
	}

	public void setBindListener(BindListener listener) {
		this.mBindListener = listener;
	}

	/**
	 * Recomputes the long-poll timeout with the same formula as enter, because the update dialogs
	 * call this directly. The first tenant is always used; its hash code is registered and
	 * whichTenant is reset to 0. enterChoose runs after the same splash wait as in pickTenant.
	 */
	public void initParm(JSONObject result) {
		LiteHttpJson.TIMEOUT = 30000 + 1000 * result.optInt("comet_timeout",
				240);
		try {
			array = result.getJSONArray("tenantlist");
			if (array == null) {
				return;
			}
			JSONObject object;
			try {
				object = (JSONObject) array.get(0);
				String hash_tenant = object.getString("tenantid");
				app.setConfigTenantCode(hash_tenant, hash_tenant.hashCode());
				CAMLog.v("respone", "租户hash" + hash_tenant.hashCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			whichTenant = 0;
			if (CAMApp.getInstance().getSplashImgDuration() != 0) {
				long mill = System.currentTimeMillis();
				if (mill - CAMApp.getInstance().getSplashStartShowTime() <= CAMApp
						.getInstance().getSplashImgDuration()) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							enterChoose(array);
						}
					}, CAMApp.getInstance().getSplashImgDuration()
							- (mill - CAMApp.getInstance()
									.getSplashStartShowTime()));
				} else {
					enterChoose(array);
				}
			} else {
				enterChoose(array);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Like afterPickTenant, but it also applies the entry's protocol URL, sends message 3, and
	 * reads no register data.
	 */
	private void enterChoose(JSONArray array) {
		Properties properties = config.loadConfig(mContext);
		if (properties.containsKey("check_sound")){
			app.setChecksound(Boolean.valueOf(properties
					.getProperty("check_sound")
					));
		}
		if (properties.containsKey("check_vibrator")){
			app.setCheckvibrator(Boolean.valueOf(properties
					.getProperty("check_vibrator")
					));
		}
		if (handler != null) {
			handler.sendEmptyMessage(3);
		}
		JSONObject object;
		String hosturl = null;
		String tenant = null;
		String tenantname = null;
		try {
			object = (JSONObject) array.get(whichTenant);
			CAMApp.isShowAD = false;
			String protocolurl = object.optString("userprotocolurl");
			app.setUserprotocolurl(protocolurl);
			hosturl = object.optString("host", RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/") + 1));
			if (hosturl!=null&&hosturl.contains("null")){
				hosturl = RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/") + 1);
			}
			tenant = object.optString("tenantid");
			tenantname = object.optString("name");
			app.setCurrentTenantID(tenant);
			String cookie = object.optString("inst", "");
			HttpJson.setCookie(cookie);
			LiteHttpJson.setCookie(cookie);
			PropertiesConfig config1 = new PropertiesConfig();
			config1.saveProperty(mContext, "cookie",
					cookie);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (CAMApp.getInstance().isRequestBySSLClient()) {
			RequestURL.url = "https://" + hosturl;
		} else {
			RequestURL.url = "http://" + hosturl;
		}
		requestUrl.setTenant(tenant);
		CAMApp.getInstance().setConfigLastTenant(tenant);
		CAMApp.tenant = tenant;
		CAMApp.tenantName = tenantname;
		CAMApp.getInstance().resetAllDbHelper();
		app.setRequestUrl(requestUrl);
		// Splash and bind screens move to RegisterActivity and finish. For TasteAccountActivity
		// only message 6 is sent; any other context gets no further step.
		if (mContext instanceof BindNewUserView
				|| mContext instanceof SplashActivity) {
			Intent intent = new Intent();
			intent.setClass(mContext, RegisterActivity.class);
			mContext.startActivity(intent);
			if (mContext instanceof SplashActivity) {
				((SplashActivity) mContext).finish();
				((SplashActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (mContext instanceof BindNewUserView) {
				((BindNewUserView) mContext).finish();
				((BindNewUserView) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (mContext instanceof TasteAccountActivity) {
			if (handler != null)
				handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Short toast on mContext.
	 */
	private void showToast(String message) {
		android.widget.Toast.makeText(mContext, message,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the server about the app's current version code; the result is handled by
	 * DoQueryVersion with no handler.
	 */
	private void queryVersion() {
		HttpPost request = new HttpPost(requestUrl.reqVersion(app
				.getVersionCode()));
		DoQueryVersion version = new DoQueryVersion(mContext, null, map);
		version.execute(new HttpJson(request));
	}

	/**
	 * Inner task that reads the outer fields config, app, updateurl, userprotocolurl and
	 * result4Dialog, so its dialogs resume the outer tenant flow.
	 */
	class DoQueryVersion extends BaseAsyncTask {

		public DoQueryVersion(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// super runs first so the base class can finish its own handling; a cancelled task
			// then shows nothing.
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (Helper.check(result)) {
				JSONObject jo = result.optJSONObject("version");
				if (jo != null) {
					String versionName = jo.optString("versionname");
					int type = jo.optInt("immediate", 2);// 0:强制更新
															// 1：提醒更新
															// 2：不更新
					String url = jo.optString("updateurl");
					ArrayList<String> des = new ArrayList<String>();
					try {
						JSONArray array = jo.getJSONArray("des");
						for (int i = 0; i < array.length(); i++) {
							des.add(array.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showDialogMessage(type, versionName, des);
				}
			}
		}

		/**
		 * Type 1 shows an UpdateDialog where both buttons resume tenant selection, "update now"
		 * after starting UpdateService. Type 0 mirrors the ENTERPRISE branch of updateApk. Any
		 * other type shows nothing.
		 */
		private void showDialogMessage(int type, final String versionName,
				final ArrayList<String> des) {
			final UpdateDialog updateDialog = new UpdateDialog(mContext,
					versionName, des);
			if (type == 1) {
				updateDialog.setNegativeButton("立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						config.saveProperty(mContext,
								UpdateConst.no_update_dialog,
								UpdateConst.NO);
						if (!ServiceUtil.isServiceRunning(mContext,
								"com.cyvonia.cam.android.phone.service.UpdateService")) {
							Intent i = new Intent(mContext,
									UpdateService.class);
							i.putExtra("apkurl", updateurl);
							mContext.startService(i);
						} else {
							showToast("正在下载更新...");
						}
						if (userprotocolurl == null
								|| userprotocolurl.equals("")) {
							pickTenant(result4Dialog);
						} else {
							initParm(result4Dialog);
						}
						updateDialog.dismiss();
					}
				});
				updateDialog.setPositiveButton("以后再说", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						updateDialog.dismiss();
						if (userprotocolurl == null
								|| userprotocolurl.equals("")) {
							pickTenant(result4Dialog);
						} else {
							initParm(result4Dialog);
						}
					}
				});
				updateDialog.showDialog();
			} else if (type == 0) {
				final CustomDialog builder = new CustomDialog(mContext);
				final String downloadPath = app.getConfigDownloadPath();
				if (app.getConfigIsApkDownLoaded()
						&& downloadPath != null
						&& downloadPath.trim().length() != 0) {
					builder.setMessage("更新程序已在WIFI环境中下载完成，请安装");
					builder.setPositiveButton("安装", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							app.setConfigIsApkDownLoaded(false);
							app.setConfigDownloadPath("");
							builder.dismiss();
							installApk(downloadPath);
							System.exit(0);
						}
					});
				} else {
					builder.setMessage("亲~强烈推荐下载更新哦~新版本更稳定~");
					builder.setNegativeButton("以后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (new ConnectionDetector(mContext)
									.isWifiAndConnected()) {
								if (!ServiceUtil
										.isServiceRunning(
												mContext,
												"com.cyvonia.cam.android.phone.service.UpdateService")) {
									Intent i = new Intent(mContext,
											UpdateService.class);
									i.putExtra("apkurl", updateurl);
									i.putExtra("nonotice", true);
									mContext.startService(i);
								}
							}
							builder.dismiss();
							pickTenant(result4Dialog);
						}
					});
				}
				builder.showDialog();
			}
		}

	}

	/**
	 * Only the first entry with isshowad true counts. It sets CAMApp.isShowAD to false and, on the
	 * splash screen, calls loadSplashAd. Non-object entries are skipped, and a missing or empty
	 * list changes nothing.
	 */
	private void setIsShowAd(JSONObject result) {
		JSONArray array = result.optJSONArray("tenantlist");
		if (array == null || array.length() == 0) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			if (jsonObject == null) {
				continue;
			}
			if (jsonObject.optBoolean("isshowad", false)) {
				CAMApp.isShowAD = false;
				if (mContext instanceof SplashActivity) {
					((SplashActivity) mContext).loadSplashAd();
				}
				break;
			}
		}
	}

	/**
	 * Backs the tenant dialog with the name array; a null or empty array gives zero rows.
	 */
	class TenementAdapter extends BaseAdapter {
		String[] TenementArray;

		public TenementAdapter(String[] array) {
			super();
			this.TenementArray = array;
		}

		@Override
		public int getCount() {
			return ((TenementArray == null || TenementArray.length <= 0) ? 0
					: TenementArray.length);
		}

		@Override
		public Object getItem(int position) {
			return ((TenementArray == null || TenementArray.length <= 0) ? null
					: TenementArray[position]);
		}

		@Override
		public long getItemId(int position) {
			return ((TenementArray == null || TenementArray.length <= 0) ? 0
					: TenementArray.length);
		}

		/**
		 * A new row is inflated for each call, without using convertView. The row height is forced
		 * to proportion.tableRowH only at font scale 1.0 or less, so larger fonts keep the
		 * layout's own height.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					mContext).inflate(R.layout.dialog_item, null);
			TextView txt = (TextView) layout.findViewById(R.id.item_text);
			RelativeLayout lay = (RelativeLayout) layout
					.findViewById(R.id.item_lay);

			float fs = mContext.getResources().getConfiguration().fontScale;
			if (fs <= 1.0f) {
				ViewGroup.LayoutParams lp = lay.getLayoutParams();
				lp.height = proportion.tableRowH;
			}
			txt.setText(TenementArray[position]);
			lay.setOnClickListener(new TenementOnclick(position));
			return layout;
		}

	}

	/**
	 * Holds a row position. A tap stores it in whichTenant, closes the dialog and continues with
	 * afterPickTenant on the shared array.
	 */
	class TenementOnclick implements View.OnClickListener {

		int flag;

		public TenementOnclick(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			whichTenant = flag;
			dialog.dismiss();
			afterPickTenant(array);
		}

	}

	/**
	 * Loads the four failed-upload maps for the current tenant from FailUploadConfig. The apply
	 * map uses its own parser, and any Throwable is only logged, so the login flow is not
	 * interrupted.
	 */
	private class GetFailUploadMap implements Runnable {

		public GetFailUploadMap() {
		}

		public void run() {
			try {
				app.setUploadProgressMap(
						FailUploadConfig.getFailInfoMap(
								FailUploadConfig.getFailUploadInfo(mContext,
										app.getTenant(),
										0)));
				app.setUploadLeaveProgressMap(
						FailUploadConfig.getFailInfoMap(
								FailUploadConfig.getFailUploadInfo(mContext,
										app.getTenant(),
										3)));
				app.setUploadApplyProgressMap(
						FailUploadConfig.getApplyFailInfoMap(
								FailUploadConfig.getFailUploadInfo(mContext,
										app.getTenant(),
										8)));
				app.setLogUploadProgressMap(
						FailUploadConfig.getFailInfoMap(
								FailUploadConfig.getFailUploadInfo(mContext,
										app.getTenant(),
										1)));
			}catch (Throwable t){
				CAMLog.v("respone", "待上传图片信息获取失败");
			}
		}

	}
}
