/*
 * Sends a check-in or check-out request to the server when the reminder alarm fires, and handles
 * the server's JSON reply in onPostExecute. Each postCheck overload builds a request body from
 * location, face, Wi-Fi and device data, logs it, and starts a new DoCheckByAlarm task. The reply
 * then arrives in that new task's onPostExecute. onPostExecute first checks the customer, project,
 * mission and warning flags, then switches on the error code to show success, memo dialogs, face
 * capture or failure. With forced photos, checkWithMemo starts an upload service, and a broadcast
 * receiver sends the check only after the upload succeeds. State is shared through CAMApp static
 * fields and receivers held by the application.
 */
package com.cyvonia.cam.android.phone.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.attendrank.util.AttendRankUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customercheck.activity.CustomerCheckActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.newmission.activity.MissionCheckActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.service.GuardService;
import com.cyvonia.cam.android.phone.service.TimerService;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.AgreementDialog;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.project.activity.HeadquartersProjectChckActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.other.LocationConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时提醒打卡
 */
public class DoCheckByAlarm extends BaseAsyncTask {

    /**
     * Memo-and-photo view built by checkWithMemo. Its button handlers and the upload receivers
     * read it later, so it must exist before those callbacks fire.
     */
    private CheckMemoView checkMemoView;
    /**
     * true means check-in (签到) and false means check-out (签退); it goes into the body as 0 or 1.
     * UploadPicsNoProjectSucReceiver can overwrite it with the value from its broadcast.
     */
    private boolean checkType = true;

    private CAMApp app;
    /**
     * Location fix from the location SDK; may be null. Request builders then send 0 coordinates
     * and 0 mock probability.
     */
    private BDLocation bdLocation;
    private DoCheck.CheckFinishListener checkFinishListener;
    /**
     * Shared dialog field: checkWithMemo and error codes 327/328 assign it, and the upload
     * receivers dismiss whichever dialog it holds last.
     */
    private CustomDialog mDialog;

    /**
     * Rule whose turn name is sent as "turnname"; a null rule sends an empty string.
     */
    private CheckRule rule = null;
    /**
     * Reverse-geocoded address used as "location". Each new request task receives it through
     * setReCodeAddr, and commas are stripped before sending.
     */
    private String reCodeAddr = null;
    // 拍照上传后命名过程中 保存图片ID
    private String checkId = null;
    /**
     * Shown in the memo view when no address was resolved for a non-time error.
     */
    public static final String NO_REC_ADDR = "未取到地址";

    private Activity pActivity;
    private DeferCheckDialog defDialog;
    /**
     * The sound fields are copied from DeferCheckDialog only. For any other host activity sp and
     * ringList stay null, and checkedSucess plays no sound.
     */
    private SoundPool sp;
    private int music;
    private int musicCheckIn;
    private int musicCheckOut;
    private RingtoneManager rm;
    private ArrayList<String> ringList = null;
    /**
     * Sound choice: 0 plays the single sound, 1 plays separate in/out sounds, and 2 or more plays
     * ringtone index-2. For example, 3 plays ringtone position 1.
     */
    private int index;

    private RenameFinishHandler renameFinishHandler = new RenameFinishHandler();
    /**
     * Optional handler set by the caller. Failure paths send message 1; the success path sends 0
     * when photo checking is on.
     */
    private Handler dismissDialogHandler = null;

    /**
     * Action of the broadcast sent by sendBroadcastNotifyCheckBtnStatus so other screens can
     * update their check buttons; CHECK_TYPE is its extra key.
     */
    public static final String CHECKALARM_FINISH_INTENT_FILTER = "checkalarm_finish_intent_filter";

    public static final String CHECK_TYPE = "check_type";

    public static final String CHECK_BY_ALARM = "check_by_alarm";

    /**
     * Location client that is stopped before the DeferCheckDialog host is finished.
     */
    private LocationClient position;

    /**
     * Request body that produced this task's reply. warnContinueCheck resends it with
     * "iscontinuecheck" added. The constructor leaves it null, so only tasks started by a
     * postCheck overload carry it.
     */
    public JSONObject checkJson4WarnSubmit = null;

    /**
     * Needs an Activity whose application context is a CAMApp, since the cast below fails
     * otherwise. A DeferCheckDialog host also supplies the sound settings for the success chime.
     */
    public DoCheckByAlarm(Activity pActivity, boolean checkType,
            BDLocation bdLocation,
            DoCheck.CheckFinishListener checkFinishListener, CheckRule rule, LocationClient locationClient) {

        // new Handler() with no arguments binds to the current thread's Looper, so the constructor
        // must run on a Looper thread such as the main thread.
        super(pActivity, new Handler(), null);
        this.pActivity = pActivity;
        if (pActivity instanceof DeferCheckDialog) {
            defDialog = (DeferCheckDialog) pActivity;
            sp = defDialog.sp;
            music = defDialog.music;
            musicCheckIn = defDialog.musicCheckIn;
            musicCheckOut = defDialog.musicCheckOut;
            ringList = defDialog.ringList;
            rm = defDialog.rm;
            index = defDialog.index;
        }

        this.checkType = checkType;
        this.app = (CAMApp) pActivity.getApplicationContext();
        this.bdLocation = bdLocation;
        this.checkFinishListener = checkFinishListener;
        this.rule = rule;
        this.position = locationClient;
        // When a fix is present, its address string is pushed into the CAMApp singleton as the
        // current address, replacing any earlier value.
        if (bdLocation != null) {
            CAMApp.getInstance().setAddress(bdLocation.getAddrStr());
        }
    }

    /**
     * Seeds upload progress 0 for each file name under mapKey (the check record id) before
     * uploading. The name is the text after the last "/", so "/a/b/x.jpg" gives "x.jpg"; a path
     * without "/" is used whole.
     */
    private void cacheWaitTransPhotoMap(ArrayList<String> imagePaths,
            String mapKey) {
        for (int i = 0; i < imagePaths.size(); i++) {
            String filePath = imagePaths.get(i);
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            // 缓存图片初始上传状态
            app.updateUploadProgressMap(mapKey, fileName, 0);
        }
    }

