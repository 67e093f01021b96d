/*
 * Shows a purchase application form that either collects a new request (goods, count, unit price,
 * total, type, memo, photos, up to five attachments, one approver and copy-to staff) and posts it,
 * or shows an existing request read-only with its state, approval track and per-record action
 * buttons. onCreate reads the intent extras and builds the views. When an AuditListbean came with
 * the intent, initData fills and locks the form through setValue and setEnable; a push intent
 * instead fetches the record, and pushHandler runs the same two steps when it arrives. Picker
 * screens return through onActivityResult, which fills the approver, copy-to, photo and file state
 * that submit later serializes. SubmitTask, AuditSubmitTask and RepealTask receive the server
 * replies, hide the baffle layer and finish the screen on success.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the single owner of the form state below; the listeners, the broadcast receiver
 * and the inner tasks all read and write these fields directly on the activity.
 */
public class BuyApplyActivity extends BaseWatcherActivity {

    private RelativeLayout titleLay, countLay, sumLay, typeLay, approverLay,
            creatorLay, btnLay, nextAuditLay, unitpriceLay,
            goodsLay, pictureLay, fileLay, gobacklay,
            stateLay, copytoLay;
    private LinearLayout fileImgLay, btnLayout, fileOutLay;
    private ForScrollListView fileListView;
    private TextView gobackText, stateText, nextAuditText, creatorText,
            auditorTitle, ccs, auditor;
    private EditText countEdit, unitpriceEdit, sumEdit, remark;
    public RelativeLayout baffleLayer;
    private RelativeLayout trackLayout;

    private ArrayList<FileBean> fileList = new ArrayList<FileBean>();
    private ProgressBar progressBar;
    private RequestURL res;
    private Button submit, repeal;
    private View line, creatorLine, nextAuditorLine;
    private ImageView auditEnterImg, ccEnterImg, gobackImg;
    /**
     * state is copied from the loaded record in setValue. from comes from the "state" extra and
     * only picks the back-button label. function stays -1 unless the caller passed one, and only
     * then are the extra to-do broadcasts sent after an audit.
     */
    private int state = 0, from, function;
    /**
     * isAdd (default true) separates a new form from viewing a record, and most branches key on
     * it. isPush marks an opening from a notification, which changes both the back navigation and
     * whether live calculation is wired.
     */
    private boolean isAdd = true, isAuditor = false, isWaitAudit = false,
            isFromCCList = false, isPush = false;
    private NoScrollGrid photoGridView;
    private String backStr, id;
    private EditHistoryDB dbHelper;
    private ArrayAdapter<String> goodsAdapter, typeAdapter;
    private CAMApp app;
    private InstantAutoComplete goodsEdit, typeEdit;
    private LayoutProportion proportion;
    private PhotoUtil photoUtil;
    private ArrayList<Staff> subNextauditors;
    private Staff approver;
    /**
     * Overwritten by setPush from the "pushType" extra, which falls back to 0 there. Only 25 and
     * 100 trigger a fetch, and the back handlers compare it only against 100.
     */
    private int pushType = -1;
    private AuditListbean auditBean;
    /**
     * Maps file id to bean for server attachments that automaticDownLoad should consider. setValue
     * fills it only when the local file table has no rows for the record.
     */
    private HashMap<String, FileBean> seleFiles = new HashMap<String, FileBean>();
    private HashMap<String, Staff> staffHashMap;
    private ApplyFileAdapter adapter;
    private UpdataFileReceiver fileReceiver;
    /**
     * newApproverList holds at most one staff, because the 3027 result clears it before adding. It
     * is passed to the copy-to picker as the list it may not pick from.
     */
    private ArrayList<Staff> newApproverList,oldApproverList;
    private ArrayList<Staff> staffList;
    private MeetFileDbHelper fileDBHelper;
    /**
     * oldCopytoList holds the copy-to staff already on the record, resolved by setValue.
     * newCopytoList holds those chosen on this screen. getCCStr renders both together, and the
     * audit and submit requests send only the new ones.
     */
    private ArrayList<Staff> newCopytoList, oldCopytoList = new ArrayList<Staff>();

