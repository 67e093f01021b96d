/*
 * Builds JSON bodies for approval requests, posts them through HttpPost on the thread pool, and
 * reports the outcome to the Handler given at construction. exe targets the overtime-audit path
 * and can carry staff ids and hours. exeGenera targets the general audit path with applyid,
 * applytype and result. Both skip empty optional fields, log the body and send it as UTF-8 text.
 * onPostExecute ignores cancelled runs, then posts what=0 on success or a logic-error message
 * otherwise.
 */
package com.cyvonia.cam.android.phone.audit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求加班申请审批
 * 
 *
 */
public class ExtraWorkTask extends BaseAsyncTask {
	
	public ExtraWorkTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTaskMap) {
		super(context, handler, mTaskMap);
	}
	
	/**
	 * 加班申请审批、无计划外工作申请审批
	 * 
	 * @param id 加班申请单id、无计划外工作申请单id
	 * @param action 0:同意；1：不同意；2:保存
	 * @param reason 审批拒绝的理由  
	 * @param ccs 抄送人staffids
	 * @param nextnode 下一个审批节点id
	 * @param selectstaffids 下一个节点如果有多个审批人，指定使用哪位审批人的Id集合（注意此处是id)
	 * @param staffids 无计划外工作加班人员
	 * @param hours 加班时长 
	 */
	public void exe(String id, int action, String reason, String ccs,
			String nextnode, ArrayList<String> selectstaffids, 
			ArrayList<String> staffids, double hours) {
        JSONObject joBody = new JSONObject();
        StringEntity stringEntity = null;
        try {
        	//加班申请审核参数要求
//        	id		int	必填	申请id【String类型也可以】
//        	action	enum	必填	0：同意；
//        								1：不同意；
//        								2:保存
//        	reason	String	Null	驳回理由 action=1时必填
//        	ccs	String	选填	抄送人staffids
//        	nextnode	String	Null	下一个审批节点id，必填，保存时不用选择节点
//        	selectstaffids	数组	Null	如果下一个节点有多个审批人，那么需要全部提交，用数组提交，保存时不用选择审批人
//        	hours	Null	double	Null	审批加班时长 保存时不用传

            joBody.put("id", id);
            joBody.put("action", action);
            if(!TextUtils.isEmpty(reason)){
            	joBody.put("reason", reason);
            }
            // ccs must be the text of a JSON array, such as ["a","b"]; if it fails to parse, the
            // error is printed and the request goes on without ccs.
            if (!TextUtils.isEmpty(ccs)) {
				try {
					JSONArray ccArray = new JSONArray(ccs);
					joBody.put("ccs", ccArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            if(!TextUtils.isEmpty(nextnode)){
            	joBody.put("nextnode", nextnode);
            }
            // A null or empty list leaves selectstaffids out; otherwise each id is copied in order
            // into a JSON array.
            if(selectstaffids != null && selectstaffids.size() > 0){
            	JSONArray selectstaffidsArray = new JSONArray();
            	for (int i = 0; i < selectstaffids.size(); i++) {
            		selectstaffidsArray.put(selectstaffids.get(i));
				}
            	joBody.put("selectstaffids", selectstaffidsArray);
            }
            // The ids go out under the key staffs, and only when the conversion returns a non-null
            // array.
            JSONArray staffArray = BusinessUtil.toJSONArray(staffids);
            if (null != staffArray) {
            	joBody.put("staffs", staffArray);
			}
            // -1 works as the no-value marker and leaves hours out; any other value, 0 included,
            // is sent.
            if(hours != -1){
            	joBody.put("hours", hours);
            }
        	CAMLog.d("overTiemAudit", joBody.toString());
        	// The body is encoded as UTF-8, so non-ASCII text in reason or ids keeps its
        	// characters.
        	stringEntity = new StringEntity(joBody.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint comes from the app-wide request URL builder, and the request runs on
        // THREAD_POOL_EXECUTOR with the HttpJson wrapper as its only argument.
        HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.overTiemAudit));
		request.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(request));
	}
	

	/**
	 * 加班申请审批 精简版
	 * 
	 * @param applyId 申请单id
	 * @param result 审批结果
	 * @param opinion 审批意见
	 * @param ccs 抄送人staffids
	 * @param nextnode 下一个审批节点id
	 * @param selectstaffids 下一个节点如果有多个审批人，指定使用哪位审批人的Id集合（注意此处是id)
	 * @param type 申请类型
	 */
	public void exeGenera(String applyId,int result,String opinion, String ccs,
			String nextnode, ArrayList<String> selectstaffids, int type) {
        JSONObject joBody = new JSONObject();
        StringEntity stringEntity = null;
        try {
            // Unlike exe, this body names the form by applytype and carries result and opinion
            // instead of action and reason, with no staffs or hours.
            joBody.put("applyid", applyId);
            joBody.put("applytype", type);
            joBody.put("result", result);
            if(!TextUtils.isEmpty(opinion)){
            	joBody.put("opinion", opinion);
            }
            // ccs follows the same rule as in exe: a JSON array text, dropped if it fails to
            // parse.
            if (!TextUtils.isEmpty(ccs)) {
				try {
					JSONArray ccArray = new JSONArray(ccs);
					joBody.put("ccs", ccArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            if(!TextUtils.isEmpty(nextnode)){
            	joBody.put("nextnode", nextnode);
            }
            if(selectstaffids != null && selectstaffids.size() > 0){
            	JSONArray selectstaffidsArray = new JSONArray();
            	for (int i = 0; i < selectstaffids.size(); i++) {
            		selectstaffidsArray.put(selectstaffids.get(i));
				}
            	joBody.put("selectstaffids", selectstaffidsArray);
            }
        	CAMLog.d("audit", joBody.toString());
        	stringEntity = new StringEntity(joBody.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.audit));
		request.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(request));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// After a cancel, neither the success nor the error message reaches the Handler.
		if (isCancelled()) {
			return;
		}
		
		// Success posts what=0 only when a handler exists; failure posts a logic-error message
		// likewise only when a handler exists.
		if(Helper.check(result)){
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}else if(mHandler != null){
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
		
	}
}
