/*
 * Shows task counts for five categories (unfinished, finished, cancelled, followed, copied to me)
 * with unread dots, and keeps the local task database in step with the server. Each onResume
 * counts tasks in the database, shows the counts, then posts the stored sync version to the
 * server. The reply's deleted ids and changed tasks are stored by a fixed chain of async tasks:
 * delete, replace, update members. Each step's Handler starts the next one, and the last step
 * saves the new version and counts again. A full-screen loading overlay is shown while each step
 * runs and hidden when its Handler fires.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.bean.ArrayBean;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.task.MissionDeleteAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionReplaceAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionSelectCountAsyncTask;
import com.cyvonia.cam.android.mission.task.MissionUpdateMemListAsyncTask;
import com.cyvonia.cam.android.mission.util.MissionCalendarEventUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and helpers are filled in onCreate and onResume, so every handler below assumes those have
 * already run.
 */
public class MissionActivity extends Activity{
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	
	/**
	 * Fixed labels for the back button and the screen title, set in initNavigationBar.
	 */
	private final String BACK = "办公";
	private final String TITLE = "任务";
	private LayoutProportion lp = null;
	
	private View progressbar = null;
	private RelativeLayout pbLayout ;
	private TextView pbText;
	private final String MISSION_GOING = "未完成";
	private final String MISSION_DONE = "已完成";
	private final String MISSION_CANCEL = "已取消";
	private final String MISSION_FOCUS = "关注";
	private final String MISSION_CC_ME = "抄送给我";
	
	/**
	 * Server version from the latest sync reply, kept here until the member update finishes so the
	 * stored version only moves forward after the local write.
	 */
	private long version ;
	
	private View bodyView = null;
	private RelativeLayout goingLayout = null;
	private RelativeLayout doneLayout = null;
	private RelativeLayout cancelLayout = null;
	private RelativeLayout focusLayout = null;
	private RelativeLayout ccLayout = null;
	private TextView goingText = null;
	private TextView doneText = null;
	private TextView cancelText = null;
	private TextView focusText = null;
	private TextView ccText = null;
	private TextView goingCount = null;
	private TextView doneCount = null;
	private TextView cancelCount = null;
	private TextView focusCount = null;
	private TextView ccCount = null;
	private ImageView goingUnread = null;
	private ImageView doneUnread = null;
	private ImageView cancelUnread = null;
	private ImageView focusUnread = null;
	private ImageView ccUnread = null;
	private ImageView goingEnter = null;
	private ImageView doneEnter = null;
	private ImageView cancelEnter = null;
	private ImageView focusEnter = null;
	private ImageView ccEnter = null;
	
	/**
	 * Looked up again for the current tenant on each onResume, so a tenant switch takes effect the
	 * next time the screen is shown.
	 */
	private MissionInfoDbHelper miDbHelper = null;
	private MissionMemberDbHelper memDbHelper = null; 
	
	/**接口获取的任务的删除集合*/
	private  ArrayList<String> delList = null;
	/**添加或修改的，数据集合*/
	private ArrayList<Mission> cheList = null;
	/**添加或者修改的， 任务和成员的集合*/
	private ArrayList<MissionMember> matelist = null;
	
