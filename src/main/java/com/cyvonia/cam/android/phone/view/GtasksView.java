package com.cyvonia.cam.android.phone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.activity.WifiPickActivity;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.bean.FaceAuditBean;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.CAMMapActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.adapter.TodoAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.AttCheckContactDialogAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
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

public class GtasksView extends RelativeLayout {

    /**
     * Context used for inflation, messages and every startActivity. The casts to Activity in
     * gotoBill, goAuditBillDetail and the dialogs assume it is one.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Result of inflating gtasks_view with attachToRoot true. LayoutInflater then returns the
     * root, so this field refers to this view itself.
     */
    private RelativeLayout body;
    /**
     * nodataLay is the empty-state panel that setNoData switches. grey_lay is the layer that
     * setEtditModel switches.
     */
    private RelativeLayout nodataLay, grey_lay;
    private ImageView enter;
    private ListView mListView;
    private TodoAdapter adapter;
    private RelativeLayout topLay;
    /**
     * The single list instance handed to the adapter in initList. Change it only in place (clear,
     * addAll, remove) and then call notifyDataSetChanged. Assigning a new list here would leave
     * the adapter showing the old one.
     */
    private ArrayList<Todobean> mList = new ArrayList<Todobean>();
    /**
     * Screen-size ratios taken from the app object. initParam reads them, so they must be assigned
     * before that call in the constructor.
     */
    private LayoutProportion proportion;
    /**
     * Loading cover over the list. setbaffleLay(true) shows it; setbaffleLay(false) or any setList
     * call hides it.
     */
    private RelativeLayout baffleLay;
    private TextView nodata_tv;

    /**
     * Order matters: initView fills every view field, and initParam, initList and initEvent then
     * dereference those fields. Calling any of them earlier would throw NullPointerException.
     * proportion is read from app before initParam uses it.
     */
    public GtasksView(Context context, CAMApp app) {
        super(context, null);
        // Opaque white background, given as ARGB 0xffffffff.
        setBackgroundColor(0xffffffff);
        mContext = context;
        proportion = app.getProportion();
        initView();
        initParam();
        initList();
        initEvent();
    }

