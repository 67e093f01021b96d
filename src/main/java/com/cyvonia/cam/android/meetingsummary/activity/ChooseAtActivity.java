/*
 * A screen that lists every staff member of the current tenant, sorted and grouped by first
 * letter, with a side bar for jumping between letters. onCreate loads the staff map and reads the
 * back-label extra before initUI, and initUI must run before initData, because initData fills
 * listView, noDataLayout and slideBar. When a member is tapped, MemberAdapter sends a Message to
 * adapterHandler with the Staff as obj. The handler returns that Staff under EXTRA_DATA with
 * RESULT_OK and closes the screen. Leaving by the back key or the back area sets no result, so the
 * caller receives the Activity default, RESULT_CANCELED.
 */
package com.cyvonia.cam.android.meetingsummary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.meetingsummary.adapter.MemberAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseAtActivity extends BaseWatcherActivity {
    /**
     * The result Intent key under which the chosen Staff is returned.
     */
    public final static String EXTRA_DATA = "extra_data";
    private ImageView img_back;
    private TextView tv_back;
    /**
     * Taken from the "back" extra. When non-empty, it replaces the back label's text.
     */
    private String backText;
    private LayoutProportion lp;
    private CAMApp app;
    private MemberAdapter adapter;
    private XListView listView;
    private HashMap<String, Staff> staffMap;
    private RelativeLayout baffleLayout;  //等待界面
    private RelativeLayout noDataLayout;  //无数据布局
    private SideBar slideBar = null;  //侧边按字母排序所点击的按钮
    private RelativeLayout titeLayout;  //标题栏

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_mslist);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);

        backText = getIntent().getStringExtra("back");

        initUI();

        initData();
    }

    /**
     * Returns true so the Message counts as handled. msg.obj is cast straight to Staff.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            Staff staff = (Staff) msg.obj;

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA, staff);
            setResult(RESULT_OK, intent);
            goback();
            return true;
        }
    });

    private void initData() {

        ArrayList<Staff> staffList = new ArrayList<Staff>();

        Utils util = new Utils();
        ChooseUtil chooseUtil = new ChooseUtil();
        // The map's staff are copied into a fresh list and then sorted, so the adapter receives
        // them in display order.
        staffList.addAll(util.getStaffListHasSelf(staffMap));
        StaffSet.sort(staffList);

        // Called on the sorted list before it goes to the adapter.
        chooseUtil.isFirstLetterVisible(staffList);

        adapter = new MemberAdapter(ChooseAtActivity.this, staffList,
                adapterHandler, listView);

        listView.setAdapter(adapter);
        // As the list scrolls, the side bar highlights the first letter of the top visible item.
        adapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {

            @Override
            public void onScroll(char firstVisibleItemLetter) {
                if (null != slideBar)
                    slideBar.setLightLetter(firstVisibleItemLetter);
            }
        });

        // An empty list hides the list and shows the "无参与人员" layout instead.
        if (staffList.size() == 0) {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void initUI() {
        View baffleView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) baffleView.findViewById(
                R.id.progressBar1);
        Helper.setProgressFor6(pb);

        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("选择参与人员");

        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(baffleView);
        // The waiting overlay is attached and then switched off at once. initData builds the list
        // on the main thread, so no loading state follows.
        Helper.waitingOff(baffleLayout);

        View search_share_title_layout = findViewById(
                R.id.searchLayout);
        search_share_title_layout.setVisibility(View.GONE);

        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });

        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ImageView img_no_data = (ImageView) findViewById(
                R.id.leavehistory_list_none_img);
        // The no-data image is a square 2.5 times the title height. For example, titleH 96 gives
        // 240 × 240.
        Helper.setHeightAndWidth(img_no_data, lp.titleH * 5 / 2,
                lp.titleH * 5 / 2);

        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        listView = (XListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // Pull-to-load and pull-to-refresh are both off, because the list is filled once from the
        // in-memory map.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        findViewById(R.id.img_add).setVisibility(View.GONE);

        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;
        TextView nonet_text = (TextView) findViewById(
                R.id.leavehistory_list_none_text);
        nonet_text.setText("无参与人员");

        slideBar = (SideBar) findViewById(R.id.choose_staff_slidebar);
        slideBar.setVisibility(View.VISIBLE);
        slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
    }

    private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (null != adapter) {
                // "#" jumps to the top. Any other letter maps to its section's first position, and
                // -1 (no staff under that letter) leaves the list where it is.
                if (s.equals("#") && null != listView) {
                    listView.setSelection(0);// 定位到首位
                } else {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1 && null != listView) {
                        listView.setSelection(position);
                    }

                }
            }
        }

    }

    private void goback() {
        // The slide-right animation is applied after finish(), replacing the default exit
        // transition.
        finish();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and leaves the same way as the back area, without setting a
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
