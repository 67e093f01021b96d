/*
 * Lists a fixed set of bookings handed over in the list extra, reusing the room-management layout
 * with search, add, refresh and paging turned off. onCreate reads the extras and builds the UI,
 * then shows either the no-data layout or the list through NoMRMeetBookMoreAdapter. Back, from the
 * title or the hardware key, closes the screen with a slide-right animation.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.adapter.NoMRMeetBookMoreAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class NoMRMeetBookMoreListActivity extends BaseWatcherActivity {
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLayout;
    private ImageView img_back;
    private TextView tv_back;
    private String backText;
    private RelativeLayout baffleLayout;
    private RelativeLayout noDataLayout;
    private XListView listView;
    private NoMRMeetBookMoreAdapter adapter;
    /**
     * The initial empty list is replaced in onCreate by the extra, which may be null.
     */
    private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_mrmanage);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        // The list is read as a Serializable extra, matching the ArrayList put by the caller. A
        // missing extra leaves list null, which the check below treats like an empty list.
        list = (ArrayList<MRBookBean>) intent.getSerializableExtra("list");
        // initUI must run first because the branches below use noDataLayout and listView, which it
        // finds.
        initUI();
        if (list == null || list.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // The refresh and load-more headers are stopped even though both are disabled. adapter
            // is set only here, so on create the first branch builds it and hands it the list.
            listView.stopRefresh();
            listView.stopLoadMore();
            if (adapter == null) {
                adapter = new NoMRMeetBookMoreAdapter(this, list);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
            }
            listView.setPullLoadEnable(false);// 不分页
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);
        // Search, add and paging are all turned off because the list is fixed and complete when it
        // arrives.
        findViewById(R.id.searchLayout).setVisibility(View.GONE);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goback();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.more_meet));

        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        ImageView nonedata_img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
        Helper.setHeightAndWidth(nonedata_img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        listView = (XListView) findViewById(R.id.listview);
        // ListView.setDivider resets the divider height to the drawable's own height, so the
        // one-pixel height has to be set after the drawable.
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        listView.setDividerHeight(1);
        // Empty callbacks: pull refresh and load more are disabled, so there is nothing to reload.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Title bar and back icon are sized from LayoutProportion, the same way as the booking
        // screen that opens this one.
        ViewGroup.LayoutParams titleLp = titeLayout.getLayoutParams();
        titleLp.height = lp.titleH;
        ViewGroup.LayoutParams layoutParams = img_back.getLayoutParams();
        layoutParams.height = lp.title_backH;
        layoutParams.width = lp.title_backW;

        LinearLayout addLayout = (LinearLayout) this.findViewById(R.id.addLayout);
        addLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the slide-right exit animation, matching the booking screen.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes through goback so the exit animation is the same as the
        // title button's.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
