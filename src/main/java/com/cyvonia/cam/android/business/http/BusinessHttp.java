/*
 * Builds JSON POST requests for the business-trip module: badge counts, apply, list, cancel, audit
 * and time edits. Every method follows the same path. It resolves an endpoint from CAMApp's
 * request URL, fills a JSONObject with BusinessConst keys, wraps it as a UTF-8 StringEntity and
 * passes it inside an HttpJson to a new BusinessAsyncTask bound to the caller's Handler. Nothing
 * is returned, so the handler given to the task is the caller's only link to the outcome. Most
 * methods share the name post, so the argument types alone decide which endpoint is hit. No state
 * is kept between calls.
 */
package com.cyvonia.cam.android.business.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.common.BusinessConst;
import com.cyvonia.cam.android.business.task.BusinessAsyncTask;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessHttp {

    /**
     * 获取数字出差首页角标个数
     * */
    public static void post(Context context, Handler handler, int types) {
        try {
            // Badge request: the body is only {"type": types}, where types is meant to be one of
            // the PUSH_* codes. A String argument in this position would instead select the cancel
            // overload.
            HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
            		.req(RequestURL.Path.BusinessBadge));
            
            // The task is created before the body is built, but it only runs at the last step; any
            // exception along the way means it is never executed.
            BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
            JSONObject object = new JSONObject(); // 创建JSONObject对象
            object.put(BusinessConst.TYPE, types);
            // The explicit utf-8 charset matters. Without it StringEntity falls back to
            // ISO-8859-1, and the Chinese city and reason text would not survive.
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            reqPost.setEntity(entity);
            loginTask.execute(new HttpJson(reqPost));
        } catch (Exception e) {
            // JSON and encoding errors are only printed. No request is sent, and the handler hears
            // nothing.
            e.printStackTrace();
        }
    }
    
    /**
	 *  提交出差申请
	 * @param context
	 * @param handler
	 * @param startTime
	 * @param finishTime
	 * @param days
	 * @param hours
	 * @param city
	 * @param reason
	 * @param staffs
	 * @param ccs
	 * @param auditors
	 */
    public static void post(Context context, Handler handler,long startTime,long finishTime,int days,double hours,
			String city,String reason,JSONArray staffs,JSONArray ccs,ArrayList<Staff> auditors) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessApply));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// Times go out as the raw long values passed in, with no conversion.
			object.put(BusinessConst.START_TIME, startTime);
			object.put(BusinessConst.FINISH_TIME, finishTime);
			object.put(BusinessConst.DAYS, days); // 添加键和值
			object.put(BusinessConst.HOURS, hours);
			object.put(BusinessConst.CITY, city);
			object.put(BusinessConst.REASON, reason);
			// Android's JSONObject.put with a null value removes the key, so a null staffs or ccs
			// array is simply left out of the body.
			object.put(BusinessConst.STAFFS, staffs);
			object.put(BusinessConst.CCS, ccs);
			// Next auditors are sent only when at least one is chosen; a null or empty list leaves
			// NEXT_AUDITORS out. Only each Staff's id is copied, so two selected staff yield a
			// two-element array of their ids in list order.
			if(auditors != null && auditors.size() > 0){
				JSONArray nextAuditors = new JSONArray();
				for(int i= 0 ; i < auditors.size(); i++){
					nextAuditors.put(auditors.get(i).getId());
				}
				object.put(BusinessConst.NEXT_AUDITORS, nextAuditors);
			}
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");

			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 *  提交出差申请
	 * @param context
	 * @param handler
	 * @param placeTimes
	 * @param days
	 * @param hours
	 * @param reason
	 * @param staffs
	 * @param ccs
	 * @param auditors
	 */
    public static void post(Context context, Handler handler,ArrayList<PlaceTimeBean> placeTimes,int days,double hours,
			String reason,JSONArray staffs,JSONArray ccs,ArrayList<Staff> auditors) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessApply));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// Each PlaceTimeBean becomes one object of start, finish and city, kept in list order.
			// An empty list sends an empty array. A null list throws in the loop and is caught, so
			// nothing is sent.
			JSONArray cityJsonArray = new JSONArray();
			for (int i = 0; i < placeTimes.size(); i++) {
				JSONObject cityJson = new JSONObject();
				PlaceTimeBean bean = placeTimes.get(i);
				cityJson.put(BusinessConst.START_TIME, bean.getStartDate());
				cityJson.put(BusinessConst.FINISH_TIME, bean.getEndDate());
				cityJson.put(BusinessConst.CITY, bean.getPlace());
				cityJsonArray.put(cityJson);
			}
			object.put(BusinessConst.CITYTIMES, cityJsonArray);
			object.put(BusinessConst.DAYS, days); // 添加键和值
			object.put(BusinessConst.HOURS, hours);
			object.put(BusinessConst.REASON, reason);
			object.put(BusinessConst.STAFFS, staffs);
			object.put(BusinessConst.CCS, ccs);
			// Next auditors follow the same rule as the single-city apply: they are added only
			// when present, and only as ids.
			if(auditors != null && auditors.size() > 0){
				JSONArray nextAuditors = new JSONArray();
				for(int i= 0 ; i < auditors.size(); i++){
					nextAuditors.put(auditors.get(i).getId());
				}
				object.put(BusinessConst.NEXT_AUDITORS, nextAuditors);
			}
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");

			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 *  列表请求，返回我的申请或者我的出差列表
	 * @param context
	 * @param handler
	 * @param role
	 * @param limit
	 * @param offset
	 * @param id
	 */
    public static void post(Context context, Handler handler,int role,int limit,int offset,String id) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessList));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// The role value goes out under the "filter" key; there is no separate role field.
			object.put(BusinessConst.FILETER, role);
			object.put(BusinessConst.LIMIT, limit);
			object.put(BusinessConst.OFFSET, offset); // 添加键和值
			// A null id drops the key, leaving a pure paging request.
			object.put(BusinessConst.ID, id);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
  	 *  列表请求，按id获取单条记录
  	 * @param context
  	 * @param handler
  	 * @param id
  	 */
      public static void post_push(Context context, Handler handler,String id) {
  		try {
  			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
  					.req(RequestURL.Path.BusinessList));
  			// 开启访问网络任务
  			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
  			JSONObject object = new JSONObject(); // 创建JSONObject对象
  			// Only the id goes to the list endpoint, with no filter, limit or offset. This asks
  			// for a single record.
  			object.put(BusinessConst.ID, id);
  			// 编码成utf-8格式的字符串
  			StringEntity entity = new StringEntity(object.toString(), "utf-8");
  			reqPost.setEntity(entity);
  			loginTask.execute(new HttpJson(reqPost));
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
      
      public static void post2(Context context, Handler handler,int filter, int limit, int offset) {
  		try {
  			// The body matches the role-based list request minus ID and goes to BusinessList. This
  			// method cannot be another post overload, because post(Context, Handler, int, int,
  			// int) already exists and targets BusinessAuditList.
  			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
  					.req(RequestURL.Path.BusinessList));
  			// 开启访问网络任务
  			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
  			JSONObject object = new JSONObject(); // 创建JSONObject对象
  			object.put(BusinessConst.FILETER, filter);
  			object.put(BusinessConst.LIMIT, limit);
  			object.put(BusinessConst.OFFSET, offset); // 添加键和值
  			// 编码成utf-8格式的字符串
  			StringEntity entity = new StringEntity(object.toString(), "utf-8");
  			reqPost.setEntity(entity);
  			loginTask.execute(new HttpJson(reqPost));
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
    
    /**
     *  作废
     * @param context
     * @param handler
     * @param id
     */
    public static void post(Context context, Handler handler,String id) {
		try {
			// Cancel request: the body is only the record id, sent to BusinessCancel.
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessCancel));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			object.put(BusinessConst.ID, id);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 请求待审批列表
     * */
    public static void post(Context context, Handler handler, int filter, int limit,
			int offset) {
		try {
			// The filter/limit/offset body is the same as post2's, but it goes to
			// BusinessAuditList. Choosing post or post2 with three ints is what decides the
			// endpoint.
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessAuditList));
			
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			object.put(BusinessConst.FILETER, filter);
			object.put(BusinessConst.LIMIT, limit);
			object.put(BusinessConst.OFFSET, offset); // 添加键和值
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     *  下一步审批人同意或驳回
     * @param context
     * @param handler
     * @param id
     * @param action
     * @param reject
     * @param ccs
     */
    public static void post(Context context, Handler handler, String id, int action, String reject,
			JSONArray ccs) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessAudit));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			object.put(BusinessConst.ID, id);
			object.put(BusinessConst.ACTION, action);
			// Here the reject text goes under REJECT ("reject"), while audit() below sends it
			// under REASON. A null reject drops the key.
			object.put(BusinessConst.REJECT, reject);
			object.put(BusinessConst.CCS, ccs);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 审批
     * @param context
     * @param handler
     * @param id
     * @param action
     * @param reject
     * @param ccs
     * @param nextauditors
     */
    public static void post(Context context, Handler handler, String id, int action, String reject,
			JSONArray ccs,JSONArray nextauditors) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessAudit));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			object.put(BusinessConst.ID, id);
			object.put(BusinessConst.ACTION, action);
			object.put(BusinessConst.REJECT, reject);
			// Next auditors go under the STAFFS key here, not NEXT_AUDITORS as in the apply
			// requests.
			object.put(BusinessConst.STAFFS, nextauditors);
			object.put(BusinessConst.CCS, ccs);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 审批使用
     */
    public static void audit(final Context context, Handler handler, final String id,
			final int action, final String reject, final String ccs,
			final String nextnode, final ArrayList<String> selectstaffids,ArrayList<String> staffs) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessAudit));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			object.put(BusinessConst.ID, id);
			object.put(BusinessConst.ACTION, action);
			// Each optional field is added only when non-empty, so a missing value omits the key
			// rather than sending an empty string.
			if(!TextUtils.isEmpty(ccs)){
				try {
					// ccs arrives as a JSON array string. If it fails to parse, the inner catch
					// drops only CCS and the request still goes out.
					object.put(BusinessConst.CCS, new JSONArray(ccs));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(reject)){
				object.put(BusinessConst.REASON, reject);
			}
			if(!TextUtils.isEmpty(nextnode)){		//处理nextnode参数
				// "nextnode" and, below, "selectstaffids" are literal keys with no BusinessConst
				// constant.
				object.put("nextnode", nextnode);
			}
			// The selected ids are copied one by one into a JSONArray in list order. A null or
			// empty list omits the key.
			if(selectstaffids != null && selectstaffids.size() > 0){
				JSONArray selectstaffs = new JSONArray();
				for(int i = 0 ; i < selectstaffids.size() ; i++){
					selectstaffs.put(selectstaffids.get(i));
				}
				object.put("selectstaffids", selectstaffs);
			}
			// staffs is converted by BusinessUtil.toJSONArray, and only a non-null result is
			// added.
			JSONArray staffsarr =BusinessUtil.toJSONArray(staffs);
			if(staffsarr != null){
				object.put(BusinessConst.STAFFS, staffsarr);
			}
			// 编码成utf-8格式的字符串
			CAMLog.d("BusinessAudit", object.toString());
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 修改出差后保存
	 * @param context
	 * @param handler
     * @param startTime
     * @param finishTime
     * @param days
     * @param hours
     */
    public static void post(Context context, Handler handler, long startTime,
			long finishTime,int days,double hours) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl()
					.req(RequestURL.Path.BusinessAltime));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(
					context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// All four fields are always present because primitives cannot be null. A NaN or
			// infinite hours makes JSONObject.put throw, so nothing is sent.
			object.put(BusinessConst.START_TIME, startTime);
			object.put(BusinessConst.FINISH_TIME, finishTime);
			object.put(BusinessConst.DAYS, days);
			object.put(BusinessConst.HOURS, hours);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 修改出差
	 * @param context
	 * @param handler
     * @param startTime
     * @param finishTime
     */
    public static void post(Context context, Handler handler, long startTime,
			long finishTime) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl()
					.req(RequestURL.Path.BusinessAltime));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(
					context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// This uses the same BusinessAltime endpoint as the overload above, but only the time
			// pair is sent; days and hours are left out.
			object.put(BusinessConst.START_TIME, startTime);
			object.put(BusinessConst.FINISH_TIME, finishTime);
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 修改出差
	 * @param context
	 * @param handler
     * @param placeTimes
     * @param days
     * @param hours
     */
    public static void post(Context context, Handler handler, ArrayList<PlaceTimeBean> placeTimes,int days,double hours) {
		try {
			HttpPost reqPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl()
					.req(RequestURL.Path.BusinessAltime));
			// 开启访问网络任务
			BusinessAsyncTask loginTask = new BusinessAsyncTask(
					context, handler, null);
			JSONObject object = new JSONObject(); // 创建JSONObject对象
			// Each segment keeps only its start and finish dates. The place is not sent, unlike
			// the CITYTIMES entries of the apply request.
			JSONArray timesJsonArray = new JSONArray();
			for (int i = 0; i < placeTimes.size(); i++) {
				JSONObject timeJson = new JSONObject();
				PlaceTimeBean bean = placeTimes.get(i);
				timeJson.put(BusinessConst.START_TIME, bean.getStartDate());
				timeJson.put(BusinessConst.FINISH_TIME, bean.getEndDate());
				timesJsonArray.put(timeJson);
			}
			
			object.put(BusinessConst.TIMES, timesJsonArray);
			// days and hours are sent only when positive, so zero or negative omits the key. For
			// example, days 2 with hours 0 sends days but no hours.
			if(days > 0){
				object.put(BusinessConst.DAYS, days);
			}
			if(hours > 0){
				object.put(BusinessConst.HOURS, hours);
			}
			// 编码成utf-8格式的字符串
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			reqPost.setEntity(entity);
			loginTask.execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
