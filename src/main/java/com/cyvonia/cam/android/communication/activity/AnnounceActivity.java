/*
 * Shows company announcements as a paged list or as a single detail screen, and handles marking
 * them read, sending, editing and deleting them. The intent picks one of three modes. Push mode
 * queries one announcement by id. Home mode displays an announcement passed in the intent.
 * Otherwise the list is loaded page by page through QueryNotiesTask into queryHandler. Tapping a
 * row goes through setHasReadStatus, which opens the editor or adds an AnnounceDetailView over the
 * list; that view being non-null is what "detail shown" means to the back key and buttons. New or
 * edited announcements come back in onActivityResult. They are posted through RequestChat with a
 * finishHandler, either at once or, when attachments must upload first, after GetFileProReceiver
 * and UpfileBean see every file finished.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.adapter.AnnouncementAdapter;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.AllReadTask;
import com.cyvonia.cam.android.communication.task.QueryNotiesTask;
import com.cyvonia.cam.android.communication.task.ReadNoticeTask;
import com.cyvonia.cam.android.communication.view.AnnounceDetailView;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.msgnotify.httptask.DoQueryMsgNotifyList;
import com.cyvonia.cam.android.phone.service.AttachmentUploadService;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.util.xlistview.XListView.IXListViewListener;
import com.cyvonia.cam.android.phone.view.TransBaffleView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both the list and the detail screen. It swaps between them by adding or
 * removing announceDetailView in bodyLayout and toggling the title-bar and bottom-bar layouts.
 */
public class AnnounceActivity extends BaseWatcherActivity
{
    
