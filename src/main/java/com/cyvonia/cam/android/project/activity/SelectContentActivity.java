/*
 * Lets the user pick one content entry of a project and return it to the caller. onCreate reads
 * the project id, attaches an empty list under a loading layer, and starts QueryContentTask, which
 * answers through queryHandler. Tapping a row finishes the screen with the chosen ProjContent as
 * the result.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.adapter.SelectContentAdapter;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.task.QueryContentTask;

import java.util.ArrayList;

public class SelectContentActivity extends NavigationBaseActivity {
	
	private ListView listView;
	private SelectContentAdapter adapter;
	/**app*/
	private CAMApp app = null;
	private String backStr,projectId;
	/**是否检查*/
	private boolean fromCheck;
	public static final String FROM_CHECK = "from_check";

	/** 项目内容列表*/
	private ArrayList<ProjContent> list = new ArrayList<ProjContent>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		backStr = getIntent().getStringExtra("back");
		fromCheck = getIntent().getBooleanExtra(FROM_CHECK, false);
		projectId = getIntent().getStringExtra("projectid");
		initTop();
		initTypeList();
		baffleLayer.setVisibility(View.VISIBLE);
		// The loading layer shown just before stays visible until queryHandler receives a message.
		new QueryContentTask(SelectContentActivity.this, queryHandler,null).query(projectId);
	}
	
	private void initTypeList() {
		listView = new ListView(this);
		body.addView(listView, Helper.fillparent);
		adapter = new SelectContentAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly because the adapter is built on that same
				// list.
				ProjContent item = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("content", item);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	private Handler queryHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Code 0 carries the result list and code 101 an error string. A null or empty result
			// shows the no-data layer and leaves the list untouched.
			switch (msg.what) {
				case 0:
					ArrayList<ProjContent> temp = (ArrayList<ProjContent>) msg.obj;
					if (temp != null && temp.size() > 0) {
						list.clear();
						list.addAll(temp);
						adapter.notifyDataSetChanged();
					} else {
						nodataLay.setVisibility(View.VISIBLE);
					}
					break;
	
				case 101:
					String err = (String) msg.obj;
					T.showShort(SelectContentActivity.this, err);
					break;
			}
			// This runs for every message, unknown codes included, so any reply removes the
			// loading layer.
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	private void initTop() {
		title.setText("内容选择");
		if (StringUtil.isEmpty(backStr)) {
			backText.setText("返回");
		} else {
			backText.setText(backStr);
		}
	}
}
