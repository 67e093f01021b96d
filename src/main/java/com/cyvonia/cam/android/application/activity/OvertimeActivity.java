/*
 * Drives one overtime request screen in three modes: filling in a new request, viewing one's own
 * request (with retract when waiting for audit), and auditing someone else's. A bean arrives
 * either in the intent or, for push and track entries, through pushQuery and pushHandler. setValue
 * then fills the form, and setEnable locks it. A new request is checked locally by check(), then
 * sent to the caltime endpoint by QueryHour, confirmed in checkOvertime's dialog and posted by
 * submitOvertime through Task. Task, the pickers and onActivityResult share the staff and cc lists
 * and the isReapel, isAgree and isSubmit flags, which tell Task.onPostExecute which finished
 * request it is handling.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.task.CalculateType;
import com.cyvonia.cam.android.application.task.QueryOvertimrPushTask;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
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
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OvertimeActivity extends BaseWatcherActivity
{
    /**
     * Both prompts go to SelectStaffActivity as the "message" extra. COPYTO_MSG goes with the cc
     * picker (request 3028) and MEMBER_MSG with the participant picker (request 3027). Each picker
     * also gets the other group as disable_click_list.
     */
    public static final String COPYTO_MSG = "已存在于加班人员中，是否移至抄送人员中";
    public static final String MEMBER_MSG = "已存在于抄送人员中，是否移至加班人员中";
    /**
     * Intent extra key under which onCreate reads the OverTimeBean; the same key forwards the bean
     * to OverTimeStaffList.
     */
    public static final String OBJECT = "object";
    public static final String OVERTIME = "overtime";
    /**
     * Request code for OverTimeReasonActivity; its "extra_reason" result fills reasonStr, which
     * check() and submitOvertime use when typed reasons are switched off.
     */
    private static final int SELECT_REASON = 101;
    /**
     * pushType value for entry from an audit track: setPush takes the request id from the intent's
     * "id" extra instead of app.getPushid.
     */
    public static final int TYPE_TRACK = 100;

    private CAMApp app;
    private LinearLayout auditBtnLayout;
    /**
     * Label text for the back button taken from the "back" extra; when non-empty it replaces the
     * label chosen from pushType.
     */
    private String backStr;
    private TextView backTv;
    private RelativeLayout baffleLay;
    private OverTimeBean bean;
    private View blowTypeLine;
    private RelativeLayout btnLay;
    private TextView checkLog;
    private RelativeLayout copytoLay;
    private TextView copytoText;
    private RelativeLayout creatorLay;

    private TextView creatorText;
    private EditHistoryDB dbHelper;
    private RelativeLayout dialogLayout;
    private TextView endDateText;
    private RelativeLayout endTimeLay;
    private TextView endTimeText;
    private ImageView enter0;
    private ImageView enter1;
    private ImageView enter2;
    /**
     * Holds -1 when the "function" extra is missing. Any other value makes a successful audit
     * broadcast upload_todo_list_filter carrying the request id and this value.
     */
    private int function;
    private ImageView gobackImg;
    private RelativeLayout gobacklay;
    /**
     * Reloaded from dbHelper on each click of the reason field; successful submits add to the same
     * history through dbHelper.replace.
     */
    private ArrayList<String> historyList;
    private View line;
    private View line1;
    private ListView listView;
    private RelativeLayout memberLay;
    private TextView memberText;
    /**
     * The new lists hold the current selection that is sent to the server. The old lists hold
     * people read from the bean in setValue and are passed to the pickers as "oldList".
     */
    private ArrayList<Staff> newCopytoList;
    private ArrayList<Staff> newStaffList;
    private ArrayList<Staff> oldCopytoList;
    private ArrayList<Staff> oldStaffList;
    private ProgressBar progressBar;
    private LayoutProportion proportion;
    /**
     * Id of the request loaded by pushQuery; setPush fills it either from app.getPushid or from
     * the intent.
     */
    private String pushId;
    private ArrayAdapter<String> reasonAdapter;
    private InstantAutoComplete reasonEdit;
    private ImageView reasonEnter;
    private RelativeLayout reasonLay;
    private RelativeLayout reasonSelectLay;
    private String reasonStr;
    private TextView reasonTv;
    private EditText rejectEdit;
    private RelativeLayout rejectReasonLay;

    private Button repealBtn;
    private RequestURL res;
    private ScrollView scrollView;

    /**
     * Staff lookup by id for the current tenant; ids in the bean with no entry here are left out
     * of every list and summary text.
     */
    private HashMap<String, Staff> staffHashMap;
    private TextView startDateText;
    private RelativeLayout startTimeLay;
    private TextView startTimeText;
    private RelativeLayout stateLay;
    private TextView stateText;
    /**
     * Next auditors picked after the server answers retcode 368; null until then. submitOvertime
     * sends them only when non-empty, and a failed Task clears them.
     */
    private ArrayList<Staff> subNextauditors;
    private Button submitBtn;

    /**
     * For an auditor, the bean's original ccs plus any added ones, rebuilt by setTemporaryCCList;
     * setCCText shows it and the participant picker disables it.
     */
    private ArrayList<Staff> temporaryCCList;
    private TextView title;
    private RelativeLayout titleLay;
    /**
     * Hours parsed by check() or ActionClickListener; 0 means the "hours" key is left out of the
     * caltime and add requests.
     */
    private double total;
    private EditText totalEdit;
    private RelativeLayout totalLay;
    private RelativeLayout trackLayout;
    private RelativeLayout typeLay;
    private TextView typeText;
    /**
     * Rows for the type list: each map has "title" for SimpleAdapter and "value" for the type
     * code; null until initTypeMap.
     */
    private List<Map<String, Object>> typeList = null;
    /**
     * Default true; when false, or when any push type is set, the screen is in detail mode and the
     * pickers open in read-only or auditor form.
     */
    private boolean isAdd = true;
    private boolean isAuditor = false;
    private boolean isWaitAudit = false;
    /**
     * Epoch milliseconds of the chosen start and end, kept in step with the date and time labels;
     * they feed caltime, calType, the add request and the check-log screen.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * Overtime type code, -1 until chosen from the list, returned by calHandler, or (for code 4)
     * kept from being replaced by calType.
     */
    private int type = -1;
    /**
     * 0 while the form is shown, 1 while the type list covers it; the back button and back key use
     * it to return to the form instead of finishing.
     */
    private int current = 0;
    /**
     * Only one of these three is set before a Task starts; Task.onPostExecute picks its success
     * branch from them and resets all three on every outcome.
     */
    private boolean isReapel = false;
    private boolean isAgree = false;
    private boolean isSubmit = false;
    /**
     * Summary of the bean's ccs built in setValue, e.g. three ccs give "A、B等3人".
     */
    private String copyStr = "";
    /**
     * 20, 21 and 22 load by push id and TYPE_TRACK by intent id; any non-zero value also relabels
     * the back button and keeps initView out of new-form mode.
     */
    private int pushType = 0;
    /**
     * When true, a successful audit action finishes without setting an activity result.
     */
    private boolean isPush = false;

    /**
     * Receives the result of QueryOvertimrPushTask started in pushQuery: what 0 carries the loaded
     * OverTimeBean, -1 a failure. A null bean leaves the form untouched. The overlay shown by
     * setPush is hidden in every case.
     */
    Handler pushHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Order matters: showAndHide fixes button visibility, setValue then fills and
                    // may reveal buttons, and setEnable locks the fields, so hour editing can only
                    // be re-enabled after it.
                    bean = (OverTimeBean) msg.obj;
                    if (bean != null)
                    {
                        typeLay.setVisibility(View.VISIBLE);
                        blowTypeLine.setVisibility(View.VISIBLE);
                        showAndHide();
                        setValue();
                        setEnable();
                        if(bean.hourEditenable && isAuditor && bean.getState() == 0){
                            totalEdit.setEnabled(true);
                        }
                    }
                    break;
                case -1:
                    break;
            }

            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    /**
     * Receives picks from the DateSelect dialog opened by showSelectDateView. what equals the type
     * given there: 0 for start, 1 for end. msg.obj is a Bundle with "monthday", "hour" and
     * "minute".
     */
    Handler dateHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 0:
                    Bundle start = (Bundle) msg.obj;
                    updateDateDisplay(true, new StringBuilder()
                            .append(start.getString("monthday")));
                    // Hour and minute are zero-padded to two digits: hour 9, minute 5 gives
                    // "09:05", while hour 18 stays "18".
                    updateTimeDisplay(true, new StringBuilder()
                            .append(start.getInt("hour") < 10 ? "0"
                                    + start.getInt("hour") :

                                    start.getInt("hour")).append(":")
                            .append(start.getInt("minute") < 10 ? "0"
                                    + start.getInt("minute") :

                                    start.getInt("minute")));

                    String sDate = startDateText
                            .getText().toString();
                    String sTime = startTimeText
                            .getText().toString();
                    try
                    {
                        // The date and time label texts are joined without a separator before
                        // parsing, as in initView. On a parse failure startTime keeps its old
                        // value while the labels already show the new one.
                        startTime = DateFormatUtil.LEAVE_FULL_FORMATE
                                .parse(sDate + sTime)
                                .getTime();
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Bundle end = (Bundle) msg.obj;
                    updateDateDisplay(false, new StringBuilder()
                            .append(end.getString("monthday")));
                    updateTimeDisplay(false, new StringBuilder()
                            .append(end.getInt("hour") < 10 ? "0"
                                    + end.getInt("hour") :

                                    end.getInt("hour")).append(":")
                            .append(end.getInt("minute") < 10 ? "0"
                                    + end.getInt("minute") :

                                    end.getInt("minute")));
                    String eDate = endDateText.getText()
                            .toString();
                    String eTime = endTimeText.getText()
                            .toString();
                    try
                    {
                        endTime = DateFormatUtil.LEAVE_FULL_FORMATE
                                .parse(eDate + eTime)
                                .getTime();
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    // Only an end-time change asks the server for the type. It is skipped when
                    // type choice is switched off, or when type 4 was chosen, so a manual choice
                    // of that code is kept.
                    if (!CAMApp.isOvertimeNonsupportChooseType&&type!=4)
                    {
                        queryType();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives CalculateType results from queryType: what 0 carries the computed type code as an
     * Integer, what 1 an error text shown as a toast.
     */
    private Handler calHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 0:
                    int type = (Integer) msg.obj;
                    // A returned -1 leaves the previous type and its label unchanged; codes 0 to 4
                    // set both the field and the label.
                    if (type!=-1)
                    {
                        OvertimeActivity.this.type = type;
                        switch (type)
                        {
                            case 0:
                                typeText.setText("其他");
                                break;
                            case 1:
                                typeText.setText("工作日加班");
                                break;
                            case 2:
                                typeText.setText("双休日加班");
                                break;
                            case 3:
                                typeText.setText("法定节假日加班");
                                break;
                            case 4:
                                typeText.setText("值班");
                                break;
                        }
                    }

                    break;
                case 1:
                    Toast.makeText(OvertimeActivity.this,
                            (String) msg.obj, Toast.LENGTH_LONG)
                            .show();
                    break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * Intent extras are read before initView, because initView branches on isAdd, pushType,
     * isWaitAudit and bean. setPush runs after initView, because it shows baffleLay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_overtime);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        // The staff map must be loaded here; initView already looks up the signed-in user in it
        // when adding them to the participants.
        staffHashMap = app.getStaffMap(
                CAMApp.getInstance().getTenant(), false);
        newCopytoList = new ArrayList<Staff>();
        newStaffList = new ArrayList<Staff>();
        oldCopytoList = new ArrayList<Staff>();
        oldStaffList = new ArrayList<Staff>();
        temporaryCCList = new ArrayList<Staff>();
        Intent get = getIntent();
        isAdd = get.getBooleanExtra("isAdd", true);
        pushType = get.getIntExtra("pushType", 0);
        bean = (OverTimeBean) get.getSerializableExtra(OBJECT);

        isAuditor = get.getBooleanExtra("isAuditor", false);
        isWaitAudit = get.getBooleanExtra("iswaitAudit", false);
        isPush = get.getBooleanExtra("isPush", false);
        function = get.getIntExtra("function", -1);
        backStr = get.getStringExtra("back");
        dbHelper = app.getHistoryDbHelper(app.getTenant());
        initView();
        setPush(pushType);
        super.onCreate(savedInstanceState);
    }

    /**
     * Push entries start a server load behind the overlay; any other type, including the default
     * 0, does nothing and leaves the bean from the intent in use.
     */
    private void setPush(int type)
    {
        switch (type)
        {
            case 20:
                baffleLay.setVisibility(View.VISIBLE);
                // Cases 20 to 22 differ only in the key passed to app.getPushid; here the
                // parameter and the field hold the same value.
                pushId = app
                        .getPushid(type, true);
                pushQuery();
                break;
            case 21:
                baffleLay.setVisibility(View.VISIBLE);
                pushId = app
                        .getPushid(pushType, true);
                pushQuery();
                break;
            case 22:
                baffleLay.setVisibility(View.VISIBLE);
                pushId = app
                        .getPushid(pushType, true);
                pushQuery();
                break;
            case TYPE_TRACK:
                baffleLay.setVisibility(View.VISIBLE);
                pushId = getIntent().getStringExtra("id");
                pushQuery();
                break;
        }
    }

    /**
     * Auditors load through the queryAudit endpoint and others through overTimequery, both with
     * body {"id": pushId}. The result comes back on pushHandler. A failure to build the request is
     * only printed, which leaves the overlay visible.
     */
    public void pushQuery()
    {
        QueryOvertimrPushTask queryTask = new QueryOvertimrPushTask(this, pushHandler,
                null);
        HttpPost post = null;
        if (isAuditor)
        {
            post = new HttpPost(res.req(Path.queryAudit));
        }
        else
        {
            post = new HttpPost(res.req(Path.overTimequery));

        }
        JSONObject param = new JSONObject();
        try
        {
            param.put("id", pushId);
            StringEntity entity = new StringEntity(param.toString(),
                    "utf-8");
            post.setEntity(entity);
            queryTask.execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts with an empty adapter; the reason field's click handler swaps in a history-backed
     * adapter when the field is empty.
     */
    private void initAdater()
    {

        reasonAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        reasonEdit.setAdapter(reasonAdapter);
    }

    /**
     * Binds the views and sizes rows and buttons from LayoutProportion. It fills default values,
     * then picks new-form or detail mode, and finally fills from the bean when one came in the
     * intent.
     */
    private void initView()
    {
        stateLay = (RelativeLayout) findViewById(R.id.overtime_state_lay);
        typeLay = (RelativeLayout) findViewById(R.id.overtime_type_lay);
        reasonLay = (RelativeLayout) findViewById(R.id.overtime_reason_lay);
        reasonSelectLay = (RelativeLayout) findViewById(R.id.overtime_reason_select_lay);
        startTimeLay = (RelativeLayout) findViewById(R.id.overtime_starttime_lay);
        endTimeLay = (RelativeLayout) findViewById(R.id.overtime_endtime_lay);
        totalLay = (RelativeLayout) findViewById(R.id.overtime_total_lay);
        memberLay = (RelativeLayout) findViewById(R.id.overtime_member_lay);
        copytoLay = (RelativeLayout) findViewById(R.id.overtime_copyto_lay);
        btnLay = (RelativeLayout) findViewById(R.id.overtime_btn_lay);
        auditBtnLayout = (LinearLayout)findViewById(R.id.auditBtnLayout);
        creatorLay = (RelativeLayout) findViewById(R.id.overtime_creator_lay);
        rejectReasonLay = (RelativeLayout) findViewById(R.id.reject_reason_lay);
        baffleLay = (RelativeLayout) findViewById(R.id.overtime_baffle_layer);
        stateText = (TextView) findViewById(R.id.overtime_state_text);
        creatorText = (TextView) findViewById(R.id.overtime_creator_text);
        typeText = (TextView) findViewById(R.id.overtime_type_text);
        reasonTv = (TextView) findViewById(R.id.overtime_reason_select_tv);
        startTimeText = (TextView) findViewById(R.id.overtime_starttime_text);
        endTimeText = (TextView) findViewById(R.id.overtime_endtime_text);
        endDateText = (TextView) findViewById(R.id.overtime_enddate_text);
        startDateText = (TextView) findViewById(R.id.overtime_startdate_text);
        memberText = (TextView) findViewById(R.id.overtime_member_text);
        copytoText = (TextView) findViewById(R.id.overtime_copyto_text);
        checkLog = (TextView) findViewById(R.id.overtime_check_log);
        enter0 = (ImageView) findViewById(R.id.overtime_type_enter_img);
        enter1 = (ImageView) findViewById(R.id.overtime_member_enter_img);
        enter2 = (ImageView) findViewById(R.id.overtime_copyto_img);
        reasonEnter = (ImageView) findViewById(R.id.overtime_reason_enter_img);
        reasonEdit = (InstantAutoComplete) findViewById(R.id.overtime_reason_edit);
        totalEdit = (EditText) findViewById(R.id.overtime_total_edit);
        rejectEdit = (EditText) findViewById(R.id.reject_reason_edit);
        listView = (ListView) findViewById(R.id.overtime_type_list);
        scrollView = (ScrollView) findViewById(R.id.overtime_scroll);
        line = (View) findViewById(R.id.overtime_line0);
        line1 = (View) findViewById(R.id.overtime_line8);
        blowTypeLine = (View) findViewById(R.id.blow_type_line);
        progressBar = (ProgressBar) findViewById(R.id.overtime_baffle_progress);
        Helper.setProgressFor6(progressBar);
        submitBtn = (Button) findViewById(R.id.overtime_submit_btn);
        repealBtn = (Button) findViewById(R.id.overtime_repeal_btn);
        // In new-form mode the state row is invisible with zero height; detail mode restores its
        // height further down.
        stateLay.setVisibility(View.INVISIBLE);
        stateLay.getLayoutParams().height = 0;
        typeLay.getLayoutParams().height = proportion.tableRowH;
        reasonLay.setMinimumHeight(proportion.tableRowH_Reason);
        startTimeLay.getLayoutParams().height = proportion.tableRowH;
        reasonSelectLay.setMinimumHeight(proportion.tableRowH);
        endTimeLay.getLayoutParams().height = proportion.tableRowH;
        totalLay.getLayoutParams().height = proportion.tableRowH;
        memberLay.getLayoutParams().height = proportion.tableRowH;
        copytoLay.getLayoutParams().height = proportion.tableRowH;
        creatorLay.getLayoutParams().height = proportion.tableRowH;
        submitBtn.getLayoutParams().width = proportion.submitW;
        submitBtn.getLayoutParams().height = proportion.submitH;
        repealBtn.getLayoutParams().width = proportion.submitW;
        repealBtn.getLayoutParams().height = proportion.submitH;
        enter0.getLayoutParams().height = proportion.item_enter;
        enter0.getLayoutParams().width = proportion.item_enter;
        enter1.getLayoutParams().height = proportion.item_enter;
        enter1.getLayoutParams().width = proportion.item_enter;
        enter2.getLayoutParams().height = proportion.item_enter;
        enter2.getLayoutParams().width = proportion.item_enter;
        reasonEnter.getLayoutParams().height = proportion.item_enter;
        reasonEnter.getLayoutParams().width = proportion.item_enter;
        titleLay = (RelativeLayout) findViewById(R.id.overtime_top);
        gobacklay = (RelativeLayout) findViewById(R.id.overtime_goback);
        gobackImg = (ImageView) findViewById(R.id.overtime_goback_icon);
        backTv = (TextView) findViewById(R.id.overtime_back_tv);
        title = (TextView) findViewById(R.id.overtime_title);
        // A non-empty CAMApp.extWorkName renames the request in the title, the type list and the
        // confirmation dialog.
        if (!StringUtil.isEmpty(CAMApp.extWorkName))
        {
            title.setText(CAMApp.extWorkName+"申请单");
        }

        trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg,
                proportion.title_backH, proportion.title_backW);
        // Push entries return to the home screen label unless the "back" extra overrides it just
        // after.
        if (pushType != 0)
        {
            backTv.setText("首页");
        }
        if (!StringUtil.isEmpty(backStr))
        {
            backTv.setText(backStr);
        }
        // initTypeMap must run first, since typeList is null until then and SimpleAdapter reads
        // it.
        initTypeMap();
        SimpleAdapter adapter = new SimpleAdapter(this, typeList,
                R.layout.item_leave_type, new String[] { "title" },
                new int[] { R.id.leavtypeitem });
        listView.setAdapter(adapter);
        // Only a new request hides the type row here; for a loaded bean setValue decides, hiding
        // the row for unknown codes.
        if (bean == null && CAMApp.isOvertimeNonsupportChooseType)
        {
            typeLay.setVisibility(View.GONE);
            blowTypeLine.setVisibility(View.GONE);
        }
        // Defaults to today 18:00–20:00, and the total of "2" matches that span. startTime and
        // endTime are parsed from the same strings, so the labels and fields agree.
        String currentDate = DateFormatUtil.LEAVE_DATE_FORMATE
                .format(new Date());
        startDateText.setText(currentDate);
        startTimeText.setText("18:00");
        endDateText.setText(currentDate);
        endTimeText.setText("20:00");
        totalEdit.setText("2");
        try
        {
            startTime = DateFormatUtil.LEAVE_FULL_FORMATE
                    .parse(currentDate + "18:00")
                    .getTime();
            endTime = DateFormatUtil.LEAVE_FULL_FORMATE
                    .parse(currentDate + "20:00")
                    .getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A new form needs isAdd together with no push type; a push entry is always shown as
        // detail.
        if (isAdd && pushType == 0)
        {
            submitBtn.setVisibility(View.VISIBLE);
            repealBtn.setVisibility(View.GONE);
            // The signed-in user is preset as the first participant of a new request.
            newStaffList.add(staffHashMap.get(app.getSelfId()));
        }
        else
        {
            enter0.setVisibility(View.GONE);
            stateLay.setVisibility(View.VISIBLE);
            stateLay.getLayoutParams().height = proportion.tableRowH;
        }
        // Someone viewing a request that is waiting for audit cannot resubmit it.
        if (isWaitAudit)
        {
            submitBtn.setVisibility(View.GONE);
        }
        initAdater();
        initEvent();
        // A bean from the intent is shown at once, with the keyboard kept hidden. Push entries
        // reach the same setValue and setEnable calls later through pushHandler.
        if (bean != null)
        {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setValue();
            setEnable();

            // 审批中且允许修改时长时，审批人可编辑时长
            if(bean.hourEditenable && isAuditor && bean.getState() == 0){
                totalEdit.setEnabled(true);
            }
        }
        else
        {
            // New requests with typed reasons switched off show the reason-picker row instead of
            // the text field; setValue reverses this for loaded beans.
            if (CAMApp.isOvertimeNonsupportWriteReason)
            {
                reasonLay.setVisibility(View.GONE);
                reasonSelectLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Repeats initView's mode choice once a pushed bean has arrived. It then shows the auditor
     * button bar only while the request is pending (state 0) and shows retract for requests
     * waiting for audit.
     */
    public void showAndHide()
    {
        if (isAdd && pushType == 0)
        {
            submitBtn.setVisibility(View.VISIBLE);
            repealBtn.setVisibility(View.GONE);
            newStaffList.add(staffHashMap.get(app.getSelfId()));
        }
        else
        {
            enter0.setVisibility(View.GONE);
            stateLay.setVisibility(View.VISIBLE);
            stateLay.getLayoutParams().height = proportion.tableRowH;
        }
        if (isAuditor)
        {
            if (bean != null && bean.getState() == 0)
            {
                submitBtn.setVisibility(View.GONE);
                repealBtn.setVisibility(View.GONE);
                btnLay.setVisibility(View.VISIBLE);
            }
            else
            {
                btnLay.setVisibility(View.GONE);
            }
        }
        if (isWaitAudit)
        {
            submitBtn.setVisibility(View.GONE);
            repealBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the rows in the order workday, weekend, public holiday, duty (only when extWorkName
     * is set), then other. Positions therefore differ from codes: position 3 is code 0 without the
     * duty row and code 4 with it.
     */
    public void initTypeMap()
    {

        typeList = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> item0 = new HashMap<String, Object>();
        HashMap<String, Object> item1 = new HashMap<String, Object>();
        HashMap<String, Object> item2 = new HashMap<String, Object>();
        HashMap<String, Object> item3 = new HashMap<String, Object>();
        HashMap<String, Object> item4 = new HashMap<String, Object>();
        item0.put("title", "其他");
        item0.put("value", 0);
        item1.put("title", "工作日加班");
        item1.put("value", 1);
        item2.put("title", "双休日加班");
        item2.put("value", 2);
        item3.put("title", "法定节假日加班");
        item3.put("value", 3);
        item4.put("title", "值班");
        item4.put("value", 4);
        typeList.add(item1);
        typeList.add(item2);
        typeList.add(item3);
        if(!StringUtil.isEmpty(CAMApp.extWorkName))
            typeList.add(item4);
        typeList.add(item0);

    }

    /**
     * Locks every editable field of a loaded request; callers re-enable the hours field afterwards
     * for auditors when allowed.
     */
    private void setEnable()
    {
        reasonEdit.setEnabled(false);
        totalEdit.setEnabled(false);
        startTimeLay.setEnabled(false);
        endTimeLay.setEnabled(false);
        typeLay.setEnabled(false);
    }

    /**
     * Copies the bean into the form, fills oldStaffList, newStaffList and oldCopytoList, and
     * builds the collapsible audit track and one button per server-supplied action. It is called
     * at most once per loaded bean, from initView or pushHandler.
     */
    private void setValue()
    {
        line.setVisibility(View.VISIBLE);
        stateLay.setVisibility(View.VISIBLE);
        checkLog.setVisibility(View.VISIBLE);
        int state = bean.getState();
        // Reads the type into a local variable, so the type field is not changed by loading a
        // bean.
        int type = bean.getType();
        if (bean.nextAuditors != null)
        {
            bean.nextAuditors.size();
        }

        // The state label comes from BusinessUtil and depends on the viewer's role, the apply
        // state, the pending auditors and the approvals so far.
        String stateDescription = BusinessUtil.getStateDescription(isAuditor,
                bean.applystate, state,
                bean.nextAuditors,
                bean.approveds);
        stateText.setText(stateDescription);

        // A rejected request (state 2) shows the reject reason row with the reason text.
        if (state == 2)
        {
            rejectReasonLay.setVisibility(View.VISIBLE);
            rejectEdit.setText(bean.getReject());
            line1.setVisibility(View.VISIBLE);
        }
        creatorLay.setVisibility(View.VISIBLE);
        if (bean.getApplyName() != null && !bean.getApplyName().equals(""))
        {
            creatorText.setText(bean.getApplyName());
        }
        // Codes 0 to 4 get their label; any other code, such as -1, hides the type row and its
        // divider.
        if (type == 0)
        {
            typeText.setText("其他");
        }
        else if (type == 1)
        {
            typeText.setText("工作日加班");
        }
        else if (type == 2)
        {
            typeText.setText("双休日加班");
        }
        else if (type == 3)
        {
            typeText.setText("法定节假日加班");
        }
        else if (type == 4)
        {
            typeText.setText("值班");
        }
        else
        {
            typeLay.setVisibility(View.GONE);
            blowTypeLine.setVisibility(View.GONE);
        }
        String startDate = DateFormatUtil.LEAVE_DATE_FORMATE
                .format(new Date(bean.getStartTime()));
        String startClock = DateFormatUtil.LEAVE_TIME_FORMATE
                .format(new Date(bean.getStartTime()));
        String endDate = DateFormatUtil.LEAVE_DATE_FORMATE
                .format(new Date(bean.getEndTime()));
        String endClock = DateFormatUtil.LEAVE_TIME_FORMATE
                .format(new Date(bean.getEndTime()));

        startDateText.setText(startDate);
        startTimeText.setText(startClock);
        endDateText.setText(endDate);
        endTimeText.setText(endClock);
        // Keeping the fields in step with the bean lets the time rows preset the picker and lets
        // checkLog pass the request's span.
        startTime = bean.getStartTime();
        endTime = bean.getEndTime();

        memberText.setHint("");
        // One id shows that name. Several ids show the first two joined with "、", plus "等N人" when
        // more than two: ids [a,b,c] give "A、B等3人".
        ArrayList<String> staffId = bean.getStaffs();
        if (staffId != null && staffId.size() > 0)
        {
            int size = staffId.size();
            // 只有一个人
            if (size <= 1)
            {
                Staff staff = staffHashMap.get(staffId.get(0));
                if (staff != null)
                {
                    memberText.setText(staff.getName());
                    oldStaffList.add(staff);
                    newStaffList.add(staff);
                }
            }
            else
            { // 有多个人
                String content = "";
                for (int i = 0; i < size; i++)
                {
                    Staff staff = staffHashMap.get(staffId.get(i));
                    if (staff != null)
                    {
                        if (i == 0)
                        {
                            content += staff.getName() + "、";
                        }
                        else if (i == 1)
                        {
                            content += staff.getName();
                        }
                        oldStaffList.add(staff);
                        newStaffList.add(staff);
                    }
                }
                if (size > 2)
                {
                    content += "等" + size + "人";
                }
                memberText.setText(content);
            }

        }
        // Ccs are summarized like participants, but only oldCopytoList is filled; newCopytoList
        // stays as it was until the cc picker returns.
        copytoText.setHint("");
        ArrayList<String> copyId = bean.getCcs();
        if (copyId != null && copyId.size() > 0)
        {
            int size = copyId.size();
            if (size <= 1)
            {
                Staff staff = staffHashMap.get(copyId.get(0));
                if (staff != null)
                {
                    copyStr = staff.getName();
                    oldCopytoList.add(staff);
                }
            }
            else
            {
                for (int i = 0; i < size; i++)
                {
                    Staff staff = staffHashMap.get(copyId.get(i));
                    if (staff != null)
                    {
                        if (i == 0)
                        {
                            copyStr = staff.getName() + "、";
                        }
                        else if (i == 1)
                        {
                            copyStr += staff.getName();
                        }
                        oldCopytoList.add(staff);

                    }
                }
                if (size > 2)
                {
                    copyStr += "等" + size + "人";
                }
            }
            copytoText.setText(copyStr);
        }
        else
        {
            // With no ccs, non-auditors see "无" and lose the arrow. Auditors keep the arrow while
            // the request is pending (state 0), so they can still reach the cc picker.
            if (!isAuditor)
            {
                enter2.setVisibility(View.GONE);
                copytoText.setText("无");
            }
            else
            {
                if (bean.getState() != 0)
                {
                    enter2.setVisibility(View.GONE);
                    copytoText.setText("无");
                }
            }

        }
        reasonEdit.setText(bean.getReason());
        reasonLay.setVisibility(View.VISIBLE);
        reasonSelectLay.setVisibility(View.GONE);
        // Whole hours drop the decimal part: 2.0 shows "2", while 2.5 shows "2.5".
        int hours = (int) bean.getHours();
        if (hours == bean.getHours())
        {
            totalEdit.setText(hours + "");
        }
        else
        {
            totalEdit.setText(bean.getHours() + "");
        }
        // While waiting for audit, retract is shown when the bean allows it; this branch never
        // hides the button.
        if (isWaitAudit)
        {
            if (bean.iscanback)
            {
                repealBtn.setVisibility(View.VISIBLE);
            }
        }
        // The track lists pending auditors first, each with result -1 and name and phone looked up
        // from the staff map, then the recorded approvals in bean order.
        ArrayList<LeaveApproved> list = new ArrayList<LeaveApproved>();
        // 待审批人
        if (bean.nextAuditors != null)
        {
            for (int i = 0; i < bean.nextAuditors.size(); i++)
            {
                LeaveApproved approved = new LeaveApproved();
                approved.result = -1;
                approved.auditorid = bean.nextAuditors.get(i);
                CAMApp app = CAMApp.getInstance();
                HashMap<String, Staff> staffmap = app.getStaffMap(app.getTenant(), false);
                Staff staff = staffmap.get(approved.auditorid);
                if (staff != null)
                {
                    approved.auditorName = staff.getName();
                    approved.auditorPhone = staff.getDefaultMobile();
                }
                list.add(approved);
            }
        }
        // 已审批人
        if (bean.approveds != null && bean.approveds.size() > 0)
        {
            list.addAll(bean.approveds);
        }

        // The track header toggles its content; the arrow drawable follows the content's
        // visibility.
        if (list.size() > 0)
        {
            trackLayout.setVisibility(View.VISIBLE);
            final RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
            final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
            TextView tv_title = (TextView) trackLayout.findViewById(R.id.tv_content);
            tv_title.setText("审批轨迹");
            trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
            final LinearLayout contentLayout = (LinearLayout) trackLayout.findViewById(R.id.contentLayout);

            topLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (contentLayout.isShown())
                    {
                        contentLayout.setVisibility(View.GONE);
                        img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
                    }
                    else
                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
                    }

                }
            });

            NestListView nestListView = new NestListView(this);
            nestListView.setDividerHeight(0);
            AuditTrackAdapter adapter = new AuditTrackAdapter(this, list);
            nestListView.setAdapter(adapter);
            contentLayout.addView(nestListView);
            // The bean's isspreadtrack flag decides whether the track starts expanded.
            if (bean.isspreadtrack)
            {
                contentLayout.setVisibility(View.VISIBLE);
                img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
            }
            else
            {
                contentLayout.setVisibility(View.GONE);
                img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
            }
        }
        else
        {
            trackLayout.setVisibility(View.GONE);
        }

        // Auditor buttons come from bean.actionBeans below, so the fixed button bar is hidden for
        // auditors.
        if (isAuditor)
        {
            btnLay.setVisibility(View.GONE);
        }
        // One button per ActionBean is inflated into auditBtnLayout, with text and colour from the
        // bean and sized like the submit button; each click goes through ActionClickListener.
        if (bean!=null&&bean.actionBeans!=null&&bean.actionBeans.size()>0)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i <bean.actionBeans.size() ; i++)
            {
                ActionBean actionBean = bean.actionBeans.get(i);
                View view = inflater.inflate(
                        R.layout.button_layout, null);
                Button button = (Button)view.findViewById(R.id.btn);
                button.setText(actionBean.name);
                button.setBackgroundColor(ActionBean
                        .parseColor(actionBean.color));
                button.setOnClickListener(new ActionClickListener(actionBean));
                Helper.setHeightAndWidth(button, proportion.submitH,
                        proportion.submitW);
                auditBtnLayout.addView(view);
            }
        }

    }

    /**
     * Runs one server-defined audit action for the current bean. It first gathers the current
     * participants and ccs. Then it either opens AuditActionActivity for actions with extra
     * fields, posts the action directly, or asks for confirmation first.
     */
    private class ActionClickListener implements View.OnClickListener
    {
        private ActionBean actionBean;

        public ActionClickListener(ActionBean actionBean)
        {
            this.actionBean = actionBean;
        }

        @Override
        public void onClick(View v)
        {
            // ccs and staffs hold ids for the JSON body; newStaffs is a plain list for the intent
            // extra.
            JSONArray ccs = new JSONArray();
            ArrayList<String> newStaffs = new ArrayList<String>();
            if (newCopytoList.size() > 0)
            {
                for (int j = 0; j < newCopytoList.size(); j++)
                {
                    ccs.put(newCopytoList.get(j)
                            .getId());
                }
            }
            JSONArray staffs = new JSONArray();
            if (newStaffList.size() > 0)
            {
                for (int j = 0; j < newStaffList.size(); j++)
                {
                    staffs.put(newStaffList.get(j)
                            .getId());
                    newStaffs.add(newStaffList.get(j)
                            .getId());
                }
            }
            String hourStr = totalEdit.getText()
                    .toString()
                    .trim();
            // Hours are checked only when the bean lets auditors edit them. An empty field or a
            // value of 0 shows a toast and stops the action. The parsed value goes out as "hours".
            if(bean.hourEditenable){
                if(TextUtils.isEmpty(hourStr)){
                    T.showShort(OvertimeActivity.this,"请填写加班时长");
                    return;
                }
                total = Double.parseDouble(hourStr);
                if(total == 0){
                    T.showShort(OvertimeActivity.this,"请填写加班时长") ;
                    return ;
                }
            }

            // Actions with rowBeans need more input: AuditActionActivity gets the action, ccs,
            // staff, id and type 2, and its RESULT_OK returns through request 9700.
            if (actionBean.rowBeans != null &&
                    actionBean.rowBeans.size() > 0)
            {
                Intent intent = new Intent(OvertimeActivity.this,
                        AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                intent.putExtra("extra_cc", ccs.toString());
                intent.putExtra("extra_staff", newStaffs);
                intent.putExtra("auditid", bean.getId());
                if(bean.hourEditenable){
                    intent.putExtra("hours", total);
                }
                intent.putExtra("type", 2);
                startActivityForResult(intent, 9700);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
            else if (StringUtil.isEmpty(
                    actionBean.dialogMessge))
            {
                // Setting isAgree before the Task starts makes its success branch toast the action
                // name, notify the to-do list and finish.
                baffleLay.setVisibility(View.VISIBLE);
                isAgree = true;
                Task task = new Task(
                        OvertimeActivity.this, null,
                        null);
                task.taskActionBean = actionBean;
                JSONObject param = new JSONObject();
                try
                {
                    HttpPost post = new HttpPost(res.req(Path.overTiemAudit));
                    param.put("id", bean.getId());
                    param.put("action", actionBean.action);
                    if(bean.hourEditenable){
                        param.put("hours", total);
                    }
                    param.put("staffs", staffs);
                    param.put("ccs", ccs);

                    StringEntity entity = new StringEntity(param.toString(), "utf-8");
                    post.setEntity(entity);
                    task.execute(new HttpJson(
                            post));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // When the action carries a dialog message, the button labelled "确定" sends the
                // same request as the direct path and the one labelled "取消" only closes the
                // dialog.
                final CustomDialog mDialog = new CustomDialog(
                        OvertimeActivity.this);
                mDialog.setCancelable(false);
                mDialog.setTitle("提示");
                mDialog.setMessage(
                        actionBean.dialogMessge);
                mDialog.setPositiveButton("取消",
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(
                                    View view)
                            {
                                mDialog.dismiss();
                            }
                        });
                mDialog.setNegativeButton("确定",
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(
                                    View v)
                            {
                                mDialog.dismiss();
                                baffleLay.setVisibility(
                                        View.VISIBLE);
                                isAgree = true;
                                Task task = new Task(
                                        OvertimeActivity.this,
                                        null, null);
                                task.taskActionBean = actionBean;
                                JSONObject param = new JSONObject();
                                try
                                {
                                    HttpPost post = new HttpPost(
                                            res.req(Path.overTiemAudit));
                                    param.put("id",
                                            bean.getId());
                                    param.put("action",
                                            actionBean.action);
                                    if (bean.hourEditenable)
                                    {
                                        param.put("hours",
                                                total);
                                    }
                                    param.put("staffs",
                                            staffs);
                                    param.put("ccs",
                                            ccs);
                                    StringEntity entity = new StringEntity(
                                            param.toString(),
                                            "utf-8");
                                    post.setEntity(
                                            entity);
                                    task.execute(
                                            new HttpJson(
                                                    post));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                mDialog.showDialog();
            }
        }
    }

    /**
     * Wires all click handlers. Edits go through pickers launched for a result, and results come
     * back in onActivityResult.
     */
    private void initEvent()
    {
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        ApplyUtil.setListener(totalEdit, 1);
        // Picking a type returns from the list to the form and restores the title, then sets
        // current back to 0.
        listView.setOnItemClickListener(
                new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position, long id)
                    {
                        current =0;
                        typeText.setText(
                                (String) typeList.get(
                                        position).get(
                                        "title"));
                        // The code is read from the row's "value" rather than from the position,
                        // because initTypeMap's order does not follow the codes.
                        type = (Integer) typeList
                                .get(position)
                                .get("value");
                        scrollView.setVisibility(
                                View.VISIBLE);
                        listView.setVisibility(
                                View.GONE);
                        title.setText("加班申请单");
                        if (!StringUtil.isEmpty(CAMApp.extWorkName))
                        {
                            title.setText(CAMApp.extWorkName+"申请单");
                        }
                    }
                });
        // Shows the type list in place of the form and hides the keyboard. Setting current to 1
        // lets the back button and key return to the form.
        typeLay.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(
                            View v)
                    {
                        current =1;
                        CustomerToolKit
                                .hideSoftKeyboard(
                                        OvertimeActivity.this,
                                        reasonEdit);
                        scrollView.setVisibility(
                                View.GONE);
                        listView.setVisibility(
                                View.VISIBLE);
                        title.setText("类型选择");
                    }
                });
        // Opens the reason picker; the result arrives as SELECT_REASON in onActivityResult.
        reasonSelectLay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(
                        OvertimeActivity.this,
                        OverTimeReasonActivity.class);
                startActivityForResult(intent, SELECT_REASON);
            }
        });
        // current 0 leaves the screen; otherwise the type list closes and the title is restored,
        // matching onKeyDown.
        gobacklay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (current == 0)
                {
                    finish();
                    overridePendingTransition(
                            R.anim.push_right_in,
                            R.anim.push_right_out);
                }
                else
                {
                    scrollView.setVisibility(
                            View.VISIBLE);
                    listView.setVisibility(
                            View.GONE);
                    current = 0;
                    title.setText("加班申请单");
                    if (!StringUtil.isEmpty(CAMApp.extWorkName))
                    {
                        title.setText(CAMApp.extWorkName+"申请单");
                    }
                }
            }
        });
        // New request: picker 3027 with the current and original participants, with ccs disabled.
        // Pending request seen by an auditor: picker 3027 without an old list, with all ccs
        // disabled. Every other viewer gets the read-only OverTimeStaffList.
        memberLay.setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(
                            View v)
                    {
                        Intent intent = new Intent();
                        if (isAdd)
                        {
                            intent.putExtra(
                                    "type", 0);
                            intent.putExtra(
                                    "hasSelf",
                                    true);
                            intent.putExtra(
                                    "newList",
                                    newStaffList);
                            intent.putExtra(
                                    "oldList",
                                    oldStaffList);
                            intent.putExtra(
                                    "disable_click_list",
                                    newCopytoList);
                            intent.putExtra(
                                    "message",
                                    MEMBER_MSG);
                            intent.setClass(
                                    OvertimeActivity.this,
                                    SelectStaffActivity.class);
                            startActivityForResult(
                                    intent,
                                    3027);
                        }
                        else
                        {
                            if (isAuditor
                                    && bean.getState() == 0)
                            {
                                intent.putExtra(
                                        "type", 0);
                                intent.putExtra(
                                        "hasSelf",
                                        true);
                                intent.putExtra(
                                        "newList",
                                        newStaffList);
                                intent.putExtra(
                                        "disable_click_list",
                                        temporaryCCList);
                                intent.putExtra(
                                        "message",
                                        MEMBER_MSG);
                                intent.setClass(
                                        OvertimeActivity.this,
                                        SelectStaffActivity.class);
                                startActivityForResult(
                                        intent,
                                        3027);
                            }
                            else
                            {
                                intent.putExtra(
                                        OBJECT,
                                        bean);
                                intent.setClass(
                                        OvertimeActivity.this,
                                        OverTimeStaffList.class);
                                startActivity(
                                        intent);
                            }
                        }
                        // The slide animation runs on every branch.
                        overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
        // Opens the date picker preset to the current start, formatted as date plus time, the same
        // joined form dateHandler parses back.
        startTimeLay.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String sDate = DateFormatUtil
                        .LEAVE_DATE_FORMATE
                        .format(startTime);
                String stime = DateFormatUtil
                        .LEAVE_TIME_FORMATE
                        .format(startTime);
                showSelectDateView(0,
                        sDate + stime);
            }
        });
        endTimeLay.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String eDate = DateFormatUtil
                        .LEAVE_DATE_FORMATE
                        .format(endTime);
                String eTime = DateFormatUtil
                        .LEAVE_TIME_FORMATE
                        .format(endTime);
                showSelectDateView(1,
                        eDate + eTime);
            }
        });
        // New requests and pending requests where the bean allows auditors to add ccs open picker
        // 3028 with participants disabled. Other auditors on a pending request see the read-only
        // list. Other viewers see it only when the bean has ccs.
        copytoLay.setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(
                            View v)
                    {
                        Intent intent = new Intent();
                        if (isAdd)
                        {
                            intent.putExtra(
                                    "type", 0);
                            intent.putExtra(
                                    "newList",
                                    newCopytoList);
                            intent.putExtra(
                                    "oldList",
                                    oldCopytoList);
                            intent.putExtra(
                                    "disable_click_list",
                                    newStaffList);
                            intent.putExtra(
                                    "message",
                                    COPYTO_MSG);
                            intent.setClass(
                                    OvertimeActivity.this,
                                    SelectStaffActivity.class);
                            startActivityForResult(
                                    intent,
                                    3028);
                        }
                        else
                        {
                            if (isAuditor
                                    && bean.getState() == 0)
                            {
                                // 允许审批人加抄送人
                                if (bean.isaddccs)
                                {
                                    intent.putExtra(
                                            "type",
                                            0);
                                    intent.putExtra(
                                            "newList",
                                            newCopytoList);
                                    intent.putExtra(
                                            "oldList",
                                            oldCopytoList);
                                    intent.putExtra(
                                            "disable_click_list",
                                            newStaffList);
                                    intent.putExtra(
                                            "message",
                                            COPYTO_MSG);
                                    intent.setClass(
                                            OvertimeActivity.this,
                                            SelectStaffActivity.class);
                                    startActivityForResult(
                                            intent,
                                            3028);
                                }
                                else
                                {
                                    intent.putExtra(
                                            OBJECT,
                                            bean);
                                    intent.setClass(
                                            OvertimeActivity.this,
                                            OverTimeStaffList.class);
                                    intent.putExtra(
                                            "ccs",
                                            true);
                                    startActivity(
                                            intent);
                                }
                            }
                            else if (bean
                                    .getCcs() != null
                                    && bean.getCcs()
                                    .size() > 0)
                            {
                                // 查看抄送人
                                intent.putExtra(
                                        OBJECT,
                                        bean);
                                intent.setClass(
                                        OvertimeActivity.this,
                                        OverTimeStaffList.class);
                                intent.putExtra(
                                        "ccs",
                                        true);
                                startActivity(
                                        intent);
                            }
                        }
                        overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
        // Submitting goes in two steps: check() validates locally, then QueryHour asks the caltime
        // endpoint for the hours. The actual add request is sent later, from the checkOvertime
        // dialog.
        submitBtn.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(
                            View v)
                    {
                        if (check())
                        {
                            return;
                        }
                        baffleLay.setVisibility(
                                View.VISIBLE);
                        QueryHour task = new QueryHour(
                                OvertimeActivity.this,
                                null, null);
                        JSONObject param = new JSONObject();
                        try
                        {
                            HttpPost post = new HttpPost(
                                    res.req(Path.caltime));
                            param.put("starttime",
                                    startTime);
                            param.put("finishtime",
                                    endTime);
                            // check() has just set total; 0 means the field was empty, so no hours
                            // are sent.
                            if (total != 0)
                            {
                                param.put("hours",
                                        total);
                            }
                            StringEntity entity = new StringEntity(
                                    param.toString(),
                                    "utf-8");
                            post.setEntity(entity);
                            task.execute(new HttpJson(
                                    post));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
        // Retract posts the request id to the cancel endpoint. isReapel makes Task's success
        // branch set a result, broadcast upload_state_filter with "subtract" and finish.
        repealBtn.setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(
                            View v)
                    {
                        baffleLay.setVisibility(
                                View.VISIBLE);
                        isReapel = true;
                        Task task = new Task(
                                OvertimeActivity.this,
                                null, null);
                        JSONObject param = new JSONObject();
                        try
                        {
                            HttpPost post = new HttpPost(
                                    res.req(Path.overTiemCancel));
                            param.put("id",
                                    bean.getId());
                            StringEntity entity = new StringEntity(
                                    param.toString(),
                                    "utf-8");
                            post.setEntity(entity);
                            task.execute(new HttpJson(
                                    post));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
        // With text already typed the field filters its own adapter. With an empty field it shows
        // the whole stored reason history under keys 1, 1, the same keys Task uses to save
        // reasons.
        reasonEdit.setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(
                            View v)
                    {
                        historyList = dbHelper
                                .getHistroryRecode(
                                        1, 1);
                        String reason = reasonEdit.getText()
                                .toString();
                        if (reason != null && !reason.equals(""))
                        {
                            reasonEdit.actionFilter();
                        }
                        else
                        {
                            reasonAdapter = new ArrayAdapter<String>(
                                    OvertimeActivity.this,
                                    R.layout.edit_history_item,
                                    historyList);
                            reasonEdit.setAdapter(
                                    reasonAdapter);
                            reasonAdapter
                                    .notifyDataSetChanged();
                            reasonEdit
                                    .showDropDown();
                        }

                    }
                });
        // checkLog becomes visible only in setValue, so bean is set here. The list or map screen
        // is chosen by app.getOvertimeListStyle(), and both get the span, the bean's check-in and
        // check-out times and its staff ids.
        checkLog.setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(
                            View v)
                    {
                        Intent intent = new Intent();
                        if (app.getOvertimeListStyle())
                        {
                            intent.setClass(
                                    OvertimeActivity.this,
                                    OvertimeCheckLogActivity.class);
                        }
                        else
                        {
                            intent.setClass(
                                    OvertimeActivity.this,
                                    OvertimeCheckMapActivity.class);
                        }

                        intent.putExtra(
                                "starttime",
                                startTime);
                        intent.putExtra(
                                "finishtime",
                                endTime);
                        intent.putExtra(
                                "checkintime",
                                bean.getCheckinTime());
                        intent.putExtra(
                                "checkouttime",
                                bean.getCheckoutTime());
                        intent.putExtra(
                                "staffs",
                                bean.getStaffs());
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
    }

    /**
     * Returns true when the form is invalid. Every check runs, so several toasts can appear at
     * once. As a side effect total holds the parsed hours, or 0 when the field is empty.
     */
    public boolean check()
    {
        boolean ret = false;
        String type = typeText.getText()
                .toString();
        String reason = reasonEdit.getText()
                .toString()
                .trim();
        String totalStr = (String) totalEdit
                .getText()
                .toString()
                .trim();
        if (!CAMApp.isOvertimeNonsupportChooseType)
        {
            if (type == null || type.equals(""))
            {
                T.showShort(this,
                        "请选择类型");
                ret = true;
            }
        }
        // With typed reasons switched off the picked reasonStr is checked; otherwise the trimmed
        // text field is.
        if (CAMApp.isOvertimeNonsupportWriteReason)
        {
            if (StringUtil.isEmpty(reasonStr))
            {
                T.showShort(this,
                        "请选择事由");
                ret = true;
            }
        }
        else
        {
            if (reason == null || reason.equals(""))
            {
                T.showShort(this,
                        "请填写事由");
                ret = true;
            }
        }
        // A non-empty hours field must not be 0; "0.0" fails too, since the parsed value is
        // compared.
        if (totalStr.length() > 0)
        {
            total = Double.parseDouble(totalStr);
            if (total == 0)
            {
                T.showShort(this,
                        "时长不能为0");
                ret = true;
            }
        }
        else
        {
            total = 0;
        }
        return ret;
    }

    /**
     * type 0 edits the start and 1 the end; dateHandler gets the same value back as msg.what. The
     * dialog sits at the bottom at full display width.
     */
    public void showSelectDateView(int type,
            Object date)
    {
        Dialog dialog = new DateSelect(this,
                R.style.Dialog, dateHandler,
                type);
        // Presets the picker with the joined date and time string from the time rows' click
        // handlers.
        if (date != null)
        {
            ((DateSelect) dialog).setLastSetDateTime(
                    (String) date);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(
                R.style.selectdatestyle);
        dialog.show();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog
                .getWindow()
                .getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        window.setAttributes(lp);
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {

            }
        }, 500);
    }

    /**
     * Posts the new request to the add endpoint through Task. isSubmit set first selects the
     * submit branch on success. Reached from checkOvertime's submit button, and again after a next
     * auditor is picked for retcode 368.
     */
    public void submitOvertime()
    {
        isSubmit = true;
        baffleLay.setVisibility(View.VISIBLE);
        Task task = new Task(this, null, null);
        JSONObject param = new JSONObject();
        try
        {
            HttpPost post = new HttpPost(
                    res.req(Path.overTimeAdd));
            // The type and reason keys follow the same CAMApp switches as check(), so the checked
            // values are the ones sent.
            if (!CAMApp.isOvertimeNonsupportChooseType)
            {
                param.put("type", type);
            }
            if (CAMApp.isOvertimeNonsupportWriteReason)
            {
                param.put("reason", reasonStr);
            }
            else
            {
                param.put("reason", reasonEdit
                        .getText().toString().trim());
            }

            param.put("starttime", startTime);
            param.put("finishtime", endTime);
            if (total != 0)
            {
                param.put("hours", total);
            }
            JSONArray staffs = new JSONArray();
            for (int i = 0; i < newStaffList
                    .size(); i++)
            {
                staffs.put(newStaffList.get(i)
                        .getId());
            }
            JSONArray NextauditorIds = new JSONArray();
            // nextauditors is sent only after a next-auditor pick; the first attempt goes without
            // it.
            if(subNextauditors != null && subNextauditors.size() > 0){
                for (int i = 0; i < subNextauditors
                        .size(); i++)
                {
                    NextauditorIds.put(subNextauditors.get(i)
                            .getId());
                }
                param.put("nextauditors", NextauditorIds);
            }
            param.put("staffs", staffs);
            JSONArray ccs = new JSONArray();
            for (int i = 0; i < newCopytoList
                    .size(); i++)
            {
                ccs.put(newCopytoList.get(i)
                        .getId());
            }
            param.put("ccs", ccs);
            StringEntity entity = new StringEntity(
                    param.toString(), "utf-8");
            post.setEntity(entity);
            task.execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the picked date into the start or end date label; dateHandler parses the label
     * afterwards.
     */
    public void updateDateDisplay(boolean isStart, StringBuilder builder)
    {
        TextView dateText;
        if (isStart)
        {
            dateText = startDateText;
        }
        else
        {
            dateText = endDateText;
        }
        dateText.setTextColor(-16777216);
        dateText.setText(builder);
    }

    /**
     * Clearing totalEdit on each time change makes check() set total to 0, so the next submit
     * leaves out the old hours.
     */
    public void updateTimeDisplay(boolean isStart, StringBuilder builder)
    {
        TextView timeText;
        if (isStart)
        {
            timeText = startTimeText;
        }
        else
        {
            timeText = endTimeText;
        }
        totalEdit.setText("");
        timeText.setTextColor(-16777216);
        timeText.setText(builder);
    }

    /**
     * Posts the current span to the calType endpoint behind the overlay; calHandler takes the
     * result and hides the overlay.
     */
    private void queryType()
    {
        baffleLay.setVisibility(View.VISIBLE);
        CalculateType typeTask = new CalculateType(this, calHandler, null);
        JSONObject param = new JSONObject();
        try
        {
            HttpPost post = new HttpPost(res.req(Path.calType));
            param.put("starttime", startTime);
            param.put("finishtime", endTime);
            StringEntity entity = new StringEntity(param.toString(), "utf-8");
            post.setEntity(entity);
            typeTask.execute(new HttpJson(post));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared result handler for add, retract and audit requests. Success finishes the screen with
     * a branch chosen by the flags; failure either starts next-auditor selection or shows the
     * server's text.
     */
    class Task extends BaseAsyncTask
    {
        /**
         * Set only for audit actions; gives the success toast its action name.
         */
        public ActionBean taskActionBean;

        public Task(Context context,
                Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
        {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(
                final JSONObject result)
        {
            super.onPostExecute(result);
            if (!isCancelled())
            {
                if (Helper.check(result))
                {
                    // Retract success sets the result with the id and tells listeners through
                    // upload_state_filter.
                    if (isReapel)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("id",
                                bean.getId());
                        setResult(RESULT_OK,
                                intent);
                        Toast.makeText(
                                OvertimeActivity.this,
                                "取回成功",
                                Toast.LENGTH_LONG)
                                .show();
                        Intent intent1 = new Intent(
                                "upload_state_filter");
                        intent1.putExtra("subtract",
                                true);
                        sendBroadcast(intent1);
                        baffleLay.setVisibility(
                                View.GONE);
                    }
                    else if (isAgree)
                    {
                        if (taskActionBean != null)
                        {
                            Toast.makeText(
                                    OvertimeActivity.this,
                                    taskActionBean.name + "成功",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        else
                        {
                            Toast.makeText(
                                    OvertimeActivity.this,
                                    "成功",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        Intent intent = new Intent();
                        // The to-do broadcast is sent only when the screen was opened with a
                        // "function" extra.
                        if (function != -1)
                        {
                            Intent intents = new Intent(
                                    "upload_todo_list_filter");
                            intents.putExtra(
                                    "id",
                                    bean.getId());
                            intents.putExtra(
                                    "function",
                                    function);
                            sendBroadcast(
                                    intents);
                        }
                        if (!isPush)
                        {
                            intent.putExtra("id",
                                    bean.getId());
                            setResult(RESULT_OK,
                                    intent);
                        }
                        baffleLay.setVisibility(
                                View.GONE);
                    }
                    else if (isSubmit)
                    {
                        Toast.makeText(
                                OvertimeActivity.this,
                                "提交成功",
                                Toast.LENGTH_LONG)
                                .show();
                        // A non-empty typed reason is saved to history; with typed reasons
                        // switched off the text field is hidden and its content is used here as it
                        // stands.
                        String reason = reasonEdit
                                .getText()
                                .toString()
                                .trim();
                        if (reason != null && !reason.equals(""))
                        {
                            dbHelper.replace(reason,
                                    1, 1);
                        }
                        setResult(RESULT_OK);
                    }
                    // Every success branch ends by closing the screen.
                    finish();
                    overridePendingTransition(
                            R.anim.push_right_in,
                            R.anim.push_right_out);
                }
                else
                {
                    // For retcode 368 the dialog opens a picker for request 368. An all-staff
                    // "stafftype" gets SelectStaffActivity, single or multi select by
                    // "issingleselect". Any other stafftype gets SelectAuditorActivity limited to
                    // the returned auditor ids.
                    if (result.optInt("retcode") == 368)
                    {
                        baffleLay.setVisibility(
                                View.GONE);
                        final CustomDialog mDialog = new CustomDialog(
                                OvertimeActivity.this);
                        mDialog.setCanceledOnTouchOutside(
                                true);
                        mDialog.setTitle("提示");
                        mDialog.setMessage("\n去选择下一审批人员\n");
                        mDialog.setCancelable(
                                false);
                        mDialog.setPositiveButton(
                                R.string.dialog_ok,
                                new OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            View v)
                                    {
                                        int stafftype = result.optInt("stafftype");
                                        boolean issingleselect = result.optBoolean("issingleselect");
                                        Intent intent = new Intent();
                                        if(stafftype == NodeBean.TYPE_ALL){
                                            intent.setClass(OvertimeActivity.this, SelectStaffActivity.class);
                                            if (issingleselect)
                                            {
                                                intent.putExtra("type", 1);
                                            }
                                            else
                                            {
                                                intent.putExtra("type", 0);
                                            }
                                        }else{
                                            ArrayList<String> auditors = GetAttdsCCsUtil.getCCList(result.optJSONArray("auditors"));
                                            intent.setClass(OvertimeActivity.this, SelectAuditorActivity.class);
                                            intent.putExtra("extra_ids", auditors);
                                            intent.putExtra("extra_isradio", issingleselect);
                                        }
                                        startActivityForResult(
                                                intent,
                                                368);
                                        overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                                        mDialog.dismiss();
                                    }
                                });

                        mDialog.setNegativeButton(
                                R.string.dialog_negative,
                                new OnClickListener()
                                {

                                    @Override
                                    public void onClick(
                                            View v)
                                    {
                                        mDialog.dismiss();
                                    }
                                });
                        mDialog.showDialog();
                        baffleLay.setVisibility(
                                View.GONE);
                    }
                    else
                    {
                        // Other failures drop any picked next auditors so the next submit starts
                        // without them, and show "explanation", falling back to "message".
                        if (subNextauditors != null)
                        {
                            subNextauditors.clear();
                        }
                        String mess = result
                                .optString("explanation", "");
                        if (mess.equals(""))
                        {
                            mess = result
                                    .optString(
                                            "message",
                                            "");
                        }
                        Toast.makeText(
                                OvertimeActivity.this,
                                mess,
                                Toast.LENGTH_LONG)
                                .show();
                        baffleLay.setVisibility(
                                View.GONE);
                    }
                }
                // Resetting after every finished request lets the next Task pick its branch
                // cleanly.
                isReapel = false;
                isAgree = false;
                isSubmit = false;
            }
            else
            {
                isReapel = false;
                isAgree = false;
                isSubmit = false;
                baffleLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches picker results by request code; a result code other than RESULT_OK returns before
     * the super call.
     */
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case SELECT_REASON:
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                // Stores the picked reason for check() and submitOvertime and shows it in the
                // reason-picker row.
                reasonStr = data.getStringExtra("extra_reason");
                reasonTv.setText(reasonStr);
                break;
            // AuditActionActivity finished the action: notify the to-do list when opened with a
            // function, return the id and close, as a direct audit success does.
            case 9700:
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                Intent intent = new Intent();
                if (function != -1)
                {
                    Intent intents = new Intent(
                            "upload_todo_list_filter");
                    intents.putExtra("id",
                            bean.getId());
                    intents.putExtra("function",
                            function);
                    sendBroadcast(intents);
                }
                intent.putExtra("id", bean.getId());
                setResult(RESULT_OK, intent);
                finish();

                overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case 368:
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                // Multi-select pickers return "newList"; single-select ones return one "staff",
                // which is wrapped into a one-item list before resubmitting.
                subNextauditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (subNextauditors == null || subNextauditors.size() == 0)
                {
                    subNextauditors = new ArrayList<Staff>();
                    Staff nextAuditor = (Staff) data.getSerializableExtra("staff");
                    subNextauditors.add(nextAuditor);
                }
                submitOvertime();
                break;
            // Replaces the participants with the picked list and rebuilds the summary inline. A
            // null or empty result leaves the list empty and the text blank.
            case 3027:
            {
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                ArrayList<Staff> list = new ArrayList<Staff>();
                String member = "";
                list = (ArrayList<Staff>) data.getSerializableExtra("newList");
                newStaffList.clear();
                if (list != null && list.size() > 0)
                {
                    int size = list.size();
                    for (int i = 0; i < list.size(); i++)
                    {
                        Staff staff = (Staff) list.get(i);
                        newStaffList.add(staff);
                        // The first name gets "、" only when more names follow: [A] gives "A", and
                        // [A,B,C] gives "A、B等3人".
                        if (i == 0)
                        {
                            if (size > 1)
                            {
                                member += staff.getName() +
                                        "、";
                            }
                            else
                            {
                                member += staff.getName();
                            }

                        }
                        else if (i == 1)
                        {
                            member += staff.getName();
                        }
                    }
                    if (list.size() > 2)
                    {
                        member += "等" + list.size()
                                + "人";
                    }
                }
                memberText.setText(member);
                // Both branches hand the picked list and newCopytoList to ApplyUtil.removerStaff.
                // Auditors also rebuild temporaryCCList before setCCText reads it.
                if (isAuditor)
                {
                    ApplyUtil.removerStaff(list,
                            newCopytoList);
                    setTemporaryCCList(true);
                }
                else
                {
                    ApplyUtil.removerStaff(list,
                            newCopytoList);
                }
                setCCText();
                break;
            }
            // Replaces the added ccs with the picked list, rebuilds temporaryCCList and the cc
            // text, then hands the list and newStaffList to ApplyUtil.removerStaff and refreshes
            // the participant text.
            case 3028:
            {
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                ArrayList<Staff> list = new ArrayList<Staff>();
                list = (ArrayList<Staff>) data.getSerializableExtra("newList");
                newCopytoList.clear();
                if (list != null && list.size() > 0)
                {
                    int size = list.size();
                    for (int i = 0; i < list.size(); i++)
                    {
                        Staff staff = (Staff) list.get(i);
                        newCopytoList.add(staff);
                    }
                }
                setTemporaryCCList(true);
                setCCText();
                ApplyUtil.removerStaff(list,
                        newStaffList);
                setMemberText();
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode,
                resultCode, data);
    }

    /**
     * flag true puts the original ccs first and the added ones after; false keeps only the added
     * ones.
     */
    public void setTemporaryCCList(
            boolean flag)
    {
        temporaryCCList.clear();
        if (flag)
        {
            for (int i = 0; i < oldCopytoList
                    .size(); i++)
            {
                temporaryCCList
                        .add(oldCopytoList
                                .get(i));
            }
        }
        for (int i = 0; i < newCopytoList
                .size(); i++)
        {
            temporaryCCList
                    .add(newCopytoList.get(i));
        }

    }
    /**
     * Same summary rule as setValue: two names plus "等N人" beyond two, e.g. four people give
     * "A、B等4人".
     */
    public void setMemberText(){
        int size = newStaffList.size();
        if(size == 0){
            memberText.setText("");
        }else if(size == 1){
            memberText.setText(newStaffList.get(0).getName());
        }else if(size == 2){
            String content = newStaffList.get(0).getName() + "、";
            content += newStaffList.get(1).getName();
            memberText.setText(content);
        }else{
            String content = newStaffList.get(0).getName() + "、";
            content += newStaffList.get(1).getName();
            content += "等" + size + "人";
            memberText.setText(content);
        }
    }

    /**
     * Auditors see the original plus added ccs from temporaryCCList, and everyone else sees
     * newCopytoList. Both use the two-names-then-count summary.
     */
    public void setCCText()
    {
        if (isAuditor)
        {
            int size = temporaryCCList.size();
            if (size == 0)
            {
                copytoText.setText("");
            }
            if (size == 1)
            {
                copytoText
                        .setText(temporaryCCList
                                .get(0).getName());
            }
            if (size == 2)
            {
                String content = temporaryCCList
                        .get(0).getName() +
                        "、";
                content += temporaryCCList.get(1)
                        .getName();
                copytoText.setText(content);
            }
            if (size > 2)
            {
                String content = temporaryCCList
                        .get(0).getName() +
                        "、";
                content += temporaryCCList.get(1)
                        .getName();
                content += "等" + size + "人";
                copytoText.setText(content);
            }
        }
        else
        {
            int size = newCopytoList.size();
            if (size == 0)
            {
                copytoText.setText("");
            }
            else if (size == 1)
            {
                copytoText.setText(newCopytoList
                        .get(0).getName());
            }
            else if (size == 2)
            {
                String content = newCopytoList
                        .get(0).getName() + "、";
                content += newCopytoList.get(1)
                        .getName();
                copytoText.setText(content);
            }
            else
            {
                String content = newCopytoList
                        .get(0).getName() + "、";
                content += newCopytoList.get(1)
                        .getName();
                content += "等" + size + "人";
                copytoText.setText(content);
            }
        }
    }

    /**
     * Shows the server-computed hours for confirmation before anything is saved; only its submit
     * button calls submitOvertime.
     */
    private void checkOvertime(double time,
            String reminder)
    {
        final CustomDialog mDialog = new CustomDialog(
                OvertimeActivity.this);
        mDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater
                .from(OvertimeActivity.this);
        dialogLayout = (RelativeLayout) inflater
                .inflate(R.layout.dialog_message,
                        null);
        TextView message = (TextView) dialogLayout
                .findViewById(R.id.dialog_message);
        message.setTextColor(getResources()
                .getColor(
                        R.color.dialog_text_color));
        TextView prompt = (TextView) dialogLayout
                .findViewById(R.id.dialog_prompt);
        StringBuffer strBuffer = new StringBuffer();
        // The type line appears only when type choice is enabled; a type still at -1 falls to
        // default and adds nothing.
        if(!CAMApp.isOvertimeNonsupportChooseType)
        {
            switch (type)
            {
                case 0:
                    strBuffer.append("其他加班");
                    break;
                case 1:
                    strBuffer.append("工作日加班");
                    break;
                case 2:
                    strBuffer.append("双休日加班");
                    break;
                case 3:
                    strBuffer.append("法定节假日加班");
                    break;
                case 4:
                    strBuffer.append("值班");
                    break;
                default:
                    break;
            }
        }
        // Builds type, then "从" start, "至" end and "共" hours "小时", each on its own line; time is
        // the caltime reply's "hours".
        strBuffer.append("\n").append("从").append(
                DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                        .format(startTime))
                .append("\n至")
                .append(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                        .format(endTime))
                .append("\n共").append(time)
                .append("小时");
        message.setText(strBuffer);
        StringBuffer reminderStrBuffer = new StringBuffer();
        // The reply's "timeexception" text, when non-empty, is shown under a "提醒" heading.
        if (reminder != null && !reminder.equals(""))
        {
            reminderStrBuffer
                    .append("提醒：\n" + reminder);
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(reminderStrBuffer
                    .toString());
        }
        else
        {
            prompt.setText("");
        }
        String title = "";
        if (StringUtil.isEmpty(CAMApp.extWorkName))
        {
            title = "请核对加班申请单";
        }
        else
        {
            title = "请核对" + CAMApp.extWorkName + "申请单";
        }

        mDialog.setTitle(title)
                .setView(dialogLayout)
                .setNegativeButton(
                        R.string.check_leave_cancel,
                        new OnClickListener()
                        {

                            @Override
                            public void onClick(
                                    View v)
                            {
                                mDialog.dismiss();
                            }
                        });
        mDialog.setPositiveButton(R.string.submit,
                new OnClickListener()
                {
                    @Override
                    public void onClick(
                            View v)
                    {
                        submitOvertime();
                        mDialog.dismiss();
                    }
                });
        mDialog.showDialog();

    }

    /**
     * Mirrors the back button: it leaves the screen from the form and returns to the form from the
     * type list.
     */
    public boolean onKeyDown(int keyCode,
            KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (current == 0)
            {
                finish();
                overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else
            {
                scrollView.setVisibility(
                        View.VISIBLE);
                listView.setVisibility(View.GONE);
                current = 0;
                title.setText("加班申请单");
                if (!StringUtil.isEmpty(CAMApp.extWorkName))
                {
                    title.setText(CAMApp.extWorkName+"申请单");
                }
            }
        }
        return false;
    }

    /**
     * Handles the caltime reply. Success passes "hours" and "timeexception" to checkOvertime;
     * failure toasts "explanation" or "message". The overlay is hidden in every case.
     */
    class QueryHour extends BaseAsyncTask
    {
        public QueryHour(Context context,
                Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
        {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(
                final JSONObject result)
        {
            super.onPostExecute(result);
            if (!isCancelled())
            {
                if (Helper.check(result))
                {
                    double time = result
                            .optDouble("hours");
                    String msg = result
                            .optString(
                                    "timeexception");
                    checkOvertime(time, msg);
                }
                else
                {
                    String str = result
                            .optString(
                                    "explanation",
                                    "");
                    if (str.equals(""))
                    {
                        str = result.optString(
                                "message", "");
                    }
                    Toast.makeText(
                            OvertimeActivity.this,
                            str, Toast.LENGTH_LONG)
                            .show();
                }
                baffleLay.setVisibility(
                        View.GONE);
            }
            else
            {
                baffleLay.setVisibility(
                        View.GONE);
            }
        }
    }
}
