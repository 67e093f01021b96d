/*
 * Lets the user set who may see one or more documents: public, protected (picked departments,
 * departments with sub-departments, staff, plus a department flag), or public with excluded staff.
 * initBody chooses one of three submit modes from the launch extras. With no file id and no id
 * list, the screen only hands the chosen type and a groups JSON string back to the caller. With
 * isShare it saves through SetFileAclTask, and onCreate first loads the current ACL through
 * GetFileAclTask; otherwise it shares through ShareFileAckTask. Mode rows call the swithTo
 * methods, which update setType and the visible rows. Picker screens return selections to
 * onActivityResult, which fills the id lists that genGroups turns into JSON for the task or the
 * caller.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.GetFileAclTask;
import com.cyvonia.cam.android.phone.asynctask.SetFileAclTask;
import com.cyvonia.cam.android.phone.asynctask.ShareFileAckTask;
import com.cyvonia.cam.android.phone.bean.AclGroup;
import com.cyvonia.cam.android.phone.bean.fileAcl;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold two kinds of data: view references found in initNavigationBar and initBody, and the
 * selection state read by genGroups and the submit listeners. That state is setType, hasDep and
 * the four id lists. The state is written by click listeners, onActivityResult and GetAclHander.
 */
public class ShareDocSettingActivity extends BaseWatcherActivity {
    /** 文件ID，用于查询共享对象 */
    public static final String EXTRA_FILE_ID = "fileid";
    /** 文件IDs，编辑共享对象时需要传文件IDs */
    public static final String EXTRA_FILE_IDS = "fileids";
    /** true：查询并修改已有共享权限，false：共享文件 */
    public static final String EXTRA_FILE_SHARE = "ishare";
    /** 返回文件共享权限type，0公用 1保护 2例外 */
    public static final String EXTRA_ACL_TYPE = "acltype";
    /** 返回共享组列表json字符串 */
    public static final String EXTRA_GROUPS = "groups";
    /** 导航标题栏 **/
    private RelativeLayout titleLayout = null;
    private TextView title = null;

    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;

    /**
     * Hidden in initNavigationBar; this screen has no right-hand action.
     */
    private RelativeLayout rightLayout = null;
    private TextView right = null;
    private final String TITLE_STR = "共享权限设置";
    private final String BACK_STR = "返回";

    // 适配比例
    private LayoutProportion lp = null;
    // 有权限查看的部门布局
    private RelativeLayout depLayout = null;
    // 指定部门
    private RelativeLayout desiDepLayout = null;
    // 指定部门包括所有子部门
    private RelativeLayout desiDepLayout2 = null;
    // 指定员工
    private RelativeLayout desiStaLayout = null;
    // 例外员工
    private RelativeLayout excStaLayout = null;

    private TextView desiDepText = null;
    private TextView desiDepText2 = null;
    private TextView desiStaText = null;
    private TextView excStaText = null;

    /**
     * Radio-style markers for the three modes, redrawn by selectOn/selectOff in the swithTo
     * methods; depIcon is the separate checkbox for the department flag.
     */
    private ImageView publicIcon = null;
    private ImageView protectIcon = null;
    private ImageView exceptIcon = null;
    private ImageView depIcon = null;

    /**
     * Its label and click behaviour depend on the mode picked in initBody.
     */
    private TextView submitTv = null;

    /**
     * Progress overlay shown before each network task and hidden by the matching Handler, or by
     * the early returns when validation fails.
     */
    private RelativeLayout bafflePlater = null;

    /**
     * No-data page inflated in initBody and added to the body container.
     */
    private View empPage = null;

    /**
     * Single file id. When non-empty it takes precedence over fileIds in both submit listeners,
     * and it is the only id sent to GetFileAclTask.
     */
    private String fileId = null;

    /**
     * Whether the protected ACL includes group 1, which genGroups sends with no ids array.
     * DepOnClickListener toggles it and a loaded ACL sets it.
     */
    private boolean hasDep = false;
    private boolean isShare = false;// 是否共享
    // 指定部门 不包含各自部门子部门
    private ArrayList<String> desiDepIds = new ArrayList<String>();
    /**
     * Departments chosen with sub-departments included, sent as group 3; desiDepIds is group 2,
     * desiStaIds is group 0 in protected mode, excStaIds is group 0 in except mode.
     */
    private ArrayList<String> desiDepIds2 = new ArrayList<String>();
    private ArrayList<String> desiStaIds = new ArrayList<String>();
    private ArrayList<String> excStaIds = new ArrayList<String>();
    /**
     * Ids for a batch, read only when fileId is empty; null here together with an empty fileId
     * puts the screen into confirm-only mode.
     */
    private ArrayList<String> fileIds;

