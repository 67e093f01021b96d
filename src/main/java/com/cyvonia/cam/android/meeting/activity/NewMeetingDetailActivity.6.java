package com.cyvonia.cam.android.meeting.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.task.GetMeetMsgListTask;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar;
import com.cyvonia.cam.android.meeting.view.MeetSummaryBody;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.news.view.ScrollLoadMoreView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.xlistview.XListViewFooter;
import com.cyvonia.cam.android.phone.view.SlipButton;
import java.util.ArrayList;

public class NewMeetingDetailActivity extends BaseWatcherActivity {
	private RelativeLayout stateLayout,ccLayout,attdsLayout,memcountLay,checkLayout,hostLay;
	private ImageView attdsEnter,ccsEnter,repeatEnter,remindEnter,checkEnter,img_host,img_meetRoom,memberAttds;
	private TextView tv_memcount,tv_info, tv_repeat, tv_host, tv_theme,tv_summary, tv_state,cancelTv,submitTv,
			tv_cost, tv_apply, tv_loc, tv_meetRoom, serviceTv, fileTv, picTv, memberAttdsTv, ccsTv, attdsTv, remindTv, checkTv;
	private LinearLayout topLay,summaryDetailLay;
	private RelativeLayout repeatLay,repeatendLay,infoLay,infoDetailLay,summaryLay;
	private RelativeLayout titleMeetBtnLay, meetRoomrLay, costLay;
	private View topLine, infoLine, infoDetailView, summaryLine;
	private TextView repeatendTv;
	private InstantAutoComplete edt_theme,edt_memcount,edt_loc;
	private EditText edt_cost,edt_content;
	private TextView startTimeTv,finishTimeTv;
	private ImageView repeatendImg;
	private NoScrollGrid picGrid;
	private TextView picTipTv;
	private ForScrollListView fileListView,serviceListView;
	private CAMApp app;
	private LayoutProportion lp;
	public RelativeLayout baffleLayout;
	private RelativeLayout applyLay, checkClearLay, meetRoomClearLay, serviceLay, memerAttdsLayout, fileLay;
	private SlipButton priorityBtn,sbtn_avMeet, sbtn_public;
	private MeetPhotoUtil photoUtil;
	private ImageView filechooseImg,img_apply, img_audit, create_meet_service_choose, img_msg;
	private ArrayList<CompensatesBean> paidservices;
	private ServiceAdapter serviceAdapter;
	private LinearLayout bottomReplayLay,msgFooterLay,auditLay,msgLay;
	private RelativeLayout bottomLay, bottomBtnLay, bottomReplayParentLay, noMsgLay,inviteExternalLay;
	private TextView bottomMsgTv,bottomAttdTv,bottomNoAttdTv,bottomCheckTv;
	private MeetSummaryBody summaryDetailBody;
	private MRBookBean meetingBean;
	private MeetReplyInputBar replyInputBar;
	private String	roomId, roomName, backStr, msgParentId;
	private NestListView auditListview;
	private ForScrollListView msgListview,externalListview;
	private ScrollLoadMoreView scrollView;
	private XListViewFooter mFooterView;
	private boolean	isRepeatMeet;


