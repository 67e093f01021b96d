/*
 * Turns JSON for pending approval and to-do items into the bean lists and key/value maps that the
 * screens display. The items cover attendance checks, trips, leave, sign-in patches, project
 * hours, meeting-room bookings, phone changes, shift swaps, expenses, rule changes and external or
 * workflow tasks. Most public methods are self-contained static converters: each walks the given
 * array, builds one object per element (mostly with opt getters and defaults) and returns a list
 * it created itself. Staff ids are resolved against the current tenant's staff map from CAMApp,
 * and next auditors, approval history, actions and cc lists go through GetAttdsCCsUtil and
 * ConvertJsonUtil, so they parse the same way across item types. getLeave relies on the private
 * getPicList, getPatchClock reuses getProject, and getOrderList arranges to-do category beans that
 * were already built; the class keeps no state, and how a bad element is handled differs from
 * method to method.
 */
package com.cyvonia.cam.android.needdealt.utils;

import android.text.TextUtils;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.bean.Record;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**考勤审批 转换 bean**/
    public static ArrayList<DataAttend4Aud> getCheckin(JSONArray jsonarray){
        // Builds one DataAttend4Aud per attendance record. A single try wraps the whole loop and
        // swallows every exception, so the first record that fails ends parsing, and only the
        // records added before it are returned. A record fails, for example, when any of the keys
        // read with getString or getBoolean is missing. A null array returns an empty list.
        ArrayList<DataAttend4Aud> lists = new ArrayList<DataAttend4Aud>();
        if(jsonarray != null){
            try {
                for(int i=0;i<jsonarray.length();i++){
                    DataAttend4Aud mAud = new DataAttend4Aud();
                    JSONObject jo = jsonarray.getJSONObject(i);
                    // Unlike most flags in this class, "canaudit" defaults to true, so a record
                    // that omits it can still be audited.
                    mAud.setCanaudit(jo.optBoolean("canaudit", true));
                    // optDouble without a fallback yields NaN when "accuracy" is absent, so
                    // consumers must not treat the value as always numeric.
                    mAud.setAccuracy(jo.optDouble("accuracy"));
                    mAud.setAtdresult(jo.getString("atdresult"));
                    // The server sends the negative flag "unaudited" and the bean stores its
                    // inverse, so "unaudited": true becomes audit = false. getBoolean throws when
                    // the key is missing, and that ends the whole batch through the outer catch.
                    mAud.setAudit(!jo.getBoolean("unaudited"));
                    mAud.setAudresult(jo.getString("audresult"));
                    // A missing check time becomes 0, and a missing check type becomes -1, which
                    // keeps "absent" apart from a real type 0.
                    mAud.setCheckTime(jo.optLong("checktime", 0L));
                    mAud.setChecktype(jo.optInt("checktype", -1));
                    mAud.setDept(jo.getString("deptname"));
                    mAud.setDate(jo.optLong("date"));
                    mAud.setId(jo.getString("attendanceid"));
                    mAud.setName(jo.getString("staffname"));
                    //审批人
                    JSONArray jsonauditors = jo.optJSONArray("staffidlist");
                    if(jsonauditors != null && jsonauditors.length() > 0){
                        ArrayList<Staff> auditors = new ArrayList<Staff>();
                        for(int j=0;j<jsonauditors.length();j++){
                            String staffid = jsonauditors.optString(j);
                            if(!StringUtil.isEmpty(staffid)){
                                // The staff map is fetched anew for every id, not once per record.
                                Staff mStaff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(staffid);
                                if(mStaff != null){
                                    auditors.add(mStaff);
                                }
                            }
                        }
                        mAud.setLeaveAuditor(auditors);
                    }
                    mAud.setUnallowed(jo.optString("isauditmemo"));
                    mAud.setUnallowed2(jo.optString("isaudittoast"));
                    // Leave ids are copied as they come, and empty strings are kept, unlike the
                    // filtered staff ids above.
                    JSONArray jsonleaveids = jo.optJSONArray("leaveidlist");
                    if(jsonleaveids != null && jsonleaveids.length() > 0){
                        ArrayList<String> leaveids = new ArrayList<String>();
                        for(int j=0;j<jsonleaveids.length();j++){
                            leaveids.add(jsonleaveids.optString(j));
                        }
                        mAud.setLeaveIdList(leaveids);
                    }
                    mAud.setLat(jo.optDouble("lat", 0.0));
                    mAud.setLng(jo.optDouble("lng", 0.0));
                    // Missing, empty and "无" locations all end up as "无", so the bean always holds
                    // a non-empty location string.
                    String location = jo.optString("location", "无");
                    if(location != null && !location.equals("") && !location.equals("无")){
                        mAud.setLocation(location);
                    } else {
                        mAud.setLocation("无");
                    }
                    // The "无" fallback applies only when "memo" is absent; an explicit empty
                    // string is stored as is.
                    mAud.setStaffMemo(jo.optString("memo", "无"));
                    mAud.setMark(jo.optString("mark"));
                    mAud.setStaffId(jo.getString("staffid"));
                    mAud.setTurnname(jo.getString("turnname"));
                    mAud.setFacepicid(jo.optString("facepicid", ""));
                    mAud.setMemoUpdate(jo.optBoolean("ismemoupdate", false));
                    mAud.setAuditor(jo.optString("auditor", ""));
                    // A missing "audittime" gives 0, which the formatter below renders as the
                    // epoch in the device's default time zone, not as an empty value.
                    Date audittime = new Date(jo.optLong("audittime"));
                    // The status text goes through getAuditStatusString, so "未审核" and "已审核" become
                    // "未核对" and "已核对", and an empty status becomes "".
                    mAud.setAuditStatus(getAuditStatusString(jo.optString("audstatus")));
                    // A new SimpleDateFormat is built for each record; the pattern keeps minutes
                    // and drops seconds.
                    mAud.setAudittime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(audittime));
                    // Each work entry becomes a ProjectWork that carries only the project name,
                    // hours and state. An element that is not an object leaves joj null, and the
                    // resulting exception ends the batch through the outer catch.
                    JSONArray jsonworks = jo.optJSONArray("worklist");
                    if(jsonworks != null){
                        ArrayList<ProjectWork> works = new ArrayList<ProjectWork>();
                        for(int j=0;j<jsonworks.length();j++){
                            ProjectWork mWork = new ProjectWork();
                            Project mProject = new Project();
                            JSONObject joj = jsonworks.optJSONObject(j);
                            mProject.setName(joj.optString("projectname"));
                            mWork.setProject(mProject);
                            // The hours are stored as text made from a double, so 2 becomes "2.0",
                            // and a missing value becomes "NaN".
                            mWork.setHours("" + joj.optDouble("hours"));
                            mWork.setState(joj.optInt("state"));
                            works.add(mWork);
                        }
                        mAud.setProjWorkList(works);
                    }
                    lists.add(mAud);
                }
            } catch (Exception e) {
            }
        }
        return lists;
    }

    /**
     * Unlike most converters here, this one lets failures reach the caller: a missing
     * "resulttypelist" throws JSONException from getJSONArray. Each entry becomes a map with
     * "title" taken from "name" and "des" taken from "des".
     */
    public static ArrayList<Map<String, Object>> getAuditType(JSONObject jsonobject) throws JSONException {
        JSONArray jsonarray = jsonobject.getJSONArray("resulttypelist");
        ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        for(int i=0;i<jsonarray.length();i++){
            JSONObject jo = jsonarray.optJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", jo.optString("name"));
            map.put("des", jo.optString("des"));
            lists.add(map);
        }
        return lists;
    }

    /**出差审批 转换 bean**/
    public static ArrayList<Business> getBusiness(JSONArray jsonarray){
        // Each element has its own try, so a JSONException skips only that trip and the rest still
        // parse. A null array is not checked and fails at length().
        ArrayList<Business> lists = new ArrayList<Business>();
        Business mBusiness;
        for(int i=0;i<jsonarray.length();i++){
            try {
                JSONObject jo = (JSONObject) jsonarray.get(i);
                mBusiness = new Business();
                mBusiness.setId(jo.optString("id"));
                mBusiness.setApplicant(jo.optString("applicant"));
                mBusiness.setApplicantName(jo.optString("applyname"));
                mBusiness.setStart(jo.optLong("starttime"));
                mBusiness.setEnd(jo.optLong("finishtime"));
                mBusiness.setCity(jo.optString("city"));
                mBusiness.setDays(jo.optInt("days"));
                // "hiddenhours" is read with an explicit false default; a trip without it shows
                // its hours.
                mBusiness.setHideHour(jo.optBoolean("hiddenhours", false));
                mBusiness.isResumework = jo.optBoolean("isresumework");
                // A missing "hours" value becomes NaN, not 0.
                mBusiness.setHours(jo.optDouble("hours"));
                mBusiness.setReason(jo.optString("reason"));
                // Trips without "hasread" count as already read, because the default is true.
                mBusiness.setRead(jo.optBoolean("hasread", true));                   //是否已读
                //同行人
                JSONArray jsonstaffs = jo.optJSONArray("staffs");
                if (jsonstaffs != null) {
                    ArrayList<String> mLists = new ArrayList<String>();
                    for (int j = 0; j < jsonstaffs.length(); j++) {
                        String mStrMate = jsonstaffs.optString(j);
                        if (!StringUtil.isEmpty(mStrMate)) {
                            mLists.add(mStrMate);
                        }
                    }
                    mBusiness.setMates(mLists);
                }

                //抄送人 list
                JSONArray jsonccs = jo.optJSONArray("ccs");
                if(jsonccs != null){
                    ArrayList<String> cclists = new ArrayList<String>();
                    for(int j=0;j<jsonccs.length();j++){
                        String ccid = jsonccs.optString(j);
                        if(!StringUtil.isEmpty(ccid)){
                            cclists.add(ccid);
                        }
                    }
                    mBusiness.setCc(cclists);
                }

                // Each city segment becomes a PlaceTimeBean built from city, start and finish. It
                // also gets the info id, a delete flag and the real start and finish times, and
                // segments are added in array order through addPlaceTimeBeans.
                JSONArray jsoncitytime = jo.optJSONArray("citytimes");
                if(jsoncitytime != null && jsoncitytime.length() > 0){
                    PlaceTimeBean mBean = null;
                    for(int j = 0; j < jsoncitytime.length(); j++){
                        JSONObject joj = (JSONObject) jsoncitytime.optJSONObject(j);
                        mBean = new PlaceTimeBean(joj.optString("city"), joj.optLong("starttime"), joj.optLong("finishtime"));
                        mBean.id = joj.optString("infoid");
                        mBean.isDelete = joj.optBoolean("isdelete");
                        mBean.realStarttime = joj.optLong("realstarttime");
                        mBean.realfinishtime = joj.optLong("realfinishtime");
                        mBusiness.addPlaceTimeBeans(mBean);
                    }
                }

                // "state" and "applystate" are two separate integers, and both default to 0 when
                // absent.
                mBusiness.setState(jo.optInt("state"));
                mBusiness.applystate = (jo.optInt("applystate"));
                mBusiness.setReject(jo.optString("reject"));
                mBusiness.setAuditor(jo.optString("auditor"));
                mBusiness.setApplicant(jo.optString("applicant"));
                mBusiness.iscanback = jo.optBoolean("iscanback");  // 是否可以撤回
                mBusiness.isaddccs = jo.optBoolean("isaddccs");  // 是否可以添加抄送人
                mBusiness.isspreadtrack = jo.optBoolean("isspreadtrack");
                // Next auditors, approval history and available actions use the same shared
                // helpers as the leave and shift converters, so these sub-lists are shaped alike
                // across item types.
                mBusiness.nextAuditors = GetAttdsCCsUtil.getCCList(jo.optJSONArray("nextauditors"));
                mBusiness.approveds = ConvertJsonUtil.getApproveds(jo.optJSONArray("approved"));
                mBusiness.actionBeans = ConvertJsonUtil.getActions(jo.optJSONArray("actionlist"));

                lists.add(mBusiness);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return lists;
    }

    /**转换 AuditListbean  日报 周报 例会 调查**/
    public static ArrayList<AuditListbean> getApply(JSONArray jsondaily){
        new ApplyUtil();
        // The list is filled in place by ApplyUtil.changeAuditorList; this method only supplies
        // the empty list and returns it, so all parsing rules for daily, weekly, meeting and
        // survey items live in that helper.
        ArrayList<AuditListbean> lists = new ArrayList<AuditListbean>();
        ApplyUtil.changeAuditorList(jsondaily, lists);
        return lists;
    }

    /**转换 overtimebean 加班审批**/
    public static ArrayList<OverTimeBean> getOverTime (JSONArray jsonovertime){
        ArrayList<OverTimeBean> lists = new ArrayList<OverTimeBean>();
        // As in getApply, ApplyUtil.changeOverTimeJSON appends the parsed overtime items to the
        // list passed in.
        ApplyUtil.changeOverTimeJSON(jsonovertime, lists);
        return lists;
    }

    /**请假审批**/
    public static ArrayList<Map<String, Object>> getLeave(JSONObject jsonobject){
        //当前年份
        Date mDateNow = new Date(System.currentTimeMillis());
        // Date.getYear counts from 1900, so the value is the calendar year minus 1900. That offset
        // value is what Helper.getPeriodString receives for every item below.
        int year = mDateNow.getYear();

        // explainid is reused: first for each explanation entry, later for each item's leave type
        // when the explanation map is queried.
        String explainid = "";
        JSONArray jsonarray = null;
        String realid = "";
        JSONArray explains = null;
        Map<String, String> explainMap = new HashMap<String, String>();
        // When "contents" is missing, getJSONArray throws before "leaveexplains" is read,
        // jsonarray stays null, and the method returns an empty list after logging.
        try {
            jsonarray = jsonobject.getJSONArray("contents");
            explains = jsonobject.optJSONArray("leaveexplains");
        } catch (JSONException e) {
            CAMLog.e("cam error", "leaveAuditList error1");
            explains = null;
        }

        ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        // explainMap maps each explanation id to itself and is used only as a membership set. It
        // is queried at the leave-type lookup further down.
        if(explains != null){
            for (int j = 0; j < explains.length(); j++) {
                explainid = explains.optString(j);
                explainMap.put(explainid, explainid);
            }
        }

        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jo = null;
                Map<String, Object> map = new HashMap<String, Object>();
                // Each leave item has its own try, so a JSONException, for example from a missing
                // "staff" or "leavetype", skips only that item.
                try {
                    jo = (JSONObject) jsonarray.get(i);

                    // The presence of the "resumework" key marks a leave-cancellation item,
                    // whatever its value. A JSON null still counts, because has() is true for it.
                    boolean hasResumeWork=jo.has("resumework");
                    double days_f=jo.optDouble("days_f");
                    String days="0";
                    // Trailing zeros and then a trailing dot are stripped from the day count. For
                    // example, 2.0 becomes "2", 10.0 becomes "10" and 1.5 stays "1.5"; a zero
                    // count stays "0", and "天" is appended afterwards.
                    if(!Helper.isZero(days_f)){
                        days=String.valueOf(days_f);
                        if(days.indexOf(".")>0){
                            days=days.replaceAll("0+?$", "");//去掉多余的0
                            days=days.replaceAll("[.]$", "");//如最后一位是.则去掉
                        }
                    }
                    days+="天";
                    // The hour count is rounded half-up to one decimal. When the rounded value has
                    // no fraction, it prints as an integer: 3.0 gives "3", and 2.46 rounds to 2.5
                    // and gives "2.5". A missing value gives 0.
                    Double hours_f = jo.optDouble("hours_f", 0);
                    BigDecimal bd = new BigDecimal(hours_f);
                    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                    float  times_sum = bd.floatValue();
                    int i2 = (int) times_sum;
                    float  temparraycout = times_sum -i2;
                    String hours="";
                    if(Helper.isZero(temparraycout)){
                        hours = String.valueOf(i2);
                    } else {
                        hours = String.valueOf(times_sum);
                    }
                    String  hoursnumber="";
                    // The hour text is added only for a non-zero rounded value, so a whole-day
                    // leave shows just the day count in its title.
                    if(!Helper.isZero(times_sum)){
                        hoursnumber = hours + "小时";
                    }
                    String  mHspitalActivaty="";
                    if(hasResumeWork){
                        mHspitalActivaty = "(销假)";
                    }
                    String leavetypes = jo.optString("leavetype");
                    String subtype = jo.optString("subtype");
                    // A subtype is appended with a dash only when it is present and differs from
                    // the main type: type A with subtype B gives "A-B", while an equal subtype is
                    // not repeated.
                    if( !TextUtils.isEmpty(subtype) && !subtype.equals(leavetypes)){
                        leavetypes = leavetypes + "-" + subtype;
                    }
                    // The title has the form staff, space, type, an optional "(销假)" marker, space,
                    // then days and hours. For example, a cancellation of 2 days and 3 hours gives
                    // "<staff> <type>(销假) 2天3小时". A missing "staff" throws here and skips the
                    // item.
                    String  mTitle = jo.getString("staff") + " " + leavetypes + mHspitalActivaty + " " + days+hoursnumber;
                    map.put("title", mTitle);
                    Date starttime = new Date(jo.optLong("starttime"));
                    Date finishtime = new Date(jo.optLong("finishtime"));
                    // The period text is built from the start and finish times (0 when absent)
                    // together with the year offset computed above.
                    String info = Helper.getPeriodString(year, starttime, finishtime);
                    map.put("info", info);
                    map.put("staffid", jo.optString("staffid"));
                    map.put("seconddept", jo.optString("seconddept"));
                    map.put("policy", jo.optString("policy"));

                    // "id" holds the audit id, not the leave id; the leave record's own id goes
                    // under "leaveid".
                    map.put("id", jo.optString("auditid"));
                    realid = jo.optString("leaveid");
                    map.put("leaveid", realid);
                    map.put("createtime", jo.optLong("createtime"));
                    // Unlike the optString read of the same key earlier, getString makes
                    // "leavetype" mandatory: an item without it is skipped.
                    explainid = jo.getString("leavetype");
                    // The map gets an entry keyed by the leave type itself. Its value is the type
                    // when the type appears in "leaveexplains", otherwise null.
                    map.put(explainid, explainMap.get(explainid));

                    JSONArray jsonccs = null;
                    JSONArray mJsonApproved = null;
                    boolean iscanddriveaudit = false;
                    // Driven audit is true only when "nextauditors" is a non-empty array. Together
                    // with the audit state, the state and "canaudit", it decides the display state
                    // computed just below.
                    if((jsonccs = jo.optJSONArray("nextauditors")) != null){
                        iscanddriveaudit = jsonccs.length() > 0 ? true: false;
                        map.put("nextauditors", GetAttdsCCsUtil.getCCList(jsonccs));
                    }

                    //审批人列表
                    if((mJsonApproved = jo.optJSONArray("approved")) != null){
                        map.put("approved", ConvertJsonUtil.getApproveds(mJsonApproved));
                    }

                    boolean canaudit = jo.optBoolean("canaudit", true);
                    map.put("state", ConvertJsonUtil.getState(jo.optInt("auditstate"), jo.optInt("state"), iscanddriveaudit, canaudit));
                    // The reason defaults to "未填写请假事由" when absent. It is first stored with a
                    // "请假事由：" prefix.
                    String reasonValue=jo.optString("reason", "未填写请假事由");
                    map.put("reason", "请假事由：" + reasonValue);//审批事由
                    map.put("timeexception", jo.optString("timeexception", ""));
                    // Every picture is tagged with the applicant's staff id taken from the item,
                    // not with any id carried by the picture entry.
                    ArrayList<PicInfo> mList = getPicList(jo.optJSONArray("picinfos"), jo.optString("staffid"));
                    map.put("picinfos", mList);//请假图片

                    map.put("leavetype", jo.optString("leavetype"));
                    map.put("outavailabledaysexception", jo.optString("outavailabledaysexception"));

                    map.put("staff", jo.optString("staff"));
                    // Here a missing start or finish time is stored as -1, while the title and
                    // period above treat it as 0.
                    map.put("starttime", jo.optLong("starttime", -1));
                    map.put("finishtime", jo.optLong("finishtime", -1));
                    map.put("reject",jo.optString("reject"));
                    map.put("auditor",jo.optString("auditor"));
                    map.put("applicantname", jo.optString("applicantname"));
                    map.put("applicant", jo.optString("applicant"));
                    // "days" keeps the raw double, not the trimmed text, and "hours_f" keeps the
                    // value rounded to one decimal as a float.
                    map.put("days", days_f);
                    map.put("hours_f", times_sum);
                    map.put("audit_state", ConvertJsonUtil.getStateInt(jo.optInt("auditstate"), jo.optInt("state")));
                    map.put("ccs", GetAttdsCCsUtil.getCCList(jo.optJSONArray("ccs")));
                    // The same "reason" key is written again here, so the map ends up holding the
                    // bare text (or the default) without the prefix added above.
                    map.put("reason", reasonValue); //请假事由

                    map.put("is_resume_work", hasResumeWork);  //是否是销假
                    map.put("canaudit", canaudit);
                    // The "old_" values describe the leave before cancellation. When "resumework"
                    // is not an object, an empty object supplies the defaults: -1 for the finish
                    // time and 0 or "" for the rest.
                    if(hasResumeWork){
                        JSONObject mJSON=jo.optJSONObject("resumework");
                        if(mJSON==null){
                            mJSON=new JSONObject();
                        }
                        map.put("old_finishtime", mJSON.optLong("finishtime", -1));
                        // optInt truncates a fractional day count, so 1.5 old days is stored as 1,
                        // while the old hours keep their fraction.
                        map.put("old_total_day", mJSON.optInt("days", 0));
                        map.put("old_total_hour", mJSON.optDouble("hours", 0));
                        map.put("old_reason", mJSON.optString("reason", ""));
                        map.put("old_routedays", mJSON.optDouble("routedays", 0));
                        map.put("old_routehours", mJSON.optDouble("routehours", 0));
                    }
                    map.put("actionlist", ConvertJsonUtil.getActions(jo.optJSONArray("actionlist")));
                    map.put("isspreadtrack", jo.optBoolean("isspreadtrack", false));
                    map.put("isaddccs", jo.optBoolean("isaddccs", false));
                    map.put("iscanback", jo.optBoolean("iscanback", false));
                    map.put("houreditenable", jo.optBoolean("houreditenable"));
                    map.put("routedays", jo.optDouble("routedays", 0));
                    map.put("routehours", jo.optDouble("routehours", 0));
                    map.put("replaceman", jo.optString("replaceman"));  //代理人
                    map.put("birthdate",jo.optLong("birthdate"));//生日

                    // Extra title/value rows skip entries that are not objects. The list is always
                    // put into the map, empty when "extralist" is absent.
                    List<LeaveExtraInfo> mLeaveList = new ArrayList<LeaveExtraInfo>();
                    JSONArray jarr=jo.optJSONArray("extralist");
                    if(jarr!=null){
                        for (int k = 0; k < jarr.length(); k++) {
                            JSONObject extraItem=jarr.optJSONObject(k);
                            if (extraItem != null){
                                LeaveExtraInfo itemBean=new LeaveExtraInfo();
                                itemBean.title=extraItem.optString("title");
                                itemBean.value=extraItem.optString("value");
                                mLeaveList.add(itemBean);
                            }
                        }
                    }
                    map.put("extralist",mLeaveList);

                    map.put("actualstarttime", jo.optLong("actualstarttime"));//真实开始时间

                    map.put("subtype", jo.optString("subtype"));
                    // "hasResumeWork" is read from a JSON key of that exact name and is
                    // independent of "is_resume_work", which reflects only the presence of
                    // "resumework".
                    map.put("hasResumeWork",jo.optBoolean("hasResumeWork"));    //是否销过假
                    lists.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }

    /**签卡审批**/
    public static ArrayList<Patcheck> getPatcheck(JSONArray mPatcheckAudits){
        // Each sign-in patch has its own try, so a JSONException skips just that element. Note
        // that "applyname" fills the applicant and "reject" fills the reason.
        ArrayList<Patcheck> lists = new ArrayList<Patcheck>();
        for (int i = 0; i < mPatcheckAudits.length(); i++) {
            JSONObject mJOPatcheckAudit = null;
            try {
                mJOPatcheckAudit = (JSONObject) mPatcheckAudits.get(i);
                Patcheck mPatcheckAudit = new Patcheck();
                mPatcheckAudit.setId(mJOPatcheckAudit.optString("id"));
                mPatcheckAudit.setApplicant(mJOPatcheckAudit.optString("applyname"));
                mPatcheckAudit.setDate(mJOPatcheckAudit.optLong("date"));
                mPatcheckAudit.setExc(mJOPatcheckAudit.optString("result"));
                mPatcheckAudit.setState(mJOPatcheckAudit.optInt("state"));
                mPatcheckAudit.setApply(mJOPatcheckAudit.optString("applyresult"));
                mPatcheckAudit.setWhy(mJOPatcheckAudit.optString("applyreason"));
                mPatcheckAudit.setResult(mJOPatcheckAudit.optString("auditresult"));
                mPatcheckAudit.setAuditor(mJOPatcheckAudit.optString("auditor"));
                mPatcheckAudit.setReason(mJOPatcheckAudit.optString("reject"));
                mPatcheckAudit.setAttendId(mJOPatcheckAudit.optString("attendanceid"));
                // Proof pictures are converted by PatcheckUtil only when the array has entries;
                // otherwise the bean's picture list is left at its default.
                JSONArray mJSONArray = mJOPatcheckAudit.optJSONArray("images");
                if(mJSONArray != null && mJSONArray.length() > 0){
                    mPatcheckAudit.setPicList(PatcheckUtil.getPicinfoListByArray(mJSONArray));//签到凭证
                }

                // Empty cc ids are dropped, and the list is set only when "ccs" is an array.
                JSONArray jsonccs = mJOPatcheckAudit.optJSONArray("ccs");
                if(jsonccs != null){
                    ArrayList<String> cclists = new ArrayList<String>();
                    for(int j=0;j<jsonccs.length();j++){
                        String ccid = jsonccs.optString(j);
                        if(!StringUtil.isEmpty(ccid)){
                            cclists.add(ccid);
                        }
                    }
                    mPatcheckAudit.setCc(cclists);
                }
                lists.add(mPatcheckAudit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**补考勤**/
    public static ArrayList<PatchClock> getPatchClock(JSONArray jsonarray){
        // Each clock patch gets its own try. The location fields go into a CheckLoc, where a
        // missing "lat" or "lng" becomes NaN.
        ArrayList<PatchClock> lists = new ArrayList<PatchClock>();
        for(int i=0;i<jsonarray.length();i++){
            JSONObject mJSONPatchClock = null;
            try {
                mJSONPatchClock = (JSONObject) jsonarray.get(i);
                PatchClock mPatchClock = new PatchClock();
                mPatchClock.setId(mJSONPatchClock.optString("id"));
                mPatchClock.setApplicant(mJSONPatchClock.optString("applyname"));
                mPatchClock.setState(mJSONPatchClock.optInt("state"));
                mPatchClock.setWhy(mJSONPatchClock.optString("applyreason"));
                mPatchClock.setAuditor(mJSONPatchClock.optString("auditor"));
                mPatchClock.setReason(mJSONPatchClock.optString("reject"));
                CheckLoc mCheckLoc = new CheckLoc();
                mCheckLoc.setAddress(mJSONPatchClock.optString("location"));
                mCheckLoc.setLat(mJSONPatchClock.optDouble("lat"));
                mCheckLoc.setLng(mJSONPatchClock.optDouble("lng"));
                mPatchClock.setCheckLoc(mCheckLoc);
                mPatchClock.setCheckDate(mJSONPatchClock.optLong("patchchecktime"));
                mPatchClock.setCheckType(mJSONPatchClock.optInt("patchchecktype"));

                //抄送人列表
                JSONArray jsonccs = mJSONPatchClock.optJSONArray("ccs");
                if(jsonccs != null){
                    ArrayList<String> cclists = new ArrayList<String>();
                    for(int j=0;j < jsonccs.length();j++){
                        String ccid = jsonccs.optString(j);
                        if(!StringUtil.isEmpty(ccid)){
                            cclists.add(ccid);
                        }
                    }
                    mPatchClock.setCc(cclists);
                }

                // Missions are attached only when "missionlist" is non-empty. "missionid" fills
                // the id and "taketime" fills the hour count.
                JSONArray jsonmylists = mJSONPatchClock.optJSONArray("missionlist");
                if(jsonmylists != null && jsonmylists.length() > 0){
                    ArrayList<MissionWork> mMyLists = new ArrayList<MissionWork>();
                    for(int j = 0; j< jsonmylists.length(); j++){
                        JSONObject jsonmissionwork = jsonmylists.optJSONObject(j);
                        MissionWork mWork = new MissionWork();
                        mWork.name = jsonmissionwork.optString("name");
                        mWork.id = jsonmissionwork.optString("missionid");
                        mWork.hour = jsonmissionwork.optDouble("taketime");
                        mWork.projectName = jsonmissionwork.optString("projectname");
                        mWork.state = jsonmissionwork.optInt("state");
                        mMyLists.add(mWork);
                    }
                    mPatchClock.misionList = mMyLists;

                }

                // Work entries go through getProject, so they use the same project-work parsing as
                // the project lists.
                JSONArray  msworkList = mJSONPatchClock.optJSONArray("works");
                if(msworkList != null){
                    mPatchClock.workList =  getProject(msworkList);
                }
                lists.add(mPatchClock);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CAMLog.i("patchClockTag", "getPatchClock lsit="+lists.size());
        return lists;
    }

    /**
     * Every collected face is given status 2, whatever the server sent. Entries without a face id
     * are dropped, and a JSONException skips just that element.
     */
    public static ArrayList<CollectFace> getFace(JSONArray mCollectLists){
        ArrayList<CollectFace> lists = new ArrayList<CollectFace>();
        for(int i=0;i<mCollectLists.length();i++){
            JSONObject jo = null;
            try {
                jo = (JSONObject) mCollectLists.get(i);
                if(jo != null){
                    CollectFace mCollectFace = new CollectFace();
                    mCollectFace.setFaceId(jo.optString("faceid"));
                    mCollectFace.setFileId(jo.optString("fileid"));
                    mCollectFace.setStaName(jo.optString("staffname"));
                    mCollectFace.setDepName(jo.optString("deptname"));
                    mCollectFace.setStatus(2);
                    if(!StringUtil.isEmpty(mCollectFace.getFaceId())){
                        lists.add(mCollectFace);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**转换project 数据**/
    public static ArrayList<ProjectWork> getProject(JSONArray mMylists){
        // There is no exception handling here, so any exception ends the call and reaches the
        // caller. This includes getPatchClock, which catches only JSONException.
        ArrayList<ProjectWork> lists = new ArrayList<ProjectWork>();
        for(int i=0;i<mMylists.length();i++){
            JSONObject jo = mMylists.optJSONObject(i);
            ProjectWork project = new ProjectWork();
            project.setId(jo.optString("id"));
            project.setState(jo.optInt("state"));
            String mDouble = String.valueOf(jo.optDouble("hours"));
            String mInt =String.valueOf(jo.optInt("hours")) + ".0";
            project.setContentId(jo.optString("contentid"));
            project.setContent(jo.optString("content"));
            // "onsite" is applied only when present and non-null, so an absent flag leaves the
            // bean's default instead of forcing false.
            if(jo.has("onsite") && !jo.isNull("onsite")){
                project.setOnsite(jo.optBoolean("onsite"));
            }
            // Hours are stored as the server's text; a numeric 2.5 becomes "2.5", and a missing
            // value becomes "0".
            project.setHours(jo.optString("hours","0"));
            project.setRealHours(jo.optString("realhours", "0"));
            project.setRemark(jo.optString("remark"));
            project.setWorkTime(jo.optLong("worktime"));
            project.setReject(jo.optString("reject"));
            project.setStaffName(jo.optString("staffname"));
            project.setStaffId(jo.optString("staffid"));
            project.setExceedTime(jo.optBoolean("isexceedtime", false));  //工作时间超过当前时间
            project.setCanAudit(jo.optBoolean("canaudit", false));
            project.setInvalidReason(jo.optString("invalidreason"));
            project.missionTitle = jo.optString("title");    //项目任务的标题
            // "title" and "progress" describe the mission that the work belongs to; progress
            // defaults to 0.
            project.missionProgress = jo.optInt("progress");    //项目任务的进度

            // The nested Project is built from the same JSON object. It reads the same "state" key
            // as the work item, but defaults to -1 instead of 0 when absent.
            Project projects = new Project();
            projects.setId(jo.optString("projectid"));
            projects.setName(jo.optString("projectname"));
            projects.setCode(jo.optString("projectcode"));
            projects.isConfidential = jo.optBoolean("isconfidential", false);
            projects.state = jo.optInt("state", -1);
            project.setProject(projects);

            // Each check record holds a ChatLocation made from latitude, longitude, radius
            // (narrowed to float) and address, plus the check time, check type and remark.
            JSONArray mRecordlist = jo.optJSONArray("records");
            if(mRecordlist != null && mRecordlist.length() > 0){
                ArrayList<Record> mRecords = new ArrayList<>();
                for(int j = 0; j<mRecordlist.length(); j++){
                    JSONObject joj = mRecordlist.optJSONObject(j);
                    Record mRecord = new Record();
                    mRecord.setLocation(new ChatLocation(joj.optDouble("lat"), joj.optDouble("lng"), (float) joj.optDouble("radius"), joj.optString("address")));
                    mRecord.setCheckTime(joj.optLong("checktime"));
                    mRecord.setCheckType(joj.optInt("checktype"));
                    mRecord.setRemark(joj.optString("remark"));
                    mRecords.add(mRecord);
                }
                project.setRecordList(mRecords);
            }
            lists.add(project);
        }
        return lists;
    }

    public static ArrayList<ProjectCheckbean> getProjectCheck (JSONArray mIntermedialLists){
        // One try covers the loop and the sorting, and it swallows every exception. If any element
        // fails, the items parsed so far are returned unsorted, because ProjectUtils.sort and
        // setFlag are never reached.
        ArrayList<ProjectCheckbean> lists = new ArrayList<ProjectCheckbean>();
        if(mIntermedialLists != null && mIntermedialLists.length() > 0){
            try {
                for(int i = 0; i < mIntermedialLists.length();i++){
                    JSONObject jo = mIntermedialLists.getJSONObject(i);
                    ProjectCheckbean projectcheck = new ProjectCheckbean();
                    projectcheck.setId(jo.optString("id"));
                    projectcheck.setPostName(jo.optString("postname"));
                    projectcheck.setProjId(jo.optString("projectid"));
                    projectcheck.setProjName(jo.optString("projectname"));
                    projectcheck.projCode = jo.optString("projectcode");
                    projectcheck.isConfidential = jo.optBoolean("isconfidential", false);
                    // The work count stays a string defaulting to "0", and the state defaults to
                    // 0.
                    projectcheck.setWorkCount(jo.optString("workcount","0"));
                    projectcheck.setState(jo.optInt("state",0));
                    projectcheck.setStaffId(jo.optString("staffid"));
                    projectcheck.setStaffName(jo.optString("staffname"));
                    projectcheck.setReason(jo.optString("reason"));
                    lists.add(projectcheck);
                }
                if(lists.size() > 0){
                    // setFlag runs after sort, so whatever it marks is based on the sorted order;
                    // swapping the two calls changes which items are flagged.
                    ProjectUtils.sort(lists);
                    ProjectUtils.setFlag(lists);
                }
            } catch (Exception e) {
            }
        }
        return lists;
    }

    /**填工时 审批 日期**/
    public static ArrayList<ProjectFillCheckBean> getProjectFillCheck(JSONArray mParseArray){
        // This method has no exception handling. A null or empty array returns an empty list;
        // otherwise any exception reaches the caller.
        ArrayList<ProjectFillCheckBean> lists = new ArrayList<ProjectFillCheckBean>();
        if(mParseArray != null && mParseArray.length() > 0){
            for(int i=0;i < mParseArray.length();i++){
                JSONObject jo = mParseArray.optJSONObject(i);
                ProjectFillCheckBean mProject = new ProjectFillCheckBean();
                mProject.setId(jo.optString("id"));
                mProject.setState(jo.optInt("state"));
                mProject.setApplicant(jo.optString("applicant"));
                mProject.setDate(jo.optLong("date"));
                mProject.setProject(jo.optString("project"));
                mProject.setProjectName(jo.optString("projectname"));
                mProject.projectCode = jo.optString("projectcode");
                mProject.isConfidential = jo.optBoolean("isconfidential", false);
                mProject.setType(jo.optInt("type"));
                mProject.setReason(jo.optString("reason"));
                // "reason" and "applyreason" are stored separately, as reason and cause.
                mProject.setCause(jo.optString("applyreason"));
                // Each post in "postlist" becomes a Postbean with its id, name, time range, hours
                // and staff ids. The post list is set only when the array exists.
                JSONArray mPostArray = jo.optJSONArray("postlist");
                if(mPostArray != null){
                    ArrayList<Postbean> mPostLists = new ArrayList<Postbean>();
                    for(int j = 0; j < mPostArray.length(); j++){
                        Postbean mPost = new Postbean();
                        JSONObject mPostOB = mPostArray.optJSONObject(j);
                        mPost.setId(mPostOB.optString("id"));
                        mPost.setName(mPostOB.optString("name"));
                        mPost.setStartTime(mPostOB.optLong("starttime"));
                        mPost.setFinishTime(mPostOB.optLong("finishtime"));
                        mPost.setHours(mPostOB.optDouble("hours"));
                        JSONArray mStaffArray = mPostOB.optJSONArray("staffs");
                        ArrayList<String> mStaffList = new ArrayList<String>();
                        // A post with no "staffs" gets an empty list. Each element is cast to
                        // String, so a non-string element throws.
                        for(int k = 0; mStaffArray != null && k < mStaffArray.length(); k++){
                            mStaffList.add((String) mStaffArray.opt(k));
                        }
                        mPost.setStaffs(mStaffList);
                        mPostLists.add(mPost);
                    }
                    mProject.setPostList(mPostLists);
                }
                lists.add(mProject);
            }
        }
        return lists;
    }

    /**
     * The map is added even when parsing the element throws, so the result always has one entry
     * per input element, possibly empty or partly filled. "state" defaults to 3.
     */
    public static ArrayList<Map<String, Object>> getLocation(JSONArray jsonLocationList){
        ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        for(int i=0;i<jsonLocationList.length();i++){
            JSONObject jo = null;
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                jo = (JSONObject) jsonLocationList.get(i);
                map.put("locationtitle", jo.getString("locationtitle"));
                map.put("locationid", jo.getString("locationid"));
                map.put("state", jo.optInt("state", 3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lists.add(map);
        }
        return lists;
    }

    /**
     * Same per-element pattern as getLocation, but with keys renamed: "locationid" becomes "id",
     * "locationtitle" becomes "alias", and "state" defaults to 0.
     */
    public static ArrayList<Map<String, Object>> getWiFiPick(JSONArray jsonWiFiList){
        ArrayList<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        for(int i=0;i<jsonWiFiList.length();i++){
            JSONObject jo = null;
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                jo = (JSONObject) jsonWiFiList.get(i);
                map.put("id", jo.getString("locationid"));
                map.put("alias", jo.getString("locationtitle"));
                map.put("state", jo.optInt("state"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lists.add(map);
        }
        return lists;
    }

    /**
     * The staff name is resolved from the tenant staff map by the staff id just read, and it is
     * left unset when the id is unknown. A JSONException skips only that customer.
     */
    public static ArrayList<CustomerBean> getCustomerAudit(JSONArray mIntermedialLists){
        ArrayList<CustomerBean> lists = new ArrayList<CustomerBean>();
        for(int i=0;i<mIntermedialLists.length();i++){
            JSONObject mJSONCustomer = null;
            try {
                mJSONCustomer = (JSONObject) mIntermedialLists.getJSONObject(i);
                CustomerBean mCustomerBean = new CustomerBean();
                mCustomerBean.setAuditId(mJSONCustomer.optString("auditid"));
                mCustomerBean.setName(mJSONCustomer.optString("name"));
                mCustomerBean.setCustomerid(mJSONCustomer.optString("id"));
                mCustomerBean.setState(mJSONCustomer.optInt("state"));
                mCustomerBean.setType(mJSONCustomer.optInt("type"));
                mCustomerBean.setAddress(mJSONCustomer.optString("address"));
                mCustomerBean.setStaffid(mJSONCustomer.optString("staffid"));
                mCustomerBean.setReason(mJSONCustomer.optString("reason"));
                // "audittype" and "auditstate" are stored apart from "type" and "state", so each
                // bean carries two type/state pairs.
                mCustomerBean.setApplyType(mJSONCustomer.optInt("audittype"));
                mCustomerBean.setAuditState(mJSONCustomer.optInt("auditstate"));
                Staff mStaff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(mCustomerBean.getStaffid());
                if(mStaff != null){
                    mCustomerBean.setStaffName(mStaff.getName());
                }
                lists.add(mCustomerBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**解析会议审批列表**/
    public static ArrayList<MRAuditBean> getMRAudit(JSONArray mJSONArrays){
        // A null or empty array returns an empty list; each booking otherwise has its own try, so
        // a JSONException skips just that booking.
        ArrayList<MRAuditBean> lists = new ArrayList<>();
        if(mJSONArrays != null && mJSONArrays.length() > 0){
            for(int i=0;i<mJSONArrays.length();i++){
                JSONObject jsonMR = null;
                try {
                    jsonMR = mJSONArrays.getJSONObject(i);
                    MRAuditBean mMRAudit = new MRAuditBean();
                    mMRAudit.setAuditid(jsonMR.optString("auditid"));//审批ID
                    mMRAudit.roomid = jsonMR.optString("roomid");
                    mMRAudit.setName(jsonMR.optString("room"));//房间名称
                    mMRAudit.setGroup(jsonMR.optString("group"));//房间地址
                    mMRAudit.setTitle(jsonMR.optString("title"));//会议主题名称
                    mMRAudit.setStartTime(jsonMR.optLong("starttime"));//会议开始时间
                    mMRAudit.setEndTime(jsonMR.optLong("endtime"));//会议结束时间
                    mMRAudit.setRemark(jsonMR.optString("remark"));//会议备注
                    // The applicant id comes from "id", and its name is resolved from the tenant
                    // staff map. The applicant's display name from JSON goes separately into
                    // applyName below.
                    mMRAudit.setStaffid(jsonMR.optString("id"));
                    Staff mStaff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(mMRAudit.getStaffid());
                    if(mStaff!=null){
                        mMRAudit.setStaffName(mStaff.getName());
                    }
                    mMRAudit.setReason(jsonMR.optString("reason"));
                    mMRAudit.setState(jsonMR.optInt("state"));
                    mMRAudit.code = jsonMR.optString("code");
                    mMRAudit.applyName = jsonMR.optString("name");
                    mMRAudit.dept = jsonMR.optString("dept");
                    mMRAudit.time = jsonMR.optLong("time");
                    mMRAudit.place = jsonMR.optString("place");
                    mMRAudit.meetingfees = jsonMR.optDouble("meetingfees");
                    mMRAudit.content = jsonMR.optString("content");

                    // Members of type 0 are resolved into the attendee list and every other type
                    // into the cc list, with the staff map fetched once per booking. Every member
                    // is kept in members, but only staff found in the map reach the two resolved
                    // lists, and all three lists are assigned even when empty.
                    JSONArray membersArray = jsonMR.optJSONArray("members");
                    ArrayList<MeetMember> mLists = new ArrayList<>();
                    ArrayList<Staff> auditmemtbers = new ArrayList<>();
                    ArrayList<Staff> ccstaffs = new ArrayList<>();
                    if(membersArray != null && membersArray.length() > 0){
                        Map<String, Staff> mStaffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
                        for(int j = 0; j < membersArray.length(); j++){
                            JSONObject memObj = (JSONObject) membersArray.optJSONObject(j);
                            if(memObj!=null){
                                MeetMember mMember = new MeetMember();
                                mMember.setStaff(memObj.optString("staff"));
                                mMember.setType(memObj.optInt("type"));
                                if(mStaffMap != null){
                                    if(mMember.getType() == 0){
                                        Staff mAttuStaff = mStaffMap.get(mMember.getStaff());
                                        if(mAttuStaff != null){
                                            auditmemtbers.add(mAttuStaff);
                                        }
                                    } else {
                                        Staff mAttuStaff = mStaffMap.get(mMember.getStaff());
                                        if(mAttuStaff != null){
                                            ccstaffs.add(mAttuStaff);
                                        }
                                    }
                                }
                                mLists.add(mMember);
                            }
                        }
                    }
                    mMRAudit.members = (mLists);
                    mMRAudit.attdsChoiced = (auditmemtbers);
                    mMRAudit.ccsChoiced = (ccstaffs);
                    mMRAudit.membersCount = jsonMR.optInt("memberscount");
                    String presenterName = jsonMR.optString("presenter");
                    String presenterId = jsonMR.optString("presenterid");
                    // A presenter is created only when a presenter id is present; its name may
                    // still be empty.
                    if(!TextUtils.isEmpty(presenterId)){
                        Staff mStaff2 = new Staff();
                        mStaff2.setId(presenterId);
                        mStaff2.setName(presenterName);
                        mMRAudit.presenter = (mStaff2);
                    }
                    mMRAudit.videomeeting = jsonMR.optBoolean("videomeeting");
                    // External attendees are plain Staff objects that carry only a name and a
                    // phone as their default mobile.
                    JSONArray externallist = jsonMR.optJSONArray("externallist");//外部参会人员
                    if(externallist != null && externallist.length() > 0){
                        ArrayList<Staff> extelns = new ArrayList<>();
                        for(int j = 0; j < externallist.length(); j++){
                            JSONObject external = (JSONObject) externallist.optJSONObject(j);
                            if(external != null){
                                Staff mStaffExt = new Staff();
                                mStaffExt.setName(external.optString("name"));
                                mStaffExt.setDefaultMobile(external.optString("phone"));
                                extelns.add(mStaffExt);
                            }
                        }
                        mMRAudit.externallist = (extelns);
                    }
                    mMRAudit.publicmeeting = jsonMR.optBoolean("publicmeeting");
                    // A missing "remindtype" object sets remindtype to -1, the same value as a
                    // missing "mode" inside it. The reminder offsets from "types" are copied in
                    // order.
                    JSONObject mRemindJSON =  jsonMR.optJSONObject("remindtype");
                    if(mRemindJSON != null){
                        mMRAudit.remindtype = mRemindJSON.optInt("mode", -1);
                        mMRAudit.remindspaceTime = mRemindJSON.optLong("time");
                        mMRAudit.remindspaceMinute = mRemindJSON.optInt("space");
                        JSONArray remindJSONs = mRemindJSON.optJSONArray("types");
                        if(remindJSONs != null){
                            ArrayList<Integer> mJSONList = new ArrayList<Integer>();
                            for(int j = 0; j < remindJSONs.length(); j++){
                                mJSONList.add(remindJSONs.optInt(j));
                            }
                            mMRAudit.remindtime = mJSONList;
                        }
                    } else {
                        mMRAudit.remindtype = -1;   //表示没有
                    }

                    // The repeat "times" go to everyWeek when the repeat type is 2 and to
                    // everyMonth for any other type. For example, type 2 with times [1,3] fills
                    // only everyWeek.
                    JSONObject mRepeatJSON = jsonMR.optJSONObject("repeattype");
                    if(mRepeatJSON != null){
                        RepeatBean mRepeat = new RepeatBean();
                        mRepeat.mode = mRepeatJSON.optInt("type");
                        mRepeat.space = mRepeatJSON.optInt("spacing");
                        JSONArray mRepeatJSONAry = mRepeatJSON.optJSONArray("times");
                        if(mRepeatJSONAry != null){
                            ArrayList<Integer> mRepeatJSONList = new ArrayList<>();
                            for(int j = 0; j < mRepeatJSONAry.length(); j++){
                                mRepeatJSONList.add(mRepeatJSONAry.optInt(j));
                            }
                            if(mRepeat.mode == 2){
                                mRepeat.everyWeek = mRepeatJSONList;
                            } else {
                                mRepeat.everyMonth = mRepeatJSONList;
                            }
                        }
                        mRepeat.endType = mRepeatJSON.optInt("endtype");
                        mRepeat.count = mRepeatJSON.optInt("number");
                        mRepeat.date = mRepeatJSON.optLong("date");
                        mMRAudit.repeattype = mRepeat;
                    }
                    JSONArray pictures = jsonMR.optJSONArray("pictures");
                    ArrayList<PicInfo> picList = null;

                    // Each picture is linked to the booking's audit id and given a name from
                    // PhotoTransfer.getCamSuffixPicName. Its upload progress is set to 100, so it
                    // counts as already uploaded.
                    if(pictures != null && pictures.length() > 0){
                        picList = new ArrayList<>();
                        for(int j = 0; j < pictures.length(); j++){
                            JSONObject picObj = pictures.optJSONObject(j);
                            String picFileId = picObj.optString("fileid");
                            String picStaff = picObj.optString("staffid");
                            PicInfo mPicInfo = new PicInfo();
                            mPicInfo.setFileId(picFileId);
                            mPicInfo.setStaffID(picStaff);
                            mPicInfo.setRecordId(mMRAudit.getAuditid());
                            String mBigPic = PhotoTransfer.getCamSuffixPicName(picFileId);
                            mPicInfo.setPicName(mBigPic);
                            mPicInfo.setUpload_progress(100);
                            picList.add(mPicInfo);
                        }
                        mMRAudit.pictures = (picList);
                    }
                    JSONArray documents = jsonMR.optJSONArray("documents");
                    ArrayList<FileBean> docList = null;
                    if(documents != null && documents.length() > 0){
                        docList = new ArrayList<>();
                        for(int j = 0; j < documents.length(); j++){
                            FileBean doc = new FileBean();
                            JSONObject docObj = documents.optJSONObject(j);
                            doc.setId(docObj.optString("fileid"));
                            doc.setOssid(docObj.optString("ossid"));
                            doc.setName(docObj.optString("name"));
                            doc.setSize(docObj.optLong("size"));
                            doc.setStaffId(docObj.optString("staffid"));
                            // The local path is the meeting file folder plus the document name.
                            // Status 4 means the file already exists there, and 5 means it does
                            // not; two documents with the same name share a path.
                            String path = FileUtils.getMeetFilePathDir() + "/" + docObj.optString("name");
                            boolean fileExist = FileUtil.fileExist(path);
                            if(fileExist){
                                doc.setStatus(4);
                            } else {
                                doc.setStatus(5);
                            }
                            doc.setType(4);
                            doc.setPath(path);
                            doc.setYun(false);
                            doc.setRecordId(mMRAudit.getAuditid());
                            docList.add(doc);
                        }
                        mMRAudit.documents = (docList);
                    }
                    /**这里有个抄送人 check **/
                    mMRAudit.check = (GetAttdsCCsUtil.getCheckByJSONObject(mMRAudit.getAuditid(), jsonMR.optJSONObject("check")));

                    // Every paid service is marked selected, and a price of zero makes it
                    // editable. The total is the sum of price times count: entries 10.0 x 2 and 0
                    // x 1 give 20.0.
                    JSONArray paidservices = jsonMR.optJSONArray("paidservices");
                    if(paidservices != null && paidservices.length() > 0){
                        ArrayList<CompensatesBean> mYiLaiServerice = new ArrayList<CompensatesBean>();
                        double mTotalPrice = 0;
                        for(int k=0;k<paidservices.length();k++){
                            JSONObject yilaiServerice = paidservices.optJSONObject(k);
                            if(yilaiServerice != null){
                                CompensatesBean mCompensatesBean = new CompensatesBean();
                                mCompensatesBean.code = yilaiServerice.optString("code");
                                mCompensatesBean.name = yilaiServerice.optString("name");
                                mCompensatesBean.price = yilaiServerice.optDouble("price");
                                mCompensatesBean.count = yilaiServerice.optInt("number");
                                mCompensatesBean.isSelect = true;
                                if(Helper.isZero(mCompensatesBean.price)){  //价格可编辑
                                    mCompensatesBean.iseditable = true;
                                } else {
                                    mCompensatesBean.iseditable = false;
                                }
                                mTotalPrice = mTotalPrice + mCompensatesBean.price * mCompensatesBean.count;
                                mYiLaiServerice.add(mCompensatesBean);
                            }
                        }
                        //末尾追加合计项
                        CompensatesBean mYilaiBean = new CompensatesBean();
                        mYilaiBean.name = "服务设施合计";
                        mYilaiBean.price = mTotalPrice;
                        mYilaiBean.count = 0;
                        mYiLaiServerice.add(mYilaiBean);
                        mMRAudit.paidservices = (mYiLaiServerice);
                    }

                    // A missing "servicefees" value becomes NaN.
                    mMRAudit.servicefees = jsonMR.optDouble("servicefees");

                    // Approval records become LeaveApproved objects holding auditor id, name,
                    // time, opinion, result text and tag; entries that are not objects are
                    // skipped.
                    JSONArray auditrecordlist = jsonMR.optJSONArray("auditrecordlist");
                    ArrayList<LeaveApproved> mAudits = null;
                    if(auditrecordlist != null && auditrecordlist.length() > 0){
                        mAudits = new ArrayList<LeaveApproved>();
                        for(int k=0;k<auditrecordlist.length();k++){
                            JSONObject mAuditJSON = auditrecordlist.optJSONObject(k);
                            if(mAuditJSON != null){
                                LeaveApproved mAuditObj = new LeaveApproved();
                                mAuditObj.auditorid = mAuditJSON.optString("auditorid");
                                mAuditObj.auditorName = mAuditJSON.optString("name");
                                mAuditObj.auditortime = mAuditJSON.optLong("audittime");
                                mAuditObj.opinion = mAuditJSON.optString("opinion");
                                mAuditObj.resultStr = mAuditJSON.optString("resultstr");
                                mAuditObj.tag = mAuditJSON.optString("tag");
                                mAudits.add(mAuditObj);
                            }
                        }
                        mMRAudit.auditrecordlist = (mAudits);
                    }

                    mMRAudit.bookid = jsonMR.optString("bookid");
                    lists.add(mMRAudit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }

    /**
     * Phone change requests without an id are dropped, and a JSONException skips only that
     * element. "oldphone" and "newphone" fill the old and new numbers.
     */
    public static ArrayList<PhoneNO> getPhoneAudit(JSONArray jsonPhoneAudit){
        ArrayList<PhoneNO> lists = new ArrayList<PhoneNO>();
        for(int i=0;i<jsonPhoneAudit.length();i++){
            JSONObject jsonPhoneNO = null;
            try {
                jsonPhoneNO = (JSONObject) jsonPhoneAudit.get(i);
                if(jsonPhoneNO != null){
                    PhoneNO mPhoneNO = new PhoneNO();
                    mPhoneNO.setId(jsonPhoneNO.optString("id"));
                    mPhoneNO.setStatus(jsonPhoneNO.optInt("state"));
                    mPhoneNO.setStaffId(jsonPhoneNO.optString("staffid"));
                    mPhoneNO.setStaffName(jsonPhoneNO.optString("staffname"));
                    mPhoneNO.setDeptName(jsonPhoneNO.optString("dept"));
                    mPhoneNO.setOld(jsonPhoneNO.optString("oldphone"));
                    mPhoneNO.setYoung(jsonPhoneNO.optString("newphone"));
                    mPhoneNO.setTime(jsonPhoneNO.optLong("applytime"));
                    mPhoneNO.setAuditor(jsonPhoneNO.optString("auditor"));
                    mPhoneNO.setReason(jsonPhoneNO.optString("reason"));
                    if(!StringUtil.isEmpty(mPhoneNO.getId())){
                        lists.add(mPhoneNO);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * Used by getLeave: each picture entry gives its upload time, name and file id, and every
     * picture gets the staff id passed in. A JSONException skips only that picture, and a null
     * array returns an empty list.
     */
    private static ArrayList<PicInfo> getPicList(JSONArray jsonarray, String staffid){
        ArrayList<PicInfo> lists = new ArrayList<PicInfo>();
        if(jsonarray != null){
            for(int i=0;i<jsonarray.length();i++){
                try {
                    PicInfo picInfo = new PicInfo();
                    picInfo.setUploadTime(((JSONObject)jsonarray.get(i)).optLong("uploadtime"));
                    picInfo.setPicName(((JSONObject)jsonarray.get(i)).optString("picname"));
                    picInfo.setFileId(((JSONObject)jsonarray.get(i)).optString("fileid"));
                    picInfo.setStaffID(staffid);
                    lists.add(picInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }

    /**
     * Maps "未审核" to "未核对" and "已审核" to "已核对", passes any other status through unchanged, and turns
     * null or empty into "".
     */
    public static String getAuditStatusString(String mAuditStatus){
        if(!StringUtil.isEmpty(mAuditStatus)){
            if(mAuditStatus.equals("未审核")){
                return "未核对";
            } else if(mAuditStatus.equals("已审核")){
                return "已核对";
            } else {
                return mAuditStatus;
            }
        } else {
            return "";
        }
    }

    /**
     * Arranges to-do categories by function code. Codes 1 to 27, except 19 and 26, come first in
     * ascending order, followed by every 19, then every 9797, then every 26, in input order. Only
     * beans with a non-empty function list are kept, and all other codes are dropped. For example,
     * codes [26, 3, 9797, 1, 19] come out as [1, 3, 19, 9797, 26].
     */
    public static ArrayList<NeedDealtBean> getOrderList(ArrayList<NeedDealtBean> lists){
        HashMap<Integer, NeedDealtBean> XLlists = new HashMap<Integer, NeedDealtBean>();
        if(lists != null){
            for(int i=0;i<lists.size();i++){
                // Indexing by code means that duplicate codes in the 1 to 27 range keep only the
                // last bean. The later passes for 19, 9797 and 26 scan the raw list, so their
                // duplicates all survive.
                XLlists.put(lists.get(i).getFunction(), lists.get(i));
            }
        }

        ArrayList<NeedDealtBean> mLists = new ArrayList<NeedDealtBean>();
        // The loop stops at 27, so a code of 28 or more other than 9797 never reaches the result.
        for (int i = 1; i < 28; i++) {
            if(XLlists.containsKey(i)){
                Object mObj = XLlists.get(i);
                if(mObj != null && mObj instanceof NeedDealtBean){
                    NeedDealtBean mBean = (NeedDealtBean) mObj;
                    if(mBean != null && mBean.getFunctionList() != null && mBean.getFunctionList().size() > 0) {
                        if (mBean.getFunction() != 19 && mBean.getFunction() != 26) {   //19 和 26 在后面单独追加
                            mLists.add(mBean);
                        }
                    }
                }
            }
        }

        if(lists != null){
            for(int i=0;i<lists.size();i++){
                NeedDealtBean mTask = lists.get(i);
                if(mTask != null){
                    if(mTask.getFunction() == 19 && mTask.getFunctionList() != null && mTask.getFunctionList().size() > 0){
                        mLists.add(mTask);
                    }
                }
            }
        }

        if(lists != null){
            for(int i=0;i<lists.size();i++){
                NeedDealtBean mTask = lists.get(i);
                if(mTask != null){
                    if(mTask.getFunction() == 9797 && mTask.getFunctionList() != null && mTask.getFunctionList().size() > 0){
                        mLists.add(mTask);
                    }
                }
            }
        }

        if(lists != null){
            for(int i=0;i<lists.size();i++){
                NeedDealtBean mTask = lists.get(i);
                if(mTask != null){
                    if(mTask.getFunction() == 26 && mTask.getFunctionList() != null && mTask.getFunctionList().size() > 0){
                        mLists.add(mTask);
                    }
                }
            }
        }
        return mLists;
    }

    /**转换外部应用的 list**/
    public static ArrayList<ExternalDealtBean> getExternalDealtBeanList(JSONArray externalDealtsJSONArray, String typeid, String typename){
        // Every item is stamped with the type id and name passed in, and entries that are not
        // objects are skipped. Text fields default to "", and the operation time from "optinfo"
        // defaults to 0.
        ArrayList<ExternalDealtBean> mLists = new ArrayList<ExternalDealtBean>();
        for(int i=0;i<externalDealtsJSONArray.length();i++){
            JSONObject externalDealtsBean = externalDealtsJSONArray.optJSONObject(i);
            if(externalDealtsBean != null){
                ExternalDealtBean mExternalDealtsBean = new ExternalDealtBean();
                mExternalDealtsBean.typeid = typeid;
                mExternalDealtsBean.typename = typename;
                mExternalDealtsBean.id = externalDealtsBean.optString("id", "");
                mExternalDealtsBean.title = externalDealtsBean.optString("title", "");
                mExternalDealtsBean.description = externalDealtsBean.optString("description", "");
                mExternalDealtsBean.state = externalDealtsBean.optString("state", "");
                JSONObject optinfo = externalDealtsBean.optJSONObject("optinfo");
                if(optinfo != null){
                    mExternalDealtsBean.optinfoAction = optinfo.optString("action", "");
                    mExternalDealtsBean.optinfoStaff = optinfo.optString("staff", "");
                    mExternalDealtsBean.optinfoTime = optinfo.optLong("time");
                }
                JSONArray actions = externalDealtsBean.optJSONArray("actions");
                if(actions!=null && actions.length()>0){
                    ArrayList<CustAction> actionList = new ArrayList<>();
                    for(int j=0;j<actions.length();j++){
                        try {
                            // Each action has its own try, so an action that is not an object is
                            // skipped while the item keeps its other actions.
                            JSONObject action = actions.getJSONObject(j);
                            CustAction model = new CustAction();
                            model.id = action.optString("id");
                            // The action label prefers "title" and falls back to "name" when the
                            // title is empty or missing.
                            String title = action.optString("title", "");
                            if (StringUtil.isEmpty(title)) {
                                title = action.optString("name", "");
                            }
                            model.name = title;
                            model.notnull = (action.optString("notnull"));
                            model.maxlength = action.optInt("maxlength");
                            // setColor is skipped only for an explicit 0. A missing color passes
                            // -1 to setColor, and any other value is applied as sent.
                            int color = action.optInt("color", -1);
                            if(color!=0){
                                model.setColor(color);
                            }
                            model.action = action.optInt("action");
                            model.responselength = action.optInt("responselength", 0);
                            model.requireresponse = action.optBoolean("requireresponse", false);
                            model.isrequeststaff = action.optBoolean("isrequeststaff", false);
                            model.ableAduitOpinion = action.optBoolean("ableaduitopinion");
                            model.opinionCount = action.optInt("opinioncount");

                            // Each action type copies its id, type, title, base id, message and
                            // its flags and limits; types are attached only when the array is
                            // non-empty.
                            JSONArray typeJsonArray = action.optJSONArray("type");
                            if (typeJsonArray != null && typeJsonArray.length() > 0) {
                                ArrayList<CustActionType> types = new ArrayList<>();
                                for (int a = 0; a < typeJsonArray.length(); a++) {
                                    JSONObject typejsonobj = typeJsonArray.optJSONObject(a);
                                    CustActionType type = new CustActionType();
                                    type.id = (typejsonobj.optString("id"));
                                    type.type = (typejsonobj.optInt("type"));
                                    type.title = (typejsonobj.optString("title"));
                                    type.baseid = (typejsonobj.optString("baseid"));
                                    type.message = (typejsonobj.optString("message"));
                                    type.isDrive = (typejsonobj.optBoolean("isdrive"));
                                    type.notnull = (typejsonobj.optBoolean("notnull"));
                                    type.maxcount = (typejsonobj.optInt("maxcount"));
                                    type.maxlength = (typejsonobj.optInt("maxlength"));
                                    type.ableAduitOpinion = (typejsonobj.optBoolean("ableaduitopinion"));
                                    type.opinionCount = (typejsonobj.optInt("opinioncount"));
                                    types.add(type);
                                }

                                model.types = types;
                            }
                        actionList.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mExternalDealtsBean.actionList = actionList;
                }
                mLists.add(mExternalDealtsBean);
            }
        }
        return mLists;
    }

    /**换班 JSON 数据**/
    public static ArrayList<ChangeShift> getChangeShift(JSONArray mChangeLists){
        // Each entry has its own try that catches every exception, so a malformed shift swap,
        // including one that is not an object, is skipped, and the loop goes on.
        ArrayList<ChangeShift> mChangeShiftList = new ArrayList<ChangeShift>();
        int len = mChangeLists.length();
        for (int i = 0; i < len; i++) {
            ChangeShift mChangeShift = new ChangeShift();
            try {
                JSONObject mChangeShiftJSON  = mChangeLists.optJSONObject(i);
                String id = mChangeShiftJSON.optString("id");
                int type = mChangeShiftJSON.optInt("type");
                String reason = mChangeShiftJSON.optString("reason");         //核实事由
                JSONArray mArray = null;
                // Cc ids are copied as they come, including empty ones. They are set on the bean
                // only when at least one was found.
                if(mChangeShiftJSON.has("ccs")){
                    mArray = mChangeShiftJSON.optJSONArray("ccs");    //抄送人
                }
                ArrayList<String> mCCLists = new ArrayList<String>();
                if(mArray != null && mArray.length() > 0){
                    int mCCLRN = mArray.length();
                    for(int j=0;j<mCCLRN;j++){
                        mCCLists.add(mArray.optString(j));      //添加抄送人
                    }
                }
                int state = mChangeShiftJSON.optInt("state");   //状态

                mChangeShift.applyStaff = (mChangeShiftJSON.optString("staffid"));
                mChangeShift.nextAuditors = (GetAttdsCCsUtil.getCCList(mChangeShiftJSON.optJSONArray("nextauditors")));  //添加下一个审批人
                mChangeShift.approveds = (ConvertJsonUtil.getApproveds(mChangeShiftJSON.optJSONArray("approved")));     //已审批
                mChangeShift.actionBeans = (ConvertJsonUtil.getActions(mChangeShiftJSON.optJSONArray("actionlist")));  //操作

                // Each change entry becomes a pair: the original shift (date, shift name, staff
                // and its own state) and, under replaceShit, the shift it is swapped to.
                JSONArray changelist = mChangeShiftJSON.optJSONArray("changelist");
                if(changelist != null && changelist.length() > 0){
                    ArrayList<NewShift> mChangeShiftsLists = new ArrayList<NewShift>();
                    for(int j = 0; j < changelist.length(); j++){
                        NewShift mNewShift = new NewShift();
                        JSONObject originalShiftBean = (JSONObject) changelist.optJSONObject(j);
                        mNewShift.date = originalShiftBean.optLong("originaldate");
                        mNewShift.name = originalShiftBean.optString("originalshift");
                        mNewShift.staffId = originalShiftBean.optString("originalstaff");
                        mNewShift.state = originalShiftBean.optString("state");           //状态（局部审批）

                        NewShift mChangeShiftBean = new NewShift();
                        mChangeShiftBean.date = originalShiftBean.optLong("changedate");
                        mChangeShiftBean.name = originalShiftBean.optString("changeshift");
                        mChangeShiftBean.staffId = originalShiftBean.optString("changestaff");

                        mNewShift.replaceShit = (mChangeShiftBean);
                        mChangeShiftsLists.add(mNewShift);
                    }
                    mChangeShift.shiftList = (mChangeShiftsLists);
                }
                // The scalar fields are applied only after the sub-lists were parsed, so a failure
                // anywhere above drops the whole swap instead of adding a partly filled one.
                mChangeShift.setId(id);
                mChangeShift.setType(type);
                mChangeShift.setReason(reason);
                if(mCCLists.size() > 0){
                    mChangeShift.setCc(mCCLists); //抄送人
                }
                mChangeShift.setState(state);    //状态
                mChangeShiftList.add(mChangeShift);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

        }
        return mChangeShiftList;
    }

    /**加班审核 json 数据**/
    public static ArrayList<OvertimeCheckBean> getOvertimCheck(JSONArray mJSONArray){
        // One try around the loop swallows every exception, so the first failing record ends
        // parsing and the records before it are returned. Applied and real hours stay strings
        // defaulting to "0".
        ArrayList<OvertimeCheckBean> myLists = new ArrayList<OvertimeCheckBean>();
        if (mJSONArray != null && mJSONArray.length() > 0) {
            try {
                for (int i = 0; i < mJSONArray.length(); i++) {
                    JSONObject jo = mJSONArray.getJSONObject(i);
                    OvertimeCheckBean beans = new OvertimeCheckBean();
                    beans.setId(jo.optString("id"));
                    beans.setStaffId(jo.optString("staffid"));
                    beans.setStaffName(jo.optString("staffname"));
                    beans.setProposerName(jo.optString("proposername"));
                    beans.setState(jo.optInt("state"));
                    beans.setType(jo.optString("type"));
                    beans.setStarTime(jo.optLong("starttime"));
                    beans.setFinishTime(jo.optLong("finishtime"));
                    beans.setApplyHour(jo.optString("applyhour","0"));
                    beans.setRealHour(jo.optString("realhour", "0"));
                    beans.setCheckInTime(jo.optLong("checkintime"));
                    beans.setCheckOutTime(jo.optLong("checkouttime"));
                    beans.setResult(jo.optString("result"));
                    beans.setReason(jo.optString("reason"));
                    myLists.add(beans);
                }
            } catch (Exception e) {
            }

        }
        return myLists;
    }

    /**报销 JSON 数据**/
    public static ArrayList<BaoXiaoBean> getBaoXiaoList(JSONArray mArray){
        // A single swallowed try means the first bad entry ends the batch. Unlike the other cc
        // parsers in this class, empty cc ids are kept here, and the amount and time stay strings.
        ArrayList<BaoXiaoBean> myLists = new ArrayList<BaoXiaoBean>();
        if(mArray != null && mArray.length() > 0){
            try{
                for(int i=0;i<mArray.length();i++){
                    JSONObject mJSON = mArray.optJSONObject(i);
                    BaoXiaoBean mBaoBean = new BaoXiaoBean();
                    mBaoBean.id = mJSON.optString("id");
                    mBaoBean.state = mJSON.optString("state");
                    mBaoBean.type = mJSON.optInt("type");
                    mBaoBean.typeName = mJSON.optString("typename");
                    mBaoBean.auditor = mJSON.optString("auditor");
                    mBaoBean.sum = mJSON.optString("sum");
                    mBaoBean.time = mJSON.optString("time");
                    mBaoBean.reject = mJSON.optString("reject");

                    JSONArray jsonccs = mJSON.optJSONArray("ccs");
                    mBaoBean.isaddccs = mJSON.optBoolean("isaddccs");
                    if(jsonccs != null){
                        ArrayList<String> cclists = new ArrayList<String>();
                        for(int j=0;j<jsonccs.length();j++){
                            String ccid = jsonccs.optString(j);
                            cclists.add(ccid);
                        }
                        mBaoBean.ccs = cclists;
                    }
                    mBaoBean.actionBeans = ConvertJsonUtil.getActions(mJSON.optJSONArray("actionlist"));
                    myLists.add(mBaoBean);
                }
            }catch (Exception e){

            }
        }
        return myLists;
    }

    /**
     * All fields are copied as strings. As elsewhere, one swallowed try means a failing entry ends
     * the list at that point.
     */
    public static ArrayList<RuleChange> getRuleChangeList(JSONArray mRuleChange){
        ArrayList<RuleChange> myRuleChange = new ArrayList<RuleChange>();
        if(mRuleChange != null && mRuleChange.length() > 0){
            try{
                for(int i=0;i<mRuleChange.length();i++){
                    JSONObject mJSONObject = mRuleChange.optJSONObject(i);
                    RuleChange mRuleC = new RuleChange();
                    mRuleC.id = mJSONObject.optString("id");
                    mRuleC.status = mJSONObject.optString("status");
                    mRuleC.type = mJSONObject.optString("type");
                    mRuleC.rule = mJSONObject.optString("rule");
                    mRuleC.project = mJSONObject.optString("project");
                    mRuleC.staff = mJSONObject.optString("staff");
                    mRuleC.explain = mJSONObject.optString("explain");
                    myRuleChange.add(mRuleC);
                }
            }catch (Exception e){

            }
        }
        return myRuleChange;
    }

    /**
     * Each workflow task has four labels, and each label has its own show flag. "infos" becomes a
     * list of name/value maps in array order, set only when non-empty; one swallowed try covers
     * the whole loop.
     */
    public static ArrayList<NvwaTodo> getNvwaTodoList(JSONArray mArray){
        ArrayList<NvwaTodo> mMyTodoLists = new ArrayList<NvwaTodo>();
        if(mArray != null && mArray.length() > 0){
            try{
                for(int i=0;i<mArray.length();i++){
                    JSONObject mJSONObject = mArray.optJSONObject(i);
                    NvwaTodo mMyTodo = new NvwaTodo();

                    mMyTodo.id = mJSONObject.optString("id");
                    mMyTodo.billCode = mJSONObject.optString("billcode");
                    mMyTodo.defineTitle = mJSONObject.optString("definetitle");
                    mMyTodo.defineCode = mJSONObject.optString("definecode");
                    mMyTodo.labelOne = mJSONObject.optString("labelone");
                    mMyTodo.isShowLabelOne = mJSONObject.optBoolean("isshowlabelone");
                    mMyTodo.labelTwo = mJSONObject.optString("labeltwo");
                    mMyTodo.isShowLabelTwo = mJSONObject.optBoolean("isshowlabeltwo");
                    mMyTodo.labelThree = mJSONObject.optString("labelthree");
                    mMyTodo.isShowLabelThree = mJSONObject.optBoolean("isshowlabelthree");
                    mMyTodo.labelFour = mJSONObject.optString("labelfour");
                    mMyTodo.isShowLabelFour = mJSONObject.optBoolean("isshowlabelfour");
                    mMyTodo.taskId = mJSONObject.optString("taskid");

                    JSONArray infosArray = mJSONObject.optJSONArray("infos");
                    if(infosArray != null && infosArray.length() > 0){
                        List<HashMap<String, String>> infoLists = new ArrayList<>();
                        for(int j = 0; j < infosArray.length(); j++){
                            HashMap<String, String> mHashMap = new HashMap<>();
                            JSONObject jsonSSOObject = infosArray.optJSONObject(j);
                            mHashMap.put("name", jsonSSOObject.optString("name"));
                            mHashMap.put("value", jsonSSOObject.optString("value"));
                            infoLists.add(mHashMap);
                        }
                        mMyTodo.infos = (infoLists);
                    }
                    mMyTodo.url =  mJSONObject.optString("url");

                    mMyTodoLists.add(mMyTodo);
                }
            }catch (Exception e){

            }
        }
        return mMyTodoLists;
    }

    /**
     * Copies only id, name and description for each entry. A failing entry ends the list at that
     * point because the single try swallows the exception.
     */
    public static ArrayList<AttendanceChatBean> getAttChatList(JSONArray mArray){
        ArrayList<AttendanceChatBean> mLists = new ArrayList<>();
        if(mArray != null && mArray.length() > 0){
            try{
                for(int i=0;i<mArray.length();i++){
                    JSONObject mChatJSONObject = mArray.optJSONObject(i);
                    AttendanceChatBean mAttendBean = new AttendanceChatBean();
                    mAttendBean.id = mChatJSONObject.optString("id");
                    mAttendBean.name = mChatJSONObject.optString("name");
                    mAttendBean.description = mChatJSONObject.optString("description");
                    mLists.add(mAttendBean);
                }
            }catch (Exception e){

            }
        }
        return mLists;
    }

}
