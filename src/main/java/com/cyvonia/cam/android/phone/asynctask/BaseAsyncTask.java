/*
 * Base class for the app's JSON HTTP tasks. The constructor can register the task in a
 * caller-owned map under a random UUID. doInBackground runs the first HttpJson request when
 * ConnectionDetector reports a connection. onPostExecute removes the map entry and, on retcode 100
 * or 101, shows a re-login prompt and cancels the task. The subclasses here call
 * super.onPostExecute first and then check isCancelled.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.activity.BindNewUserView;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.LoginTipDialog;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * @类名称: BaseAsyncTask
 * @类描述: 异步加载基类
 */

public abstract class BaseAsyncTask extends
        AsyncTask<HttpJson, Integer, JSONObject> {

    /**
     * Subclasses send JSON_SUCCES, JSON_LOGIC_ERROR and JSON_CANCEL as what values.
     * REPEAL_LEAVE_ERROR shares the value 2 with JSON_LOGIC_ERROR, so a handler tells them apart
     * by which request it made.
     */
    public static final int JSON_SUCCES       = 0;                                                                     // 成功
    public static int       JSON_PROTOCOL_ERROR     = 1;                                                               // 协议错误
    public static final int JSON_LOGIC_ERROR  = 2;
    public static final int JSON_CANCEL       = 4;
    public static final int REPEAL_LEAVE_ERROR      = 2;
    public static final int REPEAL_LEAVE_NOEXIST    = 3;
    public static int       JSON_REPEALSUCCES       = 0;

    protected Handler       mHandler;
    protected Context                mContext;
    protected HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map;
    /**
     * Random for each instance, and used as this task's key in the map both when registering and
     * when removing.
     */
    protected UUID uuid = UUID.randomUUID();
    
    private CustomDialog blueDialog;
    
    public UUID getUuid() {
		return uuid;
	}

	public BaseAsyncTask(Context context,
            Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map) {
        this.mContext = context;
        this.mHandler = handler;
        this.map=map;
        // With a null map the task is not tracked. When a map is given, the entry is removed again
        // in onPostExecute.
        if(this.map!=null){
        	/* 把AsyncTask放入请求列表 */
        	this.map.put(uuid, this);
        }
    }

    @Override
    protected JSONObject doInBackground(HttpJson... jsons) {
        // Only jsons[0] is used, so callers must pass at least one request. Without a connection,
        // HttpJson.err_noConnect is returned instead of calling con.
        if (new ConnectionDetector(CAMApp.getInstance()).isConnected()) {
            return jsons[0].con();
        }
        return HttpJson.err_noConnect;
    }

    /**
     * Builds a what 2 message with the reason from Helper.getErrReason but does not send it. The
     * caller must pass it to a handler.
     */
    protected Message createLogicErrorMsg(JSONObject result) {
        Message message = new Message();
        message.what = 2;
        message.obj = Helper.getErrReason(result);
        return message;
    }

    protected Message repealLeaveErrorMsg(JSONObject result,
            String reason) {
        Message message = new Message();
        // Gives REPEAL_LEAVE_ERROR when retcode exists and is not 1002, 1003 or 1004, and
        // REPEAL_LEAVE_NOEXIST otherwise. For example, retcode 1003 gives 3, retcode 500 gives 2,
        // and no retcode gives 3.
        if ((result.has("retcode"))
                && ((!result.has("retcode")) || 
                		((!result.opt("retcode").equals(1002))
                		&& (!result.opt("retcode").equals(1003)) 
                		&& (!result.opt("retcode").equals(1004)))))
        {
            message.what = REPEAL_LEAVE_ERROR;
        } else {
            message.what = REPEAL_LEAVE_NOEXIST;
        }
        message.obj = reason;
        return message;
    }

    protected void sendMessage(ListData<?> result) {
        Message msg = new Message();
        msg.obj = result;
        msg.what = 0;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if(map!=null){
        	/* 请求结束，移除自己 */
        	map.remove(uuid);
        }
    	int tag = result.optInt("retcode");
        if(tag==101||tag==100){
        	// Only Activity and Service contexts can show the prompt. A null context or any other
        	// kind of context skips it.
        	if(mContext != null && (mContext instanceof Activity || mContext instanceof Service)){
        		try {
					if(blueDialog==null || (blueDialog!=null && !blueDialog.isShowing())){       	/* 防止用户同时点击界面造成多次提示弹框 */
			        	String tip = result.optString("explanation", "您手机号已在其他设备上登录，是否立即重新绑定");
			        	if(mContext instanceof Activity){
			                showActivityDialog(tip);
			            }else if(mContext instanceof Service){
			            	showServiceDialog(tip);
			            }
	        		}
				} catch (Throwable e) {
					e.printStackTrace();
				}
        	}        	
        }
    }
    
    /* 在activity中弹框 */
    private void showActivityDialog(String tip) {
    	// These screens skip the prompt, but the task is still cancelled below.
    	if(!(mContext instanceof SplashActivity || //启动页、提示弹框中不需要再弹提示
		        mContext instanceof PassWordCheckActivity || 
		        mContext instanceof BindNewUserView)){
			if(blueDialog==null){
				blueDialog = new CustomDialog(mContext);
				blueDialog.setCancelable(false);
				blueDialog.setCanceledOnTouchOutside(false);
				blueDialog.setTitle("提示");
				blueDialog.setMessage(tip);
				blueDialog.setPositiveButton("确定", new View.OnClickListener(){
			        @Override
			        public void onClick(View v) {
			            Intent intent = new Intent(mContext, CAMActivity.class);
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            mContext.startActivity(intent);
			            return;
				        }
				});
			}
			blueDialog.showDialog();
    	}
    	// Cancelling lets the isCancelled check that subclasses make after super.onPostExecute
    	// stop their own success or error handling.
    	cancel(true);	//不需要再往下执行
    }
    
    /* 在Service中弹框 */
    private void showServiceDialog(String tip)  {
        Intent intent = new Intent(mContext,LoginTipDialog.class);
		intent.putExtra("extra_title", "提示");
		intent.putExtra("extra_msg", tip);
		// Starting an activity from a Service context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     //必须声明
		mContext.startActivity(intent);
		cancel(true);
    }
    
}
