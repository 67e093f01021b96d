/*
 * Hosts a three-tab pager of ScheduleAuditPageFragment instances with type 0, 1 and 2, titled from
 * TITLE. A BroadcastReceiver listens for "upload_todo_list_filter". On a push whose function is
 * 18, it lowers the app-wide pending counter, refreshes the first tab's badge, removes the item
 * from the pending tab, reloads the audited tab and updates the state in the all tab.
 * refreshListFragment offers a lighter update for callers. It changes the all tab and only flags
 * the audited tab. The fragment fields are reassigned in instantiateItem so that both paths reach
 * the fragments actually attached to the pager.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.schedulemanager.fragment.ScheduleAuditPageFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/** 班次审批*/
public class ShiftAuditFragmentActivity extends BaseWatcherFragmentActivity {

    private LayoutProportion lp;
    private CAMApp app;
    private RelativeLayout title_layout = null;
    private RelativeLayout goback_layout = null;
    private RelativeLayout right_layout = null;
    private RelativeLayout body_layout = null;
    private RelativeLayout baffle_layout = null;
    private RelativeLayout empty_layout = null;
    private ImageView goback_icon = null;
    private ImageView create_icon = null;
    private TextView title_text = null;
    private TextView goback_text = null;

    private ViewPager shiftAudit_viewPager;
    private TabPageIndicator shiftAudit_tab;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Order matches the fragments list: pending, audited, all.
     */
    private final static String[] TITLE = { "待审批", "已审批", "全部" };
    private View empPage = null;

    private String backStr = null;
    private boolean isFromPush;

    private ScheduleAuditPageFragment waitAuditScheduleListPageFragment;
    private ScheduleAuditPageFragment auditedScheduleListPageFragment;
    private ScheduleAuditPageFragment allScheduleListPageFragment;

    private UpdateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiftaudit);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backStr = getIntent().getStringExtra("back");
        
        initView();
        registerUploadBroad();
    }

    /* 初始化视图信息 */
    private void initView() {
        title_layout = (RelativeLayout) findViewById(R.id.shiftaudit_title_layout);
        goback_layout = (RelativeLayout) findViewById(R.id.shiftaudit_goback_layout);
        right_layout = (RelativeLayout) findViewById(R.id.shiftaudit_right_layout);
        body_layout = (RelativeLayout) findViewById(R.id.shiftaudit_body_layout);
        baffle_layout = (RelativeLayout) findViewById(R.id.shiftaudit_baffle_layout);
        empty_layout = (RelativeLayout) findViewById(R.id.shiftaudit_empty_layout);
        shiftAudit_tab = (TabPageIndicator) findViewById(R.id.shiftaudit_audit_indicator);
        shiftAudit_viewPager = (ViewPager) findViewById(R.id.shiftaudit_audit_pager);
        goback_icon = (ImageView) findViewById(R.id.shiftaudit_goback_icon);
        create_icon = (ImageView) findViewById(R.id.shiftaudit_right_create);
        title_text = (TextView) findViewById(R.id.shiftaudit_title_text);
        goback_text = (TextView) findViewById(R.id.shiftaudit_goback_text);
        title_text.setText("调换班审批");
        if (StringUtil.isEmpty(backStr)) {
            goback_text.setText("返回");
        } else {
            goback_text.setText(backStr);
        }
        initProportion();
        initListener();

        // Only the pending tab is asked to request the badge count.
        waitAuditScheduleListPageFragment = new ScheduleAuditPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putBoolean("is_request_badge", true);
        waitAuditScheduleListPageFragment.setArguments(args);

        auditedScheduleListPageFragment = new ScheduleAuditPageFragment();
        Bundle auditedArgs = new Bundle();
        auditedArgs.putInt("type", 1);
        auditedScheduleListPageFragment.setArguments(auditedArgs);

        allScheduleListPageFragment = new ScheduleAuditPageFragment();
        Bundle waitAuditArgs = new Bundle();
        waitAuditArgs.putInt("type", 2);
        allScheduleListPageFragment.setArguments(waitAuditArgs);

        fragments.add(waitAuditScheduleListPageFragment);
        fragments.add(auditedScheduleListPageFragment);
        fragments.add(allScheduleListPageFragment);

        shiftAudit_viewPager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter returns an existing fragment from the manager when one is
                // restored, instead of calling getItem. Storing the returned item keeps the fields
                // pointing at the live fragments.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    waitAuditScheduleListPageFragment = (ScheduleAuditPageFragment) item;
                } else if (position == 1) {
                    auditedScheduleListPageFragment = (ScheduleAuditPageFragment) item;
                } else if (position == 2) {
                    allScheduleListPageFragment = (ScheduleAuditPageFragment) item;
                }
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps any position inside the three titles.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                super.setPrimaryItem(container, position, object);
            }

        });

        // The subtitle mode is set before the pager is attached to the indicator.
        shiftAudit_tab.setHasSubTitle(true);
        shiftAudit_tab.setViewPager(shiftAudit_viewPager);

    }

    /* 初始化监听 */
    private void initListener() {
        goback_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    /* 初始化控件大小 */
    private void initProportion() {
        Helper.setHeightAndWidth(goback_icon, lp.title_backH, lp.title_backW);
        title_layout.getLayoutParams().height = lp.titleH;
    }

    /**
     * The null check keeps a second call from registering twice. onDestroy unregisters the
     * receiver.
     */
    private void registerUploadBroad() {
        IntentFilter intentFilter = new IntentFilter(
                "upload_todo_list_filter");
        if (receiver == null) {
            receiver = new UpdateReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered in onCreate, so it is non-null here.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose "function" is 18 drops the pending counter and updates the
            // lists.
            int typeId = intent.getIntExtra("function", -1);
            // id and reason may be null when the extras are absent; state defaults to 2.
            String id = intent.getStringExtra("id");
            String reason = intent.getStringExtra("rejectreason");
            int state = intent.getIntExtra("state", 2);
            switch (typeId) {
                // 调换班审批推送
                case 18:{
                    // The counter is decremented before setTabBadge, so the badge shows the new
                    // count.
                    CAMApp.getInstance().minusChangeShiftAuditApproval();
                    setTabBadge();
                    if (waitAuditScheduleListPageFragment != null) {
                        waitAuditScheduleListPageFragment.removeById(id);
                    }

                    if (auditedScheduleListPageFragment != null) {
                        auditedScheduleListPageFragment.refresh();
                    }

                    if (allScheduleListPageFragment != null) {
                        allScheduleListPageFragment.updateAuditState(id, state,
                                reason);
                    }
                    break;
                }
            }
        }

    }

    /*
     * 刷新调换班列表：更新全部列表中的审批状态，并标记已审批列表需要刷新
     */
    public void refreshListFragment(String id, int state) {
        // Unlike the broadcast path, this leaves the pending tab alone and does not reload the
        // audited tab. It only sets isNeedRefreshList on it.
        if (allScheduleListPageFragment != null) {
            allScheduleListPageFragment.updateAuditState(id, state, null);
        }

        if (auditedScheduleListPageFragment != null) {
            auditedScheduleListPageFragment.isNeedRefreshList = true;
        }
    }

    /**
     * Tab index 0 is the pending tab. The call does nothing until the indicator has been found in
     * initView.
     */
    public void setTabBadge() {
        if (shiftAudit_tab != null) {
            shiftAudit_tab.setItemTodoCount(0, CAMApp.getInstance()
                    .getChangeShiftAuditApproval());
        }
    }

}
