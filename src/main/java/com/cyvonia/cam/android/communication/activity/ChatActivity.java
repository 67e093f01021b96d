/*
 * Runs the chat screen for one conversation, with a person when receiveType is 1 or a group when
 * it is 2. It pages stored messages from the per-tenant message database into a MessageAdapter and
 * lets the user send text, emoji, voice, photos, files, locations and interaction cards, or
 * forward, recall and report existing messages. Most sends follow one path: build a ChatMessage
 * under a random MD5 id, add it to the adapter, broadcast it with sendRecent, save it to the
 * record and recent databases, then post it with RequestChat or upload it through PhotoTransfer.
 * Replies, upload progress and task results return through the Handler fields and the receivers
 * registered in onResume, which update the adapter by message id.
 */
package com.cyvonia.cam.android.communication.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.queue.CompTaskQueue;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.VoiceRecorder;
import com.cyvonia.cam.android.communication.view.JazzyViewPager;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import com.cyvonia.cam.android.communication.bean.CompTaskQueueBean;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.task.ChatReadTask;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import androidx.viewpager.widget.ViewPager;
import com.cyvonia.cam.android.communication.adapter.ChatToolAdapter;
import com.cyvonia.cam.android.communication.adapter.FaceAdapter;
import com.cyvonia.cam.android.communication.adapter.FacePageAdeapter;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.choosemultipics.PhotoAlbumActivity;
import com.cyvonia.cam.android.communication.group.activity.DiscussionGroupActivity;
import com.cyvonia.cam.android.communication.task.ReadMsgTask;
import com.cyvonia.cam.android.communication.view.CirclePageIndicator;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingStartActivity;
import java.util.Set;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.task.LiteCompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;
import com.cyvonia.cam.android.communication.task.GetFileIdByFileIdTask;
import com.cyvonia.cam.android.communication.task.GetOssidByFileIdTask;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;
import com.cyvonia.cam.android.communication.util.EmotionConvertUtil;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import com.cyvonia.cam.android.communication.adapter.VoicePlayClickListener;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.DownloadVoiceTask;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.communication.view.RecallDialog;
import com.cyvonia.cam.android.communication.view.TransmitTypeDialog;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.Manifest;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.ChatRecallTask;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.ysbing.ypermission.MobileSettingUtil;
import com.cyvonia.cam.android.communication.bean.PhotoCompBean;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener, View.OnClickListener,
        CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {

    /**
     * Input row holding the text box, voice button and panel toggles; it is hidden in multi-select
     * mode and, from initView, for the all-zero conversation id.
     */
    private LinearLayout inputBar;
    private EditText msgEt;
    /**
     * Pull-to-refresh list; onRefresh loads the next older page, and updateBottom reports whether
     * the user is at the end.
     */
    private MsgListView mMsgListView;
    /**
     * Can be replaced by onRefresh and Interaction2ShareReceiver. Handlers that may run before
     * initView rebuild it when it is null, so code that keeps a reference must reread this field.
     */
    private MessageAdapter adapter;
    /**
     * Receives the ChatRecallTask reply started from RecallHandler. A what of 0 carries the
     * recalled message id in obj, which setReCall then marks in the list and in the database; any
     * other what carries an error text that is shown as a toast.
     */
    private Handler recallTaskHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			
			
			// Hide the waiting overlay first, because RecallHandler showed it before starting the
			// request and it must go away on success and on failure alike.
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				
				String msgId = (String) msg.obj;
				setReCall(msgId);
			} else {
				T.showShort(ChatActivity.this, msg.obj.toString());
			}
			return true;
		}
	});
    /**
     * Badge counting messages that arrive while the list is not scrolled to the bottom;
     * MsgReceiver shows "99+" once the count passes 99.
     */
    private TextView notReadTv;
    /** 是否在最底部 */
    private boolean isOnTheBottom = true;

    /**
     * Toggles the emoji panel; its background swaps between the face icon and the keyboard icon to
     * show what the next tap does.
     */
    private ImageButton faceBtn;
    /**
     * Pager of six emoji grids built in initFacePage; its current page is mirrored in currentPage.
     */
    private JazzyViewPager faceViewPager;
    private LinearLayout faceLinearLayout;
    /**
     * Maximum voice length in seconds.
     */
    public static final int VOICE_MAX_DURATION_SECOND = 60; // 默认最长录语音时间(秒)
    public static final int NEW_MESSAGE = 1;
    /**
     * The receivers and initData read these extras through literal strings with the same values,
     * so renaming a constant does not change which extra is read.
     */
    public static final String RECEIVE_TYPE = "receive_type";
    public static final String BACK_TYPE = "back_type";
    public static final String USER = "user";
    public static final String USER_NAME = "user_name";
    public static final String ISFROMPUSH = "isfrompush";
    public static final String LIMIT_MSG = "limit_msg";
    /**
     * Paths of compressed photos collected by CompressHandler until the queue is empty, then
     * uploaded as one batch and cleared; the picture forward path swaps in fresh one-element
     * lists.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * Messages matching pathList entry by entry; both lists are cleared together after an upload
     * or a compression failure.
     */
    private ArrayList<ChatMessage> chatMsgList = new ArrayList<ChatMessage>();
  // 录音需要的
    /** 录音文件列表 */
    private ArrayList<String> voicePathList = new ArrayList<String>();
    /** 录音对应的消息列表 */
    private ArrayList<ChatMessage> voiceChatMsgList = new ArrayList<ChatMessage>();

    /**
     * 1 for a person, 2 for a group. A forward result in onActivityResult overwrites it with the
     * target's type, and the branches there read the new value when building the forwarded
     * message.
     */
    private int receiveType = 1;
    /** 对方的id */
    private String mFromUser;
    /**
     * Shown as the title and passed as the invitee name when a video meeting is started from the
     * tool panel.
     */
    private String mFromUserName;
    /**
     * Chooses the left title text through decideBackText; it comes from the back_type extra, 0
     * when absent.
     */
    private int backType = 0;
    /** 从搜索返回按钮状态存储 */
    private int saveBackType4Search = 0;
    /**
     * Decremented by saveMsg2DbHandler on every message it handles and by MsgReceiver after each
     * banner.
     */
    private int newMsgUserSize = 0;
    /**
     * When another screen sets this, the next onResume opens DiscussionGroupActivity with request
     * code 3, restores the back type saved before the last initData, and clears the flag.
     */
    public static boolean needGoDiscussionGroup = false;
    /**
     * Full-screen overlay with a spinner, shown while a recall, report or history forward request
     * is running and hidden by the matching reply handler.
     */
    private RelativeLayout baffleLayout;
    private LinearLayout chatToolLinearLayout;
    private JazzyViewPager chatToolViewPager;
    private ImageButton chatToolBtn;
    /**
     * Mirrors whether the emoji panel is visible; only showFaceLayout changes it, together with
     * the visibility.
     */
    private boolean isFaceShow = false;
    /**
     * Mirrors whether the tool panel is visible; only showChatToolLayout changes it, together with
     * the visibility.
     */
    private boolean isChatToolShow = false;
    private RelativeLayout chatBodyLayout;
    /**
     * Reset to 0 by initData and raised by onRefresh each time older messages are loaded.
     */
    private static int MsgPagerNum;

  // 云分享跳转进来
    public static final String INTERACTIONSHARE = "notify_msg_cloundshare_intent_interaction";
    public static final String TRANSMITSTATUS = "notify_msg_cloundshare_intent_transmit";
    /**
     * Lazily created receivers; each has a getter that makes the instance once and
     * register/unregister helpers that tolerate a receiver not yet registered.
     */
    private GetFileProReceiver mFileProReceiver;
    private File2YunShareReceiver mFile2YunSahreReceiver; // 文件保存云或分享跳转
    private Interaction2ShareReceiver mInteraction2ShareReceiver;
    private HideGroupsDetail mHideGroupsDetail;
    /**
     * Fully qualified class name to return to. When set, backAction brings that activity to the
     * front with this conversation's data instead of only finishing.
     */
    private String fromClass = null;
    /**
     * Path extra; when it is non-empty onCreate sends a file, though openFileWithDaka reads the
     * path from CAMApp.getFilePath.
     */
    private String filePath;
    /**
     * Defaults to 20. A value above 20 enlarges the first page read from the database, and any
     * value other than 20 makes initView scroll to that position from the end instead of to the
     * bottom.
     */
    private int recordLoc = 0; // 记录从录音页进入的页面
    public static final String EXTRA_RECORDLOC = "extra_recordloc";

    public static final String EXTRA_FROMCLASS = "fromclass";
    public static final String PIC_MSG_ID = "pic_msg_id";
    public static final String PIC_MSG_INFO = "pic_msg_info";
    /**
     * Extras read by UpdateProgressReceiver: progress defaults to 100 when missing and the
     * fail-resend flag to false.
     */
    public static final String PIC_PROGRESS = "pic_progress";
    public static final String PIC_IS_FAIL_RESEND = "pic_is_fail_resend";
    /**
     * Action sent with updateGroupListIntent after a group is renamed or left.
     */
    public static final String INTENT_FILTER_UPDATE_GROUP_LIST = "intent_filter_update_group_list";
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAILD = -1;
    private UpdateProgressReceiver updateProgressReciver;
    private DelMsgReceiver delMsgReceiver;
    private MsgReceiver msgReceiver;
    private PickPhotoReceiver pickPhotoReceiver;
    private boolean isCome = false;

    public static final String TAG = "respone chatactivity";
    /**
     * Values of voiceBtnStatus; onClick switches on the literals 0, 1 and 2 rather than these
     * names.
     */
    public static final int KEYBOARD_BTN_STATUS = 1;
    public static final int SEND_BTN_STATUS = 2;
    public static final int VOICE_BTN_STATUS = 0;
    /**
     * what codes that MessageAdapter sends to adapterHandler.
     */
    public static final int RECALL_ADAPTER_RECALL = 101;
    public static final int RECALL_ADAPTER_EDIT = 102;
    public static final int MULTISELECT_ADAPTER_BTN = 103;
    public static final int MULTISELECT_ADAPTER_SELECT = 104;
    public static final int ADAPTER_CLICK = 105;
    public static final int REPORT_ADAPTER_BTN = 106;

    private TextView backTextView;
    private ImageView goChatInfo;
    private ImageView gobackImage;
    private InputMethodManager imm;
    private View includeTitleView;
    private CAMApp mApplication;
    private File mCurrentPhotoFile;
    private String mFileName;
    private HomeWatcher mHomeWatcher;
    private TextView mTitle;
    private RelativeLayout mTitleLeftLayout;
    private RelativeLayout mTitleRightLayout;
    private RelativeLayout micContainer;
    private ImageView micImage;
    /**
     * Eight volume drawables filled in initData; micImageHandler picks one by msg.what from 0 to
     * 7.
     */
    private Drawable[] micImages;
    private ImageView micVolumeImage;
    /**
     * Pending task that hides the banner; showOtherMsg cancels the previous one before posting a
     * new one, so the banner stays 12 seconds after the latest message.
     */
    private Runnable otherMsgClearRunnable;
    private TextView otherShowMsgView;
    /**
     * Window attributes read by the back-key listener on msgEt to decide whether a soft-input
     * state is showing.
     */
    private WindowManager.LayoutParams params;
    private Button pressSpeakBtn;
    private Dialog recallDialog;
    private View recordingContainer;
    /**
     * Width of the recording overlay in pixels, 190 dp, set in initLayoutSize and used to size the
     * mic images and in getLayoutParams.
     */
    private int recordingContainerWidth;
    private TextView recordingHint;
    private Button sendBtn;
    /**
     * Staff picked as the forward target; its id becomes tramitStaffId.
     */
    private Staff sendtoStaff;
    /**
     * File message created for a file forward; GetOssIdHandler reads it after the new ossid
     * arrives.
     */
    private ChatMessage tramitMessage;
    private Button transmitBtn;
    private VoiceRecorder voiceRecorder;
    /**
     * Dim wake lock acquired when recording starts and released on stop, cancel, auto-stop and
     * onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Transition styles for the pagers; both pagers use entry 0, Standard.
     */
    private JazzyViewPager.TransitionEffect[] mEffects = {
			JazzyViewPager.TransitionEffect.Standard,
			JazzyViewPager.TransitionEffect.Tablet,
			JazzyViewPager.TransitionEffect.CubeIn,
			JazzyViewPager.TransitionEffect.CubeOut,
			JazzyViewPager.TransitionEffect.FlipVertical,
			JazzyViewPager.TransitionEffect.FlipHorizontal,
			JazzyViewPager.TransitionEffect.Stack,
			JazzyViewPager.TransitionEffect.ZoomIn,
			JazzyViewPager.TransitionEffect.ZoomOut,
			JazzyViewPager.TransitionEffect.RotateUp,
			JazzyViewPager.TransitionEffect.RotateDown,
			JazzyViewPager.TransitionEffect.Accordion, };
    /**
     * Emoji page index, updated by the indicator listener and used to turn a grid position into an
     * index into the face map.
     */
    private int currentPage = 0;
    private int chatToolCurrentPage = 0;
    private boolean isFromShare = false;
    private boolean isFromPush = false;
    /**
     * Directory for camera photos; stays null when initPhotoDir finds no storage path.
     */
    private File PHOTO_DIR = null;
    /**
     * Number of rows already read from or added to the database for this conversation. initMsgData
     * uses it as the query offset, so every send or receive that appends a row bumps it to keep
     * the next older page from repeating a row.
     */
    private int msgOffset = 0;
    /**
     * Pending photo compressions; only one CompressTask runs at a time and each CompressHandler
     * polls the next bean when its task ends.
     */
    private CompTaskQueue compTaskQueue = new CompTaskQueue();
    /**
     * One intent reused for every group-list broadcast, so extras put by an earlier send stay on
     * it unless overwritten.
     */
    private Intent updateGroupListIntent = new Intent(
			"intent_filter_update_group_list");
    /**
     * 0 shows the voice icon, 1 shows the keyboard icon while the press-to-speak button is
     * visible, 2 shows the send button while text is present.
     */
    private int voiceBtnStatus = 0;
    /**
     * True between onResume and onPause; GetFileProReceiver passes it as the foreground check
     * before updating file progress.
     */
    private boolean isRunForeground = true;
    /**
     * Forward target state, reset and refilled on each ACTIVITY_FOR_RESULT_TRANSMIT result;
     * tramitSendId holds the staff id or the group id.
     */
    private String tramitGroupId = null;
    private String tramitGroupName = null;
    private String tramitStaffId = null;
    private String tramitSendId = null;
    /**
     * Rich-text forward: one copied file id per image, appended in arrival order; when the list
     * reaches filedIdCount the forwarded message is built.
     */
    private ArrayList<String> fileIds = new ArrayList<String>();
    private int filedIdCount = 0;
    /**
     * Rows per database page; initMsgData sets it back to 20 after each read, so an enlarged
     * recordLoc affects only the first page.
     */
    private int pagerLimit = 20;
    /**
     * Unread badge count; reset when the badge is tapped or the list reaches the bottom.
     */
    private int noReadCount = 0;
    /**
     * Main-thread handler for results about incoming messages. Case 0 with arg1 4 shows a banner
     * from the bundle, 5 with arg1 3 appends a message list, and 6 starts a voice download, which
     * MsgReceiver sends for voice messages of other conversations. Every case except 5 lowers
     * newMsgUserSize by one.
     */
    private Handler saveMsg2DbHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.arg1 == 4 && msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					showOtherMsg(bundle.getString("other_user_msg"),
							bundle.getString("user"),
							bundle.getString("user_name"),
							bundle.getInt("receive_type"), "");
				}
				
				
				
				newMsgUserSize = newMsgUserSize - 1;
				break;
			case 1:
				newMsgUserSize = newMsgUserSize - 1;
				T.showShort(ChatActivity.this, "\u7528\u6237ID\u4e3a\u7a7a");
				break;
			case 2:
				newMsgUserSize = newMsgUserSize - 1;
				T.showShort(ChatActivity.this,
						"\u6d88\u606f\u6570\u636e\u88ab\u6e05\u9664, \u8bf7\u91cd\u65b0\u53d1\u9001");
				break;
			case 5:
				if (msg.arg1 == 3 && msg.obj != null) {
					
					
					// The adapter is built on demand when messages arrive before it exists;
					// initMsgData advances msgOffset for the page it reads.
					if (adapter == null) {
						if (mMsgListView == null) {
							mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
						}
						adapter = new MessageAdapter(ChatActivity.this,
								initMsgData(), mMsgListView);
						adapter.mFromUser = mFromUser;
						adapter.adapterHandler = adapterHandler;
						adapter.setReceiveType(receiveType);
					}
					// Each appended message scrolls to the end and counts one row, so the next
					// page query skips it.
					ArrayList msgList = (ArrayList) msg.obj;
					for (int i = 0; i < msgList.size(); i++) {
						adapter.upDateMsg((ChatMessage) msgList.get(i));
						moveToLast();
						
						
						msgOffset++;
					}
				}
				break;
			case 6:
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					ChatMessage chatMessage = (ChatMessage) bundle
							.getSerializable("chat_message");
					String senderId = bundle.getString("sender_id");
					CAMLog.v("respone chat start download voice",
							chatMessage.getContent() + senderId);
					
					
					// A download needs both the message and the id used as its sender.
					if (chatMessage != null && senderId != null) {
						startVoiceDownLoad(chatMessage, senderId);
					}
				}
				newMsgUserSize = newMsgUserSize - 1;
				break;
			default:
				newMsgUserSize = newMsgUserSize - 1;
				break;
			}
			super.handleMessage(msg);
		}
	};
    /**
     * Fed by VoiceRecorder. arg1 1 is a countdown with the seconds left in arg2; arg1 2 means the
     * recorder hit its limit, so recording is stopped and sent here; any other message uses
     * msg.what from 0 to 7 to pick the volume image.
     */
    private Handler micImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			
			if (msg.arg1 == 1 || msg.arg1 == 2) {
				if (msg.arg1 == 1) {
					if (recordingHint != null && voiceRecorder != null
							&& !voiceRecorder.isPrepareStop()) {
						
						
						// Skipped while the finger is in the cancel zone so the cancel hint stays
						// visible.
						recordingHint.setText("还可以说" + String.valueOf(msg.arg2)
								+ "秒");
					}
				} else if (msg.arg1 == 2) {
					if (recordingHint != null) {
						recordingHint.setText("停止录音");
					}
					// The finger may still be on the button, so the button and overlay are reset
					// as on ACTION_UP.
					pressSpeakBtn.setText("按住 说话");
					pressSpeakBtn.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					
					
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					try {
						// stopRecoding returns the recorded length; only a positive length
						// produces a message, otherwise a too-short toast is shown.
						int length = voiceRecorder.stopRecoding();
						
						
						if (length > 0) {
							
							
							// The auto-stopped recording is stored and uploaded with a fixed
							// length of 60 rather than the length returned above.
							int picDuration = 60;
							ChatMessage chatMessage = new ChatMessage();
							// An MD5 of a random UUID is the local message id; later progress and
							// reply handlers find the message by this id.
							chatMessage.setMsgId(MD5.encode(UUID.randomUUID()
									.toString()));
							chatMessage.setSendTime(CAMApp
									.getServerTime().getTime());
							chatMessage.setUserId(mFromUser);
							if (receiveType == 1) {
								chatMessage.setUserName(GetUserUtil.getStaffName(
										CAMApp.getInstance().getTenant(), mFromUser));

							} else {
								chatMessage.setUserName(GetUserUtil.getGroupName(
										CAMApp.getInstance().getTenant(), mFromUser));
							}

							
							
							// Group chats also store the group id; person chats leave it unset.
							if (receiveType == 2)
								chatMessage.setGroupId(mFromUser);
							chatMessage.setReceiveType(receiveType);
							// Message type 3 is voice, isCome 0 marks an outgoing message.
							chatMessage.setMsgType(3);
							chatMessage.setIsCome(0);
							chatMessage.setSelfSend(true);
							
							
							adapter.upDateMsg(chatMessage);
							sendRecent(CloneChatMessage
									.cloneChatMessage4Recent(CAMApp
											.getInstance().getTenant(), chatMessage));
							mMsgListView.setSelection(adapter.getCount() - 1);
							msgOffset++;
							
							// Voice content is a JSON array with one object holding picname and
							// length, the same shape speakClick builds.
							JSONObject object = new JSONObject();
							try {
								object.put("picname",
										FileUtils.getPicName(voiceRecorder
												.getVoiceFileName()));
								object.put("length", picDuration);
								JSONArray array = new JSONArray();
								array.put(object);
								chatMessage.setContent(array.toString());
								// A failed save resets the record database helper so the next save
								// opens a new one; this message is not saved again.
								try {
									CAMApp.getInstance()
											.getMsgRecordDbHelper(
													CAMApp.getInstance().getTenant())
											.saveMsg(mFromUser, chatMessage);
								} catch (MsgRecordException e) {
									e.printStackTrace();
									T.showShort(ChatActivity.this,
											"\u6d88\u606f\u6570\u636e\u88ab\u6e05\u9664, \u8bf7\u91cd\u65b0\u53d1\u9001");

									
									
									CAMApp.getInstance()
											.resetMsgRecordDbHelper();
								}
								CAMApp.getInstance()
										.getMsgRecentDbHelper(
												CAMApp.getInstance()
														.getTenant())
										.saveRecent(
												CloneChatMessage
														.cloneChatMessage4Recent(
																CAMApp.getInstance()
																		.getTenant(),
																chatMessage));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							
							
							// The lists are cleared right after uploadVoiceList, so each upload
							// call sees exactly one path and one message.
							voicePathList.add(voiceRecorder.getVoiceFilePath());
							voiceChatMsgList.add(chatMessage);
							new PhotoTransfer(ChatActivity.this,
									CAMApp.getInstance()).uploadVoiceList(
									voicePathList, chatMessage.getMsgId(),
									picDuration, CAMApp.getServerTime()
											.getTime(), voiceChatMsgList);
							voicePathList.clear();
							voiceChatMsgList.clear();
						} else {
							T.showShort(CAMApp.getInstance(),
									"录音时间太短");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (micVolumeImage != null && msg.what >= 0
					&& msg.what <= 7) {
				micVolumeImage.setImageDrawable(micImages[msg.what]);
			}
		};
	};
    /**
     * Reply to post4Transmit for a history forward. Success opens a new chat screen for the
     * target; failure shows the error text in obj. Both paths first hide the overlay shown before
     * the request.
     */
    private Handler transmitHandler4His = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {

				// Target chat intent: back_type 1, the target id and type, and a name that is a
				// fixed label for the all-zero id, the staff name for other person ids, or the
				// group name.
				Intent intent = new Intent(ChatActivity.this,
						ChatActivity.class);
				intent.putExtra("back_type", 1);

				intent.putExtra("user", tramitSendId);

				intent.putExtra("receive_type", receiveType);
				if (receiveType == 1) {
					intent.putExtra(
							"user_name",
							"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
									: GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
											tramitSendId));
				} else {
					intent.putExtra("user_name", GetUserUtil.getGroupName(
							CAMApp.getInstance().getTenant(), tramitSendId));
				}

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				
				T.showShort(ChatActivity.this, msg.obj.toString());
			}

			return false;
		}
	});
    /**
     * Reply to the COPYFILE request made for a picture forward whose status is 1. It adds a
     * picture message for the target, stores it, writes the new file id into the forwarded
     * content, posts it and opens the target chat.
     */
    private Handler GetFileIdByFileIdHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The new id arrives under the key fileid; it is stored in the content as fileid.
				String ossid = msg.getData().getString("fileid");
				
				
				// Acts only while the adapter still holds a picture forward with status 1, the
				// case that called getFileIdByFileId.
				if (adapter.getTransmitType() == MessageAdapter.TRANSMIT_PIC && adapter.getStatusTransmit() == 1) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMsgId(MD5.encode(UUID.randomUUID()
							.toString()));
					chatMessage.setBitmap(adapter.getBitmapTransmit());
					chatMessage.setSendTime(CAMApp.getServerTime()
							.getTime());
					chatMessage.setUserId(tramitSendId);
					if (receiveType == 1) {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					} else {
						chatMessage.setUserName(GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					
					
					if (receiveType == 2)
						chatMessage.setGroupId(mFromUser);
					chatMessage.setReceiveType(receiveType);
					chatMessage.setMsgType(2);
					chatMessage.setIsCome(0);
					chatMessage.setSelfSend(true);
					adapter.upDateMsg(chatMessage);
					moveToLast();
					sendRecent(CloneChatMessage
							.cloneChatMessage4Recent(CAMApp.getInstance()
									.getTenant(), chatMessage));

					
					try {
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.saveMsg(tramitSendId, chatMessage);
					} catch (MsgRecordException e) {
						e.printStackTrace();

					}
					CAMApp.getInstance()
							.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(CloneChatMessage
									.cloneChatMessage4Recent(
											CAMApp.getInstance().getTenant(),
											chatMessage));
					// Forwarded picture content is a JSON array; its first object receives the new
					// file id, then the updated array is saved to the database before posting.
					JSONArray jsonA;

					try {
						jsonA = new JSONArray(
								adapter.getContentTransmint());
						
						
						jsonA.getJSONObject(0).put("fileid", ossid);

						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.updateMsgPicInfo(chatMessage,
										jsonA.toString());
						// Request body is {"path": array} with type 2; TransmitProHandler receives
						// progress and the server id.
						JSONObject json = new JSONObject();
						try {
							json.put("path", jsonA);
							chatMessage.setContent(json.toString());
							RequestChat.post(ChatActivity.this, null,
									chatMessage.getReceiveType(),
									2, tramitSendId,
									json, chatMessage, TransmitProHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					
					
					// Forward state is cleared so a later result does not send this picture again.
					adapter.setPicTransmint(null);
					adapter.setContentTransmint(null);

					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}

			} else {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		}

	};
    /**
     * Reply to the GetOssid request for a file forward. A usable ossid lets the file be posted at
     * once as type 5; otherwise the file's MD5 is computed so it can go through the upload path.
     * Either way the target chat is opened.
     */
    private Handler GetOssIdHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String ossid = msg.getData().getString("ossid");
				if (adapter.getFileTransmit() != null) {
					
					
					// An empty ossid or one starting with TEMP_ cannot be posted directly; the
					// file picker result and openFileWithDaka apply the same rule.
					if (!StringUtil.isEmpty(ossid) && !ossid.startsWith("TEMP_")) {
						JSONObject json = new JSONObject();
						try {
							json.put("ossid", ossid);
							json.put("filename", adapter.getFileTransmit()
									.getName());
							json.put("size", adapter.getFileTransmit()
									.getSize());
							RequestChat
									.post(ChatActivity.this,
											null,
											tramitMessage.getReceiveType(),
											5,
											tramitSendId,
											json,
											tramitMessage,
											new TransmitHandler(tramitMessage
													.getMsgId(), adapter
													.getFileTransmit()));
						} catch (JSONException e) {
							// A JSON failure marks the message as failed in the record database
							// and stores the file's status in the recent-file database.
							e.printStackTrace();
							
							
							T.showShort(CAMApp.getInstance(),
									"文件信息有误，请重新选择文件发送");
							CAMApp.getInstance()
									.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
									.updateFileMsgSendFail(
											tramitSendId,
											tramitMessage.getMsgId(),
											tramitMessage.getReceiveType(),
											adapter.getFileTransmit()
													.toString());
							CAMApp.getInstance()
									.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
									.updateFileStatus(
											adapter.getFileTransmit().getId(),
											adapter.getFileTransmit()
													.getStatus());
						}
					} else {
						// GetMD5Handler continues with the upload URL request once the MD5 is
						// known.
						GetFileMD5Task task = new GetFileMD5Task(adapter
								.getFileTransmit(), new GetMD5Handler(adapter
								.getFileTransmit(), tramitMessage));
						task.execute(0);
					}
					
					
					// The forward file is cleared before the target chat opens so it is not sent
					// twice.
					adapter.setFileTransmit(null);
					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}
			} else {
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		}
	};
    /**
     * Reply to one COPYFILE request of a rich-text forward; onActivityResult sends one request per
     * image. Each new id is appended, and only the reply that makes the count equal filedIdCount
     * builds and posts the message. Example: three images give three requests, and the third reply
     * sends.
     */
    private Handler GetFileIdByFileIdRichTextHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				String fileids = msg.getData().getString("fileid");
				fileIds.add(fileids);
				
				
				
				// Ids are paired with images by position, the first reply going to the first
				// image.
				if (fileIds.size() == filedIdCount) {
					ArrayList<RichTextImage> requser = adapter
							.getImagesTransmit();
					
					
					for (int i = 0; i < fileIds.size(); i++) {
						requser.get(i).fileid = fileIds.get(i);
					}
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					chatMessage.setSendTime(CAMApp.getServerTime().getTime());
					chatMessage.setUserId(tramitSendId);
					String text =adapter.getTextTransmit();
					chatMessage.setText(text);
					chatMessage.setTextImages(requser);
					if (receiveType == 1) {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					} else {
						chatMessage.setUserName(GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					if (receiveType == 2)
						chatMessage.setGroupId(mFromUser);
					chatMessage.setReceiveType(receiveType);
					
					
					// Type 1997 is rich text; getMsgContent turns such content into plain
					// characters for the banner.
					chatMessage.setMsgType(1997);
					chatMessage.setIsCome(0);
					// Content starts as the forwarded text and is replaced by the JSON with new
					// file ids before posting.
					chatMessage.setContent(adapter.getTextTransmit());
					chatMessage.setSelfSend(true);
					adapter.upDateMsg(chatMessage);
					moveToLast();
					sendRecent(CloneChatMessage
							.cloneChatMessage4Recent(CAMApp.getInstance()
									.getTenant(), chatMessage));
					
					try {
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.saveMsg(tramitSendId, chatMessage);
					} catch (MsgRecordException e) {
						e.printStackTrace();

					}
					
					
					CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(chatMessage);

					// Rich-text content is a JSON object whose images array gets each fileid
					// replaced by the copied id at the same index.
					JSONObject vjson;
					try {
						vjson = new JSONObject(
								adapter.getContentTransmint());
						JSONArray image = vjson.getJSONArray("images");
						
						
						for (int i = 0; i < image.length(); i++) {
							JSONObject jsonObject = image.getJSONObject(i);
							jsonObject.put("fileid", fileIds.get(i));
						}
						vjson.put("images", image);
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.updateMsgPicInfo(chatMessage,
										vjson.toString());
						chatMessage.setContent(vjson.toString());
						// Posted as type 1 with the full JSON; progress goes to
						// TransmitProHandler.
						RequestChat.post(ChatActivity.this, null,
								chatMessage.getReceiveType(), 1,
								tramitSendId, vjson, chatMessage, TransmitProHandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.setTextTransmit(null);
					adapter.setPicTransmint(null);
					adapter.setContentTransmint(null);

					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}
			} else {
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		};
	};
    /**
     * Result of LiteCompressTask for a camera photo. what 0 carries a bundle with a serialized
     * thumbnail, the original path and a new file name; the message is shown at once and full
     * compression is queued. what 1 reports a storage failure.
     */
    private Handler compressFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = (Bundle) msg.obj;

				Bitmap compBmp = BitmapSerialUtil.deSerialBitmap(bundle
						.getByteArray("extra_bitmap"));
				String originPath = bundle.getString("extra_path");
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setMsgId(MD5.encode(UUID.randomUUID().toString()));
				chatMessage.setSendTime(CAMApp.getServerTime().getTime());
				// The thumbnail is serialized again into the message so the list can draw it
				// before upload.
				chatMessage.setBitmap(BitmapSerialUtil.serialBitmap(compBmp));
				chatMessage.setUserId(mFromUser);
				if (receiveType == 1) {
					chatMessage.setUserName(GetUserUtil.getStaffName(CAMApp
							.getInstance().getTenant(), mFromUser));
				} else {
					chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
							.getInstance().getTenant(), mFromUser));
				}

				if (receiveType == 2)
					chatMessage.setGroupId(mFromUser);
				chatMessage.setReceiveType(receiveType);
				chatMessage.setMsgType(2);
				chatMessage.setIsCome(0);
				chatMessage.setSelfSend(true);
				adapter.upDateMsg(chatMessage);

				
				sendRecent(CloneChatMessage
						.cloneChatMessage4Recent(CAMApp.getInstance()
								.getTenant(), chatMessage));
				moveToLast();
				msgOffset++;
				String newFileName = bundle.getString("extra_file_name");
				// Content holds a single picname object until CompressHandler rewrites it as an
				// array after compression.
				if (!StringUtil.isEmpty(newFileName)) {
					JSONObject object = new JSONObject();
					try {
						object.put("picname",
								FileUtils.getPicName(newFileName));
						chatMessage.setContent(object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (compTaskQueue == null) {
					compTaskQueue = new CompTaskQueue();
				}

				
				
				// Offer then poll starts the head of the queue; each CompressHandler polls the
				// next bean when its task finishes, so jobs run one at a time.
				compTaskQueue.offer(new CompTaskQueueBean(originPath,
						newFileName, chatMessage));

				CompTaskQueueBean bean = compTaskQueue.poll();
				
				
				CompressTask comptask = new CompressTask(new CompressHandler(
						bean.getChatMessage()), false, 4);

				comptask.execute(bean.getOriginPath(), bean.getNewName());
				break;
			case 1:
				if (ChatActivity.this != null) {
					T.showShort(ChatActivity.this,
							"\u56fe\u7247\u5b58\u50a8\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u662f\u5426\u6b63\u5e38");
				}

				break;
			}
			super.handleMessage(msg);
		};
	};
    /**
     * Reply to RequestChat.post for text and location sends. It finds the message by the local id
     * in pic_msg_id, replaces that id with the server id in msgid and, when createtime is
     * positive, takes the server time; then it refreshes and scrolls.
     */
    private Handler hideSendProHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String fileMsgId = bundle.getString("pic_msg_id");

				String msgId = bundle.getString("msgid");

				long createTime = bundle.getLong("createtime", 0);
				
				
				// Without both ids or a loaded list only the refresh and scroll happen.
				if (!TextUtils.isEmpty(fileMsgId) && !TextUtils.isEmpty(msgId)
						&& adapter != null && adapter.getMessageList() != null) {

					for (int i = 0; i < adapter.getMessageList().size(); i++) {
						if (fileMsgId.equals(adapter.getMessageList().get(i)
								.getMsgId())) {
							adapter.getMessageList().get(i).setMsgId(msgId);
							
							
							if (createTime > 0) {
								adapter.getMessageList().get(i)
										.setSendTime(createTime);
							}

							
							
							// Ids are unique, so the search stops at the first match.
							break;
						}
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			moveToLast();
			return true;
		}

	});
    private boolean isReqRecordPermission = false;
    /**
     * arg1 101 is a failed interaction send; isFromShare picks which failure text is shown. Every
     * reply scrolls to the end.
     */
    private Handler InteractionShareHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			
			if (msg.arg1 == 101 && isFromShare) {
				Toast.makeText(ChatActivity.this,
						"\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 0).show();
			} else if (msg.arg1 == 101 && !isFromShare) {
				Toast.makeText(ChatActivity.this,
						"\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 0).show();
			}
			moveToLast();
			super.handleMessage(msg);
		}
	};
    /**
     * Progress for forwarded pictures and rich text, taken from the message data bundle and passed
     * to the adapter with the local id, server id, server info, fail-resend flag and time.
     */
    private Handler TransmitProHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			int progress = msg.arg1;
			String fileMsgId = bundle.getString("pic_msg_id");

			String msgId = bundle.getString("msgid");

			String serverMsgInfo = bundle.getString("pic_msg_info");
			boolean failReSend = bundle.getBoolean("pic_is_fail_resend", false);
			long createTime = bundle.getLong("createtime", 0);
			
			if (adapter != null) {
				adapter.updateMsgPicPro(msgId, fileMsgId, progress,
						serverMsgInfo, failReSend, createTime);
			}

			super.handleMessage(msg);

		};
	};
    /**
     * Progress for forwarded text and location; unlike hideSendProHandler it reads the bundle from
     * msg.obj and the progress from arg1.
     */
    private Handler hideTransmitProHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.obj != null && msg.obj instanceof Bundle) {
				Bundle bundle = (Bundle) msg.obj;
				
				
				// An empty server id still reaches the adapter as long as the local id is known.
				String msgId = bundle.getString("msgid", "");
				String fileMsgId = bundle.getString("pic_msg_id");
				if (!StringUtil.isEmpty(fileMsgId) && adapter != null) {
					adapter.updateTransmitTextPro(msgId, fileMsgId, msg.arg1);
				}
			}

			super.handleMessage(msg);
		}

	};
    /**
     * Called by TransmitTypeDialog with the chosen forward style. Both styles open
     * TransmitChooseActivity with the selected messages; if the selection holds messages that
     * cannot be forwarded, a dialog offers to continue with the rest instead.
     */
    private Handler transmitTypeHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent(ChatActivity.this,
					TransmitChooseActivity.class);
			intent.putExtra("transmit_data", adapter.selectMap);
			boolean hasUnsendable = false;
			switch (msg.what) {
			case 0:
				intent.putExtra("transmit_type", 0);
				for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
						.entrySet()) {
					
					
					// && binds tighter than ||, so a message is unsendable when it is voice, or
					// when it is outgoing and not marked sent. Example: an outgoing text with
					// isSend 2 matches, an incoming voice also matches.
					if (entry.getValue().getMsgType() == 3
							|| entry.getValue().getIsCome() == 0
							&& entry.getValue().getIsSend() != 1) {
						hasUnsendable = true;
						break;
					}
				}
				if (hasUnsendable) {
					final CustomDialog customDialog = new CustomDialog(
							ChatActivity.this);
					customDialog.setMessage("\u4f60\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u8bed\u97f3\u4ee5\u53ca\u672a\u6210\u529f\u53d1\u9001\u7684\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u7ed9\u670b\u53cb\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
					customDialog.setPositiveButton("\u7ee7\u7eed",
							new View.OnClickListener() {
								public void onClick(View v) {
									
									
									
									// Keeps the complement of the test above, keyed by message id.
									HashMap<String, ChatMessage> map = new HashMap<String, ChatMessage>();
									for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
											.entrySet()) {
										if (entry.getValue().getMsgType() != 3
												&& (entry.getValue().getIsCome() != 0 || entry
														.getValue().getIsSend() == 1)) {
											map.put(entry.getValue().getMsgId(),
													entry.getValue());
										}
									}
									// If nothing is left, multi-select mode ends instead of
									// opening the chooser.
									if (map.size() > 0) {
										Intent transmitIntent = new Intent(
												ChatActivity.this,
												TransmitChooseActivity.class);
										transmitIntent.putExtra("transmit_data", map);
										transmitIntent.putExtra("transmit_type", 0);
										startActivityForResult(transmitIntent, ACTIVITY_FOR_RESULT_TRANSMIT_MULTI);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									} else {
										exitMulti();
									}
									customDialog.dismiss();
								}
							});
					customDialog.setNegativeButton("\u53d6\u6d88",
							new View.OnClickListener() {
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
					customDialog.showDialog();
					
					
					// Returns here so the unfiltered intent below is not started; the dialog
					// buttons decide what happens.
					return true;
				}
				break;
			case 1:
				intent.putExtra("transmit_type", 1);
				for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
						.entrySet()) {
					
					
					// Style 1 allows voice, so only outgoing messages not marked sent are
					// excluded.
					if (entry.getValue().getIsCome() == 0
							&& entry.getValue().getIsSend() != 1) {
						hasUnsendable = true;
						break;
					}
				}
				if (hasUnsendable) {
					final CustomDialog customDialog = new CustomDialog(
							ChatActivity.this);
					customDialog.setMessage("\u4f60\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u672a\u6210\u529f\u53d1\u9001\u7684\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u7ed9\u670b\u53cb\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
					customDialog.setPositiveButton("\u7ee7\u7eed",
							new View.OnClickListener() {
								public void onClick(View v) {
									HashMap<String, ChatMessage> map = new HashMap<String, ChatMessage>();
									for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
											.entrySet()) {
										if (entry.getValue().getIsCome() == 0
												&& entry.getValue().getIsSend() != 1) {
											continue;
										}
										map.put(entry.getValue().getMsgId(),
												entry.getValue());
									}
									if (map.size() > 0) {
										Intent transmitIntent = new Intent(
												ChatActivity.this,
												TransmitChooseActivity.class);
										transmitIntent.putExtra("transmit_data", map);
										transmitIntent.putExtra("transmit_type", 1);
										startActivityForResult(transmitIntent, ACTIVITY_FOR_RESULT_TRANSMIT_MULTI);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									} else {
										exitMulti();
									}
									customDialog.dismiss();
								}
							});
					customDialog.setNegativeButton("\u53d6\u6d88",
							new View.OnClickListener() {
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
					customDialog.showDialog();
					return true;
				}
				break;
			default:
				break;
			}
			// With nothing to exclude, the full selection is sent;
			// ACTIVITY_FOR_RESULT_TRANSMIT_MULTI ends multi-select on return.
			startActivityForResult(intent, ACTIVITY_FOR_RESULT_TRANSMIT_MULTI);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			return true;
		}
	});
    /**
     * Events sent by MessageAdapter using the RECALL_, MULTISELECT_, ADAPTER_CLICK and REPORT_
     * codes.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RECALL_ADAPTER_RECALL:
				ChatMessage selectMsg = (ChatMessage) msg.obj;
				if (selectMsg != null) {
					showRecallDialog(selectMsg);
				}
				break;
			case RECALL_ADAPTER_EDIT:
				ChatMessage setMsg = (ChatMessage) msg.obj;
				if (setMsg != null) {
					
					// Editing a recalled message puts its text back in the input, with the cursor
					// at the end and the keyboard shown.
					if (TextUtils.isEmpty(setMsg.getContent())) {
						msgEt.setText("");
					} else {
						msgEt.setText(setMsg.getContent());
						msgEt.setSelection(setMsg.getContent().length());
						msgEt.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(msgEt, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				break;
			case MULTISELECT_ADAPTER_BTN:
				// Entering multi-select swaps the input row for the forward button and turns the
				// left title into a cancel action; exitMulti restores the normal listener.
				Helper.hideInputMethod(ChatActivity.this, msgEt);
				
				
				transmitBtn.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
				gobackImage.setVisibility(View.GONE);
				backTextView.setText("\u53d6\u6d88");
				mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						exitMulti();
					}
				});
				break;
			case MULTISELECT_ADAPTER_SELECT:
				
				// The forward button is enabled only while at least one message is selected.
				if (adapter.selectMap.size() > 0) {
					transmitBtn.setTextColor(Color.parseColor("#333333"));
					transmitBtn.setClickable(true);
				} else {
					transmitBtn.setTextColor(Color.parseColor("#efefef"));
					transmitBtn.setClickable(false);
				}
				break;
			case ADAPTER_CLICK:
				// A clicked message asks for a read receipt with flag 1, which readReq limits to
				// files, voice and type 11.
				ChatMessage readMsg = (ChatMessage) msg.obj;
				List<ChatMessage> reqs = new ArrayList<ChatMessage>();
				reqs.add(readMsg);
				
				readReq(reqs, 1);
				break;
			case REPORT_ADAPTER_BTN:
				// Builds a feedback post whose content is a fixed report prefix plus the message
				// text; an encoding failure leaves the entity null.
				final ChatMessage checkMsg = (ChatMessage) msg.obj;
				JSONObject placeHolder = new JSONObject();
				StringEntity params;
				try {
					placeHolder.put("content", "消息举报:"
							+ checkMsg.getContent());
					params = new StringEntity(placeHolder.toString(), "utf-8");
				} catch (JSONException e) {
					e.printStackTrace();
					
					params = null;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					params = null;
				}
				HttpPost post = new HttpPost(mApplication.getRequestUrl()
						.reqFeedback(mApplication.getISMI(),
								mApplication.getVersionCode()));
				post.setEntity(params);
				HttpJson json = new HttpJson(post);
				
				// The overlay stays until reportHandler gets any reply.
				baffleLayout.setVisibility(View.VISIBLE);
				ChatReadTask task = new ChatReadTask(ChatActivity.this,
						reportHandler, null);
				task.execute(json);
				break;
			default:
				break;
			}
			return true;
		}
	});
    /**
     * what values for readHandler: TYPE_MSG stores read-request state 2, any other value stores 1.
     */
    private final int TYPE_MSG = 0;
    public final int TYPE_CLICK = 1;
    /**
     * Gets the message ids whose read receipts were accepted, writes the state to every matching
     * message in the list, then stores it in the database for this conversation.
     */
    private Handler readHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			ArrayList<String> idlist = (ArrayList<String>) msg.obj;
			int status;
			
			if (msg.what == TYPE_MSG) {
				status = 2;
			} else {
				status = 1;
			}
			if (adapter != null && adapter.getMessageList() != null) {
				for (int i = 0; i < idlist.size(); i++) {
					String msgId = idlist.get(i);
					
					// The inner loop does not stop at a match, so repeated ids all get the state.
					for (int j = 0; j < adapter.getMessageList().size(); j++) {
						if (msgId.equals(adapter.getMessageList().get(j)
								.getMsgId())) {

							adapter.getMessageList().get(j).readReqState = status;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			
			// The database is updated even when the adapter is gone.
			CAMApp.getInstance()
					.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
					.updateMsgReadReq(mFromUser, receiveType, idlist, status);
			return true;
		}
	});
    /**
     * Any reply counts as a submitted report.
     */
    private Handler reportHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
				
				T.showLong(ChatActivity.this, "已提交举报内容");
				baffleLayout.setVisibility(View.GONE);
				return true;
		}
	});

    /** 互动分享后重新加载消息列表 */
    private class Interaction2ShareReceiver extends BroadcastReceiver {
        /**
         * Rebuilds the list from the first page after an interaction share so the shared message
         * appears; msgOffset restarts at 0 before initMsgData reads.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                msgOffset = 0;
                adapter = new MessageAdapter(ChatActivity.this, initMsgData(), mMsgListView);
                adapter.mFromUser = mFromUser;
                adapter.adapterHandler = adapterHandler;
                adapter.setReceiveType(receiveType);
                mMsgListView.setAdapter(adapter);
                moveToLast();
                msgOffset++;
            }
        }
    }

    /** 文件保存云或分享后更新消息状态 */
    private class File2YunShareReceiver extends BroadcastReceiver {
        /**
         * Marks a file message as saved to the cloud when extra_savecloud is present, else records
         * whether it was shared, where extra_share_ornot of 1 means yes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("extra_msg_id");
            int saveCloud = intent.getIntExtra("extra_savecloud", -1);
            int shareOrNot = intent.getIntExtra("extra_share_ornot", -1);
            if (!StringUtil.isEmpty(msgId) && adapter != null) {
                if (saveCloud != -1) {
                    adapter.updateMsgFileYunOrShare(msgId, 0, true);
                } else {
                    adapter.updateMsgFileYunOrShare(msgId, 1, shareOrNot == 1);
                }
            }
        }
    }

    /** 当前组被删除时隐藏组详情入口 */
    private class HideGroupsDetail extends BroadcastReceiver {
        /**
         * Hides and disables the group-detail entry when the open conversation is among the
         * deleted group ids; any error is swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ArrayList deletedGroups = (ArrayList) intent.getSerializableExtra("deleted_groups");
                if (deletedGroups != null && deletedGroups.size() > 0) {
                    for (int i = 0; i < deletedGroups.size(); i++) {
                        if (!StringUtil.isEmpty(mFromUser) && mFromUser.equals(deletedGroups.get(i))) {
                            mTitleRightLayout.setVisibility(View.INVISIBLE);
                            mTitleRightLayout.setClickable(false);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Deletes a message when its conversation and type match this screen.
     */
    private class DelMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String fromId = intent.getStringExtra("userid");
            // This local receiveType hides the field, so the comparison below names
            // ChatActivity.this.receiveType.
            int receiveType = intent.getIntExtra("type", 1);
            long msgId = intent.getLongExtra("createtime", 0);
            // 按userid、createtime删除
            if (!StringUtil.isEmpty(fromId) && fromId.equals(mFromUser) && receiveType == ChatActivity.this.receiveType) {
                // The adapter key is the user id followed by the create time. Example: user u1
                // with createtime 1700 removes key u11700.
                adapter.delMsg(fromId + msgId);
            }
        }

    }

    private class UpdateProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Upload progress for voice and pictures; a missing progress counts as 100.
            int progress = intent.getIntExtra(PIC_PROGRESS, 100);
            String voiceMsgId = intent.getStringExtra(PIC_MSG_ID);
            String msgId = intent.getStringExtra("msgid");
            String msgInfo = intent.getStringExtra(PIC_MSG_INFO);
            long createTime = intent.getLongExtra("createtime", 0);
            boolean isFailResend = intent.getBooleanExtra(PIC_IS_FAIL_RESEND, false);
            if (adapter != null) {
                adapter.updateMsgPicPro(msgId, voiceMsgId, progress, msgInfo, isFailResend, createTime);

            }

        }

    }

    /**
     * Request codes for startActivityForResult. IMAGE_PHOTO shares the value 1 with
     * ACTIVITY_FOR_RESULT_CAMERA, and the group-detail screen is started with the literal 3, the
     * same value as ACTIVITY_FOR_RESULT_INTERACTION.
     */
    public static final int ACTIVITY_FOR_RESULT_LOC = 0;
    public static final int ACTIVITY_FOR_RESULT_CAMERA = 1;
    public static final int ACTIVITY_FOR_RESULT_FILE = 2;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION = 3;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION_MORE = 4;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION_CHAT = 5;
    public static final int ACTIVITY_FOR_RESULT_TRANSMIT = 10;
    public static final int ACTIVITY_FOR_RESULT_TRANSMIT_MULTI = 11;
    /**
     * Request code for the permission settings screen; onActivityResult has no case for it.
     */
    private final int FORRESULT_PERMISSION = 1024;
    /**
     * 12 seconds; showOtherMsg uses the literal 12000.
     */
    public static final int OTHER_MSG_CLEAR_DELAY = 12 * 1000;
    public static final String OTHER_USER_MSG = "other_user_msg";
    /**
     * Created on first use in showOtherMsg; onNewIntent sets it to null so a new handler is made.
     */
    private Handler showOtherMsgHandler = null;
    /**
     * Face map keys in the map's iteration order; an emoji index picks both keys.get(index) and
     * values().toArray()[index], which match only while both come from the same map order.
     */
    private List<String> keys;
    /**
     * Id of the message whose voice is playing.
     */
    public String playMsgId;

	/**
	 * initData runs first because initView reads mFromUser, receiveType and backType; initView
	 * must find the views before the pager and layout setup use them. The delete receiver is
	 * registered here once for the screen's life, while onResume re-registers the others.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// Default 20 keeps the normal page size and scroll-to-bottom.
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
		// A path extra means a file shared from outside is sent as soon as the screen opens.
		if (!StringUtil.isEmpty(filePath)) {// 打开文件
			this.openFileWithDaka();
		}
		registerDelMsgReceiver();
		this.registerMsgReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set from another screen; the back text is restored to the value saved before the last
		// initData.
		if (needGoDiscussionGroup) {
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, DiscussionGroupActivity.class);
			intent.putExtra("chat_info", this.receiveType);
			intent.putExtra("recid", this.mFromUser);
			startActivityForResult(intent, 3);
			backType = saveBackType4Search;
			this.decideBackText(backType);
			needGoDiscussionGroup = false;
		}
		this.isRunForeground = true;
		CAMApp.isRecentOrChat = true;
		// Receivers are unregistered then registered again so repeated resumes do not register
		// twice; unregister errors are ignored.
		this.unRegisterResumeReceivers();
		this.unregisterMsgReceiver();
		this.registerMsgReceiver();
		this.registerPickPhotoSuc();
		this.registerUpdateProReceiver();
		registerFileProReceiver();
		this.registerFile2YunShareReceiver();
		this.registerInteraction2ShareReceiver();
		// Posts that this conversation was read and clears its unread count in the database.
		ReadMsgTask readMsgTask = new ReadMsgTask(this, new Handler(), null);
		readMsgTask.post(receiveType, mFromUser);
		CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).clearNoReadCount(this.mFromUser,
				this.receiveType);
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
		// Hides the keyboard and both panels and resets their flags, then stops voice playback and
		// any recording.
		isRunForeground = false;
		imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		chatToolLinearLayout.setVisibility(View.GONE);
		resetFaceBtn();
		isFaceShow = false;
		isChatToolShow = false;
		super.onPause();
		CAMApp.isRecentOrChat = false;
		this.recycVoiceRes();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the screen for the conversation in the new intent: offset and banner handler
		// reset, then the same init steps as onCreate; receivers stay registered.
		super.onNewIntent(intent);
		CAMLog.v("respone chatactivity",
				"===================chatactivity onnewintent================");
		recordLoc = intent.getIntExtra("extra_recordloc", 20);
		fromClass = intent.getStringExtra("fromclass");
		if (recordLoc > 20) {
			pagerLimit = recordLoc;
		}
		msgOffset = 0;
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
		// The adapter is cleared and its image click handler emptied before the reference is
		// dropped.
		if (adapter != null) {
			adapter.clear();
			adapter.clickRichTextImageHandler.removeCallbacksAndMessages(null);
			adapter.clickRichTextImageHandler = null;
			adapter = null;
		}
		// Cleared here and in backAction; initData sets it to the open conversation's id.
		CAMApp.getInstance().userId = null;
		this.unregisterMsgReceiver();
		this.unRegisterDelMsgReceiver();
		this.unRegisterResumeReceivers();
		super.onDestroy();
	}

	/**
	 * Sends the file at CAMApp.getFilePath as a file message in this conversation: a FileBean with
	 * status 6 and type 1 is shown and saved, then either its MD5 is computed for upload or, with
	 * a usable ossid, it is posted as type 5.
	 */
	private void openFileWithDaka() {
		String openwith = CAMApp.getInstance().getFilePath();
		// No stored path means nothing is sent.
		if(StringUtil.isEmpty(openwith)){
			CAMLog.e("openwith", "filePath = null ");
			return;
		}
		final File file = new File(openwith);
		FileBean bean = new FileBean();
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
		bean.setStatus(6);
		bean.setDirectory(file.isDirectory());
		bean.setType(1);
		ChatMessage msg = showSelfFileTypeMsg(bean);
		String ossid = bean.getOssid();
		// Empty or TEMP_ ossid goes through MD5 and upload; GetMD5Handler requests the upload URL.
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
				// A JSON failure marks the message failed and stores the file's status.
				CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(msg
						.getUserId(), msg.getMsgId(), msg.getReceiveType(), bean.toString());
				CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus
                        (bean.getId(), bean
                        .getStatus());
			}
		}
	}

	/**
	 * Resolves the photo directory; an empty path leaves PHOTO_DIR null and shows a no-storage
	 * toast.
	 */
	private void initPhotoDir() {
		String path = FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir);
		if (StringUtil.isEmpty(path)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(path);
		}
	}

	private void initData(Intent intent) {
		// 设置上一个界面退出标识
		saveBackType4Search = backType;
		// The previous backType is saved first so onResume can restore it after returning from
		// search.
		backType = intent.getIntExtra("back_type", 0);

		// user is read as a Serializable extra; a null user finishes the screen.
		mFromUser = (String) intent.getSerializableExtra("user");
		mFromUserName = intent.getStringExtra("user_name");
		receiveType = intent.getIntExtra("receive_type", 1);
		isFromPush = intent.getBooleanExtra("isfrompush", false);
		// Notification-click actions reset the notification counters; this reads getIntent()
		// rather than the intent passed in.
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
		if (mFromUser == null) {
			finish();
		}
		mApplication = CAMApp.getInstance();
		// A fresh key list is built each time so emoji indices follow the current face map.
		Set<String> keySet = CAMApp.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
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
		// The recorder posts volume, countdown and auto-stop messages to micImageHandler.
		voiceRecorder = new VoiceRecorder(micImageHandler);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while recording.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "camchat");
	}

	// 从数据库读取一页消息，并把偏移量后移
	private List<ChatMessage> initMsgData() {
		// Reads pagerLimit rows starting at msgOffset for this conversation and type, then asks
		// for read receipts with flag 0 for the non-file, non-voice ones.
		List<ChatMessage> msgs = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.getMsg(mFromUser, receiveType, msgOffset, pagerLimit);
		readReq(msgs, 0);
		pagerLimit = 20;
		// Only the first page forces the time label on its first message; onRefresh does the same
		// for older pages.
		if (msgs.size() > 0 && msgOffset == 0) {
			msgs.get(0).setTimeVisible(true);
		}
		// Example: offset 0 and limit 20 returning 20 rows moves the offset to 20, so the next
		// call reads rows 20 to 39.
		msgOffset += msgs.size();
		return msgs;
	}

