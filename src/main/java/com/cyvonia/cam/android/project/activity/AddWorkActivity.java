/*
 * Hosts an AddWorkBody form inside the navigation frame and fills it with choices returned by
 * child activities. onCreate reads the launch extras into fields before initTitle and initView
 * run, because both read those fields. After that, onActivityResult is the only path that updates
 * the form. A selected Project is passed to the body together with a display label, and a
 * ProjContent result fills the content field.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.view.AddWorkBody;

import java.io.Serializable;

public class AddWorkActivity extends NavigationBaseActivity {
	/** 选择项目 */
	public static final int SELECT_PROJECT = 100;
	
	private AddWorkBody workbody;
	private Project project;
	private CAMApp app;
	
	/**
	 * Copied from the "from" extra, defaulting to 0, and handed unchanged to AddWorkBody.
	 */
	private int form;
	private boolean checkIn;
	private String titleStr;
	private String backStr;
	private ProjectWork work;
	
	public boolean isCheckIn() {
		return checkIn;
	}

	public void setCheckIn(boolean checkIn) {
		this.checkIn = checkIn;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		form = getIntent().getIntExtra("from", 0);
		checkIn = getIntent().getBooleanExtra("checktype", false);
		Serializable s = getIntent().getSerializableExtra("projectWork");
		if(s != null){
			work = (ProjectWork) s;
		}
		titleStr = getIntent().getStringExtra("title");
		backStr = getIntent().getStringExtra("back");
		initTitle();
		initView();
	}
	
	private void initTitle() {
		// A null or empty title falls back to the default text, but the back label falls back only
		// when null, so an empty "back" extra leaves that label blank.
		if(titleStr != null && !titleStr.equals("")){
			title.setText(titleStr);
		}else{
			title.setText("新增项目工作");
		}
		if(backStr != null){
			backText.setText(backStr);
		}else{
			backText.setText("返回");
		}
	}
	
	private void initView() {
		// The body is built once here; onActivityResult checks workbody for null before touching
		// it.
		workbody = new AddWorkBody(this, app,form,work);
		body.addView(workbody);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, before super.onActivityResult is reached.
		if(resultCode != RESULT_OK){
			return;
		}
		switch(requestCode){
		case SELECT_PROJECT:
			project = (Project) data.getSerializableExtra("project");
			if(workbody != null && project != null){
				workbody.setProject(project);
				boolean hasCode = !StringUtil.isEmpty(project.getCode());
				// Confidential projects never show their name: the label is the code, or a
				// placeholder text when the code is empty.
				if(project.isConfidential){
					String name = hasCode ? project.getCode() : "暂未设置项目编号";
					workbody.setProjectName(name);
				}else {
					if(hasCode){
						String name = project.getName() + "　" + project.getCode();
						int start = project.getName().length() + 1;
						SpannableString sp = new SpannableString(name);
						sp.setSpan(new ForegroundColorSpan(0xff999999),start,name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						workbody.setProjectName(sp);
					}else {
						workbody.setProjectName(project.getName());
					}
				}
			}
			break;
		case 103:
			ProjContent content = (ProjContent) data.getSerializableExtra("content");
			if(content != null && workbody != null){
				workbody.setProjContent(content);
				workbody.setContentText(content.getContent());
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
