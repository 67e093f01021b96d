/*
 * Builds and submits a request for one project. It gathers a date, a type, a reason and one or
 * more posts, each post with its own staff list. The project reply from ProjectPostUtil either
 * picks the project itself or lets the user pick one. The chosen project's posts are then loaded,
 * and each post the user adds becomes a PostView whose staff are fetched next. Picker screens
 * report back through onActivityResult, keyed by the SELECT_ request codes. Network replies land
 * on the Handler fields, and each of those handlers hides the baffler overlay when it is done.
 * onCreate wires listeners before calling queryManagerProject, so the project reply can replace
 * the project row's listener.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.task.AddProjectFillCheckTask;
import com.cyvonia.cam.android.project.utils.ProjectPostUtil;
import com.cyvonia.cam.android.project.view.PostView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddProjFillCheckActivity extends BaseWatcherActivity{
	private CAMApp app;
	private RequestURL res;
	private LayoutProportion proportion;

	private TextView dateTv;
	private TextView projectTv;
	private TextView typeTv;
	private EditText reasonEdit;
	private Button submitBtn;
	
	private RelativeLayout titleLay;
	private ImageView backImg;
	private RelativeLayout btnLay;
	
	private RelativeLayout backLay;
	
	/**
	 * Overlay with a progress bar, shown while a request is pending; reply handlers hide it, so a
	 * path that shows it must end in one of them.
	 */
	public RelativeLayout baffler;
	
	private RelativeLayout dateLay;
	private RelativeLayout typeLay;
	private RelativeLayout projectLay;
	private RelativeLayout reasonLay;
	private RelativeLayout selectLay;
	
	private LinearLayout selectPostOutLay;
	private LinearLayout postContent;
	private ImageView enter;
	private ImageView typeEnter;
	private ImageView projEnter;
	private View abovePostLine;
	
	private Project project;
	/**
	 * Chosen date in epoch milliseconds, set to the current time in initView and replaced by
	 * dateHandler after a pick; sent as "date".
	 */
	private long date;
	/**
	 * 0 for the default type label that initView shows, 1 for any other label the type picker
	 * returns.
	 */
	private int type = 0;
	
	/**
	 * postList holds every post of the current project with its select flag, selectPostList only
	 * those added to the form, projList the projects offered by the picker.
	 */
	private ArrayList<Postbean> postList;
	private ArrayList<Project> projList;
	private ArrayList<Postbean> selectPostList;
	/**
	 * changeView is the PostView whose members are being edited; addView is the just-added
	 * PostView waiting for staffHandler to fill it.
	 */
	private PostView changeView;
	private PostView addView;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to read the returned Intent.
	 */
	public static final int SELECT_MENBER = 100;
	public static final int SELECT_POST = 101;
	public static final int SELECT_PROJECT = 102;
	public static final int SELECT_LOC_PROJECT = 103;
	public static final int SELECT_TYPE = 104;
	
	private DatePickerDialog dateDialog;
	/**
	 * Set by the dialog's negative button so that the following onDateSet is ignored once and the
	 * flag is reset.
	 */
	private boolean cancel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_project_fill_chceck);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		postList = new ArrayList<Postbean>();
		projList = new ArrayList<Project>();
		selectPostList = new ArrayList<Postbean>();
		initView();
		initParam();
		initEvent();
		queryManagerProject();
	}
	
	/**
	 * Shows the overlay and asks for the user's managed projects; the reply arrives on
	 * manageProjHandler as what 0 with a list, or 101 on failure.
	 */
	public void queryManagerProject(){
		baffler.setVisibility(View.VISIBLE);
		ProjectPostUtil.queryManage(AddProjFillCheckActivity.this, manageProjHandler);
	}
	
	private Handler manageProjHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:{
				ArrayList<Project> list =(ArrayList<Project>) msg.obj;
				if(list != null && list.size() > 0){
					// Exactly one project: it is chosen outright, the project row is made
					// unclickable and its posts are queried at once, so the overlay stays up until
					// postHandler answers.
					if(list.size() == 1){
						projList.add(list.get(0));
						projEnter.setVisibility(View.GONE);
						projectLay.setOnClickListener(null);
						project = list.get(0);
						boolean existCode = !StringUtil.isEmpty(project.getCode());
						// Confidential projects show only their code, or a placeholder text when
						// the code is empty, never the name.
						if(project.isConfidential){
							String projectText = "";
							if(existCode){
								projectText = project.getCode();
							}else{
								projectText = "暂未设置项目编号";
							}
							projectTv.setText(projectText);
						}else{
							if(existCode){
								String projectText = project.getName() + "　" + project.getCode();
								// Skips the name and the one full-width space, so only the code
								// turns grey: name "Alpha" (5) and code "X1" give text length 8
								// and a span from 6 to 8.
								int start = project.getName().length() + 1;
								SpannableString span = new SpannableString(projectText);
								span.setSpan(new ForegroundColorSpan(0xff999999), start, projectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								projectTv.setText(span);
							}else{
								projectTv.setText(project.getName());
							}
						}
						ProjectPostUtil.queryPost(AddProjFillCheckActivity.this, postHandler, project.getId());
					}else{
						// Several projects: the row keeps the listener from initEvent, which
						// offers projList through SelectPostActivity; no project is set until one
						// is picked.
						projList.addAll(list);
						baffler.setVisibility(View.GONE);
						projEnter.setVisibility(View.VISIBLE);
						selectPostOutLay.setVisibility(View.GONE);
					}
				}else{
					// No projects or a failed query: the row switches to SelectOnclick, which
					// opens SelectProjectActivity, and the post section stays hidden.
					projEnter.setVisibility(View.VISIBLE);
					baffler.setVisibility(View.GONE);
					projectLay.setOnClickListener(new SelectOnclick());
					selectPostOutLay.setVisibility(View.GONE);
				}
				break;
			}
			case 101:{
				projEnter.setVisibility(View.VISIBLE);
				projectLay.setOnClickListener(new SelectOnclick());
				selectPostOutLay.setVisibility(View.GONE);
				baffler.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public Handler postHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Replaces postList with the project's posts and reveals the post selector; an empty
			// or null list hides it instead.
			case 0:{
				ArrayList<Postbean> list = (ArrayList<Postbean>) msg.obj;
				if(list != null && list.size() > 0){
					postList.clear();
					postList.addAll(list);
					abovePostLine.setVisibility(View.VISIBLE);
					selectPostOutLay.setVisibility(View.VISIBLE);
				}else{
					selectPostOutLay.setVisibility(View.GONE);
				}
				break;
			}
			case 101:{
				String reason = (String) msg.obj;
				Toast.makeText(AddProjFillCheckActivity.this, reason, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
			baffler.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	
	public Handler staffHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Hands the staff list to the PostView added last and then clears addView, so a later
			// reply cannot refill the same view; with no pending view the list is dropped.
			case 0:{
				ArrayList list = (ArrayList) msg.obj;
				if(list != null){
					if(addView != null){
						addView.setMerber(list);
						addView = null;
					}
				}
				break;
			}
			case 101:{
				String reason = (String) msg.obj;
				Toast.makeText(AddProjFillCheckActivity.this, reason, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
			baffler.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	
	public Handler submitHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Success returns RESULT_OK to the caller and closes the screen with the slide-out
			// animation.
			case 0:{
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}
			case 101:{
				String reason = (String) msg.obj;
				Toast.makeText(AddProjFillCheckActivity.this, reason, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
			baffler.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	
	private void initEvent() {
		backLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		selectLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty project label means no project has been chosen yet, so posts cannot be
				// offered.
				String proj = projectTv.getText().toString();
				if(proj == null || proj.trim().equals("")){
					Toast.makeText(AddProjFillCheckActivity.this, "请先选择一个项目", Toast.LENGTH_LONG).show();
				}else{
					if(postList.size() > 0){
						// Only posts not already added are offered, which keeps a post from being
						// added twice.
						ArrayList<Postbean> madeList = getNoChoicePost();
						if(madeList.size() > 0){
							Intent intent = new Intent();
							intent.setClass(AddProjFillCheckActivity.this, SelectPostActivity.class);
							intent.putExtra("action", 1);
							intent.putExtra("post_list", madeList);
							startActivityForResult(intent, SELECT_POST);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else{
							Toast.makeText(AddProjFillCheckActivity.this, "没有可选择的岗位", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(AddProjFillCheckActivity.this, "没有可选择的岗位", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Default project picker; manageProjHandler later replaces this listener with null or
		// SelectOnclick, except when several projects were returned.
		projectLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddProjFillCheckActivity.this, SelectPostActivity.class);
				intent.putExtra("action", 0);
				intent.putExtra("project_list", projList);
				startActivityForResult(intent, SELECT_PROJECT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check() returns true when a field is missing, after it has shown a toast, so
				// submission stops here.
				if(check()){
					return;
				}
				baffler.setVisibility(View.VISIBLE);
				try {
					String reason = reasonEdit.getText().toString().trim();
					HttpPost httmPost = new HttpPost(res.req(RequestURL.Path.AddProjFillCheck));
					JSONObject param = new JSONObject();
					param.put("applicant", app.getSelfId());
					param.put("date", date);
					param.put("type", type);
					param.put("project", project.getId());
					param.put("reason", reason);
					// Each added post becomes an object with its id, start and finish times, hours
					// and a "staffs" array holding that post's staff entries.
					JSONArray postlist = new JSONArray();
					for (int i = 0; i < selectPostList.size(); i++) {
						Postbean bean = selectPostList.get(i);
						JSONObject postJson = new JSONObject();
						postJson.put("postid", bean.getId());
						postJson.put("starttime", bean.getStartTime());
						postJson.put("finishtime", bean.getFinishTime());
						postJson.put("hours", bean.getHours());
						JSONArray staffJson = new JSONArray();
						for (int j = 0; j < bean.getStaffs().size(); j++) {
							staffJson.put(bean.getStaffs().get(j));
						}
						postJson.put("staffs", staffJson);
						postlist.put(postJson);
					}
					param.put("postlist", postlist);
					httmPost.setEntity(new StringEntity(param.toString(),"utf-8"));
					// The reply goes to submitHandler, which hides the overlay and either closes
					// the screen or toasts the reason.
					new AddProjectFillCheckTask(AddProjFillCheckActivity.this, submitHandler, null).execute(new HttpJson(httmPost));
				} catch (Exception e) {
				}
			}
		});
		
		dateLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDate();
			}
		});
		typeLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddProjFillCheckActivity.this, SelectPostActivity.class);
				intent.putExtra("action", 2);
				intent.putExtra("fill_type", type);
				startActivityForResult(intent, SELECT_TYPE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Returns true on the first failing rule, tested in order: type, project, reason, then each
	 * added post; no added posts also fails. Hours of 0 and -1 give different messages.
	 */
	public boolean check(){
		String typeText = typeTv.getText().toString();
		String reason = reasonEdit.getText().toString().trim();
		if(StringUtil.isEmpty(typeText)){
			Toast.makeText(AddProjFillCheckActivity.this, "请选择类型", Toast.LENGTH_LONG).show();
			return true;
		}
		if(project == null){
			Toast.makeText(AddProjFillCheckActivity.this, "请选择项目", Toast.LENGTH_LONG).show();
			return true;
		}
		if(StringUtil.isEmpty(reason)){
			Toast.makeText(AddProjFillCheckActivity.this, "请填写事由", Toast.LENGTH_LONG).show();
			return true;
		}
		if(selectPostList.size() > 0){
			for (int i = 0; i < selectPostList.size(); i++) {
				Postbean bean = selectPostList.get(i);
				if(bean.getHours() == 0){
					Toast.makeText(AddProjFillCheckActivity.this, "时长必须大于0", Toast.LENGTH_LONG).show();
					return true;
				}
				if(bean.getHours() == -1){
					Toast.makeText(AddProjFillCheckActivity.this, "必须填写时长", Toast.LENGTH_LONG).show();
					return true;
				}
				if(bean.getStaffs() == null || bean.getStaffs().size() <= 0){
					Toast.makeText(AddProjFillCheckActivity.this, bean.getName() + "没有选择员工", Toast.LENGTH_LONG).show();
					return true;
				}
			}
		}else{
			Toast.makeText(AddProjFillCheckActivity.this, "请选择岗位", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a new list of the posts in postList whose select flag is false, keeping their order.
	 */
	public ArrayList<Postbean> getNoChoicePost(){
		ArrayList<Postbean> list = new ArrayList<Postbean>();
		for (int i = 0; i < postList.size(); i++) {
			Postbean bean = postList.get(i);
			if(!bean.isSelect()){
				list.add(bean);
			}
		}
		return list;
	}
	
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.add_fill_check_top);
		backLay = (RelativeLayout) findViewById(R.id.add_fill_check_goback);
		backImg = (ImageView) findViewById(R.id.add_fill_check_goback_icon);
		dateLay = (RelativeLayout) findViewById(R.id.fill_check_date_lay);
		typeLay = (RelativeLayout) findViewById(R.id.fill_check_type_lay);
		projectLay = (RelativeLayout) findViewById(R.id.fill_check_project_lay);
		reasonLay = (RelativeLayout) findViewById(R.id.fill_check_reason_lay);
		selectLay = (RelativeLayout) findViewById(R.id.select_post_lay);
		btnLay = (RelativeLayout) findViewById(R.id.btn_lay);
		baffler = (RelativeLayout) findViewById(R.id.add_fill_check_baffle_layer);
		ProgressBar progress = (ProgressBar) findViewById(R.id.add_fill_check_baffle_progress);
		Helper.setProgressFor6(progress);
		selectPostOutLay = (LinearLayout) findViewById(R.id.select_post_out_lay);
		dateTv = (TextView) findViewById(R.id.date_tv);
		projectTv = (TextView) findViewById(R.id.project_tv);
		typeTv = (TextView) findViewById(R.id.fill_type_tv);
		reasonEdit = (EditText) findViewById(R.id.reason_edt);
		abovePostLine = (View) findViewById(R.id.above_post_line);
		postContent = (LinearLayout) findViewById(R.id.post_content);
		enter = (ImageView) findViewById(R.id.select_post_enter_img);
		typeEnter = (ImageView) findViewById(R.id.type_enter_img);
		projEnter = (ImageView) findViewById(R.id.project_enter_img);
		submitBtn = (Button) findViewById(R.id.submit_btn);  
		
		// The label and the millisecond value both start from now, and the default type label
		// matches type 0.
		String dateStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
		dateTv.setText(dateStr);
		date = System.currentTimeMillis();
		typeTv.setText("补签");
	}
	
	private void initParam() {

		// Sizes come from the app's LayoutProportion so rows, icons and the button scale with the
		// screen.
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(backImg, proportion.title_backH,
				proportion.title_backW);
		
		enter.getLayoutParams().height = proportion.item_enter;
		enter.getLayoutParams().width = proportion.item_enter;
		
		typeEnter.getLayoutParams().height = proportion.item_enter;
		typeEnter.getLayoutParams().width = proportion.item_enter;
		
		projEnter.getLayoutParams().height = proportion.item_enter;
		projEnter.getLayoutParams().width = proportion.item_enter;
		
		dateLay.getLayoutParams().height = proportion.tableRowH;
		typeLay.getLayoutParams().height = proportion.tableRowH;
		selectLay.getLayoutParams().height = proportion.tableRowH;
		
		reasonLay.setMinimumHeight(proportion.tableRowH);
		
		// The button row is three button heights tall.
		btnLay.getLayoutParams().height = proportion.submitH * 3;
		submitBtn.getLayoutParams().width = proportion.submitW;
		submitBtn.getLayoutParams().height = proportion.submitH;
	}
	
	public void showDate(){
		cancel = false;
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// A normal pick formats the date as year-MM-dd with zero padding: month index 2
				// and day 5 end in "-03-05". The string is then handed to dateHandler.
				if(!cancel){
					String date = year + "-";
					int mon = monthOfYear + 1;
					if (mon <= 9) {
						date += ("0" + (monthOfYear + 1) + "-");
					} else {
						date += ((monthOfYear + 1) + "-");
					}
					if (dayOfMonth <= 9) {
						date += ("0" + dayOfMonth);
					} else {
						date += dayOfMonth;
					}
					Message msg = new Message();
					msg.obj = date;
					dateHandler.sendMessage(msg);
				}else{
					// A cancel that still triggers onDateSet only resets the flag, leaving the
					// stored date unchanged.
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};
		// The dialog opens on the stored date, or on today when none is stored.
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(date));
			dateDialog = new DatePickerDialog(this, listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar calendar = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
			}
		} );
		dateDialog.show();
	}
	
	Handler dateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String dateStr = (String) msg.obj;
			dateTv.setText(dateStr.trim());
			// Parses the formatted string back into milliseconds so the submitted value matches
			// the label.
			date = ApplyUtil.getLongDate(dateStr);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Matches by id rather than by reference, so a bean read back from a result Intent still flags
	 * its entry in postList; every entry with that id is updated.
	 */
	public void setPostFlag(Postbean bean, boolean flag){
		for (int i = 0; i < postList.size(); i++) {
			Postbean post = postList.get(i);
			String postId = bean.getId();
			if(post.getId().equals(postId)){
				post.setSelect(flag);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers change nothing.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
		case SELECT_MENBER:
		{
			ArrayList newList = (ArrayList) data
			.getSerializableExtra("newList");
			if (changeView != null && newList != null) {
				changeView.setMerber(newList);
			}
			changeView = null;
			break;
		}
		case SELECT_POST:
		{
			Postbean postBean = (Postbean) data.getSerializableExtra("post_bean");
			// The post is marked selected so getNoChoicePost stops offering it, and its PostView
			// becomes addView for the coming staff reply.
			selectPostList.add(postBean);
			setPostFlag(postBean, true);
			addView = new PostView(AddProjFillCheckActivity.this, new RemovePostListener(), new DateChangeListener(), postBean, false);
			// Once every post is added, the selector row is hidden.
			if(selectPostList.size() >= postList.size()){
				selectPostOutLay.setVisibility(View.GONE);
			}else{
				selectPostOutLay.setVisibility(View.VISIBLE);
			}
			postContent.addView(addView);
			baffler.setVisibility(View.VISIBLE);
			// addView must be set before this query, because staffHandler fills whichever view
			// addView points to when the reply arrives.
			ProjectPostUtil.queryStaff(this, staffHandler, project.getId(), postBean.getId());
		}
			break;
		case SELECT_PROJECT:
		{
			project = (Project) data.getSerializableExtra("project");
			baffler.setVisibility(View.VISIBLE);
			// Same label rules as the single-project path in manageProjHandler.
			boolean existCode = !StringUtil.isEmpty(project.getCode());
			if(project.isConfidential){
				String projectText = "";
				if(existCode){
					projectText = project.getCode();
				}else{
					projectText = "暂未设置项目编号";
				}
				projectTv.setText(projectText);
			}else{
				if(existCode){
					String projectText = project.getName() + "　" + project.getCode();
					int start = project.getName().length() + 1;
					SpannableString span = new SpannableString(projectText);
					span.setSpan(new ForegroundColorSpan(0xff999999), start, projectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					projectTv.setText(span);
				}else{
					projectTv.setText(project.getName());
				}
			}
			// A new project invalidates all earlier posts, so the selected posts, the loaded posts
			// and their views are cleared before its posts are queried.
			selectPostList.clear();
			postList.clear();
			postContent.removeAllViews();
			ProjectPostUtil.queryPost(this, postHandler, project.getId());
		}
			break;
		case SELECT_LOC_PROJECT:
		{
			// The chosen project is shown, kept for the posts' staff and the request, and used to
			// query posts.
			Project proj = (Project) data.getSerializableExtra("project");
			project = proj;
			projectTv.setText(proj.getName());
			selectPostList.clear();
			postList.clear();
			postContent.removeAllViews();
			ProjectPostUtil.queryPost(this, postHandler, proj.getId());
		}
			break;
		case SELECT_TYPE:
		{
			String result = data.getStringExtra("type");
			if(!StringUtil.isEmpty(result)){
				// The default label maps to 0; any other non-empty result maps to 1. An empty
				// result keeps the current type.
				if(result.equals("补签")){
					type = 0;
				}else{
					type = 1;
				}
				typeTv.setText(result);
			}
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Only member edits matter here: onListenModifyMember records the view so that a SELECT_MENBER
	 * result is applied to it.
	 */
	private class DateChangeListener implements PostView.AddDateChangeListener  {

		public void onStartChange(PostView view, long start, long end) {
		}

		public void onEndChange(PostView view, long start, long end) {
		}

		public void onListenModifyTime(PostView view) {
		}

		public void onListenModifyMember(PostView view) {
			changeView = view;
		}

	}
	
	private class RemovePostListener implements PostView.RemoveListener{

		/**
		 * Removes the view and the bean, unflags the post so it can be chosen again, and always
		 * re-shows the selector row.
		 */
		public void onRemove(PostView view, Postbean bean) {
			postContent.removeView(view);
			selectPostList.remove(bean);
			setPostFlag(bean, false);
			selectPostOutLay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens SelectProjectActivity; its result is handled under SELECT_LOC_PROJECT, which shows the
	 * project name only.
	 */
	class SelectOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AddProjFillCheckActivity.this, SelectProjectActivity.class);
			intent.putExtra("back", "返回");
			startActivityForResult(intent, SELECT_LOC_PROJECT);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
}
