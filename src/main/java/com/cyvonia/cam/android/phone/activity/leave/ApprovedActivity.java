/*
 * Shows a read-only list of approval records passed in through the "approved" intent extra.
 * onCreate reads the extras. initView sizes the title and sets up the list with pull-to-refresh
 * and load-more turned off. initData then filters the records against the current tenant's staff
 * map and hands the records it keeps to ApprovedAdapter. Nothing is fetched here; the list shows
 * only what the caller supplied.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.model.ApprovedAdapter;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已审批列表
 * 
 */
public class ApprovedActivity extends BaseWatcherActivity {
    private CAMApp app;
    private TextView backTv = null;
    private RelativeLayout backLayout = null;
    private XListView approved = null;
    private ArrayList<LeaveApproved> approveds;
    private String backText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        backText = getIntent().getStringExtra("back_text");
        // Null when the caller passes no list; initData then sets no adapter and the list stays
        // empty.
        approveds = (ArrayList<LeaveApproved>) getIntent().getSerializableExtra(
                "approved");
        setContentView(R.layout.activity_leave_approved);

        initView();
        initData();
    }

    private void initView() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        backTv = (TextView) findViewById(R.id.leave_approved_back_tv);
        backLayout = (RelativeLayout) findViewById(R.id.leave_approved_back_layout);
        ImageView back = (ImageView) findViewById(R.id.leave_approved_back);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.leave_approved_title);
        Helper.setHeightAndWidth(back, proportion.title_backH,
                proportion.title_backW);
        title.getLayoutParams().height = proportion.titleH;

        approved = (XListView) findViewById(R.id.leave_approved_list);
        // Divider, fading edge and cache colour are set in code rather than taken from the layout.
        approved.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        approved.setDividerHeight(1);
        approved.setFadingEdgeLength(0);
        approved.setCacheColorHint(0);
        // Both pull gestures are off because the data is a fixed snapshot from the intent, with
        // nothing to reload.
        approved.setPullLoadEnable(false);
        approved.setPullRefreshEnable(false);

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApprovedActivity.this.finish();
            }
        });
    }

    private void initData() {
        if(!StringUtil.isEmpty(backText)){
            backTv.setText(backText);
        }
        // Staff of the current tenant, keyed by id; this map decides which records are kept.
        HashMap<String, Staff> staffs = app.getStaffMap(app.getTenant(), false);
        if (approveds != null && approveds.size() > 0) {

            // Despite its name, this list collects the records to keep, and it is what the adapter
            // receives.
            ArrayList<LeaveApproved> removeErrorAppids = new ArrayList<LeaveApproved>();

            for (int i = 0; i < approveds.size(); i++) {
                LeaveApproved mLeaveApproved = approveds.get(i);
                // Null entries are skipped, so they never reach the adapter.
                if (null != mLeaveApproved) {
                    // 按审批人过滤：只保留空审批人或本租户员工中存在的审批人
                    if (!"00000000000000000000000000000000".equals(mLeaveApproved.auditorid)
                            && !staffs.containsKey(mLeaveApproved.auditorid)) {

                    } else {
                        // Reached when the auditor id equals the fixed id constant or belongs to a
                        // known staff member. For example, with staff ids {a, b}, records audited
                        // by a, c and b yield a list of a and b, in their original order.
                        removeErrorAppids.add(mLeaveApproved);
                    }
                }
            }

            // The adapter is given the list view as well as the filtered records.
            ApprovedAdapter adapter = new ApprovedAdapter(this,
                    removeErrorAppids, approved);
            approved.setAdapter(adapter);
        }
    }

}
