/*
 * Shows the attendance screen: onCreate reads the intent extras, builds the title and body
 * containers, puts a BodyAttend view into the body, applies any push redirect, starts the view's
 * async load and registers a receiver for upload start and end broadcasts. The check for photos
 * waiting to upload runs either on a background thread at each resume or from that receiver, and
 * always ends by sending a message to a Handler that shows or hides the upload button on the main
 * thread. How the back key behaves depends on isOnBackKeyDown, which is set only through its
 * setter, and on pushType.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.view.BodyAttend;
import com.cyvonia.cam.android.phone.view.attend.model.AttendData;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Most members are plain accessors for attendance state; the activity itself reads only backStr,
 * myAttend, pushType and isOnBackKeyDown.
 */
public class AttendActivity extends BaseWatcherActivity {

  private RequestURL req = null;
  private CAMApp app;
  // title与body
  private RelativeLayout title, body, title_attend;
  private BodyAttend attend;
  private LayoutInflater inflater;

  private LayoutProportion proportion;
  private String backStr; // 返回键
  private boolean isBack = false, isAudit = false, isAttend = false;
  private String attend_id = "";
  private DataAttend4Aud auditData;
  private ArrayList<DataAttend4Aud> saveAttendList;
  private AttendData attendData;
  private UploadStartEndReceiver uploadStartEndReceiver;
  private TextView attendTitle;
  private String AuditReason;
  private String titletext;
  private String audresultType;
  private String auditResult;
  private boolean myAttend = false;
  /**
   * Boxed; onKeyDown unboxes it, so setIsOnBackKeyDown must be given a non-null value.
   */
  private Boolean isOnBackKeyDown = false;
//补签遮罩
  public RelativeLayout bafflePlate;
  /**
   * Set to -1 when the launching intent carries no "pushType" extra.
   */
  private int pushType;
//无考勤组提示
  public TextView noData;

  public String getTitletext(){
    return titletext;
  }

  public void setTitletext(String titletext){
    this.titletext = titletext;
  }

  public String getAudresultType(){
    return audresultType;
  }

  public void setAudresultType(String resultType){
    this.audresultType = resultType;
  }

  public String getAuditReason(){
    return AuditReason;
  }

  public void setAuditReason(String auditReason){
    AuditReason = auditReason;
  }

  public boolean isBack(){
    return isBack;
  }

  public void setBack(boolean isBack){
    this.isBack = isBack;
  }

  public boolean isAttend(){
    return isAttend;
  }

  public void setAttend(boolean isAttend){
    this.isAttend = isAttend;
  }

  public boolean isAudit(){
    return isAudit;
  }

  public boolean isMyAttend(){
    return myAttend;
  }

  public void setMyAttend(boolean myAttend){
    this.myAttend = myAttend;
  }

  public void setAudit(boolean isAudit){
    this.isAudit = isAudit;
  }

  public DataAttend4Aud getAuditData(){
    return auditData;
  }

  public String getAttend_id(){
    return attend_id;
  }

  public void setAttend_id(String attend_id){
    this.attend_id = attend_id;
  }

  public void setAuditData(DataAttend4Aud auditData){
    this.auditData = auditData;
  }

  public String getAuditResult(){
    return auditResult;
  }

  public void setAuditResult(String auditResult){
    this.auditResult = auditResult;
  }

  public Boolean getIsOnBackKeyDown(){
    return isOnBackKeyDown;
  }

  public void setIsOnBackKeyDown(Boolean isOnBackKeyDown){
    this.isOnBackKeyDown = isOnBackKeyDown;
  }

  public ArrayList<DataAttend4Aud> getSaveAttendList(){
    return saveAttendList;
  }

  /**
   * Copies the caller's entries into a new list, so later adds or removes on the argument leave
   * this one unchanged; the elements themselves are shared, and the argument must be non-null.
   */
  public void setSaveAttendList(ArrayList<DataAttend4Aud> saveAttendList2){
    ArrayList<DataAttend4Aud> list = new ArrayList<DataAttend4Aud>();
    for(int i = 0; i < saveAttendList2.size(); i++){
      list.add(saveAttendList2.get(i));
    }
    this.saveAttendList = list;
  }

  public String getBackStr(){
    return backStr;
  }

  public void setBackStr(String backStr){
    this.backStr = backStr;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    CheckHitUtil.initSystemBar(this);
    super.onCreate(savedInstanceState);
    CAMLog.e("patchCheck", "---ATTEND ACTIVITY----");
    setContentView(R.layout.actitity_attend);
    app = (CAMApp) getApplication();
    proportion = app.getProportion();
    req = app.getRequestUrl();
    Intent intent = getIntent();
    backStr = intent.getStringExtra("back");
    myAttend = intent.getBooleanExtra("myAttend", false);
    inflater = LayoutInflater.from(this);
    // Has to run before BodyAttend is built, because it creates body, title_attend and
    // bafflePlate, which the next three lines use.
    initView();
    attend = new BodyAttend(this, req, app, title_attend, myAttend);
    body.addView(attend, Helper.fillparent);
    body.addView(bafflePlate);
    // Has to come after attend is constructed, because push type 4 calls
    // attend.setRedirectViewMark.
    setPush(intent);
    attend.doAsyncTask();
    // Paired with unregistStartEndReceiver in onDestroy.
    IntentFilter filter = new IntentFilter("upload_startend_intent_filter");
    uploadStartEndReceiver = new UploadStartEndReceiver();
    registerReceiver(uploadStartEndReceiver, filter);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 80 with RESULT_OK makes the body switch to its inner view 1; any other
    // result is ignored.
    if(resultCode == Activity.RESULT_OK && 80 == requestCode){
      if(attend != null){
        attend.innerViewSwitch(1);
      }
    }
  }

