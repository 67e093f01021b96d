package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cyvonia.cam.android.customform.activity.ReasonListActivity;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.QueryReasonTask;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ResponseActivity extends BaseWatcherActivity {

    /**
     * The "extra_max_content_num" extra overrides this default of 30; the value drives the length
     * filter, the hint and the remaining-characters counter.
     */
    private int max_content_num = 30;
    private InstantAutoComplete contentText = null;
    private TextView backTv = null;
    private TextView numTipText = null;
    /**
     * Feeds the suggestion dropdown; showHistoryReason refills or replaces it on each tap of the
     * input.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    private ArrayAdapter<String> reasonAdapter;

    private Handler delayShowHistoryHandler = new Handler();

    private String auditid;
    /**
     * Defaults to -1 when the extra is absent, and is sent only for single-item submits; batch
     * items use the action matched by name.
     */
    private int action;
    /**
     * When true, a single-item submit with empty text is refused; when false, it goes ahead with a
     * null reason.
     */
    private boolean requestResponse;

    private ArrayList<ExternalDealtBean> externalDealtBeenList;
    /**
     * failIds is cleared at the start of each batch submission; the sizes of both lists feed the
     * summary toast.
     */
    private ArrayList<String> succesIds = new ArrayList<String>();
    private ArrayList<String> failIds = new ArrayList<String>();
    /**
     * Set only when the "datas" list is non-empty.
     */
    private boolean isBatch = false;
    /**
     * Used as the action name matched against each batch item's action list, and as the verb in
     * the batch result toasts.
     */
    private String batActionStr;
    private String backText;
    private RelativeLayout baffleLayout;
    private EditHistoryDB dbHelper;
    private boolean ableAduitOpinion;// 是否配置了可以选择意见
    /**
     * Caps how many of the loaded reasons are offered as suggestions.
     */
    private int opinionCount;
    private TextView commomReasonTv;
    /**
     * Replaced both by the QueryReasonTask reply and by the list that comes back from
     * ReasonListActivity.
     */
    private ArrayList<ReasonBean> reasonList = new ArrayList<ReasonBean>();
    private String typeid;


    /**
     * Gets the reason-query reply: what 0 carries the reason list and what 101 carries an error
     * text to show.
     */
    private Handler queryHander = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reasonList = (ArrayList<ReasonBean>)msg.obj;
                    break;

                case 101:
                    String error = (String)msg.obj;
                    T.show(ResponseActivity.this, error);
                    break;
            }
            // The overlay is hidden for every message, so the screen becomes usable again even
            // after a failed query.
            baffleLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        CAMApp instance = CAMApp.getInstance();
        dbHelper = instance.getHistoryDbHelper(instance.getTenant());
        Intent intent = getIntent();
        // Read before setContentView and initView, since initView uses it for the filter, hint and
        // counter.
        max_content_num = intent.getIntExtra("extra_max_content_num", 30);
        auditid = intent.getStringExtra("id");
        typeid = intent.getStringExtra("typeid");
        action = intent.getIntExtra("action", -1);
        requestResponse = intent.getBooleanExtra("requireresponse", false);
        externalDealtBeenList = (ArrayList<ExternalDealtBean>)intent
                .getSerializableExtra("datas");
        batActionStr = intent.getStringExtra("name");
        opinionCount = intent.getIntExtra("opinioncount", 0);
        ableAduitOpinion = intent.getBooleanExtra("ableaduitopinion", false);
        // A non-empty list switches the screen to batch mode and tells the user the text applies
        // to all selected items.
        if (externalDealtBeenList != null && externalDealtBeenList.size() > 0)
        {
            T.showLong(ResponseActivity.this, "您填写的内容将用于审批选中的单据");
            isBatch = true;
        }
        backText = intent.getStringExtra("back");
        setContentView(R.layout.activity_reject_customform_reason);
        initView();
        initEvent();
        // The overlay stays up until queryHander receives the reply.
        if (ableAduitOpinion) {
            baffleLayout.setVisibility(View.VISIBLE);
            new QueryReasonTask(this, queryHander, null).exe();
        }
    }

    private void initEvent() {
        commomReasonTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ResponseActivity.this, ReasonListActivity.class);
                intent.putExtra("list", reasonList);
                // Request code 10 is the one onActivityResult checks; the current reasonList is
                // passed along to the picker.
                startActivityForResult(intent, 10);
            }

        });

    }

    private void initView() {
        LayoutProportion lp = CAMApp.getInstance().getProportion();
        LayoutInflater lif = LayoutInflater.from(this);
        // The progress view is added into the overlay container and then hidden; waitingOn shows
        // it during submits.
        View baffle = lif.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffle.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(baffle);
        Helper.waitingOff(baffleLayout);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.reject_reason_title);
        ImageView backIcon = (ImageView) findViewById(R.id.reject_reason_back);
        TextView titleText = (TextView) findViewById(R.id.reject_reason_title_text);
        titleText.setText(getResources().getString(R.string.audit_response));
        commomReasonTv = (TextView) findViewById(R.id.edit_reason_tv);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.reject_reason_back_layout);
        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.reject_reason_edit_layout);
        backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
        backTv.setText(getResources().getString(R.string.back));
        contentText = (InstantAutoComplete) findViewById(R.id.reject_reason_edittext);
        // LengthFilter stops typing past the limit, and EditWatcher keeps the counter in step with
        // the text.
        contentText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(
                max_content_num)
        });
        contentText.setHint("可输入" + max_content_num + "字");
        initAdater();

        numTipText = (TextView) findViewById(R.id.reject_reason_edit_numtip);
        Button submitButton = (Button) findViewById(R.id.reject_reason_submit);
        numTipText.setText(String.valueOf(max_content_num));

        // A quarter of the screen height below the title bar; it is used as the editor's minimum
        // height only when opinions are disabled.
        int height = (DensityUtil.getScreenHeight(this) - lp.titleH) / 4;
        contentText.addTextChangedListener(new EditWatcher());

        Helper.setHeightAndWidth(backIcon, lp.title_backH, lp.title_backW);
        Helper.setHeightAndWidth(submitButton, lp.submitH, lp.submitW);

        titleLayout.getLayoutParams().height = lp.titleH;

        showBackText();

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback(RESULT_CANCELED);

            }
        });

        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryReason();
            }
        });
        submitButton.setOnClickListener(new SubmitListener());

        // Clearing the text triggers EditWatcher, which also sets the counter, so the counter
        // reads the full limit either way.
        contentText.setText("");
        numTipText.setText(String.valueOf(max_content_num));
        // With opinions enabled, the picker is shown and the counter is hidden; otherwise the
        // editor gets its minimum height and the counter shows.
        if (ableAduitOpinion) {
            commomReasonTv.setVisibility(View.VISIBLE);
            numTipText.setVisibility(View.GONE);
        }
        else {
            editLayout.setMinimumHeight(height);
            commomReasonTv.setVisibility(View.GONE);
            numTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts with an empty list; showHistoryReason later binds a new adapter over the real
     * suggestions.
     */
    private void initAdater() {
        reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item,
                new ArrayList<String>());
        contentText.setAdapter(reasonAdapter);
    }

    private void showHistoryReason(){
        // At most opinionCount reasons are copied in order; for example, 5 loaded reasons with an
        // opinionCount of 3 gives the first three, and 0 gives none.
        if (ableAduitOpinion) {
        	historyList.clear();
            for (int i = 0; i < reasonList.size(); i++) {
            	if(i<opinionCount) {
            		ReasonBean bean = reasonList.get(i);
            		historyList.add(bean.text);
            	}
            }
            reasonAdapter.notifyDataSetChanged();
        }
        else {
            // The same keys (19, 1) are used by replace in submitHandler, so past successful texts
            // come back here.
            historyList = dbHelper.getHistroryRecode(19, 1);
        }
        String hostString = contentText.getText().toString();
        // With empty input, a fresh adapter is bound to the current historyList and the dropdown
        // opens; typed text goes to actionFilter instead.
        if(hostString==null||hostString.equals("")){
            reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item,
                    historyList);
            contentText.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            contentText.showDropDown(); 
        }else{
            contentText.actionFilter();
        }
    }

    /**
     * The label keeps the default back string unless the "back" extra is non-empty.
     */
    private void showBackText(){
        if (!StringUtil.isEmpty(backText)) {
            backTv.setText(backText);
        }
    }

    /**
     * Hides the keyboard before finishing; the result is set only for RESULT_OK, so a cancel
     * leaves the platform default of RESULT_CANCELED.
     */
    private void goback(int reault){
        Helper.hideInputMethod(this, contentText);
        if(RESULT_OK == reault){
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    private class EditWatcher implements TextWatcher {
        private CharSequence temp;// 当前文本
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining count, e.g. with a limit of 30 and 12 characters typed the counter shows
            // 18.
            int nums = max_content_num - s.length();
            numTipText.setText("" + nums);
            selectionStart = contentText.getSelectionStart();
            selectionEnd = contentText.getSelectionEnd();
            // When the text exceeds the limit, the character before the cursor is deleted and the
            // cursor moves back one; any exception here is swallowed.
            if (temp.length() > max_content_num) {
                try {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    contentText.setText(s);
                    contentText.setSelection(tempSelection);
                }
                catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Gets HandleExternalTodoTask replies: what 0 is success and what 2 is failure; returning true
     * consumes the message.
     */
    private Handler submitHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The trimmed text is saved under the same keys that showHistoryReason reads,
                    // so it shows up as a later suggestion.
                    if (contentText != null) {
                        String tempcontent = contentText.getText().toString().trim();
                        if (!StringUtil.isEmpty(tempcontent)) {
                            dbHelper.replace(tempcontent, 19, 1);
                        }
                    }
                    String errmsg = null;
                    // A non-String obj throws a ClassCastException, which is caught and leaves
                    // errmsg null.
                    try {
                        errmsg = (String)msg.obj;
                    }
                    catch (Exception e) {

                    }
                    // The item id comes from the message's data bundle; removing it from the
                    // pending map means an empty map signals that every reply has arrived.
                    if (isBatch) {
                        String id = msg.getData().getString("id");
                        ExternalDealtBean externalDealtBean = CAMApp.batExternalDealtBeanMap.get(id);
                        CAMApp.batExternalDealtBeanMap.remove(id);
                        succesIds.add(id);
                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("function", 9797);
                        if (externalDealtBean != null) {
                            intent.putExtra("typeid", externalDealtBean.typeid);
                        }
                        intent.putExtra("id", id);
                        sendBroadcast(intent);
                        // Once the last reply is in, e.g. 4 successes and 1 failure, the toast
                        // shows both counts; with no failures it shows plain success. The screen
                        // closes with RESULT_OK either way.
                        if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
                            if (failIds.size() > 0) {
                                T.showLong(ResponseActivity.this, batActionStr + "成功"
                                        + succesIds.size() + "条," + batActionStr + "失败"
                                        + failIds.size() + "条");
                            } else {
                                T.showLong(ResponseActivity.this, batActionStr + "成功");
                            }
                            goback(RESULT_OK);
                        }
                    } else {
                        // Single mode shows the server's message or a default success text,
                        // broadcasts with this screen's typeid and auditid, then closes.
                        if (TextUtils.isEmpty(errmsg)) {
                            T.showShort(CAMApp.getInstance(), "操作成功");
                        } else {
                            T.showShort(CAMApp.getInstance(), errmsg);
                        }
                        Intent intent = new Intent("upload_todo_list_filter");
                        intent.putExtra("function", 9797);
                        intent.putExtra("typeid", typeid);
                        intent.putExtra("id", auditid);
                        sendBroadcast(intent);
                        goback(RESULT_OK);
                    }
                    break;
                case 2:
                    if (isBatch) {
                        String id = msg.getData().getString("id");
                        CAMApp.batExternalDealtBeanMap.remove(id);
                        failIds.add(id);
                        // After the last reply, any success shows the counts and closes. With no
                        // successes it shows a failure toast and drops the overlay, keeping the
                        // screen open for another try.
                        if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
                            if (succesIds.size() > 0) {
                                T.showLong(ResponseActivity.this, batActionStr + "成功"
                                        + succesIds.size() + "条," + batActionStr + "失败"
                                        + failIds.size() + "条");
                                goback(RESULT_OK);
                            } else if (succesIds.size() == 0) {
                                T.showShort(CAMApp.getInstance(), "审批单据失败");
                                Helper.waitingOff(baffleLayout);
                            } else {
                                T.showLong(ResponseActivity.this, batActionStr + "成功");
                                goback(RESULT_OK);
                            }
                        }
                    } else {
                        // Single failure: the overlay is dropped, and the reason is shown only
                        // when obj is a String.
                        Helper.waitingOff(baffleLayout);
                        if (msg.obj != null && msg.obj instanceof String) {
                            T.showShort(CAMApp.getInstance(), " 审批单据失败 "
                                    + (String)msg.obj);
                        }
                    }
                    break;

                default:
                    break;
            }

            return true;
        }
    });

    /**
     * The choice follows the extras: an id means a single submit, otherwise a non-empty list means
     * a batch, otherwise it reports that there are no items.
     */
    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String reason = contentText.getText().toString();
            if (!StringUtil.isEmpty(auditid)) {
                if (!StringUtil.isEmpty(reason)) {
                    Helper.waitingOn(baffleLayout);
                    // The last argument is false for single submits and true for batch items.
                    new HandleExternalTodoTask(ResponseActivity.this, submitHandler, null)
                            .exe(auditid, action, reason, false);
                } else if (requestResponse) {
                    T.showShort(ResponseActivity.this, "审批意见不能为空");
                } else {
                    // When a response is optional, an empty reason is sent as null, and no overlay
                    // is shown for this call.
                    new HandleExternalTodoTask(ResponseActivity.this, submitHandler, null)
                            .exe(auditid, action, null, false);
                }
            } else if (externalDealtBeenList != null && externalDealtBeenList.size() > 0) {
                if (StringUtil.isEmpty(reason)) {
                    T.showShort(ResponseActivity.this, "审批意见不能为空");
                } else {
                    // The map is cleared before filling so that the handler's emptiness check
                    // counts only this round's items.
                    CAMApp.batExternalDealtBeanMap.clear();
                    failIds.clear();
                    Helper.waitingOn(baffleLayout);
                    for (int i = 0; i < externalDealtBeenList.size(); i++) {
                        ExternalDealtBean externalDealtBean = externalDealtBeenList.get(i);
                        int actionTemp = 0;
                        boolean isrequeststaff = false;
                        // The first action whose name equals batActionStr is used; if none
                        // matches, the item is sent with action 0 and isrequeststaff false.
                        for (int j = 0; j < externalDealtBean.actionList.size(); j++) {
                            if (batActionStr.equals(externalDealtBean.actionList.get(j).name)) {
                                actionTemp = externalDealtBean.actionList.get(j).action;
                                isrequeststaff = externalDealtBean.actionList.get(j).isrequeststaff;
                                break;
                            }
                        }
                        // Items whose matched action has isrequeststaff set are neither queued nor
                        // submitted.
                        if (!isrequeststaff) {
                            // The item goes into the map before its task starts, so the handler
                            // can find it and remove it on reply.
                            CAMApp.batExternalDealtBeanMap.put(externalDealtBean.id,
                                    externalDealtBean);
                            new HandleExternalTodoTask(ResponseActivity.this, submitHandler, null)
                                    .exe(externalDealtBean.id, actionTemp, reason, true);
                        }
                    }
                }
            } else {
                T.showShort(ResponseActivity.this, "无单据");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled; a cancelled picker changes nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 10) {
            // The picker sends back its list along with the chosen reason; the chosen text fills
            // the input with the cursor placed at its end.
            reasonList = (ArrayList<ReasonBean>)data.getSerializableExtra("list");
            ReasonBean result = (ReasonBean)data.getSerializableExtra("data");
            if (result != null) {
                String text = result.text;
                contentText.setText(text);
                contentText.setSelection(text.length());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback, so the keyboard is hidden and the slide transition is
        // applied.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }
}
