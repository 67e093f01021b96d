package com.cyvonia.cam.android.phone.checkmap.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.checkmap.adapter.NoCheckAndNoLocationListAdapter;
import com.cyvonia.cam.android.phone.checkmap.task.GetNoCheckListAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 打卡地图中“未打卡/无位置”的同事名单（加班打卡地图进入时为该加班时段和人员）。
 * 名单按未打卡（checktype 为 2）和已打卡无位置分成两组。
 */
public class NoCheckAndNoLocationListActivity extends BaseWatcherActivity {
	private boolean isFromOvertime;
	private long startTime;
	private long finishTime;
	private ArrayList<String> staffIds;
	private NoCheckAndNoLocationListAdapter adapter;
	private TextView emptyTv;
	private View progress;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_staff_list);
		isFromOvertime = getIntent().getBooleanExtra("isFromOvertime", false);
		startTime = getIntent().getLongExtra("starttime", 0);
		finishTime = getIntent().getLongExtra("finishtime", 0);
		staffIds = (ArrayList<String>) getIntent().getSerializableExtra("staffs");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.simple_list_title)).setText(
				StringUtil.isEmpty(title) ? "未打卡人员" : title);
		findViewById(R.id.simple_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyTv = (TextView) findViewById(R.id.simple_list_empty);
		progress = findViewById(R.id.simple_list_progress);
		ListView listView = (ListView) findViewById(R.id.simple_list_view);
		adapter = new NoCheckAndNoLocationListAdapter(this, new ArrayList<Staff>());
		listView.setAdapter(adapter);
		query();
	}

	private void query() {
		try {
			JSONObject obj = new JSONObject();
			RequestURL.Path path = RequestURL.Path.CheckListAbNormal;
			if (isFromOvertime) {
				path = RequestURL.Path.overtimeCheckListAbnormal;
				obj.put("starttime", startTime);
				obj.put("finishtime", finishTime);
				if (staffIds != null) {
					obj.put("staffs", new JSONArray(staffIds));
				}
			}
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(path));
			post.setEntity(new StringEntity(obj.toString(), "UTF-8"));
			progress.setVisibility(View.VISIBLE);
			new GetNoCheckListAsyncTask(this, handler).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			if (msg.what == 0) {
				ArrayList<Staff> list = (ArrayList<Staff>) msg.getData().getSerializable("stafflist");
				ArrayList<Staff> noCheck = new ArrayList<Staff>();
				ArrayList<Staff> noLocation = new ArrayList<Staff>();
				for (Staff staff : list) {
					staff.setListType(1);
					if (staff.getCheckType() == 2) {
						noCheck.add(staff);
					} else {
						noLocation.add(staff);
					}
				}
				ArrayList<Staff> rows = new ArrayList<Staff>();
				addGroup(rows, "未打卡（" + noCheck.size() + "人）", noCheck);
				addGroup(rows, "无位置（" + noLocation.size() + "人）", noLocation);
				adapter.updataAdapter(rows);
				emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				T.showShort(NoCheckAndNoLocationListActivity.this, "获取数据失败，请稍后再试");
			}
		}
	};

	private void addGroup(ArrayList<Staff> rows, String name, ArrayList<Staff> members) {
		if (members.isEmpty()) {
			return;
		}
		Staff group = new Staff();
		group.setListType(0);
		group.setGroupName(name);
		rows.add(group);
		rows.addAll(members);
	}

	public boolean isFromOvertime() {
		return isFromOvertime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}
}
