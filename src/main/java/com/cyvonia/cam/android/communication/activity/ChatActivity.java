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

/**
 * 聊天界面
 */
public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener, View.OnClickListener,
        CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {

    private LinearLayout inputBar;
    private EditText msgEt;
    private MsgListView mMsgListView;
    private MessageAdapter adapter;
    private Handler recallTaskHandler;
    private TextView notReadTv;
    /** 是否在最底部 */
    private boolean isOnTheBottom;

    private ImageButton faceBtn;
    private JazzyViewPager faceViewPager;
    private LinearLayout faceLinearLayout;
    /**
     * Recording is capped at 60 seconds by default.
     */
    public static final int VOICE_MAX_DURATION_SECOND = 60; // 默认最长录语音时间(秒)
    public static final int NEW_MESSAGE = 1;
    public static final String RECEIVE_TYPE = "receive_type";
    public static final String BACK_TYPE = "back_type";
    public static final String USER = "user";
    public static final String USER_NAME = "user_name";
    public static final String ISFROMPUSH = "isfrompush";
    public static final String LIMIT_MSG = "limit_msg";
    private ArrayList<String> pathList;
    private ArrayList<ChatMessage> chatMsgList;
  // 录音需要的
    /** 录音文件列表 */
    private ArrayList<String> voicePathList;
    /** 录音对应的消息列表 */
    private ArrayList<ChatMessage> voiceChatMsgList;

    private int receiveType;
    /** 对方的id */
    private String mFromUser;
    private String mFromUserName;
    private int backType;
    /** 从搜索返回按钮状态存储 */
    private int saveBackType4Search;
    private int newMsgUserSize;
    /**
     * This is a static flag, so any instance or other class that sets it affects the next
     * ChatActivity.
     */
    public static boolean needGoDiscussionGroup = false;
    private RelativeLayout baffleLayout;
    private LinearLayout chatToolLinearLayout;
    private JazzyViewPager chatToolViewPager;
    private ImageButton chatToolBtn;
    private boolean isFaceShow;
    private boolean isChatToolShow;
    private RelativeLayout chatBodyLayout;
    /**
     * This is static, so its value is shared by every instance of the activity and survives
     * recreation.
     */
    private static int MsgPagerNum;

  // 云分享跳转进来
    public static final String INTERACTIONSHARE = "notify_msg_cloundshare_intent_interaction";
    public static final String TRANSMITSTATUS = "notify_msg_cloundshare_intent_transmit";
    private GetFileProReceiver mFileProReceiver;
    private File2YunShareReceiver mFile2YunSahreReceiver; // 文件保存云或分享跳转
    private Interaction2ShareReceiver mInteraction2ShareReceiver;
    private HideGroupsDetail mHideGroupsDetail;
    private String fromClass;
    private String filePath;
    private int recordLoc; // 记录从录音页进入的页面
    public static final String EXTRA_RECORDLOC = "extra_recordloc";

    public static final String EXTRA_FROMCLASS = "fromclass";
    public static final String PIC_MSG_ID = "pic_msg_id";
    public static final String PIC_MSG_INFO = "pic_msg_info";
    public static final String PIC_PROGRESS = "pic_progress";
    public static final String PIC_IS_FAIL_RESEND = "pic_is_fail_resend";
    public static final String INTENT_FILTER_UPDATE_GROUP_LIST = "intent_filter_update_group_list";
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAILD = -1;
    private UpdateProgressReceiver updateProgressReciver;
    private DelMsgReceiver delMsgReceiver;
    private MsgReceiver msgReceiver;
    private PickPhotoReceiver pickPhotoReceiver;
    private boolean isCome;

    public static final String TAG = "respone chatactivity";
    public static final int KEYBOARD_BTN_STATUS = 1;
    public static final int SEND_BTN_STATUS = 2;
    public static final int VOICE_BTN_STATUS = 0;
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
    private Drawable[] micImages;
    private ImageView micVolumeImage;
    private Runnable otherMsgClearRunnable;
    private TextView otherShowMsgView;
    private WindowManager.LayoutParams params;
    private Button pressSpeakBtn;
    private Dialog recallDialog;
    private View recordingContainer;
    private int recordingContainerWidth;
    private TextView recordingHint;
    private Button sendBtn;
    private Staff sendtoStaff;
    private ChatMessage tramitMessage;
    private Button transmitBtn;
    private VoiceRecorder voiceRecorder;
    private PowerManager.WakeLock wakeLock;
    private JazzyViewPager.TransitionEffect[] mEffects;
    private int currentPage;
    private int chatToolCurrentPage;
    private boolean isFromShare;
    private boolean isFromPush;
    private File PHOTO_DIR;
    private int msgOffset;
    private CompTaskQueue compTaskQueue;
    private Intent updateGroupListIntent;
    private int voiceBtnStatus;
    private boolean isRunForeground;
    private String tramitGroupId;
    private String tramitGroupName;
    private String tramitStaffId;
    private String tramitSendId;
    private ArrayList<String> fileIds;
    private int filedIdCount;
    private int pagerLimit;
    private int noReadCount;
    private Handler saveMsg2DbHandler;
    private Handler micImageHandler;
    private Handler transmitHandler4His;
    private Handler GetFileIdByFileIdHandler;
    private Handler GetOssIdHandler;
    private Handler GetFileIdByFileIdRichTextHandler;
    private Handler compressFinishHandler;
    private Handler hideSendProHandler;
    private boolean isReqRecordPermission;
    private Handler InteractionShareHandler;
    private Handler TransmitProHandler;
    private Handler hideTransmitProHandler;
    private Handler transmitTypeHandler;
    private Handler adapterHandler;
    private final int TYPE_MSG;
    public final int TYPE_CLICK;
    private Handler readHandler;
    private Handler reportHandler;

    /** 互动分享后重新加载消息列表 */
    private class Interaction2ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt only when a list was already shown, so a broadcast arriving
            // before the first load creates no adapter.
            if (adapter != null) {
                // Paging restarts from the first page, because the fresh adapter replaces every
                // loaded message. initMsgData() is called after the reset, so it loads with offset
                // 0.
                msgOffset = 0;
                adapter = new MessageAdapter(ChatActivity.this, initMsgData(), mMsgListView);
                // A new adapter starts without the peer id, handler or receive type, so each must
                // be copied onto it again before it is attached to the list.
                adapter.mFromUser = mFromUser;
                adapter.adapterHandler = adapterHandler;
                adapter.setReceiveType(receiveType);
                mMsgListView.setAdapter(adapter);
                moveToLast();
                // The offset is bumped only after the first page is in place, so the next
                // pull-to-load asks for the following page.
                msgOffset++;
            }
        }
    }

    /** 文件保存云或分享后更新消息状态 */
    private class File2YunShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message id plus two flags; a missing flag comes back as -1, which marks
            // that operation as absent.
            String msgId = intent.getStringExtra("extra_msg_id");
            int saveCloud = intent.getIntExtra("extra_savecloud", -1);
            int shareOrNot = intent.getIntExtra("extra_share_ornot", -1);
            // Broadcasts without a message id, or arriving before the adapter exists, are dropped.
            if (!StringUtil.isEmpty(msgId) && adapter != null) {
                // A present "extra_savecloud" flag, of any value, is taken as a save-to-cloud
                // result and wins over the share flag. Otherwise the update is a share result, and
                // only a flag of exactly 1 counts as shared, so a missing share flag (-1) is
                // recorded as not shared.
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
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra is cast without a type check, and any failure here, such as a wrong
                // extra type, is swallowed by the catch below. A bad broadcast therefore leaves
                // the title bar unchanged.
                ArrayList deletedGroups = (ArrayList) intent.getSerializableExtra("deleted_groups");
                if (deletedGroups != null && deletedGroups.size() > 0) {
                    for (int i = 0; i < deletedGroups.size(); i++) {
                        // Matching is by equals() against the current conversation id, so only the
                        // group that is open hides its detail entry. An empty mFromUser never
                        // matches.
                        if (!StringUtil.isEmpty(mFromUser) && mFromUser.equals(deletedGroups.get(i))) {
                            // The entry is made invisible rather than gone, so the title layout
                            // keeps its width. Clicks are disabled as well, since an invisible
                            // view can still receive them.
                            mTitleRightLayout.setVisibility(View.INVISIBLE);
                            mTitleRightLayout.setClickable(false);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private class DelMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String fromId = intent.getStringExtra("userid");
            // The type defaults to 1 when the extra is missing. The local variable shadows the
            // field, so the field is reached through ChatActivity.this.
            int receiveType = intent.getIntExtra("type", 1);
            long msgId = intent.getLongExtra("createtime", 0);
            // 按userid、createtime删除
            if (!StringUtil.isEmpty(fromId) && fromId.equals(mFromUser) && receiveType == ChatActivity.this.receiveType) {
                // The key is the sender id with the create time appended as text; a missing
                // createtime gives a suffix of 0.
                adapter.delMsg(fromId + msgId);
            }
        }

    }

    private class UpdateProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress defaults to 100 when absent, so a broadcast without a progress value is
            // treated as complete.
            int progress = intent.getIntExtra(PIC_PROGRESS, 100);
            // The id comes in under two extras: PIC_MSG_ID for the voice or picture message and
            // "msgid" for the plain id. Both are passed on, and either may be null.
            String voiceMsgId = intent.getStringExtra(PIC_MSG_ID);
            String msgId = intent.getStringExtra("msgid");
            String msgInfo = intent.getStringExtra(PIC_MSG_INFO);
            // A missing create time becomes 0 and is forwarded as is.
            long createTime = intent.getLongExtra("createtime", 0);
            boolean isFailResend = intent.getBooleanExtra(PIC_IS_FAIL_RESEND, false);
            if (adapter != null) {
                adapter.updateMsgPicPro(msgId, voiceMsgId, progress, msgInfo, isFailResend, createTime);

            }

        }

    }

    public static final int ACTIVITY_FOR_RESULT_LOC = 0;
    public static final int ACTIVITY_FOR_RESULT_CAMERA = 1;
    public static final int ACTIVITY_FOR_RESULT_FILE = 2;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION = 3;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION_MORE = 4;
    public static final int ACTIVITY_FOR_RESULT_INTERACTION_CHAT = 5;
    public static final int ACTIVITY_FOR_RESULT_TRANSMIT = 10;
    public static final int ACTIVITY_FOR_RESULT_TRANSMIT_MULTI = 11;
    private final int FORRESULT_PERMISSION;
    /**
     * The delay is 12 seconds, written as milliseconds: 12 × 1000 = 12000.
     */
    public static final int OTHER_MSG_CLEAR_DELAY = 12 * 1000;
    public static final String OTHER_USER_MSG = "other_user_msg";
    private Handler showOtherMsgHandler;
    private List<String> keys;
    public String playMsgId;
}
