/*
 * Shows the details of one allograph record passed in the intent under "allograph": its staff,
 * date, check-in and check-out times, and memo. onCreate reads the record, initView wires and
 * sizes the views, and initData fills them. initData's call to getStaffName also fills staffList,
 * which the staff row's click listener reads later to open MeetMemberActivity with those members.
 * A time of -1 marks a missing check-in or check-out, and the matching row is hidden.
 */
package com.cyvonia.cam.android.allograph.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.allograph.model.Allograph;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AllographListDetailActivity extends BaseWatcherActivity {

    // 布局
    private RelativeLayout title_layout, goback_layout, selectStaff_layout,
            date_layout, checkin_layout, checkout_layout, remark_layout,
            sumbit_layout;

    // 控件
    private ImageView goback_icon, selectStaff_icon;
    private TextView selectStaff_tv, date_tv, checkin_tv, checkout_tv,
            remark_tv, datetitle_tv, remarktitle_tv;

    // 对象
    private CAMApp app;
    private LayoutProportion lp;

    // 数据
    private ArrayList<Staff> staffList = new ArrayList<Staff>();

    /**
     * Intent extra key; this activity puts true under it when it starts MeetMemberActivity.
     */
    public static final String ISFROMALLOGRAPH = "fromallograph";
    /**
     * Set once in onCreate from the intent extra. initData uses it without a null check, so the
     * extra must be present.
     */
    private Allograph allographDetail;

    /**
     * SimpleDateFormat truncates the year only for exactly two letters, so "yyy" prints the full
     * year. Both formats use the default time zone and locale.
     */
    private SimpleDateFormat date_sdf = new SimpleDateFormat("yyy-MM-dd"), time_sdf = new SimpleDateFormat(
            "HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allographlistdetail);

        app = CAMApp.getInstance();
        lp = app.getProportion();

        allographDetail = (Allograph) getIntent().getSerializableExtra(
                "allograph");

        initView();
        // initView must run first, because initData writes into the views that initView looks up.
        initData();
    }

    /*
     * 功能：初始化控件
     */
    private void initView() {
        title_layout = (RelativeLayout) findViewById(R.id.allographdetail_top_layout);
        selectStaff_layout = (RelativeLayout) findViewById(R.id.allographdetail_staff_lay);
        date_layout = (RelativeLayout) findViewById(R.id.allographdetail_date_lay);
        checkin_layout = (RelativeLayout) findViewById(R.id.allographdetail_checkin_type_lay);
        checkout_layout = (RelativeLayout) findViewById(R.id.allographdetail_checkout_type_lay);
        remark_layout = (RelativeLayout) findViewById(R.id.allographdetail_remark_lay);
        goback_layout = (RelativeLayout) findViewById(R.id.allographdetail_goback);

        goback_icon = (ImageView) findViewById(R.id.allographdetail_goback_icon);
        selectStaff_icon = (ImageView) findViewById(R.id.staff_enter_img);

        selectStaff_tv = (TextView) findViewById(R.id.staff_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        checkin_tv = (TextView) findViewById(R.id.checkin_text);
        checkout_tv = (TextView) findViewById(R.id.checkout_text);
        remark_tv = (TextView) findViewById(R.id.allographdetail_remark_tv);
        datetitle_tv = (TextView) findViewById(R.id.date_title);
        remarktitle_tv = (TextView) findViewById(R.id.allographdetail_remark_text);

        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllographListDetailActivity.this.onBackPressed();
                AllographListDetailActivity.this.finish();
            }
        });

        selectStaff_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // staffList is filled by initData after this listener is attached. The check keeps
                // a record with no matched staff from opening the member screen.
                if (null != staffList && staffList.size() > 0) {
                    Intent intent = new Intent(
                            AllographListDetailActivity.this,
                            MeetMemberActivity.class);
                    intent.putExtra("members", staffList);
                    intent.putExtra("type", 0);
                    intent.putExtra(ISFROMALLOGRAPH, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });

        initProportion();
    }

    /*
     * 功能：初始化控件的长度宽度
     */
    private void initProportion() {
        title_layout.getLayoutParams().height = lp.titleH;

        selectStaff_layout.getLayoutParams().height = lp.tableRowH;
        date_layout.getLayoutParams().height = lp.tableRowH;
        checkin_layout.getLayoutParams().height = lp.tableRowH;
        checkout_layout.getLayoutParams().height = lp.tableRowH;
        remark_layout.getLayoutParams().height = lp.tableRowH_Reason;

        goback_icon.getLayoutParams().height = lp.title_backH;
        goback_icon.getLayoutParams().width = lp.title_backW;

        selectStaff_icon.getLayoutParams().height = (int) (lp.item_enter);
        selectStaff_icon.getLayoutParams().width = (int) (lp.item_enter);

        // Example: a tableRowH of 120 and a date-title text size of 40 give (120 − 60) / 2 = 30
        // pixels of top padding, centering about 1.5 text heights in the row. Both remark views
        // use the date title's size.
        int padding = (int) ((lp.tableRowH - datetitle_tv.getTextSize() * 1.5f) / 2);
        remarktitle_tv.setPadding(0, padding, 0, 0);
        remark_tv.setPadding(0, padding, 0, 0);

    }

    /*
     * 功能：显示数据
     */
    private void initData() {

        selectStaff_tv.setText(getStaffName(allographDetail.getStaffidList()));

        // The date comes from the check-in time unless that is -1, in which case the check-out
        // time is used.
        if (allographDetail.getCheckInTime() != -1) {
            String date = date_sdf.format(new Date(allographDetail
                    .getCheckInTime()));
            date_tv.setText(date);
        } else {
            String date = date_sdf.format(new Date(allographDetail
                    .getCheckOutTime()));
            date_tv.setText(date);
        }

        if (allographDetail.getCheckInTime() == -1) {
            checkin_layout.setVisibility(View.GONE);
        } else {
            String dateHourMinute = time_sdf.format(new Date(allographDetail
                    .getCheckInTime()));
            checkin_tv.setText(dateHourMinute);
            checkin_layout.setVisibility(View.VISIBLE);
        }

        if (allographDetail.getCheckOutTime() == -1) {
            checkout_layout.setVisibility(View.GONE);
        } else {
            checkout_layout.setVisibility(View.VISIBLE);
            String dateHourMinute = time_sdf.format(new Date(allographDetail
                    .getCheckOutTime()));
            checkout_tv.setText(dateHourMinute);
        }

        // A null or empty memo shows a fixed placeholder text instead.
        if (allographDetail.getMemo() != null
                && allographDetail.getMemo().length() > 0) {
            remark_tv.setText(allographDetail.getMemo());
        } else {
            remark_tv.setText("无");
        }

    }

    /*
     * 功能：根据Id获得名字的方法
     */
    private String getStaffName(ArrayList<String> staffidList) {
        // For each id in order, every key of the tenant's staff map is scanned. A match adds the
        // Staff to staffList and its name to nameList. Ids absent from the map are skipped, and a
        // repeated id adds the person twice.
        int length = staffidList.size();
        ArrayList<String> nameList = new ArrayList<String>();

        for (int i = 0; i < length; i++) {
            for (String id : CAMApp.getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .keySet()) {
                if (staffidList.get(i).equals(id)) {
                    Staff staff = (Staff) CAMApp
                            .getInstance()
                            .getStaffMap(CAMApp.getInstance().getTenant(), false)
                            .get(staffidList.get(i));
                    // staffList only grows here, and this method is called only once, from
                    // initData.
                    staffList.add(staff);
                    nameList.add(staff.getName());
                }
            }
        }

        String name = "";
        // Example: names A, B, C and D produce "A 、B等4人". Two names give "A 、B", one gives just
        // that name, and none gives an empty string.
        switch (nameList.size()) {
            case 0:
                break;
            case 1:
                name = nameList.get(0);
                break;
            case 2:
                name = nameList.get(0) + " 、" + nameList.get(1);
                break;
            default:
                name = nameList.get(0) + " 、" + nameList.get(1) + "等"
                        + nameList.size() + "人";
                break;
        }
        return name;
    }
}
