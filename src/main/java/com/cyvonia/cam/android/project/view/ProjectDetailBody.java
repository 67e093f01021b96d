/*
 * Shows one project's details in a scrolling form, sizing its rows from the app's layout
 * proportions and filling them from a server lookup. The constructor builds the views, wires the
 * manager row and starts query. query posts the project id as JSON to a background task, whose
 * result comes back through queryHandler. On success, setValue resolves member and manager ids
 * against the host activity's staff map, fills the text fields and adds click handlers that open
 * member-list or location screens. The host context must be a ProjectDetailActivity, because its
 * overlay layer and staff map are used directly.
 */
package com.cyvonia.cam.android.project.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.MemberListActivity;
import com.cyvonia.cam.android.project.activity.ProjectDetailActivity;
import com.cyvonia.cam.android.project.activity.ProjectLocationActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.task.ProjectDetailTask;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectDetailBody extends RelativeLayout {

	private ScrollView bodyLay;

	private RelativeLayout codeLay, nameLay, pmLay, memberLay, locationLay;

	private TextView codeTv, nameTv, locationTv, memberTv, pmTv, nameTitle;
	private ImageView pmEnter, memberEnter, locationEnter;

	private LayoutProportion proportion;

	/**
	 * Filled by setValue with the Staff found for each of the project's staff ids; ids missing
	 * from the activity's staff map are skipped. This class only ever adds to it.
	 */
	private ArrayList<Staff> staffList;

	private Context mContext;

	private String projectId;

	private ProjectDetailActivity mActivity;

	private RequestURL res;

	private Project project;
	/**
	 * Set in setValue; it stays null until a query succeeds, and while null the manager row's
	 * click does nothing.
	 */
	private Staff pm;

	private CAMApp app;

	/**
	 * The context is cast to ProjectDetailActivity, so any other context throws
	 * ClassCastException. initView must run before initEvent and query, because both use the views
	 * it looks up.
	 */
	public ProjectDetailBody(Context context, CAMApp app, String projectid) {
		super(context);
		mContext = context;
		mActivity = (ProjectDetailActivity) mContext;
		staffList = new ArrayList<Staff>();
		this.app = app;
		projectId = projectid;
		proportion = app.getProportion();
		res = app.getRequestUrl();
		initView();
		initEvent();
		query();
	}

	/***
	 * 查询项目详情
	 */
	private void query() {
		// Covers the screen while the request runs; queryHandler hides it again for every message
		// code.
		mActivity.baffleLayer.setVisibility(View.VISIBLE);
		ProjectDetailTask task = new ProjectDetailTask(mContext, queryHandler,
				null);
		// The body is a JSON object holding a single "projectid" field, encoded as UTF-8.
		HttpPost request = new HttpPost(res.req(RequestURL.Path.ProjectDetail));
		JSONObject jb = new JSONObject();
		try {
			jb.put("projectid", projectId);
			StringEntity params = new StringEntity(jb.toString(), "utf-8");
			request.setEntity(params);
			task.execute(new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 0 carries the Project to show, and code 1 carries an error message shown as a toast.
	 * Any other code only hides the overlay. A no-argument Handler is bound to the looper of the
	 * thread that creates this view.
	 */
	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				project = (Project) msg.obj;
				setValue(project);
				break;
			case 1:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
			mActivity.baffleLayer.setVisibility(View.GONE);

			super.handleMessage(msg);
		}
	};

	private void initView() {
		bodyLay = (ScrollView) LayoutInflater.from(mContext).inflate(
				R.layout.project_detail_body, null);
		addView(bodyLay);

		codeLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_detail_code_lay);
		nameLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_detail_name_lay);
		locationLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_detail_location_lay);
		pmLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_detail_pm_lay);
		memberLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_detail_member_lay);

		codeTv = (TextView) bodyLay.findViewById(R.id.project_detail_code_tv);
		nameTv = (TextView) bodyLay.findViewById(R.id.project_detail_name_tv);
		locationTv = (TextView) bodyLay
				.findViewById(R.id.project_detail_location_tv);
		pmTv = (TextView) bodyLay.findViewById(R.id.project_detail_pm_tv);
		memberTv = (TextView) bodyLay
				.findViewById(R.id.project_detail_member_tv);

		nameTitle = (TextView) bodyLay
				.findViewById(R.id.project_detail_name_title);

		locationEnter = (ImageView) bodyLay
				.findViewById(R.id.project_detail_location_enter);
		pmEnter = (ImageView) bodyLay
				.findViewById(R.id.project_detail_pm_enter);
		memberEnter = (ImageView) bodyLay
				.findViewById(R.id.project_detail_member_enter);

		initProportion();

	}

	/**
	 * Fills the visible fields from a loaded project and attaches the click handlers that depend
	 * on its data.
	 */
	protected void setValue(final Project project) {
		// For a confidential project the name field stays blank and the code is still shown.
		if (project.isConfidential) {
			nameTv.setText("");
		} else {
			nameTv.setText(project.getName());
		}
		codeTv.setText(project.getCode());

		String memberString = "";
		if (project.getStaffids() != null && project.getStaffids().size() > 0) {
			for (int i = 0; i < project.getStaffids().size(); i++) {
				Staff staff = mActivity.staffHashMap.get(project.getStaffids()
						.get(i));
				if (null != staff) {
					staffList.add(staff);
				}
			}

			// The member row becomes clickable only when the project lists staff ids. The next
			// screen receives the raw ids, including any that were not found in the staff map.
			memberLay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberListActivity.class);
					intent.putExtra("title", "项目成员");
					intent.putExtra("stafflist", project.getStaffids());
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}
			});

		} else {
			memberTv.setHint("无");
			memberEnter.setVisibility(View.GONE);
		}

		// Two or fewer resolved staff are joined with "、", for example "A、B". Three or more show
		// the first two and a count, for example five staff give "A、B等5人". With no resolved staff
		// the text is empty.
		if(staffList.size() < 3){
			for (int i = 0; i < staffList.size(); i++) {
				Staff staff = staffList.get(i);
				if (i == 0) {
					memberString = staff.getName();		
				} else {
					memberString += "、" + staff.getName();
				}
			}
		} else{
			memberString = staffList.get(0).getName() + "、" + staffList.get(1).getName() + "等" + staffList.size() + "人";
		}
		

		memberTv.setText(memberString);

		// The manager's arrow is shown only when the manager id maps to a known staff member.
		pm = mActivity.staffHashMap.get(project.getPm());
		if (null != pm) {
			pmTv.setText(pm.getName());
			pmEnter.setVisibility(View.VISIBLE);
		} else {
			pmEnter.setVisibility(View.GONE);
		}

		if (null != project.getLocation()) {
			if (null != project.getLocation().getAddress()
					&& !project.getLocation().getAddress().equals("")) {
				locationTv.setText(project.getLocation().getAddress());
			}
			// The row opens the map screen only when both coordinates are above zero. Otherwise
			// the arrow is hidden and tapping the row does nothing.
			if (project.getLocation().getLatitude() > 0
					&& project.getLocation().getLongitude() > 0) {
				locationLay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ProjectLocationActivity.class);
						intent.putExtra("title", "项目位置");
						if (null != project.getLocation()) {
							intent.putExtra("location", project.getLocation());
						}
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}

				});
				locationEnter.setVisibility(View.VISIBLE);
			} else {
				locationEnter.setVisibility(View.GONE);
			}

			// Clears the "无" hint whenever a location object exists, even if it has no address.
			locationTv.setHint("");
		} else {
			locationTv.setHint("无");
			locationEnter.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets every row to the shared row height. The name row gets only a minimum height, so a long
	 * name can wrap and make it taller.
	 */
	private void initProportion() {
		codeLay.getLayoutParams().height = proportion.tableRowH;
		nameLay.setMinimumHeight(proportion.tableRowH);
		locationLay.getLayoutParams().height = proportion.tableRowH;
		pmLay.getLayoutParams().height = proportion.tableRowH;
		memberLay.getLayoutParams().height = proportion.tableRowH;

		locationEnter.getLayoutParams().height = proportion.item_enter;
		locationEnter.getLayoutParams().width = proportion.item_enter;
		pmEnter.getLayoutParams().height = proportion.item_enter;
		pmEnter.getLayoutParams().width = proportion.item_enter;
		memberEnter.getLayoutParams().height = proportion.item_enter;
		memberEnter.getLayoutParams().width = proportion.item_enter;

		// Centres one line of text, taken as 1.4166 times the text size, in a row. For example, a
		// row height of 120 px and a text size of 36 px give a line of about 51 px, so the padding
		// is (120 − 51) / 2 = 34 px above and below.
		int padding = (int) ((proportion.tableRowH - nameTv.getTextSize() * 1.4166f) / 2);
		nameTv.setPadding(0, padding, 0, padding);
		nameTitle.setPadding(0, padding, 0, padding);

	}

	/**
	 * The manager screen receives a one-element id list. Taps before the query returns, or when
	 * the manager id is unknown, do nothing because pm is still null.
	 */
	private void initEvent() {

		pmLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pm != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberListActivity.class);
					intent.putExtra("title", "项目经理");
					ArrayList<String> staffids = new ArrayList<String>();
					staffids.add(project.getPm());
					intent.putExtra("stafflist", staffids);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}

		});

	}
}
