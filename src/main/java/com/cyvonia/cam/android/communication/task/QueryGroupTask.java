/*
 * Applies a group-sync response to the app's cached groups. For each entry in "changed_groups" it
 * merges the server's added and removed member ids into the locally cached member list, builds a
 * Group and stores the merged members. Ids in "deleted_groups" are then dropped from the parsed
 * list, removed from the app's group map and handed to DelGroupRecentMsgTask. The remaining list
 * is saved, the response "version" is recorded, and the list is posted with what 1; failures post
 * 101 with a text, and cancellation posts 9702 through the inherited handler.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupTask extends BaseAsyncTask {

	public static final String TAG = "respone querygrouptask";
	/**
	 * Groups parsed from the current response; saved to the app's group map and sent as the
	 * success message object.
	 */
	private ArrayList<Group> groupList;
	/**
	 * Ids from "deleted_groups", passed both to delGroupMap and to the task that clears those
	 * groups' recent messages.
	 */
	private ArrayList<String> deleteGroupList;

	private JSONArray changedGroupArry;
	private JSONArray deleteGroupArray;

	private long version;
	private CAMApp app;
	private Handler mhandler;

	public QueryGroupTask(Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>asyncTaskMap,
			CAMApp app) {
		super(context, handler, asyncTaskMap);
		this.mhandler = handler;
		this.app = app;
		groupList = new ArrayList<Group>();
		deleteGroupList = new ArrayList<String>();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9702);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONObject obj = result.optJSONObject("result");
			changedGroupArry = obj.optJSONArray("changed_groups");
			deleteGroupArray = obj.optJSONArray("deleted_groups");
			if (changedGroupArry != null) {
				try {
					// 目前群成员的缓存
					CAMApp.getInstance().getStaffMap(
							CAMApp.getInstance().getTenant(), false);
					for (int i = 0; i < changedGroupArry.length(); i++) {
						JSONObject tempObj = changedGroupArry.getJSONObject(i);
						String groupId = tempObj.optString("group_id");
						String groupName = tempObj.optString("name");
						String description = tempObj.optString("description");
						long groupCreateTime = tempObj.optLong("create_time");
						String owner = tempObj.optString("owner");
						boolean readonly = tempObj.optBoolean("readonly");
						boolean mute = tempObj.optBoolean("mute");

						JSONArray changedMembers = tempObj
								.optJSONArray("changed_members");
						JSONArray deletedMembers = tempObj
								.optJSONArray("deleted_members");
						// 服务器端发送的修改的成员和删除的成员
						ArrayList<String> localMemberList = app
								.getStaffidList(CAMApp.getInstance().getTenant(), groupId);
						// Merging in a set collapses duplicates: local [a, b], changed [b, c] and
						// deleted [a] give {b, c}. Additions run before removals, so an id listed
						// in both ends up removed.
						HashSet<String> nSet = new HashSet<String>(
								localMemberList);
						if (changedMembers != null) {
							for (int j = 0; j < changedMembers.length(); j++) {
								String staffId = changedMembers.optString(j);
								nSet.add(staffId);
							}
						}
						if (deletedMembers != null) {
							for (int j = 0; j < deletedMembers.length(); j++) {
								String staffId = deletedMembers.optString(j);
								nSet.remove(staffId);
							}
						}

						// optString yields an empty string for a missing "name", so toLowerCase
						// and the pinyin transform still receive a non-null value.
						Group group = new Group(groupId, groupName,
								PinYin.transform(groupName.toLowerCase()),
								description, owner, groupCreateTime, readonly);
						// The server's mute flag is stored inverted, as push acceptance.
						group.setAcceptPush(!mute);
						groupList.add(group);

						// The looked-up list is cleared and refilled from the set before it is
						// saved, so the stored member order follows the set's iteration order, not
						// the server's.
						localMemberList.clear();
						localMemberList.addAll(nSet);
						// 更新群成员的缓存
						app.setMemberList(CAMApp.getInstance()
								.getTenant(), group.getId(),
								localMemberList);
					}
				} catch (Exception e) {
					// Any failure aborts the whole response. Groups handled before it already had
					// their member lists saved, but the group map, version and success message are
					// never written.
					e.printStackTrace();
					CAMLog.v(TAG, e.toString());
					Message msg = new Message();
					msg.what = 101;
					msg.obj = "讨论组信息有误";
					mhandler.sendMessage(msg);
					return;
				}
			}

			if (deleteGroupArray != null) {
				Group delGroup;
				for (int i = 0; i < deleteGroupArray.length(); i++) {
					deleteGroupList.add(deleteGroupArray.optString(i));
					delGroup = new Group();
					delGroup.setId(deleteGroupArray.optString(i));
					// 该群组已经被删除，不需要加入groupList数据
					groupList.remove(delGroup);
				}
				app.delGroupMap(CAMApp.getInstance().getTenant(),
						deleteGroupList);
				DelGroupRecentMsgTask recentTask = new DelGroupRecentMsgTask(
						deleteGroupList, null);
				recentTask.execute(0);

			}

			app.setGroupMap(CAMApp.getInstance().getTenant(),
					groupList);
			// A missing version is stored as 0.
			version = obj.optLong("version", 0);
			CAMLog.v(TAG, "讨论组版本号" + version);
			app.getVersionDbHelper(CAMApp.getInstance().getTenant())
					.replaceGroupVersion(version);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = groupList;
			mHandler.sendMessage(msg);
		} else {
			// The server's "explanation" is preferred; "message" is used only when the explanation
			// is empty or absent.
			String explanation = result.optString("explanation", "");
			String message = "";
			if (explanation.equals("")) {
				message = result.optString("message", "");
			} else {
				message = explanation;
			}
			Message msg = new Message();
			msg.what = 101;
			msg.obj = message;
			mhandler.sendMessage(msg);
		}
	}

}
