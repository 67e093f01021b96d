/*
 * Shows, as a plain list, the staff members and departments named in a RecipientsInfo passed in
 * the launching intent. onCreate loads the tenant's id-to-staff and id-to-department maps first.
 * It then builds the title and the list view. Only after that does it resolve each id in the
 * passed object through those maps and hand both resulting lists to a VisibleScopeAdapter.
 */
package com.cyvonia.cam.android.schedule.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.schedule.adapter.VisibleScopeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VisibleScopeDetailActivity extends NavigationBaseActivity {

    private ArrayList<Staff> staffList;
    private ArrayList<Dept> deptList;
    private VisibleScopeAdapter adapter;
    private HashMap<String, Dept> deptHashMap = null;
    private HashMap<String, Staff> staffHashMap = null;
    private RecipientsInfo bean;
    private CAMApp app;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        deptHashMap = app.getDeptMap(app.getTenant(), false);
        staffHashMap = app.getStaffMap(app.getTenant(), false);
        // The recipients object arrives under the "overconfig" extra; when it is absent, initValue
        // does nothing and the list view stays without an adapter.
        bean = (RecipientsInfo) getIntent().getSerializableExtra("overconfig");
        initTitle();
        // initView must run before initValue, because initValue sets the adapter on listView and
        // listView is created in initView.
        initView();
        initValue();
    }

    private void initValue() {
        if (bean != null) {
            staffList = new ArrayList<Staff>();
            deptList = new ArrayList<Dept>();

            if (bean.getStaffList() != null && bean.getStaffList().size() > 0) {
                for (int i = 0; i < bean.getStaffList().size(); i++) {
                    String userid = bean.getStaffList().get(i);
                    // Each id is looked up as it stands and the map result is appended, so the
                    // list keeps the order of the ids in bean, one entry per id, duplicates
                    // included.
                    Staff staff = staffHashMap.get(userid);
                    staffList.add(staff);
                }
            }
            if (bean.getDeptList() != null && bean.getDeptList().size() > 0) {
                for (int i = 0; i < bean.getDeptList().size(); i++) {
                    String id = bean.getDeptList().get(i);
                    Dept dept = deptHashMap.get(id);
                    deptList.add(dept);
                }
            }
            adapter = new VisibleScopeAdapter(this, staffList, deptList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    private void initTitle() {
        backText.setText("返回");
        title.setText("可见范围");
    }

    private void initView() {
        listView = new ListView(this);
        listView.setDividerHeight(0);
        body.addView(listView, Helper.fillparent);
    }

}
