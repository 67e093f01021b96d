package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.FaceAuditBean;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.activity.CAMMapActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckAuditActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AllAdapter extends BaseAdapter{

    private Context mContext;
    private NeedDealtActivity mActivity;
    
    /**
     * Click handler for one to-do row: function selects the kind of item and bean holds its data,
     * cast to the type that kind requires before opening its detail screen.
     */
    private class itemOnclick implements View.OnClickListener {

        int function;
        Object bean;
        
        @Override
        public void onClick(View v) {
            // Each case casts bean to its own type, so function and bean must be set as a matching
            // pair or the cast throws.
            switch (function) {
            case 1:
                DataAttend4Aud mManagerBean = (DataAttend4Aud) bean;
                // Items that fail this check do not open the audit page at all.
                if (noLeaveUnaudit(mManagerBean, true)) {
                    Intent intent = new Intent(mContext, AttAuditActivity.class);
                    Bundle bundle = new Bundle();
                    String result = mManagerBean.getAtdresult();
                    String audType = !mManagerBean.isAudit() && mManagerBean.isCanaudit()
                            ? mManagerBean.getAudresult() : mManagerBean.getAudresult();
                    int checkType = mManagerBean.getChecktype();
                    String workTitle;
                    // Check type 0 is sign-in, 1 is sign-out and -1 gets an empty label; any other
                    // value leaves the title null, and it is then concatenated as "null" into the
                    // location text.
                    if (checkType == 0) {
                        workTitle = "签到时间";
                    } else if (checkType == 1) {
                        workTitle = "签退时间";
                    } else if (checkType == -1) {
                        workTitle = "";
                    } else {
                        workTitle = null;
                    }
                    long checkTime = mManagerBean.getCheckTime();
                    String workInfo;
                    // A check time of 0 means no valid punch, shown as text instead of a formatted
                    // time.
                    if (checkTime == 0L) {
                        workInfo = "无有效打卡记录";
                    } else {
                        workInfo = DateFormatUtil.SHORT_TIME.format(Long.valueOf(checkTime));
                    }
                    String name = mManagerBean.getName();
                    String location = mManagerBean.getLocation();
                    String staffMemo = mManagerBean.getStaffMemo();
                    // An all-blank staff memo is shown as "无"; the memo must not be null, since
                    // trim is called on it directly.
                    String memo = staffMemo.trim().length() == 0 ? "无" : staffMemo;
                    String mark = mManagerBean.getMark();
                    // title shown on the detail page: "<name> <month>月<day>日"
                    String titleContent;
                    // A date of 0 means no date, so no title is built and the "titlecontent" extra
                    // is left out of the bundle below.
                    if (mManagerBean.getDate() != 0L) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(mManagerBean.getDate());
                        // Calendar months start at 0, hence the +1; for example a date in March
                        // gives month 2, shown as 3月.
                        titleContent = mManagerBean.getName() + " " + (calendar.get(Calendar.MONTH) + 1) + "月"
                                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    } else {
                        titleContent = null;
                    }
                    // The location must not be null; "无" marks an item with no location.
                    if (!mManagerBean.getLocation().equals("无")) {
                        new LocationClickListener(CAMApp.getInstance(), mContext,
                                mManagerBean.getLat(), mManagerBean.getLng(), titleContent,
                                mManagerBean.getAccuracy(), workTitle + workInfo, memo,
                                mManagerBean.getLocation());
                    }
                    String attendId = mManagerBean.getId();
                    String staffId = mManagerBean.getStaffId();
                    double lat = mManagerBean.getLat();
                    double lng = mManagerBean.getLng();
                    double accuracy = mManagerBean.getAccuracy();
                    boolean canaudit = mManagerBean.isCanaudit();
                    ArrayList<ProjectWork> projWorkList = mManagerBean.getProjWorkList();
                    long date = mManagerBean.getDate();
                    bundle.putString("result", result);
                    bundle.putString("audtype", audType);
                    bundle.putString("worktitle", workTitle);
                    bundle.putString("workinfo", workInfo);
                    bundle.putString("name", name);
                    bundle.putString("location", location);
                    bundle.putString("staffmemo", memo);
                    bundle.putString("mark", mark);
                    if (titleContent != null) {
                        bundle.putString("titlecontent", titleContent);
                    }
                    bundle.putDouble("lat", lat);
                    bundle.putDouble("lng", lng);
                    bundle.putDouble("accuracy", accuracy);
                    bundle.putBoolean("canaudit", canaudit);
                    bundle.putSerializable("projectworklist", projWorkList);
                    bundle.putString("id", attendId);
                    bundle.putString("staffid", staffId);
                    bundle.putLong("date", date);
                    // The audit type list is only attached when the activity has loaded one.
                    if (mActivity.getAttTypeList() != null) {
                        bundle.putSerializable("audittype", mActivity.getAttTypeList());
                    }
                    intent.putExtra("attaudit", bundle);
                    intent.putExtra("back", mContext.getResources()
                            .getString(R.string.back));
                    mActivity.startActivity(intent);
                }
                break;
            case 2:
                // Leave items arrive as a raw map rather than a bean, so every key and its boxed
                // type must match what the list loader put in; a wrong type fails with
                // ClassCastException here, not at load time.
                HashMap<String,Object> map=(HashMap<String,Object>)bean;
                // Optional fields fall back to defaults when absent: -1 for the old finish time, 0
                // for the old day total, 0.0 for hours and route values, and an empty string for
                // the old reason.
                long old_final_time=map.get("old_finishtime")==null ? -1:(Long)map.get("old_finishtime");
                int total_day=map.get("old_total_day")==null ? 0:(Integer)map.get("old_total_day");
                double total_hour=map.get("old_total_hour")==null?0.0:(Double)map.get("old_total_hour");
                String old_leave_reason=map.get("old_reason")==null?"":(String)map.get("old_reason");
                Object objNext=map.get("nextauditors");
                Object objApprovedMans=map.get("approved");
                ArrayList approvedMans=objApprovedMans==null?null:(ArrayList)objApprovedMans;
                ArrayList nextauditors = objNext==null?null:(ArrayList)objNext;
                // These Boolean and Long values are unboxed without a null check, so the map must
                // always carry "isspreadtrack", "isaddccs", "iscanback", "houreditenable",
                // "actualstarttime", "hasResumeWork" and "birthdate", or a NullPointerException is
                // thrown on tap.
                boolean isSpreadTrack=(Boolean)map.get("isspreadtrack");
                boolean isAddCcs=(Boolean)map.get("isaddccs");
                ArrayList actionList=(ArrayList)map.get("actionlist");
                boolean isCanBack=(Boolean)map.get("iscanback");
                boolean hourEditenable=(Boolean)map.get("houreditenable");
                double routedays=map.get("routedays")==null?0.0:(Double)map.get("routedays");
                double routehours=map.get("routehours")==null?0.0:((Double)map.get("routehours"));
                double old_routedays=map.get("old_routedays")==null?0.0:((Double)map.get("old_routedays"));
                double old_routehours=map.get("old_routehours")==null?0.0:((Double)map.get("old_routehours"));
                String replaceman=(String)map.get("replaceman");
                long actualstarttime = (Long)map.get("actualstarttime");
                String policy = (String)map.get("policy");
                // The leave type name is looked up indirectly: the value stored under "leavetype"
                // is itself used as the key into the same map, so the map must hold an entry keyed
                // by that type code or this yields null.
                String leavetypename = (String)map.get((String)map.get("leavetype"));
                String subtype = (String)map.get("subtype");
                boolean hasResumeWork = (Boolean)map.get("hasResumeWork");
                long birthdate = (Long)map.get("birthdate");
                ArrayList extralist = (ArrayList)map.get("extralist");
                // The argument order must match the goAuditBillDetail signature exactly, since
                // many neighbouring parameters share a type and a swap would compile silently.
                goAuditBillDetail((Boolean)map.get("is_resume_work"),(String)map.get("timeexception"),(String)map.get("leaveid"),(String)map.get("id"), (String)map.get("state"),
                        (Integer)map.get("audit_state"), (String)map.get("staff"), (String)map.get("seconddept"),
                        (String)map.get("leavetype"), (String)map.get("reason"), (String)map.get("reject"), (String)map.get("auditor"),
                        (ArrayList)map.get("picinfos"), (Long)map.get("starttime"), (Long)map.get("finishtime"),
                        (Double)map.get("days"), (Float)map.get("hours_f"), (ArrayList)map.get("ccs"), old_final_time,total_day,total_hour,old_leave_reason,nextauditors,(String)map.get("staffid"),(String)map.get("outavailabledaysexception"),approvedMans,leavetypename,(Boolean)map.get("canaudit"),(Long)map.get("createtime"),(String)map.get("applicant"),(String)map.get("applicantname"),
                         isSpreadTrack,isAddCcs,actionList,
                        isCanBack,hourEditenable,routedays,routehours,old_routedays,old_routehours,replaceman,actualstarttime,policy,extralist,birthdate,subtype,hasResumeWork);
                break;
            case 3:
                Intent overtimeintent = new Intent();
                overtimeintent.putExtra("object", (OverTimeBean)bean);
                overtimeintent.putExtra("isAdd", false);
                overtimeintent.putExtra("isAuditor", true);
                overtimeintent.putExtra("function", function);
                overtimeintent.setClass(mContext, OvertimeActivity.class);
                // Request code 9701 lets the hosting activity recognise the overtime result in
                // onActivityResult.
                mActivity.startActivityForResult(overtimeintent, 9701);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 4:
                Intent intent = new Intent();
                intent.putExtra("object", (Business)bean);
                intent.putExtra("from", 7);
                intent.putExtra("filter", 0);
                intent.putExtra("function", function);
                intent.putExtra("is_from_needdealt", true);
                intent.setClass(mContext, BusinessFormActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 5:
                Patcheck patcheck = (Patcheck)bean;
                Intent patchCheckintent = new Intent ();
                patchCheckintent.putExtra("object", patcheck);
                patchCheckintent.putExtra("from", 0);
                patchCheckintent.putExtra("function", function);
                patchCheckintent.putExtra("is_from_needdealt", true);
                patchCheckintent.setClass(mContext, PatcheckAuditFormActivity.class);
                mActivity.startActivity(patchCheckintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 6:
                CollectFace face = (CollectFace)bean;
                FaceAuditBean audit = getFaceAuditBean();
                ArrayList<CollectFace> faceList = audit.getCollectFaces();
                ArrayList<PicInfo> image_urls = audit.getPicinfos();
                int image_index = 0;
                // If the tapped face is not in the audit's list, the viewer opens at index 0
                // instead of failing.
                if(faceList.indexOf(face) != -1){
                    image_index = faceList.indexOf(face);
                }
                Intent faceintent = new Intent();
                faceintent.putExtra("image_index", image_index);
                // The maximum is taken from the picture list, not the face list, so the two lists
                // are expected to line up one to one.
                faceintent.putExtra("image_max_num", image_urls.size());
                faceintent.putExtra("object", face);
                faceintent.putExtra("faceList", faceList);
                faceintent.putExtra("image_urls", image_urls);
                faceintent.putExtra("function", 14);
                faceintent.putExtra("status", 2);
                faceintent.setClass(mContext, PhotoFilterActivity2.class);
                // The item's own function code goes under "type" so the viewer can tell where it
                // came from, while "function" is set to 14 for the viewer itself.
                faceintent.putExtra("type", function);
                faceintent.putExtra("function", 14);
                mActivity.startActivity(faceintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 7://支付、销售、比价、通用
                AuditListbean auditbean = (AuditListbean)bean;
                Intent payintent = new Intent();
                payintent.putExtra("object", auditbean);
                payintent.putExtra("isAdd", false);
                payintent.putExtra("isAuditor", true);
                payintent.putExtra("iswaitAudit",true);
                payintent.putExtra("function", function);
                // A type outside 0 to 3 leaves the intent without a target class, so the start
                // call below would have nothing to resolve.
                switch (auditbean.getType()) {
                case 0:
                    payintent.setClass(mContext, PayApplyActivity.class);
                    break;
                case 1:
                    payintent.setClass(mContext, SalesApplyActivity.class);
                    break;
                case 2:
                    payintent.setClass(mContext, BuyApplyActivity.class);
                    break;
                case 3:
                    payintent.setClass(mContext, GeneralApplyActivity.class);
                    break;
                }
                mActivity.startActivity(payintent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 8:
                Intent auditIntent = new Intent();
                auditIntent.putExtra("object", (Serializable)bean);
                auditIntent.putExtra("function", function);
                auditIntent.putExtra("back", mContext.getResources().getString(R.string.back));
                auditIntent.setClass(mContext, PhoneAuditFormActivity.class);
                mActivity.startActivity(auditIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
                
            case 9:
                ProjectWork mProjectWork = (ProjectWork) bean;
                Intent worItent = new Intent();
                worItent.setClass(mContext, ProjectWorkDetailActivity.class);
                worItent.putExtra("projectWork", mProjectWork);
                worItent.putExtra("from", 2);
                worItent.putExtra("function", function);
                // Request code 100 identifies the project work result to the hosting activity.
                mActivity.startActivityForResult(worItent, 100);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            
            case 10:
                Map<String, Object> locations = (Map<String, Object>)bean;
                String locationid = (String)locations.get("locationid");
                Intent attenintent = new Intent();
                attenintent.setClass(mContext, CAMMapActivity.class);
                attenintent.putExtra("locationid", locationid);
                attenintent.putExtra("function", function);
                attenintent.putExtra("is_from_needdealt", true);
                // Request code 1 identifies the map result to the hosting activity.
                mActivity.startActivityForResult(attenintent, 1);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
                
            case 11:
                MeetingBean meetingBean = (MeetingBean)bean;
                // The meeting is marked read locally and its unread count cleared before the
                // detail opens, so the list reflects it on return.
                meetingBean.setIsread(1);
                CAMApp.getInstance().getMeetingDbHelper(
                        CAMApp.getInstance().getTenant()).cleartNoReadCount(meetingBean.getId());
                Intent mettingIntent = new Intent(mContext,
                        MeetingDetailActivity.class);
                mettingIntent.putExtra("old_detail_meetingbean", meetingBean);
                mettingIntent.putExtra("type", 0);
                mettingIntent.putExtra("is_from_needdealt", true);
                ((Activity)mContext).startActivityForResult(mettingIntent, 0);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // The read broadcast goes out after the detail is started so other screens can
                // update their unread state.
                sendMeetReadBroad(meetingBean.getId());
                break;
            case 15:
                ProjectFillCheckBean fillCheck = (ProjectFillCheckBean) bean;
                Intent fillCheckIntent = new Intent();
                fillCheckIntent.setClass(mContext, FillCheckDetaillActivity.class);
                fillCheckIntent.putExtra("fillcheck", fillCheck);
                fillCheckIntent.putExtra("function", 15);
                fillCheckIntent.putExtra("from", 2);
                // Project fill check and project check pass fixed function codes 15 and 16, equal
                // to their case values, and start with no transition animation.
                mContext.startActivity(fillCheckIntent);
                break;
            case 16:
                ProjectCheckbean projectCheck = (ProjectCheckbean) bean;
                Intent projectCheckIntent = new Intent();
                projectCheckIntent.setClass(mContext, ProjectCheckAuditActivity.class);
                projectCheckIntent.putExtra("checkbean", projectCheck);
                projectCheckIntent.putExtra("function", 16);
                projectCheckIntent.putExtra("from", 2);
                mContext.startActivity(projectCheckIntent);
                break;
            case 17:
                PatchClock patchClock = (PatchClock) bean;
                Intent patchClockIntent = new Intent();
                patchClockIntent.putExtra("object", patchClock);
                patchClockIntent.putExtra("from", 0);
                patchClockIntent.putExtra("function", function);
                patchClockIntent.putExtra("is_from_needdealt", true);
                patchClockIntent.setClass(mContext, PatchClockAuditFormActivity.class);
                mActivity.startActivity(patchClockIntent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 21:
                OvertimeCheckBean overtimeCheck=(OvertimeCheckBean)bean;
                Intent checkItent = new Intent ();
                checkItent.setClass(mContext, OvertimeCheckDetalActivity.class);
                checkItent.putExtra("back", "返回");
                checkItent.putExtra("overtime_check", overtimeCheck);
                checkItent.putExtra("from_check", true);
                checkItent.putExtra("function", function);
                ((Activity)mContext).startActivity(checkItent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 19:
                ExternalDealtBean externalDealt = (ExternalDealtBean)bean;
                String id = externalDealt.id;
                // An empty document id shows a short notice and opens nothing.
                if(StringUtil.isEmpty(id)){
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }else{
                    // The flag picks between the custom form detail, started for result with code
                    // 201, and the older approval detail started plainly.
                    if(CAMApp.isNewEip){
                        Intent intent2 = new Intent();
                        intent2.setClass(mContext, CustomFormDetailActivity.class);
                        intent2.putExtra("detailtype", 0);
                        intent2.putExtra("id", externalDealt.id);
                        intent2.putExtra("typeid", externalDealt.typeid);
                        intent2.putExtra("title", externalDealt.title);
                        mActivity.startActivityForResult(intent2, 201);
                    }else{
                        Intent eipItent = new Intent(mContext,PhoneApprovalDetailActivity.class);
                        eipItent.putExtra("id", id);
                        eipItent.putExtra("typeid", externalDealt.typeid);
                        // The older detail takes the type name as its title, while the custom form
                        // uses the item's own title.
                        eipItent.putExtra("title", externalDealt.typename);
                        mContext.startActivity(eipItent);
                    }
                }
                break;
            // This code routes external items like case 19 but falls back to
            // NeedDealtDetailActivity instead of PhoneApprovalDetailActivity.
            case 9797:
                ExternalDealtBean dealtBean = (ExternalDealtBean)bean;
                String dealtId = dealtBean.id;
                if(StringUtil.isEmpty(dealtId)){
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }else{
                    if(CAMApp.isNewEip){
                        Intent formIntent = new Intent();
                        formIntent.setClass(mContext, CustomFormDetailActivity.class);
                        formIntent.putExtra("detailtype", 0);
                        formIntent.putExtra("id", dealtBean.id);
                        formIntent.putExtra("typeid", dealtBean.typeid);
                        formIntent.putExtra("title", dealtBean.title);
                        mActivity.startActivityForResult(formIntent, 201);
                    }else{
                        Intent detailIntent = new Intent(mContext, NeedDealtDetailActivity.class);
                        detailIntent.putExtra("id", dealtId);
                        detailIntent.putExtra("typeid", dealtBean.typeid);
                        detailIntent.putExtra("title", dealtBean.typename);
                        mContext.startActivity(detailIntent);
                    }
                }
                break;
            case 26:
                NvwaTodo todo = (NvwaTodo) bean;
                Intent intent3 = new Intent();
                intent3.setClass(mContext, NvwaWebActivity.class);
                intent3.putExtra("type", 0);
                intent3.putExtra("typeid", todo.defineCode);
                intent3.putExtra("url", todo.url);
                intent3.putExtra("id", todo.id);
                intent3.putExtra("taskid", todo.taskId);
                mContext.startActivity(intent3);
                break;
            case 24:
                BaoXiaoBean bxBean = (BaoXiaoBean)bean;
                Intent bxIent = new Intent ();
                bxIent.setClass(mContext, BaoXiaoActivty.class);
                HashMap<String, Object> bxDetailMap = new HashMap<String, Object>();
                bxDetailMap.put("id", bxBean.id);
                // The expense detail is opened with both the default category and a custom
                // category, so the target must declare both in its intent filter to match.
                bxIent.addCategory(Intent.CATEGORY_DEFAULT);
                bxIent.putExtra("id", bxBean.id);
                // The id is passed twice, once directly and once inside a map under "bxdetail",
                // for readers that expect either form.
                bxIent.putExtra("bxdetail", bxDetailMap);
                bxIent.addCategory("com.moon.android.intent.category.WEEX");
                bxIent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
                mContext.startActivity(bxIent);
                break;
            case 25:
                RuleChange ruleChange = (RuleChange)bean;
                Intent ruleIntent = new Intent ();
                ruleIntent.setClass(mContext, RuleChangeActivity.class);
                // Rule change always opens with function 2, not this item's code.
                ruleIntent.putExtra("function",2);
                ruleIntent.putExtra("id",ruleChange.id);
                mContext.startActivity(ruleIntent);
                break;
            case 27:
                AttendanceChatBean chatBean = (AttendanceChatBean)bean;
                Intent attendChatIntent = new Intent();
                attendChatIntent.setClass(mContext, AttendanceChatListActivity.class);
                attendChatIntent.putExtra("back", "待办");
                attendChatIntent.putExtra("title", "考勤沟通");
                attendChatIntent.putExtra("id", chatBean.id);
                mContext.startActivity(attendChatIntent);
                break;
            case 18:
                ChangeShift mChange = (ChangeShift) bean;
                Intent intent2 = new Intent(mContext,
                        AddChangeShiftActivity.class);
                intent2.putExtra("back", "返回");
                intent2.putExtra("shiftid", mChange.getId());
                intent2.putExtra("cc", false);
                intent2.putExtra("function", 18);
                // A shift change in state 1 opens read-only from source 2; any other state opens
                // for audit from source 1.
                if (mChange.getState() == 1) {
                    intent2.putExtra("from", 2);
                    intent2.putExtra("isaudit", false);
                } else {
                    intent2.putExtra("from", 1);
                    intent2.putExtra("isaudit", true);
                }
                ((Activity)mContext).startActivity(intent2);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            // Unknown function codes are ignored and the tap does nothing.
            default:
                break;
            }
            
        }
        
    }
     
}
