/*
 * Shows the detail of one to-do item, named by the id and typeid intent extras, and lets the user
 * act on it. onCreate reads the extras and the tenant staff map, builds the views in initUI, then
 * requestData starts GetTodoInfoTask, whose reply arrives on mHandler. A reply without a data URL
 * is turned into ViewBean rows for AutoincrementView with native action buttons; a reply with a
 * data URL is loaded into the WebView, whose downloads pass through WebDownLoadListener,
 * DownloaderTask and writeToSDCard. Action buttons go through TagOnClick, which either opens a
 * follow-up screen for a result or runs a task whose reply reaches actionHandler. That handler
 * broadcasts the change and closes the screen.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.needdealt.bean.ActionBean;
import com.cyvonia.cam.android.needdealt.bean.AuditBean;
import com.cyvonia.cam.android.needdealt.bean.TodoinfoBean;
import com.cyvonia.cam.android.needdealt.bean.ViewBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.GetTodoInfoTask;
import com.cyvonia.cam.android.needdealt.task.GetTodoStaffTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.needdealt.view.AutoincrementView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedDealtDetailActivity extends BaseWatcherActivity {
    /**
     * Public key constant for the title extra; onCreate reads the same key as the literal "title".
     */
    public static final String TITLE = "title";
    private CAMApp app;
    private TextView tv_title, tv_back;
    private ImageView img_back;
    private LinearLayout btnLay, buttonsLayout;
    private AutoincrementView aView;
    private WebView webView;
    private String titleText, backText;
    /**
     * auditid is the item id and is sent with every task started here; typeid goes to the detail
     * request, the result broadcast and the follow-up screens.
     */
    private String auditid, typeid;
    private RelativeLayout titeLayout, bottomLayout, nodataLayout;
    private View bottomLine;
    private RelativeLayout baffleLayout;
    /**
     * Launch source from the "from" extra, defaulting to 0; only the value 1 makes a native-view
     * reply honour showButton and use the vertical button column of parseButton2.
     */
    private int from;
    /**
     * Created and registered once by registReceiver and unregistered in onDestroy; the null check
     * there prevents a second registration.
     */
    private DownReceiver downReceiver;
    /**
     * Matches the file-progress broadcasts whose FileBean DownReceiver forwards to the
     * AutoincrementView.
     */
    private IntentFilter downFilter = new IntentFilter(
            "file_progress_intent_filter");
    /**
     * Attachment directory, assigned only in the data-URL branch of mHandler. Downloads start only
     * from the WebView configured in that same branch, so path is set before DownloaderTask or
     * writeToSDCard build a File from it.
     */
    private String path;
    private LayoutProportion lp;
    /**
     * Filled by parseDatas with each staff field's raw JSON as both key and value; clickHandler
     * falls back to it when the tapped name matches no top-level data entry.
     */
    private HashMap<String, String> tableStaff = new HashMap<String, String>();
    private HashMap<String, String> tableDept = new HashMap<String, String>();
    /**
     * Flat copy of the tenant staff directory, taken in onCreate; setStaffId scans it to match
     * audit entries by phone number.
     */
    private ArrayList<Staff> allStaffList = new ArrayList<Staff>();
    /**
     * Tenant staff map keyed by staff id, read once in onCreate; clickHandler uses it to swap
     * parsed placeholder staff for full directory entries.
     */
    private HashMap<String, Staff> staffMap;
    /**
     * Last add-sign selection from SelectStaffActivity. It is kept so the next add-sign picker
     * opens with the same people selected.
     */
    private ArrayList<Staff> signChoiced = new ArrayList<Staff>();
    /**
     * True while a WebView download runs; onPageFinished checks it so a page load cannot hide the
     * download overlay.
     */
    private boolean downloadFile = false;
    /**
     * Horizontal load bar for the WebView, driven by the WebChromeClient progress callback.
     */
    public ProgressBar hprogressBar = null;
    /**
     * Set only by mHandler case 0, and may be set to null there when the task sends no bean.
     */
    private TodoinfoBean todoInfoBean;
    /**
     * Query parameter whose value, when present in a download URL, is used as the saved file name.
     */
    private final String FILE_NAME="fileName";
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs before the switch, so the overlay started by requestData is cleared on every
            // reply, success or failure.
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    todoInfoBean = (TodoinfoBean) msg.obj;
                    if (todoInfoBean != null) {
                        nodataLayout.setVisibility(View.GONE);
                        // An empty dataurl means the bean itself carries the fields to render
                        // natively; any other value means the page at that URL is shown instead,
                        // and aView is hidden.
                        if (TextUtils.isEmpty(todoInfoBean.getDataurl())) {
                            titleText = todoInfoBean.title;
                            if (!StringUtil.isEmpty(titleText))
                                tv_title.setText(titleText);
                            aView.initUI(parse2ViewBean(todoInfoBean), lp);
                            // With from == 1, showButton decides between the vertical button
                            // column and no bottom bar at all; other launch sources always use the
                            // horizontal strip from parseButton.
                            if (from == 1) {
                                if (todoInfoBean.showButton)
                                    parseButton2(todoInfoBean.getActionBeans());
                                else {
                                    btnLay.setVisibility(View.GONE);
                                    // INVISIBLE alone would still reserve the bar's height, so the
                                    // height is forced to 0 to give that space back to the
                                    // content.
                                    bottomLayout.getLayoutParams().height = 0;
                                    bottomLayout.setVisibility(View.INVISIBLE);
                                }
                            } else
                                parseButton(todoInfoBean.getActionBeans());
                            aView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                        } else {
                            // Set before loading, because the download listener attached below
                            // saves files under this directory.
                            path = FileUtils.getAttachmentPathDir();
                            webView.getSettings().setJavaScriptEnabled(true);
                            // The URL is loaded before the remaining settings and clients are
                            // applied; all of them are set in this same message-handling pass.
                            webView.loadUrl(todoInfoBean.getDataurl());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.getSettings().setSupportZoom(true);
                            webView.getSettings().setLayoutAlgorithm(
                                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            // The client only manages the overlay: it hides the baffle when a page
                            // finishes or fails, and passes onPageStarted through unchanged.
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // While a download is running, the baffle stays up after a
                                    // page load; onPostExecute hides it when the file is saved or
                                    // fails.
                                    if (!downloadFile)
                                        baffleLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onReceivedError(WebView view,
                                                            int errorCode, String description, String failingUrl) {
                                    super.onReceivedError(view, errorCode,
                                            description, failingUrl);
                                    baffleLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onPageStarted(WebView view,
                                                          String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }
                            });

                            // Shows the load bar for progress values below 100 and hides it at
                            // 100. For example, 40 sets the bar to 40 and makes it visible.
                            webView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view,
                                                              int newProgress) {
                                    super.onProgressChanged(view, newProgress);
                                    if (newProgress == 100)
                                        hprogressBar.setVisibility(View.GONE);
                                    else {
                                        hprogressBar.setProgress(newProgress);
                                        hprogressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Downloads started by the page are not handled by WebView itself;
                            // this listener fetches them with DownloaderTask.
                            webView.setDownloadListener(new WebDownLoadListener());
                            // hasDataUrl decides whether action buttons appear under the web page;
                            // without it, the bottom bar and its divider are hidden.
                            if (todoInfoBean.hasDataUrl)
                                parseButton(todoInfoBean.getActionBeans());
                            else {
                                bottomLayout.setVisibility(View.GONE);
                                bottomLine.setVisibility(View.GONE);
                            }
                            aView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A what-0 reply with a null bean is treated like a failure: it shows a
                        // toast and the no-data layout. Tapping that layout calls requestData
                        // again.
                        T.showShort(NeedDealtDetailActivity.this, "未能获取数据,请稍后再试");
                        nodataLayout.setVisibility(View.VISIBLE);
                        aView.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                    }
                    break;
                // An error reply hides both content views and shows the retry layout. The toast
                // appears only when obj is a String; the case then falls into default, which only
                // breaks.
                case 2:
                    if (msg.obj != null && msg.obj instanceof String)
                        T.showShort(NeedDealtDetailActivity.this,
                                (String) msg.obj);
                    aView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Handles what 3, posted by staff rows that carry this handler. The bundle holds the row's
     * name and value, and the handler opens MeetMemberActivity with type 4 and the staff list for
     * that field.
     */
    private Handler clickHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 3:
                    Intent intent = new Intent(NeedDealtDetailActivity.this,
                            MeetMemberActivity.class);
                    intent.putExtra("back_text", "返回");
                    intent.putExtra("type", 4);
                    // Nothing opens unless a bean with at least one data entry is loaded, because
                    // the staff list is looked up among those entries.
                    if (todoInfoBean != null && todoInfoBean.getDatas() != null
                            && todoInfoBean.getDatas().size() > 0) {
                        Bundle b = msg.getData();
                        String name = b.getString("name");
                        String value = b.getString("value");
                        intent.putExtra("intent_title", name);
                        ArrayList<Staff> staffList = new ArrayList<Staff>();
                        for (int i = 0; i < todoInfoBean.getDatas().size(); i++) {
                            HashMap<String, String> map = todoInfoBean
                                    .getDatas().get(i);
                            // Only the first entry whose name equals the tapped row's name is
                            // parsed. Its value must be a JSON array of objects with id and name.
                            // For example, [{"id":"7","name":"A"}] yields one external Staff with
                            // a type-2 avatar named A.
                            if (name.equals(map.get("name"))) {
                                JSONArray jaStaff;
                                try {
                                    jaStaff = new JSONArray(map.get("value"));
                                    if (jaStaff.length() > 0) {
                                        for (int j = 0; j < jaStaff.length(); j++) {
                                            JSONObject jo = jaStaff
                                                    .getJSONObject(j);
                                            Staff s = new Staff();
                                            s.setId(jo.optString("id"));
                                            s.setName(jo.optString("name"));
                                            // Entries start as external placeholders; the loop
                                            // below replaces any whose id is found in staffMap.
                                            s.setExternalStaff(true);
                                            AvatarImage icon = new AvatarImage();
                                            icon.setName(s.getName());
                                            icon.setType(2);
                                            s.setIconCustom(icon);
                                            staffList.add(s);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            }
                        }
                        // Each parsed entry whose id is in the cached directory is replaced by the
                        // directory's Staff object, so known staff show their full records.
                        // Unknown ids keep the placeholder.
                        if (staffList.size() > 0) {
                            if (staffMap != null) {
                                for (int i = 0; i < staffList.size(); i++) {
                                    Staff s = staffMap
                                            .get(staffList.get(i).getId());
                                    if (s != null)
                                        staffList.set(i, s);
                                }
                            }
                            intent.putExtra("members", staffList);
                            startActivity(intent);

                        } else {
                            // Fallback when the name matched no entry or that entry held no staff:
                            // the row's value is used as a key into tableStaff, which parseDatas
                            // fills.
                            JSONArray jaStaff;
                            try {
                                jaStaff = new JSONArray(tableStaff.get(value));
                                if (jaStaff.length() > 0) {
                                    for (int j = 0; j < jaStaff.length(); j++) {
                                        JSONObject jo = jaStaff.getJSONObject(j);
                                        Staff s = new Staff();
                                        s.setId(jo.optString("id"));
                                        s.setName(jo.optString("name"));
                                        s.setExternalStaff(true);
                                        AvatarImage icon = new AvatarImage();
                                        icon.setName(s.getName());
                                        icon.setType(2);
                                        s.setIconCustom(icon);
                                        staffList.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // MeetMemberActivity is started only when at least one staff entry was
                            // found, so a row with no staff data does nothing when tapped.
                            if (staffList.size() > 0) {
                                // The fallback path fetches the tenant staff map again instead of
                                // reusing staffMap, and then applies the same replace-by-id step.
                                HashMap<String, Staff> tStaffMap = app.getStaffMap(
                                        CAMApp.getInstance().getTenant(), false);
                                if (tStaffMap != null) {
                                    for (int i = 0; i < staffList.size(); i++) {
                                        Staff s = tStaffMap.get(staffList.get(i)
                                                .getId());
                                        if (s != null)
                                            staffList.set(i, s);
                                    }
                                }
                                intent.putExtra("members", staffList);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
            }

            return true;
        }
    });
    /**
     * Receives replies from AddSignTask and HandleExternalTodoTask. what 0 means the action
     * succeeded, with an optional message; what 2 means it failed, with an optional error string.
     */
    private Handler actionHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    String result = null;
                    try {
                        // The cast is inside a try, so a non-String obj leaves result null, and
                        // the default success toast is shown instead.
                        result = (String) msg.obj;
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(result))
                        T.showShort(CAMApp.getInstance(), "操作成功");
                    else
                        T.showShort(CAMApp.getInstance(), result);
                    // The same intent is both broadcast and set as this screen's result, so the
                    // to-do list is told about the change whichever way it listens. arg1 of the
                    // message is passed as the action extra.
                    Intent updateIntent = new Intent(
                            "upload_todo_list_filter");
                    updateIntent.putExtra("function", 9797);
                    updateIntent.putExtra("typeid", typeid);
                    updateIntent.putExtra("id", auditid);
                    updateIntent.putExtra("action", msg.arg1);
                    sendBroadcast(updateIntent);
                    // goback finishes the screen right after the result is set, so a successful
                    // action always closes the detail.
                    setResult(RESULT_OK, updateIntent);
                    goback();
                    break;
                // On failure the screen stays open with its buttons in place, so the user can try
                // the action again.
                case 2:
                    if (msg.obj != null && msg.obj instanceof String)
                        T.showShort(CAMApp.getInstance(), "单据操作失败："
                                + (String) msg.obj);
                    break;
            }
            return true;
        }
    });
    /**
     * REQUEST_ACTION results only close this screen; REQUEST_ADDSIGN and REQUEST_CC results carry
     * a staff selection that is submitted from onActivityResult.
     */
    private final int REQUEST_ACTION = 1001;
    private final int REQUEST_ADDSIGN = 1002;
    private final int REQUEST_CC = 1003;

    /**
     * Order matters here. The staff list must be filled before the first reply reaches
     * parse2ViewBean, whose setStaffId scans it, and initUI must run before requestData, because
     * requestData uses baffleLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);

        setContentView(R.layout.activity_needdealtdetail);

        // The app instance supplies the layout proportions and the tenant staff map used
        // throughout the screen.
        app = CAMApp.getInstance();

        lp = app.getProportion();

        Intent intent = getIntent();
        auditid = intent.getStringExtra("id");
        typeid = intent.getStringExtra("typeid");
        // A missing "from" extra gives 0, which selects the horizontal button strip.
        from = intent.getIntExtra("from", 0);
        titleText = intent.getStringExtra("title");
        backText = intent.getStringExtra("back");

        // Flattens the id-keyed staff map into allStaffList for the phone-number matching in
        // setStaffId.
        Utils util = new Utils();
        staffMap = app.getStaffMap(CAMApp.getInstance()
                .getTenant(), false);
        List<Staff> tList = util.getStaffList(staffMap);
        allStaffList.addAll(tList);

        initUI();
        requestData(auditid);
        registReceiver();

    }

    /**
     * 请求待办详情数据
     */
    private void requestData(String id) {
        // The overlay goes up before the task starts; mHandler turns it off on every reply. The
        // no-data layout's tap also calls this method to retry.
        Helper.waitingOn(baffleLayout);
        new GetTodoInfoTask(this, mHandler, null).exe(id, null, typeid);
    }

    /**
     * 将待办详情转换为界面显示项
     */
    private ArrayList<ViewBean> parse2ViewBean(TodoinfoBean todoinfoBean) {
        // Rows are added in display order: creator, create time, the data fields with one possible
        // "more" row, and finally the audit track.
        ArrayList<ViewBean> list = new ArrayList<ViewBean>();
        // The creator row is shown only when the bean has a creator map; its "name" value is cast
        // to String.
        if (todoinfoBean.getCreater() != null)
            list.add(new ViewBean("创建人：", (String) todoinfoBean.getCreater().get(
                    "name"), 1));
        // A create time of 0 or less adds no row. A formatting exception is swallowed and leaves
        // text null, which also adds no row.
        if (todoinfoBean.getCreatetime() > 0) {
            String text = null;
            try {
                text = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                        .format(new Date(todoinfoBean.getCreatetime()));
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(text))
                list.add(new ViewBean("创建时间：", text,
                        1));
        }
        // Ensures at most one "more" row, however many fields are folded into it.
        boolean isMoreAdded = false;

        // Two passes over the data. The first collects every field past shownumber, except
        // sub-forms, into one JSON array. The second emits rows in order and puts the "more" row
        // where the first hidden field would be. For example, shownumber 2 with types [1,1,1,0,2]
        // gives field 0, field 1, a "more" row holding fields 2 and 4, then sub-form 3.
        if (todoinfoBean.getDatas() != null && todoinfoBean.getDatas().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < todoinfoBean.getDatas().size(); i++) {
                HashMap<String, String> map = todoinfoBean.getDatas().get(i);
                // Every data entry must have a numeric filedtype; a missing or non-numeric value
                // throws NumberFormatException, which this method does not catch.
                int dataType = Integer.parseInt(map.get("filedtype"));
                // Fields within shownumber, and sub-forms at any position, are rendered directly
                // by the second pass, so nothing is collected for them here.
                if (i <= todoinfoBean.shownumber - 1
                        || dataType == 0) {

                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", map.get("name"));
                        jsonObject.put("filedtype", map.get("filedtype"));
                        jsonObject.put("value", map.get("value"));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            for (int i = 0; i < todoinfoBean.getDatas().size(); i++) {
                HashMap<String, String> map = todoinfoBean.getDatas().get(i);
                int dataType = Integer.parseInt(map.get("filedtype"));
                if (i > todoinfoBean.shownumber - 1
                        && dataType != 0) {
                    // The "more" row is added at the first hidden field and skipped for the rest.
                    // Its value is the collected array as a JSON string, with view type 5.
                    if (jsonArray.length() > 0 && !isMoreAdded) {
                        list.add(new ViewBean("更多", jsonArray.toString(),
                                5));
                        isMoreAdded = true;
                    }
                } else {
                    // Field types are mapped as follows: 1 plain text, 2 date-time in
                    // milliseconds, 3 clickable staff row, 4 joined department names, 5 yes/no, 7
                    // attachments, 8 date only, 0 sub-form. Any other type adds no row.
                    switch (dataType) {
                        case 1:
                            list.add(new ViewBean(map.get("name") + "：", map
                                    .get("value"),
                                    1));
                            break;
                        case 2:
                            String text = null;
                            try {
                                text = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                        .format(new Date(Long.parseLong(map
                                                .get("value"))));
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(text))
                                list.add(new ViewBean(map.get("name") + "：",
                                        text, 1));
                            break;
                        case 3:
                            // The staff row shows only its name; the people themselves are
                            // resolved by clickHandler when the row is tapped, using this entry's
                            // name.
                            String staffName = (String) map.get("name");
                            if(TextUtils.isEmpty(staffName))
                                staffName = "员工";
                            ViewBean staffbean = new ViewBean(staffName,
                                    "", 2);
                            // Attaching clickHandler is what makes the row open the member list;
                            // data type 3 marks it as a staff row.
                            staffbean.handler = clickHandler;
                            staffbean.setDataType(3);
                            list.add(staffbean);
                            break;
                        case 4:
                            String deptName = (String) map.get("name");
                            if(TextUtils.isEmpty(deptName))
                                deptName = "部门";
                            // Non-empty department names are joined with "、". For example,
                            // [{"name":"A"},{"name":""},{"name":"B"}] gives "A、B". Invalid JSON
                            // leaves the text empty, but the row is still added.
                            String deptStr = "";
                            try {
                                JSONArray jaDept = new JSONArray((String) map
                                        .get("value"));
                                if (jaDept.length() > 0) {
                                    for (int j = 0; j < jaDept.length(); j++) {
                                        JSONObject jo = jaDept.getJSONObject(j);
                                        String name = jo.optString("name");
                                        if (!TextUtils.isEmpty(name)) {
                                            if (!TextUtils.isEmpty(deptStr))
                                                name = deptStr + "、" + name;
                                            deptStr = name;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            list.add(new ViewBean(deptName + "：", deptStr,
                                    1));
                            break;
                        case 5:
                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case, so any other value, including null, shows "否".
                            boolean checkValue = Boolean.parseBoolean(map
                                    .get("value"));
                            String checkText = checkValue ? "是" : "否";
                            list.add(new ViewBean(map.get("name") + "：", checkText,
                                    1));
                            break;
                        case 7:
                            ArrayList<HashMap<String, String>> fileList = parseFile(map
                                    .get("value"));
                            // An attachment field whose value parses to no files adds no row.
                            if (fileList != null && fileList.size() > 0) {
                                list.add(new ViewBean(map.get("name"), fileList,
                                        7));
                            }
                            break;
                        case 8:
                            // Unlike type 2, a date field always adds a row: a value of 0 or less,
                            // or one that cannot be parsed, shows an empty date.
                            String dateText = "";
                            try {
                                long time = Long.parseLong(map.get("value"));
                                if (time > 0)
                                    dateText = DateFormatUtil.LEAVE_DATE_FORMATE
                                            .format(new Date(time));
                            } catch (Exception e) {
                            }
                            list.add(new ViewBean(map.get("name") + "：", dateText,
                                    1));
                            break;
                        // A sub-form row passes its raw value through with view type 5 and the
                        // bean-wide isexpandSubList flag, and falls back to the label "子表" when
                        // unnamed.
                        case 0:
                            String subFormText = map.get("name");
                            if (TextUtils.isEmpty(subFormText))
                                subFormText = "子表";
                            ViewBean subViewBean = new ViewBean(subFormText, map
                                    .get("value"), 5);
                            subViewBean.isexpandSubList = todoinfoBean.isexpandSubList;
                            list.add(subViewBean);
                            break;
                    }
                }
            }

        }

        // The audit track row is added last and only when entries exist; staff ids are filled in
        // first so the view can link each entry to a directory entry.
        if (todoinfoBean.getAuditedsList() != null
                && todoinfoBean.getAuditedsList().size() > 0) {
            ViewBean vb = new ViewBean(todoinfoBean.trackTitle, "",
                    4);
            setStaffId(todoinfoBean.getAuditedsList());
            vb.setAuditBeans(todoinfoBean.getAuditedsList());
            vb.isexpand = todoinfoBean.isexpand;
            list.add(vb);
        }
        return list;
    }

    /**
     * For each audit entry, the first staff member whose default mobile or mobile equals the
     * entry's phone gives the entry its staffId. Entries with no match are left unchanged. The
     * cost is the number of entries times the size of the directory.
     */
    private void setStaffId(ArrayList<AuditBean> trackList) {
        for (int i = 0; i < trackList.size(); i++) {
            for (int j = 0; j < allStaffList.size(); j++) {
                if (trackList.get(i).getPhone()
                        .equals(allStaffList.get(j).getDefaultMobile())
                        || trackList.get(i).getPhone()
                        .equals(allStaffList.get(j).getMobile())) {
                    trackList.get(i).setStaffId(allStaffList.get(j).getId());
                    break;
                }
            }
        }
    }

    /**
     * Builds the horizontal strip inside bottomLayout and hides the vertical column. Each button
     * is bound to its action only by title, so TagOnClick later resolves it to the first action
     * with that title.
     */
    private void parseButton(ArrayList<ActionBean> actionbeans) {
        btnLay.setVisibility(View.GONE);
        if (actionbeans != null && actionbeans.size() > 0) {
            for (int i = 0; i < actionbeans.size(); i++) {
                ActionBean actionBean = actionbeans.get(i);
                View v = LayoutInflater.from(this).inflate(
                        R.layout.external_btns_item, null);
                Button btn = (Button) v.findViewById(R.id.btn);
                // A color of 0 means no override, so the inflated layout's own background is kept.
                if (actionBean.getColor() != 0)
                    btn.setBackgroundColor(actionBean.getColor());
                btn.setText(actionBean.title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dip2px(this, 10);
                params.setMargins(margin, 0, margin, 0);
                margin = DensityUtil.dip2px(this, 10);
                int padding = DensityUtil.dip2px(this, 5);
                btn.setPadding(margin, padding, margin, padding);
                btn.setLayoutParams(params);
                // Buttons are appended to buttonsLayout without clearing it first, so the strip
                // holds every button added by each call.
                btn.setOnClickListener(new TagOnClick(actionBean.title));
                buttonsLayout.addView(v);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);

        } else {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the vertical column in btnLay, sized from lp.submitW and lp.submitH, and hides the
     * bottom bar. With no actions, the column is hidden as well.
     */
    private void parseButton2(ArrayList<ActionBean> actionbeans) {
        bottomLayout.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
        if (actionbeans != null && actionbeans.size() > 0) {
            for (int i = 0; i < actionbeans.size(); i++) {
                ActionBean actionBean = actionbeans.get(i);
                Button btn = new Button(this);
                // A color of 0 falls back to the blue drawable with white text; a set color
                // replaces only the background.
                if (actionBean.getColor() != 0)
                    btn.setBackgroundColor(actionBean.getColor());
                else {
                    btn.setBackgroundResource(R.drawable.btn_blue_bg_x);
                    btn.setTextColor(Color.parseColor("#ffffff"));
                }
                btn.setTextSize(18f);
                btn.setText(actionBean.title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        lp.submitW,
                        lp.submitH);
                params.setMargins(0, DensityUtil.dip2px(this, 15), 0, 0);
                btn.setOnClickListener(new TagOnClick(actionBean.title));
                btnLay.addView(btn, params);
                btnLay.setVisibility(View.VISIBLE);
            }
        } else {

            btnLay.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a JSON array of field objects into rows, much as parse2ViewBean does. Because it uses
     * opt accessors, a missing filedtype becomes 0, which has no case here and adds no row. A
     * parse failure returns the rows built so far.
     */
    public ArrayList<ViewBean> parseDatas(String datas) {
        ArrayList<ViewBean> list = new ArrayList<ViewBean>();
        JSONArray jaController;
        try {
            jaController = new JSONArray(datas);
            if (jaController.length() > 0) {
                for (int i = 0; i < jaController.length(); i++) {
                    JSONObject joData = jaController.getJSONObject(i);
                    String name = joData.optString("name");
                    int dataType = joData.optInt("filedtype");
                    ViewBean viewBean = null;
                    switch (dataType) {
                        case 1:
                            viewBean = new ViewBean(name + "：",
                                    joData.optString("value"),
                                    1);
                            break;
                        case 3:
                            if (TextUtils.isEmpty(name))
                                name = "员工";
                            viewBean = new ViewBean(name,
                                    "", 2);
                            viewBean.handler = clickHandler;
                            viewBean.setDataType(3);
                            // The raw staff JSON is kept off-screen in noshowValue and registered
                            // in tableStaff, so clickHandler can resolve it through its fallback
                            // path.
                            viewBean.noshowValue = joData.optString("value");
                            tableStaff.put(viewBean.noshowValue,
                                    viewBean.noshowValue);
                            break;
                        case 4:
                            if (TextUtils.isEmpty(name))
                                name = "部门";
                            String deptStr = "";
                            try {
                                JSONArray jaDept = new JSONArray(
                                        joData.optString("value"));
                                if (jaDept.length() > 0) {
                                    for (int j = 0; j < jaDept.length(); j++) {
                                        JSONObject jo = jaDept.getJSONObject(j);
                                        String deptName = jo.optString("name");
                                        if (!TextUtils.isEmpty(deptName)) {
                                            if (!TextUtils.isEmpty(deptStr))
                                                deptName = deptStr + "、" + deptName;
                                            deptStr = deptName;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            viewBean = new ViewBean(name + "：", deptStr,
                                    1);
                            break;
                        case 5:
                            boolean checkValue = Boolean.parseBoolean(joData
                                    .optString("value"));
                            String checkText = checkValue ? "是" : "否";
                            viewBean = new ViewBean(name + "：", checkText,
                                    1);
                            break;
                        case 7:
                            ArrayList<HashMap<String, String>> fileList = parseFile(joData
                                    .optString("value"));
                            if (fileList != null && fileList.size() > 0) {
                                viewBean = new ViewBean(name, fileList,
                                        7);
                            }
                            break;
                        // optLong returns 0 for a missing value, and 0 is still formatted rather
                        // than skipped, unlike type 8 below.
                        case 2:
                            String text = null;
                            try {
                                text = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                        .format(new Date(joData.optLong("value")));
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(text))
                                viewBean = new ViewBean(name + "：", text,
                                        1);
                            break;
                        case 8:
                            String dateText = "";
                            try {
                                // A value of 0 or less leaves the date empty, but the row is still
                                // added.
                                long time = joData.optLong("value");
                                if (time > 0)
                                    dateText = DateFormatUtil.LEAVE_DATE_FORMATE
                                            .format(new Date(time));
                            } catch (Exception e) {
                                dateText = "";
                            }
                            viewBean = new ViewBean(name + "：", dateText,
                                    1);
                            break;

                    }
                    // viewBean stays null for unlisted types and for attachment fields without
                    // files, so those fields add no row.
                    if (viewBean != null)
                        list.add(viewBean);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Turns a JSON array of file objects into maps with url, name and size; missing keys become
     * empty strings. Invalid JSON returns an empty list, or the files read before the error, and
     * never null.
     */
    private ArrayList<HashMap<String, String>> parseFile(String value) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONArray jaFiles;
        try {
            jaFiles = new JSONArray(value);
            if (jaFiles.length() > 0) {
                for (int i = 0; i < jaFiles.length(); i++) {
                    JSONObject jo = jaFiles.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("url", jo.optString("url"));
                    map.put("name", jo.optString("name"));
                    map.put("size", jo.optString("size"));
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The null check makes repeated calls register the receiver only once, which keeps it paired
     * with the single unregister in onDestroy.
     */
    private void registReceiver() {
        if (downReceiver == null) {
            downReceiver = new DownReceiver();
            registerReceiver(downReceiver, downFilter);
        }
    }

    /**
     * Finds and sizes the views and wires the back and retry taps. The baffle plate is inflated
     * into its container and then switched off, so the screen starts without the overlay.
     */
    private void initUI() {
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        // The inflated progress content is added to the baffle, so later waitingOn calls show a
        // spinner over the page.
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.backLayout);
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.img_backicon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        aView = (AutoincrementView) findViewById(R.id.autoincrementview);
        webView = (WebView) findViewById(R.id.webView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        btnLay = (LinearLayout) findViewById(R.id.btnLayout);
        bottomLine = findViewById(R.id.scrollViewLine);
        buttonsLayout = (LinearLayout) findViewById(R.id.horizontalScrollView_ll);
        nodataLayout = (RelativeLayout) findViewById(R.id.need_dealt_none_layout);
        hprogressBar = (ProgressBar) findViewById(R.id.load_progress);

        // Tapping the no-data layout repeats the detail request for the same id.
        nodataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestData(auditid);
            }
        });
        // The empty-state image is a square 2.5 times the title height. For example, titleH 80
        // gives 200 by 200; with integer division, 81 gives 202.
        Helper.setHeightAndWidth((ImageView) findViewById(R.id.none_img),
                (lp.titleH * 5 / 2), (lp.titleH * 5 / 2));
        // Heights come from the app-wide LayoutProportion; mHandler may later shrink the bottom
        // bar to 0 for from == 1.
        bottomLayout.getLayoutParams().height = lp.bottomH;
        if (!TextUtils.isEmpty(titleText))
            tv_title.setText(titleText);
        if (!TextUtils.isEmpty(backText))
            tv_back.setText(backText);
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
    }

    /**
     * Unregisters only when registReceiver actually registered, avoiding an error for a receiver
     * that was never registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downReceiver != null)
            unregisterReceiver(downReceiver);
    }

    /**
     * Forwards each progress broadcast's FileBean to the AutoincrementView; broadcasts without a
     * bean are ignored.
     */
    private class DownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean fileBean = (FileBean) intent
                    .getSerializableExtra("extra_file_bean");
            if (fileBean != null && aView != null)
                aView.updateFileView(fileBean);
        }

    }

    /**
     * Only RESULT_OK results are handled. Cancelled pickers and cancelled follow-up screens leave
     * this screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ACTION:
                    // The follow-up screen performed the action itself, so this screen closes
                    // without broadcasting.
                    finish();
                    break;
                case REQUEST_ADDSIGN:
                    // The selection is stored in signChoiced before the empty check, so an empty
                    // result also clears the pre-fill for the next picker.
                    signChoiced = (ArrayList<Staff>) data
                            .getSerializableExtra("newList");
                    if (signChoiced == null || signChoiced.size() == 0) {
                        T.showShort(this, "请选择加签人员");
                        return;
                    }
                    // Staff are submitted by code, not by id. AddSignTask replies to
                    // actionHandler, which closes the screen on success.
                    ArrayList<String> listStaffCodes = new ArrayList<String>();
                    for (int i = 0; i < signChoiced.size(); i++)
                        listStaffCodes.add(signChoiced.get(i).getCode());
                    Helper.waitingOn(baffleLayout);
                    new AddSignTask(NeedDealtDetailActivity.this, actionHandler,
                            null).submit(auditid, null, listStaffCodes);
                    break;
                case REQUEST_CC:
                    // Copy selections are not stored, so each copy-to picker opens empty; the
                    // codes go to HandleExternalTodoTask.cc.
                    ArrayList<Staff> staffChoiced = (ArrayList<Staff>) data
                            .getSerializableExtra("newList");
                    if (staffChoiced == null || staffChoiced.size() == 0) {
                        T.showShort(this, "请选择抄送人员");
                        return;
                    }
                    ArrayList<String> staffCodes = new ArrayList<String>();
                    for (int i = 0; i < staffChoiced.size(); i++)
                        staffCodes.add(staffChoiced.get(i).getCode());
                    Helper.waitingOn(baffleLayout);
                    new HandleExternalTodoTask(NeedDealtDetailActivity.this, actionHandler,
                            null).cc(auditid, staffCodes);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Bound to one button title. On click it resolves the matching ActionBean in the loaded bean,
     * and then either asks the server for handlers first or goes straight to handler.
     */
    private class TagOnClick implements View.OnClickListener {
        private String action;
        /**
         * Assigned in onClick and then read by postHandler and handler, so it always refers to the
         * action of the most recent click.
         */
        private ActionBean actionBean;

        public TagOnClick(String alias) {
            action = alias;
        }

        /**
         * Receives the GetTodoStaffTask reply. A non-empty list opens HandlerByCSActivity to pick
         * handlers; an empty or null list goes straight to handler; any other what shows obj as a
         * toast.
         */
        private Handler postHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                baffleLayout.setVisibility(View.GONE);
                switch (arg0.what) {
                    case 0:
                        // HandlerByCSActivity receives the same action limits and title as the
                        // response screens in handler, plus the candidate list.
                        ArrayList<HashMap<String, String>> datas = (ArrayList<HashMap<String, String>>) arg0.obj;
                        if (datas != null && datas.size() > 0) {
                            Intent intent = new Intent(
                                    NeedDealtDetailActivity.this, HandlerByCSActivity.class);
                            intent.putExtra(
                                    "extra_max_content_num",
                                    actionBean.responselength);
                            intent.putExtra("id", auditid);
                            intent.putExtra("action",
                                    actionBean.action);
                            intent.putExtra("typeid", typeid);
                            intent.putExtra("title", actionBean.title);
                            intent.putExtra("requireresponse",
                                    actionBean.requireresponse);
                            if (TextUtils.isEmpty(titleText))
                                intent.putExtra("back_text", "待办详情");
                            else
                                intent.putExtra("back_text", titleText);
                            intent.putExtra("datas", datas);
                            startActivityForResult(intent, REQUEST_ACTION);
                        } else
                            handler();
                        break;
                    default:
                        T.showShort(NeedDealtDetailActivity.this,
                                (String) arg0.obj);
                        break;

                }
                return true;
            }
        });

        @Override
        public void onClick(View arg0) {
            if (todoInfoBean.getActionBeans() == null
                    || todoInfoBean.getActionBeans().size() <= 0
                    || TextUtils.isEmpty(action))
                return;
            // The first action whose title matches is used; with no match, the click does nothing.
            for (int i = 0; i < todoInfoBean.getActionBeans().size(); i++) {
                actionBean = todoInfoBean.getActionBeans().get(i);
                if (action.equals(actionBean.title)) {
                    // Actions that need staff first fetch candidates from the server, with the
                    // overlay up until postHandler hides it.
                    if (actionBean.isrequeststaff) {
                        baffleLayout.setVisibility(View.VISIBLE);
                        new GetTodoStaffTask(NeedDealtDetailActivity.this,
                                postHandler, null).exe(auditid);
                    } else
                        handler();
                    break;
                }
            }
        }

        /**
         * Routes one action. Action 6003 always opens the staff picker for REQUEST_CC. With a
         * response length of 0, 6002 opens the pre-filled picker for REQUEST_ADDSIGN, and any
         * other action is submitted at once with an empty response. With a non-zero length, a
         * response screen opens for REQUEST_ACTION.
         */
        private void handler() {
            if (actionBean.action == 6003) {
                Intent intent = new Intent(NeedDealtDetailActivity.this, SelectStaffActivity.class);
                startActivityForResult(intent, REQUEST_CC);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (actionBean.responselength == 0) {
                if (actionBean.action == 6002) {
                    Intent intent = new Intent(NeedDealtDetailActivity.this, SelectStaffActivity.class);
                    if (signChoiced != null && signChoiced.size() > 0)
                        intent.putExtra("newList", signChoiced);
                    startActivityForResult(intent, REQUEST_ADDSIGN);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Helper.waitingOn(baffleLayout);
                    new HandleExternalTodoTask(NeedDealtDetailActivity.this, actionHandler, null)
                            .exe(auditid, actionBean.action, "", false);
                }
            } else {
                // 6002 with a non-zero response length swaps in AddSignActivity. For example, 6002
                // with length 200 opens AddSignActivity with a 200-character limit.
                Intent intent = new Intent(NeedDealtDetailActivity.this, ResponseActivity.class);
                if (actionBean.action == 6002)
                    intent = new Intent(NeedDealtDetailActivity.this, AddSignActivity.class);
                intent.putExtra("extra_max_content_num",
                        actionBean.responselength);
                intent.putExtra("id", auditid);
                intent.putExtra("action", actionBean.action);
                intent.putExtra("typeid", typeid);
                intent.putExtra("requireresponse",
                        actionBean.requireresponse);
                intent.putExtra("opinioncount",
                        actionBean.opinionCount);
                intent.putExtra("ableaduitopinion",
                        actionBean.ableAduitopinion);
                if (TextUtils.isEmpty(titleText))
                    intent.putExtra("back_text", "待办详情");
                else
                    intent.putExtra("back_text", titleText);
                startActivityForResult(intent, REQUEST_ACTION);
            }
        }
    }

    /**
     * Shared exit for the back layout, the back key and a successful action: it finishes the
     * screen with the slide-right animation.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The back key is consumed so that it leaves through goback and its animation, not the default
     * one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads one URL in the background and returns the saved file name, or null on any failure;
     * onPostExecute uses that result to open the file.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        public DownloaderTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            //如果带fileName字段，则使用这个作为文件名
            String fileName = (String) UrlUtils.getQueryParams(url).get(FILE_NAME);

            // Without a fileName parameter, the name is the URL-decoded text after the last "/".
            // For example, ".../files/report%20v1.pdf" gives "report v1.pdf"; a query string after
            // that slash stays in the name.
            if (StringUtil.isEmpty(fileName)) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
                fileName = URLDecoder.decode(fileName);
            }
            // Any directory part is stripped, and "." or ".." become null, so the name always
            // stays inside path.
            fileName = lastNameSegment(fileName);
            // An empty or null name falls back to the MD5 of the URL, so the same URL always maps
            // to the same file.
            if (StringUtil.isEmpty(fileName))
                fileName = MD5.encode(url);
            File file = new File(path, fileName);
            // An existing file of that name is reused without a new request.
            if (file.exists()) {
                return fileName;
            } else {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(params[0]);
                HttpResponse response;
                try {
                    // Only a 200 status leads to a write. Success is then judged by whether the
                    // file exists afterwards, because writeToSDCard reports nothing back.
                    response = client.execute(get);
                    if (200 == response.getStatusLine()
                            .getStatusCode()) {
                        InputStream input = response.getEntity().getContent();
                        writeToSDCard(fileName, input);
                        input.close();
                        if (!file.exists())
                            return null;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Any exception during the request or the write makes the result null, so
                    // onPostExecute shows the connection-error toast.
                    fileName = null;
                    e.printStackTrace();
                }

                return fileName;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * On success it shows the directory in a toast, opens the file, hides the overlay and
         * clears downloadFile.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the baffle is hidden and downloadFile is reset before the early return.
            if (result == null) {
                T.showShort(NeedDealtDetailActivity.this, "连接错误！请稍后再试！");
                baffleLayout.setVisibility(View.GONE);
                downloadFile = false;
                return;
            }
            T.showShort(NeedDealtDetailActivity.this, "已保存到"
                    + NeedDealtDetailActivity.this.path + "文件夹下");
            OpenFileUtil.openFile(NeedDealtDetailActivity.this, path, result);
            baffleLayout.setVisibility(View.GONE);
            downloadFile = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Returns the text after the last "/" or "\". For example, "a\b/c.txt" gives "c.txt", "dir/"
     * gives "", and "." or ".." give null, so that DownloaderTask falls back to a hashed name.
     */
    private static String lastNameSegment(String name) {
        if (name == null)
            return null;
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base))
            return null;
        return base;
    }

    /**
     * Writes only when external storage is mounted. Otherwise nothing is written, and the caller
     * finds no file and reports an error.
     */
    public void writeToSDCard(final String fileName, final InputStream input) {
        // The external storage state is checked first, and the write also needs storage permission
        // through Helper.isStorageCanUse.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Helper.isStorageCanUse(this, new PermissionManager.PermissionsListener() {
                @Override
                public void onPermissionGranted() {
                    File file = new File(path, fileName);
                    FileOutputStream output = null;

                    try {
                        output = new FileOutputStream(file);
                        // The stream is copied in 2 KB chunks until read returns -1.
                        byte buffer[] = new byte[2 * 1024];
                        int temp;
                        while ((temp = input.read(buffer)) != -1) {
                            output.write(buffer, 0, temp);
                        }
                        output.flush();
                        output.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // A partial file is deleted after an IO error. Otherwise DownloaderTask
                        // would find it and report success, and later clicks would reuse the
                        // truncated file.
                        file.delete();
                    }
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                    super.onPermissionDenied(deniedList);
                    Helper.showGoSettingDlg(NeedDealtDetailActivity.this, deniedList);
                }
            });

        }
    }

    // 监听下载请求
    private class WebDownLoadListener implements
            DownloadListener {
        /**
         * Only the URL is used; user agent, content disposition, MIME type and length are ignored,
         * and the name comes from the URL itself.
         */
        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                T.showShort(NeedDealtDetailActivity.this, "需要SD卡");
                return;
            }
            Helper.isStorageCanUse(NeedDealtDetailActivity.this, new PermissionManager.PermissionsListener() {
                @Override
                public void onPermissionGranted() {
                    // runOnUiThread ensures the overlay is shown on the UI thread, whichever
                    // thread calls the permission callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            baffleLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // While this is true, onPageFinished leaves the baffle up, so a page load
                    // cannot hide the download overlay. onPostExecute sets it back to false when
                    // the download ends.
                    downloadFile = true;
                    // The task runs on the AsyncTask executor; its onPostExecute on the UI thread
                    // hides the overlay and resets the flag set above.
                    new DownloaderTask().execute(new String[]{url});

                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                    super.onPermissionDenied(deniedList);
                    Helper.showGoSettingDlg(NeedDealtDetailActivity.this, deniedList);
                }
            });

        }
    }

}