    /**
     * Receives the result of the push-triggered record query. what 0 carries the AuditListbean and
     * what 1 carries an error text. For every message the baffle layer is hidden afterwards, so
     * the loading cover always ends here.
     */
    public Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Replaces any record from the intent with the fetched one before the form is
                // filled, so setValue and the later button handlers all work on this bean.
                auditBean = (AuditListbean) msg.obj;
                if (auditBean != null) {
                    auditor.setHint("无");
                    ccs.setHint("无");
                    setValue();
                    setEnable();
                }
                // Applies the same view-mode switch as initData. It has to be repeated because
                // initData already ran before the fetched record existed.
                if (!isAdd) {
                    submit.setVisibility(View.GONE);
                    stateLay.setVisibility(View.VISIBLE);
                    auditorTitle.setText("已审批人");
                }
                break;
            case 1:
                String error = (String) msg.obj;
                Toast.makeText(BuyApplyActivity.this, error, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
            }
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        };
    };

    /**
     * The init calls run in a fixed order. initView must come first because every later step
     * dereferences its views. initFileAdapter replaces fileList with the list the adapter shows
     * before initData lets setValue add attachments to it. setPush comes last because it needs
     * baffleLayer and pushHandler to be ready.
     */
    @Override
    protected void onCreate(Bundle b) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_application_purchase);
        app = CAMApp.getInstance();
        // The staff map is looked up once here. Every staff id on the record is turned into a name
        // through it, and unknown ids resolve to null.
        staffHashMap = app.getStaffMap(app.getTenant(), false);
        res = app.getRequestUrl();
        proportion = app.getProportion();
        newCopytoList = new ArrayList<Staff>();
        newApproverList = new ArrayList<Staff>();
        Intent in = getIntent();
        backStr = in.getStringExtra("back");
        auditBean = (AuditListbean) in.getSerializableExtra("object");
        // The defaults (new form, not an auditor, not waiting, not from the copy-to list, not a
        // push) describe a blank new application when the caller passes no extras.
        isAdd = in.getBooleanExtra("isAdd", true);
        isAuditor = in.getBooleanExtra("isAuditor", false);
        isWaitAudit = in.getBooleanExtra("iswaitAudit", false);
        isFromCCList = in.getBooleanExtra("fromCCList", false);
        isPush = in.getBooleanExtra("isPush", false);
        // A missing "state" extra gives -1, which initbackText leaves as the layout's own label.
        from = in.getIntExtra("state", -1);
        function = in.getIntExtra("function", -1);
        dbHelper = app.getHistoryDbHelper(app.getTenant());
        fileDBHelper = app.getMeetFileDbHelper(app.getTenant());

        initView();
        initParams();
        initAdater();
        initEvent();
        initFileAdapter();
        initData();

        // An explicit "back" label from the caller wins. Only without one is the label derived
        // from the list state the screen was opened from.
        if (!StringUtil.isEmpty(backStr)) {
            gobackText.setText(backStr);
        } else {
            initbackText();
        }

        setPush(getIntent());
        super.onCreate(b);
    }

    /**
     * A fresh list is created here on purpose, and every later add, such as setValue's files or
     * picker results, goes into this same list so the adapter sees it. The constant 8 is also the
     * download type and the upload function used for this screen's files.
     */
    private void initFileAdapter() {
        fileList = new ArrayList<FileBean>();
        adapter = new ApplyFileAdapter(this, fileList, 8);
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fileListView.setDividerHeight(0);
    }

    @Override
    protected void onDestroy() {
        // The receiver is only created in onResume, so it can still be null if the activity is
        // destroyed before it ever resumed.
        if (fileReceiver != null) {
            unregisterReceiver(fileReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The receiver is registered once and is kept through pauses. The null check stops a
        // second registration on each resume; it is released only in onDestroy.
        if (fileReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "file_progress_intent_filter");
            fileReceiver = new UpdataFileReceiver();
            registerReceiver(fileReceiver, intentFilter);
        }
        super.onResume();
    }
    /**
     * Merges upload and download progress broadcasts into the matching fileList entry and
     * refreshes the list. Only the first matching entry is updated. An empty ossid in the
     * broadcast never clears a stored one.
     */
    private class UpdataFileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
            // A non-empty "fileid" extra means the file changed its id: the entry is found by that
            // old id and takes the new id from the broadcast bean. Without it, the entry is
            // matched on the bean's own id and keeps that id.
            String fileID = intent.getStringExtra("fileid");
            if (null != fileID && !fileID.equals("")) {
                for (int i = 0; i < fileList.size(); i++) {
                    FileBean bean = fileList.get(i);
                    if (fileID.equals(bean.getId())) {
                        bean.setId(fileBean.getId());
                        bean.setProgress(fileBean.getProgress());
                        bean.setStatus(fileBean.getStatus());
                        if (!StringUtil.isEmpty(fileBean.getOssid())) {
                            bean.setOssid(fileBean.getOssid());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < fileList.size(); i++) {
                    FileBean bean = fileList.get(i);
                    if (fileBean.getId().equals(bean.getId())) {
                        bean.setProgress(fileBean.getProgress());
                        bean.setStatus(fileBean.getStatus());
                        if (!StringUtil.isEmpty(fileBean.getOssid())) {
                            bean.setOssid(fileBean.getOssid());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Decides which selected server attachments to fetch automatically and hands them all to the
     * download service in one intent with download type 8. Files in statuses 4 or 2 are set aside.
     * Files in any of the six listed statuses only get a runnable id. Any other file with no
     * download runnable registered yet is marked status 13 and queued.
     */
    public void automaticDownLoad() {
        ArrayList<FileBean> files = new ArrayList<FileBean>();
        ArrayList<FileBean> doneList = new ArrayList<FileBean>();
        ArrayList<FileBean> waitList = new ArrayList<FileBean>();

        if (seleFiles.size() > 0) {
            for (Map.Entry<String, FileBean> entry : seleFiles.entrySet()) {
                String key = entry.getKey();
                // seleFiles.get(key) gives back the same bean as the entry's value; null keys and
                // null beans are skipped.
                if (key != null) {
                    FileBean bean = seleFiles.get(key);
                    if (bean != null) {
                        if (bean.getStatus() == 4
                                || bean.getStatus() == 2) {
                            doneList.add(bean);
                            continue;
                        }
                        // Beans put in by setValue all carry status 5, which is in neither list.
                        // On that path every file therefore reaches the runnable check below.
                        if (bean.getStatus() == 3
                                || bean.getStatus() == 7
                                || bean.getStatus() == 1
                                || bean.getStatus() == 0
                                || bean.getStatus() == 10
                                || bean.getStatus() == 6) {
                            bean.setRunnableId(bean.getId());
                            waitList.add(bean);
                            continue;
                        }
                        else if (CAMApp.getInstance().getDownFileRunnableControlInst().getDownFile(bean.getId()) == null) {
                            bean.setRunnableId(bean.getId());
                            if (ApplyUtil.isWifi(this)) {
                                bean.setStatus(13);
                                files.add(bean);
                            } else {
                                // 非 WiFi 下只自动下载不超过 10M 的文件
                                if (bean.getSize() <= 10485760L) {
                                    bean.setStatus(13);
                                    files.add(bean);
                                }
                            }
                        }
                    }
                }
            }
            // The service is started only when at least one file was queued, so reopening a record
            // with nothing new to fetch sends no intent.
            if (files.size() > 0) {
                CAMLog.v("respone", "files=" + files.toString());
                Intent intent = new Intent(this, NewFileDownloadService.class);
                intent.putExtra("waitDownloadFile", files);
                intent.putExtra("downType", 8);
                startService(intent);
            }
        }
    }
    /**
     * Wraps automaticDownLoad in the project's AsyncTask so the loop runs as its doInBackground.
     * The returned value is always null.
     */
    class AutomaticTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }
    }
    /**
     * Reads the push type and record id from the intent. For types 25 and 100 it shows the loading
     * cover and posts an applyQuery request whose reply reaches pushHandler. Both requests carry
     * applyid and the app-wide apply type. They differ only in the id source: type 25 asks the app
     * for its stored push id, type 100 uses the "id" extra. Any other type leaves the screen as
     * initData built it.
     */
    public void setPush(Intent intent) {
        pushType = intent.getIntExtra("pushType", 0);
        id = intent.getStringExtra("id");
        switch (pushType) {
        case 25:
            // The keyboard is hidden because the fetched record will be shown read-only.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            baffleLayer.setVisibility(View.VISIBLE);

            String leaveId = app.getPushid(25, true);

            QueryPushApplyTask applyTask = new QueryPushApplyTask(this, pushHandler, null);
            HttpPost applyQuery = new HttpPost(app.getRequestUrl().req(
                    RequestURL.Path.applyQuery));
            JSONObject obj = new JSONObject();
            try {
                obj.put("applyid", leaveId);
                obj.put("applytype", CAMApp.APPLY_TYPE);
                applyQuery.setEntity(new StringEntity(obj.toString(), "utf-8"));
                applyTask.execute(new HttpJson(applyQuery));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 100:
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            baffleLayer.setVisibility(View.VISIBLE);

            QueryPushApplyTask putTask = new QueryPushApplyTask(this, pushHandler, null);
            HttpPost putQuery = new HttpPost(app.getRequestUrl().req(RequestURL.Path.applyQuery));
            JSONObject putObj = new JSONObject();
            try {
                putObj.put("applyid", id);
                putObj.put("applytype", CAMApp.APPLY_TYPE);
                putQuery.setEntity(new StringEntity(putObj.toString(), "utf-8"));
                putTask.execute(new HttpJson(putQuery));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }

    }

    /**
     * The goods adapter starts empty and is loaded from history only when the field is clicked.
     * The type adapter is filled from history at once. The key pairs (3, 2) for goods and (3, 6)
     * for type match the ones save writes.
     */
    private void initAdater() {
        goodsAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
        goodsEdit.setAdapter(goodsAdapter);
        ArrayList<String> typeData = dbHelper.getHistroryRecode(3, 6);
        typeAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, typeData);
        typeEdit.setAdapter(typeAdapter);
    }

    /**
     * Maps the list state the screen was opened from (0 to 3) to a back label. isAuditor overrides
     * any of them with the plain "返回" label, and any other value keeps the layout's text.
     */
    private void initbackText() {
        switch (from) {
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
            break;

        default:
            break;
        }
        if (isAuditor) {
            gobackText.setText("返回 ");
        }
    }

    /**
     * Only looks up views; no listener or value is set here, so it must run before initParams,
     * initEvent and initData.
     */
    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.purchase_top);
        gobacklay = (RelativeLayout) findViewById(R.id.purchase_goback);
        gobackImg = (ImageView) findViewById(R.id.purchase_goback_icon);
        gobackText = (TextView) findViewById(R.id.purchase_goback_text);
        stateLay = (RelativeLayout) findViewById(R.id.purchase_state_lay);
        nextAuditLay = (RelativeLayout) findViewById(R.id.next_auditor_lay);
        creatorLay = (RelativeLayout) findViewById(R.id.purchase_creator_lay);
        goodsLay = (RelativeLayout) findViewById(R.id.purchase_goods);
        countLay = (RelativeLayout) findViewById(R.id.purchase_count);
        unitpriceLay = (RelativeLayout) findViewById(R.id.purchase_unitprice);
        sumLay = (RelativeLayout) findViewById(R.id.purchase_sum);
        typeLay = (RelativeLayout) findViewById(R.id.purchase_type);
        pictureLay = (RelativeLayout) findViewById(R.id.purchase_picture);
        approverLay = (RelativeLayout) findViewById(R.id.purchase_approver);
        copytoLay = (RelativeLayout) findViewById(R.id.purchase_copyto);
        btnLay = (RelativeLayout) findViewById(R.id.purchase_btn);
        fileOutLay = (LinearLayout) findViewById(R.id.apply_file_out_lay);
        fileLay = (RelativeLayout) findViewById(R.id.apply_file_layout);
        fileImgLay = (LinearLayout) findViewById(R.id.apply_fujian_lay);
        fileListView = (ForScrollListView) findViewById(R.id.apply_file_list);
        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        baffleLayer = (RelativeLayout) findViewById(R.id.purchase_baffle_layer);

        goodsEdit = (InstantAutoComplete) findViewById(R.id.purchase_goods_edit);
        countEdit = (EditText) findViewById(R.id.purchase_count_edit);
        unitpriceEdit = (EditText) findViewById(R.id.purchase_unitprice_edit);
        sumEdit = (EditText) findViewById(R.id.purchase_sum_edit);
        typeEdit = (InstantAutoComplete) findViewById(R.id.purchase_type_edit);
        remark = (EditText) findViewById(R.id.purchase_remark_edit);

        line = findViewById(R.id.purchase_line5);
        nextAuditorLine = findViewById(R.id.next_auditor_line);
        creatorLine = findViewById(R.id.creator_line);
        stateText = (TextView) findViewById(R.id.purchase_state_text);
        nextAuditText = (TextView) findViewById(R.id.next_auditor_text);
        creatorText = (TextView) findViewById(R.id.purchase_creator);
        auditorTitle = (TextView) findViewById(R.id.purchase_approver_text);
        progressBar = (ProgressBar) findViewById(R.id.purchase_baffle_progress);
        Helper.setProgressFor6(progressBar);
        submit = (Button) findViewById(R.id.purchase_submit_btn);
        repeal = (Button) findViewById(R.id.purchase_repeal_btn);
        auditEnterImg = (ImageView) findViewById(R.id.purchase_approver_enter_img);
        ccEnterImg = (ImageView) findViewById(R.id.purchase_copyto_enter_img);
        photoGridView = (NoScrollGrid) findViewById(R.id.purchase_photo_grid);
        auditor = (TextView) findViewById(R.id.purchase_approver_name);
        ccs = (TextView) findViewById(R.id.purchase_copyto_name);
        trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);

    }

    /**
     * In view mode the submit button is hidden and the state row is shown. With a record already
     * in hand the form is then filled and locked.
     */
    private void initData() {
        if (!isAdd) {
            submit.setVisibility(View.GONE);
            stateLay.setVisibility(View.VISIBLE);
            auditorTitle.setText("已审批人");
        }
        // photoUtil is created before setValue runs because setValue reads waiting pictures and
        // fills the grid through it. The later pushHandler path relies on this instance too.
        photoUtil = new PhotoUtil(this, photoGridView, app);
        if (auditBean != null) {
            auditor.setHint("无");
            ccs.setHint("无");

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (auditBean != null) {
                setValue();
            }
            setEnable();
        }

    }

    /**
     * Sizes rows from the shared layout proportions. The goods, count, unit price and sum rows get
     * a minimum height instead of a fixed one, so the multi-line text that setSingle allows can
     * grow them. The picture row and the remark use the taller reason-row height.
     */
    private void initParams() {
        stateLay.getLayoutParams().height = proportion.tableRowH;
        nextAuditLay.getLayoutParams().height = proportion.tableRowH;
        creatorLay.getLayoutParams().height = proportion.tableRowH;

        goodsLay.setMinimumHeight(proportion.tableRowH);
        countLay.setMinimumHeight(proportion.tableRowH);
        unitpriceLay.setMinimumHeight(proportion.tableRowH);
        sumLay.setMinimumHeight(proportion.tableRowH);
        typeLay.getLayoutParams().height = proportion.tableRowH;
        pictureLay.getLayoutParams().height = proportion.tableRowH_Reason;
        approverLay.getLayoutParams().height = proportion.tableRowH;
        copytoLay.getLayoutParams().height = proportion.tableRowH;
        remark.setMinHeight(proportion.tableRowH_Reason);
        fileLay.getLayoutParams().height = proportion.tableRowH;
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;
        repeal.getLayoutParams().width = proportion.submitW;
        repeal.getLayoutParams().height = proportion.submitH;
        auditEnterImg.getLayoutParams().height = proportion.item_enter;
        auditEnterImg.getLayoutParams().width = proportion.item_enter;
        ccEnterImg.getLayoutParams().height = proportion.item_enter;
        ccEnterImg.getLayoutParams().width = proportion.item_enter;

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);

    }

    /**
     * 设置值
     */
    public void setValue() {

        // Fills every view from auditBean and sets which controls are visible; auditBean must be
        // non-null. Copy-to ids are resolved through the staff map first, so an id missing from
        // the map adds a null entry, which getCCStr skips.
        if (auditBean.getCcs() != null) {
            oldCopytoList.clear();
            for (int i = 0; i < auditBean.getCcs().size(); i++) {
                oldCopytoList.add(staffHashMap.get(auditBean.getCcs().get(i)));
            }
        }

        // 设置申请状态
        state = auditBean.getState();
        // The creator row stays hidden unless the applicant's id resolves to a known staff member.
        Staff staff = staffHashMap.get(auditBean.getStaffid());
        if (null != staff) {
            creatorText.setText(staff.getName());
            creatorLay.setVisibility(View.VISIBLE);
            creatorLine.setVisibility(View.VISIBLE);
        }

        // The state text comes from BusinessUtil, combining the viewer role, the apply state, the
        // numeric state, pending auditors and past approvals.
        String stateStr = BusinessUtil.getWorkAuditStateDescription(isAuditor,
                auditBean.applystate, state, auditBean.nextAuditors,
                auditBean.approveds);
        stateText.setText(stateStr);
        // In state 2 the next-auditor row is shown to non-auditors whenever a present auditor is
        // set. Auditors see it only when the present auditor is someone else. When opened from the
        // copy-to list, the name is filled in but the row's visibility is not changed here.
        if (state == 2) {
            if (!isAuditor) {
                if (auditBean.getPresentauditor() != null
                        && !auditBean.getPresentauditor().equals("")) {
                    nextAuditLay.setVisibility(View.VISIBLE);
                    nextAuditorLine.setVisibility(View.VISIBLE);
                    Staff audit = staffHashMap.get(auditBean
                            .getPresentauditor());
                    if (audit != null) {
                        nextAuditText.setText(audit.getName());
                    }
                }
            } else {

                if (auditBean.getPresentauditor() != null
                        && !auditBean.getPresentauditor().equals(app.getSelfId())) {
                    nextAuditLay.setVisibility(View.VISIBLE);
                    nextAuditorLine.setVisibility(View.VISIBLE);
                    Staff audit = staffHashMap.get(auditBean
                            .getPresentauditor());
                    if (audit != null) {
                        nextAuditText.setText(audit.getName());
                    }
                } else if (isFromCCList) {
                    Staff audit = staffHashMap.get(auditBean
                            .getPresentauditor());
                    if (null != audit) {
                        nextAuditText.setText(audit.getName());
                    }
                }
            }

        }
        // 判断submit是否隐藏
        String presentauditor = auditBean.getPresentauditor();
        // Hides submit for an auditor who is the present auditor and did not come from the copy-to
        // list, and for a waiting-audit view seen by a non-auditor.
        if (state == 2) {
            if (isAuditor && presentauditor != null
                    && !presentauditor.equals("")) {
                if (presentauditor.equals(CAMApp.staffId) && !isFromCCList) {
                    submit.setVisibility(View.GONE);
                }
            } else if (isWaitAudit && !isAuditor) {
                submit.setVisibility(View.GONE);
            }
        }

        // 设置图片
        ArrayList<PicInfo> waitPicInfos = photoUtil.getWaitUploadPicInfos(auditBean.getId());
        // Server picture ids and pictures still waiting to upload locally for this record are
        // merged into one grid. With neither, the row and its divider are hidden and the row's
        // height is set to 0 so it takes no space.
        if ((auditBean.getPicturids() != null && auditBean.getPicturids().size() > 0)
                || waitPicInfos.size() > 0) {
            pictureLay.setVisibility(View.VISIBLE);
            ArrayList<PicInfo> picInfos = photoUtil.createPicInfo(auditBean.getPicturids());
            picInfos = photoUtil.getAllPicInfos(picInfos, waitPicInfos);
            photoUtil.setGridView(picInfos);
        } else {
            pictureLay.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            pictureLay.getLayoutParams().height = 0;
        }


        // Local file rows for this record id take priority; SubmitTask stores them with
        // replaceFile after a successful submit. Only when there are none are the server's
        // attachment list shown, given a local path under the apply directory, marked status 5 and
        // handed to the auto-download task. With no attachments at all, the whole file section is
        // hidden.
        ArrayList<FileBean> tmpList = fileDBHelper.getMissionFileByRecordId(auditBean.getId());
        if(tmpList!=null && tmpList.size () > 0){
            fileList.addAll(tmpList);
        }else{

            if(auditBean.fileList!=null && auditBean.fileList.size()>0){
                seleFiles.clear ();
                seleFiles = new HashMap<String, FileBean> ();
                for (int i = 0; i < auditBean.fileList.size(); i++) {
                    FileBean fileBean = auditBean.fileList.get(i);
                    fileBean.setPath (FileUtils.getApplyFilePathDir ()+"/"+fileBean.getName ());
                    fileBean.setStatus (5);
                    fileList.add(fileBean);
                    // fileList.get(i) is the bean just added only because fileList starts empty
                    // here, as initFileAdapter leaves it.
                    seleFiles.put(fileList.get (i).getId (), fileList.get (i));
                }
                new AutomaticTask().execute("");
            }
            else{
                fileOutLay.setVisibility(View.GONE);
            }
        }

        // The stored values are copied into the form fields. The 100-character length filters are
        // set before the text so longer formatted values fit.
        ApplyBean apply = auditBean.getApplyBean();
        setSingle();
        goodsEdit.setText(apply.getGoods());
        // A count of 0 leaves the count field empty, and a unit price that is empty or "0" leaves
        // the price field empty.
        if (apply.getAmount() != 0) {
            sumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            countEdit.setText(ApplyUtil.getSum(apply.getAmount()));
        }
        if (null != apply.getUnitprice() && !apply.getUnitprice().equals("")
                && !apply.getUnitprice().equals("0")) {
            unitpriceEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            unitpriceEdit.setText(ApplyUtil.fmtMicrometer(apply.getUnitprice() + ""));
        }
        if (null != apply.getSum() && !apply.getSum().equals("")) {
            sumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            sumEdit.setText(ApplyUtil.fmtMicrometer(apply.getSum() + ""));
        }
        typeEdit.setText(apply.getGoodstype());
        remark.setText(apply.getMemo());

        // The approver summary shows at most two names joined by "、", plus "等N人" when there are
        // more. For example, three auditors A, B and C give "A、B等3人". With no auditors the arrow
        // is hidden and the text is "无".
        ArrayList<Auditor> approverList = auditBean.getAuditors();
        String approver = "";
        if (null != approverList && approverList.size() > 0) {
            String strId = ((Auditor) auditBean.getAuditors().get(0)).getAuditorid();
            Staff st = staffHashMap.get(strId);
            if (st != null) {
                approver = st.getName();
            }
            if (approverList.size() > 1) {
                String strId1 = ((Auditor) auditBean.getAuditors().get(1)).getAuditorid();
                Staff st1 = staffHashMap.get(strId1);
                if (st1 != null) {
                    approver += "、"
                            + st1.getName();
                }
            }
            if (approverList.size() > 2) {
                approver += "等" + approverList.size()
                        + "人";
            }
            auditor.setText(approver);
        } else {
            auditEnterImg.setVisibility(View.GONE);
            auditor.setText("无");
        }
        // 设置抄送
        ArrayList<String> toList = auditBean.getCcs();
        CAMLog.v("respone", String.valueOf(toList));

        // The copy-to summary follows the same pattern. Two ids give "A、B" with no count, and four
        // give "A、B等4人"; names that cannot be resolved are left out.
        if (null != toList && toList.size() > 0) {
            int num = toList.size();
            if (num <= 1) {
                String strId = toList.get(0);
                Staff st = staffHashMap.get(strId);
                if (st != null) {
                    ccs.setText(st.getName());
                }
            } else {
                String names = "";
                for (int i = 0; i < 2; i++) {
                    String strId = toList.get(i);
                    Staff st = staffHashMap.get(strId);
                    if (st != null) {
                        if (i == 0) {
                            names += st.getName() + "、";
                        } else {
                            names += st.getName();
                        }
                    }
                }

                if (num > 2) {
                    names += "等" + num + "人";
                }

                ccs.setText(names);
            }

        } else {
            // The arrow hidden here can be shown again by the final copy-to check at the end of
            // this method, which decides its visibility last.
            ccEnterImg.setVisibility(View.GONE);
            ccs.setText("无");
        }

        // 显示取回按钮和审批操作按钮
        if (auditBean.iscanback) {
            repeal.setVisibility(View.VISIBLE);
            repeal.setText("取回");
        } else {
            repeal.setVisibility(View.GONE);
        }

        // One button is inflated per server-supplied action. Each click listener holds its own
        // ActionBean, so a tap sends or edits exactly that action.
        if (auditBean.actionBeans != null && auditBean.actionBeans.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < auditBean.actionBeans.size(); i++) {
                ActionBean actionBean = auditBean.actionBeans.get(i);
                View view = inflater.inflate(R.layout.button_layout, null);
                Button btn = (Button) view.findViewById(R.id.btn);
                btn.setText(actionBean.name);
                btn.setBackgroundColor(ActionBean.parseColor(actionBean.color));
                btn.setOnClickListener(new ActionClickListener(actionBean));
                Helper.setHeightAndWidth(btn, proportion.submitH,
                        proportion.submitW);
                btnLayout.addView(view);
            }
        }

        // 设置审核轨迹
        ArrayList<LeaveApproved> approveds = new ArrayList<LeaveApproved>();
        // The track list puts pending auditors first, each with result -1 and the name and phone
        // from the staff map, and then appends the finished approvals. For example, one pending
        // auditor and two approvals give three rows with the pending one on top.
        if (auditBean.nextAuditors != null) {
            for (int i = 0; i < auditBean.nextAuditors.size(); i++) {
                LeaveApproved approved = new LeaveApproved();
                approved.result = -1;
                approved.auditorid = auditBean.nextAuditors.get(i);
                CAMApp app = CAMApp.getInstance();
                HashMap<String, Staff> stffMap = app.getStaffMap(
                        app.getTenant(), false);
                Staff nextAuditor = stffMap.get(approved.auditorid);
                if (nextAuditor != null) {
                    approved.auditorName = nextAuditor.getName();
                    approved.auditorPhone = nextAuditor.getDefaultMobile();
                }
                approveds.add(approved);
            }
        }

        if (auditBean.approveds != null && auditBean.approveds.size() > 0) {
            approveds.addAll(auditBean.approveds);
        }
        if (approveds.size() > 0) {
            trackLayout.setVisibility(View.VISIBLE);
            RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
            final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
            final TextView tv_content = (TextView) trackLayout.findViewById(R.id.tv_content);
            tv_content.setText("审批轨迹");
            View topPadding = trackLayout.findViewById(R.id.topPadding);
            topPadding.setVisibility(View.GONE);
            final LinearLayout contentLayout = (LinearLayout) trackLayout
                    .findViewById(R.id.contentLayout);
            // Tapping the header toggles the content between shown and hidden and swaps the arrow
            // icon to match.
            topLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (contentLayout.isShown()) {
                        contentLayout.setVisibility(View.GONE);
                        img_arrow
                        .setBackgroundResource(R.drawable.list_arrowdown_n);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        img_arrow
                        .setBackgroundResource(R.drawable.list_arrownup_n);
                    }
                }
            });
            NestListView listView = new NestListView(this);
            listView.setDividerHeight(0);
            listView.setAdapter(new AuditTrackAdapter(this, approveds));
            contentLayout.addView(listView);

            // The initial expanded or collapsed state comes from the record's isspreadtrack flag.
            if (auditBean.isspreadtrack) {
                contentLayout.setVisibility(View.VISIBLE);
                img_arrow
                .setBackgroundResource(R.drawable.list_arrownup_n);
            } else {
                contentLayout.setVisibility(View.GONE);
                img_arrow
                .setBackgroundResource(R.drawable.list_arrowdown_n);
            }
        } else {
            trackLayout.setVisibility(View.GONE);
        }

        // An auditor who may not add copy-to staff, on a record with none, gets no copy-to arrow.
        // Everyone else gets it, which overrides the earlier hide for an empty list.
        if (isAuditor && !auditBean.isaddccs
                && (auditBean.getCcs() == null || auditBean.getCcs().size() == 0)) {
            ccEnterImg.setVisibility(View.GONE);
        } else {
            ccEnterImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the filled-in fields wrap over several lines, which the minimum-height rows set in
     * initParams can hold.
     */
    private void setSingle() {

        goodsEdit.setSingleLine(false);
        countEdit.setSingleLine(false);
        unitpriceEdit.setSingleLine(false);
        sumEdit.setSingleLine(false);
        typeEdit.setSingleLine(false);

    }

    /**
     * 设置为不可编辑
     */
    public void setEnable() {

        // Locks the form for viewing: it clears every placeholder hint, disables the text inputs
        // and hides the attachment picker. Called after setValue, this also clears the "无" hints
        // that the callers set just before.
        goodsEdit.setHint("");
        countEdit.setHint("");
        unitpriceEdit.setHint("");
        sumEdit.setHint("");
        typeEdit.setHint("");
        remark.setHint("");
        auditor.setHint("");
        ccs.setHint("");

        goodsEdit.setEnabled(false);
        countEdit.setEnabled(false);
        unitpriceEdit.setEnabled(false);
        sumEdit.setEnabled(false);
        typeEdit.setEnabled(false);
        remark.setEnabled(false);
        fileImgLay.setVisibility(View.GONE);
    }

    /**
     * 设置监听
     */
    private void initEvent() {
        // Back navigation, kept the same as onKeyDown. A push of type 100 just closes. Other
        // pushes open ManagerAuditorList with state 0 when the record is in state 2, or 1
        // otherwise, and then close; a normal opening just closes.
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isPush) {
                    if (pushType == 100) {
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BuyApplyActivity.this,
                                ManagerAuditorList.class);
                        intent.putExtra("isPush", isPush);
                        if (auditBean != null && auditBean.getState() == 2) {
                            intent.putExtra("state", 0);
                        } else {
                            intent.putExtra("state", 1);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                        finish();
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
            }
        });
        // Attachments are capped at five in total. The picker gets the number of slots left (for
        // example, 3 files already chosen gives max_num 2) and a byte limit of fileSizeLimit ×
        // 1048576, so 20 becomes 20971520. The result comes back as request 10.
        fileImgLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (fileList.size() < 5) {
                    Intent intent = new Intent();
                    intent.putExtra("limit_size",
                            app.fileSizeLimit * 1048576L);
                    int maxNum = 5 - fileList.size();
                    intent.putExtra("is_need_change_fileid", false);
                    intent.putExtra("max_num", maxNum);
                    intent.putExtra("limit_msg", "最多只能上传5个文件");
                    intent.putExtra("btn_str", "完成");
                    intent.setClass(BuyApplyActivity.this, FileActivity.class);
                    startActivityForResult(intent, 10);

                } else {
                    T.showLong(BuyApplyActivity.this,
                            "最多只能上传5个文件");
                }
            }
        });
        // In a new form this opens the staff picker as request 3027. It passes the current pick
        // and disables the current copy-to staff, with a prompt asking whether to move such a
        // person to approver. In view mode it opens the auditor list, but only when the record has
        // auditors.
        approverLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideInputMethod(BuyApplyActivity.this, goodsEdit);
                Intent intent = new Intent();
                if (isAdd) {
                    intent.putExtra("type", 1);
                    intent.putExtra("newList", newApproverList);
                    intent.putExtra("oldList", oldApproverList);
                    intent.putExtra("disable_click_list", newCopytoList);
                    intent.putExtra("message", "已选为抄送人，是否改为审批人");
                    intent.putExtra("is_choose_manager",true);
                    intent.setClass(BuyApplyActivity.this, SelectStaffActivity.class);
                    startActivityForResult(intent, 3027);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    if (auditBean.getAuditors() != null && auditBean.getAuditors().size() > 0) {
                        intent.putExtra("object", auditBean);
                        intent.setClass(BuyApplyActivity.this, AuditorListActivity.class);
                        if (isFromCCList) {
                            intent.putExtra("fromCCList", isFromCCList);
                        }
                        if (isWaitAudit) {
                            intent.putExtra("iswaitAudit", isWaitAudit);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });
        // Copy-to staff can be edited on a new form, or on a record whose isaddccs flag allows
        // adding. The picker disables current approvers and returns as request 3028. Otherwise the
        // existing copy-to list is shown, but only when it is non-empty.
        copytoLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isAdd || auditBean.isaddccs) {
                    intent.putExtra("type", 0);
                    intent.putExtra("newList", newCopytoList);
                    intent.putExtra("oldList", oldCopytoList);
                    intent.putExtra("disable_click_list", newApproverList);
                    intent.putExtra("message", "已选为审批人，是否改为抄送人");
                    intent.setClass(BuyApplyActivity.this, SelectStaffActivity.class);
                    startActivityForResult(intent, 3028);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    if (auditBean.getCcs() != null && auditBean.getCcs().size() > 0) {
                        intent.putExtra("auditor", false);
                        intent.putExtra("object", auditBean);
                        intent.setClass(BuyApplyActivity.this, AuditorListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Posts a cancel request for this record's id and type; RepealTask handles the reply and
        // hides the loading cover.
        repeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baffleLayer.setVisibility(View.VISIBLE);
                RepealTask task = new RepealTask(BuyApplyActivity.this, null, null);
                JSONObject object = new JSONObject();
                try {
                    HttpPost post = new HttpPost(res.req(RequestURL.Path.cancel));
                    object.put("applyid", auditBean.getId());
                    object.put("applytype", auditBean.getType());
                    post.setEntity(new StringEntity(object.toString(), "utf-8"));
                    task.execute(new HttpJson(post));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // With an empty field, the goods history is reloaded into a new adapter and the dropdown
        // is opened. With text already typed, the list is filtered by the field's actionFilter
        // instead.
        goodsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> data = dbHelper.getHistroryRecode(3,
                        2);
                String texString = goodsEdit.getText().toString();
                if (texString != null && !texString.equals("")) {
                    goodsEdit.actionFilter();
                } else {
                    goodsAdapter = new ArrayAdapter<String>(BuyApplyActivity.this,
                            R.layout.edit_history_item, data);
                    goodsEdit.setAdapter(goodsAdapter);
                    goodsAdapter.notifyDataSetChanged();
                    goodsEdit.showDropDown();
                }
            }
        });
        // Same pattern as the goods field, but it reads the type history under key (3, 6).
        typeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> data = dbHelper.getHistroryRecode(3,
                        6);
                String texString = typeEdit.getText().toString();
                if (null != texString && !texString.equals("")) {
                    typeEdit.actionFilter();
                } else {
                    typeAdapter = new ArrayAdapter<String>(BuyApplyActivity.this,
                            R.layout.edit_history_item, data);
                    typeEdit.setAdapter(typeAdapter);
                    typeAdapter.notifyDataSetChanged();
                    typeEdit.showDropDown();
                }
            }
        });

        // Live formatting and total calculation are wired only for a blank new form. initEvent
        // runs before setValue, so on a loaded record these watchers would fire on setValue's
        // setText calls and rewrite the stored total.
        if (!isPush && auditBean == null) {
            setListener(countEdit, 0);
            setListener(unitpriceEdit, 1);
            setListener(sumEdit, 2);
        }

    }

    /**
     * 申请
     */
    private void submit() {
        // Stops with a toast when validation fails. Otherwise it posts the form as JSON and leaves
        // the outcome to SubmitTask. The cover stays up until the task ends, or is removed at once
        // if building the request throws.
        if (isEmpty()) {
            return;
        }
        CAMLog.v("respone", "jinru");
        baffleLayer.setVisibility(View.VISIBLE);
        SubmitTask task = new SubmitTask(BuyApplyActivity.this, null, null);
        JSONObject obj = new JSONObject();
        typeEdit.getText().toString();
        try {
            HttpPost post = new HttpPost(res.req(RequestURL.Path.buyApplyActivity));
            obj.put("goods", goodsEdit.getText().toString());
            obj.put("amount", countEdit.getText().toString());
            // Commas are stripped from the total before sending, so a grouped value such as
            // "1,200" goes out as "1200".
            obj.put("sum", sumEdit.getText().toString().replace(",",""));
            obj.put("unitprice", unitpriceEdit.getText().toString());
            obj.put("goodstype", typeEdit.getText().toString());
            obj.put("memo", remark.getText().toString());

            JSONArray subarray = new JSONArray();
            // nextauditors is sent only after the next-approver prompt has filled subNextauditors,
            // that is when submit is called again from request 368.
            if (subNextauditors != null && subNextauditors.size() > 0) {
                for (int i = 0; i < subNextauditors.size(); i++) {
                    subarray.put(subNextauditors.get(i).getId());
                }
                obj.put("nextauditors", subarray);
            }

            // The ccs array is always sent, even when empty; it holds only staff chosen on this
            // screen.
            JSONArray ccJsonArr = new JSONArray();
            for(int i=0 ; i<newCopytoList.size (); i++){
                ccJsonArr.put(newCopytoList.get (i).getId ());
            }
            // Photo paths whose file no longer exists are skipped. The others are described only
            // by MD5 and size here; the bytes are uploaded after success, in SubmitTask.
            if (photoUtil.getImagePathList() != null && photoUtil.getImagePathList().size() > 0) {
                JSONArray pictures = new JSONArray();
                for (int i = 0; i < photoUtil.getImagePathList().size(); i++) {
                    JSONObject json = new JSONObject();
                    String path = (String) photoUtil.getImagePathList().get(i);
                    File file = new File(path);
                    if (file.exists()) {
                        json.put("md5", MD5.fileToMD5(path));
                        json.put("size", FileUtil.getFileSizes(path));
                        pictures.put(json);
                    }
                }
                obj.put("files", pictures);
            }

            if (fileList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < fileList.size(); i++) {
                    FileBean fileBean = fileList.get(i);
                    JSONObject json = new JSONObject();
                    // A cloud file that already has an ossid is sent by reference. Any other file
                    // is described by the MD5 and size of its local path, and every entry carries
                    // its name.
                    if (fileBean.isYun () && !StringUtil.isEmpty(fileBean.getOssid())) {
                        json.put("ossid", fileBean.getOssid());

                    } else {
                        json.put("md5", MD5.fileToMD5(fileBean.getPath ()));
                        json.put("size", FileUtil.getFileSizes(fileBean.getPath ()));
                    }

                    json.put("name", fileBean.getName());
                    array.put(json);
                }
                obj.put("documents", array);
            }
            obj.put("ccs",ccJsonArr);
            post.setEntity(new StringEntity(obj.toString(), "utf-8"));
            task.execute(new HttpJson(post));
        }
        catch (Exception e) {
            e.printStackTrace();
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the reply to a direct audit action. On success it broadcasts the record id, state,
     * chosen action and combined copy-to ids, returns them as the result, sends the to-do
     * broadcast when a function was given, and closes. On failure it shows the explanation, or the
     * message when the explanation is empty. actionBean must be set before execute.
     */
    class AuditSubmitTask extends BaseAsyncTask {
        public ActionBean actionBean;

        public AuditSubmitTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                baffleLayer.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(result)) {
                Intent intent = new Intent("upload_list_filter");
                intent.putExtra("id", auditBean.getId());
                intent.putExtra("state", auditBean.getState());
                intent.putExtra("action", actionBean.action);
                intent.putExtra("ccs",
                        ApplyUtil.getStaffIds(oldCopytoList, newCopytoList));
                sendBroadcast(intent);
                setResult(RESULT_OK, intent);
                if (function != -1) {
                    Intent broadcastIntent = new Intent("upload_todo_list_filter");
                    broadcastIntent.putExtra("id", auditBean.getId());
                    broadcastIntent.putExtra("function", function);
                    sendBroadcast(broadcastIntent);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                String explanation = result.optString("explanation", "");
                String message = "";
                if (explanation.equals("")) {
                    message = result.optString("message", "");
                } else {
                    message = explanation;
                }
                Toast.makeText(BuyApplyActivity.this, message, Toast.LENGTH_LONG).show();
            }
            baffleLayer.setVisibility(View.GONE);

        }
    }

    /**
     * Holds one server-supplied action for its button. Actions with form rows open
     * AuditActionActivity as request 9700 to collect more input. Actions without rows post the
     * audit at once through AuditSubmitTask.
     */
    private class ActionClickListener implements View.OnClickListener {
        private ActionBean actionBean;

        public ActionClickListener(ActionBean actionBean) {
            this.actionBean = actionBean;
        }

        @Override
        public void onClick(View arg0) {
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
                Intent intent = new Intent(BuyApplyActivity.this,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray carray = BusinessUtil.toJSONArray(ApplyUtil.getStaffIds(oldCopytoList,
                        newCopytoList));
                // The copy-to ids go to the action screen only when the record allows adding
                // copy-to staff.
                if (null != carray && auditBean.isaddccs) {
                    intent.putExtra("extra_cc", carray.toString());
                }
                intent.putExtra("auditid", auditBean.getId());
                intent.putExtra("extra_applytype", auditBean.getType());
                intent.putExtra("type", 9);
                startActivityForResult(intent, 9700);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                baffleLayer.setVisibility(View.VISIBLE);
                AuditSubmitTask task = new AuditSubmitTask(BuyApplyActivity.this, null, null);
                task.actionBean = actionBean;
                JSONObject obj = new JSONObject();
                try {
                    HttpPost post = new HttpPost(res.req(RequestURL.Path.audit));
                    obj.put("applyid", auditBean.getId());
                    obj.put("applytype", auditBean.getType());
                    obj.put("result", actionBean.action);
                    // Only copy-to staff added on this screen are sent, and the ccs key is left
                    // out completely when there are none.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < newCopytoList.size(); i++) {
                        array.put(newCopytoList.get(i).getId());
                    }
                    if (array.length() > 0) {
                        obj.put("ccs", array);
                    }
                    post.setEntity(new StringEntity(obj.toString(), "utf-8"));
                    task.execute(new HttpJson(post));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the reply to a new application. On success it takes the new applyid, caches and
     * uploads the photos against it, sets every attachment to status 1 under that id, stores them
     * in the file table and starts the upload service with function 8. It then saves the field
     * history and closes.
     */
    class SubmitTask extends BaseAsyncTask {
        public SubmitTask(Context context, Handler handler,
                          HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                baffleLayer.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(result)) {
                String recordId = result.optString("applyid");
               result.optJSONArray("files");
               PhotoTransfer photoTransfer = new PhotoTransfer(BuyApplyActivity.this, app);
               // Photos are first cached as waiting for this record id, which lets setValue show
               // them later before their upload finishes, and are then sent with type 2.
               if(null != photoUtil.getImagePathList()) {
                   photoUtil.cacheWaitTransPhotoMap(photoUtil.getImagePathList(), recordId);
                   photoTransfer.uploadImgList(photoUtil.getImagePathList(), recordId, 2);
               }

                if(fileList.size () > 0){
                    for (int i = 0; i < fileList.size(); i++) {
                        fileList.get (i).setStatus (1);
                        fileList.get (i).setRecordId (recordId);
                    }
                    // Storing the files before the service starts means a reopened record finds
                    // them through getMissionFileByRecordId and skips the server list.
                    fileDBHelper.replaceFile (fileList);
                    Intent uploadintent=new Intent();
                    uploadintent.setClass(mContext, NewFileUploadService.class);
                    uploadintent.putExtra("extra_file_bean", fileList);
                    uploadintent.putExtra("function", 8);
                    mContext.startService(uploadintent);
                }
                save();
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else if (result.optInt ("retcode") == 368) {
                baffleLayer.setVisibility(View.GONE);
                final CustomDialog mDialog = new CustomDialog (BuyApplyActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                String mContent = "\n去选择下一审批人员\n";
                mDialog.setMessage(mContent);
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int type = result.optInt ("stafftype");
                        boolean isradio = result.optBoolean ("issingleselect");
                        Intent it = new Intent ();
                        // If stafftype is NodeBean.TYPE_ALL, anyone can be picked, in single mode
                        // (type 1) or multi mode (type 0). Otherwise the choice is limited to the
                        // auditor ids returned in the reply.
                        if(type  == NodeBean.TYPE_ALL){
                            it.setClass (BuyApplyActivity.this, SelectStaffActivity.class);
                            if(isradio){
                                it.putExtra ("type", 1);
                            }else {
                                it.putExtra ("type", 0);
                            }
                        }else{
                            ArrayList<String> list = GetAttdsCCsUtil.getCCList (result.optJSONArray ("auditors"));
                            it.setClass (BuyApplyActivity.this,SelectAuditorActivity.class);
                            it.putExtra ("extra_ids", list);
                            it.putExtra ("extra_isradio",isradio);
                        }
                        startActivityForResult (it, 368);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        mDialog.dismiss ();
                    }
                });
                mDialog.setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss ();
                    }
                });
                mDialog.showDialog();
            } else {
                // Any earlier next-approver choice is dropped on other failures, so a later submit
                // does not resend it.
                if(subNextauditors != null)subNextauditors.clear ();
                String explanation = result.optString("explanation", "");
                String message = "";
                if (explanation.equals("")) {
                    message = result.optString("message", "");
                } else {
                    message = explanation;
                }
                Toast.makeText(BuyApplyActivity.this, message, Toast.LENGTH_LONG).show();
            }
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * 保存到数据表
     */
    public void save() {
        // Records non-empty goods and type values in the edit history under the same keys the
        // dropdowns read, so they are offered next time.
        String texString = goodsEdit.getText().toString();
        String texString2 = typeEdit.getText().toString();

        if (texString != null && !texString.equals("")) {
            dbHelper.replace(texString, 3, 2);
        }
        if (texString2 != null && !texString2.equals("")) {
            dbHelper.replace(texString2, 3, 6);
        }
    }

    /**
     * On a successful cancel it returns the record id as the result and broadcasts
     * "upload_state_filter" with subtract set before closing. Failures show the explanation, or
     * the message when the explanation is empty.
     */
    class RepealTask extends BaseAsyncTask {
        public RepealTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                baffleLayer.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(result)) {
                Intent intent = new Intent();
                intent.putExtra("id", auditBean.getId());
                setResult(RESULT_OK, intent);
                Intent subtractIntent = new Intent("upload_state_filter");
                subtractIntent.putExtra("subtract", true);
                sendBroadcast(subtractIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                String explanation = result.optString("explanation", "");
                String message = "";
                if (explanation.equals("")) {
                    message = result.optString("message", "");
                } else {
                    message = explanation;
                }
                Toast.makeText(BuyApplyActivity.this, message, Toast.LENGTH_LONG)
                        .show();
            }
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * 校验必填项，有误时返回true
     */
    public boolean isEmpty() {
        // Checks the fields in a fixed order: goods, count, unit price, total. It stops at the
        // first problem with a toast. Count and total are required and must be above 0; unit price
        // is optional but must be above 0 when given. For example, goods "Paper" with count "0"
        // gives the count toast and returns true.
        String texString = goodsEdit.getText().toString();
        String coutString = countEdit.getText().toString();
        String sumString = sumEdit.getText().toString();
        String priceSting = unitpriceEdit.getText().toString();
        if (null != texString && !texString.equals("")) {
            if (null != coutString && !coutString.equals("")) {
                if (Double.parseDouble(coutString) <= 0) {
                    Toast.makeText(BuyApplyActivity.this, "数量必须大于0", Toast.LENGTH_LONG).show();
                    return true;
                }
            } else {
                Toast.makeText(BuyApplyActivity.this, "数量不能为空", Toast.LENGTH_LONG)
                        .show();
                return true;
            }
            if (priceSting != null && !priceSting.equals("")) {
                if (Double.parseDouble(priceSting) <= 0) {
                    Toast.makeText(BuyApplyActivity.this, "单价必须大于0", Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
            }
            if (null != sumString && !sumString.equals("")) {
                if (Double.parseDouble(sumString) <= 0) {
                    Toast.makeText(BuyApplyActivity.this, "总额必须大于0", Toast.LENGTH_LONG)
                            .show();
                    return true;
                }
            } else {
                Toast.makeText(BuyApplyActivity.this, "总额不能为空", Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        } else {
            Toast.makeText(BuyApplyActivity.this, "物品不能为空", Toast.LENGTH_LONG)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Only results with RESULT_OK are handled, except file request 10, which continues even when
     * cancelled and returns only when no data came back. Both early returns skip the super call at
     * the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10 && !(resultCode == RESULT_OK)) {
            return;
        }
        switch (requestCode) {
        // A camera result is forwarded to photoUtil's handler as what 1024. The path goes along
        // only in the branch that tests it, and every other case sends the empty message.
        case 1024:
            Bundle bundle = null;
            if (data != null && (bundle = data.getExtras()) != null) {
                String path = bundle.getString("picname");
                if (path != null && path.equals("")) {
                    Message message = new Message();
                    message.obj = path;
                    message.what = 1024;
                    photoUtil.getNotifyChangePhoto().sendMessage(message);
                } else {
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                }
            } else {
                photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
            }
            break;
        // Paths from the multi-picture picker go to photoUtil as what 1028. The same code also
        // carries a single path String in the gallery case below.
        case 1027:
            if (data != null) {
                baffleLayer.setVisibility(View.VISIBLE);
                ArrayList<String> paths = data.getStringArrayListExtra(PhotoActivity.PATHS);
                Message message = new Message();
                message.what = 1028;
                message.obj = paths;
                photoUtil.getNotifyChangePhoto().sendMessage(message);
            } else {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
            break;
        case 1025:
            String[] paths = data.getStringArrayExtra("urls");
            Message message = new Message();
            message.what = 1025;
            message.obj = paths;
            photoUtil.getNotifyChangePhoto().sendMessage(message);
            break;
        // A gallery content URI is turned into a file path by querying MediaStore's DATA column
        // and reading the first row. If the query returns no cursor, a not-found toast is shown.
        case 1026:
            if (data != null) {
                Uri uri = data.getData();
                String[] proje = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, proje, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String image_path = cursor.getString(column_index);
                    Message message2 = new Message();
                    message2.what = 1028;
                    message2.obj = image_path;
                    photoUtil.getNotifyChangePhoto().sendMessage(message2);
                } else {
                    Toast.makeText(BuyApplyActivity.this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
            break;
        // The approver pick replaces the single approver. In a new form the two staff lists are
        // then reconciled with ApplyUtil.removerStaff and the copy-to text is redrawn. getCCStr is
        // called with false so nothing is appended to newCopytoList.
        case 3027:
            approver = (Staff) data.getSerializableExtra("staff");
            newApproverList.clear();
            if (approver != null) {
                newApproverList.add(approver);
                auditor.setText(approver.getName());
            }
            if (isAdd) {
                ApplyUtil.removerStaff(newApproverList, newCopytoList);
                ccs.setText(getCCStr(newCopytoList,false));
            }
            break;
        // newCopytoList is cleared first because getCCStr, called with true, refills it from the
        // returned list while building the text. If reconciling leaves no approver, the approver
        // text and field are cleared.
        case 3028:
            ArrayList<Staff> copytoTemp = (ArrayList<Staff>) data.getSerializableExtra("newList");
            newCopytoList.clear();
            ccs.setText(getCCStr(copytoTemp,true));
            if (isAdd) {
                ApplyUtil.removerStaff(newCopytoList, newApproverList);
                if (newApproverList.size() <= 0) {
                    auditor.setText(""); approver = null;
                }
            }
            break;

        // The audit action screen finished the action itself. This only repeats AuditSubmitTask's
        // success broadcasts, with the action taken from the result (default 0), and closes.
        case 9700: {
            Intent intent = new Intent("upload_list_filter");
            intent.putExtra("id", auditBean.getId());
            intent.putExtra("state", auditBean.getState());
            intent.putExtra("action",
                    data.getIntExtra("action", 0));
            intent.putExtra("ccs",
                    ApplyUtil.getStaffIds(oldCopytoList, newCopytoList));
            sendBroadcast(intent); setResult(RESULT_OK, intent);
            if (function != -1) {
                Intent todoIntent = new Intent("upload_todo_list_filter");
                todoIntent.putExtra("id", auditBean.getId());
                todoIntent.putExtra("function", function);
                sendBroadcast(todoIntent);
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        }
        // A multi-select picker returns "newList". When that is missing or empty, the single
        // "staff" extra is wrapped in a list. The form is then resubmitted with these next
        // auditors.
        case 368:
            subNextauditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
            if(subNextauditors == null || subNextauditors.size () == 0){
                subNextauditors = new ArrayList<Staff> ();
                Staff  staff= (Staff) data.getSerializableExtra("staff");
                subNextauditors.add (staff);
            }
            submit();
            break;

        // Adds picked files until five are in the list. For example, 3 existing files plus 4
        // picked adds 2 and then shows the limit toast. Each added file gets the current user, a
        // random MD5-based id if it has none, apply type 2 and the add flag.
        case 10:
            if (data == null) {
                return;
            }
            ArrayList<FileBean> selectFileList = (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
            new ArrayList<FileBean>();
            if (selectFileList != null && selectFileList.size() > 0) {
                for (int i = 0; i < selectFileList.size(); i++) {
                    FileBean fileBean = selectFileList.get(i);
                    if(fileList.size () >= 5){
                        T.showLong (this,"最多只能上传5个附件");
                        break;
                    } else {
                        fileBean.setStaffId(app.getSelfId());
                        if (fileBean.getId() == null || fileBean.getId().equals("")) {
                            fileBean.setId(MD5.encode(UUID.randomUUID().toString()));
                        }
                        fileBean.applyType = 2;
                        fileBean.setAdd(true);

                        // Recent or cloud files without a local path are given one under the cloud
                        // directory, named after the file.
                        if((StringUtil.isEmpty(fileBean.getPath()) && (fileBean.isRecent () || fileBean.isYun ()))){
                            fileBean.setPath (FileUtils.getCloudPathDir ()+File.separator+fileBean.getName ());
                        }
                        fileList.add (fileBean);
                    }
                }
            }

            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the copy-to summary from the existing copy-to staff first and then temp, showing at
     * most two names and "等N人" when there are more than two in total. With old [A] and temp [B,
     * C], the result is "A、B等3人". When isAdd is true, every temp entry is also appended to
     * newCopytoList.
     */
    private String getCCStr(ArrayList<Staff> temp,boolean isAdd) {
        String nameString = "";
        int old = 0;
        int total = 0;
        if (oldCopytoList != null && oldCopytoList.size() > 0) {
            old = oldCopytoList.size();
            total += old;
            for (int i = 0; i < oldCopytoList.size(); i++) {
                Staff oldStaff = oldCopytoList.get(i);
                if (oldStaff == null) {
                    continue;
                }
                if (TextUtils.isEmpty(nameString)) {
                    nameString += oldStaff.getName();
                } else {
                    nameString += "、" + oldStaff.getName();
                    break;
                }
            }
        }
        if (temp!=null && temp.size()> 0) {
            for (int i = 0; i < temp.size(); i++) {
                Staff staff = temp.get(i);
                if(isAdd)newCopytoList.add(staff);
                // old counts every existing entry, null ones included, so new names are shown only
                // while fewer than two slots are taken.
                if (i + old <=1) {
                    if (TextUtils.isEmpty(nameString)) {
                        nameString += staff.getName();
                    } else {
                        nameString += "、" + staff.getName();
                    }
                }
            }
            total += temp.size();
        }
        if (total > 2) {
            nameString += "等" + total + "人";
        }
        return nameString;
    }

    /**
     * Adds a watcher that corrects the typed number and, for the count (0) and unit price (1)
     * fields, recomputes the total as count × price. The sum field (2) only gets the corrections.
     * Each setText inside the watcher fires it again with the corrected text.
     */
    public void setListener(final EditText editText, final int current) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setGroupingUsed(false);
                // Keeps at most two decimals. For "12.345", the dot is at index 2 and 6 − 1 − 2 =
                // 3 > 2, so the text is cut to "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 2 + 1);

                        editText.setText(s);
                        editText.setSelection(s.length());

                    }
                }
                // A lone "." becomes "0." and the cursor moves to the end.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;

                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0". For example,
                // "05" becomes "0", and the early return skips the total update for that
                // keystroke.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {

                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }

                // The total is only touched when the other factor is filled. It is cleared when
                // this field becomes empty, and formatted without grouping, so count 3 and price
                // 2.5 give "7.5".
                if (current == 0) {

                    String s2 = unitpriceEdit.getText().toString();
                    String s3 = s.toString();
                    if (null != s2 && !s2.equals("")) {
                        if (s3 != null && !s3.equals("")) {
                            double dou1 = Double.parseDouble(s2);
                            double dou2 = Double.parseDouble(s3);
                            sumEdit.setText("" + numberFormat.format(dou1 * dou2));
                        } else {
                            sumEdit.setText("");
                        }

                    }
                } else if (current == 1) {
                    String s2 = countEdit.getText().toString();
                    String s3 = s.toString();
                    if (null != s2 && !s2.equals("")) {
                        if (s3 != null && !s3.equals("")) {
                            double dou1 = Double.parseDouble(s2);
                            double dou2 = Double.parseDouble(s3);
                            sumEdit.setText("" + numberFormat.format(dou1 * dou2));
                        } else {
                            sumEdit.setText("");
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The Back key follows the same navigation as the back button. super.onKeyDown is never
     * called, so Back does nothing beyond that branch, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPush) {
                if (pushType == 100) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(BuyApplyActivity.this,
                            ManagerAuditorList.class);
                    intent.putExtra("isPush", isPush);
                    if (auditBean != null && auditBean.getState() == 2) {
                        intent.putExtra("state", 0);
                    } else {
                        intent.putExtra("state", 1);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
        return false;
    }

}