	/**
	 * The save action in the title bar only calls submit, which holds all checks.
	 */
	private class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			submit();
		}
	}


	/**
	 * Finds and wires every view of the detail page. Tab switching, bottom reply buttons, paging
	 * of the message list and the clear, cancel and save actions are all set up here, so this must
	 * run before any handler that touches these fields.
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

		// The two tabs are mutually exclusive: each click shows its own panel, underline and
		// highlight colour and hides the other's. The save and cancel bar in the title belongs to
		// the info tab only.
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
				// The summary body is filled when its tab is opened, not at start-up.
				summaryDetailBody.display();
				titleMeetBtnLay.setVisibility(View.GONE);
			}
		});

		stateLayout=(RelativeLayout)infoDetailView.findViewById(R.id.stateLayout);
		TextView stateTv=(TextView)infoDetailView.findViewById(R.id.tv_stateStr);
		// Full-width spaces pad the label so it lines up with the other row labels.
		stateTv.setText(getResources().getString(R.string.state)+"　　　　　");
		// 状态
		tv_state=(TextView)infoDetailView.findViewById(R.id.tv_state);

		tv_theme=(TextView)infoDetailView.findViewById(R.id.tv_theme);
		edt_theme=(InstantAutoComplete)infoDetailView.findViewById(R.id.edt_theme);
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

		// The audio and video row is removed entirely when the app-wide video meeting flag is off,
		// so its switch is never seen.
		if (!CAMApp.isVideoMeetingOpen) {
			avLay.setVisibility(View.GONE);
		}

		bottomLay = (RelativeLayout) findViewById(R.id.bottomLay);
		bottomBtnLay = (RelativeLayout) findViewById(R.id.bottomBtnLay);
		bottomReplayLay = (LinearLayout) findViewById(R.id.bottomReplayLay);
		bottomReplayParentLay = (RelativeLayout) findViewById(R.id.bottomReplayParentLay);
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

		bottomCheckTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four bottom buttons do nothing until meetingBean has been loaded, because
				// each needs its booking id or its reply context.
				if (meetingBean != null) {
					// The baffle blocks further taps while location is fetched; startLoc or its
					// result handler is expected to switch it off again.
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
					// The handler is built with the same type 3 that is sent, so the result can be
					// matched to the reply type that produced it.
					MeetReplyTask meetReplyTask = new MeetReplyTask(
							NewMeetingDetailActivity.this,new AddReplyHandler(3),null);
					// Type 3 is sent with no text, no receiver and zero coordinates, so it needs
					// no input bar and no location fix.
					meetReplyTask.exe(meetingBean.getBookid(), 3,
							null,null,0.0,0.0,null);
				}
			}
		});
		bottomMsgTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					// A plain message has no parent and no receiver, so any earlier reply target
					// is cleared before the bar opens; otherwise the next send would still go to
					// the old target.
					msgParentId = null;
					replyInputBar.setReplyReceiver(null);
					replyInputBar.setReplyType(0);
					replyInputBar.setVisibility(View.VISIBLE);
					replyInputBar.setHint("");
					replyInputBar.requestEtFocus();
					bottomReplayParentLay.setVisibility(View.VISIBLE);
					// The input bar and the button row share the bottom area, so the buttons are
					// hidden while the bar is shown.
					bottomBtnLay.setVisibility(View.GONE);
				}
			}
		});
		bottomNoAttdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meetingBean != null) {
					// Type 2 keeps the existing receiver and parent, and the hint asks for the
					// reason for not attending.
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

		// The baffle is attached and switched off at once, so the page starts interactive and the
		// progress view is ready for later waits.
		baffleLayout = (RelativeLayout) findViewById(R.id.meeting_detail_baffle);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		// backStr replaces the back label only when it holds text; otherwise the layout default
		// stays.
		if(!StringUtil.isEmpty(backStr)){
			backTv.setText(backStr);
		}

		// Slip buttons are sized before their states are set; every switch starts off, so the
		// external invite section starts hidden to match sbtn_avMeet.
		setSlipBtnSize();
		priorityBtn.setStatus(false);
		sbtn_avMeet.setStatus(false);
		inviteExternalLay.setVisibility(View.GONE);
		externalListview.setVisibility(View.GONE);

		sbtn_avMeet.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// Turning audio and video on shows the external invite list and refreshes it;
				// turning it off only hides the list and leaves its data in place.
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


		// Attendee and copy rows are not clickable in the detail view.
		attdsLayout.setClickable(false);
		ccLayout.setClickable(false);


		auditLay = (LinearLayout) findViewById(R.id.auditLay);
		RelativeLayout auditTopLay = (RelativeLayout) findViewById(R.id.auditTopLay);
		img_audit = (ImageView) findViewById(R.id.img_audit);
		auditListview = (NestListView) findViewById(R.id.auditListview);
		auditListview.setDividerHeight(0);
		// The audit list toggles on its current visibility, with the arrow image tracking the
		// state.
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
		// The footer is created hidden and only shown while a further page is loading.
		mFooterView = new XListViewFooter(this);
		msgFooterLay.addView(mFooterView);
		mFooterView.hide();
		msgTopLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message list and its load-more footer are shown and hidden together so the
				// footer never appears without the list.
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

		// Clearing the room also clears cost and both location fields because they were filled
		// from the chosen room; a location typed by hand is cleared as well.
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

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling needs a booking id; with an empty id the click does nothing.
				// meetingBean is read without a null check here, unlike the bottom buttons, so
				// this listener relies on the bean being set before the user can reach cancelTv.
				if (!TextUtils.isEmpty(meetingBean.getBookid())) {
					// A repeating meeting gets its own dialog unless its state is 1, in which case
					// it falls through to the single confirm dialog below.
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
								// The dialog is dismissed before cancel runs so it does not stay
								// on screen while the cancel request is in progress.
								cancel(false, true);
							}
						});
						mDialog.showDialog();
					}
				}
			}
		});

		submitTv.setOnClickListener(new SaveOnClickListener());

		// Photos are limited to 20 in the grid.
		photoUtil=new MeetPhotoUtil(NewMeetingDetailActivity.this, picGrid, app,20, -1);
		// The adapter is built on paidservices as it stands now, so later changes must go through
		// the same list object, or a new adapter must be set, to show.
		serviceAdapter=new ServiceAdapter(this, paidservices);
		serviceListView.setAdapter(serviceAdapter);

	}



	/**
	 * Loads the next page of meeting messages when the scroll view reaches the bottom.
	 */
	private class ScrollLoadMore implements ScrollLoadMoreView.OnScrollToBottomListener{

		@Override
		public void onScrollBottomListener(boolean isBottom) {
			// The flags gate paging so one scroll to bottom starts only one request while
			// isRunMsgMore is true, and none once hasMsgMore is false; the handler that receives
			// the result is expected to reset them.
			if (isBottom && hasMsgMore && !isRunMsgMore) {
				isRunMsgMore = true;
				// Clearing isRefresh marks this load as an append, so the handler adds to msgList
				// instead of replacing it.
				isRefresh = false;
				GetMeetMsgListTask getMeetMsgTask = new GetMeetMsgListTask(
						NewMeetingDetailActivity.this,meetMsgHandler,null);
				// The offset is the number of messages already held, so with 40 loaded the next
				// request asks for rows 40 to 59; the page size of 20 here should match whatever
				// meetMsgHandler uses to decide hasMsgMore.
				getMeetMsgTask.exe(meetingBean.getBookid(),msgList.size(),20);
				// The footer shows its loading state until the handler changes it.
				mFooterView.setState(2);
			}
		}
	}

}
