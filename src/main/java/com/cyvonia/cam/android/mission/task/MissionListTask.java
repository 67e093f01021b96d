/*
 * Synchronises the local mission store with the server incrementally. exe posts the last known
 * list version to the MissionLs path, and the reply carries "deleted" mission ids, "changed"
 * mission objects and a new "version". onPostExecute first removes the deleted missions from the
 * mission, member, file and picture tables. It then parses each changed mission into Mission,
 * member, file, picture and estimate records, updates reminders, and writes each table in one
 * batch. Finally it stores the new version for the tenant. The handler receives what=1 on success
 * and what=0 on failure.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionListTask extends BaseAsyncTask{

	/**
	 * Needed to schedule and remove reminder events while parsing changed missions.
	 */
	private Context mContext;

	/**
	 * Resolved for the tenant current at construction, so a running sync writes to that tenant's
	 * tables.
	 */
	private MissionInfoDbHelper miDbHelper = null;// 本地数据库
	private MissionFileDbHelper fileDbHelper = null;
    private MissionMemberDbHelper memDbHelper = null;
    private MissionPicDbHelper picDbHelper = null;
    private MissionEstimateDbHelper estDbHelper = null;

	public MissionListTask(Context context, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, h, taskMap);
		this.mContext = context;

		miDbHelper = CAMApp.getInstance()
				.getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
		fileDbHelper = CAMApp.getInstance().getMissionFileDbHelper(CAMApp.getInstance().getTenant());
        memDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(CAMApp.getInstance().getTenant());
        picDbHelper = CAMApp.getInstance().getMissionPicDbHelper(CAMApp.getInstance().getTenant());
        estDbHelper =   CAMApp.getInstance().getMissionEstDbHelper(CAMApp.getInstance().getTenant());
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled sync neither writes data nor notifies the handler.
		if (isCancelled()) {
			return;
		}
		CAMLog.i("missiontag", "missionlist result="+result);
		if (result != null && Helper.isSuccess(result)) {
			JSONArray jsonArray = result.optJSONArray("changed");
			JSONArray deleteArr = result.optJSONArray("deleted");
			// A missing version reads as 0; it is saved only when "changed" is non-empty, so a
			// reply that contains only deletions leaves the stored version as it was.
			long newVersion = result.optLong("version");
			// Deletions run before changes, so an id listed in both is removed first and then
			// written back by the changed branch.
			if(deleteArr != null && deleteArr.length() >0){//删除
			    ArrayList<String> delList = new ArrayList<>();
			    // If reading any id throws, none of the four deletes run, because they come after
			    // the loop inside this same try.
			    try {
			        for(int i=0;i<deleteArr.length();i++){
			            String id = deleteArr.getString(i);
			            if(!StringUtil.isEmpty(id)){
			                delList.add(id);
			            }
			        }
			        miDbHelper.deleteMissions(delList);
			        memDbHelper.delMission(delList);
			        fileDbHelper.delFilesByRecrodId(delList);
			        picDbHelper.delPicsByRecrodId(delList);
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
			}
			// Records are gathered across all missions first, so each table is written once per
			// sync rather than once per mission.
			if (jsonArray != null && jsonArray.length() > 0) {
			    ArrayList<Mission> misList = new ArrayList<>();
			    ArrayList<String> misIdList = new ArrayList<>();
			    ArrayList<MissionMember> memList = new ArrayList<>();
			    ArrayList<FileBean> fileList = new ArrayList<>();
			    ArrayList<PicInfo> picList = new ArrayList<>();
			    ArrayList<EstimateDoneDB> estList = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						if (obj == null) {
							continue;
						}
						Mission mi = new Mission();
						// A missing id becomes an empty string and is still added to misIdList.
						mi.setId(obj.optString("id"));
						misIdList.add(mi.getId());
						mi.setTitle(obj.optString("title"));
						mi.setContent(obj.optString("content"));
						mi.setCreate(obj.optLong("createtime"));
						mi.setStart(obj.optLong("starttime"));
						mi.setEnd(obj.optLong("endtime"));
                        mi.setFinish(obj.optLong("overtime"));
						// Kept in a local variable because it decides below whether a reminder is
						// set or removed.
						long remind = obj.optLong("alarmtime");
						mi.setRemind(remind);
						mi.setImportant(obj.optBoolean("important"));
						JSONArray estArr = obj.optJSONArray("estimates");
						// Estimates are stored as the raw JSON text of the array, one row per
						// mission; a mission without the array gets no estimate row in this batch.
						if(estArr != null){
						    EstimateDoneDB estDoneDB = new EstimateDoneDB();
                            estDoneDB.setMissionId(mi.getId());
                            estDoneDB.setEstimateJSONStr(estArr.toString());
                            estList.add(estDoneDB);
						}
						//日志
						JSONObject logs =  obj.optJSONObject("logs");
						// Log changes are applied separately through MissionUtil, keyed by this
						// mission's id.
						if(logs != null){
						    String missionId = mi.getId();
						    JSONArray chg = logs.optJSONArray("changed");
						    JSONArray del = logs.optJSONArray("deleted");
						    long version = logs.optLong("version", 0);
						    MissionUtil.parMissionLogJSON(chg, del, version, missionId);
						}
						
						JSONArray mateArr = obj.optJSONArray("taskmembers");
						// A member record is created for every parsed mission, even one with no
						// member arrays, so updateMems receives an entry for each.
						MissionMember mem = new MissionMember();
						mem.setMessionId(mi.getId());
						if(mateArr != null){
						    ArrayList<String> mateList = new ArrayList<>();
						    for(int j=0;j<mateArr.length();j++){
						        String name = mateArr.optString(j);
						        if(!StringUtil.isEmpty(name)){
						            mateList.add(name);
						        }
						    }
						    mem.setMate(mateList);
						    mi.setMate(mateList);
						}
						JSONArray ccArr = obj.optJSONArray("ccmembers");
						if(ccArr != null){
						    ArrayList<String> ccList = new ArrayList<>();
						    for(int j=0;j<ccArr.length();j++){
						        String name = ccArr.optString(j);
						        if(!StringUtil.isEmpty(name)){
						            ccList.add(name);
						            // Flags the mission when the current user's id appears among
						            // the cc members.
						            if(name.equals(CAMApp.getInstance().getSelfId())){
						                mi.setCc(true);
						            }
						        }
						    }
						    mem.setCc(ccList);
						    mi.setCc(ccList);
						}
						memList.add(mem);
						//文件解析
						ArrayList<FileBean> files = MissionUtil.parFileJSON(obj, mi.getId());
						if(files != null && files.size() > 0){
						    mi.setFile(files);
						    fileList.addAll(files);//入库
						}
						CAMLog.e("missiontag", "mi="+mi.getTitle());
						//图片
	                    ArrayList<PicInfo> picArr = MissionUtil.parPicJSON(obj, mi.getId());
                        if(picArr != null && picArr.size() > 0){
                            mi.setPic(picArr);
                            picList.addAll(picArr);
                        }
                        
                        mi.setCreator(obj.optString("creator"));
                        mi.setProgress(obj.optDouble("progress",0));
                        mi.setStatus(obj.optInt("status",0));
                        mi.setFocus(obj.optBoolean("attention",false));
                        // Compares the server's log version with the one stored locally: stored 3
                        // and server 5 marks the log unread, while equal values leave the flag
                        // unset.
                        long logVer = obj.optLong("logversion");
                        if(miDbHelper != null){
                            long logVersion = miDbHelper.getMissionLogVersion(mi.getId());
                            mi.setLogVision(logVersion);
                            if(logVersion < logVer){
                                mi.setLogUnread(true);
                            }
                        }
                        // A missing "hasread" counts as read.
                        mi.setRead(obj.optBoolean("hasread",true));
                        // A reminder is kept only when the alarm lies after the current server
                        // time and the user is a member; otherwise any existing reminder for the
                        // mission is removed.
                        if(remind > CAMApp.getServerTimeLong() && MissionUtil.isMate(mi.getMate())){
                            MissionUtil.setRemindEvent(mContext, mi);
                        }else{
                            MissionUtil.delRemindEvent(mContext,mi.getId());
                        }
                        misList.add(mi);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Missions and members are written first; for files and pictures, the old rows of
				// the synced missions are cleared before the freshly parsed rows replace them.
				miDbHelper.replaceMission(misList);
				memDbHelper.updateMems(memList);
				fileDbHelper.delFilesByRecrodIdButUploading(misIdList);
				fileDbHelper.replaceFiles(fileList);
				picDbHelper.delPicsByRecrodIdButUploading(misIdList);
				picDbHelper.replaceMiPic(picList);
				estDbHelper.replaceEsts(estList);
				// The new version is saved only after all tables are written, so the next exe call
				// asks only for later changes.
				CAMApp
	            .getInstance()
	            .getSpMissionVersionUtil(
	                    CAMApp.getInstance().getTenant())
	            .setVersion(newVersion);
			}
			// Success is reported even when the reply contained no changes.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts {"version": version} to MissionLs, running through executeOnExecutor with
	 * THREAD_POOL_EXECUTOR rather than plain execute.
	 */
	public void exe(long version) {
		JSONObject params = new JSONObject();
		try {
			params.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpPost httpPost = null;
		StringEntity uploadEntity = null;
		try {
			uploadEntity = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req((RequestURL.Path.MissionLs)));
		httpPost.setEntity(uploadEntity);
		HttpJson hj = new HttpJson(httpPost);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hj);
	}
}