    /**
     * 发送签到签退请求
     * 
     * @param memo
     *            备注
     */
    public void postCheck(String memo) {
        StringEntity str = null;
        JSONObject wjson = new JSONObject();
        try {
            wjson.put("checktype", checkType ? 0 : 1);
            wjson.put("lng", bdLocation == null ? 0.0
                    : bdLocation.getLongitude());
            wjson.put(
                    "lat",
                    bdLocation == null ? 0.0
                            : bdLocation.getLatitude());
            wjson.put(
                    "mockprobability",
                    bdLocation == null ? 0
                            : bdLocation.getMockGnssProbability());
            // Face data is added only when a FaceUtil exists, and "faceossid" only when a face
            // file id is set. A successful reply clears that id in onPostExecute.
            if (app.getFaceUtil() != null) {
                wjson.put("facestate", app.getFaceUtil()
                        .getFaceState());
                if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
                    // 云存储成功返回的faceossid
                    wjson.put("faceossid", app.getFaceUtil().faceFileId);
                }
            }

            wjson.put("turnname", rule != null ? rule.getTurnName() : "");
            wjson.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
            wjson.put("accuracy", bdLocation != null ? bdLocation.getRadius() : 0.0);
            // Strips ASCII commas from the address, so "A路,5号" is sent as "A路5号". If anything
            // throws, the raw address is sent instead.
            try {
                wjson.put("location",
                        reCodeAddr == null ? "" : reCodeAddr.replaceAll(",", ""));
            } catch (Throwable e) {
                wjson.put("location",
                        reCodeAddr == null ? "" : reCodeAddr);
            }

            // A null memo leaves the key out, while an empty memo is sent as "".
            if (memo != null) {
                wjson.put("memo", memo);
            }
            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                wjson.put("ssid", ssid);
            }
            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                wjson.put("mac", mac);
            }
            // Devices flagged as rooted add "phoneabnormal": 1; otherwise the key is absent.
            if (CAMApp.isRoot) {
                wjson.put("phoneabnormal", 1);
            }
            wjson.put("phonetype", android.os.Build.MODEL);
            wjson.put("version",
                    120);

            // 保存打卡记录
            CheckLogUtil.saveCheckLog(wjson.toString());

        } catch (JSONException e1) {
            // If a put fails, the body keeps the keys added before the failure and the request is
            // still posted with that partial body.
            e1.printStackTrace();
        }

        try {
            str = new StringEntity(wjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Every check request in this class posts to the same RequestURL.Path.Check endpoint; only
        // the body differs.
        HttpPost checkPost = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Check));
        checkPost.setEntity(str);

        HttpJson task = new HttpJson(checkPost);
        // A fresh task handles the reply. Copying reCodeAddr and the body lets that task's
        // onPostExecute, memo dialog and warning resubmit use the same address and payload.
        DoCheckByAlarm check = new DoCheckByAlarm(
                pActivity,
                checkType,
                bdLocation,
                checkFinishListener,
                rule,
                position);
        check.setReCodeAddr(reCodeAddr);
        check.checkJson4WarnSubmit = wjson;
        check.execute(task);
    }

    public void setReCodeAddr(String reCodeAddr) {
        this.reCodeAddr = reCodeAddr;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A cancelled task reports failure and closes the waiting dialog before json is read,
        // since json may be unusable after cancellation.
        if (isCancelled()) {
            if (checkFinishListener != null) {
                checkFinishListener.onCheckFail();
            }

            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }

            return;
        }

        CheckLogUtil.saveCheckLog(json.toString());

        String checkName = checkType ? "签到" : "签退";
        // The flags default to false when the keys are absent, so a plain reply goes straight to
        // the error-code switch.
        boolean isProject = json.optBoolean("isproject", false);
        boolean isAsscus = json.optBoolean("isasscus", false);
        boolean isMission = json.optBoolean("ismission", false);
        boolean checkPic = json.optBoolean("checkpic", false);
        boolean forcedPic = json.optBoolean("forcedpic", false);
        ((DeferCheckDialog) mContext).bafflePlate.setVisibility(8);
        // 更新打卡模式
        if (Helper.check(json)) {
            // When Helper.check accepts the reply, the face settings are refreshed, the check mode
            // is reset to 0 (plain), the face id is cleared so it is not resent, and the memo
            // requirement is turned off.
            CAMApp.faceSetting = json.optInt("faceidentify");
            CAMApp.faceAcTime = json.optInt("faceactime");
            CAMApp.checkType = 0;
            app.getFaceUtil().faceFileId = "";
            app.setNeedMemo(false);
        }

        // 考勤排名
        if (CAMApp.isAttendRankingOpen) {
            AttendRankUtil.parseAttendRankingJson(json, checkType);
        }

        // Device-warning object. It is used only when none of the customer, project or mission
        // flags is set.
        JSONObject warnObject = json.optJSONObject("checkwarn");// 校验设备异常提示

        // Marks an alarm-driven check for other screens. Only the error-code branch below resets
        // it to false.
        CAMApp.isCheckByAlarm = true;
        JSONObject projObj = json.optJSONObject("project");
        Project project = null;
        // A project object in the reply is passed to ProjectCheckActivity so that screen opens on
        // it.
        if (projObj != null) {
            project = new Project();
            project.setId(projObj.optString("id"));
            project.setName(projObj.optString("name"));
        }

        if (isAsscus) {
            // Check mode 2 marks a customer check, mode 1 a project check and mode 3 a mission
            // check.
            CAMApp.checkType = 2;
            // 关联客户
            ArrayList<CustomerBean> customerList = new ArrayList<CustomerBean>();
            JSONArray arrayCus = json.optJSONArray("cuslist");
            // Missing cuslist or null entries are skipped, so the customer screen may receive an
            // empty list.
            if (arrayCus != null) {
                for (int i = 0; i < arrayCus.length(); i++) {
                    JSONObject jobj = arrayCus.optJSONObject(i);
                    if (jobj != null) {
                        CustomerBean customerBean = new CustomerBean();
                        customerBean.setCustomerid(jobj.optString("id"));
                        customerBean.code = jobj.optString("code");
                        customerBean.setName(jobj.optString("name"));

                        customerList.add(customerBean);
                    }
                }
            }
            // The customer screen gets the check type, photo flags and error code, and its result
            // returns to pActivity with request code 101. Project uses 100 and mission 102.
            Intent intent = new Intent();
            intent.setClass(mContext, CustomerCheckActivity.class);
            if (checkMemoView != null && checkMemoView.getImagePathList() != null
                    && checkMemoView.getImagePathList().size() > 0) {
                intent.putExtra("image_paths", checkMemoView.getImagePathList());
            }

            intent.putExtra("cuslist", customerList);
            intent.putExtra("checktype", checkType);
            intent.putExtra("isAlarmCheck", true);
            intent.putExtra("checkpic", checkPic);
            intent.putExtra("forcedpic", forcedPic);
            intent.putExtra("resultcode", Helper.getErrCode(json));
            pActivity.startActivityForResult(intent, 101);
            pActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

            // One receiver instance is kept in the application and registered on mContext for
            // "upload_pics_project_alarm". When the project or customer screen's photos finish
            // uploading, it posts the check with their file ids.
            if (CAMApp.getInstance().uploadPicsProjectSucReceiver == null) {
                CAMApp.getInstance().uploadPicsProjectSucReceiver = new UploadPicsProjectSucReceiver();
            }
            IntentFilter upPicSucFilter = new IntentFilter(
                    "upload_pics_project_alarm");
            registerAppReceiver(
                    CAMApp.getInstance().uploadPicsProjectSucReceiver,
                    upPicSucFilter);
            if (mContext instanceof DeferCheckDialog) {
                ((DeferCheckDialog) mContext).hideBaffleLayout();
            }
        } else if (isProject) {
            CAMApp.checkType = 1;

            Intent it = new Intent();
            it.setClass(mContext, ProjectCheckActivity.class);
            if (project != null) {
                it.putExtra("project", project);
            }
            if (checkMemoView != null && checkMemoView.getImagePathList() != null
                    && checkMemoView.getImagePathList().size() > 0) {
                it.putExtra("image_paths", checkMemoView.getImagePathList());
            }

            it.putExtra("checktype", checkType);
            it.putExtra("isAlarmCheck", true);
            it.putExtra("checkpic", checkPic);
            it.putExtra("forcedpic", forcedPic);
            it.putExtra("resultcode", Helper.getErrCode(json));

            pActivity.startActivityForResult(it, 100);
            pActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

            if (CAMApp.getInstance().uploadPicsProjectSucReceiver == null) {
                CAMApp.getInstance().uploadPicsProjectSucReceiver = new UploadPicsProjectSucReceiver();
            }
            IntentFilter upPicSucFilter = new IntentFilter(
                    "upload_pics_project_alarm");
            registerAppReceiver(
                    CAMApp.getInstance().uploadPicsProjectSucReceiver,
                    upPicSucFilter);

            if (mContext instanceof DeferCheckDialog) {
                ((DeferCheckDialog) mContext).hideBaffleLayout();
            }
        }

        else if (isMission) {
            CAMApp.checkType = 3;
            Intent it = new Intent();
            it.setClass(mContext, MissionCheckActivity.class);
            it.putExtra("checktype", checkType);
            it.putExtra("checkpic", checkPic);
            it.putExtra("forcedpic", forcedPic);
            it.putExtra("resultcode", Helper.getErrCode(json));
            // The reply's "description" is forwarded to the mission screen under the same key.
            String missionId = json.optString("description");
            it.putExtra("description", missionId);

            pActivity.startActivityForResult(it, 102);
            pActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            if (mContext instanceof DeferCheckDialog) {
                ((DeferCheckDialog) mContext).hideBaffleLayout();
            }
        }

        else if (warnObject != null) {
            showCheckWarnDialog(warnObject);
        } else {
            // From here the alarm flag is off and the reply's error code chooses the flow; codes
            // not listed fall to defaultCheck.
            CAMApp.isCheckByAlarm = false;
            int errcode = Helper.getErrCode(json);
            switch (errcode) {
            // 321, 322, 323 and 325 each go to a memo-dialog flow; 325 (needCam) reuses the 322
            // dialog type.
            case 321:
                addressError(json, checkPic, forcedPic);
                break;
            case 322:
                noLimitCheck(json, checkPic, forcedPic);
                break;
            case 323:
                timeError(json, checkPic, forcedPic);
                break;
            case 325:
                needCam(json, checkPic, forcedPic);
                break;
            case 326:// 摄像头识别
                // Code 326 stores forcefacesuccess on FaceUtil, then chooses liveness detection
                // when faceactime is above 0 and the device supports it. Otherwise it takes a
                // plain photo; for example, faceactime 0 always leads to doTakePhoto.
                app.getFaceUtil().setCheckType(checkType);
                boolean iSforce = json.optBoolean("forcefacesuccess");
                CAMApp.faceAcTime = json.optInt("faceactime");
                app.getFaceUtil().forcefacesuccess = iSforce;
                if (CAMApp.faceAcTime > 0 && Helper.isCanFaceLive()) {
                    // 跳转到活体验证
                    app.getFaceUtil().goFaceLiveness();
                } else {
                    app.getFaceUtil().doTakePhoto();
                }
                break;

            case 327:// 提示采集人脸

                // Code 327 ends the waiting state and resets the host screen's check flag, then
                // offers face collection; both buttons close the alarm window.
                if (dismissDialogHandler != null) {
                    dismissDialogHandler.sendEmptyMessage(1);
                }

                if (pActivity instanceof CheckedActivity) {
                    Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                    ((CheckedActivity) pActivity).setCheck(false);
                } else if (pActivity instanceof OfficeActivity) {
                    Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                    ((OfficeActivity) pActivity).setCheck(false);
                }

                mDialog = new CustomDialog(mContext);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                String failReason = Helper.getErrReason(json);
                mDialog.setMessage(failReason);
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(
                        R.string.dialog_pickface,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 去取人脸
                                Intent intent = new Intent();
                                // from=1 tells CollectFaceActivity the request came from a check,
                                // the same value used by the success dialog.
                                intent.putExtra("from", 1);
                                intent.setClass(mContext,
                                        CollectFaceActivity.class);
                                mContext.startActivity(intent);
                                if (mContext instanceof Activity)
                                    ((Activity) mContext).overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);

                                mDialog.dismiss();
                                finishDeferDialog();
                            }
                        });
                mDialog.setNegativeButton(R.string.dialog_negative,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                finishDeferDialog();
                            }
                        });
                mDialog.showDialog();

                break;

            case 328:// 提示拨打括号中的联系电话

                // Code 328 shows the server's reason and offers to call the number written inside
                // full-width brackets in it.
                if (dismissDialogHandler != null) {
                    dismissDialogHandler.sendEmptyMessage(1);
                }

                if (pActivity instanceof CheckedActivity) {
                    Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                    ((CheckedActivity) pActivity).setCheck(false);
                } else if (pActivity instanceof OfficeActivity) {
                    Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                    ((OfficeActivity) pActivity).setCheck(false);
                }

                mDialog = new CustomDialog(mContext);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                final String fReason = Helper.getErrReason(json);
                mDialog.setMessage(fReason);
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(
                        R.string.ringup1,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The lookbehind matches text after a full-width "（" up to the
                                // next "）", and the loop keeps the last match. For example,
                                // "请联系（123）" gives "123"; with no brackets num stays null and a
                                // toast is shown instead.
                                Pattern pattern = Pattern.compile("(?<=\\（)[^\\）]+");
                                Matcher matcher = pattern.matcher(fReason);
                                String num = null;
                                while (matcher.find()) {
                                    num = matcher.group();
                                }
                                if (!StringUtil.isEmpty(num)) {
                                    // ACTION_CALL dials without user confirmation and needs the
                                    // CALL_PHONE permission; without it startActivity throws
                                    // SecurityException.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                            + num));
                                    mContext.startActivity(intent);
                                } else {
                                    com.cyvonia.cam.android.phone.util.T.showShort(mContext, "获取联系方式失败，请稍后再试");
                                }

                                mDialog.dismiss();
                                finishDeferDialog();
                            }
                        });
                mDialog.setNegativeButton(R.string.dialog_wait,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                finishDeferDialog();
                            }
                        });
                mDialog.showDialog();
                break;

            case 330:// 更新摄像头识别参数
                ((DeferCheckDialog) mContext).initFaceDialog(0, app.getFaceUtil().forcefacesuccess, -1) ;
                break;

            case 331:// 显示协议
                // Code 331 shows the agreement page from "agreementurl" for the current check type
                // and hides the host's waiting layer.
                String agreementUrl = json.optString("agreementurl");
                AgreementDialog agreementDialog = new AgreementDialog(mContext);
                agreementDialog.setCheckType(checkType);
                agreementDialog.setUrl(agreementUrl);
                agreementDialog.show();
                if (mContext instanceof DeferCheckDialog) {
                    ((DeferCheckDialog) mContext).hideBaffleLayout();
                }
                break;

            case 0:
                // 关闭正在运行的项目、客户打卡页面
                if (app.isProjecCheckIsRun()
                        && app.getmContext() != null) {
                    if (app.getmContext() instanceof ProjectCheckActivity) {
                        ((ProjectCheckActivity) app.getmContext())
                                .updateTime(json.optLong("checktime"));
                        ((ProjectCheckActivity) app.getmContext())
                                .finish();
                        ((ProjectCheckActivity) app.getmContext())
                                .overridePendingTransition(
                                        R.anim.push_right_in,
                                        R.anim.push_right_out);
                    } else if (app.getmContext() instanceof HeadquartersProjectChckActivity) {
                        ((HeadquartersProjectChckActivity) app.getmContext())
                                .updateTime(json.optLong("checktime"));
                        ((HeadquartersProjectChckActivity) app
                                .getmContext()).finish();
                        ((HeadquartersProjectChckActivity) app
                                .getmContext())
                                .overridePendingTransition(
                                        R.anim.push_right_in,
                                        R.anim.push_right_out);
                    }
                }
                // Any open customer check screen is closed the same way, without a time update.
                if (app.cusCheckIsRun && app.getmContext() != null) {
                    if (app.getmContext() instanceof CustomerCheckActivity) {
                        ((CustomerCheckActivity) app.getmContext()).finish();
                        ((CustomerCheckActivity) app.getmContext())
                                .overridePendingTransition(
                                        R.anim.push_right_in,
                                        R.anim.push_right_out);
                    }
                }
                checkedSucess(checkName, json);
                break;
            default:
                // Every other code, including unknown ones, is treated as a failure with the
                // server's reason.
                defaultCheck(checkName, json, checkPic, forcedPic);
            }
        }
    }

    /**
     * Success flow: clear waiting screens, drop the photo receiver, play feedback, then parse the
     * reply. Next it starts or stops the auto-check services and shows or skips the result dialog.
     * Finally it renames and uploads photos, broadcasts button state, notifies the listener,
     * schedules the next reminder and uploads the face image.
     */
    public void checkedSucess(String checkName, JSONObject json) {
        // 取消打卡前等待状态
        Intent checkSucIntent = new Intent("check_success");
        mContext.sendBroadcast(checkSucIntent);

        // 注销照片上传成功的广播接收器
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped and the error only printed.
            if (CAMApp.getInstance().uploadPicsNoProjectSucReceiver != null) {
                mContext.unregisterReceiver(CAMApp.getInstance().uploadPicsNoProjectSucReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 考勤音效
        if (app.isChecksound() && sp != null && ringList != null) {
            if (index == 0) {
                sp.play(music, 1, 1, 0, 0, 1);
            } else if (index == 1) {
                if (checkType) {
                    sp.play(musicCheckIn, 1, 1, 0, 0, 1);
                } else {
                    sp.play(musicCheckOut, 1, 1, 0, 0, 1);
                }

            } else {
                try {
                    rm.getRingtone(index - 2).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 考勤震动
        if (app.isCheckvibrator()) {
            Helper.playCheckVibrator(app);
        }

        String timeStr = "";
        String success = "";
        String addr = null;
        String memo = null;
        JSONArray picIdArr = null;

        long checkEndTime = 0;
        long autoCheck = 0;
        // -1 marks that no check time was parsed; the time display then stays empty and
        // RenameFinishHandler stores 0.
        long checkTime = -1;
        String alertDescription = "";
        String description = null;
        try {
            // checktime and location use throwing getters. If either is missing, the empty catch
            // skips everything after it, so autocheck stays 0, no service starts and the result
            // dialog is not shown.
            checkTime = json.getLong("checktime");
            addr = json.getString("location");
            memo = json.optString("memo", null);
            picIdArr = json.optJSONArray("picnames");
            description = json.optString("description");
            // 打完卡（多远距离多长时间自动打卡）
            checkId = json.optString("checkrecordid");
            autoCheck = json.optLong("autocheck", 0);
            checkEndTime = json.optLong("checkendtime", 0);
            alertDescription = json.optString("autocheckdes");
            if (checkType) {
                // A check-in with autocheck above 0 saves the auto-check config first, then starts
                // TimerService and GuardService with first=true. The timer intent is kept in the
                // app for later use.
                if (autoCheck > 0) {
                    savePropertiesConfig(autoCheck, checkEndTime, false);

                    // 启动自动签退
                    Bundle bundle = new Bundle();
                    Intent service1 = new Intent(pActivity, TimerService.class);
                    Intent service2 = new Intent(pActivity, GuardService.class);

                    bundle.putBoolean("first", true);
                    service1.putExtras(bundle);
                    service2.putExtras(bundle);
                    app.setTimerIntent(service1);
                    pActivity.startService(service1);
                    pActivity.startService(service2);
                }
            } else {
                // A check-out stops both services with stop=true, and then clears the config, but
                // only when an auto-check config was saved earlier.
                PropertiesConfig propertiesConfig = new PropertiesConfig();
                String uplocationInfo = propertiesConfig.loadConfig(
                        pActivity.getApplicationContext()).getProperty(
                                "key_uplocation");
                if (!StringUtil.isEmpty(uplocationInfo)) {
                    Bundle bundle = new Bundle();
                    Intent service1 = new Intent(pActivity, TimerService.class);
                    bundle.putBoolean("stop", true);
                    service1.putExtras(bundle);
                    pActivity.startService(service1);
                    Intent service2 = new Intent(pActivity, GuardService.class);
                    service2.putExtras(bundle);
                    pActivity.startService(service2);

                    savePropertiesConfig(0, 0, true);
                }
            }

        } catch (JSONException e) {
        }

        // For example, "X路,1号" becomes "在X路1号", and "无" or blank text becomes "无位置打卡". A null
        // address leaves the location part empty.
        if (addr == null) {
            addr = "";
        } else {
            try {
                addr = addr.replaceAll(",", "");
            } catch (Throwable e) {
            }
            if (addr.equals("无")
                    || addr.trim().equals("")) {
                success = "无位置打卡";
            } else {
                success = "在" + addr;
            }
        }

        String fbz = "";
        if ((memo != null) && !memo.equals("")) {
            fbz = "\n备注：" + memo;
        }

        // 签到签退时间
        if (checkTime == -1) {
            timeStr = "";
        } else {
            // Formats the server time with SHORT_TIME; with no check time only the location and
            // name form the message.
            timeStr = DateFormatUtil.SHORT_TIME.format(checkTime);
        }

        if (app.isCheckPic() && dismissDialogHandler != null) {
            // Message 0 tells the caller's handler the check succeeded while photo checking is on;
            // failure paths send 1.
            dismissDialogHandler.sendEmptyMessage(0);
        }

        // This local dialog hides the mDialog field, so the upload receivers never dismiss the
        // success dialog.
        final BlueDialog mDialog = new BlueDialog(pActivity);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.showRemind(alertDescription);
        mDialog.setCancelable(false);
        mDialog.setTitle(checkName + "成功");
        // faceSetting 1 means the server has no face photo on record. The dialog then asks the
        // user to collect one instead of showing the check result, and it resets the check state
        // when pActivity is a CheckedActivity.
        if (CAMApp.faceSetting == 1) {
            mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
            mDialog.setMessage("系统检测到您还没有上传人脸识别照片，是否现在采集人脸？");
            mDialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mDialog.dismiss();
                    if (pActivity instanceof CheckedActivity)
                        ((CheckedActivity) pActivity).setCheck(false);
                }
            });
            mDialog.setNegativeButton("去采集人脸", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (pActivity instanceof CheckedActivity)
                        ((CheckedActivity) pActivity).setCheck(false);
                    Intent it = new Intent();
                    it.putExtra("from", 1);
                    it.setClass(mContext, CollectFaceActivity.class);
                    mContext.startActivity(it);
                    if (mContext instanceof Activity)
                        ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        } else if (TextUtils.isEmpty(description)) {
            // With no description the message is timeStr + location text + "," + name + "成功"; a
            // server description replaces it entirely.
            mDialog.setMessage(timeStr
                    + success + "," + checkName + "成功");
            mDialog.setPositiveButton(R.string.dialog_positive,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishDeferDialog();
                            mDialog.dismiss();
                        }
                    });
        } else {
            mDialog.setMessage(description);
            mDialog.setPositiveButton(R.string.dialog_positive,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishDeferDialog();
                            mDialog.dismiss();
                        }
                    });
        }
        // 开启自动打卡时显示结果对话框，否则关闭提醒打卡窗口
        if (autoCheck > 0) {
            // Without auto-check the dialog built above is never shown, and the alarm window is
            // simply closed by broadcast.
            mDialog.showDialog();
        } else {
            mContext.sendBroadcast(new Intent(
                    "finish_deferCheckDialog"));
        }

        // 上传照片
        if (picIdArr != null && !app.isForcedPic()) {
            renameFinishHandler.setSubmitTime(checkTime);
            new RenameTask(mContext, renameFinishHandler, 0)
                    .execute(getNameMapList(getPicNameList(picIdArr)));
        }
        // 更新打卡按钮状态
        boolean needcheckin = json.optBoolean("needcheckin", true);
        boolean needcheckout = json.optBoolean("needcheckout", true);
        // checkFinishListener is called without a null check here, so success needs a listener; a
        // missing flag counts as true.
        sendBroadNotifyCheckBtnStatus(needcheckin, needcheckout);
        // 通知UI线程更新打卡状态
        checkFinishListener.onCheckSuccess(checkType, needcheckin,
                needcheckout);

        // 设置下次闹钟提醒
        setAlarmAfterCheck(json);

        // Face states other than 2 trigger training and upload of the face image under this
        // check's record id.
        FaceUtil faceUtil = app.getFaceUtil();
        // 人脸状态不为2时认证人脸并上传
        if (faceUtil.getFaceState() != 2) {
            faceUtil.addandTrian();
            faceUtil.uploadImg(checkId);
        }
    }

    /**
     * 定位异常打卡流程
     * 
     * @param json
     *            服务端返回结果
     * @param checkPic
     *            是否上传照片
     * @param forcedPic
     *            是否强制拍照
     */
    public void addressError(JSONObject json, boolean checkPic, boolean forcedPic) {
        app.setNeedMemo(false);
        app.setCheckPic(checkPic);
        app.setForcedPic(forcedPic);

        String info = json.optString("description");
        if (checkPic) {
            // 弹出备注信息
            checkWithMemo(321,
                    info);
        } else if (app.isCheckPic() && dismissDialogHandler != null) {
            dismissDialogHandler.sendEmptyMessage(1);
            String failReason = Helper.getErrReason(json);
            showToast(failReason);
        } else {
            // 弹出备注信息
            checkWithMemo(321,
                    info);
        }
    }

    /**
     * 打卡时间异常
     * 
     * @param json
     *            服务端返回结果
     * @param checkPic
     *            是否上传照片
     * @param forcedPic
     *            是否强制拍照
     */
    public void timeError(JSONObject json, boolean checkPic, boolean forcedPic) {
        // Time errors show the current server time in the memo view instead of just the address;
        // the memo stays optional.
        app.setNeedMemo(false);
        app.setCheckPic(checkPic);
        app.setForcedPic(forcedPic);
        if (checkPic) {
            // 弹出备注信息
            checkWithMemo(323, null);
        } else if (app.isCheckPic() && dismissDialogHandler != null) {
            dismissDialogHandler.sendEmptyMessage(1);
            String failReason = Helper.getErrReason(json);
            showToast(failReason);
        } else {
            // 弹出备注信息
            checkWithMemo(323, null);
        }
    }

    /**
     * 无限制打卡
     * 
     * @param json
     *            服务端返回结果
     * @param checkPic
     *            是否上传照片
     * @param forcedPic
     *            是否强制拍照
     */
    public void noLimitCheck(JSONObject json, boolean checkPic, boolean forcedPic) {
        // Only this code makes the memo mandatory: submitting with no text and no preset reason
        // shows "请说明原因" and keeps the dialog open.
        app.setNeedMemo(true);
        app.setCheckPic(checkPic);
        app.setForcedPic(forcedPic);
        if (checkPic) {
            // 弹出备注信息
            checkWithMemo(322, null);
        } else if (app.isCheckPic() && dismissDialogHandler != null) {
            dismissDialogHandler.sendEmptyMessage(1);
            String failReason = Helper.getErrReason(json);
            showToast(failReason);
        } else {
            // 弹出备注信息
            checkWithMemo(322, null);
        }
    }

    /**
     * 范围外 需要拍照打卡
     * 
     * @param json
     *            服务端返回结果
     * @param checkPic
     *            是否上传照片
     * @param forcedPic
     *            是否强制拍照
     */
    public void needCam(JSONObject json, boolean checkPic, boolean forcedPic) {
        // Uses dialog type 322, so the title reads "签到说明" or "签退说明", but unlike noLimitCheck the
        // memo is optional.
        app.setNeedMemo(false);
        app.setCheckPic(checkPic);
        app.setForcedPic(forcedPic);

        if (checkPic) {
            // 弹出备注信息
            checkWithMemo(322, null);
        } else if (app.isCheckPic() && dismissDialogHandler != null) {
            dismissDialogHandler.sendEmptyMessage(1);
            String failReason = Helper.getErrReason(json);
            showToast(failReason);
        } else {
            // 弹出备注信息
            checkWithMemo(322, null);
        }
    }

    /**
     * If a project or customer screen is running, the failure is broadcast to it as
     * "show_dialog_filter" with title and reason. Otherwise the listener gets onCheckFail and the
     * user sees a toast or an alert with the reason.
     */
    public void defaultCheck(String checkName, JSONObject json, boolean checkPic, boolean forcedPic) {
        app.setCheckPic(checkPic);
        app.setForcedPic(forcedPic);

        if (app.isProjecCheckIsRun()) {
            Intent intent = new Intent("show_dialog_filter");
            intent.putExtra("title", checkName + "失败");
            intent.putExtra("reason", Helper.getErrReason(json));
            pActivity.sendBroadcast(intent);
        } else if (app.cusCheckIsRun) {
            Intent intent = new Intent("show_dialog_filter");
            intent.putExtra("title", checkName + "失败");
            intent.putExtra("reason", Helper.getErrReason(json));
            pActivity.sendBroadcast(intent);
        } else {
            checkFinishListener.onCheckFail();
            if (checkPic) {
                showToast(Helper.getErrReason(json));
            } else if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                String failReason = Helper.getErrReason(json);
                showToast(failReason);
            } else {
                new AlertDialog.Builder(pActivity)
                        .setTitle(checkName + "失败")
                        .setMessage(Helper.getErrReason(json))
                        .setView(null)
                        .setPositiveButton(R.string.dialog_positive,
                                new FailOnClickListener())
                        .setNegativeButton(null, null)
                        .show();
            }
        }
    }

    /**
     * Closing the failure alert ends the waiting state and closes the alarm window.
     */
    private class FailOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }

            finishDeferDialog();
        }
    }

    /**
     * Must be set before execute for the waiting-dialog messages to reach the caller. Left unset,
     * those messages are skipped.
     */
    public void setDismissDialogHandler(Handler dismissDialogHandler) {
        this.dismissDialogHandler = dismissDialogHandler;
    }
    
    /**
     * 关闭定时提醒弹出的打卡窗口
     */
    private void finishDeferDialog() {
        // Only an alarm window is closed, and the location client is stopped first. Any other host
        // activity stays open.
        if (pActivity instanceof DeferCheckDialog) {
            position.stop();
            pActivity.finish();
        }
    }

    /**
     * Tells other screens whether check-in and check-out are still needed, together with the type
     * just checked.
     */
    private void sendBroadNotifyCheckBtnStatus(boolean needcheckin,
            boolean needcheckout) {
        Intent uploadPicturesIntent = new Intent(CHECKALARM_FINISH_INTENT_FILTER);
        uploadPicturesIntent.putExtra(CHECK_TYPE, checkType);
        uploadPicturesIntent.putExtra("needcheckin", needcheckin);
        uploadPicturesIntent.putExtra("needcheckout", needcheckout);
        pActivity.sendBroadcast(uploadPicturesIntent);
    }

    /**
     * 在各种异常情况下弹出需要备注的考勤对话框
     * 
     * @param type
     *            错误码
     * @param info
     *            地点说明
     */
    private void checkWithMemo(int type, String info) {
        checkMemoView = new CheckMemoView(pActivity);

        if (reCodeAddr == null || reCodeAddr.trim().length() == 0) {
            if (type == 323) {
                checkMemoView.setLocation(getCurrentTime());
            } else {
                checkMemoView
                        .setLocation(reCodeAddr == null ? NO_REC_ADDR
                                : reCodeAddr);
            }
        } else {
            String temp = reCodeAddr;
            try {
                temp = reCodeAddr.replaceAll(",", "");
            } catch (Throwable e) {
            }
            if (type == 323) {
                checkMemoView.setTime(getCurrentTime(), temp);
            } else if (type == 321) {
                if (TextUtils.isEmpty(info)) {
                    checkMemoView.setLocation(temp);
                } else {
                    checkMemoView.seLocTipViewVisibility(View.GONE);
                    checkMemoView.setLocation(info);
                }
            } else {
                checkMemoView.setLocation(temp);
            }
        }
        // The dialog cannot be cancelled by back or outside touches, so its two buttons are the
        // only way out.
        mDialog = new CustomDialog(pActivity);
        mDialog.setCancelable(false);

        // Code 325 arrives here as 322; any other type leaves the title unset.
        if (type == 322) {
            mDialog.setTitle((checkType ? "签到" : "签退") + "说明");
            checkMemoView.setCheckTipTextContent(true, checkType, type);
        } else if (type == 321) {
            mDialog.setTitle((checkType ? "签到" : "签退")
                    + "地点异常");
            checkMemoView.setCheckTipTextContent(false, checkType, type);
        } else if (type == 323) {
            mDialog.setTitle((checkType ? "签到" : "签退")
                    + "时间异常");
            checkMemoView.setCheckTipTextContent(false, checkType, type);
        }

        mDialog.setView(checkMemoView)
                .setPositiveButton(
                        (checkType ? R.string.check_in_submit
                                : R.string.check_out_submit),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Keeps the dialog open while input is checked, so the
                                // missing-reason return leaves it on screen. The call after
                                // validation restores normal closing.
                                DialogReflect.keepDialog(mDialog);
                                String memo = checkMemoView.getMemo();

                                String srtMemo = "";
                                // Memo priority: typed text (also saved to history), then the
                                // selected preset reason, then "" when no memo is required.
                                if (StringUtil.isEmpty(memo)) {
                                    if (checkMemoView.getSelectCheckBoxText() == null) {
                                        if (app.isNeedMemo()) {
                                            Toast.makeText(
                                                    pActivity,
                                                    "请说明原因",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            memo = "";
                                            srtMemo = memo;
                                        }
                                    } else {
                                        memo = checkMemoView
                                                .getSelectCheckBoxText();
                                        srtMemo = memo;
                                    }

                                } else {
                                    srtMemo = memo;
                                    // 添加历史备注
                                    setConfigHistoryItems(srtMemo);
                                }

                                // 恢复dialog点击后关闭
                                DialogReflect.distoryDialog(mDialog);
                                ArrayList<String> imagePaths = checkMemoView
                                        .getImagePathList();

                                int pictureNum = 0;
                                if (null == imagePaths) {
                                    pictureNum = 0;
                                } else {
                                    pictureNum = imagePaths.size();
                                }

                                // Forced photos need at least one picture. They are handed to
                                // UploadCheckPicsService first, and the check is posted later by
                                // UploadPicsNoProjectSucReceiver with the file ids.
                                if (app.isForcedPic()) {
                                    if (pictureNum == 0) {
                                        showToast("请拍照上传");
                                        return;
                                    }

                                    // 传给服务
                                    ArrayList<PicInfo> updatePicInfos = new ArrayList<PicInfo>();
                                    if (imagePaths != null && imagePaths.size() > 0) {
                                        for (int i = 0; i < imagePaths.size(); i++) {
                                            PicInfo picInfo = new PicInfo();
                                            picInfo.setPath(imagePaths.get(i));
                                            // Upload type 0 is used for every picture queued from
                                            // this dialog.
                                            picInfo.setUploadType(0);
                                            updatePicInfos.add(picInfo);
                                        }
                                    }

                                    Intent startService = new Intent();
                                    startService.setClass(mContext,
                                            UploadCheckPicsService.class);
                                    // The memo and check type go with the upload, because the
                                    // success broadcast returns them for the delayed check
                                    // request.
                                    startService.putExtra("memo",
                                            srtMemo);
                                    startService.putExtra(
                                            "upload_photos", updatePicInfos);
                                    startService.putExtra("checktype",
                                            checkType);
                                    startService.putExtra(
                                            "image_path", imagePaths);
                                    startService.putExtra("is_project_check",
                                            false);
                                    startService.putExtra("check_by_alarm",
                                            "alarm_check");

                                    mContext.startService(startService);

                                    IntentFilter sucFilter = new IntentFilter(
                                            "upload_pics_success_alarm");
                                    // The success and failure receivers are kept in the
                                    // application, built anew for each check and registered on
                                    // the task context, so the result reaches this instance.
                                    try {
                                        if (CAMApp.getInstance().uploadPicsNoProjectSucReceiver != null) {
                                            // Removing the previous receiver before creating a new
                                            // one leaves at most one success receiver registered
                                            // for this flow.
                                            mContext.unregisterReceiver(CAMApp.getInstance().uploadPicsNoProjectSucReceiver);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    CAMApp.getInstance().uploadPicsNoProjectSucReceiver = new UploadPicsNoProjectSucReceiver();
                                    registerAppReceiver(
                                            CAMApp.getInstance().uploadPicsNoProjectSucReceiver,
                                            sucFilter);

                                    IntentFilter failFilter = new IntentFilter(
                                            "upload_fail");
                                    try {
                                        // The same replace-then-register step for the failure
                                        // receiver, which restores the buttons when "upload_fail"
                                        // arrives.
                                        if (CAMApp.getInstance().dismissProgressBarReceiver != null) {
                                            mContext.unregisterReceiver(CAMApp.getInstance().dismissProgressBarReceiver);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    CAMApp.getInstance().dismissProgressBarReceiver = new DismissProgressBarReceiver();
                                    registerAppReceiver(
                                            CAMApp.getInstance().dismissProgressBarReceiver,
                                            failFilter);

                                    // 加载框
                                    checkMemoView.setProgressBarVisible();
                                    // Both buttons stay disabled until the upload fails and
                                    // DismissProgressBarReceiver re-enables them, or until it
                                    // succeeds and the dialog is dismissed.
                                    mDialog.setPositiveButtonStatus(false);
                                    mDialog.setNegativeButtonStatus(false);
                                } else {
                                    // 发送打卡请求
                                    postCheck(memo,
                                            pictureNum);

                                    mDialog.dismiss();
                                }

                                // 防止其他界面弹，清空数据
                                checkMemoView
                                        .unregisterNotifyImageAdapter();

                                // Saves the pre-upload paths; after success getNameMapList pairs
                                // them by position with the names the server returns.
                                app.setBeforeRenamePhotoList(imagePaths);

                                if (pActivity instanceof DeferCheckDialog) {
                                    ((DeferCheckDialog) pActivity)
                                            .showTransBaffleLayout();
                                }
                            }
                        })
                .setNegativeButton(R.string.check_submit_cancel,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancel restores normal closing, releases the image list and
                                // closes the dialog. An alarm window is then shut the same way
                                // finishDeferDialog does.
                                DialogReflect.distoryDialog(mDialog);

                                checkMemoView
                                        .unregisterNotifyImageAdapter();
                                mDialog.dismiss();
                                hideToast();

                                if (pActivity instanceof DeferCheckDialog) {
                                    position.stop();
                                    pActivity.finish();
                                }
                            }
                        }).showDialog();
        // The memo view gets the dialog only after it is shown, and then the bottom button layout
        // is decided.
        checkMemoView.setCustomDialog(mDialog);
        // 设置底部布局
        mDialog.decideBottomLayout();
        if (pActivity instanceof DeferCheckDialog) {
            ((DeferCheckDialog) pActivity).hideAll();
        }
    }

    /**
     * Keeps recent memos in "history_memo", each followed by "/". For example, stored "a/b/c/"
     * with new memo "d" keeps b and c and saves "b/c/d/". A memo already in the kept text is not
     * saved, and the test is a substring match. A stored value without "/" is replaced by "memo/".
     */
    private void setConfigHistoryItems(String memo) {
        PropertiesConfig config = new PropertiesConfig();
        String str = config.loadConfig(pActivity.getApplicationContext())
                .getProperty("history_memo");

        ArrayList<String> items = new ArrayList<String>(3);
        StringBuffer buffer = new StringBuffer();
        // 组装历史备注
        if (str != null && str.contains("/")) {
            // 获取"/"分隔的备注的数组
            String[] itemsArr = str.split("/");
            for (String i : itemsArr) {
                items.add(i);
                if (items.size() > 2) // 最多保留3个备注
                    items.remove(0);
            }

            // 加"/"分隔符
            for (int i = 0; i < items.size(); i++) {
                buffer.append(items.get(i) + "/");
            }
        }

        if (str == null) {
            config.saveProperty(pActivity.getApplicationContext(),
                    "history_memo", memo + "/");
        } else {
            if (!buffer.toString().contains(memo)) {
                config.saveProperty(pActivity.getApplicationContext(),
                        "history_memo", buffer.toString() + memo + "/");
            }
        }
    }

    /**
     * 获取当前时间
     * 
     * @return 格式化后的服务器时间
     */
    private String getCurrentTime() {
        // Uses the server time, so the memo view's time matches the server clock rather than the
        // phone's.
        return DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(CAMApp.getServerTime());
    }

    /**
     * 获取JSONArray对应文件名列表
     * 
     * @param array
     *            图片名数组
     * @return 图片路径列表
     */
    private ArrayList<String> getPicNameList(JSONArray array) {
        // Maps each server picture name to a .jpg path in the waiting-check image folder. An entry
        // that cannot be read as a string is skipped.
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(FileUtils.getWaitUpImagePathDir(
                        FileUtils.waitCheckImageDir)
                        + File.separator + array.getString(i)
                        + ".jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * 获取重命名map名值集合
     * 
     * @param originalNames
     *            新文件路径列表
     * @return 新旧文件名对应集合，没有重命名前的照片时返回null
     */
    private ArrayList<HashMap<String, String>> getNameMapList(
            ArrayList<String> originalNames) {
        // Pairs entries by position: the i-th saved path becomes "oldname" and the i-th new path
        // "newname". The saved list must be at least as long as the new list; if no paths were
        // saved, null is returned.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (app.getBeforeRenamePhotoList() != null) {
            for (int i = 0; i < originalNames.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("oldname", app.getBeforeRenamePhotoList().get(i));
                map.put("newname", originalNames.get(i));
                list.add(map);
            }
            return list;
        }
        return null;
    }

    /**
     * 带照片数量发送打卡请求
     * 
     * @param memo
     *            备注
     * @param pictureNum
     *            照片数量
     */
    public void postCheck(String memo, int pictureNum) {
        StringEntity str = null;
        JSONObject wjson = new JSONObject();
        try {
            wjson.put("checktype", checkType ? 0 : 1);
            wjson.put("lng", bdLocation == null ? 0.0
                    : bdLocation.getLongitude());
            wjson.put("lat", bdLocation == null ? 0.0
                    : bdLocation.getLatitude());
            wjson.put("mockprobability", bdLocation == null ? 0
                    : bdLocation.getMockGnssProbability());
            wjson.put("turnname", rule != null ? rule.getTurnName() : "");
            wjson.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
            wjson.put("accuracy", bdLocation != null ? bdLocation.getRadius() : 0.0);
            if (app.getFaceUtil() != null) {
                wjson.put("facestate", app.getFaceUtil()
                        .getFaceState());
                if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
                    // 云存储成功返回的faceossid
                    wjson.put("faceossid", app.getFaceUtil().faceFileId);
                }
            }
            try {
                wjson.put("location",
                        reCodeAddr == null ? "" : reCodeAddr.replaceAll(",", ""));
            } catch (Throwable e) {
                wjson.put("location", reCodeAddr == null ? "" : reCodeAddr);
            }

            if (memo != null) {
                wjson.put("memo", memo);
            }

            if (pictureNum >= 0) {
                wjson.put("picnum", pictureNum);
            }

            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                wjson.put("ssid", ssid);
            }
            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                wjson.put("mac", mac);
            }
            if (CAMApp.isRoot) {
                wjson.put("phoneabnormal", 1);
            }
            wjson.put("phonetype", Build.MODEL);
            wjson.put("version", 120);
            // 保存打卡记录
            CheckLogUtil.saveCheckLog(wjson.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            str = new StringEntity(wjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost checkPost = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Check));
        checkPost.setEntity(str);

        HttpJson task = new HttpJson(checkPost);
        DoCheckByAlarm check = new DoCheckByAlarm(
                pActivity,
                checkType,
                bdLocation,
                checkFinishListener, rule, position);
        check.setReCodeAddr(reCodeAddr);
        check.checkJson4WarnSubmit = wjson;
        check.execute(task);
    }

    /**
     * 图片重命名结束
     */
    private class RenameFinishHandler extends Handler {
        /**
         * Check time used for the upload; 0 means unknown, since setSubmitTime turns -1 into 0.
         */
        private long submitTime = 0;

        public void setSubmitTime(long time) {
            submitTime = time == -1 ? 0 : time;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the renamed path list in obj. Progress entries are seeded first,
            // and the list is then uploaded under the record id; message 1 skips the upload.
            switch (msg.what) {
            case 0:
                // 上传照片
                PhotoTransfer transfer = new PhotoTransfer(mContext, app);
                cacheWaitTransPhotoMap((ArrayList<String>) msg.obj, checkId);
                transfer.uploadImgList((ArrayList<String>) msg.obj, checkId,
                        0, submitTime);
                break;
            case 1:
                // 重命名失败 什么都不做 不上传照片
                CAMLog.v("respone docheckbyalarm", "rename failed");
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    private void showToast(String failReason) {
        com.cyvonia.cam.android.phone.util.T.showShort(pActivity, failReason);
    }

    private void hideToast() {
        com.cyvonia.cam.android.phone.util.T.hideToast();
    }

    /**
     * On API 33 (TIRAMISU) and up, receivers are registered as not exported, so only broadcasts
     * from this app reach them. Older versions use the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Handles photo upload success from the project or customer screens. It relays the ids as
     * "upload_photo_success" and posts the check with memo, work entries, project and customer
     * ids.
     */
    public class UploadPicsProjectSucReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 项目，客户打卡后，上传照片成功后接受上传照片的id
            if (intent.getAction().equals("upload_pics_project_alarm")) {
                ArrayList<String> picIds = (ArrayList<String>) intent
                        .getSerializableExtra("picids");
                // 打卡备注和有效外勤id
                String memo = intent.getStringExtra("memo");
                String projectId = intent.getStringExtra("projectid");
                String cusId = intent.getStringExtra("contentid");

                ArrayList<String> imagePath = intent
                        .getStringArrayListExtra("image_path");
                boolean checkType = intent.getBooleanExtra("checktype", false);
                ArrayList<ProjectWork> projectworks = (ArrayList<ProjectWork>) intent
                        .getSerializableExtra("projectworks");

                // 通知照片上传成功
                Intent dismiss = new Intent("upload_photo_success");
                dismiss.putExtra("picids", picIds);
                pActivity.sendBroadcast(dismiss);

                postCheck(memo, imagePath, projectworks, checkType,
                        projectId, picIds, cusId);

            }
        }

    }

    /**
     * Project/customer variant of the request. Coordinates and accuracy that Helper marks as
     * failed are sent as 0. The address comes from the location fix rather than reCodeAddr, and
     * "turnname" is always empty.
     */
    private void postCheck(String memo, ArrayList<String> imagePath,
            ArrayList<ProjectWork> projectworks, boolean checkType,
            String projectId, ArrayList<String> fileIds, String cusId) {
        JSONObject wjson = new JSONObject();

        try {
            wjson.put("checktype", checkType ? 0 : 1);

            if (bdLocation != null) {
                wjson.put("lng",
                        Helper.isLatOrLngFailed(bdLocation.getLongitude()) ? 0
                                : bdLocation.getLongitude());
                wjson.put("lat",
                        Helper.isLatOrLngFailed(bdLocation.getLatitude()) ? 0
                                : bdLocation.getLatitude());
                wjson.put("mockprobability", bdLocation.getMockGnssProbability());
                wjson.put(
                        "location",
                        bdLocation.getAddrStr() != null ? bdLocation.getAddrStr().replaceAll(",", "")
                                : "");
                wjson.put("accuracy",
                        Helper.isAccuracyFailed(bdLocation.getRadius()) ? 0
                                : bdLocation.getRadius());
            } else {
                // Without a fix, the coordinates, address and accuracy are sent as 0 or empty, and
                // mockprobability is left out.
                wjson.put("lng", 0);
                wjson.put("lat", 0);
                wjson.put("location", "");
                wjson.put("accuracy", 0);
            }

            // Project and customer ids are sent only on check-in; on check-out "works" is sent
            // instead.
            if (checkType) {
                if (projectId != null && !projectId.equals("")) {
                    wjson.put("projectid", projectId);
                } else {
                    wjson.put("projectid", "");
                }

                if (!StringUtil.isEmpty(cusId)) {
                    wjson.put("contentid", cusId);
                }
            }

            if (fileIds != null && fileIds.size() != 0) {
                JSONArray photoIdArr = new JSONArray();
                for (int i = 0; i < fileIds.size(); i++) {
                    photoIdArr.put(i, fileIds.get(i));
                }
                wjson.put("fileids", photoIdArr);
            }
            if (app.getFaceUtil() != null) {
                wjson.put("facestate", app.getFaceUtil()
                        .getFaceState());

                if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
                    // 云存储成功返回的faceossid
                    wjson.put("faceossid", app.getFaceUtil().faceFileId);
                }
            }
            JSONArray accounts = new JSONArray();
            // Only selected work entries are sent, each with hours, remark and project id. The id
            // is added only when non-empty, and onsite only when set.
            if (projectworks != null && projectworks.size() > 0) {
                for (int i = 0; i < projectworks.size(); i++) {
                    ProjectWork working = projectworks.get(i);
                    JSONObject work = new JSONObject();
                    if (working.isSelected()) {
                        if (working.getId() != null && !working.getId().equals("")) {
                            work.put("id", working.getId());
                        }
                        work.put("hours", working.getHours());
                        work.put("remark", working.getRemark());
                        if (working.getOnsite() != null) {
                            work.put("onsite", working.getOnsite().booleanValue());
                        }
                        work.put("projectid", working.getProject().getId());
                        accounts.put(work);
                    }
                }
            }
            if (!checkType) {
                wjson.put("works", accounts);
            }
            wjson.put("turnname", "");
            wjson.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));

            if (memo != null) {
                wjson.put("memo", memo);
            }
            // 图片数量
            int pictureNum = 0;
            // The photo count is the size of imagePath, or 0 when the list is null.
            if (imagePath == null || imagePath.size() < 0 || null == imagePath) {
                pictureNum = 0;
            } else {
                pictureNum = imagePath.size();
            }

            wjson.put("picnum", pictureNum);

            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                wjson.put("ssid", ssid);
            }
            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                wjson.put("mac", mac);
            }
            if (CAMApp.isRoot) {
                wjson.put("phoneabnormal", 1);
            }
            wjson.put("phonetype", android.os.Build.MODEL);
            wjson.put("version",
                    120);
            // 保存打卡记录
            CheckLogUtil.saveCheckLog(wjson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity str = null;
        try {
            str = new StringEntity(wjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost checkPost = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Check));
        checkPost.setEntity(str);

        HttpJson task = new HttpJson(checkPost);
        DoCheckByAlarm check = new DoCheckByAlarm(
                pActivity,
                checkType,
                bdLocation,
                checkFinishListener, rule, position);

        // The follow-up task uses the fix's address as its reCodeAddr, matching the "location"
        // that was just sent.
        if (bdLocation != null) {
            check.setReCodeAddr(bdLocation.getAddrStr());
        } else {
            check.setReCodeAddr(null);
        }
        check.checkJson4WarnSubmit = wjson;

        check.execute(task);
    }

    /**
     * Closes the shared dialog when an "upload_photo_success" broadcast arrives.
     */
    class DissmissDialog extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("upload_photo_success")) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }

    }

    /**
     * Success receiver for forced-photo uploads from the memo dialog. It closes that dialog, takes
     * the check type from the broadcast (default false, meaning check-out) and posts the check.
     * The broadcast must carry a picids list, since its size is read directly.
     */
    public class UploadPicsNoProjectSucReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 非项目打卡，上传照片成功后接受上传照片的id
            if (intent.getAction().equals("upload_pics_success_alarm")) {
                String memo = intent.getStringExtra("memo");
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                ArrayList<String> picIds = (ArrayList<String>) intent
                        .getSerializableExtra("picids");

                boolean checkType = intent.getBooleanExtra("checktype", false);
                String cusId = intent.getStringExtra("cusid");
                String cusType = intent.getStringExtra("custype");
                String cusContent = intent.getStringExtra("cuscontent");

                DoCheckByAlarm.this.checkType = checkType;
                postCheck(memo, picIds.size(), picIds, cusId, cusType,
                        cusContent);
            }
        }

    }

    public class DismissProgressBarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 上传照片失败后隐藏加载框并恢复按钮
            if (intent.getAction().equals("upload_fail")) {
                // On upload failure the dialog stays open: the waiting layer and progress bar are
                // hidden and both buttons are enabled again for another try.
                if (pActivity instanceof DeferCheckDialog) {
                    ((DeferCheckDialog) pActivity).hideTransBaffleLayout();
                }
                checkMemoView.setProgressBarInVisible();
                mDialog.setPositiveButtonStatus(true);
                mDialog.setNegativeButtonStatus(true);
            }
        }

    }

    /**
     * 上传照片成功后发送打卡请求
     * 
     * @param memo
     *            备注
     * @param pictureNum
     *            照片数量
     * @param fileIds
     *            上传照片的id
     * @param cusId
     *            客户id
     * @param cusType
     *            客户类型
     * @param cusContent
     *            客户内容
     */
    public void postCheck(final String memo, final int pictureNum,
            final ArrayList<String> fileIds, String cusId, String cusType,
            String cusContent) {
        StringEntity str = null;
        JSONObject wjson = new JSONObject();
        try {
            wjson.put("checktype", checkType ? 0 : 1);
            wjson.put("lng",
                    bdLocation == null ? 0.0
                            : bdLocation.getLongitude());
            wjson.put(
                    "lat",
                    bdLocation == null ? 0.0
                            : bdLocation.getLatitude());
            wjson.put(
                    "mockprobability",
                    bdLocation == null ? 0
                            : bdLocation.getMockGnssProbability());
            wjson.put("turnname", rule != null ? rule.getTurnName() : "");
            wjson.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
            wjson.put("accuracy", bdLocation != null ? bdLocation.getRadius() : 0d);
            if (app.getFaceUtil() != null) {
                wjson.put("facestate", app.getFaceUtil()
                        .getFaceState());
                if (!StringUtil.isEmpty(app.getFaceUtil().faceFileId)) {
                    // 云存储成功返回的faceossid
                    wjson.put("faceossid", app.getFaceUtil().faceFileId);
                }
            }

            // An empty or null id list leaves "fileids" out entirely, while picnum still reports
            // the count passed in.
            if (fileIds != null && fileIds.size() != 0) {
                JSONArray photoIdArr = new JSONArray();
                for (int i = 0; i < fileIds.size(); i++) {
                    photoIdArr.put(i, fileIds.get(i));
                }
                wjson.put("fileids", photoIdArr);
            }

            try {
                wjson.put("location",
                        reCodeAddr == null ? "" : reCodeAddr.replaceAll(",", ""));
            } catch (Throwable e) {
                wjson.put("location", reCodeAddr == null ? "" : reCodeAddr);
            }

            if (memo != null) {
                wjson.put("memo", memo);

            }

            if (pictureNum >= 0) {
                wjson.put("picnum", pictureNum);
            }

            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                wjson.put("ssid", ssid);
            }
            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                wjson.put("mac", mac);
            }

            if (CAMApp.isRoot) {
                wjson.put("phoneabnormal", 1);
            }
            wjson.put("phonetype", android.os.Build.MODEL);

            if (!TextUtils.isEmpty(cusId)) {
                wjson.put("cusid", cusId);
            }
            if (!TextUtils.isEmpty(cusType)) {
                wjson.put("custype", cusType);
            }
            if (!TextUtils.isEmpty(cusContent)) {
                wjson.put("cuscontent", cusContent);
            }
            wjson.put("version",
                    120);
            CAMLog.d("MyDebug", "打卡信息 DoCheckByAlarm:" + wjson.toString());
            // 保存打卡记录
            CheckLogUtil.saveCheckLog(wjson.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            str = new StringEntity(wjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost checkPost = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Check));
        checkPost.setEntity(str);

        HttpJson task = new HttpJson(checkPost);
        DoCheckByAlarm check = new DoCheckByAlarm(
                pActivity,
                checkType,
                bdLocation,
                checkFinishListener, rule, position);
        check.setReCodeAddr(reCodeAddr);
        check.checkJson4WarnSubmit = wjson;
        check.execute(task);
    }

    /**
     * 重新设置自动打卡
     * 
     * @param json
     *            服务端返回结果
     */
    private void setAlarmAfterCheck(JSONObject json) {

        // Clears the deferred-check flag. A reply without "nexttime" throws, and the empty catch
        // leaves the reminder unchanged.
        app.saveDeferCheckFlag("false");

        try {
            long spaceTime = json.getLong("nexttime");
            // 只需知道提醒时间和类型就可
            int type = json.optInt("remindtype", -1);
            long time = System.currentTimeMillis();

            PropertiesConfig config = new PropertiesConfig();
            // The next reminder time and type are saved before any scheduling, so they are stored
            // even when no alarm is set.
            config.saveProperty(mContext, "next_alert_time",
                    String.valueOf(spaceTime));
            config.saveProperty(mContext, "next_alert_type",
                    String.valueOf(type));

            // 0值则取消定时打卡提醒
            if (spaceTime == 0) {
                app.setAlarmTime(spaceTime, -1);
                return;
            }
            // Drops seconds and milliseconds: 125,500 ms becomes 120,000. A reminder is set only
            // for a time after that minute, so past times are ignored.
            time = time - time % 60000;// 秒和毫秒归零
            if (spaceTime > time) {
                app.setAlarmTime(spaceTime, type);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 保存或清除自动打卡配置
     * 
     * @param autoCheck
     *            自动打卡设置
     * @param checkEndTime
     *            打卡结束时间
     * @param clear
     *            是否清除配置
     */
    public void savePropertiesConfig(long autoCheck,
            long checkEndTime, boolean clear) {
        try {
            if (clear) {
                PropertiesConfig propertiesConfig = new PropertiesConfig();
                String uplocationInfo = propertiesConfig.loadConfig(
                        mContext.getApplicationContext()).getProperty(
                                "key_uplocation");
                if (!StringUtil.isEmpty(uplocationInfo)) {
                    JSONObject info = new JSONObject(uplocationInfo);
                    String tenant = info.optString("tenant");
                    tenant = "";
                    propertiesConfig.saveProperty(
                            mContext
                                    .getApplicationContext(),
                            "key_uplocation",
                            tenant);
                }
            } else {
                JSONObject value = new JSONObject();
                String url = app.getRequestUrl().getUrl()
                        + "/mobile/check";
                value.put("url", url);
                value.put(
                        "send_url",
                        app.getRequestUrl().req(
                                RequestURL.Path.Uplocation));
                value.put("verifycontent",
                        app.getRequestUrl().getNumber());

                value.put("tenant", app.getTenant());
                value.put("autocheck", autoCheck);
                value.put("turnName", rule != null ? rule.getTurnName() : "");
                value.put("checkendtime", checkEndTime);
                value.put("deltaTime", CAMApp.deltaTime);

                PropertiesConfig propertiesConfig = new PropertiesConfig();
                propertiesConfig.saveProperty(
                        mContext
                                .getApplicationContext(),
                        "key_uplocation", value.toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * A running project, headquarters project, mission or customer screen shows the warning
     * itself. Otherwise a dialog shows the server's "tip". The continue button appears only when
     * "iscontinuecheck" is true; the other button reads "取消" or "已知晓".
     */
    private void showCheckWarnDialog(JSONObject warnObject) {
        if (app.isProjecCheckIsRun()) {
            // 用户选择打卡类型
            if (app.getmContext() != null) {
                if (app.getmContext() instanceof ProjectCheckActivity) {
                    ((ProjectCheckActivity) app.getmContext()).showCheckWarnDialog(warnObject);
                }
                if (app.getmContext() instanceof HeadquartersProjectChckActivity) {
                    ((HeadquartersProjectChckActivity) app.getmContext()).showCheckWarnDialog(warnObject);
                }
                if (app.getmContext() instanceof MissionCheckActivity) {
                    ((MissionCheckActivity) app.getmContext()).showCheckWarnDialog(warnObject);
                }
            }
        } else if (app.cusCheckIsRun) {
            if (app.getmContext() != null) {
                if (app.getmContext() instanceof CustomerCheckActivity) {
                    ((CustomerCheckActivity) app.getmContext()).showCheckWarnDialog(warnObject);
                }
            }
        } else {
            final BlueDialog mDialog = new BlueDialog(mContext);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setCancelable(false);
            mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
            mDialog.setMessage(warnObject.optString("tip"));
            String leftText = "取消";
            boolean isWarnContinue = warnObject.optBoolean("iscontinuecheck", false);
            if (isWarnContinue) {
                mDialog.setNegativeButton("继续打卡", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        warnContinueCheck();
                    }
                });
            } else {
                leftText = "已知晓";
            }
            mDialog.setPositiveButton(leftText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
        }
    }

    /**
     * Resends the stored body with "iscontinuecheck" set to true. Without a stored body nothing is
     * sent, and the new task does not carry the body, so a further warning on it cannot be resent.
     */
    private void warnContinueCheck() {
        if (checkJson4WarnSubmit != null) {
            try {
                checkJson4WarnSubmit.put("iscontinuecheck", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity str = null;
            try {
                str = new StringEntity(checkJson4WarnSubmit.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpPost checkPost = new HttpPost(app.getRequestUrl().req(
                    RequestURL.Path.Check));
            checkPost.setEntity(str);

            HttpJson task = new HttpJson(checkPost);

            DoCheckByAlarm checkTask = new DoCheckByAlarm(
                    pActivity,
                    checkType,
                    bdLocation,
                    checkFinishListener, rule, position);
            checkTask.setReCodeAddr(reCodeAddr);
            checkTask.execute(task);
        }
    }

}
