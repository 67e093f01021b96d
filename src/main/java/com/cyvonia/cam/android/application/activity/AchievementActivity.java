/*
 * Shows achievement records as a drill-down list with a breadcrumb trail, and lets the user filter
 * them through a popup and unlock them with a password. querySalary sends the current filter
 * fields to a QueryAchievementTask and gives it handler, whose what codes decide between showing
 * the list, the empty view, the verification layout or an error text. A successful reply stores
 * the flat list in allList; getDisplayList then picks the rows of one level by parent code, and
 * adapterHandler rebuilds treeList and the breadcrumb views as the user moves down or back up. The
 * popup listeners, the date dialog and the reset button all write the same filter fields that the
 * next query reads, so initUI must run before any query and allList must be filled before a level
 * is shown.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.adapter.AchievementAdapter;
import com.cyvonia.cam.android.application.bean.AchievementBean;
import com.cyvonia.cam.android.application.task.QueryAchievementTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Filter state lives in plain fields that the popup, the date dialog and querySalary all share, so
 * every query sends whatever the last edits left there, submitted or not.
 */
public class AchievementActivity extends Activity {
    private CAMApp app;
    private XListView listView;
    private AchievementAdapter adapter;
    private RelativeLayout baffleLayout;
    private LinearLayout noDataLayout;
    /**
     * Label for the back button, read from the "back" extra; it is shown only when non-empty and
     * otherwise the layout's own text stays.
     */
    private String backStr;
    /**
     * Flat result of the last successful query, holding every level at once; it stays null until
     * handler gets a what 0 message, and getDisplayList reads it.
     */
    private ArrayList<AchievementBean> allList;

    /**
     * Year sent with each query; onCreate sets it to the current calendar year, the year picker or
     * reset changes it.
     */
    private int year;

    /**
     * 0 means no month filter; on its own it holds the single month picked in the date dialog, and
     * with a quarter it is the first month of that quarter.
     */
    private int monthbegin = 0;

    /**
     * Stays 0 unless a quarter was applied on submit, which sets it to the last month of that
     * quarter.
     */
    private int monthend = 0;
    /**
     * For this and the three amount/month fields below, 0 means unset, and the popup shows it as
     * "--" or an empty box.
     */
    private int billmonth = 0;
    private int paymentmonth = 0;
    private int moneybegin = 0;
    private int moneyend = 0;
    private String name = "";

    /**
     * Breadcrumb path from the root to the level on screen; onCreate seeds it with allBean and
     * every reset puts allBean back first, so index 0 is always the root.
     */
    private ArrayList<AchievementBean> treeList = new ArrayList<AchievementBean>();

    private LinearLayout treeLayout;
    /**
     * Sentinel code: getDisplayList reads it as "rows with no parent code", and adapterHandler
     * reads it as "return to the root".
     */
    private final String ALL_CODE = "all0000";
    private final String ALL_NAME = "全部";
    /**
     * Root breadcrumb entry; its code and name are filled in onCreate before it is first added to
     * treeList.
     */
    private AchievementBean allBean = new AchievementBean();

    private RelativeLayout verificationLayout;
    private RelativeLayout yearLetterLayout;
    private TextView tv_year;// 绩效年份

    // pop的搜索条件
    private PopupWindow popupWindow;
    private View popupView;
    private TextView tv_quarter1, tv_quarter2, tv_quarter3, tv_quarter4;// 季度
    private TextView tv_belongYear, tv_belongMonth, tv_billingMonth,
            tv_paymentBack;
    private EditText edt_amount_min, edt_amount_max, edt_name, edt_passWord;
    private DatePickerDialog dateDialog;

    /**
     * 0 for no quarter, 1 to 4 for the selected one; QuarterListener changes it right away, but it
     * becomes a month range only on submit.
     */
    private int currentQuarter = 0;// 点击的季度

    /**
     * Type codes handed to PickListener and showDate to say which popup field the picked date
     * writes.
     */
    private final int TYPE_YEAR = 0;
    private final int TYPE_BELONGMONTH = 1;
    private final int TYPE_BILLINGMONTH = 2;
    private final int TYPE_PAYMENTBACKMONTH = 3;

