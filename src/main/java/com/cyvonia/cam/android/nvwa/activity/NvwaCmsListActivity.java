/*
 * Shows content categories as swipeable tabs. onCreate builds the navigation bar and body, puts a
 * bitmap LRU cache sized to an eighth of the heap into the application object, shows a waiting
 * baffle and asks CmsTypeTask for the categories. The task answers through handler. A non-empty
 * list turns each category into a tab title and a NvwaCmsFragment whose "categoryid" argument is
 * the category code, then inflates a ViewPager with a TabPageIndicator into the body. A failure or
 * an empty list shows the "none" layout instead. Selecting a page clears that tab's badge count.
 */
package com.cyvonia.cam.android.nvwa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.util.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.customform.bean.LruCacheUnit;
import com.cyvonia.cam.android.nvwa.bean.CmsType;
import com.cyvonia.cam.android.nvwa.fragment.NvwaCmsFragment;
import com.cyvonia.cam.android.nvwa.task.CmsTypeTask;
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
 * 咨询列表界面
 */
public class NvwaCmsListActivity extends BaseWatcherFragmentActivity{

    /**
     * Screen-derived sizes from the application; initNavigationBar sizes the title bar, back icon,
     * progress layout and empty-state image from it.
     */
    private LayoutProportion lp = null;
    private RelativeLayout titleLayout = null ;
    private LinearLayout noneOpenLay = null;
    private TextView title = null ;
    private RelativeLayout body = null ;
    private RelativeLayout backLayout = null ;
    private ImageView backIcon = null ;
    private TextView backText = null ;
    private RelativeLayout rightLayout = null ;
    /**
     * Inflated in initNavigationBar, and initBody sets its click listener, so initNavigationBar
     * must run before initBody.
     */
    private View progressbar = null;
    private RelativeLayout baffLayout,pbLayout,bodyLay;
    private ImageView noneImg;
    private ViewPager pager;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private TabPageIndicator indicator;

    /**
     * Also handed to CAMApp, so other code can reach the same cache through the application
     * object.
     */
    private LruCache<String, LruCacheUnit> mLruCache;
    private String backStr;

