/*
 * Turns a project work query response into bean lists and delivers them to the handler given at
 * construction. Each parsed work gets a Project built from the work's project fields and, when
 * present, check records with locations. Separate statistics entries become Project objects that
 * carry hour and cost figures as strings. On success the handler receives what=0 with a map keyed
 * "projectworks", "statistics" and "hasmore"; otherwise it receives what=1 with the explanation
 * text, falling back to "message".
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.bean.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryProjectWorkTask extends BaseAsyncTask {

	private Handler handler;
	/**
	 * Created once per task instance and handed to the receiver as msg.obj, so the receiver gets
	 * this same map object.
	 */
	private HashMap<String, Object> resultMap = new HashMap<String, Object>();

	public QueryProjectWorkTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			JSONArray projectworks = result.optJSONArray("projectworks");
			JSONArray statistics = result.optJSONArray("statistics");
			// Defaults to false when the key is absent.
			boolean hasMore = result.optBoolean("hasmore");
			ArrayList<ProjectWork> projectworkList = new ArrayList<ProjectWork>();
			if (projectworks != null && projectworks.length() > 0) {
				JSONObject jsonObject;
				JSONArray recordJsons;
				for (int i = 0; i < projectworks.length(); i++) {
					jsonObject = projectworks.optJSONObject(i);
					ProjectWork projectWork = new ProjectWork();
					projectWork.setId(jsonObject.optString("id"));
					projectWork.setState(jsonObject.optInt("state"));
					// Hours stay as strings; missing hours become "0", while the other string
					// fields default to "" through optString.
					projectWork.setHours(jsonObject.optString("hours", "0"));
					projectWork
							.setRealHours(jsonObject.optString("realhours", "0"));
					projectWork.setRemark(jsonObject.optString("remark"));
					projectWork.setWorkTime(jsonObject.optLong("worktime"));
					projectWork.setReject(jsonObject.optString("reject"));
					projectWork.setStaffName(jsonObject.optString("staffname"));
					projectWork.setStaffId(jsonObject.optString("staffid"));
					projectWork.setContentId(jsonObject.optString("contentid"));
					projectWork.setContent(jsonObject.optString("content"));
					
					// onsite is set only when the key is present and not JSON null, so a null
					// leaves ProjectWork's own default in place rather than forcing false.
					if(jsonObject.has("onsite")
							&&!jsonObject.isNull("onsite")){
					projectWork.setOnsite(jsonObject.optBoolean("onsite"));
					}
					// isexceedtime and canaudit both default to false when absent.
					projectWork.setExceedTime(jsonObject.optBoolean("isexceedtime",false));
					
					projectWork.setCanAudit(jsonObject.optBoolean("canaudit",false));
					projectWork.setInvalidReason(jsonObject.optString("invalidreason"));

					projectWork.missionTitle = jsonObject.optString("title");
					projectWork.missionProgress = jsonObject.optInt("progress");
					// Each work gets its own Project built only from the response's project
					// fields, not looked up locally.
					Project pjObject = new Project();
					pjObject.setId(jsonObject.optString("projectid"));
					pjObject.setName(jsonObject.optString("projectname"));
					pjObject.setCode(jsonObject.optString("projectcode"));
					pjObject.isConfidential = jsonObject.optBoolean("isconfidential");
					projectWork.setProject(pjObject);
					// records
					recordJsons = jsonObject.optJSONArray("records");
					if (recordJsons != null && recordJsons.length() > 0) {
						JSONObject recordJson;
						Record record;
						ArrayList<Record> recordList = new ArrayList<Record>();
						for (int j = 0; j < recordJsons.length(); j++) {
							recordJson = recordJsons.optJSONObject(j);
							record = new Record();
							// optDouble returns NaN for missing lat, lng or radius; radius is
							// narrowed to float.
							ChatLocation chatLocation = new ChatLocation(
									recordJson.optDouble("lat"),
									recordJson.optDouble("lng"),
									(float) recordJson.optDouble("radius"),
									recordJson.optString("address"));
							record.setLocation(chatLocation);
							record.setCheckTime(recordJson.optLong("checktime"));
							record.setCheckType(recordJson.optInt("checktype"));
							record.setRemark(recordJson.optString("remark"));
							recordList.add(record);
						}
						// The record list is set only when records are non-empty; otherwise
						// ProjectWork keeps its default.
						projectWork.setRecordList(recordList);
					}

					projectworkList.add(projectWork);

				}

			}

			ArrayList<Project> projectList = new ArrayList<Project>();
			if (statistics != null && statistics.length() > 0) {
				JSONObject jsonobj;
				for (int i = 0; i < statistics.length(); i++) {
					jsonobj = statistics.optJSONObject(i);
					// Statistics entries that are not objects are skipped.
					if(jsonobj != null){
					Project statisProject = new Project();
					statisProject.setId(jsonobj.optString("projectid"));
					statisProject.setCode(jsonobj.optString("projectcode"));
					statisProject.setName(jsonobj.optString("projectname"));
					// All statistic figures stay as raw strings; missing ones become "".
					statisProject.hour = (jsonobj.optString("workhour"));
					statisProject.estimateworkhour=(jsonobj
							.optString("estimateworkhour"));
					statisProject.usedWorkHour = (jsonobj.optString("usedworkhour"));// 使用工时
					statisProject.usedHoursRate = (jsonobj.optString("usedhoursrate")); // 使用工时比例
					statisProject.cost = (jsonobj.optString("cost"));// 项目费用
					statisProject.estimateCost = (jsonobj.optString("estimatecost"));// 预计费用
					statisProject.usedCost = (jsonobj.optString("usedcost"));// 投入费用
					statisProject.usedCostRate = (jsonobj.optString("usedcostrate"));// 费用比例
					projectList.add(statisProject);
					}
				}

			}

			// Both lists are always put into the map, empty when nothing was parsed.
			resultMap.put("projectworks", projectworkList);
			resultMap.put("statistics", projectList);
			resultMap.put("hasmore", hasMore);
			Message msg = new Message();
			msg.obj = resultMap;
			msg.what = 0;
			handler.sendMessage(msg);

		} else {
			// explanation is preferred; if it is missing or empty, message is used, and if both
			// are missing the text is "".
			String explanation = result.optString("explanation", "");
			if (explanation.equals("")) {
				explanation = result.optString("message", "");
			}
			Message msg = new Message();
			msg.obj = explanation;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

}
