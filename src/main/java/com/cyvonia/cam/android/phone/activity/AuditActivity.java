/*
 * Runs a leave-approval screen whose tab pages are built only after GetFormTabTask answers. The
 * `handler` then makes one AuditLeaveFragment per FormTabBean, passes it the tab's filter value,
 * and hosts the fragments in a ViewPager with a badge-count indicator. A filter popup edits a
 * pending date range and staff/department selection in the temp fields, and only submit copies
 * them into the applied fields before the fragments refresh. Bill ids from a push or from the
 * "leavebillid" extra are looked up through the filter-0 fragments, or queued in `pendingBillIds`
 * until the tabs exist. The answer reaches `goBillHandler`, which opens a detail screen, and that
 * screen's result comes back to onActivityResult, which refreshes, flags or trims the tab lists.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.activity.SelectRecipientsActivity;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.leave.audit.AuditLeaveFragment;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

 /**
 * 审批
 *
 */
public class AuditActivity extends BaseWatcherFragmentActivity {

    /**
     * Request code for SelectRecipientsActivity. onActivityResult accepts that screen's answer
     * only when its result code is 10.
     */
    private static final int FORRESULT_SELECTSTAFFDEPT = 1001;
    /**
     * Applied filter range in epoch milliseconds, where 0 means unset; updatePop shows an empty
     * field for any value not above 0. The end-time picker sets `finishTime`'s pending value to
     * 23:59:59 of the chosen day.
     */
    public long startTime,finishTime ;
    /**
     * Pending range edited while the popup is open. Submit copies it to `startTime` and
     * `finishTime`, and updatePop resets it from them on every opening, so edits dismissed without
     * submit are dropped.
     */
    private long tempStartTime,tempFinishTime ;
    /**
     * Values of the ACTIVITY_RESULT_TYPE extra a detail screen returns. onActivityResult treats a
     * missing extra as TYPE_ABOLISH.
     */
    public static final int TYPE_AUDIT = 1, TYPE_ABOLISH = 2;
    /**
     * Request codes handled in onActivityResult. goAuditBillDetail starts its detail screen with
     * ACTIVITY_RESULT_PUSH.
     */
    public static final int ACTIVITY_RESULT_AUDIT = 9700,
            ACTIVITY_RESULT_ABOLISH = 9701, ACTIVITY_RESULT_PUSH = 9702;
    public static final String ACTIVITY_RESULT_TYPE = "activity_result_type";
    private RelativeLayout goback,bodyLay, title, title_audit;
    private ImageView gobackImg, titleImg;
    private TextView backTv, titletext, startTimeTv;
    private TextView finishTimeTv ;

    /**
     * Index of the page last selected, set by PageChangeListener and starting at 0.
     * setFragmentFilter refreshes the fragment at this index at once and only flags the others.
     */
    private int currentType;
    private TabPageIndicator indicator;
    private ViewPager pager;
    private LayoutProportion proportion;

    /**
     * Page titles, kept parallel by index to `fragments` and `tabList`; getPageTitle reads them by
     * position.
     */
    private ArrayList<String> titleList = new ArrayList<String>();

    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * One fragment per tab, in `tabList` order. Code throughout uses a `tabList` index directly as
     * a `fragments` index, so the two lists must keep the same length and order. The list is empty
     * until the tab task answers, and queryLeaveAuditById uses that emptiness to decide whether to
     * queue.
     */
    private List<AuditLeaveFragment> fragments = new ArrayList<AuditLeaveFragment>();

    private LayoutInflater inflater;

    /**
     * Tab definitions from GetFormTabTask. Each entry's filter value (0, 1, 2 and 3 are tested
     * here) picks which fragments a result touches and which badge key a tab reads.
     */
    private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();

    private boolean isAudit = false;
    private boolean isCheck = false;


    /**
     * Empty-list placeholder, public so code outside this class can show or hide it.
     */
    public View noData;

    /**
     * View the filter popup drops down below.
     */
    private View popAnchor;

    // 是否是推送跳转
    private int pushType;

    private CAMApp app;

    // 未审批详情页跳转标志
    private boolean isUnauditJump = false;

    // 未审批详情页返回标题
    private String backStr = null;

    private RequestURL req;

    /**
     * Created on the first tap of the filter button, then reused for every later tap.
     */
    private PopupWindow popupWindow;
    /**
     * Shows the picked staff and department names joined with "、".
     */
    private TextView staffTv;
    /**
     * Applied recipients. updatePop rebuilds the displayed names from it each time the popup
     * opens.
     */
    private RecipientsInfo selectRecipients = new RecipientsInfo(); // 选择的部门员工信息
    /**
     * Pending recipients, sent as "recipients" to SelectRecipientsActivity and replaced by the
     * object that screen returns.
     */
    private RecipientsInfo tempSelectRecipients = new RecipientsInfo(); // 选择的部门员工信息
    /**
     * Applied staff ids. Submit replaces the list with a copy of `tempBookStaffs`, and clean
     * empties it in place.
     */
    public ArrayList<String> bookStaffs = new ArrayList<String>();
    private ArrayList<String> tempBookStaffs = new ArrayList<String>();
    /**
     * Selectable range: every staff and department id cached for the current tenant, filled in
     * onCreate and sent as "showrecipients".
     */
    private RecipientsInfo permissionRecipients = new RecipientsInfo(); // 可选择的部门员工范围
    public ArrayList<String> bookDepts = new ArrayList<String>();
    private ArrayList<String> tempBookDepts = new ArrayList<String>();
    // Bill ids looked up before the tabs loaded; they are queried once the tabs exist.
    private ArrayList<String> pendingBillIds = new ArrayList<String>();


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        req = app.getRequestUrl();

