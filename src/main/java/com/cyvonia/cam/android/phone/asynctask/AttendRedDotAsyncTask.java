/*
 * Reads the attendance feature and approval flags from the server and stores them on the CAMApp
 * singleton. It then refreshes the tab red dots and signals the handler with what 1. A cancelled
 * task returns without storing anything.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 考勤红点提示
 */
public class AttendRedDotAsyncTask extends BaseAsyncTask {

    private final String TAG = "AttendRedDotAsyncTask";
    
    /**
     * This field shadows the inherited mHandler. It may be null, which is checked before sending.
     */
    private Handler  mHandler  = null;
	
	public AttendRedDotAsyncTask(Context context, Handler handler, HashMap<UUID,
			AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			CAMLog.e("patchCheck", "attend remind result="+result.toString());
			//判断是否开启考勤审核功能
			if(CAMApp.isAttendAuditOpen){
				boolean is_audit = result.optBoolean("attendance_audit", false);
			    CAMApp.getInstance().setAttendAudit(is_audit);
			}
			//判断是否开启签到功能
			if(CAMApp.isAttendCheckOpen){
				boolean is_check = result.optBoolean("attendancecheck", false);
		        CAMApp.getInstance().setAttendCheck(is_check);
			}			
			// Each flag defaults to false when its key is missing from the response.
			boolean leaveApproval = result.optBoolean("leave_approval", false);
			boolean overtimeApproval = result.optBoolean("extwork_approval", false);
			boolean businessApproval = result.optBoolean("busitravel_approval", false);
			boolean leave = result.optBoolean("leave", false);
			boolean overtime = result.optBoolean("extwork", false);
			boolean business = result.optBoolean("busitravel", false);
			boolean loc_pick = result.optBoolean("location_pick", false);
			boolean alter_phone = result.optBoolean("hasalterphone", false);//暂未使用
			boolean patcheckApproval=result.optBoolean("patchcheck_approval",false);
			boolean patcheck=result.optBoolean("patchcheck",false);
			// Overall approval is true when any of the four approval flags is true. For example,
			// only extwork_approval true still sets it true, while all four false or absent sets
			// it false.
			if (!leaveApproval && !overtimeApproval && !businessApproval&&!patcheckApproval) {
				CAMApp.getInstance().setAttendApproval(false);
			} else {
				CAMApp.getInstance().setAttendApproval(true);
			}
			CAMApp.getInstance().setLeaveApproval(leaveApproval);
			CAMApp.getInstance().setOverApproval(overtimeApproval);
			CAMApp.getInstance().setBusiApproval(businessApproval);
			CAMApp.getInstance().setPatcheckApproval(patcheckApproval);
			
			CAMApp.getInstance().setLeave(leave);
			CAMApp.getInstance().setOverTime(overtime);
			CAMApp.getInstance().setBusiness(business);
			CAMApp.getInstance().setLocPick(loc_pick);
			CAMApp.getInstance().setPatcheck(patcheck);
		    // 刷新底部红点状态
		    CAMActivity.refreshTabsRedDot();
		    
		    // A failed result sends nothing, so callers cannot tell a failure from a pending
		    // request.
		    if(mHandler!=null){
			    Message msg = new Message();
			    msg.what = 1;
			    mHandler.sendMessage(msg);
		    }
		}
	}

	
	
}
