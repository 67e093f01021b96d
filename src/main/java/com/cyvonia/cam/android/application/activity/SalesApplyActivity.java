/*
 * Runs a request form for goods, theme, shop, goods id, memo and a start/end time, in two modes: a
 * blank editable form when isAdd is true, or a read-only view of an existing AuditListbean with
 * its state, auditors, copy recipients, photos, attachments, audit track and server-defined action
 * buttons. The bean comes from the launching intent or, for push launches, from a query whose
 * reply reaches pushHandler, which calls setValue and setEnable. Submitting posts JSON through
 * SubmitTask; a retcode of 368 sends the user to pick next auditors, whose result re-enters
 * submit. Attachments are picked through FileActivity and uploaded by NewFileUploadService once
 * the server returns an apply id, and UpdataFileReceiver applies the service's progress broadcasts
 * to the shared fileList.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.ApplyFileAdapter;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.task.QueryPushApplyTask;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.application.utils.PhotoUtil;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.service.NewFileDownloadService;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SalesApplyActivity extends BaseWatcherActivity
{
    /**
     * Row containers whose heights initParams sets from the app's LayoutProportion; several of
     * them are hidden or shown by setValue depending on the record's state.
     */
    private RelativeLayout titleLay, gobacklay, stateLay, creatorLay,
            nextAuditLay;
    private RelativeLayout commodityLay, themeLay, storeLay, numberLay;
    private RelativeLayout starttimeLay, endtimeLay, pictureLay, remarkLay,
            approverLay, copytoLay;
    private RelativeLayout startDateLay, endDateLay;
    private RelativeLayout fileLay;
    private LinearLayout fileOutLay, fileImgLay;
    private ForScrollListView fileListView;
    private Button submit, repeal;
    /**
     * Full-screen blocking layer shown while a network request runs; each task's completion path
     * and pushHandler hide it again.
     */
    public RelativeLayout baffleLay;
    private LayoutProportion proportion;
    private RelativeLayout btnLay;
    private LinearLayout btnLayout;
    private EditText remark;
    private TextView creatorText, auditorTitle, auditor, ccs;
    private TextView nextAuditText, stateText, gobackText;
    private TextView endDateText, startDateText, startTimeText, endTimeText;
    private ImageView enterImg0, enterImg1, gobackImg;
    private View creatorLine, nextAuditorLine;
    private InstantAutoComplete commodityEdit, themeEdit, storeEdit,
            numberEdit;
    private InstantAutoComplete popuview;
    private CAMApp app;
    private RequestURL res;
    /**
     * isAdd selects the editable new-form mode, and isAuditor means the viewer opened the record
     * as an auditor; both come from intent extras in onCreate and decide which rows and buttons
     * setValue shows.
     */
    private boolean isAdd = true, isAuditor = false;
    /**
     * state holds the record's server state after setValue, and from holds the list tab the screen
     * was opened from, which initbackText turns into the back label.
     */
    private int state = 0, from;
    /**
     * Start and end of the requested period in epoch milliseconds, rebuilt by dateHandler from the
     * displayed date and time texts and sent as-is in submit.
     */
    private long startDate, endDate;
    private NoScrollGrid photoGridView;
    private PhotoUtil photoUtil;
    private View line;
    private Staff approver;
    /**
     * oldCopytoList holds copy recipients already saved on the record, resolved through
     * staffHashMap; newCopytoList holds the ones added on this screen. getCCStr shows both, and
     * submit, the audit call and the broadcasts send the new ones.
     */
    private ArrayList<Staff> oldApproverList;
    private ArrayList<Staff> oldCopytoList = new ArrayList<Staff>();
    private ArrayList<Staff> staffList;
    /**
     * Staff of the current tenant keyed by staff id, used throughout to turn ids from the bean
     * into display names; an id missing from it is skipped rather than shown.
     */
    private HashMap<String, Staff> staffHashMap;
    private int function;// 操作完成后发出广播更新待办时使用
    private String backStr;
    private RelativeLayout trackLayout;// 审批轨迹的父容器
    private AuditListbean auditBean;
    private ArrayList<Staff> newCopytoList, newApproverList;
    /**
     * Next auditors chosen after the server answers a submit with retcode 368; submit sends them
     * as nextauditors only when the list is non-empty.
     */
    private ArrayList<Staff> subNextauditors;

    private EditHistoryDB dbHelper;
    private MeetFileDbHelper fileDBHelper;

    /**
     * Drop-down adapters for the four text fields, filled from the edit-history database with
     * record type 4 and one field key each.
     */
    private ArrayAdapter<String> goodsAdapter,
    themeAdapter, storeAdapter, numberAdapter;
    private boolean isWaitAudit = false, isFromCCList = false;
    private boolean isPush = false;
    /**
     * Push type from the intent, 0 when absent; setPush queries the record only for 25 and 100,
     * and the back handling treats 100 differently from every other push.
     */
    private int pushType = -1;
    private String id;
    private ProgressBar progressBar;
    /**
     * Attachments shown by ApplyFileAdapter; initFileAdapter replaces this list, so it must run
     * before setValue adds to it. The receiver, the file picker result and SubmitTask all work on
     * this same list.
     */
    private ArrayList<FileBean> fileList = new ArrayList<FileBean>();
    /**
     * Server attachments keyed by file id, collected by setValue for automaticDownLoad to examine.
     */
    private HashMap<String, FileBean> seleFiles = new HashMap<String, FileBean>();

    private ApplyFileAdapter adapter;
    private UpdataFileReceiver fileReceiver;

    /**
     * Receives the result of the push-triggered record query: what 0 carries the AuditListbean to
     * display, what 1 carries a message to show. The blocking layer is hidden for every message,
     * success or not.
     */
    public Handler pushHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    auditBean = (AuditListbean) msg.obj;
                    // A null bean leaves the form untouched; the mode switch below still runs
                    // whenever the screen is not in add mode.
                    if (auditBean != null)
                    {
                        setValue();
                        setEnable();
                    }

                    if (!isAdd)
                    {
                        submit.setVisibility(View.GONE);
                        stateLay.setVisibility(View.VISIBLE);
                        auditorTitle.setText("已审批人");
                    }

                    break;
                case 1:
                    Toast.makeText(SalesApplyActivity.this, (String) msg.obj,
                            1).show();
                default:
                    break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters: views must be found before sizing, adapters and listeners reference
        // them, the file adapter must exist before initData fills fileList through setValue, and
        // setPush shows baffleLay so it needs the views too.
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_application_sales);
        app = CAMApp.getInstance();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        // Loaded once for the current tenant; setValue, getCCStr and the track builder resolve
        // every staff id through this map or an equal lookup.
        staffHashMap = app.getStaffMap(app.getTenant(), false);
        newCopytoList = new ArrayList<Staff>();
        newApproverList = new ArrayList<Staff>();

        Intent intent = getIntent();
        backStr = intent.getStringExtra("back");
        auditBean = (AuditListbean) intent.getSerializableExtra("object");
        isAdd = intent.getBooleanExtra("isAdd", true);
        isAuditor = intent.getBooleanExtra("isAuditor", false);
        isWaitAudit = intent.getBooleanExtra("iswaitAudit", false);
        isPush = intent.getBooleanExtra("isPush", false);
        isFromCCList = intent.getBooleanExtra("fromCCList", false);
        // The "state" extra is the originating list tab, used only for the back label; the
        // record's own state is read later from the bean.
        from = intent.getIntExtra("state", -1);
        // Defaults to -1, which suppresses the to-do list broadcast after an audit action.
        function = intent.getIntExtra("function", -1);

        dbHelper = app.getHistoryDbHelper(app.getTenant());
        fileDBHelper = app.getMeetFileDbHelper(app.getTenant());
        initView();
        initParams();
        initAdater();
        initEvent();
        initFileAdapter();
        initData();
        
        // An explicit back label from the caller wins; otherwise the label is derived from the
        // originating tab and auditor flag.
        if(!StringUtil.isEmpty(backStr))
        {
        	gobackText.setText(backStr);
        }else
        {
        	 initbackText();
        }
       
        setPush(getIntent());
        super.onCreate(savedInstanceState);
    }

    private void initFileAdapter()
    {
        // A fresh list is created here, so any FileBean added before this call would be lost;
        // onCreate therefore runs this before initData.
        fileList  = new ArrayList<FileBean>();
        // The 8 passed to ApplyFileAdapter matches the downType and function value this screen
        // also passes to the download and upload services.
        adapter = new ApplyFileAdapter(SalesApplyActivity.this, fileList,
                8);
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fileListView.setDividerHeight(0);

    }

    protected void onDestroy()
    {
        // Pairs with the registration in onResume; the receiver stays registered while the
        // activity is paused, so progress keeps updating fileList until destruction.
        if (fileReceiver != null)
        {
            unregisterReceiver(fileReceiver);
        }
        super.onDestroy();
    }

    protected void onResume()
    {
        // The null check keeps a second onResume from registering a duplicate receiver, which
        // would otherwise apply each progress broadcast twice and leak the first.
        if (fileReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "file_progress_intent_filter");
            fileReceiver = new UpdataFileReceiver();
            registerReceiver(fileReceiver, filter);
        }
        super.onResume();
    }

    /**
     * Sorts the server attachments in seleFiles by their status codes and hands the eligible ones
     * to NewFileDownloadService with downType 8. Invoked from AutomaticTask, which setValue starts
     * after marking each server file with status 5.
     */
    public void automaticDownLoad()
    {
        ArrayList<FileBean> finFiles = new ArrayList<FileBean>();
        ArrayList<FileBean> gogoin = new ArrayList<FileBean>();
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        if (seleFiles.size() > 0)
        {
            // Because setValue sets status 5 on each server attachment, and 5 is in neither status
            // group below, those files reach the final branch and are candidates for download.
            for (Map.Entry<String, FileBean> entry : seleFiles.entrySet())
            {
                String id = entry.getKey();
                if (id != null)
                {
                    FileBean bean = seleFiles.get(id);
                    if (bean != null)
                    {
                        // Status 4 or 2 goes to finFiles and the second group to gogoin; neither
                        // list is handed to the service, so only files reaching the final branch
                        // are downloaded.
                        if (bean.getStatus() == 4
                                || bean.getStatus() == 2)
                        {
                            finFiles.add(bean);
                        }
                        else if (bean.getStatus() == 3
                                || bean.getStatus() == 7
                                || bean.getStatus() == 1
                                || bean.getStatus() == 0
                                || bean.getStatus() == 10
                                || bean.getStatus() == 6)
                        {
                            bean.setRunnableId(bean.getId());
                            gogoin.add(bean);
                        }
                        else
                        {
                            // A file already tracked by the app-wide download controller is
                            // skipped, so reopening the screen does not start the same download
                            // twice.
                            if (CAMApp.getInstance()
                                    .getDownFileRunnableControlInst()
                                    .getDownFile(bean.getId()) == null)
                            {
                                bean.setRunnableId(bean.getId());
                                // On Wi-Fi every candidate is queued and marked 13; otherwise only
                                // files up to 10 * 1024 * 1024 = 10,485,760 bytes are, so an 11 MB
                                // attachment waits for a manual tap.
                                if (ApplyUtil.isWifi(SalesApplyActivity.this))
                                {
                                    bean.setStatus(13);
                                    files.add(bean);
                                }
                                else
                                {
                                    // 非WiFi下只自动下载不超过10M的文件
                                    if (bean.getSize() <= 10 * 1024 * 1024)
                                    {
                                        bean.setStatus(13);
                                        files.add(bean);
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // The service is started only when at least one file qualified; with none, nothing is
            // sent.
            if (files.size() > 0)
            {
                CAMLog.v("respone", "files=" + files.toString());
                Intent i = new Intent(SalesApplyActivity.this,
                        NewFileDownloadService.class);
                i.putExtra("waitDownloadFile", files);
                i.putExtra("downType", 8);
                startService(i);
            }
        }

    }

    /**
     * Reads the push type and record id from the intent and, for types 25 and 100, queries the
     * full record from the applyQuery endpoint. The reply goes to pushHandler, which fills the
     * form and lowers the blocking layer that is raised here.
     */
    public void setPush(Intent intent)
    {
        pushType = intent.getIntExtra("pushType", 0);
        id = intent.getStringExtra("id");
        switch (pushType)
        {
            case 25:
            {
                // Hides the soft keyboard while the record loads, since the form will end up
                // read-only.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                baffleLay.setVisibility(View.VISIBLE);
                // Type 25 takes the apply id from the app's stored push id rather than the
                // intent's "id" extra, which only type 100 uses.
                String pushid = app.getPushid(25, true);
                QueryPushApplyTask asyncTask = new QueryPushApplyTask(this, pushHandler, null);
                HttpPost websignCancel = new HttpPost(app.getRequestUrl()
                        .req(RequestURL.Path.applyQuery));
                JSONObject params = new JSONObject();
                try
                {
                    params.put("applyid", pushid);
                    params.put("applytype", CAMApp.APPLY_TYPE);
                    websignCancel.setEntity(new StringEntity(
                            params.toString(), "utf-8"));
                    // A failure while building the request is only logged, so the blocking layer
                    // raised above stays visible.
                    asyncTask.execute(new HttpJson(websignCancel));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 100:
            {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                baffleLay.setVisibility(View.VISIBLE);
                QueryPushApplyTask asyncTask = new QueryPushApplyTask(this, pushHandler, null);
                HttpPost websignCancel = new HttpPost(app.getRequestUrl().req(
                        RequestURL.Path.applyQuery));
                JSONObject params = new JSONObject();
                try
                {
                    params.put("applyid", id);
                    params.put("applytype", CAMApp.APPLY_TYPE);
                    websignCancel.setEntity(new StringEntity(
                            params.toString(), "utf-8"));
                    asyncTask.execute(new HttpJson(websignCancel));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            }

           
            default:
                break;
        }
    }

    /**
     * Builds the drop-down adapters from saved history. The second argument of getHistroryRecode
     * is the field key: 3 for theme, 6 for the goods number and 4 for the shop; the goods field
     * starts with an empty list and loads key 2 when clicked.
     */
    private void initAdater()
    {
        goodsAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        commodityEdit.setAdapter(goodsAdapter);
        ArrayList<String> Lthemelist = dbHelper.getHistroryRecode(4, 3);
        themeAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, Lthemelist);
        themeEdit.setAdapter(themeAdapter);

        ArrayList<String> LNumberlist = dbHelper.getHistroryRecode(4, 6);
        numberAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, LNumberlist);
        numberEdit.setAdapter(numberAdapter);

        ArrayList<String> Lstorelist = dbHelper.getHistroryRecode(4, 4);
        storeAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, Lstorelist);
        storeEdit.setAdapter(storeAdapter);

    }

    /**
     * Picks the back label from the originating tab in from; any other value leaves the layout's
     * label. An auditor always gets the plain return label, which overrides the tab label.
     */
    private void initbackText()
    {
        switch (from)
        {
            case 0:
                gobackText.setText("待审批");
                break;
            case 1:
                gobackText.setText("通过");
                break;
            case 2:
                gobackText.setText("驳回");
                break;
            case 3:
                gobackText.setText("抄送给我");

            default:
                break;
        }

        if (isAuditor)
        {
            gobackText.setText("返回");
        }
    }

    /**
     * Binds every view field to its layout id; all later init methods and setValue dereference
     * these fields, so this runs first.
     */
    private void initView()
    {
        titleLay = (RelativeLayout) findViewById(R.id.sales_top);
        gobacklay = (RelativeLayout) findViewById(R.id.sales_goback);
        gobackImg = (ImageView) findViewById(R.id.sales_goback_icon);
        gobackText = (TextView) findViewById(R.id.sales_goback_text);
        stateLay = (RelativeLayout) findViewById(R.id.sales_state_lay);
        nextAuditLay = (RelativeLayout) findViewById(R.id.next_auditor_lay);
        creatorLay = (RelativeLayout) findViewById(R.id.purchase_creator_lay);
        commodityLay = (RelativeLayout) findViewById(R.id.sales_commodity);
        themeLay = (RelativeLayout) findViewById(R.id.sales_theme);
        storeLay = (RelativeLayout) findViewById(R.id.sales_store);
        numberLay = (RelativeLayout) findViewById(R.id.sales_number);
        starttimeLay = (RelativeLayout) findViewById(R.id.sales_starttime);
        endtimeLay = (RelativeLayout) findViewById(R.id.sales_endtime);
        pictureLay = (RelativeLayout) findViewById(R.id.sales_picture);
        remarkLay = (RelativeLayout) findViewById(R.id.sales_remark);
        approverLay = (RelativeLayout) findViewById(R.id.sales_approver);
        copytoLay = (RelativeLayout) findViewById(R.id.sales_copyto);
        btnLay = (RelativeLayout) findViewById(R.id.sales_btn);
        fileOutLay = (LinearLayout) findViewById(R.id.apply_file_out_lay);
        fileLay = (RelativeLayout) findViewById(R.id.apply_file_layout);
        fileImgLay = (LinearLayout) findViewById(R.id.apply_fujian_lay);
        fileListView = (ForScrollListView) findViewById(R.id.apply_file_list);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        baffleLay = (RelativeLayout) findViewById(R.id.sales_baffle_layer);
        commodityEdit = (InstantAutoComplete) findViewById(R.id.sales_commodity_edit);
        themeEdit = (InstantAutoComplete) findViewById(R.id.sales_theme_edit);
        storeEdit = (InstantAutoComplete) findViewById(R.id.sales_store_edit);
        numberEdit = (InstantAutoComplete) findViewById(R.id.sales_number_edit);
        remark = (EditText) findViewById(R.id.sales_remark_edit);
        line = (View) findViewById(R.id.sales_line5);
        startDateLay = (RelativeLayout) findViewById(R.id.sales_start_lay);
        endDateLay = (RelativeLayout) findViewById(R.id.sales_end_lay);
        stateText = (TextView) findViewById(R.id.sales_state_text);
        endDateText = (TextView) findViewById(R.id.sales_end_date);
        endTimeText = (TextView) findViewById(R.id.sales_end_time);
        startTimeText = (TextView) findViewById(R.id.sales_start_time);
        startDateText = (TextView) findViewById(R.id.sales_start_date);
        photoGridView = (NoScrollGrid) findViewById(R.id.sales_photo_grid);
        creatorLine = (View) findViewById(R.id.creator_line);
        nextAuditText = (TextView) findViewById(R.id.next_auditor_text);
        creatorText = (TextView) findViewById(R.id.purchase_creator);
        auditorTitle = (TextView) findViewById(R.id.sales_approver_text);
        enterImg0 = (ImageView) findViewById(R.id.sales_approver_enter_img);
        enterImg1 = (ImageView) findViewById(R.id.sales_copyto_enter_img);

        submit = (Button) findViewById(R.id.sales_submit_btn);
        repeal = (Button) findViewById(R.id.sales_repeal_btn);
        auditor = (TextView) findViewById(R.id.sales_approver_name);
        ccs = (TextView) findViewById(R.id.sales_copyto_name);
        nextAuditorLine = (View) findViewById(R.id.next_auditor_line);
        creatorLine = (View) findViewById(R.id.creator_line);

        progressBar = (ProgressBar) findViewById(R.id.sales_baffle_progress);
        // Applies the app's progress-bar styling helper to the spinner inside the blocking layer.
        Helper.setProgressFor6(progressBar);

        // 标题
        titleLay = (RelativeLayout) findViewById(R.id.sales_top);
        gobacklay = (RelativeLayout) findViewById(R.id.sales_goback);
        gobackImg = (ImageView) findViewById(R.id.sales_goback_icon);

        trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);

    }

    /**
     * Seeds the time pickers and the stored period with today from 08:00 to 18:00, so a new form
     * already passes the start-before-end check in isEmpty. In view mode it switches the layout
     * and fills it from the intent's bean.
     */
    private void initData()
    {
        String today =  DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
        DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date());
        startDateText.setHint(today);
        startTimeText.setHint("08:00");
        endDateText.setHint(today);
        endTimeText.setHint("18:00");
        try
        {
        	// Date and time are concatenated with no separator, the same form dateHandler uses
        	// when reparsing; if parsing fails, both times stay 0.
        	startDate = DateFormatUtil.LEAVE_FULL_FORMATE.parse(today + "08:00").getTime();
        	endDate = DateFormatUtil.LEAVE_FULL_FORMATE.parse(today + "18:00").getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Created before setValue runs because setValue asks photoUtil for pending uploads and
        // builds the photo grid through it.
        photoUtil = new PhotoUtil(SalesApplyActivity.this, photoGridView, app);
        // 非新建时
        if (!isAdd)
        {
            submit.setVisibility(View.GONE);
            stateLay.setVisibility(View.VISIBLE);
            auditorTitle.setText("已审批人");
        }
        // The bean is present only when the caller passed one; push launches fill it later through
        // pushHandler.
        if (auditBean != null)
        {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setValue();
            setEnable();
        }

    }

    /**
     * Sizes rows, buttons and icons from LayoutProportion. The four text-field rows get a minimum
     * height instead of a fixed one, so they can grow once setSingle makes their fields
     * multi-line.
     */
    private void initParams()
    {
        stateLay.getLayoutParams().height = proportion.tableRowH;
        nextAuditLay.getLayoutParams().height = proportion.tableRowH;
        creatorLay.getLayoutParams().height = proportion.tableRowH;
        commodityLay.setMinimumHeight(proportion.tableRowH);
        themeLay.setMinimumHeight(proportion.tableRowH);
        storeLay.setMinimumHeight(proportion.tableRowH);
        numberLay.setMinimumHeight(proportion.tableRowH);
        starttimeLay.getLayoutParams().height = proportion.tableRowH;
        endtimeLay.getLayoutParams().height = proportion.tableRowH;
        fileLay.getLayoutParams().height = proportion.tableRowH;
        remark.setMinHeight(proportion.tableRowH_Reason);
        approverLay.getLayoutParams().height = proportion.tableRowH;
        copytoLay.getLayoutParams().height = proportion.tableRowH;
        pictureLay.getLayoutParams().height = proportion.tableRowH_Reason;

        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;

        repeal.getLayoutParams().width = proportion.submitW;
        repeal.getLayoutParams().height = proportion.submitH;

        enterImg0.getLayoutParams().height = proportion.item_enter;
        enterImg0.getLayoutParams().width = proportion.item_enter;

        enterImg1.getLayoutParams().height = proportion.item_enter;
        enterImg1.getLayoutParams().width = proportion.item_enter;

        // 标题
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);

    }

    /**
     * Fills the read-only view from auditBean: creator, state text, next auditor, photos,
     * attachments, field values, times, auditor and copy summaries, the withdraw button, server
     * action buttons and the audit track. Called from initData and pushHandler, both after
     * photoUtil exists and fileList has been created.
     */
    public void setValue()
    {
        if (auditBean.getCcs() != null)
        {
            // The list is cleared first so calling setValue again for a push reply does not
            // duplicate the saved copy recipients; ids not found in staffHashMap are dropped.
            oldCopytoList.clear();
            for (int i = 0; i < auditBean.getCcs().size(); i++)
            {
                Staff oldStaff = staffHashMap.get(auditBean.getCcs().get(i));
                if (oldStaff != null)
                {
                    oldCopytoList.add(oldStaff);
                }
            }
        }
        state = auditBean.getState();

        Staff ccStaff = staffHashMap.get(auditBean.getStaffid());
        if (ccStaff != null)
        {
            creatorText.setText(ccStaff.getName());
            creatorLay.setVisibility(View.VISIBLE);
            creatorLine.setVisibility(View.VISIBLE);
        }

        // The status line combines the viewer role, the apply state, the record state, pending
        // next auditors and past approvals through BusinessUtil.
        String description = BusinessUtil.getWorkAuditStateDescription(
                isAuditor, auditBean.applystate, state,
                auditBean.nextAuditors, auditBean.approveds);
        stateText.setText(description);

        // For state 2 the next-auditor row appears for a non-auditor whenever a present auditor is
        // set, and for an auditor only when that auditor is someone else. From the copy list the
        // name is filled in but the row is not made visible here.
        if (state == 2)
        {
            if (!isAuditor)
            {
                if (auditBean.getPresentauditor() != null
                        && !auditBean.getPresentauditor().equals(""))
                {
                    nextAuditLay.setVisibility(View.VISIBLE);
                    nextAuditorLine.setVisibility(View.VISIBLE);
                    Staff staff0 = staffHashMap.get(auditBean
                            .getPresentauditor());
                    if (staff0 != null)
                    {
                        nextAuditText.setText(staff0.getName());
                    }
                }
            }
            else if (auditBean.getPresentauditor() != null
                    && !auditBean.getPresentauditor().equals(
                    app.getSelfId()))
            {
                nextAuditLay.setVisibility(View.VISIBLE);
                nextAuditorLine.setVisibility(View.VISIBLE);
                Staff staff0 = staffHashMap.get(auditBean
                        .getPresentauditor());
                if (staff0 != null)
                {
                    nextAuditText.setText(staff0.getName());
                }
            }
            else if (isFromCCList)
            {
                Staff staff0 = staffHashMap.get(auditBean
                        .getPresentauditor());
                if (staff0 != null)
                {
                    nextAuditText.setText(staff0.getName());
                }
            }
        }

        String presentauditor = auditBean.getPresentauditor();
        // The submit button is hidden when an auditor is the present auditor, not coming from the
        // copy list, and also for a non-auditor viewing a record awaiting audit.
        if (state == 2)
        {
            if (isAuditor
                    && presentauditor != null
                    && !presentauditor.equals("")
                    && presentauditor.equals(CAMApp.staffId)
                    && !isFromCCList)
            {
                submit.setVisibility(View.GONE);
            }
            else
            {
                if (isWaitAudit && !isAuditor)
                {
                    submit.setVisibility(View.GONE);
                }
            }
        }

        // 拍摄图片
        ArrayList<PicInfo> picinfos = photoUtil
                .getWaitUploadPicInfos(auditBean.getId());
        // The photo row shows when the server lists picture ids or this device still has photos
        // waiting to upload for this record; both sets are merged into one grid. Otherwise the row
        // and its separator are collapsed to zero height.
        if (auditBean.getPicturids() != null
                && auditBean.getPicturids().size() > 0
                || picinfos.size() > 0)
        {
            pictureLay.setVisibility(View.VISIBLE);
            ArrayList<PicInfo> infos = photoUtil.createPicInfo(auditBean
                    .getPicturids());
            ArrayList<PicInfo> index1 = photoUtil.getAllPicInfos(infos,
                    picinfos);
            photoUtil.setGridView(index1);

        }
        else
        {
            pictureLay.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            pictureLay.getLayoutParams().height = 0;
        }

        // Attachment records stored on this device for this record id take priority; server
        // attachments are used only when none exist, and with neither the whole section is hidden.
        ArrayList<FileBean> files = fileDBHelper.getMissionFileByRecordId(auditBean.getId());
        if(files != null && files.size() > 0)
        {
            this.fileList.addAll(files);
        }else if (auditBean.fileList != null
                && auditBean.fileList.size() > 0)
        {
            seleFiles.clear();
            seleFiles = new HashMap<String, FileBean>();
            for (int i = 0; i < auditBean.fileList.size(); ++i)
            {
                FileBean select = auditBean.fileList.get(i);
                // Each server file is given a local path in the apply directory. When it has an
                // ossid, the name comes from CustfFileUtils so that files with the same display
                // name but different ossids get different paths.
                String path = FileUtils.getApplyFilePathDir() + "/"
                        + select.getName();
                if (!StringUtil.isEmpty(select.getOssid()))
                {
                    path = FileUtils.getApplyFilePathDir()
                            + "/"
                            + CustfFileUtils.getFileNameByOssid(
                                    select.getOssid(), select.getName());
                }
                
                select.setPath(path);
                select.setStatus(5);
                this.fileList.add(select);
                // Indexing fileList by i assumes fileList was empty when the loop began, so
                // position i holds the bean just added.
                seleFiles.put(this.fileList.get(i).getId(),
                        this.fileList.get(i));
            }

            AutomaticTask atask = new AutomaticTask();
            atask.execute("");
        }
        else
            fileOutLay.setVisibility(View.GONE);

        ApplyBean bean = auditBean.getApplyBean();
        // Fields become multi-line before the values are set, so long stored text wraps instead of
        // being cut to one line.
        setSingle();
        commodityEdit.setText(bean.getGoods());
        themeEdit.setText(bean.getTheme());
        storeEdit.setText(bean.getShop());
        numberEdit.setText(bean.getGoodsid());
        remark.setText(bean.getMemo());

        // The stored epoch times are split back into the same date and time formats the pickers
        // use.
        String startDate =  DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getStarttime()));
        String startTime =   DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(bean.getStarttime()));
        String endDate =   DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getEndtime()));
        String endTime =   DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(bean.getEndtime()));
        startTimeText.setText(startTime);
        startDateText.setText(startDate);
        endDateText.setText(endDate);
        endTimeText.setText(endTime);
        ArrayList<Auditor> auditors = auditBean.getAuditors();
        String auditorName = "";
        // Shows at most two auditor names plus a count: with auditors A, B and C the text is
        // "A、B等3人". An unknown first id leaves only the second name; with no auditors the entry
        // arrow is hidden.
        if (auditors != null && auditors.size() > 0)
        {
            String id0 = ((Auditor) auditBean.getAuditors().get(0)).getAuditorid();
            Staff staff0 = staffHashMap.get(id0);
            if (staff0 != null)
            {
                auditorName = staff0.getName();
            }
            if (auditors.size() > 1)
            {
                String id1 = ((Auditor) auditBean.getAuditors().get(1))
                        .getAuditorid();
                Staff staff1 = staffHashMap.get(id1);
                if (staff1 != null)
                {
                    auditorName += "、" + staff1.getName();
                }
            }
            if (auditors.size() > 2)
            {
                auditorName += "等" + auditors.size() + "人";
            }
            auditor.setText(auditorName);
        }
        else
        {
            enterImg0.setVisibility(View.GONE);
            auditor.setText("无");
        }

        ArrayList<String> listid = auditBean.getCcs();
        CAMLog.v("respone", String.valueOf(listid));
        // Copy recipients follow the same pattern as auditors: with ids A, B and C the loop gives
        // "A、B", then "等3人" is added. If the first id is unknown, only the second name appears; a
        // single unknown id leaves the text as it was.
        if (listid != null && listid.size() > 0)
        {
            int size = listid.size();
            if (size > 1)
            {
                String ccs2str = "";
                for (int i = 0; i < 2; i++)
                {
                    String string0 = listid.get(i);
                    Staff ccstaff0 = staffHashMap.get(string0);
                    if (ccstaff0 != null)
                    {
                        if (i == 0)
                        {
                            ccs2str = ccs2str + ccstaff0.getName() + "、";
                        }
                        else
                        {
                            ccs2str = ccs2str + ccstaff0.getName();
                        }
                    }
                }
                if (size > 2)
                {
                    ccs2str += "等" + size + "人";
                }
                ccs.setText(ccs2str);
            }
            else
            {
                String string0 = listid.get(0);
                Staff ccstaff0 = staffHashMap.get(string0);
                if (ccstaff0 != null)
                {
                    ccs.setText(ccstaff0.getName());
                }
            }
        }
        else
        {
            ccs.setText("无");
            enterImg1.setVisibility(View.GONE);
        }

        // The withdraw button is shown only when the server marks the record as retrievable; its
        // click posts to the cancel endpoint through RepealTask.
        if (auditBean.iscanback)
        {
            repeal.setVisibility(View.VISIBLE);
            repeal.setText("取回");
        }
        else
        {
            repeal.setVisibility(View.GONE);
        }

        // One button per server-defined action, coloured from the action's colour string and
        // handled by ActionClickListener.
        if (auditBean.actionBeans != null
                && auditBean.actionBeans.size() > 0)
        {
            LayoutInflater inflater = LayoutInflater
                    .from(SalesApplyActivity.this);
            for (int i = 0; i < auditBean.actionBeans.size(); i++)
            {
                ActionBean actionBean = auditBean.actionBeans.get(i);
                View view = inflater.inflate(
                        R.layout.button_layout, null);
                Button btn = (Button) view.findViewById(R.id.btn);
                btn.setText(actionBean.name);
                btn.setBackgroundColor(ActionBean
                        .parseColor(actionBean.color));
                btn.setOnClickListener(new ActionClickListener(
                        actionBean));
                Helper.setHeightAndWidth(btn, proportion.submitH,
                        proportion.submitW);
                btnLayout.addView(view);
            }
        }

        // The track lists the pending next auditors first, each with result -1 and name and phone
        // taken from the tenant staff map, followed by the completed approvals from the bean.
        ArrayList<LeaveApproved> approveds = new ArrayList<LeaveApproved>();
        if (auditBean.nextAuditors != null)
        {
            for (int i = 0; i < auditBean.nextAuditors.size(); i++)
            {
                LeaveApproved approved = new LeaveApproved();
                approved.result = -1;
                approved.auditorid = auditBean.nextAuditors.get(i);
                CAMApp app = CAMApp.getInstance();
                HashMap<String, Staff> staffMap = app
                        .getStaffMap(app.getTenant(), false);
                Staff staff = staffMap.get(approved.auditorid);
                if (staff != null)
                {
                    approved.auditorName = staff.getName();
                    approved.auditorPhone = staff.getDefaultMobile();
                }
                approveds.add(approved);
            }
        }

        if (auditBean.approveds != null
                && auditBean.approveds.size() > 0)
        {
            approveds.addAll(auditBean.approveds);
        }

        if (approveds.size() > 0)
        {

            trackLayout.setVisibility(View.VISIBLE);
            RelativeLayout topLayout = (RelativeLayout) trackLayout
                    .findViewById(R.id.topLayout);
            final ImageView arrowImg = (ImageView) trackLayout
                    .findViewById(R.id.img_arrow);
            TextView tvTitle = (TextView) trackLayout
                    .findViewById(R.id.tv_content);
            tvTitle.setText("审批轨迹");
            trackLayout.findViewById(R.id.topPadding).setVisibility(
                    View.GONE);
            final LinearLayout contentLayout = (LinearLayout) trackLayout
                    .findViewById(R.id.contentLayout);
            // Tapping the header toggles the track between shown and collapsed and swaps the arrow
            // icon to match.
            topLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (contentLayout.isShown())
                    {
                        contentLayout.setVisibility(View.GONE);
                        arrowImg.setBackgroundResource(R.drawable.list_arrowdown_n);
                    }
                    else
                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        arrowImg.setBackgroundResource(R.drawable.list_arrownup_n);
                    }
                }
            });
            NestListView listView = new NestListView(
                    SalesApplyActivity.this);
            listView.setDividerHeight(0);
            AuditTrackAdapter adapter = new AuditTrackAdapter(
                    SalesApplyActivity.this, approveds);
            listView.setAdapter(adapter);
            contentLayout.addView(listView);
            // 是否默认展开审批轨迹
            if (auditBean.isspreadtrack)
            {
                contentLayout.setVisibility(View.VISIBLE);
                arrowImg.setBackgroundResource(R.drawable.list_arrownup_n);
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                arrowImg.setBackgroundResource(R.drawable.list_arrowdown_n);
            }

        }
        else
            trackLayout.setVisibility(View.GONE);

        // This block decides the copy row's arrow last: an auditor without cc-add rights sees it
        // only when copies exist, every other case shows it, even if the no-copies branch above
        // hid it.
        if (isAuditor && !auditBean.isaddccs)
        {
            if (auditBean.getCcs() != null && auditBean.getCcs().size() > 0)
            {
                enterImg1.setVisibility(View.VISIBLE);
            }
            else
            {
                enterImg1.setVisibility(View.GONE);
            }
        }
        else
        {
            enterImg1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the four auto-complete fields to multi-line so stored values wrap in the read-only
     * view.
     */
    private void setSingle()
    {
        commodityEdit.setSingleLine(false);
        themeEdit.setSingleLine(false);
        storeEdit.setSingleLine(false);
        numberEdit.setSingleLine(false);
    }

    /**
     * Makes the form read-only: hints are blanked so empty fields show nothing, inputs are
     * disabled, the attach row is hidden and the date rows lose their picker listeners.
     */
    public void setEnable()
    {
        commodityEdit.setHint("");
        themeEdit.setHint("");
        storeEdit.setHint("");
        numberEdit.setHint("");
        remark.setHint("");
        auditor.setHint("");
        ccs.setHint("");

        commodityEdit.setEnabled(false);
        themeEdit.setEnabled(false);
        storeEdit.setEnabled(false);
        numberEdit.setEnabled(false);
        remark.setEnabled(false);
        startTimeText.setEnabled(false);
        startDateText.setEnabled(false);
        endDateText.setEnabled(false);
        endTimeText.setEnabled(false);
        fileImgLay.setVisibility(View.GONE);
        startDateLay.setOnClickListener(null);
        endDateLay.setOnClickListener(null);

    }

    /**
     * Wires every click handler: back navigation, attachment picking, approver and copy selection,
     * date pickers, submit, withdraw and the history drop-downs of the four text fields.
     */
    private void initEvent()
    {
        gobacklay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isPush)
                {
                    
                    // A type 100 push simply closes; any other push opens the auditor list,
                    // because this screen was not opened from it and has no list behind it.
                    if (pushType == 100)
                    {
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                   
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(SalesApplyActivity.this,
                                ManagerAuditorList.class);
                        intent.putExtra("isPush", isPush);
                        // auditBean is filled from the push query. Until that query has finished,
                        // tab 1 is opened.
                        if (auditBean != null && auditBean.getState() == 2)
                        {
                            intent.putExtra("state", 0);
                        }
                        else
                        {
                            intent.putExtra("state", 1);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                        finish();
                    }
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }

            }
        });
        
        fileImgLay.setOnClickListener(new OnClickListener()
        {
            
            public void onClick(View v)
            {
                // Caps attachments at five: with two attached, max_num is 3. limit_size converts
                // fileSizeLimit from megabytes to bytes, and the trailing L makes the last
                // multiplication long.
                if (fileList.size() < 5)
                {
                Intent upIntent = new Intent();
                upIntent.putExtra("limit_size",app.fileSizeLimit * 1024 * 1024L);
                int canSel = 5 - fileList.size();
                upIntent.putExtra("is_need_change_fileid",false);
                upIntent.putExtra("max_num", canSel);
                upIntent.putExtra("limit_msg",
                        "最多只能上传5个文件");
                upIntent.putExtra("btn_str", "完成");
                upIntent.setClass(SalesApplyActivity.this, FileActivity.class);
                startActivityForResult(upIntent,
                        10);
                }else
                    T.showLong(SalesApplyActivity.this,
                            "最多只能上传5个文件");
               
            }
        });

        approverLay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // In add mode the approver is a single manager picked in SelectStaffActivity;
                // staff already chosen as copies are passed as disabled, with the prompt asking
                // whether to switch them. Otherwise the existing auditor list opens only when
                // auditors exist.
                if (isAdd)
                {
                    intent.putExtra("type", 1);
                    intent.putExtra("newList", newApproverList);
                    intent.putExtra("oldList", oldApproverList);
                    intent.putExtra("disable_click_list", newCopytoList);
                    intent.putExtra("message", "已选为抄送人，是否改为审批人");
                    intent.putExtra("is_choose_manager", true);
                    intent.setClass(SalesApplyActivity.this,
                            SelectStaffActivity.class);
                    // Request code 3027 routes the chosen approver back to onActivityResult.
                    startActivityForResult(intent, 3027);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else
                {
                    if (auditBean.getAuditors() != null
                            && auditBean.getAuditors().size() > 0)
                    {
                        intent.putExtra("object", auditBean);
                        if (isWaitAudit)
                        {
                            intent.putExtra("iswaitAudit", isWaitAudit);
                        }
                        intent.setClass(SalesApplyActivity.this,
                                AuditorListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            }
        });

        copytoLay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // Copies are editable when adding or when the record allows adding copies; the
                // current approvers are disabled there. Otherwise the saved copy list opens
                // read-only when it is non-empty. The slide animation runs even when nothing was
                // started.
                if (isAdd || auditBean.isaddccs == true)
                {
                    intent.putExtra("type", 0);
                    intent.putExtra("newList", newCopytoList);
                    intent.putExtra("oldList", oldCopytoList);
                    intent.putExtra("disable_click_list", newApproverList);
                    intent.putExtra("message", "已选为审批人，是否改为抄送人");
                    intent.setClass(SalesApplyActivity.this,
                            SelectStaffActivity.class);
                    // Request code 3028 routes the chosen copy recipients back to
                    // onActivityResult.
                    startActivityForResult(intent, 3028);
                }
                else
                {
                    if (auditBean.getCcs() != null && auditBean.getCcs().size() > 0)
                    {
                        intent.putExtra("auditor", false);
                        intent.putExtra("object", auditBean);
                        intent.setClass(SalesApplyActivity.this,
                                AuditorListActivity.class);
                        startActivity(intent);
                    }
                }
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        startDateLay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on the currently stored time, re-split into the date and time
                // texts it expects.
                String datestr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startDate));
                String timestr =  DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(startDate));
               showSelectDateView(0, (datestr + timestr));
            }
        });

        endDateLay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String datestr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endDate));
                String timestr =  DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(endDate));
                showSelectDateView(1, (datestr + timestr));
            }
        });

        submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validation shows its own toast, so an invalid form just stops here without a
                // request.
                if (isEmpty())
                {
                    return;
                }
                submit();

            }
        });

        repeal.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Withdraws the record through the cancel endpoint with its apply id and type;
                // RepealTask handles the reply and hides the blocking layer.
                baffleLay.setVisibility(View.VISIBLE);
                RepealTask task = new RepealTask(SalesApplyActivity.this, null,
                        null);
                JSONObject params = new JSONObject();
                try
                {
                    HttpPost websignCancel = new HttpPost(res
                            .req(RequestURL.Path.cancel));
                    params.put("applyid", auditBean.getId());
                    params.put("applytype", auditBean.getType());
                    websignCancel.setEntity(new StringEntity(
                            params.toString(), "utf-8"));
                    task.execute(new HttpJson(websignCancel));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        commodityEdit.setOnClickListener(new OnClickListener()
        {

            public void onClick(View arrg0)
            {
                // 获取历史
                ArrayList<String> datalist = dbHelper.getHistroryRecode(4, 2);
                String temp = commodityEdit.getText().toString();
                if ((temp != null) && !(temp.equals("")))
                {
                    commodityEdit.actionFilter();
                }
                else
                {
                    goodsAdapter = new ArrayAdapter<String>(
                            SalesApplyActivity.this,
                            R.layout.edit_history_item, datalist);
                    commodityEdit.setAdapter(goodsAdapter);
                    goodsAdapter.notifyDataSetChanged();
                    commodityEdit.showDropDown();
                }
            }
        });

        themeEdit.setOnClickListener(new OnClickListener()
        {

            public void onClick(View arg0)
            {
                // 获取历史
                ArrayList<String> datalist = dbHelper.getHistroryRecode(4, 3);
                String temp = themeEdit.getText().toString();
                if ((temp != null) && !(temp.equals("")))
                {
                    themeEdit.actionFilter();
                }
                else
                {
                    themeAdapter = new ArrayAdapter<String>(
                            SalesApplyActivity.this,
                            R.layout.edit_history_item, datalist);
                    themeEdit.setAdapter(themeAdapter);
                    themeAdapter.notifyDataSetChanged();
                    themeEdit.showDropDown();
                }

            }
        });

        storeEdit.setOnClickListener(new OnClickListener()
        {

            public void onClick(View arg0)
            {
                // 获取历史
                ArrayList<String> datalist = dbHelper.getHistroryRecode(4, 4);
                String temp = storeEdit.getText().toString();
                if ((temp != null) && !(temp.equals("")))
                {
                    storeEdit.actionFilter();
                }
                else
                {
                    storeAdapter = new ArrayAdapter<String>(
                            SalesApplyActivity.this,
                            R.layout.edit_history_item, datalist);
                    storeEdit.setAdapter(storeAdapter);
                    themeAdapter.notifyDataSetChanged();
                    storeEdit.showDropDown();
                }

            }
        });

        numberEdit.setOnClickListener(new OnClickListener()
        {

            public void onClick(View arg0)
            {
                // 获取历史
                ArrayList<String> datalist = dbHelper.getHistroryRecode(4, 6);
                String temp = numberEdit.getText().toString();
                if ((temp != null) && !(temp.equals("")))
                {
                    numberEdit.actionFilter();
                }
                else
                {
                    numberAdapter = new ArrayAdapter<String>(
                            SalesApplyActivity.this,
                            R.layout.edit_history_item, datalist);
                    numberEdit.setAdapter(numberAdapter);
                    numberAdapter.notifyDataSetChanged();
                    numberEdit.showDropDown();
                }

            }
        });
    }

    /**
     * Returns true and shows a long toast (duration 1 is Toast.LENGTH_LONG) when goods is blank or
     * the end is not strictly after the start; equal times fail too.
     */
    public boolean isEmpty()
    {
        String goods = commodityEdit.getText().toString();
        if (goods == null || goods.equals(""))
        {
            Toast.makeText(SalesApplyActivity.this, "商品不能为空", 1).show();
            return true;
        }
        if (endDate <= startDate)
        {
            Toast.makeText(this, "开始时间必须小于结束时间", 1).show();
            return true;
        }

        return false;
    }

    /**
     * Builds the JSON body for the promoteapply endpoint from the form, the chosen next auditors,
     * new copy recipients, photos and attachments, and runs it through SubmitTask. Called from the
     * submit button and again after the next-auditor pick for retcode 368.
     */
    private void submit()
    {
        baffleLay.setVisibility(View.VISIBLE);
        SubmitTask task = new SubmitTask(SalesApplyActivity.this, null, null);
        JSONObject params = new JSONObject();
        try
        {
            HttpPost websignInsert = new HttpPost(res.req(RequestURL.Path.promoteapply));
            params.put("goods", commodityEdit.getText().toString());
            params.put("theme", themeEdit.getText().toString());
            params.put("starttime", startDate);
            params.put("endtime", endDate);
            params.put("goodsid", numberEdit.getText().toString());
            params.put("shop", storeEdit.getText().toString());
            params.put("memo", remark.getText().toString());
            JSONArray nextauditors = new JSONArray();
            // Next auditors are sent only once the server has asked for them and the user chose
            // some.
            if (subNextauditors != null && subNextauditors.size() > 0)
            {
                for (int i = 0; i < subNextauditors.size(); i++)
                {
                    nextauditors.put(subNextauditors.get(i).getId());
                }
                params.put("nextauditors", nextauditors);
            }
            JSONArray ccs = new JSONArray();
            // Only copies added on this screen are sent; the ccs array is always put, even when
            // empty.
            for (int i = 0; i < newCopytoList.size(); i++)
            {
                ccs.put(newCopytoList.get(i).getId());
            }

            if (photoUtil.getImagePathList() != null
                    && photoUtil.getImagePathList().size() > 0)
            {
                JSONObject fileObject;
                String newPath;
                JSONArray array = new JSONArray();
                for (int i = 0; i < photoUtil.getImagePathList().size(); i++)
                {
                    fileObject = new JSONObject();
                    newPath = (String) photoUtil.getImagePathList().get(i);
                    // Photos whose files no longer exist on disk are left out of the files array,
                    // so the server is told only about images that can be uploaded.
                    File file = new File(newPath);
                    if (file.exists())
                    {
                        fileObject.put("md5", MD5.fileToMD5(newPath));
                        fileObject.put("size", FileUtil.getFileSizes(newPath));
                        array.put(fileObject);
                    }
                }
                params.put("files", array);
            }

            if (this.fileList.size() > 0)
            {
                // 云文件只传ossid，本地文件传md5和大小
                JSONArray array = new JSONArray();
                FileBean bean = null;
                JSONObject fileObject = null;
                for (int i = 0; i < fileList.size(); i++)
                {
                    bean = fileList.get(i);
                    fileObject = new JSONObject();
                    // Cloud files that already have an ossid send only that id; every other file
                    // is described by the MD5 and size of its local path, and every entry carries
                    // the name.
                    if (bean.isYun() && !StringUtil.isEmpty(bean.getOssid())){
                            fileObject.put("ossid", bean.getOssid());
                    }
                    else{
                            fileObject.put("md5", MD5.fileToMD5(bean.getPath()));
                            fileObject.put("size", FileUtil.getFileSizes(bean.getPath()));
                    }
                    fileObject.put("name",
                            bean.getName());
                        array.put(fileObject);
                }
                params.put("documents", array);

            }

            params.put("ccs", ccs);
            websignInsert.setEntity(new StringEntity(params.toString(),
                    "utf-8"));
            task.execute(new HttpJson(websignInsert));

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If building the body fails, the blocking layer is lowered because the task never
            // starts.
            baffleLay.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the text fields and replaces photoUtil with a fresh one bound to the same grid.
     */
    public void clear()
    {
        commodityEdit.setText("");
        themeEdit.setText("");
        storeEdit.setText("");
        numberEdit.setText("");
        remark.setText("");
        auditor.setText("");
        ccs.setText("");
        photoUtil = new PhotoUtil(
                SalesApplyActivity.this, photoGridView, app);
    }

    /**
     * Opens the date-time picker as a bottom sheet. The start and end rows pass 0 and 1, the same
     * values dateHandler handles as start and end, and pass the current value as a date string
     * concatenated with a time string.
     */
    public void showSelectDateView(int type, Object set)
    {
        DateSelect dialog = new DateSelect(SalesApplyActivity.this,
                R.style.Dialog, dateHandler, type);
        if(set != null)
        {
            dialog.setLastSetDateTime((String)set);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        // 系统默认时，宽度不能铺满屏幕
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        // The width is set after show(), overwriting the dialog's attributes with the full display
        // width.
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        window.setAttributes(p);

        new Handler().postDelayed(new Runnable()
        {

            public void run()
            {
            }
        }, 500);
    }

    /**
     * Applies a picked date and time: what 0 updates the start texts, what 1 the end texts. Hour
     * and minute are zero-padded, so hour 8 minute 5 gives "08:05", and the displayed date and
     * time are reparsed into the stored milliseconds.
     */
    android.os.Handler dateHandler = new android.os.Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    final Bundle dataStart = (Bundle) msg.obj;
                    updateDateDisplay(true, new StringBuilder(
                            dataStart.getString("monthday")
                                    + ""));
                    updateTimeDisplay(true, new StringBuilder(
                            (dataStart.getInt("hour") < 10 ? ("0"
                                    + dataStart.getInt("hour"))
                                    : dataStart.getInt("hour"))
                                    + ":"
                                    + (dataStart.getInt("minute") < 10 ? ("0" + dataStart
                                            .getInt("minute")) : dataStart
                                            .getInt("minute"))));

                    String startDate = startDateText.getText().toString();
                    String startTime = startTimeText.getText().toString();
                    try
                    {
                        // Qualified with the outer class because the local startDate string
                        // shadows the field; on a ParseException the previous value stays.
                        SalesApplyActivity.this.startDate = DateFormatUtil.LEAVE_FULL_FORMATE
                                .parse(startDate + startTime).getTime();
                    }

                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case 1:
                    final Bundle dataEnd = (Bundle) msg.obj;
                    updateDateDisplay(false, new StringBuilder(
                            dataEnd.getString("monthday")
                                    + ""));

                    updateTimeDisplay(false, new StringBuilder(
                            (dataEnd.getInt("hour") < 10 ? ("0"
                                    + dataEnd.getInt("hour"))
                                    : dataEnd.getInt("hour"))
                                    + ":"
                                    + (dataEnd.getInt("minute") < 10 ? ("0" + dataEnd
                                            .getInt("minute")) : dataEnd
                                            .getInt("minute"))));

                    String endDate = endDateText.getText().toString();
                    String endTime = endTimeText.getText().toString();

                    try
                    {
                        SalesApplyActivity.this.endDate = DateFormatUtil.LEAVE_FULL_FORMATE
                                .parse(endDate + endTime).getTime();
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores each non-empty field value in the edit history under type 4 with the same keys the
     * drop-downs read: 2 goods, 3 theme, 6 number, 4 shop. Called only after a successful submit.
     */
    public void save()
    {
        String goodsStr = commodityEdit.getText().toString();
        String themeStr = themeEdit.getText().toString();
        String numberStr = numberEdit.getText().toString();
        String storeStr = storeEdit.getText().toString();
        if (goodsStr != null && !goodsStr.equals(""))
        {
            dbHelper.replace(goodsStr, 4, 2);// 插入或更新
        }
        if (themeStr != null && !themeStr.equals(""))
        {
            dbHelper.replace(themeStr, 4, 3);
        }
        if (numberStr != null && !numberStr.equals(""))
        {
            dbHelper.replace(numberStr, 4, 6);
        }
        if (storeStr != null && !storeStr.equals(""))
        {
            dbHelper.replace(storeStr, 4, 4);
        }
    }

    /**
     * Sets the chosen start or end date text and turns it black so it no longer looks like a hint.
     */
    public void updateDateDisplay(boolean start, StringBuilder time)
    {
        TextView text = start ? startDateText : endDateText;
        text.setTextColor(Color.BLACK);
        text.setText(time);
    }

    public void updateTimeDisplay(boolean start, StringBuilder time)
    {
        TextView text = start ? startTimeText : endTimeText;
        text.setTextColor(Color.BLACK);
        text.setText(time);
    }

    /**
     * Dispatches results from the pickers this screen starts: approver and copy selection, photo
     * sources, attachments, audit actions and next auditors.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {

        // Only request 10 passes without RESULT_OK; its case checks for null data itself. Every
        // other cancelled result returns here, before super is called.
        if (requestCode == 10
                || resultCode == Activity.RESULT_OK)
        {
        }
        else
        {
            return;
        }

        switch (requestCode)
        {
            // 选择审批人的回调
            case 3027:
                approver = (Staff) data.getSerializableExtra("staff");
                // The approver list is cleared so only one approver is kept; a null pick leaves it
                // empty and the label unchanged.
                newApproverList.clear();
                if (approver != null)
                {
                    newApproverList.add(approver);
                    auditor.setText(approver.getName());
                }
                // After the approver changes, ApplyUtil.removerStaff is run on the two lists and
                // the copy label is rebuilt with isNeedAddList false, so getCCStr does not append
                // to newCopytoList again.
                if (isAdd)
                {
                    ApplyUtil.removerStaff(newApproverList, newCopytoList);
                    ccs.setText(getCCStr(newCopytoList, false));
                }
                break;
            case 3028:
                ArrayList<Staff> newList = (ArrayList<Staff>) data
                        .getSerializableExtra("newList");
                // Clearing must come before getCCStr(newList, true), which refills newCopytoList
                // from the picker result while building the label; reversing them would drop or
                // duplicate recipients.
                newCopytoList.clear();
                ccs.setText(getCCStr(newList, true));
                if (isAdd)
                {
                    ApplyUtil.removerStaff(newCopytoList, newApproverList);
                    // If the approver list ends up empty after removerStaff, the approver label
                    // and field are cleared as well.
                    if (newApproverList.size() <= 0)
                    {
                        auditor.setText("");
                        approver = null;
                    }
                }
                break;
            // 选择图片未拍照
            case 1027:
                if (data != null)
                {
                    baffleLay.setVisibility(View.VISIBLE);
                    ArrayList<String> details = data
                            .getStringArrayListExtra(PhotoActivity.PATHS);
                    // Gallery selections are handed to photoUtil's handler as a path list with
                    // what 1028 while the blocking layer is up.
                    Message message5 = new Message();
                    message5.what = 1028;
                    message5.obj = details;
                    photoUtil.getNotifyChangePhoto().sendMessage(message5);
                }
                else
                {
                    Toast.makeText(SalesApplyActivity.this, "获取图片失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // 选择图片拍照
            case 1026:
                if (data != null)
                {
                    Uri uri = data.getData();

                    String[] proj =
                    { Media.DATA };
                    // Resolves the returned content URI to a file path through the MediaStore DATA
                    // column before passing it on as message 1028.
                    Cursor actualimagecursor = getContentResolver().query(uri,
                            proj, null, null, null);

                    if (actualimagecursor != null)
                    {
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndexOrThrow(Media.DATA);
                        actualimagecursor.moveToFirst();
                        String path = actualimagecursor
                                .getString(actual_image_column_index);

                        Message message1 = new Message();
                        message1.what = 1028;
                        message1.obj = path;
                        photoUtil.getNotifyChangePhoto().sendMessage(message1);
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, "存储卡中未找到该图片",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }

                }
                else
                {
                    Toast.makeText(SalesApplyActivity.this, "获取图片失败",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            // 拍照回调
            case 1024:
                if (data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        String path = bundle.getString("picname");
                        if (path != null && path.equals(""))
                        {
                            Message message3 = new Message();
                            message3.obj = path;
                            message3.what = 1024;
                            photoUtil.getNotifyChangePhoto()
                                    .sendMessage(message3);
                        }
                        else
                        {
                            photoUtil
                                    .getNotifyChangePhoto()
                                    .sendEmptyMessage(
                                            1024);
                        }
                    }
                    else
                    {
                        photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                1024);
                    }
                }
                else
                {
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                            1024);
                }

                break;
            case 1025:
                // The returned URL array is forwarded to photoUtil as message 1025.
                String[] urls = data.getStringArrayExtra("urls");
                Message message4 = new Message();
                message4.what = 1025;
                message4.obj = urls;
                photoUtil.getNotifyChangePhoto().sendMessage(message4);
                break;
            case 10:
                if(data == null)return;
                int count = 0;
                ArrayList<FileBean> fileList =  (ArrayList<FileBean>) data.
                        getSerializableExtra("extra_file_list");
                if (fileList != null &&fileList.size() > 0)
                {
                   
                    // Appends picked files until five are attached: with three attached and four
                    // picked, two are added, then the toast shows and the rest are dropped.
                    while (count < fileList.size())
                    {
                       
                        FileBean file = fileList.get(count);
                        if (this.fileList.size() >= 5)
                        {
                            T.showLong(SalesApplyActivity.this,
                                    "最多只能上传5个附件");
                            break;
                        }
                        // 设置STAFFID
                        file.setStaffId(app.getSelfId());
                        // A file without an id gets the MD5 of a random UUID, giving each
                        // attachment a distinct key for the progress receiver and the file
                        // database.
                        if (file.getId()==null
                                || file.getId().equals(""))
                        {
                            file.setId(MD5.encode(
                                    UUID.randomUUID().toString()));
                        }
                        file.applyType = 1;
                        file.setAdd(true);
                        // Recent or cloud files arriving without a path are given one under the
                        // cloud directory, which submit later reads for MD5 and size when no ossid
                        // is present.
                        if(StringUtil.isEmpty(file.getPath()) && (file.isRecent() || file.isYun()))
                            file.setPath(FileUtils.getCloudPathDir()+File.separator+file.getName());
                            
                        this.fileList.add(file);
                        count++;
                    }
                }
                adapter.notifyDataSetChanged();
            
                break;
            case 9700:
                // Returning from AuditActionActivity with OK sends the same list and to-do
                // broadcasts as AuditSubmitTask, using the action code returned in the result,
                // then closes.
                Intent ListsetFilterReceiver = new Intent(
                        "upload_list_filter");// 更新申请列表
                ListsetFilterReceiver.putExtra("id", auditBean.getId());
                ListsetFilterReceiver.putExtra("state", auditBean.getState());
                ListsetFilterReceiver.putExtra("action", data.getIntExtra(
                        "action", 0));
                ListsetFilterReceiver.putExtra("ccs", ApplyUtil
                        .getStaffIds(oldCopytoList, newCopytoList));
                sendBroadcast(ListsetFilterReceiver);
                setResult(Activity.RESULT_OK, ListsetFilterReceiver);

                if (function != -1)
                {
                    Intent filterReceiver = new Intent(
                            "upload_todo_list_filter");// 更新待办列表
                    filterReceiver.putExtra("id", auditBean.getId());
                    filterReceiver.putExtra("function", function);
                    sendBroadcast(filterReceiver);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            case 368:
                // The picker returns either a list or a single staff; a single pick is wrapped in
                // a one-element list before submit runs again with it.
                subNextauditors = (ArrayList<Staff>) data
                        .getSerializableExtra("newList");
                if (subNextauditors == null || subNextauditors.size() == 0)
                {
                    subNextauditors = new ArrayList<Staff>();
                    Staff staff = (Staff) data.getSerializableExtra("staff");
                    subNextauditors.add(staff);
                }
                submit();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the copy summary from saved and new recipients, showing at most two names and a
     * count. With one saved A and new B and C: names becomes "A", B is added since 1 + 0 <= 1, C
     * is skipped, size is 3, giving "A、B等3人". When isNeedAddList is true, each new staff is also
     * appended to newCopytoList.
     */
    private String getCCStr(ArrayList<Staff> newlist, boolean isNeedAddList)
    {
        String names = "";
        int size = 0;
        if (oldCopytoList != null && oldCopytoList.size() > 0)
        {
            size = oldCopytoList.size();
            for (int i = 0; i < oldCopytoList.size(); i++)
            {
                Staff staff = oldCopytoList.get(i);
                if (i == 0)
                {
                    names = names + staff.getName();
                }
                else
                {
                    names = names + "、" + staff.getName();
                    break;
                }
            }
        }
        if (newlist != null && newlist.size() > 0)
        {
            for (int i = 0; i < newlist.size(); i++)
            {
                Staff staff = newlist.get(i);
                if (isNeedAddList)
                {
                    newCopytoList.add(staff);
                }
              if (size + i <= 1)
              {
            	  if(TextUtils.isEmpty(names))
            	  {
                      names = names + staff.getName();
            	  }else
            	  {
                  names = names + "、" + staff.getName();
            	  }
              }
            }
            size += newlist.size();
        }
        if (size > 2)
            names = names + "等" + size + "人";

        return names;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Mirrors the back button logic; returning false without calling super leaves any other
        // keys to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isPush)
            {
                
              
                if (pushType == 100)
                {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
               
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(SalesApplyActivity.this,
                            ManagerAuditorList.class);
                    intent.putExtra("isPush", isPush);
                    if (auditBean != null && auditBean.getState() == 2)
                    {
                        intent.putExtra("state", 0);
                    }
                    else
                    {
                        intent.putExtra("state", 1);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                }
            }
            else
            {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
        return false;
    }

 

 /**
  * Runs automaticDownLoad through the app's own AsyncTask; setValue starts it after filling
  * seleFiles.
  */
 class AutomaticTask extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(String... arg0)
        {
            automaticDownLoad();
            return null;
        }

    }

    class RepealTask extends BaseAsyncTask
    {
        public RepealTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
        {
            super(context, handler, tasks);
        }

        /**
         * On success, returns OK with the record id, broadcasts upload_state_filter with subtract
         * set, and closes; on failure, shows the server's explanation, or its message when the
         * explanation is empty.
         */
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            
            boolean repStatus = Helper.check(result);
            
            if (repStatus)
            {
                Intent setFilterReceiver1 = new Intent();
                setFilterReceiver1.putExtra("id", auditBean.getId());

                setResult(Activity.RESULT_OK, setFilterReceiver1);

                Intent filterReceiver_state = new Intent(
                        "upload_state_filter");
                filterReceiver_state.putExtra("subtract", true);
                sendBroadcast(filterReceiver_state);
                finish();

                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else
            {
                String explanation = result.optString("explanation", "");
                if (explanation.equals(""))
                    explanation = result.optString("message", "");
                Toast.makeText(SalesApplyActivity.this, explanation, 1).show();
            }
            baffleLay.setVisibility(View.GONE);
        }
    }

    class SubmitTask extends BaseAsyncTask
    {
        public SubmitTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
        {
            super(context, handler, tasks);
        }

        /**
         * On success, hands photos and attachments to their uploaders under the new apply id,
         * saves field history and closes. Retcode 368 asks the user to pick next auditors and
         * resubmits; any other failure shows the server's explanation.
         */
        protected void onPostExecute(final JSONObject result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            
            boolean retrStatus = Helper.check(result);
            if (retrStatus)
            {
                String applyid = result.optString("applyid");
                result.optJSONArray("files");
                PhotoTransfer transfer = new PhotoTransfer(
                        SalesApplyActivity.this, app);
                // Photos are cached against the apply id before upload starts, so setValue can
                // show them as pending if the record is reopened before they finish.
                if(photoUtil.getImagePathList()!=null)
                {
                    photoUtil.cacheWaitTransPhotoMap(photoUtil.getImagePathList(),applyid);
                    transfer.uploadImgList(photoUtil.getImagePathList(), applyid,
                            1);
                }
               
                if(fileList.size()>0)
                {
                    // Each attachment is marked with status 1 and the new record id and written to
                    // the file database before the upload service starts, which lets setValue find
                    // them by record id later.
                    for(int i=0;i<fileList.size();i++)
                    {
                        fileList.get(i).setStatus(1);
                        fileList.get(i).setRecordId(applyid);
                    }
                    fileDBHelper.replaceFile(fileList);
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewFileUploadService.class);
                    intent.putExtra("extra_file_bean",
                            fileList);
                    intent.putExtra("function", 8);
                    mContext.startService(intent);
                }
               
                save();

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else if (result.optInt("retcode") == 368)
            {
                baffleLay.setVisibility(View.GONE);
                final CustomDialog mDialog = new CustomDialog(
                        SalesApplyActivity.this);             
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("\n去选择下一审批人员\n");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_ok,
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // A TYPE_ALL staff type allows picking from all staff, single or
                                // multiple per issingleselect; otherwise the choice is limited to
                                // the auditor ids from the server reply. Both return under request
                                // 368.
                                int stafftype = (int) result
                                        .optInt("stafftype");
                                boolean single = (boolean) result
                                        .optBoolean("issingleselect");
                                Intent intent = new Intent();
                                if (stafftype == NodeBean.TYPE_ALL)
                                {
                                    intent.setClass(SalesApplyActivity.this,
                                            SelectStaffActivity.class);
                                    if (single)
                                    {
                                        intent.putExtra("type", 1);
                                    }
                                    else
                                    {
                                        intent.putExtra("type", 0);
                                    }
                                }
                                else
                                {
                                    JSONArray auditors = result
                                            .optJSONArray("auditors");
                                    ArrayList<String> auditorIds = GetAttdsCCsUtil
                                            .getCCList(auditors);
                                    intent.setClass(
                                            SalesApplyActivity.this,
                                            SelectAuditorActivity.class);
                                    intent.putExtra(
                                            "extra_ids",
                                            auditorIds);
                                    intent.putExtra(
                                            "extra_isradio",
                                            single);
                                }
                                startActivityForResult(intent, 368);
                                overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                                mDialog.dismiss();
                            }
                        });

                mDialog.setNegativeButton(R.string.dialog_negative,
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mDialog.dismiss();
                            }
                        });
                mDialog.showDialog();
            }
            else
            {
                // Clearing the previously chosen next auditors means a later submit does not send
                // stale choices.
                if (subNextauditors != null)
                    subNextauditors.clear();
                String explanation = result.optString("explanation", "");
                if (explanation.equals(""))
                    explanation = result.optString("message", "");
                Toast.makeText(SalesApplyActivity.this, explanation, 1).show();
            }
            baffleLay.setVisibility(View.GONE);
        }
    }

    /**
     * 审批操作的回调
     */
    class AuditSubmitTask extends BaseAsyncTask
    {
        public ActionBean actionBean;

        public AuditSubmitTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
        {
            super(context, handler, tasks);
        }

        /**
         * After a direct audit action, tells the apply list which record, state, action and copies
         * changed, and the to-do list only when a function code was passed; then it closes.
         * Failures show the explanation or message.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (isCancelled())
            {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(result))
            {
                Intent filterReceiver = new Intent(
                        "upload_list_filter");// 更新申请列表
                filterReceiver.putExtra("id", auditBean.getId());
                filterReceiver.putExtra("state", auditBean.getState());
                filterReceiver.putExtra("action", actionBean.action);
                filterReceiver.putExtra("ccs", ApplyUtil.getStaffIds(
                        oldCopytoList, newCopytoList));
                sendBroadcast(filterReceiver);
                setResult(Activity.RESULT_OK, filterReceiver);

                if (function != -1)
                {
                    Intent filterReceiver2 = new Intent(
                            "upload_todo_list_filter");// 更新待办列表
                    filterReceiver2.putExtra("id", auditBean.getId());
                    filterReceiver2.putExtra("function", function);
                    sendBroadcast(filterReceiver2);
                }

                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
            else
            {
                String explanation = result.optString("explanation", "");
                if (explanation.equals(""))
                    explanation = result.optString("message", "");
                Toast.makeText(SalesApplyActivity.this, explanation, 1).show();
            }
            baffleLay.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one server-defined audit action. Actions with form rows open AuditActionActivity under
     * request 9700, and extra copies go along only when the record allows adding copies; simple
     * actions post straight to the audit endpoint.
     */
    private class ActionClickListener implements OnClickListener
    {
        private ActionBean actionBean;

        public ActionClickListener(ActionBean action)
        {
            this.actionBean = action;
        }

        @Override
        public void onClick(View v)
        {
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(SalesApplyActivity.this,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray jsonArray = BusinessUtil
                        .toJSONArray(ApplyUtil.getStaffIds(oldCopytoList,
                                newCopytoList));
                if (jsonArray != null && auditBean.isaddccs)
                    intent.putExtra("extra_cc",
                            jsonArray.toString());
                intent.putExtra("auditid",
                        auditBean.getId());
                intent.putExtra("extra_applytype",
                        auditBean.getType());
                intent.putExtra("type", 8);
                startActivityForResult(intent, 9700);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
            else
            {
                baffleLay.setVisibility(View.VISIBLE);
                AuditSubmitTask agreeTask = new AuditSubmitTask(
                        SalesApplyActivity.this, null, null);
                agreeTask.actionBean = actionBean;
                final JSONObject params = new JSONObject();
                try
                {
                    HttpPost websignInsert = new HttpPost(res
                            .req(RequestURL.Path.audit));
                    params.put("applyid", auditBean.getId());
                    params.put("applytype", auditBean.getType());
                    params.put("result", actionBean.action);
                    JSONArray ccs = new JSONArray();
                    for (int i = 0; i < newCopytoList.size(); i++)
                    {
                        ccs.put(newCopytoList.get(i).getId());
                    }

                    // Copies are included only when some were added, so a plain approval sends no
                    // ccs key.
                    if (ccs.length() > 0)
                    {
                        params.put("ccs", ccs);
                    }
                    websignInsert
                            .setEntity(new StringEntity(params
                                    .toString(),
                                    "utf-8"));
                    agreeTask.execute(new HttpJson(websignInsert));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
    }
    
    /**
     * Applies upload and download progress broadcasts to matching entries in fileList and
     * refreshes the list; entries that match nothing are ignored.
     */
    private class UpdataFileReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context ctx, Intent intent)
        {

            FileBean updateBean = (FileBean) intent
                    .getSerializableExtra("extra_file_bean");
            String id = intent.getStringExtra("fileid");
            // When a "fileid" extra is present, the entry is found by that id and takes the id
            // from the update, so later broadcasts match by the new id in the loop below.
            if (id != null && !id.equals(""))
            {
                for(int i=0;i< fileList.size();i++)
                {
                    FileBean bean = fileList.get(i);
                    if(id.equals(bean.getId()))
                    {
                        bean.setId(updateBean.getId());
                        bean.setProgress(updateBean.getProgress());
                        bean.setStatus(updateBean.getStatus());
                        // The ossid is copied only when the update has one, so a progress update
                        // without it keeps an ossid already received.
                        if(!StringUtil.isEmpty(updateBean.getOssid()))
                             bean.setOssid(updateBean.getOssid());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                  
                }
                return;
            }

            // Without a fileid extra, the entry is matched by the update bean's own id; the first
            // match is updated and the loop stops.
            for (int i = 0; i < fileList.size(); i++)
            {
                FileBean temp = fileList.get(i);
                if (updateBean.getId().equals(temp.getId()))
                {
                    temp.setProgress(updateBean.getProgress());
                    temp.setStatus(updateBean.getStatus());

                    if(!StringUtil.isEmpty(updateBean.getOssid()))
                        temp.setOssid(updateBean.getOssid());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }
}