	Handler memHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initNavigationBar sets lp and the body container that initBody uses,
		// and listener needs the views from both.
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		initBody();
		listener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a list or form screen, so counts and
		// sync are refreshed each time.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return is handled. Each unread flag read from the extras defaults to
		// false when the child screen did not set it.
		if (resultCode == RESULT_OK) {
			boolean isCC =  data.getBooleanExtra("isccUnread", false);
			boolean isFocus = data.getBooleanExtra("isfocusUnread", false);
			boolean isGoing = data.getBooleanExtra("iswaitUnread", false);
			boolean isDone = data.getBooleanExtra("isdoneUnread", false);
			boolean isCancel  = data.getBooleanExtra("iscancelUnread", false);
			// The request codes are the ones set in listener: 0 unfinished, 1 finished, 2
			// cancelled, 3 followed, 4 copied to me, 5 the new-task form.
			switch (requestCode) {
			// Cases 0 to 4 hide the dot of the row just opened and show any other dot the child
			// reported. They never hide other dots, so a dot already shown stays.
			case 0:
					// 未完成
					goingUnread.setVisibility(View.GONE);
					if (isFocus) {
						focusUnread.setVisibility(View.VISIBLE);
					}
					if (isDone) {
						doneUnread.setVisibility(View.VISIBLE);
					}
					if (isCC){
						ccUnread.setVisibility(View.VISIBLE);
					}
					if (isCancel) {
						cancelUnread.setVisibility(View.VISIBLE);
					}
					break;
			case 1:
				// 已完成
				doneUnread.setVisibility(View.GONE);
				if (isFocus) {
					focusUnread.setVisibility(View.VISIBLE);
				}
				if (isGoing) {
					goingUnread.setVisibility(View.VISIBLE);
				}
				if (isCC){
					ccUnread.setVisibility(View.VISIBLE);
				}
				if (isCancel) {
					cancelUnread.setVisibility(View.VISIBLE);
				}
				break;
				
			case 2:
				// 已取消
				cancelUnread.setVisibility(View.GONE);
				if (isFocus) {
					focusUnread.setVisibility(View.VISIBLE);
				}
				if (isGoing) {
					goingUnread.setVisibility(View.VISIBLE);
				}
				if (isCC){
					ccUnread.setVisibility(View.VISIBLE);
				}
				if (isDone) {
					doneUnread.setVisibility(View.VISIBLE);
				}
				
				break;
			case 3:
				// 关注的
				focusUnread.setVisibility(View.GONE);
				if (isDone) {
					doneUnread.setVisibility(View.VISIBLE);
				}
				if (isGoing) {
					goingUnread.setVisibility(View.VISIBLE);
				}
				if (isCC){
					ccUnread.setVisibility(View.VISIBLE);
				}
				if (isCancel) {
					cancelUnread.setVisibility(View.VISIBLE);
				}
				
				break;
			case 4:
				// 抄送
				ccUnread.setVisibility(View.GONE);
				if (isFocus) {
					focusUnread.setVisibility(View.VISIBLE);
				}
				if (isGoing) {
					goingUnread.setVisibility(View.VISIBLE);
				}
				if (isDone) {
					doneUnread.setVisibility(View.VISIBLE);
				}
				if (isCancel) {
					cancelUnread.setVisibility(View.VISIBLE);
				}
				break;
			// Returning from the new-task form only clears the unfinished dot.
			case 5:
				goingUnread.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	}

	private void initData() {
		miDbHelper =  CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
		memDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
		// false marks this as the first count, so CountHandler goes on to start the server sync.
		// The later recount passes true to stop the loop.
		MissionSelectCountAsyncTask task = new MissionSelectCountAsyncTask(new CountHandler(false), miDbHelper);
		task.execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	private void listener() {
		// Taps on the overlay are consumed, so the rows underneath cannot start another screen
		// while a task is running.
		progressbar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 拦截加载遮罩上的点击
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the form for a new task with request code 5. onActivityResult uses that code to
		// clear the unfinished dot.
		rightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 5);
				intent.setClass(MissionActivity.this, MissionFormActivity.class);
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Each row passes the same number as the "from" extra and as the request code, so the list
		// screen and onActivityResult agree on the category.
		doneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 1);
				intent.setClass(MissionActivity.this, MissionListActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		goingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 0);
				intent.setClass(MissionActivity.this, MissionListActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from",  2);
				intent.setClass(MissionActivity.this, MissionListActivity.class);
				startActivityForResult(intent,  2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		ccLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from",  4);
				intent.setClass(MissionActivity.this, MissionListActivity.class);
				startActivityForResult(intent,  4);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		focusLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 3);
				intent.setClass(MissionActivity.this, MissionListActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * 删除提醒
	 * */
	private void delRemindEvent(String missionId) {
		// Removes the calendar reminder for this task id. Called when a synced task is finished or
		// cancelled.
		MissionCalendarEventUtil.delRemind(MissionActivity.this, missionId);
	}
	
	private void initBody() {
		// The body layout is inflated without a parent and then added to the navigation body
		// container, so its size comes from the values set below.
		bodyView = (RelativeLayout) LayoutInflater.from(MissionActivity.this)
				.inflate(R.layout.body_mission, null);
		
		goingLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_going_layout);
		doneLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_done_layout);
		cancelLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_cancel_layout);
		focusLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_attention_layout);
		ccLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_cc_layout);
		
		goingText = (TextView) bodyView.findViewById(R.id.mission_going_text);
		doneText = (TextView) bodyView.findViewById(R.id.mission_done_text);
		cancelText = (TextView) bodyView.findViewById(R.id.mission_cancel_text);
		focusText = (TextView) bodyView.findViewById(R.id.mission_attention_text);
		ccText = (TextView) bodyView.findViewById(R.id.mission_cc_text);
		
		goingText.setText(MISSION_GOING);
		doneText.setText(MISSION_DONE);
		cancelText.setText(MISSION_CANCEL);
		focusText.setText(MISSION_FOCUS);
		ccText.setText(MISSION_CC_ME);
		
		goingCount = (TextView) bodyView.findViewById(R.id.mission_going_count);
		doneCount = (TextView) bodyView.findViewById(R.id.mission_done_count);
		cancelCount = (TextView) bodyView.findViewById(R.id.mission_cancel_count);
		focusCount = (TextView) bodyView.findViewById(R.id.mission_attention_count);
		ccCount = (TextView) bodyView.findViewById(R.id.mission_cc_count);
		
		goingUnread = (ImageView) bodyView.findViewById(R.id.mission_going_unread);
		doneUnread = (ImageView) bodyView.findViewById(R.id.mission_done_unread);
		cancelUnread = (ImageView) bodyView.findViewById(R.id.mission_cancel_unread);
		focusUnread = (ImageView) bodyView.findViewById(R.id.mission_attention_unread);
		ccUnread = (ImageView) bodyView.findViewById(R.id.mission_cc_unread);
		
		goingEnter = (ImageView) bodyView.findViewById(R.id.mission_going_enter);
		doneEnter = (ImageView) bodyView.findViewById(R.id.mission_done_enter);
		cancelEnter = (ImageView) bodyView.findViewById(R.id.mission_cancel_enter);
		focusEnter = (ImageView) bodyView.findViewById(R.id.mission_attention_enter);
		ccEnter = (ImageView) bodyView.findViewById(R.id.mission_cc_enter);
		
		// body is set in initNavigationBar, which must run before this method.
		body.addView(bodyView);
		
		// The arrow icons are made square, item_enter pixels on each side, from the app-wide
		// proportion values.
		goingEnter.getLayoutParams().width = lp.item_enter;
		doneEnter.getLayoutParams().width = lp.item_enter;
		cancelEnter.getLayoutParams().width = lp.item_enter;
		focusEnter.getLayoutParams().width = lp.item_enter;
		ccEnter.getLayoutParams().width = lp.item_enter;
		
		goingEnter.getLayoutParams().height = lp.item_enter;
		doneEnter.getLayoutParams().height = lp.item_enter;
		cancelEnter.getLayoutParams().height = lp.item_enter;
		focusEnter.getLayoutParams().height = lp.item_enter;
		ccEnter.getLayoutParams().height = lp.item_enter;
		
		// All five rows share one height, more_item_otherH.
		doneLayout.getLayoutParams().height = lp.more_item_otherH;
		goingLayout.getLayoutParams().height = lp.more_item_otherH;
		cancelLayout.getLayoutParams().height = lp.more_item_otherH;
		focusLayout.getLayoutParams().height = lp.more_item_otherH;
		ccLayout.getLayoutParams().height = lp.more_item_otherH;
		
		
	}
	
	private void initNavigationBar(){
		// Proportions for this screen size. initBody also reads them.
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout)findViewById(R.id.layout);
		titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
		title = (TextView)findViewById(R.id.navigation_title);
		body = (RelativeLayout)findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
		backText = (TextView)findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
		rightLayout.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		title.setText(TITLE);
		backText.setText(BACK);
		titleLayout.getLayoutParams().height = lp.titleH;
		// The back icon is sized from the title bar height with integer math. With titleH 88, the
		// height is 88*7/11 = 56 and the width is 88*15/44 = 30.
		backIcon.getLayoutParams().height = lp.titleH*7/11;
		backIcon.getLayoutParams().width = lp.titleH*15/44;
		// The loading overlay is inflated here and added to the root layout last, so it is drawn
		// above the title bar and body.
		progressbar = (RelativeLayout) LayoutInflater.from(MissionActivity.this).inflate(R.layout.progressbar_file , null);
		pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		// The overlay's inner layout is given the full screen height so it covers the whole
		// screen.
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
		
	}
	
	/**添加事件提醒*/
	private void setRemindEvent(Mission mission) {
		
		// Adds a calendar event for the task's start-to-end span. The reminder offset in minutes
		// comes from MissionUtil, which uses the alarm time and the start time.
		MissionCalendarEventUtil.putMissionEventAndRemind(MissionActivity.this, mission.getId(),
				mission.getTitle(), mission.getStart(), mission.getEnd(),
				mission.getContent(),
				MissionUtil.getRemindMinetes(mission.getRemind(),
						mission.getStart()));
	}
	
	/** 
	 * 用于替换数据
	 */
	private void startReplaceMissionTask() {
		// Writes cheList into the task table. On success, ReplaceMissHandler starts the member
		// update.
		MissionReplaceAsyncTask repTask = new MissionReplaceAsyncTask(new ReplaceMissHandler(), miDbHelper,cheList);
		repTask.execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 删除新接口拿到的要删除的任务
	 * */
	private void startDeleteMissionTask() {
		// Deletes the ids in delList. On success, DeleteMissHandler goes on to the replace step.
		MissionDeleteAsyncTask task = new MissionDeleteAsyncTask(new DeleteMissHandler(), miDbHelper, delList);
		task.execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 更新成员表
	 */
	private void startUpdateMemberTask() {
		// Writes one member row per changed task from matelist. On success, UpdateMemHandler saves
		// the version and recounts.
		MissionUpdateMemListAsyncTask task = new MissionUpdateMemListAsyncTask(new UpdateMemHandler(), memDbHelper, matelist);
		task.execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 计算各分类的任务数
	 */
	private void startCountNumTask() {
		// true stops CountHandler from starting another sync after this count.
		MissionSelectCountAsyncTask task = new MissionSelectCountAsyncTask(
				new CountHandler(true), miDbHelper);
		task.execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the category counts from the database. isUpdate tells the first count, which goes on
	 * to sync, apart from the recount after a sync, which does not.
	 */
	private class CountHandler extends Handler{

		private boolean isUpdate ;
		
		public CountHandler(boolean isUpdate){
			this.isUpdate = isUpdate;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden first. It is shown again below only when a sync request
			// follows.
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				ArrayBean bean = (ArrayBean) msg.obj;
				if (bean != null) {
					// The count array must have at least five entries, in the order 0 unfinished,
					// 1 finished, 2 cancelled, 3 followed, 4 copied to me. Note that index 4 goes
					// to the cc row and index 3 to the followed row.
					int number[] = bean.getNumber();
					goingCount.setText(String.valueOf(number[0]));
					doneCount.setText(String.valueOf(number[1]));
					cancelCount.setText(String.valueOf(number[2]));
					ccCount.setText(String.valueOf(number[4]));
					focusCount.setText(String.valueOf(number[3]));
				}
			}
			// Only on the first count: the request sends the version stored for this tenant, and
			// missHandler gets the reply.
			if (!isUpdate) {
				// 如果不是更新状态下的,在进行更新操作
				long vision = CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
				MissionHttp.post(new missHandler(), vision , null);
				progressbar.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Any result other than what == 0 ends the chain. The overlay stays hidden and the version is
	 * not saved, so the next resume asks for the same changes again.
	 */
	private class DeleteMissHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				if (msg.what == 0) {
					// 删除操作成功
					startReplaceMissionTask();
		
				}
			}
		}
	}
	
	/**
	 * The same rule applies here: only what == 0 goes on to the member update.
	 */
	private class ReplaceMissHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				if (msg.what == 0) {
					startUpdateMemberTask();
		
				}
			}
		}
	}
	
	/**
	 * Final step of the sync chain. The version from the reply is stored only here, after the
	 * delete, replace and member writes have all reported success.
	 */
	private class UpdateMemHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				if (msg.what == 0) {
					// version is the field set by missHandler from the same reply.
					CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).setVersion(version);
					startCountNumTask();
		
				}
			}
		}
	}
	
	/**
	 * Handles the sync reply: it reads the deleted ids and changed tasks, updates unread dots and
	 * calendar reminders for each changed task, then starts the database chain.
	 */
	private class missHandler extends Handler{

		
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				// msg.obj is a JSONObject, or null when the request gave no usable reply. The null
				// case shows a generic error toast below.
				JSONObject result = (JSONObject) msg.obj;
				if (result != null) {
					// Helper.check decides whether the reply means success. If not, the server's
					// explanation text is shown instead.
					if(Helper.check(result)){
						
						// Each of the two arrays may be missing. The branch at the end depends on
						// which of them exist.
						JSONArray changed = result.optJSONArray("changed");
						JSONArray deleted = result.optJSONArray("deleted");
						// optLong gives 0 when "version" is missing.
						long version = result.optLong("version");
						// The new version is saved only after the local database is updated. If a
						// later task fails, the next sync asks again for the changes after the
						// previous version.
						MissionActivity.this.version = version;
						
						// delList and cheList are fields and are cleared for each reply, then only
						// filled when the reply has that array. The branch below checks for null,
						// not for an empty list.
						delList = null;
						// matelist is filled together with cheList, so it is null exactly when
						// cheList is null.
						cheList = null;
						matelist = null;
						// A JSONException ends this loop but keeps the ids read so far. Blank ids
						// are skipped.
						if (deleted != null) {
							delList = new ArrayList<String>();
							try {
								for (int i = 0; i < deleted.length(); i++) {
									String delId = deleted.getString(i);
									if (!StringUtil.isEmpty(delId)) {
										delList.add(delId);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (changed != null) {
							cheList = new ArrayList<Mission>();
							matelist = new ArrayList<MissionMember>();
							
							// The try sits inside the loop, so a bad entry is skipped and the
							// remaining changed tasks are still read.
							for (int i = 0; i < changed.length(); i++) {
								try {
									JSONObject obj = (JSONObject) changed.get(i);
									if (obj != null) {
										Mission mi = new Mission();
										// Missing fields fall back to the optX defaults: an empty
										// string for text, 0 for times, false for important.
										mi.setId(obj.optString("id"));
										mi.setTitle(obj.optString("title"));
										mi.setContent(obj.optString("content"));
										mi.setCreate(obj.optLong("createtime"));
										mi.setStart(obj.optLong("starttime"));
										mi.setEnd(obj.optLong("endtime"));
										long remind = obj.optLong("alarmtime");
										mi.setRemind(remind);
										mi.setImportant(obj.optBoolean("important"));
										
										JSONArray mates = obj.optJSONArray("taskmembers");
										
										// One member record is made for each changed task, even
										// when it has no members, so matelist and cheList grow in
										// step.
										MissionMember mem = new MissionMember();
										mem.setMessionId(mi.getId());
										
										// Blank staff ids are left out. The same list is put on
										// both the member record and the task.
										if(mates != null) {
											ArrayList<String> mlist = new ArrayList<String>();
											for (int j = 0; j < mates.length(); j++) {
												String staffId = mates.optString(j);
												if (!StringUtil.isEmpty(staffId)) {
													mlist.add(staffId);
												}
											}
											mem.setMate(mlist);
											mi.setMate(mlist);
										}
										
										
										JSONArray ccs = obj.optJSONArray("ccmembers");
										if (ccs != null) {
											ArrayList<String> clist = new ArrayList<String>();
											
											for (int j = 0; j < ccs.length(); j++) {
												String staffId = ccs.optString(j);
												if (!StringUtil.isEmpty(staffId)) {
													clist.add(staffId);
													// The task is flagged as copied to the current user
													// when any cc id equals getSelfId.
													if (staffId.equals(CAMApp.getInstance().getSelfId())) {
														mi.setCc(true);
													}
												}
											}
											mem.setCc(clist);
											mi.setCc(clist);
										}
										
										// The member record is added before the status and log
										// checks, so a task that later fails to parse can leave a
										// member record without a matching task.
										matelist.add(mem);
										
										String creator = obj.optString("creator");
										mi.setCreator(creator);
										int status = obj.optInt("status", 0);
										mi.setStatus(status);
										
										// A task copied to the current user only lights the cc
										// dot, and the status switch below is skipped, so its
										// calendar reminder is neither added nor removed.
										if (mi.isCc()) {
											ccUnread.setVisibility(View.VISIBLE);
										}else {
											switch (status) {
											// Status 0 lights the finished dot, status 1 the
											// unfinished dot and status 2 the cancelled dot. Any
											// other status changes no dot and no reminder.
											case 0:
												doneUnread.setVisibility(View.VISIBLE);
												// 已完成,删除未完成的事件提醒
												delRemindEvent(mi.getId());
												break;
												
											case 1:
												// A reminder is added only when the alarm time is
												// still ahead of the server clock and the current
												// user is in the task's member list. For example,
												// with the alarm at 1000 and server time at 900, a
												// member gets a reminder, but with server time at
												// 1100 nobody does.
												goingUnread.setVisibility(View.VISIBLE);
												//未完成，添加提醒事件，判断是否需要添加提醒
												if (remind > CAMApp.getServerTimeLong()) {
													//判断当前人员是否在执行人列表
													if (MissionUtil.isMate(mi.getMate())) {
														setRemindEvent(mi);
													}
												}
												break;
											case 2:
												cancelUnread.setVisibility(View.VISIBLE);
												// 已取消,删除未完成的事件提醒
												delRemindEvent(mi.getId());
												break;

											default:
												break;
											}
										}
										// progress defaults to 0 when it is missing.
										double progress = obj.optDouble("progress", 0);
										mi.setProgress(progress);
										
										// The followed dot does not depend on the cc and status
										// checks, so one task can light two dots.
										boolean isFocus = obj.optBoolean("attention", false);
										mi.setFocus(isFocus);
										if (isFocus) {
											focusUnread.setVisibility(View.VISIBLE);
										}
										
										// The server's log version is compared with the one stored
										// locally for this task, and the local value is the one
										// kept on the task. With a local 3 and a server 5, the
										// task keeps 3 and is marked as having unread log entries.
										// When there is no local value, the task keeps that and
										// only the comparison decides the unread mark.
										long logVision =  obj.optLong("logversion");
										if (miDbHelper != null) {
											long locLogVersion = miDbHelper.getMissionLogVersion(mi.getId());
											mi.setLogVision(locLogVersion);
											if (locLogVersion < logVision) {
												mi.setLogUnread(true);
											}
										}
										
										// A task is added only after all its fields have been read
										// without a JSONException.
										cheList.add(mi);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Deletes run before replaces, so the chain is delete, then replace, then
						// member update, then saving the version and recounting.
						if (delList != null) {
							// 有删除的数据，先执行删除
							startDeleteMissionTask();
						}else {
							// With no deleted array, the chain starts at the replace step.
							if (cheList != null) {
								startReplaceMissionTask();
								
							} else {
								// With neither array in the reply there is nothing to write, so
								// the new version is saved at once and no recount follows.
								CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).setVersion(version);
							}
						}
						
					}else {
						// The server's explanation is shown as a long toast, and no database step
						// runs.
						String explanation = result.optString("explanation");
						T.showLong(MissionActivity.this, explanation);
					}
				}else {
					// The request gave no reply object, so the user sees a generic error toast.
					T.showLong(MissionActivity.this, "请求服务出错");
				}
			}
		}
	}
	
}