  @Override
  protected void onDestroy(){
    unregistStartEndReceiver();
    super.onDestroy();
  }

  public void setPush(Intent intent){
    // Stores into the field pushType that onKeyDown checks.
    pushType = intent.getIntExtra("pushType", -1);
    // Only push type 4 has a redirect: the push id is taken from the app and handed to the body
    // with the mark set to true.
    if(pushType == 4){
      String data = app.getPushid(pushType, true);
      attend.setRedirectViewMark(true, data);
    }
  }

  public void initView(){
    title = (RelativeLayout) findViewById(R.id.attend_title);
    body = (RelativeLayout) findViewById(R.id.attend_body);
    noData = (TextView) findViewById(R.id.no_data_Lay);
    bafflePlate = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
    bafflePlate.setVisibility(View.GONE);
    title_attend = (RelativeLayout) inflater.inflate(R.layout.titleaudit, null);
    title.addView(title_attend, Helper.fillparent);
    // The title bar height comes from the app's layout proportion rather than from the XML layout.
    title.getLayoutParams().height = proportion.titleH;

  }

  @Override
  protected void onNewIntent(Intent inIntent){
    // getIntent() still returns the first intent, because setIntent is not called, so only the
    // push handling sees the new one.
    setPush(inIntent);
    super.onNewIntent(inIntent);
  }

  public TextView getAttendTitle(){

    return attendTitle;
  }

  public void setAttendTitle(TextView title){

    attendTitle = title;
  }

  public void changeAttAuditListHeaderArrowState(){
    attend.changeAttAuditListHeaderArrowState();
  }


  @Override
  protected void onResume(){
    // The upload-state check runs off the main thread, and its result reaches the UI through
    // showWaitUploadTip.
    final Thread queryOldTipThread = new Thread(new CheckUploadOrUpProveTipRunnable());
    queryOldTipThread.start();
    super.onResume();
//    添加补签提示
    if(attend != null){
      attend.queryPatcheckRemind();
    }
  }

  /**
   * Created as a field while the activity is built on the main thread, so handleMessage runs
   * there: what 2 shows the upload button, while 3 and 4 hide it.
   */
  private Handler showWaitUploadTip = new Handler(){

    @Override
    public void handleMessage(Message msg){
      switch(msg.what){
        case 2:
          attend.showUploadCheckPhotoBtn(true);
          break;
        case 3:
          attend.showUploadCheckPhotoBtn(false);
          break;
        case 4:
          attend.showUploadCheckPhotoBtn(false);
          break;
      }
      super.handleMessage(msg);
    }

  };

  /**
   * Ignores broadcasts for other tenants; a running upload shows the button at once, and a
   * finished one re-runs the full check, here on the main thread.
   */
  private class UploadStartEndReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent){
      String tenant = intent.getStringExtra("tenant");
      boolean isRunning = intent.getBooleanExtra("is_running",
          false);
      if(tenant != null && tenant.equals(app.getTenant())){
        if(!isRunning){
          checkUploadTip();
        }else{
          showWaitUploadTip.sendEmptyMessage(2);
        }
      }
    }

  }

  private class CheckUploadOrUpProveTipRunnable implements Runnable{

    @Override
    public void run(){
      checkUploadTip();
    }
  }

  /**
   * If the upload service is idle, it reads the failure records for the current tenant at index 0;
   * for example, two failed pictures send 2 and show the button, and none sends 3. If the service
   * is running for CAMApp.tenant, it sends 4 to hide the button; a service running for another
   * tenant sends nothing.
   */
  private void checkUploadTip(){
    if(showWaitUploadTip != null){
      boolean isUploadServiceRunning = ServiceUtil.isServiceRunning(AttendActivity.this,
          "com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService");
      if(!isUploadServiceRunning){
        JSONObject failUploadInfo = FailUploadConfig.getFailUploadInfo(AttendActivity.this,
            app.getTenant(), 0);
        List<?> failPicInfoList = FailUploadConfig
            .getFailPicInfoList(failUploadInfo);
        if(failPicInfoList.size() > 0){
          showWaitUploadTip.sendEmptyMessage(2);
        }else{
          showWaitUploadTip.sendEmptyMessage(3);
        }
      }else if(app != null){
        String serTenant = app.getUploadServiceTenant(0);
        if(serTenant.equals(CAMApp.tenant)){
          showWaitUploadTip.sendEmptyMessage(4);
        }
      }
    }
  }

  /**
   * Unregistering a receiver that is not registered throws, so any Throwable is swallowed to keep
   * onDestroy going.
   */
  private void unregistStartEndReceiver(){
    if(uploadStartEndReceiver != null){
      try{
        unregisterReceiver(uploadStartEndReceiver);
      }catch(Throwable t){
      }

    }
  }

  public void hideSoftKeyboard(EditText editText){
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
    // While the flag is set, every key is consumed. Back finishes the activity if it was opened
    // from a push, and otherwise lets the body handle it.
    if(isOnBackKeyDown){
      if(keyCode == KeyEvent.KEYCODE_BACK){
        if(pushType != -1){
          this.finish();
          this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }else{
          attend.callKeyBack();
        }
      }
      return true;
    }else if(keyCode == KeyEvent.KEYCODE_BACK){
      // When back is not intercepted, the back key closes the activity before normal key handling
      // runs.
      this.finish();
      this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    return super.onKeyDown(keyCode, event);
  }

}