    /**
     * Passed unchanged as the last argument of every ShareFileAckTask.exe call; nothing shown here
     * changes it.
     */
    private int shareType = 3;

    // 请求码
    private final int CODE_DESIGNATED_DEPARTMENT = 2016;
    /**
     * Request codes also pick the branch in onActivityResult and must stay distinct from one
     * another, or a picker result would land in the wrong list.
     */
    private final int CODE_DESIGNATED_DEPARTMENT_INCLUDE_SUB = 2019;
    private final int CODE_DESIGNATED_STAFF = 2017;
    private final int CODE_EXCEP_STAFF = 2018;
    // 设置类型常量
    private final int SETTING_TYPE_PUBLIC = 0;
    /**
     * These values are also the ACL type numbers read from fileAcl.getType(), sent to the set and
     * share tasks and returned in EXTRA_ACL_TYPE, so they must keep 0, 1 and 2.
     */
    private final int SETTING_TYPE_PROTECT = 1;
    private final int SETTING_TYPE_EXCEPT = 2;
    // 当前设置模式
    private int setType = SETTING_TYPE_PUBLIC;

    // 当为保护模式时，是否显示保护模式相关页面
    private boolean showProView = false;
    // 当为例外模式时，是否显示例外模式相关页面
    private boolean showExcView = false;

