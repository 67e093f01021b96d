package com.cyvonia.cam.android.communication.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.adapter.ChatToolAdapter;
import com.cyvonia.cam.android.communication.adapter.FaceAdapter;
import com.cyvonia.cam.android.communication.adapter.FacePageAdeapter;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.choosemultipics.PhotoAlbumActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.task.ReadMsgTask;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.VoiceRecorder;
import com.cyvonia.cam.android.communication.view.CirclePageIndicator;
import com.cyvonia.cam.android.communication.view.JazzyViewPager;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingStartActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements
		View.OnTouchListener, View.OnClickListener, CommNotifyReceiver.EventHandler, 
		HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {

	private boolean isFaceShow = false;
	private boolean isChatToolShow = false;
	private VoiceRecorder voiceRecorder;
	private Drawable[] micImages;
	private InputMethodManager imm;
	private static int MsgPagerNum;
	private String mFromUser;
	private String mFromUserName;
	private List<String> keys;
	private CAMApp mApplication;

	private PowerManager.WakeLock wakeLock;

	private JazzyViewPager.TransitionEffect[] mEffects;
	private int currentPage = 0;
	private int chatToolCurrentPage = 0;

	private int backType = 0;
	private int saveBackType4Search = 0;
	public static boolean needGoDiscussionGroup = false;
	private int receiveType;// 消息类型，群或讨论组
	private boolean isFromPush = false;;

	private File PHOTO_DIR;
	private int msgOffset = 0;
	private boolean isRunForeground;
	private int pagerLimit;
	private int recordLoc;

	private String filePath;
	private EditText msgEt;
	private String fromClass;
	private TextView mTitle;

	private LinearLayout chatToolLinearLayout;
	private LinearLayout faceLinearLayout;
	private JazzyViewPager chatToolViewPager;
	private JazzyViewPager faceViewPager;
	private MessageAdapter adapter;
	private  Handler showOtherMsgHandler = null;
	private Handler micImageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// The default of 20 is one normal page. A larger value makes the first read fetch that
		// many rows so the targeted record is loaded; initMsgData sets pagerLimit back to 20 after
		// that read.
		recordLoc = getIntent().getIntExtra("extra_recordloc", 20);
		if (recordLoc > 20) {
			pagerLimit = recordLoc;
		}
		initData(getIntent());
		initView();
		initFacePage();
		initChatToolPage();
		initLayoutSize();
		initPhotoDir();
		Intent intent = getIntent();
		filePath = intent.getStringExtra("path");
		fromClass = intent.getStringExtra("fromclass");
		if (!StringUtil.isEmpty(filePath)) {// 打开文件
			this.openFileWithDaka();
		}
		registerDelMsgReceiver();
		this.registerMsgReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needGoDiscussionGroup) {
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, DiscussionGroupActivity.class);
			intent.putExtra("chat_info", this.receiveType);
			intent.putExtra("recid", this.mFromUser);
			startActivityForResult(intent, 3);
			// Restore the back type from before the last initData, so the discussion group screen
			// starts from the right back label.
			backType = saveBackType4Search;
			this.decideBackText(backType);
			// The static flag is cleared so the jump happens only once per request.
			needGoDiscussionGroup = false;
		}
		this.isRunForeground = true;
		CAMApp.isRecentOrChat = true;
		this.registerPickPhotoSuc();
		this.registerUpdateProReceiver();
		registerFileProReceiver();
		this.registerFile2YunShareReceiver();
		this.registerInteraction2ShareReceiver();
		// Opening the conversation reports it as read and zeroes its unread count in the local
		// record.
		ReadMsgTask readMsgTask = new ReadMsgTask(this, new Handler(), null);
		readMsgTask.post(receiveType, mFromUser);
		CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).clearNoReadCount(this.mFromUser,
				this.receiveType);
		// Type 2 is a group chat. The title is reread so a group rename shows up on return.
		if (receiveType == 2) {  //重新设置标题，以便群改名的时候ChatActivity标题跟着变化
			Map<String, Group> groupMap = mApplication.getGroupMap(CAMApp.getInstance().getTenant(), false);
			Group group =  groupMap.get(mFromUser);
			if( group != null){
				mTitle.setText(group.getGroupName4Show());
			}
		}
	}

	@Override
	protected void onPause() {
		isRunForeground = false;
		// Leaving the screen hides the keyboard and both panels and resets their flags, so they
		// match the views when the screen comes back.
		imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		chatToolLinearLayout.setVisibility(View.GONE);
		resetFaceBtn();
		isFaceShow = false;
		isChatToolShow = false;
		super.onPause();
		CAMApp.isRecentOrChat = false;
		// Voice resources are released whenever the screen is no longer in front.
		this.recycVoiceRes();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CAMLog.v("respone chatactivity",
				"===================chatactivity onnewintent================");
		recordLoc = intent.getIntExtra("extra_recordloc", 20);
		fromClass = intent.getStringExtra("fromclass");
		if (recordLoc > 20) {
			pagerLimit = recordLoc;
		}
		// A new conversation starts paging again from the newest message.
		msgOffset = 0;
		// Drop the handler tied to the old conversation before initialisation runs again.
		showOtherMsgHandler = null;
		initData(intent);
		initView();
		initFacePage();
		initChatToolPage();
		initLayoutSize();
		initPhotoDir();
	}

	@Override
	protected void onDestroy() {
		// Pending image-click callbacks are removed so none run after the screen is gone.
		if (adapter != null) {
			adapter.clear();
			adapter.clickRichTextImageHandler.removeCallbacksAndMessages(null);
			adapter.clickRichTextImageHandler = null;
			adapter = null;
		}
		// userId holds the conversation currently open. initData sets it, and it is cleared here.
		CAMApp.getInstance().userId = null;
		this.unregisterMsgReceiver();
		this.unRegisterDelMsgReceiver();
		super.onDestroy();
	}

	private void openFileWithDaka() {
		String openwith = CAMApp.getInstance().getFilePath();
		if(StringUtil.isEmpty(openwith)){
			CAMLog.e("openwith", "filePath = null ");
			return;
		}
		final File file = new File(openwith);
		FileBean bean = new FileBean();
		// A random id serves both as the file id and as the id of its upload task.
		String	id = MD5.encode(UUID.randomUUID().toString());
		bean.setDate(CAMApp.getServerTimeLong());
		bean.setId(id);
		bean.setRunnableId(id);
		String fileName = file.getName();
		bean.setName(fileName);
		bean.setOriName(fileName);
		bean.setPath(file.getPath());
		bean.setSize(file.length());
		bean.setRecent(true);
		// Status and type are copied into the failure records, so they must be set before sending.
		bean.setStatus(6);
		bean.setDirectory(file.isDirectory());
		bean.setType(1);
		ChatMessage msg = showSelfFileTypeMsg(bean);
		String ossid = bean.getOssid();
		// A file without a server id, or with a temporary "TEMP_" one, must have its MD5 computed
		// first. A file with a real id is forwarded directly as message type 5.
		if (StringUtil.isEmpty(ossid) || ossid.startsWith("TEMP_")) {
			new GetFileMD5Task(bean, new GetMD5Handler(bean, msg))
					.execute(0);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("ossid", ossid);
				json.put("filename", bean.getName());
				json.put("size", bean.getSize());
				RequestChat.post(this, null, msg.getReceiveType(),
						5, msg.getUserId(), json, msg,
						new TransmitHandler(msg.getMsgId(), bean));
			} catch (JSONException e) {
				e.printStackTrace();
				T.showShort(CAMApp.getInstance(), "文件信息有误，请重新选择文件发送");
				CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(msg
						.getUserId(), msg.getMsgId(), msg.getReceiveType(), bean.toString());
				CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus
                        (bean.getId(), bean
                        .getStatus());
			}
		}
	}

	private void initPhotoDir() {
		String path = FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir);
		// Without external storage PHOTO_DIR stays unset, and the user is only warned.
		if (StringUtil.isEmpty(path)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(path);
		}
	}

	private void initData(Intent intent) {
		// 设置上一个界面退出标识
		saveBackType4Search = backType;
		backType = intent.getIntExtra("back_type", 0);

		mFromUser = (String) intent.getSerializableExtra("user");
		mFromUserName = intent.getStringExtra("user_name");
		receiveType = intent.getIntExtra("receive_type", 1);
		isFromPush = intent.getBooleanExtra("isfrompush", false);
		// A notification click clears the new-message counters. An announcement click clears only
		// the announcement count.
		if ("com.cyvonia.cam.android.phone.noticeclick".equals(getIntent()
				.getAction())) {
			CommNotifyReceiver.mNewNum = 0;
			CommNotifyReceiver.userSet.clear();
		}
		if ("com.cyvonia.cam.android.phone.announceclick".equals(getIntent()
				.getAction())) {
			CommNotifyReceiver.mNewAnnounceNum = 0;
		}

		CAMApp.getInstance().userId = mFromUser;
		// finish() only schedules the close, so the rest of this method still runs with a null
		// mFromUser.
		if (mFromUser == null) {
			finish();
		}
		mApplication = CAMApp.getInstance();
		Set<String> keySet = CAMApp.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		// The static page counter is reset for each conversation.
		MsgPagerNum = 0;
		micImages = new Drawable[]{
				getResources().getDrawable(R.drawable.voice_mic_1),
				getResources().getDrawable(R.drawable.voice_mic_2),
				getResources().getDrawable(R.drawable.voice_mic_3),
				getResources().getDrawable(R.drawable.voice_mic_4),
				getResources().getDrawable(R.drawable.voice_mic_5),
				getResources().getDrawable(R.drawable.voice_mic_6),
				getResources().getDrawable(R.drawable.voice_mic_7),
				getResources().getDrawable(R.drawable.voice_mic_8)};
		voiceRecorder = new VoiceRecorder(micImageHandler);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim screen wake lock named "camchat" is created here but not acquired.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "camchat");
	}

	// 从数据库读取一页消息，并把偏移量后移
	private List<ChatMessage> initMsgData() {
		List<ChatMessage> msgs = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.getMsg(mFromUser, receiveType, msgOffset, pagerLimit);
		// Messages are marked read as soon as they are loaded from the database.
		readReq(msgs, 0);
		pagerLimit = 20;
		// Only the first page, read at offset 0, forces its first message to show a timestamp.
		// Later pages are prepended and keep their own flags.
		if (msgs.size() > 0 && msgOffset == 0) {
			msgs.get(0).setTimeVisible(true);
		}
		// Advance by the rows actually returned, not by the limit. Example: offset 20 with 7 rows
		// read gives 27, and a short page means the history is exhausted.
		msgOffset += msgs.size();
		return msgs;
	}

