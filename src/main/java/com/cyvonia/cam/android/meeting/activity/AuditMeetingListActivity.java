/*
 * Shows meeting approvals in three swipeable tabs: pending, approved and all. Each tab is an
 * AuditMeetingListFragment whose "type" argument is 1, 2 and 0. The tab strip shows a badge count
 * read from the app's red-dot map under key 62. A successful result from a launched screen lowers
 * the badge by one and, for request code 0, refreshes the visible tab and flags the others. The
 * page listener records the selected index in currentType, and onActivityResult and updateList use
 * it to choose which fragment refreshes now.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.meeting.fragment.AuditMeetingListFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * address:com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity
 * 会议审批列表
 */
public class AuditMeetingListActivity extends BaseWatcherFragmentActivity {

    /**
     * Titles are matched to pages by index, so their order must follow the fragments list:
     * pending, approved, all.
     */
    private static final String[] TITLE = new String[]{"待审批", "已审批", "全部"};

    private TabPageIndicator indicator;
    /**
     * Index of the selected page, not the fragment's "type" argument: index 0 is the pending tab,
     * whose type is 1.
     */
    private int currentType;

    private List<AuditMeetingListFragment> fragments = new ArrayList<AuditMeetingListFragment>();

    private AuditMeetingListFragment noAuditMeetFragment; // 待审批
    private AuditMeetingListFragment hasAuditMeetFragment; // 已审批
    private AuditMeetingListFragment allMeetFragment; // 全部

    private String backStr;
    private int badgeCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymeetinglist);
        backStr = getIntent().getStringExtra("back");
        try {
            // If the map has no entry, or the value is not an Integer, the cast or unboxing throws
            // and badgeCount keeps its 0.
            badgeCount = (Integer) CAMApp.getInstance().getRedDotMap().get(62);
        } catch (Exception e) {
        }
        // The indicator is created inside initViewAndSize, so setTabBadge must run after it or it
        // does nothing.
        initViewAndSize();
        setTabBadge();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The badge is lowered for every successful result, whatever the request code.
            tabBadgeCut();
            switch (requestCode) {
                case 0:
                    // Only the visible tab reloads at once. Fragment.getId() is 0 for a fragment
                    // never placed in a container, so tabs that were never shown are skipped, and
                    // shown ones are only marked to reload later.
                    for (int i = 0; i < fragments.size(); i++) {
                        if (currentType == i)
                            fragments.get(i).refresh();
                        else if (fragments.get(i).getId() != 0)
                            fragments.get(i).isNeedRefreshList = true;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the badge each time the screen returns to the front.
        setTabBadge();
    }

    private void initViewAndSize() {
        LayoutProportion layoutProportion = CAMApp.getInstance().getProportion();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.meet_filter_title);
        ImageView titleBack = (ImageView) findViewById(R.id.meet_filter_back);
        RelativeLayout titleBackLayout = (RelativeLayout) findViewById(R.id.meet_filter_back_layout);
        TextView titleText = (TextView) findViewById(R.id.meet_filter_title_text);
        titleText.setText("会议审批");
        TextView backText = (TextView) findViewById(R.id.meet_filter_back_text);
        // Uses the caller's "back" extra as the back label when present, otherwise the default
        // text.
        if (!StringUtil.isEmpty(backStr))
            backText.setText(backStr);
        else
            backText.setText("返回");

        View addMeeting = findViewById(R.id.meet_filter_add_meeting);
        addMeeting.setVisibility(View.GONE);
        Helper.setHeightAndWidth(titleBack, layoutProportion.title_backH,
                layoutProportion.title_backW);
        layout.getLayoutParams().height = layoutProportion.titleH;
        titleBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);

        View v = findViewById(R.id.filterLayout);
        v.setVisibility(View.GONE);

        noAuditMeetFragment = new AuditMeetingListFragment();
        Bundle b = new Bundle();
        b.putInt("type", 1);
        noAuditMeetFragment.setArguments(b);

        hasAuditMeetFragment = new AuditMeetingListFragment();
        Bundle b2 = new Bundle();
        b2.putInt("type", 2);
        hasAuditMeetFragment.setArguments(b2);

        allMeetFragment = new AuditMeetingListFragment();
        Bundle b3 = new Bundle();
        b3.putInt("type", 0);
        allMeetFragment.setArguments(b3);

        fragments.add(noAuditMeetFragment);
        fragments.add(hasAuditMeetFragment);
        fragments.add(allMeetFragment);
        // After recreation the pager reattaches the fragments kept by the fragment manager.
        for (int i = 0; i < fragments.size(); i++) {
            AuditMeetingListFragment restored = findPagerFragment(pager, i);
            if (restored != null)
                fragments.set(i, restored);
        }
        // The fields are reread because the list entries may have been replaced with restored
        // fragments.
        noAuditMeetFragment = fragments.get(0);
        hasAuditMeetFragment = fragments.get(1);
        allMeetFragment = fragments.get(2);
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
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps any position within the three titles.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                super.setPrimaryItem(container, position, object);
            }
        });

        indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
        indicator.setHasSubTitle(true);
        indicator.setViewPager(pager);
        // Without this listener currentType would stay 0, and refreshes would always go to the
        // pending tab.
        indicator.setOnPageChangeListener(new MeetPageListener());
    }

    private class MeetPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the page index, which the refresh loops compare with the fragments list
            // index.
            currentType = arg0;
        }
    }

    private void goback() {
        finish();
        // The slide-out animation applies to this finish only because it is set right after
        // finish().
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Builds the tag "android:switcher:<pager id>:<position>", the tag FragmentPagerAdapter gives
     * its fragments by default. Anything else under that tag yields null.
     */
    private AuditMeetingListFragment findPagerFragment(ViewPager pager, int position) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + position);
        return f instanceof AuditMeetingListFragment ? (AuditMeetingListFragment) f : null;
    }

    /**
     * Same rule as the request-code-0 branch of onActivityResult, for callers outside this
     * activity.
     */
    public void updateList() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentType == i)
                fragments.get(i).refresh();
            else if (fragments.get(i).getId() != 0)
                fragments.get(i).isNeedRefreshList = true;
        }
    }

    public void removeById(String id) {
        // The pending tab is left alone; the id is removed only from the approved and all lists.
        if (hasAuditMeetFragment != null) {
            hasAuditMeetFragment.removeById(id);
        }
        if (allMeetFragment != null) {
            allMeetFragment.removeById(id);
        }
    }

    public void setTabBadge() {
        // Tab 0 is the pending tab, so the badge counts meetings awaiting approval.
        if (indicator != null)
            indicator.setItemTodoCount(0, badgeCount); //待审批的角标
    }

    //待审批的角标自减
    public void tabBadgeCut() {
        // Decremented even while the indicator is missing, so a later setTabBadge shows the
        // lowered value.
        --badgeCount;
        if (indicator != null)
            indicator.setItemTodoCount(0, badgeCount);
    }
}