    /**
     * Empty until the verify button stores a value; after that every query, including filter
     * submits, sends it.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);

        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        setContentView(R.layout.activity_achievement);

        // Read before initUI because initUI puts this text on the back label.
        backStr = getIntent().getStringExtra("back");
        initUI();

        // Set after initUI; the popup reads year only when it is opened, so the order is harmless.
        year = Calendar.getInstance().get(Calendar.YEAR);
        allBean.setCode(ALL_CODE);
        allBean.setName(ALL_NAME);
        treeList.add(allBean);
        
        // First query goes out with an empty password; if the reply is what 1001, handler shows
        // the verification layout and the verify button retries.
        querySalary(password);
    }

    /**
     * Walks allList from the end to the start, so rows come out in reverse order. Example: allList
     * [A(parent ""), B(parent A), C(parent "")] gives [C, A] for ALL_CODE and [B] for code "A". A
     * null parent code counts as top level, because TextUtils.isEmpty treats null as empty.
     */
    private ArrayList<AchievementBean> getDisplayList(String code) {
        ArrayList<AchievementBean> displayList = new ArrayList<AchievementBean>();
        for (int i = allList.size() - 1; i >= 0; i--) {
            if (ALL_CODE.equals(code)) {
                if (TextUtils.isEmpty(allList.get(i).getParentCode())) {
                    displayList.add(allList.get(i));
                }
            } else {
                if (code.equals(allList.get(i).getParentCode())) {
                    displayList.add(allList.get(i));
                }
            }
        }
        return displayList;
    }

    /**
     * Shows the loading baffle, then starts a new task on each call with every filter field; the
     * parameter shadows the password field, and every caller passes that field anyway.
     */
    private void querySalary(String password) {
        baffleLayout.setVisibility(View.VISIBLE);

        QueryAchievementTask queryAchievement = new QueryAchievementTask(
                AchievementActivity.this, handler, null);

        queryAchievement.query(year, monthbegin, monthend, billmonth,
                paymentmonth, password, moneybegin, moneyend, name);
    }

    /**
     * Looks up the views, sizes them from the screen proportions and wires the back, verify and
     * filter buttons; the popup is built here once, before any click can open it.
     */
    private void initUI() {

        LayoutProportion proportion = app.getProportion();

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.list_goback);
        noDataLayout = (LinearLayout) findViewById(R.id.apply_list_none_layout);
        treeLayout = (LinearLayout) findViewById(R.id.treeLayout);
        verificationLayout = (RelativeLayout) findViewById(R.id.verificationLayout);
        yearLetterLayout = (RelativeLayout) findViewById(R.id.yearLetterLayout);
        tv_year = (TextView) findViewById(R.id.tv_year_letter);
        edt_passWord = (EditText) findViewById(R.id.edt_password);
        Button btn_verify = (Button) findViewById(R.id.btn_verify);

        ViewGroup.LayoutParams layoutParams = verificationLayout.getLayoutParams();
        // Verification box width is 91% of screen width, cut to an int, e.g. 1080 px gives 982.
        layoutParams.width = (int) (proportion.screenW * 0.91);

        ImageView backIcon = (ImageView) findViewById(R.id.list_goback_icon);
        ImageView loadLogo = (ImageView) findViewById(R.id.load_logo);

        ImageView screenIcon = (ImageView) findViewById(R.id.img_screen);
        RelativeLayout screenLayout = (RelativeLayout) findViewById(R.id.screenLayout);
        // Filter icon is a square with its side tied to screen height, e.g. 1920 px high gives
        // (int) 54.50 = 54 px.
        Helper.setHeightAndWidth(screenIcon,
                (int) (0.028387096f * proportion.screenH),
                (int) (0.028387096f * proportion.screenH));

        listView = (XListView) findViewById(R.id.xListView);

        if (!TextUtils.isEmpty(backStr)) {
            TextView goBackText = (TextView) findViewById(R.id.list_goback_text);
            goBackText.setText(backStr);
        }

        Helper.setProgressFor6((ProgressBar) findViewById(R.id.mangerlist_baffle_progress));

        listView.setDividerHeight(0);