//==============================================================
//                  初始化部分界面View
//==============================================================
	private void initFacePage() {
		final List<View> pageViews = new ArrayList<View>();
		
		// The face panel has a fixed six pages. The chat tool panel below has one.
		for (int i = 0; i < 6; i++) {
			pageViews.add(getGridView(i));
		}
		FacePageAdeapter faceAdapter = new FacePageAdeapter(pageViews, faceViewPager);
		faceViewPager.setPadding(0, DensityUtil.dip2px(this, 15), 0, 0);
		faceViewPager.setAdapter(faceAdapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(mEffects[0]);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(faceViewPager);
		faceAdapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initChatToolPage() {
		final List<View> pageViews = new ArrayList<View>();
 
		for (int i = 0; i < 1; i++) {
			pageViews.add(getChatToolGrid(i));
		}
		chatToolViewPager.setPadding(0, DensityUtil.dip2px(this, 20), 0, 0);
		FacePageAdeapter faceAdapter = new FacePageAdeapter(pageViews, chatToolViewPager);
		chatToolViewPager.setAdapter(faceAdapter);
		chatToolViewPager.setCurrentItem(chatToolCurrentPage);
		chatToolViewPager.setTransitionEffect(mEffects[0]);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.chat_tool_indicator);
		mIndicator.setViewPager(chatToolViewPager);
		faceAdapter.notifyDataSetChanged();
		chatToolLinearLayout.setVisibility(View.GONE);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				chatToolCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private GridView getChatToolGrid(final int position) {
		GridView gridView = new GridView(this);
		gridView.setNumColumns(4);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(DensityUtil.dip2px(this, 27));
		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gridView.setGravity(Gravity.CENTER);
		ChatToolAdapter chatToolAdapter = new ChatToolAdapter(this, position);
		chatToolAdapter.setItemOnClickListener(new ChatToolAdapter.ChatToolItemOnClickListener() {
			@Override
			public void onClickItem(int ipos) {
				// The tool cells are album, camera pick, location, file and video meeting. Result
				// codes 0 and 2 identify location and file replies.
				switch (ipos){
				case 0:
					Intent intent = new Intent(ChatActivity.this, PhotoAlbumActivity.class);
					startActivity(intent);
					ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 1:
					doPickPhotoAction();
					break;
				case 2:
					Intent intent2 = new Intent(ChatActivity.this, LocationActivity.class);
					ChatActivity.this.startActivityForResult(intent2, 0);
					ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 3:
					Intent fileIntent = new Intent(ChatActivity.this,FileActivity.class);
					// This message is passed to the file picker to show when too many files are
					// chosen.
					fileIntent.putExtra("limit_msg", "您选择的文件个数超出限制");
					ChatActivity.this.startActivityForResult(fileIntent, 2);
					ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 4:
					// Tab 2 tells the video meeting screen where to return.
					CAMApp.getInstance().videoReturnTab = 2;
					Intent intent4 = new Intent(ChatActivity.this,VideoMeetingStartActivity.class);
					intent4.putExtra("intent_extra_invites_username", mFromUserName);
					intent4.putExtra("intent_extra_invites_type", receiveType);
					intent4.putExtra("intent_extra_invites_user", mFromUser);
					ChatActivity.this.startActivity(intent4);
					break;
					default:
						break;
				}
				
			}
		});
		gridView.setAdapter(chatToolAdapter);
		// Both grids use forbidenScroll() so the grid does not scroll itself and paging stays with
		// the view pager.
		gridView.setOnTouchListener(forbidenScroll());
		return gridView;
	}

	private GridView getGridView(final int i) {
		GridView gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(DensityUtil.dip2px(this, 15));
		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gridView.setGravity(Gravity.CENTER);
		FaceAdapter faceAdapter = new FaceAdapter(this, i);
		gridView.setAdapter(faceAdapter);
		gridView.setOnTouchListener(forbidenScroll());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// On each face page the cell at position CAMApp.NUM is the delete key, not a face.
				if (position == CAMApp.NUM) {
					int selectionStart = msgEt.getSelectionStart();
					String tempStr = msgEt.getText().toString();
					if (selectionStart > 0) {
						String imageCode = tempStr.substring(
								selectionStart - 1, selectionStart);
						String frontStr = tempStr.substring(0,
								selectionStart);
						// 如果是表情的尾部
						if ("]".equals(imageCode)) {
							int lastIndexOf = frontStr.lastIndexOf("[");
							msgEt.getText().delete(lastIndexOf, selectionStart);
						} else {
							// Otherwise this acts as a plain backspace of one character.
							msgEt.getText().delete(selectionStart - 1,
									selectionStart);// 退格
						}
					}
				} else {
					// Each page holds CAMApp.NUM faces, so the page number offsets the cell.
					// Example: with NUM 20, page 2, cell 3 gives index 43.
					int index = currentPage * (CAMApp.NUM) + position;
					if (index <= CAMApp.getInstance().getFaceMap().values().size()) {
						// The resource id is taken by position from values(), and the code from
						// keys, which was copied from keySet() of the same map. Both rely on that
						// map iterating keys and values in the same order.
						int resId = (Integer) (CAMApp.getInstance().getFaceMap().values().toArray())[index];
						Bitmap bitmap = (Bitmap) CAMApp.getInstance().getFaceDrawableMap().get(resId);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getHeight();
							// The face is scaled to a 30 dp square. Example: a 60 px bitmap on a
							// 2x screen gets a scale of 60/60 = 1.0, and on a 1.5x screen 45/60 =
							// 0.75.
							int newHeight = DensityUtil.dip2px(ChatActivity.this, 30);
							int newWidth = DensityUtil.dip2px(ChatActivity.this, 30);
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(heightScale, widthScale);
							// 将图片大小压缩
							Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(
									ChatActivity.this, rotaBitmap);
							String emojiStr = keys.get(index);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The image span covers only the "[...]" part, so the field still
							// holds the text code for sending while it displays the picture.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							msgEt.append(spannableString);

						} else {
							// Without a bitmap the code is inserted as plain text at the cursor,
							// and the cursor is moved just past it.
							String str = msgEt.getText().toString();
							int start = msgEt.getSelectionStart();
							StringBuilder sb = new StringBuilder(str);

							sb.insert(start, keys.get(index));
							msgEt.setText(sb.toString());
							msgEt.setSelection(start + keys.get(index).length());
						}
					}
				}
			}
		});
		return gridView;
	}//end of getGridView
}
