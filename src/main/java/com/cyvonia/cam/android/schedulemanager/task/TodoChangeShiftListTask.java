package com.cyvonia.cam.android.schedulemanager.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换班-待办列表
 */
public class TodoChangeShiftListTask extends BaseAsyncTask {
	private ArrayList<ChangeShift> changeShifts = new ArrayList<ChangeShift>();
	public TodoChangeShiftListTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>  asyncMap) {
		super(mContext, mHandler, asyncMap);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		boolean check = Helper.check(result);
		if (check) {
			JSONArray todoList = result.optJSONArray("todos");
			int size = todoList.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject item = todoList.getJSONObject(i);
					int function = item.optInt("function");
					if (function == 18) {// 18代表换班
						JSONArray contents = item.optJSONArray("contents");
						// hasmore defaults to false when absent and is passed on under the bundle
						// key hasmore.
						boolean hasmore = item.optBoolean("hasmore", false);
						int len = (contents != null ? contents.length() : 0);
						for (int i1 = 0; i1 < len; i1++) {
							ChangeShift item1 = new ChangeShift();
							try {
								JSONObject content = contents.getJSONObject(i1);
								String id = content.optString("id");
								int type = content.optInt("type");
								String reason = content.optString("reason");
								// ccs stays null unless the key exists and holds an array; cLists
								// is applied only when non-empty, so setCc is not called for an
								// absent or empty cc list.
								JSONArray ccs = null;
								if (content.has("ccs")) {
									ccs = content.optJSONArray("ccs");
								}
								ArrayList<String> cLists = new ArrayList<String>();
								if (ccs != null && ccs.length() > 0) {
									int len_ = ccs.length();
									for (int j = 0; j < len_; j++) {
										cLists.add(ccs.getString(j));

									}
								}
								item1.applyStaff = content
										.optString("staffid");
								item1.nextAuditors = GetAttdsCCsUtil
										.getCCList(content
												.optJSONArray("nextauditors"));
								item1.approveds = ConvertJsonUtil.getApproveds(content.optJSONArray("approved"));
								item1.actionBeans = ConvertJsonUtil.getActions(content.optJSONArray("actionlist"));
								JSONArray jsonArray = content
										.optJSONArray("changelist");
								// Each changelist element becomes a pair: oShift holds the
								// original date, shift name, staff and state, and nShift holds the
								// change date, shift and staff, linked through replaceShit. For
								// example, an element with originalshift A and changeshift B gives
								// oShift.name A and oShift.replaceShit.name B. shiftList is left
								// unset when changelist is missing or empty.
								if (jsonArray != null && jsonArray.length() > 0) {
									ArrayList<NewShift> shiftlists = new ArrayList<NewShift>();
									for (int j = 0; j < jsonArray.length(); j++) {
										NewShift oShift = new NewShift();
										JSONObject object = jsonArray.optJSONObject(j);
										oShift.date = object.optLong("originaldate");
										oShift.name = object.optString("originalshift");
										oShift.staffId = object.optString("originalstaff");
										oShift.state = object.optString("state");
										NewShift nShift = new NewShift();
										nShift.date = object.optLong("changedate");
										nShift.name = object.optString("changeshift");
										nShift.staffId = object.optString("changestaff");
										oShift.replaceShit = nShift;
										shiftlists.add(oShift);
									}
									item1.shiftList = shiftlists;
								}
								// A missing state reads as 0 from optInt.
								int state =  content.optInt("state");
								item1.setId(id);
								item1.setType(type);
								item1.setReason(reason);
								if (cLists.size() > 0) {
									item1.setCc(cLists);
								}
								item1.setState(state);
								changeShifts.add(item1);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// One message goes out per function-18 item, after all of its contents
						// have been parsed.
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = changeShifts;
							Bundle bundle = new Bundle();
							bundle.putBoolean("hasmore", hasmore);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Asks only for function 18 to-dos. Errors while building the request are printed, and no
	 * Handler message follows.
	 */
	public void getChangeShiftTodo() {
		try {
			JSONObject json = new JSONObject();
			json.put("function", 18);
			HttpEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			HttpPost post = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.Todo));
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
