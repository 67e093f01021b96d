/*
 * Drives a project check-in or check-out screen where the user picks projects, enters hours for
 * each, adds an optional memo and photos, then submits. Intent extras set the mode, the photo
 * rules and the result code. The result code picks the title and the memo hint, and decides
 * whether judge() demands a memo or photo. The project list is loaded asynchronously, and
 * reqProListHandler hides the waiting baffle when it arrives. A submission goes out as a
 * package-local broadcast, or first through UploadCheckPicsService when photos are forced.
 * Broadcasts back from that flow hide the baffle, record uploaded picture ids, show dialogs or
 * finish the screen.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.FAQActivity;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.subview.HoursSelect;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.project.adapter.HeadquartsProjectAdapter;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.task.DoDeleRecentProjectTask;
import com.cyvonia.cam.android.project.task.GetCheckProjectListTask;
import com.cyvonia.cam.android.project.utils.ProjectPhotoUtil;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 总部项目打卡
 *
 */
public class HeadquartersProjectChckActivity extends BaseWatcherActivity {
    /**
     * Taken from the "checktype" extra. It selects the title text and the back label passed to
     * SelectProjectActivity, and it is forwarded as "checktype" in every submit intent.
     */
    private boolean checkIn; // true签到 ， false签退
    /**
     * From the "checkpic" extra. On its own it only makes the photo grid visible; unlike
     * isForcedPic it never blocks submission.
     */
    private boolean isCheckpic;
    /**
     * From the "forcedpic" extra. It shows the photo grid, makes judge() refuse a submit without
     * photos when resultCode is non-zero, and routes the first submit through
     * UploadCheckPicsService.
     */
    private boolean isForcedPic;

    private TextView tv_title;
    private LinearLayout checkMemoLay;
    private EditText checkMemoEdt;
    private ProjectPhotoUtil photoUtil;
    private HeadquartsProjectAdapter adapter;

    private LayoutProportion lp;
    private CAMApp app;
    private String backText;

    /**
     * Starts from the "resultcode" extra and is replaced by updateView(). Zero hides the memo area
     * and makes judge() pass without any check.
     */
    private int resultCode; // 0为无异常
    private ShowDialogReceiver dialogReceiver;
    /**
     * Photo paths handed in by the caller. projectCheck() sends them only when photoUtil holds no
     * photos of its own.
     */
    private ArrayList<String> imagePaths;
    private boolean isAlarmCheck;
    /**
     * Set only by uploadPhotoSuccessReceiver. Once true, the submit button skips the upload branch
     * and calls projectCheck(false) directly.
     */
    private boolean isUploadPhotoSuccess = false;

    private RelativeLayout baffleLayout;

    /**
     * The row whose hours are being edited. adapterHandler (message 1001) sets it, and hourHandler
     * later writes the chosen hours into it, so a hour message must follow a 1001 message.
     */
    private ProjectWork editProject = null;
    /**
     * Shared by reference with the adapter. reqProListHandler replaces it with the loaded list,
     * and onActivityResult and adapterHandler then reorder or remove rows in place before
     * notifying the adapter.
     */
    private ArrayList<ProjectWork> projectWorkList = new ArrayList<ProjectWork>();

    /**
     * Picture ids from the upload-success broadcast, attached as "picids" by projectCheck() when
     * non-empty.
     */
    private ArrayList<String> picsIdList;

    /**
     * The extras must be read before initUI(), because initUI() reads backText, isCheckpic and
     * isForcedPic. initUI() must also run before initTitle() and setCheckTipTextContent(), which
     * write to views it looks up. The baffle stays visible until reqProListHandler receives the
     * project list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_headquarters_projectcheck);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        checkIn = getIntent().getBooleanExtra("checktype", false);
        isCheckpic = getIntent().getBooleanExtra("checkpic", false);
        isForcedPic = getIntent().getBooleanExtra("forcedpic", false);
        imagePaths = getIntent().getStringArrayListExtra("image_paths");
        resultCode = getIntent().getIntExtra("resultcode", 0);
        isAlarmCheck = getIntent().getBooleanExtra("isAlarmCheck", false);
        initUI();
        initTitle();
        registerBroad();
        setCheckTipTextContent(resultCode);
        baffleLayout.setVisibility(View.VISIBLE);
        new GetCheckProjectListTask(this, reqProListHandler, null).exe();
    }

    /**
     * Public entry for outside callers to apply a new result code. It refreshes the hint, memo
     * visibility and title, hides the baffle, and shows err as a long toast when it is non-empty.
     */
    public void updateView(int resultCode, String err) {
        this.resultCode = resultCode;
        setCheckTipTextContent(resultCode);
        initTitle();
        dismissProgressBar();
        if (!TextUtils.isEmpty(err)) {
            T.showLong(this, err);
        }
    }

