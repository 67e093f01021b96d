/*
 * Lists the projects returned by ProjectPostUtil.queryManage and opens ProjectSettingActivity for
 * the tapped one. onCreate looks up the views, sizes the title bar, sets the listeners and then
 * starts the query with the baffle layer shown. manageProjHandler takes the reply, fills projList,
 * binds a fresh adapter and hides the baffle. projList is shared: the handler appends to it and
 * the item click listener reads from it by position.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.ProjectSetingListAdapter;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.utils.ProjectPostUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 项目列表设置页
 *
 */
public class ProjectListSettingActivity extends BaseWatcherActivity {

    private LayoutProportion proportion;
    private RequestURL res;// 接口集合
    private CAMApp app;// 程序实例
    private RelativeLayout titleLay, gobacklay, body, baffler;
    private ImageView gobackImg;
    /**
     * Backing data for both the adapter and item clicks; list positions index straight into it.
     */
    private ArrayList<Project> projList;
    private ProjectSetingListAdapter adapter;
    private ListView listView;

    /**
     * initView must run first because initParam, initEvent and queryManagerProject all use the
     * views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 沉浸式状态栏
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list_setting);
        app = (CAMApp) getApplication();
        // 布局比例
        proportion = app.getProportion();
        // 初始化接口集合
        res = app.getRequestUrl();
        projList = new ArrayList<Project>();
        initView();
        initParam();
        initEvent();
        queryManagerProject();
    }

    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // The clicked position matches projList because the adapter is built on that same list;
        // the Project goes to the next screen as a Serializable extra under the key project.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ProjectListSettingActivity.this,
                        ProjectSettingActivity.class);
                intent.putExtra("project", (Serializable) projList.get(position));
		        startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Created with the no-argument constructor during field initialization, so it binds to the
     * Looper of the thread that builds the activity.
     */
    private Handler manageProjHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // what 0 carries an ArrayList of Project; a null or empty list leaves the list view as
            // it was.
            case 0: {
                @SuppressWarnings("unchecked")
                ArrayList<Project> list = (ArrayList<Project>) msg.obj;
                if (null != list && list.size() > 0) {
                    projList.addAll(list);
                    adapter = new ProjectSetingListAdapter(ProjectListSettingActivity.this, projList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
                break;
            // what 1 carries a message String, shown as a long toast.
            case 1:
                Toast.makeText(ProjectListSettingActivity.this, (String) msg.obj,
                        Toast.LENGTH_LONG).show();
                break;
            }
            // Runs for every message, including unknown what codes, so the baffle comes down once
            // any reply arrives.
            baffler.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    public void queryManagerProject() {
        // The baffle layer stays visible from here until manageProjHandler handles a message.
        baffler.setVisibility(View.VISIBLE);
        ProjectPostUtil.queryManage(this, manageProjHandler);
    }

    private void initParam() {
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.project_list_setting_top);
        gobacklay = (RelativeLayout) findViewById(R.id.project_list_setting_goback);
        gobackImg = (ImageView) findViewById(R.id.project_list_setting_goback_icon);
        body = (RelativeLayout) findViewById(R.id.project_list_setting_body);
        baffler = (RelativeLayout) findViewById(R.id.project_list_setting_baffle_layer);
        // The ListView is created in code and added to the body layout to fill it.
        listView = new ListView(this);
        body.addView(listView, Helper.fillparent);
    }

}
