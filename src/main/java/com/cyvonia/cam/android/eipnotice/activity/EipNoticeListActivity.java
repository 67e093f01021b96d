/*
 * Shows news notices in tabs, one tab per notice type, with a search box and a mark-all-read
 * button. onCreate binds and sizes the views, builds the pager adapter, then starts NoticeTypeTask
 * behind a loading overlay. When typeHandler gets the types, it inflates a tab-and-pager layout,
 * makes one NoticeFragment per type with that type's code as its argument, and binds a
 * TabPageIndicator to the pager. The fragments list is shared by the adapter, the page listener,
 * the search handlers and the read-all handler, and curentPageIndex picks which fragment a search
 * acts on. A search stores its keyword on the current fragment and calls refresh; a successful
 * read-all calls setAllRead on every fragment.
 */
package com.cyvonia.cam.android.eipnotice.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.eipnotice.bean.NoticeType;
import com.cyvonia.cam.android.eipnotice.task.NoticeReadTask;
import com.cyvonia.cam.android.eipnotice.task.NoticeTypeTask;
import com.cyvonia.cam.android.eipnotice.view.NoticeFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻通知列表
 * 
 */
public class EipNoticeListActivity extends BaseWatcherFragmentActivity {
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLay;
    private RelativeLayout backLay;
    private ImageView backImg;
    private TextView backTv;
    private TextView titleTv;
    private RelativeLayout bodyLay;
    private RelativeLayout readAllLay;
    private RelativeLayout noneLay;
    private ImageView noneImg;
    private RelativeLayout baffleLayout;
    private RelativeLayout searchLayout;
    private EditText edt_search;
    private ImageView img_search;
    private ImageView img_delete;
    private View searchLine;
    /**
     * Index of the selected tab, set only in onPageSelected; it starts at 0, so searches before
     * any swipe act on the first fragment.
     */
    private int curentPageIndex;

