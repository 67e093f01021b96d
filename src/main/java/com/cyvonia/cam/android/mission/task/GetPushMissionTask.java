/*
 * Builds a Mission from the server's full description of one mission, stores it locally and passes
 * it to the caller's Handler. It copies the scalar fields, gathers task members and cc members,
 * and replaces the mission's stored files and pictures with those parsed by MissionUtil. It keeps
 * the stored log version before replacing the mission row, then saves the member record. The three
 * database helpers are all fetched for the tenant current when the task is constructed. Success
 * sends what 0 with the Mission; cancellation or failure sends what 101.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushMissionTask extends BaseAsyncTask {
	private String missionid;
	/**
	 * Set in the constructor, so it is bound to the tenant active when the task was built.
	 */
	private MissionFileDbHelper fDbHelper = null;
	
	private MissionInfoDbHelper missionInfoDbHelper = CAMApp
            .getInstance().getMissionInfoDbHelper(
                    CAMApp.getInstance().getTenant());
	
	private MissionMemberDbHelper missionMemberDbHelper = CAMApp
            .getInstance().getMissionMemberDbHelper(
                    CAMApp.getInstance().getTenant());

	public static final String TAG = "respone GetPushMissionTask task";
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	public GetPushMissionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String missionid) {
		super(context, handler, map);
		this.missionid = missionid;
		fDbHelper = CAMApp.getInstance().getMissionFileDbHelper(
				CAMApp.getInstance().getTenant());
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			if (Helper.check(result)) {
				// The mission id comes from the constructor argument, not from the reply.
				Mission mi = new Mission();
				mi.setId(missionid);
				mi.setTitle(result.optString("title"));
				mi.setContent(result.optString("content"));
				mi.setCreate(result.optLong("createtime"));
				mi.setStart(result.optLong("starttime"));
				mi.setEnd(result.optLong("endtime"));
				mi.setRemind(result.optLong("alarmtime"));
				mi.setImportant(result.optBoolean("important"));
				
				// task members
				JSONArray jarrmembers = result.optJSONArray("taskmembers");
				// The member record is created and saved even when "taskmembers" is absent; it
				// then holds only the mission id and no mates.
				MissionMember mem = new MissionMember();
				mem.setMessionId(mi.getId());
				if(null != jarrmembers){
					ArrayList<String> mates = new ArrayList<String>();
					for(int i=0;i<jarrmembers.length();i++){
						String um = jarrmembers.optString(i);
						// Blank member ids are dropped.
						if(!StringUtil.isEmpty(um))
							mates.add(um);
					}
					mem.setMate(mates);
					mi.setMate(mates);
				}
				// cc members
				JSONArray jarrccmembers = result.optJSONArray("ccmembers");
				if(null != jarrccmembers){
					ArrayList<String> ccmates = new ArrayList<String>();
					for(int i=0;i<jarrccmembers.length();i++){
						String ccm = jarrccmembers.optString(i);
						if(!StringUtil.isEmpty(ccm)){
							ccmates.add(ccm);
							// Finding the current user among the cc ids sets the boolean cc flag;
							// the list of cc ids is then set separately below.
							if(ccm.equals(CAMApp.getInstance().getSelfId()))
								mi.setCc(true);
						}
					}
					mem.setCc(ccmates);
					mi.setCc(ccmates);
				}
				
				mi.setCreator(result.optString("creator"));
				// files
				ArrayList<String> recordids = new ArrayList<String>();
				recordids.add(missionid);
				fDbHelper.delFilesByRecrodIdButUploading(recordids);
				ArrayList<FileBean> nFiles = MissionUtil.parFileJSON(result,missionid);
				// The old entries are deleted first, so a reply with no files leaves the mission
				// with none stored and none attached to mi.
				if (nFiles != null && nFiles.size() > 0) {
					mi.setFile(nFiles);
					fDbHelper.replaceFiles(nFiles);
				}
				
				// pictures
				CAMApp.getInstance()
                .getMissionPicDbHelper(CAMApp.getInstance().getTenant())
                .delPicsByRecrodIdButUploading(recordids);
				ArrayList<PicInfo> infos = MissionUtil.parPicJSON(result,missionid);
				if(infos != null && infos.size()>0){
					mi.setPic(infos);
					CAMApp.getInstance()
                    .getMissionPicDbHelper(CAMApp.getInstance().getTenant())
                    .replaceMiPic(infos);
					CAMLog.e("missiontag","push mi="+mi.getTitle());
					CAMLog.e("missiontag","push plist="+infos.size());
				}
				
				// Missing fields default to status 0, progress 0.0 and attention false.
				mi.setStatus(result.optInt("status",0));
				mi.setProgress(result.optDouble("progress",0));
				mi.setFocus(result.optBoolean("attention",false));
				
				CAMLog.v(TAG, mi.getContent()+" "+mi.getTitle());
				// keep the locally stored log version
			    if(missionInfoDbHelper != null){
			    	mi.setLogVision(missionInfoDbHelper.getMissionLogVersion(mi.getId()));
			    }
			    missionInfoDbHelper.replaceMission(mi);
			    
			    // save members locally
			    ArrayList<MissionMember> mems = new ArrayList<MissionMember>();
			    mems.add(mem);
			    // The single member record is wrapped in a one-element list for updateMems.
			    missionMemberDbHelper.updateMems(mems);
				
				if (null != mHandler) {
					Message message = new Message();
					message.what = 0;
					message.obj = mi;
					CAMLog.v(TAG, mi.getContent());
					mHandler.sendMessage(message);
				}
			} else {
				// Unlike the other branches here, a null result is handled, giving an empty error
				// string.
				String errorMsg = result == null ? "" : result.optString("explanation", "");
				if(errorMsg.equals("") && result != null)
					errorMsg = result.optString("message", "");
				T.showShort(CAMApp.getInstance(), errorMsg);
				if (null != mHandler) {
					Message message = new Message();
					message.what = 101;
					Bundle isok = new Bundle();
					isok.putString(EXTRA_ERR_INFO,errorMsg);
					message.obj = isok;
					mHandler.sendMessage(message);
					return;
				}
			}
		}
	}
}
