package com.cyvonia.cam.android.staffmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 新增部门：编号、名称、上级部门，保存后返回部门列表
 */
public class AddDeptActivity extends BaseWatcherActivity {

    private static final int REQ_SUPER_DEPT = 2;

    private EditText deptCode, deptName;
    private TextView supDeptName;
    private Dept superDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dept);
        deptCode = (EditText) findViewById(R.id.dept_code);
        deptName = (EditText) findViewById(R.id.dept_name);
        supDeptName = (TextView) findViewById(R.id.sup_dept_name);
        findViewById(R.id.add_dept_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sup_dept_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(AddDeptActivity.this, DeptListActivity.class);
                it.putExtra("type", 3);
                startActivityForResult(it, REQ_SUPER_DEPT);
            }
        });
        findViewById(R.id.add_dept_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = deptName.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, "请输入部门名称", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            String code = deptCode.getText().toString().trim();
            if (!code.equals("")) {
                json.put("code", code);
            }
            json.put("name", name);
            if (superDept != null) {
                json.put("superid", superDept.getId());
            }
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddOrModifyDept));
            post.setEntity(new StringEntity(json.toString(), "utf-8"));
            new SaveTask().execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SUPER_DEPT && resultCode == RESULT_OK && data != null) {
            superDept = (Dept) data.getSerializableExtra("dept_select");
            if (superDept != null) {
                supDeptName.setText(superDept.getName());
            }
        }
    }

    private class SaveTask extends BaseAsyncTask {
        SaveTask() {
            super(AddDeptActivity.this, null, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null && Helper.isSuccess(result)) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(AddDeptActivity.this, Helper.getErrReason(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
