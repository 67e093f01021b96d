package com.cyvonia.cam.android.staffmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.staffmanage.adapter.DeptsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择部门：逐级展开部门，点击部门即选中并返回（"dept_select"）
 * type（"type"）：2 新增员工的部门，3 上级部门，4 员工的部门
 */
public class DeptListActivity extends NavigationBaseActivity {

    public int TYPE;

    private DeptsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TYPE = getIntent().getIntExtra("type", 2);
        CAMApp app = CAMApp.getInstance();
        title.setText("选择部门");
        backText.setText("返回");
        ArrayList<Dept> deptList = new ArrayList<Dept>();
        deptList.addAll(new Utils().getDeptList(app.getDeptMap(app.getTenant(), false)));
        for (Dept dept : deptList) {
            dept.getSubDept().clear();
        }
        new DeptTree().setDeptTree(deptList);
        ListView listView = new ListView(this);
        body.addView(listView, Helper.fillparent);
        if (deptList.size() > 0) {
            adapter = new DeptsAdapter(this, deptList, app.getProportion(), new HashMap<String, String>(), null,
                    levelHandler, TYPE);
            listView.setAdapter(adapter);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /** 返回上一级部门，已在最上级时关闭 */
    private void goBack() {
        if (adapter == null || adapter.getDeptLine().size() <= 1) {
            finish();
            return;
        }
        ArrayList<Dept> line = adapter.getDeptLine();
        line.remove(line.size() - 1);
        Dept parent = line.get(line.size() - 1);
        adapter.setCurrDeptment(parent);
        adapter.setCurrDeptList(parent.getSubDept());
        adapter.notifyData();
        title.setText(line.size() > 1 ? parent.getName() : "选择部门");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 展开下级部门（257）时标题显示该部门 */
    private Handler levelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 257) {
                title.setText(((Dept) msg.obj).getName());
            }
        }
    };
}
