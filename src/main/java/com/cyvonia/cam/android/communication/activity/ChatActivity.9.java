package com.cyvonia.cam.android.communication.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.ChatRecallTask;
import com.cyvonia.cam.android.communication.task.DownloadVoiceTask;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen that hosts the message list; its nested receivers and handlers feed list updates,
 * recall, transfer results and voice downloads back into the one shared adapter.
 */
public class ChatActivity extends BaseWatcherActivity implements View.OnTouchListener, View.OnClickListener,
        CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {

    private MsgListView mMsgListView;
    private RelativeLayout baffleLayout;

    private String mFromUser; // 用户ID
    private RelativeLayout mTitleRightLayout;
    private int receiveType;
    private int msgOffset; // 信息在listview中的偏移量
    private boolean isRunForeground;
    private Handler recallTaskHandler;
    private MessageAdapter adapter;
    private Handler adapterHandler;
    private boolean isReqRecordPermission;//是否请求录音权限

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
     * 刷新消息列表的广播接收器
     */
    private class Interaction2ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens until the screen has created its first adapter, so a broadcast that
            // arrives early is dropped.
            if (adapter != null) {
                // The offset goes back to 0 for the reload and then to 1 once the list has
                // scrolled to the last item.
                msgOffset = 0;
                // The adapter is rebuilt from initMsgData rather than patched, so every field the
                // old adapter carried (mFromUser, adapterHandler, receive type) has to be copied
                // again before it is attached.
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

    /**
     * 文件操作
     */
    private class GetFileProReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            FileBean file = (FileBean) intent.getSerializableExtra("extra_file_bean");
            String from_user = intent.getStringExtra("extra_msg");
            String msgId = intent.getStringExtra("extra_msg_id");
            String extraFileId = intent.getStringExtra("extra_file_id");
            if (file != null) {
                // Status 3 marks a failed transfer; the toast falls back to a fixed text when the
                // sender gives no message.
                if (file.getStatus() == 3) {
                    String errorMsg = intent.getStringExtra("extra_error_msg");
                    if (StringUtil.isEmpty(errorMsg)) {
                        errorMsg = "文件上传失败";
                    }
                    T.showShort(CAMApp.getInstance(), errorMsg);
                }
                // A file ID sent with the broadcast replaces the one in the bean before the
                // adapter matches on it.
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

    private class HideGroupsDetail extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure while reading the extra is swallowed, so a bad broadcast leaves the
            // title as it was.
            try {
                ArrayList<String> groups = (ArrayList<String>) intent.getSerializableExtra("deleted_groups");
                if (groups != null && groups.size() > 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        // Hides and disables the title's right-hand button when the group being
                        // shown is one of the deleted groups; duplicates in the list only repeat
                        // the same change.
                        if (!StringUtil.isEmpty(mFromUser) && mFromUser.equals(groups.get(i))) {
                            mTitleRightLayout.setVisibility(View.INVISIBLE);
                            mTitleRightLayout.setClickable(false);
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private class RecallHandler extends Handler {
        private ChatMessage msg;

        public RecallHandler(ChatMessage msg) {
            this.msg = msg;
        }

        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 0:
                    // A message of type 6 that is still sending (state 0 or 3) is recalled
                    // locally: it is marked recalled and its pending upload is stopped and removed
                    // from the app-wide map. Any other message with an ID goes to the server
                    // through ChatRecallTask.
                    if (msg.getMsgType() == 6 && (msg.getIsSend() == 0 || msg.getIsSend() == 3)) {
                        setReCall(msg.getMsgId());
                        UploadFile uploadFile = CAMApp.getInstance().chatUpLoadMap.get(msg.getMsgId());
                        if (uploadFile != null) {
                            uploadFile.stop();
                            CAMApp.getInstance().chatUpLoadMap.remove(msg.getMsgId());
                        }
                    } else if (!TextUtils.isEmpty(msg.getMsgId())) {
                        // The baffle covers the screen while the server recall runs;
                        // recallTaskHandler gets the result.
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

        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            // The result code is read from arg1, not what: 100 is success and 101 is failure.
            switch (paramMessage.arg1) {
                case 100:
                    if (adapter != null) {
                        if (!StringUtil.isEmpty(msgId)) {
                            if (fileBean != null) {
                                String fileId = null;
                                // On success the Bundle may carry a new message ID and a file ID;
                                // without it the adapter is updated with a null message ID.
                                if (paramMessage.obj != null && paramMessage.obj instanceof Bundle) {
                                    Bundle bundle = (Bundle) paramMessage.obj;
                                    fileId = bundle.getString("msgid");
                                    String extraFileId = bundle.getString("fileid");
                                    if (!StringUtil.isEmpty(extraFileId)) {
                                        fileBean.setId(extraFileId);
                                    }
                                }
                                // Status 2 marks the file as transferred before the adapter
                                // redraws it.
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
                                // Status 3 marks the failed transfer; any error text in the Bundle
                                // is shown even when the adapter is gone.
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

    private class File2YunShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("extra_msg_id");
            // Both extras default to -1; any value of savecloud other than -1 means a cloud save,
            // and only when it is -1 is the share flag read.
            int savecloud = intent.getIntExtra("extra_savecloud", -1);
            int shareOrnot = intent.getIntExtra("extra_share_ornot", -1);
            if (!StringUtil.isEmpty(msgId)) {
                if (adapter != null) {
                    if (savecloud != -1) {
                        // Type 0 updates the cloud-save mark; type 1 updates the share mark, which
                        // is set only when shareOrnot equals 1.
                        adapter.updateMsgFileYunOrShare(msgId, 0, true);
                    } else {
                        adapter.updateMsgFileYunOrShare(msgId, 1, shareOrnot == 1);
                    }
                }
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
                    // what 0 carries the computed MD5 in obj. The hash is written into the bean,
                    // the message content and the stored record before the upload URL is
                    // requested, so the stored record holds the hash from the start.
                    if (!StringUtil.isEmpty((String) paramMessage.obj) && fileBean != null) {
                        fileBean.setFileMD5((String) paramMessage.obj);
                        mMsg.setContent(fileBean.toString());
                        CAMApp.getInstance()
                                .getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .updateMsgContent(mMsg.getUserId(), mMsg.getMsgId(), mMsg.getReceiveType(), fileBean.toString());

                        // The last argument sets the chat kind for the upload request: 6 when
                        // receiveType is 1, otherwise 10.
                        if (receiveType == 1) {
                            RequestGetUploadUrl.post(ChatActivity.this, (String) paramMessage.obj, fileBean, mMsg, 6);
                        } else {
                            RequestGetUploadUrl.post(ChatActivity.this, (String) paramMessage.obj, fileBean, mMsg, 10);
                        }
                    }
                    break;
                case 1:
                    if (fileBean != null) {
                        // what 1 and 2 are both hash failures; status 10 is stored for the message
                        // and for the recent-file record, and the toasts differ only in their
                        // suffix.
                        fileBean.setStatus(10);
                    }
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(mMsg.getUserId(), mMsg.getMsgId(), mMsg.getReceiveType(), fileBean.toString());
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(fileBean.getId(), fileBean.getStatus());
                    // The message starts with the file name, or with nothing when the bean has no
                    // name.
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
         * Runs on the looper of the GetUrlHandler itself, which the constructor binds to the main
         * looper, so download callbacks that arrive on worker threads reach the callback on the UI
         * thread.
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
            // Binds this handler to the main looper so that its field handler, built from
            // getLooper(), also runs on the main thread.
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
                            // The thread ID is "5_" plus the voice name; the same value is used to
                            // register, start and later remove the download task, so all four
                            // places must stay in step.
                            final String threadid = "5_" + voiceBody.getVoice();
                            DownFile downFile = new DownFile(url, voiceBody.getVoice(), 5, heads, new FileListener() {
                                public void onSuccess(String filePath, byte[] resultByte) {
                                    // Removes the finished task from the shared download control
                                    // before notifying, so a later download of the same voice can
                                    // register again under this ID.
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
                        // The ID must be set before addTask, because start looks the task up by
                        // this same ID.
                        downFile.setThreadID(threadid);
                        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
                        }
                    } else {
                        // A reply without a Bundle counts as a failure, so the callback still runs
                        // and the voice view is refreshed.
                        handler.sendEmptyMessage(1);
                        CAMLog.v("respone chatactivity", "get down voice url faile31");
                    }
                    break;
                // Both of these codes end the same way as a missing Bundle: the callback gets
                // onFail.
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
     * Success and failure both redraw the voice message, so the view always leaves its loading
     * state; progress is not shown.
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
     * 说话监听事件
     *
     */
    private class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // This flag blocks further touches from opening another prompt while one permission
            // request is open; a grant or either button of the settings dialog clears it.
            if (isReqRecordPermission) {
                return false;
            }
            isReqRecordPermission = true;
            // Voice messages need the microphone and both storage permissions; all three are asked
            // for together.
            final String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            final CustomDialog mDialog = new CustomDialog(ChatActivity.this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n沟通时发送语音需要获取麦克风权限和存储权限，是否允许申请麦克风权限和存储权限？\n");
            // The prompt cannot be closed with the back key, only with its buttons.
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    Helper.getPermission(ChatActivity.this, permissions, new PermissionManager.PermissionsListener() {
                        @Override
                        public void onPermissionGranted() {
                            isReqRecordPermission = false;
                            // Once the permissions are granted, the touch that opened the prompt
                            // is replayed with the same view and event.
                            speakClick(v, event);
                        }

                        @Override
                        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissionList) {
                            super.onPermissionDenied(noPermissionList);
                            StringBuilder sb = new StringBuilder();
                            // Builds a list of the denied permissions joined with the Chinese
                            // enumeration comma, for example "录音、读取SD卡" when two of them are
                            // denied.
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
                                    // Opens the system permission screen with request code 1024.
                                    MobileSettingUtil.gotoPermissionSettings(ChatActivity.this, 1024);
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
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
            // Returns false so the touch is not consumed here.
            return false;
        }
    }

}