        inflater = LayoutInflater.from(this);
        initView();

        // Shows the loading overlay while the tab list is fetched. `handler` hides it again as the
        // first thing it does on any message.
        baffle.sendEmptyMessage(0);
        // The answer comes back to `handler` with what 0 and an ArrayList of FormTabBean in obj.
        GetFormTabTask task = new GetFormTabTask(this, handler, null);
        task.exe(false, 1);

        Intent intent = getIntent();
        // -1 means the intent carries no push. Type 2 makes queryLeaveAuditById take its id from
        // `app.getPushid(2, true)`.
        pushType = intent.getIntExtra("pushType", -1);
        if (pushType == 2) {
            baffle.sendEmptyMessage(0);
            // The tab task has not answered yet, so `fragments` is still empty and the id goes
            // into `pendingBillIds`.
            queryLeaveAuditById(null);
        }

        // An explicit bill id from the caller. `isUnauditJump` makes the detail screen use
        // `backStr` as its back text, and makes this activity return RESULT_OK and finish when
        // that detail returns.
        String billId = intent.getStringExtra("leavebillid");
        if (!StringUtil.isEmpty(billId)) {
            isUnauditJump = true;

            // Overlay shown again for the lookup; `goBillHandler` hides it. When both a push and a
            // bill id are present, two lookups are queued.
            baffle.sendEmptyMessage(0);
            queryLeaveAuditById(billId);
        }