    private void initList() {
        adapter = new TodoAdapter(mContext, mList);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A divider height of 0 removes the ListView's default separators between rows.
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // position can index mList directly because the adapter was built over this same
                // list instance.
                Todobean mTodo = mList.get(position);
                gotoBill(mTodo);
            }
        });
    }

    /**
     * Copies the entries of arr into mList rather than keeping arr, so later changes to arr do not
     * reach the view; arr must be non-null. It also hides the loading cover, so even a refresh
     * with an empty list ends the loading state.
     */
    public void setList(ArrayList<Todobean> arr) {
        mList.clear();
        mList.addAll(arr);
        adapter.notifyDataSetChanged();
        baffleLay.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the loading cover on request; setList also hides it when data arrives.
     */
    public void setbaffleLay(boolean isShow) {
        if (isShow) {
            baffleLay.setVisibility(View.VISIBLE);
        } else {
            baffleLay.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on mTodo.getFunction() and casts getObject() to the type that function carries,
     * so an object of another type throws ClassCastException. Function 0 does nothing. Codes with
     * no case, such as 13, 23 or any unknown value, reach default, which passes the
     * unsupported-version message to T.showLong.
     */
    public void gotoBill(Todobean mTodo) {
        switch (mTodo.getFunction()) {
            case 0:
                break;
            case 1: {
                // Function 1 is an attendance record. The audit screen opens only when
                // noLeaveUnaudit returns true. Otherwise that method has already shown a dialog or
                // message (or stayed silent), and nothing is started.
                DataAttend4Aud attend = (DataAttend4Aud) mTodo.getObject();
                if (noLeaveUnaudit(attend, true)) {
                    Intent intent = new Intent(mContext, AttAuditActivity.class);
                    intent.putExtra("back", "返回");
                    Bundle bundle = new Bundle();
                    String result = attend.getAtdresult();
                    String audType = !attend.isAudit() && attend.isCanaudit() ? attend.getAudresult()
                            : attend.getAudresult();
                    // Maps checktype to the label shown before the time. 0 gives the sign-in
                    // label, 1 the sign-out label and -1 an empty label; any other value leaves
                    // workTitle null.
                    int checkType = attend.getChecktype();
                    String workTitle;
                    if (checkType == 0) {
                        workTitle = "签到时间";
                    } else if (checkType == 1) {
                        workTitle = "签退时间";
                    } else if (checkType == -1) {
                        workTitle = "";
                    } else {
                        workTitle = null;
                    }
                    long checkTime = attend.getCheckTime();
                    String workInfo;
                    // A check time of 0 means no punch was recorded, so placeholder text is used.
                    // Otherwise the epoch millis are formatted with SHORT_TIME.
                    if (checkTime == 0L) {
                        workInfo = "无有效打卡记录";
                    } else {
                        workInfo = DateFormatUtil.SHORT_TIME.format(checkTime);
                    }
                    String name = attend.getName();
                    String location = attend.getLocation();
                    String staffMemo = attend.getStaffMemo();
                    // staffMemo must be non-null because trim() is called on it. A blank memo such
                    // as two spaces is shown as the placeholder 无.
                    String memo = staffMemo.trim().length() == 0 ? "无" : staffMemo;
                    String mark = attend.getMark();
                    String titleContent;
                    // Builds the title from the name, month and day. Calendar.MONTH is zero-based,
                    // so a record dated 5 March has MONTH 2 and yields "name 3月5日". A date of 0
                    // leaves titleContent null, and the titlecontent key is then not put.
                    if (attend.getDate() != 0L) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(attend.getDate());
                        titleContent = attend.getName() + " " + (calendar.get(Calendar.MONTH) + 1) + "月"
                                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    } else {
                        titleContent = null;
                    }
                    // getLocation() must be non-null here. The literal 无 is treated as no
                    // location, so no LocationClickListener is built for such a record.
                    if (!attend.getLocation().equals("无")) {
                        new LocationClickListener(CAMApp.getInstance(), mContext, attend.getLat(),
                                attend.getLng(), titleContent, attend.getAccuracy(), workTitle + workInfo, memo,
                                attend.getLocation());
                    }
                    String id = attend.getId();
                    String staffId = attend.getStaffId();
                    double lat = attend.getLat();
                    double lng = attend.getLng();
                    double accuracy = attend.getAccuracy();
                    boolean canaudit = attend.isCanaudit();
                    ArrayList<ProjectWork> projWorkList = attend.getProjWorkList();
                    long date = attend.getDate();
                    // All attendance values go into one Bundle, which is put below under the
                    // single key attaudit. The audit screen reads them from that bundle, not from
                    // top-level extras.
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
                    // The project work list goes in as a Serializable, so its ProjectWork elements
                    // must also be serializable for the bundle to be carried across.
                    bundle.putSerializable("projectworklist", projWorkList);
                    bundle.putString("id", id);
                    bundle.putString("staffid", staffId);
                    bundle.putLong("date", date);
                    // The audit type list is added only when present, so a null list leaves the
                    // audittype key absent rather than mapped to null.
                    if (mTodo.getAuditTypeList() != null) {
                        bundle.putSerializable("audittype", mTodo.getAuditTypeList());
                    }
                    // Intent extras are keyed, so this put replaces the literal back text given
                    // when the intent was created; the back string resource wins.
                    intent.putExtra("back", mContext.getResources().getString(R.string.back));
                    intent.putExtra("attaudit", bundle);
                    mContext.startActivity(intent);
                }
                break;
            }
            case 2: {
                // Function 2 is a leave bill held as a HashMap of raw values. Keys that are
                // checked for null fall back to defaults: old_finishtime gives -1, old_total_day
                // 0, old_total_hour 0.0, old_reason empty, and the four route values 0.
                // nextauditors and approved stay null.
                HashMap<String, Object> leaveMap = (HashMap<String, Object>) mTodo.getObject();
                long oldFinishtime = leaveMap.get("old_finishtime") == null ? -1 : (Long) leaveMap.get("old_finishtime");
                int oldTotalDay = leaveMap.get("old_total_day") == null ? 0 : (Integer) leaveMap.get("old_total_day");
                // The conditional mixes int 0 with Double, so Java promotes to double and boxes
                // again. A missing entry therefore yields Double 0.0, never null, and
                // goAuditBillDetail calls floatValue() on it directly.
                Double oldTotalHour = leaveMap.get("old_total_hour") == null ? 0 : (Double) leaveMap.get("old_total_hour");
                String oldReason = leaveMap.get("old_reason") == null ? "" : (String) leaveMap.get("old_reason");
                ArrayList<String> nextauditors = leaveMap.get("nextauditors") == null ? null : (ArrayList<String>) leaveMap.get("nextauditors");
                ArrayList<LeaveApproved> approved = leaveMap.get("approved") == null ? null : (ArrayList<LeaveApproved>) leaveMap.get("approved");
                // Keys read without a null check are required. A missing boolean, long, int or
                // float entry throws NullPointerException on unboxing. An entry of another boxed
                // type throws ClassCastException; for example, hours_f must hold a Float, not a
                // Double.
                boolean isSpreadTrack = (Boolean) leaveMap.get("isspreadtrack");
                boolean isAddCcs = (Boolean) leaveMap.get("isaddccs");
                ArrayList<ActionBean> actionList = (ArrayList<ActionBean>) leaveMap.get("actionlist");
                boolean isCanBack = (Boolean) leaveMap.get("iscanback");
                boolean isHourEidtEnable = (Boolean) leaveMap.get("houreditenable");
                double routeDays = leaveMap.get("routedays") == null ? 0 : (Double) leaveMap.get("routedays");
                double routeHours = leaveMap.get("routehours") == null ? 0 : (Double) leaveMap.get("routehours");
                double oldRouteDays = leaveMap.get("old_routedays") == null ? 0 : (Double) leaveMap.get("old_routedays");
                double oldRouteHours = leaveMap.get("old_routehours") == null ? 0 : (Double) leaveMap.get("old_routehours");
                String replaceMan = (String) leaveMap.get("replaceman");
                long birthDate = (Long) leaveMap.get("birthdate");
                ArrayList<LeaveExtraInfo> extraList = (ArrayList<LeaveExtraInfo>) leaveMap.get("extralist");
                long actualStartTime = (Long) leaveMap.get("actualstarttime");
                String policy = (String) leaveMap.get("policy");
                String subType = (String) leaveMap.get("subtype");
                boolean hasResumeWork = (Boolean) leaveMap.get("hasResumeWork");
                // is_resume_work chooses the screen in goAuditBillDetail: true opens the
                // resume-work view, false the ordinary leave audit view.
                boolean isCanStartResumeWork = (Boolean) leaveMap.get("is_resume_work");
                String strTimeException = (String) leaveMap.get("timeexception");
                String strLeaveId = (String) leaveMap.get("leaveid");
                String strAuditId = (String) leaveMap.get("id");
                String strState = (String) leaveMap.get("state");
                int nAuditState = (Integer) leaveMap.get("audit_state");
                String strStaffName = (String) leaveMap.get("staff");
                String strSecondDept = (String) leaveMap.get("seconddept");
                String strLeavetype = (String) leaveMap.get("leavetype");
                String strReason = (String) leaveMap.get("reason");
                String strReject = (String) leaveMap.get("reject");
                String strAuditor = (String) leaveMap.get("auditor");
                ArrayList<PicInfo> picinfos = (ArrayList<PicInfo>) leaveMap.get("picinfos");
                long lStartTime = (Long) leaveMap.get("starttime");
                long lFinishTime = (Long) leaveMap.get("finishtime");
                Double fDays = (Double) leaveMap.get("days");
                float fHours = (Float) leaveMap.get("hours_f");
                ArrayList<String> ccs = (ArrayList<String>) leaveMap.get("ccs");
                String strStaffid = (String) leaveMap.get("staffid");
                String outavailabledaysexception = (String) leaveMap.get("outavailabledaysexception");
                // The tip is looked up using the leave type's value as the key. A map whose
                // leavetype is "X" must therefore also carry an entry under "X", or typeTip is
                // null.
                String typeTip = (String) leaveMap.get((String) leaveMap.get("leavetype"));
                boolean canaudit = (Boolean) leaveMap.get("canaudit");
                long createTime = (Long) leaveMap.get("createtime");
                String applicant = (String) leaveMap.get("applicant");
                String applicantName = (String) leaveMap.get("applicantname");
                // Passes every unpacked value to goAuditBillDetail, which builds and starts the
                // intent. The long positional list must match that method's parameter order
                // exactly. Many neighbouring parameters share a type, so a swapped pair would
                // still compile.
                goAuditBillDetail(isCanStartResumeWork, strTimeException,strLeaveId, strAuditId,strState,nAuditState,
                        strStaffName,strSecondDept,strLeavetype,strReason, strReject, strAuditor,
                        picinfos, lStartTime,lFinishTime ,fDays ,fHours, ccs, oldFinishtime, oldTotalDay, oldTotalHour, oldReason,
                        nextauditors,strStaffid, outavailabledaysexception, approved, typeTip, canaudit, createTime, applicant, applicantName, isSpreadTrack, isAddCcs, actionList, isCanBack,isHourEidtEnable, routeDays, routeHours, oldRouteDays, oldRouteHours, replaceMan, actualStartTime, policy, extraList, birthDate, subType, hasResumeWork);
            }
                break;
            case 3: {
                // Function 3 opens the overtime bill for the auditor, with isAdd false and
                // isAuditor true.
                Intent mIntent = new Intent();
                mIntent.putExtra("object", (OverTimeBean) mTodo.getObject());
                mIntent.putExtra("isAdd", false);
                mIntent.putExtra("isAuditor", true);
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("function", 3);
                mIntent.setClass(mContext, OvertimeActivity.class);
                mContext.startActivity(mIntent);
                break;
            }
            case 4: {
                Intent mIntent = new Intent();
                // Function 4 opens the Business bean in its form screen with from 7 and filter 0,
                // flagged as coming from the to-do list.
                mIntent.putExtra("object", (Business) mTodo.getObject());
                mIntent.putExtra("from", 7);
                mIntent.putExtra("filter", 0);
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("function", 4);
                mIntent.putExtra("is_from_needdealt", true);
                mIntent.setClass(mContext, BusinessFormActivity.class);
                mContext.startActivity(mIntent);
                break;
            }
            case 5: {
                Patcheck mPatcheck = (Patcheck) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.putExtra("object", mPatcheck);
                // 8 - 8 evaluates to 0, so from is 0 here, as it is for function 17.
                mIntent.putExtra("from", 8 - 8);
                mIntent.putExtra("function", 5);
                mIntent.putExtra("is_from_needdealt", true);
                mIntent.putExtra("back", "首页");
                mIntent.setClass(mContext, PatcheckAuditFormActivity.class);
                mContext.startActivity(mIntent);
                break;
            }
            case 6: {
                // Function 6 is a face photo. getFaceAuditBean wraps it into one-element lists, so
                // the face sits at index 0 and image_max_num is 1.
                CollectFace object = (CollectFace) mTodo.getObject();
                FaceAuditBean faceAuditBean = getFaceAuditBean(object);
                ArrayList<CollectFace> faceList = faceAuditBean.getCollectFaces();
                ArrayList<PicInfo> sendPicInfoList = faceAuditBean.getPicinfos();
                int mImage_index = 0;
                // If indexOf finds no match, the index stays 0 instead of -1, which keeps
                // image_index a valid position in the one-element lists.
                if (faceList.indexOf(object) != -1) {
                    mImage_index = faceList.indexOf(object);
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("image_index", mImage_index);
                mIntent.putExtra("image_max_num", sendPicInfoList.size());
                mIntent.putExtra("object", object);
                mIntent.putExtra("faceList", faceList);
                mIntent.putExtra("image_urls", sendPicInfoList);
                // function is put twice with the same value 14, so the later put leaves it
                // unchanged; status 2 and type 6 are passed alongside.
                mIntent.putExtra("function", 14);
                mIntent.putExtra("status", 2);
                mIntent.setClass(mContext, PhotoFilterActivity2.class);
                mIntent.putExtra("type", 6);
                mIntent.putExtra("function", 14);
                mContext.startActivity(mIntent);
                break;
            }
            case 7: {
                // Function 7 is an application bill whose getType() picks the form: 0 pay, 1
                // sales, 2 buy, 3 general.
                AuditListbean object = (AuditListbean) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.putExtra("object", object);
                mIntent.putExtra("isAdd", false);
                mIntent.putExtra("isAuditor", true);
                mIntent.putExtra("iswaitAudit", true);
                mIntent.putExtra("function", 7);
                mIntent.putExtra("back", "返回");
                switch (object.getType()) {
                    case 0:
                        mIntent.setClass(mContext, PayApplyActivity.class);
                        break;
                    case 1:
                        mIntent.setClass(mContext, SalesApplyActivity.class);
                        break;
                    case 2:
                        mIntent.setClass(mContext, BuyApplyActivity.class);
                        break;
                    case 3:
                        mIntent.setClass(mContext, GeneralApplyActivity.class);
                        break;
                    default:
                        // Any other type passes the unsupported-version message to T.showLong and
                        // returns from gotoBill without starting anything.
                        T.showLong(mContext, "当前版本暂不支持查看该信息，请下载新版本");
                        return;
                }
                mContext.startActivity(mIntent);
                break;
            }
            case 8: {
                // Function 8 takes the object as any Serializable, so no concrete bean type is
                // required here.
                Serializable mAudit = (Serializable) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.putExtra("object", mAudit);
                mIntent.setClass(mContext, PhoneAuditFormActivity.class);
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("function", 8);
                mContext.startActivity(mIntent);
                break;
            }
            case 9: {
                // Function 9 opens project work details with from 2; the bean travels under the
                // key projectWork.
                ProjectWork mProject = (ProjectWork) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, ProjectWorkDetailActivity.class);
                mIntent.putExtra("projectWork", mProject);
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("from", 2);
                mIntent.putExtra("function", 9);
                mContext.startActivity(mIntent);
                break;
            }
            case 10: {
                // Function 10 expects a Map holding the String locationid. A missing key passes a
                // null id to the map screen.
                String mId = (String) ((Map<String, Object>) mTodo.getObject())
                        .get("locationid");
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, CAMMapActivity.class);
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("locationid", mId);
                mIntent.putExtra("function", 10);
                mIntent.putExtra("is_from_needdealt", true);
                mContext.startActivity(mIntent);
                break;
            }
            case 11: {
                MeetingBean mMeeting = (MeetingBean) mTodo.getObject();
                // Clears the meeting's unread count in the tenant's meeting database before the
                // detail screen starts, so the count resets as soon as the entry is tapped.
                CAMApp
                        .getInstance()
                        .getMeetingDbHelper(
                                CAMApp.getInstance().getTenant())
                        .cleartNoReadCount(mMeeting.getId());
                Intent intent = new Intent(mContext,
                        MeetingDetailActivity.class);
                intent.putExtra("old_detail_meetingbean", mMeeting);
                intent.putExtra("type", 0);
                intent.putExtra("is_from_needdealt", true);
                intent.putExtra("function", 11);
                mContext.startActivity(intent);
                break;
            }
            case 12: {
                // Function 12 opens a script-driven page. The WEEX category plus the url extra
                // name the script file, and map carries the mission id a second time.
                NewMission mNewMission = (NewMission) mTodo.getObject();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", mNewMission.id);
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, NewMissionActivity.class);
                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                mIntent.addCategory("com.moon.android.intent.category.WEEX");
                mIntent.putExtra("page", 14);
                mIntent.putExtra("missionid", mNewMission.id);
                mIntent.putExtra("map", map);
                mIntent.putExtra("url",
                        "file://assest/mission/AddCompleteMissionView.js");
                // When missionMode is 1, this second put replaces the url set just above, so those
                // missions open the project detail script instead.
                if (CAMApp.missionMode == 1) {
                    mIntent.putExtra("url",
                            "file://assest/mission/ProjectMissionViewDetail.js");
                }
                mContext.startActivity(mIntent);
                break;
            }
            // Function 14 opens WifiPickActivity and reads nothing from the entry.
            case 14: {
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, WifiPickActivity.class);
                mIntent.putExtra("back", "返回");
                mContext.startActivity(mIntent);
                break;
            }
            case 15: {
                // Function 15 passes the fill-check bean with from 2, the same from value used by
                // functions 9 and 16.
                ProjectFillCheckBean bean = (ProjectFillCheckBean) mTodo
                        .getObject();
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, FillCheckDetaillActivity.class);
                mIntent.putExtra("fillcheck", bean);
                mIntent.putExtra("function", 15);
                mIntent.putExtra("from", 2);
                mContext.startActivity(mIntent);
                break;
            }
            case 16: {
                // Function 16 passes the check bean under checkbean with from 2.
                ProjectCheckbean bean = (ProjectCheckbean) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, ProjectCheckAuditActivity.class);
                mIntent.putExtra("checkbean", bean);
                mIntent.putExtra("function", 16);
                mIntent.putExtra("from", 2);
                mContext.startActivity(mIntent);
                break;
            }
            case 17: {
                // Function 17 mirrors function 5 but opens the patch clock form and puts no back
                // label.
                PatchClock mPatchClock = (PatchClock) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.putExtra("object", mPatchClock);
                mIntent.putExtra("from", 8 - 8);
                mIntent.putExtra("function", 17);
                mIntent.putExtra("is_from_needdealt", true);
                mIntent.setClass(mContext, PatchClockAuditFormActivity.class);
                mContext.startActivity(mIntent);
                break;
            }
            case 18: {
                // Function 18 opens a shift change. State 0 opens it for audit (from 1, isaudit
                // true), and state 1 opens it with from 2 and isaudit false. Any other state puts
                // neither extra, leaving the target to its own defaults.
                ChangeShift shift = (ChangeShift) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, AddChangeShiftActivity.class);
                mIntent.putExtra("shiftid", shift.getId());
                if (shift.getState() == 0) {
                    mIntent.putExtra("from", 1);
                    mIntent.putExtra("isaudit", true);
                }
                if (shift.getState() == 1) {
                    mIntent.putExtra("from", 2);
                    mIntent.putExtra("isaudit", false);
                }
                mIntent.putExtra("back", "返回");
                mIntent.putExtra("changeshift", shift);
                mContext.startActivity(mIntent);
                break;
            }
            case 19: {
                // Function 19 needs a non-empty entry id. An empty id passes the bill-id-empty
                // message to T.showShort and opens nothing.
                String id = mTodo.getId();
                if (!StringUtil.isEmpty(id)) {
                    // When isNewEip is set, the object is cast to ExternalDealtBean without a
                    // check, and the custom form detail opens from its id, typeid and title.
                    // Otherwise the approval detail gets the entry id, plus title and typeid only
                    // when the object is an ExternalDealtBean.
                    if (CAMApp.isNewEip) {
                        ExternalDealtBean externalDealtBean = (ExternalDealtBean) mTodo.getObject();
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomFormDetailActivity.class);
                        intent.putExtra("detailtype", 0);
                        intent.putExtra("id", externalDealtBean.id);
                        intent.putExtra("typeid", externalDealtBean.typeid);
                        intent.putExtra("title", externalDealtBean.title);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                PhoneApprovalDetailActivity.class);
                        intent.putExtra("id", id);
                        if (mTodo.getObject() instanceof ExternalDealtBean) {
                            ExternalDealtBean bean = (ExternalDealtBean) mTodo.getObject();
                            intent.putExtra("title", bean.typename);
                            intent.putExtra("typeid", bean.typeid);
                        }
                        mContext.startActivity(intent);
                    }
                } else {
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }
                break;
            }
            case 20: {
                Intent i = new Intent();
                // Function 20 opens one meeting-room audit when the object is an MRAuditBean, and
                // the audit list for anything else, including null.
                if (mTodo.getObject() instanceof MRAuditBean) {
                    i.setClass(mContext, AuditMeetingDetailActivity.class);
                    MRAuditBean mMRAuditBean = (MRAuditBean) mTodo.getObject();
                    i.putExtra("extra_bean", mMRAuditBean);
                } else {
                    i.setClass(mContext, AuditMeetingListActivity.class);
                }
                i.putExtra("back", "返回");
                mContext.startActivity(i);
                break;
            }
            // Cases 21, 22 and 25 have no braces, so their locals (bean, i, i1, bean1, mIntent1)
            // share the whole switch block's scope. A new case cannot reuse those names without
            // adding its own braces.
            case 21:
                OvertimeCheckBean bean = (OvertimeCheckBean) mTodo.getObject();
                Intent i = new Intent();
                i.setClass(mContext, OvertimeCheckDetalActivity.class);
                i.putExtra("back", "返回");
                i.putExtra("overtime_check", bean);
                i.putExtra("from_check", true);
                i.putExtra("function", 21);
                ((Activity) mContext).startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case 22:
                Intent i1 = new Intent();
                // Function 22: an empty id opens the customer audit list, and a present id opens
                // that audit directly with extra_isaudit true.
                if (TextUtils.isEmpty(mTodo.getId())) {
                    i1.setClass(mContext, CAuditFragmentActivity.class);
                } else {
                    i1.setClass(mContext, CAuditDetailActivity.class);
                    i1.putExtra("auditid", mTodo.getId());
                    i1.putExtra("extra_isaudit", true);
                }
                i1.putExtra("back", "返回");
                mContext.startActivity(i1);
                break;
            case 24: {
                // Function 24 opens the expense claim through its script page. The id is passed
                // both on its own and inside the bxdetail map.
                BaoXiaoBean bxbean = (BaoXiaoBean) mTodo.getObject();
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, BaoXiaoActivty.class);
                HashMap<String, Object> bxmap = new HashMap<String, Object>();
                bxmap.put("id", bxbean.id);
                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                mIntent.putExtra("id", bxbean.id);
                mIntent.putExtra("bxdetail", bxmap);
                mIntent.addCategory("com.moon.android.intent.category.WEEX");
                mIntent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
                mContext.startActivity(mIntent);
            }
            break;
            case 25:
                // Function 25 opens the rule change with a function extra of 2, not 25.
                RuleChange bean1 = (RuleChange) mTodo.getObject();
                Intent mIntent1 = new Intent();
                mIntent1.setClass(mContext, RuleChangeActivity.class);
                mIntent1.putExtra("function", 2);
                mIntent1.putExtra("id", bean1.id);
                mContext.startActivity(mIntent1);
                break;
            case 26: {
                // Function 26 passes the entry's url, id, defineCode (as typeid) and taskId to the
                // web screen.
                NvwaTodo nvwaTodo = (NvwaTodo) mTodo.getObject();
                Intent intent = new Intent();
                intent.setClass(mContext, NvwaWebActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("url", nvwaTodo.url);
                intent.putExtra("id", nvwaTodo.id);
                intent.putExtra("typeid", nvwaTodo.defineCode);
                intent.putExtra("taskid", nvwaTodo.taskId);
                mContext.startActivity(intent);
            }
            break;
            case 27: {
                // Function 27 opens the attendance chat list for the entry's id under a fixed
                // title.
                AttendanceChatBean attendanceChatBean = (AttendanceChatBean) mTodo.getObject();
                Intent intent = new Intent();
                intent.setClass(mContext, AttendanceChatListActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("title", "考勤沟通");
                intent.putExtra("id", attendanceChatBean.id);
                mContext.startActivity(intent);
            }
            break;
            // Mirrors function 19, except that the non-EIP path opens NeedDealtDetailActivity
            // instead of the phone approval detail.
            case 9797: {
                String id = mTodo.getId();
                if (!StringUtil.isEmpty(id)) {
                    if (CAMApp.isNewEip) {
                        ExternalDealtBean externalDealtBean = (ExternalDealtBean) mTodo.getObject();
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomFormDetailActivity.class);
                        intent.putExtra("detailtype", 0);
                        intent.putExtra("id", externalDealtBean.id);
                        intent.putExtra("typeid", externalDealtBean.typeid);
                        intent.putExtra("title", externalDealtBean.title);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                NeedDealtDetailActivity.class);
                        intent.putExtra("id", id);
                        if (mTodo.getObject() instanceof ExternalDealtBean) {
                            ExternalDealtBean externalBean = (ExternalDealtBean) mTodo.getObject();
                            intent.putExtra("title", externalBean.typename);
                            intent.putExtra("typeid", externalBean.typeid);
                        }
                        mContext.startActivity(intent);
                    }
                } else {
                    T.showShort(CAMApp.getInstance(), "单据id为空");
                }
                break;
            }
            default:
                T.showLong(mContext, "当前版本暂不支持查看该信息，请下载新版本");
                break;
        }
    }

    /**
     * Wraps one face and the PicInfo built from it into a FaceAuditBean, so both lists it returns
     * hold exactly one element.
     */
    private FaceAuditBean getFaceAuditBean(CollectFace collectFace) {
        ArrayList<CollectFace> faceList = new ArrayList<>();
        ArrayList<PicInfo> sendPicInfoList = new ArrayList<>();
        PicInfo picInfo;
        faceList.add(collectFace);
        picInfo = getPicInfo(collectFace);
        sendPicInfoList.add(picInfo);
        return new FaceAuditBean(faceList, sendPicInfoList);
    }


    /**
     * Returns a PicInfo in every case. For a null face, or a face with an empty file id, the
     * PicInfo stays blank. Otherwise it gets the file id and a picture name that PhotoTransfer
     * derives from that id.
     */
    private PicInfo getPicInfo(CollectFace collectFace) {
        PicInfo picInfo = new PicInfo();
        if (null != collectFace) {
            String fileId = collectFace.getFileId();
            if (!StringUtil.isEmpty(fileId)) {
                picInfo.setFileId(fileId);
                picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
            }
        }
        return picInfo;
    }

    /**
     * Builds the leave intent in one of two shapes. For an ordinary leave, the shared keys
     * starttime, finishtime, days, hours_f and reason carry the current bill. For resume work,
     * those same keys (starttime excepted) carry the original leave's old finish, totals and
     * reason, while the extra_resume_* keys carry the current values.
     */
    private void goAuditBillDetail(boolean isCanStartResumeWork, String timeException, String leaveid, String id, String state,
                                    int audit_state, String staff, String seconddept, String leavetype, String reason, String reject,
                                    String auditor, ArrayList<PicInfo> picinfos, long starttime, long finishtime, Double days,
                                    float hours, ArrayList<String> ccs, long oldFinishtime, int oldTotalDay, Double oldTotalHour,
                                    String oldReason, ArrayList<String> nextauditors, String staffid,
                                    String outavailabledaysexception, ArrayList<LeaveApproved> approved, String typeTip,
                                    boolean canaudit, long createTime, String applicant, String applicantName, boolean isSpreadTrack,
                                    boolean isAddCcs, ArrayList<ActionBean> actionList, boolean isCanBack,
                                    boolean isHourEidtEnable, double routeDays, double routeHours, double oldRouteDays,
                                    double oldRouteHours, String replaceMan, long actualStartTime, String policy, ArrayList<LeaveExtraInfo> extraList, long birthDate, String subType, boolean hasResumeWork) {
        // The intent is started for result with request code 9700, so the host Activity must check
        // that code in onActivityResult to react when the screen closes.
        Intent intent = new Intent();
        if(!isCanStartResumeWork){
            intent.setClass(mContext, AuditDetailActivity.class);
            intent.putExtra("back", "首页");
            intent.putExtra("starttime", starttime);
            intent.putExtra("finishtime", finishtime);
            intent.putExtra("days", days);
            intent.putExtra("hours_f", hours);
            intent.putExtra("reason", reason);
            intent.putExtra("reject", reject);
            intent.putExtra("auditor", auditor);
            intent.putExtra("outavailabledaysexception", outavailabledaysexception);
            intent.putExtra("typetip", typeTip);
        }else{
            intent.setClass(mContext, ResumeWorkDetailActivity.class);
            intent.putExtra("extra_is_self_list",false);
            intent.putExtra("starttime", starttime);
            intent.putExtra("finishtime", oldFinishtime);
            // On this path days is the int oldTotalDay, while the other path puts a Double. The
            // same key therefore holds different types depending on the target screen.
            intent.putExtra("days", oldTotalDay);
            // oldTotalHour is dereferenced directly, relying on gotoBill turning a missing value
            // into 0.0.
            intent.putExtra("hours_f", oldTotalHour.floatValue());
            intent.putExtra("reason", oldReason);
            // The resume period runs from actualStartTime to the current finishtime; the original
            // starttime stays under its shared key.
            intent.putExtra("extra_resume_start", actualStartTime);
            intent.putExtra("extra_resume_end", finishtime);
            intent.putExtra("extra_resume_total_day", days);
            intent.putExtra("extra_resume_total_hour", hours);
            intent.putExtra("extra_resume_reason", reason);
            intent.putExtra("typetip", typeTip);
        }
        // From here on, extras are common to both target screens.
        intent.putExtra("back_text", "返回");
        intent.putExtra("function", 2);
        intent.putExtra("approved", approved);
        intent.putExtra("nextauditors", nextauditors);

        intent.putExtra("timeexception", timeException);
        intent.putExtra("leaveid", leaveid);
        intent.putExtra("auditid", id);
        // state carries the int audit state and state_string the text state, under separate keys.
        intent.putExtra("state", audit_state);
        intent.putExtra("state_string", state);
        intent.putExtra("extra_staff_name", staff);
        intent.putExtra("seconddept", seconddept);
        intent.putExtra("leavetype", leavetype);
        // Picture and cc lists use extra_resume_* keys on both paths, not only for resume work.
        intent.putExtra("extra_resume_pic_list", picinfos);
        intent.putExtra("extra_resume_ccs", ccs);
        intent.putExtra("staffid", staffid);
        intent.putExtra("canaudit", canaudit);
        intent.putExtra("createtime", createTime);
        intent.putExtra("isspreadtrack", isSpreadTrack);
        intent.putExtra("isaddccs", isAddCcs);
        intent.putExtra("iscanback", isCanBack);
        intent.putExtra("actionlist", actionList);
        intent.putExtra("applicant", applicant);
        intent.putExtra("applicantname", applicantName);
        intent.putExtra("houreditenable", isHourEidtEnable);
        intent.putExtra("routedays", routeDays);
        intent.putExtra("routehours", routeHours);
        intent.putExtra("old_routedays", oldRouteDays);
        intent.putExtra("old_routehours", oldRouteHours);
        intent.putExtra("replaceman", replaceMan);
        intent.putExtra("birthdate", birthDate);
        intent.putExtra("policy", policy);
        intent.putExtra("extralist", extraList);
        intent.putExtra("subtype", subType);
        intent.putExtra("hasResumeWork", hasResumeWork);
        ((Activity) mContext).startActivityForResult(intent, 9700);
    }


    /**
     * Looks up every child this class uses. Each id must exist in gtasks_view, or its field stays
     * null and a later call fails.
     */
    private void initView() {
        inflater = LayoutInflater.from(mContext);
        // With attachToRoot true, the layout's content is added under this view and the returned
        // root is this view, so the casts to RelativeLayout hold.
        body = (RelativeLayout) inflater.inflate(R.layout.gtasks_view, this,
                true);
        topLay = (RelativeLayout) body.findViewById(R.id.gtasks_top_Lay);
        nodataLay = (RelativeLayout) body.findViewById(R.id.gtasks_nodata_lay);
        grey_lay = (RelativeLayout) body.findViewById(R.id.gtask_grey_lay);
        mListView = (ListView) body.findViewById(R.id.gtasks_list_view);
        enter = (ImageView) body.findViewById(R.id.gtasks_more_enter);
        baffleLay = (RelativeLayout) body.findViewById(R.id.gtask_baffle_layer);
        nodata_tv = (TextView) body.findViewById(R.id.gtasks_none_text);

        ProgressBar mProgressBar = (ProgressBar) body
                .findViewById(R.id.gtask_baffle_progress);
        Helper.setProgressFor6(mProgressBar);
        // The list does not take focus. A fading-edge length of 0 turns off edge fading, and a
        // cache colour hint of 0 makes the scroll cache colour transparent.
        mListView.setFocusable(false);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
    }

    /**
     * Sets the header height to 1.3 × proportion.timeLay_h, truncated to int. A timeLay_h of 100
     * gives 130; 45 gives 58, since 58.5 is truncated. The params object is edited in place.
     */
    private void initParam() {
        ViewGroup.LayoutParams params = topLay
                .getLayoutParams();
        params.height = (int) (1.3 * proportion.timeLay_h);
    }

    /**
     * Tapping the header opens the full to-do screen, NeedDealtActivity, with no extras.
     */
    private void initEvent() {
        topLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, NeedDealtActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 是否有未审批的请假单子
     *
     * */
    private boolean noLeaveUnaudit(DataAttend4Aud att, boolean isLeave) {
        // Returns true only when the record has neither leave ids nor leave auditors. With leave
        // ids and a non-empty unallowed message, it shows the go-audit dialog (isLeave true) or
        // passes getUnallowed2() to T.showLong, then returns false. Without leave ids but with
        // auditors, it shows the contact dialog or the same message, then returns false.
        if (att.getLeaveIdList() != null
                && att.getLeaveIdList().size() > 0) {
            if (!StringUtil.isEmpty(att.getUnallowed())) {
                if (isLeave) {
                    showAuditDialog(att.getId(), att.getUnallowed(), "提示",
                            "去审批", "取消", att.getLeaveIdList());
                } else {
                    T.showLong(mContext, att.getUnallowed2());
                }
                return false;
            }

        } else {
            if (att.getLeaveAuditor() != null
                    && att.getLeaveAuditor().size() != 0) {
                if (isLeave) {
                    showContactDialog(att.getUnallowed(), att.getLeaveAuditor());
                } else {
                    T.showLong(mContext, att.getUnallowed2());
                }
                return false;
            } else {
                return true;
            }
        }
        // Reached only when leave ids exist but getUnallowed() is empty. The method returns false
        // here without any dialog or message.
        return false;
    }

    /**
     * Shows the message in a cancellable dialog. The first button opens AuditActivity for result
     * with request code 80 and a slide transition; the second button only dismisses.
     */
    private void showAuditDialog(final String billid, String message, String title,
                                 String buttonName1, String buttonName2,
                                 final ArrayList<String> billList) {
        final CustomDialog mDialog = new CustomDialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.dialog_attend_check, null);
        TextView check = (TextView) relativeLayout
                .findViewById(R.id.dialog_attend_check);
        // An empty message keeps the text the dialog layout already has.
        if (!StringUtil.isEmpty(message)) {
            check.setText(message);
        }
        mDialog.setTitle(title);
        mDialog.setView(relativeLayout);
        mDialog.setCancelable(true);
        mDialog.setPositiveButton(buttonName1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, AuditActivity.class);
                // A bill id is passed only when there is exactly one. With several ids,
                // AuditActivity opens without leavebillid.
                if (billList.size() == 1) {
                    intent.putExtra("leavebillid", billList.get(0));
                }
                intent.putExtra("backstr", "核对记录");
                ((Activity)mContext).startActivityForResult(intent, 80);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        mDialog.setNegativeButton(buttonName2, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }

        });
        mDialog.showDialog();
    }

    /**
     * Removes the first entry whose id equals bill_id and refreshes the list; entries that are
     * null or have an empty id are skipped. The break after remove stops the loop, so only one
     * match is removed and the index shift from remove never affects another pass. With no match,
     * the list and adapter are left untouched.
     */
    public void deleTask(String bill_id) {
        for (int i=0;i<mList.size();i++) {
            Todobean bean = mList.get(i);
            if (bean != null) {
                if (!StringUtil.isEmpty(bean.getId())) {
                    if (bean.getId().equals(bill_id)) {
                        mList.remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lists the auditors for selection and offers three actions, each acting on the entry at
     * mAdapter.getSelect(): SMS, call and in-app chat. A null list returns without building a
     * dialog.
     */
    private void showContactDialog(String message,
                                   final ArrayList<Staff> auditorList) {
        if (auditorList == null)
            return;
        final CustomDialog mDialog = new CustomDialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.dialog_attend_check_contact_auditor, null);
        RelativeLayout listLay = (RelativeLayout) relativeLayout
                .findViewById(R.id.attend_check_contact_list_layout);
        // Sizes the list area by auditor count. 0 or 1 collapses it to height 0, 2 gives two rows
        // of 0.55 tableRowH, and 3 or more gives three rows of 0.63 tableRowH. The cast truncates
        // before multiplying: a tableRowH of 101 gives 55 × 2 = 110 for two auditors and 63 × 3 =
        // 189 for more.
        switch (auditorList.size()) {
            case 0:
                listLay.getLayoutParams().height = 0;
                break;
            case 1:
                listLay.getLayoutParams().height = 0;
                break;
            case 2:
                listLay.getLayoutParams().height = (int) (CAMApp.getInstance()
                        .getProportion().tableRowH * 0.55) * 2;
                break;
            default:
                listLay.getLayoutParams().height = (int) (CAMApp.getInstance()
                        .getProportion().tableRowH * 0.63) * 3;
                break;
        }
        ListView contacts = (ListView) relativeLayout
                .findViewById(R.id.attend_check_contact_list);
        TextView check = (TextView) relativeLayout
                .findViewById(R.id.attend_check_contact_message);
        if (!StringUtil.isEmpty(message)) {
            check.setText(message);
        }
        // The adapter is final so the button listeners read its selection at click time, not when
        // the dialog is built.
        final AttCheckContactDialogAdapter mAdapter = new AttCheckContactDialogAdapter(
                mContext, auditorList);
        contacts.setAdapter(mAdapter);
        mDialog.setTitle("联系审批人");
        mDialog.setView(relativeLayout);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // SMS and call first check the selected auditor's default mobile. An empty number passes
        // the missing-number message to T.showShort and leaves the dialog open.
        mDialog.setPositiveButton("短信", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(auditorList.get(mAdapter.getSelect())
                        .getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication
                            .takeMessage(
                                    mContext,
                                    auditorList.get(mAdapter.getSelect())
                                            .getDefaultMobile(),
                                    "您有待审批的请假单，请到示例应用审批。");
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNegativeButtonBgBlue();
        mDialog.setNegativeButton("电话", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(auditorList.get(mAdapter.getSelect())
                        .getDefaultMobile())) {
                    mDialog.dismiss();
                    CellPhoneApplication.takeCall(mContext, auditorList
                            .get(mAdapter.getSelect()).getDefaultMobile());
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    T.showShort(mContext, "电话号码缺失");
                }
            }
        });
        mDialog.setNeutralButtonBgBlue();
        // Chat dismisses the dialog and clears the unread message count for the selected auditor
        // with type 1, the same value passed as receive_type. It then opens ChatActivity with that
        // staff id and the name looked up for the tenant.
        mDialog.setNeutralButton("沟通", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                CAMApp
                        .getInstance()
                        .getMsgRecordDbHelper(
                                CAMApp.getInstance().getTenant())
                        .clearNoReadCount(
                                auditorList.get(mAdapter.getSelect()).getId(),
                                1);
                Intent mIntent = new Intent(mContext, ChatActivity.class);
                mIntent.putExtra("user", auditorList.get(mAdapter.getSelect())
                        .getId());
                mIntent.putExtra("receive_type", 1);
                mIntent.putExtra("user_name",
                        GetUserUtil.getStaffName(CAMApp.getInstance()
                                        .getTenant(),
                                auditorList.get(mAdapter.getSelect()).getId()));
                ((Activity) mContext).startActivity(mIntent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mDialog.showDialog();
    }

    /**
     * Edit mode shows grey_lay at alpha 63 of 255, roughly a quarter opacity. The layer must have
     * a background, since getBackground() is dereferenced. The empty click listener makes the
     * layer clickable, so taps on it are consumed and do not reach the list beneath.
     */
    public void setEtditModel(boolean isShow) {
        if (isShow) {
            grey_lay.setVisibility(View.VISIBLE);
            grey_lay.getBackground().setAlpha(63);
            grey_lay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        } else {
            grey_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the list for the empty-state panel and sets its text to 暂无待办. Turning it off shows the
     * list again without touching that text.
     */
    public void setNoData(boolean isOn) {
        if (isOn) {
            mListView.setVisibility(View.GONE);
            nodataLay.setVisibility(View.VISIBLE);
            nodata_tv.setText("暂无待办");
        } else {
            mListView.setVisibility(View.VISIBLE);
            nodataLay.setVisibility(View.GONE);
        }
    }

}
