/*
 * Shows a project's attendance records, passed in whole by the caller, in a ListView placed in the
 * navigation base layout. The title comes from the "title" extra and the records from the
 * serialized "worklist" extra, and ProjectAttendAdapter draws each record.
 */
package com.cyvonia.cam.android.project.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.project.adapter.ProjectAttendAdapter;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;

/**
 * 项目出勤 列表
 * 
 */
public class ProjectAttendListActivity extends NavigationBaseActivity {

    private CAMApp app;
    private LayoutProportion lp;

    private ProjectAttendAdapter adapter;
    private ListView pwListView;
    private ArrayList<ProjectWork> pwList;
    private String titleStr;

    public static final String TITLE = "title";
    public static final String WORK_LIST = "worklist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        lp = app.getProportion();
        titleStr = getIntent().getStringExtra(TITLE);
        // A missing list becomes an empty one in initListView, so the adapter never receives null.
        pwList = (ArrayList<ProjectWork>) getIntent()
                .getSerializableExtra(WORK_LIST);

        initTilte();
        initListView();
    }

    private void initListView() {
        pwListView = new ListView(this);
        pwListView.setDivider(getResources().getDrawable(
                R.drawable.shepi_divider));
        if (pwList == null) {
            pwList = new ArrayList<ProjectWork>();
        }

        adapter = new ProjectAttendAdapter(this, app, pwList);
        pwListView.setAdapter(adapter);
        // The list goes into body, the content area inherited from NavigationBaseActivity.
        body.addView(pwListView);
        adapter.notifyDataSetChanged();
    }

    private void initTilte() {
        this.title.setText(titleStr);
        backText.setText("返回");
        // Long titles are capped at 80% of the layout width and cut in the middle.
        title.setMaxWidth((int) (lp.layoutW * 0.8));
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

}