        backStr = intent.getStringExtra("backstr");
        // The title is fixed, and only the back label follows the "backstr" extra.
        titletext.setText("请假审批");
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        }
        // Builds the selectable range from the tenant's cached staff and department maps. Only ids
        // are kept, and they are stored in `permissionRecipients` with type 0.
        Utils u = new Utils();
        ArrayList<Staff> staffList = u.getStaffList(CAMApp.getInstance()
                .getStaffMap(CAMApp.getInstance().getTenant(), false));
        ArrayList<Dept> deptList = u.getDeptList(CAMApp.getInstance().getDeptMap(
                CAMApp.getInstance().getTenant(), false));
        ArrayList<String> staffIds = new ArrayList<String>();
        ArrayList<String> deptIds = new ArrayList<String>();
        for (int i = 0; i < staffList.size(); i++) {
            staffIds.add(staffList.get(i).getId());
        }
        for (int i = 0; i < deptList.size(); i++) {
            deptIds.add(deptList.get(i).getId());
        }
        permissionRecipients.setType(0);
        permissionRecipients.setStaffList(staffIds);
        permissionRecipients.setDeptList(deptIds);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FORRESULT_SELECTSTAFFDEPT:
                // SelectRecipientsActivity signals a confirmed pick with code 10; any other code
                // leaves the pending selection as it was.
                if (resultCode == 10) {
                    // The pending id lists are rebuilt from the returned selection, keeping only
                    // ids still found in the tenant caches. Names are joined staff first, then
                    // departments; staff A and B plus department D give "A、B、D". Only temp fields
                    // change, so nothing is applied until submit.
                    tempBookStaffs.clear();
                    tempBookDepts.clear();
                    String recipientsStr = "";
                    tempSelectRecipients = (RecipientsInfo) data.getSerializableExtra("recipients");
                    if (tempSelectRecipients != null) {
                        if (tempSelectRecipients.getStaffList() != null && tempSelectRecipients.getStaffList().size() > 0) {
                            for (int i = 0; i < tempSelectRecipients.getStaffList().size(); i++) {
                                Staff staff = CAMApp.getInstance().getStaffMap(
                                        CAMApp.getInstance().getTenant(), false)
                                        .get(tempSelectRecipients.getStaffList().get(i));
                                if (staff != null) {
                                    tempBookStaffs.add(staff.getId());
                                    if (TextUtils.isEmpty(recipientsStr)) {
                                        recipientsStr = staff.getName();
                                    } else {
                                        recipientsStr = recipientsStr + "、" + staff.getName();
                                    }
                                }
                            }
                        }
                        if (tempSelectRecipients.getDeptList() != null && tempSelectRecipients.getDeptList().size() > 0) {
                            for (int i = 0; i < tempSelectRecipients.getDeptList().size(); i++) {
                                Dept dept = CAMApp.getInstance().getDeptMap(
                                        CAMApp.getInstance().getTenant(), false)
                                        .get(tempSelectRecipients.getDeptList().get(i));
                                if (dept != null) {
                                    tempBookDepts.add(dept.getId());
                                    if (TextUtils.isEmpty(recipientsStr)) {
                                        recipientsStr = dept.getName();
                                    } else {
                                        recipientsStr = recipientsStr + "、" + dept.getName();
                                    }
                                }
                            }
                        }
                    }
                    staffTv.setText(recipientsStr);
                }
                break;
            case ACTIVITY_RESULT_AUDIT:
                if (resultCode == RESULT_OK) {
                    // A result without the type extra is handled as TYPE_ABOLISH.
                    int type = data.getIntExtra(ACTIVITY_RESULT_TYPE, TYPE_ABOLISH);

                    switch (type) {
                        case TYPE_AUDIT: {   //审批跳转
                            String auditId = data.getStringExtra("auditid");
                            CAMApp app = (CAMApp) CAMApp.getInstance();
                            // One approval finished, so the app-level count drops by one and the
                            // badges are queried again.
                            app.minusLeaveApproval();
                            setTabBadge();
                            // The visible page reloads now, and the others are flagged to reload
                            // later. With three tabs and page 1 showing, fragment 1 refreshes
                            // while fragments 0 and 2 get `isNeedRefreshList` set.
                            if (!StringUtil.isEmpty(auditId)) {
                                for (int i = 0; i < tabList.size(); i++) {
                                    if (i == pager.getCurrentItem()) {
                                        fragments.get(i).refresh();

                                    } else {
                                        fragments.get(i).isNeedRefreshList = true;

                                    }
                                }
                            }
                            break;
                        }
                        // After a leave is abolished, the filter-3 tab is flagged to reload, and
                        // the leave id is removed in place from the filter-1 and filter-2 lists.
                        case TYPE_ABOLISH: {   //销假跳转
                            String leaveId = data.getStringExtra("leaveid");
                            if (!StringUtil.isEmpty(leaveId)) {
                                for (int i = 0; i < tabList.size(); i++) {
                                    if (tabList.get(i).filter == 3) {
                                        fragments.get(i).isNeedRefreshList = true;
                                    }
                                    if (tabList.get(i).filter == 1) {
                                        fragments.get(i).removeById(leaveId);
                                    }
                                    if (tabList.get(i).filter == 2) {
                                        fragments.get(i).removeById(leaveId);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;

            case ACTIVITY_RESULT_PUSH:
                if (resultCode == RESULT_OK) {
                    // Result from a detail screen opened by a lookup. With an explicit bill id the
                    // caller gets RESULT_OK; otherwise the filter-0 tabs refresh first. Both paths
                    // finish the activity.
                    if (isUnauditJump) {
                        setResult(RESULT_OK, new Intent());

                        finish();

                    } else {
                        for (int i = 0; i < tabList.size(); i++) {
                            if (tabList.get(i).filter == 0) {
                                fragments.get(i).refresh();
                            }
                        }

                        finish();
                    }
                }
        }
        // super still runs for every request code after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from onNewIntent; only push type 2 starts a lookup.
     */
    private void setPush(int pushType) {
        if (pushType == 2) {
            queryLeaveAuditById(null);

        }
    }

    /**
     * Only tabs with filter 0 run the lookup, so nothing happens if none has filter 0. If the tabs
     * are not loaded yet, the id is kept and queried once they are. An empty id after the push
     * fallback also does nothing.
     */
    private void queryLeaveAuditById(String billId) {
        // A null or empty id falls back to the stored push id for type 2.
        if (StringUtil.isEmpty(billId)) {
            billId = app.getPushid(2, true);
        }

        if (!StringUtil.isEmpty(billId)) {
            // The tabs are not built yet, so the id is kept for the `handler` to replay once it
            // builds the fragments.
            if (fragments.isEmpty()) {
                pendingBillIds.add(billId);
                return;
            }
            // Every tab with filter 0 runs the lookup, and the answer goes to `goBillHandler`.
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).filter == 0) {
                    fragments.get(i).doQueryAuditLeaveById(this, goBillHandler, billId);
                }
            }
        }
    }

    private void initView() {
        noData = findViewById(R.id.audit_list_none_layout);
        // The placeholder image is a square 1.5 times the title height; titleH 96 gives 144 by 144
        // px.
        Helper.setHeightAndWidth((ImageView) findViewById(R.id.audit_list_none_img),
                proportion.titleH * 3 / 2, proportion.titleH * 3 / 2);

        title = (RelativeLayout) findViewById(R.id.audit_title);

        // The overlay is inflated without a parent and starts hidden; the `baffle` handler toggles
        // its visibility.
        bafflePlate = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,
                null);

        ProgressBar progressBar = (ProgressBar) bafflePlate
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);

        bafflePlate.setVisibility(View.GONE);

        title_audit = (RelativeLayout) inflater.inflate(R.layout.titleaudit, null);

        titletext = (TextView) title_audit.findViewById(R.id.title_tab4_text);

        titleImg = (ImageView) title_audit.findViewById(R.id.title_tab4_image);
        titleImg.setVisibility(View.GONE);

        // Both side blocks of the shared title layout are hidden on this screen.
        title_audit.findViewById(R.id.titleaudit_right_block).setVisibility(View.GONE);
        title_audit.findViewById(R.id.titleaudit_left_block).setVisibility(View.GONE);

        goback = (RelativeLayout) title_audit.findViewById(R.id.goback_attend);

        gobackImg = (ImageView) title_audit.findViewById(R.id.goback_attend_img);

        backTv = (TextView) title_audit.findViewById(R.id.goback_attend_tv);
        backTv.setText("审批");

        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);

        title.getLayoutParams().height = proportion.titleH;

        title.addView(title_audit, Helper.fillparent);

        // Back returns RESULT_OK to the caller with the right-slide animation, as onKeyDown does.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        bodyLay = (RelativeLayout) findViewById(R.id.bodyLayout);
        bodyLay.setVisibility(View.VISIBLE);
        // The layout's own indicator and pager stay hidden. When tabs arrive, `handler` inflates
        // tab_and_pager into `bodyLay` instead.
        findViewById(R.id.leave_audit_indicator).setVisibility(View.GONE);
        findViewById(R.id.leave_audit_pager).setVisibility(View.GONE);

        // Adapter over the live `fragments` list. getCount reads its size, so the adapter must be
        // notified after the list is filled.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore, FragmentPagerAdapter can return a fragment already held by the
                // FragmentManager instead of the one from getItem. Writing it back keeps
                // `fragments` pointing at the instances on screen, so later refresh calls reach
                // them.
                AuditLeaveFragment fragment = (AuditLeaveFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Depends on `titleList` having an entry for every fragment index.
                return titleList.get(position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                super.setPrimaryItem(container, position, object);
            }
        };

        LinearLayout filterBtnLay = (LinearLayout) findViewById(R.id.filterLayout);
        filterBtnLay.setVisibility(View.VISIBLE);
        popAnchor = findViewById(R.id.pop_anchor);
        popAnchor.setVisibility(View.VISIBLE);

        // Each tap toggles the popup, building it first if needed.
        filterBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    initPopWindow();
                }
                updatePop();
            }
        });
    }


    /**
     * If the popup is showing, a tap dismisses it. If it is hidden, the pending filter is reset
     * from the applied one, the fields are refilled, and the popup drops down below `popAnchor`.
     */
    private void updatePop() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // Resetting here drops any pending range picked during an earlier opening that was
                // closed without submit.
                tempStartTime = startTime;
                tempFinishTime = finishTime;
                if (startTime > 0) {
                    startTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                            startTime)));
                } else {
                    startTimeTv.setText("");
                }
                if (finishTime > 0) {
                    finishTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                            finishTime)));
                } else {
                    finishTimeTv.setText("");
                }
                // The copies keep pending edits off the applied lists.
                tempBookStaffs = new ArrayList<String>(bookStaffs);
                tempBookDepts = new ArrayList<String>(bookDepts);
                String recipientsStr = "";
                if (selectRecipients != null) {
                    // Plain assignment, so the pending and applied selections refer to the same
                    // object until the recipients screen returns a new one.
                    tempSelectRecipients = selectRecipients;
                    // Builds the display text the same way as onActivityResult, skipping ids no
                    // longer found in the tenant caches.
                    if (selectRecipients.getStaffList() != null && selectRecipients.getStaffList().size() > 0) {
                        for (int i = 0; i < selectRecipients.getStaffList().size(); i++) {
                            Staff staff = CAMApp.getInstance().getStaffMap(
                                    CAMApp.getInstance().getTenant(), false).get(
                                    selectRecipients.getStaffList().get(i));
                            if (staff != null) {
                                if (TextUtils.isEmpty(recipientsStr)) {
                                    recipientsStr = staff.getName();
                                } else {
                                    recipientsStr = recipientsStr + "、" + staff.getName();
                                }
                            }
                        }
                    }
                    if (selectRecipients.getDeptList() != null && selectRecipients.getDeptList().size() > 0) {
                        for (int i = 0; i < selectRecipients.getDeptList().size(); i++) {
                            Dept dept = CAMApp.getInstance().getDeptMap(
                                    CAMApp.getInstance().getTenant(), false).get(
                                    selectRecipients.getDeptList().get(i));
                            if (dept != null) {
                                if (TextUtils.isEmpty(recipientsStr)) {
                                    recipientsStr = dept.getName();
                                } else {
                                    recipientsStr = recipientsStr + "、" + dept.getName();
                                }
                            }
                        }
                    }
                }
                staffTv.setText(recipientsStr);
                popupWindow.showAsDropDown(popAnchor);
                popupWindow.update();
            }
        }
    }


    private void initPopWindow() {
        // This local `proportion` comes from the app singleton and shadows the field.
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        View contentView = LayoutInflater.from(this).inflate(R.layout.audit_filter_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout popLay = (RelativeLayout) contentView.findViewById(R.id.popLay);
        popLay.getLayoutParams().width = proportion.popWidth;
        // Each date field takes half of the popup width left after 76dp. With popWidth 720 and a
        // density of 2, 76dp is 152 px, so (720 - 152) / 2 = 284 px; each button gets 720 / 2 =
        // 360 px.
        int width = (proportion.popWidth - DensityUtil.dip2px(this, 76)) / 2;
        int width_s = proportion.popWidth / 2;
        staffTv = (TextView) contentView.findViewById(R.id.staffTv);
        startTimeTv = (TextView) contentView.findViewById(R.id.tv_meetTime_from);
        finishTimeTv = (TextView) contentView.findViewById(R.id.tv_meetTime_to);

        Button btn_submit = (Button) contentView.findViewById(R.id.btn_submit);
        Button btn_clean = (Button) contentView.findViewById(R.id.btn_clean);

        // 时间筛选标题
        TextView timeTileTv = (TextView) contentView.findViewById(R.id.timeTileTv);
        // 默认：根据请假时间筛选
        timeTileTv.setText("请假时间");

        startTimeTv.getLayoutParams().width = width;
        finishTimeTv.getLayoutParams().width = width;
        btn_clean.getLayoutParams().width = width_s;
        btn_submit.getLayoutParams().width = width_s;


        // Both fields share TimeListener, which picks the start or end branch by view id.
        startTimeTv.setOnClickListener(new TimeListener());
        finishTimeTv.setOnClickListener(new TimeListener());

        contentView.findViewById(R.id.staffLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(
                        AuditActivity.this, SelectRecipientsActivity.class);

                // Sends the selectable range and the current pending pick; the answer comes back
                // under FORRESULT_SELECTSTAFFDEPT.
                intent1.putExtra("showrecipients", permissionRecipients);
                intent1.putExtra("extra_hidekeyboard", true);
                intent1.putExtra("recipients", tempSelectRecipients);
                intent1.putExtra("back", "请假审批");
                intent1.putExtra("extra_title", "请选择部门员工");
                startActivityForResult(intent1, FORRESULT_SELECTSTAFFDEPT);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // The content view fills the window, so a click that none of the child views handles
        // dismisses the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Clean resets both the applied and pending filters at once and refreshes the tabs, but
        // leaves the popup open.
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime = 0;
                tempStartTime = 0;
                finishTime = 0;
                tempFinishTime = 0;
                bookDepts.clear();
                tempBookStaffs.clear();
                bookStaffs.clear();
                tempBookDepts.clear();
                selectRecipients = new RecipientsInfo();
                tempSelectRecipients = new RecipientsInfo();
                staffTv.setText("");
                startTimeTv.setText("");
                finishTimeTv.setText("");
                setFragmentFilter();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit turns the pending values into the applied filter. The lists are copied,
                // so a later pick that is not submitted leaves the applied filter as it is.
                startTime = tempStartTime;
                finishTime = tempFinishTime;
                bookStaffs = new ArrayList<String>(tempBookStaffs);
                bookDepts = new ArrayList<String>(tempBookDepts);
                selectRecipients = tempSelectRecipients;
                popupWindow.dismiss();
                setFragmentFilter();
            }
        });


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        contentView.measure(metric.widthPixels, metric.heightPixels);

        // Giving the PopupWindow a background lets outside touches and the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Applies a filter change. The page at `currentType` refreshes now, and other fragments are
     * flagged only when getId() is nonzero, which means they have been added to a container.
     */
    private void setFragmentFilter() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentType == i) {
                fragments.get(i).refresh();
            } else if (fragments.get(i).getId() != 0) {
                fragments.get(i).isNeedRefreshList = true;
            }
        }
    }

    /**
     * Receives the tab list. The overlay is hidden for any message, and only what 0 builds tabs.
     */
    private Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    baffle.sendEmptyMessage(1);

                    if (msg.what == 0) {
                        // A null or empty result builds no pager, so the indicator stays null and
                        // queued bill ids stay queued.
                        tabList = (ArrayList<FormTabBean>) msg.obj;
                        if (tabList != null && tabList.size() > 0) {
                            fragments.clear();

                            for (int i = 0; i < tabList.size(); i++) {
                                titleList.add(tabList.get(i).name);
                                AuditLeaveFragment fragment = new AuditLeaveFragment();

                                //传递fragment的筛选状态
                                Bundle bundle = new Bundle();
                                // Each fragment gets its tab's filter value under "type".
                                bundle.putInt("type", tabList.get(i).filter);
                                // Only the first fragment is asked to request badge counts.
                                if (i == 0) {
                                    bundle.putBoolean("is_request_badge", true);
                                }
                                fragment.setArguments(bundle);

                                fragments.add(fragment);
                            }

                            RelativeLayout viewPagerLayout = (RelativeLayout) LayoutInflater
                                    .from(AuditActivity.this).inflate(R.layout.tab_and_pager,
                                            null);
                            // The pager layout is added under `bodyLay` at this point, not in
                            // initView.
                            bodyLay.addView(viewPagerLayout);
                            pager = (ViewPager) viewPagerLayout.findViewById(R.id.need_dealt_pager);
                            indicator = (TabPageIndicator) viewPagerLayout
                                    .findViewById(R.id.need_dealt_indicator);
                            // Notifying before setAdapter makes the adapter report the newly
                            // filled `fragments` size.
                            fragmentPagerAdapter.notifyDataSetChanged();
                            pager.setAdapter(fragmentPagerAdapter);
                            indicator.setHasSubTitle(true);
                            indicator.setViewPager(pager);
                            indicator.setOnPageChangeListener(new PageChangeListener());

                            // Asks for the badge counts of all tabs; `showbadgeHandler` applies
                            // them.
                            requestBadge();

                            // Replays ids queued before the tabs existed. `fragments` is filled
                            // now, so queryLeaveAuditById runs each lookup instead of queuing it
                            // again.
                            for (int i = 0; i < pendingBillIds.size(); i++) {
                                queryLeaveAuditById(pendingBillIds.get(i));
                            }
                            pendingBillIds.clear();
                        }
                    }
                    return true;

                }
    });


    /**
     * Opens a date picker for the start or end field, writing only the pending range and the field
     * texts.
     */
    private class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_meetTime_from:
                    final CustomDatePicker startTime = new CustomDatePicker(
                            AuditActivity.this, new CustomDatePicker.ResultHandler() {

                        public void handle(String time) {
                            try {
                                // A parse failure is printed, and the pending range and fields
                                // stay as they were.
                                long timeLong = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                tempStartTime = timeLong;

                                // If the new start is later than the pending end, the end moves to
                                // 23:59:59 of the start's day. With the end at day 2 23:59:59,
                                // picking day 5 09:00 as start moves the end to day 5 23:59:59.
                                if (tempStartTime > 0
                                        && tempFinishTime > 0
                                        && tempFinishTime < tempStartTime) {
                                    Calendar temp = Calendar.getInstance();
                                    temp.setTimeInMillis(tempStartTime);
                                    temp.set(Calendar.HOUR_OF_DAY, 23);
                                    temp.set(Calendar.MINUTE, 59);
                                    temp.set(Calendar.SECOND, 59);
                                    tempFinishTime = temp.getTimeInMillis();
                                    finishTimeTv
                                            .setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                                                    tempFinishTime)));
                                }

                                // The field shows only the date part of the chosen time.
                                startTimeTv.setText(CustfHelper.formatTime(
                                        tempStartTime, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "开始时间");
                    startTime.showSpecificTime(true, false);
                    startTime.setIsLoop(true);
                    // The picker opens at the current time when no start is pending, otherwise at
                    // the pending start.
                    if (tempStartTime == 0) {
                        startTime.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        startTime.show(CustfHelper.formatTime(tempStartTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;

                case R.id.tv_meetTime_to:
                    final CustomDatePicker finishTime = new CustomDatePicker(
                            AuditActivity.this, new CustomDatePicker.ResultHandler() {

                        public void handle(String time) {
                            try {
                                // The end is moved to the last second of the chosen day, so an end
                                // on the start's day never falls before that start. Picking day 3
                                // 10:00 stores day 3 23:59:59.
                                long timeLong = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                // 结束时间取所选日期的最后一秒
                                Calendar temp = Calendar.getInstance();
                                temp.setTimeInMillis(timeLong);
                                temp.set(Calendar.HOUR_OF_DAY, 23);
                                temp.set(Calendar.MINUTE, 59);
                                temp.set(Calendar.SECOND, 59);
                                tempFinishTime = temp.getTimeInMillis();

                                // If the end is still before the start, the start becomes the raw
                                // picked time. With the start at day 5 09:00 and day 3 10:00
                                // picked as end, the end is day 3 23:59:59 and the start becomes
                                // day 3 10:00.
                                if (tempStartTime > 0
                                        && tempFinishTime > 0
                                        && tempFinishTime < tempStartTime) {
                                    tempStartTime = timeLong;
                                    startTimeTv
                                            .setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
                                                    tempStartTime)));
                                }


                                finishTimeTv.setText(CustfHelper.formatTime(
                                        tempFinishTime, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "结束时间");
                    finishTime.showSpecificTime(true, false);
                    finishTime.setIsLoop(true);
                    // The picker opens at the current time when no end is pending, otherwise at
                    // the pending end.
                    if (tempFinishTime == 0) {
                        finishTime.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        finishTime.show(CustfHelper.formatTime(tempFinishTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Exposes the title text to code outside this class.
     */
    public String getTitleText() {
        return titletext.getText().toString();
    }

    /**
     * Opens a detail screen for one looked-up bill, and its result returns as
     * ACTIVITY_RESULT_PUSH. For resume-work bills, the base keys carry the old leave values and
     * the extra_resume_* keys carry the new ones.
     */
    private void goAuditBillDetail(boolean isResumeWork, String timeException,
                                   String leaveId, String id, String type, int state, String staffName,
                                   String leaveType, String reason, ArrayList<PicInfo> picInfoList,
                                   long starttime, long finishtime, double days, float hours, ArrayList<String> ccs,
                                   long oldFinishtime, double old_total_day, Double old_total_hour, String old_reason,
                                   String staffId, String outavaliableday, ArrayList<String> jsAuditors, boolean canAudit,
                                   long createTime, String applicant, String applicantName, boolean isSpreadTrack, boolean isAddCcs,
                                   ArrayList<ActionBean> actionlist, boolean isCanBack, boolean houreditenable,
                                   double routeDays, double routeHours, double oldRouteDays, double oldRouteHours, String replaceman, long actualstarttime,
                                   ArrayList<LeaveExtraInfo> extraList, long birthdate, String subtype, boolean hasResumeWork) {
        Intent intent =  new Intent();
        if (isResumeWork) {
            intent.setClass(this, ResumeWorkDetailActivity.class);
            intent.putExtra("extra_is_self_list", false);
            intent.putExtra("starttime", starttime);
            intent.putExtra("finishtime", oldFinishtime);
            intent.putExtra("days", old_total_day);
            intent.putExtra("hours_f", old_total_hour.floatValue());
            intent.putExtra("reason", old_reason);
            intent.putExtra("extra_resume_start", actualstarttime);
            intent.putExtra("extra_resume_end", finishtime);
            intent.putExtra("extra_resume_total_day", days);
            intent.putExtra("extra_resume_total_hour", hours);
            intent.putExtra("extra_resume_reason", reason);

        } else {
            intent.setClass(this, AuditDetailActivity.class);
            intent.putExtra("starttime", starttime);
            intent.putExtra("finishtime", finishtime);
            intent.putExtra("days", days);
            intent.putExtra("hours_f", hours);
            intent.putExtra("reason", reason);
            intent.putExtra("leavetype", reason);
            intent.putExtra("outavailabledaysexception", outavaliableday);

        }
        intent.putExtra("nextauditors", jsAuditors);

        // The back label comes from the audit state, unless the screen was opened with an explicit
        // bill id; then `backStr` replaces it.
        String backText = ConvertJsonUtil.getBackTextAudit(state);
        intent.putExtra("back_text", backText);
        if (isUnauditJump) {
            intent.putExtra("back_text", backStr);
        }
        intent.putExtra("is_from_push", true);
        intent.putExtra("timeexception", timeException);
        intent.putExtra("leaveid", leaveId);
        intent.putExtra("auditid", id);
        intent.putExtra("state", state);
        intent.putExtra("state_string", type);
        intent.putExtra("extra_staff_name", staffName);
        intent.putExtra("leavetype", leaveType);
        intent.putExtra("extra_resume_pic_list", picInfoList);
        intent.putExtra("extra_resume_ccs", ccs);
        intent.putExtra("audit_position", -1);
        intent.putExtra("staffid", staffId);
        intent.putExtra("canaudit", canAudit);
        intent.putExtra("createtime", createTime);
        intent.putExtra("isspreadtrack", isSpreadTrack);
        intent.putExtra("applicant",applicant);
        intent.putExtra("applicantname", applicantName);
        intent.putExtra("isaddccs", isAddCcs);
        intent.putExtra("iscanback",isCanBack);
        intent.putExtra("actionlist",actionlist);
        intent.putExtra("houreditenable",houreditenable);
        intent.putExtra("routedays",routeDays);
        intent.putExtra("routehours",routeHours);
        intent.putExtra("old_routedays",oldRouteDays);
        intent.putExtra("old_routehours",oldRouteHours);
        intent.putExtra("replaceman",replaceman);
        intent.putExtra("birthdate",birthdate);
        intent.putExtra("extralist",extraList);
        intent.putExtra("subtype",subtype);
        intent.putExtra("hasResumeWork",hasResumeWork);
        startActivityForResult(intent, AuditActivity.ACTIVITY_RESULT_PUSH);
    }

    /**
     * Answers from doQueryAuditLeaveById. What 0 opens the detail of the first map in the list.
     * What 2 refreshes the filter-0 tabs and shows obj when it is a String.
     */
    private Handler goBillHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baffle.sendEmptyMessage(1);

            switch (msg.what) {
                case 0:
                    if (null != msg.obj) {
                        ArrayList<HashMap<String, Object>> msgList = (ArrayList<HashMap<String, Object>>) msg.obj;
                        if (msgList != null && msgList.size() > 0) {
                            HashMap<String, Object> itemNewMap = msgList.get(0);
                            // Only the old_* fields, nextauditors and the route values get
                            // defaults: -1 for old_finishtime, 0 for numbers, "" for the reason.
                            // Other keys are cast and unboxed directly, so the map must contain
                            // them.
                            long oldFinishtime = itemNewMap.get("old_finishtime") == null ? -1 : (Long) itemNewMap.get("old_finishtime");
                            double old_total_day = itemNewMap.get("old_total_day") == null ? 0 : (Double) itemNewMap.get("old_total_day");
                            Double old_total_hour =  itemNewMap.get("old_total_hour") == null ? 0 : (Double) itemNewMap.get("old_total_hour");
                            String old_reason = itemNewMap.get("old_reason") == null ? "" : (String) itemNewMap.get("old_reason");
                            ArrayList<String> jsAuditors = itemNewMap.get("nextauditors") == null ? null : (ArrayList<String>) itemNewMap.get("nextauditors");

                            double routedays = itemNewMap.get("routedays") == null ? 0 : (Double) itemNewMap.get("routedays");
                            double routehours = itemNewMap.get("routehours") == null ? 0 : (Double) itemNewMap.get("routehours");
                            double oldrouteDays = itemNewMap.get("old_routedays") == null ? 0 : (Double) itemNewMap.get("old_routedays");
                            double oldrouteHours = itemNewMap.get("old_routehours") == null ? 0 : (Double) itemNewMap.get("old_routehours");
                            String replaceman = (String) itemNewMap.get("replaceman");
                            long birthdate = (Long) itemNewMap.get("birthdate");
                            ArrayList<LeaveExtraInfo> extralist = (ArrayList<LeaveExtraInfo>) itemNewMap.get("extralist");
                            long actualstarttime = (Long) itemNewMap.get("actualstarttime");//实销开始时间
                            String subType = (String) itemNewMap.get("subtype");
							boolean  hasResumeWork = (Boolean)itemNewMap.get("hasResumeWork");
                            goAuditBillDetail((Boolean) itemNewMap.get("is_resume_work"),
                                    (String) itemNewMap.get("timeexception"),
                                    (String) itemNewMap.get("leaveid"),
                                    (String) itemNewMap.get("id"),
                                    (String) itemNewMap.get("state"),
                                    (Integer) itemNewMap.get("audit_state"),
                                    (String) itemNewMap.get("staff"),
                                    (String) itemNewMap.get("leavetype"),
                                    (String) itemNewMap.get("reason"),
                                    (ArrayList<PicInfo>) itemNewMap.get("picinfos"),
                                    (Long) itemNewMap.get("starttime"),
                                    (Long) itemNewMap.get("finishtime"),
                                    (Double) itemNewMap.get("days"),
                                    (Float) itemNewMap.get("hours_f"),
                                    (ArrayList<String>) itemNewMap.get("ccs"),
                                    oldFinishtime,
                                    old_total_day,
                                    old_total_hour,
                                    old_reason,
                                    (String) itemNewMap.get("staffid"),
                                    (String) itemNewMap.get("outavailabledaysexception"),
                                    jsAuditors,
                                    (Boolean) itemNewMap.get("canaudit"),
                                    (Long) itemNewMap.get("createtime"),
                                    (String) itemNewMap.get("applicant"),
                                    (String) itemNewMap.get("applicantname"),
                                    (Boolean) itemNewMap.get("isspreadtrack"),
                                    (Boolean) itemNewMap.get("isaddccs"),
                                    (ArrayList<ActionBean>) itemNewMap.get("actionlist"),
                                    (Boolean) itemNewMap.get("iscanback"),
                                    (Boolean) itemNewMap.get("houreditenable"),
                                    routedays, routehours, oldrouteDays, oldrouteHours, replaceman, actualstarttime, extralist, birthdate,subType, hasResumeWork);
                        }
                    }
                    break;

                case 2:
                    for (int i = 0; i < tabList.size(); i++) {
                        if (tabList.get(i).filter == 0) {
                            fragments.get(i).refresh();
                        }

                    }

                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(AuditActivity.this, (String) msg.obj);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Overlay switch: what 0 shows it and what 1 hides it. Shows are not counted, so a single hide
     * clears it no matter how many shows came before.
     */
    Handler baffle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bafflePlate.setVisibility(View.VISIBLE);

            } else if (msg.what == 1) {
                bafflePlate.setVisibility(View.GONE);
            }
        }
    };

    public RelativeLayout bafflePlate;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A new intent only re-reads "pushType"; any "leavebillid" extra in it is not looked up.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        pushType = intent.getIntExtra("pushType", -1);
        setPush(pushType);

        super.onNewIntent(intent);
    }

    /**
     * Flags kept for code outside this class, which sets and reads them through these accessors.
     */
    public boolean isAudit() {
        return isAudit;
    }

    public void setAudit(boolean isAudit) {
        this.isAudit = isAudit;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Only page selection is used, to track `currentType`.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentType = position;
        }

    }

    /**
     * The counts come back to `showbadgeHandler`.
     */
    private void requestBadge() {
        QueryRedCountTask badgeTask = new QueryRedCountTask(this, showbadgeHandler, null);
        badgeTask.query(false, 1);
    }

    /**
     * Runs for any key code, returning RESULT_OK and finishing with the right-slide animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        return super.onKeyDown(keyCode, event);
    }

    private Handler showbadgeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Badge counts are keyed by the tab's filter value as text: filter 1 reads key
                    // "1", and a missing key gives 0.
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();

                        if (tabList != null && tabList.size() > 0) {
                            for (int i = 0; i < tabList.size(); i++) {
                                int count = bundle.getInt(
                                        String.valueOf(tabList.get(i).filter), 0);

                                indicator.setItemTodoCount(i, count);
                            }

                        }
                    }
                }

    };

    /**
     * After an approval state change, the filter-2 list updates the item in place and the filter-1
     * list is flagged to reload.
     */
    public void refreshListFragment(String itemNewId, int type) {
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).filter == 2) {
                fragments.get(i).updateAuditState(itemNewId, type, null);
            }
            if (tabList.get(i).filter == 1) {
                fragments.get(i).isNeedRefreshList = true;
            }
        }
    }

    /**
     * Flags both the filter-1 and filter-2 lists to reload the next time they are checked.
     */
    public void refreshListFragment() {
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).filter == 2 || tabList.get(i).filter == 1) {
                fragments.get(i).isNeedRefreshList = true;
            }
        }
    }


    /**
     * Before the tabs are built, `indicator` is null and no badge query is sent.
     */
    public void setTabBadge() {
        if (indicator != null) {
            requestBadge();
        }
    }
}
