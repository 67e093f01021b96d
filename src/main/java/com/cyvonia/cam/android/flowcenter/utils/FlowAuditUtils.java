/*
 * Carries out an audit action on one flow-center item. action decides whether the chosen action
 * needs a form screen, a confirmation dialog or an immediate submit. doSubmitAuditdata posts the
 * item id and action code to the FlowOperate endpoint through a FlowAuditTask. ResultHander
 * receives the parsed reply, shows a toast, removes the item from the list adapter on success and
 * hides the activity's busy overlay, which doSubmitAuditdata showed before sending.
 */
package com.cyvonia.cam.android.flowcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.adapter.FlowCenterListAdapter;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.flowcenter.task.FlowAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowAuditUtils  {

    private Context mContext;
    private FlowCenterListActivity mActivity;
    private FlowCenterListAdapter adapter;
    
    public FlowAuditUtils(Context mContext,FlowCenterListAdapter adapter){
        this.mContext = mContext;
        // The cast means the context passed in must be a FlowCenterListActivity, or construction
        // fails with ClassCastException; mActivity is kept to toggle the busy overlay around
        // requests.
        mActivity = (FlowCenterListActivity) mContext;
        this.adapter = adapter;
    }
    
    public void action(final FlowCenterBean fBean,final ActionBean actionBean){
        // An action with one or more row definitions needs user input first, so it opens
        // AuditActionActivity with the action, the item id and the value 101 for both function and
        // type, rather than submitting here.
        if(actionBean.rowBeans != null && actionBean.rowBeans.size() > 0){
            Intent intent = new Intent(mContext,AuditActionActivity.class);
            intent.putExtra("action", actionBean);
            intent.putExtra("auditid", fBean.id);
            intent.putExtra("function", 101);

            intent.putExtra("type", 101);
            mContext.startActivity(intent);
            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out );
        }else{
            // With no dialog message the action is submitted at once; a non-empty message only
            // switches on the confirmation dialog, whose text is the fixed prompt built below
            // rather than the message itself.
            if(StringUtil.isEmpty(actionBean.dialogMessge)){
                doSubmitAuditdata(fBean, actionBean);
            }else{
                final CustomDialog mDialog = new CustomDialog(mContext);
                StringBuffer StringBuffer = new StringBuffer().append("是否继续审批?");
                mDialog.setTitle("提示");
                mDialog.setMessage(StringBuffer.toString());
                // Made non-cancelable; the positive button submits and then dismisses, the
                // negative one only dismisses.
                mDialog.setCancelable(false);
                mDialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSubmitAuditdata(fBean, actionBean);
                        mDialog.dismiss();
                    }
                });
                mDialog.setNegativeButton("取消",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                mDialog.showDialog();
            }
        }
    }
    
    private void doSubmitAuditdata(FlowCenterBean fBean,ActionBean actionBean){
        // The busy overlay goes up before the request and is cleared only in
        // ResultHander.handleMessage, once the reply arrives.
        mActivity.setBafflerVisible(true);
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.FlowOperate));
        JSONObject jsonReq = new JSONObject();
        // The body is a single-element id list plus the action code, e.g. {"ids":[id],"action":3}
        // for action code 3.
        try {
            JSONArray array = new JSONArray();
            array.put(fBean.id);
            jsonReq.put("ids", array);
            jsonReq.put("action", actionBean.action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            // The JSON text is sent as a UTF-8 encoded string entity.
            entity = new StringEntity(jsonReq.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);

        // The handler carries the item and the action so the reply can be applied to the row it
        // concerns; the third task argument is passed as null.
        FlowAuditTask task = new FlowAuditTask(mContext,new ResultHander(fBean,actionBean),
                null);
        task.execute(new HttpJson(post));
    }
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that calls doSubmitAuditdata, and handleMessage runs on that thread.
     */
    private class ResultHander extends Handler{

        FlowCenterBean fBean;
        ActionBean actionBean;
        
        public ResultHander(FlowCenterBean fBean,ActionBean actionBean){
            this.fBean = fBean;
            this.actionBean = actionBean;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // The task delivers the server reply as a JSONObject in msg.obj; the error reason is
            // read before the success check so it is ready for the failure toast.
            JSONObject json = (JSONObject) msg.obj;
            String reason = Helper.getErrReason(json);
            if (Helper.check(json)) {
                T.showShort(CAMApp.getInstance(),actionBean.name+"成功");
                // On success the item is removed from the adapter's data and the toast names the
                // action; on failure the row stays and the server's reason is shown.
                adapter.delData(fBean);
            } else {
                T.showShort(CAMApp.getInstance(), reason);
            }
            // Runs for both outcomes, so the overlay raised in doSubmitAuditdata comes down after
            // every reply.
            mActivity.setBafflerVisible(false);
            super.handleMessage(msg);
        }
    }
}