//==============================================================
//                  初始化部分界面View
//==============================================================
	private void initFacePage() {
		final List<View> pageViews = new ArrayList<View>();
		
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

	/**
	 * A single page of tool icons with its own indicator.
	 */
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

	/**
	 * Builds the four-column tool grid. Items 0 to 4 open the album, the camera, location sharing,
	 * the file picker and a video meeting. The album is started without a result; its photos come
	 * back through PickPhotoReceiver.
	 */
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
					// Location returns to onActivityResult as ACTIVITY_FOR_RESULT_LOC.
					ChatActivity.this.startActivityForResult(intent2, ACTIVITY_FOR_RESULT_LOC);
					ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 3:
					Intent fileIntent = new Intent(ChatActivity.this,FileActivity.class);
					// The file picker gets the text to show when too many files are chosen.
					fileIntent.putExtra("limit_msg", "您选择的文件个数超出限制");
					ChatActivity.this.startActivityForResult(fileIntent, ACTIVITY_FOR_RESULT_FILE);
					ChatActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 4:
					// Sets videoReturnTab to 2 before opening the meeting screen with this
					// conversation as invitee.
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
		// Blocks swipes inside the grid; taps still reach the items.
		gridView.setOnTouchListener(forbidenScroll());
		return gridView;
	}

	/**
	 * Builds the seven-column emoji grid for page i. Position CAMApp.NUM is the delete cell; any
	 * other position inserts the emoji at currentPage * NUM + position.
	 */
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
				if (position == CAMApp.NUM) {
					int selectionStart = msgEt.getSelectionStart();
					String tempStr = msgEt.getText().toString();
					// Delete removes a whole emoji code when the character before the cursor is
					// ']'. Example: "hi[ok]" with the cursor at 6 deletes from the last '[' at 2,
					// leaving "hi"; otherwise one character is removed.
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
							msgEt.getText().delete(selectionStart - 1,
									selectionStart);// 退格
						}
					}
				} else {
					// Example: on the second page, currentPage 1, position 3 maps to NUM + 3.
					int index = currentPage * (CAMApp.NUM) + position;
					if (index <= CAMApp.getInstance().getFaceMap().values().size()) {
						int resId = (Integer) (CAMApp.getInstance().getFaceMap().values().toArray())[index];
						// With a bitmap the emoji is drawn as an image span; without one its code
						// is inserted as plain text at the cursor.
						Bitmap bitmap = (Bitmap) CAMApp.getInstance().getFaceDrawableMap().get(resId);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = DensityUtil.dip2px(ChatActivity.this, 30);
							int newWidth = DensityUtil.dip2px(ChatActivity.this, 30);
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 将图片大小压缩
							Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(
									ChatActivity.this, rotaBitmap);
							String emojiStr = keys.get(index);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The span covers the code from '[' through ']', so the text keeps the
							// code while the image is shown.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The image emoji is appended at the end of the text, not at the
							// cursor.
							msgEt.append(spannableString);

						} else {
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
	}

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
		
		// The recording overlay is inflated and added to the chat body, hidden until a press
		// starts recording.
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
		
		// initMsgData advances msgOffset for the rows it reads.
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
							// Position counts back from the end. Example: 50 rows and recordLoc 30
							// selects row 21; an out-of-range value is caught and logged.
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
			
			// The all-zero conversation also loses its input row, so nothing can be typed there.
			if("00000000000000000000000000000000".equals(mFromUser)){
				inputBar.setVisibility(View.GONE);
			}
		}
		
		backTextView = (TextView) includeTitleView.findViewById(R.id.commu_title_left_text);
		
		baffleLayout = (RelativeLayout)findViewById(R.id.baffleLayout);	
		// Spinner layout placed in the overlay, which stays hidden until a request shows it.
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
		// Back from the text box first closes the keyboard state and both panels and consumes the
		// key.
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

		// Any text switches the right button to send, empty text switches it back to voice.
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
		// Hides itself while the forward-type dialog is open; the dialog's dismiss listener shows
		// it again.
		transmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTransmitTypeDialog();
				transmitBtn.setVisibility(View.GONE);
			}
		});
		
		//未读signal
		notReadTv = (TextView) findViewById(R.id.notReadTv);
		// Tapping the badge clears the count and jumps toward the end of the list.
		notReadTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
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
		// Sizes views from the app's title height. The mic images use recordingContainerWidth w:
		// with w of 380 px the mic image is 380*197/376 = 199 and 380*197*100/60160 = 124, and the
		// volume image is 199 and 380*197*36/45872 = 58, using integer division.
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
		Helper.setHeightAndWidth(sendBtn, wrench, ViewGroup.LayoutParams.WRAP_CONTENT);
		Helper.setHeightAndWidth(faceBtn, wrench, wrench);	
		Helper.setHeightAndWidth(chatToolBtn, wrench, wrench);
		
		//录音提示框布局
		recordingContainerWidth = DensityUtil.dip2px(this, 190);
		
		int containerImageHeight = recordingContainerWidth*197*100/60160;
		int containerImageWidth = recordingContainerWidth*197/376;
		
		int volumeWidth = recordingContainerWidth *197 *36/45872 ;
		int volumeHeight = recordingContainerWidth*197/376;
		
		Helper.setHeightAndWidth(micContainer, recordingContainerWidth, recordingContainerWidth);
		Helper.setHeightAndWidth(micImage, containerImageWidth, containerImageHeight);
		Helper.setHeightAndWidth(micVolumeImage, volumeHeight, volumeWidth);

	}
 
	/**
	 * 锁定输入框，拦截滑动事件
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			// Returning true only for ACTION_MOVE stops the grid from scrolling while taps still
			// select items.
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
		// Only a lost connection is announced.
		if (!netWorkState) {
			T.showShort(this, "网络连接已断");
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.face_btn://表情  
			msgEt.requestFocus();
			// With no text, the input returns to typing mode without opening the keyboard.
			if(msgEt!=null && msgEt.getText()!=null && msgEt.getText().toString()!=null&&msgEt.getText().toString().length()<=0){
				changeKeyboard2Voice(false);
			}
			
			if (isFaceShow) {
				faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
				msgEt.requestFocus();

				msgEt.setFocusable(true);
				// 0x002 is InputMethodManager.SHOW_FORCED.
				imm.showSoftInput(msgEt, 0x002);
				showFaceLayout(false);
			} else {
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				// Blocks the UI thread 80 ms between hiding the keyboard and showing the panel.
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
			// The same button acts by voiceBtnStatus: 0 switches to voice input, 1 back to
			// keyboard input, 2 sends the typed text.
			switch(voiceBtnStatus){
			case 0:
				changeVoice2Keyboard();
				break;
			case 1:
				changeKeyboard2Voice(true);
				
				break;
			case 2:
				// Text is trimmed, so whitespace-only input is rejected with a toast.
				String str = msgEt.getText().toString().trim();
				if (str!= null && !str.equals("")) {
					ChatMessage msg = new ChatMessage();
					msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					msg.setSendTime(CAMApp.getServerTime().getTime());
					msg.setUserId(mFromUser);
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
					adapter.upDateMsg(msg);
					moveToLast();
					
					ChatMessage copy = CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg);
					sendRecent(copy);
					
					// Clearing the text fires the watcher, which already switches the button back
					// to voice.
					msgEt.setText("");
					try {
						CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
					} catch (MsgRecordException e) {
						e.printStackTrace();
					}

					//更新RecentContactsDb
					CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant()).saveRecent(msg);
					
					// One new row for the next page offset.
					msgOffset++;
					
					// 发送到服务器
					JSONObject msgContent = new JSONObject();
					try {
						msgContent.put("text", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Type 1 is text; hideSendProHandler swaps in the server id when the reply
					// comes.
					RequestChat.post(this, null, receiveType, 1, mFromUser, msgContent,msg,hideSendProHandler);
					
					changeSend2Voice();
				} else {
					T.showShort(this, "消息不能为空");
				}
				
				break;
			}
			break;
		case R.id.commu_title_right_layout:// 标题右边的按钮，进入讨论组界面
			// Opens the detail screen with request code 3, handled in onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, DiscussionGroupActivity.class);
			intent.putExtra("chat_info", receiveType);
			intent.putExtra("recid", mFromUser);

			startActivityForResult(intent, 3);
			break;
		case R.id.commu_title_left_layout:
			backAction();
			break;
		}
	}

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case ACTIVITY_FOR_RESULT_LOC:
        { // 位置分享
            // Location results carry address, accuracy and coordinates from LocationActivity.
            if (data != null)
            {
                String address = data.getStringExtra("address");
                int accuracy = data.getIntExtra("accuracy", 0);
                double lat = data.getDoubleExtra("lat", 0);
                double lng = data.getDoubleExtra("lng", 0);
                ChatLocation location = new ChatLocation(lat, lng, accuracy, address);

                ChatMessage message = new ChatMessage();
                message.setMsgId(MD5.encode(UUID.randomUUID().toString()));
                message.setSendTime(CAMApp.getServerTime().getTime());
                message.setUserId(mFromUser);
                if (receiveType == 1)
                {
                    message.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
                            .getTenant(), mFromUser));
                }
                else
                {
                    message.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
                            .getTenant(), mFromUser));
                }
                if (receiveType == 2)
                {
                    message.setGroupId(mFromUser);
                }
                // Type 4 is location; the stored content is location.toString() while the posted
                // body holds lat, lng and address.
                message.setMsgType(4);
                message.setIsCome(0);
                message.setReceiveType(receiveType);
                message.setLocation(location);
                message.setContent(location.toString());
                message.setSelfSend(true);
                adapter.upDateMsg(message);
                moveToLast();
                sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance()
                        .getTenant(), message));
                msgEt.setText("");
                try
                {
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                            .saveMsg(mFromUser, message);
                }
                catch (MsgRecordException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "消息数据被清除, 请重新发送");
                    CAMApp.getInstance().resetMsgRecordDbHelper();
                }
                CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                        .saveRecent(
                                CloneChatMessage.cloneChatMessage4Recent(CAMApp
                                        .getInstance().getTenant(), message));

                msgOffset++;

                JSONObject object = new JSONObject();
                try
                {
                    object.put("lat", lat);
                    object.put("lng", lng);
                    object.put("address", address);

                    RequestChat.post(this, null, receiveType,
                            4, mFromUser, object, message,
                            hideSendProHandler);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "位置信息有误，请重新发送");
                }

            }
            break;
        }
        case IMAGE_PHOTO: // 拍照
            // A cancelled capture leaves the photo file unused.
            if (resultCode != RESULT_OK)
            {
                return;
            }
            if (mCurrentPhotoFile != null)
            {
                String path = mCurrentPhotoFile.getPath();
                // LiteCompressTask reports to compressFinishHandler, which shows the photo and
                // queues its full compression.
                new LiteCompressTask(compressFinishHandler).execute(path);
            }
            break;
            
        case ACTIVITY_FOR_RESULT_FILE: // 发送文件
            if (null != data)
            {
                // Each chosen file becomes its own message; a usable ossid is posted at once,
                // others go through MD5 and upload.
                ArrayList<FileBean> fileList =
                        (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
                if (null != fileList)
                {
                    for (int i = 0; i < fileList.size(); i++)
                    {
                        ChatMessage fileMessage = showSelfFileTypeMsg(fileList.get(i));
                        final FileBean f = fileList.get(i);
                        final String ossId = fileList.get(i).getOssid();
                        if (StringUtil.isEmpty(ossId) || ossId.startsWith("TEMP_"))
                        {
                            new GetFileMD5Task(fileList.get(i), new GetMD5Handler(
                                    fileList.get(i), fileMessage)).execute(0);
                        }
                        else
                        {
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("ossid", ossId);
                                object.put("filename", f.getName());
                                object.put("size", f.getSize());
                                RequestChat.post(ChatActivity.this, null,
                                        fileMessage.getReceiveType(),
                                        5, fileMessage.getUserId(),
                                        object, fileMessage, new TransmitHandler(
                                                fileMessage.getMsgId(), f));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                T.showShort(CAMApp.getInstance(), "文件信息有误，请重新选择文件发送");
                                CAMApp.getInstance()
                                        .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                        .updateFileMsgSendFail(fileMessage.getUserId(),
                                                fileMessage.getMsgId(),
                                                fileMessage.getReceiveType(), f.toString());
                                CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                                        .updateFileStatus(f.getId(), f.getStatus());
                            }
                        }
                    }
                }
            }
            break;
            
        case 3: // 群组详情返回
            // Group-detail results: type 2 closes this screen, type 4 renames the group and tells
            // the group list, type 1 removes the group from memory, the group database and recent
            // list, tells the group list and closes.
            if (resultCode == RESULT_OK)
            {
                int actionType = data.getIntExtra("type", 0);
                switch (actionType)
                {
                case 2:
                    finish();
                    break;
                case 4:
                    String name = data.getStringExtra("name");
                    String groupId = data.getStringExtra("group_id");
                    if (!StringUtil.isEmpty(name))
                    {
                        mTitle.setText(name);
                        updateGroupListIntent.putExtra("type", 4);
                        updateGroupListIntent.putExtra("group_id", groupId);
                        updateGroupListIntent.putExtra("name", name);
                        sendBroadcast(updateGroupListIntent);
                    }
                    break;
                case 1:
                    String groupId4Exit = data.getStringExtra("group_id");
                    CAMApp.getInstance().getGroupMap(CAMApp.getInstance().getTenant(), false)
                            .remove(groupId4Exit);
                    CAMApp.getInstance().getGroupInfoDbHelper(CAMApp.getInstance().getTenant())
                            .delGroup(groupId4Exit);
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                            .delRecent(groupId4Exit);

                    updateGroupListIntent.putExtra("type", 1);
                    updateGroupListIntent.putExtra("group_id", groupId4Exit);
                    sendBroadcast(updateGroupListIntent);
                    finish();
                    break;
                default:
                    break;
                }
            }

            break;
        case ACTIVITY_FOR_RESULT_INTERACTION_CHAT:
            // 转发分享结果
            if (data != null)
            {
                // An interaction card returned from another screen is shown here and posted as
                // type 8 to the returned user id.
                final String title = data.getStringExtra("title");
                String description = data.getStringExtra("description");
                String shareurl = data.getStringExtra("shareurl");
                String shareimg = data.getStringExtra("shareimg");
                final String userid = data.getStringExtra("userid");
                final ChatMessage shareInfo = showSelfInteractionTypeMsg(mFromUser, title, description, shareurl, shareimg);
                JSONObject object = new JSONObject();
                try
                {
                    object.put("title", title);
                    object.put("desc", description);
                    object.put("link", shareurl);
                    object.put("imgUrl", shareimg);
                    RequestChat.post(this, null, shareInfo.getReceiveType(),
                            8, userid, object, shareInfo,
                            InteractionShareHandler);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    T.showShort(this, "互动信息有误，请重新发送");
                    CAMApp.getInstance().resetMsgRecordDbHelper();
                }
            }

            break;
       
        
        case ACTIVITY_FOR_RESULT_TRANSMIT:
            if (data!=null)
            {
                // The target is a staff member when the result has a staff extra, otherwise a
                // group with its name.
                tramitGroupId=null;
                tramitGroupName=null;
                tramitStaffId = null;
                tramitSendId = null;
                
                if (data.hasExtra("staff"))
                {
                    sendtoStaff=(Staff)data.getSerializableExtra("staff");
                    tramitStaffId=sendtoStaff.getId();
                }
                else
                {
                    tramitGroupId=data.getStringExtra("group");
                    tramitGroupName=data.getStringExtra("group_name");
                }
                
                if (tramitGroupId==null)
                {
                    tramitSendId=tramitStaffId;
                }
                else
                {
                    tramitSendId=tramitGroupId;
                }
                
                // receiveType is overwritten with the target's type, and every branch below reads
                // it for the forwarded message.
                if(tramitGroupId==null)
                {
                    receiveType = 1;
                }
                else
                {
                    receiveType = 2;
                }
                // Branches on what the adapter stored when the user chose forward; each branch
                // clears the adapter's forward fields it used.
                switch (adapter.getTransmitType())
                {
                // 文字
                case MessageAdapter.TRANSMIT_TEXT:
                    
                    if (adapter.getTextTransmit() != null)
                    {
                        // The forwarded text is taken and cleared at once so a repeated result
                        // does not resend it.
                        String content = adapter.getTextTransmit();
                        adapter.setTextTransmit(null);
                        
                        ChatMessage message = new ChatMessage();
                        message.setMsgId(MD5
                                .encode(UUID.randomUUID().toString()));
                        message.setSendTime(CAMApp.getServerTime()
                                .getTime());
                        message.setUserId(tramitSendId);
                        if (receiveType == 1)
                        {
                            message.setUserName(GetUserUtil.getStaffName(
                                    CAMApp.getInstance().getTenant(),
                                    tramitSendId));
                        }
                        else
                        {
                            message.setUserName(GetUserUtil.getGroupName(
                                    CAMApp.getInstance().getTenant(),
                                    tramitSendId));
                        }
                        if (receiveType == 2)
                        {
                            message.setGroupId(mFromUser);
                        }
                        message.setReceiveType(receiveType);
                        message.setContent(content);
                        message.setMsgType(1);
                        message.setIsCome(0);
                        message.setSelfSend(true);
                        
                        // The message belongs to the target conversation, so it is not added to
                        // this list.
                        moveToLast();
                        ChatMessage msgRecent = CloneChatMessage
                                .cloneChatMessage4Recent(
                                        CAMApp.getInstance().getTenant(),
                                        message);
                        // The recent-list copy names the target group.
                        if (receiveType == 2)
                        {
                            msgRecent.setGroupId(tramitSendId);
                        }
                        
                        sendRecent(msgRecent);
                        
                        try
                        {
                            CAMApp.getInstance()
                                    .getMsgRecordDbHelper(
                                            CAMApp.getInstance().getTenant())
                                    .saveMsg(tramitSendId, message);
                        }
                        catch (MsgRecordException e)
                        {
                            e.printStackTrace();
                        }
                        
                        CAMApp.getInstance()
                                .getMsgRecentDbHelper(
                                        CAMApp.getInstance().getTenant())
                                .saveRecent(message);
                        
                        JSONObject object = new JSONObject();
                        try
                        {
                            object.put("text", content);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        
                        // Progress and server id go to hideTransmitProHandler.
                        RequestChat.post(this, null, receiveType,
                                1, tramitSendId,
                                object, message, hideTransmitProHandler);


                        // Opens the target conversation after the send is started.
                        Intent intent = null;
                        intent = new Intent(ChatActivity.this,
                                ChatActivity.class);
                        intent.putExtra("back_type", 1);
                        intent.putExtra("user", tramitSendId);
                        intent.putExtra("receive_type", receiveType);
                        intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                                .equals(tramitSendId) ? "系统管理员"
                                : GetUserUtil.getStaffName(CAMApp.getInstance()
                                        .getTenant(), tramitSendId))
                                : GetUserUtil.getGroupName(CAMApp.getInstance()
                                        .getTenant(), tramitSendId));
                        ChatActivity.this.startActivity(intent);
                        ChatActivity.this.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                    
                    break;
                // 文件
                case MessageAdapter.TRANSMIT_FILE:
                    
                    if (adapter.getFileTransmit() != null)
                    {
                        // Creates and stores the target's file message, then asks the server for
                        // an ossid for the file id; GetOssIdHandler finishes the forward.
                        tramitMessage = transmitSelfFileTypeMsg(adapter
                                .getFileTransmit(), tramitSendId);
                        adapter.getFileTransmit().getOssid();
                        getNewOssidIdByFileId(adapter.getFileTransmit()
                                .getId());
                    }
                    
                    break;
                
                // 图片
                case MessageAdapter.TRANSMIT_PIC:
                    
                    if (adapter.getPicTransmint() != null)
                    {
                        
                        // Status 0 or 2 copies the local picture and its small_ thumbnail under a
                        // new random name and uploads the copy; status 1 asks the server to copy
                        // the file instead.
                        switch (adapter.getStatusTransmit())
                        {
                        case 0:
                        case 2:
                            
                            adapter.getPicTransmint()
                                    .getFileId();
                            
                            ChatMessage message = new ChatMessage();
                            message.setMsgId(MD5.encode(UUID.randomUUID()
                                    .toString()));
                            
                            String oldPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + PhotoTransfer
                                            .getCamSuffixPicName(adapter
                                                    .getPicTransmint()
                                                    .getPicName());
                            // A new random name keeps the copy from overwriting the original.
                            String newName = MD5.encode(UUID.randomUUID()
                                    .toString());
                            String newPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + PhotoTransfer
                                            .getCamSuffixPicName(newName);
                            File oldDir = new File(oldPath);
                            File newDir = new File(newPath);
                            copyfile(oldDir, newDir, true);
                            
                            String oldSmallPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + "small_"
                                    + PhotoTransfer
                                            .getCamSuffixPicName(adapter
                                                    .getPicTransmint()
                                                    .getPicName());
                            String newSmallPath = FileUtils
                                    .getWaitUpImagePathDir(FileUtils.waitChatImageDir)
                                    + File.separator
                                    + "small_"
                                    + PhotoTransfer
                                            .getCamSuffixPicName(newName);
                            File oldSmallDir = new File(oldSmallPath);
                            File newSmallDir = new File(newSmallPath);
                            copyfile(oldSmallDir, newSmallDir, true);
                            
                            Bitmap bitMap = ImageUtils.tryGetBitmap(
                                    newSmallPath, -1, 1000000);
                            message.setSendTime(CAMApp.getServerTime()
                                    .getTime());
                            message.setUserId(tramitSendId);
                            
                            String cacheKey = ImageWorker
                                    .getInstance(ChatActivity.this)
                                    .generateCacheKey(
                                            "small",
                                            FileUtils.getPicName(newSmallPath),
                                            4);
                            // The thumbnail is cached under the new name so the target chat can
                            // show it before upload finishes.
                            ImageWorker.getInstance(ChatActivity.this)
                                    .putBitmap(cacheKey, bitMap);
                            
                            if (receiveType == 1)
                            {
                                message.setUserName(GetUserUtil.getStaffName(
                                        CAMApp.getInstance().getTenant(),
                                        tramitSendId));
                            }
                            else
                            {
                                message.setUserName(GetUserUtil.getGroupName(
                                        CAMApp.getInstance().getTenant(),
                                        tramitSendId));
                            }
                            if (receiveType == 2)
                            {
                                message.setGroupId(mFromUser);
                            }
                            message.setReceiveType(receiveType);
                            message.setMsgType(2);
                            message.setIsCome(0);
                            message.setSelfSend(true);
                            JSONObject object = new JSONObject();
                            try
                            {
                                object.put("picname", FileUtils.getPicName(newPath));
                                JSONArray array = new JSONArray();
                                array.put(object);
                                message.setContent(array.toString());
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            
                            ChatMessage msgRecent = CloneChatMessage
                                    .cloneChatMessage4Recent(
                                            CAMApp.getInstance().getTenant(),
                                            message);
                            
                            sendRecent(msgRecent);
                            // 保存到数据库中
                            try
                            {
                                CAMApp.getInstance()
                                        .getMsgRecordDbHelper(
                                                CAMApp.getInstance()
                                                        .getTenant())
                                        .saveMsg(tramitSendId, message);
                            }
                            catch (MsgRecordException e)
                            {
                                e.printStackTrace();
                                T.showShort(this,
                                        "消息数据被清除, 请重新发送");
                                CAMApp.getInstance().resetMsgRecordDbHelper();
                            }
                            
                            CAMApp.getInstance()
                                    .getMsgRecentDbHelper(
                                            CAMApp.getInstance().getTenant())
                                    .saveRecent(CloneChatMessage
                                            .cloneChatMessage4Recent(
                                                    CAMApp.getInstance().getTenant(),
                                                    message));
                            
                            // Fresh lists hold just this picture for the upload call and are
                            // cleared after it.
                            pathList = new ArrayList<String>();
                            pathList.add(newName);
                            chatMsgList = new ArrayList<ChatMessage>();
                            chatMsgList.add(message);
                            new PhotoTransfer(this, CAMApp.getInstance())
                                    .uploadImgList(pathList,
                                            message.getMsgId(), CAMApp
                                                    .getServerTime()
                                                    .getTime(), chatMsgList);
                            pathList.clear();
                            chatMsgList.clear();
                            
                            adapter.setPicTransmint(null);
                            adapter.setContentTransmint(null);
                            
                            Intent intent = null;
                            intent = new Intent(ChatActivity.this,
                                    ChatActivity.class);
                            
                            // This intent has no back_type, so the target chat uses the default
                            // back text.
                            intent.putExtra("user", tramitSendId);
                            intent.putExtra("receive_type", receiveType);
                            intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                                    .equals(tramitSendId) ? "系统管理员"
                                    : GetUserUtil.getStaffName(CAMApp
                                            .getInstance().getTenant(),
                                            tramitSendId))
                                    : GetUserUtil.getGroupName(CAMApp
                                            .getInstance().getTenant(),
                                            tramitSendId));
                            ChatActivity.this.startActivity(intent);
                            
                            break;
                        case 1:
                            adapter.getPicTransmint()
                                    .getOssid();
                            getFileIdByFileId(adapter.getPicTransmint()
                                    .getFileId());
                            break;
                        default:
                            break;
                        }
                    }
                    
                    break;
                
                // 富文本
                case MessageAdapter.TRANSMIT_RICHTEXT:
                    // Sends one COPYFILE request per image; GetFileIdByFileIdRichTextHandler waits
                    // until all ids have arrived.
                    filedIdCount = adapter.getImagesTransmit().size();
                    fileIds = new ArrayList<String>();
                    for (int i = 0; i < filedIdCount; i++)
                    {
                        String fileId = ((RichTextImage) adapter.getImagesTransmit()
                                .get(i)).fileid;
                        // 获取富文本内图片的 fileId
                        getFileIdByFileIdRichText(fileId);
                    }
                    break;
                
                // 位置分享
                case MessageAdapter.TRANSMIT_LOCATION:
                    String address = adapter.getAddressTransmit();
                    // Accuracy is narrowed to int for ChatLocation.
                    int accuracy = (int) adapter.getAccuracyTransmit();
                    double lat = adapter.getLatTransmit();
                    double lng = adapter.getLngTransmit();
                    ChatLocation location = new ChatLocation(lat, lng, accuracy,
                        address);
                    
                    ChatMessage message = new ChatMessage();
                    message.setMsgId(MD5.encode(UUID.randomUUID().toString()));
                    message.setSendTime(CAMApp.getServerTime().getTime());
                    message.setUserId(tramitSendId);
                    if (receiveType == 1)
                    {
                        message.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
                                .getTenant(), tramitSendId));
                    }
                    else
                    {
                        message.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
                                .getTenant(), tramitSendId));
                    }
                    message.setMsgType(4);
                    message.setIsCome(0);
                    message.setReceiveType(receiveType);
                    message.setLocation(location);
                    message.setContent(location.toString());
                    message.setSelfSend(true);
                    
                    moveToLast();
                    sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance()
                            .getTenant(), message));
                    try
                    {
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .saveMsg(tramitSendId, message);
                    }
                    catch (MsgRecordException e)
                    {
                        e.printStackTrace();
                        T.showShort(this, "消息数据被清除, 请重新发送");
                        CAMApp.getInstance().resetMsgRecordDbHelper();
                    }
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                            .saveRecent(
                                    CloneChatMessage.cloneChatMessage4Recent(CAMApp
                                            .getInstance().getTenant(), message));

                    msgOffset++;
                    
                    JSONObject object = new JSONObject();
                    try
                    {
                        object.put("lat", lat);
                        object.put("lng", lng);
                        object.put("address", address);
                        
                        RequestChat.post(this, null, receiveType,
                                4, tramitSendId, object, message,
                                hideTransmitProHandler);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        T.showShort(this, "位置信息有误，请重新发送");
                    }
                 
                    Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
                    intent.putExtra("back_type", 1);
                    intent.putExtra("user", tramitSendId);
                    intent.putExtra("receive_type", receiveType);
                    intent.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                            .equals(tramitSendId) ? "系统管理员"
                            : GetUserUtil.getStaffName(CAMApp.getInstance()
                                    .getTenant(), tramitSendId))
                            : GetUserUtil.getGroupName(CAMApp.getInstance()
                                    .getTenant(), tramitSendId));
                    ChatActivity.this.startActivity(intent);
                    ChatActivity.this.overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                
                    break;
                
                case MessageAdapter.TRANSMIT_INTERATION:// 互动消息
                    String title = adapter.getTitleTransmit();
                    String description = adapter.getExplainTransmit();
                    String shareurl = adapter.getLinkTransmit();
                     String shareimg = adapter.getImageUrlTransmit();
                     
                     final String userid = tramitSendId;
                     // showSelfInteractionTypeMsg adds the card to this screen's list and stores
                     // it under the target id.
                     final ChatMessage shareInfo = showSelfInteractionTypeMsg(userid, title, description, shareurl, shareimg);
                     
                     object = new JSONObject();
                     try
                     {
                         object.put("title", title);
                         object.put("desc", description);
                         object.put("link", shareurl);
                         object.put("imgUrl", shareimg);
                         RequestChat.post(this, null, shareInfo.getReceiveType(),
                                 8, userid, object, shareInfo,
                                 InteractionShareHandler);
                     }
                     catch (JSONException e)
                     {
                         e.printStackTrace();
                         T.showShort(this, "互动信息有误，请重新发送");
                         CAMApp.getInstance().resetMsgRecordDbHelper();
                     }
                    Intent intent2 = new Intent(ChatActivity.this, ChatActivity.class);
                    intent2.putExtra("back_type", 1);
                    intent2.putExtra("user", tramitSendId);
                    intent2.putExtra("receive_type", receiveType);
                    intent2.putExtra("user_name", receiveType == 1 ? ("00000000000000000000000000000000"
                            .equals(tramitSendId) ? "系统管理员"
                            : GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
                                    tramitSendId)) : GetUserUtil.getGroupName(CAMApp
                            .getInstance().getTenant(), tramitSendId));
                    ChatActivity.this.startActivity(intent2);
                    ChatActivity.this
                            .overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                
                case MessageAdapter.TRANSMIT_HISTORY:// 历史消息
                    // A history forward reuses the original history message id for the new
                    // message.
                    String historyMsgId = adapter.hisMsgId4Transmint;

                    if (!TextUtils.isEmpty(historyMsgId))
                    {
                        String content2 = adapter.getContentTransmint();
                        
                        adapter.setContentTransmint(null);
                        adapter.hisMsgId4Transmint = null;
                        
                        ChatMessage message1 = new ChatMessage();
                        message1.setMsgId(historyMsgId);
                        message1.setSendTime(CAMApp.getServerTime().getTime());
                        message1.setUserId(tramitSendId);
                        if (receiveType == 1)
                        {
                            message1.setUserName(GetUserUtil.getStaffName(
                                    CAMApp.getInstance().getTenant(), tramitSendId));
                        }
                        else
                        {
                            message1.setUserName(GetUserUtil.getGroupName(
                                    CAMApp.getInstance().getTenant(), tramitSendId));
                        }
                        if (receiveType == 2)
                        {
                            message1.setGroupId(mFromUser);
                        }
                        message1.setReceiveType(receiveType);
                        message1.setContent(content2);
                        message1.setMsgType(1);
                        message1.setIsCome(0);
                        message1.setSelfSend(true);
                        
                        moveToLast();
                        ChatMessage msgRecent = CloneChatMessage.cloneChatMessage4Recent(
                                CAMApp.getInstance().getTenant(), message1);
                        
                        sendRecent(msgRecent);
                        
                        try
                        {
                            CAMApp.getInstance()
                                    .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                    .saveMsg(tramitSendId, message1);
                        }
                        catch (MsgRecordException e)
                        {
                            e.printStackTrace();
                        }
                        
                        CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                                .saveRecent(message1);
                        
                        // post4Transmit takes the target list and a list holding only the history
                        // message id.
                        ArrayList<ChatMessage> m = new ArrayList<ChatMessage>();
                        ChatMessage msg1 = new ChatMessage();
                        msg1.setReceiveType(receiveType);
                        msg1.setUserId(tramitSendId);
                        m.add(msg1);
                        
                        ArrayList<ChatMessage> m1 = new ArrayList<ChatMessage>();
                        ChatMessage msg2 = new ChatMessage();
                        msg2.setMsgId(historyMsgId);
                        m1.add(msg2);
                        
                        // The overlay stays until transmitHandler4His gets the reply.
                        Helper.waitingOn(baffleLayout);
                        RequestChat.post4Transmit(ChatActivity.this, m, transmitHandler4His, m1,
                                false, null);
                    }
                    
                    break;
                
                default:
                    break;
                }
            }
            
            break;
        
        // Any ACTIVITY_FOR_RESULT_TRANSMIT_MULTI result leaves multi-select mode, whatever its
        // result code or data.
        case ACTIVITY_FOR_RESULT_TRANSMIT_MULTI:
            // Any result for this code leaves multi-select, whatever the result code or data.
            exitMulti();
            break;
            
        
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Posts {"fileid": id} to the GetOssid endpoint; the reply goes to GetOssIdHandler for the
	 * file forward.
	 */
	private void getNewOssidIdByFileId(String aUdrlStr) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aUdrlStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetOssid));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetOssidByFileIdTask(ChatActivity.this, GetOssIdHandler).execute(httpJson);
	}

	/**
	 * Posts {"fileid": id} to the COPYFILE endpoint; the reply goes to GetFileIdByFileIdHandler
	 * for the picture forward.
	 */
	private void getFileIdByFileId(String aFileId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aFileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.COPYFILE));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetFileIdByFileIdTask(ChatActivity.this, GetFileIdByFileIdHandler).execute(httpJson);
	}

	/**
	 * Same request as getFileIdByFileId, but each reply goes to the rich-text handler, which
	 * counts the ids.
	 */
	private void getFileIdByFileIdRichText(String aFileId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aFileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.COPYFILE));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetFileIdByFileIdTask(ChatActivity.this, GetFileIdByFileIdRichTextHandler).execute(httpJson);
	}

	/**
	 * Shows and stores an outgoing file message in this conversation and returns it. The new id
	 * links the message and the FileBean's chat info; the bean is set to status 6 with a
	 * description built from the recipient.
	 */
	private ChatMessage showSelfFileTypeMsg(FileBean aFileBean) {
		ChatMessage msg = new ChatMessage();
		String id = MD5.encode(UUID.randomUUID().toString());
		msg.setMsgId(id);
		msg.setSendTime(CAMApp.getServerTime().getTime());
		msg.setUserId(mFromUser);
		if (receiveType == 1) {
			msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), mFromUser));
		} else {
			msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
					.getTenant(), mFromUser));
		}
		if (receiveType == 2) {
			msg.setGroupId(mFromUser);
		}
		msg.setMsgType(6);
		msg.setIsCome(0);
		msg.setReceiveType(receiveType);
		aFileBean.setStatus(6);
		aFileBean.setDate(CAMApp.getServerTime().getTime());
		aFileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
				receiveType, mFromUser, id));
		String fileDesc = com.cyvonia.cam.android.communication.util.GetUserUtil
				.getFileDesc(receiveType, mFromUser);
		// The description is empty when no recipient text is found.
		aFileBean.setDescription(StringUtil.isEmpty(fileDesc) ? ""
				: ("发给" + fileDesc));
		msg.setContent(aFileBean.toString());
		msg.setSelfSend(true);
		adapter.upDateMsg(msg);

		moveToLast();

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		try {
			CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}
		CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		// Also records the message in the recent-file database.
		CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).replaceFileByMsg(msg);
		msgOffset++;
		return msg;
	}

	/**
	 * Builds, shows and stores an outgoing type 8 card for aUserId. buildHtmlBody takes the last
	 * four arguments as title, desc, link and imgUrl.
	 */
	public ChatMessage showSelfInteractionTypeMsg(String aUserId,
												  String aTitle, String aSummary, String aContent, String aUrl) {
		ChatMessage msg = new ChatMessage();
		String id = MD5.encode(UUID.randomUUID().toString());
		msg.setMsgId(id);
		msg.setSendTime(CAMApp.getServerTime().getTime());
		msg.setUserId(aUserId);
		if (receiveType == 1) {
			msg.setUserName(com.cyvonia.cam.android.communication.util.GetUserUtil
					.getStaffName(CAMApp.getInstance().getTenant(), aUserId));
		} else {
			msg.setUserName(com.cyvonia.cam.android.communication.util.GetUserUtil
					.getGroupName(CAMApp.getInstance().getTenant(), aUserId));
		}
		if (receiveType == 2) {
			msg.setGroupId(mFromUser);
		}
		msg.setMsgType(8);
		msg.setIsCome(0);
		msg.setReceiveType(receiveType);
		msg.setSelfSend(true);
		msg.setContent(buildHtmlBody(aTitle, aSummary, aContent, aUrl)
				.toString());
		adapter.upDateMsg(msg);

		moveToLast();

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		try {
			CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(aUserId, msg);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}
		CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).replaceFileByMsg(msg);
		msgOffset++;
		return msg;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			resetFaceBtn();
			imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
			showChatToolLayout(false);
			showFaceLayout(false);
			break;
		case R.id.msg_et:
			resetFaceBtn();
			imm.showSoftInput(msgEt, 0);
			showChatToolLayout(false);
			showFaceLayout(false);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		MsgPagerNum++;

		List<ChatMessage> listMsg = initMsgData();
		if (listMsg.size() > 0) {
			listMsg.get(0).setTimeVisible(true);
			if (adapter.getMessageList() != null
					&& adapter.getMessageList().size() > 0) {
				long last = lastVisibleTime(listMsg);
				long first = adapter.getMessageList().get(0).getSendTime();
				// The current first message hides its time when it is within 2 minutes of the last
				// shown time in the older page. Example: shown time 10:00:00 and first message
				// 10:01:30 differ by 90000 ms, so the label is hidden.
				if (first - last < 120000) {
					adapter.getMessageList().get(0).setTimeVisible(false);
				}
				listMsg.addAll(adapter.getMessageList());
			}
			int oldcount = adapter.getCount();
			boolean isMultiSelect = adapter.isMultiSelect;
			HashMap<String, ChatMessage> selectMap = adapter.selectMap;
			adapter = new MessageAdapter(this, listMsg, mMsgListView);
			adapter.mFromUser = mFromUser;
			adapter.adapterHandler = adapterHandler;
			adapter.setReceiveType(receiveType);
			adapter.isMultiSelect = isMultiSelect;
			adapter.selectMap = selectMap;
			if (isMultiSelect) {
				adapter.notifyDataSetChanged();
			}
			mMsgListView.setAdapter(adapter);
			mMsgListView.stopRefresh();
			// Example: 20 messages before and 20 loaded gives 40 rows, so row 19 is selected, the
			// last of the older page.
			mMsgListView.setSelection(adapter.getCount() - oldcount - 1);
			MsgPagerNum++;

		} else {
			mMsgListView.stopRefresh();
		}
	}

	@Override
	public void updateBottom(boolean isBottom) {
		this.isOnTheBottom = isBottom;
		if (isBottom) {
			noReadCount = 0;
			notReadTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the send time of the last message with a visible time label, or 0 when none has one,
	 * which leaves the next time label visible.
	 */
	private long lastVisibleTime(List<ChatMessage> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isTimeVisible()) {
				return list.get(i).getSendTime();
			}
		}
		return 0;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if(adapter.isMultiSelect){
				exitMulti();
				return true;
			}
			if (!isFaceShow && !isChatToolShow) {
				backAction();
				return true;
			} else {
				if (isFaceShow) {
					resetFaceBtn();
					showFaceLayout(false);
				}
				if (isChatToolShow) {
					showChatToolLayout(false);
				}
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Unregisters the screen's receivers, returns type 3 as the result, then either brings
	 * fromClass to the front with this conversation's data or finishes.
	 */
	private void backAction() {
		unRegisterPickPhotoReceiver();
		unRegisterUpdateProReceiver();
		if (isFromPush) {
			// 通知移除该联系人的消息已读角标
			Intent intent = new Intent("remove_read_dot_filter");
			intent.putExtra("user", mFromUser);
			sendBroadcast(intent);
		}
		CAMApp.getInstance().userId = null;
		unregisterMsgReceiver();
		unRegisterFileProReceiver();
		unRegisterFile2YunShareReceiver();
		unRegisterInteraction2YunShareReceiver();
		Intent aData = new Intent();
		aData.putExtra("type", 3);
		setResult(Activity.RESULT_OK, aData);
		if (!TextUtils.isEmpty(fromClass)) {

			Class clazz = null;
			try {
				// An unknown class name falls back to finishing.
				clazz = Class.forName(fromClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (clazz == null) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

				return;
			}
			Intent intent = new Intent(this, clazz);
			// REORDER_TO_FRONT reuses a running instance of that screen; recordLoc and the
			// conversation go with it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ChatMessage cMessage = new ChatMessage();
			cMessage.setReceiveType(receiveType);
			cMessage.setUserName(mFromUserName);
			cMessage.setUserId(mFromUser);
			intent.putExtra("extra_recordloc", recordLoc);
			intent.putExtra("extra_data", cMessage);
			intent.putExtra("extra_backintent", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			fromClass = null;
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Keeps isFaceShow equal to the panel's visibility; nothing happens before the view is found.
	 */
	private void showFaceLayout(boolean show) {
		if (faceLinearLayout != null) {
			if (show) {

				faceLinearLayout
						.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				faceLinearLayout
						.setVisibility(View.GONE);
				isFaceShow = false;

			}
		}
	}

	/**
	 * Keeps isChatToolShow equal to the panel's visibility.
	 */
	private void showChatToolLayout(boolean show) {
		if (chatToolLinearLayout != null) {
			if (show) {
				chatToolLinearLayout
						.setVisibility(View.VISIBLE);
				isChatToolShow = true;
			} else {
				chatToolLinearLayout
						.setVisibility(View.GONE);
				isChatToolShow = false;
			}
		}

	}

	private void resetFaceBtn() {
		if (faceBtn != null) {
			faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
		}
	}

	// 群组不在本地群组列表中时视为不存在，人员消息总是存在
	private boolean isGroupNotExist(int receiveType, String userId) {
		// Persons always count as existing; a group must be in the tenant's local group map.
		if (receiveType == 1) {
			return false;
		} else {
			return !CAMApp.getInstance()
					.getGroupMap(CAMApp.getInstance().getTenant(), false).containsKey(mFromUser);
		}
	}
	private static final int IMAGE_PHOTO = 1;

	/**
	 * With storage mounted, asks the user before requesting camera and storage permissions; a
	 * grant opens the camera, a denial shows the settings dialog.
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			final CustomDialog mDialog= new CustomDialog(ChatActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n沟通时发送拍照的图片需要获取拍照权限和文件存储权限，是否允许申请拍照权限和文件存储权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();

					NewPhotoUitl.cameraIsCanUse(ChatActivity.this, new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							doTakePhoto();
						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
							super.onPermissionDenied(deniedPermissions);
							Helper.showGoSettingDlg(ChatActivity.this, deniedPermissions);

						}
					});

				}

			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}

			});
			mDialog.showDialog();
		} else {
			T.showShort(ChatActivity.this, "没有可用的存储卡");
		}
	}

	/**
	 * Names the photo file from the current time with a .cam extension. An empty model name or
	 * Helper.isNeedSysCamera chooses the system camera with EXTRA_OUTPUT, others use
	 * CaptureInspectionActivity; all return as IMAGE_PHOTO.
	 */
	protected void doTakePhoto() {
		try {
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String phoneModel = "";
			try {
				phoneModel = Build.MODEL;
			} catch (Throwable e) {
			}
			if (StringUtil.isEmpty(phoneModel)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				// From Android 7.0 a content URI from FileProvider with read permission is passed,
				// since file URIs may not be shared with other apps there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile));
				} else {    //否则使用Uri.fromFile(file)方法获取Uri
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				startActivityForResult(intent, IMAGE_PHOTO);
			} else if (Helper.isNeedSysCamera()) {// 增加系统相机处理

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile));
				} else {    //否则使用Uri.fromFile(file)方法获取Uri
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				startActivityForResult(intent, IMAGE_PHOTO);
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 4);
				intent.setClass(this, CaptureInspectionActivity.class);
				startActivityForResult(intent, IMAGE_PHOTO);
			}

		} catch (Exception e) {

			T.showShort(this, "未找到系统相机程序");
		}
	}

	/**
	 * Unregister errors, such as for a receiver never registered, are ignored.
	 */
	private void unRegisterPickPhotoReceiver() {
		if (pickPhotoReceiver != null) {
			try {
				unregisterReceiver(pickPhotoReceiver);
			} catch (Throwable e) {
			}
		}
	}

	private void registerPickPhotoSuc() {
		IntentFilter intentFilter = new IntentFilter(
				"pickphoto_finish_intent_filter");
		pickPhotoReceiver = getPickPhotoReceiverInstance();
		registerAppReceiver(pickPhotoReceiver, intentFilter);
	}

	/**
	 * Receivers registered in onResume; the message and delete receivers are handled separately.
	 */
	private void unRegisterResumeReceivers() {
		unRegisterPickPhotoReceiver();
		unRegisterUpdateProReceiver();
		unRegisterFileProReceiver();
		unRegisterFile2YunShareReceiver();
		unRegisterInteraction2YunShareReceiver();
	}

	/**
	 * True only when every listed permission is granted.
	 */
	private boolean hasPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private PickPhotoReceiver getPickPhotoReceiverInstance() {
		if (pickPhotoReceiver == null) {
			pickPhotoReceiver = new PickPhotoReceiver();
		}
		return pickPhotoReceiver;
	}

	/**
	 * Scrolls after 100 ms, reading the row count when it runs so rows added just before are
	 * included.
	 */
	private void moveToLast() {
		Handler handler = new Handler(this.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(adapter != null && mMsgListView != null){
					mMsgListView.setSelection(adapter.getCount() - 1);
				}
			}
		}, 100);
	}

	/**
	 * Handles the press-to-speak touch events: down starts recording, move toggles between the
	 * cancel and recording hints, up or cancel either discards or sends, and other pointers are
	 * ignored.
	 */
	private boolean speakClick(View view, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(!FileUtils.isCanUseSD()){
				T.showShort(this, "请检查内存是否正常");
				return false;
			}
			try {
				view.setPressed(true);
				// The wake lock is held only while recording; every exit path below releases it.
				wakeLock.acquire();
				recordingContainer.setVisibility(View.VISIBLE);
				recordingHint.setText("向上滑动取消发送");
				recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				voiceRecorder.startRecording(null, CAMApp.getInstance());
			} catch (Exception e) {
				view.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
				T.showShort(this, "录音失败");
				return false;
			}

			return true;
		case MotionEvent.ACTION_MOVE:
			if (voiceRecorder != null && voiceRecorder.isRecording()) {
				// Y is relative to the button, so a finger more than 200 px above its top is in
				// the cancel zone.
				if (event.getY() < -200) {//手指向上移动
					voiceRecorder.setPrepareStop(true);
					makeMicImageCancel();
					micVolumeImage.setVisibility(View.GONE);
					pressSpeakBtn.setText("松开手指，取消发送");
					recordingHint.setText("松开手指，取消发送");
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					voiceRecorder.setPrepareStop(false);
					makeMicImageRecording();
					micVolumeImage.setVisibility(View.VISIBLE);
					pressSpeakBtn.setText("松开 结束");
					recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
					// Near the limit the hint shows the seconds left instead of the slide hint.
					if(!voiceRecorder.hasTowardsMax()){
						recordingHint.setText("手指上滑，取消发送");
					}else{
						recordingHint.setText("还可以说"+String.valueOf(voiceRecorder.getRestSeconds())+"秒");
					}
				}
			}else{
				pressSpeakBtn.setText("按住 说话");
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			view.setPressed(false);
			pressSpeakBtn.setText("按住 说话");
			recordingContainer.setVisibility(View.INVISIBLE);
			if (wakeLock.isHeld())
				wakeLock.release();
			if (event.getY() < -200) {
				// discard the recorded audio.
				voiceRecorder.discardRecording();
			} else {
				// stop recording and send voice file
				 if(voiceRecorder.isRecording()){
					 try{
						 // Unlike the auto-stop path, the real recorded length is sent.
						 int time = voiceRecorder.stopRecoding();
							 if(time > 0){
								 ChatMessage msg = new ChatMessage();
									msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
									msg.setSendTime(CAMApp.getServerTime().getTime());
									msg.setUserId(mFromUser);
									
									if(receiveType == 1){
										msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), mFromUser));
									}else{
										msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), mFromUser));
									}
									if(receiveType == 2)msg.setGroupId(mFromUser);
									msg.setReceiveType(receiveType);
									msg.setMsgType(3);
									msg.setIsCome(0);
									msg.setSelfSend(true);
									adapter.upDateMsg(msg);
									mMsgListView.setSelection(adapter.getCount() - 1);
									msgOffset++;
									JSONObject obj = new JSONObject();
									try {
										obj.put("picname", FileUtils.getPicName(voiceRecorder.getVoiceFileName()));
										obj.put("length", time);
										JSONArray ja = new JSONArray();
										ja.put(obj);
										msg.setContent(ja.toString());
										sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(),msg));
										
										try {
											CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
										} catch (MsgRecordException e1) {
											e1.printStackTrace();
											T.showShort(this, "消息数据被清除, 请重新发送");
											CAMApp.getInstance().resetMsgRecordDbHelper();
										}
										
										CAMApp.getInstance().getMsgRecentDbHelper(CAMApp
												.getInstance().getTenant()).saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(),msg));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									//开始上传
									voicePathList.add(voiceRecorder.getVoiceFilePath());
									voiceChatMsgList.add(msg);
									PhotoTransfer pt = new PhotoTransfer(this,CAMApp.getInstance());
									pt.uploadVoiceList(voicePathList,msg.getMsgId(),time,CAMApp.getServerTime().getTime(),voiceChatMsgList);
									voicePathList.clear();
									voiceChatMsgList.clear();
							 }else{
								 T.showShort(CAMApp.getInstance(), "录音时间太短");
							 }
					 }catch(Exception e){
						 e.printStackTrace();
					 }
					 
				}
			}
			return true;
		// Extra fingers are consumed without changing the recording.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_2_UP:
			return true;
		default:
			CAMLog.v("respone chatactivity" , "press btn ontouch into default" + event.getAction());
			// Any other action hides the overlay and discards the recording.
			recordingContainer.setVisibility(View.INVISIBLE);
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();
			return false;
		}
	}

	/**
	 * Sends the message as a one-element list on intent_filter_chat_receive, the action this
	 * screen's MsgReceiver also listens on.
	 */
	private void sendRecent(ChatMessage mes) {
		Intent recentIntent = new Intent("intent_filter_chat_receive");
		ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
		msgList.add(mes);
		recentIntent.putExtra("extra_msg_list", msgList);
		sendBroadcast(recentIntent);
	}

	private void unregisterMsgReceiver() {
		if(msgReceiver != null){
			try{
				unregisterReceiver(msgReceiver);
			}catch(Throwable e){
				
			}
		}
	}
	
	/**
	 * 注册聊天界面的广播接收者
	 */
	private void registerMsgReceiver(){
		IntentFilter filter = new IntentFilter("intent_filter_chat_receive");
		registerAppReceiver(getMsgReceiverInstance(), filter);
	}
	
	/**
	 * From API 33 the receiver is registered as not exported, so only this app can reach it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if(Build.VERSION.SDK_INT >= 33){
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}
	}
	
	private MsgReceiver getMsgReceiverInstance(){
		if(msgReceiver == null){
			msgReceiver = new MsgReceiver();
		}
		return msgReceiver;
	}
	
	/**
	 * 根据消息类型生成消息的摘要文本
	 * @param message
	 */
	private String getMsgContent(ChatMessage message){
		switch(message.getMsgType()){
		case 1:
			return message.getContent();
		case 2:
			return "[图片]";
		case 3:
			return "[语音]";
		case 4:
			return "[位置]";
		case 5:
			return message.getContent();
		case 6:
			FileBean bean = JSONParseHelper.parseFileBody(message.getContent());
			if(bean != null){
				return "[文件]" + TextFormateUtil.getChatFileName(bean.getName());
			}
			return "[文件]";
		case 8:
			return "[调查]";
		case 1997:
			return JSONParseHelper.parseRichTextChars(message.getContent());
		default:
			return "给您发来新消息";
		}
	}
	
	private void unRegisterDelMsgReceiver(){
		try{
			if(delMsgReceiver != null)this.unregisterReceiver(delMsgReceiver);
		}catch(Throwable e){
			
		}
	}
	
	private void registerDelMsgReceiver(){
		IntentFilter filter = new IntentFilter("del_chatmsg_filter");
		registerAppReceiver(getDelMsgReceiverInstance(), filter);
	}
	
	private DelMsgReceiver getDelMsgReceiverInstance(){
		if(delMsgReceiver == null){
			delMsgReceiver = new DelMsgReceiver();
		}
		return delMsgReceiver;
	}
	
	private UpdateProgressReceiver getUpdateProgressReceiver(){
		if(updateProgressReciver == null){
			updateProgressReciver = new UpdateProgressReceiver();
		}
		return updateProgressReciver;
	}
	
	private void unRegisterUpdateProReceiver(){
		if(updateProgressReciver != null){
			try{
				unregisterReceiver(updateProgressReciver);
			}catch(Throwable e){
				
			}
		}
	}
	
	private void registerUpdateProReceiver(){
		IntentFilter filter = new IntentFilter("update_chat_progress_intent_filter");
		registerAppReceiver(getUpdateProgressReceiver(), filter);
	}
	

	/**
	 * 在不是刚打开的聊天界面，收到消息之后显示在上面Bar的显示器
	 * @param content
	 */
	private void showOtherMsg(final String content,final String userId,final String userName, final int receiveType,String imageUrl){
		// The handler is created on first use and any old clear task is dropped with it.
		if(showOtherMsgHandler == null){
			showOtherMsgHandler = new Handler();
			otherMsgClearRunnable = null;
		}
		if(content != null){
			// The tag holds the message id passed in the last argument; MsgReceiver compares it to
			// hide the banner for a recalled or read message.
			otherShowMsgView.setTag(imageUrl);
			otherShowMsgView.setVisibility(View.VISIBLE);
			otherShowMsgView.setText(EmotionConvertUtil.convertNormalStringToSpannableString(this,content));
			otherShowMsgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the banner opens that conversation and clears its unread dot.
					Intent intent = new Intent(ChatActivity.this,ChatActivity.class);
					intent.putExtra("user", userId);
					intent.putExtra("receive_type", receiveType);
					intent.putExtra("user_name", userName);
					startActivity(intent);
					Intent intents = new Intent("remove_read_dot_filter");
					intents.putExtra("user", userId);
					sendBroadcast(intents);
				}
			});
			if(otherMsgClearRunnable != null){
				try{
					showOtherMsgHandler.removeCallbacks(otherMsgClearRunnable);
				}catch(Throwable e){}
			}
			otherMsgClearRunnable =	new Runnable() {
				
				@Override
				public void run() {
					otherShowMsgView.setVisibility(View.GONE);
				}
			};
			showOtherMsgHandler.postDelayed(otherMsgClearRunnable, 12000);
		}else{
			otherShowMsgView.setVisibility(View.GONE);
		}
	}
	
	private HideGroupsDetail getHideGroupsDetail(){
		if(mHideGroupsDetail == null){
			mHideGroupsDetail = new HideGroupsDetail();
		}
		return mHideGroupsDetail;
	}
	
	/**
	 * 依据type决定ChatActivity中左上角的返回内容
	 * @param type
	 */
	private void decideBackText(int type){
		if(backTextView != null){
			switch(type){
			case 2:
				backTextView.setText(R.string.commu_orga);
				break;
			case 3:
				backTextView.setText(R.string.commu_group);
				break;
			case 4:
				backTextView.setText(R.string.commu_mates);
				break;
			case 1:
				backTextView.setText(R.string.commu_commu);
				break;
			case 101:
				backTextView.setText(R.string.search);
				break;
			case 14:
				backTextView.setText(R.string.open_file);
				break;
			case 6:
				backTextView.setText(R.string.member);
				break;
			default:
				backTextView.setText(R.string.back);
				break;
			}
		}
	}
	
	/**
	 * Shows the send button with a 60 dp width and sets status 2.
	 */
	private void changeVoice2Send(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_selector);
			sendBtn.setText(R.string.feedback_send);
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 60));
			voiceBtnStatus = 2;
		}
	}
	
	/**
	 * Shows the voice icon and sets status 0.
	 */
	private void changeSend2Voice(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_voice_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			voiceBtnStatus = 0;
		}
	}
	
	/**
	 * Enters voice input: hides the text box, shows press-to-speak, closes the keyboard and
	 * panels, and sets status 1.
	 */
	private void changeVoice2Keyboard(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_keyboard_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			msgEt.setVisibility(View.GONE);
			pressSpeakBtn.setVisibility(View.VISIBLE);
			voiceBtnStatus = 1;
			try{
				faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				showChatToolLayout(false);
				showFaceLayout(false);
			}catch(Throwable e){}
		}
	}
	
	/**
	 * Leaves voice input, optionally opening the keyboard with SHOW_FORCED, and sets status 0.
	 */
	private void changeKeyboard2Voice(boolean showKeyboard){//是否显示出键盘来
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_voice_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			msgEt.setVisibility(View.VISIBLE);
			pressSpeakBtn.setVisibility(View.GONE);
			if(showKeyboard){
				msgEt.requestFocus();
				msgEt.setFocusable(true);
				imm.showSoftInput(msgEt, 2);
			}
			voiceBtnStatus = 0;
		}
	}
	
	/**
	 * Mic image size: the cancel image is wider. With w of 380 px the width is 380*197*141/60160 =
	 * 175 while cancelling and 124 while recording, and the height is 199 in both.
	 */
	private RelativeLayout.LayoutParams getLayoutParams(boolean isRecording){
		if(isRecording){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recordingContainerWidth *  197  * 141 / 60160, recordingContainerWidth *  197 / 376);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			return layoutParams;
		}else{
			return new RelativeLayout.LayoutParams(recordingContainerWidth *  197  * 100 / 60160, recordingContainerWidth *  197 / 376);
		}
		
	}

	/**
	 * Runs after a voice download ends; the open conversation scrolls and counts a row, any other
	 * conversation gets a banner.
	 */
	private void updateMsgViewByVoice(ChatMessage chatMessage) {
		if (StringUtil.isEmpty(mFromUser))
			return;
		if (mFromUser.equals(chatMessage.getUserId())) {
			if (adapter == null) {
				if (mMsgListView == null)
					mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
				adapter = new MessageAdapter(this, initMsgData(), mMsgListView);
				adapter.mFromUser = mFromUser;
				adapter.adapterHandler = adapterHandler;
				adapter.setReceiveType(receiveType);
			}
			moveToLast();
			msgOffset += 1;
		} else {
			String name = GetUserUtil.getUserName(chatMessage);
			String body = StringUtil.isEmpty(name) ? "" : name + "：";
			showOtherMsg(body + "[语音]", chatMessage.getUserId(), name,
					chatMessage.getReceiveType(), chatMessage.getMsgId());
		}
	}

	/**
	 * Skips a voice already being downloaded, keyed by the PictureDownload name and the voice
	 * name. A voice with a file id gets a download URL first; one without goes through
	 * DownloadVoiceTask.
	 */
	private void startVoiceDownLoad(ChatMessage chatMessage, String memo) {
		VoiceBody voiceBody = JSONParseHelper
				.parseVoiceBodyFromArrayString(chatMessage.getContent(), memo);
		if (CAMApp.getInstance().getAsyncTaskMap()
				.containsKey(RequestURL.Path.PictureDownload.name() + "_" + voiceBody.getVoice()))
			return;

		if (!StringUtil.isEmpty(voiceBody.getFileId())) {
			startDownVoice(chatMessage, voiceBody, new DownVoiceCallBack());
		} else {
			DownloadVoiceTask downloadVoice = new DownloadVoiceTask(
					chatMessage, voiceBody, memo);
			DownloadVoiceTask.VoiceDownloadCallBack downCallBack = new DownVoiceCallBack();
			downloadVoice.setVoiceDownCallBack(downCallBack);
			downloadVoice.execute("");
		}
	}

	/**
	 * Posts the file id to DiskGetUrl on the unlimited pool; GetUrlHandler downloads from the
	 * returned URL. Failures to build the request report onFail at once.
	 */
	private void startDownVoice(ChatMessage chatMessage, VoiceBody voiceBody,
			DownVoiceCallBack callBack) {
		try {
			HttpJson httpJson = null;
			GetDownloadUrlTask task = new GetDownloadUrlTask(this,
					new GetUrlHandler(voiceBody, chatMessage, callBack), null,
					null);
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.DiskGetUrl));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("fileid", voiceBody.getFileId());
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"utf-8");
			httpPost.setEntity(entity);
			httpJson = new HttpJson(httpPost);
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					httpJson);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFail(chatMessage);
			CAMLog.v("respone chatactivity", "get down voice url fail1"
					+ e.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callBack.onFail(chatMessage);
			CAMLog.v("respone chatactivity", "get down voice url fail2"
					+ e.toString());
		}
	}

	/**
	 * Releases the wake lock, stops voice playback and discards any recording in progress.
	 */
	private void recycVoiceRes() {
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			try {
				// 停止语音播放
				VoicePlayClickListener.currentPlayListener.stopPlayVoice();
			} catch (Throwable e) {
			}
		}
		try {
			// stop recording
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Success and failure both refresh the view, so a failed download still updates its message.
	 */
	private class DownVoiceCallBack implements DownloadVoiceTask.VoiceDownloadCallBack {

		@Override
		public void onSuccess(ChatMessage chatMessage) {
			updateMsgViewByVoice(chatMessage);
		}

		@Override
		public void onFail(ChatMessage chatMessage) {
			updateMsgViewByVoice(chatMessage);
		}

		@Override
		public void onProgress(ChatMessage chatMessage) {

		}
	}

	/**
	 * Cancel mode swaps the mic image and widens it.
	 */
	private void makeMicImageCancel() {
		micImage.setImageResource(R.drawable.voice_mic_cancel);
		micImage.setLayoutParams(getLayoutParams(true));
	}

	private void makeMicImageRecording() {
		micImage.setImageResource(R.drawable.voice_mic);
		micImage.setLayoutParams(getLayoutParams(false));
	}

	private GetFileProReceiver getFileProReceiver() {
		if (mFileProReceiver == null)
			mFileProReceiver = new GetFileProReceiver();
		return mFileProReceiver;
	}

	private void registerFileProReceiver() {
		IntentFilter filter = new IntentFilter(
				"file_progress_intent_filter");
		mFileProReceiver = getFileProReceiver();
		registerReceiver(mFileProReceiver, filter);
	}

	private void unRegisterFileProReceiver() {
		try {
			if (mFileProReceiver != null)
				unregisterReceiver(mFileProReceiver);
		} catch (Throwable e) {
		}
	}

	private File2YunShareReceiver getFileSave2YunReceiver() {
		if (mFile2YunSahreReceiver == null)
			mFile2YunSahreReceiver = new File2YunShareReceiver();
		return mFile2YunSahreReceiver;
	}

	private void registerFile2YunShareReceiver() {
		IntentFilter filter = new IntentFilter(
				"notify_msg_cloudshare_intent_filter");
		mFile2YunSahreReceiver = getFileSave2YunReceiver();
		registerReceiver(mFile2YunSahreReceiver, filter);
	}

	private void unRegisterFile2YunShareReceiver() {
		try {
			if (mFile2YunSahreReceiver != null)
				unregisterReceiver(mFile2YunSahreReceiver);
		} catch (Throwable e) {
		}
	}

	private Interaction2ShareReceiver getInteraction2YunReceiver() {
		if (mInteraction2ShareReceiver == null)
			mInteraction2ShareReceiver = new Interaction2ShareReceiver();
		return mInteraction2ShareReceiver;
	}

	private void registerInteraction2ShareReceiver() {
		IntentFilter filter = new IntentFilter(
				"notify_msg_cloundshare_intent_interaction");
		mInteraction2ShareReceiver = getInteraction2YunReceiver();
		registerReceiver(mInteraction2ShareReceiver, filter);
	}

	private void unRegisterInteraction2YunShareReceiver() {
		try {
			if (mInteraction2ShareReceiver != null)
				unregisterReceiver(mInteraction2ShareReceiver);
		} catch (Throwable e) {
		}
	}

	/**
	 * Like showSelfFileTypeMsg but for the forward target: the message is stored and broadcast
	 * without being added to this list.
	 */
	private ChatMessage transmitSelfFileTypeMsg(FileBean fileBean,
			String fromUser) {
		// 在数据库新建一条后消息
		ChatMessage chatMessage = new ChatMessage();

		String msgId = MD5.encode(UUID.randomUUID().toString());
		chatMessage.setMsgId(msgId);
		long curTime = CAMApp.getServerTime().getTime();
		chatMessage.setSendTime(curTime);
		chatMessage.setUserId(fromUser);
		if (receiveType == 1) {
			chatMessage.setUserName(GetUserUtil.getStaffName(CAMApp
					.getInstance().getTenant(), fromUser));
		} else {
			chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
					.getInstance().getTenant(), fromUser));
		}
		if (receiveType == 2)
			chatMessage.setGroupId(mFromUser);
		chatMessage.setMsgType(6);
		chatMessage.setIsCome(0);
		chatMessage.setReceiveType(receiveType);

		fileBean.setStatus(6);
		fileBean.setDate(CAMApp.getServerTime().getTime());
		fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
				receiveType, fromUser, msgId));
		String desc = GetUserUtil.getFileDesc(receiveType, fromUser);
		fileBean.setDescription(StringUtil.isEmpty(desc) ? "" : "发给" + desc);

		chatMessage.setContent(fileBean.toString());
		chatMessage.setSelfSend(true);

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp
				.getInstance().getTenant(), chatMessage));

		try {
			CAMApp.getInstance()
					.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
					.saveMsg(fromUser, chatMessage);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}

		CAMApp.getInstance()
				.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(
						CAMApp.getInstance().getTenant(), chatMessage));
		CAMApp.getInstance()
				.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
				.replaceFileByMsg(chatMessage);
		return chatMessage;
	}

	@Override
	public void onMessage(ChatMessage msg) {

	}

	/**
	 * Builds the interaction card body; keys match the ones posted with type 8.
	 */
	public JSONObject buildHtmlBody(String title, String desc, String link,
			String imgUrl) {
		JSONObject object = new JSONObject();
		try {
			object.put("title", title);
			object.put("desc", desc);
			object.put("link", link);
			object.put("imgUrl", imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Copies a file in 1 KB blocks; a missing, non-file or unreadable source copies nothing.
	 * rewrite deletes an existing target first, and copy errors are only logged.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists()) {
			return;
		}
		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {
			Log.e("readfile", ex.getMessage());
		}

	}

	public String modifyFileid(String filepath) {
		try {
			new JSONArray(filepath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the recall sheet at the bottom at full screen width; RecallHandler gets the user's
	 * choice.
	 */
	public void showRecallDialog(ChatMessage chatMessage) {
		recallDialog = new RecallDialog(this, R.style.Dialog, new RecallHandler(
				chatMessage));
		Window window = recallDialog.getWindow();
		// 设置显示位置
		window.setGravity(Gravity.BOTTOM);
		// 设置弹出动画
		window.setWindowAnimations(R.style.selectdatestyle);
		recallDialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = recallDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = display.getWidth();
		window.setAttributes(p);
	}

	/**
	 * Opens the forward-type sheet; its choice goes to transmitTypeHandler.
	 */
	public void showTransmitTypeDialog() {
		final TransmitTypeDialog dialog = new TransmitTypeDialog(this,
				R.style.Dialog, transmitTypeHandler);
		Window window = dialog.getWindow();
		// 设置显示位置
		window.setGravity(Gravity.BOTTOM);
		// 设置弹出动画
		window.setWindowAnimations(R.style.selectdatestyle);
		dialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = display.getWidth();
		window.setAttributes(p);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				transmitBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Marks the message recalled, merges recall and read fields into its memo JSON, stores it and
	 * refreshes the list. The recent list is updated unless its entry for this user is a
	 * different, newer message.
	 */
	private void setReCall(String recallMsgId) {
		if (TextUtils.isEmpty(recallMsgId) || adapter == null
				|| adapter.getMessageList() == null)
			return;
		ChatMessage chatMessage = null;
		for (int i = 0; i < adapter.getMessageList().size(); ++i) {
			if (recallMsgId.equals(adapter.getMessageList().get(i).getMsgId())) {
				chatMessage = adapter.getMessageList().get(i);
				chatMessage.isRecall = true;
				chatMessage.recallTime = CAMApp.getServerTime().getTime();
				JSONObject memoObject = new JSONObject();
				// An unreadable memo is replaced by a new object holding only these fields.
				if (!TextUtils.isEmpty(chatMessage.getMemo())) {
					try {
						memoObject = new JSONObject(chatMessage.getMemo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					memoObject.put("isrecall", chatMessage.isRecall);
					memoObject.put("recalltime",
							chatMessage.recallTime);
					memoObject.put("readstate",
							chatMessage.readState);
					memoObject.put("readinfo",
							chatMessage.readStateStr);
					memoObject.put("readreq",
							chatMessage.readReqState);
					chatMessage.setMemo(memoObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					CAMApp.getInstance()
							.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
							.saveMsg(mFromUser, chatMessage);
				} catch (MsgRecordException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// 最近消息中该会话已有更新的消息时不覆盖
				boolean replace = true;
				ArrayList<ChatMessage> mChatMsgList = CAMApp.getInstance()
						.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
						.getRecentList(false);
				// Only the first recent entry for the user is checked. Example: a recall of a
				// 10:00 message leaves a 10:05 entry in place.
				for (int i2 = 0; i2 < mChatMsgList.size(); i2++) {
					if (chatMessage.getUserId()
							.equals(mChatMsgList.get(i2).getUserId())) {
						if (!mChatMsgList.get(i2).getMsgId()
								.equals(chatMessage.getMsgId())
								&& mChatMsgList.get(i2).getSendTime() > chatMessage
										.getSendTime()){
							replace = false;
						}
						break;
					}
				}
				if(replace){
					sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp
							.getInstance().getTenant(), chatMessage));
					CAMApp.getInstance()
							.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(chatMessage);
				}
				break;
			}
		}
	}

	/**
	 * Clears the selection and restores the input row, back icon, back text and title listener.
	 */
	private void exitMulti() {
		adapter.isMultiSelect = false;
		adapter.selectMap.clear();
		transmitBtn.setVisibility(View.GONE);
		inputBar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		gobackImage.setVisibility(View.VISIBLE);
		decideBackText(backType);
		mTitleLeftLayout.setOnClickListener(this);
	}

	/**
	 * Asks the server to confirm read receipts for incoming messages whose readReqState is 1. Flag
	 * 1 sends only files, voice and type 11, any other flag sends the rest; the all-A conversation
	 * never sends.
	 */
	public void readReq(List<ChatMessage> msgList, int flag) {
		if (msgList == null || msgList.size() == 0
				|| "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser)) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		if (flag == 1) {
			for (int i = 0; i < msgList.size(); i++) {
				ChatMessage chatMessage = msgList.get(i);
				if (chatMessage.readReqState == 1
						&& (chatMessage.getMsgType() == 6
								|| chatMessage.getMsgType() == 11 || chatMessage
								.getMsgType() == 3)) {
					if (chatMessage.getIsCome() == 1) {
						ids.add(chatMessage.getMsgId());
					}
				}
			}
		} else {
			for (int i = 0; i < msgList.size(); i++) {
				ChatMessage chatMessage = msgList.get(i);
				if (chatMessage.readReqState == 1
						&& (chatMessage.getMsgType() != 6
								&& chatMessage.getMsgType() != 11 && chatMessage
								.getMsgType() != 3)) {
					if (chatMessage.getIsCome() == 1) {
						ids.add(chatMessage.getMsgId());
					}
				}
			}
		}
		// Nothing is sent when no message qualifies; readHandler stores the accepted ids.
		if (ids.size() > 0) {
			ChatReadTask chatReadTask = new ChatReadTask(this, readHandler,
					null);
			chatReadTask.exe(ids);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onHomePressed() {

	}

	@Override
	public void onHomeLongPressed() {

	}//是否请求录音权限

    @Override
    public void onMessages(HashMap<String, ArrayList<ChatMessage>> messages) {
    }

    @Override
    public void onNotify(String type, String content) {
    }

    @Override
    public void onReadMsg(HashMap<String, ReadMsg> readMsgs) {
    }

    /**
     * 文件操作
     */
    private class GetFileProReceiver extends BroadcastReceiver {
        /**
         * File upload state for file messages; status 3 shows the error text or a default failure
         * text.
         */
        public void onReceive(Context context, Intent intent) {
            FileBean file = (FileBean) intent.getSerializableExtra("extra_file_bean");
            String from_user = intent.getStringExtra("extra_msg");
            String msgId = intent.getStringExtra("extra_msg_id");
            String extraFileId = intent.getStringExtra("extra_file_id");
            if (file != null) {
                if (file.getStatus() == 3) {
                    String errorMsg = intent.getStringExtra("extra_error_msg");
                    if (StringUtil.isEmpty(errorMsg)) {
                        errorMsg = "文件上传失败";
                    }
                    T.showShort(CAMApp.getInstance(), errorMsg);
                }
                // A new file id from the server replaces the bean's id before the adapter is
                // updated.
                if (!StringUtil.isEmpty(extraFileId)) {
                    file.setId(extraFileId);
                }
                if (isRunForeground) {
                    if (adapter != null) {
                        adapter.updateMsgFilePro(from_user, file, msgId);
                    }
                } else {
                    if (file.getStatus() != 12
                            || file.getStatus() != 1) {
                        if (adapter != null) {
                            adapter.updateMsgFilePro(from_user, file, msgId);
                        }
                    }
                }
            }
        }
    }

    private class RecallHandler extends Handler {
        private ChatMessage msg;

        public RecallHandler(ChatMessage msg) {
            this.msg = msg;
        }

        /**
         * what 0 confirms a recall. A file still uploading, isSend 0 or 3, is recalled only on
         * this device and its upload stopped; any other message is recalled through the server
         * with the overlay shown.
         */
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 0:
                    if (msg.getMsgType() == 6 && (msg.getIsSend() == 0 || msg.getIsSend() == 3)) {
                        setReCall(msg.getMsgId());
                        UploadFile uploadFile = CAMApp.getInstance().chatUpLoadMap.get(msg.getMsgId());
                        if (uploadFile != null) {
                            uploadFile.stop();
                            CAMApp.getInstance().chatUpLoadMap.remove(msg.getMsgId());
                        }
                    } else if (!TextUtils.isEmpty(msg.getMsgId())) {
                        baffleLayout.setVisibility(View.VISIBLE);
                        new ChatRecallTask(ChatActivity.this, recallTaskHandler, null)
                                .exe(msg.getMsgId());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 传输处理
     */
    private class TransmitHandler extends Handler {
        private FileBean fileBean;
        private String msgId;

        public TransmitHandler(String msgId, FileBean fileBean) {
            this.msgId = msgId;
            this.fileBean = fileBean;
        }

        /**
         * arg1 100 is success: status 2 and the server id and file id from the bundle. arg1 101 is
         * failure: status 3 and an optional error toast.
         */
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.arg1) {
                case 100:
                    if (adapter != null) {
                        if (!StringUtil.isEmpty(msgId)) {
                            if (fileBean != null) {
                                String fileId = null;
                                if (paramMessage.obj != null && paramMessage.obj instanceof Bundle) {
                                    Bundle bundle = (Bundle) paramMessage.obj;
                                    fileId = bundle.getString("msgid");
                                    String extraFileId = bundle.getString("fileid");
                                    if (!StringUtil.isEmpty(extraFileId)) {
                                        fileBean.setId(extraFileId);
                                    }
                                }
                                fileBean.setStatus(2);
                                adapter.updateMsgFilePro(msgId, fileBean, fileId);
                            }
                        }
                    }
                    break;
                case 101:
                    if (adapter != null) {
                        if (!StringUtil.isEmpty(msgId)) {
                            if (fileBean != null) {
                                fileBean.setStatus(3);
                                adapter.updateMsgFilePro(msgId, fileBean, null);
                            }
                        }
                    }
                    if (paramMessage.obj != null && paramMessage.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) paramMessage.obj;
                        String errorMsg = bundle.getString("extra_error_msg");
                        if (!StringUtil.isEmpty(errorMsg)) {
                            T.showShort(CAMApp.getInstance(), errorMsg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class GetMD5Handler extends Handler {
        private FileBean fileBean;
        private ChatMessage mMsg;

        public GetMD5Handler(FileBean fileBean, ChatMessage msg) {
            this.fileBean = fileBean;
            this.mMsg = msg;
        }

        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            String name = "";
            if (fileBean != null && fileBean.getName() != null) {
                name = fileBean.getName();
            }
            switch (paramMessage.what) {
                case 0:
                    if (!StringUtil.isEmpty((String) paramMessage.obj) && fileBean != null) {
                        fileBean.setFileMD5((String) paramMessage.obj);
                        mMsg.setContent(fileBean.toString());
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .updateMsgContent(mMsg.getUserId(), mMsg.getMsgId(), mMsg.getReceiveType(), fileBean.toString());

                        if (receiveType == 1) {
                            RequestGetUploadUrl.post(ChatActivity.this, (String) paramMessage.obj, fileBean, mMsg, 6);
                        } else {
                            RequestGetUploadUrl.post(ChatActivity.this, (String) paramMessage.obj, fileBean, mMsg, 10);
                        }
                    }
                    break;
                case 1:
                    if (fileBean != null) {
                        fileBean.setStatus(10);
                    }
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(mMsg.getUserId(), mMsg.getMsgId(), mMsg.getReceiveType(), fileBean.toString());
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(fileBean.getId(), fileBean.getStatus());
                    T.showShort(CAMApp.getInstance(), name + "MD5生成失败0-2");
                    break;
                case 2:
                    if (fileBean != null) {
                        fileBean.setStatus(10);
                    }
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(mMsg.getUserId(), mMsg.getMsgId(), mMsg.getReceiveType(), fileBean.toString());
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(fileBean.getId(), fileBean.getStatus());
                    T.showShort(CAMApp.getInstance(), name + "MD5生成失败0-1");
                    break;
                default:
                    break;
            }
        }
    }

    private class GetUrlHandler extends Handler {
        private DownVoiceCallBack callBack;
        private VoiceBody voiceBody;
        private ChatMessage chatMessage;

        /**
         * Created after super() runs, so it uses the main looper; DownFile callbacks post here to
         * run the callback there.
         */
        private Handler handler = new Handler(getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callBack.onSuccess(chatMessage);
                        break;
                    case 1:
                        callBack.onFail(chatMessage);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public GetUrlHandler(VoiceBody voiceBody, ChatMessage chatMessage, DownVoiceCallBack callBack) {
            // Runs on the main looper so the reply handling touches views safely.
            super(ChatActivity.this.getMainLooper());
            this.voiceBody = voiceBody;
            this.chatMessage = chatMessage;
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 0:
                    String url = "";
                    ArrayList heads = null;
                    if (paramMessage.obj != null && paramMessage.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) paramMessage.obj;
                        url = bundle.getString("extra_url");
                        heads = (ArrayList) bundle.getSerializable("extra_heads");
                        if (!StringUtil.isEmpty(url)) {
                            // Download task id is 5_ plus the voice name; it is removed from the
                            // runnable control on success or failure.
                            final String threadid = "5_" + voiceBody.getVoice();
                            DownFile downFile = new DownFile(url, voiceBody.getVoice(), 5, heads, new FileListener() {
                                public void onSuccess(String filePath, byte[] resultByte) {
                                    CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                                    handler.sendEmptyMessage(0);
                                    CAMLog.v("respone chatactivity", "down voice success");
                                }

                                public void onProgress(long paramAnonymousLong1, long paramAnonymousLong2) {
                                    long i = (int) paramAnonymousLong1 * 100 / paramAnonymousLong2;
                                    CAMLog.v("respone chatactivity", "down voice progress" + i);
                               }

                                public void onFailure(Exception paramAnonymousException, String paramAnonymousString) {
                                    CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                                    handler.sendEmptyMessage(1);
                                    CAMLog.v("respone chatactivity", "down voice fail");
                                }
                            });
                        downFile.setThreadID(threadid);
                        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                        CAMLog.v("respone chatactivity", "get down voice url faile31");
                    }
                    break;
                // 9702 and 101 are failure replies; both report onFail.
                case 9702:
                    handler.sendEmptyMessage(1);
                    CAMLog.v("respone chatactivity", "get down voice url faile32");
                    break;
                case 101:
                    handler.sendEmptyMessage(1);
                    CAMLog.v("respone chatactivity", "get down voice url faile32");
                    break;
                default:
                    break;
            }
            super.handleMessage(paramMessage);
        }
    }

    /**
     * 说话监听事件
     *
     */
    private class PressToSpeakListen implements View.OnTouchListener {
        /**
         * Checks recording and storage permissions on each touch. With them, the event goes to
         * speakClick; without them, one prompt is shown and the event is not consumed.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // This flag blocks further touches from opening another prompt while one permission
            // request is open; a grant, the prompt's no button or either button of the settings
            // dialog clears it.
            if (isReqRecordPermission) {
                // While a request is open, further touches are ignored.
                return false;
            }
            final String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (hasPermissions(permissions)) {
                return speakClick(v, event);
            }
            isReqRecordPermission = true;
            final CustomDialog mDialog = new CustomDialog(ChatActivity.this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n沟通时发送语音需要获取麦克风权限和存储权限，是否允许申请麦克风权限和存储权限？\n");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    Helper.getPermission(ChatActivity.this, permissions, new PermissionManager.PermissionsListener() {
                        @Override
                        public void onPermissionGranted() {
                            isReqRecordPermission = false;
                            // Once the permissions are granted, the next press starts recording.
                        }

                        @Override
                        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissionList) {
                            super.onPermissionDenied(noPermissionList);
                            StringBuilder sb = new StringBuilder();
                            for (PermissionManager.NoPermission noPermission : noPermissionList) {
                                switch (noPermission.permission) {
                                    case Manifest.permission.RECORD_AUDIO:
                                        if (!TextUtils.isEmpty(sb.toString())) {
                                            sb.append("、");
                                        }
                                        sb.append("录音");
                                        break;
                                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                        if (!TextUtils.isEmpty(sb.toString())) {
                                            sb.append("、");
                                        }
                                        sb.append("写入SD卡");
                                        break;
                                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                                        if (!TextUtils.isEmpty(sb.toString())) {
                                            sb.append("、");
                                        }
                                        sb.append("读取SD卡");
                                        break;
                                }
                            }
                            final CustomDialog dialog = new CustomDialog(ChatActivity.this);
                            dialog.setCanceledOnTouchOutside(true);
                            String message = "已禁用了" + sb.toString() + "权限，是否进行设置？";
                            dialog.setTitle("提示");
                            dialog.setMessage(message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    isReqRecordPermission = false;
                                    // Opens the system permission screen with FORRESULT_PERMISSION.
                                    MobileSettingUtil.gotoPermissionSettings(ChatActivity.this, FORRESULT_PERMISSION);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    isReqRecordPermission = false;
                                    dialog.dismiss();
                                }
                            });
                            dialog.showDialog();
                        }
                    });
                }
            });
            mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isReqRecordPermission = false;
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
            return false;
        }
    }
	/**消息广播接收器*/
	private class MsgReceiver extends BroadcastReceiver {

		/**
		 * Handles chat broadcasts, including this screen's own from sendRecent. Messages of this
		 * conversation get names filled and either update a recalled message or are inserted,
		 * counting unread ones while scrolled up. Other conversations update read state or get
		 * names and read flags, start voice downloads, and may show a banner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unchecked")
			ArrayList<ChatMessage> list = (ArrayList<ChatMessage>) intent.getSerializableExtra("extra_msg_list");
			ArrayList<ChatMessage> reqMsgList = new ArrayList<ChatMessage>();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ChatMessage msg = list.get(i);
					String from = msg.getUserId();
					if (!StringUtil.isEmpty(from) && from.equals(mFromUser)) {
					    try{    
						if (null == adapter) {
							if (null == mMsgListView) {
								mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
							}
							adapter = new MessageAdapter(ChatActivity.this, initMsgData(), mMsgListView);
							adapter.mFromUser = mFromUser;
							adapter.adapterHandler = adapterHandler;
							adapter.setReceiveType(receiveType);
						}
						String userName = null;
						if (msg.getReceiveType() == 1) {
						    if ("00000000000000000000000000000000".equals(from)) {
                                userName = "\u7cfb\u7edf\u7ba1\u7406\u5458";
                            } else {
                                userName = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), from);
                            }
						} else {
							userName = GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), from);
						}
						if (!StringUtil.isEmpty(userName)) {
							msg.setUserName(userName);
						}
						// The all-A id marks a message as coming from the user's own PC.
						if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(from)) {
						    msg.isFromMyPc = true;
                        }
						if (msg.getReceiveType() != 1) {
						    msg.setSenderName(GetUserUtil.getStaffName(
						            CAMApp.getInstance().getTenant(), msg.getSenderId()));
						}
						if (msg.isRecall) {
						    for (int j = 0; j < adapter.getMessageList().size(); j++) {
                                ChatMessage chatMessage = adapter.getMessageList().get(j);
                                if (msg.getMsgId().equals(chatMessage.getMsgId())) {
                                    ChatMessage chatMessage2 = adapter.getMessageList().get(j);
                                    adapter.getMessageList().get(j).isRecall = msg.isRecall;
                                    adapter.getMessageList().get(j).recallTime = msg.recallTime;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            // A result of -1 adds no row, so neither the badge nor msgOffset
                            // changes.
                            int upDateMsg = adapter.newUpDateMsg(msg);
                            if(upDateMsg != -1){
    							if (!isOnTheBottom) {
    								noReadCount ++;
    								if (noReadCount > 99) {
    									notReadTv.setText("99+");
    								} else {
    									notReadTv.setText(String.valueOf(noReadCount));
    								}
    								notReadTv.setVisibility(View.VISIBLE);
    							} 
    							msgOffset ++;
    						}
                        	reqMsgList.add(msg);                       
                        }
					    } catch (Throwable e) {
		                    e.printStackTrace();
		                }
					} else {
						// A read-state update copies the three read fields onto the matching
						// message in this list.
						if (msg.isUpdateReadState && !"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(from)) { //已读状态更新
						    for (int j = 0; j < adapter.getMessageList().size(); j++) {
					            ChatMessage chatMessage = adapter.getMessageList().get(j);
					            if (msg.getMsgId().equals(chatMessage.getMsgId())) {
					                adapter.getMessageList().get(j).readState = msg.readState;
					                adapter.getMessageList().get(j).readStateStr = msg.readStateStr;
					                adapter.getMessageList().get(j).readReqState = msg.readReqState;
					                adapter.notifyDataSetChanged();
					                break;
					            }
	                        }
	                    } else {
							if (msg.getReceiveType() == 1) {
							    if ("00000000000000000000000000000000".equals(msg.getUserId())) {
	                                msg.setUserName("\u7cfb\u7edf\u7ba1\u7406\u5458");
	                            } else if ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(msg.getUserId())) {
	                                msg.setUserName("\u6211\u7684\u7535\u8111");
	                                msg.isFromMyPc = true;
	                            } else {
	                                msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), msg.getUserId()));
	                            }
							} else {
								msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), msg.getGroupId()));
							    msg.setSenderName(GetUserUtil.getStaffName(
							            CAMApp.getInstance().getTenant(), msg.getSenderId()));
							}
							// Messages sent at or before this fixed time get isRead 1, or 2 for
							// voice; later ones get 0.
							if (msg.getSendTime() <= 2131822869L) {
							    if (msg.getMsgType() == 3) {
							        msg.setIsRead(2);
							    } else {
							        msg.setIsRead(1);
							    }
	                        } else {
	                            msg.setIsRead(0);
	                        }
						    // Voice from another conversation is downloaded through
						    // saveMsg2DbHandler case 6, with the sender id for incoming and the
						    // own id for outgoing messages.
						    if (msg.getMsgType() == 3) {
	                            Message m = new Message();
	                            m.what = 6;
	                            Bundle data = new Bundle();
	                            data.putSerializable("chat_message", msg);
	                            data.putString("sender_id",
	                                    msg.getIsCome() == 1 ? msg.getSenderId() : CAMApp.getInstance().getSelfId());
	                            m.obj = data;
	                            saveMsg2DbHandler.sendMessage(m);
	                        }
	                    }
						// A banner shows only for incoming messages that are not type 5, recalls
						// or read updates; a recall or read update of the bannered message hides
						// the banner.
						if (msg.getMsgType() != 5 && msg.getIsCome() != 0 && msg.getIsCome() != 2
								&& !msg.isRecall && !msg.isUpdateReadState) {
						    String senderName = GetUserUtil.getUserName(msg);
							String content = (StringUtil.isEmpty(senderName) ? "" : (senderName + "：")) + getMsgContent(msg);
							String fromUser = msg.getUserId();
							int rType = msg.getReceiveType();
							showOtherMsg(content, fromUser, senderName, rType, msg.getMsgId());
				            newMsgUserSize--;
						} else if ((msg.isRecall || msg.isUpdateReadState) && otherShowMsgView != null) {
						    String otherMsgId = (String) otherShowMsgView.getTag();
	                        if (!TextUtils.isEmpty(otherMsgId) && otherMsgId.equals(msg.getMsgId())) {
	                            otherShowMsgView.setVisibility(View.GONE);
	                        }
						}
					}
                    readReq(reqMsgList, 0);
				}
			}
		}
	}
	private class PickPhotoReceiver extends BroadcastReceiver {
		/**
		 * Each picked photo is shown at once with its thumbnail and a picname content, then all
		 * are queued and the first compression starts; CompressHandler chains the rest.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<PhotoCompBean> list = (ArrayList<PhotoCompBean>) intent.getSerializableExtra("extra_comp_photo_list");
			ArrayList<CompTaskQueueBean> chatList = new ArrayList<CompTaskQueueBean>();
			if (null != list) { //加入聊天List
				for (int i = 0; i < list.size(); i++) {
					Bitmap bmp = BitmapSerialUtil.deSerialBitmap(list.get(i)
							.getSmallPic());
					String originPath = list.get(i).getOriginPath();
					ChatMessage msg = new ChatMessage();
					msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					long createTime = CAMApp.getServerTime().getTime();
					msg.setSendTime(createTime);
					msg.setBitmap(BitmapSerialUtil.serialBitmap(bmp));
					msg.setUserId(mFromUser);
					if (receiveType == 1) {
					    msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), mFromUser));
					} else {
						msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), mFromUser));
					}
					if (receiveType == 2) {
						msg.setGroupId(mFromUser);
					}
					msg.setReceiveType(receiveType);
					msg.setMsgType(2);
					msg.setIsCome(0);
					msg.setSelfSend(true);
					adapter.upDateMsg(msg);
					sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
					mMsgListView.setSelection(adapter.getCount() - 1);
					msgOffset ++;
					String newName = list.get(i).getNewName();
					if (!StringUtil.isEmpty(newName)) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("picname",
									FileUtils.getPicName(newName));
							msg.setContent(obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					CompTaskQueueBean queueBean = new CompTaskQueueBean(originPath, newName, msg);
					chatList.add(queueBean);
				}
				if (null == compTaskQueue) {
				    compTaskQueue = new CompTaskQueue();
				}
				// The whole batch is queued in one call before the first bean is polled.
				compTaskQueue.offer(chatList);
				CompTaskQueueBean queueBean = compTaskQueue.poll();
				new CompressTask(new CompressHandler(queueBean.getChatMessage())
				                , false, 4)
				            .execute(queueBean.getOriginPath(), queueBean.getNewName());
			}
		}
	}
	
	
    private class CompressHandler extends Handler{
	    
	    private ChatMessage chatMessage;
	    
	    public CompressHandler(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	        case 0:
	            JSONObject cObj = new JSONObject();
	            try {
	                cObj.put("picname", FileUtils.getPicName((String)msg.obj));
	                JSONArray jsonArray = new JSONArray();
	                jsonArray.put(cObj);
	                chatMessage.setContent(jsonArray.toString());
	                sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), chatMessage));
                    try {
                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .saveMsg(mFromUser, chatMessage);
                    } catch (MsgRecordException e) {
                        e.printStackTrace();
                        T.showShort(ChatActivity.this, "消息数据被清除, 请重新发送");
                        CAMApp.getInstance().resetMsgRecordDbHelper();
                    }
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                                .saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), chatMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	            pathList.add((String)msg.obj);
	            chatMsgList.add(chatMessage);
	            CompTaskQueueBean queueBean = compTaskQueue.poll();
	            if (null != queueBean) {
	                new CompressTask(new CompressHandler(queueBean.getChatMessage())
	                                , false, 4)
	                            .execute(queueBean.getOriginPath(), queueBean.getNewName());
	            } else {
	                PhotoTransfer upload = new PhotoTransfer(ChatActivity.this,
	                        CAMApp.getInstance());
	                // The whole batch is uploaded under the id of the last compressed message and
	                // the current server time; the service gets its own list, as these are cleared.
	                upload.uploadImgList(pathList, chatMessage.getMsgId(),
	                        CAMApp.getServerTime().getTime(), new ArrayList<ChatMessage>(chatMsgList));
                    pathList.clear();
                    chatMsgList.clear();
                    compTaskQueue.clear();
	            }
	            break;
	        case 1:
	            if (null != ChatActivity.this) {
	                // A failure clears the collected paths and messages, then goes on with the
	                // next queued photo.
	                pathList.clear();
	                chatMsgList.clear();
	                T.showShort(ChatActivity.this, "图片存储失败，请检查存储空间是否正常");
    			}
	            // After a failure the next queued photo is still compressed.
	            CompTaskQueueBean nextBean = compTaskQueue.poll();
	            if (null != nextBean) {
	                new CompressTask(new CompressHandler(nextBean.getChatMessage())
	                                , false, 4)
	                            .execute(nextBean.getOriginPath(), nextBean.getNewName());
	            }
    			break;
	        default:
	            break;
            }
            super.handleMessage(msg);
        }
	}
}
