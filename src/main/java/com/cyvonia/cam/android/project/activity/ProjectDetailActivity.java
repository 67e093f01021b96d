/*
 * Shows the details of one project by adding a ProjectDetailBody, built for the "projectid" intent
 * extra, to the body container of the navigation base. The title and back label are fixed text.
 */
package com.cyvonia.cam.android.project.activity;

import android.os.Bundle;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.project.view.ProjectDetailBody;

import java.util.HashMap;

public class ProjectDetailActivity extends NavigationBaseActivity {
	private CAMApp app;
	private String projectId;
	private ProjectDetailBody projectDetail;
	/**
	 * Public, and loaded for the current tenant before the detail body is created, so the body can
	 * read it through its activity.
	 */
	public HashMap<String, Staff> staffHashMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		projectId = getIntent().getStringExtra("projectid");
		initTitle();
		initView();
	}

	private void initTitle() {
		title.setText("项目详情");
		backText.setText("返回");
	}

	private void initView() {
		projectDetail = new ProjectDetailBody(ProjectDetailActivity.this, app,
				projectId);
		body.addView(projectDetail);
	}

}
