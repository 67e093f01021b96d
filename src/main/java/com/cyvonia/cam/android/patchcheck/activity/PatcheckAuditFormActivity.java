/*
 * Shows one correction request (a Patcheck record) on a read-only form and, when its state is 0,
 * lets the user pick an audit result, edit the copy list, approve it or start a rejection. The
 * record comes either from the intent's "object" extra or, when an "id" extra is present, from
 * PatcheckListTask, whose reply PushHandler turns into pc before calling setView. The fields pc,
 * from, function and pushId are shared by the activity, its handlers and its click listeners, and
 * setView must run only after pc is set. Approval goes through PatcheckAuditTask and AuditHandler;
 * rejection and the pickers report back through onActivityResult, and both outcomes are passed to
 * the caller with setResult before the screen finishes.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.activity.BusinessMemActivity;
import com.cyvonia.cam.android.patchcheck.Utils.PatcheckPhotoUtil;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.task.PatcheckAuditTask;
import com.cyvonia.cam.android.patchcheck.task.PatcheckListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckAuditFormActivity extends BaseWatcherActivity {
    /**
     * Request code for PatcheckRejectActvity; its result is handed on to this screen's caller
     * unchanged.
     */
    public static final int REQUEST_CODE_REJECT = 1;
    private final int REQUEST_CODE_RESULT = 2;
    private final int REQUEST_CODE_CC = 3;
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private View progressbar  = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    /**
     * Label for the back button, read from the "back" extra; it is still empty when
     * initNavigationBar first shows it.
     */
    private String backStr = "";
    private String titleStr = "考勤修正申请单";
    private LayoutProportion lp = null;
    /**
     * Record on display; it stays null until onCreate reads it from the intent or PushHandler
     * builds it, and onActivityResult ignores every result while it is null.
     */
    private Patcheck pc = null;
    private RelativeLayout stateLayout = null;
    private RelativeLayout appcantLayout = null;
    private RelativeLayout excLayout = null;
    private RelativeLayout applyLayout = null;
    private RelativeLayout whyLayout = null;
    private RelativeLayout resultLayout = null;
    private RelativeLayout auditorLayout = null;
    private RelativeLayout reasonLayout = null;
    private RelativeLayout picLayout = null;
    private RelativeLayout ccLayout = null;
    private LinearLayout auditLayout = null;
    private TextView stateText = null;
    private TextView appcantText = null;
    private TextView excText = null;
    private TextView applyText = null;
    private TextView resultText = null;
    private InstantAutoComplete whyText = null;
    private InstantAutoComplete reasonText = null;
    private TextView ccText = null;
    private TextView auditorText = null;
    private ImageView resultEnter = null;
    private ImageView ccEnter = null;
    private Button agreeBtn = null;
    private Button disagreeBtn = null;
    private NoScrollGrid picGrid = null;
    private TextView picTv = null;
    private View bodyView = null;
    /**
     * Code of the list the record belongs to: read from the intent, or worked out by
     * PatcheckUtil.getAuditFrom in the load-by-id path; setView uses it for the back label and
     * whenback returns it.
     */
    private int from;
    /**
     * Is -1 when the "function" extra is absent; any other value is passed to the reject screen
     * and sent in the broadcast after a successful audit, and it makes setView show the plain back
     * label.
     */
    private int function;

    /**
     * A non-empty value means the record has to be loaded by id instead of being read from the
     * intent.
     */
    private String pushId = null;
    private boolean isFromNeedDealt = false;

    private PatcheckPhotoUtil photoUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // initNavigationBar must run first, because initBody reads lp, body and backLayout, which
        // it sets.
        initNavigationBar();
        initBody();
        // Built after initBody because it needs picGrid and picTv, which are still null before
        // that.
        photoUtil = new PatcheckPhotoUtil(
                this,
                picGrid,
                picTv,
                CAMApp.getInstance());
        Intent intent = getIntent();
        function = intent.getIntExtra("function", -1);
        isFromNeedDealt = intent.getBooleanExtra("is_from_needdealt", false);
        pushId = getIntent().getStringExtra("id");
        backStr = intent.getStringExtra("back");
        // Early back label; setView replaces it once the record is on screen.
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }

        // Load-by-id path: pc is still null here, so the form is filled only when PushHandler gets
        // the list reply, builds pc and calls setView.
        if (!StringUtil.isEmpty(pushId)) {
            new PatcheckListTask(this, new PushHandler(), null).exe(-1, -1, -1,
                    pushId);

        } else {
            // Intent path: the record and its list code arrive ready-made, so the form can be
            // filled at once.
            from = intent.getIntExtra("from", -1);
            pc = (Patcheck) intent.getSerializableExtra("object");
            setView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A result that arrives before the record is loaded has nothing to update, so it is
        // dropped.
        if (pc == null) {
            return;
        }
        String id = "";
        int state = 2;
        String option = "";
        String result = "";
        switch (requestCode) {
            // The reject screen did the rejection itself, so its id, state (2 if absent) and
            // option are handed on to this screen's caller and the form closes.
            case REQUEST_CODE_REJECT:
                if (data != null) {
                    id = data.getStringExtra("id");
                    state = data.getIntExtra("state", 2);
                    option = data.getStringExtra("option");
                    Intent rejectIntent = new Intent();
                    rejectIntent.putExtra("id", id);
                    rejectIntent.putExtra("state", state);
                    rejectIntent.putExtra("option", option);
                    setResult(Activity.RESULT_OK, rejectIntent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
                break;
            // The chosen result goes into pc so audit sends it; the label changes only for a
            // non-empty result, but pc takes the value even when it is empty or null.
            case REQUEST_CODE_RESULT:// 审批结果
                if (data != null) {
                    result = data.getStringExtra("result");
                    pc.setResult(result);
                    if (resultText != null && !StringUtil.isEmpty(result)) {
                        resultText.setText(result);
                    }
                }
                break;
            case REQUEST_CODE_CC:// 抄送人
                if (data != null) {
                    // The picker returns staff objects; only their ids are kept in pc, and the
                    // label is rebuilt from them.
                    ArrayList list = (ArrayList) data.getSerializableExtra("newList");
                    if (list != null) {
                        ArrayList<String> ids = PatcheckUtil.toIdList(list);
                        if (pc != null) {
                            pc.setCc(ids);
                        }
                        if (ccText != null && ids != null) {
                            ccText.setText(PatcheckUtil.getCcString(ids));
                            // More than two people are cut in the middle so both ends of the list
                            // stay visible, e.g. three ids give MIDDLE and two give END.
                            if (pc.getCc().size() > 2) {
                                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                            } else {
                                ccText.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called at the end of setView, so pc is set; the result row can be tapped only when the state
     * is 0.
     */
    private void listener() {
        if (pc.getState() == 0) {
            resultLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("attendId", pc.getAttendId());
                    intent.setClass(PatcheckAuditFormActivity.this,
                            AttendResultActivity.class);
                    // AttendResultActivity gets the attendance id; its choice comes back as
                    // REQUEST_CODE_RESULT and is stored in pc.
                    startActivityForResult(intent, REQUEST_CODE_RESULT);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        }
        // With state 0 the copy list can be edited in SelectStaffActivity; in other states a
        // non-empty list opens BusinessMemActivity, which returns no result.
        ccLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pc != null) {
                    Intent intent = new Intent();
                    if (pc.getState() == 0) {
                        // The current ids are turned back into staff objects so the picker opens
                        // with them already chosen.
                        intent.putExtra("hasSelf", false);
                        intent.putExtra("newList",
                                PatcheckUtil.toStaffList(pc.getCc()));
                        intent.setClass(PatcheckAuditFormActivity.this,
                                SelectStaffActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CC);
                    } else {
                        // An empty or null list in a non-editable state starts nothing, though the
                        // slide animation below is still set.
                        if (pc.getCc() != null && pc.getCc().size() != 0) {
                            intent.putExtra("from", 3);
                            intent.putExtra("peoplelist", pc.getCc());
                            intent.setClass(PatcheckAuditFormActivity.this,
                                    BusinessMemActivity.class);
                            startActivity(intent);
                        }
                    }
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Inflates the form, binds every row and sizes them from lp; lp, body and backLayout must
     * already be set by initNavigationBar.
     */
    private void initBody() {
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_patch_check_form_audit, null);
        stateLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_state_layout);
        appcantLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_applicant_layout);
        excLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_exc_layout);
        applyLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_apply_layout);
        picLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_pic_layout);
        whyLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_why_layout);
        resultLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_result_layout);
        auditorLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_auditor_layout);
        reasonLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_reason_layout);
        ccLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_audit_cc_layout);
        auditLayout = (LinearLayout) bodyView
                .findViewById(R.id.patchcheck_audit_action_layout);
        picGrid = (NoScrollGrid) bodyView
                .findViewById(R.id.patchcheck_audit_photo_grid);
        stateText = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_state);
        appcantText = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_applicant);
        excText = (TextView) bodyView.findViewById(R.id.patchcheck_audit_exc);
        applyText = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_apply);
        resultText = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_result);
        whyText = (InstantAutoComplete) bodyView
                .findViewById(R.id.patchcheck_audit_why);
        picTv = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_pic_text);
        reasonText = (InstantAutoComplete) bodyView
                .findViewById(R.id.patchcheck_audit_reason);
        auditorText = (TextView) bodyView
                .findViewById(R.id.patchcheck_audit_auditor);
        ccText = (TextView) bodyView.findViewById(R.id.patchcheck_audit_cc);
        resultEnter = (ImageView) bodyView
                .findViewById(R.id.patchcheck_audit_result_enter);
        ccEnter = (ImageView) bodyView
                .findViewById(R.id.patchcheck_audit_cc_enter);
        agreeBtn = (Button) bodyView.findViewById(R.id.patchcheck_audit_agree);
        disagreeBtn = (Button) bodyView
                .findViewById(R.id.patchcheck_audit_disagree);
        body.addView(bodyView);
        // Single-line rows get the fixed table row height; the reason rows below get only a
        // minimum so longer text can make them taller.
        stateLayout.getLayoutParams().height = lp.tableRowH;
        appcantLayout.getLayoutParams().height = lp.tableRowH;
        applyLayout.getLayoutParams().height = lp.tableRowH;
        excLayout.getLayoutParams().height = lp.tableRowH;
        auditorLayout.getLayoutParams().height = lp.tableRowH;
        resultLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        whyLayout.setMinimumHeight(lp.tableRowH_Reason);
        reasonLayout.setMinimumHeight(lp.tableRowH_Reason);
        ccLayout.getLayoutParams().height = lp.tableRowH;
        // Each button is 0.88 of the reference sizes, truncated to int, e.g. a layoutW of 1000
        // gives a width of 880.
        agreeBtn.getLayoutParams().height = (int)(lp.more_item_otherH * 0.88);
        agreeBtn.getLayoutParams().width = (int)(lp.layoutW * 0.88);
        disagreeBtn.getLayoutParams().height = (int)(lp.more_item_otherH * 0.88);
        disagreeBtn.getLayoutParams().width = (int)(lp.layoutW * 0.88);
        ccEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        resultEnter.getLayoutParams().height = lp.item_enter;
        resultEnter.getLayoutParams().width = lp.item_enter;
        // The on-screen back button does the same as the hardware back key, so both paths return
        // the same result.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whenback();
            }
        });
    }

    /**
     * Sets up the shared title bar and the progress overlay; lp is taken from the app here and
     * used by initBody.
     */
    private void initNavigationBar() {
        CAMApp camApp = CAMApp.getInstance();
        lp = camApp.getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        rightLayout.setVisibility(View.GONE);
        title.setText(titleStr);
        // backStr is still empty at this point because onCreate reads the extra later.
        backText.setText(backStr);
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        // Progress overlay sized to the full screen height and added to body before the form;
        // audit and the handlers switch its visibility.
        progressbar  = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        body.addView(progressbar);
    }

    /**
     * Fills every row from pc, hides rows that have nothing to show, and wires the buttons and row
     * taps, so pc must be non-null.
     */
    private void setView() {
        if (!StringUtil.isEmpty(pushId)) {
            if (!StringUtil.isEmpty(backStr)) {
                backText.setText(backStr);
            } else {
                backText.setText("常用");
            }
        } else {
            // Opened from a list, with no function and not from the to-do path, the back label
            // names that list through from; otherwise it is a fixed label.
            if (function == -1 && !isFromNeedDealt) {
                backText.setText(PatcheckUtil.getAuditListTitleStr(from));
            } else {
                backText.setText("返回");
            }
        }
        String stateStr = PatcheckUtil.getStateStr(pc.getState());
        if (!StringUtil.isEmpty(stateStr)) {
            stateText.setText(stateStr);
        }
        if (!StringUtil.isEmpty(pc.getApplicant())) {
            appcantText.setText(pc.getApplicant());
        }
        if (!StringUtil.isEmpty(pc.getExc())) {
            excText.setText(PatcheckUtil.getExcStr(pc.getDate(), pc.getExc()));
        }
        if (!StringUtil.isEmpty(pc.getApply())) {
            applyText.setText(pc.getApply());
        }
        // A filled-in reason is shown read-only.
        if (!StringUtil.isEmpty(pc.getWhy())) {
            whyText.setText(pc.getWhy());
            whyText.setEnabled(false);
        }
        // The photo grid shows only when there are pictures, and they cannot be deleted here.
        if (pc.getPicList() != null && pc.getPicList().size() > 0) {
            picLayout.setVisibility(View.VISIBLE);
            photoUtil.setWorklog(pc);
            photoUtil.setPicByMR(pc);
            photoUtil.setCanDel(false);
        } else {
            picLayout.setVisibility(View.GONE);
        }
        // State 0 makes the result row editable with an arrow and defaults the result to the
        // applied value, also stored in pc so approving without a choice still sends it; state 1
        // shows the stored result read-only, state 2 hides the row, and other states keep the
        // layout's own setting.
        if (pc.getState() == 0) {
            resultLayout.setVisibility(View.VISIBLE);
            resultEnter.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(pc.getApply())) {
                resultText.setText(pc.getApply());
            }
            pc.setResult(pc.getApply());
        } else if (pc.getState() == 1) {
            resultLayout.setVisibility(View.VISIBLE);
            resultEnter.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(pc.getResult())) {
                resultText.setText(pc.getResult());
            }
        } else if (pc.getState() == 2) {
            resultLayout.setVisibility(View.GONE);
        }
        // Auditor and rejection reason rows are hidden when they have no text.
        if (!StringUtil.isEmpty(pc.getAuditor())) {
            auditorText.setText(pc.getAuditor());
        } else {
            auditorLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(pc.getReason())) {
            reasonText.setText(pc.getReason());
            reasonText.setEnabled(false);
        } else {
            reasonLayout.setVisibility(View.GONE);
        }
        // An empty list in a state other than 0 shows a fixed text with no arrow; in state 0 the
        // empty text stays so people can still be added.
        if (pc.getCc() != null) {
            ccText.setText(PatcheckUtil.getCcString(pc.getCc()));
            int num = pc.getCc().size();
            if (num == 0) {
                if (pc.getState() != 0) {
                    ccText.setText("无");
                    ccEnter.setVisibility(View.GONE);
                }
            } else {
                if (num > 2) {
                    ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    ccText.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } else {
            ccText.setText(" ");
        }
        // Audit buttons exist only for state 0: action 0 approves and action 1 opens the reject
        // screen.
        if (pc.getState() == 0) {
            agreeBtn.setText("同意");
            disagreeBtn.setText("驳回");
            agreeBtn.setOnClickListener(new AuditListener(0));
            disagreeBtn.setOnClickListener(new AuditListener(1));
        } else {
            auditLayout.setVisibility(View.GONE);
        }
        listener();
    }

    /**
     * Click handler shared by both buttons; the action given at construction picks the path, and
     * any value other than 0 or 1 does nothing.
     */
    private class AuditListener implements View.OnClickListener {
        private int action;

        public AuditListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (action == 0) {
                check();
            } else if (action == 1) {
                // The reject screen gets the whole record, its copy list, from = 3 and the
                // function when set; what it returns is handled as REQUEST_CODE_REJECT.
                Intent intent = new Intent();
                intent.putExtra("from", 3);
                intent.putExtra("ccs", pc.getCc());
                intent.putExtra("object", pc);
                if (function != -1) {
                    intent.putExtra("function", function);
                }
                intent.setClass(PatcheckAuditFormActivity.this,
                        PatcheckRejectActvity.class);
                startActivityForResult(intent, REQUEST_CODE_REJECT);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }

    }

    /**
     * Approval needs a non-empty result label; when it is empty only a toast is shown and no
     * request is sent.
     */
    private void check() {
        if (resultText != null) {
            if (StringUtil.isEmpty(resultText.getText().toString())) {
                showToast("请选择审批结果");
            } else {
                audit(0);
            }
        }
    }

    /**
     * Sends id, state, result, reason and copy list, then shows the overlay; AuditHandler gets the
     * same state so it can pick the toast and the returned state.
     */
    private void audit(int state) {
        if (pc != null) {
            new PatcheckAuditTask(this, new AuditHandler(state), null).exe(
                    pc.getId(), state, pc.getResult(), pc.getReason(),
                    pc.getCc());
            if (progressbar != null) {
                progressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the load-by-id reply: it builds pc from the list, fills the form, and hides the
     * overlay first whatever the outcome.
     */
    private class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            if (msg == null || msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                JSONArray array = obj.optJSONArray("list");
                if (array != null) {
                    // Each element replaces pc, so the last one is shown; a two-element list shows
                    // the second record.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object;
                        try {
                            object = (JSONObject) array.get(i);

                            pc = new Patcheck();
                            pc.setId(object.optString("id"));
                            pc.setState(object.optInt("state"));
                            pc.setDate(object.optLong("date"));

                            // The server's "result" field is the exception shown in the exc row,
                            // while "auditresult" is the audit result and "reject" the rejection
                            // reason.
                            pc.setExc(object.optString("result"));
                            pc.setApply(object.optString("applyresult"));
                            pc.setWhy(object.optString("applyreason"));
                            pc.setResult(object.optString("auditresult"));
                            pc.setReason(object.optString("reject"));
                            pc.setAuditor(object.optString("auditor"));
                            pc.setApplicant(object.optString("applyname"));
                            pc.setAttendId(object.optString("attendanceid"));
                            JSONArray imagearray = object
                                    .optJSONArray("images");
                            if (imagearray != null && imagearray.length() > 0) {
                                pc.setPicList(PatcheckUtil
                                        .getPicinfoListByArray(imagearray));
                            }
                            // Empty copy entries are skipped; without a "ccs" array the copy list
                            // is left as it was.
                            JSONArray ccarray = object.optJSONArray("ccs");
                            if (ccarray != null) {
                                ArrayList<String> cclist = new ArrayList<String>();
                                for (int j = 0; j < ccarray.length(); j++) {
                                    String s = ccarray.optString(j);
                                    if (!StringUtil.isEmpty(s)) {
                                        cclist.add(s);
                                    }
                                }
                                pc.setCc(cclist);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // An empty list leaves pc null, so the form is never filled; for state 0 the
                    // result is defaulted as in setView.
                    if (pc != null) {
                        if (pc.getState() == 0) {
                            pc.setResult(pc.getApply());
                        }
                        from = PatcheckUtil.getAuditFrom(pc.getState());
                        setView();
                    }

                }

            } else {
                // On failure the server's explanation is shown and the audit buttons are hidden,
                // so nothing can be sent for a record that did not load.
                String ex = obj.optString("explanation");
                T.showShort(PatcheckAuditFormActivity.this, ex);
                if (auditLayout != null) {
                    auditLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles the audit reply; action is the state passed to audit and decides the toast and the
     * state returned.
     */
    private class AuditHandler extends Handler {
        private int action;

        public AuditHandler(int state) {
            action = state;
        }

        @Override
        public void handleMessage(Message msg) {
            if (progressbar != null) {
                progressbar.setVisibility(View.GONE);
            }
            if (msg == null || msg.obj == null) {
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if (obj == null) {
                return;
            }
            if (Helper.check(obj)) {
                if (action == 0) {
                    showToast("已同意");
                } else if (action == 1) {
                    showToast("已驳回");
                }
                // One fewer item is waiting for approval, so the app-wide count drops by one.
                CAMApp.getInstance().minusPatchcheckApproval(1);

                // Only callers that passed a function get the broadcast with the record id.
                if (function != -1) {
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("id", pc.getId());
                    intent.putExtra("function", function);
                    sendBroadcast(intent);
                }

                Intent intent = new Intent();
                intent.putExtra("id", pc.getId());
                // Action 0 is returned as state 1 and any other action as state 2.
                intent.putExtra("state",
                        action == 0 ? 1 : 2);
                intent.putExtra("option", pc.getReason());
                intent.putExtra("result", pc.getResult());
                intent.putExtra("ccs", pc.getCc());
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                // On failure the screen stays open so the user can try again, with a fallback
                // message when the server gives none.
                String message = obj.optString("explanation");
                if (!StringUtil.isEmpty(message)) {
                    showToast(message);
                } else {
                    showToast("审批失败，请稍候再试");
                }
            }
        }
    }

    /**
     * Empty texts are skipped so no blank toast appears.
     */
    private void showToast(String text) {
        if (!StringUtil.isEmpty(text)) {
            T.showShort(this, text);
        }
    }

    /**
     * Only the load-by-id path returns from with RESULT_OK; the intent path finishes without
     * setting a result here.
     */
    private void whenback() {
        if (!StringUtil.isEmpty(pushId)) {
            Intent intent = new Intent();
            intent.putExtra("from", from);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so whenback sets the same result as the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
