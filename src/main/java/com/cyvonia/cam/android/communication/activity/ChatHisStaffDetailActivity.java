/*
 * Lists the non-recalled messages that one member sent in a conversation, and opens the chat at a
 * message when the adapter reports a tap. onCreate reads the conversation, the optional member and
 * the back-navigation flag from the intent. It finishes at once if no member is known, before any
 * view is set up. initData loads every message of the conversation from the tenant's database,
 * keeps the member's own ones, and hands them to the adapter. goback can bring
 * ChatHistStaffActivity back to the front before this screen closes.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.ChatHisStaffMSGAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ChatHisStaffDetailActivity extends BaseWatcherActivity {

	private CAMApp app;
	
	private RelativeLayout baffleLayout;
	private LayoutProportion lp;
	private ChatMessage assignChatMessage;
	private MsgRecordDbHelper recordDbHelper;
	private ArrayList<ChatMessage> records;
	private ListView listview;
	
	/**
	 * Set from "extra_backintent"; when true, goback reopens ChatHistStaffActivity instead of just
	 * finishing.
	 */
	private boolean needGoBackByIntent;
	
	private RelativeLayout nodataLay;
	private String backText;
    /**
     * Static, so the member outlives this screen, and a later launch without "extra_staff" reuses
     * the last member shown.
     */
    private static Staff staff;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathistorydetail);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra("extra_data");
		recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant());
		backText = getIntent().getStringExtra("back");
		needGoBackByIntent = getIntent().getBooleanExtra("extra_backintent", false);
		if(getIntent().hasExtra("extra_staff")){
			staff = (Staff)getIntent().getSerializableExtra("extra_staff");
		}
		// Returns before initView, so no view is touched when no member is available.
		if(staff == null){
			T.showShort(this, "无数据");
			finish();
			return;
		}
		initView();
		initData();
	}

	private void initData() {
		baffleLayout.setVisibility(View.VISIBLE);
		
		records = recordDbHelper.getMsgAll(assignChatMessage.getUserId(), assignChatMessage.getReceiveType());
		//筛选该成员发送的、未撤回的消息
		boolean isIdTheSameAsSelf = staff.getId().equals(app.getSelfId());
		ArrayList<ChatMessage> filterMessage = new ArrayList<ChatMessage>();
			for(int i=0; i<records.size(); i++){
				if (!records.get(i).isRecall) {
					if(isIdTheSameAsSelf){
						if(TextUtils.isEmpty(records.get(i).getSenderId())
								|| staff.getId().equals(records.get(i).getSenderId())
								){
							// Writes the member's name into the shared record objects so the
							// adapter can show it.
							records.get(i).setUserName(staff.getName());
							filterMessage.add(records.get(i));
						}
					}else{
						if(!TextUtils.isEmpty(records.get(i).getSenderId()) && staff.getId().equals(records.get(i).getSenderId())){
							records.get(i).setUserName(staff.getName());
							filterMessage.add(records.get(i));
						}
					}					
				}				
			}
		listview.setAdapter(new ChatHisStaffMSGAdapter(this, filterMessage, listview, adapterHandler));		
		
		// Exactly one of the list and the empty-state layout is visible after loading.
		if (filterMessage.size() > 0) {
			nodataLay.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
	    } else {
	    	listview.setVisibility(View.GONE);
	    	nodataLay.setVisibility(View.VISIBLE);
	    }
		
		baffleLayout.setVisibility(View.GONE);
	}

	private Handler adapterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	ChatMessage chatMessage = (ChatMessage)msg.obj;
			// Every message opens the chat at the tapped record's recordLoc, whatever its what
			// code.
			SearchChatHisActivity.goChat(ChatHisStaffDetailActivity.this, chatMessage, chatMessage.recordLoc);
            return true;
        }
    });

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = lp.titleH;
        ImageView backImg = (ImageView)findViewById(R.id.back_list_img);
        TextView backTv = (TextView) findViewById(R.id.tv_back);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("按讨论组成员查找");
        
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		View baffle = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar pg = (ProgressBar) baffle.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pg);
		baffleLayout.addView(baffle);
		
        
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        if (!TextUtils.isEmpty(backText)) {
        	backTv.setText(backText);
        }        
        RelativeLayout backlayout = (RelativeLayout) findViewById(R.id.back_lay);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		
		nodataLay = (RelativeLayout) findViewById(R.id.nodataLay);
        ImageView checklistNoneImg = (ImageView) findViewById(R.id.checklist_none_img);
        // The empty-state image is a square 2.5 times the title height.
        Helper.setHeightAndWidth(checklistNoneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goback() {
		if(needGoBackByIntent){
			Intent intent = new Intent(this, ChatHistStaffActivity.class);
			// REORDER_TO_FRONT brings an existing ChatHistStaffActivity forward rather than
			// stacking a new one, and it is passed the same conversation and flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("extra_data", assignChatMessage);
			intent.putExtra("extra_backintent", true);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
