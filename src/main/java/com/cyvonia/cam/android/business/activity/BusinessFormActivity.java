/*
 * Shows a business-trip application form that is either filled in as a new application (from == 4)
 * or shown read-only for review, approval, copy and linking, depending on the intent's "from",
 * "filter", "role" and "connect" extras. The form's data lives in the shared business field, which
 * is filled from the intent, from a by-id query answered on mHandler, or from a push fetch
 * answered by applyPushHandler. Each reload repeats the same cycle: initBody inflates fresh views,
 * formSwich sets the display flags and calls setView to fill them, and listener wires the clicks.
 * Submitting goes through a day-count check (CheckDaysHandler), a confirmation dialog
 * (showDialog), and the submit call (submitHandler). That last step may ask for a next auditor,
 * and the form is then sent again from onActivityResult with request code 368.
 */
package com.cyvonia.cam.android.business.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.cyvonia.cam.android.application.activity.OvertimeCheckLogActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckMapActivity;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.task.GetBusinessListTask;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.business.view.AddPlaceTimeView;
import com.cyvonia.cam.android.business.view.PlaceTimeView;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差申请单页
 */
public class BusinessFormActivity extends BaseWatcherActivity {
    /**
     * Result code of the disagree flow; onActivityResult answers it by returning the form id with
     * state 2 and the "option" extra to the caller.
     */
    public static final int REQUEST_CODE_DISAGREE = 43;
    public static final int SHOW_ENDDATEPICK = 1;
    public static final int SHOW_STARTDATEPICK = 0;

    /**
     * Root of navigation_bar; initNavigationBar adds the progress overlay to it so the overlay
     * sits over the body.
     */
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    /**
     * Container that holds the inflated form; reloads remove the old bodyView from it before
     * initBody adds a new one.
     */
    private RelativeLayout body = null;
    // 标题栏 公有
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    /**
     * Right-hand title action that opens the check-in log (CheckLogListener); it is hidden for
     * linking (isConnect) and for resume-work forms.
     */
    private RelativeLayout rightLayout = null;

    // progressbar
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    /**
     * Back-label default; onCreate overwrites it with the "back" extra, and a null or empty value
     * makes initNavigationBar show "返回" instead.
     */
    private String backStr = "出差";
    private String titleStr = "出差申请单";

    private CAMApp app;
    /**
     * Edit-history store for the place and reason auto-complete lists; submitHandler writes to it
     * and the two history touch listeners read from it, with keys (12, 7) for places and (12, 1)
     * for reasons.
     */
    private EditHistoryDB dbHelper;

    /**
     * Labels for the main button: CANCEL (retrieve) replaces SUBMIT when the form reports
     * iscanback.
     */
    private final String CANCEL = "取回";
    private final String SUBMIT = "提交";
    /* 页面参数 */
    private LayoutProportion lp = null;

    /**
     * Form rows; initBody re-assigns all of them on every reload, so any reference kept across a
     * reload points at detached views.
     */
    private RelativeLayout stateLayout = null;
    private RelativeLayout startLayout = null;
    private RelativeLayout endLayout = null;
    private RelativeLayout addPlaceTimeLayout = null;
    private LinearLayout addPlaceTimeContainer = null;
    private RelativeLayout countLayout = null;
    private RelativeLayout placeLayout = null;
    private RelativeLayout reasonLayout = null;
    private RelativeLayout matesLayout = null;
    private RelativeLayout ccLayout = null;
    private RelativeLayout cancelLayout = null;
    private RelativeLayout applLayout = null;

    private TextView stateText = null;
    private TextView startText = null;
    private TextView endText = null;
    /**
     * Day and hour inputs; the submit click parses them, with empty text counted as 0, and setView
     * fills them for existing forms.
     */
    private EditText countText = null;
    private TextView countText1 = null;
    private EditText countHourText = null;
    private TextView countHourText1 = null;
    /**
     * Auto-complete inputs whose drop-downs are fed from dbHelper history once setHistoryListeners
     * has run (new forms only).
     */
    private InstantAutoComplete placeText = null;
    private InstantAutoComplete reasonText = null;
    private TextView matesText = null;
    private TextView ccText = null;
    private TextView tv_checklog = null;
    private TextView approText = null;
    private TextView disaText = null;
    private TextView applText = null;

    private ImageView startEnter = null;
    private ImageView endEnter = null;
    private ImageView matesEnter = null;
    private ImageView ccEnter = null;
    private ImageView cancelEnter = null;

    private Button button = null, cancelBtn;
    private Button connect;
    private View bodyView = null;
    /**
     * Toast texts for the submit checks; CONFIRM_ABOVE_NOEMPTY is also shown when a new place row
     * is refused because an earlier row is incomplete.
     */
    private final String PLACE_EMPTY = "请填写地点", REASON_EMPTY = "请填写事由";
    private final String SUBMIT_SUCCESS = "提交成功";
    private final String CONFIRM_ABOVE_NOEMPTY = "请填写上述出差地";
    private final String REQUEST_PUSH_FORM_ERROR = "获取申请单失败";

    private final long threeDayMillSec = 259200000L;// 3天 3*1000*60*60*24
    private final long oneDayMillSec = 86400000L;// 一天 1*1000*60*60*24

    /**
     * Request codes for startActivityForResult; onActivityResult matches the mates code as the
     * literal 40 and also handles the literal codes 10, 368 and 9700.
     */
    private final int REQUEST_CODE_MATES = 40;
    private final int REQUEST_CODE_CC = 41;
    private final int REQUEST_CODE_AGREE = 42;
    private final int REQUEST_CODE_CC_AUDIT = 44;
    /**
     * The form being shown or edited; it stays null until initValue or a response handler sets it,
     * and most click handlers return early while it is null.
     */
    private Business business = null;
    private DatePickerDialog dateDialog = null;
    /**
     * isConnect comes from the "connect" extra: the form is opened so the caller can link to it,
     * the add-place row is hidden, and the connect button returns business as the result.
     */
    private boolean cancel = false, isConnect;

    private TextView cancelTv;

    private LinearLayout btnLayout;

    /**
     * Id from the "businessId" extra; when non-empty, onCreate queries the form and setView locks
     * days, hours and reason and shows the applicant.
     */
    private String businessId;
    // 点击日期控件id
    private final int START = 10;
    private final int END = 11;
    /**
     * Full-width space used as the gap between the month-day and time parts of date strings built
     * in dateHandler, and appended to labels by adjustSpace.
     */
    private final String PLACEHOLDER = "　";// 全角空格
    /**
     * Display flags that the formSwich helpers set to true and setView reads; nothing in this
     * class sets them back to false.
     */
    private boolean isStateLayoutGone = false, isApplLayoutVisible = false;
    private boolean isRejeLayoutVisible = false, isAuditorLayoutVisible = false;
    private boolean isButtonGone = false;
    private boolean isAuditLayoutVisible = false;
    /**
     * Set to true at declaration and never reassigned here, so submission and setView take the
     * multi-place (PlaceTimeBean list) branches rather than the single start/end/city ones.
     */
    private boolean isTest = true;
    /**
     * addPlaceTimeViews holds the editable extra place/time rows of a new form, and placeTimeViews
     * holds the read-only rows built by setView; both belong to the current bodyView.
     */
    private ArrayList<AddPlaceTimeView> addPlaceTimeViews = new ArrayList<AddPlaceTimeView>();
    private ArrayList<PlaceTimeView> placeTimeViews = new ArrayList<PlaceTimeView>();
    /**
     * List filter from the intent (only read when from < 8); fromAudit uses it to choose the view,
     * and setView uses it to choose between blank and "无" for empty mates or cc.
     */
    private int filter;
    // 天数和小时
    private int subDays;
    private double subHours;
    /**
     * Role from the intent for pushed forms; with from == 9 it chooses the own-application view
     * (1) or the travelling-mate view (2).
     */
    private int role;
    private boolean showCancelBtn;
    private RelativeLayout trackLayout;
    /**
     * Entry mode: 4 creates a new form, 3 and 10 show a copied form, 5 the user's own application,
     * 6 a form where the user is a mate, 7 the audit list, 8 a push, and 9 a push viewed by role.
     */
    private int from;
    /**
     * Optional to-do function id; when set, successful actions broadcast "upload_todo_list_filter"
     * with it so a to-do list can drop the entry.
     */
    private int function;
    /**
     * Extra cc ids picked during audit (REQUEST_CODE_CC_AUDIT); ActionClickListener merges them
     * into business's cc right before posting an action.
     */
    private ArrayList<String> auditCc = new ArrayList<String>();

    /**
     * Debounce for the start/end pickers: TimeChooseListener clears it, and showSelectDateView
     * sets it again 500 ms after opening the picker.
     */
    private boolean click_able = true;
    private boolean isFromNeedDealt = false;

