/*
 * Shows one meeting booking and lets the user edit it, reply to it, check in and manage its
 * pictures and attachments, with what is editable chosen by the booking's state and by whether the
 * user convened it. onCreate reads the intent, builds the views and an empty file list, then loads
 * the meeting-room config (from the CAMApp cache or through GetMRConfigTask) before showData
 * either uses the passed bean or fetches it by pushed id. initData then picks one of initUnAudit,
 * initHasPassMeet, initReject or initCancel, which set each row editable or read-only and attach
 * listeners. Picker screens report back through onActivityResult into fields that buildMeetingBean
 * copies into meetingBean when submit saves it. Server tasks answer through the Handler fields,
 * and broadcast receivers registered in onResume and released in onDestroy keep the file and
 * picture lists in step with upload and download progress.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.MsgAdapter;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar;
import com.cyvonia.cam.android.meeting.view.MeetSummaryBody;
import com.cyvonia.cam.android.meeting.view.RepeatDialog;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.view.ScrollLoadMoreView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.meeting.bean.MeetAttdsCCs;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.meetingroom.task.BookAddOrModifyTask;
import com.cyvonia.cam.android.meetingroom.task.GetMRConfigTask;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingsummary.activity.ModifyMSActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import android.graphics.Color;
import com.cyvonia.cam.android.meetingroom.activity.CostServiceActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRFinishActivity;
import com.cyvonia.cam.android.meetingroom.activity.SelectMeetingRoomActivity;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.register.activity.AddStaffActivity;
import java.util.UUID;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.meetingroom.task.CalculateFeesTask;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import java.util.Calendar;
import java.util.Date;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.meeting.task.MeetDeleteTask;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import android.view.MotionEvent;

public class NewMeetingDetailActivity extends BaseWatcherActivity {

	public final static String TAG = "respone NewMeetingDetailActivity";
	/***主持人选择***/
	private final int FORRESULT_HOST = 1004;
	/***抄送人选择***/
	private final int FORRESULT_CCS = 1003;
	/***列席人选择***/
	private final int FORRESULT_ATTDS = 1002;
	/***提醒选择***/
	private final int FORRESULT_REMIND = 1005;
	/***审批人选择***/
	private final int FORRESULT_CHECK = 1006;
	/*** 编辑 -- 重复性会议设置***/
	private final int FORRESULT_REPEAT = 1009;
	/*** 编辑 -- 会议重复结束时间选择***/
	private final int FORRESULT_REPEATEND = 1010;
	/**
	 * Request code for CostServiceActivity, started from the service row; its result rebuilds
	 * paidservices and, when prices are shown, appends a total row.
	 */
	private final int FORRESULT_COSTSERVICE = 1011;
	/***选择会议室界面***/
	private final int FORRESULT_CHOOSEMEETROOM = 1001;
	/**
	 * 选择附件
	 */
	private final int FORRESULT_FILE = 1012;
	/**
	 * 选择外部人员
	 */
	private final int FORRESULT_SELECTEXTERNAL = 1013;


	/**
	 * Request code handed to the system permission settings screen; when that screen returns
	 * RESULT_OK, onActivityResult asks for contacts permission again, this time without the
	 * explanatory dialog.
	 */
	private final int FORRESULT_PERMISSION = 9797;
	/**
	 * The staff returned under this request code is passed straight to the summary body's
	 * setAtStaff.
	 */
	public static final int FORRESULT_CHOOSEAT = 1007;
	/***显示消息详情***/
	public static final int FORRESULT_MSGDETAIL = 1008;

	/**
	 * startTime and endTime hold the values the date pickers edit and that fee and remind checks
	 * read; mrstartTime and mrendTime keep the loaded booking's times and are used only to fill
	 * the time labels when a state is set up.
	 */
	private long startTime,endTime,mrstartTime,mrendTime;
	
	/**
	 * Blocking overlay shown while a request runs; it is toggled both directly with setVisibility
	 * and through Helper.waitingOn and Helper.waitingOff.
	 */
	public RelativeLayout baffleLayout;
	private TextView tv_theme,tv_host,tv_repeat,tv_loc,tv_state,startTimeTv,
	finishTimeTv,tv_memcount,submitTv,cancelTv,bottomMsgTv;
	private TextView bottomCheckTv,bottomAttdTv,bottomNoAttdTv,picTv,picTipTv;
	
	private RelativeLayout titleMeetBtnLay,infoDetailLay,bottomLay,
	inviteExternalLay,bottomBtnLay,stateLayout;

	private ForScrollListView fileListView,externalListview;
	
	private ImageView create_meet_service_choose;
	
	private CAMApp app;
	
	private SlipButton sbtn_avMeet;
	private SlipButton priorityBtn;
	
	/**
	 * Id of the comment being answered; the reply tap in adapterHandeler sets it, the message
	 * button clears it, and sendReplyToMeet sends it as the parent of each reply.
	 */
	private String msgParentId;
	
	/**
	 * Booking id from the intent, used by showData to fetch the meeting when no bean was passed.
	 */
	private String pushMeetId;
	/**
	 * Remind mode as set in the remind result branch: -1 for none, 0 for a number of minutes
	 * before the start, 1 for a fixed instant.
	 */
	private int remindType;
	/**
	 * Fixed remind instant in milliseconds, meaningful when remindType is 1.
	 */
	public long remindspaceTime;
	/**
	 * Minutes before the start for remindType 0; the remind result stores -1 here when the user
	 * chose no reminder.
	 */
	public int remindspaceMinute;
	/**
	 * Repeat rule currently shown; null means the booking carried no repeat data and the row reads
	 * as not repeating.
	 */
	private RepeatBean repeatBean;
	
	/**
	 * 会议对应ID
	 */
	private String roomId,roomName,mrlocation;

	/**
	 * Auto-complete fields; the theme and location fields show history suggestions on touch, the
	 * member count field takes the expected number of attendees.
	 */
	private InstantAutoComplete edt_theme,edt_loc,edt_memcount;
	/**
	 * Layout proportions from CAMApp used to size the title bar and the row arrow icons.
	 */
	private LayoutProportion lp;
	/**
	 * 会室申请
	 */
	private RelativeLayout applyLay;
	private TextView tv_apply;
	private ImageView img_apply;
	
	/**
	 * 会室
	 */
	private RelativeLayout meetRoomrLay,bottomReplayParentLay;
	private RelativeLayout serviceLay,checkLayout,attdsLayout,ccLayout,
	noMsgLay,hostLay,repeatLay,memerAttdsLayout,checkClearLay,
	meetRoomClearLay,repeatendLay,costLay,summaryLay,fileLay,memcountLay,infoLay;
	
	private LinearLayout topLay,msgLay,bottomReplayLay,summaryDetailLay,msgFooterLay,auditLay;

	/**
	 * Grid of meeting pictures, driven by photoUtil.
	 */
	private NoScrollGrid picGrid;

	private ImageView filechooseImg;

	/**
	 * 会室
	 */
	private TextView tv_meetRoom,ccsTv,attdsTv;
	private ImageView img_meetRoom,ccsEnter,attdsEnter;
	/**
	 * 会议重复时间
	 */
	private ImageView repeatendImg,repeatEnter;
	private TextView repeatendTv;
	
	private ImageView img_msg,remindEnter,checkEnter,img_host,img_audit;
	
	private TextView fileTv;
	
	private TextView tv_info,tv_summary;
	
	/**
	 * 会议纪要主体
	 */
	private MeetSummaryBody summaryDetailBody;
	
	/**
	 * serviceListView lists paid services through serviceAdapter; msgListview lists discussion
	 * messages through msgAdapter.
	 */
	private ForScrollListView serviceListView,msgListview;
	private ScrollLoadMoreView scrollView;
	
	private ImageView  memberAttds;
	private TextView serviceTv;
	private View topLine,infoDetailView,infoLine,summaryLine;

	/**
	 * Footer under the message list; it is set to state 2 when a page load starts and back to 0
	 * when any message result arrives.
	 */
	private XListViewFooter mFooterView;
	
	/**
	 * Remind methods returned under the key method by the remind screen; they are stored and
	 * passed back unchanged.
	 */
	private ArrayList<Integer> remindtime;
	
	private EditText edt_content;
	
	private String content;
	
	private TextView tv_cost;
	private EditText edt_cost;
	
	private TextView memberAttdsTv,remindTv,checkTv;
	
	/**
	 * Both dialogs are created on first use and then reused; cancelRepeatDialog posts to
	 * dialogCancelHandler and subRepeatDialog posts to repeatHandler.
	 */
	private RepeatDialog cancelRepeatDialog,subRepeatDialog;
	
	/**
	 * Attachment limit of 5, the same count that FileOnclick and the file result branch enforce
	 * with the literal 5.
	 */
	public static final int LIMINT_FILE = 5;
	
	/**
	 * 审批详情
	 */
	private NestListView auditListview;
	
	/**
	 * Intent extra keys for callers; onCreate reads the same strings as literals.
	 */
	public static final String EXTRA_PUSH_MEETID = "extra_push_meetid";
	public static final String EXTRA_MEET_CHECK = "extra_check";
	public static final String EXTRA_SCHEDULE_ID = "extra_schedule_meetid";
	public static final String EXTRA_BEAN = "extra_bean";
	public static final String EXTRA_SCHEDULE_DAY = "extra_schedule_day";
	
	/**会议发起人**/
	private Staff hostStaff;
	
	/**
	 * Day being viewed in a schedule, -1 when the caller gave none; saveHandler uses it to tell
	 * the schedule list that the meeting left that day.
	 */
	private long scheduleDay;
	
	/**
	 * Schedule entry id echoed back in the refresh broadcasts.
	 */
	private String scheduleId;
	
	/**
	 * Suggestion adapters rebuilt on each touch of an empty theme or location field.
	 */
	private ArrayAdapter<String> themeAdapter;
	private ArrayAdapter<String> placeAdapter;
	
	/***
	 * 是否需要重复
	 */
	private boolean isRepeatMeet;
	
	/**
	 * Copied from MRConfigBean: fees enables fee calculation, paidservice enables the service
	 * picker, servicecount and serviceprice go to the service adapter and the save task,
	 * writemembers shows the member count row.
	 */
	private boolean servicecount,serviceprice,paidservice,writemembers,fees;
	/**
	 * True when the current user is the meeting's presenter; with isConvener it lets the photo and
	 * file adapters delete any item.
	 */
	private boolean isPresenter;
	
	/**
	 * Check-in settings for the meeting; null means no check-in, and submit recomputes its start
	 * check time from the meeting start.
	 */
	private MeetingCheck meetCheck;
	
	/**
	 * Text for the back label, taken from the intent extra back.
	 */
	private String backStr;
	
	/**
	 * Column positions in the contact phone cursor, number at 0 and name at 1, the same positions
	 * the contact result branch reads.
	 */
	private final static int  PHONES_NUMBER_INDEX =  0;  
    private final static int  PHONES_NAME_INDEX   =  1;  

    /**
     * True when the current user convened the meeting; it decides between the editable and the
     * read-only layout in initHasPassMeet.
     */
    private boolean isConvener;
    
    /**
     * External invitees held as Staff with only a name and mobile; duplicates are detected by
     * mobile number against attendees, copies and this list.
     */
    private ArrayList<Staff> externalList = new ArrayList<>();
    private InviteAdapter externalAdapter;
    
    /**
     * Discussion messages shown by msgAdapter; meetMsgHandler replaces or extends this list
     * depending on isRefresh.
     */
    private ArrayList<CommentBean> msgList = new ArrayList<CommentBean>();
    private MsgAdapter msgAdapter;
    
    /**
     * Receivers for download progress and upload updates, registered once in onResume and released
     * in onDestroy.
     */
    private DownReceiver downRec;
    private UpdataFileReceiver fileReceiver;

	/**
	 * Minute step for the date picker, 5 until the meeting-room config replaces it.
	 */
	private int timespace = 5;

	/**
	 * hasMsgMore says the server has another page, isRunMsgMore blocks a second page request while
	 * one is running, isRefresh decides whether a result replaces or extends msgList, and
	 * click_able debounces the time rows.
	 */
	private boolean hasMsgMore,isRunMsgMore,isRefresh = true,click_able = true;

	/**
	 * Minute-precision format used both to fill the time labels and to parse them back, so seconds
	 * and milliseconds are dropped on every round trip.
	 */
	private SimpleDateFormat format;

	private boolean isFromNeedDealt;
	
	/**
	 * Map from file id to file rebuilt by initListMap; automaticDownLoad reads it on a background
	 * thread to pick files to fetch.
	 */
	private HashMap<String,FileBean> seleFiles;
	
	/**
	 * Attachment list shared with adapter; initListView replaces both together, so the adapter
	 * always renders the current list object.
	 */
	private ArrayList<FileBean> fileList;
	private MeetFileAdapter adapter;
	
	private ServiceAdapter serviceAdapter;
	
	/**
	 * Picture grid helper; initView creates one and initReject replaces it with another
	 * configuration.
	 */
	private MeetPhotoUtil photoUtil;
	
	/**
	 * Reply input bar added to the bottom layout; its send callback goes to sendReplyToMeet.
	 */
	private MeetReplyInputBar replyInputBar;
	
	/**
	 * Chosen attendees and optional attendees; changeMembers keeps a person from appearing in both
	 * lists at once.
	 */
	private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>(), ccsChoiced = new ArrayList<Staff>();
	
	/**
	 * Set once the user opens the end time picker; after that, picking a start time no longer
	 * moves the end time.
	 */
	private boolean hasModifyFinish;
	
	/**
	 * Receivers for file and picture deletions and picture updates, registered in onResume.
	 */
	private DelFileReceiver delReceiver;
	private DelPicReceiver delPicReceiver;
	private UpdataPicReceiver picReceiver;
	/**
	 * Pictures and files the user deleted; buildPicFileBean turns them into delete lists for the
	 * server and removes them from the local databases.
	 */
	private ArrayList<PicInfo> delPicList = new ArrayList<PicInfo>();
	private ArrayList<FileBean>delFileList = new ArrayList<FileBean>();
	
	/**
	 * The booking being shown and edited; submit writes the form into it before saving.
	 */
	private MRBookBean meetingBean;

	/**
	 * Members grouped by GetAttdsCCsUtil into not replied, declined, attending and checked in;
	 * they are passed to MeetAttdsActivity and rebuilt after each reply.
	 */
	private ArrayList<MeetMember> oldReplyAttdList = new ArrayList<MeetMember>();
	private ArrayList<MeetMember> oldNoReplyList = new ArrayList<MeetMember>();
	private ArrayList<MeetMember> oldReplyNoAttdList = new ArrayList<MeetMember>();
	private ArrayList<MeetMember> oldCheckList = new ArrayList<MeetMember>();
	
	/**
	 * Paid services shown in the service list; a trailing total row may be present and is stripped
	 * before saving.
	 */
	private ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
	
	/**
	 * Picker type constants; showTime compares against the literals 0 and 1 with the same meaning.
	 */
	public static final int SHOW_STARTDATEPICK = 0;
	
	public static final int  SHOW_ENDDATEPICK = 1;
	
	/**
	 * Location client and listener are created on the first check-in tap and reused for later
	 * ones.
	 */
	private MyLocationListenner mLocListener;
	private LocationClient mLocClient;
	

	private SlipButton sbtn_public;
	
	/**
	 * Set for states 0, 3 and 4; onKeyDown intercepts the back key only when this is true.
	 */
	private boolean needListenBack;

    /**
     * Receives the MRBookTask result when the meeting is fetched by pushed id: what 0 with a
     * non-empty list loads the first bean and starts the automatic download, any other what shows
     * msg.obj as the error.
     */
    private Handler getDataHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // The overlay is hidden before the branch, so it goes away on success and on failure
            // alike.
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ArrayList<MRBookBean> beans = (ArrayList<MRBookBean>) msg.obj;
                        if (beans != null && beans.size() > 0) {
                            meetingBean = beans.get(0);
                            initData(meetingBean);
                            // The download scan starts after initData so that seleFiles already
                            // holds the meeting's files.
                            new AutomaticTask().execute("");
                        }
                    }
                    break;
                default:
                    T.showShort(NewMeetingDetailActivity.this, msg.obj.toString());
                    break;
            }

            return true;
        }
    });
    /** 修改重复会议 **/
    private Handler repeatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://本次
                    Helper.waitingOn(baffleLayout);
                    new BookAddOrModifyTask(NewMeetingDetailActivity.this, saveHandler, null).exe(meetingBean, false,servicecount,serviceprice);
                    break;
                case 1://此后
                    Helper.waitingOn(baffleLayout);
                    new BookAddOrModifyTask(NewMeetingDetailActivity.this, saveHandler, null).exe(meetingBean, true,servicecount,serviceprice);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Answers cancelRepeatDialog; what 0 calls cancel(true, false) and what 1 calls cancel(true,
     * true), and cancel forwards the second value to bookCancel.
     */
    private Handler dialogCancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://本次
                    cancel(true, false);
                    break;
                case 1://此后
                    cancel(true, true);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Handles the save result; submit is made clickable again and the overlay removed before the
     * branch, so a failed save leaves the form usable for another try.
     */
    private Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            submitTv.setClickable(true);
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "提交成功");
                    Intent intent = new Intent("refresh_list_filter");
                    // Type 1 is added only when a schedule day was given and the new start and end
                    // no longer include it; with scheduleDay at -1 the broadcast carries only id
                    // and title.
                    if (scheduleDay != -1 && !ScheduleUtils.isInclude(scheduleDay, startTime, endTime)) {
                        intent.putExtra("type", 1);
                    }
                    intent.putExtra("id", scheduleId);
                    intent.putExtra("title", edt_theme.getText().toString());
                    sendBroadcast(intent);
                    setResult(RESULT_OK);
                    // On success the screen closes with RESULT_OK so the caller can refresh.
                    goback();
                    break;
                default:
                    T.showShort(CAMApp.getInstance(), msg.obj.toString());
                    break;
            }

            return true;
        }
    });
    
    
    /** 取消会议 */
    private Handler cancelHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
                // 更新待办
                Intent todointent = new Intent("upload_todo_list_filter");
                todointent.putExtra("function", 11);
                // The to-do broadcast carries a function code and the booking id so the to-do list
                // can update that entry.
                todointent.putExtra("id", meetingBean.getBookid());
                sendBroadcast(todointent);
                // 更新排班ui
                Intent intent = new Intent("refresh_list_filter");
                intent.putExtra("type", 1);
                intent.putExtra("id", scheduleId);
                sendBroadcast(intent);

                setResult(RESULT_OK);
                T.showShort(CAMApp.getInstance(), "取消成功");
                goback();

                break;
            case 101:
                T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
                break;
            default:
                break;
            }
            return true;
        }
    });

    /**
     * Handles one page of discussion messages, whether it came from the first load, a refresh or a
     * scroll to the bottom.
     */
    private Handler meetMsgHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // The footer returns to its idle state whatever the outcome.
            mFooterView.setState(0);
            if (msg.what == 0) {
                ArrayList<CommentBean> beans = (ArrayList<CommentBean>) msg.obj;
                Bundle bundle = msg.getData();
                // A refresh replaces the list; a load-more result is appended to the entries
                // already shown.
                if (isRefresh) {
                    msgList.clear();
                }
                msgList.addAll(beans);
                // The hasmore flag in the data bundle decides whether the footer stays visible for
                // another page.
                hasMsgMore = bundle.getBoolean("hasmore", false);
                if (hasMsgMore) {
                    mFooterView.show();
                } else {
                    mFooterView.hide();
                }
                msgAdapter.notifyDataSetChanged();
            } else {
                T.showShort(NewMeetingDetailActivity.this, (String) msg.obj);
            }
            // Visibility follows the adapter count even after an error, so messages already loaded
            // stay on screen.
            if (msgAdapter.getCount() > 0) {
                msgListview.setVisibility(View.VISIBLE);
                msgFooterLay.setVisibility(View.VISIBLE);
                noMsgLay.setVisibility(View.GONE);
            } else {
                msgListview.setVisibility(View.GONE);
                msgFooterLay.setVisibility(View.GONE);
                noMsgLay.setVisibility(View.VISIBLE);
            }
            // Releasing the guard lets ScrollLoadMore request the next page.
            isRunMsgMore = false;
            return true;
        }
    });
    
    
    /**
     * Receives taps from MsgAdapter; what 102 switches the bottom bar into reply mode for the
     * tapped comment.
     */
    private Handler adapterHandeler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102://讨论回复点击事件
                    CommentBean commentBean = (CommentBean) msg.obj;
                    if (replyInputBar != null) {
                        // Reply type 1 with the comment id as receiver and parent makes the next
                        // send a reply to that comment rather than a new message.
                        msgParentId = commentBean.commentid;
                        replyInputBar.setReplyReceiver(commentBean.commentid);
                        replyInputBar.setReplyType(1);
                        replyInputBar.requestEtFocus();
                        replyInputBar.setHint("回复 " + commentBean.staffname);
                        bottomBtnLay.setVisibility(View.GONE);
                        bottomReplayParentLay.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return true;
        }
    });


    /**
     * Applies the meeting-room config when the request succeeds with a bean; showData runs in
     * every case, so on failure the screen still loads with the defaults (timespace 5, all flags
     * false).
     */
    private Handler mrConfigHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                MRConfigBean mrConfigBean = (MRConfigBean) msg.obj;
                if (mrConfigBean != null) {
                    timespace = mrConfigBean.timespace;
                    fees = mrConfigBean.fees;
                    paidservice = mrConfigBean.paidservice;
                    servicecount = mrConfigBean.servicecount;
                    serviceprice = mrConfigBean.serviceprice;
                    writemembers = mrConfigBean.writemembers;
                }
            }
            showData();

            return true;
        }
    });

    /**
     * Fee result: what 0 formats the amount into the cost label, what 2 clears the label and shows
     * the message.
     */
    private Handler calFeesHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    if (tv_cost != null) {
                        tv_cost.setText(ApplyUtil.Money_Format.format(msg.obj));
                    }
                    break;
                case 2:
                    if (tv_cost != null) {
                        tv_cost.setText("");
                    }
                    T.showShort(NewMeetingDetailActivity.this, (String) msg.obj);
                    break;
            }
        }

    };
	
	/**
	 * Receives location fixes for check-in, stops the client after a fix, and submits a check-in
	 * reply with the coordinates.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			
			runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					// The overlay is removed first so it does not stay up when the fix is null.
					Helper.waitingOff(baffleLayout);
					
					if (location == null) {
						return;
					}
					// Stopping after the first fix keeps one tap from producing several check-in
					// replies.
					if (mLocClient != null) {
						mLocClient.stop();
					}
					
					location.getAddrStr();
					double latitude = location.getLatitude();
					double lontitude = location.getLongitude();
					
					// The overlay goes back on for the check-in request; AddReplyHandler takes it
					// off when the reply result arrives.
					Helper.waitingOn(baffleLayout);
					// reply type 4 submits the current position
					MeetReplyTask task = new MeetReplyTask(NewMeetingDetailActivity.this, new AddReplyHandler(4),null);
					task.exe(meetingBean.getBookid(), 4,null,null,latitude,lontitude,null);
				}
			});
		}
	}
	
	/**
	 * Removes the attachment whose id matches the broadcast from fileList and records it in
	 * delFileList, so submit can send its id for deletion.
	 */
	private class DelFileReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			FileBean bean;
			String fileid = intent.getStringExtra("fileid");
			
			CAMLog.v("respone", "执行");
			if(fileid != null && !fileid.equals(""))
			{
				// The loop stops at the first match, so removing while iterating does not skip an
				// element.
				for(int i=0;i<fileList.size();i++)
				{
					bean = fileList.get(i);//本地文件
					if(bean.getId().equals(fileid))
					{
						fileList.remove(bean);
						delFileList.add(bean);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				return;
			}
		}
	}
	
	/**
	 * Copies status and progress from the download service's file bean into the local entry with
	 * the same id, then redraws the file list.
	 */
	private class DownReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			FileBean bean;
			FileBean bean_service = (FileBean)intent.getSerializableExtra("extra_file_bean");
			if (bean_service != null)
			{
				for(int i=0;i<fileList.size();i++)
				{
					bean = fileList.get(i);//本地文件
					if(bean.getId().equals(bean_service.getId()))
					{
						bean.setStatus(bean_service.getStatus());
						bean.setProgress(bean_service.getProgress());
						break;
					}
				}
				
				adapter.notifyDataSetChanged();
				
			}
			else
			{
				return;
			}
		}
	}
	
	/**
	 * Records a picture deleted in the grid so submit can delete it, and moves photoUtil's index
	 * back by one.
	 */
	private class DelPicReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			PicInfo pic = (PicInfo)intent.getSerializableExtra("picinfo");
			if(pic != null)
			{
				delPicList.add(pic);
				photoUtil.subtractIndex();
			}
			else
			{
				return;
			}
		}
	}
	
	/**
	 * Passes picture updates to photoUtil, ignoring broadcasts for other records or ones that
	 * arrive before the meeting is loaded.
	 */
	private class UpdataPicReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CAMLog.v("respone", "接收到广播");
			if (photoUtil != null && meetingBean != null)
			{
				CAMLog.v("respone", "接收到广播1");
				String recordId = intent.getStringExtra("recordid");
				// An empty or different record id means the update belongs to another meeting.
				if (TextUtils.isEmpty(recordId)|| !recordId.equals(meetingBean.getBookid())) {
					return;
				}
				photoUtil.updatePic(intent);
			}
		}
	}


    /**
     * Reads the intent, builds the views and an empty file list, then either waits for the config
     * request or applies the cached config and shows the data at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSystemBar runs before super.onCreate and before the content view is set.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetdetail_new);
        meetingBean = (MRBookBean) getIntent().getSerializableExtra("extra_bean");
        pushMeetId = getIntent().getStringExtra("extra_push_meetid");
        isFromNeedDealt = getIntent().getBooleanExtra("is_from_needdealt", false);
        scheduleId = getIntent().getStringExtra("extra_schedule_meetid");
        // -1 marks a caller that did not open this screen from a schedule day.
        scheduleDay = getIntent().getLongExtra("extra_schedule_day", -1);
        backStr = getIntent().getStringExtra("back");
        app = CAMApp.getInstance();
        seleFiles= new HashMap<>();
        // format must exist before showData fills the time labels.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // Creates fileList and its adapter before initData adds documents; initReject later
        // recreates them with type 3.
        initListView(-1);
        // A config already cached on CAMApp is reused; otherwise mrConfigHandler applies the
        // fetched one and calls showData.
        if (CAMApp.getInstance().mrConfigBean == null) {
            baffleLayout.setVisibility(View.VISIBLE);
            new GetMRConfigTask(this, mrConfigHandler, null).getMRConfig();
        } else {
            timespace = CAMApp.getInstance().mrConfigBean.timespace;
            fees = CAMApp.getInstance().mrConfigBean.fees;
            paidservice = CAMApp.getInstance().mrConfigBean.paidservice;
            servicecount = CAMApp.getInstance().mrConfigBean.servicecount;
            serviceprice = CAMApp.getInstance().mrConfigBean.serviceprice;
            writemembers = CAMApp.getInstance().mrConfigBean.writemembers;
            showData();
        }
    }

    /**
     * Loads the screen from the passed bean, or fetches the meeting by pushed id when there is
     * none, or shows a no-data toast when neither is present.
     */
    private void showData() {
        if (meetingBean != null) {
            initData(meetingBean);
            new AutomaticTask().execute("");
        } else {
            if (TextUtils.isEmpty(pushMeetId)) {
                // With no bean and no id nothing is loaded, and the screen stays empty apart from
                // the toast.
                T.showShort(NewMeetingDetailActivity.this, "无数据");
            } else {
                baffleLayout.setVisibility(View.VISIBLE);
                MRBookTask task = new MRBookTask(this, getDataHandler, null);
                task.getMyMeet(pushMeetId);
            }
        }
    }

    /**
     * Runs automaticDownLoad off the UI thread; the returned value is not used.
     */
    class AutomaticTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }
    }

    /**
     * 初始化数据
     *
     * @param bean 传进来的会议类
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void initData(MRBookBean bean) {
        // A summary body is built for this meeting and added to the summary tab, which displays it
        // when the tab is opened.
        summaryDetailBody=new MeetSummaryBody(NewMeetingDetailActivity.this,bean.getBookid(),bean.getTopic(),bean.summaryid);
        summaryDetailLay.addView(summaryDetailBody);
        // The loaded times seed both the label times and the editable times read by pickers and
        // checks.
        mrstartTime = bean.getStartTime();
        startTime = bean.getStartTime();
        mrendTime = bean.getEndTime();
        endTime = bean.getEndTime();
        // The presenter flag is also written to the static ModifyMSActivity.isPresenter, which
        // that screen reads.
        if (bean.presenter != null && !TextUtils.isEmpty(bean.presenter.getId())
                && bean.presenter.getId().equals(CAMApp.getInstance().getSelfId())){
            ModifyMSActivity.isPresenter = true;
            isPresenter = true;
        }
        else {
            ModifyMSActivity.isPresenter = false;
            isPresenter = false;
        }
        // Convener status decides between the editable and the read-only layout in initHasPassMeet
        // and who may delete any picture or file.
        if (bean.convener.equals(app.getSelfId())) {
            isConvener = true;
        } else {
            isConvener = false;
        }
        tv_state.setText(GetAttdsCCsUtil.getMyMeetStateStr(bean.getState()));
        // Members are grouped once here; AddReplyHandler regroups them after each reply.
        MeetAttdsCCs attdsCCs = GetAttdsCCsUtil.getAttdsCCs(bean.members);
        oldNoReplyList = attdsCCs.noReplys;
        oldReplyNoAttdList = attdsCCs.replyNoAttds;
        oldReplyAttdList = attdsCCs.replyAttds;
        oldCheckList = attdsCCs.checkAttds;
        memberAttdsTv.setText(GetAttdsCCsUtil.getMeetAttdMembers(attdsCCs.counts));

        // States 0 and 3 both use initHasPassMeet without the past flag, state 4 with it; states
        // 1, 2 and 5 use their own setup.
        switch (bean.getState()) {
            case 0:// 未开始
                needListenBack = true;
                initHasPassMeet(bean, false);
                break;
            case 1:// 待审核
                initUnAudit(bean);
                break;
            case 2:// 已驳回
                initReject(bean);
                cancel2Del(bean);
                break;
            case 3:// 进行中
                needListenBack = true;
                initHasPassMeet(bean, false);
                break;
            case 4:// 已结束
                needListenBack = true;
                initHasPassMeet(bean, true);
                break;
            case 5:// 已取消
                initCancel(bean);
                break;
            default:
                break;
        }
        // The message adapter is created for every state so later handlers can rely on it.
        msgAdapter = new MsgAdapter(this, msgList, adapterHandeler);
        msgListview.setAdapter(msgAdapter);
        // Rejected and pending meetings load no messages; other states fetch the first 20 from
        // offset 0.
        if (bean.getState() != 2 && bean.getState() != 1) {
            GetMeetMsgListTask task = new GetMeetMsgListTask(NewMeetingDetailActivity.this, meetMsgHandler, null);
            task.exe(bean.getBookid(), 0, 20);
        }
        // The audit trail appears only when the booking carries audit records.
        if (bean.auditrecordlist != null && bean.auditrecordlist.size() > 0) {
            auditLay.setVisibility(View.VISIBLE);
            AuditTrackAdapter adapter = new AuditTrackAdapter(this, bean.auditrecordlist);
            auditListview.setAdapter(adapter);
        } else {
            auditLay.setVisibility(View.GONE);
        }
    }

	/**
	 * Fills the form in editable mode, for pending meetings and, through initHasPassMeet, for
	 * not-started meetings the user convened. It requests the room list so the room and fee rows
	 * can be hidden when no room exists, and attaches pickers for room, time, attendees, copies,
	 * host, remind, repeat, check-in, files and services.
	 */
	private void initUnAudit(final MRBookBean mrBean) {

        // RoomlistHandler takes the overlay off when the room list arrives.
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

        // The labels are the source of truth for times at submit, which parses them back with
        // format.
        startTimeTv.setText(startTime);
        finishTimeTv.setText(finishTime);

        // true opens the start picker, false the end picker.
        startTimeTv.setOnClickListener(new TimeChooseListener(true));
        finishTimeTv.setOnClickListener(new TimeChooseListener(false));
        //会议仅进度信息 结束

        //会议室主题部分 开始

        tv_meetRoom.setText(mrBean.getRoomName());
        // The clear button shows only when a room is named.
        if (TextUtils.isEmpty(mrBean.getRoomName())) {
            meetRoomClearLay.setVisibility(View.GONE);
        } else {
            meetRoomClearLay.setVisibility(View.VISIBLE);
        }

        // selectedBean is built once from the loaded room; the listener passes it to
        // SelectMeetingRoomActivity as the preselection whenever roomId is non-empty.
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

                if (!StringUtil.isEmpty(roomId)) {
                    intent.putExtra("meetingroom", selectedBean);
                }
                startActivityForResult(intent, FORRESULT_CHOOSEMEETROOM);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // The cost row shows when the booking already has a fee or fee calculation is enabled; a
        // positive fee is formatted, otherwise the label reads 0.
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
            // Location becomes editable; submit reads it into mrlocation and rejects an empty
            // value.
            edt_loc.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mrBean.getLocation())) {
                edt_loc.setText(mrBean.getLocation());
            }

            //参与人员
            {
                // Attendee and copy rows open the staff picker; their results are handled under
                // FORRESULT_ATTDS and FORRESULT_CCS.
                attdsLayout.setOnClickListener(new AttdsListener());

                // The bean's list replaces the field only when non-empty; otherwise the empty list
                // from the field initializer stays.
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
            	// With writemembers the count is editable; zero or a negative count leaves the
            	// field blank.
            	memcountLay.setVisibility(View.VISIBLE);
				tv_memcount.setVisibility(View.GONE);
				edt_memcount.setVisibility(View.VISIBLE);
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
                    // hostStaff may be null when the presenter is not in the tenant's staff map.
                    tv_host.setText(mrBean.presenter.getName());

                    hostStaff = (Staff) app.getStaffMap(app.getTenant(), false).get(
                            mrBean.presenter.getId());
                    hostLay.setOnClickListener(new HostListener());
                }
            }

            //音视频会议
            {
                // The video switch is editable here; the external invite list shows only while
                // video is on.
                sbtn_avMeet.setStatus(mrBean.videomeeting);
                sbtn_avMeet.setClickable(true);
                inviteExternalLay.setClickable(true);
                if (mrBean.videomeeting) {
                    inviteExternalLay.setVisibility(View.VISIBLE);
                    externalListview.setVisibility(View.VISIBLE);

                    if (mrBean.externallist != null) {
                        externalList = mrBean.externallist;
                        // true enables swiping on the invite list so entries can be removed.
                        updateInviteList(true);
                    }
                } else {
                    inviteExternalLay.setVisibility(View.GONE);
                    externalListview.setVisibility(View.GONE);
                }
            }

            //公开会议
            {
                // The public switch is made clickable after setSlipBtnSize disabled it in
                // initView.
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
            // Remind fields are copied so RemindListener can reopen the picker with the current
            // choice.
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
            // setRepeatfinshText is called only when a rule exists because it reads
            // repeatBean.endType.
            if (mrBean.repeattype != null) {
                repeatBean = mrBean.repeattype;
                setRepeatText();
                setRepeatfinshText();

                // Mode 0 is the non-repeating rule, so cancel and submit skip the scope dialog.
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
            if (mrBean.check != null) {
                meetCheck = mrBean.check;
                checkTv.setText(meetCheck.getLocName());
                checkClearLay.setVisibility(View.VISIBLE);
            }
            // true lets the check-in screen show its save button, so the location can be changed.
            checkLayout.setOnClickListener(new CheckOnClickListener(true));
            checkClearLay.setOnClickListener(new ClearCheckOnClickListener());
        }
        //签到 结束


        //会议照片
        ArrayList<PicInfo> pictures = mergeLocalAndSucPic(mrBean.pictures,
                mrBean.getBookid());
        // Pictures from the server are merged with ones stored locally for this booking; the
        // presenter or convener may delete any of them.
        if (pictures != null && pictures.size() > 0) {
            photoUtil.canDelAll = isPresenter || isConvener;
            photoUtil.setPic(pictures, "");
        }

        //文件
        fileLay.setOnClickListener(new FileOnclick());
        // Server documents are merged with local ones, then added to fileList and indexed in
        // seleFiles for automatic download.
        ArrayList<FileBean> documents = mergeLocalAndSucFile(mrBean.documents,
                mrBean.getBookid());

        if (documents != null && documents.size() > 0) {
            fileList.addAll(documents);
            adapter.canDelAll = isPresenter || isConvener;
            adapter.notifyDataSetChanged();

            initListMap();
        }

        //费用服务项目
        {
            // The service section shows when the booking has services or paid services are
            // enabled; otherwise it is hidden.
            if ((mrBean.paidservices != null && mrBean.paidservices.size() > 0)
                    || paidservice) {
                if (mrBean.paidservices != null && mrBean.paidservices.size() > 0) {
                    // When prices are hidden, a trailing total row is removed before the list is
                    // displayed.
                    if(!serviceprice)
                        removeSum(mrBean);
                    paidservices = mrBean.paidservices;
                    serviceAdapter.setList(paidservices, servicecount, serviceprice);
                }

                // Only with paidservice enabled can the list be edited in CostServiceActivity;
                // otherwise the chooser arrow is hidden.
                if (paidservice) {
                    serviceLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMeetingDetailActivity.this, CostServiceActivity.class);
                            intent.putExtra("compensates", mrBean.paidservices);
                            intent.putExtra("servicecount", servicecount);
                            intent.putExtra("serviceprice", serviceprice);
                            startActivityForResult(intent, FORRESULT_COSTSERVICE);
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

        // Messages are hidden here; initHasPassMeet shows them again afterwards for not-started
        // meetings.
        msgLay.setVisibility(View.GONE);
        cancelTv.setVisibility(View.VISIBLE);
        submitTv.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the invite adapter on first use and afterwards only swaps in the list; writable
     * turns swipe-to-remove on or off.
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
     * Sets up not-started, running and finished meetings. A convener of a not-started meeting gets
     * the editable form plus attendance and check-in rules; everyone else gets a read-only form
     * where only pictures and files change. Afterwards the bottom reply buttons are set by the
     * past flag and by whether the user has checked in.
     */
    private void initHasPassMeet(MRBookBean mrBean, boolean isPast) {

        if (mrBean.convener.equals(app.getSelfId())) {//作为发起人
            // Only a not-started meeting stays editable for its convener.
            if (mrBean.getState() == 0) {//未审批状态

                //初始化未审批状态的内容
                initUnAudit(mrBean);

                //参会人员情况
                memerAttdsLayout.setVisibility(View.VISIBLE);
                memerAttdsLayout.setOnClickListener(new MeetAttdsListener());

                // The bottom check-in button appears once the current time reaches the start check
                // time; before that it stays hidden.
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
                // After check-in opens, the check-in settings are locked: no clear button and the
                // location screen without a save button.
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
                // Convener of a running or ended meeting: initOnlyPicFileEnable gives the
                // read-only layout before the cancel button is adjusted.
                applyLay.setVisibility(View.GONE);

                // State 3 hides the cancel button; other states here turn it into a delete button.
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

        // Submit stays visible; for states other than 0 and 1 submit sends only pictures and
        // files.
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
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                ArrayList<MRBookBean> data = (ArrayList<MRBookBean>) msg.obj;
                // Only an empty room list hides the rows; a failed request leaves them as they
                // were.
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
            // repeat editor page inside NewMissionActivity. The result comes back under
            // FORRESULT_REPEAT.
            intent.addCategory("com.moon.android.intent.category.WEEX");
            intent.putExtra("page", 4);
            // MRUtil.swichRepeatMap turns the current rule into the map the repeat page edits; the
            // edited map returns under the key map.
            HashMap<String, Object> attsMap = MRUtil.swichRepeatMap(repeatBean);
            intent.putExtra("map", attsMap);
            intent.putExtra("url", "file://assest/mission/RepetitionView.js");
            startActivityForResult(intent, FORRESULT_REPEAT);
        }
    }

    /**
     * 重复结束点击事件
     */
    private class RepeatFinishOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // MRFinishActivity returns a whole RepeatBean, but the result branch keeps only its
            // end settings and restores the pattern from the booking.
            Intent intent = new Intent();
            intent.setClass(NewMeetingDetailActivity.this,MRFinishActivity.class);
            intent.putExtra("repeatbean", repeatBean);
            startActivityForResult(intent, FORRESULT_REPEATEND);
        }
    }

    /**
     * Clearing sets meetCheck to null, so buildMeetingBean saves the booking without check-in.
     */
    private class ClearCheckOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            meetCheck = null;
            checkTv.setText("");
            checkClearLay.setVisibility(View.GONE);
        }
    }

    /**
     * The picked host is written into hostStaff and meetingBean.presenter at once, before any
     * submit.
     */
    private class HostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewMeetingDetailActivity.this,
                    SelectStaffActivity.class);
            // Type 1 with hasSelf lets the user pick the host, including themselves. The result
            // returns under FORRESULT_HOST.
            intent.putExtra("type", 1);
            intent.putExtra("hasSelf", true);
            startActivityForResult(intent, FORRESULT_HOST);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Shows the booking read-only except for pictures and files, which remain addable; it is used
     * for meetings the user cannot edit and for started or ended meetings. Rows with data open
     * viewers instead of pickers, and empty rows show the empty text with their arrow hidden.
     */
    private void initOnlyPicFileEnable(MRBookBean data) {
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

        roomId = data.getRoomid();
        // With a room, the row opens the room detail read-only; without one, the room and cost
        // rows are hidden.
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
        tv_loc.setVisibility(View.VISIBLE);
        edt_loc.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(data.getLocation())){
            edt_loc.setText(data.getLocation());
            tv_loc.setText(data.getLocation());
        }
        // Attendee and copy rows open a member list rather than the picker.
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
        // The member count shows as plain text; a zero or negative count leaves it blank.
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
        // The host row opens a profile only when the presenter is found in the staff map;
        // otherwise its arrow is hidden.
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
        // Both switches show the saved value and are disabled; the invite row is hidden and the
        // invite list, when video is on, is shown without swipe.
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
        memerAttdsLayout.setVisibility(View.VISIBLE);
        memerAttdsLayout.setOnClickListener(new MeetAttdsListener());

        // 内容
        edt_content.setVisibility(View.VISIBLE);
        // Content is shown disabled and unfocusable; when empty it shows the empty text.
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
            // The check-in row is shown only for a usable location: both coordinates are numbers
            // and Helper.isLocFailed does not flag them.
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
            photoUtil.canDelAll=isPresenter||isConvener;
            photoUtil.setPic(picInfos, "");
        }

        // 附件
        fileLay.setOnClickListener(new FileOnclick());
        ArrayList<FileBean> files = mergeLocalAndSucFile(data.documents, data.getBookid());
        if(files!=null&&files.size()>0) {
            fileList.addAll(files);
            adapter.canDelAll = isPresenter||isConvener;
            adapter.notifyDataSetChanged();
            initListMap();
        }

        // 服务
        if (data.paidservices != null && data.paidservices.size() > 0
                || paidservice) {
            // The service chooser arrow is hidden; an empty service list shows the empty text.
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
        
        // The check-in button follows the same time rule as in the convener branch: shown from the
        // start check time on.
        if(data.check!=null) {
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
     * Shows a booking fully read-only with no messages, cancel or submit; it handles rejected
     * meetings and, through initCancel, cancelled ones. Pictures use a separate grid helper and
     * attachments a non-deletable adapter.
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
            // The picture label is padded with more full-width spaces when the empty text follows
            // it instead of the grid.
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

            // 1006 is the value of FORRESULT_CHECK, and the result is read in case 1006 of
            // onActivityResult.
            startActivityForResult(intent, 1006);
        }

    }



    /**
     * Shows a cancelled booking like a rejected one, then adds the delete button, the convener row
     * for other users, and the message section, whose messages initData loads because this state
     * is neither 1 nor 2.
     */
    private void initCancel(MRBookBean mMeetingBean) {
        initReject(mMeetingBean);
        cancel2Del(mMeetingBean);
        if (!mMeetingBean.convener.equals(app.getSelfId())) {
            applyLay.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(mMeetingBean.convenername)) {
                tv_apply.setText(mMeetingBean.convenername);
            }
            Staff mStaff = (Staff) app.getStaffMap(app.getTenant(), false)
                    .get(mMeetingBean.convener);
            if (mStaff != null) {
                applyLay.setOnClickListener(new ShowProfileListener(mStaff));
            } else {
                img_apply.setVisibility(View.GONE);
            }
        }
        msgLay.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the cancel button's text and listener, so the same button deletes the booking
     * through DeleteListener.
     */
    private void cancel2Del(MRBookBean mMeetingBean) {

        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setText(getResources().getString(R.string.delete));
        cancelTv.setOnClickListener(new DeleteListener(mMeetingBean));
    }

    /**
     * Routes picker results. With RESULT_OK, the contact pick is handled first and other codes go
     * through the switch; for any other result code, photo failures show a toast and FileActivity
     * results add the picked files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == FORRESULT_SELECTEXTERNAL) {
                // contact picked from the address book: read its number and name
                ContentResolver reContentResolverol = getContentResolver();
                // The contact row id is taken from the encoded path from its seventh character on
                // and used in the _id filter of the phone query.
                long cid = Long.parseLong(data.getData().getEncodedPath()
                        .toString().substring(6));
                String string = "";
                String name = "";
                Cursor phonecCursor = reContentResolverol
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                CustomerContant.PHONES_PROJECTION, "_id=" + cid,
                                null, null
);
                if (phonecCursor != null) {
                    // Each row overwrites number and name, so with several rows the last one is
                    // used.
                    while (phonecCursor.moveToNext()) {
                        String strPhoneNumber = phonecCursor.getString(0);
                        name = AddStaffActivity.replaceBlank(phonecCursor.getString(1));
                        // drop the country prefix
                        if (strPhoneNumber.startsWith("+86")) {
                            strPhoneNumber = strPhoneNumber.substring(3);
                        }
                        string = AddStaffActivity.replaceBlank(strPhoneNumber);
                    }
                    phonecCursor.close();
                }

                // Dashes are removed after blanks, so the stored mobile holds digits only when the
                // contact used spaces and dashes as separators.
                string = string.replaceAll("-", "");


                // A contact is added only with both a number and a name; otherwise the toast
                // points at a possibly denied contacts permission.
                if(!TextUtils.isEmpty(string)&&!TextUtils.isEmpty(name)){
                    Staff st = new Staff();
                    st.setName(name);
                    st.setDefaultMobile(string);
                    // The number is checked against attendees, copies and current invitees in
                    // turn; the first match stops the search and the contact is not added.
                    boolean isExist = false;
                    for (int j = 0; j < attdsChoiced.size(); j++) {
                        if (string.equals(attdsChoiced.get(j)
                                .getDefaultMobile())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        for (int j = 0; j < ccsChoiced.size(); j++) {
                            if (string.equals(ccsChoiced.get(j)
                                    .getDefaultMobile())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        for (int j = 0; j < externalList.size(); j++) {
                            if (string.equals(externalList.get(j)
                                    .getDefaultMobile())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if(isExist){
                        T.showShort(this,"有重复人员，已去重");
                    }else{
                        externalList.add(st);
                        updateInviteList(true);
                    }
                }else{
                    T.showShort(this,"未获取数据，请查看是否禁用通讯录权限");
                }


            } else {
                switch (requestCode) {
                    // A new room fills the room label and, when the room has one, the location,
                    // then recalculates the fee with toasts enabled so missing times or room are
                    // reported.
                    case FORRESULT_CHOOSEMEETROOM:
                        MRBookBean mrBean = (MRBookBean) data
                                .getSerializableExtra("meetingroom");
                        roomId = mrBean.getRoomid();
                        roomName = mrBean.getRoomName();
                        tv_meetRoom.setText(roomName);
                        if (!StringUtil.isEmpty(mrBean.getLocation())) {
                            tv_loc.setText(mrBean.getLocation());
                            edt_loc.setText(mrBean.getLocation());
                        }
                        meetRoomClearLay.setVisibility(View.VISIBLE);
                        calMRFees(true);
                        break;
                    case FORRESULT_ATTDS:
                        // An empty result clears the label and breaks out before the copies and
                        // invite lists are touched.
                        attdsChoiced = (ArrayList<Staff>) data
                                .getSerializableExtra("newList");
                        if (attdsChoiced != null && attdsChoiced.size() > 0) {
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));
                            // changeMembers removes from the copy list anyone who is now an
                            // attendee.
                            changeMembers(attdsChoiced, ccsChoiced);
                        } else {
                            attdsTv.setText("");
                            break;
                        }
                        if (ccsChoiced != null && ccsChoiced.size() > 0) {
                            ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                        } else {
                            ccsTv.setText("");
                        }
                        // For each attendee, at most one invitee with the same mobile is removed;
                        // the list is redrawn only when something was removed.
                        if(externalList.size()>0) {
                            boolean isRepeat = false;
                            for (int i = 0; i < attdsChoiced.size(); i++) {
                                for (int j = 0; j < externalList.size(); j++) {
                                    if (externalList.get(j).getDefaultMobile().equals(attdsChoiced.get(i).getDefaultMobile())) {
                                        externalList.remove(j);
                                        isRepeat = true;
                                        break;
                                    }
                                }
                            }
                            if (isRepeat) {
                                T.showShort(this, "有重复人员，已去重");
                                updateInviteList(true);
                            }
                        }
                        break;
                    case FORRESULT_CCS:
                        // Same flow as the attendee result with the roles swapped: new copies are
                        // removed from attendees and from the invite list.
                        ccsChoiced = (ArrayList<Staff>) data
                                .getSerializableExtra("newList");
                        if (ccsChoiced != null && ccsChoiced.size() > 0) {
                            ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                            changeMembers(ccsChoiced, attdsChoiced);
                        } else {
                            ccsTv.setText("");
                            break;
                        }
                        if (attdsChoiced != null && attdsChoiced.size() > 0) {
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));
                        } else {
                            attdsTv.setText("");
                        }
                        if(externalList.size()>0) {
                            boolean isRepeat = false;
                            for (int i = 0; i < ccsChoiced.size(); i++) {
                                for (int j = 0; j < externalList.size(); j++) {
                                    if (externalList.get(j).getDefaultMobile().equals(ccsChoiced.get(i).getDefaultMobile())) {
                                        externalList.remove(j);
                                        isRepeat = true;
                                        break;
                                    }
                                }
                            }
                            if (isRepeat) {
                                T.showShort(this, "有重复人员，已去重");
                                updateInviteList(true);
                            }
                        }
                        break;
                    // The picked staff becomes the presenter both locally and in the booking.
                    case FORRESULT_HOST:
                        hostStaff = (Staff) data.getSerializableExtra("staff");
                        meetingBean.presenter = hostStaff;
                        tv_host.setText(hostStaff.getName());
                        break;
                    case FORRESULT_REMIND:
                        // 9700 means minutes before the start, 9800 a fixed instant; the text is
                        // updated only when the choice passes its checks, since a rejected choice
                        // returns early.
                        int remind = data.getIntExtra("extra_remind_type",
                                9700);
                        remindtime = (ArrayList<Integer>) data
                                .getSerializableExtra("method");
                        switch (remind) {
                            case 9700:
                                // remind a number of minutes before the start
                                int interval = data.getIntExtra("extra_remind_advance_value", -1);
                                if (interval == -1) {
                                    remindType = -1;
                                    remindtime = new ArrayList<Integer>();
                                } else {
                                    // Minutes become milliseconds before subtracting; for example,
                                    // an interval of 15 gives 900000 ms, so a start at 10:00
                                    // reminds at 09:45, rejected if 09:45 has already passed.
                                    long t = startTime - (interval * 60000);
                                    if (t < System.currentTimeMillis()) {
                                        T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                                        return;
                                    } else {
                                        remindType = 0;
                                    }
                                }
                                remindspaceMinute = interval;
                                break;
                            case 9800:
                                // remind at a fixed time
                                long time = data.getLongExtra("extra_remind_time_value", 0l);
                                // A fixed remind instant must lie between now and the meeting
                                // start.
                                if (time > startTime) {
                                    T.showLong(CAMApp.getInstance(), "提醒时间不能晚于会议开始时间");
                                    return;
                                }
                                if (time < System.currentTimeMillis()) {
                                    T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                                    return;
                                }
                                remindType = 1;
                                remindspaceTime = time;
                                break;
                            default:
                                remindType = -1;
                                break;
                        }
                        remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(
                                remindType, remindspaceTime, remindspaceMinute,
                                remindtime));
                        break;
                    // meetCheck takes the result as returned; the label and clear button update
                    // only when the location has a name.
                    case 1006:
                        meetCheck = (MeetingCheck) data.getSerializableExtra("extra_check");
                        if (meetCheck != null
                                && !StringUtil.isEmpty(meetCheck.getLocName())) {
                            checkTv.setText(meetCheck.getLocName());
                            checkClearLay.setVisibility(View.VISIBLE);
                        }
                        break;
                    case FORRESULT_CHOOSEAT:
                        Staff sLister = (Staff) data.getSerializableExtra("staff");
                        summaryDetailBody.setAtStaff(sLister);
                        break;
                    case FORRESULT_MSGDETAIL: {
                        // The refresh asks for at least as many messages as are loaded: 20 when 20
                        // or fewer are shown, otherwise one more than the current count, for
                        // example 36 after 35.
                        isRefresh = true;
                        int visibleCount = 20;
                        if (msgList.size() > 20) {
                            visibleCount = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(
                                this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0,
                                        visibleCount);
                    }
                    break;
                    case FORRESULT_REPEAT:
                        HashMap<String, Object> reSulthashMap = (HashMap<String, Object>) data
                                .getSerializableExtra("map");
                        // The repeat page returns only the pattern, so the end type, count and
                        // date are carried over from the booking's current rule.
                        repeatBean = MRUtil.swichRepeat(reSulthashMap);
                        if (meetingBean.repeattype != null) {
                            repeatBean.endType = meetingBean.repeattype.endType;
                            repeatBean.count = meetingBean.repeattype.count;
                            repeatBean.date = meetingBean.repeattype.date;
                        }
                        meetingBean.repeattype = repeatBean;
                        setRepeatText();
                        setRepeatfinshText();
                        break;
                    case FORRESULT_REPEATEND:
                        repeatBean = (RepeatBean) data
                                .getSerializableExtra("repeatbean");
                        // The end screen's result keeps the booking's mode, interval and week or
                        // month days, so only the end settings change.
                        if (meetingBean.repeattype != null) {
                            repeatBean.mode = meetingBean.repeattype.mode;
                            repeatBean.space = meetingBean.repeattype.space;
                            repeatBean.everyWeek = meetingBean.repeattype.everyWeek;
                            repeatBean.everyMonth = meetingBean.repeattype.everyMonth;
                        }
                        meetingBean.repeattype = repeatBean;
                        setRepeatfinshText();
                        break;
                    case FORRESULT_COSTSERVICE: {
                        ArrayList<CompensatesBean> costs = (ArrayList<CompensatesBean>) data
                                .getSerializableExtra("compensates");
                        if (costs == null || costs.size() <= 0) {
                            break;
                        }
                        // The total multiplies price by count for each row; for example, 50 × 2
                        // and 30 × 1 give 130.
                        ArrayList<CompensatesBean> arrayscosts = MRUtil.getShowCosts(costs);
                        double totl = 0;
                        for (int i = 0; i < arrayscosts.size(); i++) {
                            totl += arrayscosts.get(i).price * arrayscosts.get(i).count;
                        }
                        // With prices shown a total row is appended, so a list of size 1 holds
                        // only the total and the list is hidden; without prices, only an empty
                        // list is hidden.
                        if (serviceprice) {
                            // extra row holding the total price
                            CompensatesBean compensatesBean = new CompensatesBean();
                            compensatesBean.name = "服务设施合计";
                            compensatesBean.price = totl;
                            compensatesBean.count = 0;
                            arrayscosts.add(compensatesBean);
                            meetingBean.paidservices = arrayscosts;
                            paidservices = arrayscosts;
                            if (arrayscosts.size() == 1) {
                                serviceListView.setVisibility(View.GONE);
                            } else {
                                serviceListView.setVisibility(View.VISIBLE);
                                serviceAdapter.setList(arrayscosts, servicecount,
                                        serviceprice);
                            }
                        } else {
                            meetingBean.paidservices = arrayscosts;
                            paidservices = arrayscosts;
                            if (arrayscosts.size() == 0) {
                                serviceListView.setVisibility(View.GONE);
                            } else {
                                serviceListView.setVisibility(View.VISIBLE);
                                serviceAdapter.setList(arrayscosts, servicecount, serviceprice);
                            }
                        }
                    }
                    break;
                    // After the settings screen, the permission is asked again with no dialog, so
                    // a second denial ends with a short toast rather than another prompt.
                    case FORRESULT_PERMISSION:
                        getPermission(false);
                        break;
                    case 1024:
                        // These results are forwarded to photoUtil's notify handler under the
                        // request code.
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                String picname = bundle.getString("picname");
                                if (picname != null && picname.equals("")) {
                                    Message message = new Message();
                                    message.obj = picname;
                                    message.what = 1024;
                                    photoUtil.getNotifyChangePhoto().sendMessage(
                                            message);
                                } else {
                                    photoUtil
                                            .getNotifyChangePhoto()
                                            .sendEmptyMessage(
                                                    1024);
                                }
                            } else
                                photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                        1024);
                        } else {
                            photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                    1024);
                        }
                        break;
                    case 1025:
                        ArrayList<String> tmppiclist = (ArrayList<String>) data
                                .getSerializableExtra("piclist");
                        Message message = new Message();
                        message.what = 1025;
                        message.obj = tmppiclist;
                        photoUtil.getNotifyChangePhoto().sendMessage(message);
                        break;
                    // The picked image's file path is read from the media store's data column and
                    // sent to photoUtil under what 1028; a missing cursor or null data shows a
                    // toast.
                    case 1026:
                        if (data != null) {
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor actualimagecursor = getContentResolver().query(
                                    uri, proj, null, null, null);
                            if (actualimagecursor != null) {
                                int actual_image_column_index = actualimagecursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                actualimagecursor.moveToFirst();
                                String img_path = actualimagecursor
                                        .getString(actual_image_column_index);
                                Message msg = new Message();
                                msg.what = 1028;
                                msg.obj = img_path;
                                photoUtil.getNotifyChangePhoto().sendMessage(msg);
                            } else {
                                Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 1027:
                        // Paths from PhotoActivity are sent to photoUtil under what 1028, after
                        // the overlay is shown.
                        if (data != null) {
                            baffleLayout.setVisibility(View.VISIBLE);
                            ArrayList<String> paths = data
                                    .getStringArrayListExtra(PhotoActivity.PATHS);
                            Message msg = new Message();
                            msg.what = 1028;
                            msg.obj = paths;
                            photoUtil.getNotifyChangePhoto().sendMessage(msg);
                        } else {
                            Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }else{
            if(requestCode==1027 || requestCode==1026){
                Toast.makeText(this,"获取照片失败",Toast.LENGTH_SHORT).show();
            }else if(requestCode==FORRESULT_FILE){
                if(data!=null){
                    ArrayList<FileBean> tmpList=(ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
                    ArrayList<FileBean> reFiles=new ArrayList<>();
                    if(tmpList!=null&&tmpList.size()>0){
                        for(int i=0;i<tmpList.size();i++){
                            FileBean fileBean=tmpList.get(i);
                            // Files are added until the list holds 5; with 3 already attached and
                            // 4 picked, 2 are added and the limit toast stops the loop.
                            if(fileList.size()>=5) {
                                T.showLong(this,"最多只能上传5个附件");
                                break;
                            }
                            fileBean.setStaffId(app.getSelfId());
                            // A file without an id gets the MD5 of a random UUID, so the progress
                            // receivers and seleFiles can match it.
                            if(fileBean.getId()==null||fileBean.getId().equals("")){
                                fileBean.setId(MD5.encode(UUID.randomUUID().toString()));
                            }
                            // The add flag marks the file for upload; buildPicFileBean sends only
                            // flagged files as new documents.
                            fileBean.setAdd(true);
                            fileList.add(fileBean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Creates a fresh fileList and MeetFileAdapter pair; type is passed to the adapter, -1 for the
     * normal list and 3 for the rejected layout.
     */
    private void initListView(int type) {
        fileList=new ArrayList<>();
        adapter=new MeetFileAdapter(this,fileList,type);
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fileListView.setDividerHeight(0);

    }
    /**
     * Rebuilds the id map from fileList; when two files share an id, the later one wins.
     */
    private void initListMap(){
        seleFiles.clear();
        seleFiles=new HashMap<>();
        for(int i=0;i<fileList.size();i++){
            seleFiles.put(fileList.get(i).getId(),fileList.get(i));
        }
    }


	private class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			submit();
		}
	}


	/**
	 * Finds and sizes the views, wires the tabs, bottom reply buttons, collapsible audit and
	 * message sections, and the room clear and cancel buttons, then creates the picture helper and
	 * service adapter used by every state's setup.
	 */
	private void initView() {
		lp=CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffleView.findViewById(R.id.progressBar1));


		RelativeLayout titleLay=(RelativeLayout)findViewById(R.id.meeting_detail_title);
		ImageView back= (ImageView) findViewById(R.id.meeting_detail_back);
		RelativeLayout layoutBack=(RelativeLayout) findViewById(R.id.meeting_detail_back_layout);
		topLay=(LinearLayout)findViewById(R.id.topLay);
		topLine=findViewById(R.id.topLine);
		cancelTv = (TextView) findViewById(R.id.cancelTv);
		submitTv = (TextView) findViewById(R.id.submitTv);
		titleMeetBtnLay = (RelativeLayout) findViewById(R.id.titleMeetBtnLay);
		infoLay=(RelativeLayout)findViewById(R.id.infoLay);
		infoDetailLay=(RelativeLayout)findViewById(R.id.infoDetailLay);
		tv_info=(TextView)findViewById(R.id.tv_info);
		infoLine=findViewById(R.id.infoLine);
		infoDetailView=findViewById(R.id.infoDetailView);
		summaryLay=(RelativeLayout)findViewById(R.id.summaryLay);
		tv_summary=(TextView)findViewById(R.id.tv_summary);
		summaryLine=findViewById(R.id.summaryLine);
		summaryDetailLay=(LinearLayout)findViewById(R.id.summaryDetailLay);

		RelativeLayout avLay;

		// The info tab shows the detail view and the title buttons; the summary tab hides both.
		infoLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDetailLay.setVisibility(View.VISIBLE);
				tv_info.setTextColor(Color.parseColor("#00C5FF"));
				infoLine.setVisibility(View.VISIBLE);
				topLine.setVisibility(View.GONE);
				summaryDetailLay.setVisibility(View.GONE);
				summaryLine.setVisibility(View.GONE);
				tv_summary.setTextColor(Color.parseColor("#333333"));
				titleMeetBtnLay.setVisibility(View.VISIBLE);

			}
		});
		summaryLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDetailLay.setVisibility(View.GONE);
				tv_info.setTextColor(Color.parseColor("#333333"));
				infoLine.setVisibility(View.GONE);
				topLine.setVisibility(View.VISIBLE);
				summaryDetailLay.setVisibility(View.VISIBLE);
				summaryLine.setVisibility(View.VISIBLE);
				tv_summary.setTextColor(Color.parseColor("#00C5FF"));
				// The summary body is filled when its tab is opened, not at start-up. Before data
				// loads there is no summary body to display.
				if (summaryDetailBody != null) {
					summaryDetailBody.display();
				}
				titleMeetBtnLay.setVisibility(View.GONE);
			}
		});

		stateLayout=(RelativeLayout)infoDetailView.findViewById(R.id.stateLayout);
		TextView stateTv=(TextView)infoDetailView.findViewById(R.id.tv_stateStr);
		stateTv.setText(getResources().getString(R.string.state)+"　　　　　");
		// 状态
		tv_state=(TextView)infoDetailView.findViewById(R.id.tv_state);

		tv_theme=(TextView)infoDetailView.findViewById(R.id.tv_theme);
		edt_theme=(InstantAutoComplete)infoDetailView.findViewById(R.id.edt_theme);
		// Touching the theme or location field offers history suggestions through the listeners
		// defined below.
		edt_theme.setOnTouchListener(new ShowHistoryThemeListener());

		startTimeTv=(TextView)infoDetailView.findViewById(R.id.create_meet_start);
		finishTimeTv=(TextView)infoDetailView.findViewById(R.id.create_meet_finish);

		meetRoomrLay=(RelativeLayout)infoDetailView.findViewById(R.id.meetRoomrLay);
		tv_meetRoom=(TextView)infoDetailView.findViewById(R.id.tv_meetRoom);
		meetRoomClearLay=(RelativeLayout)infoDetailView.findViewById(R.id.meetRoomClearLay);
		img_meetRoom=(ImageView)infoDetailView.findViewById(R.id.img_meetRoom);

		costLay = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_cost_layout);
		tv_cost = (TextView) infoDetailView.findViewById(R.id.tv_cost);
		edt_cost = (EditText) infoDetailView.findViewById(R.id.edt_cost);

		tv_loc=(TextView)infoDetailView.findViewById(R.id.tv_loc);
		edt_loc=(InstantAutoComplete)infoDetailView.findViewById(R.id.edt_loc);

		edt_loc.setOnTouchListener(new ShowHistoryPlaceListener());

		attdsTv=(TextView)infoDetailView.findViewById(R.id.create_meet_attds);
		attdsLayout=(RelativeLayout)infoDetailView.findViewById(R.id.create_meet_attds_layout);
		attdsEnter=(ImageView)infoDetailView.findViewById(R.id.create_meet_attds_choose);

		ccsTv=(TextView)infoDetailView.findViewById(R.id.create_meet_cc);
		ccLayout=(RelativeLayout)infoDetailView.findViewById(R.id.create_meet_cc_layout);
		ccsEnter=(ImageView)infoDetailView.findViewById(R.id.create_meet_cc_choose);

		memcountLay = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_memberscount_lay);
		tv_memcount = (TextView) infoDetailView.findViewById(R.id.tv_memberscount);
		edt_memcount = (InstantAutoComplete) infoDetailView.findViewById(R.id.edt_memberscount);

		tv_host = (TextView) infoDetailView.findViewById(R.id.tv_host);
		hostLay = (RelativeLayout) infoDetailView.findViewById(R.id.hostLay);
		img_host = (ImageView) infoDetailView.findViewById(R.id.img_host);

		avLay = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_av_layout);
		sbtn_avMeet = (SlipButton) infoDetailView
				.findViewById(R.id.sbtn_avMeet);

		inviteExternalLay = (RelativeLayout) infoDetailView.findViewById(R.id.inviteExternalLay);
		externalListview = (ForScrollListView) infoDetailView.findViewById(R.id.externalListview);
		externalListview.setDividerHeight(0);

		sbtn_public = (SlipButton) infoDetailView.findViewById(R.id.sbtn_public);

		memerAttdsLayout=(RelativeLayout)infoDetailView.findViewById(R.id.meeting_detail_member_layout);
		memberAttdsTv=(TextView)infoDetailView.findViewById(R.id.meeting_detail_member);

		edt_content=(EditText)infoDetailView.findViewById(R.id.edt_content);

		repeatLay=(RelativeLayout)infoDetailView.findViewById(R.id.create_meet_repeat_layout);
		tv_repeat=(TextView)infoDetailView.findViewById(R.id.tv_repeat);
		repeatEnter=(ImageView)infoDetailView.findViewById(R.id.create_meet_repeat_choose);
		repeatendLay=(RelativeLayout)infoDetailView.findViewById(R.id.repeatendLay);
		repeatendTv=(TextView)infoDetailView.findViewById(R.id.repeatendTv);

		remindTv = (TextView) infoDetailView.findViewById(R.id.create_meet_remind);
		remindEnter = (ImageView) infoDetailView.findViewById(R.id.create_meet_remind_choose);

		checkLayout = (RelativeLayout) infoDetailView.findViewById(R.id.meeting_detail_check_layout);
		checkClearLay = (RelativeLayout) infoDetailView.findViewById(R.id.meeting_detail_check_clear_lay);
		checkTv = (TextView) infoDetailView.findViewById(R.id.meeting_detail_check);
		checkEnter = (ImageView) infoDetailView.findViewById(R.id.meeting_detail_check_choose);
		priorityBtn = (SlipButton) infoDetailView.findViewById(R.id.create_meet_priority_slipbtn);
		picGrid=(NoScrollGrid)infoDetailView.findViewById(R.id.create_meet_photo_grid);
		picTipTv=(TextView)infoDetailView.findViewById(R.id.create_meet_pic_tip);
		picTv = (TextView) infoDetailView.findViewById(R.id.tv_pic);
		fileListView=(ForScrollListView)infoDetailView.findViewById(R.id.create_meet_file_list);
		serviceLay = (RelativeLayout) infoDetailView.findViewById(R.id.serviceLay);
		serviceTv = (TextView) infoDetailView.findViewById(R.id.tv_service);
		serviceListView = (ForScrollListView) infoDetailView.findViewById(R.id.serviceListView);
		fileLay = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_file_layout);
		fileTv = (TextView) infoDetailView.findViewById(R.id.tv_file);
		serviceListView.setDividerHeight(0);

		applyLay = (RelativeLayout) infoDetailView.findViewById(R.id.applyLay);
		tv_apply = (TextView) infoDetailView.findViewById(R.id.tv_apply);
		img_apply = (ImageView) infoDetailView.findViewById(R.id.img_apply);

		// The video row is hidden when video meetings are turned off for the app.
		if (!CAMApp.isVideoMeetingOpen) {
			avLay.setVisibility(View.GONE);
		}

		bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		bottomBtnLay = (RelativeLayout) findViewById(R.id.bottomBtnLay);
		bottomReplayLay = (LinearLayout) findViewById(R.id.bottomReplayLay);
		bottomReplayParentLay = (RelativeLayout) findViewById(R.id.bottomReplayParentLay);
		// The reply bar's send goes through sendReplyToMeet with the bar's current reply type and
		// receiver.
		replyInputBar = new MeetReplyInputBar(this);
		replyInputBar.setSendListener(new MeetReplyInputBar.SendReplyListener() {
			@Override
			public void onSend(String replyContent, int replayType, String receiverId) {
				sendReplyToMeet(replyContent, replayType, receiverId);
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
				,RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomReplayLay.addView(replyInputBar,params);

		bottomCheckTv = (TextView) findViewById(R.id.bottomCheckTv);
		bottomAttdTv = (TextView) findViewById(R.id.bottomAttdTv);
		bottomNoAttdTv = (TextView) findViewById(R.id.bottomNoAttdTv);
		bottomMsgTv = (TextView) findViewById(R.id.bottomMsgTv);

		// Check-in starts a location request; MyLocationListenner sends the reply once a fix
		// arrives.
		bottomCheckTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					Helper.waitingOn(baffleLayout);
					startLoc();
				}
			}
		});
		bottomAttdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					Helper.waitingOn(baffleLayout);
					// Attending is sent as reply type 3 with zero coordinates and no content.
					MeetReplyTask meetReplyTask = new MeetReplyTask(
							NewMeetingDetailActivity.this,new AddReplyHandler(3),null);
					meetReplyTask.exe(meetingBean.getBookid(), 3,
							null,null,0.0,0.0,null);
				}
			}
		});
		bottomMsgTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					// A new message has type 0 and no parent or receiver.
					msgParentId = null;
					replyInputBar.setReplyReceiver(null);
					replyInputBar.setReplyType(0);
					replyInputBar.setVisibility(View.VISIBLE);
					replyInputBar.setHint("");
					replyInputBar.requestEtFocus();
					bottomReplayParentLay.setVisibility(View.VISIBLE);
					bottomBtnLay.setVisibility(View.GONE);
				}
			}
		});
		bottomNoAttdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					// Declining sets reply type 2 and asks for a reason; sendReplyToMeet accepts
					// an empty reason for this type.
					replyInputBar.setReplyType(2);
					replyInputBar.setVisibility(View.VISIBLE);
					replyInputBar.requestEtFocus();
					replyInputBar.setHint("请填写不参加原因");
					bottomReplayParentLay.setVisibility(View.VISIBLE);
					bottomBtnLay.setVisibility(View.GONE);
				}
			}
		});

		TextView backTv=(TextView)findViewById(R.id.meeting_detail_back_tv);

		// 包含评论等详细信息的滚动视图
		scrollView = (ScrollLoadMoreView)findViewById(cn.bertsir.zbar.R.id.scrollView);
		scrollView.setOnScrollToBottomLintener(new ScrollLoadMore());

		baffleLayout = (RelativeLayout) findViewById(R.id.meeting_detail_baffle);
		baffleLayout.addView(baffleView);
		// The overlay view is added and then hidden until a request starts.
		Helper.waitingOff(baffleLayout);
		if(!StringUtil.isEmpty(backStr)){
			backTv.setText(backStr);
		}

		// setSlipBtnSize also makes all three switches unclickable; initUnAudit re-enables the
		// video and public switches for editable meetings.
		setSlipBtnSize();
		priorityBtn.setStatus(false);
		sbtn_avMeet.setStatus(false);
		inviteExternalLay.setVisibility(View.GONE);
		externalListview.setVisibility(View.GONE);

		// Turning video on shows the invite list and enables swipe on it; turning it off hides the
		// list but keeps externalList, which buildMeetingBean still saves.
		sbtn_avMeet.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					inviteExternalLay.setVisibility(View.VISIBLE);
					externalListview.setVisibility(View.VISIBLE);
					updateInviteList(true);
				} else {
					inviteExternalLay.setVisibility(View.GONE);
					externalListview.setVisibility(View.GONE);
				}
			}
		});
		inviteExternalLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true shows the settings dialog when contacts permission is denied.
				getPermission(true);
			}
		});

		sbtn_public.setStatus(false);

		memberAttds=(ImageView)infoDetailView.findViewById(R.id.meeting_detail_member_choose);
		repeatendImg=(ImageView)infoDetailView.findViewById(R.id.repeatendImg);
		create_meet_service_choose = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_service_choose);
		filechooseImg=(ImageView)infoDetailView.findViewById(R.id.filechooseImg);

		Helper.setHeightAndWidth(back, lp.title_backH,lp.title_backW);


		Helper.setHeightAndWidth(memberAttds, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(remindEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(repeatEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(repeatendImg, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(filechooseImg, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(attdsEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(ccsEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(checkEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(img_apply, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(img_meetRoom, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(img_host, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(create_meet_service_choose, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(sbtn_public, lp.sliptButtonH,lp.sliptButtonW);
		Helper.setHeightAndWidth(sbtn_avMeet, lp.sliptButtonH,lp.sliptButtonW);

		titleLay.getLayoutParams().height=lp.titleH;
		layoutBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				goback();
			}
		});


		// setOnClickListener makes a view clickable again, so only rows that later receive a
		// listener respond to taps.
		attdsLayout.setClickable(false);
		ccLayout.setClickable(false);


		auditLay = (LinearLayout) findViewById(R.id.auditLay);
		RelativeLayout auditTopLay = (RelativeLayout) findViewById(R.id.auditTopLay);
		img_audit = (ImageView) findViewById(R.id.img_audit);
		auditListview = (NestListView) findViewById(R.id.auditListview);
		auditListview.setDividerHeight(0);
		// Tapping the header toggles the audit list and flips its arrow.
		auditTopLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(auditListview.isShown()){
					auditListview.setVisibility(View.GONE);
					img_audit.setImageResource(R.drawable.list_arrowdown_n);
				}else{
					auditListview.setVisibility(View.VISIBLE);

					img_audit.setImageResource(R.drawable.list_arrownup_n);
				}
			}
		});

		msgLay = (LinearLayout) findViewById(R.id.msgLay);
		RelativeLayout msgTopLay = (RelativeLayout) findViewById(R.id.msgTopLay);
		img_msg = (ImageView) findViewById(R.id.img_msg);
		msgListview = (ForScrollListView) findViewById(R.id.msgListview);
		msgFooterLay = (LinearLayout) findViewById(R.id.msgFooterLay);
		noMsgLay = (RelativeLayout) findViewById(R.id.noMsgLay);
		msgListview.setDividerHeight(0);
		mFooterView = new XListViewFooter(this);
		msgFooterLay.addView(mFooterView);
		mFooterView.hide();
		msgTopLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(msgListview.isShown()){
					msgListview.setVisibility(View.GONE);
					msgFooterLay.setVisibility(View.GONE);
					img_msg.setImageResource(R.drawable.list_arrowdown_n);
				}else{
					msgListview.setVisibility(View.VISIBLE);
					msgFooterLay.setVisibility(View.VISIBLE);
					img_msg.setImageResource(R.drawable.list_arrownup_n);
				}
			}
		});

		// Clearing the room also clears the cost and the location, which may have come from the
		// room.
		meetRoomClearLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roomId = null;
				roomName = null;
				tv_meetRoom.setText("");
				tv_cost.setText("");
				tv_loc.setText("");
				edt_loc.setText("");
				meetRoomClearLay.setVisibility(View.GONE);
			}
		});

		// Repeating meetings outside state 1 get the scope dialog; otherwise a confirmation leads
		// to cancel(false, true). cancel2Del replaces this listener for states that offer
		// deletion.
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(meetingBean.getBookid())) {
					if (isRepeatMeet && meetingBean.getState() != 1) {
						showCancelRepeatDialog();
					} else {
						final CustomDialog mDialog = new CustomDialog(NewMeetingDetailActivity.this);
						mDialog.setTitle("提示");
						mDialog.setCancelable(true);
						mDialog.setMessage("是否取消该会议？");
						mDialog.setNegativeButton("否", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						mDialog.setPositiveButton("是", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								cancel(false, true);
							}
						});
						mDialog.showDialog();
					}
				}
			}
		});

		submitTv.setOnClickListener(new SaveOnClickListener());

		// Pictures default to this helper; initReject replaces it for rejected and cancelled
		// meetings.
		photoUtil=new MeetPhotoUtil(NewMeetingDetailActivity.this, picGrid, app,20, -1);
		serviceAdapter=new ServiceAdapter(this, paidservices);
		serviceListView.setAdapter(serviceAdapter);

	}



	/**
	 * Loads the next page of messages, starting at the number already loaded, when the scroll view
	 * reaches the bottom while more pages exist and no load is running.
	 */
	private class ScrollLoadMore implements ScrollLoadMoreView.OnScrollToBottomListener{

		@Override
		public void onScrollBottomListener(boolean isBottom) {
			if (isBottom && hasMsgMore && !isRunMsgMore) {
				isRunMsgMore = true;
				isRefresh = false;
				GetMeetMsgListTask getMeetMsgTask = new GetMeetMsgListTask(
						NewMeetingDetailActivity.this,meetMsgHandler,null);
				getMeetMsgTask.exe(meetingBean.getBookid(),msgList.size(),20);
				mFooterView.setState(2);
			}
		}
	}

	/**
	 * Asks for contacts permission; on grant it opens the phone contact picker, and on denial it
	 * offers the settings screen only when isShowDialog is true, so a repeated denial does not
	 * loop.
	 */
	private void getPermission(boolean isShowDialog) {
		Helper.getPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(intent, FORRESULT_SELECTEXTERNAL);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(NewMeetingDetailActivity.this, "未找到通讯录");
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
				super.onPermissionDenied(deniedPermissions);
				if (isShowDialog) {
					final CustomDialog mDialog = new CustomDialog(NewMeetingDetailActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobileSettingUtil.gotoPermissionSettings(NewMeetingDetailActivity.this, FORRESULT_PERMISSION);
									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton(R.string.dialog_no,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				} else {
					T.showShort(NewMeetingDetailActivity.this, "无通讯录权限");
				}
			}
		});
	}

	/**
	 * Creates the save-scope dialog once, placed at the bottom at full screen width, and reuses
	 * it; isPublic reaches hide4ThisBtn only on first creation.
	 */
	private void showRepeatDialog(boolean isPublic) {
		if (subRepeatDialog == null) {
			subRepeatDialog = new RepeatDialog(this, R.style.Dialog, repeatHandler,
					false);

			Window dialogWindow = subRepeatDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.selectdatestyle);

			subRepeatDialog.hide4ThisBtn(isPublic);
			subRepeatDialog.show();

			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = subRepeatDialog.getWindow()
					.getAttributes();// 获取对话框当前的参数值
			p.gravity = Gravity.BOTTOM;
			p.width = d.getWidth();// 宽度设置为屏幕的
			dialogWindow.setAttributes(p);
		} else {
			subRepeatDialog.show();
		}
	}

	/**
	 * Same construction for the cancel-scope dialog, answered through dialogCancelHandler.
	 */
	private void showCancelRepeatDialog() {
		if (cancelRepeatDialog == null) {
			cancelRepeatDialog = new RepeatDialog(this, R.style.Dialog,
					dialogCancelHandler, true);

			Window dialogWindow = cancelRepeatDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.selectdatestyle);

			cancelRepeatDialog.show();

			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = cancelRepeatDialog
					.getWindow().getAttributes();// 获取对话框当前的参数值
			p.gravity = Gravity.BOTTOM;
			p.width = d.getWidth();// 宽度设置为屏幕的
			dialogWindow.setAttributes(p);
		} else {
			cancelRepeatDialog.show();
		}
	}

	/**
	 * Fills the booking's add and delete lists for pictures and documents; deleted items are also
	 * removed from the local databases, by file id when uploaded or by picture name otherwise.
	 */
	private void buildPicFileBean() {
		ArrayList<PicInfo> addPicList = new ArrayList<PicInfo>();
		if (photoUtil.getPicList() != null
				&& photoUtil.getPicList().size() > 0) {
			ArrayList<PicInfo> allPicList = getNoUploadPics(photoUtil
					.getPicList());
			for (int i = 0; i < allPicList.size(); i++) {
				// New pictures are those without a file id, meaning not yet uploaded.
				if (TextUtils.isEmpty(allPicList.get(i).getFileId())) {
					addPicList.add(allPicList.get(i));
				}
			}
			meetingBean.addpictures = addPicList;
		}

		ArrayList<FileBean> addFileList = new ArrayList<FileBean>();
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).isAdd()) {
					addFileList.add(fileList.get(i));
				}
			}
			meetingBean.adddocuments = addFileList;
		}
		// Deleted pictures with a file id go to the server's delete list; ones without only leave
		// the local database.
		if (delPicList.size() > 0) {
			ArrayList<String> picIds = new ArrayList<String>();
			for (int i = 0; i < delPicList.size(); i++) {
				if (!TextUtils.isEmpty(delPicList.get(i).getFileId())) {
					picIds.add(delPicList.get(i).getFileId());
					app.getPictuerDbHelper(app.getTenant()).deleFile(
							delPicList.get(i).getFileId());
				} else {
					if (!TextUtils.isEmpty(delPicList.get(i).getPicName())) {

						app.getPictuerDbHelper(app.getTenant())
								.deleFileByName(
										delPicList.get(i).getPicName());
					}
				}
			}
			meetingBean.deletepictures = picIds;
		}
		if (delFileList.size() > 0) {
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < delFileList.size(); i++) {
				if (!TextUtils.isEmpty(delFileList.get(i).getId())) {
					ids.add(delFileList.get(i).getId());
					app.getMeetFileDbHelper(app.getTenant()).deleFile(
							delFileList.get(i).getId());
				}
			}
			meetingBean.deletedocuments = ids;
		}
	}

	/***
	 * 编辑会议详情bean
	 */
	private void buildMeetingBean() {
		// Copies every form field into meetingBean before saving. When a time label does not
		// parse, a toast appears and the booking keeps its previous times.
		meetingBean.setTopic(edt_theme.getText().toString());// 编辑主题
		meetingBean.setLocation(mrlocation);// 编辑事由
		try {
			meetingBean.setStartTime(format.parse(
					startTimeTv.getText().toString()).getTime());
			meetingBean.setEndTime(format.parse(
					finishTimeTv.getText().toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			T.showShort(this, "解析时间出错");
		}
		if (!StringUtil.isEmpty(roomId)) {
			meetingBean.setRoomid(roomId);
		} else {
			meetingBean.setRoomid(null);
		}
		meetingBean.videomeeting = sbtn_avMeet.getStatus();// 是否开启视讯会议
		meetingBean.externallist = externalList;// 外部参与人
		meetingBean.publicmeeting = sbtn_public.getStatus();// 是否公开会议
		if (!StringUtil.isEmpty(edt_content.getText().toString())) {
			meetingBean.content = edt_content.getText().toString();// 会议内容
		} else {
			meetingBean.content = "";
		}
		meetingBean.check = meetCheck;// 签到签退
		meetingBean.attdsChoiced = attdsChoiced;
		meetingBean.ccsChoiced = ccsChoiced;

		// A blank or non-numeric member count is saved as 0.
		if (!StringUtil.isEmpty(edt_memcount.getText().toString())) {// 预计参会人数
			try {
				meetingBean.membersCount = Integer.parseInt(edt_memcount
						.getText().toString());
			} catch (NumberFormatException e) {
				meetingBean.membersCount = 0;
			}
		} else {
			meetingBean.membersCount = 0;
		}
		buildPicFileBean();

		// Remind fields come from the activity, not the form, since the remind result branch
		// already validated them.
		meetingBean.remindtype = remindType;
		meetingBean.remindspaceTime = remindspaceTime;
		meetingBean.remindspaceMinute = remindspaceMinute;
		meetingBean.remindtime = remindtime;
		//去掉最后一项合计的数据
		if(meetingBean.paidservices != null && meetingBean.paidservices.size() > 0){
			if(meetingBean.paidservices.get(meetingBean.paidservices.size()-1).name.equals("服务设施合计")){
				meetingBean.paidservices.remove(meetingBean.paidservices.size()-1);
			}
			meetingBean.paidservices = MRUtil.getShowCosts(meetingBean.paidservices);
		}
	}

	/**
	 * 取消会议
	 * 
	 * @param sendmsg
	 *            是否发送消息通知
	 */
	private void cancel(boolean isCan, boolean sendmsg) {

		// isCan selects the bookCancel overload taking the scope flag; the plain overload is used
		// from the single-meeting confirmation.
		baffleLayout.setVisibility(View.VISIBLE);
		if (isCan) {
			new MRBookTask(this, cancelHandler, null).bookCancel(meetingBean
					.getBookid(), sendmsg);
		} else {
			new MRBookTask(this, cancelHandler, null).bookCancel(meetingBean
					.getBookid());
		}
	}

	/**
	 * Finishes with the right-slide animation matching the left-slide used when screens open.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Sizes the three switches by screen density bucket, in dp converted to pixels; for example,
	 * at 160 dpi each becomes 28 by 50 dp. Densities not listed keep the layout size.
	 */
	private void setSlipBtnSize() {
		priorityBtn.setClickable(false);
		sbtn_avMeet.setClickable(false);
		sbtn_public.setClickable(false);
		switch (Helper.getScreenDensityInInt(this)) {
			case 120:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				break;
			case 160:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				break;
			case 240:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				break;
			case 320:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				break;
			case 480:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				break;

			case 640:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				break;
		}
	}

	/**
	 * Sends a reply, message or decline to the meeting; only declines (type 2) may be empty, and
	 * msgParentId makes it a reply to a comment.
	 */
	private void sendReplyToMeet(String content, int replyType, String data) {
		if (StringUtil.isEmpty(content)
				&& replyType != 2) {
			T.showShort(this, "请输入有效回复内容");
			return;
		}
		if (!StringUtil.isEmpty(meetingBean.getBookid())) {
			Helper.waitingOn(baffleLayout);
			new MeetReplyTask(this, new AddReplyHandler(replyType), null).exe(
					meetingBean.getBookid(), replyType, content, msgParentId,
					0.0, 0.0, data);
		}
	}

	/**
	 * Decides which attachments to fetch automatically: files already in a listed status are only
	 * sorted, and others with no running download are marked status 13 and queued for
	 * MeetFileDownloadService. On Wi-Fi every such file is queued; otherwise only files up to 10 ×
	 * 1024 × 1024 = 10485760 bytes, so a 12 MB file waits on mobile data.
	 */
	public void automaticDownLoad() {

		ArrayList<FileBean> downLoadFile = new ArrayList<FileBean>();
		ArrayList<FileBean> otherStatus = new ArrayList<FileBean>();
		ArrayList<FileBean> needGoOn = new ArrayList<FileBean>();
		if (seleFiles.size() > 0) {
			Iterator<Map.Entry<String, FileBean>> it = seleFiles.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, FileBean> entry = it.next();
				String key = entry.getKey();
				if (key != null) {
					FileBean temp = seleFiles.get(key);
					if (temp != null) {
						// Statuses 4 and 2 are left alone, and statuses 3, 7, 1, 0, 10 and 6 only
						// get their runnable id set; neither group is downloaded here.
						if (temp.getStatus() == 4 || temp.getStatus() == 2) {
							otherStatus.add(temp);
						} else if (temp.getStatus() == 3
								|| temp.getStatus() == 7
								|| temp.getStatus() == 1
								|| temp.getStatus() == 0
								|| temp.getStatus() == 10
								|| temp.getStatus() == 6) {
							temp.setRunnableId(temp.getId());
							needGoOn.add(temp);
						} else {
							// A file with a download already registered in the app's runnable
							// control is skipped, so reopening the screen does not queue it twice.
							if (CAMApp.getInstance()
									.getDownFileRunnableControlInst()
									.getDownFile(temp.getId()) == null) {
								temp.setRunnableId(temp.getId());
								if (isWifi(this)) {
									temp.setStatus(13);
									downLoadFile.add(temp);
								} else {
									// 非 wifi 下只自动下载不超过 10M 的文件
									if (temp.getSize() <= 10 * 1024 * 1024) {
										temp.setStatus(13);
										downLoadFile.add(temp);
									}
								}
							}
						}
					}
				}
			}
		}
		// Only a non-empty batch starts the service, with download type 19.
		if (downLoadFile.size() > 0) {
			Intent in = new Intent(this, MeetFileDownloadService.class);
			in.putExtra("waitDownloadFile", downLoadFile);
			in.putExtra("downType", 19);
			startService(in);
		}
	}

	/**
	 * Removes from members every person whose id matches someone in staffs, editing that list in
	 * place; for example, with staffs A and B and members B and C, members becomes C. One removal
	 * per staff entry.
	 */
	private void changeMembers(ArrayList<Staff> staffs,
			ArrayList<Staff> members) {
		if (staffs == null || staffs.size() <= 0) {
			return;
		}
		if (members == null || members.size() <= 0) {
			return;
		}
		for (int i = 0; i < staffs.size(); i++) {
			Staff staff_temp = staffs.get(i);
			if (staff_temp != null) {
				for (int j = 0; j < members.size(); j++) {
					Staff member = members.get(j);
					if (member != null
							&& member.getId().equals(staff_temp.getId())) {
						members.remove(j);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the location client on first use, after agreeing to the privacy terms, registers the
	 * listener and starts a GPS-enabled request in bd09ll coordinates.
	 */
	private void startLoc() {
		if (mLocClient == null) {
			try {
				//隐私合规
				LocationClient.setAgreePrivacy(true);
				mLocClient = new LocationClient(CAMApp.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (mLocListener == null) {
			mLocListener = new MyLocationListenner();
		}
		mLocClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * True only when the active network is Wi-Fi; no active network counts as not Wi-Fi.
	 */
	private boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Each receiver registered in onResume is unregistered before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (picReceiver != null) {
			unregisterReceiver(picReceiver);
		}
		if (fileReceiver != null) {
			unregisterReceiver(fileReceiver);
		}
		if (downRec != null) {
			unregisterReceiver(downRec);
		}
		if (delReceiver != null) {
			unregisterReceiver(delReceiver);
		}
		if (delPicReceiver != null) {
			unregisterReceiver(delPicReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Drops the trailing total row, matched by the name the cost result gives it, from the
	 * booking's service list.
	 */
	private void removeSum(MRBookBean book)
	{
		if ((book.paidservices != null) && (book.paidservices.size() > 0)
				&& (book.paidservices.get(book.paidservices.size() - 1).name).equals("服务设施合计"))
		{
			book.paidservices.remove(book.paidservices.size() - 1);
		}
	}

	/**
	 * From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED keeps
	 * broadcasts from other apps out.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Registers each receiver once; the null checks keep a second resume from registering a
	 * duplicate.
	 */
	@Override
	protected void onResume()
	{
		// 注册广播(接收图片列表的广播)
		if (picReceiver == null)
		{
			IntentFilter picFilter = new IntentFilter(
					"pic_update_meeting_progress_filter");
			picReceiver = new UpdataPicReceiver();
			registerAppReceiver(picReceiver, picFilter);
		}
		if (fileReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"file_update_meeting_progress_filter");
			fileReceiver = new UpdataFileReceiver();
			registerAppReceiver(fileReceiver, filter);
		}

		if(downRec==null)
		{
			IntentFilter filter = new IntentFilter("file_progress_intent_filter");
			downRec = new DownReceiver();
			registerAppReceiver(downRec, filter);
		}

		if(delReceiver == null)
		{
			IntentFilter filter = new IntentFilter("file_del_intent_filter");
			delReceiver = new DelFileReceiver();
			registerAppReceiver(delReceiver, filter);
		}


		if (delPicReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.cyvonia.action.broadcast");
			delPicReceiver = new DelPicReceiver();
			registerAppReceiver(delPicReceiver, filter);
		}
		super.onResume();
	}//签到签退

	/**
	 * Describes the repeat rule in the repeat row and shows the end row for repeating modes. For
	 * example, mode 1 with space 3 reads every 3 days. Mode 0 also resets the end settings; a
	 * weekly or monthly rule without days leaves the previous text.
	 */
	private void setRepeatText()
	{
		if (repeatBean != null)
		{
			switch (repeatBean.mode)
			{
				case 0://不重复
					tv_repeat.setText("不重复");
					repeatendLay.setVisibility(View.GONE);
					repeatBean.endType = -1;
					repeatBean.count = 0;
					repeatBean.date = 0;
					break;
				case 1://每天重复
				{
					String item = "";
					if (repeatBean.space == 1)
					{
						item = "每天重复";
					}
					else
					{
						item = "每" + repeatBean.space + "天重复";
					}
					tv_repeat.setText(item);
					repeatendLay.setVisibility(View.VISIBLE);
				}
					break;
				case 2://每周重复
					if (repeatBean.everyWeek != null && repeatBean.everyWeek.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("每" + repeatBean.space + "周");
						sb.append(" " + MRUtil.getWeexText(repeatBean.everyWeek));
						tv_repeat.setText(sb.toString());
						repeatendLay.setVisibility(View.VISIBLE);
					}
					break;
				case 3://每月重复
					if (repeatBean.everyMonth != null && repeatBean.everyMonth.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("每" + repeatBean.space + "个月");
						// Month days are joined with a separator, and the last one gets the repeat
						// suffix; days 1 and 15 read as 1、15号重复.
						for (int i = 0; i < repeatBean.everyMonth.size(); i++)
						{
							int day = repeatBean.everyMonth.get(i);
							if (i == repeatBean.everyMonth.size() - 1)
							{
								sb.append(day + "号重复");
							}
							else
							{
								sb.append(day + "、");
							}

						}
						tv_repeat.setText(sb.toString());
						repeatendLay.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
		else
		{
			tv_repeat.setText("不重复");
			repeatendLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Describes how the repetition ends: never for type 0, after count runs for type 1, after the
	 * date for type 2; other types give an empty text. It reads repeatBean, so callers call it
	 * only when a rule exists.
	 */
	private void setRepeatfinshText()
	{
		String text = "";
		switch (repeatBean.endType)
		{
			case 0:
			{
				text = "永不结束";
			}
				break;
			case 1:
			{
				text = "执行" + repeatBean.count + "次后结束重复";
			}
				break;
			case 2:
			{
				text = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(repeatBean.date)) + "后结束重复";
			}
				break;
		}
		repeatendTv.setText(text);
	}

	/**
	 * With needListenBack set, back first closes an open reply bar and restores the buttons;
	 * otherwise it leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && needListenBack)
		{
			if (bottomReplayParentLay != null && bottomReplayParentLay.getVisibility() == View.VISIBLE)
			{
				bottomReplayParentLay.setVisibility(View.GONE);
				bottomBtnLay.setVisibility(View.VISIBLE);
				return true;
			}
			else
			{
				goback();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type是否开始时间
	 */
	private void showTime(final int type)
	{
		// 会议开始时间范围年份显示2000-2099年
		Calendar calstart = Calendar.getInstance();
		// The picker allows any minute from 2000 through 2099; type 0 edits the start and 1 the
		// end, and seconds are zeroed so the values match the minute-precision labels.
		Calendar calend = Calendar.getInstance();
		calstart.set(2000, 0, 1, 0, 0, 0);
		calstart.set(Calendar.MILLISECOND, 0);
		calend.set(2099, 11, 31, 23, 59, 0);
		calend.set(Calendar.MILLISECOND, 0);
		CustomDatePicker timePick = new CustomDatePicker(NewMeetingDetailActivity.this, new CustomDatePicker.ResultHandler()
		{
			@Override
			public void handle(String choosed)
			{
				try
				{
					Date date = format.parse(choosed);
					Calendar cal = Calendar.getInstance();
					if (type == 0)
					{
						startTime = date.getTime();
						cal.setTimeInMillis(startTime);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						startTime = cal.getTimeInMillis();
						String startTimeStr = format.format(new Date(startTime));
						startTimeTv.setTextColor(Color.parseColor("#333333"));
						startTimeTv.setText(startTimeStr);
						// Until the end has been picked by hand, it follows the start by one hour;
						// a start at 14:00 sets the end to 15:00.
						if (!hasModifyFinish)
						{
							endTime = startTime + DateUtils.HOUR_IN_MILLIS;
							String endTimeStr = format.format(new Date(endTime));
							finishTimeTv.setTextColor(Color.parseColor("#333333"));
							finishTimeTv.setText(endTimeStr);
						}
						// The fee is recalculated without toasts, so incomplete input is skipped
						// silently.
						calMRFees(false);
					}
					else
					{
						endTime = date.getTime();
						cal.setTimeInMillis(endTime);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						endTime = cal.getTimeInMillis();
						String endTimeStr = format.format(new Date(endTime));
						finishTimeTv.setTextColor(Color.parseColor("#333333"));
						finishTimeTv.setText(endTimeStr);
						calMRFees(false);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}, format.format(new Date(calstart.getTimeInMillis())), format.format(new Date(calend.getTimeInMillis())));
		// The configured step limits the minutes the picker offers.
		timePick.setTimespace(timespace);
		if (type == 0)
		{
			timePick.show(format.format(startTime));
		}
		else
		{
			timePick.show(format.format(endTime));
		}
		// click_able comes back after 500 ms, so a double tap does not open a second picker.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				click_able = true;
			}
		}, 500);
	}

	/**
	 * 根据用户选择的 结束时间和开始时间以及会议室计算费用
	 */
	private void calMRFees(boolean isompare)
	{
		// Calculates the room fee when fee calculation is enabled. Times come from the labels;
		// when either is unparsed, the end is not after the start, or no room is chosen, it
		// returns, with a toast only when isompare is true.
		if (fees)
		{
			long startTime = 0;
			long finishTime = 0;
			try
			{
				startTime = format.parse(startTimeTv.getText().toString()).getTime();
				finishTime = format.parse(finishTimeTv.getText().toString()).getTime();
			}
			catch (ParseException e)
			{
				submitTv.setClickable(true);
				e.printStackTrace();
			}
			if (startTime == 0||finishTime==0)
			{
				if(isompare)
				{
					T.showShort(this, "请选择会议起止时间");
				}
				return;
			}
			if (finishTime <= startTime)
			{
				if(isompare)
				{
					T.showShort(this, "会议结束时间需晚于开始时间");
				}
				return;
			}
			if (StringUtil.isEmpty(roomId))
			{
				if(isompare)
				{
					T.showShort(this, "请选择会议室");
				}
				return;
			}
			// The overlay stays until calFeesHandler receives the fee result.
			baffleLayout.setVisibility(View.VISIBLE);
			new CalculateFeesTask(this, calFeesHandler, null).calFees(roomId,
					startTime, finishTime);
		}
	}

	/**
	 * 提交：校验主题、地点、起止时间、提醒时间和主持人后保存会议
	 */
	private void submit()
	{
		// 检验会议主题 、 开始时间 、结束时间
		submitTv.setClickable(false);
		// Validates and saves the booking. States 0 and 1 check theme, location, start and end
		// against now and each other, the remind time and the host, in that order, showing the
		// first failure and re-enabling submit; other states send only pictures and files.
		long startTime = 0;
		long finishTime = 0;
		try
		{
			startTime = format.parse(startTimeTv.getText().toString()).getTime();
			finishTime = format.parse(finishTimeTv.getText().toString()).getTime();
		}
		catch (ParseException e)
		{
			submitTv.setClickable(true);
			e.printStackTrace();
		}
		mrlocation = edt_loc.getText().toString();
		if (meetCheck != null)
		{
			// The check-in start is recomputed from the submitted start and the configured
			// advance, so moving the meeting moves check-in with it.
			meetCheck.setStartCheckTime(MeetCheckUtil.getStartCheckTime(startTime, meetCheck.getAdvance()));
			CAMLog.e("meeting", "startchecktime=" + meetCheck.getCheckTime());
		}
		// getNewRemindTime uses the picker's startTime field; 0 means no reminder, which skips
		// both remind checks.
		long newRemindTime = GetAttdsCCsUtil.getNewRemindTime(remindType, remindspaceMinute, remindspaceTime,
				NewMeetingDetailActivity.this.startTime);
		long startTimeStamp = 0;
		try
		{
			startTimeStamp = format.parse(startTimeTv.getText().toString()).getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// For example, a start at 09:00 and an end at 08:30 passes the time checks against now but
		// fails the end-after-start check.
		if (meetingBean.getState() == 1 || meetingBean.getState() == 0)
		{
			if (StringUtil.isEmpty(edt_theme.getText().toString()))
			{
				T.showShort(NewMeetingDetailActivity.this, "主题不能为空");
				submitTv.setClickable(true);
			}

			else if (StringUtil.isEmpty(mrlocation))
			{//判断地点
				T.showShort(NewMeetingDetailActivity.this, "地点不能为空");
				submitTv.setClickable(true);
			}
			else if (startTime <= System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议开始时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (finishTime <= System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议结束时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (finishTime <= startTime)
			{
				T.showShort(NewMeetingDetailActivity.this, "会议结束时间不能早于开始时间");
				submitTv.setClickable(true);
			}
			else if (newRemindTime != 0 && newRemindTime < System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议提醒时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (newRemindTime != 0 && newRemindTime > startTimeStamp)
			{
				T.showShort(NewMeetingDetailActivity.this, "会议提醒时间不能晚于开始时间");
				submitTv.setClickable(true);
			}
			else if (meetingBean.presenter == null)
			{
				T.showShort(NewMeetingDetailActivity.this, "请选择主持人");
				submitTv.setClickable(true);
			}
			else
			{
				buildMeetingBean();
				//如果是重复会议则弹出弹窗，选择是否作用到相关会议
				if(isRepeatMeet&&meetingBean.getState()!=1)
				{
					showRepeatDialog(false);
				}
				else
				{
					Helper.waitingOn(baffleLayout);
					new BookAddOrModifyTask(this, saveHandler, null).exe(meetingBean, true, servicecount, serviceprice);
				}
			}
		}
		else
		{//其他状态只提交图片文件，不提交预约信息
			// Other states keep the booking as it is and upload only picture and file changes.
			buildPicFileBean();
			Helper.waitingOn(baffleLayout);
			new BookAddOrModifyTask(this, saveHandler, null).exeOnlyPicFile(meetingBean, false);
		}
	}

	/**
	 * 合并本地和已上传至服务器的图片
	 * <p>			1.筛选重复文件
	 * <p>			2.筛选重复图片名称
	 *
	 * @param meetingID  会议ID
	 * @param sucPicList 已经上传成功的图片
	 * @return 合并后的图片列表
	 */
	private ArrayList<PicInfo> mergeLocalAndSucPic(ArrayList<PicInfo> sucPicList, String meetingID)
	{
		// Merges server pictures with local ones for the meeting: local pictures whose file id is
		// already on the server are skipped, as are local pictures with a name already taken by an
		// earlier local one. The server list is extended in place, or a new list is made when it
		// is null.
		ArrayList<PicInfo> tempList = CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant())
				.getFileByRecordId(meetingID);
		//		合并
		if (sucPicList == null)
		{
			sucPicList = new ArrayList<PicInfo>();
		}
		HashMap<String, String> tempMap = new HashMap<>();
		HashMap<String, String> tempPicNameMap = new HashMap<>();
		for (int i = 0; i < sucPicList.size(); i++)
		{
			PicInfo info = sucPicList.get(i);
			if (info == null || StringUtil.isEmpty(info.getFileId()))
			{
				continue;
			}
			tempMap.put(info.getFileId(), info.getFileId());
		}
		for (int j = 0; j < tempList.size(); j++)
		{
			PicInfo pic = tempList.get(j);
			if (pic == null)
			{
				continue;
			}
			if (tempMap.containsKey(pic.getFileId()))
			{//忽略存在fileId的图片
				continue;
			}
			if (tempPicNameMap.containsKey(pic.getPicName()))
			{//忽略名称重复的图片
				continue;
			}
			sucPicList.add(pic);
			tempPicNameMap.put(pic.getPicName(), pic.getPicName());
		}
		return sucPicList;
	}

	/**
	 * 合并本地和已上传至服务器的文件
	 *
	 * @param sucFileList 已经上传成功的文件
	 * @param meetingID 会议ID
	 * @return 合并后的文件列表
	 */
	private ArrayList<FileBean> mergeLocalAndSucFile(ArrayList<FileBean> sucFileList, String meetingID)
	{
		// Merges server documents with local ones, skipping local files whose ossid already
		// appears among the server files; server files without an ossid never block a local file.
		ArrayList<FileBean> mFileList = CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant())
				.getFileByRecordId(meetingID);
		if (sucFileList == null)
		{
			sucFileList = new ArrayList<FileBean>();
		}
//		合并已上传的本地文件
		HashMap<String, String> tempMap = new HashMap<>();
		for (int i = 0; i < sucFileList.size(); i++)
		{
			FileBean file = sucFileList.get(i);
			if (file == null || StringUtil.isEmpty(file.getOssid()))
			{
				continue;
			}
			tempMap.put(file.getOssid(), file.getOssid());
		}
		for (int j = 0; j < mFileList.size(); j++)
		{
			FileBean mFile = mFileList.get(j);
			if (mFile == null)
			{
				continue;
			}
			if (tempMap.containsKey(mFile.getOssid()))
			{//忽略已存在ossid的文件
				continue;
			}
			sucFileList.add(mFile);
		}
		return sucFileList;
	}


	/**
	 * 获取本地未上传的图片列表
	 *
	 * @param sucPicList 图片列表
	 * @return 没有fileId的图片
	 */
	private ArrayList<PicInfo> getNoUploadPics(ArrayList<PicInfo> sucPicList)
	{
		// Returns the pictures with no file id, which are the ones not yet uploaded; null entries
		// are skipped.
		ArrayList<PicInfo> noUploadList = new ArrayList<PicInfo>();
		for (int i = 0; i < sucPicList.size(); i++)
		{
			PicInfo pic = sucPicList.get(i);
			if (pic == null)
			{
				continue;
			}
			if (TextUtils.isEmpty(pic.getFileId()))
			{//过滤未上传成功的图片
				noUploadList.add(pic);
			}
		}
		return noUploadList;
	} // 回复布局外面的框

    // 参会人员-点击
    private class MeetAttdsListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(
                    NewMeetingDetailActivity.this,
                    MeetAttdsActivity.class);
            if (oldReplyAttdList != null && oldReplyAttdList.size() > 0) {
                intent.putExtra("extra_reply_attds", oldReplyAttdList);
            }
            if (oldReplyNoAttdList != null && oldReplyNoAttdList.size() > 0) {
                intent.putExtra("extra_reply_noattds",
                        oldReplyNoAttdList);
            }
            if (oldNoReplyList != null && oldNoReplyList.size() > 0) {
                intent.putExtra("extra_noreplys", oldNoReplyList);
            }
            if (oldCheckList != null && oldCheckList.size() > 0) {
                intent.putExtra("extra_check", oldCheckList);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    // 回复操作结果回调
    private class AddReplyHandler extends Handler {
        private int replyType;

        public AddReplyHandler(int type) {
            replyType = type;
        }

        @Override
        public void handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if (msg.what != 0) {
                T.showShort(CAMApp.getInstance(),
                        msg.obj.toString());
            } else {
                // Refreshes request at least as many messages as are loaded, as in the message
                // detail result.
                int msgSize = 20;
                switch (replyType) {
                    case 0:
                    case 1:
                        T.showShort(CAMApp.getInstance(),
                                "提交成功");
                        // 刷新，获取留言集合
                        isRefresh = true;
                        if (msgList.size() > 20) {
                            msgSize = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(NewMeetingDetailActivity.this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0, msgSize);
                        break;
                    case 2: {
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i)
                                        .setReplytype(1);
                                isExist = true;
                            }
                        }
                        // A new member entry means the caller's list has changed, so RESULT_OK is
                        // set for it.
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(1);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));
                        T.showShort(CAMApp.getInstance(),
                                "操作成功");

                        // Declining removes the calendar reminder stored for this booking.
                        CalendarEventUtil.delRemind(CAMApp.getInstance(),
                                meetingBean.getBookid());
                        // 刷新，获取留言集合
                        isRefresh = true;
                        if (msgList.size() > 20) {
                            msgSize = msgList.size() + 1;
                        }
                        new GetMeetMsgListTask(NewMeetingDetailActivity.this,
                                meetMsgHandler, null)
                                .exe(meetingBean.getBookid(), 0, msgSize);
                        break;
                    }
                    // 参加会议
                    case 3: {
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i).setReplytype(
                                        2);
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(2);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 参会人字符串更改

                        if (attdsChoiced == null) {
                            attdsChoiced = new ArrayList<Staff>();
                            attdsChoiced.add(app.getSelfStaff());
                            attdsTv.setText(GetAttdsCCsUtil
                                    .getNameStringByArray(attdsChoiced));

                            changeMembers(attdsChoiced, ccsChoiced);

                            if (ccsChoiced != null && ccsChoiced.size() > 0) {
                                ccsTv.setText(GetAttdsCCsUtil
                                        .getNameStringByArray(ccsChoiced));
                            } else {
                                ccsTv.setText("");
                            }
                        } else {
                            // 排除重复
                            boolean isRe = false;
                            for (int i = 0; i < attdsChoiced.size(); i++) {
                                if (attdsChoiced.get(i).getId()
                                        .equals(app.getSelfId())) {
                                    isRe = true;
                                    break;
                                }
                            }
                            if (!isRe) {
                                attdsChoiced.add(app.getSelfStaff());
                                attdsTv.setText(GetAttdsCCsUtil
                                        .getNameStringByArray(attdsChoiced));
                                
                                changeMembers(attdsChoiced, ccsChoiced);
                                
                                if (ccsChoiced != null && ccsChoiced.size() > 0) {
                                    ccsTv.setText(GetAttdsCCsUtil
                                            .getNameStringByArray(ccsChoiced));
                                } else {
                                    ccsTv.setText("");
                                }
                            }
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));
                        T.showShort(CAMApp.getInstance(),
                                "参加会议成功");
                        break;
                    }
                    // 签到
                    case 4: {
                        T.showShort(CAMApp.getInstance(),
                                "签到成功");
                        // 更新自己的回复状态，不在成员中则新增
                        boolean isExist = false;
                        for (int i = 0; i < meetingBean.members.size(); i++) {
                            if (meetingBean.members.get(i).getStaff()
                                    .equals(app.getSelfId())) {
                                meetingBean.members.get(i)
                                        .setReplytype(3);
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            MeetMember m = new MeetMember();
                            m.setStaff(app.getSelfId());
                            m.setReplytype(3);
                            m.staffname = app.getStaffName();
                            meetingBean.members.add(m);
                            setResult(RESULT_OK);
                        }
                        // 重组数据源
                        MeetAttdsCCs mdcc = GetAttdsCCsUtil
                                .getAttdsCCs(meetingBean.members);
                        oldNoReplyList = mdcc.noReplys;
                        oldReplyNoAttdList = mdcc.replyNoAttds;
                        oldReplyAttdList = mdcc.replyAttds;
                        oldCheckList = mdcc.checkAttds;
                        memberAttdsTv.setText(GetAttdsCCsUtil
                                .getMeetAttdMembers(mdcc.counts));

                        // After check-in the attend buttons go and the check-in button becomes
                        // inert, matching what initHasPassMeet shows on the next open.
                        bottomAttdTv.setVisibility(View.GONE);
                        bottomNoAttdTv.setVisibility(View.GONE);
                        bottomCheckTv
                                .setText("已签到");
                        bottomCheckTv.setTextColor(Color
                                .parseColor("#A3A3A3"));
                        // 已签到后点击不再响应
                        bottomCheckTv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    break;
                }
                bottomReplayParentLay.setVisibility(View.GONE);
                bottomBtnLay.setVisibility(View.VISIBLE);
                Helper.waitingOff(baffleLayout);
            }
            super.handleMessage(msg);
        }
    } // 文件list

    // 附加-点击
    private class FileOnclick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (fileList.size() < 5) {
                // 还可选的文件数
                int maxLength = 5 - fileList.size();

                Intent intent = new Intent();
                intent.putExtra("limit_size", app.fileSizeLimit
                        * 1048576L);
                intent.putExtra("is_need_change_fileid", false);
                intent.putExtra("max_num", maxLength);
                intent.putExtra("limit_msg", "最多只能上传5个文件");
                intent.putExtra("btn_str", "完成");
                intent.setClass(NewMeetingDetailActivity.this,
                        FileActivity.class);
                // FORRESULT_FILE is the request code for picked files.
                startActivityForResult(intent,
                        FORRESULT_FILE);
            } else {
                T.showLong(NewMeetingDetailActivity.this,
                        "最多只能上传5个文件");
            }
        }
    }

    // 删除listener
    private class DeleteListener implements OnClickListener {
        private MRBookBean meetingBean;

        public DeleteListener(MRBookBean b) {
            meetingBean = b;
        }

        @Override
        public void onClick(View v) {
            final CustomDialog mDialog = new CustomDialog(
                    NewMeetingDetailActivity.this);
            mDialog.setTitle("提示");
            mDialog.setCancelable(true);
            mDialog.setMessage("是否删除该会议？");
            mDialog.setNegativeButton("否", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setPositiveButton("是", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    baffleLayout.setVisibility(View.VISIBLE);
                    new MeetDeleteTask(NewMeetingDetailActivity.this,
                            new DelHandler(meetingBean.getBookid()), null).exe(meetingBean
                            .getBookid());
                }
            });
            mDialog.showDialog();
        }
    }

    // 删除后回传数据结果
    private class DelHandler extends Handler {
        private String id;

        public DelHandler(String id) {
            this.id = id;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baffleLayout != null) {
                baffleLayout.setVisibility(View.GONE);
            }
            if (msg.what != 0) {
                String errMsg = msg.obj.toString();
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "删除失败，请稍后再试";
                }
                T.showShort(CAMApp.getInstance(), errMsg);
            } else {
                Intent intent = new Intent("refresh_list_filter");
                intent.putExtra("type",
                        1);
                intent.putExtra("id",
                        scheduleId);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
	
	/**
	 * Receiver for file updates
	 */
	private class UpdataFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			String oldFileId = intent
					.getStringExtra("fileid");
			// Without an old id, match the file by its current id
			if (TextUtils.isEmpty(oldFileId)) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fb = fileList.get(i);
					if (fileBean.getId().equals(fb.getId())) {
						fb.setProgress(fileBean.getProgress());
						fb.setStatus(fileBean.getStatus());
						adapter.notifyDataSetChanged();
						break;
					}
				}
				return;
			}
			for (int i = 0; i < fileList.size(); i++) {
				FileBean fb = fileList.get(i);
				if (oldFileId.equals(fb.getId())) {
					fb.setId(fileBean.getId());
					fb.setProgress(fileBean.getProgress());
					fb.setStatus(fileBean.getStatus());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Shows the host alone in MeetMemberActivity.
	 */
	private class MemberHostOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if(hostStaff != null){
				ArrayList<Staff> members = new ArrayList<Staff>();
				members.add(hostStaff);
				Intent intent = new Intent(NewMeetingDetailActivity.this,MeetMemberActivity.class);
				intent.putExtra("members", members);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}		
		}	
	}
	
	/**
	 * Opens the staff picker for optional attendees with the current picks, and passes attendees
	 * as entries that cannot be clicked.
	 */
	private class CCsListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this,SelectStaffActivity.class);
			if(ccsChoiced != null && ccsChoiced.size() > 0){
				sintent.putExtra("newList", ccsChoiced);
			}
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				sintent.putExtra("disable_click_list", attdsChoiced);
			}
			sintent.putExtra("message", "\u5df2\u88ab\u8bbe\u7f6e\u4e3a\u53c2\u4e0e\u4eba\uff0c\u662f\u5426\u5c06\u5176\u79fb\u52a8\u5230\u53ef\u9009\u53c2\u4e0e\u4eba");
			startActivityForResult(sintent, FORRESULT_CCS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Opens the staff picker for attendees, with the optional attendees unclickable and the user's
	 * own entry neither offered nor removable.
	 */
	private class AttdsListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this,SelectStaffActivity.class);
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				sintent.putExtra("newList", attdsChoiced);
			}
			if(ccsChoiced != null && ccsChoiced.size() > 0){
				sintent.putExtra("disable_click_list", ccsChoiced);
			}
			sintent.putExtra("hasSelf", false);
			sintent.putExtra("message", "\u5df2\u88ab\u8bbe\u7f6e\u4e3a\u53ef\u9009\u53c2\u4e0e\u4eba\uff0c\u662f\u5426\u5c06\u5176\u79fb\u52a8\u5230\u53c2\u4e0e\u4eba");
			sintent.putExtra("can_del_self",false);
			startActivityForResult(sintent, FORRESULT_ATTDS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}	
	}
	
	/**
	 * Shows the attendees in MeetMemberActivity when there are any.
	 */
	private class MemberAttdOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				Intent intent = new Intent(NewMeetingDetailActivity.this,MeetMemberActivity.class);
				intent.putExtra("members", attdsChoiced);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}	
	}
	
	/**
	 * Opens the start or end picker unless one opened within the last 500 ms; opening the end
	 * picker stops the end from following the start.
	 */
	private class TimeChooseListener implements View.OnClickListener {
		private boolean isStart;
		
		public TimeChooseListener(boolean isStart) {
			this.isStart = isStart;
		}
		
		@Override
		public void onClick(View v) {
			if(click_able){
				Helper.hideInputMethod(NewMeetingDetailActivity.this, edt_theme);
				click_able = false;				
				if (isStart) {
					showTime(0);
				} else {
					hasModifyFinish = true;
					showTime(1);
				}
			}			
		}
	}
	
	/**
	 * On touch, an empty theme field shows the three most recent themes from the meeting database;
	 * otherwise the field filters its suggestions. Returning false lets the touch reach the field.
	 */
	private class ShowHistoryThemeListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ArrayList<String> themeList = CAMApp
					.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryTheme();
			if(TextUtils.isEmpty(edt_theme.getText().toString())){
				themeAdapter = new ArrayAdapter<String>(NewMeetingDetailActivity.this,
						R.layout.edit_history_item, themeList);
				edt_theme.setAdapter(themeAdapter);
				themeAdapter.notifyDataSetChanged();
				edt_theme.showDropDown();
			}else{
				edt_theme.actionFilter();
			}
			return false;
		}
	}
	
	/**
	 * Same behaviour for the location field, using the three most recent places.
	 */
	private class ShowHistoryPlaceListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ArrayList<String> placeList = CAMApp
					.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryPlace();
			if(TextUtils.isEmpty(edt_loc.getText().toString())){
				placeAdapter = new ArrayAdapter<String>(NewMeetingDetailActivity.this,
						R.layout.edit_history_item, placeList);
				edt_loc.setAdapter(placeAdapter);
				placeAdapter.notifyDataSetChanged();
				edt_loc.showDropDown();
			}else{
				edt_loc.actionFilter();
			}
			return false;
		}
	}
	
	/**
	 * Opens the remind screen with the current choice: remindType 0 maps to 9700, 1 to 9800, and
	 * none to 9700 with no interval and no methods. The start time comes from the label, 0 when it
	 * does not parse.
	 */
	private class RemindListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this, MeetRemindActivity.class);			
			sintent.putExtra("back_text", "\u4f1a\u8bae\u8be6\u60c5");
			sintent.putExtra("extra_remind_advance_value", remindspaceMinute);
			sintent.putExtra("alarmtime", remindspaceTime);
			sintent.putExtra("method", remindtime);
			if(remindType == 0){
				sintent.putExtra("type", 9700);
			}else if(remindType == 1){
				sintent.putExtra("type", 9800);	
			}else{
				sintent.putExtra("type", 9700);	
				sintent.putExtra("extra_remind_advance_value", -1);
				sintent.putExtra("method", new ArrayList<Integer>());
			}
			long startTime = 0;
			try {
				startTime = format.parse(startTimeTv.getText().toString()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();			
			}
			sintent.putExtra("starttime", startTime);
			startActivityForResult(sintent,FORRESULT_REMIND);
		}
	
	}
}
