package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.SlipButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewMeetingDetailActivity extends BaseWatcherActivity {

    private CAMApp app;
    private MeetFileAdapter adapter;
    private ServiceAdapter serviceAdapter;
    private MeetPhotoUtil photoUtil;
    private SimpleDateFormat format;
    private EditText edt_content;
    private SlipButton sbtn_avMeet, sbtn_public;
    private ForScrollListView externalListview, serviceListView;
    // 更多功能
    private TextView remindTv, checkTv;
    private boolean servicecount, fees, serviceprice, writemembers,
            paidservice;

    private TextView tv_theme, tv_meetRoom, tv_loc, startTimeTv,
            finishTimeTv, tv_memcount, tv_cost, attdsTv, ccsTv, serviceTv, tv_host;
    private RelativeLayout meetRoomrLay,
            attdsLayout, ccLayout, costLay, memerAttdsLayout,
            memcountLay, hostLay, serviceLay, inviteExternalLay,
            fileLay, checkLayout, checkClearLay;
    private ImageView create_meet_service_choose,
            repeatEnter, repeatendImg,
            remindEnter, ccsEnter, img_host, attdsEnter;

    private Staff hostStaff;
    private RelativeLayout meetRoomClearLay;
    private InstantAutoComplete edt_theme, edt_loc,edt_memcount;
    private EditText edt_cost;

    private ArrayList<CompensatesBean> paidservices;
    private ArrayList<Staff> externalList, attdsChoiced, ccsChoiced;
    private ArrayList<FileBean> fileList;
    private String content, roomId, roomName;
    private long mrstartTime, mrendTime;
    private RepeatBean repeatBean;

    private boolean isRepeatMeet;
    private int remindType;
    public long remindspaceTime;
    public int remindspaceMinute;
    private ArrayList<Integer> remindtime;// 提醒时间
    private MeetingCheck meetCheck;
    private boolean isPresenter, isConvener;
    private TextView bottomCheckTv;

    private void initOnlyPicFileEnable(MRBookBean data) {
        tv_theme.setVisibility(View.VISIBLE);
        edt_theme.setVisibility(View.GONE);
        // An empty topic leaves both theme views with whatever text they already held.
        if(!TextUtils.isEmpty(data.getTopic())){
            edt_theme.setText(data.getTopic());
            tv_theme.setText(data.getTopic());
        }
        // Both times come from the fields mrstartTime and mrendTime, not from data, so those must
        // be set before this method runs.
        String startTime = format.format(mrstartTime);
        String finishTime = format.format(mrendTime);
        startTimeTv.setText(startTime);
        finishTimeTv.setText(finishTime);

        roomId = data.getRoomid();
        if (!StringUtil.isEmpty(roomId)) {
            roomName = data.getRoomName();
            tv_meetRoom.setText(roomName);
            meetRoomClearLay.setVisibility(View.GONE);
            final MRBean mrBean=new MRBean();
            mrBean.setId(roomId);
            mrBean.setName(roomName);
            // Tapping the room opens the room detail in read-only mode with a bean carrying only
            // id and name.
            meetRoomrLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent=new Intent(NewMeetingDetailActivity.this,MREditDetailActivity.class);
                    intent.putExtra("data", mrBean);
                    intent.putExtra("is_mr_readonly", true);
                    startActivity(intent);
                }
            });
            // The cost row shows when a fee is recorded or the fees option is on; with the option
            // on but no fee, it reads "0" rather than an empty field. It is only considered when a
            // room is set, since a meeting without a room hides the cost row outright.
            if (data.meetingfees > 0 || fees) {
                costLay.setVisibility(View.VISIBLE);
                tv_cost.setVisibility(View.VISIBLE);
                edt_cost.setVisibility(View.GONE);
                if (data.meetingfees > 0) {
                    tv_cost.setText(ApplyUtil.Money_Format
                            .format(data.meetingfees));
                } else {
                    tv_cost.setText("0");
                }
            } else {
                costLay.setVisibility(View.GONE);
            }
        } else {
            meetRoomrLay.setVisibility(View.GONE);
            costLay.setVisibility(View.GONE);
        }
        tv_loc.setVisibility(View.VISIBLE);
        edt_loc.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(data.getLocation())){
            edt_loc.setText(data.getLocation());
            tv_loc.setText(data.getLocation());
        }
        // Attendee and copy lists are stored and clickable only when non-empty; an empty or null
        // list shows the empty text and hides the arrow, so the stored list keeps its earlier
        // value.
        if (data.attdsChoiced != null && data.attdsChoiced.size() > 0) {
            attdsChoiced = data.attdsChoiced;
            attdsTv.setText(GetAttdsCCsUtil
                    .getNameStringByArray(attdsChoiced));
            attdsLayout.setOnClickListener(new MemberAttdOnClickListener());
        } else { // 列表为空
            attdsTv.setText(getResources().getString(R.string.text_empty));
            attdsEnter.setVisibility(View.GONE);
        }
        if (data.ccsChoiced != null && data.ccsChoiced.size() > 0) {
            ccsChoiced = data.ccsChoiced;
            ccsTv.setText(GetAttdsCCsUtil
                    .getNameStringByArray(ccsChoiced));
            ccLayout.setOnClickListener(new MemberCCOnClickListener());
        } else { // 列表为空
            ccsTv.setText(getResources().getString(R.string.text_empty));
            ccsEnter.setVisibility(View.GONE);
        }
        if (writemembers) {
            memcountLay.setVisibility(View.VISIBLE);
            tv_memcount.setVisibility(View.VISIBLE);
            edt_memcount.setVisibility(View.GONE);
            // A member count of zero or less is shown as blank rather than "0".
            if (data.membersCount > 0) {
                tv_memcount.setText(String.valueOf(data.membersCount));
            } else {
                tv_memcount.setText("");
            }

        } else {
            memcountLay.setVisibility(View.GONE);
        }
        if (data.presenter != null) {
            tv_host.setText(data.presenter.getName());
            // The host is looked up in the tenant's cached staff map by id; if the presenter is
            // not in that map, the profile arrow is hidden and no click listener is attached, so
            // tapping the host row does nothing.
            hostStaff = (Staff) app.getStaffMap(app.getTenant(), false).get(data.presenter.getId());
            if (hostStaff != null) {
                hostLay.setOnClickListener(new ShowProfileListener(hostStaff));
            } else {
                img_host.setVisibility(View.GONE);
            }
        } else {
            tv_host.setText(getResources().getString(
                    R.string.text_empty));
            img_host.setVisibility(View.GONE);
        }

        // The switches reflect the stored flags but are disabled so they cannot be toggled here.
        sbtn_avMeet.setStatus(data.videomeeting);
        sbtn_avMeet.setDisable();
        // The invite button is hidden in both branches; external invitees are only listed, never
        // added, from this screen.
        inviteExternalLay.setVisibility(View.GONE);
        if (data.videomeeting) {
            externalListview.setVisibility(View.VISIBLE);
            // A null external list leaves externalList unchanged and skips the refresh.
            if(data.externallist!=null) {
                externalList=data.externallist;
                updateInviteList(false);
            }
        }
        else {
            externalListview.setVisibility(View.GONE);
        }
        sbtn_public.setStatus(data.publicmeeting);
        sbtn_public.setDisable();
        // 参与人
        memerAttdsLayout.setVisibility(View.VISIBLE);
        memerAttdsLayout.setOnClickListener(new MeetAttdsListener());

        // 内容
        edt_content.setVisibility(View.VISIBLE);
        // Disabling and removing focus keeps the content field as display text only.
        edt_content.setEnabled(false);
        edt_content.setFocusable(false);
        if (!TextUtils.isEmpty(data.content)) {
            edt_content.setText(data.content);
        } else {
            edt_content.setText(getResources().getString(
                    R.string.text_empty));
        }
        // 提醒时间
        remindType = data.remindtype;
        remindspaceTime = data.remindspaceTime;
        remindspaceMinute = data.remindspaceMinute;
        remindtime = data.remindtime;
        remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType, remindspaceTime, remindspaceMinute,
                remindtime));
        remindEnter.setVisibility(View.GONE);
        // 重复
        if (data.repeattype != null) {
            repeatBean = data.repeattype;
            setRepeatText();
            setRepeatfinshText();
            // Repeat mode 0 means the meeting does not repeat; any other mode marks it as
            // repeating. With no repeat data only the repeat text is set and isRepeatMeet keeps
            // its prior value.
            if (repeatBean.mode == 0) {
                isRepeatMeet = false;
            }
            else {
                isRepeatMeet = true;
            }
        } else {
            setRepeatText();
        }
        repeatEnter.setVisibility(View.GONE);
        repeatendImg.setVisibility(View.GONE);
        // 签到
        if(data.check!=null) {
            meetCheck =  data.check;
            // The check-in location is shown only when both coordinates are real numbers and
            // Helper.isLocFailed does not flag them; otherwise the whole check-in row is hidden
            // rather than showing an unusable location.
            if (!Double.isNaN(meetCheck.getLat())
                    && !Double.isNaN(meetCheck.getLng())
                    && !Helper.isLocFailed(meetCheck.getLat(),
                    meetCheck.getLng())) {
                if (!StringUtil.isEmpty(meetCheck.getLocName())) {
                    checkTv.setText(meetCheck
                            .getLocName());
                }
                checkLayout
                        .setOnClickListener(new CheckOnClickListener(false));
            } else {
                checkLayout.setVisibility(View.GONE);
            }
        } else {
            checkLayout.setVisibility(View.GONE);
        }
        checkClearLay.setVisibility(View.GONE);
        // 照片

        ArrayList<PicInfo> picInfos = mergeLocalAndSucPic(data.pictures, data.getBookid());
        if(picInfos!=null&&picInfos.size()>0) {
            // Presenters and conveners may delete every picture; set before setPic so the grid is
            // built with that permission.
            photoUtil.canDelAll=isPresenter||isConvener;
            photoUtil.setPic(picInfos, "");
        }

        // 附件
        fileLay.setOnClickListener(new FileOnclick());
        ArrayList<FileBean> files = mergeLocalAndSucFile(data.documents, data.getBookid());
        if(files!=null&&files.size()>0) {
            // Files are appended to fileList, not replacing it, so calling this method twice on
            // the same activity would list the same documents twice.
            fileList.addAll(files);
            // canDelAll must be set before notifyDataSetChanged so the redrawn rows reflect the
            // delete permission.
            adapter.canDelAll = isPresenter||isConvener;
            adapter.notifyDataSetChanged();
            initListMap();
        }

        // 服务
        if (data.paidservices != null && data.paidservices.size() > 0
                || paidservice) {
            create_meet_service_choose.setVisibility(View.GONE);
            if (data.paidservices != null && data.paidservices.size() > 0) {
                // Without the service-price option, removeSum runs on the booking before its list
                // is handed to the adapter.
                if(!serviceprice){
                    removeSum(data);
                }
                paidservices = data.paidservices;
                serviceAdapter.setList(paidservices, servicecount,
                        serviceprice);
            } else { // 列表为空
                serviceTv.setText(getResources().getString(
                        R.string.text_empty));
            }
        } else { // 无服务，隐藏服务区域
            serviceLay.setVisibility(View.GONE);
            serviceListView.setVisibility(View.GONE);
        }
        
        if(data.check!=null) {
            // The bottom check-in entry appears only once the current time has reached the check's
            // start time; before that, or with no check, it stays hidden.
            if (System.currentTimeMillis() >= data.check.getStartCheckTime()) {
                bottomCheckTv.setVisibility(View.VISIBLE);
            } else {
                bottomCheckTv.setVisibility(View.GONE);
            }
        } else {
            bottomCheckTv.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the detail view for a rejected booking: same read-only fields as the normal detail,
     * but the top and apply bars, participant entry, message area and both action buttons are
     * hidden.
     */
    private void initReject(MRBookBean data) {
        topLay.setVisibility(View.GONE);
        applyLay.setVisibility(View.GONE);
        tv_theme.setVisibility(View.VISIBLE);
        edt_theme.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(data.getTopic())){
            edt_theme.setText(data.getTopic());
            tv_theme.setText(data.getTopic());
        }
        String startTime = format.format(mrstartTime);
        String finishTime = format.format(mrendTime);
        startTimeTv.setText(startTime);
        finishTimeTv.setText(finishTime);

        //会议室Id
        roomId = data.getRoomid();
        if (!StringUtil.isEmpty(roomId)) {
            roomName = data.getRoomName();
            tv_meetRoom.setText(roomName);
            meetRoomClearLay.setVisibility(View.GONE);
            final MRBean mrBean=new MRBean();
            mrBean.setId(roomId);
            mrBean.setName(roomName);
            meetRoomrLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent=new Intent(NewMeetingDetailActivity.this,MREditDetailActivity.class);
                    intent.putExtra("data", mrBean);
                    intent.putExtra("is_mr_readonly", true);
                    startActivity(intent);
                }
            });
            if (data.meetingfees > 0 || fees) {
                costLay.setVisibility(View.VISIBLE);
                tv_cost.setVisibility(View.VISIBLE);
                edt_cost.setVisibility(View.GONE);
                if (data.meetingfees > 0) {
                    tv_cost.setText(ApplyUtil.Money_Format
                            .format(data.meetingfees));
                } else {
                    tv_cost.setText("0");
                }

            } else {
                costLay.setVisibility(View.GONE);
            }
        } else {
            meetRoomrLay.setVisibility(View.GONE);
            costLay.setVisibility(View.GONE);
        }
        //会议地点
        tv_loc.setVisibility(View.VISIBLE);
        edt_loc.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(data.getLocation())){
            edt_loc.setText(data.getLocation());
            tv_loc.setText(data.getLocation());
        }
        if (data.attdsChoiced != null && data.attdsChoiced.size() > 0) {
            attdsChoiced = data.attdsChoiced;
            attdsTv.setText(GetAttdsCCsUtil
                    .getNameStringByArray(attdsChoiced));
            attdsLayout.setOnClickListener(new MemberAttdOnClickListener());
        } else { // 列表为空
            attdsTv.setText(getResources().getString(R.string.text_empty));
            attdsEnter.setVisibility(View.GONE);
        }
        if (data.ccsChoiced != null && data.ccsChoiced.size() > 0) {
            ccsChoiced = data.ccsChoiced;
            ccsTv.setText(GetAttdsCCsUtil
                    .getNameStringByArray(ccsChoiced));
            ccLayout.setOnClickListener(new MemberCCOnClickListener());
        } else { // 列表为空
            ccsTv.setText(getResources().getString(R.string.text_empty));
            ccsEnter.setVisibility(View.GONE);
        }
        if (writemembers) {
            memcountLay.setVisibility(View.VISIBLE);
            tv_memcount.setVisibility(View.VISIBLE);
            edt_memcount.setVisibility(View.GONE);
            if (data.membersCount > 0) {
                tv_memcount.setText(String.valueOf(data.membersCount));
            } else {
                tv_memcount.setText("");
            }
        } else {
            memcountLay.setVisibility(View.GONE);
        }
        if (data.presenter != null) {
            tv_host.setText(data.presenter.getName());
            hostStaff = (Staff) app.getStaffMap(app.getTenant(), false).get(data.presenter.getId());
            if (hostStaff != null) {
                hostLay.setOnClickListener(new ShowProfileListener(hostStaff));
            } else {
                img_host.setVisibility(View.GONE);
            }
        } else {
            tv_host.setText(getResources().getString(
                    R.string.text_empty));
            img_host.setVisibility(View.GONE);
        }

        sbtn_avMeet.setStatus(data.videomeeting);
        sbtn_avMeet.setDisable();
        inviteExternalLay.setVisibility(View.GONE);
        if (data.videomeeting) {
            externalListview.setVisibility(View.VISIBLE);
            if(data.externallist!=null) {
                externalList=data.externallist;
                updateInviteList(false);
            }
        }
        else {
            externalListview.setVisibility(View.GONE);
        }
        sbtn_public.setStatus(data.publicmeeting);
        sbtn_public.setDisable();
        // 参与人
        memerAttdsLayout.setVisibility(View.GONE);

        // 内容
        edt_content.setVisibility(View.VISIBLE);
        edt_content.setEnabled(false);
        edt_content.setFocusable(false);
        if (!TextUtils.isEmpty(data.content)) {
            edt_content.setText(data.content);
        } else {
            edt_content.setText(getResources().getString(
                    R.string.text_empty));
        }
        // 提醒时间
        remindType = data.remindtype;
        remindspaceTime = data.remindspaceTime;
        remindspaceMinute = data.remindspaceMinute;
        remindtime = data.remindtime;
        remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType, remindspaceTime, remindspaceMinute,
                remindtime));
        remindEnter.setVisibility(View.GONE);
        // 重复
        if (data.repeattype != null) {
            repeatBean = data.repeattype;
            setRepeatText();
            setRepeatfinshText();
            if (repeatBean.mode == 0) {
                isRepeatMeet = false;
            }
            else {
                isRepeatMeet = true;
            }
        } else {
            setRepeatText();
        }
        repeatEnter.setVisibility(View.GONE);
        repeatendImg.setVisibility(View.GONE);
        // 签到
        if(data.check!=null) {
            meetCheck =  data.check;
            if (!Double.isNaN(meetCheck.getLat())
                    && !Double.isNaN(meetCheck.getLng())
                    && !Helper.isLocFailed(meetCheck.getLat(),
                    meetCheck.getLng())) {
                if (!StringUtil.isEmpty(meetCheck.getLocName())) {
                    checkTv.setText(meetCheck
                            .getLocName());
                }
                checkLayout
                        .setOnClickListener(new CheckOnClickListener(false));
            } else {
                checkLayout.setVisibility(View.GONE);
            }
        } else {
            checkLayout.setVisibility(View.GONE);
        }
        checkClearLay.setVisibility(View.GONE);
        // 照片

        if (data.pictures != null && data.pictures.size() > 0) {
            picGrid.setVisibility(View.VISIBLE);
            picTv.setVisibility(View.GONE);
            // The label is padded with full-width spaces; the longer padding in the empty case
            // lines the label up with the empty text beside it.
            picTipTv.setText("照片\u3000");

            photoUtil = new MeetPhotoUtil(this, picGrid, app, 20, 3);
            photoUtil.setPic(data.pictures,"");
        } else {
            picGrid.setVisibility(View.GONE);
            picTv.setVisibility(View.VISIBLE);
            picTv.setText(getResources().getString(R.string.text_empty));
            picTipTv.setText("照片\u3000\u3000\u3000\u3000\u3000");
        }

        // 附件
        filechooseImg.setVisibility(View.GONE);
        if (data.documents != null && data.documents.size() > 0) {
            fileTv.setText("");
            // Rejected files get a fixed reason text and no delete option for anyone, whatever the
            // viewer's role.
            initListView(3);
            adapter.setReason("已驳回");
            fileList.addAll(data.documents);
            adapter.setCanDelete(false);
            adapter.notifyDataSetChanged();
            initListMap();
        } else {
            fileTv.setText(getResources().getString(R.string.text_empty));
        }


        // 服务
        if (data.paidservices != null && data.paidservices.size() > 0
                || paidservice) {
            create_meet_service_choose.setVisibility(View.GONE);
            if (data.paidservices != null && data.paidservices.size() > 0) {
                if(!serviceprice){
                    removeSum(data);
                }
                paidservices = data.paidservices;
                serviceAdapter.setList(paidservices, servicecount,
                        serviceprice);
            } else { // 列表为空
                serviceTv.setText(getResources().getString(
                        R.string.text_empty));
            }
        } else { // 无服务，隐藏服务区域
            serviceLay.setVisibility(View.GONE);
            serviceListView.setVisibility(View.GONE);
        }
        msgLay.setVisibility(View.GONE);
        cancelTv.setVisibility(View.GONE);
        submitTv.setVisibility(View.GONE);
    }

    // 查看人员资料
    private class ShowProfileListener implements View.OnClickListener {
        private Staff staff;

        public ShowProfileListener(Staff staff) {
            this.staff = staff;
        }

        @Override
        public void onClick(View v) {
            if (staff == null) {
                return;
            }
            String id = staff.getId();
            if (!StringUtil.isEmpty(id) && (id.equals(CAMApp.selfId) || CAMApp.isPhonebookOpen)) {
                Intent intent = new Intent(NewMeetingDetailActivity.this,
                        ProfileEditingActivity.class);
                intent.putExtra("extra_staff_id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    // 查看抄送人
    private class MemberCCOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ccsChoiced != null && ccsChoiced.size() > 0) {
                Intent intent = new Intent(NewMeetingDetailActivity.this,
                        MeetMemberActivity.class);
                // Type 4 opens the member screen in the copy-list mode; with no copies the user
                // gets a short toast instead.
                intent.putExtra("members", ccsChoiced);
                intent.putExtra("type", 4);
                intent.putExtra("intent_title", "可选参与人");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                com.cyvonia.cam.android.phone.util.T.showShort(CAMApp.getInstance(), "没有可选参与人");
            }

        }

    }

    // 查看签到地点
    private class CheckOnClickListener implements View.OnClickListener {
        private boolean isShowSave;

        public CheckOnClickListener(boolean isShowSave) {
            this.isShowSave = isShowSave;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,
                    MeetSearchLocActivity.class);
            intent.putExtra("extra_check_loc", meetCheck);
            intent.putExtra("extra_show_savebtn", isShowSave);

            // Request code 1006 identifies this location screen's result in onActivityResult.
            startActivityForResult(intent, 1006);
        }

    }
}