    /**
     * Receives GetBusinessListTask results for queryBusiness: what 0 carries a list of forms to
     * display and what 2 carries a message string.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<Business> list = (ArrayList<Business>) msg.obj;
                    business = list.get(0);
                    if (business != null) {
                        // Reload order matters: the old body and its row lists are dropped first,
                        // initBody creates the new views, formSwich fills them, and listener
                        // attaches handlers to the new buttons using the now-loaded business.
                        body.removeView(bodyView);
                        placeTimeViews.clear();
                        addPlaceTimeViews.clear();
                        initBody();
                        formSwich();
                        listener();
                        // Place and reason history pop-ups are only wired for new forms, and they
                        // have to be attached again to the newly inflated inputs.
                        if (from == 4) {
                            setHistoryListeners();
                        }
                        if (isConnect) {
                            addPlaceTimeLayout.setVisibility(View.GONE);
                        }
                        // A form loaded by id is never offered for linking, so the connect button
                        // stays hidden.
                        connect.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        T.showShort(app, (String) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle bundle) {
        // System-bar setup runs before super.onCreate and before the content view is set.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(bundle);
        setContentView(R.layout.navigation_bar);
        app = (CAMApp) getApplication();
        lp = CAMApp.getInstance().getProportion();
        dbHelper = CAMApp.getInstance().getHistoryDbHelper(CAMApp.getInstance().getTenant());
        Intent intent = getIntent();
        // All mode extras are read before any view setup, because formSwich, listener and
        // initValue branch on from, function and showCancelBtn.
        from = intent.getIntExtra("from", -1);
        function = intent.getIntExtra("function", -1);
        isFromNeedDealt = intent.getBooleanExtra("is_from_needdealt", false);
        showCancelBtn = intent.getBooleanExtra("showcancelbtn", false);

        backStr = intent.getStringExtra("back");
        isConnect = intent.getBooleanExtra("connect", false);
        businessId = intent.getStringExtra("businessId");
        // initNavigationBar must run first because it finds body and creates progressbar, which
        // initBody and initValue use; initParams then sizes the views initBody made, and listener
        // runs while business is still null, so its retrieve-button branch only takes effect on
        // later reloads.
        initNavigationBar();
        initBody();
        initParams();
        listener();
        initValue(intent);

        // A non-empty businessId triggers a server fetch whose result reloads the form in
        // mHandler; until then the intent-based view stays on screen.
        if (businessId != null && !businessId.equals("")) {
            queryBusiness(businessId);
            connect.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses where the form data comes from: a blank new form (from 4), the serialized "object"
     * extra (from below 8, including the -1 default), or a push fetch (from 8 to 10).
     */
    private void initValue(Intent intent) {
        if (from == 4) {// 新建时
            // New forms start empty; formSwich then fills default times and mates through
            // offDefault.
            business = new Business();
            formSwich();
            setHistoryListeners();
        }
        else if (from < 8) {
            // A missing "object" extra falls back to an empty Business, so the later code can
            // assume business is non-null.
            filter = intent.getIntExtra("filter", -1);
            business = (Business) intent.getSerializableExtra("object");
            if (business == null) {
                business = new Business();
            }
            formSwich();

            if (isConnect) {
                rightLayout.setVisibility(View.GONE);
            }
            else {
                // Resume-work forms hide the check-log action even when not linking.
                if (business.isResumework) { // 销差单 隐藏检查记录
                    rightLayout.setVisibility(View.GONE);
                }
                else {
                    rightLayout.setVisibility(View.VISIBLE);
                }
            }

        }
        else {
            if (isConnect) {
                rightLayout.setVisibility(View.GONE);
            }
            else {
                rightLayout.setVisibility(View.VISIBLE);
            }
        }
        if (from >= 8 && from <= 10) {
            // Pushed forms arrive only as an id; applyPushHandler loads and displays them, and an
            // empty id leaves the form as it is.
            String data = intent.getStringExtra("busitravelid");
            role = intent.getIntExtra("role", -1);
            if (!StringUtil.isEmpty(data)) {
                BusinessHttp.post_push(this, new applyPushHandler(data), data);
                progressbar.setVisibility(View.VISIBLE);
            }
        }
        // 关联时隐藏添加地点并显示关联按钮
        if (isConnect) {
            addPlaceTimeLayout.setVisibility(View.GONE);
            connect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置页面参数
     */
    private void initParams() {
        // navigation bar
        titleLayout.getLayoutParams().height = lp.titleH;
        // navigation back icon
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        stateLayout.getLayoutParams().height = lp.tableRowH;
        applLayout.getLayoutParams().height = lp.tableRowH;
        startLayout.getLayoutParams().height = lp.tableRowH;
        endLayout.getLayoutParams().height = lp.tableRowH;
        cancelLayout.getLayoutParams().height = lp.tableRowH;
        addPlaceTimeLayout.getLayoutParams().height = lp.tableRowH;
        countLayout.getLayoutParams().height = lp.tableRowH;
        // Top padding that vertically centres the place label: 1.4166 times the text size is
        // subtracted from the row height and the rest is halved, e.g. a 120 px row with 40 px text
        // gives (120 - 56.66) / 2, truncated to 31 px.
        int tmp = (int) ((lp.tableRowH - (placeTipTv.getTextSize() * 1.4166f)) / 2);
        placeTipTv.setPadding(0, tmp, 0, 0);
        placeText.setPadding(0, tmp, 0, tmp);
        placeLayout.setMinimumHeight(lp.tableRowH);
        reasonLayout.setMinimumHeight(lp.tableRowH_Reason);
        matesLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        // Submit and cancel buttons take 88% of the item height and of the layout width, as the
        // connect button does in initBody.
        button.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        button.getLayoutParams().width = (int) (lp.layoutW * 0.88);
        cancelBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        cancelBtn.getLayoutParams().width = (int) (lp.layoutW * 0.88);

        // enter
        startEnter.getLayoutParams().height = lp.item_enter;
        endEnter.getLayoutParams().height = lp.item_enter;
        matesEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().height = lp.item_enter;
        startEnter.getLayoutParams().width = lp.item_enter;
        endEnter.getLayoutParams().width = lp.item_enter;
        matesEnter.getLayoutParams().width = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        cancelEnter.getLayoutParams().height = lp.item_enter;
        cancelEnter.getLayoutParams().width = lp.item_enter;
    }

    /**
     * 查看详情
     */
    private void queryBusiness(String businessId) {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.BusinessList));
        JSONObject json = new JSONObject();
        try {
            json.put("limit", 20);
            json.put("offset", 0);
            json.put("filter", 1);
            json.put("id", businessId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // If the UTF-8 entity cannot be built, s stays null and the request is sent without a
            // body.
            s = new StringEntity(json.toString(), "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(s);
        GetBusinessListTask task = new GetBusinessListTask(this, mHandler, null);
        task.execute(new HttpJson(httpPost));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (business == null) {
            return;
        }
        switch (requestCode) {
            // Mates picker result (REQUEST_CODE_MATES): the chosen staff become the mates id list
            // shown in matesText.
            case 40:
                ArrayList<Staff> staffs = null;
                staffs = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (staffs != null) {
                    ArrayList<String> mates = BusinessUtil.toIdList(staffs);
                    matesText.setText(BusinessUtil.to2MateString(mates));
                    business.setMates(mates);
                    // More than two names are shortened in the middle, two or fewer at the end.
                    if (staffs.size() > 2) {
                        matesText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    }
                    else {
                        matesText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    // refreshMate recomputes the cc list against the new mates; a non-null result
                    // replaces both the shown and stored cc.
                    ArrayList<String> copy = BusinessUtil.refreshMate(mates, business.getCc());
                    if (copy != null) {
                        ccText.setText(BusinessUtil.to2MateString(copy));
                        business.setCc(copy);
                        if (copy.size() > 2) {
                            matesText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        }
                        else {
                            matesText.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                }
                break;
            // Cc picker result: the new cc list replaces the old, and refreshMate recomputes the
            // mates against it the same way.
            case REQUEST_CODE_CC:
                staffs = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (staffs != null) {
                    ArrayList<String> cc = BusinessUtil.toIdList(staffs);
                    ccText.setText(BusinessUtil.to2MateString(cc));
                    business.setCc(cc);
                    ArrayList<String> copy = BusinessUtil.refreshMate(cc, business.getMates());
                    if (copy != null) {
                        matesText.setText(BusinessUtil.to2MateString(copy));
                        business.setMates(copy);
                    }
                }
                break;
            case REQUEST_CODE_AGREE:
                finish();
                break;
            // Disagree result: the caller gets the form id, state 2 and the option text, and then
            // this screen closes.
            case REQUEST_CODE_DISAGREE:
                Intent outIntent = new Intent();
                outIntent.putExtra("id", business.getId());
                outIntent.putExtra("state", 2);
                outIntent.putExtra("option", data.getStringExtra("option"));
                setResult(Activity.RESULT_OK, outIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Return from BusinessCancelActivity (started with request 10 by cancelBtn); success
            // closes this form with RESULT_OK.
            case 10:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // Return from AuditActionActivity (request 9700): the to-do broadcast is sent only
            // when function was given and the form has an id, and the caller gets that id back.
            case 9700:
                if (function != -1 && business != null && !TextUtils.isEmpty(business.getId())) {
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("id", business.getId());
                    intent.putExtra("function", function);
                    sendBroadcast(intent);
                }
                Intent resultIntent = new Intent();
                if (business != null && !TextUtils.isEmpty(business.getId())) {
                    resultIntent.putExtra("id", business.getId());
                }
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Audit cc result: auditCc is replaced by the picked ids, and the display shows them
            // together with the form's existing cc, but business's cc is not changed until an
            // action is posted.
            case REQUEST_CODE_CC_AUDIT:
                ArrayList<Staff> auditCcs = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (auditCcs != null) {
                    ArrayList<String> cc = BusinessUtil.toIdList(auditCcs);
                    auditCc.clear();
                    for (int i = 0; i < cc.size(); i++) {
                        auditCc.add(cc.get(i));
                    }

                    cc.addAll(business.getCc());
                    ccText.setText(BusinessUtil.to2MateString(cc));
                    ArrayList<String> copy = BusinessUtil.refreshMate(cc, business.getMates());
                    if (copy != null) {
                        matesText.setText(BusinessUtil.to2MateString(copy));
                        business.setMates(copy);
                    }
                }
                break;
            // Next-auditor result after the server asked for one: a multi-select screen returns
            // "newList", and otherwise the single "staff" extra is wrapped in a list.
            case 368:
                ArrayList<Staff> auditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (auditors == null || auditors.size() == 0) {
                    auditors = new ArrayList<Staff>();
                    auditors.add((Staff) data.getSerializableExtra("staff"));
                }
                progressbar.setVisibility(View.VISIBLE);
                // Submits again with the days and hours stored by showDialog, now adding the
                // chosen auditors.
                if (isTest) {
                    BusinessHttp.post(this, new submitHandler(),
                            buildPlaceTimeBeans(true, true, null), subDays, subHours,
                            business.getReason(), BusinessUtil.toJSONArray(business.getMates()),
                            BusinessUtil.toJSONArray(business.getCc()), auditors);

                }
                else {
                    BusinessHttp.post(this, new submitHandler(), business.getStart(),
                            business.getEnd(), subDays, subHours, business.getCity(),
                            business.getReason(), BusinessUtil.toJSONArray(business.getMates()),
                            BusinessUtil.toJSONArray(business.getCc()), auditors);
                }
                break;
        }
    }

    /**
     * Wires every click handler on the current views; reloads call it again, so it has to run
     * after initBody.
     */
    private void listener() {
        // Limits the hours field to values below 24 (BusinessUtil.setHourBelow24).
        BusinessUtil.setHourBelow24(BusinessFormActivity.this, countHourText);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BusinessFormActivity.this.finish();
                BusinessFormActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        // Only new forms get the add-place row and the start/end pickers.
        if (from == 4) {
            addPlaceTimeLayout.setOnClickListener(new AddPlaceTimeListener());
            startLayout.setOnClickListener(new TimeChooseListener(true));
            endLayout.setOnClickListener(new TimeChooseListener(false));
            ApplyUtil.setListener(countHourText, 1);
        }
        // Linking hands the whole form back to the caller as the "business" extra and closes.
        connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("business", business);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The resume-work row opens the mate list read-only (BusinessMemActivity with from 6).
        cancelLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (business == null || business.getMates() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("peoplelist", business.getMates());
                intent.putExtra("from", 6);
                intent.setClass(BusinessFormActivity.this, BusinessMemActivity.class);
                startActivity(intent);
                BusinessFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Mates row: new forms and mode 7 or 8 forms whose applystate is 1 open the editable
        // picker, and every other mode opens a read-only list.
        matesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (business == null) {
                    return;
                }
                Intent intent = new Intent();
                // The picker may include the user ("hasSelf"), and current cc members are passed
                // as disabled entries with a prompt to move them out of cc.
                if (from == 4) {
                    intent.putExtra("hasSelf", true);
                    ArrayList<String> mateIds = business.getMates();
                    // A null or empty mates list is replaced by an empty one before it is
                    // converted to staff.
                    if (mateIds == null || mateIds.size() == 0) {
                        mateIds = new ArrayList<String>();
                    }
                    ArrayList<Staff> mateStaffs = BusinessUtil.toStaffList(mateIds);
                    intent.putExtra("newList", mateStaffs);
                    ArrayList<Staff> disableClickList = BusinessUtil.toStaffList(business.getCc());
                    intent.putExtra("disable_click_list", disableClickList);
                    intent.putExtra("message", "已选为抄送人员，是否移出？");
                    intent.setClass(BusinessFormActivity.this, SelectStaffActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MATES);
                }
                else if (((from == 7) && (business.applystate == 1))
                        || ((from == 8)
                        && (business.applystate == 1))) {
                    intent.putExtra("hasSelf", true);
                    ArrayList<Staff> mateStaffs = BusinessUtil.toStaffList(business.getMates());
                    intent.putExtra("newList", mateStaffs);
                    ArrayList<Staff> disableClickList = BusinessUtil.toStaffList(business.getCc());
                    intent.putExtra("disable_click_list", disableClickList);
                    intent.putExtra("message", "已选为抄送人员，是否移出？");
                    intent.setClass(BusinessFormActivity.this, SelectStaffActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MATES);
                }
                else {
                    if (business != null && business.getMates() != null) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("peoplelist", business.getMates());
                        intent2.putExtra("from", 4);
                        intent2.setClass(BusinessFormActivity.this, BusinessMemActivity.class);
                        startActivity(intent2);
                    }
                }
                // The slide animation is applied even when no screen was started.
                BusinessFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Cc row: new forms edit the cc list, mode 7 or 8 forms in state 0 may add audit cc when
        // isaddccs is set, and otherwise a non-empty cc list is shown read-only.
        ccLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (business == null) {
                    return;
                }
                Intent intent = new Intent();
                if (from == 4) {
                    intent.putExtra("hasSelf", false);
                    ArrayList<String> copyIds = business.getCc();
                    ArrayList<Staff> copyStaffs = BusinessUtil.toStaffList(copyIds);
                    intent.putExtra("newList", copyStaffs);
                    ArrayList<Staff> disableClickList = BusinessUtil.toStaffList(business.getMates());
                    intent.putExtra("disable_click_list", disableClickList);
                    intent.putExtra("message", "已选为同行人员，是否移出？");
                    intent.setClass(BusinessFormActivity.this, SelectStaffActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CC);
                }
                else if (((from == 7)
                        && (business.getState() == 0))
                        || ((from == 8)
                        && (business.getState() == 0))) {
                    // isaddccs lets the auditor add cc: the picker is preset with earlier audit
                    // picks (auditCc), the existing cc go in "oldList", and the result arrives as
                    // REQUEST_CODE_CC_AUDIT.
                    if (business.isaddccs) {
                        intent.putExtra("hasSelf", false);
                        ArrayList<Staff> mateStaffs = BusinessUtil.toStaffList(auditCc);
                        intent.putExtra("newList", mateStaffs);
                        ArrayList<Staff> disableClickList = BusinessUtil.toStaffList(business.getMates());
                        intent.putExtra("disable_click_list", disableClickList);
                        intent.putExtra("message", "已选为同行人员，是否移出？");
                        if ((from == 7)
                                && (business.getState() == 0)
                                || (from == 8)
                                && (business.getState() == 0)) {
                            ArrayList<Staff> oldAuditCc = BusinessUtil.toStaffList(business.getCc());
                            intent.putExtra("oldList", oldAuditCc);
                        }

                        intent.setClass(BusinessFormActivity.this, SelectStaffActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CC_AUDIT);
                    }
                    else {
                        if (business.getCc() != null && business.getCc().size() != 0) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("peoplelist", business.getCc());
                            intent2.putExtra("from", 3);
                            intent2.setClass(BusinessFormActivity.this, BusinessMemActivity.class);
                            startActivity(intent2);
                        }
                    }
                }
                else {
                    if (business != null && business.getCc() != null && business.getCc().size() != 0) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("peoplelist", business.getCc());
                        intent2.putExtra("from", 3);
                        intent2.setClass(BusinessFormActivity.this, BusinessMemActivity.class);
                        startActivity(intent2);
                    }
                }
                BusinessFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Opens BusinessCancelActivity for this form; its result arrives as request code 10.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(BusinessFormActivity.this, BusinessCancelActivity.class);
                intent.putExtra("data", business);
                startActivityForResult(intent, 10);
            }
        });

        // Main button: in mode 4 it checks and submits a new form, and in mode 5 it retrieves a
        // form in state 0; other modes do nothing on click.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (from) {
                    case 4:
                        if (business == null) {
                            return;
                        }
                        // BusinessUtil.isRrightOff checks that the end comes after the start.
                        if (!BusinessUtil.isRrightOff(business.getStart(), business.getEnd())) {
                            showToast("结束时间不能早于起始时间，请重新选择");
                            return;
                        }
                        String apply_count = countText.getText().toString();
                        String apply_count_hour = countHourText.getText().toString();
                        String where;
                        where = placeText.getText().toString();
                        if (StringUtil.isEmpty(where)) {
                            showToast(PLACE_EMPTY);
                            return;
                        }
                        business.setCity(where);
                        // The primary row adds a bean only when its place is filled and its times
                        // are in order, and each added row adds one only when complete, so for two
                        // added rows the check expects 3 beans and 3 - 1 == 2 passes, while an
                        // empty added row gives 2 beans and fails.
                        ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(true, true, null);
                        if (isTest) {
                            if (tmpBeans.size() <= 0
                                    || (tmpBeans.size() - 1 != addPlaceTimeViews.size())) {
                                showToast(CONFIRM_ABOVE_NOEMPTY);
                                return;
                            }
                        }
                        String reason = reasonText.getText().toString();
                        if (StringUtil.isEmpty(reason)) {
                            showToast(REASON_EMPTY);
                            return;
                        }
                        business.setReason(reason);
                        // Empty day or hour fields count as 0; CheckDaysHandler then uses the
                        // server's computed values instead.
                        int count = StringUtil.isEmpty(apply_count) ? 0
                                : Integer.valueOf(apply_count);
                        double count_hour = StringUtil.isEmpty(apply_count_hour) ? 0.0
                                : Double.valueOf(apply_count_hour);
                        // The first request only checks the day count; the actual submit happens
                        // from the confirmation dialog that CheckDaysHandler opens.
                        if (isTest) {
                            BusinessHttp.post(BusinessFormActivity.this,
                                    new CheckDaysHandler(count, count_hour), tmpBeans, count,
                                    count_hour);
                        }
                        else {
                            BusinessHttp.post(BusinessFormActivity.this,
                                    new CheckDaysHandler(count, count_hour), business.getStart(),
                                    business.getEnd(), count, count_hour);
                        }
                        break;
                    case 5:
                        // Retrieve is allowed only for forms in state 0 that have an id.
                        if (!(business.getState() == 0)) {
                            return;
                        }
                        if (!StringUtil.isEmpty(business.getId())) {
                            BusinessHttp.post(BusinessFormActivity.this, new cancelHandler(),
                                    business.getId());
                        }
                        break;
                }

            }
        });
        // 判断表单是否可取回
        if (from != 4) {
            if (business != null && business.iscanback) {
                button.setText(CANCEL);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isEmpty(business.getId())) {
                            progressbar.setVisibility(View.VISIBLE);
                            BusinessHttp.post(BusinessFormActivity.this, new cancelHandler(),
                                    business.getId());
                        }
                    }
                });
            }
        }
    }

    /**
     * 动态加载body
     */
    private void initBody() {
        bodyView = LayoutInflater.from(this).inflate(R.layout.body_business_form,
                null);
        stateLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_state_layout);
        applLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_applicant_layout);
        startLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_start_layout);
        endLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_end_layout);
        addPlaceTimeLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_add_layout);
        addPlaceTimeContainer = (LinearLayout) bodyView.findViewById(R.id.business_apply_add_container);
        countLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_count_layout);
        placeLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_place_layout);
        reasonLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_reason_layout);
        matesLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_mates_layout);
        ccLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_apply_cc_layout);
        cancelLayout = (RelativeLayout) bodyView
                .findViewById(R.id.business_cancel_layout);
        connect = (Button) bodyView.findViewById(R.id.connect);
        connect.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        connect.getLayoutParams().width = (int) (lp.layoutW * 0.88);

        stateText = (TextView) bodyView
                .findViewById(R.id.business_apply_state);
        applText = (TextView) bodyView
                .findViewById(R.id.business_apply_applicant);
        startText = (TextView) bodyView
                .findViewById(R.id.business_apply_start_date_text);
        cancelTv = (TextView) bodyView
                .findViewById(R.id.business_cancel_text);

        endText = (TextView) bodyView
                .findViewById(R.id.business_apply_end_date_text);
        countText = (EditText) bodyView
                .findViewById(R.id.business_apply_count_text);
        countText1 = (TextView) bodyView
                .findViewById(R.id.business_apply_day_text);
        countHourText = (EditText) bodyView
                .findViewById(R.id.business_apply_count_hour_text);
        countHourText1 = (TextView) bodyView
                .findViewById(R.id.business_apply_hour_text);
        // placeTipTv and reasonTip are fields declared later in the class; initParams and
        // adjustSpace need them here.
        placeTipTv = (TextView) bodyView
                .findViewById(R.id.business_apply_where_text);
        placeText = (InstantAutoComplete) bodyView
                .findViewById(R.id.business_apply_place_text);
        reasonText = (InstantAutoComplete) bodyView
                .findViewById(R.id.business_apply_reason_text);
        reasonTip = (TextView) bodyView
                .findViewById(R.id.business_apply_why_text);
        // Must follow the lookup of placeText and reasonText, which receive the adapters.
        initAdater();

        matesText = (TextView) bodyView
                .findViewById(R.id.business_apply_mates_text);
        ccText = (TextView) bodyView
                .findViewById(R.id.business_apply_cc_text);
        approText = (TextView) bodyView
                .findViewById(R.id.business_apply_approver);
        disaText = (TextView) bodyView
                .findViewById(R.id.business_audit_disagree_reason);
        // 需要的箭头
        startEnter = (ImageView) bodyView
                .findViewById(R.id.business_apply_start_enter);
        endEnter = (ImageView) bodyView
                .findViewById(R.id.business_apply_end_enter);
        matesEnter = (ImageView) bodyView
                .findViewById(R.id.business_apply_mates_enter);
        ccEnter = (ImageView) bodyView
                .findViewById(R.id.business_apply_cc_enter);
        cancelEnter = (ImageView) bodyView
                .findViewById(R.id.business_cancel_enter);

        button = (Button) bodyView.findViewById(R.id.business_apply_submit);
        cancelBtn = (Button) bodyView.findViewById(R.id.business_cancel_btn);
        btnLayout = (LinearLayout) bodyView.findViewById(R.id.btnLayout);
        trackLayout = (RelativeLayout) bodyView.findViewById(R.id.trackLayout);
        // The body is attached before the arrows are hidden; showCancelBtn comes from the intent
        // and only ever makes cancelBtn visible.
        body.addView(bodyView);
        if (showCancelBtn) {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        // 不需要的箭头-隐藏
        startEnter.setVisibility(View.GONE);
        endEnter.setVisibility(View.GONE);
    }

    /**
     * 初始化基本导航栏
     */
    private void initNavigationBar() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        tv_checklog = (TextView) findViewById(R.id.navigation_right_text);
        tv_checklog.setText("打卡记录");
        rightLayout.setOnClickListener(
                new CheckLogListener());
        title.setText(titleStr);
        if (StringUtil.isEmpty(backStr)) {
            backText.setText("返回");
        }
        else {
            backText.setText(backStr);
        }
        // The overlay is added to layout after body, so it is drawn on top while visible.
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) progressbar.findViewById(R.id.progressbar));
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }

    /**
     * Starts both auto-complete inputs with empty adapters; the history touch listeners later swap
     * in filled ones.
     */
    private void initAdater() {
        placeAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        placeText.setAdapter(placeAdapter);
        reasonAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        reasonText.setAdapter(reasonAdapter);
    }

    /**
     * 更换表单页面的类型
     */
    private void formSwich() {
        if (business == null) {
            return;
        }

        int state = business.getState();
        switch (from) {
            // Copy views (3 and 10) share fromCC.
            case 3:
                fromCC();
                break;
            case 4:// 新建时
                // New forms hide the state row, label the button SUBMIT, fill default times and
                // mates, and show the add-place row.
                isStateLayoutGone = true;
                button.setText(SUBMIT);
                offDefault();
                if (isTest) {
                    addPlaceTimeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                fromMyApply();
                break;
            case 6:
                fromMyBusiness();
                break;
            case 7:
                fromAudit(state);
                break;
            case 8:
                fromPush(state);
                break;
            case 9:
                // Pushed forms viewed by role: 1 shows the own-application view and 2 the mate
                // view, while other roles set no flags.
                switch (role) {
                    case 1:
                        fromMyApply();
                        break;
                    case 2:
                        fromMyBusiness();
                        break;
                }
                break;
            case 10:
                fromCC();
                break;
        }
        initParams();
        if (business.isResumework)
            title.setText("销差单");
        setView();
    }

    /**
     * 创建时默认显示9:00 - 17:00
     */
    private void offDefault() {
        if (business == null) {
            return;
        }
        long start = CAMApp.workFrom;
        // 如果没有获取到服务器的固定上下班时间的话显示9:00
        if (start <= 0) {
            // Fallback example: a server time of 14:25 on some day gives a start of 09:00:00.000
            // on that same day.
            Calendar c = Calendar.getInstance();
            long now = CAMApp.getServerTimeLong();
            c.setTimeInMillis(now);
            // 9点
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = c.getTimeInMillis();
        }
        business.setStart(start);
        // 避免空指针
        String startDate = BusinessUtil.transferLongToDate(start);
        if (!StringUtil.isEmpty(startDate)) {
            startText.setText(startDate);
        }

        long end = CAMApp.workTo;
        // 如果没有获取到服务器的固定上下班时间的话显示17:00
        if (end <= 0) {
            Calendar c = Calendar.getInstance();
            long now = CAMApp.getServerTimeLong();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 17);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MILLISECOND, 0);
            end = c.getTimeInMillis();
        }
        business.setEnd(end);
        // 避免空指针
        String endDate = BusinessUtil.transferLongToDate(end);
        if (!StringUtil.isEmpty(endDate)) {
            endText.setText(endDate);
        }
        // The applicant is the only default mate.
        ArrayList<String> mates = new ArrayList<String>();
        // 默认的同行人员为自己
        mates.add(CAMApp.getInstance().getSelfId());
        business.setMates(mates);
        matesText.setText(BusinessUtil.to2MateString(business.getMates()));
    }

    /**
     * 我发起的
     */
    private void fromMyApply() {
        nonEditable();
        switch (business.getState()) {
            case 0:
                if (business.iscanback) {
                    button.setText(CANCEL);
                    // A retrieve click shows the overlay and posts the cancel request;
                    // cancelHandler closes the screen on success.
                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isEmpty(business.getId())) {
                                progressbar.setVisibility(View.VISIBLE);
                                BusinessHttp.post(BusinessFormActivity.this, new cancelHandler(),
                                        business.getId());
                            }
                        }
                    });
                }
                else {
                    button.setVisibility(View.GONE);
                }
                break;
            case 1:
                isButtonGone = true;
                isAuditorLayoutVisible = true;
                break;
            case 2:
                isButtonGone = true;
                isAuditorLayoutVisible = true;
                isRejeLayoutVisible = true;
                break;
        }
    }

    /**
     * 当前用户为同行人员时的显示
     */
    private void fromMyBusiness() {
        isButtonGone = true;
        nonEditable();
        isAuditorLayoutVisible = true;
        if (business.getState() == 2) {
            isRejeLayoutVisible = true;
        }
        isApplLayoutVisible = true;
    }

    /**
     * 来自于审批单列表的显示
     */
    private void fromAudit(int state) {
        switch (filter) {
            case 0:// 给我的
                fromAuditWait();
                break;
            case 1:// 处理中
                if (state != 0) {
                    fromOtherAudit();
                }
                else {
                    fromAuditWait();
                }
                break;
            case 2:// 历史
                if (state != 0) {
                    fromOtherAudit();
                }
                else {
                    fromAuditWait();
                }
                break;
        }
    }

    /**
     * 已审批的单据
     */
    private void fromOtherAudit() {
        isButtonGone = true;
        nonEditable();
        isAuditorLayoutVisible = true;
        if (business.getState() == 2) {
            isRejeLayoutVisible = true;
        }
        isApplLayoutVisible = true;
    }

    /**
     * 待审批的单据
     */
    private void fromAuditWait() {
        isButtonGone = true;
        nonEditable();
        isAuditLayoutVisible = true;
        isApplLayoutVisible = true;
    }

    /**
     * 来自于抄送列表
     */
    private void fromCC() {
        isButtonGone = true;
        nonEditable();

        isAuditorLayoutVisible = true;
        if (business.getState() == 2) {
            isRejeLayoutVisible = true;
        }
        isApplLayoutVisible = true;
    }

    /**
     * 来自于消息推送
     */
    private void fromPush(int state) {
        if (state != 0) {
            fromOtherAudit();
        }
        else {
            fromAuditWait();
        }
    }

    /**
     * 不可响应
     */
    private void nonEditable() {
        startLayout.setClickable(false);
        endLayout.setClickable(false);
        placeLayout.setClickable(false);
        reasonLayout.setClickable(false);
        countText.setEnabled(false);
        countHourText.setEnabled(false);
        placeText.setEnabled(false);
        reasonText.setEnabled(false);
    }

    /**
     * 显示表单中数据
     */
    private void setView() {
        // Forms opened by id are read-only in days, hours and reason, hide the main button and
        // always show the applicant.
        if (businessId != null && !businessId.equals("")) {
            // 设置天数、小时和事由不可编辑
            countText.setFocusable(false);
            countText.setEnabled(false);
            countHourText.setFocusable(false);
            countHourText.setEnabled(false);
            reasonText.setFocusable(false);
            reasonText.setEnabled(false);

            // 隐藏提交按钮
            button.setVisibility(View.GONE);

            // 显示申请人
            applLayout.setVisibility(View.VISIBLE);
            applText.setText(business.getApplicantName());

            // 如果审批人为空则隐藏图标
            if (!StringUtil.isEmpty(business.getAuditor())) {
                approText.setText(business.getAuditor());
            }
            else {
                approText.setText("");

                matesEnter.setVisibility(View.GONE);
            }
        }

        ccLayout.setVisibility(View.VISIBLE);
        if (business.getCc() != null) {
            ccText.setText(BusinessUtil.to2MateString(business.getCc()));
        }

        if (isStateLayoutGone) {
            stateLayout.setVisibility(View.GONE);
        }
        else {
            if (business.nextAuditors != null) {
                business.nextAuditors.size();
            }
            // The state text is computed by BusinessUtil from the audit-list flag, applystate,
            // state, pending auditors and past approvals; an empty result shows "未取到".
            String state = BusinessUtil.getStateDescription(from == 7,
                    business.applystate, business.getState(), business.nextAuditors,
                    business.approveds);
            if (!StringUtil.isEmpty(state)) {
                stateText.setText(state);
            }
            else {
                stateText.setText("未取到");
            }
        }
        if (isApplLayoutVisible) {
            applLayout.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(business.getApplicantName())) {
                applText.setText(business.getApplicantName());
            }
        }
        // Existing forms show their places as read-only rows and hide the single start/end/place
        // rows; the applicant row is hidden when the user is the applicant.
        if (isTest && from != 4) {
            if (business.getApplicant() != null
                    && business.getApplicant().equals(app.getSelfId())) {
                applLayout.setVisibility(View.GONE);
            }
            applText.setText(business.getApplicantName());
            if (business.getPlaceTimeBeans() != null && business.getPlaceTimeBeans().size() > 0) {
                ArrayList<PlaceTimeBean> tmpBeans = business.getPlaceTimeBeans();
                for (int i = 0; i < tmpBeans.size(); i++) {
                    PlaceTimeBean ptb = tmpBeans.get(i);
                    if (ptb != null) {
                        // Resume-work rows also show the real times and the deleted flag (the
                        // PlaceTimeBean overload).
                        if (business.isResumework) {
                            addPlaceTimeView(ptb);
                        }
                        else {
                            addPlaceTimeView(ptb.getPlace(), ptb.getStartDate(), ptb.getEndDate(),
                                    business.isHideHour());
                        }

                    }
                }
            }
            else {
                // Forms without place/time entries are shown as one row built from city, start and
                // end.
                addPlaceTimeView(business.getCity(), business.getStart(), business.getEnd(),
                        business.isHideHour());
            }
            startLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            placeLayout.setVisibility(View.GONE);
        }
        // 用于一般情况下应该显示的内容
        long start = business.getStart();
        startText.setText(BusinessUtil.transferLongToDate(Long.valueOf(start)));
        long end = business.getEnd();
        endText.setText(BusinessUtil.transferLongToDate(Long.valueOf(end)));
        String where = business.getCity();
        if (!StringUtil.isEmpty(where)) {
            placeText.setText(where);
        }

        int apply_count = business.getDays();
        double apply_count_hour = business.getHours();
        // Days and hours are only copied into the fields for existing forms, and an hour value
        // that is a whole number drops its decimals, e.g. 8.0 shows "8" while 7.5 shows "7.5".
        if (from != 4) {
            countText.setText(String.valueOf(apply_count));
            int count_hour = (int) apply_count_hour;
            // 小时为整数
            if (count_hour == apply_count_hour) {
                countHourText.setText(String.valueOf(count_hour));
            }
            else {
                countHourText.setText(String.valueOf(apply_count_hour));
            }
        }

        String reason = business.getReason();
        if (!StringUtil.isEmpty(reason)) {
            reasonText.setText(reason);
        }

        // Mates are also copied into the resume-work row (cancelTv) with the same ellipsis rule.
        if (business.getMates() != null) {
            Log.e("form", "mate=" + business.getMates());
            matesText.setText(BusinessUtil.to2MateString(business.getMates()));
            cancelTv.setText(BusinessUtil.to2MateString(business.getMates()));
            // 同行人员长度大于2 截中间
            if (business.getMates().size() > 2) {
                matesText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                cancelTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            else {
                matesText.setEllipsize(TextUtils.TruncateAt.END);
                cancelTv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        else {
            // With no mates, new forms and filter 0 show a blank field; every other case shows "无"
            // and hides the arrow.
            if (from == 4 || filter == 0) {
                matesText.setText("");
            }
            else {
                matesEnter.setVisibility(View.GONE);
                matesText.setText("无");
            }
        }
        // Resume-work forms show the cancel row in place of the mates row and hide the check-log
        // action.
        if (business.isResumework) {
            cancelLayout.setVisibility(View.VISIBLE);
            matesLayout.setVisibility(View.GONE);
            // 隐藏检查记录
            rightLayout.setVisibility(View.GONE);
            adjustSpace();
        }
        if (business.getCc() != null && business.getCc().size() > 0) {
            ccText.setText(BusinessUtil.to2MateString(business.getCc()));
            // 超过2个 截中间
            if (business.getCc().size() > 2) {
                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            else {
                ccText.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        else {
            // An empty cc list shows "无" without an arrow except for new forms and filter 0, where
            // it stays blank; the from == 9 branch only runs when filter is 0.
            if (from != 4 && filter != 0) {
                ccEnter.setVisibility(View.GONE);
                ccText.setText("无");
            }
            else if (from == 9) {
                ccText.setText("无");
                ccEnter.setVisibility(View.GONE);
            }
            else {
                ccText.setText("");
            }
        }
        if (isButtonGone) {
            button.setVisibility(View.GONE);
        }
        if (isAuditorLayoutVisible) {
            if (!StringUtil.isEmpty(business.getAuditor())) {
                approText.setText(business.getAuditor());
            }
            else {
                approText.setText("");

                matesEnter.setVisibility(View.GONE);
            }
        }
        if (isRejeLayoutVisible) {
            if (!StringUtil.isEmpty(business.getReject())) {
                disaText.setText(business.getReject());
            }
            else {
                disaText.setText("未取到");
            }
            adjustSpace();
        }

        // 动作按钮
        if (business.actionBeans != null && business.actionBeans.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < business.actionBeans.size(); i++) {
                ActionBean actionBean = business.actionBeans.get(i);
                View view = inflater.inflate(R.layout.button_layout, null);
                Button btn = (Button) view.findViewById(R.id.btn);
                btn.setText(actionBean.name);
                btn.setBackgroundColor(ActionBean.parseColor(actionBean.color));
                btn.setOnClickListener(new ActionClickListener(actionBean));
                Helper.setHeightAndWidth(btn, lp.submitH, lp.submitW);
                btnLayout.addView(view);
            }
        }


        //审批流程
        ArrayList<LeaveApproved> approveds = new ArrayList<LeaveApproved>();
        if (business.nextAuditors != null) {
            for (int i = 0; i < business.nextAuditors.size(); i++) {
                LeaveApproved lr = new LeaveApproved();
                lr.result = -1;
                lr.auditorid = business.nextAuditors.get(i);
                CAMApp app = CAMApp.getInstance();
                // An auditor id missing from the staff map leaves the entry without name or phone.
                Staff s = (Staff) app.getStaffMap(app.getTenant(), false).get(lr.auditorid);
                if (s != null) {
                    lr.auditorName = s.getName();
                    lr.auditorPhone = s.getDefaultMobile();
                }
                approveds.add(lr);
            }
        }
        if (business.approveds != null && business.approveds.size() > 0) {
            approveds.addAll(business.approveds);
        }
        if (approveds.size() > 0) {
            trackLayout.setVisibility(View.VISIBLE);
            RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
            final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
            TextView tv_content = (TextView) trackLayout.findViewById(R.id.tv_content);
            tv_content.setText("审批轨迹");
            trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);

            final LinearLayout contentLayout = (LinearLayout) trackLayout.findViewById(R.id.contentLayout);

            // The header toggles the track list open or closed and flips the arrow icon to match.
            topLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentLayout.isShown()) {
                        contentLayout.setVisibility(View.GONE);
                        img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
                    }
                    else {
                        contentLayout.setVisibility(View.VISIBLE);
                        img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
                    }
                }
            });
            NestListView lv_approved = new NestListView(this);
            lv_approved.setDividerHeight(0);
            AuditTrackAdapter adapter = new AuditTrackAdapter(this, approveds);
            lv_approved.setAdapter(adapter);
            contentLayout.addView(lv_approved);
            // isspreadtrack from the server decides whether the track starts expanded.
            if (business.isspreadtrack) {
                contentLayout.setVisibility(View.VISIBLE);
                img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
            }
            else {
                contentLayout.setVisibility(View.GONE);
                img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
            }
        }
        else {
            trackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 动态添加查看日期和地点的view
     */
    private void addPlaceTimeView(String place, long start, long end, boolean isLr) {
        PlaceTimeView ptv = new PlaceTimeView(this);
        ptv.setData(place, start, end, isLr);
        placeTimeViews.add(ptv);
        addPlaceTimeContainer.addView(ptv);
    }

    /**
     * 动态添加查看日期和地点的view
     */
    private void addPlaceTimeView(PlaceTimeBean ptb) {
        PlaceTimeView ptv = new PlaceTimeView(this);
        ptv.setData(ptb.getPlace(), ptb.getStartDate(), ptb.getEndDate(), business.isHideHour());
        ptv.setRealTime(ptb.isDelete, ptb.realStarttime, ptb.realfinishtime,
                business.isHideHour());
        placeTimeViews.add(ptv);
        addPlaceTimeContainer.addView(ptv);
    }

    /**
     * Widens the labels by one full-width space each so they line up with longer rows; each call
     * adds another space, and resume-work forms relabel the reason as "销差事由".
     */
    private void adjustSpace() {
        // Looked up through the activity, which finds them in the attached bodyView.
        TextView state = (TextView) this
                .findViewById(R.id.business_apply_state_text);
        TextView start = (TextView) this
                .findViewById(R.id.business_apply_start_text);
        TextView end = (TextView) this
                .findViewById(R.id.business_apply_end_text);
        TextView day = (TextView) this
                .findViewById(R.id.business_apply_all_text);
        TextView where = (TextView) this
                .findViewById(R.id.business_apply_where_text);
        TextView who = (TextView) this
                .findViewById(R.id.business_apply_who_text);
        TextView ccwho = (TextView) this
                .findViewById(R.id.business_apply_cc_who_text);
        TextView approval = (TextView) this
                .findViewById(R.id.business_apply_approver_text);
        TextView appl = (TextView) this
                .findViewById(R.id.business_apply_applicant_text);

        state.setText(state.getText().toString() + PLACEHOLDER);
        start.setText(start.getText().toString() + PLACEHOLDER);
        end.setText(end.getText().toString() + PLACEHOLDER);
        day.setText(day.getText().toString() + PLACEHOLDER);
        where.setText(where.getText().toString() + PLACEHOLDER);
        if (business != null && business.isResumework) {
            reasonTip.setText("销差事由");
        }
        else {
            reasonTip.setText(reasonTip.getText().toString() + PLACEHOLDER);
        }
        who.setText(who.getText().toString() + PLACEHOLDER);
        ccwho.setText(ccwho.getText().toString() + PLACEHOLDER);
        approval.setText(approval.getText().toString() + PLACEHOLDER);
        appl.setText(appl.getText().toString() + PLACEHOLDER);

        // Row labels built in placeTimeViews are re-aligned the same way through formatTipWidth.
        for (int i = 0; i < placeTimeViews.size(); i++) {
            placeTimeViews.get(i).formatTipWidth();
        }
    }

    private ArrayAdapter<String> placeAdapter;
    private ArrayAdapter<String> reasonAdapter;
    private TextView reasonTip;
    private TextView placeTipTv;

    /**
     * Empty messages are not shown.
     */
    private void showToast(String msg) {
        if (!StringUtil.isEmpty(msg))
            T.showShort(this, msg);
    }

    /**
     * Confirmation dialog for a new form: it stores the totals for a possible later resubmit,
     * shows the overall span, the totals and any server time warning, and submits on the positive
     * button.
     */
    public void showDialog(final int days, final double hours, String time_exe) {
        this.subDays = days;
        this.subHours = hours;
        final CustomDialog mDialog = new CustomDialog(this);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_businessform_days, null);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.dialog_busine_days_layout);
        TextView diastart = (TextView) view.findViewById(R.id.dialog_busine_start);
        TextView diaend = (TextView) view.findViewById(R.id.dialog_busine_end);
        TextView diatotal = (TextView) view.findViewById(R.id.dialog_busine_total);
        TextView worning = (TextView) view.findViewById(R.id.dialog_busine_worning);
        TextView worning_text = (TextView) view.findViewById(R.id.dialog_busine_worning_text);
        if (business != null) {
            ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(true, true, null);
            // The span runs from the earliest to the latest time in all valid rows; getMaxMinTime
            // needs at least one bean, which the submit check ensures.
            long[] start_end = getMaxMinTime(tmpBeans);
            diastart.setText("从" + BusinessUtil.transferLongToDate(Long.valueOf(start_end[0])));
            diaend.setText("到" + BusinessUtil.transferLongToDate(Long.valueOf(start_end[1])));
            String tmp = "共";
            // Zero parts are left out of the total, e.g. 2 days and 3.5 hours give "共2天3.5小时", 0
            // days and 8.0 hours give "共8小时", and both 0 give "共".
            if (days > 0) {
                tmp = tmp + String.valueOf(days) + "天";
            }

            // 小时为小数 防止int 类型截取的时候丢失结果的准确性。
            if (hours > 0.0) {
                int hour = (int) hours;
                if (hour == hours) {
                    tmp = tmp + hour + "小时";
                }
                else {
                    tmp = tmp + hours + "小时";
                }
            }
            diatotal.setText(tmp);
            // Without a timeexception text, both warning views are hidden.
            if (!StringUtil.isEmpty(time_exe)) {
                worning_text.setText(time_exe);
            }
            else {
                worning_text.setVisibility(View.GONE);
                worning.setVisibility(View.GONE);
            }
        }
        mDialog.setTitle("请核对出差申请单");
        mDialog.setView(view);
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(SUBMIT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                progressbar.setVisibility(View.VISIBLE);
                // The first submit sends no auditors; the server may then ask for one (retcode 368
                // in submitHandler).
                if (isTest) {
                    BusinessHttp.post(BusinessFormActivity.this, new submitHandler(),
                            buildPlaceTimeBeans(true, true, null), days, hours,
                            business.getReason(),
                            BusinessUtil.toJSONArray(business.getMates()),
                            BusinessUtil.toJSONArray(business.getCc()), null);
                }
                else {
                    BusinessHttp.post(BusinessFormActivity.this, new submitHandler(),
                            business.getStart(), business.getEnd(), days, hours,
                            business.getCity(), business.getReason(),
                            BusinessUtil.toJSONArray(business.getMates()),
                            BusinessUtil.toJSONArray(business.getCc()), null);
                }
            }
        });
        mDialog.setNegativeButton("修改", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    /**
     * Shows history drop-downs when the place or reason input is touched.
     */
    private void setHistoryListeners() {
        placeText.setOnTouchListener(new ShowPlaceHistoryListener());
        reasonText.setOnTouchListener(new ShowReasonHistoryListener());
    }

    /**
     * Back closes the screen; pushed forms (from 8) close without the slide animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (from != 8) {
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 取回
     */
    private class cancelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);

            // A null message, a null payload or a non-JSON payload (which fails the cast) all end
            // here without output beyond hiding the overlay.
            if (msg == null) {
                return;
            }

            if (msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                T.showShort(BusinessFormActivity.this, "已取回");
                Intent intent = new Intent();
                intent.putExtra("iscancel", true);
                intent.putExtra("cancelid", business.getId());
                setResult(Activity.RESULT_OK, intent);
                BusinessFormActivity.this.finish();
            }
            else {
                String tip = obj.optString("explanation");
                T.showShort(BusinessFormActivity.this, tip);
            }
        }
    }

    /**
     * 显示日期时间选择框
     */
    public void showSelectDateView(int datetag, Object valuetiem_time) {
        Dialog dialog = new DateSelect(this, R.style.Dialog, dateHandler,
                datetag);
        if (valuetiem_time != null) {
            ((DateSelect) dialog).setLastSetDateTime((String) valuetiem_time);
        }
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        Display display_t = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams p1 = dialog.getWindow().getAttributes();
        p1.gravity = Gravity.BOTTOM;
        p1.width = display_t.getWidth();
        win.setAttributes(p1);
        // Re-enables the pickers 500 ms after opening, so a double tap cannot open two dialogs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                click_able = true;
            }
        }, 500);
    }

    /**
     * Start or end picker trigger: it clears click_able first and sends the current time as text
     * to dateandtimeHandler (what 0 for start, 1 for end).
     */
    private class TimeChooseListener implements OnClickListener {
        private boolean isStart = true;

        public TimeChooseListener(boolean b) {
            this.isStart = b;
        }

        @Override
        public void onClick(View arg0) {
            if (!click_able) {
                return;
            }
            click_able = false;
            if (business == null) {
                return;
            }
            Message msg = new Message();
            if (isStart) {
                msg.what = 0;
                msg.obj = MissionUtil.transferLongToDate(business.getStart());
                dateandtimeHandler.sendMessage(msg);
            }
            else {
                msg.what = 1;
                msg.obj = MissionUtil.transferLongToDate(business.getEnd());
                dateandtimeHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Forwards picker requests to showSelectDateView with the same tag.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showSelectDateView(0, msg.obj);
                    break;
                case 1:
                    showSelectDateView(1, msg.obj);
                    break;
            }
        }
    };

    /**
     * 选择日期的handler
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case 0: {
                    bundle = (Bundle) msg.obj;
                    String time = bundle.getString("monthday") + PLACEHOLDER
                            + (bundle.getInt("hour") < 10
                            ? ("0" + bundle.getInt("hour"))
                            : bundle.getInt("hour"))
                            + ":"
                            + (bundle.getInt("minute") < 10
                            ? ("0" + bundle.getInt("minute"))
                            : bundle.getInt("minute"));
                    updateTimeDisplay(true, new StringBuilder()
                            .append(time));

                    break;
                }
                case 1: {
                    bundle = (Bundle) msg.obj;
                    String time1 = bundle.getString("monthday") + PLACEHOLDER
                            + (bundle.getInt("hour") < 10
                            ? ("0" + bundle.getInt("hour"))
                            : bundle.getInt("hour"))
                            + ":"
                            + (bundle.getInt("minute") < 10
                            ? ("0" + bundle.getInt("minute"))
                            : bundle.getInt("minute"));
                    updateTimeDisplay(false, new StringBuilder()
                            .append(time1));

                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 更新起止时间显示
     */
    public void updateTimeDisplay(boolean isStart, StringBuilder temp) {
        try {
            long dates = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(temp.toString())
                    .getTime();
            ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(false, false, null);
            if (isStart) {
                // A start that conflicts with another row is refused; an accepted start that
                // reaches or passes the end, or makes the end conflict, moves the end to
                // BusinessUtil.getEndByStart.
                if (BusinessUtil.isModifyStartConflict(dates, tmpBeans)) {
                    T.showLong(BusinessFormActivity.this, "起始时间与其他出差时间冲突，请重新选择");
                }
                else {
                    business.setStart(dates);
                    startText.setText(temp);
                    if (dates >= business.getEnd()
                            || BusinessUtil.isModifyEndConflict(business.getEnd(), dates, tmpBeans)) {
                        long end = BusinessUtil.getEndByStart(dates, tmpBeans);
                        endText.setText(BusinessUtil.transferLongToDate(Long.valueOf(end)));
                        business.setEnd(end);
                    }
                }
            }
            else {
                // An end must be after the start and must not conflict with other rows; otherwise
                // the old end stays.
                if (dates <= business.getStart()) {
                    T.showLong(BusinessFormActivity.this, "结束时间不能早于起始时间，请重新选择");
                }
                else if (BusinessUtil.isModifyEndConflict(dates, business.getStart(), tmpBeans)) {
                    T.showLong(BusinessFormActivity.this, "结束时间与其他出差时间冲突，请重新选择");
                }
                else {
                    business.setEnd(dates);
                    endText.setText(BusinessUtil.transferLongToDate(Long.valueOf(dates)));
                }
            }

        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验出差天数
     */
    private class CheckDaysHandler extends Handler {
        private int days;
        private double hours;

        public CheckDaysHandler(int d, double h) {
            days = d;
            hours = h;
        }

        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);

            if (msg == null) {
                return;
            }

            if (msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                // 根据提交时时验证的数据为准
                if (days <= 0 && hours <= 0) {
                    days = obj.optInt("days");
                    hours = obj.optDouble("hours");
                }
                String time_exe = obj.optString("timeexception");
                showDialog(days, hours, time_exe);
            }
            else {
                String tip = obj.optString("explanation");
                T.showShort(BusinessFormActivity.this, tip);
            }
        }
    }

    /**
     * 获取推送的出差申请单
     */
    private class applyPushHandler extends Handler {
        private String formId;

        public applyPushHandler(String id) {
            formId = id;
        }

        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);

            if (msg == null) {
                return;
            }

            if (msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                JSONArray array = obj.optJSONArray("list");
                if (array == null) {
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject o = (JSONObject) array.get(i);
                        Business business = new Business();
                        String id = o.optString("id");
                        if (StringUtil.isEmpty(id) || !id.equals(formId)) {
                            showToast(REQUEST_PUSH_FORM_ERROR);
                            finish();
                            return;
                        }
                        business.setId(formId);
                        business.setApplicant(o.optString("applicant"));
                        business.setApplicantName(o.optString("applyname"));
                        business.setStart(o.optLong("starttime"));
                        business.setEnd(o.optLong("finishtime"));
                        business.setCity(o.optString("city"));
                        business.setDays(o.optInt("days"));
                        // hiddenhours defaults to false when missing, and state defaults to -1 so
                        // a missing state matches none of the state branches.
                        business.setHideHour(o.optBoolean("hiddenhours", false));
                        business.isResumework = o.optBoolean("isresumework");
                        business.setHours(o.optDouble("hours"));
                        business.setReason(o.optString("reason"));

                        JSONArray staffs = o.optJSONArray("staffs");
                        if (staffs != null) {
                            ArrayList<String> staffids = new ArrayList<String>();
                            // Empty staff or cc ids are dropped.
                            for (int j = 0; j < staffs.length(); j++) {
                                String staffid = staffs.optString(j);
                                if (!StringUtil.isEmpty(staffid)) {
                                    staffids.add(staffid);
                                }
                            }
                            business.setMates(staffids);
                        }

                        JSONArray ccs = o.optJSONArray("ccs");
                        if (ccs != null) {
                            ArrayList<String> ccids = new ArrayList<String>();
                            for (int j = 0; j < ccs.length(); j++) {
                                String ccid = ccs.optString(j);
                                if (!StringUtil.isEmpty(ccid)) {
                                    ccids.add(ccid);
                                }
                            }
                            business.setCc(ccids);
                        }
                        // Each city/time entry becomes a PlaceTimeBean with its server id, deleted
                        // flag and real start and finish times, which resume-work rows display.
                        JSONArray array_t = o.optJSONArray("citytimes");
                        if (array_t != null && array_t.length() > 0) {
                            for (int j = 0; j < array_t.length(); j++) {
                                JSONObject jsonTmp = array_t.optJSONObject(j);
                                PlaceTimeBean ptb = new PlaceTimeBean(jsonTmp.optString("city"),
                                        jsonTmp.optLong("starttime"),
                                        jsonTmp.optLong("finishtime"));
                                ptb.id = jsonTmp.optString("infoid");
                                ptb.isDelete = jsonTmp.optBoolean("isdelete");
                                ptb.realStarttime = jsonTmp.optLong("realstarttime");
                                ptb.realfinishtime = jsonTmp.optLong("realfinishtime");
                                business.addPlaceTimeBeans(ptb);
                            }
                        }
                        business.setState(o.optInt("state", -1));
                        business.applystate = o.optInt("applystate");
                        business.setReject(o.optString("reject"));
                        business.setAuditor(o.optString("auditor"));
                        business.setApplicant(o.optString("applicant"));

                        business.iscanback = o.optBoolean("iscanback");
                        business.isaddccs = o.optBoolean("isaddccs");
                        business.isspreadtrack = o.optBoolean("isspreadtrack");
                        business.nextAuditors = GetAttdsCCsUtil.getCCList(o.optJSONArray("nextauditors"));
                        business.approveds = ConvertJsonUtil.getApproveds(o.optJSONArray("approved"));
                        business.actionBeans = ConvertJsonUtil.getActions(o.optJSONArray("actionlist"));
                        // Reload as in mHandler: drop the old body, rebuild, apply the mode, then
                        // rewire the clicks.
                        BusinessFormActivity.this.business = business;
                        body.removeView(bodyView);
                        placeTimeViews.clear();
                        BusinessFormActivity.this.initBody();
                        formSwich();
                        listener();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            else {
                String tip = obj.optString("explanation");
                T.showShort(BusinessFormActivity.this, tip);
            }
        }
    }

    /**
     * 提交
     */
    private class submitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    boolean check = Helper.check(obj);
                    if (check) {
                        String reason = reasonText.getText().toString().trim();
                        if (reason != null && !reason.equals("")) {
                            dbHelper.replace(reason, 12, 1);
                        }

                        String city = placeText.getText().toString().trim();
                        if (city != null && !city.equals("")) {
                            dbHelper.replace(city, 12, 7);
                        }
                        // Only complete rows are stored; the primary place is written both through
                        // city and through this list.
                        ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(true, false, null);
                        if (tmpBeans.size() > 0) {
                            for (int i = 0; i < tmpBeans.size(); i++) {
                                dbHelper.replace(tmpBeans.get(i).getPlace().trim(),
                                        12, 7);
                            }
                        }

                        T.showLong(BusinessFormActivity.this, SUBMIT_SUCCESS);
                        setResult(Activity.RESULT_OK);
                        BusinessFormActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    else {
                        int retCode = obj.optInt("retcode");
                        // 选择候选人
                        if (retCode == 368) {
                            final CustomDialog mDialog = new CustomDialog(
                                    BusinessFormActivity.this);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setTitle("提示");
                            mDialog.setMessage("\n" + "去选择下一审批人员" + "\n");
                            mDialog.setCancelable(false);
                            mDialog.setPositiveButton(R.string.dialog_ok,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int staffType = obj.optInt("stafftype");
                                            boolean isSingleSelect = obj.optBoolean("issingleselect");
                                            Intent intent = new Intent();
                                            if (staffType == NodeBean.TYPE_ALL) {// 全员
                                                intent.setClass(BusinessFormActivity.this, SelectStaffActivity.class);
                                                if (isSingleSelect) {// 单选
                                                    intent.putExtra("type", 1);
                                                }
                                                else {// 多选
                                                    intent.putExtra("type", 0);
                                                }
                                            }
                                            else {
                                                JSONArray staffAry = obj.optJSONArray("auditors");

                                                ArrayList<String> ids = GetAttdsCCsUtil
                                                        .getCCList(staffAry);
                                                intent.setClass(BusinessFormActivity.this,
                                                        SelectAuditorActivity.class);
                                                intent.putExtra("extra_ids", ids);
                                                intent.putExtra("extra_isradio", isSingleSelect);
                                            }
                                            startActivityForResult(intent, 368);
                                            BusinessFormActivity.this.overridePendingTransition(
                                                    R.anim.push_left_in, R.anim.push_left_out);
                                            mDialog.dismiss();
                                        }
                                    });
                            mDialog.setNegativeButton(R.string.dialog_negative,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                        }
                                    });
                            mDialog.showDialog();
                        }
                        else {
                            String tip = obj.optString("explanation");
                            T.showShort(BusinessFormActivity.this, tip);
                        }
                    }
                }
            }
            // The overlay is hidden on every path, including after a 368 answer.
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * On touch with an empty input, the place history (12, 7) becomes the adapter and the
     * drop-down opens; typed text filters instead, and returning false lets the touch reach the
     * input.
     */
    private class ShowPlaceHistoryListener implements OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            ArrayList<String> placeHistory = dbHelper
                    .getHistroryRecode(12, 7);
            String input = placeText.getText().toString();
            if (input == null || input.equals("")) {
                placeAdapter = new ArrayAdapter<String>(BusinessFormActivity.this,
                        R.layout.edit_history_item, placeHistory);
                placeText.setAdapter(placeAdapter);
                reasonAdapter.notifyDataSetChanged();
                placeText.showDropDown();
            }
            else {
                placeText.actionFilter();
            }
            return false;
        }
    }

    /**
     * Same as the place listener, but for the reason history (12, 1).
     */
    private class ShowReasonHistoryListener implements OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            ArrayList<String> reasonHistory = dbHelper
                    .getHistroryRecode(12, 1);
            String input = reasonText.getText().toString();
            if (input == null || input.equals("")) {
                reasonAdapter = new ArrayAdapter<String>(BusinessFormActivity.this,
                        R.layout.edit_history_item, reasonHistory);
                reasonText.setAdapter(reasonAdapter);
                reasonAdapter.notifyDataSetChanged();
                reasonText.showDropDown();
            }
            else {
                reasonText.actionFilter();
            }
            return false;
        }
    }

    /**
     * Collects the form's place/time entries: the primary row only when excludeDelete is set and
     * its times are in order (and, with checkEmpty, its place is filled), then each added row
     * except ignoreView, where a row returns null when it is incomplete.
     */
    private ArrayList<PlaceTimeBean> buildPlaceTimeBeans(boolean checkEmpty, boolean excludeDelete,
                                                         View ignoreView) {
        ArrayList<PlaceTimeBean> tmpBeans = new ArrayList<PlaceTimeBean>();
        if (excludeDelete) {
            String where = placeText.getText().toString();
            if ((!checkEmpty || !StringUtil.isEmpty(where))
                    && BusinessUtil.isRrightOff(business.getStart(), business.getEnd())) {
                tmpBeans.add(new PlaceTimeBean(where, business.getStart(), business.getEnd()));
            }
        }

        if (addPlaceTimeViews != null && addPlaceTimeViews.size() > 0) {
            for (int i = 0; i < addPlaceTimeViews.size(); i++) {
                if (ignoreView == null || ignoreView != addPlaceTimeViews.get(i)) {
                    PlaceTimeBean ptb = addPlaceTimeViews.get(i).getPlaceTimeBean(checkEmpty);
                    if (ptb != null) {
                        tmpBeans.add(ptb);
                    }
                }
            }
        }
        return tmpBeans;
    }

    /**
     * Returns the earliest and latest of all start and end times; with an empty list list.get(0)
     * throws, so callers must pass at least one bean.
     */
    private long[] getMaxMinTime(ArrayList<PlaceTimeBean> tmpBeans) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i = 0; i < tmpBeans.size(); i++) {
            PlaceTimeBean bean = tmpBeans.get(i);
            list.add(bean.getStartDate());
            list.add(bean.getEndDate());
        }
        Collections.sort(list);
        // Example: rows 1→3 and 2→5 give a sorted list 1,2,3,5 and the result {1, 5}.
        return new long[] { list.get(0), list.get(list.size() - 1) };
    }

    /**
     * Adds a new editable place/time row only when every existing row is complete (beans minus the
     * primary row equals the added rows), with defaults computed from the existing rows by
     * BusinessUtil.getDefStart and getDefEnd.
     */
    private class AddPlaceTimeListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(true, true, null);
            if (tmpBeans.size() - 1 == addPlaceTimeViews.size()) {
                AddPlaceTimeView addPlaceTimeView = new AddPlaceTimeView(
                        BusinessFormActivity.this, new RemoveAddPlaceTimeListener(),
                        new DateChangeListener());
                long start = BusinessUtil.getDefStart(tmpBeans);
                long end = BusinessUtil.getDefEnd(start);
                addPlaceTimeView.setStartWithEnd(start, end);
                addPlaceTimeViews.add(addPlaceTimeView);
                addPlaceTimeContainer.addView(addPlaceTimeView);
            }
            else {
                T.showLong(BusinessFormActivity.this, CONFIRM_ABOVE_NOEMPTY);
            }
        }
    }

    /**
     * Forgets a removed row so it no longer counts in the checks and submission.
     */
    private class RemoveAddPlaceTimeListener implements AddPlaceTimeView.RemoveListener {
        @Override
        public void onRemove(AddPlaceTimeView view) {
            if (addPlaceTimeViews != null) {
                addPlaceTimeViews.remove(view);
            }
        }
    }

    /**
     * Checks start and end edits in an added row against every other row, including the primary
     * one (ignoreView is this row).
     */
    private class DateChangeListener implements AddPlaceTimeView.AddDateChangeListener {
        @Override
        public void onStartChange(AddPlaceTimeView view, long start, long end) {
            // A start that hits another row is refused; a span that conflicts or is out of order
            // collapses to start..start, and otherwise only the start moves.
            ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(false, true, view);
            if (BusinessUtil.isSimpleConflict(start, tmpBeans)) {
                T.showLong(BusinessFormActivity.this, "起始时间与其他出差时间冲突，请重新选择");
            }
            else if (BusinessUtil.isDateConflict(start, end, tmpBeans)) {
                view.setStart(start);
                view.setEnd(start);
            }
            else {
                boolean rightOff = BusinessUtil.isRrightOff(start, end);
                if (!rightOff) {
                    view.setStart(start);
                    view.setEnd(start);
                }
                else {
                    view.setStart(start);
                }
            }
        }

        @Override
        public void onEndChange(AddPlaceTimeView view, long start, long end) {
            // An end before the start is refused; a start conflict is reported, a span conflict
            // collapses the row to end..end, and otherwise only the end moves.
            if (!BusinessUtil.isRrightOff(start, end)) {
                T.showLong(BusinessFormActivity.this, "结束时间不能早于起始时间，请重新选择");
                return;
            }
            ArrayList<PlaceTimeBean> tmpBeans = buildPlaceTimeBeans(false, true, view);
            if (BusinessUtil.isSimpleConflict(start, tmpBeans)) {
                T.showLong(BusinessFormActivity.this, "结束时间与其他出差时间冲突，请重新选择");
            }
            else if (BusinessUtil.isDateConflict(start, end, tmpBeans)) {
                view.setStart(end);
                view.setEnd(end);
            }
            else {
                view.setEnd(end);
            }
        }

        @Override
        public void onListenModifyTime(AddPlaceTimeView view) {
            view.setPlaceTimeBeans(buildPlaceTimeBeans(false, true, view));
        }
    }


    /**
     * Opens the check-in log for the form's time range and mates, as a list or a map depending on
     * the app's list-style setting.
     */
    private class CheckLogListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if (app.getOvertimeListStyle())
                intent.setClass(BusinessFormActivity.this, OvertimeCheckLogActivity.class);
            else
                intent.setClass(BusinessFormActivity.this, OvertimeCheckMapActivity.class);
            intent.putExtra("starttime", business.getStart());
            intent.putExtra("finishtime", business.getEnd());
            intent.putExtra("staffs", business.getMates());
            intent.putExtra("back_text", "出差单");
            BusinessFormActivity.this.startActivity(intent);
            BusinessFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    /**
     * Result of an audit action: success sends the to-do broadcast when function was given and
     * returns the id as both "id" and "cancelid", while failure shows the explanation.
     */
    private class AgreeHandler extends Handler {
        private String id;
        private String actionName;

        public AgreeHandler(String id, String actionName) {
            this.id = id;
            this.actionName = actionName;
        }

        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);

            if (msg == null) {
                return;
            }

            if (msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                if (function != -1) {
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("id", id);
                    intent.putExtra("function", function);
                    sendBroadcast(intent);
                }
                T.showShort(BusinessFormActivity.this, actionName + "成功");
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("cancelid", id);
                setResult(Activity.RESULT_OK, intent);
                BusinessFormActivity.this.finish();
                BusinessFormActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else {
                String tip = obj.optString("explanation");
                T.showShort(BusinessFormActivity.this, tip);
            }
        }
    }


    /**
     * Runs one server action: actions with input rows go to AuditActionActivity (request 9700,
     * type 3); others post directly, after a confirmation dialog when dialogMessge is set.
     */
    private class ActionClickListener implements OnClickListener {
        private ActionBean ab;

        public ActionClickListener(ActionBean ab) {
            this.ab = ab;
        }

        @Override
        public void onClick(View v) {
            if (ab.rowBeans != null && ab.rowBeans.size() > 0) {
                Intent intent = new Intent(BusinessFormActivity.this,
                        AuditActionActivity.class);
                intent.putExtra("action", ab);
                intent.putExtra("extra_staff", business.getMates());
                JSONArray ccs = BusinessUtil.toJSONArray(business
                        .getCc());
                if (ccs != null) {
                    intent.putExtra("extra_cc", ccs.toString());
                }
                intent.putExtra("auditid", business.getId());
                intent.putExtra("type", 3);
                BusinessFormActivity.this
                        .startActivityForResult(intent, 9700);
                BusinessFormActivity.this.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
            else {
                // Audit cc picks are appended to the form's cc list right before the post, so the
                // server receives both.
                if (StringUtil.isEmpty(ab.dialogMessge)) {
                    ArrayList<String> cc = business.getCc();
                    if (cc == null) {
                        cc = new ArrayList<String>();
                    }
                    cc.addAll(auditCc);
                    business.setCc(cc);

                    BusinessHttp.post(BusinessFormActivity.this, new AgreeHandler(
                                    business.getId(), ab.name),
                            business.getId(), ab.action, null, BusinessUtil.toJSONArray(business
                                    .getCc()),
                            BusinessUtil.toJSONArray(business.getMates()));
                    progressbar.setVisibility(View.VISIBLE);
                }
                else {
                    final CustomDialog mDialog = new CustomDialog(
                            BusinessFormActivity.this);
                    mDialog.setCancelable(false);
                    mDialog.setTitle("提示");
                    mDialog.setMessage(ab.dialogMessge);
                    // In this dialog the positive button is labelled "取消" (cancel) and only closes
                    // it, while the negative "确定" (confirm) runs the action.
                    mDialog.setPositiveButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            ArrayList<String> cc = business.getCc();
                            if (cc == null) {
                                cc = new ArrayList<String>();
                            }
                            cc.addAll(auditCc);
                            business.setCc(cc);
                            BusinessHttp.post(BusinessFormActivity.this, new AgreeHandler(
                                    business.getId(), ab.name),
                                    business.getId(), ab.action, null,
                                    BusinessUtil.toJSONArray(business.getCc()),
                                    BusinessUtil.toJSONArray(business.getMates()));
                            progressbar.setVisibility(View.VISIBLE);
                        }
                    });
                    mDialog.showDialog();
                }
            }
        }

    }
}
