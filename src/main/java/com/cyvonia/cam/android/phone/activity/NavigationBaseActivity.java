/*
 * Base screen that puts a shared navigation-bar layout on screen, looks up its many views into
 * fields (most public, for subclasses to reach), sizes them from the app's LayoutProportion and
 * wires the back and clear-search clicks. onCreate sets up the system bar, runs the superclass
 * setup, inflates the layout and caches the proportion before calling initNavigationBar.
 * initNavigationBar looks up every view, then initproportion sizes them, then iniEvent attaches
 * listeners; each step dereferences fields filled by the one before. The back button and the
 * hardware back key both finish the screen with the same right-slide animation.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customerinfo.view.BarChart;
import com.cyvonia.cam.android.customerinfo.view.LabelView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 导航栏
 */
public class NavigationBaseActivity extends BaseWatcherActivity {

    private CAMApp app;
    /**
     * Filled from CAMApp.getInstance() in initNavigationBar, while proportion is filled from
     * getApplication() in onCreate; sizing code reads from both.
     */
    private LayoutProportion lp = null;
    public RelativeLayout layout = null;
    public TextView title = null;
    public ProgressBar hprogressBar = null;
    public RelativeLayout body = null;
    public RelativeLayout backLayout = null;
    public LinearLayout topRigthBtnLay = null,
            topRightSecondBtnLay = null;
    private RelativeLayout titlebodyLay = null;// 标题下拉区域
    public RelativeLayout generalTitleLay = null,
            searchLay = null;
    // 可切换的标题栏
    private RelativeLayout switchtableTileLay = null;
    public RelativeLayout baffleLayer = null;
    public RelativeLayout nodataLay = null;
    public RelativeLayout bottomLay = null;
    public RelativeLayout staffLv, deptLv, dateSelect;
    public RelativeLayout btn_lay;
    public TextView nodatatext;
    // 暂无数据图片
    private ImageView noDataImg = null;
    // 标题向下按钮
    public ImageView titleImage = null;
    public ImageView backIcon = null;
    public ImageView deleteImg = null;
    public ImageView filterImg = null;
    public ImageView nextMonth = null;
    public ImageView preMonth = null;
    public ImageView topRigthImg = null,
            topRigthSecondImg = null;
    public TextView title_tv_left, title_tv_rigth,
            backText = null,
            selMonth = null;
    public TextView topRigthBtnText = null,
            topRigthSecondBtnText = null;
    public RelativeLayout deptTag, staffTag, sumLayout;

    public TextView sumTv;
    public BarChart barChart;
    public LabelView labelView;

