package com.cyvonia.cam.android.evaluatestaff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.evaluatestaff.adapter.EvaMeAdapter;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaMe;
import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;
import com.cyvonia.cam.android.evaluatestaff.task.EvaMeListTask;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 我收到的评价：分页列表，点击查看详情；带id（推送）时只显示这一条
 */
public class EvaMeActivity extends BaseWatcherActivity {

    private static final int LIMIT = 20;

    private XListView listView;
    private TextView nodataTv;
    private RelativeLayout waitforLay;
    private EvaMeAdapter adapter;
    private String id;
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evame);
        id = getIntent().getStringExtra("id");
        RelativeLayout navLay = (RelativeLayout) findViewById(R.id.navi_lay);
        NavigationViewCommon navView = new NavigationViewCommon(this, naviHandler,
                getIntent().getStringExtra("back"), "我的评价");
        navLay.addView(navView);
        nodataTv = (TextView) findViewById(R.id.nodata_tv);
        waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);
        listView = (XListView) findViewById(R.id.list_evame);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new EvaMeAdapter(this, new ArrayList<EvaMe>());
        adapter.setCallBack(new EvaMeAdapter.CallBack() {
            @Override
            public void onListenDetail(EvaMe data) {
                Intent intent = new Intent(EvaMeActivity.this, EvaDetailActivity.class);
                intent.putExtra("back", "我的评价");
                intent.putExtra(EvaDetailActivity.EXTRA_TITLE, "评价详情");
                intent.putExtra(EvaDetailActivity.EXTRA_DATA, data);
                intent.putExtra(EvaDetailActivity.EXTRA_DETAIL_TYPE, EvaDetailActivity.DETAIL_TYPE_STAFF);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                query();
            }
        });
        waitforLay.setVisibility(View.VISIBLE);
        query();
    }

    private void query() {
        new EvaMeListTask(this, listHandler, null).exe(id, "", LIMIT, offset, null);
    }

    private Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NavigationViewCommon.MESSAGE_GOBACK) {
                finish();
            }
        }
    };

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitforLay.setVisibility(View.GONE);
            listView.stopLoadMore();
            switch (msg.what) {
                case 0:
                    ArrayList<EvaMe> datas = (ArrayList<EvaMe>) msg.obj;
                    ArrayList<EvaMe> list = offset == 0 ? new ArrayList<EvaMe>() : new ArrayList<EvaMe>(adapter.getList());
                    list.addAll(datas);
                    offset = list.size();
                    adapter.setList(list);
                    listView.setPullLoadEnable(msg.arg1 == EvaJson.MORE && datas.size() > 0);
                    nodataTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    if (msg.obj != null) {
                        T.showShort(EvaMeActivity.this, String.valueOf(msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
