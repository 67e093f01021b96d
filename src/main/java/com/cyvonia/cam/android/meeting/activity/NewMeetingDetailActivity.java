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

public class NewMeetingDetailActivity extends BaseWatcherActivity {

	public final static String TAG = "respone NewMeetingDetailActivity";
	/***主持人选择***/
	private final int FORRESULT_HOST;
	/***抄送人选择***/
	private final int FORRESULT_CCS;
	/***列席人选择***/
	private final int FORRESULT_ATTDS;
	/***提醒选择***/
	private final int FORRESULT_REMIND;
	/***审批人选择***/
	private final int FORRESULT_CHECK;
	/*** 编辑 -- 重复性会议设置***/
	private final int FORRESULT_REPEAT;
	/*** 编辑 -- 会议重复结束时间选择***/
	private final int FORRESULT_REPEATEND;
	private final int FORRESULT_COSTSERVICE;
	/***选择会议室界面***/
	private final int FORRESULT_CHOOSEMEETROOM;
	/**
	 * 选择附件
	 */
	private final int FORRESULT_FILE;
	/**
	 * 选择外部人员
	 */
	private final int FORRESULT_SELECTEXTERNAL;


	private final int FORRESULT_PERMISSION;
	/**
	 * These request codes are public constants, unlike the final fields above, so other classes
	 * can use the same values.
	 */
	public static final int FORRESULT_CHOOSEAT = 1007;
	/***显示消息详情***/
	public static final int FORRESULT_MSGDETAIL = 1008;

	/**
	 * Times are held as long values; judging by the names, mrstartTime and mrendTime apply to the
	 * room booking, separate from the meeting's own startTime and endTime.
	 */
	private long startTime,endTime,mrstartTime,mrendTime;
	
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
	
	private String msgParentId;
	
	private String pushMeetId;
	private int remindType;
	public long remindspaceTime;
	public int remindspaceMinute;
	private RepeatBean repeatBean;
	
	/**
	 * 会议对应ID
	 */
	private String roomId,roomName,mrlocation;

	private InstantAutoComplete edt_theme,edt_loc,edt_memcount;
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
	
	private ForScrollListView serviceListView,msgListview;
	private ScrollLoadMoreView scrollView;
	
	private ImageView  memberAttds;
	private TextView serviceTv;
	private View topLine,infoDetailView,infoLine,summaryLine;

	private XListViewFooter mFooterView;
	
	private ArrayList<Integer> remindtime;
	
	private EditText edt_content;
	
	private String content;
	
	private TextView tv_cost;
	private EditText edt_cost;
	
	private TextView memberAttdsTv,remindTv,checkTv;
	
	private RepeatDialog cancelRepeatDialog,subRepeatDialog;
	
	/**
	 * Limit of 5 on attached files, public so other classes can use the same bound.
	 */
	public static final int LIMINT_FILE = 5;
	
	/**
	 * 审批详情
	 */
	private NestListView auditListview;
	
	public static final String EXTRA_PUSH_MEETID = "extra_push_meetid";
	public static final String EXTRA_MEET_CHECK = "extra_check";
	public static final String EXTRA_SCHEDULE_ID = "extra_schedule_meetid";
	public static final String EXTRA_BEAN = "extra_bean";
	public static final String EXTRA_SCHEDULE_DAY = "extra_schedule_day";
	
	/**会议发起人**/
	private Staff hostStaff;
	
	private long scheduleDay;
	
	private String scheduleId;
	
	private ArrayAdapter<String> themeAdapter;
	private ArrayAdapter<String> placeAdapter;
	
	/***
	 * 是否需要重复
	 */
	private boolean isRepeatMeet;
	
	private boolean servicecount,serviceprice,paidservice,writemembers,fees;
	private boolean isPresenter;
	
	private MeetingCheck meetCheck;
	
	private String backStr;
	
	private final static int  PHONES_NUMBER_INDEX =  0;  
    private final static int  PHONES_NAME_INDEX   =  1;  

    private boolean isConvener;
    
    private ArrayList<Staff> externalList;
    private InviteAdapter externalAdapter;
    
    private ArrayList<CommentBean> msgList;
    private MsgAdapter msgAdapter;
    
    private DownReceiver downRec;
    private UpdataFileReceiver fileReceiver;

	private int timespace;

	private boolean hasMsgMore,isRunMsgMore,isRefresh,click_able;

	private SimpleDateFormat format;

	private boolean isFromNeedDealt;
	
	private HashMap<String,FileBean> seleFiles;
	
	private ArrayList<FileBean> fileList;
	private MeetFileAdapter adapter;
	
	private ServiceAdapter serviceAdapter;
	
