/*
 * Sends a check-in or check-out request to the server and acts on its JSON reply on the UI thread
 * once the request finishes. onPostExecute logs the reply and routes it in a fixed order:
 * agreement dialog, customer screen, project screen, mission screen, warning dialog, then a switch
 * on the error code, with code 0 going to checkedSucess. The error handlers write the checkpic,
 * forcedpic and needMemo flags into the shared application object. The memo dialog from
 * checkWithMemo reads those flags when the user submits. Each resubmission (postCheck,
 * warnContinueCheck) builds a fresh DoCheck with the same settings and runs it on the shared
 * thread pool. Static fields of CAMApp (checkType, faceSetting, faceAcTime, checking) are read and
 * written along the way, so other screens see the latest reply's values.
 */
package com.cyvonia.cam.android.phone.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvonia.cam.android.attendrank.util.AttendRankUtil;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customercheck.activity.CustomerCheckActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newmission.activity.MissionCheckActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckBaseActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.ExtraWorkDialogActivity;
import com.cyvonia.cam.android.phone.activity.FAQActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.activity.ResumeWorkDialogActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.ExtraWorkInfoBean;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.service.GuardService;
import com.cyvonia.cam.android.phone.service.TimerService;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.AgreementDialog;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.phone.view.ImageDialog;
import com.cyvonia.cam.android.project.activity.HeadquartersProjectChckActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles exactly one request and its reply. Anything that sends again creates a new
 * instance with copies of checkType, lastCheckTime, the listener, rule, isMapCheck and reCodeAddr.
 */
public class DoCheck extends BaseAsyncTask {
    /**
     * True means check-in: replies are labelled 签到 and requests carry checktype 0; false labels
     * them 签退 and sends checktype 1.
     */
    private boolean checkType;
    private CheckBaseActivity pActivity;
    private CAMApp app;
    private boolean isMapCheck;
    /**
     * Time of the last location fix. The memo dialog's submit button compares it with server time
     * and rejects the check when the gap exceeds LOCATING_WAIT_TIME.
     */
    private long lastCheckTime = 0;
    private CheckFinishListener checkFinishListener;
    /**
     * Used only in the forced-photo branch of the memo dialog. While false, submit hands the
     * photos to UploadCheckPicsService instead of posting the check; once set true, submit posts
     * straight away.
     */
    private boolean isUploadSuccess = false;
    /**
     * Server ids of already-uploaded photos. postCheck(memo, imgSize) sends them as the fileids
     * array when the list is non-empty.
     */
    private ArrayList<String> picsId;
    /**
     * Supplies the turn name for requests and for the saved location-upload config; a null rule
     * yields an empty string in both places.
     */
    private CheckRule rule = null;

    /**
     * Action of the broadcast sent after a reply with error code 0, before checkedSucess runs.
     */
    public static final String CHECK_SUCCESS = "check_success";
    /**
     * DELTA_TIME, LOC_METHOD, TURNNAME, CHECK_END_TIME and AUTOCHECK are keys of the JSON that
     * savePropertiesConfig stores under key_uplocation.
     */
    public static final String DELTA_TIME = "deltaTime";
    public static final String LOC_METHOD = "loc_method";
    /**
     * Text shown in the memo dialog when the activity has no address and reCodeAddr is null.
     */
    public static final String NO_REC_ADDR = "未取到地址";

    public static final String TURNNAME = "turnName";
    public static final String CHECK_END_TIME = "checkendtime";
    public static final String AUTOCHECK = "autocheck";
    public static final String AUTOCHECKDES = "autocheckdes";

    /**
     * 5 × 60 × 1000 = 300000 ms, so a fix older than five minutes of server time blocks a
     * memo-dialog submit.
     */
    public static final long LOCATING_WAIT_TIME = 5 * 60 * 1000;
    /**
     * The memo dialog from checkWithMemo. Both broadcast receivers and the button handlers reach
     * it through this field, so it always refers to the most recently opened memo dialog.
     */
    private CustomDialog mDialog;
    private CheckMemoView checkMemoView;

    /**
     * Registered only in the forced-photo upload path, so an upload failure re-enables the dialog
     * buttons. It unregisters itself after handling one failure.
     */
    private DismissProgressBar dismissProgressBar;
    /**
     * Registered next to dismissProgressBar. It closes the memo dialog when the upload-success
     * broadcast arrives.
     */
    private DismissDialog dismissDialog;
    /**
     * Sound pool and sound ids are taken from the activity at construction; checkedSucess picks
     * one of them by index.
     */
    private SoundPool sp;
    private int music;
    private int musicCheckIn;
    private int musicCheckOut;

    /**
     * Gives the ringtone played when index is 2 or more.
     */
    private RingtoneManager rm;
    /**
     * Record id from a successful reply's checkrecordid. RenameFinishHandler uses it to key upload
     * progress and the photo upload, so it must be set before the rename finishes.
     */
    private String checkId = null;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * this task and runs rename results there.
     */
    private RenameFinishHandler renameFinishHandler = new RenameFinishHandler();

    /**
     * Per-tenant store of location checks. Its rows are deleted on a successful check-out that had
     * location upload configured.
     */
    private LocationCheckDbHelper dbHelper;
    /**
     * Delays hiding the waiting overlay by 100 ms after each reply.
     */
    private Handler delayHideBaffle = new Handler();

    /**
     * Opened per reply on the log file for the current day.
     */
    private LogWriter mLogWriter;
    private ArrayList<String> ringList;
    /**
     * Sound choice copied from the activity: 0 is the general sound, 1 a separate in/out sound, 2
     * or more a ringtone at position index − 2.
     */
    private int index;


    /**
     * Told the result of a successful check together with whether further check-ins and check-outs
     * are still needed, taken from the reply's needcheckin and needcheckout flags, which default
     * to true.
     */
    public interface CheckFinishListener {
        public void onCheckSuccess(boolean checkin, boolean needCheckin, boolean needCheckout);

        public void onCheckFail();
    }

    /**
     * Copies the sound resources, ringtone manager, ring list and sound index from the activity,
     * and looks up the location-check store for the current tenant. The base task gets a new
     * Handler and a null third argument.
     */
    public DoCheck(CheckBaseActivity context, boolean checkType,
                   long lastCheckTime, CheckFinishListener checkFinishListener,
                   CheckRule rule, boolean isMapCheck) {
        super(context, new Handler(), null);
        this.checkType = checkType;
        pActivity = context;
        app = (CAMApp) context.getApplication();
        this.lastCheckTime = lastCheckTime;
        this.isMapCheck = isMapCheck;
        this.checkFinishListener = checkFinishListener;
        this.rule = rule;
        sp = context.sp;
        music = context.music;
        musicCheckIn = context.musicCheckIn;
        musicCheckOut = context.musicCheckOut;
        ringList = context.ringList;
        rm = context.rm;
        dbHelper = app.getLocationCheckHelper(app.getTenant());
        index = context.index;
    }

    /**
     * Must be called before postCheck(memo, imgSize) if fileids should be sent; the list is kept
     * by reference.
     */
    public void setPicsId(ArrayList<String> picsId) {
        this.picsId = picsId;
    }

    /**
     * Switches the forced-photo submit path from "upload first" to "post now".
     */
    public void setUploadSuccess(boolean isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    /**
     * 缓存待传/传输中的打卡图片
     *
     * @param paths
     * @param checkId
     */
    private void cacheWaitTransPhotoMap(ArrayList<String> paths, String checkId) {
        // Registers each photo with upload progress 0 under the record id, keyed by file name
        // only. For example "/x/y/a.cam" is stored as "a.cam", because everything up to and
        // including the last slash is cut off.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            path = path.substring(path.lastIndexOf("/") + 1);
            app.updateUploadProgressMap(checkId, path, 0);
        }
    }

