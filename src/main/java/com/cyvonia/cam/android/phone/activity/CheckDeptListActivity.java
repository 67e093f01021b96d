package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人资料中点部门进入：列出该部门的同事，点人查看其资料。
 */
public class CheckDeptListActivity extends BaseWatcherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_staff_list);
		String deptId = getIntent().getStringExtra("extra_deptid");
		String back = getIntent().getStringExtra("back");
		TextView backTv = (TextView) findViewById(R.id.simple_list_back);
		if (!StringUtil.isEmpty(back)) {
			backTv.setText(back);
		}
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.simple_list_title)).setText("部门成员");

		CAMApp app = CAMApp.getInstance();
		HashMap<String, Staff> staffMap = app.getStaffMap(app.getTenant(), false);
		final ArrayList<Staff> members = new ArrayList<Staff>();
		ArrayList<String> names = new ArrayList<String>();
		if (staffMap != null && deptId != null) {
			for (Staff staff : staffMap.values()) {
				if (deptId.equals(staff.getDeptid())) {
					members.add(staff);
					names.add(staff.getName());
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.simple_list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CheckDeptListActivity.this, ProfileEditingActivity.class);
				intent.putExtra("back_type", 1001);
				intent.putExtra("extra_staff_id", members.get(position).getId());
				startActivity(intent);
			}
		});
		findViewById(R.id.simple_list_empty).setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
