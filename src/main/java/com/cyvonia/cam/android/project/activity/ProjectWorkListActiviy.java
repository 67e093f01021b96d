/*
 * Shows project work items in four swipeable tabs, each a ProjectWorkListFragment told its filter
 * through a "type" argument, under a navigation bar whose views are looked up and sized from the
 * app's LayoutProportion. onCreate must bind the views before initTitle and initEvent use them,
 * and then setPush may open a pushed item's detail screen at once. The add screen (request 100)
 * and the detail screen (request 101) report back through onActivityResult. It hands the returned
 * ProjectWork to the tab fragments held in the fields, so their lists change in place.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.view.ProjectWorkListFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目工作列表框架
 */
public class ProjectWorkListActiviy extends BaseWatcherFragmentActivity {

    public RelativeLayout     bottomLay, searchLay;
    public Button             sendBtn;
    public EditText           bottomEdit, searchBox;
    public View               searchLine;
    private RelativeLayout    layout             = null;
    public RelativeLayout     topRigthBtnLay     = null;
    private RelativeLayout    titlebodyLay       = null;
    public RelativeLayout     generalTitleLay    = null;
    public RelativeLayout     baffleLayer, nodataLay;
    public TextView           title              = null;
    public RelativeLayout     body               = null;
    public RelativeLayout     backLayout         = null;
    public ImageView          backIcon           = null, deleteImg;
    public ImageView          titleImage         = null;
    public ImageView          topRigthImg        = null;
    private ImageView         noDataImg          = null;
    public TextView           backText           = null;
    public TextView           topRigthBtnText    = null;

