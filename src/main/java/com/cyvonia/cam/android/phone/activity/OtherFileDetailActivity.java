/*
 * Shows one file's detail screen and wires its buttons to whichever action suits the file's
 * location and status: opening it locally, downloading it, resuming an upload or chat send, saving
 * it to the cloud drive, or sharing it. onCreate reads the launch extras, and judge decides from
 * the caller code and status whether the file counts as on the server. setView then picks
 * setDownBtn or setUpBtn to label the buttons and attach listeners. Long work runs in services or
 * HTTP helpers whose results come back through Handler subclasses or a progress BroadcastReceiver;
 * each of these updates the shared mFileBean and re-runs judge, showButton and setView to redraw.
 * The share flows detour through ShareDocSettingActivity and continue in onActivityResult.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.service.DownloadChatFileService;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.service.NewFileDownloadService;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses intent, mFileBean, the buttons, the progress views, lateDbHelper and attDbHelper from
 * FileDetailBaseActivity, all read only after super.onCreate has run.
 */
public class OtherFileDetailActivity extends FileDetailBaseActivity {

    /**
     * fileId is captured once from the bean in onCreate and is what DelFile sends as "fileid",
     * even after a broadcast or handler has changed the bean's id; itemid is an optional extra
     * passed through on delete.
     */
    private String fileId, itemid;
    /**
     * delShow affects the delete button only when LastAct is 7. isUploadToYun records which
     * ReUploadListener opened the share settings screen, so onActivityResult can choose between a
     * cloud upload and a chat resend.
     */
    private boolean delShow, isUploadToYun;
    /**
     * Selects the kind passed to RequestGetUploadUrl: 1 gives 6, any other value gives 10.
     */
    private int receiveType = 1;
    /**
     * Action shared by progress broadcasts: GetFileProReceiver listens on it and TransmitHandler
     * sends on it.
     */
    public static final String FILE_PROGRESS_INTENT_FILTER = "file_progress_intent_filter";
    /**
     * One Intent is reused for every TransmitHandler broadcast, so extras put on it by an earlier
     * call stay on it unless a later call overwrites them.
     */
    private Intent fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);

    /**
     * Action broadcast by DelFile; the EXTRA_ keys below name extras read by the launcher and the
     * receiver and written by TransmitHandler.
     */
    public static final String FILE_DEL_INTENT_FILTER = "file_del_intent_filter";
    public static final String EXTRA_SHOW_DEL_BTN = "extra_show_delbtn";
    public static final String EXTRA_MSG = "extra_msg";
    public static final String EXTRA_FILE_BEAN = "extra_file_bean";
    public static final String EXTRA_MSG_ID = "extra_msg_id";
    public static final String EXTRA_FILE_ID = "extra_file_id";
    public static final String EXTRA_SHARE_ORNOT = "extra_share_ornot";
    public static final String EXTRA_SAVECLOUD = "extra_savecloud";
    public static final String EXTRA_ERROR_MSG = "extra_error_msg";
    public final static String NOTIFY_MSG_CLOUDSHARE_INTENT_FILTER = "notify_msg_cloudshare_intent_filter";

    /**
     * Created lazily by getFileProReceiver and reused across resume/pause cycles.
     */
    private GetFileProReceiver mFileProReceiver;
    /**
     * Lets the first upload-progress broadcast hide the buttons and set the bar's max once; a
     * cancel broadcast sets it back to true.
     */
    private boolean isFirstInUpPro = true;
    boolean isShare = false;
    /**
     * Result of judge. When true, setView uses the download-side buttons; when false, it uses the
     * upload-side ones.
     */
    private boolean isOnAliServer;
    private boolean isFirstInDownPro = true;

    /**
     * Caller code from the "lastActivity" extra, with -1 when it is missing, which skips all setup
     * in onCreate. Code 3 marks a share source and forces server mode. Code 7 enables the delete
     * button, the status overrides in setView, the alternate upload service and the alternate
     * progress filter.
     */
    private int LastAct;
    /**
     * Request codes for ShareDocSettingActivity, told apart in onActivityResult: the first
     * continues a re-upload and the second continues a save of a server file.
     */
    private final int CODE_SHARE_SETTING_REUPLOAD = 2016;
    private final int CODE_SHARE_SETTING_SAVE_ALI_FILE = 2017;
    /**
     * Filled only when LastAct is 3 and "isShare" is true; DownloadFileListener forwards them to
     * FileDownloadService.
     */
    String shareId = "";
    int shareType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LastAct = intent.getIntExtra("lastActivity", -1);
        CAMLog.e("msort", "onCreate type=" + mFileBean.getType());
        // Without a bean or a caller code nothing is judged or drawn, and only the back listener
        // at the end is set.
        if (mFileBean != null && LastAct != -1) {
            if (LastAct == 3) {
                isShare = intent.getBooleanExtra("isShare", false);
                if (isShare) {
                    shareId = intent.getStringExtra("shareId");
                    shareType = intent.getIntExtra("shareType", -1);
                }
            }
            // Defaults to false, so the delete button stays hidden unless the caller asks for it.
            delShow = getIntent().getBooleanExtra(EXTRA_SHOW_DEL_BTN, false);
            itemid = getIntent().getStringExtra("itemid");
            fileId = mFileBean.getId();
            // judge must run before setView, because setView branches on the isOnAliServer value
            // that judge sets.
            this.judge();
            this.setView();
        }
        // Set in every case, so even a screen that was not set up can be closed with the
        // right-slide transition.
        setlistener(new BackListener());
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * The receiver is registered on resume and removed on pause, so broadcasts sent while the
     * screen is paused are not seen. The filter is chosen again on each resume from the current
     * status.
     */
    @Override
    protected void onResume() {
        registerFileProReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unRegisterFileProReceiver();
        super.onPause();
    }

    /**
     * Caller 3 always counts as on the server. Every other caller, including unlisted ones, asks
     * FileUtil.isNotOnALiServer with the status and stores the negation. The method reads the
     * current mFileBean, so after a broadcast replaces the bean it reflects the new status.
     */
    private void judge() {
        int status = mFileBean.getStatus();
        switch (LastAct) {
            case 3:
                isOnAliServer = true;
                break;
            case 4:
                if (FileUtil.isNotOnALiServer(status)) {
                    isOnAliServer = false;
                } else {
                    isOnAliServer = true;
                }
                break;
            case 5:
                if (FileUtil.isNotOnALiServer(status)) {
                    isOnAliServer = false;
                } else {
                    isOnAliServer = true;
                }
                break;
            case 7:
                if (FileUtil.isNotOnALiServer(status)) {
                    isOnAliServer = false;
                } else {
                    isOnAliServer = true;
                }
                break;
            default:
                if (FileUtil.isNotOnALiServer(status)) {
                    isOnAliServer = false;
                } else {
                    isOnAliServer = true;
                }
                break;
        }
    }

    /**
     * Puts the action row into progress mode: all five buttons are hidden and the progress and
     * cancel layout is shown. Used while a transfer runs and by cancel before setView redraws.
     */
    private void hideButton() {
        updBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        shareBtnOhter.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        proAndCancelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses hideButton except for delBtn, which is left unchanged; setView decides its
     * visibility when LastAct is 7.
     */
    private void showButton() {
        updBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtnOhter.setVisibility(View.VISIBLE);
        proAndCancelLayout.setVisibility(View.GONE);
    }

    /**
     * Draws the buttons in three layers. First, server files get the download-side labels plus
     * save and share listeners, and local files go through setUpBtn. Second, for caller 7 the
     * status overrides visibility and labels. Last, shareBtn is always relabeled "共享" (share). It
     * runs again after every state change, so its listeners are replaced each time.
     */
    private void setView() {
        if (isOnAliServer) {
            setDownBtn();
            saveBtn.setOnClickListener(new SaveAliFileListener(false));
            shareBtn.setOnClickListener(new SaveAliFileListener(true));
        } else {
            setUpBtn();
        }
        if (LastAct == 7) {
            if (delShow)
                delBtn.setVisibility(View.VISIBLE);
            else
                delBtn.setVisibility(View.GONE);
            delBtn.setOnClickListener(new DelFile());
            // Statuses 7 and 3 leave only saveBtn visible, relabeled "恢复上传" (resume upload), with
            // whatever listener the first step attached. Statuses 1 and 12 switch to progress
            // mode. Any other status shows every button, with saveBtn reading "存到云盘" (save to
            // cloud drive).
            if (mFileBean.getStatus() == 7) {
                saveBtn.setText("恢复上传");
                shareBtn.setVisibility(View.GONE);
                updBtn.setVisibility(View.GONE);
                shareBtnOhter.setVisibility(View.GONE);
            } else if (mFileBean.getStatus() == 3) {
                shareBtn.setVisibility(View.GONE);
                saveBtn.setText("恢复上传");
                updBtn.setVisibility(View.GONE);
                shareBtnOhter.setVisibility(View.GONE);
            } else if (mFileBean.getStatus() == 1 || mFileBean.getStatus() == 12) {
                hideButton();
            } else {
                saveBtn.setText("存到云盘");
                saveBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.VISIBLE);
                updBtn.setVisibility(View.VISIBLE);
                shareBtnOhter.setVisibility(View.VISIBLE);
            }
        }
        setBtnText(shareBtn, "共享");
        cancelLayout.setOnClickListener(new CancelProListener());
    }

    /**
     * For a local file, the operation type from FileUtil picks the labels: 11 offers opening, 12
     * offers resuming and 13 switches to progress mode; other types leave the buttons as they are.
     * In types 11 and 12, saveBtn uploads to the cloud drive and shareBtn goes through share
     * settings first.
     */
    private void setUpBtn() {
        if (OpenFileUtil.isExist(mFileBean)) {
            switch (FileUtil.getFileOpeType(mFileBean.getStatus())) {
                case 11: // 文件存在 显示查看
                    setBtnText(updBtn, "查看");
                    updBtn.setOnClickListener(new OpenWithOtherApp());
                    saveBtn.setOnClickListener(new ReUploadListener(false, true));
                    shareBtn.setOnClickListener(new ReUploadListener(true, true));
                    break;
                case 12: // 显示 恢复上传
                    setBtnText(updBtn, "恢复上传");
                    updBtn.setOnClickListener(new ReUploadListener(false, false));
                    saveBtn.setOnClickListener(new ReUploadListener(false, true));
                    shareBtn.setOnClickListener(new ReUploadListener(true, true));
                    break;
                case 13: // 上传中 隐藏按钮，显示进度和取消
                    hideButton();
                    break;
                default:
                    break;
            }
        } else {
            // The file is missing from disk. The in-memory status becomes 3 and the stored status
            // 0, a toast says the file may have been renamed, moved or deleted, and no listeners
            // are attached.
            mFileBean.setStatus(3);
            lateDbHelper.updateFileStatus(mFileBean.getId(), 0);
            T.showLong(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
        }
    }

    /**
     * Status 0 labels the button "下载原文件" (download original), and this method attaches no listener
     * for that case. Any other status is mapped through FileUtil.getFileOpeType before the switch
     * below.
     */
    private void setDownBtn() {
        CAMLog.e("msort", "setDownBtn Status=" + mFileBean.getStatus());
        if (mFileBean.getStatus() == 0) {
            setBtnText(updBtn, "下载原文件");
        } else {
            int detailState = FileUtil.getFileOpeType(mFileBean.getStatus());
            //检测一次真实的文件是否存在
            if (detailState == 11) {
                // Type 11 is checked against the disk. Example: type 11 but the file is gone, so
                // the status becomes 5 in memory and in the database, detailState becomes 14, and
                // the button offers a download instead of opening.
                if (!OpenFileUtil.isExist(mFileBean)) {
                    mFileBean.setStatus(5);
                    detailState = 14;
                    lateDbHelper.updateFileStatus(mFileBean.getId(), 5);
                }
            }
            switch (detailState) {
                case 11: // 文件存在 显示查看
                    setBtnText(updBtn, "查看");
                    updBtn.setVisibility(View.VISIBLE);
                    updBtn.setOnClickListener(new OpenWithOtherApp());
                    break;
                case 12: //显示 恢复下载
                    setBtnText(updBtn, "恢复下载");
                    updBtn.setOnClickListener(new DownloadFileListener());
                    break;
                case 14: //显示 文件在云端，需要下载原文件
                    setBtnText(updBtn, "下载原文件");
                    updBtn.setOnClickListener(new DownloadFileListener());
                    break;
                case 13: // 下载中 隐藏按钮，显示进度和取消
                    hideButton();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only RESULT_OK results get here. acltype stays -1 and groupsStr stays null when no data
        // came back.
        int acltype = -1;
        String groupsStr = null;
        if (data != null) {
            // The blocking overlay is shown while the returned data is read and is cleared once
            // it has been read.
            setBafflePlater(true);
            // Types 1 and 2 carry a "groups" JSON string. The parsed array is not kept, so parsing
            // only logs a stack trace for malformed text, and the raw string is passed on
            // unchanged.
            acltype = data.getIntExtra("acltype", -1);
            if (acltype == 1 || acltype == 2) {
                groupsStr = data.getStringExtra("groups");
                if (!StringUtil.isEmpty(groupsStr)) {
                    try {
                        new JSONArray(groupsStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            setBafflePlater(false);
        }
        ChatMessage chatMessage = null;
        switch (requestCode) {
            // Continues a re-upload. isUploadToYun, set by ReUploadListener, chooses a cloud
            // upload with the chosen ACL. Otherwise chat files (type 1) are resent and type 2
            // files are uploaded; any other type does nothing.
            case CODE_SHARE_SETTING_REUPLOAD:
                if (isUploadToYun) {
                    setBafflePlater(false);
                    startUploadToYun(acltype, groupsStr);
                } else {
                    switch (mFileBean.getType()) {
                        case 1:
                            chatMessage = getMsgFromFileBean(mFileBean);
                            if (chatMessage == null) {
                                T.showShort(CAMApp.getInstance(), "chatmessage为空");
                                break;
                            }
                            // With no MD5 and an ossid that is present and not prefixed "TEMP_",
                            // the chat message is posted directly with 5 and a JSON of ossid,
                            // filename and size. With no usable ossid, the MD5 is computed in
                            // GetFileMD5Task and GetMD5Handler continues. When an MD5 is already
                            // known, an upload URL is requested at once.
                            if (StringUtil.isEmpty(mFileBean.getFileMD5())) {
                                String ossId = mFileBean.getOssid();
                                if (!StringUtil.isEmpty(ossId) && !ossId.startsWith("TEMP_")) {
                                    JSONObject obj1 = new JSONObject();
                                    try {
                                        obj1.put("ossid", ossId);
                                        obj1.put("filename", mFileBean.getName());
                                        obj1.put("size", mFileBean.getSize());
                                        RequestChat
                                                .post(this, null, chatMessage.getReceiveType(), 5, chatMessage.getUserId(), obj1, chatMessage, new TransmitHandler(
                                                        chatMessage.getMsgId(), mFileBean));
                                    } catch (JSONException e) {
                                        // On a JSON failure the user is asked to pick the file
                                        // again. The message record is updated through
                                        // updateFileMsgSendFail, and the recent-file row gets the
                                        // bean's current status.
                                        e.printStackTrace();
                                        T.showShort(CAMApp.getInstance(), "文件信息有误，请重新选择文件发送");
                                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(chatMessage.getUserId(),
                                                chatMessage.getMsgId(), chatMessage.getReceiveType(), mFileBean.toString());
                                        CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(mFileBean.getId(), mFileBean.getStatus());
                                    }
                                } else {
                                    new GetFileMD5Task(mFileBean, new GetMD5Handler(mFileBean, chatMessage)).execute(0);
                                }
                            } else {
                                if (chatMessage != null) {
                                    if (receiveType == 1)
                                        RequestGetUploadUrl.post(OtherFileDetailActivity.this, mFileBean.getFileMD5(), mFileBean, chatMessage, 6);
                                    else
                                        RequestGetUploadUrl.post(OtherFileDetailActivity.this, mFileBean.getFileMD5(), mFileBean, chatMessage, 10);
                                } else {
                                    T.showShort(CAMApp.getInstance(), "chatmessage为空");
                                }
                            }
                            break;
                        case 2:
                            setBafflePlater(false);
                            startUploadToYun(acltype, groupsStr);
                            break;
                    }
                }
                break;
            // Continues a save of a server file. Without an ossid nothing is sent and a
            // share-failed toast appears. Otherwise the ACL choice is stored on the bean so
            // YunHandler can send the share request after the save, and the overlay stays up until
            // YunHandler clears it.
            case CODE_SHARE_SETTING_SAVE_ALI_FILE:
                if (StringUtil.isEmpty(mFileBean.getOssid())) {
                    setBafflePlater(false);
                    T.showLong(CAMApp.getInstance(), "文件“" + mFileBean.getName() + "”共享失败");
                } else {
                    mFileBean.setAclType(acltype);
                    mFileBean.setGroupsStr(groupsStr);
                    DocumentHttp.post(this, new YunHandler(mFileBean), mFileBean.getOssid(), mFileBean.getName(), mFileBean.getTarFolderId());
                    setBafflePlater(true);
                }
                break;
        }
    }

    /**
     * Caller 7 uploads through NewFileUploadService with function 19; every other caller uses
     * FileUploadService with an empty target folder id. Both get a one-element ArrayList, whose
     * cast selects the Serializable putExtra. ACL values of -1 and null are stored as given when
     * no share settings were chosen.
     */
    private void startUploadToYun(int acltype, String groupsStr) {
        mFileBean.setAclType(acltype);
        mFileBean.setGroupsStr(groupsStr);
        List<FileBean> list;
        Intent intent;
        if (LastAct == 7) {
            list = new ArrayList<FileBean>();
            list.add(mFileBean);
            intent = new Intent(this, NewFileUploadService.class);
            intent.putExtra("function", 19);
            intent.putExtra(EXTRA_FILE_BEAN, (ArrayList<FileBean>) list);
            startService(intent);
        } else {
            list = new ArrayList<FileBean>();
            list.add(mFileBean);
            intent = new Intent(this, FileUploadService.class);
            intent.putExtra("tarFolderId", "");
            intent.putExtra(EXTRA_FILE_BEAN, (ArrayList<FileBean>) list);
            startService(intent);
        }
    }

    /**
     * Returns the stored chat message named in the bean's chat JSON, or null if the bean or its
     * chat JSON is empty or cannot be parsed. Callers in the send path stop with a toast when the
     * result is null.
     */
    private ChatMessage getMsgFromFileBean(FileBean bean) {
        ChatMessage msg = null;
        try {
            if (bean != null && !StringUtil.isEmpty(bean.getChatMessage())) {
                JSONObject obj = new JSONObject(bean.getChatMessage());
                // The opt defaults mean missing keys query with an empty user or msgid and receive
                // type 1 rather than throwing; only JSON that cannot be parsed reaches the catch.
                msg = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                        .getChatMessage(obj.optString("user", ""), obj.optInt("receive_type", 1),
                                obj.optString("msgid", ""));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            CAMLog.v("respone filedetail", e1.toString());
        }
        return msg;
    }

    /**
     * Keeping a single lazy instance means unRegisterFileProReceiver unregisters the same object
     * that was registered.
     */
    private GetFileProReceiver getFileProReceiver() {
        if (mFileProReceiver == null) {
            mFileProReceiver = new GetFileProReceiver();
        }
        return mFileProReceiver;
    }

    /**
     * Caller 7 with status 12 or 5 listens on FILE_PROGRESS_INTENT_FILTER, as every other caller
     * does. Caller 7 with any other status listens on "file_update_meeting_progress_filter"
     * instead.
     */
    private void registerFileProReceiver() {
        if (LastAct == 7) {
            if (mFileBean.getStatus() == 12) {
                IntentFilter filter = new IntentFilter(
                        FILE_PROGRESS_INTENT_FILTER);
                mFileProReceiver = this.getFileProReceiver();
                registerReceiver(mFileProReceiver, filter);
            } else if (mFileBean.getStatus() == 5) {
                IntentFilter filter = new IntentFilter(
                        FILE_PROGRESS_INTENT_FILTER);
                mFileProReceiver = this.getFileProReceiver();
                registerReceiver(mFileProReceiver, filter);
            } else {
                IntentFilter filter = new IntentFilter(
                        "file_update_meeting_progress_filter");
                mFileProReceiver = this.getFileProReceiver();
                registerReceiver(mFileProReceiver, filter);
            }
        } else {
            IntentFilter filter = new IntentFilter(
                    FILE_PROGRESS_INTENT_FILTER);
            mFileProReceiver = this.getFileProReceiver();
            registerReceiver(mFileProReceiver, filter);
        }
    }

    /**
     * Any Throwable is swallowed, which covers the IllegalArgumentException unregisterReceiver
     * throws when the receiver is not currently registered.
     */
    private void unRegisterFileProReceiver() {
        try {
            if (mFileProReceiver != null) {
                unregisterReceiver(mFileProReceiver);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The locals mFileBean and fileId in onReceive shadow the activity fields of the same names,
     * so the activity's own bean is reached through OtherFileDetailActivity.this.
     */
    private class GetFileProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean mFileBean = (FileBean) intent.getSerializableExtra(EXTRA_FILE_BEAN);
            String msgId = intent.getStringExtra(EXTRA_MSG_ID);
            String fileId = intent.getStringExtra(EXTRA_FILE_ID);
            String fileid2 = intent.getStringExtra("fileid");
            // A broadcast belongs to this screen when its bean has our id, or when our id equals
            // the separate "fileid" extra. Example: ours is "a1", the broadcast bean's id is "b2"
            // and fileid is "a1", so the broadcast is accepted.
            if (mFileBean != null && (OtherFileDetailActivity.this.mFileBean.getId().equals(mFileBean.getId()) || OtherFileDetailActivity.this.mFileBean.getId().equals(fileid2))) {
                // When a new message id arrives, the bean's chat JSON is rebuilt with the same
                // receive type and user but that msgid, so getMsgFromFileBean later finds the new
                // record.
                if (!StringUtil.isEmpty(msgId) && !StringUtil.isEmpty(mFileBean.getChatMessage())) {
                    ChatMsgBase chatMsg = JSONParseHelper.getChatMsgBase(mFileBean.getChatMessage());
                    if (chatMsg != null) {
                        mFileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(chatMsg.receiveType, chatMsg.userId, msgId));
                    }
                }
                // A new id from EXTRA_FILE_ID replaces the bean's id before the bean is adopted.
                if (!StringUtil.isEmpty(fileId)) {
                    mFileBean.setId(fileId);
                }
                // The broadcast bean replaces the screen's bean, so every later listener, judge
                // call and setView call works on it.
                OtherFileDetailActivity.this.mFileBean = mFileBean;
                switch (OtherFileDetailActivity.this.mFileBean.getStatus()) {
                    // Upload progress from 0 to 100. Only the first broadcast after a start or
                    // cancel switches to progress mode and sets the max.
                    case 1:
                        if (isFirstInUpPro) {
                            isFirstInUpPro = false;
                            hideButton();
                            detailProgressBar.setMax(100);
                        }
                        detailProgressBar.setProgress(OtherFileDetailActivity.this.mFileBean.getProgress());
                        break;
                    // Shows the sent error, or "文件上传失败" (upload failed) when there is none, then
                    // redraws from the new status.
                    case 3:
                        String msg = intent.getStringExtra(EXTRA_ERROR_MSG);
                        T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(msg) ? "文件上传失败" : msg);
                        OtherFileDetailActivity.this.judge();
                        showButton();
                        setView();
                        break;
                    // Cancel: a toast, the first-progress flag is reset for the next upload, and
                    // the screen redraws.
                    case 7:
                        T.showShort(CAMApp.getInstance(), "取消上传");
                        isFirstInUpPro = true;
                        judge();
                        showButton();
                        setView();
                        break;
                    // Download progress. While isFirstInDownPro holds, the buttons are hidden and
                    // the max is set to 100 before the value is applied.
                    case 12:
                        if (isFirstInDownPro) {
                            OtherFileDetailActivity.this.hideButton();
                            OtherFileDetailActivity.this.detailProgressBar.setMax(100);
                            isFirstInUpPro = false;
                        }
                        OtherFileDetailActivity.this.detailProgressBar.setProgress(OtherFileDetailActivity.this.mFileBean.getProgress());
                        break;
                    // Any other status is treated as finished and the screen redraws from it.
                    default:
                        OtherFileDetailActivity.this.judge();
                        OtherFileDetailActivity.this.showButton();
                        OtherFileDetailActivity.this.setView();
                        break;
                }
            }
        }
    }

    /**
     * This screen deletes nothing itself. It broadcasts the file id from onCreate, the current
     * bean id, the optional itemid and the bean, then closes. Nothing happens when the bean has no
     * id.
     */
    private class DelFile implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (mFileBean != null && !StringUtil.isEmpty(mFileBean.getId())) {
                Intent deleIntent = new Intent(FILE_DEL_INTENT_FILTER);
                deleIntent.putExtra("fileid", fileId);
                deleIntent.putExtra("id", mFileBean.getId());
                if (!StringUtil.isEmpty(itemid))
                    deleIntent.putExtra("itemid", itemid);
                deleIntent.putExtra("file", mFileBean);
                sendBroadcast(deleIntent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }

    }

    /**
     * Looks up the running job by runnableId in all three transfer controllers and stops whichever
     * exist. Outside caller 7 the status becomes 8 first. hideButton then setView lets setView
     * show only what the new status allows.
     */
    private class CancelProListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (mFileBean != null
                    && !StringUtil.isEmpty(mFileBean.getRunnableId())) {
                FileUpload fileUpload = CAMApp.getInstance()
                        .getSimpleFileRunnableControlInst()
                        .getFileUpload(mFileBean.getRunnableId());
                DownFile downFile = CAMApp.getInstance()
                        .getDownFileRunnableControlInst()
                        .getDownFile(mFileBean.getRunnableId());
                UploadFile upFile = CAMApp.getInstance()
                        .getMultiFileUpControlInst()
                        .getUploadFile(mFileBean.getRunnableId());
                if (fileUpload != null)
                    fileUpload.setCancel();
                if (downFile != null)
                    downFile.stop();
                if (upFile != null)
                    upFile.stop();
                // For caller 7 the status is left as it is, so the status overrides in setView
                // decide the redraw.
                if (LastAct != 7) {
                    mFileBean.setStatus(8);
                }
                hideButton();
                setView();
            }
        }
    }

    /**
     * true opens share settings with code 2017; false saves straight to the cloud drive through
     * DocumentHttp with a YunHandler, showing the overlay until the handler clears it. Files
     * without a name are ignored, and an empty ossid only shows a toast.
     */
    private class SaveAliFileListener implements View.OnClickListener {

        private boolean isAddToMyShare;

        public SaveAliFileListener(boolean isAddToMyShare) {
            this.isAddToMyShare = isAddToMyShare;
        }

        @Override
        public void onClick(View arg0) {
            if (mFileBean != null && !StringUtil.isEmpty(mFileBean.getName())) {
                if (isAddToMyShare) {
                    mFileBean.setAddToMyShare(true);
                    mFileBean.setDescription("存到共享");
                    Intent intent;
                    intent = new Intent(OtherFileDetailActivity.this, ShareDocSettingActivity.class);
                    startActivityForResult(intent, CODE_SHARE_SETTING_SAVE_ALI_FILE);
                } else {
                    mFileBean.setAddToMyShare(false);
                    mFileBean.setDescription("存到云盘");
                    if (StringUtil.isEmpty(mFileBean.getOssid())) {
                        if (isAddToMyShare) {
                            T.showLong(CAMApp.getInstance(), "文件“" + mFileBean.getName() + "”共享失败");
                        } else {
                            T.showLong(CAMApp.getInstance(), "文件“" + mFileBean.getName() + "”存到云盘失败");
                        }
                    } else {
                        DocumentHttp.post(OtherFileDetailActivity.this, new YunHandler(mFileBean), mFileBean.getOssid(), mFileBean.getName(), mFileBean.getTarFolderId());
                        setBafflePlater(true);
                    }
                }
            }
        }
    }

    /**
     * Tries the stored path first. If that fails, it splits the path into a directory and the
     * original name, or the plain name when there is no original name, and tries again.
     */
    private class OpenWithOtherApp implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (mFileBean == null) {
                return;
            }
            if (!StringUtil.isEmpty(mFileBean.getPath())) {
                if (!OpenFileUtil.openFile(OtherFileDetailActivity.this,
                        mFileBean.getPath())) {
                    if (StringUtil.isEmpty(mFileBean.getOriName())) {
                        // Example: path "/a/b/x.doc" and name "x.doc" give index 5. The directory
                        // is "/a/b", with the separator before the name dropped, and "x.doc" is
                        // opened there. If the name is not in the path, the file is reported as
                        // renamed, moved or deleted.
                        int letterIndex = mFileBean.getPath().indexOf(mFileBean.getName());
                        if (letterIndex != -1) {
                            OpenFileUtil.openFile(OtherFileDetailActivity.this,
                                    mFileBean.getPath().substring(0,
                                            letterIndex - 1), mFileBean.getName());
                        } else {
                            T.showShort(CAMApp.getInstance(),
                                    "文件可能被重命名、移动或删除");
                        }

                    } else {
                        int oriNameIndex = mFileBean.getPath().indexOf(mFileBean.getOriName());
                        if (oriNameIndex != -1) {
                            OpenFileUtil.openFile(OtherFileDetailActivity.this,
                                    mFileBean.getPath().substring(0,
                                            oriNameIndex - 1),
                                    mFileBean.getOriName());
                        } else {
                            T.showShort(CAMApp.getInstance(),
                                    "文件可能被重命名、移动或删除");
                        }
                    }
                }
            } else {
                String originName = mFileBean.getOriName();
                if (mFileBean.getType() == 2) {
                    if (!OpenFileUtil.openFileNoTip(OtherFileDetailActivity.this,
                            FileUtils.getCloudPathDir(),
                            StringUtil.isEmpty(originName) ? mFileBean.getName()
                                    : mFileBean.getOriName())) {
                        OpenFileUtil.openFile(OtherFileDetailActivity.this,
                                FileUtils.getChatFilePathDir(),
                                StringUtil.isEmpty(originName) ? mFileBean.getName()
                                        : mFileBean.getOriName());
                    }
                } else if (mFileBean.getType() == 1) {
                    OpenFileUtil.openFile(OtherFileDetailActivity.this,
                            FileUtils.getChatFilePathDir(),
                            StringUtil.isEmpty(originName) ? mFileBean.getName()
                                    : mFileBean.getOriName());
                } else if (mFileBean.getType() == 3) {
                    OpenFileUtil.openFile(OtherFileDetailActivity.this,
                            FileUtils.getCloudPathDir(),
                            StringUtil.isEmpty(originName) ? mFileBean.getName()
                                    : mFileBean.getOriName());
                }
            }
        }

    }

    /**
     * Marks the bean with status 13, saves it and starts the download service for its type.
     * hideButton then shows the progress row until a broadcast redraws the screen.
     */
    private class DownloadFileListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CAMLog.e("msort", "DownloadFileListener type=" + mFileBean.getType());
            if (OtherFileDetailActivity.this.mFileBean == null) {
                return;
            }
            // Sets the recent-file date before the status change and database write, so the saved
            // record carries the new date.
            setRecentFileDate(mFileBean);
            OtherFileDetailActivity.this.mFileBean.setStatus(13);

            switch (mFileBean.getType()) {
                case 1: {
                    OtherFileDetailActivity.this.mFileBean.setRecent(true);
                    if (lateDbHelper != null) {
                        lateDbHelper.replaceFile(mFileBean);
                    }
                    List<FileBean> list = new ArrayList<FileBean>();
                    list.add(mFileBean);
                    Intent intentFile = new Intent(OtherFileDetailActivity.this, DownloadChatFileService.class);
                    intentFile.putExtra(EXTRA_FILE_BEAN, (ArrayList<FileBean>) list);
                    startService(intentFile);
                    break;
                }
                // Type 4 is saved through attDbHelper and is not marked recent. Its runnableId is
                // set to its id, and downType is its function, or 13 when function is negative.
                case 4:
                    OtherFileDetailActivity.this.mFileBean.setStatus(13);
                    if (attDbHelper != null) {
                        attDbHelper.replaceFile(mFileBean);
                    }
                    mFileBean.setRunnableId(mFileBean.getId());
                    Intent itNewFile = new Intent(OtherFileDetailActivity.this, NewFileDownloadService.class);
                    List<FileBean> listNewFile = new ArrayList<FileBean>();
                    listNewFile.add(mFileBean);
                    itNewFile.putExtra("waitDownloadFile", (ArrayList<FileBean>) listNewFile);
                    if (mFileBean.function < 0) {
                        itNewFile.putExtra("downType", 13);
                    } else {
                        itNewFile.putExtra("downType", mFileBean.function);
                    }
                    startService(itNewFile);
                    break;
                // Any type other than 1 and 4 uses FileDownloadService.
                default: {
                    OtherFileDetailActivity.this.mFileBean.setRecent(true);
                    if (lateDbHelper != null) {
                        lateDbHelper.replaceFile(mFileBean);
                    }
                    Intent intent = new Intent(OtherFileDetailActivity.this, FileDownloadService.class);
                    List<FileBean> listFile = new ArrayList<FileBean>();
                    listFile.add(mFileBean);
                    intent.putExtra("waitDownloadFile", (ArrayList<FileBean>) listFile);
                    // The share extras are added only when the screen was opened from a share
                    // (LastAct 3 with "isShare").
                    if (isShare) {
                        intent.putExtra("isshare", true);
                        intent.putExtra("shareId", shareId);
                        intent.putExtra("shareType", shareType);
                    }
                    startService(intent);
                    break;
                }
            }
            hideButton();
        }
    }

    /**
     * 发送接口返回的handler
     */
    private class TransmitHandler extends Handler {

        /**
         * msgId is the message being resent, and fileBean is the bean passed at creation. judge
         * and setView read the activity's mFileBean, which is the same object unless a progress
         * broadcast has replaced it.
         */
        private String msgId;
        private FileBean fileBean;

        public TransmitHandler(String msgId, FileBean fileBean) {
            this.msgId = msgId;
            this.fileBean = fileBean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On 100, the returned msgid and fileid, if any, go into the bean and the shared
            // intent; the status becomes 2, the screen redraws, and the bean with the original
            // msgId is broadcast. On 101, the status becomes 3 and the screen redraws when both
            // are present, and any error text is toasted and attached. The broadcast is sent
            // either way. Other arg1 values are ignored.
            switch (msg.arg1) {
                case 100:
                    if (!StringUtil.isEmpty(msgId) && fileBean != null) {
                        if (msg.obj != null && msg.obj instanceof Bundle) {
                            String msgid = ((Bundle) msg.obj).getString("msgid");
                            String fileid = ((Bundle) msg.obj).getString("fileid");
                            if (!StringUtil.isEmpty(msgid) && !StringUtil.isEmpty(fileBean.getChatMessage())) {
                                ChatMsgBase chatMsg = JSONParseHelper.getChatMsgBase(fileBean.getChatMessage());
                                if (chatMsg != null) {
                                    fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(chatMsg.receiveType, chatMsg.userId, msgid));
                                }
                                fileProIntent.putExtra(EXTRA_MSG_ID, msgid);
                            }
                            if (!StringUtil.isEmpty(fileid)) {
                                fileBean.setId(fileid);
                                fileProIntent.putExtra(EXTRA_FILE_ID, fileid);
                            }
                        }
                        // Status 2 is set after the id updates, so the broadcast bean carries both
                        // the new ids and the new status.
                        fileBean.setStatus(2);
                        OtherFileDetailActivity.this.judge();
                        showButton();
                        setView();
                        fileProIntent.putExtra(EXTRA_MSG, msgId);
                        fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                        CAMApp.getInstance().sendBroadcast(fileProIntent);
                    }
                    break;
                case 101:
                    if (!StringUtil.isEmpty(msgId) && fileBean != null) {
                        fileBean.setStatus(3);
                        OtherFileDetailActivity.this.judge();
                        showButton();
                        setView();
                        fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                        fileProIntent.putExtra(EXTRA_MSG, msgId);
                    }
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        String errorMsg = ((Bundle) msg.obj).getString(EXTRA_ERROR_MSG);
                        if (!StringUtil.isEmpty(errorMsg)) {
                            T.showShort(CAMApp.getInstance(), errorMsg);
                            fileProIntent.putExtra(EXTRA_ERROR_MSG, errorMsg);
                        }
                    }
                    CAMApp.getInstance().sendBroadcast(fileProIntent);
                    break;
            }
        }
    }

    /**
     * 获取MD5的handler
     */
    private class GetMD5Handler extends Handler {
        /**
         * The bean and the chat message its MD5 is computed for; every branch below uses mMessage.
         */
        private FileBean fileBean;
        private ChatMessage mMessage;

        public GetMD5Handler(FileBean fileBean, ChatMessage chatMessage) {
            this.fileBean = fileBean;
            this.mMessage = chatMessage;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fName = "";
            if (fileBean != null && fileBean.getName() != null)
                fName = fileBean.getName();
            // what 0 carries the MD5 in obj. It is stored on the bean, the message content and its
            // record are rewritten to the bean's string form, and an upload URL is requested with
            // kind 6 or 10 depending on receiveType. An empty result does nothing. what 1 and 2
            // set status 10, record the send failure and show toasts that differ only in their
            // suffix.
            switch (msg.what) {
                case 0:
                    if (!StringUtil.isEmpty((String) msg.obj) && fileBean != null) {
                        fileBean.setFileMD5((String) msg.obj);
                        mMessage.setContent(fileBean.toString());
                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateMsgContent(mMessage.getUserId(), mMessage.getMsgId(),
                                mMessage.getReceiveType(), fileBean.toString());
                        if (receiveType == 1)
                            RequestGetUploadUrl.post(OtherFileDetailActivity.this, (String) msg.obj, fileBean, mMessage, 6);
                        else
                            RequestGetUploadUrl.post(OtherFileDetailActivity.this, (String) msg.obj, fileBean, mMessage, 10);
                    }
                    break;
                case 1:
                    if (fileBean != null) {
                        fileBean.setStatus(10);
                    }
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(mMessage.getUserId(),
                            mMessage.getMsgId(), mMessage.getReceiveType(), fileBean.toString());
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(fileBean.getId(), fileBean.getStatus());
                    T.showShort(CAMApp.getInstance(), fName + "MD5生成失败0-2");
                    break;
                case 2:
                    if (fileBean != null) {
                        fileBean.setStatus(10);
                    }
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(mMessage.getUserId(),
                            mMessage.getMsgId(), mMessage.getReceiveType(), fileBean.toString());
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(fileBean.getId(), fileBean.getStatus());
                    T.showShort(CAMApp.getInstance(), fName + "MD5生成失败0-1");
                    break;
            }
        }
    }

    /**
     * 上传至云盘或共享的handler
     */
    private class YunHandler extends Handler {
        /**
         * The bean being saved. On success it is renamed to the server's name, so YunHandler keeps
         * the earlier name in tempStr for its messages.
         */
        private FileBean aliFile;

        public YunHandler(FileBean aliFile) {
            this.aliFile = aliFile;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The overlay is cleared first, so every return path leaves the screen usable. A
            // message without an object ends here silently.
            setBafflePlater(false);
            if (msg == null || msg.obj == null) {
                return;
            }
            JSONObject json = (JSONObject) msg.obj;
            if (json != null) {
                // Helper.check decides success. The server's fileid, name and createtime become
                // the bean's id, name and date; the bean is flagged recent and cloud and saved in
                // both databases. Share-mode beans then send a second request with the single file
                // id, 3, the ACL type and the groups.
                if (Helper.check(json)) {
                    String fileId = json.optString("fileid");
                    String name = json.optString("name");
                    long createtime = json.optLong("createtime");
                    aliFile.setId(fileId);
                    aliFile.setRecent(true);
                    aliFile.setYun(true);
                    aliFile.setDate(createtime);
                    String tempStr = aliFile.getName();
                    aliFile.setName(name);
                    lateDbHelper.replaceFile(aliFile);
                    attDbHelper.replaceFile(aliFile);
                    if (aliFile.isAddToMyShare()) {
                        JSONArray fileIdJsArray = new JSONArray();
                        fileIdJsArray.put(fileId);
                        JSONArray groups = null;
                        // Groups are parsed only for ACL types 1 and 2; otherwise, or when the
                        // JSON is bad, null is sent.
                        if ((aliFile.getAclType() == 1 || aliFile.getAclType() == 2) && !StringUtil.isEmpty(aliFile.getGroupsStr())) {
                            try {
                                groups = new JSONArray(aliFile.getGroupsStr());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        DocumentHttp.post(OtherFileDetailActivity.this, new AddToMyShareHandler(aliFile, tempStr), fileIdJsArray, 3, aliFile.getAclType(), groups);
                        setBafflePlater(true);
                    } else {
                        T.showLong(CAMApp.getInstance(), "文件“" + tempStr + "”已存到我的云盘");
                    }
                } else {
                    // On failure the toast depends on share mode, and the server's explanation
                    // follows it.
                    if (aliFile.isAddToMyShare()) {
                        T.showLong(CAMApp.getInstance(), "文件“" + aliFile.getName() + "”共享失败");
                    } else {
                        T.showLong(CAMApp.getInstance(), "文件“" + aliFile.getName() + "”存到云盘失败");
                    }
                    String explanation = json.optString("explanation");
                    if (explanation != null) {
                        T.showShort(CAMApp.getInstance(), explanation);
                    }
                }
            }
        }
    }

    /**
     * Finishes the share step started by YunHandler. It clears the overlay. On success it toasts
     * with the name from before the server rename and marks the file as shared in the recent-file
     * database; on failure it toasts and shows the explanation. Results that are not JSON are
     * ignored.
     */
    private class AddToMyShareHandler extends Handler {
        private FileBean aliFile;
        private String oldName;

        public AddToMyShareHandler(FileBean aliFile, String oldName) {
            this.aliFile = aliFile;
            this.oldName = oldName;
        }

        @Override
        public void handleMessage(Message msg) {
            setBafflePlater(false);
            if (msg == null || msg.obj == null) {
                return;
            }
            if (msg.obj instanceof JSONObject) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        T.showLong(CAMApp.getInstance(), "文件“" + oldName
                                + "”共享成功");
                        if (lateDbHelper != null) {
                            lateDbHelper
                                    .updateFileIsShare(aliFile.getId(), true);
                        }

                    } else {
                        if (aliFile != null)
                            T.showLong(CAMApp.getInstance(), "文件“" + oldName + "”共享失败");
                        String explanation = json.optString("explanation");
                        T.showShort(CAMApp.getInstance(), explanation);
                    }
                }
            }
        }
    }

    /**
     * setUpBtn builds three variants. (false, true) uploads to the cloud drive with no ACL. (true,
     * true) stores isUploadToYun on the activity and opens share settings, continuing in
     * onActivityResult with code 2016. (false, false) resends a chat file (type 1) or uploads a
     * type 2 file.
     */
    private class ReUploadListener implements View.OnClickListener {
        public boolean isUploadToYun;
        public boolean isAddToMyShare;

        public ReUploadListener(boolean isAddToMyShare, boolean isUploadToYun) {
            this.isUploadToYun = isUploadToYun;
            this.isAddToMyShare = isAddToMyShare;
        }

        @Override
        public void onClick(View v) {
            if (mFileBean == null) {
                return;
            }
            // Stored on the bean before either path, so the bean carries the flag into whichever
            // service or request follows.
            mFileBean.setAddToMyShare(isAddToMyShare);
            if (isAddToMyShare) {
                OtherFileDetailActivity.this.isUploadToYun = isUploadToYun;
                Intent intent;
                intent = new Intent(OtherFileDetailActivity.this, ShareDocSettingActivity.class);
                startActivityForResult(intent, CODE_SHARE_SETTING_REUPLOAD);
            } else {
                if (isUploadToYun) {
                    startUploadToYun(-1, null);
                } else {
                    // The same resend steps as the 2016 branch of onActivityResult: a direct chat
                    // post when a usable ossid exists, the MD5 task when there is neither an MD5
                    // nor a usable ossid, and an upload-URL request when an MD5 is known. Types
                    // other than 1 and 2 do nothing.
                    ChatMessage chatMessage;
                    switch (mFileBean.getType()) {
                        case 1:
                            chatMessage = getMsgFromFileBean(mFileBean);
                            if (chatMessage == null) {
                                T.showShort(CAMApp.getInstance(), "chatmessage为空");
                                break;
                            }
                            if (StringUtil.isEmpty(mFileBean.getFileMD5())) {
                                String ossId = OtherFileDetailActivity.this.mFileBean.getOssid();
                                if (!StringUtil.isEmpty(ossId) && !ossId.startsWith("TEMP_")) {
                                    JSONObject obj1 = new JSONObject();
                                    try {
                                        obj1.put("ossid", ossId);
                                        obj1.put("filename", mFileBean.getName());
                                        obj1.put("size", mFileBean.getSize());
                                        RequestChat
                                                .post(OtherFileDetailActivity.this, null, chatMessage.getReceiveType(), 5, chatMessage.getUserId(), obj1, chatMessage, new TransmitHandler(
                                                        chatMessage.getMsgId(), mFileBean));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        T.showShort(CAMApp.getInstance(), "文件信息有误，请重新选择文件发送");
                                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(chatMessage.getUserId(),
                                                chatMessage.getMsgId(), chatMessage.getReceiveType(), mFileBean.toString());
                                        CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).updateFileStatus(mFileBean.getId(), mFileBean.getStatus());
                                    }
                                } else {
                                    new GetFileMD5Task(mFileBean, new GetMD5Handler(mFileBean,
                                            chatMessage)).execute(0);
                                }
                            } else {
                                if (chatMessage != null) {
                                    if (receiveType == 1)
                                        RequestGetUploadUrl.post(OtherFileDetailActivity.this, mFileBean.getFileMD5(), mFileBean, chatMessage, 6);
                                    else
                                        RequestGetUploadUrl.post(OtherFileDetailActivity.this, mFileBean.getFileMD5(), mFileBean, chatMessage, 10);
                                } else {
                                    T.showShort(CAMApp.getInstance(), "chatmessage为空");
                                }
                            }
                            break;
                        case 2:
                            startUploadToYun(-1, null);
                            break;
                    }
                }
            }
        }
    }

}
