/*
 * Runs the project check-in or check-out screen: onCreate reads the check type, result code,
 * description, image paths and project from the launching Intent, builds a ProjectCheckBody into
 * the base layout, sets the title, and registers four broadcast receivers that stay registered
 * until onDestroy. A fifth receiver, which shows server dialogs, is added on the first onResume.
 * Results from child activities, photo-upload broadcasts and server replies passed to updateView
 * are all routed into the same bodyView. A "check_success" broadcast closes the screen, and
 * updateTime stores the check time in the tenant's project database.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.FAQActivity;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.view.ProjectCheckBody;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProjectCheckActivity extends NavigationBaseActivity{
	/**
	 * Defaults to true when "checktype" is missing; it picks the title pair in initTitle and
	 * decides which projects updateTime writes to.
	 */
	private boolean checkIn;
	/**
	 * Starts from the "resultcode" extra (default 0) and is replaced by each updateView call; only
	 * 321 and 323 change the title.
	 */
	private int resultCode;
	private String description;
	private boolean isCheckpic;
	/**
	 * Taken once from server time when the activity is created and never refreshed afterwards.
	 */
	private long lastCheckTime;
	private boolean isForcedPic;
	
	private ProjectCheckBody bodyView;
	
	private Project project;
	private ProjContent projContent;
	private CAMApp app;
	private ShowDialogReceiver dialogReceiver;
	private ProjectDBHelper dbHelper;
	
	/**
	 * Becomes true only through uploadPhotoSuccessReceiver and is never set back to false;
	 * initView passes the initial false to the body.
	 */
	private boolean isPhotoUploadSuccess=false;
	private boolean isAlarmCheck;
	ArrayList<String> imagePaths;
	
	public static final String PROJECT_CHECK_FILTER = "project_check_filter";
	public static final String SHOW_DIALOG_FILTER = "show_dialog_filter";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app = (CAMApp)getApplication();
		checkIn = getIntent().getBooleanExtra("checktype", true);
		resultCode = getIntent().getIntExtra("resultcode", 0);
		isCheckpic = getIntent().getBooleanExtra("checkpic", false);
		description = getIntent().getStringExtra("description");
		imagePaths=getIntent().getStringArrayListExtra("image_paths");
		isForcedPic  = getIntent().getBooleanExtra("forcedpic", false);
		isAlarmCheck = getIntent().getBooleanExtra("isAlarmCheck", false);
		project = (Project)getIntent().getSerializableExtra("project");
		// The database helper is chosen by the app's current tenant, so updateTime writes to that
		// tenant's data.
		dbHelper = app.getProjectDbHelper(app.getTenant());
		lastCheckTime = CAMApp.getServerTime().getTime();
		initView();
		initTitle();
		// Runs after initView, so bodyView already exists by the time these receivers can fire.
		registerBroad();
	}
	
	/**
	 * Each receiver registered here has a matching unregisterReceiver call in onDestroy; adding or
	 * removing one without the other makes that call throw IllegalArgumentException.
	 */
	private void registerBroad(){
		IntentFilter filter = new IntentFilter("upload_fail");
		registerReceiver(dismissProgressBar, filter);
		filter = new IntentFilter("check_success");
		registerReceiver(finishReceiver, filter);
		filter = new IntentFilter("upload_photo_success");
		registerReceiver(uploadPhotoSuccessReceiver, filter);
		filter = new IntentFilter("address_update_filter");
		registerReceiver(addressUpdateReceiver, filter);
	}

	BroadcastReceiver addressUpdateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// Reloads the body's explanation text after an address update broadcast.
			if(bodyView!=null){
				bodyView.initExplain();
			}
		}
	};

	private void dismissProgressBar(){
		// baffleLayer is the base activity's overlay; it may be null, so the check avoids a crash
		// before the layout has built it.
		if(baffleLayer != null){
			baffleLayer.setVisibility(View.GONE);
		}
	}
	
	BroadcastReceiver dismissProgressBar = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(intent.getAction().equals("upload_fail")){
				T.showShort(ProjectCheckActivity.this, "文件上传失败");
				dismissProgressBar();
			}
		}
	};
	
	private void registReceiver(){
		// The null check stops onResume from registering a second receiver each time the activity
		// comes back to the foreground.
		if(dialogReceiver == null){
			IntentFilter filter = new IntentFilter(SHOW_DIALOG_FILTER);
			dialogReceiver = new ShowDialogReceiver();
			registerReceiver(dialogReceiver, filter);
		}
	}
	
	private void unregistRec(){
		if(dialogReceiver != null){
			// Any error from unregistering is swallowed; the field keeps its reference afterwards.
			try{
				unregisterReceiver(dialogReceiver);
			}catch(Throwable e){
			}
		}
	}
	
	@Override
	protected void onResume(){
		// Marks the check screen as running while it is visible; onStop clears the flag.
		app.setProjecCheckIsRun(true);
		registReceiver();
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		unregistRec();
		unregisterReceiver(dismissProgressBar);		
		unregisterReceiver(finishReceiver);		
		unregisterReceiver(uploadPhotoSuccessReceiver);		
		unregisterReceiver(addressUpdateReceiver);		
		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		app.setProjecCheckIsRun(false);
		super.onStop();
	}
	
	private void initTitle(){
		String _title = checkIn ? "签到" : "签退";
		// Code 321 swaps in the location-anomaly title and 323 the time-anomaly title; any other
		// code keeps the plain check-in or check-out title.
		switch(resultCode){
			case 321:
				_title = checkIn ? "签到地点异常" : "签退地点异常";
				break;
			case 323:
				_title = checkIn ? "签到时间异常" : "签退时间异常";
				break;
			default:
				break;
		}
		title.setText(_title);
	}

	private void initView(){
		setBackText("返回");
		// The body gets the launch state at construction; it receives later changes only through
		// the setters and updateView below.
		bodyView = new ProjectCheckBody(this, app, checkIn, resultCode, description,isAlarmCheck);
		bodyView.setUploadPhotoSuccess(isPhotoUploadSuccess);
		if(imagePaths!=null){
			bodyView.setImagePaths(imagePaths);
		}
		body.addView(bodyView, Helper.fillparent);
	}
	
	/**
	 * Applies a new result code and description from outside, rebuilds the title from them, hides
	 * the overlay, and passes the time through to the body.
	 */
	public void updateView(int result, String des, String time){
		this.resultCode = result;
		this.description = des;
		initTitle();
		dismissProgressBar();
		bodyView.updateView(result, description, time);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled or failed results are ignored; this parameter shadows the resultCode field, so
		// the field is not changed here.
		if(resultCode != RESULT_OK){
			return;
		}
		switch(requestCode){
			case 100:
				// Code 100 adds a returned work item to the body and 101 replaces an existing one;
				// a missing extra is ignored.
				ProjectWork work = (ProjectWork)data.getSerializableExtra("projectWork");
				if(work != null && bodyView != null){
					bodyView.addWork(work);
				}
				break;
			case 101:
				work = (ProjectWork)data.getSerializableExtra("projectWork");
				if(work != null && bodyView != null){
					bodyView.alterWork(work);
				}
				break;
			case 102:
				// Code 102 replaces the current project, then refreshes the name and check boxes;
				// content is loaded only when CAMApp.isSelectContent is set.
				Project project = (Project)data.getSerializableExtra("project");
				if(project != null && bodyView != null){
					this.project = project;
					bodyView.setProjectName(this.project);
					bodyView.setBoxsCheck(this.project);
					if(CAMApp.isSelectContent)
						bodyView.hasContent(this.project);
				}
				break;
			case 103:
				ProjContent content = (ProjContent)data.getSerializableExtra("content");
				if(content != null && bodyView != null){
					this.projContent = content;
					bodyView.setContnt(content);
				}
				break;
			// Codes 3023 to 3025 are forwarded to the photo helper's handler as messages with the
			// same what value, carrying nothing, a URL array, or a file path.
			case 3023:
				bodyView.getPhotoUtil().getNotifyChangePhoto().sendEmptyMessage(3023);
				break;
			case 3024:
				String[] picpaths = data.getStringArrayExtra("urls");
				
				Message m = new Message();
				m.what = 3024;
				m.obj = picpaths ;
				bodyView.getPhotoUtil().getNotifyChangePhoto().sendMessage(m);
				
				break;
			case 3025:
				Uri originalUri = data.getData(); // 获得图片的uri
				// A picked image URI is turned into a file path; an empty path shows a toast
				// instead of sending a message.
				String path = bodyView.getPhotoUtil().getPath(originalUri);
				if (!TextUtils.isEmpty(path)) {
					m = new Message();
					m.what = 3025;
					m.obj = path;
					bodyView.getPhotoUtil().getNotifyChangePhoto().sendMessage(m);
				} else
					T.showShort(ProjectCheckActivity.this, "未在存储卡中找到这个文件");
				break;
		}
		// super runs after the request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	BroadcastReceiver uploadPhotoSuccessReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context paramContext, Intent paramIntent){
			if(paramIntent.getAction().equals("upload_photo_success")){
				isPhotoUploadSuccess=true;
				if(bodyView!=null){
					bodyView.setUploadPhotoSuccess(isPhotoUploadSuccess);
					// The uploaded picture ids are optional; the body's success flag is set even
					// when they are absent.
					ArrayList<String> picids = paramIntent.getStringArrayListExtra("picids");
					if(picids!=null){
						bodyView.setPicsId(picids);
					}
				}
			}
			
		}
	};
	
	BroadcastReceiver finishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// Hides the overlay before finishing, then plays the slide-right exit animation.
			if(intent.getAction().equals("check_success")){
				dismissProgressBar();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};
	
	/**
	 * For a check-in, only the current project's recent time is written. For a check-out, one
	 * write happens per selected work item, so three works with two selected give two writes. A
	 * missing body or work list means nothing is written.
	 */
	public void updateTime(long time){
		if(checkIn){
			if(project != null){
				dbHelper.updateRecentTime(project.getId(), time);
			}
		}else{
			if(bodyView == null || bodyView.getWorkList() == null){
				return;
			}
			int length = bodyView.getWorkList().size();
			for(int i = 0; i < length; i++){
				ProjectWork tmp = bodyView.getWorkList().get(i);
				if(tmp.isSelected()){
					dbHelper.updateRecentTime(tmp.getProject().getId(), time);
				}
			}
		}
	}

	public Project getProject(){
		return project;
	}
	
	public void setProject(Project project){
		this.project = project;
	}
	
	public ProjContent getProjContent(){
		return projContent;
	}
	
	public void setProjContent(ProjContent projContent){
		this.projContent = projContent;
	}

	public int getResultCode(){
		return resultCode;
	}

	public void setResultCode(int resultCode){
		this.resultCode = resultCode;
	}
	
	public boolean isCheckpic() {
		return isCheckpic;
	}

	public void setCheckpic(boolean isCheckpic) {
		this.isCheckpic = isCheckpic;
	}
	
	public boolean isForcedPic() {
		return isForcedPic;
	}

	public void setForcedPic(boolean isForcedPic) {
		this.isForcedPic = isForcedPic;
	}
	
	public long getLastCheckTime(){
		return lastCheckTime;
	}
	
	public void showCheckWarnDialog(JSONObject jsonObj){
		// Hides the overlay without a null check, then passes the server JSON to the body, which
		// shows the warning.
		baffleLayer.setVisibility(View.GONE);
		if(bodyView != null){
			bodyView.showCheckWarnDialog(jsonObj);
		}
	}
	
	private class ShowDialogReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent){
			// Each broadcast builds a new dialog from its "title" and "reason" extras; the OK
			// button only dismisses it.
			baffleLayer.setVisibility(View.GONE);
			final String title = intent.getStringExtra("title");
			final String reason = intent.getStringExtra("reason");
			
			final CustomDialog dialog = new CustomDialog(ProjectCheckActivity.this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(title);
			dialog.setMessage(reason);
			// This call comes after setCanceledOnTouchOutside, so the dialog can only be closed
			// with its buttons.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.action_ok, new View.OnClickListener(){
				
				@Override
				public void onClick(View v){
					dialog.dismiss();
				}
			});
			// The FAQ button appears only when Helper.isNoLocNotAllowCheckTip accepts the reason
			// text; it opens FAQActivity with type 0 and a back label, then closes the dialog.
			if(Helper.isNoLocNotAllowCheckTip(reason)){
				dialog.setNegativeButton(R.string.faq, new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent = new Intent();
						intent.setClass(getActivity(), FAQActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("back", "项目打卡");
						getActivity().startActivity(intent);
						dialog.dismiss();
					}
				});
			}
			dialog.showDialog();
		}

		/**
		 * Inside the click listeners `this` is the listener, so this helper returns the enclosing
		 * activity for starting the new screen.
		 */
		private ProjectCheckActivity getActivity(){
			return ProjectCheckActivity.this;
		}
	}

}