        // Both pull gestures are off, so the stopRefresh and stopLoadMore calls in handler only
        // reset the list's state.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        btn_verify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A blank or all-space entry runs T.showShort with a prompt and sends no query.
                // Otherwise the trimmed value is kept in the password field so later filter
                // submits send it too.
                String passWord = edt_passWord.getText().toString().trim();
                if (TextUtils.isEmpty(passWord)) {
                    T.showShort(AchievementActivity.this, "请输入密码");
                } else {
                    password = passWord;
                    baffleLayout.setVisibility(View.VISIBLE);
                    Helper.hideInputMethod(AchievementActivity.this,
                            edt_passWord);
                    querySalary(password);
                }
            }
        });

        // Title bar height comes from the app's proportions; the loading logo is 2.5 title heights
        // in integer math, e.g. titleH 120 gives 300 and 121 gives 302.
        topLayout.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(backIcon, proportion.title_backH,
                proportion.title_backW);
        Helper.setHeightAndWidth(loadLogo, 5 * proportion.titleH / 2,
                5 * proportion.titleH / 2);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化筛选框
        initPopWindow();
        // 筛选框
        screenLayout.setOnClickListener(new View.OnClickListener() {

            // Toggles the popup. Before showing it, every control is refilled from the fields, so
            // amounts or a name typed earlier but never submitted are replaced by the last applied
            // values.
            @Override
            public void onClick(View v) {
                // initUI has already built the popup, so this branch only runs if popupWindow was
                // cleared somewhere.
                if (null == popupWindow)
                    initPopWindow();
                // 如果当前pop在显示，那就影藏 否则显示
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    setQuarter(currentQuarter);
                    tv_belongYear.setText(year + "");

                    // The single-month text shows only when no quarter is selected; after a
                    // quarter submit monthbegin holds that quarter's first month but the text
                    // stays "--".
                    if (currentQuarter <= 0 && monthbegin > 0) {
                        tv_belongMonth.setText(monthbegin + "");
                    } else {
                        tv_belongMonth.setText("--");
                    }

                    if (billmonth > 0) {
                        tv_billingMonth.setText(billmonth + "");
                    } else {
                        tv_billingMonth.setText("--");
                    }

                    if (paymentmonth > 0) {
                        tv_paymentBack.setText(paymentmonth + "");
                    } else {
                        tv_paymentBack.setText("--");
                    }

                    if (moneybegin > 0) {
                        edt_amount_min.setText(moneybegin + "");
                    } else {
                        edt_amount_min.setText("");
                    }

                    if (moneyend > 0) {
                        edt_amount_max.setText(moneyend + "");
                    } else {
                        edt_amount_max.setText("");
                    }

                    if (TextUtils.isEmpty(name)) {
                        edt_name.setText("");
                    } else {
                        edt_name.setText(name);
                    }
                    // Drops the popup just below the title bar.
                    popupWindow.showAsDropDown(topLayout);
                    popupWindow.update();
                }
            }
        });
    }

    /**
     * Inflates the filter popup and binds its controls to the shared fields; each call replaces
     * the popup and every view field that points into it.
     */
    private void initPopWindow() {

        popupView = LayoutInflater.from(this).inflate(
                R.layout.screen_achievement_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_quarter1 = (TextView) popupView.findViewById(R.id.tv_quarter1);
        tv_quarter2 = (TextView) popupView.findViewById(R.id.tv_quarter2);
        tv_quarter3 = (TextView) popupView.findViewById(R.id.tv_quarter3);
        tv_quarter4 = (TextView) popupView.findViewById(R.id.tv_quarter4);
        tv_belongYear = (TextView) popupView.findViewById(R.id.tv_year);
        tv_belongMonth = (TextView) popupView.findViewById(R.id.tv_month);
        tv_billingMonth = (TextView) popupView
                .findViewById(R.id.tv_billingMonth);
        tv_paymentBack = (TextView) popupView.findViewById(R.id.tv_paymentBack);
        edt_amount_min = (EditText) popupView.findViewById(R.id.edt_amount_min);
        edt_amount_max = (EditText) popupView.findViewById(R.id.edt_amount_max);
        edt_name = (EditText) popupView.findViewById(R.id.edt_name);
        Button btn_submit = (Button) popupView.findViewById(R.id.submit_btn);
        Button btn_reset = (Button) popupView.findViewById(R.id.reset_btn);

        tv_belongYear.setOnClickListener(new PickListener(TYPE_YEAR));
        tv_belongMonth.setOnClickListener(new PickListener(TYPE_BELONGMONTH));
        tv_billingMonth
                .setOnClickListener(new PickListener(TYPE_BILLINGMONTH));
        tv_paymentBack.setOnClickListener(new PickListener(
                TYPE_PAYMENTBACKMONTH));

        tv_quarter1.setOnClickListener(new QuarterListener(1));
        tv_quarter2.setOnClickListener(new QuarterListener(2));
        tv_quarter3.setOnClickListener(new QuarterListener(3));
        tv_quarter4.setOnClickListener(new QuarterListener(4));

        // Reset restores the defaults in both the fields and the on-screen texts, but it does not
        // query. The current quarter selection is cleared along with its highlight.
        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 恢复默认

                // 季度
                tv_quarter1.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter2.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter3.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter4.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);

                // These fields change at once, so even if the popup is then closed without submit,
                // the next query (for example from the verify button) runs with the defaults.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                currentQuarter = 0;
                monthbegin = 0;
                monthend = 0;
                billmonth = 0;
                paymentmonth = 0;
                moneybegin = 0;
                moneyend = 0;
                name = "";
                tv_belongYear.setText(year + "");
                tv_belongMonth.setText("--");
                tv_billingMonth.setText("--");
                tv_paymentBack.setText("--");
                edt_amount_max.setText("");
                edt_amount_min.setText("");
                edt_name.setText("");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before validation, so when an entry is rejected both stay 0 and the
                // popup stays open with no query sent.
                moneybegin = 0;
                moneyend = 0;

                String amount_min = edt_amount_min.getText().toString().trim();
                String amount_max = edt_amount_max.getText().toString().trim();

                // Both bounds must parse as ints: text that is not a number or does not fit an int
                // is rejected, and so are equal bounds. Reversed bounds are swapped, e.g. min 500
                // and max 100 store moneybegin 100 and moneyend 500.
                if (!TextUtils.isEmpty(amount_min)
                        && !TextUtils.isEmpty(amount_max)) {
                    int _min, _max;
                    try {
                        _min = Integer.parseInt(amount_min);
                        _max = Integer.parseInt(amount_max);
                    } catch (Exception e) {
                        T.showShort(AchievementActivity.this,
                                "请输入正确的合同金额范围");
                        return;
                    }
                    if (_min == _max) {
                        T.showShort(AchievementActivity.this,
                                "请输入正确的合同金额范围");
                        return;
                    }
                    if (_min < _max) {
                        moneybegin = _min;
                        moneyend = _max;
                    } else {
                        moneybegin = _max;
                        moneyend = _min;
                    }
                } else if (TextUtils.isEmpty(amount_min)
                        && TextUtils.isEmpty(amount_max)) {

                } else {
                    // Only one bound was filled in; nothing is sent until both are given or both
                    // are left empty.
                    T.showShort(AchievementActivity.this, "请输入合同金额范围");
                    return;
                }

                // A quarter q becomes months 3q-2 to 3q, e.g. q 3 gives 7 to 9. With no quarter, a
                // nonzero monthend means an earlier quarter range is still stored, so both ends
                // are cleared; a zero monthend means monthbegin is a month picked in the dialog
                // and it is kept.
                switch (currentQuarter) {// 季度处理
                    case 1:
                        monthbegin = 1;
                        monthend = 3;
                        break;
                    case 2:
                        monthbegin = 4;
                        monthend = 6;
                        break;
                    case 3:
                        monthbegin = 7;
                        monthend = 9;
                        break;
                    case 4:
                        monthbegin = 10;
                        monthend = 12;
                        break;
                    default:
                        if (monthend != 0) {
                            monthbegin = 0;
                        }
                        monthend = 0;
                        break;
                }

                // Trimmed name; an empty value means no name filter.
                name = edt_name.getText().toString().trim();

                popupWindow.dismiss();
                querySalary(password);
            }
        });

        // A background drawable with outside-touchable lets a tap outside the popup close it, and
        // focusable lets its EditTexts take typing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Highlights only the chosen quarter and shows "--" for the single month. Any other value, 0
     * included, greys out all four quarters and leaves the month text as it is.
     */
    private void setQuarter(int quarter) {
        switch (quarter) {// 季度处理
            case 1:
                tv_quarter1
                        .setBackgroundResource(R.drawable.cb_blue_ellipse);
                tv_quarter2.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter3.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter4.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_belongMonth.setText("--");
                break;
            case 2:
                tv_quarter1.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter2
                        .setBackgroundResource(R.drawable.cb_blue_ellipse);
                tv_quarter3.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter4.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_belongMonth.setText("--");
                break;
            case 3:
                tv_quarter1.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter2.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter3
                        .setBackgroundResource(R.drawable.cb_blue_ellipse);
                tv_quarter4.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_belongMonth.setText("--");
                break;
            case 4:
                tv_quarter1.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter2.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter3.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter4
                        .setBackgroundResource(R.drawable.cb_blue_ellipse);
                tv_belongMonth.setText("--");
                break;
            default:
                tv_quarter1.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter2.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter3.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                tv_quarter4.setBackgroundResource(
                        R.drawable.cb_gray_ellipse);
                break;
        }
    }

    /**
     * Every reply first hides the baffle and resets the list's pull states. what 0 carries the
     * result list in obj, 1001 asks for the password, and any other code carries an error String
     * in obj that is passed to T.showShort when it is not empty.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            switch (msg.what) {
                case 0:
                    verificationLayout.setVisibility(View.GONE);
                    // An unchecked cast; a null or empty list shows the empty view instead of the
                    // list.
                    allList = (ArrayList<AchievementBean>) msg.obj;
                    if (null != allList && allList.size() != 0) {
                        // A new adapter starts at the top level, and the breadcrumb goes back to
                        // just the root, so a new query always opens at the root.
                        adapter = new AchievementAdapter(
                                AchievementActivity.this,
                                getDisplayList(ALL_CODE), adapterHandler);
                        listView.setAdapter(adapter);
                        tv_year.setText(year + "年");
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        yearLetterLayout.setVisibility(View.VISIBLE);
                        treeLayout.removeAllViews();
                        treeList.clear();
                        treeList.add(allBean);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        yearLetterLayout.setVisibility(View.GONE);
                    }
                    break;
                // Hides both the list and the empty view, leaving only the password form on
                // screen.
                case 1001:
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    verificationLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    String errorStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorStr)) {
                        T.showShort(AchievementActivity.this, errorStr);
                    }
                    break;
            }
            return true;
        }

    });

    /**
     * Moves the view to another level. The message comes from the adapter, which gets this
     * handler, and from taps on the breadcrumb; both bundle keys must be non-empty or the message
     * is ignored.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            final String code = bundle.getString("code");
            final String name = bundle.getString("name");
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                treeLayout.removeAllViews();
                // Returning to the root resets treeList; the breadcrumb views are rebuilt only in
                // the other branch, so here treeLayout stays empty.
                if (ALL_CODE.equals(code)) {
                    treeList.clear();
                    treeList.add(allBean);
                } else {
                    // Looks for the code in the current path. If it is missing, the level is one
                    // step deeper and gets appended. If it is found, every entry after it is
                    // dropped, e.g. [root, A, B] and a tap on A gives [root, A].
                    int temp = 0;
                    for (temp = 0; temp < treeList.size(); temp++) {
                        if (code.equals(treeList.get(temp).getCode())) {
                            break;
                        }
                    }
                    if (temp == treeList.size()) {
                        AchievementBean bean = new AchievementBean();
                        bean.setCode(code);
                        bean.setName(name);
                        treeList.add(bean);
                    } else {
                        for (int k = treeList.size() - 1; k > temp; k--) {
                            treeList.remove(k);
                        }
                    }
                    // Redraws the whole path: each entry gets a text view, and all but the last
                    // (the level on screen) get the highlight color and a trailing arrow image.
                    for (int i = 0; i < treeList.size(); i++) {
                        TextView textView = new TextView(
                                AchievementActivity.this);
                        final String treeName = treeList.get(i).getName();
                        final String treeCode = treeList.get(i).getCode();
                        textView.setText(treeName);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextSize(16);
                        textView.setClickable(false);
                        textView.setTag(i);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins and the arrow's 30x50 size are raw pixels, not density-scaled.
                        textParams.setMargins(2, 0, 7, 2);
                        textView.setLayoutParams(textParams);
                        treeLayout.addView(textView);

                        ImageView imageView = new ImageView(
                                AchievementActivity.this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(30, 50));
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.list_arrownext_a);
                        imageView.setImageBitmap(bitmap);

                        textView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tap sends its entry's own code and name back to this handler,
                                // so it takes the truncating path above; the root entry takes the
                                // ALL_CODE path.
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("code", treeCode);
                                bundle.putString("name", treeName);
                                message.setData(bundle);
                                adapterHandler.sendMessage(message);
                            }
                        });

                        if (i != treeList.size() - 1) {
                            textView.setClickable(true);
                            textView.setTextColor(Color.parseColor("#1BCBFF"));
                            treeLayout.addView(imageView);
                        }
                    }
                }
                // The list switches to the rows whose parent is the chosen code, or the top-level
                // rows for ALL_CODE.
                if (adapter != null) {
                    adapter.update(getDisplayList(code));
                } else {
                    adapter = new AchievementAdapter(AchievementActivity.this,
                            getDisplayList(code), adapterHandler);
                }
            }
            return true;
        }
    });


    /**
     * Binds one of the TYPE_ constants to a popup field so a tap opens showDate for it.
     */
    private class PickListener implements View.OnClickListener {
        private int type;

        public PickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            showDate(type);
        }

    }

    /**
     * Selecting the same quarter again clears it to 0; only the highlight changes now, and the
     * month range is built on submit.
     */
    private class QuarterListener implements View.OnClickListener {
        private int type;

        public QuarterListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (currentQuarter == type) {
                currentQuarter = 0;
            } else {
                currentQuarter = type;
            }
            setQuarter(currentQuarter);// 季度显示
        }
    }

    /**
     * Opens a date dialog that starts at the year field and the stored month for that type
     * (January if unset), with today's day of month.
     */
    public void showDate(final int type) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                switch (type) {
                    case TYPE_YEAR:
                        AchievementActivity.this.year = year;
                        tv_belongYear.setText(AchievementActivity.this.year + "");
                        break;
                    case TYPE_BELONGMONTH:
                        // A single month replaces any quarter: the quarter is cleared with its
                        // highlight, and monthend 0 tells submit to keep this month.
                        AchievementActivity.this.monthbegin = month + 1;
                        monthend = 0;
                        currentQuarter = 0;
                        tv_quarter1.setBackgroundResource(
                                R.drawable.cb_gray_ellipse);
                        tv_quarter2.setBackgroundResource(
                                R.drawable.cb_gray_ellipse);
                        tv_quarter3.setBackgroundResource(
                                R.drawable.cb_gray_ellipse);
                        tv_quarter4.setBackgroundResource(
                                R.drawable.cb_gray_ellipse);// 季度显示
                        tv_belongMonth.setText(AchievementActivity.this.monthbegin
                                + "");
                        break;
                    case TYPE_BILLINGMONTH:
                        AchievementActivity.this.billmonth = month + 1;
                        tv_billingMonth.setText(AchievementActivity.this.billmonth + "");
                        break;
                    case TYPE_PAYMENTBACKMONTH:
                        AchievementActivity.this.paymentmonth = month + 1;
                        tv_paymentBack.setText(AchievementActivity.this.paymentmonth + "");
                        break;
                }
                // dateDialog always points at the dialog opened last, which is the one this
                // callback belongs to.
                dateDialog.dismiss();
            }

        };
        // Default 1 becomes index 0 (January) in the dialog, and TYPE_YEAR always starts there.
        int mont = 1;
        switch (type) {
            case TYPE_BELONGMONTH:
                if (monthbegin > 0) {
                    mont = monthbegin;
                }
                break;
            case TYPE_BILLINGMONTH:
                if (billmonth > 0) {
                    mont = billmonth;
                }
                break;
            case TYPE_PAYMENTBACKMONTH:
                if (paymentmonth > 0) {
                    mont = paymentmonth;
                }
                break;
            default:
                break;
        }
        Calendar calendar = Calendar.getInstance();
        dateDialog = new DatePickerDialog(this, listener, year, mont - 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        // The empty handler lets Cancel close the dialog with no field changed.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface,
                                int i) {
            }
        });

        dateDialog.show();
        // Searched after show(), through the dialog's whole view tree, for its picker.
        DatePicker dp = findDatePicker((ViewGroup) (dateDialog.getWindow()
                .getDecorView()));
        // Hides columns by position inside the picker's first nested layout: index 2 always, then
        // index 1 for the year picker and index 0 for month pickers. This depends on the platform
        // picker's own view structure.
        if (dp != null) {
            ((ViewGroup) (((ViewGroup) dp.getChildAt(0)).getChildAt(0)))
                    .getChildAt(2).setVisibility(View.GONE);
            if (type == TYPE_YEAR) {
                ((ViewGroup) (((ViewGroup) dp.getChildAt(0)).getChildAt(0)))
                        .getChildAt(1).setVisibility(View.GONE);
            } else {
                ((ViewGroup) (((ViewGroup) dp.getChildAt(0)).getChildAt(0)))
                        .getChildAt(0).setVisibility(View.GONE);
            }
        }
    }

    // 在视图树中查找DatePicker，用于隐藏日期列
    private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first search that returns the first DatePicker found, or null when group is null
        // or holds none.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

}
