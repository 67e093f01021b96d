/*
 * Shows a screen where the user picks staff to add as extra signers and writes a short
 * explanation, then submits it either for one item (the "id" extra) or for each item of a batch
 * (the "datas" extra). onCreate reads the extras, builds the views and, when opinions are enabled,
 * fetches common reasons through QueryReasonTask into queryHander. The staff picker's result fills
 * signChoiced, and doSubmit starts AddSignTask or HandleExternalTodoTask, each replying to
 * submitHandler. For a batch, the static CAMApp.batExternalDealtBeanMap holds the items still
 * awaiting a reply, and the screen reports a summary only once that map is empty.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.activity.ReasonListActivity;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.QueryReasonTask;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class AddSignActivity extends BaseWatcherActivity {

    private RelativeLayout baffleLayout;
    private TextView commomReasonTv;
    private TextView tv_addsign;
    private CAMApp app;
    private LayoutProportion lp;
    private String auditid;
    private RelativeLayout titeLayout;
    private ImageView img_back;
    private TextView tv_back;
    private InstantAutoComplete edt_reason;
    /**
     * batActionStr comes from the "name" extra; it is matched against each batch item's action
     * names and prefixes the batch summary toasts.
     */
    private String backText, batActionStr, typeid;

    /**
     * Staff chosen in SelectStaffActivity; it is sent back to the picker to preselect them, and
     * their codes become the ids submitted.
     */
    private ArrayList<Staff> signChoiced = new ArrayList<Staff>();
    private ArrayList<ExternalDealtBean> externalDealtBeenList;
    /**
     * Ids of batch items that replied with success or failure, used only for the counts in the
     * summary toast.
     */
    private ArrayList<String> succesIds = new ArrayList<String>();
    private ArrayList<String> failIds = new ArrayList<String>();
    /**
     * True only when the "datas" extra is a non-empty list.
     */
    private boolean isBatch = false;

    /**
     * Length cap for the explanation, 30 unless the "extra_max_content_num" extra overrides it; it
     * is used both in the hint and in the input filter.
     */
    private int max_content_num = 30;
    private EditHistoryDB dbHelper;
    private ArrayAdapter<String> reasonAdapter;
    private ArrayList<String> historyList = new ArrayList<String>();
    private ArrayList<ReasonBean> reasonList = new ArrayList<ReasonBean>();

    /**
     * Receives the QueryReasonTask reply: what 0 stores the reason list and what 101 carries text
     * shown as a toast. In every case it hides the baffle that onCreate showed before starting the
     * query.
     */
    private Handler queryHander = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reasonList = (ArrayList<ReasonBean>) msg.obj;
                    break;
                case 101:
                    String why = (String) msg.obj;
                    T.show(AddSignActivity.this, why);
                    break;
            }
            baffleLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    /**
     * Upper bound on how many fetched reasons are offered in the dropdown.
     */
    private int opinionCount;
    /**
     * When true (the default), reasons come from the server query; when false, the dropdown falls
     * back to the local history database.
     */
    private boolean ableAduitOpinion;
    /**
     * When true, a single submission needs a non-empty explanation; a batch submission always
     * needs one.
     */
    private boolean requestResponse;
    /**
     * Request code for the staff picker, told apart from request code 10 used for the reason list.
     */
    private final int FORSULT_ADDSIGN = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_addsign);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // History database for the current tenant, read only when server reasons are disabled.
        dbHelper = app.getHistoryDbHelper(CAMApp.getInstance().getTenant());

        Intent intent = getIntent();
        max_content_num = intent.getIntExtra("extra_max_content_num", 30);

        auditid = intent.getStringExtra("id");
        typeid = intent.getStringExtra("typeid");
        requestResponse = intent.getBooleanExtra("requireresponse", false);
        externalDealtBeenList = (ArrayList<ExternalDealtBean>) intent.getSerializableExtra("datas");
        opinionCount = intent.getIntExtra("opinioncount", 0);
        ableAduitOpinion = intent.getBooleanExtra("ableaduitopinion", true);
        backText = intent.getStringExtra("back_text");
        batActionStr = intent.getStringExtra("name");

        // Batch mode follows from the list alone, but doSubmit tests the single id first, so a
        // non-empty id wins when both extras are present.
        if (externalDealtBeenList != null && externalDealtBeenList.size() > 0) {
            isBatch = true;
        }
        // initUI must run before initAdater and initEvent, which use edt_reason and commomReasonTv
        // that it looks up; it also reads backText and max_content_num set above.
        initUI();
        initAdater();
        initEvent();
        if (ableAduitOpinion) {
            commomReasonTv.setVisibility(View.VISIBLE);
            baffleLayout.setVisibility(View.VISIBLE);
            new QueryReasonTask(this, queryHander, null).exe();
        }
    }

    /**
     * Builds the dropdown entries. With server reasons it takes the first opinionCount texts, e.g.
     * 5 reasons and opinionCount 3 give 3 entries, and opinionCount 0 gives none. Otherwise it
     * loads history records from dbHelper. An empty input gets a new adapter over historyList and
     * the dropdown opens; typed text instead re-runs the filter on it.
     */
    private void showHistoryReason() {
        if (ableAduitOpinion) {
            historyList.clear();
            for (int i = 0; i < reasonList.size(); i++) {
                if (i < opinionCount) {
                    ReasonBean reason = reasonList.get(i);
                    historyList.add(reason.text);
                }
            }
            reasonAdapter.notifyDataSetChanged();
        } else {
            historyList = dbHelper.getHistroryRecode(
                    19, 1);
        }
        String txt = edt_reason.getText().toString();
        if (txt == null || txt.equals("")) {
            reasonAdapter = new ArrayAdapter<String>(this,
                    R.layout.edit_history_item, historyList);
            edt_reason.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            edt_reason.showDropDown();
        } else {
            edt_reason.actionFilter();
        }
    }

    private void initEvent() {
        edt_reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHistoryReason();
            }
        });
        commomReasonTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddSignActivity.this, ReasonListActivity.class);
                // Hands the current reason list to ReasonListActivity; its result comes back in
                // onActivityResult under request code 10.
                intent.putExtra("list", reasonList);
                startActivityForResult(intent, 10);
            }
        });
    }

    private void initAdater() {
        reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item,
                new ArrayList<String>());
        edt_reason.setAdapter(reasonAdapter);
    }

    /**
     * Ignores anything but RESULT_OK. Code 10 replaces reasonList with the returned list and, if a
     * reason was chosen, puts its text in the input. FORSULT_ADDSIGN replaces the staff selection,
     * and a null or empty one clears the name label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 10:
                reasonList = (ArrayList<ReasonBean>) data.getSerializableExtra("list");
                ReasonBean reason = (ReasonBean) data.getSerializableExtra("data");
                if (reason != null) {
                    edt_reason.setText(reason.text);
                    // Places the cursor after the inserted reason text.
                    edt_reason.setSelection(edt_reason.getText().length());
                }
                break;

            case FORSULT_ADDSIGN:
                signChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (signChoiced != null && signChoiced.size() > 0) {
                    tv_addsign.setText(GetAttdsCCsUtil.getNameStringByArray(signChoiced));
                } else {
                    tv_addsign.setText("");
                }
                break;
        }
    }

    /**
     * Receives outcomes from both submit tasks: what 0 is success and what 2 is failure. Batch
     * replies carry the item id under "id" in the message data, and arg1 carries the action.
     */
    private Handler submitHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //成功
                case 0:
                    String message = null;
                    // If obj is not a String, the cast's exception is swallowed and message stays
                    // null, so the default success toast is used.
                    try {
                        message = (String) msg.obj;
                    } catch (Exception e) {
                    }
                    if (isBatch) {
                        String id = msg.getData().getString("id");
                        // The item is read before it is removed so that its typeid can go into the
                        // broadcast.
                        ExternalDealtBean externalDealt = CAMApp.batExternalDealtBeanMap.get(id);
                        CAMApp.batExternalDealtBeanMap.remove(id);
                        succesIds.add(id);

                        // Tells listeners of this broadcast action which item was handled and with
                        // which action, one broadcast per successful item.
                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("function", 9797);
                        if (externalDealt != null) {
                            intent.putExtra("typeid", externalDealt.typeid);
                        }
                        intent.putExtra("id", id);
                        intent.putExtra("action", msg.arg1);
                        sendBroadcast(intent);

                        // An empty map means every dispatched item has replied. For example, with
                        // 3 items where 2 succeed and 1 fails, the summary with counts 2 and 1
                        // appears after the third reply, whatever the order.
                        if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
                            if (failIds.size() > 0) {
                                String wholeMsg = batActionStr + "\u6210\u529f" + succesIds.size()
                                        + "\u6761,"
                                        + batActionStr + "\u5931\u8d25" + failIds.size()
                                        + "\u6761";
                                T.showLong(AddSignActivity.this, wholeMsg);
                            } else {
                                T.showLong(AddSignActivity.this, batActionStr + "\u6210\u529f");
                            }
                            goback(RESULT_OK);
                        }
                    } else {
                        // A single success shows the server's message when present, otherwise a
                        // fixed text, then broadcasts using the extras' id and typeid.
                        if (TextUtils.isEmpty(message)) {
                            T.showShort(CAMApp.getInstance(), "\u64cd\u4f5c\u6210\u529f");
                        } else {
                            T.showShort(CAMApp.getInstance(), message);
                        }

                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("function", 9797);
                        intent.putExtra("typeid", typeid);
                        intent.putExtra("action", msg.arg1);
                        intent.putExtra("id", auditid);
                        sendBroadcast(intent);

                        goback(RESULT_OK);
                    }
                    break;

                //失败
                case 2:
                    // A batch failure is recorded like a success. When it is the last reply, any
                    // success leads to the counted summary and RESULT_OK; with no successes the
                    // screen stays open with the baffle hidden so the user can submit again.
                    if (isBatch) {
                        String id = msg.getData().getString("id");
                        CAMApp.batExternalDealtBeanMap.remove(id);
                        failIds.add(id);

                        if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
                            if (succesIds.size() > 0) {
                                T.showLong(AddSignActivity.this, batActionStr + "\u6210\u529f" + succesIds.size()
                                        + "\u6761,"
                                        + batActionStr + "\u5931\u8d25" + failIds.size()
                                        + "\u6761");
                                goback(RESULT_OK);
                            } else {
                                if (succesIds.size() == 0) {
                                    T.showShort(AddSignActivity.this, "\u5355\u636e\u52a0\u7b7e\u5931\u8d25");
                                    Helper.waitingOff(baffleLayout);
                                } else {
                                    T.showLong(AddSignActivity.this, batActionStr + "\u6210\u529f");
                                    goback(RESULT_OK);
                                }
                            }
                        }
                    } else {
                        // A single failure keeps the screen open and shows the reply text only
                        // when obj is a String.
                        Helper.waitingOff(baffleLayout);
                        if (null != msg.obj && msg.obj instanceof String) {
                            String obj = (String) msg.obj;
                            T.showShort(CAMApp.getInstance(), obj);
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled.
            return true;
        }
    });

    /**
     * Opens the staff picker, passing the current choice so it starts preselected.
     */
    private class AddSignListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddSignActivity.this, SelectStaffActivity.class);
            if (signChoiced != null && signChoiced.size() > 0) {
                intent.putExtra("newList", signChoiced);
            }
            startActivityForResult(intent, FORSULT_ADDSIGN);
            AddSignActivity.this.overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Inflates the progress view into the baffle and hides it at once, so it shows only while
     * waiting on a task. Title, back icon and submit sizes come from LayoutProportion.
     */
    private void initUI() {
        View lyt_progress = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) lyt_progress.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);

        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(lyt_progress);
        Helper.waitingOff(baffleLayout);

        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback(RESULT_CANCELED);
            }
        });
        img_back = (ImageView) findViewById(R.id.img_backicon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        RelativeLayout addSign_layout = (RelativeLayout) findViewById(R.id.rl_addsign);

        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        tv_addsign = (TextView) findViewById(R.id.tv_addsign);

        edt_reason = (InstantAutoComplete) findViewById(R.id.edt_reason);
        // The hint states the same max_content_num limit that the LengthFilter below enforces
        // while typing.
        String hint = "\u8bf7\u8f93\u5165\u52a0\u7b7e\u8bf4\u660e(\u6700\u591a" + max_content_num
                + "\u4e2a\u5b57\u7b26)";
        edt_reason.setHint(hint);
        edt_reason.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(max_content_num)
        });
        TextView mReasonTv = (TextView) findViewById(R.id.tv_reason);
        commomReasonTv = (TextView) findViewById(R.id.edit_reason_tv);
        // Top padding that centres the text in a row. For example, tableRowH 100 and text size 40
        // give (100 - 56.664) / 2 = 21.668, which truncates to 21 px for both the label and the
        // input.
        int py = (int) ((lp.tableRowH - mReasonTv.getTextSize() * 1.4166f) / 2);
        mReasonTv.setPadding(0, py, 0, 0);
        edt_reason.setPadding(0, py, 0, 0);

        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.getLayoutParams().width = lp.submitW;
        submit.getLayoutParams().height = lp.submitH;
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                doSubmit();
            }
        });
        addSign_layout.setOnClickListener(new AddSignListener());
    }

    /**
     * Hides the keyboard, requires at least one chosen staff member, and collects their codes
     * before choosing single or batch mode.
     */
    private void doSubmit() {
        Helper.hideInputMethod(this, edt_reason);
        String content = edt_reason.getText().toString().trim();
        if (signChoiced == null || signChoiced.size() == 0) {
            T.showShort(this, "\u8bf7\u9009\u62e9\u52a0\u7b7e\u4eba\u5458");
            return;
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < signChoiced.size(); i++) {
            ids.add(signChoiced.get(i).getCode());
        }
        // 单个加签
        if (!StringUtil.isEmpty(auditid)) {
            // In single mode the explanation is required only when requestResponse is set.
            if (TextUtils.isEmpty(content) && requestResponse) {
                T.showShort(this, "\u8bf7\u586b\u5199\u52a0\u7b7e\u8bf4\u660e");
                return;
            }
            Helper.waitingOn(baffleLayout);
            new AddSignTask(this, submitHandler, null).submit(auditid, content, ids);
        }
        //多个加签
        else if (isBatch) {
            if (StringUtil.isEmpty(content)) {
                T.showShort(this, "\u8bf7\u586b\u5199\u52a0\u7b7e\u8bf4\u660e");
                return;
            }
            // The shared map and failIds are reset so that entries from an earlier batch do not
            // count against this one.
            CAMApp.batExternalDealtBeanMap.clear();
            failIds.clear();
            Helper.waitingOn(baffleLayout);
            for (int i = 0; i < externalDealtBeenList.size(); i++) {
                // If no action name matches batActionStr, action stays 0 and isrequeststaff false,
                // so the item is still sent to HandleExternalTodoTask with action 0.
                int action = 0;
                boolean isrequeststaff = false;
                ExternalDealtBean dealt = externalDealtBeenList.get(i);
                for (int j = 0; j < dealt.actionList.size(); j++) {
                    if (batActionStr.equals(dealt.actionList.get(j).name)) {
                        action = dealt.actionList.get(j).action;
                        isrequeststaff = dealt.actionList.get(j).isrequeststaff;
                        break;
                    }
                }
                // Items whose matched action needs a staff choice are skipped and never added to
                // the map. If every item is skipped, the baffle is hidden after the loop.
                if (!isrequeststaff) {
                    // The item enters the map before its task starts, so its reply finds an entry
                    // to remove when completion is checked.
                    CAMApp.batExternalDealtBeanMap.put(dealt.id, dealt);
                    // 6002: add-sign action
                    if (action == 6002) {
                        new AddSignTask(this, submitHandler, null).submit(dealt.id, content, ids);
                    } else {
                        // Every action other than 6002 goes through the generic handler, carrying
                        // the same explanation text.
                        new HandleExternalTodoTask(AddSignActivity.this, submitHandler, null)
                                .exe(dealt.id, action, content, true);
                    }
                }
            }
            if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
                Helper.waitingOff(baffleLayout);
                T.showShort(this, "\u65e0\u53ef\u64cd\u4f5c\u5355\u636e");
            }
        } else {
            T.showShort(this, "\u65e0\u53ef\u64cd\u4f5c\u5355\u636e");
        }
    }

    /**
     * Only RESULT_OK is set explicitly; a cancel leaves the activity's default result. Both paths
     * finish with the slide-right animation.
     */
    private void goback(int resultCode) {
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
        }
        finish();
        AddSignActivity.this.overridePendingTransition(
                R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback so that it closes with the same animation and a
        // cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