    public TextView           title_tv_left, title_tv_center, title_tv_rigth;
    private CAMApp            app;
    private LayoutProportion  proportion;
    private int               filter;
    private String            backStr;
    /**
     * Tab captions, read by page position. Their order must match the order in which initTitle
     * adds fragments: position 2 is the 已驳回 tab built with type 3, and position 3 is the 已确认 tab
     * built with type 2.
     */
    private static final String[] TITLE        = new String[] {
            "全部", "未确认", "已驳回", "已确认" };
    /**
     * onActivityResult updates these fields. The adapter's instantiateItem replaces the first
     * three with the instances the fragment manager actually shows.
     */
    private ProjectWorkListFragment    allProworkListFragment;
    private ProjectWorkListFragment rejectProworkListFragment;
    private ProjectWorkListFragment auditedProworkListFragment;
    private ProjectWorkListFragment unAuditProworkListFragment;
    /**
     * Pager contents in tab order; the adapter reads both its count and its items straight from
     * this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * A value of 101 marks a push that should open a work item's detail screen.
     */
    private int pushType = 0;
    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proworklist);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        filter = getIntent().getIntExtra("filter", 0);
        backStr = getIntent().getStringExtra("back");
        // Order matters here. initNavigationBar fills the view fields that initTitle and initEvent
        // then dereference.
        initNavigationBar();
        initTitle();
        initEvent();
        setPush(getIntent());
    }

    /**
     * Reads pushType from the given intent but reads the work item from the activity's starting
     * intent. With 101 and a ProjectWork present, it opens the detail screen for result under
     * request code 101, so edits return through the update branch of onActivityResult. If the item
     * is absent, nothing opens.
     */
    public void setPush(Intent data) {
        pushType = data.getIntExtra("pushType", 0);
        if (pushType == 101) {
            ProjectWork projectWork = (ProjectWork) getIntent()
                    .getSerializableExtra("projectWork");
            if (null != projectWork) {
                Intent intent = new Intent();
                intent.setClass(this, ProjectWorkDetailActivity.class);
                intent.putExtra("projectWork", projectWork);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Binds the navigation bar, search, comment and empty-state views by id, then sizes them and
     * wires the back and clear-search clicks. Every later method relies on these fields being set
     * here.
     */
    private void initNavigationBar() {
        searchLay = (RelativeLayout) findViewById(R.id.search_lay);
        layout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        topRigthBtnLay = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        generalTitleLay = (RelativeLayout) findViewById(R.id.general_title_lay);
        titlebodyLay = (RelativeLayout) findViewById(R.id.navigation_title_pull_layout);
        baffleLayer = (RelativeLayout) findViewById(R.id.navigation_baffle_layer);
        ProgressBar pb = (ProgressBar) findViewById(R.id.navigation_baffle_progress);
        Helper.setProgressFor6(pb);
        nodataLay = (RelativeLayout) findViewById(R.id.list_none_layout);
        bottomLay = (RelativeLayout) findViewById(R.id.navigation_comment_lay);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        titleImage = (ImageView) findViewById(R.id.navigation_title_pull);
        noDataImg = (ImageView) findViewById(R.id.list_none_img);
        bottomEdit = (EditText) findViewById(R.id.navigation_comment);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        title_tv_left = (TextView) findViewById(R.id.title_tv_left);
        title_tv_center = (TextView) findViewById(R.id.title_tv_center);
        title_tv_rigth = (TextView) findViewById(R.id.title_tv_rigth);
        topRigthBtnText = (TextView) findViewById(R.id.navigation_right_text);
        topRigthImg = (ImageView) findViewById(R.id.navigation_right_create);
        deleteImg = (ImageView) findViewById(R.id.search_delete);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchLine = (View) findViewById(R.id.search_line);
        sendBtn = (Button) findViewById(R.id.navigation_btn_send);
        initproportion();
        iniEvent();
    }

    /**
     * 初始化
     */
    private void initproportion() {
        // Sizes come from the screen proportions object rather than the layout file.
        layout.getLayoutParams().height = proportion.titleH;
        backIcon.getLayoutParams().height = proportion.title_backH;
        backIcon.getLayoutParams().width = proportion.title_backW;
        searchLay.getLayoutParams().height = proportion.searchH;
        Helper.setHeightAndWidth(title_tv_left, proportion.select_titleH,
                proportion.titleW);
        Helper.setHeightAndWidth(title_tv_center, proportion.select_titleH,
                proportion.titleW);
        Helper.setHeightAndWidth(title_tv_rigth, proportion.select_titleH,
                proportion.titleW);
        // The pull-down title area holds the three title text views side by side, so its width is
        // three title widths.
        titlebodyLay.getLayoutParams().width = proportion.titleW * 3;
        // The empty-state image is a square 1.5 title heights on a side; titleH 90 gives 90*3/2 =
        // 135 by 135.
        Helper.setHeightAndWidth(noDataImg, proportion.titleH * 3 / 2,
                proportion.titleH * 3 / 2);
    }

    private void iniEvent() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen with a slide-right animation, the reverse of the
                // slide-left used when child screens open.
                ProjectWorkListActiviy.this.finish();
                ProjectWorkListActiviy.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });
    }

    private void initEvent() {
        // The top-right button opens the add screen under request code 100. A successful add lands
        // in the case 100 branch of onActivityResult.
        topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProjectWorkListActiviy.this,
                        AddWorkActivity.class);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * 初始化
     */
    private void initTitle() {
        // The right-hand button shows its image instead of its text, and the title's pull-down
        // icon is hidden.
        titleImage.setVisibility(View.GONE);
        topRigthBtnLay.setVisibility(View.VISIBLE);
        topRigthBtnText.setVisibility(View.GONE);
        topRigthImg.setVisibility(View.VISIBLE);
        // A missing or empty "back" extra falls back to the default 返回 label.
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }
        title.setText("项目工作");
        ViewPager viewPager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
        // Each fragment receives its filter as the "type" argument before it reaches the pager.
        // Types 0, 1, 3 and 2 end up under the captions 全部, 未确认, 已驳回 and 已确认 in that order.
        allProworkListFragment = new ProjectWorkListFragment();
        Bundle paramBundle = new Bundle();
        paramBundle.putInt("type", 0);
        allProworkListFragment.setArguments(paramBundle);
        unAuditProworkListFragment = new ProjectWorkListFragment();
        paramBundle = new Bundle();
        paramBundle.putInt("type", 1);
        unAuditProworkListFragment.setArguments(paramBundle);
        auditedProworkListFragment = new ProjectWorkListFragment();
        paramBundle = new Bundle();
        paramBundle.putInt("type", 2);
        auditedProworkListFragment.setArguments(paramBundle);
        rejectProworkListFragment = new ProjectWorkListFragment();
        paramBundle = new Bundle();
        paramBundle.putInt("type", 3);
        rejectProworkListFragment.setArguments(paramBundle);

        // The add order fixes the tab order: the type 3 fragment comes before the type 2 one,
        // matching TITLE.
        fragments.add(allProworkListFragment);
        fragments.add(unAuditProworkListFragment);
        fragments.add(rejectProworkListFragment);
        fragments.add(auditedProworkListFragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(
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
                // FragmentPagerAdapter may hand back a fragment the manager already holds instead
                // of the one created above. For positions 0 to 2, the fields are pointed at the
                // instance actually returned; position 3 keeps the field as built.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    allProworkListFragment = (ProjectWorkListFragment) item;
                } else if (position == 1) {
                    unAuditProworkListFragment = (ProjectWorkListFragment) item;
                } else if (position == 2) {
                    rejectProworkListFragment = (ProjectWorkListFragment) item;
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
                // With four fragments and four captions, the modulo leaves positions 0 to 3
                // unchanged.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                super.setPrimaryItem(container, position, object);
            }

        };
        viewPager.setAdapter(adapter);
        // The indicator draws the TITLE captions as tabs and follows the pager's current page.
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
        indicator.setHasSubTitle(true);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing, and this early return also skips the call
        // to super.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Both request codes return the affected item under the "projectWork" key.
        ProjectWork projectWork = (ProjectWork) data.getSerializableExtra("projectWork");
        switch (requestCode) {
        case 100:
            // A new item goes only into the 全部 and 未确认 tabs. Each of those fragments clears its
            // error page before adding the item.
            T.showShort(CAMApp.getInstance(), "项目工作添加成功");
            if (null != allProworkListFragment) {
                allProworkListFragment.hideErrPage();
                allProworkListFragment.addWork(projectWork);
            }
            if (null != unAuditProworkListFragment) {
                unAuditProworkListFragment.hideErrPage();
                unAuditProworkListFragment.addWork(projectWork);
            }
            break;
        case 101:
            // Detail results go to the 全部, 未确认 and 已驳回 tab fragments through updateWork; the 已确认
            // tab's fragment is not called.
            if (null != allProworkListFragment) {
                allProworkListFragment.updateWork(projectWork);
            }
            if (null != unAuditProworkListFragment) {
                unAuditProworkListFragment.updateWork(projectWork);
            }
            if (null != rejectProworkListFragment) {
                rejectProworkListFragment.updateWork(projectWork);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
