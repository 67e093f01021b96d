/*
 * Shows one meeting booking as a read-only detail page, with a second tab for its summary.
 * onCreate reads the intent extras and builds every view. It then makes sure the meeting-room
 * config flags are known, either from the copy cached on CAMApp or by running GetMRConfigTask,
 * whose reply lands in mrConfigHandler. After that, showData either renders the booking passed in
 * the intent or fetches it by push id through getDataHandler. initData and initReject then fill
 * each row, hiding the editors and showing plain text. A bottom reply bar sends MeetReplyTask
 * requests whose outcome AddReplyHandler handles. Broadcast receivers registered in onResume and
 * removed in onDestroy keep the file list and picture grid in step with upload, download and
 * delete events.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.MsgAdapter;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar;
import com.cyvonia.cam.android.meeting.view.MeetSummaryBody;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRFinishActivity;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.task.GetMRConfigTask;
import com.cyvonia.cam.android.meetingroom.task.MangerScheduleMRBookTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.news.bean.CommentBean;
import com.cyvonia.cam.android.news.view.ScrollLoadMoreView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LaunchMeetingDetailActivity extends BaseWatcherActivity {

	private TextView tv_info, tv_summary;
	private View infoLine, infoDetailView, summaryLine;
	private TextView tv_theme, tv_state, tv_cost, tv_loc, tv_repeat,
			tv_memcount, tv_host, tv_apply, tv_meetRoom;
	private MeetReplyInputBar replyInputBar;
	private String msgParentId;
	private CAMApp app;
	private Staff hostStaff;
	private InviteAdapter externalAdapter;
	private ForScrollListView externalListview, msgListview;
	private RelativeLayout bottomBtnLay, bottomReplayParentLay,
			meetRoomrLay;
	private InstantAutoComplete edt_theme, edt_loc, edt_memcount;
	private EditText edt_cost, edt_content;
	private LinearLayout summaryDetailLay, topLay, auditLay,
			bottomReplayLay, msgLay;
	private LayoutProportion lp;

	private RelativeLayout meetRoomClearLay,
			checkClearLay, ccLayout, infoLay, infoDetailLay, summaryLay,
			costLay, remindLay, contentLay, repeatendLay,
			picLayout, serviceLay, fileLay, checkLayout, applyLay,
			repeatLay, hostLay, noMsgLay, memcountLay;

	private RelativeLayout titleMeetBtnLay, attdsLayout,
			bottomLay;

	/**
	 * Log tag string; it is not read anywhere in this class.
	 */
	public static final String TAG = "respone NewMeetingDetailActivity";
	/**
	 * Intent extra key for a serialized MRBookBean; when it is present, showData renders it
	 * directly and no query is sent.
	 */
	public static final String EXTRA_BEAN = "extra_bean";
	/**
	 * Intent extra key paired with MeetingCheck; in this class the check data is read from the
	 * booking bean instead.
	 */
	public static final String EXTRA_MEET_CHECK = "extra_check";
	public static final int SHOW_STARTDATEPICK = 0;
	public static final int SHOW_ENDDATEPICK = 1;
	/**
	 * Upper bound on attached files. FileOnclick compares fileList.size() against it and passes
	 * the remaining slots to the picker.
	 */
	public static final int LIMINT_FILE = 5;
	/**
	 * Request codes for startActivityForResult; each must stay distinct so a returned result can
	 * be matched to the screen that produced it.
	 */
	private final int FORRESULT_CHOOSEMEETROOM = 1001, FORRESULT_ATTDS = 1002,
			FORRESULT_CCS = 1003, FORRESULT_HOST = 1004;
	private final int FORRESULT_REMIND = 1005, FORRESULT_CHECK = 1006,
			FORRESULT_REPEAT = 1009;
	private final int FORRESULT_REPEATEND = 1010, FORRESULT_COSTSERVICE = 1011;
	private final int FORRESULT_FILE = 1012;
	/**
	 * Intent extra key for a booking id. showData queries the booking by this id when no bean came
	 * with the intent.
	 */
	public static final String EXTRA_PUSH_MEETID = "extra_push_meetid";
	public static final int FORRESULT_CHOOSEAT = 1007, FORRESULT_MSGDETAIL = 1008;

	private TextView submitTv, cancelTv, attdsTv, ccsTv, remindTv, checkTv,
			repeatendTv;

	private ImageView create_meet_service_choose;
	private ImageView attdsEnter, ccsEnter, img_apply, img_meetRoom, img_host,
			checkEnter, img_audit, img_msg;
	private XListViewFooter mFooterView;
	private SlipButton priorityBtn, sbtn_avMeet, sbtn_public;
	private TextView contentEd, startTimeTv, finishTimeTv, serviceTv;
	private NoScrollGrid picGrid;
	private DelFileReceiver delReceiver;
	private DelPicReceiver delPicReceiver;

	private TextView bottomCheckTv, bottomAttdTv, bottomNoAttdTv, bottomMsgTv;

	private ArrayAdapter<String> themeAdapter, placeAdapter;

	private NestListView auditListview;
	private ScrollLoadMoreView scrollView;
	private RepeatBean repeatBean;
	private int remindType;
	public long remindspaceTime;
	public int remindspaceMinute;
	private ArrayList<Integer> remindtime;

	private MeetingCheck meetCheck;
	private long startTime;
	private MRBookBean meetingBean;
	private MeetFileAdapter adapter;
	private ForScrollListView fileListView, serviceListView;

	private String backStr;
	private View topLine;

	private MsgAdapter msgAdapter;
	private ArrayList<CommentBean> msgList = new ArrayList<CommentBean>();
	/**
	 * hasMsgMore comes from the last message page and allows scroll paging. isRefresh tells
	 * meetMsgHandler whether to clear msgList before appending the new page.
	 */
	private boolean hasMsgMore = false, isRefresh = true, click_able = true;

	private String mrlocation;
	private long mrstartTime, mrendTime;
	/**
	 * Attendee and cc lists start empty, and initReject swaps them for the bean's own lists when
	 * those are non-empty. The member listeners read these fields.
	 */
	private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	private boolean hasModifyFinish = false;
	/**
	 * Pictures and files removed through the delete broadcasts are collected here; the receivers
	 * only add to these lists.
	 */
	private ArrayList<PicInfo> delPicList = new ArrayList<PicInfo>();
	private ArrayList<FileBean> delFileList = new ArrayList<FileBean>();
	private ArrayList<FileBean> fileList;
	private ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
	private MeetPhotoUtil photoUtil;
	private boolean isFromNeedDealt = false;
	private RelativeLayout baffleLayout;
	private UpdataPicReceiver picReceiver;
	private UpdataFileReceiver fileReceiver;
	private DownReceiver downRec;
	/**
	 * Files keyed by id. initListMap builds it from fileList and automaticDownLoad reads it.
	 */
	private HashMap<String, FileBean> seleFiles = null;
	private ServiceAdapter serviceAdapter;
	private RelativeLayout inviteExternalLay, stateLayout;
	private boolean isRepeatMeet;
	/**
	 * Meeting-room config switches, false until copied from MRConfigBean. They must be set before
	 * initReject runs, because they decide whether the cost, member-count and service rows appear.
	 */
	private boolean fees = false, paidservice = false, servicecount = false,
			serviceprice = false, writemembers = false;
	
	/**
	 * Receives the result of MangerScheduleMRBookTask.query. A non-zero what carries an error text
	 * that is shown as a toast. A zero what with a bean replaces meetingBean and renders it. The
	 * loading baffle is hidden in both cases so the page never stays blocked.
	 */
	private Handler getDataHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 0) {
				T.showShort(LaunchMeetingDetailActivity.this, msg.obj
						.toString());
			} else {
				if (msg.obj != null) {
					meetingBean = (MRBookBean)msg.obj;
					initData(meetingBean);
				}

			}
			baffleLayout.setVisibility(View.GONE);
			return true;
		}

	});


	private String pushMeetId;

	/**
	 * Receives a page of comments from GetMeetMsgListTask. On success the page is appended to
	 * msgList, first clearing the list when isRefresh is set, and the "hasmore" flag from the
	 * message data decides whether scrolling may load more.
	 */
	private Handler meetMsgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				ArrayList<CommentBean> tempList = (ArrayList<CommentBean>) msg.obj;
				Bundle b = msg.getData();
				if (isRefresh) {
					msgList.clear();
				}
				msgList.addAll(tempList);
				hasMsgMore = b.getBoolean("hasmore", false);
				msgAdapter.notifyDataSetChanged();
			} else {
				T.showShort(LaunchMeetingDetailActivity.this,
						(String) msg.obj);
			}

			// Resets the footer from its loading state (2, set by ScrollLoadMore) whether the
			// request succeeded or failed.
			mFooterView.setState(0);

			// The list or the empty placeholder is chosen by the adapter count, so a failed first
			// load still shows the placeholder.
			if (msgAdapter.getCount() > 0) {
				msgListview.setVisibility(View.VISIBLE);
				noMsgLay.setVisibility(View.GONE);
			} else {
				msgListview.setVisibility(View.GONE);
				noMsgLay.setVisibility(View.VISIBLE);
			}

			return true;
		}

	});
	/**
	 * MsgAdapter posts what 102 with the tapped CommentBean. This switches the bar to reply type
	 * 1, stores the comment id as the parent for sendReplyToMeet, puts the author's name in the
	 * hint and swaps the button row for the input bar.
	 */
	private Handler adapterHandeler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 102) {
				CommentBean commentBean = (CommentBean) msg.obj;
				if (replyInputBar != null) {
					msgParentId = commentBean.commentid;
					replyInputBar.setReplyReceiver(commentBean.commentid);
					replyInputBar
							.setReplyType(1);
					replyInputBar.requestEtFocus();
					replyInputBar.setHint("回复 " + commentBean.staffname);
					bottomBtnLay.setVisibility(View.GONE);
					bottomReplayParentLay.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}

	});
	/**
	 * Gates the custom back-key handling in onKeyDown; while it is false, back keys go straight to
	 * the default behaviour.
	 */
	private boolean needListenBack = false;
	private MeetSummaryBody summaryDetailBody;
	private String roomName;
	private String roomId;
	private String content;

	/**
	 * The order matters here. initView must bind every field before initListView touches
	 * fileListView and before showData fills rows. The config flags must be known before showData,
	 * so a missing config first blocks the page and defers showData to mrConfigHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meetdetail_new);

		meetingBean = (MRBookBean) getIntent().getSerializableExtra(EXTRA_BEAN);
		pushMeetId = getIntent().getStringExtra(EXTRA_PUSH_MEETID);
		isFromNeedDealt = getIntent().getBooleanExtra("is_from_needdealt", false);
		backStr = getIntent().getStringExtra("back");
		app = CAMApp.getInstance();
		seleFiles = new HashMap<String, FileBean>();
		initView();
		// Starts with an empty file adapter in mode -1; initData replaces it with a mode-3 adapter
		// when the booking has documents.
		initListView(-1);
		if (CAMApp.getInstance().mrConfigBean == null) {
			baffleLayout.setVisibility(View.VISIBLE);
			new GetMRConfigTask(this, mrConfigHandler, null).getMRConfig();
		} else {
			// Config is already cached, so the flags are copied straight away and the page renders
			// without waiting for a request.
			fees = CAMApp.getInstance().mrConfigBean.fees;
			paidservice = CAMApp.getInstance().mrConfigBean.paidservice;
			servicecount = CAMApp.getInstance().mrConfigBean.servicecount;
			serviceprice = CAMApp.getInstance().mrConfigBean.serviceprice;
			writemembers = CAMApp.getInstance().mrConfigBean.writemembers;
			showData();
		}
	}

	/**
	 * 界面加载数据
	 */
	private void showData() {
		// Three cases: a bean from the intent renders at once; otherwise a non-empty push id
		// starts a query that shows the baffle until getDataHandler runs; with neither, the page
		// only shows a toast.
		if (meetingBean != null) {
			initData(meetingBean);
		} else if (!TextUtils.isEmpty(pushMeetId)) {
			baffleLayout.setVisibility(View.VISIBLE);
			new MangerScheduleMRBookTask(LaunchMeetingDetailActivity.this,
					getDataHandler, null).query(pushMeetId);
		} else {
			T.showShort(LaunchMeetingDetailActivity.this, "无数据");
		}
	}

	/**
	 * 界面数据显示
	 */
	private void initData(final MRBookBean data) {
		// 显示会议纪要详情
		summaryDetailBody = new MeetSummaryBody(this, data.getBookid(),
				data.getTopic(), data.summaryid);
		// The summary body is created here, so the summary tab has nothing to display before data
		// arrives. Each call of initData adds one more child to summaryDetailLay.
		summaryDetailLay.addView(summaryDetailBody);
		
		// The real start and end times are copied before initReject, which formats these fields
		// for the time rows.
		mrstartTime = data.realStartTime;
		mrendTime = data.realEndTime;
		tv_state.setText(GetAttdsCCsUtil.getAuditStateStr(data.getAuditstate()));

		initReject(data);

		// The adapter shares msgList, which meetMsgHandler mutates in place before notifying it.
		msgAdapter = new MsgAdapter(this, msgList, adapterHandeler);
		msgListview.setAdapter(msgAdapter);

		// The audit track section appears only when the booking carries at least one audit record.
		if (data.auditrecordlist != null && data.auditrecordlist.size() > 0) {
			auditLay.setVisibility(View.VISIBLE);
			AuditTrackAdapter auditAdapter = new AuditTrackAdapter(this,
					data.auditrecordlist);
			auditListview.setAdapter(auditAdapter);
		} else {
			auditLay.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills each info row in read-only form, showing the TextView and hiding the matching editor.
	 * For a meeting that is not public, viewed by anyone other than its convener, the theme,
	 * attendee, cc and host rows show a fixed not-public label instead of real data.
	 */
	private void initReject(MRBookBean data) {

		topLay.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(data.convenername)) {
			tv_apply.setText(data.convenername);
		}

		// Looks the convener up in the tenant's staff map. When found, the row opens that profile.
		// When not found, only the arrow is hidden and no listener is attached.
		Staff s = app.getStaffMap(app.getTenant(), false).get(data.convener);
		if (s != null) {
			applyLay.setOnClickListener(new ShowProfileListener(s));
		} else {
			img_apply.setVisibility(View.GONE);
		}

		tv_theme.setVisibility(View.VISIBLE);
		edt_theme.setVisibility(View.GONE);
		// The privacy test is the same here and in the attendee, cc and host blocks below:
		// publicmeeting false and the current user id differs from the convener id.
		if (!data.publicmeeting && !CAMApp.selfId.equals(data.convener)) {
			edt_theme.setText("非公开");
			tv_theme.setText("非公开");
		} else if (!TextUtils.isEmpty(data.getTopic())) {
			edt_theme.setText(data.getTopic());
			tv_theme.setText(data.getTopic());
		}

		// This local startTime shadows the field of the same name; it only formats mrstartTime for
		// display.
		String startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
				.format(mrstartTime);
		String finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
				.format(mrendTime);

		startTimeTv.setText(startTime);
		finishTimeTv.setText(finishTime);

		meetRoomClearLay.setVisibility(View.GONE);
		MRBean bean = new MRBean();
		String roomid = data.getRoomid();
		String roomName = data.getRoomName();
		bean.setId(roomid);
		bean.setName(roomName);

		// Room and cost rows depend on a room id. Without one, both rows are hidden, whatever the
		// fee config says.
		if (!StringUtil.isEmpty(roomid)) {
			if (!StringUtil.isEmpty(roomName)) {
				tv_meetRoom.setText(roomName);
			} else {
				tv_meetRoom.setText("");
			}
			final MRBean data_roomfinal = bean;
			meetRoomrLay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent showDetailIntent = new Intent(
							LaunchMeetingDetailActivity.this,
							MREditDetailActivity.class);
					showDetailIntent.putExtra("data", data_roomfinal);
					showDetailIntent.putExtra(
							"is_mr_readonly", true);
					startActivity(showDetailIntent);
				}
			});

			// Cost shows when the booking has a fee or the fees flag is on. For example,
			// meetingfees 0 with fees true shows "0", and meetingfees 0 with fees false hides the
			// cost row.
			if (data.meetingfees > 0 || fees == true) {
				tv_cost.setVisibility(View.VISIBLE);
				edt_cost.setVisibility(View.GONE);
				if(data.meetingfees > 0){
					tv_cost.setText(ApplyUtil.Money_Format.format(data.meetingfees));
				}else{
					tv_cost.setText("0");
				}
			}else{
				costLay.setVisibility(View.GONE);
			}
		}else {
			meetRoomrLay.setVisibility(View.GONE);
			costLay.setVisibility(View.GONE);
		}

		tv_loc.setVisibility(View.VISIBLE);
		edt_loc.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(data.getLocation())) {
			edt_loc.setText(data.getLocation());
			tv_loc.setText(data.getLocation());
		}

		if (!data.publicmeeting && !CAMApp.selfId.equals(data.convener)) {
			attdsTv.setText("非公开");
			attdsEnter.setVisibility(View.GONE);
		} else if (data.attdsChoiced != null && data.attdsChoiced.size() > 0) {
			// The field now refers to the bean's list. The tap listener is attached only in this
			// branch, so the row opens the member screen only when there are attendees.
			attdsChoiced = data.attdsChoiced;
			attdsTv.setText(GetAttdsCCsUtil
					.getNameStringByArray(attdsChoiced));

			attdsLayout.setOnClickListener(new MemberAttdOnClickListener());
		} else {
			attdsTv.setText("无");
			attdsEnter.setVisibility(View.GONE);
		}
		if (!data.publicmeeting && !CAMApp.selfId.equals(data.convener)) {
			ccsTv.setText("非公开");
			ccsEnter.setVisibility(View.GONE);
		} else if (data.ccsChoiced != null && data.ccsChoiced.size() > 0) {
			ccsChoiced = data.ccsChoiced;
			ccsTv.setText(GetAttdsCCsUtil
					.getNameStringByArray(ccsChoiced));

			ccLayout.setOnClickListener(new MemberCCOnClickListener());

		} else {
			ccsTv.setText("无");
			ccsEnter.setVisibility(View.GONE);
		}
		// The member count row depends solely on the writemembers config; a count of 0 or less
		// shows empty text rather than "0".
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
		
		if (!data.publicmeeting && !CAMApp.selfId.equals(data.convener)) {
			tv_host.setText("非公开");
			img_host.setVisibility(View.GONE);
		} else if (data.presenter != null) {
			tv_host.setText(data.presenter.getName());
			// The host is looked up by id, as the convener is above. MemberHostOnClickListener
			// also reads hostStaff.
			hostStaff = app.getStaffMap(app.getTenant(), false).get(
					data.presenter.getId());
			if (hostStaff != null) {
				hostLay.setOnClickListener(new ShowProfileListener(hostStaff));
			} else {
				img_host.setVisibility(View.GONE);
			}
		} else {
			tv_host.setText("无");
			img_host.setVisibility(View.GONE);
		}
		// Switches only mirror the stored flags and are disabled so the user cannot toggle them
		// here.
		sbtn_avMeet.setStatus(data.videomeeting);
		sbtn_avMeet.setDisable();
		
		inviteExternalLay.setVisibility(View.GONE);
		if (data.externallist != null && data.externallist.size() > 0) {
			externalListview.setVisibility(View.VISIBLE);
			// External invitees reuse InviteAdapter with an empty department map and swipe turned
			// off, so rows cannot be swiped away.
			externalAdapter = new InviteAdapter(this, data.externallist, new HashMap<String, Dept>(), null);
			externalAdapter.isSwipeEnabled = false;
			externalListview.setAdapter(externalAdapter);
		}else{
			externalListview.setVisibility(View.GONE);
		}

		sbtn_public.setStatus(data.publicmeeting);
		sbtn_public.setDisable();
		contentLay.setVisibility(View.GONE);
		edt_content.setVisibility(View.GONE);
		contentEd.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(data.content)) {
			edt_content.setText(data.content);
			contentEd.setText(data.content);
		}

		// The remind row is hidden, but its fields and text are still filled from the bean.
		remindLay.setVisibility(View.GONE);
		remindType = data.remindtype;
		remindspaceTime = data.remindspaceTime;
		remindspaceMinute = data.remindspaceMinute;
		remindtime = data.remindtime;
		remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType,
				remindspaceTime, remindspaceMinute, remindtime));

		repeatLay.setVisibility(View.GONE);
		repeatendLay.setVisibility(View.GONE);
		// setRepeatText must run before setRepeatfinshText. For mode 0 it resets endType to -1,
		// which the end-text switch maps to empty text.
		if (data.repeattype != null) {
			repeatBean = data.repeattype;
			setRepeatText();
			setRepeatfinshText();
			isRepeatMeet = true;
		}
		checkLayout.setVisibility(View.GONE);
		if (data.check != null) {
			meetCheck = data.check;
			checkTv.setText(meetCheck.getLocName());
		}

		checkClearLay.setVisibility(View.GONE);
		
		picLayout.setVisibility(View.GONE);
		// Pictures get a fresh MeetPhotoUtil whose last argument is 3, replacing the one made in
		// initView with -1.
		if (data.pictures != null && data.pictures.size() > 0) {
			photoUtil = new MeetPhotoUtil(LaunchMeetingDetailActivity.this,
					picGrid, app, 20, 3);
			photoUtil.setPic(data.pictures, "");
		}
		
		fileLay.setVisibility(View.GONE);
		fileListView.setVisibility(View.GONE);
		// initListView(3) replaces fileList and the adapter, so the documents must be added after
		// it. initListMap then indexes the filled list.
		if (data.documents != null && data.documents.size() > 0) {
			initListView(3);
			adapter.setReason("已驳回");
			fileList.addAll(data.documents);
			adapter.setCanDelete(false);
			adapter.notifyDataSetChanged();
			initListMap();
		}

		// The service section shows when the booking has services or the paidservice config is on.
		// When prices are hidden, removeSum first drops a trailing total row, so a list of three
		// services plus a total row keeps three entries.
		if ((data.paidservices != null && data.paidservices.size() > 0)
				|| paidservice == true) {
			create_meet_service_choose.setVisibility(View.GONE);
			if (data.paidservices != null && data.paidservices.size() > 0) {
				if (serviceprice == false) {
					removeSum(data);
				}
				paidservices = data.paidservices;
				serviceAdapter.setList(paidservices, servicecount, serviceprice);
			} else {
				serviceTv.setText(getResources().getString(R.string.text_empty));
			}
		}else{
			serviceLay.setVisibility(View.GONE);
			serviceListView.setVisibility(View.GONE);
		}
		
		msgLay.setVisibility(View.GONE);
		
		cancelTv.setVisibility(View.GONE);
		submitTv.setVisibility(View.GONE);

	}

	// 创建文件列表
	private void initListView(int meetDetail) {
		fileList = new ArrayList<FileBean>();
		adapter = new MeetFileAdapter(this, fileList, meetDetail);
		fileListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fileListView.setDividerHeight(0);
	}

	// 初始化集合
	private void initListMap() {
		seleFiles.clear();
		seleFiles = new HashMap<String, FileBean>();
		for (int i = 0; i < fileList.size(); i++) {
			seleFiles.put(fileList.get(i).getId(), fileList.get(i));
		}
	}

	/**
	 * Binds every view from the activity layout and from the infoDetailView sub-layout, wires the
	 * tab switches, bottom actions and toggles, and sizes icons from the app's LayoutProportion.
	 * It must run before any method that reads these fields.
	 */
	private void initView() {
		lp=CAMApp.getInstance().getProportion();

		// The baffle content is inflated here but only attached to baffleLayout further down, once
		// that layout has been found.
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar prb=(ProgressBar) baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(prb);
		
		
		// 顶部返回
		RelativeLayout topLay = (RelativeLayout) findViewById(R.id.meeting_detail_title);
		ImageView backImg = (ImageView) findViewById(R.id.meeting_detail_back);
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.meeting_detail_back_layout);
		
		// The local topLay above is the title bar. this.topLay is a separate field, and initReject
		// hides it as well.
		this.topLay = (LinearLayout) findViewById(R.id.topLay);
		topLine = findViewById(R.id.topLine);
		this.topLay.setVisibility(View.GONE);
		topLine.setVisibility(View.GONE);
		
		cancelTv = (TextView) findViewById(R.id.cancelTv);
		submitTv = (TextView) findViewById(R.id.submitTv);
		titleMeetBtnLay = (RelativeLayout) findViewById(R.id.titleMeetBtnLay);
		titleMeetBtnLay.setVisibility(View.GONE);

		infoLay = (RelativeLayout) findViewById(R.id.infoLay);
		infoDetailLay = (RelativeLayout) findViewById(R.id.infoDetailLay);
		tv_info = (TextView) findViewById(R.id.tv_info);
		infoLine = findViewById(R.id.infoLine);
		infoDetailView = findViewById(R.id.infoDetailView);

		summaryLay = (RelativeLayout) findViewById(R.id.summaryLay);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		summaryLine = findViewById(R.id.summaryLine);
		summaryDetailLay = (LinearLayout) findViewById(R.id.summaryDetailLay);

		// Info tab: shows the detail rows and title buttons, and greys the summary tab.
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
		// Summary tab: the reverse of the info tab, plus a display call on the summary body.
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

				// summaryDetailBody is created only in initData. Before data loads there is no
				// summary body to display.
				if (summaryDetailBody != null) {
					summaryDetailBody.display();
				}

				titleMeetBtnLay.setVisibility(View.GONE);
			}
		});



		// Row views are looked up inside infoDetailView, not the activity root, because they live
		// in that included layout.
		stateLayout = (RelativeLayout) infoDetailView
				.findViewById(R.id.stateLayout);
		tv_state = (TextView) infoDetailView.findViewById(R.id.tv_state);
		tv_theme = (TextView) infoDetailView.findViewById(R.id.tv_theme);
		edt_theme = (InstantAutoComplete) infoDetailView
				.findViewById(R.id.edt_theme);
		edt_theme.setOnTouchListener(new ShowHistoryThemeListener());
		startTimeTv = (TextView) infoDetailView
				.findViewById(R.id.create_meet_start);
		finishTimeTv = (TextView) infoDetailView
				.findViewById(R.id.create_meet_finish);

		meetRoomrLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.meetRoomrLay);
		tv_meetRoom = (TextView) infoDetailView.findViewById(R.id.tv_meetRoom);
		meetRoomClearLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.meetRoomClearLay);
		img_meetRoom = (ImageView) infoDetailView
				.findViewById(R.id.img_meetRoom);

		costLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_cost_layout);

		tv_cost = (TextView) infoDetailView.findViewById(R.id.tv_cost);
		edt_cost = (EditText) infoDetailView.findViewById(R.id.edt_cost);
		tv_loc = (TextView) infoDetailView.findViewById(R.id.tv_loc);
		edt_loc = (InstantAutoComplete) infoDetailView
				.findViewById(R.id.edt_loc);

		attdsTv = (TextView) infoDetailView.findViewById(R.id.create_meet_attds);
		attdsLayout = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_attds_layout);
		attdsEnter = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_attds_choose);
		ccsTv = (TextView) infoDetailView.findViewById(R.id.create_meet_cc);
		ccLayout = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_cc_layout);
		ccsEnter = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_cc_choose);

		memcountLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_memberscount_lay);
		tv_memcount = (TextView) infoDetailView
				.findViewById(R.id.tv_memberscount);
		edt_memcount = (InstantAutoComplete) infoDetailView
				.findViewById(R.id.edt_memberscount);
		tv_host = (TextView) infoDetailView.findViewById(R.id.tv_host);
		hostLay = (RelativeLayout) infoDetailView.findViewById(R.id.hostLay);
		img_host = (ImageView) infoDetailView.findViewById(R.id.img_host);
		RelativeLayout create_meet_av_layout = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_av_layout);
		sbtn_avMeet = (SlipButton) infoDetailView
				.findViewById(R.id.sbtn_avMeet);

		inviteExternalLay = (RelativeLayout) infoDetailView.findViewById(R.id.inviteExternalLay);
		externalListview = (ForScrollListView) infoDetailView.findViewById(R.id.externalListview);
		externalListview.setDividerHeight(0);
		
		sbtn_public = (SlipButton) infoDetailView.findViewById(R.id.sbtn_public);
		contentLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_content_layout);
		contentEd = (TextView) infoDetailView
				.findViewById(R.id.create_meet_content);
		edt_content = (EditText) infoDetailView
				.findViewById(R.id.edt_content);
		remindLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_remind_layout);

		remindTv = (TextView) infoDetailView
				.findViewById(R.id.create_meet_remind);
		tv_repeat = (TextView) infoDetailView.findViewById(R.id.tv_repeat);
		repeatLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_repeat_layout);
		repeatendLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.repeatendLay);
		repeatendTv = (TextView) infoDetailView.findViewById(R.id.repeatendTv);
		checkLayout = (RelativeLayout) infoDetailView
				.findViewById(R.id.meeting_detail_check_layout);
		checkClearLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.meeting_detail_check_clear_lay);
		checkTv = (TextView) infoDetailView
				.findViewById(R.id.meeting_detail_check);
		checkEnter = (ImageView) infoDetailView
				.findViewById(R.id.meeting_detail_check_choose);

		priorityBtn = (SlipButton) infoDetailView
				.findViewById(R.id.create_meet_priority_slipbtn);
		picLayout = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_pic_layout);
		picGrid = (NoScrollGrid) infoDetailView
				.findViewById(R.id.create_meet_photo_grid);
		fileListView = (ForScrollListView) infoDetailView
				.findViewById(R.id.create_meet_file_list);
		serviceLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.serviceLay);
		serviceListView = (ForScrollListView) infoDetailView
				.findViewById(R.id.serviceListView);
		serviceTv = (TextView) infoDetailView.findViewById(R.id.tv_service);
		fileLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.create_meet_file_layout);

		// 服务设施列表
		serviceListView.setDividerHeight(0);

		ImageView create_meet_remind_choose = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_remind_choose);
		applyLay = (RelativeLayout) infoDetailView
				.findViewById(R.id.applyLay);
		tv_apply = (TextView) infoDetailView.findViewById(R.id.tv_apply);
		img_apply = (ImageView) infoDetailView.findViewById(R.id.img_apply);
		// The video-meeting row is hidden whenever the app-wide video meeting switch is off.
		if (!CAMApp.isVideoMeetingOpen) {
			create_meet_av_layout.setVisibility(View.GONE);
		}

		bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		bottomBtnLay = (RelativeLayout) findViewById(R.id.bottomBtnLay);
		bottomReplayLay = (LinearLayout) findViewById(R.id.bottomReplayLay);
		bottomReplayParentLay = (RelativeLayout) findViewById(R.id.bottomReplayParentLay);
		// The reply bar is added in code. Its send callback passes the text, the reply type chosen
		// by whichever button opened it, and a third value on to sendReplyToMeet.
		replyInputBar = new MeetReplyInputBar(this);
		replyInputBar
				.setSendListener(new MeetReplyInputBar.SendReplyListener() {
					@Override
					public void onSend(String text, int type, String oldStr2) {
						sendReplyToMeet(text, type, oldStr2);
					}
				});
		RelativeLayout.LayoutParams replyInputBarlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomReplayLay.addView(replyInputBar, replyInputBarlp);

		bottomCheckTv = (TextView) findViewById(R.id.bottomCheckTv);
		bottomAttdTv = (TextView) findViewById(R.id.bottomAttdTv);
		bottomNoAttdTv = (TextView) findViewById(R.id.bottomNoAttdTv);
		bottomMsgTv = (TextView) findViewById(R.id.bottomMsgTv);

		bottomCheckTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Attending needs no text, so it sends reply type 3 at once with null content, and
		// AddReplyHandler(3) shows the matching toast.
		bottomAttdTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					Helper.waitingOn(baffleLayout);
					new MeetReplyTask(LaunchMeetingDetailActivity.this,
							new AddReplyHandler(3),
							null).exe(meetingBean.getBookid(),
									3, null, null, 0, 0, null);
				}
			}
		});

		// A plain message is type 0 with no parent comment, so the reply receiver and msgParentId
		// are cleared first.
		bottomMsgTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					msgParentId = null;
					replyInputBar.setReplyReceiver(null);
					replyInputBar
							.setReplyType(0);
					replyInputBar.setVisibility(View.VISIBLE);
					replyInputBar.setHint("");
					replyInputBar.requestEtFocus();
					bottomReplayParentLay.setVisibility(View.VISIBLE);
					bottomBtnLay.setVisibility(View.GONE);
				}
			}
		});

		// Declining is type 2 and opens the bar so a reason can be typed. On success,
		// AddReplyHandler removes the calendar reminder for this booking.
		bottomNoAttdTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					replyInputBar
							.setReplyType(2);
					replyInputBar.setVisibility(View.VISIBLE);
					replyInputBar.requestEtFocus();
					replyInputBar.setHint("请填写不参加原因");
					bottomReplayParentLay.setVisibility(View.VISIBLE);
					bottomBtnLay.setVisibility(View.GONE);
				}
			}
		});

		TextView backTV = (TextView) findViewById(R.id.meeting_detail_back_tv);

		scrollView = (ScrollLoadMoreView) findViewById(R.id.scrollView);
		// Scrolling to the bottom drives message paging through ScrollLoadMore.
		scrollView.setOnScrollToBottomLintener(new ScrollLoadMore());

		baffleLayout = (RelativeLayout) findViewById(R.id.meeting_detail_baffle);
		// The baffle starts switched off; it is turned on only around network work.
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);

		if (!StringUtil.isEmpty(backStr)) {
			backTV.setText(backStr);
		}

		// Sizes must be set before the status calls below so the switches draw at their final
		// size.
		setSlipBtnSize();
		priorityBtn.setStatus(false);
		sbtn_avMeet.setStatus(false);

		inviteExternalLay.setVisibility(View.GONE);
		externalListview.setVisibility(View.GONE);
		sbtn_public.setStatus(false);
		ImageView repeatendImg = (ImageView) infoDetailView
				.findViewById(R.id.repeatendImg);
		
		ImageView repeatLay_tempImg = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_repeat_choose);
		
		create_meet_service_choose = (ImageView) infoDetailView
				.findViewById(R.id.create_meet_service_choose);
		

		ImageView fileChooseImg = (ImageView) infoDetailView.findViewById(R.id.filechooseImg);
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		Helper.setHeightAndWidth(create_meet_remind_choose, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(repeatendImg, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(create_meet_service_choose, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(repeatLay_tempImg, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(fileChooseImg, lp.item_enter, lp.item_enter);
		
		Helper.setHeightAndWidth(attdsEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(ccsEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(checkEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(img_apply, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(img_meetRoom, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(img_host, lp.item_enter, lp.item_enter);
		
		Helper.setHeightAndWidth(sbtn_public, lp.sliptButtonH, lp.sliptButtonW);
		Helper.setHeightAndWidth(sbtn_avMeet, lp.sliptButtonH, lp.sliptButtonW);
		// Uses the local title bar, not the topLay field.
		topLay.getLayoutParams().height = lp.titleH;
		backLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		// Rows start non-clickable. Setting a click listener in initReject makes them clickable
		// again when there are members.
		attdsLayout.setClickable(false);
		ccLayout.setClickable(false);
		
		// The audit header toggles the track list and flips the arrow icon according to whether
		// the list is currently shown.
		auditLay = (LinearLayout) findViewById(R.id.auditLay);
		img_audit = (ImageView) findViewById(R.id.img_audit);
		auditListview = (NestListView) findViewById(R.id.auditListview);
		auditListview.setDividerHeight(0);
		((RelativeLayout) findViewById(R.id.auditTopLay)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (auditListview.isShown()) {
					auditListview.setVisibility(View.GONE);
					img_audit.setImageResource(R.drawable.list_arrowdown_n);
				} else {
					auditListview.setVisibility(View.VISIBLE);
					img_audit.setImageResource(R.drawable.list_arrownup_n);
				}
			}
		});

		msgLay = (LinearLayout) findViewById(R.id.msgLay);
		img_msg = (ImageView) findViewById(R.id.img_msg);
		msgListview = (ForScrollListView) findViewById(R.id.msgListview);
		noMsgLay = (RelativeLayout) findViewById(R.id.noMsgLay);
		msgListview.setDividerHeight(0);
		// A footer view shows paging state. It is hidden at first and switched between states by
		// ScrollLoadMore and meetMsgHandler.
		mFooterView = new XListViewFooter(this);
		msgListview.addFooterView(mFooterView);
		mFooterView.hide();
		((RelativeLayout) findViewById(R.id.msgTopLay)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgListview.isShown()) {
					msgListview.setVisibility(View.GONE);
					img_msg.setImageResource(R.drawable.list_arrowdown_n);
				} else {
					msgListview.setVisibility(View.VISIBLE);
					img_msg.setImageResource(R.drawable.list_arrownup_n);
				}
			}
		});
		
		
		// Clears the chosen room locally. initReject hides this clear button on the detail page.
		meetRoomClearLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				roomId = null;
				roomName = null;
				tv_meetRoom.setText("");
				meetRoomClearLay.setVisibility(View.GONE);
			}
		});
		// Default photo helper and service adapter, bound before data arrives. serviceAdapter
		// shares the paidservices list until initReject passes the bean's list through setList.
		photoUtil = new MeetPhotoUtil(LaunchMeetingDetailActivity.this,
				picGrid, app, 20, -1);
		serviceAdapter = new ServiceAdapter(this, paidservices);
		serviceListView.setAdapter(serviceAdapter);
	}

	private void goback() {
		// Finishes with a right-slide animation instead of the default transition.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 根据手机分辨率从dp转成px
	 */
	private void setSlipBtnSize() {
		// The switches only display state, so clicks are turned off. The size is picked per screen
		// density bucket, in dp converted to px: for example, density 160 gives 28 by 50 dp. Any
		// density not listed keeps the layout's own size.
		priorityBtn.setClickable(false);
		sbtn_avMeet.setClickable(false);
		sbtn_public.setClickable(false);
		int i = Helper.getScreenDensityInInt(this);
		switch (i) {
		case 120:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 26),
					DensityUtil.dip2px(this, 45));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 26),
					DensityUtil.dip2px(this, 45));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 26),
					DensityUtil.dip2px(this, 45));
			break;
		case 160:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 28),
					DensityUtil.dip2px(this, 50));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 28),
					DensityUtil.dip2px(this, 50));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 28),
					DensityUtil.dip2px(this, 50));
			break;
		case 240:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 30),
					DensityUtil.dip2px(this, 55));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 30),
					DensityUtil.dip2px(this, 55));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 30),
					DensityUtil.dip2px(this, 55));
			break;
		case 320:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 31),
					DensityUtil.dip2px(this, 59));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 31),
					DensityUtil.dip2px(this, 59));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 31),
					DensityUtil.dip2px(this, 59));
			break;
		case 480:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			break;
		case 640:
			Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			Helper.setHeightAndWidth(sbtn_avMeet, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			Helper.setHeightAndWidth(sbtn_public, DensityUtil.dip2px(this, 37),
					DensityUtil.dip2px(this, 63));
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the profile screen for a staff member. A null staff or an empty id makes the tap do
	 * nothing.
	 */
	private class ShowProfileListener implements View.OnClickListener {

		private Staff s;

		public ShowProfileListener(Staff s) {
			this.s = s;
		}

		@Override
		public void onClick(View v) {
			if (s == null) {
				return;
			}
			String staffId = s.getId();
			if (!StringUtil.isEmpty(staffId)) {
				Intent intent1 = new Intent(LaunchMeetingDetailActivity.this,
						ProfileEditingActivity.class);
				intent1.putExtra("extra_staff_id", staffId);
				startActivity(intent1);
				LaunchMeetingDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}

	/**
	 * Returns true only when there is an active network and its type is Wi-Fi; with no active
	 * network it returns false.
	 */
	private boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Sorts the indexed files by status. Statuses 4 and 2 go to haveLists; statuses 3, 7, 1, 0, 10
	 * and 6 go to onDeleteLists with their runnable id set. Any other status is queued only when
	 * no download runnable already exists for that id. For example, a file with status 5 and no
	 * runnable is set to 13 and queued. The queue is sent in one intent to MeetFileDownloadService
	 * with download type 19.
	 */
	public void automaticDownLoad() {
		ArrayList<FileBean> downLoadLists = new ArrayList<FileBean>();
		ArrayList<FileBean> onDeleteLists = new ArrayList<FileBean>();
		ArrayList<FileBean> haveLists = new ArrayList<FileBean>();
		// An empty index returns early, so no service is started.
		if (seleFiles.size() <= 0) {
			return;
		}
		for (Map.Entry<String, FileBean> entry : seleFiles.entrySet()) {
			String keyfileId = entry.getKey();
			if (keyfileId != null) {
				FileBean fileBean = seleFiles.get(keyfileId);
				if (fileBean != null) {
					if (fileBean.getStatus() == 4
							|| fileBean.getStatus() == 2) {
						haveLists.add(fileBean);
						continue;
					}

					if (fileBean.getStatus() == 3
							|| fileBean.getStatus() == 7
							|| fileBean.getStatus() == 1
							|| fileBean.getStatus() == 0
							|| fileBean.getStatus() == 10
							|| fileBean.getStatus() == 6) {
						fileBean.setRunnableId(fileBean.getId());
						onDeleteLists.add(fileBean);
						continue;
					}

					if (CAMApp.getInstance()
							.getDownFileRunnableControlInst()
							.getDownFile(fileBean.getId()) == null) {
						fileBean.setStatus(13);
						fileBean.setRunnableId(fileBean.getId());
						downLoadLists.add(fileBean);
					}
				}

			}

		}
		// The service starts only when at least one file was queued.
		if (downLoadLists != null && downLoadLists.size() > 0) {
			Intent intent = new Intent(LaunchMeetingDetailActivity.this,
					MeetFileDownloadService.class);
			intent.putExtra("waitDownloadFile", downLoadLists);
			intent.putExtra("downType",
					19);
			startService(intent);
		}
	}

	/**
	 * Runs automaticDownLoad off the main thread and returns no result.
	 */
	class AutomaticTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			automaticDownLoad();

			return null;
		}

	}

	/**
	 * One handler per request, remembering which reply type it was sent for. It always lowers the
	 * baffle and shows an error text on failure. On success it acts per type, then closes the
	 * input bar and restores the button row.
	 */
	private class AddReplyHandler extends Handler {

		private int replyType;

		public AddReplyHandler(int replyType) {
			super();
			this.replyType = replyType;
		}

		@Override
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (msg.what != 0) {
				T.showShort(CAMApp.getInstance(), msg.obj.toString());
			} else {
				switch (replyType) {
				case 0:
				case 1:
					T.showShort(CAMApp.getInstance(), "提交成功");
					isRefresh = true;
					// Refetches from offset 0 so the list is rebuilt with the new comment. With 35
					// comments loaded it asks for 36 so none drop off; with 12 it asks for the
					// default 20.
					int size = 20;
					if (msgList.size() > size) {
						size = msgList.size() + 1;
					}
					new GetMeetMsgListTask(LaunchMeetingDetailActivity.this,
							meetMsgHandler, null).exe(meetingBean.getBookid(),
							0, size);
					break;
				case 2:
					T.showShort(CAMApp.getInstance(), "操作成功");
					// A declined meeting should no longer raise a calendar reminder, so the
					// reminder stored for this booking id is deleted.
					CalendarEventUtil.delRemind(CAMApp.getInstance(),
							meetingBean.getBookid());
					break;
				case 3:
					T.showShort(CAMApp.getInstance(), "参加会议成功");
					break;
				case 4:
					T.showShort(CAMApp.getInstance(), "签到成功");
					setRemindAfterModify();
					break;
				}
				bottomReplayParentLay.setVisibility(View.GONE);
				bottomBtnLay.setVisibility(View.VISIBLE);

				Helper.waitingOff(baffleLayout);
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Blank text is rejected with a toast. A request goes out only when the booking has an id, and
	 * it carries msgParentId, which is set only when replying to a comment.
	 */
	private void sendReplyToMeet(String text, int type, String oldStr) {
		if (StringUtil.isEmpty(text)) {
			T.showShort(this, "请输入有效回复内容");
			return;
		}

		if (!StringUtil.isEmpty(meetingBean.getBookid())) {

			Helper.waitingOn(baffleLayout);
			new MeetReplyTask(LaunchMeetingDetailActivity.this,
					new AddReplyHandler(type), null).exe(
					meetingBean.getBookid(), type, text, msgParentId, 0, 0, oldStr);
		}
	}

	/**
	 * Loads the next page of 20 from the current list size, with isRefresh false so meetMsgHandler
	 * appends instead of replacing. Nothing happens unless the last page reported more.
	 */
	private class ScrollLoadMore implements
			ScrollLoadMoreView.OnScrollToBottomListener {

		@Override
		public void onScrollBottomListener(boolean isBottom) {
			if (isBottom && hasMsgMore) {
				isRefresh = false;
				new GetMeetMsgListTask(LaunchMeetingDetailActivity.this,
						meetMsgHandler, null).exe(meetingBean.getBookid(),
						msgList.size(), 20);
				mFooterView.setState(2);
			}
		}

	}

	/**
	 * Removes the first file whose id matches the broadcast and records it in delFileList. A
	 * missing or empty id is ignored.
	 */
	private class DelFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 删除文件
			String fileId = intent.getStringExtra("fileid");
			CAMLog.v("respone", "执行");
			if (fileId == null || fileId.equals("")) {
				return;
			}

			for (int i = 0; i < fileList.size(); i++) {
				FileBean tmpFile = fileList.get(i);
				if (tmpFile.getId().equals(fileId)) {
					fileList.remove(tmpFile);
					delFileList.add(tmpFile);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies download status and progress from the broadcast bean onto the matching file in
	 * fileList, then redraws the list.
	 */
	private class DownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			FileBean updateFile = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			if (updateFile == null) {
				return;
			}
			for (int i = 0; i < fileList.size(); i++) {
				FileBean tmpFile = fileList.get(i);
				if (tmpFile.getId().equals(updateFile.getId())) {
					tmpFile.setStatus(updateFile.getStatus());
					tmpFile.setProgress(updateFile.getProgress());
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Without an old id, the update is matched on the new id. With an old id, the matching entry
	 * also takes the new id, so later broadcasts find it by that id.
	 */
	private class UpdataFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			FileBean updateFile = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			String oldFileId = intent.getStringExtra("fileid");

			if (oldFileId == null || oldFileId.equals("")) {

				for (int i = 0; i < fileList.size(); i++) {
					FileBean tmpFile = fileList.get(i);
					if (updateFile.getId().equals(tmpFile.getId())) {
						tmpFile.setProgress(updateFile.getProgress());
						tmpFile.setStatus(updateFile.getStatus());
						adapter.notifyDataSetChanged();
						break;
					}
				}

			} else {

				for (int i = 0; i < fileList.size(); i++) {
					FileBean tmpFile = fileList.get(i);
					if (oldFileId.equals(tmpFile.getId())) {
						tmpFile.setId(updateFile.getId());
						tmpFile.setProgress(updateFile.getProgress());
						tmpFile.setStatus(updateFile.getStatus());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Picture progress is applied only when the broadcast's record id equals this booking's id, so
	 * events for other meetings are ignored.
	 */
	private class UpdataPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			CAMLog.v("respone", "接收到广播");
			if (photoUtil == null || meetingBean == null) {
				return;
			}
			CAMLog.v("respone", "接收到广播1");
			String recordId = intent.getStringExtra("recordid");
			if (!TextUtils.isEmpty(recordId)
					&& recordId.equals(meetingBean.getBookid())) {
				photoUtil.updatePic(intent);
			}

		}

	}

	/**
	 * Unregisters each receiver that onResume created, matching the registrations made there.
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
	 * Each receiver is created and registered only once, because its field stays non-null. They
	 * stay registered through pauses until onDestroy.
	 */
	@Override
	protected void onResume() {

		if (picReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("pic_update_meeting_progress_filter");
			picReceiver = new UpdataPicReceiver();
			registerReceiver(picReceiver, filter);
		}

		if (fileReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("file_update_meeting_progress_filter");
			fileReceiver = new UpdataFileReceiver();
			registerReceiver(fileReceiver, filter);
		}

		if (downRec == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("file_progress_intent_filter");
			downRec = new DownReceiver();
			registerReceiver(downRec, filter);
		}

		if (delReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("file_del_intent_filter");
			delReceiver = new DelFileReceiver();
			registerReceiver(delReceiver, filter);
		}

		if (delPicReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cyvonia.action.broadcast");
			delPicReceiver = new DelPicReceiver();
			registerReceiver(delPicReceiver, filter);
		}
		super.onResume();
	}

	/**
	 * Opens the file picker with the remaining slots and a byte limit. For example, with 3 files
	 * attached max_num is 2, and a fileSizeLimit of 10 gives 10 × 1024 × 1024 = 10485760 bytes. At
	 * 5 files it only shows a toast.
	 */
	private class FileOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (fileList.size() < LIMINT_FILE) {
				Intent intent = new Intent();
				intent.putExtra("limit_size", CAMApp.getInstance().fileSizeLimit*1024L*1024);
				int num = LIMINT_FILE - fileList.size();
				intent.putExtra("is_need_change_fileid", false);
				intent.putExtra("max_num", num);
				intent.putExtra("limit_msg", "最多只能上传5个文件");
				intent.putExtra("btn_str", "完成");
				intent.setClass(LaunchMeetingDetailActivity.this,
						FileActivity.class);
				startActivityForResult(intent, FORRESULT_FILE);
			} else {
				T.showLong(LaunchMeetingDetailActivity.this,
						"最多只能上传5个文件");
			}
		}

	}

	private void setRemindAfterModify() {

	}

	/**
	 * When needListenBack is set, an open reply bar is closed first and the key is consumed.
	 * Otherwise goback runs and the key is still passed on to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && needListenBack) {
			if (bottomReplayParentLay != null
					&& bottomReplayParentLay
							.getVisibility() == View.VISIBLE) {
				bottomReplayParentLay.setVisibility(View.GONE);
				bottomBtnLay.setVisibility(View.VISIBLE);
				return true;
			}
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	// 重复设置
	private class RepeatOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LaunchMeetingDetailActivity.this,
					NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 4);
			intent.putExtra("map", MRUtil.swichRepeatMap(repeatBean));
			intent.putExtra("url", "file://assest/mission/RepetitionView.js");
			startActivityForResult(intent, FORRESULT_REPEAT);
		}

	}

	// 重复结束设置界面
	private class RepeatFinishOnClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LaunchMeetingDetailActivity.this,
					MRFinishActivity.class);
			intent.putExtra("repeatbean", repeatBean);
			startActivityForResult(intent, FORRESULT_REPEATEND);
		}

	}

	/**
	 * Turns repeatBean into row text. Mode 0 also resets the end fields. Mode 1 with space 3
	 * yields "每3天重复". Mode 3 with space 1 and days [1, 15] yields "每1个月1、15号重复". Modes 2 and 3
	 * with an empty or null day list leave the text and end row unchanged.
	 */
	private void setRepeatText() {
		if (repeatBean != null) {
			switch (repeatBean.mode) {
			case 0:
				tv_repeat.setText("不重复");
				repeatendLay.setVisibility(View.GONE);
				repeatBean.endType = -1; // 重复结束无用
				repeatBean.count = 0;
				repeatBean.date = 0;
				break;
			case 1:
				String dayText = "";
				if (repeatBean.space == 1) {
					dayText = "每天重复";
				} else {
					dayText = "每" + repeatBean.space + "天重复";
				}
				tv_repeat.setText(dayText);
				repeatendLay.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (repeatBean.everyWeek != null
						&& repeatBean.everyWeek.size() > 0) {
					String weekText = "每" + repeatBean.space + "周";
					weekText += " " + MRUtil.getWeexText(
							repeatBean.everyWeek);
					tv_repeat.setText(weekText);
					repeatendLay.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (repeatBean.everyMonth != null
						&& repeatBean.everyMonth.size() > 0) {
					String monthText = "每" + repeatBean.space + "个月";
					String dayOfMonthText = "";
					for (int i = 0; i < repeatBean.everyMonth.size(); i++) {
						int month = (Integer) repeatBean.everyMonth.get(i);
						if (i == repeatBean.everyMonth.size() - 1) {
							dayOfMonthText += month + "号重复";
						} else {
							dayOfMonthText += month + "、";
						}
					}
					monthText += dayOfMonthText;
					tv_repeat.setText(monthText);
					repeatendLay.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}

	/**
	 * Assumes repeatBean is non-null, which initData guarantees before calling it. endType 1 with
	 * count 5 gives "执行5次后结束重复"; endType 2 formats the stored date; any other value gives empty
	 * text.
	 */
	private void setRepeatfinshText() {
		String text = "";
		switch (repeatBean.endType) {
		case 0:
			text = "永不结束";
			break;
		case 2:
			text = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(
					repeatBean.date)) + "后结束重复";
			break;
		case 1:
			text = "执行" + repeatBean.count + "次后结束重复";
			break;
		}
		repeatendTv.setText(text);
	}

	/**
	 * Opens the member list for attendees with type 0, only when the list is non-empty.
	 */
	private class MemberAttdOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (attdsChoiced != null && attdsChoiced.size() > 0) {
				Intent i = new Intent(LaunchMeetingDetailActivity.this,
						MeetMemberActivity.class);
				i.putExtra("members", attdsChoiced);
				i.putExtra("type",
						0);
				startActivity(i);
				LaunchMeetingDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	}

	/**
	 * Opens the member list for the host alone, wrapped in a one-item list. Nothing happens when
	 * the host was not found in the staff map.
	 */
	private class MemberHostOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (hostStaff != null) {
				ArrayList<Staff> staffs = new ArrayList<Staff>();
				staffs.add(hostStaff);

				Intent i = new Intent(LaunchMeetingDetailActivity.this,
						MeetMemberActivity.class);
				i.putExtra("members", staffs);
				i.putExtra("type",
						0);
				LaunchMeetingDetailActivity.this.startActivity(i);
				LaunchMeetingDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

		}

	}

	/**
	 * Opens the cc list with type 4 and its own title, or shows a toast when there are none.
	 */
	private class MemberCCOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (ccsChoiced != null && ccsChoiced.size() > 0) {
				Intent i = new Intent(LaunchMeetingDetailActivity.this,
						MeetMemberActivity.class);
				i.putExtra("members", ccsChoiced);
				i.putExtra("type",
						4);
				i.putExtra("intent_title", "可选参与人");
				startActivity(i);
				LaunchMeetingDetailActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else {
				T.showShort(CAMApp.getInstance(), "没有可选参与人");
			}
		}

	}

	/**
	 * With an empty theme, the top-three history themes from the meeting database appear as a
	 * dropdown. Otherwise the current text is filtered. Returning false lets the touch continue to
	 * the field.
	 */
	private class ShowHistoryThemeListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ArrayList<String> themeTop3 = CAMApp.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant())
					.getTop3HistoryTheme();
			if (TextUtils.isEmpty(edt_theme.getText().toString())) {
				themeAdapter = new ArrayAdapter<String>(
						LaunchMeetingDetailActivity.this,
						R.layout.edit_history_item, themeTop3);
				edt_theme.setAdapter(themeAdapter);
				themeAdapter.notifyDataSetChanged();
				edt_theme.showDropDown();
			} else {
				edt_theme.actionFilter();
			}
			return false;
		}
	}

	/**
	 * The default index of -1 means no index was sent, and that case is ignored. Otherwise the
	 * picture at that index is recorded as deleted and the helper's index count is lowered.
	 */
	private class DelPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int deletePos = intent.getIntExtra("picIndex", -1);
			if (deletePos > -1) {
				PicInfo delPicInfo = photoUtil.getPicList().get(deletePos);
				delPicList.add(delPicInfo);
				photoUtil.subtractIndex();
			}
		}
	}
	
	/**
	 * Only the last entry is checked. It is dropped when its name equals the service-total label,
	 * so a list with no total row is left unchanged.
	 */
	private void removeSum(MRBookBean data){
		if (data.paidservices != null && data.paidservices.size() > 0) {
			CompensatesBean bean = data.paidservices.get(data.paidservices.size() - 1);
			if(bean.name.equals("服务设施合计")){
				data.paidservices.remove(data.paidservices.size() - 1);
			}
		}
	}
	
	/**
	 * Receives the meeting-room config. On success with a bean, the five flags are copied.
	 * showData runs whether or not the request succeeded, so on failure the page renders with all
	 * flags false.
	 */
	private Handler mrConfigHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {
				MRConfigBean bean = (MRConfigBean) msg.obj;
				if (bean != null) {
					fees = bean.fees;
					paidservice = bean.paidservice;
					servicecount = bean.servicecount;
					serviceprice = bean.serviceprice;
					writemembers = bean.writemembers;
				}
			} 
			showData();
			return true;
		}

	});
}
