package com.cyvonia.cam.android.communication.activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.view.JazzyViewPager;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊、单聊
 */
public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener,
		View.OnClickListener, CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener,
		MsgListView.IXListViewListener {

	private InputMethodManager imm;             //软键盘管理
	private WindowManager.LayoutParams params;  //窗口属性，用于判断软键盘状态
		
	private MessageAdapter adapter;           //消息适配器
	private EditText msgEt;                   //发送框输入框
	private MsgListView mMsgListView;         //消息框列表
	private TextView otherShowMsgView;        //显示其它界面的推送消息
	// 标题栏上的控件
	private View includeTitleView;
	private ImageView gobackImage;            //返回图片
	private ImageView goChatInfo;             //群聊控制栏目
	private TextView backTextView;
	private TextView mTitle;				  //名字
	private RelativeLayout mTitleLeftLayout;
	private RelativeLayout mTitleRightLayout;
	
	private LinearLayout inputBar;
	private ImageButton faceBtn,chatToolBtn;
	private Button sendBtn,pressSpeakBtn,transmitBtn;
	private boolean isFaceShow;                 //表情显示控制
	private boolean isChatToolShow;             //工具箱显示控制
	private JazzyViewPager faceViewPager;
	private JazzyViewPager chatToolViewPager;
	private LinearLayout faceLinearLayout;
	private LinearLayout chatToolLinearLayout;
	
	private TextView notReadTv;            //有多少条未读的消息数
	
	private String mFromUserName;
	private String mFromUser;                  //消息来自于
	private int receiveType;                   //聊天类型
	private int backType;             
	private int msgOffset;                     //消息偏移号
	
	private RelativeLayout baffleLayout;        //档板
	
	//按钮切换
	private int voiceBtnStatus;
	
	private View recordingContainer;
	private int recordingContainerWidth;
	private ImageView micImage;
	private TextView recordingHint;
	private ImageView micVolumeImage;
	private RelativeLayout micContainer;
	
	//跳转到的指定消息
	private int  recordLoc;
	//未读消息数
	private int noReadCount;
	
	private RelativeLayout chatBodyLayout;
	
	private Handler adapterHandler;
	private Handler hideSendProHandler;

	/**
	 * 初始化
	 */
	private void initView() {	
		LayoutInflater inflater = LayoutInflater.from(this);
		
		chatBodyLayout = (RelativeLayout) findViewById(R.id.chat_body_layout);
		
		View waterMark = (View) findViewById(R.id.chat_watermark);
		if(!CAMApp.isChatWaterMarkOpen){
			waterMark.setVisibility(View.GONE);			
		}
		
		// The recording hint is inflated into chatBodyLayout and then hidden. micImage,
		// micVolumeImage and recordingHint are looked up inside this container further down, so it
		// must exist before those lookups.
		recordingContainer = (RelativeLayout) inflater.inflate(
				R.layout.chat_voice_mic_container, null);
		micContainer = (RelativeLayout) recordingContainer.findViewById(R.id.chat_recording_container);
		chatBodyLayout.addView(recordingContainer);
		recordingContainer.setVisibility(View.GONE);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		params = this.getWindow().getAttributes();                             //获取软键盘属性

		otherShowMsgView = (TextView) findViewById(R.id.other_user_msg);
		otherShowMsgView.setVisibility(View.GONE);
		
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		
		mMsgListView.setCacheColorHint(0);                                     //这两句去拖动记录条的背景的，不然就是隔会儿有黑屏
		mMsgListView.setFadingEdgeLength(0);                                   //没有滚动条背景
		
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullRefreshEnable(true);                               //下拉刷新
		mMsgListView.setPullLoadEnable(false);                                 //不启用上拉加载
		mMsgListView.setXListViewListener(this);                               //用上实现的那俩函数
		
		// The adapter needs mFromUser, the handler and receiveType before it is attached, so they
		// are set before setAdapter.
		adapter = new MessageAdapter(this,initMsgData(),mMsgListView);
		adapter.mFromUser  = mFromUser;	
		adapter.adapterHandler = adapterHandler;
		adapter.setReceiveType(receiveType);
		mMsgListView.setAdapter(adapter);
		
		//跳转到指定消息，否则滚动到最底部
		if (recordLoc != 20) {
			mMsgListView.post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null && mMsgListView != null) {
						try {
							CAMLog.d("MyDebug", "mMsgListView.setSelection():" + (adapter.getCount() - recordLoc + 1));
							mMsgListView.setSelection(adapter.getCount()- recordLoc + 1);
						} catch (RuntimeException e) {
							CAMLog.d("MyDebug", "mMsgListView.setSelection(recordLoc - 1) 报错");
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			moveToLast();
		}
		
		sendBtn = (Button) findViewById(R.id.send_btn);
		
		pressSpeakBtn = (Button) findViewById(R.id.chat_press_speak_btn);
		faceBtn = (ImageButton) findViewById(R.id.face_btn);                      //加入表情包		
		chatToolBtn = (ImageButton) findViewById(R.id.other_add_btn);      //其他，按中显示出其它按钮图标
        
		inputBar = (LinearLayout) findViewById(R.id.inputBar);
		
		msgEt = (EditText) findViewById(R.id.msg_et);
		faceLinearLayout=(LinearLayout) findViewById(R.id.face_ll);
		chatToolLinearLayout=(LinearLayout) findViewById(R.id.chat_tool_ll);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		chatToolViewPager = (JazzyViewPager) findViewById(R.id.chat_tool_pager);
		
		micImage = (ImageView) recordingContainer.findViewById(R.id.chat_mic_image);
		micVolumeImage = (ImageView) recordingContainer.findViewById(R.id.chat_mic_volume);
		recordingHint = (TextView) recordingContainer.findViewById(R.id.chat_recording_hint);
		
		msgEt.setOnTouchListener(this);
		
		includeTitleView = findViewById(R.id.includeTitleView);
		
		mTitle = (TextView) includeTitleView.findViewById(R.id.commu_titleName);                     //标题上的名字
		mTitle.setText(StringUtil.isEmpty(mFromUserName) ? "沟通" : mFromUserName);

		mTitleLeftLayout = (RelativeLayout) includeTitleView.findViewById(R.id.commu_title_left_layout);
		mTitleRightLayout = (RelativeLayout) includeTitleView.findViewById(R.id.commu_title_right_layout);                     

		//系统会话、邮件会话、无名称或群不存在时隐藏右上角入口
		if("00000000000000000000000000000000".equals(mFromUser)
				||StringUtil.isEmpty(mFromUserName)
				||isGroupNotExist(receiveType, mFromUser) ||
					"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser)){											
			mTitleRightLayout.setVisibility(View.INVISIBLE);
			mTitleRightLayout.setClickable(false);
			
			if("00000000000000000000000000000000".equals(mFromUser)){
				inputBar.setVisibility(View.GONE);
			}
		}
		
		backTextView = (TextView) includeTitleView.findViewById(R.id.commu_title_left_text);
		
		baffleLayout = (RelativeLayout)findViewById(R.id.baffleLayout);	
		View tempView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar proBar = (ProgressBar) tempView.findViewById(R.id.progressBar1);
		
		Helper.setProgressFor6(proBar);
		
		baffleLayout.addView(tempView);
		Helper.waitingOff(baffleLayout);
		decideBackText(backType);
		
		gobackImage = (ImageView) includeTitleView.findViewById(R.id.commu_title_left_image);                      //返回图片
		goChatInfo = (ImageView) includeTitleView.findViewById(R.id.commu_title_right_image);                      //群聊信息
		if(receiveType == 1)
			goChatInfo.setBackgroundResource(R.drawable.chat_title_right_icon);
		else
			goChatInfo.setBackgroundResource(R.drawable.chat_title_group_x);    
		
		mTitleLeftLayout.setVisibility(View.VISIBLE);                                    //这是返回	
		mTitleLeftLayout.setOnClickListener(this);
		mTitleRightLayout.setOnClickListener(this);
		msgEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//返回键先收起键盘、表情和工具布局
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE 
							|| isFaceShow || isChatToolShow)) {
					resetFaceBtn();
					showFaceLayout(false);
					showChatToolLayout(false);
					return true;
				}
				return false;
			} 
		});

		msgEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text length alone drives the button: any text shows send, and an empty box
				// shows voice. Clearing the box after sending therefore switches the button back
				// on its own.
				if(s.length() > 0){
					changeVoice2Send();
				}else{
					changeSend2Voice();
				}
			}
			
		});
		
		faceBtn.setOnClickListener(this);
		chatToolBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		pressSpeakBtn.setOnTouchListener(new PressToSpeakListen());
		
		transmitBtn = (Button) findViewById(R.id.transmitBtn);
		transmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTransmitTypeDialog();
				transmitBtn.setVisibility(View.GONE);
			}
		});
		
		//未读signal
		notReadTv = (TextView) findViewById(R.id.notReadTv);
		notReadTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the unread badge resets the count to 0 and jumps to the bottom of the
				// list.
				noReadCount = 0;
				notReadTv.setVisibility(View.GONE);
				mMsgListView.setSelection(mMsgListView.getBottom());
			}
		});
	}
	
	/**
	 * 调整布局控件的大小
	 * 标题栏、输入栏、输入框、按钮及录音提示框
	 */
	private void initLayoutSize() {
		LayoutProportion p =CAMApp.getInstance().getProportion();
		includeTitleView.getLayoutParams().height= p.titleH;
		
		//非本地消息提示
		otherShowMsgView.getLayoutParams().height = p.titleH*9/10;
		//标题返回图标，标题右侧图标
		Helper.setHeightAndWidth(gobackImage, p.title_backH, p.title_backW);

		if(receiveType == 1)
			Helper.setHeightAndWidth(goChatInfo, p.titleH*1/2, p.titleH*1/2);
		else
			Helper.setHeightAndWidth(goChatInfo, p.titleH*13/22, p.titleH*8/11);
		//重新调整输入栏的高度
		inputBar.setMinimumHeight(p.titleH*9/8);
		transmitBtn.getLayoutParams().height = p.titleH*9/8;
		//输入框上下边距
		msgEt.setMinHeight(DensityUtil.dip2px(this, 40));
		
		pressSpeakBtn.getLayoutParams().height = DensityUtil.dip2px(this, 40);
		
		int wrench = DensityUtil.dip2px(this, 34);
		//发送按钮，表情按钮，工具按钮
		Helper.setHeightAndWidth(sendBtn, wrench, wrench);
		Helper.setHeightAndWidth(faceBtn, wrench, wrench);	
		Helper.setHeightAndWidth(chatToolBtn, wrench, wrench);
		
		//录音提示框布局
		recordingContainerWidth = DensityUtil.dip2px(this, 190);
		
		// Multiplying before dividing keeps integer precision. At 190dp and density 2,
		// recordingContainerWidth is 380, so height = 380*197*100/60160 = 124 and width =
		// 380*197/376 = 199.
		int containerImageHeight = recordingContainerWidth*197*100/60160;
		int containerImageWidth = recordingContainerWidth*197/376;
		
		// At the same 380px, volumeWidth = 380*197*36/45872 = 58 and volumeHeight = 199.
		int volumeWidth = recordingContainerWidth *197 *36/45872 ;
		int volumeHeight = recordingContainerWidth*197/376;
		
		Helper.setHeightAndWidth(micContainer, recordingContainerWidth, recordingContainerWidth);
		Helper.setHeightAndWidth(micImage, containerImageWidth, containerImageHeight);
		// Height is passed before width here, matching the other setHeightAndWidth calls.
		Helper.setHeightAndWidth(micVolumeImage, volumeHeight, volumeWidth);

	}
 
	/**
	 * 锁定输入框，拦截滑动事件
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	/**
	 * 网络状态监听方法
	 */
	@Override
	public void onNetChange(boolean netWorkState) {
		if (!netWorkState) {
			T.showShort(this, "网络连接已断");
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.face_btn://表情  
			// An empty box switches back from voice mode to the keyboard layout before the panel
			// toggles.
			msgEt.requestFocus();
			if(msgEt!=null && msgEt.getText()!=null && msgEt.getText().toString()!=null&&msgEt.getText().toString().length()<=0){
				changeKeyboard2Voice(false);
			}
			
			if (isFaceShow) {
				faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
				msgEt.requestFocus();

				msgEt.setFocusable(true);
				imm.showSoftInput(msgEt, 0x002);
				showFaceLayout(false);
			} else {
				// The keyboard is hidden and the UI thread then pauses 80 ms before the panel
				// opens. The emoji panel and the tool panel are never shown together.
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(isChatToolShow)
					showChatToolLayout(false);
				
				showFaceLayout(true);
				faceBtn.setBackgroundResource(R.drawable.pop_btn_keyboard_selector);
			}
			break;
		case R.id.other_add_btn: {
			msgEt.requestFocus();
			
			//隐藏表情布局
			resetFaceBtn();
			
			if(msgEt!=null && msgEt.getText()!=null && msgEt.getText().toString()!=null&&msgEt.getText().toString().length()<=0){
				changeKeyboard2Voice(false);
			}

			if (isChatToolShow) {
				showChatToolLayout(false);
			} else {
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isFaceShow)
					showFaceLayout(false);
				showChatToolLayout(true);
			}
			break;
		}
		case R.id.send_btn:
			// voiceBtnStatus selects the role of one button: 0 switches to the keyboard, 1
			// switches to voice, and 2 sends the typed text.
			switch(voiceBtnStatus){
			case 0:
				changeVoice2Keyboard();
				break;
			case 1:
				changeKeyboard2Voice(true);
				
				break;
			case 2:
				// The text is trimmed, so input made only of spaces counts as empty and is
				// rejected with a toast.
				String str = msgEt.getText().toString().trim();
				if (str!= null && !str.equals("")) {
					ChatMessage msg = new ChatMessage();
					// A fresh random id is generated for every message, hashed with MD5.
					msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					msg.setSendTime(CAMApp.getServerTime().getTime());
					msg.setUserId(mFromUser);
					// Single chats take the staff name and other chats take the group name. Only
					// receiveType 2 also sets the group id.
					if(receiveType==1){
						msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), mFromUser));
					}else{
						msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), mFromUser));
					}
					
					if(receiveType==2){
						msg.setGroupId(mFromUser);
					}
					
					msg.setReceiveType(receiveType);
					msg.setContent(str);
					msg.setMsgType(1);
					msg.setIsCome(0);//0 发出消息；1 接受消息
					msg.setSelfSend(true);
					// The message is shown in the list and scrolled into view before it is stored
					// or posted, so it appears at once whatever the network does.
					adapter.upDateMsg(msg);
					moveToLast();
					
					// The recent-contacts list receives a copy, so that entry stays separate from
					// the object held by the adapter.
					ChatMessage copy = CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg);
					sendRecent(copy);
					
					// Clearing the text triggers afterTextChanged, which switches the button away
					// from send.
					msgEt.setText("");
					try {
						// A failed save is only logged; the message is still posted to the server.
						CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
					} catch (MsgRecordException e) {
						e.printStackTrace();
					}

					//更新RecentContactsDb
					CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant()).saveRecent(msg);
					
					// The counter goes up by one for each row added locally, so later offset-based
					// paging still lines up with the stored records.
					msgOffset++;
					
					// 发送到服务器
					JSONObject msgContent = new JSONObject();
					try {
						msgContent.put("text", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The sent message and hideSendProHandler are passed along with the request.
					RequestChat.post(this, null, receiveType, 1, mFromUser, msgContent,msg,hideSendProHandler);
					
					changeSend2Voice();
				} else {
					T.showShort(this, "消息不能为空");
				}
				
				break;
			}
			break;
		case R.id.commu_title_right_layout:// 标题右边的按钮，进入讨论组界面
			Intent intent = new Intent();
			intent.setClass(this, DiscussionGroupActivity.class);
			// Request code 3 identifies the result that comes back from the group screen.
			intent.putExtra("chat_info", receiveType);
			intent.putExtra("recid", mFromUser);

			startActivityForResult(intent, 3);
			break;
		case R.id.commu_title_left_layout:
			backAction();
			break;
		}
	}

}