    /**
     * Holds the categories from the last successful query; handler replaces it with the message
     * payload.
     */
    private ArrayList<CmsType> tabList = new ArrayList<CmsType>();
    /**
     * The pager adapter reads fragments and titleList by the same position, so the two lists must
     * stay the same length.
     */
    private List<NvwaCmsFragment> fragments = new ArrayList<NvwaCmsFragment>();
    private ArrayList<String> titleList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_list);

        // Read before initNavigationBar, which uses it as the back label.
        backStr = getIntent().getStringExtra("back");
        // Order matters: initBody uses backLayout, rightLayout and progressbar, which are only
        // assigned here.
        initNavigationBar();
        initBody();
        // The heap limit is clamped to int before dividing. For example, a 512 MiB limit
        // (536870912 bytes) gives a 67108864-byte (64 MiB) cache.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, LruCacheUnit>(cacheSize) {
            @Override
            protected int sizeOf(String key, LruCacheUnit value) {
                // Measures entries in bytes so they match the byte-based cache size. For example,
                // a 1000-pixel-wide ARGB_8888 bitmap has 4000 row bytes, so at 500 rows it counts
                // as 2000000.
                return value.bitmap.getRowBytes()
                        * value.bitmap.getHeight();
            }
        };
        CAMApp.getInstance().setLruCache(mLruCache);

        // Stays visible until handler receives the task's answer, whatever the outcome.
        baffLayout.setVisibility(View.VISIBLE);
        new CmsTypeTask(this, handler, null).query();
    }

    private void initNavigationBar(){
        lp = CAMApp.getInstance().getProportion() ;

        titleLayout = (RelativeLayout)findViewById(R.id.cms_title_layout);
        title = (TextView)findViewById(R.id.cms_title);
        body = (RelativeLayout)findViewById(R.id.cms_body);
        noneOpenLay = (LinearLayout) findViewById(R.id.none_layout);

        backLayout = (RelativeLayout)findViewById(R.id.cms_back_layout);
        backIcon = (ImageView)findViewById(R.id.cms_back_icon);
        backText = (TextView)findViewById(R.id.cms_back_text);
        rightLayout = (RelativeLayout)findViewById(R.id.cms_right_layout);
        // Makes the read-all image a square with side title_backH.
        Helper.setHeightAndWidth((ImageView)findViewById(R.id.read_all_img),
                lp.title_backH, lp.title_backH);
        noneImg = (ImageView) findViewById(R.id.load_logo);

        // Falls back to the fixed label when the intent carries no "back" extra or an empty one.
        if(!StringUtil.isEmpty(backStr)){
            backText.setText(backStr);
        }else{
            backText.setText("返回");
        }

        titleLayout.getLayoutParams().height = lp.titleH ;
        backIcon.getLayoutParams().height = lp.title_backH ;
        backIcon.getLayoutParams().width = lp.title_backW ;

        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) progressbar
                .findViewById(R.id.progressBar1));
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        // Stretches the progress overlay to the full screen height.
        pbLayout.getLayoutParams().height = lp.screenH;

        // Makes the empty-state image a square 1.5 times the title height; for example, titleH 96
        // gives 144 by 144 (integer arithmetic).
        Helper.setHeightAndWidth(noneImg,lp.titleH * 3 / 2, lp.titleH * 3 / 2);
    }

    private void initBody() {
        View baffle = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progress = (ProgressBar) baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        baffLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffLayout.addView(baffle);
        Helper.waitingOff(baffLayout);

        bodyLay = (RelativeLayout) findViewById(R.id.bodyLayout);

        // The adapter reads the fragments and titleList fields live, so it only needs
        // notifyDataSetChanged after handler fills them.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container,
                                    int position, Object object) {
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

        // An empty listener still makes the view clickable, so taps on the overlay do not reach
        // views underneath.
        progressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Closes the screen with a slide-to-the-right transition.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            }
        });
    }

    /**
     * Built when the field initialises, so it runs on the looper of the thread creating the
     * activity. Returning true marks each message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The baffle is hidden first, so it goes away on both success and failure.
            baffLayout.setVisibility(View.GONE);
            // what 0 carries the category list in obj; any other code shows the empty-state
            // layout.
            if (msg.what == 0) {
                tabList = (ArrayList<CmsType>) msg.obj;
                if(tabList != null && tabList.size()>0){
                    // Each category adds one title and one fragment. For example, three categories
                    // give three tabs whose fragments get their own codes as "categoryid".
                    fragments.clear();
                    for (int i = 0; i < tabList.size(); i++) {
                        titleList.add(tabList.get(i).getName());
                        NvwaCmsFragment cmsFragment = new NvwaCmsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryid",tabList.get(i).getCode());
                        cmsFragment.setArguments(bundle);
                        fragments.add(cmsFragment);
                    }

                    // The pager layout is inflated and attached only on this path, so pager and
                    // indicator stay null until a non-empty list arrives.
                    RelativeLayout pagerLay = (RelativeLayout) LayoutInflater
                            .from(NvwaCmsListActivity.this).inflate(
                                    R.layout.tab_and_pager, null);
                    bodyLay.addView(pagerLay);
                    pager = (ViewPager) pagerLay
                            .findViewById(R.id.need_dealt_pager);
                    indicator = (TabPageIndicator) pagerLay
                            .findViewById(R.id.need_dealt_indicator);
                    // The adapter is notified of the new fragment count before it is attached to
                    // the pager.
                    fragmentPagerAdapter.notifyDataSetChanged();
                    pager.setAdapter(fragmentPagerAdapter);
                    indicator.setHasSubTitle(true);
                    indicator.setViewPager(pager);
                    // Page changes are observed through the indicator, which is bound to the pager
                    // one line above.
                    indicator.setOnPageChangeListener(new BusinessListPagerListener());

                    noneOpenLay.setVisibility(View.GONE);
                    bodyLay.setVisibility(View.VISIBLE);
                } else{
                    bodyLay.setVisibility(View.GONE);
                    noneOpenLay.setVisibility(View.VISIBLE);
                }
            } else{
                bodyLay.setVisibility(View.GONE);
                noneOpenLay.setVisibility(View.VISIBLE);
            }

            return true;
        }
    });

    /**
     * ViewPager监听器
     */
    private class BusinessListPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Selecting a page zeroes that tab's badge count.
         */
        public void onPageSelected(int index) {
            clearTodoBadge(index);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    }


    /** 清除待办任务右上角红色数字 */
    private void clearTodoBadge(int position) {

        // indicator is null until a non-empty category list has built the pager, hence the guard.
        if (indicator != null) {
            indicator.setItemTodoCount(position, 0);
        }
    }


}