    /**
     * Label for the back button, taken from the "back" intent extra; initView falls back to "返回"
     * when it is empty.
     */
    private String backStr;
    private LayoutInflater inflater;
    private ViewPager pager = null;
    private CustomFragmentAdapter fragmentPagerAdapter;
    private TabPageIndicator indicator;
    /**
     * Tab titles, kept index-aligned with fragments by setPage, so title i names the type shown by
     * fragment i.
     */
    private ArrayList<String> title = new ArrayList<String>();
    private List<NoticeFragment> fragments = new ArrayList<NoticeFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // Read before initView, because initView uses it to set the back label.
        backStr = getIntent().getStringExtra("back");
        // Must exist before initView, which inflates the loading plate with it.
        inflater = LayoutInflater.from(EipNoticeListActivity.this);
        initView();
        // initParams resizes views that initView looks up, so it has to come second; the adapter
        // is built before queryType because typeHandler attaches it to the pager.
        initParams();
        initEvent();
        initFragmentAdapter();
        queryType();
    }

    private void initEvent() {
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard the search box may have opened before the activity
                // closes.
                hideKeyBoard();
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });
    }

    /** 查询类型 */
    private void queryType() {
        // The overlay stays up until typeHandler hides it, which it does first for any message.
        baffleLayout.setVisibility(View.VISIBLE);
        // Results come back on typeHandler: what 0 carries the type list in obj and an
        // "issearchread" flag in its data; what 1 carries an error text in obj.
        new NoticeTypeTask(this, typeHandler, null).query();
    }

    /**
     * Returns true for every message, so each one counts as handled; messages with another what
     * value only hide the overlay.
     */
    private Handler typeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    // A missing flag reads as false, which hides the read-all button, the search
                    // row and its divider line.
                    boolean isSearchRead = msg.getData().getBoolean(
                            "issearchread", false);
                    if (isSearchRead) {
                        readAllLay.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchLine.setVisibility(View.VISIBLE);
                    } else {
                        readAllLay.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        searchLine.setVisibility(View.GONE);
                    }
                    // A null or empty list here makes initPager show the empty-state layout
                    // instead of tabs.
                    ArrayList<NoticeType> types = (ArrayList<NoticeType>) msg.obj;
                    initPager(types);
                    break;
                case 1:
                    T.showShort(EipNoticeListActivity.this,
                            (String) msg.obj);
                    // On failure no pager is built; the user sees a toast and the empty-state
                    // layout.
                    noneLay.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    });

    /** 设置viewPager */
    private void initPager(ArrayList<NoticeType> types) {
        // The tab-and-pager layout is inflated only when at least one type exists; otherwise the
        // empty layout shows and the overlay is hidden again.
        if (types != null && types.size() > 0) {
            RelativeLayout view = (RelativeLayout) inflater.inflate(
                    R.layout.tab_and_pager, null);
            bodyLay.addView(view);
            pager = (ViewPager) view.findViewById(R.id.need_dealt_pager);
            // setPage runs before setAdapter, so getCount already returns the filled size when the
            // pager first asks.
            setPage(types);
            indicator = (TabPageIndicator) view
                    .findViewById(R.id.need_dealt_indicator);
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setHasSubTitle(true);
            indicator.setViewPager(pager);

            indicator.setOnPageChangeListener(new PageChangeListener());
        } else if (noneLay != null) {
            noneLay.setVisibility(View.VISIBLE);
            baffleLayout.setVisibility(View.GONE);
        }
    }

    /** 初始化fragment */
    private void setPage(ArrayList<NoticeType> types) {
        // Both lists are cleared so that titles and fragments stay the same length and in the same
        // order as this types list.
        fragments.clear();
        title.clear();
        for (int i = 0; i < types.size(); i++) {
            NoticeType type = types.get(i);
            title.add(type.getName());
            NoticeFragment btFragment = new NoticeFragment();
            Bundle bundle = new Bundle();
            // Each fragment learns which type to list from the "code" argument; for example, three
            // types give three fragments and three titles, in list order.
            bundle.putString("code", type.getCode());
            btFragment.setArguments(bundle);
            fragments.add(btFragment);
        }
    }

    /**
     * Reads the activity's fragments and title lists directly, so those lists must be filled
     * before the pager asks for pages.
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
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentPagerAdapter superclass can return a fragment the FragmentManager
            // already holds instead of the one from getItem. Writing it back into fragments keeps
            // search, delete and read-all pointed at the instance actually on screen.
            NoticeFragment fragment = (NoticeFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount equals fragments.size(), which setPage keeps equal to title.size(), so for
            // any valid position the modulo leaves the index unchanged.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    private void initFragmentAdapter() {
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(
                getSupportFragmentManager());
    }

    /**
     * Makes the search box match the keyword stored on the newly selected fragment.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            // The index is stored first so later searches and the delete button act on this page.
            curentPageIndex = pageIndex;
            NoticeFragment fragment = fragments.get(curentPageIndex);
            // A stored keyword restores the focused look: the text is put back, the icon is
            // left-aligned with a 10 px margin, the box sits right of it, and the cursor moves to
            // the end.
            if (!TextUtils.isEmpty(fragment.searchStr)) {
                edt_search.setText(fragment.searchStr);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.setMargins(10, 0, 0, 0);
                img_search.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParamsEdt = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsEdt.addRule(RelativeLayout.RIGHT_OF,
                        R.id.img_search);
                layoutParamsEdt.addRule(RelativeLayout.CENTER_VERTICAL);
                edt_search.setLayoutParams(layoutParamsEdt);
                edt_search.setSelection(fragment.searchStr.length());
            } else {
                // With no keyword, the box is emptied and centred with the icon to its left, focus
                // is dropped and the keyboard is hidden, which is the idle look.
                edt_search.setText("");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                img_search.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParamsEdt = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsEdt.addRule(RelativeLayout.CENTER_IN_PARENT);
                edt_search.setLayoutParams(layoutParamsEdt);
                edt_search.clearFocus();
                hideKeyBoard();
            }
        }

    }

    private void initView() {
        titeLay = (RelativeLayout) findViewById(R.id.notice_list_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.notice_list_back_layout);
        backImg = (ImageView) findViewById(R.id.notice_list_back_icon);
        backTv = (TextView) findViewById(R.id.notice_list_back_text);
        titleTv = (TextView) findViewById(R.id.notice_list_title);
        bodyLay = (RelativeLayout) findViewById(R.id.notice_list_body);
        noneLay = (RelativeLayout) findViewById(R.id.notice_list_none_layout);
        noneImg = (ImageView) findViewById(R.id.none_img);
        // The empty-state image is a square 2.5 title heights wide; for example, titleH 100 gives
        // 100*5/2 = 250 px per side.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        // The plate is inflated without a parent and then added to baffleLayout, which is shown
        // and hidden around each task.
        View inflateBaffle = inflater.inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) inflateBaffle
                .findViewById(R.id.progressBar1));
        baffleLayout.addView(inflateBaffle);
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        titleTv.setText("新闻通知");
        ImageView read_all_img = (ImageView) findViewById(R.id.read_all_img);
        Helper.setHeightAndWidth(read_all_img, app.getProportion().title_backH,
                app.getProportion().title_backH);
        readAllLay = (RelativeLayout) findViewById(R.id.read_all_layout);
        // Shows the overlay and runs NoticeReadTask; allReadHandler hides the overlay and, on
        // success, updates the fragments.
        readAllLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                baffleLayout.setVisibility(View.VISIBLE);
                new NoticeReadTask(EipNoticeListActivity.this, allReadHandler,
                        null).query(null);
            }
        });
        edt_search = (EditText) findViewById(R.id.edt_search);
        img_search = (ImageView) findViewById(R.id.img_search);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        searchLine = findViewById(R.id.searchLine);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        // Tapping anywhere on the search row focuses the edit box, which fires the focus listener
        // below.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_search.requestFocus();
            }
        });
        // Gaining focus moves the icon to the left and the box to its right, keeps the box to one
        // line and opens the keyboard. Losing focus changes nothing here; onPageSelected restores
        // the centred look when there is no keyword.
        edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocus) {
                if (isFocus) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.setMargins(10, 0, 0, 0);
                    img_search.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParamsEdt = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsEdt.addRule(RelativeLayout.RIGHT_OF,
                            R.id.img_search);
                    layoutParamsEdt.addRule(RelativeLayout.CENTER_VERTICAL);
                    edt_search.setLayoutParams(layoutParamsEdt);
                    edt_search.setSingleLine();
                    Helper.showInputMethod(app, edt_search);
                }
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Trimming means text made only of spaces still hides the delete icon.
                String str = arg0.toString().trim();
                if (str != null && str.length() != 0) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                }
            }
        });
        edt_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only the search action is consumed; any other action returns false so
                        // the default editor handling runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Before the types load, or when there are none, a search does nothing
                            // but is still consumed.
                            if (fragments.isEmpty()) {
                                return true;
                            }
                            String searchStr = edt_search.getText().toString()
                                    .trim();
                            if (!TextUtils.isEmpty(searchStr)) {
                                // The keyword is kept on the fragment so onPageSelected can put it
                                // back when the user returns to this tab.
                                fragments.get(curentPageIndex).searchStr = searchStr;
                                fragments.get(curentPageIndex).refresh();
                                hideKeyBoard();
                            } else {
                                // An empty keyword leaves the fragment's stored keyword unchanged
                                // and only prompts the user with a toast.
                                T.showShort(
                                        EipNoticeListActivity.this, "请输入搜索关键字");
                                img_delete.setVisibility(View.GONE);
                            }
                            return true;
                        }
                        return false;
                    }
                });
        // Clears the box, which hides the delete icon through the text watcher, then clears the
        // current fragment's keyword and reloads it; with no fragments only the box is cleared.
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_search.setText("");
                if (fragments.isEmpty()) {
                    return;
                }
                fragments.get(curentPageIndex).searchStr = "";
                fragments.get(curentPageIndex).refresh();
            }
        });
    }

    /**
     * Hides the overlay for any result; only what 0 marks every fragment as read, skipping null
     * entries.
     */
    private Handler allReadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i) != null) {
                            fragments.get(i).setAllRead();
                        }
                    }
                    break;
            }
            return true;
        }
    });

    private void initParams() {
        // Sets sizes from the app's LayoutProportion; this runs after initView has found these
        // views.
        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
    }

    /* 隐藏键盘 */
    public void hideKeyBoard() {
        // Uses the search row's window token; any exception is printed and swallowed, so closing
        // the keyboard never stops the back action.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(
                        searchLayout.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
