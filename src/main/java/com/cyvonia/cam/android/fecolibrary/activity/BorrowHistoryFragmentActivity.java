/*
 * Shows borrowing history as two swipeable pages, each a BorrowHistoryFragment with its own filter
 * state: page 0 lists all records (STATE_ALL) and page 1 lists books not yet returned
 * (STATE_NOTGIVEBACK). A tab header above the pager highlights the current page. Tab taps and
 * swipes both end in setCheckTab, so the header always follows the pager. The on-screen back
 * button and the hardware back key both leave through goback, which closes the screen with a
 * slide-out animation.
 */
package com.cyvonia.cam.android.fecolibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.fecolibrary.LibraryConst;
import com.cyvonia.cam.android.fecolibrary.adapter.SearchAdapter;
import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.fecolibrary.fragment.BorrowHistoryFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

public class BorrowHistoryFragmentActivity extends BaseWatcherFragmentActivity {
    private SearchAdapter adapter;
    private ArrayList<BookBean> list = new ArrayList<BookBean>();
    private boolean isRefresh = true;
    private BorrowHistoryFragment allFragment;
    private BorrowHistoryFragment notBackFragment;
    /**
     * List order fixes the page indices: 0 is the all-records fragment and 1 is the not-returned
     * fragment. setCheckTab and TabsOnClick rely on these positions.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager mPager;
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLayout;
    private ImageView img_back;
    private TextView tv_back;
    private RelativeLayout rl_tab_all;
    private TextView tv_tab_all;
    private RelativeLayout rl_tab_all_sel;
    private RelativeLayout rl_tab_notback;
    private TextView tv_tab_notback;
    private RelativeLayout rl_tab_notback_sel;
    /**
     * Index of the last page reported by onPageSelected; it starts at 0, the page the pager opens
     * on.
     */
    private int currIndex;
    private String backText;
    /**
     * Colour of the active tab's text; the other tab uses TAB_COLOR_NORMAL.
     */
    private final String TAB_COLOR_SELECTED = "#00C5FF";
    private final String TAB_COLOR_NORMAL = "#666666";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_borrowfragment);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Optional label for the back button; when the extra is absent or empty, the layout's own
        // text is kept.
        backText = getIntent().getStringExtra("back");
        initUI();
    }

    private void initUI() {
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_lay);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        rl_tab_all = (RelativeLayout) findViewById(R.id.rl_tab_all);
        tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
        rl_tab_all_sel = (RelativeLayout) findViewById(R.id.rl_tab_all_sel);
        rl_tab_notback = (RelativeLayout) findViewById(R.id.rl_tab_notback);
        tv_tab_notback = (TextView) findViewById(R.id.tv_tab_notback);
        rl_tab_notback_sel = (RelativeLayout) findViewById(R.id.rl_tab_notback_sel);

        // Title bar and back icon sizes come from the app-wide proportion object, so they scale
        // with the screen like other screens that use it.
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setOffscreenPageLimit(0);
        // Each fragment is given its filter state before it is handed to the pager adapter.
        allFragment = new BorrowHistoryFragment();
        allFragment.setState(LibraryConst.STATE_ALL);
        notBackFragment = new BorrowHistoryFragment();
        notBackFragment.setState(LibraryConst.STATE_NOTGIVEBACK);
        fragments.add(allFragment);
        fragments.add(notBackFragment);

        // Both tabs use the same listener class, which tells them apart by view id.
        rl_tab_all.setOnClickListener(new TabsOnClick());
        rl_tab_notback.setOnClickListener(new TabsOnClick());

        // The adapter serves the two pre-built fragments by position, so getCount is 2 and
        // position maps straight into fragments.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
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
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }
        });
        // Keeps the tab header in step with the page the user swipes to.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                Animation animation = new TranslateAnimation(
                        currIndex * 0, position * 0, 0, 0);
                // Records the newly selected page before the header is restyled.
                currIndex = position;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(200);
                setCheckTab(position);
            }
        });

    }

    /**
     * Restyles the header for a page index. Example: 1 shows the not-returned indicator with
     * #00C5FF text, and hides the all-records indicator with #666666 text. Any index other than 0
     * or 1 leaves the header unchanged.
     */
    private void setCheckTab(int checkTab) {
        switch (checkTab) {
            case 0:
                rl_tab_all_sel.setVisibility(View.VISIBLE);
                tv_tab_all.setTextColor(Color.parseColor(TAB_COLOR_SELECTED));
                rl_tab_notback_sel.setVisibility(View.INVISIBLE);
                tv_tab_notback.setTextColor(Color.parseColor(TAB_COLOR_NORMAL));
                break;
            case 1:
                rl_tab_all_sel.setVisibility(View.INVISIBLE);
                tv_tab_all.setTextColor(Color.parseColor(TAB_COLOR_NORMAL));
                rl_tab_notback_sel.setVisibility(View.VISIBLE);
                tv_tab_notback.setTextColor(Color.parseColor(TAB_COLOR_SELECTED));
                break;
            default:
                break;
        }
    }

    /**
     * Moves the pager and restyles the header directly. Tapping the tab that is already showing
     * fires no page change, so the direct setCheckTab call still applies the style. When the page
     * does change, onPageSelected calls setCheckTab again with the same index, which only repeats
     * the same settings.
     */
    private class TabsOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_tab_all) {
                mPager.setCurrentItem(0);
                setCheckTab(0);
            } else if (id == R.id.rl_tab_notback) {
                mPager.setCurrentItem(1);
                setCheckTab(1);
            }
        }

    }

    /**
     * overridePendingTransition is called right after finish so the slide-out animation applies to
     * this screen's exit.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * The back key is consumed by returning true, so the default handling does not also finish the
     * screen without the animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
