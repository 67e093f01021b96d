/*
 * Builds an approval screen from the CustAction passed in the Intent and submits what the user
 * enters. setLay turns each action type into a switch, text or selection row view, and indexes it
 * by type id in viewMap and typeMap. Picker screens report back through onActivityResult, which
 * uses the returned "itemid" to find the target row view. The submit button posts to
 * OnClickHandler, which reads every view into a typeinfo JSON array, checks required fields and
 * starts DealWithFormTask requests; auditHandler returns the result and finishes.
 * GetAuditDriverTask sends the current entries and fills the views from the server's reply, while
 * baffleLay covers the screen during requests.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.DealWithFormTask;
import com.cyvonia.cam.android.customform.task.QueryReasonTask;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.customform.view.widget.FormButton;
import com.cyvonia.cam.android.customform.view.widget.FormRejectEditView;
import com.cyvonia.cam.android.customform.view.widget.FormSwitchView;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 定制化表单审批环节
 */
public class CustomFormAuditActivity extends BaseWatcherActivity {
    /** 原因页 */
    public static final int GO_OPINION_BACK = 10;

    private CAMApp app;
    /**
     * Read from the Intent only when from is 3; at submit, getIdMap groups these items by typeid
     * so that one request is sent per group.
     */
    private ArrayList<ExternalDealtBean> list;
    /**
     * Intent "from" extra, defaulting to 0; the value 3 selects both the list loading in onCreate
     * and the grouped submit path.
     */
    private int from;
    /**
     * Parsed from the "datas" extra and passed unchanged to every DealWithFormTask.query call;
     * stays null when the extra is empty or is not a valid JSON array.
     */
    private JSONArray datas;
    /**
     * On the single-form submit path this is replaced with a new list holding only formId.
     */
    private ArrayList<String> ids;
    /**
     * Only echoed back as the "function" extra of the result Intent after a successful submit.
     */
    private int function;

    /** proportion */
    private LayoutProportion proportion;
    /** RequestURL */
    private RequestURL res;

    /** 标题栏 */
    private RelativeLayout titleLay;
    /** 返回按钮布局 */
    private RelativeLayout gobacklay;
    /** 返回按钮 */
    private ImageView gobackImg;
    /** 标题 */
    private TextView titleTv;

    /** 模块布局 */
    private LinearLayout bodyLay;

    /** 按钮布局 */
    private LinearLayout btnLay;

    /** 遮挡层 */
    private RelativeLayout baffleLay;
    /** 请求的进度条 */
    private ProgressBar progressBar;

    /** 表单action */
    private CustAction action;
    /** 是否来自推送 */
    private boolean isPush = false;

    /**
     * Maps an action type id to the view setLay built for it. Submit, picker results and the drive
     * query all find views here, so a type whose code setLay does not handle has no entry.
     */
    private HashMap<String, View> viewMap = new HashMap<String, View>();
    /**
     * Type id to its CustActionType, filled in setLay; GetAuditDriverTask.onPostExecute uses it to
     * decide how to apply each returned entry.
     */
    private HashMap<String, CustActionType> typeMap = new HashMap<String, CustActionType>();
    /**
     * Reused for each staff pick result: cleared first, so a new pick replaces the earlier
     * selection instead of adding to it.
     */
    private ArrayList<Staff> staffList = new ArrayList<Staff>();
    /**
     * Reset to empty at the start of each submit. When several required fields are blank, later
     * checks overwrite it, so the message names the last blank field in type order.
     */
    public String hasError = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        // initView must run before setLay and setBtnLay, because those add children to bodyLay and
        // btnLay and may show baffleLay. formId and typeId must also be read first, since setLay
        // copies them into row views.
        setContentView(R.layout.activity_custform_audit);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        Intent intent = getIntent();
        ids = intent.getStringArrayListExtra("ids");
        typeId = intent.getStringExtra("typeid");
        formId = intent.getStringExtra("formid");
        function = intent.getIntExtra("function", -1);
        from = getIntent().getIntExtra("from", 0);
        String data = intent.getStringExtra("datas");
        // Parse errors are caught and ignored, which leaves datas null.
        if (!StringUtil.isEmpty(data)) {
            try {
                datas = new JSONArray(data);
            } catch (Exception e) {
            }
        }
        if (from == 3) {
            list = (ArrayList<ExternalDealtBean>) getIntent().getSerializableExtra("list");
        }
        // If no action arrives, setLay returns at once, so the body stays empty and the title is
        // never set.
        action = (CustAction) intent.getSerializableExtra("action");
        isPush = intent.getBooleanExtra("isPush", false);
        initView();
        initEvent();
        setLay();
        setBtnLay();
        // super.onCreate runs only after the views and listeners have been built.
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds a single submit button built from a new local CustAction, not from the action field. A
     * click reaches OnClickHandler, which reads the payload from the views at that moment.
     */
    private void setBtnLay() {
        CustAction action = new CustAction();
        action.name = "提交";
        action.setColor(Color.parseColor("#299dfc"));
        FormButton button = new FormButton(this, action, app, OnClickHandler);
        btnLay.addView(button);
    }

