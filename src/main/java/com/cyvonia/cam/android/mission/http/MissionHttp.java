/*
 * Sends the mission module's requests: each static method builds a JSON body and posts it as UTF-8
 * to a path from the app's request URL. The request runs on an async task constructed with the
 * caller's Handler. Overloads of post differ only by parameter lists, and several share an
 * endpoint: two use MissionLs and three use MissionModify. They differ in body fields and in which
 * task class handles the reply. Any exception while building or starting a request is printed and
 * swallowed, so callers get no error signal from these methods.
 */
package com.cyvonia.cam.android.mission.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.business.task.BusinessAsyncTask;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.task.AddMissionLogTask;
import com.cyvonia.cam.android.mission.task.DeleteMissionLogTask;
import com.cyvonia.cam.android.mission.task.FinishMissionTask;
import com.cyvonia.cam.android.mission.task.GetMissionLogTask;
import com.cyvonia.cam.android.mission.task.GetPushMissionTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.YunAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MissionHttp {
	/**
	 * Adds a progress log entry to a task. log supplies type, and progress when isShowPro is true,
	 * so a null log throws inside the try and nothing is sent. picIds sit at top level while text,
	 * progress and files are nested under content; empty text is left out, e.g. text "" yields a
	 * content holding only files.
	 */
	public static void post(Context context, Handler handler, String taskID,
			String text, String logID, JSONArray picIds, JSONArray files,
			Missionlog log, ArrayList<PicInfo> picList, boolean isShowPro) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionAddlog));
			// The log and picture list go to the task, not into the request body.
			AddMissionLogTask yunTask = new AddMissionLogTask(context, handler,
					null, log, picList);
			JSONObject json = new JSONObject();
			json.put("taskid", taskID);
			json.put("type", log.getType());
			json.put("logid", logID);
			json.put("picids", picIds);

			JSONObject ctnObj = new JSONObject();
			if (!StringUtil.isEmpty(text)) {
				ctnObj.put("text", text);
			}
			if (isShowPro) {
				ctnObj.put("progress", log.getProgress());
			}
			ctnObj.put("files", files);

			json.put("content", ctnObj);

			CAMLog.e("mitaglog", "sendlog post=" + json.toString());
			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a task's details with version, and the generic BusinessAsyncTask handles the reply.
	 * The overload below hits the same path without version and uses GetPushMissionTask, which
	 * also receives taskID.
	 */
	public static void post(Context context, Handler handler, long version,
			String taskID) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionLs));
			BusinessAsyncTask yunTask = new BusinessAsyncTask(context, handler,
					null);

			JSONObject json = new JSONObject();
			json.put("id", taskID);
			json.put("version", version);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void post(Context context, Handler handler, String taskID) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionLs));
			GetPushMissionTask yunTask = new GetPushMissionTask(context,
					handler, null, taskID);

			JSONObject json = new JSONObject();
			json.put("id", taskID);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a task finished by sending the fixed action 1 to the modify path. FinishMissionTask,
	 * holding taskID, handles the reply; the general action overload below uses BusinessAsyncTask
	 * instead.
	 */
	public static void posIndicator(Context context, Handler handler,
			String taskID) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionModify));
			FinishMissionTask yunTask = new FinishMissionTask(context, handler,
					null, taskID);

			JSONObject json = new JSONObject();
			json.put("id", taskID);
			json.put("action", 1);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改任务状态
	 * 
	 * @param context
	 * @param handler
	 * @param taskID
	 * @param action
	 */
	public static void post(Context context, Handler handler, String taskID,
			int action) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionModify));
			BusinessAsyncTask yunTask = new BusinessAsyncTask(context, handler,
					null);

			JSONObject json = new JSONObject();
			json.put("id", taskID);
			// action is sent unchanged; posIndicator is the fixed action 1 case of this request.
			json.put("action", action);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交任务
	 * 
	 * @param context
	 * @param handler
	 * @param mTitle
	 * @param mCtn
	 * @param start
	 * @param end
	 * @param stop
	 * @param isImp
	 * @param idsLeg
	 * @param idsLook
	 * @param files
	 * @param pics
	 */
	public static void post(Context context, Handler handler, String mTitle,
			String mCtn, long start, long end, long stop, boolean isImp,
			JSONArray idsLeg, JSONArray idsLook, JSONArray files, JSONArray pics) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionCreate));
			BusinessAsyncTask yunTask = new BusinessAsyncTask(context, handler,
					null);

			// Times are sent as the raw long values given and the member, file and picture arrays
			// are embedded as-is. JSONObject.put with a null value drops the key instead of
			// writing null.
			JSONObject json = new JSONObject();
			json.put("title", mTitle);
			json.put("content", mCtn);
			json.put("starttime", start);
			json.put("endtime", end);
			json.put("alarmtime", stop);
			json.put("important", isImp);

			json.put("taskmembers", idsLeg);
			json.put("ccmembers", idsLook);
			json.put("files", files);
			json.put("pics", pics);

			CAMLog.i("missiontag", "submitpost obj=" + json.toString());

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交任务修改
	 * 
	 * @param context
	 * @param handler
	 * @param json
	 */
	public static void postModify(Context context, Handler handler,
			JSONObject json) {
		try {
			// The caller builds the whole body; nothing is added or checked here before sending.
			CAMLog.e("missiontag", "postModify object=" + json.toString());
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionModify));
			BusinessAsyncTask yunTask = new BusinessAsyncTask(context, handler,
					null);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postLog(Context context, Handler handler,
			String taskID, long version) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionLslog));
			// Same taskid-plus-version body shape as the details request, sent to MissionLslog;
			// GetMissionLogTask, which also holds taskID, handles the reply.
			GetMissionLogTask yunTask = new GetMissionLogTask(context, handler,
					null, taskID);

			JSONObject json = new JSONObject();
			json.put("taskid", taskID);
			json.put("version", version);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postDeleteLog(Context context, Handler handler,
			String taskID, String logID) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.MissionLogDelete));
			DeleteMissionLogTask yunTask = new DeleteMissionLogTask(context,
					handler, null, taskID, logID);

			// Only the log id is sent, under id; taskID goes to DeleteMissionLogTask alone.
			JSONObject json = new JSONObject();
			json.put("id", logID);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports an uploaded file to NotifyFileUpload, sending functioncode under the key function;
	 * the plain YunAsyncTask handles the reply.
	 */
	public static void post(Context context, Handler handler, String ossid,
			int functioncode, String recordid, String picname) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.NotifyFileUpload));
			YunAsyncTask yunTask = new YunAsyncTask(context, handler, null);

			JSONObject json = new JSONObject();
			json.put("ossid", ossid);
			json.put("function", functioncode);
			json.put("recordid", recordid);
			json.put("picname", picname);

			StringEntity stringEntity = new StringEntity(json.toString(),
					"utf-8");
			httpPost.setEntity(stringEntity);
			HttpJson httpjson = new HttpJson(httpPost);
			yunTask.execute(httpjson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
