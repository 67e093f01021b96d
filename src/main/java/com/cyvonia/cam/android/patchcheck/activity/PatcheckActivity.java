/*
 * Builds the attendance correction record screen. A ViewPager holds four PatchCheckFragment tabs
 * whose "type" arguments 0 to 3 match the TITLE order, and a TabPageIndicator drives the pager.
 * Four row layouts each open PatcheckListActivity for a result, using the row index as the request
 * code. onCreate must run initNavigationBar before initBody, because initBody reads lp and the
 * content views. listener runs last, because it attaches to views both of those create. Badge
 * counts come from GetApplyRedCountTask through showBadgeHandler, and selecting a page clears that
 * tab's count.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.patchcheck.fragment.PatchCheckFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.remind.GetApplyRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PatcheckActivity extends BaseWatcherFragmentActivity {
    /**
     * Pager tab titles, read by getPageTitle. The order must match the fragments list and the type
     * arguments so that each tab shows the right list.
     */
    private static final String[] TITLE = new String[] { "待审批", "通过", "驳回", "抄送给我" };

    private RelativeLayout layout = null;

    private RelativeLayout titleLayout = null;

    private RelativeLayout noneOpenLay = null;

    private TextView title = null;

    private RelativeLayout body = null;

    private RelativeLayout backLayout = null;

    private ImageView backIcon = null;

    private TextView backText = null;

    private RelativeLayout rightLayout = null;

    private PatchCheckFragment unAuditPatchFragment;

    private PatchCheckFragment agreePatchFragment;

    private PatchCheckFragment disagrePatchFragment;

    private PatchCheckFragment ccPatchFragment;

    private TabPageIndicator indicator;

    private String titleStr = "考勤修正记录";

    /**
     * Row labels set in initBody. They hold the same texts as TITLE, in the same order.
     */
    private final String WAIT = "待审批";

    private final String AGREE = "通过";

    private final String DISAGREE = "驳回";

    private final String CC = "抄送给我";

    /**
     * Screen proportions assigned in initNavigationBar. initBody reads it, so it is null if
     * initBody runs first.
     */
    private LayoutProportion lp = null;

    private ImageView noneImg;

    private RelativeLayout waitLayout = null;

    private RelativeLayout agreeLayout = null;

    private RelativeLayout disagreeLayout = null;

    private RelativeLayout ccLayout = null;

    private ImageView waitIcon = null;

    private ImageView agreeIcon = null;

    private ImageView disagreeIcon = null;

    private ImageView ccIcon = null;

    private TextView waitText = null;

    private TextView agreeText = null;

    private TextView disagreeText = null;

    private TextView ccText = null;

    private ImageView waitUnread = null;

    private ImageView agreeUnread = null;

    private ImageView disagreeUnread = null;

    private ImageView ccUnread = null;

    private ImageView waitEnter = null;

    private ImageView agreeEnter = null;

    private ImageView disagreeEnter = null;

    private ImageView ccEnter = null;

    private View bodyView = null;

    private View progressbar = null;

    private RelativeLayout pbLayout = null;

    private TextView pbText = null;

    /**
     * Pager contents. Insertion order in initBody fixes positions 0 to 3, which getCount, getItem
     * and the badge indices all rely on.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Request code checked in onActivityResult. A RESULT_OK result with this code reloads the
     * pending tab.
     */
    private final int CODE_ADD = 2016;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        CAMLog.i("patchCheck", "PatchClockActivity pushId=" + id);
        // A non-empty "id" extra opens the detail list straight away. This activity still builds
        // its own UI underneath, so going back lands here.
        if (!StringUtil.isEmpty(id)) {
            CAMLog.i("patchCheck", "--tiaozhun-");
            Intent intent2 = new Intent();
            intent2.setClass(this, PatcheckListActivity.class);
            intent2.putExtra("id", id);
            startActivity(intent2);
        }
        // Must precede initNavigationBar and initBody, which look up views in this content layout.
        setContentView(R.layout.activity_audit_businesslist);
        initNavigationBar();
        initBody();
        listener();
    }

    protected void onResume() {
        super.onResume();
        post();
    };

    protected void onDestroy() {
        super.onDestroy();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results act. Request code 0 is the pending row, because jumpList uses the
        // row index as the request code, so results from rows 1 to 3 fall through unhandled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CODE_ADD:
                if (unAuditPatchFragment != null) {
                    unAuditPatchFragment.refresh();
                }
                break;
            case 0:
                // The returned id is removed from the pending tab before the refresh.
                String id = data.getStringExtra("id");
                // This field may have been replaced in instantiateItem, so it points at the
                // fragment the pager actually shows.
                if (unAuditPatchFragment != null) {
                    unAuditPatchFragment.removeById(id);
                    unAuditPatchFragment.refresh();
                }
                break;
            }
        }
    }

    private void listener() {
        // The empty listener makes the overlay clickable, so it absorbs touches instead of passing
        // them to views beneath it.
        progressbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                PatcheckActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Each listener's index is passed on as both the "from" extra and the request code.
        waitLayout.setOnClickListener(new jumpActivityListener(0));
        agreeLayout.setOnClickListener(new jumpActivityListener(1));
        disagreeLayout.setOnClickListener(new jumpActivityListener(2));
        ccLayout.setOnClickListener(new jumpActivityListener(3));
    }

    private void initBody() {
        // Inflated without a parent, so only the children found below receive layout params sized
        // from lp.
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_patcheck, null);

        waitLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_wait_layout);
        agreeLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_agree_layout);
        disagreeLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_disagree_layout);
        ccLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_cc_layout);

        waitText = (TextView) bodyView.findViewById(R.id.patchcheck_wait_text);
        agreeText = (TextView) bodyView.findViewById(R.id.patchcheck_agree_text);
        disagreeText = (TextView) bodyView.findViewById(R.id.patchcheck_disagree_text);
        ccText = (TextView) bodyView.findViewById(R.id.patchcheck_cc_text);
        waitText.setText(WAIT);
        agreeText.setText(AGREE);
        disagreeText.setText(DISAGREE);
        ccText.setText(CC);

        waitIcon = (ImageView) bodyView.findViewById(R.id.patchcheck_wait_icon);
        agreeIcon = (ImageView) bodyView.findViewById(R.id.patchcheck_agree_icon);
        disagreeIcon = (ImageView) bodyView.findViewById(R.id.patchcheck_disagree_icon);
        ccIcon = (ImageView) bodyView.findViewById(R.id.patchcheck_cc_icon);

        waitUnread = (ImageView) bodyView.findViewById(R.id.patchcheck_wait_unread);
        agreeUnread = (ImageView) bodyView.findViewById(R.id.patchcheck_agree_unread);
        disagreeUnread = (ImageView) bodyView.findViewById(R.id.patchcheck_disagree_unread);
        ccUnread = (ImageView) bodyView.findViewById(R.id.patchcheck_cc_unread);

        waitEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_wait_enter);
        agreeEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_agree_enter);
        disagreeEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_disagree_enter);
        ccEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_cc_enter);

        // Row and arrow heights come from lp, which initNavigationBar must already have set.
        waitLayout.getLayoutParams().height = lp.more_item_otherH;
        agreeLayout.getLayoutParams().height = lp.more_item_otherH;
        disagreeLayout.getLayoutParams().height = lp.more_item_otherH;
        ccLayout.getLayoutParams().height = lp.more_item_otherH;

        waitEnter.getLayoutParams().height = lp.item_enter;
        agreeEnter.getLayoutParams().height = lp.item_enter;
        disagreeEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().height = lp.item_enter;

        // The pager and indicator live in the activity's content layout, not in bodyView.
        final ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);

        // Each fragment receives a "type" equal to its pager position, e.g. 2 for the rejected
        // tab.
        unAuditPatchFragment = new PatchCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        unAuditPatchFragment.setArguments(bundle);

        agreePatchFragment = new PatchCheckFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 1);
        agreePatchFragment.setArguments(bundle2);

        disagrePatchFragment = new PatchCheckFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("type", 2);
        disagrePatchFragment.setArguments(bundle3);

        ccPatchFragment = new PatchCheckFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putInt("type", 3);
        ccPatchFragment.setArguments(bundle4);

        fragments.add(unAuditPatchFragment);
        fragments.add(agreePatchFragment);
        fragments.add(disagrePatchFragment);
        fragments.add(ccPatchFragment);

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
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    unAuditPatchFragment = (PatchCheckFragment) item;
                }
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The modulo keeps the index inside TITLE, e.g. position 5 maps to TITLE[1].
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }

        });
        indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);

        // Page changes are routed through the indicator to PatchCheckPagerListener, which clears
        // the selected tab's badge.
        indicator.setHasSubTitle(true);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new PatchCheckPagerListener());
        // Requested after indicator is assigned, because the handler ignores replies while
        // indicator is null.
        requestPatchcheckBadge();
    }

    private void initNavigationBar() {
        // Fetched first, since every size set here and in initBody comes from it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);

        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        noneOpenLay = (RelativeLayout) findViewById(R.id.none_layout);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        ImageView rightIcon = (ImageView) findViewById(R.id.navigation_right_create);

        noneImg = (ImageView) findViewById(R.id.none_img);

        rightLayout.setVisibility(View.GONE);
        title.setText(titleStr);
        // The caller passes the back label as the "back" extra. A null value leaves the label
        // empty.
        String strBack = getIntent().getStringExtra("back");
        backText.setText(strBack);

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        // Loading overlay added to the navigation body. Its inner layout is stretched to the full
        // screen height so it covers the content.
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);

        pbLayout.getLayoutParams().height = lp.screenH;

        // Square placeholder image of 1.5 times the title height, e.g. 96 px becomes 144 px.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 3 / 2, lp.titleH * 3 / 2);

        body.addView(progressbar);

        // When the feature flag is off, the body is hidden and the placeholder is shown. The pager
        // and badge request are still set up afterwards in initBody.
        if (!CAMApp.isPatcheckApplyOpen) {
            body.setVisibility(View.GONE);
            noneOpenLay.setVisibility(View.VISIBLE);
        }
    }

    private void post() {
    }

    /**
     * Only page selection is handled, and it clears that tab's badge count.
     */
    private class PatchCheckPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            clearTodoBadge(position);
        }
    }

    /**
     * Remembers which row (0 to 3) was tapped so the list screen knows which category to show.
     */
    private class jumpActivityListener implements View.OnClickListener {

        private int from;

        public jumpActivityListener(int from) {
            this.from = from;
        }

        @Override
        public void onClick(View v) {
            jumpList(from);
        }

        private void jumpList(int from) {
            Intent intent = new Intent();
            intent.setClass(PatcheckActivity.this, PatcheckListActivity.class);
            intent.putExtra("from", from);
            // Using the row index as the request code means only row 0's result matches case 0 in
            // onActivityResult.
            startActivityForResult(intent, from);
            PatcheckActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private void requestPatchcheckBadge() {
        // The task reports back through showBadgeHandler.
        new GetApplyRedCountTask(this, showBadgeHandler, null).exe(7);
    }

    /**
     * A message with what == 0 carries the counts. Tabs 1 to 3 are set from the "agree", "reject"
     * and "cc" keys, and a missing key reads as 0. Tab 0 never gets a count here.
     */
    private Handler showBadgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && indicator != null) {
                Bundle bundle = msg.getData();
                indicator.setItemTodoCount(1, bundle.getInt("agree"));
                indicator.setItemTodoCount(2, bundle.getInt("reject"));
                indicator.setItemTodoCount(3, bundle.getInt("cc"));
            }
        };
    };

    /**
     * Zeroes the badge of the newly selected tab, e.g. swiping to position 2 clears the reject
     * count.
     */
    private void clearTodoBadge(int position) {
        if (indicator != null) {
            indicator.setItemTodoCount(position, 0);
        }
    }
}
