/*
 * Shows one meeting-room booking that is waiting for approval, with every field read-only, and
 * lets the approver agree to it or reject it. onCreate reads the intent extras and builds the
 * views in initView. It then makes sure the room configuration flags are known, either from the
 * copy cached on CAMApp or from GetMRConfigTask, before showData runs. showData draws the passed
 * MRAuditBean through initData, or fetches the booking by its pushed id through GetAuditListTask.
 * After the data is drawn, AutomaticTask queues attachments for MeetFileDownloadService, and the
 * receivers registered in onResume push download progress and photo updates back into the lists.
 * Agreeing goes through DoAuditMRTask and auditHandler; rejecting opens RejectMRActivity and waits
 * for its result.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.ServiceAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.view.RepeatDialog;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.meetingroom.task.GetAuditListTask;
import com.cyvonia.cam.android.meetingroom.task.GetMRConfigTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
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
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AuditMeetingDetailActivity extends BaseWatcherActivity {
	/**
	 * Intent key for a serialized MRAuditBean. When it is absent, the booking is loaded by the id
	 * stored under EXTRA_PUSH_MEETID.
	 */
	public static final String EXTRA_BEAN = "extra_bean";
	public static final String EXTRA_PUSH_MEETID = "extra_push_meetid";
	public static final String TAG = "respone AuditMeetingDetailActivity";
	public static final int SHOW_STARTDATEPICK = 0;
	 public static final int SHOW_ENDDATEPICK = 1;		 
	private MRAuditBean meetingBean;
	private String pushMeetId;
	private LayoutProportion lp;
	private LinearLayout btnLay;
	private TextView tv_state, tv_theme, tv_meetRoom, tv_cost, tv_loc, tv_repeat, tv_memcount, tv_host, tv_apply;
    private TextView startTimeTv, finishTimeTv;//开始结束时间
    private RelativeLayout meetRoomrLay, meetRoomClearLay, costLay, memcountLay, hostLay, applyLay;
    private InstantAutoComplete edt_theme, edt_loc, edt_memcount;
    private EditText edt_cost, edt_content;
    private SlipButton priorityBtn, sbtn_avMeet, sbtn_public;
	/**
	 * Both lists start empty. initData replaces them with the bean's own lists only when those are
	 * non-empty, and the member click listeners read these fields.
	 */
	private ArrayList<Staff> attdsChoiced=new ArrayList<Staff>(), ccsChoiced=new ArrayList<Staff>();//动态参与人，抄送人
	private TextView attdsTv, ccsTv;
	private ImageView attdsEnter, ccsEnter, img_apply;
	private RelativeLayout  attdsLayout, ccLayout;
	private TextView remindTv;	
	private NoScrollGrid picGrid;
	private TextView picTv, fileTv, picTipTv;
	private MeetPhotoUtil photoUtil;
	private MeetFileAdapter adapter;
	/**
	 * Backing list of the attachment adapter. initListView replaces the list and the adapter
	 * together, so the two always belong to each other.
	 */
	private ArrayList<FileBean> fileList;
	
	private ForScrollListView fileListView;
	
	private CAMApp app;
	/**
	 * Maps an attachment id to its FileBean. It is built from fileList by initListMap and walked
	 * by automaticDownLoad; it stays empty when the booking has no documents, so nothing is
	 * downloaded.
	 */
	private HashMap<String, FileBean> seleFiles = null;

	private View infoDetailView;
	private UpdataPicReceiver picReceiver;
	private DownReceiver  downRec;
	private boolean isFromNeedDealt;// 是否从待办进入
	
	private String backStr; 
	/**
	 * Overlay holding the progress bar from baffle_plate. It is shown while a config, list or
	 * audit request is running and hidden by the matching handler.
	 */
	private RelativeLayout  baffleLayout;
	
	private NestListView auditListview;
	private RelativeLayout auditTopLay;
	private ImageView img_audit;
	private LinearLayout auditLay;
	private RelativeLayout repeatendLay;
	private TextView repeatendTv;
	private RepeatDialog cancelRepeatDialog;
	
	private RelativeLayout inviteExternalLay;
	private RelativeLayout serviceLay;
	private ForScrollListView serviceListView;
	private TextView serviceTv;

	private RelativeLayout checkLayout;
	private RelativeLayout checkClearLay;
	private ImageView checkEnter;
	private MeetingCheck meetCheck;
	private TextView checkTv;
	
	private ForScrollListView externalListview;
	private InviteAdapter externalAdapter;
	/**
	 * Display flags from the room configuration; all are false until they are copied from the
	 * cached or fetched config. initData reads them, so they must be set before showData runs.
	 */
	private boolean fees=false, paidservice=false, servicecount=false, serviceprice=false, writemembers=false;

	private Staff hostStaff;
	private ImageView hostEnter;

	private TextView contentEd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so that the system bar setup is applied before the window
		// content is created.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditmeetdetail);
		// Null when the screen is opened from a push; in that case showData falls back to
		// pushMeetId.
		meetingBean = (MRAuditBean) getIntent().getSerializableExtra(EXTRA_BEAN);
		pushMeetId = getIntent().getStringExtra(EXTRA_PUSH_MEETID);		
		isFromNeedDealt=getIntent().getBooleanExtra("is_from_needdealt", false);
		backStr=getIntent().getStringExtra("back");
		app = CAMApp.getInstance();
		seleFiles = new HashMap<String, FileBean>();
		
		initView();		
		// Gives the attachment list an empty adapter right away. initData builds it again with
		// state 3 when the booking has documents.
		initListView(-1);
		
		// If the configuration is not cached yet, the overlay is shown and showData is deferred to
		// mrConfigHandler. Otherwise the flags are copied and the data is drawn at once.
		if(CAMApp.getInstance().mrConfigBean==null){
			baffleLayout.setVisibility(View.VISIBLE);
			new GetMRConfigTask(this, mrConfigHandler,null).getMRConfig();
	    }else{
	    	fees=CAMApp.getInstance().mrConfigBean.fees;
	    	paidservice=CAMApp.getInstance().mrConfigBean.paidservice;
	    	servicecount=CAMApp.getInstance().mrConfigBean.servicecount;
	    	serviceprice=CAMApp.getInstance().mrConfigBean.serviceprice;
	    	writemembers=CAMApp.getInstance().mrConfigBean.writemembers;
	    	
	    	showData();
	    }
	}
	
	/**
	 * Receives the GetMRConfigTask result on the main thread. Flags are copied only when what is 0
	 * and a bean came back. On failure they stay false, but showData still runs, so the page
	 * renders without the optional cost, member-count and paid-service rows.
	 */
	private Handler mrConfigHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if(msg.what==0){
				MRConfigBean bean=(MRConfigBean) msg.obj;
				if(bean!=null){
					fees=bean.fees;
			    	paidservice=bean.paidservice;
			    	servicecount=bean.servicecount;
			    	serviceprice=bean.serviceprice;
			    	writemembers=bean.writemembers;
				}
			}
			
			showData();
			
			return true;
		}
	});
	
	/**
	 * Chooses between three cases: draw the bean passed in, fetch the booking by its pushed id, or
	 * show a "no data" toast when neither is available.
	 */
	private void showData() {
		if(meetingBean!=null){
			initData(meetingBean);
			// Must come after initData, because initData fills seleFiles through initListMap and
			// the download task reads that map.
			new AutomaticTask().execute("");
		}else{
			if(TextUtils.isEmpty(pushMeetId)){
				T.showShort(this, "无数据");
			}else{
				baffleLayout.setVisibility(View.VISIBLE);
				// The overlay stays up until getDataHandler receives the list and hides it.
				new GetAuditListTask(this, getDataHandler,null).exe(pushMeetId);
			}
		}
	}
	
	/**
	 * Fills every display field from the bean and hides the editing widgets. Each optional section
	 * is hidden or shows the empty placeholder when its data is missing. The button bar is hidden
	 * first and made visible again only for a pending booking.
	 */
	private void initData(final MRAuditBean meetingBean) {
		btnLay.setVisibility(View.GONE);
		LayoutInflater inflater=LayoutInflater.from(this);
		// State 0 (pending) gets the agree and reject buttons. States 1 and 2 only set the label,
		// and any other state leaves the label as the layout defines it.
		switch (meetingBean.getState()) {
		case 0:
            tv_state.setText("待审批"); 
            btnLay.setVisibility(View.VISIBLE);
           
            View btnView=inflater.inflate(R.layout.button_layout, null);
            Button agreeBtn=(Button) btnView.findViewById(R.id.btn);
            agreeBtn.setText("同意");
            // Agreeing sends the approval directly; the outcome is handled in auditHandler.
            agreeBtn.setOnClickListener(new AgreeListener());
            Helper.setHeightAndWidth(agreeBtn, lp.submitH, lp.submitW);
            btnLay.addView(btnView);
            
            View btnQuxiaoView=inflater.inflate(R.layout.button_layout, null);
            Button rejectBtn=(Button) btnQuxiaoView.findViewById(R.id.btn);
            rejectBtn.setBackgroundResource(R.drawable.dialog_btn_quxiao_shap);
            rejectBtn.setText("驳回");
            // Rejecting does not call the server here. It opens a separate screen, and
            // onActivityResult closes this one when that screen succeeds.
            rejectBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showRejectDialog();
				}
			});
            Helper.setHeightAndWidth(rejectBtn, lp.submitH, lp.submitW);
            btnLay.addView(btnQuxiaoView);
            break;
		case 1:
			tv_state.setText("已通过");
			break;
		case 2:
			tv_state.setText("已驳回");
            break;
		default:
			break;
		}
		
		tv_apply.setText(meetingBean.applyName);
		// Opens the applicant's profile using the staff id from the bean.
		applyLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			Intent newIntent = new Intent(AuditMeetingDetailActivity.this,
    					ProfileEditingActivity.class);
    			newIntent.putExtra("extra_staff_id",meetingBean.getStaffid());
    			startActivity(newIntent);
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        
      //主题
		tv_theme.setVisibility(View.VISIBLE);
		edt_theme.setVisibility(View.GONE);
		tv_theme.setText(meetingBean.getTitle());
        //时间
        String startStr = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(meetingBean.getStartTime());
        String endStr = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(meetingBean.getEndTime());
        startTimeTv.setText(startStr);
        finishTimeTv.setText(endStr);
        
        tv_meetRoom.setText(meetingBean.getName());
        // Opens the room detail in read-only mode. It passes a minimal MRBean that carries only
        // the room id and name.
        meetRoomrLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent newIntent=new Intent(AuditMeetingDetailActivity.this, MREditDetailActivity.class);
				MRBean bean=new MRBean();
				bean.setId(meetingBean.roomid);
				bean.setName(meetingBean.getName());
				newIntent.putExtra("data", bean);
				newIntent.putExtra("is_mr_readonly", true);
				startActivity(newIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        // The clear control for the room is hidden because the room cannot be changed here.
        meetRoomClearLay.setVisibility(View.GONE);
        
        //钱
        if(meetingBean.meetingfees>0|| fees){
        	costLay.setVisibility(View.VISIBLE);
            tv_cost.setVisibility(View.VISIBLE);
            edt_cost.setVisibility(View.GONE);
            if(meetingBean.meetingfees>0){
            	 tv_cost.setText(ApplyUtil.Money_Format.format(meetingBean.meetingfees));
            }else{
               tv_cost.setText("0");
            }
        }else{
        	costLay.setVisibility(View.GONE);
        }
        //地点
        tv_loc.setVisibility(View.VISIBLE);
        edt_loc.setVisibility(View.GONE);
        tv_loc.setText(meetingBean.place);
        
        //动态参与人
        if (meetingBean.attdsChoiced!=null && meetingBean.attdsChoiced.size() > 0) {
			// The field now refers to the bean's own list rather than a copy.
			// MemberAttdOnClickListener passes this list to the member screen.
			attdsChoiced = meetingBean.attdsChoiced;
            attdsTv.setText(GetAttdsCCsUtil.getNameStringByArray(attdsChoiced));
            // Setting a click listener also makes the layout clickable again, which reverses the
            // setClickable(false) in initView. The layout only becomes tappable when there are
            // attendees; otherwise the arrow is hidden and taps do nothing.
            attdsLayout.setOnClickListener(new MemberAttdOnClickListener());
        }
        else{
            attdsTv.setText(getResources().getString(R.string.text_empty));
            attdsEnter.setVisibility(View.GONE);
        }
        // Handles the copied-to list the same way as the attendees: a listener is attached only
        // when the list is non-empty, and otherwise the placeholder is shown and the arrow hidden.
        if (meetingBean.ccsChoiced!=null && meetingBean.ccsChoiced.size() > 0) {
        	ccsChoiced = meetingBean.ccsChoiced;
        	ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
            ccLayout.setOnClickListener(new MemberCCOnClickListener());
        }
        else {
        	ccsTv.setText(getResources().getString(R.string.text_empty));
            ccsEnter.setVisibility(View.GONE);
        }
        
        //人数
        if(writemembers){
        	memcountLay.setVisibility(View.VISIBLE);
        	tv_memcount.setVisibility(View.VISIBLE);
        	edt_memcount.setVisibility(View.GONE);
        	if(meetingBean.membersCount>0){
        		  tv_memcount.setText(meetingBean.membersCount+"");
        	}else{
        		tv_memcount.setText("");
        	}
        }else{
        	memcountLay.setVisibility(View.GONE);
        }
        
        //主持人
        if(meetingBean.presenter!=null){
        	hostStaff=new Staff();
        	hostStaff.setId(meetingBean.presenter.getId());
        	hostStaff.setName(meetingBean.presenter.getName());
        	tv_host.setText(meetingBean.presenter.getName());
        	hostLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	    			Intent newIntent = new Intent(AuditMeetingDetailActivity.this,
	    					ProfileEditingActivity.class);
	    			newIntent.putExtra("extra_staff_id",meetingBean.presenter.getId());
	    			startActivity(newIntent);
	    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
        }else{
             tv_host.setText(getResources().getString(R.string.text_empty));
             hostEnter.setVisibility(View.GONE);
        }
        
        // 音视频会议
        sbtn_avMeet.setStatus(meetingBean.videomeeting);
        sbtn_avMeet.setDisable();
        
        //外部人员
     inviteExternalLay.setVisibility(View.GONE);
  	 // External invitees are shown in a read-only list: swipe is turned off and the adapter gets
  	 // an empty map. The list is hidden when there are none.
  	 if(meetingBean.externallist!=null && meetingBean.externallist.size()>0){
  		externalListview.setVisibility(View.VISIBLE);
  		 externalAdapter=new InviteAdapter(this, meetingBean.externallist, new HashMap<>(), null);
         externalAdapter.isSwipeEnabled=false;
         externalListview.setAdapter(externalAdapter);
  	 }else{
  		externalListview.setVisibility(View.GONE);
  	 }
    
         //是否公开
         sbtn_public.setStatus(meetingBean.publicmeeting);
         // Shows the public flag without allowing changes, in the same way as the audio/video
         // switch.
         sbtn_public.setDisable();
         //内容
         edt_content.setVisibility(View.GONE);
         contentEd.setVisibility(View.VISIBLE);
         // Empty content shows the shared placeholder string instead of a blank label.
         if(StringUtil.isEmpty(meetingBean.content)){
           contentEd.setText(getResources().getString(R.string.text_empty));
         }else{
           contentEd.setText(meetingBean.content);
         }
         
        //提醒
        remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(meetingBean.remindtype, meetingBean.remindspaceTime, meetingBean.remindspaceMinute,meetingBean.remindtime));
       
       //重复
        if(meetingBean.repeattype!=null){
        	setRepeatText(meetingBean.repeattype);
        	setRepeatfinshText(meetingBean.repeattype);
        }else{
        	repeatendLay.setVisibility(View.GONE);
        }
       //签到
        if (meetingBean.check!=null) {
			// The check-in row is hidden when the latitude or longitude is NaN or
			// Helper.isLocFailed rejects the pair. Otherwise the place name is shown if present,
			// and a tap opens the location screen without a save button.
			meetCheck = meetingBean.check;
			 if(Double.isNaN(meetCheck.getLat()) || Double.isNaN(meetCheck.getLng()) || Helper.isLocFailed(meetCheck.getLat(), meetCheck.getLng())){
				 checkEnter.setVisibility(View.GONE);
				 checkLayout.setVisibility(View.GONE);
		    
		    }else{
				if (!StringUtil.isEmpty(meetCheck.getLocName())) {
			        checkTv.setText(meetCheck.getLocName());
				}
				checkLayout.setOnClickListener(new CheckOnClickListener(false));
		    }
		} else {
			checkEnter.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
		}
        	
        checkClearLay.setVisibility(View.GONE);
        // 照片
        if(meetingBean.pictures!=null && meetingBean.pictures.size()>0){
        	// Photos are drawn into the grid by MeetPhotoUtil. photoUtil stays null when there are
        	// no photos, and UpdataPicReceiver checks for that.
        	picGrid.setVisibility(View.VISIBLE);
        	picTv.setVisibility(View.GONE);
        	picTipTv.setText("照片　");
        	photoUtil = new MeetPhotoUtil(AuditMeetingDetailActivity.this, picGrid, app, 20,3); 
            photoUtil.setPic(meetingBean.pictures, "");
        }else{
        	picGrid.setVisibility(View.GONE);
        	picTv.setVisibility(View.VISIBLE);
        	picTv.setText(getResources().getString(R.string.text_empty));
        	picTipTv.setText("照片　　　　　");
        }
        //附件
        if(meetingBean.documents!=null && meetingBean.documents.size()>0){
          // initListView(3) replaces both the list and the adapter. The documents are then
          // appended, deletion is turned off, and initListMap indexes them for automatic download.
          fileTv.setText("");
          initListView(3);
          adapter.setReason("已驳回");
          fileList.addAll(meetingBean.documents);
          adapter.setCanDelete(false);
          adapter.notifyDataSetChanged();
          initListMap();
        }else{
          fileTv.setText(getResources().getString(R.string.text_empty));  
        }
        
        
       // The paid-service section appears when the booking lists services or the paidservice flag
       // is on. With the flag on and no services it shows the placeholder; with neither, both the
       // section and its list are hidden. The local adapter inside hides the attachment adapter
       // field only within this block.
       if((meetingBean.paidservices!=null && meetingBean.paidservices.size()>0) || paidservice){
    	   //付费信息
           if(meetingBean.paidservices!=null && meetingBean.paidservices.size()>0){
        	   serviceListView.setVisibility(View.VISIBLE);
        	   ServiceAdapter adapter=new ServiceAdapter(AuditMeetingDetailActivity.this, meetingBean.paidservices);
        	   adapter.servcicecount=servicecount;
        	   adapter.serviceprice=serviceprice;
        	   serviceListView.setAdapter(adapter);
           }else{
        	   serviceTv.setText(getResources().getString(R.string.text_empty));
        	   serviceListView.setVisibility(View.GONE);
           }
       }else{
    	   serviceLay.setVisibility(View.GONE);
    	   serviceListView.setVisibility(View.GONE);
       }
       
       //审批
       if(meetingBean.auditrecordlist!=null && meetingBean.auditrecordlist.size()>0){
    	   // The approval track is shown only when the booking has audit records; auditTopLay
    	   // toggles this list open and closed.
    	   auditLay.setVisibility(View.VISIBLE);
    	   AuditTrackAdapter auditAdapter=new AuditTrackAdapter(this, meetingBean.auditrecordlist);
    	   auditListview.setAdapter(auditAdapter); 
       }else{
    	   auditLay.setVisibility(View.GONE);
       }
	}
	
	/**
	 * Handles the GetAuditListTask result. A non-zero what shows msg.obj as an error text.
	 * Otherwise only the first booking in the list is drawn and its attachments queued; an empty
	 * list leaves the page blank without a message.
	 */
	@SuppressLint("HandlerLeak") private Handler getDataHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if(msg.what!=0){
				T.showShort(AuditMeetingDetailActivity.this, msg.obj.toString());
			}
			else {
				if(msg.obj!=null){
					 @SuppressWarnings("unchecked")
					ArrayList<MRAuditBean> data=(ArrayList<MRAuditBean>) msg.obj;
	                if(data.size()>0){
	                   meetingBean=data.get(0); 
	                   initData(meetingBean);
	                   new AutomaticTask().execute("");//自动下载
	                }
				}
			}
			return true;
		}
	});
	
	
	//自动下载
	class AutomaticTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread because automaticDownLoad walks seleFiles and starts the
			// download service. The return value is unused.
			automaticDownLoad();
			return null;
		}
	}
	
    
    /**
     * Request code that ties the RejectMRActivity result back to this screen.
     */
    private final int RESULT_REJECT=1001;
    /**
     * Passes only the audit id; the reject screen handles the reason and the server call.
     */
    private void showRejectDialog(){
    	Intent intent=new Intent(this, RejectMRActivity.class);
		intent.putExtra("auditid", meetingBean.getAuditid());
		startActivityForResult(intent, RESULT_REJECT);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a RESULT_OK coming back from the reject screen closes this page. RESULT_OK is
    	// handed on so the caller can refresh its list.
    	if(RESULT_OK==resultCode && requestCode==RESULT_REJECT){
    		setResult(RESULT_OK);
    		goback();
    	}
    }
    
	private class AgreeListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The overlay blocks further taps while the approval request is running; auditHandler
			// hides it again.
			Helper.waitingOn(baffleLayout);
			new DoAuditMRTask (AuditMeetingDetailActivity.this, auditHandler, null).exe(meetingBean.getAuditid(), null,0);
		}
	}
	
	/**
	 * On success (what 0), shows a toast with the application context so it survives finish(). It
	 * then broadcasts "upload_todo_list_filter" with function 20 and the audit id so to-do list
	 * listeners can update, and closes with RESULT_OK. On failure the page stays open and shows
	 * msg.obj.
	 */
	@SuppressLint("HandlerLeak") private Handler auditHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {
				T.showShort(CAMApp.getInstance(), "审批成功");
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 20);
				intent.putExtra("id", meetingBean.getAuditid());
				AuditMeetingDetailActivity.this
						.sendBroadcast(intent);
				Helper.waitingOff(baffleLayout);
				
				setResult(RESULT_OK);
				goback();
			} else 
			{
				T.showShort(AuditMeetingDetailActivity.this, msg.obj.toString());
			}
			return true;
		}
	});
    
	private Handler cancelHandler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 11);
				intent.putExtra("id", meetingBean.getAuditid());
				AuditMeetingDetailActivity.this.sendBroadcast(intent);
				T.showShort(CAMApp.getInstance(),"取消成功");
				
				setResult(RESULT_OK);
				goback();
				break;
			case 101:
				T.showShort(CAMApp.getInstance(),"取消失败，请稍后再试");
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	
	/**
	 * Each call creates a new list and a new adapter for the given audit state, so any files held
	 * before are dropped. That is why initData calls it before adding the documents.
	 */
	private void initListView(int auditState){
		fileList = new ArrayList<FileBean>();
		adapter = new MeetFileAdapter(AuditMeetingDetailActivity.this, fileList,auditState); 
		fileListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fileListView.setDividerHeight(0);
	}
	
	/**
	 * Rebuilds the id-to-file map from fileList. If two files share an id, the later one wins, so
	 * each id is queued at most once.
	 */
	private void initListMap(){
		seleFiles.clear();
		seleFiles = new HashMap<String, FileBean>();
		for (int i = 0; i < fileList.size(); i++) {
			seleFiles.put(fileList.get(i).getId(), fileList.get(i));
		}
	}
	
	/**
	 * Looks up all views, sizes the icons from the app's LayoutProportion, hides the chooser
	 * arrows and switches to read-only. It must run before showData, because initData writes to
	 * these fields.
	 */
	private void initView(){
		lp=CAMApp.getInstance().getProportion();
		
		LayoutInflater inflater=LayoutInflater.from(this);
		View baffleView = inflater.inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar)baffleView.findViewById(R.id.progressBar1));
		
		RelativeLayout titleLay=(RelativeLayout) findViewById(R.id.meeting_detail_title);
		ImageView backImg=(ImageView) findViewById(R.id.meeting_detail_back);
		RelativeLayout backLay=(RelativeLayout) findViewById(R.id.meeting_detail_back_layout);
		
		infoDetailView=findViewById(R.id.infoDetailView);
		tv_state=(TextView) infoDetailView.findViewById(R.id.tv_state);
		
		tv_theme = (TextView)infoDetailView.findViewById( R.id.tv_theme);
        edt_theme = (InstantAutoComplete) infoDetailView.findViewById(R.id.edt_theme);
        
		
		 /** 开始时间和结束时间标签 */
	     startTimeTv = (TextView) infoDetailView.findViewById(R.id.create_meet_start);
	     finishTimeTv = (TextView) infoDetailView.findViewById(R.id.create_meet_finish);
	    
	    meetRoomrLay=(RelativeLayout) infoDetailView.findViewById(R.id.meetRoomrLay);
        tv_meetRoom=(TextView) infoDetailView.findViewById(R.id.tv_meetRoom);
        meetRoomClearLay=(RelativeLayout) infoDetailView.findViewById(R.id.meetRoomClearLay);
        ImageView imgMeetRoom=(ImageView) infoDetailView.findViewById(R.id.img_meetRoom);
        
        
        costLay=(RelativeLayout) infoDetailView.findViewById(R.id.create_meet_cost_layout);
        tv_cost=(TextView) infoDetailView.findViewById(R.id.tv_cost);
        edt_cost=(EditText) infoDetailView.findViewById(R.id.edt_cost);
        
        tv_loc = (TextView) infoDetailView.findViewById(R.id.tv_loc);
        edt_loc = (InstantAutoComplete) infoDetailView.findViewById(R.id.edt_loc);       
        
        attdsTv = (TextView) infoDetailView.findViewById(R.id.create_meet_attds);
        attdsLayout = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_attds_layout);
        attdsEnter=(ImageView) infoDetailView.findViewById(R.id.create_meet_attds_choose);
        
        
        ccsTv = (TextView) infoDetailView.findViewById(R.id.create_meet_cc);
        ccLayout = (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_cc_layout);
        ccsEnter=(ImageView) infoDetailView.findViewById(R.id.create_meet_cc_choose);
        
        memcountLay=(RelativeLayout) infoDetailView.findViewById(R.id.create_meet_memberscount_lay);
        tv_memcount=(TextView) infoDetailView.findViewById(R.id.tv_memberscount);
        edt_memcount=(InstantAutoComplete) infoDetailView.findViewById(R.id.edt_memberscount);

        tv_host=(TextView) infoDetailView.findViewById(R.id.tv_host);
        hostEnter = (ImageView)infoDetailView.findViewById( R.id.img_host);
        hostLay=(RelativeLayout) infoDetailView.findViewById(R.id.hostLay);
        
        /** 音视频会议 */
        sbtn_avMeet = (SlipButton) infoDetailView.findViewById(R.id.sbtn_avMeet);
        
        inviteExternalLay=(RelativeLayout) infoDetailView.findViewById(R.id.inviteExternalLay);
        externalListview=(ForScrollListView) infoDetailView.findViewById(R.id.externalListview);
        externalListview.setDividerHeight(0);
        
        sbtn_public=(SlipButton) infoDetailView.findViewById(R.id.sbtn_public);
        
        contentEd=(TextView) infoDetailView.findViewById(R.id.create_meet_content);
        edt_content=(EditText) infoDetailView.findViewById(R.id.edt_content);
     
        
        remindTv=(TextView) infoDetailView.findViewById(R.id.create_meet_remind);
        
        tv_repeat=(TextView) infoDetailView.findViewById(R.id.tv_repeat);
        repeatendLay=(RelativeLayout) infoDetailView.findViewById(R.id.repeatendLay);
        repeatendTv=(TextView) infoDetailView.findViewById(R.id.repeatendTv);
        
       
        /** 位置签到 */
        checkLayout = (RelativeLayout) infoDetailView.findViewById(R.id.meeting_detail_check_layout);
        checkClearLay=(RelativeLayout) infoDetailView.findViewById(R.id.meeting_detail_check_clear_lay);
        checkTv = (TextView) infoDetailView.findViewById(R.id.meeting_detail_check);
        checkEnter = (ImageView)infoDetailView.findViewById( R.id.meeting_detail_check_choose);
        
        
        priorityBtn=(SlipButton) infoDetailView.findViewById(R.id.create_meet_priority_slipbtn);
        
        picGrid = (NoScrollGrid) infoDetailView.findViewById(R.id.create_meet_photo_grid);
        picTipTv=(TextView) infoDetailView.findViewById(R.id.create_meet_pic_tip);
        picTv=(TextView) infoDetailView.findViewById(R.id.tv_pic);
        fileTv=(TextView) infoDetailView.findViewById(R.id.tv_file);
        fileListView=(ForScrollListView) infoDetailView.findViewById(R.id.create_meet_file_list);
        
        serviceLay=(RelativeLayout) infoDetailView.findViewById(R.id.serviceLay);
        serviceTv=(TextView) infoDetailView.findViewById(R.id.tv_service);
        serviceListView=(ForScrollListView) infoDetailView.findViewById(R.id.serviceListView);
        serviceListView.setDividerHeight(0);
        ImageView remindEnter = (ImageView)infoDetailView.findViewById( R.id.create_meet_remind_choose);

        applyLay = (RelativeLayout) infoDetailView.findViewById(R.id.applyLay);
        tv_apply=(TextView)infoDetailView.findViewById(R.id.tv_apply);
        img_apply=(ImageView)infoDetailView.findViewById(R.id.img_apply);
       
       
		btnLay=(LinearLayout) findViewById(R.id.btnLayout);
		
		RelativeLayout avLay= (RelativeLayout) infoDetailView.findViewById(R.id.create_meet_av_layout);
        // The audio/video row is hidden entirely when the video-meeting feature is off for the
        // app.
        if(!CAMApp.isVideoMeetingOpen){
        	avLay.setVisibility(View.GONE);
        }
        TextView backTv=(TextView) findViewById(R.id.meeting_detail_back_tv);
        baffleLayout=(RelativeLayout) findViewById(R.id.meeting_detail_baffle);
        // The inflated progress plate is added to the overlay and then switched off, so the page
        // starts without a busy indicator.
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);
		
        // An optional "back" extra replaces the text on the back button.
        if(!StringUtil.isEmpty(backStr)) {
        	backTv.setText(backStr);
        }
          
        // The switches are sized and reset to off here; initData later sets the real values for
        // audio/video and public.
        setSlipBtnSize();
        priorityBtn.setStatus(false);
        sbtn_avMeet.setStatus(false);
        inviteExternalLay.setVisibility(View.GONE); 
        externalListview.setVisibility(View.GONE);
       
        sbtn_public.setStatus(false);
       
        Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
        Helper.setHeightAndWidth(remindEnter, lp.item_enter, lp.item_enter);
      
        Helper.setHeightAndWidth(attdsEnter, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ccsEnter, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(imgMeetRoom, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(hostEnter, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(checkEnter, lp.item_enter, lp.item_enter);
        
        Helper.setHeightAndWidth(img_apply, lp.item_enter, lp.item_enter);
        
        
        // Hides the arrows for repeat, repeat end, reminder, file and service choosers, because
        // nothing can be picked on this screen.
        infoDetailView.findViewById(R.id.create_meet_repeat_choose).setVisibility(View.GONE);
        infoDetailView.findViewById(R.id.repeatendImg).setVisibility(View.GONE);
        infoDetailView.findViewById(R.id.create_meet_remind_choose).setVisibility(View.GONE);
        infoDetailView.findViewById(R.id.filechooseImg).setVisibility(View.GONE);
        infoDetailView.findViewById(R.id.create_meet_service_choose).setVisibility(View.GONE);
        
        titleLay.getLayoutParams().height = lp.titleH;
        backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
        
        // Members cannot be tapped by default. initData makes them tappable again only when it
        // attaches a listener for a non-empty list.
        attdsLayout.setClickable(false);
        ccLayout.setClickable(false);
        
        auditLay=(LinearLayout) findViewById(R.id.auditLay);
        img_audit= (ImageView) findViewById(R.id.img_audit);
        auditListview=(NestListView) findViewById(R.id.auditListview);
		auditListview.setDividerHeight(0);
		auditTopLay=(RelativeLayout) findViewById(R.id.auditTopLay);
		// Tapping the header shows or hides the approval track and swaps the arrow icon to match.
		auditTopLay.setOnClickListener(new View.OnClickListener() {
			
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
	}
	
	/**
	 * Closes the page with the slide-right transition. Every exit path here uses it, including
	 * after approval or rejection.
	 */
	private void goback(){
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Turns off touch on all three switches and sizes them by screen density bucket. For example,
	 * 320 gives 31 by 59 dp converted to pixels. 480 and 640 use the same size, and any other
	 * density keeps the layout size.
	 */
	private void setSlipBtnSize() {
		priorityBtn.setClickable(false);
		sbtn_avMeet.setClickable(false);
		sbtn_public.setClickable(false);
		int screenDensity = Helper.getScreenDensityInInt(this);
		switch (screenDensity) {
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
	
	//判断上网方式是否是wifi
	private boolean isWifi(Context context) {
		// Returns true only when there is an active network and its type is Wi-Fi. With no active
		// network the result is false.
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
	 * 自动下载
	 */
	public void automaticDownLoad() {
		// Sorts the indexed attachments by status. Only downFileList is passed on to the download
		// service; the other two lists are filled but not used after this method.
		ArrayList<FileBean> downFileList = new ArrayList<FileBean>();
		ArrayList<FileBean> updateFileList = new ArrayList<FileBean>();
		ArrayList<FileBean> upFaildList = new ArrayList<FileBean>();
		// With no documents the map is empty and no service is started.
		if (seleFiles.size() > 0) {
			for(Map.Entry<String, FileBean> mapEntry : seleFiles.entrySet()){
				String fileId = mapEntry.getKey();
				if (fileId == null) {
					continue;
				}
				FileBean bean = seleFiles.get(fileId);  
				if (bean == null) {
					continue;
				}
		    
				// Files with status 4 or 2 are set aside in updateFileList and never queued for
				// download.
				if (bean.getStatus() == 4 || bean.getStatus() == 2) {
					updateFileList.add(bean);
					continue;
				}
				//没有下载的附件
				if (bean.getStatus() != 3 && bean.getStatus() != 7 && bean.getStatus() != 1 && bean.getStatus() != 0 && bean.getStatus() != 10 && bean.getStatus() != 6) {
					// Any status outside 3, 7, 1, 0, 10 and 6 counts as not downloaded. Such a
					// file is skipped if a download runnable for its id already exists, so the
					// same file is not queued twice.
					if (app.getDownFileRunnableControlInst().getDownFile(bean.getId()) != null) {
						continue;
					}
					bean.setRunnableId(bean.getId());
					// On Wi-Fi every file in this branch is queued. On other networks, files over
					// 10485760 bytes (10 × 1024 × 1024) are skipped, so a 12 MB file keeps its
					// status and is not queued.
					if (isWifi(this)) {
						bean.setStatus(13);
						downFileList.add(bean);
					} else {
						// 非wifi下只自动下载不超过10M的附件
						if (bean.getSize() > 10485760L) {
							continue;
						}
						// The status is set to 13 before the list goes to the service. The same
						// FileBean objects are held in fileList, so the adapter sees the new
						// status on its next refresh.
						bean.setStatus(13);
						downFileList.add(bean);
					}
				} else {
					// Files whose status is in the excluded set only get their runnable id and are
					// collected in upFaildList.
					bean.setRunnableId(bean.getId());
					upFaildList.add(bean);
				}
			}
			if (downFileList != null && downFileList.size() > 0) {
				// All queued files are sent in one service start with download type 19.
				Intent intent = new Intent(AuditMeetingDetailActivity.this, MeetFileDownloadService.class);
				intent.putExtra("waitDownloadFile", downFileList);
				intent.putExtra("downType", 19);
				startService(intent);
			}
		}
	}
	
//	重复
	private void setRepeatText(RepeatBean bean) {
		// Builds the repeat label from the mode. Mode 1 with space 1 gives "每天重复", and space 3
		// gives "每3天重复". Mode 2 adds the weekday text after "每"+space+"周 ". For mode 3, with space
		// 1 and days [1, 15], the loop gives "每1个月1、15号重复". Empty week or day lists leave both the
		// label and the end row unchanged.
		if (bean != null) {
			// 重复模式(0.不重复1.每...天,2.每...周;3.每...月)
			switch (bean.mode) {
			case 0:// 不重复
				tv_repeat.setText("不重复");
				repeatendLay.setVisibility(View.GONE);
				// Clears the end settings on the bean itself. endType -1 matches no case in
				// setRepeatfinshText, so the end text becomes empty.
				bean.endType=-1;
				bean.count=0;
				bean.date=0;
				break;
			case 1:// 每...天
				String repeatStr="";
				if(bean.space==1){
					repeatStr="每天重复";
				}else{
					repeatStr="每"+bean.space+"天重复";
				}
				tv_repeat.setText(repeatStr);
				repeatendLay.setVisibility(View.VISIBLE);
				break;
			case 2:// 每...周
				if(bean.everyWeek!=null && bean.everyWeek.size()>0){
					 String repeatWeexStr="每"+bean.space+"周 "+MRUtil.getWeexText(bean.everyWeek);
					tv_repeat.setText(repeatWeexStr);
					repeatendLay.setVisibility(View.VISIBLE);
				}
				break;
			case 3:// 每...月
				if(bean.everyMonth!=null && bean.everyMonth.size()>0){
					String repeatMonexStr="每"+bean.space+"个月";
					 int everydayInt;
					for (int j = 0; j < bean.everyMonth.size(); j++) {
						everydayInt=bean.everyMonth.get(j).intValue();
						if(j==bean.everyMonth.size()-1){
							repeatMonexStr+=everydayInt+"号重复";
						}
						else{
							repeatMonexStr+=everydayInt+"、";
						}
					}
					tv_repeat.setText(repeatMonexStr);
					repeatendLay.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
//	重复完成
	private void setRepeatfinshText(RepeatBean bean) {
		// The caller passes only a non-null bean. endType 0 means it never ends, 1 uses count, and
		// 2 formats date as epoch milliseconds. Any other value writes an empty string.
		String text="";
		switch (bean.endType) {
		case 0:
			text="永不结束";
			break;
		case 1:
			text="执行"+bean.count+"次后结束重复";
			break;
		case 2:
			text=DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.date))+"后结束重复";
			break;

		}
		repeatendTv.setText(text);
	}
	
//	刷新附件列表状态
	private class DownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Download progress broadcasts carry a FileBean. The matching entry in fileList, found
			// by id, takes the new status and progress; the list is refreshed even when no id
			// matches.
			FileBean file = (FileBean) intent.getSerializableExtra("extra_file_bean");
			if (file != null) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean temp = fileList.get(i);
					if (temp.getId().equals(file.getId())) {
						temp.setStatus(file.getStatus());
						temp.setProgress(file.getProgress());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	//广播照片
	private class UpdataPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			CAMLog.v("respone", "接收到广播");
			// Photo updates apply only when photos were drawn and the broadcast's record id equals
			// this booking's audit id. Broadcasts for other bookings are ignored.
			if(photoUtil!=null && meetingBean!=null){
				 CAMLog.v("respone", "接收到广播1");
				String recordId=intent.getStringExtra("recordid");
				if(!TextUtils.isEmpty(recordId) && recordId.equals(meetingBean.getAuditid())){
					photoUtil.updatePic(intent);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only what onResume actually registered, so it does not fail if the page is
		// destroyed before its first resume.
		if(picReceiver!=null){
			unregisterReceiver(picReceiver);
		}
		if(downRec!=null){
			unregisterReceiver(downRec);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The null checks stop repeated onResume calls from registering twice. The receivers stay
		// registered until onDestroy, so broadcasts are also handled while the page is paused.
		if(picReceiver==null){
			IntentFilter picIntentFilter=new IntentFilter("pic_update_meeting_progress_filter");
			picReceiver=new UpdataPicReceiver();
			registerReceiver(picReceiver, picIntentFilter);
		}
		if(downRec==null){
			IntentFilter mIntentFilter = new IntentFilter("file_progress_intent_filter");
			downRec = new DownReceiver();
			registerReceiver(downRec, mIntentFilter);
		}
		super.onResume();
	}
	
	/**
	 * 动态参与人
	 * */
	private class MemberAttdOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 // Opens the member list with the attendees and type 0; the copied-to listener uses
			 // the same screen with type 5.
			 if(attdsChoiced!=null && attdsChoiced.size()>0){
				 Intent intent = new Intent(AuditMeetingDetailActivity.this, MeetMemberActivity.class);
				 intent.putExtra("members", attdsChoiced);   
				 intent.putExtra("type", 0); 
			     startActivity(intent);
			     overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 }
			
		}
		
	}
	 
	 /**
	  * 抄送人
	  * */
	 private class MemberCCOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			 if(ccsChoiced!=null && ccsChoiced.size()>0){
				 Intent intent = new Intent(AuditMeetingDetailActivity.this, MeetMemberActivity.class);
                 intent.putExtra("members", ccsChoiced);   
                 intent.putExtra("type", 5); 
                 startActivity(intent);
			     overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 }else{
				 T.showShort(CAMApp.getInstance(),"没有可选参与人");
			 }
			 
		}
		 
	 }
	 
	 /**
	  * 位置签到
	  * */
	 private class CheckOnClickListener implements View.OnClickListener {
			/**
			 * Passed to the location screen as extra_show_savebtn. initData always creates this
			 * listener with false, so the location is only viewed here.
			 */
			private boolean isShowSave;
			
			private CheckOnClickListener(boolean isShowSave) {
				this.isShowSave = isShowSave;
			}

			@Override
			public void onClick(View v) {
				// The check-in data is passed as a serializable extra. No transition animation is
				// set for this screen, unlike the other screens opened here.
				Intent intent = new Intent();
				intent.setClass(AuditMeetingDetailActivity.this, MeetSearchLocActivity.class);
				intent.putExtra("extra_check_loc", meetCheck);
				intent.putExtra("extra_show_savebtn", isShowSave);
				startActivity(intent);
			}
	}


}