    /**
     * Builds the waiting baffle, sizes title and button views from the app's LayoutProportion,
     * wires the back, project-select and submit clicks, and creates the photo helper and list
     * adapter.
     */
    private void initUI() {
        View plateView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBarView = (ProgressBar) plateView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBarView);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(plateView);
        Helper.waitingOff(baffleLayout);
        TextView back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            back.setText(backText);
        }
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        View.OnClickListener backlayClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(backlayClick);
        ImageView back_list_img = (ImageView) findViewById(R.id.back_list_img);
        tv_title = (TextView) findViewById(R.id.tv_title);
        checkMemoLay = (LinearLayout) findViewById(R.id.checkMemoLay);
        checkMemoEdt = (EditText) findViewById(R.id.checkMemoEdt);
        // The memo is capped at 30 characters during input.
        checkMemoEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        TextView checkMemoTipTv = (TextView) findViewById(R.id.checkMemoTipTv);
        checkMemoTipTv.setLineSpacing(checkMemoTipTv.getTextSize(), 0.5f);
        Button check_btn = (Button) findViewById(R.id.check_btn);
        check_btn.getLayoutParams().width = lp.submitW;
        check_btn.getLayoutParams().height = lp.submitH;
        RelativeLayout select_project_lay = (RelativeLayout) findViewById(R.id.select_project_lay);
        select_project_lay.setMinimumHeight(lp.tableRowH);
        TextView select_project_tv = (TextView) findViewById(R.id.select_tv);
        ImageView enter_icon = (ImageView) findViewById(R.id.enter_icon);
        titleLayout.getLayoutParams().height = lp.titleH;
        back_list_img.getLayoutParams().height = lp.title_backH;
        back_list_img.getLayoutParams().width = lp.title_backW;
        enter_icon.getLayoutParams().height = lp.item_enter;
        enter_icon.getLayoutParams().width = lp.item_enter;

        NoScrollGrid noScrollGrid = (NoScrollGrid) findViewById(R.id.project_photo_grid);
        if (isCheckpic || isForcedPic) {
            noScrollGrid.setVisibility(View.VISIBLE);
        } else {
            noScrollGrid.setVisibility(View.GONE);
        }
        photoUtil = new ProjectPhotoUtil(this, noScrollGrid, app);

        ForScrollListView listView = (ForScrollListView) findViewById(R.id.listView);
        adapter = new HeadquartsProjectAdapter(this, projectWorkList,
                adapterHandler);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        // Opens SelectProjectActivity with request code 102. The chosen project is merged into the
        // list in onActivityResult.
        select_project_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HeadquartersProjectChckActivity.this,
                        SelectProjectActivity.class);
                intent.putExtra("back", checkIn ? "签到" : "签退");
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // judge() returns true to block the submit; it has already shown a toast saying
                // why.
                if (judge()) {
                    return;
                }
                // 强制拍照时先上传图片再打卡
                if (isForcedPic && !isUploadPhotoSuccess && photoUtil.getImagePathList().size() > 0) {
                    ArrayList<PicInfo> uploadPhotoList = new ArrayList<PicInfo>();
                    for (int i = 0; i < photoUtil.getImagePathList().size(); i++) {
                        String path = photoUtil.getImagePathList().get(i);
                        PicInfo picInfo = new PicInfo();
                        picInfo.setPath(path);
                        // Every photo is queued with upload type 0.
                        picInfo.setUploadType(0);
                        uploadPhotoList.add(picInfo);
                    }
                    Intent intent = new Intent();
                    intent.setClass(HeadquartersProjectChckActivity.this,
                            UploadCheckPicsService.class);
                    intent.putExtra("memo", checkMemoEdt.getText()
                            .toString());

                    intent.putExtra("projectworks", getSubmitWork());
                    intent.putStringArrayListExtra("image_path",
                            photoUtil.getImagePathList());
                    intent.putExtra("is_project_check", true);
                    if (isAlarmCheck) {
                        intent.putExtra("check_by_alarm", "alarm_check");
                    }
                    intent.putExtra("checktype", checkIn);
                    intent.putExtra("upload_photos", uploadPhotoList);
                    startService(intent);
                    baffleLayout.setVisibility(View.VISIBLE);
                } else {
                    projectCheck(false);
                }
            }
        });
    }

    

    /**
     * Collects only rows whose hours string is non-empty and marks those shared rows selected as a
     * side effect. For example, with rows whose hours are "2", "" and null, only the first is
     * returned and flagged.
     */
    private ArrayList<ProjectWork> getSubmitWork() {
        ArrayList<ProjectWork> list = new ArrayList<ProjectWork>();
        for (int i = 0; i < projectWorkList.size(); i++) {
            ProjectWork work = projectWorkList.get(i);
            if (!TextUtils.isEmpty(work.getHours())) {
                work.setSelected(true);
                list.add(work);
            }
        }
        return list;
    }

    /**
     * Sets the memo hint and the app-wide need-memo flag that judge() reads. Only 322 sets the
     * flag true; 321, 323 and 325 set it false, and the default branch leaves it unchanged. A code
     * of 0 hides the memo area, and any other code shows it.
     */
    public void setCheckTipTextContent(int checkType) {
        switch (checkType) {
        case 321:
            app.setNeedMemo(false);
            String s = "如：地点异常的原因";
            checkMemoEdt.setHint(s);
            break;
        case 322:
            app.setNeedMemo(true);
            checkMemoEdt.setHint("如：客户及工作内容");
            break;
        case 323:
            app.setNeedMemo(false);
            checkMemoEdt.setHint("如：时间异常的原因");
            break;
        case 325:
            app.setNeedMemo(false);
            checkMemoEdt.setHint("如：客户及工作内容");
            break;
        default:
            String s1 = "如：客户及工作内容";
            checkMemoEdt.setHint(s1);
            break;
        }
        if (checkType == 0) {
            checkMemoLay.setVisibility(View.GONE);
        } else {
            checkMemoLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the title from resultCode and checkIn. Codes 321 and 323 use the abnormal-location and
     * abnormal-time texts, and every other code uses the plain check-in or check-out word.
     */
    private void initTitle() {
        String dialogTitle = "";
        switch (resultCode) {
        case 321:
            dialogTitle = checkIn ? "签到地点异常" : "签退地点异常";
            break;
        case 322:
            dialogTitle = checkIn ? "签到" : "签退";
            break;
        case 323:
            dialogTitle = checkIn ? "签到时间异常" : "签退时间异常";
            break;
        case 325:
            dialogTitle = checkIn ? "签到" : "签退";
            break;
        default:
            // 打卡类型
            dialogTitle = checkIn ? "签到" : "签退";
            break;
        }
        tv_title.setText(dialogTitle);
    }

    /**
     * Shows a server warning built from the "tip" and "iscontinuecheck" fields. When continuing is
     * allowed, the negative button calls projectCheck(true) and the positive button only cancels.
     * Otherwise a single acknowledge button closes the dialog. The baffle is hidden first, so the
     * dialog is usable.
     */
    public void showCheckWarnDialog(JSONObject obj) {
        baffleLayout.setVisibility(View.GONE);
        final BlueDialog mDialog;
        mDialog = new BlueDialog(HeadquartersProjectChckActivity.this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setCancelable(false);
        mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
        String reason = obj.optString("tip");
        mDialog.setMessage(reason);
        String netxStr;
        boolean iscontinuecheck = obj.optBoolean("iscontinuecheck", false);
        if (iscontinuecheck) {
            netxStr = "取消";
            mDialog.setNegativeButton("继续打卡", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    projectCheck(true);
                }
            });
        } else {
            netxStr = "已知晓";
        }
        mDialog.setPositiveButton(netxStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    /**
     * Builds one intent that serves both as this activity's result and as a broadcast limited to
     * this package. The screen does not finish here; finishReceiver closes it when check_success
     * arrives.
     */
    private void projectCheck(boolean iscontinuecheck) {
        baffleLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent("project_check_filter");
        intent.setPackage(getPackageName());
        intent.putExtra("memo", checkMemoEdt.getText().toString());
        if (picsIdList != null && picsIdList.size() > 0) {
            intent.putExtra("picids", picsIdList);
        }
        // Photos taken on this screen take priority over caller-supplied paths; at most one list
        // is sent as "image_path".
        if (photoUtil.getImagePathList() != null
                && photoUtil.getImagePathList().size() > 0) {
            intent.putStringArrayListExtra("image_path",
                    photoUtil.getImagePathList());
        } else if (imagePaths != null && imagePaths.size() > 0) {
            intent.putStringArrayListExtra("image_path", imagePaths);
        }
        intent.putExtra("projectworks", getSubmitWork());
        
        intent.putExtra("checktype", checkIn);
        // The flag is added only when true, so a receiver sees it missing on a normal submit.
        if (iscontinuecheck) {
            intent.putExtra("iscontinuecheck", iscontinuecheck);
        }
        // The pre-rename photo list and the context are stored on the app before the broadcast is
        // sent, so they are in place when it is handled.
        app.setBeforeRenamePhotoList(photoUtil.getImagePathList());
        setResult(RESULT_OK, intent);
        app.setmContext(HeadquartersProjectChckActivity.this);
        this.sendBroadcast(intent);
    }

    /**
     * Returns true when submission must stop. With resultCode 0 it always returns false.
     * Otherwise, when a memo is required and the trimmed memo is empty, it shows "必须填写说明"; a memo
     * of only spaces counts as empty. With forced photos and none taken, it shows "必须拍照". The memo
     * check comes first, so only one toast appears.
     */
    protected boolean judge() {
        boolean flag = false;
        String memo = checkMemoEdt.getText().toString().trim();
        if (resultCode != 0) {
            if (app.isNeedMemo()) {
                // 必须填写补充说明
                if (!memo.equals("")) {
                    if (isForcedPic
                            && !(photoUtil.getImagePathList() != null && photoUtil
                                    .getImagePathList().size() > 0)) {
                        // 必须拍照
                        flag = true;
                        Toast.makeText(this, "必须拍照", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    flag = true;
                    Toast.makeText(this, "必须填写说明", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isForcedPic
                        && !(photoUtil.getImagePathList() != null && photoUtil
                                .getImagePathList().size() > 0)) {
                    flag = true;
                    // 必须拍照
                    Toast.makeText(this, "必须拍照", Toast.LENGTH_LONG).show();
                }
            }
        }
        return flag;
    }

    

    /**
     * The comparisons with -1 test for Activity.RESULT_OK. Request code 102 merges a chosen
     * project; 3023, 3024 and 3025 forward photo results to photoUtil's handler under the same
     * message code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 102:
            if (-1 == resultCode) {
                Project responObj = (Project) data.getSerializableExtra("project");
                // A project already in the list moves to the front, and a new one is wrapped in a
                // fresh ProjectWork at the front. For example, [A, B, C] becomes [C, A, B] when C
                // is chosen again, and [D, A, B, C] when D is new. Rows with a null project are
                // skipped, and the returned project's id must be non-null for equals().
                if (responObj != null) {
                    boolean isExists = false;
                    for (int i = 0; i < projectWorkList.size(); i++) {
                        if (projectWorkList.get(i).getProject()!=null && responObj.getId().equals( projectWorkList.get(i).getProject().getId())) {
                            ProjectWork work = projectWorkList.remove(i);
                            projectWorkList.add(0, work);
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        ProjectWork work = new ProjectWork();
                        work.setProject(responObj);
                        projectWorkList.add(0, work);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            break;
        case 3024:
            if (-1 == resultCode) {
                // The "urls" string array is passed on unchanged as the message object.
                String[] paths = data.getStringArrayExtra("urls");
                Message msg = new Message();
                msg.what = 3024;
                msg.obj = paths ;
                photoUtil.getNotifyChangePhoto().sendMessage(msg);
            }
            break;
        case 3025:
            if (-1 == resultCode) {
                // The returned Uri is resolved to a file path; an empty result shows a toast and
                // sends nothing.
                Uri photoUri = data.getData();
                String path = photoUtil.getPath(photoUri);
                if (!TextUtils.isEmpty(path)) {
                   
                    Message msg = new Message();
                    msg.what = 3025;
                    msg.obj = path;
                    photoUtil.getNotifyChangePhoto().sendMessage(msg);
                    
                } else {
                    T.showShort(this, "未在存储卡中找到这个文件");
                }
            }
            break;
        case 3023:
            if (-1 == resultCode) {
                photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
            }

            break;
        }
    }

    /**
     * The soft keyboard is hidden before finishing, so it does not stay open over the previous
     * screen.
     */
    private void goBack() {
        Helper.hideInputMethod(HeadquartersProjectChckActivity.this,
                checkMemoEdt);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

  

    /**
     * Opens the hours picker at the bottom of the screen at full display width, with hourHandler
     * receiving the choice. A stored value that ProjectUtils.isNumeric accepts gets ".0" appended
     * before preselection, so "3" becomes "3.0". The window attributes are read and written after
     * show().
     */
    private void showSelectDateView(String dateTime) {

        HoursSelect dateTimeselectview = new HoursSelect(this,
                R.style.Dialog, hourHandler);
        if (dateTime != null && !dateTime.equals("")) {
            if (ProjectUtils.isNumeric(dateTime)) {
                dateTime = dateTime + ".0";
            }
            dateTimeselectview.setLastSetDateTime(dateTime);
        }
        
        Window win = dateTimeselectview.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.selectdatestyle);
        dateTimeselectview.show();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p1 = dateTimeselectview.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p1.gravity = Gravity.BOTTOM;
        p1.width = d.getWidth(); // 设置宽度
        win.setAttributes(p1);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 500);
    }

    /**
     * The null check allows the call before initUI() has assigned the baffle.
     */
    private void dismissProgressBar() {
        if (baffleLayout != null){
            baffleLayout.setVisibility(View.GONE);
        }
    }

    

    /**
     * Unregisters the three receivers from registerBroad() and, through unregistRec(), the dialog
     * receiver added in onResume().
     */
    @Override
    protected void onDestroy() {
        unregistRec();
        unregisterReceiver(dismissProgressBar);
        unregisterReceiver(finishReceiver);
        unregisterReceiver(uploadPhotoSuccessReceiver);
        super.onDestroy();
    }

    

    /**
     * Any failure while unregistering is caught and printed, so onDestroy() still reaches
     * super.onDestroy().
     */
    private void unregistRec() {
        if (dialogReceiver != null) {
            try {
                unregisterReceiver(dialogReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered once in onCreate() and paired with the unregister calls in onDestroy(): upload
     * failure hides the baffle, check success finishes the screen, and photo upload success
     * records the ids.
     */
    private void registerBroad() {
        IntentFilter failFilter = new IntentFilter("upload_fail");
        registerReceiver(dismissProgressBar, failFilter);
        IntentFilter successFilter = new IntentFilter("check_success");
        registerReceiver(finishReceiver, successFilter);
        IntentFilter uploadFilter = new IntentFilter("upload_photo_success");
        registerReceiver(uploadPhotoSuccessReceiver, uploadFilter);
    }

    /**
     * Marks project check as running on the app object; onStop() clears the flag.
     */
    @Override
    protected void onResume() {
        app.setProjecCheckIsRun(true);
        registReceiver();
        super.onResume();
    }

    /**
     * The null check means the dialog receiver is registered only once, no matter how many times
     * onResume() runs.
     */
    private void registReceiver() {
        IntentFilter filter;
        if (dialogReceiver == null) {
            filter = new IntentFilter("show_dialog_filter");
            dialogReceiver = new ShowDialogReceiver();
            registerReceiver(dialogReceiver, filter);
        }
    }

    /**
     * Shows a broadcast "title" and "reason" in a non-cancelable dialog after hiding the baffle.
     * The FAQ button, which opens FAQActivity with type 0, is added only when
     * Helper.isNoLocNotAllowCheckTip accepts the reason.
     */
    private class ShowDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            baffleLayout.setVisibility(View.GONE);
            String title = intent.getStringExtra("title");
            final String reason = intent.getStringExtra("reason");
            final CustomDialog dialog = new CustomDialog(
                    HeadquartersProjectChckActivity.this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(title);
            dialog.setMessage(reason);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.action_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (Helper.isNoLocNotAllowCheckTip(reason)) { // 没有获取定位信息，不允许打卡
                dialog.setNegativeButton(R.string.faq, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(HeadquartersProjectChckActivity.this, FAQActivity.class);
                        mIntent.putExtra("type", 0);
                        mIntent.putExtra("back", "项目打卡");
                        startActivity(mIntent);
                        dialog.dismiss();
                    }
                });
            }
            dialog.showDialog();
        }
    }

 

    /**
     * Messages from the adapter. 1001 carries the ProjectWork to edit and opens the hours picker
     * with its current hours. 1002 carries an id string for DoDeleRecentProjectTask and the row
     * index in arg1, and that row is removed locally right away.
     */
    private final Handler adapterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1001:
                editProject = (ProjectWork) msg.obj;
                showSelectDateView(editProject.getHours());
                break;
            case 1002:
                DoDeleRecentProjectTask task = new DoDeleRecentProjectTask(HeadquartersProjectChckActivity.this, null,null);
                task.exe((String)msg.obj);
                projectWorkList.remove(msg.arg1);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
            return true;
        }
    });

    /**
     * Hides the baffle for any message. The list is replaced only when what is 0 and obj is
     * non-null; otherwise the current list stays. The field and the adapter are pointed at the
     * same new list, so later in-place edits show up in the adapter.
     */
    private final Handler reqProListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                if (msg.obj != null) {
                    projectWorkList = (ArrayList<ProjectWork>) msg.obj;
                    adapter.setList(projectWorkList);
                }   
            }
            return true;
        }
    });

    

    /**
     * Reads "hour" from the Bundle in msg.obj and stores it on editProject. A non-empty value
     * makes that row part of getSubmitWork().
     */
    private final Handler hourHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            editProject.setHours(bundle.getString(("hour")));
            
            adapter.notifyDataSetChanged();
            return true;
        }
    });

  

    /**
     * Clears the running flag that onResume() sets.
     */
    @Override
    protected void onStop() {
        app.setProjecCheckIsRun(false);
        super.onStop();
    }

    /**
     * Sets the upload-success flag for every matching broadcast. The stored ids are replaced only
     * when the broadcast carries a non-null list.
     */
    private final BroadcastReceiver uploadPhotoSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("upload_photo_success")) {
                isUploadPhotoSuccess = true;
                ArrayList<String> ids = intent.getStringArrayListExtra("picids");
                if (ids != null) {
                    picsIdList = ids;
                }
            }
        }
    };
    /**
     * Shows "文件上传失败" and hides the baffle, so the user can submit again.
     */
    private final BroadcastReceiver dismissProgressBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("upload_fail")) {
                T.showShort(HeadquartersProjectChckActivity.this, "文件上传失败");
                dismissProgressBar();
            }
        }
    };
    /**
     * Closes the screen with the same slide-out animation as goBack().
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("check_success")) {
                dismissProgressBar();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    };

    /**
     * Writes mills as the recent time for the project of every row that getSubmitWork() returns,
     * using the current tenant's database helper. It therefore also marks those rows selected, and
     * each returned row must have a non-null project.
     */
    public void updateTime(long mills){
        ProjectDBHelper dbHelper = app.getProjectDbHelper(app.getTenant());
        ArrayList<ProjectWork> list = getSubmitWork();
        for(int i=0;i<list.size();i++){
            dbHelper.updateRecentTime(list.get(i).getProject().getId(), mills);
        }
    }
}
