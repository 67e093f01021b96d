/*
 * Runs the check-in or check-out screen for a project. onCreate reads the check type, result code,
 * photo flags, description, image paths and project from the launching Intent, then builds a
 * MissionCheckBody that holds the screen's controls and logic. Broadcast receivers feed background
 * results back into the screen: an upload failure hides the progress overlay, a check success
 * closes the screen, a photo upload success passes picture ids to the body, and an address update
 * refreshes its explanation. Add-work and show-dialog broadcasts are registered lazily on the
 * first onResume, while onActivityResult forwards photo and work-picker results to the body.
 */
package com.cyvonia.cam.android.newmission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.view.MissionCheckBody;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 项目签到界面
 */
public class MissionCheckActivity extends NavigationBaseActivity {
	
    public static final String PROJECT_CHECK_FILTER = "project_check_filter";
    /**
     * Action that ShowDialogReceiver listens for once registReceiver has run.
     */
    public static final String SHOW_DIALOG_FILTER = "show_dialog_filter";
    private CAMApp app;
    
    // 签到还是签退
    private boolean checkIn;
    
    // 321表示地点异常 323表示时间异常
    private int resultCode;
    
    /**
     * Passed unchanged into MissionCheckBody when the view is built.
     */
    private boolean isAlarmCheck;
    private boolean isCheckpic;
    private String description;
    private boolean isForcedPic;
    /**
     * Image paths handed over by the caller; when the extra is absent this stays null and
     * setImagePaths is not called.
     */
    ArrayList<String> imagePaths;
    private Project project;
    private ProjectDBHelper dbHelper;
    /**
     * Server time in milliseconds, taken once at creation and only read back through
     * getLastCheckTime.
     */
    private long lastCheckTime;
    private ProjContent projContent;
    /**
     * Starts false and becomes true only when an upload_photo_success broadcast arrives; every
     * change is copied into bodyView.
     */
    private boolean isPhotoUploadSuccess = false;
    private MissionCheckBody bodyView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         app = (CAMApp) getApplication();
         // A missing "checktype" extra defaults to true, so the screen treats the launch as a
         // check-in.
         checkIn = getIntent().getBooleanExtra("checktype", true);
         // Defaults to 0, which initTitle maps to the plain check-in or check-out title.
         resultCode = getIntent().getIntExtra("resultcode", 0);
         isCheckpic = getIntent().getBooleanExtra("checkpic",false);
         description = getIntent().getStringExtra("description");
         imagePaths = getIntent().getStringArrayListExtra("image_paths");
         isForcedPic = getIntent().getBooleanExtra("forcedpic",false);
         isAlarmCheck = getIntent().getBooleanExtra("isAlarmCheck", false);
         project=(Project)getIntent().getSerializableExtra("project");
         dbHelper=app.getProjectDbHelper(app.getTenant());
         lastCheckTime=CAMApp.getServerTime().getTime();
         // initView runs before registerBroad, so bodyView already exists by the time any receiver
         // can fire.
         initView();
         initTitle();
         registerBroad();
    }
    
    
    /**
     * Rebuilds a MissionWork from the broadcast extras and appends it to the body, flagged isAdd.
     */
    class AddWorkBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			MissionWork work=new MissionWork();
			work.id=intent.getStringExtra("id");
			work.name=intent.getStringExtra("name");
			work.progress=intent.getIntExtra("progress", 0);
			work.projectName=intent.getStringExtra("project");
			work.projectId=intent.getStringExtra("projectid");
			work.state=intent.getIntExtra("state", 0);
			String hourStr = intent.getStringExtra("hour");
			// The hour arrives as text; an empty string leaves work.hour unset, while "1.5" parses
			// to 1.5.
			if (hourStr.length() > 0) {
				work.hour= Double.parseDouble(hourStr);
			}
			// The planned length arrives as a double extra and defaults to 0.
			work.planHour=intent.getDoubleExtra("mytimelength", 0);
			work.detail=intent.getStringExtra("detail");

			work.isAdd=true;
			bodyView.addWork(work);
		}
    }
    /**
     * Registers four receivers on the activity context, and each one is unregistered again in
     * onDestroy.
     */
    private void registerBroad() {
    	IntentFilter filter_one = new IntentFilter(
    			"upload_fail");
    	registerReceiver(dismissProgressBar, filter_one);
    	IntentFilter filter_two = new IntentFilter(
    			"check_success");
    	registerReceiver(finishReceiver, filter_two);
    	IntentFilter filter_three = new IntentFilter("upload_photo_success");
    	registerReceiver(uploadPhotoSuccessReceiver, filter_three);
    	IntentFilter filter_four = new IntentFilter(
    			"address_update_filter");
    	registerReceiver(addressUpdateReceiver, filter_four);
    }
    
    /**
     * Hides the overlay from the base activity; the null check covers the case where that view was
     * never created.
     */
    private void dismissProgressBar(){
    	if(baffleLayer!=null){
    		baffleLayer.setVisibility(View.GONE);
    	}
    }

    BroadcastReceiver addressUpdateReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(bodyView!=null){
				bodyView.initExplain();
			}			
		}
	};
    /**
     * This field shares its name with the method above, but Java keeps fields and methods apart,
     * so the call inside onReceive reaches the method.
     */
    BroadcastReceiver dismissProgressBar = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("upload_fail")) {
				T.showShort(MissionCheckActivity.this, "文件上传失败");	
				dismissProgressBar();
			}
		}
    };
    BroadcastReceiver uploadPhotoSuccessReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("upload_photo_success")) {
				isPhotoUploadSuccess = true;
				if(bodyView!=null){
					bodyView.setUploadPhotoSuccess(isPhotoUploadSuccess);
					ArrayList<String> picids=intent.getStringArrayListExtra("picids");
					if(picids!=null){
						bodyView.setPicsId(picids);
					}
				}
			}
		}
	};
    /**
     * On check_success, hides the overlay and closes the screen with the slide-out animation.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"check_success")) {
				dismissProgressBar();
				finish();
	    	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
    };

	/**
	 * Called on every onResume; the null checks mean only the first call creates and registers
	 * each receiver.
	 */
	private void registReceiver(){
   	 if(dialogReceiver==null){
   		IntentFilter filter = new IntentFilter(SHOW_DIALOG_FILTER);
   		dialogReceiver=new ShowDialogReceiver();
     		registerAppReceiver(dialogReceiver,filter);
   	 }
   	 if(addWorkBroad==null){
   		 IntentFilter filter = new IntentFilter("add_work_filter");
		 addWorkBroad=new AddWorkBroad();
		 registerAppReceiver(addWorkBroad, filter);
   	 }
    }
    
    /**
     * On API 33 and above, receivers are registered with RECEIVER_NOT_EXPORTED so only broadcasts
     * from this app reach them; older versions use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    	if (Build.VERSION.SDK_INT >= 33) {
    		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(receiver, filter);
    	}
    }

    private ShowDialogReceiver dialogReceiver;
    private AddWorkBroad addWorkBroad;
    
    /**
     * Any Throwable is swallowed, so an IllegalArgumentException for a receiver that is not
     * registered cannot break onDestroy.
     */
    private void unregistRec(){
   	 if(dialogReceiver!=null){
   		 try {
				unregisterReceiver(dialogReceiver);
		 }catch (Throwable e) {
		 }
   	 }
    }
	/**
	 * Hides the overlay and shows a dialog built from the "title" and "reason" extras, with a
	 * single button that dismisses it.
	 */
	private class ShowDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			baffleLayer.setVisibility(View.GONE);
			String title=intent.getStringExtra("title");
			String message=intent.getStringExtra("reason");
			final BlueDialog dialog2 = new BlueDialog(MissionCheckActivity.this);
			dialog2.setCanceledOnTouchOutside(true);
			dialog2.setTitle(title);
			dialog2.setCancelable(false);
			dialog2.setMessage(message);
			dialog2.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog2.dismiss();
				}
			});
			dialog2.showDialog();
		}
	}
    
    @Override
	protected void onResume() {
    	// The app flag is set here and cleared in onStop, so it is true only while the screen is
    	// between resume and stop.
    	app.setProjecCheckIsRun(true);
    	registReceiver();
		super.onResume();
	}
    @Override
    protected void onDestroy()
    {
    	unregistRec();
    	unregisterReceiver(dismissProgressBar);
    	unregisterReceiver(finishReceiver);
    	unregisterReceiver(uploadPhotoSuccessReceiver);
    	unregisterReceiver(addWorkBroad);
    	unregisterReceiver(addressUpdateReceiver);
    	super.onDestroy();
    }
    
    @Override
    protected void onStop()
    {
        app.setProjecCheckIsRun(false);
        super.onStop(); 
    }
    
    private void initTitle()
    {
    	String msg = "";
        // Follows the field codes: for example resultCode 323 with checkIn false gives "签退时间异常".
        // Any other code, including 0, falls to the plain title.
        switch (resultCode)
        {
            case 321:
                msg = checkIn? "签到地点异常" : "签退地点异常";
                break;
            case 323:
                msg = checkIn? "签到时间异常" : "签退时间异常";
                break;
            default:
                msg = checkIn? "签到" : "签退";
                break;
        }
        title.setText(msg);
    }
    
    private void initView()
    {
        setBackText("返回");
        // Built with the current field values; isPhotoUploadSuccess is always false at this point.
        bodyView=new MissionCheckBody(MissionCheckActivity.this,app,
				checkIn,resultCode,description,isAlarmCheck);
        bodyView.setUploadPhotoSuccess(isPhotoUploadSuccess);
        if(imagePaths!=null){
           bodyView.setImagePaths(imagePaths);
        }
        body.addView(bodyView, Helper.fillparent);
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resCode, final Intent data)
    {
        // Cancelled or failed results return here and also skip super.onActivityResult.
        if (resCode != RESULT_OK)
        {
            return;
        }
        Message message = null;
        switch (reqCode)
        {
            // Codes 3023, 3024 and 3025 go to the photo utility's handler, using the request code
            // as the message's what value; 3024 also carries the "urls" array.
            case 3023:
            	bodyView.getPhotoUtil().getNotifyChangePhoto().sendEmptyMessage(3023);
            	break;
            case 3024:
            	String[] newurls = data.getStringArrayExtra("urls");
                message = new Message();
                message.what = 3024;
                message.obj = newurls;
                bodyView.getPhotoUtil().getNotifyChangePhoto().sendMessage(message);
            	break;
            // Code 13 passes a whole map of works to the body, and code 26 passes a single work.
            case 13:
            	HashMap map=
            			(HashMap)data.getSerializableExtra("map");
            	bodyView.addWorks(map);
            	break;
            case 26: // 添加工作
            	HashMap map2=
            			(HashMap)data.getSerializableExtra("map");
            	bodyView.addWork(map2,true);
            	break;
            case 3025:
            	Uri uri = data.getData();
                // Turns the picked content Uri into a file path; an empty result shows a toast
                // instead of sending a message.
                String path = bodyView.getPhotoUtil().getPath(uri);
                if (!TextUtils.isEmpty(path))
                {
                    message = new Message();
                    message.what = 3025;
                    message.obj = path;
                    bodyView.getPhotoUtil().getNotifyChangePhoto().sendMessage(message);
                }
                else
                {
                	T.showShort(MissionCheckActivity.this, "未在存储卡中找到这个文件");
                }
        	break;
            default:
            	break;
        
        }
        super.onActivityResult(reqCode, resCode, data);
    }
    
    public int getResultCode()
    {
        return resultCode;
    }
    
    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }
    
    public boolean isCheckpic()
    {
        return isCheckpic;
    }

    public void setCheckpic(boolean isCheckpic)
    {
        this.isCheckpic = isCheckpic;
    }
    public boolean isForcedPic()
    {
        return isForcedPic;
    }

    public void setForcedPic(boolean isForcedPic)
    {
        this.isForcedPic = isForcedPic;
    }

	public long getLastCheckTime() {
		return lastCheckTime;
	}
    /**
     * Hides the overlay first so the body's warning dialog is not covered, then passes the server
     * JSON to the body.
     */
    public void showCheckWarnDialog(JSONObject obj){
    	baffleLayer.setVisibility(View.GONE);
    	if(bodyView!=null){
    		bodyView.showCheckWarnDialog(obj);
    	}
    }
}