    /**
     * Builds one CustfPluginItem and one view for each action type, in list order. Each item goes
     * into pluginItemList before the switch, so later changes to the same object, such as the
     * itemType rewrite for code 4, also show in the list.
     */
    private void setLay() {
        if (action == null || action.types == null) {
            return;
        }
        titleTv.setText(action.name);
        for (int i = 0; i < action.types.size(); i++) {
            CustfPluginItem item = new CustfPluginItem();
            CustActionType actionType = action.types.get(i);
            typeMap.put(actionType.id, actionType);
            item.auditItemId = actionType.id;
            item.name = actionType.title;
            item.isDrive = actionType.isDrive;
            item.itemType = actionType.type;
            pluginItemList.add(item);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            FormSwitchView switchView;
            FormRejectEditView rejectView;
            FormBaseDataRowView rowView;
            // Type codes: 5 is a switch view, 2 is a text view, and 3 and 4 are selection rows.
            // Any other code gets an item but no view and no viewMap entry.
            switch (actionType.type) {
                case 5:
                    switchView = new FormSwitchView(this, CAMApp.getInstance(), item);
                    bodyLay.addView(switchView, params);
                    viewMap.put(actionType.id, switchView);
                    break;
                // A text entry with a maximum length, a hint of "填写" followed by the title, and a
                // required flag that is checked later at submit.
                case 2:
                    item.maxLength = actionType.maxlength;
                    item.hint = "填写" + item.name;
                    item.notNull = actionType.notnull;
                    rejectView = new FormRejectEditView(this, item);
                    rejectView.setOpinion(actionType.ableAduitOpinion, actionType.opinionCount);
                    bodyLay.addView(rejectView, params);
                    viewMap.put(actionType.id, rejectView);
                    // When audit opinions are enabled, the overlay is shown and a reason query
                    // starts. queryHander stores the reasons and hides the overlay. Each such type
                    // starts its own query.
                    if (actionType.ableAduitOpinion) {
                        baffleLay.setVisibility(View.VISIBLE);
                        new QueryReasonTask(this, queryHander, null).exe();
                    }
                    break;
                // baseType 0 marks a staff selection; at submit its value comes from
                // getStaffJSONArray.
                case 3:
                    item.baseType = 0;
                    item.maxCount = actionType.maxcount;
                    rowView = new FormBaseDataRowView(this, item);
                    rowView.formId = formId;
                    rowView.typeId = typeId;
                    rowView.actionid = action.id;
                    rowView.typeInfoId = actionType.id;
                    bodyLay.addView(rowView, params);
                    viewMap.put(actionType.id, rowView);
                    break;
                // A base-data selection whose itemType is rewritten to 3. It allows multiple picks
                // only when maxcount exceeds 1: maxcount 3 gives multiple = true, while maxcount 1
                // stays single.
                case 4:
                    item.itemType = 3;
                    item.baseType = 3;
                    item.maxCount = actionType.maxcount;
                    if (item.maxCount > 1) {
                        item.multiple = true;
                    }
                    rowView = new FormBaseDataRowView(this, item);
                    rowView.formId = formId;
                    rowView.typeId = typeId;
                    rowView.actionid = action.id;
                    rowView.typeInfoId = actionType.id;
                    bodyLay.addView(rowView, params);
                    viewMap.put(actionType.id, rowView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a drive query with no handler, so a cancelled task sends no message, and a reply is
     * applied straight to the views in onPostExecute.
     */
    public void querDrive(CustfPluginItem item) {
        GetAuditDriverTask task = new GetAuditDriverTask(this, null, null);
        task.query(item);
    }

    /**
     * Only the first text type is handled: the loop breaks after the first code 2, even when
     * viewMap has no view for it.
     */
    private void hideInputMethod() {
        if (action == null || action.types == null) {
            return;
        }
        for (CustActionType actionType : action.types) {
            if (actionType.type == 2) {
                FormRejectEditView rejectView = (FormRejectEditView) viewMap.get(actionType.id);
                if (rejectView != null) {
                    rejectView.hideInputMethod();
                }
                break;
            }
        }
    }

    /**
     * Groups item ids by typeid. For example, items (a, t1), (b, t2), (c, t1) give {t1: [a, c],
     * t2: [b]}. Ids keep their list order within a group, but HashMap key order is not fixed, so
     * the groups are submitted in no set order.
     */
    private HashMap<String, JSONArray> getIdMap(ArrayList<ExternalDealtBean> list) {
        HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
        for (int i = 0; i < list.size(); i++) {
            ExternalDealtBean bean = list.get(i);
            String typeid = bean.typeid;
            JSONArray id = map.get(typeid);
            // The first item of a typeid creates that group's array; later items with the same
            // typeid append to it.
            if (id == null) {
                id = new JSONArray();
                id.put(bean.id);
                map.put(typeid, id);
            } else {
                id.put(bean.id);
            }
        }
        return map;
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout) findViewById(R.id.reject_goback);
        gobackImg = (ImageView) findViewById(R.id.reject_goback_icon);
        bodyLay = (LinearLayout) findViewById(R.id.reject_body);
        btnLay = (LinearLayout) findViewById(R.id.reject_btn_lay);
        baffleLay = (RelativeLayout) findViewById(R.id.reject_baffle_layer);
        titleTv = (TextView) findViewById(R.id.reject_title);
        progressBar = (ProgressBar) findViewById(R.id.reject_baffle_progress);
        Helper.setProgressFor6(progressBar);
        // Sizes come from the app's LayoutProportion. The title may take at most 65 percent of the
        // layout width: a layoutW of 1080 gives a cap of 702 pixels.
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
        titleTv.setMaxWidth((int) (proportion.layoutW * 0.65));
    }

    /**
     * Back finishes the screen with the slide-out animation. The method returns false for every
     * key, including after handling back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }

    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing, but only for the first text field; see
                // hideInputMethod.
                hideInputMethod();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Routes a picker's result to the row view named by the returned "itemid". Any result that is
     * not RESULT_OK is ignored before data is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        String itemid = data.getStringExtra("itemid");
        switch (requestCode) {
            // Keeps the returned reason list for later use. The chosen reason's text is put into
            // the text view: the check reads "itemid" into id, and the lookup uses itemid, which
            // holds the same extra.
            case GO_OPINION_BACK:
                reasonList = (ArrayList<ReasonBean>) data.getSerializableExtra("list");
                ReasonBean reason = (ReasonBean) data.getSerializableExtra("data");
                String id = data.getStringExtra("itemid");
                if (!StringUtil.isEmpty(id) && reason != null) {
                    FormRejectEditView editView = (FormRejectEditView) viewMap.get(itemid);
                    if (editView != null) {
                        editView.setText(reason.text);
                    }
                }
                break;
            // Department pick: nothing is applied unless the "finish" list is non-empty and the
            // target view exists; "deptlist" and "message" are passed along with it.
            case 1112:
                @SuppressWarnings("unchecked")
                ArrayList dept = (ArrayList) data
                        .getSerializableExtra("finish");
                String message = data.getStringExtra("message");
                ArrayList departgmentS = (ArrayList) data
                        .getSerializableExtra("deptlist");
                if (dept != null && dept.size() > 0 && !TextUtils.isEmpty(itemid)
                        && viewMap.containsKey(itemid)) {
                    FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap.get(itemid);
                    baseData.setDept(departgmentS, dept, message);
                }
                break;
            // A single "basedata" bean is wrapped in a one-element list, so it takes the same
            // setBaseData path as the list result below.
            case 100:
                ArrayList<BaseDataBean> baseDatas = new ArrayList<BaseDataBean>();
                BaseDataBean baseDataBean = (BaseDataBean) data.getSerializableExtra("basedata");
                if (baseDataBean != null) {
                    baseDatas.add(baseDataBean);
                }
                if (baseDatas.size() > 0 && !TextUtils.isEmpty(itemid)
                        && viewMap.containsKey(itemid)) {
                    FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap.get(itemid);
                    baseData.setBaseData(baseDatas, true);
                }
                break;
            // The multi-pick result arrives as the "basevalues" list and replaces the row's data
            // with the true flag, the same flag used for code 100.
            case 110:
                ArrayList<BaseDataBean> list = (ArrayList<BaseDataBean>) data
                        .getSerializableExtra("basevalues");
                if (list != null && list.size() > 0 && !TextUtils.isEmpty(itemid)
                        && viewMap.containsKey(itemid)) {
                    FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap.get(itemid);
                    baseData.setBaseData(list, true);
                }
                break;
            // A single "staff" extra takes priority; only when it is absent is the "newList" list
            // used. The shared staffList object is then handed to the row view.
            case 111:
                staffList.clear();
                Staff staff = (Staff) data.getSerializableExtra("staff");
                if (staff == null) {
                    ArrayList<Staff> newList = (ArrayList<Staff>) data
                            .getSerializableExtra("newList");
                    staffList.addAll(newList);
                } else {
                    staffList.add(staff);
                }
                if (staffList.size() > 0 && !TextUtils.isEmpty(itemid)
                        && viewMap.containsKey(itemid)) {
                    FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap.get(itemid);
                    baseData.setStaffs(staffList, true);
                }
                break;
        }
    }

    /**
     * Receives DealWithFormTask results. On the grouped path several tasks share this handler, so
     * the first success message finishes the screen.
     */
    private Handler auditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The success message carries an Integer in obj. It is returned as "type",
                // together with formId and function, in the RESULT_OK Intent.
                case 0:
                    Toast.makeText(CustomFormAuditActivity.this, action.name + "成功",
                            Toast.LENGTH_LONG).show();
                    int type = (Integer) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("id", formId);
                    intent.putExtra("type", type);
                    intent.putExtra("function", function);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 101:
                    T.show(CustomFormAuditActivity.this, (String) msg.obj);
                    break;
            }
            // The overlay is hidden for every message, whether it reports success or failure.
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * Runs when the submit button is clicked. It builds one JSON object per action type, in order,
     * with that type's "id". A type without a handled code, or without a view, still adds an
     * object that holds only its id.
     */
    private Handler OnClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                hasError = "";
                JSONArray typeinfo = new JSONArray();
                for (int i = 0; i < action.types.size(); i++) {
                    JSONObject object = new JSONObject();
                    CustActionType actionType = action.types.get(i);
                    object.put("id", actionType.id);
                    FormSwitchView switchView;
                    FormRejectEditView rejectView;
                    FormBaseDataRowView rowView;
                    JSONArray array;
                    switch (actionType.type) {
                        // A switch writes "type" 2. "value" is left out when getAuditResult
                        // returns null, that is, when no choice has been made.
                        case 5:
                            if (!TextUtils.isEmpty(actionType.id) && viewMap.containsKey(actionType.id)) {
                                switchView = (FormSwitchView) viewMap.get(actionType.id);
                                Boolean result = switchView.getAuditResult();
                                object.put("type", 2);
                                if (result != null) {
                                    object.put("value", result.booleanValue());
                                }
                            }
                            break;
                        // A text field writes "type" 0 and its text as "value", even when the text
                        // is empty. Non-empty text is also saved through the view's dbHelper with
                        // the code 20 and the item id.
                        case 2:
                            if (!TextUtils.isEmpty(actionType.id) && viewMap.containsKey(actionType.id)) {
                                rejectView = (FormRejectEditView) viewMap.get(actionType.id);
                                String result = rejectView.getText();
                                object.put("type", 0);
                                object.put("value", result);
                                if (actionType.notnull && StringUtil.isEmpty(result)) {
                                    hasError = "请填写" + actionType.title;
                                }
                                if (!StringUtil.isEmpty(result)) {
                                    rejectView.dbHelper.replace(result, 20,
                                            rejectView.param.auditItemId);
                                }
                            }
                            break;
                        // A staff row writes "type" 0. "value" is added only for a non-empty
                        // array, so an empty optional field sends just id and type.
                        case 3:
                            if (!TextUtils.isEmpty(actionType.id) && viewMap.containsKey(actionType.id)) {
                                rowView = (FormBaseDataRowView) viewMap.get(actionType.id);
                                array = rowView.getStaffJSONArray();
                                object.put("type", 0);

                                if (array != null && array.length() > 0) {
                                    object.put("value", array);
                                } else {
                                    if (actionType.notnull) {
                                        hasError = "请选择" + actionType.title;
                                    }
                                }
                            }
                            break;
                        // Same rules as the staff row, but the values come from getDataJSONArray.
                        case 4:
                            if (!TextUtils.isEmpty(actionType.id) && viewMap.containsKey(actionType.id)) {
                                rowView = (FormBaseDataRowView) viewMap.get(actionType.id);
                                array = rowView.getDataJSONArray();
                                object.put("type", 0);
                                if (array != null && array.length() > 0) {
                                    object.put("value", array);
                                } else {
                                    if (actionType.notnull) {
                                        hasError = "请选择" + actionType.title;
                                    }
                                }
                            }
                            break;
                    }
                    typeinfo.put(object);
                }
                // Any required-field error stops the submit before a request is sent and shows
                // only one message.
                if (!StringUtil.isEmpty(hasError)) {
                    T.show(CustomFormAuditActivity.this, hasError);
                    baffleLay.setVisibility(View.GONE);
                    return;
                }
                // Grouped path: one DealWithFormTask per typeid group, and every group gets the
                // same typeinfo and datas.
                if (from == 3) {
                    baffleLay.setVisibility(View.VISIBLE);
                    HashMap<String, JSONArray> map = getIdMap(list);
                    for (String key : map.keySet()) {
                        JSONArray array = map.get(key);
                        if (array == null) {
                            continue;
                        }
                        DealWithFormTask task = new DealWithFormTask(CustomFormAuditActivity.this,
                                auditHandler, null);
                        task.query(array, key, action.id, datas, typeinfo);

                    }
                } else {
                    // Single path: the request is sent only when formId is non-empty. An empty
                    // formId returns nothing and leaves the overlay as it was.
                    DealWithFormTask task = new DealWithFormTask(CustomFormAuditActivity.this,
                            auditHandler, null);
                    if (!StringUtil.isEmpty(formId)) {
                        ids = new ArrayList<String>();
                        JSONArray array = new JSONArray();
                        ids.add(formId);
                        array.put(formId);
                        baffleLay.setVisibility(View.VISIBLE);
                        task.query(array, typeId, action.id, datas, typeinfo);
                    }
                }
            } catch (Exception e) {
            }
            // A JSON or cast exception thrown above is caught and ignored, so the handler still
            // reaches this call.
            super.handleMessage(msg);
        }
    };

    /**
     * Taken from the Intent's "formid" and "typeid" extras, then copied into selection rows and
     * sent in both the drive and submit requests.
     */
    public String formId;
    public String typeId;
    /**
     * Holds one item per action type, in the order setLay built them, including types that got no
     * view.
     */
    public ArrayList<CustfPluginItem> pluginItemList = new ArrayList<CustfPluginItem>();
    /**
     * Replaced by the reason query result or by the list returned from the opinion screen.
     */
    public ArrayList<ReasonBean> reasonList = new ArrayList<ReasonBean>();

    //查询已选中的审批内容
    public class GetAuditDriverTask extends BaseAsyncTask {

        public GetAuditDriverTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
            super(context, handler, asyncTaskList);
        }

        /**
         * Sends typeid, id, actionid and the current entries as "datas" in a UTF-8 JSON POST to
         * the CustomFormAuditDrive path. If building the request throws, the error is printed and
         * nothing is sent.
         */
        public void query(CustfPluginItem item) {
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("typeid", typeId);
                requestJson.put("id", formId);
                requestJson.put("actionid", action.id);
                requestJson.put("datas", getDriveJson());

                StringEntity entity = new StringEntity(requestJson.toString(), "utf-8");
                HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.CustomFormAuditDrive));
                httpPost.setEntity(entity);
                execute(new HttpJson(httpPost));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //封装数据
        private JSONArray getDriveJson() {
            // Collects entries only for codes 2, 4 and 3. A type is left out when it has no view
            // or its value is empty, and an empty array is returned when action.types is null.
            JSONArray driveArray = new JSONArray();
            if (action.types == null) {
                return driveArray;
            }
            for (CustActionType type : action.types) {
                // The try sits inside the loop, so an exception for one type is printed and the
                // remaining types are still processed.
                try {
                    switch (type.type) {
                        case 2:
                            if (!viewMap.containsKey(type.id)) {
                                break;
                            }
                            FormRejectEditView reject = (FormRejectEditView) viewMap
                                    .get(type.id);
                            JSONObject rejectJson = new JSONObject();
                            rejectJson.put("typeinfoid", type.id);
                            // Text is sent as a plain string under "value", keyed by "typeinfoid".
                            if (!StringUtil.isEmpty(reject.getText())) {
                                rejectJson.put("value", reject.getText());
                                driveArray.put(rejectJson);
                            }
                            break;
                        case 4:
                            if (!viewMap.containsKey(type.id)) {
                                break;
                            }
                            FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap
                                    .get(type.id);
                            JSONObject baseDataJson = new JSONObject();
                            baseDataJson.put("typeinfoid", type.id);
                            // Each base-data bean becomes an object holding its baseid as "id" and
                            // its name.
                            ArrayList<BaseDataBean> baseDataList = baseData.getBaseDatas();
                            if (baseDataList != null && baseDataList.size() > 0) {
                                JSONArray valueArray = new JSONArray();
                                for (int i = 0; i < baseDataList.size(); i++) {
                                    BaseDataBean bean = baseDataList.get(i);
                                    JSONObject baseid = new JSONObject();
                                    baseid.put("id", bean.baseid);
                                    baseid.put("name", bean.name);
                                    valueArray.put(baseid);
                                }
                                baseDataJson.put("value", valueArray);
                                driveArray.put(baseDataJson);
                            }
                            break;
                        case 3:
                            if (!viewMap.containsKey(type.id)) {
                                break;
                            }
                            // Each staff member becomes an object holding getCode as "id" and
                            // getName as "name".
                            FormBaseDataRowView user = (FormBaseDataRowView) viewMap.get(type.id);
                            ArrayList<Staff> userList = user.getStaffs();
                            if (userList != null && userList.size() > 0) {
                                JSONObject userJson = new JSONObject();
                                userJson.put("typeinfoid", type.id);
                                JSONArray valueArray = new JSONArray();
                                for (int i = 0; i < userList.size(); i++) {
                                    JSONObject obj = new JSONObject();
                                    Staff staff = userList.get(i);
                                    obj.put("id", staff.getCode());
                                    obj.put("name", staff.getName());
                                    valueArray.put(obj);
                                }
                                userJson.put("value", valueArray);
                                driveArray.put(userJson);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return driveArray;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task sends message 101 only when a handler was given; querDrive gives
            // none.
            if (isCancelled()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(101);
                }
                return;
            }
            // Replies that fail Helper.check are dropped, and so are replies without a non-empty
            // "datas" array.
            if (Helper.check(result)) {
                JSONArray array = result.optJSONArray("datas");
                if (array != null && array.length() > 0) {
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    // Each returned entry is matched to an action type by its "id"; ids missing
                    // from typeMap are skipped.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataObj = array.optJSONObject(i);
                        String auditItemId = dataObj.optString("id");
                        if (typeMap == null) {
                            continue;
                        }
                        CustActionType type = typeMap.get(auditItemId);
                        if (type == null) {
                            continue;
                        }
                        switch (type.type) {
                            // Fills the text view with the returned value, replacing whatever the
                            // user had typed.
                            case 2:
                                String value = dataObj.optString("value");
                                FormRejectEditView reject = (FormRejectEditView) viewMap
                                        .get(type.id);
                                if (reject != null) {
                                    reject.setText(value);
                                }
                                break;
                            // Rebuilds base-data beans from the id and name pairs and applies them
                            // with the false flag, while picker results use true.
                            case 4:
                                FormBaseDataRowView baseData = (FormBaseDataRowView) viewMap
                                        .get(type.id);
                                JSONArray valueArray = dataObj.optJSONArray("value");
                                if (valueArray != null && valueArray.length() > 0) {
                                    ArrayList<BaseDataBean> datas = new ArrayList<BaseDataBean>();
                                    for (int j = 0; j < valueArray.length(); j++) {
                                        JSONObject dataJson = valueArray.optJSONObject(j);
                                        BaseDataBean bean = new BaseDataBean();
                                        bean.baseid = dataJson.optString("id");
                                        bean.name = dataJson.optString("name");
                                        datas.add(bean);
                                    }
                                    if (baseData != null) {
                                        baseData.setBaseData(datas, false);
                                    }
                                }
                                break;
                            // Rebuilds Staff objects from the id and name pairs. An empty value
                            // array leaves the row unchanged instead of clearing it.
                            case 3:
                                FormBaseDataRowView user = (FormBaseDataRowView) viewMap
                                        .get(type.id);
                                JSONArray staffArray = dataObj.optJSONArray("value");
                                if (staffArray != null && staffArray.length() > 0) {
                                    ArrayList<Staff> datas = new ArrayList<Staff>();
                                    for (int j = 0; j < staffArray.length(); j++) {
                                        JSONObject dataJson = staffArray.optJSONObject(j);
                                        Staff staff = new Staff();
                                        staff.setId(dataJson.optString("id"));
                                        staff.setName(dataJson.optString("name"));
                                        datas.add(staff);
                                    }
                                    if (user != null) {
                                        user.setStaffs(datas, false);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the reason query result. Message 0 replaces reasonList, message 101 shows the error
     * text, and the overlay is hidden for any message.
     */
    private Handler queryHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reasonList = (ArrayList<ReasonBean>) msg.obj;
                    break;
                case 101:
                    T.show(CustomFormAuditActivity.this, (String) msg.obj);
                    break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }

    };
}