    /**
     * Extras are read before initBody because initBody picks the submit listener from fileId,
     * fileIds and isShare.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fileId = intent.getStringExtra(EXTRA_FILE_ID);
        // Unchecked cast of the serializable extra; a missing extra yields null, which initBody
        // and the submit listeners test for.
        fileIds = (ArrayList<String>) intent.getSerializableExtra(EXTRA_FILE_IDS);
        // Defaults to true, so a caller that passes only a file id gets the edit flow with the
        // current ACL preloaded.
        isShare = intent.getBooleanExtra(EXTRA_FILE_SHARE, true);
        this.setContentView(R.layout.body_sharedoc_setting);
        initNavigationBar();
        initBody();
        // The load runs after initBody because GetAclHander writes into the views and lists set up
        // there.
        if (isShare) {
            queryAcl();
        }
    }

    /**
     * Stores the app-wide LayoutProportion in lp, which initBody also reads, so this must run
     * first; title bar, back icon and title width are sized from it.
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        right = (TextView) findViewById(R.id.navigation_right_text);

        rightLayout.setVisibility(View.GONE);
        title.setText(TITLE_STR);
        backText.setText(BACK_STR);
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        title.getLayoutParams().width = lp.titleW * 2;

        // Back finishes without calling setResult, so the caller gets no RESULT_OK and no extras.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShareDocSettingActivity.this.finish();
            }
        });

    }

    /**
     * Finds the mode rows and their sub-rows, attaches listeners, chooses the submit behaviour and
     * adds the no-data page.
     */
    private void initBody() {
        RelativeLayout body = (RelativeLayout) findViewById(R.id.empty);
        RelativeLayout publicLayout = null;
        RelativeLayout protectLayout = null;
        RelativeLayout exceptLayout = null;
        desiDepText = (TextView) findViewById(R.id.sharedoc_setting_designated_dept_sub);
        desiDepText2 = (TextView) findViewById(R.id.sharedoc_setting_designated_dept_sub2);
        desiStaText = (TextView) findViewById(R.id.sharedoc_setting_designated_staff_sub);
        excStaText = (TextView) findViewById(R.id.sharedoc_setting_except_staff_sub);

        publicIcon = (ImageView) findViewById(R.id.sharedoc_setting_public_select);
        protectIcon = (ImageView) findViewById(R.id.sharedoc_setting_protect_select);
        exceptIcon = (ImageView) findViewById(R.id.sharedoc_setting_except_select);

        publicLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_public_lay);
        protectLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_protect_lay);
        exceptLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_except_lay);

        // Each mode row gets its own listener carrying a fixed type, and the click is routed to
        // the matching swithTo method.
        publicLayout.setOnClickListener(new SettingOnClickListener(SETTING_TYPE_PUBLIC));
        protectLayout.setOnClickListener(new SettingOnClickListener(SETTING_TYPE_PROTECT));
        exceptLayout.setOnClickListener(new SettingOnClickListener(SETTING_TYPE_EXCEPT));
        // 可见部门
        depLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_dept_lay);
        depIcon = (ImageView) findViewById(R.id.sharedoc_setting_dept_select);
        desiDepLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_designated_dept_lay);
        desiDepLayout2 = (RelativeLayout) findViewById(R.id.sharedoc_setting_designated_dept_lay2);
        desiStaLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_designated_staff_lay);
        excStaLayout = (RelativeLayout) findViewById(R.id.sharedoc_setting_except_staff_lay);

        submitTv = (TextView) findViewById(R.id.sharedoc_setting_submit);

        // The two department rows share one listener class told apart by the include-sub flag; the
        // two staff rows share one told apart by request code.
        depLayout.setOnClickListener(new DepOnClickListener());
        desiDepLayout.setOnClickListener(new OrgaDepartmentOnClickListener(false));
        desiDepLayout2.setOnClickListener(new OrgaDepartmentOnClickListener(true));
        desiStaLayout.setOnClickListener(new OrgaStaffOnClickListener(CODE_DESIGNATED_STAFF));
        excStaLayout.setOnClickListener(new OrgaStaffOnClickListener(CODE_EXCEP_STAFF));
        // Confirm mode: with no file ids there is nothing to send, so the button returns the
        // chosen settings to the caller. Example: launched with isShare false and no ids, this
        // branch wins over the share branch.
        if (StringUtil.isEmpty(fileId) && fileIds == null) {
            submitTv.setText("确定");
            submitTv.setOnClickListener(new ConfirmOnClickListener());
        } else if (isShare) {
            submitTv.setOnClickListener(new SubmitOnClickListener());
        } else {
            submitTv.setText("共享");
            submitTv.setOnClickListener(new ShareOnClickListener());
        }
        // Arrow icons on the designated department and staff rows are sized as squares of
        // lp.item_enter.
        ImageView depDesiIcon = (ImageView) findViewById(R.id.sharedoc_setting_designated_dept_enter);
        ImageView staDesiIcon = (ImageView) findViewById(R.id.sharedoc_setting_designated_staff_enter);
        depDesiIcon.getLayoutParams().height = lp.item_enter;
        depDesiIcon.getLayoutParams().width = lp.item_enter;
        staDesiIcon.getLayoutParams().height = lp.item_enter;
        staDesiIcon.getLayoutParams().width = lp.item_enter;

        // Inflated with no parent and then added to the body container, so it takes its layout
        // params from that container.
        empPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_no_data, null);
        LinearLayout layoutEmpty = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView ivEmpty = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        TextView emptyDecs = (TextView) empPage.findViewById(R.id.body_no_data_text);

        // Spacer height is half of lp.layoutH minus half of (lp.itemH + 2 * lp.face). Example:
        // layoutH 1200, itemH 100 and face 150 give 600 - 400 / 2 = 400.
        layoutEmpty.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + (lp.face * 2)) / 2;
        layoutEmpty.getLayoutParams().width = lp.face * 2;

        // titleH * 5 / 2 is integer arithmetic done before the double factor. Example: titleH 90
        // gives 450 / 2 = 225, then 225 * 288.0 / 390.0 ≈ 166.15, cast down to 166.
        ivEmpty.getLayoutParams().height = (int) (lp.titleH * 5 / 2 * 288.0 / 390.0);
        ivEmpty.getLayoutParams().width = lp.face * 2;
        body.addView(empPage);
        // The overlay is looked up here and used by every network path below.
        bafflePlater = (RelativeLayout) findViewById(R.id.baffle_plater);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.baffle_plater_progressbar));
    }

    /**
     * Shows the overlay and fetches the ACL for fileId only, never for fileIds; GetAclHander hides
     * the overlay and applies the result.
     */
    private void queryAcl() {
        bafflePlater.setVisibility(View.VISIBLE);
        GetFileAclTask aclTask = new GetFileAclTask(ShareDocSettingActivity.this, new GetAclHander(), null);
        aclTask.exe(fileId);
    }

    /**
     * Routes picker results by request code into the matching id list and its summary text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as backing out of a picker, keeps the previous
        // selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList newList = new ArrayList<>();
        ArrayList<String> depIds = new ArrayList<String>();
        String message = "";
        switch (requestCode) {
            case CODE_DESIGNATED_DEPARTMENT:
                desiDepIds = new ArrayList<String>();
                // The department picker returns ids under "finish" and a display string under
                // "message". The list is reset first, so an empty or missing selection clears it;
                // an empty message hides the summary.
                depIds = (ArrayList<String>) data.getSerializableExtra("finish");
                message = data.getStringExtra("message");
                if (depIds != null && depIds.size() > 0) {
                    desiDepIds = depIds;
                }
                if (StringUtil.isEmpty(message)) {
                    desiDepText.setVisibility(View.GONE);
                } else {
                    desiDepText.setVisibility(View.VISIBLE);
                    desiDepText.setText(message);
                }
                break;
            case CODE_DESIGNATED_STAFF:
                // The staff picker returns staff objects under "newList". BusinessUtil.toIdList
                // reduces them to ids and to2MateString builds the summary, and an empty result
                // clears the list and hides the text.
                newList = (ArrayList) data.getSerializableExtra("newList");
                desiStaIds = new ArrayList<String>();
                if (newList != null && newList.size() > 0) {
                    desiStaIds = BusinessUtil.toIdList(newList);
                    desiStaText.setText(BusinessUtil.to2MateString(desiStaIds));
                    // More than two entries are ellipsized in the middle, otherwise at the end.
                    // Example: three staff give MIDDLE, two give END.
                    if (newList.size() > 2) {
                        desiStaText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    } else {
                        desiStaText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    desiStaText.setVisibility(View.VISIBLE);
                } else {
                    desiStaText.setVisibility(View.GONE);
                }
                break;
            case CODE_EXCEP_STAFF:
                newList = (ArrayList) data.getSerializableExtra("newList");
                // Same handling as designated staff, applied to the excluded-staff list and its
                // summary.
                excStaIds = new ArrayList<String>();
                if (newList != null && newList.size() > 0) {
                    excStaIds = BusinessUtil.toIdList(newList);
                    excStaText.setText(BusinessUtil.to2MateString(excStaIds));
                    if (newList.size() > 2) {
                        excStaText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    } else {
                        excStaText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    excStaText.setVisibility(View.VISIBLE);
                } else {
                    excStaText.setVisibility(View.GONE);
                }
                break;
            case CODE_DESIGNATED_DEPARTMENT_INCLUDE_SUB:
                // Same handling as CODE_DESIGNATED_DEPARTMENT, but it fills desiDepIds2 and the
                // second summary.
                desiDepIds2 = new ArrayList<String>();
                depIds = (ArrayList<String>) data.getSerializableExtra("finish");
                message = data.getStringExtra("message");
                if (depIds != null && depIds.size() > 0) {
                    desiDepIds2 = depIds;
                }
                if (StringUtil.isEmpty(message)) {
                    desiDepText2.setVisibility(View.GONE);
                } else {
                    desiDepText2.setVisibility(View.VISIBLE);
                    desiDepText2.setText(message);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 查看共享权限Handler
     */
    private class GetAclHander extends Handler {
        /**
         * The overlay is hidden for every message. Only what == 0 with a non-null fileAcl changes
         * anything; other codes leave the current selection as it was.
         */
        @Override
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    fileAcl acl = (fileAcl) msg.obj;
                    if (acl != null) {
                        int type = acl.getType();
                        ArrayList<AclGroup> groups = acl.getGroups();
                        // Each branch ends in a swithTo call. The lists and hasDep are filled
                        // first because swithToProtect draws the department checkbox from hasDep
                        // when it enters protected mode.
                        switch (type) {
                            case SETTING_TYPE_PUBLIC:
                                swithToPublic();
                                break;
                            case SETTING_TYPE_PROTECT:
                                // Group type numbers match genGroups: 0 staff, 1 department flag,
                                // 2 departments, 3 departments with sub-departments. Each list is
                                // replaced by the ids from the ACL, which may be null; later
                                // checks test for null.
                                for (int j = 0; j < groups.size(); j++) {
                                    AclGroup aclGroup = groups.get(j);
                                    int subType = aclGroup.getType();
                                    ArrayList<String> ids = aclGroup.getIds();
                                    switch (subType) {
                                        case 0:
                                            desiStaIds = new ArrayList<String>();
                                            desiStaIds = ids;
                                            if (desiStaIds != null && desiStaIds.size() > 0) {
                                                desiStaText.setText(BusinessUtil.to2MateString(desiStaIds));
                                                if (desiStaIds.size() > 2) {
                                                    desiStaText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                                } else {
                                                    desiStaText.setEllipsize(TextUtils.TruncateAt.END);
                                                }
                                                desiStaText.setVisibility(View.VISIBLE);
                                            } else {
                                                desiStaText.setVisibility(View.GONE);
                                            }
                                            break;
                                        case 1:
                                            // Group 1 carries no ids; its presence alone sets the
                                            // flag.
                                            hasDep = true;
                                            break;
                                        case 2:
                                            desiDepIds = new ArrayList<String>();
                                            desiDepIds = ids;
                                            // There is no picker message here, so the summary is
                                            // rebuilt from the ids through ChooseUtil.
                                            String message = ChooseUtil.toMessageStr("",
                                                    ChooseUtil.toSelDeptList(desiDepIds), true);
                                            if (StringUtil.isEmpty(message)) {
                                                desiDepText.setVisibility(View.GONE);
                                            } else {
                                                desiDepText.setVisibility(View.VISIBLE);
                                                desiDepText.setText(message);
                                            }
                                            break;
                                        case 3:
                                            desiDepIds2 = new ArrayList<String>();
                                            desiDepIds2 = ids;
                                            String message2 = ChooseUtil.toMessageStr("",
                                                    ChooseUtil.toSelDeptList(desiDepIds2), true);
                                            if (StringUtil.isEmpty(message2)) {
                                                desiDepText2.setVisibility(View.GONE);
                                            } else {
                                                desiDepText2.setVisibility(View.VISIBLE);
                                                desiDepText2.setText(message2);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                swithToProtect();
                                break;
                            case SETTING_TYPE_EXCEPT:
                                // Reads groups.get(0), so except mode expects at least one group
                                // in the loaded ACL.
                                int type2 = groups.get(0).getType();
                                // 仅当第一个分组为员工分组时才解析例外员工
                                if (type2 == 0) {
                                    for (int j = 0; j < groups.size(); j++) {
                                        AclGroup aclGroup = groups.get(j);
                                        int subType = aclGroup.getType();
                                        ArrayList<String> ids = aclGroup.getIds();
                                        switch (subType) {
                                            case 0:
                                                excStaIds = new ArrayList<String>();
                                                excStaIds = ids;
                                                if (excStaIds != null && excStaIds.size() > 0) {
                                                    excStaText
                                                            .setText(BusinessUtil.to2MateString(excStaIds));
                                                    if (excStaIds.size() > 2) {
                                                        excStaText
                                                                .setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                                    } else {
                                                        excStaText.setEllipsize(TextUtils.TruncateAt.END);
                                                    }
                                                    excStaText.setVisibility(View.VISIBLE);
                                                } else {
                                                    excStaText.setVisibility(View.GONE);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // The switch happens even when nothing was parsed, leaving
                                // excStaIds as it was.
                                swithToExcept();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the groups JSON from setType and the selection state. Public, unknown types and a
     * JSONException all return null. Protected mode adds entries in the order 1, 2, 3, 0 and skips
     * empty lists. Example: hasDep true, desiDepIds [a], desiStaIds [s1, s2] give
     * [{group:1},{ids:[a],group:2},{ids:[s1,s2],group:0}]. Except mode yields exactly one group 0
     * entry, with an empty ids array if nothing is chosen, so callers check excStaIds first.
     */
    private JSONArray genGroups() {
        JSONArray groups = new JSONArray();
        try {
            switch (setType) {
                case SETTING_TYPE_PUBLIC:
                    return null;
                case SETTING_TYPE_PROTECT:

                    // The department flag is written with no "ids" key.
                    if (hasDep) {
                        JSONObject depObj = new JSONObject();
                        depObj.put("group", 1);
                        groups.put(depObj);
                    }
                    if (desiDepIds != null && desiDepIds.size() > 0) {
                        JSONObject desiDepObj = new JSONObject();
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < desiDepIds.size(); i++) {
                            ids.put(desiDepIds.get(i));
                        }
                        desiDepObj.put("ids", ids);
                        desiDepObj.put("group", 2);
                        groups.put(desiDepObj);
                    }
                    if (desiDepIds2 != null && desiDepIds2.size() > 0) {
                        JSONObject desiDepObj2 = new JSONObject();
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < desiDepIds2.size(); i++) {
                            ids.put(desiDepIds2.get(i));
                        }
                        desiDepObj2.put("ids", ids);
                        desiDepObj2.put("group", 3);
                        groups.put(desiDepObj2);
                    }
                    if (desiStaIds != null && desiStaIds.size() > 0) {
                        JSONObject desiStaObj = new JSONObject();
                        JSONArray ids = new JSONArray();
                        for (int i = 0; i < desiStaIds.size(); i++) {
                            ids.put(desiStaIds.get(i));
                        }
                        desiStaObj.put("ids", ids);
                        desiStaObj.put("group", 0);
                        groups.put(desiStaObj);
                    }

                    break;

                case SETTING_TYPE_EXCEPT:
                    JSONObject excStaObj = new JSONObject();
                    JSONArray ids = new JSONArray();
                    if (excStaIds != null && excStaIds.size() > 0) {
                        for (int i = 0; i < excStaIds.size(); i++) {
                            ids.put(excStaIds.get(i));
                        }
                    }
                    excStaObj.put("ids", ids);
                    excStaObj.put("group", 0);
                    groups.put(excStaObj);
                    break;
                default:
                    return null;
            }
            return groups;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 公用模式
     */
    private void swithToPublic() {
        switch (setType) {
            case SETTING_TYPE_PUBLIC:
                break;
            case SETTING_TYPE_PROTECT:
                selectOn(publicIcon);
                selectOff(protectIcon);
                depLayout.setVisibility(View.GONE);
                desiDepLayout.setVisibility(View.GONE);
                desiDepLayout2.setVisibility(View.GONE);
                desiStaLayout.setVisibility(View.GONE);
                showProView = false;
                break;
            case SETTING_TYPE_EXCEPT:
                selectOn(publicIcon);
                selectOff(exceptIcon);
                excStaLayout.setVisibility(View.GONE);
                showExcView = false;
                break;
            default:
                break;
        }
        setType = SETTING_TYPE_PUBLIC;
    }

    /**
     * 保护模式
     */
    private void swithToProtect() {
        switch (setType) {
            case SETTING_TYPE_PUBLIC:
                selectOn(protectIcon);
                selectOff(publicIcon);
                depLayout.setVisibility(View.VISIBLE);
                desiDepLayout.setVisibility(View.VISIBLE);
                desiDepLayout2.setVisibility(View.VISIBLE);
                showProView = true;
                desiStaLayout.setVisibility(View.VISIBLE);
                if (hasDep) {
                    include(depIcon);
                } else {
                    exclude(depIcon);
                }
                break;
            case SETTING_TYPE_PROTECT:
                // showProView tracks whether the protected rows are open; setType stays protected
                // either way.
                if (showProView) {
                    depLayout.setVisibility(View.GONE);
                    desiDepLayout.setVisibility(View.GONE);
                    desiDepLayout2.setVisibility(View.GONE);
                    desiStaLayout.setVisibility(View.GONE);
                    showProView = false;
                } else {
                    depLayout.setVisibility(View.VISIBLE);
                    desiDepLayout.setVisibility(View.VISIBLE);
                    desiDepLayout2.setVisibility(View.VISIBLE);
                    desiStaLayout.setVisibility(View.VISIBLE);
                    showProView = true;
                }
                break;
            case SETTING_TYPE_EXCEPT:
                selectOn(protectIcon);
                selectOff(exceptIcon);
                excStaLayout.setVisibility(View.GONE);
                showExcView = false;
                depLayout.setVisibility(View.VISIBLE);
                desiDepLayout.setVisibility(View.VISIBLE);
                desiDepLayout2.setVisibility(View.VISIBLE);
                desiStaLayout.setVisibility(View.VISIBLE);
                showProView = true;
                if (hasDep) {
                    include(depIcon);
                } else {
                    exclude(depIcon);
                }
                break;
            default:
                break;
        }
        setType = SETTING_TYPE_PROTECT;
    }

    /**
     * 例外模式
     */
    private void swithToExcept() {
        switch (setType) {
            case SETTING_TYPE_PUBLIC:
                selectOn(exceptIcon);
                selectOff(publicIcon);
                excStaLayout.setVisibility(View.VISIBLE);
                showExcView = true;
                break;
            case SETTING_TYPE_PROTECT:
                selectOn(exceptIcon);
                selectOff(protectIcon);
                depLayout.setVisibility(View.GONE);
                desiDepLayout.setVisibility(View.GONE);
                desiDepLayout2.setVisibility(View.GONE);
                desiStaLayout.setVisibility(View.GONE);
                showProView = false;
                excStaLayout.setVisibility(View.VISIBLE);
                showExcView = true;
                break;
            case SETTING_TYPE_EXCEPT:
                // Toggle only; the excluded-staff selection is kept while the row is collapsed.
                if (showExcView) {
                    excStaLayout.setVisibility(View.GONE);
                    showExcView = false;
                } else {
                    excStaLayout.setVisibility(View.VISIBLE);
                    showExcView = true;
                }
                break;
            default:
                break;
        }
        setType = SETTING_TYPE_EXCEPT;
    }

    /**
     * Radio images for the three mode rows; a null view is ignored.
     */
    private void selectOn(ImageView iv) {
        if (iv != null) {
            iv.setBackgroundResource(R.drawable.list_checkbox_a_small);
        }
    }

    private void selectOff(ImageView iv) {
        if (iv != null) {
            iv.setBackgroundResource(R.drawable.list_checkbox_n_small);
        }
    }

    /**
     * Checkbox images for the department flag row, separate from the mode radio images.
     */
    private void include(ImageView iv) {
        if (iv != null) {
            iv.setBackgroundResource(R.drawable.check_box_a_2x);
        }
    }

    private void exclude(ImageView iv) {
        if (iv != null) {
            iv.setBackgroundResource(R.drawable.check_box_n_2x);
        }
    }

    /**
     * Saves a changed ACL for existing files through SetFileAclTask; SetAclHander receives the
     * result.
     */
    private class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The overlay is shown before validation, so every early return below must hide it
            // again.
            bafflePlater.setVisibility(View.VISIBLE);
            SetFileAclTask task = new SetFileAclTask(ShareDocSettingActivity.this, new SetAclHander(), null);
            JSONArray files = new JSONArray();
            // fileId takes precedence; fileIds is used only when fileId is empty, and if both are
            // missing the files array stays empty.
            if (StringUtil.isEmpty(fileId)) {
                if (fileIds != null) {
                    for (int i = 0; i < fileIds.size(); i++) {
                        files.put(fileIds.get(i));
                    }
                }
            } else {
                files.put(fileId);
            }
            switch (setType) {
                case SETTING_TYPE_PUBLIC:
                    task.exe(files, SETTING_TYPE_PUBLIC, null);

                    break;
                case SETTING_TYPE_PROTECT:
                    // Protected mode needs at least one of: the department flag, a department list
                    // or a staff list. Example: only desiDepIds2 = [d] passes.
                    if (!hasDep && (desiDepIds == null || desiDepIds.size() == 0)
                            && (desiDepIds2 == null || desiDepIds2.size() == 0)
                            && (desiStaIds == null || desiStaIds.size() == 0)) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择可见部门或员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray groups = genGroups();
                    task.exe(files, setType, groups);
                    break;
                case SETTING_TYPE_EXCEPT:
                    // Except mode needs at least one excluded staff id.
                    if (excStaIds == null || excStaIds.size() == 0) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择不可见员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray groups2 = genGroups();
                    task.exe(files, SETTING_TYPE_EXCEPT, groups2);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Same file and validation rules as SubmitOnClickListener, but it shares through
     * ShareFileAckTask, passing the files array twice plus shareType; ShareHander receives the
     * result.
     */
    private class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bafflePlater.setVisibility(View.VISIBLE);
            JSONArray files = new JSONArray();
            if (StringUtil.isEmpty(fileId)) {
                if (fileIds != null) {
                    for (int i = 0; i < fileIds.size(); i++) {
                        files.put(fileIds.get(i));
                    }
                }
            } else {
                files.put(fileId);

            }
            ShareFileAckTask task = new ShareFileAckTask(ShareDocSettingActivity.this, new ShareHander(), null);
            switch (setType) {
                case SETTING_TYPE_PUBLIC:
                    // Public mode sends null groups, which matches what genGroups returns for
                    // public.
                    task.exe(files, SETTING_TYPE_PUBLIC, null, files, shareType);
                    break;
                case SETTING_TYPE_PROTECT:
                    if (!hasDep && (desiDepIds == null || desiDepIds.size() == 0)
                            && (desiDepIds2 == null || desiDepIds2.size() == 0)
                            && (desiStaIds == null || desiStaIds.size() == 0)) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择可见部门或员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray groups = genGroups();
                    task.exe(files, setType, groups, files, shareType);
                    break;
                case SETTING_TYPE_EXCEPT:
                    if (excStaIds == null || excStaIds.size() == 0) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择不可见员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray groups2 = genGroups();
                    task.exe(files, SETTING_TYPE_EXCEPT, groups2, files, shareType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Result of updating permissions: 0 returns RESULT_OK and closes the screen, 2 shows the
     * server message in msg.obj and stays. The overlay is hidden first.
     */
    private class SetAclHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    T.show(ShareDocSettingActivity.this, "设置成功", 0);
                    Intent intent = new Intent();
                    ShareDocSettingActivity.this.setResult(RESULT_OK, intent);
                    ShareDocSettingActivity.this.finish();
                    break;
                case 2:
                    // Prefixing "" turns a null msg.obj into the text "null" instead of passing a
                    // null argument.
                    T.show(ShareDocSettingActivity.this, "" + (String) msg.obj, 1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Same outcomes as SetAclHander, for sharing: 0 reports success, returns RESULT_OK and closes;
     * 2 shows the text in msg.obj and keeps the screen open.
     */
    private class ShareHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            bafflePlater.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    T.show(ShareDocSettingActivity.this, "共享成功", 0);
                    Intent intent = new Intent();
                    ShareDocSettingActivity.this.setResult(RESULT_OK, intent);
                    ShareDocSettingActivity.this.finish();
                    break;
                case 2:
                    T.show(ShareDocSettingActivity.this, "" + (String) msg.obj, 1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Used when no files were given. It validates like the other submit paths, then hands the
     * result back to the caller instead of calling a task.
     */
    private class ConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stays -1 only if setType is none of the three mode values.
            int acltype = -1;
            JSONArray groups = null;
            switch (setType) {
                case SETTING_TYPE_PUBLIC:
                    acltype = SETTING_TYPE_PUBLIC;
                    break;
                case SETTING_TYPE_PROTECT:
                    if (!hasDep && (desiDepIds == null || desiDepIds.size() == 0)
                            && (desiDepIds2 == null || desiDepIds2.size() == 0)
                            && (desiStaIds == null || desiStaIds.size() == 0)) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择可见部门或员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    acltype = SETTING_TYPE_PROTECT;
                    groups = genGroups();
                    break;
                case SETTING_TYPE_EXCEPT:
                    if (excStaIds == null || excStaIds.size() == 0) {
                        T.showLong(ShareDocSettingActivity.this, "您还未选择不可见员工");
                        bafflePlater.setVisibility(View.GONE);
                        return;
                    }
                    acltype = SETTING_TYPE_EXCEPT;
                    groups = genGroups();
                    break;
            }
            Intent intent = new Intent();
            ShareDocSettingActivity.this.setResult(RESULT_OK, intent);
            intent.putExtra(EXTRA_ACL_TYPE, acltype);
            // The groups extra is added only for protect and except, so a caller must treat a
            // missing EXTRA_GROUPS as public with no groups.
            if (acltype == SETTING_TYPE_EXCEPT || acltype == SETTING_TYPE_PROTECT) {
                intent.putExtra(EXTRA_GROUPS, groups.toString());
            }
            ShareDocSettingActivity.this.finish();
        }

    }

    /**
     * Flips hasDep and its checkbox. genGroups reads the flag only in protected mode, so it has no
     * effect in other modes.
     */
    private class DepOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (hasDep) {
                exclude(depIcon);
                hasDep = false;
            } else {
                include(depIcon);
                hasDep = true;
            }
        }

    }

    /**
     * Holds the fixed type of its mode row and sends a click to the matching swithTo method, which
     * handles both the switch and the collapse toggle.
     */
    private class SettingOnClickListener implements View.OnClickListener {

        private int type;

        public SettingOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            switch (type) {
                case SETTING_TYPE_PUBLIC:
                    swithToPublic();
                    break;
                case SETTING_TYPE_PROTECT:
                    swithToProtect();
                    break;
                case SETTING_TYPE_EXCEPT:
                    swithToExcept();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Opens SelectStaffActivity pre-filled with the current list for its request code, so the
     * picker edits the existing selection; onActivityResult reads the answer back by the same
     * code.
     */
    private class OrgaStaffOnClickListener implements View.OnClickListener {

        private int code;

        public OrgaStaffOnClickListener(int code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // "hasSelf" is set for the designated-staff picker and not for the excluded-staff
            // picker.
            if (code != CODE_EXCEP_STAFF) {
                intent.putExtra("hasSelf", true);
            }
            switch (code) {
                case CODE_DESIGNATED_STAFF:
                    // Ids are turned into staff objects with BusinessUtil.toStaffList and sent
                    // under the same "newList" key the picker uses for its result.
                    intent.putExtra("newList", BusinessUtil.toStaffList(desiStaIds));
                    break;
                case CODE_EXCEP_STAFF:
                    intent.putExtra("newList", BusinessUtil.toStaffList(excStaIds));
                    break;
                default:
                    break;
            }
            intent.setClass(ShareDocSettingActivity.this, SelectStaffActivity.class);
            startActivityForResult(intent, code);
        }

    }

    /**
     * Opens SelectDeptActivity for one of the two department lists.
     */
    private class OrgaDepartmentOnClickListener implements View.OnClickListener {

        private boolean isIncludeSub = false;

        public OrgaDepartmentOnClickListener(boolean isIncludeSub) {
            this.isIncludeSub = isIncludeSub;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ShareDocSettingActivity.this, SelectDeptActivity.class);
            // isIncludeSub picks the "default" list and the request code, so the result lands back
            // in the list it came from.
            if (isIncludeSub) {
                intent.putExtra("sub_selected", isIncludeSub);
                intent.putExtra("default", desiDepIds2);
                startActivityForResult(intent, CODE_DESIGNATED_DEPARTMENT_INCLUDE_SUB);
            } else {
                intent.putExtra("sub_selected", isIncludeSub);
                intent.putExtra("default", desiDepIds);
                startActivityForResult(intent, CODE_DESIGNATED_DEPARTMENT);
            }
        }

    }

}
