package com.cyvonia.cam.android.meeting.activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvonia.cam.android.meetingroom.activity.CostServiceActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRFinishActivity;
import com.cyvonia.cam.android.meetingroom.activity.SelectMeetingRoomActivity;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会议详情界面
 */
public class NewMeetingDetailActivity extends BaseWatcherActivity {

    private MeetFileAdapter adapter;
    private CAMApp app;
    private RelativeLayout applyLay;
    private RelativeLayout attdsLayout;
    private TextView attdsTv;
    public RelativeLayout baffleLayout;
    private TextView cancelTv;
    private RelativeLayout ccLayout;
    private TextView ccsTv;
    private RelativeLayout checkClearLay;
    private RelativeLayout checkLayout;
    private TextView checkTv;
    private String content;
    private RelativeLayout costLay;
    private ImageView create_meet_service_choose;
    private EditText edt_content;
    private EditText edt_cost;
    private InstantAutoComplete edt_loc;
    private InstantAutoComplete edt_memcount;
    private InstantAutoComplete edt_theme;
    private InviteAdapter externalAdapter;
    private ForScrollListView externalListview;
    private RelativeLayout fileLay;
    private ArrayList<FileBean> fileList;
    private TextView finishTimeTv;
    private SimpleDateFormat format;
    private RelativeLayout hostLay;
    private Staff hostStaff;
    private RelativeLayout inviteExternalLay;
    private boolean isConvener;
    private boolean isPresenter;
    private MeetingCheck meetCheck;
    private RelativeLayout meetRoomClearLay;
    private RelativeLayout meetRoomrLay;
    private RelativeLayout memcountLay;
    private long mrendTime;
    private long mrstartTime;
    private LinearLayout msgLay;
    private MeetPhotoUtil photoUtil;
    private TextView remindTv;
    private int remindType;
    public int remindspaceMinute;
    public long remindspaceTime;
    private ArrayList<Integer> remindtime;
    private RepeatBean repeatBean;
    private RelativeLayout repeatLay;
    private RelativeLayout repeatendLay;
    private String roomId;
    private String roomName;
    private SlipButton sbtn_avMeet;
    private SlipButton sbtn_public;
    private ServiceAdapter serviceAdapter;
    private RelativeLayout serviceLay;
    private ForScrollListView serviceListView;
    private TextView startTimeTv;
    private TextView submitTv;
    private LinearLayout topLay;
    private TextView tv_cost;
    private TextView tv_host;
    private TextView tv_loc;
    private TextView tv_meetRoom;
    private TextView tv_memcount;
    private TextView tv_theme;
    private ArrayList<Staff> externalList;
    private ArrayList<Staff> attdsChoiced;
    private ArrayList<Staff> ccsChoiced;
    private ArrayList<CompensatesBean> paidservices;
    private boolean isRepeatMeet;
    private boolean fees;
    private boolean paidservice;
    private boolean servicecount;
    private boolean serviceprice;
    private boolean writemembers;

