/*
 * Shows a form's audit list as swipeable tabs, with one list fragment per tab, or an empty-state
 * layout when the form has no tabs. onCreate reads the back label and the serialized form from the
 * intent, then finds and sizes the title-bar views. It builds the pager adapter before the pager,
 * because initPager hands fragmentPagerAdapter to the ViewPager. The adapter reads the shared
 * fragments and title lists, which setPage fills in matching order, and the page listener records
 * the selected tab index.
 */
package com.cyvonia.cam.android.customform.activity;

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

import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.bean.FormTab;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.view.CustomFormListFragment;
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

public class CustomFormAuditListActivity extends BaseWatcherFragmentActivity{

    private RelativeLayout titeLay;
    private RelativeLayout backLay;
    private RelativeLayout screenLay;
    private ImageView backImg;
    private ImageView screenIcon;
    private TextView backTv;
    private TextView titleTv;
    private String backStr;
    private CAMApp app;
    /**
     * Read for its name in initView and its id in initPager, so both steps depend on the "form"
     * intent extra being present.
     */
    public CustfFormItem form;
    private LayoutInflater inflater;
    private ViewPager pager;
    private CustomFragmentAdapter fragmentPagerAdapter;
    private TabPageIndicator indicator;
    /**
     * Kept parallel to fragments: entry i is the tab name shown for fragment i.
     */
    private ArrayList<String> title = new ArrayList<String>();
    /**
     * Only written by PageChangeListener; nothing in this class reads it.
     */
    private int curentPageIndex;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LayoutProportion lp;
    private RelativeLayout bodyLay;
    private RelativeLayout noneLay;
    private ImageView noneImg;
    /**
     * Loading overlay with a progress bar, added to bodyLay in initView and hidden right away.
     */
    private RelativeLayout baffleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customeform_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backStr = getIntent().getStringExtra("back");
        form = (CustfFormItem)getIntent().getSerializableExtra("form");
        inflater = LayoutInflater.from(this);
        // initView must run before initParams, which resizes the views it binds, and
        // initFragmentAdapter must run before initPager, which attaches the adapter.
        initView();
        initParams();
        initEvent();
        initFragmentAdapter();
        initPager();
    }

    private void initEvent() {
        // 返回按钮监听
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the closing activity slides out to the right.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * 初始化viewpage
     */
    private void initPager() {
        ArrayList<FormTab> tabs;
        tabs = DefinitionFileHelper.getFormTab(this, form.id, false);
        // A null or empty tab list takes the else branch and shows the empty-state layout instead
        // of a pager.
        if (tabs != null && tabs.size() > 0) {
            // Inflated without a parent and then added to bodyLay, so it sits alongside the
            // overlay and empty layouts.
            RelativeLayout tabLay = (RelativeLayout) inflater.inflate(R.layout.tab_and_pager,
                    null);
            bodyLay.addView(tabLay);
            pager = (ViewPager) tabLay.findViewById(R.id.need_dealt_pager);
            // Fills fragments and title before setAdapter, so getCount returns the real tab count
            // when the pager first asks.
            setPage(tabs);
            indicator = (TabPageIndicator) tabLay.findViewById(R.id.need_dealt_indicator);
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setHasSubTitle(true);
            // Bound after the adapter is attached, so the indicator sees the filled pager.
            indicator.setViewPager(pager);
            // Page changes reach curentPageIndex through this listener on the indicator.
            indicator.setOnPageChangeListener(new PageChangeListener());
        } else if (null != noneLay) {
            noneLay.setVisibility(View.VISIBLE);
            // Also hides the loading overlay while the empty layout is shown.
            baffleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 每个tab对应的标题,和对应的fragment
     * 
     * @param tabList
     */
    private void setPage(ArrayList<FormTab> tabList) {
        // Clearing first keeps a repeated call from appending duplicate tabs.
        fragments.clear();
        title.clear();
        for (int i = 0; i < tabList.size(); i++) {
            FormTab tab = tabList.get(i);
            title.add(tab.name);
            CustomFormListFragment fragment = new CustomFormListFragment();
            Bundle bundle = new Bundle();
            // Each list fragment receives its tab's id under the "id" argument key.
            bundle.putString("id",tab.id);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    /**
     * pager适配器
     */
    private void initFragmentAdapter() {
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        titeLay = (RelativeLayout) findViewById(R.id.form_list_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.form_list_back_layout);
        screenLay = (RelativeLayout) findViewById(R.id.form_top_screen);
        backImg = (ImageView) findViewById(R.id.form_list_back_icon);
        screenIcon = (ImageView) findViewById(R.id.form_top_screen_icon);
        backTv = (TextView) findViewById(R.id.form_list_back_text);
        titleTv = (TextView) findViewById(R.id.form_list_title);
        bodyLay = (RelativeLayout) findViewById(R.id.form_list_body);
        noneLay = (RelativeLayout) findViewById(R.id.form_list_none_layout);
        noneImg = (ImageView) findViewById(R.id.none_img);
        // The empty-state image is a square of 2.5 title heights in integer math; for titleH 45
        // that is 225 / 2 = 112 px per side.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        // 进度条
        baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);
        // 设置文本
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        titleTv.setText(form.name);
    }

    /**
     * 设置参数
     */
    private void initParams() {
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        // The filter icon is a square whose side is a fixed fraction of screen height, truncated;
        // for screenH 1920 that is 54.5, so 54 px.
        Helper.setHeightAndWidth(screenIcon,(int)(lp.screenH * 0.028387096f),
                (int)(lp.screenH * 0.028387096f));
        // Caps the title at 65% of the layout width, for example 702 px when layoutW is 1080, so a
        // long form name cannot crowd the back button.
        titleTv.setMaxWidth((int) (lp.layoutW * 0.65));
    }

    /**
     * pager的适配器
     * 
     */
    private class CustomFragmentAdapter extends FragmentPagerAdapter {

        public CustomFragmentAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount() {
            // Backed by the activity's fragments list, so the count changes only when setPage
            // refills it.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setPage rather than creating one, so each position
            // keeps the tab id given at setup.
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position wraps around the title list; with 3 titles, position 4 maps to title 1.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * pager的滑动监听器
     * 
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Only records the index; scroll callbacks below are left empty.
            curentPageIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

}
