/*
 * Shows work delegations in four tabbed pages, each a WorkEntrustFragment whose "page" argument is
 * 0 to 3. onCreate calls the init methods in a fixed order: initView needs the inflater, and
 * initPager needs the adapter from initFragmentAdapter and the lists filled by setPage. The add
 * button opens AddWorkEntrustActivity for a result. onActivityResult then refreshes pages through
 * refreshFragment, using the page index tracked by PageChangeListener. The public setBaffLay and
 * refreshFragment expose the progress overlay and page refresh to other classes.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.flowcenter.fragment.WorkEntrustFragment;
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
 * 工作委托列表页面
 */
public class WorkEntrustListActivity extends BaseWatcherFragmentActivity {

    /**
     * A RESULT_OK under this request code refreshes the cancelled page (index 3) and the current
     * page.
     */
    public static final int FORDETAIL_RESULT = 1001;
    private final int ADD_ENTRUST = 1002;

    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout backLay, bodyLay, noneLay , baffleLayout,titeLay , entrustLay;
    private ImageView noneImg, backImg;
    private TabPageIndicator indicator;
    private ViewPager pager;
    private TextView backTv,titleTv;
    /**
     * Index of the selected tab. It is 0 until PageChangeListener reports a selection.
     */
    private int curentPageIndex;
    private String backStr;
    private CustomFragmentAdapter fragmentPagerAdapter;
    private LayoutInflater inflater;
    public String id;
    /**
     * title and fragments are parallel lists indexed by page, both rebuilt by setPage.
     */
    private ArrayList<String> title = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private ImageView addIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enstrust_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backStr = getIntent().getStringExtra("back");
        // The inflater must be set before initView, which inflates the overlay with it.
        inflater = LayoutInflater.from(this);
        initView();
        initParams();
        initEvent();
        // The adapter is created before initPager, which attaches it to the pager.
        initFragmentAdapter();
        initPager();
    }

    private void initEvent() {
        backLay.setOnClickListener(new View.OnClickListener() {//返回键

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        entrustLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WorkEntrustListActivity.this, AddWorkEntrustActivity.class);
                // The add screen's RESULT_OK comes back under ADD_ENTRUST and refreshes the
                // current page.
                startActivityForResult(intent, ADD_ENTRUST);
            }
        });
    }

    private void initPager() {

        // The tab-and-pager layout is inflated and added into bodyLay, after the overlay added in
        // initView.
        RelativeLayout tab_pagerLayout = (RelativeLayout) inflater
                .inflate(R.layout.tab_and_pager, null);
        bodyLay.addView(tab_pagerLayout);
        pager = (ViewPager) tab_pagerLayout
                .findViewById(R.id.need_dealt_pager);
        // setPage fills the lists before the adapter is attached, because getCount reads
        // fragments.size().
        setPage();
        indicator = (TabPageIndicator) tab_pagerLayout
                .findViewById(R.id.need_dealt_indicator);
        pager.setAdapter(fragmentPagerAdapter);
        fragmentPagerAdapter.notifyDataSetChanged();
        indicator.setHasSubTitle(true);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Builds four pages in order: in delegation, not started, ended, cancelled. Example: i = 2
     * adds the title "已结束" and a fragment with page = 2.
     */
    private void setPage() {
        fragments.clear();
        title.clear();
        for (int i = 0; i < 4; i++) {
            if (i == 0){
                title.add("委托中");
            }else if (i == 1){
                title.add("未开始");
            }else if (i == 2){
                title.add("已结束");
            }else {//已作废
                title.add("已作废");
            }
            WorkEntrustFragment fragment = new WorkEntrustFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    private void initFragmentAdapter() {
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(
                getSupportFragmentManager());
    }

    private void initView() {
        titeLay = (RelativeLayout) findViewById(R.id.enstrust_list_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.enstrust_list_back_layout);
        entrustLay = (RelativeLayout) findViewById(R.id.enstrust_top_add_lay);
        addIcon = (ImageView) findViewById(R.id.enstrust_add_icon);
        backImg = (ImageView) findViewById(R.id.enstrust_list_back_icon);
        backTv = (TextView) findViewById(R.id.enstrust_list_back_text);
        titleTv = (TextView) findViewById(R.id.enstrust_list_title);

        bodyLay = (RelativeLayout) findViewById(R.id.enstrust_list_body);
        noneLay = (RelativeLayout) findViewById(R.id.enstrust_list_none_layout);
        noneImg = (ImageView) findViewById(R.id.none_img);
        // The empty-state image is a square of 2.5 title heights; for example, titleH 100 gives
        // 250 px.
        Helper.setHeightAndWidth(noneImg, lp.titleH*5/2, lp.titleH*5/2);

        baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar)baffleLayout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);

        // Uses the caller's "back" label, or "返回" when none was passed.
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        titleTv.setText("工作委托");
    }

    private void initParams() {
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;

        // The add icon is a square sized from screen height; for example, screenH 1920 gives 1920
        // * 0.028387096 ≈ 54.5, truncated to 54 px.
        Helper.setHeightAndWidth(addIcon, (int)(lp.screenH * 0.028387096F), (int)(lp.screenH * 0.028387096F));
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected tab so that result handling refreshes the page the user is on.
            curentPageIndex = position;
        }
    }

    /**
     * Pages come from the prebuilt fragments list; instantiateItem puts back the instance the
     * pager holds (a restored one after recreation), which refreshFragment later refreshes.
     */
    private class CustomFragmentAdapter extends FragmentPagerAdapter {

        public CustomFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the FragmentManager has no fragment for this position, so the
            // prebuilt instance is used.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replaces the list entry with the fragment actually attached, so refreshFragment
            // reaches the live one.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both lists have four entries, so the modulo leaves the position unchanged.
            return title.get(position % title.size());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled detail or add screen, leaves the
        // pages as they are.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // There is no break, so control falls into ADD_ENTRUST. From tab 0 the refreshes are
            // 3, 0, 0; from tab 3 all three go to page 3.
            case FORDETAIL_RESULT:
                refreshFragment(3);
                refreshFragment(curentPageIndex);
            case ADD_ENTRUST:
                refreshFragment(curentPageIndex);
                break;
            default:
                break;
        }
    }

    public void refreshFragment(int position) {
        // Every entry is a WorkEntrustFragment, so the cast holds; position must be 0 to 3.
        WorkEntrustFragment fragment = (WorkEntrustFragment) fragments.get(position);
        fragment.refresh();
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE or View.GONE, for the overlay added
     * in initView.
     */
    public void setBaffLay(int visibility) {
        baffleLayout.setVisibility(visibility);
    }
}