    // 导航栏中公共控件
    public EditText bottomEdit = null,
            searchBox = null;
    public View searchLine = null;
    public Button sendBtn = null;
    public ImageView searchImg = null;
    public TextView waitTv = null;
    private ProgressBar progressBar = null;
    /**
     * Set in onCreate before initNavigationBar runs, because the dept and staff sizing and
     * initproportion read it.
     */
    private LayoutProportion proportion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the system-bar setup is in place before any superclass
        // creation logic.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_navigation_bar);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        // 获取导航栏中资源
        initNavigationBar();
    }

    // 设置进度条层
    public void setBafflePlater(RelativeLayout layout, boolean enable) {
        // Shows the given layer when enable is true and removes it from layout (GONE, not
        // INVISIBLE) otherwise; a null layout throws.
        if (enable) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    // 设置文本，空文本不设置
    public void setTextView(TextView view, String key) {
        // A null view or a key that StringUtil.isEmpty reports as empty leaves the view's current
        // text unchanged instead of blanking it.
        if (null != view && !StringUtil.isEmpty(key)) {
            view.setText(key);
        }
    }

    /**
     * 初始化控件
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        searchLay = (RelativeLayout) findViewById(R.id.search_lay);
        searchImg = (ImageView) findViewById(R.id.search_image);
        deptLv = (RelativeLayout) findViewById(R.id.dept_lv);
        staffLv = (RelativeLayout) findViewById(R.id.staff_lv);
        // Dept and staff tabs get identical size, width titleW and height topH from proportion.
        deptLv.getLayoutParams().width = proportion.titleW;
        deptLv.getLayoutParams().height = proportion.topH;
        staffLv.getLayoutParams().width = proportion.titleW;
        staffLv.getLayoutParams().height = proportion.topH;

        layout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        hprogressBar = (ProgressBar) findViewById(R.id.load_progress);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        preMonth = (ImageView) findViewById(R.id.pre_month);
        nextMonth = (ImageView) findViewById(R.id.next_month);
        nodatatext = (TextView) findViewById(R.id.list_none_text);
        selMonth = (TextView) findViewById(R.id.date);
        deptTag = (RelativeLayout) findViewById(R.id.deptTag);
        staffTag = (RelativeLayout) findViewById(R.id.staffTag);
        sumTv = (TextView) findViewById(R.id.sumTv);
        barChart = (BarChart) findViewById(R.id.chart);
        labelView = (LabelView) findViewById(R.id.label);
        sumLayout = (RelativeLayout) findViewById(R.id.sum_layout);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        topRigthBtnLay = (LinearLayout) findViewById(R.id.navigation_right_layout);
        topRightSecondBtnLay = (LinearLayout) findViewById(R.id.navigation_right_second_layout);
        generalTitleLay = (RelativeLayout) findViewById(R.id.general_title_lay);
        titlebodyLay = (RelativeLayout) findViewById(R.id.navigation_title_pull_layout);
        baffleLayer = (RelativeLayout) findViewById(R.id.navigation_baffle_layer);
        nodataLay = (RelativeLayout) findViewById(R.id.list_none_layout);
        bottomLay = (RelativeLayout) findViewById(R.id.navigation_comment_lay);
        switchtableTileLay = (RelativeLayout) findViewById(R.id.switchable_title_lay);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        titleImage = (ImageView) findViewById(R.id.navigation_title_pull);
        noDataImg = (ImageView) findViewById(R.id.list_none_img);
        dateSelect = (RelativeLayout) findViewById(R.id.date_select);
        bottomEdit = (EditText) findViewById(R.id.navigation_comment);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        title_tv_left = (TextView) findViewById(R.id.tv_orga_top_center_department);
        title_tv_rigth = (TextView) findViewById(R.id.tv_orga_top_center_staff);
        topRigthBtnText = (TextView) findViewById(R.id.navigation_right_text);
        topRigthSecondBtnText = (TextView) findViewById(R.id.navigation_right_second_text);
        topRigthImg = (ImageView) findViewById(R.id.navigation_right_create);
        topRigthSecondImg = (ImageView) findViewById(R.id.navigation_right_second_filter);
        filterImg = (ImageView) findViewById(R.id.navigation_right_filter);

        deleteImg = (ImageView) findViewById(R.id.search_delete);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchLine = (View) findViewById(R.id.search_line);
        // 发送按钮
        sendBtn = (Button) findViewById(R.id.navigation_btn_send);
        // 进度条页面初始化
        progressBar = (ProgressBar) findViewById(R.id.navigation_baffle_progress);
        waitTv = (TextView) findViewById(R.id.navigation_baffle_tv);
        // 公告底部按钮
        btn_lay = (RelativeLayout) findViewById(R.id.announce_bottom_btn);
        // Applied to the baffle progress bar once it has been looked up.
        Helper.setProgressFor6(progressBar);
        // 设置控件的宽高属性
        initproportion();
        // Runs after initproportion; both need every view above to be found, so an id missing from
        // new_navigation_bar causes a NullPointerException here.
        iniEvent();

    }

    /**
     * 控件宽高
     */
    private void initproportion() {
        // The bar height comes from lp.titleH, while the no-data image below uses
        // proportion.titleH.
        layout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        searchLay.getLayoutParams().height = proportion.searchH;
        // Filter icon and second right icon are squares sized as a fraction of screen height,
        // truncated to int: a screenH of 1000 gives 28.387, so each is 28 px.
        Helper.setHeightAndWidth(filterImg, (int) (lp.screenH * 0.028387096F),
                (int) (lp.screenH * 0.028387096F));
        Helper.setHeightAndWidth(topRigthSecondImg,
                (int) (lp.screenH * 0.028387096F), (int) (lp.screenH * 0.028387096F));
        // Label view height, 30 dp converted to pixels.
        int h = DensityUtil.dip2px(app, 30f);

        // Width is screen width minus 20 dp on each side minus 30 px: with screenW 1080 and dip2px
        // returning 60, that is 1080 - 120 - 30 = 930.
        labelView.getLayoutParams().width = proportion.screenW
                - DensityUtil.dip2px(app, 20f) * 2
                - 30;
        labelView.getLayoutParams().height = h;
        // Local list that shadows the title field; its two labels go to labelView with the same
        // width computed above.
        ArrayList<String> title = new ArrayList<String>();
        title.add("客户数");
        title.add("拜访次数");
        labelView.setData(title, proportion.screenW
                - DensityUtil.dip2px(app, 20f) * 2
                - 30);

        // The title pull-down area is three title widths wide, and the no-data image is a square
        // of three title heights.
        titlebodyLay.getLayoutParams().width = proportion.titleW * 3;
        Helper.setHeightAndWidth(noDataImg, proportion.titleH * 3,
                proportion.titleH * 3);
    }

    /**
     * 事件响应
     */
    private void iniEvent() {
        // 返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with push_right_in/push_right_out matches what onKeyDown does for the
                // hardware back key.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            }
        });

        topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search box; the box keeps focus and any other state.
                searchBox.setText("");
            }
        });

    }

    // 返回的文字
    public void setBackText(String backStr) {
        // The same label is checked in onKeyDown to decide whether result code 3 is set.
        backText.setText(backStr);

    }

    // 标题栏的文字内容
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    // 标题栏右边按钮的文字内容
    public void setTopRigthBtnText(String rightBtnText) {
        topRigthBtnText.setText(rightBtnText);
    }

    /**
     * 显示普通标题栏
     */
    public void showGeneralTitle() {
        // Only one of the two title areas is visible at a time; this shows the plain one.
        generalTitleLay.setVisibility(View.VISIBLE);
        switchtableTileLay.setVisibility(View.GONE);
    }

    /**
     * 显示可切换标题栏
     */
    public void showSwitchTitle2() {
        // Hides the plain title area and shows the switchable one.
        generalTitleLay.setVisibility(View.GONE);
        switchtableTileLay.setVisibility(View.VISIBLE);
    }

    /**
     * 显示可切换标题栏
     */
    public void showSwitchTitle3() {
        // Same visibility change as showSwitchTitle2.
        generalTitleLay.setVisibility(View.GONE);
        switchtableTileLay.setVisibility(View.VISIBLE);
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, finish with the slide animation, then still pass the event to the superclass
        // and return its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 3 is set only when the back label's text equals "返回"; any other label
            // finishes without setting a result.
            if (backText.getText().equals("返回"))
                setResult(3);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