	private MeetPhotoUtil photoUtil;
	
	private MeetReplyInputBar replyInputBar;
	
	private ArrayList<Staff> attdsChoiced,ccsChoiced;
	
	private boolean hasModifyFinish;
	
	private DelFileReceiver delReceiver;
	private DelPicReceiver delPicReceiver;
	private UpdataPicReceiver picReceiver;
	private ArrayList<PicInfo> delPicList;
	private ArrayList<FileBean>delFileList;
	
	private MRBookBean meetingBean;

	private ArrayList<MeetMember> oldReplyAttdList;
	private ArrayList<MeetMember> oldNoReplyList;
	private ArrayList<MeetMember> oldReplyNoAttdList;
	private ArrayList<MeetMember> oldCheckList;
	
	private ArrayList<CompensatesBean> paidservices;
	
	public static final int SHOW_STARTDATEPICK = 0;
	
	public static final int  SHOW_ENDDATEPICK = 1;
	
	private Handler getDataHandler,mrConfigHandler,meetMsgHandler,repeatHandler;

	private Handler dialogCancelHandler,saveHandler,cancelHandler,adapterHandeler;
	private MyLocationListenner mLocListener;
	private LocationClient mLocClient;
	
	private Handler calFeesHandler;

	private SlipButton sbtn_public;
	
	private boolean needListenBack;
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			
			// The location callback may arrive off the main thread, and the views and the reply
			// task are touched here, so the work is moved onto the UI thread.
			runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					// Any pending waiting overlay is dismissed first, so a null location still
					// leaves the screen usable; nothing is submitted in that case.
					Helper.waitingOff(baffleLayout);
					
					if (location == null) {
						return;
					}
					// Location updates stop after the first non-null fix, so a single check-in
					// position is sent per request rather than one reply per callback.
					if (mLocClient != null) {
						mLocClient.stop();
					}
					
					// The address string is fetched but not used; only latitude and longitude go
					// into the reply.
					location.getAddrStr();
					double latitude = location.getLatitude();
					double lontitude = location.getLongitude();
					
					// The overlay is shown again while the reply task runs; AddReplyHandler(4) is
					// tied to the same reply type as the task.
					Helper.waitingOn(baffleLayout);
					// reply type 4 submits the current position
					MeetReplyTask task = new MeetReplyTask(NewMeetingDetailActivity.this, new AddReplyHandler(4),null);
					task.exe(meetingBean.getBookid(), 4,null,null,latitude,lontitude,null);
				}
			});
		}
	}
	
	/**
	 * Handles a broadcast carrying a "fileid" extra. The matching entry moves from fileList to
	 * delFileList, so the adapter stops showing it and delFileList records it as removed.
	 */
	private class DelFileReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			FileBean bean;
			String fileid = intent.getStringExtra("fileid");
			
			CAMLog.v("respone", "执行");
			// A null or empty id is ignored, and the adapter is not refreshed for it.
			if(fileid != null && !fileid.equals(""))
			{
				// Only the first file with a matching id is moved; duplicates later in the list
				// stay. If no id matches, the adapter is still refreshed.
				for(int i=0;i<fileList.size();i++)
				{
					bean = fileList.get(i);//本地文件
					// The id stored on each local FileBean must be non-null, since equals is
					// called on it.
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
	 * Receives progress updates for a file transfer in the "extra_file_bean" extra. Only status
	 * and progress are copied onto the local entry with the same id, so other fields of the local
	 * bean are kept.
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
					// Both the local id and the broadcast id are compared with equals on the local
					// side, so a local bean without an id would throw here.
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
	 * Records a removed picture for later handling and moves the photo helper's index back by one.
	 * Every valid broadcast decrements once, so a repeated broadcast for the same picture shrinks
	 * the index twice.
	 */
	private class DelPicReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra must be a serialized PicInfo under "picinfo"; a missing extra is ignored
			// and the index is left unchanged.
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
	 * Passes a picture update on to the photo helper only when it belongs to this meeting.
	 */
	private class UpdataPicReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CAMLog.v("respone", "接收到广播");
			// Broadcasts that arrive before the helper or the meeting bean are set are dropped
			// rather than queued.
			if (photoUtil != null && meetingBean != null)
			{
				CAMLog.v("respone", "接收到广播1");
				String recordId = intent.getStringExtra("recordid");
				// The "recordid" extra must equal this meeting's book id; updates for other
				// meetings, or with no id, are ignored.
				if (TextUtils.isEmpty(recordId)|| !recordId.equals(meetingBean.getBookid())) {
					return;
				}
				photoUtil.updatePic(intent);
			}
		}
	}
	
}
