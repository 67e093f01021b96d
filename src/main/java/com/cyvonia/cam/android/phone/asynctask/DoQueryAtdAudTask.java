/*
 * Turns an attendance-audit query reply into objects for whatever owns the Handler. onPostExecute
 * checks the reply and then parses two arrays. getAuditType maps resulttypelist entries to
 * title/des maps, and getAtdAuditList turns atdauditlist entries into DataAttend4Aud records. Both
 * lists are posted in one Bundle with what 0, while a failed check or any parsing exception
 * produces what 1 instead. getAuditStatusString relabels audit status text for display.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryAtdAudTask extends BaseAsyncTask {
    private Context mContext;
    private Handler mHandler;
    public static final String JK_AUDIT_LIST = "atdauditlist";

    /**
     * The handler is kept here, and null is passed to the base class for both the handler and the
     * running-task map.
     */
    public DoQueryAtdAudTask(Context context,
            Handler handler) {
        super(context, null, null);
        this.mContext = context;
        this.mHandler = handler;
    }

    /* 任务执行后调用 */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            try {
                // Both lists are parsed before any message is built, so a bad entry in either
                // array sends only what 1 and no partial data.
                ArrayList<Map<String, Object>> result2 = getAuditType(result);
                ArrayList<DataAttend4Aud> aieditlist = getAtdAuditList(result);
                
                Message msg = new Message();
                
                Bundle bundle = new Bundle();
                
                // The Bundle carries the record list under atdauditlist and the result-type maps
                // under atdresultlist.
                bundle.putSerializable("atdauditlist", aieditlist);
                bundle.putSerializable("atdresultlist", result2);
                
                msg.what = 0;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception lands here and is logged by its message only. This includes a
                // NullPointerException from a non-object entry returned as null by optJSONObject.
                CAMLog.v("exception", e.getMessage());
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            String reason = Helper.getErrReason(result);
            bundle.putString("errreason", reason);
            mHandler.sendMessage(msg);
        }
    }

    private ArrayList<Map<String, Object>> getAuditType(JSONObject json)
            throws JSONException {
        // getJSONArray throws when resulttypelist is missing, which onPostExecute turns into what
        // 1.
        JSONArray jsonarry = json.getJSONArray("resulttypelist");
        ArrayList<Map<String, Object>> atdexclist = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < jsonarry.length(); i++) {
            JSONObject jobj = jsonarry.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", jobj.optString("name"));
            map.put("des", jobj.optString("des"));
            atdexclist.add(map);
        }
        return atdexclist;
    }
    
    /**
     * Required fields are read with getString or getBoolean. A record missing atdresult,
     * unaudited, audresult, deptname, attendanceid, staffname, staffid or turnname therefore
     * throws and discards the whole list. Other fields use opt defaults.
     */
    private ArrayList<DataAttend4Aud> getAtdAuditList(JSONObject jobject) throws JSONException {
        JSONArray atdauditList = jobject.getJSONArray(JK_AUDIT_LIST);
        ArrayList<DataAttend4Aud> dataAttendList = new ArrayList<DataAttend4Aud>();
        if (atdauditList == null) {
            throw new JSONException("query atdauditlist jsonexception");
        } else {
            for (int i = 0; i < atdauditList.length(); i++) {
                DataAttend4Aud dataAttend4Aud = new DataAttend4Aud();

                JSONObject object = atdauditList.getJSONObject(i);
                // Defaults are canaudit true, checktime 0, checktype -1 and visitcount 0; an
                // absent accuracy gives NaN from optDouble.
                dataAttend4Aud.setCanaudit(object.optBoolean("canaudit", true));
                dataAttend4Aud.setAccuracy(object.optDouble("accuracy"));
                dataAttend4Aud.setAtdresult(object.getString("atdresult"));
                // The audit flag is the inverse of unaudited, so unaudited true stores false.
                dataAttend4Aud.setAudit(!object.getBoolean("unaudited"));
                dataAttend4Aud.setAudresult(object.getString("audresult"));
                dataAttend4Aud.setCheckTime(object.optLong("checktime", 0));
                dataAttend4Aud.setChecktype(object.optInt("checktype", -1));
                dataAttend4Aud.setDept(object.getString("deptname"));
                dataAttend4Aud.setDate(object.optLong("date"));
                dataAttend4Aud.setId(object.getString("attendanceid"));
                dataAttend4Aud.setName(object.getString("staffname"));
                dataAttend4Aud.visitcount = object.optInt("visitcount");
                JSONArray staffidList = object.optJSONArray("staffidlist");
                // Staff ids are resolved through the tenant's staff map, and empty ids or ids not
                // in the map are dropped. No leave auditor list is set when the array is missing
                // or empty.
                if (staffidList != null && staffidList.length() > 0) {
                    ArrayList<Staff> staffList = new ArrayList<Staff>();
                    for (int j = 0; j < staffidList.length(); j++) {
                        String staffid = staffidList.optString(j);
                        if (!StringUtil.isEmpty(staffid)) {
                            Staff st = (Staff) CAMApp
                                    .getInstance()
                                    .getStaffMap(
                                            CAMApp.getInstance().getTenant(),
                                            false).get(staffid);
                            if (st != null) {
                                staffList.add(st);
                            }
                        }
                    }
                    dataAttend4Aud.setLeaveAuditor(staffList);
                }
                dataAttend4Aud
                        .setUnallowed(object.optString("isauditmemo"));
                dataAttend4Aud.setUnallowed2(object
                        .optString("isaudittoast"));
                JSONArray jsonleaveid = object.optJSONArray("leaveidlist");
                // Leave ids are copied as given, empty strings included, and only when the array
                // has entries.
                if(jsonleaveid != null && jsonleaveid.length()>0){
                    ArrayList<String> leaveidlist = new ArrayList<String>();
                    for(int j = 0;j<jsonleaveid.length(); j++){
                        String leaveid = jsonleaveid.optString(j);
                        leaveidlist.add(leaveid);
                    }
                    dataAttend4Aud.setLeaveIdList(leaveidlist);
                }
                
                dataAttend4Aud.setLat(object.optDouble("lat", 0));
                dataAttend4Aud.setLng(object.optDouble("lng", 0));
                // An absent value, an empty one or 无 all end up stored as 无; any other text is
                // stored unchanged.
                String location = object.optString("location", "无"); // 位置信息
                if (location == null || location.equals("") || location.equals("无")) {
                    location = "无";
                    dataAttend4Aud.setLocation(location);
                }
                else {
                    dataAttend4Aud.setLocation(location);
                }
                String memo = object.optString("memo","");
                dataAttend4Aud.setStaffMemo(memo);
                dataAttend4Aud.setMark(object.optString("mark"));
                dataAttend4Aud.setStaffId(object.getString("staffid"));
                dataAttend4Aud.setTurnname(object.getString("turnname"));
                dataAttend4Aud.setFacepicid(object.optString("facepicid", ""));
                dataAttend4Aud.setMemoUpdate(object.optBoolean("ismemoupdate", false));
                dataAttend4Aud.setAuditor(object.optString("auditor", ""));
                
                // A missing audittime becomes 0, the epoch, formatted in the device time zone,
                // e.g. 1970-01-01 08:00 at UTC+8.
                Date auditTime = new Date(object.optLong("audittime"));
                String strAuditStatus = object.optString("audstatus");
                dataAttend4Aud.setAuditStatus(getAuditStatusString(strAuditStatus));
                dataAttend4Aud.setAudittime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(auditTime));
                
                // 项目工时
                JSONArray worklist = object.optJSONArray("worklist");
                // Each worklist entry becomes a ProjectWork whose Project holds only the name.
                if (worklist != null) {
                    ArrayList<ProjectWork> list = new ArrayList<ProjectWork>();
                    for (int j = 0; j < worklist.length(); j++) {
                        ProjectWork work = new ProjectWork();
                        Project project = new Project();

                        JSONObject job = worklist.optJSONObject(j);
                        project.setName(job.optString("projectname"));
                        work.setProject(project);

                        // Hours are the text of a double, so 8 becomes 8.0 and a missing value
                        // becomes NaN.
                        work.setHours("" + job.optDouble("hours"));
                        work.setState(job.optInt("state"));
                        list.add(work);
                    }
                    dataAttend4Aud.setProjWorkList(list);
                }
                
                dataAttendList.add(dataAttend4Aud);
            }
        }
        return dataAttendList;
    }
    
   //审核进度数据解析
    public String getAuditStatusString(String strAuditStatus){
        // 未审核 maps to 未核对 and 已审核 to 已核对, and other text passes through unchanged. Input that
        // StringUtil.isEmpty reports as empty gives an empty string.
        if(!StringUtil.isEmpty(strAuditStatus)){
            if(strAuditStatus.equals("未审核")){
                return "未核对";
            }else if(strAuditStatus.equals("已审核")){
                return "已核对";
            }else{
                return strAuditStatus;
            }
        }
        return "";
    }
    
    /**
     * Callback shape with a bind hook, a success call taking the record list and result-type maps,
     * and a failure call taking explanation text.
     */
    public interface AtdAudListener {
        void onBind();

        void sucess(ArrayList<DataAttend4Aud> keyvalues,ArrayList<Map<String, Object>> resultTypes);

        void fail(String explanation);
    }
}
