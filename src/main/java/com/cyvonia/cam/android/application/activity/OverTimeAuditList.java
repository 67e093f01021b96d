/*
 * Shows the overtime approval screen as a tabbed pager of AuditOvertimeFragment lists, with a
 * popup that filters by time range and staff/department. onCreate starts a form-tab request. Its
 * reply arrives on handler, which builds one fragment per tab, wires the pager and indicator, and
 * then asks for badge counts; showBadgeHandler writes those counts onto the tabs. The popup edits
 * temp copies of the start time, finish time and recipient pick. The btn_cancle handler commits
 * them and the btn_sure handler clears both sets; either one then reloads the selected fragment
 * and flags the others. onActivityResult updates the lists after an approval, or loads a
 * staff/department pick into the temp state.
 */
package com.cyvonia.cam.android.application.activity;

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

import com.cyvonia.cam.android.application.fragment.AuditOvertimeFragment;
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
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OverTimeAuditList extends BaseWatcherFragmentActivity {

    private RelativeLayout titleLay; // 标题布局
    private TextView title; // 标题
    private ImageView titleImage;
    private TextView gobackText; // 返回
    private RelativeLayout gobacklay; // 返回布局

    private ImageView gobackImg; // 返回按钮

    /**
     * Tab titles, kept in the same order as fragments and tabList; getPageTitle reads them by
     * pager position.
     */
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * One fragment per tab, in tabList order. instantiateItem swaps entries for the instance the
     * fragment manager actually attaches, so refresh, removeById and the flags set through this
     * list reach the fragment that is shown.
     */
    private List<AuditOvertimeFragment> fragments = new ArrayList<AuditOvertimeFragment>();
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Tabs from GetFormTabTask. Each tab's filter value becomes its fragment's "type" argument, is
     * the key for its badge count, and decides how approval results treat that tab.
     */
    private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();
    /**
     * Loading overlay. onCreate shows it before the tab request starts, and handler hides it when
     * any message arrives.
     */
    private RelativeLayout baffLayout;
    private RelativeLayout bodyTabLay;
    private String backStr;

    public static final int requestCode = 9701;

    private int state = WAIT_AUDIT;// 审批状态

    /**
     * Index of the selected pager page, set by PageChangeListener. It starts at 0, which is the
     * pager's first page.
     */
    private int currentType;
    
    /**
     * Values for the "state" extra. initTitle gives WAIT_AUDIT and PASS their own titles.
     */
    public static final int WAIT_AUDIT = 0;

    public static final int PASS = 1;

    public static final int REJECT = 2;
    
    /**
     * Screen-derived sizes from the application. It must be set before initView runs, because
     * initView reads titleH and the back icon sizes.
     */
    private LayoutProportion proportion;

    /**
     * Sets up the layout, shows the overlay and starts the tab request, whose reply reaches
     * handler. It then fills permissionRecipients with every staff and department id of the
     * current tenant, and these are offered to the selector opened from the popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_overtimelist);
        app = (CAMApp) getApplication();

        // Optional caption for the back control. initView falls back to "返回" when it is empty.
        backStr = getIntent().getStringExtra("back");
        proportion = app.getProportion();
        initView();
        baffLayout.setVisibility(View.VISIBLE);
        // The reply arrives later on handler. Until then the body holds no pager and indicator
        // stays null.
        new GetFormTabTask(this, handler, null).exe(false,
                2);
        state = getIntent().getIntExtra("state", WAIT_AUDIT);
        initTitle(state);
        Utils utils = new Utils();
        ArrayList<Staff> ss = utils.getStaffList(CAMApp.getInstance()
                .getStaffMap(CAMApp.getInstance()
                        .getTenant(), false));
        ArrayList<Dept> ds = utils.getDeptList(CAMApp.getInstance()
                .getDeptMap(CAMApp.getInstance()
                        .getTenant(), false));
        ArrayList<String> staffList = new ArrayList<String>();
        ArrayList<String> deptList = new ArrayList<String>();
        // Only ids are kept: the selector receives the offered set as two id lists.
        for (int i = 0; i < ss.size(); i++) {
            staffList.add(ss.get(i).getId());
        }
        for (int i = 0; i < ds.size(); i++) {
            deptList.add(ds.get(i).getId());
        }
        permissionRecipients.setType(0);
        permissionRecipients.setStaffList(staffList);
        permissionRecipients.setDeptList(deptList);
    }

    /**
     * Asks for per-tab to-do counts, which come back as a Bundle on showBadgeHandler. That handler
     * walks tabList, so counts only land once the tabs exist.
     */
    private
    void requestExtworkBadge() {
        QueryRedCountTask redTask = new QueryRedCountTask(this, showBadgeHandler,
                null);
        redTask.query(false,
                2);
    }

    /**
     * When CAMApp.extWorkName is set, it replaces the default wording for the waiting state. For
     * example, a name X gives "X审批". Any state other than WAIT_AUDIT or PASS leaves the title text
     * from the layout.
     */
    public void initTitle(int state){

        switch (state) {
            case WAIT_AUDIT:
                title.setText("加班审批");
                if (!StringUtil.isEmpty(CAMApp.extWorkName)) {
                    title.setText(CAMApp.extWorkName + "审批");
                }
                break;
            case PASS:
                title.setText("已审批");
                break;
        }
    }
    
    /**
     * Binds and sizes the title bar, installs the loading overlay and creates the pager adapter.
     * The adapter stays empty until handler fills fragments.
     */
    private void initView() {

        titleLay = (RelativeLayout) findViewById(R.id.mangerlist_top);
        title = (TextView) findViewById(R.id.mangerlist_title_text);
        gobackText = (TextView) findViewById(R.id.mangerlist_goback_text);
        titleImage = (ImageView) findViewById(R.id.mangerlist_title_image);
        titleImage.setVisibility(View.GONE);
        gobacklay = (RelativeLayout) findViewById(R.id.mangerlist_goback);
        gobackImg = (ImageView) findViewById(R.id.mangerlist_goback_icon);
        LayoutInflater Inflater = LayoutInflater.from(this);
        View baffleView = Inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar bar = (ProgressBar) baffleView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        baffLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffLayout.addView(baffleView);
        Helper.waitingOff(baffLayout);
        bodyTabLay = (RelativeLayout) findViewById(R.id.bodyLayout);

        if (!StringUtil.isEmpty(backStr)) {
            gobackText.setText(backStr);
        } else {
            gobackText.setText("返回");
        }
        // Title bar height and back icon size come from proportion, which onCreate sets before
        // calling this method.
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        // The title icon is a square whose side is 4/11 of the title height, using integer
        // division. For example, titleH 110 gives 40 by 40.
        Helper.setHeightAndWidth(titleImage, proportion.titleH * 4 / 11,
                proportion.titleH * 4 / 11);
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

        // The adapter reads fragments and titleList live, so notifyDataSetChanged after they are
        // filled is enough to show the tabs.
        fragmentPagerAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            // When the manager already holds a fragment for this position (for example after the
            // activity is recreated), super returns that instance, and it can differ from the list
            // entry. Storing it back keeps fragments pointing at the live instance.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AuditOvertimeFragment fragment = (AuditOvertimeFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                super.setPrimaryItem(container, position, object);
            }
        };

        /* ----------设置筛选小窗口----------- */
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        popAnchor = (View) findViewById(R.id.pop_anchor);
        // The popup is built on the first tap only. Later taps reuse it, and updatePop toggles it
        // open or closed.
        filterLayout.setOnClickListener(new View.OnClickListener() {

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
     * Toggles the filter popup. On opening, it resets the temp bounds and recipients to the
     * committed values, so edits dropped by dismissing the popup are thrown away. The text views
     * are then redrawn from those values.
     */
    private void updatePop() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                tempStartTime = startTime;
                tempFinishTime = finishTime;
                // A bound of 0 means no bound and is shown as empty text.
                if (startTime > 0) {
                    startTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(new Date(startTime)));
                }else{
                    startTimeTv.setText("");
                }
                if (finishTime > 0) {
                    finishTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(new Date(finishTime)));
                }else{
                    finishTimeTv.setText("");
                }
                String staffStr = "";
                if (selectRecipients != null) {
                    // This shares the committed RecipientsInfo object rather than copying it. A
                    // new pick in onActivityResult replaces tempSelectRecipients with the object
                    // the selector returns.
                    tempSelectRecipients = selectRecipients;
                    if (selectRecipients.getStaffList() != null
                            && selectRecipients.getStaffList().size() > 0) {
                        for (int i = 0; i < selectRecipients.getStaffList()
                                .size(); i++) {
                            // Ids missing from the tenant's staff map are skipped and add no name.
                            // Names are joined with "、", so staff A and B plus department C give
                            // "A、B、C".
                            Staff staff = CAMApp
                                    .getInstance()
                                    .getStaffMap(
                                            CAMApp.getInstance().getTenant(),
                                            false).get(
                                            selectRecipients.getStaffList()
                                                    .get(i));
                            if (staff != null) {
                                if (TextUtils.isEmpty(staffStr)) {
                                    staffStr = staff.getName();
                                } else {
                                    staffStr = staffStr + "、" + staff.getName();
                                }
                            }
                        }
                    }
                    if (selectRecipients.getDeptList() != null
                            && selectRecipients.getDeptList().size() > 0) {
                        for (int i = 0; i < selectRecipients.getDeptList()
                                .size(); i++) {
                            Dept dept = CAMApp
                                    .getInstance()
                                    .getDeptMap(
                                            CAMApp.getInstance().getTenant(),
                                            false).get(
                                            selectRecipients.getDeptList()
                                                    .get(i));
                            if (dept != null) {
                                if (TextUtils.isEmpty(staffStr)) {
                                    staffStr = dept.getName();
                                } else {
                                    staffStr = staffStr + "、" + dept.getName();
                                }
                            }
                        }
                    }
                }
                staffTv.setText(staffStr);
                // The popup hangs under pop_anchor; update applies its current settings after it
                // is shown.
                popupWindow.showAsDropDown(popAnchor);
                popupWindow.update();
            }
        }
    }

    /**
     * Builds the filter popup once. The window fills the screen while its inner popLay is
     * proportion.popWidth wide, so a tap on the surrounding root view reaches that view's dismiss
     * listener.
     */
    private void initPopWindow() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.audit_filter_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout popLay = (RelativeLayout) view.findViewById(R.id.popLay);
        popLay.getLayoutParams().width = proportion.popWidth;

        // Each time field gets half the width left after 76dp. For example, popWidth 600 px at
        // density 2 gives (600 - 152) / 2 = 224 px.
        int timeW = (proportion.popWidth - DensityUtil.dip2px(this, 76)) / 2;
        int editW = proportion.popWidth / 2;
        staffTv = (TextView) view.findViewById(R.id.staffTv);
        startTimeTv = (TextView) view.findViewById(R.id.tv_meetTime_from);
        finishTimeTv = (TextView) view.findViewById(R.id.tv_meetTime_to);
        // btn_cancle is bound to btn_submit and its handler commits the filter. btn_sure is bound
        // to btn_clean and its handler resets it.
        Button btn_cancle = (Button) view.findViewById(R.id.btn_submit);
        Button btn_sure = (Button) view.findViewById(R.id.btn_clean);
        TextView timeTv = (TextView) view.findViewById(R.id.timeTileTv);
        timeTv.setText("加班时间");
        startTimeTv.getLayoutParams().width = timeW;
        finishTimeTv.getLayoutParams().width = timeW;
        
        btn_sure.getLayoutParams().width = editW;
        btn_cancle.getLayoutParams().width = editW;

        startTimeTv.setOnClickListener(new TimeListener());
        finishTimeTv.setOnClickListener(new TimeListener());
        View staffLay = view.findViewById(R.id.staffLay);
        // Passes the whole-tenant permissionRecipients as the offered set and the pending
        // tempSelectRecipients as the preselection. The answer comes back in onActivityResult for
        // FORRESULT_SELECTSTAFFDEPT with result code 10.
        staffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverTimeAuditList.this,
                        SelectRecipientsActivity.class);
                intent.putExtra("showrecipients",
                        permissionRecipients);
                intent.putExtra("extra_hidekeyboard", true);
                intent.putExtra("recipients",
                        tempSelectRecipients);
                intent.putExtra("back", "加班审批");
                intent.putExtra("extra_title", "请选择部门员工");
                startActivityForResult(intent, FORRESULT_SELECTSTAFFDEPT);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Clears committed and temp filter state together and reloads the lists at once. The popup
        // stays open.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime = 0L;
                tempStartTime = 0L;
                finishTime = 0L;
                tempFinishTime = 0L;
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
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the values being edited. The book lists are copied from their temp
                // counterparts, so a later pick that is not committed leaves them as they are.
                startTime = tempStartTime;
                finishTime = tempFinishTime;
                bookStaffs = new ArrayList<String>(tempBookStaffs);
                bookDepts = new ArrayList<String>(tempBookDepts);
                selectRecipients = tempSelectRecipients;
                popupWindow.dismiss();
                setFragmentFilter();
            }
        });
        // Measures the content against the full screen size before the window is first shown.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.measure(dm.widthPixels, dm.heightPixels);
        // 设置弹窗背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable plus outside-touchable, with a background drawable set, lets the window close
        // on taps outside it and on the back key.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Applies a filter change. The fragment at the selected page index reloads now, and every
     * other fragment only gets isNeedRefreshList. Fragment.getId() stays 0 until the fragment is
     * added to a container, so fragments that were never attached are left as they are.
     */
    private void setFragmentFilter() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentType == i) {
                fragments.get(i).refresh();
            } else {
                if (fragments.get(i).getId() != 0) {
                    fragments.get(i).isNeedRefreshList = true;
                }
            }
        }
    }

    /**
     * Receives the GetFormTabTask result. Every message hides the overlay, but only what 0 with a
     * non-empty list builds the tabs, so an empty reply leaves the body blank.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    // The list arrives in msg.obj.
                    tabList = (ArrayList<FormTabBean>) msg.obj;
                    if (tabList != null && tabList.size() > 0) {
                        fragments.clear();
                        for (int i = 0; i < tabList.size(); i++) {
                            titleList.add(tabList.get(i).name);

                            AuditOvertimeFragment auditFragment = new AuditOvertimeFragment();
                            Bundle bundle = new Bundle();
                            // The fragment uses the tab's filter value as its list type.
                            bundle.putInt("type", tabList.get(i).filter);
                            if (i == 0) {// 请求徽标数的表单第一个标签
                                bundle.putBoolean("is_request_badge", true);
                            }
                            auditFragment.setArguments(bundle);
                            fragments.add(auditFragment);
                        }
                        // The pager is inflated only here, so pager and indicator stay null until
                        // a non-empty tab list arrives. setTabBadge and showBadgeHandler check
                        // indicator for this reason.
                        RelativeLayout view = (RelativeLayout) LayoutInflater
                                .from(OverTimeAuditList.this).inflate(
                                        R.layout.tab_and_pager, null);
                        bodyTabLay.addView(view);
                        pager = (ViewPager) view
                                .findViewById(R.id.need_dealt_pager);
                        indicator = (TabPageIndicator) view
                                .findViewById(R.id.need_dealt_indicator);

                        // fragments is already filled, so the adapter reports the new count before
                        // it is attached to the pager.
                        fragmentPagerAdapter.notifyDataSetChanged();
                        pager.setAdapter(fragmentPagerAdapter);
                        indicator.setHasSubTitle(true);
                        indicator.setViewPager(pager);
                        indicator.setOnPageChangeListener(
                                new PageChangeListener());
                        // Badges are requested only after the indicator exists, because counts are
                        // written onto it.
                        requestExtworkBadge();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Writes the counts onto the tabs. The bundle is keyed by each tab's filter as a string:
     * filter 2 reads key "2", and a missing key gives 0. Tabs are addressed by index, in the order
     * handler built them.
     */
    private Handler showBadgeHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (indicator != null) {
                        Bundle bundle = msg.getData();
                        if (tabList != null && tabList.size() > 0) {
                            for (int i = 0; i < tabList.size(); i++) {
                                // The empty-string concatenation turns the int filter into the
                                // bundle key.
                                int count = bundle
                                        .getInt("" + tabList.get(i).filter, 0);// key对应filter
                                indicator.setItemTodoCount(i, count);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Records the selected page so setFragmentFilter knows which fragment to reload at once.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int scrollState) {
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
     * Handles two kinds of reply. RESULT_OK follows an approval action. Result code 10 with
     * FORRESULT_SELECTSTAFFDEPT carries the selector's choice, and it goes into the temp state
     * only; the committed filter changes when btn_cancle is pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            // The pending count drops and badges are re-requested even when no "id" came back.
            CAMApp.getInstance().minusOvertimeApproval();
            setTabBadge();
            // The tab with filter 0 drops the item in place. Every other tab reloads if it is the
            // current page, or is flagged to reload later.
            if (!StringUtil.isEmpty(id)) {
                for (int i = 0; i < tabList.size(); i++) {
                    if (tabList.get(i).filter == 0) {
                        fragments.get(i).removeById(id);
                    } else {
                        if (i == pager.getCurrentItem())
                            fragments.get(i).refresh();
                        else
                            fragments.get(i).isNeedRefreshList = true;
                    }
                }
            }
        }else if(resultCode == 10&&requestCode==FORRESULT_SELECTSTAFFDEPT){
            String staffStr = "";
            // The temp lists are rebuilt from scratch, so they hold exactly the new pick. Only ids
            // found in the tenant maps are kept.
            tempBookStaffs.clear();
            tempBookDepts.clear();
            tempSelectRecipients = (RecipientsInfo) data
                    .getSerializableExtra("recipients");
            if (tempSelectRecipients != null) {
                if (tempSelectRecipients.getStaffList() != null
                        && tempSelectRecipients.getStaffList().size() > 0) {
                    for (int i = 0; i < tempSelectRecipients.getStaffList()
                            .size(); i++) {
                        Staff staff = CAMApp
                                .getInstance()
                                .getStaffMap(CAMApp.getInstance().getTenant(),
                                        false).get(
                                        tempSelectRecipients.getStaffList()
                                                .get(i));
                        if (staff != null) {
                            tempBookStaffs.add(staff.getId());
                            if (TextUtils.isEmpty(staffStr)) {
                                staffStr = staff.getName();
                            } else {
                                staffStr = staffStr + "、" + staff.getName();
                            }
                        }
                    }
                }
                if (tempSelectRecipients.getDeptList() != null
                        && tempSelectRecipients.getDeptList().size() > 0) {
                    for (int i = 0; i < tempSelectRecipients.getDeptList()
                            .size(); i++) {
                        Dept dept = CAMApp
                                .getInstance()
                                .getDeptMap(CAMApp.getInstance().getTenant(),
                                        false).get(
                                        tempSelectRecipients.getDeptList()
                                                .get(i));
                        if (dept != null) {
                            tempBookDepts.add(dept.getId());
                            if (TextUtils.isEmpty(staffStr)) {
                                staffStr = dept.getName();
                            } else {
                                staffStr = staffStr + "、" + dept.getName();
                            }
                        }
                    }
                }
            }
            // The names shown are built the same way as in updatePop, joined with "、".
            staffTv.setText(staffStr);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes the screen with the same slide-out animation as the back control.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
        return false;
    }

    /**
     * 刷新列表
     */
    public void refreshListFragment(String id, int state) {
        // The tab with filter 2 updates the item's state in place. The tab with filter 1 is
        // flagged to reload later. Tabs with any other filter are not touched.
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i).filter == 2)
                fragments.get(i).updateAuditState(id, state, null);
            if (tabList.get(i).filter == 1)
                fragments.get(i).isNeedRefreshList = true;
        }
    }

    /**
     * 刷表单徽标数
     */
    public
    void setTabBadge() {
        // Skips the request until the indicator exists, since counts can only be shown after the
        // tabs are built.
        if (indicator != null) {
            requestExtworkBadge();
        }
    }

    /**
     * Committed lower bound of the filter in epoch milliseconds. 0 means no bound. Only the
     * popup's two buttons set it.
     */
    public long startTime;

    /**
     * Committed upper bound, in the same units. The finish picker moves its temp value to 23:59:59
     * of the chosen day before it can be committed.
     */
    public long finishTime;

    private TextView startTimeTv;

    private TextView finishTimeTv;

    private PopupWindow popupWindow;

    private View popAnchor;

    /**
     * Committed department ids. On commit it becomes a copy of tempBookDepts, and on reset it is
     * cleared.
     */
    public ArrayList<String> bookDepts = new ArrayList<String>();

    /**
     * Department ids from the latest selector pick, rebuilt in onActivityResult.
     */
    private ArrayList<String> tempBookDepts = new ArrayList<String>();

    /**
     * Committed staff ids, copied from tempBookStaffs on commit and cleared on reset.
     */
    public ArrayList<String> bookStaffs = new ArrayList<String>();

    private ArrayList<String> tempBookStaffs = new ArrayList<String>();

    private TextView staffTv;

    private CAMApp app;

    /**
     * Committed recipient pick. updatePop reads it back to rebuild the names shown.
     */
    private RecipientsInfo selectRecipients = new RecipientsInfo();

    /**
     * Pending pick, shown to the selector as its preselection and committed by btn_cancle.
     */
    private RecipientsInfo tempSelectRecipients = new RecipientsInfo();

    /**
     * Every staff and department id of the tenant, filled in onCreate and offered to the selector.
     */
    private RecipientsInfo permissionRecipients = new RecipientsInfo();

    private static final int FORRESULT_SELECTSTAFFDEPT = 1001;

    /**
     * Opens a date picker for whichever time field was tapped. Both pickers write only the temp
     * bounds, and when both bounds are set they keep the start no later than the end.
     */
    private class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_meetTime_from:
                    CustomDatePicker customDatePicker0 = new CustomDatePicker(
                            OverTimeAuditList.this, new CustomDatePicker.ResultHandler() {

                                @Override
                                public void handle(String time) {

                                    try {
                                        // If parsing fails, the stack trace is printed and the
                                        // temp value and text stay as they were.
                                        Date date = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                                .parse(time);
                                        tempStartTime = date.getTime();
                                        // If the end is set and falls before the new start, the
                                        // end moves to 23:59:59 of the start's day. For example, a
                                        // start on day 10 with an end on day 5 makes the end day
                                        // 10 at 23:59:59.
                                        if (tempStartTime > 0
                                                && tempFinishTime > 0
                                                && tempFinishTime < tempStartTime) {
                                            Calendar c = Calendar.getInstance();
                                            c.setTimeInMillis(tempStartTime);
                                            c.set(Calendar.HOUR_OF_DAY, 23);
                                            c.set(Calendar.MINUTE, 59);
                                            c.set(Calendar.SECOND, 59);
                                            tempFinishTime = c
                                                    .getTimeInMillis();
                                            finishTimeTv
                                                    .setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                                            .format(new Date(
                                                                    tempFinishTime)));
                                        }
                                        startTimeTv
                                                .setText(CustfHelper
                                                        .formatTime(tempStartTime,
                                                                "yyyy-MM-dd"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "1900-01-01 00:00", "2100-01-01 00:00", "开始时间");
                    // The picker spans the fixed range passed above and shows its time columns as
                    // set here.
                    customDatePicker0.showSpecificTime(true, false);
                    customDatePicker0.setIsLoop(true);
                    // An unset start opens the picker at the current time; otherwise it opens at
                    // the pending start.
                    if (tempStartTime == 0) {
                        customDatePicker0.show(CustfHelper.formatTime(
                                System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        customDatePicker0.show(CustfHelper.formatTime(
                                tempStartTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                case R.id.tv_meetTime_to:
                    CustomDatePicker customDatePicker = new CustomDatePicker(
                            OverTimeAuditList.this, new CustomDatePicker.ResultHandler() {

                                @Override
                                public void handle(String time) {
                                    try {
                                        Date date = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                                                .parse(time);
                                        tempFinishTime = date.getTime();
                                        // The end is pushed to 23:59:59 of the chosen day, so that
                                        // whole day falls inside the range.
                                        Calendar c = Calendar.getInstance();
                                        c.setTimeInMillis(tempFinishTime);
                                        c.set(Calendar.HOUR_OF_DAY, 23);
                                        c.set(Calendar.MINUTE, 59);
                                        c.set(Calendar.SECOND, 59);
                                        tempFinishTime = c.getTimeInMillis();
                                        // If the start is later than the adjusted end, the start
                                        // takes the picked moment before the end-of-day change.
                                        // For example, start day 12 09:00 and end picked day 10
                                        // 08:00 give end day 10 23:59:59 and start day 10 08:00.
                                        if (tempStartTime > 0
                                                && tempFinishTime > 0
                                                && tempFinishTime < tempStartTime) {
                                            tempStartTime = date.getTime();
                                            startTimeTv
                                                    .setText(DateFormatUtil.LEAVE_DATE_FORMATE
                                                            .format(new Date(
                                                                    tempStartTime)));
                                        }
                                        finishTimeTv.setText(CustfHelper
                                                .formatTime(tempFinishTime,
                                                        "yyyy-MM-dd"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, "1900-01-01 00:00", "2100-01-01 00:00", "结束时间");

                    customDatePicker.showSpecificTime(true, false);
                    customDatePicker.setIsLoop(true);
                    // An unset end opens the picker at the current time; otherwise it opens at the
                    // pending end.
                    if (tempFinishTime == 0) {
                        customDatePicker.show(CustfHelper.formatTime(
                                System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        customDatePicker.show(CustfHelper.formatTime(
                                tempFinishTime, "yyyy-MM-dd HH:mm"));
                    }
                    break;
            }
        }
    }

    /**
     * Pending start and finish being edited in the popup. updatePop resets them from the committed
     * values, and btn_cancle copies them back.
     */
    private long tempStartTime;

    private long tempFinishTime;

}
