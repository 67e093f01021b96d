/*
 * Loads one page of flow-center items. The caller sets the public filter fields, then calls query.
 * query posts limit, offset and tag, plus any filter that is set, to the FlowCenterList endpoint
 * on the thread pool. onPostExecute turns each returned item into a FlowCenterBean with its cc and
 * staff names, its detail rows with attached files, and either general or custom-form actions. On
 * success the handler gets what 0 with a map holding list, hasmore and, when positive, reqtime; on
 * failure it gets what 1 with the server's explanation or message.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.flowcenter.bean.FileInfo;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.flowcenter.bean.FlowRowDetail;
import com.cyvonia.cam.android.flowcenter.utils.FlowCenterUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlowCenterListTask extends BaseAsyncTask {
	public int limit;	///<每页记录数
	public int offset;	///<已读取的页数
	public int tag = 0;	///<客户端标记。默认为0；
						///<定义为：位运算每1位作为1个标记状态，
						///<第0位表示待办事项(有和无)，
						///<第1位表示待阅事项(有和无)	
	public int state = -1;	///<流程状态；-1表示所有、0表示待审、1表示待阅、2表示驳回、3表示通过、4表示阅毕	
	public String staffid;	///<创建人ID
    public FlowFunctionBean form;  ///<流程表单形式
	/**
	 * query sends starttime and endtime only when greater than zero, so 0 is ignored just like -1.
	 */
	public long starttime = -1;	///<开始时间(创建时间)
								///<取值-1表示忽略该条件
	public long endtime = -1;	///<结束时间(创建时间)、取值-1表示忽略该条件
	/**
	 * Also sent only when positive; a positive reqtime from the response is returned in the result
	 * map under the same key.
	 */
	public long reqTime;	///<请求时间。
	private Handler mHandler;
	private Context mContext;
	/**
	 * Created once per task and handed to the handler as the message object, so the receiver holds
	 * this same map.
	 */
	private HashMap<String, Object> datamap;

	public FlowCenterListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
		mContext = context;
		mHandler = handler;
		datamap = new HashMap<String, Object>();
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Unlike FlowAuditTask, a cancelled task here returns without posting anything, so the
		// handler gets no reply at all.
		if(isCancelled()) {
            return;
        }
		if (Helper.check(result)) {
			JSONArray jarray = result.optJSONArray("list");
			// optBoolean yields false and optLong yields 0 when the key is missing, which is why
			// reqtime is only stored when positive below.
			boolean hasmore = result.optBoolean("hasmore");
			long reqtime = result.optLong("reqtime");
			ArrayList<FlowCenterBean> list=new ArrayList<FlowCenterBean>();
			// A missing or empty list still counts as success and delivers an empty ArrayList.
			if(jarray!=null&&jarray.length()>0){
				for(int i=0;i<jarray.length();i++){
					JSONObject json = jarray.optJSONObject(i);
					FlowCenterBean bean = new FlowCenterBean();
                    bean.id = json.optString("id");
                    bean.stateStr = json.optString("statestr");
                    bean.state = json.optInt("state");
                    bean.typeid = json.optString("typeid");
                    bean.title = json.optString("title");
                    bean.functiontype = json.optInt("functiontype");
                    bean.attendId = json.optString("attendid");
                    bean.applyType = json.optInt("applytype");
                    bean.isAddCcs = json.optBoolean("isaddccs",false);
                    JSONArray ccsarray = json.optJSONArray("ccs");
                    // ccs and staffs are assigned only when the array has entries; otherwise the
                    // bean fields keep whatever the bean itself starts with.
                    if (ccsarray != null && ccsarray.length() > 0) {
                        ArrayList<String> nameSps = new ArrayList<String>();
                         for(int c=0; c<ccsarray.length(); ++c){
                             String ccname = ccsarray.optString(c);
                             nameSps.add(ccname);
                         }
                         bean.ccs = nameSps;
                     }
                    JSONArray stasffsarray = json.optJSONArray("staffs");
                    if (stasffsarray != null && stasffsarray.length() > 0) {
                        ArrayList<String> nameSps = new ArrayList<String>();
                        for(int c=0; c<stasffsarray.length(); ++c){
                            String name = stasffsarray.optString(c);
                            nameSps.add(name);
                        }
                        bean.staffs = nameSps;
                    }
                    JSONArray detailarray = json.optJSONArray("details");
                    JSONArray actionlistarray = json.optJSONArray("actionlist");
                    if (detailarray != null && detailarray.length() > 0) {
                        ArrayList<FlowRowDetail> detailList=new ArrayList<FlowRowDetail>();
                        for(int c=0; c<detailarray.length(); ++c){
                            FlowRowDetail itemdata = new FlowRowDetail();
                            JSONObject detail = detailarray.optJSONObject(c);
                           itemdata.type = detail.optInt("type");
                           itemdata.text = detail.optString("text");
                           itemdata.lat = detail.optLong("lat");
                           itemdata.lng = detail.optInt("lng");
                           // Each row copies the parent item's statestr, so a row carries its
                           // item's state text without a link back to the bean.
                           itemdata.state = bean.stateStr;
                           JSONArray filearray = detail.optJSONArray("files");
                           if(filearray != null && filearray.length()>0){
                               ArrayList<FileInfo> flist = new ArrayList<FileInfo>();
                               for(int k=0; k<filearray.length(); ++k){
                                   FileInfo info = new FileInfo();
                                   JSONObject jfile = filearray.optJSONObject(k);
                                   info.url = jfile.optString("url");
                                   info.fileid = jfile.optString("fileid");
                                   info.length = jfile.optLong("length");
                                   info.name = jfile.optString("name");
                                   info.size = jfile.optLong("size");
                                   info.type = jfile.optInt("type");
                                   // Every file also takes its item's typeid and functiontype.
                                   info.functionid = bean.typeid;
                                   info.functiontype = bean.functiontype;
                                   flist.add(info);
                               }
                               itemdata.files = flist;
                           }
                           detailList.add(itemdata);
                        }
                        bean.rowDetails = detailList;
                    }
                    if(actionlistarray != null && actionlistarray.length()>0){
                        // functiontype 0 fills generalActions; any other value fills
                        // customformActions, so only one of the two is set per bean.
                        if(bean.functiontype == 0){
                            bean.generalActions = FlowCenterUtil.getGeneralAction(actionlistarray);
                        } else {
                            bean.customformActions = FlowCenterUtil.getCustomformAction(actionlistarray);
                        }
                    }
					list.add(bean);
				}
			}
			datamap.put("list", list);
			datamap.put("hasmore", hasmore);
			if(reqtime>0){
				datamap.put("reqtime", reqtime);
			}
			if(mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = datamap;
				mHandler.sendMessage(msg);
			}
		}else{
			// The message prefers explanation, falls back to message, and is an empty string when
			// neither key is present.
			String msgString = result.optString("explanation", "");
			if(msgString.equals("")){
				msgString = result.optString("message", "");
			}
			if(mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = msgString;
				mHandler.sendMessage(msg);
            }
		}
	}

	public void query() {
		// Example: with state 2 and every other filter left at its default, the body is limit,
		// offset, tag 0 and state 2; staffid, form, the times and reqtime are added only when set.
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FlowCenterList));
		JSONObject json=new JSONObject() ;
		try{
			json.put("limit", limit);
	        json.put("offset", offset);
	        json.put("tag", tag);
	        if(state!=-1)
		        json.put("state", state);
	        if(!StringUtil.isEmpty(staffid)){
	        	json.put("staffid", staffid);
	        }
	        if(form!=null){
	            // form is sent as a nested object of the chosen FlowFunctionBean's typeid and
	            // functionType, for example a bean from FlowFunctionListTask.
	            JSONObject fjson = new JSONObject();
	            fjson.put("typeid", form.typeid);
	            fjson.put("functiontype", form.functionType);
	            json.put("form", fjson);
	        }
	        if(starttime>0){
	        	json.put("starttime", starttime);
	        }
	        if(endtime>0){
	        	json.put("endtime", endtime);
	        }
	        if(reqTime>0){
	        	json.put("reqtime", reqTime);
	        }
	        StringEntity entity=new StringEntity(json.toString(),"utf-8");
	        post.setEntity(entity);
	        // If building the body throws, the empty catch below swallows it, so no request starts
	        // and the handler hears nothing.
	        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(post)});
	    }catch(Exception e){
	    }
	}
}