	/**
	 * Fills the screen in editable mode for a meeting that is still unapproved. It copies room,
	 * people, reminder, repeat, check-in, photo, file and paid-service settings from mrBean into
	 * the form fields and activity state. It is only reached from initHasPassMeet when the current
	 * user is the convener and the state is 0.
	 */
	private void initUnAudit(final MRBookBean mrBean) {

        // The waiting overlay stays up until RoomlistHandler receives the room list. That handler
        // hides the room and cost rows when the tenant has no rooms, so the later setup here can
        // be overridden when the reply arrives.
        Helper.waitingOn(baffleLayout);
        MRBookTask bookTask = new MRBookTask(NewMeetingDetailActivity.this,
                new RoomlistHandler(), null);
        bookTask.getAllRooms();

        topLay.setVisibility(View.GONE);
        applyLay.setVisibility(View.GONE);

        tv_theme.setVisibility(View.GONE);
        edt_theme.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mrBean.getTopic())) {
            edt_theme.setText(mrBean.getTopic());
        }

        //会议进度信息 开始
        String startTime = format.format(mrstartTime);
        String finishTime = format.format(mrendTime);

        startTimeTv.setText(startTime);
        finishTimeTv.setText(finishTime);

        startTimeTv.setOnClickListener(new TimeChooseListener(true));
        finishTimeTv.setOnClickListener(new TimeChooseListener(false));
        //会议仅进度信息 结束

        //会议室主题部分 开始

        tv_meetRoom.setText(mrBean.getRoomName());
        if (TextUtils.isEmpty(mrBean.getRoomName())) {
            meetRoomClearLay.setVisibility(View.GONE);
        } else {
            meetRoomClearLay.setVisibility(View.VISIBLE);
        }

        // selectedBean is a separate bean holding only the room id and name. It, not the full
        // mrBean, is what the picker receives. The click handler checks the roomId field, which
        // the picker result may change later, not this snapshot.
        final MRBookBean selectedBean = new MRBookBean();

        roomId = mrBean.getRoomid();
        roomName = mrBean.getRoomName();
        selectedBean.setRoomid(mrBean.getRoomid());
        selectedBean.setRoomName(mrBean.getRoomName());
        meetRoomrLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewMeetingDetailActivity.this,
                        SelectMeetingRoomActivity.class);

                // With no room chosen, the picker opens without a preselection.
                if (!StringUtil.isEmpty(roomId)) {
                    intent.putExtra("meetingroom", selectedBean);
                }
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // The cost row is shown when the meeting already has a fee or the fees flag is on. The fee
        // is read-only here; edt_cost stays hidden. With the flag on but no fee, it shows "0"
        // instead of a formatted amount.
        if (mrBean.meetingfees > 0 || fees) {
        	costLay.setVisibility(View.VISIBLE);
        	tv_cost.setVisibility(View.VISIBLE);
        	edt_cost.setVisibility(View.GONE);
        	if(mrBean.meetingfees > 0){
        		tv_cost.setText(ApplyUtil.Money_Format.format(mrBean.meetingfees));
        	}else {
        		tv_cost.setText("0");
			}
        }else {
        	costLay.setVisibility(View.GONE);
		}
        //会议室主题部分 结束


        //策略部分 开始
        {

            //会议地点
            tv_loc.setVisibility(View.GONE);
            edt_loc.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mrBean.getLocation())) {
                edt_loc.setText(mrBean.getLocation());
            }

            //参与人员
            {
                attdsLayout.setOnClickListener(new AttdsListener());

                // If the bean has no attendees, attdsChoiced and its label keep their earlier
                // values instead of being cleared. The same holds for ccsChoiced below.
                if (mrBean.attdsChoiced != null && mrBean.attdsChoiced.size() > 0) {
                    attdsChoiced = mrBean.attdsChoiced;
                    //初次赋值显示attdsTv
                    attdsTv.setText(GetAttdsCCsUtil
                            .getNameStringByArray(attdsChoiced));
                }
            }

            //抄送人员
            {
                ccLayout.setOnClickListener(new CCsListener());

                if (mrBean.ccsChoiced != null && mrBean.ccsChoiced.size() > 0) {
                    ccsChoiced = mrBean.ccsChoiced;
                    //初次赋值显示ccsTv
                    ccsTv.setText(GetAttdsCCsUtil
                            .getNameStringByArray(ccsChoiced));
                }
            }

            //填写参会人数
            if (writemembers) {
            	memcountLay.setVisibility(View.VISIBLE);
				tv_memcount.setVisibility(View.GONE);
				edt_memcount.setVisibility(View.VISIBLE);
				// A count of 0 or below leaves the box empty rather than showing "0".
				if(mrBean.membersCount>0){
					edt_memcount.setText(String.valueOf(mrBean.membersCount));
				}else {
					edt_memcount.setText("");
				}
			}else				
            	memcountLay.setVisibility(View.GONE);
            
            
            //主持人
            {
                //主持人
                if (mrBean.presenter != null) {
                    tv_host.setText(mrBean.presenter.getName());

                    // The host may be missing from the cached staff map, so hostStaff can be null.
                    // The host label is still set from the presenter name.
                    hostStaff = (Staff) app.getStaffMap(app.getTenant(), false).get(
                            mrBean.presenter.getId());
                    hostLay.setOnClickListener(new HostListener());
                }
            }

            //音视频会议
            {
                // Both switches are made clickable because this is the editable state. The invite
                // list is filled only when video is on and the bean carries an external list.
                sbtn_avMeet.setStatus(mrBean.videomeeting);
                sbtn_avMeet.setClickable(true);
                inviteExternalLay.setClickable(true);
                if (mrBean.videomeeting) {
                    inviteExternalLay.setVisibility(View.VISIBLE);
                    externalListview.setVisibility(View.VISIBLE);

                    if (mrBean.externallist != null) {
                        externalList = mrBean.externallist;
                        updateInviteList(true);
                    }
                } else {
                    inviteExternalLay.setVisibility(View.GONE);
                    externalListview.setVisibility(View.GONE);
                }
            }

            //公开会议
            {
                sbtn_public.setStatus(mrBean.publicmeeting);
                sbtn_public.setClickable(true);
            }

            //内容
            {
                edt_content.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(mrBean.content)) {
                    edt_content.setText(mrBean.content);
                }
            }
        }
        //策略部分 结束

        //提醒部分 开始
        {
            // The reminder fields are copied into the activity so the label and the reminder
            // editor start from the saved values.
            remindType = mrBean.remindtype;
            remindspaceTime = mrBean.remindspaceTime;
            remindspaceMinute = mrBean.remindspaceMinute;
            remindtime = mrBean.remindtime;

            remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType,
                    remindspaceTime, remindspaceMinute, remindtime));

            RelativeLayout remindLayout = (RelativeLayout) findViewById(R.id.create_meet_remind_layout);
            remindLayout.setOnClickListener(new RemindListener());
        }
        //提醒部分 结束

        //重复 开始
        {
            // Mode 0 counts as not repeating even when a repeat bean exists. With no bean, only
            // the repeat label is set and the repeat-end label is left alone.
            if (mrBean.repeattype != null) {
                repeatBean = mrBean.repeattype;
                setRepeatText();
                setRepeatfinshText();

                if (repeatBean.mode == 0) {
                    isRepeatMeet = false;
                } else {
                    isRepeatMeet = true;
                }
            } else {
                setRepeatText();
            }
            repeatLay.setOnClickListener(new RepeatOnClickListener());
            repeatendLay.setOnClickListener(new RepeatFinishOnClickListener());
        }
        //重复 结束

        //签到 开始
        {
            // The clear button is shown only when a check-in exists. Both listeners are attached
            // either way, so the user can add a check-in or clear it later.
            if (mrBean.check != null) {
                meetCheck = mrBean.check;
                checkTv.setText(meetCheck.getLocName());
                checkClearLay.setVisibility(View.VISIBLE);
            }
            checkLayout.setOnClickListener(new CheckOnClickListener(true));
            checkClearLay.setOnClickListener(new ClearCheckOnClickListener());
        }
        //签到 结束


        //会议照片
        ArrayList<PicInfo> pictures = mergeLocalAndSucPic(mrBean.pictures,
                mrBean.getBookid());
        if (pictures != null && pictures.size() > 0) {
            // Only the presenter or the convener may delete any photo or file. The same rule is
            // set on the photo util and on the file adapter.
            photoUtil.canDelAll = isPresenter || isConvener;
            photoUtil.setPic(pictures, "");
        }

        //文件
        fileLay.setOnClickListener(new FileOnclick());
        ArrayList<FileBean> documents = mergeLocalAndSucFile(mrBean.documents,
                mrBean.getBookid());

        if (documents != null && documents.size() > 0) {
            // Documents are appended to fileList, not swapped in, so calling this again without
            // clearing the list would repeat entries.
            fileList.addAll(documents);
            adapter.canDelAll = isPresenter || isConvener;
            adapter.notifyDataSetChanged();

            initListMap();
        }

        //费用服务项目
        {
            // The service section is shown when services exist or paid services are allowed. The
            // list is only editable through CostServiceActivity when paidservice is true;
            // otherwise the chooser arrow is hidden.
            if ((mrBean.paidservices != null && mrBean.paidservices.size() > 0)
                    || paidservice) {
                if (mrBean.paidservices != null && mrBean.paidservices.size() > 0) {
                    // When prices are not shown, removeSum runs on mrBean first, before its
                    // services go to the adapter.
                    if(!serviceprice)
                        removeSum(mrBean);
                    paidservices = mrBean.paidservices;
                    serviceAdapter.setList(paidservices, servicecount, serviceprice);
                }

                if (paidservice) {
                    serviceLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMeetingDetailActivity.this, CostServiceActivity.class);
                            // The picker receives the bean's original service list, not the
                            // paidservices field that may be updated after a result.
                            intent.putExtra("compensates", mrBean.paidservices);
                            intent.putExtra("servicecount", servicecount);
                            intent.putExtra("serviceprice", serviceprice);
                            startActivityForResult(intent, 1011);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else
                    create_meet_service_choose.setVisibility(View.GONE);
            } else {
                serviceLay.setVisibility(View.GONE);
                serviceListView.setVisibility(View.GONE);
            }
        }

        msgLay.setVisibility(View.GONE);
        cancelTv.setVisibility(View.VISIBLE);
        submitTv.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the invite adapter on first use and reuses it after that. writable controls whether
     * rows can be swiped; it is set before the list is attached or replaced.
     */
    private void updateInviteList(boolean writable) {
        if (externalAdapter == null) {
            externalAdapter = new InviteAdapter(NewMeetingDetailActivity.this,
                    externalList, new HashMap<>(),
                    null);
            externalAdapter.isSwipeEnabled = writable;
            externalListview.setAdapter(externalAdapter);
        } else {
            externalAdapter.isSwipeEnabled = writable;
            externalAdapter.setList(externalList);
        }
    }

    /**
     * Sets up the detail screen based on who the user is and the meeting state. Only the convener
     * of an unapproved meeting (state 0) gets the editable form. Every other case allows only
     * photo and file changes. isPast hides all bottom action buttons.
     */
    private void initHasPassMeet(MRBookBean mrBean, boolean isPast) {

        // convener must be non-null, or equals throws.
        if (mrBean.convener.equals(app.getSelfId())) {//作为发起人
            if (mrBean.getState() == 0) {//未审批状态

                //初始化未审批状态的内容
                initUnAudit(mrBean);

                //参会人员情况
                memerAttdsLayout.setVisibility(View.VISIBLE);
                memerAttdsLayout.setOnClickListener(new MeetAttdsListener());

                // The check-in button appears once check-in time has started. From then on, the
                // check-in setting can no longer be cleared or changed.
                if (mrBean.check != null) {
                    //已到签到时间则底部显示签到按钮
                    if (System.currentTimeMillis() >= mrBean.check
                            .getStartCheckTime()) {
                        bottomCheckTv.setVisibility(View.VISIBLE);
                    } else {
                        bottomCheckTv.setVisibility(View.GONE);
                    }
                } else {
                    bottomCheckTv.setVisibility(View.GONE);
                }
                if (mrBean.check != null) {
                    //已到签到时间则签到设置不可清除
                    if (System.currentTimeMillis() >= mrBean.check
                            .getStartCheckTime()) {

                        checkClearLay.setVisibility(View.GONE);
                        checkLayout.setOnClickListener(new CheckOnClickListener(
                                false));

                    } else {
                        //未到签到时间，签到设置可修改、清除
                        checkLayout.setOnClickListener(new CheckOnClickListener(
                                true));
                        checkClearLay.setVisibility(View.VISIBLE);
                        checkClearLay
                                .setOnClickListener(new ClearCheckOnClickListener());
                    }
                    meetCheck = mrBean.check;
                    checkTv.setText(meetCheck.getLocName());
                }
            } else {//通过、结束(表决)状态--会议照片可添加

                //仅图片、附件可操作
                initOnlyPicFileEnable(mrBean);
                applyLay.setVisibility(View.GONE);

                // State 3 means ended, and the cancel button is hidden. Other approved states turn
                // cancel into delete. For a non-convener, only state 4 (cancelled) offers delete.
                if (mrBean.getState() == 3) {//结束
                    cancelTv.setVisibility(View.GONE);
                } else {
                    //显示删除按钮
                    cancel2Del(mrBean);
                }

            }

        } else {//不是自己发起的会议

            //显示发起人
            applyLay.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mrBean.convenername)) {
                tv_apply.setText(mrBean.convenername);
            }
            Staff tempStaff = (Staff) app.getStaffMap(app.getTenant(), false).get(
                    mrBean.convener);
            // A convener missing from the staff map gets no profile link, and its arrow icon is
            // hidden.
            if (tempStaff != null) {
                applyLay.setOnClickListener(new ShowProfileListener(tempStaff));
            } else {
                img_apply.setVisibility(View.GONE);
            }

            //仅图片、附件可操作
            initOnlyPicFileEnable(mrBean);

            /**
             * 若会议被取消，替换取消按钮为删除按钮
             */
            if (mrBean.getState() == 4) {
                cancel2Del(mrBean);
            } else {
                //隐藏取消按钮
                cancelTv.setVisibility(View.GONE);
            }

        }

        submitTv.setVisibility(View.VISIBLE);
        msgLay.setVisibility(View.VISIBLE);

        topLay.setVisibility(View.VISIBLE);

        bottomLay.setVisibility(View.VISIBLE);

        //不同状态下参与、请假、缺席操作
        if (isPast) {
            //过期会议隐藏底部签到、参与、不参与按钮
            bottomCheckTv.setVisibility(View.GONE);
            bottomAttdTv.setVisibility(View.GONE);
            bottomNoAttdTv.setVisibility(View.GONE);
        } else {
            //自己已签到则隐藏参与、不参与按钮，签到按钮置灰
            for (int i = 0; i < mrBean.members.size(); i++) {
                if (app.getSelfId().equals(mrBean.members.get(i).getStaff())) {
                    if (mrBean.members.get(i).getReplytype() == 3) {
                        //已经签到过，隐藏不可操作的按钮
                        bottomAttdTv.setVisibility(View.GONE);
                        bottomNoAttdTv.setVisibility(View.GONE);
                        bottomCheckTv.setText("已签到");
                        bottomCheckTv.setTextColor(Color.parseColor("#A3A3A3"));
                        bottomCheckTv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //不可操作
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * 会议室列表加载结果的handler，无会议室时隐藏会议室及费用
     */
    private class RoomlistHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is removed for every message, including failures. Only what==0 carries
            // the room list.
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                ArrayList<MRBookBean> data = (ArrayList<MRBookBean>) msg.obj;
                // With no rooms, the room and cost rows are hidden. This can undo the cost row
                // that initUnAudit showed for the fees flag.
                if (data.size() <= 0) {
                	meetRoomrLay.setVisibility(View.GONE);
                	costLay.setVisibility(View.GONE);
				}
            }
        }
    }

    /**
     * 重复点击事件
     */
    private class RepeatOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,NewMissionActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // This extra category, along with page 4, the map and the script url, selects the
            // repeat editor page inside NewMissionActivity. The result comes back under request
            // code 1009.
            intent.addCategory("com.moon.android.intent.category.WEEX");
            intent.putExtra("page", 4);
            // The current repeatBean is converted to a map so the editor starts from the saved
            // rule. It may be null when the meeting has no repeat.
            HashMap<String, Object> attsMap = MRUtil.swichRepeatMap(repeatBean);
            intent.putExtra("map", attsMap);
            intent.putExtra("url", "file://assest/mission/RepetitionView.js");
            startActivityForResult(intent, 1009);
        }
    }

    /**
     * 重复结束点击事件
     */
    private class RepeatFinishOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,MRFinishActivity.class);
            intent.putExtra("repeatbean", repeatBean);
            startActivityForResult(intent, 1010);
        }
    }

    private class ClearCheckOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing removes the check-in from the state that will be submitted, not only from
            // the label.
            meetCheck = null;
            checkTv.setText("");
            checkClearLay.setVisibility(View.GONE);
        }
    }

    private class HostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewMeetingDetailActivity.this,
                    SelectStaffActivity.class);
            // Type 1 with hasSelf lets the user pick the host, including themselves. The result
            // returns under request code 1004.
            intent.putExtra("type", 1);
            intent.putExtra("hasSelf", true);
            startActivityForResult(intent, 1004);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
