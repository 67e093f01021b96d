/*
 * Holds the inputs of one leave request and turns them into the JSON body sent for it.
 * toJsonWithoutResult writes the days and hours given to the constructor. Once setResult has
 * stored a LeavePeriodResult, toJsonWithResult writes that result's days and hours instead, plus a
 * files array when paths is non-empty. DoComputeLeave calls setResult with the server's computed
 * period and passes this same object on in its message, so a later toJsonWithResult carries the
 * server's figures.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLeaveCompute {
    /**
     * Local file paths of the attachments. Only toJsonWithResult reads them, and it describes only
     * the paths that exist on disk when it runs.
     */
    ArrayList<String> paths;
    String reason;
    String type;
    float hours;
    float days;
    long starttime;
    long finishtime;
    int proveNum;
    private ArrayList<Staff> ccList;
    private ArrayList<Staff> leaveStaffs;
    /**
     * Null until setResult is called, and toJsonWithResult falls back to the without-result form
     * while it is null. The days and hours fields are never overwritten by it.
     */
    private LeavePeriodResult result;
    
    public double routedays;
    public double routehours;
    public String replaceMan;
    public ArrayList<LeaveExtraInfo> extralist;
    public long birthdate;
    public String subtype;
    
    
    public ArrayList<Staff> getLeaveStaffs() {
        return leaveStaffs;
    }

    public void setLeaveStaffs(ArrayList<Staff> leaveStaffs) {
        this.leaveStaffs = leaveStaffs;
    }

    public ArrayList<Staff> getCcList() {
        return ccList;
    }

    public void setCcList(ArrayList<Staff> ccList) {
        this.ccList = ccList;
    }

    public int getProveNum() {
        return proveNum;
    }

    public void setProveNum(int proveNum) {
        this.proveNum = proveNum;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getFinishtime() {
        return finishtime;
    }

    public float getDays() {
        return days;
    }

    public float getHours() {
        return hours;
    }



    /**
     * Only stores its arguments, and existProve becomes proveNum, which is sent as picnum. The
     * lists are kept as passed, not copied, so later changes by the caller show up in the JSON.
     */
    public DataLeaveCompute(String reason, String type,
            float days, float hours,  long starttime, long finishtime,
            int existProve,
            ArrayList<Staff> ccList, ArrayList<String> paths,
            ArrayList<Staff> leaveStaffs,
            double routedays, double routehours, String replaceMan,
            ArrayList<LeaveExtraInfo> extralist,long birthdate,String subtype) {
        this.reason = reason;
        this.type = type;
        this.days = days;
        this.hours = hours;
        this.starttime = starttime;
        this.finishtime = finishtime;
        this.proveNum = existProve;
        this.ccList = ccList;
        this.paths = paths;
        this.leaveStaffs = leaveStaffs;
        this.routedays = routedays;
        this.routehours = routehours;
        this.replaceMan = replaceMan;
        this.birthdate = birthdate;
        this.extralist = extralist;
        this.subtype = subtype;
    }

    /**
     * @return 序列化对象
     */
    public JSONObject toJsonWithResult() {
        if (result == null) {
            return toJsonWithoutResult();
        }
        JSONObject json = new JSONObject();
        try {
            // A null or empty paths list leaves out the files key. A non-empty list whose files
            // are all missing still writes an empty files array.
            if (paths != null && paths.size() > 0) {
                JSONArray imgs = new JSONArray();
                JSONObject jo = null;
                for (int i = 0; i < paths.size(); i++) {
                    jo = new JSONObject();
                    String path = paths.get(i);
                    // Each existing file gives an object with its MD5 and size, computed at this
                    // moment. Missing files get no entry, so positions in files need not match
                    // positions in paths.
                    if (new File(path).exists()) {
                        jo.put("md5", MD5.fileToMD5(path));
                        jo.put("size", FileUtil.getFileSizes(path));
                        imgs.put(jo);
                    }
                }
                json.put("files", imgs);
            }

            // JSONObject.put throws on a NaN or infinite double. The catch below then returns only
            // the keys put before that point.
            json.put("reason", reason).put("leavetype", type)
                .put("days", result.getDays())
                .put("hours", result.getHours())
                .put("starttime", starttime)
                .put("finishtime", finishtime).put("picnum", proveNum)
                .put("ccs", ConvertJsonUtil.getCCsArray(ccList))
                .put("idlist", ConvertJsonUtil.getCCsArray(leaveStaffs))
                .put("routedays", routedays)
                .put("routehours", routehours);
            // subtype and replaceman are written only when non-empty, and birthdate only when
            // positive, so a zero birthdate leaves the key out.
            if (!TextUtils.isEmpty(subtype)) {
                json.put("subtype", subtype);
            }
            if (!TextUtils.isEmpty(replaceMan)) {
                json.put("replaceman", replaceMan);
            }
            if (birthdate > 0) {
                json.put("birthdate", birthdate);
            }
            if (extralist != null && extralist.size() > 0) {
                JSONArray extraArray = new JSONArray();
                JSONObject joj = null;
                for (int i = 0; i < extralist.size(); i++) {
                    joj = new JSONObject();
                    joj.put("title", extralist.get(i).title);
                    joj.put("value", extralist.get(i).value);
                    extraArray.put(joj);
                }
                json.put("extralist", extraArray);
            }
        } catch (JSONException e) {
            // The exception is only printed. The partly filled object is still logged and
            // returned, so callers cannot tell it from a complete one.
            e.printStackTrace();
        }
        CAMLog.v("MyDebug respone dataleavecompute with", json.toString());
        return json;
    }
    
    /**
     * Uses the same keys as the with-result form, except that days and hours are the constructor's
     * values and no files array is written, whatever paths holds.
     */
    public JSONObject toJsonWithoutResult(){
        JSONObject json = new JSONObject();
        try {
            json.put("reason", reason).put("leavetype", type)
                .put("days", days).put("hours", hours)
                .put("starttime", starttime).put("finishtime", finishtime)
                .put("picnum", proveNum)
                .put("ccs", ConvertJsonUtil.getCCsArray(ccList))
                .put("idlist", ConvertJsonUtil.getCCsArray(leaveStaffs))
                .put("routedays", routedays)
                .put("routehours", routehours);
            if (!TextUtils.isEmpty(replaceMan)) {
                json.put("replaceman", replaceMan);
            }
            if (!TextUtils.isEmpty(subtype)) {
                json.put("subtype", subtype);
            }
            if (birthdate > 0) {
                json.put("birthdate", birthdate);
            }
            if (extralist != null && extralist.size() > 0) {
                JSONArray extraArray = new JSONArray();
                JSONObject joj = null;
                for (int i = 0; i < extralist.size(); i++) {
                    joj = new JSONObject();
                    joj.put("title", extralist.get(i).title);
                    joj.put("value", extralist.get(i).value);
                    extraArray.put(joj);
                }
                json.put("extralist", extraArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.v("MyDebug respone dataleavecompute without", json.toString());
        return json;
    }

    public LeavePeriodResult getResult() {
        return result;
    }

    public void setResult(LeavePeriodResult result) {
        this.result = result;
    }

}
