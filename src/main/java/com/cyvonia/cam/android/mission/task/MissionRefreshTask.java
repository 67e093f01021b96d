/*
 * Fetches incremental mission changes from the server and mirrors them into the tenant's local
 * mission tables, then reports to a Handler. exe stores the watched mission id and posts the last
 * known version to the MissionLs path. onPostExecute first applies the reply's deleted id list,
 * then parses the changed records and batch-writes missions, members, files, pictures and
 * estimates. The handler gets what=0 on a failed or null reply and what=1 after any successful
 * one; before that it can get what=2 (obj is the id) or what=3 (obj is the Mission) when the
 * watched mission was deleted or changed.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.EstimateDoneDB;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionEstimateDbHelper;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionRefreshTask extends BaseAsyncTask
{

	/**
	 * Tenant-scoped database helpers, all fetched once in the constructor for the tenant current
	 * at that moment; a later tenant switch is not seen by this instance.
	 */
	private MissionInfoDbHelper miDbHelper = null;
	private MissionFileDbHelper fileDbHelper = null;
	private MissionMemberDbHelper memDbHelper = null;
	private MissionPicDbHelper picDbHelper = null;
	private MissionEstimateDbHelper estDbHelper = null;
	/**
	 * Id passed to exe; when non-empty, a deleted or changed record with this id triggers the
	 * what=2 or what=3 handler message.
	 */
	private String missionId = null;
	private Context mContext;

	public MissionRefreshTask(Context context, Handler handler,
		HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapTask)
	{
		super(context, handler, mapTask);
		mContext = context;
		miDbHelper = CAMApp.getInstance()
			.getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
		fileDbHelper = CAMApp.getInstance()
			.getMissionFileDbHelper(CAMApp.getInstance().getTenant());
		memDbHelper = CAMApp.getInstance()
			.getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
		picDbHelper = CAMApp.getInstance()
			.getMissionPicDbHelper(CAMApp.getInstance().getTenant());
		estDbHelper = CAMApp.getInstance()
			.getMissionEstDbHelper(CAMApp.getInstance().getTenant());
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// A cancelled task sends nothing to the handler, not even the failure message.
		if (isCancelled())
		{
			return;
		}
		CAMLog.i("missiontag", "missionlist result=" + result);
		if (result != null && Helper.isSuccess(result))
		{
			JSONArray changed = result.optJSONArray("changed");
			JSONArray deleted = result.optJSONArray("deleted");
			// optLong yields 0 when the reply has no version; the value is saved only inside the
			// changed branch below, so a reply with deletions but no changes leaves the saved
			// version as it was.
			long version = result.optLong("version");
			if (deleted != null && deleted.length() > 0)
			{// 有已删的任务
				ArrayList<String> delmilist = new ArrayList<String>();
				try
				{
					// Empty ids are skipped; a JSONException on any element leaves the loop and
					// skips all four deletes below, including those for ids already collected.
					for (int i = 0; i < deleted.length(); i++)
					{
						String delid = deleted.getString(i);
						if (StringUtil.isEmpty(delid))
							continue;
						delmilist.add(delid);
						if (!StringUtil.isEmpty(missionId)
							&& missionId.equals(delid))
						{
							if (mHandler != null)
							{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = missionId;
								mHandler.sendMessage(msg);
							}
						}
					}
					// Removes rows from the mission, member, file and picture tables for every
					// collected id; estimate rows are not touched here.
					miDbHelper.deleteMissions(delmilist);
					memDbHelper.delMission(delmilist);
					fileDbHelper.delFilesByRecrodId(delmilist);
					picDbHelper.delPicsByRecrodId(delmilist);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (changed != null && changed.length() > 0)
			{
				ArrayList<Mission> milist = new ArrayList<Mission>();
				// Ids of every changed record, used after the loop to clear old file and picture
				// rows before the new ones are written.
				ArrayList<String> staffmiidlist = new ArrayList<String>();
				ArrayList<MissionMember> mmlist = new ArrayList<MissionMember>();
				ArrayList<FileBean> flist = new ArrayList<FileBean>();
				ArrayList<PicInfo> plist = new ArrayList<PicInfo>();
				ArrayList<EstimateDoneDB> estlist = new ArrayList<EstimateDoneDB>();
				for (int i = 0; i < changed.length(); i++)
				{
					try
					{
						// A parse failure is caught per iteration, so only that record is dropped;
						// its id may already be in staffmiidlist, since it is added before the
						// later fields are read.
						JSONObject recordJson = (JSONObject) changed.get(i);
						if (recordJson == null)
							continue;
						Mission busiInfo = new Mission();
						busiInfo.setId(recordJson.optString("id"));
						staffmiidlist.add(busiInfo.getId());
						busiInfo.setTitle(recordJson.optString("title"));
						busiInfo.setContent(recordJson.optString("content"));
						busiInfo.setCreate(recordJson.optLong("createtime"));
						busiInfo.setStart(recordJson.optLong("starttime"));
						busiInfo.setEnd(recordJson.optLong("endtime"));
						busiInfo.setFinish(recordJson.optLong("overtime"));
						long alarmTime = recordJson.optLong("alarmtime");
						busiInfo.setRemind(alarmTime);
						busiInfo.setImportant(recordJson.optBoolean("important"));
						{
							// Estimates are stored as the raw JSON array text keyed by mission id;
							// when the key is absent, no estimate row is queued for this record.
							JSONArray jsonEsts = recordJson.optJSONArray("estimates");
							if (jsonEsts != null)
							{
								EstimateDoneDB estArray = new EstimateDoneDB();
								estArray.setMissionId(busiInfo.getId());
								estArray.setEstimateJSONStr(jsonEsts.toString());
								estlist.add(estArray);
							}
						}
						{
							JSONObject jslogs = recordJson.optJSONObject("logs");
							if (jslogs != null)
							{
								JSONArray changedlogs = jslogs.optJSONArray("changed");
								JSONArray deletelogs = jslogs.optJSONArray("deleted");
								// Mission logs come nested with their own changed and deleted
								// lists and version, and are handed to
								// MissionUtil.parMissionLogJSON per record instead of being
								// collected here.
								MissionUtil.parMissionLogJSON(changedlogs, deletelogs,
									jslogs.optLong("version", 0), busiInfo.getId());
							}
						}
						JSONArray taskmembers = recordJson.optJSONArray("taskmembers");
						// A member row is queued for every parsed record, even when both member
						// arrays are absent, in which case it carries only the mission id.
						MissionMember mm = new MissionMember();
						mm.setMessionId(busiInfo.getId());
						if (taskmembers != null)
						{
							ArrayList<String> smember = new ArrayList<String>();
							for (int a = 0; a < taskmembers.length(); a++)
							{
								String staffId = taskmembers.optString(a);
								if (StringUtil.isEmpty(staffId)) continue;
								smember.add(staffId);
							}
							mm.setMate(smember);
							busiInfo.setMate(smember);
						}
						JSONArray ccmembers = recordJson.optJSONArray("ccmembers");
						if (ccmembers != null)
						{
							ArrayList<String> smember = new ArrayList<String>();
							for (int a = 0; a < ccmembers.length(); a++)
							{
								String staffId = ccmembers.optString(a);
								if (StringUtil.isEmpty(staffId)) continue;
								smember.add(staffId);
								// Besides the cc list, a boolean flag is set when the current
								// user's id is among the cc members.
								if (staffId.equals(CAMApp.getInstance().getSelfId()))
								{
									busiInfo.setCc(true);
								}
							}
							mm.setCc(smember);
							busiInfo.setCc(smember);
						}
						mmlist.add(mm);
						ArrayList<FileBean> filelist = MissionUtil.parFileJSON(recordJson,
							busiInfo.getId());
						if (filelist != null && filelist.size() > 0)
						{
							busiInfo.setFile(filelist);
							flist.addAll(filelist);
						}
						CAMLog.e("missiontag", "mi=" + busiInfo.getTitle());
						ArrayList<PicInfo> piclist = MissionUtil.parPicJSON(recordJson,
							busiInfo.getId());
						if (piclist != null && piclist.size() > 0)
						{
							busiInfo.setPic(piclist);
							plist.addAll(piclist);
						}
						busiInfo.setCreator(recordJson.optString("creator"));
						busiInfo.setProgress(recordJson.optDouble("progress", 0));
						busiInfo.setStatus(recordJson.optInt("status", 0));
						busiInfo.setFocus(recordJson.optBoolean("attention", false));
						// Example: local log version 5 and server logversion 7 gives logV <
						// logVision, so the mission is marked as having unread logs; the Mission
						// keeps the local version, not the server's.
						long logVision = recordJson.optLong("logversion");
						if (miDbHelper != null)
						{
							long logV = miDbHelper.getMissionLogVersion(busiInfo.getId());
							busiInfo.setLogVision(logV);
							if (logV < logVision)
							{
								busiInfo.setLogUnread(true);
							}
						}
						busiInfo.setRead(recordJson.optBoolean("hasread", true));
						// A reminder is scheduled only when the alarm is still ahead of the server
						// clock and MissionUtil.isMate accepts the mate list; otherwise any
						// reminder for this id is removed, so a cleared or passed alarm cancels
						// it.
						if (alarmTime > CAMApp.getInstance().getServerTimeLong()
							&& MissionUtil.isMate(busiInfo.getMate()))
							MissionUtil.setRemindEvent(mContext, busiInfo);
						else
							MissionUtil.delRemindEvent(mContext, busiInfo.getId());
						milist.add(busiInfo);
						// Attaches the mission's latest log entries from the log table, read after
						// parMissionLogJSON has been called for this record.
						MissionUtil.setLast2Log(busiInfo, CAMApp
							.getInstance()
							.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
							.getLast2Log(busiInfo.getId()));
						if (!StringUtil.isEmpty(missionId)
							&& missionId.equals(busiInfo.getId()))
						{
							if (mHandler != null)
							{
								Message msg = new Message();
								msg.what = 3;
								msg.obj = busiInfo;
								mHandler.sendMessage(msg);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// All batch writes run once after the whole loop, so a what=3 message is sent
				// before the database holds that change.
				miDbHelper.replaceMission(milist);
				memDbHelper.updateMems(mmlist);
				// Old file rows for the changed ids are cleared before replaceFiles, and the same
				// is done for pictures, so entries the server no longer lists do not remain; the
				// helper names indicate rows still uploading are kept.
				fileDbHelper.delFilesByRecrodIdButUploading(staffmiidlist);
				fileDbHelper.replaceFiles(flist);
				picDbHelper.delPicsByRecrodIdButUploading(staffmiidlist);
				picDbHelper.replaceMiPic(plist);
				estDbHelper.replaceEsts(estlist);
				// The new version is saved only after all writes, so the next refresh sends it.
				CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant())
					.setVersion(version);
			}
			// what=1 goes out for every successful reply, including one with no changes or
			// deletions.
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts the known version and a non-empty recordId; recordId is also kept so responses
	 * touching that mission are forwarded to the handler.
	 */
	public void exe(long version, String recordId)
	{
		// Stored before the request is built, so onPostExecute can compare reply ids against it.
		missionId = recordId;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("version", version);
			// An empty recordId leaves the id key out, so the body holds only the version.
			if (!StringUtil.isEmpty(recordId))
			{
				obj.put("id", recordId);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		StringEntity se = null;
		try
		{
			// If the entity can't be built, se stays null and the request is still sent with a
			// null entity.
			se = new StringEntity(obj.toString(), HTTP.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
			.req(RequestURL.Path.MissionLs));
		request.setEntity(se);
		execute(new HttpJson(request));
	}

}
