/*
 * Turns a page of project work entries from the server into ProjectWork objects for the inherited
 * mHandler. Each item of projectworks becomes a ProjectWork with its Project and, when present, a
 * list of Record check-ins built from lat, lng, radius and address. The list goes out as obj of
 * what 0, with the reply's hasmore flag in the data Bundle. A cancelled task sends what 4 and a
 * rejected reply sends createLogicErrorMsg's message, each only when the Handler is not null.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Bundle;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProWorkListTask extends BaseAsyncTask {
    
    public GetProWorkListTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map) {
        super(context, handler, map);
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
        if (Helper.check(result)) {
            // optJSONArray and optBoolean return null and false for absent keys, so a reply with
            // no projectworks still sends an empty list with hasmore false.
            JSONArray pwArray = result.optJSONArray("projectworks");
            boolean hasMore = result.optBoolean("hasmore");
            List<ProjectWork> list = new ArrayList<ProjectWork>();
            if (pwArray != null && pwArray.length() > 0) {
                for (int i = 0; i < pwArray.length(); i++) {
                    JSONObject pwobj = pwArray.optJSONObject(i);
                    ProjectWork projectWork = new ProjectWork();
                    projectWork.setId(pwobj.optString("id"));
                    projectWork.setState(pwobj.optInt("state"));
                    projectWork.setContentId(pwobj.optString("contentid"));
                    projectWork.setContent(pwobj.optString("content"));
                    // onsite is set only when the key is present and not JSON null, leaving the
                    // ProjectWork default otherwise; optBoolean alone would turn a missing value
                    // into false.
                    if(pwobj.has("onsite") && !pwobj.isNull("onsite")){
                        projectWork.setOnsite(pwobj.optBoolean("onsite"));
                    }
                    // Hours stay strings and default to "0" when missing, so a reply without hours
                    // gives "0" rather than an empty string.
                    projectWork.setHours(pwobj.optString("hours", "0"));
                    projectWork.setRealHours(pwobj.optString("realhours", "0"));
                    projectWork.setRemark(pwobj.optString("remark"));
                    
                    // worktime is kept as the raw long from the reply, or 0 when missing.
                    projectWork.setWorkTime(pwobj.optLong("worktime"));
                    projectWork.setReject(pwobj.optString("reject"));
                    projectWork.setStaffName(pwobj.optString("staffname"));
                    projectWork.setStaffId(pwobj.optString("staffid"));
                    projectWork.setExceedTime(pwobj.optBoolean("isexceedtime",
                            false));
                    projectWork.setCanAudit(pwobj.optBoolean("canaudit", false));
                    projectWork.setInvalidReason(pwobj
                            .optString("invalidreason"));
                    projectWork.missionTitle = pwobj.optString("title");
                    projectWork.missionProgress = pwobj.optInt("progress");
                    
                    Project pro = new Project();
                    pro.setId(pwobj.optString("projectid"));
                    pro.setName(pwobj.optString("projectname"));
                    pro.setCode(pwobj.optString("projectcode"));
                    pro.isConfidential = pwobj.optBoolean("isconfidential");
                    projectWork.setProject(pro);
                    
                    // When records is absent or empty, setRecordList is not called and the work
                    // keeps the record list it was created with.
                    JSONArray recordArr = pwobj.optJSONArray("records");
                    if (recordArr != null && recordArr.length() > 0) {
                        ArrayList<Record> rcList = new ArrayList<Record>();
                        for (int k = 0; k < recordArr.length(); k++) {
                            JSONObject recordObj = recordArr.optJSONObject(k);
                            Record record = new Record();
                            // Missing lat, lng or radius read as NaN through optDouble, and radius
                            // is narrowed to float.
                            record.setLocation(new ChatLocation(recordObj
                                    .optDouble("lat"), recordObj
                                    .optDouble("lng"), (float) recordObj
                                    .optDouble("radius"), recordObj
                                    .optString("address")));
                            record.setCheckTime(recordObj.optLong("checktime"));
                            record.setCheckType(recordObj.optInt("checktype"));
                            record.setRemark(recordObj.optString("remark"));
                            rcList.add(record);
                        }
                        projectWork.setRecordList(rcList);
                    }
                    list.add(projectWork);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                Bundle bundle = new Bundle();
                // hasmore travels in the Bundle while the list travels as obj.
                bundle.putBoolean("hasmore", hasMore);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }
}