    /**
     * Intent extra keys. ANNOUNCE carries a serialized Announcement to SendAnnounceActivity and
     * AttachmentUploadService, and is read back from upload progress broadcasts. onActivityResult
     * reads the same "announce" and "no_file" names as literals.
     */
    public static final String ANNOUNCE = "announce";
    public static final String ANNOUNCE_ID = "announce_id";
    public static final String ANNOUNCE_TITLE = "announce_title";
    public static final String ANNOUNCE_TEXT = "announce_text";
    public static final String ANNOUNCE_DATE = "announce_date";
    public static final String ANNOUNCE_SENDER = "announce_sender";
    public static final String ANNOUNCE_SIGNATURE = "announce_signature";
    public static final String ANNOUNCE_FILE = "announce_files";
    public static final String IS_FROM_PUSH = "isfrompush";
    public static final String NO_FILE = "no_file";
    public static final int NEW_MESSAGE = 0;
    public static final int NEW_ANNOUNCE = 1;
    /**
     * Request codes that tell a brand-new announcement (REQUEST_CODE) from an edit or resend
     * (RESEND_CODE) in onActivityResult. allReadHandler also uses REQUEST_CODE's value as the what
     * code for its error-message case.
     */
    private static final int REQUEST_CODE = 101;
    private static final int RESEND_CODE = 102;
    /**
     * Push mode needs both this flag and a non-empty msgNotifyIdFromPush; see isFromPush().
     */
    private boolean isFromPush = false;
    private String msgNotifyIdFromPush;
    private int currentType;
    /**
     * Row offset for QueryNotiesTask.query: 0 on refresh, the number of rows already loaded on
     * load-more.
     */
    private int offset;
    /**
     * Both of these are only reset to 0 by back2List(true).
     */
    private int typeFromPush;
    private int pagerIndex = 0;
    /**
     * what codes understood by pushHandler.
     */
    private static final int HAS_LIST = 0;
    private static final int NO_DATA = 1;
    /**
     * isRefresh and isLoadmore tell updateListShow whether an incoming page replaces the rows or
     * is appended. Each flag is cleared once its page is applied, so a page that arrives with
     * neither flag set is not shown.
     */
    private boolean isInital;
    private boolean isRefresh;
    private boolean isLoadmore;
    public static final int COMBOBOX_ALL = 0;
    public static final int COMBOBOX_MSG = 1;
    public static final int COMBOBOX_NOTIFY = 2;
    private GetFileProReceiver mFileProReceiver;
    /**
     * Rows accumulated across all loaded pages. The adapter is updated with this list, and its
     * size becomes the next load-more offset.
     */
    private ListData<Announcement> mListData;
    Handler afterGetMsgNotifyList = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
        }
    };
    /**
     * Broadcast action handled by DownReceiver to refresh attachment status in the open detail
     * view.
     */
    private IntentFilter downFilter = new IntentFilter("file_progress_intent_filter");
    private DownReceiver downRec;
    private DelReceiver delRec;
    private LayoutProportion proportion;
    private RelativeLayout bafflePlate = null;
    private RelativeLayout bodyLayout = null;
    private RelativeLayout title = null;
    private RelativeLayout goback = null;
    private RelativeLayout goback2List = null;
    private RelativeLayout sendLay;
    private RelativeLayout allReadLay;
    private TextView nodata = null;
    private TextView titleTextView = null;
    /**
     * Non-null exactly while a detail view is added to bodyLayout. It is set by
     * displayMsgNotifyDetail and cleared by back2List.
     */
    private AnnounceDetailView announceDetailView = null;
    private TransBaffleView transBaffleView = null;
    private CAMApp app = null;
    private RequestURL requestUrl = null;
    private TextView backTv;
    private XListView mListView = null;
    /**
     * The announcement currently shown in detail. The reading-button and read-list listeners read
     * it when clicked, so it must be set before they can fire.
     */
    private Announcement announce = null;
    private AnnouncementAdapter mListAdapter = null;
    private int offsetCount = 0;
    private RelativeLayout reading_lay;
    private TextView pushBackTv;
    private LinearLayout bottomLay;
    private RelativeLayout editLay, delLay, btn_lay;
    private Button reading_btn;
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(arg0);
        setContentView(R.layout.activity_announce);
        // Optional back label. When present it replaces the back text and keeps the edit/delete
        // bar hidden, since every check that shows bottomLay requires backStr == null.
        backStr = this.getIntent().getStringExtra("back");
        app = (CAMApp)getApplication();
        proportion = app.getProportion();
        mListData = new ListData<Announcement>();
        // Receivers are registered here and unregistered only in onDestroy, so upload and delete
        // broadcasts are still handled while another activity is in front.
        registReceiver();
        initViews();
    }
    
    @Override
    protected void onResume()
    {
        // Attachment status and list rows may have changed while SendAnnounceActivity or
        // NoticeReadingActivity was in front, so both views are redrawn on return.
        if(announceDetailView != null)
        {
            announceDetailView.refreshAttachment();
        }
        if(mListAdapter != null)
        {
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        // Detaches this activity from CommNotifyReceiver's announceHandler whenever it is paused.
        CommNotifyReceiver.announceHandler.remove(this);
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        unregistRec();
        super.onDestroy();
    }
    
    private void initViews()
    {
        mListView = (XListView)findViewById(R.id.announce_list);
        // Load-more stays off until a page reports that more rows exist; updateListView sets it
        // from that page's flag.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListviewGestureListener());
        title = (RelativeLayout)findViewById(R.id.announce_title);
        titleTextView = (TextView)findViewById(R.id.announce_title_text);
        backTv = (TextView)findViewById(R.id.announce_title_backrecent_text);
        reading_lay = (RelativeLayout)findViewById(R.id.announce_reading_layout);
        pushBackTv = (TextView)findViewById(R.id.announce_title_backannounce_text);
        goback = (RelativeLayout)findViewById(R.id.announce_title_backrecent_layout);
        ImageView backRecentImg = (ImageView)findViewById(R.id.announce_title_backrecent_image);
        goback2List = (RelativeLayout)findViewById(R.id.announce_title_backannounce_layout);
        sendLay = (RelativeLayout)findViewById(R.id.announce_send_layout);
        allReadLay = (RelativeLayout)findViewById(R.id.read_all_layout);
        ImageView backAnnounceImg = (ImageView)findViewById(R.id.announce_title_backannounce_image);
        ImageView allReadImg = (ImageView)findViewById(R.id.read_all_img);
        ImageView sendAnnounceImg = (ImageView)findViewById(R.id.send_announce_img);
        bodyLayout = (RelativeLayout)findViewById(R.id.announce_body_layout);
        bottomLay = (LinearLayout)findViewById(R.id.bottom_lay);
        editLay = (RelativeLayout)findViewById(R.id.botom_left_lay);
        delLay = (RelativeLayout)findViewById(R.id.botom_rigth_lay);
        btn_lay = (RelativeLayout)findViewById(R.id.readbtn_lay);
        reading_btn = (Button)findViewById(R.id.reading_btn);
        // Transparent overlay added hidden over the body; tapping its button hides it again.
        transBaffleView = new TransBaffleView(this);
        Button transbafflebtn = (Button)transBaffleView.findViewById(R.id.trans_baffle_button);
        transbafflebtn.setOnClickListener(new TransBaffleOnClickListener());
        transBaffleView.setVisibility(View.GONE);
        bodyLayout.addView(transBaffleView);
        // Loading overlay, placed in the announce_baffle_plate container. Each request path shows
        // it and the matching handler hides it.
        bafflePlate =
            (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar =
            (ProgressBar)bafflePlate.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        RelativeLayout announce = (RelativeLayout)findViewById(R.id.announce_baffle_plate);
        announce.addView(bafflePlate);
        // Heights and widths below are scaled from the app's LayoutProportion values; the bottom
        // bar is 1.1 times the title height.
        title.getLayoutParams().height = proportion.titleH;
        requestUrl = app.getRequestUrl();
        nodata = (TextView)findViewById(R.id.announce_list_nodata);
        Helper.setHeightAndWidth(reading_btn, proportion.submitH, proportion.submitW);
        Helper.setHeightAndWidth(backRecentImg, proportion.title_backH,
            proportion.title_backW);
        Helper.setHeightAndWidth(backAnnounceImg, proportion.title_backH,
            proportion.title_backW);
        bottomLay.getLayoutParams().height = (int)(1.1 * proportion.titleH);
        goback.setOnClickListener(new Back2RecentOnClickListener());
        goback2List.setOnClickListener(new Back2ListOnClickListener());
        // The send entry is shown only when sending announcements is switched on app-wide.
        if(CAMApp.isNoticeSendOpen)
        {
            sendLay.setVisibility(View.VISIBLE);
            sendLay.setOnClickListener(new SendAnnounceOnclick());
        }
        // The adapter receives setHasReadStatus so that row actions reach the same handler that a
        // row tap uses.
        mListAdapter = new AnnouncementAdapter(this,setHasReadStatus);
        initEvent();
        // Must run after initEvent, because home mode replaces the reading-button listener set
        // there. It must also run before the check below, because it reads isFromPush and
        // isFromHome from the intent.
        decideGoListOrDetail();
        if(isFromPush|| isFromHome)
        {
            // In push and home modes the screen is detail-only, so the back label becomes a plain
            // "back" and the list-only actions are hidden.
            pushBackTv.setText("返回");
            sendLay.setVisibility(View.GONE);
            allReadLay.setVisibility(View.GONE);
        }
        if(backStr != null)
        {
        	backTv.setText(backStr);
        }
    }
    
    private void initEvent()
    {
        // The code treats the first data row as position 1, so arg2 - 1 indexes the adapter list;
        // tapping the first announcement gives arg2 = 1 and index 0.
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3)
            {
                Message message = new Message();
                ListData<Announcement> listdata = mListAdapter.getList();
                // An unread, non-feedback announcement is marked read locally and the counter
                // under red-dot key 54 drops by one, e.g. 3 to 2. what = 0 then tells
                // setHasReadStatus to report the read to the server. Feedback announcements, and
                // ones already read, get what = 1; feedback ones are confirmed later with the
                // reading button.
                if (listdata.get(arg2-1).getIsRead() == 0)
				{
					if(!mListData.get(arg2-1).isFeedBack()){
						mListAdapter.getList().get(arg2-1)
								.setIsRead(1);
						mListAdapter.notifyDataSetChanged();
						message.what = 0;
						
						int new_notice_num = (Integer) CAMApp
								.getInstance().getRedDotMap().get(54);
						new_notice_num--;
						CAMApp.getInstance().getRedDotMap()
								.put(54, new_notice_num);
						// 修改通知界面和工作台显示的红点
						CAMActivity.changeShowRedDot(1);
						CAMActivity.changeShowRedDot(0);
					}else{
						message.what = 1;
					}
				}else{
					message.what = 1;
				}
                
                // The tapped Announcement travels in obj, and setHasReadStatus opens either the
                // editor or the detail view for it.
                message.obj = mListAdapter.getList().get(arg2 - 1);
                setHasReadStatus.sendMessage(message);
            }
        });
        // Edit and delete act on the announcement held by the open detail view. bottomLay, which
        // holds these buttons, is only made visible while a detail view is shown.
        editLay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Announcement entity = announceDetailView.getEntity();
				gotoSendAnnounce(entity);
			}
        });
        delLay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Announcement entity = announceDetailView.getEntity();
				showDelDialog(entity);
			}
        });
        // Confirms reading a feedback announcement. It lowers the key-54 red-dot counter, reports
        // the read, sets isRead, and raises the shown read count by one (e.g. 5 to 6) before
        // hiding the button.
        reading_btn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                
                    msg.what = 0;
                    int new_notice_num = (Integer)CAMApp.getInstance()
                        .getRedDotMap().get(54);
                    new_notice_num--;
                    CAMApp.getInstance().getRedDotMap()
                        .put(54, new_notice_num);
                    // 修改通知界面和工作台显示的红点
                    CAMActivity.changeShowRedDot(1);
                    CAMActivity.changeShowRedDot(0);
                    new ReadNoticeTask(AnnounceActivity.this, null, null).read(announce.getId());
                    announce.setIsRead(1);
                    announce.setReadCount(announce.getReadCount() + 1);
                    announceDetailView.resetReadCount(announce.getReadCount());
	                btn_lay.setVisibility(View.GONE);
            }
        });
        // Asks the server to mark every announcement read; allReadHandler updates the rows when
        // the result arrives.
        allReadLay.setOnClickListener(new OnClickListener(){

			@Override
            public void onClick(View v)
            {
                AllReadTask allReadTask = new AllReadTask(AnnounceActivity.this,allReadHandler,null);
                allReadTask.req(0);
            }
            
        });
    }
    /**
     * Opens the editor on an existing announcement; the edited copy returns through
     * onActivityResult with RESEND_CODE.
     */
    public void gotoSendAnnounce(Announcement entity){
    	Intent intent = new Intent();
        intent.setClass(AnnounceActivity.this,
            SendAnnounceActivity.class);
        intent.putExtra(AnnounceActivity.ANNOUNCE, entity);
        startActivityForResult(intent, RESEND_CODE);
        overridePendingTransition(R.anim.push_left_in,
            R.anim.push_left_out);
    }
    public void resend(Announcement entity){
    	// Only announcements in state 3, the state a failed send leaves them in, are resent. If
    	// the attachment database has files under this createTime, they are restamped, saved, put
    	// into the app file map under the createTime string, and handed to
    	// AttachmentUploadService. Progress then arrives at GetFileProReceiver. With no files, the
    	// announcement is posted straight away.
    	if(entity.getState() == 3)
		{
			Intent intent = new Intent();
			ArrayList<FileBean> filelists = CAMApp.getInstance().getAttachmentDbHelper(CAMApp.getInstance().getTenant()).getFileByCreate(entity.getCreateTime());
			if(filelists.size() > 0)
			{
				for(int i = 0;i<filelists.size();i++)
				{
					filelists.get(i).setDate(entity.getCreateTime());
				}
				CAMApp.getInstance().getAttachmentDbHelper(CAMApp.getInstance().getTenant()).replaceFile(filelists);
				app.getFilemap().put(entity.getCreateTime()+ "", filelists);
				intent.setClass(this, AttachmentUploadService.class);
    			intent.putExtra("extra_file_bean", filelists);
				intent.putExtra(AnnounceActivity.ANNOUNCE,entity);
				startService(intent);
			}
			else
			{
				RequestChat.post("", getJSONBody(entity),
						new finishHandler(entity.getCreateTime(), entity));
			}
		}
    }
    public void showDelDialog(Announcement entity){
    	// Copied into a final local so the dialog's click listener can use it.
    	final Announcement enti = entity;
    	final BlueDialog mDialog = new BlueDialog(this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setPositiveButtonHeigth((int)(0.07 * proportion.layoutH));
        mDialog.setNegativeButtonHeigth((int)(0.07 * proportion.layoutH));
        mDialog.setTitle("提示");
        mDialog.setMessage("确定删除该公告？");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.dialog_positive,
            new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                	// For a state-3 announcement, the memo JSON decides whether the server holds a
                	// copy. Only "exist" true with a non-zero createtime posts a delete request.
                	// An empty memo, "exist" false, or createtime 0 removes the row locally only.
                	// If the memo cannot be parsed, the stack trace is printed and nothing is
                	// removed. Announcements in any other state always post the delete, and
                	// finishHandler removes the row when arg1 is 0.
                	if(enti.getState() == 3)
            		{
            			String memo = enti.getMemo();
            			if(memo != null && !memo.equals(""))
            			{
            				try
            				{
								JSONObject json = new JSONObject(memo);
								if(json.optBoolean("exist"))
								{
									long createtime = json.optLong("createtime");
									if(createtime == 0)
									{
										mListAdapter.delAnnounce(enti.getCreateTime());
									}
									else
									{
										bafflePlate.setVisibility(View.VISIBLE);
										RequestChat.post(enti.getCreateTime(),getJSONBody(enti.getCreateTime()), 
												new finishHandler(enti.getCreateTime(), enti));
									}
								}
								else
								{
									mListAdapter.delAnnounce(enti.getCreateTime());
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
            			}
            			else
            			{
            				mListAdapter.delAnnounce(enti.getCreateTime());
            			}
            		}
                	else
                	{
    					bafflePlate.setVisibility(View.VISIBLE);
                    	RequestChat.post(enti.getCreateTime(),getJSONBody(enti.getCreateTime()), 
    							new finishHandler(enti.getCreateTime(), enti));
            		}
    				// The screen leaves the detail view right away, without waiting for the delete
    				// request to finish; home mode closes the activity instead.
    				mDialog.dismiss();
                    if(isFromHome){
                    	finish();
                    }else{
                    	back2List(false);
                        if (CAMApp.isNoticeSendOpen)
                        {
                            sendLay.setVisibility(View.VISIBLE);
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                }
            });
        mDialog.setNegativeButton(R.string.dialog_negative,
            new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });
        mDialog.showDialog();
    }
    private void decideGoListOrDetail()
    {
        // Reads the mode from the intent. Push mode wins over home mode, and anything else falls
        // through to list mode.
        Intent intent = this.getIntent();
        isFromPush = intent.getBooleanExtra(IS_FROM_PUSH, false);
        msgNotifyIdFromPush = intent.getStringExtra(ANNOUNCE_ID);
        isFromHome = intent.getBooleanExtra("isfromhome", false);
        if(isFromHome)
        {
        	announce = (Announcement)intent.getSerializableExtra("notice");
        }
        
        // Push mode shows the loading overlay and fetches the single announcement by id;
        // pushHandler builds the detail view when the result arrives.
        if (isFromPush())
        {
            transBaffleView.setVisibility(View.GONE);
            titleTextView.setText("公告详情");
            bafflePlate.setVisibility(View.VISIBLE);
			reading_lay.setVisibility(View.VISIBLE);
            new QueryNotiesTask(this, pushHandler, null).queryById(msgNotifyIdFromPush);
        }else if(isFromHome){
        	transBaffleView.setVisibility(View.GONE);
            titleTextView.setText("公告详情");
            reading_lay.setVisibility(View.VISIBLE);
            bafflePlate.setVisibility(View.GONE);
            reading_lay.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(AnnounceActivity.this,
                        NoticeReadingActivity.class);
                    intent.putExtra("readcount", announce.getReadCount());
	            	intent.putExtra("id", announce.getId());
	                intent.putExtra("name", announce.getTitle());
                    startActivity(intent);
                }
            });
            
            // Home mode already has the announcement, so the detail view is built immediately.
            displayMsgNotifyDetail(announce);
            // An unread feedback announcement gets the confirm-read button. This listener replaces
            // the one set in initEvent and uses the same counter and read-count steps.
            if(announce.isFeedBack() && announce.getIsRead() == 0)
			{
				btn_lay.setVisibility(View.VISIBLE);
				reading_btn.setOnClickListener(new OnClickListener()
		        {
		            
		            @Override
		            public void onClick(View v)
		            {
		                Message msg = new Message();
		                
		                    msg.what = 0;
		                    int new_notice_num = (Integer)CAMApp.getInstance()
		                        .getRedDotMap().get(54);
		                    new_notice_num--;
		                    CAMApp.getInstance().getRedDotMap()
		                        .put(54, new_notice_num);
		                    // 修改通知界面和工作台显示的红点
		                    CAMActivity.changeShowRedDot(1);
		                    CAMActivity.changeShowRedDot(0);
		        			new ReadNoticeTask(AnnounceActivity.this, null, null).read(announce.getId());
		        			announce.setIsRead(1);
							announce.setReadCount(announce.getReadCount() + 1);
							announceDetailView.resetReadCount(announce.getReadCount());
		                btn_lay.setVisibility(View.GONE);
		            }
		        });
			}
            // An unread non-feedback announcement counts as read as soon as it is opened. This
            // path lowers notice_noRead, not the key-54 red-dot counter, and raises the shown read
            // count by one.
            if(!announce.isFeedBack() && announce.getIsRead() == 0){
	        	CAMApp.getInstance().setNotice_noRead(CAMApp.getInstance().getNotice_noRead() - 1);
		    	CAMActivity.changeShowRedDot(1);
		    	CAMActivity.changeShowRedDot(0);
	        	new ReadNoticeTask(AnnounceActivity.this, null, null).read(announce.getId());
	        	announce.setIsRead(1);
				announce.setReadCount(announce.getReadCount() + 1);
				announceDetailView.resetReadCount(announce.getReadCount());
	        }
	        if(CAMApp.isNoticeSendOpen){
				// The edit/delete bar appears only for the user's own announcements and only when
				// no back label was passed.
				if(announce.getSender() != null&&announce.getSender().equals(app.getSelfId())&&backStr==null){
					bottomLay.setVisibility(View.VISIBLE);
				}
			}
        }
        else
        {
            // List mode. isRefresh makes the first page replace mListData; offset is still 0 here.
            isRefresh = true;
            new QueryNotiesTask(this, queryHandler, null).query(offset);
        }
    }
    
    /**
     * Sends a filtered list request to the MsgNotifyList URL. isInit shows the loading overlay,
     * and its value is remembered in isInital for queryHandler's no-data decision. If building the
     * body throws, the stack trace is printed and body stays null.
     */
    private void getMsgNotifyList(int showType, int offset, String msgNoticeId,
        boolean isInit)
    {
        if (isInit)
        {
            Helper.waitingOn(bafflePlate);
        }
        isInital = isInit;
        StringEntity body = null;
        try
        {
            body = buildPostListParam(showType, offset, msgNoticeId);
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        HttpPost post;
        post = new HttpPost(requestUrl.req(RequestURL.Path.MsgNotifyList));
        post.setEntity(body);
        HttpJson httpJson = new HttpJson(post);
        new DoQueryMsgNotifyList(this, afterGetMsgNotifyList ,null,0).execute(httpJson);
    }
    
    private StringEntity buildPostListParam(int showType, int offset,
        String msgNoticeId)
        throws JSONException,
        UnsupportedEncodingException
    {
        // Page size is 20. For example, filter 0 at offset 20 produces
        // {"action":0,"filter":0,"limit":20,"offset":20}. When an id is given, only action and
        // msgnoticeid are sent.
        JSONObject json = new JSONObject();
        json.put("action", 0);
        if (msgNoticeId != null)
        {
            json.put("msgnoticeid", msgNoticeId);
        }
        else
        {
            json.put("filter", showType);
            json.put("limit", 20);
            json.put("offset", offset);
        }
        return new StringEntity(json.toString(), "utf-8");
    }
    
    private void back2List(boolean isInit)
    {
        // Removing and nulling the detail view is what switches the back key and buttons back to
        // list behaviour.
        bodyLayout.removeView(announceDetailView);
        announceDetailView = null;
        mListAdapter.notifyDataSetChanged();
        goback2List.setVisibility(View.GONE);
        goback.setVisibility(View.VISIBLE);
        titleTextView.setText("公告");
        if (CAMApp.isNoticeSendOpen)
        {
            sendLay.setVisibility(View.VISIBLE);
        }
        allReadLay.setVisibility(View.VISIBLE);
		reading_lay.setVisibility(View.GONE);
		btn_lay.setVisibility(View.GONE);
    	bottomLay.setVisibility(View.GONE);
        // Only an initial return resets the pager index and push type to 0.
        if(isInit)
        {
            pagerIndex = 0;
            typeFromPush = 0;
        }
    }
    
    private void displayMsgNotifyDetail(Announcement msgNotify)
    {
        // A fresh detail view is stacked on the body each time, which is why back2List must remove
        // it before another one is shown.
        announceDetailView = new AnnounceDetailView(this, 2, msgNotify, app);
        bodyLayout.addView(announceDetailView);
        goback.setVisibility(View.GONE);
        goback2List.setVisibility(View.VISIBLE);
    }
    
    private void showNodata()
    {
        nodata.setVisibility(View.VISIBLE);
    }
    
    private void hideNodata()
    {
        nodata.setVisibility(View.GONE);
    }
    
    private void updateListShow(ListData<Announcement> listData, boolean more)
    {
        // A non-empty refresh clears the accumulated rows, loads the new page, and reattaches the
        // adapter. An empty refresh keeps any old rows and shows the no-data label over them. In
        // every case the loading overlay is hidden and offsetCount records the row count.
        if (isRefresh)
        {
            isRefresh = false;
            mListView.stopRefresh();
            if (listData.size() != 0)
            {
                mListData.clear();
                updateListView(listData, more);
                mListView.setAdapter(mListAdapter);
                hideNodata();
            }
            else
            {
                showNodata();
            }
        }
        else if (isLoadmore)
        {
            isLoadmore = false;
            updateListView(listData, more);
        }
        bafflePlate.setVisibility(View.GONE);
        offsetCount = mListData.size();
    }
    
    private void updateListView(ListData<Announcement> listData, boolean more)
    {
        // Pages are appended in arrival order. The page's flag decides whether the load-more
        // footer stays enabled.
        mListData.add(listData.getArrayList());
        mListAdapter.update(mListData);
        mListView.setPullLoadEnable(more);
    }
    
    private void setTitleText(int showType)
    {
        // Stores the chosen filter; the title text does not depend on it.
        currentType = showType;
        titleTextView.setText("公告");
    }
    
    private class TransBaffleOnClickListener implements OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            showTransBafflePlate(false);
            showCombobox(false);
        }
        
    }
    
    public void showTransBafflePlate(boolean isShow)
    {
        if (isShow)
        {
            transBaffleView.setVisibility(View.VISIBLE);
        }
        else
        {
            transBaffleView.setVisibility(View.GONE);
        }
    }
    
    private void showCombobox(boolean isShow)
    {
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the first ACTION_DOWN of the back key is handled and consumed; repeats and key-up
        // go to super. With a detail view open in list mode, back returns to the list instead of
        // closing. In push or home mode it closes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0)
            {
                if (announceDetailView != null)
                {
                	if(isFromPush || isFromHome){
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                	}else{
                        // This branch runs only when the isFromPush field is false, so
                        // isFromPush() is false and back2List gets isInit = false.
                        back2List(isFromPush());
                	}
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    private boolean isFromPush()
    {
        // True only for a push that carried a non-empty announcement id; the bare field alone is
        // used for UI choices elsewhere.
        return isFromPush && !StringUtil.isEmpty(msgNotifyIdFromPush);
    }
    
    private class Back2RecentOnClickListener implements OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        }
    }
    
    private class Back2ListOnClickListener implements OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // Push and home modes have no list to return to, so this button closes the activity.
            if (isFromPush || isFromHome)
            {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            }
            else
            {
                if (announceDetailView != null)
                {
                    back2List(isFromPush());
                    if (CAMApp.isNoticeSendOpen)
                    {
                        sendLay.setVisibility(View.VISIBLE);
                    }
                    reading_lay.setVisibility(View.GONE);
        			btn_lay.setVisibility(View.GONE);
                	bottomLay.setVisibility(View.GONE);
                }
            }
        }
    }

    private class XListviewGestureListener implements IXListViewListener
    {
        @Override
        public void onRefresh()
        {
            // Pull-to-refresh reloads from row 0 and replaces the list once the page arrives.
            isRefresh = true;
            offset = 0;
            new QueryNotiesTask(AnnounceActivity.this, queryHandler, null).query(offset);
        }
        
        @Override
        public void onLoadMore()
        {
            // Load-more continues from the current row count; with 20 rows loaded it asks for
            // offset 20 and appends.
            isLoadmore = true;
            offset = mListData.size();
            new QueryNotiesTask(AnnounceActivity.this, queryHandler, null).query(offset);
        }
        
    }
    
    private class SendAnnounceOnclick implements OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // No announcement is passed, so the editor starts empty and the result returns with
            // REQUEST_CODE.
            Intent intent = new Intent();
            intent.setClass(AnnounceActivity.this,
                SendAnnounceActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        }
    }
    
    private void registReceiver()
    {
        // Each receiver is registered only while its field is null, so repeated calls do not
        // register twice.
        if (downRec == null)
        {
            downRec = new DownReceiver();
            registerReceiver(downRec, downFilter);
        }
        if(mFileProReceiver == null){
			mFileProReceiver = new GetFileProReceiver();
			IntentFilter proFilter = new IntentFilter("annex_progress_intent_filter");
			registerReceiver(mFileProReceiver, proFilter);
		}
        if(delRec == null){
            delRec = new DelReceiver();
            IntentFilter proFilter = new IntentFilter("del_announce_filter");
            registerReceiver(delRec, proFilter);
        }
    }

    private void unregistRec()
    {
        // Failures from unregisterReceiver are swallowed so that onDestroy always completes.
        if (downRec != null)
        {
            try
            {
                unregisterReceiver(downRec);
            }
            catch (Throwable th)
            {
                
            }
        }
        if(mFileProReceiver != null){
			try{
				unregisterReceiver(mFileProReceiver);
			}catch(Throwable th){
				
			}
		}
        if(delRec != null){
            try{
                unregisterReceiver(delRec);
            }catch(Throwable th){
                
            }
        }
    }
    
    private class DownReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// Progress for a downloading attachment. The matching file in the open detail view,
        	// found by id, takes the broadcast status and progress. The broadcast is ignored when
        	// no detail view is shown.
        	FileBean bean = (FileBean)intent.getSerializableExtra("extra_file_bean");
        	CAMLog.v("respone", "执行");
			if(bean != null)
			{
				if(announceDetailView != null){
					for(int i = 0;i<announceDetailView.getFileList().size();i++)
					{
						FileBean fb = announceDetailView.getFileList().get(i);
						if(fb.getId().equals(bean.getId()))
						{
							CAMLog.v("respone", "zhuangtai"+bean.getStatus());
							fb.setStatus(bean.getStatus());
							fb.setProgress(bean.getProgress());
						}
					}
					announceDetailView.getAdapter().notifyDataSetChanged();
				}
			}
        }
    }
    
    /**
     * One handler per RequestChat post. oldTime is the announcement's createTime when the post was
     * made; case 100 uses it to find the list row after the server returns a new createtime.
     */
    class finishHandler extends Handler
    {
    	long oldTime;
    	Announcement announce;
    	public finishHandler(long oldtime,Announcement announce)
    	{
    		this.announce = announce;
    		this.oldTime = oldtime;
    	}
        @Override
        public void handleMessage(Message msg)
        {
        	// arg1 codes: 0 removes the row and hides the overlay, 1 shows obj as an error toast,
        	// 100 marks a successful send, and 101 marks a failed one.
        	switch (msg.arg1)
        	{
			case 0:
				mListAdapter.delAnnounce(announce.getCreateTime());
				bafflePlate.setVisibility(View.GONE);
				break;
			case 1:
				String obj = (String)msg.obj;
				Toast.makeText(AnnounceActivity.this, obj, Toast.LENGTH_LONG).show();
				bafflePlate.setVisibility(View.GONE);
				break;
			case 100:
				// obj is a Bundle with the server's "createtime". The row matched by oldTime
				// receives every field from the sent announcement plus that createtime, and the
				// list is then reloaded from offset 0. A new announcement posted with createTime 0
				// is matched because oldTime is also 0.
				Bundle data = (Bundle)msg.obj;
				long createtime = data.getLong("createtime");
				announce.setState(2);
				announce.setIsNew(0);
				if(!isFromHome)
				{
					for (int i = 0; i < mListAdapter.getList().size(); i++)
					{
						Announcement an = mListAdapter.getList().get(i);
						if(an.getCreateTime() == oldTime )
						{
							an.setCreateTime(createtime);
							an.setDate(announce.getDate());
							an.setFileStr(announce.getFileStr());
							an.setIsRead(announce.getIsRead());
							an.setMemo(announce.getMemo());
							an.setProgress(announce.getProgress());
							an.setSender(announce.getSender());
							an.setSignature(announce.getSignature());
							an.setState(announce.getState());
							an.setText(announce.getText());
							an.setTitle(announce.getTitle());
							an.setFrom(announce.getFrom());
							an.setIsNew(announce.getIsNew());
							an.setFeedBack(announce.isFeedBack());
							an.setReadCount(announce.getReadCount());
							if(announce.getRecipientsInfo() != null){
								an.setRecipientsInfo(announce.getRecipientsInfo());
							}
							mListAdapter.notifyDataSetChanged();
							isRefresh = true;
				            offset = 0;
				            new QueryNotiesTask(AnnounceActivity.this, queryHandler, null).query(offset);
							break;
						}
					}
				}
				
				// Attachments were stored in the file map under the old createTime key. They are
				// restamped with the new createtime and saved, and only after that does the
				// announcement itself take the new value.
				ArrayList<FileBean> filebeans = (ArrayList<FileBean>)app.getFilemap().get(oldTime+"");
				if(filebeans != null && filebeans.size() > 0)
				{
					for(int i = 0;i<filebeans.size();i++)
					{
						filebeans.get(i).setDate(createtime);
					}
					CAMApp.getInstance().getAttachmentDbHelper(CAMApp.getInstance().getTenant()).replaceFile(filebeans);
				}
				announce.setCreateTime(createtime);
				// Broadcasts that editing finished, with isnoticestate 0. Case 101 sends the same
				// broadcast.
				Intent mintent = new Intent(
    					"notice_edit_finish_filter");
    			mintent.putExtra(
    					"isnoticestate",
    					0);
    			sendBroadcast(mintent);
				break;
			case 101:
				// A failed send puts the announcement, and its row matched by createTime, into
				// state 3 with the server memo, which makes it editable on tap. Home mode simply
				// closes.
				announce.setState(3);
				if(!isFromHome)
				{
					for (int i = 0; i < mListAdapter.getList().size(); i++)
					{
						Announcement an = mListAdapter.getList().get(i);
						if(an.getCreateTime() == announce.getCreateTime())
						{
							an.setState(3);
							an.setMemo(announce.getMemo());
							mListAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else
				{
					finish();
				}
				Intent mintent2 = new Intent(
    					"notice_edit_finish_filter");
    			mintent2.putExtra(
    					"isnoticestate",
    					0);
    			sendBroadcast(mintent2);
				break;
			default:
				break;
			}
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored. no_file means nothing is left to upload, so the
        // announcement can be posted now; otherwise posting waits for the upload broadcasts.
        if (resultCode == RESULT_OK)
        {
            Announcement entity =
                (Announcement)data.getSerializableExtra("announce");
            boolean no_file = data.getBooleanExtra("no_file", false);
            switch (requestCode)
            {
                case REQUEST_CODE:
                    ArrayList<Announcement> list = new ArrayList<Announcement>();
                    list.add(entity);
                    // If no page has loaded yet, the adapter has no list, so the accumulated list
                    // is attached before the new row is inserted at the top.
                    if(mListAdapter.getList()==null){
                        mListAdapter.update(mListData);
                        mListView.setAdapter(mListAdapter);
                    }
                    mListAdapter.addFirst(list);
                    mListAdapter.notifyDataSetChanged();
                    if(no_file)
                    {
                    	entity.setProgress(100);
                    	if(entity.getIsNew() == 1)
                        {
                        	// Zeroing createTime also makes finishHandler's oldTime 0, which is
                        	// how case 100 later finds this row.
                        	entity.setCreateTime(0);//发送公告给后台传时间戳为0
                        }
						RequestChat.post("", getJSONBody(entity),new finishHandler(entity.getCreateTime(),entity));
                    }
                    nodata.setVisibility(View.GONE);
                    break;
                case RESEND_CODE:
                	if(no_file)
                    {
                    	entity.setProgress(100);
						RequestChat.post("", getJSONBody(entity),new finishHandler(entity.getCreateTime(),entity));
                    }
                	// After an edit, the detail view is closed, or the whole activity in home
                	// mode.
                	if(announceDetailView!=null){
                		if(isFromHome){
                			finish();
                		}else{
                			back2List(false);
                		}
                	}
                	break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void setBodyLayParams()
    {
        // The body fills the space between the title bar and the confirm-read button, so the
        // button does not cover the detail text.
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, btn_lay.getId());
        layoutParams.addRule(RelativeLayout.BELOW, title.getId());
        bodyLayout.setLayoutParams(layoutParams);
        
    }

    /**
     * Runs once for each upload progress broadcast. state is the broadcast's upload_success value,
     * with -1 when absent. fileList comes from the app file map under the announcement's
     * createTime string.
     */
    class UpfileBean extends AsyncTask<String, Integer, Integer>{
    	private boolean success =false;
    	private Announcement announce;
    	private int state;
		private FileBean bean;
    	private ArrayList<FileBean> fileList;
    	private int progress;
    	public UpfileBean(FileBean bean,int state,Announcement announce){
    		this.announce = announce;
    		this.state = state;
			this.bean = bean;
    		fileList = (ArrayList<FileBean>)app.getFilemap().get(announce.getCreateTime()+"");
    	}
		@Override
		protected Integer doInBackground(String... arg0){
			// The "fail" path cancels every attachment upload that has a runnable id, both simple
			// and multi-part, for the row that matches the announcement, and returns -1.
			if(arg0[0].equals("fail")){
				for(int i = 0; i <mListAdapter.getList().size();i++){
					Announcement announcement = mListAdapter.getList().get(i);
					if(announcement.getCreateTime() == announce.getCreateTime()){
						for(int j = 0; j <fileList.size(); j++){
							FileBean file = fileList.get(j);
							if(!StringUtil.isEmpty(file.getRunnableId())){
                                FileUpload simpleFile = CAMApp.getInstance().getSimpleFileRunnableControlInst().getFileUpload(file.getRunnableId());
                                UploadFile bigFile = CAMApp.getInstance().getMultiFileUpControlInst().getUploadFile(file.getRunnableId());
                                if(simpleFile != null){
                                    simpleFile.setCancel();
                                }
                                if(bigFile != null){
                                    bigFile.stop();
                                }
							}
						}
						break;
					}
				}
				return -1;
			}else{
				// Progress is summed, not averaged: two files at 100 and 40 give 140. When state
				// is 2, the broadcast file is marked status 2.
				for(int i=0;i<fileList.size();i++)
				{
					FileBean b = fileList.get(i);
					progress+=b.getProgress();
					if(state == 2) {
                    	if(b.getId().equals(bean.getId())) {
                    		b.setStatus(2);
						}
					}
				}
				return 0;
			}
		}
        @Override
        protected void onPostExecute(Integer result) {
        	int i;
        	if(mListAdapter!=null)
            {
                for (i = 0; i < mListAdapter.getList().size(); i++)
                {
                	Announcement mntfy = mListAdapter.getList().get(i);
                	mntfy.setMemo(announce.getMemo());
                    if (mntfy.getCreateTime() == announce.getCreateTime())
                    {
                        // Result 0 puts the row in state 1 with the summed progress; -1 puts it in
                        // state 3.
                        if(result == 0){
                        	mntfy.setState(1);
                            mntfy.setProgress(progress);
                            mListAdapter.notifyDataSetChanged();
                        }else{
                        	mntfy.setState(3);
                            mListAdapter.notifyDataSetChanged();
                        }
                        for(int j=0;j<fileList.size();j++)
						{
							FileBean b = fileList.get(j);
							if(state == 2) {
								if(b.getId().equals(bean.getId())) {
									b.setStatus(2);
								}
							}
						}
						// Counts finished files (status 2). When all are finished, the row moves
						// to state 2 and the announcement is posted. An empty file list also
						// counts as all finished, since 0 equals 0.
						int x= 0;
						for(int k=0;k<fileList.size();k++)
						{
							FileBean b = fileList.get(k);
							if(b.getStatus() == 2){
								x++;
							}
						}
                         if(x==fileList.size())
                         {
                        	 CAMLog.v("repsone", "发送成功");
                        	 mntfy.setState(2);
                             mListAdapter.notifyDataSetChanged();
                             // A new announcement is posted with createTime 0, so finishHandler's
                             // oldTime of 0 matches this row.
                             if(mntfy.getIsNew() == 1)
                             {
                             	mntfy.setCreateTime(0);//发送公告给后台传时间戳为0
                             }
         					RequestChat.post("", getJSONBody(announce),new finishHandler(mntfy.getCreateTime(),announce));
                         }
                        break;
                    }
                }
            }
			super.onPostExecute(result);
		}
    }

	private class GetFileProReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Status 3 on the file means the upload failed. A toast shows the broadcast's error
			// text, or a default message when it is empty, and UpfileBean runs its cancel path.
			// Any other status goes through the progress path.
			FileBean bean = (FileBean)arg1.getSerializableExtra("extra_file_bean");
			String file_id = arg1.getStringExtra("extra_file_id");
			String oss_id = arg1.getStringExtra("extra_file_OSSID");
			int success = arg1.getIntExtra("upload_success",-1);
			Announcement entity = (Announcement)arg1.getSerializableExtra(AnnounceActivity.ANNOUNCE);
			if(bean != null){
				if(bean.getStatus() == 3){
					String error_msg = arg1.getStringExtra("extra_error_msg");
					error_msg = StringUtil.isEmpty(error_msg) ? "文件上传失败" : error_msg;
                    T.showShort(CAMApp.getInstance(), error_msg);
					new UpfileBean(bean,success,entity).execute("fail");
				}else{
					new UpfileBean(bean,success,entity).execute("");
				}
			}
		}
    	
    }
	
    private class SaveUpdatePushAnnounce implements Runnable
    {
        private Announcement entity;
        
        public SaveUpdatePushAnnounce(Announcement entity)
        {
            this.entity = entity;
        }
        
        @Override
        public void run()
        {
            
            // A null announcement is skipped; otherwise it is saved to the current tenant's
            // announcement database.
            if (entity != null)
            {
                CAMApp.getInstance().getAnnouncementDbHelper(CAMApp.getInstance().getTenant())
                              .saveAnnouncement(entity);
            }
        }
        
    }
    
  //删除公告广播
  	private class DelReceiver extends BroadcastReceiver{

  		@Override
  		public void onReceive(Context arg0, Intent arg1) {
  			// Removes the row whose createTime matches the broadcast. A missing or non-positive
  			// createtime is ignored.
  			long time = arg1.getLongExtra("createtime",0);
  			if(time >0 && mListAdapter!=null){
  				mListAdapter.delAnnounce(time);
  			}
  		}
    }
    Handler comboboxHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what is the filter type. The no-data label is cleared and the first page for
            // that filter is loaded with the loading overlay.
            int showType = msg.what;
            hideNodata();
            setTitleText(showType);
            offsetCount = 0;
            getMsgNotifyList(showType, 0, null,true);
        }
    };
    
    private boolean isFromHome = false;
    private Handler pushHandler = new Handler()
    {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HAS_LIST :
                    ListData<Announcement> listData = (ListData<Announcement>)msg.obj;
                    // Only the first announcement returned by the push query is shown. An empty
                    // result shows the no-data label.
                    if (isFromPush() && listData.size() > 0)
                    {
                            if(listData.size() > 0)
                    		{
	                            final Announcement announcement = listData.get(0);
	                            if(announcement != null && announcement.isFeedBack() && announcement.getIsRead() == 0)
	                            {
	                            	btn_lay.setVisibility(View.VISIBLE);
	                            	setBodyLayParams();
	                            }
	                            else
	                            {
	                            	btn_lay.setVisibility(View.GONE);
	                            }
	                            // A non-feedback push announcement is reported read as soon as it
	                            // is displayed, using the push id.
	                            if(!announcement.isFeedBack()){
	                            	new ReadNoticeTask(AnnounceActivity.this, null, null).read(msgNotifyIdFromPush);
	                            }
	                            
	                            reading_lay.setOnClickListener(new OnClickListener()
	                            {
	                                
	                                @Override
	                                public void onClick(View v)
	                                {
	                                    Intent intent = new Intent(AnnounceActivity.this,
	                                        NoticeReadingActivity.class);
	                                    intent.putExtra("readcount", announcement.getReadCount());
						            	intent.putExtra("id", announcement.getId());
						                intent.putExtra("name", announcement.getTitle());
	                                    startActivity(intent);
	                                }
	                            });
	                            reading_btn.setOnClickListener(new OnClickListener()
	                            {
	                                
	                                @Override
	                                public void onClick(View v)
	                                {
	                                    Message msg = new Message();
	                                    
                                        msg.what = 0;
                                        int new_notice_num = (Integer)CAMApp.getInstance()
                                            .getRedDotMap().get(54);
                                        new_notice_num--;
                                        CAMApp.getInstance().getRedDotMap()
                                            .put(54, new_notice_num);
                                        // 修改通知界面和工作台显示的红点
                                        CAMActivity.changeShowRedDot(1);
                                        CAMActivity.changeShowRedDot(0);
                                        new ReadNoticeTask(AnnounceActivity.this, null, null).read(announcement.getId());
                                        announcement.setIsRead(1);
            							announcement.setReadCount(announcement.getReadCount() + 1);
            							announceDetailView.resetReadCount(announcement.getReadCount());
            	                    	btn_lay.setVisibility(View.GONE);
	                                }
	                            });
	                            
	                            displayMsgNotifyDetail(announcement);
	                            // notice_noRead is lowered by one each time a push announcement is
	                            // displayed, whatever its isRead value.
	                            CAMApp.getInstance().setNotice_noRead(CAMApp.getInstance().getNotice_noRead() - 1);
	                        	CAMActivity.changeShowRedDot(1);
		                    	CAMActivity.changeShowRedDot(0);
                            }
                    }else{
                    	showNodata();
                    }
                    break;
                case NO_DATA :
                    String result = (String)msg.obj;
                    T.showShort(AnnounceActivity.this, result);
                    showNodata();
                    break;
                default :
                    // Any other what code closes the activity; the overlay is hidden for every
                    // code.
                    finish();
                    break;
            }
            bafflePlate.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
   
    private String backStr = null; 
    private Handler queryHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a ListData page; its isAppend() value is passed on as the flag that
			// enables load-more.
			int what = msg.what;
			switch(what){
			case 0:
				ListData<Announcement> listData = (ListData<Announcement>)msg.obj;
	            updateListShow(listData, listData.isAppend());
				break;
			case 1:
			case 2:
				// A failed query (QueryNotiesTask reports it as 2) shows no-data for the initial
				// load or while no rows are loaded. isInital is set only by getMsgNotifyList.
				if(isInital || mListData.size() == 0){
					showNodata();
				}
				if(isRefresh){
					isRefresh = false;
					mListView.stopRefresh();
				}
				bafflePlate.setVisibility(View.GONE);
				break;
			default :
				break;
			}
			super.handleMessage(msg);
		}
    	
    };
    Handler setHasReadStatus = new Handler(){  
        public void handleMessage(Message msg) {  
        	final Announcement announce = (Announcement)msg.obj;
        	// A state-3 announcement opens in the editor instead of the detail view.
        	if(announce.getState() == 3)//点击可编辑
			{
				gotoSendAnnounce(announce);
			}
        	else
        	{
	        	// what 0, sent only for unread non-feedback rows, reports the read to the server.
	        	if(msg.what ==0){
	    			new ReadNoticeTask(AnnounceActivity.this, null, null).read(announce.getId());
	    		}
		        showCombobox(false);
		        titleTextView.setText("公告详情");
		        // The read-list listener below reads this field when clicked, so it always opens
		        // the announcement most recently shown.
		        AnnounceActivity.this.announce = announce;
				reading_lay.setVisibility(View.VISIBLE);
				reading_lay.setOnClickListener(new OnClickListener()
	            {
	                
	                @Override
	                public void onClick(View v)
	                {
	                    Intent intent = new Intent(AnnounceActivity.this,
	                        NoticeReadingActivity.class);
	                    intent.putExtra("readcount", AnnounceActivity.this.announce.getReadCount());
		            	intent.putExtra("id", AnnounceActivity.this.announce.getId());
		                intent.putExtra("name", AnnounceActivity.this.announce.getTitle());
	                    startActivity(intent);
	                }
	            });
	            sendLay.setVisibility(View.GONE);
	            allReadLay.setVisibility(View.GONE);
	            if (CAMApp.isNoticeSendOpen)
	            {
					if(announce.getSender() != null&&announce.getSender().equals(app.getSelfId())&&backStr==null)
					{
						bottomLay.setVisibility(View.VISIBLE);
					}
	            }
	            displayMsgNotifyDetail(announce);
	            // Unread feedback announcements show the confirm button, and the body is shrunk to
	            // sit above it.
	            if(announce != null&&announce.isFeedBack()&&announce.getIsRead() == 0)
	            {
	            	btn_lay.setVisibility(View.VISIBLE);
	            	setBodyLayParams();
	            }else{
	            	btn_lay.setVisibility(View.GONE);
	            }
        	}
        } 
    };  
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message m)
        {
            switch(m.what)
            {
                case 1:
                	// obj is a list of announcements to insert at the top. Non-feedback ones whose
                	// createTime is a key in the app's read map are marked read first.
                	ArrayList<Announcement> list=(ArrayList<Announcement>)m.obj;
                	if(app.getReadAnnounceMap()!=null){
                		for(int i=0;i<list.size();i++){
                			if(app.getReadAnnounceMap().containsKey(list.get(i).getCreateTime()) && list.get(i).isFeedBack() == false){
                				list.get(i).setIsRead(1);
                			}
                		}
                	}
                	mListAdapter.addFirst(list);
            }
        };
    };
    private Handler allReadHandler = new Handler(){

		@Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch(what)
            {
                case 0:
                    // Success marks every loaded row read and refreshes the list. The red-dot
                    // counters are left unchanged here.
                    if(mListAdapter.getList()!=null&&mListAdapter.getList().size()>0){
                        for(int i=0;i<mListAdapter.getList().size();i++){
                            mListAdapter.getList().get(i).setIsRead(1);
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                    T.show(AnnounceActivity.this, "公告全部已读");
                    break;
                case REQUEST_CODE:
                    String resultStr = (String)msg.obj;
                    T.show(AnnounceActivity.this, resultStr);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
		
	};
    
    private JSONObject getJSONBody(Announcement entity)
    {
        JSONObject json = new JSONObject();
        try
        {
        	// createtime is sent only for an existing announcement (isNew 0); a new one omits it.
        	// Attachments come from the file map under the createTime string, each sent as name,
        	// size, fileid and ossid. On any exception the stack trace is printed and the partly
        	// filled object is returned.
        	if (entity.getIsNew()==0) {
        		json.put("createtime", entity.getCreateTime());
			}
            json.put("title", entity.getTitle());
            json.put("text", entity.getText());
            json.put("signature", entity.getSignature());
            json.put("date", entity.getDate());
            json.put("recipients", getRecipientsObject(entity.getRecipientsInfo()));
            json.put("isfeedback", entity.isFeedBack());
            ArrayList<FileBean> filelist = (ArrayList<FileBean>) app.getFilemap().get(entity.getCreateTime()+"");
            if(filelist!=null&&filelist.size()>0)
            {
                JSONArray files = new JSONArray();
                for(int i=0;i<filelist.size();i++)
                {
                	FileBean b = filelist.get(i);
                	JSONObject fileJson = new JSONObject();
                    fileJson.put("name", b.getName());
                    fileJson.put("size", b.getSize());
                    fileJson.put("fileid", b.getId());
    				fileJson.put("ossid", b.getOssid());
                    files.put(fileJson);
                }
                json.put("files", files);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }
    private JSONObject getJSONBody(long createtime)
    {
        JSONObject json = new JSONObject();
        try
        {
            // Delete request: action 3, the user's own id as "to", and the announcement's
            // createtime.
            json.put("action", 3);
            json.put("to", CAMApp.getInstance().getSelfId());
            json.put("createtime", createtime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }
    private JSONObject getRecipientsObject(RecipientsInfo recipientsInfo){
        JSONObject json = new JSONObject();
        try
        {
            // Builds {"type":..., "deptlist":[...], "stafflist":[...]}, with each list copied
            // index by index in order.
            json.put("type",recipientsInfo.getType());
            JSONArray deptArray = new JSONArray();
            JSONArray staffArray = new JSONArray();
            for(int i = 0;i<recipientsInfo.getDeptList().size();i++){
                deptArray.put(i,recipientsInfo.getDeptList().get(i));
            }
            for(int i = 0;i<recipientsInfo.getStaffList().size();i++){
                staffArray.put(i,recipientsInfo.getStaffList().get(i));
            }
            json.put("deptlist", deptArray);
            json.put("stafflist", staffArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }
}
