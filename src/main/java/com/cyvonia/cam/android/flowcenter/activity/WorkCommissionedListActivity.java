/*
 * Shows delegated work in four status tabs, each a WorkCommissionedFragment that is told its tab
 * through a "page" argument from 0 to 3. onCreate binds and sizes the title bar, hides the add
 * button, creates the pager adapter, then inflates the tab layout, fills the fragment and title
 * lists, and attaches the pager and indicator. CustomFragmentAdapter reads the shared fragments
 * and title lists directly, so setPage must fill them before the adapter is set on the pager. A
 * RESULT_OK return for either request code refreshes the tab currently shown.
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

import com.cyvonia.cam.android.flowcenter.fragment.WorkCommissionedFragment;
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
 * 工作被委托列表页
 */
public class WorkCommissionedListActivity extends BaseWatcherFragmentActivity {
    /**
     * Public request code; onActivityResult refreshes the current tab when a request with this
     * code returns RESULT_OK.
     */
    public static final int FORDETAIL_RESULT = 1001;
    /**
     * Handled the same way as FORDETAIL_RESULT in onActivityResult.
     */
    private final int ADD_ENTRUST = 1002;

    public String id;

    // 标题栏
    private RelativeLayout titeLay = null;
    private RelativeLayout backLay = null;
    private RelativeLayout entrustLay = null; // 添加委托按钮
    private ImageView addIcon = null; // 添加委托图标
    private ImageView backImg = null;
    private TextView backTv = null;
    private TextView titleTv = null;
    // body

    private RelativeLayout bodyLay = null; // ViewPager 父布局
    private RelativeLayout noneLay = null; // 暂无数据布局
    private ImageView noneImg = null;

    private LayoutInflater inflater;
    private RelativeLayout baffleLayout; // 加载提示页
    private String backStr;
    private CAMApp app;
    private LayoutProportion lp;
    private ViewPager pager; // 主页面视图
    private CustomFragmentAdapter fragmentPagerAdapter; // 主页面 fragment adapter
    private ArrayList<String> title = new ArrayList<String>(); // 标签页标题集合
    private List<Fragment> fragments = new ArrayList<Fragment>(); // 主页面内容
    private TabPageIndicator indicator; // 主页面 page indicator
    private int curentPageIndex; // 当前页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enstrust_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();

        backStr = getIntent().getStringExtra("back");

        inflater = LayoutInflater.from(this);

        initView();

        // initParams sizes views that initView binds, so it must run after initView.
        initParams();

        initEvent();

        // initPager passes fragmentPagerAdapter to the pager, so the adapter has to be created
        // first.
        initFragmentAdapter();

        initPager();
    }

    /**
     * 点击事件
     */
    private void initEvent() {
        // Back finishes without setting a result and slides out to the right.
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * 初始化viewpager
     */
    private void initPager() {
        // The pager and indicator live in a separately inflated layout, so they are looked up
        // through mainLay rather than the activity.
        RelativeLayout mainLay = (RelativeLayout) inflater.inflate(R.layout.tab_and_pager, null);
        bodyLay.addView(mainLay);
        pager = (ViewPager) mainLay.findViewById(R.id.need_dealt_pager);
        // Fills fragments and title before the adapter is attached, so getCount reports four pages
        // from the start.
        setPage();

        indicator = (TabPageIndicator) mainLay.findViewById(R.id.need_dealt_indicator);
        pager.setAdapter(fragmentPagerAdapter);
        fragmentPagerAdapter.notifyDataSetChanged();

        indicator.setHasSubTitle(true);
        indicator.setViewPager(pager);
        // Page changes are listened for on the indicator, which keeps curentPageIndex current.
        indicator.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 设置页面
     */
    private void setPage() {
        // Clearing first stops repeated calls from adding a second set of four tabs.
        fragments.clear();
        title.clear();
        int pageCount = 4;
        for (int i = 0; i < pageCount; i++) {
            // Tab index maps to status title; the else branch covers index 3.
            if (i == 0) {
                title.add("委托中");
            } else if (i == 1) {
                title.add("未开始");
            } else if (i == 2) {
                title.add("已结束");
            } else {
                title.add("已作废");
            }
            WorkCommissionedFragment fragment = new WorkCommissionedFragment();
            Bundle bundle = new Bundle();
            // The tab index is the fragment's only argument, under the key "page".
            bundle.putInt("page", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    /**
     * 加载适配器
     */
    private void initFragmentAdapter() {
        // Replaces any earlier adapter with a new one bound to the support fragment manager.
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
    }

    /**
     * 实例化控件
     */
    private void initView() {
        titeLay = (RelativeLayout) findViewById(R.id.enstrust_list_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.enstrust_list_back_layout);
        entrustLay = (RelativeLayout) findViewById(R.id.enstrust_top_add_lay);
        entrustLay.setVisibility(View.GONE);
        addIcon = (ImageView) findViewById(R.id.enstrust_add_icon);

        backImg = (ImageView) findViewById(R.id.enstrust_list_back_icon);
        backTv = (TextView) findViewById(R.id.enstrust_list_back_text);
        titleTv = (TextView) findViewById(R.id.enstrust_list_title);

        bodyLay = (RelativeLayout) findViewById(R.id.enstrust_list_body);

        noneLay = (RelativeLayout) findViewById(R.id.enstrust_list_none_layout);
        noneImg = (ImageView) findViewById(R.id.none_img);
        // Integer math truncates: a titleH of 91 gives 227 for both sides.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

        // Added to bodyLay and hidden at once.
        baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);

        // Falls back to 返回 when no "back" label was passed.
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        titleTv.setText("工作被委托");
    }

    /**
     * 初始化布局
     */
    private void initParams() {
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        // The cast truncates: a screenH of 2000 gives 56 pixels per side.
        Helper.setHeightAndWidth(addIcon,
                (int) (lp.screenH * 0.028387096F),
                (int) (lp.screenH * 0.028387096F));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes and other request codes leave the tabs untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FORDETAIL_RESULT:
                case ADD_ENTRUST:
                    // Refreshes only the tab the pager currently shows, using the instance the
                    // pager holds.
                    WorkCommissionedFragment fragment = (WorkCommissionedFragment) fragmentPagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                    fragment.refresh();
                    break;
            }
        }
    }

    /**
     * fragment 适配器
     */
    private class CustomFragmentAdapter extends FragmentPagerAdapter {

        public CustomFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the fragments list, so the pager shows as many tabs as setPage
            // created.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the title list: with four titles, positions 0
            // to 3 map to themselves and 5 maps to 1. title must not be empty when this runs.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * <pre>页面变化监听器，获取当前页码</pre>
     *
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
            curentPageIndex = position;
        }
    }
}
