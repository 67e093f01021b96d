/*
 * Shows change-shift forms in five ViewPager tabs, one ScheduleListPageFragment per status, with
 * to-do badges on the tab indicator. On create it builds the views and fragments, wires click
 * listeners, and registers a receiver for "upload_todo_list_filter". It also asks
 * GetApplyRedCountTask for badge counts, which arrive in showBadgeHandler. The pending-approval
 * count lives in CAMApp: the handler stores it, the receiver lowers it, and setBadge redraws tab 0
 * from it. The receiver and onActivityResult refresh or trim lists through the fragment fields,
 * which instantiateItem keeps pointing at live instances.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.cyvonia.cam.android.phone.remind.GetApplyRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.fragment.ScheduleListPageFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 调班单列表
 *
 */
public class ChangeShiftFragmentActivity extends BaseWatcherFragmentActivity {

    /**
     * Page fields; the ones for positions 0 and 1 may be replaced in instantiateItem by the
     * instances the pager actually shows.
     */
    private ScheduleListPageFragment waitAuditScheduleListPageFragment, passScheduleListPageFragment,
            rejectScheduleListPageFragment, repealScheduListPageFragment, ccScheduListPageFragment;
    /**
     * Order in this list is the pager position, and it must stay aligned with TITLE and with the
     * badge indices in showBadgeHandler.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private RelativeLayout goback_layout, baffle_layout, empty_layout,
            right_layout, title_layout, body_layout;
    private TextView goback_text, title_text;
    private TabPageIndicator changeShift_tab;
    private ImageView goback_icon, create_icon;
    private ViewPager changeShift_viewPager;
    private CAMApp app;
    private LayoutProportion lp;
    private View empPage = null;
    private String backStr = null;
    private UpdateReceiver receiver;
    private boolean isFromPush = false;
    /**
     * Request code for opening AddChangeShiftActivity; onActivityResult refreshes the pending list
     * only for this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD = 9797;
    /**
     * Tab titles by pager position: pending, passed, rejected, retrieved, and copied to me.
     */
    private static final String[] TITLE = new String[]{"待审批", "通过", "驳回", "取回", "抄送给我"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeshiftfragment);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Optional back-button label; initView falls back to the default label when it is empty or
        // missing.
        backStr = getIntent().getStringExtra("back");
        // initView must run before initListener, which attaches listeners to the views initView
        // looks up.
        initView();
        initListener();
        registerUploadBroad();
    }

    @Override
    protected void onDestroy() {
        try {
            if (receiver != null) {
                // Exceptions from unregistering are swallowed so shutdown still reaches
                // super.onDestroy.
                unregisterReceiver(receiver);
            }
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 新增一个修改
            if (requestCode == REQUEST_CODE_ADD) {
                if (waitAuditScheduleListPageFragment != null) {
                    waitAuditScheduleListPageFragment.refresh();
                }
            }
        }

    }

    private void registerUploadBroad() {
        IntentFilter filter = new IntentFilter(
                "upload_todo_list_filter");
        // The null check keeps a repeated call from registering a second receiver. The action
        // string is the one AddRejectReasonActivity broadcasts after a successful rejection.
        if (null == receiver) {
            receiver = new UpdateReceiver();
            registerReceiver(receiver, filter);
        }
    }

    private void initView() {
        title_layout = (RelativeLayout) findViewById(R.id.changeshift_title_layout);
        goback_layout = (RelativeLayout) findViewById(R.id.changeshift_goback_layout);
        right_layout = (RelativeLayout) findViewById(R.id.changeshift_right_layout);
        body_layout = (RelativeLayout) findViewById(R.id.changeshift_body_layout);
        baffle_layout = (RelativeLayout) findViewById(R.id.changeshift_baffle_layout);
        empty_layout = (RelativeLayout) findViewById(R.id.changeshift_empty_layout);
        changeShift_tab = (TabPageIndicator) findViewById(R.id.changeshift_indicator);
        goback_icon = (ImageView) findViewById(R.id.changeshift_goback_icon);
        create_icon = (ImageView) findViewById(R.id.changeshift_right_create);
        title_text = (TextView) findViewById(R.id.changeshift_title_text);
        goback_text = (TextView) findViewById(R.id.changeshift_goback_text);

        title_text.setText("调换班");
        if (StringUtil.isEmpty(backStr)) {
            goback_text.setText("返回");
        } else {
            goback_text.setText(backStr);
        }
        initProportion();
        ViewPager pager = (ViewPager) findViewById(R.id.changeshift_pager);

        // Each page gets a "type" argument. By position these are 0, 1, 2, 5 and 3, so the
        // retrieved tab at position 3 uses type 5 and the copied tab at position 4 uses type 3.
        // Only the pending page is given is_request_badge.
        waitAuditScheduleListPageFragment = new ScheduleListPageFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("type", 0);
        bundle0.putBoolean("is_request_badge", true);
        waitAuditScheduleListPageFragment.setArguments(bundle0);

        passScheduleListPageFragment = new ScheduleListPageFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        passScheduleListPageFragment.setArguments(bundle1);

        rejectScheduleListPageFragment = new ScheduleListPageFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        rejectScheduleListPageFragment.setArguments(bundle2);

        repealScheduListPageFragment = new ScheduleListPageFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("type", 5);
        repealScheduListPageFragment.setArguments(bundle4);

        ccScheduListPageFragment = new ScheduleListPageFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 3);
        ccScheduListPageFragment.setArguments(bundle3);

        fragments.add(waitAuditScheduleListPageFragment);
        fragments.add(passScheduleListPageFragment);
        fragments.add(rejectScheduleListPageFragment);
        fragments.add(repealScheduListPageFragment);
        fragments.add(ccScheduListPageFragment);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                // FragmentPagerAdapter can return a fragment the FragmentManager restored rather
                // than the one from getItem. Positions 0 and 1 are re-captured here so refresh and
                // removeById reach the shown instance; the other pages keep the fields set in
                // initView.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    waitAuditScheduleListPageFragment = (ScheduleListPageFragment) item;
                } else if (position == 1) {
                    passScheduleListPageFragment = (ScheduleListPageFragment) item;
                }
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps the index inside TITLE; with five pages and five titles it maps
                // each position to itself, e.g. 4 to the copied-to-me title.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }
        });
        changeShift_tab.setHasSubTitle(true);
        changeShift_tab.setViewPager(pager);
        changeShift_tab.setOnPageChangeListener(new ChangeShiftListPagerListener());
        // Requested after the indicator is attached, so showBadgeHandler has tabs to write counts
        // into.
        requestChangeShiftBadge();
    }

    private void initListener() {
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeShiftFragmentActivity.this.finish();
                ChangeShiftFragmentActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen opens only when CAMApp.isChangeShiftOpen is set; otherwise a
                // toast says the feature is not enabled. It is started for result so that a saved
                // form refreshes the pending list.
                if (CAMApp.isChangeShiftOpen) {
                    Intent intent = new Intent();
                    intent.putExtra("from", 3);
                    intent.putExtra("back", "调换班");
                    intent.setClass(ChangeShiftFragmentActivity.this, AddChangeShiftActivity.class);
                    ChangeShiftFragmentActivity.this.startActivityForResult(intent, REQUEST_CODE_ADD);
                    ChangeShiftFragmentActivity.this.overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    T.showShort(CAMApp.getInstance(), "此项功能尚未开启");
                }
            }
        });
    }

    private void initProportion() {
        // Sizes the back icon and the title bar from the app-wide LayoutProportion.
        Helper.setHeightAndWidth(goback_icon, lp.title_backH, lp.title_backW);
        title_layout.getLayoutParams().height = lp.titleH;
    }

    /**
     * 接收广播
     */
    private class UpdateReceiver extends BroadcastReceiver {

        /**
         * A broadcast whose function is 18 lowers the pending-approval count by one and redraws
         * badge 0, whatever its state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // state defaults to 2 when the extra is absent, and id may be null.
            int function = intent.getIntExtra("function", -1);
            String id = intent.getStringExtra("id");
            int state = intent.getIntExtra("state", 2);
            if (function == 18) {
                CAMApp.getInstance().minusChangeShiftAffirmApproval();
                setBadge();
                // State 2 refreshes both the pending and the passed lists. Any other state, such
                // as the 3 sent after a rejection, only removes that id from the pending list.
                if (state == 2) {
                    if (waitAuditScheduleListPageFragment != null) {
                        waitAuditScheduleListPageFragment.refresh();
                    }
                    if (passScheduleListPageFragment != null) {
                        passScheduleListPageFragment.refresh();
                    }
                } else {
                    if (waitAuditScheduleListPageFragment != null) {
                        waitAuditScheduleListPageFragment.removeById(id);
                    }
                }
            }
        }
    }

    /**
     * what 0 carries a Bundle of counts, and missing keys read as 0. The unaudit count is stored
     * in CAMApp first, so later setBadge calls and receiver decrements start from it. Tab indices
     * follow the fragment order, and the retrieved tab at index 3 is always set to 0. Other what
     * values are ignored.
     */
    private Handler showBadgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (changeShift_tab != null) {
                        Bundle bundle = msg.getData();
                        CAMApp.getInstance().setChangeShiftAffirmApproval(bundle.getInt("unaudit"));
                        changeShift_tab.setItemTodoCount(0, bundle.getInt("unaudit"));
                        changeShift_tab.setItemTodoCount(1, bundle.getInt("agree"));
                        changeShift_tab.setItemTodoCount(2, bundle.getInt("reject"));
                        changeShift_tab.setItemTodoCount(3, 0);
                        changeShift_tab.setItemTodoCount(4, bundle.getInt("cc"));
                    }
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        }
    };

    private void requestChangeShiftBadge() {
        // Counts come back through showBadgeHandler rather than as a return value.
        GetApplyRedCountTask appRemindTask = new GetApplyRedCountTask(this, showBadgeHandler, null);
        appRemindTask.exe(11);
    }

    private void clearTodoBadge(int tag) {
        // Zeros the badge on one tab index; does nothing if the indicator is not yet set.
        if (changeShift_tab != null) {
            changeShift_tab.setItemTodoCount(tag, 0);
        }
    }

    public void setBadge() {
        // Redraws only tab 0, from the count held in CAMApp, without a new request.
        if (changeShift_tab != null) {
            changeShift_tab.setItemTodoCount(0, CAMApp.getInstance()
                    .getChangeShiftAffirmApproval());
        }
    }

    private class ChangeShiftListPagerListener implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Opening any tab other than pending clears its badge. Tab 0 keeps its count because
            // it tracks the CAMApp pending-approval total.
            if (position != 0) {
                clearTodoBadge(position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key closes the screen, so held-key repeats do not
        // call finish again; the event still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