    /**
     * Runs on the UI thread with the server reply. It hides the overlay after a delay, stops early
     * on cancellation, logs the reply, then takes only the first matching branch of the dispatch
     * order described for the class.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Runs whatever branch is taken below, so the overlay always comes down shortly after a
        // reply. CheckedActivity and OfficeActivity keep the overlay in differently named fields,
        // which is why each is handled separately.
        delayHideBaffle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pActivity instanceof CheckedActivity) {
                    Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                } else if (pActivity instanceof OfficeActivity) {
                    Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                }
            }
        }, 100);

        // A cancelled task only sends message 1 to the dismiss handler and touches no part of the
        // reply.
        if (isCancelled()) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            return;
        }

        // Appends the raw reply to "checklog-" plus today's yyyy-MM-dd date plus ".log". On API
        // level 30 and above the file goes under Tools.getFileRoot(null); below that it goes in a
        // checklog folder on external storage. Any failure here, including a failed open, is
        // printed and ignored.
        try {
            // 获取7天前的时间
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR,
                    calendar.get(Calendar.DAY_OF_YEAR) - 7);
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            String now = fmt.format(new Date());
            String sevenDayAgo = fmt.format(calendar.getTime());
            if (Build.VERSION.SDK_INT >= 30) {

                mLogWriter = LogWriter.open(Tools.getFileRoot(null),
                        "checklog-" + now + ".log");
            } else {
                mLogWriter = LogWriter.open(Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + "/cyvonia/checklog",
                        "checklog-" + now + ".log");
            }


            mLogWriter.print(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Label for this check direction, reused in dialog titles and success messages.
        String resultStr = checkType ? "签到" : "签退";

        // Every flag defaults to false when the reply lacks the key, so a bare reply falls through
        // to the error-code switch.
        boolean isproject = result.optBoolean("isproject", false);
        boolean isasscus = result.optBoolean("isasscus", false);
        boolean isMission = result.optBoolean("ismission", false);

        boolean checkpic = result.optBoolean("checkpic", false);
        boolean forcedpic = result.optBoolean("forcedpic", false);
        // 协议签署
        boolean isAgreement = result.optBoolean("showagreement", false);
        String agreementUrl = result.optString("agreementurl");
        // Under project check model 1 a check-in never opens a project screen; the reply falls
        // through to the mission, warning or error-code branches instead.
        if (CAMApp.getProjectCheckModel() == 1 && checkType) {//总部项目多次打卡开启--第一次打卡不开启项目
            isproject = false;
        }
        if (isAgreement) {
            AgreementDialog agreeDia = new AgreementDialog(mContext);
            agreeDia.setCheckType(checkType);
            agreeDia.setUrl(agreementUrl);
            agreeDia.show();
            if (pActivity instanceof CheckedActivity) {
                Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
            } else if (pActivity instanceof OfficeActivity) {
                Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
            }
            return;
        }
        // Only when Helper.check accepts the reply are the face settings refreshed,
        // CAMApp.checkType reset to 0, the face file id cleared and the memo requirement turned
        // off.
        if (Helper.check(result)) {

            CAMApp.faceSetting = result.optInt("faceidentify");
            CAMApp.faceAcTime = result.optInt("faceactime");
            CAMApp.checkType = 0;
            pActivity.getPhotoUtil().faceFileId = "";

            app.setNeedMemo(false);
        }

        // Only id and name are copied into the Project passed to a project screen; a reply without
        // "project" leaves p null and no extra is added.
        JSONObject project = result.optJSONObject("project");

        if (CAMApp.isAttendRankingOpen) {
            AttendRankUtil.parseAttendRankingJson(result, checkType);
        }

        // Cleared on every non-cancelled reply that gets past the agreement check.
        CAMApp.isCheckByAlarm = false;

        Project p = null;
        if (project != null) {
            p = new Project();
            p.setId(project.optString("id"));
            p.setName(project.optString("name"));
        }

        // CAMApp.checkType records which sub-flow the reply opened: 2 for customers, 1 for a
        // project, 3 for a mission.
        JSONObject checkWarn = result.optJSONObject("checkwarn");
        // Customer branch. It builds a CustomerBean list from cuslist and skips entries that are
        // not JSON objects, so a missing array sends an empty list.
        if (isasscus) {
            CAMApp.checkType = 2;
            ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
            JSONArray ar = result.optJSONArray("cuslist");
            if (ar != null) {
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.optJSONObject(i);
                    if (obj != null) {
                        CustomerBean bean = new CustomerBean();
                        bean.setCustomerid(obj.optString("id"));
                        bean.code = obj.optString("code");
                        bean.setName(obj.optString("name"));
                        list.add(bean);
                    }
                }
            }

            Intent intent = new Intent();
            intent.setClass(mContext, CustomerCheckActivity.class);
            intent.putExtra("checktype", checkType);
            intent.putExtra("checkpic", checkpic);
            intent.putExtra("forcedpic", forcedpic);

            intent.putExtra("cuslist", list);
            intent.putExtra("resultcode", Helper.getErrCode(result));
            intent.putExtra("description",
                    (String) result.optString("description"));
            // The request codes 101, 100 and 102 let the activity's onActivityResult tell the
            // customer, project and mission screens apart.
            pActivity.startActivityForResult(intent, 101);
            pActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);

        } else if (isproject) {
            // Project branch. It stops positioning and marks the check finished before deciding
            // whether to reuse an open project screen.
            pActivity.isNeedStopPosition = false;
            pActivity.setCheckFinish();
            // If a project check screen is already the app's current context, it is updated in
            // place with the error code and text and no second screen is launched. Only the plain
            // project screen also receives the description.
            if (app.isProjecCheckIsRun()
                    && app.getmContext() != null
                    && (app.getmContext() instanceof ProjectCheckActivity
                    || app.getmContext() instanceof HeadquartersProjectChckActivity
            )) {
                if (app.getmContext() instanceof ProjectCheckActivity) {
                    ((ProjectCheckActivity) app.getmContext()).updateView(
                            Helper.getErrCode(result),
                            result.optString("description"),
                            result.optString("explanation"));
                } else if (app.getmContext() instanceof HeadquartersProjectChckActivity) {
                    ((HeadquartersProjectChckActivity) app.getmContext()).updateView(
                            Helper.getErrCode(result),
                            result.optString("explanation"));
                }
            } else {
                // Model 1 opens the headquarters project screen; any other model opens the regular
                // project screen.
                CAMApp.checkType = 1;
                Intent intent = new Intent();
                if (CAMApp.getProjectCheckModel() == 1) {
                    intent.setClass(mContext,
                            HeadquartersProjectChckActivity.class);
                } else {
                    intent.setClass(mContext,
                            ProjectCheckActivity.class);
                }
                if (p != null) {
                    intent.putExtra("project", p);
                }
                intent.putExtra("checktype", checkType);
                intent.putExtra("checkpic", checkpic);
                intent.putExtra("forcedpic", forcedpic);
                intent.putExtra("resultcode", Helper.getErrCode(result));
                intent.putExtra("description",
                        (String) result.optString("description"));
                pActivity.startActivityForResult(intent, 100);
                pActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }

        }  else if (isMission) {
            // Mission branch. It stops positioning and marks the check finished the same way as
            // the project branch.
            pActivity.isNeedStopPosition = false;
            pActivity.setCheckFinish();
            CAMApp.checkType = 3;
            Intent intent = new Intent();
            intent.setClass(mContext, MissionCheckActivity.class);
            intent.putExtra("checktype", checkType);
            intent.putExtra("checkpic", checkpic);
            intent.putExtra("forcedpic", forcedpic);
            intent.putExtra("resultcode", Helper.getErrCode(result));
            intent.putExtra("description",
                    (String) result.optString("description"));
            pActivity.startActivityForResult(intent, 102);

            pActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        } else if (checkWarn != null) {
            // Reached only when the reply is none of customer, project or mission but carries a
            // checkwarn object.
            showCheckWarnDialog(checkWarn);

        } else {
            // Error code 0 means success. Each non-zero code gets its own handler, and unknown
            // codes go to defaultCheck.
            int errCode = Helper.getErrCode(result);
            if (errCode != 0) {
                switch (errCode) {
                    case 321:
                        addressError(result, checkpic, forcedpic);
                        break;
                    case 322:
                        noLimitCheck(result, checkpic, forcedpic);
                        break;
                    case 323:
                        timeError(result, checkpic, forcedpic);
                        break;
                    case 325:
                        needCam(result, checkpic, forcedpic);
                        break;
                    case 326:
                        // Code 326. The reply's forcefacesuccess and faceactime are stored. With
                        // faceactime above 0 and Helper.isCanFaceLive true a liveness check
                        // starts; otherwise the overlay is shown, CAMApp.checking is set and a
                        // photo is taken. The activity's photo helper decides what is sent next.
                        // Any other activity type does nothing here.
                        boolean forceFaceSuccees = result.optBoolean("forcefacesuccess");
                        CAMApp.faceAcTime = result.optInt("faceactime");
                        if (pActivity instanceof CheckedActivity) {
                            ((CheckedActivity) pActivity).photoUtil.forcefacesuccess = forceFaceSuccees;
                            if (CAMApp.faceAcTime > 0 && Helper.isCanFaceLive()) {
                                ((CheckedActivity) pActivity).photoUtil
                                        .setCheckType(checkType);
                                ((CheckedActivity) pActivity).photoUtil
                                        .goFaceLiveness();
                            } else {
                                Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
                                CAMApp.checking = true;
                                ((CheckedActivity) pActivity).photoUtil
                                        .setCheckType(checkType);
                                ((CheckedActivity) pActivity).photoUtil.doTakePhoto();
                            }
                        } else if (pActivity instanceof OfficeActivity) {
                            ((OfficeActivity) pActivity).photoUtil.forcefacesuccess = forceFaceSuccees;
                            if (CAMApp.faceAcTime > 0 && Helper.isCanFaceLive()) {
                                ((OfficeActivity) pActivity).photoUtil
                                        .setCheckType(checkType);
                                ((OfficeActivity) pActivity).photoUtil
                                        .goFaceLiveness();
                            } else {
                                Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
                                CAMApp.checking = true;
                                ((OfficeActivity) pActivity).photoUtil
                                        .setCheckType(checkType);
                                ((OfficeActivity) pActivity).photoUtil
                                        .doTakePhoto();
                            }

                        }

                        break;
                    case 327:
                        // Code 327. It closes pending dialogs, hides the overlay and clears the
                        // activity's checking state before asking the user whether to collect a
                        // face photo.
                        if (dismissDialogHandler != null) {
                            dismissDialogHandler.sendEmptyMessage(1);
                        }
                        if (pActivity instanceof CheckedActivity) {
                            Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                        } else if (pActivity instanceof OfficeActivity) {
                            Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                        }
                        pActivity.setCheck(false);
                        final CustomDialog dialog = new CustomDialog(mContext);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setTitle("提示");
                        dialog.setMessage(Helper.getErrReason(result));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(R.string.dialog_pickface,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // from=1 tells CollectFaceActivity where it was opened
                                        // from; the same extra is used by the face prompt in
                                        // checkedSucess.
                                        Intent intent = new Intent();
                                        intent.putExtra("from", 1);
                                        intent.setClass(mContext,
                                                CollectFaceActivity.class);
                                        mContext.startActivity(intent);
                                        if (mContext instanceof Activity) {
                                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                                    R.anim.push_left_out);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setNegativeButton(R.string.dialog_negative,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.showDialog();
                        break;
                    case 328:
                        // Code 328. It shows the server's reason with a call button that dials a
                        // number taken from that reason text.
                        if (dismissDialogHandler != null) {
                            dismissDialogHandler.sendEmptyMessage(1);
                        }
                        if (pActivity instanceof CheckedActivity) {
                            Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                        } else if (pActivity instanceof OfficeActivity) {
                            Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                        }
                        pActivity.setCheck(false);
                        final CustomDialog mDialog2 = new CustomDialog(mContext);
                        mDialog2.setCanceledOnTouchOutside(true);
                        mDialog2.setTitle("提示");
                        final String reson2 = Helper.getErrReason(result);
                        mDialog2.setMessage(reson2);
                        mDialog2.setCancelable(false);
                        mDialog2.setPositiveButton(R.string.ringup1,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 取最后一对全角括号中的内容作为联系电话
                                        Pattern p = Pattern.compile("(?<=\\（)[^\\）]+");
                                        Matcher m = p.matcher(reson2);
                                        String phoneNumber = null;

                                        while (m.find()) {
                                            phoneNumber = m.group();
                                        }

                                        if (!StringUtil.isEmpty(phoneNumber)) {
                                            CellPhoneApplication.takeCall(mContext, phoneNumber);
                                        } else {
                                            T.showShort(mContext, "获取联系方式失败，请稍后再试");
                                        }
                                        mDialog2.dismiss();
                                    }
                                });
                        mDialog2.setNegativeButton(R.string.dialog_wait,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog2.dismiss();
                                    }
                                });

                        mDialog2.showDialog();
                        break;
                    case 330:
                        // Code 330. It reopens the activity's face dialog, passing the photo
                        // helper's current check type and forcefacesuccess, with 0 and -1 as the
                        // fixed middle and last arguments. This uses mContext rather than
                        // pActivity for the type checks.
                        if (mContext instanceof CheckedActivity) {
                            ((CheckedActivity) mContext).initFaceDialog(
                                    ((CheckedActivity) mContext).getPhotoUtil()
                                            .isCheckType(), 0,
                                    ((CheckedActivity) mContext).getPhotoUtil()
                                            .forcefacesuccess, -1);

                        } else if (mContext instanceof OfficeActivity) {
                            ((OfficeActivity) mContext).initFaceDialog(
                                    ((OfficeActivity) mContext).getPhotoUtil()
                                            .isCheckType(), 0,
                                    ((OfficeActivity) mContext).getPhotoUtil()
                                            .forcefacesuccess, -1);

                        }

                        break;
                    case 331:
                        // Code 331 shows the agreement from the reply's agreementurl, the same way
                        // as the showagreement flag at the top.
                        String agreementUrl1 = result.optString("agreementurl");
                        AgreementDialog agreeDia = new AgreementDialog(mContext);
                        agreeDia.setCheckType(checkType);
                        agreeDia.setUrl(agreementUrl1);
                        agreeDia.show();
                        if (pActivity instanceof CheckedActivity) {
                            Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
                        } else if (pActivity instanceof OfficeActivity) {
                            Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
                        }
                        break;
                    default:
                        defaultCheck(resultStr, result, checkpic, forcedpic);
                        break;
                }

            } else {

                // Success. An open project screen receives the server check time and is closed
                // with a right-slide animation before the success broadcast.
                if (app.isProjecCheckIsRun() && app.getmContext() != null) {
                    if (app.getmContext() instanceof ProjectCheckActivity) {
                        ((ProjectCheckActivity) app.getmContext())
                                .updateTime(result.optLong("checktime"));
                        ((ProjectCheckActivity) app.getmContext()).finish();
                        ((ProjectCheckActivity) app.getmContext())
                                .overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                    } else if (app.getmContext() instanceof HeadquartersProjectChckActivity) {
                        ((HeadquartersProjectChckActivity) app.getmContext())
                                .updateTime(result.optLong("checktime"));
                        ((HeadquartersProjectChckActivity) app.getmContext()).finish();
                        ((HeadquartersProjectChckActivity) app.getmContext())
                                .overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);

                    }
                }
                // An open customer check screen is closed on success as well, so the user lands
                // back on the calling activity.
                if (app.cusCheckIsRun && app.getmContext() != null
                        && app.getmContext() instanceof CustomerCheckActivity) {
                    ((CustomerCheckActivity) app.getmContext()).finish();
                    ((CustomerCheckActivity) app.getmContext())
                            .overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                }
                Intent intent = new Intent(CHECK_SUCCESS);
                mContext.sendBroadcast(intent);
                // Only when a project was chosen for this check is its recent time refreshed.
                if (app.getCheckProject() != null) {
                    upProjeTime();
                }

                checkedSucess(resultStr, result);
            }
        }
    }

    /**
     * Handles a successful reply. It gives feedback and starts or stops the location-upload
     * services depending on direction. It then shows one result dialog or screen, renames and
     * uploads photos when needed, updates the check rules and listener, and schedules the next
     * reminder.
     */
    public void checkedSucess(String resultStr, JSONObject result) {
        if (pActivity instanceof CheckedActivity) {
            Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
        } else if (pActivity instanceof OfficeActivity) {
            Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
        }
        // Vibrates for 200 ms only if the activity has a vibrator and the app setting allows it.
        Vibrator vibrator = pActivity.getVibrator();
        if (vibrator != null && app.isCheckvibrator()) {
            vibrator.vibrate(200);// 打卡后震动
        }
        // Sound plays only when enabled and the pool and ring list exist. For example index 3
        // plays the ringtone at position 1 of RingtoneManager, and failures there are only
        // printed.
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
        // autocheck is a millisecond timestamp (0 if absent) and drives the location-upload
        // service start below; checkendtime is stored with it.
        long autoCheck = result.optLong("autocheck", 0);
        long checkendtime = result.optLong("checkendtime", 0);
        String resultDes = result.optString("description");
        String autoCheckDes = result.optString("autocheckdes");
        new DateFormatUtil();
        CAMLog.v("respone",
                "下次返回时间"
                        + DateFormatUtil.FILENAME_FULL_FORMATE.format(new Date(
                        autoCheck)));
        // On check-in with autocheck above 0, the config is saved first so the services can read
        // it. TimerService and GuardService then start with first=true, the timer intent is kept
        // on the app, and the activity's job service starts.
        if (checkType) {
            // 立即开始定位服务 签到
            if (autoCheck > 0) {
                savePropertiesConfig(autoCheck, checkendtime, false);
                Bundle bundle = new Bundle();
                Intent intentt = new Intent(pActivity, TimerService.class);
                Intent intent = new Intent(pActivity, GuardService.class);
                bundle.putBoolean("first", true);
                intentt.putExtras(bundle);
                intent.putExtras(bundle);

                app.setTimerIntent(intentt);
                pActivity.startService(intentt);
                pActivity.startService(intent);
                if (mContext instanceof CheckedActivity) {
                    ((CheckedActivity) mContext).starJobService();
                } else if (mContext instanceof OfficeActivity) {
                    ((OfficeActivity) mContext).starJobService();
                }
            }
        } else {
            // On check-out, and only when a location-upload config exists, both services receive
            // stop=true. The stored config is cleared and all saved location checks are deleted.
            if (!StringUtil.isEmpty(new PropertiesConfig().loadConfig(
                    pActivity.getApplicationContext()).getProperty(
                    "key_uplocation"))) {
                // 签退时停止定位服务
                Bundle b = new Bundle();
                Intent i = new Intent(pActivity, TimerService.class);
                b.putBoolean("stop", true);
                i.putExtras(b);
                pActivity.startService(i);
                Intent i1 = new Intent(pActivity, GuardService.class);
                i1.putExtras(b);
                pActivity.startService(i1);
                savePropertiesConfig(0, 0, true);
                dbHelper.delLocationChecks();
            }
        }

        // checktime and location use getLong/getString, which throw when a key is missing. A
        // missing checktime therefore also skips reading address, memo, picnames and
        // checkrecordid, and they keep the defaults set above.
        long checktime = -1;
        String memo = null;
        String address = null;
        JSONArray picnames = null;
        try {
            checktime = result.getLong("checktime");

            address = result.getString("location");

            memo = result.optString("memo", null);
            picnames = result.optJSONArray("picnames");

            checkId = result.optString("checkrecordid");
        } catch (JSONException e1) {
        }

        // Commas are removed from the address. "无" or a blank value becomes "无位置打卡" and anything
        // else is prefixed with "在"; for example "A,B" becomes "在AB".
        if (address == null) {
            address = "";
        } else {
            try {
                address = address.replaceAll(",", "");
            } catch (Throwable e) {

            }
            address = address.equals("无") || address.trim().equals("") ? "无位置打卡"
                    : "在" + address;
        }
        String mMemo = "";
        if (memo != null && !memo.equals("")) {
            mMemo = "\n备注：" + memo;
        } else {
            mMemo = "";
        }

        // With checktime still at -1 the time part of the message is empty.
        String date = checktime == -1 ? "" : DateFormatUtil.SHORT_TIME
                .format(checktime);
        // When the app's check-pic flag is set, the dismiss handler gets message 0 here, unlike
        // the message 1 sent by the failure paths.
        if (app.isCheckPic()) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(0);
            }
        }
        // Fallback result view. It is shown only when none of the BlueDialog, extra-work or
        // resume-work outcomes below applies.
        final ImageDialog dialog = new ImageDialog(pActivity);
        dialog.setCanceledOnTouchOutside(true);
        // The BlueDialog always shows autocheckdes as a reminder and is titled with the direction
        // plus "成功".
        final BlueDialog mDialogs = new BlueDialog(pActivity);
        mDialogs.showRemind(autoCheckDes);
        mDialogs.setCanceledOnTouchOutside(true);
        mDialogs.setTitle(resultStr + "成功");
        mDialogs.setCancelable(false);

        // With CAMApp.faceSetting equal to 1 the success dialog becomes a face-collection prompt:
        // the positive button cancels and the negative one opens CollectFaceActivity, each
        // clearing the checking state. It is shown straight away.
        if (CAMApp.faceSetting==1) {
            mDialogs.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
            mDialogs.setMessage("系统检测到您还没有上传人脸识别照片，是否现在采集人脸？");
            mDialogs.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogs.dismiss();
                    pActivity.setCheck(false);
                }
            });
            mDialogs.setNegativeButton("去采集人脸", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogs.dismiss();
                    pActivity.setCheck(false);
                    Intent intent = new Intent();
                    intent.putExtra("from", 1);
                    intent.setClass(mContext, CollectFaceActivity.class);
                    mContext.startActivity(intent);
                    if (mContext instanceof CheckedActivity) {
                        ((CheckedActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else if (mContext instanceof OfficeActivity) {
                        ((OfficeActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            });
            mDialogs.showDialog();

        } else {
            // A server description replaces the built message. Otherwise the message is time,
            // address and label, for example "09:00在AB,签到成功".
            if (TextUtils.isEmpty(resultDes)) {
                mDialogs.setMessage(date + address + "," + resultStr + "成功");
            } else {
                mDialogs.setMessage(resultDes);
            }

            mDialogs.setPositiveButton(R.string.dialog_positive,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogs.dismiss();
                            pActivity.setCheck(false);
                        }
                    });
        }
        ExtraWorkInfoBean extraWorkInfoBean;
        // Overtime details are copied into ExtraWorkInfoBean. reasonlist stays unset when absent,
        // and nightdutys and vacations default to -1 when missing.
        JSONObject workinfo = result.optJSONObject("extraworkinfo");
        if (workinfo != null) {
            extraWorkInfoBean = new ExtraWorkInfoBean();
            extraWorkInfoBean.hours = workinfo.optDouble("hours");
            extraWorkInfoBean.type = workinfo.optInt("type");
            extraWorkInfoBean.starttime = workinfo.optLong("starttime");
            extraWorkInfoBean.finishtime = workinfo.optLong("finishtime");
            // 加班原因
            JSONArray array = workinfo.optJSONArray("reasonlist");
            if (array != null) {
                ArrayList<String> _reasonlist = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    _reasonlist.add(item);
                }
                extraWorkInfoBean.reasonlist = _reasonlist;
            }

            extraWorkInfoBean.houreditenable = workinfo
                    .optBoolean("houreditenable");
            // 夜班时长
            extraWorkInfoBean.nightdutys = workinfo.optDouble("nightdutys", -1);
            // 调休时长
            extraWorkInfoBean.vacations = workinfo.optDouble("vacations", -1);
        } else {
            extraWorkInfoBean = null;
        }

        JSONObject leavecallback = result.optJSONObject("leaveinfo");

        // Exactly one result surface is opened, in this priority: BlueDialog when autocheck is set
        // or face setting is 1, then the overtime screen, then the resume-work screen with the raw
        // leaveinfo JSON, otherwise the ImageDialog.
        if (autoCheck > 0 || CAMApp.faceSetting==1) {
            mDialogs.showDialog();
        } else if (extraWorkInfoBean != null) {
            Intent intent = new Intent(pActivity, ExtraWorkDialogActivity.class);
            intent.putExtra("extra_data", extraWorkInfoBean);
            pActivity.startActivity(intent);
        } else if (leavecallback != null) {
            // 复工
            Intent intent = new Intent(pActivity,
                    ResumeWorkDialogActivity.class);
            intent.putExtra("checktype", checkType);
            intent.putExtra("extra_data", leavecallback.toString());
            pActivity.startActivity(intent);

        } else {
            dialog.showDialog();
        }

        // Photos are renamed here only when the reply lists picnames and photos were not forced.
        // In the forced case the photos went through UploadCheckPicsService. The submit time given
        // to the handler is the reply's checktime.
        if (picnames != null && !app.isForcedPic()) {
            renameFinishHandler.setSubmitTime(checktime);
            new RenameTask(mContext, renameFinishHandler,
                    0).execute(getNameMapList(getPicNameList(picnames)));
        }


        // Both flags default to true when absent. The activity refreshes its rules before the
        // listener is told, so the listener sees updated rules.
        final boolean needCheckIn = result.optBoolean("needcheckin", true);
        final boolean needCheckOut = result.optBoolean("needcheckout", true);
        pActivity.refreshCheckRules(needCheckIn, needCheckOut);
        checkFinishListener.onCheckSuccess(checkType, needCheckIn, needCheckOut);

        // Runs last, so the reminder reflects this reply even after the dialogs above have opened.
        setAlarmAfterCheck(result);

    }

    /**
     * Stores the reply's photo flags on the app and turns off the memo requirement. With checkpic
     * it closes pending dialogs and opens the memo dialog with the server description as the
     * location text. Otherwise the app's stored check-pic flag and a non-null handler choose
     * between a toast and the memo dialog.
     */
    public void addressError(JSONObject result, boolean checkpic,
                             boolean forcedpic) {
        app.setNeedMemo(false);
        app.setCheckPic(checkpic);
        app.setForcedPic(forcedpic);
        String resultdes = result.optString("description");
        if (checkpic) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            checkWithMemo(321, resultdes);
        } else {
            if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                showToast(Helper.getErrReason(result));
            } else {
                checkWithMemo(321, resultdes);
            }
        }
    }

    /**
     * Same flow as addressError but opens the 323 layout with no preset text, which shows the
     * current server time in the dialog.
     */
    public void timeError(JSONObject result, boolean checkpic, boolean forcedpic) {
        app.setNeedMemo(false);
        app.setCheckPic(checkpic);
        app.setForcedPic(forcedpic);
        if (checkpic) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            checkWithMemo(323, null);
        } else {
            if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                showToast(Helper.getErrReason(result));
            } else {
                checkWithMemo(323, null);
            }
        }
    }

    /**
     * Sets needMemo, so the 322 memo dialog refuses to submit until a reason is typed or a
     * checkbox option is chosen.
     */
    public void noLimitCheck(JSONObject result, boolean checkpic,
                             boolean forcedpic) {
        app.setNeedMemo(true);

        app.setCheckPic(checkpic);
        app.setForcedPic(forcedpic);
        if (checkpic) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            checkWithMemo(322, null);
        } else {
            if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                showToast(Helper.getErrReason(result));
            } else {
                checkWithMemo(322, null);
            }
        }
    }


    /**
     * Opens the same 322 memo dialog as noLimitCheck but with needMemo off, so an empty reason is
     * accepted.
     */
    public void needCam(JSONObject result, boolean checkpic, boolean forcedpic) {
        app.setNeedMemo(false);

        app.setCheckPic(checkpic);
        app.setForcedPic(forcedpic);
        if (checkpic) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            checkWithMemo(322, null);
        } else {
            if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                showToast(Helper.getErrReason(result));
            } else {
                checkWithMemo(322, null);
            }
        }
    }

    // 上传图片成功
    public class DismissDialog extends BroadcastReceiver {

        /**
         * On the upload-success action it dismisses the memo dialog and unregisters itself. An
         * exception, for example from a receiver that was never registered, is printed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("upload_photo_success")) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mContext.unregisterReceiver(dismissDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 上传图片失败
    public class DismissProgressBar extends BroadcastReceiver {
        /**
         * Acts only while a memo dialog and its view exist. It re-enables both buttons, hides the
         * progress bar and unregisters itself so the user can retry or cancel.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("upload_fail")
                    && mDialog != null && checkMemoView != null) {
                // 失败，隐藏进度条
                mDialog.setNegativeButtonStatus(true);
                mDialog.setPositiveButtonStatus(true);
                checkMemoView.setProgressBarInVisible();
                try {
                    pActivity.unregisterReceiver(dismissProgressBar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Handles unknown error codes. A running project or customer screen gets a show_dialog_filter
     * broadcast with title and reason instead of a local dialog. Otherwise the photo flag decides
     * between a toast-style message and a failure dialog. The dialog is skipped while the activity
     * is finishing, and it offers an FAQ button only for the no-location tip.
     */
    public void defaultCheck(String resultStr, JSONObject result,
                             boolean checkpic, boolean forcedpic) {
        app.setCheckPic(checkpic);
        app.setForcedPic(forcedpic);

        if (app.isProjecCheckIsRun()) {
            Intent intent = new Intent("show_dialog_filter");
            intent.putExtra("title", resultStr + "失败");
            intent.putExtra("reason", Helper.getErrReason(result));
            pActivity.sendBroadcast(intent);
        } else if (app.cusCheckIsRun) {
            Intent intent = new Intent("show_dialog_filter");
            intent.putExtra("title", resultStr + "失败");
            intent.putExtra("reason", Helper.getErrReason(result));
            pActivity.sendBroadcast(intent);
        } else if (checkpic) {
            if (dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
            }
            showToast(Helper.getErrReason(result), resultStr);
        } else {
            if (app.isCheckPic() && dismissDialogHandler != null) {
                dismissDialogHandler.sendEmptyMessage(1);
                showToast(Helper.getErrReason(result), resultStr);
            } else {
                if (!pActivity.isFinishing()) {
                    final CustomDialog dialog = new CustomDialog(mContext);

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(resultStr + "失败");
                    String message = Helper.getErrReason(result);

                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.action_ok,
                            (v) -> {
                                DoCheck.this.pActivity.setCheck(false);
                                dialog.dismiss();
                            });
                    if (Helper.isNoLocNotAllowCheckTip(message)) {
                        dialog.setNegativeButton(R.string.faq, (v) -> {
                            DoCheck.this.pActivity.setCheck(false);

                            Intent intent = new Intent();
                            intent.setClass(mContext, FAQActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("back", resultStr);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        });
                    }

                    dialog.showDialog();
                }
            }

        }
    }

    /**
     * Maps each returned name to "<wait-check dir>/<name>.cam". Entries that cannot be read as
     * strings are skipped, so the list can be shorter than the array.
     */
    private ArrayList<String> getPicNameList(JSONArray picnames) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < picnames.length(); i++) {
            try {
                list.add(FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir) + File.separator + picnames.getString(i) + ".cam");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Pairs the app's stored pre-rename paths with the new paths by position, as oldname/newname
     * maps. It returns null when no pre-rename list was stored.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(ArrayList<String> newNameList) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        ArrayList<String> oldPhotoList = app.getBeforeRenamePhotoList();
        if (oldPhotoList != null) {
            for (int i = 0; i < newNameList.size(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("oldname", oldPhotoList.get(i));
                item.put("newname", newNameList.get(i));
                list.add(item);
            }
            return list;
        }
        return null;
    }

    /**
     * 服务器返回下次打卡时刻，设置提醒 1. 打开 2. 关闭 3. 更改 4. 无返回则不变
     */
    private void setAlarmAfterCheck(JSONObject result) {
        // The defer flag is reset before parsing, so it is cleared even when the reply has no
        // nexttime.
        app.saveDeferCheckFlag("false");
        try {
            // getLong throws when nexttime is missing; the empty catch then leaves the saved
            // reminder and alarm untouched.
            long nextime = result.getLong("nexttime");
            int remindtype = result.optInt("remindtype", -1);
            long currentTime = System.currentTimeMillis();
            PropertiesConfig pc = new PropertiesConfig();
            pc.saveProperty(mContext, "next_alert_time", String.valueOf(nextime));
            pc.saveProperty(mContext, "next_alert_type",
                    String.valueOf(remindtype));

            if (nextime == 0) {// 时间戳不存在，服务器主动取消
                app.setAlarmTime(nextime, -1);
            } else {
                // Current time is cut down to the start of its minute before comparing. For
                // example now = 125000 ms gives 120000, so a nexttime of 121000 still sets the
                // alarm. A nexttime that is already past is saved but sets no alarm.
                long currentTimeForCompare = currentTime
                        - currentTime % (60 * 1000);
                if (nextime > currentTimeForCompare) {// 时间戳存在，需要新增或更新提醒
                    app.setAlarmTime(nextime, remindtype);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows the memo dialog for codes 321, 322 and 323. The view text depends on
     * whether the activity has an address: 323 shows the current server time, 321 prefers the
     * server's text over the address, and other codes show the address. Without an address,
     * reCodeAddr or NO_REC_ADDR is shown.
     */
    private void checkWithMemo(int resultCode, String result) {

        checkMemoView = new CheckMemoView(pActivity);
        if (pActivity.getAddrStr() != null && pActivity.getAddrStr().trim().length() != 0) {
            String address = null;
            address = pActivity.getAddrStr();
            try {
                address = address.replaceAll(",", "");

            } catch (Throwable e) {

            }

            if (resultCode == 323) {
                checkMemoView.setTime(getCurrentTime(), address);
            } else if (resultCode == 321) {
                if (TextUtils.isEmpty(result)) {
                    checkMemoView.setLocation(address);
                } else {
                    checkMemoView.seLocTipViewVisibility(View.GONE);
                    checkMemoView.setLocation(result);
                }
            } else {
                checkMemoView.setLocation(address);
            }

        } else {
            if (resultCode == 323) {
                checkMemoView.setLocation(getCurrentTime());
            } else {
                checkMemoView.setLocation(reCodeAddr == null ? NO_REC_ADDR
                        : reCodeAddr);
            }
        }

        // The title is the direction plus a per-code suffix; no title is set for any other code.
        mDialog = new CustomDialog(pActivity);
        mDialog.setCancelable(false);
        if (resultCode == 322) {
            mDialog.setTitle((checkType ? "签到" : "签退")
                    + "说明");
            checkMemoView.setCheckTipTextContent(true, checkType, resultCode);
        } else if (resultCode == 321) {
            mDialog.setTitle((checkType ? "签到" : "签退")
                    + "地点异常");
            checkMemoView.setCheckTipTextContent(false, checkType, resultCode);
        } else if (resultCode == 323) {
            mDialog.setTitle((checkType ? "签到" : "签退")
                    + "时间异常");
            checkMemoView.setCheckTipTextContent(false, checkType, resultCode);
        }
        mDialog.setView(checkMemoView)
                .setPositiveButton(
                        checkType ? R.string.check_in_submit
                                : R.string.check_out_submit,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 此处显式的表明保留mDialog
                                DialogReflect.keepDialog(mDialog);
                                // For example a last fix at server time 10:00:00 and a submit at
                                // 10:05:01 is 301000 ms apart, above 300000. The dialog is
                                // destroyed and closed, an alert asks the user to check again, and
                                // nothing is sent.
                                if (CAMApp.getServerTime().getTime() - lastCheckTime > LOCATING_WAIT_TIME) {
                                    DialogReflect
                                            .distoryDialog(mDialog);
                                    checkMemoView.unregisterNotifyImageAdapter();
                                    mDialog.dismiss();
                                    new AlertDialog.Builder(pActivity)
                                            .setTitle("无效的定位")
                                            .setMessage(
                                                    "上次定位离本次打卡时间过久，请重新打卡")
                                            .setPositiveButton(R.string.dialog_positive, null).show();
                                    pActivity.setCheck(false);
                                    return;
                                }
                                // A typed memo is used and stored in history. Otherwise a selected
                                // checkbox text is used. Otherwise an empty memo is allowed only
                                // when needMemo is off, and a toast asks for a reason, leaving the
                                // dialog open because keepDialog was applied above.
                                String memo = checkMemoView.getMemo();
                                if (StringUtil.isEmpty(memo)) {
                                    if (checkMemoView.getSelectCheckBoxText() == null) {
                                        if (!app.isNeedMemo()) {
                                            memo = "";
                                        } else {
                                            Toast.makeText(pActivity, "请说明原因",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        memo = checkMemoView.getSelectCheckBoxText();
                                    }
                                } else {
                                    setConfigHistoryItems(memo);
                                }

                                // Reached only after the memo is valid, so the dialog may close on
                                // the paths below.
                                DialogReflect.distoryDialog(mDialog);
                                ArrayList<String> imagePathList = checkMemoView.getImagePathList();
                                int imgSize = imagePathList == null ? 0
                                        : imagePathList.size();

                                // With forced photos at least one image is required; with zero
                                // images a toast is shown and nothing is posted.
                                if (app.isForcedPic()) {
                                    if (imgSize == 0) {
                                        showToast("请拍照上传");
                                        return;
                                    }
                                    // 照片尚未上传成功时，先交给服务上传照片
                                    if (!isUploadSuccess) {

                                        // Each path becomes a PicInfo with upload type 0. The
                                        // service receives memo, photos, direction and paths, so
                                        // it can submit without this task.
                                        ArrayList<PicInfo> photos = new ArrayList<PicInfo>();
                                        if (imagePathList != null && imagePathList.size() > 0) {
                                            for (int k = 0; k < imagePathList.size(); k++) {

                                                PicInfo info = new PicInfo();
                                                info.setPath(imagePathList.get(k));
                                                info.setUploadType(0);
                                                photos.add(info);
                                            }
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, UploadCheckPicsService.class);
                                        intent.putExtra("memo", memo);
                                        intent.putExtra("upload_photos", photos);
                                        intent.putExtra("checktype", checkType);
                                        intent.putExtra("image_path", imagePathList);
                                        intent.putExtra("is_project_check", false);
                                        mContext.startService(intent);
                                        // While the service uploads, the progress bar and overlay
                                        // stay on and both dialog buttons are disabled. The two
                                        // receivers registered below are the only things that
                                        // restore or close the dialog.
                                        checkMemoView.setProgressBarVisible();
                                        if (pActivity instanceof CheckedActivity) {
                                            ((CheckedActivity) pActivity).baffle_lay.bringToFront();
                                            Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
                                        } else if (pActivity instanceof OfficeActivity) {
                                            ((OfficeActivity) pActivity).baffleLayout.bringToFront();
                                            Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
                                        }
                                        mDialog.setPositiveButtonStatus(false);
                                        mDialog.setNegativeButtonStatus(false);
                                        // 注册监听是否上传失败的广播
                                        if (dismissProgressBar == null) {
                                            dismissProgressBar = new DismissProgressBar();
                                        }
                                        IntentFilter iFilter = new IntentFilter(
                                                "upload_fail");
                                        mContext.registerReceiver(
                                                dismissProgressBar, iFilter);

                                        if (dismissDialog == null) {
                                            dismissDialog = new DismissDialog();
                                        }
                                        iFilter = new IntentFilter(
                                                "upload_photo_success");
                                        mContext.registerReceiver(
                                                dismissDialog, iFilter);

                                    } else {
                                        // Photos already uploaded: the check is posted at once and
                                        // this branch does not dismiss the dialog itself.
                                        postCheck(memo, imgSize);
                                    }
                                } else {
                                    // Without forced photos the paths are saved on the app so
                                    // postCheck can send their md5 and size, and getNameMapList
                                    // can rename them after success.
                                    app.setBeforeRenamePhotoList(imagePathList);
                                    postCheck(memo, imgSize);
                                    mDialog.dismiss();
                                }

                                // Runs on every path that reaches the end of submit, including the
                                // forced-upload path, which leaves the dialog open.
                                checkMemoView.unregisterNotifyImageAdapter();
                                pActivity.setCheck(false);
                            }
                        })
                .setNegativeButton(R.string.check_submit_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel releases the dialog, stops the image adapter
                                // notifications, hides any toast and clears the activity's
                                // checking state.
                                DialogReflect.distoryDialog(mDialog);
                                checkMemoView.unregisterNotifyImageAdapter();

                                mDialog.dismiss();
                                hideToast();
                                pActivity.setCheck(false);
                            }
                        }).showDialog();
        // The view gets its dialog only after it is shown; decideBottomLayout then lays out the
        // buttons for the final content.
        checkMemoView.setCustomDialog(mDialog);
        mDialog.decideBottomLayout();
    }

    /**
     * Address from reverse geocoding. It is used in requests and the memo dialog when the activity
     * has no address string, and copied into every follow-up task.
     */
    private String reCodeAddr = null;

    public void setReCodeAddr(String reCodeAddr) {
        this.reCodeAddr = reCodeAddr;
    }

    /**
     * Message 1 is sent wherever a pending dialog must close after a reply; message 0 only on
     * success with the check-pic flag set.
     */
    private Handler dismissDialogHandler = null;

    /**
     * 设置用于关闭弹出对话框的句柄
     *
     * @param handler
     */
    public void setDismissDialogHandler(Handler handler) {
        this.dismissDialogHandler = handler;
    }



    /**
     * Builds the check request without photo data and runs it on a new DoCheck. Coordinates and
     * accuracy become 0.0 when Helper reports them as failed. The face state and face file id are
     * added when a photo helper exists. The new task keeps these params for a possible warning
     * continuation.
     */
    public void postCheck(String memo) {
        JSONObject params = new JSONObject();
        try {

            params.put("checktype", checkType ? 0 : 1);
            params.put("lng", Helper.isLatOrLngFailed(pActivity.getLongitude()) ? 0.0
                    : pActivity.getLongitude());
            params.put("lat", Helper.isLatOrLngFailed(pActivity.getLatitude()) ? 0.0
                    : pActivity.getLatitude());
            params.put("mockprobability", pActivity.mockGpsProbability);
            // Empty turn name when no rule was given.
            params.put("turnname", rule == null ? "" : rule.getTurnName());
            params.put("method", LocationConverter.convertLocMethod(CAMApp
                    .getLocationMethod()));
            params.put("accuracy", Helper.isAccuracyFailed(pActivity.getRadius()) ? 0.0
                    : pActivity.getRadius());
            if (pActivity.getPhotoUtil() != null) {
                params.put("facestate", pActivity.getPhotoUtil().getFaceState());
                if (!(StringUtil.isEmpty(pActivity.getPhotoUtil().faceFileId))) {

                    params.put("faceossid", pActivity.getPhotoUtil().faceFileId);
                }
            }
            // Commas are removed from the address. If that throws, the unmodified address or the
            // reCodeAddr fallback is sent instead.
            try {
                params.put(
                        "location",
                        pActivity.getAddrStr() != null ? pActivity.getAddrStr()
                                .replaceAll(",", "")
                                : (reCodeAddr == null ? ""
                                : reCodeAddr));
            } catch (Throwable e) {
                params.put("location", pActivity.getAddrStr() != null ? pActivity
                        .getAddrStr() : (reCodeAddr == null ? ""
                        : reCodeAddr));
            }

            if (memo != null) {
                params.put("memo", memo);
            }

            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                params.put("ssid", ssid);
            }

            String wifiMac = app.getWifiMac();
            if (!TextUtils.isEmpty(wifiMac)) {
                params.put("mac", wifiMac);
            }
            // Root detection is reported only as phoneabnormal=1, and the key is omitted
            // otherwise.
            if (CAMApp.isRoot) {
                params.put("phoneabnormal", 1);
            }
            params.put("phonetype", Build.MODEL);
            params.put("version", 120);
            // The final parameters are written to the check log before sending.
            CheckLogUtil.saveCheckLog(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The overlay is turned on before the new task starts; that task's onPostExecute hides it
        // again.
        HttpPost request = new HttpPost(
                app.getRequestUrl().req(RequestURL.Path.Check));
        request.setEntity(entity);
        HttpJson httpJson = new HttpJson(request);
        if (pActivity instanceof CheckedActivity) {
            Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
        } else if (pActivity instanceof OfficeActivity) {
            Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
        }
        // A new task is needed because one instance runs only once. It runs on the unlimited
        // thread pool, so it does not wait behind other tasks.
        DoCheck doCheck = new DoCheck(pActivity, checkType,
                lastCheckTime, checkFinishListener, rule, isMapCheck);
        doCheck.setReCodeAddr(reCodeAddr);
        doCheck.checkJson4WarnSubmit = params;
        doCheck.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
    }

    /**
     * Same request as postCheck(memo), plus the uploaded photo ids, the photo count and, for
     * pre-rename photos that still exist, each file's md5 and size.
     */
    public void postCheck(String memo, int imgSize) {
        JSONObject params = new JSONObject();
        try {

            params.put("checktype", checkType ? 0 : 1);
            params.put("lng", Helper.isLatOrLngFailed(pActivity.getLongitude()) ? 0.0
                    : pActivity.getLongitude());
            params.put("lat", Helper.isLatOrLngFailed(pActivity.getLatitude()) ? 0.0
                    : pActivity.getLatitude());
            params.put("mockprobability", pActivity.mockGpsProbability);
            params.put("turnname", rule == null ? "" : rule.getTurnName());
            params.put("method", LocationConverter.convertLocMethod(CAMApp
                    .getLocationMethod()));
            params.put("accuracy", Helper.isAccuracyFailed(pActivity.getRadius()) ? 0.0
                    : pActivity.getRadius());
            // fileids is sent only when setPicsId supplied a non-empty list.
            if (picsId != null && picsId.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < picsId.size(); i++) {
                    array.put(i, picsId.get(i));
                }
                params.put("fileids", array);
            }
            if (pActivity.getPhotoUtil() != null) {
                params.put("facestate", pActivity.getPhotoUtil().getFaceState());
                if (!(StringUtil.isEmpty(pActivity.getPhotoUtil().faceFileId))) {
                    params.put("faceossid", pActivity.getPhotoUtil().faceFileId);
                }
            }
            try {
                params.put(
                        "location",
                        pActivity.getAddrStr() != null ? pActivity.getAddrStr()
                                .replaceAll(",", "")
                                : (reCodeAddr == null ? ""
                                : reCodeAddr));
            } catch (Throwable e) {
                params.put("location", pActivity.getAddrStr() != null ? pActivity
                        .getAddrStr()
                        : (reCodeAddr == null ? "" : reCodeAddr));
            }

            if (memo != null) {
                params.put("memo", memo);
            }

            // imgSize comes from a list size, so picnum is sent in every call from this class,
            // including 0 when no photos were taken.
            if (imgSize >= 0) {
                params.put("picnum", imgSize);
            }

            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                params.put("ssid", ssid);
            }

            // mac地址拼到json中去
            String wifiMac = app.getWifiMac();
            if (!TextUtils.isEmpty(wifiMac)) {
                params.put("mac", wifiMac);
            }
            if (CAMApp.isRoot) {
                params.put("phoneabnormal", 1);
            }
            params.put("phonetype", Build.MODEL);
            params.put("version", 120);
            // Files that no longer exist are skipped, so the files array can hold fewer entries
            // than the stored path list.
            if (app.getBeforeRenamePhotoList() != null && app.getBeforeRenamePhotoList().size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < app.getBeforeRenamePhotoList().size(); i++) {
                    JSONObject object = new JSONObject();
                    String path = (String) app.getBeforeRenamePhotoList().get(i);
                    File file = new File(path);
                    if (file.exists()) {
                        String s = MD5.fileToMD5(path);
                        object.put("md5", s);
                        object.put("size", FileUtil.getFileSizes(path));
                        array.put(object);
                    }
                }
                params.put("files", array);
            }
            CheckLogUtil.saveCheckLog(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(
                app.getRequestUrl().req(RequestURL.Path.Check));
        request.setEntity(entity);
        HttpJson httpJson = new HttpJson(request);
        if (pActivity instanceof CheckedActivity) {
            Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
        } else if (pActivity instanceof OfficeActivity) {
            Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
        }
        DoCheck doCheck = new DoCheck(pActivity, checkType,
                lastCheckTime, checkFinishListener, rule, isMapCheck);
        doCheck.setReCodeAddr(reCodeAddr);
        // Keeps the exact request body on the new task, so a warning reply can be resent with
        // iscontinuecheck added.
        doCheck.checkJson4WarnSubmit = params;
        doCheck.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
    }

    /**
     * Keeps memo history in history_memo as one slash-separated string, newest last. For example
     * stored "a/b/c/" with memo "b" becomes "a/c/b/". Up to the last ten stored entries are kept,
     * minus empty ones and copies of the new memo, and then the new memo is appended. If the
     * stored value has no slash it is replaced by the new memo alone.
     */
    private void setConfigHistoryItems(String memo) {
        memo = memo.trim();
        if (!StringUtil.isEmpty(memo)) {
            PropertiesConfig pConfig = new PropertiesConfig();
            String historyMemo = pConfig
                    .loadConfig(pActivity.getApplicationContext())
                    .getProperty("history_memo");
            ArrayList<String> tipItems = new ArrayList<String>();
            StringBuffer sBuffer = new StringBuffer();
            if (historyMemo != null && historyMemo.contains("/")) {
                String[] items = historyMemo.split("/");

                // Walks the items from newest to oldest and collects at most getTipNumber of them,
                // newest first.
                for (int i = items.length - 1; i >= 0; i--) {
                    if (items.length - 1 - i < CAMApp.getInstance()
                            .getTipNumber()) {
                        tipItems.add(items[i]);
                    }
                }
                // 保留最近10条，去掉与本次相同的备注
                int length = items.length > 10 ? items.length - 10 : 0;
                for (int i = length; i < items.length; i++) {
                    if (!StringUtil.isEmpty(items[i])
                            && !items[i].equals(memo)) {
                        sBuffer.append(items[i] + "/");
                    }
                }
            }
            // 重新设置
            if (historyMemo == null) {
                pConfig.saveProperty(pActivity.getApplicationContext(),
                        "history_memo", memo + "/");
            } else {
                pConfig.saveProperty(pActivity.getApplicationContext(),
                        "history_memo", sBuffer.toString() + memo + "/");
            }
        }
    }

    /**
     * Uses the app's server time, not the device clock, for the time shown in the 323 memo dialog.
     */
    private String getCurrentTime() {
        return DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(CAMApp
                .getServerTime());
    }

    private void showToast(String content) {
        T.showShort(pActivity, content);
    }

    /**
     * Messages that Helper.isNoLocNotAllowCheckTip recognises get a failure dialog with an FAQ
     * button that opens FAQActivity with type 0 and the label; any other text is a short toast.
     */
    private void showToast(String content, String checkWord) {
        if (Helper.isNoLocNotAllowCheckTip(content)) {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(checkWord + "失败");
            dialog.setMessage(content);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.action_ok, (v) -> {
                dialog.dismiss();
            });

            dialog.setNegativeButton(R.string.faq, (v) -> {
                Intent intent = new Intent();
                intent.setClass(mContext, FAQActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("back", checkWord);
                mContext.startActivity(intent);
                dialog.dismiss();
            });

            dialog.showDialog();
        } else {
            T.showShort(pActivity, content);
        }
    }

    private void hideToast() {
        T.hideToast();
    }

    /**
     * On a background thread, sets the recent time of the first project in the app's list whose id
     * equals the checked project's id to now. Entries with null or empty ids are skipped.
     */
    private void upProjeTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Project> proList = app.getProList();
                for (int i = 0; i < proList.size(); i++) {
                    Project project = proList.get(i);
                    if (project != null
                            && !StringUtil.isEmpty(project.getId())
                            && app.getCheckProject() != null
                            && !StringUtil.isEmpty(app.getCheckProject()
                            .getId())
                            && project.getId().equals(
                            app.getCheckProject().getId())) {
                        // 刷新时间
                        project.setRecentTime(System.currentTimeMillis());
                        break;
                    }
                }

            }
        }).start();
    }

    /**
     * dele=true clears key_uplocation, but only if it is non-empty and parses as JSON. Otherwise
     * it stores a fresh JSON with the check and upload URLs, verify content, tenant, auto-check
     * time, turn name, end time, time delta and location method. Any exception is swallowed,
     * leaving the old value.
     */
    public void savePropertiesConfig(long checktime, long endtime,
                                     boolean dele) {
        try {
            if (dele) {
                PropertiesConfig config = new PropertiesConfig();
                String string = config.loadConfig(
                        mContext.getApplicationContext()).getProperty(
                        "key_uplocation");
                if (!StringUtil.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);

                    jsonObject.optString("tenant");
                    config.saveProperty(
                            mContext.getApplicationContext(),
                            "key_uplocation", "");
                }
            } else {

                JSONObject jsonObject = new JSONObject();
                app.getRequestUrl();
                jsonObject.put("url", RequestURL.getUrl()
                        + "/mobile/check");
                jsonObject.put("send_url", app.getRequestUrl().req(
                        RequestURL.Path.Uplocation));
                jsonObject.put("verifycontent", app.getRequestUrl().getNumber());
                jsonObject.put("tenant", app.getTenant());
                jsonObject.put(AUTOCHECK, checktime);
                jsonObject.put(TURNNAME, rule == null ? "" : rule.getTurnName());
                jsonObject.put(CHECK_END_TIME, endtime);
                jsonObject.put(DELTA_TIME, CAMApp.deltaTime);
                jsonObject.put(LOC_METHOD, CAMApp.getLocationMethod());
                new PropertiesConfig().saveProperty(
                        mContext.getApplicationContext(), "key_uplocation",
                        jsonObject.toString());
            }
        } catch (Exception e) {

        }

    }

    /**
     * 打卡预警处理
     *
     * @param warnJson
     */
    private void showCheckWarnDialog(JSONObject warnJson) {
        // A warning is shown by whichever project, mission or customer screen is running, as the
        // app's current context. Only when neither kind of check screen is running does this class
        // show its own dialog. With a running screen of another type nothing is shown.
        if (app.isProjecCheckIsRun()) {
            if (app.getmContext() != null) {
                if (app.getmContext() instanceof ProjectCheckActivity) {
                    ((ProjectCheckActivity) app.getmContext()).showCheckWarnDialog(warnJson);
                }
                if (app.getmContext() instanceof HeadquartersProjectChckActivity) {
                    ((HeadquartersProjectChckActivity) app.getmContext()).showCheckWarnDialog(warnJson);
                }
                if (app.getmContext() instanceof MissionCheckActivity) {
                    ((MissionCheckActivity) app.getmContext()).showCheckWarnDialog(warnJson);
                }
            }
        } else if (app.cusCheckIsRun) {
            if (app.getmContext() != null) {
                if (app.getmContext() instanceof CustomerCheckActivity) {
                    ((CustomerCheckActivity) app.getmContext()).showCheckWarnDialog(warnJson);
                }
            }
        } else {
            final BlueDialog dialog = new BlueDialog(mContext);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("提示");
            dialog.setCancelable(false);
            dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
            dialog.setMessage(warnJson.optString("tip"));
            // The continue button appears only when the server allows it. Both buttons just
            // dismiss, except that continue also resends the request.
            if (warnJson.optBoolean("iscontinuecheck", false)) {
                dialog.setNegativeButton("继续打卡", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        warnContinueCheck();
                    }
                });
                dialog.setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setPositiveButton("已知晓", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.showDialog();
        }
    }

    /**
     * Set by postCheck on the task it starts. warnContinueCheck does nothing while it is null.
     */
    public JSONObject checkJson4WarnSubmit = null;

    /**
     * Resends the stored request with iscontinuecheck=true on a new task and turns the overlay on
     * first. The new task is given the address fallback but not these params.
     */
    private void warnContinueCheck() {
        if (checkJson4WarnSubmit != null) {
            try {
                checkJson4WarnSubmit.put("iscontinuecheck", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity entity = null;
            try {
                entity = new StringEntity(checkJson4WarnSubmit.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpPost request = new HttpPost(
                    app.getRequestUrl().req(RequestURL.Path.Check));
            request.setEntity(entity);
            HttpJson httpJson = new HttpJson(request);
            if (pActivity instanceof CheckedActivity) {
                Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
            } else if (pActivity instanceof OfficeActivity) {
                Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
            }
            DoCheck doCheck = new DoCheck(pActivity, checkType,
                    lastCheckTime, checkFinishListener, rule, isMapCheck);
            doCheck.setReCodeAddr(reCodeAddr);
            doCheck.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
        }
    }

    // 打卡照片重命名完成后上传
    private class RenameFinishHandler extends Handler {
        /**
         * The reply's check time in milliseconds, used as the photos' submit time.
         */
        private long submitTime = 0;

        public void setSubmitTime(long submitTime) {
            // The -1 used by checkedSucess for a missing checktime is stored as 0.
            this.submitTime = submitTime == -1 ? 0 : submitTime;
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 means the rename succeeded and obj holds the renamed paths. Progress entries
            // are created under checkId before the upload starts with type 0 and the submit time.
            // What 1 is only logged.
            switch (msg.what) {
                case 0:
                    PhotoTransfer transfer = new PhotoTransfer(mContext, app);
                    cacheWaitTransPhotoMap((ArrayList) msg.obj, checkId);
                    transfer.uploadImgList((ArrayList) msg.obj, checkId, 0, submitTime);
                    break;
                case 1:
                    CAMLog.v("respone docheck", "rename failed");
                    break;
                default:
                    break;
            }
            // Passes the message on to Handler's default handling after the switch.
            super.handleMessage(msg);
        }
    }
}
